/*
 * Runs as an IntentService, which handles intents one at a time on a single worker thread, so the
 * blocking HTTP call in request needs no thread of its own. onHandleIntent filters the action
 * through replies(), builds the path from api(), calls request and, when the table names a reply
 * action, broadcasts the result string inside the app under resultExtra(). Subclasses change the
 * behaviour only by overriding those three hooks. The static helpers request and table keep no
 * state, and UploadFeedMedia calls request directly for its multipart upload.
 */
package com.quaverix.isi.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts each request's extras, form-encoded, to the backend at R.string.backend_url + "v2/" + action
 * and broadcasts the reply body on the action its caller listens for, under REQUEST_RESULT_V2.
 * Without a network the result is "no_network_available"; when no reply comes, "request time out".
 * Actions mapped to null are fire-and-forget; actions not in the table are ignored.
 */
public class HttpRequestService_v2 extends IntentService {
    /**
     * Package-visible so that code in this package can compare a result with these two values;
     * request reports every failure as one of them instead of throwing.
     */
    static final String NO_NETWORK = "no_network_available";
    static final String TIME_OUT = "request time out";
    /**
     * Used for both the connect and the read timeout; the read limit applies to each wait for
     * data, so a slow reply can take longer than 15 seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Filled by table from alternating pairs; updateBroadcastMessage and postLiveQuestion map to
     * null, so they are posted but nothing is broadcast for them.
     */
    private static final Map<String, String> REPLIES = table(
            "login", "com.quaverix.itbasia.REQUEST_LOGIN_V2",
            "getAbstract", "com.quaverix.itbasia.GET_ABSTRACT",
            "getAbstractTopic", "com.quaverix.itbasia.GET_ABSTRACT_TOPIC",
            "get_agenda_v2", "com.quaverix.itbasia.GET_AGENDA_V2",
            "get_article", "com.quaverix.itbasia.GET_ARTICLE",
            "get_attendee_list_v2", "com.quaverix.itbasia.GET_ATTENDEE_LIST_V2",
            "get_booth_v2", "com.quaverix.itbasia.GET_BOOTH_V2",
            "updateBroadcastMessage", null,
            "getBroadcastMessage", "com.quaverix.itbasia.GET_BROADCAST_MESSAGE",
            "get_business_matching_participant_id", "com.micapps.itbasia.GET_BM_PARTICIPANT_ID",
            "get_business_matching_time_slot", "com.quaverix.itbasia.GET_BM_TIME_SLOT",
            "get_business_matching_approved_appointment", "com.micaepps.itbasia.GET_BM_APPROVED_APPOINTMENT",
            "get_business_matching_slot_id_with_pending", "com.quaverix.itbasia.GET_BM_SLOT_ID+WITH_PENDING_APPOINTMENT",
            "submitBusinessMatchingRequestStatus", "com.quaverix.itbasia.SUBMIT_APPOINTMENT_STATUS",
            "getBusinessMatchingPendingRequest", "com.quaverix.itbasia.GET_BM_PENDING_REQUEST",
            "rating", "com.quaverix.itbasia.ENGAGEMENT_RATING",
            "getAttendeePreview", "com.quaverix.itbasia.GET_ATTENDEE_PREVIEW",
            "no_show", "com.quaverix.itbasia.ENGAGEMENT_NOT_SHOW",
            "submit_engagemnt_check_in_check_out", "com.quaverix.itbasia.SUBMIT_CHECK_IN_OUT",
            "getCertificate", "com.quaverix.itbasia.CERTIFICATE",
            "submit_scan_QRCode", "com.quaverix.itbasia.SUBMIT_ENGAGEMENT_QR_SCAN",
            "submit_engagement_survey", "com.quaverix.itbasia.SUBMIT_ENGAGEMENT_SURVEY",
            "getEngagement", "com.quaverix.itbasia.GET_ENGAGEMENT",
            "get_advertisement", "com.quaverix.itbasia.GET_ADVERTISEMENT",
            "com.quaverix.event.get_event_advertisement", "com.quaverix.itbasia.GET_EVENT_ADVERTISEMENT",
            "getEventMenu", "com.quaverix.itbasia.GET_MENU_LIST",
            "get_main_page_advertisement", "com.quaverix.itbasia.GET_MAIN_PAGE_ADVERTISEMENT",
            "get_event_v2", "com.quaverix.itbasia.GET_EVENT_V2",
            "get_exhibitor_detail_v2", "com.quaverix.itbasia.REQUST_EXHIBITOR_DETAIL_V2",
            "get_exhibitor_listing_v2", "com.quaverix.itbasia.REQUEST_EXHIBITOR_LISTING_V2",
            "get_exhibitor_listing_filter_v2", "com.quaverix.itbasia.REQUEST_EXHIBITOR_LISTING_FILTER",
            "getFloorPlan", "com.quaverix.itbasia.GET_FLOOR_PLAN",
            "submit_business_matching_new_appointment", "com.quaverix.itbasia.SUBMIT_BM_NEW_APPOINTMENT",
            "getBusinessMatchingSlotNumberOfRequest", "com.quaverix.itbasia.GET_BM_SLOT_REQUEST_NUMBER",
            "get_business_matching_attendee_list", "com.quaverix.itbasia.GET_BM_ATTENDEE_LIST",
            "getLiveQuestion", "com.quaverix.itbasia.GET_LIVE_QUESTION",
            "postLiveQuestion", null,
            "checkLiveQuestionCode", "com.quaverix.itbasia.CHECK_LIVE_QUESTION_CODE",
            "submitPolling", "com.quaverix.itbasia.SUBMIT_POLLING",
            "checkPollingCode", "com.quaverix.itbasia.CHECK_POLLING_QUESTION_CODE",
            "getAttendee", "com.quaverix.itbasia.GET_ATTENDEE",
            "getLanguage", "com.quaverix.itbasia.GET_LANGUAGE",
            "update_sm_request", "com.quaverix.itbasia.UPDATE_SM_APPOINTMENT",
            "getSocialMatchingAppointment", "com.quaverix.itbasia.GET_SM_APPOINTMENT",
            "submitSocialMatchingAppointment", "com.quaverix.itbasia.CREATE_SM_APPOINTMENT",
            "getSocialMatchingAttendee", "com.quaverix.itbasia.GET_SM_ATTENDEE_LIST",
            "getSponsor", "com.quaverix.itbasia.GET_SPONSOR");

