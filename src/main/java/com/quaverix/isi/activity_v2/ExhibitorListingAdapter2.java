/*
 * Shows exhibitors in a sticky-header list, grouping consecutive entries that share a type into
 * sections, each with a capitalized title header and one card per exhibitor.
 * setExhibitorListingObjs copies the incoming list into a static list, rebuilds the sections from
 * it and refreshes the view. The binding methods then read those sections by section index and
 * item index. The event id, menu object, activity and header color come in through setters and are
 * read later, when headers are bound and cards are tapped, so they must be set before the list is
 * shown. animateTo edits the flat list with item-level notifications and then regroups it into
 * sections.
 */
package com.quaverix.isi.activity_v2;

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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

public class ExhibitorListingAdapter2 extends SectioningAdapter {
    String backgroundColorCode,selectedEventId;
    Context mContext;
    ImageLoader imageLoader;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    FragmentActivity activity;
    /**
     * Static, so every instance of this adapter shares one list, and the latest call to
     * setExhibitorListingObjs on any instance replaces it.
     */
    static List<LocalVariable_V2.exhibitorListingObj> exhibitorListingObjs;
    Locale locale = Locale.getDefault();

    /**
     * Rebuilt from scratch by setExhibitorListingObjs. Its order is the order of sections on
     * screen, and each section holds the same item objects as the flat list.
     */
    ArrayList<Section> sections = new ArrayList<>();

    public List<LocalVariable_V2.exhibitorListingObj> getExhibitorListingObjs() {
        return exhibitorListingObjs;
    }

    public void setHeaderBackgroundColor(String backgroundColorCode){
        this.backgroundColorCode = backgroundColorCode;
    }

