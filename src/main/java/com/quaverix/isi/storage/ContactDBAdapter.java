/*
 * Keeps a single contact table in its own SQLite file, with the schema built by Tables.createSql
 * over ALL_CONTACT_KEYS; the only data operation is deleting all rows, which needs open() to have
 * set db first.
 */
package com.quaverix.isi.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Contacts the attendee collected, in database contactDb. The app only wipes it on logout (v1
 * EventListActivity); no present code writes or reads rows.
 */
public class ContactDBAdapter {

    public static final String KEY_CONTACT_ROWID = "_id_contact";
    public static final String KEY_CONTACT_ID = "contact_id";
    public static final String KEY_CONTACT_EVENT_ID = "contact_event_id";
    public static final String KEY_CONTACT_DATA = "contact_data";

    public static final String[] ALL_CONTACT_KEYS = new String[] {KEY_CONTACT_ROWID, KEY_CONTACT_ID,
            KEY_CONTACT_EVENT_ID, KEY_CONTACT_DATA};

    public static final String CONTACT_DB_NAME = "contactDb";
    public static final int CONTACT_DB_VERSION = 1;
    public static final String CONTACT_TABLE = "contactTable";

    private final DatabaseHelper contactDBHelper;
    private SQLiteDatabase db;

    public ContactDBAdapter(Context context) {
        contactDBHelper = new DatabaseHelper(context);
    }

    public ContactDBAdapter open() {
        // Creates the file and runs onCreate on first use; db stays null until this is called.
        db = contactDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closes the helper's database; db then refers to a closed handle, so open() is needed
        // again before deleteAllItem.
        contactDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, CONTACT_DB_NAME, null, CONTACT_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.createSql(CONTACT_TABLE, ALL_CONTACT_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops rather than migrates, so raising CONTACT_DB_VERSION loses all stored contacts.
            db.execSQL("DROP TABLE IF EXISTS " + CONTACT_TABLE);
            onCreate(db);
        }
    }

    public void deleteAllItem() {
        // Null where clause: every row is removed.
        db.delete(CONTACT_TABLE, null, null);
    }
}
