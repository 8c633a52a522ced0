/*
 * Caches speaker data in a local SQLite database with two tables: one row per speaker, and one
 * link row per speaker, agenda item and event. insertUpdateAgendaEventWithAPIResult parses a JSON
 * array string of speaker objects and, inside one transaction, upserts each speaker and its link
 * to the given agenda. The four query methods then return cursors filtered by event, speaker or
 * agenda id. The nested DatabaseHelper creates both tables and, on any version change, drops and
 * recreates them. open() must run before any other method, since each of them uses the handle it
 * sets.
 */
package com.quaverix.isi.storage_v2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;

public class SpeakerDBAdapter_v2 {

	
	private static final String TAG = "SpeakerDBAdapter_v2";

    // ************* SPEAKER ******************************
	public static final String KEY_SPEAKER_ROWID = "_row_id";
	/**
	 * Each COL_ value is the index of its column in ALL_SPEAKER_KEYS, so the array and these
	 * indices must change together; for example, cursor column 3 holds name.
	 */
	public static final int COL_SPEAKER_ROWID = 0;

	public static final String KEY_SPEAKER_ID = "speaker_id";
	public static final int COL_SPEAKER_ID = 1;

	public static final String KEY_EVENT_ID = "event_id";
	public static final int COL_EVENT_ID = 2;
	
	public static final String KEY_NAME = "name";
	public static final int COL_NAME = 3;
		
	public static final String KEY_EMAIL = "email";
	public static final int COL_EMAIL = 4;	
	
	public static final String KEY_PROFILE_PIC = "profile_pic";
	public static final int COL_PROFILE_PIC = 5;
	
	public static final String KEY_DESCRIPTION = "profile_description";
	public static final int COL_DESCRIPTION = 6;
	
	public static final String KEY_ORGANIZATION = "organization";
	public static final int COL_ORGANIZATION = 7;		
	
	public static final String KEY_POSITION = "position";
	public static final int COL_POSITION = 8;
	
    // ************* SPEAKER  AGENDA ******************************
	public static final String KEY_SPEAKER_AGENDA_ROW_ID = "row_id";
	public static final int COL_SPEAKER_AGENDA_ROW_ID = 0;
	
	public static final String KEY_SPEAKER_AGENDA_EVENT_ID = "event_id";
	public static final int COL_SPEAKER_AGENDA_EVENT_ID = 1;
	
	public static final String KEY_SPEAKER_AGENDA_SPEAKER_ID = "speaker_agenda_speaker_id";
	public static final int COL_SPEAKER_AGENDA_SPEAKER_ID = 2;
	
	public static final String KEY_SPEAKER_AGENDA_AGENDA_ID = "speaker_agenda_agenda_id";
	public static final int COL_SPEAKER_AGENDA_AGENDA_ID = 3;	
	

	public  static final String SPEAKER_DB_NAME = "speakerDb_v2";
	public  static final String SPEAKER_TABLE = "speakerTable";
	public  static final String SPEAKER_AGENDA_TABLE = "speaker_agenda_table";
	
	 // DATABASE FUNCTION ===================================================
	private static final String SPEAKER_DB_CREATE_SQL =
			"create table " + SPEAKER_TABLE + " (" 
			+ KEY_SPEAKER_ROWID + " integer primary key autoincrement, "
			+ KEY_SPEAKER_ID + " text not null, "
			+ KEY_EVENT_ID + " text not null, "
			+ KEY_NAME + " string not null, "
			+ KEY_EMAIL + " string not null, "
			+ KEY_PROFILE_PIC + " string not null, "
			+ KEY_DESCRIPTION + " string not null, "
			+ KEY_ORGANIZATION + " string not null, "
			+ KEY_POSITION + " string not null "
			
			+ ");";	
	
	/**
	 * The schema puts no unique constraint on a speaker, agenda and event triple; the subselect in
	 * the upsert is what keeps each triple to a single row.
	 */
	private static final String SPEAKER_AGENDA_DB_CREATE_SQL =
			"create table " + SPEAKER_AGENDA_TABLE + " (" 
			+ KEY_SPEAKER_AGENDA_ROW_ID + " integer primary key autoincrement, "
			+ KEY_SPEAKER_AGENDA_EVENT_ID + " text not null, "
			+ KEY_SPEAKER_AGENDA_SPEAKER_ID + " text not null, "
			+ KEY_SPEAKER_AGENDA_AGENDA_ID + " string not null "			
			+ ");";	
	
	/**
	 * Raising this number makes onUpgrade run on the next open, which discards every stored
	 * speaker and link row.
	 */
	public  static final int    SPEAKER_DB_VERSION = 1;

	private DatabaseHelper DBHelper;
	/**
	 * Stays null until open() assigns it; every insert and query dereferences it.
	 */
	private SQLiteDatabase db;
	
	public static final String[] ALL_SPEAKER_KEYS = new String[] { KEY_SPEAKER_ROWID, KEY_SPEAKER_ID, KEY_EVENT_ID,  KEY_NAME, KEY_EMAIL, KEY_PROFILE_PIC, KEY_DESCRIPTION, KEY_ORGANIZATION, KEY_POSITION };
	
