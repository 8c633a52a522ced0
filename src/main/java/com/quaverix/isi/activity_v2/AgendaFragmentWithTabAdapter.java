package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.LocalVariable_V2;

import java.util.ArrayList;
import java.util.List;

/**
 * One agenda page per day. The title of page i is its yyyy-MM-dd day, which is also the key the
 * page looks up in AgendaFragmentWithTab.agendaList.
 */
class AgendaFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private final List<String> mFragmentTypeList = new ArrayList<>();
    Context mContext;
    String selectedEventId;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    AgendaFragmentWithTabAdapter(FragmentManager fm, Context context, String eventId, LocalVariable_V2.eventMenuObj eventMenuObj) {
        super(fm);
        mContext = context;
        selectedEventId = eventId;
        this.eventMenuObj = eventMenuObj;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragmentList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
        bundle.putString("selectedDate", mFragmentTitleList.get(position));
        bundle.putInt("selectedTab", position);
        bundle.putString("selectedType", mFragmentTypeList.get(position));
        bundle.putSerializable("object", eventMenuObj);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * The fragment, its day and its type ("agendaFragment") are appended together, so one
     * position indexes all three lists.
     */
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
