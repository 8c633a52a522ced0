/*
 * Shows event sponsors in a RecyclerView under sticky headers, with one header for each run of
 * sponsors that share a title. setSponsorObjs copies the list, splits it into Section objects and
 * notifies the sectioning library. The library then asks for section and item counts and binds
 * views by section and item index. The item holder's constructor fills the shared mContext and
 * imageLoader fields that item binding uses, and its click handler opens a sponsor detail fragment
 * with the sponsor and event ids. animateTo brings the stored list in line with a new one, then
 * rebuilds the sections from the result.
 */
package com.quaverix.isi.activity;

import android.annotation.SuppressLint;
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * The activity must be set before the first item holder is created, because onCreateItemViewHolder
 * passes the field's current value into each holder, and that holder uses it on click.
 */
class SponsorAdapter2 extends SectioningAdapter {

    Locale locale;
    /**
     * Adapter-owned copy of the flat sponsor list in display order; sections are built from it,
     * and animateTo edits it in place.
     */
    private List<LocalVariable.eventSponsorObj> sponsorObjs;
    private String backgroundColorCode;
    /**
     * Groups built by setSponsorObjs; the section and item indexes the library passes in index
     * this list and each Section's own list.
     */
    private ArrayList<Section> sections;
    /**
     * Every ItemViewHolder constructor overwrites this with its view's context, so once an item
     * has been created it holds that context, whatever setmContext stored.
     */
    Context mContext;
    String selectedEventId;
    /**
     * Each ItemViewHolder constructor creates a new instance here and the last one is kept; item
     * binding depends on a holder having been created first, which the library's create-then-bind
     * order provides.
     */
    ImageLoader imageLoader;
    FragmentActivity activity;

    SponsorAdapter2() {
        locale = Locale.getDefault();

        sections = new ArrayList<>();

    }

    public List<LocalVariable.eventSponsorObj> getSponsorObjs() {
        return sponsorObjs;
    }

