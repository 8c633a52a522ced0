/*
 * Stores one attendee-centred itinerary in a local SQLite database of six tables: a base itinerary
 * table plus agenda, session, free-text, abstract and matching tables, each keyed by an
 * autoincrement row id and carrying an attendee id column. The outer class owns a helper that
 * creates or rebuilds the schema and a writable handle that every data method uses, so open must
 * run before any of them and close ends the session. Every table has insert, update, delete by row
 * id, get by row id and get by attendee. The five non-base tables add delete by attendee and
 * lookup by attendee plus item id. Column names, projection arrays and position constants at the
 * top let callers read the returned cursors by index.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One instance holds one database handle at a time, but every instance reaches the same file,
 * because each builds its own helper with the same database name.
 */
public class ItineraryDBAdapter2 {

    /**
     * Column names are all distinct across the six tables, so a key constant identifies both a
     * column and, implicitly, the single table that holds it.
     */
    public static final String KEY_ITINERARY_ROWID = "_id_itinerary";
    public static final String KEY_ITINERARY_ID = "itinerary_id";
    public static final String KEY_ITINERARY_ATTENDEE_ID = "itinerary_attendee_id";
    /**
     * Although named with the ITINERARY prefix like the base table's keys, the requester and
     * receiver columns exist only in the matching table; the base table's create statement has
     * just the row id, itinerary id and attendee id.
     */
    public static final String KEY_ITINERARY_REQUESTER_ID = "requester_id";
    public static final String KEY_ITINERARY_REQUESTER_FULL_NAME = "requester_full_name";
    public static final String KEY_ITINERARY_RECEIVER_ID = "receiver_id";
    public static final String KEY_ITINERARY_RECEIVER_FULL_NAME = "receiver_full_name";
    /**
     * Agenda columns; the attendee column here is what deleteAgendaRowByAttendeeId and the
     * by-attendee agenda queries filter on.
     */
    public static final String KEY_ITINERARY_AGENDA_ROWID = "_id_itinerary_agenda";
    public static final String KEY_ITINERARY_AGENDA_ID = "agenda_id";
    public static final String KEY_ITINERARY_AGENDA_LOCATION = "agenda_location";
    public static final String KEY_ITINERARY_AGENDA_TITLE = "agenda_title";
    public static final String KEY_ITINERARY_AGENDA_START_TIME = "agenda_start_time";
    public static final String KEY_ITINERARY_AGENDA_END_TIME = "agenda_end_time";
    public static final String KEY_ITINERARY_AGENDA_EVENT_ID = "agenda_event_id";
    public static final String KEY_ITINERARY_AGENDA_ATTENDEE_ID = "agenda_attendee_id";
    /**
     * Session columns; session rows hold an agenda id and an event id as ordinary text values, not
     * as declared references.
     */
    public static final String KEY_ITINERARY_SESSION_ROWID = "_id_itinerary_session";
    public static final String KEY_ITINERARY_SESSION_ID = "session_id";
    public static final String KEY_ITINERARY_SESSION_AGENDA_ID = "session_agenda_id";
    public static final String KEY_ITINERARY_SESSION_EVENT_ID = "session_event_id";
    public static final String KEY_ITINERARY_SESSION_TITLE = "session_title";
    public static final String KEY_ITINERARY_SESSION_START_TIME = "session_start_time";
    public static final String KEY_ITINERARY_SESSION_END_TIME = "session_end_time";
    public static final String KEY_ITINERARY_SESSION_LOCATION = "session_location";
    public static final String KEY_ITINERARY_SESSION_ATTENDEE_ID = "session_attendee_id";
    /**
     * Free-text item columns, stored with their own start and end times like the agenda and
     * session entries.
     */
    public static final String KEY_ITINERARY_TEXT_ROWID = "_id_itinerary_text";
    public static final String KEY_ITINERARY_TEXT_ID = "text_id";
    public static final String KEY_ITINERARY_TEXT_CONTENT = "text_content";
    public static final String KEY_ITINERARY_TEXT_START_TIME = "text_start_time";
    public static final String KEY_ITINERARY_TEXT_END_TIME = "text_end_time";
    public static final String KEY_ITINERARY_TEXT_ATTENDEE_ID = "text_attendee_id";
    /**
     * The abstract table's attendee column is named abstract_attendee, without the _id suffix the
     * other tables use, so filters must go through KEY_ITINERARY_ABSTRACT_ATTENDEE rather than a
     * name built by analogy.
     */
    public static final String KEY_ITINERARY_ABSTRACT_ROWID = "_id_itinerary_abstract";
    public static final String KEY_ITINERARY_ABSTRACT_ID = "abstract_id";
    public static final String KEY_ITINERARY_ABSTRACT_CODE = "abstract_code";
    public static final String KEY_ITINERARY_ABSTRACT_TITLE = "abstract_title";
    public static final String KEY_ITINERARY_ABSTRACT_START_TIME = "abstract_start_time";
    public static final String KEY_ITINERARY_ABSTRACT_END_TIME = "abstract_end_time";
    public static final String KEY_ITINERARY_ABSTRACT_VENUE = "abstract_venue";
    public static final String KEY_ITINERARY_ABSTRACT_ATTENDEE = "abstract_attendee";
    /**
     * Matching columns; the later ones use bare names such as status, remark, rating and
     * other_info, and those names must stay distinct from the other tables' columns.
     */
    public static final String KEY_ITINERARY_MATCHING_ROWID = "_id_itinerary_matching";
    public static final String KEY_ITINERARY_MATCHING_ID = "matching_id";
    public static final String KEY_ITINERARY_SCHEDULE_ID = "schedule_id";
    public static final String KEY_ITINERARY_SCHEDULE_DATE = "schedule_date";
    public static final String KEY_ITINERARY_SCHEDULE_START_TIME = "schedule_start_time";
    public static final String KEY_ITINERARY_SCHEDULE_END_TIME = "schedule_end_time";
    public static final String KEY_ITINERARY_SCHEDULE_TYPE = "schedule_type";
    public static final String KEY_ITINERARY_SCHEDULE_STATUS = "schedule_status";
    /**
     * Stored as schedule_attendee_id despite the MATCHING prefix; it is the column every
     * by-attendee delete and query on the matching table filters on, and insertMatchingRow fills
     * it from its scheduleAttendeeId parameter.
     */
    public static final String KEY_ITINERARY_MATCHING_ATTENDEE_ID = "schedule_attendee_id";
    /**
     * A separate column from schedule_status; insert and update take both values as distinct
     * arguments.
     */
    public static final String KEY_ITINERARY_MATCHING_STATUS = "status";
    public static final String KEY_ITINERARY_MATCHING_REQUESTER_COMPANY = "requester_company_name";
    public static final String KEY_ITINERARY_MATCHING_REQUESTER_POSITION = "requester_position";
    public static final String KEY_ITINERARY_MATCHING_REQUESTER_PHOTO = "requester_photo";
    public static final String KEY_ITINERARY_MATCHING_REQUESTER_FIRST_NAME = "requester_first_name";
    public static final String KEY_ITINERARY_MATCHING_REQUESTER_LAST_NAME = "requester_last_name";
    public static final String KEY_ITINERARY_SCHEDULE_REMARK = "remark";
    public static final String KEY_ITINERARY_MATCHING_RATING = "rating";
    public static final String KEY_ITINERARY_MATCHING_REQUESTER_OTHER_INFO = "other_info";

