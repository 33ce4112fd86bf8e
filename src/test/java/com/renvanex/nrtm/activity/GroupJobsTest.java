/*
 * Robolectric tests that create, list, message and edit groups through the real activities, then
 * check the results in the DatabaseHelper singleton, the SMS shadow, the log and the views. Each
 * test seeds three stub contacts and makes AsyncTask work run inline. Most tests then call
 * create() to build a group through CreateGroupActivity before opening other screens, so the group
 * exists in the database before GroupChatActivity reads it. The row() helper forces a layout pass
 * so list children exist, and idle() drains the paused main looper so posted callbacks and adapter
 * updates have run before assertions.
 */
package com.renvanex.nrtm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.Phone;

/** Jobs 15-18: groups tab, create a group, group chat, edit a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    private DatabaseHelper db;

    @Before
    public void seed() throws Exception {
        Phone.install();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        Phone.contact("Ann", "111");
        Phone.contact("Bob", "222");
        Phone.contact("Cid", "333");
        // Running AsyncTask work directly on the calling thread makes background loading finish
        // synchronously, so a single looper idle is enough to deliver its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Runs everything queued on the paused main looper, such as onPostExecute callbacks and
        // adapter refreshes, which would otherwise never run in the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ViewGroup list, int i) {
        // Without a measure and layout pass the list has no child views and getChildAt returns
        // null. A fixed 480x800 size creates only the rows that fit, and i is a child index, which
        // equals the adapter position only while the list is unscrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Creates a group named name, ticking the first picks contacts (by name: Ann, Bob, Cid). */
    private void create(String name, int picks) {
        CreateGroupActivity a = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        // Lets the contact loading started during setup deliver its results before the name is
        // typed.
        idle();
        ((EditText) a.findViewById(R.id.et_create_group_name)).setText(name);
        // The contact list is looked up only after this click, because the rows to tick are read
        // from lv_list_groups_choose once the create step has run.
        a.findViewById(R.id.create_group).performClick();
        ListView list = a.findViewById(R.id.lv_list_groups_choose);
        for (int i = 0; i < picks; i++)
            row(list, i).findViewById(R.id.checkBox).performClick();
        // Done either saves the group or, with fewer than two ticked members, shows a toast and
        // stores nothing, as oneMemberIsRefused checks.
        a.findViewById(R.id.group_done).performClick();
    }

    @Test
    public void createdGroupIsListedInGroupsTab() {
        create("Team", 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(3);
        idle();
        View r = row((ListView) home.findViewById(R.id.lv_list_groups), 0);
        assertEquals("Team", text(r, R.id.group_name));
        assertEquals("2  Members", text(r, R.id.group_member));
    }

    @Test
    public void createScreenOnAPhoneWithNoContactsSaysSo() throws Exception {
        // Installing the phone again is expected to leave it with no contacts, as the asserted
        // toast requires, discarding the three seeded in seed().
        Phone.install();
        // A real thread pool moves the task off the test thread, so the loop polls up to 50 times
        // at 20 ms, about one second, idling the looper each time so the toast from the finished
        // task gets posted.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Robolectric.buildActivity(CreateGroupActivity.class).setup();
        for (int t = 0; t < 50 && ShadowToast.getTextOfLatestToast() == null; t++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("No contacts in your contact list.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneMemberIsRefused() {
        create("Team", 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("At least two members"));
        // A refused group must leave no group-name row behind.
        assertEquals(0, db.getGroupName().size());
    }

    private String logs() {
        // Collects only the GROUP_CHAT entries that begin with "sms sent to", in log order, so the
        // bracketed list can be compared exactly, e.g. "[sms sent to 111, sms sent to 222]".
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GROUP_CHAT")) {
            if (item.msg.startsWith("sms sent to")) sent.add(item.msg);
        }
        return sent.toString();
    }

    private GroupChatActivity openChat(String group) {
        // GroupChatActivity reads the group to open from the "Group_Name" extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("Group_Name", group);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, i).setup().get();
        idle();
        return chat;
    }

    @Test
    public void groupChatSendsToEveryMemberAndStores() {
        create("Team", 2);
        GroupChatActivity chat = openChat("Team");
        ((EditText) chat.findViewById(R.id.et_group_chat_msg)).setText("meet at 5");
        chat.findViewById(R.id.tv_send_group_chat).performClick();
        // The stock shadow keeps only the last send; the activity logs each member's send.
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Bob (222) is the second ticked member, so his send is the last one the shadow keeps.
        assertEquals("222:meet at 5", last.getDestinationAddress() + ":" + last.getText());
        assertEquals("[sms sent to 111, sms sent to 222]", logs());
        // One message is stored for the group even though it went out as two SMS.
        assertEquals(1, db.getStoreMessages("Team").size());
        // A freshly opened chat must show the message, proving it was read back from the database
        // rather than kept in memory.
        View r = row((RecyclerView) openChat("Team").findViewById(R.id.rv_group_chat), 0);
        assertEquals("meet at 5", text(r, R.id.tv_user_msgs));
    }

    @Test
    public void addMoreContactTickedThenUntickedStaysUntickedAndOut() {
        create("Team", 2);
        GroupChatActivity chat = openChat("Team");
        chat.findViewById(R.id.tv_edit_group_chat).performClick();
        // The edit screen is built from the intent the chat started, so it receives exactly the
        // extras the chat passed.
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.tv_add_more_edit_group).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView contacts = dialog.findViewById(R.id.rv_dialog_edit_group);
        row(contacts, 0).findViewById(R.id.checkBox).performClick();
        // The second click unticks the same contact; notifyItemChanged rebinds row 0, and row()
        // lays the list out again so the checked state is read after a rebind, not just from the
        // view that was clicked.
        row(contacts, 0).findViewById(R.id.checkBox).performClick();
        contacts.getAdapter().notifyItemChanged(0);
        idle();
        row(contacts, 0);
        assertFalse(((CheckBox) contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox)).isChecked());
        dialog.findViewById(R.id.tv_done_dialog_contacts).performClick();
        // The unticked contact must not be added, so the group keeps its two members.
        assertEquals(2, db.getSpecificGroupDetail("Team").size());
    }

    @Test
    public void editGroupAddsOnlyNonMembersRemovesAndRenames() {
        create("Team", 2);
        // A stored message lets the rename step check that messages move to the new group name.
        db.insertValuesInGroupMessages("Team", "hello", "", "0");
        GroupChatActivity chat = openChat("Team");
        chat.findViewById(R.id.tv_edit_group_chat).performClick();
        Intent editIntent = shadowOf(chat).getNextStartedActivity();
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, editIntent).setup().get();
        ListView members = edit.findViewById(R.id.lv_edit_group);

        edit.findViewById(R.id.tv_add_more_edit_group).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView contacts = dialog.findViewById(R.id.rv_dialog_edit_group);
        // Ann and Bob are already members, so the add dialog offers only Cid.
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("Cid", text(row(contacts, 0), R.id.name));
        row(contacts, 0).findViewById(R.id.checkBox).performClick();
        dialog.findViewById(R.id.tv_done_dialog_contacts).performClick();
        assertEquals(3, db.getSpecificGroupDetail("Team").size());
        assertEquals("3", db.getGroupSize("Team"));
        // The added member appears as the third row of the open edit screen without reopening it.
        assertEquals("Cid", text(row(members, 2), R.id.tv_edit_group_name));

        // Removing the first row (Ann) asks for confirmation, and only the positive button removes
        // her and lowers the stored size from "3" to "2".
        row(members, 0).findViewById(R.id.iv_remove_edit_group).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, db.getSpecificGroupDetail("Team").size());
        assertEquals("2", db.getGroupSize("Team"));
        assertEquals(2, members.getAdapter().getCount());

        ((EditText) edit.findViewById(R.id.et_tittle_chat_msg_group)).setText("Crew");
        // Fires the decor view's global layout listeners before leaving, so any listener the
        // activity registered there runs as it would on a device.
        edit.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        edit.onBackPressed();
        // The two activities were built separately, so the edit screen's result is handed to the
        // chat by hand; the chat must then show the new name, and members and messages must be
        // found under it.
        shadowOf(chat).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Crew", db.getGroupName().get(0).getGroup_name());
        assertEquals(2, db.getSpecificGroupDetail("Crew").size());
        assertEquals("Crew", ((TextView) chat.findViewById(R.id.tv_tittle_group_chat)).getText().toString());
        assertEquals(1, db.getStoreMessages("Crew").size());
    }
}