	public static final String[] ALL_SPEAKER_AGENDA_KEYS = new String[] { KEY_SPEAKER_AGENDA_ROW_ID, KEY_SPEAKER_AGENDA_EVENT_ID, KEY_SPEAKER_AGENDA_SPEAKER_ID,  KEY_SPEAKER_AGENDA_AGENDA_ID };
	
	private final Context context;

	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) 
		{
			super(context, SPEAKER_DB_NAME, null, SPEAKER_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(SPEAKER_DB_CREATE_SQL);
			db.execSQL(SPEAKER_AGENDA_DB_CREATE_SQL);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Any version change, in either direction, drops both tables and rebuilds them empty,
			// so no rows are carried across.
			db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_AGENDA_TABLE);
			onCreate(db);
		}
	}

	public SpeakerDBAdapter_v2(Context c)
	{
		context = c;
		DBHelper = new DatabaseHelper(context);
	}

	public SpeakerDBAdapter_v2 open() 
	{
		db = DBHelper.getWritableDatabase();
		return this;
	}
	
	public void close() 
	{
		DBHelper.close();
	}
	
	/**
	 * Reads each element's seven fields separately, and each read catches its own JSONException. A
	 * missing key, or an element that is not an object, becomes the literal text "null". For
	 * example, two elements with no user_id are both stored under speaker id "null", and the
	 * second overwrites the first. If input_array is not a JSON array, the constructor throws
	 * before the loop starts, so no rows are written.
	 */
	public void insertUpdateAgendaEventWithAPIResult(String input_array, String agenda_id, String event_id)
	{
		String speaker_user_id, speaker_user_name, speaker_user_email, speaker_profile_picture, speaker_profile_description, speaker_profile_organisation, speaker_profile_position;

		// An SQL exception skips setTransactionSuccessful, so endTransaction in the finally block
		// rolls back every row this call wrote, and the exception reaches the caller.
		db.beginTransaction();
		try {
		try {
			JSONArray array = new JSONArray(input_array);			
			for(int y=0; y<array.length(); y++){
				try { 
					speaker_user_id = array.getJSONObject(y).getString("user_id");			
				} catch(JSONException e) {
					speaker_user_id = "null";
				}
				try { 
					speaker_user_name = array.getJSONObject(y).getString("user_name");			
				} catch(JSONException e) {
					speaker_user_name = "null";
				}				
				try { 
					speaker_user_email = array.getJSONObject(y).getString("user_email");			
				} catch(JSONException e) {
					speaker_user_email = "null";
				}
				try { 
					speaker_profile_picture = array.getJSONObject(y).getString("profile_picture");			
				} catch(JSONException e) {
					speaker_profile_picture = "null";
				}			
				try { 
					speaker_profile_description = array.getJSONObject(y).getString("profile_description");			
				} catch(JSONException e) {
					speaker_profile_description = "null";
				}			
				try { 
					speaker_profile_organisation = array.getJSONObject(y).getString("profile_organisation");			
				} catch(JSONException e) {
					speaker_profile_organisation = "null";
				}					
				try { 
					speaker_profile_position = array.getJSONObject(y).getString("profile_position");			
				} catch(JSONException e) {
					speaker_profile_position = "null";
				}							

				 // Upsert keyed by speaker_id. The subselect supplies the existing row id for this
				 // speaker, so INSERT OR REPLACE overwrites that row; with no match it yields NULL
				 // and SQLite assigns a new id. Only one event_id is kept per speaker, the last
				 // one written.
				 String query = "INSERT OR REPLACE INTO " + SPEAKER_TABLE +" (" + 
				 													KEY_SPEAKER_ROWID	+","
																	+KEY_SPEAKER_ID +","
																	+KEY_EVENT_ID +","
																	+KEY_NAME+","
																	+KEY_EMAIL+","
																	+KEY_PROFILE_PIC+","
																	+KEY_DESCRIPTION+","
																	+KEY_ORGANIZATION+","
																	+KEY_POSITION+""
																	
																	+") VALUES ( "
																	+"(SELECT "+ KEY_SPEAKER_ROWID +" FROM " + SPEAKER_TABLE + " WHERE " + KEY_SPEAKER_ID + " = ?), "
																	+"?,?,?,?,?,?,?,?"+");";
																	
				// INSERT THE DATA
					SQLiteStatement insertCalendarStmt = db.compileStatement(query);
					insertCalendarStmt.clearBindings();					
					// Binding 1 feeds the subselect, and bindings 2 to 9 fill the columns in the
					// listed order, so speaker_user_id is bound twice.
					insertCalendarStmt.bindString(1, speaker_user_id);
					insertCalendarStmt.bindString(2, speaker_user_id);
					insertCalendarStmt.bindString(3, event_id);					
					insertCalendarStmt.bindString(4, speaker_user_name);
					insertCalendarStmt.bindString(5, speaker_user_email);
					insertCalendarStmt.bindString(6,speaker_profile_picture);
					insertCalendarStmt.bindString(7,speaker_profile_description);
					insertCalendarStmt.bindString(8, speaker_profile_organisation);
					insertCalendarStmt.bindString(9, speaker_profile_position);							
					insertCalendarStmt.execute();
					insertCalendarStmt.close();
				
				// INSERT INTO THE SPEAKER AGENDA TABLE									
					 String query_agenda = "INSERT OR REPLACE INTO " + SPEAKER_AGENDA_TABLE +" (" + 
																  KEY_SPEAKER_AGENDA_ROW_ID	+","
																+KEY_SPEAKER_AGENDA_EVENT_ID+","
																+KEY_SPEAKER_AGENDA_SPEAKER_ID +","
																+KEY_SPEAKER_AGENDA_AGENDA_ID +""																	
																+") VALUES ( "
																+"(SELECT "+ KEY_SPEAKER_AGENDA_ROW_ID +" FROM " + SPEAKER_AGENDA_TABLE + " WHERE " + KEY_SPEAKER_AGENDA_SPEAKER_ID + " = ? AND "+KEY_SPEAKER_AGENDA_AGENDA_ID+" = ? AND "+KEY_SPEAKER_AGENDA_EVENT_ID+" = ?), "
																+"?,?,?"+");";
																	
				// INSERT THE DATA
					SQLiteStatement insertCalendarStmt_agenda = db.compileStatement(query_agenda);
					insertCalendarStmt_agenda.clearBindings();					
					// Bindings 1 to 3 follow the subselect's speaker, agenda, event order;
					// bindings 4 to 6 follow the column list event, speaker, agenda. A repeated
					// call with the same triple therefore replaces its link row instead of adding
					// another.
					insertCalendarStmt_agenda.bindString(1, speaker_user_id);
					insertCalendarStmt_agenda.bindString(2, agenda_id);
					insertCalendarStmt_agenda.bindString(3, event_id);
					insertCalendarStmt_agenda.bindString(4, event_id);
					insertCalendarStmt_agenda.bindString(5, speaker_user_id);					
					insertCalendarStmt_agenda.bindString(6, agenda_id);						
					insertCalendarStmt_agenda.execute();
					insertCalendarStmt_agenda.close();
			}	
			
                    
		} catch (JSONException e) {
			// malformed input: keep whatever was inserted so far
		}
		
		// Runs whether or not parsing failed, so only an exception from SQLite prevents the
		// commit.
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

		/**
		 * Returns every speaker whose stored event_id matches, with the cursor already on its
		 * first row. With no match, moveToFirst returns false on an empty cursor, so check
		 * getCount before reading. The caller must close the cursor.
		 */
		public  Cursor getSpeakerByEventId(String event_id) 
		{
			Cursor mCursor = null;
			String where = KEY_EVENT_ID + " = ?";
			// a null id is left unbound and so matches no row
			String[] whereArgs = event_id == null ? null : new String[] { event_id };
			
			// DISTINCT never merges rows here, because the row id is part of the projection.
			mCursor = db.query(true, SPEAKER_TABLE, ALL_SPEAKER_KEYS,
					where, whereArgs, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
		
		/**
		 * The upsert reuses the row for an existing speaker id, so rows written by this class give
		 * at most one match.
		 */
		public Cursor getSpeakerBySpeakerId(String speaker_id) 
		{
			Cursor mCursor = null;
			String where = KEY_SPEAKER_ID + " = ?";
			String[] whereArgs = speaker_id == null ? null : new String[] { speaker_id };
			
			mCursor = db.query(true, SPEAKER_TABLE, ALL_SPEAKER_KEYS,
					where, whereArgs, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}	
		
		
		/**
		 * Returns link rows rather than speaker details, matching the agenda id across all events.
		 * Read COL_SPEAKER_AGENDA_SPEAKER_ID from each row and pass it to getSpeakerBySpeakerId.
		 */
		public  Cursor getSpeakerAgendaByAgendaId(String agenda_id) 
		{
			Cursor mCursor = null;
			String where = KEY_SPEAKER_AGENDA_AGENDA_ID + " = ?";
			String[] whereArgs = agenda_id == null ? null : new String[] { agenda_id };
			
			mCursor = db.query(true, SPEAKER_AGENDA_TABLE, ALL_SPEAKER_AGENDA_KEYS,
					where, whereArgs, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}

	
		/**
		 * Lists every agenda link of a speaker across all events; COL_SPEAKER_AGENDA_AGENDA_ID
		 * gives the agenda ids.
		 */
		public Cursor getSpeakerAgendaBySpeakerId(String speaker_id) 
		{
			Cursor mCursor = null;
			String where = KEY_SPEAKER_AGENDA_SPEAKER_ID + " = ?";
			String[] whereArgs = speaker_id == null ? null : new String[] { speaker_id };
			
			mCursor = db.query(true, SPEAKER_AGENDA_TABLE, ALL_SPEAKER_AGENDA_KEYS,
					where, whereArgs, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
}
