/*
 * Settings screen with notification, sound, vibration and restrict-messages switches and a
 * six-step delay seek bar. Each control reads its value from the app's shared preferences and
 * writes every change straight back. Setup runs in order: onCreateView binds views and fonts,
 * onViewCreated attaches listeners, sets the seek bar range and loads stored values if the page is
 * shown, and setUserVisibleHint reloads them each time the page becomes visible again. Turning the
 * restrict switch off moves messages held in the app's database into the device store: text goes
 * into the SMS inbox, and stored MMS push bytes go to ReceivePushTask, which parses them, persists
 * a notification and starts a download. The static helpers query the platform MMS and SMS
 * providers for that task, and downloadedUrls is shared by every task run in the process.
 */
package com.renvanex.nrtm.fragments;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.android.mms.service_alt.DownloadRequest;
import com.android.mms.service_alt.MmsNetworkManager;
import com.android.mms.service_alt.MmsRequestManager;
import com.android.mms.transaction.NotificationTransaction;
import com.android.mms.transaction.TransactionService;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu_alt.DeliveryInd;
import com.google.android.mms.pdu_alt.GenericPdu;
import com.google.android.mms.pdu_alt.NotificationInd;
import com.google.android.mms.pdu_alt.PduHeaders;
import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.PduPersister;
import com.google.android.mms.pdu_alt.ReadOrigInd;
import com.klinker.android.send_message.Transaction;
import com.klinker.android.send_message.Utils;
import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.BlockUsersActivity;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.model.RestrictModel;
import com.renvanex.nrtm.utility.DottedSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * The fragment is its own click and checked-change listener; both callbacks dispatch on the view
 * id, and ids they do not list are ignored.
 */
