/*
 * Defines the schema of the floor plan database and gives access to it: a SQLiteOpenHelper builds
 * one table from ALL_FLOOR_PLAN_KEYS, and the adapter offers open, close and a wipe of that table.
 * open() sets the db field, so it has to run before deleteAllItem.
 */
package com.quaverix.isi.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Floor plans of the v1 screens, in database floorPlanDbV1 (storage_v2 uses floorPlanDb). The app
 * only wipes it on logout (v1 EventListActivity); no present code writes or reads rows.
 */
public class FloorPlanDBAdapter {

    public static final String KEY_FLOOR_PLAN_ROWID = "_id_floor_plan";
    public static final String KEY_FLOOR_PLAN_ID = "floor_plan_id";
    public static final String KEY_FLOOR_PLAN_EVENT_ID = "floor_plan_event_id";
    public static final String KEY_FLOOR_PLAN_NAME = "floor_plan_name";
    public static final String KEY_FLOOR_PLAN_IMAGE = "floor_plan_image";

    /**
     * This is the column order passed to Tables.createSql, with the row id key first. Reading
     * cursor columns by position depends on this order.
     */
    public static final String[] ALL_FLOOR_PLAN_KEYS = new String[] {KEY_FLOOR_PLAN_ROWID, KEY_FLOOR_PLAN_ID,
            KEY_FLOOR_PLAN_EVENT_ID, KEY_FLOOR_PLAN_NAME, KEY_FLOOR_PLAN_IMAGE};

    public static final String FLOOR_PLAN_DB_NAME = "floorPlanDbV1";
    /**
     * A higher version makes SQLiteOpenHelper call onUpgrade, which drops the table and creates it
     * again empty.
     */
    public static final int FLOOR_PLAN_DB_VERSION = 1;
    public static final String FLOOR_PLAN_TABLE = "floorPlanTable";

    private final DatabaseHelper floorPlanDBHelper;
    private SQLiteDatabase db;

    public FloorPlanDBAdapter(Context context) {
        floorPlanDBHelper = new DatabaseHelper(context);
    }

    public FloorPlanDBAdapter open() {
        // db stays null until this line runs, so deleteAllItem needs open() first.
        db = floorPlanDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // After this call the database held by the helper is closed, and open() must run again
        // before any further use.
        floorPlanDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, FLOOR_PLAN_DB_NAME, null, FLOOR_PLAN_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.createSql(FLOOR_PLAN_TABLE, ALL_FLOOR_PLAN_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + FLOOR_PLAN_TABLE);
            onCreate(db);
        }
    }

    public void deleteAllItem() {
        // This deletes every row but keeps the table and its schema.
        db.delete(FLOOR_PLAN_TABLE, null, null);
    }
}
