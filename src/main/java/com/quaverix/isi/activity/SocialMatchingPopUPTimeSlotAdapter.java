package com.quaverix.isi.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Free slots in the popup of a pending request. Tapping a slot accepts the request chosen in
 * SocialMatchingAppointmentPendingAdapter (its selectedPos) for that slot, moves it out of the
 * pending list and closes the popup.
 */
class SocialMatchingPopUPTimeSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<LocalVariable.MatchingTimeSlotobj> mTimeSlotObjs;

    SocialMatchingPopUPTimeSlotAdapter(ArrayList<LocalVariable.MatchingTimeSlotobj> timeSlotObjs) {
        mTimeSlotObjs = timeSlotObjs;
    }

    /**
     * The list the chosen appointment is in, and the row chosen in it.
     */
    ArrayList<LocalVariable.MatchingAppointmentObj> appointments() {
        return SocialMatchingAppointmentPendingFragment.pendingAppointmentObjs;
    }

    int selectedPos() {
        return SocialMatchingAppointmentPendingAdapter.selectedPos;
    }

    void onAccepted() {
        SocialMatchingAppointmentPendingFragment.mAdapter.notifyDataSetChanged();
        SocialMatchingAppointmentPendingFragment.alertDialog.dismiss();
    }

    @Override
    public int getItemCount() {
        return mTimeSlotObjs != null ? mTimeSlotObjs.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_social_matching_select_time_slot_cv, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.matching_pop_up_select_time_slot_time_tv)).setText(mTimeSlotObjs.get(position).timeSlotTime);
        ((TextView) v.findViewById(R.id.matching_pop_up_select_time_slot_date_tv)).setText(mTimeSlotObjs.get(position).timeSlotDate);
        v.findViewById(R.id.matching_pop_up_select_time_slot_cv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Context context = view.getContext();
                if (!LocalUtil.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                LocalVariable.MatchingTimeSlotobj slot = mTimeSlotObjs.get(adapterPosition);
                // The appointment object is shared with SocialMatchingAppointmentTabFragment's
                // list, so the accepted tab sees the new status and slot.
                LocalVariable.MatchingAppointmentObj appointment = appointments().remove(selectedPos());
                SocialMatchingAppointmentTabFragment.AcceptSocialMatchingAppointment(appointment.appointmentId, slot.timeSlotId, context);
                appointment.status = "accepted";
                appointment.timeSlotId = slot.timeSlotId;
                appointment.timeSlotDateTime = slot.timeSlotDateTime;
                // Shown in the accepted tab at once, in the order that tab keeps.
                SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.add(appointment);
                Collections.sort(SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs, new LocalVariable.MatchingAppointmentObj.CompareTimeStamp(true));
                if (SocialMatchingAppointmentAcceptedFragment.mAdapter != null) {
                    SocialMatchingAppointmentAcceptedFragment.mAdapter.notifyDataSetChanged();
                }
                onAccepted();
            }
        });
    }
}