    /**
     * Android creates a service through its public no-argument constructor, so this one must stay.
     */
    public HttpRequestService_v2() {
        this("HttpRequestService_v2");
    }

    /**
     * Lets a subclass give the worker thread its own name.
     */
    HttpRequestService_v2(String name) {
        super(name);
    }

    /** Request action → the broadcast its caller registered (null: nobody listens). */
    Map<String, String> replies() {
        return REPLIES;
    }

    /** Path segment of this API generation on the backend. */
    String api() {
        return "v2";
    }

    /**
     * The key under which the reply body goes into the broadcast; HttpRequestService overrides it.
     */
    String resultExtra() {
        return "com.quaverix.itbasia.REQUEST_RESULT_V2";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // A missing or unknown action returns before any network work is done.
        if (action == null || !replies().containsKey(action)) {
            return;
        }
        // No file extra is named here, so these requests are always form-encoded; an intent
        // without extras sends an empty body.
        String result = request(this, api() + "/" + action, intent.getExtras(), null);
        String reply = replies().get(action);
        // Fire-and-forget actions end here: the request has been made, but its result is
        // discarded.
        if (reply != null) {
            // A local broadcast reaches only the receivers registered in this app's process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(reply).putExtra(resultExtra(), result));
        }
    }

    /**
     * Takes the arguments two at a time, with argument i as the key and argument i + 1 as the
     * value, so table("a", "x", "b", null) gives {a=x, b=null}. An odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    static Map<String, String> table(String... actionAndReply) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < actionAndReply.length; i += 2) {
            map.put(actionAndReply[i], actionAndReply[i + 1]);
        }
        return map;
    }

    /**
     * POSTs the extras to backend_url + path: form-encoded, or multipart with the file named by the
     * extra fileExtra as its file part. Returns the reply body, NO_NETWORK or TIME_OUT.
     */
    static String request(Context c, String path, Bundle extras, String fileExtra) {
        // Checked before any connection is opened, so calls made offline return at once.
        if (!LocalUtil.isNetworkAvailable(c)) {
            return NO_NETWORK;
        }
        HttpURLConnection con = null;
        try {
            // The resource string and the path are joined with no separator, so backend_url must
            // supply the slash that comes before v1/ or v2/.
            con = (HttpURLConnection) new URL(c.getString(R.string.backend_url) + path).openConnection();
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            // With output enabled, HttpURLConnection sends a POST instead of its default GET.
            con.setDoOutput(true);
            // A new boundary is made for each request; it must not occur inside any value or in
            // the file bytes, or the server would split the body at that point.
            String boundary = "isi" + System.nanoTime();
            con.setRequestProperty("Content-Type", fileExtra == null
                    ? "application/x-www-form-urlencoded; charset=UTF-8"
                    : "multipart/form-data; boundary=" + boundary);
            // Opening the output stream connects, so the timeouts and the content type above must
            // be set before this line.
            OutputStream out = con.getOutputStream();
            StringBuilder form = new StringBuilder();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Each value becomes text through String.valueOf, so a null extra is sent as
                    // the text null and any other object as its toString.
                    String value = String.valueOf(extras.get(key));
                    if (fileExtra == null) {
                        // Pairs are joined by & in keySet order, with both key and value
                        // URL-encoded; extras {a=1, b=x y} give a=1&b=x+y.
                        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                                .append('=').append(URLEncoder.encode(value, "UTF-8"));
                    } else if (!key.equals(fileExtra)) {
                        form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                                .append(key).append("\"\r\n\r\n").append(value).append("\r\n");
                    }
                }
            }
            // In multipart mode this writes the text parts first, so the file part comes last,
            // just before the closing boundary.
            out.write(form.toString().getBytes("UTF-8"));
            if (fileExtra != null) {
                // The file extra holds a path string, not the file's contents.
                File file = new File(extras.getString(fileExtra));
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileExtra
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                // A missing or unreadable file throws an IOException, which turns the whole call
                // into TIME_OUT; the finally block closes the stream even when copying fails.
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                // The boundary followed by two dashes ends the multipart body.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            out.close();
            // Codes of 400 and above are read from the error stream, so the server's error body
            // comes back as an ordinary result; when that stream is null, the result is an empty
            // string.
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, body);
                in.close();
            }
            // Decoded as UTF-8, whatever charset the reply declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            // no reply (time-out, refused connection, unreadable file): what the callers check for
            return TIME_OUT;
        } finally {
            // Runs on every path once the connection object exists, the TIME_OUT one included.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which stops the loop; the buffer limits memory
        // for each read but not in total, since the whole body is gathered in memory.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
