/*
 * Lists contacts with a name, number and checkbox for editing a group. Each checkbox tap writes
 * the checked state into that contact's model and adds the contact to, or removes it from, the
 * insertList passed to the constructor. That list is changed in place.
 */
package com.renvanex.nrtm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.EditGroupActivity;
import com.renvanex.nrtm.model.EditGroupContactModel;

import java.util.ArrayList;

public class EditGroupContactsAdapter extends RecyclerView.Adapter<EditGroupContactsAdapter.ViewHolder> {
    private ArrayList<EditGroupContactModel> contacts;
    private Context context;
    private String groupName;
    /**
     * The caller's list, changed only by checkbox taps. No method here replaces or clears it.
     */
    private ArrayList<EditGroupContactModel> insertList;

    public EditGroupContactsAdapter(EditGroupActivity myActivity, ArrayList<EditGroupContactModel> listData, String groupName, ArrayList<EditGroupContactModel> insertList) {
        this.contacts = listData;
        this.groupName = groupName;
        this.insertList = insertList;
        this.context = myActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listviewitem, parent, false);

        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.name.setText(contacts.get(position).getName());
        viewHolder.no.setText(contacts.get(position).getPhone_number());
        // The checked state is read from the model on every bind, so recycled rows show their own
        // contact's state. The tag holds the model, so a tap acts on the contact bound at tap time
        // rather than on a captured position.
        viewHolder.chkSelected.setChecked(contacts.get(position).getCheckedBox());
        viewHolder.chkSelected.setTag(contacts.get(position));
        // A click listener, unlike a checked-change listener, does not fire on the setChecked call
        // above, so binding never changes insertList.
        viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CheckBox cb = (CheckBox) v;
                EditGroupContactModel contact = (EditGroupContactModel) cb.getTag();
                // Checking marks the contact and appends it. Unchecking unmarks it and removes the
                // first entry equal to it from insertList.
                contact.setCheckedBox(cb.isChecked());
                if (cb.isChecked()) {
                    insertList.add(contact);
                } else {
                    insertList.remove(contact);
                }
            }

        });
    }

    @Override
    public int getItemCount() {

        return contacts.size();
    }

    /**
     * Swaps the displayed contacts and redraws. insertList is kept, so earlier picks stay in it.
     */
    public void updateRecyclerView(ArrayList<EditGroupContactModel> listData) {
        this.contacts = listData;
        Log.wtf("contacts_adapter", "contacts list size = " + listData.size());
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        private TextView no;

        private ImageView mImage;
        public CheckBox chkSelected;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            name = (TextView) itemLayoutView.findViewById(R.id.name);

            no = (TextView) itemLayoutView.findViewById(R.id.no);

            chkSelected = (CheckBox) itemLayoutView.findViewById(R.id.checkBox);
        }


    }

    /**
     * Removes the contact from the displayed list only. insertList is left as it is.
     */
    public void removeItem(int position) {
        contacts.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }
}
