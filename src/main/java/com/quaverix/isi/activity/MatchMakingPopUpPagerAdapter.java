/*
 * Supplies the two pages of the attendee detail dialog's ViewPager. Page 0 shows the attendee's
 * name, position, company and either a loaded photo or a round initials avatar. Page 1 lists the
 * given appointments in a vertical RecyclerView through MatchMakingPopUpPassAppointmentAdapter.
 * Pages are inflated on demand in instantiateItem and removed in destroyItem, and both of these,
 * as well as isViewFromObject, treat the page object as a RelativeLayout. The activity given to
 * the constructor serves as the context for the list's layout manager.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable.matchMakingAppointmentObj;
import com.quaverix.isi.LocalVariable.matchMakingAttendeeObj;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoaderRound;

import java.util.ArrayList;

import static com.quaverix.isi.service.LocalUtil.getFullName;

public class MatchMakingPopUpPagerAdapter extends PagerAdapter {
    // span count of the grid layout manager
    private static final int SPAN_COUNT = 2;
    /**
     * Hold the manager and type last set by setRecyclerViewLayoutManager; each call replaces them.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    Context mContext;
    matchMakingAttendeeObj matchMakingAttendeeObj;
    ArrayList<matchMakingAppointmentObj> appointmentObjs;
    Activity activity;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    public MatchMakingPopUpPagerAdapter(Context c,
                                        matchMakingAttendeeObj matchMakingAttendeeObj1, ArrayList<matchMakingAppointmentObj> appointmentObjs, Activity activity){
        super();
        mContext = c;
        matchMakingAttendeeObj = matchMakingAttendeeObj1;
        this.appointmentObjs = appointmentObjs;
        this.activity=activity;
    }
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page object is the inflated root returned by instantiateItem, so both page layouts
        // need a RelativeLayout root, or this cast throws ClassCastException.
        return arg0 == ((RelativeLayout) arg1);
    }
    @Override
    public int getCount() {
        // Fixed at two pages; the dialog's dot indicator takes its count from here.
        return 2;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //this fragment has two contents
        if (position == 0){
            // set up main view
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.pop_social_matching_upper_layout_attendee_content, container, false);
            // instantiateItem must add the page view to the container itself; the views are filled
            // in afterwards.
            container.addView(itemView);
            TextView attendeeNameTextView = (TextView) itemView.findViewById(R.id.attendee_name_text_view);
            TextView attendeePositionTextView = (TextView) itemView.findViewById(R.id.attendee_position_text_view);
            TextView attendeeCompanyTextView = (TextView) itemView.findViewById(R.id.attendee_company_text_view);
            ImageView attendeePhotoImageView = (ImageView) itemView.findViewById(R.id.attendee_photo_image_view);
            ImageLoaderRound imageLoader = new ImageLoaderRound(mContext);
            TextView attendeeBadgeTextView = (TextView) itemView.findViewById(R.id.attendee_badge_text_view);
            // Unlike the list row, company and title are set below as plain text rather than
            // through Html.fromHtml; the text "null" hides them.
            String fullName=getFullName(matchMakingAttendeeObj.salutation,matchMakingAttendeeObj.firstName,matchMakingAttendeeObj.middleName,matchMakingAttendeeObj.lastName);
            // display attendee name on pop up adapter instead of title
            attendeeNameTextView.setText(fullName);
            //display department
            if(matchMakingAttendeeObj.companyName.equals("null")){
                attendeeCompanyTextView.setVisibility(View.GONE);
            }else {
                attendeeCompanyTextView.setVisibility(View.VISIBLE);
                attendeeCompanyTextView.setText(matchMakingAttendeeObj.companyName);
            }

            //display position
            if(matchMakingAttendeeObj.title.equals("null")){
                attendeePositionTextView.setVisibility(View.GONE);
            }else {
                attendeePositionTextView.setVisibility(View.VISIBLE);
                attendeePositionTextView.setText(matchMakingAttendeeObj.title);
            }
            //display photo
            if(matchMakingAttendeeObj.photoURL.equals("null")){
                // Takes the first letters of the trimmed first and last names, so " Ann " and
                // "Lee" give "AL"; a blank part adds nothing. The result is drawn as a round grey
                // TextDrawable.
                String first=matchMakingAttendeeObj.firstName.trim(); //need to trim this value
                String last=matchMakingAttendeeObj.lastName.trim();
                //retrieve the first character of first&last name
                String letterInitial="";
                if(first.length()>0) letterInitial=first.substring(0,1); //get first letter of first name
                if(last.length()>0) letterInitial+=last.substring(0,1); //get first letter of last name
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(letterInitial, ContextCompat.getColor(mContext,R.color.grey));
                attendeePhotoImageView.setImageDrawable(drawable);
            }else{
                //perform image loading and resizing here
                //display photo from url
                String photoUrl=matchMakingAttendeeObj.photoURL;
                imageLoader.DisplayImage(photoUrl, attendeePhotoImageView, 512);
            }
            // The badge view is hidden on this page in every case.
            attendeeBadgeTextView.setVisibility(View.GONE);
            return itemView;
        }else{
            View itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.pop_social_matching_upper_layout_pass_appointment, container, false);
            container.addView(itemView);
            TextView emptyText=(TextView)itemView.findViewById(R.id.pop_social_matching_upper_layout_empty_text_view);
            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.pop_social_matching_upper_layout_recycle_view);
            //we use linearlayout manager
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            setRecyclerViewLayoutManager(mCurrentLayoutManagerType,recyclerView);
            // The empty message shows only when there are no appointments; the adapter is attached
            // either way, so an empty list simply has no rows.
            if(appointmentObjs.size()==0){
                emptyText.setVisibility(View.VISIBLE);
            }else{
                emptyText.setVisibility(View.GONE);
            }
            MatchMakingPopUpPassAppointmentAdapter appointmentAdapter=new MatchMakingPopUpPassAppointmentAdapter(appointmentObjs,matchMakingAttendeeObj);
            recyclerView.setAdapter(appointmentAdapter);
            return itemView;
        }

    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Same RelativeLayout assumption as isViewFromObject.
        container.removeView((RelativeLayout) object);
    }
    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType,RecyclerView recyclerView) {
        // A freshly inflated RecyclerView has no manager, so the scroll position stays 0;
        // otherwise the first fully visible item is kept. The cast holds for both branches because
        // GridLayoutManager extends LinearLayoutManager.
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Grid with SPAN_COUNT, that is 2, columns.
                mLayoutManager = new GridLayoutManager(activity, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(activity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Reached only by an enum value without its own case; treated as linear.
            default:
                mLayoutManager = new LinearLayoutManager(activity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }
}
