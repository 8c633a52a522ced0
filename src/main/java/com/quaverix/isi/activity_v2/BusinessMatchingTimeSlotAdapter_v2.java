/*
 * Shows a person's business matching time slots as cards, each with a time range, a coloured
 * indicator and an inner list of detail rows built from one shared layout. A free slot gets a grey
 * indicator and one request row that asks the callback for attendees. A booked slot turns green
 * and may get a header row for its name and description, then one row per appointment with
 * more-info, rate, chat and QR actions. If the slot has a pending booking, all of that is cleared
 * and replaced by a red row that opens a bottom sheet. setCallback must be called before any tap.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// initialization of the adapter for the timeslot
class BusinessMatchingTimeSlotAdapter_v2 extends RecyclerView.Adapter<BusinessMatchingTimeSlotAdapter_v2.EventViewHolder> {
    /**
     * This is a private copy made in the constructor, and it is the only list that binding and
     * click handlers index.
     */
    private List<LocalVariable_V2.businessMatchingTimeSlotObj> businessMatchingTimeSlotObjs;
    private BusinessMatchingTimeSlotInterface businessMatchingTimeSlotInterface;
    private LocalVariable_V2.attendeeDetailObj attendeeDetailObj;
    // Constructor, for init of local variables
    BusinessMatchingTimeSlotAdapter_v2(List<LocalVariable_V2.businessMatchingTimeSlotObj> businessMatchingTimeSlotObjs, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {
        // Null input becomes an empty list, so the adapter shows no rows instead of failing in
        // getItemCount.
        if (businessMatchingTimeSlotObjs != null) {
            this.businessMatchingTimeSlotObjs = new ArrayList<>(businessMatchingTimeSlotObjs);
        }
        else this.businessMatchingTimeSlotObjs = new ArrayList<>();
        this.attendeeDetailObj = attendeeDetailObj;
    }
    /**
     * Listeners call the callback without a null check, so it must be set before the first tap.
     */
    void setCallback(BusinessMatchingTimeSlotInterface businessMatchingTimeSlotInterface) {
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
        return new EventViewHolder(view, businessMatchingTimeSlotObjs, this.businessMatchingTimeSlotInterface, this.attendeeDetailObj);
    }

    @Override
    public void onBindViewHolder(@NonNull final EventViewHolder personalViewHolder, final int currentItem){
        // Characters 11 to 15 are taken, so "YYYY-MM-DD HH:mm:ss" becomes "HH:mm"; a time shorter
        // than 16 characters throws.
        personalViewHolder.textViewStartTime.setText(businessMatchingTimeSlotObjs.get(currentItem).startTime.substring(11, 16));
        personalViewHolder.textViewEndTime.setText(businessMatchingTimeSlotObjs.get(currentItem).endTime.substring(11, 16));

        // This is only read in the booked branch, where it must be non-null because the loop calls
        // size() on it.
        final ArrayList<LocalVariable_V2.businessMatchingAppointmentObj> businessMatchingAppointmentObjs = businessMatchingTimeSlotObjs.get(currentItem).matchingAppointmentObjs;
        LayoutInflater inflater = LayoutInflater.from(personalViewHolder.mContext);

        // The recycled holder's old detail rows are removed so each binding starts from an empty
        // inner layout.
        personalViewHolder.linearLayout.removeAllViews();
        // isFree chooses between the single request row and the booked layout; hasPending is
        // checked afterwards and can override either one.
        if (businessMatchingTimeSlotObjs.get(currentItem).isFree) {
            // Free for appointment
            personalViewHolder.viewIndicator.setColorFilter(ContextCompat.getColor(personalViewHolder.mContext, R.color.light_grey_0));
            View v;
            v = inflater.inflate(R.layout.business_matching_time_slot_adapter_v2_detail_view, personalViewHolder.linearLayout, false);

            TextView name, desc1;
            name = v.findViewById(R.id.text_view_name);
            name.setText(personalViewHolder.mContext.getString(R.string.click_to_request_appointment));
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
                    int adapterPosition = personalViewHolder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Show the attendees for this free slot
                    businessMatchingTimeSlotInterface.showBusinessMatchingAttendee(businessMatchingTimeSlotObjs.get(adapterPosition).id, businessMatchingTimeSlotObjs.get(adapterPosition).startTime);
                }
            });
            LinearLayout scanCodeLayout = v.findViewById(R.id.scan_code_layout);
            scanCodeLayout.setVisibility(View.GONE);
            // With only one row there is nothing to separate, so the lower divider is hidden.
            v.findViewById(R.id.divider_2).setVisibility(View.GONE);
            personalViewHolder.linearLayout.addView(v);

        } else {
            // not Free for appointment
            personalViewHolder.viewIndicator.setColorFilter(ContextCompat.getColor(personalViewHolder.mContext, R.color.green));
            // The literal string "null" marks a missing slot name, so the header row is skipped;
            // name itself must not be Java null, or equals would throw.
            if (!businessMatchingTimeSlotObjs.get(currentItem).name.equals("null")) {
                View v;
                v = inflater.inflate(R.layout.business_matching_time_slot_adapter_v2_detail_view, personalViewHolder.linearLayout, false);

                TextView name, desc1;
                name = v.findViewById(R.id.text_view_name);
                desc1 = v.findViewById(R.id.text_view_description_1);
                v.findViewById(R.id.divider).setVisibility(View.GONE);
                LinearLayout chatLayout = v.findViewById(R.id.chat_layout_id);
                chatLayout.setVisibility(View.GONE);
                name.setText(businessMatchingTimeSlotObjs.get(currentItem).name);
                // The description line is shown only when the text is neither "null" nor empty;
                // otherwise it is removed from the layout.
                if (!businessMatchingTimeSlotObjs.get(currentItem).description1.equals("null") &&
                        !businessMatchingTimeSlotObjs.get(currentItem).description1.equals("")) {
                    desc1.setText(businessMatchingTimeSlotObjs.get(currentItem).description1);
                    desc1.setVisibility(View.VISIBLE);
                } else desc1.setVisibility(View.GONE);
                LinearLayout scanCodeLayout = v.findViewById(R.id.scan_code_layout);
                scanCodeLayout.setVisibility(View.GONE);
                v.findViewById(R.id.divider_2).setVisibility(View.GONE);
                personalViewHolder.linearLayout.addView(v);
            }

            // Adds one row per appointment, each wired to its own more-info, rate, chat and QR
            // actions.
            for(int scheduleDetail = 0; scheduleDetail < businessMatchingAppointmentObjs.size(); scheduleDetail++) {
                // The appointment is captured as final so each row's listeners act on their own
                // appointment, while the slot id is looked up by adapter position at click time.
                final LocalVariable_V2.businessMatchingAppointmentObj appointmentObj = businessMatchingAppointmentObjs.get(scheduleDetail);
                View v;
                v = inflater.inflate(R.layout.business_matching_time_slot_adapter_v2_detail_view, personalViewHolder.linearLayout, false);

                TextView name, desc1;
                name = v.findViewById(R.id.text_view_name);
                desc1 = v.findViewById(R.id.text_view_description_1);
                LinearLayout chatLayout = v.findViewById(R.id.chat_layout_id);
                TextView more = v.findViewById(R.id.text_view_show_more);
                more.setVisibility(View.VISIBLE);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This needs no position check because it uses only the captured
                        // appointment and does not index the slot list.
                        businessMatchingTimeSlotInterface.showDetail(appointmentObj.attendeeId);
                    }
                });
                TextView rateBuyer = v.findViewById(R.id.text_view_rate_buyer);
                rateBuyer.setVisibility(View.VISIBLE);
                rateBuyer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = personalViewHolder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        businessMatchingTimeSlotInterface.showRateBuyer(businessMatchingTimeSlotObjs.get(adapterPosition).id, appointmentObj);
                    }
                });
                more.setText(personalViewHolder.mContext.getString(R.string.more_info_short));
                rateBuyer.setText(personalViewHolder.mContext.getString(R.string.rate_appointment_cap));
                String desc1String = "";
                // exhibitorBooth is parsed as a JSON array of objects, and each object's "name" is
                // appended followed by ", ".
                JSONArray exhibitorArray;

                try {
                    exhibitorArray = new JSONArray(appointmentObj.exhibitorBooth);
                    for (int i = 0; i < exhibitorArray.length(); i++) {
                        desc1String = desc1String + exhibitorArray.getJSONObject(i).getString("name") + ", ";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The trailing ", " is dropped, for example "A, B, " becomes "A, B"; the length
                // check avoids a negative index when nothing was appended.
                if (desc1String.length() > 0) desc1String = desc1String.substring(0, desc1String.length() - 2);
                desc1.setText(desc1String);
                // The title starts as "username - " and gains each function name followed by ", ".
                String nameString = appointmentObj.username + " - ";
                JSONArray attendeeTypeFuncArray;
                try {
                    attendeeTypeFuncArray = new JSONArray(appointmentObj.attendeeTypeFunction);
                    for (int i = 0; i < attendeeTypeFuncArray.length(); i++) {
                        // The inner try skips one bad element and still appends the rest; the
                        // outer catch covers a string that is not an array at all.
                        try {
                            nameString = nameString + attendeeTypeFuncArray.getJSONObject(i).getString("name") + ", ";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The check always passes because the text holds at least " - "; two characters
                // are cut, so "Ann - X, " becomes "Ann - X", but with no function names "Ann - "
                // becomes "Ann ".
                if (nameString.length() > 0) nameString = nameString.substring(0, nameString.length() - 2);
                name.setText(nameString);
                chatLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Chat receives the whole appointment, so it does not depend on the
                        // adapter position.
                        businessMatchingTimeSlotInterface.startChatting(appointmentObj);
                    }
                });

                LinearLayout scanCodeLayout = v.findViewById(R.id.scan_code_layout);
                scanCodeLayout.setVisibility(View.VISIBLE);
                scanCodeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int adapterPosition = personalViewHolder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The slot id comes from the current adapter position and the appointment
                        // from the capture, so a moved row still pairs the right slot with its
                        // appointment.
                        businessMatchingTimeSlotInterface.showQRCode(businessMatchingTimeSlotObjs.get(adapterPosition).id, appointmentObj);
                    }
                });
                // Appointment rows keep the lower divider so stacked appointments stay visually
                // separated.
                v.findViewById(R.id.divider_2).setVisibility(View.VISIBLE);

                personalViewHolder.linearLayout.addView(v);
            }
        }

        // This runs after either branch, and removeAllViews throws away the rows just built, so a
        // pending booking replaces both the free and the booked display with one red row.
        if (businessMatchingTimeSlotObjs.get(currentItem).hasPending) {
            personalViewHolder.linearLayout.removeAllViews();
            // Have Pending Booking Appointment
            personalViewHolder.viewIndicator.setColorFilter(ContextCompat.getColor(personalViewHolder.mContext, R.color.red));
            View v;
            v = inflater.inflate(R.layout.business_matching_time_slot_adapter_v2_detail_view, personalViewHolder.linearLayout, false);

            TextView name, desc1;
            name = v.findViewById(R.id.text_view_name);
            name.setText(personalViewHolder.mContext.getString(R.string.have_pending_appointment));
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
                    int adapterPosition = personalViewHolder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Open the bottom sheet for this slot
                    businessMatchingTimeSlotInterface.openBottomSheet(businessMatchingTimeSlotObjs.get(adapterPosition).id, businessMatchingTimeSlotObjs.get(adapterPosition).startTime);
                }
            });
            LinearLayout scanCodeLayout = v.findViewById(R.id.scan_code_layout);
            scanCodeLayout.setVisibility(View.GONE);
            v.findViewById(R.id.divider_2).setVisibility(View.GONE);
            personalViewHolder.linearLayout.addView(v);
        }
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
        BusinessMatchingTimeSlotInterface businessMatchingTimeSlotInterface;

        EventViewHolder(@NonNull View itemView, List<LocalVariable_V2.businessMatchingTimeSlotObj> businessMatchingTimeSlotObjs, BusinessMatchingTimeSlotInterface businessMatchingTimeSlotInterface, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {
            super(itemView);
            mContext = itemView.getContext();
            this.businessMatchingTimeSlotInterface = businessMatchingTimeSlotInterface;
            textViewStartTime = itemView.findViewById(R.id.text_view_start_time);
            textViewEndTime = itemView.findViewById(R.id.text_view_end_time);
            viewIndicator = itemView.findViewById(R.id.business_matching_time_slot_indicator);
            linearLayout = itemView.findViewById(R.id.business_matching_appointment_list_layout);
        }
    }
}
