/*
 * Keeps ratings and notes for agenda items, speakers, booths, sessions and abstracts, plus free
 * notes with no item id, in eleven tables of one local SQLite database; every row also carries an
 * event id. A caller builds the adapter with a Context, calls open() to fill the shared db field
 * with a writable database, then uses the insert, get, update and delete methods, and calls
 * close() at the end. The nested helper creates all eleven tables the first time the database is
 * opened and drops and recreates them when the version constant is raised. Every query method
 * returns a Cursor already moved to its first row, and the caller must read and close it.
 */
package com.quaverix.isi.storage_v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every instance method works through the one db field, so open() must run before any of them;
 * until then db is null and each call throws a NullPointerException. After close(), open() must
 * run again before more calls.
 */
public class RatingNoteDBAdapter_v2 {

	private static final String TAG = "RatingNoteDBAdapter";

	/**
	 * File name handed to SQLiteOpenHelper, so every adapter built with any Context of the same
	 * app reads and writes the same database file.
	 */
	public static final String RATING_NOTE_AGENDA_DB_NAME = "ratingNoteDb_v2";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file when the database
	 * is opened; raising it makes the helper run onUpgrade, which clears every table.
	 */
	public static final int RATING_NOTE_DB_VERSION = 1;
	
	// The index (key) column name for use in where clauses.
	public static final String KEY_AGENDA_RATING_ROWID = "_id_agenda_rating";
	/**
	 * Each of these names the integer autoincrement primary key of one table. The row id returned
	 * by an insert method is the value of this column, and the get, update and delete methods that
	 * take a rowId match on it.
	 */
	public static final String KEY_AGENDA_NOTE_ROWID = "_id_agenda_note";
	public static final String KEY_SPEAKER_RATING_ROWID = "_id_speaker_rating";
	public static final String KEY_SPEAKER_NOTE_ROWID = "_id_speaker_note";
	public static final String KEY_BOOTH_RATING_ROWID = "_id_booth_rating";
	public static final String KEY_BOOTH_NOTE_ROWID = "_id_booth_note";
	public static final String KEY_SESSION_RATING_ROWID = "_id_session_rating";
	public static final String KEY_SESSION_NOTE_ROWID = "_id_session_note";
	public static final String KEY_ABSTRACT_RATING_ROWID = "_id_abstract_rating";
	public static final String KEY_ABSTRACT_NOTE_ROWID = "_id_abstract_note";
	/**
	 * Holds the same string as KEY_ABSTRACT_NOTE_ROWID. That is harmless to queries because each
	 * constant is only ever used against its own table, but a rename of one would not follow to
	 * the other.
	 */
	public static final String KEY_FREE_NOTE_ROWID = "_id_abstract_note";

	// The name and column index of each column in your database.
	public static final String KEY_AGENDA_ID_RATING = "agenda_id";
	/**
	 * The COL_ numbers are positions in the matching ALL_..._KEYS projection, where the row key is
	 * always index 0. For example, in a cursor from getAllAgendaRatingRows, column 1 is agenda_id,
	 * column 2 is event_id and column 3 is agenda_rating_value, so
	 * c.getString(COL_AGENDA_RATING_VALUE) reads the rating.
	 */
	public static final int    COL_AGENDA_ID_RATING = 1;
	public static final String KEY_AGENDA_RATING_EVENT_ID = "event_id";
	public static final int    COL_AGENDA_RATING_EVENT_ID = 2;
	public static final String KEY_AGENDA_RATING_VALUE = "agenda_rating_value";
	public static final int    COL_AGENDA_RATING_VALUE = 3;
	/**
	 * Same column name as the rating table's id column; the rating and note tables are separate,
	 * so the names do not collide.
	 */
	public static final String KEY_AGENDA_ID_NOTE = "agenda_id";
	public static final int    COL_AGENDA_ID_NOTE = 1;
	public static final String KEY_AGENDA_NOTE_EVENT_ID = "event_id";
	public static final int    COL_AGENDA_NOTE_EVENT_ID = 2;
	public static final String KEY_AGENDA_NOTE_VALUE = "agenda_note_value";
	public static final int    COL_AGENDA_NOTE_VALUE = 3;

	/**
	 * The speaker methods take this id as a long, but the column is declared text, so SQLite
	 * stores 42 as the text '42' through the column's text affinity.
	 */
	public static final String KEY_SPEAKER_ID_RATING = "speaker_id";
	public static final int    COL_SPEAKER_ID_RATING = 1;
	public static final String KEY_SPEAKER_RATING_EVENT_ID = "event_id";
	public static final int    COL_SPEAKER_RATING_EVENT_ID = 2;
	public static final String KEY_SPEAKER_RATING_VALUE = "speaker_rating_value";
	public static final int    COL_SPEAKER_RATING_VALUE = 3;
	public static final String KEY_SPEAKER_ID_NOTE = "speaker_id";
	public static final int    COL_SPEAKER_ID_NOTE = 1;
	public static final String KEY_SPEAKER_NOTE_EVENT_ID = "event_id";
	public static final int    COL_SPEAKER_NOTE_EVENT_ID = 2;
	public static final String KEY_SPEAKER_NOTE_VALUE = "speaker_note_value";
	public static final int    COL_SPEAKER_NOTE_VALUE = 3;

	/**
	 * The booth id column is filled by the first argument of the booth insert and update methods
	 * and is matched as text by getBoothRatingRowByExhibitorId and getBoothNoteRowByBoothId.
	 */
	public static final String KEY_BOOTH_ID_RATING = "booth_id";
	public static final int    COL_BOOTH_ID_RATING = 1;
	public static final String KEY_BOOTH_RATING_EVENT_ID = "event_id";
	public static final int    COL_BOOTH_RATING_EVENT_ID = 2;
	public static final String KEY_BOOTH_RATING_VALUE = "booth_rating_value";
	public static final int    COL_BOOTH_RATING_VALUE = 3;
	public static final String KEY_BOOTH_ID_NOTE = "booth_id";
	public static final int    COL_BOOTH_ID_NOTE = 1;
	public static final String KEY_BOOTH_NOTE_EVENT_ID = "event_id";
	public static final int    COL_BOOTH_NOTE_EVENT_ID = 2;
	public static final String KEY_BOOTH_NOTE_VALUE = "booth_note_value";
	public static final int    COL_BOOTH_NOTE_VALUE = 3;
	
	/**
	 * Session columns follow the same three-column layout as the other item tables: item id at 1,
	 * event id at 2, value at 3.
	 */
	public static final String KEY_SESSION_ID_RATING = "session_id";
	public static final int    COL_SESSION_ID_RATING = 1;
	public static final String KEY_SESSION_RATING_EVENT_ID = "event_id";
	public static final int    COL_SESSION_RATING_EVENT_ID = 2;
	public static final String KEY_SESSION_RATING_VALUE = "session_rating_value";
	public static final int    COL_SESSION_RATING_VALUE = 3;
	public static final String KEY_SESSION_ID_NOTE = "session_id";
	public static final int    COL_SESSION_ID_NOTE = 1;
	public static final String KEY_SESSION_NOTE_EVENT_ID = "event_id";
	public static final int    COL_SESSION_NOTE_EVENT_ID = 2;
	public static final String KEY_SESSION_NOTE_VALUE = "session_note_value";
	public static final int    COL_SESSION_NOTE_VALUE = 3;

