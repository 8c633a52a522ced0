/*
 * Shows a list of matchmaking common time slots in a RecyclerView, one row per slot with its start
 * and end time in two text views. The constructor stores the list in a static field, so all
 * instances share the list passed to the most recent constructor call. onCreateViewHolder inflates
 * a row and its ViewHolder finds the two text views once, so onBindViewHolder only has to set
 * their text.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

class MatchMakingTimeSlotAdapter extends RecyclerView.Adapter<MatchMakingTimeSlotAdapter.ViewHolder> {

    /**
     * Static, so a second adapter created with another list also changes what any earlier instance
     * reports and binds.
     */
    private static List<LocalVariable.matchMakingCommonTimeSlot> commonTimeSlots;

    MatchMakingTimeSlotAdapter(List<LocalVariable.matchMakingCommonTimeSlot> commonTimeSlots) {
        MatchMakingTimeSlotAdapter.commonTimeSlots = commonTimeSlots;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never calls onBindViewHolder, which reads
        // the list without a null check.
        if (commonTimeSlots != null){
            return commonTimeSlots.size();
        }
        return 0;
    }

    @Override
    public MatchMakingTimeSlotAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View v = inflater.inflate(R.layout.match_making_time_slot_adapter, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MatchMakingTimeSlotAdapter.ViewHolder viewHolder, int i) {

        LocalVariable.matchMakingCommonTimeSlot timeSlot = commonTimeSlots.get(i);
        viewHolder.textViewStartTime.setText(timeSlot.startTime);
        viewHolder.textViewEndTime.setText(timeSlot.endTime);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * The view lookups run once per inflated row and are kept for every later bind of that row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final TextView textViewStartTime,textViewEndTime;

        ViewHolder(View v) {
            super(v);
            mContext = v.getContext();
            textViewStartTime = v.findViewById(R.id.match_making_time_slot_start_time_text_view);
            textViewEndTime = v.findViewById(R.id.match_making_time_slot_end_time_text_view);
        }
    }
}
