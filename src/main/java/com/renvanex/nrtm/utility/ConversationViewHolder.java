/*
 * Binds a conversation row: the contact name, the last message text, a formatted last-message
 * time, and an avatar loaded with Picasso that falls back to a random dummy image from the hosting
 * HomeActivity. A tap opens ChatActivity with the conversation's name, thread id and number. When
 * delete mode is on, a checkbox writes its state into the model's selected status, so the
 * selection lives in the model rather than in the recycled view.
 */
package com.renvanex.nrtm.utility;

import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.ChatActivity;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.model.ConversationModel;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.Random;

public class ConversationViewHolder extends RecyclerView.ViewHolder {

    private ImageView mImage;
    private TextView mLabel, number, time;

    private AppCompatCheckBox checkBox;

    public ConversationViewHolder(final View itemView, ConversationModel conversationModel) {
        super(itemView);
        mImage = (ImageView) itemView.findViewById(R.id.iv_dummy_list_contact_sms);
        mLabel = (TextView) itemView.findViewById(R.id.tv_contact_name_sms);
        number = (TextView) itemView.findViewById(R.id.tv_contact_no_sms);
        time = (TextView) itemView.findViewById(R.id.tv_time_sms);
        checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox_convo);
    }

    /**
     * Called on every bind. The click listener is replaced each time so it captures the current
     * model rather than one from an earlier binding.
     */
    public void bind(final ConversationModel conversationModel, Boolean isDeleteEnable) {
        mLabel.setText(conversationModel.getName());
        number.setText(conversationModel.getMessage());

        try {
            // A null time empties the time field. Formatting errors are caught and logged.
            time.setText("");
            if (conversationModel.getLastMessageTime()!=null) {
                Date date = new Date(conversationModel.getLastMessageTime());
                time.setText("" + TimeUtils.getTimeInFormat(itemView.getContext(), date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conversationModel != null) {
                    Intent intent = new Intent(itemView.getContext(), ChatActivity.class);
                    intent.putExtra("contactNamee", conversationModel.getName());
                    intent.putExtra("message_id", conversationModel.getThread_id());
                    intent.putExtra("number", conversationModel.getNumber());
                    itemView.getContext().startActivity(intent);
                }
            }
        });
        setCheckBox(checkBox, conversationModel, isDeleteEnable);
        // Both a null and an empty image path load the random dummy drawable itself. Only a
        // non-empty path uses that drawable as a placeholder. Every branch casts the row's context
        // to HomeActivity.
        if (conversationModel.getImage() != null) {
            if (!conversationModel.getImage().isEmpty())
                Picasso.with(itemView.getContext()).load(conversationModel.getImage()).placeholder(((HomeActivity) itemView.getContext()).array_dummy_images[generateRandomNumber()]).error(R.drawable.ic_launcher).into(mImage);
            else
                Picasso.with(itemView.getContext()).load(((HomeActivity) itemView.getContext()).array_dummy_images[generateRandomNumber()]).error(R.drawable.ic_launcher).into(mImage);
        } else
            Picasso.with(itemView.getContext()).load(((HomeActivity) itemView.getContext()).array_dummy_images[generateRandomNumber()]).error(R.drawable.ic_launcher).into(mImage);

    }

    /**
     * The result indexes array_dummy_images, so that array needs at least nine entries.
     */
    public int generateRandomNumber() {
        Random random = new Random();
        // Gives 1 to 8.
        int min = 1;
        return min + random.nextInt(8);
    }

    /**
     * The listener is attached before setChecked. Any callback that setChecked fires therefore
     * writes the current model's own status back to it, instead of changing the model this row
     * showed before. Hidden mode uses GONE, so the box takes no space.
     */
    public void setCheckBox(CheckBox checkBox, final ConversationModel conversationModel, Boolean isDeleteEnable) {
        if (isDeleteEnable) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    conversationModel.setSelectedStatus(isChecked);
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
}
