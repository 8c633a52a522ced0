/*
 * Binds a speaker's agenda and session items to cards and, on a card tap, swaps the matching
 * detail fragment into the activity's event-detail container. The fragment that owns the list
 * builds the adapter with the list, the event id and the host activity. onCreateViewHolder
 * inflates a card and wires its click listener once. onBindViewHolder fills the four text fields
 * by position. The listener reads the item at the holder's current adapter position when tapped,
 * so the list must not change without notifying the adapter.
 */
package com.quaverix.isi.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

public class SpeakerSessionListAdapter extends RecyclerView.Adapter<SpeakerSessionListAdapter.ViewHolder> {

    /**
     * Each ViewHolder reads the list, event id and activity of the adapter that created it.
     */
    private List<LocalVariable.speakerAgendaSessionObj> mSpeakerAgendaSessionObjs;
    private String selectedEventId;
    private FragmentActivity activity;

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewStartTime;
        final TextView textViewEndTime;
        final TextView mainTitleTextView;
        final TextView textViewVenue;
        final CardView cardView;
        ViewHolder(View itemView) {
            super(itemView );
            mainTitleTextView = (TextView)itemView.findViewById(R.id.agenda_title);
            textViewStartTime= (TextView)itemView.findViewById(R.id.agenda_start_time);
            textViewEndTime = (TextView)itemView.findViewById(R.id.agenda_end_time);
            textViewVenue = (TextView)itemView.findViewById(R.id.agenda_venue);
            cardView = (CardView)itemView.findViewById(R.id.agenda_cv);


            // The listener is attached once per holder, not on each bind, so it looks up the item
            // by adapter position at tap time instead of capturing it.
            cardView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // NO_POSITION comes back while the item is being removed or the adapter is
                    // changing. The tap is ignored then, rather than indexing the list with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String type = mSpeakerAgendaSessionObjs.get(getAdapterPosition()).type;
                    // Only the types "agenda" and "session" lead anywhere; tapping a card of any
                    // other type does nothing. Each branch passes the item id and the event id,
                    // under different argument keys.
                    if(type.equals("agenda")){
                        Fragment fragment = new AgendaDetailFragment();
                        Bundle args = new Bundle();
                        args.putString("com.quaverix.event.selectedAgendaId",mSpeakerAgendaSessionObjs.get(getAdapterPosition()).id);
                        args.putString("com.quaverix.event.selectedEventId",selectedEventId);
                        fragment.setArguments(args);
                        // replace plus addToBackStack lets the back button return to this list.
                        // The container id must exist in the host activity's layout.
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                                .beginTransaction().replace(R.id.event_detail_fragment_container, fragment);
                        fragmentTransaction.addToBackStack(null).commit();

                    }
                    else if(type.equals("session")){
                        Fragment fragment = new SessionDetailFragment();
                        Bundle args = new Bundle();
                        args.putString("com.quaverix.event.selectedSessionId",mSpeakerAgendaSessionObjs.get(getAdapterPosition()).id);
                        args.putString("com.quaverix.event.selectedEventId",selectedEventId);
                        fragment.setArguments(args);
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                                .beginTransaction().replace(R.id.event_detail_fragment_container, fragment);
                        fragmentTransaction.addToBackStack(null).commit();
                    }

                }
            });

        }

    }

    SpeakerSessionListAdapter(List<LocalVariable.speakerAgendaSessionObj> mSpeakerAgendaSessionObjs, String selectedEventId,FragmentActivity activity){
        this.mSpeakerAgendaSessionObjs = mSpeakerAgendaSessionObjs;
        this.selectedEventId = selectedEventId;
        this.activity = activity;
    }



    @Override
    public int getItemCount() {
        // A null list shows as empty. onBindViewHolder and the click listener assume the list is
        // non-null whenever the count is above zero.
        return mSpeakerAgendaSessionObjs != null ? mSpeakerAgendaSessionObjs.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the card's layout params resolve against it.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.agenda_cv_ori, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Runs each time a holder is reused for position i. The type field is not displayed; it is
        // only read on tap.
        viewHolder.mainTitleTextView.setText(mSpeakerAgendaSessionObjs.get(i).title);
        viewHolder.textViewStartTime.setText(mSpeakerAgendaSessionObjs.get(i).startTime);
        viewHolder.textViewEndTime.setText(mSpeakerAgendaSessionObjs.get(i).endTime);
        viewHolder.textViewVenue.setText(mSpeakerAgendaSessionObjs.get(i).venue);


    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }
}
