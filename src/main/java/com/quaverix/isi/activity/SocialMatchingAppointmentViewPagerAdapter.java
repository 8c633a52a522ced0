/*
 * Shows a three-tab pager whose pending, accepted and rejected pages each get a new fragment
 * carrying the same event id, attendee id and matching-appointment list. The constructor stores
 * those values and getItem copies them into each new fragment's arguments under the same three
 * keys. The ids are static fields, so the adapter most recently constructed decides which ids
 * every later fragment receives. Because getItemPosition always reports pages as gone, refreshing
 * the adapter rebuilds all three fragments from the current values.
 */
package com.quaverix.isi.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.LocalVariable;

import java.util.ArrayList;

class SocialMatchingAppointmentViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fixed at three to match the three cases in getItem and the three titles; a higher count
     * would make getItem and getPageTitle return null for the extra pages.
     */
    private  static final int pageSize = 3;

    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();

    /**
     * Static, like mSelectedEventId below, so constructing any adapter replaces both ids for every
     * instance.
     */
    private static String mEventAttendeeId;
    static String mSelectedEventId;
    private static final String[] pageTitle = {"pending","accepted","rejected"};

    SocialMatchingAppointmentViewPagerAdapter(FragmentManager fm, String eventId, String eventAttendeeId, ArrayList<LocalVariable.MatchingAppointmentObj> appointmentObjs) {
        super(fm);
        mSelectedEventId = eventId;
        mEventAttendeeId = eventAttendeeId;
        // The list is kept by reference, not copied, so each fragment's arguments point at the
        // caller's own list object.
        matchingAppointmentObjs = appointmentObjs;
    }

    @Override
    public Fragment getItem(int position) {

        // The three cases differ only in the fragment class; argument keys and values are
        // identical, so a fragment reads its tab's data by filtering the shared list itself.
        switch (position) {

            case 0:

                Fragment pendingFragment = new SocialMatchingAppointmentPendingFragment();
                Bundle bundle0 = new Bundle();
                bundle0.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                bundle0.putString("com.quaverix.event.selectedAttendeeId",mEventAttendeeId);
                bundle0.putSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA", matchingAppointmentObjs);
                pendingFragment.setArguments(bundle0);
                return pendingFragment;

            case 1:

                Fragment acceptedFragment = new SocialMatchingAppointmentAcceptedFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                bundle1.putString("com.quaverix.event.selectedAttendeeId",mEventAttendeeId);
                bundle1.putSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA", matchingAppointmentObjs);
                acceptedFragment.setArguments(bundle1);
                return acceptedFragment;

            case 2:

                Fragment rejectedFragment = new SocialMatchingAppointmentRejectedFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                bundle2.putString("com.quaverix.event.selectedAttendeeId",mEventAttendeeId);
                bundle2.putSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA", matchingAppointmentObjs);
                rejectedFragment.setArguments(bundle2);
                return rejectedFragment;

            default:
                return null;

        }

    }

    /**
     * Titles come from pageTitle by index and are fixed lowercase strings, not resources.
     */
    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                return pageTitle[0];
            case 1:
                return pageTitle[1];
            case 2:
                return pageTitle[2];
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageSize;
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every existing fragment stale, so notifyDataSetChanged destroys and
        // recreates all three pages through getItem with the current ids and list.
        return POSITION_NONE;
    }
}
