/*
 * Shows exhibitors in a RecyclerView under sticky headers, with one header for each run of
 * exhibitors that share a type. setExhibitors copies the list into a static field, builds Section
 * groups and notifies the sectioning library. The library then asks for counts and binds headers
 * and items by section and item index. Each item holder creates its own ImageLoader, writes its
 * context into mContext and opens an exhibitor detail fragment when its card is clicked. animateTo
 * brings the stored list in line with a new one, reporting each single change, and then regroups
 * the sections.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * Item views need a context that is an AppCompatActivity, because clicks cast mContext to one to
 * reach its fragment manager.
 */
public class SponsorAdapterV2 extends SectioningAdapter {
    Locale locale;
    /**
     * Static, so every instance of this adapter shares one list: setExhibitors on any instance
     * replaces it, and getExhibitorObjs returns it for all of them.
     */
    static List<LocalVariable.exhibitorObj> exhibitorObjs;
    String backgroundColorCode;
    /**
     * Groups built by setExhibitors, indexed by the section index the library passes in.
     */
    ArrayList<Section> sections;
    /**
     * Each ItemViewHolder constructor overwrites this with its view's context; item binding and
     * click handling read that value.
     */
    Context mContext;
    String selectedEventId;
    ImageLoader imageLoader;


    ExhibitorInterface exhibitorInterface;


    public List<LocalVariable.exhibitorObj> getExhibitorObjs() {
        return exhibitorObjs;
    }

