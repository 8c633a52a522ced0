/*
 * Keeps sessions plus two link tables, sessions to agendas and sessions to speakers, in one SQLite
 * database. Each table's columns come from its ALL_*_KEYS array, which every Tables call for that
 * table receives. Link rows join to sessions by session id, and speaker ids are written as the
 * decimal text of a long. open has to come before the data methods, since they all use db.
 */
package com.quaverix.isi.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Sessions of the v1 agenda, with their agenda links and speaker links, in database sessionDb.
 * Callers read cursor columns by position, so the order of each ALL_*_KEYS array is the contract:
 * the row id first, then the insert method's arguments in their order.
 */
public class SessionDBAdapter {

    public static final String KEY_SESSION_ROWID = "_id_session";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_SESSION_TITLE = "session_title";
    public static final String KEY_SESSION_DESCRIPTION = "session_description";
    public static final String KEY_SESSION_VENUE = "session_venue";
    public static final String KEY_SESSION_START_DATE_TIME = "session_start_date_time";
    public static final String KEY_SESSION_END_DATE_TIME = "session_end_date_time";
    public static final String KEY_SESSION_TYPE_ID = "session_type_id";
    public static final String KEY_SESSION_TYPE = "session_type";
    public static final String KEY_SESSION_COLOR_CODING = "session_color_coding";
    public static final String KEY_SESSION_ENABLE_QA = "session_enable_qa";

    public static final String KEY_SESSION_AGENDA_ROWID = "_id_session_agenda";
    public static final String KEY_SESSION_AGENDA_SESSION_ID = "session_agenda_session_id";
    public static final String KEY_SESSION_AGENDA_AGENDA_ID = "session_agenda_agenda_id";

    public static final String KEY_SESSION_SPEAKER_ROWID = "_id_session_speaker";
    public static final String KEY_SESSION_SPEAKER_SESSION_ID = "session_speaker_session_id";
    public static final String KEY_SESSION_SPEAKER_SPEAKER_ID = "session_speaker_speaker_id";

    /**
     * Row id then ten values, matching the ten arguments of insertSessionRow and those after
     * rowIndex in updateSessionRow; for example the venue is read at position 4.
     */
    public static final String[] ALL_SESSION_KEYS = new String[] {KEY_SESSION_ROWID, KEY_SESSION_ID,
            KEY_SESSION_TITLE, KEY_SESSION_DESCRIPTION, KEY_SESSION_VENUE, KEY_SESSION_START_DATE_TIME,
            KEY_SESSION_END_DATE_TIME, KEY_SESSION_TYPE_ID, KEY_SESSION_TYPE, KEY_SESSION_COLOR_CODING,
            KEY_SESSION_ENABLE_QA};
    public static final String[] ALL_SESSION_AGENDA_KEYS = new String[] {KEY_SESSION_AGENDA_ROWID,
            KEY_SESSION_AGENDA_SESSION_ID, KEY_SESSION_AGENDA_AGENDA_ID};
    public static final String[] ALL_SESSION_SPEAKER_KEYS = new String[] {KEY_SESSION_SPEAKER_ROWID,
            KEY_SESSION_SPEAKER_SESSION_ID, KEY_SESSION_SPEAKER_SPEAKER_ID};

    /**
     * Raising this version drops all three tables in onUpgrade, so sessions and links are lost.
     */
    public static final String SESSION_DB_NAME = "sessionDb";
    public static final int SESSION_DB_VERSION = 1;
    public static final String SESSION_TABLE = "sessionTable";
    public static final String SESSION_AGENDA_TABLE = "sessionAgendaTable";
    public static final String SESSION_SPEAKER_TABLE = "sessionSpeakerTable";

    private final DatabaseHelper sessionDBHelper;
    /**
     * Null until open; every data method reads it.
     */
    private SQLiteDatabase db;

    public SessionDBAdapter(Context context) {
        sessionDBHelper = new DatabaseHelper(context);
    }

    public SessionDBAdapter open() {
        // getWritableDatabase runs onCreate on the first open of the file; returning this allows
        // new SessionDBAdapter(context).open().
        db = sessionDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        sessionDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, SESSION_DB_NAME, null, SESSION_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All three tables are made in the one onCreate call, on the first open of the file.
            db.execSQL(Tables.createSql(SESSION_TABLE, ALL_SESSION_KEYS));
            db.execSQL(Tables.createSql(SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS));
            db.execSQL(Tables.createSql(SESSION_SPEAKER_TABLE, ALL_SESSION_SPEAKER_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each drop uses IF EXISTS, so a table absent from the file does not stop the upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_AGENDA_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_SPEAKER_TABLE);
            onCreate(db);
        }
    }

