/*
 * Stores per-event replacements for menu items in a local SQLite database: localized text with a
 * URL in one table, and an icon URL in another. A caller builds the adapter with a Context, calls
 * open to get the writable database held in db, runs inserts, updates, deletes and cursor queries,
 * then calls close. Every query returns a cursor already moved to its first row, with columns in
 * the order of the ALL_*_KEYS arrays so that the COL_* constants index them. String filters are
 * embedded as escaped literals through quote, while row ids are embedded as plain numbers. The
 * nested helper creates both tables on first use and rebuilds them when the version rises.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventReplacementMenuDBAdapter {
    private static final String TAG = "EventMenuReplacementDBAdapter";

    /**
     * Column names of the text table; they appear in the create statement, the projections and the
     * where clauses.
     */
    public static final String KEY_REPLACEMENT_TEXT_ROWID = "_id_replacement_text";
    public static final String KEY_REPLACEMENT_TEXT_ID = "replacement_text_id";
    public static final String KEY_REPLACEMENT_TEXT_EVENT_ID = "replacement_text_event_id";
    public static final String KEY_REPLACEMENT_TEXT_MENU_ID = "replacement_text_menu_id";
    public static final String KEY_REPLACEMENT_TEXT_LANGUAGE = "replacement_text_language";
    public static final String KEY_REPLACEMENT_TEXT = "replacement_text";
    public static final String KEY_REPLACEMENT_URL = "replacement_url";

    /**
     * Column names of the icon table, used the same way as the text columns above.
     */
    public static final String KEY_REPLACEMENT_ICON_ROWID = "_id_replacement_icon";
    public static final String KEY_REPLACEMENT_ICON_ID = "replacement_icon_id";
    public static final String KEY_REPLACEMENT_ICON_EVENT_ID = "replacement_icon_event_id";
    public static final String KEY_REPLACEMENT_ICON_MENU_ID = "replacement_icon_menu_id";
    public static final String KEY_REPLACEMENT_ICON_URL = "replacement_icon_URL";


    /**
     * Projection used by every text query; its order fixes the positions that the
     * COL_REPLACEMENT_TEXT_* constants read, so adding or reordering a key means renumbering those
     * constants.
     */
    public static final String[] ALL_REPLACEMENT_TEXT_KEYS = new String[] {KEY_REPLACEMENT_TEXT_ROWID, KEY_REPLACEMENT_TEXT_ID, KEY_REPLACEMENT_TEXT_EVENT_ID, KEY_REPLACEMENT_TEXT_MENU_ID, KEY_REPLACEMENT_TEXT_LANGUAGE, KEY_REPLACEMENT_TEXT, KEY_REPLACEMENT_URL};
    /**
     * Projection for icon queries, matched in the same way by the COL_REPLACEMENT_ICON_*
     * constants.
     */
    public static final String[] ALL_REPLACEMENT_ICON_KEYS = new String[] {KEY_REPLACEMENT_ICON_ROWID, KEY_REPLACEMENT_ICON_ID, KEY_REPLACEMENT_ICON_EVENT_ID, KEY_REPLACEMENT_ICON_MENU_ID, KEY_REPLACEMENT_ICON_URL};
