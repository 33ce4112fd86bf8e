/*
 * Binds a contact row with its name, number and a Picasso-loaded photo, using the launcher icon
 * both while loading and on error. A tap shows a toast naming the bound contact.
 */
package com.renvanex.nrtm.utility;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.model.ContactModel;
import com.squareup.picasso.Picasso;

public class FavouriteViewHolder extends RecyclerView.ViewHolder {

    private ImageView mImage;
    private TextView mLabel, number;
    /**
     * Set by bind and read by the click listener, so the toast names the contact the row currently
     * shows, or nothing before the first bind.
     */
    private ContactModel mBoundContact;
    private CheckBox checkBox;

    public FavouriteViewHolder(final View itemView) {
        super(itemView);
        mImage = (ImageView) itemView.findViewById(R.id.fav_pic);
        mLabel = (TextView) itemView.findViewById(R.id.tv_contact_name);
        number = (TextView) itemView.findViewById(R.id.tv_contact_no);
        checkBox=(CheckBox)itemView.findViewById(R.id.checkBox);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBoundContact != null) {
                    Toast.makeText(itemView.getContext(), "Hi, I'm " + mBoundContact.getName(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void bind(ContactModel contact) {
        this.mBoundContact = contact;
        mLabel.setText(contact.getName());
        number.setText(contact.getNumber());
        // Unlike the other holders this one needs no HomeActivity context, because its placeholder
        // is a fixed drawable.
        Picasso.with(itemView.getContext()).load(contact.getImage()).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(mImage);
    }

}
