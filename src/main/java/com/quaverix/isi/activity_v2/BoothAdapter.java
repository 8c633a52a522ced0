/*
 * Feeds a sticky-header list of booths grouped into sections by their type, and opens a booth's
 * detail when its card is tapped. setBoothObjs copies the incoming list into the static boothObjs
 * and splits it into Section runs, and every count and bind is read from those sections. animateTo
 * first edits boothObjs in place to match a new list, then rebuilds the sections from the result.
 * The setters for activity, event id and header colour must be called before items are shown or
 * tapped, because the holders and bind methods read those fields.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

public class BoothAdapter extends SectioningAdapter {
    ImageLoader imageLoader;
    Context mContext;
    BoothInterface boothInterface;
    Locale locale = Locale.getDefault();
    /**
     * Static, so every BoothAdapter instance shares this one list, and getBoothObjs returns it
     * directly.
     */
    static List<LocalVariable_V2.boothObj> boothObjs;
    /**
     * A value of null or "null" leaves the header's layout background unchanged.
     */
    String backgroundColorCode;
    /**
     * Derived from boothObjs by setBoothObjs; the section and item indexes used by the base
     * adapter point into this list.
     */
    ArrayList<Section> sections = new ArrayList<>();
    FragmentActivity activity;
    String selectedEventId;

    public List<LocalVariable_V2.boothObj> getBoothObjs() {
        return boothObjs;
    }

    public void setHeaderBackgroundColor(String backgroundColorCode) {
        this.backgroundColorCode = backgroundColorCode;
    }

    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }

    void setmContext(Context context) {
        mContext = context;
    }

    void setBoothInterface(BoothInterface bI) {
        boothInterface = bI;
    }

    void setActivity(FragmentActivity mActivity) {
        activity = mActivity;
    }


    public void setBoothObjs(List<LocalVariable_V2.boothObj> b) {
        // The copy is what animateTo later edits; the grouping below walks the argument b.
        boothObjs = new ArrayList<>(b);
        sections.clear();

        Section section = null;

        String lastTitle = "";

        // Only consecutive items with the same type share a section. For example, types A, A, B, A
        // give three sections: A with 2 items, B with 1 and A with 1. Items with a null type are
        // dropped.
        for (LocalVariable_V2.boothObj e : b) {
            if (e.type == null)
                continue;
            if (!e.type.equals(lastTitle)) {
                if (section != null) sections.add(section);
                section = new Section();
                lastTitle = e.type;
                section.boothTitle = lastTitle;
            }

            if (section != null) {
                section.boothObjs.add(e);
            }
        }

        // Adds the final run, which the loop itself never adds because no later type change
        // follows it.
        if (section != null) {
            sections.add(section);
        }

        // Rebuilding the sections without this notify would leave the list showing the old
        // sections.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        if (sections != null) {
            // sections is set when the object is built and never set to null, so this returns the
            // item count of the section at that index.
            return sections.get(sectionIndex).boothObjs.size();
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

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.exhibitor_cv,
                parent,
                false);
        // The activity is captured for the click handler, so setActivity must be called before the
        // first item is created.
        ItemViewHolder ivh = new ItemViewHolder(v, activity);
        return ivh;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.sponsor_sticker_header,
                parent,
                false);
        return new HeaderViewHolder(v);
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is an empty full-width view standing where the sticky header sits.
        View ghostView = new View(parent.getContext());
        ghostView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(ghostView);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        Section section = sections.get(sectionIndex);

        HeaderViewHolder hvh = (HeaderViewHolder) viewHolder;
        // parseColor runs on every header bind; the same code applies to every section.
        if (backgroundColorCode != null && !backgroundColorCode.equals("null")) {
            hvh.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }

        hvh.titleTextView.setText(section.boothTitle);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        Section item = sections.get(sectionIndex);

        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        LocalVariable_V2.boothObj obj = item.boothObjs.get(itemIndex);

        if (obj.name != null) {
            ivh.companyName.setText(obj.name);
        } else {
            ivh.companyName.setText("");
        }

        if (obj.description != null) {
            // The description is treated as HTML markup, not plain text.
            ivh.description.setText(Html.fromHtml(obj.description));
        } else {
            ivh.description.setText("");
        }

        if (obj.logo != null) {
            // A null logo clears the image, so a recycled holder does not keep the previous
            // booth's logo.
            ivh.imageLoader.DisplayImage(obj.logo, ivh.exhibitorLogo, 100, mContext);
        } else {
            ivh.exhibitorLogo.setImageDrawable(null);
        }

        // This reads themeColor from the EventDetailActivity in the com.quaverix.isi.activity
        // package, not the one in this package.
        if (!com.quaverix.isi.activity.EventDetailActivity.themeColor.equals("null")) {
            ivh.imageViewDescription.setColorFilter(Color.parseColor(com.quaverix.isi.activity.EventDetailActivity.themeColor));
        }
    }

    private String capitalize(String capString) {

        if (capString != null && capString.length() > 0) {
            return capString.substring(0, 1).toUpperCase(locale) + capString.substring(1);
        } else {
            return "";
        }
    }

    private String pad(int c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < c; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private void removeItem(int position) {
        boothObjs.remove(position);
    }

    private void addItem(int position, LocalVariable_V2.boothObj e) {
        boothObjs.add(position, e);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable_V2.boothObj e = boothObjs.remove(fromPosition);
        boothObjs.add(toPosition, e);
    }

    /**
     * Order matters: removals first, so additions and moves work on indexes of items that remain.
     * The final setBoothObjs regroups the result and notifies the list.
     */
    public void animateTo(List<LocalVariable_V2.boothObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        setBoothObjs(boothObjs);
    }


    private void applyAndAnimateRemovals(List<LocalVariable_V2.boothObj> newModels) {
        // Walks backwards so that removing at i never shifts an index still to be visited.
        for (int i = boothObjs.size() - 1; i >= 0; i--) {
            final LocalVariable_V2.boothObj model = boothObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable_V2.boothObj> newModels) {
        // Inserts each missing model at its index in the new list; membership uses the models'
        // equals.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable_V2.boothObj model = newModels.get(i);
            if (!boothObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable_V2.boothObj> newModels) {
        // Moves each surviving model to its index in the new list, going from the end to the
        // start.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable_V2.boothObj model = newModels.get(toPosition);
            final int fromPosition = boothObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView companyName;
        TextView description;
        ImageView exhibitorLogo;
        ImageView imageViewDescription;
        CardView cardView;
        ImageLoader imageLoader;

        public ItemViewHolder(View v, final FragmentActivity activity) {
            super(v);
            // Creating each holder overwrites the adapter's mContext with the parent view's
            // context, which onBindItemViewHolder then passes to DisplayImage.
            mContext = v.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            companyName = (TextView) v.findViewById(R.id.exhibitor_name);
            description = (TextView) v.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView) v.findViewById(R.id.exhibitor_logo);
            imageViewDescription = (ImageView) v.findViewById(R.id.exhibitor_cv_description_image);
            cardView = (CardView) v.findViewById(R.id.exhibitor_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Maps the tapped card back to its booth through its section and its position
                    // within that section.
                    LocalVariable_V2.boothObj obj = sections.get(getSection()).boothObjs.get(getPositionInSection());
                    Fragment fragment = new BoothDetailFragmentWithTab();
                    Bundle args = new Bundle();
                    args.putString("boothID", obj.boothID);
                    args.putString("eventId", selectedEventId);
                    // The whole booth object goes into the arguments, together with its id and the
                    // selected event id.
                    args.putSerializable("selectedBoothObj", obj);
                    fragment.setArguments(args);
                    // Replaces the event detail container and adds the change to the back stack,
                    // so Back returns to this list.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                }
            });
        }
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerLayout;
        public HeaderViewHolder(View v) {
            super(v);
            titleTextView = (TextView) v.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = (LinearLayout) v.findViewById(R.id.sticker_header_linearLayout);
        }
    }

    /**
     * One run of consecutive booths sharing a type, with that type as the header title.
     */
    private class Section {
        String boothTitle;
        List<LocalVariable_V2.boothObj> boothObjs = new ArrayList<>();
    }
}
