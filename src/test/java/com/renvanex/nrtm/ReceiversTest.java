/*
 * Robolectric tests of the receiving and sending paths: incoming texts, the delayed-send service,
 * sent and delivered reports, and removal of the MMS upload placeholder. Incoming texts are built
 * as raw SMS-DELIVER PDUs and broadcast with a faked running task, then the tests check the SMS
 * provider, HomeActivity's or ChatActivity's adapter, and notification 1. Settings are changed
 * through SharedPreferencesManager before the action under test. Background AsyncTask work runs
 * inline, while the delay service is polled with real sleeps because its send completes off the
 * test thread.
 */
package com.renvanex.nrtm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;

import com.renvanex.nrtm.activity.ChatActivity;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.adapter.ChatAdapter;
import com.renvanex.nrtm.adapter.ConversationsAdapter;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.fragments.SettingsFragment;
import com.renvanex.nrtm.model.DelayMessageModel;
import com.renvanex.nrtm.receiver.EmptyMMSReceiver;
import com.renvanex.nrtm.receiver.ServiceSmsDelay;
import com.renvanex.nrtm.receiver.SmsDeliveredReceiver;
import com.renvanex.nrtm.receiver.SmsSentReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;

import stubs.Phone;

/** Jobs 10 (ServiceSmsDelay), 9 (sent status), 13 (SMSReciver) and 23 (reports). */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;
    /**
     * The same DatabaseHelper singleton the app code uses, so rows the test inserts are seen by
     * the service.
     */
    private DatabaseHelper db;

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Phone.install();
        db = DatabaseHelper.getInstance(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void settle() {
        // Ten 100 ms steps give one second of fake time for posted work, toasts and notifications.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private int count(String uri, String where) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private void pref(String key, Object value) {
        // Booleans are stored as booleans and any other value is cast to String, so another type
        // would throw ClassCastException. commit writes synchronously, so the next receive already
        // sees the value.
        if (value instanceof Boolean) SharedPreferencesManager.with(app).edit().putBoolean(key, (Boolean) value).commit();
        else SharedPreferencesManager.with(app).edit().putString(key, (String) value).commit();
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, 7-bit text) from a national number. */
    private static byte[] deliverPdu(String from, String text) {
        // The bytes are written in PDU field order: SMSC length, first octet, address length in
        // digits, address type, then the address itself.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0);
        o.write(0x04);
        o.write(from.length());
        o.write(0x81);
        // The address is packed two digits per byte with each pair swapped. An odd-length number
        // is padded with F, so "111" becomes "111F" and yields 0x11, 0xF1.
        String d = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < d.length(); i += 2) o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
        o.write(0);
        o.write(0);
        // Fixed timestamp bytes, the same for every PDU built here.
        o.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0}, 0, 7);
        // For 7-bit text the length field counts characters (septets), not bytes.
        o.write(text.length());
        // ceil(7n / 8) bytes: "Hello there" has 11 characters and needs (77 + 7) / 8 = 10 bytes.
        byte[] ud = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit i * 7. For i = 1, bit = 7 and s = 7: one bit goes into the
            // top of byte 0 and the other six into byte 1.
            int bit = i * 7, s = bit % 8, v = text.charAt(i);
            ud[bit / 8] |= v << s;
            // With s equal to 0 or 1, all 7 bits fit in the current byte; otherwise the high bits
            // carry into the next byte. The compound |= on a byte drops any bits above the eighth.
            if (s > 1) ud[bit / 8 + 1] |= v >> (8 - s);
        }
        o.write(ud, 0, ud.length);
        return o.toByteArray();
    }

    /** The phone delivers a text from number while top is the top activity of the running task. */
    private void receive(String number, String text, Class<? extends Activity> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top);
        // Code that inspects the running tasks now sees top as the front activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Sent the way the platform delivers an SMS: a pdus array plus a 3gpp format extra.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu(number, text)}).putExtra("format", "3gpp"));
        settle();
    }

    private Notification notification() {
        // Each received text reuses notification id 1, so this returns the notification for the
        // latest text, or null if none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void receivedTextGoesToInboxNotificationAndConversationList() {
        Phone.contact("Ann", "111");
        Phone.sms("111", "old", 1, 1000);
        Phone.sms("222", "newer", 1, 2000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        receive("111", "Hello there", HomeActivity.class);
        assertEquals(1, count("content://sms/inbox", "address = '111' AND body = 'Hello there'"));
        ConversationsAdapter list = (ConversationsAdapter) ((RecyclerView) home.findViewById(R.id.rv_conversation_list)).getAdapter();
        assertEquals("Ann Hello there", list.listData.get(0).getName() + " " + list.listData.get(0).getMessage());
        assertEquals(2, list.getItemCount());
        assertTrue(shadowOf(notification()).getContentText().toString().contains("SMS from Ann :Hello there"));
        assertNotNull(notification().sound);
        assertArrayEquals(new long[]{500, 1000}, notification().vibrate);

        pref("pref_sound", false);
        pref("pref_vibration", false);
        receive("111", "Quiet", HomeActivity.class);
        assertNull(notification().sound);
        assertArrayEquals(new long[]{0}, notification().vibrate);
    }

    @Test
    public void firstTextsFromSendersWithoutAListedThreadJoinTheTop() {
        Phone.contact("Bob", "222");
        Phone.sms("111", "old", 1, 1000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ConversationsAdapter list = (ConversationsAdapter) ((RecyclerView) home.findViewById(R.id.rv_conversation_list)).getAdapter();
        for (String[] text : new String[][]{{"333", "333", "first"}, {"222", "Bob", "hi bob"}}) {
            receive(text[0], text[2], HomeActivity.class);
            assertEquals(text[1] + " " + text[2], list.listData.get(0).getName() + " " + list.listData.get(0).getMessage());
            assertTrue(shadowOf(notification()).getContentText().toString().contains("SMS from " + text[1] + " :" + text[2]));
        }
        assertEquals(3, list.getItemCount());
    }

    @Test
    public void eachRowOpensItsOwnChatAfterATextMovesAThreadUp() {
        Phone.sms("111", "a", 1, 3000);
        Phone.sms("222", "b", 1, 2000);
        Phone.sms("333", "c", 1, 1000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        receive("333", "up", HomeActivity.class);
        RecyclerView rows = home.findViewById(R.id.rv_conversation_list);
        String[] order = {"333", "111", "222"};
        for (int i = 0; i < order.length; i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(order[i], shadowOf(home).getNextStartedActivity().getStringExtra("number"));
        }
    }

    @Test
    public void longTextWhileTheAppHasNoTaskIsKeptWhole() {
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu("111", "Hello "), deliverPdu("111", "there")}).putExtra("format", "3gpp"));
        settle();
        assertEquals(1, count("content://sms/inbox", "address = '111' AND body = 'Hello there'"));
        assertEquals("SMS from 111 :Hello there ", shadowOf(notification()).getContentText().toString());
    }

    @Test
    public void receivedTextShowsInTheOpenChatOfItsThread() {
        Phone.sms("111", "old", 1, 1000);
        Intent i = new Intent(app, ChatActivity.class).putExtra("contactNamee", "Ann").putExtra("number", "111")
                .putExtra("message_id", String.valueOf(Phone.thread("111")));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        receive("222", "other thread", ChatActivity.class);
        receive("111", "in chat", ChatActivity.class);
        ChatAdapter rows = (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chat)).getAdapter();
        assertEquals(2, rows.messages.size());
        assertEquals("in chat", rows.messages.get(1).getNumber());
    }

    @Test
    public void blockedSenderDroppedRestrictModeKeepsTextAside() {
        // A comma-separated list; the sender 111 is on it.
        pref("pref_block_user", "111,Ann");
        receive("111", "spam", HomeActivity.class);
        // A blocked sender's text is stored nowhere, not even among restricted messages, and
        // raises no notification.
        assertEquals(0, count("content://sms", null));
        assertEquals(0, db.getStoreRestrictedMessages().size());
        assertNull(notification());

        // In restrict mode a sender who is not blocked is kept only in the restricted table, with
        // no provider row and no notification.
        pref("pref_restrict_msgs", true);
        receive("222", "kept", HomeActivity.class);
        assertEquals(0, count("content://sms", null));
        assertEquals("222 kept", db.getStoreRestrictedMessages().get(0).getPhone_number() + " " + db.getStoreRestrictedMessages().get(0).getBody());
        assertNull(notification());
    }

    private ShadowSmsManager startDelayService(String text) throws Exception {
        // The last field, "77", matches the miliseconds extra below; the service is expected to
        // delete this row when it runs.
        db.insertValuesInDelayMESSAGE(new DelayMessageModel(text, "111", "15", "0", "77"));
        Intent i = new Intent(app, ServiceSmsDelay.class).putExtra("phon_number", "111").putExtra("message", text)
                .putExtra("delay_time", 15).putExtra("miliseconds", 77).putExtra("thread_id", String.valueOf(Phone.thread("111")));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Cleared so the polling loop waits for this send only.
        sms.clearLastSentMultipartTextMessageParams();
        // onStartCommand is called directly on a created service.
        Robolectric.buildService(ServiceSmsDelay.class, i).create().get().onStartCommand(i, 0, 1);
        // Polls up to 50 times at 20 ms, about one second, because the send completes off the test
        // thread.
        for (int t = 0; t < 50 && sms.getLastSentMultipartTextMessageParams() == null; t++) Thread.sleep(20);
        assertEquals(0, db.getDelayMessages("111").size());
        return sms;
    }

    @Test
    public void delayServiceSendsThroughLibraryAndDropsRow() throws Exception {
        ShadowSmsManager sms = startDelayService("see you");
        assertEquals("111", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("[see you]", sms.getLastSentMultipartTextMessageParams().getParts().toString());
    }

    @Test
    public void delayServiceSkipsCancelledText() throws Exception {
        // A space-separated list of identifiers; 77 is the one the service receives.
        pref("key_cancel_sms", "7 77 777");
        ShadowSmsManager sms = startDelayService("see you");
        assertNull(sms.getLastSentMultipartTextMessageParams());
        // The service must skip the send and remove only the exact token 77, keeping 7 and 777,
        // which merely contain it.
        assertEquals("7 777", SharedPreferencesManager.with(app).getString("key_cancel_sms", null));
    }

    @Test
    public void delayServiceReportsAFailedSend() throws Exception {
        // A thread_id that is not a number makes sending fail.
        Intent i = new Intent(app, ServiceSmsDelay.class).putExtra("phon_number", "111").putExtra("message", "hi")
                .putExtra("miliseconds", 5).putExtra("thread_id", "not a number");
        Robolectric.buildService(ServiceSmsDelay.class, i).create().startCommand(0, 1);
        // The failure toast is posted to the main thread, so each wait also runs the looper.
        for (int t = 0; t < 50 && ShadowToast.getTextOfLatestToast() == null; t++) {
            Thread.sleep(20);
            settle();
        }
        assertEquals("SMS sending failed...", ShadowToast.getTextOfLatestToast());
    }

    private void report(Class<?> receiver, int code) {
        // Sent as an ordered broadcast so the receiver reads code through getResultCode().
        app.sendOrderedBroadcast(new Intent(app, receiver).putExtra("phon_number", "111").putExtra("message", "hi"),
                null, null, null, code, null, null);
        settle();
    }

    @Test
    public void sentAndDeliveryReports() {
        report(SmsSentReceiver.class, Activity.RESULT_OK);
        assertEquals(1, count("content://sms/sent", "address = '111' AND body = 'hi'"));
        assertEquals("SMS Sent YES", ShadowToast.getTextOfLatestToast());
        report(SmsSentReceiver.class, SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("SMS no service", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("content://sms", null));
        report(SmsDeliveredReceiver.class, Activity.RESULT_OK);
        assertEquals("SMS delivered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadPlaceholderRemovedFromItsThreadOnly() {
        // Two threads, so the test can show that the delete stays within one.
        String a = String.valueOf(Phone.thread("111")), b = String.valueOf(Phone.thread("222"));
        SettingsFragment.insert(app, a, "DUMMY MESSAGE ONLY FOR MMS UPDATION UPLOAD");
        SettingsFragment.insert(app, a, "photo");
        SettingsFragment.insert(app, b, "DUMMY MESSAGE ONLY FOR MMS UPDATION UPLOAD");
        // Must remove only a's placeholder MMS, leaving a's photo and b's placeholder.
        EmptyMMSReceiver.delete(app, a);
        assertEquals(0, count("content://mms", "thread_id = " + a + " AND sub LIKE 'DUMMY%'"));
        assertEquals(1, count("content://mms", "thread_id = " + a));
        assertEquals(1, count("content://mms", "thread_id = " + b));
    }
}
