/*
 * Shows favourite contacts with name, phone and photo, and a row tap opens the chat screen for
 * that contact's message thread. The thread id is found in one of two ways. If checkType's query
 * of the combined conversations provider throws, the id is read from the SMS table by address.
 * Otherwise Telephony.Threads.getOrCreateThreadId supplies it. Both paths start ChatActivity with
 * the same three extras.
 */
package com.renvanex.nrtm.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.ChatActivity;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.model.FavouriteContactModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class FavoriteContactsAdapter extends
        RecyclerView.Adapter<FavoriteContactsAdapter.FavouriteContactsViewHolder> implements ConstantsDefination {

    private Context context;
    /**
     * Replaced as a whole by updateRecyclerView, and read by position on each bind.
     */
    public ArrayList<FavouriteContactModel> contacts;

    public FavoriteContactsAdapter(Context context, ArrayList<FavouriteContactModel> contacts) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public FavouriteContactsViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contact_fav, parent, false);
        return new FavouriteContactsViewHolder(listItemView);
    }

    @Override
    public void onBindViewHolder(FavouriteContactsViewHolder contactViewHolder, int pos) {
        FavouriteContactModel data = contacts.get(pos);
        contactViewHolder.mLabel.setText(data.getName());
        contactViewHolder.number.setText(data.getPhone());

        try {
            // The try only catches exceptions thrown while building the request, such as a failed
            // HomeActivity cast. Image load errors show the launcher icon instead.
            Picasso.with(MySmsApplication.getInstance())
                    .load(data.getThumb())
                    .placeholder(((HomeActivity) context).array_dummy_images[generateRandomNumber()])
                    .error(R.drawable.ic_launcher)
                    .into(contactViewHolder.mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set again on every bind, capturing this row's model, so a recycled row opens the contact
        // it currently shows.
        setOnClickListener(contactViewHolder.ll_contacts_fav, data);
    }

    private void setOnClickListener(LinearLayout layout, final FavouriteContactModel data) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a row with a null model does nothing.
                if (data != null) {
                    // conversations provider not queryable: look up the thread in the SMS table
                    if (checkType()) {
                        threadID(data);
                    } else {
                        getThreadID(data);
                    }

                }

            }
        });
    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class FavouriteContactsViewHolder extends RecyclerView.ViewHolder {
        private TextView mLabel;
        private TextView number;
        private ImageView mImage;
        private LinearLayout ll_contacts_fav;

        public FavouriteContactsViewHolder(View itemView) {
            super(itemView);
            this.mImage = (ImageView) itemView.findViewById(R.id.fav_pic);
            this.mLabel = (TextView) itemView.findViewById(R.id.tv_contact_name);
            this.number = (TextView) itemView.findViewById(R.id.tv_contact_no);
            this.ll_contacts_fav = (LinearLayout) itemView.findViewById(R.id.ll_contacts_fav);
        }
    }


    /**
     * nextInt(8) gives 0..7, so the result is 1..8, used as an index into the activity's dummy
     * images array.
     */
    public int generateRandomNumber() {
        Random random = new Random();
        return random.nextInt(8) + 1;
    }

    public void updateRecyclerView(ArrayList<FavouriteContactModel> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    /**
     * Returns false whenever the query of the conversations URI completes, even with a null
     * cursor, and true only when it throws. The probe runs on every tap, on the calling thread.
     */
    private Boolean checkType() {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{"*"};
        Uri uri = Uri.parse("content://mms-sms/conversations/");
        try {
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                cursor.close();
            }
            Log.e("sss", "In try block");
            return false;
        } catch (Exception e) {
            Log.e("sss", "In catch block");
            e.printStackTrace();
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private void getThreadID(FavouriteContactModel data) {
        // The thread of this number, as the conversations provider keeps it (made if it has none).
        String thread_id = String.valueOf(Telephony.Threads.getOrCreateThreadId(context, data.getPhone()));
        Log.i("SMSMMS", "getThreadIDForSimple : " + thread_id);

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("contactNamee", data.getName());
        intent.putExtra("message_id", thread_id);
        intent.putExtra("number", data.getPhone());
        context.startActivity(intent);
    }

    /**
     * Finds SMS rows whose address equals the phone string exactly and takes the thread id of the
     * first row returned. If there are no rows or the cursor is null, thread_id stays null and
     * ChatActivity is still started with that null as "message_id".
     */
    @SuppressWarnings("deprecation")
    private void threadID(FavouriteContactModel data) {
        ContentResolver cr = context.getContentResolver();
        String thread_id = null;
        Cursor pCur = cr.query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms.THREAD_ID},
                Telephony.Sms.ADDRESS + " = ?",
                new String[]{data.getPhone()}, null);
        if (pCur != null) {
            if (pCur.getCount() != 0) {
                // Moves from before the first row to the first row, which exists because the count
                // is non-zero.
                pCur.moveToNext();
                thread_id = pCur.getString(pCur.getColumnIndex(Telephony.Sms.THREAD_ID));
            }
            pCur.close();
        }
        Log.i("SMSMMS", "getThreadID : " + thread_id);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("contactNamee", data.getName());
        intent.putExtra("message_id", thread_id);
        intent.putExtra("number", data.getPhone());
        context.startActivity(intent);
    }


}
