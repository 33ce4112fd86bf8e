/*
 * Robolectric tests of HomeActivity's launch: a five-tab icon layout opened on the conversations
 * page, its fragments surviving recreation, Fabric being started, and the prompt to become the
 * default SMS app. setUp clears Fabric's static singleton by reflection before each test, so an
 * initialized Fabric can only come from this launch. start() builds and resumes the activity and
 * drains the main looper so the tabs and the dialog exist before the checks.
 */
package com.renvanex.nrtm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.renvanex.nrtm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import io.fabric.sdk.android.Fabric;
import stubs.Phone;

/** Jobs 1 and 22: the app starts with five icon tabs on conversations, asks to be the default SMS app, starts Fabric. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Fabric keeps its instance in a private static field that survives between tests, so it
        // is nulled here; otherwise isInitialized() would already be true from an earlier test.
        java.lang.reflect.Field f = Fabric.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
        Phone.install();
    }

    private static HomeActivity start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void startsOnConversationsWithFiveIconTabsAndFabric() {
        HomeActivity home = start();
        TabLayout tabs = home.findViewById(R.id.sliding_tabs);
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
            // Tabs carry only icons, so each one must have an icon and a null text.
            assertNull(tabs.getTabAt(i).getText());
        }
        // Position 1, the conversations page, is both the selected tab and the pager's current
        // item, so tab and pager stay in step at launch.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(Fabric.isInitialized());
    }

    @Test
    public void recreatedHomeKeepsThePagersOwnFragments() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // fields must point at fragments that are attached after the rebuild, not at new detached
        // copies.
        HomeActivity home = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.conversationFragment.isAdded());
        assertTrue(home.favoriteFragment.isAdded());
    }

    @Test
    public void defaultAppPromptYesAsksToChangeDefault() {
        HomeActivity home = start();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Make this Default App", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent change = shadowOf(home).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, change.getAction());
        // The change-default request must name this app's own package.
        assertEquals("com.renvanex.nrtm", change.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void noPromptWhenDefaultAndNoDoesNothing() {
        HomeActivity home = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answering no must start nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        ShadowDialog.reset();
        // Once this app is the default SMS package, a fresh launch must show no prompt; the reset
        // makes sure a dialog from the first launch is not mistaken for a new one.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.renvanex.nrtm");
        start();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes when no dialog was created or one exists but is not showing.
        assertFalse(latest != null && latest.isShowing());
    }
}
