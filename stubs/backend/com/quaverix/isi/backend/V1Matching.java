// Stand-in backend: the v1 matchmaking actions: meetings between
// two attendees in one of the event's business-matching slots (pending, confirmed, rejected; check-in,
// check-out and rating), and the v1 social matching: each attendee's own time slots,
// appointment requests (pending, accepted into a slot, rejected, moved), ratings, favourites and archive.
package com.quaverix.isi.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class V1Matching {

    /** What the app sends as the badge code to mark a meeting as a no-show (its string not_show). */
    private static final String NO_SHOW = "No-show";

    private V1Matching() {
    }

    static void register(Map<String, Backend.Action> m) {
        m.put("v1/get_business_matching_time_slot", (b, p) -> V1.list(b.where("bm_slots", "event_id", p.get("event_id")),
                s -> slot(b, s.getString("id"), "available")));
        m.put("v1/get_common_free_time_slot", (b, p) -> {
            List<JSONObject> free = new ArrayList<>();
            for (JSONObject s : b.where("bm_slots", "event_id", p.get("event_id"))) {
                if (!busy(b, p.get("requestor"), s.getString("id")) && !busy(b, p.get("receiver"), s.getString("id"))) {
                    free.add(s);
                }
            }
            return V1.list(free, s -> slot(b, s.getString("id"), "available"));
        });
        m.put("v1/get_match_making_attendee_itb", (b, p) -> {
            String me = p.get(V1.ATTENDEE);
            List<JSONObject> others = new ArrayList<>();
            for (JSONObject at : b.where("attendees", "event_id", p.get(V1.EVENT))) {
                if (!at.getString("id").equals(me)) {
                    others.add(at);
                }
            }
            JSONArray requestor = new JSONArray(), receiver = new JSONArray();
            for (JSONObject mt : meetings(b, me)) {
                boolean mine = mt.getString("attendee_a").equals(me);
                (mine ? requestor : receiver).put(Backend.pick(mt, "id", "type", "status").put("event_business_matching_schedule_id",
                        mt.getString("schedule_id")).put(mine ? "attendee_b" : "attendee_a", mt.getString(mine ? "attendee_b" : "attendee_a")));
            }
            return V1.ok(new JSONObject().put("event_attendees", V1.map(others, at -> new JSONObject()
                    .put("EventAttendee", Backend.pick(V1.person(b, at.getString("id")), "id", "email", "salutation", "first_name", "middle_name",
                            "last_name", "company_name", "position", "work_number", "mobile_number", "photo")
                            .put("receive_request_in_social_matching", at.getString("sm_receive")))
                    .put("RegistrantType", new JSONObject().put("registrant_type", at.getString("attendee_type_name")))))
                    .put("requestor", requestor).put("receiver", receiver)
                    .put("schedule_detail", V1.map(b.where("bm_slots", "event_id", p.get(V1.EVENT)),
                            s -> slot(b, s.getString("id"), busy(b, me, s.getString("id")) ? "booked" : "available"))));
        });
        m.put("v1/submit_match_making", (b, p) -> {
            String a = p.get("requestor_id"), c = p.get("receiver_id"), slot = p.get("schedule_id");
            JSONObject at = V1.attendee(b, a);
            if (at == null || V1.attendee(b, c) == null || b.first("bm_slots", "id", slot, "event_id", at.getString("event_id")) == null
                    || busy(b, a, slot) || busy(b, c, slot)) {
                return new JSONObject().put("code", "409");
            }
            meeting(b, at, c, slot, p.getOrDefault("type", "online-diary"), "pending", p.getOrDefault("remark", "null"));
            return new JSONObject().put("code", "200");
        });
        m.put("v1/update_match_making", (b, p) -> {
            JSONObject mt = b.first("meetings", "id", p.get("match_making_id"), "status", "pending");
            if (mt != null && String.valueOf(p.get("status")).matches("confirmed|rejected")) {
                mt.put("status", p.get("status"));
            }
            return V1.done(mt != null);
        });
        m.put("v1/submit_onsite_matchmaking", (b, p) -> {
            JSONObject at = V1.attendee(b, p.get("requester_id"));
            JSONObject u = b.first("users", "code", String.valueOf(p.get("receiver_code")));
            JSONObject other = at == null || u == null ? null : b.first("attendees", "user_id", u.getString("id"), "event_id", at.getString("event_id"));
            if (other == null || b.first("bm_slots", "id", p.get("schedule_id")) == null) {
                return V1.data("false");
            }
            return V1.data(entry(b, meeting(b, at, other.getString("id"), p.get("schedule_id"), p.getOrDefault("type", "onsite"),
                    p.getOrDefault("status", "confirmed"), "null")));
        });
        // check-in and check-out by scanning the other attendee's badge; the app's "No-show" text instead
        // closes the meeting as a no-show, kept as its rating (the list shows it as that)
        m.put("v1/submit_matching_checkin_out", (b, p) -> {
            JSONObject mt = b.first("meetings", "id", p.get("match_making_id"), "status", "confirmed");
            String me = String.valueOf(p.get(V1.ATTENDEE)), action = "qr code not found";
            if (mt != null && (me.equals(mt.getString("attendee_a")) || me.equals(mt.getString("attendee_b")))) {
                JSONObject other = V1.attendee(b, mt.getString(me.equals(mt.getString("attendee_a")) ? "attendee_b" : "attendee_a"));
                if (V2.user(b, other).getString("code").equals(p.get("attendeeCode"))) {
                    action = check(mt);
                } else if (NO_SHOW.equals(p.get("attendeeCode"))) {
                    mt.put("rating", NO_SHOW);
                    action = "checkout";
                }
            }
            return V1.data(new JSONObject().put("action", action).put("matching_id", String.valueOf(p.get("match_making_id"))));
        });
        m.put("v1/submit_match_making_action", (b, p) -> {
            for (JSONObject mt : meetings(b, p.get("attendee_a"))) {
                if (mt.getString("status").equals("confirmed") && mt.getString("checkout_time").equals("null")
                        && (mt.getString("attendee_a").equals(p.get("attendee_b")) || mt.getString("attendee_b").equals(p.get("attendee_b")))) {
                    check(mt);
                    return V1.done(true);
                }
            }
            return V1.done(false);
        });
        m.put("v1/update_matching_checkout_rating", (b, p) -> rate(b.first("meetings", "id", p.get("matching_id")), p.get("rating_rate"), p.get("remark")));
        m.put("v1/submit_business_matching_rating", (b, p) -> {
            for (JSONObject mt : meetings(b, p.get("attendee_a"))) {
                if (mt.getString("schedule_id").equals(p.get("event_business_matching_schedule_id"))
                        && (mt.getString("attendee_a").equals(p.get("attendee_b")) || mt.getString("attendee_b").equals(p.get("attendee_b")))) {
                    return rate(mt, p.get("event_matching_rating_id"), p.get("remark"));
                }
            }
            return V1.done(false);
        });
        // social matching: time slots
        m.put("v1/get_social_matching_time_slots", V1Matching::slots);
        m.put("v1/matchingUpdateGetTImeSlot", V1Matching::slots);
        m.put("v1/matchingPendingGetTImeSlot", V1Matching::slots);
        m.put("v1/matchingRejectGetTimeSlot", V1Matching::slots);
        m.put("v1/initialize_social_matching_time_slots", (b, p) -> {
            String me = p.get("event_attendee_id");
            boolean fresh = V1.attendee(b, me) != null && b.where("sm_slots", "attendee_id", me).isEmpty();
            for (JSONObject s : fresh ? b.where("bm_slots", "event_id", p.get("event_id")) : new ArrayList<JSONObject>()) {
                b.insert("sm_slots", new JSONObject().put("attendee_id", me).put("date_time", s.getString("from_datetime")));
            }
            return V1.done(fresh);
        });
        m.put("v1/add_social_matching_time_slots", (b, p) -> {
            String me = p.get("event_attendee_id"), time = p.get("slot_date_time");
            boolean ok = V1.attendee(b, me) != null && time != null && b.first("sm_slots", "attendee_id", me, "date_time", time) == null;
            if (ok) {
                b.insert("sm_slots", new JSONObject().put("attendee_id", me).put("date_time", time));
            }
            return V1.done(ok);
        });
        m.put("v1/delete_social_matching_time_slot", (b, p) -> {
            JSONObject s = b.first("sm_slots", "id", p.get("timeslot_id"));
            boolean ok = s != null && b.first("sm_requests", "timeslot_id", s.getString("id"), "status", "accepted") == null;
            if (ok) {
                V1.remove(b, "sm_slots", s);
            }
            return V1.done(ok);
        });
        // social matching: appointments
        m.put("v1/get_social_matching_appoitments", (b, p) -> {
            String me = p.get("event_attendee_id");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject r : b.where("sm_requests")) {
                if (r.getString("requestor").equals(me) || r.getString("receiver").equals(me)) {
                    mine.add(r);
                }
            }
            return V1.list(mine, r -> {
                boolean out = r.getString("requestor").equals(me);
                JSONObject slot = b.first("sm_slots", "id", r.getString("timeslot_id"));
                JSONObject rating = b.first("sm_ratings", "appointment_id", r.getString("id"), "attendee_a", me);
                return smPerson(b, r.getString(out ? "receiver" : "requestor")).put("timeslotID", r.getString("timeslot_id"))
                        .put("timeslotDateTime", slot == null ? "null" : slot.getString("date_time")).put("appointmentID", r.getString("id"))
                        .put("requestorMessage", r.getString("message")).put("status", r.getString("status"))
                        .put("requestDateTime", r.getString("request_date_time")).put("lastUpdateDateTime", r.getString("last_update"))
                        .put("direction", out ? "outgoing" : "incoming").put("socialRatingId", rating == null ? "null" : rating.getString("id"))
                        .put("ratingValue", rating == null ? "null" : rating.getString("rate"));
            });
        });
        m.put("v1/make_social_matching_appointment", V1Matching::request);
        m.put("v1/matching_favourite_make_appointment", V1Matching::request);
        m.put("v1/matching_archive_make_appointment", V1Matching::request);
        // a pending request, or one rejected before (the rejected tab accepts it after all)
        m.put("v1/actionAcceptSocialMatchingAppointment", (b, p) -> answer(b, p.get("appointment_id"), "pending|rejected", "accepted", p.get("timeslot_id")));
        m.put("v1/actionRejectSocialMatchingAppointment", (b, p) -> answer(b, p.get("appointment_id"), null, "rejected", "null"));
        m.put("v1/actionUpdateSocialMatchingAppointment", (b, p) -> {
            JSONObject r = b.first("sm_requests", "id", p.get("appointment_id"), "timeslot_id", p.get("old_timeslot_id"));
            return r == null ? V1.done(false) : answer(b, r.getString("id"), "accepted", "accepted", p.get("new_timeslot_id"));
        });
        m.put("v1/add_social_matching_rating", (b, p) -> {
            JSONObject r = b.first("sm_requests", "id", p.get("appointment_id"), "status", "accepted");
            if (r == null) {
                return V1.done(false);
            }
            JSONObject rating = b.insert("sm_ratings", new JSONObject().put("appointment_id", r.getString("id")).put("attendee_a", p.get("attendee_a"))
                    .put("attendee_b", p.get("attendee_b")).put("time_slot", p.get("social_matching_time_slot_id")).put("rate", p.get("rate"))
                    .put("event_id", p.get("event_id")));
            return V1.ok(new JSONObject().put("social_rating_id", rating.getString("id")).put("time_slot", rating.getString("time_slot")));
        });
        m.put("v1/update_social_matching_rating", (b, p) -> {
            JSONObject rating = b.first("sm_ratings", "id", p.get("social_matching_rating_id"));
            if (rating != null) {
                rating.put("rate", p.get("rating_value"));
            }
            return V1.done(rating != null);
        });
        // social matching: attendees, favourites, archive
        m.put("v1/get_social_matching_attendees", (b, p) -> {
            String me = p.get("event_attendee_id");
            JSONObject at = V1.attendee(b, me);
            List<JSONObject> others = new ArrayList<>();
            for (JSONObject o : at == null ? new ArrayList<JSONObject>() : b.where("attendees", "event_id", at.getString("event_id"))) {
                if (!o.getString("id").equals(me)) {
                    others.add(o);
                }
            }
            return V1.list(others, o -> {
                String id = o.getString("id");
                JSONObject e = null;
                for (JSONObject x : b.where("exhibitors", "event_id", o.getString("event_id"), "user_email", V2.user(b, o).getString("email"))) {
                    e = x;
                }
                return smPerson(b, id).put("attendeeSendRequestInSocialMatching", o.getString("sm_send"))
                        .put("attendeeReceiveRequestInSocialMatching", o.getString("sm_receive"))
                        .put("attendeeFavorited", String.valueOf(b.first("sm_favourites", "attendee_a", me, "attendee_b", id) != null))
                        .put("attendeeArchived", String.valueOf(b.first("sm_archive", "attendee_a", me, "attendee_b", id) != null))
                        .put("attendeeExhibitor", e == null ? "null" : Backend.pick(e, "id", "company_name", "booth_id"))
                        .put("attendeeEmail", V2.user(b, o).getString("email")).put("attendeeBadgeName", o.getString("attendee_type_name"));
            });
        });
        m.put("v1/get_social_matching_favorite", (b, p) -> V1.list(b.where("sm_favourites", "attendee_a", p.get("event_attendee_id")),
                f -> smPerson(b, f.getString("attendee_b")).put("favoriteID", f.getString("id"))));
        m.put("v1/add_social_matching_favorite", (b, p) -> pair(b, p, "sm_favourites", true));
        m.put("v1/delete_social_matching_favorite", (b, p) -> pair(b, p, "sm_favourites", false));
        m.put("v1/matching_delete_favorite", (b, p) -> pair(b, p, "sm_favourites", false));
        m.put("v1/get_social_matching_archive", (b, p) -> V1.list(b.where("sm_archive", "attendee_a", p.get("event_attendee_id")),
                f -> smPerson(b, f.getString("attendee_b")).put("archiveID", f.getString("id"))));
        m.put("v1/add_social_matching_archive", (b, p) -> pair(b, p, "sm_archive", true));
        m.put("v1/delete_social_matching_archive", (b, p) -> {
            JSONObject f = b.first("sm_archive", "id", p.get("archive_id"));
            if (f != null) {
                V1.remove(b, "sm_archive", f);
            }
            return V1.done(f != null);
        });
    }

    // ---- matchmaking meetings ----

    /** The meetings an attendee takes part in, in every status. */
    static List<JSONObject> meetings(Backend b, String attendeeId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>(b.where("meetings", "attendee_a", String.valueOf(attendeeId)));
        rows.addAll(b.where("meetings", "attendee_b", String.valueOf(attendeeId)));
        return rows;
    }

    /** A business-matching slot in v1 shape: id, event_id, date, start_time, end_time, description, status. */
    static JSONObject slot(Backend b, String slotId, String status) throws JSONException {
        JSONObject s = b.first("bm_slots", "id", slotId);
        return new JSONObject().put("id", slotId).put("event_id", s.getString("event_id")).put("date", s.getString("from_datetime").substring(0, 10))
                .put("start_time", s.getString("from_datetime").substring(11)).put("end_time", s.getString("to_datetime").substring(11))
                .put("description", s.getString("name").isEmpty() ? "null" : s.getString("name")).put("status", status);
    }

    /** One meeting as getItineraryNewRequest lists it, model-wrapped. */
    static JSONObject entry(Backend b, JSONObject mt) throws JSONException {
        return new JSONObject().put("EventAttendeeScheduleToMeetEventAttendee", Backend.pick(mt, "id", "attendee_a", "attendee_b", "remarks", "type", "status")
                .put("event_business_matching_schedule_id", mt.getString("schedule_id")))
                .put("Requestor", V1.person(b, mt.getString("attendee_a"))).put("Receiver", V1.person(b, mt.getString("attendee_b")))
                .put("MatchingSchedule", slot(b, mt.getString("schedule_id"), mt.getString("status").equals("rejected") ? "available" : "booked"))
                .put("MatchingRating", new JSONObject().put("ratings", mt.getString("rating")));
    }

    /** Whether an attendee holds a meeting (not rejected) in a slot. */
    private static boolean busy(Backend b, String attendeeId, String slotId) throws JSONException {
        for (JSONObject mt : meetings(b, attendeeId)) {
            if (mt.getString("schedule_id").equals(slotId) && !mt.getString("status").equals("rejected")) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject meeting(Backend b, JSONObject requester, String receiverId, String slotId, String type, String status, String remarks)
            throws JSONException {
        return b.insert("meetings", new JSONObject().put("event_id", requester.getString("event_id")).put("attendee_a", requester.getString("id"))
                .put("attendee_b", receiverId).put("schedule_id", slotId).put("type", type).put("status", status).put("remarks", remarks)
                .put("rating", "null").put("rating_remark", "null").put("checkin_time", "null").put("checkout_time", "null"));
    }

    /** Checks a meeting in, or out when it is in already. */
    private static String check(JSONObject mt) throws JSONException {
        String action = mt.getString("checkin_time").equals("null") ? "checkin" : "checkout";
        mt.put(action.equals("checkin") ? "checkin_time" : "checkout_time", Backend.now());
        return action;
    }

    private static JSONObject rate(JSONObject mt, String rating, String remark) throws JSONException {
        if (mt != null) {
            mt.put("rating", rating).put("rating_remark", String.valueOf(remark));
        }
        return V1.done(mt != null);
    }

    // ---- social matching ----

    /** An attendee under the social-matching names (attendeeID, attendeeFirstName, …). */
    private static JSONObject smPerson(Backend b, String attendeeId) throws JSONException {
        JSONObject who = V1.person(b, attendeeId);
        return new JSONObject().put("attendeeID", who.getString("id")).put("attendeeFirstName", who.getString("first_name"))
                .put("attendeeMiddleName", who.getString("middle_name")).put("attendeeLastName", who.getString("last_name"))
                .put("attendeePosition", who.optString("position", "null")).put("attendeeCompanyName", who.optString("company_name", "null"))
                .put("attendeePhoto", who.optString("photo", "null"));
    }

    /** An attendee's own time slots; a slot is booked by an accepted appointment, whose other attendee is given. */
    private static Object slots(Backend b, Map<String, String> p) throws JSONException {
        String me = p.get("event_attendee_id");
        return V1.list(b.where("sm_slots", "attendee_id", String.valueOf(me)), s -> {
            JSONObject r = b.first("sm_requests", "timeslot_id", s.getString("id"), "status", "accepted");
            JSONObject row = r == null ? V1.names("null", "null").put("id", "null")
                    : V1.person(b, r.getString(r.getString("requestor").equals(me) ? "receiver" : "requestor"));
            return new JSONObject().put("timeslotID", s.getString("id")).put("timeslotDateTime", s.getString("date_time"))
                    .put("timeslotStatus", r == null ? "free" : "booked").put("attendeeID", row.getString("id"))
                    .put("attendeeFirstName", row.getString("first_name")).put("attendeeMiddleName", row.getString("middle_name"))
                    .put("attendeeLastName", row.getString("last_name")).put("attendeePosition", row.optString("position", "null"))
                    .put("attendeeCompanyName", row.optString("company_name", "null")).put("attendeePhoto", row.optString("photo", "null"));
        });
    }

    /** A new appointment request from requestor to receiver, unless the receiver takes none or one is pending. */
    private static Object request(Backend b, Map<String, String> p) throws JSONException {
        JSONObject receiver = V1.attendee(b, p.get("receiver"));
        if (V1.attendee(b, p.get("requestor")) == null || receiver == null || !receiver.getString("sm_receive").equals("true")
                || b.first("sm_requests", "requestor", p.get("requestor"), "receiver", p.get("receiver"), "status", "pending") != null) {
            return V1.done(false);
        }
        b.insert("sm_requests", new JSONObject().put("requestor", p.get("requestor")).put("receiver", p.get("receiver"))
                .put("message", p.getOrDefault("message", "")).put("status", "pending").put("timeslot_id", "null")
                .put("request_date_time", Backend.now()).put("last_update", Backend.now()));
        return V1.done(true);
    }

    /** Moves an appointment from status `from` (null: any) to `to` in the given slot ("null": none); the slot must be free. */
    private static Object answer(Backend b, String appointmentId, String from, String to, String slotId) throws JSONException {
        JSONObject r = b.first("sm_requests", "id", String.valueOf(appointmentId));
        JSONObject taken = b.first("sm_requests", "timeslot_id", String.valueOf(slotId), "status", "accepted");
        if (r == null || from != null && !r.getString("status").matches(from)
                || !"null".equals(slotId) && (b.first("sm_slots", "id", String.valueOf(slotId)) == null || taken != null && taken != r)) {
            return V1.done(false);
        }
        r.put("status", to).put("timeslot_id", slotId).put("last_update", Backend.now());
        return V1.done(true);
    }

    /** Adds (attendee_a, attendee_b) to a favourite or archive list, or takes it out. */
    private static Object pair(Backend b, Map<String, String> p, String collection, boolean add) throws JSONException {
        JSONObject f = b.first(collection, "attendee_a", p.get("attendee_a"), "attendee_b", p.get("attendee_b"));
        if (add && f == null) {
            if (V1.attendee(b, p.get("attendee_b")) == null) {
                return V1.done(false);
            }
            b.insert(collection, new JSONObject().put("attendee_a", p.get("attendee_a")).put("attendee_b", p.get("attendee_b")));
        } else if (!add && f != null) {
            V1.remove(b, collection, f);
        }
        return V1.done(add || f != null);
    }
}
