package com.quaverix.isi.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per date. Each page gets the event id, its date (also the tab title), its position and
 * the type given to addFrag, which the day fragments read as "selectedType".
 */
class AgendaFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private final List<String> mFragmentTypeList = new ArrayList<>();
    String selectedEventId;
    /**
     * Null for the agenda pages, which take no attendee.
     */
    String selectedAttendeeId;

    AgendaFragmentWithTabAdapter(FragmentManager fm, Context context, String selectedEventId) {
        super(fm);
        this.selectedEventId = selectedEventId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment ft = mFragmentList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
        bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        bundle.putString("selectedDate", mFragmentTitleList.get(position));
        bundle.putInt("selectedTab", position);
        bundle.putString("selectedType", mFragmentTypeList.get(position));
        ft.setArguments(bundle);
        return ft;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFrag(Fragment fragment, String title, String type) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
        mFragmentTypeList.add(type);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
