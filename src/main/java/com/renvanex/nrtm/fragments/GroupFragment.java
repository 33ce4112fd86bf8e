/*
 * Shows a tab of message groups read from the database, with an in-memory name search, a create
 * button, and taps that open a group chat. Groups load when the tab becomes visible, and hiding
 * the tab empties both lists. A search filters groupNameList into searchGroupList. A tap reads
 * from searchGroupList when it is non-empty and from groupNameList otherwise, so positions match
 * the rows on screen. A RESULT_OK from group creation or chat reloads the list from the database.
 */
package com.renvanex.nrtm.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.CreateGroupActivity;
import com.renvanex.nrtm.activity.GroupChatActivity;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.adapter.GroupAdapter;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.model.GroupModel;

import java.util.ArrayList;


public class GroupFragment extends Fragment implements View.OnClickListener,ConstantsDefination 
{
	/***********Button*****************/
	private Button btn_create_group;

	/***********TextView*****************/	private TextView tv_tittle_create_group;

	/***********EditText*****************/	
	private EditText et_search_create_grp;

	/***********Editor Action Listener*****************/
	private EditTextWatcherListener editTextWatcherListener;	

	/***********ListView*****************/
	private ListView lv_list_groups;

	/***********ImageView*****************/
	private ImageView iv_search_cross_four,iv_search_btn_four;



	/**
	 * Both the create screen and the chat screen are started with this code, so an OK result from
	 * either reloads the groups.
	 */
	private final int GROUP_CREATE = 1;