    /**
     * Colour string handed to Color.parseColor when headers bind, for example "#FF0000"; null
     * leaves the header layout's own background.
     */
    void setHeaderBackgroundColor(String backgroundColorCode) {
        this.backgroundColorCode = backgroundColorCode;
    }

    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }

    void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the list, then groups runs of consecutive sponsors with equal sponsorTitle: titles
     * Gold, Gold, Silver, Gold give three sections of 2, 1 and 1 items, because equal titles that
     * are not adjacent are not merged. To get one header per title, the input needs to be ordered
     * by title.
     */
    void setSponsorObjs(List<LocalVariable.eventSponsorObj> sponsorObjs) {
        this.sponsorObjs = new ArrayList<>(sponsorObjs);

        sections.clear();

        String sectionTitle = null;
        SponsorAdapter2.Section section = null;
        for (LocalVariable.eventSponsorObj sponsorObj : sponsorObjs) {
            // Calls equals on the item's title, so a null sponsorTitle throws
            // NullPointerException; a change of title closes the open section and starts a new
            // one.
            if (!sponsorObj.sponsorTitle.equals(sectionTitle)) {
                if (section != null) {
                    sections.add(section);
                }
                section = new SponsorAdapter2.Section();
                sectionTitle = sponsorObj.sponsorTitle;
                section.sponsorTitle = sectionTitle;
            }
            // The first item always opens a section, since no title equals the starting null
            // sectionTitle.
            if (section != null) {
                section.sponsorObjs.add(sponsorObj);
            }
        }

        // Adds the last open section, which the loop itself never adds; an empty input leaves
        // section null and sections empty.
        if (section != null) {
            sections.add(section);
        }

        // Tells the sectioning library that every section may have changed, so it asks for counts
        // again and rebinds all headers and items.
        notifyAllSectionsDataSetChanged();
    }

    /**
     * One run of sponsors sharing a title, shown under a single header.
     */
    private class Section {
        String sponsorTitle;
        public List<LocalVariable.eventSponsorObj> sponsorObjs;

        Section() {
            this.sponsorObjs = new ArrayList<>();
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
            return section.sponsorObjs.size();
        }
        return 0;
    }

    /**
     * An empty, full-width View returned as the ghost header holder the sticky-headers library
     * asks for; no data is bound to it.
     */
    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View v = li.inflate(R.layout.sponsor_sticker_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View v = li.inflate(R.layout.sponsor_cv, parent, false);
        // Passes the activity field as it is at creation time; the holder keeps that value for its
        // click handler.
        return new ItemViewHolder(v, activity);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {

        Section section = sections.get(sectionIndex);
        ItemViewHolder vh = (ItemViewHolder) viewHolder;
        LocalVariable.eventSponsorObj sponsorObj = section.sponsorObjs.get(itemIndex);

        vh.sponsorNameTextView.setText(capitalize(sponsorObj.name));
        vh.sponsorDescription.setText(Html.fromHtml(sponsorObj.description));
        // Uses the imageLoader and mContext fields that the holder constructors set.
        imageLoader.DisplayImage(sponsorObj.logo, vh.sponsorLogo, 100,mContext);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {

        Section section = sections.get(sectionIndex);
        HeaderViewHolder vh = (HeaderViewHolder) viewHolder;

        // Without a colour code the header keeps its layout background; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (backgroundColorCode != null) {
            vh.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }

        vh.titleTextView.setText(section.sponsorTitle);
    }

    /**
     * Upper-cases only the first character, in the default locale captured at construction: "gold"
     * gives "Gold", and null or empty gives "".
     */
    private String capitalize(String line) {
        if(line != null && line.length() > 0)
            return line.substring(0, 1).toUpperCase(locale) + line.substring(1);
        else return "";
    }

    private class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView sponsorNameTextView, sponsorDescription;
        ImageView sponsorLogo;
        CardView cardView;


        ItemViewHolder(final View itemView, final FragmentActivity activity) {
            super(itemView);

            sponsorNameTextView = itemView.findViewById(R.id.sponsor_name);
            // Writes the adapter's shared fields, not holder fields, replacing mContext and
            // imageLoader each time a holder is built.
            mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());


            sponsorDescription = itemView.findViewById(R.id.sponsor_description);
            sponsorLogo = itemView.findViewById(R.id.sponsor_logo);

            cardView = itemView.findViewById(R.id.sponsor_cv);

            // The handler works out section and position when clicked, not when bound, so it
            // follows the data after any rebuild of the sections.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Section section = sections.get(getSection());
                    LocalVariable.eventSponsorObj selectedObj = section.sponsorObjs.get(getPositionInSection());
                    String selectedSponsorId = selectedObj.id;

                    Fragment selectedFragment = new SponsorDetailFragment();
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    Bundle bundle = new Bundle();
                    // The detail fragment receives the sponsor id and the event id current at
                    // click time under these keys; selectedEventId is null if its setter was never
                    // called.
                    bundle.putString("com.quaverix.event.selectedSponsorId", selectedSponsorId);
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    selectedFragment.setArguments(bundle);

                    // Replaces the content of event_detail_fragment_container and adds the
                    // transaction to the back stack, so Back returns to this list.
                    fragmentManager.beginTransaction()
                            .replace(R.id.event_detail_fragment_container, selectedFragment).addToBackStack(null).commit();

                }
            });
        }
    }

    private class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerLayout;
        HeaderViewHolder(View headerView) {
            super(headerView);
            titleTextView = headerView.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = headerView.findViewById(R.id.sticker_header_linearLayout);
        }
    }

    /**
     * The add, remove and move helpers edit only sponsorObjs and send no notifications. Sections
     * keep their content until setSponsorObjs rebuilds them, which animateTo does last.
     */
    private void removeItem(int index) {
        sponsorObjs.remove(index);
    }

    private void addItem(int index, LocalVariable.eventSponsorObj item) {
        sponsorObjs.add(index, item);
    }

    private void moveItem(int fromPosition, int toPosition) {
        // Removing first shifts later items left by one, so toPosition refers to the list without
        // the moved item: moving index 0 to 1 in [A,C,D] gives [C,A,D].
        final LocalVariable.eventSponsorObj personObj = sponsorObjs.remove(fromPosition);
        sponsorObjs.add(toPosition, personObj);
    }

    // Brings the current list in line with the given one: removals, additions, then moves
    public void animateTo(List<LocalVariable.eventSponsorObj> personObj) {
        // Order matters: removals come first, so additions insert into a list holding only kept
        // items, and moves come last, once both lists hold the same items. Example: current
        // [A,B,C] and target [C,A,D] give [A,C] after removals, [A,C,D] after additions, and
        // [C,A,D] after moving A from 0 to 1.
        applyAndAnimateRemovals(personObj);
        applyAndAnimateAdditions(personObj);
        applyAndAnimateMovedItems(personObj);
        // Passes the edited list back in, which copies it and regroups the sections; this is the
        // only notification the whole reconciliation sends.
        setSponsorObjs(sponsorObjs);

    }

    private void applyAndAnimateRemovals(List<LocalVariable.eventSponsorObj> newPerson) {
        // Walks backward so removing index i never shifts items not yet visited; membership uses
        // the objects' equals.
        for (int i = sponsorObjs.size() - 1; i >= 0; i--) {
            final LocalVariable.eventSponsorObj model = sponsorObjs.get(i);
            if (!newPerson.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.eventSponsorObj> newPerson) {
        // Inserts each missing item at its index in the target list, in ascending order, so
        // earlier inserts are already in place when later indexes are used.
        for (int i = 0, count = newPerson.size(); i < count; i++) {
            final LocalVariable.eventSponsorObj model = newPerson.get(i);
            if (!sponsorObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.eventSponsorObj> newPerson) {
        // Goes from the end of the target list backward, moving each item found at another index
        // to its target index; items absent from the current list, where indexOf gives -1, are
        // skipped.
        for (int toPosition = newPerson.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.eventSponsorObj model = newPerson.get(toPosition);
            final int fromPosition = sponsorObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
