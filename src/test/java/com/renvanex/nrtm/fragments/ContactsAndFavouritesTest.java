/*
 * Robolectric tests of the contacts and favourites tabs, driven from HomeActivity. seed() adds
 * five stub contacts, blocks Dan through the "pref_block_user" preference and makes AsyncTask work
 * run inline. open() launches the home screen, selects a tab and keeps its list, names() reads the
 * visible rows, and swipe(), search() and answer() act like a user on that list and on the latest
 * AlertDialog. Results are checked in the block preference, in the favourites table of
 * DatabaseHelper and in the rows shown.
 */
package com.renvanex.nrtm.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.ChatActivity;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.adapter.ChatAdapter;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.model.FavouriteContactModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.Phone;

/** Jobs 2-5 (contacts tab: list, search, block, favourite) and 14 (favourites tab), started from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndFavouritesTest {

    private DatabaseHelper db;
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void seed() throws Exception {
        Phone.install();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Phone.contact("Bob", "222");
        Phone.contact("Ann", "111");
        Phone.contact("Cid", "333");
        // Cy's number differs from Cid's only by a space; the expected lists never show Cy, so
        // that number is expected to be listed once.
        Phone.contact("Cy", "3 33");
        Phone.contact("Dan", "444");
        // Blocked entries are stored as "number,name" and joined with "*", as later assertions
        // show, e.g. "444,Dan*222,Bob"; Dan is blocked from the start and so never listed.
        prefs().edit().putString("pref_block_user", "444,Dan").apply();
    }

    private static android.content.SharedPreferences prefs() {
        return SharedPreferencesManager.with(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Idling for a whole second also advances the clock, so delayed posts such as the
        // long-press timeout and swipe animations run, not just ones already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void open(int tab, int listId) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        ((TabLayout) home.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        idle();
        list = home.findViewById(listId);
    }

    private List<String> names() {
        idle();
        List<String> names = new ArrayList<>();
        // Reads only attached child views, so the names are the rows currently laid out, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_contact_name)).getText().toString());
        return names;
    }

    private void search(int field, int button, String text) {
        EditText et = home.findViewById(field);
        et.requestFocus();
        // Focus is set on both the field and the activity's shadow, so code reading the activity's
        // current focus finds this field.
        shadowOf(home).setCurrentFocus(et);
        et.setText(text);
        home.findViewById(button).performClick();
    }

    /** Drags row i sideways by a share of the list's width, as a finger does, then lifts it. */
    private void swipe(int i, float share) {
        View row = list.getChildAt(i);
        // The drag starts at the row's centre and runs share times the list width, e.g. -0.8 on a
        // 480-pixel list moves 384 pixels to the left.
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f, dx = list.getWidth() * share;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart followed by a lift at 220 ms give the touch handling a gradual
        // drag it recognises as a swipe rather than a tap.
        for (int s = 1; s <= 10; s++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * s, MotionEvent.ACTION_MOVE, x + dx * s / 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private int favourites() {
        return db.getFavouriteContacts().getCount();
    }

    @Test
    public void contactsListedByNameOnceWithoutBlockedAndPaged() {
        // With 22 extra Zed contacts the full list has 25 entries (Ann, Bob, Cid and the Zeds; Dan
        // is blocked and Cy is not listed). The first page holds 19, and scrolling to the last
        // loaded position, 18, loads the remaining six.
        for (int i = 0; i < 22; i++) Phone.contact("Zed" + (10 + i), "9" + i);
        open(0, R.id.rv_contact_list);
        assertEquals(19, list.getAdapter().getItemCount());
        assertEquals("[Ann, Bob, Cid, Zed10]", names().subList(0, 4).toString());
        list.scrollToPosition(18);
        idle();
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void contactSearchByNameBlankNoMatchAndCross() {
        open(0, R.id.rv_contact_list);
        search(R.id.et_search_contact, R.id.iv_search_btn, "bo");
        assertEquals("[Bob]", names().toString());
        // A blank query only raises a toast.
        search(R.id.et_search_contact, R.id.iv_search_btn, " ");
        assertEquals("Please Enter Something", ShadowToast.getTextOfLatestToast());
        // Dan exists on the phone but is blocked, so searching for him finds nothing.
        search(R.id.et_search_contact, R.id.iv_search_btn, "dan");
        assertEquals("No contact found", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.iv_search_cross).performClick();
        assertEquals("[Ann, Bob, Cid]", names().toString());
    }

    @Test
    public void swipeLeftBlocksOnYesOnly() {
        // Bob is made a favourite first, so blocking him must also remove him from the favourites
        // table.
        db.insert_favourites(new FavouriteContactModel("Bob", "", "222", false));
        open(0, R.id.rv_contact_list);
        swipe(0, -0.8f);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("444,Dan", prefs().getString("pref_block_user", ""));
        // Row 1 is Bob because rows are sorted by name and Ann is row 0; saying yes appends his
        // entry after Dan's with "*".
        swipe(1, -0.8f);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("444,Dan*222,Bob", prefs().getString("pref_block_user", ""));
        assertFalse(db.CheckIsDataAlreadyInDBorNot("222"));
        assertEquals("[Ann, Cid]", names().toString());
    }

    @Test
    public void longPressAsksToBlockAndOpensNoChat() {
        open(0, R.id.rv_contact_list);
        View row = list.getChildAt(0);
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The second of idling between down and up exceeds the long-press timeout, so the lift is
        // not taken as a tap and no chat opens.
        idle();
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals("Are you sure you want to block this user?",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("444,Dan*111,Ann", prefs().getString("pref_block_user", ""));
    }

    @Test
    public void swipeRightFavouritesOnce() {
        open(0, R.id.rv_contact_list);
        swipe(0, 0.8f);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(db.CheckIsDataAlreadyInDBorNot("111"));
        // Favouriting Ann a second time must raise the "already" toast and leave one favourite,
        // and the contacts list keeps all three, since favouriting does not remove anyone.
        swipe(0, 0.8f);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already"));
        assertEquals(1, favourites());
        assertEquals("[Ann, Bob, Cid]", names().toString());
    }

    @Test
    public void favouritesListedAndSearched() {
        db.insert_favourites(new FavouriteContactModel("Ann", "", "111", false));
        db.insert_favourites(new FavouriteContactModel("Bob", "", "222", false));
        open(2, R.id.lv_contact_list_fav);
        assertEquals("[Ann, Bob]", names().toString());
        // The query matches regardless of case, so "BO" finds Bob.
        search(R.id.et_search_favorite, R.id.iv_search_btn_three, "BO");
        assertEquals("[Bob]", names().toString());
        home.findViewById(R.id.iv_search_cross_three).performClick();
        assertEquals("[Ann, Bob]", names().toString());
        search(R.id.et_search_favorite, R.id.iv_search_btn_three, "zed");
        assertEquals("No contact found", ShadowToast.getTextOfLatestToast());
        // An empty query raises the same toast as a blank one.
        search(R.id.et_search_favorite, R.id.iv_search_btn_three, "");
        assertEquals("Please Enter Something", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedFavouriteOpensItsOwnThread() {
        // An unrelated thread for 888 and 999 and a message from Bob are set up as well, so
        // opening the wrong or first thread would fail the checks below.
        Phone.thread("888", "999");
        Phone.sms("111", "hello ann", Telephony.Sms.MESSAGE_TYPE_INBOX, 1000);
        Phone.sms("222", "hello bob", Telephony.Sms.MESSAGE_TYPE_INBOX, 2000);
        db.insert_favourites(new FavouriteContactModel("Ann", "", "111", false));
        open(2, R.id.lv_contact_list_fav);
        list.getChildAt(0).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives Ann's own thread id in the "message_id" extra.
        assertEquals(String.valueOf(Phone.thread("111")), chat.getStringExtra("message_id"));
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ChatAdapter adapter = (ChatAdapter) ((RecyclerView) activity.findViewById(R.id.rv_chat)).getAdapter();
        assertEquals(1, adapter.messages.size());
        // The message model's getNumber returns the body text here, as the assertion shows.
        assertEquals("hello ann", adapter.messages.get(0).getNumber());
    }
}
