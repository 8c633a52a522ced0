/*
 * Keeps three tables in one SQLite file: a wide event row, disabled-module rows keyed by event id,
 * and splash rows keyed by branding id. The local createSql builds the first two from their key
 * arrays, while the splash table is spelled out so its timeout can be an integer. All reads go
 * through the private query helper, which binds the match value and positions the cursor. open()
 * must run before any data method.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The v1 event database: the event row stored at login (event and attendee details side by side),
 * the modules disabled per event and the cached splash screen per branding id. Callers read the
 * cursors by position, so the order of each ALL_*_KEYS array is the contract.
 */
public class EventDBAdapter {

	public static final String EVENT_DB_NAME = "eventDb";
	public static final int EVENT_DB_VERSION = 1;

	public static final String EVENT_TABLE = "eventTable";
	public static final String DISABLE_MODULE_TABLE = "eventDisableModuleTable";
	public static final String SPLASH_TABLE = "eventSplashTable";

	public static final String KEY_EVENT_ROWID = "_id_event";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_ATTENDEE_ID = "attendee_id";
	public static final String KEY_ASK_AS_ANONYMOUS = "ask_as_anonymous";

	/**
	 * Positions 0-34 as read by EventListActivity, NearbyPOI, GCMMessageHandler, LiveQuestionFragment,
	 * FirebaseChattingMainFragment, TempFirebaseChattingDetailFragment and MatchMakingFragment2.
	 */
	public static final String[] ALL_EVENT_KEYS = new String[] {
			KEY_EVENT_ROWID, KEY_EVENT_ID, "event_start_date", "event_end_date", "event_title",
			"event_venue", "event_start_time", "event_end_time", "event_icon_url", "event_banner",
			KEY_ATTENDEE_ID, "attendee_first_name", "attendee_middle_name", "attendee_last_name", "attendee_username",
			"attendee_email", "attendee_company", "attendee_reg_type", "attendee_code", "attendee_photo_url",
			"event_home_page", "event_website", "attendee_social_matching", "attendee_job_title", "attendee_country",
			"attendee_phone", "event_timezone", "event_longitude", "event_latitude", "event_place_name",
			"event_theme_color", "event_background_image", "event_social_media", KEY_ASK_AS_ANONYMOUS, "attendee_badge_name" };

	public static final String KEY_MODULE_ROWID = "_id_disable_module";
	public static final String KEY_MODULE_EVENT_ID = "event_id";
	public static final String KEY_MODULE_ID = "module_id";
	public static final String KEY_MODULE_NAME = "module_name";
	public static final String[] ALL_MODULE_KEYS = new String[] {
			KEY_MODULE_ROWID, KEY_MODULE_EVENT_ID, KEY_MODULE_ID, KEY_MODULE_NAME };

	public static final String KEY_SPLASH_ROWID = "_id_splash";
	public static final String KEY_SPLASH_BRANDING_ID = "branding_id";
	public static final String KEY_SPLASH_IMAGE_URL = "splash_image_url";
	/** Milliseconds, as SplashScreenActivity stores and reads it. */
	public static final String KEY_SPLASH_TIMEOUT = "splash_timeout";
	public static final String[] ALL_SPLASH_KEYS = new String[] {
			KEY_SPLASH_ROWID, KEY_SPLASH_BRANDING_ID, KEY_SPLASH_IMAGE_URL, KEY_SPLASH_TIMEOUT };

	/**
	 * Written by hand instead of through createSql because splash_timeout is declared integer, not
	 * text.
	 */
	private static final String SPLASH_CREATE_SQL = "create table " + SPLASH_TABLE + " ("
			+ KEY_SPLASH_ROWID + " integer primary key autoincrement, "
			+ KEY_SPLASH_BRANDING_ID + " text, "
			+ KEY_SPLASH_IMAGE_URL + " text, "
			+ KEY_SPLASH_TIMEOUT + " integer);";

	private final Context context;
	private DatabaseHelper eventDBHelper;
	private SQLiteDatabase db;

	public EventDBAdapter(Context ctx) {
		context = ctx;
		eventDBHelper = new DatabaseHelper(context);
	}

