/*
 * Backs a ListView of blocked numbers, each row showing a name and number plus an unblock control.
 * Tapping the control opens a yes/no dialog. YES asks the hosting BlockUsersActivity to remove the
 * entry at that position, so the context passed in must be that activity.
 */
package com.renvanex.nrtm.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.BlockUsersActivity;
import com.renvanex.nrtm.model.BlockListModel;

import java.util.List;

/**
 * This adapter to inflate custom list view item(i.e With Name and Phone Number)
 */
public class UnblockListAdapter extends BaseAdapter {
    private Context context;
    private List<BlockListModel> rowItemsList;

    public UnblockListAdapter(Context context, List<BlockListModel> rowItemsList) {
        this.context = context;
        this.rowItemsList = rowItemsList;
    }

    @Override
    public int getCount() {
        return rowItemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItemsList.get(position);
    }

    /**
     * indexOf returns the first index of an equal item. With duplicates the id can be lower than
     * the position; for example, equal items at 0 and 2 both get id 0.
     */
    @Override
    public long getItemId(int position) {
        return rowItemsList.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // On the first use of a row, the views are found once and cached in the row's tag.
        // Recycled rows take the cached holder instead of searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.unblock_list_item, parent, false);
            holder.blocked_name = (TextView) convertView
                    .findViewById(R.id.blocked_name);
            holder.blocked_phoneno = (TextView) convertView
                    .findViewById(R.id.blocked_phoneno);
            holder.tv_unblock_list_item=(TextView) convertView.findViewById(R.id.tv_unblock_list_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BlockListModel rowItem = (BlockListModel) getItem(position);
        holder.blocked_name.setText(rowItem.getPhone_name());
        holder.blocked_phoneno.setText(rowItem.getPhone_number());
        // Set again on every call, so a recycled row's control acts on the position it now shows.
        holder.tv_unblock_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(position);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        private TextView blocked_name, blocked_phoneno,tv_unblock_list_item;
    }

    /**
     * Alert Dialog for UnBlock
     *
     * @param position for which position user to unblock
     */
    public void showAlertDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Unblock");
        alertDialog.setMessage("Are you sure want to Unblock this user?");
        alertDialog.setIcon(R.drawable.delete);
        // The position was captured when the dialog opened, and that index is what the activity
        // removes.
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((BlockUsersActivity) context).removeItemFromPreferences(position);
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // NO only closes the dialog; the list is unchanged.
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void updateList(List<BlockListModel> rowItemsList) {
        this.rowItemsList = rowItemsList;
        notifyDataSetChanged();
    }
}
