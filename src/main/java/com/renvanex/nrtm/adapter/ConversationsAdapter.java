/*
 * Shows conversations as rows with a name, message text, formatted last-message time and an
 * avatar, and opens the chat screen when a row is tapped. changeDeleteMode turns on a delete mode
 * in which each row shows a checkbox. Each checkbox writes a selected flag into its model and
 * keeps a running count of checked rows. statusWait is true around each bind, so checked-state
 * changes made while binding are not counted. When the count reaches the list size, or falls below
 * it, the HomeActivity's conversation fragment is told to set its select-all checkbox.
 */
package com.renvanex.nrtm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.ChatActivity;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.model.ConversationModel;
import com.renvanex.nrtm.utility.TimeUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.ConversationViewHolder> {

    private Context context;
    public ArrayList<ConversationModel> listData;
    /**
     * When true, bound rows show their checkbox and get the counting listener. Otherwise
     * setCheckBox hides the checkbox.
     */
    private Boolean isDeleteEnable;
    /**
     * Number of checked rows. The checkbox listener raises and lowers it, and
     * updateAllSelectStatus resets it to 0 or the list size. It is compared with listData.size()
     * to drive the select-all checkbox.
     */
    private Integer selectedCount;
    /**
     * True only while onBindViewHolder runs. The checkbox listener skips all its work while it is
     * set.
     */
    private Boolean statusWait;

    public ConversationsAdapter(Context context, ArrayList<ConversationModel> listData) {
        this.listData = listData;
        this.context = context;
        isDeleteEnable = false;
        selectedCount = 0;
        statusWait = false;
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contact_sms, parent, false);
        // The holder's constructor does not keep the model it is given. bind reads each row from
        // listData by position instead.
        return new ConversationViewHolder(listItemView, listData.get(pos));
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder contactViewHolder, int pos) {
        // Binding calls setChecked to restore each row's state. With this flag raised, those calls
        // change neither selectedCount nor the model.
        statusWait = true;
        contactViewHolder.bind(pos);
        statusWait = false;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    /**
     * Replaces the backing list and redraws every row. selectedCount is left as it was.
     */
    public void updateList(ArrayList<ConversationModel> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        listData.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        private TextView mLabel;
        private TextView number;
        private TextView time;
        private ImageView mImage;
        private AppCompatCheckBox checkBox;

        public ConversationViewHolder(final View itemView, final ConversationModel conversationModel) {
            super(itemView);
            this.mImage = (ImageView) itemView.findViewById(R.id.iv_dummy_list_contact_sms);
            this.mLabel = (TextView) itemView.findViewById(R.id.tv_contact_name_sms);
            this.number = (TextView) itemView.findViewById(R.id.tv_contact_no_sms);
            this.time = (TextView) itemView.findViewById(R.id.tv_time_sms);
            this.checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox_convo);
        }

        /**
         * Reads everything from listData at the given position on each call, so a recycled holder
         * gets fresh text, time, click listener, checkbox state and avatar.
         */
        public void bind(final int position) {
            mLabel.setText(listData.get(position).getName());
            number.setText(listData.get(position).getMessage());

            try {
                // A null time empties the time view. Any exception from formatting is only
                // logged, and the rest of the row still binds.
                time.setText("");
                if (listData.get(position).getLastMessageTime() != null) {
                    Date date = new Date(listData.get(position).getLastMessageTime());
                    time.setText("" + TimeUtils.getTimeInFormat(itemView.getContext(), date));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The tap handler looks up the row with getAdapterPosition() when the tap happens, not
            // the bound position, so it still points at the right item after later inserts or
            // removals.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConversationModel tapped = listData.get(getAdapterPosition());
                    Intent intent = new Intent(itemView.getContext(), ChatActivity.class);
                    intent.putExtra("contactNamee", tapped.getName());
                    intent.putExtra("message_id", tapped.getThread_id());
                    intent.putExtra("number", tapped.getNumber());
                    itemView.getContext().startActivity(intent);
                }
            });
            // Shows the checkbox and restores its state in delete mode, or hides it otherwise.
            setCheckBox(checkBox, listData.get(position));
            // A non-empty image string is loaded with a random dummy placeholder. A null or empty
            // one loads a random dummy image directly. Any load failure shows the launcher icon.
            if (listData.get(position).getImage() != null) {
                if (!listData.get(position).getImage().isEmpty()) {
                    Picasso.with(itemView.getContext())
                            .load(listData.get(position).getImage())
                            .placeholder(((HomeActivity) itemView.getContext()).array_dummy_images[generateRandomNumber()])
                            .error(R.drawable.ic_launcher)
                            .into(mImage);
                } else {
                    Picasso.with(itemView.getContext())
                            .load(((HomeActivity) itemView.getContext()).array_dummy_images[generateRandomNumber()])
                            .error(R.drawable.ic_launcher)
                            .into(mImage);
                }
            } else {
                Picasso.with(itemView.getContext())
                        .load(((HomeActivity) itemView.getContext()).array_dummy_images[generateRandomNumber()])
                        .error(R.drawable.ic_launcher)
                        .into(mImage);
            }
        }

        /**
         * nextInt(8) gives 0..7, so the result is 1..8. It indexes the activity's dummy images
         * array, which therefore needs at least 9 entries.
         */
        public int generateRandomNumber() {
            Random random = new Random();
            return random.nextInt(8) + 1;
        }
    }

    /**
     * The listener is attached before the checked state is restored from the model. It is replaced
     * on every bind, so a recycled checkbox only updates the model it was last bound to.
     */
    public void setCheckBox(final CheckBox checkBox, final ConversationModel conversationModel) {
        if (isDeleteEnable) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!statusWait) {
                        conversationModel.setSelectedStatus(isChecked);
                        if (isChecked) {
                            // For example, with 5 rows of which 3 are checked, checking one more
                            // makes the count 4, and the select-all checkbox is set to false.
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        setSelectAllCheckBox();
                    }
                }
            });
            if (conversationModel.getSelectedStatus()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the mode, schedules a redraw of all rows, then clears every selection and resets the
     * count to 0. The redraw only runs later, so the rows show the cleared flags.
     */
    public void changeDeleteMode(Boolean status) {
        this.isDeleteEnable = status;
        notifyDataSetChanged();
        updateAllSelectStatus(false);
    }

    /**
     * Sets every model's selected flag to status. In delete mode each row that changed is rebound
     * so its checkbox matches. The count becomes the list size or 0; for example, selecting all of
     * 5 rows gives 5.
     */
    public void updateAllSelectStatus(Boolean status) {
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).getSelectedStatus() != status) {
                listData.get(i).setSelectedStatus(status);
                if (this.isDeleteEnable) {
                    notifyItemChanged(i);
                }
            }
        }
        if (status) {
            selectedCount = listData.size();
        } else {
            selectedCount = 0;
        }
    }

    /**
     * Compares the count with the list size and passes the result to the HomeActivity's
     * conversation fragment. For example, 5 of 5 gives true and 4 of 5 gives false.
     */
    private void setSelectAllCheckBox() {
        if (selectedCount == listData.size()) {
            Log.i("xx", "chkBox - All - setSelectAllCheckBox - true");
            ((HomeActivity) context).conversationFragment.updateSelectAllCheckBox(true);
        } else {
            Log.i("xx", "chkBox - All - setSelectAllCheckBox - false");
            ((HomeActivity) context).conversationFragment.updateSelectAllCheckBox(false);
        }
    }
}