    /**
     * Zero-based positions for reading the cursors the get methods return; each group follows the
     * order of its table's projection array, so a column reordered there must be renumbered here.
     */
    public static final int COL_ITINERARY_ROWID = 0;
    public static final int COL_ITINERARY_ID = 1;
    public static final int COL_ITINERARY_ATTENDEE_ID = 2;
    /**
     * Shares the value 2 with COL_ITINERARY_ATTENDEE_ID because the two index different
     * projections: the attendee id is third in the base table's three-column projection, and the
     * requester id is third in the matching projection.
     */
    public static final int COL_ITINERARY_REQUESTER_ID = 2;
    public static final int COL_ITINERARY_REQUESTER_FULL_NAME = 3;
    public static final int COL_ITINERARY_RECEIVER_ID = 4;
    public static final int COL_ITINERARY_RECEIVER_FULL_NAME = 5;
    /**
     * For example, on a cursor from getAgendaRow, getString(COL_ITINERARY_AGENDA_TITLE) reads
     * index 3, the fourth entry of ALL_ITINERARY_AGENDA_KEYS, which is agenda_title.
     */
    public static final int COL_ITINERARY_AGENDA_ROWID = 0;
    public static final int COL_ITINERARY_AGENDA_ID = 1;
    public static final int COL_ITINERARY_AGENDA_EVENT_ID = 2;
    public static final int COL_ITINERARY_AGENDA_TITLE = 3;
    public static final int COL_ITINERARY_AGENDA_START_TIME = 4;
    public static final int COL_ITINERARY_AGENDA_END_TIME = 5;
    public static final int COL_ITINERARY_AGENDA_LOCATION = 6;
    public static final int COL_ITINERARY_AGENDA_ATTENDEE_ID = 7;
    /**
     * Session positions run 0 to 8, matching the nine entries of ALL_ITINERARY_SESSION_KEYS, with
     * agenda id at 2 and event id at 3.
     */
    public static final int COL_ITINERARY_SESSION_ROWID = 0;
    public static final int COL_ITINERARY_SESSION_ID = 1;
    public static final int COL_ITINERARY_SESSION_AGENDA_ID = 2;
    public static final int COL_ITINERARY_SESSION_EVENT_ID = 3;
    public static final int COL_ITINERARY_SESSION_TITLE = 4;
    public static final int COL_ITINERARY_SESSION_START_TIME = 5;
    public static final int COL_ITINERARY_SESSION_END_TIME = 6;
    public static final int COL_ITINERARY_SESSION_LOCATION = 7;
    public static final int COL_ITINERARY_SESSION_ATTENDEE_ID = 8;
    /**
     * Text positions 0 to 5 follow ALL_ITINERARY_TEXT_KEYS.
     */
    public static final int COL_ITINERARY_TEXT_ROWID = 0;
    public static final int COL_ITINERARY_TEXT_ID = 1;
    public static final int COL_ITINERARY_TEXT_CONTENT = 2;
    public static final int COL_ITINERARY_TEXT_START_TIME = 3;
    public static final int COL_ITINERARY_TEXT_END_TIME = 4;
    public static final int COL_ITINERARY_TEXT_ATTENDEE_ID = 5;

    /**
     * Abstract positions 0 to 7 follow ALL_ITINERARY_ABSTRACT_KEYS, with the attendee at 7.
     */
    public static final int COL_ITINERARY_ABSTRACT_ROWID = 0;
    public static final int COL_ITINERARY_ABSTRACT_ID = 1;
    public static final int COL_ITINERARY_ABSTRACT_CODE = 2;
    public static final int COL_ITINERARY_ABSTRACT_TITLE = 3;
    public static final int COL_ITINERARY_ABSTRACT_START_TIME = 4;
    public static final int COL_ITINERARY_ABSTRACT_END_TIME = 5;
    public static final int COL_ITINERARY_ABSTRACT_VENUE = 6;
    public static final int COL_ITINERARY_ABSTRACT_ATTENDEE = 7;

    /**
     * Matching positions cover 0 to 21 in three places: 0, 1 and 12 to 21 here, 2 to 5 through the
     * requester and receiver constants above, and 6 to 11 through the schedule constants below,
     * giving one index for each of the 22 entries of ALL_ITINERARY_MATCHING_KEYS.
     */
    public static final int COL_ITINERARY_MATCHING_ROWID = 0;
    public static final int COL_ITINERARY_MATCHING_ID = 1;
    public static final int COL_ITINERARY_SCHEDULE_ATTENDEE_ID = 12;
    public static final int COL_ITINERARY_MATCHING_STATUS = 13;
    public static final int COL_ITINERARY_MATCHING_REQUESTER_COMPANY = 14;
    public static final int COL_ITINERARY_MATCHING_REQUESTER_POSITION = 15;
    public static final int COL_ITINERARY_MATCHING_REQUESTER_PHOTO = 16;
    public static final int COL_ITINERARY_MATCHING_REQUESTER_FIRST_NAME = 17;
    public static final int COL_ITINERARY_MATCHING_REQUESTER_LAST_NAME = 18;
    public static final int COL_ITINERARY_SCHEDULE_REMARK = 19;
    public static final int COL_ITINERARY_MATCHING_RATING = 20;
    public static final int COL_ITINERARY_MATCHING_REQUESTER_OTHER_INFO = 21;

    /**
     * Positions 6 to 11 of the matching projection, between the receiver full name at 5 and the
     * schedule attendee id at 12.
     */
    public static final int COL_ITINERARY_SCHEDULE_ID = 6;
    public static final int COL_ITINERARY_SCHEDULE_DATE = 7;
    public static final int COL_ITINERARY_SCHEDULE_START_TIME = 8;
    public static final int COL_ITINERARY_SCHEDULE_END_TIME = 9;
    public static final int COL_ITINERARY_SCHEDULE_TYPE = 10;
    public static final int COL_ITINERARY_SCHEDULE_STATUS = 11;

