/*
 * Shows the blocked contacts kept in one SharedPreferences string and lets the user remove them.
 * onCreate finds the views, creates the empty list and binds the adapter to that same list before
 * loading it. After that, loads and removals only change the list and notify the adapter. Loading
 * parses the stored string into BlockListModel items, and removeItemFromPreferences rebuilds the
 * string from the items that remain and writes it back.
 */
package com.renvanex.nrtm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.adapter.UnblockListAdapter;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.model.BlockListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BlockUsersActivity extends Activity implements ConstantsDefination, View.OnClickListener {

    private ListView unblocklistview;
    private TextView tv_text_blocked_user;
    private ImageView miv_back;
    private List<BlockListModel> blockListModelsList;
    private UnblockListAdapter unblockListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySmsApplication.crashLytics(this);
        setContentView(R.layout.activity_unblock_list);
        findIDs();
        init();
        setClickListener();
        setAdapters();
        // run() is called directly, so loading happens synchronously on the UI thread, after
        // setAdapters has created the adapter that updateList needs.
        new Runnable() {
            @Override
            public void run() {
                getBlockUsersFromPref();
            }
        }.run();
    }

    private void findIDs() {
        unblocklistview = (ListView) findViewById(R.id.unblocklistview);
        tv_text_blocked_user = (TextView) findViewById(R.id.tv_text_blocked_user);
        miv_back = (ImageView) findViewById(R.id.iv_back_block_user);
    }

    private void init() {
        blockListModelsList = new ArrayList<>();
    }

    private void setClickListener() {
        miv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_block_user:
                onBackPressed();
                break;
        }
    }

    private void setAdapters() {
        unblockListAdapter = new UnblockListAdapter(this, blockListModelsList);
        unblocklistview.setAdapter(unblockListAdapter);
    }

    // Stored as "number,name" entries separated by '*'
    private void getBlockUsersFromPref() {
        // A missing key gives an empty string, which shows the no-blocked-users text and hides the
        // list.
        String block_users_list = SharedPreferencesManager.with(MySmsApplication.getInstance()).getString("pref_block_user", "");
        if (block_users_list.isEmpty()) {
            tv_text_blocked_user.setVisibility(View.VISIBLE);
            unblocklistview.setVisibility(View.GONE);
        } else {
            // Entries are separated by '*', e.g. "123,Ann*456,Bob" gives "123,Ann" and "456,Bob".
            LinkedList<String> blockList = new LinkedList<>(Arrays.asList(block_users_list.split("\\*")));
            if (blockList.size() > 0) {
                ArrayList<BlockListModel> listData = new ArrayList<>();
                for (int i = 0; i < blockList.size(); i++) {

                    // Splits on a comma with any surrounding spaces, so "123 , Ann" gives number
                    // 123 and name Ann; entries with fewer than two parts are skipped.
                    String[] split = blockList.get(i).split("\\s*,\\s*");
                    if (split.length >= 2) {
                        BlockListModel blockListModel = new BlockListModel(split[0], split[1]);
                        listData.add(blockListModel);
                    }
                }
                // Appends to the list the adapter was built with, then passes that list to
                // updateList.
                blockListModelsList.addAll(listData);
                unblockListAdapter.updateList(blockListModelsList);
                listData.clear();
            }
        }
    }

    public void removeItemFromPreferences(int position) {
        // position indexes blockListModelsList; an out-of-range value throws before anything is
        // saved.
        blockListModelsList.remove(position);
        unblockListAdapter.notifyDataSetChanged();
        String block_user = "";
        // Re-joins the remaining items in the same format that loading parses, e.g. two items give
        // "123,Ann*456,Bob"; removing the last item stores an empty string.
        for (int i = 0; i < blockListModelsList.size(); i++) {
            String number_name = blockListModelsList.get(i).getPhone_number() + "," + blockListModelsList.get(i).getPhone_name();
            if (i == 0) {
                block_user = number_name;
            } else {
                block_user = block_user + "*" + number_name;
            }
        }

        SharedPreferencesManager.with(this).edit().putString("pref_block_user", block_user).apply();
        setIfBlockListIsEmpty();
    }

    /**
     * Checks the stored string, not the list; an empty value shows the no-blocked-users text.
     */
    private void setIfBlockListIsEmpty() {
        if (SharedPreferencesManager.with(this).getString("pref_block_user", "").isEmpty())
            tv_text_blocked_user.setVisibility(View.VISIBLE);
    }
}
