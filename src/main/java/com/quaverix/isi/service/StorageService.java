/*
 * Takes JSON responses that were fetched earlier and writes them into the app's SQLite tables
 * through the DB adapter classes, then reports the outcome with a local broadcast. Most responses
 * come from static LocalVariable fields; the exhibitor response comes from SharedPreferences.
 * onHandleIntent picks one store method by intent action. Each store method opens its adapters,
 * usually deletes the old rows for the selected event or attendee, parses the JSON and upserts
 * each record. It then closes everything and broadcasts "store_success" or "store_failed" under
 * Constants.STORAGE_RESULT. The check* helpers return the local row id of a matching record or -1,
 * and that choice decides between insert and update. requestResult is the state the store methods
 * and the helpers they call share, and every top-level store method resets it before parsing.
 */
package com.quaverix.isi.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.Html;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.AbstractDBAdapter;
import com.quaverix.isi.storage.AgendaDBAdapter;
import com.quaverix.isi.storage.BoothDBAdapter;
import com.quaverix.isi.storage.ExhibitorDBAdapter;
import com.quaverix.isi.storage.ItineraryDBAdapter;
import com.quaverix.isi.storage.ItineraryDBAdapter2;
import com.quaverix.isi.storage.MatchAttendeeDBAdapter;
import com.quaverix.isi.storage.MyItineraryDBAdapter;
import com.quaverix.isi.storage.PollingDBAdapter;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.storage.SpeakerDBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent on a single worker thread, one intent at a time. Store methods
 * therefore never overlap within an instance, and they can share the requestResult field without
 * locking.
 */
public class StorageService extends IntentService {

    /**
     * Outcome of the store in progress. Each store method sets it to "store_success" first, and
     * catch blocks that treat a parse error as fatal switch it to "store_failed". The value is
     * broadcast as the STORAGE_RESULT extra. A nested helper such as storeAgendaListInfo(String,
     * String) overwrites it, so after such a call it holds the helper's result.
     */
    String requestResult;

    /**
     * Values of an author's "type" field in the abstract JSON; they route each author's name into
     * the main, co- or presenting author list. Because these are compile-time constant strings,
     * storeAbstractInfo2 can use them as switch case labels.
     */
    public static final String coAuthor = "coauthor";
    public static final String mainAuthor = "mainauthor";
    public static final String presentingAuthor = "presentingauthor";

    /**
     * IntentService takes the worker thread's name from this call. The system creates the service
     * through this public no-argument constructor.
     */
    public StorageService() {
        super("StorageService");
    }

    /**
     * Action strings for the LocalBroadcastManager broadcasts sent when each store ends, plus the
     * extra key carrying requestResult. Receivers must register for these exact strings, which use
     * a different prefix from the incoming request actions.
     */
    public static final class Constants {
        public static final String BROADCAST_ACTION_STORE_AGENDA_INFO = "com.quaverix.itbasia.STORE_AGENDA_INFO";
        public static final String BROADCAST_ACTION_STORE_SPEAKER_INFO = "com.quaverix.itbasia.STORE_SPEAKER_INFO";
        public static final String BROADCAST_ACTION_STORE_EXHIBITOR_INFO = "com.quaverix.itbasia.STORE_EXHIBITOR_INFO";
        public static final String BROADCAST_ACTION_STORE_ABSTRACT_INFO = "com.quaverix.itbasia.STORE_ABSTRACT_INFO";
        public static final String BROADCAST_ACTION_STORE_ITINERARY_INFO = "com.quaverix.itbasia.STORE_ITINERARY_INFO";
        /**
         * Holds the same string as BROADCAST_ACTION_STORE_ITINERARY_INFO. A receiver registered
         * for either one gets the broadcasts from both storeItineraryInfo and storeItineraryInfo2
         * and cannot tell them apart by action.
         */
        public static final String BROADCAST_ACTION_STORE_ITINERARY_INFO_NEW = "com.quaverix.itbasia.STORE_ITINERARY_INFO";
        public static final String BROADCAST_ACTION_STORE_POLLING_INFO = "com.quaverix.itbasia.STORE_POLLING_INFO";
        public static final String BROADCAST_ACTION_STORE_AGENDA_LIST_INFO = "com.quaverix.itbasia.STORE_AGENDA_LIST_INFO";
        public static final String BROADCAST_ACTION_STORE_MATCH_MAKING_ATTENDEES_INFO = "com.quaverix.itbasia.STORE_MATCH_MAKING_ATTENDEES_INFO";
        /**
         * Extra key whose value is either "store_success" or "store_failed", taken from
         * requestResult when the broadcast is built.
         */
        public static final String STORAGE_RESULT = "com.quaverix.itbasia.STORAGE_RESULT";
    }

