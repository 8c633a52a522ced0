/*
 * Lists exhibitors as tappable names in the session speaker card layout, tinted as links with the
 * theme color, and opens the exhibitor detail fragment for a tapped name. The constructor writes
 * the list, the event id and the attendee id into static fields. The static holder's click handler
 * reads those fields, so every holder uses the values of the latest adapter. A long press shows a
 * hint toast, and a tap passes the exhibitor id and the stored attendee id to the detail fragment.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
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

class ExhibitorCoExhibitorAdapter extends RecyclerView.Adapter<ExhibitorCoExhibitorAdapter.ViewHolder> {


    /**
     * The list, event id and attendee id are static, so every holder uses the values from the
     * most recently constructed adapter.
     */
    private static List<LocalVariable.exhibitorObj> mExhibitorObj; //Using static because can be referenced from the ViewHolder.
    private static String selectedEventId;
    /**
     * The only instance field; the holder is a static nested class and cannot reach it, so it uses
     * its view's context for the fragment transaction.
     */
    private Activity activity;
    private static String attendeeId;


    ExhibitorCoExhibitorAdapter(List<LocalVariable.exhibitorObj> so, String eventId, Activity a, String attendee_id)
    {
        mExhibitorObj = so;
        selectedEventId = eventId;
        activity = a;
        attendeeId = attendee_id;
    }



    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        if(mExhibitorObj !=null)
        {
            return mExhibitorObj.size();
        }
        else
        {
            return 0;
        }

    }

    @Override
    public ExhibitorCoExhibitorAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Reuses the session speaker card layout; only its session_speaker_name view is looked up.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.session_speaker_cv, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ExhibitorCoExhibitorAdapter.ViewHolder personViewHolder, int i) {

        personViewHolder.speakerName.setText(mExhibitorObj.get(i).exhibitorName);
        // The string "null" leaves the default link color; any other theme color must parse with
        // Color.parseColor.
        if(!EventDetailActivity.themeColor.equals("null"))
        {
            personViewHolder.speakerName.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView speakerName;

        final Context mContext;

        ViewHolder(View v) {
            super(v);

            mContext = v.getContext();

            speakerName = (TextView) v.findViewById(R.id.session_speaker_name);

            speakerName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false, so the long press is not consumed and lifting the finger
                    // still runs the click listener below, opening the detail after the toast.
                    Toast.makeText(mContext, mContext.getString(R.string.long_click_speaker_link), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });

            speakerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition gives NO_POSITION while the holder has no position, for
                    // example during a removal; the early return keeps the list from being indexed
                    // with -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String selectedId = mExhibitorObj.get(position).exhibitorId;
                    Fragment fragment = new ExhibitorDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("com.quaverix.event.selectedExhibitorId", selectedId);
                    args.putString("attendee_id", attendeeId);
                    // The appointment time is sent as the literal string "null" and not as a Java
                    // null.
                    args.putString("exhibitorAppointmentDateTime", "null");
                    fragment.setArguments(args);

                    // The view context must be an AppCompatActivity hosting
                    // event_detail_fragment_container.
                    AppCompatActivity activity = (AppCompatActivity) mContext;
                    // replace swaps the container's fragment for the detail, and addToBackStack
                    // lets Back restore the previous one.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null).commit();
                }
            });



        }
    }


}
