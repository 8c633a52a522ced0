/*
 * Shows a live two-person chat for one itinerary item, stored in Firebase Realtime Database under
 * "itb_chat". onCreate reads the itinerary object and the current attendee id from the arguments,
 * then runs an async chain. The chain first makes sure chat_detail/<typeId> has attendee entries
 * for both parties, then makes sure chat_user has per-chat entries, then stamps login times.
 * onStart binds a FirebaseRecyclerAdapter to chat_detail/<typeId>/message and onStop releases it,
 * so onCreate must have filled myItineraryObj2 before the first onStart. Sending pushes a message
 * node and stamps last_edit for both parties, and onDetach stamps last_login.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.util.ImageLoaderRound;
import com.software.shell.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every Firebase path here is built from myItineraryObj2.typeId, receiverId, requesterId and
 * attendeeId, so those must be set before any listener or write runs.
 */
public class TempFirebaseChattingDetailFragment extends Fragment {
    RelativeLayout relativeLayout;

    EditText editText;

    String attendeeName;
    String attendeePhoto;
    String title;

    ActionButton buttonSubmit;
    SimpleDateFormat sdf;

    RecyclerView recyclerView;

    /**
     * These are child key names joined into database paths. Inside the send button handler, a
     * local String named message hides the constant below, so that path spells "message" as a
     * literal.
     */
    public static final String chat_id         = "chat_id";
    public static final String message         = "message";
    public static final String message_body    = "message_body";
    public static final String create_by       = "create_by";
    public static final String timestamp       = "timestamp";

    public static final String chat_detail     = "chat_detail";
    public static final String chat_user       = "chat_user";
    public static final String attendee_list   = "attendee_list";
    public static final String id              = "id";
    public static final String name            = "name";
    public static final String photo           = "photo";
    public static final String last_login      = "last_login";
    public static final String last_edit       = "last_edit";

    /**
     * All reads and writes go through refITB, the "itb_chat" node under the database root.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference refITB = ref.child("itb_chat");

    String attendeeId;

    boolean isChatFound;

    Context mContext;

    LocalVariable.myItineraryObj2 myItineraryObj2;

    FirebaseRecyclerAdapter<LocalVariable.firebaseMessageClass, MessageViewHolder> adapter;

    View rootView;

    /**
     * Formatter for message bubble times. Its time zone is set to GMT+8 in onStart, before the
     * adapter formats any row.
     */
    public TempFirebaseChattingDetailFragment() {
        sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.getDefault());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        // The arguments and the "data" entry must be present. receiverId.equals in createChat
        // dereferences receiverId without a null check.
        myItineraryObj2 = (LocalVariable.myItineraryObj2) getArguments().getSerializable("data");
        attendeeId = getArguments().getString("com.quaverix.event.selectedAttendeeId");

