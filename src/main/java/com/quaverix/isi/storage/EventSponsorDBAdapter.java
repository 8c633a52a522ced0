/*
 * Keeps sponsors, sponsor types and type-to-sponsor links in three tables of one SQLite file, each
 * built, filled, updated and read through Tables with its ALL_*_KEYS array. Links join the tables
 * by text ids: relative_type_id holds a type_id and relative_sponsor_id holds a sponsor_id.
 * getSponsorByEventId resolves each sponsor's type id from the link table inline. open() must run
 * first so db is set, and deleteAllItem empties all three tables together.
 */
package com.quaverix.isi.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Sponsors of the v1 sponsor screens, their sponsor types and the type-sponsor links, in database
 * eventSponsorDb. Callers read cursor columns by position, so the order of each ALL_*_KEYS array
 * is the contract: the row id first, then the insert method's arguments in their order.
 */
public class EventSponsorDBAdapter {

    public static final String KEY_SPONSOR_ROWID = "_id_sponsor";
    public static final String KEY_SPONSOR_ID = "sponsor_id";
    public static final String KEY_SPONSOR_NAME = "sponsor_name";
    public static final String KEY_SPONSOR_DESCRIPTION = "sponsor_description";
    public static final String KEY_SPONSOR_ADDRESS1 = "sponsor_address1";
    public static final String KEY_SPONSOR_ADDRESS2 = "sponsor_address2";
    public static final String KEY_SPONSOR_CITY = "sponsor_city";
    public static final String KEY_SPONSOR_COUNTRY = "sponsor_country";
    public static final String KEY_SPONSOR_POSTAL_CODE = "sponsor_postal_code";
    public static final String KEY_SPONSOR_WEBSITE = "sponsor_website";
    public static final String KEY_SPONSOR_EMAIL = "sponsor_email";
    public static final String KEY_SPONSOR_PHONE_NUMBER = "sponsor_phone_number";
    public static final String KEY_SPONSOR_FAX = "sponsor_fax";
    public static final String KEY_SPONSOR_LOGO = "sponsor_logo";
    public static final String KEY_SPONSOR_EVENT_ID = "sponsor_event_id";
    public static final String KEY_SPONSOR_ORDER = "sponsor_order";
    public static final String KEY_SPONSOR_TYPE = "sponsor_type";
    public static final String KEY_SPONSOR_TYPE_ORDER = "sponsor_type_order";
    public static final String KEY_SPONSOR_ATTACHMENTS = "sponsor_attachments";

    /**
     * Type rows carry no event id; only sponsor rows are tied to an event.
     */
    public static final String KEY_SPONSOR_TYPE_ROWID = "_id_sponsor_type";
    public static final String KEY_SPONSOR_TYPE_ID = "type_id";
    public static final String KEY_SPONSOR_TYPE_PRICE = "type_price";
    public static final String KEY_SPONSOR_TYPE_HIGHLIGHT = "type_highlight";
    public static final String KEY_SPONSOR_TYPE_DESCRIPTION = "type_description";
    public static final String KEY_SPONSOR_TYPE_TYPE = "type_type";
    public static final String KEY_SPONSOR_TYPE_TYPE_ORDER = "type_order";

    /**
     * Each link row pairs one type id with one sponsor id; nothing stops a sponsor from having
     * several links.
     */
    public static final String KEY_SPONSOR_RELATIVE_ROWID = "_id_sponsor_relative";
    public static final String KEY_SPONSOR_RELATIVE_TYPE_ID = "relative_type_id";
    public static final String KEY_SPONSOR_RELATIVE_SPONSOR_ID = "relative_sponsor_id";

    /**
     * Eighteen data columns follow the row id, matching insertSponsorRow's parameters one for one.
     */
    public static final String[] ALL_SPONSOR_KEYS = new String[] {KEY_SPONSOR_ROWID, KEY_SPONSOR_ID,
            KEY_SPONSOR_NAME, KEY_SPONSOR_DESCRIPTION, KEY_SPONSOR_ADDRESS1, KEY_SPONSOR_ADDRESS2,
            KEY_SPONSOR_CITY, KEY_SPONSOR_COUNTRY, KEY_SPONSOR_POSTAL_CODE, KEY_SPONSOR_WEBSITE,
            KEY_SPONSOR_EMAIL, KEY_SPONSOR_PHONE_NUMBER, KEY_SPONSOR_FAX, KEY_SPONSOR_LOGO,
            KEY_SPONSOR_EVENT_ID, KEY_SPONSOR_ORDER, KEY_SPONSOR_TYPE, KEY_SPONSOR_TYPE_ORDER,
            KEY_SPONSOR_ATTACHMENTS};
    public static final String[] ALL_SPONSOR_TYPE_KEYS = new String[] {KEY_SPONSOR_TYPE_ROWID,
            KEY_SPONSOR_TYPE_ID, KEY_SPONSOR_TYPE_PRICE, KEY_SPONSOR_TYPE_HIGHLIGHT,
            KEY_SPONSOR_TYPE_DESCRIPTION, KEY_SPONSOR_TYPE_TYPE, KEY_SPONSOR_TYPE_TYPE_ORDER};
    public static final String[] ALL_SPONSOR_RELATIVE_KEYS = new String[] {KEY_SPONSOR_RELATIVE_ROWID,
            KEY_SPONSOR_RELATIVE_TYPE_ID, KEY_SPONSOR_RELATIVE_SPONSOR_ID};

