/*
 * Caches booth data from a JSON API response in one SQLite table and reads it back by event id and
 * booth id. After open() sets db, insertUpdateBoothWithAPIResult parses the shared static
 * LocalVariable_V2.boothResult, so that field must be filled before the call. It writes every
 * booth in one transaction and replaces an existing row with the same booth_id in place. The query
 * methods return cursors positioned on the first row, with columns in ALL_BOOTH_KEYS order to
 * match the COL_* indices. The nested helper creates the table on first open and recreates it when
 * the version changes.
 */
package com.quaverix.isi.storage_v2;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoothDBAdapter_v2 {

	public static final String KEY_BOOTH_ROW_ID = "_id_booth";
	public static final String KEY_BOOTH_ID = "booth_id";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_BOOTH_NAME = "name";
	public static final String KEY_BOOTH_CODE = "code";
	public static final String KEY_BOOTH_PARENT = "parent";
	public static final String KEY_SUB_BOOTH = "sub_booth";
	public static final String KEY_EXHIBITOR = "exhibitor";
	public static final String KEY_TYPE = "type";
	public static final String KEY_LAST_UPDATE = "last_update";

	/**
	 * Each index is the position of its key in ALL_BOOTH_KEYS, the projection used by every query
	 * here.
	 */
	public static final int COL_BOOTH_ROW_ID = 0;
	public static final int COL_BOOTH_ID = 1;
	public static final int COL_EVENT_ID = 2;
	public static final int COL_BOOTH_NAME = 3;
	public static final int COL_BOOTH_CODE = 4;
	public static final int COL_BOOTH_PARENT = 5;
	public static final int COL_SUB_BOOTH = 6;
	public static final int COL_EXHIBITOR = 7;
	public static final int COL_TYPE = 8;
	public static final int COL_LAST_UPDATE = 9;

	public static final String[] ALL_BOOTH_KEYS = new String[] {
			KEY_BOOTH_ROW_ID, KEY_BOOTH_ID, KEY_EVENT_ID, KEY_BOOTH_NAME,
			KEY_BOOTH_CODE, KEY_BOOTH_PARENT, KEY_SUB_BOOTH, KEY_EXHIBITOR,
			KEY_TYPE, KEY_LAST_UPDATE };

	// DB info : it's name, and the table we are using (just one).
	public static final String BOOTH_DB_NAME = "BoothDb_v2";
	public static final String BOOTH_DB_INFO_TABLE = "BoothTable";

	// Track DB version if a new version of your app changes the format.
	public static final int BOOTH_DB_VERSION = 1;

	private static final String TAG = "BoothDBAdapter_v2";

	// SQL Statement to create a new database.
	private static final String BOOTH_DB_CREATE_SQL = "create table "
			+ BOOTH_DB_INFO_TABLE + " (" + KEY_BOOTH_ROW_ID
			+ " integer primary key autoincrement, " + KEY_BOOTH_ID
			+ " text not null, " + KEY_EVENT_ID + " text not null, "
			+ KEY_BOOTH_NAME + " text not null, " + KEY_BOOTH_CODE
			+ " text not null, " + KEY_BOOTH_PARENT + " text not null, "
			+ KEY_SUB_BOOTH + " text not null, " + KEY_EXHIBITOR
			+ " text not null, " 
			+ KEY_TYPE + " text not null, "
			+ KEY_LAST_UPDATE + " text not null " + "" + ");";

	private SQLiteDatabase db;
	/**
	 * Kept so the string resource used as the fallback booth type can be read during inserts.
	 */
	private final Context context;
	private DatabaseHelper boothDBHelper;

	public BoothDBAdapter_v2(Context _context) {
		this.context = _context;
		boothDBHelper = new DatabaseHelper(context);
	}

	// Open DB connection.
	public BoothDBAdapter_v2 open() {
		// Sets db, which every method except the constructor and close() needs, so open() must be
		// called first.
		db = boothDBHelper.getWritableDatabase();
		return this;
	}

	// Close DB connection.
	public void close() {
		boothDBHelper.close();
	}

	/**
	 * Returns "store_success" when the status is 200 and a result array is present, and also for
	 * any other status, in which case nothing is written. Returns "store_failed" when the response
	 * cannot be parsed, has no status, or has status 200 without a result array.
	 */
	public String insertUpdateBoothWithAPIResult() {
		String result = "store_failed";
		// All booth writes share one transaction so they commit together. The success mark below
		// is also set after a caught JSON error, so rows written before that error are kept. Any
		// other exception skips the mark, and endTransaction then rolls everything back.
		db.beginTransaction();
		try {
		String response = LocalVariable_V2.boothResult;
		String status = "null";

		try {

			JSONObject mainObj = new JSONObject(response);

			// getString throws if status is missing, which jumps to the outer catch with result
			// still "store_failed".
			status = mainObj.getString("status");

			if (status.equals("200")) {
				// Status is OK - insert or replace every booth of the result.
				try {
					JSONArray allEventObj = mainObj.getJSONArray("result");
					for (int i = 0; i < allEventObj.length(); i++) {

						// Each field falls back to the literal text "null" when it is missing,
						// which satisfies the not null columns; an unreadable element at index i
						// leaves all of its fields as "null" instead of ending the loop.
						String boothId = "null";
						try {
							boothId = allEventObj.getJSONObject(i).getString(
									"id");
						} catch (JSONException e) {
						}

						String eventId = "null";
						try {
							eventId = allEventObj.getJSONObject(i).getString(
									"event_id");
						} catch (JSONException e) {
						}
						
						String name = "null";
						try {
							name = allEventObj.getJSONObject(i).getString(
									"name");
						} catch (JSONException e) {
						}
						
						String code = "null";
						try {
							code = allEventObj.getJSONObject(i).getString(
									"code");
						} catch (JSONException e) {
						}
						
						String parent = "null";
						try {
							parent = allEventObj.getJSONObject(i).getString(
									"parent");
						} catch (JSONException e) {
						}

						// sub_booth and exhibitors are stored as the JSON text of their arrays,
						// for example "[]" for an empty list, so readers must parse them again.
						String sub_booth = "null";
						try {
							sub_booth = allEventObj.getJSONObject(i)
									.getJSONArray("sub_booth").toString();
						} catch (JSONException e) {
						}
						
						String exhibitor = "null";
						try {
							exhibitor = allEventObj.getJSONObject(i)
									.getJSONArray("exhibitors").toString();
						} catch (JSONException e) {
						}

						String type = "null";
						try {
							type = allEventObj.getJSONObject(i).getString("type");
						} catch (JSONException e) {
							e.printStackTrace();
							// A booth with no type gets the localized exhibitor label from
							// resources instead of "null".
							type = context.getString(R.string.exhibitor_full_cap);
						}

						// create a sql prepared statement; the existing row id is
						// looked up so that the booth row is replaced in place
						String sql = "INSERT OR REPLACE INTO "
								+ BOOTH_DB_INFO_TABLE + " ("
								+ KEY_BOOTH_ROW_ID + "," + KEY_BOOTH_ID + ","
								+ KEY_EVENT_ID + "," + KEY_BOOTH_NAME + ","
								+ KEY_BOOTH_CODE + "," + KEY_BOOTH_PARENT
								+ "," + KEY_SUB_BOOTH + "," + KEY_EXHIBITOR
								+ ","
								+ KEY_TYPE + "," + KEY_LAST_UPDATE
								+ ") VALUES ( (" + "SELECT " + KEY_BOOTH_ROW_ID
								+ " FROM " + BOOTH_DB_INFO_TABLE + " WHERE "
								+ KEY_BOOTH_ID + " = " + DatabaseUtils.sqlEscapeString(boothId) + ")" + ", "
								+ "?," + "?," + "?," + "?," + "?," + "?," + "?,"
								+ "?," + "?" + ");";
						// boothId is embedded through sqlEscapeString, which quotes it and doubles
						// any inner quotes, so each booth compiles its own statement. When no row
						// has that booth_id, the subselect yields NULL and the integer primary key
						// gets a new id. For example, booth "B7" stored as row 3 is rewritten as
						// row 3, while a new "B8" is appended.
						SQLiteStatement statement = db.compileStatement(sql);
						// Placeholders 1 to 9 follow the column list after the row id; bindString
						// rejects null, which the "null" defaults above prevent.
						statement.clearBindings();
						// Bind the values
						statement.bindString(1, boothId);
						statement.bindString(2, eventId);
						statement.bindString(3, name); // booth_name
						statement.bindString(4, code);// booth_code
						statement.bindString(5, parent);// booth_parent
						statement.bindString(6, sub_booth);// sub_booth
						statement.bindString(7, exhibitor);// exhibitors of the booth
						statement.bindString(8, type); 
					    // last_update is always written as the text "null", never as a real time.
					    statement.bindString(9, "null");// last_update
						statement.execute();
						// Each statement is closed here because a new one is compiled for every
						// booth.
						statement.close();

					}
					// Reached only after every element of the array has been written.
					result = "store_success";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A status other than 200 counts as success and leaves the stored booths
				// untouched.
				result = "store_success";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		db.setTransactionSuccessful();
		} finally {
		// Commits if setTransactionSuccessful ran, and otherwise rolls back every write made in
		// this call.
		db.endTransaction();
		}
		return result;
	}

	// Return a cursor to a query for all booths of the event with event_id
	public Cursor getBoothByEventId(String event_id) {
		// The event id is bound as an argument; the result holds every booth of the event, and the
		// cursor sits before the first row when none match.
		String where = KEY_EVENT_ID + "=?";
		Cursor c = db.query(true, BOOTH_DB_INFO_TABLE, ALL_BOOTH_KEYS, where,
				new String[] { event_id }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// Return a cursor to a query for the booth with booth_id
	public Cursor getBoothByBoothId(String booth_id) {
		// The insert path replaces rows by booth_id, so rows written through this adapter give at
		// most one match here.
		String where = KEY_BOOTH_ID + "=?";
		Cursor c = db.query(true, BOOTH_DB_INFO_TABLE, ALL_BOOTH_KEYS, where,
				new String[] { booth_id }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// Return a cursor to a query for the booth with event_id and booth_id
	public Cursor getBoothByEventIdBoothId(String event_id, String booth_id) {
		// Narrows the booth_id lookup to one event; an empty cursor means the booth is absent or
		// is stored under another event.
		String where = KEY_EVENT_ID + "=?" + " AND " + KEY_BOOTH_ID
				+ "=?";
		Cursor c = db.query(true, BOOTH_DB_INFO_TABLE, ALL_BOOTH_KEYS, where,
				new String[] { event_id, booth_id }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// This class is used to create/upgrade the DB provider
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The version passed here decides whether onUpgrade runs on the next open.
			super(context, BOOTH_DB_NAME, null, BOOTH_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs once, when getWritableDatabase first creates the database file.
			db.execSQL(BOOTH_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// for now, just create a new one
			db.execSQL("DROP TABLE IF EXISTS " + BOOTH_DB_INFO_TABLE);
			// Recreates the table empty, so booths return only after the next API result is
			// stored.
			onCreate(db);
		}
	}
}
