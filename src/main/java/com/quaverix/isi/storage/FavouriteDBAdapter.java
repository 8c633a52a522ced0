/*
 * Keeps the user's favourites of five kinds in one SQLite database, with one table per kind,
 * created by a SQLiteOpenHelper from two parallel arrays. A caller constructs the adapter, calls
 * open() to load the writable database into the db field, and then uses the per-kind insert,
 * delete and get methods. Those methods all pass table and column names to three private helpers,
 * so every kind shares the same SQL. db stays null until open() runs, so open() must come before
 * any data call. close() releases the database that the helper holds.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The v1 favourites: one table per kind (agenda, session, speaker, exhibitor, abstract), each row
 * holding the item id at 1 and the event id at 2.
 */
public class FavouriteDBAdapter {

	public static final String FAVOURITE_DB_NAME = "favouriteDb";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade, which drops every favourite table,
	 * so all stored favourites are lost.
	 */
	public static final int FAVOURITE_DB_VERSION = 1;

	public static final String AGENDA_FAV_TABLE = "agendaFavTable";
	public static final String SESSION_FAV_TABLE = "sessionFavTable";
	public static final String SPEAKER_FAV_TABLE = "speakerFavTable";
	public static final String EXHIBITOR_FAV_TABLE = "exhibitorFavTable";
	public static final String ABSTRACT_FAV_TABLE = "abstractFavTable";

	public static final String KEY_FAVOURITE_ROWID = "_id_favourite";
	public static final String KEY_AGENDA_ID = "agenda_id";
	public static final String KEY_SESSION_ID = "session_id";
	public static final String KEY_SPEAKER_ID = "speaker_id";
	public static final String KEY_EXHIBITOR_ID = "exhibitor_id";
	public static final String KEY_ABSTRACT_ID = "abstract_id";
	public static final String KEY_EVENT_ID = "event_id";

	/**
	 * These are column positions in cursors from getFavRow, whose projection lists the row id, the
	 * item column and the event id in that order. That order also matches the column order in
	 * onCreate.
	 */
	public static final int COL_FAVOURITE_ROWID = 0;
	public static final int COL_ITEM_ID = 1;
	public static final int COL_EVENT_ID = 2;

	/**
	 * TABLES and ITEM_KEYS are read by index together: entry i of ITEM_KEYS is the item column of
	 * table i, so agendaFavTable gets agenda_id, sessionFavTable gets session_id, and so on. A new
	 * kind needs an entry at the same index in both arrays.
	 */
	private static final String[] TABLES = new String[] {
			AGENDA_FAV_TABLE, SESSION_FAV_TABLE, SPEAKER_FAV_TABLE, EXHIBITOR_FAV_TABLE, ABSTRACT_FAV_TABLE };
	private static final String[] ITEM_KEYS = new String[] {
			KEY_AGENDA_ID, KEY_SESSION_ID, KEY_SPEAKER_ID, KEY_EXHIBITOR_ID, KEY_ABSTRACT_ID };

	private final Context context;
	private DatabaseHelper favouriteDBHelper;
	private SQLiteDatabase db;

	public FavouriteDBAdapter(Context ctx) {
		context = ctx;
		// This only builds the helper; no database is opened until open() calls
		// getWritableDatabase.
		favouriteDBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, FAVOURITE_DB_NAME, null, FAVOURITE_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table gets an autoincrement row id, a text item column and a text event id, so
			// every where clause below compares ids as text.
			for (int i = 0; i < TABLES.length; i++) {
				db.execSQL("create table " + TABLES[i] + " ("
						+ KEY_FAVOURITE_ROWID + " integer primary key autoincrement, "
						+ ITEM_KEYS[i] + " text, "
						+ KEY_EVENT_ID + " text);");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// All five tables are dropped before onCreate rebuilds them, so after an upgrade every
			// table is empty.
			for (String table : TABLES) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			onCreate(db);
		}
	}

	public FavouriteDBAdapter open() {
		// Every insert, delete and query goes through db, which is null until this line runs.
		db = favouriteDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// The helper closes the database it opened, so open() is needed again before the next data
		// call.
		favouriteDBHelper.close();
	}

	public void deleteAllItem() {
		// This empties all five tables but keeps their schema, so later inserts work without
		// recreating anything.
		for (String table : TABLES) {
			db.delete(table, null, null);
		}
	}

	/**
	 * This is the shared insert for every kind. It does not check for an existing row, so
	 * inserting the same item twice stores two rows. It returns the new row id, or -1 when SQLite
	 * reports an error.
	 */
	private long insertFavRow(String table, String itemKey, String itemId, String eventId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(itemKey, itemId);
		initialValues.put(KEY_EVENT_ID, eventId);
		return db.insert(table, null, initialValues);
	}

	private boolean deleteFavRow(String table, String key, String value) {
		// This removes every row whose column equals value and returns true when at least one was
		// removed. If insertFavRow stored duplicates, all of them are removed in one call.
		return db.delete(table, key + "=?", new String[] { value }) != 0;
	}

