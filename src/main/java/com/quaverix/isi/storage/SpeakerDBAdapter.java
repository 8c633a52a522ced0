/*
 * Keeps speaker profiles, speaker-event links and speaker file records in three tables of one
 * SQLite database. Every method that takes a speaker id as a long writes or looks it up as its
 * decimal text, so a row written by insertSpeakerRow, insertSpeakerEventRow or
 * insertSpeakerFileRow is found by the matching getter with the same number. Each table's columns
 * come from its ALL_*_KEYS array, which all Tables calls for that table receive.
 * deleteSpeakerByEventID clears one event's data and deleteAllItem every table; open must come
 * first, as all data methods use db.
 */
package com.quaverix.isi.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Speakers of the v1 screens, their event links and their files, in database speakerDb. Callers
 * read cursor columns by position, so the order of each ALL_*_KEYS array is the contract: the row
 * id first, then the insert method's arguments in their order. Speaker ids are numbers kept as
 * text; getLong reads them back as numbers.
 */
public class SpeakerDBAdapter {

    /**
     * Profile keys use bare column names such as speaker_id and event_id, unlike the prefixed
     * names of the link and file tables.
     */
    public static final String KEY_SPEAKER_ROWID = "_id_speaker";
    public static final String KEY_SPEAKER_ID = "speaker_id";
    public static final String KEY_SPEAKER_GROUP_REGISTRATION_ID = "group_registration_id";
    /**
     * The profile's own event column; the link table keeps event ids under a different name,
     * speaker_event_event_id.
     */
    public static final String KEY_SPEAKER_EVENT_ID = "event_id";
    public static final String KEY_SPEAKER_REGISTRANT_TYPE_ID = "registrant_type_id";
    public static final String KEY_SPEAKER_USERNAME = "username";
    public static final String KEY_SPEAKER_PASSWORD = "password";
    public static final String KEY_SPEAKER_CODE = "code";
    public static final String KEY_SPEAKER_SALUTATION = "salutation";
    public static final String KEY_SPEAKER_FIRST_NAME = "first_name";
    public static final String KEY_SPEAKER_MIDDLE_NAME = "middle_name";
    public static final String KEY_SPEAKER_LAST_NAME = "last_name";
    public static final String KEY_SPEAKER_GENDER = "gender";
    public static final String KEY_SPEAKER_COUNTRY_ID = "country_id";
    public static final String KEY_SPEAKER_BIO = "bio";
    public static final String KEY_SPEAKER_COMPANY_NAME = "company_name";
    public static final String KEY_SPEAKER_COMPANY_ADDRESS = "company_address";
    public static final String KEY_SPEAKER_SUB_INDUSTRY_ID = "sub_industry_id";
    public static final String KEY_SPEAKER_POSITION = "position";
    public static final String KEY_SPEAKER_EMAIL = "email";
    public static final String KEY_SPEAKER_HOME_NUMBER = "home_number";
    public static final String KEY_SPEAKER_WORK_NUMBER = "work_number";
    public static final String KEY_SPEAKER_MOBILE_NUMBER = "mobile_number";
    public static final String KEY_SPEAKER_FAX = "fax";
    public static final String KEY_SPEAKER_PHOTO = "photo";
    public static final String KEY_SPEAKER_BILLING_ADDRESS = "billing_address";
    public static final String KEY_SPEAKER_BILLING_POSTAL_CODE = "billing_postal_code";
    public static final String KEY_SPEAKER_ALLOW_LOGIN = "allow_login";
    public static final String KEY_SPEAKER_GROUP_VERIFICATION = "group_verification";
    public static final String KEY_SPEAKER_REG_DATE_TIME = "reg_date_time";
    public static final String KEY_SPEAKER_STATUS = "status";

