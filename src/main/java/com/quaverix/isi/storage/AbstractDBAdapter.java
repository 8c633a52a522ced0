/*
 * Keeps a local SQLite store of abstracts with their authors, custom fields, institutions and a
 * link table that ties an abstract id, an author id and an institution id together. Each record
 * kind has its own insert, query, update and delete methods, and all of them share the single
 * database handle that open() sets. A caller must therefore construct the adapter, call open(),
 * use it, and then call close(). Rows in different tables refer to one another only through the
 * string id columns, not through the autoincrement row ids, and the schema declares no foreign
 * keys. When the schema version changes, every table is dropped and rebuilt empty.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One instance owns one helper and one database handle. The db field stays null until open() runs,
 * so every query, insert, update or delete before that throws a NullPointerException.
 */
public class AbstractDBAdapter {

	/**
	 *  formats and queries
	 */
	public static final String[] ALL_ABSTRACT_KEY = new String[] {
			AbstractDBAdapter.KEY_ABSTRACT_ROWID,
			AbstractDBAdapter.KEY_ABSTRACT_ID,
			AbstractDBAdapter.KEY_ABSTRACT_TITLE,
			AbstractDBAdapter.KEY_ABSTRACT_TOPIC_ID,
			AbstractDBAdapter.KEY_ABSTRACT_TOPIC_TITLE,
			AbstractDBAdapter.KEY_ABSTRACT_THEME_ID,
			AbstractDBAdapter.KEY_ABSTRACT_THEME_TITLE,
			AbstractDBAdapter.KEY_ABSTRACT_TYPE,
			AbstractDBAdapter.KEY_ABSTRACT_KEYWORD,
			AbstractDBAdapter.KEY_ABSTRACT_MAIN_AUTHOR,
			AbstractDBAdapter.KEY_ABSTRACT_CO_AUTHOR,
			AbstractDBAdapter.KEY_ABSTRACT_PRESENTING_AUTHOR,
			AbstractDBAdapter.KEY_ABSTRACT_EVENT_ID,
			AbstractDBAdapter.KEY_ABSTRACT_START_TIME,
			AbstractDBAdapter.KEY_ABSTRACT_END_TIME,
			AbstractDBAdapter.KEY_ABSTRACT_VENUE,
			AbstractDBAdapter.KEY_ABSTRACT_CODE,
			AbstractDBAdapter.KEY_ABSTRACT_PRESENTATION_EQUIPMENT,
			AbstractDBAdapter.KEY_ATTACHMENTS};

	/**
	 * These projection arrays name KEY_ constants that are declared further down. That works
	 * because the constants are compile-time string literals, which Java inlines. If any KEY_
	 * value were instead computed at run time, this array would hold null at that position.
	 */
	public static final String[] ALL_AUTHOR_KEY = new String[] {
		AbstractDBAdapter.KEY_AUTHOR_ROWID,
		AbstractDBAdapter.KEY_AUTHOR_ID,
		AbstractDBAdapter.KEY_AUTHOR_ABSTRACT_ID,
		AbstractDBAdapter.KEY_AUTHOR_TYPE,
		AbstractDBAdapter.KEY_AUTHOR_SALUTATION,
		AbstractDBAdapter.KEY_AUTHOR_FIRSTNAME,
		AbstractDBAdapter.KEY_AUTHOR_MIDDLENAME,
		AbstractDBAdapter.KEY_AUTHOR_LASTNAME};

	/**
	 * The column order here must match the COL_ABSTRACT_CUSTOM_FIELD_* indexes below. For example,
	 * index 5 reads the content column only because it is the sixth entry.
	 */
	public static final String[] ALL_ABSTRACT_CUSTOM_FIELD_KEY = new String[] {
		AbstractDBAdapter.KEY_ABSTRACT_CUSTOM_FIELD_ROWID,
		AbstractDBAdapter.KEY_ABSTRACT_CUSTOM_FIELD_ID,
		AbstractDBAdapter.KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID,
		AbstractDBAdapter.KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED,
		AbstractDBAdapter.KEY_ABSTRACT_CUSTOM_FIELD_TITLE,
		AbstractDBAdapter.KEY_ABSTRACT_CUSTOM_FIELD_CONTENT};
	
	/**
	 * KEY_INSTITUTION_ROWID names the row id column inside the institution table. Its string is
	 * the same as the abstract row id column name, but the two columns live in different tables
	 * and never meet in one query.
	 */
	public static final String[] ALL_INSTITUTION_KEY = new String[] {
		AbstractDBAdapter.KEY_INSTITUTION_ROWID,
		AbstractDBAdapter.KEY_INSTITUTION_ID,
		AbstractDBAdapter.KEY_INSTITUTION_NAME,
		AbstractDBAdapter.KEY_INSTITUTION_DEPARTMENT,
		AbstractDBAdapter.KEY_INSTITUTION_CITY,
		AbstractDBAdapter.KEY_INSTITUTION_COUNTRY};
	
	/**
	 * The link table projection has four entries, and they map to COL_ABSTRACT_INSTITUTION_* 0
	 * through 3.
	 */
	public static final String[] ALL_ABSTRACT_INSTITUTION_KEY = new String[] {
		AbstractDBAdapter.KEY_ABSTRACT_INSTITUTION_ROWID,
		AbstractDBAdapter.KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID,
		AbstractDBAdapter.KEY_ABSTRACT_INSTITUTION_AUTHOR_ID,
		AbstractDBAdapter.KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID};

	/**
	 * index col
	 */
	public static final int COL_ABSTRACT_ROWID = 0;
	/**
	 * The COL_ indexes are positions within the matching ALL_*_KEY array. They are valid only on
	 * cursors built with that projection. For example, COL_ABSTRACT_EVENT_ID is 12 because
	 * KEY_ABSTRACT_EVENT_ID is the thirteenth entry of ALL_ABSTRACT_KEY. If an entry is inserted
	 * or reordered in an array, these numbers must shift with it.
	 */
	public static final int COL_ABSTRACT_ID = 1;
	public static final int COL_ABSTRACT_TITLE = 2;
	public static final int COL_ABSTRACT_TOPIC_ID = 3;
	public static final int COL_ABSTRACT_TOPIC_TITLE = 4;
	public static final int COL_ABSTRACT_THEME_ID = 5;
	public static final int COL_ABSTRACT_THEME_TITLE = 6;
	public static final int COL_ABSTRACT_TYPE = 7;
	public static final int COL_ABSTRACT_KEYWORD = 8;
	public static final int COL_ABSTRACT_MAIN_AUTHOR = 9;
	public static final int COL_ABSTRACT_CO_AUTHOR = 10;
	public static final int COL_ABSTRACT_PRESENTING_AUTHOR = 11;
	public static final int COL_ABSTRACT_EVENT_ID = 12;
	public static final int COL_ABSTRACT_START_TIME = 13;
	public static final int COL_ABSTRACT_END_TIME = 14;
	public static final int COL_ABSTRACT_VENUE = 15;
	public static final int COL_ABSTRACT_CODE = 16;
	public static final int COL_ABSTRACT_PRESENTATION_EQUIPMENT = 17;
	public static final int COL_ATTACHMENTS = 18;
	
