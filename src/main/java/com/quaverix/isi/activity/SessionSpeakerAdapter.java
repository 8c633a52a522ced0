/*
 * Lists a session's speakers by name in a RecyclerView. Tapping a name opens
 * SpeakerDetailFragmentWithTab for that speaker and event in the activity's fragment container and
 * puts the change on the back stack. A long press shows a hint toast, and names use the event
 * theme colour as their link colour when one is set.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

class SessionSpeakerAdapter extends RecyclerView.Adapter<SessionSpeakerAdapter.SpeakerViewHolder> {
    /**
     * The list and event id are static, so constructing another adapter replaces them for every
     * existing holder. The activity belongs to this adapter instance.
     */
    private static List<LocalVariable.speakerObj> mSpeakerObj;
    private static String selectedEventId;
    private final FragmentActivity activity;

    /**
     * Writing the static fields from the constructor means that the newest adapter's list and
     * event id are the ones every click handler reads.
     */
    SessionSpeakerAdapter(List<LocalVariable.speakerObj> mSpeakerObj, String selectedEventId, FragmentActivity activity) {
        this.mSpeakerObj = mSpeakerObj;
        this.selectedEventId = selectedEventId;
        this.activity = activity;
    }

    class SpeakerViewHolder extends RecyclerView.ViewHolder {
        final TextView speakerName;
        final Context mContext;

        SpeakerViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            speakerName = itemView.findViewById(R.id.session_speaker_name);

            // Returning false leaves the long press unconsumed, so on release the click listener
            // below still runs.
            speakerName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext, mContext.getString(R.string.long_click_speaker_link), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });

            speakerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION comes back while the holder is being removed or the data is
                    // changing; returning early avoids indexing the list with -1.
                    int position = SpeakerViewHolder.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The id is stored as a long under "com.quaverix.event.selectedSpeakerId",
                    // together with the event id, for the detail fragment to read.
                    long speakerId = mSpeakerObj.get(position).speakerId;
                    Fragment fragment;
                    fragment = new SpeakerDetailFragmentWithTab();
                    Bundle args = new Bundle();
                    args.putLong("com.quaverix.event.selectedSpeakerId", speakerId);
                    args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    fragment.setArguments(args);
                    // replace plus addToBackStack(null) lets the back button return to the view
                    // that held this list.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        if (mSpeakerObj != null) {
            return mSpeakerObj.size();
        } else {
            return 0;
        }
    }

    @Override
    public SpeakerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_speaker_cv, parent, false);
        return new SpeakerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SpeakerViewHolder holder, int position) {

        holder.speakerName.setText(mSpeakerObj.get(position).speakerName);

        // As elsewhere, "null" means no theme colour; otherwise the colour must parse or
        // parseColor throws.
        if (!EventDetailActivity.themeColor.equals("null")) {
            holder.speakerName.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
