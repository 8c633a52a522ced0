/*
 * Groups a list of sponsors into sticky-header sections by type and binds each section's header
 * and sponsor cards for the stickyheaders SectioningAdapter. setSponsorObjs builds the sections
 * list, and every count, bind and click method indexes into it. The header colour, event id and
 * activity setters must be called before binding or clicks, because the header views and the click
 * handler read them. Tapping a card opens SponsorDetailFragment for that sponsor in the host
 * activity's fragment container, passing the event id and the sponsor object.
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
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

public class SponsorAdapterV2 extends SectioningAdapter {

    @Override
    public int getNumberOfSections() {
        return this.sections.size();
    }

    String backgroundColorCode;
    public void setHeaderBackgroundColor(String hex){this.backgroundColorCode = hex;}

    String selectedEventId;

    void setSelectedEventId(String data){selectedEventId = data;}

    Context  mContext;
    FragmentActivity activity;

    void setContext(Context data){mContext = data;}
    void setActivity(FragmentActivity data){activity = data;}


    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // The count comes from the section at sectionIndex as built by setSponsorObjs.
        if(this.sections!=null){
            Section currentSection = this.sections.get(sectionIndex);
            return currentSection.sponsorObjs.size();
        }

        return 0;
    }

    /**
     * Static, so it is shared by every adapter instance. getSponsorObjs returns whichever list was
     * last set through any instance.
     */
    static List<LocalVariable_V2.sponsorObj> sponsorObjs;

    public List<LocalVariable_V2.sponsorObj> getSponsorObjs() {
        return sponsorObjs;
    }

    public void setSponsorObjs(List<LocalVariable_V2.sponsorObj> sponsorObjs) {
        // A new ArrayList holding the same sponsor objects, so later changes to the caller's list
        // do not reach this field.
        this.sponsorObjs  = new ArrayList<>(sponsorObjs);

        // Cleared so that each call rebuilds the sections from scratch instead of appending.
        this.sections.clear();

        // Consecutive sponsors of the same type are grouped into one section
        String currentType = null;
        Section section = null;
        for(LocalVariable_V2.sponsorObj sponsorObj : sponsorObjs){
            // Sponsors with a null type are skipped and do not end a run. Types A, null, A give
            // one section A with two sponsors, while A, B, A give three sections, because only
            // consecutive types merge.
            if(sponsorObj.type != null){
                if(!sponsorObj.type.equals(currentType)){
                    if(section!=null){
                        this.sections.add(section);
                    }

                    section = new Section();
                    currentType = sponsorObj.type;
                    section.exhibitorTitle = currentType;
                }

                if(section!=null){
                    section.sponsorObjs.add(sponsorObj);
                }
            }
        }

        // The loop adds a section only when the next type begins, so the last open section is
        // added here.
        if(section!=null){
            this.sections.add(section);
        }

        // Tells the library that every section changed so it recomputes headers and positions.
        this.notifyAllSectionsDataSetChanged();
    }

    /**
     * Captured when the adapter is built; capitalize uses it.
     */
    Locale locale = Locale.getDefault();
    ImageLoader imageLoader;

    private class Section {
        String exhibitorTitle;
        List<LocalVariable_V2.sponsorObj> sponsorObjs = new ArrayList<>();
    }

    ArrayList<Section> sections = new ArrayList<>();

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section gets a header, and doesSectionHaveFooter gives none.
        return true;
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // A blank view that fills the parent's width and wraps its height.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT));

        return new SectioningAdapter.GhostHeaderViewHolder(v);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibitor_cv, parent, false);
        return new ItemViewHolder(v,activity);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_sticker_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        final Section section = sections.get(sectionIndex);
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

        LocalVariable_V2.sponsorObj sponsorObj = section.sponsorObjs.get(itemIndex);

        // A null name hides the name view; otherwise the name is shown as given.
        if(sponsorObj.name!=null){
            itemViewHolder.companyName.setText(sponsorObj.name);
            itemViewHolder.companyName.setVisibility(View.VISIBLE);
        }else{
            itemViewHolder.companyName.setVisibility(View.GONE);
        }

        // The literal string "null" counts as absent, like a real null. Otherwise the description
        // is rendered as HTML.
        if(sponsorObj.description!=null&&!sponsorObj.description.equals("null")){
            itemViewHolder.description.setText(Html.fromHtml(sponsorObj.description));
            itemViewHolder.description.setVisibility(View.VISIBLE);
        }else{
            itemViewHolder.description.setVisibility(View.GONE);
        }

        // Falls back to default_image when the URL is null or the string "null".
        if(sponsorObj.imageURL!=null){
            if(!sponsorObj.imageURL.equals("null")){
                itemViewHolder.imageLoader.DisplayImage(sponsorObj.imageURL,itemViewHolder.exhibitorLogo,100, mContext);
            }else{
                itemViewHolder.exhibitorLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.default_image));
            }
        }else{
            itemViewHolder.exhibitorLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.default_image));
        }

        // Reapplies the theme tint on each bind when a colour is set. Otherwise the tint chosen in
        // the constructor stays.
        if(!com.quaverix.isi.activity.EventDetailActivity.themeColor.equals("null")){
            itemViewHolder.imageViewDescription.setColorFilter(Color.parseColor(com.quaverix.isi.activity.EventDetailActivity.themeColor));
        }

    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        final Section section = sections.get(sectionIndex);

        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        // Header colour is applied only when set and not "null"; otherwise the layout's own
        // background stays.
        if(backgroundColorCode!=null && !backgroundColorCode.equals("null")){
            headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }

        // Only the first letter is upper-cased, for example "gold sponsor" becomes "Gold sponsor".
        headerViewHolder.titleTextView.setText(capitalize(section.exhibitorTitle));


    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView companyName;
        TextView description;
        CardView cardView;
        ImageView exhibitorLogo;
        ImageView imageViewDescription;
        ImageLoader imageLoader;

        public ItemViewHolder(View itemView, final FragmentActivity parentActivity) {
            super(itemView);

            // Overwrites the adapter's mContext with the item view's context, so a value from
            // setContext is replaced once any item holder is created.
            mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            companyName = (TextView)itemView.findViewById(R.id.exhibitor_name);
            description = (TextView)itemView.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView)itemView.findViewById(R.id.exhibitor_logo);
            imageViewDescription = (ImageView)itemView.findViewById(R.id.exhibitor_cv_description_image);
            // The tint is chosen once per holder: the theme colour when one is set, else
            // base_color.
            if(!com.quaverix.isi.activity.EventDetailActivity.themeColor.equals("null")){
                imageViewDescription.setColorFilter(Color.parseColor(com.quaverix.isi.activity.EventDetailActivity.themeColor));
            }else{
                imageViewDescription.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }
            cardView = (CardView)itemView.findViewById(R.id.exhibitor_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the sponsor from the holder's section and position at click time,
                    // so it matches the sections as they stand when the card is tapped.
                    Section section = sections.get(getSection());
                    LocalVariable_V2.sponsorObj sponsorObj = section.sponsorObjs.get(getPositionInSection());
                    Fragment fragment = new SponsorDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("eventId",selectedEventId);
                    bundle.putSerializable("object",sponsorObj);
                    fragment.setArguments(bundle);
                    // addToBackStack lets the back button return from the detail view to this
                    // list.
                    parentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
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
            headerLayout = (LinearLayout)itemView.findViewById(R.id.sticker_header_linearLayout);
        }
    }

    /**
     * Returns c spaces, for example pad(3) gives "   ". Zero or a negative count gives an empty
     * string.
     */
    private String pad(int c) {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<c; ++i) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private String capitalize(String input) {
        // A null or empty title gives an empty string.
        if(input == null || input.length() <= 0) return "";
        String firstLetter = input.substring(0, 1).toUpperCase(locale);
        String remainder = input.substring(1);
        return firstLetter + remainder;
    }
}
