/*
 * Keeps sponsor data in a local SQLite database with three tables: sponsors, sponsor types, and
 * per-event last-update markers. Each table has an insert built from ContentValues, an update by
 * row id and a query by event id with a bound argument; sponsors and types also have deletes, and
 * deleteAllItem empties all three tables. The nested DatabaseHelper creates the tables and drops
 * and recreates them on any version change. open() must run before any other method, since each
 * uses the handle it sets. Cursors come back positioned on their first row, and the caller must
 * close them.
 */
package com.quaverix.isi.storage_v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SponsorDBAdapter_v2 {
	
	
	private static final String TAG = "SponsorDBAdapter_v2";

	// SPONSOR CATEGORY // 
	
	public static final String KEY_SPONSOR_ROWID = "_id_sponsor";
	/**
	 * COL_ values index into ALL_SPONSOR_KEYS. That array leaves out the sponsor_type_id column,
	 * so no sponsor cursor carries the type id; the type id only serves as a filter.
	 */
	public static final int COL_SPONSOR_ROWID = 0;
				
	public static final String KEY_SPONSOR_NAME = "sponsor_name";
	public static final int COL_SPONSOR_NAME = 1;	

	public static final String KEY_SPONSOR_EVENT_ID = "sponsor_event_id";
	public static final int COL_SPONSOR_EVENT_ID = 2;
	
	public static final String KEY_SPONSOR_IMAGE = "sponsor_image";
	public static final int COL_SPONSOR_IMAGE = 3;
		
	public static final String KEY_SPONSOR_DESCRIPTION = "sponsor_description";
	public static final int COL_SPONSOR_DESCRIPTION = 4;	
	
	public static final String KEY_SPONSOR_ORDER = "sponsor_order";
	public static final int COL_SPONSOR_ORDER = 5;	

	
	public static final String KEY_SPONSOR_TYPE = "sponsor_type";
	public static final int COL_SPONSOR_TYPE = 6;	

	/**
	 * This string must equal the literal column name used in SPONSOR_DB_CREATE_SQL,
	 * insertSponsorRow and updateSponsorRow, and also KEY_SPONSOR_TYPE_TYPE_ID. Renaming one
	 * without the others breaks the filter in getSponsorRowByEventIdTypeId.
	 */
	public static final String KEY_SPONSOR_TYPE_ID = "sponsor_type_id";

	public  static final String SPONSOR_DB_NAME = "sponsorDb";
	public  static final String SPONSOR_DB_TABLE = "sponsorDBTable";	
	
	// DATABASE FUNCTION ===================================================
	private static final String SPONSOR_DB_CREATE_SQL =
			"create table " + SPONSOR_DB_TABLE + " (" 
			+ KEY_SPONSOR_ROWID + " integer primary key autoincrement, "
			+ KEY_SPONSOR_NAME + " text not null, "
			+ KEY_SPONSOR_EVENT_ID + " text not null, "
			+ KEY_SPONSOR_IMAGE + " string not null, "
			+ KEY_SPONSOR_DESCRIPTION + " string not null, "
			+ KEY_SPONSOR_ORDER + " string not null, "	
			+KEY_SPONSOR_TYPE + " string not null, "	
			+"sponsor_type_id"+" string not null "
			
			+ ");";
	

	// SPONSOR TYPE CATEGORY // 
	
	public static final String KEY_SPONSOR_TYPE_ROWID = "sponsor_type_row_id";
	public static final int COL_SPONSOR_TYPE_ROWID = 0;
				
	public static final String KEY_SPONSOR_TYPE_NAME = "sponsor_type_name";
	public static final int COL_SPONSOR_TYPE_NAME = 1;	

	public static final String KEY_SPONSOR_TYPE_EVENT_ID = "sponsor_type_event_id";
	public static final int COL_SPONSOR_TYPE_EVENT_ID = 2;
	

	public static final String KEY_SPONSOR_TYPE_ORDER = "sponsor_type_order";
	public static final int COL_SPONSOR_TYPE_ORDER = 3;	

	/**
	 * Holds the id that sponsor rows store in sponsor_type_id, so a type row's value can be passed
	 * to getSponsorRowByEventIdTypeId to list that type's sponsors.
	 */
	public static final String KEY_SPONSOR_TYPE_TYPE_ID = "sponsor_type_id";
	public static final int COL_SPONSOR_TYPE_TYPE_ID = 4;	
	
	public  static final String SPONSOR_TYPE_DB_TABLE = "sponsorTypeDBTable";

	private static final String SPONSOR_TYPE_DB_CREATE_SQL =
			"create table " + SPONSOR_TYPE_DB_TABLE + " (" 
			+ KEY_SPONSOR_TYPE_ROWID + " integer primary key autoincrement, "
			+ KEY_SPONSOR_TYPE_NAME + " text not null, "
			+ KEY_SPONSOR_TYPE_EVENT_ID + " text not null, "
			+ KEY_SPONSOR_TYPE_ORDER + " string not null, "
			+KEY_SPONSOR_TYPE_TYPE_ID + " string not null "
			+ ");";	
	
	// SPONSOR UPDATE // 
	
	public static final String KEY_SPONSOR_UPDATE_ROW_ID = "sponsor_update_row_id";
	public static final int COL_SPONSOR_UPDATE_ROW_ID = 0;	
	
	public static final String KEY_SPONSOR_UPDATE_EVENT_ID = "sponsor_update_event_id";
	public static final int COL_SPONSOR_UPDATE_EVENT_ID = 1;	

	public static final String KEY_SPONSOR_UPDATE_LAST_UPDATE = "sponsor_update_last_update";
	public static final int COL_SPONSOR_UPDATE_LAST_UPDATE = 2;
	
	public  static final String SPONSOR_UPDATE_TABLE = "sponsorUpdateTable";		

	/**
	 * The schema does not limit this table to one row per event, and last_update is stored as
	 * plain text exactly as given.
	 */
	private static final String SPONSOR_UPDATE_CREATE_SQL =
			"create table " + SPONSOR_UPDATE_TABLE + " (" 
			+ KEY_SPONSOR_UPDATE_ROW_ID + " integer primary key autoincrement, "
			+ KEY_SPONSOR_UPDATE_EVENT_ID + " text not null, "
			+ KEY_SPONSOR_UPDATE_LAST_UPDATE + " text not null "
			
			+ ");";
	
	
	
	/**
	 * A database created at version 1 runs onUpgrade when it is next opened, which drops all three
	 * tables, so the older rows are lost.
	 */
	public  static final int    SPONSOR_DB_VERSION = 2;
	
	private DatabaseHelper sponsorDBHelper;
	/**
	 * Stays null until open() assigns it; every method below dereferences it.
	 */
	private SQLiteDatabase db;
	
	
	public static final String[] ALL_SPONSOR_KEYS = new String[] { KEY_SPONSOR_ROWID, KEY_SPONSOR_NAME, KEY_SPONSOR_EVENT_ID,  KEY_SPONSOR_IMAGE, KEY_SPONSOR_DESCRIPTION, KEY_SPONSOR_ORDER,KEY_SPONSOR_TYPE };
	public static final String[] ALL_SPONSOR_TYPE_KEYS = new String[] { KEY_SPONSOR_TYPE_ROWID, KEY_SPONSOR_TYPE_NAME, KEY_SPONSOR_TYPE_EVENT_ID,  KEY_SPONSOR_TYPE_ORDER, KEY_SPONSOR_TYPE_TYPE_ID };
	public static final String[] ALL_SPONSOR_UPDATE_KEYS = new String[] { KEY_SPONSOR_UPDATE_ROW_ID, KEY_SPONSOR_UPDATE_EVENT_ID, KEY_SPONSOR_UPDATE_LAST_UPDATE };	


	
	private final Context context;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		
		DatabaseHelper(Context context) {
			super(context, SPONSOR_DB_NAME, null, SPONSOR_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SPONSOR_DB_CREATE_SQL);
			db.execSQL(SPONSOR_TYPE_DB_CREATE_SQL);
			db.execSQL(SPONSOR_UPDATE_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{

			// Drops on any version change, in either direction, and rebuilds empty tables; no rows
			// survive.
			db.execSQL("DROP TABLE IF EXISTS " + SPONSOR_DB_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SPONSOR_TYPE_DB_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SPONSOR_UPDATE_TABLE);
			onCreate(db);				
		}
	}
	
	public SponsorDBAdapter_v2(Context c){
		context = c;
		sponsorDBHelper = new DatabaseHelper(context);
	}

	//---opens the database---
	public SponsorDBAdapter_v2 open() {
		db = sponsorDBHelper.getWritableDatabase();
		return this;
	}	

	//---closes the database---
	public void close() {		
		sponsorDBHelper.close();
	}
	

	
	
	// SPONSOR CATEGORY // 
	public long insertSponsorRow(String sponsor_name, String sponsor_event_id, String sponsor_image, String sponsor_description, String sponsor_order, String sponsor_type, String sponsor_type_id) {
		
		// Returns the new row id, or -1 when the insert fails. Every column is NOT NULL, so a null
		// for any argument stores nothing and returns -1.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SPONSOR_NAME, sponsor_name );
		initialValues.put(KEY_SPONSOR_EVENT_ID, sponsor_event_id);
		initialValues.put(KEY_SPONSOR_IMAGE, sponsor_image);	
		initialValues.put(KEY_SPONSOR_DESCRIPTION, sponsor_description);
		initialValues.put(KEY_SPONSOR_ORDER, sponsor_order);	
		initialValues.put(KEY_SPONSOR_TYPE, sponsor_type);	
		initialValues.put("sponsor_type_id", sponsor_type_id);
		return db.insert(SPONSOR_DB_TABLE, null, initialValues);
	}	

	public boolean deleteSponsorRow(long rowId) {
		// rowId is a long, so concatenating it gives an exact match. An id with no row deletes
		// nothing, and the method returns false.
		String where = KEY_SPONSOR_ROWID + "=" + rowId;
		return db.delete(SPONSOR_DB_TABLE, where, null) != 0;
	}	
	
	/**
	 * Returns true when at least one row was removed; for example, an event with three sponsors
	 * loses all three and the method returns true. Type and update rows of the event are left in
	 * place.
	 */
	public boolean deleteSponsorRowByEventId(String event_id) {
		String where = KEY_SPONSOR_EVENT_ID + "=?";
		// a null id is left unbound and so matches no row
		String[] whereArgs = event_id == null ? null : new String[] { event_id };
		return db.delete(SPONSOR_DB_TABLE, where, whereArgs) != 0;
	}	
	
	/**
	 * Each delete commits on its own, outside any transaction; the tables keep their schema and
	 * only their rows go.
	 */
	public void deleteAllItem() {
		db.delete(SPONSOR_DB_TABLE, null, null);
		db.delete(SPONSOR_TYPE_DB_TABLE, null, null);
		db.delete(SPONSOR_UPDATE_TABLE, null, null);
	}	
	
	public Cursor getSponsorRowByEventId(String event_id) {

		Cursor mCursor = null;
		String where = KEY_SPONSOR_EVENT_ID + "=?";
		String[] whereArgs = event_id == null ? null : new String[] { event_id };
	
		// orderBy is null, so rows come back in no set order. sponsor_order is a string column and
		// is returned for the caller to sort.
		mCursor = db.query(true, SPONSOR_DB_TABLE, ALL_SPONSOR_KEYS,
				where, whereArgs, null, null, null, null);
	
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	
	public Cursor getSponsorRowByEventIdTypeId(String event_id, String type_id) {

		Cursor mCursor = null;
		String where = KEY_SPONSOR_EVENT_ID + " = ? AND "+KEY_SPONSOR_TYPE_ID+ " = ?";
		// If either id is null, both placeholders stay unbound and no row matches, so rows are
		// selected only when both ids are given.
		String[] whereArgs = event_id == null || type_id == null ? null : new String[] { event_id, type_id };
	
		mCursor = db.query(true, SPONSOR_DB_TABLE, ALL_SPONSOR_KEYS,
				where, whereArgs, null, null, null, null);
	
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Overwrites every column of the row with rowId, so values to keep must be passed again.
	 * Returns false when no row has that id.
	 */
	public boolean updateSponsorRow(long rowId, String sponsor_name, String sponsor_event_id, String sponsor_image, String sponsor_description, String sponsor_order, String sponsor_type, String sponsor_type_id) {
		String where = KEY_SPONSOR_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_SPONSOR_NAME, sponsor_name);
		newValues.put(KEY_SPONSOR_EVENT_ID, sponsor_event_id);
		newValues.put(KEY_SPONSOR_IMAGE, sponsor_image);	
		newValues.put(KEY_SPONSOR_DESCRIPTION, sponsor_description);
		newValues.put(KEY_SPONSOR_ORDER, sponsor_order);
		newValues.put(KEY_SPONSOR_TYPE, sponsor_type);	
		newValues.put("sponsor_type_id", sponsor_type_id);
	
		return db.update(SPONSOR_DB_TABLE, newValues, where, null) != 0;
	}

	// SPONSOR TYPE CATEGORY // 
	
	public long insertSponsorTypeRow(String sponsor_type_name, String sponsor_type_event_id, String sponsor_type_order, String sponsor_type_id) {
		
		// Like insertSponsorRow, this returns -1 when a null hits a NOT NULL column. Nothing
		// checks that sponsor_type_id is unique among types.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SPONSOR_TYPE_NAME, sponsor_type_name );
		initialValues.put(KEY_SPONSOR_TYPE_EVENT_ID, sponsor_type_event_id);
		initialValues.put(KEY_SPONSOR_TYPE_ORDER, sponsor_type_order);		
		initialValues.put(KEY_SPONSOR_TYPE_TYPE_ID, sponsor_type_id);	
		return db.insert(SPONSOR_TYPE_DB_TABLE, null, initialValues);
	}	
	
	public boolean deleteSponsorTYPERow(long rowId) {
		String where = KEY_SPONSOR_TYPE_ROWID + "=" + rowId;
		return db.delete(SPONSOR_TYPE_DB_TABLE, where, null) != 0;
	}	
	
	/**
	 * Removes only type rows; the event's sponsor rows stay until deleteSponsorRowByEventId is
	 * called as well.
	 */
	public boolean deleteSponsorTYPERowByEventId(String event_id) {
		String where = KEY_SPONSOR_TYPE_EVENT_ID + "=?";
		String[] whereArgs = event_id == null ? null : new String[] { event_id };
		return db.delete(SPONSOR_TYPE_DB_TABLE, where, whereArgs) != 0;
	}	
	
	public Cursor getSponsorTypeRowByEventId(String event_id) {

		Cursor mCursor = null;
		String where = KEY_SPONSOR_TYPE_EVENT_ID + "=?";
		String[] whereArgs = event_id == null ? null : new String[] { event_id };
	
		// Each row's COL_SPONSOR_TYPE_TYPE_ID value can be passed to getSponsorRowByEventIdTypeId
		// to fetch that type's sponsors.
		mCursor = db.query(true, SPONSOR_TYPE_DB_TABLE, ALL_SPONSOR_TYPE_KEYS,
				where, whereArgs, null, null, null, null);
	
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public boolean updateSponsorTypeRow(long rowId, String sponsor_type_name, String sponsor_type_event_id, String sponsor_type_order, String sponsor_type_id) {
		// Rewrites all four data columns of the type row with rowId, and returns false when that
		// id does not exist.
		String where = KEY_SPONSOR_TYPE_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_SPONSOR_TYPE_NAME, sponsor_type_name);
		newValues.put(KEY_SPONSOR_TYPE_EVENT_ID, sponsor_type_event_id);
		newValues.put(KEY_SPONSOR_TYPE_ORDER, sponsor_type_order);	
		newValues.put(KEY_SPONSOR_TYPE_TYPE_ID, sponsor_type_id);
	
		return db.update(SPONSOR_TYPE_DB_TABLE, newValues, where, null) != 0;
	}
	
	// SPONSOR UPDATE // 
	
	public long insertSponsorUpdateRow(String event_id, String last_update)
	{
		// Adds a new row on every call, even when the event already has one. To change an existing
		// marker, use updateSponsorUpdateRow with the row id read from getSponsorUpdateByEventId.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SPONSOR_UPDATE_EVENT_ID, event_id);
		initialValues.put(KEY_SPONSOR_UPDATE_LAST_UPDATE, last_update);			
		return db.insert(SPONSOR_UPDATE_TABLE, null, initialValues);
	}	
		
	public Cursor getSponsorUpdateByEventId(String event_id) {

		Cursor mCursor = null;
		String where = KEY_SPONSOR_UPDATE_EVENT_ID + "=?";
		String[] whereArgs = event_id == null ? null : new String[] { event_id };
	
		// If insertSponsorUpdateRow ran more than once for the event, several rows match, and only
		// the first one sits under the returned cursor.
		mCursor = db.query(true, SPONSOR_UPDATE_TABLE, ALL_SPONSOR_UPDATE_KEYS,
				where, whereArgs, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public boolean updateSponsorUpdateRow(long rowId, String event_id, String last_update) {
		// rowId is the value at COL_SPONSOR_UPDATE_ROW_ID in a cursor row. Both the event id and
		// last_update are replaced, and the method returns false when no row has that id.
		String where = KEY_SPONSOR_UPDATE_ROW_ID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_SPONSOR_UPDATE_EVENT_ID, event_id);
		newValues.put(KEY_SPONSOR_UPDATE_LAST_UPDATE, last_update);	
	
		return db.update(SPONSOR_UPDATE_TABLE, newValues, where, null) != 0;
	}

}
