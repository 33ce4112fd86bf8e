/*
 * Shows the phone's contacts in a paged, swipeable list: a left swipe asks to block a contact and
 * a right swipe asks to add it to favourites. Contacts are read from the contacts provider in
 * pages of LIMIT rows by an AsyncTask. A load starts when the fragment becomes visible and again
 * each time the last row scrolls into view. offset, numbers and contactList carry state between
 * pages, and hiding the fragment resets all three. Blocked contacts are kept as one
 * shared-preferences string and are left out of both the paged query and the name search. Search
 * results temporarily replace the paged list in the adapter.
 */
package com.renvanex.nrtm.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.adapter.ContactsAdapter;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.model.ContactModel;
import com.renvanex.nrtm.model.FavouriteContactModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Serves as its own click listener for the search and clear icons, and takes
 * REQUEST_CODE_READ_CONTACTS from ConstantsDefination.
 */
public class ContactFragment extends Fragment implements View.OnClickListener, ConstantsDefination {


    private RecyclerView mContactListView;
    /**
     * Collects every page loaded so far. callAsyncClass swaps in a new list when a load starts at
     * offset zero, and the adapter sees that list only once onPostExecute passes it to
     * updateRecyclerView.
     */
    private ArrayList<ContactModel> contactList;
    /**
     * Holds the results of the last name search. While it is non-empty, both swipe dialogs treat
     * the swiped position as an index into this list instead of contactList.
     */
    private ArrayList<ContactModel> searchContactList;
    private ContactsAdapter contactsAdapter;
    private EditText et_search_contact;
    private TextView tv_tittle;
    /**
     * These builders are created once and then reused. Their buttons are set again on every swipe
     * so that each listener captures the position of that swipe.
     */
    private AlertDialog.Builder blockAlertDialog;
    private AlertDialog.Builder favAlertDialog;
    private ImageView iv_search_btn;
    private ImageView iv_search_cross;
    private Dialog pDialog;
    /**
     * Refers to the page load in progress. callAsyncClass starts a new task only when this is null
     * or already cancelled, so no second page is requested while one is still loading.
     */
    private ContactsAsync contactsAsync;


