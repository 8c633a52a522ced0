package com.quaverix.isi.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.LocalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * One SessionListFragment per date; the page reads its sessions from
 * SessionListFragmentWithTab.sessionList by the "selectedDate" it is given here.
 */
class SessionListFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    /**
     * The pages read their sessions from the shared map, so the list passed here is not kept.
     */
    SessionListFragmentWithTabAdapter(FragmentManager fm, Context context, List<LocalVariable.sessionObj> sessionObjs) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment ft = mFragmentList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("selectedDate", mFragmentTitleList.get(position));
        bundle.putInt("selectedTab", position);
        ft.setArguments(bundle);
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
