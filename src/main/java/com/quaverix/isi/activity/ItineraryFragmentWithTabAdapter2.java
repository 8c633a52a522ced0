/*
 * Supplies a ViewPager with one itinerary fragment per tab, where each tab title is also the key
 * of that tab's entries in the itinerary map. Callers register fragments and titles with addFrag
 * before the pager asks for pages. getItem then fills the chosen fragment's arguments with the
 * event and attendee ids, the title as the selected date, the tab index and that date's list. The
 * page count and titles come straight from the two registered lists.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.LocalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ItineraryFragmentWithTabAdapter2 extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Kept in step with mFragmentList by addFrag, so index i of both lists describes the same tab.
     */
    private final List<String> mFragmentTitleList = new ArrayList<>();
    Context mContext;
    String selectedEventId;
    String selectedAttendeeId;
    private HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryHashMap;


    ItineraryFragmentWithTabAdapter2(FragmentManager fm, Context context, String selectedEventId2, String selectedAttendeeId2, HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itinerary) {
        super(fm);
        mContext = context;
        selectedEventId = selectedEventId2;
        selectedAttendeeId = selectedAttendeeId2;
        itineraryHashMap = itinerary;

    }

    @Override
    public Fragment getItem(int position) {
        Fragment ft = mFragmentList.get(position);
        String key = mFragmentTitleList.get(position);
        // This is null when the map has no entry for this title, and the null is then stored under
        // match_making as is.
        ArrayList<LocalVariable.myItineraryObj2> list = itineraryHashMap.get(key);
        Bundle bundle2 = new Bundle();
        bundle2.putString("com.quaverix.event.selectedEventId", selectedEventId);
        bundle2.putString("selectedDate", mFragmentTitleList.get(position));
        bundle2.putInt("selectedTab", position);
        bundle2.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        bundle2.putSerializable("match_making", list);
        ft.setArguments(bundle2);
        return ft;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return mFragmentTitleList.get(position);
    }
}
