/*
 * RecyclerView adapter for pending appointment cards, with accept and reject actions on each row.
 * A row shows its card only when the item's status is "pending"; other items still count toward
 * the item total but are hidden. Reject asks for confirmation and then calls
 * SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment. It then marks the matching
 * appointment "rejected" in that fragment's list and removes the row from
 * SocialMatchingAppointmentPendingFragment's static list and adapter. Accept stores the row
 * position in selectedPos and asks SocialMatchingAppointmentPendingFragment to fetch the
 * attendee's time slots. The list, selected position and image loader are static, so every adapter
 * instance and view holder shares them.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.ImageLoaderRound;

import java.util.List;

class SocialMatchingAppointmentPendingAdapter extends RecyclerView.Adapter<SocialMatchingAppointmentPendingAdapter.SocialMatchAttendeesViewHolder> {
    /**
     * Static and overwritten by each constructor call, so all holders read the list of the most
     * recently constructed adapter.
     */
    static List<LocalVariable.MatchingAppointmentObj> mMatchingAppointmentObj;
    /**
     * Holds -1 until an accept tap stores that row's adapter position.
     */
    public static int selectedPos = -1;
    /**
     * Recreated in every holder constructor, so the shared field holds the loader from the newest
     * holder, and onBindViewHolder uses that loader for all rows.
     */
    private static ImageLoaderRound imageLoader;

    static class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder{
        Context mContext;

        final ImageView imageViewAttendeePhoto;
        final TextView attendeeFullName;
        final TextView attendeePosition;
        final TextView attendeeCompanyName;
        final TextView appointmentMessage;
        final ImageView imageViewPosition;
        final ImageView imageViewDepartment;
        final ImageView imageViewMessage;
        final CardView cardView;
        final TextView rejectPendingAppointment;
        final TextView acceptPendingAppointment;
        final LinearLayout actionLayout;

        /**
         * Listeners are attached once per holder. Holders are recycled, so each click looks up its
         * row through getAdapterPosition at click time rather than capturing an index.
         */
        SocialMatchAttendeesViewHolder(View v) {
            super(v);
            mContext = v.getContext();
            imageLoader = new ImageLoaderRound(mContext);

            imageViewAttendeePhoto = (ImageView) v.findViewById(R.id.matching_app_pending_attendee_photo);
            attendeeFullName = (TextView) v.findViewById(R.id.matching_app_pending_attendee_full_name);
            attendeePosition = (TextView) v.findViewById(R.id.matching_app_pending_attendee_position);
            attendeeCompanyName = (TextView) v.findViewById(R.id.matching_app_pending_attendee_company);
            appointmentMessage = (TextView) v.findViewById(R.id.matching_app_pending_appointment_message);
            cardView=(CardView)v.findViewById(R.id.matching_app_pending_cv);
            imageViewPosition = (ImageView) v.findViewById(R.id.matching_pending_position_image);
            imageViewDepartment = (ImageView) v.findViewById(R.id.matching_pending_department_image);
            imageViewMessage = (ImageView) v.findViewById(R.id.matching_pending_message_image);
            rejectPendingAppointment = (TextView) v.findViewById(R.id.reject_pending_appointment_tv);
            acceptPendingAppointment = (TextView) v.findViewById(R.id.accept_pending_appointment_tv);

            rejectPendingAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.confirmation_reject_appointment)
                            .setPositiveButton(mContext.getString(R.string.cofirm_delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                // Checked again when the confirm button is pressed, because the
                                // row may have been removed or rebound while the dialog was open.
                                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                if(LocalUtil.isNetworkAvailable(mContext)){

                                    // The request is sent before the local lists are changed, and
                                    // it passes an empty string as the second argument.
                                    SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment(mMatchingAppointmentObj.get(getAdapterPosition()).appointmentId,"", mContext);

                                    // Finds the first appointment in the tab fragment's list with
                                    // the same id and marks it "rejected". If no id matches, that
                                    // list stays unchanged.
                                    for(int i=0;i< SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size();i++){
                                        if(SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).appointmentId.equals(mMatchingAppointmentObj.get(getAdapterPosition()).appointmentId)){
                                            SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).status="rejected";
                                            break;
                                        }
                                    }

                                    // Remove the item from the adapter
                                    SocialMatchingAppointmentPendingFragment.pendingAppointmentObjs.remove(getAdapterPosition());
                                    // Notify the adapter that the item has been removed
                                    SocialMatchingAppointmentPendingFragment.mAdapter.notifyDataSetChanged();

                                }else{
                                    Toast.makeText(mContext,mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                }

                                }
                            })
                            .setNegativeButton(mContext.getString(R.string.cancel_delete), new DialogInterface.OnClickListener() {
                                // No action is needed here, because AlertDialog dismisses itself
                                // after any button click.
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                }
                            });

                    AlertDialog alert=builder.create();
                    alert.show();
                }
            });

            acceptPendingAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if(LocalUtil.isNetworkAvailable(mContext)){

                        // Recorded before the slot request starts, so the position is already set
                        // when the time-slot reply arrives.
                        selectedPos = getAdapterPosition();
                        SocialMatchingAppointmentPendingFragment.SocialMatchingGetTimeSlot(mMatchingAppointmentObj.get(getAdapterPosition()).attendeeId,mContext);

                    }else{
                        Toast.makeText(mContext,mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Looked up after the listeners are wired; only onBindViewHolder uses it.
            actionLayout = (LinearLayout)v.findViewById(R.id.matching_appointment_pending_action_layout);

        }
    }

    SocialMatchingAppointmentPendingAdapter(List<LocalVariable.MatchingAppointmentObj> matchingAppointmentObj){
        this.mMatchingAppointmentObj = matchingAppointmentObj;
    }

    @Override
    public SocialMatchingAppointmentPendingAdapter.SocialMatchAttendeesViewHolder onCreateViewHolder( ViewGroup parent,
                                                           int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_matching_appointment_pending_cv, parent, false);
        SocialMatchingAppointmentPendingAdapter.SocialMatchAttendeesViewHolder mvh = new SocialMatchingAppointmentPendingAdapter.SocialMatchAttendeesViewHolder(v);

        return mvh;
    }

    @Override
    public void onBindViewHolder(SocialMatchingAppointmentPendingAdapter.SocialMatchAttendeesViewHolder holder, final int position) {
        // Non-pending items keep their slot in getItemCount, but their card is hidden instead of
        // removed.
        if(mMatchingAppointmentObj.get(position).status.equals("pending")){
            holder.cardView.setVisibility(View.VISIBLE);

            holder.attendeeFullName.setText(mMatchingAppointmentObj.get(position).attendeeFullName);
            holder.attendeePosition.setText(mMatchingAppointmentObj.get(position).attendeePosition);
            holder.attendeeCompanyName.setText(mMatchingAppointmentObj.get(position).attendeeCompanyName);

            // Check theme color
            if(!EventDetailActivity.themeColor.equals("null")){
                holder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                holder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                holder.imageViewMessage.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }

            // If appointment message is null, display "-"
            if(mMatchingAppointmentObj.get(position).requestorMessage.equals("null")){
                holder.appointmentMessage.setText("-");
            }else{
                holder.appointmentMessage.setText(mMatchingAppointmentObj.get(position).requestorMessage);
            }

        /*
         * setting image
         */
            imageLoader.DisplayImage(mMatchingAppointmentObj.get(position).attendeePhoto,holder.imageViewAttendeePhoto,100);

            // Outgoing requests hide the accept and reject buttons. Both branches set visibility
            // explicitly, because a recycled holder keeps whatever the previous row set.
            if(mMatchingAppointmentObj.get(position).direction.equals("outgoing")){
                holder.actionLayout.setVisibility(View.GONE);
            }else{
                holder.actionLayout.setVisibility(View.VISIBLE);
            }
        }else{
            holder.cardView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return (null != mMatchingAppointmentObj ? mMatchingAppointmentObj.size() : 0);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
