/*
 * Stores events, their menus and a per-event selection record (event id plus language) in a
 * three-table SQLite database on the device. The constructor only builds the helper; open() must
 * be called before any read or write, because every other method uses the db field that only
 * open() sets. The query methods hand back cursors already moved to the first row, and the caller
 * owns and must close them. Menu rows are written in bulk by insertUpdateMenuRowWithObj. That
 * method keys rows on menu_id, so writing the same menu again updates its row instead of adding a
 * second one.
 */
package com.quaverix.isi.storage_v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quaverix.isi.LocalVariable_V2;

import org.json.JSONException;

import java.util.ArrayList;

public class EventDBAdapter_v2 {
	/*TABLE eventInfo*/
	public static final int COL_ROWID = 0;
	/**
	 * Cursor positions for rows read with ALL_KEYS, where position 0 is _id. Each value must equal
	 * the index of its key in ALL_KEYS, or a getter that uses it reads the wrong column.
	 */
	public static final int COL_EVENT_ID = 1;
	public static final int COL_APP_ID = 2;
	public static final int COL_SEQUENCE_ID = 3;
	public static final int COL_EVENT_NAME = 4;
	public static final int COL_EVENT_DESCRIPTION = 5;
	public static final int COL_EVENT_CODE = 6;
	public static final int COL_EVENT_LOCATION = 7;
	public static final int COL_EVENT_PARAMETER = 8;
	public static final int COL_EVENT_START_DATE_TIME = 9;
	public static final int COL_EVENT_END_DATE_TIME = 10;
	public static final int COL_EVENT_CATEGORY_ID = 11;
	public static final int COL_IS_DELETED = 12;
	public static final int COL_STATUS = 13;
	public static final int COL_LAST_UPDATE = 14;
	public static final int COL_EVENT_LOGO = 15;
	public static final int COL_IS_DISPLAY = 16;

	public static final String KEY_ROWID = "_id";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_SEQUENCE_ID = "sequesnce_id";
	public static final String KEY_EVENT_NAME = "event_name";
	public static final String KEY_EVENT_DESCRIPTION = "event_description";
	public static final String KEY_EVENT_CODE = "code";
	public static final String KEY_EVENT_LOCATION = "location";
	public static final String KEY_EVENT_PARAMENTER = "parameter";
	public static final String KEY_EVENT_START_DATE_TIME = "start_date_time";
	public static final String KEY_EVENT_END_DATE_TIME = "end_date_time";
	public static final String KEY_EVENT_CATEGORY_ID = "category_id";
	public static final String KEY_IS_DELETED = "is_deleted";
	public static final String KEY_STATUS = "status";
	public static final String KEY_LAST_UPDATE = "last_update";
	public static final String KEY_EVENT_LOGO = "event_logo";
	public static final String KEY_IS_DISPLAY = "is_display";

	/*MENU*/
	public static final int COL_MENU_ROW_ID = 0;
	/**
	 * Positions within ALL_MENU_KEY. deleteMenuByEventId reads menu_event_id through
	 * COL_MENU_EVENT_ID (2), so reordering ALL_MENU_KEY without updating these breaks that match.
	 */
	public static final int COL_MENU_ID = 1;
	public static final int COL_MENU_EVENT_ID = 2;
	public static final int COL_MENU_NAME = 3;
	public static final int COL_PARENT = 4;
	public static final int COL_MENU_TYPE_ID = 5;
	public static final int COL_MENU_TYPE_NAME = 6;
	public static final int COL_PARAMETER = 7;
	public static final int COL_MENU_IMAGE_URL = 8;
	public static final int COL_ORDER = 9;
	public static final int COL_CHILDREN = 10;
	public static final int COL_REQUIRED_LOGIN = 11;
	public static final int COL_EXTERNAL_LINK = 12;
	public static final int COL_HOME_PAGE = 13;

