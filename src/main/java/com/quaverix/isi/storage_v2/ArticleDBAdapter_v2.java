/*
 * Stores articles in one table of a private SQLite database and returns them as cursors. A caller
 * builds the adapter, calls open() to set db, then inserts, updates, queries or deletes rows, and
 * calls close() when done. Every method except the constructor and close() uses db, so open() must
 * come first. The nested helper creates the table on first open and drops and recreates it when
 * the version changes, which loses all stored rows. Queries project ALL_KEYS, so the COL_*
 * constants index the returned cursor's columns.
 */
package com.quaverix.isi.storage_v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaverix.isi.LocalVariable_V2;

public class ArticleDBAdapter_v2 {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_ARTICLE_ID = "articlet_id";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_LAYOUT_GROUP_ID = "layout_group_id";
	public static final String KEY_PERMISSION_ID = "permission_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE = "value";
	public static final String KEY_CODE = "code";
	public static final String KEY_FEATURE = "feature";
	public static final String KEY_CREATE_DATE = "create_date";
	public static final String KEY_UPDATE_DATE = "update_date";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_LANGUAGE = "language";
	/**
	 * menu_id is the only column left out of ALL_KEYS and the COL_* indices, so query cursors
	 * never contain it; it is written only by inserRowWithObj and used only as a filter in
	 * getRowByEventId and deleteRowByEventId.
	 */
	public static final String KEY_MENU_ID = "menu_id";

	/**
	 * Each COL_* value is the position of its key in ALL_KEYS, which every query here passes as
	 * its projection; for example, getString(COL_NAME) reads column 5, name, so reordering
	 * ALL_KEYS means renumbering these.
	 */
	public static final int COL_ROWID = 0;
	public static final int COL_ARTICLE_ID = 1;
	public static final int COL_APP_ID = 2;
	public static final int COL_LAYOUT_GROUP_ID = 3;
	public static final int COL_PERMISSION_ID = 4;
	public static final int COL_NAME = 5;
	public static final int COL_VALUE = 6;
	public static final int COL_CODE = 7;
	public static final int COL_FEATURE = 8;
	public static final int COL_CREATE_DATE = 9;
	public static final int COL_UPDATE_DATE = 10;
	public static final int COL_EVENT_ID = 11;
	public static final int COL_LANGUAGE = 12;

	public static final String[] ALL_KEYS = new String[] { KEY_ROWID,
			KEY_ARTICLE_ID, KEY_APP_ID, KEY_LAYOUT_GROUP_ID, KEY_PERMISSION_ID,
			KEY_NAME, KEY_VALUE, KEY_CODE, KEY_FEATURE, KEY_CREATE_DATE,
			KEY_UPDATE_DATE, KEY_EVENT_ID, KEY_LANGUAGE };

	// DB info : it's name, and the table we are using (just one).
	public static final String ARTICLE_DB_V2_NAME = "ArticleDb_v2";
	public static final String ARTICLE_DB_V2_TABLE = "ArticleTable";

	// Track DB version
	public static final int ARTICLE_DB_VERSION = 3;

	/**
	 * Set by open() and null until then, so calling any query or write before open() fails with a
	 * NullPointerException.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper dBHelper;

	@SuppressWarnings("unused")
	private static final String TAG = "ArticleDBAdapter_v2";

	/**
	 * Only builds the helper; no database file is opened or created until open() is called.
	 */
	public ArticleDBAdapter_v2(Context context) {
		dBHelper = new DatabaseHelper(context);
	}

	// Open DB connection.
	public ArticleDBAdapter_v2 open() {
		// getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade
		// when the stored version is lower than ARTICLE_DB_VERSION.
		db = dBHelper.getWritableDatabase();
		return this;
	}

	// Close DB connection.
	public void close() {
		// Closing the helper also closes the handle held in db, so open() must be called again
		// before the adapter is reused.
		dBHelper.close();
	}

