/*
 * Shows exhibitors in a sticky-header list grouped by their type, and opens an exhibitor's detail
 * fragment when its card is tapped. setExhibitorListingObjs copies the flat list into a static
 * field, splits it into Section runs and notifies the view; the bind methods read those sections
 * by section and item index. The setters for activity, event id, menu object and header color must
 * be called before views are created or tapped, since the holders and bind methods read those
 * fields then. animateTo reshapes the flat list to match a new one and then rebuilds the sections
 * from it.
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.activity.EventDetailActivity;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

public class ExhibitorListingAdapter extends SectioningAdapter {
    Context mContext;
    FragmentActivity activity;
    ImageLoader imageLoader;
    ArrayList<Section> sections;
    /**
     * Static, so every adapter instance shares the flat list that was last set or reshaped.
     */
    static List<LocalVariable_V2.exhibitorListingObj> exhibitorListingObjs;
    Locale locale;

    LocalVariable_V2.eventMenuObj eventMenuObj;
    /**
     * backgroundColorCode is applied to headers only when it is neither null nor the text "null".
     */
    String selectedEventId, backgroundColorCode;

    public List<LocalVariable_V2.exhibitorListingObj> getExhibitorListingObjs() {
        return exhibitorListingObjs;
    }

    public void setHeaderBackgroundColor(String backgroundColorCode) {
        this.backgroundColorCode = backgroundColorCode;
    }
    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }
    void setContext(Context mContext){
        this.mContext = mContext;
    }
    void setEventMenuObj(LocalVariable_V2.eventMenuObj obj){
        this.eventMenuObj = obj;
    }
    /**
     * The activity is handed to each ItemViewHolder when the holder is created, so setting it
     * later does not affect holders already made.
     */
    void setActivity(FragmentActivity activity){
        this.activity = activity;
    }

    public void setExhibitorListingObjs(List<LocalVariable_V2.exhibitorListingObj> exhibitorListingObjs) {
        // The field holds a copy, while the sections below are built from the caller's list
        // itself.
        this.exhibitorListingObjs = new ArrayList<>(exhibitorListingObjs);

        // Sections cover consecutive runs of equal type. Types A, A, B, A give three sections: A
        // with two items, B with one and A with one. Items whose type is null appear in no
        // section, though they stay in the flat copy.
        sections.clear();
        {
            Section section = null;
            String key = "";
            for (LocalVariable_V2.exhibitorListingObj obj : exhibitorListingObjs) {
                if(obj.type != null) {
                    if (!obj.type.equals(key)) {
                        if (section != null) sections.add(section);
                        section = new Section();
                        key = obj.type;
                        section.exhibitorTitle = key;
                    }
                    if (section != null) section.exhibitorListingObjs.add(obj);
                }
            }
            if (section != null) sections.add(section);
        }

        notifyAllSectionsDataSetChanged();
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        ImageLoader imageLoader;
        TextView companyName,description;
        ImageView exhibitorLogo,imageViewDescription;
        CardView cardView;
        public ItemViewHolder(View itemView, final FragmentActivity activity) {
            super(itemView);
            // Overwrites the adapter's mContext with the view's context, which
            // onBindItemViewHolder then uses for drawables and image loading.
            mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            companyName = (TextView)itemView.findViewById(R.id.exhibitor_name);
            description = (TextView)itemView.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView)itemView.findViewById(R.id.exhibitor_logo);

            imageViewDescription = (ImageView)itemView.findViewById(R.id.exhibitor_cv_description_image);
            // The theme color text "null" means no theme color, so the base color resource is
            // used. Any other value is parsed as a color.
            if (!EventDetailActivity.themeColor.equals("null")) {
                imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                imageViewDescription.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }

            cardView = (CardView)itemView.findViewById(R.id.exhibitor_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new ExhibitorListingDetailFragmentWithTab();
                    Bundle bundle = new Bundle();
                    bundle.putString("eventId",selectedEventId);
                    // getSection and getPositionInSection are read at click time, so a recycled
                    // holder opens the item it currently shows.
                    bundle.putString("exhibitorListingId", sections.get(getSection()).exhibitorListingObjs.get(getPositionInSection()).id);
                    bundle.putSerializable("object",eventMenuObj);
                    fragment.setArguments(bundle);
                    // The transaction is added to the back stack, so the back button returns to
                    // this list.
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container,fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerLayout;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView)itemView.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.sticker_header_linearLayout);
        }
    }

    public ExhibitorListingAdapter() {
        super();
        sections = new ArrayList<>();
        locale = Locale.getDefault();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        if (sections != null) {
            return sections.get(sectionIndex).exhibitorListingObjs.size();
        }else
            return 0;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is an empty full-width view.
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibitor_cv, parent, false);
        return new ItemViewHolder(view,activity);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_sticker_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        Section section = sections.get(sectionIndex);
        ItemViewHolder ivh = (ItemViewHolder)viewHolder;
        LocalVariable_V2.exhibitorListingObj object = section.exhibitorListingObjs.get(itemIndex);

        // The booth name is hidden only when null, while description and icon also treat the text
        // "null" as missing.
        if (object.boothName != null){
            ivh.companyName.setText(object.boothName);
            ivh.companyName.setVisibility(View.VISIBLE);
        }else
            ivh.companyName.setVisibility(View.GONE);

        if (object.description != null){
            if (!object.description.equals("null")) {
                // The description is HTML and is rendered as styled text.
                ivh.description.setText(Html.fromHtml(object.description));
                ivh.description.setVisibility(View.VISIBLE);
            }else
                ivh.description.setVisibility(View.GONE);
        }else
            ivh.description.setVisibility(View.GONE);

        if (object.iconURL != null){
            if (!object.iconURL.equals("null")) {
                ivh.imageLoader.DisplayImage(object.iconURL,ivh.exhibitorLogo,100, mContext);
            }else{
                // Setting the default image replaces any logo a recycled holder showed before.
                ivh.exhibitorLogo.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.default_image));
            }
        }else{
            ivh.exhibitorLogo.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.default_image));
        }
        // Reapplied on each bind. When the theme is "null", the filter set in the holder's
        // constructor stays.
        if (!EventDetailActivity.themeColor.equals("null")) {
            ivh.imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        Section section = sections.get(sectionIndex);
        HeaderViewHolder hvh = (HeaderViewHolder) viewHolder;
        // Without a usable color, the header keeps whatever background it already has.
        if (backgroundColorCode != null) {
            if (!backgroundColorCode.equals("null"))
                hvh.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }
        hvh.titleTextView.setText(capitalize(section.exhibitorTitle));
    }

    /**
     * Upper-cases only the first character, using the default locale captured in the constructor:
     * "gold sponsor" becomes "Gold sponsor". Null or zero-length input returns an empty result.
     */
    private String capitalize(String input) {
        String output = "";
        if (input != null && input.length() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(input.substring(0,1).toUpperCase(locale));
            sb.append(input.substring(1));
            output = sb.toString();
        }
        return output;
    }

    /**
     * Returns size spaces, so pad(3) gives three spaces; zero or a negative size gives no
     * characters.
     */
    private String pad(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Container for a section of the list: the section title and its items
     */
    private static class Section {
        String exhibitorTitle;
        List<LocalVariable_V2.exhibitorListingObj> exhibitorListingObjs = new ArrayList<>();
    }

    /**
     * These helpers change only the static flat list; the sections are rebuilt later by
     * setExhibitorListingObjs.
     */
    private void removeItem(int position) {
        exhibitorListingObjs.remove(position);
    }

    private void addItem(int position, LocalVariable_V2.exhibitorListingObj exhibitorListingObj) {
        exhibitorListingObjs.add(position, exhibitorListingObj);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable_V2.exhibitorListingObj exhibitorListingObj = exhibitorListingObjs.remove(fromPosition);
        exhibitorListingObjs.add(toPosition,exhibitorListingObj);
    }

    /**
     * Example, going from current [a, b, c] to new [c, a, d]. Removals drop b, giving [a, c];
     * additions insert d at index 2, giving [a, c, d]; moves, working from the end, take a from
     * index 0 to 1, giving [c, a, d]. Membership checks use the objects' equals.
     */
    public void animateTo(List<LocalVariable_V2.exhibitorListingObj> exhibitorListingObjs_ ) {
        applyAndAnimateRemovals(exhibitorListingObjs_);
        applyAndAnimateAdditions(exhibitorListingObjs_);
        applyAndAnimateMovedItems(exhibitorListingObjs_);
        // Passes the reshaped static field, not the argument, so the sections are rebuilt from the
        // list the three passes produced.
        setExhibitorListingObjs(exhibitorListingObjs);
    }

    private void applyAndAnimateRemovals(List<LocalVariable_V2.exhibitorListingObj> newModels) {
        // Walking backwards means a removal never shifts an index not yet visited.
        for (int i = exhibitorListingObjs.size() - 1; i >= 0; i--) {
            final LocalVariable_V2.exhibitorListingObj model = exhibitorListingObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable_V2.exhibitorListingObj> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable_V2.exhibitorListingObj model = newModels.get(i);
            if (!exhibitorListingObjs.contains(model)) {
                // Inserts the model at its index in the new list, which relies on the earlier
                // items already being in place.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable_V2.exhibitorListingObj> newModels) {
        // Target positions are filled from the last one down; each model found at another index is
        // moved to its target.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable_V2.exhibitorListingObj model = newModels.get(toPosition);
            final int fromPosition = exhibitorListingObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
