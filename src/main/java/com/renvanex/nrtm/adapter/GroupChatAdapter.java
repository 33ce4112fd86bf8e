/*
 * Shows a list of ContactModel messages. Each row uses the outgoing MMS or outgoing SMS layout
 * according to its type, and GroupViewHolder.bind fills it with the message at that position.
 */
package com.renvanex.nrtm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.model.ContactModel;
import com.renvanex.nrtm.utility.GroupViewHolder;

import java.util.ArrayList;

public class GroupChatAdapter extends RecyclerView.Adapter<GroupViewHolder> implements ConstantsDefination {

    /**
     * Public and read on every bind. Changes to it only show after a notify call.
     */
    public ArrayList<ContactModel> messages;
    private Context context;

    public GroupChatAdapter(Context context) {
        this.context = context;
        this.messages = new ArrayList<>();
    }

    /**
     * This constructor leaves context null. The context is not read anywhere in this class.
     */
    public GroupChatAdapter(ArrayList<ContactModel> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than TYPE_MMS maps to TYPE_SMS, so onCreateViewHolder only ever sees
        // these two values.
        return messages.get(position).getType() == TYPE_MMS ? TYPE_MMS : TYPE_SMS;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GroupViewHolder holder;

        if (viewType == TYPE_MMS) {
            View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mms_outgoing, parent, false);
            holder = new GroupViewHolder(listItemView, TYPE_MMS);
        } else {
            View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms_outgoing, parent, false);
            holder = new GroupViewHolder(listItemView, TYPE_SMS);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder contactViewHolder, int pos) {
        ContactModel c = messages.get(pos);
        Log.v("sss", "123 Dateeeeeeeeeeeeeeee pos= " + pos);
        contactViewHolder.bind(c);
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }
}