    /**
     * Projection arrays list every column of their table, row id first; the position constants
     * above are only valid for cursors built from these arrays.
     */
    public static final String[] ALL_ITINERARY_KEYS = new String[] {KEY_ITINERARY_ROWID, KEY_ITINERARY_ID, KEY_ITINERARY_ATTENDEE_ID};
    public static final String[] ALL_ITINERARY_AGENDA_KEYS = new String[] {KEY_ITINERARY_AGENDA_ROWID, KEY_ITINERARY_AGENDA_ID, KEY_ITINERARY_AGENDA_EVENT_ID, KEY_ITINERARY_AGENDA_TITLE, KEY_ITINERARY_AGENDA_START_TIME, KEY_ITINERARY_AGENDA_END_TIME, KEY_ITINERARY_AGENDA_LOCATION, KEY_ITINERARY_AGENDA_ATTENDEE_ID};
    public static final String[] ALL_ITINERARY_SESSION_KEYS = new String[] {KEY_ITINERARY_SESSION_ROWID, KEY_ITINERARY_SESSION_ID, KEY_ITINERARY_SESSION_AGENDA_ID, KEY_ITINERARY_SESSION_EVENT_ID, KEY_ITINERARY_SESSION_TITLE, KEY_ITINERARY_SESSION_START_TIME, KEY_ITINERARY_SESSION_END_TIME, KEY_ITINERARY_SESSION_LOCATION, KEY_ITINERARY_SESSION_ATTENDEE_ID};
    public static final String[] ALL_ITINERARY_TEXT_KEYS = new String[] {KEY_ITINERARY_TEXT_ROWID, KEY_ITINERARY_TEXT_ID, KEY_ITINERARY_TEXT_CONTENT, KEY_ITINERARY_TEXT_START_TIME, KEY_ITINERARY_TEXT_END_TIME, KEY_ITINERARY_TEXT_ATTENDEE_ID};
    public static final String[] ALL_ITINERARY_ABSTRACT_KEYS = new String[] {KEY_ITINERARY_ABSTRACT_ROWID, KEY_ITINERARY_ABSTRACT_ID, KEY_ITINERARY_ABSTRACT_CODE, KEY_ITINERARY_ABSTRACT_TITLE, KEY_ITINERARY_ABSTRACT_START_TIME, KEY_ITINERARY_ABSTRACT_END_TIME, KEY_ITINERARY_ABSTRACT_VENUE, KEY_ITINERARY_ABSTRACT_ATTENDEE};
    /**
     * Twenty-two names in the order the matching position constants assume; inserting a name
     * anywhere but the end shifts every later index.
     */
    public static final String[] ALL_ITINERARY_MATCHING_KEYS = new String[] {KEY_ITINERARY_MATCHING_ROWID, KEY_ITINERARY_MATCHING_ID, KEY_ITINERARY_REQUESTER_ID, KEY_ITINERARY_REQUESTER_FULL_NAME, KEY_ITINERARY_RECEIVER_ID, KEY_ITINERARY_RECEIVER_FULL_NAME, KEY_ITINERARY_SCHEDULE_ID, KEY_ITINERARY_SCHEDULE_DATE, KEY_ITINERARY_SCHEDULE_START_TIME, KEY_ITINERARY_SCHEDULE_END_TIME, KEY_ITINERARY_SCHEDULE_TYPE, KEY_ITINERARY_SCHEDULE_STATUS, KEY_ITINERARY_MATCHING_ATTENDEE_ID, KEY_ITINERARY_MATCHING_STATUS, KEY_ITINERARY_MATCHING_REQUESTER_COMPANY, KEY_ITINERARY_MATCHING_REQUESTER_POSITION, KEY_ITINERARY_MATCHING_REQUESTER_PHOTO, KEY_ITINERARY_MATCHING_REQUESTER_FIRST_NAME, KEY_ITINERARY_MATCHING_REQUESTER_LAST_NAME, KEY_ITINERARY_SCHEDULE_REMARK, KEY_ITINERARY_MATCHING_RATING, KEY_ITINERARY_MATCHING_REQUESTER_OTHER_INFO};

    /**
     * Table names used by the create and drop statements and by every data method.
     */
    public static final String ITINERARY_TABLE = "ItineraryTable";
    public static final String ITINERARY_AGENDA_TABLE = "ItineraryAgendaTable";
    public static final String ITINERARY_SESSION_TABLE = "ItinerarySessionTable";
    public static final String ITINERARY_TEXT_TABLE = "ItineraryTextTable";
    public static final String ITINERARY_ABSTRACT_TABLE = "ItineraryAbstractTable";
    public static final String ITINERARY_MATCHING_TABLE = "ItineraryMatchingTable";

    /**
     * Database file name given to the helper.
     */
    public static final String ITINERARY_DB_2_NAME = "ItineraryDb2";
    /**
     * Version handed to the helper; raising it makes the next open run onUpgrade, which discards
     * every stored row, and a file already at a higher version is rejected by the helper's default
     * downgrade handling, which throws.
     */
    public static final int ITINERARY_DB_VERSION = 5;

