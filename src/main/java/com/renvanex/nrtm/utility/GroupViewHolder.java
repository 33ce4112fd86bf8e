/*
 * Binds a chat bubble that is either an image or a text message, chosen once in the constructor
 * from the view type. Image rows load the picture with Picasso, scaled to a 150-pixel square. Text
 * rows show the contact's name field as the message. In both layouts the selection checkbox is
 * made invisible.
 */
package com.renvanex.nrtm.utility;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.model.ContactModel;
import com.squareup.picasso.Picasso;

public class GroupViewHolder extends RecyclerView.ViewHolder implements ConstantsDefination {

    private ImageView image;
    private ContactModel mBoundContact;
    private static final int MAX_WIDTH = 150;
    private static final int MAX_HEIGHT = 150;
    private TextView time;
    private CheckBox checkBox;
    private TextView message;

    /**
     * Only the views of the chosen layout are looked up and the others stay null, so bind must
     * receive a contact whose type matches the one given here.
     */
    public GroupViewHolder(final View itemView, int type) {
        super(itemView);
        // Type 1 is an image message
        if (type == TYPE_MMS) {
            image = (ImageView) itemView.findViewById(R.id.iv_user_msgs_image);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_chat);
            checkBox.setVisibility(View.INVISIBLE);
        } else {
            time = (TextView) itemView.findViewById(R.id.time);
            message = (TextView) itemView.findViewById(R.id.tv_user_msgs);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_chat);
            checkBox.setVisibility(View.INVISIBLE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBoundContact != null) {

                }
            }
        });
    }

    public void bind(ContactModel contact) {
        mBoundContact = contact;
        // skipMemoryCache keeps these images out of Picasso's memory cache. BitmapTransform is
        // given the same 150 limits.
        if (contact.getType() == TYPE_MMS)
            Picasso.with(itemView.getContext()).load(contact.getImage()).transform(new BitmapTransform(MAX_WIDTH, MAX_HEIGHT)).skipMemoryCache().resize(size, size).centerInside().into(image);
        else
            message.setText(contact.getName());
    }

    /**
     * ceil(sqrt(150 * 150)) is 150, so resize targets 150 by 150, and centerInside keeps the
     * aspect ratio within that box.
     */
    int size = (int) Math.ceil(Math.sqrt(MAX_WIDTH * MAX_HEIGHT));
}