	/** Every column after the row id is text. */
	private static String createSql(String table, String[] keys) {
		// keys[0] becomes the autoincrement primary key; e.g. table t with keys {_id, a, b} yields
		// create table t (_id integer primary key autoincrement, a text, b text);. An empty array
		// throws on keys[0].
		StringBuilder sql = new StringBuilder("create table " + table + " (" + keys[0] + " integer primary key autoincrement");
		for (int i = 1; i < keys.length; i++) {
			sql.append(", ").append(keys[i]).append(" text");
		}
		return sql.append(");").toString();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, EVENT_DB_NAME, null, EVENT_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createSql(EVENT_TABLE, ALL_EVENT_KEYS));
			db.execSQL(createSql(DISABLE_MODULE_TABLE, ALL_MODULE_KEYS));
			db.execSQL(SPLASH_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// All three tables are dropped before onCreate rebuilds them, so raising
			// EVENT_DB_VERSION clears event rows, module lists and cached splashes alike.
			db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DISABLE_MODULE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SPLASH_TABLE);
			onCreate(db);
		}
	}

	public EventDBAdapter open() {
		// db remains null until this call; every query, insert, update and delete below depends on
		// it.
		db = eventDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		eventDBHelper.close();
	}

	/** Wipes every table (logout). */
	public void deleteAllItem() {
		db.delete(EVENT_TABLE, null, null);
		db.delete(DISABLE_MODULE_TABLE, null, null);
		db.delete(SPLASH_TABLE, null, null);
	}

	/**
	 * A null key drops both the where clause and its argument, returning every row; otherwise
	 * value is bound to ?, and a null value with a non-null key is rejected by the framework while
	 * binding. DISTINCT merges nothing because each key array includes the row id. An empty result
	 * leaves the cursor before the first row, so check getCount before reading.
	 */
	private Cursor query(String table, String[] keys, String key, String value) {
		Cursor c = db.query(true, table, keys, key == null ? null : key + "=?",
				key == null ? null : new String[] { value }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getAllRows() {
		return query(EVENT_TABLE, ALL_EVENT_KEYS, null, null);
	}

	public Cursor getRowByEventId(String event_id) {
		return query(EVENT_TABLE, ALL_EVENT_KEYS, KEY_EVENT_ID, event_id);
	}

	/**
	 * Matches attendee_id at position 10; if several event rows share the attendee, the cursor
	 * holds them all.
	 */
	public Cursor getRowByAttendeeId(String attendee_id) {
		return query(EVENT_TABLE, ALL_EVENT_KEYS, KEY_ATTENDEE_ID, attendee_id);
	}

	/** "yes" or "no": whether live questions of this event row are asked anonymously. */
	public boolean updateQuestionAnonymousSelection(long rowId, String selection) {
		ContentValues args = new ContentValues();
		args.put(KEY_ASK_AS_ANONYMOUS, selection);
		// rowId is the _id_event value, concatenated as a number, e.g. 3 gives _id_event=3; true
		// only if that row exists.
		return db.update(EVENT_TABLE, args, KEY_EVENT_ROWID + "=" + rowId, null) != 0;
	}

	/** One value for each ALL_EVENT_KEYS column after the row id, in that order (login). */
	public long insertEventRow(String... values) {
		ContentValues initialValues = new ContentValues();
		// values[i] lands in column i + 1, e.g. values[0] in event_id and values[9] in
		// attendee_id; a 35th value throws ArrayIndexOutOfBoundsException, and missing trailing
		// values stay NULL.
		for (int i = 0; i < values.length; i++) {
			initialValues.put(ALL_EVENT_KEYS[i + 1], values[i]);
		}
		return db.insert(EVENT_TABLE, null, initialValues);
	}

	public long insertDisableModuleRow(String event_id, String module_id, String module_name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MODULE_EVENT_ID, event_id);
		initialValues.put(KEY_MODULE_ID, module_id);
		initialValues.put(KEY_MODULE_NAME, module_name);
		// No uniqueness check: inserting the same module twice gives two rows, both returned by
		// getDisableModuleRowByEventId.
		return db.insert(DISABLE_MODULE_TABLE, null, initialValues);
	}

	public Cursor getDisableModuleRowByEventId(String event_id) {
		return query(DISABLE_MODULE_TABLE, ALL_MODULE_KEYS, KEY_MODULE_EVENT_ID, event_id);
	}

	public long insertSplashRow(String branding_id, String splash_image_url, int splash_timeout) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SPLASH_BRANDING_ID, branding_id);
		initialValues.put(KEY_SPLASH_IMAGE_URL, splash_image_url);
		// Stored in an integer column, unlike every other value in this file.
		initialValues.put(KEY_SPLASH_TIMEOUT, splash_timeout);
		return db.insert(SPLASH_TABLE, null, initialValues);
	}

	public boolean updateSplashRow(long rowId, String branding_id, String splash_image_url, int splash_timeout) {
		ContentValues args = new ContentValues();
		args.put(KEY_SPLASH_BRANDING_ID, branding_id);
		args.put(KEY_SPLASH_IMAGE_URL, splash_image_url);
		args.put(KEY_SPLASH_TIMEOUT, splash_timeout);
		// All three splash fields are overwritten; the match is on the numeric row id, not on
		// branding id.
		return db.update(SPLASH_TABLE, args, KEY_SPLASH_ROWID + "=" + rowId, null) != 0;
	}

	/**
	 * insertSplashRow adds a row even when the branding id already exists, so this cursor can hold
	 * more than one row.
	 */
	public Cursor getSplashByBrandingId(String branding_id) {
		return query(SPLASH_TABLE, ALL_SPLASH_KEYS, KEY_SPLASH_BRANDING_ID, branding_id);
	}
}