	public static final String KEY_MENU_ROW_ID = "_id";
	public static final String KEY_MENU_ID = "menu_id";
	public static final String KEY_MENU_EVENT_ID = "menu_event_id";
	public static final String KEY_MENU_NAME = "name";
	public static final String KEY_PARENT = "parent";
	public static final String KEY_MENU_TYPE_ID = "menu_type_id";
	public static final String KEY_MENU_TYPE_NAME = "menu_type_name";
	public static final String KEY_PARAMETER = "parameter";
	public static final String KEY_MENU_IMAGE_URL = "menu_image_url";
	public static final String KEY_ORDER = "menu_order";
	public static final String KEY_CHILDREN = "children";
	public static final String KEY_REQUIRED_LOGIN = "required_login";
	public static final String KEY_EXTERNAL_LINK = "external_link";
	public static final String KEY_HOME_PAGE = "home_page";

	/* SelectedTable */
	public static final int COL_SELECTED_ROW_ID = 0;
	/**
	 * Positions within ALL_SELECTED_EVENT_KEY for cursors from getSelectedByEventId.
	 */
	public static final int COL_SELECTED_EVENT_ID = 1;
	public static final int COL_SELECTED_LANGUAGE = 2;

	public static final String KEY_SELECTED_ROW_ID = "_id";
	public static final String KEY_SELECTED_EVENT_ID = "selected_event_id";
	public static final String KEY_SELECTED_LANGUAGE = "selected_language";

	private static final String TAG = EventDBAdapter_v2.class.getSimpleName();

	public static final String EVENT_DB_V2_NAME = "EventDb_v2";
	public static final String EVENT_DB_V2_INFO_TABLE = "EventInfoTable";
	public static final String EVENT_DB_V2_MENU_TABLE = "MenuTable";
	public static final String EVENT_DB_V2_SELECTED_TABLE = "SelectedTable";
	/**
	 * Raising this number makes the helper run onUpgrade on the next open. That drops all three
	 * tables, so every stored event, menu and selection is lost.
	 */
	public static final int EVENT_DB_VERSION = 10;

	/**
	 * Every column, dates and flags included, is stored as text and declared not null. A null
	 * value for any field therefore fails at the database level.
	 */
	private static final String EVENT_DB_CREATE_SQL =
			"create table " + EVENT_DB_V2_INFO_TABLE
					+ " (" + KEY_ROWID + " integer primary key autoincrement, " 
					+ KEY_EVENT_ID + " text not null, " 
					+ KEY_APP_ID + " text not null, "
					+ KEY_SEQUENCE_ID + " text not null, "
					+ KEY_EVENT_NAME + " text not null, "
					+ KEY_EVENT_DESCRIPTION + " text not null, "
					+ KEY_EVENT_CODE + " text not null, "
					+ KEY_EVENT_LOCATION + " text not null, "
					+ KEY_EVENT_PARAMENTER + " text not null, "
					+ KEY_EVENT_START_DATE_TIME + " text not null, " 
					+ KEY_EVENT_END_DATE_TIME + " text not null, "
					+ KEY_EVENT_CATEGORY_ID + " text not null, "
					+ KEY_IS_DELETED + " text not null, "
					+ KEY_STATUS + " text not null, "
					+ KEY_LAST_UPDATE + " text not null, "
					+ KEY_EVENT_LOGO + " text not null, "
					+ KEY_IS_DISPLAY + " text not null" + " );";
	
	/**
	 * _id is the row key; menu_id is the key supplied by the caller. insertUpdateMenuRowWithObj
	 * relies on finding at most one row per menu_id.
	 */
	private static final String EVENT_DB_MENU_CREATE_SQL =
			"create table"+ " " + EVENT_DB_V2_MENU_TABLE
					+ " (" + KEY_MENU_ROW_ID + " integer primary key autoincrement, "
					+ KEY_MENU_ID + " text not null, "
					+ KEY_MENU_EVENT_ID + " text not null, "
					+ KEY_MENU_NAME + " text not null, "
					+ KEY_PARENT + " text not null, "
					+ KEY_MENU_TYPE_ID + " text not null, "
					+ KEY_MENU_TYPE_NAME + " text not null, "
					+ KEY_PARAMETER + " text not null, "
					+ KEY_MENU_IMAGE_URL + " text not null, "
					+ KEY_ORDER + " text not null, "
					+ KEY_CHILDREN + " text not null, "
					+ KEY_REQUIRED_LOGIN + " text not null, "
					+ KEY_EXTERNAL_LINK + " text not null, "
					+ KEY_HOME_PAGE + " text not null" + " );";

