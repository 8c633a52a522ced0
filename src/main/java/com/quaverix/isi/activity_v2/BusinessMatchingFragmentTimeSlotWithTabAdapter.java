package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One onsite time-slot page per date. The title of page i is its date, which is also the key the
 * page looks up in BusinessMatchingFragmentTimeSlotWithTab.businessMatchingTimeSlotMap. Every page
 * gets the requester's badge code and the scanned badge code of the receiver.
 */
class BusinessMatchingFragmentTimeSlotWithTabAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private final List<String> mFragmentTypeList = new ArrayList<>();
    Context mContext;
    String eventId;
    String userCode;
    String receiverUserCode;

    BusinessMatchingFragmentTimeSlotWithTabAdapter(FragmentManager fm, Context context, String eventId, String userCode, String receiverUserCode) {
        super(fm);
        mContext = context;
        this.eventId = eventId;
        this.userCode = userCode;
        this.receiverUserCode = receiverUserCode;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragmentList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("eventId", eventId);
        bundle.putString("selectedDate", mFragmentTitleList.get(position));
        bundle.putString("type", mFragmentTypeList.get(position));
        bundle.putString("requester_user_code", userCode);
        bundle.putString("receiverUserCode", receiverUserCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * The fragment, its date and its type are appended together, so one position indexes all
     * three lists.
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