    /**
     * Link rows pair one speaker id with one event id.
     */
    public static final String KEY_SPEAKER_EVENT_ROWID = "_id_speaker_event";
    public static final String KEY_SPEAKER_EVENT_SPEAKER_ID = "speaker_event_speaker_id";
    public static final String KEY_SPEAKER_EVENT_EVENT_ID = "speaker_event_event_id";

    /**
     * File records hang off a speaker by speaker_file_speaker_id, not by the profile row id.
     */
    public static final String KEY_SPEAKER_FILE_ROWID = "_id_speaker_file";
    public static final String KEY_SPEAKER_FILE_SPEAKER_ID = "speaker_file_speaker_id";
    public static final String KEY_SPEAKER_FILE_ID = "speaker_file_id";
    public static final String KEY_SPEAKER_FILE_PATH = "speaker_file_path";
    public static final String KEY_SPEAKER_FILE_NAME = "speaker_file_name";

    /**
     * Row id then thirty values in insertSpeakerRow's argument order; for example first_name is
     * read at position 9 and status at 30.
     */
    public static final String[] ALL_SPEAKER_KEYS = new String[] {KEY_SPEAKER_ROWID, KEY_SPEAKER_ID,
            KEY_SPEAKER_GROUP_REGISTRATION_ID, KEY_SPEAKER_EVENT_ID, KEY_SPEAKER_REGISTRANT_TYPE_ID,
            KEY_SPEAKER_USERNAME, KEY_SPEAKER_PASSWORD, KEY_SPEAKER_CODE, KEY_SPEAKER_SALUTATION,
            KEY_SPEAKER_FIRST_NAME, KEY_SPEAKER_MIDDLE_NAME, KEY_SPEAKER_LAST_NAME, KEY_SPEAKER_GENDER,
            KEY_SPEAKER_COUNTRY_ID, KEY_SPEAKER_BIO, KEY_SPEAKER_COMPANY_NAME, KEY_SPEAKER_COMPANY_ADDRESS,
            KEY_SPEAKER_SUB_INDUSTRY_ID, KEY_SPEAKER_POSITION, KEY_SPEAKER_EMAIL, KEY_SPEAKER_HOME_NUMBER,
            KEY_SPEAKER_WORK_NUMBER, KEY_SPEAKER_MOBILE_NUMBER, KEY_SPEAKER_FAX, KEY_SPEAKER_PHOTO,
            KEY_SPEAKER_BILLING_ADDRESS, KEY_SPEAKER_BILLING_POSTAL_CODE, KEY_SPEAKER_ALLOW_LOGIN,
            KEY_SPEAKER_GROUP_VERIFICATION, KEY_SPEAKER_REG_DATE_TIME, KEY_SPEAKER_STATUS};
    public static final String[] ALL_SPEAKER_EVENT_KEYS = new String[] {KEY_SPEAKER_EVENT_ROWID,
            KEY_SPEAKER_EVENT_SPEAKER_ID, KEY_SPEAKER_EVENT_EVENT_ID};
    /**
     * Positions: speaker id at 1, file id at 2, path at 3, name at 4.
     */
    public static final String[] ALL_SPEAKER_FILE_KEYS = new String[] {KEY_SPEAKER_FILE_ROWID,
            KEY_SPEAKER_FILE_SPEAKER_ID, KEY_SPEAKER_FILE_ID, KEY_SPEAKER_FILE_PATH, KEY_SPEAKER_FILE_NAME};

    /**
     * Raising this version drops all three tables in onUpgrade, so profiles, links and file
     * records are lost.
     */
    public static final String SPEAKER_DB_NAME = "speakerDb";
    public static final int SPEAKER_DB_VERSION = 1;
    public static final String SPEAKER_TABLE = "speakerTable";
    public static final String SPEAKER_EVENT_TABLE = "speakerEventTable";
    public static final String SPEAKER_FILE_TABLE = "speakerFileTable";

    private final DatabaseHelper speakerDBHelper;
    /**
     * Null until open; every data method reads it.
     */
    private SQLiteDatabase db;