    /**
     * The integer primary key autoincrement column becomes the SQLite row id, so the value insert
     * returns equals this column and can be passed straight to the row-id methods; autoincrement
     * also keeps ids of deleted rows from being reused.
     */
    private static final String ITINERARY_DB_CREATE_SQL =
            "create table " + ITINERARY_TABLE + " ("
            + KEY_ITINERARY_ROWID + " integer primary key autoincrement, "
            + KEY_ITINERARY_ID + " text not null, "
            + KEY_ITINERARY_ATTENDEE_ID + " string not null "
            + ");";
    /**
     * Every column other than the row id is not null, so each insert and update must supply all of
     * them; no unique constraint is declared, so the same agenda id may be stored several times
     * for one attendee.
     */
    private static final String ITINERARY_AGENDA_DB_CREATE_SQL =
            "create table " + ITINERARY_AGENDA_TABLE + " ("
                    + KEY_ITINERARY_AGENDA_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_AGENDA_ID + " text not null, "
                    + KEY_ITINERARY_AGENDA_EVENT_ID + " string not null, "
                    + KEY_ITINERARY_AGENDA_TITLE + " string not null, "
                    + KEY_ITINERARY_AGENDA_START_TIME + " string not null, "
                    + KEY_ITINERARY_AGENDA_END_TIME + " string not null, "
                    + KEY_ITINERARY_AGENDA_LOCATION + " string not null, "
                    + KEY_ITINERARY_AGENDA_ATTENDEE_ID + " string not null "
                    + ");";
    /**
     * Session rows carry agenda and event ids as plain columns with no declared link, so removing
     * an agenda row leaves its sessions in place.
     */
    private static final String ITINERARY_SESSION_DB_CREATE_SQL =
            "create table " + ITINERARY_SESSION_TABLE + " ("
                    + KEY_ITINERARY_SESSION_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_SESSION_ID + " text not null, "
                    + KEY_ITINERARY_SESSION_AGENDA_ID + " string not null, "
                    + KEY_ITINERARY_SESSION_EVENT_ID + " string not null, "
                    + KEY_ITINERARY_SESSION_TITLE + " string not null, "
                    + KEY_ITINERARY_SESSION_START_TIME + " string not null, "
                    + KEY_ITINERARY_SESSION_END_TIME + " string not null, "
                    + KEY_ITINERARY_SESSION_LOCATION + " string not null, "
                    + KEY_ITINERARY_SESSION_ATTENDEE_ID + " string not null "
                    + ");";
    /**
     * Same shape as the agenda table but without a location or event id.
     */
    private static final String ITINERARY_TEXT_DB_CREATE_SQL =
            "create table " + ITINERARY_TEXT_TABLE + " ("
                    + KEY_ITINERARY_TEXT_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_TEXT_ID + " text not null, "
                    + KEY_ITINERARY_TEXT_CONTENT + " string not null, "
                    + KEY_ITINERARY_TEXT_START_TIME + " string not null, "
                    + KEY_ITINERARY_TEXT_END_TIME + " string not null, "
                    + KEY_ITINERARY_TEXT_ATTENDEE_ID + " string not null "
                    + ");";
    /**
     * Like the other tables, the only key is the row id; abstract id and attendee may repeat.
     */
    private static final String ITINERARY_ABSTRACT_DB_CREATE_SQL =
            "create table " + ITINERARY_ABSTRACT_TABLE + " ("
                    + KEY_ITINERARY_ABSTRACT_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_ABSTRACT_ID + " text not null, "
                    + KEY_ITINERARY_ABSTRACT_CODE + " string not null, "
                    + KEY_ITINERARY_ABSTRACT_TITLE + " string not null, "
                    + KEY_ITINERARY_ABSTRACT_START_TIME + " string not null, "
                    + KEY_ITINERARY_ABSTRACT_END_TIME + " string not null, "
                    + KEY_ITINERARY_ABSTRACT_VENUE + " string not null, "
                    + KEY_ITINERARY_ABSTRACT_ATTENDEE + " string not null "
                    + ");";
    /**
     * Twenty-two columns: the row id plus twenty-one not-null text values, which insertMatchingRow
     * and updateMatchingRow must all supply.
     */
    private static final String ITINERARY_MATCH_MAKING_DB_CREATE_SQL =
            "create table " + ITINERARY_MATCHING_TABLE + " ("
                    + KEY_ITINERARY_MATCHING_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_MATCHING_ID + " text not null, "
                    + KEY_ITINERARY_REQUESTER_ID + " text not null, "
                    + KEY_ITINERARY_REQUESTER_FULL_NAME + " string not null, "
                    + KEY_ITINERARY_RECEIVER_ID + " string not null, "
                    + KEY_ITINERARY_RECEIVER_FULL_NAME + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_ID + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_DATE + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_START_TIME + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_END_TIME + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_TYPE + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_STATUS + " string not null, "
                    + KEY_ITINERARY_MATCHING_ATTENDEE_ID + " string not null, "
                    + KEY_ITINERARY_MATCHING_STATUS + " string not null, "
                    + KEY_ITINERARY_MATCHING_REQUESTER_COMPANY + " string not null, "
                    + KEY_ITINERARY_MATCHING_REQUESTER_POSITION + " string not null, "
                    + KEY_ITINERARY_MATCHING_REQUESTER_PHOTO + " string not null, "
                    + KEY_ITINERARY_MATCHING_REQUESTER_FIRST_NAME + " string not null, "
                    + KEY_ITINERARY_MATCHING_REQUESTER_LAST_NAME + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_REMARK + " string not null, "
                    + KEY_ITINERARY_MATCHING_RATING + " string not null, "
                    + KEY_ITINERARY_MATCHING_REQUESTER_OTHER_INFO + " string not null "
                    + ");";

    private static final String TAG = "ItineraryDBAdapter2";

    /**
     * Kept so the helper can be built with it; the helper locates the database file through it.
     */
    private final Context context;

    /**
     * Created once per adapter; it builds, upgrades and opens the database on demand.
     */
    private DatabaseHelper itineraryDBHelper;
    /**
     * Null until open runs; every data method dereferences it without a check, so calling one
     * first throws a NullPointerException.
     */
    private SQLiteDatabase db;

    /**
     * Construction touches no file; the database is created or upgraded only when open calls
     * getWritableDatabase.
     */
    public ItineraryDBAdapter2(Context context) {
        this.context = context;
        itineraryDBHelper = new DatabaseHelper(this.context);
    }

    // Open the database connection.
    public ItineraryDBAdapter2 open() {
        // On the first call this creates the file and runs onCreate, or runs onUpgrade if the
        // stored version is below ITINERARY_DB_VERSION; it throws an SQLiteException if the
        // database cannot be opened for writing.
        db = itineraryDBHelper.getWritableDatabase();
        // Returning this lets a caller write new ItineraryDBAdapter2(context).open() in one
        // expression.
        return this;
    }

    // Close the database connection.
    public void close() {
        // Closes any database the helper has open, including the one db refers to; open must run
        // again before any further data call.
        itineraryDBHelper.close();
    }

    /**
     * Empties all six tables but keeps their schema, since a null where clause matches every row.
     * Each delete is its own statement with no enclosing transaction, so if a later one fails, the
     * tables already emptied stay empty. Autoincrement counters are not reset, so rows inserted
     * afterwards get ids above any used before.
     */
    public void deleteAllItem() {
        db.delete(ITINERARY_TABLE, null, null);
        db.delete(ITINERARY_AGENDA_TABLE, null, null);
        db.delete(ITINERARY_SESSION_TABLE, null, null);
        db.delete(ITINERARY_TEXT_TABLE, null, null);
        db.delete(ITINERARY_ABSTRACT_TABLE, null, null);
        db.delete(ITINERARY_MATCHING_TABLE, null, null);
    }

