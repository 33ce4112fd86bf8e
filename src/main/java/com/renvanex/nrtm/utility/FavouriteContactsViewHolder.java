/*
 * Binds one row of a checkable contact list by position, from a list shared with the caller. The
 * checkbox shows the model's checked flag. A user change updates that flag and also adds or
 * removes the contact in HomeActivity.selectedContacts, so the selection survives recycling and
 * the activity can see it. Photos load through Picasso with a random dummy placeholder.
 */
package com.renvanex.nrtm.utility;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.model.FavouriteContactModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class FavouriteContactsViewHolder extends RecyclerView.ViewHolder {

    private ImageView mImage;
    private TextView mLabel, number;
    /**
     * The list is held by reference, so bind reads its current contents, and pos must be a valid
     * index into it.
     */
    ArrayList<FavouriteContactModel> contacts  = null;
    private CheckBox checkBox;

    public FavouriteContactsViewHolder(final View itemView, ArrayList<FavouriteContactModel> contacts) {
        super(itemView);
        mImage = (ImageView) itemView.findViewById(R.id.fav_pic);
        mLabel = (TextView) itemView.findViewById(R.id.tv_contact_name);
        number = (TextView) itemView.findViewById(R.id.tv_contact_no);
        checkBox=(CheckBox)itemView.findViewById(R.id.checkBox);
        this.contacts = contacts;
    }

    public void bind(final int pos) {
        final FavouriteContactModel contact = contacts.get(pos);
        mLabel.setText(contact.getName());
        number.setText(contact.getPhone());
        // The listener of the row's previous contact must not see this change.
        checkBox.setOnCheckedChangeListener(null);
        if(contact.getCheckedBox())
        {    checkBox.setChecked(true);}
            else {
                checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Adding does not check for an existing entry. Removing takes out one entry that
                // matches by equals.
                if(isChecked) {
                    ((HomeActivity) itemView.getContext()).selectedContacts.add(contact);
                }
                else {((HomeActivity) itemView.getContext()).selectedContacts.remove(contact);
                }
                contact.setCheckedBox(isChecked);
            }
        });
        try {
            // Any failure here, including a context that is not a HomeActivity, is caught, so the
            // text and checkbox stay bound.
            Picasso.with(itemView.getContext()).load(contact.getThumb()).placeholder(((HomeActivity) itemView.getContext()).array_dummy_images[generateRandomNumber()]).error(R.drawable.ic_launcher).into(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result indexes array_dummy_images, which needs at least nine entries.
     */
    public int generateRandomNumber() {
        Random random = new Random();
        // Gives 1 to 8.
        int min = 1;
        return min + random.nextInt(8);
    }
}
