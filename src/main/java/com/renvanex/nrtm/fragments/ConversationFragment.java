/*
 * Shows the device's SMS and MMS conversation threads in a list, read from the mms-sms content
 * provider in pages of twenty by a background AsyncTask and filled in with contact names and
 * thumbnails. HomeActivity's isSimpleConversation flag picks one of two provider queries for page
 * loads, live updates and deletes; the flag is probed when no choice is stored, and each load
 * records the choice in shared preferences. Scrolling to the last row starts the next page. The
 * public update methods move a thread with a new message to the top, or insert it there, and
 * record its id so a later page skips it. Threads are deleted by swiping a row left, or by tapping
 * the delete icon once, selecting rows and confirming.
 */
package com.renvanex.nrtm.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.net.Uri;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.adapter.ConversationsAdapter;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.model.ConversationModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementing ConstantsDefination lets REQUEST_CODE_READ_SMS be used unqualified, and the
 * fragment is itself the click listener for the back and delete icons.
 */
public class ConversationFragment extends Fragment implements ConstantsDefination, View.OnClickListener{

    private RecyclerView rv_conversation_list;
    private EditText et_chat_search;
    private TextView tv_title;
    /**
     * The selected state of iv_delete serves as the delete-mode flag that clickedDelete and goBack
     * read; iv_back and chkBox_selectAll are shown only while that mode is on.
     */
    private ImageView iv_back, iv_delete;
    private CheckBox chkBox_selectAll;
    /**
     * True only while updateSelectAllCheckBox sets the checkbox from code, so the checkbox
     * listener does not push that change on to every row.
     */
    private Boolean shouldWait;

    private ProgressBar progressbar;
    /**
     * Non-null while a progress dialog is up; its cancel listener sets it back to null.
     */
    private ProgressDialog pDialog;

    private ConversationsAdapter simpleAdapter;
    /**
     * The page load in flight, or the last one; callAsyncClass starts a new task only when this is
     * null or cancelled.
     */
    private ConversationsAsync conversationsAsync;
    /**
     * Built on the first swipe and reused; its buttons are rebound on every swipe.
     */
    private AlertDialog.Builder deleteConversation;
    /**
     * Rows loaded so far, in provider order; a load from offset 0 replaces it with a new list.
     */
    private ArrayList<ConversationModel> conversationList;
    /**
     * Thread ids that the live update methods inserted at the top; a later page drops rows with
     * these ids and removes each id once it has matched.
     */
    private List<String> listPreLoadConvo;

