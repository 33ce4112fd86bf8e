/*
 * Shows a named group's stored messages and sends to every member. The group name from the intent
 * keys every DatabaseHelper lookup: stored messages, member numbers, and new records. Texts go out
 * per member through SmsManager. Pictures are decoded on the UI thread and sent per member on a
 * plain thread, and each send is recorded once for the group and appended as a row.
 * EditGroupActivity can rename the group; the new name then replaces the key, and the messages
 * reload under it.
 */
package com.renvanex.nrtm.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.adapter.GroupChatAdapter;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.model.ContactModel;
import com.renvanex.nrtm.receiver.SmsSentReceiver;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Chat of one group: shows the group's stored messages and sends a text or a picture to every
 * member. Back always ends with RESULT_OK so the groups list reloads.
 */
public class GroupChatActivity extends Activity implements ConstantsDefination, View.OnClickListener {

    private static final String TAG = "GROUP_CHAT";
    /**
     * onActivityResult tells the edit result apart from the gallery pick by this code and
     * REQUEST_CODE_GALLERY_PICK.
     */
    private final int EDIT_GROUP = 2;
    private ImageView iv_back_group_chat;
    private TextView tv_tittle_group_chat, tv_edit_group_chat, tv_attach_group_chat, tv_send_group_chat;
    private EditText et_group_chat_msg;
    private RecyclerView rv_group_chat;
    private GroupChatAdapter groupChatAdapter;
    private String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySmsApplication.crashLytics(this);
        setContentView(R.layout.activity_group_chat);
        findIds();
        init();
        setListeners();
        loadMessages();
    }

    private void findIds() {
        iv_back_group_chat = (ImageView) findViewById(R.id.iv_back_group_chat);
        tv_tittle_group_chat = (TextView) findViewById(R.id.tv_tittle_group_chat);
        tv_edit_group_chat = (TextView) findViewById(R.id.tv_edit_group_chat);
        tv_attach_group_chat = (TextView) findViewById(R.id.tv_attach_group_chat);
        tv_send_group_chat = (TextView) findViewById(R.id.tv_send_group_chat);
        et_group_chat_msg = (EditText) findViewById(R.id.et_group_chat_msg);
        rv_group_chat = (RecyclerView) findViewById(R.id.rv_group_chat);
    }

    private void init() {
        // This is null when the extra is missing.
        groupName = getIntent().getStringExtra("Group_Name");
        tv_tittle_group_chat.setText(groupName);
        groupChatAdapter = new GroupChatAdapter(this);
        rv_group_chat.setLayoutManager(new LinearLayoutManager(this));
        rv_group_chat.setAdapter(groupChatAdapter);
    }

    private void setListeners() {
        iv_back_group_chat.setOnClickListener(this);
        tv_edit_group_chat.setOnClickListener(this);
        tv_attach_group_chat.setOnClickListener(this);
        tv_send_group_chat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_group_chat:
                onBackPressed();
                break;
            case R.id.tv_edit_group_chat:
                Intent intent = new Intent(this, EditGroupActivity.class);
                intent.putExtra(KEY_GROUPNAME, groupName);
                startActivityForResult(intent, EDIT_GROUP);
                break;
            case R.id.tv_attach_group_chat:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_GALLERY_PICK);
                break;
            case R.id.tv_send_group_chat:
                sendText();
                break;
        }
    }

    private void loadMessages() {
        groupChatAdapter.messages.clear();
        groupChatAdapter.messages.addAll(DatabaseHelper.getInstance(this).getStoreMessages(groupName));
        Log.i(TAG, "stored messages of " + groupName + " = " + groupChatAdapter.messages.size());
        groupChatAdapter.notifyDataSetChanged();
        // This scrolls to the newest stored message.
        rv_group_chat.scrollToPosition(groupChatAdapter.getItemCount() - 1);
    }

    private void addRow(ContactModel model) {
        groupChatAdapter.messages.add(model);
        groupChatAdapter.notifyItemInserted(groupChatAdapter.getItemCount() - 1);
        rv_group_chat.scrollToPosition(groupChatAdapter.getItemCount() - 1);
    }

    /**
     * One SMS per member, each with its own sent PendingIntent (a distinct request code, so the
     * extras of one member are not reused for the next).
     */
    private void sendText() {
        // Only the emptiness check uses the trimmed text; surrounding spaces are kept in what is
        // sent and stored.
        String text = et_group_chat_msg.getText().toString();
        if (text.trim().isEmpty()) {
            Toast.makeText(this, "Please Enter Message", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> numbers = DatabaseHelper.getInstance(this).getGroupPhoneNumbers(groupName);
        // With no members, nothing is sent, but the text is still stored and shown.
        for (int i = 0; i < numbers.size(); i++) {
            Intent sentIntent = new Intent(this, SmsSentReceiver.class);
            sentIntent.putExtra("phon_number", numbers.get(i));
            sentIntent.putExtra("message", text);
            // Adding i keeps the codes distinct within one loop; for example, three members get c,
            // c+1 and c+2.
            PendingIntent sentPI = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis() + i, sentIntent, 0);
            // No delivery intent is attached for group texts.
            SmsManager.getDefault().sendTextMessage(numbers.get(i), null, text, sentPI, null);
            Log.v(TAG, "sms sent to " + numbers.get(i));
        }
        // The text is stored once for the group, not once per member, with an empty image uri.
        DatabaseHelper.getInstance(this).insertValuesInGroupMessages(groupName, text, "", String.valueOf(TYPE_SMS));
        addRow(new ContactModel(groupName, text, "", TYPE_SMS));
        et_group_chat_msg.setText("");
    }

    /**
     * One MMS per member through the klinker library, off the UI thread as ServiceSmsDelay sends.
     */
    private void sendPicture(Uri uri) {
        final Bitmap bitmap;
        try {
            // A decode failure aborts before anything is stored or sent.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show();
            return;
        }
        // The numbers are read on the UI thread and captured by the thread as a final list.
        final ArrayList<String> numbers = DatabaseHelper.getInstance(this).getGroupPhoneNumbers(groupName);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Settings sendSettings = new Settings();
                    sendSettings.setUseSystemSending(true);
                    Transaction sendTransaction = new Transaction(getApplicationContext(), sendSettings);
                    for (String number : numbers) {
                        // Spaces are stripped from each number, and 0L is passed as the thread id.
                        sendTransaction.sendNewMessage(new Message("", number.replace(" ", ""), bitmap), 0L);
                        Log.v(TAG, "mms sent to " + number);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // The picture is stored and shown at once, without waiting for the thread, whatever the
        // send outcome.
        DatabaseHelper.getInstance(this).insertValuesInGroupMessages(groupName, "", uri.toString(), String.valueOf(TYPE_MMS));
        addRow(new ContactModel(groupName, "", uri.toString(), TYPE_MMS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == REQUEST_CODE_GALLERY_PICK && data.getData() != null) {
            sendPicture(data.getData());
        } else if (requestCode == EDIT_GROUP && data.getBooleanExtra(KEY_ISGROUP_UPDATED, false)) {
            groupName = data.getStringExtra(KEY_GROUP_NAME_UPDATED);
            Log.i(TAG, "group name after edit = " + groupName);
            tv_tittle_group_chat.setText(groupName);
            loadMessages();
        }
    }

    @Override
    public void onBackPressed() {
        // The empty intent carries no extras; only the result code matters.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