    /**
     * Dispatches on the intent action to exactly one store method, passing the application context
     * where a Context is taken. An action that matches no case does no work and sends no
     * broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Switching on a String compares with equals, so the action must match a case string
        // exactly, including its prefix.
        switch (intent.getAction()) {
            case "com.quaverix.event.storeAgendaInfo":
                storeAgendaInfo(intent);
                break;
            case "com.quaverix.event.storeSpeakerInfo":
                storeSpeakerInfo(intent);
                break;
            case "com.quaverix.event.storeExhibitorInfo":
                storeExhibitorInfo(intent);
                break;
            case "com.quaverix.event.storeAbstractInfo":
                storeAbstractInfo(intent);
                break;
            case "com.quaverix.event.storeAbstractInfo2":
                storeAbstractInfo2(intent,getApplicationContext());
                break;
            case "com.quaverix.event.storeItineraryInfo":
                storeItineraryInfo(intent,getApplicationContext());
                break;
            case "com.quaverix.event.storePollingInfo":
                storePollingInfo(intent,getApplicationContext());
                break;
            case "com.quaverix.event.storeAgendaListInfo":
                storeAgendaListInfo(intent,getApplicationContext());
                break;
            // This case uses a different prefix from every other action here, so callers must send
            // this exact string to reach the match-making store.
            case "com.micapps.event.storeMatchMakingAttendee":
                storeMatchMakingInfo(intent, getApplicationContext());
                break;
            case "com.quaverix.event.storeItineraryNewInfo":
                storeItineraryInfo2(intent,getApplicationContext());
                break;
        }
    }


    /**
     * Replaces the selected event's agendas with those in LocalVariable.agendaInfo and links their
     * sessions to them. The JSON holds a "data" array of agendas, each with an
     * "event_agenda_session" array. Agendas are upserted by id and linked to the event; sessions
     * are upserted by id and linked to their agenda. A missing agenda field aborts the rest of the
     * array with store_failed. A broken session list marks the store failed, and the loop still
     * moves on to the next agenda.
     */
    private void storeAgendaInfo(Intent intent) {
        // The response was fetched and parked in a static field before this intent was sent, so
        // that field must be set before the intent is delivered.
        String response = LocalVariable.agendaInfo;
        // Selected event id from the calling intent. It scopes the deletes below and is written
        // into every agenda-event link row.
        String eventId = intent.getStringExtra("com.quaverix.event.selectedEventId");

        requestResult = "store_success";

        AgendaDBAdapter agendaAdapter = new AgendaDBAdapter(getApplicationContext());
        SessionDBAdapter sessionAdapter = new SessionDBAdapter(getApplicationContext());
        agendaAdapter.open();
        sessionAdapter.open();

        // Walks the event's agenda-event links to remove the session-to-agenda links of each
        // agenda. This must happen before deleteAgendaByEventId, because these link rows supply
        // the agenda ids.
        Cursor agendaEventCursor = agendaAdapter.getAgendaEventRowByEventId(eventId);
        if (agendaEventCursor.moveToFirst()) {
            do {
                sessionAdapter.deleteSessionAgendaRowByAgendaId(agendaEventCursor.getString(AgendaDBAdapter.COL_AGENDA_EVENT_AGENDA_ID));
            } while (agendaEventCursor.moveToNext());
        }
        agendaEventCursor.close();

        // Clears the event's agenda data through the adapter. The session rows themselves are not
        // touched here; sessions in the response get updated in place below.
        agendaAdapter.deleteAgendaByEventId(eventId);

        // Whole-table snapshot cursors, queried after the deletes so deleted rows can't be
        // matched. Every check* call below rewinds one of them and scans it linearly for a row id
        // to update.
        Cursor agendaCursor = agendaAdapter.getAllAgendaRows();
        Cursor agendaEventCursor_ = agendaAdapter.getAllAgendaEventRows();
        Cursor sessionCursor = sessionAdapter.getAllSessionRows();
        Cursor sessionAgendaCursor = sessionAdapter.getAllSessionAgendaRows();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString throws when a key is missing, so one agenda lacking any of these
                // fields stops the whole outer loop via the outer catch. Agendas processed before
                // it stay written.
                String id = jsonArray.getJSONObject(i).getString("id");
                String title = jsonArray.getJSONObject(i).getString("title");
                String description = jsonArray.getJSONObject(i).getString("description");
                String location = jsonArray.getJSONObject(i).getString("location");
                String start_date_time = jsonArray.getJSONObject(i).getString("start_date_time");
                String end_date_time = jsonArray.getJSONObject(i).getString("end_date_time");
                String std_agenda_fee = jsonArray.getJSONObject(i).getString("std_agenda_fee");
                String ps_early_price = jsonArray.getJSONObject(i).getString("ps_early_price");
                String ps_ep_end_date_time = jsonArray.getJSONObject(i).getString("ps_ep_end_date_time");
                String ps_ep_no_of_first_people = jsonArray.getJSONObject(i).getString("ps_ep_no_of_first_people");
                String ps_late_price = jsonArray.getJSONObject(i).getString("ps_late_price");
                String ps_lp_start_date_time = jsonArray.getJSONObject(i).getString("ps_lp_start_date_time");
                String badge_color = jsonArray.getJSONObject(i).getString("agenda_badge_color");

                // -1 from checkAgenda means no local row has this agenda id, so a row is inserted.
                // Otherwise that row is updated in place and keeps its local row id.
                int rowId = checkAgenda(agendaCursor, id);
                if(rowId == -1) {
                    agendaAdapter.insertAgendaRow(id, title, description, location, start_date_time, end_date_time, std_agenda_fee, ps_early_price, ps_ep_end_date_time, ps_ep_no_of_first_people, ps_late_price, ps_lp_start_date_time, badge_color);
                } else {
                    agendaAdapter.updateAgendaRow(rowId, id, title, description, location, start_date_time, end_date_time, std_agenda_fee, ps_early_price, ps_ep_end_date_time, ps_ep_no_of_first_people, ps_late_price, ps_lp_start_date_time, badge_color);
                }

                // Link rows are matched on agenda id and event id together, so one agenda can be
                // linked to several events without overwriting the other links.
                int eventRowId = checkAgendaEvent(agendaEventCursor_, id, eventId);
                if (eventRowId == -1) {
                    agendaAdapter.insertAgendaEventRow(id, eventId);
                } else {
                    agendaAdapter.updateAgendaEventRow(eventRowId, id, eventId);
                }

                // Per-agenda try: a session list that is missing or malformed marks the store
                // failed but leaves the outer loop running for the remaining agendas.
                try {
                    JSONArray agendaSessionsArray = jsonArray.getJSONObject(i).getJSONArray("event_agenda_session");
                    if(agendaSessionsArray.length()>0) {
                        for (int j = 0; j < agendaSessionsArray.length(); j++) {
                            String s_id = agendaSessionsArray.getJSONObject(j).getString("id");
                            String s_title = agendaSessionsArray.getJSONObject(j).getString("title");
                            String s_description = agendaSessionsArray.getJSONObject(j).getString("description");
                            String s_venue = agendaSessionsArray.getJSONObject(j).getString("venue");
                            String s_start_date_time = agendaSessionsArray.getJSONObject(j).getString("start_date_time");
                            String s_end_date_time = agendaSessionsArray.getJSONObject(j).getString("end_date_time");
                            String s_enable_qa = agendaSessionsArray.getJSONObject(j).getString("enable_qa");

                            // Defaults are the literal string "null", the same text getString
                            // returns for a JSON null value, so readers of these columns see one
                            // marker for both absent and null types.
                            String s_type_id = "null";
                            String s_type = "null";
                            String s_color_coding = "null";

                            try {
                                // Only the first element of event_agenda_sessions_type is used. A
                                // missing or empty array keeps all three "null" defaults, and the
                                // store result is not affected.
                                JSONArray agendaSessionsTypeArray = agendaSessionsArray.getJSONObject(j).getJSONArray("event_agenda_sessions_type");
                                if (agendaSessionsTypeArray.length() > 0) {

                                    try {
                                        s_color_coding = agendaSessionsTypeArray.getJSONObject(0).getString("color_coding");
                                        s_type_id = agendaSessionsTypeArray.getJSONObject(0).getString("id");
                                        s_type = agendaSessionsTypeArray.getJSONObject(0).getString("type");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Sessions are matched on session id alone, so a session shared by two
                            // agendas updates the same session row and gets one link row per
                            // agenda.
                            int sessionRowId = checkSession(sessionCursor, s_id);
                            if(sessionRowId == -1) {
                                sessionAdapter.insertSessionRow(s_id, s_title, s_description, s_venue, s_start_date_time, s_end_date_time, s_type_id, s_type, s_color_coding, s_enable_qa);
                            } else {
                                sessionAdapter.updateSessionRow(sessionRowId, s_id, s_title, s_description, s_venue, s_start_date_time, s_end_date_time, s_type_id, s_type, s_color_coding, s_enable_qa);
                            }

                            // checkSessionAgendaEvent calls its second key eventId_, but here it
                            // receives the agenda id, matching the session-to-agenda link columns.
                            int sessionAgendaEventRowId = checkSessionAgendaEvent(sessionAgendaCursor, s_id, id);
                            if (sessionAgendaEventRowId == -1) {
                                sessionAdapter.insertSessionAgendaRow(s_id, id);
                            } else {
                                sessionAdapter.updateSessionAgendaRow(sessionAgendaEventRowId, s_id, id);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestResult = "store_failed";
                }
            }
        } catch (JSONException e) {
            // Reached when the response is not valid JSON, has no "data" array, or an agenda lacks
            // a required field; whatever was written before the error stays in the tables.
            requestResult = "store_failed";
        }

        // Cursors are closed before the adapters that produced them.
        agendaCursor.close();
        agendaEventCursor_.close();
        sessionCursor.close();
        sessionAgendaCursor.close();
        agendaAdapter.close();
        sessionAdapter.close();

        // The broadcast is sent on every path through this method, so a registered receiver always
        // gets the outcome.
        Intent broadacast_intent;
        broadacast_intent = new Intent(Constants.BROADCAST_ACTION_STORE_AGENDA_INFO);
        broadacast_intent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadacast_intent);
    }

    /**
     * Upserts the selected event's speakers from LocalVariable.speakerInfo. Each "data" entry
     * holds a "SpeakerDetail" object, a "Sessions" array and an "Agenda" array. Speakers are keyed
     * by the numeric id in SpeakerDetail. Sessions, speaker-session links, speaker-event links,
     * agenda-speaker links and speaker files are upserted around them. Only a top-level parse
     * error or a broken Sessions block marks the store failed; agenda and attachment errors are
     * printed or ignored.
     */
    private void storeSpeakerInfo(Intent intent) {
        String response = LocalVariable.speakerInfo;
        String eventId = intent.getStringExtra("com.quaverix.event.selectedEventId");

        requestResult = "store_success";

        // Three adapters stay open for the whole method because speakers, sessions and agenda
        // links live in different adapters' tables.
        SpeakerDBAdapter speakerAdapter = new SpeakerDBAdapter(getApplicationContext());
        SessionDBAdapter sessionAdapter = new SessionDBAdapter(getApplicationContext());
        AgendaDBAdapter agendaAdapter = new AgendaDBAdapter(getApplicationContext());
        speakerAdapter.open();
        sessionAdapter.open();
        agendaAdapter.open();

        // Both deletes run before the snapshot cursors below are queried, so the lookups never
        // match rows removed here. The event's agenda rows stay; only its speaker links go.
        speakerAdapter.deleteSpeakerByEventID(eventId);
        agendaAdapter.deleteAgendaSpeakerByEventId(eventId);

        // Snapshot cursors for the upsert lookups. Of these, only sessionCursor is re-queried
        // during the loop.
        Cursor speakerCursor = speakerAdapter.getAllSpeakerRows();
        Cursor speakerEventCursor = speakerAdapter.getAllSpeakerEventRows();
        Cursor sessionCursor = sessionAdapter.getAllSessionRows();
        Cursor sessionSpeakerCursor = sessionAdapter.getAllSessionSpeakerRows();
        Cursor speakerFileCursor = speakerAdapter.getAllSpeakerFileRows();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                // origObj is the SpeakerDetail object. The field reads below fetch it again
                // through the same path, which returns that same object.
                JSONObject origObj = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail");

                // getLong parses the id as a number. A value that cannot be read as a long throws,
                // and the outer catch then ends the whole speaker loop with store_failed.
                long id = origObj.getLong("id");

                String group_registration_id = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("group_registration_id");
                String event_id = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("event_id");
                String registrant_type_id = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("registrant_type_id");
                String username = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("username");
                String password = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("password");
                String code = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("code");
                String salutation = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("salutation");
                String first_name = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("first_name");
                String middle_name = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("middle_name");
                String last_name = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("last_name");
                String gender = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("gender");
                String country_id = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("country_id");
                String bio = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("bio");
                String company_name = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("company_name");
                String company_address = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("company_address");
                String sub_industry_id = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("sub_industry_id");
                String position = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("position");
                String email = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("email");
                String home_number = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("home_number");
                String work_number = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("work_number");
                String mobile_number = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("mobile_number");
                String fax = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("fax");
                String photo = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("photo");
                String billing_address = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("billing_address");
                String billing_postal_code = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("billing_postal_code");
                String allow_login = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("allow_login");
                String group_verification = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("group_verification");
                String reg_date_time = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("reg_date_time");
                String status = jsonArray.getJSONObject(i).getJSONObject("SpeakerDetail").getString("status");

                // checkSpeaker compares column 1 as a long against this id and returns column 0 of
                // the match.
                int rowId = checkSpeaker(speakerCursor, id);

                if(rowId == -1) {
                    speakerAdapter.insertSpeakerRow(id, group_registration_id, event_id, registrant_type_id, username, password, code, salutation, first_name, middle_name, last_name, gender, country_id, bio, company_name, company_address, sub_industry_id, position, email, home_number, work_number, mobile_number, fax, photo, billing_address, billing_postal_code, allow_login, group_verification, reg_date_time, status);
                } else {
                    speakerAdapter.updateSpeakerRow(rowId, id, group_registration_id, event_id, registrant_type_id, username, password, code, salutation, first_name, middle_name, last_name, gender, country_id, bio, company_name, company_address, sub_industry_id, position, email, home_number, work_number, mobile_number, fax, photo, billing_address, billing_postal_code, allow_login, group_verification, reg_date_time, status);
                }

                // The speaker-event link is keyed by speaker id and selected event id, so a
                // speaker present in several events keeps one link per event.
                int rowId_ = checkSpeakerEvent(speakerEventCursor, id, eventId);

                if (rowId_ == -1) {
                    speakerAdapter.insertSpeakerEventRow(id, eventId);
                } else {
                    speakerAdapter.updateSpeakerEventRow(rowId_, id, eventId);
                }

                // Here sessions are wrapped in an "EventAgendaSession" object inside each array
                // element. The type array and the attachments sit beside that wrapper, not inside
                // it.
                try {
                    JSONArray sessionArray = jsonArray.getJSONObject(i).getJSONArray("Sessions");
                    if(sessionArray.length() > 0) {
                        for (int j = 0; j < sessionArray.length(); j++) {
                            String s_id = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("id");
                            String s_title = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("title");
                            String s_description = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("description");
                            String s_venue = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("venue");
                            String s_start_date_time = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("start_date_time");
                            String s_end_date_time = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("end_date_time");
                            String s_enable_qa = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession").getString("enable_qa");

                            String s_type_id = "null";
                            String s_type = "null";
                            String s_color_coding = "null";

                            // The lookup runs before the type fields are parsed; its result only
                            // decides insert versus update further down.
                            int j_sessionRowId = checkSessionSpeakerSession(sessionCursor, s_id);

                            try {
                                JSONArray agendaSessionsTypeArray = sessionArray.getJSONObject(j).getJSONArray("event_agenda_sessions_type");
                                if (agendaSessionsTypeArray.length() > 0) {
                                    try {
                                        s_color_coding = agendaSessionsTypeArray.getJSONObject(0).getString("color_coding");
                                        s_type_id = agendaSessionsTypeArray.getJSONObject(0).getString("id");
                                        s_type = agendaSessionsTypeArray.getJSONObject(0).getString("type");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // After an insert, sessionCursor is closed and re-queried, so later
                            // lookups in this run scan the table with the new session in it. A
                            // session that comes back under another speaker is then updated, not
                            // added again.
                            if (j_sessionRowId == -1) {
                                sessionAdapter.insertSessionRow(s_id, s_title, s_description, s_venue, s_start_date_time, s_end_date_time, s_type_id, s_type, s_color_coding, s_enable_qa);
                                sessionCursor.close();
                                sessionCursor = sessionAdapter.getAllSessionRows();
                            } else {
                                sessionAdapter.updateSessionRow(j_sessionRowId, s_id, s_title, s_description, s_venue, s_start_date_time, s_end_date_time, s_type_id, s_type, s_color_coding, s_enable_qa);
                            }

                            // The speaker id is passed through the parameter that
                            // checkSessionSpeaker names eventId_. That parameter is compared
                            // against the link table's speaker column.
                            int sessionRowId = checkSessionSpeaker(sessionSpeakerCursor, s_id, id);
                            if (sessionRowId == -1) {
                                sessionAdapter.insertSessionSpeakerRow(s_id, id);
                            } else {
                                sessionAdapter.updateSessionSpeakerRow(sessionRowId, s_id, id);
                            }

                            try {
                                // Each session attachment element wraps its fields in a further
                                // "EventSpeakerAttachment" object. The Agenda block below reads
                                // the same fields directly from each element.
                                JSONArray attachmentArray = sessionArray.getJSONObject(j).getJSONArray("EventSpeakerAttachment");
                                if(attachmentArray.length() > 0) {
                                    for(int k=0; k<attachmentArray.length(); k++) {
                                        String a_id = attachmentArray.getJSONObject(k).getJSONObject("EventSpeakerAttachment").getString("id");
                                        String a_path = attachmentArray.getJSONObject(k).getJSONObject("EventSpeakerAttachment").getString("path_of_attachment");
                                        String a_name = attachmentArray.getJSONObject(k).getJSONObject("EventSpeakerAttachment").getString("name_of_attachment");

                                        // Elements whose id is the string "null" are skipped.
                                        // Files are matched on attachment id alone and are stored
                                        // against the speaker id, not the session.
                                        if(!a_id.equals("null")) {
                                            int fileRowId = checkSpeakerFile(speakerFileCursor, a_id);
                                            if (fileRowId == -1) {
                                                speakerAdapter.insertSpeakerFileRow(id, a_id, a_path, a_name);
                                            } else {
                                                speakerAdapter.updateSpeakerFileRow(fileRowId, id, a_id, a_path, a_name);
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (JSONException e) {
                    // Reached for a missing Sessions array or a missing session field outside the
                    // inner try blocks. It marks the store failed, and the Agenda block for this
                    // speaker still runs.
                    requestResult = "store_failed";
                }

                try {
                    // Agenda elements wrap their fields in an "EventAgenda" object. Each link
                    // stores that agenda's own event_id from the JSON rather than the selected
                    // event id.
                    JSONArray agendaArray = jsonArray.getJSONObject(i).getJSONArray("Agenda");
                    if(agendaArray.length()>0) {
                        for(int j=0; j<agendaArray.length(); j++) {
                            String a_id = agendaArray.getJSONObject(j).getJSONObject("EventAgenda").getString("id");
                            String a_event_id = agendaArray.getJSONObject(j).getJSONObject("EventAgenda").getString("event_id");

                            // This lookup is a targeted adapter query on agenda id and speaker id
                            // instead of a snapshot scan, so links written earlier in this run are
                            // found.
                            Cursor cursor_ = agendaAdapter.getAgendaSpeakerRowByAgendaIdSpeakerId(a_id, id);
                            if(cursor_.moveToFirst()) {
                                agendaAdapter.updateAgendaSpeakerRow(cursor_.getLong(AgendaDBAdapter.COL_AGENDA_SPEAKER_ROWID), a_id, id, a_event_id);
                            } else {
                                agendaAdapter.insertAgendaSpeakerRow(a_id, id, a_event_id);
                            }
                            cursor_.close();

                            try {
                                JSONArray attachmentArray = agendaArray.getJSONObject(j).getJSONArray("EventSpeakerAttachment");
                                if(attachmentArray.length() > 0) {
                                    for(int k=0; k<attachmentArray.length(); k++) {
                                        // The id, path and name are read directly from the
                                        // attachment element here, with no nested wrapper.
                                        String a_id_ = attachmentArray.getJSONObject(k).getString("id");
                                        String a_path = attachmentArray.getJSONObject(k).getString("path_of_attachment");
                                        String a_name = attachmentArray.getJSONObject(k).getString("name_of_attachment");

                                        if(!a_id_.equals("null")) {
                                            // Uses the same speakerFileCursor as the session
                                            // attachments; that cursor is queried once, before the
                                            // loop.
                                            int fileRowId = checkSpeakerFile(speakerFileCursor, a_id_);
                                            if (fileRowId == -1) {
                                                speakerAdapter.insertSpeakerFileRow(id, a_id_, a_path, a_name);
                                            } else {
                                                speakerAdapter.updateSpeakerFileRow(fileRowId, id, a_id_, a_path, a_name);
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (JSONException e) {
                }

            }

        } catch (JSONException e) {
            requestResult = "store_failed";
        }

        // All five cursors are closed before the three adapters.
        speakerCursor.close();
        speakerEventCursor.close();
        sessionCursor.close();
        sessionSpeakerCursor.close();
        speakerFileCursor.close();

        speakerAdapter.close();
        sessionAdapter.close();
        agendaAdapter.close();

        Intent broadacast_intent;
        broadacast_intent = new Intent(Constants.BROADCAST_ACTION_STORE_SPEAKER_INFO);
        broadacast_intent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadacast_intent);

    }

    /**
     * Replaces the selected event's exhibitors and booths with the JSON saved in
     * SharedPreferences. The com_quaverix_exhibitor_result resource string serves as both the
     * preferences file name and the key. The payload is an object keyed by exhibitor id. Each
     * value holds the exhibitor's fields, optional JSON arrays, a "booths" object keyed by booth
     * id and a "belong_to_exhibitor" list. Main-to-sub exhibitor pairs are collected in memory
     * during the pass and written after it.
     */
    private void storeExhibitorInfo(Intent intent){
        JSONObject jsonArray;
        // Maps a main exhibitor id to the ids of exhibitors that list it in belong_to_exhibitor.
        // It is filled during the parse and written to the table only afterwards.
        HashMap<String, ArrayList<String>> subExhibitorArray = new HashMap<>();
        Intent broadacast_intent;

        SharedPreferences settings = getApplicationContext().getSharedPreferences(getString(R.string.com_quaverix_exhibitor_result), Context.MODE_PRIVATE);
        String response = settings.getString(getString(R.string.com_quaverix_exhibitor_result), "");

        String eventId = intent.getStringExtra("com.quaverix.event.selectedEventId");
        // The "type" extra selects the payload shape. For "com.quaverix.event.login_request" the
        // saved object is itself the exhibitor map; for any other value the map sits under "data".
        String data_from = intent.getStringExtra("type");

        requestResult = "store_success";

        ExhibitorDBAdapter exhibitorAdapter = new ExhibitorDBAdapter(getApplicationContext());
        BoothDBAdapter boothAdapter = new BoothDBAdapter(getApplicationContext());
        exhibitorAdapter.open();
        boothAdapter.open();

        // Both deletes run before the snapshot cursors are taken, so lookups only see rows that
        // survived them.
        exhibitorAdapter.deleteExhibitorByEventId(eventId);
        boothAdapter.deleteBoothByEventId(eventId);

        Cursor cursor_exhibitor = exhibitorAdapter.getAllExhibitorRows();
        Cursor cursor_exhibitor_event = exhibitorAdapter.getAllExhibitorEventRows();
        Cursor cursor_booth = boothAdapter.getAllBoothRows();

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (data_from.equals("com.quaverix.event.login_request")) {
                jsonArray = jsonObject;
            } else {
                jsonArray = jsonObject.getJSONObject("data");
            }
            // Each key is an exhibitor id. It becomes key_id for every row written for this
            // exhibitor: the exhibitor row, its event link, its booths and its sub-exhibitor
            // pairs.
            Iterator exhibitor_iterator = jsonArray.keys();
            while (exhibitor_iterator.hasNext()) {
                String key_id = (String) exhibitor_iterator.next();
                JSONObject exhibitor;
                String companyName;
                String description;
                String logo;
                String country;
                String address;
                String phoneNumber;
                String fax;
                String email;
                String postalCode;
                String exhibitor_type;
                String exhibitor_type_id;
                String exhibitor_type_order;
                // Defaults for the optional parts. Each is overwritten only when its own try block
                // succeeds, so a missing optional array never fails the exhibitor.
                String main_contact_person_id = "null";
                String attachments = "null";
                String custom_fields = "null";
                String sub_industries = "null";

                // Per-exhibitor try: a missing required field skips this exhibitor, marks the
                // store failed and continues with the next key.
                try {

                    // Required fields. getString throws on any of them missing, which lands in the
                    // per-exhibitor catch before any row for this exhibitor is written.
                    exhibitor = jsonArray.getJSONObject(key_id);
                    companyName = exhibitor.getString("companyName");
                    description = exhibitor.getString("description");
                    logo = exhibitor.getString("logo");
                    country = exhibitor.getString("country");
                    address = exhibitor.getString("address");
                    phoneNumber = exhibitor.getString("phoneNumber");
                    fax = exhibitor.getString("fax");
                    email = exhibitor.getString("email");
                    postalCode = exhibitor.getString("postalCode");
                    exhibitor_type = exhibitor.getString("exhibitor_type");
                    exhibitor_type_id = exhibitor.getString("exhibitor_type_id");
                    exhibitor_type_order = exhibitor.getString("exhibitor_type_order");
                    // optional fields keep "null" when missing
                    try {
                        // Optional arrays are stored as their JSON text, so readers must parse
                        // them again.
                        attachments = exhibitor.getJSONArray("attachments").toString();
                    } catch (JSONException e) {
                    }
                    try {
                        custom_fields = exhibitor.getJSONArray("custom_fields").toString();
                    } catch (JSONException e) {
                    }

                    try {
                        JSONArray mainContactArray = exhibitor.getJSONArray("main_contact_person");
                        // Only the first main contact's event_attendee_id is kept. A missing or
                        // empty array throws and leaves "null".
                        main_contact_person_id = mainContactArray.getJSONObject(0).getString("event_attendee_id");
                    } catch (JSONException e) {
                    }

                    try {
                        sub_industries = exhibitor.getJSONArray("sub_industries").toString();
                    } catch (JSONException e) {
                    }

                    // Records this exhibitor as a sub-exhibitor of each main_exhibitor_id it
                    // lists. Example: if exhibitors 7 and 9 both list main id 3, the map ends as 3
                    // -> [7, 9], in key iteration order. A missing list is ignored.
                    try{
                        JSONArray belongArray = exhibitor.getJSONArray("belong_to_exhibitor");
                        for (int i=0; i<belongArray.length(); i++){
                            String m_exhibitor_id = belongArray.getJSONObject(i).getString("main_exhibitor_id");

                            if (subExhibitorArray.containsKey(m_exhibitor_id)){
                                ArrayList<String> temp = subExhibitorArray.get(m_exhibitor_id);
                                // The list is mutated in place; the put afterwards stores the same
                                // list object again.
                                temp.add(key_id);
                                subExhibitorArray.put(m_exhibitor_id, temp);
                            } else {
                                ArrayList<String> temp = new ArrayList<>();
                                temp.add(key_id);
                                subExhibitorArray.put(m_exhibitor_id, temp);
                            }
                        }
                    } catch (JSONException e){
                    }

                    // Two positional arguments are passed as the literal "null" on both insert and
                    // update; all others come from the parsed fields.
                    int rowId = checkExhibitor(cursor_exhibitor, key_id);
                    if(rowId == -1) {
                        exhibitorAdapter.insertExhibitorRow(key_id, companyName, description, logo, country, address, phoneNumber, fax, email, postalCode, "null", attachments, exhibitor_type, exhibitor_type_id, exhibitor_type_order, custom_fields, main_contact_person_id, sub_industries, "null");
                    } else {
                        exhibitorAdapter.updateExhibitorRow(rowId, key_id, companyName, description, logo, country, address, phoneNumber, fax, email, postalCode, "null", attachments, exhibitor_type, exhibitor_type_id, exhibitor_type_order, custom_fields, main_contact_person_id, sub_industries, "null");
                    }

                    // Exhibitor-event link keyed by exhibitor id and selected event id.
                    int rowId_ = checkExhibitorEvent(cursor_exhibitor_event, key_id, eventId);
                    if (rowId_ == -1) {
                        exhibitorAdapter.insertExhibitorEventRow(key_id, eventId);
                    } else {
                        exhibitorAdapter.updateExhibitorEventRow(rowId_, key_id, eventId);
                    }

                    try {
                        // booths is an object keyed by booth id. A missing booths object marks the
                        // store failed, although the exhibitor row and its event link were already
                        // written.
                        JSONObject boothObject = exhibitor.getJSONObject("booths");
                        Iterator iterator = boothObject.keys();
                        while (iterator.hasNext()){
                            String key = (String) iterator.next();
                            // Keys that are empty or the string "null" are skipped rather than
                            // stored as booth ids.
                            if (!key.equals("") && !key.equals("null")) {
                                try {
                                    JSONObject booth = boothObject.getJSONObject(key);
                                    String boothNumber = booth.getString("boothNumber");
                                    String boothSize = booth.getString("boothSize");
                                    String boothType = booth.getString("boothType");
                                    String numberOfExhibitors = booth.getString("numberOfExhibitors");
                                    String rental = booth.getString("rental");
                                    String floorPlanId = booth.getString("floorPlanId");
                                    String cells;
                                    // cells is optional and is kept as its JSON text, or "null"
                                    // when absent or not an array.
                                    try {
                                        cells = booth.getJSONArray("cells").toString();
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                        cells = "null";
                                    }

                                    // Booth upsert keyed by booth id, storing the owning exhibitor
                                    // id and the selected event id on each row.
                                    int rowId_a = checkBooth(cursor_booth, key);
                                    if (rowId_a == -1) {
                                        boothAdapter.insertBoothRow(key, key_id, eventId, boothNumber, boothSize, boothType, numberOfExhibitors, rental, cells, floorPlanId);
                                    } else {
                                        boothAdapter.updateBoothRow(rowId_a, key, key_id, eventId, boothNumber, boothSize, boothType, numberOfExhibitors, rental, cells, floorPlanId);
                                    }
                                } catch (JSONException e){
                                    e.printStackTrace();
                                    // A booth missing a required field marks the store failed, and
                                    // the remaining booths of this exhibitor are still read.
                                    requestResult = "store_failed";
                                }
                            }
                        }
                    } catch (JSONException e){
                        requestResult = "store_failed";
                    }

                } catch (JSONException e) {
                    requestResult = "store_failed";
                }
            }
        } catch (JSONException e) {
            // Reached when the saved text is not a JSON object or, for the non-login shape, has no
            // "data" object. Nothing is written apart from the deletes above.
            requestResult = "store_failed";
        }

        // Sub-exhibitor rows are rebuilt only when this run found at least one pair; otherwise the
        // event's existing pairs stay as they are. This block runs after the parse, so pairs
        // gathered before a parse failure are still written.
        if(subExhibitorArray.size()>0){
            // Clears the event's old pairs before inserting, so the table ends with exactly the
            // pairs from this response. Each main id gets one row per sub id.
            exhibitorAdapter.deleteSubExhibitorByEventId(eventId);
            for(Map.Entry<String, ArrayList<String>> entry : subExhibitorArray.entrySet()){
                String mainId = entry.getKey();
                ArrayList<String> subIds = entry.getValue();
                for (int i=0; i<subIds.size(); i++){
                    exhibitorAdapter.insertSubExhibitor(eventId, mainId, subIds.get(i));
                }
            }
        }

        exhibitorAdapter.close();
        boothAdapter.close();
        cursor_exhibitor.close();
        cursor_exhibitor_event.close();
        cursor_booth.close();

        // The broadcast carries the combined result; one bad booth or exhibitor is enough for
        // "store_failed" even if everything else was stored.
        broadacast_intent = new Intent(Constants.BROADCAST_ACTION_STORE_EXHIBITOR_INFO);
        broadacast_intent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadacast_intent);
    }

    /**
     * Upserts abstracts for the selected event from LocalVariable.abstractInfo when its "code" is
     * "200". For each abstract it upserts the authors, their institutions, the
     * abstract-author-institution links and the abstract_content sections. It then writes the
     * abstract row, which stores three comma-joined author name lists built from the authors.
     * Lookups scan snapshot cursors taken once, after the event's delete.
     */
    private void storeAbstractInfo(Intent intent) {
        String response = LocalVariable.abstractInfo;
        String eventId = intent.getStringExtra("com.quaverix.event.selectedEventId");

        AbstractDBAdapter abstractAdapter = new AbstractDBAdapter(getApplicationContext());
        abstractAdapter.open();

        // The delete runs before the snapshots, so the cursors reflect the cleared state.
        abstractAdapter.deleteAbstractByEventId(eventId);

        // Five whole-table cursors, one per table this method upserts. Each is rewound and scanned
        // linearly on every lookup.
        Cursor authorCursor = abstractAdapter.getAllAuthor();
        Cursor abstractCursor = abstractAdapter.getAllAbstract();
        Cursor customCursor = abstractAdapter.getAllAbstractCustom();
        Cursor institutionCursor = abstractAdapter.getAllInstitution();
        Cursor absInsCursor = abstractAdapter.getAllAbsIns();

        requestResult = "store_success";

        try {
            JSONObject jsonObject = new JSONObject(response);
            // A code other than "200" marks the store failed. Apart from the delete above, nothing
            // is changed.
            if (jsonObject.getString("code").equals("200")) {
                JSONArray dataArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < dataArray.length(); i++) {
                    String absId = dataArray.getJSONObject(i).getString("abstract_id");
                    // Html.fromHtml turns the HTML title into plain text before storage;
                    // storeAbstractInfo2 stores the title as received.
                    String absTitle = Html.fromHtml(dataArray.getJSONObject(i).getString("abstract_title")).toString();
                    String absKeyword = dataArray.getJSONObject(i).getString("abstract_keywords");
                    String absStatus = dataArray.getJSONObject(i).getString("abstract_status");
                    String absType = dataArray.getJSONObject(i).getString("abstract_type");
                    String absTopicId = dataArray.getJSONObject(i).getString("topic_id");
                    String absTopic = dataArray.getJSONObject(i).getString("topic");
                    String absThemeId = dataArray.getJSONObject(i).getString("theme_id");
                    String absTheme = dataArray.getJSONObject(i).getString("theme");
                    String absStartTime = dataArray.getJSONObject(i).getString("abstract_start_time");
                    String absEndTime = dataArray.getJSONObject(i).getString("abstract_end_time");
                    String absVenue = dataArray.getJSONObject(i).getString("abstract_venue");
                    String absCode = dataArray.getJSONObject(i).getString("abstract_code");
                    String presentationEquipment = dataArray.getJSONObject(i).getString("presentation_equipment");
                    // Attachments are optional and stored as JSON text, or "null" when the array
                    // is missing.
                    String absAttachments = "null";
                    try {
                        absAttachments = dataArray.getJSONObject(i).getJSONArray("attachments").toString();
                    } catch (JSONException e) {
                    }

                    // Each author appends "name, " to the list for its role. Roles matching none
                    // of the three constants still get an author row but join no list.
                    String mainAuthor = "";
                    String coAuthor = "";
                    String presentingAuthor = "";

                    try {
                        // A missing authors array goes to the catch at the end of this block. The
                        // three lists stay empty and the abstract row is still written.
                        JSONArray authorArray = dataArray.getJSONObject(i).getJSONArray("authors");
                        for (int j = 0; j < authorArray.length(); j++) {
                            String authorId = authorArray.getJSONObject(j).getString("id");
                            String authorFirstName = authorArray.getJSONObject(j).getString("first_name");
                            String authorMiddleName = authorArray.getJSONObject(j).getString("middle_name");
                            String authorLastName = authorArray.getJSONObject(j).getString("last_name");
                            String authorRole = authorArray.getJSONObject(j).getString("type");
                            String authorEmail = authorArray.getJSONObject(j).getString("email");
                            String authorSalutation = authorArray.getJSONObject(j).getString("salutation");

                            String fullName = getFullName(authorSalutation, authorFirstName, authorMiddleName, authorLastName);

                            // Authors are matched on author id alone. A matched row is updated
                            // with the abstract id and role of the abstract being processed.
                            int authorId_ = checkAuthor(authorCursor, authorId);
                            if(authorId_ == -1) {
                                abstractAdapter.insertAuthorRow(authorId, absId, authorRole, authorSalutation, authorFirstName, authorMiddleName, authorLastName);
                            } else {
                                abstractAdapter.updateAuthorRow(authorId_, authorId, absId, authorRole, authorSalutation, authorFirstName, authorMiddleName, authorLastName);
                            }

                            // Exact comparison against the constants, so a role differing in case
                            // or spacing joins no list.
                            if(authorRole.equals(StorageService.mainAuthor)) {
                                mainAuthor = mainAuthor + fullName + ", ";
                            } else if(authorRole.equals(StorageService.coAuthor)) {
                                coAuthor = coAuthor + fullName + ", ";
                            } else if (authorRole.equals(StorageService.presentingAuthor)) {
                                presentingAuthor = presentingAuthor + fullName + ", ";
                            }

                            try {
                                // A missing institutions array skips only this author's
                                // institutions; the outer author loop continues.
                                JSONArray institutionArray = authorArray.getJSONObject(j).getJSONArray("institutions");
                                for (int k = 0; k < institutionArray.length(); k++) {
                                    String institutionId = institutionArray.getJSONObject(k).getString("id");
                                    String institutionName = institutionArray.getJSONObject(k).getString("name");
                                    String institutionDepartment = institutionArray.getJSONObject(k).getString("department");
                                    String institutionCity = institutionArray.getJSONObject(k).getString("city");
                                    String institutionCountry = institutionArray.getJSONObject(k).getString("country");

                                    // The int row id from checkInstitution is widened to long for
                                    // the adapter call.
                                    long institutionId_ = checkInstitution(institutionCursor, institutionId);
                                    if(institutionId_ == -1) {
                                        abstractAdapter.insertInstitutionRow(institutionId, institutionName, institutionDepartment, institutionCity, institutionCountry);
                                    } else {
                                        abstractAdapter.updateInstitutionRow(institutionId_, institutionId, institutionName, institutionDepartment, institutionCity, institutionCountry);
                                    }

                                    // The link is matched on all three ids, so the same author and
                                    // institution pair gets a separate link per abstract.
                                    long absInsId = checkAbstractInstitution(absInsCursor, absId, authorId, institutionId);
                                    if(absInsId == -1) {
                                        abstractAdapter.insertAbsInsRow(absId, authorId, institutionId);
                                    } else {
                                        abstractAdapter.updateAbsIntRow(absInsId, absId, authorId, institutionId);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // drop the trailing ", " separator
                        if (mainAuthor.length() > 0) {
                            // Example: two main authors "Dr A B" and "C D" build "Dr A B, C D, ";
                            // removing the last two characters leaves "Dr A B, C D". The length
                            // check keeps an empty list from being cut.
                            mainAuthor = mainAuthor.substring(0, mainAuthor.length() - 2);
                        }
                        if (coAuthor.length() > 0) {
                            coAuthor = coAuthor.substring(0, coAuthor.length() - 2);
                        }
                        if (presentingAuthor.length() > 0) {
                            presentingAuthor = presentingAuthor.substring(0, presentingAuthor.length() - 2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray contentArray = dataArray.getJSONObject(i).getJSONArray("abstract_content");
                        for (int j = 0; j < contentArray.length(); j++) {
                            String sectionId = contentArray.getJSONObject(j).getString("section_id");
                            String sectionTitle = contentArray.getJSONObject(j).getString("section_title");
                            String sectionRequired = contentArray.getJSONObject(j).getString("section_is_required");
                            String sectionValue = contentArray.getJSONObject(j).getString("section_content_value");

                            // Sections are matched on section id alone. A matched row is rewritten
                            // with the current abstract id.
                            long sectionId_ = checkCustomField(customCursor, sectionId);
                            if(sectionId_ == -1) {
                                abstractAdapter.insertAbstractCustomRow(sectionId, absId, sectionRequired, sectionTitle, sectionValue);
                            } else {
                                abstractAdapter.updateAbstractCustomRow(sectionId_, sectionId, absId, sectionRequired, sectionTitle, sectionValue);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The abstract row is written last so it can carry the author lists built
                    // above, even when authors or sections failed to parse.
                    long absId_ = checkAbstract(abstractCursor, absId);
                    if(absId_ == -1) {
                        abstractAdapter.insertAbstractRow(absId, absTitle, absTopicId, absTopic, absThemeId, absTheme, absType, absKeyword, mainAuthor, coAuthor, presentingAuthor, eventId, absStartTime, absEndTime, absVenue, absCode, presentationEquipment, absAttachments);
                    } else {
                        abstractAdapter.updateAbstractRow(absId_, absId, absTitle, absTopicId, absTopic, absThemeId, absTheme, absType, absKeyword, mainAuthor, coAuthor, presentingAuthor, eventId, absStartTime, absEndTime, absVenue, absCode, presentationEquipment, absAttachments);
                    }

                }
            } else {
                requestResult = "store_failed";
            }

        } catch (JSONException e) {
            // A parse failure here ends the whole abstract loop; abstracts already written stay in
            // the tables.
            e.printStackTrace();
            requestResult = "store_failed";
        }

        authorCursor.close();
        abstractCursor.close();
        customCursor.close();
        institutionCursor.close();
        absInsCursor.close();
        abstractAdapter.close();

        Intent broadacast_intent;
        broadacast_intent = new Intent(Constants.BROADCAST_ACTION_STORE_ABSTRACT_INFO);
        broadacast_intent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadacast_intent);
    }

    /**
     * Same abstract upsert as storeAbstractInfo, with three differences. The event's rows are
     * cleared with deleteAbstractByEventId2, and the title is stored as received. Each lookup runs
     * a fresh adapter query through the check*2 helpers instead of scanning a snapshot, so a row
     * written earlier in the same run is found.
     */
    private void storeAbstractInfo2(Intent intent, Context context) {
        String response = LocalVariable.abstractInfo;
        String eventId = intent.getStringExtra("com.quaverix.event.selectedEventId");

        AbstractDBAdapter abstractAdapter = new AbstractDBAdapter(getApplicationContext());
        abstractAdapter.open();

        // This is a different delete variant from the one storeAbstractInfo uses, so the two store
        // paths may clear different rows.
        abstractAdapter.deleteAbstractByEventId2(eventId);

        requestResult = "store_success";

        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only a "200" code is parsed. There is no else branch, so any other code skips
            // parsing and leaves requestResult as set above.
            if (jsonObject.getString("code").equals("200")) {
                JSONArray dataArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < dataArray.length(); i++) {
                    String absId = dataArray.getJSONObject(i).getString("abstract_id");
                    String absTitle = dataArray.getJSONObject(i).getString("abstract_title");
                    String absKeyword = dataArray.getJSONObject(i).getString("abstract_keywords");
                    String absStatus = dataArray.getJSONObject(i).getString("abstract_status");
                    String absType = dataArray.getJSONObject(i).getString("abstract_type");
                    String absTopicId = dataArray.getJSONObject(i).getString("topic_id");
                    String absTopic = dataArray.getJSONObject(i).getString("topic");
                    String absThemeId = dataArray.getJSONObject(i).getString("theme_id");
                    String absTheme = dataArray.getJSONObject(i).getString("theme");
                    String absStartTime = dataArray.getJSONObject(i).getString("abstract_start_time");
                    String absEndTime = dataArray.getJSONObject(i).getString("abstract_end_time");
                    String absVenue = dataArray.getJSONObject(i).getString("abstract_venue");
                    String absCode = dataArray.getJSONObject(i).getString("abstract_code");
                    String presentationEquipment = dataArray.getJSONObject(i).getString("presentation_equipment");
                    String absAttachments = "null";
                    try {
                        absAttachments = dataArray.getJSONObject(i).getJSONArray("attachments").toString();
                    } catch (JSONException e) {
                    }

                    String mainAuthor = "";
                    String coAuthor = "";
                    String presentingAuthor = "";

                    try {
                        // As in storeAbstractInfo, a missing authors array leaves the three name
                        // lists empty without failing the store.
                        JSONArray authorArray = dataArray.getJSONObject(i).getJSONArray("authors");
                        for (int j = 0; j < authorArray.length(); j++) {
                            String authorId = authorArray.getJSONObject(j).getString("id");
                            String authorFirstName = authorArray.getJSONObject(j).getString("first_name");
                            String authorMiddleName = authorArray.getJSONObject(j).getString("middle_name");
                            String authorLastName = authorArray.getJSONObject(j).getString("last_name");
                            String authorRole = authorArray.getJSONObject(j).getString("type");
                            String authorEmail = authorArray.getJSONObject(j).getString("email");
                            String authorSalutation = authorArray.getJSONObject(j).getString("salutation");

                            String fullName = getFullName(authorSalutation, authorFirstName, authorMiddleName, authorLastName);

                            // checkAuthor2 queries by author id now, returning the first match's
                            // row id or -1.
                            long authorId_ = checkAuthor2(abstractAdapter, authorId);
                            if(authorId_ == -1) {
                                abstractAdapter.insertAuthorRow(authorId, absId, authorRole, authorSalutation, authorFirstName, authorMiddleName, authorLastName);
                            } else {
                                abstractAdapter.updateAuthorRow(authorId_, authorId, absId, authorRole, authorSalutation, authorFirstName, authorMiddleName, authorLastName);
                            }

                            // A String switch compares with equals, so it routes the same roles as
                            // the if-else chain in storeAbstractInfo.
                            switch (authorRole){
                                case StorageService.mainAuthor:
                                    mainAuthor = mainAuthor + fullName + ", ";
                                    break;
                                case StorageService.coAuthor:
                                    coAuthor = coAuthor + fullName + ", ";
                                    break;
                                case StorageService.presentingAuthor:
                                    presentingAuthor = presentingAuthor + fullName + ", ";
                                    break;
                            }

                            try {
                                // Institution errors are swallowed silently here, with no stack
                                // trace printed.
                                JSONArray institutionArray = authorArray.getJSONObject(j).getJSONArray("institutions");
                                for (int k = 0; k < institutionArray.length(); k++) {
                                    String institutionId = institutionArray.getJSONObject(k).getString("id");
                                    String institutionName = institutionArray.getJSONObject(k).getString("name");
                                    String institutionDepartment = institutionArray.getJSONObject(k).getString("department");
                                    String institutionCity = institutionArray.getJSONObject(k).getString("city");
                                    String institutionCountry = institutionArray.getJSONObject(k).getString("country");

                                    // Fresh query by institution id, so an institution shared by
                                    // two authors in this response is inserted once and then
                                    // updated.
                                    long institutionId_ = checkInstitution2(abstractAdapter, institutionId);
                                    if(institutionId_ == -1) {
                                        abstractAdapter.insertInstitutionRow(institutionId, institutionName, institutionDepartment, institutionCity, institutionCountry);
                                    } else {
                                        abstractAdapter.updateInstitutionRow(institutionId_, institutionId, institutionName, institutionDepartment, institutionCity, institutionCountry);
                                    }

                                    // Link matched on abstract, author and institution ids by a
                                    // targeted query.
                                    long absInsId = checkAbstractInstitution2(abstractAdapter, absId, authorId, institutionId);
                                    if(absInsId == -1) {
                                        abstractAdapter.insertAbsInsRow(absId, authorId, institutionId);
                                    } else {
                                        abstractAdapter.updateAbsIntRow(absInsId, absId, authorId, institutionId);
                                    }

                                }
                            } catch (JSONException e) {
                            }

                        }

                        // drop the trailing ", " separator
                        if (mainAuthor.length() > 0) {
                            mainAuthor = mainAuthor.substring(0, mainAuthor.length() - 2);
                        }
                        if (coAuthor.length() > 0) {
                            coAuthor = coAuthor.substring(0, coAuthor.length() - 2);
                        }
                        if (presentingAuthor.length() > 0) {
                            presentingAuthor = presentingAuthor.substring(0, presentingAuthor.length() - 2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray contentArray = dataArray.getJSONObject(i).getJSONArray("abstract_content");
                        for (int j = 0; j < contentArray.length(); j++) {
                            String sectionId = contentArray.getJSONObject(j).getString("section_id");
                            String sectionTitle = contentArray.getJSONObject(j).getString("section_title");
                            String sectionRequired = contentArray.getJSONObject(j).getString("section_is_required");
                            String sectionValue = contentArray.getJSONObject(j).getString("section_content_value");

                            // Sections are matched by section id through a fresh query.
                            long sectionId_ = checkCustomField2(abstractAdapter, sectionId);
                            if(sectionId_ == -1) {
                                abstractAdapter.insertAbstractCustomRow(sectionId, absId, sectionRequired, sectionTitle, sectionValue);
                            } else {
                                abstractAdapter.updateAbstractCustomRow(sectionId_, sectionId, absId, sectionRequired, sectionTitle, sectionValue);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The abstract row is written after its authors and sections so it carries the
                    // joined author lists.
                    long absId_ = checkAbstract2(abstractAdapter, absId);
                    if(absId_ == -1) {
                        abstractAdapter.insertAbstractRow(absId, absTitle, absTopicId, absTopic, absThemeId, absTheme, absType, absKeyword, mainAuthor, coAuthor, presentingAuthor, eventId, absStartTime, absEndTime, absVenue, absCode, presentationEquipment, absAttachments);
                    } else {
                        abstractAdapter.updateAbstractRow(absId_, absId, absTitle, absTopicId, absTopic, absThemeId, absTheme, absType, absKeyword, mainAuthor, coAuthor, presentingAuthor, eventId, absStartTime, absEndTime, absVenue, absCode, presentationEquipment, absAttachments);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Reached on a bad root, a missing "code" or "data", or a missing abstract field;
            // abstracts written before the error stay.
            requestResult = "store_failed";
        }

        abstractAdapter.close();

        Intent broadacast_intent;
        broadacast_intent = new Intent(Constants.BROADCAST_ACTION_STORE_ABSTRACT_INFO);
        broadacast_intent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadacast_intent);
    }

    /**
     * Stores the attendee's itinerary from LocalVariable.itineraryInfo. The "data" object gives
     * the itinerary id, its attendee id, a "modules" array and a "full_agenda_list" array. modules
     * are copied into the MyItinerary table only when the attendee had no itinerary row before
     * this call. full_agenda_list is stored into the agenda and session tables by
     * storeAgendaListInfo(String, String). Both raw JSON texts are also saved on the itinerary
     * row, which is upserted by itinerary id.
     */
    private void storeItineraryInfo(Intent intent, Context context) {
        String response = LocalVariable.itineraryInfo;
        // The attendee id from the intent is used only for the first-store check; the rows below
        // store the attendee id read from the JSON.
        String attendeeId = intent.getStringExtra("com.quaverix.event.selectedAttendeeId");
        String eventId = intent.getStringExtra("com.quaverix.event.selectedEventId");
        long id;

        ItineraryDBAdapter itineraryAdapter = new ItineraryDBAdapter(context);
        itineraryAdapter.open();

        // Snapshot over all itinerary rows for checkItinerary.
        Cursor itineraryCursor = itineraryAdapter.getAllItineraryRows();

        // Checked before anything is written, so new_row means no itinerary row existed for this
        // attendee when the call started.
        Cursor checkItinerary = itineraryAdapter.getItineraryByAttendeeId(attendeeId);
        boolean new_row = false;
        if (checkItinerary.getCount() <= 0){
            new_row = true;
        }
        checkItinerary.close();

        requestResult = "store_success";

        try {
            JSONObject jsonObject = new JSONObject(response);
            // The root is replaced by its "data" object. A response without it fails the whole
            // store before any row is written.
            jsonObject = jsonObject.getJSONObject("data");

            String itineraryId = jsonObject.getString("event_attendee_itinerary_id");
            String itineraryAttendeeId = jsonObject.getString("event_attendee_id");
            String modules = "";
            try {
                modules = jsonObject.getJSONArray("modules").toString();
                // MyItinerary is filled only on this first store; later calls leave its rows as
                // they are, even if modules changed.
                if(new_row == true) {
                    storeMyItinerary(context, modules, itineraryAttendeeId);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }

            // A missing modules or agenda list leaves an empty string, and the itinerary row
            // stores that.
            String agendaList = "";
            try {
                agendaList = jsonObject.getJSONArray("full_agenda_list").toString();
                // This helper sets requestResult itself, so its outcome is what this method
                // broadcasts unless the itinerary parse fails afterwards.
                storeAgendaListInfo(agendaList, eventId);
            }catch (JSONException e){
                e.printStackTrace();
            }
            // checkItinerary matches column 1 against the itinerary id and returns column 0.
            id = checkItinerary(itineraryCursor, itineraryId);

            if(id == -1) {
                itineraryAdapter.insertItineraryRow(itineraryId, itineraryAttendeeId, modules, agendaList);
            } else {
                itineraryAdapter.updateItineraryRow(id, itineraryId, itineraryAttendeeId, modules, agendaList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure here happens before the itinerary row is upserted, but it can happen
            // after the MyItinerary and agenda tables were already written.
            requestResult = "store_failed";
        }

        itineraryCursor.close();
        itineraryAdapter.close();

        Intent broadacast_intent;
        broadacast_intent = new Intent(Constants.BROADCAST_ACTION_STORE_ITINERARY_INFO);
        broadacast_intent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadacast_intent);
    }

    /**
     * Rebuilds the attendee's itinerary in the ItineraryDBAdapter2 tables from
     * LocalVariable.itineraryInfo. The attendee's agenda, session, free-text, abstract and
     * matchmaking rows are deleted first. Each section of "data" is then upserted with one
     * targeted query per item, keyed by attendee id and item id. Each section has its own try, so
     * a broken section stops only the rest of that section and leaves the result alone. Only a bad
     * root, a code other than "200" or a missing itinerary_id fails the store.
     */
    private void storeItineraryInfo2(Intent intent, Context context) {
        String eventId = intent.getStringExtra("com.quaverix.event.selectedEventId");
        String attendeeId = intent.getStringExtra("com.quaverix.event.selectedAttendeeId");
        requestResult = "store_success";

        // Reads the same static field as storeItineraryInfo but expects a different shape: a
        // "code" and a "data" object holding itinerary_id and five arrays.
        String response = LocalVariable.itineraryInfo;

        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(context);
        itineraryDBAdapter2.open();

        // The deletes run before the code check, so a non-200 or unparsable response leaves the
        // attendee with an empty itinerary.
        itineraryDBAdapter2.deleteAgendaRowByAttendeeId(attendeeId);
        itineraryDBAdapter2.deleteSessionRowByAttendeeId(attendeeId);
        itineraryDBAdapter2.deleteTextRowByAttendeeId(attendeeId);
        itineraryDBAdapter2.deleteAbstractRowByAttendeeId(attendeeId);
        itineraryDBAdapter2.deleteMatchingRowByAttendeeId(attendeeId);

        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any other code sets store_failed in the else branch.
            if (jsonObject.getString("code").equals("200")) {
                jsonObject = jsonObject.getJSONObject("data");

                String itineraryId = jsonObject.getString("itinerary_id");

                // The itinerary header row is not deleted; it is matched by attendee and updated
                // with the new itinerary id, or inserted if absent.
                Cursor cursor_itinerary = itineraryDBAdapter2.getItineraryByAttendeeId(attendeeId);
                if (cursor_itinerary.moveToFirst()) {
                    itineraryDBAdapter2.updateItineraryRow(cursor_itinerary.getLong(ItineraryDBAdapter2.COL_ITINERARY_ROWID), itineraryId, attendeeId);
                } else {
                    itineraryDBAdapter2.insertItineraryRow(itineraryId, attendeeId);
                }
                cursor_itinerary.close();

                try {
                    JSONArray agendaArray = jsonObject.getJSONArray("agendas");
                    for (int i = 0; i < agendaArray.length(); i++) {
                        // Each agenda element wraps its fields in an "EventAgenda" object.
                        // name_on_form becomes the stored title, and the selected event id is
                        // written with every row.
                        JSONObject agendaObj = agendaArray.getJSONObject(i).getJSONObject("EventAgenda");

                        String agendaId = agendaObj.getString("id");
                        String itineraryTitle = agendaObj.getString("name_on_form");
                        String itineraryStartTime = agendaObj.getString("start_date_time");
                        String itineraryEndTime = agendaObj.getString("end_date_time");
                        String itineraryLocation = agendaObj.getString("location");

                        // Matched on attendee id and agenda id. After the deletes above this
                        // normally finds only an agenda repeated earlier in the same array.
                        Cursor cursor_agenda = itineraryDBAdapter2.getAgendaByAttendeeIdAgendaId(attendeeId, agendaId);
                        if (cursor_agenda.moveToFirst()) {
                            itineraryDBAdapter2.updateAgendaRow(cursor_agenda.getLong(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_ROWID), agendaId, eventId, itineraryTitle, itineraryStartTime, itineraryEndTime, itineraryLocation, attendeeId);
                        } else {
                            itineraryDBAdapter2.insertAgendaRow(agendaId, eventId, itineraryTitle, itineraryStartTime, itineraryEndTime, itineraryLocation, attendeeId);
                        }
                        cursor_agenda.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONArray sessionArray = jsonObject.getJSONArray("sessions");
                    for (int j = 0; j < sessionArray.length(); j++) {
                        // Session fields sit under "EventAgendaSession". event_agenda_id ties the
                        // stored session to its agenda.
                        JSONObject sessionObj = sessionArray.getJSONObject(j).getJSONObject("EventAgendaSession");

                        String sessionId = sessionObj.getString("id");
                        String sessionAgendaId = sessionObj.getString("event_agenda_id");
                        String sessionTitle = sessionObj.getString("title");
                        String sessionStartTime = sessionObj.getString("start_date_time");
                        String sessionEndTime = sessionObj.getString("end_date_time");
                        String sessionVenue = sessionObj.getString("venue");

                        Cursor cursor_session = itineraryDBAdapter2.getSessionByAttendeeIdSessionId(attendeeId, sessionId);
                        if (cursor_session.moveToFirst()) {
                            itineraryDBAdapter2.updateSessionRow(cursor_session.getLong(ItineraryDBAdapter2.COL_ITINERARY_SESSION_ID), sessionId, sessionAgendaId, eventId, sessionTitle, sessionStartTime, sessionEndTime, sessionVenue, attendeeId);
                        } else {
                            itineraryDBAdapter2.insertSessionRow(sessionId, sessionAgendaId, eventId, sessionTitle, sessionStartTime, sessionEndTime, sessionVenue, attendeeId);
                        }
                        cursor_session.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONArray textArray = jsonObject.getJSONArray("free_text");
                    for (int k = 0; k < textArray.length(); k++) {
                        // Free-text entries have only content and times; they are matched on
                        // attendee id and free-text id.
                        JSONObject textObj = textArray.getJSONObject(k).getJSONObject("EventAttendeeItineraryFreeText");

                        String textId = textObj.getString("id");
                        String textContent = textObj.getString("content");
                        String textStartTime = textObj.getString("start_time");
                        String textEndTime = textObj.getString("end_time");

                        Cursor cursor_text = itineraryDBAdapter2.getTextByAttendeeIdFreeTextId(attendeeId, textId);
                        if (cursor_text.moveToFirst()) {
                            itineraryDBAdapter2.updateTextRow(cursor_text.getLong(ItineraryDBAdapter2.COL_ITINERARY_TEXT_ROWID), textId, textContent, textStartTime, textEndTime, attendeeId);
                        } else {
                            itineraryDBAdapter2.insertTextRow(textId, textContent, textStartTime, textEndTime, attendeeId);
                        }
                        cursor_text.close();
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }

                try {
                    JSONArray abstractArray = jsonObject.getJSONArray("abstracts");
                    for (int l=0; l<abstractArray.length(); l++)  {
                        // Each abstract element combines two objects: code and title come from
                        // EventAttendeeAbstract, and venue and times come from
                        // EventAttendeeAbstractsSchedule.
                        JSONObject absSchedulelObj = abstractArray.getJSONObject(l).getJSONObject("EventAttendeeAbstractsSchedule");
                        JSONObject absObj = abstractArray.getJSONObject(l).getJSONObject("EventAttendeeAbstract");

                        String abstractId = absObj.getString("id");
                        String abstractCode = absObj.getString("code");
                        String abstractTitle = absObj.getString("title");
                        String abstractLocation = absSchedulelObj.getString("venue");
                        String abstractStartTime = absSchedulelObj.getString("start_date_time");
                        String abstractEndTime = absSchedulelObj.getString("end_date_time");

                        Cursor cursor_abstract = itineraryDBAdapter2.getAbstractByAttendeeIdAbstractId(attendeeId, abstractId);
                        if (cursor_abstract.moveToFirst()) {
                            itineraryDBAdapter2.updateAbstractRow(cursor_abstract.getLong(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_ROWID), abstractId, abstractCode, abstractTitle, abstractStartTime, abstractEndTime, abstractLocation, attendeeId);
                        } else {
                            itineraryDBAdapter2.insertAbstractRow(abstractId, abstractCode, abstractTitle, abstractStartTime, abstractEndTime, abstractLocation, attendeeId);
                        }
                        cursor_abstract.close();
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                }

                try {
                    JSONArray matchArray = jsonObject.getJSONArray("matchmaking");
                    for (int m=0; m<matchArray.length(); m++)  {
                        // Each match combines schedule, requestor, receiver, time slot and rating
                        // objects. A missing object throws, and because the try wraps the whole
                        // loop, all remaining matches are skipped.
                        JSONObject schedule = matchArray.getJSONObject(m).getJSONObject("EventAttendeeScheduleToMeetEventAttendee");
                        JSONObject requestor_ = matchArray.getJSONObject(m).getJSONObject("Requestor");
                        JSONObject receiver_ = matchArray.getJSONObject(m).getJSONObject("Receiver");
                        JSONObject timeslot = matchArray.getJSONObject(m).getJSONObject("MatchingSchedule");
                        JSONObject ratings_ = matchArray.getJSONObject(m).getJSONObject("MatchingRating");

                        String matchingId = schedule.getString("id");
                        String attendeeA = schedule.getString("attendee_a");
                        // Display names for both parties, built by LocalUtil.getFullName from
                        // their salutation and name parts.
                        String attendeeAName = LocalUtil.getFullName(requestor_.getString("salutation"), requestor_.getString("first_name"), requestor_.getString("middle_name"), requestor_.getString("last_name"));
                        String attendeeB = schedule.getString("attendee_b");
                        String attendeeBName = LocalUtil.getFullName(receiver_.getString("salutation"), receiver_.getString("first_name"), receiver_.getString("middle_name"), receiver_.getString("last_name"));
                        String remarks = schedule.getString("remarks");
                        // The rating is optional inside MatchingRating and is stored as "null"
                        // when absent; the MatchingRating object itself must exist.
                        String ratings = null;
                        try {
                            ratings = ratings_.getString("ratings");
                        } catch (JSONException e)  {
                            e.printStackTrace();
                            ratings = "null";
                        }
                        String timeslotId = schedule.getString("event_business_matching_schedule_id");
                        String date = timeslot.getString("date");
                        String startTime = timeslot.getString("start_time");
                        String endTime = timeslot.getString("end_time");
                        String timeslotStatus = timeslot.getString("status");
                        String scheduleType = schedule.getString("type");
                        String scheduleStatus = schedule.getString("status");
                        // Counterpart details default to "null" and are filled only when the
                        // attendee is one of the two parties.
                        String company = "null";
                        String position = "null";
                        String photo = "null";
                        String firstName = "null";
                        String lastName = "null";
                        String otherInfo = "null";

                        // The stored details are those of the other party. When this attendee is
                        // attendee_a the receiver's details are kept; when they are attendee_b,
                        // the requestor's. If neither id matches, all six stay "null".
                        if (attendeeA.equals(attendeeId)) {
                            company = receiver_.getString("company_name");
                            position = receiver_.getString("position");
                            photo = receiver_.getString("photo");
                            firstName = receiver_.getString("first_name");
                            lastName = receiver_.getString("last_name");
                            otherInfo = receiver_.getString("other_info");
                        } else if (attendeeB.equals(attendeeId)) {
                            company = requestor_.getString("company_name");
                            position = requestor_.getString("position");
                            photo = requestor_.getString("photo");
                            firstName = requestor_.getString("first_name");
                            lastName = requestor_.getString("last_name");
                            otherInfo = requestor_.getString("other_info");
                        }

                        // Matched on attendee id and matching id, and written with both parties'
                        // ids and names plus this attendee's counterpart details.
                        Cursor cursor_matching = itineraryDBAdapter2.getMatchingByAttendeeIdMatchingId(attendeeId, matchingId);
                        if (cursor_matching.moveToFirst()) {
                            itineraryDBAdapter2.updateMatchingRow(cursor_matching.getLong(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_ROWID), matchingId, attendeeA, attendeeAName, attendeeB, attendeeBName, timeslotId, date, startTime, endTime, scheduleType, scheduleStatus, attendeeId, timeslotStatus, company, position, photo, firstName, lastName, remarks, ratings, otherInfo);
                        } else {
                            itineraryDBAdapter2.insertMatchingRow(matchingId, attendeeA, attendeeAName, attendeeB, attendeeBName, timeslotId, date, startTime, endTime, scheduleType, scheduleStatus, attendeeId, timeslotStatus, company, position, photo, firstName, lastName, remarks, ratings, otherInfo);
                        }
                        cursor_matching.close();
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                }



            } else {
                // A code other than "200" fails the store; the deletes above have already run.
                requestResult = "store_failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult = "store_failed";
        }

        itineraryDBAdapter2.close();

        Intent broadacast_intent;
        // This action string equals the one storeItineraryInfo broadcasts.
        broadacast_intent = new Intent(Constants.BROADCAST_ACTION_STORE_ITINERARY_INFO_NEW);
        broadacast_intent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadacast_intent);
    }

    /**
     * Copies the itinerary "modules" JSON into the MyItinerary table, one row per item, keyed by
     * attendee, schedule id and module id. Each module id names the field that identifies its
     * items, and the whole item is stored as JSON text. It is called only from storeItineraryInfo
     * and reports nothing: requestResult is not touched and errors are only printed.
     */
    private void storeMyItinerary(Context context, String modules, String itineraryAttendeeId) {
        MyItineraryDBAdapter myItineraryDBAdapter = new MyItineraryDBAdapter(context);
        myItineraryDBAdapter.open();
        long id;

        // A snapshot taken once; checkMyItinerary rewinds and scans it for each item.
        Cursor itineraryCursor = myItineraryDBAdapter.getAllMyItineraryRows();

        try {
            // modules arrives as JSON text, because the caller also stores that text on the
            // itinerary row.
            JSONArray dataArray = new JSONArray(modules);
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject object = dataArray.getJSONObject(i);
                String moduleName = object.getString("module_name");
                String moduleId = object.getString("module_id");

                // Every module must have an "item" array. A missing one throws and stops all
                // remaining modules.
                JSONArray itemArray = object.getJSONArray("item");

                for(int j=0; j<itemArray.length(); j++) {
                    String scheduleId = "";
                    String string = "";

                    // Example: module_id "2" with the item {"session_id":"15", ...} gives
                    // scheduleId "15". Module "10" reads its id from a nested
                    // EventBusinessMatchingSelection object. Module ids with no case keep the
                    // initial values of scheduleId and string, and the row is still upserted with
                    // them.
                    switch (moduleId) {
                        case "1":
                            scheduleId = itemArray.getJSONObject(j).getString("id");
                            string = itemArray.getJSONObject(j).toString();
                            break;
                        case "2":
                            scheduleId = itemArray.getJSONObject(j).getString("session_id");
                            string = itemArray.getJSONObject(j).toString();
                            break;
                        case "3":
                            scheduleId = itemArray.getJSONObject(j).getString("id");
                            string = itemArray.getJSONObject(j).toString();
                            break;
                        case "4":
                            scheduleId = itemArray.getJSONObject(j).getString("event_package_item_id");
                            string = itemArray.getJSONObject(j).toString();
                            break;
                        case "5":
                            scheduleId = itemArray.getJSONObject(j).getString("room_block_item_id");
                            string = itemArray.getJSONObject(j).toString();
                            break;
                        case "6":
                            scheduleId = itemArray.getJSONObject(j).getString("id");
                            string = itemArray.getJSONObject(j).toString();
                            break;
                        case "7":
                            scheduleId = itemArray.getJSONObject(j).getString("agenda_id");
                            string = itemArray.getJSONObject(j).toString();
                            break;
                        case "10":
                            scheduleId = itemArray.getJSONObject(j).getJSONObject("EventBusinessMatchingSelection").getString("id");
                            string = itemArray.getJSONObject(j).toString();
                            break;
                    }

                    // Matched on attendee, schedule id and module id together, so equal schedule
                    // ids under different modules get separate rows.
                    id = checkMyItinerary(itineraryCursor, itineraryAttendeeId, scheduleId, moduleId);

                    if (id == -1) {
                        myItineraryDBAdapter.insertMyItineraryRow(itineraryAttendeeId, scheduleId, moduleName, moduleId, string);
                    } else {
                        myItineraryDBAdapter.updateMyItineraryRow(id, itineraryAttendeeId, scheduleId, moduleName, moduleId, string);
                    }

                }

            }
        } catch (JSONException e) {
            // A parse error stops every remaining module and item; rows already written stay.
            e.printStackTrace();
        }

        itineraryCursor.close();
        myItineraryDBAdapter.close();

    }

    /**
     * Upserts polls from LocalVariable.pollingInfo by poll id, tagging each with the selected
     * event id. No rows are deleted first, so polls missing from the response stay in the table.
     */
    private void storePollingInfo(Intent intent, Context context) {
        PollingDBAdapter pollingDBAdapter = new PollingDBAdapter(context);
        pollingDBAdapter.open();

        String response = LocalVariable.pollingInfo;
        String eventId = intent.getStringExtra("com.quaverix.event.selectedEventId");

        requestResult = "store_success";

        // A snapshot of all polls, scanned by checkPolling for each entry.
        Cursor cursor = pollingDBAdapter.getAllPolling();

        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getString("code").equals("200")) {
                JSONArray dataArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    // Every field is read from the element on each use. A missing field throws and
                    // ends the loop with store_failed, with earlier polls kept.
                    long id = checkPolling(cursor, dataArray.getJSONObject(i).getString("id"));
                    if (id == -1) {
                        pollingDBAdapter.insertPollingEventRow(dataArray.getJSONObject(i).getString("id"), dataArray.getJSONObject(i).getString("title"), dataArray.getJSONObject(i).getString("is_visible"), dataArray.getJSONObject(i).getString("status"), eventId, dataArray.getJSONObject(i).getString("order"), dataArray.getJSONObject(i).getString("access_code"));
                    } else {
                        pollingDBAdapter.updatePollingRow(id, dataArray.getJSONObject(i).getString("id"), dataArray.getJSONObject(i).getString("title"), dataArray.getJSONObject(i).getString("is_visible"), dataArray.getJSONObject(i).getString("status"), eventId, dataArray.getJSONObject(i).getString("order"), dataArray.getJSONObject(i).getString("access_code"));
                    }
                }
            } else {
                // A code other than "200" fails the store without writing any poll.
                requestResult = "store_failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult = "store_failed";
        }

        cursor.close();
        pollingDBAdapter.close();

        Intent broadacast_intent;
        broadacast_intent = new Intent(Constants.BROADCAST_ACTION_STORE_POLLING_INFO);
        broadacast_intent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadacast_intent);
    }

    /**
     * Upserts agendas and their sessions from LocalVariable.agendaListInfo, a bare JSON array
     * using agenda_id, agenda_title and agenda_sessions keys, and links each agenda to the
     * selected event. Unlike storeAgendaInfo it deletes nothing first, so agendas absent from the
     * response keep their rows and links.
     */
    private void storeAgendaListInfo(Intent intent, Context context) {
        String response = LocalVariable.agendaListInfo;
        String eventId = intent.getStringExtra("com.quaverix.event.selectedEventId");

        requestResult = "store_success";

        AgendaDBAdapter agendaAdapter = new AgendaDBAdapter(getApplicationContext());
        SessionDBAdapter sessionAdapter = new SessionDBAdapter(getApplicationContext());
        agendaAdapter.open();
        sessionAdapter.open();

        // Snapshot cursors taken once before the loop, one per table being upserted.
        Cursor agendaCursor = agendaAdapter.getAllAgendaRows();
        Cursor agendaEventCursor_ = agendaAdapter.getAllAgendaEventRows();
        Cursor sessionCursor = sessionAdapter.getAllSessionRows();
        Cursor sessionAgendaCursor = sessionAdapter.getAllSessionAgendaRows();

        try {
            // The root must be an array; a JSON object here fails the whole store.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.getJSONObject(i).getString("agenda_id");
                String title = jsonArray.getJSONObject(i).getString("agenda_title");
                String description = jsonArray.getJSONObject(i).getString("agenda_description");
                String location = jsonArray.getJSONObject(i).getString("agenda_venue");
                String start_date_time = jsonArray.getJSONObject(i).getString("agenda_start_date_time");
                String end_date_time = jsonArray.getJSONObject(i).getString("agenda_end_date_time");
                String std_agenda_fee = jsonArray.getJSONObject(i).getString("std_agenda_fee");
                String ps_early_price = jsonArray.getJSONObject(i).getString("ps_early_price");
                String ps_ep_end_date_time = jsonArray.getJSONObject(i).getString("ps_ep_end_date_time");
                String ps_ep_no_of_first_people = jsonArray.getJSONObject(i).getString("ps_ep_no_of_first_people");
                String ps_late_price = jsonArray.getJSONObject(i).getString("ps_late_price");
                String ps_lp_start_date_time = jsonArray.getJSONObject(i).getString("ps_lp_start_date_time");

                String badge_color = "null";

                try {
                    // badge_color is optional in this shape. Its absence stores "null" instead of
                    // failing the agenda.
                    badge_color = jsonArray.getJSONObject(i).getString("badge_color");
                } catch (JSONException e)  {
                    e.printStackTrace();
                    badge_color = "null";
                }

                // Agenda upsert by agenda id, as in storeAgendaInfo but from the list-shape
                // fields.
                int rowId = checkAgenda(agendaCursor, id);
                if(rowId == -1) {
                    agendaAdapter.insertAgendaRow(id, title, description, location, start_date_time, end_date_time, std_agenda_fee, ps_early_price, ps_ep_end_date_time, ps_ep_no_of_first_people, ps_late_price, ps_lp_start_date_time, badge_color);
                } else {
                    agendaAdapter.updateAgendaRow(rowId, id, title, description, location, start_date_time, end_date_time, std_agenda_fee, ps_early_price, ps_ep_end_date_time, ps_ep_no_of_first_people, ps_late_price, ps_lp_start_date_time, badge_color);
                }

                // Links the agenda to the selected event, matched on both ids.
                int eventRowId = checkAgendaEvent(agendaEventCursor_, id, eventId);
                if (eventRowId == -1) {
                    agendaAdapter.insertAgendaEventRow(id, eventId);
                } else {
                    agendaAdapter.updateAgendaEventRow(eventRowId, id, eventId);
                }

                try {
                    // Sessions here sit under "agenda_sessions". A failure inside marks the store
                    // failed and moves on to the next agenda.
                    JSONArray agendaSessionsArray = jsonArray.getJSONObject(i).getJSONArray("agenda_sessions");
                    if(agendaSessionsArray.length()>0) {
                        for (int j = 0; j < agendaSessionsArray.length(); j++) {
                            String s_id = agendaSessionsArray.getJSONObject(j).getString("id");
                            String s_title = agendaSessionsArray.getJSONObject(j).getString("title");
                            String s_description = agendaSessionsArray.getJSONObject(j).getString("description");
                            String s_venue = agendaSessionsArray.getJSONObject(j).getString("venue");
                            String s_start_date_time = agendaSessionsArray.getJSONObject(j).getString("start_date_time");
                            String s_end_date_time = agendaSessionsArray.getJSONObject(j).getString("end_date_time");
                            String s_enable_qa = agendaSessionsArray.getJSONObject(j).getString("enable_qa");

                            String s_type_id = "null";
                            String s_type = "null";
                            String s_color_coding = "null";

                            try {
                                JSONArray agendaSessionsTypeArray = agendaSessionsArray.getJSONObject(j).getJSONArray("event_agenda_sessions_type");
                                if (agendaSessionsTypeArray.length() > 0) {
                                    try {
                                        s_color_coding = agendaSessionsTypeArray.getJSONObject(0).getString("color_coding");
                                        s_type_id = agendaSessionsTypeArray.getJSONObject(0).getString("id");
                                        s_type = agendaSessionsTypeArray.getJSONObject(0).getString("type");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Session upsert by session id, then the session-to-agenda link by
                            // session and agenda id.
                            int sessionRowId = checkSession(sessionCursor, s_id);
                            if(sessionRowId == -1) {
                                sessionAdapter.insertSessionRow(s_id, s_title, s_description, s_venue, s_start_date_time, s_end_date_time, s_type_id, s_type, s_color_coding, s_enable_qa);
                            } else {
                                sessionAdapter.updateSessionRow(sessionRowId, s_id, s_title, s_description, s_venue, s_start_date_time, s_end_date_time, s_type_id, s_type, s_color_coding, s_enable_qa);
                            }

                            int sessionAgendaEventRowId = checkSessionAgendaEvent(sessionAgendaCursor, s_id, id);
                            if (sessionAgendaEventRowId == -1) {
                                sessionAdapter.insertSessionAgendaRow(s_id, id);
                            } else {
                                sessionAdapter.updateSessionAgendaRow(sessionAgendaEventRowId, s_id, id);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestResult = "store_failed";
                }
            }
        } catch (JSONException e) {
            // A bad root or a missing agenda field ends the loop; agendas already written stay.
            requestResult = "store_failed";
        }

        agendaCursor.close();
        agendaEventCursor_.close();
        sessionCursor.close();
        sessionAgendaCursor.close();
        agendaAdapter.close();
        sessionAdapter.close();

        Intent broadacast_intent;
        broadacast_intent = new Intent(Constants.BROADCAST_ACTION_STORE_AGENDA_LIST_INFO);
        broadacast_intent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadacast_intent);
    }

    /**
     * Same parse and upsert as the Intent overload, applied to the agenda list text handed over by
     * storeItineraryInfo. It sets requestResult but sends no broadcast, so the caller's broadcast
     * carries this result.
     */
    private void storeAgendaListInfo(String agendaList, String eventId){
        requestResult = "store_success";

        AgendaDBAdapter agendaAdapter = new AgendaDBAdapter(getApplicationContext());
        SessionDBAdapter sessionAdapter = new SessionDBAdapter(getApplicationContext());
        agendaAdapter.open();
        sessionAdapter.open();

        Cursor agendaCursor = agendaAdapter.getAllAgendaRows();
        Cursor agendaEventCursor_ = agendaAdapter.getAllAgendaEventRows();
        Cursor sessionCursor = sessionAdapter.getAllSessionRows();
        Cursor sessionAgendaCursor = sessionAdapter.getAllSessionAgendaRows();

        try {
            // Parsing the text again gives an independent array, so the caller's JSON object is
            // not affected.
            JSONArray jsonArray = new JSONArray(agendaList);
            for (int i = 0; i < jsonArray.length(); i++) {
                String agendaId = jsonArray.getJSONObject(i).getString("agenda_id");
                String title = jsonArray.getJSONObject(i).getString("agenda_title");
                String description = jsonArray.getJSONObject(i).getString("agenda_description");
                String location = jsonArray.getJSONObject(i).getString("agenda_venue");
                String start_date_time = jsonArray.getJSONObject(i).getString("agenda_start_date_time");
                String end_date_time = jsonArray.getJSONObject(i).getString("agenda_end_date_time");
                String std_agenda_fee = jsonArray.getJSONObject(i).getString("std_agenda_fee");
                String ps_early_price = jsonArray.getJSONObject(i).getString("ps_early_price");
                String ps_ep_end_date_time = jsonArray.getJSONObject(i).getString("ps_ep_end_date_time");
                String ps_ep_no_of_first_people = jsonArray.getJSONObject(i).getString("ps_ep_no_of_first_people");
                String ps_late_price = jsonArray.getJSONObject(i).getString("ps_late_price");
                String ps_lp_start_date_time = jsonArray.getJSONObject(i).getString("ps_lp_start_date_time");

                String badge_color = "null";

                try {
                    // Optional badge color, defaulting to "null".
                    badge_color = jsonArray.getJSONObject(i).getString("badge_color");
                } catch (JSONException e)  {
                    e.printStackTrace();
                    badge_color = "null";
                }

                // Upsert by agenda id against the snapshot taken above.
                int rowId = checkAgenda(agendaCursor, agendaId);

                if(rowId == -1) {
                    agendaAdapter.insertAgendaRow(agendaId, title, description, location, start_date_time, end_date_time, std_agenda_fee, ps_early_price, ps_ep_end_date_time, ps_ep_no_of_first_people, ps_late_price, ps_lp_start_date_time, badge_color);
                } else {
                    agendaAdapter.updateAgendaRow(rowId, agendaId, title, description, location, start_date_time, end_date_time, std_agenda_fee, ps_early_price, ps_ep_end_date_time, ps_ep_no_of_first_people, ps_late_price, ps_lp_start_date_time, badge_color);
                }

                int eventRowId = checkAgendaEvent(agendaEventCursor_, agendaId, eventId);
                if (eventRowId == -1) {
                    agendaAdapter.insertAgendaEventRow(agendaId, eventId);
                } else {
                    agendaAdapter.updateAgendaEventRow(eventRowId, agendaId, eventId);
                }

                try {
                    JSONArray agendaSessionsArray = jsonArray.getJSONObject(i).getJSONArray("agenda_sessions");
                    if(agendaSessionsArray.length()>0) {
                        for (int j = 0; j < agendaSessionsArray.length(); j++) {
                            String sessionId = agendaSessionsArray.getJSONObject(j).getString("id");
                            String sessionTitle = agendaSessionsArray.getJSONObject(j).getString("title");
                            String sessionDescription = agendaSessionsArray.getJSONObject(j).getString("description");
                            String sessionVenue = agendaSessionsArray.getJSONObject(j).getString("venue");
                            String sessionStartDateTime = agendaSessionsArray.getJSONObject(j).getString("start_date_time");
                            String sessionEndDateTime = agendaSessionsArray.getJSONObject(j).getString("end_date_time");
                            String sessionEnableQa = agendaSessionsArray.getJSONObject(j).getString("enable_qa");
                            String sessionTypeId = "null";
                            String shessionType = "null";
                            String sessionColorCoding = "null";

                            try {
                                JSONArray agendaSessionsTypeArray = agendaSessionsArray.getJSONObject(j).getJSONArray("event_agenda_sessions_type");
                                if (agendaSessionsTypeArray.length() > 0) {
                                    try {
                                        sessionColorCoding = agendaSessionsTypeArray.getJSONObject(0).getString("color_coding");
                                        sessionTypeId = agendaSessionsTypeArray.getJSONObject(0).getString("id");
                                        shessionType = agendaSessionsTypeArray.getJSONObject(0).getString("type");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Sessions are upserted by session id and linked to their agenda by
                            // session and agenda id.
                            int sessionRowId = checkSession(sessionCursor, sessionId);
                            if(sessionRowId == -1) {
                                sessionAdapter.insertSessionRow(sessionId, sessionTitle, sessionDescription, sessionVenue, sessionStartDateTime, sessionEndDateTime, sessionTypeId, shessionType, sessionColorCoding, sessionEnableQa);
                            } else {
                                sessionAdapter.updateSessionRow(sessionRowId, sessionId, sessionTitle, sessionDescription, sessionVenue, sessionStartDateTime, sessionEndDateTime, sessionTypeId, shessionType, sessionColorCoding, sessionEnableQa);
                            }

                            int sessionAgendaEventRowId = checkSessionAgendaEvent(sessionAgendaCursor, sessionId, agendaId);
                            if (sessionAgendaEventRowId == -1) {
                                sessionAdapter.insertSessionAgendaRow(sessionId, agendaId);
                            } else {
                                sessionAdapter.updateSessionAgendaRow(sessionAgendaEventRowId, sessionId, agendaId);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestResult = "store_failed";
                }
            }
        } catch (JSONException e) {
            // A bad array or a missing agenda field fails this helper and, through requestResult,
            // the caller's broadcast.
            requestResult = "store_failed";
        }

        agendaCursor.close();
        agendaEventCursor_.close();
        sessionCursor.close();
        sessionAgendaCursor.close();
        agendaAdapter.close();
        sessionAdapter.close();
    }

    /**
     * Stores match-making appointments and time slots from LocalVariable.matchMakingInfo. The
     * event's attendee and time-slot rows are deleted first. Appointments from the "requestor" and
     * "receiver" arrays are upserted by appointment id, each recording the other party's attendee
     * id and the role "requester" or "receiver". "schedule_detail" slots are upserted by slot id.
     * A bad entry is skipped on its own; a missing array or a code other than "200" fails the
     * store.
     */
    private void storeMatchMakingInfo(Intent intent, Context context) {
        MatchAttendeeDBAdapter matchAttendeeDBAdapter = new MatchAttendeeDBAdapter(context);
        matchAttendeeDBAdapter.open();

        String response = LocalVariable.matchMakingInfo;
        String eventId = intent.getStringExtra("com.quaverix.event.selectedEventId");

        // Both deletes run before the response is checked, so a failed parse still leaves the
        // event's attendee and time-slot rows cleared.
        matchAttendeeDBAdapter.deleteMatchAttendeetRowByEventId(eventId);
        matchAttendeeDBAdapter.deleteMatchTimeSlotRowByEventId(eventId);

        requestResult = "store_success";

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("code").equals("200")) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                // the attendee list must be present, otherwise the whole store fails
                dataObj.getJSONArray("event_attendees");
                // A missing requestor array throws to the outer catch, which also skips the
                // receiver and schedule arrays.
                JSONArray requestorArray = dataObj.getJSONArray("requestor");

                for (int i = 0; i < requestorArray.length(); i++) {
                    try {
                        JSONObject requestorObj = requestorArray.getJSONObject(i);

                        // Column 0 of the matched row is used as the local row id for the update.
                        Cursor cursor = matchAttendeeDBAdapter.getMatchAppointmentRowByAppointmentId(requestorObj.getString("id"));
                        // The finally closes the cursor even if a field read throws after the
                        // lookup.
                        try {
                            if(cursor.moveToFirst()) {
                                // For requests the attendee made, attendee_b, the person asked, is
                                // stored along with the role "requester".
                                matchAttendeeDBAdapter.updateMatchAppointmentRow(cursor.getLong(0), requestorObj.getString("id"), requestorObj.getString("attendee_b"), requestorObj.getString("type"), requestorObj.getString("status"), requestorObj.getString("event_business_matching_schedule_id"), "requester");
                            } else {
                                matchAttendeeDBAdapter.insertMatchAppointmentRow(requestorObj.getString("id"), requestorObj.getString("attendee_b"), requestorObj.getString("type"), requestorObj.getString("status"), requestorObj.getString("event_business_matching_schedule_id"), "requester");
                            }
                        } finally {
                            cursor.close();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONArray receiverArray = dataObj.getJSONArray("receiver");
                for (int j = 0; j < receiverArray.length(); j++) {
                    try {
                        JSONObject receiverObj = receiverArray.getJSONObject(j);

                        Cursor cursor = matchAttendeeDBAdapter.getMatchAppointmentRowByAppointmentId(receiverObj.getString("id"));
                        if(cursor.moveToFirst()) {
                            // For requests the attendee received, attendee_a, the requester, is
                            // stored along with the role "receiver".
                            matchAttendeeDBAdapter.updateMatchAppointmentRow(cursor.getLong(0), receiverObj.getString("id"), receiverObj.getString("attendee_a"), receiverObj.getString("type"), receiverObj.getString("status"), receiverObj.getString("event_business_matching_schedule_id"), "receiver");
                        } else {
                            matchAttendeeDBAdapter.insertMatchAppointmentRow(receiverObj.getString("id"), receiverObj.getString("attendee_a"), receiverObj.getString("type"), receiverObj.getString("status"), receiverObj.getString("event_business_matching_schedule_id"), "receiver");
                        }
                        cursor.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONArray scheduleArray = dataObj.getJSONArray("schedule_detail");
                for (int k=0; k<scheduleArray.length(); k++) {
                    try {
                        JSONObject scheduleObj = scheduleArray.getJSONObject(k);

                        // Slots are matched by slot id and store their own event_id from the JSON
                        // rather than the selected event id.
                        Cursor cursor = matchAttendeeDBAdapter.getMatchTimeSlotRowBySlotId(scheduleObj.getString("id"));
                        if(cursor.moveToFirst()) {
                            matchAttendeeDBAdapter.updateMatchTimeSlotRow(cursor.getLong(0), scheduleObj.getString("id"), scheduleObj.getString("event_id"), scheduleObj.getString("date"), scheduleObj.getString("start_time"), scheduleObj.getString("end_time"), scheduleObj.getString("description"), scheduleObj.getString("status"));
                        } else {
                            matchAttendeeDBAdapter.insertMatchTimeSlotRow(scheduleObj.getString("id"), scheduleObj.getString("event_id"), scheduleObj.getString("date"), scheduleObj.getString("start_time"), scheduleObj.getString("end_time"), scheduleObj.getString("description"), scheduleObj.getString("status"));
                        }
                        cursor.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // A code other than "200" marks failure without writing any appointment.
                requestResult = "store_failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult = "store_failed";
        }

        matchAttendeeDBAdapter.close();

        Intent broadacast_intent;
        broadacast_intent = new Intent(Constants.BROADCAST_ACTION_STORE_MATCH_MAKING_ATTENDEES_INFO);
        broadacast_intent.putExtra(Constants.STORAGE_RESULT, requestResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadacast_intent);
    }

    /**
     * Linear scan of a snapshot cursor. moveToFirst rewinds it, so one cursor can serve every
     * lookup. It compares the booth id column and returns that row's row id, or -1 when the cursor
     * is empty or nothing matches. Each call costs one pass over the table snapshot.
     */
    private int checkBooth(Cursor cursor, String id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(BoothDBAdapter.COL_BOOTH_ID);
                if (id.equals(id_)) {
                    rowId = cursor.getInt(BoothDBAdapter.COL_BOOTH_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Public static, so it can be called without a service instance. It matches column 1 against
     * the given id and returns column 0 of the first match, or -1.
     */
    public static int checkItinerary(Cursor cursor, String scheduleId) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(scheduleId)) {
                    rowId = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Matches a row only when attendee (column 1), schedule id (column 2) and module id (column 4)
     * all agree; returns column 0 or -1.
     */
    private int checkMyItinerary(Cursor cursor, String attendeeId, String scheduleId, String moduleId) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(attendeeId) && cursor.getString(2).equals(scheduleId) && cursor.getString(4).equals(moduleId)) {
                    rowId = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Runs a fresh adapter query instead of scanning a snapshot, so rows inserted earlier in the
     * same run are seen. It returns the first match's row id or -1 and closes its cursor before
     * returning.
     */
    private long checkAuthor2(AbstractDBAdapter abstractDBAdapter, String authorId) {
        long rowId = -1;
        Cursor cursor = abstractDBAdapter.getAuthorByAuthorId(authorId);
        if(cursor.moveToFirst()) {
            rowId = cursor.getLong(AbstractDBAdapter.COL_AUTHOR_ROWID);
        }
        cursor.close();
        return rowId;
    }

    /**
     * Same query pattern keyed by abstract id, which the caller passes through the parameter named
     * authorId.
     */
    private long checkAbstract2(AbstractDBAdapter abstractDBAdapter, String authorId) {
        long rowId = -1;
        Cursor cursor = abstractDBAdapter.getAbstractByAbstractId(authorId);
        if(cursor.moveToFirst()) {
            rowId = cursor.getLong(AbstractDBAdapter.COL_ABSTRACT_ROWID);
        }
        cursor.close();
        return rowId;
    }

    /**
     * Same pattern keyed by custom section id, again passed through the parameter named authorId.
     */
    private long checkCustomField2(AbstractDBAdapter abstractDBAdapter, String authorId) {
        long rowId = -1;
        Cursor cursor = abstractDBAdapter.getAbstractCustomByCustomId(authorId);
        if(cursor.moveToFirst()) {
            rowId = cursor.getLong(AbstractDBAdapter.COL_ABSTRACT_CUSTOM_FIELD_ROWID);
        }
        cursor.close();
        return rowId;
    }

    /**
     * Same pattern keyed by institution id.
     */
    private long checkInstitution2(AbstractDBAdapter abstractDBAdapter, String authorId) {
        long rowId = -1;
        Cursor cursor = abstractDBAdapter.getInstitutionById(authorId);
        if(cursor.moveToFirst()) {
            rowId = cursor.getLong(AbstractDBAdapter.COL_INSTITUTION_ROWID);
        }
        cursor.close();
        return rowId;
    }

    /**
     * Same pattern with all three ids of an abstract-author-institution link.
     */
    private long checkAbstractInstitution2(AbstractDBAdapter abstractDBAdapter, String absId, String absAuthor, String absInstitution) {
        long rowId = -1;
        Cursor cursor = abstractDBAdapter.getAbsInsByAbstractAuthorInstitutionId(absId, absAuthor, absInstitution);
        if(cursor.moveToFirst()) {
            rowId = cursor.getLong(AbstractDBAdapter.COL_ABSTRACT_INSTITUTION_ROWID);
        }
        cursor.close();
        return rowId;
    }

    /**
     * Snapshot-scan counterpart of checkAuthor2: compares the author id column and returns that
     * row's row id read as an int, or -1.
     */
    private int checkAuthor(Cursor cursor, String id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(AbstractDBAdapter.COL_AUTHOR_ID);
                if (id.equals(id_)) {
                    rowId = cursor.getInt(AbstractDBAdapter.COL_AUTHOR_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Scans for an abstract id and returns its row id as an int, or -1.
     */
    private int checkAbstract(Cursor cursor, String id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_ID);
                if (id.equals(id_)) {
                    rowId = cursor.getInt(AbstractDBAdapter.COL_ABSTRACT_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Scans for a custom section id and returns its row id as an int, or -1.
     */
    private int checkCustomField(Cursor cursor, String id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_CUSTOM_FIELD_ID);
                if (id.equals(id_)) {
                    rowId = cursor.getInt(AbstractDBAdapter.COL_ABSTRACT_CUSTOM_FIELD_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Scans for an institution id and returns its row id as an int, or -1.
     */
    private int checkInstitution(Cursor cursor, String id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(AbstractDBAdapter.COL_INSTITUTION_ID);
                if (id.equals(id_)) {
                    rowId = cursor.getInt(AbstractDBAdapter.COL_INSTITUTION_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Match requires abstract, author and institution ids to be equal at once; any single
     * differing id counts as no match.
     */
    private int checkAbstractInstitution(Cursor cursor, String absId, String absAuthor, String absInstitution) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String absId_ = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_INSTITUTION_ABSTRACT_ID);
                String absAuthor_ = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_INSTITUTION_AUTHOR_ID);
                String absInstitution_ = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_INSTITUTION_INSTITUTION_ID);
                if (absId_.equals(absId) && absAuthor_.equals(absAuthor) && absInstitution_.equals(absInstitution) ) {
                    rowId = cursor.getInt(AbstractDBAdapter.COL_ABSTRACT_INSTITUTION_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Scans the agenda snapshot for an agenda id and returns its row id, or -1.
     */
    private int checkAgenda(Cursor cursor, String id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(AgendaDBAdapter.COL_AGENDA_ID);
                if (id.equals(id_)) {
                    rowId = cursor.getInt(AgendaDBAdapter.COL_AGENDA_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Matches an agenda-event link on both agenda id and event id, so a link for the same agenda
     * under another event is not returned.
     */
    private int checkAgendaEvent(Cursor cursor, String id_, String eventId_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(AgendaDBAdapter.COL_AGENDA_EVENT_AGENDA_ID);
                String eventId = cursor.getString(AgendaDBAdapter.COL_AGENDA_EVENT_EVENT_ID);
                if (id.equals(id_) && eventId.equals(eventId_) ) {
                    rowId = cursor.getInt(AgendaDBAdapter.COL_AGENDA_EVENT_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Reads columns by position: column 1 holds the session id and column 0 the row id, so it
     * depends on the session table's column order.
     */
    private int checkSession(Cursor cursor, String id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(1);
                if (id.equals(id_)) {
                    rowId = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Despite the parameter name eventId_, column 2 is compared with whatever second id the caller
     * passes; both callers in this class pass an agenda id.
     */
    private int checkSessionAgendaEvent(Cursor cursor, String id_, String eventId_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(1);
                String eventId = cursor.getString(2);
                if (id.equals(id_) && eventId.equals(eventId_) ) {
                    rowId = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Compares column 1 as a long with ==, which is exact for integer ids; returns column 0 or -1.
     */
    private int checkSpeaker(Cursor cursor, long id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(1);
                if (id == id_) {
                    rowId = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Matches a speaker-event link on the long speaker id in column 1 and the event id string in
     * column 2.
     */
    private int checkSpeakerEvent(Cursor cursor, long id_, String eventId_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(1);
                String eventId = cursor.getString(2);
                if (id == id_ && eventId.equals(eventId_) ) {
                    rowId = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Same scan as checkSession, used on sessionCursor during the speaker store.
     */
    private int checkSessionSpeakerSession(Cursor cursor, String id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(1);
                if (id.equals(id_) ) {
                    rowId = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Column 2 holds the speaker id, compared with the long argument eventId_; column 1 holds the
     * session id, compared with id_. Both must match.
     */
    private int checkSessionSpeaker(Cursor cursor, String id_, long eventId_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(2);
                String eventId = cursor.getString(1);
                if (id == eventId_ && eventId.equals(id_) ) {
                    rowId = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Scans for an exhibitor id and returns its row id, or -1.
     */
    private int checkExhibitor(Cursor cursor, String id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_ID);
                if (id.equals(id_)) {
                    rowId = cursor.getInt(ExhibitorDBAdapter.COL_EXHIBITOR_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Matches an exhibitor-event link on exhibitor id and event id together.
     */
    private int checkExhibitorEvent(Cursor cursor, String id_, String eventId_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_EVENT_EXHIBITOR_ID);
                String eventId = cursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_EVENT_EVENT_ID);
                if (id.equals(id_) && eventId.equals(eventId_) ) {
                    rowId = cursor.getInt(ExhibitorDBAdapter.COL_EXHIBITOR_EVENT_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Matches on column 2 alone, the attachment id, so an attachment already stored for another
     * speaker is found and reassigned by the caller's update.
     */
    private int checkSpeakerFile(Cursor cursor, String id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(2);
                if (id.equals(id_) ) {
                    rowId = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Public static like checkItinerary: it matches column 1 against the poll id and returns
     * column 0, or -1.
     */
    public static int checkPolling(Cursor cursor, String id_) {
        int rowId = -1;
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(1);
                if (id.equals(id_)) {
                    rowId = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Joins the name parts with single spaces, skipping any part equal to the string "null".
     * Example: ("Dr", "A", "null", "B") gives "Dr A B". Earlier parts keep their trailing space,
     * so ("null", "A", "null", "null") gives "A ". Each part must be non-null, because equals is
     * called on it.
     */
    public static String getFullName(String salutation, String firstName, String middleName, String lastName) {
        String fullName = "";

        if (!salutation.equals("null")) {
            fullName = fullName + salutation + " ";
        }
        if (!firstName.equals("null")) {
            fullName = fullName + firstName + " ";
        }
        if (!middleName.equals("null")) {
            fullName = fullName + middleName + " ";
        }
        if (!lastName.equals("null")) {
            // The last name is added without a trailing space, so a complete name has no space at
            // the end.
            fullName = fullName + lastName;
        }

        return fullName;
    }

}
