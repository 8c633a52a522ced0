/*
 * Wraps one SQLite database with two tables whose columns come straight from the key arrays.
 * createSql builds each schema from an array, and insertRow fills columns by position, so each
 * array's order is both the column order and the parameter order of its insert method. Callers
 * must call open before any insert or delete, because db stays null until then, and call close
 * afterwards.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the activity-feed posts the attendee creates (with the poster's name) and their media, as
 * the server returns them after a post.
 */
public class ActivityFeedMiceDBAdapter {

	public static final String ACTIVITY_FEED_DB_NAME = "activityFeedMiceDb";
	/**
	 * Raising this runs onUpgrade, which drops both tables and every stored post.
	 */
	public static final int ACTIVITY_FEED_DB_VERSION = 1;
	public static final String FEED_TABLE = "activityFeedTable";
	public static final String FEED_MEDIA_TABLE = "activityFeedMediaTable";

	/**
	 * Index 0 is the autoincrement key; the eleven parameters of insertFeedRow fill indexes 1 to
	 * 11 in this order.
	 */
	public static final String[] ALL_FEED_KEYS = new String[] {
			"_id_feed", "feed_id", "event_id", "event_attendee_id", "type", "feeds", "action_timestamp", "is_shown",
			"username", "first_name", "middle_name", "last_name" };
	public static final String[] ALL_FEED_MEDIA_KEYS = new String[] {
			"_id_feed_media", "media_row_id", "event_activity_feed_id", "caption", "media_id", "media_type",
			"created", "modified" };

	private final Context context;
	private DatabaseHelper feedDBHelper;
	private SQLiteDatabase db;

	public ActivityFeedMiceDBAdapter(Context ctx) {
		context = ctx;
		feedDBHelper = new DatabaseHelper(context);
	}

	private static String createSql(String table, String[] keys) {
		// Column 0 becomes the integer key and every other column becomes text; createSql("t",
		// {"_id", "a", "b"}) gives create table t (_id integer primary key autoincrement, a text,
		// b text);.
		StringBuilder sql = new StringBuilder("create table " + table + " (" + keys[0] + " integer primary key autoincrement");
		for (int i = 1; i < keys.length; i++) {
			sql.append(", ").append(keys[i]).append(" text");
		}
		return sql.append(");").toString();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, ACTIVITY_FEED_DB_NAME, null, ACTIVITY_FEED_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createSql(FEED_TABLE, ALL_FEED_KEYS));
			db.execSQL(createSql(FEED_MEDIA_TABLE, ALL_FEED_MEDIA_KEYS));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + FEED_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + FEED_MEDIA_TABLE);
			onCreate(db);
		}
	}

	public ActivityFeedMiceDBAdapter open() {
		// The first call creates the database file and runs onCreate.
		db = feedDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		feedDBHelper.close();
	}

	/**
	 * Empties both tables but keeps their schema; with autoincrement, new rows keep counting on
	 * from the old ids.
	 */
	public void deleteAllItem() {
		db.delete(FEED_TABLE, null, null);
		db.delete(FEED_MEDIA_TABLE, null, null);
	}

	/** Puts the values into columns 1..n of the table, in the order given. */
	private long insertRow(String table, String[] keys, String... values) {
		ContentValues initialValues = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			// Value i goes to key i + 1, which skips the row id; more values than keys would
			// throw, and fewer values leave the remaining columns null. insert returns -1 on
			// failure.
			initialValues.put(keys[i + 1], values[i]);
		}
		return db.insert(table, null, initialValues);
	}

	public long insertFeedRow(String feed_id, String event_id, String event_attendee_id, String type, String feeds,
			String action_timestamp, String is_shown, String username, String first_name, String middle_name, String last_name) {
		return insertRow(FEED_TABLE, ALL_FEED_KEYS, feed_id, event_id, event_attendee_id, type, feeds,
				action_timestamp, is_shown, username, first_name, middle_name, last_name);
	}

	public long insertFeedMediaRow(String media_row_id, String event_activity_feed_id, String caption, String media_id,
			String media_type, String created, String modified) {
		return insertRow(FEED_MEDIA_TABLE, ALL_FEED_MEDIA_KEYS, media_row_id, event_activity_feed_id, caption, media_id,
				media_type, created, modified);
	}
}