public class SettingsFragment extends Fragment implements ConstantsDefination, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * View Declarations
     */
    private TextView tv_tittle_setting, tv_setting_notfy,
            tv_setting_sound, tv_setting_vibrate, tv_setting_blocklist, tv_setting_setdelay, tv_setting_restrict_msg, tv_start_timer, tv_end_timer, tv_setting;
    /**
     * Delay in seconds for the current seek bar step. onStopTrackingTouch saves this field, so
     * onProgressChanged must set it before the drag ends.
     */
    private int progressValue;
    private DottedSeekBar dotted_seekbar;
    private SwitchCompat sound_switch, vibrate_switch, notify_switch, switch_restrict_messages;
    private static final boolean LOCAL_LOGV = true;
    /**
     * Index into PROJECTION of the content-location column, read by getContentLocation.
     */
    static final int COLUMN_CONTENT_LOCATION = 0;
    /**
     * Projection of the raw pdu URI
     */
    static final String[] PROJECTION = new String[]{
            Telephony.Mms.CONTENT_LOCATION,
            Telephony.Mms.LOCKED
    };
    /**
     * A hash set holds the urls which are already downloaded
     */
    private static Set<String> downloadedUrls = new HashSet<>();

    public SettingsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_five, container, false);
        findIds(rootView);
        initFont();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before init and initData, so the setProgress and setChecked calls
        // there go through the callbacks. A setChecked that changes a switch's state re-saves the
        // same preference, and one that turns the restrict switch off also runs the restore into
        // the device store.
        setListeners();
        init();
        // Stored values are only loaded while the page is shown; otherwise setUserVisibleHint
        // loads them when it becomes visible.
        if (getUserVisibleHint()) {
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the view exists or while detached; requiring an activity and
        // isVisible keeps initData from touching views that findIds has not bound yet.
        if (isVisibleToUser && getActivity() != null && isVisible()) {
            Log.i("xx", "VISIBLE SETTINGS");
            initData();
        }
    }

    /**
     * Method to find element with specified id
     */

    private void findIds(View rootView) {
        tv_tittle_setting = (TextView) rootView.findViewById(R.id.tv_tittle_setting);
        tv_setting_notfy = (TextView) rootView.findViewById(R.id.tv_setting_notfy);
        tv_setting_sound = (TextView) rootView.findViewById(R.id.tv_setting_sound);
        tv_setting_vibrate = (TextView) rootView.findViewById(R.id.tv_setting_vibrate);
        tv_setting_blocklist = (TextView) rootView.findViewById(R.id.tv_setting_blocklist);
        tv_setting_setdelay = (TextView) rootView.findViewById(R.id.tv_setting_setdelay);
        tv_setting_restrict_msg = (TextView) rootView.findViewById(R.id.tv_setting_restrict_msg);
        tv_start_timer = (TextView) rootView.findViewById(R.id.tv_start_timer);
        tv_end_timer = (TextView) rootView.findViewById(R.id.tv_end_timer);
        tv_setting = (TextView) rootView.findViewById(R.id.tv_setting);
        sound_switch = (SwitchCompat) rootView.findViewById(R.id.sound_switch);
        vibrate_switch = (SwitchCompat) rootView.findViewById(R.id.vibrate_switch);
        notify_switch = (SwitchCompat) rootView.findViewById(R.id.notify_switch);
        switch_restrict_messages = (SwitchCompat) rootView.findViewById(R.id.switch_restrict_messages);
        dotted_seekbar = (DottedSeekBar) rootView.findViewById(R.id.dotted_seekbar);

    }

    /**
     * Initilising fonts(Typeface) in views
     */
    private void initFont() {
        // Loads the bundled font asset once and applies the same Typeface to every label.
        Typeface typeface_tittle = Typeface.createFromAsset(getActivity().getAssets(), "NO REGRET.otf");
        tv_tittle_setting.setTypeface(typeface_tittle);

        tv_setting_notfy.setTypeface(typeface_tittle);
        tv_setting_sound.setTypeface(typeface_tittle);
        tv_setting_vibrate.setTypeface(typeface_tittle);
        tv_setting_blocklist.setTypeface(typeface_tittle);
        tv_setting_setdelay.setTypeface(typeface_tittle);
        tv_setting_restrict_msg.setTypeface(typeface_tittle);
        tv_setting.setTypeface(typeface_tittle);
        tv_start_timer.setTypeface(typeface_tittle);
        tv_end_timer.setTypeface(typeface_tittle);
    }

    /**
     * Initilising the onclick listener
     */
    private void setListeners() {
        tv_setting_blocklist.setOnClickListener(this);
        dotted_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Maps the six steps to seconds. Steps 0 to 2 are multiples of 15 and steps 3 to 5
                // are multiples of 30 shifted down one step: step 2 gives 2*15=30, step 3 gives
                // (3-1)*30=60, and step 5 gives 120. Any other step keeps the previous value,
                // though init limits the range to 0..5.
                switch (progresValue) {
                    case 0:
                    case 1:
                    case 2:
                        progressValue = progresValue * 15;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        progressValue = (progresValue - 1) * 30;
                        break;
                    default:
                        break;
                }
                // The label follows every change, including programmatic setProgress calls from
                // initSeekBar.
                tv_start_timer.setText(progressValue + " sec");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when a touch drag ends, so programmatic setProgress calls never write
                // this preference.
                SharedPreferencesManager.with(MySmsApplication.getInstance()).edit().putInt("shared_pref_seek_bar", progressValue).apply();
            }
        });

        // change listerner of switches
        notify_switch.setOnCheckedChangeListener(this);
        sound_switch.setOnCheckedChangeListener(this);
        vibrate_switch.setOnCheckedChangeListener(this);
        switch_restrict_messages.setOnCheckedChangeListener(this);
    }

    /**
     * method for initlisation of view
     */
    private void init() {
        // Six positions, 0 to 5, with four dots between the ends, matching the cases handled in
        // onProgressChanged and initSeekBar.
        dotted_seekbar.setProgress(0);
        dotted_seekbar.setMax(5);
        dotted_seekbar.setCenterDotsCount(4);
    }

    private void initData() {
        notify_switch.setChecked(
                SharedPreferencesManager.with(MySmsApplication.getInstance()).getBoolean("pref_notification", true));
        vibrate_switch.setChecked(
                SharedPreferencesManager.with(MySmsApplication.getInstance()).getBoolean("pref_vibration", true));
        sound_switch.setChecked(
                SharedPreferencesManager.with(MySmsApplication.getInstance()).getBoolean("pref_sound", true));
        switch_restrict_messages.setChecked(
                SharedPreferencesManager.with(MySmsApplication.getInstance()).getBoolean("pref_restrict_msgs", false));
        initSeekBar();
    }

    public void initSeekBar() {
        // Reverses the onProgressChanged mapping, so 90 seconds goes back to step 4. A stored
        // value other than 0, 15, 30, 60, 90 or 120 still shows in the label but leaves the seek
        // bar at its current step. setProgress fires onProgressChanged, which recomputes
        // progressValue and rewrites the label.
        int stored_value = SharedPreferencesManager.with(MySmsApplication.getInstance()).getInt("shared_pref_seek_bar", 0);
        tv_start_timer.setText(stored_value + " sec");
        switch (stored_value) {
            case 0:
                dotted_seekbar.setProgress(0);
                break;
            case 15:
                dotted_seekbar.setProgress(1);
                break;
            case 30:
                dotted_seekbar.setProgress(2);
                break;
            case 60:
                dotted_seekbar.setProgress(3);
                break;
            case 90:
                dotted_seekbar.setProgress(4);
                break;
            case 120:
                dotted_seekbar.setProgress(5);
                break;
        }
    }

    //Click listener interface method implementation
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting_blocklist:
                startActivity(new Intent(getActivity(), BlockUsersActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch writes its own key, the same keys and defaults that initData reads back.
        switch (buttonView.getId()) {
            case R.id.notify_switch:
                SharedPreferencesManager.with(MySmsApplication.getInstance()).edit().putBoolean("pref_notification", notify_switch.isChecked()).apply();
                break;
            case R.id.sound_switch:
                SharedPreferencesManager.with(MySmsApplication.getInstance()).edit().putBoolean("pref_sound", sound_switch.isChecked()).apply();
                break;
            case R.id.vibrate_switch:
                SharedPreferencesManager.with(MySmsApplication.getInstance()).edit().putBoolean("pref_vibration", vibrate_switch.isChecked()).apply();
                break;
            case R.id.switch_restrict_messages:
                SharedPreferencesManager.with(MySmsApplication.getInstance()).edit().putBoolean("pref_restrict_msgs", switch_restrict_messages.isChecked()).apply();

                // The restore runs only when the switch goes off. run() is called directly, so
                // storeContactsInMobileDB runs synchronously on the calling UI thread, not on a
                // separate thread.
                if (!switch_restrict_messages.isChecked()) {
                    new Runnable() {
                        @Override
                        public void run() {

                            storeContactsInMobileDB();
                        }
                    }.run();
                }
                break;
        }
    }

    /**
     * method for storing sms and mms in handset database
     */
    private void storeContactsInMobileDB() {
        ArrayList<RestrictModel> restrictModelArrayList;
        restrictModelArrayList = DatabaseHelper.getInstance(MySmsApplication.getInstance()).getStoreRestrictedMessages();
        Log.v("restrict", "restrict mode in 1 size = " + restrictModelArrayList.size());
        for (int i = 0; i < restrictModelArrayList.size(); i++) {
            // An entry with a non-empty body is written as an SMS. An empty body marks an MMS
            // whose stored push bytes come from getMms_image.
            if (!restrictModelArrayList.get(i).getBody().isEmpty()) {
                // for text of sms
                ContentValues values = new ContentValues();
                // Only address and body are set; the provider fills the remaining columns.
                values.put("address", restrictModelArrayList.get(i).getPhone_number());
                values.put("body", restrictModelArrayList.get(i).getBody());
                MySmsApplication.getInstance().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

            } else {
                // for mms
                Log.v("sss", "restrictModelArrayList.get(i).getMms_image() =  " + restrictModelArrayList.get(i).getMms_image());

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // && binds tighter than ||, so on API 19 and above this branch is always taken.
                // Below 19 it is taken only when receive_with_stock is false and override is true,
                // which defaults to true.
                if (!sharedPrefs.getBoolean("receive_with_stock", false) && Build.VERSION.SDK_INT < 19 && sharedPrefs.getBoolean("override", true) || Build.VERSION.SDK_INT >= 19) {
                    PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK, "MMS MMSPushReceiver");
                    // The 5000 ms timeout lets the lock release itself; nothing here releases it
                    // explicitly.
                    wakeLock.acquire(5000); // 5 second timeout
                    // A placeholder MMS row goes into the thread found for the sender's number
                    // before the push is processed. threadID returns null when no SMS from that
                    // number exists, and insert then stores a null thread id.
                    String threadid = threadID(getActivity(), restrictModelArrayList.get(i).getPhone_number());
                    insert(getActivity(), threadid, "DUMMY MESSAGE ONLY FOR MMS UPDATION");
                    ReceivePushTask mReceivePushTask = new ReceivePushTask(getActivity());
                    // execute returns at once and the parse and download run on a background
                    // thread. The loop moves on, so the deletion below can run before any task
                    // finishes.
                    mReceivePushTask.execute(restrictModelArrayList.get(i).getMms_image());
                    com.klinker.android.logger.Log.v("mms_receiver", getActivity().getPackageName() + " received and aborted");

                } else {
                    // Otherwise the MMS is only announced by broadcast, flagged for stock
                    // handling, and nothing is parsed or downloaded here.
                    Intent pushReceived = new Intent("com.klinker.android.messaging.NEW_MMS_DOWNLOADED");
                    pushReceived.putExtra("receive_through_stock", true);
                    getActivity().sendBroadcast(pushReceived);

                    com.klinker.android.logger.Log.v("mms_receiver", getActivity().getPackageName() + " received and not aborted");
                }
            }
        }

        Log.v("restrict", "restrict mode in 2 Executed ");
        // Clears the stored messages once each entry has been written or handed off, whether or
        // not the MMS tasks have completed.
        DatabaseHelper.getInstance(MySmsApplication.getInstance()).deleteStoredRestrictedMessages();
    }

    /**
     * Parses stored MMS push data, persists the notification and starts its download
     */
    private class ReceivePushTask extends AsyncTask<byte[], Void, Void> {
        /**
         * The hosting Activity passed from storeContactsInMobileDB, used for provider queries,
         * preferences and starting downloads.
         */
        private Context mContext;

        public ReceivePushTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(byte[]... byteArray) {
            com.klinker.android.logger.Log.v("sss", "receiving a new mms message");

            // Only the first argument is read; storeContactsInMobileDB passes one byte array per
            // task.
            byte[] pushData = byteArray[0];
            PduParser parser = new PduParser(pushData);
            GenericPdu pdu = parser.parse();
            if (pdu == null) {
                com.klinker.android.logger.Log.e("sss", "Invalid PUSH data");
                return null;
            }
            PduPersister p = PduPersister.getPduPersister(mContext);
            int type = pdu.getMessageType();
            try {
                switch (type) {
                    // Delivery and read reports need no download, so nothing is done for them.
                    case PduHeaders.MESSAGE_TYPE_DELIVERY_IND:
                    case PduHeaders.MESSAGE_TYPE_READ_ORIG_IND:
                        break;

                    case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND: {
                        NotificationInd nInd = (NotificationInd) pdu;


                        // When transaction ids are enabled and the location ends in '=', the
                        // transaction id bytes are appended to build the fetch URL. For example, a
                        // location ending "?id=" with transaction id "T42" becomes one ending
                        // "?id=T42".
                        if (MmsConfig.getTransIdEnabled()) {
                            byte[] contentLocation = nInd.getContentLocation();
                            if ('=' == contentLocation[contentLocation.length - 1]) {
                                byte[] transactionId = nInd.getTransactionId();
                                byte[] contentLocationWithId = new byte[contentLocation.length
                                        + transactionId.length];
                                System.arraycopy(contentLocation, 0, contentLocationWithId,
                                        0, contentLocation.length);
                                System.arraycopy(transactionId, 0, contentLocationWithId,
                                        contentLocation.length, transactionId.length);
                                nInd.setContentLocation(contentLocationWithId);
                            }
                        }

                        Uri uri;

                        // A notification whose location already has a row in the MMS provider is
                        // skipped before it is persisted, so running the restore again does not
                        // add a second copy.
                        if (isDuplicateNotification(mContext, nInd)) {
                            com.klinker.android.logger.Log.v("sss", "Skip downloading duplicate message: "
                                    + new String(nInd.getContentLocation()));
                            break;
                        } else {
                            boolean group = false;
                            // The group flag comes from the library's Transaction settings. Any
                            // exception there, such as those settings being absent, falls back to
                            // the group_message preference, which defaults to true.
                            try {
                                group = Transaction.settings.getGroup();
                            } catch (Exception e) {
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                                group = sharedPreferences.getBoolean("group_message", true);
                            }

                            // Persists the notification into the inbox; the third argument is true
                            // when auto-download is not allowed. The returned row uri is used to
                            // look up the URL and, below Lollipop, is handed to
                            // TransactionService.
                            uri = p.persist(pdu, Telephony.Mms.Inbox.CONTENT_URI,
                                    !NotificationTransaction.allowAutoDownload(mContext), group, null);

                            // Reads back the content location of the row just persisted.
                            // getContentLocation throws MmsException unless exactly one row
                            // matches, and the outer catch logs that.
                            final String url = getContentLocation(mContext, uri);
                            // A second guard after the provider check: the process-wide set stops
                            // a URL queued by an earlier task from being downloaded again. Nothing
                            // here removes entries, so a URL stays blocked until the process ends.
                            if (downloadedUrls.contains(url)) {
                                com.klinker.android.logger.Log.v("sss", "already added this download, don't download again");
                                return null;
                            }
                            downloadedUrls.add(url);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                com.klinker.android.logger.Log.v("sss", "receiving on a lollipop+ device");

                                // Defaults to the system download path; Transaction.settings
                                // decides when present, otherwise the system_mms_sending
                                // preference does.
                                boolean useSystem = true;
                                if (Transaction.settings != null) {
                                    useSystem = Transaction.settings.getUseSystemSending();
                                } else {
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                                    useSystem = sharedPreferences.getBoolean("system_mms_sending", useSystem);
                                }
                                if (useSystem) {
                                    com.klinker.android.logger.Log.v("sss", "receiving with system method");

                                    // create the save location for the message
                                    final String location = "download." + String.valueOf(
                                            Math.abs(new Random().nextLong())) + ".dat";

                                    File mDownloadFile = new File(mContext.getCacheDir(), location);
                                    // The content uri carries the same relative path on the file
                                    // provider authority, which is where downloadMultimediaMessage
                                    // writes the PDU for the cache file named above.
                                    Uri contentUri = new Uri.Builder()
                                            .authority("com.klinker.android.messaging.MmsFileProvider")
                                            .path(location)
                                            .scheme(ContentResolver.SCHEME_CONTENT)
                                            .build();

                                    // The broadcast fired on completion carries the file path and
                                    // the URL, so its receiver can find the data and match it to
                                    // the notification.
                                    Intent download = new Intent("com.klinker.android.messaging.MMS_RECEIVED");
                                    download.putExtra("file_path", mDownloadFile.getPath());
                                    download.putExtra("location_url", url);
                                    // Extras are not part of a PendingIntent's identity, so each
                                    // download gets its own request code.
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, url.hashCode(), download, 0);

                                    Bundle configOverrides = new Bundle();
                                    configOverrides.putBoolean(SmsManager.MMS_CONFIG_GROUP_MMS_ENABLED, group);
                                    SmsManager.getDefault().downloadMultimediaMessage(
                                            mContext, url, contentUri, configOverrides, pendingIntent);
                                } else {
                                    com.klinker.android.logger.Log.v("sss", "receiving with lollipop method");

                                    // The alternative path builds a DownloadRequest for the
                                    // default subscription with the persisted row uri and runs it
                                    // through MmsNetworkManager.
                                    MmsRequestManager requestManager = new MmsRequestManager(mContext);
                                    DownloadRequest request = new DownloadRequest(requestManager, Utils.getDefaultSubscriptionId(), url, uri, null, null, null, mContext);
                                    MmsNetworkManager manager = new MmsNetworkManager(mContext, Utils.getDefaultSubscriptionId());
                                    request.execute(mContext, manager);
                                }
                            } else {
                                // Below Lollipop, TransactionService downloads only when
                                // auto-download is allowed; otherwise a broadcast hands the
                                // message to stock handling.
                                if (NotificationTransaction.allowAutoDownload(mContext)) {
                                    Intent svc = new Intent(mContext, TransactionService.class);
                                    svc.putExtra("uri", uri.toString());
                                    svc.putExtra("type", 0);
                                    svc.putExtra("receive_with_new_method", Build.VERSION.SDK_INT >= 21);
                                    mContext.startService(svc);
                                } else {
                                    Intent pushReceived;

                                    pushReceived = new Intent("com.klinker.android.messaging.NEW_MMS_DOWNLOADED");
                                    pushReceived.putExtra("receive_through_stock", true);
                                    mContext.sendBroadcast(pushReceived);
                                }
                            }
                        }
                        break;
                    }

                    default:
                        com.klinker.android.logger.Log.e("sss", "Received unrecognized PDU.");
                }
            } catch (MmsException e) {
                // Persist and content-location failures end the task here after logging, with no
                // retry, and any notification row already persisted stays in the provider.
                com.klinker.android.logger.Log.e("sss", "Failed to save the data from PUSH: type=" + type, e);
            } catch (RuntimeException e) {
                com.klinker.android.logger.Log.e("sss", "Unexpected RuntimeException.", e);
            }

            com.klinker.android.logger.Log.v("sss", "PUSH Intent processed.");
            return null;
        }
    }

    /**
     * find the thread of the sent message that a delivery or read report refers to
     *
     * @return the thread id, or -1 if it isn't found
     */
    private static long findThreadId(Context context, GenericPdu pdu, int type) {
        // The type decides the cast: delivery reports are read as DeliveryInd and every other type
        // as ReadOrigInd.
        String messageId;

        if (type == PduHeaders.MESSAGE_TYPE_DELIVERY_IND) {
            messageId = new String(
                    ((DeliveryInd) pdu).getMessageId());
        } else {
            messageId = new String(
                    ((ReadOrigInd) pdu).getMessageId());
        }

        StringBuilder sb = new StringBuilder(40);
        sb.append(Telephony.Mms.MESSAGE_ID);
        sb.append('=');
        // sqlEscapeString quotes the id and doubles inner quotes, so an id abc'd becomes 'abc''d'
        // in the selection.
        sb.append(DatabaseUtils.sqlEscapeString(messageId));
        sb.append(" AND ");
        sb.append(Telephony.Mms.MESSAGE_TYPE);
        sb.append('=');
        sb.append(PduHeaders.MESSAGE_TYPE_SEND_REQ);

        long threadId = -1;
        Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(),
                Telephony.Mms.CONTENT_URI, new String[]{Telephony.Mms.THREAD_ID},
                sb.toString(), null, null);

        if (cursor != null) {
            try {
                // A thread id is returned only when exactly one sent message matches; no match,
                // several matches or a null cursor give -1.
                if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                    threadId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        return threadId;
    }

    private static boolean isDuplicateNotification(
            Context context, NotificationInd nInd) {
        byte[] rawLocation = nInd.getContentLocation();
        // A notification without a content location is never reported as a duplicate.
        if (rawLocation != null) {
            String location = new String(rawLocation);
            String selection = Telephony.Mms.CONTENT_LOCATION + " = ?";
            String[] selectionArgs = new String[]{location};
            Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(),
                    Telephony.Mms.CONTENT_URI, new String[]{Telephony.Mms._ID},
                    selection, selectionArgs, null);
            if (cursor != null) {
                try {
                    // Any provider row with the same location counts as a duplicate, however many
                    // rows match.
                    if (cursor.getCount() > 0) {
                        // We already received the same notification before.
                        return true;
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return false;
    }

    public static String getContentLocation(Context context, Uri uri)
            throws MmsException {
        Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(),
                uri, PROJECTION, null, null, null);
        String contentLocation = null;

        if (cursor != null) {
            try {
                // The location is returned only when the uri yields exactly one row.
                if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                    contentLocation = cursor.getString(COLUMN_CONTENT_LOCATION);
                    return contentLocation;
                }
            } finally {
                cursor.close();
            }
        }

        // Reached when the cursor is null or the row count is not one.
        throw new MmsException("Cannot get X-Mms-Content-Location from: " + uri);
    }

    /**
     * method to insert new MMS in the mobile's MMS database
     */
    public static Uri insert(Context context, String threadID, String text) {
        // Stays null when any step below throws, so callers get null on failure.
        Uri returnThis = null;
        try {
            // UPDATE THE DATABASE
            Uri destUri = Uri.parse("content://mms");
            ContentValues dbValues = new ContentValues();
            long timeTakenMillis = System.currentTimeMillis();

            dbValues.put("thread_id", threadID);
            // The date is stored in seconds, so 12,345,678 ms becomes 12,345.
            dbValues.put("date", timeTakenMillis / 1000);
            dbValues.put("msg_box", 2);
            dbValues.put("read", 1);
            dbValues.put(Telephony.Mms.SUBJECT, text);
            dbValues.put(Telephony.Mms.SUBJECT_CHARSET, 106);
            dbValues.put(Telephony.Mms.CONTENT_TYPE, "application/vnd.wap.multipart.related");
            dbValues.put(Telephony.Mms.EXPIRY, 0);
            dbValues.put(Telephony.Mms.MESSAGE_CLASS, "personal");
            dbValues.put(Telephony.Mms.MESSAGE_TYPE, 128);
            dbValues.put(Telephony.Mms.MMS_VERSION, 0x13);

            dbValues.put(Telephony.Mms.PRIORITY, 129);
            // The transaction id is "T" plus the hex millisecond time, so 255 ms gives "Tff"; two
            // inserts in the same millisecond get the same id.
            dbValues.put(Telephony.Mms.TRANSACTION_ID, "T" + Long.toHexString(timeTakenMillis));

            dbValues.put(Telephony.Mms.RESPONSE_STATUS, 128);

            Uri result = context.getContentResolver().insert(destUri, dbValues);
            // The trimmed segment is not kept. If insert returned null, this line throws and the
            // catch makes the method return null.
            result.getLastPathSegment().trim();
            com.klinker.android.logger.Log.e(">>>>>>>", "Message saved as " + result);
            returnThis = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnThis;
    }

    /**
     * method to get thread id of number
     */
    private String threadID(Context context, String number) {
        ContentResolver cr = context.getContentResolver();
        String selection = Telephony.Sms.Inbox.ADDRESS + " LIKE ?";
        // Wildcards on both sides match any address containing the number, so "5551234" also
        // matches "+15551234".
        String[] selectionArgs = new String[]{"%" + number + "%"};

        Cursor cursor = cr.query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.TextBasedSmsColumns.THREAD_ID}, selection, selectionArgs, null);

        String thread_id = null;
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                // moveToNext on a fresh cursor lands on the first row, so the first matching
                // message's thread id is returned.
                cursor.moveToNext();
                thread_id = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID));
            }

            cursor.close();
        }

        // Logs null when no SMS address contains the number or the query returned no cursor.
        Log.i("SMSMMS", "getThreadID : " + thread_id);
        return thread_id;
    }
}
