/*
 * Handles a delayed-send request when its start intent arrives: it reads number, text, request
 * code and thread id from the extras, then checks the code against the space-separated cancel list
 * in shared preferences. A listed code is removed from that list and nothing is sent; otherwise
 * the SMS goes out on a background thread through the klinker send_message Transaction. Either way
 * the delay record for that number and code is deleted from DatabaseHelper and the service stops
 * itself for that start id. Binding is not supported.
 */
package com.renvanex.nrtm.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Transaction;
import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.database.SharedPreferencesManager;

public class ServiceSmsDelay extends Service implements ConstantsDefination{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String phon_number = intent.getStringExtra("phon_number");
            final String message = intent.getStringExtra("message");
            // delay_time is only logged; sending starts as soon as this start command runs.
            final int delay_time = intent.getIntExtra("delay_time", 15);
            // The "miliseconds" extra is the request code that names this delayed message in both
            // the cancel list and the database; 15 is used when it is missing.
            final int requestCode = intent.getIntExtra("miliseconds", 15);
            final String thread_id = intent.getStringExtra("thread_id");


            Log.v("sss","onStartCommand phon_number --> " +phon_number);
            Log.v("sss","onStartCommand message --> " +message);
            Log.v("sss","onStartCommand delay_time --> " +delay_time);
            // The values are already copied into locals, and the sending code below never reads
            // parent_intent.
            intent.removeExtra("phon_number");
            intent.removeExtra("message");
            intent.removeExtra("getDelayValue");
            intent.removeExtra("miliseconds");


            Log.v("sss", "onStartCommand in handler executed");

            // Messages the user cancelled are skipped and removed from the cancel list
            String pref_messages = SharedPreferencesManager.with(MySmsApplication.getInstance()).getString("key_cancel_sms", "").trim();
            Log.v("sss", "onStartCommand ,, pref_messages 1 = " + pref_messages);
            // The cancel list is one string of request codes, and a message is treated as
            // cancelled if its own code is one of them.
            String code = " " + requestCode + " ";
            if (pref_messages.isEmpty()) {
                Log.v("sss", "onStartCommand ,, pref_messages if empty 2 ");
                sendMessageViaServiceClass(phon_number, message, intent, thread_id);
            } else if ((" " + pref_messages + " ").contains(code)) {
                Log.v("sss", "onStartCommand ,, pref_messages 3 else = " + pref_messages);
                // Removing the code consumes the cancellation; the other codes stay as they are.
                SharedPreferencesManager.with(MySmsApplication.getInstance()).edit().putString("key_cancel_sms", (" " + pref_messages + " ").replace(code, " ").trim()).apply();
                Log.v("sss", "onStartCommand ,, pref_messages 4 else After = " + SharedPreferencesManager.with(MySmsApplication.getInstance()).getString("key_cancel_sms", "").trim());
            } else {
                sendMessageViaServiceClass(phon_number, message, intent, thread_id);
                Log.v("sss", "onStartCommand ,, pref_messages if empty 5 ");
            }

            // Remove the delayed message from the database
            Log.v("sss", "click on cross btn 2 ,, number = "+phon_number  +" ,, request code = "+requestCode);
            // Runs for both sent and cancelled messages, right after the send thread starts rather
            // than after it finishes.
            DatabaseHelper.getInstance(MySmsApplication.getInstance()).deleteSingleDelayMessage(phon_number,
                    String.valueOf(requestCode));

        }else {
            Log.v("sss","IF INTENT IN SERVICE CLASS IS NULL");
        }

        // With START_STICKY the system may restart the service with a null intent, which the else
        // branch above handles. Once the latest start is handled the service stops; a sending
        // thread still finishes.
        stopSelf(startId);
        return START_STICKY;
    }
    private void sendMessageViaServiceClass(final String phoneNumber, final String messageValue, Intent parent_intent, final String threadID)
    {
        new Thread(new Runnable() {
            public void run() {
                try {
                    com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();

                    // System sending is chosen; the other Settings values are left as constructed.
                    sendSettings.setUseSystemSending(true);
                    Transaction sendTransaction = new Transaction(ServiceSmsDelay.this.getApplicationContext(), sendSettings);
                    Message message = new Message(messageValue,
                            phoneNumber.replace(" ", ""));
                    Log.i("NoRegrets", "Message getSave() : " + message.getSave());
                    // A null thread id is passed as 0L; a non-numeric one makes Long.valueOf
                    // throw, and the catch below reports it as a failed send.
                    if (threadID == null) {
                        Log.i("NoRegrets", "message_id_global : NULL");
                        sendTransaction.sendNewMessage(message, 0L);
                    } else {
                        Log.i("NoRegrets", "message_id_global : " + threadID);
                        sendTransaction.sendNewMessage(message, Long.valueOf(threadID));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // A toast needs a looper, so it is shown from the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(ServiceSmsDelay.this.getBaseContext(), "SMS sending failed...", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }

            }
        }).start();
    } 

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }
}
