/*
 * Keeps advertisement records in one SQLite table and offers insert, query, update and delete
 * operations on it. A caller builds the adapter, calls open() so the shared db field holds a
 * writable database before any other method runs, and calls close() when finished. Every query
 * returns a cursor already moved to its first row. The bulk deletes walk the getAllAdRows cursor
 * and remove matching rows one at a time through deleteAdRow, while the nested helper creates the
 * table and, on a version change, drops and recreates it.
 */
package com.quaverix.isi.storage_v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdvertisementDBAdapter_v2 {

	public static final String KEY_AD_ROWID = "_id_advertisement";
	public static final String KEY_AD_ID = "advertisement_id";
	public static final String KEY_AD_IMAGE_URL = "ad_image_url";
	public static final String KEY_AD_WEBSITE = "ad_website";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_AD_ORDER = "ad_order";
	public static final String KEY_AD_DURATION = "duration";
	public static final String KEY_PARAMETER = "paramenter";
	public static final String KEY_TYPE = "type";
	public static final String KEY_TYPE_ID = "type_id";


	
	/**
	 * These positions follow the order of ALL_AD_KEYS, so they hold only for cursors that project
	 * ALL_AD_KEYS, as every query here does; for example, event_id is fifth in that array, so
	 * COL_EVENT_ID is 4.
	 */
	public static final int COL_AD_ROWID = 0;
	public static final int COL_AD_ID = 1;
	public static final int COL_AD_IMAGE_URL = 2;
	public static final int COL_AD_WEBSITE = 3;
	public static final int COL_EVENT_ID = 4;
	public static final int COL_AD_ORDER = 5;
	public static final int COL_AD_DURATION = 6;
	public static final int COL_PARAMETER = 7;
	public static final int COL_TYPE = 8;
	public static final int COL_TYPE_ID = 9;
	

	public static final String[] ALL_AD_KEYS = new String[] { KEY_AD_ROWID,
			KEY_AD_ID,  KEY_AD_IMAGE_URL, KEY_AD_WEBSITE, 
			KEY_EVENT_ID, KEY_AD_ORDER, KEY_AD_DURATION, KEY_PARAMETER, 
			KEY_TYPE, KEY_TYPE_ID };

	// DB info:
	public static final String AD_DB_NAME = "advertisementDb";
	public static final String AD_DB_INFO_TABLE = "advertisementInfoTable";
	/**
	 * Raising this value makes the helper run onUpgrade on the next open, which empties the table.
	 */
	public static final int AD_DB_VERSION = 2;

	// SQL for creating DB table.
	private static final String AD_DB_CREATE_SQL = "create table "
			+ AD_DB_INFO_TABLE + " (" + KEY_AD_ROWID
			+ " integer primary key autoincrement, "
			+ KEY_AD_ID  + " text not null, "
			+ KEY_AD_IMAGE_URL + " text not null, "
			+ KEY_AD_WEBSITE + " string not null, "
			+ KEY_EVENT_ID + " string not null, "
			+ KEY_AD_ORDER + " string not null, "
			+ KEY_AD_DURATION + " string not null, "
			+ KEY_PARAMETER + " string not null, "
			+ KEY_TYPE + " string not null, "
			+ KEY_TYPE_ID + " string not null "
			+ ");";
   
	private static final String TAG = "AdvertisementDBAdapter";

	private final Context context;
	private DatabaseHelper adDBHelper;
	/**
	 * This is null until open() runs, and every data method reads it, so open() must be called
	 * first.
	 */
	private SQLiteDatabase db;

	public AdvertisementDBAdapter_v2(Context context) {
		this.context = context;
		adDBHelper = new DatabaseHelper(this.context);
	}
	
	// Open the database connection.
	public AdvertisementDBAdapter_v2 open() {
		// On first use this creates the table through onCreate, and when the stored version
		// differs it runs onUpgrade.
		db = adDBHelper.getWritableDatabase();
		return this;
	}

	// Close the database connection.
	public void close() {
		adDBHelper.close();
	}
	
	public long insertAdRow(String advertisement_id, String image_url, String website, 
			String event_id, String order, String duration, String parameter,
			String type, String typeID) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AD_ID, advertisement_id);
		initialValues.put(KEY_AD_IMAGE_URL, image_url);
		initialValues.put(KEY_AD_WEBSITE, website);
		initialValues.put(KEY_EVENT_ID, event_id);
		initialValues.put(KEY_AD_ORDER, order);
		initialValues.put(KEY_AD_DURATION, duration);
		initialValues.put(KEY_PARAMETER, parameter);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_TYPE_ID, typeID);

		// SQLite assigns the autoincrement row id because initialValues leaves that key out; the
		// method returns the new id, or -1 if the insert fails.
		return db.insert(AD_DB_INFO_TABLE, null, initialValues);
	}
	
	
	public boolean deleteAdRow(long rowId) {
		// Because rowId is a long, the clause holds a numeric literal, such as
		// "_id_advertisement=7".
		String where = KEY_AD_ROWID + "=" + rowId;
		// The row id is the primary key, so at most one row is removed, and the result is true
		// only if that row existed.
		return db.delete(AD_DB_INFO_TABLE, where, null) != 0;
	}
	
	public void deleteAllItem() {
		// A null where clause removes every row in a single statement.
		db.delete(AD_DB_INFO_TABLE, null, null);
	}
	
	/**
	 * This ends in the same empty table as deleteAllItem, but it issues one delete per row.
	 */
	public void deleteAllAd() {
		Cursor c = getAllAdRows();
		// The column index is 0 here, because the row id comes first in ALL_AD_KEYS.
		long rowId = c.getColumnIndexOrThrow(KEY_AD_ROWID);
		// moveToFirst returns false on an empty table, so the loop body is skipped.
		if (c.moveToFirst()) {
			do {
				deleteAdRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	
	public void deleteAdByEventId(String event_id) {
		Cursor c = getAllAdRows();
		long rowId = c.getColumnIndexOrThrow(KEY_AD_ROWID);
		if (c.moveToFirst()) {
			do {
				// The match is an exact Java string comparison made after reading every row, not a
				// SQL filter as in getAdRowByEventId.
				if(c.getString(COL_EVENT_ID).equals(event_id) )
					deleteAdRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	
	

	public void deleteAdByTypeId(String typeID) {
		Cursor c = getAllAdRows();
		long rowId = c.getColumnIndexOrThrow(KEY_AD_ROWID);
		if (c.moveToFirst()) {
			do {
				// Only rows whose type id text is exactly equal to typeID are deleted; all other
				// rows stay.
				if(c.getString(COL_TYPE_ID).equals(typeID) )
					deleteAdRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	
	public Cursor getAllAdRows() {
		// The distinct flag drops nothing, because the projection includes the unique row id.
		Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS, null, null, null, null, null, null);
		if (c != null) {
			// The cursor is already on its first row, so a caller that calls moveToNext before
			// reading will skip that row.
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getAdRow(long rowId) {
		String where = KEY_AD_ROWID + "=" + rowId;
		Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS, where, null,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getAdRowByEventId(String event_id) {
		String where = KEY_EVENT_ID + "=?";
		// String.valueOf on a null String gives the text "null", so a null event_id matches rows
		// that store that text.
		Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS, where,
				new String[] { String.valueOf(event_id) },
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getAdRowByEventIdTypeId(String event_id, String typeID) {
		// Both values are bound as arguments, so a row must match the event id and the type id at
		// once.
		String where = KEY_EVENT_ID + " = ?"
				+ " AND " + KEY_TYPE_ID + " = ?";
		Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS, where,
				new String[] { String.valueOf(event_id), String.valueOf(typeID) },
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	
	public Cursor getAdRowByTypeId(String typeID) {
		String where = KEY_TYPE_ID + " = ?";
		Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS, where,
				new String[] { String.valueOf(typeID) },
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	public boolean updateAdRow(long rowIndex, String advertisement_id, 
			String image_url, String website, 
			String event_id, String order, String duration, String parameter,
			String type, String typeID) {
		// This overwrites all nine data columns of the row, and the result is true only if a row
		// with that id exists.
		String where = KEY_AD_ROWID + "=" + rowIndex;
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_AD_ID, advertisement_id);
		newValue.put(KEY_AD_IMAGE_URL, image_url);
		newValue.put(KEY_AD_WEBSITE, website);
		newValue.put(KEY_EVENT_ID, event_id);
		newValue.put(KEY_AD_ORDER, order);
		newValue.put(KEY_AD_DURATION, duration);
		newValue.put(KEY_PARAMETER, parameter);
		newValue.put(KEY_TYPE, type);
		newValue.put(KEY_TYPE_ID, typeID);
		return db.update(AD_DB_INFO_TABLE, newValue, where, null) != 0;
	}


	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, AD_DB_NAME, null, AD_DB_VERSION);
		}
	


		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(AD_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every stored advertisement is discarded, and the table is then rebuilt empty by
			// onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + AD_DB_INFO_TABLE);
			onCreate(db);
		}
	}

}
