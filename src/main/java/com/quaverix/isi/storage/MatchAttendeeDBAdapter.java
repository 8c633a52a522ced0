/*
 * Keeps three related tables in one SQLite database: attendees, their appointments, and the time
 * slots those appointments use. A SQLiteOpenHelper creates all three from the ALL_*_KEYS arrays
 * through the shared Tables helpers. The same arrays drive inserts, updates and queries. Attendee
 * and time slot rows carry an event id and can be deleted per event. Appointment rows have no
 * event id, so only deleteAllItem removes them. open() must run first to set db.
 */
package com.quaverix.isi.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Old-flow matchmaking cache (v1 MatchMakingFragment2, StorageService storeMatchMakingInfo):
 * attendees, appointments and time slots, in database matchAttendeeDb. Callers read cursor
 * columns by position, so the order of each ALL_*_KEYS array is the contract: the row id first,
 * then the insert method's arguments in their order. No present code writes attendee rows.
 */
public class MatchAttendeeDBAdapter {

    public static final String KEY_MATCH_ATTENDEE_ROWID = "_id_match_attendee";
    /**
     * The attendee id, together with the event id below, is the value that the attendee lookup and
     * delete use as their filter. Appointments point to an attendee through
     * KEY_MATCH_APPOINTMENT_ATTENDEE_ID.
     */
    public static final String KEY_MATCH_ATTENDEE_ID = "attendee_id";
    public static final String KEY_MATCH_ATTENDEE_EVENT_ID = "attendee_event_id";
    public static final String KEY_MATCH_ATTENDEE_SALUTATION = "attendee_salutation";
    public static final String KEY_MATCH_ATTENDEE_FIRST_NAME = "attendee_first_name";
    public static final String KEY_MATCH_ATTENDEE_MIDDLE_NAME = "attendee_middle_name";
    public static final String KEY_MATCH_ATTENDEE_LAST_NAME = "attendee_last_name";
    public static final String KEY_MATCH_ATTENDEE_COMPANY_NAME = "attendee_company_name";
    public static final String KEY_MATCH_ATTENDEE_POSITION = "attendee_position";
    public static final String KEY_MATCH_ATTENDEE_EMAIL = "attendee_email";
    public static final String KEY_MATCH_ATTENDEE_WORK_NUMBER = "attendee_work_number";
    public static final String KEY_MATCH_ATTENDEE_MOBILE_NUMBER = "attendee_mobile_number";
    /** "true" when the attendee receives requests in social matching. */
    public static final String KEY_MATCH_ATTENDEE_RECEIVE_REQUEST = "attendee_receive_request";
    public static final String KEY_MATCH_ATTENDEE_PHOTO = "attendee_photo";
    public static final String KEY_MATCH_ATTENDEE_REG_TYPE = "attendee_reg_type";

    public static final String KEY_MATCH_APPOINTMENT_ROWID = "_id_match_appointment";
    public static final String KEY_MATCH_APPOINTMENT_ID = "appointment_id";
    /** The other party of the appointment. */
    public static final String KEY_MATCH_APPOINTMENT_ATTENDEE_ID = "appointment_attendee_id";
    public static final String KEY_MATCH_APPOINTMENT_TYPE = "appointment_type";
    public static final String KEY_MATCH_APPOINTMENT_STATUS = "appointment_status";
    /**
     * This holds the KEY_MATCH_TIME_SLOT_ID text of a slot row, which getMatchTimeSlotRowBySlotId
     * can look up.
     */
    public static final String KEY_MATCH_APPOINTMENT_TIME_SLOT_ID = "appointment_time_slot_id";
    /** "requester" or "receiver". */
    public static final String KEY_MATCH_APPOINTMENT_ROLE = "appointment_role";

    public static final String KEY_MATCH_TIME_SLOT_ROWID = "_id_match_time_slot";
    public static final String KEY_MATCH_TIME_SLOT_ID = "time_slot_id";
    public static final String KEY_MATCH_TIME_SLOT_EVENT_ID = "time_slot_event_id";
    public static final String KEY_MATCH_TIME_SLOT_DATE = "time_slot_date";
    public static final String KEY_MATCH_TIME_SLOT_START_TIME = "time_slot_start_time";
    public static final String KEY_MATCH_TIME_SLOT_END_TIME = "time_slot_end_time";
    public static final String KEY_MATCH_TIME_SLOT_DESCRIPTION = "time_slot_description";
    public static final String KEY_MATCH_TIME_SLOT_STATUS = "time_slot_status";

