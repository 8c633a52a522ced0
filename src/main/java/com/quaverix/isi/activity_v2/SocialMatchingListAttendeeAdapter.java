/*
 * Shows business-matching participants as cards with name, company and country, and passes a
 * tapped card's participant to a SocialMatchingListAttendeeInterface callback. The list and the
 * callback live in static fields so that the static ViewHolder's click listener can reach them,
 * which means every constructor call or setCallback replaces them for all instances. The list can
 * be swapped outright with setBusinessMatchingParticipantObjs, after which the caller must notify.
 * It can also be morphed with animateTo, which runs removals, then additions, then moves, so
 * RecyclerView can animate each step.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.List;

public class SocialMatchingListAttendeeAdapter extends RecyclerView.Adapter<SocialMatchingListAttendeeAdapter.ViewHolder> {

    /**
     * Static, so it is shared by every adapter instance and by the card click listeners. It is
     * always a fresh copy, so adding or removing items here leaves the caller's list as it is.
     */
    static ArrayList<LocalVariable_V2.businessMatchingParticipantObj> businessMatchingParticipantObjs;
    /**
     * Written only by setCallback and read by each card's click listener when a card is tapped.
     */
    static SocialMatchingListAttendeeInterface socialMatchingListAttendeeInterface;
    String eventId;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    /**
     * Copies the incoming list into the static field, so a second adapter built later replaces the
     * list the first one's cards read.
     */
    SocialMatchingListAttendeeAdapter(List<LocalVariable_V2.businessMatchingParticipantObj> businessMatchingParticipantObjList, String eventId, LocalVariable_V2.eventMenuObj eventMenuObj) {
        businessMatchingParticipantObjs = new ArrayList<>(businessMatchingParticipantObjList);
        this.eventId = eventId;
        this.eventMenuObj = eventMenuObj;
    }

    //------------------------------------------------------------------------------------------------------------------------- ---------------------------------------------
    // OVERRIDE METHOD
    //------------------------------------------------------------------------------------------------------------------------- ---------------------------------------------
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_list_attendee_adapter, viewGroup, false);
        return new ViewHolder(view, eventMenuObj, eventId);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Example: firstName "Ana" with lastName null gives "Ana " with a trailing space, lastName
        // alone gives just the last name, and both null leave the name empty.
        String attendeeName = "";
        if (businessMatchingParticipantObjs.get(i).firstName != null){
            attendeeName = businessMatchingParticipantObjs.get(i).firstName + " ";
        }
        if (businessMatchingParticipantObjs.get(i).lastName != null){
            attendeeName = attendeeName + businessMatchingParticipantObjs.get(i).lastName;
        }
        viewHolder.nameTextView.setText(attendeeName);
        viewHolder.companyTextView.setText(businessMatchingParticipantObjs.get(i).companyName);
        viewHolder.countryTextView.setText(businessMatchingParticipantObjs.get(i).country);

    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return businessMatchingParticipantObjs != null ? businessMatchingParticipantObjs.size() : 0;
    }

    /**
     * Stored statically, so it also becomes the callback for cards created by any other instance
     * of this adapter.
     */
    void setCallback(SocialMatchingListAttendeeInterface eventNotificationListInterface){
        socialMatchingListAttendeeInterface = eventNotificationListInterface;
    }

    //------------------------------------------------------------------------------------------------------------------------- ---------------------------------------------
    // CUSTOM METHOD
    //------------------------------------------------------------------------------------------------------------------------- ---------------------------------------------
    public void setBusinessMatchingParticipantObjs(List<LocalVariable_V2.businessMatchingParticipantObj> businessMatchingParticipantObjList) {
        // Replaces the list without notifying RecyclerView, so the caller must follow with
        // notifyDataSetChanged, as the fragment's query listener does.
        this.businessMatchingParticipantObjs = new ArrayList<>(businessMatchingParticipantObjList);
    }

    private void removeItem(int position){
        businessMatchingParticipantObjs.remove(position);
        notifyItemRemoved(position);
    }

    private void addItem(int position, LocalVariable_V2.businessMatchingParticipantObj businessMatchingParticipantObj){
        businessMatchingParticipantObjs.add(position, businessMatchingParticipantObj);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition){
        // Removing first and then inserting at toPosition in the shortened list matches what
        // notifyItemMoved expects for the same pair of indices.
        final LocalVariable_V2.businessMatchingParticipantObj model = businessMatchingParticipantObjs.remove(fromPosition);
        businessMatchingParticipantObjs.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Example: current [A,B,C] and target [C,A,D]. Removal drops B to give [A,C], addition inserts
     * D at 2 to give [A,C,D], and the move pass shifts A from 0 to 1, ending at [C,A,D].
     * Membership uses the participant object's equals.
     */
    public void animateTo(List<LocalVariable_V2.businessMatchingParticipantObj> businessMatchingParticipantObjList){
        applyAndAnimateRemovals(businessMatchingParticipantObjList);
        applyAndAnimateAdditions(businessMatchingParticipantObjList);
        applyAndAnimateMovedItems(businessMatchingParticipantObjList);
    }

    private void applyAndAnimateRemovals(List<LocalVariable_V2.businessMatchingParticipantObj> businessMatchingParticipantObjList) {
        // Walks backwards so that removing index i does not shift the indices still to be checked.
        for (int i = businessMatchingParticipantObjs.size()-1; i >= 0; i--) {
            final LocalVariable_V2.businessMatchingParticipantObj model = businessMatchingParticipantObjs.get(i);
            if (!businessMatchingParticipantObjList.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable_V2.businessMatchingParticipantObj> businessMatchingParticipantObjList) {
        // Inserting at i stays within bounds: after removals every remaining item is in the
        // target, and every target item before i has already been added, so the list holds at
        // least i items.
        for (int i = 0, count = businessMatchingParticipantObjList.size(); i < count; i++) {
            final LocalVariable_V2.businessMatchingParticipantObj model = businessMatchingParticipantObjList.get(i);
            if (!businessMatchingParticipantObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable_V2.businessMatchingParticipantObj> businessMatchingParticipantObjList) {
        // Runs from the last target slot down, moving each item into place once its position
        // differs from the target index.
        for (int toPosition = businessMatchingParticipantObjList.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable_V2.businessMatchingParticipantObj model = businessMatchingParticipantObjList.get(toPosition);
            final int fromPosition = businessMatchingParticipantObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Receives eventMenuObj and eventId from onCreateViewHolder and wires the card tap to the
     * static callback.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        final TextView nameTextView, companyTextView, countryTextView;
        final CardView cardView;
        final Context mContext;

        ViewHolder(View itemView, final LocalVariable_V2.eventMenuObj eventMenuObj, final String eventId){
            super(itemView);
            mContext = itemView.getContext();

            nameTextView = itemView.findViewById(R.id.social_matching_attendee_name_text_view);
            companyTextView = itemView.findViewById(R.id.social_matching_attendee_company_text_view);
            countryTextView = itemView.findViewById(R.id.social_matching_attendee_country_text_view);
            cardView = itemView.findViewById(R.id.social_matching_attendee_list_card_view);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or
                    // before a pending data change is laid out, so the tap is ignored then.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Reads the static list, so the tap maps to whatever list the most recently
                    // built or updated adapter holds.
                    LocalVariable_V2.businessMatchingParticipantObj businessMatchingParticipantObj = businessMatchingParticipantObjs.get(getAdapterPosition());
                    socialMatchingListAttendeeInterface.selectedParticipant(businessMatchingParticipantObj);
                }
            });
        }

    }
}
