/*
 * Turns a flat list of itinerary entries into date-grouped sections for a sticky-header list,
 * draws one row per entry, and opens dialogs for match-making actions. setItinerary copies the
 * list and starts a new Section each time the date changes; the section-count and item-count
 * methods and both bind methods then read those Sections by index. The bind and click code reads
 * the attendee id, attendee type, context, activity and callback fields, so the setters must be
 * called before rows are bound or tapped. Each row click looks up its entry again from the current
 * sections, then either shows a dialog or opens the chat screen, and the dialog buttons hand the
 * result to the callback interface.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.util.ImageLoaderRound;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

public class ItinerarySingleViewAdapter extends SectioningAdapter {

    /**
     * Flat copy of the last list given to setItinerary; the animate helpers edit this list by
     * index, while the sections list is rebuilt separately.
     */
    List<LocalVariable.myItineraryObj2> myItineraryObj2s;
    ImageLoader imageLoader;
    Context mContext;
    String selectedEventId;
    /**
     * Compared with requesterId and receiverId to decide whether the viewer sent or received a
     * match-making request.
     */
    String attendeeId;
    /**
     * Lower-cased and searched for "exhibitor" to decide whether ratings and the not-show option
     * appear; it must be non-null before a Match Making row is bound.
     */
    String attendeeType;
    FragmentActivity activity;
    /**
     * Receives status submissions, rating, QR scanner and not-show requests from the dialogs and
     * row clicks, so it must be set before those buttons can be tapped.
     */
    ItinerarySingleViewFragmentInterface itinerarySingleViewFragmentInterface;
    /**
     * Shown in the tap-out dialog as the code image for the scan step.
     */
    Bitmap selectedAttendeeBitmap;
    /**
     * One entry per run of consecutive entries that share a date string, in input order.
     */
    private ArrayList<Section> sections = new ArrayList<>();
     /**
      * Header background colour string; null or the literal text "null" leaves the layout's own
      * background.
      */
     private String backgroundColorCode;

    /**
     * Read once when the adapter is created and used only by capitalize.
     */
    Locale locale = Locale.getDefault();

    void setCallback(ItinerarySingleViewFragmentInterface itinerarySingleViewFragmentInterface) {
        this.itinerarySingleViewFragmentInterface = itinerarySingleViewFragmentInterface;
    }

    public List<LocalVariable.myItineraryObj2> getMyItineraryObj2s() {
        return myItineraryObj2s;
    }

    public void setHeaderBackgroundColor(String backgroundColorCode){
        this.backgroundColorCode = backgroundColorCode;

    }

    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }

    void setAttendeeId(String attendeeId) {
        this.attendeeId = attendeeId;
    }

    void setAttendeeType(String attendeeType) {
        this.attendeeType = attendeeType;
    }

    void setContext(Context context) {
        this.mContext = context;
    }

    void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    void setSelectedAttendeeBitmap(Bitmap selectedAttendeeBitmap) {
        this.selectedAttendeeBitmap = selectedAttendeeBitmap;
    }


    //this method is for setting the data
    public void setItinerary(List<LocalVariable.myItineraryObj2> itinerary) {
        // The copy means later removals and insertions by the animate helpers change the adapter's
        // list, not the caller's.
        this.myItineraryObj2s = new ArrayList<>(itinerary);
        //this is to making every section new
        sections.clear();
        // Starting with an empty string makes the first entry open a section, unless its date is
        // also the empty string; in that case it gets no section and is skipped by the null check
        // below.
        String lastSessionDate = "";

        Section section = null;

        // A new section starts only when the date differs from the previous entry, so the input
        // must already be grouped by date; dates A, A, B, A give three sections holding 2, 1 and 1
        // entries.
        for (LocalVariable.myItineraryObj2 s : itinerary) {
            if (!s.date.equals(lastSessionDate)) {
                if (section != null) {
                    sections.add(section);
                }

                section = new Section();

                lastSessionDate = s.date;
                section.date = lastSessionDate;
            }
            if (section != null) {
                section.myItineraryObj2s.add(s);
            }
        }

        // The last open section is only added after the loop; an empty input leaves no sections
        // and the list shows nothing.
        if (section != null) {
            sections.add(section);
        }

        // The whole structure is rebuilt, so every section is reported as changed rather than
        // diffed.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // sections is created with the field and only ever cleared, so this always returns the
        // section's size; an index past the end throws.
        if(sections!=null) {
            return sections.get(sectionIndex).myItineraryObj2s.size();
        }else{
            return 0;
        }
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Each section gets a header, which shows that section's date.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int swipeReactionType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itinerary_adapter, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sponsor_sticker_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        ItinerarySingleViewAdapter.Section section = sections.get(sectionIndex);
        ItinerarySingleViewAdapter.ItemViewHolder itemViewHolder = (ItinerarySingleViewAdapter.ItemViewHolder) viewHolder;
        LocalVariable.myItineraryObj2 itinerary = section.myItineraryObj2s.get(itemIndex);

        // Holders are recycled, so the optional views are hidden first on each bind; only the
        // Match Making branch shows them again.
        itemViewHolder.messageLayout.setVisibility(View.GONE);
        itemViewHolder.divider1.setVisibility(View.GONE);
        itemViewHolder.textViewRemark.setVisibility(View.GONE);
        itemViewHolder.textViewCompanyName.setVisibility(View.GONE);
        itemViewHolder.textViewRating.setVisibility(View.GONE);
        itemViewHolder.startTime.setText(itinerary.startTime);
        itemViewHolder.endTime.setText(itinerary.endTime);
        // Types are matched by exact, case-sensitive strings; agenda, session and abstract show
        // typeTitle and hide the status and tap-out views.
        if (itinerary.type.equals("agenda")) {
            itemViewHolder.titleView.setText(itinerary.typeTitle);
            TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_agenda));
            itemViewHolder.status.setVisibility(View.GONE);
            itemViewHolder.linearLayoutTapOut.setVisibility(View.GONE);

        }
        else if (itinerary.type.equals("session")) {
            itemViewHolder.titleView.setText(itinerary.typeTitle);
            TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_session));
            itemViewHolder.status.setVisibility(View.GONE);
            itemViewHolder.linearLayoutTapOut.setVisibility(View.GONE);

        }
        else if (itinerary.type.equals("abstract")) {

            itemViewHolder.titleView.setText(itinerary.typeTitle);
            TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_abstract));
            itemViewHolder.status.setVisibility(View.GONE);
            itemViewHolder.linearLayoutTapOut.setVisibility(View.GONE);


        }else if(itinerary.type.equals("Free Text")){

            // Free Text rows show the entry's own text instead of typeTitle.
            itemViewHolder.titleView.setText(itinerary.text);
            TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_free_text));
            itemViewHolder.status.setVisibility(View.GONE);
            itemViewHolder.linearLayoutTapOut.setVisibility(View.GONE);

        } else if (itinerary.type.equals("Match Making")) {

            //case 1: i am the requester
            if (itinerary.requesterId.equals(this.attendeeId)) {
                itemViewHolder.titleView.setText(mContext.getString(R.string.requester_message, itinerary.receiverName));
                // pending shows a waiting label in dark blue, confirmed shows accepted in green
                // with the tap-out button, and any other status clears the text but keeps the
                // previous colour.
                if (itinerary.makingStatus.equals("pending")) {
                    itemViewHolder.status.setText(mContext.getString(R.string.waiting_for_approval));
                    itemViewHolder.status.setTextColor(ContextCompat.getColor(mContext ,R.color.dark_blue));
                    itemViewHolder.linearLayoutTapOut.setVisibility(View.GONE);
                } else if (itinerary.makingStatus.equals("confirmed")) {
                    itemViewHolder.status.setText(mContext.getString(R.string.accepted));
                    itemViewHolder.status.setTextColor(ContextCompat.getColor(mContext , R.color.green));
                    itemViewHolder.linearLayoutTapOut.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.status.setText("");
                    itemViewHolder.linearLayoutTapOut.setVisibility(View.GONE);
                }
            }
            //case 2: i am the receiver
            else {
                itemViewHolder.titleView.setText(mContext.getString(R.string.receiver_message, itinerary.requesterName));
                // On the receiver side a pending request shows a red prompt to decide, which
                // matches the click handler opening the approve/reject dialog.
                if (itinerary.makingStatus.equals("pending")) {
                    itemViewHolder.status.setText(mContext.getString(R.string.click_to_decide));
                    itemViewHolder.status.setTextColor(ContextCompat.getColor(mContext ,R.color.red));
                    itemViewHolder.linearLayoutTapOut.setVisibility(View.GONE);

                } else if (itinerary.makingStatus.equals("confirmed")) {
                    itemViewHolder.status.setText(mContext.getString(R.string.accepted));
                    itemViewHolder.status.setTextColor(ContextCompat.getColor(mContext ,R.color.green));
                    itemViewHolder.linearLayoutTapOut.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.status.setText("");
                    itemViewHolder.linearLayoutTapOut.setVisibility(View.GONE);
                }
            }

            //if make making status is confirmed the messagelayout will come out:
            if(itinerary.makingStatus.equals("confirmed")){
                itemViewHolder.messageLayout.setVisibility(View.VISIBLE);
                itemViewHolder.divider1.setVisibility(View.VISIBLE);
            }
            else{
                itemViewHolder.messageLayout.setVisibility(View.GONE);
                itemViewHolder.divider1.setVisibility(View.GONE);
            }

            TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, R.color.color_module_bus_matching));
            // The status text is shown only for Match Making rows; every other type hides it
            // above.
            itemViewHolder.status.setVisibility(View.VISIBLE);

            itemViewHolder.startTime.setText(itinerary.startTime);
            itemViewHolder.endTime.setText(itinerary.endTime);

            // Absent server fields arrive as the literal string "null", which is tested with
            // equals; a real null here would throw.
            if(itinerary.remark.equals("null")){
                itemViewHolder.textViewRemark.setVisibility(View.GONE);
            }
            else{
                itemViewHolder.textViewRemark.setVisibility(View.VISIBLE);
                itemViewHolder.textViewRemark.setText(mContext.getString(R.string.remark,itinerary.remark));
            }

            // Combines the requester's company and booth: company "Co" with booth "B12" gives "Co,
            // B12", booth alone gives "B12", and both "null" hides the view. The requester's
            // fields are used even when the viewer is the requester.
            String companyNameBooth = "";
            if(!itinerary.requesterCompany.equals("null")){
                companyNameBooth = itinerary.requesterCompany;
            }

            if(!itinerary.requesterBoothNumber.equals("null")){
                if(companyNameBooth.length()>0){
                    companyNameBooth+=", "+itinerary.requesterBoothNumber;
                }
                else{
                    companyNameBooth = itinerary.requesterBoothNumber;
                }
            }

            if(companyNameBooth.length()==0){
                itemViewHolder.textViewCompanyName.setVisibility(View.GONE);
            }
            else{
                itemViewHolder.textViewCompanyName.setVisibility(View.VISIBLE);
                itemViewHolder.textViewCompanyName.setText(companyNameBooth);
            }

            // A rating line is shown only to viewers whose type contains "exhibitor", in any case,
            // and only for confirmed meetings; a "null" rating shows the not-rated text.
            if (attendeeType.toLowerCase().contains("exhibitor")) {
                if(itinerary.makingStatus.equals("confirmed")) {
                    if (itinerary.rating.equals("null")) {
                        itemViewHolder.textViewRating.setVisibility(View.VISIBLE);
                        itemViewHolder.textViewRating.setText(mContext.getString(R.string.rating, mContext.getString(R.string.not_rated)));
                    } else {
                        itemViewHolder.textViewRating.setVisibility(View.VISIBLE);
                        itemViewHolder.textViewRating.setText(mContext.getString(R.string.rating, itinerary.rating));
                    }
                }
                else{
                    itemViewHolder.textViewRating.setVisibility(View.GONE);
                }
            }
            else {
                itemViewHolder.textViewRating.setVisibility(View.GONE);
            }

            // A new message highlights the bar in blue with white text and icon; otherwise the
            // layout's own text, colours and icon tint are restored so a recycled highlighted
            // holder does not keep its highlight.
            if(itinerary.hasNewMessage){
                itemViewHolder.textViewLeaveMessage.setText(mContext.getString(R.string.new_message_itinerary));
                itemViewHolder.messageLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue));
                itemViewHolder.textViewLeaveMessage.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                itemViewHolder.imageViewChatIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
            }
            else{
                itemViewHolder.textViewLeaveMessage.setText(itemViewHolder.defaultLeaveMessage);
                itemViewHolder.messageLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white_90_trans));
                itemViewHolder.textViewLeaveMessage.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_2));
                itemViewHolder.imageViewChatIcon.clearColorFilter();
            }

        }
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        // Binds a header from its section's date string and the optional colour.
        ItinerarySingleViewAdapter.Section section = sections.get(sectionIndex);
        ItinerarySingleViewAdapter.HeaderViewHolder headerViewHolder = (ItinerarySingleViewAdapter.HeaderViewHolder) viewHolder;
        // Color.parseColor throws IllegalArgumentException on a malformed colour string, so only a
        // valid colour or null/"null" should be set.
        if(backgroundColorCode!= null && !backgroundColorCode.equals("null")){
            headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }

        // Section dates are read as yyyy-MM-dd and shown as abbreviated month, day and year in the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date d = sdf2.parse(section.date);
            headerViewHolder.titleTextView.setText(sdf.format(d));

        } catch (ParseException e) {
            e.printStackTrace();
            headerViewHolder.titleTextView.setText(section.date);
        }
    }

    /**
     * Holds the header's title text and the layout that takes the background colour.
     */
    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerLayout;

        public HeaderViewHolder(View v) {
            super(v);
            titleTextView = v.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = v.findViewById(R.id.sticker_header_linearLayout);
        }
    }

    /**
     * Holds every view a row can show, plus the click handlers for the row, the tap-out button and
     * the message bar.
     */
    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView titleView;

        TextView startTime;
        TextView endTime;
        TextView status;
        RelativeLayout mainLayout;
        LinearLayout linearLayoutTapOut;
        RelativeLayout relativeLayoutMain;
        LinearLayout messageLayout;
        TextView textViewLeaveMessage;
        View divider1;
        ImageView imageViewChatIcon;
        /**
         * Text taken from the layout when the holder is created, used to restore the message bar
         * after a new-message highlight.
         */
        CharSequence defaultLeaveMessage;

        TextView textViewRemark;
        TextView textViewCompanyName;
        TextView textViewRating;


        public ItemViewHolder(View v) {
            super(v);
            // Each new holder overwrites the adapter's context with the context its view was
            // inflated with, replacing any value given through setContext.
            mContext = v.getContext();
            titleView = (TextView) v.findViewById(R.id.itinerary_title_text_view);

            startTime = (TextView) v.findViewById(R.id.itinerary_adapter_start_time);
            endTime = (TextView) v.findViewById(R.id.itinerary_adapter_end_time);
            status = (TextView) v.findViewById(R.id.itinerary_adapter_status);
            mainLayout = (RelativeLayout) v.findViewById(R.id.itinerary_adapter_main_layout);
            linearLayoutTapOut = v.findViewById(R.id.tap_to_check_out_layout);
            relativeLayoutMain = v.findViewById(R.id.main_layout_relative_layout);
            messageLayout = v.findViewById(R.id.itinerary_bottom_view);
            textViewLeaveMessage =v.findViewById(R.id.itinerary_adapter_leave_message_textview);
            defaultLeaveMessage = textViewLeaveMessage.getText();
            divider1 = v.findViewById(R.id.itinerary_adapter_divider);
            imageViewChatIcon = v.findViewById(R.id.new_message_icon);

            textViewRemark = v.findViewById(R.id.itinerary_adapter_remark);
            textViewCompanyName= v.findViewById(R.id.itinerary_adapter_company_name);
            textViewRating = v.findViewById(R.id.itinerary_adapter_rating);

            //this part will set the behaviour for the onclick in the relative layout
            relativeLayoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ItinerarySingleViewAdapter.Section section = sections.get(getSection());
                    LocalVariable.myItineraryObj2 itinerary = section.myItineraryObj2s.get(getPositionInSection());

                    // Only pending Match Making entries in which the viewer is the receiver open
                    // the approve/reject dialog; for the requester a tap does nothing.
                    if (itinerary.type.equals("Match Making")){
                        if (itinerary.makingStatus.equals("pending")) {
                            if (itinerary.requesterId.equals(attendeeId)) {
                                //do nothing
                            } else {
                                if (itinerary.receiverId.equals(attendeeId)) {
                                    showPopUpConfirmation(itinerary, mContext, activity);
                                }
                            }
                        }
                        else if (itinerary.makingStatus.equals("confirmed")) {
                            // For a confirmed meeting, only exhibitor viewers get the rating
                            // callback; others get no response.
                            if(attendeeType.toLowerCase().contains("exhibitor")) {
                                itinerarySingleViewFragmentInterface.showRating(itinerary, mContext, activity);
                            }
                            else{
                                //do nothing
                            }
                        }
                    }
                }
            });

            //tap out
            linearLayoutTapOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItinerarySingleViewAdapter.Section section = sections.get(getSection());
                    final LocalVariable.myItineraryObj2 itinerary = section.myItineraryObj2s.get(getPositionInSection());

                    // The tap-out button is visible only for confirmed meetings, and the status is
                    // checked again here before the scan dialog opens.
                    if (itinerary.makingStatus.equals("confirmed")) {
                        showPopUpForMatchMaking(itinerary, mContext, activity);
                    }
                }
            });

            //leave message
            messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItinerarySingleViewAdapter.Section section = sections.get(getSection());
                    final LocalVariable.myItineraryObj2 itinerary = section.myItineraryObj2s.get(getPositionInSection());

                    // Clears the entry's new-message flag before the chat opens; the row is not
                    // rebound here, so its highlight only changes on a later bind.
                    itinerary.setHasNewMessage(false);
                    Fragment fragment = new TempFirebaseChattingDetailFragment();
                    Bundle bundle = new Bundle();

                    // The chat fragment receives the whole entry as a Serializable and the
                    // viewer's id under the shown key.
                    bundle.putSerializable("data", itinerary);
                    bundle.putString("com.quaverix.event.selectedAttendeeId", attendeeId);
                    fragment.setArguments(bundle);

                    // Replacing the container and adding to the back stack lets Back return to
                    // this list.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment,
                            mContext.getString(R.string.TAG_FRAGMENT_CHAT_DETAIL)).addToBackStack(null).commit();

                }
            });
        }
    }

    /**
     * Returns c spaces, for example three for c = 3, and an empty string when c is zero or
     * negative.
     */
    private String pad(int c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < c; i++)
            sb.append(' ');
        return sb.toString();
    }

    /**
     * Null or empty input gives an empty string; otherwise only the first character is
     * upper-cased, so "session" becomes "Session".
     */
    private String capitalize(String text) {
        return (text != null && text.length() > 0) ? text.substring(0, 1).toUpperCase(locale) + text.substring(1) : "";
    }

    /**
     * Removes by index in the flat list and reports that same index to the view.
     */
    private void removeItem(int position) {
        myItineraryObj2s.remove(position);
        notifyItemRemoved(position);
    }

    private void addItem(int position, LocalVariable.myItineraryObj2 agendaTitle) {
        myItineraryObj2s.add(position, agendaTitle);
        notifyItemInserted(position);
    }

    /**
     * Removes then re-inserts, so toPosition is an index in the list after the removal.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.myItineraryObj2 model = myItineraryObj2s.remove(fromPosition);
        myItineraryObj2s.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Edits the flat list in three passes (removals, additions, moves) and then rebuilds the
     * sections from the new list. For current A, B, C and new C, A, D: B is removed, giving A, C;
     * D is added at index 2, giving A, C, D; A is moved from 0 to 1, giving C, A, D.
     */
    public void animateTo(List<LocalVariable.myItineraryObj2> myItineraryObj2s) {
        applyAndAnimateRemovals(myItineraryObj2s);
        applyAndAnimateAdditions(myItineraryObj2s);
        applyAndAnimateMovedItems(myItineraryObj2s);
        setItinerary(myItineraryObj2s);
    }


    /**
     * Walks backwards so that removing an entry does not shift the indices not yet checked;
     * membership uses the entry type's equals.
     */
    private void applyAndAnimateRemovals(List<LocalVariable.myItineraryObj2> newModels) {

        for (int i = myItineraryObj2s.size() - 1; i >= 0; i--) {
            final LocalVariable.myItineraryObj2 model = myItineraryObj2s.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Inserts each missing entry at its index in the new list; removals ran first, so the entries
     * before that index are ones that remain.
     */
    private void applyAndAnimateAdditions(List<LocalVariable.myItineraryObj2> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.myItineraryObj2 model = newModels.get(i);
            if (!myItineraryObj2s.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Works from the last target index down, moving each entry found at a different index into
     * place; entries not found are left alone.
     */
    private void applyAndAnimateMovedItems(List<LocalVariable.myItineraryObj2> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.myItineraryObj2 model = newModels.get(toPosition);
            final int fromPosition = myItineraryObj2s.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Builds the approve/reject dialog shown to the receiver of a pending request, filled with the
     * requester's name, company, position and photo. Approve or reject sends the choice to the
     * callback and closes the dialog.
     */
    private void showPopUpConfirmation(final LocalVariable.myItineraryObj2 myItineraryObj2, final Context mContext, final FragmentActivity activity) {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.pop_social_matching_attendee_detail_old, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // use the inflated layout as the dialog content
        alertDialogBuilder.setView(promptsView);

        final TextView nameTextView = (TextView) promptsView.findViewById(R.id.attendee_name_text_view);
        final TextView positionTextView = (TextView) promptsView.findViewById(R.id.attendee_position_text_view);
        final TextView companyTextView = (TextView) promptsView.findViewById(R.id.attendee_company_text_view);
        final TextView emailTextView = (TextView) promptsView.findViewById(R.id.attendee_email_text_view);
        final TextView noteTextView = (TextView) promptsView.findViewById(R.id.attendee_message_text_view);
        final ImageView profileImageView = (ImageView) promptsView.findViewById(R.id.attendee_photo_image_view);
        ImageLoaderRound mImageLoader = new ImageLoaderRound(mContext);
        EditText messageEditText = (EditText) promptsView.findViewById(R.id.pop_social_matching_message_editText);
        final LinearLayout sendLayout = (LinearLayout) promptsView.findViewById(R.id.pop_social_matching_send_layout);
        final TextView attendeeBadge = (TextView) promptsView.findViewById(R.id.attendee_badge_text_view);
        View divider = promptsView.findViewById(R.id.pop_social_divider);
        LinearLayout approveRejectLayout = promptsView.findViewById(R.id.pop_social_matching_approve_reject_layout);
        LinearLayout approveLayout = promptsView.findViewById(R.id.pop_social_matching_approve_layout);
        LinearLayout rejectLayout = promptsView.findViewById(R.id.pop_social_matching_reject_layout);

        // This layout is shared with other dialogs, so send, badge, email, message input and
        // divider are hidden and only the approve/reject buttons are shown.
        sendLayout.setVisibility(View.GONE);
        approveRejectLayout.setVisibility(View.VISIBLE);
        attendeeBadge.setVisibility(View.GONE);
        noteTextView.setVisibility(View.VISIBLE);
        emailTextView.setVisibility(View.GONE);
        messageEditText.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        nameTextView.setText(myItineraryObj2.requesterName);

        if(myItineraryObj2.requesterCompany.equals("null")){
            companyTextView.setVisibility(View.GONE);
        }
        else{
            companyTextView.setVisibility(View.VISIBLE);
            companyTextView.setText(myItineraryObj2.requesterCompany);
        }

        if(myItineraryObj2.requesterPosition.equals("null")){
            positionTextView.setVisibility(View.GONE);
        }
        else{
            positionTextView.setVisibility(View.VISIBLE);
            positionTextView.setText(myItineraryObj2.requesterPosition);
        }
        // The note view ends up hidden, because this overrides the earlier visible setting.
        noteTextView.setVisibility(View.GONE);
        //if photo is null
        if(myItineraryObj2.requesterPhoto.equals("null")){
            // With no photo, a round grey badge shows the first letter of the trimmed first and
            // last names, without changing case; "ann" and " Lee " give "aL", and blank names give
            // an empty badge.
            String firstNameFirstLetter = myItineraryObj2.requesterFirstName.trim();
            String lastNameFirstLetter = myItineraryObj2.requesterLastName.trim();

            String initials = "";

            if (firstNameFirstLetter.length() > 0) {
                initials = firstNameFirstLetter.substring(0, 1);
            }
            if (lastNameFirstLetter.length() > 0) {
                initials += lastNameFirstLetter.substring(0, 1);
            }
            TextDrawable attendeeProfilePhoto = TextDrawable.builder().buildRound(initials, ContextCompat.getColor(mContext, R.color.grey));
            profileImageView.setImageDrawable(attendeeProfilePhoto);
        }
        else{
            // A real photo is loaded through the rounding image loader at size 512.
            mImageLoader.DisplayImage(myItineraryObj2.requesterPhoto, profileImageView, 512);
        }

        //set color for the send button
        if(!EventDetailActivity.themeColor.equals("null")) {
            sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        else{
            sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
        }

        alertDialogBuilder
                .setCancelable(true);

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        // Status 1 is sent for approve and 2 for reject; the callback is given the entry and
        // context before the dialog closes.
        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itinerarySingleViewFragmentInterface.submitMatchMatchingStatus(1, myItineraryObj2, mContext);
                alertDialog.dismiss();
            }
        });

        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itinerarySingleViewFragmentInterface.submitMatchMatchingStatus(2, myItineraryObj2, mContext);
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Builds the dialog shown after a confirmed meeting's tap-out, showing the viewer's code image
     * and a scan button; exhibitors also get a not-show option.
     */
    private void showPopUpForMatchMaking(final LocalVariable.myItineraryObj2 itinerary, final Context mContext, final FragmentActivity activity) {

        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.pop_social_matching_attendee_detail, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // use the inflated layout as the dialog content
        alertDialogBuilder.setView(promptsView);

        final LinearLayout sendLayout = (LinearLayout) promptsView.findViewById(R.id.pop_social_matching_send_layout);
        final LinearLayout viewPagerCountDots = (LinearLayout) promptsView.findViewById(R.id.viewPagerCountDots);
        final ViewPager introductionViewPager = (ViewPager) promptsView.findViewById(R.id.pager_introduction);
        final ImageView attendeeQRCodeImageView = (ImageView) promptsView.findViewById(R.id.pop_social_matching_attendee_QR_Code_image_view);
        final TextView attendeeTextView = (TextView) promptsView.findViewById(R.id.pop_social_matching_attendee_text);
        final TextView cancelTextView = (TextView) promptsView.findViewById(R.id.pop_social_matching_cancel_text);
        final LinearLayout cancelLayout = promptsView.findViewById(R.id.pop_social_matching_cancel_layout);

        // The layout also holds an introduction pager and page dots, which this dialog hides.
        viewPagerCountDots.setVisibility(View.GONE);
        introductionViewPager.setVisibility(View.GONE);

        // The cancel layout is made visible only for exhibitors; for other viewers it keeps its
        // visibility from the layout.
        if(attendeeType.toLowerCase().contains("exhibitor")){
            cancelLayout.setVisibility(View.VISIBLE);
        }

        cancelTextView.setText(mContext.getString(R.string.not_show));

        //set color for the send button
        if(!EventDetailActivity.themeColor.equals("null")) {
            sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        else{
            sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
        }

        attendeeTextView.setText(mContext.getString(R.string.scan_attendee_code_match_making));
        attendeeQRCodeImageView.setImageBitmap(this.selectedAttendeeBitmap);
        attendeeQRCodeImageView.setVisibility(View.VISIBLE);

        alertDialogBuilder
                .setCancelable(true);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner starts only when a network is available; otherwise a toast appears
                // and the dialog stays open.
                if(LocalUtil.isNetworkAvailable(mContext)) {
                    alertDialog.dismiss();
                    itinerarySingleViewFragmentInterface.startQRCodeScanner(itinerary, mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Closes this dialog before opening the not-show confirmation, so the two never overlap.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                notShowConfirmation(itinerary, mContext, activity);
            }
        });



    }

    /**
     * Reuses the onsite-matching confirmation layout with new texts to confirm marking the other
     * party as not shown. Confirm sends this to the callback when a network is available; the
     * second button, relabelled as cancel, only closes the dialog.
     */
    private void notShowConfirmation( final LocalVariable.myItineraryObj2 itinerary, final Context mContext, final FragmentActivity activity){
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.pop_submit_onsite_matching_confirmation, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setView(promptsView);

        final TextView popUpTitle = (TextView) promptsView.findViewById(R.id.alertTitle);
        final TextView description = (TextView) promptsView.findViewById(R.id.alertDescription);
        final LinearLayout confirmLayout = (LinearLayout) promptsView.findViewById(R.id.confirm_layout);
        final LinearLayout onlineDiaryLayout = (LinearLayout) promptsView.findViewById(R.id.online_diary_layout);
        final TextView goToOnlineDiaryTextView = promptsView.findViewById(R.id.pop_onsite_matching_confirmation_go_to_online_diary);

        description.setText(mContext.getString(R.string.set_as_not_show));
        goToOnlineDiaryTextView.setText(mContext.getString(R.string.cancel_cap));

        alertDialogBuilder
                .setCancelable(true);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network, a toast is shown and the dialog stays open so the user can try
                // again.
                if(LocalUtil.isNetworkAvailable(mContext)) {
                    alertDialog.dismiss();
                    itinerarySingleViewFragmentInterface.setNotShow(itinerary, mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        onlineDiaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * One date string and the entries for it, in the order they appeared in the input.
     */
    private class Section {
        String date;
        List<LocalVariable.myItineraryObj2> myItineraryObj2s = new ArrayList<>();
    }
}