    /**
     * This array has fifteen columns. For example, the first name is at position 4, the email at 9
     * and the receive-request flag at 12. Any reordering shifts these positions.
     */
    public static final String[] ALL_MATCH_ATTENDEE_KEYS = new String[] {KEY_MATCH_ATTENDEE_ROWID,
            KEY_MATCH_ATTENDEE_ID, KEY_MATCH_ATTENDEE_EVENT_ID, KEY_MATCH_ATTENDEE_SALUTATION,
            KEY_MATCH_ATTENDEE_FIRST_NAME, KEY_MATCH_ATTENDEE_MIDDLE_NAME, KEY_MATCH_ATTENDEE_LAST_NAME,
            KEY_MATCH_ATTENDEE_COMPANY_NAME, KEY_MATCH_ATTENDEE_POSITION, KEY_MATCH_ATTENDEE_EMAIL,
            KEY_MATCH_ATTENDEE_WORK_NUMBER, KEY_MATCH_ATTENDEE_MOBILE_NUMBER,
            KEY_MATCH_ATTENDEE_RECEIVE_REQUEST, KEY_MATCH_ATTENDEE_PHOTO, KEY_MATCH_ATTENDEE_REG_TYPE};
    /**
     * The appointment positions are: 0 row id, 1 appointment id, 2 other party, 3 type, 4 status,
     * 5 time slot id, 6 role.
     */
    public static final String[] ALL_MATCH_APPOINTMENT_KEYS = new String[] {KEY_MATCH_APPOINTMENT_ROWID,
            KEY_MATCH_APPOINTMENT_ID, KEY_MATCH_APPOINTMENT_ATTENDEE_ID, KEY_MATCH_APPOINTMENT_TYPE,
            KEY_MATCH_APPOINTMENT_STATUS, KEY_MATCH_APPOINTMENT_TIME_SLOT_ID, KEY_MATCH_APPOINTMENT_ROLE};
    /**
     * The time slot positions are: 0 row id, 1 slot id, 2 event id, 3 date, 4 start, 5 end, 6
     * description, 7 status.
     */
    public static final String[] ALL_MATCH_TIME_SLOT_KEYS = new String[] {KEY_MATCH_TIME_SLOT_ROWID,
            KEY_MATCH_TIME_SLOT_ID, KEY_MATCH_TIME_SLOT_EVENT_ID, KEY_MATCH_TIME_SLOT_DATE,
            KEY_MATCH_TIME_SLOT_START_TIME, KEY_MATCH_TIME_SLOT_END_TIME, KEY_MATCH_TIME_SLOT_DESCRIPTION,
            KEY_MATCH_TIME_SLOT_STATUS};

    public static final String MATCH_ATTENDEE_DB_NAME = "matchAttendeeDb";
    /**
     * A higher version runs onUpgrade, which drops and recreates all three tables, emptying them
     * together.
     */
    public static final int MATCH_ATTENDEE_DB_VERSION = 1;
    public static final String MATCH_ATTENDEE_TABLE = "matchAttendeeTable";
    public static final String MATCH_APPOINTMENT_TABLE = "matchAppointmentTable";
    public static final String MATCH_TIME_SLOT_TABLE = "matchTimeSlotTable";

    private final DatabaseHelper matchAttendeeDBHelper;
    private SQLiteDatabase db;

    public MatchAttendeeDBAdapter(Context context) {
        matchAttendeeDBHelper = new DatabaseHelper(context);
    }

