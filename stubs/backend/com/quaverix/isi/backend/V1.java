// Stand-in backend: the actions of the older service.HttpRequestService (path "v1/<action>",
// envelope {code:"200", data:…}, rows often model-wrapped, e.g. {"EventAttendee":{…}})
// and of service.UploadFeedMedia, answered from the same entity collections as V2 plus the v1-only ones
// of data/seed.json. This part: splash, contacts, information, places, ads, social feeds, certificates,
// event messages, sponsors, exhibitors and their appointments, favourites, ratings and the activity
// feed, with the shared v1 helpers; V1Agenda and V1Matching hold the other areas.
package com.quaverix.isi.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class V1 {

    static final String EVENT = "com.quaverix.event.selectedEventId";
    static final String ATTENDEE = "com.quaverix.event.selectedAttendeeId";

    /** Turns one stored row into one reply row. */
    interface Row {
        Object map(JSONObject row) throws JSONException;
    }

    private V1() {
    }

    static void register(Map<String, Backend.Action> m) {
        // older login: the attendee's events, one key per storage.EventDBAdapter column, each with its exhibitor map
        m.put("v1/com.quaverix.event.login_request", (b, p) -> {
            JSONObject u = b.first("users", "email", p.getOrDefault("email", ""));
            if (u == null || !u.getString("password").equals(p.get("password"))) {
                return new JSONObject().put("code", "401").put("data", "invalid");
            }
            JSONArray events = new JSONArray();
            for (JSONObject at : b.where("attendees", "user_id", u.getString("id"))) {
                JSONObject e = b.first("events", "id", at.getString("event_id"));
                JSONObject me = person(b, at.getString("id"));
                JSONObject row = keys(me, "attendee_id", "id", "attendee_first_name", "first_name", "attendee_middle_name", "middle_name",
                        "attendee_last_name", "last_name", "attendee_email", "email", "attendee_company", "company_name",
                        "attendee_reg_type", "registrant_type", "attendee_photo_url", "photo", "attendee_job_title", "position",
                        "attendee_country", "other_info", "attendee_phone", "work_number")
                        .put("event_id", e.getString("id")).put("event_title", e.getString("name")).put("event_venue", e.getString("location"))
                        .put("event_start_date", e.getString("from_datetime").substring(0, 10)).put("event_start_time", e.getString("from_datetime"))
                        .put("event_end_date", e.getString("to_datetime").substring(0, 10)).put("event_end_time", e.getString("to_datetime"))
                        .put("event_icon_url", e.getJSONObject("logo").getString("url")).put("event_banner", e.getJSONObject("logo").getString("url"))
                        .put("attendee_username", u.getString("email")).put("attendee_code", u.getString("code"))
                        .put("attendee_badge_name", at.getString("attendee_type_name")).put("attendee_social_matching", at.getString("sm_receive"));
                JSONObject v1 = e.optJSONObject("v1");
                for (int i = 0; v1 != null && i < v1.names().length(); i++) {
                    row.put(v1.names().getString(i), v1.get(v1.names().getString(i)));
                }
                JSONObject exhibitors = new JSONObject();
                for (JSONObject x : b.where("exhibitors", "event_id", e.getString("id"))) {
                    exhibitors.put(x.getString("id"), exhibitor(b, x));
                }
                events.put(row.put("exhibitors", exhibitors));
            }
            return ok(new JSONObject().put("events", events));
        });
        m.put("v1/get_splash_screen", (b, p) -> list(b.where("splash_screens", "branding_id", p.get("branding_id")),
                s -> Backend.pick(s, "splash_image_url", "splash_time_out")));
        m.put("v1/uploadFeedMediaRequest", (b, p) -> {
            if (p.get("feedMediaPath") == null) {
                return new JSONObject().put("status", "false");
            }
            JSONObject media = b.insert("feed_media", new JSONObject().put("event_activity_feed_id", p.get("feedId"))
                    .put("attendee_id", p.get("attendee_id")).put("caption", p.getOrDefault("caption", ""))
                    .put("media_type", "image").put("size", p.get("feedMediaPath").length()).put("action_timestamp", Backend.now())
                    .put("content", p.get("feedMediaPath")));
            media.put("media_id", media.getString("id"));
            return new JSONObject().put("status", new JSONObject().put("EventActivityFeedMedia",
                    Backend.pick(media, "id", "event_activity_feed_id", "caption", "media_id", "media_type", "action_timestamp")));
        });
        m.put("v1/com.quaverix.event.get_contact_request", (b, p) -> list(b.where("contacts", "event_id", p.get(EVENT)),
                c -> keys(c, "contactID", "id", "type", "type", "description", "description", "phoneNumber", "phone", "mobileNumber", "mobile",
                        "fax", "fax", "email", "email", "addr1", "addr1", "addr2", "addr2", "city", "city", "postalCode", "postal_code")));
        m.put("v1/com.quaverix.event.get_event_info_request", (b, p) -> list(b.where("info_pages", "event_id", p.get(EVENT)),
                i -> keys(i, "informationID", "id", "header", "header", "content", "content", "mobile_display_type", "mobile_display_type",
                        "order", "order")));
        m.put("v1/get_event_interest_places", (b, p) -> list(b.where("interest_places", "event_id", p.get(EVENT)),
                i -> keys(i, "google_map_latitude", "latitude", "google_map_longitude", "longitude", "place", "place")));
        m.put("v1/com.quaverix.event.getCertificate", (b, p) -> list(b.where("certificates", "event_id", p.get(EVENT), "attendee_id",
                p.get(ATTENDEE)), c -> keys(c, "certificate_name", "name", "certificate_URL", "url")));
        m.put("v1/com.quaverix.event.getFullPageAd", (b, p) -> ads(b, p, true));
        m.put("v1/com.quaverix.event.get_event_advertisement", (b, p) -> ads(b, p, false));
        m.put("v1/get_twitter_feed_request", (b, p) -> new JSONObject().put("statuses", tagged(b, "twitter_items", p, "text")));
        m.put("v1/get_instagram_feed_request", (b, p) -> data(tagged(b, "instagram_items", p, "caption")));
        m.put("v1/get_youtube_feed_request", (b, p) -> new JSONObject().put("items", Backend.array(b.where("youtube_items", "channel_id",
                p.get("youtubeChannelId")))));
        // event messages: deleted ones stay stored but are no longer listed
        m.put("v1/com.quaverix.event.requestEventMessage", (b, p) -> {
            List<JSONObject> shown = new ArrayList<>();
            for (JSONObject msg : b.where("event_messages", "attendee_id", p.get(ATTENDEE))) {
                if (!msg.getString("status").equals("deleted")) {
                    shown.add(msg);
                }
            }
            return list(shown, msg -> Backend.pick(msg, "id", "title", "content", "status", "timestamp"));
        });
        m.put("v1/com.quaverix.event.updateEventMessage", (b, p) -> {
            JSONObject msg = b.first("event_messages", "id", p.get("com.quaverix.event.selectedEventMessageId"));
            if (msg != null) {
                msg.put("status", p.get("com.quaverix.event.selectedEventMessageStatus"));
            }
            return done(msg != null);
        });
        m.put("v1/com.quaverix.event.get_event_sponsor_request", (b, p) -> list(b.where("sponsor_types", "event_id", p.get(EVENT)), t -> {
            JSONArray sponsors = new JSONArray();
            JSONArray source = t.getJSONArray("sponsors");
            for (int i = 0; i < source.length(); i++) {
                JSONObject s = source.getJSONObject(i);
                sponsors.put(keys(s, "name", "name", "companyDescription", "content", "logo", "url", "order", "order", "addr1", "addr1",
                        "addr2", "addr2", "city", "city", "country", "country", "postalCode", "postalCode", "website", "website",
                        "email", "email", "phoneNumber", "phoneNumber", "fax", "fax").put("sponsorID", t.getString("id") + s.getString("order")));
            }
            return keys(t, "typeID", "id", "price", "price", "highlight", "highlight", "description", "name", "type", "name", "order", "order")
                    .put("sponsors", sponsors);
        }));
        // exhibitors, keyed by id, with their booths and the booths' floor-plan cells
        m.put("v1/com.quaverix.event.get_event_exhibitor_with_booth_cells", (b, p) -> {
            JSONObject all = new JSONObject();
            for (JSONObject e : b.where("exhibitors", "event_id", p.get(EVENT))) {
                all.put(e.getString("id"), exhibitor(b, e));
            }
            return ok(all);
        });
        m.put("v1/com.quaverix.event.get_event_exhibitor_appointment", (b, p) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : b.where("exhibitor_appointments", "event_attendee_id", p.get("attendee_id"))) {
                if (b.first("exhibitors", "id", a.getString("event_exhibitor_id"), "event_id", p.get(EVENT)) != null) {
                    rows.add(a);
                }
            }
            return list(rows, a -> Backend.pick(a, "event_exhibitor_id", "date_time"));
        });
        m.put("v1/com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT", (b, p) -> {
            if (b.first("exhibitors", "id", p.get("event_exhibitor_id")) == null || attendee(b, p.get("event_attendee_id")) == null) {
                return data(new JSONObject().put("status", "false"));
            }
            JSONObject a = b.insert("exhibitor_appointments", new JSONObject().put("event_attendee_id", p.get("event_attendee_id"))
                    .put("event_exhibitor_id", p.get("event_exhibitor_id")).put("message", p.get("message")).put("date_time", Backend.now()));
            return data(new JSONObject().put("status", "true").put("timestamp", a.getString("date_time")));
        });
        // favourites and ratings (fire-and-forget)
        m.put("v1/add_remove_event_favorite", (b, p) -> {
            JSONObject f = b.first("favourites", "attendee_id", p.get("attendee_id"), "type", p.get("type"), "target_id", p.get("target_id"));
            if ("add".equals(p.get("action")) && f == null) {
                b.insert("favourites", new JSONObject().put("attendee_id", p.get("attendee_id")).put("type", p.get("type"))
                        .put("target_id", p.get("target_id")));
            } else if ("remove".equals(p.get("action")) && f != null) {
                remove(b, "favourites", f);
            }
            return done(true);
        });
        m.put("v1/submit_ratings", (b, p) -> {
            JSONObject r = b.first("ratings", "attendee_id", p.get("attendee_id"), "type", p.get("type"), "target_id", p.get("target_id"));
            if (r == null) {
                r = b.insert("ratings", new JSONObject().put("attendee_id", p.get("attendee_id")).put("type", p.get("type"))
                        .put("target_id", p.get("target_id")).put("rating_rate", "null").put("note_string", "null"));
            }
            for (String k : new String[] {"rating_rate", "note_string"}) {
                if (p.containsKey(k)) {
                    r.put(k, p.get(k));
                }
            }
            return done(true);
        });
        // activity feed: posts, comments, likes (media: uploadFeedMediaRequest above)
        // an event's posts newest first, 10 at a time: those older than last_timestamp ("": the newest)
        m.put("v1/get_activity_feed", (b, p) -> {
            String before = p.getOrDefault("last_timestamp", "");
            List<JSONObject> posts = new ArrayList<>();
            for (JSONObject f : b.where("feed_posts", "event_id", p.get(EVENT))) {
                if (before.isEmpty() || f.getString("action_timestamp").compareTo(before) < 0) {
                    posts.add(0, f);
                }
            }
            posts.sort((x, y) -> y.optString("action_timestamp").compareTo(x.optString("action_timestamp")));
            return list(posts.subList(0, Math.min(10, posts.size())), f -> new JSONObject()
                    .put("EventActivityFeed", Backend.pick(f, "id", "feeds", "action_timestamp", "is_shown"))
                    .put("EventAttendee", names(b, f.getString("event_attendee_id")))
                    .put("EventActivityFeedMedia", map(b.where("feed_media", "event_activity_feed_id", f.getString("id")),
                            md -> Backend.pick(md, "media_id")))
                    .put("EventActivityFeedComment", map(b.where("feed_comments", "activity_feed_id", f.getString("id")),
                            c -> Backend.pick(c, "comment", "action_timestamp").put("EventAttendee", names(b, c.getString("attendee_id")))))
                    .put("EventActivityFeedFavorite", map(b.where("feed_likes", "activity_feed_id", f.getString("id")),
                            l -> new JSONObject().put("id", l.getString("id")).put("event_attendee_id", l.getString("attendee_id"))
                                    .put("EventAttendee", names(b, l.getString("attendee_id"))))));
        });
        m.put("v1/submit_activity_feed", (b, p) -> {
            JSONObject me = attendee(b, p.get(ATTENDEE));
            if (me == null || p.getOrDefault("feeds", "").isEmpty()) {
                return data("false");
            }
            JSONObject post = b.insert("feed_posts", new JSONObject().put("event_id", p.get(EVENT)).put("event_attendee_id", me.getString("id"))
                    .put("type", p.get("type")).put("feeds", p.get("feeds")).put("action_timestamp", Backend.now()).put("is_shown", "1"));
            return data(new JSONObject().put("EventActivityFeed", post).put("EventAttendee",
                    Backend.pick(person(b, me.getString("id")), "first_name", "middle_name", "last_name").put("username", V2.user(b, me).getString("email"))));
        });
        m.put("v1/submit_activity_feed_comment", (b, p) -> {
            boolean ok = b.first("feed_posts", "id", p.get("activity_feed_id")) != null && !p.getOrDefault("comment", "").isEmpty();
            if (ok) {
                b.insert("feed_comments", new JSONObject().put("activity_feed_id", p.get("activity_feed_id")).put("attendee_id", p.get("attendee_id"))
                        .put("comment", p.get("comment")).put("action_timestamp", Backend.now()));
            }
            return done(ok);
        });
        m.put("v1/submit_activity_feed_favorite", (b, p) -> {
            if ("un_fav".equals(p.get("action"))) {
                JSONObject like = b.first("feed_likes", "id", p.get("activity_feed_favorite_id"), "attendee_id", p.get("attendee_id"));
                if (like != null) {
                    remove(b, "feed_likes", like);
                }
                return done(like != null);
            }
            boolean ok = b.first("feed_posts", "id", p.get("activity_feed_id")) != null;
            if (ok && b.first("feed_likes", "activity_feed_id", p.get("activity_feed_id"), "attendee_id", p.get("attendee_id")) == null) {
                b.insert("feed_likes", new JSONObject().put("activity_feed_id", p.get("activity_feed_id")).put("attendee_id", p.get("attendee_id"))
                        .put("favorite_type", p.getOrDefault("favorite_type", "like")));
            }
            return done(ok);
        });
        V1Agenda.register(m);
        V1Matching.register(m);
    }

    // ---- this part's replies ----

    /** Full-screen ads (campaign type 2) or the event's other ads, one row per image. */
    private static Object ads(Backend b, Map<String, String> p, boolean fullPage) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject ad : b.where("advertisements", "event_id", p.get(EVENT))) {
            if (ad.getString("campaign_type_id").equals("2") != fullPage) {
                continue;
            }
            JSONArray images = ad.getJSONArray("parameter");
            for (int i = 0; i < images.length(); i++) {
                JSONObject im = images.getJSONObject(i);
                String link = im.getString("redirect").isEmpty() ? "null" : im.getString("redirect");
                a.put(fullPage ? new JSONObject().put("subtype", "image").put("type_URL", im.getString("url")).put("duration", im.getString("duration"))
                        .put("link_URL", link).put("order", im.getString("order"))
                        : new JSONObject().put("adID", ad.getString("id") + im.getString("order")).put("adImage", im.getString("url"))
                        .put("adWebsite", link).put("order", im.getString("order")).put("link_to", "null").put("exhibitor_id", "null"));
            }
        }
        return ok(a);
    }

    /** Social-media items whose text field holds one of the tags of tagToSearch ("a+OR+b"; "null": none). */
    private static JSONArray tagged(Backend b, String collection, Map<String, String> p, String field) throws JSONException {
        JSONArray a = new JSONArray();
        String tags = String.valueOf(p.get("tagToSearch")).toLowerCase();
        JSONArray items = b.all(collection);
        for (int i = 0; i < items.length(); i++) {
            String text = items.getJSONObject(i).get(field).toString().toLowerCase();
            for (String tag : tags.split("\\+or\\+")) {
                if (!tags.equals("null") && !tag.isEmpty() && text.contains(tag)) {
                    a.put(items.getJSONObject(i));
                    break;
                }
            }
        }
        return a;
    }

    private static JSONObject exhibitor(Backend b, JSONObject e) throws JSONException {
        JSONObject booth = b.first("booths", "id", e.getString("booth_id"));
        JSONObject contact = null;
        for (JSONObject at : b.where("attendees", "event_id", e.getString("event_id"))) {
            if (V2.user(b, at).getString("email").equals(e.getString("user_email"))) {
                contact = at;
            }
        }
        JSONObject r = keys(e, "companyName", "company_name", "description", "company_description", "logo", "company_logo",
                "email", "user_email", "address", "address", "fax", "fax", "postalCode", "postalCode")
                .put("country", contact == null ? "null" : field(contact, "29")).put("phoneNumber", contact == null ? "null" : field(contact, "7"));
        JSONArray custom = new JSONArray(), attachments = new JSONArray(), values = e.getJSONArray("submitted_value");
        for (int i = 0; i < values.length(); i++) {
            JSONObject v = values.getJSONObject(i);
            if (v.getString("field_type_id").equals("21")) {
                String type = v.getString("field_value");
                JSONObject filter = b.first("exhibitor_filters", "event_id", e.getString("event_id"));
                JSONArray types = filter == null ? new JSONArray() : filter.getJSONObject("value").names();
                String order = "0";
                for (int k = 0; k < types.length(); k++) {
                    order = types.getString(k).equals(type) ? String.valueOf(k + 1) : order;
                }
                r.put("exhibitor_type", type).put("exhibitor_type_id", order).put("exhibitor_type_order", order);
            } else if (v.getString("field_type_id").equals("32")) {
                JSONArray files = v.getJSONArray("field_value");
                for (int k = 0; k < files.length(); k++) {
                    String url = files.getJSONObject(k).getString("url");
                    attachments.put(new JSONObject().put("id", e.getString("id") + k).put("filename", url.substring(url.lastIndexOf('/') + 1))
                            .put("filetype", files.getJSONObject(k).getString("extension")).put("path_of_file", url));
                }
            } else {
                custom.put(new JSONObject().put("event_exhibitors_custom_fields_category_id", JSONObject.NULL).put("field_name", v.getString("name"))
                        .put("field_content", v.getString("field_value")).put("ordering", String.valueOf(i)).put("display_in_mobile", "true"));
            }
        }
        r.put("attachments", attachments).put("custom_fields", custom).putOpt("sub_industries", e.optJSONArray("sub_industries"));
        if (contact != null) {
            r.put("main_contact_person", new JSONArray().put(new JSONObject().put("event_attendee_id", contact.getString("id"))));
        }
        if (!booth.getString("parent").equals("0")) {
            JSONArray mains = new JSONArray();
            for (JSONObject main : b.where("exhibitors", "booth_id", booth.getString("parent"))) {
                mains.put(new JSONObject().put("main_exhibitor_id", main.getString("id")));
            }
            r.put("belong_to_exhibitor", mains);
        }
        return r.put("booths", new JSONObject().put(booth.getString("id"), keys(booth, "boothNumber", "code", "boothSize", "size",
                "boothType", "type", "rental", "rental", "floorPlanId", "floor_plan_id").put("cells", booth.getJSONArray("cells"))
                .put("numberOfExhibitors", String.valueOf(b.where("exhibitors", "booth_id", booth.getString("id")).size()))));
    }

    // ---- shared v1 helpers ----

    /** The v1 envelope {data: …}. */
    static JSONObject data(Object data) throws JSONException {
        return new JSONObject().put("data", data);
    }

    /** {code:"200", data: …}. */
    static JSONObject ok(Object data) throws JSONException {
        return data(data).put("code", "200");
    }

    /** {code:"200", data:[one reply row per stored row]}. */
    static JSONObject list(List<JSONObject> rows, Row row) throws JSONException {
        return ok(map(rows, row));
    }

    static JSONArray map(List<JSONObject> rows, Row row) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) {
            a.put(row.map(r));
        }
        return a;
    }

    /** The reply of a write: {code:"200", data:"true"}, or {code:"404", data:"false"} when nothing matched. */
    static JSONObject done(boolean ok) throws JSONException {
        return new JSONObject().put("code", ok ? "200" : "404").put("data", ok ? "true" : "false");
    }

    /** A row under the v1 names: pairs of (reply key, stored key); absent values become the text "null". */
    static JSONObject keys(JSONObject row, String... replyAndStored) throws JSONException {
        JSONObject r = new JSONObject();
        for (int i = 0; i < replyAndStored.length; i += 2) {
            r.put(replyAndStored[i], row.has(replyAndStored[i + 1]) ? row.get(replyAndStored[i + 1]) : "null");
        }
        return r;
    }

    static List<JSONObject> rows(JSONArray a) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            rows.add(a.getJSONObject(i));
        }
        return rows;
    }

    static void remove(Backend b, String collection, JSONObject row) throws JSONException {
        JSONArray a = b.all(collection);
        for (int i = 0; i < a.length(); i++) {
            if (a.get(i) == row) {
                a.remove(i);
                return;
            }
        }
    }

    static JSONObject attendee(Backend b, String attendeeId) throws JSONException {
        return b.first("attendees", "id", String.valueOf(attendeeId));
    }

    /** The value of an attendee's registration field of the given type, or "null". */
    static String field(JSONObject attendee, String fieldTypeId) throws JSONException {
        JSONArray fields = attendee.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).getString("field_type_id").equals(fieldTypeId)) {
                return fields.getJSONObject(i).getString("value");
            }
        }
        return "null";
    }

    /** salutation, first_name, middle_name, last_name of a display name ("Dr. Mei Lin"); parts not there are "null". */
    static JSONObject names(String displayName, String salutation) throws JSONException {
        String[] w = displayName.split(" ");
        int first = w[0].endsWith(".") ? 1 : 0;
        return new JSONObject().put("salutation", first == 1 ? w[0] : salutation).put("first_name", w[first])
                .put("middle_name", w.length - first > 2 ? w[first + 1] : "null").put("last_name", w.length - first > 1 ? w[w.length - 1] : "null");
    }

    /** first_name, middle_name, last_name of an attendee. */
    static JSONObject names(Backend b, String attendeeId) throws JSONException {
        return Backend.pick(person(b, attendeeId), "first_name", "middle_name", "last_name");
    }

    /** An attendee in v1 shape: id, names, email, company_name, position, phones, photo, other_info and registrant type. */
    static JSONObject person(Backend b, String attendeeId) throws JSONException {
        JSONObject at = attendee(b, attendeeId);
        if (at == null) {
            return names("null", "null").put("id", String.valueOf(attendeeId));
        }
        JSONObject u = V2.user(b, at);
        return names(u.getString("display_name"), at.getString("salutation")).put("id", at.getString("id")).put("email", u.getString("email"))
                .put("company_name", field(at, "21")).put("position", field(at, "24")).put("work_number", field(at, "7"))
                .put("mobile_number", "null").put("photo", at.getString("photo")).put("other_info", field(at, "29"))
                .put("registrant_type", at.getString("attendee_type_name"));
    }
}
