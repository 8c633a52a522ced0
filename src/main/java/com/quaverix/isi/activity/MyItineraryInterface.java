/*
 * Callback for submitting a rating and review of a business meeting.
 */
package com.quaverix.isi.activity;

public interface MyItineraryInterface {
    void submitItineraryBusinessMatchRating(String businessUserName, String rating, String Review, String meetingId, String sessionId);
}
