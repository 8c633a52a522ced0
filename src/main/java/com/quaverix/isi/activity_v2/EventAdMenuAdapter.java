/*
 * Shows event menu entries as cards in a RecyclerView; only entries whose homePage is "1" are
 * shown, each with its title and an optional background image. The constructor copies both lists
 * into static fields read by the static view holder. Tapping a card looks up that entry's index in
 * the full list by id and calls selectItem on the hosting EventDetailActivity. Because the lists
 * are static, building a new adapter replaces the data seen by every existing holder.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

class EventAdMenuAdapter extends RecyclerView.Adapter<EventAdMenuAdapter.EventViewHolder> {
    /**
     * Static so the static EventViewHolder's click listener can read it; the most recently built
     * adapter's data is what all holders see.
     */
    private static List<LocalVariable_V2.eventMenuObj> mEventMenuObjs;
    private static List<LocalVariable_V2.eventMenuObj> mEventMenuObjsFull;
    Activity activity;

    EventAdMenuAdapter(List<LocalVariable_V2.eventMenuObj> dataSet, Activity activity, List<LocalVariable_V2.eventMenuObj> eventMenuObjsFull) {
        // Both lists are copied, so later changes to the caller's lists do not reach this adapter.
        mEventMenuObjs = new ArrayList<LocalVariable_V2.eventMenuObj>(dataSet);
        this.activity = activity;
        mEventMenuObjsFull = new ArrayList<LocalVariable_V2.eventMenuObj>(eventMenuObjsFull);
    }
    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    static class EventViewHolder extends RecyclerView.ViewHolder {
        Context mContext;
        View rootView;
        TextView eventTitle;
        TextView eventStartTime;
        TextView eventEndTime;
        TextView eventVenue;
        ImageView eventIcon;
        ImageView imageViewStartTime;
        ImageView imageViewEndTime;
        ImageView imageViewVenue;
        ImageLoader imageLoader;
        CardView cardView;
        ImageView imageViewBackground;

        /**
         * activity must be an EventDetailActivity, because the click handler casts it to one.
         */
        EventViewHolder(View v, final Activity activity) {
            super(v);
            mContext = v.getContext();
            rootView = v;
            // Each holder gets its own ImageLoader built on the application context.
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            eventTitle = v.findViewById(R.id.event_title);
            eventStartTime = v.findViewById(R.id.event_start_time);
            eventEndTime = v.findViewById(R.id.event_end_time);
            eventVenue = v.findViewById(R.id.event_venue);

            cardView = v.findViewById(R.id.event_cv);
            eventIcon = v.findViewById(R.id.event_icon_photo);
            imageViewVenue = v.findViewById(R.id.event_list_venue_icon);
            imageViewStartTime = v.findViewById(R.id.event_list_start_time_icon);
            imageViewEndTime = v.findViewById(R.id.event_list_end_time_icon);
            imageViewBackground = v.findViewById(R.id.background_image);
            cardView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION occurs while the item is being removed or a layout is pending,
                    // so the tap is ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    LocalVariable_V2.eventMenuObj eventMenuObj = mEventMenuObjs.get(position);
                    // The visible list may be a subset, so the matching index in the full list is
                    // found by id; a visible entry with id "12" that is third in the full list
                    // gives selectItem(2).
                    for (int i=0;i<mEventMenuObjsFull.size();i++){
                        if (eventMenuObj.id.equals(mEventMenuObjsFull.get(i).id)){
                            ((EventDetailActivity) activity).selectItem(i);
                            break;
                        }
                    }
                }
            });
        }
    }
    // Create new views (invoked by the layout manager)
    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.event_advertisement_menu_view, viewGroup, false);
        return new EventViewHolder(v, activity);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(EventViewHolder viewHolder, final int position) {

        // Get element from your dataset at this position and replace the contents of the view
        // with that element
        if (!mEventMenuObjs.get(position).homePage.equals("null") && (mEventMenuObjs.get(position).homePage.equals("1"))) {
            // Visibility is set again because a recycled holder may have been hidden by an earlier
            // bind.
            viewHolder.cardView.setVisibility(View.VISIBLE);
            viewHolder.rootView.setVisibility(View.VISIBLE);
            viewHolder.eventTitle.setText(mEventMenuObjs.get(position).name);
            if (!mEventMenuObjs.get(position).background.equals("null")){
                // Background is loaded asynchronously through ImageLoader into the holder's
                // background view.
                viewHolder.imageLoader.DisplayImage(mEventMenuObjs.get(position).background, viewHolder.imageViewBackground, 4096, viewHolder.mContext);
            } else {
                // Clearing the image stops a recycled holder from showing the previous entry's
                // background.
                viewHolder.imageViewBackground.setImageDrawable(null);
            }
        }else{
            viewHolder.cardView.setVisibility(View.GONE);
            viewHolder.rootView.setVisibility(View.GONE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        int size = 0;
        // Null-checked so an empty count is reported before any adapter has filled the static
        // list.
        if (mEventMenuObjs != null) {
            size = mEventMenuObjs.size();
        }
        return size;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(EventViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }
}
