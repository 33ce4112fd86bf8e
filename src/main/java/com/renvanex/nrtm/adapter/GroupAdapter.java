/*
 * Backs a ListView of groups, each row showing the group's name and member count. Every getView
 * call inflates a new row and ignores convertView, and the Holder lives only for that call.
 */
package com.renvanex.nrtm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.model.GroupModel;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    ArrayList<GroupModel> groupList;


    public GroupAdapter(Context context, ArrayList<GroupModel> group) {
        groupList = group;
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return groupList.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the GroupModel.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView;

        // Inflating with a null parent means the root layout parameters from the XML are not
        // applied to the row.
        rowView = layoutInflater.inflate(R.layout.fourfragment_listitems, null);
        holder.group_name = (TextView) rowView.findViewById(R.id.group_name);
        holder.group_member = (TextView) rowView.findViewById(R.id.group_member);
        holder.group_image = (ImageView) rowView.findViewById(R.id.group_image);

        holder.group_name.setText(groupList.get(position).getGroup_name());
        // For example, a group of size 3 shows "3  Members".
        holder.group_member.setText(groupList.get(position).getSize() + "  Members");
        return rowView;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void updateList(ArrayList<GroupModel> list) {
        this.groupList = list;
        notifyDataSetChanged();
    }

    public class Holder {
        TextView group_name, group_member;
        ImageView group_image;

    }
}