    /**
     * Holds the header title and its container, whose background onBindHeaderViewHolder may
     * recolor.
     */
    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerLayout;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.sticker_header_linearLayout);
        }
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {

        CardView cardView;
        TextView companyName;
        TextView description;
        ImageView exhibitorLogo;
        ImageView imageViewDescription;

        ImageLoader imageLoader;

        public ItemViewHolder(View itemView,FragmentActivity activity) {
            super(itemView);

            // Writes the adapter's shared mContext, so once any card holder exists,
            // onBindItemViewHolder loads the default logo through this view's context rather than
            // the one given to setContext.
            mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            companyName = (TextView) itemView.findViewById(R.id.exhibitor_name);
            description = (TextView) itemView.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView) itemView.findViewById(R.id.exhibitor_logo);
            imageViewDescription = (ImageView) itemView.findViewById(R.id.exhibitor_cv_description_image);
            // The theme color is compared with the literal text "null". Any other value goes to
            // Color.parseColor, which throws IllegalArgumentException if it is not a recognized
            // color string.
            if(!EventDetailActivity.themeColor.equals("null")){
                imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }else {
                imageViewDescription.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }
            cardView = (CardView)itemView.findViewById(R.id.exhibitor_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new ExhibitorListingDetailFragmentWithTab();
                    Bundle bundle = new Bundle();
                    bundle.putString("eventId", selectedEventId);
                    // The item is looked up at tap time from the section and position the holder
                    // is bound to at that moment, so a recycled card opens the exhibitor it
                    // currently shows.
                    bundle.putString("exhibitorListingId", sections.get(ItemViewHolder.this.getSection()).exhibitorListingObjs.get(ItemViewHolder.this.getPositionInSection()).id);
                    bundle.putSerializable("object", eventMenuObj);
                    bundle.putString("type", "exhibitor");
                    fragment.setArguments(bundle);
                    // Replaces the event detail container with the tabbed detail fragment and adds
                    // the change to the back stack, so Back returns to this list. Here activity is
                    // the constructor argument, not the adapter field.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                }
            });
        }
    }

    void setSelectedEventId(String selectedEventId){
        this.selectedEventId = selectedEventId;
    }

    void setContext(Context context){
        mContext = context;
    }

    void setEventMenuObj(LocalVariable_V2.eventMenuObj eventMenuObj){
        this.eventMenuObj = eventMenuObj;
    }

    void setActivity(FragmentActivity fragmentActivity){
        activity = fragmentActivity;
    }

    /**
     * Items are grouped by runs, not sorted: types A, A, B, A give three sections, A with two
     * items, B with one, then A with one. To get one section per type, the list must already be
     * ordered by type. An empty list leaves no sections.
     */
    public void setExhibitorListingObjs(List<LocalVariable_V2.exhibitorListingObj> exhibitorList) {
        exhibitorListingObjs = new ArrayList<LocalVariable_V2.exhibitorListingObj>(exhibitorList);
        sections.clear();
        String currentTitle = "";
        Section currentSection = null;
        for(final LocalVariable_V2.exhibitorListingObj eAWF : exhibitorList){
            // A missing type is written back onto the item itself as "exhibitor", so the caller's
            // objects change too and that item joins an "exhibitor" section.
            if(eAWF.type == null){
                eAWF.type = "exhibitor";
            }
            if(eAWF.type != null) {
                // A type that differs from the previous item's starts a new section, and the
                // finished section is stored first.
                if (!eAWF.type.equals(currentTitle)) {
                    if (currentSection != null) {
                        sections.add(currentSection);
                    }
                    currentSection = new Section();
                    currentTitle = eAWF.type;
                    currentSection.exhibitorTitle = currentTitle;
                }
                if (currentSection != null) {
                    currentSection.exhibitorListingObjs.add(eAWF);
                }
            }
        }
        // The last section is stored only here, because the loop stores a section only when the
        // next one begins.
        if(currentSection != null){
            sections.add(currentSection);
        }
        // Refreshes every section at once rather than reporting individual changes.
        notifyAllSectionsDataSetChanged();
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
        if(sections != null) {
            return sections.get(sectionIndex).exhibitorListingObjs.size();
        }else{
            return 0;
        }
    }

    /**
     * Returns a bare full-width view with wrapped height as the ghost header holder that the
     * sectioning library asks for.
     */
    @NonNull
    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(@NonNull ViewGroup parent) {
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(v);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int itemType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.exhibitor_cv, parent, false);
        // Passes the activity field, so setActivity must run before cards are created; otherwise
        // taps on those cards throw a NullPointerException.
        return new ExhibitorListingAdapter2.ItemViewHolder(view,activity);
    }

    @NonNull
    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(@NonNull ViewGroup parent, int headerType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.sponsor_sticker_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(@NonNull SectioningAdapter.ItemViewHolder itemViewHolder, int sectionIndex, int itemIndex, int itemType) {
        Section s = sections.get(sectionIndex);
        ExhibitorListingAdapter2.ItemViewHolder viewHolder = (ExhibitorListingAdapter2.ItemViewHolder) itemViewHolder;
        LocalVariable_V2.exhibitorListingObj eAWF = s.exhibitorListingObjs.get(itemIndex);

        // A null name hides the field, while description and logo also treat the literal string
        // "null" as absent.
        if (eAWF.companyName != null) {
            viewHolder.companyName.setText(eAWF.companyName);
            viewHolder.companyName.setVisibility(View.VISIBLE);
        } else {
            viewHolder.companyName.setVisibility(View.GONE);
        }

        // The description is rendered through Html.fromHtml, so markup in it becomes formatting.
        if (eAWF.companyDescription != null && !eAWF.companyDescription.equals("null")) {
            viewHolder.description.setText(Html.fromHtml(eAWF.companyDescription));
            viewHolder.description.setVisibility(View.VISIBLE);
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }

        // A null or "null" logo falls back to the default drawable, which also replaces any logo
        // left over from a recycled card. Otherwise ImageLoader loads the image from the URL.
        if (eAWF.companyLogo != null) {
            if (!eAWF.companyLogo.equals("null")) {
                viewHolder.imageLoader.DisplayImage(eAWF.companyLogo, viewHolder.exhibitorLogo, 100, mContext);
            } else {
                viewHolder.exhibitorLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.default_image));
            }
        } else {
            viewHolder.exhibitorLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.default_image));
        }
        // Reapplies the theme tint on each bind. When the theme is "null", the base tint set in
        // the holder constructor stays.
        if(!EventDetailActivity.themeColor.equals("null")){
            viewHolder.imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onBindHeaderViewHolder(@NonNull SectioningAdapter.HeaderViewHolder headerViewHolder, int sectionIndex, int headerType) {
        Section s = sections.get(sectionIndex);
        HeaderViewHolder viewHolder = (HeaderViewHolder) headerViewHolder;
        // The header keeps its layout background unless a color other than null or "null" has been
        // set.
        if(backgroundColorCode != null && !backgroundColorCode.equals("null"))
            viewHolder.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        viewHolder.titleTextView.setText(capitalize(s.exhibitorTitle));
    }

    /**
     * One sticky-header group: its title is the shared type, and its list holds that run of items
     * in input order.
     */
    private class Section {
        String exhibitorTitle;
        List<LocalVariable_V2.exhibitorListingObj> exhibitorListingObjs = new ArrayList<>();
    }
    /**
     * Upper-cases only the first character, using the locale captured when the adapter was
     * created, so "sponsor" becomes "Sponsor". Null or empty input gives "".
     */
    private String capitalize(String t) {
        if (t == null || t.length() <= 0) {
            return "";
        }

        String firstChar = t.substring(0, 1);
        String remainder = t.substring(1);
        return firstChar.toUpperCase(locale) + remainder;
    }

    /**
     * Returns c spaces, so 3 gives three blanks, and zero or a negative count gives an empty
     * string.
     */
    private String pad(int c) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < c; i++) {
            buf.append(' ');
        }
        return buf.toString();
    }

    /**
     * These helpers change the shared flat list and report the change to RecyclerView at that same
     * flat position.
     */
    private void removeItem(int position) {
        exhibitorListingObjs.remove(position);
        notifyItemRemoved(position);
    }

    private void addItem(int position, LocalVariable_V2.exhibitorListingObj model) {
        exhibitorListingObjs.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable_V2.exhibitorListingObj model = exhibitorListingObjs.remove(fromPosition);
        exhibitorListingObjs.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removals, then additions, then moves bring the flat list to the new order. Example: current
     * A, B, C and new C, A. B is removed, giving A, C. Nothing is added. Walking from the end, A
     * moves from 0 to 1, giving C, A.
     */
    public void animateTo(List<LocalVariable_V2.exhibitorListingObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        // Passes its own list back in, which copies and regroups it, so the sections match the new
        // order.
        setExhibitorListingObjs(exhibitorListingObjs);
    }

    private void applyAndAnimateRemovals(List<LocalVariable_V2.exhibitorListingObj> newModels) {
        // Walks backward so that removing an item does not shift the indexes still to be visited.
        // Items are matched by equals, through contains.
        for (int i = exhibitorListingObjs.size() - 1; i >= 0; i--) {
            final LocalVariable_V2.exhibitorListingObj model = exhibitorListingObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable_V2.exhibitorListingObj> newModels) {
        // Inserts each missing item at its index in the new list. Going forward means the earlier
        // items are already in place.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable_V2.exhibitorListingObj model = newModels.get(i);
            if (!exhibitorListingObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable_V2.exhibitorListingObj> newModels) {
        // Walks the new list from the end and moves each item from its current index to its
        // target. Items that are not found, index -1, are skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable_V2.exhibitorListingObj model = newModels.get(toPosition);
            final int fromPosition = exhibitorListingObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
