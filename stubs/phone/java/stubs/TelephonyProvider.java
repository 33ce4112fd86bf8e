// Stand-in for the phone's SMS/MMS provider (authorities sms, mms, mms-sms), which Robolectric
// lacks. SQLite-backed, with the tables and columns of Android's Telephony contract: sms, pdu
// (MMS, date in seconds), part, addr, threads, canonical_addresses. Selections, arguments and sort
// orders go to SQLite as given. A new address gets a canonical-address id and a thread id from two
// separate sequences, as on a phone. In the mms-sms union an MMS row of a thread with one recipient
// carries that recipient's address, as a phone gives it; in a group thread its address is NULL.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TelephonyProvider extends ContentProvider {

    private static final String[] SCHEMA = {
            "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
            "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                    + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
                    + " read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0,"
                    + " error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)",
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                    + " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER,"
                    + " subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
                    + " sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, creator TEXT, seen INTEGER DEFAULT 0)",
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
                    + " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
                    + " m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER,"
                    + " tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER,"
                    + " ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0,"
                    + " sub_id INTEGER DEFAULT -1, seen INTEGER DEFAULT 0, creator TEXT, text_only INTEGER DEFAULT 0)",
            "CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
                    + " address TEXT, type INTEGER, charset INTEGER)",
            "CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
                    + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
                    + " ctt_t TEXT, _data TEXT, text TEXT)",
            // The mms-sms union: drafts left out, MMS rows without the SMS-only columns (body, ...)
            // but with the address of a thread's only recipient (NULL in a group thread), date and
            // normalized_date in milliseconds for both.
            "CREATE VIEW messages AS SELECT 'sms' AS transport_type, thread_id AS tid, date AS normalized_date,"
                    + " _id, thread_id, date, date_sent, read, locked, sub_id, seen, address, body, person,"
                    + " reply_path_present, service_center, status, subject, type, error_code,"
                    + " NULL AS ct_cls, NULL AS ct_l, NULL AS ct_t, NULL AS d_rpt, NULL AS exp, NULL AS m_cls,"
                    + " NULL AS m_id, NULL AS m_size, NULL AS m_type, NULL AS msg_box, NULL AS pri,"
                    + " NULL AS read_status, NULL AS resp_st, NULL AS resp_txt, NULL AS retr_st,"
                    + " NULL AS retr_txt_cs, NULL AS rpt_a, NULL AS rr, NULL AS st, NULL AS sub, NULL AS sub_cs,"
                    + " NULL AS tr_id, NULL AS v, NULL AS text_only FROM sms WHERE type != 3"
                    + " UNION ALL SELECT 'mms', thread_id, date * 1000, _id, thread_id, date * 1000, date_sent, read,"
                    + " locked, sub_id, seen, (SELECT address FROM canonical_addresses WHERE _id = (SELECT"
                    + " CAST(recipient_ids AS INTEGER) FROM threads WHERE threads._id = pdu.thread_id"
                    + " AND recipient_ids NOT LIKE '% %')), NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,"
                    + " ct_cls, ct_l, ct_t, d_rpt, exp, m_cls, m_id, m_size, m_type, msg_box, pri, read_status,"
                    + " resp_st, resp_txt, retr_st, retr_txt_cs, rpt_a, rr, st, sub, sub_cs, tr_id, v, text_only"
                    + " FROM pdu WHERE msg_box != 3 AND m_type IN (128, 130, 132)"};

    private static final String UPDATE_THREAD = "UPDATE threads SET"
            + " date = COALESCE((SELECT MAX(normalized_date) FROM messages WHERE thread_id = threads._id), date),"
            + " message_count = (SELECT COUNT(*) FROM messages WHERE thread_id = threads._id),"
            + " snippet = (SELECT COALESCE(body, sub) FROM messages WHERE thread_id = threads._id"
            + " ORDER BY normalized_date DESC LIMIT 1),"
            + " snippet_cs = COALESCE((SELECT sub_cs FROM messages WHERE thread_id = threads._id"
            + " ORDER BY normalized_date DESC LIMIT 1), 0),"
            + " read = NOT EXISTS (SELECT 1 FROM messages WHERE thread_id = threads._id AND read = 0),"
            + " has_attachment = EXISTS (SELECT 1 FROM part JOIN pdu ON part.mid = pdu._id"
            + " WHERE pdu.thread_id = threads._id AND part.ct NOT IN ('text/plain', 'application/smil'))"
            + " WHERE _id = ?";

    private static final String DELETE_EMPTY_THREAD = "DELETE FROM threads WHERE _id = ?"
            + " AND NOT EXISTS (SELECT 1 FROM sms WHERE thread_id = threads._id)"
            + " AND NOT EXISTS (SELECT 1 FROM pdu WHERE thread_id = threads._id)";

    private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");
    private static final List<String> MMS_BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = open(getContext(), SCHEMA);
        return true;
    }

    /** An in-memory database made from the given schema statements. */
    static SQLiteDatabase open(Context context, final String[] schema) {
        // A null name makes SQLiteOpenHelper build the database in memory, so every provider
        // instance starts empty, while a phone keeps its messages in a database file that outlives
        // the process.
        return new SQLiteOpenHelper(context, null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                for (String sql : schema) {
                    d.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /** Where a content://sms or content://mms uri points: table, row filter, box and parent message. */
    private static final class Target {
        String table, where;
        Integer box;
        Long parent;
    }

    private static Target target(Uri uri) {
        List<String> p = uri.getPathSegments();
        boolean sms = "sms".equals(uri.getAuthority());
        Target t = new Target();
        t.table = sms ? "sms" : "pdu";
        if (!sms && p.size() > 0 && p.get(0).equals("resetFilePerm")) {
            return null;
        }
        if (!sms && p.size() > 0 && p.get(0).equals("part")) {
            t.table = "part";
            t.where = p.size() > 1 ? "_id=" + Long.parseLong(p.get(1)) : null;
            return t;
        }
        if (!sms && p.size() == 2 && (p.get(1).equals("part") || p.get(1).equals("addr"))) {
            t.table = p.get(1);
            t.parent = Long.parseLong(p.get(0));
            t.where = (t.table.equals("part") ? "mid=" : "msg_id=") + t.parent;
            return t;
        }
        List<String> boxes = sms ? SMS_BOXES : MMS_BOXES;
        int i = 0;
        if (i < p.size() && boxes.indexOf(p.get(i)) > 0) {
            t.box = boxes.indexOf(p.get(i++));
            t.where = (sms ? "type=" : "msg_box=") + t.box;
        }
        if (i < p.size() && TextUtils.isDigitsOnly(p.get(i))) {
            t.where = and(t.where, "_id=" + Long.parseLong(p.get(i++)));
        }
        if (i < p.size()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return t;
    }

    private static String and(String a, String b) {
        return TextUtils.isEmpty(a) ? b : TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor c;
        if ("mms-sms".equals(uri.getAuthority())) {
            List<String> p = uri.getPathSegments();
            String what = p.isEmpty() ? "" : p.get(0);
            if (what.equals("threadID")) {
                MatrixCursor m = new MatrixCursor(new String[]{"_id"});
                m.addRow(new Object[]{threadId(uri.getQueryParameters("recipient"))});
                c = m;
            } else if (what.equals("canonical-addresses")) {
                // A phone answers with _id and address whatever the projection asks for.
                c = db.query("canonical_addresses", new String[]{"_id", "address"}, selection, args, null, null, sortOrder);
            } else if (what.equals("canonical-address") && p.size() == 2) {
                c = db.query("canonical_addresses", new String[]{"address"}, "_id=" + Long.parseLong(p.get(1)), null, null, null, null);
            } else if (what.equals("conversations") && p.size() == 2) {
                c = db.query("messages", projection, and("thread_id=" + Long.parseLong(p.get(1)), selection), args, null, null, sortOrder);
            } else if (what.equals("conversations") && "true".equals(uri.getQueryParameter("simple"))) {
                c = db.query("threads", projection, selection, args, null, null, sortOrder);
            } else if (what.equals("conversations") && p.size() == 1) {
                // The newest message of each thread, selection applied before picking it.
                String sel = selection == null ? "" : " AND (" + selection + ")";
                String[] twice = args == null ? null : concat(args, args);
                c = db.query("messages m", projection, "normalized_date = (SELECT MAX(normalized_date) FROM messages"
                        + " WHERE tid = m.tid" + sel + ")" + sel, twice, "tid", null, sortOrder);
            } else {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } else {
            Target t = target(uri);
            if (t == null) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            boolean dated = t.table.equals("sms") || t.table.equals("pdu");
            c = db.query(t.table, projection, and(t.where, selection), args, null, null,
                    sortOrder == null && dated ? "date DESC" : sortOrder);
        }
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private static String[] concat(String[] a, String[] b) {
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        if ("mms-sms".equals(uri.getAuthority())) {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        ContentValues v = initial == null ? new ContentValues() : new ContentValues(initial);
        Target t = target(uri);
        long now = System.currentTimeMillis();
        Uri row;
        if (t.table.equals("sms")) {
            int type = t.box != null ? t.box : v.containsKey("type") ? v.getAsInteger("type") : 1;
            v.put("type", type);
            if (!v.containsKey("date")) {
                v.put("date", now);
            }
            if (type != 1) {
                v.put("read", 1);
            }
            Long thread = v.getAsLong("thread_id");
            String address = v.getAsString("address");
            if ((thread == null || thread == 0) && !TextUtils.isEmpty(address)) {
                v.put("thread_id", threadId(Arrays.asList(address)));
            }
            row = ContentUris.withAppendedId(Uri.parse("content://sms"), db.insertOrThrow("sms", null, v));
            updateThreads(v.getAsLong("thread_id"));
        } else if (t.table.equals("pdu")) {
            if (t.box != null) {
                v.put("msg_box", t.box);
            }
            if (!v.containsKey("date")) {
                v.put("date", now / 1000);
            }
            Integer box = v.getAsInteger("msg_box");
            if (box != null && box != 1) {
                v.put("read", 1);
            }
            row = ContentUris.withAppendedId(Uri.parse("content://mms"), db.insertOrThrow("pdu", null, v));
            updateThreads(v.getAsLong("thread_id"));
        } else if (t.table.equals("addr") && t.parent != null) {
            v.put("msg_id", t.parent);
            row = Uri.parse("content://mms/" + t.parent + "/addr/" + db.insertOrThrow("addr", null, v));
        } else if (t.table.equals("part") && t.parent != null) {
            v.put("mid", t.parent);
            String ct = v.getAsString("ct");
            if (!"text/plain".equals(ct) && !"application/smil".equals(ct)) {
                v.put("_data", new File(getContext().getDir("parts", 0), "PART_" + System.nanoTime()).getPath());
            }
            row = Uri.parse("content://mms/part/" + db.insertOrThrow("part", null, v));
            updateThreads(threadsOf("part", "mid=" + t.parent, null));
        } else {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        notifyChange(row);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if ("mms-sms".equals(uri.getAuthority())) {
            throw new UnsupportedOperationException("Cannot update " + uri);
        }
        Target t = target(uri);
        if (t == null) {
            return 0;
        }
        String where = and(t.where, selection);
        Set<Long> threads = threadsOf(t.table, where, args);
        int count = db.update(t.table, values, where, args);
        threads.addAll(threadsOf(t.table, where, args));
        if (t.table.equals("part") && values.containsKey("mid")) {
            threads.addAll(threadsOf("part", "mid=" + values.getAsLong("mid"), null));
        }
        updateThreads(threads);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count;
        Set<Long> threads;
        if ("mms-sms".equals(uri.getAuthority())) {
            List<String> p = uri.getPathSegments();
            if (p.isEmpty() || !p.get(0).equals("conversations")) {
                throw new UnsupportedOperationException("Cannot delete " + uri);
            }
            // A whole thread (conversations/<thread>), or the messages the selection picks.
            String where = p.size() > 1 ? and("thread_id=" + Long.parseLong(p.get(1)), selection) : selection;
            threads = threadsOf("sms", where, args);
            threads.addAll(threadsOf("pdu", where, args));
            count = deleteMms(where, args) + db.delete("sms", where, args);
        } else {
            Target t = target(uri);
            if (t == null) {
                return 0;
            }
            String where = and(t.where, selection);
            threads = threadsOf(t.table, where, args);
            count = t.table.equals("pdu") ? deleteMms(where, args)
                    : t.table.equals("part") ? deleteParts(where, args)
                    : db.delete(t.table, where, args);
        }
        updateThreads(threads);
        notifyChange(uri);
        return count;
    }

    /** Deletes MMS rows with their parts (and part files) and addresses. */
    private int deleteMms(String where, String[] args) {
        Cursor c = db.query("pdu", new String[]{"_id"}, where, args, null, null, null);
        while (c.moveToNext()) {
            deleteParts("mid=" + c.getLong(0), null);
            db.delete("addr", "msg_id=" + c.getLong(0), null);
        }
        c.close();
        return db.delete("pdu", where, args);
    }

    private int deleteParts(String where, String[] args) {
        Cursor c = db.query("part", new String[]{"_data"}, where, args, null, null, null);
        while (c.moveToNext()) {
            if (c.getString(0) != null) {
                new File(c.getString(0)).delete();
            }
        }
        c.close();
        return db.delete("part", where, args);
    }

    /** The threads that rows of a table matching the selection belong to. */
    private Set<Long> threadsOf(String table, String where, String[] args) {
        Set<Long> threads = new HashSet<>();
        String w = where == null ? "" : " WHERE " + where;
        String sql = table.equals("part") ? "SELECT thread_id FROM pdu WHERE _id IN (SELECT mid FROM part" + w + ")"
                : table.equals("addr") ? null : "SELECT DISTINCT thread_id FROM " + table + w;
        if (sql != null) {
            Cursor c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    threads.add(c.getLong(0));
                }
            }
            c.close();
        }
        return threads;
    }

    /** Brings each thread's date, count, snippet, read and attachment flag up to date; drops it when empty. */
    private void updateThreads(Long... ids) {
        for (Long id : ids) {
            if (id != null) {
                db.execSQL(UPDATE_THREAD, new Object[]{id});
                db.execSQL(DELETE_EMPTY_THREAD, new Object[]{id});
            }
        }
    }

    private void updateThreads(Set<Long> ids) {
        updateThreads(ids.toArray(new Long[0]));
    }

    /** The thread of exactly these recipients, created (with any new canonical addresses) when missing. */
    private long threadId(List<String> recipients) {
        TreeSet<Long> ids = new TreeSet<>();
        for (String r : recipients) {
            ids.add(addressId(r));
        }
        String key = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids = ?", new String[]{key}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", key);
        v.put("date", System.currentTimeMillis());
        v.put("type", ids.size() > 1 ? 1 : 0);
        return db.insertOrThrow("threads", null, v);
    }

    private long addressId(String address) {
        Cursor c = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                String known = c.getString(1);
                boolean email = address.contains("@") || known.contains("@");
                if (address.equals(known) || (email ? address.equalsIgnoreCase(known) : PhoneNumberUtils.compare(address, known))) {
                    return c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("address", address);
        return db.insertOrThrow("canonical_addresses", null, v);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
    }

    /** Part data (content://mms/part/<id>) lives in a file, as on a phone. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = "mms".equals(uri.getAuthority()) ? target(uri) : null;
        String path = null;
        if (t != null && t.table.equals("part") && t.where != null) {
            Cursor c = db.query("part", new String[]{"_data"}, t.where, null, null, null, null);
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
            c.close();
        }
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // This stub returns null for every uri, while the phone's sms, mms and mms-sms providers
        // answer with MIME types for the uris they know.
        return null;
    }
}