	/**
	 * Abstract columns use the same layout; both abstract tables key their items by this text id.
	 */
	public static final String KEY_ABSTRACT_ID_RATING = "abstract_id";
	public static final int    COL_ABSTRACT_ID_RATING = 1;
	public static final String KEY_ABSTRACT_RATING_EVENT_ID = "event_id";
	public static final int    COL_ABSTRACT_RATING_EVENT_ID = 2;
	public static final String KEY_ABSTRACT_RATING_VALUE = "abstract_rating_value";
	public static final int    COL_ABSTRACT_RATING_VALUE = 3;
	public static final String KEY_ABSTRACT_ID_NOTE = "abstract_id";
	public static final int    COL_ABSTRACT_ID_NOTE = 1;
	public static final String KEY_ABSTRACT_NOTE_EVENT_ID = "event_id";
	public static final int    COL_ABSTRACT_NOTE_EVENT_ID = 2;
	public static final String KEY_ABSTRACT_NOTE_VALUE = "abstract_note_value";
	public static final int    COL_ABSTRACT_NOTE_VALUE = 3;
	
	/**
	 * Free notes have no item id, so the event id shifts to position 1 and the note text to
	 * position 2 in ALL_FREE_NOTE_KEYS.
	 */
	public static final String KEY_FREE_NOTE_EVENT_ID = "event_id";
	public static final int    COL_FREE_NOTE_EVENT_ID = 1;
	/**
	 * Same column name as KEY_ABSTRACT_NOTE_VALUE; it lives in FREE_NOTE_TABLE only, so the two
	 * never meet in one query.
	 */
	public static final String KEY_FREE_NOTE_VALUE = "abstract_note_value";
	public static final int    COL_FREE_NOTE_VALUE = 2;

	/**
	 * Each kind of item has a rating table and a note table, ten in all, plus FREE_NOTE_TABLE; the
	 * create, delete-all and upgrade code lists all eleven.
	 */
	public static final String AGENDA_RATING_TABLE = "agendaRatingTable";
	public static final String AGENDA_NOTE_TABLE = "agendaNoteTable";
	public static final String SPEAKER_RATING_TABLE = "speakerRatingTable";
	public static final String SPEAKER_NOTE_TABLE = "speakerNoteTable";
	public static final String BOOTH_RATING_TABLE = "boothRatingTable";
	public static final String BOOTH_NOTE_TABLE = "boothNoteTable";
	public static final String SESSION_RATING_TABLE = "sessionRatingTable";
	/**
	 * The table is created under exactly this string. Changing it would leave existing installs
	 * with the old table, because onCreate runs only for a new file, so queries would fail unless
	 * the version constant also rises.
	 */
	public static final String SESSION_NOTE_TABLE = "sessionNOteTable";
	public static final String ABSTRACT_RATING_TABLE = "abstractRatingTable";
	public static final String ABSTRACT_NOTE_TABLE = "abstractNoteTable";
	public static final String FREE_NOTE_TABLE = "freeNoteTable";

	/**
	 * Every non-key column is text not null. If a caller passes null for any value, the constraint
	 * fails and SQLiteDatabase.insert returns -1 instead of a row id.
	 */
	private static final String AGENDA_RATING_CREATE_SQL =
			"create table " + AGENDA_RATING_TABLE + " ("
					+ KEY_AGENDA_RATING_ROWID + " integer primary key autoincrement, "
					+ KEY_AGENDA_ID_RATING + " text not null, "
					+ KEY_AGENDA_RATING_EVENT_ID + " text not null, "
					+ KEY_AGENDA_RATING_VALUE + " text not null "
					+ ");";
	private static final String AGENDA_NOTE_CREATE_SQL =
			"create table " + AGENDA_NOTE_TABLE + " ("
					+ KEY_AGENDA_NOTE_ROWID + " integer primary key autoincrement, "
					+ KEY_AGENDA_ID_NOTE + " text not null, "
					+ KEY_AGENDA_NOTE_EVENT_ID + " text not null, "
					+ KEY_AGENDA_NOTE_VALUE + " text not null "
					+ ");";
	private static final String SPEAKER_RATING_CREATE_SQL =
			"create table " + SPEAKER_RATING_TABLE + " ("
					+ KEY_SPEAKER_RATING_ROWID + " integer primary key autoincrement, "
					+ KEY_SPEAKER_ID_RATING + " text not null, "
					+ KEY_SPEAKER_RATING_EVENT_ID + " text not null, "
					+ KEY_SPEAKER_RATING_VALUE + " text not null "
					+ ");";
	private static final String SPEAKER_NOTE_CREATE_SQL =
			"create table " + SPEAKER_NOTE_TABLE + " ("
					+ KEY_SPEAKER_NOTE_ROWID + " integer primary key autoincrement, "
					+ KEY_SPEAKER_ID_NOTE + " text not null, "
					+ KEY_SPEAKER_NOTE_EVENT_ID + " text not null, "
					+ KEY_SPEAKER_NOTE_VALUE + " text not null "
					+ ");";
	private static final String BOOTH_RATING_CREATE_SQL =
			"create table " + BOOTH_RATING_TABLE + " ("
					+ KEY_BOOTH_RATING_ROWID + " integer primary key autoincrement, "
					+ KEY_BOOTH_ID_RATING + " text not null, "
					+ KEY_BOOTH_RATING_EVENT_ID + " text not null, "
					+ KEY_BOOTH_RATING_VALUE + " text not null "
					+ ");";
	private static final String BOOTH_NOTE_CREATE_SQL =
			"create table " + BOOTH_NOTE_TABLE + " ("
					+ KEY_BOOTH_NOTE_ROWID + " integer primary key autoincrement, "
					+ KEY_BOOTH_ID_NOTE + " text not null, "
					+ KEY_BOOTH_NOTE_EVENT_ID + " text not null, "
					+ KEY_BOOTH_NOTE_VALUE + " text not null "
					+ ");";
	private static final String SESSION_RATING_CREATE_SQL =
			"create table " + SESSION_RATING_TABLE + " ("
					+ KEY_SESSION_RATING_ROWID + " integer primary key autoincrement, "
					+ KEY_SESSION_ID_RATING + " text not null, "
					+ KEY_SESSION_RATING_EVENT_ID + " text not null, "
					+ KEY_SESSION_RATING_VALUE + " text not null "
					+ ");";
	private static final String SESSION_NOTE_CREATE_SQL =
			"create table " + SESSION_NOTE_TABLE + " ("
					+ KEY_SESSION_NOTE_ROWID + " integer primary key autoincrement, "
					+ KEY_SESSION_ID_NOTE + " text not null, "
					+ KEY_SESSION_NOTE_EVENT_ID + " text not null, "
					+ KEY_SESSION_NOTE_VALUE + " text not null "
					+ ");";
	private static final String ABSTRACT_RATING_CREATE_SQL =
			"create table " + ABSTRACT_RATING_TABLE + " ("
					+ KEY_ABSTRACT_RATING_ROWID + " integer primary key autoincrement, "
					+ KEY_ABSTRACT_ID_RATING + " text not null, "
					+ KEY_ABSTRACT_RATING_EVENT_ID + " text not null, "
					+ KEY_ABSTRACT_RATING_VALUE + " text not null "
					+ ");";
	private static final String ABSTRACT_NOTE_CREATE_SQL =
			"create table " + ABSTRACT_NOTE_TABLE + " ("
					+ KEY_ABSTRACT_NOTE_ROWID + " integer primary key autoincrement, "
					+ KEY_ABSTRACT_ID_NOTE + " text not null, "
					+ KEY_ABSTRACT_NOTE_EVENT_ID + " text not null, "
					+ KEY_ABSTRACT_NOTE_VALUE + " text not null "
					+ ");";
	/**
	 * Three columns only: row key, event id and note text, all required.
	 */
	private static final String FREE_NOTE_CREATE_SQL =
			"create table " + FREE_NOTE_TABLE + " ("
					+ KEY_FREE_NOTE_ROWID + " integer primary key autoincrement, "
					+ KEY_FREE_NOTE_EVENT_ID + " text not null, "
					+ KEY_FREE_NOTE_VALUE + " text not null "
					+ ");";
	// Variable to hold the database instance
	private SQLiteDatabase db;
	// Context of the application using the database.
	private final Context context;
	// Database open/upgrade helper
	private DatabaseHelper ratingNoteDBHelper;