//  column positions within ALL_REPLACEMENT_TEXT_KEYS / ALL_REPLACEMENT_ICON_KEYS
    public static final int COL_REPLACEMENT_TEXT_ROWID = 0;
    public static final int COL_REPLACEMENT_TEXT_ID = 1;
    public static final int COL_REPLACEMENT_TEXT_EVENT_ID = 2;
    public static final int COL_REPLACEMENT_TEXT_MENU_ID = 3;
    public static final int COL_REPLACEMENT_TEXT_LANGUAGE = 4;
    public static final int COL_REPLACEMENT_TEXT= 5;
    public static final int COL_REPLACEMENT_URL = 6;

    public static final int COL_REPLACEMENT_ICON_ROWID = 0;
    public static final int COL_REPLACEMENT_ICON_ID = 1;
    public static final int COL_REPLACEMENT_ICON_EVENT_ID = 2;
    public static final int COL_REPLACEMENT_ICON_MENU_ID = 3;
    public static final int COL_REPLACEMENT_ICON_URL = 4;

    /**
     * Raising this number makes the helper run onUpgrade on the next open, which drops and
     * recreates both tables and discards all stored replacements.
     */
    public static final int MENU_REPLACEMENT_DB_VERSION = 2;
    public static final String MENU_REPLACEMENT_DB_NAME = "replacementDb";

    //database table
    public static final String MENU_REPLACE_TEXT_TABLE = "menuReplaceTextTable";
    public static final String MENU_REPLACE_ICON_TABLE = "menuReplaceIconTable";

    // replacement_text
    // integer(row id), text(id of replacement_text entry), text(id of event the menu is under), string(id of Menu Item), string(language), string(replacement text), string(replacement url)
    private static final String REPLACE_TEXT_DB_CREATE_SQL = "create table " + MENU_REPLACE_TEXT_TABLE +
            " (" + KEY_REPLACEMENT_TEXT_ROWID + " integer primary key autoincrement" + ", "
            + KEY_REPLACEMENT_TEXT_ID + " text not null" + ", "
            + KEY_REPLACEMENT_TEXT_EVENT_ID + " text not null" + ", "
            + KEY_REPLACEMENT_TEXT_MENU_ID + " string not null" + ", "
            + KEY_REPLACEMENT_TEXT_LANGUAGE + " string not null" + ", "
            + KEY_REPLACEMENT_TEXT + " string not null" + ", "
            + KEY_REPLACEMENT_URL + " string not null "
            + ");";

    //replacement_icon
    // integer(row id), text(id of replacement_icon entry), text(id of event the menu is under), string(id of Menu Item), string(replacement icon url)
    private static final String REPLACE_ICON_DB_CREATE_SQL = "create table " + MENU_REPLACE_ICON_TABLE +
            " (" + KEY_REPLACEMENT_ICON_ROWID + " integer primary key autoincrement" + ", "
            + KEY_REPLACEMENT_ICON_ID + " text not null" + ", "
            + KEY_REPLACEMENT_ICON_EVENT_ID + " text not null" + ", "
            + KEY_REPLACEMENT_ICON_MENU_ID + " string not null" + ", "
            + KEY_REPLACEMENT_ICON_URL + " string not null "
            + ");";

    private final Context context;
    private DatabaseHelper DBHelper;
    /**
     * Null until open is called; every query, insert, update and delete dereferences it, so
     * calling any of them first throws a NullPointerException.
     */
    private SQLiteDatabase db;

    public EventReplacementMenuDBAdapter(Context ctx)
    {
        this.context = ctx;
        // Building the helper does not touch the database file; it is created or opened lazily by
        // getWritableDatabase in open.
        DBHelper = new DatabaseHelper(context);
    }

//  open DBAdapter
    public EventReplacementMenuDBAdapter open() {
        // On the first open of a fresh install this triggers DatabaseHelper.onCreate, which builds
        // both tables.
        db = DBHelper.getWritableDatabase();
        // Returns the adapter itself so that construction and opening can be chained.
        return this;
    }

//  close DataBaseAdapter
    public void close() {
        // Closes the database opened through the helper; db still points at the closed database,
        // so open must be called again before any further use.
        DBHelper.close();
    }