    public static final String EVENT_SPONSOR_DB_NAME = "eventSponsorDb";
    public static final int EVENT_SPONSOR_DB_VERSION = 1;
    public static final String SPONSOR_TABLE = "sponsorTable";
    public static final String SPONSOR_TYPE_TABLE = "sponsorTypeTable";
    public static final String SPONSOR_RELATIVE_TABLE = "sponsorRelativeTable";

    private final DatabaseHelper sponsorDBHelper;
    private SQLiteDatabase db;

    public EventSponsorDBAdapter(Context context) {
        sponsorDBHelper = new DatabaseHelper(context);
    }

    public EventSponsorDBAdapter open() {
        // db is null before this, so every method below needs open() to have run.
        db = sponsorDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        sponsorDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, EVENT_SPONSOR_DB_NAME, null, EVENT_SPONSOR_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.createSql(SPONSOR_TABLE, ALL_SPONSOR_KEYS));
            db.execSQL(Tables.createSql(SPONSOR_TYPE_TABLE, ALL_SPONSOR_TYPE_KEYS));
            db.execSQL(Tables.createSql(SPONSOR_RELATIVE_TABLE, ALL_SPONSOR_RELATIVE_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // All three tables are dropped, so raising EVENT_SPONSOR_DB_VERSION loses sponsors,
            // types and links together.
            db.execSQL("DROP TABLE IF EXISTS " + SPONSOR_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SPONSOR_TYPE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SPONSOR_RELATIVE_TABLE);
            onCreate(db);
        }
    }

    public void deleteAllItem() {
        // Unlike deleteSponsorEventByEventId, this also clears types and links.
        db.delete(SPONSOR_TABLE, null, null);
        db.delete(SPONSOR_TYPE_TABLE, null, null);
        db.delete(SPONSOR_RELATIVE_TABLE, null, null);
    }

    /** Removes the event's sponsors; types and type-sponsor links are shared and stay. */
    public boolean deleteSponsorEventByEventId(String eventId) {
        // String.valueOf turns a null eventId into the text "null" rather than passing null to the
        // ? placeholder; true when at least one sponsor was removed.
        return db.delete(SPONSOR_TABLE, KEY_SPONSOR_EVENT_ID + "=?",
                new String[] {String.valueOf(eventId)}) != 0;
    }

    public long insertSponsorRow(String sponsorId, String name, String description, String address1,
                                 String address2, String city, String country, String postalCode,
                                 String website, String email, String phoneNumber, String fax, String logo,
                                 String eventId, String sponsorOrder, String type, String typeOrder,
                                 String attachments) {
        // Arguments follow ALL_SPONSOR_KEYS order after the row id; all are Strings, so a swapped
        // pair writes into the wrong column without any error.
        return db.insert(SPONSOR_TABLE, null, Tables.values(ALL_SPONSOR_KEYS, sponsorId, name, description,
                address1, address2, city, country, postalCode, website, email, phoneNumber, fax, logo,
                eventId, sponsorOrder, type, typeOrder, attachments));
    }

    public boolean updateSponsorRow(long rowIndex, String sponsorId, String name, String description,
                                    String address1, String address2, String city, String country,
                                    String postalCode, String website, String email, String phoneNumber,
                                    String fax, String logo, String eventId, String sponsorOrder,
                                    String type, String typeOrder, String attachments) {
        // rowIndex goes to Tables.update ahead of the eighteen values, which keep the insert's
        // order.
        return Tables.update(db, SPONSOR_TABLE, ALL_SPONSOR_KEYS, rowIndex, sponsorId, name, description, address1,
                address2, city, country, postalCode, website, email, phoneNumber, fax, logo, eventId,
                sponsorOrder, type, typeOrder, attachments);
    }

    public Cursor getAllSponsorRows() {
        // A null selection: the sponsors of every event.
        return Tables.query(db, SPONSOR_TABLE, ALL_SPONSOR_KEYS, null);
    }