	/**
	 * Only builds the helper; no database file is opened or created here, so construction is cheap
	 * and open() is still required.
	 */
	public RatingNoteDBAdapter_v2(Context _context)
	{
		context = _context;
		ratingNoteDBHelper = new DatabaseHelper(context);
	}

	/**
	 * getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade when the
	 * stored version is lower, before returning; it can throw if the file cannot be opened.
	 * Returning this allows new RatingNoteDBAdapter_v2(ctx).open() in one expression.
	 */
	public RatingNoteDBAdapter_v2 open()
	{
		db = ratingNoteDBHelper.getWritableDatabase();
		return this;
	}
	/**
	 * Closing the helper closes the database it opened; the db field keeps pointing at the closed
	 * object, so any later call needs open() first.
	 */
	public void close()
	{
		ratingNoteDBHelper.close();
	}
	/**
	 * The order of the put calls does not matter; ContentValues maps column names to values.
	 * db.insert returns the new row id, or -1 if the insert fails, for example on a null argument.
	 */
	public long insertAgendaRatingRow(String agenda_id, String agenda_rating_value, String event_id)
	{
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AGENDA_ID_RATING, agenda_id);
		initialValues.put(KEY_AGENDA_RATING_VALUE, agenda_rating_value);
		initialValues.put(KEY_AGENDA_RATING_EVENT_ID, event_id);