    private LinearLayoutManager layoutManager;
    /**
     * Page size, put into the sort clause as the SQL row count.
     */
    private final int LIMIT = 20;
    /**
     * Number of provider rows read so far, not the number of rows shown; it is the skip count of
     * the next page and goes back to 0 when the fragment is hidden.
     */
    private int offset = 0;
    /**
     * Set once a page comes back short or empty; it stops the scroll listener from asking for
     * more.
     */
    private Boolean isConversationFullyLoaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_two, container, false);
        // Views must be bound before initFont styles them and before onViewCreated attaches
        // listeners to them.
        findIds(rootView);
        initFont();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: init creates conversationList, which setAdapters hands to the adapter,
        // and setUpRecyclerView creates the layoutManager that the scroll listener reads.
        setListeners();
        init();
        setAdapters();
        setUpRecyclerView();
        // Under a pager, setUserVisibleHint can arrive before the view exists; isVisible() is
        // false then and nothing loads, so the already-visible case is handled here.
        if (getUserVisibleHint()) {
            checkPermissionsForSMS();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading needs an attached, visible fragment. Any other call, including becoming hidden,
        // rewinds paging, so the next load starts again from the first page with a fresh list.
        if (isVisibleToUser && (getActivity() != null) && this.isVisible()) {
            checkPermissionsForSMS();
        }else {
            offset = 0;
            isConversationFullyLoaded = false;
       }
    }


    private void findIds(View rootView) {
        rv_conversation_list = (RecyclerView) rootView.findViewById(R.id.rv_conversation_list);
        et_chat_search = (EditText) rootView.findViewById(R.id.et_chat_search);
        tv_title = (TextView) rootView.findViewById(R.id.convo_tv_title);
        iv_back = (ImageView) rootView.findViewById(R.id.convo_iv_back);
        iv_delete = (ImageView) rootView.findViewById(R.id.convo_iv_delete);
        chkBox_selectAll = (CheckBox) rootView.findViewById(R.id.convo_chkBox_selectAll);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbbar_fragment_two);
    }

    private void initFont() {
        Typeface typeface_tittle = Typeface.createFromAsset(getActivity().getAssets(), "NO REGRET.otf");
        et_chat_search.setTypeface(typeface_tittle);
        tv_title.setTypeface(typeface_tittle);
        chkBox_selectAll.setTypeface(typeface_tittle);
    }


    private void setListeners() {
        iv_back.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        rv_conversation_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(!isConversationFullyLoaded){
                    int threshold = 1;
                    int listCount = conversationList.size();
                    Log.i("SMSMMS", "Recycler View List 1 Count ():"+" "+listCount);
                    Log.i("SMSMMS", "Recycler View List 2 Visible Position"+" "+":"+" "+ layoutManager.findLastVisibleItemPosition());

                    // With 20 rows loaded, listCount - threshold is 19, so the next page is
                    // requested once position 19 is on screen. The check fires on every scroll
                    // event at that position, but callAsyncClass ignores the repeats while a task
                    // is running.
                    if (layoutManager.findLastVisibleItemPosition() == listCount - threshold) {
                        Log.i("sss", "setListeners onScrolled 1 isConversationFullyLoaded = "+isConversationFullyLoaded);
                        callAsyncClass();
                    }
                }
            }
        });

        // Ticking or clearing select-all applies to every row, except when the change comes from
        // updateSelectAllCheckBox with shouldWait raised.
        chkBox_selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!shouldWait) {
                    simpleAdapter.updateAllSelectStatus(isChecked);
                }
            }
        });
    }

    private void init() {
        // Must be set before any checkbox event, because the listener unboxes this Boolean.
        shouldWait = false;
        // Incoming texts add to it on the main thread while a page load reads it in the background.
        listPreLoadConvo = Collections.synchronizedList(new ArrayList<String>());
        conversationList = new ArrayList<>();
        progressbar.setVisibility(View.GONE);
    }

    private void setAdapters() {
        // The adapter starts with the list object that init just created; a later load from offset
        // 0 builds a new list and passes it in through updateList.
        simpleAdapter = new ConversationsAdapter(getActivity(), conversationList);
        rv_conversation_list.setAdapter(simpleAdapter);
    }

    private void setUpRecyclerView() {
        layoutManager = new LinearLayoutManager(MySmsApplication.getInstance());
        rv_conversation_list.setLayoutManager(layoutManager);
        rv_conversation_list.setItemAnimator(new DefaultItemAnimator());
        rv_conversation_list.setHasFixedSize(true);
        // Swipe-to-delete is attached once the layout manager is in place.
        setUpItemTouchHelperLeft();
    }

    private void checkPermissionsForSMS(){
        // From API 23 the list loads here only if READ_SMS is already granted, and this path makes
        // no request. Earlier versions grant permissions at install, so loading starts directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                initAdapterWithList();
            }
        } else {
            initAdapterWithList();
        }
    }

    private void getAllMessages() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // From API 23 loading starts only when HomeActivity's checkPermission returns true for
            // READ_SMS; REQUEST_CODE_READ_SMS is passed along for its request.
            if(((HomeActivity) getActivity()).checkPermission(Manifest.permission.READ_SMS, REQUEST_CODE_READ_SMS)) {
                callAsyncClass();
            }
        } else {
            callAsyncClass();
        }
    }

    // method to get Address of the Multimedia Message
    private static String getAddress(String id, Context mContext) {
        // Walks every address row of the MMS with this id. It returns the last address that parses
        // as a long once dashes are removed, or else the first one that does not. For rows "abc"
        // then "555-0100", "abc" is kept first, then "5550100" parses and "555-0100" replaces it.
        // Returns null when no row has an address.
        String name = null;
        String selectionAdd = "msg_id=" + id;
        String uriStr = MessageFormat.format("content://mms/{0}/addr", id);
        Uri uriAddress = Uri.parse(uriStr);
        Cursor cAdd = mContext.getContentResolver().query(uriAddress, null, selectionAdd, null, null);
        if (cAdd.moveToFirst()) {
            do {
                String number = cAdd.getString(cAdd.getColumnIndex("address"));
                if (number != null) {
                    try {
                        Long.parseLong(number.replace("-", ""));
                        name = number;
                    }catch (NumberFormatException nfe) {
                        if (name == null) {
                            name = number;
                        }
                    }
                }
            } while (cAdd.moveToNext());
        }
        if (cAdd != null) {
            cAdd.close();
        }
        return name;
    }


    /**
     * Starts a page load unless one is running. A finished task cancels itself at the end of
     * onPostExecute, so it counts as done here and is replaced. At offset 0 a fresh list is made
     * so a reload does not append to old rows. The thread pool executor keeps the load from
     * queueing behind other tasks on the serial executor.
     */
    public void callAsyncClass(){
        if(conversationsAsync != null && conversationsAsync.isCancelled()){
            conversationsAsync = null;
        }

        if(conversationsAsync == null){
            conversationsAsync = new ConversationsAsync();
            if(offset == 0){
                conversationList = new ArrayList<>();
            }
            conversationsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * One page load. onPreExecute opens the cursor for the current offset on the main thread,
     * doInBackground turns its rows into models in listData, and onPostExecute appends them and
     * advances offset. An AsyncTask runs only once, and the cursor is owned by this task: it is
     * closed in onCancelled or onPostExecute.
     */
    private class ConversationsAsync extends AsyncTask<Void, Boolean, Boolean>{
        private Cursor cursor;
        /**
         * Models built from this page only; they are appended to conversationList when the page
         * succeeds.
         */
        private ArrayList<ConversationModel> listData = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A load started while the fragment is hidden is cancelled before any query, which
            // leaves cursor null; onCancelled allows for that.
            if(!getUserVisibleHint()){
                cancel(true);
            }
            if(!isCancelled()){
                progressbar.setVisibility(View.VISIBLE);
                String[] projection = new String[]{"*"};
                // The query style used is written under shared_pref_contacts, where
                // initAdapterWithList reads it so later restarts skip the probe.
                if(((HomeActivity) getActivity()).isSimpleConversation){
                    SharedPreferencesManager.with(MySmsApplication.getInstance()).edit().putString("shared_pref_contacts", "simple_method").apply();
                    Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
                    // A one-row query with projection * shows whether this provider has a status
                    // column. getColumnIndex returns -1 when it does not, and the filter then uses
                    // message_type instead.
                    cursor = getActivity().getContentResolver().query(uri, projection, null, null, "date DESC LIMIT 0, 1");
                    int value = cursor.getColumnIndex("status");
                    cursor.close();
                    if(value == -1) {
                        // Paging works by appending LIMIT to the sort order. With offset 40 the
                        // clause is "date DESC LIMIT 40, 20", so rows 41 to 60 by newest date come
                        // back.
                        cursor = getActivity().getContentResolver().query(uri, projection, "message_type NOT LIKE 1", null, "date DESC LIMIT " + offset + ", " + LIMIT);
                    }else {
                        cursor = getActivity().getContentResolver().query(uri, projection, "status NOT LIKE 1", null, "date DESC LIMIT " + offset + ", " + LIMIT);
                    }

                }else {
                    SharedPreferencesManager.with(MySmsApplication.getInstance()).edit().putString("shared_pref_contacts", "custom_method").apply();
                    Uri uri = Uri.parse("content://mms-sms/conversations/");
                    // The full conversations query is paged the same way, with no filter.
                    cursor = getActivity().getContentResolver().query(uri, projection, null, null, "date DESC LIMIT " + offset + ", " + LIMIT);
                }

                Log.i("sss", "setListeners onScrolled 0 cursor.getCount() = "+cursor.getCount()+"      offset = "+offset+"      limit   "+LIMIT);
                // A short page means the provider has no more threads, so the scroll listener
                // stops requesting. When the total is an exact multiple of LIMIT, one extra query
                // returns 0 rows and ends paging.
                if(cursor.getCount() < LIMIT){
                    isConversationFullyLoaded = true;
                }

                // An empty page cancels the task, so AsyncTask calls onCancelled instead of
                // onPostExecute; that closes the cursor and hides the progress bar.
                if(cursor.getCount() <= 0){
                    cancel(true);
                }
                listData.clear();
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            if(cursor != null){
                cursor.close();
            }
            listData.clear();
            progressbar.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread and gives up if the fragment was hidden after onPreExecute.
            if(!getUserVisibleHint()){
                cancel(true);
            }
            if(!isCancelled()){
                Log.i("sss", "setListeners onScrolled 2 cursor.getCount() = "+cursor.getCount());

                if (cursor.getCount() > 0) {
                    Log.v("sss", "setListeners onScrolled 3 cursor.getCount()IN IF = "+cursor.getCount());
                    cursor.moveToFirst();

                    // skip threads already inserted at the top while paging
                    Boolean checkPreLoad = false;
                    // Only a later page can repeat a thread already inserted at the top, so the
                    // check is off at offset 0 or when no ids are recorded.
                    if(offset > 0 && listPreLoadConvo.size() > 0){
                        checkPreLoad = true;
                    }

                    for (int i = 0; i < cursor.getCount(); i++) {
                        Boolean isExists = false;
                        ConversationModel model = null;

                        if (((HomeActivity) getActivity()).isSimpleConversation) {
                            String thread_id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                            // A row for a thread already shown at the top is dropped, and its id
                            // is removed so each recorded id suppresses only one row.
                            if (checkPreLoad && listPreLoadConvo.contains(thread_id)) {
                                isExists = true;
                                listPreLoadConvo.remove(thread_id);
                            }

                            if (!isExists) {
                                cursor.getString(cursor.getColumnIndexOrThrow("has_attachment"));
                                String recipientIds = cursor.getString(cursor.getColumnIndex("recipient_ids"));
                                String body = cursor.getString(cursor.getColumnIndexOrThrow("snippet"));

                                String[] recipients = recipientIds.split(" ");
                                // group conversations are skipped
                                if (recipients.length <= 1) {

                                    String lastMsgDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                                    // The single recipient id selects the thread's row in
                                    // canonical-addresses. If there is no row, address stays empty
                                    // and the thread is skipped just below.
                                    Cursor c = getActivity().getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"), null, "_id = " + recipientIds, null, null);
                                    String address = "";
                                    if (c.getCount() > 0) {
                                        c.moveToFirst();
                                        address = c.getString(c.getColumnIndexOrThrow("address"));
                                    }
                                    c.close();

                                    if (address.trim().equals("")) {
                                        // continue bypasses the loop's own moveToNext, so the
                                        // cursor is advanced here; without this the next pass
                                        // would read this row again.
                                        cursor.moveToNext();
                                        continue;
                                    }

                                    if (body == null) {
                                        body = "";
                                    }

                                    // An empty snippet or one of the two placeholder texts marks
                                    // an MMS-only thread, which hasAttachment shows with an MMS
                                    // label; any other snippet is shown as text.
                                    if (!body.trim().equals("") && !body.trim().equals("DUMMY MESSAGE ONLY FOR MMS UPDATION") && !body.trim().equals("DUMMY MESSAGE ONLY FOR MMS UPDATION UPLOAD")) {
                                        model = noAttachment(lastMsgDate, body, address, thread_id);
                                    }else {
                                        model = hasAttachment(lastMsgDate, body, address, thread_id);
                                    }
                                }
                            }
                        } else {
                            // In full mode each row gives its thread_id, address, ct_t, _id, date
                            // and body directly.
                            String thread = cursor.getString(cursor.getColumnIndex("thread_id"));
                            if (checkPreLoad && listPreLoadConvo.contains(thread)) {
                                isExists = true;
                                listPreLoadConvo.remove(thread);
                            }

                            if (!isExists) {
                                String phone_number = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                                // Rows with no address produce no model.
                                if (phone_number != null) {
                                    String contentType = cursor.getString(cursor.getColumnIndex("ct_t"));
                                    String partId = cursor.getString(cursor.getColumnIndex("_id"));
                                    String date = cursor.getString(cursor.getColumnIndex("date"));
                                    String body = null;
                                    try {
                                        // getString fails when the body column is missing; the
                                        // catch leaves body empty instead of ending the page.
                                        body = cursor.getString(cursor.getColumnIndex("body"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (body == null) {
                                        body = "";
                                    }

                                    // A multipart/related content type marks an MMS, whose sender
                                    // hasMMS looks up separately; anything else is treated as an
                                    // SMS and its body is shown.
                                    if ("application/vnd.wap.multipart.related".equals(contentType)) {
                                        model = hasMMS(phone_number, partId, date, thread, body);
                                    } else {
                                        model = hasSMS(phone_number, partId, date, body, thread);
                                    }
                                }
                            }
                        }
                        // Rows that yield no model (already shown, group, blank address or no
                        // number) are left out, but they still count toward offset in
                        // onPostExecute.
                        if(model != null){
                            Log.i("xx", "convo - "+model.getName());
                            listData.add(model);
                        }
                        cursor.moveToNext();
                    }
                } else {
                    Log.v("sss", "setListeners onScrolled 4 cursor.getCount() IN ELSE = "+cursor.getCount());
                    isConversationFullyLoaded = true;
                }
            }
            // True only when this page produced at least one row to show.
            return (listData.size() > 0) ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            if(!getUserVisibleHint()){
                cancel(true);
            }
            if(!isCancelled()) {
                // A false result appends nothing but still moves offset, so paging moves past
                // pages whose rows all yielded no model.
                if (bool) {
                    conversationList.addAll(listData);
                    simpleAdapter.updateList(conversationList);
                }
                Log.i("sss", "setListeners onScrolled 5 OFFSET BEFORE = "+offset);
                // offset grows by the raw row count, not by the number of items added. A page of
                // 20 rows with 3 group threads adds 17 items and moves offset from 0 to 20, which
                // keeps the next LIMIT clause in step with the provider.
                offset += cursor.getCount();
                Log.i("sss", "setListeners onScrolled 6 OFFSET After = "+offset);
            }
            // A page dropped here is closed too: onCancelled does not run after onPostExecute.
            cursor.close();
            listData.clear();
            // Cancelling the finished task marks it done for callAsyncClass, which replaces only a
            // null or cancelled task; without this no later page or reload would start.
            cancel(true);
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a row for an MMS. The sender comes from the message's address rows through
     * getAddress, and the contact name and thumbnail come from a PhoneLookup query on that sender.
     * With no matching contact the name falls back to phone_number. The preview is always a
     * localized MMS label chosen by the placeholder body. date must be a decimal string because
     * Long.valueOf parses it.
     */
    private ConversationModel hasMMS(String phone_number, String partId, String date, String thread, String body) {
        ConversationModel conversation = null;
        if (phone_number != null) {
            String address = getAddress(partId, getActivity());

            Cursor cs;
            String res_name = "";
            String image = "";


            Uri uri_name = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            cs = getActivity().getContentResolver().query(uri_name, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                            ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI}, ContactsContract.PhoneLookup.NUMBER + "=?",
                    new String[]{String.valueOf(address)}, null);

            if (cs.getCount() > 0) {
                cs.moveToFirst();
                // Only the first matching contact row is used.
                res_name = cs.getString(cs.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                image = cs.getString(cs.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
            }
            cs.close();

            if (res_name.isEmpty()) {
                res_name = phone_number;
            }

            if (body.trim().equals("DUMMY MESSAGE ONLY FOR MMS UPDATION")) {
                conversation = new ConversationModel(res_name, phone_number, getResources().getString(R.string.mms_downloading), image, Long.valueOf(date), thread);
            }else if (body.trim().equals("DUMMY MESSAGE ONLY FOR MMS UPDATION UPLOAD")) {
                conversation = new ConversationModel(res_name, phone_number, getResources().getString(R.string.mms_uploading), image, Long.valueOf(date), thread);
            }else {
                conversation = new ConversationModel(res_name, phone_number, getResources().getString(R.string.mms), image, Long.valueOf(date), thread);
            }
        }
        return conversation;
    }

    /**
     * Looks up the contact for the sender number and builds a row that shows the SMS body; the
     * name falls back to the number when no contact matches. Returns null only for a null number.
     */
    private ConversationModel hasSMS(String phone_number, String partId, String date, String body, String thread){
        ConversationModel conversation = null;
        if (phone_number != null) {
            String contact_name = "";
            String contactImage = "";

            Uri uri_name = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_number));
            Cursor cs = getActivity().getContentResolver().query(uri_name,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                            ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI},
                    ContactsContract.PhoneLookup.NUMBER + "=?", new String[]{String.valueOf(phone_number)}, null);
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                contact_name = cs.getString(cs.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactImage = cs.getString(cs.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
            }
            cs.close();
            if(contact_name.isEmpty()){
                contact_name = phone_number;
            }
            conversation = new ConversationModel(contact_name, phone_number, body, contactImage, Long.valueOf(date), thread);
        }
        return conversation;
    }

    /**
     * Used in simple mode for a thread whose snippet is text: resolves the canonical address to a
     * contact and shows the snippet. moveToNext from before the first row walks every match, so
     * the last matching contact wins; when nothing matches, the address is used as the name.
     */
    private ConversationModel noAttachment(String lastMsgDate, String body, String address, String thread_id){
        Uri uri_name = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        Cursor cs = getActivity().getContentResolver().query(uri_name, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI}, ContactsContract.PhoneLookup.NUMBER + "=?",
                new String[]{String.valueOf(address)}, null);
        String contactName = "";
        String contactImage = "";
        if (cs.getCount() > 0) {
            while (cs.moveToNext()) {
                contactName = cs.getString(cs.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactImage = cs.getString(cs.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
            }
        }

        cs.close();

        if(contactName.isEmpty()){
            contactName = address;
        }

        ConversationModel conversation = new ConversationModel(contactName, address, body, contactImage, Long.valueOf(lastMsgDate), thread_id);
        return conversation;
    }

    /**
     * Simple-mode counterpart for MMS-only threads. It does the same contact lookup as
     * noAttachment, but the preview is the downloading, uploading or generic MMS label picked by
     * the placeholder snippet; an empty snippet gets the generic label.
     */
    private ConversationModel hasAttachment(String lastMsgDate, String body, String address, String thread_id){
        ConversationModel conversation;
        Uri uri_name = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        Log.i("xx", "QQQ uri_name - "+uri_name.toString());
        if(address == null){
            Log.i("xx", "QQQ address - null");
        }else {
            Log.i("xx", "QQQ address - " + address);
        }
        Cursor cs = getActivity().getContentResolver().query(uri_name, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI}, ContactsContract.PhoneLookup.NUMBER + "=?",
                new String[]{String.valueOf(address)}, null);
        String contactName = "";
        String contactImage = "";
        if (cs.getCount() > 0) {
            while (cs.moveToNext()) {
                contactName = cs.getString(cs.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactImage = cs.getString(cs.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
            }
        }
        cs.close();

        Cursor curPdu = getActivity().getContentResolver().query(Uri.parse("content://mms"), null, null, null, null);

        if(contactName.isEmpty()){
            contactName = address;
        }

        if(body.trim().equals("DUMMY MESSAGE ONLY FOR MMS UPDATION")){
            conversation = new ConversationModel(contactName, address, getResources().getString(R.string.mms_downloading), contactImage, Long.valueOf(lastMsgDate), thread_id);
        }else if(body.trim().equals("DUMMY MESSAGE ONLY FOR MMS UPDATION UPLOAD")){
            conversation = new ConversationModel(contactName, address, getResources().getString(R.string.mms_uploading), contactImage, Long.valueOf(lastMsgDate), thread_id);
        }else {
            conversation = new ConversationModel(contactName, address, getResources().getString(R.string.mms), contactImage, Long.valueOf(lastMsgDate), thread_id);
        }
        curPdu.close();
        return conversation;
    }

    /**
     * Restarts the list: clears the recorded ids and loaded rows, settles the query mode, then
     * begins loading. The mode is stored by any load that reaches its query, so the getDeviceType
     * probe runs only until that has happened once.
     */
    public void initAdapterWithList() {
        listPreLoadConvo.clear();
        conversationList.clear();
        String device_type = SharedPreferencesManager.with(MySmsApplication.getInstance()).getString("shared_pref_contacts", "");
        Log.v("sss", "device_type 1 ,, "+device_type);

        // An empty value means no load has recorded a mode yet.
        if(device_type.isEmpty()){
            getDeviceType();
        }else {
            if(device_type.equals("simple_method")){
                ((HomeActivity) getActivity()).isSimpleConversation = true;
            }else {
                ((HomeActivity) getActivity()).isSimpleConversation = false;
            }
        }
        getAllMessages();
    }

    // falls back to the simple conversations query if the full one is not supported
    private void getDeviceType() {
        // Full mode is set first and changed to simple mode only if the unfiltered full
        // conversations query throws; a null cursor still counts as full mode. Nothing is stored
        // here; the next load stores the result.
        String[] projection = new String[]{"*"};
        Uri uri = Uri.parse("content://mms-sms/conversations/");
        try {
            ((HomeActivity) getActivity()).isSimpleConversation = false;
            Cursor probe = getActivity().getContentResolver().query(uri, projection, null, null, null);
            if (probe != null) {
                probe.close();
            }
            Log.e("sss", "In try block");
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("sss", "In catch block");
            ((HomeActivity) getActivity()).isSimpleConversation = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Back leaves delete mode; the delete icon either enters delete mode or, when already in
        // it, asks to delete the selected threads.
        switch(v.getId()){

            case R.id.convo_iv_back:
                goBack();
                break;

            case R.id.convo_iv_delete:
                clickedDelete();
                break;

            default:
                break;
        }
    }

    /**
     * Brings the thread of an incoming text to the top. If the adapter already holds the thread,
     * its preview and time are updated, in place at index 0 or by removing it and reinserting it
     * at 0 so the move is animated. Otherwise this one thread is read from the provider in the
     * current mode, built as in a page load, inserted at 0, and its id is recorded so the next
     * page skips its provider row.
     */
    public void updateReceiveSMSInList(String phoneNumber, String thread_id,String message,Long time) {
        Log.i("sss", "Conversation Fragment-2-> thread_id  " + thread_id + " ,message " + message);
        Boolean isFromDB = true;

        // Matches by thread id against the adapter's own list, the one it displays.
        for(int i  = 0 ; i<simpleAdapter.listData.size() ; i++){

            if(simpleAdapter.listData.get(i).getThread_id().equals(thread_id)){

                if(i == 0){
                    simpleAdapter.listData.get(0).setMessage(message);
                    simpleAdapter.listData.get(i).setLastMessageTime(time);//  Set Recent Message Time
                    simpleAdapter.notifyItemChanged(i);
                    layoutManager.scrollToPosition(0);

                }else{
                    // Each list change is paired with its own notify call, so the adapter's item
                    // count always agrees with the list.
                    ConversationModel model = simpleAdapter.listData.remove(i); // to remove Item present at i
                    simpleAdapter.notifyItemRemoved(i);
                    model.setMessage(message);
                    model.setLastMessageTime(time);//  Set Recent Message Time
                    simpleAdapter.listData.add(0, model);  // to add Recent Message Thread On Top
                    simpleAdapter.notifyItemInserted(0);
                    layoutManager.scrollToPosition(0);
                }
                isFromDB = false;
                break;
            }
        }

        if(isFromDB){  // If thread_id Not present
            String[] projection = new String[]{"*"};

            if(((HomeActivity) getActivity()).isSimpleConversation){
                Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
                // Reads only this thread, by _id, which is the thread key in simple mode; group
                // threads are ignored here, as in page loads.
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, "_id ='" + thread_id + "'", null, null);
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();

                    String recipientIds= cursor.getString(cursor.getColumnIndex("recipient_ids"));
                    String body = cursor.getString(cursor.getColumnIndexOrThrow("snippet"));
                    String threadId= cursor.getString(cursor.getColumnIndexOrThrow("_id"));

                    String[] recipients = recipientIds.split(" ");
                    if(recipients.length <= 1){

                        String lastMsgDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                        Cursor c = getActivity().getContentResolver().
                                query(Uri.parse("content://mms-sms/canonical-addresses"),
                                        null, "_id = " + recipientIds, null, null);
                        String address = "";
                        if(c.getCount() > 0){
                            c.moveToFirst();
                            address = c.getString(c.getColumnIndexOrThrow("address"));
                        }

                        c.close();
                        if(body == null){
                            body = "";
                        }

                        ConversationModel model;
                        // Here only an empty snippet chooses the MMS label; a placeholder snippet
                        // goes to noAttachment and is shown as text.
                        if(body.trim().equals("")) {
                            model = hasAttachment(lastMsgDate, body, address, threadId);
                        }else {
                            model = noAttachment(lastMsgDate, body, address, threadId);
                        }

                        // The thread is now shown at the top and also sits in the provider results
                        // that later pages read, so its id is recorded for doInBackground to skip
                        // once.
                        listPreLoadConvo.add(threadId);
                        simpleAdapter.listData.add(0, model);
                        simpleAdapter.notifyItemInserted(0); //  added at <0> Position
                        layoutManager.scrollToPosition(0);

                    }//End Group Message Check
                }
                cursor.close();

            }else {
                Uri uri = Uri.parse("content://mms-sms/conversations/");
                // In full mode the thread is matched on thread_id, and the first row returned is
                // used.
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, "thread_id ='" + thread_id + "'", null, null);
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();

                    String phone_number = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                    if(phone_number != null){
                        String contentType = cursor.getString(cursor.getColumnIndex("ct_t"));
                        String partId = cursor.getString(cursor.getColumnIndex("_id"));
                        String date = cursor.getString(cursor.getColumnIndex("date"));
                        String thread = cursor.getString(cursor.getColumnIndex("thread_id"));
                        String body = null;
                        try {
                            body = cursor.getString(cursor.getColumnIndex("body"));
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(body == null){
                            body = "";
                        }
                        ConversationModel model;
                        if ("application/vnd.wap.multipart.related".equals(contentType)) {
                            model = hasMMS(phone_number, partId, date, thread, body);
                        } else {
                            model = hasSMS(phone_number, partId, date, body, thread);
                        }

                        listPreLoadConvo.add(thread);

                        simpleAdapter.listData.add(0, model);
                        simpleAdapter.notifyItemInserted(0); //  added at <0> Position
                        layoutManager.scrollToPosition(0);

                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Same flow as updateReceiveSMSInList for an incoming MMS, except that a thread already listed
     * shows the downloading label and takes the current clock time. A thread not yet listed is
     * read from the provider and built from its stored snippet or message, as for a text.
     */
    public void updateReceiveMMSInList(String thread_id, String phoneNumber) {

        Log.i("sss", "Conversation Fragment-2-> thread_id  " + thread_id + " ,message MMS");
        Boolean isFromDB = true;
        for(int i  = 0 ; i<simpleAdapter.listData.size() ; i++){

            if(simpleAdapter.listData.get(i).getThread_id().equals(thread_id)){

                if(i == 0){
                    simpleAdapter.listData.get(i).setMessage(getResources().getString(R.string.mms_downloading));
                    simpleAdapter.listData.get(i).setLastMessageTime(System.currentTimeMillis());//  Set Recent Message Time
                    simpleAdapter.notifyItemChanged(i);
                    layoutManager.scrollToPosition(0);

                }else{
                    ConversationModel model = simpleAdapter.listData.remove(i); // remove Item
                    simpleAdapter.notifyItemRemoved(i);
                    model.setMessage(getResources().getString(R.string.mms_downloading));
                    model.setLastMessageTime(System.currentTimeMillis());//  Set Recent Message Time
                    simpleAdapter.listData.add(0, model); // Add Item
                    simpleAdapter.notifyItemInserted(0);
                    layoutManager.scrollToPosition(0);
                }
                isFromDB = false;
                break;
            }
        }

        if(isFromDB){


            String[] projection = new String[]{"*"};

            if(((HomeActivity) getActivity()).isSimpleConversation){

                Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, "_id ='" + thread_id + "'", null, null);
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();

                    String recipientIds= cursor.getString(cursor.getColumnIndex("recipient_ids"));
                    String body = cursor.getString(cursor.getColumnIndexOrThrow("snippet"));
                    String threadId= cursor.getString(cursor.getColumnIndexOrThrow("_id"));

                    String[] recipients = recipientIds.split(" ");
                    if(recipients.length <= 1){

                        String lastMsgDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                        Cursor c = getActivity().getContentResolver().
                                query(Uri.parse("content://mms-sms/canonical-addresses"),
                                        null, "_id = " + recipientIds, null, null);
                        String address = "";
                        if(c.getCount() > 0){
                            c.moveToFirst();
                            address = c.getString(c.getColumnIndexOrThrow("address"));
                        }

                        c.close();
                        if(body == null){
                            body = "";
                        }

                        ConversationModel model;
                        if(body.trim().equals("")) {
                            model = hasAttachment(lastMsgDate, body, address, threadId);

                        }else {
                            model = noAttachment(lastMsgDate, body, address, threadId);
                        }

                        listPreLoadConvo.add(threadId);
                        simpleAdapter.listData.add(0, model);
                        simpleAdapter.notifyItemInserted(0); //  added at <0> Position
                        layoutManager.scrollToPosition(0);

                    }//End Group Message Check
                }
                cursor.close();

            }else {
                Uri uri = Uri.parse("content://mms-sms/conversations/");
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, "thread_id ='" + thread_id + "'", null, null);
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();

                    String phone_number = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                    if(phone_number != null){
                        String contentType = cursor.getString(cursor.getColumnIndex("ct_t"));
                        String partId = cursor.getString(cursor.getColumnIndex("_id"));
                        String date = cursor.getString(cursor.getColumnIndex("date"));
                        String thread = cursor.getString(cursor.getColumnIndex("thread_id"));
                        String body = null;
                        try {
                            body = cursor.getString(cursor.getColumnIndex("body"));
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(body == null){
                            body = "";
                        }
                        ConversationModel model;
                        if ("application/vnd.wap.multipart.related".equals(contentType)) {
                            model = hasMMS(phone_number, partId, date, thread, body);
                        } else {
                            model = hasSMS(phone_number, partId, date, body, thread);
                        }

                        listPreLoadConvo.add(thread);

                        simpleAdapter.listData.add(0, model);
                        simpleAdapter.notifyItemInserted(0); //  added at <0> Position
                        layoutManager.scrollToPosition(0);

                    }

                }
                cursor.close();
            }
        }
    }

    /**
     * Attaches left-swipe handling with no drag directions. A swipe opens the delete confirmation,
     * and while a row moves, a red band with a white icon is drawn in the space it uncovers.
     */
    private void setUpItemTouchHelperLeft() {
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            private Drawable xMark;
            private int xMarkMargin;
            private boolean initiated;
            private Drawable background;

            // The drawables and the margin are created on the first draw and reused; initiated
            // guards this.
            private void init() {
                background = new ColorDrawable(Color.RED);
                xMark = ContextCompat.getDrawable(getActivity(), R.drawable.blocking_symbol);
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

                xMarkMargin = (int) getActivity().getResources().getDimension(R.dimen.corner_radius_box_l);
                initiated = true;
            }

            // not important, we don't want drag & drop
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                Toast.makeText(getActivity(), "On move method calls", Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                alertForDeleteContact(viewHolder);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                // -1 is NO_POSITION, meaning the holder has no current adapter position; nothing
                // is drawn then.
                if (viewHolder.getAdapterPosition() == -1) {
                    return;
                }

                if (!initiated) {
                    init();
                }

                // dX is negative for a left swipe, so the band runs from right + dX to the right
                // edge: at dX = -150 on a row ending at 1080 it spans 930 to 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);


                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                // The icon is drawn as a square of its intrinsic width, right-aligned inside
                // xMarkMargin and centred vertically: a 120-pixel row with a 48-pixel icon puts
                // the icon's top at the row top + 36.
                int intrinsicHeight = xMark.getIntrinsicWidth();

                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                xMark.draw(c);

                // The base call applies the translation that slides the row over the band drawn
                // above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            }


        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rv_conversation_list);


    }

    /**
     * The builder is cached, but the listeners are set again on every swipe, so each dialog acts
     * on the position captured for this swipe. Because the dialog cannot be cancelled, the user
     * must answer YES or NO, and the swiped row is then either removed or restored.
     */
    private void alertForDeleteContact(RecyclerView.ViewHolder viewHolder) {

        if (null == deleteConversation) {
            deleteConversation = new AlertDialog.Builder(getActivity());
            deleteConversation.setTitle("Alert");
            deleteConversation.setMessage("Are you sure you want to Delete this Conversation?");
            deleteConversation.setIcon(R.drawable.delete);
            deleteConversation.setCancelable(false);
        }

        final int swipedPosition = viewHolder.getAdapterPosition();
        deleteConversation.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeMessage(swipedPosition);
                simpleAdapter.removeItem(swipedPosition);
            }
        });

        deleteConversation.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Rebinding the row brings back the view that the swipe moved aside.
                simpleAdapter.notifyItemChanged(swipedPosition);
            }
        });

        deleteConversation.show();
    }



    /**
     * Deletes the thread at position from the provider using the current mode's URI and key: _id
     * for the simple query, thread_id for the full one. The id is taken from conversationList, so
     * position must be within that list.
     */
    private void removeMessage(int position) {

        if (((HomeActivity) getActivity()).isSimpleConversation) {

            Log.i("sss", "delete conversation isSimpleConversation _id  -> " + conversationList.get(position).getThread_id());

            Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
            getActivity().getContentResolver().delete(uri,
                    "_id = \'" + conversationList.get(position).getThread_id() + "\'", null);

        } else {
            Log.i("sss", "delete conversation conversations thread_id  -> " + conversationList.get(position).getThread_id());

            Uri uri = Uri.parse("content://mms-sms/conversations/");
            getActivity().getContentResolver().delete(uri, "thread_id = \'" + conversationList.get(position).getThread_id() + "\'", null);
        }
    }

    /**
     * A new builder is made each time. YES shows a progress dialog, deletes every selected thread
     * on the calling thread, leaves delete mode and hides the dialog, all inside one click
     * handler.
     */
    private void alertForDeleteSelectedConvo() {
        AlertDialog.Builder deleteConversation = new AlertDialog.Builder(getActivity());
        deleteConversation.setTitle("Alert");
        deleteConversation.setMessage("Are you sure you want to Delete selected conversations?");
        deleteConversation.setIcon(R.drawable.delete);
        deleteConversation.setCancelable(false);
        deleteConversation.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });

        deleteConversation.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                deleteSelectedConvo();
                disableDeleteOption();
                hideProgressDialog();
            }
        });

        deleteConversation.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        deleteConversation.show();
    }

    /**
     * The delete icon works in two steps: the first tap enters select mode, and a tap while it is
     * selected asks to delete the chosen threads.
     */
    private void clickedDelete() {
        if(iv_delete.isSelected()){
            alertForDeleteSelectedConvo();
        }else {
            enableDeleteOption();
        }
    }

    /**
     * The title gives way to the back arrow and select-all, and the adapter switches its rows into
     * selection mode.
     */
    private void enableDeleteOption() {
        iv_delete.setSelected(true);
        tv_title.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        chkBox_selectAll.setVisibility(View.VISIBLE);
        simpleAdapter.changeDeleteMode(true);
    }

    private void disableDeleteOption() {
        // The header changes only while the fragment is visible; when hidden, the header and
        // adapter stay in delete mode.
        if(getUserVisibleHint()) {
            iv_delete.setSelected(false);
            iv_back.setVisibility(View.GONE);
            chkBox_selectAll.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            // If select-all was ticked, unticking it here goes through the checkbox listener with
            // shouldWait false, so every row is deselected as well.
            chkBox_selectAll.setChecked(false);
            simpleAdapter.changeDeleteMode(false);
        }
    }

    /**
     * Deletes each selected thread with a nonblank id through the per-thread conversations URI,
     * and removes its row only when the provider reports deleted rows. After a removal i steps
     * back because the next row has shifted into index i: with rows 2 and 3 selected, deleting 2
     * moves the old row 3 to index 2, which is checked again. Threads the provider did not delete
     * stay listed and selected.
     */
    private void deleteSelectedConvo() {
        for(int i=0 ; i<simpleAdapter.listData.size(); i++){
            Log.i("xx", "delete --> i-"+i+", selectedStatus-"+simpleAdapter.listData.get(i).getSelectedStatus().toString());
            if(simpleAdapter.listData.get(i).getSelectedStatus() && !simpleAdapter.listData.get(i).getThread_id().trim().equals("")){
                int rowCount = getActivity().getContentResolver().delete(Uri.parse("content://mms-sms/conversations/" + simpleAdapter.listData.get(i).getThread_id()), null, null);
                Log.i("xx", "delete --> rowCount-"+rowCount+", id-"+simpleAdapter.listData.get(i).getThread_id());
                if(rowCount > 0){
                    simpleAdapter.listData.remove(i);
                    simpleAdapter.notifyItemRemoved(i);
                    --i;
                }
            }
        }
    }
    /**
     * pDialog also serves as the shown flag, so a call while a dialog is up does nothing.
     * Cancelling, as hideProgressDialog does, fires the listener, which clears the field for the
     * next call; setCancelable(false) only stops the user from dismissing it.
     */
    private void showProgressDialog() {
        if(pDialog == null){
            pDialog = new ProgressDialog(getActivity());
            pDialog.setCancelable(false);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pDialog = null;
                }
            });
            pDialog.show();
        }
    }
    private void hideProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.cancel();
        }
    }

    /**
     * Leaves delete mode if it is on; otherwise does nothing.
     */
    public void goBack() {
        if(iv_delete.isSelected()){
            disableDeleteOption();
        }
    }

    /**
     * Makes the select-all box match status without changing any row. shouldWait is raised around
     * setChecked because CompoundButton calls its change listener synchronously. Without it,
     * unticking one of five selected rows would clear the box, and the listener would then
     * deselect the other four as well.
     */
    public void updateSelectAllCheckBox(Boolean status){
        if(chkBox_selectAll.isChecked() != status.booleanValue()){
            shouldWait = true;
            chkBox_selectAll.setChecked(status.booleanValue());
            shouldWait = false;
        }
    }

}
