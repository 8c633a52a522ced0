/*
 * Keeps booth records in their own SQLite file, one table, through a nested SQLiteOpenHelper that
 * creates the table and drops it on a version change. open() must run first, because it sets the
 * db field that every insert, query, update and delete uses. Queries project ALL_BOOTH_KEYS, so
 * the COL_ numbers index the returned cursor, which comes back already at its first row and must
 * be closed by the caller.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BoothDBAdapter {

	/**
	 * Each COL_ number equals the position of its key in ALL_BOOTH_KEYS; for example, COL_RENTAL 8
	 * reads "rental" from any cursor returned here.
	 */
	public static final String KEY_BOOTH_ROWID = "_id_booth";
	public static final int COL_BOOTH_ROWID = 0;

	public static final String KEY_BOOTH_ID = "booth_id";
	public static final int COL_BOOTH_ID = 1;

	public static final String KEY_EXHIBITOR_ID = "exhibitor_id";
	public static final int COL_EXHIBITOR_ID = 2;

	public static final String KEY_EVENT_ID = "event_id";
	public static final int COL_EVENT_ID = 3;

	public static final String KEY_BOOTH_NUMBER = "booth_number";
	public static final int COL_BOOTH_NUMBER = 4;
	
	public static final String KEY_BOOTH_SIZE = "booth_size";
	public static final int COL_BOOTH_SIZE = 5;
	
	public static final String KEY_BOOTH_TYPE = "booth_type";
	public static final int COL_BOOTH_TYPE = 6;
	
	public static final String KEY_NUMBER_OF_EXHIBITOR = "number_of_exhibitor";
	public static final int COL_NUMBER_OF_EXHIBITOR = 7;
	
	public static final String KEY_RENTAL = "rental";
	public static final int COL_RENTAL = 8;
	
	public static final String KEY_CELL_STRING = "cell_string";
	public static final int COL_CELL_STRING = 9;
	
	public static final String KEY_FLOOR_PLAN_ID = "floor_plan_id";
	public static final int COL_FLOOR_PLAN_ID = 10;
	

	public static final String[] ALL_BOOTH_KEYS = new String[] {
			KEY_BOOTH_ROWID, KEY_BOOTH_ID, KEY_EXHIBITOR_ID,
			KEY_EVENT_ID, KEY_BOOTH_NUMBER, KEY_BOOTH_SIZE, KEY_BOOTH_TYPE, KEY_NUMBER_OF_EXHIBITOR, KEY_RENTAL, KEY_CELL_STRING, KEY_FLOOR_PLAN_ID };

	// DB info
	public static final String BOOTH_DB_NAME = "boothDb";
	public static final String BOOTH_DB_BOOTH_INFO_TABLE = "boothInfoTable";
	/**
	 * Raising this number makes onUpgrade drop the booth table on existing installs, so every
	 * stored booth is lost.
	 */
	public static final int BOOTH_DB_VERSION = 4;

	/**
	 * Every column is "text" and keeps values as given, so booth number "007" is returned as
	 * "007". No column allows null.
	 */
	private static final String BOOTH_DB_CREATE_SQL = "create table "
			+ BOOTH_DB_BOOTH_INFO_TABLE + " ("
			+ KEY_BOOTH_ROWID + " integer primary key autoincrement, "
			+ KEY_BOOTH_ID + " text not null, " 
			+ KEY_EXHIBITOR_ID + " text not null, " 
			+ KEY_EVENT_ID + " text not null, "
			+ KEY_BOOTH_NUMBER + " text not null, " 
			+ KEY_BOOTH_SIZE + " text not null, " 
			+ KEY_BOOTH_TYPE + " text not null, " 
			+ KEY_NUMBER_OF_EXHIBITOR + " text not null, " 
			+ KEY_RENTAL + " text not null, " 
			+ KEY_CELL_STRING + " text not null, "
			+ KEY_FLOOR_PLAN_ID + " text not null );";

	private static final String TAG = "BoothDBAdapter";

	private final Context context;

	/**
	 * db stays null until open(), so data methods called earlier throw a NullPointerException.
	 */
	private DatabaseHelper boothDBHelper;
	private SQLiteDatabase db;

	public BoothDBAdapter(Context ctx) {
		context = ctx;
		boothDBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, BOOTH_DB_NAME, null, BOOTH_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(BOOTH_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The warning is logged before the drop, and then onCreate rebuilds an empty table.
			Log.w(TAG, "Upgrading application's database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data!");
			db.execSQL("DROP TABLE IF EXISTS " + BOOTH_DB_BOOTH_INFO_TABLE);
			onCreate(db);
		}
	}

	// ---opens the database---
	public BoothDBAdapter open() {
		// May trigger onCreate or onUpgrade on first use. Returns this so construction and opening
		// can be chained.
		db = boothDBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closes the helper's database; open() must be called again before further use.
		boothDBHelper.close();
	}

	public long insertBoothRow(	String booth_id, String exhibitor_id, String event_id,
								String booth_number, String booth_size, String booth_type,
								String number_of_exhibitor, String rental, String cell_string,
								String floor_plan_id) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_BOOTH_ID, booth_id);
		initialValues.put(KEY_EXHIBITOR_ID, exhibitor_id);
		initialValues.put(KEY_EVENT_ID, event_id);
			
		initialValues.put(KEY_BOOTH_NUMBER, booth_number);
		initialValues.put(KEY_BOOTH_SIZE, booth_size);
		initialValues.put(KEY_BOOTH_TYPE, booth_type);
		initialValues.put(KEY_NUMBER_OF_EXHIBITOR, number_of_exhibitor);
		initialValues.put(KEY_RENTAL, rental);
		initialValues.put(KEY_CELL_STRING, cell_string);
		initialValues.put(KEY_FLOOR_PLAN_ID, floor_plan_id);
		

		// Returns the new row id, or -1 on failure, such as when any argument is null.
		return db.insert(BOOTH_DB_BOOTH_INFO_TABLE, null, initialValues);
	}

	public boolean deleteBoothRow(long rowID) {
		// The numeric row id is concatenated; rowID 3 gives "_id_booth=3".
		String where = KEY_BOOTH_ROWID + "=" + rowID;

		return db.delete(BOOTH_DB_BOOTH_INFO_TABLE, where, null) != 0;
	}

	public boolean deleteBoothByEventId(String event_id) {
		String where = KEY_EVENT_ID + "=?";

		// Removes all booths of one event, bound as an argument; false when that event had none.
		return db.delete(BOOTH_DB_BOOTH_INFO_TABLE, where, new String[] { event_id }) != 0;
	}
	
	public void deleteAllItem()
	{
		// A single statement removes every row. deleteAllBooth has the same effect, but issues one
		// delete per row.
		db.delete(BOOTH_DB_BOOTH_INFO_TABLE, null, null);
		
	}
	
	
	public void deleteAllBooth() {

		Cursor c = getAllBoothRows();
		// This is the index of the row id column (0), used to read each row's id.
		long rowId = c.getColumnIndexOrThrow(KEY_BOOTH_ROWID);
		if (c.moveToFirst())
		{
			
			do {			
					deleteBoothRow(c.getLong((int) rowId));
				}
			while (c.moveToNext());
		}
		
		c.close();
	}

	public Cursor getAllBoothRows() {
		// On an empty table the returned cursor has no current row; check getCount() before
		// reading.
		Cursor c =	db.query(true, BOOTH_DB_BOOTH_INFO_TABLE, ALL_BOOTH_KEYS, 
								null, 
								null, 
								null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getBoothRow(long rowID) {
		String where = KEY_BOOTH_ROWID + "=" + rowID;
		Cursor c =	db.query(true, BOOTH_DB_BOOTH_INFO_TABLE, ALL_BOOTH_KEYS,
							where,
							null, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	public Cursor getBoothByBoothId(String booth_id) {
		// booth_id is not unique in the schema, so this can return several rows.
		String where = KEY_BOOTH_ID + "=?";
		Cursor c =	db.query(true, BOOTH_DB_BOOTH_INFO_TABLE, ALL_BOOTH_KEYS,
							where,
							new String[] { booth_id }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	public Cursor getBoothByExhibitorId(String exhibitor_id) {
		// An exhibitor can have several booth rows; the cursor starts on the first.
		String where = KEY_EXHIBITOR_ID + "=?";
		Cursor c =	db.query(true, BOOTH_DB_BOOTH_INFO_TABLE, ALL_BOOTH_KEYS,
							where,
							new String[] { exhibitor_id }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}

	public Cursor getBoothByEventId(String event_id) {
		String where = KEY_EVENT_ID + "=?";
		Cursor c =	db.query(true, BOOTH_DB_BOOTH_INFO_TABLE, ALL_BOOTH_KEYS,
							where,
							new String[] { event_id }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}


	public boolean updateBoothRow(long rowID, String booth_id, 
											String exhibitor_id,
											String event_id,
											String booth_number,
											String booth_size,
											String booth_type,
											String number_of_exhibitor,
											String rental,
											String cell_string,
											String floor_plan_id) {
		
		// Rewrites all ten fields of the row chosen by row id; false when no such row exists.
		String where = KEY_BOOTH_ROWID + "=" + rowID;

		ContentValues args = new ContentValues();
		
		args.put(KEY_BOOTH_ID, booth_id);
		args.put(KEY_EXHIBITOR_ID, exhibitor_id);
		args.put(KEY_EVENT_ID, event_id);
			
		args.put(KEY_BOOTH_NUMBER, booth_number);
		args.put(KEY_BOOTH_SIZE, booth_size);
		args.put(KEY_BOOTH_TYPE, booth_type);
		args.put(KEY_NUMBER_OF_EXHIBITOR, number_of_exhibitor);
		args.put(KEY_RENTAL, rental);
		args.put(KEY_CELL_STRING, cell_string);
		args.put(KEY_FLOOR_PLAN_ID, floor_plan_id);

		return db.update(BOOTH_DB_BOOTH_INFO_TABLE, args, where, null) != 0;
	}
}
