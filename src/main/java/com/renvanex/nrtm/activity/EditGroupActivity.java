/*
 * Shows the members of one group, loaded from the local database by the name passed in the
 * launching intent, and lets the user rename the group and add phone contacts to it. Renaming
 * depends on the keyboard: a global-layout listener measures the visible window frame, and each
 * time the keyboard is found closed it compares the title text with groupName and writes any new
 * name to three database tables. The add dialog loads device contacts 20 at a time through
 * ContactsAsync, excluding current members and blocked numbers, and gathers the user's selections
 * in insertList. Done inserts those selections, updates the stored group size and rebuilds the
 * member list. Leaving the screen returns the current title to the caller.
 */
package com.renvanex.nrtm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.adapter.EditGroupAdapter;
import com.renvanex.nrtm.adapter.EditGroupContactsAdapter;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.model.EditGroupContactModel;
import com.renvanex.nrtm.model.GroupContactModel;
import com.renvanex.nrtm.model.GroupModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class EditGroupActivity extends Activity implements ConstantsDefination, View.OnClickListener
{
    private EditText met_tittle_chat_msg_group;
    private ImageView miv_back_edit_group;
    private ListView lv_edit_group;
    private TextView tv_add_more;
    /**
     * Page size for the contacts query, appended to the sort order as the row count of a SQL limit
     * clause.
     */
    private final int LIMIT = 20;
    /**
     * Number of contact rows consumed so far in the open dialog; zero means the next page starts a
     * fresh list and adapter.
     */
    private int offset = 0;
    /**
     * At most one page load is held here; callAsyncClass starts a new one only when this is null
     * or already cancelled.
     */
    private ContactsAsync contactsAsync;
    private EditGroupContactsAdapter contactsAdapter;
    private ArrayList<EditGroupContactModel> contactList;
    /**
     * Phone numbers already shown in the current dialog session, kept across pages so a number is
     * listed only once.
     */
    private ArrayList<String> numbers;
    private ArrayList<GroupContactModel> groupContactsList;
    /**
     * Current group name and key for every database lookup; replaced only after a rename has been
     * written.
     */
    private String groupName;
    private EditGroupAdapter adapter;
    private static final String TAG = "EDIT_GROUP";
    /**
     * Shared with EditGroupContactsAdapter; Done inserts whatever it holds, and updateList empties
     * it.
     */
    private ArrayList<EditGroupContactModel> insertList;
    private ViewGlobalLayoutListener viewGlobalLayoutListener;
    private ViewGroup viewGroup;
    /**
     * Cleared in onDestroy so that a layout callback arriving later unregisters the listener
     * instead of touching the views.
     */
    private boolean isUserOnEditScreen = true;


    /**
     * Order matters: views are found before listeners attach, and groupName must come from the
     * intent before the database query and the list adapter use it.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);
        findIds();
        init();
        setClickListener();
        setEditTextListener();
        getDataFromIntent();
        getDataFromDB();
        setDataInListView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isUserOnEditScreen = false;
        // Detaches the keyboard listener that init registered on the content view's tree.
        viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(viewGlobalLayoutListener);

    }

    private void init()
    {
        groupContactsList = new ArrayList<>();
        // First child of the content frame, the root of activity_edit_group; its layout passes
        // reveal when the keyboard opens or closes.
        viewGroup = (ViewGroup) ((ViewGroup)   this . findViewById(android. R. id. content)). getChildAt(0);
        viewGlobalLayoutListener = new ViewGlobalLayoutListener(viewGroup);
    }

    private void findIds()
    {
        lv_edit_group = (ListView)findViewById(R.id.lv_edit_group);
        tv_add_more = (TextView)findViewById(R.id.tv_add_more_edit_group);
        miv_back_edit_group = (ImageView)findViewById(R.id.iv_back_edit_group);
        met_tittle_chat_msg_group = (EditText)findViewById(R.id.et_tittle_chat_msg_group);
        // The title starts with no input type, so a tap does not raise the keyboard until
        // tapOnGroupName switches it to text.
        met_tittle_chat_msg_group.setImeOptions(EditorInfo.IME_ACTION_DONE);
        met_tittle_chat_msg_group.setInputType(InputType.TYPE_NULL);
        met_tittle_chat_msg_group.setLongClickable(false);
    }

    private void setClickListener()
    {
        tv_add_more.setOnClickListener(this);
        met_tittle_chat_msg_group.setOnClickListener(this);
        miv_back_edit_group.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back_edit_group:
                onBackPressed();
                break;
            case R.id.et_tittle_chat_msg_group:
                tapOnGroupName();
                break;
            case R.id.tv_add_more_edit_group:
                showDialogForContacts();
                break;
        }
    }


    private void getDataFromIntent()
    {
        // The group name arrives under key_group_name and is shown as the editable title.
        groupName = getIntent().getExtras().getString("key_group_name");
        met_tittle_chat_msg_group.setText(""+groupName);
    }

    private void getDataFromDB()
    {
        // With no name the list stays the empty one created in init.
        if (groupName != null)
            groupContactsList = DatabaseHelper.getInstance(EditGroupActivity.this).getSpecificGroupDetail(groupName);
    }

    private void setDataInListView()
    {

        if (groupContactsList != null)
        {
            Log.i("sss", "groupContactsList.size = " + groupContactsList.size());
            adapter = new EditGroupAdapter(groupContactsList, EditGroupActivity.this , groupName);
            lv_edit_group.setAdapter(adapter);
        }
    }

    /**
     * Focus is captured before the event is dispatched so the field focused at touch time is the
     * one tested. Raw screen coordinates are moved into the field's parent space: with the field
     * at screen x 100, left 20 and right 320, a release at raw x 350 gives x = 350 + 20 - 100 =
     * 270, which lies inside.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Touch released outside the focused field: hide the keyboard
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) )
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                // Back to no input type so the keyboard stays down until the title is tapped
                // again.
                met_tittle_chat_msg_group.setInputType(InputType.TYPE_NULL);
            }
        }
        return ret;
    }

    private void setEditTextListener()
    {
        met_tittle_chat_msg_group.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Reacts to a hardware Enter key-down or the IME Done action; an empty title
                // brings an alert and restores the last saved name.
                if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if(met_tittle_chat_msg_group.getText().toString().trim().isEmpty())
                    {
                        showAlertForEmptyGroupName("Group Name Can't be Empty");
                        met_tittle_chat_msg_group.setText(""+groupName);
                    }
                    met_tittle_chat_msg_group.setInputType(InputType.TYPE_NULL);
                }
                // Returning false leaves the event to the framework's default handling as well.
                return false;
            }
        });
    }


    /**
     * Opens a modal list of device contacts not yet in the group; selections are stored only when
     * Done is pressed.
     */
    private void showDialogForContacts()
    {
        final Dialog dialog_contacts = new Dialog(this);
        dialog_contacts.setContentView(R.layout.dialog_contact_list);
        // Looks up the platform title divider by resource name; the null check covers windows that
        // have no such view.
        final int dividerId = dialog_contacts.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        final View divider = dialog_contacts.findViewById(dividerId);
        RecyclerView rv_dialog_edit_group = (RecyclerView)dialog_contacts.findViewById(R.id.rv_dialog_edit_group);
        TextView tv_done_dialog_contacts = (TextView)dialog_contacts.findViewById(R.id.tv_done_dialog_contacts);
        TextView tv_cancel_dialog_contacts = (TextView)dialog_contacts.findViewById(R.id.tv_cancel_dialog_contacts);
        TextView tv_group_name_dialog = (TextView)dialog_contacts.findViewById(R.id.tv_group_name_dialog);

        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(MySmsApplication.getInstance(),R.color.transparent));
        }

        // Not cancelable, so only Cancel or Done closes it.
        dialog_contacts.setCancelable(false);
        dialog_contacts.show();
        // Window background and dim are set after show, once the dialog window exists; 0.7 darkens
        // the activity behind it.
        dialog_contacts.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialog_contacts.getWindow().getAttributes();
        lp.dimAmount=0.7f;
        dialog_contacts.getWindow().setAttributes(lp);

        tv_group_name_dialog.setText(""+groupName);

        tv_cancel_dialog_contacts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog_contacts.dismiss();
            }
        });

        tv_done_dialog_contacts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Inserts the selected rows, then adds their count to the size getGroupSize
                // reports and stores the sum. For example, 3 selections with a reported size of
                // "5" store "8". With nothing selected, the size and member list are left alone.
                DatabaseHelper.getInstance(MySmsApplication.getInstance()).insert_edit_group_contact(insertList);
                int count = insertList.size();
                if (count > 0)
                {
                    int count_db = Integer.parseInt(DatabaseHelper.getInstance(MySmsApplication.getInstance()).getGroupSize(groupName));
                    String size = String.valueOf(count + count_db);
                    GroupModel group_model = new GroupModel(groupName,size);
                    DatabaseHelper.getInstance(MySmsApplication.getInstance()).update_group_name(group_model);
                    updateList();
                }
                dialog_contacts.dismiss();
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_dialog_edit_group.setLayoutManager(layoutManager);
        rv_dialog_edit_group.setItemAnimator(new DefaultItemAnimator());
        rv_dialog_edit_group.setHasFixedSize(true);
        // A load still held from an earlier dialog is cancelled, and offset returns to zero so
        // callAsyncClass builds new lists and a new adapter for this dialog.
        if(contactsAsync != null){
            contactsAsync.cancel(true);
            contactsAsync = null;
            offset = 0;
        }
        callAsyncClass(rv_dialog_edit_group);
        setListenerOnRecycleView(rv_dialog_edit_group,layoutManager);
    }

    private void tapOnGroupName()
    {
        // Makes the title editable, puts the cursor after the last character and asks for the
        // keyboard; the layout listener then sees it open.
        met_tittle_chat_msg_group.setInputType(InputType.TYPE_CLASS_TEXT);
        met_tittle_chat_msg_group.setSelection(met_tittle_chat_msg_group.length());
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(met_tittle_chat_msg_group,InputMethodManager.SHOW_IMPLICIT);
    }

    private void updateList()
    {
        // Clearing insertList also empties the selections the dialog adapter holds, since both
        // share the list.
        insertList.clear();
        groupContactsList.clear();
        groupContactsList = DatabaseHelper.getInstance(EditGroupActivity.this).getSpecificGroupDetail(groupName);
        Log.v("sss" ,"groupContactsList .....   ... size = "+groupContactsList.size());
        adapter = null;
        adapter = new EditGroupAdapter(groupContactsList, EditGroupActivity.this , groupName);
        lv_edit_group.setAdapter(adapter);

    }

    /**
     * Requests the next page when the last loaded row scrolls into view. With 20 rows loaded,
     * position 19 visible matches 20 - 1. Requests made while a load is still running are ignored
     * by callAsyncClass.
     */
    private void setListenerOnRecycleView(final RecyclerView rv_dialog_edit_group, final LinearLayoutManager layoutManager) {
        rv_dialog_edit_group.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int threshold = 1;
                int listCount = contactList.size();
                Log.i("SMSMMS", "Recycler View List Count (): "+listCount);
                Log.i("SMSMMS", "Recycler View Last Visible Position : "+layoutManager.findLastVisibleItemPosition());
                // Load the next page once the last item becomes visible
                if (layoutManager.findLastVisibleItemPosition() == listCount - threshold){
                    callAsyncClass(rv_dialog_edit_group);
                }
            }
        });
    }

    /**
     * A fresh insertList is created for each new dialog list, so selections never carry over from
     * an earlier dialog.
     */
    private void setAdapters(RecyclerView rv_dialog_edit_group)
    {
        insertList = new ArrayList<EditGroupContactModel>();
        contactsAdapter = new EditGroupContactsAdapter(this, contactList,groupName,insertList);
        rv_dialog_edit_group.setAdapter(contactsAdapter);
    }

    /**
     * A held task that is cancelled, which includes one that has finished because onPostExecute
     * cancels itself, is dropped so a new page can load. Running on the thread pool executor keeps
     * it from queuing behind other AsyncTasks on the serial executor.
     */
    public void callAsyncClass(RecyclerView rv_dialog_edit_group){
        if (contactsAsync != null && contactsAsync.isCancelled()){
            contactsAsync = null;
        }
        if (contactsAsync == null){
            contactsAsync = new ContactsAsync();
            if(offset == 0){
                contactList = new ArrayList<EditGroupContactModel>();
                numbers = new ArrayList<String>();
                setAdapters(rv_dialog_edit_group);
            }
            contactsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * One page load: onPreExecute runs the query on the main thread, doInBackground turns rows
     * into models, and onPostExecute appends them and advances offset.
     */
    private class ContactsAsync extends AsyncTask<Void,Boolean,Boolean>
    {
        private ArrayList<EditGroupContactModel> listData = new ArrayList<EditGroupContactModel>();
        private Cursor cursor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled()){
                // The limit clause rides on the sort order. With offset 40 it reads "display_name
                // ASC limit 40, 20", which returns rows 41 to 60 by name.
                String sortOrder = String.format("%s limit " + offset + ", " + LIMIT, "display_name ASC");
                // The member list is placed as written inside NOT IN, so contacts already in the
                // group are left out.
                String dbContacts = DatabaseHelper.getInstance(MySmsApplication.getInstance()).getGroupMemberName(groupName);

                if (SharedPreferencesManager.with(MySmsApplication.getInstance()).getString("pref_block_user", "").trim().isEmpty())
                {
                    cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " NOT IN (" + dbContacts + ")", null, sortOrder);
                }
                else
                {
                    // When block entries exist, their quoted numbers are appended to the exclusion
                    // list.
                    dbContacts += "," + getBlockUsersFromPref();
                    cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " NOT IN (" + dbContacts + ")", null, sortOrder);
                }
                // An empty page cancels the task, so AsyncTask delivers the result to onCancelled,
                // which closes the cursor, and onPostExecute does not run.
                if (cursor.getCount() <= 0)
                {
                    cancel(true);
                }
                listData.clear();
            }
        }

        /**
         * Closes the cursor on every cancel path: the empty page here and the cancel issued when a
         * new dialog opens.
         */
        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            if(cursor != null){
                cursor.close();
            }
            listData.clear();
        }

        /**
         * Walks every row of the page and skips any number already shown in this dialog session.
         * Returns true only if at least one new contact was found.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (!isCancelled()){
                cursor.moveToFirst();
                Log.i("SMSMMS", "Count is : "+cursor.getCount());
                for (int i = 0 ; i < cursor.getCount();i++){
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if(!numbers.contains(number)){
                        numbers.add(number);
                        EditGroupContactModel model = new EditGroupContactModel(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)), number, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)),groupName,false);
                        Log.i("SMSMMS", "DISPLAY_NAME  ::::::::::::::::::: "+cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                        listData.add(model);
                    }
                    cursor.moveToNext();
                }
            }
            return listData.size() > 0 ? true:false;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            if (!isCancelled()){
                if (bool){
                    Log.i(TAG, "Is entered if bool is true");
                    contactList.addAll(listData);
                    contactsAdapter.updateRecyclerView(contactList);
                }
                // offset grows by the rows read, not the rows kept. A page of 20 rows that holds 3
                // repeated numbers adds 17 contacts but still moves offset by 20, so the next
                // query starts after them.
                offset += cursor.getCount();
                cursor.close();

            }
            listData.clear();
            // Self-cancel marks this task finished for callAsyncClass, which lets the next scroll
            // trigger start a new page.
            cancel(true);
        }
    }

    /**
     * The preference holds entries separated by '*', and each entry is comma-separated with the
     * number first. Only that first field is kept, single-quoted and comma-joined: "111,x*222,y"
     * becomes "'111','222'". An empty preference gives an empty string.
     */
    private String getBlockUsersFromPref()
    {
        String block_users_list = SharedPreferencesManager.with(MySmsApplication.getInstance()).getString("pref_block_user", "");
        String blocked_numbers = "";
        if (block_users_list.isEmpty())
        {
            blocked_numbers = "";
        }
        else
        {
            LinkedList<String> blockList = new LinkedList<String>(Arrays.asList(block_users_list.split("\\*")));
            for (int i = 0; i < blockList.size(); i++)
            {
                String[] split = blockList.get(i).split("\\s*,\\s*");
                if (i == 0)
                {
                    blocked_numbers = "'" + split[0] + "'";
                } else
                {
                    blocked_numbers += ",'" + split[0] + "'";
                }
            }
            Log.v("sss", "blocked numbers areeeeeeee =================== = " + blocked_numbers);
        }
        return (blocked_numbers);
    }

    /**
     * Always reports an update and returns the trimmed title text as the group's name for the
     * caller.
     */
    @Override
    public void onBackPressed() {
        Log.w("sss", "onBackPressed 1");
        Intent intent = new Intent();
        intent.putExtra("key_group_update", true);
        intent.putExtra("key_group_updated_name", met_tittle_chat_msg_group.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
     }

    private void showAlertForEmptyGroupName(String message_text)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(EditGroupActivity.this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message_text);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int which)
            {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Registers itself on construction and checks keyboard height on every layout pass as the root
     * height minus the bottom of the visible frame. On a 1920-pixel screen with the frame bottom
     * at 1100, the height is 820, above the 288 threshold, so the keyboard counts as open. A
     * bottom of 1920 gives 0, which counts as closed.
     */
    private class ViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        View view;

        ViewGlobalLayoutListener(View view) {
            this.view = view;
            init();
        }

        private void init() {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }


        @Override
        public void onGlobalLayout()
        {
            if (isUserOnEditScreen)
            {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);

                int screenHeight = view.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                Log.d("ppp", "keypadHeight 1 = " + keypadHeight + "   screen height = " + screenHeight + "    r.bottom = " + r.bottom);

                // The keyboard counts as open when it covers more than 15% of the screen
                if (keypadHeight > screenHeight * 0.15) {
                    Log.d("ppp", "keypadHeight 2 = " + keypadHeight);
                    // Keyboard open: the title becomes editable with a visible cursor.
                    met_tittle_chat_msg_group.setInputType(InputType.TYPE_CLASS_TEXT);
                    met_tittle_chat_msg_group.setCursorVisible(true);
                    met_tittle_chat_msg_group.setFocusable(true);
                    met_tittle_chat_msg_group.setFocusableInTouchMode(true);
                } else {
                    Log.d("ppp", "keypadHeight 3 = " + keypadHeight);
                    // Keyboard closed: editing stops, and the title is checked and saved. This
                    // runs on every layout pass while the keyboard stays hidden.
                    met_tittle_chat_msg_group.setInputType(InputType.TYPE_NULL);
                    met_tittle_chat_msg_group.setCursorVisible(false);

                    Log.i("sss" , "when keyboard closed - > "+""+groupName+" editext - > "+met_tittle_chat_msg_group.getText().toString());

                    if(met_tittle_chat_msg_group.getText().toString().trim().isEmpty())
                    {
                        showAlertForEmptyGroupName("Group Name Can't be Empty");
                        met_tittle_chat_msg_group.setText("" + groupName);
                    }
                    else if(!(groupName.trim().equals(met_tittle_chat_msg_group.getText().toString().trim())))
                    {
                        GroupModel model = new GroupModel(met_tittle_chat_msg_group.getText().toString().trim(), DatabaseHelper.getInstance(MySmsApplication.getInstance()).getGroupSize(groupName));
                        DatabaseHelper.getInstance(EditGroupActivity.this).update_group_for_GroupName(model, groupName);
                        DatabaseHelper.getInstance(EditGroupActivity.this).update_group_for_GroupContacts(groupName, met_tittle_chat_msg_group.getText().toString().trim());
                        DatabaseHelper.getInstance(EditGroupActivity.this).update_group_for_store_msgs(groupName, met_tittle_chat_msg_group.getText().toString().trim());
                        groupName = met_tittle_chat_msg_group.getText().toString().trim();
                    }
                }
            }
            else
            {
                Log.d("ppp", " view.getViewTreeObserver().removeOnGlobalLayoutListener(this)");
                // Runs once the activity is being destroyed, so no later pass touches its views.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
