/*
 * Robolectric tests of the groups tab on HomeActivity and of a blank rename on EditGroupActivity.
 * seed() stores two groups directly through DatabaseHelper, Family with three members and Team
 * with two, so the screens read existing data without going through group creation. The tab test
 * lists the groups, runs blank, matching and unmatched searches by button and keyboard, opens a
 * filtered result and clears the search, checking the adapter count and row texts after each step.
 */
package com.renvanex.nrtm.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.EditGroupActivity;
import com.renvanex.nrtm.activity.GroupChatActivity;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.model.GroupContactModel;
import com.renvanex.nrtm.model.GroupModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.Phone;

/** Job 15 (groups tab: list, search, blank search, tap a search result) and job 18's blank rename. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTabTest {

    @Before
    public void seed() throws Exception {
        Phone.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        group("Family", "Ann:111", "Bob:222", "Cid:333");
        group("Team", "Ann:111", "Bob:222");
    }

    private static void group(String name, String... members) {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The group row stores its size as the member count in text, e.g. "3" for Family, which
        // the tab shows as "3  Members".
        db.insert_group_name(new ArrayList<>(Arrays.asList(new GroupModel(name, String.valueOf(members.length)))));
        ArrayList<GroupContactModel> list = new ArrayList<>();
        for (String m : members) {
            // Each member is given as "name:number", e.g. "Ann:111", and is tagged with the
            // group's name so lookups by group find it.
            GroupContactModel c = new GroupContactModel(m.split(":")[0], m.split(":")[1]);
            c.setGroup_name(name);
            list.add(c);
        }
        db.insert_group_contact(list);
    }

    private static String row(ListView list, int i, int id) {
        // A fixed-size layout pass creates the list's child views, which otherwise would not exist
        // for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void groupsTabListsSearchesAndOpensTheTappedResult() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.sliding_tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.findViewById(R.id.lv_list_groups);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Family", row(list, 0, R.id.group_name));
        assertEquals("3  Members", row(list, 0, R.id.group_member));
        assertEquals("2  Members", row(list, 1, R.id.group_member));

        EditText search = home.findViewById(R.id.et_search_create_grp);
        shadowOf(home).setCurrentFocus(search); // the field the user types in holds focus
        search.setText("  ");
        // A blank query raises a toast and leaves both groups listed.
        home.findViewById(R.id.iv_search_btn_four).performClick();
        assertEquals("Please Enter Group Name", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        search.setText("tea");
        // The keyboard's done action runs the same search as the button, narrowing the list to
        // Team.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Team", row(list, 0, R.id.group_name));
        search.setText("chess");
        // A query that matches nothing raises a toast but keeps the previous filtered result on
        // screen.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("No Group Found", ShadowToast.getTextOfLatestToast());
        assertEquals("Team", row(list, 0, R.id.group_name));
        // Position 0 is read from the filtered list, so the tap must open Team, not Family, which
        // is first in the full list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Team", chat.getStringExtra("Group_Name"));
        // Clearing the search brings back both groups.
        home.findViewById(R.id.iv_search_cross_four).performClick();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void doneWithBlankGroupNameAlertsAndKeepsTheOldName() {
        // EditGroupActivity reads the group to edit from the "key_group_name" extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditGroupActivity.class).putExtra("key_group_name", "Team");
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, i).setup().get();
        EditText name = edit.findViewById(R.id.et_tittle_chat_msg_group);
        name.setText(" ");
        // Pressing done with a blank name must show an alert and put the old name back in the
        // field instead of renaming.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Group Name Can't be Empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Team", name.getText().toString());
    }
}
