/*
 * Shows the chat thread of one appointment from Firebase Realtime Database and lets the current
 * attendee post to it. onCreate reads two serialized objects from the intent extras, builds the
 * appointment's references under "ITB_Asia_Chat_v2" and wires the input and list in setupUI.
 * onStart builds a FirebaseRecyclerAdapter bound to the "message" reference, and onStop releases
 * its listeners, so the live adapter exists only between those two calls. Messages whose create_by
 * matches the attendee's id are drawn on the end side without an avatar, and other senders'
 * messages are drawn on the start side with a profile image.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoaderRound;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FirebaseDetailActivity extends BaseActivity {

    /**
     * appointmentObj is dereferenced right away in onCreate, while attendeeDetailObj is only read
     * later, when messages are drawn or sent.
     */
    LocalVariable_V2.businessMatchingAppointmentObj appointmentObj;
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj;

    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    /**
     * Each appointment's data sits under this node, keyed by appointmentId, with "message" and
     * "attendees" children.
     */
    DatabaseReference refItbAsia_v2 = ref.child("ITB_Asia_Chat_v2");
    /**
     * These three references are null until onCreate assigns them from appointmentObj.
     */
    DatabaseReference refAppointment;
    DatabaseReference refAppointmentMessage;
    DatabaseReference refAppontmentAttendees;
    String eventId;

    /**
     * Holds the application context, which setupUI uses to resolve colors and drawables.
     */
    android.content.Context mContext;

    RecyclerView recyclerView;
    FloatingActionButton buttonSubmit;
    EditText editText;
    RelativeLayout relativeLayout;


    /**
     * A new adapter is built in every onStart and cleaned up in the matching onStop.
     */
    FirebaseRecyclerAdapter<LocalVariable_V2.firebaseMessageClass, FirebaseDetailActivity.MessageViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firebase_chatting_detail_fragment_v2);

        mContext = getApplicationContext();


        // getExtras returns null when the intent has no extras, and the next line then throws a
        // NullPointerException.
        Bundle arguments = getIntent().getExtras();
        appointmentObj = (LocalVariable_V2.businessMatchingAppointmentObj) arguments.getSerializable("appointmentObject");
        attendeeDetailObj = (LocalVariable_V2.attendeeDetailObj) arguments.getSerializable("object");


        refAppointment = refItbAsia_v2.child(appointmentObj.appointmentId);
        refAppointmentMessage = refAppointment.child("message");
        refAppontmentAttendees = refAppointment.child("attendees");

        recyclerView = (RecyclerView) findViewById(R.id.message_recycle_view);
        buttonSubmit = (FloatingActionButton) findViewById(R.id.firebase_chatting_submit_button);
        editText = (EditText) findViewById(R.id.firebase_chatting_edit_text);
        relativeLayout = (RelativeLayout) findViewById(R.id.firebase_chatting_detail_layout);

        String title;
        title = appointmentObj.username;


        setTitle(title);

        // This must run after the findViewById calls above, because setupUI uses every one of
        // those views.
        setupUI(savedInstanceState);


    }

    @Override
    public void onStart() {
        super.onStart();


        // The adapter listens on refAppointmentMessage, turns each child into a
        // firebaseMessageClass and inflates qb_message_cv for each row.
        adapter = new FirebaseRecyclerAdapter<LocalVariable_V2.firebaseMessageClass, FirebaseDetailActivity.MessageViewHolder>(LocalVariable_V2.firebaseMessageClass.class, R.layout.qb_message_cv, FirebaseDetailActivity.MessageViewHolder.class, refAppointmentMessage) {
            @Override
            protected void populateViewHolder(FirebaseDetailActivity.MessageViewHolder viewHolder, LocalVariable_V2.firebaseMessageClass messages, int position) {
                // A message without create_by is not drawn, and its recycled holder keeps whatever
                // it showed before.
                if (messages.create_by != null) {

                    String dateFormat = "yyyy-MM-dd HH:mm:ss";
                    // Format.format(Object) accepts a Number of epoch milliseconds or a Date, and
                    // the time is shown in the device's default time zone.
                    String dateString = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(messages.timestamp);

                    // Ownership is decided only by comparing create_by with the current attendee's
                    // id.
                    if (messages.create_by.equals(attendeeDetailObj.attendeeId)) {
                        // for own message
                        viewHolder.relativeLayout.setGravity(Gravity.END);
                        viewHolder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_own);
                        viewHolder.textViewDate.setText(dateString);
                        viewHolder.textViewMessage.setText(messages.message_body);
                        // Each branch sets gravity, background and avatar visibility explicitly
                        // because holders are reused for rows of either kind.
                        viewHolder.imageView.setVisibility(View.GONE);

                    } else {
                        // for other message
                        viewHolder.relativeLayout.setGravity(Gravity.START);
                        viewHolder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_other);
                        viewHolder.textViewDate.setText(dateString);
                        viewHolder.textViewMessage.setText(messages.message_body);
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(viewHolder.context, R.drawable.drawer_profile));

                    }
                }
            }
        };

        // Of these callbacks, only the insert callback adds behaviour; the others just call
        // through to the base class.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // This runs on every insert, including the first load, so the list moves toward
                // the newest message.
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }


            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);

            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);

            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }
        });

        // The observer is registered before the adapter is attached, so the first load also
        // triggers the scroll.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // This removes the database listeners that the adapter added, pairing with the adapter
        // built in onStart.
        adapter.cleanup();
    }

    private void setupUI(Bundle savedInstanceState) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text made only of whitespace is treated like empty text and disables the button.
                if (s.toString().trim().length() == 0) {
                    buttonSubmit.setEnabled(false);
                    buttonSubmit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.grey)));
                } else if (s.toString().trim().length() > 0) {
                    buttonSubmit.setEnabled(true);
                    // For example, " a " trims to "a", so the button is enabled and tinted blue.
                    buttonSubmit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.fab_material_blue_500)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button starts disabled because the watcher only runs once the text changes.
        buttonSubmit.setEnabled(false);
        buttonSubmit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.grey)));
        buttonSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.up_arrow));

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text, with any surrounding spaces, is what gets stored.
                String editMessage = editText.getText().toString();
                // This checks the trimmed text, so blank messages are kept out.
                if (editMessage.trim().length() > 0) {
                    // push creates a unique child key, and each field is written by its own
                    // setValue, so a reader may briefly see the new message without create_by or
                    // timestamp, which the null check when drawing allows for.
                    DatabaseReference ref1 = refAppointmentMessage.push();
                    ref1.child("message_body").setValue(editMessage);
                    ref1.child("create_by").setValue(attendeeDetailObj.attendeeId);
                    // The server replaces this placeholder with its own time in milliseconds, so
                    // clients do not depend on device clocks.
                    ref1.child("timestamp").setValue(ServerValue.TIMESTAMP);

                    // Clearing the field fires the watcher, which greys out and disables the
                    // button again.
                    editText.setText("");
                }
            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Stacking from the end keeps a short thread anchored at the bottom, next to the input
        // field.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);
        // Touching the list hides the keyboard, and returning false lets the touch still scroll
        // the list.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(FirebaseDetailActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });


        relativeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.message_background));

    }


    /**
     * FirebaseRecyclerAdapter creates holders from this class itself, so it is public, static and
     * has a constructor taking one View.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageLoaderRound imageLoaderRound;

        RelativeLayout relativeLayout;
        LinearLayout messageDetailLayout;
        ImageView imageView;
        TextView textViewMessage;
        TextView textViewDate;
        TextView textViewSentBy;


        public MessageViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            imageLoaderRound = new ImageLoaderRound(context);

            imageView = (ImageView) itemView.findViewById(R.id.sent_by_image_view);
            textViewMessage = (TextView) itemView.findViewById(R.id.message_text_view);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.message_layout);
            messageDetailLayout = (LinearLayout) itemView.findViewById(R.id.messge_detail_layout);
            textViewDate = (TextView) itemView.findViewById(R.id.message_sent_time_text_view);
            textViewSentBy = (TextView) itemView.findViewById(R.id.message_sent_by_text_view);

            // Tapping a message bubble shows or hides its time and sender labels together, and
            // textViewDate's state decides which.
            messageDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (textViewDate.getVisibility() == View.VISIBLE) {
                        textViewDate.setVisibility(View.GONE);
                        textViewSentBy.setVisibility(View.GONE);
                    } else {
                        textViewDate.setVisibility(View.VISIBLE);
                        textViewSentBy.setVisibility(View.VISIBLE);
                    }
                }
            });


        }
    }

}