        // The check is asynchronous, so its writes may complete after onCreateView and onStart
        // have already run.
        checkIsChatCreated();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.firebase_chatting_detail_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.message_recycle_view);
        buttonSubmit = (ActionButton) rootView.findViewById(R.id.firebase_chatting_submit_button);
        editText = (EditText) rootView.findViewById(R.id.firebase_chatting_edit_text);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.firebase_chatting_detail_layout);
        // setupUI uses the views found above, so it must come after these lookups.
        setupUI(savedInstanceState);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Example: a server timestamp of 0 ms is formatted as 08:00:00 on the first day of the
        // epoch, because of the GMT+8 offset.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // Each child of chat_detail/<typeId>/message is mapped to firebaseMessageClass and bound
        // into an inflated qb_message_cv row. A fresh adapter is built on every start and released
        // in onStop.
        adapter = new FirebaseRecyclerAdapter<LocalVariable.firebaseMessageClass, MessageViewHolder>(LocalVariable.firebaseMessageClass.class, R.layout.qb_message_cv, MessageViewHolder.class, refITB.child ("chat_detail").child(myItineraryObj2.typeId).child(message)) {
            @Override
            protected void populateViewHolder(MessageViewHolder holder, LocalVariable.firebaseMessageClass firebaseMessageClass, int i) {
                // Rows without create_by are not bound at all. Sending writes message_body before
                // create_by, so a new message can briefly arrive in that state until its next
                // change event rebinds it.
                if(firebaseMessageClass.create_by != null) {
                    // Own messages are aligned to the end with the own bubble and no avatar.
                    // Everyone else's are aligned to the start, with the generic drawer_profile
                    // image rather than their stored photo.
                    if(firebaseMessageClass.create_by.equals(attendeeId)) {
                        holder.relativeLayout.setGravity(GravityCompat.END);
                        holder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_own);
                        holder.textViewDate.setText(sdf.format(new Date(firebaseMessageClass.timestamp)));
                        holder.textViewMessage.setText(firebaseMessageClass.message_body);
                        holder.imageView.setVisibility(View.GONE);
                    } else {
                        holder.relativeLayout.setGravity(GravityCompat.START);
                        holder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_other);
                        holder.textViewDate.setText(sdf.format(new Date(firebaseMessageClass.timestamp)));
                        holder.textViewMessage.setText(firebaseMessageClass.message_body);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.drawer_profile));
                    }
                }
            }
        };

        // Of these callbacks, only item insertion adds behaviour; the others just defer to the
        // base class.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                // Each inserted message moves the list toward its last row, so new messages scroll
                // into view.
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

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        String currentDateTime =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Long.valueOf((new Date().getTime())));

        // ServerValue.TIMESTAMP is replaced by the server's epoch milliseconds. Two entries are
        // stamped: the attendee's entry inside the chat and the chat's entry under the attendee's
        // user node.
        refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(attendeeId).child(last_login).setValue(ServerValue.TIMESTAMP);
        refITB.child(chat_user).child(attendeeId).child(myItineraryObj2.typeId).child(last_login).setValue(ServerValue.TIMESTAMP);
    }

    /**
     * Starts the setup chain. If the chat node is missing it is created and this check runs again;
     * otherwise the chain continues with checIsUserCreated.
     */
    public void checkIsChatCreated() {
        refITB.child(chat_detail).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The single read loads the whole chat_detail node just to test whether one key is
                // present.
                if(dataSnapshot.hasChild(myItineraryObj2.typeId)) {
                    checIsUserCreated();
                } else {
                    createChat();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Only the current attendee's chat_user node is tested, yet both outcomes write entries for
     * both receiver and requester.
     */
    private void checIsUserCreated() {
        refITB.child(chat_user).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild(attendeeId)) {
                    updateUserLoginTime();
                } else {
                    createUser();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes attendee_list entries for the current attendee, using local database data, and for
     * the other party, using names carried in myItineraryObj2. It then re-runs checkIsChatCreated
     * to continue the chain.
     */
    private void createChat() {
        // Must run before the writes below, because they read attendeeName and attendeePhoto.
        getAttendeeInfo();

        String currentDateTime =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Long.valueOf((new Date().getTime())));

        // Each field is its own setValue call, so the fields are sent as separate writes rather
        // than one update.
        refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(attendeeId).child(id).setValue(attendeeId);
        refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(attendeeId).child(name).setValue(attendeeName);
        refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(attendeeId).child(photo).setValue(attendeePhoto);
        refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(attendeeId).child(last_login).setValue(ServerValue.TIMESTAMP);

        // Whichever of receiver or requester is not the current attendee gets the second entry.
        // Example: attendee "A", receiver "A", requester "B" adds an entry for B. If the attendee
        // matches neither, the else branch adds the receiver and the requester gets no entry.
        if(myItineraryObj2.receiverId.equals(attendeeId)) {
            refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(myItineraryObj2.requesterId).child(id).setValue(myItineraryObj2.requesterId);
            refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(myItineraryObj2.requesterId).child(name).setValue(myItineraryObj2.requesterName);
            // The other party's photo is stored as the text "null", not as a null value.
            refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(myItineraryObj2.requesterId).child(photo).setValue("null");
            refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(myItineraryObj2.requesterId).child(last_login).setValue(ServerValue.TIMESTAMP);
        } else {
            refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(myItineraryObj2.receiverId).child(id).setValue(myItineraryObj2.receiverId);
            refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(myItineraryObj2.receiverId).child(name).setValue(myItineraryObj2.receiverName);
            refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(myItineraryObj2.receiverId).child(photo).setValue("null");
            refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(myItineraryObj2.receiverId).child(last_login).setValue(ServerValue.TIMESTAMP);
        }

        checkIsChatCreated();
    }

    /**
     * Stamps last_login under both parties' chat_user entries for this chat, then re-runs
     * checIsUserCreated so the chain ends in updateUserLoginTime.
     */
    private void createUser() {
        getAttendeeInfo();
        String currentDateTime =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Long.valueOf((new Date().getTime())));
        refITB.child(chat_user).child(myItineraryObj2.receiverId).child(myItineraryObj2.typeId).child(last_login).setValue(ServerValue.TIMESTAMP);
        refITB.child(chat_user).child(myItineraryObj2.requesterId).child(myItineraryObj2.typeId).child(last_login).setValue(ServerValue.TIMESTAMP);

        checIsUserCreated();
    }

    /**
     * Last step of the setup chain. It refreshes the current attendee's login time in the chat and
     * both parties' login times in chat_user.
     */
    private void updateUserLoginTime() {
        String currentDateTime =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Long.valueOf((new Date().getTime())));
        refITB.child(chat_detail).child(myItineraryObj2.typeId).child(attendee_list).child(attendeeId).child(last_login).setValue(ServerValue.TIMESTAMP);
        refITB.child(chat_user).child(myItineraryObj2.receiverId).child(myItineraryObj2.typeId).child(last_login).setValue(ServerValue.TIMESTAMP);
        refITB.child(chat_user).child(myItineraryObj2.requesterId).child(myItineraryObj2.typeId).child(last_login).setValue(ServerValue.TIMESTAMP);
    }

    /**
     * Loads the current attendee's name and photo from the local event database by attendeeId.
     */
    private void getAttendeeInfo() {
        EventDBAdapter db = new EventDBAdapter(mContext);
        db.open();
        Cursor curAttendee = db.getRowByAttendeeId(attendeeId);
        // With no matching row, both fields keep their previous values, which is null on first
        // use. A Firebase setValue(null) removes the child rather than storing anything.
        if (curAttendee.moveToFirst()) {
            attendeePhoto = curAttendee.getString(19);
            // The full name is built from the string "null" plus columns 11 to 13. The photo comes
            // from column 19.
            attendeeName = LocalUtil.getFullName(
                    "null",
                    curAttendee.getString(11),
                    curAttendee.getString(12),
                    curAttendee.getString(13)
            );
        }
        curAttendee.close();
        db.close();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the adapter's database listener, pairing with the adapter created in onStart.
        adapter.cleanup();
    }

    private void setupUI(Bundle savedInstanceState) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is usable only while the field holds at least one character. It
                // is grey when disabled and blue when enabled.
                if (s.length() == 0) {
                    buttonSubmit.setEnabled(false);
                    buttonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.grey));
                    buttonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.grey));
                } else {
                    buttonSubmit.setEnabled(true);
                    buttonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
                    buttonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The field starts empty and onTextChanged has not fired yet, so the disabled look is
        // applied here directly.
        buttonSubmit.setEnabled(false);
        buttonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.grey));
        buttonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.grey));
        buttonSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.up_arrow));

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editText.getText().toString();

                // Only emptiness is checked, so a message of just spaces, such as " " with length
                // 1, is still sent.
                if(message.length() > 0) {
                    // push() creates a unique, time-ordered key, so messages sort in the order
                    // they were sent when the adapter lists them.
                    DatabaseReference mRef = refITB.child(chat_detail).child(myItineraryObj2.typeId).child("message").push();
                    // Body, author and timestamp are three separate writes to the new node. The
                    // adapter can first see the node with only message_body, which the create_by
                    // check in populateViewHolder skips.
                    mRef.child(message_body).setValue(message);

                    mRef.child(create_by).setValue(attendeeId);

                    String currentDateTime =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    mRef.child(timestamp).setValue(ServerValue.TIMESTAMP);

                    // Clearing the field fires onTextChanged with length 0, which disables and
                    // greys the button again.
                    editText.setText("");

                    updateLastEdit(currentDateTime);
                }
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Stacking from the end keeps short conversations anchored to the bottom, next to the
        // input field.
        layoutManager.setStackFromEnd( true );

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);

        // Any touch on the list hides the keyboard. Returning false lets the RecyclerView still
        // handle scrolling.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LocalUtil.hideKeyboard(rootView, mContext);
                return false;
            }
        });

        relativeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.message_background));
    }

    /**
     * Stamps last_edit with server time under both receiver's and requester's chat_user entries
     * for this chat.
     */
    private void updateLastEdit(String currentDateTime) {
        refITB.child(chat_user).child(myItineraryObj2.receiverId).child(myItineraryObj2.typeId).child(last_edit).setValue(ServerValue.TIMESTAMP);
        refITB.child(chat_user).child(myItineraryObj2.requesterId).child(myItineraryObj2.typeId).child(last_edit).setValue(ServerValue.TIMESTAMP);
    }

    /**
     * Declared public static with a single View constructor because the legacy
     * FirebaseRecyclerAdapter creates holders from the class it is given.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        LinearLayout messageDetailLayout;
        TextView textViewDate;
        TextView textViewSentBy;
        ImageView imageView;
        TextView textViewMessage;

        ImageLoaderRound imageLoaderRound;

        Context context;

        public MessageViewHolder(View rowView) {
            super(rowView);

            context = rowView.getContext();
            imageLoaderRound = new ImageLoaderRound(context);

            imageView = (ImageView) itemView.findViewById(R.id.sent_by_image_view);
            textViewMessage = (TextView) itemView.findViewById(R.id.message_text_view);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.message_layout);

            messageDetailLayout = (LinearLayout) itemView.findViewById(R.id.messge_detail_layout);
            textViewDate = (TextView) itemView.findViewById(R.id.message_sent_time_text_view);
            textViewSentBy = (TextView) itemView.findViewById(R.id.message_sent_by_text_view);

            // Tapping a bubble shows or hides the time and sender lines together, deciding by the
            // time line's current visibility. populateViewHolder never resets this, so a reused
            // holder keeps its last state.
            messageDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(textViewDate.getVisibility() == View.VISIBLE) {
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
