package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Polls of each event (v1 PollingFragment, StorageService storePollingInfo), in database
 * pollingDb. Callers read cursor columns by position, so the order of ALL_POLLING_KEYS is the
 * contract: the row id first, then insertPollingEventRow's arguments in their order.
 */
public class PollingDBAdapter {

    public static final String KEY_POLLING_ROWID = "_id_polling";
    public static final String KEY_POLLING_ID = "polling_id";
    public static final String KEY_POLLING_TITLE = "polling_title";
    public static final String KEY_POLLING_IS_VISIBLE = "polling_is_visible";
    public static final String KEY_POLLING_STATUS = "polling_status";
    public static final String KEY_POLLING_EVENT_ID = "polling_event_id";
    public static final String KEY_POLLING_ORDER = "polling_order";
    public static final String KEY_POLLING_ACCESS_CODE = "polling_access_code";

    public static final String[] ALL_POLLING_KEYS = new String[] {KEY_POLLING_ROWID, KEY_POLLING_ID,
            KEY_POLLING_TITLE, KEY_POLLING_IS_VISIBLE, KEY_POLLING_STATUS, KEY_POLLING_EVENT_ID,
            KEY_POLLING_ORDER, KEY_POLLING_ACCESS_CODE};

    public static final String POLLING_DB_NAME = "pollingDb";
    public static final int POLLING_DB_VERSION = 1;
    public static final String POLLING_TABLE = "pollingTable";

    private final DatabaseHelper pollingDBHelper;
    private SQLiteDatabase db;

    public PollingDBAdapter(Context context) {
        pollingDBHelper = new DatabaseHelper(context);
    }

    public PollingDBAdapter open() {
        db = pollingDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        pollingDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, POLLING_DB_NAME, null, POLLING_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createSql(POLLING_TABLE, ALL_POLLING_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + POLLING_TABLE);
            onCreate(db);
        }
    }

    /** Row id first, then one text column per remaining key, in the order of keys. */
    private static String createSql(String table, String[] keys) {
        return "create table " + table + " (" + keys[0] + " integer primary key autoincrement, "
                + TextUtils.join(" text, ", Arrays.copyOfRange(keys, 1, keys.length)) + " text);";
    }

    /** values[i] goes to column keys[i + 1], so arguments follow the projection order. */
    private static ContentValues values(String[] keys, String... values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < values.length; i++) {
            contentValues.put(keys[i + 1], values[i]);
        }
        return contentValues;
    }

    /** The cursor comes back on its first row; the caller closes it. */
    private Cursor query(String table, String[] keys, String where, String... args) {
        Cursor cursor = db.query(table, keys, where, args.length == 0 ? null : args, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    private boolean update(String table, String[] keys, long rowIndex, String... values) {
        return db.update(table, values(keys, values), keys[0] + "=?",
                new String[] {String.valueOf(rowIndex)}) != 0;
    }

    public void deleteAllItem() {
        db.delete(POLLING_TABLE, null, null);
    }

    public long insertPollingEventRow(String pollingId, String title, String isVisible, String status,
                                      String eventId, String order, String accessCode) {
        return db.insert(POLLING_TABLE, null, values(ALL_POLLING_KEYS, pollingId, title, isVisible, status,
                eventId, order, accessCode));
    }

    public boolean updatePollingRow(long rowIndex, String pollingId, String title, String isVisible,
                                    String status, String eventId, String order, String accessCode) {
        return update(POLLING_TABLE, ALL_POLLING_KEYS, rowIndex, pollingId, title, isVisible, status, eventId,
                order, accessCode);
    }

    public Cursor getAllPolling() {
        return query(POLLING_TABLE, ALL_POLLING_KEYS, null);
    }

    public Cursor getPollingByEventId(String eventId) {
        return query(POLLING_TABLE, ALL_POLLING_KEYS, KEY_POLLING_EVENT_ID + "=?", String.valueOf(eventId));
    }
}