	/**
	 * Nothing stops two rows sharing a selected_event_id. Repeated calls to insertSelectedRow for
	 * one event add rows rather than replace one.
	 */
	private static final String EVENT_DB_SELECT_EVENT_CREATE_SQL =
			"create table"+ " " + EVENT_DB_V2_SELECTED_TABLE
					+ " (" + KEY_SELECTED_ROW_ID + " integer primary key autoincrement, "
					+ KEY_SELECTED_EVENT_ID + " text not null, "
					+ KEY_SELECTED_LANGUAGE + " text not null" + " );";

	/**
	 * Projection for all event-table queries; its order defines the COL_ positions above.
	 */
	public static final String[] ALL_KEYS = new String[]{
			KEY_ROWID, 
			KEY_EVENT_ID,
			KEY_APP_ID, 
			KEY_SEQUENCE_ID, 
			KEY_EVENT_NAME, 
			KEY_EVENT_DESCRIPTION, 
			KEY_EVENT_CODE, 
			KEY_EVENT_LOCATION, 
			KEY_EVENT_PARAMENTER, 
			KEY_EVENT_START_DATE_TIME,
			KEY_EVENT_END_DATE_TIME,
			KEY_EVENT_CATEGORY_ID,
			KEY_IS_DELETED,
			KEY_STATUS,
			KEY_LAST_UPDATE,
			KEY_EVENT_LOGO,
			KEY_IS_DISPLAY};
			
	public static final String[] ALL_MENU_KEY = new String[]{
			KEY_MENU_ROW_ID,
			KEY_MENU_ID,
			KEY_MENU_EVENT_ID,
			KEY_MENU_NAME,
			KEY_PARENT,
			KEY_MENU_TYPE_ID,
			KEY_MENU_TYPE_NAME,
			KEY_PARAMETER,
			KEY_MENU_IMAGE_URL,
			KEY_ORDER,
			KEY_CHILDREN,
			KEY_REQUIRED_LOGIN,
			KEY_EXTERNAL_LINK,
			KEY_HOME_PAGE};

	public static final String[] ALL_SELECTED_EVENT_KEY = new String[] {
			KEY_SELECTED_ROW_ID,
			KEY_SELECTED_EVENT_ID,
			KEY_SELECTED_LANGUAGE};

	/**
	 * Null until open() runs; close() does not clear it.
	 */
	private DatabaseHelper eventDBHelper;
	private SQLiteDatabase db;