    public MatchAttendeeDBAdapter open() {
        // db stays null until this runs, so every query, insert and delete needs open() first.
        db = matchAttendeeDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // This closes the helper's database, and open() must run again before further use.
        matchAttendeeDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, MATCH_ATTENDEE_DB_NAME, null, MATCH_ATTENDEE_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The three tables are created from their own key arrays in one onCreate call, so a
            // fresh database always has all three.
            db.execSQL(Tables.createSql(MATCH_ATTENDEE_TABLE, ALL_MATCH_ATTENDEE_KEYS));
            db.execSQL(Tables.createSql(MATCH_APPOINTMENT_TABLE, ALL_MATCH_APPOINTMENT_KEYS));
            db.execSQL(Tables.createSql(MATCH_TIME_SLOT_TABLE, ALL_MATCH_TIME_SLOT_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each table is dropped before onCreate rebuilds them, because creating a table that
            // already exists would fail.
            db.execSQL("DROP TABLE IF EXISTS " + MATCH_ATTENDEE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MATCH_APPOINTMENT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MATCH_TIME_SLOT_TABLE);
            onCreate(db);
        }
    }

    /**
     * This is the only method here that clears appointments, since they have no event id to delete
     * by. All three tables are emptied, but their schema stays.
     */
    public void deleteAllItem() {
        db.delete(MATCH_ATTENDEE_TABLE, null, null);
        db.delete(MATCH_APPOINTMENT_TABLE, null, null);
        db.delete(MATCH_TIME_SLOT_TABLE, null, null);
    }

    public Cursor getMatchAttendeeRowByEventId(String eventId) {
        // A null event id becomes the text "null" through String.valueOf, so it matches only rows
        // that stored that text.
        return Tables.query(db, MATCH_ATTENDEE_TABLE, ALL_MATCH_ATTENDEE_KEYS, KEY_MATCH_ATTENDEE_EVENT_ID + "=?",
                String.valueOf(eventId));
    }

    public boolean deleteMatchAttendeetRowByEventId(String eventId) {
        // This returns true when at least one attendee row of the event was removed. Appointments
        // that point to those attendees stay in place.
        return db.delete(MATCH_ATTENDEE_TABLE, KEY_MATCH_ATTENDEE_EVENT_ID + "=?",
                new String[] {String.valueOf(eventId)}) != 0;
    }

    public long insertMatchAppointmentRow(String appointmentId, String attendeeId, String type, String status,
                                          String timeSlotId, String role) {
        // The values are given in key order after the row id: appointment id, other party, type,
        // status, slot id, role. No check for an existing appointment is made, so repeated inserts
        // of one id add rows.
        return db.insert(MATCH_APPOINTMENT_TABLE, null, Tables.values(ALL_MATCH_APPOINTMENT_KEYS, appointmentId,
                attendeeId, type, status, timeSlotId, role));
    }

    public boolean updateMatchAppointmentRow(long rowIndex, String appointmentId, String attendeeId,
                                             String type, String status, String timeSlotId, String role) {
        // rowIndex is the column 0 value of a row read from this table. Every data field is
        // replaced in key order.
        return Tables.update(db, MATCH_APPOINTMENT_TABLE, ALL_MATCH_APPOINTMENT_KEYS, rowIndex, appointmentId,
                attendeeId, type, status, timeSlotId, role);
    }

    public Cursor getMatchAppointmentRowByAppointmentId(String appointmentId) {
        // The cursor contains every appointment row whose appointment id equals this text, which
        // is more than one row if it was inserted twice.
        return Tables.query(db, MATCH_APPOINTMENT_TABLE, ALL_MATCH_APPOINTMENT_KEYS, KEY_MATCH_APPOINTMENT_ID + "=?",
                String.valueOf(appointmentId));
    }

    /** Appointments whose other party is this attendee. */
    public Cursor getMatchAppointmentRowByAttendeeId(String attendeeId) {
        // This filters on column 2, the other party, not on the user who made the request.
        return Tables.query(db, MATCH_APPOINTMENT_TABLE, ALL_MATCH_APPOINTMENT_KEYS,
                KEY_MATCH_APPOINTMENT_ATTENDEE_ID + "=?", String.valueOf(attendeeId));
    }

    public long insertMatchTimeSlotRow(String timeSlotId, String eventId, String date, String startTime,
                                       String endTime, String description, String status) {
        // The values follow the key order after the row id: slot id, event, date, start, end,
        // description, status. A repeated slot id is stored again as a new row.
        return db.insert(MATCH_TIME_SLOT_TABLE, null, Tables.values(ALL_MATCH_TIME_SLOT_KEYS, timeSlotId, eventId,
                date, startTime, endTime, description, status));
    }

    public boolean updateMatchTimeSlotRow(long rowIndex, String timeSlotId, String eventId, String date,
                                          String startTime, String endTime, String description,
                                          String status) {
        // The row is chosen by its row id, so every field, including the slot id itself, can
        // change.
        return Tables.update(db, MATCH_TIME_SLOT_TABLE, ALL_MATCH_TIME_SLOT_KEYS, rowIndex, timeSlotId, eventId, date,
                startTime, endTime, description, status);
    }

    public Cursor getMatchTimeSlotRowBySlotId(String timeSlotId) {
        // Appointments store the slot id at position 5, and that value is passed here to find the
        // slot.
        return Tables.query(db, MATCH_TIME_SLOT_TABLE, ALL_MATCH_TIME_SLOT_KEYS, KEY_MATCH_TIME_SLOT_ID + "=?",
                String.valueOf(timeSlotId));
    }

    public boolean deleteMatchTimeSlotRowByEventId(String eventId) {
        // This removes every slot row of the event and returns true when any was removed.
        // Appointments that refer to those slots are left untouched.
        return db.delete(MATCH_TIME_SLOT_TABLE, KEY_MATCH_TIME_SLOT_EVENT_ID + "=?",
                new String[] {String.valueOf(eventId)}) != 0;
    }
}
