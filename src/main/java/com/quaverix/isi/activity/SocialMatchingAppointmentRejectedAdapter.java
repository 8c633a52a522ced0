/*
 * Binds rejected social-matching appointments to cards that show name, position, company, message
 * and photo, and offers an accept action on rows that are not outgoing. The list, image loader and
 * selected position are static, so every adapter and holder shares them, and each new adapter
 * replaces the list for all. Tapping accept records the row in selectedPos and asks
 * SocialMatchingAppointmentRejectedFragment to fetch time slots for that row's attendee.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.ImageLoaderRound;

import java.util.List;

class SocialMatchingAppointmentRejectedAdapter extends RecyclerView.Adapter<SocialMatchingAppointmentRejectedAdapter.SocialMatchAttendeesViewHolder> {


    /**
     * Each new view holder replaces it and onBindViewHolder reads it; a holder is always
     * constructed before it is bound, so it is set by then.
     */
    private static ImageLoaderRound imageLoader;

    /**
     * Static so the click handler in the static holder class can read it; building a second
     * adapter replaces the first adapter's list.
     */
    static List<LocalVariable.MatchingAppointmentObj> mMatchingAppointmentObj;

    /**
     * Position of the last row whose accept was tapped, or NO_POSITION (-1) until a tap.
     */
    public static int selectedPos = RecyclerView.NO_POSITION;


    SocialMatchingAppointmentRejectedAdapter(List<LocalVariable.MatchingAppointmentObj> mMatchObj) {
        mMatchingAppointmentObj = mMatchObj;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        int mCount = 0;
        if (mMatchingAppointmentObj != null) {
            mCount = mMatchingAppointmentObj.size();
        }
        return mCount;
    }

    @Override
    public SocialMatchAttendeesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_matching_appointment_rejected_cv, parent, false);
        return new SocialMatchAttendeesViewHolder(view);

    }

    @Override
    public void onBindViewHolder(SocialMatchAttendeesViewHolder holder, final int position) {

        holder.attendeeFullName.setText(mMatchingAppointmentObj.get(position).attendeeFullName);
        holder.attendeePosition.setText(mMatchingAppointmentObj.get(position).attendeePosition);
        holder.attendeeCompanyName.setText(mMatchingAppointmentObj.get(position).attendeeCompanyName);

        // The string "null" means no tint; any other value must parse as a colour.
        if(!EventDetailActivity.themeColor.equals("null")) {

            holder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.imageViewMessage.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        // A message equal to the string "null" is shown as a dash.
        if(mMatchingAppointmentObj.get(position).requestorMessage.equals("null")){
            holder.appointmentMessage.setText("-");
        }else {
            holder.appointmentMessage.setText(mMatchingAppointmentObj.get(position).requestorMessage);
        }

        imageLoader.DisplayImage(mMatchingAppointmentObj.get(position).attendeePhoto, holder.imageViewAttendeePhoto, 100);

        // Both branches set visibility, because a recycled holder keeps the state from its last
        // row; only rows with direction "outgoing" hide the accept action.
        if(mMatchingAppointmentObj.get(position).direction.equals("outgoing")) {
            holder.actionLayout.setVisibility(View.GONE);

        }else{
            holder.actionLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * A static nested class, so it reaches adapter data only through the static fields.
     */
    static class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder {
        TextView attendeeFullName, attendeePosition, attendeeCompanyName, acceptRequest;
        Context mContext;
        ImageView imageViewAttendeePhoto, imageViewPosition, imageViewDepartment, imageViewMessage;
        TextView appointmentMessage;
        CardView cardView;
        LinearLayout actionLayout;

        SocialMatchAttendeesViewHolder(View itemView) {
            super(itemView);

            mContext = itemView.getContext();
            
            // Each holder builds a new loader and overwrites the shared one.
            imageLoader = new ImageLoaderRound(mContext);

            imageViewAttendeePhoto = (ImageView) itemView.findViewById(R.id.matching_app_rejected_attendee_photo);

            attendeeFullName = (TextView) itemView.findViewById(R.id.matching_app_rejected_attendee_full_name);
            attendeePosition = (TextView) itemView.findViewById(R.id.matching_app_rejected_attendee_position);

            attendeeCompanyName = (TextView) itemView.findViewById(R.id.matching_app_rejected_attendee_company);

            appointmentMessage = (TextView) itemView.findViewById(R.id.matching_app_rejected_appointment_message);

            cardView = (CardView) itemView.findViewById(R.id.matching_app_rejected_cv);

            imageViewPosition = (ImageView) itemView.findViewById(R.id.matching_reject_position_image);

            imageViewDepartment = (ImageView) itemView.findViewById(R.id.matching_reject_department_image);

            imageViewMessage = (ImageView) itemView.findViewById(R.id.matching_reject_message_image);

            acceptRequest = (TextView) itemView.findViewById(R.id.action_accept_rejected_tv);

            // The listener is set once per holder and looks up the row when tapped, because the
            // holder is rebound to other positions.
            acceptRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        // getAdapterPosition returns NO_POSITION (-1) while the row is being
                        // removed or rebound; such taps are ignored.
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Stored in the adapter-wide static before the request, so a tap in any
                        // holder overwrites it.
                        selectedPos = pos;
                        // Sends the tapped row's attendee id as the request id.
                        SocialMatchingAppointmentRejectedFragment.SocialMatchingGetTimeSlot(mMatchingAppointmentObj.get(pos).attendeeId, mContext);

                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();

                    }

                }
            });

            actionLayout = (LinearLayout) itemView.findViewById(R.id.matching_appointment_reject_action_layout);

        }


    }




}
