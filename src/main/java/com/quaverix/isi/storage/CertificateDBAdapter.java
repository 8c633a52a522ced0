/*
 * Stores certificate rows in their own SQLite file through a helper that creates the table on
 * first open and recreates it, empty, when the version constant rises. Callers build the adapter,
 * call open() to get the writable handle kept in db, then insert, update, query or wipe rows, and
 * close() when done. Both query methods return a cursor already moved to its first row.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The attendee's certificates per event, in the column order AttendeeCertificateFragment reads:
 * certificate id, event id, name, URL, local path.
 */
public class CertificateDBAdapter {

	public static final String CERTIFICATE_DB_NAME = "certificateDb";
	public static final int CERTIFICATE_DB_VERSION = 1;
	public static final String CERTIFICATE_TABLE = "certificateTable";

	public static final String KEY_CERT_ROWID = "_id_certificate";
	public static final String KEY_CERT_ID = "certificate_id";
	public static final String KEY_CERT_EVENT_ID = "event_id";
	public static final String KEY_CERT_NAME = "certificate_name";
	public static final String KEY_CERT_URL = "certificate_url";
	public static final String KEY_CERT_PATH = "certificate_path";

	public static final String[] ALL_CERT_KEYS = new String[] {
			KEY_CERT_ROWID, KEY_CERT_ID, KEY_CERT_EVENT_ID, KEY_CERT_NAME, KEY_CERT_URL, KEY_CERT_PATH };

	/**
	 * All five data columns are text; the autoincrement row id is what updateCertRow matches on.
	 */
	private static final String CERTIFICATE_CREATE_SQL = "create table " + CERTIFICATE_TABLE + " ("
			+ KEY_CERT_ROWID + " integer primary key autoincrement, "
			+ KEY_CERT_ID + " text, "
			+ KEY_CERT_EVENT_ID + " text, "
			+ KEY_CERT_NAME + " text, "
			+ KEY_CERT_URL + " text, "
			+ KEY_CERT_PATH + " text);";

	private final Context context;
	private DatabaseHelper certDBHelper;
	private SQLiteDatabase db;

	public CertificateDBAdapter(Context ctx) {
		context = ctx;
		certDBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, CERTIFICATE_DB_NAME, null, CERTIFICATE_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CERTIFICATE_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping instead of migrating means any raise of CERTIFICATE_DB_VERSION discards
			// every stored certificate.
			db.execSQL("DROP TABLE IF EXISTS " + CERTIFICATE_TABLE);
			onCreate(db);
		}
	}

	public CertificateDBAdapter open() {
		// Until this runs db is null, so every data method must follow open(); the first call also
		// creates the file and runs onCreate.
		db = certDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		certDBHelper.close();
	}

	public void deleteAllItem() {
		db.delete(CERTIFICATE_TABLE, null, null);
	}

	/**
	 * Shared by insert and update so both write the same five columns; a null argument is stored
	 * as SQL NULL.
	 */
	private ContentValues values(String cert_id, String event_id, String name, String url, String path) {
		ContentValues values = new ContentValues();
		values.put(KEY_CERT_ID, cert_id);
		values.put(KEY_CERT_EVENT_ID, event_id);
		values.put(KEY_CERT_NAME, name);
		values.put(KEY_CERT_URL, url);
		values.put(KEY_CERT_PATH, path);
		return values;
	}

	public long insertCertRow(String cert_id, String event_id, String name, String url, String path) {
		return db.insert(CERTIFICATE_TABLE, null, values(cert_id, event_id, name, url, path));
	}

	/**
	 * Every column is overwritten, so a null argument clears it. The row id is concatenated as a
	 * number, e.g. rowId 7 gives _id_certificate=7, and the result is true only if that row
	 * existed.
	 */
	public boolean updateCertRow(long rowId, String cert_id, String event_id, String name, String url, String path) {
		return db.update(CERTIFICATE_TABLE, values(cert_id, event_id, name, url, path), KEY_CERT_ROWID + "=" + rowId, null) != 0;
	}

	public Cursor getAllCertRows() {
		// DISTINCT merges nothing because the row id is selected. On an empty table moveToFirst
		// returns false, which is ignored, so readers must check getCount first.
		Cursor c = db.query(true, CERTIFICATE_TABLE, ALL_CERT_KEYS, null, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getCertRowByEventId(String event_id) {
		// event_id is bound to the ? placeholder rather than concatenated, so its text is matched
		// literally.
		Cursor c = db.query(true, CERTIFICATE_TABLE, ALL_CERT_KEYS, KEY_CERT_EVENT_ID + "=?",
				new String[] { event_id }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
}
