package com.quaverix.isi.activity;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Day pages of the itinerary tabs: the agenda page arguments plus the attendee id.
 */
class MyItineraryFragmentWithTabAdapter extends AgendaFragmentWithTabAdapter {
    MyItineraryFragmentWithTabAdapter(FragmentManager fm, Context context, String selectedEventId, String selectedAttendeeId) {
        super(fm, context, selectedEventId);
        this.selectedAttendeeId = selectedAttendeeId;
    }
}
