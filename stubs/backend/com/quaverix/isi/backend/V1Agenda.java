// Stand-in backend: the v1 programme actions: agenda and sessions (the v2
// agenda rows: top-level rows are agendas, the rows below them their sessions), speakers, abstracts,
// session questions with votes, polls (the v2 forms with a code), speaker/exhibitor surveys and
// engagements with their answers, and the itineraries built from the attendee's favourites,
// free-text entries and matchmaking meetings.
package com.quaverix.isi.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class V1Agenda {

    private V1Agenda() {
    }

    static void register(Map<String, Backend.Action> m) {
        m.put("v1/com.quaverix.event.get_agenda_request", (b, p) -> V1.list(b.where("agenda", "event_id", p.get(V1.EVENT), "parent", "0"),
                a -> keys(a, "id", "title", "description", "location", "start_date_time", "end_date_time")
                        .put("agenda_badge_color", a.getString("agenda_category_color").substring(1)).put("std_agenda_fee", "null")
                        .put("ps_early_price", "null").put("ps_ep_end_date_time", "null").put("ps_ep_no_of_first_people", "null")
                        .put("ps_late_price", "null").put("ps_lp_start_date_time", "null")
                        .put("event_agenda_session", V1.map(sessions(b, a.getString("id")), V1Agenda::session))));
        m.put("v1/com.quaverix.event.get_speaker_request", V1Agenda::speakers);
        m.put("v1/get_abstracts", (b, p) -> V1.list(b.where("abstracts", "event_id", p.get("event_id"), "is_deleted", "0"), a -> abstractRow(b, a)));
        // questions to an agenda or session ("type"), with votes
        m.put("v1/com.quaverix.event.get_question_request", (b, p) -> V1.list(b.where("questions", "type", p.get("type"), "target_id",
                p.get("com.quaverix.event.selectedSessionId")), q -> {
            JSONArray voters = q.getJSONArray("voters");
            JSONObject who = V1.person(b, q.getString("attendee_id"));
            return V1.keys(q, "questionID", "id", "questioner", "attendee_id", "question", "question", "status", "status", "postTimestamp",
                    "post_timestamp", "ask_as_anonymous", "ask_as_anonymous").put("numberOfVoter", String.valueOf(voters.length()))
                    .put("isVotedByAttendee", String.valueOf(voters.toString().contains('"' + p.get("attendee_id") + '"')))
                    .put("questioner_salutation", who.getString("salutation"))
                    .put("questioner_first_name", who.getString("first_name"))
                    .put("questioner_middle_name", who.getString("middle_name"))
                    .put("questioner_last_name", who.getString("last_name"));
        }));
        m.put("v1/com.quaverix.event.post_question_request", (b, p) -> {
            String target = p.get("com.quaverix.event.selectedSessionId");
            if (V1.attendee(b, p.get("attendee_id")) == null || b.first("agenda", "id", target) == null
                    || p.getOrDefault("question", "").trim().isEmpty()) {
                return V1.done(false);
            }
            b.insert("questions", new JSONObject().put("type", p.get("type")).put("target_id", target).put("attendee_id", p.get("attendee_id"))
                    .put("question", p.get("question")).put("ask_as_anonymous", p.getOrDefault("ask_as_anonymous", "no"))
                    .put("status", "approved").put("post_timestamp", Backend.now()).put("voters", new JSONArray()));
            return V1.done(true);
        });
        m.put("v1/com.quaverix.event.vote_question_request", (b, p) -> {
            JSONObject q = b.first("questions", "id", p.get("question_id"));
            if (q == null) {
                return V1.done(false);
            }
            JSONArray kept = new JSONArray();
            JSONArray voters = q.getJSONArray("voters");
            for (int i = 0; i < voters.length(); i++) {
                if (!voters.getString(i).equals(p.get("attendee_id"))) {
                    kept.put(voters.getString(i));
                }
            }
            q.put("voters", "voted".equals(p.get("status")) ? kept.put(p.get("attendee_id")) : kept);
            return V1.done(true);
        });
        m.put("v1/com.micapps.event.GET_POLLING_LIST_ACTION", (b, p) -> {
            List<JSONObject> polls = new ArrayList<>();
            for (JSONObject f : b.where("forms", "event_id", p.get(V1.EVENT))) {
                if (!f.getString("code").isEmpty()) {
                    polls.add(f);
                }
            }
            return V1.list(polls, f -> {
                boolean open = f.getString("is_deleted").equals("0");
                return new JSONObject().put("id", f.getString("id")).put("title", f.getString("name")).put("is_visible", String.valueOf(open))
                        .put("status", open ? "open" : "closed").put("order", String.valueOf(polls.indexOf(f) + 1)).put("access_code", f.getString("code"));
            });
        });
        // surveys of a speaker or exhibitor ("typeOfSurvey"), and engagements; answers are kept per attendee
        m.put("v1/com.quaverix.event.get_survey_request", (b, p) -> {
            JSONObject s = b.first("surveys", "event_id", p.get(V1.EVENT), "type", p.get("com.quaverix.event.typeOfSurvey"));
            return s == null ? new JSONObject().put("code", "404").put("data", new JSONObject())
                    : V1.ok(Backend.pick(s, "id", "title", "description").put("question", V1.map(V1.rows(s.getJSONArray("questions")),
                    q -> Backend.pick(q, "id", "title", "place_holder", "type", "options"))));
        });
        m.put("v1/submit_event_survey", (b, p) -> {
            String attendee = p.get(V1.ATTENDEE), type = p.get("com.quaverix.event.typeOfSurvey"), survey = p.get("com.quaverix.event.selectedSurveyId");
            if (V1.attendee(b, attendee) == null || p.get("com.quaverix.event.selectedSurveyResult") == null) {
                return V1.done(false);
            }
            JSONObject result = new JSONObject(p.get("com.quaverix.event.selectedSurveyResult"));
            for (Iterator<String> it = result.keys(); it.hasNext(); ) {
                String question = it.next();
                JSONObject old = b.first("survey_answers", "attendee_id", attendee, "type", type, "survey_id", survey, "question_id", question);
                if (old != null) {
                    V1.remove(b, "survey_answers", old);
                }
                if (!"".equals(result.get(question))) {
                    b.insert("survey_answers", new JSONObject().put("attendee_id", attendee).put("type", type).put("survey_id", survey)
                            .put("question_id", question).put("answer", result.get(question)));
                }
            }
            return V1.done(true);
        });
        m.put("v1/get_event_engagements", (b, p) -> {
            JSONObject all = new JSONObject();
            for (JSONObject e : b.where("v1_engagements", "event_id", p.get("event_id"))) {
                JSONObject surveys = new JSONObject();
                JSONArray ids = e.getJSONArray("surveys");
                for (int i = 0; i < ids.length(); i++) {
                    surveys.put(ids.getString(i), engagementSurvey(b, b.first("surveys", "id", ids.getString(i)), p.get("event_attendee_id")));
                }
                all.put(e.getString("id"), new JSONObject().put("engagementName", e.getString("name"))
                        .put("engagementDescription", e.getString("description")).put("surveys", surveys));
            }
            return V1.ok(all);
        });
        // itineraries
        m.put("v1/com.quaverix.event.get_itinerary_request", (b, p) -> {
            JSONObject at = V1.attendee(b, p.get(V1.ATTENDEE));
            return V1.data(at == null ? new JSONObject() : new JSONObject().put("event_attendee_itinerary_id", at.getString("id"))
                    .put("event_attendee_id", at.getString("id")).put("modules", modules(b, at)).put("full_agenda_list", fullList(b, at)));
        });
        m.put("v1/com.quaverix.event.get_itinerary_full_list", (b, p) -> {
            JSONObject at = V1.attendee(b, p.get(V1.ATTENDEE));
            return V1.data(at == null ? new JSONObject() : new JSONObject().put("event_attendee_itinerary_id", at.getString("id"))
                    .put("full_agenda_list", fullList(b, at)));
        });
        m.put("v1/com.quaverix.event.getItineraryNewRequest", (b, p) -> {
            JSONObject at = V1.attendee(b, p.get(V1.ATTENDEE));
            if (at == null || !at.getString("event_id").equals(p.get(V1.EVENT))) {
                return new JSONObject().put("code", "404").put("data", new JSONObject());
            }
            String me = at.getString("id");
            JSONArray agendas = new JSONArray(), sessions = new JSONArray(), texts = new JSONArray(), abstracts = new JSONArray();
            for (JSONObject a : favourites(b, me, "agenda", "agenda")) {
                if (a.getString("parent").equals("0")) {
                    agendas.put(new JSONObject().put("EventAgenda", keys(a, "id", "name_on_form", "start_date_time", "end_date_time", "location")));
                } else {
                    sessions.put(new JSONObject().put("EventAgendaSession", keys(a, "id", "title", "start_date_time", "end_date_time", "venue")
                            .put("event_agenda_id", root(b, a).getString("id"))));
                }
            }
            for (JSONObject t : b.where("itinerary_free_text", "attendee_id", me)) {
                texts.put(new JSONObject().put("EventAttendeeItineraryFreeText", Backend.pick(t, "id", "content", "start_time", "end_time")));
            }
            for (JSONObject a : favourites(b, me, "abstract", "abstracts")) {
                abstracts.put(new JSONObject().put("EventAttendeeAbstractsSchedule", V1.keys(a, "venue", "venue", "start_date_time",
                        "session_start_time", "end_date_time", "session_end_time")).put("EventAttendeeAbstract", new JSONObject()
                        .put("id", a.getString("id")).put("code", "A" + a.getString("id")).put("title", title(a))));
            }
            return V1.ok(new JSONObject().put("itinerary_id", me).put("agendas", agendas).put("sessions", sessions).put("free_text", texts)
                    .put("abstracts", abstracts).put("matchmaking", V1.map(V1Matching.meetings(b, me), mt -> V1Matching.entry(b, mt))));
        });
    }

    /** An agenda row under the v1 names: title, description, location/venue, name_on_form, start/end_date_time. */
    private static JSONObject keys(JSONObject a, String... names) throws JSONException {
        JSONObject r = new JSONObject();
        for (String n : names) {
            r.put(n, a.get(n.equals("title") || n.equals("name_on_form") ? "name" : n.equals("venue") ? "location"
                    : n.startsWith("start_") ? "from_datetime" : n.startsWith("end_") ? "to_datetime" : n));
        }
        return r;
    }

    /** The rows below an agenda row, at any depth. */
    private static List<JSONObject> sessions(Backend b, String parent) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : b.where("agenda", "parent", parent)) {
            rows.add(s);
            rows.addAll(sessions(b, s.getString("id")));
        }
        return rows;
    }

    private static JSONObject root(Backend b, JSONObject a) throws JSONException {
        return a.getString("parent").equals("0") ? a : root(b, b.first("agenda", "id", a.getString("parent")));
    }

    private static JSONObject session(JSONObject s) throws JSONException {
        return keys(s, "id", "title", "description", "venue", "start_date_time", "end_date_time").put("enable_qa", "true")
                .put("event_agenda_sessions_type", sessionType(s));
    }

    private static JSONArray sessionType(JSONObject s) throws JSONException {
        return new JSONArray().put(new JSONObject().put("color_coding", s.getString("agenda_category_color"))
                .put("id", s.getString("agenda_category_name")).put("type", s.getString("agenda_category_name")));
    }

    /** The speakers of an event's agenda, each with the sessions and agendas they speak at. */
    private static Object speakers(Backend b, Map<String, String> p) throws JSONException {
        JSONArray a = new JSONArray();
        List<JSONObject> rows = b.where("agenda", "event_id", p.get(V1.EVENT));
        for (JSONObject s : b.where("speakers")) {
            JSONArray sessions = new JSONArray(), agendas = new JSONArray();
            for (JSONObject row : rows) {
                if (!row.getJSONArray("speakers").toString().contains('"' + s.getString("user_id") + '"')) {
                    continue;
                }
                // the speaker's files for this item: flat under an agenda, each wrapped under a session
                JSONArray files = new JSONArray(), wrapped = new JSONArray();
                for (JSONObject f : V1.rows(row.has("speaker_attachments") ? row.getJSONArray("speaker_attachments") : new JSONArray())) {
                    if (f.getString("user_id").equals(s.getString("user_id"))) {
                        files.put(Backend.pick(f, "id", "path_of_attachment", "name_of_attachment"));
                        wrapped.put(new JSONObject().put("EventSpeakerAttachment", files.get(files.length() - 1)));
                    }
                }
                if (row.getString("parent").equals("0")) {
                    agendas.put(new JSONObject().put("EventAgenda", Backend.pick(row, "id", "event_id")).put("EventSpeakerAttachment", files));
                } else {
                    sessions.put(new JSONObject().put("EventAgendaSession", keys(row, "id", "title", "description", "venue", "start_date_time",
                            "end_date_time").put("enable_qa", "true")).put("event_agenda_sessions_type", sessionType(row))
                            .put("EventSpeakerAttachment", wrapped));
                }
            }
            if (sessions.length() + agendas.length() > 0) {
                JSONObject detail = V1.names(s.getString("user_name"), "null");
                for (String k : new String[] {"group_registration_id", "registrant_type_id", "password", "code", "gender", "country_id",
                        "company_address", "sub_industry_id", "home_number", "work_number", "mobile_number", "fax", "billing_address",
                        "billing_postal_code", "allow_login", "group_verification", "reg_date_time"}) {
                    detail.put(k, "null");
                }
                a.put(new JSONObject().put("SpeakerDetail", detail.put("id", Long.parseLong(s.getString("user_id"))).put("event_id", p.get(V1.EVENT))
                        .put("username", s.getString("user_email")).put("email", s.getString("user_email")).put("bio", s.getString("profile_description"))
                        .put("company_name", s.getString("profile_organisation")).put("position", s.getString("profile_position"))
                        .put("photo", s.getString("profile_picture")).put("status", "1")).put("Sessions", sessions).put("Agenda", agendas));
            }
        }
        return V1.data(a);
    }

    private static String title(JSONObject abs) throws JSONException {
        for (JSONObject f : V1.rows(abs.getJSONArray("form_submission"))) {
            if (f.getString("name").equals("Title")) {
                return f.getString("value");
            }
        }
        return abs.getString("topic_name");
    }

    private static JSONObject abstractRow(Backend b, JSONObject a) throws JSONException {
        JSONArray authors = new JSONArray(), content = new JSONArray();
        JSONArray list = a.getJSONArray("author");
        String[] names = new String[list.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.getJSONObject(i).getString("author_name");
        }
        for (int i = 0; i < names.length; i++) {
            JSONObject speaker = i == 0 ? b.first("speakers", "user_id", a.getString("user_id")) : null;
            JSONArray institutions = new JSONArray();
            if (speaker != null) {
                institutions.put(new JSONObject().put("id", a.getString("user_id")).put("name", speaker.getString("profile_organisation"))
                        .put("department", "null").put("city", "null").put("country", "null"));
            }
            authors.put(V1.names(names[i], "null").put("id", a.getString("id") + i).put("type", i == 0 ? "mainauthor" : "coauthor")
                    .put("email", i == 0 ? a.getString("submitter_email") : "null").put("institutions", institutions));
        }
        List<JSONObject> sections = V1.rows(a.getJSONArray("form_submission"));
        for (JSONObject f : sections) {
            content.put(new JSONObject().put("section_id", String.valueOf(sections.indexOf(f) + 1)).put("section_title", f.getString("name"))
                    .put("section_is_required", "1").put("section_content_value", f.getString("value")));
        }
        return V1.keys(a, "abstract_id", "id", "abstract_keywords", "tags", "topic_id", "topic_id", "topic", "topic_name", "theme_id", "theme_id",
                "theme", "theme", "abstract_start_time", "session_start_time", "abstract_end_time", "session_end_time", "abstract_venue", "venue",
                "presentation_equipment", "presentation_equipment", "abstract_type", "abstract_type").put("abstract_title", title(a))
                .put("abstract_status", "accepted").put("abstract_code", "A" + a.getString("id")).put("attachments", new JSONArray())
                .put("authors", authors).put("abstract_content", content);
    }

    /** One engagement survey with its prerequisites and its questions, each with this attendee's answer or null. */
    private static JSONObject engagementSurvey(Backend b, JSONObject s, String attendeeId) throws JSONException {
        JSONObject dependency = new JSONObject(), questions = new JSONObject();
        JSONArray depends = s.getJSONArray("depends");
        for (int i = 0; i < depends.length(); i++) {
            JSONObject d = b.first("surveys", "id", depends.getString(i));
            dependency.put(d.getString("id"), new JSONObject().put("dependSurveyTitle", d.getString("title"))
                    .put("dependSurveyDescription", d.getString("description")));
        }
        for (JSONObject q : V1.rows(s.getJSONArray("questions"))) {
            JSONObject answer = b.first("survey_answers", "attendee_id", String.valueOf(attendeeId), "type", "engagement", "survey_id",
                    s.getString("id"), "question_id", q.getString("id"));
            questions.put(q.getString("id"), new JSONObject().put("questionType", q.getString("type")).put("questionTitle", q.getString("title"))
                    .put("questionCompulsory", q.getString("compulsory")).put("questionOrder", q.getString("order"))
                    .put("options", q.getJSONObject("options")).put("answers", answer == null ? JSONObject.NULL : answer.get("answer")));
        }
        return new JSONObject().put("surveyOrder", s.getString("order")).put("surveyTitle", s.getString("title"))
                .put("surveyDescription", s.getString("description")).put("surveyType", s.getString("type"))
                .put("surveySubType", s.getString("sub_type")).put("URL_link", s.getString("url")).put("dependency", dependency)
                .put("questions", questions);
    }

    /** The rows of a collection that an attendee has favourited under the given type. */
    private static List<JSONObject> favourites(Backend b, String attendeeId, String type, String collection) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : b.where("favourites", "attendee_id", attendeeId, "type", type)) {
            JSONObject row = b.first(collection, "id", f.getString("target_id"));
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The event's agendas with their sessions; an agenda is bought when it is open to all types or to the attendee's. */
    private static JSONArray fullList(Backend b, JSONObject at) throws JSONException {
        return V1.map(b.where("agenda", "event_id", at.getString("event_id"), "parent", "0"), a -> {
            JSONArray types = a.getJSONArray("attendee_type");
            JSONObject r = new JSONObject().put("agenda_id", a.getString("id")).put("agenda_title", a.getString("name"))
                    .put("agenda_description", a.getString("description")).put("agenda_venue", a.getString("location"))
                    .put("agenda_start_date_time", a.getString("from_datetime")).put("agenda_end_date_time", a.getString("to_datetime"))
                    .put("badge_color", a.getString("agenda_category_color").substring(1))
                    .put("is_purchased", String.valueOf(types.length() == 0 || types.toString().contains('"' + at.getString("attendee_type_id") + '"')))
                    .put("agenda_sessions", V1.map(sessions(b, a.getString("id")), V1Agenda::session));
            for (String k : new String[] {"std_agenda_fee", "ps_early_price", "ps_ep_end_date_time", "ps_ep_no_of_first_people", "ps_late_price",
                    "ps_lp_start_date_time"}) {
                r.put(k, "null");
            }
            return r;
        });
    }

    /** The modules of the older itinerary: free text (1), sessions (2) and agendas (7) favourited, confirmed meetings (10). */
    private static JSONArray modules(Backend b, JSONObject at) throws JSONException {
        String me = at.getString("id");
        JSONArray sessions = new JSONArray(), agendas = new JSONArray(), meetings = new JSONArray();
        for (JSONObject a : favourites(b, me, "agenda", "agenda")) {
            String kind = a.getString("parent").equals("0") ? "agenda" : "session";
            (kind.equals("agenda") ? agendas : sessions).put(new JSONObject().put(kind + "_id", a.getString("id")).put(kind + "_title", a.getString("name"))
                    .put(kind + "_start_time", a.getString("from_datetime")).put(kind + "_end_time", a.getString("to_datetime")));
        }
        for (JSONObject mt : V1Matching.meetings(b, me)) {
            if (mt.getString("status").equals("confirmed")) {
                JSONObject slot = V1Matching.slot(b, mt.getString("schedule_id"), "booked");
                meetings.put(new JSONObject().put("EventBusinessMatchingSelection", Backend.pick(mt, "id", "attendee_a", "attendee_b", "type", "status"))
                        .put("EventBusinessMatchingSchedules", slot));
            }
        }
        return new JSONArray()
                .put(module("Free Text", "1", V1.map(b.where("itinerary_free_text", "attendee_id", me), t -> Backend.pick(t, "id", "content", "start_time", "end_time"))))
                .put(module("Session", "2", sessions)).put(module("Agenda", "7", agendas)).put(module("Business Matching", "10", meetings));
    }

    private static JSONObject module(String name, String id, JSONArray items) throws JSONException {
        return new JSONObject().put("module_name", name).put("module_id", id).put("item", items);
    }
}
