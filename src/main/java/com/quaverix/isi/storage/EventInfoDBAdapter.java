/*
 * Stores information pages in their own SQLite file, one row per page, with every data column as
 * text. Inserts and updates share the values builder, and the three reads share one query helper
 * that either filters on a single column with a bound argument or returns everything. open() must
 * set db before any data call.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event's information pages, in the column order InformationFragment and
 * InformationDetailFragment read: information id, header, HTML content, event id, display type,
 * order.
 */
public class EventInfoDBAdapter {

	public static final String EVENT_INFO_DB_NAME = "eventInfoDb";
	public static final int EVENT_INFO_DB_VERSION = 1;
	public static final String EVENT_INFO_TABLE = "eventInfoTable";

	public static final String KEY_INFO_ROWID = "_id_event_info";
	public static final String KEY_INFO_ID = "information_id";
	public static final String KEY_INFO_HEADER = "header";
	public static final String KEY_INFO_CONTENT = "content";
	public static final String KEY_INFO_EVENT_ID = "event_id";
	public static final String KEY_INFO_DISPLAY_TYPE = "mobile_display_type";
	public static final String KEY_INFO_ORDER = "info_order";

	public static final String[] ALL_EVENT_INFO_KEYS = new String[] {
			KEY_INFO_ROWID, KEY_INFO_ID, KEY_INFO_HEADER, KEY_INFO_CONTENT, KEY_INFO_EVENT_ID, KEY_INFO_DISPLAY_TYPE, KEY_INFO_ORDER };

	private static final String EVENT_INFO_CREATE_SQL = "create table " + EVENT_INFO_TABLE + " ("
			+ KEY_INFO_ROWID + " integer primary key autoincrement, "
			+ KEY_INFO_ID + " text, "
			+ KEY_INFO_HEADER + " text, "
			+ KEY_INFO_CONTENT + " text, "
			+ KEY_INFO_EVENT_ID + " text, "
			+ KEY_INFO_DISPLAY_TYPE + " text, "
			+ KEY_INFO_ORDER + " text);";

	private final Context context;
	private DatabaseHelper eventInfoDBHelper;
	private SQLiteDatabase db;

	public EventInfoDBAdapter(Context ctx) {
		context = ctx;
		eventInfoDBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, EVENT_INFO_DB_NAME, null, EVENT_INFO_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(EVENT_INFO_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any raise of EVENT_INFO_DB_VERSION empties the pages instead of migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + EVENT_INFO_TABLE);
			onCreate(db);
		}
	}

	public EventInfoDBAdapter open() {
		// db is null until here, so call this first.
		db = eventInfoDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		eventInfoDBHelper.close();
	}

	public void deleteAllItem() {
		db.delete(EVENT_INFO_TABLE, null, null);
	}

	/**
	 * Fixes the column for each argument, so insert and update stay in step; a null argument
	 * becomes SQL NULL.
	 */
	private ContentValues values(String info_id, String header, String content, String event_id, String display_type, String order) {
		ContentValues values = new ContentValues();
		values.put(KEY_INFO_ID, info_id);
		values.put(KEY_INFO_HEADER, header);
		values.put(KEY_INFO_CONTENT, content);
		values.put(KEY_INFO_EVENT_ID, event_id);
		values.put(KEY_INFO_DISPLAY_TYPE, display_type);
		values.put(KEY_INFO_ORDER, order);
		return values;
	}

	public long insertEventInfoRow(String info_id, String header, String content, String event_id, String display_type, String order) {
		return db.insert(EVENT_INFO_TABLE, null, values(info_id, header, content, event_id, display_type, order));
	}

	/**
	 * Every column is overwritten; the int rowId is concatenated, e.g. 4 gives _id_event_info=4,
	 * and true means that row existed.
	 */
	public boolean updateEventInfoRow(int rowId, String info_id, String header, String content, String event_id, String display_type, String order) {
		return db.update(EVENT_INFO_TABLE, values(info_id, header, content, event_id, display_type, order),
				KEY_INFO_ROWID + "=" + rowId, null) != 0;
	}

	/**
	 * True when the event had at least one page to delete.
	 */
	public boolean deleteEventInfoRowByEventId(String event_id) {
		return db.delete(EVENT_INFO_TABLE, KEY_INFO_EVENT_ID + "=?", new String[] { event_id }) != 0;
	}

	/**
	 * A null key means no filter; otherwise value fills the ? placeholder and must not be null,
	 * which the framework rejects while binding. No ordering is applied, and info_order is text,
	 * so a text sort would put "10" before "9". An empty result leaves moveToFirst false, so check
	 * getCount.
	 */
	private Cursor query(String key, String value) {
		Cursor c = db.query(true, EVENT_INFO_TABLE, ALL_EVENT_INFO_KEYS, key == null ? null : key + "=?",
				key == null ? null : new String[] { value }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getAllEventInfoRows() {
		return query(null, null);
	}

	public Cursor getEventInfoRowByEventId(String event_id) {
		return query(KEY_INFO_EVENT_ID, event_id);
	}

	/**
	 * information_id is not unique in the schema, so this cursor may hold several rows.
	 */
	public Cursor getEventInfoRowByInformationId(String info_id) {
		return query(KEY_INFO_ID, info_id);
	}
}
