/*
 * Shows a tab of favourite contacts read from the app database, listing each phone number once,
 * with a name search. A full load runs as an AsyncTask on the thread pool whenever the tab becomes
 * visible, either at view creation or through setUserVisibleHint. Hiding the tab empties the list,
 * resets the search state, cancels the task and closes the cursor if no load is using it. The task
 * and the fragment share cursor_favorite: onPreExecute closes the old cursor and opens a new one,
 * and doInBackground reads it. A search runs its own query and gives the adapter a separate list,
 * and the cross button gives it favoriteList again.
 */
package com.renvanex.nrtm.fragments;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.adapter.FavoriteContactsAdapter;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.model.FavouriteContactModel;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements View.OnClickListener,ConstantsDefination 
{
	private EditText et_search_favorite;
	/**
	 * The same list object is handed to the adapter at creation and refilled in place after each
	 * load.
	 */
	public ArrayList<FavouriteContactModel> favoriteList;	
	private ImageView iv_search_cross_three,iv_search_btn_three;		       
	private EditTextWatcherListener editTextWatcherObj;
	private TextView tv_tittle_favorite;
	private RecyclerView listViewfav;
	private FavoriteContactsAdapter favouriteAdapter;	
	/**
	 * Opened in the task's onPreExecute and read in doInBackground. It is closed by the next
	 * onPreExecute or by closeIdleCursor. clickOnSearch only searches when it is non-null, that
	 * is, after some load has started.
	 */
	private Cursor cursor_favorite;
	/**
	 * At most one load task is kept here. It is set to null on hide, and replaced in
	 * callAsyncClass once it is cancelled.
	 */
	private FavouriteAsync favouriteAsync;
	private ProgressBar progressBar;
	private LinearLayoutManager layoutManagerFavourite;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_three, container, false);
		findIds(rootView);
		return rootView;		     
	}
	/**
	 * findIds has already run in onCreateView, so the listeners can bind to the views. init must
	 * come before setAdapters because the adapter is built around favoriteList. Loading here
	 * covers a tab that is already the visible page when its view is created.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);

		setListeners();
		init();
		setAdapters();
		setUpRecyclerView();

		if (getUserVisibleHint()) {
			checkFavouriteContacts();
		} 

	}


	/**
	 * The pager can call this before the view exists, so every field is null-checked. isVisible()
	 * is false until the view is attached, and in that case onViewCreated starts the load instead.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser && getActivity() != null && isVisible()) 
		{			
			checkFavouriteContacts();
		} 
		else 
		{
			if (favoriteList != null) 
			{
				favoriteList.clear();
			}
			closeIdleCursor();
			if (et_search_favorite != null) 
			{
				et_search_favorite.setText("");
			}
			if (favouriteAdapter != null) 
			{
				// Passing the cleared list makes the RecyclerView show nothing while the tab is
				// hidden.
				favouriteAdapter.updateRecyclerView(favoriteList);
			}
			if (favouriteAsync != null) 
			{
				// A cancelled AsyncTask does not reach onPostExecute. Setting the field to null
				// lets callAsyncClass start a new task when the tab returns.
				favouriteAsync.cancel(true);
				favouriteAsync = null;
			}
			if (iv_search_btn_three != null) 
			{
				iv_search_btn_three.setVisibility(View.VISIBLE);
			}
			if (iv_search_cross_three != null) 
			{
				iv_search_cross_three.setVisibility(View.GONE);
			}
			System.gc();
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The tab may never be hidden before it goes; its cursor is released here then.
		closeIdleCursor();
	}

	/**
	 * A load still running reads the cursor, so it is left open then; the next load closes it.
	 */
	private void closeIdleCursor() 
	{
		// A task that is still running keeps the cursor open. Only a missing or FINISHED task lets
		// the cursor be closed.
		if (cursor_favorite != null && (favouriteAsync == null || favouriteAsync.getStatus() == AsyncTask.Status.FINISHED))
		{
			cursor_favorite.close();
		}
	}

	private void findIds(View rootView) 
	{    	
		iv_search_cross_three=(ImageView)rootView.findViewById(R.id.iv_search_cross_three);
		iv_search_btn_three=(ImageView)rootView.findViewById(R.id.iv_search_btn_three);
		et_search_favorite=(EditText)rootView.findViewById(R.id.et_search_favorite);
		tv_tittle_favorite=(TextView)rootView.findViewById(R.id.tv_tittle_favorite);		
		listViewfav= (RecyclerView)rootView.findViewById(R.id.lv_contact_list_fav);
		progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
	}

	private void setListeners()
	{
		iv_search_cross_three.setOnClickListener(this);
		iv_search_btn_three.setOnClickListener(this);

		editTextWatcherObj = new EditTextWatcherListener();
		et_search_favorite.setOnEditorActionListener(editTextWatcherObj);
	}



	private void init() 
	{   
		favoriteList=new ArrayList<FavouriteContactModel>();

		// The font is read from assets each time the view is created.
		Typeface typeface_tittle = Typeface.createFromAsset(getActivity().getAssets(), "NO REGRET.otf");
		tv_tittle_favorite.setTypeface(typeface_tittle);
	}


	private void setAdapters() 
	{		
		favouriteAdapter = new FavoriteContactsAdapter(getActivity(), favoriteList);
		listViewfav.setAdapter(favouriteAdapter);
	}

	 private void setUpRecyclerView()
	 {
		layoutManagerFavourite = new LinearLayoutManager(getActivity());
		listViewfav.setLayoutManager(layoutManagerFavourite);
		listViewfav.setItemAnimator(new DefaultItemAnimator());
		// Declares that content changes never resize the RecyclerView itself, which lets it skip
		// re-measuring.
		listViewfav.setHasFixedSize(true);
	 }

	
	@Override
	public void onClick(View v) 
	{	
		switch (v.getId()) 
		{
		// Gives the adapter the full favourites list again after a search. The search text was
		// already cleared when results were shown.
		case R.id.iv_search_cross_three :
			iv_search_btn_three.setVisibility(View.VISIBLE);
			iv_search_cross_three.setVisibility(View.GONE);
			favouriteAdapter.updateRecyclerView(favoriteList);
			
			
			break;
		case R.id.iv_search_btn_three :
			clickOnSearch();
			break;
		}
	}
	
	
	public void checkFavouriteContacts()
	{
		// With no favourites in the database no task starts, and the list keeps whatever it held
		// before.
		if(DatabaseHelper.getInstance(MySmsApplication.getInstance()).isFavouriteContactsAvailable())
		{
			 callAsyncClass();
		}
	}


	public void callAsyncClass()
	{		
		// An AsyncTask can execute only once. onPostExecute ends by cancelling its own task, so
		// every finished task also counts as cancelled here and gets replaced.
		if (favouriteAsync != null && favouriteAsync.isCancelled()) 
		{
			favouriteAsync = null;
		}

		if (favouriteAsync == null) 
		{			
			favouriteAsync = new FavouriteAsync();
			// THREAD_POOL_EXECUTOR lets the load run in parallel instead of queuing behind other
			// AsyncTasks on the serial executor.
			favouriteAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class FavouriteAsync extends AsyncTask<Boolean, Boolean, Boolean>
	{
		private ArrayList<String> numbers;
		public ArrayList<FavouriteContactModel> listData;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The tab may have been hidden between scheduling and start. Cancelling here skips
			// opening a cursor for a hidden tab.
			if(!getUserVisibleHint())
			{
				cancel(true);
			}
			if (isCancelled() == false) 
			{
				if (cursor_favorite != null)
				{
					cursor_favorite.close();
				}

				listData = new ArrayList<FavouriteContactModel>();
				numbers = new ArrayList<String>();
				progressBar.setVisibility(View.VISIBLE);
				cursor_favorite = DatabaseHelper.getInstance(MySmsApplication.getInstance()).getFavouriteContacts();
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) 
		{
			// Visibility is checked again on the worker thread, because the tab can be hidden
			// while the task waits in the pool.
			if(!getUserVisibleHint())
			{
				cancel(true);
			}
			if (isCancelled() == false)
			{
				cursor_favorite.moveToFirst();
				// Rows are walked by count, and numbers records the numbers already seen. For
				// example, the rows (Ann, 111), (Bob, 222), (Annie, 111) give two models, Ann and
				// Bob, so the first name seen for a number wins.
				for (int i = 0; i < cursor_favorite.getCount(); i++) 
				{
					// each phone number is listed only once
					if (!numbers.contains(cursor_favorite.getString(cursor_favorite.getColumnIndex("phone_number"))))
					{
						numbers.add(cursor_favorite.getString(cursor_favorite.getColumnIndex("phone_number")));

						FavouriteContactModel model = new FavouriteContactModel(cursor_favorite.getString(cursor_favorite.getColumnIndex("name")),null,
								cursor_favorite.getString(cursor_favorite.getColumnIndex("phone_number")), false);
						listData.add(model);
					}
					cursor_favorite.moveToNext();
				}				
			}
			// True when at least one contact was built; false leads to the "No Contact Found"
			// toast.
			return listData.size() > 0 ? true : false;			
		}

		@Override
		protected void onPostExecute(Boolean bool)
		{
			super.onPostExecute(bool);
			// This is the last visibility check before touching the UI, so a tab hidden during the
			// load shows nothing.
			if(!getUserVisibleHint())
			{
				cancel(true);
			}
			if (isCancelled() == false) 
			{
				if (bool)
				{
					Log.i("xx", "Async Fav - FavouriteAsync bool TRUE");
					// Clear plus addAll keeps the list object the adapter already holds.
					favoriteList.clear();
					favoriteList.addAll(listData);
					favouriteAdapter.updateRecyclerView(favoriteList);					
				}
				else 
				{
					Toast.makeText(getActivity(), "No Contact Found", Toast.LENGTH_SHORT).show();;
				}
			}
			
			// favoriteList already holds its own copies of the references, so the task's lists can
			// be emptied.
			listData.clear();
			numbers.clear();	
			progressBar.setVisibility(View.GONE);
			// Marks the finished task as cancelled, so the next callAsyncClass creates a fresh
			// one.
			cancel(true);
		}	
	}


	private class EditTextWatcherListener implements OnEditorActionListener 
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// && binds tighter than ||, so this fires on an Enter key-down with an event, or on
			// the IME Done action. Returning false lets the editor's default handling still run.
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) 
			{
				clickOnSearch();
			}
			return false;
		}		
	}


	/**
	 * The checks run in order: empty text shows a toast, then no loaded favourites shows a toast.
	 * A null cursor, meaning no load ever started, does nothing at all.
	 */
	private void clickOnSearch()
	{		
		String etText = "", inputText = "";
		etText = et_search_favorite.getText().toString().trim();
		((HomeActivity) getActivity()).hideKeyboard();

		Log.v("sss", "favoriteList size= " +favoriteList.size());
		if (etText.isEmpty()) 
		{
			Toast.makeText(getActivity(),"Please Enter Something" , Toast.LENGTH_SHORT).show();;
		} 
		else if (favoriteList.size() == 0) 
		{
			Toast.makeText(getActivity(), "You got no Favorite Contacts", Toast.LENGTH_SHORT).show();;
		} 
		else if (cursor_favorite != null)
		{
			// Lowercasing here pairs with the lowercase contains check in getContactsByName, which
			// makes matching case-insensitive.
			inputText = etText.toLowerCase();
			getContactsByName(inputText);
		}
	}



	/**
	 * The database query is filtered again in memory: column 1 is the name and column 2 the phone.
	 * For example, the term "an" keeps "Dana" and drops "Bob". Only when at least one row matches
	 * is the text cleared, the cross shown and the result handed to the adapter. If rows come back
	 * but none match, nothing changes and no toast appears.
	 */
	public void getContactsByName(String et_name)
	{ 	
		String name = "";
		ArrayList<FavouriteContactModel> favouriteSearchList=new ArrayList<>();
		Cursor cursor_fav_search = DatabaseHelper.getInstance(MySmsApplication.getInstance()).getFavouriteContactsSearch(et_name);

		try 
		{
			if (cursor_fav_search != null && cursor_fav_search.getCount() > 0)
			{
				if (cursor_fav_search.moveToFirst())
				{
					do{

						cursor_favorite.moveToNext();
						name=cursor_fav_search.getString(1);
						if (name.toLowerCase().contains(et_name))
						{
							Log.v("fvrt", "Entered in IF");
							FavouriteContactModel model = new FavouriteContactModel((cursor_fav_search.getString(1)),
									null,cursor_fav_search.getString(2), false);
							favouriteSearchList.add(model);
						}					

					}while(cursor_fav_search.moveToNext());

					if(favouriteSearchList.size() > 0)
					{
						et_search_favorite.setText("");
						iv_search_btn_three.setVisibility(View.GONE);
						iv_search_cross_three.setVisibility(View.VISIBLE);				
						favouriteAdapter.updateRecyclerView(favouriteSearchList);		
					}

				}
			} 
			else 
			{	
				Toast.makeText(getActivity(), "No contact found", Toast.LENGTH_SHORT).show();
			}
		}
		finally 
		{
			// Closes the search cursor on every path, including when reading a row throws.
			if (cursor_fav_search != null) 
			{
				cursor_fav_search.close();
			}
		}
	}
}
