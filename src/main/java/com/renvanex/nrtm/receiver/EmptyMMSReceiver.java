/*
 * Receives MMS broadcasts and, for deliver actions carrying the MMS MIME type, only logs the
 * intent extras; nothing is stored or shown. A separate static helper removes placeholder MMS rows
 * from a thread through the content resolver. Those rows are matched by a fixed subject text.
 */
package com.renvanex.nrtm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.renvanex.nrtm.constants.ConstantsDefination;

/**
 * A broadcast receiver that listens for MMS deliveries and logs their extras.
 * <p>
 */

public class EmptyMMSReceiver extends BroadcastReceiver implements ConstantsDefination {

    private final String TAG = "ON_MMS_RECEIVE";

    private static final String ACTION_MMS_WAP_DELIVER = "android.provider.Telephony.WAP_PUSH_DELIVER";
    private static final String ACTION_MMS_DELIVER = "android.provider.Telephony.MMS_DELIVER";
    private static final String ACTION_MMS_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
    private static final String MMS_DATA_TYPE = "application/vnd.wap.mms-message";

    private final String DEBUG_TAG = "MMSSSSSSSS " + this.getClass().getSimpleName();

    // Types
    private final int MESSAGE_TYPE_ALL = 0;

    // Box
    private final int MESSAGE_TYPE_INBOX = 1;
    private final int MESSAGE_TYPE_SENT = 2;
    private final int MESSAGE_TYPE_DRAFT = 3;
    private final int MESSAGE_TYPE_OUTBOX = 4;

    // Status
    private final int MESSAGE_TYPE_FAILED = 5;
    private final int MESSAGE_TYPE_QUEUED = 6;

    public EmptyMMSReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("xx","OnReceive EmptyMMSReceiver");
        String action = intent.getAction();
        String type = intent.getType();  // this type return null for some times
        Log.i(TAG, "In mms receiver class 1 action = " + action + "   type = " + type);
        // Matches only MMS_DELIVER or WAP_PUSH_DELIVER together with the MMS data type. Calling
        // equals on the constant means a null type does not throw and simply fails the match.
        if ((action.equals(ACTION_MMS_DELIVER) || action.equals(ACTION_MMS_WAP_DELIVER)) && MMS_DATA_TYPE.equals(type)) {
            Bundle bundle = intent.getExtras();
            Log.d(DEBUG_TAG, "bundle " + bundle);
            Log.i(TAG, "In mms sent receiver class 2 bundle = " + bundle);
        }
    }

    /**
     * Deletes rows from the MMS provider whose thread_id equals threadID and whose subject equals
     * the fixed marker text; other MMS in that thread are left alone.
     */
    public static void delete(Context context, String threadID) {
        try {
            Uri destUri = Uri.parse("content://mms");
            context.getContentResolver().delete(destUri, "thread_id=? AND sub='DUMMY MESSAGE ONLY FOR MMS UPDATION UPLOAD'", new String[]{threadID});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
