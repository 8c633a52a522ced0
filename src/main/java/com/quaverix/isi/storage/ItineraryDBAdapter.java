/*
 * Stores itinerary rows in one SQLite table that a SQLiteOpenHelper creates from
 * ALL_ITINERARY_KEYS through the shared Tables helpers. After open() sets db, inserts, updates and
 * queries all pass that same key array, so there is a single list for the column order. A row is
 * addressed by its row id, either to replace every field or to replace only the agenda list. Rows
 * are looked up by attendee id or read all at once.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The attendee's itinerary as sent by the server (v1 StorageService storeItineraryInfo, full and
 * my itinerary screens), in database itineraryDb: the module list and the full agenda list, each
 * as JSON array text. Callers read cursor columns by position (StorageService.checkItinerary
 * column 1, the agenda list column 4), so the order of ALL_ITINERARY_KEYS is the contract.
 */
public class ItineraryDBAdapter {

    public static final String KEY_ITINERARY_ROWID = "_id_itinerary";
    public static final String KEY_ITINERARY_ID = "itinerary_id";
    public static final String KEY_ITINERARY_ATTENDEE_ID = "itinerary_attendee_id";
    public static final String KEY_ITINERARY_MODULES = "itinerary_modules";
    public static final String KEY_ITINERARY_AGENDA_LIST = "itinerary_agenda_list";

    public static final String[] ALL_ITINERARY_KEYS = new String[] {KEY_ITINERARY_ROWID, KEY_ITINERARY_ID,
            KEY_ITINERARY_ATTENDEE_ID, KEY_ITINERARY_MODULES, KEY_ITINERARY_AGENDA_LIST};

    public static final String ITINERARY_DB_NAME = "itineraryDb";
    /**
     * A higher version runs onUpgrade, which drops itineraryTable and recreates it empty.
     */
    public static final int ITINERARY_DB_VERSION = 1;
    public static final String ITINERARY_TABLE = "itineraryTable";

    private final DatabaseHelper itineraryDBHelper;
    private SQLiteDatabase db;

    public ItineraryDBAdapter(Context context) {
        itineraryDBHelper = new DatabaseHelper(context);
    }

    public ItineraryDBAdapter open() {
        // db is null until this line runs, so every other data method depends on open() having
        // run.
        db = itineraryDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        itineraryDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, ITINERARY_DB_NAME, null, ITINERARY_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.createSql(ITINERARY_TABLE, ALL_ITINERARY_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_TABLE);
            onCreate(db);
        }
    }

    public void deleteAllItem() {
        db.delete(ITINERARY_TABLE, null, null);
    }

    public long insertItineraryRow(String itineraryId, String attendeeId, String modules, String agendaList) {
        // The values follow the key order after the row id: itinerary id, attendee id, modules,
        // agenda list. Nothing checks for an existing row, so two inserts for one attendee leave
        // two rows. The result is the new row id or -1 on error.
        return db.insert(ITINERARY_TABLE, null, Tables.values(ALL_ITINERARY_KEYS, itineraryId, attendeeId, modules,
                agendaList));
    }

    public boolean updateItineraryRow(long rowIndex, String itineraryId, String attendeeId, String modules,
                                      String agendaList) {
        // rowIndex is the value in column 0 of a cursor from this table. All four data fields are
        // passed in key order and replace the stored ones.
        return Tables.update(db, ITINERARY_TABLE, ALL_ITINERARY_KEYS, rowIndex, itineraryId, attendeeId, modules,
                agendaList);
    }

    /** Replaces only the full agenda list of the row. */
    public boolean updateItineraryFullList(long rowIndex, String agendaList) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ITINERARY_AGENDA_LIST, agendaList);
        // The modules and ids stay as they are. The method returns false when no row has this row
        // id.
        return db.update(ITINERARY_TABLE, contentValues, KEY_ITINERARY_ROWID + "=?",
                new String[] {String.valueOf(rowIndex)}) != 0;
    }

    public Cursor getAllItineraryRows() {
        // Passing no where clause returns every itinerary row.
        return Tables.query(db, ITINERARY_TABLE, ALL_ITINERARY_KEYS, null);
    }

    public Cursor getItineraryByAttendeeId(String attendeeId) {
        // String.valueOf turns a null attendee id into the text "null", so the query compares
        // against that text rather than against SQL NULL.
        return Tables.query(db, ITINERARY_TABLE, ALL_ITINERARY_KEYS, KEY_ITINERARY_ATTENDEE_ID + "=?",
                String.valueOf(attendeeId));
    }
}
