/*
 * Supplies the profile pager's pages and tab views from ids and a certificate flag given at
 * construction. The constructor stores these values and then builds the parallel caption and icon
 * lists. The page count equals the number of captions: two normally, one when the certificate page
 * is disabled. getItem creates a new fragment with its arguments for each position it is asked
 * for. getTabView builds the matching tab view and colours position 0 as selected.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.R;

import java.util.ArrayList;

/**
 * Each instance holds its own captions, icons, page count and ids.
 */
class ProfileFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Overwritten by setupCaptionAndIcon; getCount returns it.
     */
    private int pageSize = 1;
    private ArrayList<String> pageCaption = new ArrayList<>();
    private ArrayList<Integer> pageIcons = new ArrayList<>();
    private boolean isCertificateDisable = false;
    /**
     * getItem passes these ids to the pages of this adapter.
     */
    String selectedEventId,selectedAttendeeId;
    Context mContext;
    Activity activity;

    /**
     * The flag must be assigned before setupCaptionAndIcon runs, because that method reads it to
     * decide whether to add the certificate page.
     */
    ProfileFragmentWithTabAdapter(FragmentManager fragmentManager, Context c,String selectedEventIdParam,Activity activityParam,
                                  String selectedAttendeeIdParam,boolean isCertificateDisableParams) {
        super(fragmentManager);
        mContext = c;
        selectedEventId = selectedEventIdParam;
        activity = activityParam;
        selectedAttendeeId = selectedAttendeeIdParam;
        isCertificateDisable = isCertificateDisableParams;
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {
            // Each page counted by pageSize has its own case.
            switch (position) {
                case 0:
                    AttendeeFragment eventTypeFragment = new AttendeeFragment();
                    Bundle bundle0 = new Bundle();
                    bundle0.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    bundle0.putString("attendee_id", selectedAttendeeId);
                    // Passes the page's caption, so the profile page receives "profile".
                    bundle0.putString("type", pageCaption.get(position));
                    eventTypeFragment.setArguments(bundle0);
                    return eventTypeFragment;
                case 1:
                    AttendeeCertificateFragment certificateFragment = new AttendeeCertificateFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    // The certificate page gets the attendee id under a different key from the one
                    // page 0 uses.
                    bundle1.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                    certificateFragment.setArguments(bundle1);
                    return certificateFragment;
            }
        // Reached only for positions other than 0 and 1. The pager asks only for positions below
        // getCount, which is at most 2.
        return null;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No title is given; each tab's text comes from the custom view built in getTabView.
        return null;
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes the pager drop and recreate every page whenever notifyDataSetChanged
        // is called.
        return POSITION_NONE;
    }

    public View getTabView(int position) {
        // Inflated without a parent; the TabLayout attaches it when it becomes a tab's custom
        // view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView img = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        TextView tv = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        img.setImageResource(pageIcons.get(position));

        // Position 0 is drawn in the selected style because it is the tab shown first. Later
        // changes are repainted by the listener in ProfileFragmentWithTab.
        if (position == 0) {
            if (!EventDetailActivity.themeColor.equals("null")) {
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                tv.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                img.setColorFilter(ContextCompat.getColor(mContext,R.color.forest_green));
                tv.setTextColor(ContextCompat.getColor(mContext,R.color.forest_green));
            }
        } else{
            img.setColorFilter(ContextCompat.getColor(mContext,R.color.dark_grey_1));
            tv.setTextColor(ContextCompat.getColor(mContext,R.color.dark_grey_1));
        }

        tv.setText(pageCaption.get(position));
        return v;
    }

    private void setupCaptionAndIcon() {
        pageCaption = new ArrayList<>();
        pageIcons = new ArrayList<>();
        pageCaption.add("profile");
        pageIcons.add(R.drawable.drawer_profile);
        // The certificate page, unless the event disables module "70".
        if (!isCertificateDisable) {
            pageCaption.add("certificate");
            pageIcons.add(R.drawable.drawer_profile);
        }
        // Gives 2 normally and 1 when the certificate page is disabled. pageIcons grows in step
        // with the captions, so both lists can be indexed by the same position.
        pageSize = pageCaption.size();
    }

}
