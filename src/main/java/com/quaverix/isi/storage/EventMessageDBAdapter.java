/*
 * Keeps push messages in a single table of their own SQLite file, with status and timestamp stored
 * as plain text. Inserts and updates write through one values builder, deletes go by row id or by
 * attendee, and reads go through one query helper that optionally filters on a single column.
 * Callers must open() first, since db is null until then, and close() when done.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The attendee's push messages, in the column order PushNotificationFragment and
 * PushNotificationDetailFragment read: message id, title, content, status, timestamp, event id,
 * attendee id.
 */
public class EventMessageDBAdapter {

	public static final String EVENT_MESSAGE_DB_NAME = "eventMessageDb";
	public static final int EVENT_MESSAGE_DB_VERSION = 1;
	public static final String EVENT_MESSAGE_TABLE = "eventMessageTable";

	public static final String KEY_MESSAGE_ROWID = "_id_message";
	public static final String KEY_MESSAGE_ID = "message_id";
	public static final String KEY_MESSAGE_TITLE = "title";
	public static final String KEY_MESSAGE_CONTENT = "content";
	public static final String KEY_MESSAGE_STATUS = "status";
	public static final String KEY_MESSAGE_TIMESTAMP = "timestamp";
	public static final String KEY_MESSAGE_EVENT_ID = "event_id";
	public static final String KEY_MESSAGE_ATTENDEE_ID = "attendee_id";

	public static final String[] ALL_MESSAGE_KEYS = new String[] {
			KEY_MESSAGE_ROWID, KEY_MESSAGE_ID, KEY_MESSAGE_TITLE, KEY_MESSAGE_CONTENT, KEY_MESSAGE_STATUS,
			KEY_MESSAGE_TIMESTAMP, KEY_MESSAGE_EVENT_ID, KEY_MESSAGE_ATTENDEE_ID };

	private static final String EVENT_MESSAGE_CREATE_SQL = "create table " + EVENT_MESSAGE_TABLE + " ("
			+ KEY_MESSAGE_ROWID + " integer primary key autoincrement, "
			+ KEY_MESSAGE_ID + " text, "
			+ KEY_MESSAGE_TITLE + " text, "
			+ KEY_MESSAGE_CONTENT + " text, "
			+ KEY_MESSAGE_STATUS + " text, "
			+ KEY_MESSAGE_TIMESTAMP + " text, "
			+ KEY_MESSAGE_EVENT_ID + " text, "
			+ KEY_MESSAGE_ATTENDEE_ID + " text);";

	private final Context context;
	private DatabaseHelper messageDBHelper;
	private SQLiteDatabase db;

	public EventMessageDBAdapter(Context ctx) {
		context = ctx;
		messageDBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, EVENT_MESSAGE_DB_NAME, null, EVENT_MESSAGE_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(EVENT_MESSAGE_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising EVENT_MESSAGE_DB_VERSION drops all messages instead of migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + EVENT_MESSAGE_TABLE);
			onCreate(db);
		}
	}

	public EventMessageDBAdapter open() {
		db = messageDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		messageDBHelper.close();
	}

	public void deleteAllItem() {
		db.delete(EVENT_MESSAGE_TABLE, null, null);
	}

	/**
	 * Both insert and update use this, so the same seven columns are always written; null
	 * arguments are stored as NULL.
	 */
	private ContentValues values(String message_id, String title, String content, String status, String timestamp,
			String event_id, String attendee_id) {
		ContentValues values = new ContentValues();
		values.put(KEY_MESSAGE_ID, message_id);
		values.put(KEY_MESSAGE_TITLE, title);
		values.put(KEY_MESSAGE_CONTENT, content);
		values.put(KEY_MESSAGE_STATUS, status);
		values.put(KEY_MESSAGE_TIMESTAMP, timestamp);
		values.put(KEY_MESSAGE_EVENT_ID, event_id);
		values.put(KEY_MESSAGE_ATTENDEE_ID, attendee_id);
		return values;
	}

	/**
	 * No duplicate check on message_id: inserting the same message twice gives two rows.
	 */
	public long insertMessageRow(String message_id, String title, String content, String status, String timestamp,
			String event_id, String attendee_id) {
		return db.insert(EVENT_MESSAGE_TABLE, null, values(message_id, title, content, status, timestamp, event_id, attendee_id));
	}

	/**
	 * Replaces all seven columns of the row whose id is concatenated in, e.g. rowId 12 gives
	 * _id_message=12; true if it existed.
	 */
	public boolean updateMessageRow(long rowId, String message_id, String title, String content, String status,
			String timestamp, String event_id, String attendee_id) {
		return db.update(EVENT_MESSAGE_TABLE, values(message_id, title, content, status, timestamp, event_id, attendee_id),
				KEY_MESSAGE_ROWID + "=" + rowId, null) != 0;
	}

	/**
	 * Matches the autoincrement row id, not message_id.
	 */
	public boolean deleteMessageRow(long rowId) {
		return db.delete(EVENT_MESSAGE_TABLE, KEY_MESSAGE_ROWID + "=" + rowId, null) != 0;
	}

	/**
	 * Removes the attendee's messages across all events; true if any were found.
	 */
	public boolean deleteMessageRowByAttendeeId(String attendee_id) {
		return db.delete(EVENT_MESSAGE_TABLE, KEY_MESSAGE_ATTENDEE_ID + "=?", new String[] { attendee_id }) != 0;
	}

	/**
	 * A null key returns every row; otherwise value is bound to ?, and a null value there is
	 * rejected by the framework during binding. DISTINCT merges nothing since the row id is
	 * selected. The cursor starts on the first row, or before it when empty, so check getCount.
	 */
	private Cursor query(String key, String value) {
		Cursor c = db.query(true, EVENT_MESSAGE_TABLE, ALL_MESSAGE_KEYS, key == null ? null : key + "=?",
				key == null ? null : new String[] { value }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getAllMessageRows() {
		return query(null, null);
	}

	/**
	 * No ordering is applied; timestamp is text, so any sort on it is lexical.
	 */
	public Cursor getMessageByEventId(String event_id) {
		return query(KEY_MESSAGE_EVENT_ID, event_id);
	}

	/**
	 * Because message_id may repeat, the cursor can hold more than one row.
	 */
	public Cursor getMessageByMessageId(String message_id) {
		return query(KEY_MESSAGE_ID, message_id);
	}
}
