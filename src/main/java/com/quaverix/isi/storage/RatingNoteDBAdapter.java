/*
 * Stores ratings and notes in nine SQLite tables of one database, each with a row id, an item id,
 * an event id and a value, all text but the row id. TABLES and ITEM_KEYS run side by side: entry i
 * names a table and its item column, and onCreate, onUpgrade and deleteAllItem loop over them. The
 * per-item public methods only pick a table and key for the private insertRow, updateRow,
 * deleteRow and getRow helpers, which build rows through values. open must run first, since every
 * helper uses db.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The v1 ratings and notes: one table per kind of item and per rating or note. Every row holds the
 * item id at 1, the event id at 2 and the rating or note at 3, the positions the detail screens
 * and NoteFragment read (the insert methods take the item id, the value, then the event id).
 */
public class RatingNoteDBAdapter {

	public static final String RATING_NOTE_DB_NAME = "ratingNoteDb";
	public static final int RATING_NOTE_DB_VERSION = 1;

	public static final String AGENDA_RATING_TABLE = "agendaRatingTable";
	public static final String AGENDA_NOTE_TABLE = "agendaNoteTable";
	public static final String SPEAKER_RATING_TABLE = "speakerRatingTable";
	public static final String SPEAKER_NOTE_TABLE = "speakerNoteTable";
	public static final String EXHIBITOR_RATING_TABLE = "exhibitorRatingTable";
	public static final String EXHIBITOR_NOTE_TABLE = "exhibitorNoteTable";
	public static final String ABSTRACT_RATING_TABLE = "abstractRatingTable";
	public static final String ABSTRACT_NOTE_TABLE = "abstractNoteTable";
	public static final String SESSION_NOTE_TABLE = "sessionNoteTable";

	public static final String KEY_ROWID = "_id_rating_note";
	public static final String KEY_AGENDA_ID = "agenda_id";
	public static final String KEY_SPEAKER_ID = "speaker_id";
	public static final String KEY_EXHIBITOR_ID = "exhibitor_id";
	public static final String KEY_ABSTRACT_ID = "abstract_id";
	public static final String KEY_SESSION_ID = "session_id";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_VALUE = "value";

	/**
	 * These positions match both the create statement in onCreate and the projection getRow asks
	 * for, so changing one order means changing the other and these constants.
	 */
	public static final int COL_ROWID = 0;
	public static final int COL_ITEM_ID = 1;
	public static final int COL_EVENT_ID = 2;
	public static final int COL_VALUE = 3;

	private static final String[] TABLES = new String[] {
			AGENDA_RATING_TABLE, AGENDA_NOTE_TABLE, SPEAKER_RATING_TABLE, SPEAKER_NOTE_TABLE,
			EXHIBITOR_RATING_TABLE, EXHIBITOR_NOTE_TABLE, ABSTRACT_RATING_TABLE, ABSTRACT_NOTE_TABLE, SESSION_NOTE_TABLE };
	/**
	 * Must line up with TABLES index by index: index 4 pairs exhibitorRatingTable with
	 * exhibitor_id, and index 8 gives sessionNoteTable its session_id column. A rating table and a
	 * note table of the same item share one key name.
	 */
	private static final String[] ITEM_KEYS = new String[] {
			KEY_AGENDA_ID, KEY_AGENDA_ID, KEY_SPEAKER_ID, KEY_SPEAKER_ID,
			KEY_EXHIBITOR_ID, KEY_EXHIBITOR_ID, KEY_ABSTRACT_ID, KEY_ABSTRACT_ID, KEY_SESSION_ID };

	private final Context context;
	private DatabaseHelper ratingNoteDBHelper;
	private SQLiteDatabase db;

	public RatingNoteDBAdapter(Context ctx) {
		context = ctx;
		ratingNoteDBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, RATING_NOTE_DB_NAME, null, RATING_NOTE_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// i walks TABLES, so ITEM_KEYS needs at least as many entries. Runs only when the
			// database file is first created.
			for (int i = 0; i < TABLES.length; i++) {
				db.execSQL("create table " + TABLES[i] + " ("
						+ KEY_ROWID + " integer primary key autoincrement, "
						+ ITEM_KEYS[i] + " text, "
						+ KEY_EVENT_ID + " text, "
						+ KEY_VALUE + " text);");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops all nine tables before onCreate builds them again, so every
			// stored rating and note is lost.
			for (String table : TABLES) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			onCreate(db);
		}
	}

	public RatingNoteDBAdapter open() {
		db = ratingNoteDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		ratingNoteDBHelper.close();
	}

	public void deleteAllItem() {
		// Empties each table with a null where clause; the tables stay for later inserts.
		for (String table : TABLES) {
			db.delete(table, null, null);
		}
	}

