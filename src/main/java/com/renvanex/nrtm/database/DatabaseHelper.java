/*
 * Keeps the app's local SQLite data in six tables: favourite contacts, group members, group names
 * with their sizes, stored group messages, restricted messages and delayed messages. getInstance
 * hands out one shared helper built on the application context, and onCreate builds every table
 * when the file is first made. Most write methods close the database when they finish, and the
 * next getWritableDatabase or getReadableDatabase call reopens it. Renaming a group takes three
 * updates, each keyed by the old name: update_group_for_GroupName, update_group_for_GroupContacts
 * and update_group_for_store_msgs. Index-based reads depend on the column order declared in the
 * CREATE strings.
 */
package com.renvanex.nrtm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvanex.nrtm.model.ContactModel;
import com.renvanex.nrtm.model.DelayMessageModel;
import com.renvanex.nrtm.model.EditGroupContactModel;
import com.renvanex.nrtm.model.FavouriteContactModel;
import com.renvanex.nrtm.model.GroupContactModel;
import com.renvanex.nrtm.model.GroupModel;
import com.renvanex.nrtm.model.RestrictModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    long rows = 0;
    // static database information
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "my_contacts";

    /**
     * Column names of the favourites table, public unlike the other column names here.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_PH_NO = "phone_number";

    private static final String TABLE_CONTACTS = "favourites_contacts";
    private static final String KEY_ID = "id";
    /**
     * Group member rows tie a member's name and phone to a group only through the group's name
     * text, with no link to a row id.
     */
    private static final String TABLE_GROUP_CONTACTS = "group_contacts";
    private static final String KEY_NAME_CONTACT = "name_contact";
    private static final String KEY_PHONE_NO_GROUP = "name_phone_group";
    private static final String KEY_GROUP_NAME = "group_name";

    /**
     * The table name has the same text as the KEY_GROUP_NAME column of group_contacts.
     */
    private static final String TABLE_GROUP_NAME = "group_name";
    private static final String KEY_GROUP_NAME_PRIMARY = "group_name_primary";
    private static final String KEY_GROUP_SIZE = "group_size";
    private static final String KEY_GROUP_SIZE_DATA = "group_size_data";

    private static final String KEY_GROUP_CHAT_NAME_PRIMARY = "group_name_chat_primary";

    private static final String TABLE_GROUP_MESSAGES = "group_store_messages";
    private static final String KEY_STORE_GROUPNAME = "store_group_name";
    private static final String KEY_STORE_SMS = "store_group_sms";
    private static final String KEY_STORE_MMS_IMAGE = "store_group_mms_image";
    private static final String KEY_STORE_ISSMS = "store_group_is_sms";
    private static final String KEY_STORE_DATE = "store_group_date";
    /**
     * store_group_date is filled by its CURRENT_TIMESTAMP default because
     * insertValuesInGroupMessages never sets it. getStoreMessages reads columns 0 to 3 by
     * position, so reordering them changes what it builds.
     */
    private static final String CREATE_STR_GROUP_MSGS = "CREATE TABLE " + TABLE_GROUP_MESSAGES
            + "(" + KEY_STORE_GROUPNAME + " TEXT," + KEY_STORE_SMS + " TEXT," + KEY_STORE_MMS_IMAGE + " TEXT," + KEY_STORE_ISSMS + " TEXT," + KEY_STORE_DATE + " DATE DEFAULT CURRENT_TIMESTAMP)";

    private static final String TABLE_RESTRICT_MESSAGES = "group_store_restrict_messages";
    private static final String KEY_STORE_PHONENO = "store_restrict_ph_no";
    private static final String KEY_STORE_BODY = "store_restrict_body";
    private static final String KEY_STORE_BYTE_MMS = "store_restrict_byte_mms";
    /**
     * Holds the sender, the body and raw MMS image bytes as a BLOB; getStoreRestrictedMessages
     * reads these three by position.
     */
    private static final String CREATE_TABLE_RESTRICT_MESSAGES = "CREATE TABLE " + TABLE_RESTRICT_MESSAGES
            + "(" + KEY_STORE_PHONENO + " TEXT," + KEY_STORE_BODY + " TEXT," + KEY_STORE_BYTE_MMS + " BLOB" + ")";
    /**
     * The single helper kept by getInstance.
     */
    private static DatabaseHelper sInstance;

    private static final String TABLE_STORE_DELAY_MESSAGES = "delay_messages_table";
    private static final String KEY_DELAY_MESSAGE = "delay_message";
    private static final String KEY_DELAY_PHONENO = "delay_phone_no";
    private static final String KEY_DELAY_TIME = "delay_time";
    private static final String KEY_DELAY_MILI_SECONDS = "delay_mili_seconds";
    private static final String KEY_DELAY_REQUEST_CODE = "delay_request_code";

    /**
     * Every delay column is TEXT, and getDelayMessages reads them by name, so their order here is
     * free.
     */
    private static final String CREATE_TABLE_MESSAGE_DELAY = "CREATE TABLE " + TABLE_STORE_DELAY_MESSAGES
            + "(" + KEY_DELAY_MESSAGE + " TEXT," +
            KEY_DELAY_PHONENO + " TEXT," +
            KEY_DELAY_TIME + " TEXT," +
            KEY_DELAY_MILI_SECONDS + " TEXT," +
            KEY_DELAY_REQUEST_CODE + " TEXT" +
            ")";

    /**
     * Public as well, so callers can build helpers outside getInstance, and each one opens its own
     * database handle.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers; storing the
     * application context keeps an Activity from being held for the life of the process.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The favourites and group member tables get an INTEGER PRIMARY KEY id that SQLite fills
        // from the rowid. The group name table has no key, so the same name can appear in several
        // rows.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS
                + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_PH_NO + " TEXT" + ")";
        String CREATE_GROUP_CONTACTS_TABLE = "CREATE TABLE " + TABLE_GROUP_CONTACTS
                + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME_CONTACT + " TEXT,"
                + KEY_PHONE_NO_GROUP + " TEXT," + KEY_GROUP_NAME + " TEXT" + ")";
        String CREATE_GROUP_NAME_TABLE = "CREATE TABLE " + TABLE_GROUP_NAME
                + "(" + KEY_GROUP_NAME_PRIMARY + " TEXT," + KEY_GROUP_SIZE + " TEXT" + ")";
        // Runs only when the database file does not yet exist.
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_GROUP_CONTACTS_TABLE);
        db.execSQL(CREATE_GROUP_NAME_TABLE);
        db.execSQL(CREATE_STR_GROUP_MSGS);
        db.execSQL(CREATE_TABLE_RESTRICT_MESSAGES);
        db.execSQL(CREATE_TABLE_MESSAGE_DELAY);
    }

    /**
     * Nothing is migrated here, so raising DATABASE_VERSION alone leaves existing installs on
     * their old tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // there's only one version upfront
    }

    // get My favourite contact
    public Cursor getFavouriteContacts() {
        // The cursor is returned open and already moved to the first row; the caller must close
        // it. On an empty table moveToFirst returns false and the cursor holds no row.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();//for adapter
        return cursor;
    }

    // Favourites whose name holds the given text.
    public Cursor getFavouriteContactsSearch(String name) {
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " WHERE " + KEY_NAME + " LIKE ?";
        SQLiteDatabase db = this.getWritableDatabase();
        // The name is bound as an argument, but % and _ typed in it still act as wildcards. For
        // example, "an" matches both "Ann" and "Dana", and SQLite's LIKE ignores ASCII case by
        // default.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + name + "%"});
        cursor.moveToFirst();//for adapter
        return cursor;
    }

    //insert into favourites only
    public void insert_favourites(FavouriteContactModel selectUsers) {
        //Open database
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, selectUsers.getName());
        values.put(KEY_PH_NO, selectUsers.getPhone());
        // No id is put, so SQLite assigns the next rowid and each call adds a row.
        db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Log.e("insert_from_checkedbox", String.valueOf(values));
        Log.e("fav_db", String.valueOf(values));
        //Close database
        db.close();
    }

    /**
     * Reads every favourite only to learn whether the count is above zero; the cursor is closed on
     * both branches.
     */
    public Boolean isFavouriteContactsAvailable() {
        Boolean isAvailable = false;
        String selectQuery = "SELECT * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            isAvailable = true;
            cursor.close();
        } else {
            isAvailable = false;
            cursor.close();
        }

        return isAvailable;
    }

    /**
     * Matches the phone text exactly, so "+1 555" and "1555" count as different. String.valueOf
     * turns a null argument into the text "null", and the same holds for the other queries here
     * that use it.
     */
    public boolean CheckIsDataAlreadyInDBorNot(String fieldValue) {
        boolean exists = false;
        String selectQuery = "Select * from " + TABLE_CONTACTS + " where " + KEY_PH_NO + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(fieldValue)});
        if (cursor.getCount() > 0) {
            exists = true;
            cursor.close();
        } else {
            exists = false;
            cursor.close();
        }
        return exists;
    }

    //Delete One Item in Favorites
    public void deleteValuesInFavorites(String phoneNumber) {
        SQLiteDatabase dbase = this.getWritableDatabase();
        // Removes every favourite row holding this number, not just one.
        dbase.execSQL(("delete from " + TABLE_CONTACTS + " where " + KEY_PH_NO + " = ?"), new Object[]{String.valueOf(phoneNumber)});
        dbase.close();
    }


    // Inserting into GroupContacts
    public void insert_group_contact(ArrayList<GroupContactModel> group_contacts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // One ContentValues is reused, and each pass overwrites all three keys, so nothing carries
        // over from the previous member. Rows are inserted one at a time without a transaction, so
        // a failure partway keeps the rows already written. insert returns -1 on failure rather
        // than throwing.
        for (int i = 0; i < group_contacts.size(); i++) {
            values.put(KEY_NAME_CONTACT, group_contacts.get(i).getName());
            values.put(KEY_PHONE_NO_GROUP, group_contacts.get(i).getPhone());
            values.put(KEY_GROUP_NAME, group_contacts.get(i).getGroup_name());
            db.insert(TABLE_GROUP_CONTACTS, null, values);
            Log.e("fav_group", String.valueOf(values));
        }
        db.close(); // Closing database connection
    }


    public void insert_edit_group_contact(ArrayList<EditGroupContactModel> group_contacts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Same loop as insert_group_contact, but the phone comes from getPhone_number.
        for (int i = 0; i < group_contacts.size(); i++) {
            values.put(KEY_NAME_CONTACT, group_contacts.get(i).getName());
            values.put(KEY_PHONE_NO_GROUP, group_contacts.get(i).getPhone_number());
            values.put(KEY_GROUP_NAME, group_contacts.get(i).getGroup_name());
            db.insert(TABLE_GROUP_CONTACTS, null, values);
            Log.e("fav_group", String.valueOf(values));
        }
        db.close(); // Closing database connection
    }

    // Get contacts of a specific group
    public ArrayList<GroupContactModel> getSpecificGroupDetail(String groupname) {
        ArrayList<GroupContactModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP_CONTACTS + " where " + KEY_GROUP_NAME + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupname)});
        Log.v("EDIT_GROUP", "cursor getCount = " + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                // Position 1 is name_contact and 2 is name_phone_group, following the column order
                // id, name_contact, name_phone_group, group_name.
                GroupContactModel modelObj = new GroupContactModel(cursor.getString(1), cursor.getString(2));
                list.add(modelObj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // Get All Group phone numbers.
    public ArrayList<String> getGroupPhoneNumbers(String groupname) {
        ArrayList<String> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT " + KEY_PHONE_NO_GROUP + " FROM " + TABLE_GROUP_CONTACTS + " where " + KEY_GROUP_NAME + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupname)});
        if (cursor.moveToFirst()) {
            do {
                // Looked up by name because the query selects only this one column.
                list.add(cursor.getString(cursor.getColumnIndex(KEY_PHONE_NO_GROUP)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // Get All Group members' phone numbers, quoted for an SQL IN list.
    public String getGroupMemberName(String groupName) {
        String group_members = "";
        String selectQuery = "SELECT *  FROM " + TABLE_GROUP_CONTACTS + " WHERE " + KEY_GROUP_NAME + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupName)});
        // Example: members Ann (111) and Bob (222) give "'111','222'". An empty group gives "".
        // Numbers are wrapped in single quotes as they stand.
        if (cursor.moveToFirst()) {
            do {
                // An empty group_members string marks the first row, which gets no leading comma.
                if (group_members.isEmpty()) {
                    group_members = "'" + cursor.getString(2) + "'";
                } else {
                    group_members = group_members + "," + "'" + cursor.getString(2) + "'";
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.i("sss", "group_members ---> " + group_members);
        return group_members;
    }

    //Deleting one contact inside a specific group.
    public void deleteSpecificContactInGroup(String group_name, String contact_name) {
        SQLiteDatabase dbase = this.getWritableDatabase();
        // Members are matched by name, not number, so two members of the group with the same name
        // are both removed.
        dbase.execSQL(("delete from " + TABLE_GROUP_CONTACTS + " where " + KEY_GROUP_NAME + " = ? AND " + KEY_NAME_CONTACT + " = ?"),
                new Object[]{String.valueOf(group_name), String.valueOf(contact_name)});
        dbase.close();

    }

    // Inserting into GroupName
    public void insert_group_name(ArrayList<GroupModel> group_model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Nothing stops a name from being inserted twice; a duplicate adds a second row, and
        // getGroupSize then returns the size from whichever matching row it reads last.
        for (int i = 0; i < group_model.size(); i++) {
            values.put(KEY_GROUP_NAME_PRIMARY, group_model.get(i).getGroup_name());
            values.put(KEY_GROUP_SIZE, group_model.get(i).getSize());
            db.insert(TABLE_GROUP_NAME, null, values);
        }
        db.close(); // Closing database connection
    }

    // Updating into GroupName.
    public void update_group_name(GroupModel group_model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_GROUP_NAME_PRIMARY, group_model.getGroup_name());
        values.put(KEY_GROUP_SIZE, group_model.getSize());

        Log.v("sss", "group_model.getGroup_name() --> " + group_model.getGroup_name());
        Log.v("sss", "group_model.getSize() --> " + group_model.getSize());
        // The row is matched by the model's own name, so only the size can change here; a rename
        // goes through update_group_for_GroupName with the old name.
        db.update(TABLE_GROUP_NAME, values, KEY_GROUP_NAME_PRIMARY + " = ?",
                new String[]{group_model.getGroup_name()});
        db.close();
    }


    // Updating 'group_name' in group_name.
    public void update_group_for_GroupName(GroupModel group_model, String group_old_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_GROUP_NAME_PRIMARY, group_model.getGroup_name());
        values.put(KEY_GROUP_SIZE, group_model.getSize());

        Log.v("sss", "group_model.getGroup_name() --> " + group_model.getGroup_name());
        Log.v("sss", "group_model.getSize() --> " + group_model.getSize());
        // Matches the old name and writes both the new name and the size.
        db.update(TABLE_GROUP_NAME, values, KEY_GROUP_NAME_PRIMARY + " = ?",
                new String[]{group_old_name});
        db.close();
    }

    // Updating 'group_name' in group_contacts.
    public void update_group_for_GroupContacts(String group_old_name, String group_new_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_GROUP_NAME, group_new_name);

        Log.v("sss", "group_model.getGroup_name() old --> " + group_old_name);
        Log.v("sss", "group_model.getGroup_name() new --> " + group_new_name);
        // Moves every member row of the old group name to the new one.
        db.update(TABLE_GROUP_CONTACTS, values, KEY_GROUP_NAME + " = ?",
                new String[]{group_old_name});
        db.close();
    }

    // Updating 'store_group_name' is StoreMessages Table
    public void update_group_for_store_msgs(String group_old_name, String group_new_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STORE_GROUPNAME, group_new_name);

        Log.v("sss", "group_model.getGroup_name() old --> " + group_old_name);
        Log.v("sss", "group_model.getGroup_name() new --> " + group_new_name);
        // Moves the stored messages so that getStoreMessages with the new name still finds them.
        db.update(TABLE_GROUP_MESSAGES, values, KEY_STORE_GROUPNAME + " = ?",
                new String[]{group_old_name});
        db.close();
    }

    //Get Group List
    public ArrayList<GroupModel> getGroupName() {
        ArrayList<GroupModel> contactList = new ArrayList<GroupModel>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_GROUP_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GroupModel contact = new GroupModel();
                // Position 0 is group_name_primary and 1 is group_size, the table's only two
                // columns.
                contact.setGroup_name(cursor.getString(0));
                contact.setSize(cursor.getString(1));
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }


    //Get total number of contacts in specific groupName
    public String getGroupSize(String groupName) {
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP_NAME + " WHERE " + KEY_GROUP_NAME_PRIMARY + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        String group_size = "";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupName)});

        // Returns "" when no row has this name; when several do, each pass overwrites group_size,
        // so the last row read wins.
        if (cursor.moveToFirst()) {
            do {
                group_size = cursor.getString(1);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return group_size;
    }

    // insert values in group store Messages.
    public void insertValuesInGroupMessages(String group_name, String smsText, String mms_file_image, String isSMS) {
        SQLiteDatabase dbase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STORE_GROUPNAME, group_name);
        values.put(KEY_STORE_SMS, smsText);
        values.put(KEY_STORE_MMS_IMAGE, mms_file_image);
        // isSMS is stored as text, and getStoreMessages later parses it with Integer.parseInt, so
        // it must hold digits such as "0" or "1".
        values.put(KEY_STORE_ISSMS, isSMS);
        dbase.insert(TABLE_GROUP_MESSAGES, null, values);
        dbase.close();
    }

    // Get stored messages of a group
    public ArrayList<ContactModel> getStoreMessages(String groupName) {
        ArrayList<ContactModel> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_GROUP_MESSAGES + " WHERE " + KEY_STORE_GROUPNAME + " = ?";
        SQLiteDatabase sqDb = this.getWritableDatabase();
        Cursor cursor = sqDb.rawQuery(selectQuery, new String[]{String.valueOf(groupName)});
        if (cursor.moveToFirst()) {
            do {
                // A null or non-numeric isSMS value makes parseInt throw NumberFormatException and
                // ends the whole read. Column 4, the date, is not read.
                ContactModel modelClass = new ContactModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), Integer.parseInt(cursor.getString(3)));
                list.add(modelClass);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqDb.close();
        return list;
    }

    // insert values in restrict messages.
    public void insertValuesInRestrict(String phone_number, String sms_body, byte[] mms_image) {
        SQLiteDatabase dbase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STORE_PHONENO, phone_number);
        values.put(KEY_STORE_BODY, sms_body);
        values.put(KEY_STORE_BYTE_MMS, mms_image);
        dbase.insert(TABLE_RESTRICT_MESSAGES, null, values);
        dbase.close();
    }

    // Get All restrict messages
    public ArrayList<RestrictModel> getStoreRestrictedMessages() {
        ArrayList<RestrictModel> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_RESTRICT_MESSAGES;
        SQLiteDatabase sqDb = this.getWritableDatabase();
        Cursor cursor = sqDb.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Column 2 comes back as raw bytes through getBlob, while the other two are read
                // as strings.
                RestrictModel modelClass = new RestrictModel(cursor.getString(0), cursor.getString(1), cursor.getBlob(2));
                list.add(modelClass);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqDb.close();
        return list;
    }

    //Delete Restricted Messages
    public void deleteStoredRestrictedMessages() {
        SQLiteDatabase dbase = this.getWritableDatabase();
        // Clears every restricted message at once; no filter is applied.
        String deleteQuery = "DELETE FROM " + TABLE_RESTRICT_MESSAGES;
        dbase.execSQL(deleteQuery);
        dbase.close();
    }

    // insert values in delay messages.
    public void insertValuesInDelayMESSAGE(DelayMessageModel delayMessageModel) {
        SQLiteDatabase dbase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_DELAY_MESSAGE, delayMessageModel.getMessage());
        values.put(KEY_DELAY_PHONENO, delayMessageModel.getPhoneno());
        values.put(KEY_DELAY_TIME, delayMessageModel.getDelay_time());
        // This column gets the insert time from getDateTime, not a value from the model.
        values.put(KEY_DELAY_MILI_SECONDS, getDateTime());
        values.put(KEY_DELAY_REQUEST_CODE, delayMessageModel.getDb_request_code());
        dbase.insert(TABLE_STORE_DELAY_MESSAGES, null, values);
        dbase.close();
    }

    /**
     * Formats the current moment as yyyy-MM-dd HH:mm:ss in the device's time zone and default
     * locale. A new SimpleDateFormat is built on each call.
     */
    private String getDateTime() {
        // get date time in custom format
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    // Get All delay messages
    public ArrayList<DelayMessageModel> getDelayMessages(String phone_no) {
        ArrayList<DelayMessageModel> list = new ArrayList<>();
        // Exact phone match, so only delayed messages stored under this exact number text are
        // returned.
        String selectQuery = "SELECT * FROM " + TABLE_STORE_DELAY_MESSAGES + " WHERE " + KEY_DELAY_PHONENO + " = ?";
        SQLiteDatabase sqDb = this.getWritableDatabase();
        Cursor cursor = sqDb.rawQuery(selectQuery, new String[]{String.valueOf(phone_no)});
        if (cursor.moveToFirst()) {
            do {
                DelayMessageModel modelClass = new DelayMessageModel(cursor.getString(cursor.getColumnIndex(KEY_DELAY_MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(KEY_DELAY_PHONENO)),
                        cursor.getString(cursor.getColumnIndex(KEY_DELAY_TIME)),
                        cursor.getString(cursor.getColumnIndex(KEY_DELAY_MILI_SECONDS)),
                        cursor.getString(cursor.getColumnIndex(KEY_DELAY_REQUEST_CODE)));
                list.add(modelClass);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqDb.close();
        return list;
    }

    //Delete a single delay message
    public void deleteSingleDelayMessage(String phon_number, String requestCode) {
        SQLiteDatabase dbase = this.getWritableDatabase();
        // Both the phone and the request code must match, so one number can hold several pending
        // messages that are removed one by one.
        String deleteQuery = "DELETE FROM " + TABLE_STORE_DELAY_MESSAGES + " WHERE " + KEY_DELAY_PHONENO + " = ?" + " AND "
                + KEY_DELAY_REQUEST_CODE + " = ?";
        dbase.execSQL(deleteQuery, new Object[]{String.valueOf(phon_number), String.valueOf(requestCode)});
        dbase.close();
    }


}
