/*
 * Shows and sends the chat messages of one business-matching appointment, stored in the Firebase
 * Realtime Database. onCreate reads the time slot and attendee from the arguments and builds
 * references to the appointment's node. onCreateView finds the views and wires input handling
 * through setupUI. onStart creates a FirebaseRecyclerAdapter on the message node and attaches it,
 * and onStop calls cleanup on it, so the live listener exists only while the fragment is started
 * and a new adapter is built at each start. Messages from the current attendee are aligned to the
 * end side; others are aligned to the start side with an avatar.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.ImageLoaderRound;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseChatDetailFragment extends Fragment {

    // activity
    Activity activity;
    /**
     * Application context, used for colours and drawables in setupUI.
     */
    Context mContext;

    // Hosting
    LocalVariable_V2.businessMatchingTimeSlotObj timeSlotObj;
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj;

    // Firebase
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference refItbAsia_v2 = ref.child("ITB_Asia_Chat_v2");
    /**
     * These three references are filled in onCreate, under the chat root at the appointment id.
     */
    DatabaseReference refAppointment;
    DatabaseReference refAppointmentMessage;
    DatabaseReference refAppontmentAttendees;

    // Firebase Adapter
    FirebaseRecyclerAdapter<LocalVariable_V2.firebaseMessageClass, MessageViewHolder> adapter;
    RecyclerView recyclerView;
    FloatingActionButton buttonSubmit;
    EditText editText;

    String eventId;
    RelativeLayout relativeLayout;
    View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        mContext = activity.getApplicationContext();
        // Both arguments must be present. A missing time slot throws two lines below; a missing
        // attendee throws later, when a message is bound or sent.
        timeSlotObj = (LocalVariable_V2.businessMatchingTimeSlotObj) getArguments().getSerializable("timeSlotObject");
        attendeeDetailObj = (LocalVariable_V2.attendeeDetailObj) getArguments().getSerializable("object");
        refAppointment = refItbAsia_v2.child(timeSlotObj.appointmentId);
        refAppointmentMessage = refAppointment.child("message");
        refAppontmentAttendees = refAppointment.child("attendees");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.firebase_chatting_detail_fragment_v2, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.message_recycle_view);
        buttonSubmit = (FloatingActionButton) rootView.findViewById(R.id.firebase_chatting_submit_button);
        editText = (EditText) rootView.findViewById(R.id.firebase_chatting_edit_text);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.firebase_chatting_detail_layout);

        // setup UI
        setupUI(savedInstanceState);
        return rootView;
    }

    // setting up adapter
    @Override
    public void onStart() {
        super.onStart();

        // Uses the FirebaseUI constructor that takes the model class, row layout, holder class and
        // query. Each child under the message node is mapped to a firebaseMessageClass and bound
        // in populateViewHolder.
        adapter = new FirebaseRecyclerAdapter<LocalVariable_V2.firebaseMessageClass, MessageViewHolder>(
                LocalVariable_V2.firebaseMessageClass.class,
                R.layout.qb_message_cv,
                MessageViewHolder.class,
                refAppointmentMessage) {
            @Override
            protected void populateViewHolder(MessageViewHolder holder, LocalVariable_V2.firebaseMessageClass firebaseMessageClass, int i) {
                // Messages without create_by are bound like messages from others, so a recycled
                // holder never keeps what it last showed.
                if (firebaseMessageClass != null) {
                    // Ownership is decided by id: a message whose create_by equals this attendee's
                    // attendeeId counts as sent by the current user.
                    if (firebaseMessageClass.create_by != null && firebaseMessageClass.create_by.equals(attendeeDetailObj.attendeeId)) {
                        holder.relativeLayout.setGravity(Gravity.END);
                        holder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_own);
                        // The timestamp is shown in the device's default locale and time zone.
                        holder.textViewDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(firebaseMessageClass.timestamp));
                        holder.textViewMessage.setText(firebaseMessageClass.message_body);
                        // Own messages hide the avatar and the other branch makes it visible
                        // again. Both branches set it because holders are reused across rows.
                        holder.imageView.setVisibility(View.GONE);
                    } else {
                        holder.relativeLayout.setGravity(Gravity.START);
                        holder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_other);
                        holder.textViewDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(firebaseMessageClass.timestamp));
                        holder.textViewMessage.setText(firebaseMessageClass.message_body);
                        holder.imageView.setVisibility(View.VISIBLE);
                        // Every other sender gets the same default profile drawable, not a
                        // per-sender image.
                        holder.imageView.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.drawer_profile));
                    }
                }
            }
        };

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Runs on each insertion reported by the adapter and scrolls the list toward its
                // end, so newly arrived messages come into view.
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
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }
        });
        // The layout manager was already set in setupUI during onCreateView, which runs before
        // onStart.
        recyclerView.setAdapter(adapter);


    }

    @Override
    public void onStop() {
        super.onStop();
        // cleanup detaches the adapter's database listener. onStart builds a fresh adapter, so
        // this one is not used again.
        adapter.cleanup();
    }


    private void setupUI(Bundle savedInstanceState) {
        // Edit Text Listener
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or whitespace-only field disables the button.
                if (s.toString().trim().length() == 0) {
                    buttonSubmit.setEnabled(false);
                    buttonSubmit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.grey)));
                } else if (s.toString().trim().length() > 0) {
                    buttonSubmit.setEnabled(true);
                    buttonSubmit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.fab_material_blue_500)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Buton Reference
        buttonSubmit.setEnabled(false);
        // The button starts disabled and grey until the watcher sees non-blank text.
        buttonSubmit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.grey)));
        buttonSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.up_arrow));
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = editText.getText().toString();
                // The button is enabled only for non-blank text, but the text is sent untrimmed,
                // so " hi " is stored with its spaces.
                if (message.length() > 0) {
                    // push() creates a new child key. The four fields are written together in one
                    // setValue call, so listeners see a message with all of its fields.
                    DatabaseReference refPush = refAppointmentMessage.push();
                    Map<String, Object> messageValues = new HashMap<>();
                    messageValues.put("message_body", message);
                    messageValues.put("create_by", attendeeDetailObj.attendeeId);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // timestamp holds epoch milliseconds, which populateViewHolder formats for
                    // display. create_time stores the same instant as a device-local string.
                    long createTime = new Date().getTime();
                    String formattedCreateTime = simpleDateFormat.format(createTime);
                    messageValues.put("create_time", formattedCreateTime);
                    messageValues.put("timestamp", createTime);
                    refPush.setValue(messageValues);

                    // Clearing the field fires the watcher with empty text, which disables and
                    // greys the button again.
                    editText.setText("");
                }
            }
        });

        // Recycle View Formating
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Rows are stacked from the bottom, so a short conversation sits at the bottom of the
        // list.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);

        // hide keyboard
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still handle the touch, so scrolling works while
                // the keyboard is hidden.
                LocalUtil.hideKeyboard(rootView, mContext);
                return false;
            }
        });

        relativeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.message_background));
    }

    /**
     * Must be public and static with a View constructor, because FirebaseRecyclerAdapter creates
     * holders by reflection from the class passed to it.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        Context context;
        ImageLoaderRound imageLoaderRound;
        ImageView imageView;
        TextView textViewMessage;
        RelativeLayout relativeLayout;
        LinearLayout messageDetailLayout;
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
            messageDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // method to show creator and created date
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