	/**
	 * Opens nothing; open() must follow before any data call.
	 */
	public EventDBAdapter_v2(Context context){
		eventDBHelper = new DatabaseHelper(context);
	}
	
	
	/**
	 * Creates the schema on first use and rebuilds it from scratch when EVENT_DB_VERSION changes.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(Context context){
			super(context, EVENT_DB_V2_NAME, null, EVENT_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All three tables are created together, so a fresh database always has the full
			// schema.
			db.execSQL(EVENT_DB_CREATE_SQL);
			db.execSQL(EVENT_DB_MENU_CREATE_SQL);
			db.execSQL(EVENT_DB_SELECT_EVENT_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// The old and new versions are ignored: any upgrade, from any version, wipes all data
			// and recreates the tables through onCreate.
			db.execSQL("DROP TABLE IF EXISTS" + " " + EVENT_DB_V2_INFO_TABLE);
			db.execSQL("DROP TABLE IF EXISTS" + " " + EVENT_DB_V2_MENU_TABLE);
			db.execSQL("DROP TABLE IF EXISTS" + " " + EVENT_DB_V2_SELECTED_TABLE);
			onCreate(db);
		}
		
	}
	/**
	 * getWritableDatabase creates or upgrades the file if needed. Returning this allows new
	 * EventDBAdapter_v2(ctx).open() in one expression.
	 */
	public EventDBAdapter_v2 open (){
		db = eventDBHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes the database held by the helper. Calls through this adapter after that need another
	 * open().
	 */
	public void close (){
		eventDBHelper.close();
	}
	
	/**
	 * Adds one event row with every column filled. A null argument puts SQL NULL into a not-null
	 * column, so the insert fails.
	 */
	public long insertRow (String eventId, String appId, String sequenceId,
			String eventName, String eventDescription, String eventCode,
			String eventLocation, String eventParameter,
			String eventStartDateTime, String eventEndDateTime,
			String eventCatId, String isDeleted,
			String status, String lastUpdate,
			String eventLogo, String isDisplay) throws JSONException {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EVENT_ID, eventId);
		initialValues.put(KEY_APP_ID, appId);
		initialValues.put(KEY_SEQUENCE_ID, sequenceId);
		initialValues.put(KEY_EVENT_NAME, eventName);
		initialValues.put(KEY_EVENT_DESCRIPTION, eventDescription);
		initialValues.put(KEY_EVENT_CODE, eventCode);
		initialValues.put(KEY_EVENT_LOCATION, eventLocation);
		initialValues.put(KEY_EVENT_PARAMENTER, eventParameter);
		initialValues.put(KEY_EVENT_START_DATE_TIME, eventStartDateTime);
		initialValues.put(KEY_EVENT_END_DATE_TIME, eventEndDateTime);
		initialValues.put(KEY_EVENT_CATEGORY_ID, eventCatId);
		initialValues.put(KEY_IS_DELETED, isDeleted);
		initialValues.put(KEY_STATUS, status);
		initialValues.put(KEY_LAST_UPDATE, lastUpdate);
		initialValues.put(KEY_EVENT_LOGO, eventLogo);
		initialValues.put(KEY_IS_DISPLAY, isDisplay);

		// insert returns the new _id, or -1 when the row could not be written.
		return db.insert(EVENT_DB_V2_INFO_TABLE, null, initialValues);
	}

	/**
	 * Overwrites every stored column of the row whose _id is row; passing a nonexistent id changes
	 * nothing.
	 */
	public boolean updateRow (long row, String eventId, String appId, String sequenceId,
			String eventName, String eventDescription, String eventCode,
			String eventLocation, String eventParameter,
			String eventStartDateTime, String eventEndDateTime,
			String eventCatId, String isDeleted,
			String status, String lastUpdate,
			String eventLogo, String isDisplay) throws JSONException {

		// row is a long, so concatenating it yields only a number, e.g. "_id=5".
		String where = KEY_ROWID + "=" + row;

		ContentValues newValue = new ContentValues();
		newValue.put(KEY_EVENT_ID, eventId);
		newValue.put(KEY_APP_ID, appId);
		newValue.put(KEY_SEQUENCE_ID, sequenceId);
		newValue.put(KEY_EVENT_NAME, eventName);
		newValue.put(KEY_EVENT_DESCRIPTION, eventDescription);
		newValue.put(KEY_EVENT_CODE, eventCode);
		newValue.put(KEY_EVENT_LOCATION, eventLocation);
		newValue.put(KEY_EVENT_PARAMENTER, eventParameter);
		newValue.put(KEY_EVENT_START_DATE_TIME, eventStartDateTime);
		newValue.put(KEY_EVENT_END_DATE_TIME, eventEndDateTime);
		newValue.put(KEY_EVENT_CATEGORY_ID, eventCatId);
		newValue.put(KEY_IS_DELETED, isDeleted);
		newValue.put(KEY_STATUS, status);
		newValue.put(KEY_LAST_UPDATE, lastUpdate);
		newValue.put(KEY_EVENT_LOGO, eventLogo);
		newValue.put(KEY_IS_DISPLAY, isDisplay);


		// True when at least one row matched and was updated. An unknown row id gives 0 and so
		// false.
		return db.update(EVENT_DB_V2_INFO_TABLE, newValue, where, null) != 0;
	}
	
