/*
 * Renders each itinerary entry as a list row with a title, start and end times and, for
 * match-making entries, a coloured status line. getView picks the row's wording from the entry's
 * type string; for match-making entries it also checks whether the viewing attendee sent or
 * received the request. The adapter reads from the same list object its owner holds, so the owner
 * can edit that list in place and then call dataChange to redraw.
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

class ItineraryAdapter extends ArrayAdapter<LocalVariable.myItineraryObj2>
{
	
	Context mContext;

	/**
	 * Id of the attendee viewing the list; compared with each match-making entry's requesterId to
	 * choose requester-side or receiver-side wording.
	 */
	private final String attendeeId;
	/**
	 * Kept as the same reference handed to super, so removals or replacements made by the owning
	 * fragment show up once the data-changed notice is sent.
	 */
	private final List<LocalVariable.myItineraryObj2> itineraryObj2s;

	
	ItineraryAdapter(Context context, List<LocalVariable.myItineraryObj2> resource, String attendeeId)
	{
		// getView inflates its own row layout, so the layout id given here is not what the rows
		// display.
		super(context, R.layout.match_making_time_slot_adapter, resource);
		
		mContext		= context;
		this.itineraryObj2s =  resource;
		this.attendeeId = attendeeId;
	}
	
	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled row keeps the text and visibility from its last use, which is why each type
		// branch below sets the status visibility itself.
		if(convertView==null)
			convertView=inflater.inflate(R.layout.itinerary_adapter, parent,false);

		TextView title = (TextView) convertView.findViewById(R.id.itinerary_title_text_view);
		TextView startTime = (TextView) convertView.findViewById(R.id.itinerary_adapter_start_time);
		TextView endTime = (TextView) convertView.findViewById(R.id.itinerary_adapter_end_time);
		TextView status = (TextView) convertView.findViewById(R.id.itinerary_adapter_status);
		RelativeLayout mainLayout = (RelativeLayout) convertView.findViewById(R.id.itinerary_adapter_main_layout);

		// Type strings are matched exactly and case-sensitively; agenda, session and abstract rows
		// show typeTitle, while a Free Text row shows its text field instead.
		if(itineraryObj2s.get(position).type.equals("agenda")) {
			title.setText(itineraryObj2s.get(position).typeTitle);
			TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_agenda));
			status.setVisibility(View.GONE);
		} else if(itineraryObj2s.get(position).type.equals("session")) {
			title.setText(itineraryObj2s.get(position).typeTitle);
			TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_session));
			status.setVisibility(View.GONE);
		} else if(itineraryObj2s.get(position).type.equals("abstract")) {
			title.setText(itineraryObj2s.get(position).typeTitle);
			TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_abstract));
			status.setVisibility(View.GONE);
		} else if(itineraryObj2s.get(position).type.equals("Free Text")) {
			title.setText(itineraryObj2s.get(position).text);
			TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_free_text));
			status.setVisibility(View.GONE);
		} else if(itineraryObj2s.get(position).type.equals("Match Making")) {
			// The viewer made this request, so the title names the receiver; "pending" shows
			// waiting-for-approval in dark blue and any other status shows accepted in green.
			if(itineraryObj2s.get(position).requesterId.equals(this.attendeeId)) {
				title.setText(mContext.getString(R.string.requester_message, itineraryObj2s.get(position).receiverName));

				if(itineraryObj2s.get(position).makingStatus.equals("pending")) {
					status.setText(mContext.getString(R.string.waiting_for_approval));
					status.setTextColor(ContextCompat.getColor(mContext, R.color.dark_blue));
				} else {
					status.setText(mContext.getString(R.string.accepted));
					status.setTextColor(ContextCompat.getColor(mContext, R.color.green));
				}
			} else {
				// The viewer received this request, so the title names the requester; "pending"
				// asks for a decision in red, "confirmed" shows accepted, and any other status,
				// such as "rejected", leaves the status text blank but still visible.
				title.setText(mContext.getString(R.string.receiver_message, itineraryObj2s.get(position).requesterName));
				if(itineraryObj2s.get(position).makingStatus.equals("pending")) {
					status.setText(mContext.getString(R.string.click_to_decide));
					status.setTextColor(ContextCompat.getColor(mContext, R.color.red));
				} else if(itineraryObj2s.get(position).makingStatus.equals("confirmed")) {
					status.setText(mContext.getString(R.string.accepted));
					status.setTextColor(ContextCompat.getColor(mContext, R.color.green));
				} else {
					status.setText("");
				}
			}
			TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_bus_matching));
			// Made visible after the text is chosen, because a recycled row from another type may
			// arrive with the status hidden.
			status .setVisibility(View.VISIBLE);
		} else if(itineraryObj2s.get(position).type.equals("Social Matching")) {
			title.setText(itineraryObj2s.get(position).typeTitle);
			status.setVisibility(View.GONE);
			startTime.setText("");
			endTime.setText("");
		}

		// Social Matching rows clear their time fields above.
		if(!itineraryObj2s.get(position).type.equals("Social Matching")) {
			// Times come straight from the entry's strings for every type except Social Matching,
			// including types that matched no branch above.
			startTime.setText(itineraryObj2s.get(position).startTime);
			endTime.setText(itineraryObj2s.get(position).endTime);
			endTime.setTypeface(endTime.getTypeface(), Typeface.NORMAL);
		}

		return convertView;
	}

	/**
	 * Called by the fragment's broadcast receiver after it changes or removes an entry in the
	 * shared list.
	 */
	public void dataChange() {
		notifyDataSetChanged();
	}
	
}
