/*
 * Binds accepted appointments to the pending-appointment card, with the accept button relabelled
 * as reschedule. The appointment list and selectedPos are static, so the update popup adapter can
 * read the chosen appointment, and each new adapter replaces the list for every reader. Reschedule
 * records the tapped position and asks SocialMatchingAppointmentAcceptedFragment for free time
 * slots. Reject asks for confirmation, then, when the network is up, removes the row, sends the
 * rejection through SocialMatchingAppointmentTabFragment and marks the object rejected.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.ImageLoaderRound;

import java.util.ArrayList;

/**
 * Accepted appointments, on the pending card layout. "Reschedule" remembers the row in selectedPos
 * and asks for free slots (the popup then uses SocialMatchingUpdatePopUPTimeSlotAdapter); "reject"
 * rejects the appointment and drops it from the list.
 */
class SocialMatchingAppointmentAcceptedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static: the update popup adapter reads the appointment at selectedPos from it.
     */
    static ArrayList<LocalVariable.MatchingAppointmentObj> mMatchingAppointmentObj;
    /**
     * -1 until the first reschedule tap; after that it holds the position at the time of the tap,
     * even if rows are removed later.
     */
    static int selectedPos = -1;

    SocialMatchingAppointmentAcceptedAdapter(ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs) {
        // Assigning the static field means the most recently built adapter's list is the one every
        // reader sees.
        mMatchingAppointmentObj = matchingAppointmentObjs;
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        return mMatchingAppointmentObj != null ? mMatchingAppointmentObj.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_matching_appointment_pending_cv, parent, false);
        ((TextView) v.findViewById(R.id.accept_pending_appointment_tv)).setText(R.string.reschedule_appointment);
        // An anonymous holder keeps no view references, so onBindViewHolder looks the views up on
        // each bind.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        final Context context = v.getContext();
        LocalVariable.MatchingAppointmentObj obj = mMatchingAppointmentObj.get(position);
        ((TextView) v.findViewById(R.id.matching_app_pending_attendee_full_name)).setText(obj.attendeeFullName);
        ((TextView) v.findViewById(R.id.matching_app_pending_attendee_position)).setText(obj.attendeePosition);
        ((TextView) v.findViewById(R.id.matching_app_pending_attendee_company)).setText(obj.attendeeCompanyName);
        ((TextView) v.findViewById(R.id.matching_app_pending_appointment_message)).setText(obj.requestorMessage.equals("null") ? "-" : obj.requestorMessage);
        new ImageLoaderRound(context).DisplayImage(obj.attendeePhoto, (ImageView) v.findViewById(R.id.matching_app_pending_attendee_photo), 100);
        // The icons are only tinted when a theme colour is set, i.e. not the text "null".
        if (!EventDetailActivity.themeColor.equals("null")) {
            int[] icons = {R.id.matching_pending_position_image, R.id.matching_pending_department_image, R.id.matching_pending_message_image};
            for (int id : icons) {
                ((ImageView) v.findViewById(id)).setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }
        }

        v.findViewById(R.id.accept_pending_appointment_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the button is clicked, not when the row was bound, so
                // it follows removals made since.
                selectedPos = holder.getAdapterPosition();
                SocialMatchingAppointmentAcceptedFragment.SocialMatchingGetTimeSlot(mMatchingAppointmentObj.get(selectedPos).attendeeId, context);
            }
        });
        v.findViewById(R.id.reject_pending_appointment_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(R.string.confirmation_reject_appointment)
                        .setPositiveButton(R.string.cofirm_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The position is read again when the dialog is confirmed.
                                reject(holder.getAdapterPosition(), context);
                            }
                        })
                        .setNegativeButton(R.string.cancel_delete, null)
                        .show();
            }
        });
    }

    private void reject(int position, Context context) {
        // When offline, nothing is removed and no request is sent.
        if (!LocalUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        // The row object is shared with SocialMatchingAppointmentTabFragment's list, so the status
        // change shows in the rejected tab too.
        LocalVariable.MatchingAppointmentObj rejected = mMatchingAppointmentObj.remove(position);
        // The request uses the appointment and time-slot ids of the object just removed.
        SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment(rejected.appointmentId, rejected.timeSlotId, context);
        rejected.status = "rejected";
        // The whole list is refreshed after the removal.
        notifyDataSetChanged();
    }
}
