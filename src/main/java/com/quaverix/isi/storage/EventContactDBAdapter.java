/*
 * Holds per-event contact details in a single table of its own SQLite file. Table layout, row
 * values, updates and queries are all handed to Tables with ALL_EVENT_CONTACT_KEYS as the column
 * list, so adding a column means adding it to that array and to the insert and update parameter
 * lists at the matching position. open() must run first to set db; close() releases it.
 */
package com.quaverix.isi.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Contacts of each event (v1 ContactFragment), in database eventContactDb. Callers read cursor
 * columns by position, so the order of ALL_EVENT_CONTACT_KEYS is the contract: the row id first,
 * then insertEventContactRow's arguments in their order.
 */
public class EventContactDBAdapter {

    public static final String KEY_EVENT_CONTACT_ROWID = "_id_event_contact";
    public static final String KEY_EVENT_CONTACT_ID = "contact_id";
    public static final String KEY_EVENT_CONTACT_TYPE = "contact_type";
    public static final String KEY_EVENT_CONTACT_DESCRIPTION = "contact_description";
    public static final String KEY_EVENT_CONTACT_PHONE_NUMBER = "contact_phone_number";
    public static final String KEY_EVENT_CONTACT_MOBILE_NUMBER = "contact_mobile_number";
    public static final String KEY_EVENT_CONTACT_EMAIL = "contact_email";
    public static final String KEY_EVENT_CONTACT_FAX = "contact_fax";
    public static final String KEY_EVENT_CONTACT_ADDRESS1 = "contact_address1";
    public static final String KEY_EVENT_CONTACT_ADDRESS2 = "contact_address2";
    public static final String KEY_EVENT_CONTACT_CITY = "contact_city";
    public static final String KEY_EVENT_CONTACT_POSTAL_CODE = "contact_postal_code";
    public static final String KEY_EVENT_CONTACT_EVENT_ID = "contact_event_id";

    /**
     * Twelve data columns follow the row id; the last, contact_event_id, is the one the by-event
     * query and delete match on.
     */
    public static final String[] ALL_EVENT_CONTACT_KEYS = new String[] {KEY_EVENT_CONTACT_ROWID,
            KEY_EVENT_CONTACT_ID, KEY_EVENT_CONTACT_TYPE, KEY_EVENT_CONTACT_DESCRIPTION,
            KEY_EVENT_CONTACT_PHONE_NUMBER, KEY_EVENT_CONTACT_MOBILE_NUMBER, KEY_EVENT_CONTACT_EMAIL,
            KEY_EVENT_CONTACT_FAX, KEY_EVENT_CONTACT_ADDRESS1, KEY_EVENT_CONTACT_ADDRESS2,
            KEY_EVENT_CONTACT_CITY, KEY_EVENT_CONTACT_POSTAL_CODE, KEY_EVENT_CONTACT_EVENT_ID};

    public static final String EVENT_CONTACT_DB_NAME = "eventContactDb";
    public static final int EVENT_CONTACT_DB_VERSION = 1;
    public static final String EVENT_CONTACT_TABLE = "eventContactTable";

    private final DatabaseHelper eventContactDBHelper;
    private SQLiteDatabase db;

    public EventContactDBAdapter(Context context) {
        eventContactDBHelper = new DatabaseHelper(context);
    }

    public EventContactDBAdapter open() {
        // db is null before this call, so every data method depends on open() having run.
        db = eventContactDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        eventContactDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, EVENT_CONTACT_DB_NAME, null, EVENT_CONTACT_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.createSql(EVENT_CONTACT_TABLE, ALL_EVENT_CONTACT_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising EVENT_CONTACT_DB_VERSION therefore empties the table instead of migrating
            // it.
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_CONTACT_TABLE);
            onCreate(db);
        }
    }

    public void deleteAllItem() {
        // Wipes the contacts of all events; deleteAllEventContactByEventId is the per-event form.
        db.delete(EVENT_CONTACT_TABLE, null, null);
    }

    public long insertEventContactRow(String contactId, String type, String description, String phoneNumber,
                                      String mobileNumber, String email, String fax, String address1,
                                      String address2, String city, String postalCode, String eventId) {
        // Arguments are listed in ALL_EVENT_CONTACT_KEYS order after the row id, contactId through
        // eventId; since every one is a String, swapping two silently writes a value into the
        // wrong column.
        return db.insert(EVENT_CONTACT_TABLE, null, Tables.values(ALL_EVENT_CONTACT_KEYS, contactId, type,
                description, phoneNumber, mobileNumber, email, fax, address1, address2, city, postalCode,
                eventId));
    }

    public boolean updateContactRow(long rowIndex, String contactId, String type, String description,
                                    String phoneNumber, String mobileNumber, String email, String fax,
                                    String address1, String address2, String city, String postalCode,
                                    String eventId) {
        // rowIndex is passed to Tables.update ahead of the twelve values, which keep the insert's
        // order.
        return Tables.update(db, EVENT_CONTACT_TABLE, ALL_EVENT_CONTACT_KEYS, rowIndex, contactId, type, description,
                phoneNumber, mobileNumber, email, fax, address1, address2, city, postalCode, eventId);
    }

    public Cursor getAllEventContactRows() {
        // A null selection means no filter: the contacts of every event.
        return Tables.query(db, EVENT_CONTACT_TABLE, ALL_EVENT_CONTACT_KEYS, null);
    }

    public Cursor getEventContactRowByEventId(String eventId) {
        // String.valueOf turns a null eventId into the four-letter text "null" before it reaches
        // the ? placeholder, instead of passing null on.
        return Tables.query(db, EVENT_CONTACT_TABLE, ALL_EVENT_CONTACT_KEYS, KEY_EVENT_CONTACT_EVENT_ID + "=?",
                String.valueOf(eventId));
    }

    public boolean deleteAllEventContactByEventId(String eventId) {
        // Deletes with a bound argument; true when at least one contact of the event was removed,
        // false when the event had none.
        return db.delete(EVENT_CONTACT_TABLE, KEY_EVENT_CONTACT_EVENT_ID + "=?",
                new String[] {String.valueOf(eventId)}) != 0;
    }
}
