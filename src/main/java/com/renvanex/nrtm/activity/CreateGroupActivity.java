/*
 * Lets the user name a new group, pick contacts and save the group and its members through
 * DatabaseHelper. onCreate loads every phone contact in a background AsyncTask when contacts
 * permission is granted, or always on API 22 and below, and appends the contacts to
 * group_contacts_list. Pressing create_group stores the name and binds a CreateGroupAdapter to
 * that list. Search swaps in an adapter over contacts whose names match the typed text, leaving
 * out blocked numbers, and cross or back restores the full list. Done saves the adapter's
 * group_member list and finishes with RESULT_OK; back finishes with RESULT_CANCELED.
 */
package com.renvanex.nrtm.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.adapter.CreateGroupAdapter;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.model.GroupContactModel;
import com.renvanex.nrtm.model.GroupModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class CreateGroupActivity extends Activity implements View.OnClickListener, ConstantsDefination {
    private ListView listView;
    private Button group_done, create_group,cross,search;
    private CreateGroupAdapter adapter;
    private EditText et_create_group_name;
    private TextView tv_tittle_create_group;
    /**
     * Set by create_group and passed to each new CreateGroupAdapter and to the saved GroupModel;
     * it stays empty until a name is accepted.
     */
    private String group_name = "";
    private DatabaseHelper databaseHelper;
    /**
     * group_contacts_list holds every loaded contact, and group_contacts_member is the same list
     * object passed to each adapter built here.
     */
    private ArrayList<GroupContactModel> group_contacts_list, group_contacts_member;
    private EditTextWatcherListener editTextWatcherObj;
    private GroupModel group_model;
    private ContentResolver resolver;
    private ImageView miv_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySmsApplication.crashLytics(this);
        setContentView(R.layout.fragment_group_fragment);
        findIds();
        init();
        setClickListener();
        // On API 23 and above, without READ_CONTACTS nothing is loaded and the list stays empty,
        // so a search shows the no-contacts toast.
        if (Build.VERSION.SDK_INT > 22) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            if (result == PackageManager.PERMISSION_GRANTED)
                loadContacts();

        } else
            loadContacts();
    }

    private void findIds() {
        listView = (ListView) findViewById(R.id.lv_list_groups_choose);
        et_create_group_name = (EditText) findViewById(R.id.et_create_group_name);
        create_group = (Button) findViewById(R.id.create_group);
        group_done = (Button) findViewById(R.id.group_done);
        tv_tittle_create_group = (TextView) findViewById(R.id.tv_tittle_create_group);
        cross = (Button) findViewById(R.id.cross);
        search = (Button) findViewById(R.id.search);
        miv_back = (ImageView) findViewById(R.id.iv_back_create_group);

    }

    private void init() {
        editTextWatcherObj = new EditTextWatcherListener();
        group_contacts_list = new ArrayList<>();
        resolver = getContentResolver();
        databaseHelper = new DatabaseHelper(this);
        group_contacts_member = new ArrayList<>();
        // Done stays hidden until create_group accepts a name, so an adapter exists whenever done
        // can be tapped.
        group_done.setVisibility(View.INVISIBLE);
        et_create_group_name.setOnEditorActionListener(editTextWatcherObj);
        et_create_group_name.setImeOptions(EditorInfo.IME_ACTION_DONE);

    }

    private void setClickListener() {
        create_group.setOnClickListener(this);
        group_done.setOnClickListener(this);
        cross.setOnClickListener(this);
        search.setOnClickListener(this);
        miv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_done:
                // group_member comes from whichever adapter is bound now, the full list or a
                // search result.
                if (adapter.group_member != null) {
                    // Needs two or more selected members, so a single pick shows the toast.
                    if (adapter.group_member.size() > 1) {
                        updateGroup();

                    } else {
                        Toast.makeText(this, "At least two members are required to create the group", Toast.LENGTH_SHORT).show();
                        hideKeyboard();
                    }
                } else {
                    // No member list means no members picked.
                    Toast.makeText(this, "At least two members are required to create the group", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_back_create_group:
                onBackPressed();
                break;
            case R.id.create_group:
                create_group();
                break;

            case R.id.cross:
                clickOnCrossBtn();
                break;

            case R.id.search:
                // Empty or whitespace-only text is rejected here, before clickOnSearch would run a
                // query.
                if(  et_create_group_name.getText().toString().trim().isEmpty())
                {
                    hideKeyboard();
                    Toast.makeText(this, "Please Enter Something", Toast.LENGTH_SHORT).show();
                }
                else
                clickOnSearch();
                break;
        }

    }

    private void updateGroup() {
        // Members are inserted first, then a GroupModel whose size is the member count as a
        // string, e.g. three picked contacts save "3".
        databaseHelper.insert_group_contact(adapter.group_member);
        int count = adapter.group_member.size();
        String size = String.valueOf(count);
        ArrayList<GroupModel> group = new ArrayList<>();
        group_model = new GroupModel(group_name, size);
        group.add(group_model);
        group_done.setVisibility(View.INVISIBLE);
        create_group.setVisibility(View.VISIBLE);
        databaseHelper.insert_group_name(group);
        goBack(Activity.RESULT_OK);
    }

    private void clickOnCrossBtn() {
        et_create_group_name.setText("");
        // A fresh adapter over the full contact list and the shared member list replaces any
        // search result.
        adapter = new CreateGroupAdapter(group_contacts_list, this, group_name, true, group_contacts_member);
        listView.setAdapter(adapter);
        cross.setVisibility(View.INVISIBLE);
        search.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    private void loadContacts() {
        // The query runs on the UI thread; reading rows and thumbnails happens in LoadContact,
        // which also closes the cursor.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        LoadContact loadContact = new LoadContact();
        loadContact.execute(phones);
    }

    private void clickOnSearch() {
        String etText = et_create_group_name.getText().toString().trim();
        if (etText.isEmpty()) {
            hideKeyboard();
        } else {
            // This list is filled only in LoadContact.onPostExecute, so it is empty while loading
            // or when permission was missing.
            if (group_contacts_list.size() == 0) {
                hideKeyboard();
                Toast.makeText(getApplicationContext(), "You got no contacts list", Toast.LENGTH_SHORT).show();
            } else {
                et_create_group_name.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                getContactsByName(etText.toLowerCase());
                hideKeyboard();
            }
        }
    }

    // Builds a quoted, comma separated list of blocked numbers for a NOT IN clause
    private String getBlockUsersFromPref() {
        String blocked_numbers = "";
        String block_users_list = SharedPreferencesManager.with(this).getString("pref_block_user", "");
        if (block_users_list.isEmpty()) {
            return blocked_numbers;
        } else {
            // Takes the part before the comma of each '*' entry, quotes it and joins with commas,
            // e.g. "123,Ann*456,Bob" gives '123','456'.
            LinkedList<String> blockList = new LinkedList<>(Arrays.asList(block_users_list.split("\\*")));
            for (int i = 0; i < blockList.size(); i++) {
                String[] split = blockList.get(i).split("\\s*,\\s*");
                if (i == 0) {
                    blocked_numbers = "'" + split[0] + "'";
                } else {
                    blocked_numbers = blocked_numbers + ",'" + split[0] + "'";
                }
            }
            Log.v("sss", "blocked numbers areeeeeeee =================== = " + blocked_numbers);
            return blocked_numbers;
        }
    }

    public void getContactsByName(String et_name_string) {
        ArrayList<GroupContactModel> searchContactList = new ArrayList<>();

        Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(et_name_string));
        ContentResolver contentResolver = getContentResolver();
        // Matches names containing the text anywhere through %text%, e.g. "an" also matches
        // "Dana", and drops rows whose number equals a stored blocked number.
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?" + " AND " +
                        ContactsContract.CommonDataKinds.Phone.DATA1 + " NOT IN (" + getBlockUsersFromPref() + ")",
                new String[]{"%" + et_name_string + "%"}, null);
        Log.e("getConnections", cursor.getCount() + "  Count is:");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        GroupContactModel model = new GroupContactModel();
                        model.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                        model.setPhone(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)));
                        searchContactList.add(model);
                        Log.i("hfakhk", "searchContactList==  " + searchContactList.size());
                    } while (cursor.moveToNext());

                    // A new adapter over only the matches replaces the current one, and cross is
                    // shown in place of search so the next tap or back clears the filter.
                    listView.setAdapter(null);
                    adapter = new CreateGroupAdapter(searchContactList, this, group_name, true, group_contacts_member);
                    listView.setAdapter(adapter);
                    cross.setVisibility(View.VISIBLE);
                    search.setVisibility(View.INVISIBLE);
                }
            } else {
                Toast.makeText(getApplicationContext(), "No contact found", Toast.LENGTH_SHORT).show();
            }

        } finally {
            // Closed in finally so the cursor is released whether or not rows were read.
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Hides the soft keyboard only when some view has focus.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private class EditTextWatcherListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Searches on a hardware Enter key-down or the IME search action; before create_group
            // the IME action is DONE, so only Enter reaches the search then. Returning false lets
            // default editor handling continue.
            if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_SEARCH))) {
                if (  et_create_group_name.getText().toString().trim().isEmpty()) {
                    hideKeyboard();
                    Toast.makeText(CreateGroupActivity.this, "Please Enter Something", Toast.LENGTH_SHORT).show();
                }else
                clickOnSearch();
            }
            return false;
        }
    }


    private void create_group() {
        Log.i("EditText_groupname", group_name);
        // The field switches to search mode before validation, so this happens even when the name
        // is rejected below.
        et_create_group_name.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_create_group_name.setHint("Enter Search");
        // The untrimmed text is kept as the name, while emptiness is judged on the trimmed text,
        // e.g. " Trip " is saved with its spaces.
        group_name = et_create_group_name.getText().toString();
        if (et_create_group_name.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Group name cannot be empty!", Toast.LENGTH_LONG).show();
        } else {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // From here the same field is cleared and reused for search, and the name is kept in
            // group_name and the title.
            adapter = new CreateGroupAdapter(group_contacts_list, this, group_name, true, group_contacts_member);
            listView.setAdapter(adapter);
            create_group.setVisibility(View.INVISIBLE);
            group_done.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
            tv_tittle_create_group.setText(group_name);
            et_create_group_name.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // While a search result is shown, back clears the filter instead of leaving.
        if (cross.getVisibility() == View.VISIBLE)
            clickOnCrossBtn();
        else
            goBack(Activity.RESULT_CANCELED);
    }

    private void goBack(int resultCode) {
        Intent returnIntent = new Intent();
        // The empty Intent carries only the result code back to the caller.
        setResult(resultCode, returnIntent);
        finish();
    }


    class LoadContact extends AsyncTask<Cursor, Void, Void> {
        // Filled in the background; the list that the adapter reads grows only on the UI thread.
        private ArrayList<GroupContactModel> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Cursor... params) {
            Cursor phones = params[0];
            if (phones != null) {
                Log.e("sss", "count of number  = " + phones.getCount());
                if (phones.getCount() == 0) {
                    // A toast needs the UI thread's looper.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CreateGroupActivity.this, "No contacts in your contact list.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                while (phones.moveToNext()) {
                    Bitmap bit_thumb = null;
                    String id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String image_thumb = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                    // A thumbnail is read only when the contact has one; a failed read leaves the
                    // bitmap null, and the contact is still added.
                    if (image_thumb != null) {

                        try {
                            bit_thumb = MediaStore.Images.Media.getBitmap(resolver,Uri.parse(image_thumb));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    GroupContactModel selectUser = new GroupContactModel(name, phoneNumber, false, bit_thumb, id);
                    loaded.add(selectUser);
                }

            } else {
                Log.e("Cursor close 1", "----------------");
            }
            // Closed here after reading, since loadContacts passes the cursor on without closing
            // it.
            if (phones != null) {
                phones.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Appending on the UI thread keeps the data change and the adapter notification on the
            // same thread.
            group_contacts_list.addAll(loaded);
            // No adapter may be bound yet; a later create_group builds one over the already filled
            // list.
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
