/*
 * Shows a list of events as cards in a RecyclerView and opens EventDetailActivity for the card
 * that is tapped. onBindViewHolder fills each card from one eventObj: title, start and end time,
 * venue, a background colour that depends on status, and a logo. animateTo brings the adapter's
 * private copy of the list in line with a new list. It does this in three passes (removals, then
 * additions, then moves), and each pass sends the matching fine-grained notify call so that
 * RecyclerView can animate each change.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.view.AdapterAnimation;

import java.util.ArrayList;
import java.util.List;

class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

    /**
     * Read by the EventViewHolder's click listener to look up the tapped event by its position.
     */
    private List<LocalVariable_V2.eventObj> mEventObj;
    private AppCompatActivity activity;

    EventAdapter(List<LocalVariable_V2.eventObj> mEventObj, AppCompatActivity activity) {
        // The list is copied into a new ArrayList, so the removals, additions and moves made by
        // animateTo change only this adapter's list and never the caller's. The copy is shallow:
        // the eventObj instances themselves are shared.
        this.mEventObj = new ArrayList<>(mEventObj);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        if (mEventObj != null) {
            return mEventObj.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_view, parent, false);
        return new EventViewHolder(v,activity);
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, final int position) {
        holder.eventTitle.setText(mEventObj.get(position).eventName);
        holder.eventStartTime.setText(mEventObj.get(position).fromDate);
        holder.eventEndTime.setText(mEventObj.get(position).endDate);
        holder.eventVenue.setText(mEventObj.get(position).location);

        // A status of exactly "Ended" greys the card, and every other value gives a white card.
        // Both branches set a colour because holders are recycled; a card could otherwise keep the
        // colour of an earlier event. A null status throws here.
        if (mEventObj.get(position).status.equals("Ended")) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(holder.mContext, R.color.done_text_color_disabled));
        } else {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(holder.mContext, R.color.white));
        }

        // The literal text "null" means there is no logo, and the placeholder icon is shown
        // instead. The else branch also clears any image left on a recycled holder.
        if (!mEventObj.get(position).logo.equals("null")) {
            holder.imageLoader.DisplayImage(mEventObj.get(position).logo, holder.eventIcon, 100, holder.mContext);
        } else {
            holder.eventIcon.setImageDrawable(ContextCompat.getDrawable(holder.mContext, R.drawable.base_icon));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull EventViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The entry animation runs on every attach, so a card animates again each time it scrolls
        // back into view, not only when it first appears.
        AdapterAnimation.setAnimationIn(holder.cardView, holder.mContext);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Changes the list and then notifies the exact position, so RecyclerView's view of the data
     * stays in step with mEventObj.
     */
    private LocalVariable_V2.eventObj removeItem(int position) {
        final LocalVariable_V2.eventObj eventObj = mEventObj.remove(position);
        notifyItemRemoved(position);
        return eventObj;
    }

    private void addItem(int position, LocalVariable_V2.eventObj model) {
        mEventObj.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable_V2.eventObj model = mEventObj.remove(fromPosition);
        mEventObj.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order of the passes matters. Removals come first, so that each addition index i lands
     * among items that are all in the new list. Moves come last, to reorder what is left. For
     * example, current [A,B,C] and new [C,A,D] give: B removed → [A,C]; D added at 2 → [A,C,D]; A
     * moved 0→1 → [C,A,D]. Matching uses eventObj.equals through contains and indexOf.
     */
    public void animateTo(List<LocalVariable_V2.eventObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LocalVariable_V2.eventObj> newModels) {
        // The loop runs from the end, so removing index i never shifts the indices still to be
        // visited.
        for (int i = mEventObj.size() - 1; i >= 0; i--) {
            final LocalVariable_V2.eventObj model = mEventObj.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable_V2.eventObj> newModels) {
        // Inserting at i puts each new item at its final index, provided every earlier index
        // already holds the right item.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable_V2.eventObj model = newModels.get(i);
            if (!mEventObj.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable_V2.eventObj> newModels) {
        // The loop walks target positions from the end and moves each item there. After a move,
        // positions above toPosition are not changed again.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable_V2.eventObj model = newModels.get(toPosition);
            final int fromPosition = mEventObj.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * This is a non-static inner class, so the click listener can read the adapter's current
     * mEventObj at the moment of the tap.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView eventTitle;
        TextView eventStartTime;
        TextView eventEndTime;
        TextView eventVenue;
        ImageView eventIcon;
        Context mContext;

        ImageView imageViewVenue;
        ImageView imageViewStartTime;
        ImageView imageViewEndTime;

        ImageLoader imageLoader;

        EventViewHolder(@NonNull View itemView,AppCompatActivity activity) {
            super(itemView);

            mContext = itemView.getContext();
            // Each holder creates its own ImageLoader, built on the application context rather
            // than the view's context.
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            eventTitle = itemView.findViewById(R.id.event_title);
            eventStartTime = itemView.findViewById(R.id.event_start_time);
            eventEndTime = itemView.findViewById(R.id.event_end_time);
            eventVenue = itemView.findViewById(R.id.event_venue);
            cardView = itemView.findViewById(R.id.event_cv);
            eventIcon = itemView.findViewById(R.id.event_icon_photo);

            imageViewVenue = itemView.findViewById(R.id.event_list_venue_icon);
            imageViewStartTime = itemView.findViewById(R.id.event_list_start_time_icon);
            imageViewEndTime = itemView.findViewById(R.id.event_list_end_time_icon);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION when the item has been removed or the
                    // layout is still pending. Returning early avoids calling get(-1).
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String event_id = mEventObj.get(position).eventID;;
                    Intent intent = new Intent(mContext, EventDetailActivity.class);
                    intent.putExtra("eventId", event_id);
                    // These three extras are passed as the string "null", not as Java null. This
                    // matches the sentinel form checked for logo above.
                    intent.putExtra("event_theme_color", "null");
                    intent.putExtra("event_background_image", "null");
                    intent.putExtra("selectedFunctionPage", "0");
                    mContext.startActivity(intent);
                }
            });
        }

    }
}
