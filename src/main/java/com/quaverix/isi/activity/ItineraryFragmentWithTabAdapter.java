/*
 * Pager adapter with two fixed pages: position 0 builds a MyItineraryFragmentWithTab and position
 * 1 a FullItineraryFragmentWithTab. Each page gets the event id, the attendee id and a type label
 * read from ItineraryFragmentWithTab.pageTitle at the same index.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class ItineraryFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    /**
     * The ids this adapter passes to its pages.
     */
    String selectedEventId;
    String selectedAttendeeId;
    Activity activity;

    /**
     * getCount returns this, so the pager only asks getItem for positions 0 and 1.
     */
    private static final int pageSize = 2;

    ItineraryFragmentWithTabAdapter(FragmentManager fm, Context context, String _selectedEventId, String _selectedAttendeeId, Activity activity){
        super(fm);

        this.mContext=context;
        selectedEventId = _selectedEventId;
        selectedAttendeeId = _selectedAttendeeId;
        this.activity = activity;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No titles come from the adapter, so any tab labels must be set elsewhere.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and recreate both pages.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                MyItineraryFragmentWithTab myItineraryFragmentWithTab = new MyItineraryFragmentWithTab();
                Bundle args = new Bundle();
                args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                // The type label is looked up by position, so pageTitle needs at least two
                // entries.
                args.putString("type", ItineraryFragmentWithTab.pageTitle[position]);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                myItineraryFragmentWithTab.setArguments(args);
                return myItineraryFragmentWithTab;
            case 1:
                FullItineraryFragmentWithTab fullItineraryFragmentWithTab = new FullItineraryFragmentWithTab();
                Bundle args2 = new Bundle();
                args2.putString("com.quaverix.event.selectedEventId", selectedEventId);
                args2.putString("type", ItineraryFragmentWithTab.pageTitle[position]);
                args2.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                fullItineraryFragmentWithTab.setArguments(args2);
                return fullItineraryFragmentWithTab;
        }

        return null;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

}
