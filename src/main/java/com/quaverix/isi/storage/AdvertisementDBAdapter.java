/*
 * Keeps advertisement records in a one-table SQLite database, each row holding an ad id, image
 * URL, website, event id, order, link target and exhibitor id as text. Callers construct the
 * adapter, call open() to get the writable database that every data method uses, and call close()
 * when finished. Single-row changes go through insert, update and delete by row id. deleteAllAd
 * and deleteAdByEventId walk the cursor from getAllAdRows and delete row by row. Raising
 * AD_DB_VERSION drops and recreates the table, discarding stored ads.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdvertisementDBAdapter {
    private static final String TAG = "AdvertisementDBAdapter";

    //defs for database version
    public static final int AD_DB_VERSION = 3;
    //DB fields
    public static final String KEY_AD_ROWID = "_id_advertisement";
    public static final String KEY_AD_ID =  "advertisement_id";
    public static final String KEY_AD_IMAGE_URL =  "ad_image_url";
    public static final String KEY_AD_WEBSITE = "ad_website";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_AD_ORDER = "ad_order";
    public static final String KEY_AD_LINK_TO = "link_to";
    public static final String KEY_AD_EXHIBITOR_Id = "exhibitor_id";
    /**
     * Projection for every adInfoTable query; the COL_* indexes below are positions in this array,
     * e.g. COL_EVENT_ID 4 reads event_id.
     */
    public static final String[] ALL_AD_KEYS =
            new String[] {KEY_AD_ROWID, KEY_AD_ID, KEY_AD_IMAGE_URL, KEY_AD_WEBSITE,
                    KEY_EVENT_ID, KEY_AD_ORDER, KEY_AD_LINK_TO, KEY_AD_EXHIBITOR_Id};

    //column index
    public static final int COL_AD_ROWID = 0;
    public static final int COL_AD_ID = 1;
    public static final int COL_AD_IMAGE_URL = 2;
    public static final int COL_AD_WEBSITE = 3;
    public static final int COL_EVENT_ID = 4;
    public static final int COL_AD_ORDER = 5;
    public static final int COL_AD_LINK_TO = 6;
    public static final int COL_AD_EXHIBTOR_Id = 7;

    //defs for database name
    public static final String AD_DB_NAME = "adDb";

    //defs for database table
    public static final String AD_DB_INFO_TABLE = "adInfoTable";

    //SQL to create the advertisement table
    private static final String AD_DB_CREATE_SQL =
            "create table adInfoTable (_id_advertisement integer primary key autoincrement, advertisement_id text not null, "
                    + "ad_image_url text not null, ad_website string not null, event_id string not null, "
                    + "ad_order string not null, link_to string not null, exhibitor_id string not null );";

    private final Context context;
    private DatabaseHelper adDBHelper;
    /**
     * Null until open() runs, and every data method dereferences it, so open() must come first.
     */
    private SQLiteDatabase db;
    public AdvertisementDBAdapter(Context ctx)
    {
        this.context = ctx;
        adDBHelper = new DatabaseHelper(context);
    }
    public AdvertisementDBAdapter open() {
        db = adDBHelper.getWritableDatabase();
        return this;
    }
    public void close() {
        adDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context context) {
            super(context, AD_DB_NAME, null, AD_DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(AD_DB_CREATE_SQL);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both version numbers are ignored: any upgrade deletes all ads, then onCreate makes
            // an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + AD_DB_INFO_TABLE);
            onCreate(db);
        }
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the row, e.g. when any of the seven NOT NULL
     * values is null. Duplicate ad ids are not checked.
     */
    public long insertAdRow(String adId, String adImgUrl, String adWebsite,
                            String adEventId, String adOrder, String adLinkTo, String adExhibitorId) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AD_ID, adId);
        initialValues.put(KEY_AD_IMAGE_URL, adImgUrl);
        initialValues.put(KEY_AD_WEBSITE, adWebsite);
        initialValues.put(KEY_EVENT_ID, adEventId);
        initialValues.put(KEY_AD_ORDER, adOrder);
        initialValues.put(KEY_AD_LINK_TO, adLinkTo);
        initialValues.put(KEY_AD_EXHIBITOR_Id, adExhibitorId);
        return db.insert(AD_DB_INFO_TABLE, null, initialValues);
    }

    public boolean deleteAdRow (long rowId) {
        String where = KEY_AD_ROWID + "=" + rowId;
        return db.delete(AD_DB_INFO_TABLE, where, null) != 0;
    }
    /**
     * Empties the table with one DELETE and no row-by-row work.
     */
    public void deleteAllItem(){
        db.delete(AD_DB_INFO_TABLE, null, null);
    }
    /**
     * Reaches the same end state as deleteAllItem, but issues one DELETE per row using the row id
     * read from each cursor row. moveToFirst restarts the walk at row one, and the cursor is
     * closed afterwards.
     */
    public void deleteAllAd(){
        Cursor adCursor = getAllAdRows();
        long rowId_idx = adCursor.getColumnIndexOrThrow(KEY_AD_ROWID);
        if (adCursor.moveToFirst()) {
            do {
                deleteAdRow(adCursor.getLong((int) rowId_idx));
            } while (adCursor.moveToNext());
        }
        adCursor.close();
    }
    /**
     * Compares the event_id column with eventId in Java, so a null eventId deletes nothing because
     * equals returns false. For event ids "A", "B", "A" and eventId "A", the first and third rows
     * are deleted.
     */
    public void deleteAdByEventId(String eventId){
        Cursor adCursor = getAllAdRows();
        long rowId_idx = adCursor.getColumnIndexOrThrow(KEY_AD_ROWID);
        if (adCursor.moveToFirst()) {
            do {
                String adIdStr = adCursor.getString(COL_EVENT_ID);
                if (adIdStr.equals(eventId)){
                    deleteAdRow(adCursor.getLong((int) rowId_idx));
                }
            } while (adCursor.moveToNext());
        }
        adCursor.close();
    }

    /**
     * Distinct query over the whole table, already moved to the first row; an empty table gives a
     * zero-row cursor that the caller must close.
     */
    public Cursor getAllAdRows( ) {
        String where = null;
        Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Primary-key lookup with rowId inlined as a number, so the cursor holds zero or one row.
     */
    public Cursor getAdRow (long rowId) {
        String where = KEY_AD_ROWID + "=" + rowId;
        Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Bound-argument lookup; String.valueOf makes a null adEventId match only rows storing the
     * text "null".
     */
    public Cursor getAdRowByEventId(String adEventId) {
        String where = KEY_EVENT_ID + "=?";
        Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS,
                where, new String[] {String.valueOf(adEventId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * Overwrites all seven data columns of the row at rowId, so callers must pass full values;
     * false if no row matched.
     */
    public boolean updateAdRow (long rowId, String adId, String adImgUrl,  String adWebsite,
                                String adEventId, String adOrder, String adLinkTo, String adExhibitorId) {
        String where = KEY_AD_ROWID + "=" + rowId;
        ContentValues values = new ContentValues();
        values.put(KEY_AD_ID, adId);
        values.put(KEY_AD_IMAGE_URL, adImgUrl);
        values.put(KEY_AD_WEBSITE, adWebsite);
        values.put(KEY_EVENT_ID, adEventId);
        values.put(KEY_AD_ORDER, adOrder);
        values.put(KEY_AD_LINK_TO, adLinkTo);
        values.put(KEY_AD_EXHIBITOR_Id, adExhibitorId);
        return db.update(AD_DB_INFO_TABLE, values, where, null) != 0;
    }
}
