/*
 * Shows the titles of a speaker's agenda and session entries in a RecyclerView, and opens the
 * matching detail screen when a title is tapped. The list is kept in a static field because the
 * static nested view holder's click listener has to read it. Building any new adapter therefore
 * replaces the list that every existing holder sees. Each row's type decides whether tapping it
 * opens AgendaDetailFragment or SessionDetailFragment, in both cases inside
 * event_detail_fragment_container. A long press only shows a hint toast.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder>{
    /**
     * Static so that SessionViewHolder can index into it. The constructor overwrites it for all
     * instances.
     */
    private static List<LocalVariable.speakerAgendaSessionObj> mSpeakerAgendaSessionObj;
    private static Context mContext;

    SessionAdapter(List<LocalVariable.speakerAgendaSessionObj> speakerAgendaSessionObjs) {
        mSpeakerAgendaSessionObj = speakerAgendaSessionObjs;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (mSpeakerAgendaSessionObj != null) {
            return mSpeakerAgendaSessionObj.size();
        } else return 0;
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_session_cv, parent, false);
        return new SessionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {
        holder.sessionTitle.setText(mSpeakerAgendaSessionObj.get(position).title);

        // The theme colour uses the literal string "null" to mean that no colour is set. In that
        // case the layout's own text colour is kept.
        if (!EventDetailActivity.themeColor.equals("null")) {
            holder.sessionTitle.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    static class SessionViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView sessionTitle;

        SessionViewHolder(final View itemView) {
            super(itemView);
            mContext = itemView.getContext();

            sessionTitle = (TextView) itemView.findViewById(R.id.speaker_session_title);
            sessionTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Toast.makeText(mContext, mContext.getString(R.string.long_click_session_link), Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long press unconsumed, so the view's normal
                    // handling still runs after the toast.
                    return false;
                }
            });
            sessionTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row is bound, so
                    // it follows later changes to the adapter.
                    int position = getAdapterPosition();
                    String sessionItemType = mSpeakerAgendaSessionObj.get(position).type;

                    // The entry's type picks the destination. Any type other than "agenda" or
                    // "session" makes the tap do nothing.
                    if (sessionItemType.equals("agenda")) {
                        Fragment f = new AgendaDetailFragment();
                        Bundle b = new Bundle();
                        // This key must match the key the detail fragment reads from its
                        // arguments.
                        b.putString("com.quaverix.event.selectedAgendaId", mSpeakerAgendaSessionObj.get(position).id);
                        // The fragment replaces the container and is added to the back stack, so
                        // Back returns to this list. The cast requires the view's context to be an
                        // AppCompatActivity.
                        f.setArguments(b);
                        ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, f).addToBackStack(null).commit();
                    } else if (sessionItemType.equals("session")) {
                        Fragment f = new SessionDetailFragment();
                        Bundle b = new Bundle();
                        b.putString("com.quaverix.event.selectedSessionId", mSpeakerAgendaSessionObj.get(position).id);
                        f.setArguments(b);
                        ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, f).addToBackStack(null).commit();
                    }
                }
            });
        }
    }
}