    /**
     * Clears rows in all three tables; the tables stay.
     */
    public void deleteAllItem() {
        db.delete(SESSION_TABLE, null, null);
        db.delete(SESSION_AGENDA_TABLE, null, null);
        db.delete(SESSION_SPEAKER_TABLE, null, null);
    }

    public long insertSessionRow(String sessionId, String title, String description, String venue,
                                 String startDateTime, String endDateTime, String typeId, String type,
                                 String colorCoding, String enableQa) {
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return db.insert(SESSION_TABLE, null, Tables.values(ALL_SESSION_KEYS, sessionId, title, description,
                venue, startDateTime, endDateTime, typeId, type, colorCoding, enableQa));
    }

    public boolean updateSessionRow(long rowIndex, String sessionId, String title, String description,
                                    String venue, String startDateTime, String endDateTime, String typeId,
                                    String type, String colorCoding, String enableQa) {
        // rowIndex picks the row to rewrite; the ten values follow the same order as in
        // insertSessionRow.
        return Tables.update(db, SESSION_TABLE, ALL_SESSION_KEYS, rowIndex, sessionId, title, description, venue,
                startDateTime, endDateTime, typeId, type, colorCoding, enableQa);
    }

    public Cursor getAllSessionRows() {
        return Tables.query(db, SESSION_TABLE, ALL_SESSION_KEYS, null);
    }

    public Cursor getSessionRowBySessionId(String sessionId) {
        // A null sessionId becomes the text "null", which matches no SQL NULL value.
        return Tables.query(db, SESSION_TABLE, ALL_SESSION_KEYS, KEY_SESSION_ID + "=?", String.valueOf(sessionId));
    }

    public long insertSessionAgendaRow(String sessionId, String agendaId) {
        // Both ids are stored as given, in the order session id, agenda id.
        return db.insert(SESSION_AGENDA_TABLE, null, Tables.values(ALL_SESSION_AGENDA_KEYS, sessionId, agendaId));
    }

    public boolean updateSessionAgendaRow(long rowIndex, String sessionId, String agendaId) {
        return Tables.update(db, SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS, rowIndex, sessionId, agendaId);
    }

    public Cursor getAllSessionAgendaRows() {
        return Tables.query(db, SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS, null);
    }

    /** Column 1 of each link row is the session id, for getSessionRowBySessionId. */
    public Cursor getSessionAgendaRowByAgendaId(String agendaId) {
        // The agenda id is bound as a ? argument, so its text is compared exactly, with no quoting
        // needed.
        return Tables.query(db, SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS, KEY_SESSION_AGENDA_AGENDA_ID + "=?",
                String.valueOf(agendaId));
    }

    public boolean deleteSessionAgendaRowByAgendaId(String agendaId) {
        // Removes every link row for the agenda and returns true if at least one went; for example
        // two links give true, none gives false.
        return db.delete(SESSION_AGENDA_TABLE, KEY_SESSION_AGENDA_AGENDA_ID + "=?",
                new String[] {String.valueOf(agendaId)}) != 0;
    }

    public long insertSessionSpeakerRow(String sessionId, long speakerId) {
        // The long is written as its decimal text, for example 7 as "7", the same form the speaker
        // tables use for speaker ids.
        return db.insert(SESSION_SPEAKER_TABLE, null,
                Tables.values(ALL_SESSION_SPEAKER_KEYS, sessionId, String.valueOf(speakerId)));
    }

    public boolean updateSessionSpeakerRow(long rowIndex, String sessionId, long speakerId) {
        // Rewrites the link row with the given row id; speakerId is converted as in
        // insertSessionSpeakerRow.
        return Tables.update(db, SESSION_SPEAKER_TABLE, ALL_SESSION_SPEAKER_KEYS, rowIndex, sessionId,
                String.valueOf(speakerId));
    }

    public Cursor getAllSessionSpeakerRows() {
        // Returns every session-speaker link; no lookup by session or speaker is offered here.
        return Tables.query(db, SESSION_SPEAKER_TABLE, ALL_SESSION_SPEAKER_KEYS, null);
    }
}
