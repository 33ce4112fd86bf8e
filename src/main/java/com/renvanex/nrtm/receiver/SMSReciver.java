/*
 * Handles incoming SMS broadcasts. It rebuilds the text from the PDUs in the intent extras and
 * resolves the sender to a contact name. A sender on the block list in shared preferences is
 * dropped; otherwise the message goes to the app's restricted table when restrict mode is on, or
 * else to the SMS inbox provider. For an inbox message it looks up the thread id, copies number,
 * name and thread id into static MyUtility fields, refreshes the chat or home list if that screen
 * is on top, and may post a notification. threadID and isActivityRunning read mcontext, so they
 * depend on onReceive having set it first.
 */
package com.renvanex.nrtm.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.util.Log;

import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.ChatActivity;
import com.renvanex.nrtm.activity.HomeActivity;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.utility.MyUtility;

import java.util.List;

public class SMSReciver extends BroadcastReceiver implements ConstantsDefination {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private PendingIntent pendingIntent;
    private Context mcontext;

    /**
     * Preference flags, overwritten from shared preferences at the start of every onReceive before
     * any branch reads them.
     */
    boolean isnotify = false;
    boolean isSoundEnable = false;
    boolean isVibrationEnable = false;
    boolean isRestrictModeEnable = false;

    final String TAG2 = "onsmsreceive";
    final String TAG = "receiver_sms";


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG2, "Entered in Onreceive 1");
        // Kept in a field because threadID and isActivityRunning take no context argument and read
        // this one instead.
        mcontext = context;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getRunningTasks(1);

        // Missing preferences default to notifying with sound and vibration, and to restrict mode
        // off.
        isnotify = SharedPreferencesManager.with(MySmsApplication.getInstance()).getBoolean("pref_notification",true);
        isSoundEnable = SharedPreferencesManager.with(MySmsApplication.getInstance()).getBoolean("pref_sound",true);
        isVibrationEnable = SharedPreferencesManager.with(MySmsApplication.getInstance()).getBoolean("pref_vibration",true);
        isRestrictModeEnable = SharedPreferencesManager.with(MySmsApplication.getInstance()).getBoolean("pref_restrict_msgs",false);
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        String messageSummary = "";
        String message = "";
        String phone_or_name = "";
        String phone_number = "";

        if (bundle != null) {
            Log.i(TAG2, "Entered in Onreceive 2");
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            Log.i(TAG, "msgs for length " + msgs.length);
            // A long SMS arrives as several PDUs. message and messageSummary join every part,
            // and the summary names the sender once.
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                // Number and name are overwritten on every part, so the values used below come
                // from the last PDU.
                phone_number = msgs[i].getOriginatingAddress();
                phone_or_name = retrieveDisplayName(context, msgs[i].getOriginatingAddress());

                if (i == 0) {
                    messageSummary += "SMS from " + phone_or_name;
                    messageSummary += " :";
                }
                messageSummary += msgs[i].getMessageBody().toString();
                message += msgs[i].getMessageBody().toString();
                Log.i(TAG2, "Entered in Onreceive 3");
            }
            // Example: parts "Hi " and "there" from 5551234 with no contact match give "SMS from
            // 5551234 :Hi there ", while message is "Hi there".
            messageSummary += " ";


            Log.i(TAG2, "Entered in Onreceive 4");
            String block_users_list = SharedPreferencesManager.with(context).getString("pref_block_user","");
            Log.v("sss","block users are shared preferences ===== " +block_users_list);

            // Entries are "number,name" joined by '*', so a number counts as blocked only when
            // an entry starts with exactly that number.
            if(("*" + block_users_list).contains("*" + phone_number + ",")){
                // A blocked message is dropped here: nothing is stored, refreshed or notified.
                Log.i(TAG2, "Entered in Onreceive 5 if user is blocked");
            }else {
                Log.i(TAG2, "Entered in Onreceive 6 if user not is not blocked");
                if (isRestrictModeEnable) {
                    Log.i(TAG2, "Entered in Onreceive 7 if restrict mode activated");
                    // Restricted messages go only to the app's own database together with the raw
                    // "data" extra, and skip the inbox, screen refresh and notification.
                    DatabaseHelper.getInstance(context).insertValuesInRestrict(phone_number, message,intent.getByteArrayExtra("data"));
                    Log.v(TAG, "Database size = " + DatabaseHelper.getInstance(context).getStoreRestrictedMessages().size());
                } else {
                    Log.i(TAG2, "Entered in Onreceive 8 if restrict mode deactivated");
                    // Only address and body are written to the inbox row.
                    ContentValues values = new ContentValues();
                    values.put("address", phone_number);
                    values.put("body", message);

                    // The insert comes before threadID, so the lookup can find this message's
                    // thread even for a first message from this sender.
                    context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

                    Log.i("ooo", "phone_or_name   " + phone_or_name);
                    Log.i("ooo", "message_notification   " + message);

                    Log.v("sss", "Message recevied = = == " + messageSummary);
                    Log.i(TAG2, "Entered in Onreceive 9");


                    Log.i(TAG2, "Entered in Onreceive 10 ,, if is notify is true");


                    // myIntent carries no extras; the number, name and thread id are instead
                    // stored in the static MyUtility fields below.
                    Intent myIntent = new Intent(context, ChatActivity.class);
                    // Null when no stored SMS row has exactly this address.
                    String thread_id = threadID(phone_number);
                    MyUtility.contact_ph_number = phone_number;
                    MyUtility.contact_name = phone_or_name;
                    MyUtility.contact_message_id = thread_id;

                    // -------------Chat Screen and Home Screen Reload when SMS received --------------
                   if(isActivityRunning().equals("com.renvanex.nrtm.activity.ChatActivity")){
                       Log.i("sss", "Current Activity running is ChatActivity");
                       if (ChatActivity.chatActivity != null) {
                           ChatActivity.chatActivity.updateReceiveSMSInList(phone_number, thread_id,message);
                       }
                   }else if(isActivityRunning().equals("com.renvanex.nrtm.activity.HomeActivity")){
                       Log.i("sss", "Current Activity running is HomeActivity");
                       if (HomeActivity.homeActivity != null && HomeActivity.homeActivity.conversationFragment != null
                               && HomeActivity.homeActivity.conversationFragment.isVisible()) {
                           // The home list receives the current time as the message time rather
                           // than a timestamp from the PDU.
                           HomeActivity.homeActivity.conversationFragment.updateReceiveSMSInList(phone_number,
                                   thread_id,message,System.currentTimeMillis());
                       }
                   }



                    if (isnotify)
                    {
                        // Request code 0 and no flags, with the same extra-free ChatActivity
                        // intent each time.
                        pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Log.i(TAG2, "Entered in Onreceive 11");

                        notificationBuilder = new NotificationCompat.Builder(context).setContentTitle("No Regrets")
                                .setSmallIcon(R.drawable.notification_icon).setContentIntent(pendingIntent)
                                .setContentText(messageSummary).setAutoCancel(true);
                        if (isSoundEnable) {
                            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            notificationBuilder.setSound(uri);
                        }

                        if (isVibrationEnable) {
                            // Waits 500 ms, then vibrates for 1000 ms.
                            long[] pattern = {500, 1000};
                            notificationBuilder.setVibrate(pattern);
                        } else {
                            Log.v("sss", "CALLLSSSS if vibration is disabled");
                            // A single zero entry holds only an initial delay, so no vibration
                            // segment is played.
                            long[] pattern = {0L};
                            notificationBuilder.setVibrate(pattern);
                        }
                        // Fixed id 1, so each new SMS replaces the previous notification instead
                        // of adding another.
                        notificationManager.notify(1, notificationBuilder.build());
                        Log.i(TAG2, "Entered in Onreceive 12");
                    }
                }
            }


        }

    }

    // Looks up the contact name for a number; falls back to the number itself
    private String retrieveDisplayName(Context context, String originatingAddress){
        // Only the first matching row's display name is used.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, originatingAddress);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
                null, null, null);
        if (cursor != null) {
            String contactName = "";
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // When no row matches, the raw address is returned unchanged.
            if (!contactName.isEmpty()) {
                originatingAddress = contactName;
            }
        }
        return originatingAddress;
    }
    
    /**
     * Returns the thread_id of the first SMS row whose address equals the number exactly, or null
     * when the query gives no cursor or no rows; a differently formatted number finds nothing.
     */
    private String threadID(String number)
    {
        ContentResolver cr = mcontext.getContentResolver();
        Cursor pCur = cr.query(Telephony.Sms.CONTENT_URI, new String[] { "thread_id" }, "address = ?",
                new String[] { number }, null);
        String thread_id = null;
        if (pCur != null) {
            if (pCur.getCount() != 0) {
                pCur.moveToNext();
                thread_id = pCur.getString(pCur.getColumnIndex("thread_id"));
            }
            pCur.close();
        }

        Log.i("SMSMMS", "getThreadID : " + thread_id);
        return thread_id;
    }


    /**
     * Returns the class name of the top activity in the most recent task, or "" when there is
     * none; callers compare it against fully qualified class names.
     */
    protected String isActivityRunning() {

        ActivityManager activityManager = (ActivityManager) mcontext.getSystemService(
                mcontext.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
        // With no task of this app's own, no screen of it is shown.
        if (task.isEmpty()) {
            return "";
        }
        Log.d("topActivity", "CURRENT Activity ::"
                + task.get(0).topActivity.getClassName());

        return task.get(0). topActivity. getClassName();

    }
}
