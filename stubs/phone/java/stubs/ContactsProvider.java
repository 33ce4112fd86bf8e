// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks. SQLite-backed; answers ContactsContract's phone rows (CommonDataKinds.Phone.CONTENT_URI,
// its /<id> and /filter/<text>) and PhoneLookup.CONTENT_FILTER_URI/<number> with the contract's
// column names. Selections, arguments and sort orders go to SQLite as given. Rows are added by
// inserting into Phone.CONTENT_URI (display_name, data1 = number, optional data2 type and photo
// uris); a second number under the same display name joins that contact.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    /**
     * In this view photo_id is always NULL and in_visible_group is always 1. The real provider
     * sets photo_id from the contact's photo row and in_visible_group from its groups.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo_uri TEXT,"
                    + " photo_thumb_uri TEXT, starred INTEGER DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
                    + " data1 TEXT, data2 INTEGER, data3 TEXT, data4 TEXT, is_primary INTEGER DEFAULT 0)",
            "CREATE VIEW phones AS SELECT d._id AS _id, d.contact_id AS contact_id, d.contact_id AS raw_contact_id,"
                    + " c.display_name AS display_name, c.display_name AS display_name_alt,"
                    + " c.display_name AS sort_key, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
                    + " d.data3 AS data3, d.data4 AS data4, d.is_primary AS is_primary, c.photo_uri AS photo_uri,"
                    + " c.photo_thumb_uri AS photo_thumb_uri, NULL AS photo_id, c.starred AS starred,"
                    + " 'lookup' || c._id AS lookup, 1 AS has_phone_number, 1 AS in_visible_group"
                    + " FROM data d JOIN contacts c ON c._id = d.contact_id WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'"};

    private static final String LOOKUP_COLUMNS = "contact_id AS _id, contact_id, _id AS data_id, display_name,"
            + " data1 AS number, data2 AS type, data3 AS label, data4 AS normalized_number, photo_uri,"
            + " photo_thumb_uri, photo_id, lookup, starred, has_phone_number, in_visible_group";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = TelephonyProvider.open(getContext(), SCHEMA);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> p = uri.getPathSegments();
        String table = "phones";
        String where = null;
        if (p.size() == 2 && p.get(0).equals("phone_lookup")) {
            // Numbers compare as a phone compares them (separators and a country prefix aside).
            List<String> ids = new ArrayList<>();
            Cursor c = db.query("phones", new String[]{"_id", "data1"}, null, null, null, null, null);
            while (c.moveToNext()) {
                if (p.get(1).equals(c.getString(1)) || PhoneNumberUtils.compare(p.get(1), c.getString(1))) {
                    ids.add(c.getString(0));
                }
            }
            c.close();
            table = "(SELECT " + LOOKUP_COLUMNS + " FROM phones WHERE _id IN (" + TextUtils.join(",", ids) + "))";
        } else if (p.size() == 4 && p.get(0).equals("data") && p.get(1).equals("phones") && p.get(2).equals("filter")) {
            where = "display_name LIKE " + DatabaseUtils.sqlEscapeString(p.get(3) + "%")
                    + " OR data1 LIKE " + DatabaseUtils.sqlEscapeString("%" + p.get(3) + "%");
        } else if (p.size() == 3 && p.get(0).equals("data") && p.get(1).equals("phones")) {
            where = "_id=" + Long.parseLong(p.get(2));
        } else if (!(p.size() == 2 && p.get(0).equals("data") && p.get(1).equals("phones"))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (where != null) {
            selection = selection == null ? where : "(" + where + ") AND (" + selection + ")";
        }
        Cursor c = db.query(table, projection, selection, args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!uri.equals(Phone.CONTENT_URI)) {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        String name = values.getAsString(Phone.DISPLAY_NAME);
        String number = values.getAsString(Phone.NUMBER);
        long contact;
        Cursor c = db.query("contacts", new String[]{"_id"}, "display_name = ?", new String[]{name}, null, null, null);
        if (c.moveToFirst()) {
            contact = c.getLong(0);
        } else {
            ContentValues v = new ContentValues();
            v.put("display_name", name);
            v.put("photo_uri", values.getAsString(Phone.PHOTO_URI));
            v.put("photo_thumb_uri", values.getAsString(Phone.PHOTO_THUMBNAIL_URI));
            contact = db.insertOrThrow("contacts", null, v);
        }
        c.close();
        ContentValues v = new ContentValues();
        v.put("contact_id", contact);
        v.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        v.put("data1", number);
        v.put("data2", values.containsKey(Phone.TYPE) ? values.getAsInteger(Phone.TYPE) : Phone.TYPE_MOBILE);
        v.put("data4", PhoneNumberUtils.normalizeNumber(number));
        Uri row = ContentUris.withAppendedId(Phone.CONTENT_URI, db.insertOrThrow("data", null, v));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Always throws, unlike the real contacts provider, which updates the rows that match.
        throw new UnsupportedOperationException("Cannot update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Always throws, while the real provider deletes the rows that match.
        throw new UnsupportedOperationException("Cannot delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Always returns null, while the real provider answers with the MIME type of the URI's
        // rows.
        return null;
    }
}