//  quotes a value as an SQL literal; null stays NULL
    private static String quote(String value) {
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so it's
        // becomes 'it''s' and cannot end the literal early. A null yields col=NULL, which SQL
        // never evaluates as true, so a null filter matches no rows.
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

//  Database Transaction for table Replacement Eventmenu
    public long insertTextRow(String replacement_id,
                             String event_id,
                             String original_menu_item_id,
                             String replacement_language,
                             String replacement_text,
                             String replacement_text_url) {

        // The row id column is left out so that SQLite assigns the next autoincrement value.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_REPLACEMENT_TEXT_ID, replacement_id);
        initialValues.put(KEY_REPLACEMENT_TEXT_EVENT_ID, event_id);
        initialValues.put(KEY_REPLACEMENT_TEXT_MENU_ID, original_menu_item_id);
        initialValues.put(KEY_REPLACEMENT_TEXT_LANGUAGE, replacement_language);
        initialValues.put(KEY_REPLACEMENT_TEXT,replacement_text);
        initialValues.put(KEY_REPLACEMENT_URL, replacement_text_url);
        // Returns the new row id, or -1 if the insert fails, for example when an argument is null
        // and breaks a not null column.
        return db.insert(MENU_REPLACE_TEXT_TABLE, null, initialValues);
    }

    public boolean deleteTextRow(long rowId) {
        // The numeric id is appended directly; rowId 5 gives _id_replacement_text=5.
        String where = KEY_REPLACEMENT_TEXT_ROWID + "=" + rowId;
        // delete reports how many rows went; since the row id is unique, this is true for exactly
        // one removed row and false when no row had that id.
        return db.delete(MENU_REPLACE_TEXT_TABLE, where, null) != 0;
    }

    /**
     * Clears both the text and the icon replacements of one event; the two deletes run separately,
     * without a transaction, and their results are discarded.
     */
    public void deleteRowByEventId(String event_id){
        deleteTextRowByEventId(event_id);
        deleteIconRowByEventId(event_id);
    }

    /**
     * Removes every text row of the event and returns true if at least one existed.
     */
    public boolean deleteTextRowByEventId(String event_id) {
        String where = KEY_REPLACEMENT_TEXT_EVENT_ID + "=" + quote(event_id);
        return db.delete(MENU_REPLACE_TEXT_TABLE, where, null) != 0;
    }

    /**
     * Removes every icon row of the event and returns true if at least one existed.
     */
    public boolean deleteIconRowByEventId(String event_id) {
        String where = KEY_REPLACEMENT_ICON_EVENT_ID + "=" + quote(event_id);
        return db.delete(MENU_REPLACE_ICON_TABLE, where, null) != 0;
    }

    /**
     * A null where clause deletes every row of each table while keeping the tables themselves.
     */
    public void deleteAllItem() {
        db.delete(MENU_REPLACE_TEXT_TABLE, null, null);
        db.delete(MENU_REPLACE_ICON_TABLE, null, null);
    }

    /**
     * Empties the text table row by row through deleteTextRow, reaching the same end state as the
     * first half of deleteAllItem.
     */
    public void deleteAllText() {
        Cursor c = getAllTextRows();
        // The index is looked up by name in the cursor rather than taken from
        // COL_REPLACEMENT_TEXT_ROWID; it is held as a long and cast back to int for getLong.
        long rowId = c.getColumnIndexOrThrow(KEY_REPLACEMENT_TEXT_ROWID);
        // moveToFirst returns false on an empty table, so the loop body never runs and nothing is
        // deleted.
        if (c.moveToFirst())
        {
            do {
                deleteTextRow(c.getLong((int)rowId));
            } while (c.moveToNext());
        }
        // The cursor is closed here because it is never handed to a caller.
        c.close();
    }

    /**
     * Passes true for distinct, but since the unique row id is in the projection, no two rows
     * collapse.
     */
    public Cursor getAllTextRows() {
        String where = null;
        Cursor c =  	db.query(true, MENU_REPLACE_TEXT_TABLE, ALL_REPLACEMENT_TEXT_KEYS,
                where, null, null, null, null, null);
        // The cursor is positioned on its first row before return; on no match it stays before the
        // first row, so callers should check getCount or the moveToFirst result before reading.
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Returns at most one row, because the row id is the primary key.
     */
    public Cursor getTextRow(long rowId) {
        String where = KEY_REPLACEMENT_TEXT_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, MENU_REPLACE_TEXT_TABLE, ALL_REPLACEMENT_TEXT_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Filters by event id only, so the cursor may hold one row per menu item and language.
     */
    public Cursor getTextByEventId(String event_id) {
        String where = KEY_REPLACEMENT_TEXT_EVENT_ID + "="  + quote(event_id);
        Cursor c =  	db.query(true, MENU_REPLACE_TEXT_TABLE, ALL_REPLACEMENT_TEXT_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * All three conditions must hold; event E1, menu M2 and language en select only rows with
     * exactly those three values, each compared as an escaped string literal.
     */
    public Cursor getTextByEventIdMenuIdLangId(String event_id, String menu_id, String language) {
        String where = KEY_REPLACEMENT_TEXT_EVENT_ID + "=" + quote(event_id) +
                " AND "+ KEY_REPLACEMENT_TEXT_MENU_ID + "=" + quote(menu_id) +
                " AND " + KEY_REPLACEMENT_TEXT_LANGUAGE + "=" + quote(language);
        Cursor c =  	db.query(true, MENU_REPLACE_TEXT_TABLE, ALL_REPLACEMENT_TEXT_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Builds the same filter and projection as getTextByEventIdMenuIdLangId, so the cursor holds
     * whole text rows and the URL is read at COL_REPLACEMENT_URL.
     */
    public Cursor getUrlByEventIdMenuIdLangId(String event_id, String menu_id, String language) {
        String where = KEY_REPLACEMENT_TEXT_EVENT_ID + "=" + quote(event_id) +
                " AND "+ KEY_REPLACEMENT_TEXT_MENU_ID + "=" + quote(menu_id) +
                " AND " + KEY_REPLACEMENT_TEXT_LANGUAGE + "=" + quote(language);
        Cursor c =  	db.query(true, MENU_REPLACE_TEXT_TABLE, ALL_REPLACEMENT_TEXT_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Matches the replacement's own id column rather than the autoincrement row id.
     */
    public Cursor getTextByTextId(String text_id) {
        String where = KEY_REPLACEMENT_TEXT_ID + "=" + quote(text_id);
        Cursor c =  	db.query(true, MENU_REPLACE_TEXT_TABLE, ALL_REPLACEMENT_TEXT_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Overwrites every non-key column of the row with rowId; returns true when a row with that id
     * existed and was updated.
     */
    public boolean updateTextRow(long rowId,
                                 String replacement_id,
                                 String event_id,
                                 String original_menu_item_id,
                                 String replacement_language,
                                 String replacement_text,
                                 String replacement_url) {
        String where = KEY_REPLACEMENT_TEXT_ROWID + "=" + rowId;
        ContentValues args = new ContentValues();

        args.put(KEY_REPLACEMENT_TEXT_ID, replacement_id);
        args.put(KEY_REPLACEMENT_TEXT_EVENT_ID, event_id);
        args.put(KEY_REPLACEMENT_TEXT_MENU_ID, original_menu_item_id);
        args.put(KEY_REPLACEMENT_TEXT_LANGUAGE, replacement_language);
        args.put(KEY_REPLACEMENT_TEXT,replacement_text);
        args.put(KEY_REPLACEMENT_URL,replacement_url);
        return db.update(MENU_REPLACE_TEXT_TABLE, args, where, null) != 0;
    }

    /**
     * Follows insertTextRow for the icon table; the third argument goes into the menu id column
     * and the fourth into the icon URL column, returning the new row id or -1 on failure.
     */
    public long insertIconRow(String replacement_icon_id,
                             String event_id,
                             String original_menu_event_id,
                             String icon_image_reference)
    {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_REPLACEMENT_ICON_ID, replacement_icon_id);
        initialValues.put(KEY_REPLACEMENT_ICON_EVENT_ID, event_id);
        initialValues.put(KEY_REPLACEMENT_ICON_MENU_ID, original_menu_event_id);
        initialValues.put(KEY_REPLACEMENT_ICON_URL, icon_image_reference);
        return db.insert(MENU_REPLACE_ICON_TABLE, null, initialValues);
    }

    /**
     * Deletes by primary key and returns true only when a row with that id was removed.
     */
    public boolean deleteIconRow(long rowId) {
        String where = KEY_REPLACEMENT_ICON_ROWID + "=" + rowId;
        return db.delete(MENU_REPLACE_ICON_TABLE, where, null) != 0;
    }

    /**
     * Uses the same row-by-row loop as deleteAllText, applied to the icon table and its row id
     * column.
     */
    public void deleteAllIcon() {
        Cursor c = getAllIconRows();
        long rowId = c.getColumnIndexOrThrow(KEY_REPLACEMENT_ICON_ROWID);
        if (c.moveToFirst())
        {
            do {
                deleteIconRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns every icon row, positioned on the first one.
     */
    public Cursor getAllIconRows() {
        String where = null;
        Cursor c =  	db.query(true, MENU_REPLACE_ICON_TABLE, ALL_REPLACEMENT_ICON_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Returns at most one row, since the icon row id is the primary key.
     */
    public Cursor getIconRow(long rowId) {
        String where = KEY_REPLACEMENT_ICON_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, MENU_REPLACE_ICON_TABLE, ALL_REPLACEMENT_ICON_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * May return several rows, one for each menu item of the event that has an icon.
     */
    public Cursor getIconByEventId(String event_id) {
        String where = KEY_REPLACEMENT_ICON_EVENT_ID + "=" + quote(event_id);
        Cursor c =  	db.query(true, MENU_REPLACE_ICON_TABLE, ALL_REPLACEMENT_ICON_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Both the event id and the menu id must match, each quoted as a string literal.
     */
    public Cursor getIconByEventIdMenuId(String event_id, String menu_id) {
        String where = KEY_REPLACEMENT_ICON_EVENT_ID + "=" + quote(event_id) + " AND " + KEY_REPLACEMENT_ICON_MENU_ID + "=" + quote(menu_id);
        Cursor c =  	db.query(true, MENU_REPLACE_ICON_TABLE, ALL_REPLACEMENT_ICON_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Matches the replacement icon id column, not the autoincrement row id.
     */
    public Cursor getIconByEIconId(String icon_id) {
        String where = KEY_REPLACEMENT_ICON_ID + "=" + quote(icon_id);
        Cursor c =  	db.query(true, MENU_REPLACE_ICON_TABLE, ALL_REPLACEMENT_ICON_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Replaces all four data columns of the icon row with rowId; false means no row had that id.
     */
    public boolean updateIconRow(long rowId, String replacement_icon_id,
                            String event_id,
                            String original_menu_item_id,
                            String icon_image_reference) {
        String where = KEY_REPLACEMENT_ICON_ROWID + "=" + rowId;
        ContentValues args = new ContentValues();
        args.put(KEY_REPLACEMENT_ICON_ID, replacement_icon_id);
        args.put(KEY_REPLACEMENT_ICON_EVENT_ID, event_id);
        args.put(KEY_REPLACEMENT_ICON_MENU_ID, original_menu_item_id);
        args.put(KEY_REPLACEMENT_ICON_URL, icon_image_reference);
        return db.update(MENU_REPLACE_ICON_TABLE, args, where, null) != 0;
    }

    /**
     * create database table upon oncreate
     * **/
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Registers the database file name and schema version; the helper compares this version
         * with the stored one when the database is first opened.
         */
        DatabaseHelper(Context context)
        {
            super(context, MENU_REPLACEMENT_DB_NAME, null, MENU_REPLACEMENT_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Runs only when the database file does not exist yet, and creates both tables in the
            // same call.
            db.execSQL(REPLACE_TEXT_DB_CREATE_SQL);
            db.execSQL(REPLACE_ICON_DB_CREATE_SQL);

        }

        /**
         * Drops both tables whatever oldVersion and newVersion are, so any upgrade loses all
         * stored replacement rows before onCreate rebuilds the empty schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // IF EXISTS keeps the drop from failing when a table is absent.
            db.execSQL("DROP TABLE IF EXISTS " + MENU_REPLACE_ICON_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MENU_REPLACE_TEXT_TABLE);
            onCreate(db);

        }
    }

}
