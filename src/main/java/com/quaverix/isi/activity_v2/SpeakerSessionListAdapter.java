/*
 * Shows agenda entries as cards with name, start time, end time and location. Tapping a card opens
 * AgendaDetailFragmentWithTab for that entry in the event detail container and adds the change to
 * the back stack. The constructor keeps the list reference it is given rather than copying it.
 */
package com.quaverix.isi.activity_v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.List;

public class SpeakerSessionListAdapter  extends RecyclerView.Adapter<SpeakerSessionListAdapter.ViewHolder>{
    
    /**
     * Each ViewHolder reads the list, event id and activity of the adapter that created it.
     */
    private List<LocalVariable_V2.agendaObj> agendaObjs;
    private String selectedEventId;
    private FragmentActivity activity;

    private LocalVariable_V2.eventMenuObj eventMenuObj;

    /**
     * All four values are stored as given. The list is not copied, so later changes to the
     * caller's list show up once the adapter is notified.
     */
    SpeakerSessionListAdapter(List<LocalVariable_V2.agendaObj> agendaObjs, String selectedEventId, FragmentActivity activity, LocalVariable_V2.eventMenuObj eventMenuObj){
        this.agendaObjs = agendaObjs;
        this.selectedEventId = selectedEventId;
        this.activity = activity;
        this.eventMenuObj = eventMenuObj;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final CardView cardView;
        final TextView mainTitleTextView, textViewStartTime, textViewEndTime, textViewVenue;

        /**
         * The click listener is attached once per holder. It looks up the position at click time,
         * so a recycled holder opens the entry it currently shows.
         */
        ViewHolder(View itemView, final LocalVariable_V2.eventMenuObj eventMenuObj) {
            super(itemView);

            mainTitleTextView = (TextView) itemView.findViewById(R.id.agenda_title);
            textViewStartTime = (TextView) itemView.findViewById(R.id.agenda_start_time) ;
            textViewEndTime = (TextView) itemView.findViewById(R.id.agenda_end_time);
            textViewVenue = (TextView) itemView.findViewById(R.id.agenda_venue);
            cardView = (CardView) itemView.findViewById(R.id.agenda_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION occurs while the adapter is updating, and such a tap is ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AgendaDetailFragmentWithTab agendaDetailFragmentWithTab = new AgendaDetailFragmentWithTab();
                    Bundle bundle = new Bundle();
                    bundle.putString("agendaID",agendaObjs.get(position).agendaID);
                    bundle.putString("eventId", selectedEventId);
                    // The menu object goes under "object", the same key SpeakerListingFragment
                    // reads from its arguments.
                    bundle.putSerializable("object",eventMenuObj);

                    agendaDetailFragmentWithTab.setArguments(bundle);

                    // addToBackStack(null) lets the back button return to this list from the
                    // detail fragment.
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container,agendaDetailFragmentWithTab)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so the RecyclerView stays empty instead of throwing.
        return agendaObjs != null ? agendaObjs.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_cv_ori, parent, false);

        ViewHolder viewHolder = new ViewHolder(v,eventMenuObj);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Field values are shown as stored, without formatting of the dates.
        holder.mainTitleTextView.setText(agendaObjs.get(position).name);
        holder.textViewStartTime.setText(agendaObjs.get(position).fromDate);
        holder.textViewEndTime.setText(agendaObjs.get(position).endDate);
        holder.textViewVenue.setText(agendaObjs.get(position).location);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }
}
