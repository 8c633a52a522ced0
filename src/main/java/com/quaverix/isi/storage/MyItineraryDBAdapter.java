/*
 * Stores the attendee's own itinerary items in one SQLite table that a SQLiteOpenHelper creates
 * from ALL_MY_ITINERARY_KEYS through the shared Tables helpers. The item lookup and the item
 * delete share ITEM_WHERE, so both match the same rows. Rows can also be updated by row id, listed
 * per attendee or listed in full. open() must set db before any of this.
 */
package com.quaverix.isi.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The attendee's own itinerary items (v1 my itinerary, abstract detail, StorageService
 * storeMyItinerary), in database myItineraryDb. An item is keyed by attendee, item id and module
 * id; the data column holds the item as JSON text. Callers read cursor columns by position, so
 * the order of ALL_MY_ITINERARY_KEYS is the contract.
 */
public class MyItineraryDBAdapter {

    public static final String KEY_MY_ITINERARY_ROWID = "_id_my_itinerary";
    public static final String KEY_MY_ITINERARY_ATTENDEE_ID = "my_itinerary_attendee_id";
    public static final String KEY_MY_ITINERARY_ITEM_ID = "my_itinerary_item_id";
    public static final String KEY_MY_ITINERARY_MODULE_NAME = "my_itinerary_module_name";
    public static final String KEY_MY_ITINERARY_MODULE_ID = "my_itinerary_module_id";
    public static final String KEY_MY_ITINERARY_DATA = "my_itinerary_data";

    /**
     * The positions are: 0 row id, 1 attendee, 2 item id, 3 module name, 4 module id, 5 data.
     */
    public static final String[] ALL_MY_ITINERARY_KEYS = new String[] {KEY_MY_ITINERARY_ROWID,
            KEY_MY_ITINERARY_ATTENDEE_ID, KEY_MY_ITINERARY_ITEM_ID, KEY_MY_ITINERARY_MODULE_NAME,
            KEY_MY_ITINERARY_MODULE_ID, KEY_MY_ITINERARY_DATA};

    public static final String MY_ITINERARY_DB_NAME = "myItineraryDb";
    /**
     * Raising this runs onUpgrade, which drops myItineraryTable and recreates it empty.
     */
    public static final int MY_ITINERARY_DB_VERSION = 1;
    public static final String MY_ITINERARY_TABLE = "myItineraryTable";

    /**
     * The three placeholders are filled in the order attendee, item, module. The module name is
     * not part of the match, so two rows that differ only in module name both match.
     */
    private static final String ITEM_WHERE = KEY_MY_ITINERARY_ATTENDEE_ID + "=? AND "
            + KEY_MY_ITINERARY_ITEM_ID + "=? AND " + KEY_MY_ITINERARY_MODULE_ID + "=?";

    private final DatabaseHelper myItineraryDBHelper;
    private SQLiteDatabase db;

    public MyItineraryDBAdapter(Context context) {
        myItineraryDBHelper = new DatabaseHelper(context);
    }

    public MyItineraryDBAdapter open() {
        // db is null until this runs, so every insert, query and delete depends on open().
        db = myItineraryDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // This closes the helper's database, and open() is needed again before further use.
        myItineraryDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, MY_ITINERARY_DB_NAME, null, MY_ITINERARY_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.createSql(MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + MY_ITINERARY_TABLE);
            onCreate(db);
        }
    }

    public void deleteAllItem() {
        // This deletes every row for every attendee but keeps the table.
        db.delete(MY_ITINERARY_TABLE, null, null);
    }

    public long insertMyItineraryRow(String attendeeId, String itemId, String moduleName, String moduleId,
                                     String data) {
        // The values follow the key order after the row id. Nothing checks whether the same
        // attendee, item and module already exist, so a second insert adds a second matching row.
        return db.insert(MY_ITINERARY_TABLE, null, Tables.values(ALL_MY_ITINERARY_KEYS, attendeeId, itemId,
                moduleName, moduleId, data));
    }

    public boolean updateMyItineraryRow(long rowIndex, String attendeeId, String itemId, String moduleName,
                                        String moduleId, String data) {
        // rowIndex is the column 0 value of a cursor from this table. All five data fields are
        // replaced in key order.
        return Tables.update(db, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS, rowIndex, attendeeId, itemId, moduleName,
                moduleId, data);
    }

    public Cursor getAllMyItineraryRows() {
        // With no where clause, rows of every attendee come back, not only the current one.
        return Tables.query(db, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS, null);
    }

    public Cursor getMyItineraryByAttendeeId(String attendeeId) {
        // A null attendee id becomes the text "null" through String.valueOf, so the query matches
        // that text and not SQL NULL.
        return Tables.query(db, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS, KEY_MY_ITINERARY_ATTENDEE_ID + "=?",
                String.valueOf(attendeeId));
    }

    public Cursor getMyItineraryRowByItem(String attendeeId, String itemId, String moduleId) {
        // The arguments are passed in the same order as the ITEM_WHERE placeholders. Swapping the
        // item id and module id would match different rows or none.
        return Tables.query(db, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS, ITEM_WHERE, String.valueOf(attendeeId),
                String.valueOf(itemId), String.valueOf(moduleId));
    }

    /** True when at least one row of this attendee, item and module was removed. */
    public boolean deleteMyItineraryRowByItem(String attendeeId, String itemId, String moduleId) {
        // This uses the same ITEM_WHERE and argument order as getMyItineraryRowByItem, so it
        // removes exactly the rows that lookup returns, including any duplicates.
        return db.delete(MY_ITINERARY_TABLE, ITEM_WHERE, new String[] {String.valueOf(attendeeId),
                String.valueOf(itemId), String.valueOf(moduleId)}) != 0;
    }
}