    private LinearLayoutManager layoutManager;
    /**
     * offset counts the provider rows consumed so far. It grows by each page's raw cursor count,
     * including duplicate rows that were skipped, so the next query continues right after the last
     * row read.
     */
    private final int LIMIT = 20;
    private int offset = 0;
    /**
     * Holds the numbers already listed, with their spaces removed, and is kept across pages so
     * duplicates are skipped. For example, "12 34" and "1234" produce only one row.
     */
    private ArrayList<String> numbers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);
        // The views must be found before initFont, because initFont sets typefaces on the search
        // field and the title.
        findIDs(rootView);
        initFont();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll listener reads contactList and layoutManager, which are created later in this
        // sequence. It is safe only because scroll callbacks come after onViewCreated has
        // finished.
        setListeners();
        init();
        setAdapters();
        setUpRecyclerView();
        // If the fragment is already the visible page when its view is created, the load branch in
        // setUserVisibleHint may have been skipped because isVisible was still false. The first
        // load therefore starts here.
        if (getUserVisibleHint()) {
            setPermissions_LoadContacts();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity() != null && isVisible()) {
            Log.i("xx", "CONTACT VISIBLE");
            setPermissions_LoadContacts();
        } else {
            Log.i("xx", "CONTACT INVISIBLE ");
            // The null checks are needed because this hint can arrive before onViewCreated has
            // created the lists.
            if (contactList != null) {
                contactList.clear();
            }
            if (searchContactList != null) {
                searchContactList.clear();
            }
            if (numbers != null) {
                numbers.clear();
            }

            // Cancelling the task makes its onCancelled close the cursor. Clearing the field lets
            // callAsyncClass start a fresh task later.
            if (contactsAsync != null) {
                contactsAsync.cancel(true);
                contactsAsync = null;
            }

            // Dropping the builders and the progress dialog makes them rebuild on next use.
            // Resetting offset to zero makes the next callAsyncClass allocate new lists.
            blockAlertDialog = null;
            favAlertDialog = null;
            pDialog = null;
            offset = 0;

            if (et_search_contact != null) {
                et_search_contact.setText("");
            }
            // Passing the now-empty list removes every row from the screen.
            if (contactsAdapter != null) {
                contactsAdapter.updateRecyclerView(contactList);
            }
            System.gc();
        }
    }

    private void findIDs(View rootView) {
        mContactListView = (RecyclerView) rootView.findViewById(R.id.rv_contact_list);
        et_search_contact = (EditText) rootView.findViewById(R.id.et_search_contact);
        tv_tittle = (TextView) rootView.findViewById(R.id.tv_tittle_contacts);
        iv_search_btn = (ImageView) rootView.findViewById(R.id.iv_search_btn);
        iv_search_cross = (ImageView) rootView.findViewById(R.id.iv_search_cross);
    }

    private void initFont() {
        // The font is loaded from the app's assets under this exact file name and is applied to
        // both the search field and the title.
        final Typeface typeface_tittle = Typeface.createFromAsset(getActivity().getAssets(), "NO REGRET.otf");
        et_search_contact.setTypeface(typeface_tittle);
        tv_tittle.setTypeface(typeface_tittle);
    }

    private void setListeners() {
        iv_search_btn.setOnClickListener(this);
        iv_search_cross.setOnClickListener(this);

        // The keyboard's Enter key and Done action run the same search as tapping the search icon.
        EditTextWatcherListener editTextWatcherObj = new EditTextWatcherListener();
        et_search_contact.setOnEditorActionListener(editTextWatcherObj);


        mContactListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A threshold of 1 fires on the very last row. For example, with 20 rows loaded, a
                // last visible position of 19 requests the next page. onScrolled fires many times
                // during a scroll, but callAsyncClass ignores the calls that arrive while a load
                // is still running.
                int threshold = 1;
                int listCount = contactList.size();

                Log.i("SMSMMS", "Recycler View List Count (): " + listCount);
                Log.i("SMSMMS", "Recycler View Last Visible Position : " + layoutManager.findLastVisibleItemPosition());

                // load the next page once the last item becomes visible
                if (layoutManager.findLastVisibleItemPosition() == listCount - threshold) {
                    callAsyncClass();
                }

            }

        });
    }

    private class EditTextWatcherListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // event is null for plain IME actions, so the Done check covers those. Returning false
            // leaves any further handling to the default editor behaviour.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                clickOnSearch();
            }
            return false;
        }
    }

    private void init() {
        // These lists must exist before setAdapters, which gives contactList to the adapter.
        contactList = new ArrayList<>();
        searchContactList = new ArrayList<>();
    }

    private void setAdapters() {
        contactsAdapter = new ContactsAdapter(contactList);
        mContactListView.setAdapter(contactsAdapter);
    }

    private void setUpRecyclerView() {
        // Two separate ItemTouchHelpers are attached, one per swipe direction, along with a
        // decoration that paints the gap left while rows animate.
        layoutManager = new LinearLayoutManager(getActivity());
        mContactListView.setLayoutManager(layoutManager);
        mContactListView.setItemAnimator(new DefaultItemAnimator());
        mContactListView.setHasFixedSize(true);

        setUpItemTouchHelperLeft();
        setUpItemTouchHelperRight();
        setUpAnimationDecoratorHelper();
    }


    private void setUpItemTouchHelperLeft() {

        // Passing 0 as the drag flags turns dragging off; only left swipes are recognised.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            // we want to cache these and not allocate anything repeatedly in the onChildDraw method
            Drawable background;
            Drawable xMark;
            int xMarkMargin;
            boolean initiated;

            // Runs lazily on the first draw, when the activity is attached, so the drawables and
            // margin are built once instead of on every frame.
            private void init() {
                background = new ColorDrawable(Color.RED);
                xMark = ContextCompat.getDrawable(getActivity(), R.drawable.blocking_symbol);
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                xMarkMargin = (int) getActivity().getResources().getDimension(R.dimen.corner_radius_box_l);
                initiated = true;
            }

            // not important, we don't want drag & drop
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                Toast.makeText(getActivity(), "On move method calls", Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // At this point the row has already slid off screen. The dialog decides its fate:
                // YES removes it, and NO rebinds it back into place.
                alertForBlockContact(viewHolder);
            }


            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // dX is negative for a left swipe, so the red area runs from right + dX to right.
                // For example, right 1080 and dX -300 paint 780 to 1080.
                View itemView = viewHolder.itemView;

                // this method also gets called for view holders that are already swiped away
                if (viewHolder.getAdapterPosition() == -1) {
                    // not interested in those
                    return;
                }

                if (!initiated) {
                    init();
                }

                // draw red background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                // draw x mark
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicHeight();

                // The icon sits one margin inside the right edge and is centred vertically. For
                // example, a 120 px row with a 48 px icon gets a top offset of (120 - 48) / 2 =
                // 36.
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                xMark.draw(c);

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mContactListView);
    }

    private void setUpItemTouchHelperRight() {

        // Passing 0 as the drag flags turns dragging off; only right swipes are recognised, and
        // these lead to the favourites dialog.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

            // we want to cache these and not allocate anything repeatedly in the onChildDraw method
            Drawable background;
            Drawable xMark;
            int xMarkMargin;
            boolean initiated;

            // Built once on the first draw, the same way as the left-swipe callback but with a
            // green background and the favourite icon.
            private void init() {
                background = new ColorDrawable(Color.GREEN);
                xMark = ContextCompat.getDrawable(getActivity(), R.drawable.favourite_symbol);
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                xMarkMargin = (int) getActivity().getResources().getDimension(R.dimen.corner_radius_box_l);
                initiated = true;
            }

            // not important, we don't want drag & drop
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                Toast.makeText(getActivity(), "On move method calls", Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The row has slid off screen. alertToFvrtContact always rebinds it whichever
                // button is pressed, because favourites stay in the list.
                alertToFvrtContact(viewHolder);
            }


            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // dX is positive for a right swipe, so the green area runs from left to left + dX.
                // The icon sits one margin inside the left edge and is centred vertically.
                View itemView = viewHolder.itemView;

                // this method also gets called for view holders that are already swiped away
                if (viewHolder.getAdapterPosition() == -1) {
                    // not interested in those
                    return;
                }

                if (!initiated) {
                    init();
                }

                // draw green background
                background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
                background.draw(c);

                // draw favourite mark
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicHeight();

                int xMarkLeft = itemView.getLeft() + xMarkMargin;
                int xMarkRight = itemView.getLeft() + xMarkMargin + intrinsicWidth;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                xMark.draw(c);

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mContactListView);
    }

    private void setUpAnimationDecoratorHelper() {
        // While the item animator is running after a removal, this paints red into the vertical
        // gap the remaining rows are closing. It works out the gap's top and bottom from the
        // children's current translationY.
        mContactListView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // we want to cache this and not allocate anything repeatedly in the onDraw method
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.RED);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                if (!initiated) {
                    init();
                }

                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    // The gap always spans the full width. If no translating child is found, top
                    // and bottom stay 0 and an empty rectangle is drawn.
                    int right = parent.getWidth();

                    // this we need to find out
                    int top = 0;
                    int bottom = 0;

                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    background.setBounds(left, top, right, bottom);
                    background.draw(c);

                }

                super.onDraw(c, parent, state);
            }

        });
    }

    /**
     * Asks the user to confirm blocking the swiped contact. On YES, the number is dropped from
     * favourites, the contact is appended to the blocked string in preferences, and the row is
     * removed. On NO, the row is rebound.
     */
    private void alertForBlockContact(final RecyclerView.ViewHolder viewHolder) {
        if (blockAlertDialog == null) {
            // The builder is built only while the field is null. Because it is not cancelable, the
            // user must pick YES or NO, so the swiped row always ends up either removed or
            // restored.
            blockAlertDialog = new AlertDialog.Builder(getActivity());
            blockAlertDialog.setTitle("Block");
            blockAlertDialog.setMessage("Are you sure you want to Block this Contact?");
            blockAlertDialog.setIcon(R.drawable.delete);
            blockAlertDialog.setCancelable(false);
        }

        // The position is captured before the dialog shows, because the view holder can be rebound
        // to another row while the dialog is open.
        final int swipedPosition = viewHolder.getAdapterPosition();

        blockAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String contact_number;
                String contact_name;
                // A non-empty search list means the adapter is showing search results, so the
                // position indexes that list.
                if (searchContactList.size() != 0) {
                    contact_number = searchContactList.get(swipedPosition).getNumber();
                    contact_name = searchContactList.get(swipedPosition).getName();
                } else {
                    contact_number = contactList.get(swipedPosition).getNumber();
                    contact_name = contactList.get(swipedPosition).getName();
                }

                FavouriteContactModel fvrtModel = new FavouriteContactModel(contact_name, "", contact_number, false);
                // The favourite is deleted only when favourites exist and this number is among
                // them.
                if (DatabaseHelper.getInstance(MySmsApplication.getInstance()).isFavouriteContactsAvailable() && DatabaseHelper.getInstance(MySmsApplication.getInstance()).CheckIsDataAlreadyInDBorNot(fvrtModel.getPhone())) {
                    DatabaseHelper.getInstance(MySmsApplication.getInstance()).deleteValuesInFavorites(contact_number);
                }

                // The entry is stored in the form "number,name", which getBlockUsersFromPref later
                // splits to recover the number.
                storeValueInSharedPreferences(contact_number + "," + contact_name);
                Log.v("sss", "after swipe = contact_number = " + contact_number + " ,,,,,  contact_name = " + contact_name);
                // Removing the row through the adapter keeps it from coming back into view after
                // the swipe.
                contactsAdapter.removeItem(swipedPosition);
            }
        });
        blockAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Rebinding the item returns the swiped-out row to its normal position.
                contactsAdapter.notifyItemChanged(swipedPosition);
            }
        });
        blockAlertDialog.show();

    }


    /**
     * Asks the user to confirm adding the swiped contact to favourites. On YES it is inserted
     * unless the number is already stored. The row is rebound in every case.
     */
    private void alertToFvrtContact(final RecyclerView.ViewHolder viewHolder) {
        if (favAlertDialog == null) {
            favAlertDialog = new AlertDialog.Builder(getActivity());
            favAlertDialog.setTitle("Favorite");
            favAlertDialog.setMessage("Are you sure you want to add this Contact in your Favorite List?");
            favAlertDialog.setIcon(R.drawable.favorite);
            favAlertDialog.setCancelable(false);
        }

        final int swipedPosition = viewHolder.getAdapterPosition();

        favAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String contact_number;
                String contact_name;
                if (searchContactList.size() != 0) {
                    contact_number = searchContactList.get(swipedPosition).getNumber();
                    contact_name = searchContactList.get(swipedPosition).getName();
                } else {
                    contact_number = contactList.get(swipedPosition).getNumber();
                    contact_name = contactList.get(swipedPosition).getName();
                }

                Log.v("fvrt", "favorite 1 contact_name = " + contact_name + " ,, contact_number = " + contact_number);
                FavouriteContactModel fvrtModel = new FavouriteContactModel(contact_name, "", contact_number, false);
                // When the favourites table is empty, the contact is inserted directly. Otherwise
                // the phone number is checked first, and a duplicate only shows a toast.
                if (DatabaseHelper.getInstance(MySmsApplication.getInstance()).isFavouriteContactsAvailable()) {
                    if (!DatabaseHelper.getInstance(MySmsApplication.getInstance()).CheckIsDataAlreadyInDBorNot(fvrtModel.getPhone())) {
                        DatabaseHelper.getInstance(MySmsApplication.getInstance()).insert_favourites(fvrtModel);
                    } else {
                        Toast.makeText(getActivity(), "This Contact is already in Contact list", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    DatabaseHelper.getInstance(MySmsApplication.getInstance()).insert_favourites(fvrtModel);
                }
                contactsAdapter.notifyItemChanged(swipedPosition);
            }

        });
        favAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                contactsAdapter.notifyItemChanged(swipedPosition);
            }
        });
        favAlertDialog.show();

    }

    // blocked entries are stored as "number,name" joined by '*'
    private void storeValueInSharedPreferences(String number_name) {
        // Entries are joined by "*". For example, "123,Ann" plus "456,Bob" becomes
        // "123,Ann*456,Bob". An exact duplicate shows a toast and writes the string back
        // unchanged, and a null argument writes nothing.
        String block_users_list = SharedPreferencesManager.with(MySmsApplication.getInstance()).getString("pref_block_user", "");

        Log.i("sss", "block_users_list ::::: " + block_users_list + "   number_name = " + number_name);
        if (number_name != null) {
            if (block_users_list.isEmpty()) {
                block_users_list = number_name;
            } else {
                // The check matches the whole "number,name" entry, so the same number saved under
                // a different name is appended again.
                if (Arrays.asList(block_users_list.split("\\*")).contains(number_name)) {
                    Toast.makeText(getActivity(), "This contact is already blocked", Toast.LENGTH_SHORT).show();
                } else {
                    block_users_list = block_users_list + "*" + number_name;
                }

            }
            SharedPreferencesManager.with(MySmsApplication.getInstance()).edit().putString("pref_block_user", block_users_list).apply();

        }
        Log.v("sss", "Stored in shared preferences ===== " + SharedPreferencesManager.with(getActivity()).getString("pref_block_user", ""));
    }

    private void setPermissions_LoadContacts() {
        // On API 23 and above, loading starts only when HomeActivity.checkPermission returns true
        // and READ_CONTACTS is actually granted. Older versions grant permissions at install time,
        // so loading starts directly.
        if (Build.VERSION.SDK_INT > 22) {
            if (((HomeActivity) getActivity()).checkPermission(android.Manifest.permission.READ_CONTACTS, REQUEST_CODE_READ_CONTACTS)) {
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    callAsyncClass();
                }
            }
        } else {
            callAsyncClass();
        }
    }

    /**
     * Starts the next page load unless one is already running. A finished task counts as
     * cancelled, because onPostExecute cancels itself, so it is replaced here. With offset zero,
     * new contactList and numbers lists are created first, and the adapter keeps the old list
     * until the first page arrives.
     */
    public void callAsyncClass() {
        if (contactsAsync != null && contactsAsync.isCancelled()) {
            contactsAsync = null;
        }
        if (contactsAsync == null) {
            contactsAsync = new ContactsAsync();

            if (offset == 0) {
                contactList = new ArrayList<>();
                numbers = new ArrayList<>();
            }

            // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queueing
            // it on the default serial executor.
            contactsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Queries one page on the UI thread in onPreExecute, turns the rows into models in
     * doInBackground, and merges them into contactList on the UI thread in onPostExecute. listData
     * carries the page between these steps.
     */
    private class ContactsAsync extends AsyncTask<Void, Boolean, Boolean> {

        private Cursor cursor;
        private ArrayList<ContactModel> listData = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A task started while the fragment is hidden is cancelled before it queries anything.
            if (!getUserVisibleHint()) {
                cancel(true);
            }
            if (!isCancelled()) {

                // loads one page of contacts starting at the current offset
                String sortOrder = String.format("%s limit " + offset + ", " + LIMIT, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

                // When blocked entries exist, the query leaves out their numbers using the quoted
                // list from getBlockUsersFromPref.
                String blocked_contacts = SharedPreferencesManager.with(MySmsApplication.getInstance()).getString("pref_block_user", "").trim();

                if (blocked_contacts.isEmpty()) {
                    cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, sortOrder);
                } else {
                    cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " NOT IN (" + getBlockUsersFromPref() + ")", null, sortOrder);
                }

                // An empty page means the end of the contacts. Cancelling here skips the
                // row-reading work, and onCancelled closes the cursor.
                if (cursor.getCount() <= 0) {
                    cancel(true);
                }
                listData.clear();
            }

        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            if (cursor != null) {
                cursor.close();
            }
            listData.clear();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!getUserVisibleHint()) {
                cancel(true);
            }
            if (!isCancelled()) {
                // The cursor is moved by hand, and the loop runs once per row using the cursor's
                // count.
                cursor.moveToFirst();
                Log.i("SMSMMS", "Count is : " + cursor.getCount());
                for (int i = 0; i < cursor.getCount(); i++) {

                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Duplicates are found using the number with spaces removed, but the model
                    // keeps the number exactly as the provider returned it.
                    String numberWithoutSpaces = number.replace(" ", "");
                    if (!numbers.contains(numberWithoutSpaces)) {
                        numbers.add(numberWithoutSpaces);

                        ContactModel model = new ContactModel();
                        model.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                        model.setImage(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)));
                        model.setNumber(number);

                        Log.i("SMSMMS", "DISPLAY_NAME  ::::::::::::::::::: " + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                        listData.add(model);
                    }
                    cursor.moveToNext();
                }
            }
            // Returns true only when this page added at least one contact not seen on an earlier
            // page.
            return (listData.size() > 0) ? true : false;

        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            // If the fragment was hidden while the task ran, the results are dropped, since hiding
            // already reset the lists.
            if (!getUserVisibleHint()) {
                cancel(true);
            }
            if (!isCancelled()) {
                if (bool) {
                    contactList.addAll(listData);
                    contactsAdapter.updateRecyclerView(contactList);
                }
                // offset grows by the raw row count even when some rows were duplicates. For
                // example, offset 20 with 20 rows, 3 of them duplicates, adds 17 contacts and
                // moves offset to 40.
                offset = offset + cursor.getCount();
                cursor.close();
            }
            listData.clear();
            // Marking the finished task as cancelled lets callAsyncClass recognise it as done and
            // create the next one.
            cancel(true);
        }
    }

    /**
     * Turns the blocked string into a quoted list of numbers for a NOT IN clause. For example,
     * "123,Ann*456,Bob" becomes "'123','456'". An empty preference returns an empty string.
     */
    private String getBlockUsersFromPref() {

        String block_users_list = SharedPreferencesManager.with(MySmsApplication.getInstance()).getString("pref_block_user", "");
        String blocked_numbers = "";

        if (block_users_list.isEmpty()) {
            return "";
        } else {

            LinkedList<String> blockList = new LinkedList<>(Arrays.asList(block_users_list.split("\\*")));

            for (int i = 0; i < blockList.size(); i++) {
                // The split on a comma tolerates spaces around it, and the first part is taken as
                // the number.
                String[] split = blockList.get(i).split("\\s*,\\s*");

                if (i == 0) {
                    blocked_numbers = "'" + split[0] + "'";
                } else {
                    blocked_numbers = blocked_numbers + "," + "'" + split[0] + "'";
                }
            }
            Log.v("sss", "blocked numbers areeeeeeee =================== = " + blocked_numbers);
        }
        return blocked_numbers;
    }

    /**
     * The progress dialog is built lazily as a translucent, non-cancelable overlay.
     * hideProgressDialog clears the field, so each search rebuilds it.
     */
    private void showProgressDialog() {

        if (pDialog == null) {
            pDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            pDialog.setContentView(R.layout.progress_dialog);
            pDialog.setCancelable(false);
        }

        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog = null;
        }

    }

    private void hideKeyboard() {
        // The keyboard is hidden only when some view holds focus, because its window token is
        // needed for the call.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_btn:
                clickOnSearch();
                break;
            case R.id.iv_search_cross:

                // Clearing the search restores the paged list and empties searchContactList, so
                // swipe positions once again index contactList. The icons switch back to the
                // search state.
                et_search_contact.setText("");
                contactsAdapter.updateRecyclerView(contactList);
                searchContactList.clear();
                iv_search_cross.setVisibility(View.GONE);
                iv_search_btn.setVisibility(View.VISIBLE);
                searchContactList.clear();
                break;
        }
    }

    /**
     * Shows progress, then hides the keyboard and validates the input. An empty query, or no
     * contacts loaded yet, ends with a toast. Any other query is searched in lower case. Every
     * path hides the progress dialog, including the end of getContactsByName.
     */
    private void clickOnSearch() {
        showProgressDialog();
        String etText = et_search_contact.getText().toString().trim();
        hideKeyboard();
        if (etText.isEmpty()) {
            hideProgressDialog();
            Toast.makeText(getActivity(), "Please Enter Something", Toast.LENGTH_SHORT).show();
        } else {

            if (contactList.size() == 0) {
                hideProgressDialog();
                Toast.makeText(getActivity(), "You got no contacts list", Toast.LENGTH_SHORT).show();
            } else {
                getContactsByName(etText.toLowerCase());
            }
        }
    }

    /**
     * Searches every phone row in the provider, not only the pages already loaded, for names
     * containing the term. Blocked numbers are left out. SQLite's LIKE ignores ASCII case by
     * default. Unlike the paged load, these results are not deduplicated.
     */
    public void getContactsByName(String et_name) {

        searchContactList.clear();
        Cursor cursor_search;
        ContentResolver cr = getActivity().getContentResolver();

        cursor_search = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?" + " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " NOT IN (" + getBlockUsersFromPref() + ")",
                new String[]{"%" + et_name + "%"}, null);
        Log.e("getConnections", cursor_search.getCount() + " : cursor_search Count");
        try {
            if (cursor_search != null && (cursor_search.getCount() > 0)) {
                if (cursor_search.moveToFirst()) {
                    do {
                        ContactModel model = new ContactModel();

                        model.setName(cursor_search.getString(cursor_search.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                        model.setImage(cursor_search.getString(cursor_search.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)));
                        model.setNumber(cursor_search.getString(cursor_search.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

                        searchContactList.add(model);
                    } while (cursor_search.moveToNext());
                }
                // Matches replace the adapter's content, and the cross icon takes the place of the
                // search icon so the search can be cleared. With no matches, only a toast appears
                // and the current list stays.
                contactsAdapter.updateRecyclerView(searchContactList);
                iv_search_cross.setVisibility(View.VISIBLE);
                iv_search_btn.setVisibility(View.GONE);
            } else {
                Toast.makeText(getActivity(), "No contact found", Toast.LENGTH_SHORT).show();
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            if (cursor_search != null) {
                cursor_search.close();
            }
        }
        hideProgressDialog();
    }
}
