/*
 * Shows the contacts as name, number and an optional checkbox. On every bind, each box is derived
 * from the shared group_member list by phone number. Clicking a box adds the contact, tagged with
 * the group name, to that list or removes it. The caller reads the picks from the same list, since
 * this adapter never copies it.
 */
package com.renvanex.nrtm.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.model.GroupContactModel;

import java.util.ArrayList;

/**
 * Contacts to pick for a new group. group_member is the list the activity passed in, so the picks
 * survive a search and its clearing; a contact counts as picked when its number is in it.
 */
public class CreateGroupAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GroupContactModel> contacts;
    private String groupName;
    private boolean showCheckBox;
    public ArrayList<GroupContactModel> group_member;

    public CreateGroupAdapter(ArrayList<GroupContactModel> contacts, Context context, String groupName, boolean showCheckBox, ArrayList<GroupContactModel> group_member) {
        this.contacts = contacts;
        this.context = context;
        this.groupName = groupName;
        this.showCheckBox = showCheckBox;
        this.group_member = group_member;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses its ViewHolder, so views are looked up only once per row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listviewitem, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.no = (TextView) convertView.findViewById(R.id.no);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GroupContactModel contact = contacts.get(position);
        holder.name.setText(contact.getName());
        holder.no.setText(contact.getPhone());
        holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        // The state is recomputed on every bind, because a recycled box would otherwise keep the
        // state of the contact it showed before.
        holder.checkBox.setChecked(indexOfMember(contact.getPhone()) >= 0);
        // A new listener replaces the one from the previous bind, so it always refers to the
        // contact now shown.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the state after the click.
                if (((CheckBox) v).isChecked()) {
                    contact.setGroup_name(groupName);
                    group_member.add(contact);
                } else if (indexOfMember(contact.getPhone()) >= 0) {
                    // This removes the first member with the same phone number.
                    group_member.remove(indexOfMember(contact.getPhone()));
                }
                Log.i("CREATE_GROUP", "group_member size = " + group_member.size());
            }
        });
        return convertView;
    }

    /**
     * A linear scan comparing phone numbers with equals, returning -1 when no member matches.
     */
    private int indexOfMember(String phone) {
        for (int i = 0; i < group_member.size(); i++) {
            if (group_member.get(i).getPhone().equals(phone))
                return i;
        }
        return -1;
    }

    public class ViewHolder {
        private TextView name, no;
        private CheckBox checkBox;
    }
}
