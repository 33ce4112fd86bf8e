/*
 * Shows one conversation and sends texts and pictures from it. onCreate builds the views, reads
 * the contact and thread, then getMessagesOfThread merges provider SMS and MMS with the number's
 * pending delayed texts into the adapter's list, sorted by time. Between onResume and onPause the
 * static reference lets incoming texts be appended, and a one-second tick refreshes the countdown
 * rows. Each send appends its row locally instead of reloading. Delete mode shares selection state
 * with the adapter in both directions, through the select-all box listener and
 * updateSelectAllCheckBox guarded by shouldWait.
 */
package com.renvanex.nrtm.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.adapter.ChatAdapter;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.fragments.SettingsFragment;
import com.renvanex.nrtm.model.ContactModel;
import com.renvanex.nrtm.model.DelayMessageModel;
import com.renvanex.nrtm.receiver.EmptyMMSReceiver;
import com.renvanex.nrtm.receiver.ServiceSmsDelay;
import com.renvanex.nrtm.receiver.SmsDeliveredReceiver;
import com.renvanex.nrtm.receiver.SmsSentReceiver;
import com.renvanex.nrtm.utility.MyUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * One-to-one chat: the thread's SMS and MMS from the provider plus the pending delayed texts of
 * the number, in date order. Texts go out at once or after the settings delay, pictures as MMS
 * through the klinker library. A delete mode removes selected messages from the provider.
 */
public class ChatActivity extends Activity implements ConstantsDefination, View.OnClickListener {

    /**
     * This screen while it is shown, null otherwise. SMSReciver hands incoming texts to it.
     */
    public static ChatActivity chatActivity;

    private ImageView iv_back, iv_delete, iv_attach, iv_send;
    private TextView tv_title;
    private CheckBox chkBox_selectAll;
    private RecyclerView rv_chat;
    private EditText et_message;

    private ChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * True while code sets the select-all box, so its listener ignores the change.
     */
    private Boolean shouldWait;
    private Handler handlerTimer;
    private Runnable runnableTimer;

    /**
     * message_id is used as the provider's thread_id. A null value means the number has no thread
     * yet; SendMmsAsync creates one and stores it here.
     */
    private String contact_name, message_id, phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySmsApplication.crashLytics(this);
        setContentView(R.layout.activity_chat);
        findIds();
        init();
        setListeners();
        getDataFromIntent();
        // This must run after getDataFromIntent, because the queries use message_id and
        // phone_number.
        getMessagesOfThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reference is set here and cleared in onPause, so only the screen in the foreground
        // receives incoming texts.
        chatActivity = this;
        // The first tick comes after one second, and the runnable then reposts itself.
        handlerTimer.postDelayed(runnableTimer, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        chatActivity = null;
        // Removing the callback ends the self-reposting loop; without it the ticks would go on
        // while the screen is paused.
        handlerTimer.removeCallbacks(runnableTimer);
    }

    private void findIds() {
        iv_back = (ImageView) findViewById(R.id.iv_back_chat);
        tv_title = (TextView) findViewById(R.id.tv_tittle_chat);
        iv_delete = (ImageView) findViewById(R.id.iv_delete_chat);
        chkBox_selectAll = (CheckBox) findViewById(R.id.chkBox_selectAll_chat);
        rv_chat = (RecyclerView) findViewById(R.id.rv_chat);
        iv_attach = (ImageView) findViewById(R.id.iv_attach_chat);
        et_message = (EditText) findViewById(R.id.et_chat_message);
        iv_send = (ImageView) findViewById(R.id.iv_send_chat);
    }

