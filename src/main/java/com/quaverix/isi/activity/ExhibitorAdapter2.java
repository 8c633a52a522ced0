/*
 * Shows exhibitors grouped under sticky section headers using the sticky-headers
 * SectioningAdapter, and opens an exhibitor detail fragment when a card is tapped. setExhibitors
 * copies the input into a static list and splits it into sections at each change of the
 * exhibitor's type. It then tells the library that all sections changed. animateTo edits that list
 * in place toward a new list and then rebuilds the sections the same way. The adapter's mContext
 * is written by each new item holder and by setmContext, and both logo loading and the click's
 * fragment transaction use it.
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

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

public class ExhibitorAdapter2 extends SectioningAdapter {
    Locale locale = Locale.getDefault();

    Context mContext;
    /**
     * Static, so getExhibitorObjs on any instance returns the list last set by setExhibitors on
     * any instance.
     */
    static List<LocalVariable.exhibitorObj> exhibitorObjs; //Using static because can be referenced from the ViewHolder.
    ImageLoader imageLoader;
    /**
     * Rebuilt from scratch by each setExhibitors call; the section and item counts given to the
     * library come straight from it.
     */
    ArrayList<Section> sections = new ArrayList<>();
    /**
     * Hex color for section headers; null or the string "null" leaves the header layout's own
     * background.
     */
    String backgroundColorCode ;
    String selectedEventId;
    public List<LocalVariable.exhibitorObj> getExhibitorObjs() {
        return exhibitorObjs;
    }

    ExhibitorInterface exhibitorInterface;

    public void setHeaderBackgroundColor(String hexadecimalColor)
    {
        this.backgroundColorCode = hexadecimalColor;
    }

    void setSelectedEventId(String eventId)
    {
        this.selectedEventId = eventId;
    }


    void setmContext(Context context)
    {
        this.mContext = context;
    }

    void setExhibitorInterface(ExhibitorInterface exhibitorInterface)
    {
        this.exhibitorInterface = exhibitorInterface;
    }




    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int section) {

        // Counts the exhibitors that setExhibitors grouped into the section at that index.
        if(sections!=null)
        {
            return sections.get(section).exhibitorObjs.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public boolean doesSectionHaveHeader(int section) {
        // Every section gets a header, which carries the type title; no section gets a footer.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int section) {
        return false;
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header the library requests is a bare View, full width and wrap-content high,
        // with nothing bound to it.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(v);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibitor_cv, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_sticker_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int section, int position, int itemType) {

        // The library passes section and position already split, so position indexes the section's
        // own list and not the flat list.
        Section sec = sections.get(section);
        ItemViewHolder vh = (ItemViewHolder) viewHolder;
        LocalVariable.exhibitorObj exhibitorObj = sec.exhibitorObjs.get(position);

        vh.companyName.setText(exhibitorObj.exhibitorName);
        vh.description.setText(Html.fromHtml(exhibitorObj.exhibitorDescription));

        // Each item holder has its own ImageLoader, built from the application context in its
        // constructor, while the context passed here is the adapter's shared mContext.
        vh.imageLoader.DisplayImage(exhibitorObj.exhibitorLogo, vh.exhibitorLogo,100,mContext);


        // Skips the tint when the theme color is the string "null"; any other value must parse
        // with Color.parseColor.
        if(!EventDetailActivity.themeColor.equals("null"))
        {
            vh.imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int section, int headerType) {
        Section sec = sections.get(section);
        ExhibitorAdapter2.HeaderViewHolder vh = (ExhibitorAdapter2.HeaderViewHolder) viewHolder;

        // Checks both a Java null (never set) and the string "null" before parsing, so an unset
        // color keeps the layout's background.
        if(backgroundColorCode!=null && !backgroundColorCode.equals("null"))
        {
            vh.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }
        vh.titleTextView.setText(sec.exhibitorTitle);//set the header

    }




    /**
     * Non-static inner class, so the click handler can read the adapter's sections and mContext.
     */
    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {


        final TextView companyName;
        final TextView description;
        ImageView exhibitorLogo;
        ImageLoader imageLoader;
        final ImageView imageViewDescription;
        final CardView cardView;

        public ItemViewHolder(View v) {
            super(v);

            // Overwrites the adapter's mContext with this view's context, which the click handler
            // later casts to an activity; the image loader gets the application context instead.
            mContext = v.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            companyName = (TextView) v.findViewById(R.id.exhibitor_name);
            description = (TextView) v.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView)v.findViewById(R.id.exhibitor_logo);
            imageViewDescription = (ImageView)v.findViewById(R.id.exhibitor_cv_description_image);


            cardView = (CardView)v.findViewById(R.id.exhibitor_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //open exhibitor detail fragment
                    int posInSection = getPositionInSection();
                    // getSection and getPositionInSection map the clicked card back to the same
                    // section and index pair that onBindItemViewHolder used to fill it.
                    LocalVariable.exhibitorObj exhibitorObj = sections.get(getSection()).exhibitorObjs.get(posInSection);
                    String selectedId = exhibitorObj.exhibitorId;
                    Fragment fragment = new ExhibitorDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("com.quaverix.event.selectedExhibitorId", selectedId);
                    // Arguments are the exhibitor id, the attendee id held statically by
                    // ExhibitorFragment3, and the exhibitor's appointment time.
                    args.putString("attendee_id", ExhibitorFragment3.selectedAttendeeId);
                    args.putString("exhibitorAppointmentDateTime", exhibitorObj.exhibitorAppointmentTime);
                    fragment.setArguments(args);

                    // mContext must be an AppCompatActivity with event_detail_fragment_container;
                    // the transaction goes on the back stack so Back returns to the list.
                    AppCompatActivity activity = (AppCompatActivity) ExhibitorAdapter2.this.mContext;
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null).commit();
                }
            });//end of card on click

        }
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        TextView titleTextView;
        LinearLayout headerLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.titleTextView = (TextView)itemView.findViewById(R.id.sponsor_sticker_header_text_view);
            this.headerLayout = (LinearLayout) itemView.findViewById(R.id.sticker_header_linearLayout);
        }
    }

    /**
     * One header's worth of exhibitors: the shared type string as its title and the consecutive
     * exhibitors that carry it, in input order.
     */
    private class Section {

        String exhibitorTitle;

        List<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<>();


    }

    public void setExhibitors(List<LocalVariable.exhibitorObj> exhibitorObjs) {

        // Stores a copy, so later in-place edits by animateTo change this copy and not the
        // caller's list.
        this.exhibitorObjs = new ArrayList<>(exhibitorObjs);
        sections.clear();

        Section section = null;
        // Starts as null so the first item opens the first section, even one with an empty type.
        String currentLetter = null;


        // Starts a new section whenever type differs from the previous item's type, so only
        // adjacent equal types group together: types [A, A, B, A] give three sections, A (2
        // items), B (1) and A (1). A caller wanting one section per type must pass the list sorted
        // by type.
        for (LocalVariable.exhibitorObj CSobj : exhibitorObjs) {
            if (!CSobj.type.equals(currentLetter)) {
                if (section != null) {
                    sections.add(section);
                }

                section = new Section();
                currentLetter = CSobj.type;
                section.exhibitorTitle = CSobj.type;
            }

            if (section != null) {
                section.exhibitorObjs.add(CSobj);
            }

        }

        // Adds the last open section, because the loop only adds a section when a later type
        // change closes it; an empty input leaves sections empty.
        if (section != null) {
            sections.add(section);
        }

        // Tells the library that every section changed, so it re-reads the section and item
        // counts.
        notifyAllSectionsDataSetChanged();
    }


    private String capitalize(final String line) {
        // Upper-cases the first character with the default locale and keeps the rest: "booth"
        // gives "Booth"; null or "" gives "".
        if(line != null && line.length() > 0) {
            return line.substring(0, 1).toUpperCase(locale) + line.substring(1);
        }
        return "";
    }

    /**
     * Returns n spaces, so pad(3) is "   "; a zero or negative n gives "".
     */
    private String pad(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    // below is the animation part
    private void removeItem(int position) {
        exhibitorObjs.remove(position);
    }

    private void addItem(int position, LocalVariable.exhibitorObj model) {
        exhibitorObjs.add(position, model);
    }

    private void moveItem(int fromPosition, int toPosition) {
        // Removes before inserting, so toPosition counts positions in the list without the moved
        // item.
        final LocalVariable.exhibitorObj model = exhibitorObjs.remove(fromPosition);
        exhibitorObjs.add(toPosition, model);
    }

    /**
     * Edits the static list in place to match models in three passes, removals, then additions,
     * then moves, and then rebuilds the sections. Tracing current [a, b, c] to new [c, a, d]: the
     * removal pass drops b, giving [a, c]; the addition pass inserts d at 2, giving [a, c, d]; the
     * move pass puts a at 1, giving [c, a, d]. Matching uses equals, through contains and indexOf.
     */
    public void animateTo(List<LocalVariable.exhibitorObj>  models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        // Rebuild the sections from the updated list and notify in section terms.
        setExhibitors(exhibitorObjs);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.exhibitorObj>newModels) {
        // Walks from the end, so removing index i never shifts the indexes still to be visited.
        for (int i = exhibitorObjs.size() - 1; i >= 0; i--) {
            final LocalVariable.exhibitorObj model = exhibitorObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.exhibitorObj>newModels) {
        // Inserts each missing model at its index in the new list; models already present stay
        // where they are until the move pass.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.exhibitorObj model = newModels.get(i);
            if (!exhibitorObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.exhibitorObj>newModels) {
        // Goes from the last target index down, moving each model whose current index differs from
        // its place in the new list.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.exhibitorObj model = newModels.get(toPosition);
            final int fromPosition = exhibitorObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


}