    public SpeakerDBAdapter(Context context) {
        speakerDBHelper = new DatabaseHelper(context);
    }

    public SpeakerDBAdapter open() {
        // getWritableDatabase runs onCreate on the first open of the file; returning this allows
        // new SpeakerDBAdapter(context).open().
        db = speakerDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closes the helper and with it the database; open is needed again before further data
        // calls.
        speakerDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, SPEAKER_DB_NAME, null, SPEAKER_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The three tables are made together, each from its key array, only when the file is
            // first created.
            db.execSQL(Tables.createSql(SPEAKER_TABLE, ALL_SPEAKER_KEYS));
            db.execSQL(Tables.createSql(SPEAKER_EVENT_TABLE, ALL_SPEAKER_EVENT_KEYS));
            db.execSQL(Tables.createSql(SPEAKER_FILE_TABLE, ALL_SPEAKER_FILE_KEYS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // IF EXISTS lets the upgrade go on even if a table is absent.
            db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_EVENT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_FILE_TABLE);
            onCreate(db);
        }
    }

    /**
     * Clears all three tables, file records included, unlike deleteSpeakerByEventID; the tables
     * stay.
     */
    public void deleteAllItem() {
        db.delete(SPEAKER_TABLE, null, null);
        db.delete(SPEAKER_EVENT_TABLE, null, null);
        db.delete(SPEAKER_FILE_TABLE, null, null);
    }

    /**
     * Removes the event's speaker links and the speakers whose own event id is this event; the
     * refresh that follows writes them again. Files stay and are matched again by attachment id.
     */
    public void deleteSpeakerByEventID(String eventId) {
        // One args array binds the event id for both deletes; a null eventId becomes the text
        // "null".
        String[] args = new String[] {String.valueOf(eventId)};
        // Link rows are matched by the link table's own event column.
        db.delete(SPEAKER_EVENT_TABLE, KEY_SPEAKER_EVENT_EVENT_ID + "=?", args);
        // Profiles go by their own event_id: a speaker stored with event "5" and linked to event
        // "9" loses only its link when this runs with "9".
        db.delete(SPEAKER_TABLE, KEY_SPEAKER_EVENT_ID + "=?", args);
    }

    public long insertSpeakerRow(long speakerId, String groupRegistrationId, String eventId,
                                 String registrantTypeId, String username, String password, String code,
                                 String salutation, String firstName, String middleName, String lastName,
                                 String gender, String countryId, String bio, String companyName,
                                 String companyAddress, String subIndustryId, String position, String email,
                                 String homeNumber, String workNumber, String mobileNumber, String fax,
                                 String photo, String billingAddress, String billingPostalCode,
                                 String allowLogin, String groupVerification, String regDateTime,
                                 String status) {
        // speakerId becomes text here, for example 1203 as "1203"; the other twenty-nine values
        // are stored as given.
        return db.insert(SPEAKER_TABLE, null, Tables.values(ALL_SPEAKER_KEYS, String.valueOf(speakerId),
                groupRegistrationId, eventId, registrantTypeId, username, password, code, salutation,
                firstName, middleName, lastName, gender, countryId, bio, companyName, companyAddress,
                subIndustryId, position, email, homeNumber, workNumber, mobileNumber, fax, photo,
                billingAddress, billingPostalCode, allowLogin, groupVerification, regDateTime, status));
    }