	/**
	 * Arguments come as item id, value, event id, while the table order is item, event, value;
	 * ContentValues is keyed by column name, so the put order does not affect where each value
	 * lands.
	 */
	private ContentValues values(String itemKey, String itemId, String value, String eventId) {
		ContentValues values = new ContentValues();
		values.put(itemKey, itemId);
		values.put(KEY_EVENT_ID, eventId);
		values.put(KEY_VALUE, value);
		return values;
	}

	private long insertRow(String table, String itemKey, String itemId, String value, String eventId) {
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return db.insert(table, null, values(itemKey, itemId, value, eventId));
	}

	private boolean updateRow(String table, String itemKey, long rowId, String itemId, String value, String eventId) {
		// The row id is a long, so it goes straight into the where clause; update returns the
		// count of changed rows, and 0, when no row has that id, gives false.
		return db.update(table, values(itemKey, itemId, value, eventId), KEY_ROWID + "=" + rowId, null) != 0;
	}

	private boolean deleteRow(String table, long rowId) {
		// Same rule as updateRow: true only when a row with that id was removed.
		return db.delete(table, KEY_ROWID + "=" + rowId, null) != 0;
	}

	/**
	 * key is the filter column, the item column or event_id, while itemKey fixes the second
	 * projected column. The cursor is moved to its first row so callers can read it at once; on an
	 * empty result moveToFirst returns false and the cursor has no current row, so callers must
	 * check its count.
	 */
	private Cursor getRow(String table, String itemKey, String key, String value) {
		Cursor c = db.query(true, table, new String[] { KEY_ROWID, itemKey, KEY_EVENT_ID, KEY_VALUE },
				key + "=?", new String[] { value }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// ---agenda---
	public long insertAgendaRatingRow(String agenda_id, String rating, String event_id) {
		// Agenda ids pass through as given, with no conversion.
		return insertRow(AGENDA_RATING_TABLE, KEY_AGENDA_ID, agenda_id, rating, event_id);
	}

	public boolean updateAgendaRatingRow(long rowId, String agenda_id, String rating, String event_id) {
		return updateRow(AGENDA_RATING_TABLE, KEY_AGENDA_ID, rowId, agenda_id, rating, event_id);
	}

	public Cursor getAgendaRatingRowByAgendaId(String agenda_id) {
		return getRow(AGENDA_RATING_TABLE, KEY_AGENDA_ID, KEY_AGENDA_ID, agenda_id);
	}

	public long insertAgendaNoteRow(String agenda_id, String note, String event_id) {
		return insertRow(AGENDA_NOTE_TABLE, KEY_AGENDA_ID, agenda_id, note, event_id);
	}

	public boolean updateAgendaNoteRow(long rowId, String agenda_id, String note, String event_id) {
		return updateRow(AGENDA_NOTE_TABLE, KEY_AGENDA_ID, rowId, agenda_id, note, event_id);
	}

	public boolean deleteAgendaNoteRow(long rowId) {
		// rowId is the value found at COL_ROWID of a note row.
		return deleteRow(AGENDA_NOTE_TABLE, rowId);
	}

	public Cursor getAgendaNoteRowByAgendaId(String agenda_id) {
		return getRow(AGENDA_NOTE_TABLE, KEY_AGENDA_ID, KEY_AGENDA_ID, agenda_id);
	}

	public Cursor getAgendaNoteRowByEventId(String event_id) {
		// Returns every agenda note stored for the event, one row each, starting at the first.
		return getRow(AGENDA_NOTE_TABLE, KEY_AGENDA_ID, KEY_EVENT_ID, event_id);
	}

	// ---speaker: the id is stored as text and read back with getLong(1)---
	public long insertSpeakerRatingRow(Long speaker_id, String rating, String event_id) {
		// A null speaker_id goes through String.valueOf and is stored as the text "null"; 42 is
		// stored as "42".
		return insertRow(SPEAKER_RATING_TABLE, KEY_SPEAKER_ID, String.valueOf(speaker_id), rating, event_id);
	}

	public boolean updateSpeakerRatingRow(long rowId, Long speaker_id, String rating, String event_id) {
		return updateRow(SPEAKER_RATING_TABLE, KEY_SPEAKER_ID, rowId, String.valueOf(speaker_id), rating, event_id);
	}

	public Cursor getSpeakerRatingRowBySpeakerId(Long speaker_id) {
		// The lookup turns the id to text the same way as the insert, so 42 finds the row written
		// as "42".
		return getRow(SPEAKER_RATING_TABLE, KEY_SPEAKER_ID, KEY_SPEAKER_ID, String.valueOf(speaker_id));
	}

	public long insertSpeakerNoteRow(Long speaker_id, String note, String event_id) {
		return insertRow(SPEAKER_NOTE_TABLE, KEY_SPEAKER_ID, String.valueOf(speaker_id), note, event_id);
	}

	public boolean updateSpeakerNoteRow(long rowId, Long speaker_id, String note, String event_id) {
		return updateRow(SPEAKER_NOTE_TABLE, KEY_SPEAKER_ID, rowId, String.valueOf(speaker_id), note, event_id);
	}

	public boolean deleteSpeakerNoteRow(long rowId) {
		// Only note tables have row delete methods; rating rows are removed only by deleteAllItem
		// or an upgrade.
		return deleteRow(SPEAKER_NOTE_TABLE, rowId);
	}

	public Cursor getSpeakerNoteRowBySpeakerId(Long speaker_id) {
		return getRow(SPEAKER_NOTE_TABLE, KEY_SPEAKER_ID, KEY_SPEAKER_ID, String.valueOf(speaker_id));
	}

	public Cursor getSpeakerNoteRowByEventId(String event_id) {
		return getRow(SPEAKER_NOTE_TABLE, KEY_SPEAKER_ID, KEY_EVENT_ID, event_id);
	}

	// ---exhibitor---
	public long insertExhibitorRatingRow(String exhibitor_id, String rating, String event_id) {
		// Exhibitor ids, like agenda and abstract ids, are stored as given.
		return insertRow(EXHIBITOR_RATING_TABLE, KEY_EXHIBITOR_ID, exhibitor_id, rating, event_id);
	}

	public boolean updateExhibitorRatingRow(long rowId, String exhibitor_id, String rating, String event_id) {
		return updateRow(EXHIBITOR_RATING_TABLE, KEY_EXHIBITOR_ID, rowId, exhibitor_id, rating, event_id);
	}

	public Cursor getExhibitorRatingRowByExhibitorId(String exhibitor_id) {
		return getRow(EXHIBITOR_RATING_TABLE, KEY_EXHIBITOR_ID, KEY_EXHIBITOR_ID, exhibitor_id);
	}

	public long insertExhibitorNoteRow(String exhibitor_id, String note, String event_id) {
		return insertRow(EXHIBITOR_NOTE_TABLE, KEY_EXHIBITOR_ID, exhibitor_id, note, event_id);
	}

	public boolean updateExhibitorNoteRow(long rowId, String exhibitor_id, String note, String event_id) {
		return updateRow(EXHIBITOR_NOTE_TABLE, KEY_EXHIBITOR_ID, rowId, exhibitor_id, note, event_id);
	}

	public boolean deleteExhibitorNoteRow(long rowId) {
		return deleteRow(EXHIBITOR_NOTE_TABLE, rowId);
	}

	public Cursor getExhibitorNoteRowByExhibitorId(String exhibitor_id) {
		return getRow(EXHIBITOR_NOTE_TABLE, KEY_EXHIBITOR_ID, KEY_EXHIBITOR_ID, exhibitor_id);
	}

	public Cursor getExhibitorNoteRowByEventId(String event_id) {
		return getRow(EXHIBITOR_NOTE_TABLE, KEY_EXHIBITOR_ID, KEY_EVENT_ID, event_id);
	}

	// ---abstract---
	public long insertAbstractRatingRow(String abstract_id, String rating, String event_id) {
		return insertRow(ABSTRACT_RATING_TABLE, KEY_ABSTRACT_ID, abstract_id, rating, event_id);
	}

	public boolean updateAbstractRatingRow(long rowId, String abstract_id, String rating, String event_id) {
		return updateRow(ABSTRACT_RATING_TABLE, KEY_ABSTRACT_ID, rowId, abstract_id, rating, event_id);
	}

	public Cursor getAbstractRatingRowByAbstractId(String abstract_id) {
		return getRow(ABSTRACT_RATING_TABLE, KEY_ABSTRACT_ID, KEY_ABSTRACT_ID, abstract_id);
	}

	public long insertAbstractNoteRow(String abstract_id, String note, String event_id) {
		return insertRow(ABSTRACT_NOTE_TABLE, KEY_ABSTRACT_ID, abstract_id, note, event_id);
	}

	public boolean updateAbstractNoteRow(long rowId, String abstract_id, String note, String event_id) {
		return updateRow(ABSTRACT_NOTE_TABLE, KEY_ABSTRACT_ID, rowId, abstract_id, note, event_id);
	}

	public boolean deleteAbstractNoteRow(long rowId) {
		return deleteRow(ABSTRACT_NOTE_TABLE, rowId);
	}

	public Cursor getAbstractNoteRowByAbstractId(String abstract_id) {
		return getRow(ABSTRACT_NOTE_TABLE, KEY_ABSTRACT_ID, KEY_ABSTRACT_ID, abstract_id);
	}

	public Cursor getAbstractNoteRowByEventId(String event_id) {
		return getRow(ABSTRACT_NOTE_TABLE, KEY_ABSTRACT_ID, KEY_EVENT_ID, event_id);
	}

	// ---session: no present screen writes session notes---
	public Cursor getSessionNoteRowByEventId(String event_id) {
		// Read through session_id as column 1, in the same place as the item columns of the other
		// tables.
		return getRow(SESSION_NOTE_TABLE, KEY_SESSION_ID, KEY_EVENT_ID, event_id);
	}
}
