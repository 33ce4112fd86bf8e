package stubs;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.View;

import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.renvanex.nrtm.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProbeStubs {
    private final PausedExecutorService background = new PausedExecutorService();

    private static void dump(String title, Cursor c) {
        System.out.println("== " + title + " (" + c.getCount() + ")");
        System.out.println(DatabaseUtils.dumpCursorToString(c));
        c.close();
    }

    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void probe() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        Phone.install();
        Phone.load(new File("stubs/device.txt"));
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        dump("canonical", cr.query(Uri.parse("content://mms-sms/canonical-addresses"), new String[]{"thread_id"}, null, null, null));
        dump("threads simple", cr.query(Uri.parse("content://mms-sms/conversations?simple=true"), new String[]{"*"}, null, null, "date DESC LIMIT 0, 20"));
        dump("conv full", cr.query(Uri.parse("content://mms-sms/conversations/"), new String[]{"_id", "thread_id", "address", "body", "date", "ct_t", "transport_type"}, null, null, "date DESC LIMIT 0, 20"));
        dump("conv full thread 3", cr.query(Uri.parse("content://mms-sms/conversations/"), new String[]{"*"}, "thread_id ='3'", null, null));
        dump("conv thread 3 msgs", cr.query(Uri.parse("content://mms-sms/conversations/3"), new String[]{"_id", "transport_type", "date", "normalized_date", "body"}, null, null, "normalized_date"));
        dump("mms", cr.query(Uri.parse("content://mms"), new String[]{"_id", "thread_id", "date", "msg_box", "m_type", "sub", "ct_t"}, null, null, null));
        dump("mms 1 addr", cr.query(Uri.parse("content://mms/1/addr"), null, "msg_id=1", null, null));
        dump("parts", cr.query(Uri.parse("content://mms/part"), new String[]{"_id", "mid", "seq", "ct", "name", "text", "_data"}, null, null, null));
        try (InputStream in = cr.openInputStream(Uri.parse("content://mms/part/2"))) {
            Bitmap b = BitmapFactory.decodeStream(in);
            System.out.println("part 2 bitmap " + b.getWidth() + "x" + b.getHeight());
        }
        dump("lookup", cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("5550104")),
                null, null, null, null));
        dump("lookup sel", cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("+15550104")),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI},
                ContactsContract.PhoneLookup.NUMBER + "=?", new String[]{"+15550104"}, null));
        dump("phones page", cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " NOT IN ('+15550101')", null, "display_name ASC limit 0, 3"));
        dump("filter", cr.query(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, "gr"), new String[]{"display_name", "data1"}, null, null, null));

        System.out.println("isms binder: " + android.os.ServiceManager.getService("isms"));
        System.out.println("isms reg: " + android.telephony.TelephonyFrameworkInitializer.getTelephonyServiceManager().getSmsServiceRegisterer().get());
        // klinker text + picture
        Settings s = new Settings();
        s.setUseSystemSending(true);
        Transaction t = new Transaction(RuntimeEnvironment.getApplication(), s);
        t.sendNewMessage(new Message("hello there", "+15550106"), 0L);
        Bitmap bmp = BitmapFactory.decodeFile("stubs/photo.png");
        long thread = Telephony.Threads.getOrCreateThreadId(RuntimeEnvironment.getApplication(), "+15550101");
        t.sendNewMessage(new Message("", "+15550101", bmp), thread);
        settle();
        dump("sms after send", cr.query(Telephony.Sms.CONTENT_URI, new String[]{"_id", "thread_id", "address", "type", "body"}, "address = ?", new String[]{"+15550106"}, null));
        dump("mms after send", cr.query(Uri.parse("content://mms"), new String[]{"_id", "thread_id", "date", "msg_box", "m_type", "sub", "ct_t"}, null, null, null));
        dump("parts after", cr.query(Uri.parse("content://mms/part"), new String[]{"_id", "mid", "seq", "ct", "name", "_data"}, "mid > 2", null, null));
        dump("addr after", cr.query(Uri.parse("content://mms/3/addr"), null, null, null, null));
        dump("threads after", cr.query(Uri.parse("content://mms-sms/conversations?simple=true"), null, null, null, null));

        // delete a whole thread and one by selection
        System.out.println("deleted thread 5: " + cr.delete(Uri.parse("content://mms-sms/conversations/5"), null, null));
        System.out.println("deleted thread_id 6: " + cr.delete(Uri.parse("content://mms-sms/conversations/"), "thread_id = '6'", null));
        System.out.println("deleted sms inbox 1: " + cr.delete(Uri.parse("content://sms/1"), null, null));
        dump("threads after delete", cr.query(Uri.parse("content://mms-sms/conversations?simple=true"), new String[]{"_id", "recipient_ids", "message_count", "snippet", "date"}, null, null, null));
        Phone.sms("+15550102", "back again", 1, System.currentTimeMillis());
        dump("threads after re-add", cr.query(Uri.parse("content://mms-sms/conversations?simple=true"), new String[]{"_id", "recipient_ids", "message_count", "snippet"}, null, null, null));

        // the chat of David (thread 3) with its picture
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        i.putExtra("contactNamee", "David Evans").putExtra("message_id", "3").putExtra("number", "+15550104");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        settle();
        View root = chat.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/probe-chat.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