	/**
	 * These are valid only for cursors that come from the author queries, which all project
	 * ALL_AUTHOR_KEY.
	 */
	public static final int COL_AUTHOR_ROWID = 0;
	public static final int COL_AUTHOR_ID = 1;
	public static final int COL_AUTHOR_ABSTRACT_ID = 2;
	public static final int COL_AUTHOR_TYPE = 3;
	public static final int COL_AUTHOR_SALUTATION = 4;
	public static final int COL_AUTHOR_FIRSTNAME = 5;
	public static final int COL_AUTHOR_MIDDLENAME = 6;
	public static final int COL_AUTHOR_LASTNAME = 7;
	
	/**
	 * These are valid only for cursors from the custom field queries, which project
	 * ALL_ABSTRACT_CUSTOM_FIELD_KEY.
	 */
	public static final int COL_ABSTRACT_CUSTOM_FIELD_ROWID = 0;
	public static final int COL_ABSTRACT_CUSTOM_FIELD_ID = 1;
	public static final int COL_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID = 2;
	public static final int COL_ABSTRACT_CUSTOM_FIELD_REQUIRED = 3;
	public static final int COL_ABSTRACT_CUSTOM_FIELD_TITLE = 4;
	public static final int COL_ABSTRACT_CUSTOM_FIELD_CONTENT = 5;
	
	/**
	 * These are valid only for cursors from getAllInstitution and getInstitutionById.
	 */
	public static final int COL_INSTITUTION_ROWID = 0;
	public static final int COL_INSTITUTION_ID = 1;
	public static final int COL_INSTITUTION_NAME = 2;
	public static final int COL_INSTITUTION_DEPARTMENT = 3;
	public static final int COL_INSTITUTION_CITY = 4;
	public static final int COL_INSTITUTION_COUNTRY = 5;
	
	/**
	 * These are valid only for cursors from the link table queries, which project
	 * ALL_ABSTRACT_INSTITUTION_KEY.
	 */
	public static final int COL_ABSTRACT_INSTITUTION_ROWID = 0;
	public static final int COL_ABSTRACT_INSTITUTION_ABSTRACT_ID = 1;
	public static final int COL_ABSTRACT_INSTITUTION_AUTHOR_ID = 2;
	public static final int COL_ABSTRACT_INSTITUTION_INSTITUTION_ID = 3;

	/**
	 * accessing db key
	 */
	public static final String KEY_ABSTRACT_ROWID = "_id_abstract";
	/**
	 * These strings are the real column names in the database file. onCreate runs only when no
	 * database exists yet, so renaming a column on an installed copy needs ABSTRACT_DB_VERSION
	 * raised. Without that, queries name a column the table lacks and fail.
	 */
	public static final String KEY_ABSTRACT_ID = "abstract_id";
	public static final String KEY_ABSTRACT_TITLE = "abstract_title";
	public static final String KEY_ABSTRACT_TOPIC_ID = "abstract_topic_id";
	public static final String KEY_ABSTRACT_TOPIC_TITLE = "abstract_topic_title";
	public static final String KEY_ABSTRACT_THEME_ID = "abstract_theme_id";
	public static final String KEY_ABSTRACT_THEME_TITLE = "abstract_theme_topic";
	public static final String KEY_ABSTRACT_TYPE = "abstract_type";
	public static final String KEY_ABSTRACT_KEYWORD = "abstract_keyword";
	public static final String KEY_ABSTRACT_MAIN_AUTHOR = "abstract_main_author";
	public static final String KEY_ABSTRACT_CO_AUTHOR = "abstract_co_author";
	public static final String KEY_ABSTRACT_PRESENTING_AUTHOR = "abstract_presenting_author";
	public static final String KEY_ABSTRACT_EVENT_ID = "abstract_event_id";
	public static final String KEY_ABSTRACT_START_TIME = "abstract_start_time";
	public static final String KEY_ABSTRACT_END_TIME = "abstract_end_time";
	public static final String KEY_ABSTRACT_VENUE = "abatract_venue";
	public static final String KEY_ABSTRACT_CODE = "abstract_code";
	public static final String KEY_ABSTRACT_PRESENTATION_EQUIPMENT = "abstract_presentation_equipment";
	public static final String KEY_ATTACHMENTS = "attachments";
	
	/**
	 * These are the author table column names. The author id and abstract id columns hold the
	 * string ids that other tables use to refer to an author.
	 */
	public static final String KEY_AUTHOR_ROWID = "_id_author";
	public static final String KEY_AUTHOR_ID = "author_id";
	public static final String KEY_AUTHOR_ABSTRACT_ID = "author_abstract_id";
	public static final String KEY_AUTHOR_TYPE = "author_type";
	public static final String KEY_AUTHOR_SALUTATION = "author_salutation";
	public static final String KEY_AUTHOR_FIRSTNAME = "author_firstname";
	public static final String KEY_AUTHOR_MIDDLENAME = "author_middlename";
	public static final String KEY_AUTHOR_LASTNAME = "author_lastname";
	
	/**
	 * These are the custom field table column names. Each row belongs to one abstract through the
	 * abstract id column.
	 */
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_ROWID = "_id_abstract_custom_field";
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_ID = "abstract_custom_field_id";
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID = "abstract_custom_field_abstract_id";
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED = "abstract_custom_field_required";
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_TITLE = "abstract_custom_field_title";
	public static final String KEY_ABSTRACT_CUSTOM_FIELD_CONTENT = "abstract_custom_field_content";
	