		// Insert it into the database.
		return db.insert(AGENDA_RATING_TABLE, null, initialValues);
	}

	/**
	 * Same pattern as the agenda rating insert, writing into the agenda note table; the returned
	 * id is the key that getAgendaNoteRow, updateAgendaNoteRow and deleteAgendaNoteRow expect.
	 */
	public long insertAgendaNoteRow(String agenda_id, String agenda_note_value, String event_id)
	{
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AGENDA_ID_NOTE, agenda_id);
		initialValues.put(KEY_AGENDA_NOTE_VALUE, agenda_note_value);
		initialValues.put(KEY_AGENDA_NOTE_EVENT_ID, event_id);

		// Insert it into the database.
		return db.insert(AGENDA_NOTE_TABLE, null, initialValues);
	}

	/**
	 * speaker_id is a long put into a text column, so it comes back from a cursor as text;
	 * getSpeakerRatingRowBySpeakerId still finds it by number.
	 */
	public long insertSpeakerRatingRow(long speaker_id, String speaker_rating_value, String event_id)
	{
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SPEAKER_ID_RATING, speaker_id);
		initialValues.put(KEY_SPEAKER_RATING_VALUE, speaker_rating_value);
		initialValues.put(KEY_SPEAKER_RATING_EVENT_ID, event_id);

		// Insert it into the database.
		return db.insert(SPEAKER_RATING_TABLE, null, initialValues);
	}

	/**
	 * Same as the speaker rating insert but into the speaker note table; returns the new row id or
	 * -1.
	 */
	public long insertSpeakerNoteRow(long speaker_id, String speaker_note_value, String event_id)
	{
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SPEAKER_ID_NOTE, speaker_id);
		initialValues.put(KEY_SPEAKER_NOTE_VALUE, speaker_note_value);
		initialValues.put(KEY_SPEAKER_NOTE_EVENT_ID, event_id);

		// Insert it into the database.
		return db.insert(SPEAKER_NOTE_TABLE, null, initialValues);
	}

	/**
	 * The first argument fills the booth id column, the second the booth rating value; returns the
	 * new row id or -1.
	 */
	public long insertBoothRatingRow(String speaker_id, String speaker_rating_value, String event_id)
	{
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BOOTH_ID_RATING, speaker_id);
		initialValues.put(KEY_BOOTH_RATING_VALUE, speaker_rating_value);
		initialValues.put(KEY_BOOTH_RATING_EVENT_ID, event_id);

		// Insert it into the database.
		return db.insert(BOOTH_RATING_TABLE, null, initialValues);
	}

	/**
	 * The first argument fills the booth id column and the second the booth note text; returns the
	 * new row id or -1.
	 */
	public long insertBoothNoteRow(String speaker_id, String speaker_note_value, String event_id)
	{
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BOOTH_ID_NOTE, speaker_id);
		initialValues.put(KEY_BOOTH_NOTE_VALUE, speaker_note_value);
		initialValues.put(KEY_BOOTH_NOTE_EVENT_ID, event_id);

		// Insert it into the database.
		return db.insert(BOOTH_NOTE_TABLE, null, initialValues);
	}

	/**
	 * Writes one session rating row and returns its id or -1; nothing stops a second row for the
	 * same session and event, so lookups by session id can return several rows.
	 */
	public long insertSessionRatingRow(String session_id, String session_rating_value, String event_id)
	{
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SESSION_ID_RATING, session_id);
		initialValues.put(KEY_SESSION_RATING_VALUE, session_rating_value);
		initialValues.put(KEY_SESSION_RATING_EVENT_ID, event_id);

		// Insert it into the database.
		return db.insert(SESSION_RATING_TABLE, null, initialValues);
	}

	/**
	 * Writes one session note row and returns its new row id or -1.
	 */
	public long insertSessionNoteRow(String session_id, String session_note_value, String event_id)
	{
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SESSION_ID_NOTE, session_id);
		initialValues.put(KEY_SESSION_NOTE_VALUE, session_note_value);
		initialValues.put(KEY_SESSION_NOTE_EVENT_ID, event_id);

		// Insert it into the database.
		return db.insert(SESSION_NOTE_TABLE, null, initialValues);
	}

	/**
	 * Writes one abstract rating row and returns its new row id or -1.
	 */
	public long insertAbstractRatingRow(String abstract_id, String abstract_rating_value, String event_id)
	{
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ABSTRACT_ID_RATING, abstract_id);
		initialValues.put(KEY_ABSTRACT_RATING_VALUE, abstract_rating_value);
		initialValues.put(KEY_ABSTRACT_RATING_EVENT_ID, event_id);

		// Insert it into the database.
		return db.insert(ABSTRACT_RATING_TABLE, null, initialValues);
	}

	/**
	 * Writes one abstract note row and returns its new row id or -1.
	 */
	public long insertAbstractNoteRow(String abstract_id, String abstract_note_value, String event_id)
	{
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ABSTRACT_ID_NOTE, abstract_id);
		initialValues.put(KEY_ABSTRACT_NOTE_VALUE, abstract_note_value);
		initialValues.put(KEY_ABSTRACT_NOTE_EVENT_ID, event_id);

		// Insert it into the database.
		return db.insert(ABSTRACT_NOTE_TABLE, null, initialValues);
	}
	/**
	 * Only note text and event id are stored; the parameter named abstract_note_value fills the
	 * free note value column.
	 */
	public long insertFreeNoteRow(String abstract_note_value, String event_id)
	{
		// Create row's data:
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FREE_NOTE_VALUE, abstract_note_value);
		initialValues.put(KEY_FREE_NOTE_EVENT_ID, event_id);

		// Insert it into the database.
		return db.insert(FREE_NOTE_TABLE, null, initialValues);
	}
	// Delete all rows from every table
	public void deleteAllItem()
	{
		// A null where clause makes delete remove every row of the table. The tables have no
		// foreign keys, so the order of these calls has no effect. Because the keys use
		// AUTOINCREMENT, SQLite keeps counting from the highest id ever used, so ids do not
		// restart at 1 after this.
		db.delete(AGENDA_NOTE_TABLE, null, null);
		db.delete(AGENDA_RATING_TABLE, null, null);
		db.delete(BOOTH_NOTE_TABLE, null, null);
		db.delete(BOOTH_RATING_TABLE, null, null);
		db.delete(SESSION_NOTE_TABLE, null, null);
		db.delete(SESSION_RATING_TABLE, null, null);
		db.delete(SPEAKER_NOTE_TABLE, null, null);
		db.delete(SPEAKER_RATING_TABLE, null, null);
		db.delete(ABSTRACT_NOTE_TABLE, null, null);
		db.delete(ABSTRACT_RATING_TABLE, null, null);
		db.delete(FREE_NOTE_TABLE, null, null);
	}

	// Delete a row from the database, by rowId (primary key)
	public boolean deleteAgendaRatingRow(long rowId)
	{
		// rowId is a long, so the concatenated text is always a plain integer literal, such as
		// _id_agenda_rating=7. The method returns true when at least one row was removed and false
		// when no row has that id.
		String where = KEY_AGENDA_RATING_ROWID + "=" + rowId;
		return db.delete(AGENDA_RATING_TABLE, where, null) != 0;
	}

	public boolean deleteAgendaNoteRow(long rowId)
	{
		// Same key-based delete on the agenda note table; true only if a row with that id existed.
		String where = KEY_AGENDA_NOTE_ROWID + "=" + rowId;
		return db.delete(AGENDA_NOTE_TABLE, where, null) != 0;
	}

	public boolean deleteSpeakerRatingRow(long rowId)
	{
		// Deletes one speaker rating row by its primary key; false when the id is absent.
		String where = KEY_SPEAKER_RATING_ROWID + "=" + rowId;
		return db.delete(SPEAKER_RATING_TABLE, where, null) != 0;
	}

	public boolean deleteSpeakerNoteRow(long rowId)
	{
		// Deletes one speaker note row by its primary key; false when the id is absent.
		String where = KEY_SPEAKER_NOTE_ROWID + "=" + rowId;
		return db.delete(SPEAKER_NOTE_TABLE, where, null) != 0;
	}

	public boolean deleteBoothRatingRow(long rowId)
	{
		// Deletes one booth rating row by its primary key; false when the id is absent.
		String where = KEY_BOOTH_RATING_ROWID + "=" + rowId;
		return db.delete(BOOTH_RATING_TABLE, where, null) != 0;
	}

	public boolean deleteBoothNoteRow(long rowId)
	{
		// Deletes one booth note row by its primary key; false when the id is absent.
		String where = KEY_BOOTH_NOTE_ROWID + "=" + rowId;
		return db.delete(BOOTH_NOTE_TABLE, where, null) != 0;
	}

	public boolean deleteSessionRatingRow(long rowId)
	{
		// Deletes one session rating row by its primary key; false when the id is absent.
		String where = KEY_SESSION_RATING_ROWID + "=" + rowId;
		return db.delete(SESSION_RATING_TABLE, where, null) != 0;
	}

	public boolean deleteSessionNoteRow(long rowId)
	{
		// Deletes one session note row by its primary key; false when the id is absent.
		String where = KEY_SESSION_NOTE_ROWID + "=" + rowId;
		return db.delete(SESSION_NOTE_TABLE, where, null) != 0;
	}

	public boolean deleteAbstractRatingRow(long rowId)
	{
		// Deletes one abstract rating row by its primary key; false when the id is absent.
		String where = KEY_ABSTRACT_RATING_ROWID + "=" + rowId;
		return db.delete(ABSTRACT_RATING_TABLE, where, null) != 0;
	}

	public boolean deleteAbstractNoteRow(long rowId)
	{
		// Deletes one abstract note row by its primary key; false when the id is absent.
		String where = KEY_ABSTRACT_NOTE_ROWID + "=" + rowId;
		return db.delete(ABSTRACT_NOTE_TABLE, where, null) != 0;
	}
	/**
	 * Matches on KEY_FREE_NOTE_ROWID inside FREE_NOTE_TABLE only; returns true if that row
	 * existed.
	 */
	public boolean deleteFreeNoteRow(long rowId)
	{
		String where = KEY_FREE_NOTE_ROWID + "=" + rowId;
		return db.delete(FREE_NOTE_TABLE, where, null) != 0;
	}

	// Delete all rows from Agenda Rating Table
	public void deleteAllAgendaRating()
	{
		// Clears the table one row at a time: it reads every row id from the full query and
		// deletes each by key, so the table ends empty, unlike deleteAllItem, which clears all
		// tables in one statement each.
		Cursor c = getAllAgendaRatingRows();
		// getColumnIndexOrThrow returns an int index (0 here, since the row key leads the
		// projection); it is held as a long and cast back when read.
		long rowId = c.getColumnIndexOrThrow(KEY_AGENDA_RATING_ROWID);
		// getAllAgendaRatingRows has already moved to the first row, but checking moveToFirst
		// again is what skips the loop when the table is empty.
		if (c.moveToFirst())
		{
			do
			{
				// Each pass reads the row key of the current cursor row and removes that row from
				// the table.
				deleteAgendaRatingRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		// The cursor belongs to this method, so it is closed here once every row has been visited.
		c.close();
	}
	// Delete all rows from Free Note Table
	public void deleteAllFreeNote()
	{
		// Same per-row clearing as the agenda rating version, applied to the free note table.
		Cursor c = getAllFreeNoteRows();
		long rowId = c.getColumnIndexOrThrow(KEY_FREE_NOTE_ROWID);
		if (c.moveToFirst())
		{
			do
			{
				// Each free note row is removed by its own key.
				deleteFreeNoteRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		// Closes the cursor this method opened.
		c.close();
	}
	// Return all data in the table.
	public Cursor getAllFreeNoteRows()
	{
		// The first argument asks for DISTINCT rows, but the projection includes the unique row
		// key, so no two rows are ever merged; an empty table gives a cursor with zero rows, not
		// null.
		Cursor c = 	db.query(true, FREE_NOTE_TABLE, ALL_FREE_NOTE_KEYS,
				null, null, null, null, null, null);
		if (c != null)
		{
			// The return value of moveToFirst is ignored: on an empty result the cursor is left
			// with no current row, so callers must check getCount() or the result of their own
			// move before reading.
			c.moveToFirst();
		}
		return c;
	}
	// Return all data in the table.
	public Cursor getAllAgendaRatingRows()
	{
		// Returns every agenda rating row, in the projection order given by
		// ALL_AGENDA_RATING_KEYS; the caller must close the cursor.
		Cursor c = 	db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS,
				null, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	// Delete all rows from Agenda Note Table
	public void deleteAllAgendaNote()
	{
		// Removes every agenda note row by reading each key and calling deleteAgendaNoteRow.
		Cursor c = getAllAgendaNoteRows();
		long rowId = c.getColumnIndexOrThrow(KEY_AGENDA_NOTE_ROWID);
		if (c.moveToFirst())
		{
			do
			{
				// Deletes the row the cursor currently points at, by key.
				deleteAgendaNoteRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	// Return all data in the table.
	public Cursor getAllAgendaNoteRows()
	{
		// Returns every agenda note row; the caller owns and must close the cursor.
		Cursor c = 	db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS,
				null, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	// Delete all rows from Speaker Rating Table
	public void deleteAllSpeakerRating()
	{
		// Removes every speaker rating row one key at a time.
		Cursor c = getAllSpeakerRatingRows();
		long rowId = c.getColumnIndexOrThrow(KEY_SPEAKER_RATING_ROWID);
		if (c.moveToFirst())
		{
			do
			{
				deleteSpeakerRatingRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	// Return all data in the table.
	public Cursor getAllSpeakerRatingRows()
	{
		// Returns every speaker rating row; speaker ids come back as text.
		Cursor c = 	db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS,
				null, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Delete all rows from Speaker Note Table
	public void deleteAllSpeakerNote()
	{
		// Removes every speaker note row one key at a time.
		Cursor c = getAllSpeakerNoteRows();
		long rowId = c.getColumnIndexOrThrow(KEY_SPEAKER_NOTE_ROWID);
		if (c.moveToFirst())
		{
			do
			{
				deleteSpeakerNoteRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	// Return all data in the table.
	public Cursor getAllSpeakerNoteRows()
	{
		// Returns every speaker note row; the caller closes the cursor.
		Cursor c = 	db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS,
				null, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	// Delete all rows from Booth Rating Table
	public void deleteAllBoothRating()
	{
		// Removes every booth rating row one key at a time.
		Cursor c = getAllBoothRatingRows();
		long rowId = c.getColumnIndexOrThrow(KEY_BOOTH_RATING_ROWID);
		if (c.moveToFirst())
		{
			do
			{
				deleteBoothRatingRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	// Return all data in the table.
	public Cursor getAllBoothRatingRows()
	{
		// Returns every booth rating row; the caller closes the cursor.
		Cursor c = 	db.query(true, BOOTH_RATING_TABLE, ALL_BOOTH_RATING_KEYS,
				null, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Delete all rows from Booth Note Table
	public void deleteAllBoothNote()
	{
		// Removes every booth note row one key at a time.
		Cursor c = getAllBoothNoteRows();
		long rowId = c.getColumnIndexOrThrow(KEY_BOOTH_NOTE_ROWID);
		if (c.moveToFirst())
		{
			do
			{
				deleteBoothNoteRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	// Return all data in the table.
	public Cursor getAllBoothNoteRows()
	{
		// Returns every booth note row; the caller closes the cursor.
		Cursor c = 	db.query(true, BOOTH_NOTE_TABLE, ALL_BOOTH_NOTE_KEYS,
				null, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	// Delete all rows from Session Rating Table
	public void deleteAllSessionRating()
	{
		// Removes every session rating row one key at a time.
		Cursor c = getAllSessionRatingRows();
		long rowId = c.getColumnIndexOrThrow(KEY_SESSION_RATING_ROWID);
		if (c.moveToFirst())
		{
			do
			{
				deleteSessionRatingRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	// Return all data in the table.
	public Cursor getAllSessionRatingRows()
	{
		// Returns every session rating row; the caller closes the cursor.
		Cursor c = 	db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS,
				null, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Delete all rows from Session Note Table
	public void deleteAllSessionNote()
	{
		// Removes every session note row one key at a time.
		Cursor c = getAllSessionNoteRows();
		long rowId = c.getColumnIndexOrThrow(KEY_SESSION_NOTE_ROWID);
		if (c.moveToFirst())
		{
			do
			{
				deleteSessionNoteRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	// Return all data in the table.
	public Cursor getAllSessionNoteRows()
	{
		// Returns every session note row; the caller closes the cursor.
		Cursor c = 	db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS,
				null, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	// Delete all rows from Abstract Rating Table
	public void deleteAllAbstractRating()
	{
		// Removes every abstract rating row one key at a time.
		Cursor c = getAllAbstractRatingRows();
		long rowId = c.getColumnIndexOrThrow(KEY_ABSTRACT_RATING_ROWID);
		if (c.moveToFirst())
		{
			do
			{
				deleteAbstractRatingRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	// Return all data in the table.
	public Cursor getAllAbstractRatingRows()
	{
		// Returns every abstract rating row; the caller closes the cursor.
		Cursor c = 	db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS,
				null, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Delete all rows from Abstract Note Table
	public void deleteAllAbstractNote()
	{
		// Removes every abstract note row one key at a time.
		Cursor c = getAllAbstractNoteRows();
		long rowId = c.getColumnIndexOrThrow(KEY_ABSTRACT_NOTE_ROWID);
		if (c.moveToFirst())
		{
			do
			{
				deleteAbstractNoteRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	// Return all data in the table.
	public Cursor getAllAbstractNoteRows()
	{
		// Returns every abstract note row; the caller closes the cursor.
		Cursor c = 	db.query(true,  ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS,
				null, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Columns returned by the queries of each table.
	public static final String[] ALL_AGENDA_RATING_KEYS = new String[] {
			KEY_AGENDA_RATING_ROWID,
			KEY_AGENDA_ID_RATING,
			KEY_AGENDA_RATING_EVENT_ID,
			KEY_AGENDA_RATING_VALUE
	};
	/**
	 * Column order here fixes the COL_AGENDA_..._NOTE positions: key 0, agenda id 1, event id 2,
	 * note 3.
	 */
	public static final String[] ALL_AGENDA_NOTE_KEYS = new String[] {
			KEY_AGENDA_NOTE_ROWID,
			KEY_AGENDA_ID_NOTE,
			KEY_AGENDA_NOTE_EVENT_ID,
			KEY_AGENDA_NOTE_VALUE
	};
	/**
	 * Order must stay in step with the COL_SPEAKER_..._RATING constants; moving an entry would
	 * make those indexes read the wrong column.
	 */
	public static final String[] ALL_SPEAKER_RATING_KEYS = new String[] {
			KEY_SPEAKER_RATING_ROWID,
			KEY_SPEAKER_ID_RATING,
			KEY_SPEAKER_RATING_EVENT_ID,
			KEY_SPEAKER_RATING_VALUE
	};

	/**
	 * Speaker note projection; positions 1 to 3 match the COL_SPEAKER_..._NOTE constants.
	 */
	public static final String[] ALL_SPEAKER_NOTE_KEYS = new String[] {
			KEY_SPEAKER_NOTE_ROWID,
			KEY_SPEAKER_ID_NOTE,
			KEY_SPEAKER_NOTE_EVENT_ID,
			KEY_SPEAKER_NOTE_VALUE
	};

	/**
	 * Booth rating projection; positions match the COL_BOOTH_..._RATING constants.
	 */
	public static final String[] ALL_BOOTH_RATING_KEYS = new String[] {
			KEY_BOOTH_RATING_ROWID,
			KEY_BOOTH_ID_RATING,
			KEY_BOOTH_RATING_EVENT_ID,
			KEY_BOOTH_RATING_VALUE
	};

	/**
	 * Booth note projection; positions match the COL_BOOTH_..._NOTE constants.
	 */
	public static final String[] ALL_BOOTH_NOTE_KEYS = new String[] {
			KEY_BOOTH_NOTE_ROWID,
			KEY_BOOTH_ID_NOTE,
			KEY_BOOTH_NOTE_EVENT_ID,
			KEY_BOOTH_NOTE_VALUE
	};

	/**
	 * Session rating projection; positions match the COL_SESSION_..._RATING constants.
	 */
	public static final String[] ALL_SESSION_RATING_KEYS = new String[] {
			KEY_SESSION_RATING_ROWID,
			KEY_SESSION_ID_RATING,
			KEY_SESSION_RATING_EVENT_ID,
			KEY_SESSION_RATING_VALUE
	};

	/**
	 * Session note projection; positions match the COL_SESSION_..._NOTE constants.
	 */
	public static final String[] ALL_SESSION_NOTE_KEYS = new String[] {
			KEY_SESSION_NOTE_ROWID,
			KEY_SESSION_ID_NOTE,
			KEY_SESSION_NOTE_EVENT_ID,
			KEY_SESSION_NOTE_VALUE
	};

	/**
	 * Abstract rating projection; positions match the COL_ABSTRACT_..._RATING constants.
	 */
	public static final String[] ALL_ABSTRACT_RATING_KEYS = new String[] {
			KEY_ABSTRACT_RATING_ROWID,
			KEY_ABSTRACT_ID_RATING,
			KEY_ABSTRACT_RATING_EVENT_ID,
			KEY_ABSTRACT_RATING_VALUE
	};

	/**
	 * Abstract note projection; positions match the COL_ABSTRACT_..._NOTE constants.
	 */
	public static final String[] ALL_ABSTRACT_NOTE_KEYS = new String[] {
			KEY_ABSTRACT_NOTE_ROWID,
			KEY_ABSTRACT_ID_NOTE,
			KEY_ABSTRACT_NOTE_EVENT_ID,
			KEY_ABSTRACT_NOTE_VALUE
	};
	/**
	 * Only three columns, so COL_FREE_NOTE_EVENT_ID is 1 and COL_FREE_NOTE_VALUE is 2.
	 */
	public static final String[] ALL_FREE_NOTE_KEYS = new String[] {
			KEY_FREE_NOTE_ROWID,
			KEY_FREE_NOTE_EVENT_ID,
			KEY_FREE_NOTE_VALUE
	};

	// Return row with Agenda Rating (id)
	public Cursor getAgendaRatingRow(long rowId)
	{
		// Matching on the primary key gives zero or one row; for an unknown id the cursor has
		// count 0 and no current row.
		String where = KEY_AGENDA_RATING_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return row with Agenda Notes (id)
	public Cursor getAgendaNoteRow(long rowId)
	{
		// Zero or one agenda note row for the given key.
		String where = KEY_AGENDA_NOTE_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return row with Speaker Rating (id)
	public Cursor getSpeakerRatingRow(long rowId)
	{
		// Zero or one speaker rating row for the given key.
		String where = KEY_SPEAKER_RATING_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return row with Speaker Notes (id)
	public Cursor getSpeakerNoteRow(long rowId)
	{
		// Zero or one speaker note row for the given key.
		String where = KEY_SPEAKER_NOTE_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return row with Booth Rating (id)
	public Cursor getBoothRatingRow(long rowId)
	{
		// Zero or one booth rating row for the given key.
		String where = KEY_BOOTH_RATING_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, BOOTH_RATING_TABLE, ALL_BOOTH_RATING_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return row with Booth Notes (id)
	public Cursor getBoothNoteRow(long rowId)
	{
		// Zero or one booth note row for the given key.
		String where = KEY_BOOTH_NOTE_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, BOOTH_NOTE_TABLE, ALL_BOOTH_NOTE_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return row with Session Rating (id)
	public Cursor getSessionRatingRow(long rowId)
	{
		// Zero or one session rating row for the given key.
		String where = KEY_SESSION_RATING_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return row with Session Notes (id)
	public Cursor getSessionNoteRow(long rowId)
	{
		// Zero or one session note row for the given key.
		String where = KEY_SESSION_NOTE_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return row with Abstract Rating (id)
	public Cursor getAbstractRatingRow(long rowId)
	{
		// Zero or one abstract rating row for the given key.
		String where = KEY_ABSTRACT_RATING_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return row with Abstract Notes (id)
	public Cursor getAbstractNoteRow(long rowId)
	{
		// Zero or one abstract note row for the given key.
		String where = KEY_ABSTRACT_NOTE_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return rows with Agenda Rating (agenda_id)
	public Cursor getAgendaRatingRowByAgendaId(String agenda_id)
	{
		// The ? placeholder is bound from the selection args array, so the id text is passed as a
		// value and never parsed as SQL. A null agenda_id cannot be bound and makes the query
		// throw IllegalArgumentException. Several rows can match, one for each event.
		String where = KEY_AGENDA_ID_RATING + "=?";
		Cursor c = 	db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS,
				where, new String[] { agenda_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getAgendaRatingRowByEventId(String event_id)
	{
		// Returns every agenda rating row for the event across all agenda items.
		String where = KEY_AGENDA_RATING_EVENT_ID + "=?";
		Cursor c = 	db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS,
				where, new String[] { event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return rows with Agenda Notes (agenda_id)
	public Cursor getAgendaNoteRowByAgendaId(String agenda_id)
	{
		// Every agenda note row for this agenda id, whatever the event.
		String where = KEY_AGENDA_ID_NOTE + "=?";
		Cursor c = 	db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS,
				where, new String[] { agenda_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getAgendaNoteRowByAgendaIdEventId(String agenda_id, String event_id)
	{
		// Both placeholders must match, bound in order: agenda_id fills the first ?, event_id the
		// second. For example, agenda 'A1' in event 'E9' returns only notes stored with both
		// values.
		String where = KEY_AGENDA_ID_NOTE + "=? AND " + KEY_AGENDA_NOTE_EVENT_ID + "=?";
		Cursor c = 	db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS,
				where, new String[] { agenda_id, event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getAgendaNoteRowByEventId(String event_id)
	{
		// Every agenda note row for the event across all agenda items.
		String where = KEY_AGENDA_NOTE_EVENT_ID + "=?";
		Cursor c = 	db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS,
				where, new String[] { event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return rows with Speaker Rating (speaker_id)
	public Cursor getSpeakerRatingRowBySpeakerId(long speaker_id)
	{
		// The id is written as an unquoted number, for example speaker_id=42. Because the column
		// has text affinity, SQLite turns 42 into '42' before comparing, so it finds rows stored
		// from a long by the insert method.
		String where = KEY_SPEAKER_ID_RATING + "=" + speaker_id;
		Cursor c = 	db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getSpeakerRatingRowByEventId(String event_id)
	{
		// Every speaker rating row tagged with this event.
		String where = KEY_SPEAKER_RATING_EVENT_ID + "=?";
		Cursor c = 	db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS,
				where, new String[] { event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return rows with Speaker Notes (speaker_id)
	public Cursor getSpeakerNoteRowBySpeakerId(long speaker_id)
	{
		// Same numeric match against the text speaker id column as the rating lookup.
		String where = KEY_SPEAKER_ID_NOTE + "=" + speaker_id;
		Cursor c = 	db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS,
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getSpeakerNoteRowByEventId(String event_id)
	{
		// Every speaker note row tagged with this event.
		String where = KEY_SPEAKER_NOTE_EVENT_ID + "=?";
		Cursor c = 	db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS,
				where, new String[] { event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return rows with Booth Rating (booth_id)
	public Cursor getBoothRatingRowByExhibitorId(String exhibitor_id)
	{
		// Matches the booth id column against the given exhibitor id as bound text.
		String where = KEY_BOOTH_ID_RATING + "=?";
		Cursor c = 	db.query(true, BOOTH_RATING_TABLE, ALL_BOOTH_RATING_KEYS,
				where, new String[] { exhibitor_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getBoothRatingRowByEventId(String event_id)
	{
		// Every booth rating row tagged with this event.
		String where = KEY_BOOTH_RATING_EVENT_ID + "=?";
		Cursor c = 	db.query(true, BOOTH_RATING_TABLE, ALL_BOOTH_RATING_KEYS,
				where, new String[] { event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return rows with Booth Notes (booth_id)
	public Cursor getBoothNoteRowByBoothId(String exhibitor_id)
	{
		// Matches the booth id column in the note table against the given exhibitor id.
		String where = KEY_BOOTH_ID_NOTE + "=?";
		Cursor c = 	db.query(true, BOOTH_NOTE_TABLE, ALL_BOOTH_NOTE_KEYS,
				where, new String[] { exhibitor_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getBoothNoteRowByEventId(String event_id)
	{
		// Every booth note row tagged with this event.
		String where = KEY_BOOTH_NOTE_EVENT_ID + "=?";
		Cursor c = 	db.query(true, BOOTH_NOTE_TABLE, ALL_BOOTH_NOTE_KEYS,
				where, new String[] { event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return rows with Session Rating (session_id)
	public Cursor getSessionRatingRowBySessionId(String session_id)
	{
		// Every session rating row for this session id, across events.
		String where = KEY_SESSION_ID_RATING + "=?";
		Cursor c = 	db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS,
				where, new String[] { session_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getSessionRatingRowByEventId(String event_id)
	{
		// Every session rating row tagged with this event.
		String where = KEY_SESSION_RATING_EVENT_ID + "=?";
		Cursor c = 	db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS,
				where, new String[] { event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return rows with Session Notes (session_id)
	public Cursor getSessionNoteRowBySessionId(String session_id)
	{
		// Every session note row for this session id, across events.
		String where = KEY_SESSION_ID_NOTE + "=?";
		Cursor c = 	db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS,
				where, new String[] { session_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getSessionNoteRowByEventId(String event_id)
	{
		// Every session note row tagged with this event.
		String where = KEY_SESSION_NOTE_EVENT_ID + "=?";
		Cursor c = 	db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS,
				where, new String[] { event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return rows with Abstract Rating (abstract_id)
	public Cursor getAbstractRatingRowByAbstractId(String abstract_id)
	{
		// Every abstract rating row for this abstract id, across events.
		String where = KEY_ABSTRACT_ID_RATING + "=?";
		Cursor c = 	db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS,
				where, new String[] { abstract_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getAbstractRatingRowByEventId(String event_id)
	{
		// Every abstract rating row tagged with this event.
		String where = KEY_ABSTRACT_RATING_EVENT_ID + "=?";
		Cursor c = 	db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS,
				where, new String[] { event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return rows with Abstract Notes (abstract_id)
	public Cursor getAbstractNoteRowByAbstractId(String abstract_id)
	{
		// Every abstract note row for this abstract id, across events.
		String where = KEY_ABSTRACT_ID_NOTE + "=?";
		Cursor c = 	db.query(true, ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS,
				where, new String[] { abstract_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getAbstractNoteRowByEventId(String event_id)
	{
		// Every abstract note row tagged with this event.
		String where = KEY_ABSTRACT_NOTE_EVENT_ID + "=?";
		Cursor c = 	db.query(true, ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS,
				where, new String[] { event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Return rows with Free Notes (event_id)
	public Cursor getFreeNoteRowByEventId(String event_id)
	{
		// Free notes can only be found by event id or by row key, since they carry no item id.
		String where = KEY_FREE_NOTE_EVENT_ID + "=?";
		Cursor c = 	db.query(true, FREE_NOTE_TABLE, ALL_FREE_NOTE_KEYS,
				where, new String[] { event_id }, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Change an existing row in Agenda Rating
	public boolean updateAgendaRatingRow(long rowId, String agenda_id, String agenda_rating_value, String event_id)
	{
		// Only the row with this key is changed; all three data columns are overwritten, so
		// callers must pass the current values for any they mean to keep. db.update returns the
		// number of rows changed, giving false for an unknown id.
		String where = KEY_AGENDA_RATING_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_AGENDA_ID_RATING, agenda_id);
		newValues.put(KEY_AGENDA_RATING_VALUE, agenda_rating_value);
		newValues.put(KEY_AGENDA_RATING_EVENT_ID, event_id);
		// Update it in the database.
		return db.update(AGENDA_RATING_TABLE, newValues, where, null) != 0;
	}
	// Change an existing row in Agenda Notes
	public boolean updateAgendaNoteRow(long rowId, String agenda_id, String agenda_note_value, String event_id)
	{
		// Overwrites agenda id, note text and event id of one agenda note row; false if the key is
		// absent.
		String where = KEY_AGENDA_NOTE_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_AGENDA_ID_NOTE, agenda_id);
		newValues.put(KEY_AGENDA_NOTE_VALUE, agenda_note_value);
		newValues.put(KEY_AGENDA_NOTE_EVENT_ID, event_id);
		// Update it in the database.
		return db.update(AGENDA_NOTE_TABLE, newValues, where, null) != 0;
	}
	// Change an existing row in Speaker Rating
	public boolean updateSpeakerRatingRow(long rowId, long speaker_id, String speaker_rating_value, String event_id)
	{
		// Overwrites one speaker rating row; the long speaker id is stored as text again.
		String where = KEY_SPEAKER_RATING_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_SPEAKER_ID_RATING, speaker_id);
		newValues.put(KEY_SPEAKER_RATING_VALUE, speaker_rating_value);
		newValues.put(KEY_SPEAKER_RATING_EVENT_ID, event_id);
		// Update it in the database.
		return db.update(SPEAKER_RATING_TABLE, newValues, where, null) != 0;
	}
	// Change an existing row in Speaker Notes
	public boolean updateSpeakerNoteRow(long rowId, long speaker_id, String speaker_note_value, String event_id)
	{
		// Overwrites one speaker note row; false if the key is absent.
		String where = KEY_SPEAKER_NOTE_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_SPEAKER_ID_NOTE, speaker_id);
		newValues.put(KEY_SPEAKER_NOTE_VALUE, speaker_note_value);
		newValues.put(KEY_SPEAKER_NOTE_EVENT_ID, event_id);
		// Update it in the database.
		return db.update(SPEAKER_NOTE_TABLE, newValues, where, null) != 0;
	}
	// Change an existing row in Booth Rating
	public boolean updateBoothRatingRow(long rowId, String exh_id, String booth_rating_value, String event_id)
	{
		// exh_id goes into the booth id column; all three data columns are replaced.
		String where = KEY_BOOTH_RATING_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_BOOTH_ID_RATING, exh_id);
		newValues.put(KEY_BOOTH_RATING_VALUE, booth_rating_value);
		newValues.put(KEY_BOOTH_RATING_EVENT_ID, event_id);
		// Update it in the database.
		return db.update(BOOTH_RATING_TABLE, newValues, where, null) != 0;
	}
	// Change an existing row in Booth Notes
	public boolean updateBoothNoteRow(long rowId, String exh_id, String booth_note_value, String event_id)
	{
		// Overwrites one booth note row; false if the key is absent.
		String where = KEY_BOOTH_NOTE_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_BOOTH_ID_NOTE, exh_id);
		newValues.put(KEY_BOOTH_NOTE_VALUE, booth_note_value);
		newValues.put(KEY_BOOTH_NOTE_EVENT_ID, event_id);
		// Update it in the database.
		return db.update(BOOTH_NOTE_TABLE, newValues, where, null) != 0;
	}
	// Change an existing row in Session Rating
	public boolean updateSessionRatingRow(long rowId, String session_id, String session_rating_value, String event_id)
	{
		// Overwrites one session rating row; false if the key is absent.
		String where = KEY_SESSION_RATING_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_SESSION_ID_RATING, session_id);
		newValues.put(KEY_SESSION_RATING_VALUE, session_rating_value);
		newValues.put(KEY_SESSION_RATING_EVENT_ID, event_id);
		// Update it in the database.
		return db.update(SESSION_RATING_TABLE, newValues, where, null) != 0;
	}
	// Change an existing row in Session Notes
	public boolean updateSessionNoteRow(long rowId, String session_id, String session_note_value, String event_id)
	{
		// Overwrites one session note row; false if the key is absent.
		String where = KEY_SESSION_NOTE_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_SESSION_ID_NOTE, session_id);
		newValues.put(KEY_SESSION_NOTE_VALUE, session_note_value);
		newValues.put(KEY_SESSION_NOTE_EVENT_ID, event_id);
		// Update it in the database.
		return db.update(SESSION_NOTE_TABLE, newValues, where, null) != 0;
	}
	// Change an existing row in Abstract Rating
	public boolean updateAbstractRatingRow(long rowId, String abstract_id, String abstract_rating_value, String event_id)
	{
		// Overwrites one abstract rating row; false if the key is absent.
		String where = KEY_ABSTRACT_RATING_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ABSTRACT_ID_RATING, abstract_id);
		newValues.put(KEY_ABSTRACT_RATING_VALUE, abstract_rating_value);
		newValues.put(KEY_ABSTRACT_RATING_EVENT_ID, event_id);
		// Update it in the database.
		return db.update(ABSTRACT_RATING_TABLE, newValues, where, null) != 0;
	}
	// Change an existing row in Abstract Notes
	public boolean updateAbstractNoteRow(long rowId, String abstract_id, String abstract_note_value, String event_id)
	{
		// Overwrites one abstract note row; false if the key is absent.
		String where = KEY_ABSTRACT_NOTE_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ABSTRACT_ID_NOTE, abstract_id);
		newValues.put(KEY_ABSTRACT_NOTE_VALUE, abstract_note_value);
		newValues.put(KEY_ABSTRACT_NOTE_EVENT_ID, event_id);
		// Update it in the database.
		return db.update(ABSTRACT_NOTE_TABLE, newValues, where, null) != 0;
	}
	// Change an existing row in Free Notes
	public boolean updateFreeNoteRow(long rowId,  String abstract_note_value, String event_id)
	{
		// Only text and event id are replaced, because a free note has no item id column.
		String where = KEY_FREE_NOTE_ROWID + "=" + rowId;
		// Create row's data:
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_FREE_NOTE_VALUE, abstract_note_value);
		newValues.put(KEY_FREE_NOTE_EVENT_ID, event_id);
		// Update it in the database.
		return db.update(FREE_NOTE_TABLE, newValues, where, null) != 0;
	}

	// Database creation and upgrade management.
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * A null cursor factory gives the default Cursor type; name and version come from the
		 * adapter's constants.
		 */
		DatabaseHelper(Context context)
		{
			super(context, RATING_NOTE_AGENDA_DB_NAME, null, RATING_NOTE_DB_VERSION);
		}
		/**
		 * SQLiteOpenHelper calls this only when the database file is new, inside its own
		 * transaction, so if any of the eleven statements fails none of the tables are kept.
		 */
		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			_db.execSQL(AGENDA_RATING_CREATE_SQL);
			_db.execSQL(AGENDA_NOTE_CREATE_SQL);
			_db.execSQL(SPEAKER_RATING_CREATE_SQL);
			_db.execSQL(SPEAKER_NOTE_CREATE_SQL);
			_db.execSQL(BOOTH_RATING_CREATE_SQL);
			_db.execSQL(BOOTH_NOTE_CREATE_SQL);
			_db.execSQL(SESSION_RATING_CREATE_SQL);
			_db.execSQL(SESSION_NOTE_CREATE_SQL);
			_db.execSQL(ABSTRACT_RATING_CREATE_SQL);
			_db.execSQL(ABSTRACT_NOTE_CREATE_SQL);
			_db.execSQL(FREE_NOTE_CREATE_SQL);
		}
		/**
		 * Runs when the stored version is below RATING_NOTE_DB_VERSION; IF EXISTS keeps a missing
		 * table from stopping the drops.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion)
		{
			// Drop all tables and recreate them; old data is lost.
			_db.execSQL("DROP TABLE IF EXISTS " + AGENDA_RATING_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + AGENDA_NOTE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_RATING_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_NOTE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + BOOTH_RATING_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + BOOTH_NOTE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SESSION_RATING_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SESSION_NOTE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_RATING_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_NOTE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + FREE_NOTE_TABLE);
			// Rebuilds all eleven empty tables with the current create statements, so the upgraded
			// file matches a new install.
			onCreate(_db);
		}
	}

}
