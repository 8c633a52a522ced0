// Stand-in backend: the actions of service.HttpRequestService_v2 (path "v2/<action>") and the v2
// login (util.CheckLogin → action "login"), answered in the {status, message, result} shapes
// from Backend's entity collections; write actions change them.
package com.quaverix.isi.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

final class V2 {

    private V2() {
    }

    static void register(Map<String, Backend.Action> m) {
        m.put("v2/login", V2::login);
        m.put("v2/get_event_v2", (b, p) -> Backend.ok(texts(b.where("events"), "parameter")));
        m.put("v2/getEventMenu", V2::menu);
        m.put("v2/getLanguage", (b, p) -> Backend.ok(b.all("languages")));
        m.put("v2/get_main_page_advertisement", (b, p) -> Backend.ok(texts(b.where("advertisements", "campaign_type_id", "3"), "parameter")));
        m.put("v2/get_advertisement", (b, p) -> Backend.ok(texts(b.where("advertisements", "event_id", p.get("eventId")), "parameter")));
        m.put("v2/com.quaverix.event.get_event_advertisement",
                (b, p) -> Backend.ok(texts(b.where("advertisements", "event_id", p.get("com.quaverix.event.selectedEventId")), "parameter")));
        m.put("v2/get_agenda_v2", (b, p) -> Backend.ok(agenda(b, p.get("eventId"), "0")));
        m.put("v2/getAbstractTopic", (b, p) -> Backend.ok(b.all("abstract_topics")));
        m.put("v2/getAbstract", (b, p) -> Backend.ok(Backend.array(b.where("abstracts", "topic_id", p.get("topic_id")))));
        m.put("v2/get_article", (b, p) -> Backend.ok(Backend.array(b.where("articles", "menu_id", p.get("menu_id"),
                "language", language(p)))));
        m.put("v2/getFloorPlan", (b, p) -> Backend.ok(Backend.array(b.where("floor_plans", "event_id", p.get("eventId")))));
        m.put("v2/get_booth_v2", V2::booths);
        m.put("v2/get_exhibitor_listing_v2", (b, p) -> Backend.ok(V1.map(b.where("exhibitors", "event_id", p.get("eventId")), e -> listing(b, e))));
        m.put("v2/get_exhibitor_detail_v2", (b, p) -> {
            JSONObject e = b.first("exhibitors", "event_id", p.get("eventId"), "id", p.get("exhibitorListingId"));
            return e == null ? Backend.fail("404", "Exhibitor not found") : Backend.ok(listing(b, e));
        });
        m.put("v2/get_exhibitor_listing_filter_v2", (b, p) -> Backend.ok(V1.map(b.where("exhibitor_filters", "event_id", p.get("eventId")),
                f -> Backend.pick(f, "page_id", "page_name", "field_id", "value"))));
        m.put("v2/getSponsor", (b, p) -> Backend.ok(V1.map(b.where("sponsor_types", "event_id", p.get("eventId"), "menu_id", p.get("menu_id")),
                t -> Backend.pick(t, "id", "event_id", "name", "order").put("parameter", t.getJSONArray("sponsors").toString()))));
        m.put("v2/get_attendee_list_v2", (b, p) -> {
            JSONArray a = new JSONArray();
            for (JSONObject at : b.where("attendees", "event_id", p.get("eventId"))) {
                JSONObject u = b.first("users", "id", at.getString("user_id"));
                a.put(Backend.pick(at, "id", "user_id", "attendee_type_id", "attendee_type_name").put("code", u.getString("code"))
                        .put("user_name", u.getString("display_name")).put("user_email", u.getString("email")));
            }
            return Backend.ok(a);
        });
        m.put("v2/getAttendee", (b, p) -> {
            JSONObject at = b.first("attendees", "id", p.get("attendeeId"), "event_id", p.get("eventId"));
            return at == null ? Backend.fail("404", "Attendee not found") : Backend.ok(submitted(at));
        });
        m.put("v2/getAttendeePreview", (b, p) -> {
            JSONObject at = b.first("attendees", "id", p.get("attendeeId"), "event_id", p.get("eventId"));
            return at == null ? Backend.fail("404", "Attendee not found") : Backend.ok(submitted(at)
                    .put("user_name", user(b, at).getString("display_name"))
                    .put("attendee_type_function", at.get("attendee_type_function")).put("exhibitor_booth", at.get("exhibitor_booth")));
        });
        m.put("v2/getCertificate", (b, p) -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : b.where("certificates", "event_id", p.get("eventId"), "attendee_id", p.get("attendeeId"))) {
                a.put(Backend.pick(c, "name", "url"));
            }
            return Backend.ok(new JSONObject().put("certificate", a));
        });
        m.put("v2/getBroadcastMessage", (b, p) -> {
            JSONArray a = new JSONArray();
            for (JSONObject msg : b.where("broadcast_messages")) {
                boolean read = msg.getJSONArray("read_by").toString().contains("\"" + p.get("userId") + "\"");
                a.put(Backend.pick(msg, "id", "name", "value", "created_at", "updated_at").put("read_status", read ? "1" : "0"));
            }
            return Backend.ok(a);
        });
        m.put("v2/updateBroadcastMessage", (b, p) -> {
            JSONObject msg = b.first("broadcast_messages", "id", p.get("broadcastMessageId"));
            if (msg == null) {
                return Backend.fail("404", "Message not found");
            }
            if (!msg.getJSONArray("read_by").toString().contains("\"" + p.get("userId") + "\"")) {
                msg.getJSONArray("read_by").put(p.get("userId"));
            }
            return Backend.ok("1");
        });
        // engagement, polls
        m.put("v2/getEngagement", V2::engagements);
        m.put("v2/submit_engagement_survey", V2::submit);
        m.put("v2/submit_scan_QRCode", V2::submit);
        m.put("v2/submitPolling", V2::submit);
        m.put("v2/checkPollingCode", (b, p) -> {
            JSONObject f = b.first("forms", "event_id", p.get("eventId"), "code", p.get("code"));
            if (f == null || p.get("code").isEmpty()) {
                return Backend.fail("404", "Invalid code");
            }
            JSONObject form = form(f);
            return Backend.ok(form.put("fields", form.getJSONArray("fields").toString()));
        });
        // live questions
        m.put("v2/checkLiveQuestionCode", (b, p) -> {
            JSONObject t = b.first("live_topics", "event_id", p.get("eventId"), "code", p.get("code"));
            return t == null ? Backend.fail("404", "Invalid code") : Backend.ok(Backend.pick(t, "id", "name"));
        });
        m.put("v2/getLiveQuestion", (b, p) -> {
            JSONObject t = b.first("live_topics", "event_id", p.get("eventId"), "code", p.get("code"));
            if (t == null) {
                return Backend.fail("404", "Invalid code");
            }
            JSONArray a = new JSONArray();
            List<JSONObject> questions = b.where("live_questions", "topic_id", t.getString("id"));
            for (int i = questions.size() - 1; i >= 0; i--) {
                JSONObject u = b.first("users", "id", questions.get(i).getString("user_id"));
                a.put(new JSONObject(questions.get(i).toString()).put("user_name", u == null ? "Anonymous" : u.getString("display_name")));
            }
            return Backend.ok(a);
        });
        m.put("v2/postLiveQuestion", (b, p) -> {
            JSONObject t = b.first("live_topics", "event_id", p.get("eventId"), "id", p.get("topic_id"));
            if (t == null) {
                return Backend.fail("404", "Invalid topic");
            }
            return Backend.ok(b.insert("live_questions", new JSONObject().put("user_id", p.get("userId")).put("topic_id", p.get("topic_id"))
                    .put("thread_status_type_id", "1").put("name", p.get("name")).put("value", p.get("value"))
                    .put("created_at", Backend.now()).put("total_reply", "0")));
        });
        BusinessMatching.register(m);
    }

    // ---- login ----

    /** Checks the e-mail and password, or the badge QR code, or the direct login code. */
    private static Object login(Backend b, Map<String, String> p) throws JSONException {
        String qr = p.getOrDefault("qr_code", ""), key = p.getOrDefault("direct_login_key", "");
        JSONObject u;
        if (!qr.isEmpty()) {
            u = b.first("users", "code", qr);
        } else if (!key.isEmpty()) {
            u = b.first("users", "direct_login_key", key);
        } else {
            u = b.first("users", "email", p.getOrDefault("email", ""));
            if (u != null && !u.getString("password").equals(p.get("password"))) {
                u = null;
            }
        }
        if (u == null) {
            return Backend.fail("401", "Invalid login");
        }
        JSONArray events = new JSONArray();
        for (JSONObject at : b.where("attendees", "user_id", u.getString("id"))) {
            JSONArray functions = at.getJSONArray("attendee_type_function");
            events.put(new JSONObject().put("id", at.getString("event_id")).put("is_deleted", "0").put("attendee_id", at.getString("id"))
                    .put("attendee_code", u.getString("code")).put("attendee_type_function", functions)
                    .put("attendee_function_id", functions.getJSONObject(0).getString("attendee_function_id")));
        }
        return Backend.ok(Backend.pick(u, "email_validated", "id", "display_name", "email", "code", "attribute")
                .put("attended_events", events));
    }

    // ---- helpers ----

    static String language(Map<String, String> p) {
        String l = p.get("selected_language");
        return l == null || l.isEmpty() ? "en" : l;
    }

    /** Copies of the rows with the given JSON fields turned into JSON text, as the v2 API sends them. */
    static JSONArray texts(List<JSONObject> rows, String field) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject r = new JSONObject(row.toString());
            r.put(field, row.get(field).toString());
            a.put(r);
        }
        return a;
    }

    static JSONObject user(Backend b, JSONObject attendee) throws JSONException {
        return b.first("users", "id", attendee.getString("user_id"));
    }

    /** {submitted_data:{field_value:[…]}} of an attendee's registration fields. */
    static JSONObject submitted(JSONObject attendee) throws JSONException {
        JSONArray values = new JSONArray();
        JSONArray fields = attendee.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            values.put(new JSONObject(fields.getJSONObject(i).toString()).put("parameter", "{\"mobile\":\"yes\"}"));
        }
        return new JSONObject().put("submitted_data", new JSONObject().put("field_value", values));
    }

    private static Object menu(Backend b, Map<String, String> p) throws JSONException {
        JSONArray a = new JSONArray();
        String translated = "name_" + language(p);
        for (JSONObject row : b.where("menus", "event_id", p.get("eventId"))) {
            a.put(Backend.pick(row, "id", "parent", "mobile_menu_type_id", "mobile_menu_type_name", "order", "children")
                    .put("name", row.optString(translated, row.getString("name")))
                    .put("parameter", row.getJSONObject("parameter").toString()));
        }
        return Backend.ok(a);
    }

    /** The agenda items of an event under parent, each with its speakers and its children. */
    private static JSONArray agenda(Backend b, String eventId, String parent) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject row : b.where("agenda", "event_id", eventId, "parent", parent)) {
            JSONArray speakers = new JSONArray();
            JSONArray ids = row.getJSONArray("speakers");
            for (int i = 0; i < ids.length(); i++) {
                speakers.put(b.first("speakers", "user_id", ids.getString(i)));
            }
            a.put(Backend.pick(row, "id", "event_id", "name", "parent", "description", "from_datetime", "to_datetime", "location",
                    "attendee_type", "agenda_category_name", "agenda_category_color", "agenda_category_font_color")
                    .put("parameter", row.getJSONObject("parameter").toString()).put("attendee_agenda", speakers)
                    .put("children", agenda(b, eventId, row.getString("id"))));
        }
        return a;
    }

    /** An exhibitor listing with its booth and the booth's floor plan. */
    private static JSONObject listing(Backend b, JSONObject e) throws JSONException {
        JSONObject r = Backend.pick(e, "id", "attendee_type_name", "user_name", "user_email", "booth_id", "type", "company_name",
                "attendee_information", "company_description", "company_logo", "website", "submitted_value");
        JSONObject booth = b.first("booths", "id", e.getString("booth_id"));
        JSONObject plan = b.first("floor_plans", "id", booth.getString("floor_plan_id"));
        return r.put("booth_name", booth.getString("name")).put("booth_location_name", booth.getString("location_name"))
                .put("booth_code", booth.getString("code")).put("booth_parent", booth.getString("parent"))
                .put("floor_plan_id", plan.getString("id")).put("booth_coordinate_x", booth.getString("x"))
                .put("booth_coordinate_y", booth.getString("y")).put("booth_floor_plan_width", plan.getJSONObject("image").getString("width"))
                .put("booth_floor_plan_height", plan.getJSONObject("image").getString("height"));
    }

    private static Object booths(Backend b, Map<String, String> p) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject booth : b.where("booths", "event_id", p.get("eventId"), "parent", "0")) {
            JSONArray subs = new JSONArray();
            for (JSONObject sub : b.where("booths", "parent", booth.getString("id"))) {
                subs.put(Backend.pick(sub, "id", "event_id", "name", "code", "parent", "type"));
            }
            JSONArray exhibitors = new JSONArray();
            for (JSONObject e : b.where("exhibitors", "booth_id", booth.getString("id"))) {
                exhibitors.put(listing(b, e).put("attendee_id", e.getString("attendee_id")).put("username", e.getString("user_name")));
            }
            a.put(Backend.pick(booth, "id", "event_id", "name", "code", "parent", "type").put("sub_booth", subs).put("exhibitors", exhibitors));
        }
        return Backend.ok(a);
    }

    /** A form as the app reads it: fields carry their form_id and their parameter as JSON text. */
    static JSONObject form(JSONObject f) throws JSONException {
        JSONArray fields = new JSONArray();
        JSONArray source = f.getJSONArray("fields");
        for (int i = 0; i < source.length(); i++) {
            JSONObject field = new JSONObject(source.getJSONObject(i).toString());
            fields.put(field.put("form_id", f.getString("id")).put("parameter", field.getJSONObject("parameter").toString()));
        }
        return Backend.pick(f, "id", "app_id", "is_deleted", "name", "code").put("fields", fields);
    }

    private static Object engagements(Backend b, Map<String, String> p) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject e : b.where("engagements", "event_id", p.get("eventId"))) {
            JSONArray progress = new JSONArray();
            JSONArray forms = e.getJSONArray("forms");
            for (int i = 0; i < forms.length(); i++) {
                String formId = forms.getJSONObject(i).getString("form_id");
                JSONArray done = new JSONArray();
                for (JSONObject s : b.where("submissions", "form_id", formId, "user_id", String.valueOf(p.get("userId")))) {
                    done.put(Backend.pick(s, "form_id", "field_value"));
                }
                progress.put(new JSONObject().put("name", forms.getJSONObject(i).getString("name")).put("engagement_id", e.getString("id"))
                        .put("submitted_data", done).put("survey_form", form(b.first("forms", "id", formId))));
            }
            a.put(Backend.pick(e, "id", "event_id", "name", "order", "engagement_type_name", "engagement_type_id")
                    .put("parameter", e.getJSONObject("parameter").toString()).put("engagement_progress", progress));
        }
        return Backend.ok(a);
    }

    /** Stores the answers of {"json":[{form_id, user_id, form_fields:[{…, value, field_id}]}]}; a user's new answer replaces the old one. */
    private static Object submit(Backend b, Map<String, String> p) throws JSONException {
        JSONArray entries = new JSONObject(p.get("object")).getJSONArray("json");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String formId = entry.getString("form_id"), userId = entry.optString("user_id");
            if (b.first("forms", "id", formId, "is_deleted", "0") == null) {
                return Backend.fail("404", "Form not found");
            }
            // a poll answered without login (no user_id) counts as a vote of its own
            JSONObject s = userId.isEmpty() ? null : b.first("submissions", "form_id", formId, "user_id", userId);
            if (s == null) {
                s = b.insert("submissions", new JSONObject().put("form_id", formId).put("user_id", userId).put("field_value", new JSONArray()));
            }
            JSONArray fields = entry.getJSONArray("form_fields");
            for (int k = 0; k < fields.length(); k++) {
                JSONObject field = fields.getJSONObject(k);
                JSONArray kept = new JSONArray();
                JSONArray old = s.getJSONArray("field_value");
                for (int j = 0; j < old.length(); j++) {
                    if (!old.getJSONObject(j).getString("field_id").equals(field.getString("field_id"))) {
                        kept.put(old.getJSONObject(j));
                    }
                }
                String id = b.newId();
                s.put("field_value", kept.put(new JSONObject().put("id", id).put("field_id", field.getString("field_id"))
                        .put("value", field.get("value"))));
            }
        }
        return Backend.ok("1");
    }
}
