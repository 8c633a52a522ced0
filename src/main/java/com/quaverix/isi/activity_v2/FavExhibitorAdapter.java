/*
 * Binds favourite exhibitor listings into cards with a logo fetched by URL, the booth name and the
 * description. Tapping a card opens that exhibitor's detail screen. The list is held in a static
 * field so the static view holder's click listener can find the tapped listing by adapter
 * position. Constructing a new adapter therefore replaces the list for every instance. The event
 * id, activity and menu object are passed to each holder to fill the detail fragment's arguments.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.List;

class FavExhibitorAdapter extends RecyclerView.Adapter<FavExhibitorAdapter.ViewHolder>{

    private String eventId;
    private FragmentActivity activity;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    /**
     * Static and shared across instances; it is written by the constructor and read both when
     * binding and in the holder's click listener.
     */
    private static List<LocalVariable_V2.exhibitorListingObj> mExhibitorListingObjs;

    FavExhibitorAdapter(List<LocalVariable_V2.exhibitorListingObj> mExhibitorListingObjs, String event_id, FragmentActivity activity, LocalVariable_V2.eventMenuObj menuObj) {
        FavExhibitorAdapter.mExhibitorListingObjs = mExhibitorListingObjs;
        this.eventId = event_id;
        this.activity = activity;
        this.eventMenuObj = menuObj;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return mExhibitorListingObjs != null ? mExhibitorListingObjs.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.exhibitor_cv, viewGroup, false);

        return new ViewHolder(v, eventId, activity, eventMenuObj);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // The logo for the bound row is requested by its iconURL through the holder's own
        // ImageLoader into exhibitorIcon.
        viewHolder.imageLoader.DisplayImage(mExhibitorListingObjs.get(i).iconURL, viewHolder.exhibitorIcon, 100, viewHolder.mContext);
        viewHolder.exhibitorName.setText(mExhibitorListingObjs.get(i).boothName);
        viewHolder.exhibitorDescription.setText(mExhibitorListingObjs.get(i).description);

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final CardView cardView;
        final ImageView exhibitorIcon;
        final TextView exhibitorName;
        final TextView exhibitorDescription;

        final ImageLoader imageLoader;

        ViewHolder(View itemView, final String eventId, final FragmentActivity activity,
                   final LocalVariable_V2.eventMenuObj eventMenuObj) {
            super(itemView);

            mContext = itemView.getContext();
            // One ImageLoader is created per inflated card and reused every time the holder is
            // bound to another row.
            imageLoader = new ImageLoader(mContext);

            cardView = itemView.findViewById(R.id.exhibitor_cv);
            exhibitorIcon = itemView.findViewById(R.id.exhibitor_logo);
            exhibitorName = itemView.findViewById(R.id.exhibitor_name);
            exhibitorDescription = itemView.findViewById(R.id.exhibitor_description);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on a holder that no longer has an adapter position are ignored, so the
                    // list lookup below is not done with NO_POSITION.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    Fragment mFragment  = new ExhibitorListingDetailFragmentWithTab();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("eventId", eventId);
                    // The tapped exhibitor's id is read from the static list and passed as
                    // "exhibitorListingId", the key the detail screen is given.
                    mBundle.putString("exhibitorListingId", mExhibitorListingObjs.get(getAdapterPosition()).id);
                    mBundle.putSerializable("object", eventMenuObj);
                    mFragment.setArguments(mBundle);

                    FragmentManager mFM = activity.getSupportFragmentManager();
                    // The detail fragment replaces event_detail_fragment_container's content and
                    // is pushed onto the back stack, so Back returns to the favourites list.
                    mFM.beginTransaction().replace(R.id.event_detail_fragment_container, mFragment).addToBackStack(null).commit();

                }
            });

        }
    }
}
