/*
 * Shows the time slots a selected accepted appointment can move to, and reschedules it when one is
 * tapped. The list sits in a static field, so every holder reads the list from the most recently
 * built adapter. A tap with network access sends the update through
 * SocialMatchingAppointmentTabFragment, then copies the new slot into the accepted list and the
 * tab fragment's list. It then re-sorts and refreshes the accepted list and closes the popup. The
 * appointment being moved is the one at SocialMatchingAppointmentAcceptedAdapter.selectedPos, so
 * that index must be set before the popup opens.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;

import java.util.Collections;
import java.util.List;

class SocialMatchingUpdatePopUPTimeSlotAdapter extends RecyclerView.Adapter<SocialMatchingUpdatePopUPTimeSlotAdapter.MatchingTimeSlotViewHolder> {
    /**
     * Static, so building a new adapter replaces the list for every existing instance and holder.
     */
    private static List<LocalVariable.MatchingTimeSlotobj> mMatchingTimeSlotObj;

    SocialMatchingUpdatePopUPTimeSlotAdapter(List<LocalVariable.MatchingTimeSlotobj> mMatchingTimeSlotObj) {
        SocialMatchingUpdatePopUPTimeSlotAdapter.mMatchingTimeSlotObj = mMatchingTimeSlotObj;
    }

    static class MatchingTimeSlotViewHolder extends RecyclerView.ViewHolder {
        final TextView timeSlotTime;
        final TextView timeSlotDate;
        final CardView cardView;
        final Context mContext;

        MatchingTimeSlotViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();

            timeSlotTime = (TextView) itemView.findViewById(R.id.matching_pop_up_select_time_slot_time_tv);
            timeSlotDate = (TextView) itemView.findViewById(R.id.matching_pop_up_select_time_slot_date_tv);

            cardView = (CardView) itemView.findViewById(R.id.matching_pop_up_select_time_slot_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder whose item was removed, or is waiting for a layout pass, has no
                    // position and would index the list with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Without a network nothing is sent or changed locally, and the popup stays
                    // open after the toast.
                    if(LocalUtil.isNetworkAvailable(mContext)) {
                        // The arguments are read before the local copies below are overwritten, so
                        // the call gets the appointment's slot id as it was before the tap.
                        SocialMatchingAppointmentTabFragment.UpdateSocialMatchingAppointment(
                                SocialMatchingAppointmentAcceptedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).appointmentId,
                                SocialMatchingAppointmentAcceptedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).timeSlotId,
                                mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId, mContext
                        );

                        SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).timeSlotId = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                        SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).timeSlotDateTime = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;
                        // The id is captured before sorting, because the sort reorders the list
                        // and selectedPos may then point at a different appointment.
                        final Object movedAppointmentId = SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).appointmentId;

                        // Re-sorting with the time-stamp comparator moves the rescheduled
                        // appointment to its new place before the list is redrawn.
                        Collections.sort(SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs, new LocalVariable.MatchingAppointmentObj.CompareTimeStamp(true));
                        SocialMatchingAppointmentAcceptedFragment.mAdapter.notifyDataSetChanged();

                        // The tab fragment keeps its own list, so the matching appointment is
                        // found by id and changed there too. Only the first match is updated, and
                        // nothing changes if none matches.
                        for (int i = 0; i < SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size(); i++) {
                            if (SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).appointmentId.equals(
                                    movedAppointmentId)) {
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotId = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotDateTime = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;
                                break;
                            }
                        }
                        SocialMatchingAppointmentAcceptedFragment.alertDialog.dismiss();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        return mMatchingTimeSlotObj != null ? mMatchingTimeSlotObj.size() : 0;
    }

    @Override
    public MatchingTimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_social_matching_select_time_slot_cv, parent, false);
        return new MatchingTimeSlotViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MatchingTimeSlotViewHolder holder, int position) {
        holder.timeSlotTime.setText(mMatchingTimeSlotObj.get(position).timeSlotTime);
        holder.timeSlotDate.setText(mMatchingTimeSlotObj.get(position).timeSlotDate);
    }
}