	/**
	 * These are the institution table column names. The institution id column is the value stored
	 * in the link table's institution id column.
	 */
	public static final String KEY_INSTITUTION_ROWID = "_id_abstract";
	public static final String KEY_INSTITUTION_ID = "institution_id";
	public static final String KEY_INSTITUTION_NAME = "institution_name";
	public static final String KEY_INSTITUTION_DEPARTMENT = "institution_department";
	public static final String KEY_INSTITUTION_CITY = "institution_city";
	public static final String KEY_INSTITUTION_COUNTRY = "institution_country";
	
	/**
	 * These are the link table columns. Each row records that one author of one abstract belongs
	 * to one institution.
	 */
	public static final String KEY_ABSTRACT_INSTITUTION_ROWID = "_id_abstract_institution";
	public static final String KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID = "abstract_institution_abstract_id";
	public static final String KEY_ABSTRACT_INSTITUTION_AUTHOR_ID = "abstract_institution_author_id";
	public static final String KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID = "abstract_institution_institution_id";

	/**
	 * logging tag for separate log source
	 */
	private static final String TAG = "AbstractDBAdapter";

	/**
	 * DB preference
	 */
	public static final String ABSTRACT_DB_NAME = "AbstractDb";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file when the database
	 * is opened. A higher value triggers onUpgrade, which wipes all five tables. For example, a
	 * file at version 4 opened with 5 ends up with empty tables of the current schema.
	 */
	public static final int ABSTRACT_DB_VERSION = 5;
	/**
	 * These table names appear in the create SQL, in onUpgrade's drops and in every query. All
	 * three uses have to change together.
	 */
	public static final String ABSTRACT_TABLE = "abstractTable";
	public static final String AUTHOR_TABLE = "authorTable";
	public static final String ABSTRACT_CUSTOM_FIELD_TABLE = "abstractCustomFieldTable";
	public static final String INSTITUTION_TABLE = "institutionTable";
	public static final String ABS_INS_TABLE = "absInsTable";

	/**
	 * The columns are "text", so values such as "007" are kept exactly as given. A column typed
	 * "string" would get NUMERIC affinity in SQLite and read "007" back as "7". Every column is
	 * not null, so a null argument makes the insert or update fail. AUTOINCREMENT means a row id is
	 * never reused, even after all rows are deleted.
	 */
	private static final String ABSTRACT_CREATE_SQL = "create table "
		+ ABSTRACT_TABLE + " (" 
		+ KEY_ABSTRACT_ROWID + " integer primary key autoincrement, "
		+ KEY_ABSTRACT_ID + " text not null, "
		+ KEY_ABSTRACT_TITLE + " text not null, "
		+ KEY_ABSTRACT_TOPIC_ID + " text not null, "
		+ KEY_ABSTRACT_TOPIC_TITLE + " text not null, "
		+ KEY_ABSTRACT_THEME_ID + " text not null, "
		+ KEY_ABSTRACT_THEME_TITLE + " text not null, "
		+ KEY_ABSTRACT_TYPE + " text not null, "
		+ KEY_ABSTRACT_KEYWORD + " text not null, "
		+ KEY_ABSTRACT_MAIN_AUTHOR + " text not null, "
		+ KEY_ABSTRACT_CO_AUTHOR + " text not null, "
		+ KEY_ABSTRACT_PRESENTING_AUTHOR + " text not null, "
		+ KEY_ABSTRACT_EVENT_ID + " text not null, "
		+ KEY_ABSTRACT_START_TIME + " text not null, "
		+ KEY_ABSTRACT_END_TIME + " text not null, "
		+ KEY_ABSTRACT_VENUE + " text not null, "
		+ KEY_ABSTRACT_CODE + " text not null, "
		+ KEY_ABSTRACT_PRESENTATION_EQUIPMENT + " text not null, " 
		+ KEY_ATTACHMENTS + " text not null " +");";

	/**
	 * The two id columns are text. The type, salutation and name columns use the type name string,
	 * so they take the affinity that the abstract table's note describes. Every column is not
	 * null.
	 */
	private static final String AUTHOR_CREATE_SQL = "create table "
		+ AUTHOR_TABLE + " (" 
		+ KEY_AUTHOR_ROWID + " integer primary key autoincrement, "
		+ KEY_AUTHOR_ID + " text not null, "
		+ KEY_AUTHOR_ABSTRACT_ID + " text not null, "
		+ KEY_AUTHOR_TYPE + " string not null, "
		+ KEY_AUTHOR_SALUTATION + " string not null, "
		+ KEY_AUTHOR_FIRSTNAME + " string not null, "
		+ KEY_AUTHOR_MIDDLENAME + " string not null, " 
		+ KEY_AUTHOR_LASTNAME + " string not null );";

	/**
	 * The required, title and content columns are declared string. The id and abstract id columns
	 * are declared text.
	 */
	private static final String ABSTRACT_CUSTOM_FIELD_CREATE_SQL = "create table "
		+ ABSTRACT_CUSTOM_FIELD_TABLE + " (" 
		+ KEY_ABSTRACT_CUSTOM_FIELD_ROWID + " integer primary key autoincrement, "
		+ KEY_ABSTRACT_CUSTOM_FIELD_ID + " text not null, "
		+ KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID + " text not null, "
		+ KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED + " string not null, "

		+ KEY_ABSTRACT_CUSTOM_FIELD_TITLE + " string not null, "
		+ KEY_ABSTRACT_CUSTOM_FIELD_CONTENT + " string not null );";

	/**
	 * Only the institution id column is text. The name, department, city and country columns are
	 * declared string.
	 */
	private static final String INSTITUTION_CREATE_SQL = "create table "
		+ INSTITUTION_TABLE + " (" 
		+ KEY_INSTITUTION_ROWID + " integer primary key autoincrement, "
		+ KEY_INSTITUTION_ID + " text not null, "
		+ KEY_INSTITUTION_NAME + " string not null, "
		+ KEY_INSTITUTION_DEPARTMENT + " string not null, "
		+ KEY_INSTITUTION_CITY + " string not null, "
		+ KEY_INSTITUTION_COUNTRY + " string not null );";
	
	/**
	 * No uniqueness constraint covers the three ids, so inserting the same triple twice gives two
	 * rows. getAbsInsByAbstractAuthorInstitutionId can check whether a triple is already stored.
	 */
	private static final String ABSTRACT_INSTITUTION_CREATE_SQL = "create table "
		+ ABS_INS_TABLE + " (" 
		+ KEY_ABSTRACT_INSTITUTION_ROWID + " integer primary key autoincrement, "
		+ KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + " text not null, "
		+ KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + " text not null, "
		+ KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + " text not null );";
	
