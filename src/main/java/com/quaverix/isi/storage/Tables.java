package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Table steps shared by the adapters whose tables are a row id followed by text columns, one per
 * key of their projection.
 */
final class Tables {

    private Tables() {
    }

    /** Row id first, then one text column per remaining key, in the order of keys. */
    static String createSql(String table, String[] keys) {
        return "create table " + table + " (" + keys[0] + " integer primary key autoincrement, "
                + TextUtils.join(" text, ", Arrays.copyOfRange(keys, 1, keys.length)) + " text);";
    }

    /** values[i] goes to column keys[i + 1], so arguments follow the projection order. */
    static ContentValues values(String[] keys, String... values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < values.length; i++) {
            contentValues.put(keys[i + 1], values[i]);
        }
        return contentValues;
    }

    /** The cursor comes back on its first row; the caller closes it. */
    static Cursor query(SQLiteDatabase db, String table, String[] keys, String where, String... args) {
        Cursor cursor = db.query(table, keys, where, args.length == 0 ? null : args, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    static boolean update(SQLiteDatabase db, String table, String[] keys, long rowIndex, String... values) {
        return db.update(table, values(keys, values), keys[0] + "=?",
                new String[] {String.valueOf(rowIndex)}) != 0;
    }
}