    private void init() {
        // shouldWait is a Boolean object, so it must be set before the listener's !shouldWait
        // unboxes it; a null value would throw there.
        shouldWait = false;
        chatAdapter = new ChatAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        rv_chat.setLayoutManager(layoutManager);
        rv_chat.setAdapter(chatAdapter);
        handlerTimer = new Handler();
        // Redraws the counting-down delayed rows once a second while the screen is shown.
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                chatAdapter.updateTimer();
                // Reposting keeps the tick running until onPause removes it.
                handlerTimer.postDelayed(this, 1000);
            }
        };
    }

    private void setListeners() {
        iv_back.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_attach.setOnClickListener(this);
        iv_send.setOnClickListener(this);
        chkBox_selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!shouldWait) {
                    chatAdapter.updateAllSelectStatus(isChecked);
                }
            }
        });
    }

    /**
     * The new-SMS notification opens this screen without extras; SMSReciver then has left the
     * sender in MyUtility.
     */
    private void getDataFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contact_name = extras.getString("contactNamee");
            message_id = extras.getString("message_id");
            phone_number = extras.getString("number");
        } else {
            // These static fields are read only when the intent carries no extras at all, not when
            // a single key is missing.
            contact_name = MyUtility.contact_name;
            message_id = MyUtility.contact_message_id;
            phone_number = MyUtility.contact_ph_number;
        }
        Log.i("sss", "ChatActivity name = " + contact_name + " ,, thread_id = " + message_id + " ,, number = " + phone_number);
        tv_title.setText(contact_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_chat:
                onBackPressed();
                break;
            case R.id.iv_delete_chat:
                clickedDelete();
                break;
            case R.id.iv_attach_chat:
                showAttachDialog();
                break;
            case R.id.iv_send_chat:
                sendText();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves selection mode first.
        if (iv_delete.isSelected()) {
            disableDeleteOption();
        } else {
            super.onBackPressed();
        }
    }

    private void getMessagesOfThread() {
        ArrayList<ContactModel> list = new ArrayList<>();
        // Without a thread id, no provider rows are loaded and only the delayed texts for the
        // number are shown.
        if (message_id != null) {
            Cursor cursor = getContentResolver().query(Uri.parse("content://sms"), new String[]{"_id", "body", "date", "type"},
                    "thread_id = ?", new String[]{message_id}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Type 1 is the inbox; sent, outbox, queued and failed texts show as outgoing.
                    int type = cursor.getInt(cursor.getColumnIndex("type")) == 1 ? TYPE_SMS_INCOMING : TYPE_SMS_OUTGOING;
                    // SMS dates are already in milliseconds, so unlike the MMS dates below they
                    // are not scaled.
                    ContactModel model = new ContactModel(phone_number, cursor.getString(cursor.getColumnIndex("body")), type,
                            cursor.getLong(cursor.getColumnIndex("date")));
                    model.setMsgID(cursor.getString(cursor.getColumnIndex("_id")));
                    list.add(model);
                }
                cursor.close();
            }
            cursor = getContentResolver().query(Uri.parse("content://mms"), new String[]{"_id", "date", "msg_box", "sub"},
                    "thread_id = ?", new String[]{message_id}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("msg_box")) == 1 ? TYPE_MMS_INCOMING : TYPE_MMS_OUTGOING;
                    // MMS dates are seconds.
                    ContactModel model = new ContactModel(phone_number, "", type, cursor.getLong(cursor.getColumnIndex("date")) * 1000);
                    model.setMsgID(cursor.getString(cursor.getColumnIndex("_id")));
                    String subject = cursor.getString(cursor.getColumnIndex("sub"));
                    // The download and upload placeholders have no picture yet.
                    if (subject == null || !subject.startsWith(DUMMY_MULTIMEDIA_DOWNLOADING)) {
                        // getImagePart returns null when the MMS has no image part, so the row may
                        // have no picture.
                        model.setImageUri(getImagePart(model.getMsgID()));
                    }
                    list.add(model);
                }
                cursor.close();
            }
        }
        // Delayed rows have no msgID, so deleteSelectedMessages never removes them.
        list.addAll(getDelayMessages());
        Collections.sort(list, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel first, ContactModel second) {
                // The sort is ascending, oldest first. For example, an SMS dated 1500 ms and an
                // MMS dated 1 s (1000 ms after scaling) sort MMS first, SMS second, so the newest
                // message ends up at the bottom.
                return first.getTime().compareTo(second.getTime());
            }
        });
        chatAdapter.messages.clear();
        chatAdapter.messages.addAll(list);
        chatAdapter.notifyDataSetChanged();
        // This scrolls to the newest row.
        layoutManager.scrollToPosition(list.size() - 1);
    }

    private Uri getImagePart(String mmsId) {
        Uri imageUri = null;
        Cursor cursor = getContentResolver().query(Uri.parse("content://mms/part"), new String[]{"_id", "ct"},
                "mid = ?", new String[]{mmsId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String contentType = cursor.getString(cursor.getColumnIndex("ct"));
                if (contentType != null && contentType.startsWith("image/")) {
                    imageUri = Uri.parse("content://mms/part/" + cursor.getString(cursor.getColumnIndex("_id")));
                    break;
                }
            }
            cursor.close();
        }
        return imageUri;
    }

    /**
     * Delayed texts of this number whose delay has not yet run out, as counting-down rows.
     */
    private ArrayList<ContactModel> getDelayMessages() {
        ArrayList<ContactModel> list = new ArrayList<>();
        // DatabaseHelper stores the queue time in this format.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (DelayMessageModel delayMessage : DatabaseHelper.getInstance(this).getDelayMessages(phone_number)) {
            try {
                // An unparsable timestamp is only logged, and that message is skipped.
                long time = dateFormat.parse(delayMessage.getDb_timeStamp()).getTime();
                int delaySec = Integer.parseInt(delayMessage.getDelay_time());
                // For example, a text queued at 10:00:00 with a 30 s delay gives 20000 < 30000 at
                // 10:00:20, so it is listed; at 10:00:31 it is not. The 1000L keeps the product in
                // long.
                if (System.currentTimeMillis() - time < delaySec * 1000L) {
                    ContactModel model = new ContactModel(phone_number, delayMessage.getMessage(), TYPE_SMS_OUTGOING_DELAY);
                    // The queue time is used, so the sort places the row where the text was
                    // written.
                    model.setTime(time);
                    model.setDelaySec(delaySec);
                    // The request code ties the row to its database record and alarm.
                    model.setRequest_code(delayMessage.getDb_request_code());
                    list.add(model);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private void addMessageInList(ContactModel model) {
        chatAdapter.messages.add(model);
        // A single insert at the end avoids rebinding the whole list.
        chatAdapter.notifyItemInserted(chatAdapter.messages.size() - 1);
        layoutManager.scrollToPosition(chatAdapter.messages.size() - 1);
    }

    /**
     * Called by SMSReciver for every incoming text while this screen is shown; only a text of
     * this thread or number is added.
     */
    public void updateReceiveSMSInList(String phone, String threadId, String message) {
        Log.i("sss", "ChatActivity updateReceiveSMSInList phone = " + phone + " ,, thread_id = " + threadId);
        // Either match is enough, so a text from this number still shows when message_id is null.
        // phone must not be null, because equals is called on it.
        if (phone.equals(phone_number) || (threadId != null && threadId.equals(message_id))) {
            // The row is stamped with the current time, not with the provider's date.
            addMessageInList(new ContactModel(phone, message, TYPE_SMS_INCOMING, System.currentTimeMillis()));
        }
    }

    private void sendText() {
        // The trimmed text is both checked and sent.
        String text = et_message.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Please Enter Message", Toast.LENGTH_SHORT).show();
            return;
        }
        // Seconds, written by SettingsFragment's delay bar.
        int delay = SharedPreferencesManager.with(this).getInt(SHARED_PREF_SEEKBAR, 0);
        // An unset preference reads as 0, which means the text is sent at once.
        if (delay == 0) {
            sendSms(text);
        } else {
            sendSmsWithDelay(text, delay);
        }
        et_message.setText("");
    }

    private void sendSms(String text) {
        Intent sentIntent = new Intent(this, SmsSentReceiver.class);
        sentIntent.putExtra("phon_number", phone_number);
        sentIntent.putExtra("message", text);
        Intent deliveredIntent = new Intent(this, SmsDeliveredReceiver.class);
        deliveredIntent.putExtra("phon_number", phone_number);
        deliveredIntent.putExtra("message", text);
        // Extras are not part of a PendingIntent's identity, so each text gets its own request
        // code; otherwise a later text would reuse the first one's extras.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent sentPI = PendingIntent.getBroadcast(this, requestCode, sentIntent, 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, requestCode, deliveredIntent, 0);
        SmsManager.getDefault().sendTextMessage(phone_number, null, text, sentPI, deliveredPI);
        Log.v("sss", "ChatActivity sendSms to " + phone_number);
        // The row appears as outgoing right away, before the sent or delivered result arrives.
        addMessageInList(new ContactModel(phone_number, text, TYPE_SMS_OUTGOING, System.currentTimeMillis()));
    }

    /**
     * Stores the text and sets an alarm that starts ServiceSmsDelay when the delay is over. The
     * row's cross puts its request code on the cancel list, which ServiceSmsDelay then skips.
     */
    private void sendSmsWithDelay(String text, int delay) {
        long now = System.currentTimeMillis();
        // One truncated timestamp serves as the request code for the stored record, the alarm
        // PendingIntent and the row.
        int requestCode = (int) now;
        DatabaseHelper.getInstance(this).insertValuesInDelayMESSAGE(new DelayMessageModel(text, phone_number,
                String.valueOf(delay), String.valueOf(now), String.valueOf(requestCode)));
        Intent intent = new Intent(this, ServiceSmsDelay.class);
        intent.putExtra("phon_number", phone_number);
        intent.putExtra("message", text);
        intent.putExtra("delay_time", delay);
        // The extra named miliseconds carries the request code, not a time.
        intent.putExtra("miliseconds", requestCode);
        intent.putExtra("thread_id", message_id);
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The alarm fires at wall-clock time now plus the delay. For example, a 30 s delay fires
        // at now + 30000 ms.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, now + delay * 1000L, pendingIntent);
        Log.v("sss", "ChatActivity delayed sms ,, delay = " + delay + " ,, request code = " + requestCode);

        // The row's time is now, so its countdown starts from the moment of sending.
        ContactModel model = new ContactModel(phone_number, text, TYPE_SMS_OUTGOING_DELAY, now);
        model.setDelaySec(delay);
        model.setRequest_code(String.valueOf(requestCode));
        addMessageInList(model);
    }

    private void showAttachDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Send Picture");
        builder.setItems(new String[]{"Gallery", "Camera"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is Gallery; any other index opens the camera.
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_GALLERY_PICK);
                } else {
                    openCamera();
                }
            }
        });
        builder.show();
    }

    /**
     * The manifest declares CAMERA, so the capture intent needs it granted first.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA_PICK);
        } else {
            // The answer comes back to onRequestPermissionsResult under the same request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PICK);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single granted result retries; a denial does nothing further.
        if (requestCode == REQUEST_CODE_CAMERA_PICK && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture, or one without data, ends here.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_GALLERY_PICK) {
            new SendMmsAsync().execute(data.getData());
        } else if (requestCode == REQUEST_CODE_CAMERA_PICK) {
            // Without an output uri the camera returns a small bitmap; it is kept in the cache so
            // that the row and the enlarge dialog can load it.
            try {
                // Any failure in this block, such as a missing extra or a failed write, is only
                // logged, and no MMS is sent.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                new SendMmsAsync().execute(Uri.fromFile(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one picture as an MMS. While it goes out the thread holds the upload placeholder,
     * which is removed once the send call returns.
     */
    private class SendMmsAsync extends AsyncTask<Uri, Void, Uri> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // sendNewMessage needs a thread id. Creating it here also lets later reloads and
            // incoming-text matching use it.
            if (message_id == null) {
                message_id = String.valueOf(Telephony.Threads.getOrCreateThreadId(ChatActivity.this, phone_number));
            }
            // The placeholder is inserted on the UI thread before the background send begins.
            SettingsFragment.insert(ChatActivity.this, message_id, DUMMY_MULTIMEDIA_UPLOADING);
        }

        @Override
        protected Uri doInBackground(Uri... uris) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uris[0]);
                Settings sendSettings = new Settings();
                sendSettings.setUseSystemSending(true);
                Transaction sendTransaction = new Transaction(getApplicationContext(), sendSettings);
                // Spaces are stripped from the number, and the message has empty text with just
                // the bitmap.
                Message message = new Message("", phone_number.replace(" ", ""), bitmap);
                // message_id is parsed as the long thread id.
                sendTransaction.sendNewMessage(message, Long.valueOf(message_id));
                // The chosen uri is returned so the row shows that picture; null signals failure
                // to onPostExecute.
                return uris[0];
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            // The placeholder is removed whether the send succeeded or failed.
            EmptyMMSReceiver.delete(ChatActivity.this, message_id);
            if (uri == null) {
                Toast.makeText(ChatActivity.this, "MMS sending failed...", Toast.LENGTH_SHORT).show();
                return;
            }
            ContactModel model = new ContactModel(phone_number, "", TYPE_MMS_OUTGOING, System.currentTimeMillis());
            model.setImageUri(uri);
            addMessageInList(model);
        }
    }

    /**
     * The first tap enters selection mode. A tap while already in selection mode asks to delete
     * the selected messages.
     */
    private void clickedDelete() {
        if (iv_delete.isSelected()) {
            alertForDeleteSelectedMessages();
        } else {
            enableDeleteOption();
        }
    }

    private void enableDeleteOption() {
        iv_delete.setSelected(true);
        chkBox_selectAll.setVisibility(View.VISIBLE);
        // The adapter switches its rows into selectable mode.
        chatAdapter.changeDeleteMode(true);
    }

    private void disableDeleteOption() {
        iv_delete.setSelected(false);
        chkBox_selectAll.setVisibility(View.GONE);
        // If the box was checked, this fires the listener with shouldWait false, so all adapter
        // selections are cleared before the mode ends.
        chkBox_selectAll.setChecked(false);
        chatAdapter.changeDeleteMode(false);
    }

    private void alertForDeleteSelectedMessages() {
        AlertDialog.Builder deleteMessages = new AlertDialog.Builder(this);
        deleteMessages.setTitle("Alert");
        deleteMessages.setMessage("Are you sure you want to Delete selected messages?");
        deleteMessages.setIcon(R.drawable.delete);
        // The user must answer YES or NO.
        deleteMessages.setCancelable(false);
        deleteMessages.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelectedMessages();
                // After deleting, the screen leaves selection mode.
                disableDeleteOption();
            }
        });
        deleteMessages.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NO keeps selection mode and the current selections.
                dialog.cancel();
            }
        });
        deleteMessages.show();
    }

    /**
     * Only rows read from the provider have an id; a row leaves the list when the provider
     * reports it deleted.
     */
    private void deleteSelectedMessages() {
        for (int i = 0; i < chatAdapter.messages.size(); i++) {
            ContactModel model = chatAdapter.messages.get(i);
            if (model.getSelectedStatus() && model.getMsgID() != null) {
                // The row type decides which provider table the id belongs to.
                String uri = (model.getType() == TYPE_MMS_INCOMING || model.getType() == TYPE_MMS_OUTGOING) ? "content://mms/" : "content://sms/";
                // A delete by id uri. A count of 0 leaves the row in the list, still selected.
                int rowCount = getContentResolver().delete(Uri.parse(uri + model.getMsgID()), null, null);
                Log.i("xx", "delete --> rowCount-" + rowCount + ", id-" + model.getMsgID());
                if (rowCount > 0) {
                    chatAdapter.messages.remove(i);
                    chatAdapter.notifyItemRemoved(i);
                    // Removal shifts the next row into index i. For example, with rows 2 and 3
                    // selected, deleting row 2 moves row 3 to index 2; without --i it would be
                    // skipped.
                    --i;
                }
            }
        }
    }

    /**
     * Mirrors the adapter's selection state onto the select-all box without triggering a
     * select-all or clear-all.
     */
    public void updateSelectAllCheckBox(Boolean status) {
        // The box is only touched when its state differs, which avoids a needless listener call.
        if (chkBox_selectAll.isChecked() != status.booleanValue()) {
            // The listener runs synchronously inside setChecked, so the flag must be set around
            // that call.
            shouldWait = true;
            chkBox_selectAll.setChecked(status.booleanValue());
            shouldWait = false;
        }
    }
}
