/*
 * A pager adapter with one page, whose caption is the event menu object's name and whose icon is a
 * profile drawable. Each page is an AttendeeFragment that receives the event id, its caption and
 * the shared attendee object as arguments. getTabView builds the custom tab views and colours
 * position 0 as selected. getItemPosition returns POSITION_NONE, so notifyDataSetChanged recreates
 * every page through getItem.
 */
package com.quaverix.isi.activity_v2;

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

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.ArrayList;

class ProfileFragmentWithTabAdapter extends FragmentStatePagerAdapter{

    Context mContext;

    /**
     * Each instance holds its own captions, icons, page count and event id.
     */
    private ArrayList<String> pageCaption = new ArrayList<String>();
    private ArrayList<Integer> pageIcons = new ArrayList<Integer>();
    /**
     * Starts at 1 and is reset to the caption count by setupCaptionAndIcon. getCount returns this
     * value.
     */
    private int pageSize = 1;
    String selectedEventId;

    private boolean isCertificateDisable = false;
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj;
    LocalVariable_V2.eventMenuObj eventMenuObj;


    ProfileFragmentWithTabAdapter(FragmentManager fm, Context context, String eventId, boolean isCertificateDisableParam, LocalVariable_V2.attendeeDetailObj attendeeDetailObjParam, LocalVariable_V2.eventMenuObj eventMenuObjParam){
        super(fm);
        mContext = context;
        selectedEventId = eventId;
        isCertificateDisable = isCertificateDisableParam;
        attendeeDetailObj = attendeeDetailObjParam;
        eventMenuObj = eventMenuObjParam;

        // This must run after eventMenuObj is assigned, because a null menu object throws a
        // NullPointerException in setupCaptionAndIcon.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position){

        // Position 0 is matched by its string form. Both branches build the same arguments.
        if (String.valueOf(position).equals("0")){
            AttendeeFragment attendeeFragment = new AttendeeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("eventId", selectedEventId);
            bundle.putString("type", pageCaption.get(position));
            bundle.putSerializable("data", attendeeDetailObj);

            attendeeFragment.setArguments(bundle);
            return attendeeFragment;
        }
        AttendeeFragment attendeeFragment = new AttendeeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("eventId", selectedEventId);
        bundle.putString("type", pageCaption.get(position));
        bundle.putSerializable("data", attendeeDetailObj);

        attendeeFragment.setArguments(bundle);
        return attendeeFragment;
    }

    @Override
    public int getCount(){
        return pageSize;
    }

    public View getTabView (int position){
        // Inflated with no parent, so the layout params in the XML root are ignored until
        // TabLayout attaches the view.
        View root = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);

        ImageView img = root.findViewById(R.id.favourite_custom_tab_imgView);
        TextView txt = root.findViewById(R.id.tfavourite_custom_tab_textView);

        img.setImageResource(pageIcons.get(position));
        // Position 0 is styled as selected here because the fragment adds its selection listener
        // after TabLayout has already selected the first tab.
        if (String.valueOf(position).equals("0")){
            if (!EventDetailActivity.themeColor.equals("null")){
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                txt.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
            }else{
                img.setColorFilter(ContextCompat.getColor(mContext,R.color.forest_green));
                txt.setTextColor(ContextCompat.getColor(mContext,R.color.forest_green));
            }

        }else{
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
            txt.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));
        }

        txt.setText(pageCaption.get(position));

        return root;
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes ViewPager treat every page as removed, so getItem builds fresh
        // pages.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position){
        // Returning null leaves the tab text to the custom views from getTabView.
        return null;
    }

    /**
     * Adds one caption and one icon, so pageSize becomes 1. pageIcons must stay index-aligned with
     * pageCaption, because getTabView reads both at the same position.
     */
    private void setupCaptionAndIcon() {
        pageCaption = new ArrayList<String>();
        pageIcons = new ArrayList<Integer>();

        pageCaption.add(eventMenuObj.name);
        pageIcons.add(R.drawable.drawer_profile);

        pageSize = pageCaption.size();
    }
}
