/*
 * Shows one checkbox row per user and keeps the static
 * FirebaseChattingMainFragment.selectedUserList in step with the checkboxes. Each bind reads the
 * checked state from that shared list, so a recycled row shows the selection of the user now bound
 * to it. The adapter keeps a reference to the caller's list rather than a copy.
 */
package com.quaverix.isi.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.ArrayList;

/**
 * The event's other chat users in the "new group" dialog. Checking a user adds it to
 * FirebaseChattingMainFragment.selectedUserList, unchecking removes it.
 */
class FirebaseChattingUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<LocalVariable.firebaseUserClass> mUsers;

    FirebaseChattingUserAdapter(ArrayList<LocalVariable.firebaseUserClass> users) {
        mUsers = users;
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.firebase_chatting_user_row, parent, false);
        // The subclass is anonymous because RecyclerView.ViewHolder is abstract; it needs no
        // fields since the checkbox is looked up on each bind.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LocalVariable.firebaseUserClass user = mUsers.get(position);
        CheckBox checkBox = (CheckBox) holder.itemView.findViewById(R.id.firebase_chatting_user_checkbox);
        // The old listener is cleared before setChecked. Otherwise the listener left from the
        // row's previous user would fire and add or remove that other user.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(user.full_name);
        // contains relies on how firebaseUserClass defines equals.
        checkBox.setChecked(FirebaseChattingMainFragment.selectedUserList.contains(user));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FirebaseChattingMainFragment.selectedUserList.add(user);
                } else {
                    FirebaseChattingMainFragment.selectedUserList.remove(user);
                }
            }
        });
    }
}
