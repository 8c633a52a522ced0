/*
 * Groups a flat list of agenda entries into venue sections and serves them to a sticky-header
 * sectioning adapter, which asks for section counts, item counts, headers and rows by index.
 * setAgendaObjList rebuilds the section list and notifies the adapter, and every bind method reads
 * from that list. Each row shows the entry's title, start and end times cut from its date strings,
 * its venue and a favorite icon. Tapping a card opens an agenda detail fragment in the host
 * activity. The activity and event menu object must be set before rows are created, because the
 * row holder uses them in its constructor and click handler.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

public class AgendaAdapter4 extends SectioningAdapter {

    /**
     * Static, so all instances of this adapter share one list, and the last setAgendaObjList call
     * on any instance replaces it for the others.
     */
    static List<LocalVariable_V2.agendaObj> agendaObjList;
    /**
     * Captured once at construction and used by capitalize for upper-casing.
     */
    private Locale locale = Locale.getDefault();
    Context mContext;

    /**
     * Passed to Color.parseColor when a header is bound; null or the literal text "null" keeps the
     * layout's own background.
     */
    String backgroundColorCode;
    String selectedEventId;
    /**
     * Used by row holders for drawables, colours and the fragment transaction, so it must be set
     * before onCreateItemViewHolder runs.
     */
    FragmentActivity activity;
    ImageLoader imageLoader;

    /**
     * Handed to each row holder when it is created and put into the detail fragment's arguments;
     * holders created earlier keep the value they were given.
     */
    LocalVariable_V2.eventMenuObj eventMenuObj;

    public List<LocalVariable_V2.agendaObj> getAgendaObjList() {
        return agendaObjList;
    }

    public void setHeaderBackgroundColor(String backgroundColorCode) {
        this.backgroundColorCode = backgroundColorCode;
    }

    public void setEventMenuObj(LocalVariable_V2.eventMenuObj eventMenuObj) {
        this.eventMenuObj = eventMenuObj;
    }

    /**
     * One venue heading plus the entries that follow it in input order.
     */
    private static class Section {
        String venueTitle;
        List<LocalVariable_V2.agendaObj> agendaObjArrayList;

        Section() {
            this.agendaObjArrayList = new ArrayList<>();
        }
    }

    /**
     * Rebuilt by setAgendaObjList; its indices are the section indices the library passes to the
     * count and bind methods.
     */
    ArrayList<Section> sections = new ArrayList<>();

    public AgendaAdapter4() {

    }

    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }

    void setContext(Context context) {
        this.mContext = context;
    }

    void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Walks the input once and starts a new section each time the location differs from the last
     * kept entry's location. Entries whose location is the text "null" are dropped without
     * resetting the current venue. For example, locations A, A, "null", A, B, A give three
     * sections: A with 3 entries, B with 1 and A with 1.
     */
    public void setAgendaObjList(List<LocalVariable_V2.agendaObj> agendaObjList) {

        this.agendaObjList = new ArrayList<>(agendaObjList);
        sections.clear();

        Section section = null;
        String currentVenue = "";

        // Consecutive agendas with the same venue share a section; agendas without a venue are skipped
        for (LocalVariable_V2.agendaObj agendaObj : agendaObjList) {

            if (!agendaObj.location.equals("null")) {

                if (!agendaObj.location.equals(currentVenue)) {

                    // The first kept entry finds no open section; later venue changes close the
                    // open one before a new one starts.
                    if (section != null) sections.add(section);

                    section = new Section();

                    currentVenue = agendaObj.location;
                    section.venueTitle = currentVenue;
                }

                if (section != null) {
                    section.agendaObjArrayList.add(agendaObj);
                }
            }
        }


        // The loop only adds a section when the venue changes, so the last open section is added
        // here.
        if (section != null) sections.add(section);


        // Makes the library query section and item counts again and rebind every row.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        if (sections != null) {
            return sections.get(sectionIndex).agendaObjArrayList.size();
        }
        return 0;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    /**
     * The library places this blank full-width view where a section's header sits in the scrolling
     * list, while the visible header sticks at the top.
     */
    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parentSection) {
        View v = new View(parentSection.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(v);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        final View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_sticker_header, parent, false);
        return new HeaderViewHolder(titleView);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_cv_ori_3, parent, false);
        return new ItemViewHolder(v, activity, eventMenuObj);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        Section section = sections.get(sectionIndex);
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

        // Compared with the text "null" as well as null, the same way locations are checked.
        if (backgroundColorCode != null && !backgroundColorCode.equals("null")) {
            headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }
        // For example, "main hall" is shown as "Main hall".
        headerViewHolder.titleTextView.setText(capitalize(section.venueTitle));

    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {

        Section section = sections.get(sectionIndex);
        ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;

        LocalVariable_V2.agendaObj thisAgendaObj = section.agendaObjArrayList.get(itemIndex);

        // Both branches set a drawable, so a recycled row never keeps the icon of the entry it
        // showed before.
        if (thisAgendaObj.isFav) {
            itemHolder.favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
        }else{
            itemHolder.favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
        }

        itemHolder.agendaTitle.setText(thisAgendaObj.name);

        // Takes characters 11 to 15. For a value laid out as yyyy-MM-dd HH:mm:ss, that is the
        // HH:mm part. A string shorter than 16 characters throws StringIndexOutOfBoundsException.
        itemHolder.agendaEndMainTime.setText(thisAgendaObj.endDate.substring(11,16));
        itemHolder.agendaMainTime.setText(thisAgendaObj.fromDate.substring(11,16));
        // The else branch sets VISIBLE explicitly so that a recycled row hidden earlier is shown
        // again.
        if (thisAgendaObj.location.equals("null")) {
            itemHolder.venueLayout.setVisibility(View.GONE);
        }else{
            itemHolder.agendaVenue.setText(thisAgendaObj.location);
            itemHolder.venueLayout.setVisibility(View.VISIBLE);
        }
    }

    private static String pad(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Upper-cases only the first character using the adapter's locale and leaves the rest
     * unchanged; null or empty input returns "".
     */
    private String capitalize(String source) {

        if (source != null && source.length() > 0) {
            return source.substring(0, 1).toUpperCase(locale) + source.substring(1);
        }

        return "";
    }

    /**
     * Holds the venue title view and the layout whose background is tinted when a header colour is
     * set.
     */
    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        TextView titleTextView;
        LinearLayout headerLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = itemView.findViewById(R.id.sticker_header_linearLayout);
        }
    }

    /**
     * Looks up its views once at creation and installs click listeners that find their entry at
     * click time.
     */
    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {

        CardView cardView;
        TextView companyName, description;
        ImageView exhibitorLogo, imageViewDescription;

        TextView agendaTitle, agendaEndTime, agendaMainTime, agendaEndMainTime, agendaVenue;
        LinearLayout venueLayout;

        ImageLoader imageLoader;
        ImageView favImageView;

        LinearLayout favLayout, liveQuestionLayout;

        public ItemViewHolder(View itemView, final FragmentActivity activity, final LocalVariable_V2.eventMenuObj eventMenuObj) {
            super(itemView);

            // Replaces the adapter's stored context with this row's view context each time a
            // holder is created.
            mContext = itemView.getContext();

            agendaTitle = itemView.findViewById(R.id.agenda_title);
            agendaEndTime= itemView.findViewById(R.id.agenda_end_time);
            agendaMainTime= itemView.findViewById(R.id.agenda_start_time_main_text_view);
            agendaEndMainTime= itemView.findViewById(R.id.agenda_end_time_main_text_view);
            agendaVenue = itemView.findViewById(R.id.agenda_venue);
            venueLayout = itemView.findViewById(R.id.agenda_venue_layout);

            View colorBar = itemView.findViewById(R.id.agenda_cv_3_color_bar);
            LinearLayout mainLayout = itemView.findViewById(R.id.agenda_cv_main_layout);
            // The background colour is set once per holder, not on each bind.
            mainLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey3));

            favLayout = itemView.findViewById(R.id.agenda_cv_3_bottom_calendar_layout);
            liveQuestionLayout = itemView.findViewById(R.id.agenda_cv_3_bottom_live_question_layout);
            favImageView = itemView.findViewById(R.id.agenda_bottom_calendar_image_view);


            favLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Section section = sections.get(getSection());
                    boolean isFav = section.agendaObjArrayList.get(getPositionInSection()).isFav;
                }
            });

            // Hidden when the holder is created; nothing else in this adapter shows it again.
            liveQuestionLayout.setVisibility(View.GONE);
            liveQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            cardView = itemView.findViewById(R.id.agenda_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getSection and getPositionInSection give the holder's current position when
                    // the click happens, so a recycled holder opens the entry it shows now.
                    Section section = sections.get(getSection());

                    String id = section.agendaObjArrayList.get(getPositionInSection()).agendaID;
                    String theEventId = section.agendaObjArrayList.get(getPositionInSection()).eventID;

                    // The fragment receives the entry's agendaID and eventID plus the event menu
                    // object under the keys "agendaID", "eventId" and "object".
                    AgendaDetailFragmentWithTab agendaDetailFragment = new AgendaDetailFragmentWithTab();
                    Bundle args = new Bundle();
                    args.putString("agendaID", id);
                    args.putString("eventId", theEventId);
                    args.putSerializable("object", eventMenuObj);

                    agendaDetailFragment.setArguments(args);

                    // Replaces the content of the event detail container and adds the change to
                    // the back stack, so Back returns to the agenda list.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, agendaDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }


}
