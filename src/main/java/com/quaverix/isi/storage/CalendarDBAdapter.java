/*
 * Wraps one SQLite database with two tables of the same shape, both built by createSql with only
 * the item column differing. Inserts, updates and deletes by id go to the agenda table; the
 * session table has only a lookup and is cleared along with the agenda table. Callers must open
 * before any other call and close afterwards. insertAgendaRow and updateAgendaRow share
 * agendaValues, so both always write all six data columns. A version change drops both tables and
 * every stored calendar link.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Remembers which agenda items (and sessions) were added to the device calendar: the calendar
 * event id, the item, its event, the title given and the reminder choice.
 */
public class CalendarDBAdapter {

	public static final String CALENDAR_DB_NAME = "calendarDb";
	public static final int CALENDAR_DB_VERSION = 1;

	public static final String AGENDA_CALENDAR_TABLE = "agendaCalendarTable";
	/** Same layout with the session id at 2; no present screen adds a session to the calendar. */
	public static final String SESSION_CALENDAR_TABLE = "sessionCalendarTable";

	public static final String KEY_CALENDAR_ROWID = "_id_calendar";
	public static final String KEY_CALENDAR_EVENT_ID = "calendar_event_id";
	public static final String KEY_AGENDA_ID = "agenda_id";
	public static final String KEY_SESSION_ID = "session_id";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_TITLE = "title";
	/** "true" or "false". */
	public static final String KEY_NOTIFY = "notify";
	/** Minutes before the start. */
	public static final String KEY_NOTIFY_TIME = "notify_time";

	/**
	 * The projection for agenda lookups, so cursor indexes follow this order: calendar event id at
	 * 1, agenda id at 2, and so on.
	 */
	public static final String[] ALL_AGENDA_KEYS = new String[] {
			KEY_CALENDAR_ROWID, KEY_CALENDAR_EVENT_ID, KEY_AGENDA_ID, KEY_EVENT_ID, KEY_TITLE, KEY_NOTIFY, KEY_NOTIFY_TIME };
	public static final String[] ALL_SESSION_KEYS = new String[] {
			KEY_CALENDAR_ROWID, KEY_CALENDAR_EVENT_ID, KEY_SESSION_ID, KEY_EVENT_ID, KEY_TITLE, KEY_NOTIFY, KEY_NOTIFY_TIME };

	private final Context context;
	private DatabaseHelper calendarDBHelper;
	private SQLiteDatabase db;

	public CalendarDBAdapter(Context ctx) {
		context = ctx;
		calendarDBHelper = new DatabaseHelper(context);
	}

	private static String createSql(String table, String itemKey) {
		// Unlike the other columns, calendar_event_id and notify_time are integer;
		// createSql(AGENDA_CALENDAR_TABLE, KEY_AGENDA_ID) gives the columns in the order of
		// ALL_AGENDA_KEYS.
		return "create table " + table + " ("
				+ KEY_CALENDAR_ROWID + " integer primary key autoincrement, "
				+ KEY_CALENDAR_EVENT_ID + " integer, "
				+ itemKey + " text, "
				+ KEY_EVENT_ID + " text, "
				+ KEY_TITLE + " text, "
				+ KEY_NOTIFY + " text, "
				+ KEY_NOTIFY_TIME + " integer);";
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, CALENDAR_DB_NAME, null, CALENDAR_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createSql(AGENDA_CALENDAR_TABLE, KEY_AGENDA_ID));
			db.execSQL(createSql(SESSION_CALENDAR_TABLE, KEY_SESSION_ID));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + AGENDA_CALENDAR_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SESSION_CALENDAR_TABLE);
			onCreate(db);
		}
	}

	public CalendarDBAdapter open() {
		db = calendarDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		calendarDBHelper.close();
	}

	/**
	 * Clears both tables but keeps their schema.
	 */
	public void deleteAllItem() {
		db.delete(AGENDA_CALENDAR_TABLE, null, null);
		db.delete(SESSION_CALENDAR_TABLE, null, null);
	}

	private ContentValues agendaValues(long calendar_event_id, String agenda_id, String event_id, String title, String notify, int notify_time) {
		ContentValues values = new ContentValues();
		values.put(KEY_CALENDAR_EVENT_ID, calendar_event_id);
		values.put(KEY_AGENDA_ID, agenda_id);
		values.put(KEY_EVENT_ID, event_id);
		values.put(KEY_TITLE, title);
		values.put(KEY_NOTIFY, notify);
		values.put(KEY_NOTIFY_TIME, notify_time);
		return values;
	}

	public long insertAgendaRow(long calendar_event_id, String agenda_id, String event_id, String title, String notify, int notify_time) {
		return db.insert(AGENDA_CALENDAR_TABLE, null, agendaValues(calendar_event_id, agenda_id, event_id, title, notify, notify_time));
	}

	public boolean updateAgendaRow(Long rowId, long calendar_event_id, String agenda_id, String event_id, String title, String notify, int notify_time) {
		// The row id is written straight into the where clause; a null rowId gives
		// _id_calendar=null, which matches no row, so the call returns false. True means at least
		// one row changed.
		return db.update(AGENDA_CALENDAR_TABLE, agendaValues(calendar_event_id, agenda_id, event_id, title, notify, notify_time),
				KEY_CALENDAR_ROWID + "=" + rowId, null) != 0;
	}

	public boolean deleteAgendaRowByAgendaId(String agenda_id) {
		// Removes every row with this agenda id, not just the first; returns true when any row was
		// removed.
		return db.delete(AGENDA_CALENDAR_TABLE, KEY_AGENDA_ID + "=?", new String[] { agenda_id }) != 0;
	}

	private Cursor query(String table, String[] keys, String key, String value) {
		// Returns distinct rows, positioned on the first; with no match, moveToFirst returns false
		// and the cursor is empty, so callers must check its count and close it.
		Cursor c = db.query(true, table, keys, key + "=?", new String[] { value }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getAgendaRowByAgendaId(String agenda_id) {
		return query(AGENDA_CALENDAR_TABLE, ALL_AGENDA_KEYS, KEY_AGENDA_ID, agenda_id);
	}

	public Cursor getAgendaRowByEventId(String event_id) {
		return query(AGENDA_CALENDAR_TABLE, ALL_AGENDA_KEYS, KEY_EVENT_ID, event_id);
	}

	public Cursor getSessionRowBySessionId(String session_id) {
		return query(SESSION_CALENDAR_TABLE, ALL_SESSION_KEYS, KEY_SESSION_ID, session_id);
	}
}
