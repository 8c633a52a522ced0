/*
 * Supplies the two pages of the speaker detail pager: speaker information at position 0 and the
 * speaker's sessions at position 1. Each call builds a new fragment and puts the speaker and event
 * ids in its arguments. Returning POSITION_NONE makes the pager rebuild every page whenever the
 * data set changes.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class SpeakerDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Must agree with the cases in getItem and with the two-entry tab arrays in
     * SpeakerDetailFragmentWithTab.
     */
    private static final int pageSize = 2;
    /**
     * The ids this adapter passes to its pages.
     */
    private Long selectedSpeakerId;
    String selectedEventId;

    Context mContext;
    Activity activity;

    SpeakerDetailFragmentWithTabAdapter(FragmentManager fm, Context context, String eventId, Long speakerId, Activity activity) {
        super(fm);
        this.mContext = context;
        selectedEventId = eventId;
        selectedSpeakerId = speakerId;
        this.activity = activity;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged recreates both fragments instead of
        // reusing them.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0: {

                Fragment SpeakerDetailFragment = new SpeakerDetailFragment();
                Bundle bundle = new Bundle();
                // The boxed Long is unboxed here, so a null speaker id would throw a
                // NullPointerException.
                bundle.putLong("com.quaverix.event.selectedSpeakerId", selectedSpeakerId);
                bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                SpeakerDetailFragment.setArguments(bundle);

                return SpeakerDetailFragment;
            }

            case 1: {

                Fragment SpeakerSessionListFragment = new SpeakerSessionListFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("com.quaverix.event.selectedSpeakerId", selectedSpeakerId);
                bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                SpeakerSessionListFragment.setArguments(bundle);

                return SpeakerSessionListFragment;
            }
            default:

                // Not reached while getCount returns 2.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab labels come from the custom tab views, so no title is supplied here.
        return null;
    }


    @Override
    public int getCount() {
        return pageSize;
    }
}
