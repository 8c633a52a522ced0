/*
 * Lists favourite sessions as cards showing the title, start time, end time and a round letter
 * icon. Tapping a card opens SessionDetailFragment for that session. The list is held in a static
 * field, which the static view holder reads when a card is clicked, so constructing a new adapter
 * changes the list for every holder. The icon's letter and colour both come from the session
 * title, so the same title always gets the same icon.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

class SessionFavAdapter extends RecyclerView.Adapter<SessionFavAdapter.SessionFavViewHolder>{
    /**
     * Static so that SessionFavViewHolder's click listener can look up the session id by position.
     */
    private static List<LocalVariable.sessionObj> mSessionObj;

    SessionFavAdapter(List<LocalVariable.sessionObj> sessionObjs) {
        mSessionObj = sessionObjs;
    }

    @Override
    public int getItemCount() {
        if (mSessionObj != null) {
            return mSessionObj.size();
        } else return 0;
    }

    @Override
    public SessionFavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_fav_cv, parent, false);
        return new SessionFavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SessionFavViewHolder holder, int position) {
        holder.sessionTitle.setText(mSessionObj.get(position).sessionTitle);
        // The times are passed as format arguments to string resources, so the resource text
        // decides the label around each time.
        holder.sessionStartTime.setText(holder.mContext.getResources().getString(R.string.session_detail_start_time, mSessionObj.get(position).sessionStartTime));
        holder.sessionEndTime.setText(holder.mContext.getResources().getString(R.string.session_detail_end_time, mSessionObj.get(position).sessionEndTime));

        String sessionTitle = mSessionObj.get(position).sessionTitle;
        // The title must not be empty: substring(0, 1) throws StringIndexOutOfBoundsException on
        // an empty string. The upper-casing makes the icon letter a capital.
        String firstLetter = sessionTitle.toUpperCase().substring(0, 1);
        int colorBase = calculateColorBase(sessionTitle);
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(firstLetter, colorBase);

        holder.sessionIcon.setImageDrawable(drawable);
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
        final TextView sessionTitle;
        final TextView sessionStartTime;
        final TextView sessionEndTime;
        final ImageView sessionIcon;
        final CardView sessionCardView;

        SessionFavViewHolder(final View itemView) {
            super(itemView);
            mContext = itemView.getContext();

            sessionTitle = (TextView) itemView.findViewById(R.id.session_fav_title);
            sessionStartTime = (TextView) itemView.findViewById(R.id.session_fav_start_time_tv);
            sessionEndTime = (TextView) itemView.findViewById(R.id.session_fav_end_time_tv);
            sessionIcon = (ImageView) itemView.findViewById(R.id.session_list_icon);
            sessionCardView = (CardView) itemView.findViewById(R.id.sessions_cv);
            sessionCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is resolved at click time, then used to fetch the session id
                    // from the shared list.
                    int position = getAdapterPosition();
                    String sessionId = mSessionObj.get(position).sessionId;

                    Fragment f = new SessionDetailFragment();
                    Bundle b = new Bundle();
                    b.putString("com.quaverix.event.selectedSessionId", sessionId);
                    f.setArguments(b);
                    ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, f).addToBackStack(null).commit();
                }
            });
        }
    }

    // Derives a stable opaque colour from the title's hash code
    private int calculateColorBase(String sessionTitle) {
        // Masking with 0xeeeeee keeps only the low 24 bits and clears the lowest bit of each hex
        // digit, so even a negative hash gives a value from 0 to 0xEEEEEE. For example, a hash of
        // 0x12345679 becomes 0x244668, which is formatted as "#ff244668". The ff prefix is the
        // alpha channel, so the colour is fully opaque.
        int bucCol = sessionTitle.hashCode() & 0xeeeeee;
        String col = String.format("#ff%06X", bucCol);

        return Color.parseColor(col);
    }
}
