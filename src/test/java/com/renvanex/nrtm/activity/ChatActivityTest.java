/*
 * Robolectric tests of ChatActivity for one number: loading the thread, sending at once or after a
 * delay, cancelling delayed texts with their crosses, sending a gallery picture, and deleting
 * selected messages. setUp seeds three texts and one picture in the thread out of time order,
 * opens the chat and keeps its ChatAdapter. Delayed sends are checked by taking the intent from
 * the scheduled alarm and starting ServiceSmsDelay with it by hand. row() forces a layout, so view
 * holders exist before their buttons are clicked.
 */
package com.renvanex.nrtm.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.adapter.ChatAdapter;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.model.ContactModel;
import com.renvanex.nrtm.receiver.ServiceSmsDelay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubs.Phone;

/** Jobs 8-12: the one-to-one chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private static final String NO = "+15550101";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The SmsManager shadow outlives a single test, so setUp clears its recorded sends.
     */
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
    private byte[] png;
    private ChatActivity chat;
    private ChatAdapter adapter;

    @Before
    public void setUp() throws Exception {
        Phone.install();
        sms.clearLastSentTextMessageParams();
        sms.clearLastSentMultipartTextMessageParams();
        sms.clearLastSentMultimediaMessageParams();
        // Read relative to the working directory the tests run in.
        png = Files.readAllBytes(new File("stubs/photo.png").toPath());
        Phone.sms(NO, "one", 1, 1000L);
        Phone.sms(NO, "two", 2, 3000L);
        Phone.mms(2, 4000L, "", png, NO);
        Phone.sms(NO, "three", 1, 2000L);
        Intent open = new Intent(app, ChatActivity.class).putExtra("contactNamee", "Anna")
                .putExtra("message_id", String.valueOf(Phone.thread(NO))).putExtra("number", NO);
        chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        adapter = (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chat)).getAdapter();
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.et_chat_message)).setText(text);
        chat.findViewById(R.id.iv_send_chat).performClick();
    }

    private ContactModel last() {
        return adapter.messages.get(adapter.messages.size() - 1);
    }

    private RecyclerView.ViewHolder row(int i) {
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        // Lays the list out 480 x 3000, tall enough for every row here to have a view holder.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 3000);
        return rv.findViewHolderForAdapterPosition(i);
    }

    private int count(String uri, String where) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void opensThreadInDateOrder() {
        assertEquals("Anna", ((android.widget.TextView) chat.findViewById(R.id.tv_tittle_chat)).getText().toString());
        String got = "";
        for (ContactModel m : adapter.messages) got += m.getType() + ":" + m.getNumber() + " ";
        assertEquals("0:one 0:three 1:two 3: ", got);
        assertTrue(last().getImageUri().toString().startsWith("content://mms/part/"));
    }

    @Test
    public void sendsAtOnceAndFilesSentRow() throws Exception {
        send("hi");
        assertEquals(NO, sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hi", sms.getLastSentTextMessageParams().getText());
        assertEquals(1, last().getType());
        sms.getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("content://sms/sent", "address = '" + NO + "' AND body = 'hi'"));
    }

    @Test
    public void blankTextSendsNothing() {
        send("   ");
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        assertEquals(4, adapter.messages.size());
    }

    private Intent delayed(String text) {
        // A seek-bar value of 15 turns on delayed sending.
        SharedPreferencesManager.with(app).edit().putInt("shared_pref_seek_bar", 15).commit();
        send(text);
        // A delayed text shows as type 4 and schedules exactly one alarm instead of sending.
        assertEquals(4, last().getType());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The intent the alarm would deliver, for the test to start the service with by hand.
        return shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
    }

    @Test
    public void delayedTextGoesOutWhenAlarmFires() throws Exception {
        Intent fired = delayed("later");
        assertNull(sms.getLastSentTextMessageParams());
        Robolectric.buildService(ServiceSmsDelay.class, fired).create().startCommand(0, 1);
        // Polls up to 50 times at 100 ms, since the send completes off the test thread.
        for (int i = 0; i < 50 && sms.getLastSentMultipartTextMessageParams() == null; i++) Thread.sleep(100);
        assertEquals(NO, sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("later", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
    }

    @Test
    public void cancelledDelayedTextIsNotSent() throws Exception {
        Intent fired = delayed("nope");
        // The cross on the delayed row removes the row (back to 4) and must also stop the later
        // send.
        row(adapter.messages.size() - 1).itemView.findViewById(R.id.iv_cross).performClick();
        assertEquals(4, adapter.messages.size());
        Robolectric.buildService(ServiceSmsDelay.class, fired).create().startCommand(0, 1);
        Thread.sleep(500);
        assertNull(sms.getLastSentMultipartTextMessageParams());
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void crossesCancelTheirOwnDelayedTextsAndOthersGoOut() throws Exception {
        SharedPreferencesManager.with(app).edit().putInt("shared_pref_seek_bar", 15).commit();
        // Each text is delayed and lands at positions 4, 5 and 6. The clock moves 10 ms between
        // sends.
        for (String text : new String[]{"see you later", "see you", "later"}) {
            send(text);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The cross of "later" is taken while it is still row 6. After "see you later" at row 4 is
        // cancelled it sits at position 5, so its click must act on its current row.
        View lower = row(6).itemView.findViewById(R.id.iv_cross);
        row(4).itemView.findViewById(R.id.iv_cross).performClick();
        lower.performClick();
        assertEquals("see you", last().getNumber());
        // Every alarm still scheduled is fired, including those whose texts were cancelled; only
        // "see you" may be sent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            Robolectric.buildService(ServiceSmsDelay.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        Thread.sleep(500);
        assertEquals("[see you]", sms.getLastSentMultipartTextMessageParams().getParts().toString());
    }

    @Test
    public void rowBelowACancelledOneSelectsItsOwnMessage() {
        delayed("soon");
        chat.updateReceiveSMSInList(NO, null, "new");
        chat.findViewById(R.id.iv_delete_chat).performClick();
        View box = row(5).itemView.findViewById(R.id.checkbox_chat);
        row(4).itemView.findViewById(R.id.iv_cross).performClick();
        box.performClick();
        assertEquals("new", last().getNumber());
        assertTrue(last().getSelectedStatus());
    }

    @Test
    public void galleryPictureGoesOutAsMms() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        chat.findViewById(R.id.iv_attach_chat).performClick();
        // The first item of the attach dialog opens the gallery pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.fromFile(new File("stubs/photo.png").getAbsoluteFile());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Runs the main looper so the picked picture is processed and sent as MMS.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(sms.getLastSentMultimediaMessageParams());
        assertEquals(3, last().getType());
        assertEquals(picture, last().getImageUri());
        // The sent picture is added as a type 3 row, and no DUMMY placeholder MMS is left in the
        // provider.
        assertEquals(0, count("content://mms", "sub LIKE 'DUMMY%'"));
    }

    @Test
    public void deletesTwoSelectedTexts() {
        chat.findViewById(R.id.iv_delete_chat).performClick();
        row(0).itemView.findViewById(R.id.checkbox_chat).performClick();
        row(1).itemView.findViewById(R.id.checkbox_chat).performClick();
        chat.findViewById(R.id.iv_delete_chat).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("content://sms", "body IN ('one', 'three')"));
        assertEquals(1, count("content://sms", "body = 'two'"));
        assertEquals(2, adapter.messages.size());
    }
}