    /**
     * Returns the new row id, or -1 if the insert fails, for example when either argument is null
     * and the not-null constraint rejects the row; insert reports that through its return value
     * rather than throwing.
     */
    public long insertItineraryRow(String itineraryId, String attendeeId){
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_ID, itineraryId);
        varValues.put(KEY_ITINERARY_ATTENDEE_ID, attendeeId);
        return db.insert(ITINERARY_TABLE, null, varValues);
    }
    public boolean deleteItineraryRow(long rowId) {
        // rowId is a long, so concatenating it can only put digits and a sign into the clause;
        // rowId 7 gives _id_itinerary=7.
        String where = KEY_ITINERARY_ROWID + "=" + rowId;
        // delete returns the number of rows removed, at most one for a primary key, so true means
        // the row existed.
        return db.delete(ITINERARY_TABLE, where, null) != 0;
    }
    /**
     * Returns a cursor over at most one row, already moved to its first row; the caller must check
     * getCount before reading and must close the cursor.
     */
    public Cursor getItineraryRow(long rowId) {
        String where = KEY_ITINERARY_ROWID + "=" + rowId;
        Cursor cursor =
                db.query(true, ITINERARY_TABLE, ALL_ITINERARY_KEYS,
                        where, null,
                        null, null, null, null);
        // moveToFirst returns false on an empty result, which is ignored here, so emptiness shows
        // only through the cursor itself.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Returns every base row for the attendee, positioned on the first, with no ordering since
     * orderBy is null.
     */
    public Cursor getItineraryByAttendeeId(String attendeeId) {
        // The id is bound as a ? argument rather than concatenated, so quotes in it cannot alter
        // the statement.
        String where = KEY_ITINERARY_ATTENDEE_ID + "=?";
        Cursor cursor =
                db.query(true, ITINERARY_TABLE, ALL_ITINERARY_KEYS,
                        where, new String[] {String.valueOf(attendeeId)},
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Overwrites both non-id columns of the row, so an unchanged value must be passed again.
     * Returns true if a row with that id existed. A null argument breaks the not-null constraint
     * and makes update throw instead of returning false.
     */
    public boolean updateItineraryRow(long rowIndex, String itineraryId, String attendeeId) {
        String where = KEY_ITINERARY_ROWID + "=" + rowIndex;
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_ID, itineraryId);
        varValues.put(KEY_ITINERARY_ATTENDEE_ID, attendeeId);
        int success = db.update(ITINERARY_TABLE, varValues, where, null);
        return success != 0;
    }

    /**
     * Seven positional strings stored in projection order, with event id before title; swapped
     * arguments still compile and land in the wrong columns. Returns the new row id or -1 on
     * failure.
     */
    public long insertAgendaRow(String agendaId,
                                String eventId,
                                String agendaTitle,
                                String agendaStartTime,
                                String agendaEndTime,
                                String agendaLocation,
                                String attendeeId){
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_AGENDA_ID, agendaId);
        varValues.put(KEY_ITINERARY_AGENDA_EVENT_ID, eventId);
        varValues.put(KEY_ITINERARY_AGENDA_TITLE, agendaTitle);
        varValues.put(KEY_ITINERARY_AGENDA_START_TIME, agendaStartTime);
        varValues.put(KEY_ITINERARY_AGENDA_END_TIME, agendaEndTime);
        varValues.put(KEY_ITINERARY_AGENDA_LOCATION, agendaLocation);
        varValues.put(KEY_ITINERARY_AGENDA_ATTENDEE_ID, attendeeId);
        return db.insert(ITINERARY_AGENDA_TABLE, null, varValues);
    }
    public boolean deleteAgendaRow(long rowId) {
        // Row-id delete; false when no agenda row has that id.
        String where = KEY_ITINERARY_AGENDA_ROWID + "=" + rowId;
        return db.delete(ITINERARY_AGENDA_TABLE, where, null) != 0;
    }
    /**
     * Removes every agenda row of the attendee, however many; true if at least one was removed,
     * false if none existed, which is not treated as an error.
     */
    public boolean deleteAgendaRowByAttendeeId(String attendeeId) {
        String where = KEY_ITINERARY_AGENDA_ATTENDEE_ID + "=?";
        return db.delete(ITINERARY_AGENDA_TABLE, where, new String[] {String.valueOf(attendeeId)}) != 0;
    }
    /**
     * At most one agenda row, read through the COL_ITINERARY_AGENDA_* positions; the caller closes
     * the cursor.
     */
    public Cursor getAgendaRow(long rowId) {
        String where = KEY_ITINERARY_AGENDA_ROWID + "=" + rowId;
        Cursor cursor =
                db.query(true, ITINERARY_AGENDA_TABLE, ALL_ITINERARY_AGENDA_KEYS,
                        where, null,
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * May hold many rows, one per stored agenda entry of the attendee, in no guaranteed order; the
     * cursor starts on the first.
     */
    public Cursor getAgendaByAttendeeId(String attendeeId) {
        String where = KEY_ITINERARY_AGENDA_ATTENDEE_ID + "=?";
        Cursor cursor =
                db.query(true, ITINERARY_AGENDA_TABLE, ALL_ITINERARY_AGENDA_KEYS,
                        where, new String[] {String.valueOf(attendeeId)},
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Both conditions must hold; the two ? placeholders bind in array order, attendeeId first.
     * Without a unique constraint, the cursor holds several rows if the same agenda id was
     * inserted twice for that attendee.
     */
    public Cursor getAgendaByAttendeeIdAgendaId(String attendeeId, String agendaId) {
        String where = KEY_ITINERARY_AGENDA_ATTENDEE_ID + "=? AND " + KEY_ITINERARY_AGENDA_ID + "=?";
        Cursor cursor =
                db.query(true, ITINERARY_AGENDA_TABLE, ALL_ITINERARY_AGENDA_KEYS,
                        where, new String[] {String.valueOf(attendeeId), String.valueOf(agendaId)},
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Replaces all seven columns of the agenda row with rowIndex as its id, including the attendee
     * id, so passing another attendee moves the row to that attendee's results.
     */
    public boolean updateAgendaRow(long rowIndex,
                                   String agendaId,
                                   String eventId,
                                   String agendaTitle,
                                   String agendaStartTime,
                                   String agendaEndTime,
                                   String agendaLocation,
                                   String attendeeId) {
        String where = KEY_ITINERARY_AGENDA_ROWID + "=" + rowIndex;
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_AGENDA_ID, agendaId);
        varValues.put(KEY_ITINERARY_AGENDA_EVENT_ID, eventId);
        varValues.put(KEY_ITINERARY_AGENDA_TITLE, agendaTitle);
        varValues.put(KEY_ITINERARY_AGENDA_START_TIME, agendaStartTime);
        varValues.put(KEY_ITINERARY_AGENDA_END_TIME, agendaEndTime);
        varValues.put(KEY_ITINERARY_AGENDA_LOCATION, agendaLocation);
        varValues.put(KEY_ITINERARY_AGENDA_ATTENDEE_ID, attendeeId);
        int success = db.update(ITINERARY_AGENDA_TABLE, varValues, where, null);
        return success != 0;
    }

    /**
     * Eight positional strings in projection order: session id, then agenda id and event id, then
     * title, times, location and attendee. Returns the row id or -1.
     */
    public long insertSessionRow(String sessionId,
                                 String agendaId,
                                 String eventId,
                                 String sessionTitle,
                                 String sessionStartTime,
                                 String sessionEndTime,
                                 String sessionLocation,
                                 String attendeeId){
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_SESSION_ID, sessionId);
        varValues.put(KEY_ITINERARY_SESSION_AGENDA_ID, agendaId);
        varValues.put(KEY_ITINERARY_SESSION_EVENT_ID, eventId);
        varValues.put(KEY_ITINERARY_SESSION_TITLE, sessionTitle);
        varValues.put(KEY_ITINERARY_SESSION_START_TIME, sessionStartTime);
        varValues.put(KEY_ITINERARY_SESSION_END_TIME, sessionEndTime);
        varValues.put(KEY_ITINERARY_SESSION_LOCATION, sessionLocation);
        varValues.put(KEY_ITINERARY_SESSION_ATTENDEE_ID, attendeeId);
        return db.insert(ITINERARY_SESSION_TABLE, null, varValues);
    }
    public boolean deleteSessionRow(long rowId) {
        // Row-id delete for sessions; true only if that row existed.
        String where = KEY_ITINERARY_SESSION_ROWID + "=" + rowId;
        return db.delete(ITINERARY_SESSION_TABLE, where, null) != 0;
    }
    /**
     * Clears all sessions of one attendee; false when there were none.
     */
    public boolean deleteSessionRowByAttendeeId(String attendeeId) {
        String where = KEY_ITINERARY_SESSION_ATTENDEE_ID + "=?";
        return db.delete(ITINERARY_SESSION_TABLE, where, new String[] {String.valueOf(attendeeId)}) != 0;
    }
    /**
     * Cursor over at most one session row, already positioned, read by the COL_ITINERARY_SESSION_*
     * indexes.
     */
    public Cursor getSessionRow(long rowId) {
        String where = KEY_ITINERARY_SESSION_ROWID + "=" + rowId;
        Cursor cursor =
                db.query(true, ITINERARY_SESSION_TABLE, ALL_ITINERARY_SESSION_KEYS,
                        where, null,
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * All sessions of the attendee, unordered, starting on the first row; the null-to-text rule of
     * String.valueOf applies to attendeeId here as well.
     */
    public Cursor getSessionByAttendeeId(String attendeeId) {
        String where = KEY_ITINERARY_SESSION_ATTENDEE_ID + "=?";
        Cursor cursor =
                db.query(true, ITINERARY_SESSION_TABLE, ALL_ITINERARY_SESSION_KEYS,
                        where, new String[] {String.valueOf(attendeeId)},
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Lookup by attendee and session id, bound in that order; both must match.
     */
    public Cursor getSessionByAttendeeIdSessionId(String attendeeId, String sessionId) {
        String where = KEY_ITINERARY_SESSION_ATTENDEE_ID + "=? AND " + KEY_ITINERARY_SESSION_ID + "=?";
        Cursor cursor =
                db.query(true, ITINERARY_SESSION_TABLE, ALL_ITINERARY_SESSION_KEYS,
                        where, new String[] {String.valueOf(attendeeId), String.valueOf(sessionId)},
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Rewrites all eight session columns of the row; true when the row id exists, and a null value
     * throws through the not-null constraint.
     */
    public boolean updateSessionRow(long rowIndex,
                                   String sessionId,
                                   String agendaId,
                                   String eventId,
                                   String sessionTitle,
                                   String sessionStartTime,
                                   String sessionEndTime,
                                   String sessionLocation,
                                   String attendeeId) {
        String where = KEY_ITINERARY_SESSION_ROWID + "=" + rowIndex;
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_SESSION_ID, sessionId);
        varValues.put(KEY_ITINERARY_SESSION_AGENDA_ID, agendaId);
        varValues.put(KEY_ITINERARY_SESSION_EVENT_ID, eventId);
        varValues.put(KEY_ITINERARY_SESSION_TITLE, sessionTitle);
        varValues.put(KEY_ITINERARY_SESSION_START_TIME, sessionStartTime);
        varValues.put(KEY_ITINERARY_SESSION_END_TIME, sessionEndTime);
        varValues.put(KEY_ITINERARY_SESSION_LOCATION, sessionLocation);
        varValues.put(KEY_ITINERARY_SESSION_ATTENDEE_ID, attendeeId);
        int success = db.update(ITINERARY_SESSION_TABLE, varValues, where, null);
        return success != 0;
    }

    /**
     * Five positional strings for a free-text entry; the returned id keys the later row-id calls,
     * or is -1 if the insert failed.
     */
    public long insertTextRow(String textId,
                    String textContent,
                    String textStartTime,
                    String textEndTime,
                    String attendeeId){
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_TEXT_ID, textId);
        varValues.put(KEY_ITINERARY_TEXT_CONTENT, textContent);
        varValues.put(KEY_ITINERARY_TEXT_START_TIME, textStartTime);
        varValues.put(KEY_ITINERARY_TEXT_END_TIME, textEndTime);
        varValues.put(KEY_ITINERARY_TEXT_ATTENDEE_ID, attendeeId);
        return db.insert(ITINERARY_TEXT_TABLE, null, varValues);
    }
    public boolean deleteTextRow(long rowId) {
        // Row-id delete for text rows.
        String where = KEY_ITINERARY_TEXT_ROWID + "=" + rowId;
        return db.delete(ITINERARY_TEXT_TABLE, where, null) != 0;
    }
    /**
     * Deletes every text row of the attendee and reports whether any existed.
     */
    public boolean deleteTextRowByAttendeeId(String attendeeId) {
        String where = KEY_ITINERARY_TEXT_ATTENDEE_ID + "=?";
        return db.delete(ITINERARY_TEXT_TABLE, where, new String[] {String.valueOf(attendeeId)}) != 0;
    }
    /**
     * One text row at most, read through COL_ITINERARY_TEXT_* positions.
     */
    public Cursor getTextRow(long rowId) {
        String where = KEY_ITINERARY_TEXT_ROWID + "=" + rowId;
        Cursor cursor =
                db.query(true, ITINERARY_TEXT_TABLE, ALL_ITINERARY_TEXT_KEYS,
                        where, null,
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * All text rows for the attendee in no set order.
     */
    public Cursor getTextByAttendeeId(String attendeeId) {
        String where = KEY_ITINERARY_TEXT_ATTENDEE_ID + "=?";
        Cursor cursor =
                db.query(true, ITINERARY_TEXT_TABLE, ALL_ITINERARY_TEXT_KEYS,
                        where, new String[] {String.valueOf(attendeeId)},
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Both the attendee id and the text id must match, bound in that order.
     */
    public Cursor getTextByAttendeeIdFreeTextId(String attendeeId, String textId) {
        String where = KEY_ITINERARY_TEXT_ATTENDEE_ID + "=? AND " + KEY_ITINERARY_TEXT_ID + "=?";
        Cursor cursor =
                db.query(true, ITINERARY_TEXT_TABLE, ALL_ITINERARY_TEXT_KEYS,
                        where, new String[] {String.valueOf(attendeeId), String.valueOf(textId)},
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Overwrites all five text columns; returns false if no row has that id.
     */
    public boolean updateTextRow(long rowIndex,
                       String textId,
                       String textContent,
                       String textStartTime,
                       String textEndTime,
                       String attendeeId) {
        String where = KEY_ITINERARY_TEXT_ROWID + "=" + rowIndex;
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_TEXT_ID, textId);
        varValues.put(KEY_ITINERARY_TEXT_CONTENT, textContent);
        varValues.put(KEY_ITINERARY_TEXT_START_TIME, textStartTime);
        varValues.put(KEY_ITINERARY_TEXT_END_TIME, textEndTime);
        varValues.put(KEY_ITINERARY_TEXT_ATTENDEE_ID, attendeeId);
        int success = db.update(ITINERARY_TEXT_TABLE, varValues, where, null);
        return success != 0;
    }

    /**
     * Seven positional strings; attendeeId is written to the abstract_attendee column, which is
     * what the abstract by-attendee methods filter on.
     */
    public long insertAbstractRow(String abstractId,
                                 String abstractCode,
                                 String abstractTitle,
                                 String abstractStartTime,
                                 String abstractEndTime,
                                 String abstractVenue,
                                 String attendeeId){
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_ABSTRACT_ID, abstractId);
        varValues.put(KEY_ITINERARY_ABSTRACT_CODE, abstractCode);
        varValues.put(KEY_ITINERARY_ABSTRACT_TITLE, abstractTitle);
        varValues.put(KEY_ITINERARY_ABSTRACT_START_TIME, abstractStartTime);
        varValues.put(KEY_ITINERARY_ABSTRACT_END_TIME, abstractEndTime);
        varValues.put(KEY_ITINERARY_ABSTRACT_VENUE, abstractVenue);
        varValues.put(KEY_ITINERARY_ABSTRACT_ATTENDEE, attendeeId);
        return db.insert(ITINERARY_ABSTRACT_TABLE, null, varValues);
    }

    public boolean deleteAbstractRow(long rowId) {
        // Row-id delete for abstracts.
        String where = KEY_ITINERARY_ABSTRACT_ROWID + "=" + rowId;
        return db.delete(ITINERARY_ABSTRACT_TABLE, where, null) != 0;
    }
    /**
     * Filters on abstract_attendee; true if at least one row was removed.
     */
    public boolean deleteAbstractRowByAttendeeId(String attendeeId) {
        String where = KEY_ITINERARY_ABSTRACT_ATTENDEE + "=?";
        return db.delete(ITINERARY_ABSTRACT_TABLE, where, new String[] {String.valueOf(attendeeId)}) != 0;
    }
    /**
     * At most one abstract row, positioned on it if present.
     */
    public Cursor getAbstractRow(long rowId) {
        String where = KEY_ITINERARY_ABSTRACT_ROWID + "=" + rowId;
        Cursor cursor =
                db.query(true, ITINERARY_ABSTRACT_TABLE, ALL_ITINERARY_ABSTRACT_KEYS,
                        where, null,
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Every abstract row of the attendee, starting at the first.
     */
    public Cursor getAbstractByAttendeeId(String attendeeId) {
        String where = KEY_ITINERARY_ABSTRACT_ATTENDEE + "=?";
        Cursor cursor =
                db.query(true, ITINERARY_ABSTRACT_TABLE, ALL_ITINERARY_ABSTRACT_KEYS,
                        where, new String[] {String.valueOf(attendeeId)},
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Attendee and abstract id must both match; duplicates of an abstract id come back as several
     * rows.
     */
    public Cursor getAbstractByAttendeeIdAbstractId(String attendeeId, String abstractId) {
        String where = KEY_ITINERARY_ABSTRACT_ATTENDEE + "=? AND " + KEY_ITINERARY_ABSTRACT_ID + "=?";
        Cursor cursor =
                db.query(true, ITINERARY_ABSTRACT_TABLE, ALL_ITINERARY_ABSTRACT_KEYS,
                        where, new String[] {String.valueOf(attendeeId), String.valueOf(abstractId)},
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Rewrites all seven abstract columns, including the attendee, for the given row id.
     */
    public boolean updateAbstractRow(long rowIndex,
                                  String abstractId,
                                  String abstractCode,
                                  String abstractTitle,
                                  String abstractStartTime,
                                  String abstractEndTime,
                                  String abstractVenue,
                                  String attendeeId) {
        String where = KEY_ITINERARY_ABSTRACT_ROWID + "=" + rowIndex;
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_ABSTRACT_ID, abstractId);
        varValues.put(KEY_ITINERARY_ABSTRACT_CODE, abstractCode);
        varValues.put(KEY_ITINERARY_ABSTRACT_TITLE, abstractTitle);
        varValues.put(KEY_ITINERARY_ABSTRACT_START_TIME, abstractStartTime);
        varValues.put(KEY_ITINERARY_ABSTRACT_END_TIME, abstractEndTime);
        varValues.put(KEY_ITINERARY_ABSTRACT_VENUE, abstractVenue);
        varValues.put(KEY_ITINERARY_ABSTRACT_ATTENDEE, attendeeId);
        int success = db.update(ITINERARY_ABSTRACT_TABLE, varValues, where, null);
        return success != 0;
    }

    /**
     * Twenty-one positional strings fill the twenty-one columns after the row id in projection
     * order. scheduleAttendeeId goes to schedule_attendee_id, the column the by-attendee methods
     * filter on, while status and scheduleStatus go to two separate columns. Any null argument
     * makes insert return -1.
     */
    public long insertMatchingRow(String matchingId,
                              String requesterId,
                              String requesterFullName,
                              String receiverId,
                              String receiverFullName,
                              String scheduleId,
                              String scheduleDate,
                              String scheduleStartTime,
                              String scheduleEndTime,
                              String scheduleType,
                              String scheduleStatus,
                              String scheduleAttendeeId,
                              String status,
                              String requesterCompanyName,
                              String requesterPosition,
                              String requesterPhoto,
                              String requesterFirstName,
                              String requesterLastName,
                              String remark,
                              String rating,
                              String otherInfo){
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_MATCHING_ID, matchingId);
        varValues.put(KEY_ITINERARY_REQUESTER_ID, requesterId);
        varValues.put(KEY_ITINERARY_REQUESTER_FULL_NAME, requesterFullName);
        varValues.put(KEY_ITINERARY_RECEIVER_ID, receiverId);
        varValues.put(KEY_ITINERARY_RECEIVER_FULL_NAME, receiverFullName);
        varValues.put(KEY_ITINERARY_SCHEDULE_ID, scheduleId);
        varValues.put(KEY_ITINERARY_SCHEDULE_DATE, scheduleDate);
        varValues.put(KEY_ITINERARY_SCHEDULE_START_TIME, scheduleStartTime);
        varValues.put(KEY_ITINERARY_SCHEDULE_END_TIME, scheduleEndTime);
        varValues.put(KEY_ITINERARY_SCHEDULE_TYPE, scheduleType);
        varValues.put(KEY_ITINERARY_SCHEDULE_STATUS, scheduleStatus);
        varValues.put(KEY_ITINERARY_MATCHING_ATTENDEE_ID, scheduleAttendeeId);
        varValues.put(KEY_ITINERARY_MATCHING_STATUS, status);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_COMPANY, requesterCompanyName);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_POSITION, requesterPosition);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_PHOTO, requesterPhoto);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_FIRST_NAME, requesterFirstName);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_LAST_NAME, requesterLastName);
        varValues.put(KEY_ITINERARY_SCHEDULE_REMARK, remark);
        varValues.put(KEY_ITINERARY_MATCHING_RATING, rating);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_OTHER_INFO, otherInfo);
        return db.insert(ITINERARY_MATCHING_TABLE, null, varValues);
    }

    public boolean deleteMatchingRow(long rowId) {
        // Row-id delete for matching rows.
        String where = KEY_ITINERARY_MATCHING_ROWID + "=" + rowId;
        return db.delete(ITINERARY_MATCHING_TABLE, where, null) != 0;
    }
    /**
     * Filters on schedule_attendee_id, so rows are found by the value passed as scheduleAttendeeId
     * on insert, not by requester or receiver id.
     */
    public boolean deleteMatchingRowByAttendeeId(String attendeeId) {
        String where = KEY_ITINERARY_MATCHING_ATTENDEE_ID + "=?";
        return db.delete(ITINERARY_MATCHING_TABLE, where, new String[] {String.valueOf(attendeeId)}) != 0;
    }
    /**
     * At most one matching row with all twenty-two columns, read through the matching position
     * constants.
     */
    public Cursor getMatchingRow(long rowId) {
        String where = KEY_ITINERARY_MATCHING_ROWID + "=" + rowId;
        Cursor cursor =
                db.query(true, ITINERARY_MATCHING_TABLE, ALL_ITINERARY_MATCHING_KEYS,
                        where, null,
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Every matching row whose schedule attendee id equals the argument, unordered.
     */
    public Cursor getMatchingByAttendeeId(String attendeeId) {
        String where = KEY_ITINERARY_MATCHING_ATTENDEE_ID + "=?";
        Cursor cursor =
                db.query(true, ITINERARY_MATCHING_TABLE, ALL_ITINERARY_MATCHING_KEYS,
                        where, new String[] {String.valueOf(attendeeId)},
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Matching id and schedule attendee id must both match, bound attendee first.
     */
    public Cursor getMatchingByAttendeeIdMatchingId(String attendeeId, String matchingId) {
        String where = KEY_ITINERARY_MATCHING_ATTENDEE_ID + "=? AND " + KEY_ITINERARY_MATCHING_ID + "=?";
        Cursor cursor =
                db.query(true, ITINERARY_MATCHING_TABLE, ALL_ITINERARY_MATCHING_KEYS,
                        where, new String[] {String.valueOf(attendeeId), String.valueOf(matchingId)},
                        null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Same argument order as insertMatchingRow; all twenty-one columns are overwritten, so a
     * caller changing only the status must still pass every other current value.
     */
    public boolean updateMatchingRow(long rowIndex,
                                  String matchingId,
                                  String requesterId,
                                  String requesterFullName,
                                  String receiverId,
                                  String receiverFullName,
                                  String scheduleId,
                                  String scheduleDate,
                                  String scheduleStartTime,
                                  String scheduleEndTime,
                                  String scheduleType,
                                  String scheduleStatus,
                                  String scheduleAttendeeId,
                                  String status,
                                  String requesterCompanyName,
                                  String requesterPosition,
                                  String requesterPhoto,
                                  String requesterFirstName,
                                  String requesterLastName,
                                  String remark,
                                  String rating,
                                  String otherInfo) {
        // rowIndex is a long, so the clause holds only a number; the update touches at most one
        // row.
        String where = KEY_ITINERARY_MATCHING_ROWID + "=" + rowIndex;
        ContentValues varValues = new ContentValues();
        varValues.put(KEY_ITINERARY_MATCHING_ID, matchingId);
        varValues.put(KEY_ITINERARY_REQUESTER_ID, requesterId);
        varValues.put(KEY_ITINERARY_REQUESTER_FULL_NAME, requesterFullName);
        varValues.put(KEY_ITINERARY_RECEIVER_ID, receiverId);
        varValues.put(KEY_ITINERARY_RECEIVER_FULL_NAME, receiverFullName);
        varValues.put(KEY_ITINERARY_SCHEDULE_ID, scheduleId);
        varValues.put(KEY_ITINERARY_SCHEDULE_DATE, scheduleDate);
        varValues.put(KEY_ITINERARY_SCHEDULE_START_TIME, scheduleStartTime);
        varValues.put(KEY_ITINERARY_SCHEDULE_END_TIME, scheduleEndTime);
        varValues.put(KEY_ITINERARY_SCHEDULE_TYPE, scheduleType);
        varValues.put(KEY_ITINERARY_SCHEDULE_STATUS, scheduleStatus);
        varValues.put(KEY_ITINERARY_MATCHING_ATTENDEE_ID, scheduleAttendeeId);
        varValues.put(KEY_ITINERARY_MATCHING_STATUS, status);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_COMPANY, requesterCompanyName);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_POSITION, requesterPosition);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_PHOTO, requesterPhoto);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_FIRST_NAME, requesterFirstName);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_LAST_NAME, requesterLastName);
        varValues.put(KEY_ITINERARY_SCHEDULE_REMARK, remark);
        varValues.put(KEY_ITINERARY_MATCHING_RATING, rating);
        varValues.put(KEY_ITINERARY_MATCHING_REQUESTER_OTHER_INFO, otherInfo);
        int success = db.update(ITINERARY_MATCHING_TABLE, varValues, where, null);
        return success != 0;
    }

    /**
     * This class is helper to create, open, close database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * A null CursorFactory selects the default cursors; name and version come from the class
         * constants.
         */
        DatabaseHelper(Context context) {
            super(context, ITINERARY_DB_2_NAME, null, ITINERARY_DB_VERSION);
        }

        /**
         * Called once, when the file has no schema yet; the helper runs it inside a transaction,
         * so a failing statement leaves no partial set of tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Create tables.
            db.execSQL(ITINERARY_DB_CREATE_SQL);
            // Order is free because no table references another.
            db.execSQL(ITINERARY_AGENDA_DB_CREATE_SQL);
            db.execSQL(ITINERARY_SESSION_DB_CREATE_SQL);
            db.execSQL(ITINERARY_TEXT_DB_CREATE_SQL);
            db.execSQL(ITINERARY_ABSTRACT_DB_CREATE_SQL);
            db.execSQL(ITINERARY_MATCH_MAKING_DB_CREATE_SQL);
        }

        /**
         * Runs for any stored version below ITINERARY_DB_VERSION, whatever it is; every step is
         * handled the same way.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drop all tables and recreate them; existing data is lost.
            db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_TABLE);
            // IF EXISTS lets these drops succeed even when an older file lacks one of the tables.
            db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_AGENDA_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_SESSION_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_TEXT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_ABSTRACT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_MATCHING_TABLE);

            // Recreates the tables from the current statements, so the schema then matches the
            // present key and position constants.
            onCreate(db);
        }
    }
}
