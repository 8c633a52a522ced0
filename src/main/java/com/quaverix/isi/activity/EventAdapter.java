/*
 * Shows events in a RecyclerView as cards with title, start and end text, venue and icon, grays
 * out cards whose end time has passed, and opens EventDetailActivity for a tapped card. The list
 * lives in a static field, so every adapter instance and every view holder read the same list, and
 * constructing a new adapter replaces it. A click stores the chosen event and attendee ids in
 * SharedPreferences before starting the activity with the event's fields as extras. animateTo
 * reshapes the shown list into a new one by removing, then adding, then moving items, notifying
 * the RecyclerView of each step so it can animate it.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable.eventObj;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.util.Utils;
import com.quaverix.isi.view.AdapterAnimation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder>{

    /**
     * Static so the static nested EventViewHolder's click listener can index it; the constructor
     * copies the given list into a new ArrayList, so animateTo edits only this copy and later
     * changes to the caller's list are not seen here.
     */
    private static List<eventObj> mEventObj;
    private static List<eventObj> originalObjs;

    EventAdapter(List<eventObj> allEventObjs){
        mEventObj = new ArrayList<> (allEventObjs);
    }


    @Override
    public int getItemCount() {
        // Null only before any adapter has been constructed, since the constructor always assigns
        // a new list when it returns.
        if(mEventObj != null){
            return mEventObj.size();
        }else {
            return 0;
        }
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout params are resolved against it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_list_view, viewGroup, false);
        return new EventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EventViewHolder eventViewHolder, int i) {

        eventViewHolder.eventTitle.setText(mEventObj.get(i).eventTitle);

        String StartTime;
        String EndTime;

        // A prefix is cut off each field before formatting: 12 characters for the start and 10 for
        // the end, so each field must be at least that long or substring throws.
        StartTime = Utils.convertDateStringToDateStringWithDay(mEventObj.get(i).eventStartTime.substring(12));
        EndTime = Utils.convertDateStringToDateStringWithDay(mEventObj.get(i).eventEndTime.substring(10));

        eventViewHolder.eventStartTime.setText(StartTime);
        eventViewHolder.eventEndTime.setText(EndTime);
        eventViewHolder.eventVenue.setText(mEventObj.get(i).eventVenue);
        eventViewHolder.imageLoader.DisplayImage(mEventObj.get(i).eventIconUrl,eventViewHolder.eventIcon,100,eventViewHolder.mContext);

        // The current time is formatted and then parsed with the same pattern as the end time, so
        // both sides of the comparison have whole-second precision in the default time zone.
        SimpleDateFormat pstFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String currentTimeStamp = pstFormat.format(new Date());

        try {
            Date dateA;
            // The same 10-character cut is used here; what remains must begin with text in
            // yyyy-MM-dd HH:mm:ss form, and parse ignores anything after it.
            dateA = pstFormat.parse(mEventObj.get(i).eventEndTime.substring(10));
            Date dateB = pstFormat.parse(currentTimeStamp);

            // Ended events get the disabled color and others are set back to white explicitly,
            // because holders are reused and would otherwise keep a previous row's gray.
            if(dateA.compareTo(dateB) < 0) {
                eventViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(eventViewHolder.mContext,R.color.done_text_color_disabled));
            }else{
                eventViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(eventViewHolder.mContext,R.color.white));
            }
        } catch (ParseException e) {
            // On a parse failure only the stack trace is printed and the card color is left as it
            // was.
            e.printStackTrace();
        }

    }

    @Override
    public void onViewAttachedToWindow(@NonNull EventViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The entry animation runs each time a card is attached, including when a card scrolled
        // out of view comes back.
        AdapterAnimation.setAnimationIn(holder.cardView,holder.mContext);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        originalObjs = mEventObj;

    }

    /**
     * Looks up the row's views once; it holds no adapter reference and reads the event list
     * through the static field.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder{
        Context mContext;
        ImageLoader imageLoader;
        TextView eventTitle;
        TextView eventStartTime;
        TextView eventEndTime;
        TextView eventVenue;
        CardView cardView;
        ImageView eventIcon;
        ImageView imageViewVenue;
        ImageView imageViewStartTime;
        ImageView imageViewEndTime;
        EventViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // Each holder creates its own ImageLoader from the application context.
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

                    // getAdapterPosition gives NO_POSITION when the row was removed or the adapter
                    // changed before layout caught up; the click is then ignored rather than
                    // indexing the list.
                    int rowIndex = getAdapterPosition();
                    if (rowIndex == RecyclerView.NO_POSITION) {
                        return;
                    }

                    String selectedEventId = mEventObj.get(rowIndex).eventId;

                    // Event id and attendee id each go to their own preferences file, whose name
                    // is the same string resource as the key; apply updates memory at once and
                    // writes to disk in the background, so the activity started below can already
                    // read them.
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId),Context.MODE_PRIVATE).edit();
                    editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId),selectedEventId);
                    editor.apply();

                    SharedPreferences.Editor attendeeIdeditor = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),Context.MODE_PRIVATE).edit();
                    attendeeIdeditor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),mEventObj.get(rowIndex).eventAttendeeId);
                    attendeeIdeditor.apply();

                    Intent startMainIntent = new Intent(mContext, EventDetailActivity.class);

                    startMainIntent.putExtra("com.quaverix.event.selectedEventTitle",mEventObj.get(rowIndex).eventTitle);
                    startMainIntent.putExtra("com.quaverix.event.selectedEventId",mEventObj.get(rowIndex).eventId);
                    startMainIntent.putExtra("com.quaverix.event.selectedEventIconURL",mEventObj.get(rowIndex).eventIconUrl);
                    startMainIntent.putExtra("com.quaverix.event.selectedEventStartTime",mEventObj.get(rowIndex).eventStartTime);
                    startMainIntent.putExtra("com.quaverix.event.selectedEventEndTime",mEventObj.get(rowIndex).eventEndTime);
                    startMainIntent.putExtra("com.quaverix.event.selectedEventVenue",mEventObj.get(rowIndex).eventVenue);
                    startMainIntent.putExtra("com.quaverix.event.selectedEventBanner",mEventObj.get(rowIndex).eventBanner);

                    // The function page is sent as the string "0", not as an int.
                    startMainIntent.putExtra("com.quaverix.event.selectedFunctionPage","0");

                    startMainIntent.putExtra("attendeeCode",mEventObj.get(rowIndex).eventAttendeeCode);
                    startMainIntent.putExtra("firstName",mEventObj.get(rowIndex).eventAttendeeFirstName);
                    startMainIntent.putExtra("middleName",mEventObj.get(rowIndex).eventAttendeeMiddleName);
                    startMainIntent.putExtra("lastName",mEventObj.get(rowIndex).eventAttendeeLastName);
                    startMainIntent.putExtra("home_page",mEventObj.get(rowIndex).eventHomePage);
                    startMainIntent.putExtra("event_website",mEventObj.get(rowIndex).eventWebSite);
                    startMainIntent.putExtra("attendee_id",mEventObj.get(rowIndex).eventAttendeeId);
                    startMainIntent.putExtra("event_theme_color",mEventObj.get(rowIndex).eventThemeColor);
                    startMainIntent.putExtra("eevnt_background_image", mEventObj.get(rowIndex).eventBackgroundImage);

                    mContext.startActivity(startMainIntent);
                }
            });

        }
    }

    /**
     * Remove, add and move change the list first and then send the matching notify call with the
     * same positions, so the RecyclerView stays in step with the list.
     */
    private eventObj removeItem(int position) {
        final eventObj model = mEventObj.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, eventObj model) {
        mEventObj.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final eventObj model = mEventObj.remove(fromPosition);
        mEventObj.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Order matters: removals first so additions insert at indexes of the final list, then moves
     * fix the order of the items kept. Membership is decided with contains and indexOf, so it
     * depends on eventObj's equals.
     */
    public void animateTo(List<eventObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<eventObj> newModels) {
        // Walks backwards so removing index i does not shift the indexes still to be visited; for
        // shown [A,B,C] and new [A,C], i=2 keeps C and i=1 removes B, giving [A,C].
        for (int i = mEventObj.size() - 1; i >= 0; i--) {
            final eventObj model = mEventObj.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<eventObj> newModels) {
        // Inserts each missing model at its index in the new list; for shown [A,C] and new
        // [A,B,C], B is missing at i=1 and is inserted there, giving [A,B,C].
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final eventObj model = newModels.get(i);
            if (!mEventObj.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<eventObj> newModels) {
        // Fills positions from the end; for shown [A,B,C] and new [C,A,B], B moves from 1 to 2
        // giving [A,C,B], then A moves from 0 to 1 giving [C,A,B], and C is already at 0.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final eventObj model = newModels.get(toPosition);
            final int fromPosition = mEventObj.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
