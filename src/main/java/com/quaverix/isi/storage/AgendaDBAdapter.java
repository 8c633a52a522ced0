/*
 * Stores agenda records and two link tables, agenda-to-event and agenda-to-speaker, in one SQLite
 * database file, reached through a nested SQLiteOpenHelper. The constructor only builds the
 * helper. open() fetches the writable database into the db field that every insert, query, update
 * and delete method shares, so open() has to come first. Every query passes one of the ALL_*_KEYS
 * arrays as its projection and returns a cursor already moved to its first row, so callers read
 * columns by the matching COL_ numbers and must close the cursor. Raising the version wipes all
 * three tables.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AgendaDBAdapter {

	/**
	 * Each COL_ number is the position of its KEY_ name in ALL_AGENDA_KEYS, which every agenda
	 * query uses as its projection; for example, getString(COL_LOCATION) reads index 4,
	 * "location". Reordering the array without renumbering would silently read the wrong columns.
	 */
	public static final String KEY_AGENDA_ROWID = "_id_agenda";
	public static final int COL_AGENDA_ROWID = 0;

	public static final String KEY_AGENDA_ID = "agenda_id";
	public static final int COL_AGENDA_ID = 1;

	public static final String KEY_AGENDA_TITLE = "agenda_title";
	public static final int COL_AGENDA_TITLE = 2;

	public static final String KEY_AGENDA_DESCRIPTION = "agenda_descirption";
	public static final int COL_AGENDA_DESCRIPTION = 3;

	public static final String KEY_LOCATION = "location";
	public static final int COL_LOCATION = 4;

	public static final String KEY_START_DATE_TIME = "start_date_time";
	public static final int COL_START_DATE_TIME = 5;

	public static final String KEY_END_DATE_TIME = "end_date_time";
	public static final int COL_END_DATE_TIME = 6;

	public static final String KEY_STD_AGENDA_FEE = "std_agenda_fee";
	public static final int COL_STD_AGENDA_FEE = 7;

	public static final String KEY_PS_EARLY_PRICE = "ps_early_price";
	public static final int COL_PS_EARLY_PRICE = 8;

	public static final String KEY_PS_EP_END_DATE_TIME = "ps_ep_end_date_time";
	public static final int COL_PS_EP_END_DATE_TIME = 9;

	public static final String KEY_PS_EP_NO_OF_FIRST_PEOPLE = "ps_ep_no_first_people";
	public static final int COL_PS_EP_NO_OF_FIRST_PEOPLE = 10;

	public static final String KEY_PS_LATE_PRICE = "ps_late_price";
	public static final int COL_PS_LATE_PRICE = 11;

	public static final String KEY_PS_LP_START_DATE_TIME = "ps_lp_start_date_time";
	public static final int COL_PS_LP_START_DATE_TIME = 12;

	public static final String KEY_AGENDA_COLOR_CODE = "agenda_color_code";
	public static final int COL_AGENDA_COLOR_CODE = 13;

	public static final String[] ALL_AGENDA_KEYS = new String[] {
			KEY_AGENDA_ROWID, KEY_AGENDA_ID, KEY_AGENDA_TITLE,
			KEY_AGENDA_DESCRIPTION, KEY_LOCATION, KEY_START_DATE_TIME,
			KEY_END_DATE_TIME, KEY_STD_AGENDA_FEE, KEY_PS_EARLY_PRICE,
			KEY_PS_EP_END_DATE_TIME, KEY_PS_EP_NO_OF_FIRST_PEOPLE,
			KEY_PS_LATE_PRICE, KEY_PS_LP_START_DATE_TIME, KEY_AGENDA_COLOR_CODE };

	// DB info
	public static final String AGENDA_DB_NAME = "agendaDb";
	public static final String AGENDA_DB_AGENDA_EVENT_TABLE = "agendaEventTable";
	public static final String AGENDA_DB_INFO_TABLE = "agendaInfoTable";
	/**
	 * When a device holds a file with a lower version, the helper runs onUpgrade on the next
	 * open(), and that drops every agenda, event-link and speaker-link row.
	 */
	public static final int AGENDA_DB_VERSION = 3;

	/**
	 * Every column except the autoincrement row id is declared not null, so a null passed for any
	 * field makes insertAgendaRow return -1 and updateAgendaRow throw a constraint exception.
	 */
	private static final String AGENDA_DB_CREATE_SQL = "create table "
			+ AGENDA_DB_INFO_TABLE + " ("
			+ KEY_AGENDA_ROWID + " integer primary key autoincrement, "
			+ KEY_AGENDA_ID + " text not null, " 
			+ KEY_AGENDA_TITLE + " text not null, " 
			+ KEY_AGENDA_DESCRIPTION + " string not null, "
			+ KEY_LOCATION + " string not null, " 
			+ KEY_START_DATE_TIME + " string not null, " 
			+ KEY_END_DATE_TIME + " string not null, " 
			+ KEY_STD_AGENDA_FEE + " string not null, " 
			+ KEY_PS_EARLY_PRICE + " string not null, " 
			+ KEY_PS_EP_END_DATE_TIME + " string not null, "
			+ KEY_PS_EP_NO_OF_FIRST_PEOPLE + " string not null, " 
			+ KEY_PS_LATE_PRICE + " string not null, "
			+ KEY_PS_LP_START_DATE_TIME + " string not null, " 
			+ KEY_AGENDA_COLOR_CODE
			+ " string not null );";

	// agenda - event relationship
	public static final String KEY_AGENDA_EVENT_ROWID = "_id_agenda_event";
	public static final int COL_AGENDA_EVENT_ROWID = 0;

	/**
	 * Same column name as KEY_AGENDA_ID, but it lives in the link table; the two are never joined
	 * by the code here.
	 */
	public static final String KEY_AGENDA_EVENT_AGENDA_ID = "agenda_id";
	public static final int COL_AGENDA_EVENT_AGENDA_ID = 1;

	public static final String KEY_AGENDA_EVENT_EVENT_ID = "event_id";
	public static final int COL_AGENDA_EVENT_EVENT_ID = 2;

	public static final String[] ALL_AGENDA_EVENT_KEYS = new String[] {
			KEY_AGENDA_EVENT_ROWID, KEY_AGENDA_EVENT_AGENDA_ID,
			KEY_AGENDA_EVENT_EVENT_ID };

	/**
	 * One row per agenda-event pairing; no unique constraint exists, so inserting the same pair
	 * twice stores two rows.
	 */
	private static final String AGENDA_DB_AGENDA_EVENT_CREATE_SQL = "create table "
			+ AGENDA_DB_AGENDA_EVENT_TABLE
			+ " ("
			+ KEY_AGENDA_EVENT_ROWID
			+ " integer primary key autoincrement, "
			+ KEY_AGENDA_EVENT_AGENDA_ID
			+ " string not null, "
			+ KEY_AGENDA_EVENT_EVENT_ID + " string not null );";

	// agenda - speaker relationship
	public static final String KEY_AGENDA_SPEAKER_ROWID = "_id_agenda_speaker";
	public static final int COL_AGENDA_SPEAKER_ROWID = 0;

	public static final String KEY_AGENDA_SPEAKER_AGENDA_ID = "agenda_speaker_agenda_id";
	public static final int COL_AGENDA_SPEAKER_AGENDA_ID = 1;

	public static final String KEY_AGENDA_SPEAKER_SPEAKER_ID = "agenda_speaker_speaker_id";
	public static final int COL_AGENDA_SPEAKER_SPEAKER_ID = 2;

	public static final String KEY_AGENDA_SPEAKER_EVENT_ID = "agenda_speaker_event_id";
	public static final int COL_AGENDA_SPEAKER_EVENT_ID = 3;

	public static final String[] ALL_AGENDA_SPEAKER_KEYS = new String[] {
			KEY_AGENDA_SPEAKER_ROWID, KEY_AGENDA_SPEAKER_AGENDA_ID,
			KEY_AGENDA_SPEAKER_SPEAKER_ID, KEY_AGENDA_SPEAKER_EVENT_ID };

	public static final String AGENDA_DB_AGENDA_SPEAKER_TABLE = "agendaSpeakerTable";

	/**
	 * The speaker id is stored from a long, while agenda and event ids are strings; that is why
	 * the by-speaker methods put the id into the where text as a number instead of binding it.
	 */
	private static final String AGENDA_DB_AGENDA_SPEAKER_CREATE_SQL = "create table "
			+ AGENDA_DB_AGENDA_SPEAKER_TABLE
			+ " ("
			+ KEY_AGENDA_SPEAKER_ROWID
			+ " integer primary key autoincrement, "
			+ KEY_AGENDA_SPEAKER_AGENDA_ID
			+ " string not null, "
			+ KEY_AGENDA_SPEAKER_SPEAKER_ID
			+ " long not null, "
			+ KEY_AGENDA_SPEAKER_EVENT_ID
			+ " string not null );";

	private static final String TAG = "AgendaDBAdapter";

	private final Context context;

	/**
	 * The helper owns the file; db is assigned only in open(), so calling any data method before
	 * open() throws a NullPointerException.
	 */
	private DatabaseHelper agendaDBHelper;
	private SQLiteDatabase db;

	public AgendaDBAdapter(Context ctx) {
		context = ctx;
		agendaDBHelper = new DatabaseHelper(context);
	}

	/**
	 * SQLiteOpenHelper calls onCreate when the file does not exist yet and onUpgrade when its
	 * stored version is lower than AGENDA_DB_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, AGENDA_DB_NAME, null, AGENDA_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All three tables are created in the same call, so a fresh file always has the full
			// schema.
			db.execSQL(AGENDA_DB_CREATE_SQL);
			db.execSQL(AGENDA_DB_AGENDA_EVENT_CREATE_SQL);
			db.execSQL(AGENDA_DB_AGENDA_SPEAKER_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The upgrade discards data instead of migrating it. IF EXISTS keeps a missing table
			// from failing the upgrade, and onCreate then rebuilds the tables empty; for example,
			// a file at version 2 opened with version 3 loses all its rows.
			db.execSQL("DROP TABLE IF EXISTS " + AGENDA_DB_INFO_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + AGENDA_DB_AGENDA_EVENT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + AGENDA_DB_AGENDA_SPEAKER_TABLE);
			onCreate(db);
		}
	}

	// ---opens the database---
	public AgendaDBAdapter open() {
		// The first call may create or upgrade the file through the helper. Returning this allows
		// new AgendaDBAdapter(ctx).open() in one expression.
		db = agendaDBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// The db field keeps pointing at the closed database, so open() must be called again
		// before further use.
		agendaDBHelper.close();
	}

	//agenda - event operation
	public long insertAgendaEventRow(String agenda_id, String event_id) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_AGENDA_EVENT_AGENDA_ID, agenda_id);
		initialValues.put(KEY_AGENDA_EVENT_EVENT_ID, event_id);

		// Returns the new row id, or -1 if the insert fails, such as when either id is null.
		return db.insert(AGENDA_DB_AGENDA_EVENT_TABLE, null, initialValues);
	}

	public boolean deleteAgendaEventRow(long rowID) {

		// The row id is a long, so concatenation gives a valid numeric condition; rowID 7 yields
		// "_id_agenda_event=7". String ids elsewhere are bound through "?" arguments instead.
		String where = KEY_AGENDA_EVENT_ROWID + "=" + rowID;

		// delete reports how many rows it removed; true means at least one.
		return db.delete(AGENDA_DB_AGENDA_EVENT_TABLE, where, null) != 0;
	}

	public boolean deleteAgendaByEventId(String agenda_event_event_id) {
		String where = KEY_AGENDA_EVENT_EVENT_ID + "=?";

		// Removes every link row for that event, whatever agenda it points to; returns false when
		// none matched.
		return db.delete(AGENDA_DB_AGENDA_EVENT_TABLE, where, new String[] { agenda_event_event_id }) != 0;
	}
	
	//delete all
	public void deleteAllItem()
	{
		// Empties all three tables but keeps their structure. With AUTOINCREMENT, new row ids
		// continue above the highest id ever used instead of restarting at 1.
		db.delete(AGENDA_DB_INFO_TABLE, null, null);
		db.delete(AGENDA_DB_AGENDA_EVENT_TABLE, null, null);
		db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, null, null);
	}

	
	public void deleteAllAgendaByEventId(String agenda_event_event_id) {
	
		Cursor c = getAllAgendaEventRows();
		// This holds the column index of the row id inside the projection (0), not a row id; it is
		// cast back to int for getLong.
		long rowId = c.getColumnIndexOrThrow(KEY_AGENDA_EVENT_ROWID);
		// On an empty table moveToFirst returns false and the loop body never runs.
		if (c.moveToFirst())
		{
			do {
				// Reading by fixed position is valid only because the cursor was built from
				// ALL_AGENDA_EVENT_KEYS.
				String eventID = c.getString(COL_AGENDA_EVENT_EVENT_ID);
				// The match is done in Java: a null argument matches nothing.
				// deleteAgendaByEventId removes the same rows with one SQL statement.
				if (eventID.equals(agenda_event_event_id)) {
					deleteAgendaEventRow(c.getLong((int) rowId));
				}
			}
			while (c.moveToNext());
		}
		// Every cursor from the getters must be closed like this by whoever receives it.
		c.close();

	}

	public Cursor getAllAgendaEventRows() {
		// distinct has no effect here because each row carries its unique row id. On an empty
		// table the cursor has no current row, so callers must check getCount() before reading.
		Cursor c =	db.query(true, AGENDA_DB_AGENDA_EVENT_TABLE, ALL_AGENDA_EVENT_KEYS, 
								null, 
								null, 
								null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getAgendaEventRow(long rowID) {
		
		// For example, rowID 12 gives "_id_agenda_event=12", which matches at most one row.
		String where = KEY_AGENDA_EVENT_ROWID + "=" + rowID;
		
		Cursor c =	db.query(true, AGENDA_DB_AGENDA_EVENT_TABLE, ALL_AGENDA_EVENT_KEYS,
							where,
							null, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	public Cursor getAgendaEventRowByEventId(String event_id) {
		
		// The event id is bound as an argument, so quotes inside it need no escaping; the cursor
		// can hold several rows, one per agenda linked to that event.
		String where = KEY_AGENDA_EVENT_EVENT_ID + "=?";
		
		Cursor c =	db.query(true, AGENDA_DB_AGENDA_EVENT_TABLE, ALL_AGENDA_EVENT_KEYS,
							where,
							new String[] { event_id }, null, null, null, null);
		
		

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}

	public boolean updateAgendaEventRow(long rowID, String agenda_id, String event_id) {
		
		String where = KEY_AGENDA_EVENT_ROWID + "=" + rowID;
		
		ContentValues args = new ContentValues();
		
		args.put(KEY_AGENDA_EVENT_AGENDA_ID, agenda_id);
		args.put(KEY_AGENDA_EVENT_EVENT_ID, event_id);
		
		
		// Overwrites both ids of the row while its row id stays the same; false when no row has
		// that id.
		return db.update(AGENDA_DB_AGENDA_EVENT_TABLE, args, where, null) != 0;
	}
	
	
//--------------------------------------------------
	
	//agenda - speaker operation
	public long insertAgendaSpeakerRow(String agendaSpeka_agenda_id, long agendaSpeka_speaker_id, String agendaSpeka_event_id) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_AGENDA_SPEAKER_AGENDA_ID, agendaSpeka_agenda_id);
		// Stored as an integer value, matching the numeric comparisons in the by-speaker methods.
		initialValues.put(KEY_AGENDA_SPEAKER_SPEAKER_ID, agendaSpeka_speaker_id);
		initialValues.put(KEY_AGENDA_SPEAKER_EVENT_ID, agendaSpeka_event_id);

		return db.insert(AGENDA_DB_AGENDA_SPEAKER_TABLE, null, initialValues);
	}

	public boolean deleteAgendaSpeakerRow(long rowID) {

		String where = KEY_AGENDA_SPEAKER_ROWID + "=" + rowID;

		return db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, null) != 0;
	}
	
	public boolean deleteAgendaSpeakerBySpeakerId(long speaker_id) {
		
		// A speaker id of 42 gives "agenda_speaker_speaker_id=42", which removes that speaker's
		// links across all agendas and events.
		String where = KEY_AGENDA_SPEAKER_SPEAKER_ID + "=" + speaker_id;

		return db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, null) != 0;
	}

	public boolean deleteAgendaSpeakerByAgendaId(String agenda_id) {

		String where = KEY_AGENDA_SPEAKER_AGENDA_ID + "=?";

		// Removes every speaker link of the agenda, across events.
		return db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, new String[] { agenda_id }) != 0;
	}
	
	public boolean deleteAgendaSpeakerByEventId(String event_id) {

		String where = KEY_AGENDA_SPEAKER_EVENT_ID + "=?";

		return db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, new String[] { event_id }) != 0;
	}
	
	
	
	public Cursor getAgendaSpeakerRowBySpeakerId(long speaker_id) {
		
		String where = KEY_AGENDA_SPEAKER_SPEAKER_ID + "=" + speaker_id;
		
		Cursor c =	db.query(true, AGENDA_DB_AGENDA_SPEAKER_TABLE, ALL_AGENDA_SPEAKER_KEYS,
							where,
							null, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	public Cursor getAgendaSpeakerRowByAgendaId(String agenda_id) {
		
		String where = KEY_AGENDA_SPEAKER_AGENDA_ID + "=?";
		
		Cursor c =	db.query(true, AGENDA_DB_AGENDA_SPEAKER_TABLE, ALL_AGENDA_SPEAKER_KEYS,
							where,
							new String[] { agenda_id }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	public Cursor getAgendaSpeakerRowByAgendaIdSpeakerId(String agenda_id, long speaker_id) {
		
		// Both conditions must hold: ("A1", 42) binds "A1" to the placeholder and compares the
		// speaker column with 42. An empty cursor means that pair is not linked.
		String where = KEY_AGENDA_SPEAKER_AGENDA_ID + "=? AND " + KEY_AGENDA_SPEAKER_SPEAKER_ID + "=" + speaker_id;
		
		Cursor c =	db.query(true, AGENDA_DB_AGENDA_SPEAKER_TABLE, ALL_AGENDA_SPEAKER_KEYS,
							where,
							new String[] { agenda_id }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}

	public boolean updateAgendaSpeakerRow(long rowID, String agendaSpeka_agenda_id, long agendaSpeka_speaker_id, String agendaSpeka_event_id) {
		
		String where = KEY_AGENDA_SPEAKER_ROWID + "=" + rowID;
		
		ContentValues args = new ContentValues();
		
		args.put(KEY_AGENDA_SPEAKER_AGENDA_ID, agendaSpeka_agenda_id);
		args.put(KEY_AGENDA_SPEAKER_SPEAKER_ID, agendaSpeka_speaker_id);
		args.put(KEY_AGENDA_SPEAKER_EVENT_ID, agendaSpeka_event_id);
		
		
		// All three link columns are rewritten together; the row id selects the row.
		return db.update(AGENDA_DB_AGENDA_SPEAKER_TABLE, args, where, null) != 0;
	}
	
	//---------------------------------------------
	
	
	// agenda DB
	public long insertAgendaRow(String agenda_id, 
								String agenda_title,
								String agenda_description, 
								String location,
								String start_date_time,
								String end_date_time,
								String std_agenda_fee,
								String ps_early_price,
								String ps_ep_end_date_time,
								String ps_ep_no_of_first_people,
								String ps_late_price,
								String ps_lp_start_date_time,
								String agenda_color_code
								) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_AGENDA_ID, agenda_id);
		initialValues.put(KEY_AGENDA_TITLE, agenda_title);
		initialValues.put(KEY_AGENDA_DESCRIPTION, agenda_description);

		initialValues.put(KEY_LOCATION, location);
		initialValues.put(KEY_START_DATE_TIME, start_date_time);
		initialValues.put(KEY_END_DATE_TIME, end_date_time);
		initialValues.put(KEY_STD_AGENDA_FEE, std_agenda_fee);
		initialValues.put(KEY_PS_EARLY_PRICE, ps_early_price);
		initialValues.put(KEY_PS_EP_END_DATE_TIME, ps_ep_end_date_time);
		initialValues.put(KEY_PS_EP_NO_OF_FIRST_PEOPLE, ps_ep_no_of_first_people);
		initialValues.put(KEY_PS_LATE_PRICE, ps_late_price);
		initialValues.put(KEY_PS_LP_START_DATE_TIME, ps_lp_start_date_time);
		initialValues.put(KEY_AGENDA_COLOR_CODE, agenda_color_code);


		// agenda_id has no unique constraint, so inserting the same agenda twice stores two rows,
		// and getAgendaRowByAgendaId then returns both.
		return db.insert(AGENDA_DB_INFO_TABLE, null, initialValues);
	}

	public boolean deleteAgendaRow(long rowID) {
		String where = KEY_AGENDA_ROWID + "=" + rowID;

		return db.delete(AGENDA_DB_INFO_TABLE, where, null) != 0;
	}
	
	public void deleteAllAgenda() {

		Cursor c = getAllAgendaRows();
		// As in deleteAllAgendaByEventId, this is a column index used to read each row id.
		long rowId = c.getColumnIndexOrThrow(KEY_AGENDA_ROWID);
		if (c.moveToFirst())
		{
			
			do {			
					// Issues one delete per agenda row and leaves both link tables untouched;
					// deleteAllItem clears all three tables at once.
					deleteAgendaRow(c.getLong((int) rowId));
				}
			while (c.moveToNext());
		}
		
		c.close();
	}

	public Cursor getAllAgendaRows() {
		Cursor c =	db.query(true, AGENDA_DB_INFO_TABLE, ALL_AGENDA_KEYS, 
								null, 
								null, 
								null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getAgendaRow(long rowID) {
		String where = KEY_AGENDA_ROWID + "=" + rowID;
		Cursor c =	db.query(true, AGENDA_DB_INFO_TABLE, ALL_AGENDA_KEYS,
							where,
							null, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
	
	public Cursor getAgendaRowByAgendaId(String agenda_id) {
		String where = KEY_AGENDA_ID + "=?";
		// Returns every row carrying that agenda id, positioned on the first.
		Cursor c =	db.query(true, AGENDA_DB_INFO_TABLE, ALL_AGENDA_KEYS,
							where,
							new String[] { agenda_id }, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}


	public boolean updateAgendaRow(long rowID, 
			String agenda_id, 
								String agenda_title,
								String agenda_description, 
								String location,
								String start_date_time,
								String end_date_time,
								String std_agenda_fee,
								String ps_early_price,
								String ps_ep_end_date_time,
								String ps_ep_no_of_first_people,
								String ps_late_price,
								String ps_lp_start_date_time,
								String agenda_color_code) {
		
		String where = KEY_AGENDA_ROWID + "=" + rowID;

		ContentValues args = new ContentValues();
		
		args.put(KEY_AGENDA_ID, agenda_id);
		args.put(KEY_AGENDA_TITLE, agenda_title);
		args.put(KEY_AGENDA_DESCRIPTION, agenda_description);

		args.put(KEY_LOCATION, location);
		args.put(KEY_START_DATE_TIME, start_date_time);
		args.put(KEY_END_DATE_TIME, end_date_time);
		args.put(KEY_STD_AGENDA_FEE, std_agenda_fee);
		args.put(KEY_PS_EARLY_PRICE, ps_early_price);
		args.put(KEY_PS_EP_END_DATE_TIME, ps_ep_end_date_time);
		args.put(KEY_PS_EP_NO_OF_FIRST_PEOPLE, ps_ep_no_of_first_people);
		args.put(KEY_PS_LATE_PRICE, ps_late_price);
		args.put(KEY_PS_LP_START_DATE_TIME, ps_lp_start_date_time);
		args.put(KEY_AGENDA_COLOR_CODE, agenda_color_code);

		// All thirteen fields are replaced, so a caller changing one field must pass the current
		// values of the rest.
		return db.update(AGENDA_DB_INFO_TABLE, args, where, null) != 0;
	}
}
