/*
 * Keeps event itineraries in one SQLite database with two tables: agenda items and free-text
 * entries, each tagged with an event id. open() must run before any other call, because every
 * method uses the db field it sets; close() releases the helper. Each table has the same
 * operations: insert from separate string arguments, get, update or delete by the autoincremented
 * row id, and get or delete by event id or by item id. Row-id conditions are built by
 * concatenating the number, while text ids are bound as ? arguments.
 */
package com.quaverix.isi.storage_v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ItineraryDBAdapter_v2
{
    public static final String KEY_ITINERARY_AGENDA_ROWID = "_id_itinerary_agenda";
    public static final String KEY_ITINERARY_AGENDA_ID = "agenda_id";
    public static final String KEY_ITINERARY_AGENDA_EVENT_ID = "agenda_event_id";
    public static final String KEY_ITINERARY_AGENDA_TITLE = "agenda_title";
    public static final String KEY_ITINERARY_AGENDA_START_TIME = "agenda_start_time";
    public static final String KEY_ITINERARY_AGENDA_END_TIME = "agenda_end_time";
    public static final String KEY_ITINERARY_AGENDA_LOCATION = "agenda_location";


    /**
     * Each value is the position of its key in ALL_ITINERARY_AGENDA_KEYS, which every agenda query
     * projects, so cursor.getString(COL_ITINERARY_AGENDA_TITLE) reads the title. Renumber these if
     * the array order changes.
     */
    public static final int COL_ITINERARY_AGENDA_ROWID = 0;
    public static final int COL_ITINERARY_AGENDA_ID = 1;
    public static final int COL_ITINERARY_AGENDA_EVENT_ID = 2;
    public static final int COL_ITINERARY_AGENDA_TITLE = 3;
    public static final int COL_ITINERARY_AGENDA_START_TIME = 4;
    public static final int COL_ITINERARY_AGENDA_END_TIME = 5;
    public static final int COL_ITINERARY_AGENDA_LOCATION = 6;


    public static final String[] ALL_ITINERARY_AGENDA_KEYS =
            new String[] {KEY_ITINERARY_AGENDA_ROWID, KEY_ITINERARY_AGENDA_ID ,KEY_ITINERARY_AGENDA_EVENT_ID,
                    KEY_ITINERARY_AGENDA_TITLE,KEY_ITINERARY_AGENDA_START_TIME,KEY_ITINERARY_AGENDA_END_TIME,KEY_ITINERARY_AGENDA_LOCATION};

    public static final String ITINERARY_AGENDA_TABLE = "ItineraryAgendaTable";

    public static final String KEY_ITINERARY_TEXT_ROWID = "_id_itinerary_text";
    public static final String KEY_ITINERARY_TEXT_ID = "text_id";
    public static final String KEY_ITINERARY_TEXT_CONTENT = "text_content";
    public static final String KEY_ITINERARY_TEXT_START_TIME = "text_start_time";
    public static final String KEY_ITINERARY_TEXT_END_TIME = "text_end_time";
    public static final String KEY_ITINERARY_TEXT_EVENT_ID = "text_event_id";



    /**
     * These indexes follow ALL_ITINERARY_TEXT_KEYS, where the event id comes last (5) and not
     * third as in the agenda table. Code that reads both tables must not reuse one table's index
     * for the other.
     */
    public static final int COL_ITINERARY_TEXT_ROWID = 0;
    public static final int COL_ITINERARY_TEXT_ID = 1;
    public static final int COL_ITINERARY_TEXT_CONTENT = 2;
    public static final int COL_ITINERARY_TEXT_START_TIME = 3;
    public static final int COL_ITINERARY_TEXT_END_TIME = 4;
    public static final int COL_ITINERARY_TEXT_EVENT_ID = 5;



    public static final String[] ALL_ITINERARY_TEXT_KEYS =
            new String[] {KEY_ITINERARY_TEXT_ROWID, KEY_ITINERARY_TEXT_ID ,KEY_ITINERARY_TEXT_CONTENT,
                    KEY_ITINERARY_TEXT_START_TIME,KEY_ITINERARY_TEXT_END_TIME,KEY_ITINERARY_TEXT_EVENT_ID};

    public static final String ITINERARY_TEXT_TABLE = "ItineraryTextTable";

    /**
     * Both tables share this one database file and version number, so they are created and dropped
     * together.
     */
    public static final String ITINERARY_DB_2_NAME = "ItineraryDb_v2";
    public static final int ITINERARY_DB_VERSION = 1;
    /**
     * Every agenda column except the row id is not null, so a null argument to insertAgendaRow or
     * updateAgendaRow violates that constraint.
     */
    private static final String ITINERARY_AGENDA_DB_CREATE_SQL =
            "create table " + ITINERARY_AGENDA_TABLE
                    + " (" + KEY_ITINERARY_AGENDA_ROWID + " integer primary key autoincrement, "

                    + KEY_ITINERARY_AGENDA_ID + " text not null, "
                    + KEY_ITINERARY_AGENDA_EVENT_ID + " string not null, "
                    + KEY_ITINERARY_AGENDA_TITLE + " string not null, "
                    + KEY_ITINERARY_AGENDA_START_TIME + " string not null, "
                    + KEY_ITINERARY_AGENDA_END_TIME + " string not null, "
                    + KEY_ITINERARY_AGENDA_LOCATION + " string not null "

                    + ");";


    private static final String ITINERARY_TEXT_DB_CREATE_SQL =
            "create table " + ITINERARY_TEXT_TABLE
                    + " (" + KEY_ITINERARY_TEXT_ROWID + " integer primary key autoincrement, "

                    + KEY_ITINERARY_TEXT_ID + " text not null, "
                    + KEY_ITINERARY_TEXT_CONTENT + " string not null, "
                    + KEY_ITINERARY_TEXT_START_TIME + " string not null, "
                    + KEY_ITINERARY_TEXT_END_TIME+ " string not null, "
                    + KEY_ITINERARY_TEXT_EVENT_ID + " string not null "

                    + ");";

    private static final String TAG = "ItineraryDBAdapter_v2";

    private final Context context;
    private DatabaseHelper itineraryDBHelper;
    /**
     * This stays null until open() assigns it.
     */
    private SQLiteDatabase db;


    public ItineraryDBAdapter_v2(Context ctx) {
        this.context = ctx;
        itineraryDBHelper = new DatabaseHelper(context);
    }

    //open database
    public ItineraryDBAdapter_v2 open(){
        // On first use, getWritableDatabase runs DatabaseHelper.onCreate, which creates both
        // tables.
        db = itineraryDBHelper.getWritableDatabase();
        return this;
    }

    //close database
    public void close(){
        itineraryDBHelper.close();
    }


    /**
     * Empties both tables with two separate deletes, each committed on its own. Because the keys
     * use AUTOINCREMENT, SQLite keeps each table's counter, so new row ids continue from the old
     * maximum rather than restarting at 1.
     */
    public void deleteAllItem(){

        db.delete(ITINERARY_AGENDA_TABLE,null,null);
        db.delete(ITINERARY_TEXT_TABLE,null,null);

    }



    /* ITINERARY AGENDA DATABASE METHOD
     * 1. INSERT ROW
     * 2. DELETE ROW
     * 3. GET ROW
     * 4. GET BY EVENT
     * 5. GET BY EVENTID AND AGENDA ID
     * 6. UPDATE ROW
 	 */


    // INSERT AGENDA ROW
    //row methods
    //--insert a entry into the database--
    public long insertAgendaRow(

            String agenda_id,
            String agenda_event_id,
            String agenda_title,
            String agenda_start_time,
            String agenda_end_time,
            String agenda_location

    ){

        // Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example when a null
        // argument breaks a not null column. insert reports such failures by its return value, not
        // by an exception, so callers must check for -1.
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_ITINERARY_AGENDA_ID,agenda_id);
        initialValues.put(KEY_ITINERARY_AGENDA_EVENT_ID,agenda_event_id);
        initialValues.put(KEY_ITINERARY_AGENDA_TITLE,agenda_title);
        initialValues.put(KEY_ITINERARY_AGENDA_START_TIME,agenda_start_time);
        initialValues.put(KEY_ITINERARY_AGENDA_END_TIME,agenda_end_time);
        initialValues.put(KEY_ITINERARY_AGENDA_LOCATION,agenda_location);



        return db.insert(ITINERARY_AGENDA_TABLE, null, initialValues);

    }


    //--DELETE a particular row--
    public boolean deleteAgendaRow(long row) {
        // A long always renders as plain digits, so the condition reads like
        // _id_itinerary_agenda=42. Returns true when at least one row was removed.
        String where = KEY_ITINERARY_AGENDA_ROWID + "=" + row ;
        return db.delete(ITINERARY_AGENDA_TABLE, where, null) != 0;
    }


    //--DELETE rows by event id--
    public boolean deleteAgendaRowByEvent(String eventId) {
        // Removes every agenda item of one event. String.valueOf turns a null eventId into the
        // text "null", which matches only rows storing that text.
        String where = KEY_ITINERARY_AGENDA_EVENT_ID + "=?";
        return db.delete(ITINERARY_AGENDA_TABLE, where, new String[] {String.valueOf(eventId)}) != 0;
    }

    //--DELETE rows by agenda id--
    public boolean deleteAgendaRowByAgendaId(String agendaId) {
        // The condition does not include the event id, so an agenda id shared by several events
        // removes that item from all of them.
        String where = KEY_ITINERARY_AGENDA_ID + "=?";
        return db.delete(ITINERARY_AGENDA_TABLE, where, new String[] {String.valueOf(agendaId)}) != 0;
    }

    //--get a particular row--
    public Cursor getAgendaRow(long row){
        // The cursor sits on the row if it exists. With no match, moveToFirst returns false and no
        // column may be read. The caller must close the cursor.
        String where = KEY_ITINERARY_AGENDA_ROWID + "=" + row ;
        Cursor cursor = db.query(true, ITINERARY_AGENDA_TABLE, ALL_ITINERARY_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }


    //--get by events--
    public Cursor getAgendaByEventId(String eventId){
        // Returns all agenda items of one event. No orderBy is passed, so the row order is
        // whatever SQLite returns.
        String where = KEY_ITINERARY_AGENDA_EVENT_ID + "=?";
        Cursor cursor = db.query(true, ITINERARY_AGENDA_TABLE, ALL_ITINERARY_AGENDA_KEYS,
                where, new String[] {String.valueOf(eventId)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    //--get by events and agendaid--
    public Cursor getAgendaByEventIdAgendaId(String eventId,String agendaId){
        // Placeholders are bound in order, event id first and agenda id second. A non-empty result
        // means this item is already stored for the event, and its COL_ITINERARY_AGENDA_ROWID
        // value is the key that updateAgendaRow, getAgendaRow and deleteAgendaRow take.
        String where = KEY_ITINERARY_AGENDA_EVENT_ID + "=?" + " AND " +
                KEY_ITINERARY_AGENDA_ID + "=?";
        Cursor cursor = db.query(true, ITINERARY_AGENDA_TABLE, ALL_ITINERARY_AGENDA_KEYS,
                where, new String[] {String.valueOf(eventId), String.valueOf(agendaId)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }


    //--UPDATE a row--
    public boolean updateAgendaRow(long row
            , String agenda_id
            , String agenda_event_id
            , String agenda_title
            , String agenda_start_time
            , String agenda_end_time
            , String agenda_location

    ) {
        // Overwrites all six data columns of the row with this id, so unchanged values must be
        // passed again. Returns false when no row has that id, in which case nothing is written.
        String where = KEY_ITINERARY_AGENDA_ROWID + "=" + row;

        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_ITINERARY_AGENDA_ID,agenda_id);
        initialValues.put(KEY_ITINERARY_AGENDA_EVENT_ID,agenda_event_id);
        initialValues.put(KEY_ITINERARY_AGENDA_TITLE,agenda_title);
        initialValues.put(KEY_ITINERARY_AGENDA_START_TIME,agenda_start_time);
        initialValues.put(KEY_ITINERARY_AGENDA_END_TIME,agenda_end_time);
        initialValues.put(KEY_ITINERARY_AGENDA_LOCATION,agenda_location);


        return db.update(ITINERARY_AGENDA_TABLE,
                initialValues, where, null) != 0;

    }


    //*********************************************************************************************************************
    /* ITINERARY TEXT DATABASE METHOD
     *
     * 1. INSERT ROW
     * 2. DELETE ROW
     * 3. GET ROW
     * 4. GET BY EVENT
     * 5. GET BY EVENT IDN TEXT ID
     * 6. UPDATE ROW
	 */




    // INSERT TEXT ROW
    //row methods
    //--insert a entry into the database--


    public long insertTextRow(

            String text_id,
            String text_content,
            String text_start_time,
            String text_end_time,
            String text_event_id

    ){

        // Mirrors insertAgendaRow, but the event id comes last, following the text table's column
        // order. Returns the new row id, or -1 on failure.
        ContentValues initialValues = new ContentValues();


        initialValues.put(KEY_ITINERARY_TEXT_ID,text_id);
        initialValues.put(KEY_ITINERARY_TEXT_CONTENT,text_content);
        initialValues.put(KEY_ITINERARY_TEXT_START_TIME,text_start_time);
        initialValues.put(KEY_ITINERARY_TEXT_END_TIME,text_end_time);
        initialValues.put(KEY_ITINERARY_TEXT_EVENT_ID,text_event_id);

        return db.insert(ITINERARY_TEXT_TABLE, null, initialValues);

    }


    //--DELETE a particular row--
    public boolean deleteTextRow(long row) {
        // Returns true only when a row with this id existed and was removed.
        String where = KEY_ITINERARY_TEXT_ROWID + "=" + row ;
        return db.delete(ITINERARY_TEXT_TABLE, where, null) != 0;
    }


    //--DELETE rows by event id --
    public boolean deleteTextRowByEventId(String eventId) {
        // Removes every free-text entry of one event. A null argument becomes the text "null"
        // before binding.
        String where = KEY_ITINERARY_TEXT_EVENT_ID + "=?";
        return db.delete(ITINERARY_TEXT_TABLE, where, new String[] {String.valueOf(eventId)}) != 0;
    }




    //--get a particular row--
    public Cursor getTextRow(long row){
        // The caller must check that the cursor is not empty before reading, and must close it
        // afterwards.
        String where = KEY_ITINERARY_TEXT_ROWID + "=" + row ;
        Cursor cursor = db.query(true, ITINERARY_TEXT_TABLE, ALL_ITINERARY_TEXT_KEYS,
                where, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }


    //--get by event id--
    public Cursor getTextByEventId(String eventId){
        // Returns all free-text entries of one event, in no defined order.
        String where = KEY_ITINERARY_TEXT_EVENT_ID + "=?";
        Cursor cursor = db.query(true, ITINERARY_TEXT_TABLE, ALL_ITINERARY_TEXT_KEYS,
                where, new String[] {String.valueOf(eventId)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    //--get a particular row by event id and freeText id--
    public Cursor getTextByEventIdFreeTextId(String eventId,String freeTextId){
        // The event id binds first, then freeTextId is compared with the text_id column. A
        // non-empty result supplies the row id that updateTextRow and deleteTextRow expect.
        String where = KEY_ITINERARY_TEXT_EVENT_ID + "=?" + " AND " +
                KEY_ITINERARY_TEXT_ID + "=?";
        Cursor cursor = db.query(true, ITINERARY_TEXT_TABLE, ALL_ITINERARY_TEXT_KEYS,
                where, new String[] {String.valueOf(eventId), String.valueOf(freeTextId)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }





    //--UPDATE a row--
    public boolean updateTextRow(long row
            , String text_id
            , String text_content
            , String text_start_time
            , String text_end_time
            , String text_event_id

    ) {
        // Replaces all five data columns of the matching row. Returns false when the id matches
        // nothing.
        String where = KEY_ITINERARY_TEXT_ROWID + "=" + row;

        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_ITINERARY_TEXT_ID,text_id);
        initialValues.put(KEY_ITINERARY_TEXT_CONTENT,text_content);
        initialValues.put(KEY_ITINERARY_TEXT_START_TIME,text_start_time);
        initialValues.put(KEY_ITINERARY_TEXT_END_TIME,text_end_time);
        initialValues.put(KEY_ITINERARY_TEXT_EVENT_ID,text_event_id);


        return db.update(ITINERARY_TEXT_TABLE,
                initialValues, where, null) != 0;

    }








    /**
     * Opens or creates ITINERARY_DB_2_NAME and manages both tables under one version number.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context context){
            super(context, ITINERARY_DB_2_NAME, null, ITINERARY_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables must be created here, because a single version number governs them. Any
            // table added later only appears if onCreate or onUpgrade creates it.
            db.execSQL(ITINERARY_AGENDA_DB_CREATE_SQL);
            db.execSQL(ITINERARY_TEXT_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops both tables, losing all itinerary data, and then recreates them
            // empty.
            db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_AGENDA_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_TEXT_TABLE);
            onCreate(db);
        }

    }


}
