/*
 * Shows a toast with the delivery outcome of a sent SMS, chosen by the broadcast's result code;
 * any code other than OK or CANCELED shows nothing.
 */
package com.renvanex.nrtm.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class SmsDeliveredReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code is the one set by whoever fired the delivery broadcast.
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
                Log.i("sss", "Entered in SmsSentReceiver 7");
                Toast.makeText(context, "SMS delivered",
                        Toast.LENGTH_SHORT).show();
                break;
            case Activity.RESULT_CANCELED:
                Log.i("sss", "Entered in SmsSentReceiver 8");
                Toast.makeText(context, "SMS not delivered",
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