	/**
	 * The helper decides whether the file needs to be created or upgraded, and it holds the
	 * connection that close() releases.
	 */
	private DatabaseHelper abstractDBHelper;
	/**
	 * This handle is assigned by open() and is used directly by every data method.
	 */
	private SQLiteDatabase db;

	/**
	 * Building the helper does not touch the file. SQLiteOpenHelper defers creation and upgrade
	 * until a database is first requested.
	 */
	public AbstractDBAdapter(Context context) {
		this.abstractDBHelper = new DatabaseHelper(context);
	}

	/**
	 * getWritableDatabase is where onCreate or onUpgrade runs, on the first open of a new or
	 * outdated file. The method returns this so construction and opening can be chained in one
	 * expression.
	 */
	public AbstractDBAdapter open() {
		this.db = this.abstractDBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the database that db points to. The field keeps the closed handle,
	 * so later calls fail until open() is called again.
	 */
	public void close() {
		this.abstractDBHelper.close();
	}

	// ----------------Begin Abstract Section---------------
	
	public long insertAbstractRow(String str_ABSTRACT_ID,
			String str_ABSTRACT_TITLE, 
			String str_ABSTRACT_TOPIC_ID, String str_ABSTRACT_TOPIC_TITLE,
			String str_ABSTRACT_THEME_ID, String str_ABSTRACT_THEME_TITLE,
			String str_ABSTRACT_TYPE, String str_ABSTRACT_KEYWORD, 
			String str_ABSTRACT_MAIN_AUTHOR,String str_ABSTRACT_CO_AUTHOR, String str_ABSTRACT_PRESENTING_AUTHOR,
			String str_ABSTRACT_EVENT_ID, String str_ABSTRACT_START_TIME, String str_ABSTRACT_END_TIME, String str_ABSTRACT_VENUE,
			String str_ABSTRACT_CODE, String str_ABSTRACT_PRESENTATION_EQUIPMENT, String str_ATTACHMENTS) {

		// Each put maps one argument to its column. All columns are not null, so every argument
		// has to be non-null for the row to be accepted.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ABSTRACT_ID, str_ABSTRACT_ID);
		initialValues.put(KEY_ABSTRACT_TITLE, str_ABSTRACT_TITLE);
		initialValues.put(KEY_ABSTRACT_TOPIC_ID, str_ABSTRACT_TOPIC_ID);
		initialValues.put(KEY_ABSTRACT_TOPIC_TITLE, str_ABSTRACT_TOPIC_TITLE);
		initialValues.put(KEY_ABSTRACT_THEME_ID, str_ABSTRACT_THEME_ID);
		initialValues.put(KEY_ABSTRACT_THEME_TITLE, str_ABSTRACT_THEME_TITLE);
		initialValues.put(KEY_ABSTRACT_TYPE, str_ABSTRACT_TYPE);
		initialValues.put(KEY_ABSTRACT_KEYWORD, str_ABSTRACT_KEYWORD);
		initialValues.put(KEY_ABSTRACT_MAIN_AUTHOR, str_ABSTRACT_MAIN_AUTHOR);
		initialValues.put(KEY_ABSTRACT_CO_AUTHOR, str_ABSTRACT_CO_AUTHOR);
		initialValues.put(KEY_ABSTRACT_PRESENTING_AUTHOR, str_ABSTRACT_PRESENTING_AUTHOR);
		initialValues.put(KEY_ABSTRACT_EVENT_ID, str_ABSTRACT_EVENT_ID);
		initialValues.put(KEY_ABSTRACT_START_TIME, str_ABSTRACT_START_TIME);
		initialValues.put(KEY_ABSTRACT_END_TIME, str_ABSTRACT_END_TIME);
		initialValues.put(KEY_ABSTRACT_VENUE, str_ABSTRACT_VENUE);
		initialValues.put(KEY_ABSTRACT_CODE, str_ABSTRACT_CODE);
		initialValues.put(KEY_ABSTRACT_PRESENTATION_EQUIPMENT, str_ABSTRACT_PRESENTATION_EQUIPMENT);
		initialValues.put(KEY_ATTACHMENTS, str_ATTACHMENTS);

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, such as on a
		// not null violation. A caller must check for -1 rather than expect an exception. The
		// nullColumnHack argument is null, which is fine because the values are never empty.
		return this.db.insert(ABSTRACT_TABLE, null, initialValues);
	}

	/**
	 * Removes every row from all five tables but keeps the tables themselves. The deletes are
	 * separate statements with no transaction around them, so an error partway leaves the later
	 * tables untouched. AUTOINCREMENT row ids keep counting up afterwards.
	 */
	public void deleteAllItem()
	{
		db.delete(ABSTRACT_TABLE, null , null);
		
		db.delete(AUTHOR_TABLE, null , null);

		db.delete(ABSTRACT_CUSTOM_FIELD_TABLE, null , null);
		
		db.delete(INSTITUTION_TABLE, null , null);
		
		db.delete(ABS_INS_TABLE, null , null);
	}
	
	/**
	 * Row ids are unique, so at most one row matches and the result is true exactly when that row
	 * existed. Authors, custom fields and links that carry this abstract's string id are left in
	 * place.
	 */
	public boolean deleteAbstractRow(long rowIndex) {
		return this.db.delete(ABSTRACT_TABLE, KEY_ABSTRACT_ROWID + "="
				+ rowIndex, null) != 0;
	}
	
	/**
	 * Loads every abstract, compares each event id in Java and deletes the matching rows one by
	 * one through deleteAbstractRow. The comparison is an exact, case-sensitive String.equals. On
	 * an empty table moveToFirst returns false and nothing is deleted.
	 */
	public void deleteAbstractByEventId(String eventId)
    {
		long index = 0;
		Cursor cursor = getAllAbstract();
		// The row id column index is looked up by name; with ALL_ABSTRACT_KEY it resolves to 0.
		// getColumnIndexOrThrow throws IllegalArgumentException if the projection ever drops that
		// column.
		index = cursor.getColumnIndexOrThrow(AbstractDBAdapter.KEY_ABSTRACT_ROWID);
		if (cursor.moveToFirst()) {
			do {
				// The event id column is not null, so getString returns a string here and equals
				// never runs on null. The row id passes through an int cast because getLong takes
				// an int column index.
				if(cursor.getString(AbstractDBAdapter.COL_ABSTRACT_EVENT_ID).equals(eventId)){
					deleteAbstractRow(cursor.getLong((int) index));
				}
			} while (cursor.moveToNext());
		}
		// The cursor must be closed here because this method opened it through getAllAbstract.
		cursor.close();
	}
	
	/**
	 * SQLite first narrows the rows to the given event id through getAbstractByEventId. The loop
	 * then repeats the same comparison before deleting each row by row id. Both versions delete
	 * the same set of rows.
	 */
	public void deleteAbstractByEventId2(String eventId)
    {
		long index = 0;
		Cursor cursor = getAbstractByEventId(eventId);
		index = cursor.getColumnIndexOrThrow(AbstractDBAdapter.KEY_ABSTRACT_ROWID);
		if (cursor.moveToFirst()) {
			do {
				if(cursor.getString(AbstractDBAdapter.COL_ABSTRACT_EVENT_ID).equals(eventId)){
					deleteAbstractRow(cursor.getLong((int) index));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Passing true to query adds DISTINCT. Every row carries its unique row id, so no rows are
	 * merged. With no ORDER BY, the row order is whatever SQLite returns. The caller owns the
	 * cursor and must close it.
	 */
	public Cursor getAllAbstract() {
		Cursor mCursor = this.db.query(true, ABSTRACT_TABLE,
				ALL_ABSTRACT_KEY, null, null, null,
				null, null, null);
		// The cursor comes back already positioned on its first row. On an empty result
		// moveToFirst returns false and the cursor stays before the first row, so callers should
		// check getCount or moveToFirst before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}
	
	/**
	 * The topic id is bound through the ? placeholder, so the value is compared as text and any
	 * quotes in it need no escaping. Only exact matches are returned.
	 */
	public Cursor getAbstractByTopicId(String sortBy_Topic) {
		Cursor mCursor;

		String query = KEY_ABSTRACT_TOPIC_ID + "=?";
		mCursor = this.db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
				query, new String[] { sortBy_Topic }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Filters on the theme id column, with the same binding and positioning as the topic query.
	 */
	public Cursor getAbstractByTypeId(String sortBy_Theme) {
		Cursor mCursor;

		String query = KEY_ABSTRACT_THEME_ID + "=?";
		mCursor = this.db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
				query, new String[] { sortBy_Theme }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Several rows can share one abstract id because the column has no uniqueness constraint. A
	 * caller expecting one row should check the count.
	 */
	public Cursor getAbstractByAbstractId(String sortBy_Abstract) {
		Cursor mCursor;

		String query = KEY_ABSTRACT_ID + "=?";
		mCursor = this.db.query(true, ABSTRACT_TABLE,
				ALL_ABSTRACT_KEY, query, new String[] { sortBy_Abstract }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Returns every abstract whose event id equals the argument exactly. deleteAbstractByEventId2
	 * uses it to pick rows before deleting them.
	 */
	public Cursor getAbstractByEventId(String eventId) {
		Cursor mCursor;

		String query = KEY_ABSTRACT_EVENT_ID + "=?";
		mCursor = this.db.query(true, ABSTRACT_TABLE,
				ALL_ABSTRACT_KEY, query, new String[] { eventId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Overwrites all eighteen data columns of one row, so a caller changing a single field must
	 * still pass every current value. Unlike insert, SQLiteDatabase.update does not catch
	 * constraint errors, so a null argument throws instead of returning false.
	 */
	public boolean updateAbstractRow(long rowIndex, 
			String str_ABSTRACT_ID,
			String str_ABSTRACT_TITLE, 
			String str_ABSTRACT_TOPIC_ID, String str_ABSTRACT_TOPIC_TITLE,
			String str_ABSTRACT_THEME_ID, String str_ABSTRACT_THEME_TITLE,
			String str_ABSTRACT_TYPE, String str_ABSTRACT_KEYWORD, 
			String str_ABSTRACT_MAIN_AUTHOR, String str_ABSTRACT_CO_AUTHOR, String str_ABSTRACT_PRESENTING_AUTHOR,
			String str_ABSTRACT_EVENT_ID, String str_ABSTRACT_START_TIME, String str_ABSTRACT_END_TIME, String str_ABSTRACT_VENUE,
			String str_ABSTRACT_CODE, String str_ABSTRACT_PRESENTATION_EQUIPMENT,String str_ATTACHMENTS) {
		// The row id is a long concatenated into the where clause, so no bind arguments are
		// needed. The result is false when no row has that id.
		String where = KEY_ABSTRACT_ROWID + "=" + rowIndex;
		ContentValues newValues = new ContentValues();

		newValues.put(KEY_ABSTRACT_ID, str_ABSTRACT_ID);
		newValues.put(KEY_ABSTRACT_TITLE, str_ABSTRACT_TITLE);
		newValues.put(KEY_ABSTRACT_TOPIC_ID, str_ABSTRACT_TOPIC_ID);
		newValues.put(KEY_ABSTRACT_TOPIC_TITLE, str_ABSTRACT_TOPIC_TITLE);
		newValues.put(KEY_ABSTRACT_THEME_ID, str_ABSTRACT_THEME_ID);
		newValues.put(KEY_ABSTRACT_THEME_TITLE, str_ABSTRACT_THEME_TITLE);
		newValues.put(KEY_ABSTRACT_TYPE, str_ABSTRACT_TYPE);
		newValues.put(KEY_ABSTRACT_KEYWORD, str_ABSTRACT_KEYWORD);
		newValues.put(KEY_ABSTRACT_MAIN_AUTHOR, str_ABSTRACT_MAIN_AUTHOR);
		newValues.put(KEY_ABSTRACT_CO_AUTHOR, str_ABSTRACT_CO_AUTHOR);
		newValues.put(KEY_ABSTRACT_PRESENTING_AUTHOR, str_ABSTRACT_PRESENTING_AUTHOR);
		newValues.put(KEY_ABSTRACT_EVENT_ID, str_ABSTRACT_EVENT_ID);
		newValues.put(KEY_ABSTRACT_START_TIME, str_ABSTRACT_START_TIME);
		newValues.put(KEY_ABSTRACT_END_TIME, str_ABSTRACT_END_TIME);
		newValues.put(KEY_ABSTRACT_VENUE, str_ABSTRACT_VENUE);
		newValues.put(KEY_ABSTRACT_CODE, str_ABSTRACT_CODE);
		newValues.put(KEY_ABSTRACT_PRESENTATION_EQUIPMENT, str_ABSTRACT_PRESENTATION_EQUIPMENT);
		newValues.put(KEY_ATTACHMENTS, str_ATTACHMENTS);

		return this.db.update(ABSTRACT_TABLE, newValues, where, null) != 0;
	}
	
	// ----------------End Abstract Section---------------
	
	// ----------------Begin Author--------------
	
	public long insertAuthorRow(String str_AUTHOR_ID,
			String str_AUTHOR_ABSTRACT_ID, 
			String str_AUTHOR_TYPE, String str_AUTHOR_SALUTATION,
			String str_AUTHOR_FIRSTNAME, String str_AUTHOR_MIDDLENAME,
			String str_AUTHOR_LASTNAME) {

		// Fills the seven data columns; the row id comes from AUTOINCREMENT. The abstract id
		// column ties the author to an abstract through its string id.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AUTHOR_ID, str_AUTHOR_ID);
		initialValues.put(KEY_AUTHOR_ABSTRACT_ID, str_AUTHOR_ABSTRACT_ID);
		initialValues.put(KEY_AUTHOR_TYPE, str_AUTHOR_TYPE);
		initialValues.put(KEY_AUTHOR_SALUTATION, str_AUTHOR_SALUTATION);
		initialValues.put(KEY_AUTHOR_FIRSTNAME, str_AUTHOR_FIRSTNAME);
		initialValues.put(KEY_AUTHOR_MIDDLENAME, str_AUTHOR_MIDDLENAME);
		initialValues.put(KEY_AUTHOR_LASTNAME, str_AUTHOR_LASTNAME);

		// Returns the new author row id, or -1 when the insert fails.
		return this.db.insert(AUTHOR_TABLE, null, initialValues);
	}
	
	/**
	 * Deletes by row id, so the result is true only when that author row existed. The link table
	 * rows for this author are not removed.
	 */
	public boolean deleteAuthorRow(long rowIndex) {
		return this.db.delete(AUTHOR_TABLE, KEY_AUTHOR_ROWID + "="
				+ rowIndex, null) != 0;
	}
	
	/**
	 * Empties the author table one row at a time through deleteAuthorRow, issuing one DELETE per
	 * row. The end state matches the author step of deleteAllItem.
	 */
	public void deleteAllAuthor()
    {
		long index = 0;
		Cursor cursor = getAllAuthor();
		index = cursor.getColumnIndexOrThrow(AbstractDBAdapter.KEY_AUTHOR_ROWID);
		if (cursor.moveToFirst()) {
			do {
				deleteAuthorRow(cursor.getLong((int) index));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}
	
	/**
	 * Lists every author row in the order SQLite returns it. The cursor is already moved to its
	 * first row, and the caller must close it.
	 */
	public Cursor getAllAuthor() {
		Cursor mCursor = this.db.query(true, AUTHOR_TABLE,
				ALL_AUTHOR_KEY, null, null, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}
	
	/**
	 * Returns all authors stored under one abstract string id. An abstract with no authors gives
	 * an empty cursor.
	 */
	public Cursor getAuthorByAbstractId(String abstractId) {
		Cursor mCursor;

		String query = KEY_AUTHOR_ABSTRACT_ID + "=?";
		mCursor = this.db.query(true, AUTHOR_TABLE,
				ALL_AUTHOR_KEY, query, new String[] { abstractId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * An author id can occur in several rows, one for each abstract the author was stored under,
	 * so the cursor may hold more than one row.
	 */
	public Cursor getAuthorByAuthorId(String authorId) {
		Cursor mCursor;

		String query = KEY_AUTHOR_ID + "=?";
		mCursor = this.db.query(true, AUTHOR_TABLE,
				ALL_AUTHOR_KEY, query, new String[] { authorId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Replaces every author column of the row with the given values. The result is true only if
	 * that row id exists.
	 */
	public boolean updateAuthorRow(long rowIndex,
			String str_AUTHOR_ID,
			String str_AUTHOR_ABSTRACT_ID, 
			String str_AUTHOR_TYPE, String str_AUTHOR_SALUTATION,
			String str_AUTHOR_FIRSTNAME, String str_AUTHOR_MIDDLENAME,
			String str_AUTHOR_LASTNAME) {
		String where = KEY_AUTHOR_ROWID + "=" + rowIndex;
		ContentValues newValues = new ContentValues();

		newValues.put(KEY_AUTHOR_ID, str_AUTHOR_ID);
		newValues.put(KEY_AUTHOR_ABSTRACT_ID, str_AUTHOR_ABSTRACT_ID);
		newValues.put(KEY_AUTHOR_TYPE, str_AUTHOR_TYPE);
		newValues.put(KEY_AUTHOR_SALUTATION, str_AUTHOR_SALUTATION);
		newValues.put(KEY_AUTHOR_FIRSTNAME, str_AUTHOR_FIRSTNAME);
		newValues.put(KEY_AUTHOR_MIDDLENAME, str_AUTHOR_MIDDLENAME);
		newValues.put(KEY_AUTHOR_LASTNAME, str_AUTHOR_LASTNAME);

		return this.db.update(AUTHOR_TABLE, newValues, where, null) != 0;
	} 
	
	// ----------------End Author----------------
	
	// ----------------Begin Abstract Custom Field---------
	
	public long insertAbstractCustomRow(String str_ABSTRACT_CUSTOM_FIELD_ID,
			String str_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID, 
			String str_ABSTRACT_CUSTOM_FIELD_REQUIRED, String str_ABSTRACT_CUSTOM_FIELD_TITLE,
			String str_ABSTRACT_CUSTOM_FIELD_CONTENT) {

		// Stores one custom field value for one abstract. The required flag is kept as a string,
		// just as passed in.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ID, str_ABSTRACT_CUSTOM_FIELD_ID);
		initialValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID, str_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID);
		initialValues.put(KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED, str_ABSTRACT_CUSTOM_FIELD_REQUIRED);
		initialValues.put(KEY_ABSTRACT_CUSTOM_FIELD_TITLE, str_ABSTRACT_CUSTOM_FIELD_TITLE);
		initialValues.put(KEY_ABSTRACT_CUSTOM_FIELD_CONTENT, str_ABSTRACT_CUSTOM_FIELD_CONTENT);

		// Returns the new row id, or -1 on failure, such as a null argument.
		return this.db.insert(ABSTRACT_CUSTOM_FIELD_TABLE, null, initialValues);
	}
	
	/**
	 * Removes a single custom field row by its row id. The result is true when a row was deleted.
	 */
	public boolean deleteAbstractCustomRow(long rowIndex) {
		return this.db.delete(ABSTRACT_CUSTOM_FIELD_TABLE, KEY_ABSTRACT_CUSTOM_FIELD_ROWID + "="
				+ rowIndex, null) != 0;
	}
	
	/**
	 * Collects the custom field rows of one abstract, then deletes each by row id. An abstract
	 * with no custom fields leaves the table unchanged.
	 */
	public void deleteAbstractCustomRowByAbstractId(String abstractId)
    {
		long index = 0;
		Cursor cursor = getAbstractCustomByAbstractId(abstractId);
		index = cursor.getColumnIndexOrThrow(AbstractDBAdapter.KEY_ABSTRACT_CUSTOM_FIELD_ROWID);
		if (cursor.moveToFirst()) {
			do {
				deleteAbstractCustomRow(cursor.getLong((int) index));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}
	
	/**
	 * Deletes every custom field row individually, reading row ids from a full-table cursor. The
	 * cursor is closed after the loop.
	 */
	public void deleteAllAbstractCustom()
    {
		long index = 0;
		Cursor cursor = getAllAbstractCustom();
		index = cursor.getColumnIndexOrThrow(AbstractDBAdapter.KEY_ABSTRACT_CUSTOM_FIELD_ROWID);
		if (cursor.moveToFirst()) {
			do {
				deleteAbstractCustomRow(cursor.getLong((int) index));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}
	
	/**
	 * Returns all custom field rows with the ALL_ABSTRACT_CUSTOM_FIELD_KEY projection, positioned
	 * on the first row.
	 */
	public Cursor getAllAbstractCustom() {
		Cursor mCursor = this.db.query(true, ABSTRACT_CUSTOM_FIELD_TABLE,
				ALL_ABSTRACT_CUSTOM_FIELD_KEY, null, null, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}
	
	/**
	 * Used by deleteAbstractCustomRowByAbstractId to pick the rows it removes. It matches the
	 * abstract id column exactly.
	 */
	public Cursor getAbstractCustomByAbstractId(String abstractId) {
		Cursor mCursor;

		String query = KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID + "=?";
		mCursor = this.db.query(true, ABSTRACT_CUSTOM_FIELD_TABLE,
				ALL_ABSTRACT_CUSTOM_FIELD_KEY, query, new String[] { abstractId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Matches the custom field id column. Duplicates are possible because the column has no
	 * uniqueness constraint.
	 */
	public Cursor getAbstractCustomByCustomId(String customId) {
		Cursor mCursor;

		String query = KEY_ABSTRACT_CUSTOM_FIELD_ID + "=?";
		mCursor = this.db.query(true, ABSTRACT_CUSTOM_FIELD_TABLE,
				ALL_ABSTRACT_CUSTOM_FIELD_KEY, query, new String[] { customId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Overwrites all five data columns of the row with the given row id. The result is false when
	 * no such row exists.
	 */
	public boolean updateAbstractCustomRow(long rowIndex, 
			String str_ABSTRACT_CUSTOM_FIELD_ID,
			String str_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID, 
			String str_ABSTRACT_CUSTOM_FIELD_REQUIRED, String str_ABSTRACT_CUSTOM_FIELD_TITLE,
			String str_ABSTRACT_CUSTOM_FIELD_CONTENT) {
		String where = KEY_ABSTRACT_CUSTOM_FIELD_ROWID + "=" + rowIndex;
		ContentValues newValues = new ContentValues();

		newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ID, str_ABSTRACT_CUSTOM_FIELD_ID);
		newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID, str_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID);
		newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED, str_ABSTRACT_CUSTOM_FIELD_REQUIRED);
		newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_TITLE, str_ABSTRACT_CUSTOM_FIELD_TITLE);
		newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_CONTENT, str_ABSTRACT_CUSTOM_FIELD_CONTENT);

		return this.db.update(ABSTRACT_CUSTOM_FIELD_TABLE, newValues, where, null) != 0;
	}
	
	// ----------------End Abstract Custom Field-----------
	
	// ----------------Begin Institution Section-----------
	
	public long insertInstitutionRow(String str_INSTITUTION_ID,
			String str_INSTITUTION_NAME, 
			String str_INSTITUTION_DEPARTMENT, String str_INSTITUTION_CITY,
			String str_INSTITUTION_COUNTRY) {

		// Stores one institution; its institution id is the value that link rows use to refer to
		// it.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_INSTITUTION_ID, str_INSTITUTION_ID);
		initialValues.put(KEY_INSTITUTION_NAME, str_INSTITUTION_NAME);
		initialValues.put(KEY_INSTITUTION_DEPARTMENT, str_INSTITUTION_DEPARTMENT);
		initialValues.put(KEY_INSTITUTION_CITY, str_INSTITUTION_CITY);
		initialValues.put(KEY_INSTITUTION_COUNTRY, str_INSTITUTION_COUNTRY);

		// Returns the new row id, or -1 when the insert is rejected.
		return this.db.insert(INSTITUTION_TABLE, null, initialValues);
	}
	
	/**
	 * Returns every institution row, positioned on the first one. The caller must close the
	 * cursor.
	 */
	public Cursor getAllInstitution() {
		Cursor mCursor = this.db.query(true, INSTITUTION_TABLE,
				ALL_INSTITUTION_KEY, null, null, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Looks up institutions by their string id rather than row id, which is how a link row's
	 * institution id is resolved.
	 */
	public Cursor getInstitutionById(String institutionId) {
		Cursor mCursor;

		String query = KEY_INSTITUTION_ID + "=?";
		mCursor = this.db.query(true, INSTITUTION_TABLE,
				ALL_INSTITUTION_KEY, query, new String[] { institutionId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * The where clause uses KEY_INSTITUTION_ROWID, which is this table's row id column. The result
	 * is true only when a row with that row id exists.
	 */
	public boolean updateInstitutionRow(long rowIndex, 
			String str_INSTITUTION_ID,
			String str_INSTITUTION_NAME, 
			String str_INSTITUTION_DEPARTMENT, String str_INSTITUTION_CITY,
			String str_INSTITUTION_COUNTRY) {
		String where = KEY_INSTITUTION_ROWID + "=" + rowIndex;
		ContentValues newValues = new ContentValues();

		newValues.put(KEY_INSTITUTION_ID, str_INSTITUTION_ID);
		newValues.put(KEY_INSTITUTION_NAME, str_INSTITUTION_NAME);
		newValues.put(KEY_INSTITUTION_DEPARTMENT, str_INSTITUTION_DEPARTMENT);
		newValues.put(KEY_INSTITUTION_CITY, str_INSTITUTION_CITY);
		newValues.put(KEY_INSTITUTION_COUNTRY, str_INSTITUTION_COUNTRY);

		return this.db.update(INSTITUTION_TABLE, newValues, where, null) != 0;
	}

	// ----------------End Institution Section-----------
	
	// ----------------Begin AbsIns Section---------
	
	public long insertAbsInsRow(String str_ABSTRACT_INSTITUTION_ABSTRACT_ID,
			String str_ABSTRACT_INSTITUTION_AUTHOR_ID, 
			String str_ABSTRACT_INSTITUTION_INSTITUTION_ID) {

		// Records that an author of an abstract belongs to an institution. Nothing checks that the
		// three ids exist in their own tables.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID, str_ABSTRACT_INSTITUTION_ABSTRACT_ID);
		initialValues.put(KEY_ABSTRACT_INSTITUTION_AUTHOR_ID, str_ABSTRACT_INSTITUTION_AUTHOR_ID);
		initialValues.put(KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID, str_ABSTRACT_INSTITUTION_INSTITUTION_ID);

		return this.db.insert(ABS_INS_TABLE, null, initialValues);
	}
	
	/**
	 * Returns every link row, using the four-column link projection.
	 */
	public Cursor getAllAbsIns() {
		Cursor mCursor = this.db.query(true, ABS_INS_TABLE,
				ALL_ABSTRACT_INSTITUTION_KEY, null, null, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Returns the links of every author of one abstract, so one abstract can yield many rows.
	 */
	public Cursor getAbsInsByAbstractId(String abstractId) {
		Cursor mCursor;

		String query = KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + "=?";
		mCursor = this.db.query(true, ABS_INS_TABLE,
				ALL_ABSTRACT_INSTITUTION_KEY, query, new String[] { abstractId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Returns links across all abstracts for the given author id.
	 */
	public Cursor getAbsInsByAuthorId(String authorId) {
		Cursor mCursor;

		String query = KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + "=?";
		mCursor = this.db.query(true, ABS_INS_TABLE,
				ALL_ABSTRACT_INSTITUTION_KEY, query, new String[] { authorId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Returns every link that points at the given institution id.
	 */
	public Cursor getAbsInsByInstitutionId(String institutionId) {
		Cursor mCursor;

		String query = KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + "=?";
		mCursor = this.db.query(true, ABS_INS_TABLE,
				ALL_ABSTRACT_INSTITUTION_KEY, query, new String[] { institutionId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Both conditions must hold. The two bind values fill the placeholders in order, the abstract
	 * id first and then the author id.
	 */
	public Cursor getAbsInsByAbstractIdAuthorId(String abstractId, String authorId) {
		Cursor mCursor;
		String query = KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + "=? AND " + KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + 
				"=?";
		mCursor = this.db.query(true, ABS_INS_TABLE,
				ALL_ABSTRACT_INSTITUTION_KEY, query, new String[] { abstractId, authorId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Returns the rows holding exactly this triple. A non-empty cursor means the link is already
	 * stored, and a count above one means it was inserted more than once.
	 */
	public Cursor getAbsInsByAbstractAuthorInstitutionId(String abstractId, String authorId, String institutionId) {
		Cursor mCursor;
		String query = KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + "=? AND " + KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + 
				"=? AND " + KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + "=?";
		mCursor = this.db.query(true, ABS_INS_TABLE,
				ALL_ABSTRACT_INSTITUTION_KEY, query, new String[] { abstractId, authorId, institutionId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Rewrites the three ids of the link row with the given row id. The result is true only if
	 * that row exists.
	 */
	public boolean updateAbsIntRow(long rowIndex, 
			String str_ABSTRACT_INSTITUTION_ABSTRACT_ID,
			String str_ABSTRACT_INSTITUTION_AUTHOR_ID, 
			String str_ABSTRACT_INSTITUTION_INSTITUTION_ID) {
		String where = KEY_ABSTRACT_INSTITUTION_ROWID + "=" + rowIndex;
		ContentValues newValues = new ContentValues();

		newValues.put(KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID, str_ABSTRACT_INSTITUTION_ABSTRACT_ID);
		newValues.put(KEY_ABSTRACT_INSTITUTION_AUTHOR_ID, str_ABSTRACT_INSTITUTION_AUTHOR_ID);
		newValues.put(KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID, str_ABSTRACT_INSTITUTION_INSTITUTION_ID);

		return this.db.update(ABS_INS_TABLE, newValues, where, null) != 0;
	}
	
	// ----------------End AbsIns Section---------
	
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Passes the fixed file name and ABSTRACT_DB_VERSION to SQLiteOpenHelper, which compares
		 * that version with the one stored in the file.
		 */
		DatabaseHelper(Context context) {
			super(context, ABSTRACT_DB_NAME, null, ABSTRACT_DB_VERSION);
		}

		/**
		 * Runs only when the database file does not yet exist. No table refers to another through
		 * a constraint, so the order of the five statements does not matter.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(ABSTRACT_CREATE_SQL);
			db.execSQL(AUTHOR_CREATE_SQL);
			db.execSQL(ABSTRACT_CUSTOM_FIELD_CREATE_SQL);
			db.execSQL(INSTITUTION_CREATE_SQL);
			db.execSQL(ABSTRACT_INSTITUTION_CREATE_SQL);
		}

		/**
		 * oldVersion and newVersion are ignored. Any upgrade, whether from 4 to 5 or from 1 to 5,
		 * drops all five tables and loses every stored row. IF EXISTS keeps a drop from failing
		 * when a table is absent.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + AUTHOR_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_CUSTOM_FIELD_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + INSTITUTION_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ABS_INS_TABLE);
			// Rebuilds the tables through the same statements a new install uses, so upgraded and
			// new databases end up with one schema.
			onCreate(db);
		}
	}
}
