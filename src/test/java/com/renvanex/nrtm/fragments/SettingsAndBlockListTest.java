/*
 * Robolectric tests for the settings tab of HomeActivity and for BlockUsersActivity. Each test
 * changes a control, reads the SharedPreferences value it wrote, then often builds a new activity
 * to check that the value is shown again. Phone.install runs before every test, so each one starts
 * with empty providers and a new DatabaseHelper. AsyncTask work runs at once on the calling
 * thread. settings() always builds a new HomeActivity, so calling it a second time is how a test
 * checks what gets reloaded.
 */
package com.renvanex.nrtm.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.BlockUsersActivity;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.database.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.Phone;

/** Jobs 19 (settings), 20 (restrict off) and 21 (block list). */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndBlockListTest {

    /**
     * Paired with KEYS by index: clicking SWITCHES[i] must write the key KEYS[i]. The tests also
     * rely on this order, because even indexes are expected to start checked.
     */
    private static final int[] SWITCHES = {R.id.notify_switch, R.id.sound_switch, R.id.vibrate_switch, R.id.switch_restrict_messages};
    private static final String[] KEYS = {"pref_notification", "pref_sound", "pref_vibration", "pref_restrict_msgs"};

    @Before
    public void seed() throws Exception {
        Phone.install();
        // AsyncTasks run inline on the calling thread, so their database and preference writes
        // have finished by the time a click or setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static SharedPreferences prefs() {
        return SharedPreferencesManager.with(RuntimeEnvironment.getApplication());
    }

    /** Starts the app and opens the settings tab. */
    private static HomeActivity settings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.sliding_tabs)).getTabAt(4).select();
        // Idling the main looper lets the selected tab's fragment attach and inflate; otherwise
        // findViewById could return null.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void switchesAreSavedAndShownAgain() {
        // With only sound turned off, the first loop expects the states true, false, true, false
        // for notify, sound, vibrate and restrict (i % 2 == 0). Each click flips them to false,
        // true, false, true, which the rebuilt activity must show (i % 2 == 1).
        prefs().edit().putBoolean("pref_sound", false).apply();
        HomeActivity home = settings();
        for (int i = 0; i < SWITCHES.length; i++) {
            SwitchCompat s = home.findViewById(SWITCHES[i]);
            boolean was = s.isChecked();
            assertEquals(KEYS[i], i % 2 == 0, was);
            s.performClick();
            // `was` serves as the default, so if the click saved nothing the read returns `was`
            // and the check for !was fails.
            assertEquals(KEYS[i], !was, prefs().getBoolean(KEYS[i], was));
        }
        home = settings();
        for (int i = 0; i < SWITCHES.length; i++)
            assertEquals(KEYS[i], i % 2 == 1, ((SwitchCompat) home.findViewById(SWITCHES[i])).isChecked());
    }

    @Test
    public void delayStepsAreSavedAndShownAgain() {
        // Maps seek bar progress to the stored seconds. For example, progress 3 must store 60 and
        // show "60 sec".
        int[] seconds = {0, 15, 30, 60, 90, 120};
        HomeActivity home = settings();
        // Counting down from 5 to 0 means each step stores a value different from the one stored
        // just before, so a save that did not happen fails the check.
        for (int step = 5; step >= 0; step--) {
            SeekBar bar = home.findViewById(R.id.dotted_seekbar);
            bar.setProgress(step);
            // setProgress alone does not save. The listener's onStopTrackingTouch is called
            // directly, as it would be when a finger lifts.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(seconds[step], prefs().getInt("shared_pref_seek_bar", -1));
            // A new activity has to read the value back from preferences, so this proves it was
            // stored and reloaded, not just kept in the old view.
            home = settings();
            assertEquals(step, ((SeekBar) home.findViewById(R.id.dotted_seekbar)).getProgress());
            assertEquals(seconds[step] + " sec", ((TextView) home.findViewById(R.id.tv_start_timer)).getText().toString());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void delayBarDrawsItsStepDots() {
        View bar = settings().findViewById(R.id.dotted_seekbar);
        // NATIVE graphics mode makes draw() produce real pixels, so the dots can be checked by
        // sampling one pixel of the rendered bar.
        Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot));
        assertEquals(0xFF555555, shot.getPixel(bar.getWidth() / 5, bar.getHeight() / 2));
    }

    @Test
    public void blockListOpensFromSettings() {
        HomeActivity home = settings();
        home.findViewById(R.id.tv_setting_blocklist).performClick();
        // Robolectric records the intent instead of launching it, so this only checks which
        // activity was asked for.
        assertEquals(BlockUsersActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restrictOffMovesKeptTextsIntoTheInbox() {
        // The preference and the two kept texts are written before settings() builds the activity,
        // so it starts with restrict on and finds something to move.
        prefs().edit().putBoolean("pref_restrict_msgs", true).apply();
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertValuesInRestrict("111", "kept one", null);
        db.insertValuesInRestrict("222", "kept two", null);
        HomeActivity home = settings();
        SwitchCompat restrict = home.findViewById(R.id.switch_restrict_messages);
        assertTrue(restrict.isChecked());
        restrict.performClick();
        assertFalse(prefs().getBoolean("pref_restrict_msgs", true));
        // Switching restrict off must empty the app's restrict table and write each text into the
        // provider's inbox.
        assertEquals(0, db.getStoreRestrictedMessages().size());
        // Sorting by address makes the row order fixed: "111" comes before "222".
        Cursor c = home.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"address", "body"}, null, null, "address");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("111 kept one", c.getString(0) + " " + c.getString(1));
        c.moveToNext();
        assertEquals("222 kept two", c.getString(0) + " " + c.getString(1));
        c.close();
    }

    private static BlockUsersActivity blockList(String pref) {
        // Entries are separated by '*' and each entry is "number,name". The preference is written
        // before the build because the activity reads it when it is created.
        prefs().edit().putString("pref_block_user", pref).apply();
        return Robolectric.buildActivity(BlockUsersActivity.class).setup().get();
    }

    private static View row(ListView list, int i) {
        // The list is measured and laid out at 480x800 on every call so that child views exist for
        // the current adapter contents. Without layout, getChildAt can return null, including
        // after a removal.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    @Test
    public void blockListShowsUnblocksAndEmpties() {
        BlockUsersActivity a = blockList("111,Ann*222,Bob*333,Cid");
        ListView list = a.findViewById(R.id.unblocklistview);
        View empty = a.findViewById(R.id.tv_text_blocked_user);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bob", ((TextView) row(list, 1).findViewById(R.id.blocked_name)).getText().toString());
        assertEquals("222", ((TextView) row(list, 1).findViewById(R.id.blocked_phoneno)).getText().toString());
        assertEquals(View.GONE, empty.getVisibility());

        // Each pass removes one row and expects the string that remains. First row 1 (Bob) goes,
        // leaving "111,Ann*333,Cid". Then row 0 (Ann) goes, leaving "333,Cid". Then row 0 (Cid)
        // goes, leaving "". The startsWith check picks row 1 only for the first pass.
        for (String left : new String[]{"111,Ann*333,Cid", "333,Cid", ""}) {
            row(list, left.startsWith("111") ? 1 : 0).findViewById(R.id.tv_unblock_list_item).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling after the positive button lets the removal and its preference write finish
            // before the stored value is compared.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, prefs().getString("pref_block_user", null));
        }
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // A list that starts empty must also show the empty text, not only a list emptied by
        // unblocking.
        assertEquals(View.VISIBLE, blockList("").findViewById(R.id.tv_text_blocked_user).getVisibility());
    }
}
