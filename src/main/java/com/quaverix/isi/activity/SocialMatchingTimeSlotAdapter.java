/*
 * Each slot in the given list gets a card showing its time and date. The delete confirmation
 * passes the slot id to SocialMatchingTimeSlotFragment.MatchingDeleteTimeSlot. The row is then
 * removed locally only when a network is available, matching the case where the request is
 * actually sent.
 */
package com.quaverix.isi.activity;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;

import java.util.ArrayList;

/**
 * The attendee's own available slots (date and time). A long press offers to delete the slot on
 * the server and drops it from the list.
 */
class SocialMatchingTimeSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This holds the caller's own list, not a copy, so removing a row here also removes it for
     * every other holder of that list.
     */
    private final ArrayList<LocalVariable.MatchingTimeSlotobj> mTimeSlotObjs;

    SocialMatchingTimeSlotAdapter(ArrayList<LocalVariable.MatchingTimeSlotobj> timeSlotObjs) {
        mTimeSlotObjs = timeSlotObjs;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return mTimeSlotObjs != null ? mTimeSlotObjs.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_social_matching_select_time_slot_cv, parent, false);
        // An anonymous holder is enough here, because the views are looked up again on each bind.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.matching_pop_up_select_time_slot_time_tv)).setText(mTimeSlotObjs.get(position).timeSlotTime);
        ((TextView) v.findViewById(R.id.matching_pop_up_select_time_slot_date_tv)).setText(mTimeSlotObjs.get(position).timeSlotDate);
        // The listener is set again on every bind. This replaces the one left by the slot this
        // recycled view showed before, so a long press always acts on its current slot.
        v.findViewById(R.id.matching_pop_up_select_time_slot_cv).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(R.string.confirm_delete_time_slot)
                        .setPositiveButton(R.string.cofirm_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The position is read when the button is pressed, not taken from
                                // the bind. Rows removed since the bind shift the ones below them
                                // up by one.
                                int pos = holder.getAdapterPosition();
                                SocialMatchingTimeSlotFragment.MatchingDeleteTimeSlot(mTimeSlotObjs.get(pos).timeSlotId, view.getContext());
                                // Without a network the fragment only shows a toast, so the row stays.
                                if (LocalUtil.isNetworkAvailable(view.getContext())) {
                                    mTimeSlotObjs.remove(pos);
                                    // notifyItemRemoved, instead of a full refresh, keeps the
                                    // holders' adapter positions right for the next delete.
                                    notifyItemRemoved(pos);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel_delete, null)
                        .show();
                // Returning true consumes the long press, so the card gets no click after it.
                return true;
            }
        });
    }
}
