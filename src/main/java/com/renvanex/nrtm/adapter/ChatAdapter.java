/*
 * Feeds a RecyclerView with one conversation's messages, choosing one of five row layouts from
 * each message's type. Text rows show the body and time, image rows load a scaled picture with
 * Picasso and open it enlarged on tap. Delayed outgoing rows count down to their send time and can
 * be cancelled, which records the cancel in a preference string, deletes the database row and
 * removes the list entry. In delete mode, text and image rows show checkboxes; selectedCount
 * tracks how many are ticked, and each user toggle reports to ChatActivity, so the context must be
 * that activity. updateTimer redraws the delayed rows, so countdowns advance only as often as it
 * is called.
 */
package com.renvanex.nrtm.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.ChatActivity;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.database.DatabaseHelper;
import com.renvanex.nrtm.database.SharedPreferencesManager;
import com.renvanex.nrtm.dialogs.ImageEnlargeDialog;
import com.renvanex.nrtm.model.ContactModel;
import com.renvanex.nrtm.utility.BitmapTransform;
import com.renvanex.nrtm.utility.TimeUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> implements ConstantsDefination {
    /**
     * Nothing in this class adds to the list, so it is filled from outside; rows index straight
     * into it, so any outside change needs a matching notify call.
     */
    public ArrayList<ContactModel> messages;
    private Context context;
    /**
     * Positions of delayed rows that have been bound, each added once.
     */
    private ArrayList<Integer> listCounterMsgPos;
    private Handler handlerDelay;
    /**
     * True while checkboxes are shown.
     */
    private Boolean isDeleteEnable;
    /**
     * Number of ticked selectable rows, kept in step by the checkbox listener and reset by
     * updateAllSelectStatus.
     */
    private Integer selectedCount;
    /**
     * True only while a row is being bound, so the checkbox listener ignores the setChecked calls
     * made by binding.
     */
    private Boolean statusWait;

    public ChatAdapter(Context context) {
        this.context = context;
        messages = new ArrayList<>();
        listCounterMsgPos = new ArrayList<>();
        // Handler on the thread that builds the adapter; bind uses it to post a change notice for
        // later.
        handlerDelay = new Handler();
        isDeleteEnable = false;
        selectedCount = 0;
        statusWait = false;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type is used as the view type, so it must be one of the five constants
        // onCreateViewHolder handles.
        return messages.get(position).getType();
    }

    // View types: 0 SMS in, 1 SMS out, 2 MMS in, 3 MMS out, 4 delayed outgoing SMS
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemView = null;
        switch (viewType) {
            case TYPE_SMS_INCOMING:
                listItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sms_incoming, parent, false);
                break;
            case TYPE_SMS_OUTGOING:
                listItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sms_outgoing, parent, false);
                break;
            case TYPE_MMS_INCOMING:
                listItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mms_incoming, parent, false);
                break;
            case TYPE_MMS_OUTGOING:
                listItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mms_outgoing, parent, false);
                break;
            case TYPE_SMS_OUTGOING_DELAY:
                listItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sms_outgoing_delay, parent, false);
                break;
        }
        return new MessageViewHolder(listItemView, viewType);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder contactViewHolder, int pos) {
        // The flag is raised around bind because setCheckBox attaches the new listener before
        // calling setChecked. Without it, a ticked row rebound into a holder whose box was
        // unticked would fire the listener and raise selectedCount by one more.
        statusWait = true;
        contactViewHolder.bind(pos);
        statusWait = false;

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Each delayed row is marked changed so its bind recomputes the seconds left; rows already
     * turned into plain outgoing SMS fail the type test and are skipped.
     */
    public void updateTimer() {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getType() == TYPE_SMS_OUTGOING_DELAY) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The full redraw shows or hides every checkbox; clearing selections afterwards means both
     * entering and leaving delete mode start with nothing ticked and selectedCount at 0.
     */
    public void changeDeleteMode(Boolean status) {
        this.isDeleteEnable = status;
        notifyDataSetChanged();
        updateAllSelectStatus(false);
    }

    public void setCheckBox(final CheckBox checkBox, final int position) {
        if (isDeleteEnable) {
            checkBox.setVisibility(View.VISIBLE);
            // The row's message, not its position, which moves when a row above is removed.
            final ContactModel message = messages.get(position);
            // The listener is replaced on every bind, so a recycled checkbox reports only to the
            // row it now shows. Each user tick adds one to selectedCount and each untick takes one
            // away, then the select-all box is refreshed.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!statusWait) {
                        message.setSelectedStatus(isChecked);
                        if (isChecked) {
                            selectedCount = selectedCount + 1;
                        } else {
                            selectedCount = selectedCount - 1;
                        }
                        setSelectAllCheckBox();
                    }

                }
            });
            if (messages.get(position).getSelectedStatus())
                checkBox.setChecked(true);
            else
                checkBox.setChecked(false);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }


    /**
     * Only rows whose flag actually changes are redrawn, and only in delete mode, because
     * checkboxes are hidden otherwise. Delayed rows have no checkbox and are never selected.
     */
    public void updateAllSelectStatus(Boolean status) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getType() != TYPE_SMS_OUTGOING_DELAY && messages.get(i).getSelectedStatus() != status) {
                messages.get(i).setSelectedStatus(status);
                if (isDeleteEnable)
                    notifyItemChanged(i);
            }
        }
        // Selecting all sets the count to the number of selectable rows, for example 4 for five
        // messages of which one is delayed; clearing sets it to 0.
        if (status)
            selectedCount = getSelectableCount();
        else
        selectedCount = 0;
    }


    /**
     * Example: with 4 selectable rows, ticking the fourth makes selectedCount 4 and the select-all
     * box is ticked; unticking one gives 3 and it is cleared. With no selectable rows, 0 equals 0
     * and it reports true.
     */
    private void setSelectAllCheckBox() {
        if (selectedCount == getSelectableCount()) {
            Log.i("xx", "chkBox - All - setSelectAllCheckBox - true");
            ((ChatActivity) context).updateSelectAllCheckBox(true);
        } else {
            Log.i("xx", "chkBox - All - setSelectAllCheckBox - false");
            ((ChatActivity) context).updateSelectAllCheckBox(false);
        }
    }

    /**
     * Rows with a checkbox: every row but the delayed ones.
     */
    private int getSelectableCount() {
        int count = 0;
        for (ContactModel message : messages) {
            if (message.getType() != TYPE_SMS_OUTGOING_DELAY)
                count++;
        }
        return count;
    }


    /**
     * Only the views that this row layout has are looked up and the rest stay null, so bind must
     * take the branch that matches the holder's type.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder implements ConstantsDefination {
        private static final int MAX_WIDTH = 400;
        private static final int MAX_HEIGHT = 400;
        private TextView time, counter;
        private TextView message;
        private CheckBox checkBox;
        private ProgressBar progressBar;
        private ImageView image;
        /**
         * Side of the square Picasso resizes to: ceil(sqrt(400 × 400)) = 400.
         */
        int size = (int) Math.ceil(Math.sqrt(MAX_WIDTH * MAX_HEIGHT));
        private ImageEnlargeDialog imageEnlargeDialog;
        private ImageView cross;


        public MessageViewHolder(View itemView, int type) {
            super(itemView);
            switch (type) {
                case TYPE_SMS_INCOMING:
                case TYPE_SMS_OUTGOING:
                    this.time = (TextView) itemView.findViewById(R.id.time);
                    this.message = (TextView) itemView.findViewById(R.id.tv_user_msgs);
                    checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_chat);
                    break;

                case TYPE_MMS_INCOMING:
                case TYPE_MMS_OUTGOING:
                    this.time = (TextView) itemView.findViewById(R.id.time);
                    this.image = (ImageView) itemView.findViewById(R.id.iv_user_msgs_image);
                    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                    checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_chat);
                    break;
                case TYPE_SMS_OUTGOING_DELAY:
                    this.time = (TextView) itemView.findViewById(R.id.time);
                    this.message = (TextView) itemView.findViewById(R.id.tv_user_msgs);
                    this.cross = (ImageView) itemView.findViewById(R.id.iv_cross);
                    this.counter = (TextView) itemView.findViewById(R.id.tv_counter);
                    break;
            }
        }

        public void bind(final int position) {
            final ContactModel contact = messages.get(position);
            switch (contact.getType()) {
                case TYPE_SMS_OUTGOING:
                case TYPE_SMS_INCOMING:
                    this.time.setText("" + TimeUtils.getTimeInFormat(itemView.getContext(), contact.getDate()));
                    this.message.setText(contact.getNumber());
                    setCheckBox(checkBox, position);
                    break;
                case TYPE_MMS_OUTGOING:
                case TYPE_MMS_INCOMING:
                    // With a URI the picture is shown and the spinner hidden; without one, a
                    // placeholder is shown with the spinner visible.
                    if (contact.getImageUri() != null) {
                        Picasso.with(itemView.getContext())
                                .load(contact.getImageUri())
                                .transform(new BitmapTransform(MAX_WIDTH, MAX_HEIGHT))
                                .resize(size, size)
                                .centerInside()
                                .into(image);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        Picasso.with(itemView.getContext())
                                .load(R.drawable.image_placeholder)
                                .transform(new BitmapTransform(MAX_WIDTH, MAX_HEIGHT))
                                .resize(size, size)
                                .centerInside()
                                .into(image);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    this.time.setText("" + TimeUtils.getTimeInFormat(itemView.getContext(), contact.getDate()));

                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any dialog this holder opened earlier is dismissed and dropped
                            // first, so a holder has at most one enlarge dialog at a time and it
                            // shows the tapped row's image.
                            if (imageEnlargeDialog != null) {
                                if (imageEnlargeDialog.isShowing())
                                    imageEnlargeDialog.dismiss();
                                imageEnlargeDialog = null;
                            }

                            if (imageEnlargeDialog == null) {
                                imageEnlargeDialog = new ImageEnlargeDialog(itemView.getContext(), R.style.DialogTheme, contact.getImageUri());
                                imageEnlargeDialog.show();
                            }
                        }
                    });
                    setCheckBox(checkBox, position);
                    break;

                case TYPE_SMS_OUTGOING_DELAY:
                    if (!listCounterMsgPos.contains(position))
                        listCounterMsgPos.add(position);
                    this.time.setText("" + TimeUtils.getTimeInFormat(itemView.getContext(), contact.getDate()));
                    this.message.setText(contact.getNumber());

                    cross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's place now; rows above it may have been removed since bind.
                            int position = getAdapterPosition();
                            // Cancelled request codes build up as one space-separated string. For
                            // example, "" becomes "A", and then "A B" after a second cancel.
                            String pref_messages = SharedPreferencesManager.with(MySmsApplication.getInstance()).getString("key_cancel_sms", "").trim();
                            if (pref_messages.isEmpty())
                                SharedPreferencesManager.with(context).edit().putString("key_cancel_sms", messages.get(position).getRequest_code()).apply();
                            else
                                SharedPreferencesManager.with(context).edit().putString("key_cancel_sms", (pref_messages + " " + messages.get(position).getRequest_code()).trim()).apply();
                            Log.v("sss", "click on cross btn 1 ,, number = " + messages.get(position).getName() + " ,, request code = " + messages.get(position).getRequest_code());
                            // The database row is found by the message's name and request code.
                            DatabaseHelper.getInstance(MySmsApplication.getInstance()).deleteSingleDelayMessage(messages.get(position).getName(), messages.get(position).getRequest_code());
                            // The list entry is removed before notifyItemRemoved, so the adapter's
                            // count already matches when RecyclerView animates the removal.
                            messages.remove(position);
                            notifyItemRemoved(position);
                        }
                    });

                    // Seconds since the message was queued, turned from milliseconds by whole
                    // division. For example, a message queued 12,500 ms ago with a 30 s delay
                    // gives 12, and the counter shows 18. At exactly 30 the counter shows 0, and
                    // from 31 (31 > 30) the row becomes a plain outgoing SMS.
                    long time_difference = System.currentTimeMillis() - contact.getTime();
                    int counterTime = (int) (time_difference / 1000);
                    if (counterTime > contact.getDelaySec()) {
                        // Delay has elapsed: show it as a normal outgoing SMS
                        messages.get(position).setType(TYPE_SMS_OUTGOING);
                        // The change notice is posted instead of sent directly, because
                        // RecyclerView rejects notifications made while it computes a layout, and
                        // binding is part of that. When the notice runs, the row is rebuilt with
                        // the outgoing layout, since its view type has changed.
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(position);
                            }
                        };
                        handlerDelay.post(r);
                    } else {
                        // Seconds left before the send, recomputed on each bind.
                        counter.setText("" + (contact.getDelaySec() - counterTime));
                    }
                    break;

            }
        }
    }
}