	/**********List*************/
	private ArrayList<GroupModel>  groupNameList;
	/**
	 * Filled only by a search with matches. The cross and hiding the tab empty it, and a no-match
	 * search puts back its previous contents. Tap handling relies on this to pick the list that is
	 * on screen.
	 */
	private ArrayList<GroupModel>  searchGroupList;
	private GroupAdapter adapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_four, container, false);
		findIds(rootView);
		initFont();
		return rootView;		
	}     

	/**
	 * setAdapters needs the lists from init. Loading here covers a tab that is already visible
	 * when its view is created.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);		
		Log.w("iii","onViewCreated 1");
		setListeners();
		init();		
		setAdapters();
		Log.w("iii","onViewCreated 2");
		if (getUserVisibleHint()) 
		{
			loadGroups();
		} 

	}

	/**
	 * Hiding empties both lists and hands the adapter the empty full list. The search text and the
	 * icons are left as they are.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		super.setUserVisibleHint(isVisibleToUser);

		Log.w("sss", "Enter in  setUserVisibleHint setUserVisibleHint setUserVisibleHint");
		if (isVisibleToUser && getActivity() != null && isVisible()) 
		{			
			loadGroups();
		} 
		else 
		{
			if (groupNameList != null)
			{
				groupNameList.clear();	
			}
			if (searchGroupList != null)
			{
				searchGroupList.clear();	
			}			
			if (adapter != null) 
			{
				adapter.updateList(groupNameList);
			}
		}

	}    

	private void findIds(View rootView) 
	{		
		tv_tittle_create_group = (TextView) rootView.findViewById(R.id.tv_tittle_create_group);
		btn_create_group = (Button) rootView.findViewById(R.id.btn_create_group);
		lv_list_groups = (ListView) rootView.findViewById(R.id.lv_list_groups);	
		et_search_create_grp=(EditText)rootView.findViewById(R.id.et_search_create_grp);
		iv_search_cross_four=(ImageView) rootView.findViewById(R.id.iv_search_cross_four);
		iv_search_btn_four=(ImageView) rootView.findViewById(R.id.iv_search_btn_four);
	}

	private void initFont() 
	{
		Typeface typeface_tittle = Typeface.createFromAsset(getActivity().getAssets(), "NO REGRET.otf");

		tv_tittle_create_group.setTypeface(typeface_tittle);
		btn_create_group.setTypeface(typeface_tittle);
		et_search_create_grp.setTypeface(typeface_tittle);	
	}	

	private void setListeners()
	{
		btn_create_group.setOnClickListener(this);
		iv_search_cross_four.setOnClickListener(this);
		iv_search_btn_four.setOnClickListener(this);		

		lv_list_groups.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{	
			@Override
			public void onItemClick(AdapterView< ? > parent, View view, int position,long id) 
			{
				Intent i = new Intent(getActivity(), GroupChatActivity.class);				
				Log.e("hhhhh","my group name  "+ DatabaseHelper.getInstance(MySmsApplication.getInstance()).getGroupName().get(position));
				// For example, with groups [Work, Home, Family] and a search for "fam",
				// searchGroupList is [Family], so a tap at position 0 opens "Family", not "Work".
				i.putExtra("Group_Name",(searchGroupList.isEmpty() ? groupNameList : searchGroupList).get(position).getGroup_name());
				// The result arrives in onActivityResult under GROUP_CREATE.
				startActivityForResult(i, GROUP_CREATE);	
			}
		});

		editTextWatcherListener = new EditTextWatcherListener();
		et_search_create_grp.setOnEditorActionListener(editTextWatcherListener);		
	}

	
	private void init() 
	{
		groupNameList = new ArrayList<GroupModel>();
		searchGroupList=new ArrayList<GroupModel>();
	}

	private void setAdapters()
	{		
		adapter = new GroupAdapter(getActivity(), groupNameList);
		lv_list_groups.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_create_group:		
			Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
			startActivityForResult(intent, GROUP_CREATE);			

			break;

		// Emptying searchGroupList after restoring the full list sends later taps back to
		// groupNameList.
		case R.id.iv_search_cross_four	:	
			et_search_create_grp.setText("");
			iv_search_cross_four.setVisibility(View.GONE);
			iv_search_btn_four.setVisibility(View.VISIBLE);			
			adapter.updateList(groupNameList);
			searchGroupList.clear();
			break;

		case R.id.iv_search_btn_four	:	
			clickOnSearch(et_search_create_grp.getText().toString());			
			break;		
		}		
	}	

	/**
	 * This method is implemented to load all groups
	 */
	private void loadGroups()
	{
		Log.w("sss", "onBackPressed 10");
		Log.w("iii","onViewCreated 3");
		groupNameList.clear();
		adapter.notifyDataSetChanged();
		// The groups are re-read from the database on every call, so a group added or renamed
		// elsewhere appears here.
		groupNameList.addAll(DatabaseHelper.getInstance(MySmsApplication.getInstance()).getGroupName());
		adapter.notifyDataSetChanged();
	}	

	/********Editor Action Listener***************/			
	private class EditTextWatcherListener implements OnEditorActionListener
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		{
			// Same precedence as in the favourites tab: an Enter key-down with an event, or the
			// IME Done action.
			if(event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) 
			{
				clickOnSearch(et_search_create_grp.getText().toString());
			}
			return false;
		}		
	}

	private void clickOnSearch(String groupName)
	{
		((HomeActivity) getActivity()).hideKeyboard();
		// Whitespace-only input counts as empty, but the filter below uses the untrimmed text. So
		// "work " only matches names that contain "work " with the trailing space.
		if (groupName.trim().isEmpty())
		{
			Toast.makeText(getActivity(),"Please Enter Group Name" , Toast.LENGTH_SHORT).show();;
		}
		else
		{
			// The previous result is kept so that a search with no match can restore it.
			ArrayList<GroupModel> shown = searchGroupList;
			searchGroupList = new ArrayList<GroupModel>();
			for (int i=0;i<groupNameList.size();i++)
			{				
				// Both sides are lowercased, so "WO" matches "Work".
				if (groupNameList.get(i).getGroup_name().toLowerCase().contains(groupName.toLowerCase()))
				{
					searchGroupList.add(groupNameList.get(i));
				}
			}	
			showResult();
			// With no match the adapter keeps the list it shows, and taps keep reading it.
			if (searchGroupList.isEmpty())
			{
				searchGroupList = shown;
			}
		}		
	}

	/**
	 * With no matches it only shows a toast and leaves the adapter alone. Otherwise it swaps the
	 * search icon for the cross and shows the matches.
	 */
	private void showResult()
	{
		if (searchGroupList.size() == 0)
		{
			Toast.makeText(getActivity(), "No Group Found", Toast.LENGTH_SHORT).show();
		}
		else
		{
			iv_search_cross_four.setVisibility(View.VISIBLE);
			iv_search_btn_four.setVisibility(View.GONE);			
			adapter.updateList(searchGroupList);			
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.w("sss", "onBackPressed 7");
		// RESULT_OK is read through the activity instance; reaching the fragment's static member
		// that way gives the same constant.
		if (requestCode == GROUP_CREATE && resultCode == getActivity().RESULT_OK)
		{
			loadGroups();
		}
		else if (requestCode == 2)
		{
			if(resultCode == getActivity().RESULT_OK)
			{
				// The extra defaults to false, so a result without it does not reload.
				Boolean isGroupUpdated = data.getBooleanExtra("key_group_update",false);

				Log.w("sss", "onBackPressed 8 ,, isGroupUpdated = " + isGroupUpdated);
				if (isGroupUpdated == true)
				{
					// If the list is null it is recreated before loadGroups refills it.
					if (groupNameList == null)
					{
						groupNameList = new ArrayList<GroupModel>();
					}					
					loadGroups();
				}			
			}
		}		
	}	
}
