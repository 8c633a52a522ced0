/*
 * Shows matchmaking attendees as cards in a RecyclerView. Tapping a card opens a dialog with a
 * two-page ViewPager for that attendee's profile and stored appointments, plus a send button. The
 * constructor fills static fields (a copy of the list, the event id, an attendee id and the
 * activity), and the static dialog helpers read them, so a dialog always uses the values of the
 * most recently built adapter. A tap records the picked attendee in MatchMakingFragment2, reads
 * that attendee's appointments through MatchAttendeeDBAdapter, and builds the pager and its dot
 * indicator. When a network is available, sending asks MatchMakingFragment2 for a time slot.
 * animateTo reshapes the current list into a new one by removals, then additions, then moves, and
 * notifies each step so RecyclerView can animate it.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quaverix.isi.LocalVariable.matchMakingAppointmentObj;
import com.quaverix.isi.LocalVariable.matchMakingAttendeeObj;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.MatchAttendeeDBAdapter;
import com.quaverix.isi.util.ImageLoaderRound;

import java.util.ArrayList;
import java.util.List;

import static com.quaverix.isi.service.LocalUtil.getFullName;
import static com.quaverix.isi.service.LocalUtil.isNetworkAvailable;

class MatchMakingMainAdapter extends RecyclerView.Adapter<MatchMakingMainAdapter.ViewHolder>{
    /**
     * Static, so these are shared by every instance, by the static ViewHolder and by the static
     * dialog helpers; each constructor call replaces the values all of them see.
     */
    private static List<matchMakingAttendeeObj> mMatchMakingAttendeeObjs;
    private static String selectedEventId;
    private static String attendeeId;
    /**
     * Dot count and dot views for the open dialog; setupIndicator fills both, and the page-change
     * listener reads them to move the highlight.
     */
    private static int dotsCount;
    private static ImageView[] dots;
    private static Activity activity;
    MatchMakingMainAdapter(List<matchMakingAttendeeObj> matchMakingAttendeeObj, String eventId, Activity activity,String attendeeId) {
        // Copied, so the add, remove and move helpers change only this adapter's list and never
        // the caller's.
        mMatchMakingAttendeeObjs = new ArrayList<>(matchMakingAttendeeObj);
        selectedEventId = eventId;
        // Assigning through `this` still writes the shared static field; the activity is passed on
        // to the pager adapter, which uses it as the context for its layout manager.
        this.activity=activity;
        this.attendeeId=attendeeId;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView attendeeName;        //full name of each attendee
        final TextView attedeeBadgeName;    //badge name of each attendee
        final TextView attendeePositionName;//attendee's position
        final TextView attendeeCompanyName; //attendee's company name
        final ImageView attendeePhoto;      //attendee's photo
        final ImageView imageViewPosition;
        final ImageView imageViewCompany;
        final CardView cardView;
        final ImageLoaderRound imageLoader;
        final Context mContext;

        ViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // Each holder builds its own loader on the application context rather than on the item
            // view's context.
            imageLoader = new ImageLoaderRound(mContext.getApplicationContext());
            attendeeName = (TextView) itemView.findViewById(R.id.match_matching_attendee_full_name);
            attendeePhoto = (ImageView) itemView.findViewById(R.id.match_matching_attendee_photo);
            attedeeBadgeName = (TextView) itemView.findViewById(R.id.match_matching_attendee_badge);
            attendeeCompanyName = (TextView) itemView.findViewById(R.id.match_matching_attendee_comapny);
            attendeePositionName = (TextView) itemView.findViewById(R.id.match_making_matching_attendee_position);
            cardView = (CardView) itemView.findViewById(R.id.match_matching_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is NO_POSITION while the holder is being removed or its data
                    // awaits a layout pass; indexing the list with it would throw, so the tap is
                    // dropped.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Stored in the fragment's static field before the dialog opens, so code there
                    // can tell which attendee was picked.
                    MatchMakingFragment2.selectedMatchMakingAttendeeObj = mMatchMakingAttendeeObjs.get(position);
                    showAttendeeDetail(position,mContext);
                }
            });
            imageViewPosition = (ImageView) itemView.findViewById(R.id.match_matching_main_position_image);
            imageViewCompany = (ImageView) itemView.findViewById(R.id.match_matching_main_department_image);
        }
    }

    @Override
    public int getItemCount() {
        return (mMatchMakingAttendeeObjs != null) ? mMatchMakingAttendeeObjs.size() : 0;
    }

    @Override
    public MatchMakingMainAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflator = LayoutInflater.from(parent.getContext());
        View view = inflator.inflate(R.layout.match_matching_cv, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //set fullname item
        final String fullname = getFullName(mMatchMakingAttendeeObjs.get(position).salutation,
                mMatchMakingAttendeeObjs.get(position).firstName,
                mMatchMakingAttendeeObjs.get(position).middleName,
                mMatchMakingAttendeeObjs.get(position).lastName);
        // The name view gets the full name built by getFullName from salutation, first, middle and
        // last name, and the badge view gets regType.
        holder.attendeeName.setText(fullname);
        holder.attedeeBadgeName.setText(mMatchMakingAttendeeObjs.get(position).regType);
        // The literal text "null", not a Java null, marks a missing value. Visibility is set in
        // both branches because a recycled holder may still carry the state of an earlier row.
        // Title and company pass through Html.fromHtml here, so any markup in them is rendered in
        // the list.
        if (mMatchMakingAttendeeObjs.get(position).title.equals("null")) {
            holder.attendeePositionName.setVisibility(View.GONE);
        } else {
            holder.attendeePositionName.setVisibility(View.VISIBLE);
            holder.attendeePositionName.setText(Html.fromHtml(mMatchMakingAttendeeObjs.get(position).title));
        }
        if (mMatchMakingAttendeeObjs.get(position).companyName.equals("null")) {
            holder.attendeeCompanyName.setVisibility(View.GONE);
        } else {
            holder.attendeeCompanyName.setVisibility(View.VISIBLE);
            holder.attendeeCompanyName.setText(Html.fromHtml(mMatchMakingAttendeeObjs.get(position).companyName));
        }
        //attendee's photo
        if (mMatchMakingAttendeeObjs.get(position).photoURL.equals("null")) {
            // With no photo URL the contact_name drawable is shown as a placeholder instead of a
            // loaded image.
            holder.attendeePhoto.setImageDrawable(ContextCompat.getDrawable(holder.mContext,R.drawable.contact_name));
        } else {
            holder.imageLoader.DisplayImage(mMatchMakingAttendeeObjs.get(position).photoURL,
                    holder.attendeePhoto, 100);
        }
        // When themeColor is not "null", it must be a string Color.parseColor accepts, such as
        // "#3F51B5"; otherwise parseColor throws IllegalArgumentException. Both icons are tinted
        // with it.
        if (!(EventDetailActivity.themeColor.equals("null"))) {
            holder.imageViewCompany.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }
    /**
     * Only defers to the base class; the same holds for onAttachedToRecyclerView below.
     */
    public void onViewAttachedToWindow(ViewHolder holder) {
        //this happen every time the view is back from interactive not visible to visible mode
        super.onViewAttachedToWindow(holder);
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Each helper changes the list and sends the matching notify call right away, so the adapter's
     * count and RecyclerView's view state stay in step.
     */
    private matchMakingAttendeeObj removeItem(int position) {
        final matchMakingAttendeeObj model = mMatchMakingAttendeeObjs.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, matchMakingAttendeeObj model) {
        mMatchMakingAttendeeObjs.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing first and then inserting at toPosition leaves the item at toPosition in the
     * resulting list; for example, moving [A,B,C] from 0 to 2 gives [B,C,A].
     */
    private void moveItem(int fromPosition, int toPosition) {
        final matchMakingAttendeeObj model = mMatchMakingAttendeeObjs.remove(fromPosition);
        mMatchMakingAttendeeObjs.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Order matters: removals, then additions, then moves. Example: current [A,B,C], target
     * [C,A,D]. The removal pass drops B, giving [A,C]. The addition pass inserts D at 2, giving
     * [A,C,D]. The move pass moves A from 0 to 1, giving [C,A,D]. contains and indexOf rely on the
     * model's equals.
     */
    public void animateTo(List<matchMakingAttendeeObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<matchMakingAttendeeObj> newModels) {
        // Walks from the end, so removing index i never shifts an index still to be visited.
        for (int i = mMatchMakingAttendeeObjs.size() - 1; i >= 0; i--) {
            final matchMakingAttendeeObj model = mMatchMakingAttendeeObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<matchMakingAttendeeObj> newModels) {
        // Each missing item is inserted at its index in the target list; items already present
        // stay where they are, and the move pass places them.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final matchMakingAttendeeObj model = newModels.get(i);
            if (!mMatchMakingAttendeeObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<matchMakingAttendeeObj> newModels) {
        // Walks the target from the end. indexOf gives the item's current index, and items not
        // found (-1) or already in place are skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final matchMakingAttendeeObj model = newModels.get(toPosition);
            final int fromPosition = mMatchMakingAttendeeObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
    /*
    This method show more detail information on each attendee
     */
    private static void showAttendeeDetail(int position,Context context) {
        // Static, so it reads the shared list, activity and dot fields; position is the tapped
        // holder's adapter position.
        final matchMakingAttendeeObj matchMakingAttendeeObj;
        final androidx.appcompat.app.AlertDialog alertDialog;
        matchMakingAttendeeObj = mMatchMakingAttendeeObjs.get(position);
        // The appointments are read from the local database on the calling thread before the
        // dialog is built.
        final ArrayList<matchMakingAppointmentObj> appointmentList = getAttendeeSchedule(matchMakingAttendeeObj,context); // retrieve attendee appointment object
        LinearLayout sendButton; //this send button request appointment
        //inflate layout
        final View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.pop_social_matching_attendee_detail, null);
        //create dialog builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        sendButton = dialogView.findViewById(R.id.pop_social_matching_send_layout);
        ((TextView) dialogView.findViewById(R.id.pop_social_matching_send_text)).setText(context.getString(R.string.send));
        LinearLayout pagerIndicator =
                (LinearLayout) dialogView.findViewById(R.id.viewPagerCountDots);
        ViewPager mPager = (ViewPager) dialogView.findViewById(R.id.pager_introduction);

        // Pager adapter
        MatchMakingPopUpPagerAdapter matchMakingPopUpPagerAdapter = new
                MatchMakingPopUpPagerAdapter(context,matchMakingAttendeeObj,appointmentList, activity);
        // The pager adapter supplies two pages: the profile and the appointment list.
        mPager.setAdapter(matchMakingPopUpPagerAdapter);
        mPager.setCurrentItem(0);
        // Fills the static dots before the listener below is added; that listener indexes dots by
        // page position.
        setupIndicator(pagerIndicator,matchMakingPopUpPagerAdapter,context);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nonselecteditem_dot));
                }
                // Resets every dot and then highlights the selected one. position stays within
                // 0..dotsCount-1 because the dots were made from this same adapter's count.
                dots[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Same "null" rule as in onBindViewHolder; without a theme colour the button falls back to
        // forest_green.
        if (!(EventDetailActivity.themeColor.equals("null"))) {
            sendButton.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            sendButton.setBackgroundColor(ContextCompat.getColor(context, R.color.forest_green));
        }
        dialogBuilder.setCancelable(true);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
        // Attached after show() on the already inflated view. With a network, the request is sent
        // and the dialog closes; without one, a toast appears and the dialog stays open for
        // another try.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable(context)) {
                    //request auto selected time slot from server
                    requestAppointmentTimeSlot(matchMakingAttendeeObj,context);
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*
   This method insert a dot of image view on top pop up adapter.
    */
    private static void setupIndicator(LinearLayout pagerIndicator, MatchMakingPopUpPagerAdapter adapter,Context context) {
        // The count comes from the pager adapter, which returns 2, so two dots are made; dots[0]
        // below needs at least one.
        dotsCount = adapter.getCount();
        dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so each dot gets 4 px on its left and right, without
            // density scaling.
            params.setMargins(4, 0, 4, 0);


            pagerIndicator.addView(dots[i], params);
        }
        // The first dot starts highlighted to match setCurrentItem(0).
        dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selecteditem_dot));
    }

    /*
    This method retrieve attendee's appointment
     */
    private static ArrayList<matchMakingAppointmentObj> getAttendeeSchedule(matchMakingAttendeeObj matchMakingAttendeeObj,Context context) {
        // Returns an empty list when the attendee has no appointment rows; the pager's second page
        // then shows its empty text.
        ArrayList<matchMakingAppointmentObj> appointmentList = new ArrayList<>();
        final MatchAttendeeDBAdapter matchAttendeeDBAdapter = new MatchAttendeeDBAdapter(context);
        // The adapter must be opened before the queries run, and it is closed after both cursors
        // are done.
        matchAttendeeDBAdapter.open();
        Cursor appointmentCursor = matchAttendeeDBAdapter.getMatchAppointmentRowByAttendeeId(matchMakingAttendeeObj.id);
        if (appointmentCursor.moveToFirst()) {
            do {
                // The value in column 5 of the appointment row is the key passed to
                // getMatchTimeSlotRowBySlotId. An appointment with no matching slot row is
                // skipped.
                String time_slot_id = appointmentCursor.getString(5);
                Cursor timeSlotCursor = matchAttendeeDBAdapter.getMatchTimeSlotRowBySlotId(time_slot_id);
                if (timeSlotCursor.moveToFirst()) {
                    // The same name results for every row, since it comes from the one attendee
                    // passed in.
                    String fullName = getFullName(matchMakingAttendeeObj.salutation,
                            matchMakingAttendeeObj.firstName,
                            matchMakingAttendeeObj.middleName,
                            matchMakingAttendeeObj.lastName);
                    //add each appointment in a list
                    appointmentList.add(new matchMakingAppointmentObj(appointmentCursor.getString(1),
                            appointmentCursor.getString(2),
                            fullName,
                            time_slot_id,
                            timeSlotCursor.getString(3),
                            timeSlotCursor.getString(4),
                            timeSlotCursor.getString(5),
                            appointmentCursor.getString(3),
                            appointmentCursor.getString(4),
                            appointmentCursor.getString(6)));
                }
                // Each slot cursor is closed inside the loop whether or not it had a row, so no
                // slot cursor outlives its iteration.
                timeSlotCursor.close();
            } while (appointmentCursor.moveToNext());
        }
        appointmentCursor.close();
        matchAttendeeDBAdapter.close();
        return appointmentList;
    }
    /*
    This method request appointment timeslot for the selected attendee
     */
    private static void requestAppointmentTimeSlot(matchMakingAttendeeObj matchMakingAttendeeObj,Context context) {
        // Passes the adapter's static attendeeId, the chosen attendee's id and selectedEventId;
        // MatchMakingFragment2 carries out the request.
        MatchMakingFragment2.matchMakingGetTimeSlot(attendeeId,matchMakingAttendeeObj.id,selectedEventId,context);
    }

}
