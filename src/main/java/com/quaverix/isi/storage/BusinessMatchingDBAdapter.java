/*
 * Holds one table whose schema comes from the key array through Tables.createSql. open must be
 * called before deleteAllItem or getBMByEventId, and close releases the helper's database. A
 * version change drops and rebuilds the table, and its rows are lost.
 */
package com.quaverix.isi.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Business-matching rating choices of each event (v1 MyItineraryFragmentWithTab), in database
 * businessMatchingDb. The caller hands columns 1 to 5 of each row to businessMatchingRatingObj in
 * that order. No present code writes rows.
 */
public class BusinessMatchingDBAdapter {

    public static final String KEY_BM_RATING_ROWID = "_id_bm_rating";
    public static final String KEY_BM_RATING_ID = "bm_rating_id";
    public static final String KEY_BM_RATING_NAME = "bm_rating_name";
    public static final String KEY_BM_RATING_VALUE = "bm_rating_value";
    public static final String KEY_BM_RATING_ORDER = "bm_rating_order";
    public static final String KEY_BM_RATING_EVENT_ID = "bm_rating_event_id";

    /**
     * Also the projection of getBMByEventId, so cursor column indexes follow this order, with the
     * row id at 0 and the event id at 5.
     */
    public static final String[] ALL_BM_RATING_KEYS = new String[] {KEY_BM_RATING_ROWID, KEY_BM_RATING_ID,
            KEY_BM_RATING_NAME, KEY_BM_RATING_VALUE, KEY_BM_RATING_ORDER, KEY_BM_RATING_EVENT_ID};

    public static final String BUSINESS_MATCHING_DB_NAME = "businessMatchingDb";
    public static final int BUSINESS_MATCHING_DB_VERSION = 1;
    public static final String BUSINESS_MATCHING_RATING_TABLE = "businessMatchingRatingTable";

    private final DatabaseHelper businessMatchingDBHelper;
    private SQLiteDatabase db;

    public BusinessMatchingDBAdapter(Context context) {
        businessMatchingDBHelper = new DatabaseHelper(context);
    }

    public BusinessMatchingDBAdapter open() {
        db = businessMatchingDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        businessMatchingDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, BUSINESS_MATCHING_DB_NAME, null, BUSINESS_MATCHING_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.createSql(BUSINESS_MATCHING_RATING_TABLE, ALL_BM_RATING_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + BUSINESS_MATCHING_RATING_TABLE);
            onCreate(db);
        }
    }

    public void deleteAllItem() {
        db.delete(BUSINESS_MATCHING_RATING_TABLE, null, null);
    }

    /**
     * The cursor is left on its first row; with no match, moveToFirst just returns false, so
     * callers must check the count before reading and must close the cursor. String.valueOf turns
     * a null id into the text null, which matches only rows that store that text.
     */
    public Cursor getBMByEventId(String eventId) {
        Cursor cursor = db.query(BUSINESS_MATCHING_RATING_TABLE, ALL_BM_RATING_KEYS,
                KEY_BM_RATING_EVENT_ID + "=?",
                new String[] {String.valueOf(eventId)}, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }
}
