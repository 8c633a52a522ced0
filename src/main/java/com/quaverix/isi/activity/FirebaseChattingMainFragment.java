/*
 * Shows the chat groups that the current attendee belongs to for one event, and lets them start a
 * new group, using Firebase Realtime Database. onStart listens on the whole groups node and reads
 * the attendee's local row, then checkFireBaseUser makes sure a node for the attendee exists under
 * users/eventId, creating it and checking again if needed. Once that node is found, two persistent
 * listeners run: one on the attendee's belong_groups rebuilds the list adapter, and one on the
 * event's users refreshes the member picker and the photo and name caches. Each list row joins a
 * belong_groups entry with the latest groups snapshot. Static fields carry the ids, the caches and
 * the activity into the static view holder and into goToChattingDetail, and onStop removes every
 * listener that onStart chains start.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.EventDBAdapter;
import com.software.shell.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class FirebaseChattingMainFragment extends Fragment {

    Context mContext;
    View rootView;

    RecyclerView recyclerView;
    TextView textViewEmptyGroup;
    CircularProgressView progressView;

    /**
     * These ids are static because the static GroupViewHolder and goToChattingDetail read them, so
     * the most recently created instance of this fragment sets them for all instances.
     */
    static String attendeeId;
    static String eventId;
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference refUsers = ref.child("users");
    ArrayList<LocalVariable.firebaseUserClass> usersList = new ArrayList<>();
    LocalVariable.firebaseUserClass currentUserObj;

    DataSnapshot usersSnapshot;
    /**
     * Both maps are keyed by user_id and filled only for users other than the current attendee;
     * they are passed whole to the detail fragment.
     */
    static HashMap<String, String> userPhotoMap = new HashMap<>();
    static HashMap<String, String> userFullNameMap = new HashMap<>();

    ActionButton actionButton1;
    ActionButton actionButton2;
    ActionButton actionButtonCreateNewChat;
    /**
     * Reassigned to the dialog's create button every time the new-chat dialog is inflated.
     */
    public static ActionButton actionButtonCreateGroupChat;

    LocalVariable.attendeeObj attendeeObj;
    /**
     * Kept static so that the static goToChattingDetail can reach the support fragment manager.
     */
    static FragmentActivity activity;
    FirebaseRecyclerAdapter<LocalVariable.firebaseUserListeningGroupClass, GroupViewHolder> adapter;
    boolean isUserFound;
    DatabaseReference refGroups = ref.child("groups");
    DatabaseReference refMessages = ref.child("messages");
    DataSnapshot groupsSnapshot;
    ValueEventListener groupsListener;
    ValueEventListener usersListener;
    ValueEventListener belongGroupsListener;

    FirebaseChattingUserAdapter userAdapter;

    /**
     * The list is cleared each time the new-chat button is pressed, and the create button appends
     * the current user before createNewGroupChat writes one member entry per element.
     */
    public static ArrayList<LocalVariable.firebaseUserClass> selectedUserList = new ArrayList<>();
    /**
     * Tracks the dialog's title field on every keystroke and becomes the group_title of the next
     * group that is created.
     */
    public static String createNewGoupTitle = "";
    DataSnapshot userBelongGroupsSnapshot;
    Iterable<DataSnapshot> userBelongGroupsList;
    static String fragmentTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // Arguments must be supplied before creation, because getArguments() is dereferenced
        // directly here.
        eventId = getArguments().getString("com.quaverix.event.selectedEventId");
        attendeeId = getArguments().getString("com.quaverix.event.selectedAttendeeId");
        fragmentTitle = getArguments().getString("title");
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.firebase_main_chatting_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.firebase_chatting_main_recycle_view);
        textViewEmptyGroup =(TextView) rootView.findViewById(R.id.empty_firebase_chatting__main_group);
        progressView = (CircularProgressView) rootView.findViewById(R.id.firebase_chatting_main_progress_view);
        actionButtonCreateNewChat = (ActionButton) rootView.findViewById(R.id.firebase_chatting_add_new_chat_action_button);
        actionButton1 = (ActionButton) rootView.findViewById(R.id.firebase_chatting_add_1);
        actionButton2 = (ActionButton) rootView.findViewById(R.id.firebase_chatting_add_2);
        // setupUI runs only after every view lookup above, because it configures those views.
        setupUI(savedInstanceState);

        if (fragmentTitle != null) {
            getActivity().setTitle(fragmentTitle);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The groups listener is started first, so groupsSnapshot is usually filled before rows
        // are bound; getUser starts the chain that ends with the adapter being built.
        getGroupSnapshot();
        getUser();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Everything attached in onStart is detached here, so repeated start and stop cycles do
        // not stack duplicate listeners; the paths must match the ones used when the listeners
        // were added.
        if (adapter != null) {
            adapter.cleanup();
        }
        if (groupsListener != null) {
            refGroups.removeEventListener(groupsListener);
        }
        if (usersListener != null) {
            refUsers.child(eventId).removeEventListener(usersListener);
        }
        if (belongGroupsListener != null) {
            refUsers.child(eventId).child(attendeeId).child("belong_groups").removeEventListener(belongGroupsListener);
        }
    }


    private void getGroupSnapshot() {
        // Watches the entire groups node. Each change replaces groupsSnapshot and rebinds all
        // rows, so populateViewHolder picks up new titles, last messages and members.
        groupsListener = refGroups.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                groupsSnapshot = dataSnapshot;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void setupUI(Bundle savedInstanceState) {

        // Together with the adapter's ascending last_edit_timestamp order, reverse layout places
        // the highest index, which is the most recently edited group, at the top.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setStackFromEnd(true);
        llm.setReverseLayout(true);
        recyclerView.setLayoutManager(llm);

        textViewEmptyGroup.setText(getString(R.string.empty_firebase_chat_group));

        actionButtonCreateNewChat.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonCreateNewChat.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonCreateNewChat.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_new_time_slot));

        actionButtonCreateNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing first stops members picked in an earlier, cancelled dialog from
                // carrying over into the new group.
                selectedUserList.clear();
                displayUserList();

            }
        });


        // The theme colour is stored as text, where the literal "null" means no colour; any other
        // value must be a format that Color.parseColor accepts, or it throws.
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        progressView.startAnimation();

        // The adapter wraps usersList itself, so the users listener rebuilds that same list in
        // place and then notifies.
        userAdapter = new FirebaseChattingUserAdapter(usersList);
    }

    private void getUser() {
        //get currnt attendee
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        attendeeObj = new LocalVariable.attendeeObj();

        // Only the first matching row is read, and its columns are taken by fixed index. The
        // Firebase paths use attendeeId from the arguments, not the id read into attendeeObj here.
        Cursor cursor = eventDBAdapter.getRowByEventId(eventId);
        if (cursor.moveToFirst()) {
            attendeeObj.setFirstName(cursor.getString(11));
            attendeeObj.setMiddleName(cursor.getString(12));
            attendeeObj.setLastName(cursor.getString(13));
            attendeeObj.setPhotoURL(cursor.getString(19));
            attendeeObj.setUsername(cursor.getString(14));
            attendeeObj.setId(cursor.getString(10));


            checkFireBaseUser();
        }
        cursor.close();
        eventDBAdapter.close();
    }

    private void checkFireBaseUser() {
        // A single read decides the path taken: an existing attendee node starts the persistent
        // listeners, and a missing one is created and then read again.
        refUsers.child(eventId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(attendeeId)) {
                    isUserFound = true;

                    getCurrentUserBelongGroups();
                    getCurrentEventUsers();

                } else {
                    // Firebase applies local writes to its cache immediately, so the repeated read
                    // normally finds the new child and continues on the found path instead of
                    // looping.
                    createUser();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void createUser() {
        // The four fields are written as separate setValue calls. getFullname calls equals on each
        // name part, so every part must be non-null.
        refUsers.child(eventId).child(attendeeId).child("user_id").setValue(attendeeObj.id);
        refUsers.child(eventId).child(attendeeId).child("full_name").setValue(getFullname(attendeeObj.firstName, attendeeObj.middleName, attendeeObj.lastName));
        refUsers.child(eventId).child(attendeeId).child("photo_URL").setValue((attendeeObj.photoURL));
        refUsers.child(eventId).child(attendeeId).child("username").setValue((attendeeObj.username));


        checkFireBaseUser();
    }

    private void getCurrentUserBelongGroups() {
        // Each change to belong_groups toggles the empty label and replaces the whole adapter
        // through displayGroups, including the change caused by creating a new group.
        belongGroupsListener = refUsers.child(eventId).child(attendeeId).child("belong_groups").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                userBelongGroupsList = dataSnapshot.getChildren();
                userBelongGroupsSnapshot = dataSnapshot;

                if (userBelongGroupsSnapshot.getChildrenCount() > 0) {
                    textViewEmptyGroup.setVisibility(View.GONE);
                } else {
                    textViewEmptyGroup.setVisibility(View.VISIBLE);
                }

                // The reference points at the belong_groups node itself, so the adapter lists that
                // node's children, one per group.
                DatabaseReference ref = userBelongGroupsSnapshot.getRef();
                displayGroups(ref);

                // Apart from a failed user lookup, the spinner hides only after the first
                // belong_groups callback. It keeps spinning
                // if no local attendee row exists for the event.
                progressView.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void getCurrentEventUsers() {
        // Each update rebuilds the picker list and the photo cache from scratch, which keeps them
        // in step with the users currently stored under the event.
        usersListener = refUsers.child(eventId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                usersList.clear();
                userPhotoMap.clear();

                for (DataSnapshot userChild : dataSnapshot.getChildren()) {

                    // Each user child must be a map. user_id goes through String.valueOf, so a
                    // numeric id such as 42 becomes "42" before it is compared with attendeeId.
                    HashMap<String, String> hashMap = (HashMap<String, String>) userChild.getValue();
                    LocalVariable.firebaseUserClass fuc = new LocalVariable.firebaseUserClass();
                    fuc.setId(String.valueOf(hashMap.get("user_id")));
                    fuc.setFullName(hashMap.get("full_name"));
                    fuc.setPhotoURL(hashMap.get("photo_URL"));
                    fuc.setUsername(hashMap.get("username"));

                    // The current attendee is left out of the picker and kept as currentUserObj,
                    // so that the create button can add them to the group.
                    if(!String.valueOf(hashMap.get("user_id")).equals(attendeeId)){
                        usersList.add(fuc);
                        if (hashMap.get("photo_URL") != null) {
                            userPhotoMap.put(String.valueOf(hashMap.get("user_id")), hashMap.get("photo_URL"));
                        }
                        if (hashMap.get("full_name") != null) {
                            userFullNameMap.put(String.valueOf(hashMap.get("user_id")), hashMap.get("full_name"));
                        }
                    }else {
                        currentUserObj = fuc;
                    }

                }

                userAdapter.notifyDataSetChanged();
                usersSnapshot = dataSnapshot;

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void displayGroups(DatabaseReference databaseReference) {
        // The previous adapter is cleaned up before it is replaced, so its database listener
        // stops.
        if (adapter != null) {
            adapter.cleanup();
        }
        // Rows come from the belong_groups children ordered by last_edit_timestamp, and each child
        // is mapped onto firebaseUserListeningGroupClass.
        adapter = new FirebaseRecyclerAdapter<LocalVariable.firebaseUserListeningGroupClass, GroupViewHolder>(LocalVariable.firebaseUserListeningGroupClass.class,
                R.layout.firebase_chatting_main_adapter, GroupViewHolder.class, databaseReference.orderByChild("last_edit_timestamp")) {
            @Override
            protected void populateViewHolder(GroupViewHolder viewHolder, LocalVariable.firebaseUserListeningGroupClass state, int position) {

                // Rows whose group id is missing, or not yet in groupsSnapshot, are left
                // unpopulated until groupsSnapshot arrives from getGroupSnapshot.
                if (state.group_id != null && groupsSnapshot != null && groupsSnapshot.hasChild(state.group_id)) {

                    viewHolder.textView.setText(groupsSnapshot.child(state.group_id).child("group_title").getValue(String.class));
                    viewHolder.groupId = state.group_id;

                    if (groupsSnapshot.child(state.group_id).child("last_message").getValue(String.class) != null) {
                        viewHolder.textViewLastMessage.setVisibility(View.VISIBLE);
                        viewHolder.textViewLastMessage.setText(groupsSnapshot.child(state.group_id).child("last_message").getValue(String.class));

                    } else {
                        viewHolder.textViewLastMessage.setVisibility(View.GONE);
                        viewHolder.textViewLastMessage.setText(getString(R.string.empty_message_group));
                    }

                    if (groupsSnapshot.child(state.group_id).child("last_edit").getValue(String.class) != null) {
                        viewHolder.textViewLastEdit.setVisibility(View.VISIBLE);
                        viewHolder.textViewLastEdit.setText(groupsSnapshot.child(state.group_id).child("last_edit").getValue(String.class));
                    } else {
                        viewHolder.textViewLastEdit.setVisibility(View.GONE);
                    }

                    if (groupsSnapshot.child(state.group_id).child("group_title").getValue(String.class) != null) {
                        viewHolder.groupTitle = groupsSnapshot.child(state.group_id).child("group_title").getValue(String.class);
                    } else {
                        viewHolder.groupTitle = "";
                    }

                    // Member keys become user objects. Users missing from userPhotoMap, which
                    // always includes the current attendee, get the text "null" as their photo,
                    // following the same convention used for other missing values.
                    Iterable<DataSnapshot> snapshot = groupsSnapshot.child(state.group_id).child("members").getChildren();
                    viewHolder.userList = new ArrayList<>();
                    Iterator<DataSnapshot> iterator = snapshot.iterator();
                    while (iterator.hasNext()) {
                        DataSnapshot nextChild = iterator.next();
                        String userId = nextChild.getKey();

                        LocalVariable.firebaseUserClass fuc = new LocalVariable.firebaseUserClass();
                        fuc.setId(userId);

                        if (userPhotoMap.containsKey(userId)) {
                            fuc.setPhotoURL(userPhotoMap.get(userId));
                        } else {
                            fuc.setPhotoURL("null");
                        }
                        viewHolder.userList.add(fuc);
                    }

                    // Unread highlight. For example, last_edit_timestamp 1000 against
                    // last_seen_timestamp 900 gives a yellow row, while equal values leave it
                    // transparent, which is the state createNewGroupChat writes for a new group.
                    if (state.last_edit_timestamp > state.last_seen_timestamp) {

                        viewHolder.relativeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightYellow));

                    } else {
                        viewHolder.relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

            }
        };

        recyclerView.setAdapter(adapter);
    }

    private void displayUserList() {


        // The view is inflated without a parent because the dialog supplies its own container.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.firebase_create_new_dialog, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.PopUpDialogTheme);
        builder.setView(v);

        // The dialog cannot be cancelled, so only the cancel and create buttons close it.
        builder.setCancelable(false);

        final ActionButton actionButtonCancel = (ActionButton) v.findViewById(R.id.firebase_chatting_cancel_add_new_action_button);
        actionButtonCreateGroupChat = (ActionButton) v.findViewById(R.id.firebase_chatting_create_action_button);

        RecyclerView userRecyclerView = (RecyclerView) v.findViewById(R.id.user_recycle_view);

        EditText editText = (EditText) v.findViewById(R.id.firebase_chatting_add_new_group_name_edit_text);


        actionButtonCancel.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_red_500));
        actionButtonCancel.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_red_900));
        actionButtonCancel.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.delete));


        actionButtonCreateGroupChat.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonCreateGroupChat.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonCreateGroupChat.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.checkmark));

        userRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        userRecyclerView.setAdapter(userAdapter);

        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        alertDialog.show();


        //button click
        actionButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        actionButtonCreateGroupChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the users listener has not yet delivered the current attendee, no group is
                // created, but the dialog still closes.
                if (currentUserObj != null) {
                    selectedUserList.add(currentUserObj);
                    createNewGroupChat();
                }

                alertDialog.dismiss();
            }
        });


        // The create button starts disabled and is enabled only while the title field contains at
        // least one character; clearing the field disables it again and shows a toast.
        actionButtonCreateGroupChat.setEnabled(false);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                createNewGoupTitle = s.toString();

                if (s.toString().length() > 0) {
                    actionButtonCreateGroupChat.setEnabled(true);
                } else {
                    actionButtonCreateGroupChat.setEnabled(false);
                    Toast.makeText(mContext, getString(R.string.empty_group_name), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Parts equal to the text "null" are dropped, and so is a middle name of a single space. For
     * example, "Ann", "null", "Lee" gives "Ann Lee", while "null", "M", "Lee" gives " M Lee", with
     * a leading space.
     */
    private String getFullname(String firstName, String middleName, String lastName) {
        String fullname = firstName;
        if (firstName.equals("null")) {
            fullname = "";
        }

        if (!middleName.equals("null") && !middleName.equals(" ")) {
            fullname = fullname + " " + middleName;
        }

        if (!lastName.equals("null")) {
            fullname = fullname + " " + lastName;
        }

        return fullname;
    }

    /**
     * Create new group and reflect to firebase database
     */
    public void createNewGroupChat() {

        // push() creates a new unique key, and each group field is then written under it as a
        // separate call.
        DatabaseReference dbRef = refGroups.push();

        String childName;

        dbRef.child("group_title").setValue(createNewGoupTitle);
        // The count includes the current attendee, whom the create button appends before this
        // method is called.
        dbRef.child("number_user").setValue(selectedUserList.size());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String sentDate = simpleDateFormat.format(new Date());
        // The same millisecond value is written as both the edit time and the seen time, so the
        // new group is not highlighted as unread for any member.
        long sentTimeStamp = new Date().getTime();

        dbRef.child("last_edit").setValue(sentDate);
        dbRef.child("last_edit_timestamp").setValue(sentTimeStamp);

        for (int i = 0; i < selectedUserList.size(); i++) {
            //update member
            childName = selectedUserList.get(i).user_id;
            // Each member is stored with its user id as both key and value, and a matching
            // belong_groups entry is written for that member, which fires their belong_groups
            // listener.
            dbRef.child("members").child(childName).setValue(selectedUserList.get(i).user_id);

            //update user group
            String childUserName = selectedUserList.get(i).user_id;

            refUsers.child(eventId).child(childUserName).child("belong_groups").child(dbRef.getKey()).child("group_id").setValue(dbRef.getKey());

            refUsers.child(eventId).child(childUserName).child("belong_groups").child(dbRef.getKey()).child("last_edit_timestamp").setValue(sentTimeStamp);
            refUsers.child(eventId).child(childUserName).child("belong_groups").child(dbRef.getKey()).child("last_seen_timestamp").setValue(sentTimeStamp);
        }

    }

    /**
     * The holder is static because FirebaseRecyclerAdapter creates it from the holder class
     * through its public View constructor. groupId, groupTitle and userList stay null until
     * populateViewHolder binds a row with a known group.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        TextView textViewLastMessage;
        TextView textViewLastEdit;
        CardView cardView;
        RelativeLayout relativeLayout;

        Context context;

        String groupId;
        String groupTitle;
        ArrayList<LocalVariable.firebaseUserClass> userList;

        public GroupViewHolder(View v) {
            super(v);

            context = v.getContext();

            textView = (TextView) v.findViewById(R.id.firebase_chatting_main_group_title);
            textViewLastMessage = (TextView) v.findViewById(R.id.firebase_chatting_main_group_last_message);
            textViewLastEdit = (TextView) v.findViewById(R.id.firebase_chatting_main_group_last_edit);
            relativeLayout = (RelativeLayout) v.findViewById(R.id.firebase_chatting_relative_layout);
            cardView = (CardView) v.findViewById(R.id.firebase_chatting_main_card_view);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // eventId is the static field, so the click opens the group within the event
                    // of the most recently created fragment.
                    goToChattingDetail(eventId, groupId, userList, groupTitle, context);
                }
            });

        }

    }

    /**
     * Packs the group, the caches and the members into arguments, then replaces the event detail
     * container with the detail fragment and adds the change to the back stack.
     */
    private static void goToChattingDetail(String mEventId, String groupId, ArrayList<LocalVariable.firebaseUserClass> members, String title, Context context) {

        Fragment fragment = new FirebaseChattingDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("event_id", mEventId);
        bundle.putString("group_id", groupId);
        bundle.putString("attendee_id", attendeeId);
        // ArrayList and HashMap are Serializable, which lets the members list and the photo and
        // name maps go into the bundle as they are.
        bundle.putSerializable("members", members);
        bundle.putSerializable("photo_URL", userPhotoMap);
        bundle.putSerializable("full_name", userFullNameMap);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.event_detail_fragment_container, fragment, context.getString(R.string.TAG_FRAGMENT_CHAT_DETAIL)).addToBackStack(null).commit();

    }
}
