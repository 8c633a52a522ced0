/*
 * Shows the same time-slot row layout in a ListView through an ArrayAdapter. The list goes to the
 * superclass, which uses it for the item count, and is also kept in timeSlots, which getView reads
 * by position to fill the start and end time views.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

class MatchMakingTimeSlotAdapter2 extends ArrayAdapter<LocalVariable.matchMakingCommonTimeSlot> {

    @SuppressWarnings("WeakerAccess")
    Context mContext;
    private final List<LocalVariable.matchMakingCommonTimeSlot> timeSlots;

    MatchMakingTimeSlotAdapter2(Context context, List<LocalVariable.matchMakingCommonTimeSlot> timeSlots) {
        super(context, R.layout.match_making_time_slot_adapter, timeSlots);
        mContext = context;
        this.timeSlots = timeSlots;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on each call and convertView is not read, so every row goes
        // through inflation and two view lookups.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.match_making_time_slot_adapter, parent, false);

        Context context = v.getContext();
        TextView textViewStartTime, textViewEndTime;
        textViewStartTime = v.findViewById(R.id.match_making_time_slot_start_time_text_view);
        textViewEndTime = v.findViewById(R.id.match_making_time_slot_end_time_text_view);

        // position is an index into timeSlots, the same list handed to super, so it stays within
        // the count the ListView was given.
        textViewStartTime.setText(timeSlots.get(position).startTime);
        textViewEndTime.setText(timeSlots.get(position).endTime);

        return v;
    }

}
