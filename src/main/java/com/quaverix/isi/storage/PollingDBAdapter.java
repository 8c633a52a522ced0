/*
 * Keeps each event's polls in a one-table SQLite database reached through a private
 * SQLiteOpenHelper. A caller builds the adapter, calls open to store the writable handle in db,
 * runs the insert, update, delete and query methods, then calls close; every data method goes
 * through db, so it must follow open. ALL_POLLING_KEYS is passed to each Tables call, for the
 * table's creation as much as for row values and queries.
 */
package com.quaverix.isi.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Polls of each event (v1 PollingFragment, StorageService storePollingInfo), in database
 * pollingDb. Callers read cursor columns by position, so the order of ALL_POLLING_KEYS is the
 * contract: the row id first, then insertPollingEventRow's arguments in their order.
 */
public class PollingDBAdapter {

    public static final String KEY_POLLING_ROWID = "_id_polling";
    public static final String KEY_POLLING_ID = "polling_id";
    public static final String KEY_POLLING_TITLE = "polling_title";
    public static final String KEY_POLLING_IS_VISIBLE = "polling_is_visible";
    public static final String KEY_POLLING_STATUS = "polling_status";
    public static final String KEY_POLLING_EVENT_ID = "polling_event_id";
    public static final String KEY_POLLING_ORDER = "polling_order";
    public static final String KEY_POLLING_ACCESS_CODE = "polling_access_code";

    public static final String[] ALL_POLLING_KEYS = new String[] {KEY_POLLING_ROWID, KEY_POLLING_ID,
            KEY_POLLING_TITLE, KEY_POLLING_IS_VISIBLE, KEY_POLLING_STATUS, KEY_POLLING_EVENT_ID,
            KEY_POLLING_ORDER, KEY_POLLING_ACCESS_CODE};

    /**
     * Raising this version makes onUpgrade drop the table and create it again, so every stored
     * poll is lost.
     */
    public static final String POLLING_DB_NAME = "pollingDb";
    public static final int POLLING_DB_VERSION = 1;
    public static final String POLLING_TABLE = "pollingTable";

    private final DatabaseHelper pollingDBHelper;
    /**
     * Null until open runs; set by open and read by every data method.
     */
    private SQLiteDatabase db;

    public PollingDBAdapter(Context context) {
        pollingDBHelper = new DatabaseHelper(context);
    }

    public PollingDBAdapter open() {
        // getWritableDatabase creates the file and runs onCreate on first use; returning this lets
        // a caller write new PollingDBAdapter(context).open().
        db = pollingDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        pollingDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, POLLING_DB_NAME, null, POLLING_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.createSql(POLLING_TABLE, ALL_POLLING_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + POLLING_TABLE);
            onCreate(db);
        }
    }

    public void deleteAllItem() {
        // A null where clause removes every row; the table itself stays for later inserts.
        db.delete(POLLING_TABLE, null, null);
    }

    public long insertPollingEventRow(String pollingId, String title, String isVisible, String status,
                                      String eventId, String order, String accessCode) {
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return db.insert(POLLING_TABLE, null, Tables.values(ALL_POLLING_KEYS, pollingId, title, isVisible, status,
                eventId, order, accessCode));
    }

    public boolean updatePollingRow(long rowIndex, String pollingId, String title, String isVisible,
                                    String status, String eventId, String order, String accessCode) {
        // rowIndex picks the row to rewrite; the seven values follow the same order as in
        // insertPollingEventRow.
        return Tables.update(db, POLLING_TABLE, ALL_POLLING_KEYS, rowIndex, pollingId, title, isVisible, status, eventId,
                order, accessCode);
    }

    public Cursor getAllPolling() {
        return Tables.query(db, POLLING_TABLE, ALL_POLLING_KEYS, null);
    }

    public Cursor getPollingByEventId(String eventId) {
        // A null eventId becomes the text "null" through String.valueOf, so it matches only rows
        // stored with that text, not rows holding SQL NULL.
        return Tables.query(db, POLLING_TABLE, ALL_POLLING_KEYS, KEY_POLLING_EVENT_ID + "=?", String.valueOf(eventId));
    }
}