    public boolean updateSpeakerRow(long rowIndex, long speakerId, String groupRegistrationId,
                                    String eventId, String registrantTypeId, String username,
                                    String password, String code, String salutation, String firstName,
                                    String middleName, String lastName, String gender, String countryId,
                                    String bio, String companyName, String companyAddress,
                                    String subIndustryId, String position, String email, String homeNumber,
                                    String workNumber, String mobileNumber, String fax, String photo,
                                    String billingAddress, String billingPostalCode, String allowLogin,
                                    String groupVerification, String regDateTime, String status) {
        // rowIndex picks the row to rewrite; speakerId is converted as in insertSpeakerRow and the
        // rest follow the same order.
        return Tables.update(db, SPEAKER_TABLE, ALL_SPEAKER_KEYS, rowIndex, String.valueOf(speakerId),
                groupRegistrationId, eventId, registrantTypeId, username, password, code, salutation,
                firstName, middleName, lastName, gender, countryId, bio, companyName, companyAddress,
                subIndustryId, position, email, homeNumber, workNumber, mobileNumber, fax, photo,
                billingAddress, billingPostalCode, allowLogin, groupVerification, regDateTime, status);
    }

    public Cursor getAllSpeakerRows() {
        // Null selection returns every profile, whatever its event.
        return Tables.query(db, SPEAKER_TABLE, ALL_SPEAKER_KEYS, null);
    }

    public Cursor getSpeakerRowBySpeakerId(long speakerId) {
        // The bound argument is the same decimal text the insert wrote, so 1203 finds "1203".
        return Tables.query(db, SPEAKER_TABLE, ALL_SPEAKER_KEYS, KEY_SPEAKER_ID + "=?", String.valueOf(speakerId));
    }

    public long insertSpeakerEventRow(long speakerId, String eventId) {
        // Stored in the order speaker id, event id; the id converts as in insertSpeakerRow.
        return db.insert(SPEAKER_EVENT_TABLE, null,
                Tables.values(ALL_SPEAKER_EVENT_KEYS, String.valueOf(speakerId), eventId));
    }

    public boolean updateSpeakerEventRow(long rowIndex, long speakerId, String eventId) {
        return Tables.update(db, SPEAKER_EVENT_TABLE, ALL_SPEAKER_EVENT_KEYS, rowIndex, String.valueOf(speakerId),
                eventId);
    }

    public Cursor getAllSpeakerEventRows() {
        // Returns every link across all events.
        return Tables.query(db, SPEAKER_EVENT_TABLE, ALL_SPEAKER_EVENT_KEYS, null);
    }

    /** Column 1 of each row is the speaker id, read with getLong. */
    public Cursor getSpeakerEventRowByEventId(String eventId) {
        // Bound as a ? argument, so the event id text is matched exactly; a null gives "null".
        return Tables.query(db, SPEAKER_EVENT_TABLE, ALL_SPEAKER_EVENT_KEYS, KEY_SPEAKER_EVENT_EVENT_ID + "=?",
                String.valueOf(eventId));
    }

    public long insertSpeakerFileRow(long speakerId, String fileId, String filePath, String fileName) {
        // The file id, path and name are stored as given; only the speaker id is converted to
        // text.
        return db.insert(SPEAKER_FILE_TABLE, null,
                Tables.values(ALL_SPEAKER_FILE_KEYS, String.valueOf(speakerId), fileId, filePath, fileName));
    }

    public boolean updateSpeakerFileRow(long rowIndex, long speakerId, String fileId, String filePath,
                                        String fileName) {
        // Rewrites the file record with the given row id, in the insert's order.
        return Tables.update(db, SPEAKER_FILE_TABLE, ALL_SPEAKER_FILE_KEYS, rowIndex, String.valueOf(speakerId),
                fileId, filePath, fileName);
    }

    public Cursor getAllSpeakerFileRows() {
        // Returns every file record across all speakers.
        return Tables.query(db, SPEAKER_FILE_TABLE, ALL_SPEAKER_FILE_KEYS, null);
    }

    public Cursor getSpeakerFileBySpeakerId(long speakerId) {
        // Returns every file record of the speaker, matched on the text form of the id.
        return Tables.query(db, SPEAKER_FILE_TABLE, ALL_SPEAKER_FILE_KEYS, KEY_SPEAKER_FILE_SPEAKER_ID + "=?",
                String.valueOf(speakerId));
    }
}
