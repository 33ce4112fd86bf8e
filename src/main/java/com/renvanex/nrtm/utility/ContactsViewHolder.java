/*
 * Binds one contact row in a RecyclerView: it shows the name and number, and loads a photo with
 * Picasso using a random placeholder taken from the hosting HomeActivity. A tap looks up the SMS
 * thread for the contact's number and opens ChatActivity with the name, thread id and number. A
 * long press asks for confirmation and then appends the contact to a block list kept as one string
 * in shared preferences. Both listeners read mBoundContact, which bind sets, so they act on
 * whichever contact the recycled row showed last.
 */
package com.renvanex.nrtm.utility;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.ChatActivity;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.model.ContactModel;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Random;

public class ContactsViewHolder extends RecyclerView.ViewHolder implements ConstantsDefination {

    private ImageView mImage;
    private TextView mLabel, number;
    /**
     * Set only by bind and null until the first bind, which is why the tap handler checks it
     * before use.
     */
    private ContactModel mBoundContact;

    public ContactsViewHolder(final View itemView) {
        super(itemView);
        mImage = (ImageView) itemView.findViewById(R.id.iv_dummy_list_contact);
        mLabel = (TextView) itemView.findViewById(R.id.tv_contact_name);
        number = (TextView) itemView.findViewById(R.id.tv_contact_no);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBoundContact != null) {
                    threadID(mBoundContact.getNumber());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(itemView.getContext());
                alertDialog.setTitle("Block");
                alertDialog.setMessage("Are you sure you want to block this user?");
                alertDialog.setIcon(R.drawable.delete);
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Entries are stored as number,name, for example "555123,Ann", so the
                        // duplicate check in storeValueInSharedPreferences compares both fields
                        // together.
                        String contact_number = mBoundContact.getNumber();
                        String contact_name = mBoundContact.getName();
                        Log.v("sss","getContatctttt id = = = "+contact_number);
                        storeValueInSharedPreferences(contact_number+","+contact_name);
                    }
                });
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
                // Returning true consumes the long press, so the plain click listener does not
                // also fire for the same gesture.
                return true;
            }

        });
    }

    /**
     * Must run before the row can be tapped, because both click handlers work on mBoundContact.
     */
    public void bind(ContactModel contact) {
        this.mBoundContact = contact;
        Log.i("SMSMMS", "ContactsAdapter : " + contact.getName());
        mLabel.setText(contact.getName());
        number.setText(contact.getNumber());
        try {
                // The cast requires the row's context to be a HomeActivity. A ClassCastException
                // here, like any Picasso failure, is caught below, so the row keeps its text but
                // gets no image.
                Picasso.with(itemView.getContext()).load(contact.getImage()).placeholder(((HomeActivity) itemView.getContext()).array_dummy_images[generateRandomNumber()]).error(R.drawable.ic_launcher).into(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result indexes array_dummy_images, so that array needs at least nine entries for index 8
     * to be valid.
     */
    public int generateRandomNumber() {
        Random random = new Random();
        // Gives 1 to 8.
        int min = 1;
        return min + random.nextInt(8);
    }

    private Boolean checkType() {
        Boolean isItMMS = false;
        ContentResolver contentResolver = itemView.getContext().getContentResolver();
        String[] projection = {"*"};
        Uri uri = Uri.parse("content://mms-sms/conversations/");
        try {
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            isItMMS = false;
            Log.e("sss", "In try block");
        }
        catch (Exception e) {
            Log.e("sss", "In catch block");
            e.printStackTrace();
            isItMMS = true;
        }
        return isItMMS;
    }

    private void getThreadID(String number) {
        ContentResolver cr = itemView.getContext().getContentResolver();
        String thread_id = null;
        Cursor pCur = cr.query(Uri.parse("content://mms-sms/canonical-addresses"), new String[]{"thread_id"}, "address = ?", new String[]{number}, null);
        if (pCur != null) {
            if (pCur.getCount() != 0) {
                pCur.moveToNext();
                thread_id = pCur.getString(pCur.getColumnIndex("_id"));
            }
            pCur.close();
        }
        Log.i("SMSMMS", "getThreadIDFor No Simple : " + thread_id);
        Intent intent = new Intent(itemView.getContext(), ChatActivity.class);
        intent.putExtra("contactNamee", mBoundContact.getName());
        intent.putExtra("message_id", thread_id);
        intent.putExtra("number", number);
        itemView.getContext().startActivity(intent);
    }

    /**
     * Finds the conversation by exact address match. It queries the SMS provider for THREAD_ID
     * where address equals the number and takes the first row, so a number stored in a different
     * format does not match.
     */
    private void threadID(String number) {
        ContentResolver cr = itemView.getContext().getContentResolver();
        String thread_id = null;
        String whereClause = "address = ?"; // It's exactly the same with the WHERE keyword on a SQL querry
        String[] whereArgs = {number};
        Cursor pCur = cr.query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms.THREAD_ID}, whereClause, whereArgs, null);
        if (pCur != null) {
            // When no message matches, thread_id stays null and ChatActivity is still started,
            // with a null message_id.
            if (pCur.getCount() != 0) {
                pCur.moveToNext();
                thread_id = pCur.getString(pCur.getColumnIndex(Telephony.Sms.THREAD_ID));
            }
            pCur.close();
        }
        Log.i("SMSMMS", "getThreadID threadID :::::::: " + thread_id);
        Intent intent = new Intent(itemView.getContext(), ChatActivity.class);
        intent.putExtra("contactNamee", mBoundContact.getName());
        intent.putExtra("message_id", thread_id);
        intent.putExtra("number", number);
        itemView.getContext().startActivity(intent);
    }

    /**
     * Appends a "number,name" entry to the pref_block_user string with * as the separator. With
     * "111,Ann" stored, adding "222,Bob" gives "111,Ann*222,Bob".
     */
    private void storeValueInSharedPreferences(String number_name) {
        String block_users_list = SharedPreferencesManager.with(itemView.getContext()).getString("pref_block_user", "");

        Log.i("sss", "block_users_list ::::: " + block_users_list + "   number_name = " + number_name);
        if (number_name != null) {
            // The first entry is stored without a leading separator.
            if (block_users_list.isEmpty()) {
                block_users_list = number_name;
            } else {
                // Duplicates are whole entries. A match only shows the toast, and the list is
                // written back unchanged.
                if (Arrays.asList(block_users_list.split("\\*")).contains(number_name)) {
                    Toast.makeText(itemView.getContext(), "This contact is already blocked", Toast.LENGTH_SHORT).show();
                } else {
                    // The join uses a literal *. The split above escapes it because String.split
                    // takes a regular expression.
                    block_users_list = block_users_list + "*" + number_name;
                }
            }
            // Runs for every non-null input, including the duplicate case. apply commits to memory
            // at once and writes to disk asynchronously.
            SharedPreferencesManager.with(itemView.getContext()).edit().putString("pref_block_user", block_users_list).apply();
        }
        // Reads the stored value back only for the log.
        Log.v("sss", "Stored in shared preferences ===== " + SharedPreferencesManager.with(itemView.getContext()).getString("pref_block_user", ""));
    }
}
