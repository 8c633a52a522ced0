/*
 * Keeps five kinds of favourite records (agenda, booth, speaker, session and abstract) in a local
 * SQLite database, with one table per kind. Each table has the same layout: an autoincrement row
 * id, then the item id, event id and menu id as text. The nested helper creates the tables on
 * first open and drops and rebuilds them on a version change. Callers build the adapter, call
 * open() to fill the shared db field, run inserts, deletes and queries, and then call close().
 * Every query returns a cursor already moved to its first row, and the COL_ constants give the
 * position of each column in that cursor.
 */
package com.quaverix.isi.storage_v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavouriteDBAdapter_v2 {

	private static final String TAG = "FavouriteDBAdapter";
    /**
     * File name handed to the helper. Changing it makes the helper open a different database file,
     * so rows stored under the old name are no longer read.
     */
    public static final String FAVOURITE_DB_NAME = "favouriteDb_v2";
    
    /**
     * Raising this number makes the next open() run onUpgrade, which drops all five tables along
     * with their rows.
     */
    public static final int FAVOURITE_DB_VERSION = 4;
    
    /**
     * Tables are created only in onCreate. A renamed table therefore also needs a version bump, or
     * queries will fail because the table does not exist.
     */
    public static final String AGENDA_FAV_TABLE = "agendaFavTable";
    public static final String BOOTH_FAV_TABLE = "boothFavTable";
    public static final String SPEAKER_FAV_TABLE = "speakerFavTable";
    public static final String SESSION_FAV_TABLE = "sessionFavTable";
    public static final String ABSTRACT_FAV_TABLE = "abstractFabTable";
    
    /**
     * Every column name carries a per-table prefix, so no two tables share a column name.
     */
    public static final String KEY_AGENDA_FAVOURITE_ROWID = "_id_agenda_favourite";
    public static final String KEY_AGENDA_ID = "agenda_id";
    public static final String KEY_AGENDA_EVENT_ID = "agenda_event_id";
    public static final String KEY_AGENDA_MENU_ID = "agenda_menu_id";
    
    public static final String KEY_BOOTH_FAVOURITE_ROWID = "_id_booth_favourite";
    public static final String KEY_BOOTH_ID = "booth_id";
    public static final String KEY_BOOTH_EVENT_ID = "booth_event_id";
    public static final String KEY_BOOTH_MENU_ID = "booth_menu_id";
        
    public static final String KEY_SPEAKER_FAVOURITE_ROWID = "_id_speaker_favourite";
    public static final String KEY_SPEAKER_ID = "speaker_id";
    public static final String KEY_SPEAKER_EVENT_ID = "speaker_event_id";
    public static final String KEY_SPEAKER_MENU_ID = "speaker_menu_id";
    
    public static final String KEY_SESSION_FAVOURITE_ROWID = "_id_session_favourite";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_SESSION_EVENT_ID = "session_event_id";
    public static final String KEY_SESSION_MENU_ID = "session_menu_id";
    
    public static final String KEY_ABSTRACT_FAVOURITE_ROWID = "_id_abstract_favourite";
    public static final String KEY_ABSTRACT_ID = "abstract_id";
    public static final String KEY_ABSTRACT_EVENT_ID = "abstract_event_id";
    public static final String KEY_ABSTRACT_MENU_ID = "abstract_menu_id";
    
    /**
     * Projections passed to every query. Their order sets the column positions that the COL_
     * constants rely on, so reordering an array also means changing the matching constants.
     */
    public static final String[] ALL_AGENDA_FAV_KEYS = new String[]{KEY_AGENDA_FAVOURITE_ROWID, KEY_AGENDA_ID, KEY_AGENDA_EVENT_ID, KEY_AGENDA_MENU_ID};
    public static final String[] ALL_BOOTH_FAV_KEYS = new String[]{KEY_BOOTH_FAVOURITE_ROWID, KEY_BOOTH_ID, KEY_BOOTH_EVENT_ID, KEY_BOOTH_MENU_ID};
    public static final String[] ALL_SPEAKER_FAV_KEYS = new String[]{KEY_SPEAKER_FAVOURITE_ROWID, KEY_SPEAKER_ID, KEY_SPEAKER_EVENT_ID, KEY_SPEAKER_MENU_ID};
    public static final String[] ALL_SESSION_FAV_KEYS = new String[]{KEY_SESSION_FAVOURITE_ROWID, KEY_SESSION_ID, KEY_SESSION_EVENT_ID, KEY_SESSION_MENU_ID};  
    public static final String[] ALL_ABSTRACT_FAV_KEYS = new String[]{KEY_ABSTRACT_FAVOURITE_ROWID, KEY_ABSTRACT_ID, KEY_ABSTRACT_EVENT_ID, KEY_ABSTRACT_MENU_ID};  

    
    /**
     * Zero-based positions within ALL_AGENDA_FAV_KEYS. For example, COL_AGENDA_MENU_ID is 3, so
     * c.getString(3) on a cursor from getAgendaFavRow reads agenda_menu_id.
     */
    public static final int COL_AGENDA_FAVOURITE_ROWID = 0;
    public static final int COL_AGENDA_ID = 1;
    public static final int COL_AGENDA_EVENT_ID = 2;
    public static final int COL_AGENDA_MENU_ID = 3;
    
    public static final int COL_BOOTH_FAVOURITE_ROWID = 0;
    public static final int COL_BOOTH_ID = 1;
    public static final int COL_BOOTH_EVENT_ID = 2;
    public static final int COL_BOOTH_MENU_ID = 3;
    
    public static final int COL_SPEAKER_FAVOURITE_ROWID = 0;
    public static final int COL_SPEAKER_ID = 1;
    public static final int COL_SPEAKER_EVENT_ID = 2;
    public static final int COL_SPEAKER_MENU_ID = 3;
    
    public static final int COL_SESSION_FAVOURITE_ROWID = 0;
    public static final int COL_SESSION_ID = 1;
    public static final int COL_SESSION_EVENT_ID = 2;
    public static final int COL_SESSION_MENU_ID = 3;
    
    public static final int COL_ABSTRACT_FAVOURITE_ROWID = 0;
    public static final int COL_ABSTRACT_ID = 1;
    public static final int COL_ABSTRACT_EVENT_ID = 2;
    public static final int COL_ABSTRACT_MENU_ID = 3;
    
    /**
     * The row id is "integer primary key autoincrement", so SQLite assigns ids that keep
     * increasing and does not reuse ids of deleted rows. The three "text not null" columns reject
     * a null value. There is no unique constraint, so the same item id can be stored more than
     * once.
     */
    private static final String AGENDA_FAV_DB_CREATE_SQL = "create table " + AGENDA_FAV_TABLE + 
    		" (" + KEY_AGENDA_FAVOURITE_ROWID + " integer primary key autoincrement, "
            + KEY_AGENDA_ID +" text not null, "
    		+ KEY_AGENDA_EVENT_ID +" text not null, "
            + KEY_AGENDA_MENU_ID +" text not null );";
    
    /**
     * Same four-column layout as the agenda table, with booth-prefixed columns.
     */
    private static final String BOOTH_FAV_DB_CREATE_SQL = "create table " + BOOTH_FAV_TABLE + 
    		" (" + KEY_BOOTH_FAVOURITE_ROWID + " integer primary key autoincrement, "
            + KEY_BOOTH_ID +" text not null, "
    		+ KEY_BOOTH_EVENT_ID +" text not null, "
    		+ KEY_BOOTH_MENU_ID +" text not null );";
    
    private static final String SPEAKER_FAV_DB_CREATE_SQL = "create table " + SPEAKER_FAV_TABLE + 
    		" (" + KEY_SPEAKER_FAVOURITE_ROWID + " integer primary key autoincrement, "
            + KEY_SPEAKER_ID +" text not null, "
            + KEY_SPEAKER_EVENT_ID +" text not null, "
            + KEY_SPEAKER_MENU_ID +" text not null );";
    
    private static final String SESSION_FAV_DB_CREATE_SQL = "create table " + SESSION_FAV_TABLE + 
    		" (" + KEY_SESSION_FAVOURITE_ROWID + " integer primary key autoincrement, "
            + KEY_SESSION_ID +" text not null, "
            + KEY_SESSION_EVENT_ID +" text not null, "
            + KEY_SESSION_MENU_ID+" text not null );";
    
    /**
     * Same layout again; the table name is the ABSTRACT_FAV_TABLE string exactly as written.
     */
    private static final String ABSTRACT_FAV_DB_CREATE_SQL = "create table " + ABSTRACT_FAV_TABLE + 
    		" (" + KEY_ABSTRACT_FAVOURITE_ROWID + " integer primary key autoincrement, "
            + KEY_ABSTRACT_ID +" text not null, "
            + KEY_ABSTRACT_EVENT_ID+" text not null, "
            + KEY_ABSTRACT_MENU_ID+" text not null );";
    
    /**
     * Used only to build the helper.
     */
    private final Context context;
    /**
     * Owns the connection; close() goes through it rather than through db.
     */
    private DatabaseHelper favouriteDBHelper;
    /**
     * Null until open() runs. Every insert, delete and query dereferences it, so open() must be
     * called first.
     */
    private SQLiteDatabase db;
    

    /**
     * Builds and upgrades the schema lazily. Nothing runs until the first getWritableDatabase call
     * in open().
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
        	// A null factory makes SQLite use its default cursor type.
        	super(context, FAVOURITE_DB_NAME, null, FAVOURITE_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
        	// Runs only when the database file does not exist yet, and creates all five tables in
        	// one pass.
        	db.execSQL(AGENDA_FAV_DB_CREATE_SQL);
        	db.execSQL(BOOTH_FAV_DB_CREATE_SQL);
        	db.execSQL(SPEAKER_FAV_DB_CREATE_SQL);
        	db.execSQL(SESSION_FAV_DB_CREATE_SQL);
        	db.execSQL(ABSTRACT_FAV_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {       	
            // oldVersion and newVersion are ignored, so any upgrade (for example 3 to 4) discards
            // every stored favourite. "IF EXISTS" keeps each drop from failing when a table is
            // absent, and onCreate then rebuilds the tables empty.
            db.execSQL("DROP TABLE IF EXISTS " + AGENDA_FAV_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + BOOTH_FAV_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_FAV_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_FAV_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_FAV_TABLE);
        	onCreate(db);
        }
    }

    /**
     * Does not touch the disk. The database is opened later, in open().
     */
    public FavouriteDBAdapter_v2(Context context)
    {
        
    	this.context = context;
    	favouriteDBHelper = new DatabaseHelper(this.context);
    }

    /**
     * Opens or creates the file and runs onCreate or onUpgrade as needed. Returns this so callers
     * can chain new FavouriteDBAdapter_v2(ctx).open(). getWritableDatabase throws SQLiteException
     * if the file cannot be opened.
     */
    public FavouriteDBAdapter_v2 open()
    {
    	db = favouriteDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database, but db still points to the closed instance. Call open() again
     * before any further use.
     */
    public void close()
    {
    	favouriteDBHelper.close();
    }

    /**
     * Returns the new row id, or -1 if the insert fails, for example when an argument is null and
     * breaks a not-null column. It does not look for an existing row, so repeated calls for one
     * agenda id add duplicates. Callers can check getAgendaFavRowByAgendaId first.
     */
    public long insertAgendaFavRow(String agenda_id, String event_id, String menu_id )
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AGENDA_ID, agenda_id);
        initialValues.put(KEY_AGENDA_EVENT_ID, event_id);
        initialValues.put(KEY_AGENDA_MENU_ID, menu_id);        
        
        return db.insert(AGENDA_FAV_TABLE, null, initialValues);
    }
    
    /**
     * The exh_id value goes into booth_id. This is the column that deleteBoothFavRowByExhibitorId
     * and getBoothFavRowByBoothId match against.
     */
    public long insertBoothFavRow(String exh_id, String event_id, String menu_id )
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BOOTH_ID, exh_id);
        initialValues.put(KEY_BOOTH_EVENT_ID, event_id);
        initialValues.put(KEY_BOOTH_MENU_ID, menu_id); 
          
        return db.insert(BOOTH_FAV_TABLE, null, initialValues);
    }
    
    /**
     * Same contract as insertAgendaFavRow, but for the speaker table.
     */
    public long insertSpeakerFavRow(String speaker_id, String event_id, String menu_id)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SPEAKER_ID, speaker_id);
        initialValues.put(KEY_SPEAKER_EVENT_ID, event_id);
        initialValues.put(KEY_SPEAKER_MENU_ID, menu_id); 
         
        return db.insert(SPEAKER_FAV_TABLE, null, initialValues);
    }
    
    /**
     * Same contract as insertAgendaFavRow, but for the session table.
     */
    public long insertSessionFavRow(String session_id,String event_id, String menu_id)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SESSION_ID, session_id);
        initialValues.put(KEY_SESSION_EVENT_ID, event_id);
        initialValues.put(KEY_SESSION_MENU_ID, menu_id); 
          
        return db.insert(SESSION_FAV_TABLE, null, initialValues);
    }
    
    /**
     * Same contract as insertAgendaFavRow, but for the abstract table.
     */
    public long insertAbstractFavRow(String abstract_id,String event_id, String menu_id)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ABSTRACT_ID, abstract_id);
        initialValues.put(KEY_ABSTRACT_EVENT_ID, event_id);
        initialValues.put(KEY_ABSTRACT_MENU_ID, menu_id); 
          
        return db.insert(ABSTRACT_FAV_TABLE, null, initialValues);
    }
    
    /**
     * A null where clause removes every row of each table with one statement per table. The tables
     * themselves remain. Row ids keep climbing afterwards because of autoincrement.
     */
    public void deleteAllItem(){
    	db.delete(AGENDA_FAV_TABLE, null, null);
    	db.delete(BOOTH_FAV_TABLE, null, null);
    	db.delete(SESSION_FAV_TABLE, null, null);
    	db.delete(SPEAKER_FAV_TABLE, null, null);
    	db.delete(ABSTRACT_FAV_TABLE, null, null);
    }
    
    /**
     * rowId is concatenated as a number, for example 7 gives "_id_agenda_favourite=7". Returns
     * true when at least one row was removed, and false when no row had that id.
     */
    public boolean deleteAgendaFavRow(long rowId) 
    {
        String where = KEY_AGENDA_FAVOURITE_ROWID + "=" + rowId; 
        return db.delete(AGENDA_FAV_TABLE, where, null) != 0;
    }
    
    /**
     * Same as deleteAgendaFavRow, but against the booth row id.
     */
    public boolean deleteBoothFavRow(long rowId) 
    {
        String where = KEY_BOOTH_FAVOURITE_ROWID + "=" + rowId; 
        return db.delete(BOOTH_FAV_TABLE, where, null) != 0;
    }
    
    public boolean deleteSpeakerFavRow(long rowId) 
    {
        String where = KEY_SPEAKER_FAVOURITE_ROWID + "=" + rowId; 
        return db.delete(SPEAKER_FAV_TABLE, where, null) != 0;
    }   
    
    public boolean deleteSessionFavRow(long rowId) 
    {
        String where = KEY_SESSION_FAVOURITE_ROWID + "=" + rowId; 
        return db.delete(SESSION_FAV_TABLE, where, null) != 0;
    }   
    
    /**
     * Same as deleteAgendaFavRow, but against the abstract row id.
     */
    public boolean deleteAbstractFavRow(long rowId) 
    {
        String where = KEY_ABSTRACT_FAVOURITE_ROWID + "=" + rowId; 
        return db.delete(ABSTRACT_FAV_TABLE, where, null) != 0;
    }   
       
    /**
     * The id is bound as a ? argument rather than spliced into the SQL. Every row with that agenda
     * id is removed, duplicates included. String.valueOf on a null String yields the text "null",
     * so a null argument matches only rows storing that text.
     */
    public boolean deleteAgendaFavRowByAgendaId(String agenda_id) 
    {
        String where = KEY_AGENDA_ID + "=?"; 
        return db.delete(AGENDA_FAV_TABLE, where, new String[]{String.valueOf(agenda_id)}) != 0;
    }
    
    /**
     * Matches on booth_id, the column insertBoothFavRow fills from exh_id.
     */
    public boolean deleteBoothFavRowByExhibitorId(String exhibitor_id) 
    {
        String where = KEY_BOOTH_ID + "=?"; 
        return db.delete(BOOTH_FAV_TABLE, where, new String[]{String.valueOf(exhibitor_id)}) != 0;
    }
    
    public boolean deleteSpeakerFavRowBySpeakerId(String speaker_id) 
    {
        String where = KEY_SPEAKER_ID + "=?"; 
        return db.delete(SPEAKER_FAV_TABLE, where, new String[]{String.valueOf(speaker_id)}) != 0;
    }   
    
    public boolean deleteSessionFavRowBySessionId(String session_id) 
    {
        String where = KEY_SESSION_ID + "=?"; 
        return db.delete(SESSION_FAV_TABLE, where, new String[]{String.valueOf(session_id)}) != 0;
    }
    
    /**
     * Same pattern as deleteAgendaFavRowByAgendaId, matching abstract_id.
     */
    public boolean deleteAbstractFavRowByAbstractId(String abstract_id) 
    {
        String where = KEY_ABSTRACT_ID + "=?"; 
        return db.delete(ABSTRACT_FAV_TABLE, where, new String[]{String.valueOf(abstract_id)}) != 0;
    }
    
    /**
     * Reads every row, then deletes each one by its row id, one statement per row. The end result
     * matches a null-where delete on this table.
     */
    public void deleteAllAgendaFav(){
        Cursor c = getAllAgendaFavRows();
        // The column index is looked up once before the loop. getColumnIndexOrThrow throws
        // IllegalArgumentException if the column is missing from the projection.
        long rowId = c.getColumnIndexOrThrow(KEY_AGENDA_FAVOURITE_ROWID);
        // moveToFirst returns false on an empty table, so the loop body never runs. The cursor is
        // still closed below.
        if (c.moveToFirst())
        {
            do 
            {
            	deleteAgendaFavRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }
    
    /**
     * Same row-by-row deletion as deleteAllAgendaFav, but on the booth table.
     */
    public void deleteAllBoothFav(){
        Cursor c = getAllBoothFavRows();
        long rowId = c.getColumnIndexOrThrow(KEY_BOOTH_FAVOURITE_ROWID);
        if (c.moveToFirst())
        {
            do 
            {
            	deleteBoothFavRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }
    
    /**
     * Same row-by-row deletion, on the speaker table.
     */
    public void deleteAllSpeakerFav(){
        Cursor c = getAllSpeakerFavRows();
        long rowId = c.getColumnIndexOrThrow(KEY_SPEAKER_FAVOURITE_ROWID);
        if (c.moveToFirst())
        {
            do 
            {
            	deleteSpeakerFavRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }
    
    /**
     * Same row-by-row deletion, on the session table.
     */
    public void deleteAllSessionFav(){
        Cursor c = getAllSessionFavRows();
        long rowId = c.getColumnIndexOrThrow(KEY_SESSION_FAVOURITE_ROWID);
        if (c.moveToFirst())
        {
            do 
            {
            	deleteSessionFavRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }
    
    /**
     * Same row-by-row deletion, on the abstract table.
     */
    public void deleteAllAbstractFav(){
        Cursor c = getAllAbstractFavRows();
        long rowId = c.getColumnIndexOrThrow(KEY_ABSTRACT_FAVOURITE_ROWID);
        if (c.moveToFirst())
        {
            do 
            {
            	deleteAbstractFavRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }
    
    public Cursor getAllAgendaFavRows()
    {
        // distinct is true, but the projection includes the unique row id. Duplicate item ids
        // therefore still come back as separate rows. No order is requested, so row order is up to
        // SQLite.
        Cursor c =	db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS, 
        					 null, null, null, null, null, null);
        if (c != null) 
        {
            // Positions the cursor so callers can read columns straight away. On an empty table,
            // moveToFirst returns false and getCount() is 0. The caller owns the cursor and must
            // close it.
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getAllBoothFavRows()
    {
        // Same all-rows query as getAllAgendaFavRows, against the booth table.
        Cursor c =	db.query(true, BOOTH_FAV_TABLE, ALL_BOOTH_FAV_KEYS, 
        					 null, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getAllSpeakerFavRows()
    {
        Cursor c =	db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS, 
        					 null, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getAllSessionFavRows()
    {
        Cursor c =	db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS, 
        					 null, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getAllAbstractFavRows()
    {
        // Same all-rows query, against the abstract table.
        Cursor c =	db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS, 
        					 null, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getAgendaFavRow(long rowId)
    {
        // The row id is the primary key, so the cursor holds at most one row. It is empty when the
        // id does not exist.
        String where = KEY_AGENDA_FAVOURITE_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS, 
        					where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getBoothFavRow(long rowId)
    {
        // Same single-row lookup as getAgendaFavRow, against the booth row id.
        String where = KEY_BOOTH_FAVOURITE_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, BOOTH_FAV_TABLE, ALL_BOOTH_FAV_KEYS, 
        					where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getSpeakerFavRow(long rowId)
    {
        String where = KEY_SPEAKER_FAVOURITE_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS, 
        					where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getSessionFavRow(long rowId)
    {
        String where = KEY_SESSION_FAVOURITE_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS, 
        					where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getAbstractFavRow(long rowId)
    {
        // Same single-row lookup, against the abstract row id.
        String where = KEY_ABSTRACT_FAVOURITE_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS, 
        					where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
       
    public Cursor getAgendaFavRowByAgendaId(String agenda_id)
    {
        // Can return several rows if the same agenda id was inserted more than once. An empty
        // cursor (getCount() is 0) means it is not stored.
        String where = KEY_AGENDA_ID + "=?";
        Cursor c = 	db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS, 
        					where, new String[]{String.valueOf(agenda_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getBoothFavRowByBoothId(String exh_id)
    {
        // Matches booth_id, the column filled from exh_id by insertBoothFavRow.
        String where = KEY_BOOTH_ID + "=?";
        Cursor c = 	db.query(true, BOOTH_FAV_TABLE, ALL_BOOTH_FAV_KEYS, 
        					where, new String[]{String.valueOf(exh_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getSpeakerFavRowBySpeakerId(String speaker_id)
    {
        String where = KEY_SPEAKER_ID + "=?";
        Cursor c = 	db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS, 
        					where, new String[]{String.valueOf(speaker_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getSessionFavRowBySessionId(String session_id)
    {
        String where = KEY_SESSION_ID + "=?";
        Cursor c = 	db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS, 
        					where, new String[]{String.valueOf(session_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getAbstractFavRowByAbstractId(String abstract_id)
    {
        // Same lookup as getAgendaFavRowByAgendaId, matching abstract_id.
        String where = KEY_ABSTRACT_ID + "=?";
        Cursor c = 	db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS, 
        					where, new String[]{String.valueOf(abstract_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getAgendaFavRowByEventId(String event_id)
    {
        // Returns every agenda favourite stored under this event id, across all menu ids.
        String where = KEY_AGENDA_EVENT_ID + "=?";
        Cursor c = 	db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS, 
        					where, new String[]{String.valueOf(event_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getBoothFavRowByEventId(String event_id)
    {
        // Returns every booth favourite stored under this event id.
        String where = KEY_BOOTH_EVENT_ID + "=?";
        Cursor c = 	db.query(true, BOOTH_FAV_TABLE, ALL_BOOTH_FAV_KEYS, 
        					where, new String[]{String.valueOf(event_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getSpeakerFavRowByEventId(String event_id)
    {
        String where = KEY_SPEAKER_EVENT_ID + "=?";
        Cursor c = 	db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS, 
        					where, new String[]{String.valueOf(event_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getSessionFavRowByEventId(String event_id)
    {
        String where = KEY_SESSION_EVENT_ID + "=?";
        Cursor c = 	db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS, 
        					where, new String[]{String.valueOf(event_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getAbstractFavRowByEventId(String event_id)
    {
        // Returns every abstract favourite stored under this event id.
        String where = KEY_ABSTRACT_EVENT_ID + "=?";
        Cursor c = 	db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS, 
        					where, new String[]{String.valueOf(event_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getAgendaFavRowByEventIdMenuId(String event_id, String menu_id)
    {
    	// Both values are bound in order to the two ? marks and must both match. For example,
    	// event "12" with menu "3" returns only rows where agenda_event_id is "12" and
    	// agenda_menu_id is "3".
    	String where = KEY_AGENDA_EVENT_ID + "=? AND " + KEY_AGENDA_MENU_ID + " = ?";
        Cursor c = 	db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS, 
        					where, new String[]{String.valueOf(event_id), String.valueOf(menu_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getBoothFavRowByEventIdMenuId(String event_id, String menu_id)
    {
    	// Same two-column match as the agenda version, against booth_event_id and booth_menu_id.
    	String where = KEY_BOOTH_EVENT_ID + "=? AND " + KEY_BOOTH_MENU_ID + " = ?"; 
        Cursor c = 	db.query(true, BOOTH_FAV_TABLE, ALL_BOOTH_FAV_KEYS, 
        					where, new String[]{String.valueOf(event_id), String.valueOf(menu_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getSpeakerFavRowByEventIdMenuId(String event_id, String menu_id)
    {
    	// Same two-column match, against the speaker event and menu columns.
    	String where = KEY_SPEAKER_EVENT_ID + "=? AND " + KEY_SPEAKER_MENU_ID + " = ?";
        Cursor c = 	db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS, 
        					where, new String[]{String.valueOf(event_id), String.valueOf(menu_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getSessionFavRowByEventIdMenuId(String event_id, String menu_id)
    {
    	// Same two-column match, against the session event and menu columns.
    	String where = KEY_SESSION_EVENT_ID + "=? AND " + KEY_SESSION_MENU_ID + " = ?";
        Cursor c = 	db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS, 
        					where, new String[]{String.valueOf(event_id), String.valueOf(menu_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getAbstractFavRowByEventIdMenuId(String event_id, String menu_id)
    {
    	// Same two-column match, against the abstract event and menu columns. The caller closes
    	// the returned cursor.
    	String where = KEY_ABSTRACT_EVENT_ID + "=? AND " + KEY_ABSTRACT_MENU_ID + " = ?";
        Cursor c = 	db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS, 
        					where, new String[]{String.valueOf(event_id), String.valueOf(menu_id)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }
    
}