	/**
	 * itemKey chooses which item column is projected and key chooses the filter column, so one
	 * helper serves both lookups by item id and lookups by event id.
	 */
	private Cursor getFavRow(String table, String itemKey, String key, String value) {
		Cursor c = db.query(true, table, new String[] { KEY_FAVOURITE_ROWID, itemKey, KEY_EVENT_ID },
				key + "=?", new String[] { value }, null, null, null, null);
		// moveToFirst puts the cursor on the first match. When nothing matches, the cursor has no
		// current row, so a caller checks getCount() before reading columns and closes the cursor
		// afterwards.
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public long insertAgendaFavRow(String agenda_id, String event_id) {
		return insertFavRow(AGENDA_FAV_TABLE, KEY_AGENDA_ID, agenda_id, event_id);
	}

	public boolean deleteAgendaFavRowByAgendaId(String agenda_id) {
		return deleteFavRow(AGENDA_FAV_TABLE, KEY_AGENDA_ID, agenda_id);
	}

	public Cursor getAgendaFavRowByAgendaId(String agenda_id) {
		// The agenda id column is both projected and filtered on, so the cursor holds only the
		// favourite rows for that agenda item.
		return getFavRow(AGENDA_FAV_TABLE, KEY_AGENDA_ID, KEY_AGENDA_ID, agenda_id);
	}

	public long insertSessionFavRow(String session_id, String event_id) {
		return insertFavRow(SESSION_FAV_TABLE, KEY_SESSION_ID, session_id, event_id);
	}

	public boolean deleteSessionFavRowBySessionId(String session_id) {
		return deleteFavRow(SESSION_FAV_TABLE, KEY_SESSION_ID, session_id);
	}

	public Cursor getSessionFavRowBySessionId(String session_id) {
		return getFavRow(SESSION_FAV_TABLE, KEY_SESSION_ID, KEY_SESSION_ID, session_id);
	}

	public Cursor getSessionFavRowByEventId(String event_id) {
		// Filtering on the event id returns every session favourite stored for that event.
		return getFavRow(SESSION_FAV_TABLE, KEY_SESSION_ID, KEY_EVENT_ID, event_id);
	}

	/** The id is stored as text; FavouriteFragment reads it back with getLong(1). */
	public long insertSpeakerFavRow(Long speaker_id, String event_id) {
		// String.valueOf turns 42L into the text "42" to match the text column. A null id is
		// stored as the text "null".
		return insertFavRow(SPEAKER_FAV_TABLE, KEY_SPEAKER_ID, String.valueOf(speaker_id), event_id);
	}

	public boolean deleteSpeakerFavRowBySpeakerId(Long speaker_id) {
		// The id goes through the same String.valueOf as on insert, so the filter text matches
		// what insertSpeakerFavRow wrote.
		return deleteFavRow(SPEAKER_FAV_TABLE, KEY_SPEAKER_ID, String.valueOf(speaker_id));
	}

	public Cursor getSpeakerFavRowBySpeakerId(Long speaker_id) {
		return getFavRow(SPEAKER_FAV_TABLE, KEY_SPEAKER_ID, KEY_SPEAKER_ID, String.valueOf(speaker_id));
	}

	public Cursor getSpeakerFavRowByEventId(String event_id) {
		return getFavRow(SPEAKER_FAV_TABLE, KEY_SPEAKER_ID, KEY_EVENT_ID, event_id);
	}

	public long insertExhibitorFavRow(String exhibitor_id, String event_id) {
		return insertFavRow(EXHIBITOR_FAV_TABLE, KEY_EXHIBITOR_ID, exhibitor_id, event_id);
	}

	public boolean deleteExhibitorFavRowByExhibitorId(String exhibitor_id) {
		return deleteFavRow(EXHIBITOR_FAV_TABLE, KEY_EXHIBITOR_ID, exhibitor_id);
	}

	public Cursor getExhibitorFavRowByExhibitorId(String exhibitor_id) {
		return getFavRow(EXHIBITOR_FAV_TABLE, KEY_EXHIBITOR_ID, KEY_EXHIBITOR_ID, exhibitor_id);
	}

	public Cursor getExhibitorFavRowByEventId(String event_id) {
		return getFavRow(EXHIBITOR_FAV_TABLE, KEY_EXHIBITOR_ID, KEY_EVENT_ID, event_id);
	}

	public long insertAbstractFavRow(String abstract_id, String event_id) {
		return insertFavRow(ABSTRACT_FAV_TABLE, KEY_ABSTRACT_ID, abstract_id, event_id);
	}

	public boolean deleteAbstractFavRowByAbstractId(String abstract_id) {
		return deleteFavRow(ABSTRACT_FAV_TABLE, KEY_ABSTRACT_ID, abstract_id);
	}

	public Cursor getAbstractFavRowByAbstractId(String abstract_id) {
		return getFavRow(ABSTRACT_FAV_TABLE, KEY_ABSTRACT_ID, KEY_ABSTRACT_ID, abstract_id);
	}

	public Cursor getAbstractFavRowByEventId(String event_id) {
		return getFavRow(ABSTRACT_FAV_TABLE, KEY_ABSTRACT_ID, KEY_EVENT_ID, event_id);
	}
}