    public void setHeaderBackgroundColor(String backgroundColorCode) {
        this.backgroundColorCode = backgroundColorCode;
    }

    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }

    void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    void setExhibitorInterface(ExhibitorInterface exhibitorInterface) {
        this.exhibitorInterface = exhibitorInterface;
    }

    public SponsorAdapterV2() {
        locale = Locale.getDefault();
        sections = new ArrayList<>();
    }

    /**
     * Copies the list, then groups consecutive exhibitors with equal type: types Booth, Booth,
     * Food, Booth give three sections of 2, 1 and 1 items, because equal types that are not
     * adjacent are not merged.
     */
    public void setExhibitors(List<LocalVariable.exhibitorObj> exhibitorObjs) {
        this.exhibitorObjs = new ArrayList<>(exhibitorObjs);

        sections.clear();

        String sectionTitle = "";
        Section section = null;
        for (LocalVariable.exhibitorObj exhibitorObj : exhibitorObjs) {
            // The null check opens a section for the first item even when its type equals the
            // starting empty title; on later items a null type throws NullPointerException at
            // equals.
            if (section == null || !exhibitorObj.type.equals(sectionTitle)) {
                if (section != null) {
                    sections.add(section);
                }
                section = new Section();
                sectionTitle = exhibitorObj.type;
                section.exhibitorTitle = sectionTitle;
            }
            // The first item always opens a section, so every item is added to one.
            if (section != null) {
                section.exhibitorObjs.add(exhibitorObj);
            }
        }

        // Adds the final open section; an empty input leaves sections empty.
        if (section != null) {
            sections.add(section);
        }

        // Asks the library to query all section and item counts again and rebind every header and
        // item.
        notifyAllSectionsDataSetChanged();
    }

    /**
     * A run of exhibitors sharing a type, shown under one header titled with that type.
     */
    private class Section {
        String exhibitorTitle;
        public List<LocalVariable.exhibitorObj> exhibitorObjs;

        Section() {
            this.exhibitorObjs = new ArrayList<>();
        }

    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        if (sections != null) {
            Section section = sections.get(sectionIndex);
            return section.exhibitorObjs.size();
        }
        return 0;
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    @Override
    public SponsorAdapterV2.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View v = li.inflate(R.layout.sponsor_sticker_header, parent, false);
        return new SponsorAdapterV2.HeaderViewHolder(v);
    }

    @Override
    public SponsorAdapterV2.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // Item rows use exhibitor_cv, while headers use sponsor_sticker_header.
        View v = li.inflate(R.layout.exhibitor_cv, parent, false);
        return new SponsorAdapterV2.ItemViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        // Binds the name, the HTML-parsed description and the logo of the exhibitor at the given
        // section and item index, loading the logo through the holder's own ImageLoader.
        Section section = sections.get(sectionIndex);
        SponsorAdapterV2.ItemViewHolder vh = (SponsorAdapterV2.ItemViewHolder) viewHolder;
        LocalVariable.exhibitorObj exhibitorObj = section.exhibitorObjs.get(itemIndex);

        vh.companyName.setText(exhibitorObj.exhibitorName);
        vh.description.setText(Html.fromHtml(exhibitorObj.exhibitorDescription));
        vh.imageLoader.DisplayImage(exhibitorObj.exhibitorLogo, vh.exhibitorLogo, 100,mContext);

        // EventDetailActivity.themeColor is a static string in which the text "null" means no
        // theme colour; any other value goes to Color.parseColor and tints the description icon.
        boolean useThemeColor = !EventDetailActivity.themeColor.equals("null");
        if(useThemeColor) {
            vh.imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        Section section = sections.get(sectionIndex);
        SponsorAdapterV2.HeaderViewHolder vh = (SponsorAdapterV2.HeaderViewHolder) viewHolder;

        // Skips both a null code and the literal string "null", leaving the header layout's own
        // background.
        if (backgroundColorCode != null && !backgroundColorCode.equals("null")) {
            vh.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }

        vh.titleTextView.setText(section.exhibitorTitle);
    }


    /**
     * Upper-cases the first character using the locale captured at construction: "booth" gives
     * "Booth", and null or empty gives "".
     */
    private String capitalize(String line) {
        if(line != null && line.length() > 0)
            return line.substring(0, 1).toUpperCase(locale) + line.substring(1);
        else return "";
    }

    /**
     * Returns c spaces, so 3 gives a string of three spaces; zero or a negative count gives an
     * empty string.
     */
    private String pad(int c) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < c; i++) {
            buf.append(' ');
        }
        return buf.toString();
    }

    /**
     * Holder for one exhibitor card, with its own ImageLoader created from the application
     * context.
     */
    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView companyName, description;
        ImageView exhibitorLogo;
        ImageView imageViewDescription;
        CardView cardView;
        ImageLoader imageLoader;


        public ItemViewHolder(final View itemView) {
            super(itemView);
            // Sets the adapter's mContext, not a holder field, so the last holder built decides
            // the context used by binding and by every click.
            mContext = itemView.getContext();

            imageLoader = new ImageLoader(mContext.getApplicationContext());

            companyName = itemView.findViewById(R.id.exhibitor_name);

            description = itemView.findViewById(R.id.exhibitor_description);
            exhibitorLogo = itemView.findViewById(R.id.exhibitor_logo);
            imageViewDescription = itemView.findViewById(R.id.exhibitor_cv_description_image);

            cardView = itemView.findViewById(R.id.exhibitor_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Section and position are worked out at click time from the holder's current
                    // adapter position, so a regrouped list still maps to the right exhibitor.
                    Section section = sections.get(getSection());
                    LocalVariable.exhibitorObj exhibitorObj = section.exhibitorObjs.get(getPositionInSection());
                    String exhibitorId = exhibitorObj.exhibitorId;

                    Fragment selectedFragment = new ExhibitorDetailFragment();
                    // The cast needs the latest holder's view context to be an AppCompatActivity;
                    // any other context throws ClassCastException.
                    FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
                    Bundle bundle = new Bundle();
                    // The detail fragment reads, under these keys, the exhibitor id, the attendee
                    // id that ExhibitorFragment holds statically at click time, and the
                    // exhibitor's appointment time.
                    bundle.putString("com.quaverix.event.selectedExhibitorId", exhibitorId);
                    bundle.putString("attendee_id", ExhibitorFragment.selectedAttendeeId);
                    bundle.putString("exhibitorAppointmentDateTime", exhibitorObj.exhibitorAppointmentTime);
                    selectedFragment.setArguments(bundle);

                    // Replaces event_detail_fragment_container and adds the transaction to the
                    // back stack, so Back returns to this list.
                    fragmentManager.beginTransaction()
                            .replace(R.id.event_detail_fragment_container, selectedFragment).addToBackStack(null).commit();

                }
            });
        }
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerLayout;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            titleTextView = headerView.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = headerView.findViewById(R.id.sticker_header_linearLayout);
        }
    }



    /**
     * Each helper edits the static list and reports the single change to the RecyclerView at the
     * same flat index.
     */
    private void removeItem(int index) {
        exhibitorObjs.remove(index);
        notifyItemRemoved(index);
    }

    private void addItem(int index, LocalVariable.exhibitorObj item) {
        exhibitorObjs.add(index, item);
        notifyItemInserted(index);
    }

    private void moveItem(int fromPosition, int toPosition) {
        // Removing first shifts later items, so toPosition indexes the list without the moved
        // item: moving 0 to 1 in [A,C,D] gives [C,A,D].
        final LocalVariable.exhibitorObj personObj = exhibitorObjs.remove(fromPosition);
        exhibitorObjs.add(toPosition, personObj);
        notifyItemMoved(fromPosition, toPosition);
    }

    // Brings the current list in line with the given one: removals, additions, then moves
    public void animateTo(List<LocalVariable.exhibitorObj> personObj) {
        // Removals run first so additions insert into a list of kept items only, and moves run
        // last, once both lists hold the same items: current [A,B,C] with target [C,A,D] becomes
        // [A,C], then [A,C,D], then [C,A,D].
        applyAndAnimateRemovals(personObj);
        applyAndAnimateAdditions(personObj);
        applyAndAnimateMovedItems(personObj);
        // Regroups the reconciled list by passing the static list to setExhibitors, which copies
        // it, rebuilds the sections and notifies all sections.
        setExhibitors(exhibitorObjs);

    }

    private void applyAndAnimateRemovals(List<LocalVariable.exhibitorObj> newPerson) {
        // Goes backward so each removal leaves the indexes not yet visited unchanged; contains
        // relies on the objects' equals.
        for (int i = exhibitorObjs.size() - 1; i >= 0; i--) {
            final LocalVariable.exhibitorObj model = exhibitorObjs.get(i);
            if (!newPerson.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.exhibitorObj> newPerson) {
        // Inserts each missing item at its target index, in ascending order.
        for (int i = 0, count = newPerson.size(); i < count; i++) {
            final LocalVariable.exhibitorObj model = newPerson.get(i);
            if (!exhibitorObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.exhibitorObj> newPerson) {
        // Starting from the end of the target list, moves each item found at another index to its
        // target index; items not found are skipped.
        for (int toPosition = newPerson.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.exhibitorObj model = newPerson.get(toPosition);
            final int fromPosition = exhibitorObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
