/*
 * Binds a list of favourite agenda sessions into cards that show the title, start and end time,
 * venue and a round initial-letter icon. Tapping a card opens the session's detail screen. The
 * list is kept in a static field so the static view holder's click listener can look up the tapped
 * item by its adapter position. Because the field is static, constructing another adapter replaces
 * the list seen by every instance. The event id, activity and menu object are handed to each
 * holder to build the detail fragment's arguments.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.List;

class FavAgendaAdapter extends RecyclerView.Adapter<FavAgendaAdapter.SessionFavViewHolder>{

    private String eventId;

    private FragmentActivity activity;

    private LocalVariable_V2.eventMenuObj eventMenuObj;

    /**
     * Static and shared by all instances; it is set by the constructor and read by
     * SessionFavViewHolder's click listener.
     */
    private static List<LocalVariable_V2.agendaObj> mAgendaObjs;

    FavAgendaAdapter(List<LocalVariable_V2.agendaObj> mAgendaObjs, String event_id, FragmentActivity activity, LocalVariable_V2.eventMenuObj menuObj) {
        FavAgendaAdapter.mAgendaObjs = mAgendaObjs;
        this.eventId = event_id;
        this.activity = activity;
        this.eventMenuObj = menuObj;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero items rather than failing.
        if (mAgendaObjs != null) {
            return mAgendaObjs.size();
        }
        return 0;
    }

    @Override
    public SessionFavViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.session_fav_cv, viewGroup, false);

        return new SessionFavViewHolder(v, eventId, activity, eventMenuObj);
    }

    @Override
    public void onBindViewHolder(SessionFavViewHolder sessionViewHolder, int i) {



        sessionViewHolder.sessionTitle.setText(mAgendaObjs.get(i).name);

        // The start and end times come from string resources that take fromDate and endDate as
        // format arguments.
        sessionViewHolder.sessionStartTime.setText(sessionViewHolder.mContext.getResources()
                .getString(R.string.session_detail_start_time, mAgendaObjs.get(i).fromDate));
        sessionViewHolder.sessionEndTime.setText(sessionViewHolder.mContext.getResources()
                .getString(R.string.session_detail_end_time, mAgendaObjs.get(i).endDate));


        sessionViewHolder.sessionVenue.setText(mAgendaObjs.get(i).location);

        String name = mAgendaObjs.get(i).name;
        // The icon shows the first character of the name in upper case. Its colour is derived from
        // the name, so the same session name always gets the same colour.
        String initial = name.toUpperCase().substring(0, 1);
        int color = this.calculateColorBase(name);
        TextDrawable drawable = TextDrawable.builder().buildRound(initial, color);
        sessionViewHolder.sessionIcon.setImageDrawable(drawable);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(SessionFavViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    static class SessionFavViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final CardView sessionCardView;
        final TextView sessionTitle;
        final TextView sessionStartTime;
        final TextView sessionEndTime;
        final TextView sessionVenue;
        final ImageView sessionIcon;

        SessionFavViewHolder(View itemView, final String eventId, final FragmentActivity activity,
                               final LocalVariable_V2.eventMenuObj eventMenuObj) {
            super(itemView);
            mContext = itemView.getContext();

            sessionTitle = itemView.findViewById(R.id.session_fav_title);
            sessionStartTime = itemView.findViewById(R.id.session_fav_start_time_tv);
            sessionEndTime = itemView.findViewById(R.id.session_fav_end_time_tv);
            sessionIcon = itemView.findViewById(R.id.session_list_icon);
            sessionVenue = itemView.findViewById(R.id.session_fav_venue_tv);
            sessionCardView = itemView.findViewById(R.id.sessions_cv);


            sessionCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder is no longer tied to a list item, for example
                    // while its item is being removed, so the tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    // The tapped session's id is read from the static list at the holder's current
                    // position.
                    String agendaID = mAgendaObjs.get(position).agendaID;

                    AgendaDetailFragmentWithTab mFragment = new AgendaDetailFragmentWithTab();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("agendaID", agendaID);
                    mBundle.putString("eventId", eventId);
                    mBundle.putSerializable("object", eventMenuObj);
                    mFragment.setArguments(mBundle);

                    FragmentManager mFM = activity.getSupportFragmentManager();
                    // The detail fragment replaces the content of event_detail_fragment_container
                    // and is added to the back stack, so Back returns to this list.
                    mFM.beginTransaction().replace(R.id.event_detail_fragment_container, mFragment).addToBackStack(null).commit();
                }
            });
        }
    }

    private int calculateColorBase(String value) {
        // The mask 0xeeeeee keeps the low 24 bits and clears the lowest bit of each hex digit, so
        // the result is never negative and always prints as six hex digits after an opaque "ff"
        // alpha. For example, a hash of 0x12345678 masks to 0x244668 and gives "#ff244668".
        return Color.parseColor(String.format("#ff" + "%06X", (0xeeeeee & value.hashCode())));
    }
}
