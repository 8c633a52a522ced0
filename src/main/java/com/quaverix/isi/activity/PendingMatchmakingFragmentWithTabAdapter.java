/*
 * Pager adapter that builds one page per title added through addFrag, in the order the titles were
 * added. Each page is a new instance of the stored fragment's class, given the event id, attendee
 * id, date, tab position and that date's items from the map passed to the constructor. addFrag
 * calls must be made before the adapter is set on a pager, because getCount is the number of
 * titles added.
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

class PendingMatchmakingFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept in step with mFragmentTitleList: the same index holds a page's fragment and its date
     * title.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    Context mContext;
    String selectedEventId;
    String selectedAttendeeId;

    private HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryHashMap;

    PendingMatchmakingFragmentWithTabAdapter(FragmentManager fn, Context context, String selectedEventId, String selectedAttendeeId, HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryHashMap) {
        super(fn);
        this.mContext = context;
        this.selectedEventId = selectedEventId;
        this.selectedAttendeeId = selectedAttendeeId;
        // Keeps the caller's map itself, so item lists are looked up by date each time getItem
        // runs.
        this.itineraryHashMap = itineraryHashMap;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a new instance of the fragment class that addFrag stored, after attaching fresh
        // arguments built from that position's date.
        Fragment fragment = Fragment.instantiate(mContext, mFragmentList.get(position).getClass().getName());
        String date = mFragmentTitleList.get(position);
        // A date with no entry in the map gives a null list in the page's arguments.
        ArrayList<LocalVariable.myItineraryObj2> itineraryList = itineraryHashMap.get(date);

        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.event.selectedEventId",selectedEventId);
        bundle.putString("selectedDate", mFragmentTitleList.get(position));
        bundle.putInt("selectedTab", position);
        bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        bundle.putSerializable("match_making", itineraryList);
        fragment.setArguments(bundle);
        return fragment;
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
