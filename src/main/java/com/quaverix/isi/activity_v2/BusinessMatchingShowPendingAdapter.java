/*
 * Binds pending-request objects to cards and forwards card taps to the callback interface. The
 * constructor copies the given list into a static field that both the adapter and its static
 * ViewHolder read, so every holder sees the list of the most recently built adapter.
 * onBindViewHolder fills each row's text and hides the booth line when the exhibitor name is the
 * string "null". A tap resolves the holder's adapter position and passes that row's participantId
 * and invitedParticipantId to showDecisionDialog. animateTo reconciles the current list with a new
 * one through removals, additions and moves, each followed by a RecyclerView notification.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.List;

class BusinessMatchingShowPendingAdapter
        extends RecyclerView.Adapter<BusinessMatchingShowPendingAdapter.ViewHolder> {

    /**
     * Static so the static ViewHolder's click listener can index it; it is replaced each time an
     * adapter is constructed.
     */
    private static List<LocalVariable_V2.businessMatchingPendingObj> mPendingObjs;

    // Cache slot id
    String slotId;
    /**
     * Compared with each row's invitedParticipantId to choose its caption string.
     */
    String businessMatchingParticipantId;

    /**
     * Must be set before onCreateViewHolder runs, because each holder captures the value when it
     * is created; the activity sets it right after construction and before setAdapter.
     */
    BusinessMatchingShowPendingInterface businessMatchingShowPendingInterface;

    BusinessMatchingShowPendingAdapter(List<LocalVariable_V2.businessMatchingPendingObj> itemsData, String slotId, String businessMatchingParticipantId) {
        mPendingObjs = new ArrayList<>(itemsData);
        this.slotId        = slotId;
        this.businessMatchingParticipantId = businessMatchingParticipantId;
    }

    @Override
    public int getItemCount() {
        return mPendingObjs != null ? mPendingObjs.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.business_matching_show_pending_adapter, viewGroup, false);

        // The holder's constructor receives slotId and the participant id but does not store them.
        return new ViewHolder(view, slotId, businessMatchingParticipantId, businessMatchingShowPendingInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        // Uses the same test as the activity's dialog: an invited id equal to the current user
        // picks requester_message, otherwise receiver_message, and both are formatted with the
        // username.
        if(mPendingObjs.get(position).invitedParticipantId.equals(businessMatchingParticipantId)) {
            viewHolder.attendeeName.setText(viewHolder.mContext.getString(R.string.requester_message, mPendingObjs.get(position).username));
        }
        else {
            viewHolder.attendeeName.setText(viewHolder.mContext.getString(R.string.receiver_message, mPendingObjs.get(position).username));
        }
        viewHolder.attendeeFullName.setText(mPendingObjs.get(position).username);
        viewHolder.attendeeType.setText(mPendingObjs.get(position).attendeeType);
        viewHolder.attendeeEmail.setText(mPendingObjs.get(position).userEmail);

        // Matches the "null" string that generateList stores when there is no exhibitor booth.
        if(mPendingObjs.get(position).exhibitorName.equals("null")){
            viewHolder.attendeeBoothName.setVisibility(View.GONE);
        }
        else {
            viewHolder.attendeeBoothName.setVisibility(View.VISIBLE);
            viewHolder.attendeeBoothName.setText(mPendingObjs.get(position).exhibitorName);
        }

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        Context mContext;
        CardView cardView;
        TextView attendeeName;
        TextView attendeeFullName;
        TextView attendeeType;
        TextView attendeeEmail;
        TextView attendeeBoothName;

        ViewHolder(View itemView, String slotId, String businessMatchingParticipantId, final BusinessMatchingShowPendingInterface businessMatchingShowPendingInterface) {
            super(itemView);

            mContext = itemView.getContext();
            cardView = itemView.findViewById(R.id.show_pending_card_view);
            attendeeName = itemView.findViewById(R.id.name);
            attendeeFullName = itemView.findViewById(R.id.full_name);
            attendeeType = itemView.findViewById(R.id.type);
            attendeeEmail = itemView.findViewById(R.id.email);
            attendeeBoothName = itemView.findViewById(R.id.booth_name);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while a holder is being removed or before layout, and
                    // such a tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Reads the static list, so the position must refer to the data of the adapter
                    // currently attached.
                    businessMatchingShowPendingInterface.showDecisionDialog(mPendingObjs.get(position).participantId, mPendingObjs.get(position).invitedParticipantId);
                }
            });

        }
    }

    public void setBusinessMatchingShowPendingInterface(BusinessMatchingShowPendingInterface businessMatchingShowPendingInterface){
        this.businessMatchingShowPendingInterface = businessMatchingShowPendingInterface;
    }

    private LocalVariable_V2.businessMatchingPendingObj removeItem(int position) {
        // Each helper changes the list first and then notifies, so the RecyclerView's view of the
        // data matches the list.
        final LocalVariable_V2.businessMatchingPendingObj model = mPendingObjs.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, LocalVariable_V2.businessMatchingPendingObj model) {
        mPendingObjs.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable_V2.businessMatchingPendingObj model = mPendingObjs.remove(fromPosition);
        mPendingObjs.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters. Example: current [A,B,C] and new [C,A,D]. Removals drop B, giving [A,C];
     * additions insert D at index 2, giving [A,C,D]; moves, scanned from the end, move A from 0 to
     * 1, giving [C,A,D]. Membership is decided by the objects' equals.
     */
    public void animateTo(List<LocalVariable_V2.businessMatchingPendingObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LocalVariable_V2.businessMatchingPendingObj> newModels) {
        // Walks backward so that a removal does not shift indices not yet visited.
        for (int i = mPendingObjs.size() - 1; i >= 0; i--) {
            final LocalVariable_V2.businessMatchingPendingObj model = mPendingObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable_V2.businessMatchingPendingObj> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable_V2.businessMatchingPendingObj model = newModels.get(i);
            if (!mPendingObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable_V2.businessMatchingPendingObj> newModels) {
        // indexOf is looked up again for each target, because earlier moves shift positions.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable_V2.businessMatchingPendingObj model = newModels.get(toPosition);
            final int fromPosition = mPendingObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
