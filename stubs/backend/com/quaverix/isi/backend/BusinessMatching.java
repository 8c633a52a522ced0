// Stand-in backend: the v2 business-matching and social-matching actions. Participants, slots over
// two dates, requests (pending, approved, rejected, cancelled; a participant may hold three pending
// requests per slot), activities blocking a slot, and social appointments, all in Backend's collections.
package com.quaverix.isi.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BusinessMatching {

    static final int MAX_PENDING = 3;

    private BusinessMatching() {
    }

    static void register(Map<String, Backend.Action> m) {
        m.put("v2/get_business_matching_participant_id", (b, p) -> {
            JSONObject me = b.first("bm_participants", "event_id", p.get("eventId"), "attendee_id", p.get("attendeeId"));
            return me == null ? Backend.fail("404", "Not a business matching participant") : Backend.ok(Backend.pick(me, "id"));
        });
        m.put("v2/get_business_matching_time_slot", (b, p) -> Backend.ok(V1.map(b.where("bm_slots", "event_id", p.get("eventId")),
                slot -> Backend.pick(slot, "id", "name", "from_datetime", "to_datetime"))));
        m.put("v2/get_business_matching_approved_appointment", (b, p) -> {
            JSONArray a = new JSONArray();
            JSONObject me = b.first("bm_participants", "event_id", p.get("eventId"), "attendee_id", p.get("attendeeId"));
            if (me != null) {
                for (JSONObject r : requests(b, me.getString("id"), "approved", null)) {
                    a.put(row(b, r.getString("sender"), r.getString("slot_id"), r, "null"));
                    a.put(row(b, r.getString("receiver"), r.getString("slot_id"), r, "null"));
                }
                for (JSONObject act : b.where("bm_activities", "participant_id", me.getString("id"))) {
                    a.put(row(b, me.getString("id"), act.getString("slot_id"), null, act.getString("activity")));
                }
            }
            return Backend.ok(a);
        });
        m.put("v2/get_business_matching_slot_id_with_pending", (b, p) -> {
            JSONArray a = new JSONArray();
            for (JSONObject r : requests(b, p.get("participantId"), "pending", null)) {
                if (!a.toString().contains("\"" + r.getString("slot_id") + "\"")) {
                    a.put(r.getString("slot_id"));
                }
            }
            return a;
        });
        m.put("v2/getBusinessMatchingPendingRequest", (b, p) -> {
            JSONArray a = new JSONArray();
            String me = p.get("businessMatchingParticipantId");
            for (JSONObject r : requests(b, me, "pending", p.get("slot_id"))) {
                JSONObject other = attendee(b, r.getString(r.getString("sender").equals(me) ? "receiver" : "sender"));
                JSONObject u = V2.user(b, other);
                a.put(Backend.pick(other, "id", "user_id", "event_id", "attendee_type_function", "exhibitor_booth")
                        .put("user_name", u.getString("display_name")).put("user_email", u.getString("email"))
                        // the app reads invited_business_matching_participant_id as the one who invited (the sender):
                        // when it is me, the request can only be cancelled
                        .put("business_matching_participant_id", r.getString("receiver"))
                        .put("invited_business_matching_participant_id", r.getString("sender")).put("participant_id", r.getString("id")));
            }
            return Backend.ok(a);
        });
        m.put("v2/submitBusinessMatchingRequestStatus", (b, p) -> {
            JSONObject r = b.first("bm_requests", "id", p.get("participantId"), "status", "pending");
            String status = "accept".equals(p.get("status")) ? "approved" : "reject".equals(p.get("status")) ? "rejected" : "cancelled";
            if (r == null) {
                return 0;
            }
            r.put("status", status);
            return 1;
        });
        m.put("v2/getBusinessMatchingSlotNumberOfRequest",
                (b, p) -> b.where("bm_requests", "sender", p.get("businessMatchingParticipantId"), "slot_id", p.get("slot_id"), "status", "pending").size());
        m.put("v2/submit_business_matching_new_appointment", (b, p) -> {
            String sender = p.get("sender_business_matching_participant_id");
            if (b.where("bm_requests", "sender", sender, "slot_id", p.get("slot_id"), "status", "pending").size() >= MAX_PENDING
                    || b.first("bm_participants", "id", p.get("reciever_business_matching_participant_id")) == null
                    || asked(b, sender, p.get("reciever_business_matching_participant_id"), p.get("slot_id"))) {
                return new JSONObject().put("match_selection_id", "null");
            }
            JSONObject r = b.insert("bm_requests", new JSONObject().put("slot_id", p.get("slot_id")).put("sender", sender)
                    .put("receiver", p.get("reciever_business_matching_participant_id")).put("status", "pending")
                    .put("participant_status_id", p.get("participant_status_id")).put("rating", "null").put("no_show", "null")
                    .put("checkin_time", "null").put("check_out_time", "null"));
            return new JSONObject().put("match_selection_id", r.getString("id"));
        });
        m.put("v2/get_business_matching_attendee_list", (b, p) -> {
            JSONArray a = new JSONArray();
            JSONObject me = b.first("bm_participants", "event_id", p.get("eventId"), "attendee_id", p.get("attendeeId"));
            for (JSONObject part : b.where("bm_participants", "event_id", p.get("eventId"))) {
                String id = part.getString("id");
                if (part.getString("attendee_id").equals(p.get("attendeeId")) || !requests(b, id, "approved", p.get("slot_id")).isEmpty()
                        || me != null && asked(b, me.getString("id"), id, p.get("slot_id"))
                        || b.first("bm_activities", "participant_id", id, "slot_id", p.get("slot_id")) != null) {
                    continue;
                }
                JSONObject at = attendee(b, id);
                JSONObject u = V2.user(b, at);
                a.put(Backend.pick(at, "id", "attendee_type_function", "exhibitor_booth").put("code", u.getString("code"))
                        .put("user_name", u.getString("display_name")).put("user_email", u.getString("email"))
                        .put("submitted_data", V2.submitted(at).getJSONObject("submitted_data")).put("business_matching_id", id));
            }
            return Backend.ok(a);
        });
        m.put("v2/rating", (b, p) -> {
            JSONObject r = meeting(b, p);
            if (r == null) {
                return Backend.fail("404", "Appointment not found");
            }
            r.put("rating", p.get("object"));
            return Backend.ok("1");
        });
        m.put("v2/no_show", (b, p) -> {
            JSONObject r = meeting(b, p);
            if (r == null) {
                return Backend.fail("404", "Appointment not found");
            }
            r.put("no_show", "1");
            return Backend.ok("1");
        });
        m.put("v2/submit_engagemnt_check_in_check_out", (b, p) -> {
            JSONObject r = meeting(b, p);
            if (r == null && "onsite".equals(p.get("action"))) {
                // an onsite meeting with a scanned badge: booked in the chosen slot and held from now
                String a = participant(b, p.get("eventId"), p.get("requester_user_code"));
                String c = participant(b, p.get("eventId"), p.get("receiverUserCode"));
                if (a.equals("none") || c.equals("none")) {
                    return Backend.fail("404", "QR code not found");
                }
                if (!requests(b, a, "approved", p.get("slot_id")).isEmpty() || !requests(b, c, "approved", p.get("slot_id")).isEmpty()
                        || b.first("bm_activities", "participant_id", a, "slot_id", p.get("slot_id")) != null
                        || b.first("bm_activities", "participant_id", c, "slot_id", p.get("slot_id")) != null) {
                    return Backend.fail("409", "This time slot is not free");
                }
                r = b.insert("bm_requests", new JSONObject().put("slot_id", p.get("slot_id")).put("sender", a).put("receiver", c)
                        .put("status", "approved").put("participant_status_id", "onsite").put("rating", "null").put("no_show", "null")
                        .put("checkin_time", "null").put("check_out_time", "null"));
            }
            if (r == null) {
                return Backend.fail("404", "QR code not found");
            }
            String field = r.getString("checkin_time").equals("null") ? "checkin_time" : "check_out_time";
            r.put(field, Backend.now());
            return Backend.ok(field.equals("checkin_time") ? "checkin" : "checkout");
        });
        // social matching
        m.put("v2/getSocialMatchingAttendee", (b, p) -> {
            JSONObject me = b.first("bm_participants", "event_id", p.get("eventId"), "attendee_id", p.get("attendeeId"));
            JSONArray a = new JSONArray();
            for (JSONObject part : b.where("bm_participants", "event_id", p.get("eventId"))) {
                if (part != me) {
                    JSONObject at = attendee(b, part.getString("id"));
                    String[] name = V2.user(b, at).getString("display_name").split(" ", 2);
                    a.put(new JSONObject().put("id", at.getString("id")).put("business_matching_participant_id", part.getString("id"))
                            .put("firstname", name[0]).put("lastname", name.length > 1 ? name[1] : "")
                            .put("company_name", field(at, "21")).put("country", field(at, "29")));
                }
            }
            return Backend.ok(a).put("my_business_matching_participant_details",
                    new JSONArray().put(me == null ? new JSONObject() : Backend.pick(me, "id")));
        });
        m.put("v2/getSocialMatchingAppointment", (b, p) -> {
            JSONObject me = b.first("bm_participants", "event_id", p.get("eventId"), "attendee_id", p.get("attendeeId"));
            JSONArray a = new JSONArray();
            String myId = me == null ? "null" : me.getString("id");
            for (JSONObject s : b.where("sm_appointments")) {
                if (s.getString("sender").equals(myId) || s.getString("receiver").equals(myId)) {
                    JSONObject other = attendee(b, s.getString(s.getString("sender").equals(myId) ? "receiver" : "sender"));
                    a.put(V2.submitted(other).put("id", other.getString("id")).put("user_name", V2.user(b, other).getString("display_name"))
                            .put("social_matching_schedule", s.getString("date_time")).put("social_matching_participant_id", s.getString("id"))
                            .put("social_matching_status", s.getString("status")).put("business_matching_participant_id", s.getString("sender"))
                            .put("invited_business_matching_participant_id", s.getString("receiver")));
                }
            }
            return Backend.ok(a).put("my_business_matching_participant_id", myId);
        });
        m.put("v2/submitSocialMatchingAppointment", (b, p) -> {
            if (b.first("bm_participants", "id", p.get("invited_business_matching_participant_id")) == null) {
                return Backend.fail("404", "Participant not found");
            }
            return Backend.ok(b.insert("sm_appointments", new JSONObject().put("sender", p.get("business_matching_participant_id"))
                    .put("receiver", p.get("invited_business_matching_participant_id")).put("date_time", p.get("date_time_meeting"))
                    .put("status", "Pending")).getString("id"));
        });
        m.put("v2/update_sm_request", (b, p) -> {
            JSONObject s = b.first("sm_appointments", "id", p.get("appointmentId"));
            if (s == null) {
                return Backend.fail("404", "Appointment not found").put("result", "0");
            }
            s.put("status", "1".equals(p.get("status")) ? "Approved" : "Rejected");
            return Backend.ok("1");
        });
    }

    /** The requests of a participant (as sender or receiver) in a state, in one slot or all (slotId null). */
    static List<JSONObject> requests(Backend b, String participantId, String status, String slotId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : b.where("bm_requests", "status", status)) {
            if ((r.getString("sender").equals(participantId) || r.getString("receiver").equals(participantId))
                    && (slotId == null || r.getString("slot_id").equals(slotId))) {
                rows.add(r);
            }
        }
        return rows;
    }

    /** Whether one of the two participants has a pending request to the other in the slot. */
    private static boolean asked(Backend b, String one, String other, String slotId) throws JSONException {
        for (JSONObject r : requests(b, one, "pending", slotId)) {
            if (r.getString("sender").equals(other) || r.getString("receiver").equals(other)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject attendee(Backend b, String participantId) throws JSONException {
        return b.first("attendees", "id", b.first("bm_participants", "id", participantId).getString("attendee_id"));
    }

    private static String field(JSONObject attendee, String fieldTypeId) throws JSONException {
        for (JSONObject f : list(attendee.getJSONArray("fields"))) {
            if (f.getString("field_type_id").equals(fieldTypeId)) {
                return f.getString("value");
            }
        }
        return "";
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            rows.add(a.getJSONObject(i));
        }
        return rows;
    }

    /** One row of an approved appointment (or of an activity, appointment null) for one of its participants. */
    private static JSONObject row(Backend b, String participantId, String slotId, JSONObject r, String activity) throws JSONException {
        JSONObject at = attendee(b, participantId);
        JSONObject u = V2.user(b, at);
        JSONObject row = Backend.pick(at, "id", "user_id", "badge_assign", "attendee_type_id", "attendee_type_name", "attendee_type_form_id",
                "event_id", "attendee_type_function", "exhibitor_booth").put("code", u.getString("code")).put("user_code", u.getString("code"))
                .put("user_name", u.getString("display_name")).put("user_email", u.getString("email")).put("slot_id", slotId)
                .put("activity", activity).put("appointment_id", r == null ? "null" : r.getString("id"));
        for (String k : new String[] {"rating", "no_show", "checkin_time", "check_out_time"}) {
            row.put(k, r == null ? "null" : r.getString(k));
        }
        return row;
    }

    /** The approved appointment in slot_id between the attendees with badge codes requester_user_code and receiverUserCode. */
    private static JSONObject meeting(Backend b, Map<String, String> p) throws JSONException {
        String a = participant(b, p.get("eventId"), p.get("requester_user_code"));
        String c = participant(b, p.get("eventId"), p.get("receiverUserCode"));
        for (JSONObject r : requests(b, a, "approved", p.get("slot_id"))) {
            if (r.getString("sender").equals(c) || r.getString("receiver").equals(c)) {
                return r;
            }
        }
        return null;
    }

    private static String participant(Backend b, String eventId, String userCode) throws JSONException {
        JSONObject u = b.first("users", "code", String.valueOf(userCode));
        JSONObject at = u == null ? null : b.first("attendees", "user_id", u.getString("id"), "event_id", String.valueOf(eventId));
        JSONObject part = at == null ? null : b.first("bm_participants", "attendee_id", at.getString("id"));
        return part == null ? "none" : part.getString("id");
    }
}
