/*
 * Defines the schema of the iBeacons database: a SQLiteOpenHelper creates one table from
 * ALL_IBEACONS_KEYS, and the adapter offers open, close and a full wipe. deleteAllItem uses the db
 * field that open() sets, so the order is open, then delete, then close.
 */
package com.quaverix.isi.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * iBeacons of the events, in database iBeaconsDb. The app only wipes it on logout (v1
 * EventListActivity); no present code writes or reads rows.
 */
public class IBeaconsDBAdapter {

    public static final String KEY_IBEACON_ROWID = "_id_ibeacon";
    public static final String KEY_IBEACON_ID = "ibeacon_id";
    public static final String KEY_IBEACON_EVENT_ID = "ibeacon_event_id";
    public static final String KEY_IBEACON_UUID = "ibeacon_uuid";
    public static final String KEY_IBEACON_MAJOR = "ibeacon_major";
    public static final String KEY_IBEACON_MINOR = "ibeacon_minor";

    /**
     * This is the column order given to Tables.createSql, with the row id first. Positional cursor
     * reads would follow this order.
     */
    public static final String[] ALL_IBEACONS_KEYS = new String[] {KEY_IBEACON_ROWID, KEY_IBEACON_ID,
            KEY_IBEACON_EVENT_ID, KEY_IBEACON_UUID, KEY_IBEACON_MAJOR, KEY_IBEACON_MINOR};

    public static final String IBEACONS_DB_NAME = "iBeaconsDb";
    /**
     * Raising this value triggers onUpgrade, which drops iBeaconsTable and recreates it empty.
     */
    public static final int IBEACONS_DB_VERSION = 1;
    public static final String IBEACONS_TABLE = "iBeaconsTable";

    private final DatabaseHelper iBeaconsDBHelper;
    private SQLiteDatabase db;

    public IBeaconsDBAdapter(Context context) {
        iBeaconsDBHelper = new DatabaseHelper(context);
    }

    public IBeaconsDBAdapter open() {
        // db is null until this assignment, so deleteAllItem must not run before open().
        db = iBeaconsDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // This closes the helper's database, so the adapter needs open() again before further use.
        iBeaconsDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, IBEACONS_DB_NAME, null, IBEACONS_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.createSql(IBEACONS_TABLE, ALL_IBEACONS_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + IBEACONS_TABLE);
            onCreate(db);
        }
    }

    public void deleteAllItem() {
        // This removes every row without dropping the table, so the schema stays in place.
        db.delete(IBEACONS_TABLE, null, null);
    }
}