    /**
     * The event's sponsors in the columns SponsorFragment's list reads: 1 id, 2 type id, 3 code, 4 name,
     * 5 description, 6-7 address, 8 country, 9 image, 10 phone, 11 fax, 12 email, 13 logo, 15 order,
     * 16 type, 17 type order (3 and 14 are empty).
     */
    public Cursor getSponsorByEventId(String eventId) {
        // Column 2 is a correlated scalar subquery that takes relative_type_id from the link row
        // whose relative_sponsor_id equals this sponsor's sponsor_id; by SQLite's scalar-subquery
        // rule it gives NULL with no link and only the first match with several. The unqualified
        // sponsor_id binds to the outer sponsor table because the link table has no such column.
        // The two '' entries fill positions 3 and 14 with empty strings, and KEY_SPONSOR_LOGO
        // appears at 9 and 13, so both image slots read the logo.
        return Tables.query(db, SPONSOR_TABLE, new String[] {KEY_SPONSOR_ROWID, KEY_SPONSOR_ID, "(SELECT " + KEY_SPONSOR_RELATIVE_TYPE_ID
                + " FROM " + SPONSOR_RELATIVE_TABLE + " WHERE " + KEY_SPONSOR_RELATIVE_SPONSOR_ID + "=" + KEY_SPONSOR_ID + ")", "''",
                KEY_SPONSOR_NAME, KEY_SPONSOR_DESCRIPTION, KEY_SPONSOR_ADDRESS1, KEY_SPONSOR_ADDRESS2, KEY_SPONSOR_COUNTRY,
                KEY_SPONSOR_LOGO, KEY_SPONSOR_PHONE_NUMBER, KEY_SPONSOR_FAX, KEY_SPONSOR_EMAIL, KEY_SPONSOR_LOGO, "''",
                KEY_SPONSOR_ORDER, KEY_SPONSOR_TYPE, KEY_SPONSOR_TYPE_ORDER}, KEY_SPONSOR_EVENT_ID + "=?", String.valueOf(eventId));
    }

    public Cursor getSponsorBySponsorId(String sponsorId) {
        // sponsor_id is not unique in the schema, so several rows can match, e.g. the same sponsor
        // stored for two events.
        return Tables.query(db, SPONSOR_TABLE, ALL_SPONSOR_KEYS, KEY_SPONSOR_ID + "=?", String.valueOf(sponsorId));
    }

    public long insertSponsorTypeRow(String typeId, String price, String highlight, String description,
                                     String type, String typeOrder) {
        // Arguments follow ALL_SPONSOR_TYPE_KEYS after the row id: typeId, price, highlight,
        // description, type, typeOrder; price is stored as text.
        return db.insert(SPONSOR_TYPE_TABLE, null, Tables.values(ALL_SPONSOR_TYPE_KEYS, typeId, price, highlight,
                description, type, typeOrder));
    }

    public boolean updateSponsorTypeRow(long rowIndex, String typeId, String price, String highlight,
                                        String description, String type, String typeOrder) {
        // rowIndex is passed ahead of the six values, which keep the insert's order.
        return Tables.update(db, SPONSOR_TYPE_TABLE, ALL_SPONSOR_TYPE_KEYS, rowIndex, typeId, price, highlight,
                description, type, typeOrder);
    }

    public Cursor getAllSponsorTypeRows() {
        // Types of all events, since the table has no event column.
        return Tables.query(db, SPONSOR_TYPE_TABLE, ALL_SPONSOR_TYPE_KEYS, null);
    }

    public long insertSponsorRelativeRow(String typeId, String sponsorId) {
        // Nothing checks that typeId or sponsorId exist in the other tables, and repeating a pair
        // adds a second link.
        return db.insert(SPONSOR_RELATIVE_TABLE, null, Tables.values(ALL_SPONSOR_RELATIVE_KEYS, typeId, sponsorId));
    }

    public boolean updateSponsorRelativeRow(long rowIndex, String typeId, String sponsorId) {
        // rowIndex is passed ahead of typeId and sponsorId, in ALL_SPONSOR_RELATIVE_KEYS order.
        return Tables.update(db, SPONSOR_RELATIVE_TABLE, ALL_SPONSOR_RELATIVE_KEYS, rowIndex, typeId, sponsorId);
    }

    public Cursor getAllSponsorRelativeRows() {
        // Every link row, unfiltered; here links are removed only by deleteAllItem.
        return Tables.query(db, SPONSOR_RELATIVE_TABLE, ALL_SPONSOR_RELATIVE_KEYS, null);
    }
}
