/*
 * Shows business-matching attendees as cards in a RecyclerView and turns a tap on a card into an
 * appointment request for one time slot. The adapter copies the given attendee list and binds
 * name, type, organisation, position and country into each row. It hands the slot id, slot time,
 * sender participant id and callback to every ViewHolder it creates. A tap reads the attendee at
 * the holder's current position from the adapter's list and calls submitAppointment with that
 * attendee's businessMatchingId and userName. animateTo reshapes the copied list toward a new one
 * by removals, then insertions, then moves, sending the matching item notifications so
 * RecyclerView animates each change.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2.businessMatchingAttendeeObj;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.List;

class ListBusinessMatchingAttendeeAdapter extends RecyclerView.Adapter<ListBusinessMatchingAttendeeAdapter.ViewHolder>{
    /**
     * Each instance of this adapter keeps its own list. The inner ViewHolder reads its adapter's
     * list directly on click.
     */
    private List<businessMatchingAttendeeObj> mBusinessMatchingAttendeeObjs;
    /**
     * Callback for card taps. Each ViewHolder receives it once, in its constructor, so it has to
     * be set before the RecyclerView starts creating holders.
     */
    ListBusinessMatchingAttendeeInterface listBusinessMatchingAttendeeInterface;
    /**
     * Slot id, sender participant id and slot time are fixed for the adapter's life and passed to
     * each holder, so every card in one adapter requests the same slot.
     */
    String slotId;
    String senderBusinessMatchingParticipantId;
    String slotTime;

    ListBusinessMatchingAttendeeAdapter(List<businessMatchingAttendeeObj> businessMatchingAttendeeObjs, String id, String participantId, String time){
        // Because of the copy, later changes to the caller's list do not show here; animateTo is
        // the route for updating rows.
        this.mBusinessMatchingAttendeeObjs=new ArrayList<>(businessMatchingAttendeeObjs);
        this.slotId=id;
        this.slotTime =time;
        this.senderBusinessMatchingParticipantId=participantId;

    }



    @Override
    public int getItemCount() {
        if (mBusinessMatchingAttendeeObjs!=null){
            return mBusinessMatchingAttendeeObjs.size();
        }else {
            return 0;
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.business_matching_attendee_adapter, viewGroup,false);

        return new ViewHolder(view,slotId, senderBusinessMatchingParticipantId, listBusinessMatchingAttendeeInterface, slotTime);
    }

    /**
     * Each optional field hides its view when the value is the text "null". Otherwise it sets the
     * view to VISIBLE again, since a recycled holder may still be GONE from an earlier row.
     */
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.attendeeName.setText(mBusinessMatchingAttendeeObjs.get(position).userName);
        holder.attendeeType.setText(mBusinessMatchingAttendeeObjs.get(position).attendeeTypeName);
        if (!mBusinessMatchingAttendeeObjs.get(position).organisation.equals("null")){
            holder.attendeeCompany.setVisibility(View.VISIBLE);
            holder.attendeeCompany.setText(mBusinessMatchingAttendeeObjs.get(position).organisation);
        }else {
            holder.attendeeCompany.setVisibility(View.GONE);
        }

        if (!mBusinessMatchingAttendeeObjs.get(position).position.equals("null")){
            holder.position.setVisibility(View.VISIBLE);
            holder.position.setText(mBusinessMatchingAttendeeObjs.get(position).position);
        }else {
            holder.position.setVisibility(View.GONE);
        }
        if (!mBusinessMatchingAttendeeObjs.get(position).country.equals("null")){
            holder.country.setVisibility(View.VISIBLE);
            holder.country.setText(mBusinessMatchingAttendeeObjs.get(position).country);
        }else {
            holder.country.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Holders already created keep the callback they were built with; only holders created after
     * this call get the new one.
     */
    public void setListBusinessMatchingAttendeeInterface(ListBusinessMatchingAttendeeInterface listBusinessMatchingAttendeeInterface) {
        this.listBusinessMatchingAttendeeInterface = listBusinessMatchingAttendeeInterface;
    }

    /**
     * Non-static inner class, so the click listener reads the outer adapter's current list at
     * click time rather than a list captured at creation.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView attendeeName, attendeeType, attendeeCompany, country, position;
        ImageView imageViewProfile;
        CardView cardView;
        Context mContext;
        ViewHolder(@NonNull View itemView, String slotId, String senderBusinessMatchingParticipantId, ListBusinessMatchingAttendeeInterface listBusinessMatchingAttendeeInterface, String slotTime) {
            super(itemView);
            mContext = itemView.getContext();
            attendeeName = itemView.findViewById(R.id.name);
            attendeeType = itemView.findViewById(R.id.type);
            attendeeCompany = itemView.findViewById(R.id.company_name);
            cardView = itemView.findViewById(R.id.main_card_view);
            imageViewProfile = itemView.findViewById(R.id.profile_image_view);
            position = itemView.findViewById(R.id.position);
            country = itemView.findViewById(R.id.country);

            // The static theme colour is either a colour string for Color.parseColor or the text
            // "null". The text "null" selects the app's base colour for the profile icon tint.
            if (!EventDetailActivity.themeColor.equals("null")){
                imageViewProfile.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }else {
                imageViewProfile.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }

            itemView.findViewById(R.id.main_card_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION when the holder's item has been removed
                    // or updates are pending, so the tap is dropped rather than indexing the list
                    // with -1.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String businessMatchingId = mBusinessMatchingAttendeeObjs.get(adapterPosition).businessMatchingId;
                    // The recipient is the tapped attendee's businessMatchingId. The slot values
                    // are the ones this holder received in its constructor.
                    listBusinessMatchingAttendeeInterface.submitAppointment(slotId, senderBusinessMatchingParticipantId,businessMatchingId,"3", slotTime, mBusinessMatchingAttendeeObjs.get(adapterPosition).userName);
                }
            });
        }
    }
    /**
     * Remove data at a given position.
     */
    private businessMatchingAttendeeObj removeItem(int position) {
        // List.remove shifts later items down one; notifyItemRemoved tells RecyclerView so it can
        // animate and renumber the rows below.
        final businessMatchingAttendeeObj model = mBusinessMatchingAttendeeObjs.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Add data to a given position.
     */
    private void addItem(int position, businessMatchingAttendeeObj model) {
        mBusinessMatchingAttendeeObjs.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Move data to a position
     * @param fromPosition The original position of item
     * @param toPosition The position the item moves to.
     */
    private void moveItem(int fromPosition, int toPosition) {
        // Removing first and then inserting at toPosition leaves the item at index toPosition; for
        // example, moving 0 to 2 in [A,B,C] gives [B,C,A].
        final businessMatchingAttendeeObj model = mBusinessMatchingAttendeeObjs.remove(fromPosition);
        mBusinessMatchingAttendeeObjs.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Apply Animation through apply and animation, remove, add and move methods
     * @param models List of model, to apply and animate add, removal and moving.
     */
    public void animateTo(List<businessMatchingAttendeeObj> models) {
        // The order matters: after removals the list holds only items also in models, additions
        // then insert missing items, and moves fix the remaining order. Example: current [A,B,C],
        // models [C,A]; removal drops B giving [A,C], nothing is added, then moving A from 0 to 1
        // gives [C,A].
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Remove animation
     * @param newModels List of models to apply animation.
     */
    private void applyAndAnimateRemovals(List<businessMatchingAttendeeObj> newModels) {
        // Walks from the end so removing index i does not shift the indices still to be visited.
        // Membership uses the model's equals through List.contains.
        for (int i = mBusinessMatchingAttendeeObjs.size() - 1; i >= 0; i--) {
            final businessMatchingAttendeeObj model = mBusinessMatchingAttendeeObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Add animation
     * @param newModels List of models to add animation.
     */
    private void applyAndAnimateAdditions(List<businessMatchingAttendeeObj> newModels) {
        // Inserts each model missing from the list at its index in newModels, so a new item lands
        // near its final place; the move pass corrects whatever order is left.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final businessMatchingAttendeeObj model = newModels.get(i);
            if (!mBusinessMatchingAttendeeObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Move animation
     * @param newModels List of models to move animation.
     */
    private void applyAndAnimateMovedItems(List<businessMatchingAttendeeObj> newModels) {
        // Walks target positions from the end, moving each model from its current index to its
        // target. indexOf returns -1 when no equal item is found, and that model is skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final businessMatchingAttendeeObj model = newModels.get(toPosition);
            final int fromPosition = mBusinessMatchingAttendeeObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