	// Add a new set of values to the database.
	public long insertRow(String articleId, String appId,
			String layoutGroupId, String permissionId, String name,
			String value, String code, String feature, String createDate,
			String updateDate, String eventId, String language) {
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		// Every column set here is declared text not null, so a null argument makes the insert
		// fail and return -1 instead of a row id; menu_id is not set and stays NULL.
		initialValues.put(KEY_ARTICLE_ID, articleId);
		initialValues.put(KEY_APP_ID, appId);
		initialValues.put(KEY_LAYOUT_GROUP_ID, layoutGroupId);
		initialValues.put(KEY_PERMISSION_ID, permissionId);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_VALUE, value);
		initialValues.put(KEY_CODE, code);
		initialValues.put(KEY_FEATURE, feature);
		initialValues.put(KEY_CREATE_DATE, createDate);
		initialValues.put(KEY_UPDATE_DATE, updateDate);
		initialValues.put(KEY_EVENT_ID, eventId);
		initialValues.put(KEY_LANGUAGE, language);

		// Insert it into the database.
		return db.insert(ARTICLE_DB_V2_TABLE, null, initialValues);
	}
	
	/**
	 * Works like insertRow but reads its values from an articleObj and also sets menu_id. Only
	 * rows stored this way can match the menu filter in getRowByEventId and deleteRowByEventId,
	 * because SQL "= ?" never matches NULL. Returns the new row id, or -1 on failure.
	 */
	public long inserRowWithObj(LocalVariable_V2.articleObj articleResult) {
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ARTICLE_ID, articleResult.id);
		initialValues.put(KEY_APP_ID, articleResult.appId);
		initialValues.put(KEY_LAYOUT_GROUP_ID, articleResult.layoutGroupId);
		initialValues.put(KEY_PERMISSION_ID, articleResult.permissionId);
		initialValues.put(KEY_NAME, articleResult.name);
		initialValues.put(KEY_VALUE, articleResult.value);
		initialValues.put(KEY_CODE, articleResult.code);
		initialValues.put(KEY_FEATURE, articleResult.featured);
		initialValues.put(KEY_CREATE_DATE, articleResult.createTime);
		initialValues.put(KEY_UPDATE_DATE, articleResult.updateTime);
		initialValues.put(KEY_EVENT_ID, articleResult.eventId);
		initialValues.put(KEY_LANGUAGE, articleResult.language);
		initialValues.put(KEY_MENU_ID, articleResult.menuId);

		// Insert it into the database.
		return db.insert(ARTICLE_DB_V2_TABLE, null, initialValues);
	}

	// Change an existing row to be equal to new data.
	public boolean updateRow(long rowId, String articleId, String appId,
			String layoutGroupId, String permissionId, String name,
			String value, String code, String feature, String createDate,
			String updateDate, String eventId, String language) {
		// rowId is a long, so concatenating it cannot break the clause; _id is the primary key, so
		// at most one row changes.
		String where = KEY_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ARTICLE_ID, articleId);
		newValues.put(KEY_APP_ID, appId);
		newValues.put(KEY_LAYOUT_GROUP_ID, layoutGroupId);
		newValues.put(KEY_PERMISSION_ID, permissionId);
		newValues.put(KEY_NAME, name);
		newValues.put(KEY_VALUE, value);
		newValues.put(KEY_CODE, code);
		newValues.put(KEY_FEATURE, feature);
		newValues.put(KEY_CREATE_DATE, createDate);
		newValues.put(KEY_UPDATE_DATE, updateDate);
		newValues.put(KEY_EVENT_ID, eventId);
		newValues.put(KEY_LANGUAGE, language);

		@SuppressWarnings("static-access")
		int update = db.update(ARTICLE_DB_V2_TABLE, newValues, where, null);
		// update returns the number of rows changed, so true means a row with rowId existed;
		// menu_id is not among the new values and keeps whatever it held.
		return update != 0;
	}

	// Return a cursor to a query for the rows of an app in a language.
	public Cursor getRowByAppId(String app_id, String language) {
		// Both values are bound as ? arguments rather than concatenated into the clause.
		String where = KEY_APP_ID + "=?" + " AND "+ KEY_LANGUAGE + " = ?";
		String[] whereArgs = new String[] { app_id, language };
		// distinct is true, but the unique _id is among the projected columns, so no two rows
		// collapse into one.
		Cursor c = db.query(true, ARTICLE_DB_V2_TABLE, ALL_KEYS, where, whereArgs, null, null, null, null);
		if (c != null) {
			// Leaves the cursor on the first row; when nothing matches, moveToFirst returns false
			// and the cursor stays before the first row, so callers must check getCount() before
			// reading.
			c.moveToFirst();
		}
		return c;
	}

	// Return a cursor to a query for the rows of one menu of an event in a language.
	public Cursor getRowByEventId(String event_id, String menu_id, String language) {
		// Matches only rows whose event, menu and language all equal the arguments; for example,
		// ("5", "2", "en") returns the rows stored with event_id 5, menu_id 2 and language en.
		String where = KEY_EVENT_ID + "=?" + " AND " + KEY_MENU_ID + " = ?" + " AND " + KEY_LANGUAGE + " = ?";
		String[] whereArgs = new String[] { event_id, menu_id, language };
		Cursor c = db.query(true, ARTICLE_DB_V2_TABLE, ALL_KEYS, where, whereArgs, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// Delete the rows of one menu of an event in a language.
	public void deleteRowByEventId(String event_id, String menu_id, String language) {
		String where = KEY_EVENT_ID + "=?" + " AND " + KEY_MENU_ID + " = ?" + " AND " + KEY_LANGUAGE + " = ?";
		// The count returned by delete is discarded, so the caller cannot tell whether any row
		// matched.
		db.delete(ARTICLE_DB_V2_TABLE, where, new String[] { event_id, menu_id, language });
	}

	// Return a cursor to a query for all rows.
	public Cursor getAllRows() {
		// There is no selection, so every row in the table is returned, and the cursor is placed
		// on the first row as in the other queries.
		Cursor c = db.query(true, ARTICLE_DB_V2_TABLE, ALL_KEYS, null, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// This class is used to create/upgrade the DB provider
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The null factory gives standard cursors, and the version passed here decides whether
			// onUpgrade runs.
			super(context, ARTICLE_DB_V2_NAME, null, ARTICLE_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs once, when getWritableDatabase first creates the database file.
			db.execSQL(ARTICLE_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// for now, just create a new one
			db.execSQL("DROP TABLE IF EXISTS " + ARTICLE_DB_V2_TABLE);
			// The table is recreated empty, so a version bump discards every stored article until
			// the articles are inserted again.
			onCreate(db);
		}
	}



	// SQL Statement to create a new database.
	private static final String ARTICLE_DB_CREATE_SQL = "create table "
			+ ARTICLE_DB_V2_TABLE
			+ " (" + KEY_ROWID 
			+ " integer primary key autoincrement, "
			+ KEY_ARTICLE_ID + " text not null, " 
			+ KEY_APP_ID + " text not null, "
			+ KEY_LAYOUT_GROUP_ID + " text not null, "
			+ KEY_PERMISSION_ID + " text not null, " 
			+ KEY_NAME + " text not null, "
			+ KEY_VALUE + " text not null, " 
			+ KEY_CODE + " text not null, "
			+ KEY_FEATURE + " text not null, " 
			+ KEY_CREATE_DATE + " text not null, "
			+ KEY_UPDATE_DATE + " text not null, " 
			+ KEY_EVENT_ID + " text not null, "
			+ KEY_LANGUAGE + " text not null, " 
			+ KEY_MENU_ID + " text "
			+ "" + ");";

}
