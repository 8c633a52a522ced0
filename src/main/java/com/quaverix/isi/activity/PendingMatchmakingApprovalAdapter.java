/*
 * Renders itinerary entries as list rows, choosing the title and status text from each entry's
 * type. Rows are recycled views, so each type branch sets the fields it uses and hides or shows
 * the status line. Only business matching rows show that line. The attendee id decides whether a
 * matching row is worded from the requester's side or the receiver's side.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

class PendingMatchmakingApprovalAdapter extends ArrayAdapter<LocalVariable.myItineraryObj2> {

    Context mContext;
    /**
     * The same list that is handed to the superclass; getView reads entries from it by position.
     */
    private final List<LocalVariable.myItineraryObj2> itineraryObj2s;
    /**
     * Id of the viewing attendee, compared with each matching entry's requesterId.
     */
    private final String attendeeId;

    PendingMatchmakingApprovalAdapter(Context context, List<LocalVariable.myItineraryObj2> itineraryObj2s, String attendeeId) {
        super(context, R.layout.match_making_time_slot_adapter, itineraryObj2s);
        this.mContext = context;
        this.itineraryObj2s = itineraryObj2s;
        this.attendeeId = attendeeId;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused as it is, so the fields it displays are set again below.
        if (view == null) {
            view = inflater.inflate(R.layout.itinerary_adapter,parent,false);
        }

        final TextView tvTitle = (TextView) view.findViewById(R.id.itinerary_title_text_view);
        final TextView tvStartTime = (TextView) view.findViewById(R.id.itinerary_adapter_start_time);
        final TextView tvEndTime = (TextView) view.findViewById(R.id.itinerary_adapter_end_time);
        final TextView tvStatus = (TextView) view.findViewById(R.id.itinerary_adapter_status);
        final RelativeLayout bView = (RelativeLayout) view.findViewById(R.id.itinerary_adapter_main_layout);


        // Agenda, session and abstract rows show their typeTitle, while free text rows show the
        // entry's text. All four types hide the status line.
        if(itineraryObj2s.get(position).type.equals("agenda")) {
            tvTitle.setText(itineraryObj2s.get(position).typeTitle);

            TextDrawable textDrawable = TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_agenda));
            tvStatus.setVisibility(View.GONE);
        } else if(itineraryObj2s.get(position).type.equals("session")) {

            tvTitle.setText(itineraryObj2s.get(position).typeTitle);

            TextDrawable textDrawable = TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_session));
            tvStatus.setVisibility(View.GONE);
        } else if(itineraryObj2s.get(position).type.equals("abstract")) {

            tvTitle.setText(itineraryObj2s.get(position).typeTitle);

            TextDrawable textDrawable = TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_abstract));
            tvStatus.setVisibility(View.GONE);
        } else if(itineraryObj2s.get(position).type.equals("Free Text")) {

            tvTitle.setText(itineraryObj2s.get(position).text);

            TextDrawable textDrawable = TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_free_text));
            tvStatus.setVisibility(View.GONE);
        } else if(itineraryObj2s.get(position).type.equals("Match Making")) {

            // When the viewer sent the request, the title names the receiver. The status reads
            // waiting for approval in grey while pending, and confirmed in green for any other
            // status.
            if (itineraryObj2s.get(position).requesterId.equals(attendeeId)) {
                tvTitle.setText(mContext.getString(R.string.requester_message, itineraryObj2s.get(position).receiverName));

                if (itineraryObj2s.get(position).makingStatus.equals("pending")) {
                    tvStatus.setText(mContext.getString(R.string.waiting_for_approval));
                    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                } else {
                    tvStatus.setText(mContext.getString(R.string.confirmed));
                    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                }
            } else {
                // When the viewer received the request, a pending one asks them to decide in red,
                // and a confirmed one shows confirmed in green.
                tvTitle.setText(mContext.getString(R.string.receiver_message, itineraryObj2s.get(position).requesterName));

                if (itineraryObj2s.get(position).makingStatus.equals("pending")) {
                    tvStatus.setText(mContext.getString(R.string.click_to_decide));
                    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.red_focused));
                } else if (itineraryObj2s.get(position).makingStatus.equals("confirmed")) {
                    tvStatus.setText(mContext.getString(R.string.confirmed));
                    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                }
            }

            TextDrawable textDrawable = TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_bus_matching));
            tvStatus.setVisibility(View.VISIBLE);
        } else if(itineraryObj2s.get(position).type.equals("Social Matching")) {
            // social matching entries show no title, times or status line
            tvTitle.setText("");
            tvStartTime.setText("");
            tvEndTime.setText("");
            tvStatus.setVisibility(View.GONE);
        }
        // Every type except social matching shows its start and end times, with the end time's
        // style reset to normal.
        if (!itineraryObj2s.get(position).type.equals("Social Matching")) {
            tvStartTime.setText(itineraryObj2s.get(position).startTime);
            tvEndTime.setText(itineraryObj2s.get(position).endTime);
            tvEndTime.setTypeface(tvEndTime.getTypeface(), Typeface.NORMAL);
        }



        return view;
    }

    /**
     * Tells the list to redraw from itineraryObj2s after a caller has changed that list.
     */
    public void dataChange() {
        notifyDataSetChanged();
    }
}
