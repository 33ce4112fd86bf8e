/*
 * Shows ContactModel items in a RecyclerView, one list_contact row per item, with
 * ContactsViewHolder doing the binding. The list is held by reference, not copied.
 * updateRecyclerView swaps the whole list and redraws everything, while removeItem deletes from
 * that same list and animates just the one row.
 */
package com.renvanex.nrtm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.model.ContactModel;
import com.renvanex.nrtm.utility.ContactsViewHolder;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder> {
    private ArrayList<ContactModel> contacts;

    public ContactsAdapter(ArrayList<ContactModel> contacts) {
        this.contacts = contacts;
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View listItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_contact, parent, false);
        return new ContactsViewHolder(listItemView);
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder contactViewHolder, int pos) {
        ContactModel c = contacts.get(pos);
        contactViewHolder.bind(c);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public void updateRecyclerView(ArrayList<ContactModel> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index; the entry is removed before notifyItemRemoved so the item
     * count already matches.
     */
    public void removeItem(int position) {
        contacts.remove(position);
        notifyItemRemoved(position);
    }
}
