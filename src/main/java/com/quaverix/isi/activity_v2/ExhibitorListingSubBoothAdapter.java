/*
 * Lists the co-exhibitor sub booths of one exhibitor, one row per entry with a fixed caption above
 * its name. Tapping a row opens ExhibitorListingDetailFragmentWithTab for that entry's id in the
 * event detail container and adds it to the back stack. Each row plays an entry animation when it
 * is attached.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.view.AdapterAnimation;

import java.util.ArrayList;

public class ExhibitorListingSubBoothAdapter extends RecyclerView.Adapter<ExhibitorListingSubBoothAdapter.ViewHolder>
{
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private ArrayList<LocalVariable_V2.subBoothObj> subExhibitorList;
    private FragmentActivity activity;
    private String eventId;

    ExhibitorListingSubBoothAdapter(ArrayList<LocalVariable_V2.subBoothObj> subBoothObjArrayList, String eventId, FragmentActivity activity)
    {
        subExhibitorList = subBoothObjArrayList;
        this.eventId = eventId;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        if (subExhibitorList != null) {
            return subExhibitorList.size();
        }
        return 0;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibitor_listing_sub_booth_adapter, parent, false);
        // Each holder gets the activity, event ID and list when it is built, so its click listener
        // is created once per holder rather than on each bind.
        return new ViewHolder(view, activity, eventId, subExhibitorList);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textViewSubBoothName.setText(subExhibitorList.get(position).name);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {

        super.onViewAttachedToWindow(holder);
        // Runs every time a row is attached, including recycled rows scrolling back into view, so
        // the animation repeats.
        AdapterAnimation.setAnimationIn(holder.linearLayoutSubBoothName, holder.mContext);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewSubBoothName, textViewCaption;
        LinearLayout linearLayoutSubBoothName;
        Context mContext;

        ViewHolder(View v, final FragmentActivity activity, final String eventId, final ArrayList<LocalVariable_V2.subBoothObj> subBoothObjs) {
            super(v);
            mContext = v.getContext();
            textViewSubBoothName = v.findViewById(R.id.exhibitor_listing_detail_sub_booth_name_text_view);
            linearLayoutSubBoothName = v.findViewById(R.id.exhibitor_listing_detail_sub_booth_name_linear_layout);
            textViewCaption = v.findViewById(R.id.exhibitor_listing_sub_booth_caption);
            // The caption is the same for every row, so it is set once when the holder is built
            // rather than in onBindViewHolder.
            textViewCaption.setText(mContext.getString(R.string.co_exhibitor));
            linearLayoutSubBoothName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because holders are reused; NO_POSITION
                    // appears while the adapter has pending changes, and the click is then
                    // ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Fragment fragment = new ExhibitorListingDetailFragmentWithTab();
                    Bundle bundle = new Bundle();
                    bundle.putString("eventId", eventId);
                    // Reads the id from the list captured at construction, which is the same list
                    // object the adapter binds from.
                    bundle.putString("exhibitorListingId", subBoothObjs.get(position).id);
                    fragment.setArguments(bundle);
                    // replace swaps out the current screen, and addToBackStack(null) lets Back
                    // return to it.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                }
            });
        }
    }
}
