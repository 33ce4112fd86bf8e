/*
 * Robolectric tests of HomeActivity's conversation list, run against messages and contacts seeded
 * through Phone. Each test seeds data first, then start() builds the activity, lets the main
 * looper run and keeps the RecyclerView in list. The helpers read row text, count the provider's
 * conversations and press dialog buttons. phone() makes AsyncTask work run inline on the calling
 * thread, so loading and deleting finish inside settle().
 */
package com.renvanex.nrtm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvanex.nrtm.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import stubs.Phone;

/** Jobs 6 and 7 (and issue 5 item 1): the conversations tab, its paging, delete mode and swipe-to-delete. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    /**
     * Set only by start(), so tests must seed Phone before calling it.
     */
    private RecyclerView list;

    @Before
    public void phone() {
        Phone.install();
        // AsyncTask background work now runs synchronously wherever execute is called.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void settle() {
        // Ten steps of 100 ms move fake time on by one second, running posted and delayed
        // main-thread tasks such as adapter updates.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        list = home.findViewById(R.id.rv_conversation_list);
    }

    /**
     * Reads a TextView in the row at adapter position i. It works only for rows that are laid out;
     * an off-screen position has no holder and fails with a NullPointerException.
     */
    private String row(int i, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString();
    }

    private static int threads() {
        // Counts conversations straight from the provider, so deletions are checked in storage and
        // not only in the adapter.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    @Test
    public void threadsNewestFirstWithContactNames() {
        Phone.contact("Ann", "111");
        Phone.contact("Bob", "222");
        Phone.sms("111", "old", 1, 1000);
        Phone.sms("333", "middle", 1, 2000);
        Phone.sms("222", "new", 2, 3000);
        start();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Bob new", row(0, R.id.tv_contact_name_sms) + " " + row(0, R.id.tv_contact_no_sms));
        assertEquals("333", row(1, R.id.tv_contact_name_sms));
        assertEquals("Ann old", row(2, R.id.tv_contact_name_sms) + " " + row(2, R.id.tv_contact_no_sms));
    }

    @Test
    public void oneToOnePictureThreadsListedAsMmsGroupPictureNot() throws Exception {
        Phone.contact("Ann", "111");
        Phone.contact("Bob", "222");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        Phone.sms("111", "hi", 1, 1000);
        Phone.mms(2, 2000, "", png, "111");
        Phone.mms(1, 3000, "", png, "222");
        Phone.mms(1, 4000, "", png, "222", "333");
        start();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bob MMS", row(0, R.id.tv_contact_name_sms) + " " + row(0, R.id.tv_contact_no_sms));
        assertEquals("Ann MMS", row(1, R.id.tv_contact_name_sms) + " " + row(1, R.id.tv_contact_no_sms));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A row click must start the chat with the contact name and the thread id of that number.
        Intent chat = shadowOf((HomeActivity) list.getContext()).getNextStartedActivity();
        assertEquals("Bob", chat.getStringExtra("contactNamee"));
        assertEquals(String.valueOf(Phone.thread("222")), chat.getStringExtra("message_id"));
    }

    @Test
    public void moreThanTwentyThreadsPageInOnScroll() {
        // Numbers 5550010 to 5550034 each get one text with a later time, so "t24" is newest and
        // comes first.
        for (int i = 0; i < 25; i++) Phone.sms("55500" + (10 + i), "t" + i, 1, 1000L * (i + 1));
        start();
        // Only the first page of 20 threads is loaded until the list is scrolled.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        settle();
        assertEquals(25, list.getAdapter().getItemCount());
        // Row 20 has to be laid out before row() can read it. Newest first, position 20 is i = 24
        // - 20 = 4, so "t4".
        list.scrollToPosition(20);
        settle();
        assertEquals("t4", row(20, R.id.tv_contact_no_sms));
    }

    @Test
    public void deleteModeSelectAllRemovesThreads() {
        Phone.sms("111", "a", 1, 1000);
        Phone.sms("222", "b", 1, 2000);
        start();
        View delete = ((View) list.getParent()).getRootView().findViewById(R.id.convo_iv_delete);
        // The first tap on the delete icon switches on delete mode and shows select-all. The
        // second tap, after select-all, asks for confirmation.
        delete.performClick();
        ((TextView) delete.getRootView().findViewById(R.id.convo_chkBox_selectAll)).performClick();
        delete.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, threads());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private void swipeLeft(int i) {
        View v = list.findViewHolderForAdapterPosition(i).itemView;
        // Starts 5 px inside the right edge, halfway down the row.
        float y = v.getTop() + v.getHeight() / 2f, x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int s = 1; s <= 10; s++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, x - s * list.getWidth() / 10f, y, 0));
        // Lifts the finger past the left edge after 120 ms, completing a full-width swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 5 - list.getWidth(), y, 0));
        settle();
    }

    @Test
    public void swipeLeftAsksThenDeletesOnYesKeepsOnNo() {
        Phone.sms("111", "a", 1, 1000);
        Phone.sms("222", "b", 1, 2000);
        start();
        swipeLeft(0);
        assertEquals("Are you sure you want to Delete this Conversation?",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, threads());
        assertEquals(2, list.getAdapter().getItemCount());
        swipeLeft(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, threads());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("a", row(0, R.id.tv_contact_no_sms));
    }
}
