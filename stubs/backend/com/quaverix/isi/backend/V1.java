// Stand-in backend, part 1: the actions of the older service.HttpRequestService (path "v1/<action>",
// protocol.md §3: envelope {code:"200", data:…}, rows often model-wrapped, e.g. {"EventAttendee":{…}})
// and of service.UploadFeedMedia, answered from the same entity collections as V2. Add each v1 action
// here as m.put("v1/<action>", (b, p) -> …), reading b.where/first and writing through b.insert.
package com.quaverix.isi.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class V1 {

    private V1() {
    }

    static void register(Map<String, Backend.Action> m) {
        m.put("v1/get_splash_screen", (b, p) -> {
            JSONArray a = new JSONArray();
            for (JSONObject s : b.where("splash_screens", "branding_id", p.get("branding_id"))) {
                a.put(Backend.pick(s, "splash_image_url", "splash_time_out"));
            }
            return data(a).put("code", "200");
        });
        m.put("v1/uploadFeedMediaRequest", (b, p) -> {
            if (p.get("feedMediaPath") == null) {
                return new JSONObject().put("status", "false");
            }
            JSONObject media = b.insert("feed_media", new JSONObject().put("event_activity_feed_id", p.get("feedId"))
                    .put("attendee_id", p.get("attendee_id")).put("caption", p.getOrDefault("caption", ""))
                    .put("media_type", "image").put("size", p.get("feedMediaPath").length()).put("action_timestamp", Backend.now()));
            media.put("media_id", media.getString("id"));
            return new JSONObject().put("status", new JSONObject().put("EventActivityFeedMedia",
                    Backend.pick(media, "id", "event_activity_feed_id", "caption", "media_id", "media_type", "action_timestamp")));
        });
    }

    /** The v1 envelope {data: …}. */
    static JSONObject data(Object data) throws JSONException {
        return new JSONObject().put("data", data);
    }
}
