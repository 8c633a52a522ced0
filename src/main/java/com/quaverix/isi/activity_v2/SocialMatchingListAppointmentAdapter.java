/*
 * RecyclerView adapter that lists social matching appointments from its own copy of the given
 * list. Each row shows who asked whom, the schedule, the company, the country and a coloured
 * status. Tapping a row's card passes that row's object to the callback set through setCallback.
 * The event id and event menu object are handed to each ViewHolder when it is created.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.List;

public class SocialMatchingListAppointmentAdapter extends RecyclerView.Adapter<SocialMatchingListAppointmentAdapter.ViewHolder>{

    String eventId;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    /**
     * Held per adapter, so each ViewHolder calls the callback set on its own adapter.
     */
    SocialMatchingListAppointmentInterface socialMatchingListAppointmentInterface;
    /**
     * Held per adapter. Clicks from a holder resolve against the list of its own adapter.
     */
    ArrayList<LocalVariable_V2.socialMatchingObj> socialMatchingObjs;

    SocialMatchingListAppointmentAdapter(List<LocalVariable_V2.socialMatchingObj> socialMatchingObjsList, String event_id, LocalVariable_V2.eventMenuObj e){
        // The list is copied, so later changes to the caller's list do not show here. No method in
        // this adapter changes the copy afterwards.
        socialMatchingObjs = new ArrayList<>(socialMatchingObjsList);
        eventId = event_id;
        eventMenuObj = e;
    }

    public void setCallback(SocialMatchingListAppointmentInterface instance) {
        socialMatchingListAppointmentInterface = instance;
    }

    @Override
    public int getItemCount() {
        return socialMatchingObjs != null ? socialMatchingObjs.size() : 0;
    }

    @Override
    public SocialMatchingListAppointmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_matching_list_appoint_adapter, parent, false);

        return new SocialMatchingListAppointmentAdapter.ViewHolder(v, eventId, eventMenuObj);
    }

    @Override
    public void onBindViewHolder(SocialMatchingListAppointmentAdapter.ViewHolder holder, final int position) {

        // "i request" picks the requester wording; any other type, including "i receive", picks
        // the receiver wording.
        if(socialMatchingObjs.get(position).requestType.equals("i request")){
            holder.textViewName.setText(holder.mContext.getString(R.string.requester_message, socialMatchingObjs.get(position).username));
        }else{
            holder.textViewName.setText(holder.mContext.getString(R.string.receiver_message, socialMatchingObjs.get(position).username));
        }

        holder.textViewSchedule.setText(socialMatchingObjs.get(position).matchingSchedule);

        holder.textViewCompany.setText(socialMatchingObjs.get(position).company);
        holder.textViewCountry.setText(socialMatchingObjs.get(position).country);

        // Pending rows get orange text, whose wording depends on who asked. Approved rows show the
        // raw status in green and Rejected rows show it in red.
        if(socialMatchingObjs.get(position).socialMatchingStatus.equals("Pending")){
            if(socialMatchingObjs.get(position).requestType.equals("i request")){
                holder.textViewStatus.setText(holder.mContext.getString(R.string.waiting_for_approval));
            }else if(socialMatchingObjs.get(position).requestType.equals("i receive")){
                holder.textViewStatus.setText(holder.mContext.getString(R.string.click_to_decide));
            }
            holder.textViewStatus.setTextColor(ContextCompat.getColor(holder.mContext, R.color.orange));
        }else if(socialMatchingObjs.get(position).socialMatchingStatus.equals("Approved")){
            holder.textViewStatus.setText(socialMatchingObjs.get(position).socialMatchingStatus);
            holder.textViewStatus.setTextColor(ContextCompat.getColor(holder.mContext, R.color.green));
        }else if(socialMatchingObjs.get(position).socialMatchingStatus.equals("Rejected")){
            holder.textViewStatus.setText(socialMatchingObjs.get(position).socialMatchingStatus);
            holder.textViewStatus.setTextColor(ContextCompat.getColor(holder.mContext, R.color.red));
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView textViewName;
        final TextView textViewCompany;
        final TextView textViewCountry;
        final TextView textViewStatus;
        final TextView textViewSchedule;
        final CardView cardView;
        /**
         * Context of the inflated row, used by onBindViewHolder to resolve strings and colours.
         */
        final Context mContext;

        ViewHolder(View v, final String eventId, final LocalVariable_V2.eventMenuObj eMenuObj) {
            super(v);
            mContext = v.getContext();

            cardView = v.findViewById(R.id.social_matchging_appointment_adapter_card_view);
            textViewName = v.findViewById(R.id.name_text_view);
            textViewCompany = v.findViewById(R.id.company_text_view);
            textViewCountry = v.findViewById(R.id.country_text_view);
            textViewStatus = v.findViewById(R.id.status_text_view);
            textViewSchedule = v.findViewById(R.id.schedule_text_view);

            // Each holder sets its listener once. The row is looked up at click time, so a
            // recycled holder reports the row it currently shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is not tied to a row, for example after removal
                    // or during a layout pass, so the click is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // setCallback must be called before the first tap, because the callback is
                    // used here without a null check.
                    socialMatchingListAppointmentInterface.selectedAppointment(socialMatchingObjs.get(position));
                }
            });

        }
    }
}
