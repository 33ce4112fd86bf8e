/*
 * Backs a ListView of one group's members, showing each member's name and number with a remove
 * icon. Tapping the icon opens a YES/NO dialog, and YES runs removeMember. removeMember deletes
 * the member's row in DatabaseHelper, stores a group size one lower than before, then removes the
 * entry from the members list and redraws. The adapter keeps the list it was given rather than a
 * copy, so the caller's list shrinks as well.
 */
package com.renvanex.nrtm.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.model.GroupContactModel;
import com.renvanex.nrtm.model.GroupModel;

import java.util.ArrayList;

/**
 * Members of one group; the cross removes a member after a confirm, from the group table too.
 */
public class EditGroupAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GroupContactModel> members;
    /**
     * Key for every DatabaseHelper call, both for the member delete and for the group's size row.
     */
    private String groupName;

    public EditGroupAdapter(ArrayList<GroupContactModel> members, Context context, String groupName) {
        this.members = members;
        this.context = context;
        this.groupName = groupName;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_edit_group, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.tv_edit_group_name);
            holder.no = (TextView) convertView.findViewById(R.id.tv_edit_group_no);
            holder.remove = (ImageView) convertView.findViewById(R.id.iv_remove_edit_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(members.get(position).getName());
        holder.no.setText(members.get(position).getPhone());
        // The listener is set again on every bind, so a recycled row always removes the position
        // it is showing now, not the one it was first built for.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(position);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        private TextView name, no;
        private ImageView remove;
    }

    /**
     * The position is captured when the icon is tapped and used only if YES is pressed.
     */
    private void showAlertDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Remove");
        alertDialog.setMessage("Are you sure want to remove this member?");
        alertDialog.setIcon(R.drawable.delete);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeMember(position);
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // NO only closes the dialog; nothing in the database or the list changes.
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    private void removeMember(int position) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        // The member is matched by group name and member name, not by phone or id.
        databaseHelper.deleteSpecificContactInGroup(groupName, members.get(position).getName());
        // The new size comes from the stored value, not from members.size(): a stored "5" gives 4,
        // which is written back as the string "4".
        int size = Integer.parseInt(databaseHelper.getGroupSize(groupName)) - 1;
        databaseHelper.update_group_name(new GroupModel(groupName, String.valueOf(size)));
        Log.i("EDIT_GROUP", "removed " + members.get(position).getName() + ", size = " + size);
        // The member is removed from the list only after the database calls and the log line have
        // read its name, because removing it shifts later members down one place.
        members.remove(position);
        // Redraws the rows so each one rebinds its remove listener to its new position.
        notifyDataSetChanged();
    }
}