	/**
	 * Matches app_id through a bound argument; the query is distinct and returns all event
	 * columns.
	 */
	public Cursor getRowByAppId(String appId){
		String where = KEY_APP_ID + "=?";

		Cursor mCursor =
				db.query(true, EVENT_DB_V2_INFO_TABLE, ALL_KEYS,
						where, new String[]{String.valueOf(appId)}, null, null, null, null);

		// Places the cursor on the first match so callers can read it at once. With no match the
		// cursor is empty and callers must check getCount or the result of their own moveToFirst.
		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getRowByEventId(String eventId){
		String where = KEY_EVENT_ID + "=?";

		Cursor mCursor =
				db.query(true, EVENT_DB_V2_INFO_TABLE, ALL_KEYS,
						where, new String[]{String.valueOf(eventId)}, null, null, null, null);

		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Returns every event row, positioned on the first, or an empty cursor when the table is
	 * empty.
	 */
	public Cursor getAllRows() {
		Cursor c = db.query(true, EVENT_DB_V2_INFO_TABLE, ALL_KEYS, 
				null, null, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}


	/**
	 * Writes every menu in the list inside one transaction and returns "store_success" once all
	 * are stored. An empty list commits nothing and still returns that value.
	 */
	public String insertUpdateMenuRowWithObj(ArrayList<LocalVariable_V2.eventMenuObj> arrEventMenu){
		// Grouping the writes makes the batch all-or-nothing: if any row throws, none of the list
		// is kept.
		db.beginTransaction();
		try {
		for (int i = 0; i < arrEventMenu.size(); i++) {
			// ?1 (the menu id) is used both to find the existing row and as the menu_id value
			String INSERT_OR_REPLACE_SQL = "INSERT OR REPLACE INTO MenuTable (_id,menu_id,menu_event_id,name,parent,menu_type_id,menu_type_name,parameter,menu_image_url,menu_order,children,required_login,external_link,home_page) "
					+ "VALUES ( (SELECT _id FROM MenuTable WHERE menu_id = ?1), ?1,?,?,?,?,?,?,?,?,?,?,?,?);";

			// The subquery yields the _id of the row already holding this menu_id, or NULL when
			// there is none. A NULL _id lets SQLite assign a new key, while an existing _id makes
			// REPLACE overwrite that same row. So storing menu "7" twice leaves one row with its
			// original _id. Bare ? markers number on from ?1, which is why indexes 2 to 13 match
			// the remaining columns.
			SQLiteStatement insert_stmt = db.compileStatement(INSERT_OR_REPLACE_SQL);
			try {
			insert_stmt.clearBindings();

			// bindString rejects a null value with an exception, which leaves the loop before
			// setTransactionSuccessful and rolls back the whole batch.
			insert_stmt.bindString(1, arrEventMenu.get(i).id);
			insert_stmt.bindString(2, arrEventMenu.get(i).eventId);
			insert_stmt.bindString(3, arrEventMenu.get(i).name);
			insert_stmt.bindString(4, arrEventMenu.get(i).parentId);
			insert_stmt.bindString(5, arrEventMenu.get(i).mobileMenuTypeId);
			insert_stmt.bindString(6, arrEventMenu.get(i).mobileMenuTypeName);
			insert_stmt.bindString(7, arrEventMenu.get(i).parameter);
			insert_stmt.bindString(8, arrEventMenu.get(i).icon);
			insert_stmt.bindString(9, arrEventMenu.get(i).order);
			insert_stmt.bindString(10, arrEventMenu.get(i).children);
			insert_stmt.bindString(11, arrEventMenu.get(i).isRequiredLogin);
			insert_stmt.bindString(12, arrEventMenu.get(i).externalLink);
			insert_stmt.bindString(13, arrEventMenu.get(i).homePage);
			insert_stmt.execute();
			} finally {
				// Each statement is compiled per item and closed here even when binding or
				// execution throws.
				insert_stmt.close();
			}
		}

		db.setTransactionSuccessful();
		} finally {
			// Without the successful flag, endTransaction rolls back. Any earlier exception
			// therefore undoes all rows and still propagates to the caller.
			db.endTransaction();
		}
		return "store_success";
	}

	/**
	 * All menu rows of every event, positioned on the first. deleteMenuByEventId scans this
	 * cursor.
	 */
	public Cursor getAllMenu() {
		Cursor c = db.query(true, EVENT_DB_V2_MENU_TABLE, ALL_MENU_KEY,
				null, null, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Filters on menu_event_id with a bound argument, so one event's menu can be loaded on its
	 * own.
	 */
	public Cursor getMenuByEventId(String menuEventId){
		String where = KEY_MENU_EVENT_ID + "=?";

		Cursor mCursor =
				db.query(true, EVENT_DB_V2_MENU_TABLE, ALL_MENU_KEY,
						where, new String[]{String.valueOf(menuEventId)}, null, null, null, null);

		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Removes the rows from all three tables but keeps the tables themselves, unlike onUpgrade
	 * which drops and recreates them.
	 */
	public void deleteEventTable() {
		db.delete(EVENT_DB_V2_INFO_TABLE, null, null);
		db.delete(EVENT_DB_V2_MENU_TABLE, null, null);
		db.delete(EVENT_DB_V2_SELECTED_TABLE, null, null);
	}

	/**
	 * Deletes one event's menus by scanning every menu row and comparing in Java, then deleting
	 * matches one at a time by _id through deleteMenuRow.
	 */
	public void deleteMenuByEventId(String menuEventId){
		Cursor cr =  getAllMenu();
		// getColumnIndexOrThrow fails at once if _id is missing from the projection; with
		// ALL_MENU_KEY it resolves to 0.
		long columnIndex = cr.getColumnIndexOrThrow(KEY_MENU_ROW_ID);
		if (cr.moveToFirst()) {
			do {
				String getMenuEventId = cr.getString(COL_MENU_EVENT_ID);
				// Exact, case-sensitive string match. menu_event_id is not null in the schema, so
				// getString here returns text.
				if(getMenuEventId.equals(menuEventId)){
					deleteMenuRow(cr.getLong((int) columnIndex));
				}
			} while (cr.moveToNext());
		}
		cr.close();
	}

	/**
	 * Adds a new selection row and returns its _id, or -1 if the insert fails. No existing row for
	 * the same event is replaced.
	 */
	public long insertSelectedRow (String selectedEventId, String selectedLanguage) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SELECTED_EVENT_ID, selectedEventId);
		initialValues.put(KEY_SELECTED_LANGUAGE, selectedLanguage);

		return db.insert(EVENT_DB_V2_SELECTED_TABLE, null, initialValues);
	}

	/**
	 * Replaces both fields of the selection row with this _id. Returns true only if such a row
	 * existed.
	 */
	public boolean updateSelectedRow (long row, String selectedEventId, String selectedLanguage) {

		String where = KEY_SELECTED_ROW_ID + "=" + row;

		ContentValues newValue = new ContentValues();
		newValue.put(KEY_SELECTED_EVENT_ID, selectedEventId);
		newValue.put(KEY_SELECTED_LANGUAGE, selectedLanguage);

		return db.update(EVENT_DB_V2_SELECTED_TABLE, newValue, where, null) != 0;
	}

	/**
	 * Looks up selections for one event, positioned on the first. Because duplicates are possible,
	 * callers reading only the first row ignore any others.
	 */
	public Cursor getSelectedByEventId(String selectedEventId) {
		String where = KEY_SELECTED_EVENT_ID + "=?";

		Cursor mCursor =
				db.query(true, EVENT_DB_V2_SELECTED_TABLE, ALL_SELECTED_EVENT_KEY,
						where, new String[]{String.valueOf(selectedEventId)}, null, null, null, null);

		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Deletes by the table's own _id, not by menu_id. True when a row was removed, false when the
	 * id was not present.
	 */
	public boolean deleteMenuRow(long rowId){
		String where = KEY_MENU_ROW_ID + "=" + rowId;

		return db.delete(EVENT_DB_V2_MENU_TABLE, where, null) != 0;
	}
}
