/*
 * Supplies the v1 settings to the request flow it inherits from HttpRequestService_v2. There,
 * onHandleIntent calls replies() to decide whether an action is handled and which broadcast
 * answers it, api() for the path prefix, and resultExtra() for the extra that carries the body.
 * The network check, posting, time-outs and broadcasting all stay in the parent, so this class
 * holds no state beyond its static table. Each service reads only its own table, so an action in
 * both tables, such as get_business_matching_time_slot, is answered on a different broadcast
 * depending on which service the intent is sent to.
 */
package com.quaverix.isi.service;

import java.util.Map;

/**
 * The older request service: the request path of HttpRequestService_v2, at backend_url + "v1/" + action,
 * with every reply (login or not) under the extra LOGIN_RESULT. Actions mapped to null are
 * fire-and-forget; actions not in the table are ignored.
 */
public class HttpRequestService extends HttpRequestService_v2 {

    /**
     * Built by the parent's table helper from alternating action and reply arguments, so entries
     * must stay in pairs: an odd count makes the helper read past the end, and the class then
     * fails to initialise. A repeated action keeps only its last reply. A null reply still gets
     * its request sent, because containsKey is true, but no broadcast follows: submit_ratings, for
     * example, is posted and its reply body is dropped.
     */
    private static final Map<String, String> REPLIES = table(
            "com.quaverix.event.login_request", "com.quaverix.itbasia.LOGIN_REQUEST",
            "get_abstracts", "com.quaverix.itbasia.GET_ABSTRACT_FOR_EVENT",
            "get_activity_feed", "com.quaverix.itbasia.GET_ACTIVITY_FEED",
            "submit_activity_feed", "com.quaverix.itbasia.SUBMIT_FEED",
            "submit_activity_feed_comment", null,
            "submit_activity_feed_favorite", null,
            "add_remove_event_favorite", null,
            "com.quaverix.event.get_agenda_request", "com.quaverix.itbasia.GET_AGENDA",
            "com.quaverix.event.getCertificate", "com.quaverix.itbasia.GERTIFICATE",
            "com.quaverix.event.get_contact_request", "com.quaverix.itbasia.GET_CONTACT",
            "get_event_engagements", "com.quaverix.itbasia.GET_EVENT_ENGAGEMENT",
            "com.quaverix.event.getFullPageAd", "com.quaverix.itbasia.GET_FULL_PAGE_AD",
            "com.quaverix.event.get_event_advertisement", "com.quaverix.itbasia.GET_EVENT_ADVERTISEMENT",
            "get_twitter_feed_request", "com.quaverix.itbasia.GET_TWITTER_FEED",
            "get_youtube_feed_request", "com.quaverix.itbasia.GET_YOUTUBE_FEED",
            "get_instagram_feed_request", "com.quaverix.itbasia.GET_INSTAGRAM_FEED",
            "com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT", "com.quaverix.itbasia.SUBMIT_EXHIBITOR_APPOINTMENT",
            "com.quaverix.event.get_event_exhibitor_with_booth_cells", "com.quaverix.itbasia.GET_EXHIBITOR",
            "com.quaverix.event.get_event_exhibitor_appointment", "com.quaverix.itbasia.GET_EXHIBITOR_APPOINTMENT",
            "com.quaverix.event.get_itinerary_full_list", "com.quaverix.itbasia.GETITINERARY_FULL_LIST",
            "com.quaverix.event.get_event_info_request", "com.quaverix.itbasia.GET_EVENT_INFO",
            "submit_match_making_action", "com.quaverix.itbasia.SUBMIT_MATCH_MAKING_ACTION",
            "update_match_making", "com.micapps.itbasia.UPDATE_MATCH_MAKING_STATUS",
            "com.quaverix.event.getItineraryNewRequest", "com.quaverix.itbasia.GET_ITINERARY_NEW",
            "get_business_matching_time_slot", "com.quaverix.itbasia.ITINERARY_GET_BUSINESS_MATCHING_TIME_SLOT",
            "submit_onsite_matchmaking", "com.micaepps.itbasia.ITINERARY_ONSITE_MATCHING",
            "submit_matching_checkin_out", "com.quaverix.itbasia.ITINERARY_SUBMIT_MATCHMAKING_CHECK_IN_CHECK_OUT",
            "update_matching_checkout_rating", "com.quaverix.itbasia.ITINERARY_SUBMIT_MATCH_MAKING_RATING",
            "com.quaverix.event.vote_question_request", "com.quaverix.itbasia.VOTE_QUESTION",
            "com.quaverix.event.get_question_request", "com.quaverix.itbasiaGET_QUESTION",
            "com.quaverix.event.post_question_request", "com.quaverix.itbasia.POST_QUESTION",
            "get_match_making_attendee_itb", "com.quaverix.itbasia.GET_MATCH_AMKING_ATTENDEES",
            "get_common_free_time_slot", "com.quaverix.itbasia.GET_COMMON_TIME_SLOT",
            "submit_match_making", "com.quaverix.itbasia.SUBMIT_MATCH_MAKING_APPOINTMENT",
            "submit_business_matching_rating", "com.quaverix.itbasia.SUBMIT_BUSINESS_MATCH_RATING",
            "com.quaverix.event.get_itinerary_request", "com.quaverix.itbasia.GET_ITINERARY",
            "get_event_interest_places", "com.quaverix.itbasia.GET_NEARBY_POI",
            "com.micapps.event.GET_POLLING_LIST_ACTION", "com.quaverix.itbasia.GET_POLLING_LIST",
            "com.quaverix.event.requestEventMessage", "com.quaverix.itbasia.GET_EVENT_MESSAGE",
            "com.quaverix.event.updateEventMessage", "com.quaverix.itbasia.UPDATE_EVENT_MESSAGE",
            "matchingUpdateGetTImeSlot", "com.quaverix.itbasia.MATCHING_ACCEPT_GET_TIME_SLOT",
            "matchingPendingGetTImeSlot", "com.quaverix.itbasia.MATCHING_PENDING_GET_TIME_SLOT",
            "matchingRejectGetTimeSlot", "com.quaverix.itbasia.MATCGHING_REJCT_GET_TIME_SLOT",
            "get_social_matching_appoitments", "com.quaverix.itbasia.MATCHING_GET_APPOINTMENT",
            "actionRejectSocialMatchingAppointment", "com.quaverix.itbasia.MATCHING_REJECT_APPOINTMENT",
            "actionAcceptSocialMatchingAppointment", "com.quaverix.itbasia.MATCHING_ACCEPT_APPOITMENT",
            "actionUpdateSocialMatchingAppointment", "com.quaverix.itbasia.MATCHING_UPDATE_APPOINTMENT",
            "add_social_matching_rating", "com.quaverix.itbasia.ADD_MATCHING_RATING",
            "update_social_matching_rating", "com.quaverix.itbasia.UPDATE_MATCHING_RATING",
            "get_social_matching_archive", "com.quaverix.itbasia.GET_MATCHING_ARCHIVE",
            "matching_archive_make_appointment", "com.quaverix.itbasia.MATCHING_ARCHIVE_MAKE_APPOINTMENT",
            "delete_social_matching_archive", "com.quaverix.itbasia.DELETE_MATCHING_ARCHIVE",
            "get_social_matching_favorite", "com.quaverix.itbasia.GET_MATCHING_FAVOURITE",
            "matching_delete_favorite", "com.quaverix.itbasia.DELETE_MATCHING_FAVOURITE",
            "matching_favourite_make_appointment", "com.quaverix.itbasia.MATCHING_FAVOURITE_MAKE_APPOINTMENT",
            "get_social_matching_attendees", "com.quaverix.itbasia.GET_SOCIAL_MATCHING_ATTENDEES",
            "make_social_matching_appointment", "com.quaverix.itbasia.MAKE_APPOINTMENT",
            "initialize_social_matching_time_slots", "com.quaverix.itbasia.INITIALIZE_TIMESLOT",
            "add_social_matching_favorite", "com.quaverix.itbasia.ADD_SOCIAL_MATCHING_FAVOURITE",
            "delete_social_matching_favorite", "com.quaverix.itbasia.DELETE_SOCIAL_MATCHING_FAVOURITE",
            "add_social_matching_archive", "com.quaverix.itbasia.ADD_SOCIAL_MATCHING_ARCHIVE",
            "get_social_matching_time_slots", "com.quaverix.itbasia.MATCHING_GET_TIME_SLOT",
            "delete_social_matching_time_slot", "com.quaverix.itbasia.MATCHING_DELETE_TIME_SLOT",
            "add_social_matching_time_slots", "com.quaverix.itbasia.MATCHING_ADD_TIME_SLOT",
            "com.quaverix.event.get_speaker_request", "com.quaverix.itbasia.GET_SPEAKER",
            "get_splash_screen", "com.quaverix.itbasia.SPLASH_SCEEN",
            "com.quaverix.event.get_event_sponsor_request", "com.quaverix.itbasia.GET_EVENT_SPONSOR",
            "com.quaverix.event.get_survey_request", "com.quaverix.itbasia.GET_SURVEY",
            "submit_event_survey", "com.quaverix.itbasia.SUBMIT_SURVEY",
            "submit_ratings", null);

    /**
     * The name goes up through the parent's package-private constructor and becomes the name of
     * the IntentService worker thread.
     */
    public HttpRequestService() {
        super("HttpRequestService");
    }

    /**
     * Overrides the parent's lookup, so both the containsKey check and the get in onHandleIntent
     * use this v1 table instead of the v2 one.
     */
    @Override
    Map<String, String> replies() {
        return REPLIES;
    }

    /**
     * onHandleIntent joins this value, a slash and the action, so an intent with action
     * get_splash_screen is posted to backend_url followed by v1/get_splash_screen.
     */
    @Override
    String api() {
        return "v1";
    }

    /**
     * Receivers of every v1 reply read the body from this single key, whatever the request was, so
     * changing it means changing each of those receivers.
     */
    @Override
    String resultExtra() {
        return "com.quaverix.itbasia.LOGIN_RESULT";
    }
}
