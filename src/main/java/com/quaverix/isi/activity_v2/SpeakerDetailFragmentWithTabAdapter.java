/*
 * Supplies the two pages of the speaker detail pager, creating a fresh fragment for each position
 * with the speaker, event id and menu object in its arguments. As a FragmentStatePagerAdapter, it
 * saves and destroys page fragments that leave the pager, and getItem is called again when a page
 * is needed.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.LocalVariable_V2;

class SpeakerDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    /**
     * The event id this adapter passes to its pages.
     */
    String selectedEventId;
    /**
     * Must equal the number of cases in getItem and the length of the tab title and icon arrays in
     * SpeakerDetailFragmentWithTab.
     */
    private static final int pageSize = 2; //number of tabs or pages
    private LocalVariable_V2.speakerObj speakerObj;
    Activity activity;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    SpeakerDetailFragmentWithTabAdapter(FragmentManager fragmentManager, Context temp_mContext, String tempId, LocalVariable_V2.speakerObj tempSpeakerObj, Activity tempActivity, LocalVariable_V2.eventMenuObj eventMenuObject) {
        super(fragmentManager);
        mContext = temp_mContext;
        selectedEventId = tempId;
        speakerObj = tempSpeakerObj;
        activity = tempActivity;
        eventMenuObj = eventMenuObject;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No title is given here; the tab strip's custom views carry the text.
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new SpeakerDetailFragment();
                Bundle args1 = new Bundle();
                args1.putSerializable("object", speakerObj);
                // The information page reads "eventId", while the sessions page below reads
                // "com.quaverix.event.selectedEventId". Each key must match its fragment.
                args1.putString("eventId", selectedEventId);
                args1.putSerializable("eventMenuObject", eventMenuObj);
                fragment.setArguments(args1);
                return fragment;
            case 1:
                fragment = new SpeakerSessionListFragment();
                Bundle args2 = new Bundle();
                args2.putSerializable("object", speakerObj);
                args2.putString("com.quaverix.event.selectedEventId", selectedEventId);
                args2.putSerializable("eventMenuObject", eventMenuObj);
                fragment.setArguments(args2);
                return fragment;

            // Positions other than 0 and 1 return null, but getCount keeps the pager within those
            // two.
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager recreate the fragments on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
