/*
 * Lists time slots for an onsite request, one card per slot, showing the start and end time and a
 * grey indicator. Each card gets one inflated detail row that invites the user to request. Tapping
 * that row sends the slot id and both user codes to the callback, which asks for confirmation.
 * setCallback must be called before any tap, because the listener uses the callback field without
 * checking it.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.List;

// initialization of the adapter for the timeslot
class BusinessMatchingTimeSlotAdapter extends RecyclerView.Adapter<BusinessMatchingTimeSlotAdapter.EventViewHolder> {
    /**
     * Holds a private copy made in the constructor, so later changes to the caller's list do not
     * reach the adapter.
     */
    private List<LocalVariable_V2.businessMatchingTimeSlotObj> businessMatchingTimeSlotObjs;
    private BusinessMatchingTimeSlotTimeSlotInterface businessMatchingTimeSlotInterface;
    /**
     * These are stored only to be passed back, unchanged, with each onsite confirmation request.
     */
    String userCode, receiverCode;
    // Constructor, for init of local variables
    BusinessMatchingTimeSlotAdapter(List<LocalVariable_V2.businessMatchingTimeSlotObj> businessMatchingTimeSlotObjs, String userCode, String receiverCode) {
        // Null input becomes an empty list, so getItemCount returns 0 and no rows are bound.
        if (businessMatchingTimeSlotObjs != null) {
            this.businessMatchingTimeSlotObjs = new ArrayList<>(businessMatchingTimeSlotObjs);
        }
        else this.businessMatchingTimeSlotObjs = new ArrayList<>();
        this.userCode = userCode;
        this.receiverCode = receiverCode;
    }
    void setCallback(BusinessMatchingTimeSlotTimeSlotInterface businessMatchingTimeSlotInterface) {
        this.businessMatchingTimeSlotInterface = businessMatchingTimeSlotInterface;
    }
    // Override methods
    @Override
    public int getItemCount() {
        if (businessMatchingTimeSlotObjs != null) return businessMatchingTimeSlotObjs.size();
        else return 0;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull EventViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.business_matching_time_slot_adapter_v2, viewGroup, false);
        // The holder is given the list and the callback but stores neither; binding reads them
        // from the adapter's own fields.
        return new EventViewHolder(view, businessMatchingTimeSlotObjs, this.businessMatchingTimeSlotInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull final EventViewHolder personalViewHolder, final int currentItem){
        // Characters 11 to 15 are taken, so a timestamp shaped like "YYYY-MM-DD HH:mm:ss" yields
        // "HH:mm"; a string shorter than 16 characters throws StringIndexOutOfBoundsException.
        personalViewHolder.textViewStartTime.setText(businessMatchingTimeSlotObjs.get(currentItem).startTime.substring(11, 16));
        personalViewHolder.textViewEndTime.setText(businessMatchingTimeSlotObjs.get(currentItem).endTime.substring(11, 16));

        // Every slot in this adapter gets the same grey indicator; there is no free or booked
        // state here.
        personalViewHolder.viewIndicator.setColorFilter(ContextCompat.getColor(personalViewHolder.mContext, R.color.light_grey_0));

        LayoutInflater inflater = LayoutInflater.from(personalViewHolder.mContext);
        // Holders are recycled, so the inner layout must be emptied first; without this, detail
        // rows from earlier bindings would pile up.
        personalViewHolder.linearLayout.removeAllViews();

        View v;
        // The row is inflated with attachToRoot false and then added by hand with addView at the
        // end of the method.
        v = inflater.inflate(R.layout.business_matching_time_slot_adapter_v2_detail_view, personalViewHolder.linearLayout, false);

        TextView name, desc1;
        name = v.findViewById(R.id.text_view_name);
        name.setText(personalViewHolder.mContext.getString(R.string.click_to_request_onsite));
        desc1 = v.findViewById(R.id.text_view_description_1);
        desc1.setVisibility(View.GONE);
        View div = v.findViewById(R.id.divider);
        div.setVisibility(View.GONE);
        LinearLayout chatLayout = v.findViewById(R.id.chat_layout_id);
        chatLayout.setVisibility(View.GONE);
        RelativeLayout rl = v.findViewById(R.id.bottom_main_layout);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from currentItem, because
                // the item may have moved since binding; NO_POSITION means the holder is being
                // removed or laid out, so the tap is ignored.
                int adapterPosition = personalViewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Ask for confirmation of the onsite request for this slot
                businessMatchingTimeSlotInterface.showOnsiteConfirmation(businessMatchingTimeSlotObjs.get(adapterPosition).id, userCode, receiverCode);
            }
        });
        LinearLayout scanCodeLayout = v.findViewById(R.id.scan_code_layout);
        scanCodeLayout.setVisibility(View.GONE);
        personalViewHolder.linearLayout.addView(v);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // Holder class : Holding the views
    static class EventViewHolder extends RecyclerView.ViewHolder {
        Context mContext;
        TextView textViewStartTime;
        TextView textViewEndTime;
        ImageView viewIndicator;
        LinearLayout linearLayout;
        CardView cardView;

        EventViewHolder(@NonNull View itemView, List<LocalVariable_V2.businessMatchingTimeSlotObj> businessMatchingTimeSlotObjs, BusinessMatchingTimeSlotTimeSlotInterface businessMatchingTimeSlotInterface) {
            super(itemView);
            mContext = itemView.getContext();
            textViewStartTime = itemView.findViewById(R.id.text_view_start_time);
            textViewEndTime = itemView.findViewById(R.id.text_view_end_time);
            viewIndicator = itemView.findViewById(R.id.business_matching_time_slot_indicator);
            linearLayout = itemView.findViewById(R.id.business_matching_appointment_list_layout);
        }
    }
}
