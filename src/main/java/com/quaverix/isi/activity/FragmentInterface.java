package com.quaverix.isi.activity;

import com.quaverix.isi.LocalVariable;

/**
 * Callbacks from the session and itinerary list rows to the tab fragment that hosts them.
 */
public interface FragmentInterface {
    void sessionStartIntent(LocalVariable.sessionObj sessionobj);

    void myItineraryStartIntent(LocalVariable.myItineraryObj obj, String attendeeId);

    void fullItineraryStartIntent(LocalVariable.fullItineraryObj obj, String attendeeId);

    void submitItineraryBusinessMatchingRating(String scheduleId, String selectedAttendeeId, String RAttendeeId, String selectedRatingId, String remark);
}
