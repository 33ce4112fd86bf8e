/*
 * Reacts to the sent-status broadcast of an outgoing SMS. On success it copies number and text
 * from the intent extras into the provider's sent folder and shows a toast; each listed SmsManager
 * error code shows its own toast, and any other code does nothing.
 */
package com.renvanex.nrtm.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

public class SmsSentReceiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent_data) {
        Log.i("sss","Entered in SmsSentReceiver 1");
        switch (getResultCode())
        {
            case Activity.RESULT_OK:

                // Both stay empty when the intent has no extras, and Bundle.getString leaves
                // either one null when its key is missing.
                String phone_no="",message="";

                if (intent_data.getExtras() != null) {
                    phone_no = intent_data.getExtras().getString("phon_number");
                    message = intent_data.getExtras().getString("message");
                    Log.i("sss","Entered in SmsSentReceiver 1a");
                    Log.v("sss", "Entered in SmsSentReceiver 1b intent data phone_no = "+phone_no);
                    Log.v("sss", "Entered in SmsSentReceiver 1c intent data message = "+message);
                }else {
                    Log.i("sss", "Entered in SmsSentReceiver 1 d");
                }

                // Storing outbox message
                if(phone_no != null && !phone_no.isEmpty()) {
                    ContentValues values = new ContentValues();
                    values.put("address", phone_no);
                    values.put("body", message);
                    // Only address and body are written; a missing message extra is stored as a
                    // null body.
                    context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                }

                Log.i("sss","Entered in SmsSentReceiver 2");
                Toast.makeText(context, "SMS Sent YES",
                        Toast.LENGTH_SHORT).show();
                break;

            // Error codes only produce a toast; nothing is written to the provider for a failed
            // send.
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Log.i("sss","Entered in SmsSentReceiver 3");
                Toast.makeText(context, "SMS generic failure",
                        Toast.LENGTH_SHORT).show();
                break;

            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Log.i("sss","Entered in SmsSentReceiver 4");
                Toast.makeText(context, "SMS no service",
                        Toast.LENGTH_SHORT).show();
                break;

            case SmsManager.RESULT_ERROR_NULL_PDU:
                Log.i("sss","Entered in SmsSentReceiver 5");
                Toast.makeText(context, "SMS null PDU",
                        Toast.LENGTH_SHORT).show();
                break;

            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Log.i("sss","Entered in SmsSentReceiver 6");
                Toast.makeText(context, "SMS radio off",
                        Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
