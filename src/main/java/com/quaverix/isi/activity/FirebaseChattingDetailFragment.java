/*
 * Shows and sends messages for one chat group through the Firebase Realtime Database. onCreate
 * reads the group, attendee, member list and name/photo maps from the fragment arguments and
 * builds the database references. onCreateView binds the views and wires the input box. onStart
 * marks the group seen and attaches a live FirebaseRecyclerAdapter over the group's messages,
 * which onStop cleans up. Sending writes the message, the group summary and each member's entry
 * with one shared timestamp, then marks the group seen for the sender.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.activity.TempFirebaseChattingDetailFragment.MessageViewHolder;
import com.software.shell.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * One group's chat, opened from FirebaseChattingMainFragment. Messages live under
 * messages/<groupId>; a send updates groups/<groupId> (last_message, last_edit,
 * last_edit_timestamp) and every member's users/<eventId>/<member>/belong_groups/<groupId>
 * last_edit_timestamp; viewing the group sets this attendee's last_seen_timestamp there.
 */
public class FirebaseChattingDetailFragment extends Fragment {

    Context mContext;
    String eventId, groupId, attendeeId, title;
    ArrayList<LocalVariable.firebaseUserClass> members;
    HashMap<String, String> photoMap, nameMap;

    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference refGroup, refMessages, refUsers;

    RecyclerView recyclerView;
    EditText editText;
    ActionButton buttonSubmit;
    FirebaseRecyclerAdapter<LocalVariable.firebaseMessageClass, MessageViewHolder> adapter;
    /**
     * Used both to display each message's time and to store the group's last_edit text; it formats
     * in the device's default locale and time zone.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * The unchecked casts below rely on the arguments holding a serialized list and two string
     * maps of exactly these types.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        eventId = getArguments().getString("event_id");
        groupId = getArguments().getString("group_id");
        attendeeId = getArguments().getString("attendee_id");
        title = getArguments().getString("title");
        members = (ArrayList<LocalVariable.firebaseUserClass>) getArguments().getSerializable("members");
        photoMap = (HashMap<String, String>) getArguments().getSerializable("photo_URL");
        nameMap = (HashMap<String, String>) getArguments().getSerializable("full_name");
        // groups/<groupId>, messages/<groupId> and users/<eventId> are the only nodes this
        // fragment reads or writes.
        refGroup = ref.child("groups").child(groupId);
        refMessages = ref.child("messages").child(groupId);
        refUsers = ref.child("users").child(eventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.firebase_chatting_detail_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.message_recycle_view);
        editText = (EditText) rootView.findViewById(R.id.firebase_chatting_edit_text);
        buttonSubmit = (ActionButton) rootView.findViewById(R.id.firebase_chatting_submit_button);
        rootView.findViewById(R.id.firebase_chatting_detail_layout).setBackground(ContextCompat.getDrawable(mContext, R.drawable.message_background));
        setupUI();
        getActivity().setTitle(title);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marking seen on every start means that returning to the chat counts its messages as
        // read.
        markSeen();
        // The adapter listens to every child of messages/<groupId>, converts each to a
        // firebaseMessageClass and binds it into the qb_message_cv layout, so new messages appear
        // as they arrive. It is rebuilt on each start because onStop cleans up the previous one.
        adapter = new FirebaseRecyclerAdapter<LocalVariable.firebaseMessageClass, MessageViewHolder>(LocalVariable.firebaseMessageClass.class, R.layout.qb_message_cv, MessageViewHolder.class, refMessages) {
            @Override
            protected void populateViewHolder(MessageViewHolder holder, LocalVariable.firebaseMessageClass message, int i) {
                // Entries with no sender are left unbound, which also keeps the equals call below
                // from running on null.
                if (message.create_by == null) {
                    return;
                }
                holder.textViewMessage.setText(message.message_body);
                // timestamp is in milliseconds since the epoch, as written by send.
                holder.textViewDate.setText(sdf.format(new Date(message.timestamp)));
                // Own messages sit at the end side with no name or avatar. Other messages sit at
                // the start side with the sender's name from nameMap and a photo from photoMap, or
                // the default profile drawable when the sender has no photo entry.
                if (message.create_by.equals(attendeeId)) {
                    holder.relativeLayout.setGravity(GravityCompat.END);
                    holder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_own);
                    holder.textViewSentBy.setText("");
                    holder.imageView.setVisibility(View.GONE);
                } else {
                    holder.relativeLayout.setGravity(GravityCompat.START);
                    holder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_other);
                    holder.textViewSentBy.setText(nameMap.get(message.create_by));
                    holder.imageView.setVisibility(View.VISIBLE);
                    if (photoMap.containsKey(message.create_by)) {
                        holder.imageLoaderRound.DisplayImage(photoMap.get(message.create_by), holder.imageView, 100);
                    } else {
                        holder.imageView.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.drawer_profile));
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            // Detaches the adapter's database listener so nothing is bound while the fragment is
            // stopped; the null check covers a stop with no adapter created yet.
            adapter.cleanup();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Messages read while the chat was open do not count as unread on the list.
        markSeen();
    }

    /**
     * Writes the current time in milliseconds as this attendee's last_seen_timestamp for the
     * group. It is called on start, on detach and after each send.
     */
    private void markSeen() {
        refUsers.child(attendeeId).child("belong_groups").child(groupId).child("last_seen_timestamp").setValue(new Date().getTime());
    }

    private void setupUI() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled exactly when the box holds at least one character.
                enableSubmit(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts disabled to match an empty box.
        enableSubmit(false);
        buttonSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.up_arrow));
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editText.getText().toString();
                // This check stops empty text from being sent even if a click gets through.
                if (message.length() > 0) {
                    send(message);
                    editText.setText("");
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the last messages in the list in view at the bottom.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void enableSubmit(boolean enabled) {
        // Enabled uses blue 500, with blue 900 when pressed; disabled uses grey for both.
        int color = enabled ? R.color.fab_material_blue_500 : R.color.grey;
        buttonSubmit.setEnabled(enabled);
        buttonSubmit.setButtonColor(ContextCompat.getColor(mContext, color));
        buttonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, enabled ? R.color.fab_material_blue_900 : R.color.grey));
    }

    private void send(String message) {
        // One timestamp is shared by the message, the group summary and every member entry, so
        // their ordering values match exactly.
        long sentTimeStamp = new Date().getTime();
        // push() creates a new unique child key under messages/<groupId> that sorts by creation
        // time. The three fields are then written as separate setValue calls.
        DatabaseReference mRef = refMessages.push();
        mRef.child("message_body").setValue(message);
        mRef.child("create_by").setValue(attendeeId);
        mRef.child("timestamp").setValue(sentTimeStamp);

        // The group summary holds the latest text, its formatted time and the same time in raw
        // milliseconds.
        refGroup.child("last_message").setValue(message);
        refGroup.child("last_edit").setValue(sdf.format(new Date(sentTimeStamp)));
        refGroup.child("last_edit_timestamp").setValue(sentTimeStamp);
        // Every member's entry moves up the list; only the sender has seen it.
        for (LocalVariable.firebaseUserClass member : members) {
            refUsers.child(member.user_id).child("belong_groups").child(groupId).child("last_edit_timestamp").setValue(sentTimeStamp);
        }
        // markSeen reads the clock again, so the sender's last_seen_timestamp is normally no
        // earlier than the last_edit_timestamp just written.
        markSeen();
    }
}
