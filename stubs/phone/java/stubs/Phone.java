// Stand-in for what a phone has around the app: installs the SMS/MMS and contacts providers into
// Robolectric, grants the runtime permissions a user grants, and fills the providers with device
// data (seed calls or a plain text file, see device.txt). All seeding goes through the providers'
// content URIs, as the phone's own apps would write it.
package stubs;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.android.internal.telephony.ISms;
import com.renvanex.nrtm.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public final class Phone {

    /** The runtime permissions of the manifest, as granted by a user. */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS, Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int PDU_FROM = 137, PDU_TO = 151;

    private Phone() {
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers both providers (fresh and empty), grants PERMISSIONS and starts the phone's SMS
     * service ("isms"), which names the SIM that texts go out on (SmsManager.getDefault() asks it,
     * e.g. in divideMessage, which the klinker library calls). Call first in each test.
     */
    public static void install() {
        resetAppDatabase();
        Robolectric.setupContentProvider(TelephonyProvider.class, "sms;mms;mms-sms");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Only getPreferredSmsSubscription and asBinder are overridden. Every other ISms call
        // keeps ISms.Default's empty answer, unlike a phone's SMS service.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            private final Binder binder = new Binder();

            @Override
            public int getPreferredSmsSubscription() {
                // Always returns subscription 1, whereas a phone's service returns the id of the
                // SIM chosen for texts.
                return 1;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        });
    }

    /**
     * A fresh install has a fresh database: drops the app's DatabaseHelper singleton, which would
     * otherwise still hold the database of an earlier test's application.
     */
    private static void resetAppDatabase() {
        try {
            Field single = DatabaseHelper.class.getDeclaredField("sInstance");
            single.setAccessible(true);
            single.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A contact's phone number (a second number under the same name joins that contact). */
    public static Uri contact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        return context().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    /** A read text; type is Telephony.Sms.MESSAGE_TYPE_INBOX (1), _SENT (2), ... Returns content://sms/<id>. */
    public static Uri sms(String address, String body, int type, long dateMillis) {
        ContentValues v = new ContentValues();
        v.put(Telephony.Sms.ADDRESS, address);
        v.put(Telephony.Sms.BODY, body);
        v.put(Telephony.Sms.TYPE, type);
        v.put(Telephony.Sms.DATE, dateMillis);
        v.put(Telephony.Sms.DATE_SENT, dateMillis);
        // Every seeded text is marked read and seen, even inbox texts, which a phone stores as
        // unread until they are opened.
        v.put(Telephony.Sms.READ, 1);
        v.put(Telephony.Sms.SEEN, 1);
        return context().getContentResolver().insert(Telephony.Sms.CONTENT_URI, v);
    }

    /** The thread id of these recipients (created, with their canonical addresses, when new). */
    public static long thread(String... recipients) {
        return Telephony.Threads.getOrCreateThreadId(context(), new HashSet<>(Arrays.asList(recipients)));
    }

    /**
     * A read MMS as a phone stores it: pdu row (date in seconds), addr rows, a SMIL part, a
     * text/plain part when text is not empty and an image part (PNG, GIF or JPEG bytes, kept in the
     * part's file) when image is not null. box is Telephony.Mms.MESSAGE_BOX_INBOX (1, from the
     * first address to the others) or _SENT (2, to all). Returns content://mms/<id>.
     */
    public static Uri mms(int box, long dateMillis, String text, byte[] image, String... addresses) throws IOException {
        ContentResolver cr = context().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(Telephony.Mms.THREAD_ID, thread(addresses));
        v.put(Telephony.Mms.DATE, dateMillis / 1000);
        v.put(Telephony.Mms.DATE_SENT, dateMillis / 1000);
        v.put(Telephony.Mms.MESSAGE_BOX, box);
        // MMS rows are likewise always read and seen, whatever their box.
        v.put(Telephony.Mms.READ, 1);
        v.put(Telephony.Mms.SEEN, 1);
        v.put(Telephony.Mms.MESSAGE_TYPE, box == Telephony.Mms.MESSAGE_BOX_INBOX ? 132 : 128);
        v.put(Telephony.Mms.CONTENT_TYPE, "application/vnd.wap.multipart.related");
        v.put(Telephony.Mms.MESSAGE_CLASS, "personal");
        v.put(Telephony.Mms.MMS_VERSION, 0x12);
        v.put(Telephony.Mms.PRIORITY, 129);
        v.put(Telephony.Mms.TRANSACTION_ID, "T" + Long.toHexString(dateMillis));
        v.put(Telephony.Mms.MESSAGE_SIZE, (image == null ? 0 : image.length) + (text == null ? 0 : text.length()));
        Uri msg = cr.insert(Telephony.Mms.CONTENT_URI, v);
        Uri addr = Uri.withAppendedPath(msg, "addr");
        boolean in = box == Telephony.Mms.MESSAGE_BOX_INBOX;
        address(cr, addr, in ? addresses[0] : "insert-address-token", PDU_FROM);
        for (int i = in ? 1 : 0; i < addresses.length; i++) {
            address(cr, addr, addresses[i], PDU_TO);
        }
        Uri parts = Uri.withAppendedPath(msg, "part");
        // The image type comes from the first byte alone: 0x89 means PNG, 'G' means GIF, and
        // anything else is taken as JPEG. A phone instead keeps the content type the message
        // carried.
        String mime = image == null ? null : image[0] == (byte) 0x89 ? "image/png" : image[0] == 'G' ? "image/gif" : "image/jpeg";
        String file = mime == null ? null : "image." + mime.substring(6);
        String smil = "<smil><head><layout><root-layout/><region id=\"Image\" top=\"0\" height=\"80%\"/>"
                + "<region id=\"Text\" top=\"80%\" height=\"20%\"/></layout></head><body><par dur=\"5000ms\">"
                + (file == null ? "" : "<img src=\"" + file + "\" region=\"Image\"/>")
                + (text == null || text.isEmpty() ? "" : "<text src=\"text_0.txt\" region=\"Text\"/>")
                + "</par></body></smil>";
        part(cr, parts, -1, "application/smil", "smil.xml", smil);
        if (file != null) {
            Uri p = part(cr, parts, 0, mime, file, null);
            try (OutputStream out = cr.openOutputStream(p)) {
                out.write(image);
            }
        }
        if (text != null && !text.isEmpty()) {
            part(cr, parts, 0, "text/plain", "text_0.txt", text);
        }
        return msg;
    }

    private static void address(ContentResolver cr, Uri addr, String address, int type) {
        ContentValues v = new ContentValues();
        v.put(Telephony.Mms.Addr.ADDRESS, address);
        v.put(Telephony.Mms.Addr.TYPE, type);
        v.put(Telephony.Mms.Addr.CHARSET, 106);
        cr.insert(addr, v);
    }

    private static Uri part(ContentResolver cr, Uri parts, int seq, String ct, String name, String text) {
        ContentValues v = new ContentValues();
        v.put(Telephony.Mms.Part.SEQ, seq);
        v.put(Telephony.Mms.Part.CONTENT_TYPE, ct);
        v.put(Telephony.Mms.Part.NAME, name);
        v.put(Telephony.Mms.Part.CONTENT_LOCATION, name);
        v.put(Telephony.Mms.Part.CONTENT_ID, "<" + name + ">");
        if (text != null) {
            v.put(Telephony.Mms.Part.CHARSET, 106);
            v.put(Telephony.Mms.Part.TEXT, text);
        }
        return cr.insert(parts, v);
    }

    /**
     * Reads a device data file (format in stubs/device.txt): contacts, texts and MMS, applied in
     * file order. An MMS image path is relative to the file's folder.
     */
    public static void load(File file) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            for (int n = 1; (line = in.readLine()) != null; n++) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] r = line.split("\\|", line.startsWith("mms|") ? 6 : line.startsWith("sms|") ? 5 : 3);
                try {
                    if (r[0].equals("contact") && r.length == 3) {
                        contact(r[1].trim(), r[2].trim());
                    } else if (r[0].equals("sms") && r.length == 5) {
                        sms(r[1].trim(), r[4], box(r[2]), format.parse(r[3].trim()).getTime());
                    } else if (r[0].equals("mms") && r.length == 6) {
                        byte[] image = r[5].trim().isEmpty() ? null
                                : Files.readAllBytes(new File(file.getAbsoluteFile().getParentFile(), r[5].trim()).toPath());
                        mms(box(r[2]), format.parse(r[3].trim()).getTime(), r[4], image, r[1].trim().split("\\s*,\\s*"));
                    } else {
                        throw new IOException("not a record");
                    }
                } catch (ParseException | IllegalArgumentException | IOException e) {
                    throw new IOException(file + ":" + n + ": " + e.getMessage() + ": " + line, e);
                }
            }
        }
    }

    private static int box(String direction) {
        switch (direction.trim()) {
            case "in":
                return Telephony.Sms.MESSAGE_TYPE_INBOX;
            case "out":
                return Telephony.Sms.MESSAGE_TYPE_SENT;
            default:
                throw new IllegalArgumentException("direction is in or out, not " + direction);
        }
    }
}
