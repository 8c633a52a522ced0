/*
 * Feeds a sticky-header RecyclerView list of sponsors. setSponsorObjs copies the incoming list,
 * splits it into Section runs by sponsor type and notifies the SectioningAdapter, which then asks
 * for section and item counts and creates and binds header and item holders. Each section has one
 * header showing its type and no footer. Item binding fills in the name, the HTML description and
 * the logo, falls back to a default drawable, and tints an icon with
 * EventDetailActivity.themeColor. The header colour, context and activity come through setters and
 * are read at create or bind time, so they should be set before the list is shown.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.activity.EventDetailActivity;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

public class SponsorListingAdapter extends SectioningAdapter {
    Activity activity;
    String backgroundColorCode;
    Context mContext;
    Locale locale;
    String selectedEventId;
    ArrayList<Section> sections;
    /**
     * This field is static, so every adapter instance shares the list from the latest
     * setSponsorObjs call on any of them.
     */
    static List<LocalVariable_V2.sponsorObj> sponsorObjs;
    ImageLoader imageLoader;


    public List<LocalVariable_V2.sponsorObj> getSponsorObjs() {
        return sponsorObjs;
    }

    public void setHeaderBackgroundColor(String backgroundColorCode) {
        this.backgroundColorCode = backgroundColorCode;
    }

    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }

    void setContext(Context mContext) {
        this.mContext = mContext;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    public SponsorListingAdapter() {
        locale = Locale.getDefault();
        sections = new ArrayList<>();
    }


    /**
     * Rebuilds the sections from scratch on each call and drops sponsors whose type is null. Only
     * adjacent runs merge: types A, A, B, A give three sections A, B, A, while A, null, A gives
     * one section of two, because the skipped entry leaves type unchanged.
     */
    public void setSponsorObjs(List<LocalVariable_V2.sponsorObj> sponsorObjs) {
        // The stored list is a new ArrayList, but it holds the same sponsor objects that the
        // sections point to.
        this.sponsorObjs = new ArrayList<>(sponsorObjs);

        String type = null;
        Section section = null;

        sections.clear();

        // Consecutive sponsors of the same type are grouped into one section
        for (LocalVariable_V2.sponsorObj sponsorObj : sponsorObjs) {
            if (sponsorObj.type == null)
                continue;

            if (!sponsorObj.type.equals(type)) {
                if (section != null) {
                    sections.add(section);
                }
                section = new Section();
                type = sponsorObj.type;
                section.sectionTitle = sponsorObj.type;
            }

            if (section != null) {
                section.sponsorObjs.add(sponsorObj);
            }
        }
        // Adds the last open run, which the loop never closes itself. An empty input, or one where
        // every type is null, leaves sections empty.
        if (section != null) {
            sections.add(section);
        }

        // Tells the adapter that every section changed, so counts and views are read again.
        notifyAllSectionsDataSetChanged();
    }


    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        if (sections != null) {
            Section section = sections.get(sectionIndex);
            return section.sponsorObjs.size();
        } else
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
     * Returns an empty view with full width and wrap-content height; the ghost header has nothing
     * to bind.
     */
    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(v);
    }

    @Override
    public SponsorListingAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibitor_cv, parent, false);
        return new ItemViewHolder(view, activity);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_sticker_header, parent, false);
        return new HeaderViewHolder(headerView);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        Section section = sections.get(sectionIndex);
        ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;

        LocalVariable_V2.sponsorObj sponsorObj = section.sponsorObjs.get(itemIndex);

        if (sponsorObj.name != null) {
            itemHolder.companyName.setText(sponsorObj.name);
            itemHolder.companyName.setVisibility(View.VISIBLE);
        } else {
            itemHolder.companyName.setVisibility(View.GONE);
        }

        // Literal "null" text is treated like a missing value here, as it is for imageURL, and any
        // other description is rendered as HTML.
        if (sponsorObj.description != null && !sponsorObj.description.equals("null")) {
            itemHolder.description.setText(Html.fromHtml(sponsorObj.description));
            itemHolder.description.setVisibility(View.VISIBLE);
        } else {
            itemHolder.description.setVisibility(View.GONE);
        }

        // A null URL and a "null" URL both show R.drawable.default_image. Any other value goes to
        // the holder's ImageLoader together with mContext.
        if (sponsorObj.imageURL != null) {
            if (!sponsorObj.imageURL.equals("null")) {
                itemHolder.imageLoader.DisplayImage(sponsorObj.imageURL, itemHolder.exhibitorLogo, 100, mContext);
            } else {
                itemHolder.exhibitorLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.default_image));
            }
        } else {
            itemHolder.exhibitorLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.default_image));
        }

        // Applies the theme tint again on each bind. When themeColor is "null", the base_color
        // tint set in the holder constructor stays. Color.parseColor throws
        // IllegalArgumentException for a string it can't parse as a colour.
        if (!EventDetailActivity.themeColor.equals("null")) {
            itemHolder.imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        Section section = sections.get(sectionIndex);
        HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;

        // Without a usable colour code, the layout's own background is left as it is.
        if (backgroundColorCode != null && !backgroundColorCode.equals("null")) {
            headerHolder.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }

        headerHolder.titleTextView.setText(section.sectionTitle);
    }

    /**
     * Upper-cases only the first character, using the locale captured in the constructor; for
     * example "gold" becomes "Gold". Null or empty input gives an empty string.
     */
    private String capitalize(String str) {
        if (str == null || str.length() <= 0) return "";
        else return str.substring(0, 1).toUpperCase(locale) + str.substring(1);
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView companyName, description;
        CardView cardView;
        ImageLoader imageLoader;
        ImageView exhibitorLogo, imageViewDescription;

        public ItemViewHolder(View itemView, Activity activity) {
            super(itemView);

            // Assigns the enclosing adapter's mContext, so once the first holder exists,
            // onBindItemViewHolder loads default drawables with this item view's context.
            mContext = itemView.getContext();

            // Each holder builds its own ImageLoader on the application context.
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            companyName = itemView.findViewById(R.id.exhibitor_name);
            description = itemView.findViewById(R.id.exhibitor_description);
            exhibitorLogo = itemView.findViewById(R.id.exhibitor_logo);

            imageViewDescription = itemView.findViewById(R.id.exhibitor_cv_description_image);
            if (!EventDetailActivity.themeColor.equals("null")) {
                imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                imageViewDescription.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }

            cardView = itemView.findViewById(R.id.exhibitor_cv);
            cardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }

    }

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
     * One run of same-type sponsors; sectionTitle is the type string that the header shows.
     */
    private class Section {
        String sectionTitle;
        List<LocalVariable_V2.sponsorObj> sponsorObjs;

        public Section() {
            sponsorObjs = new ArrayList<>();
        }
    }

}
