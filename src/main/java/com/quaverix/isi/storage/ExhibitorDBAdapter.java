/*
 * Stores exhibitor data for events in a local SQLite database with four tables: exhibitor details,
 * exhibitor-to-event links, main-to-sub exhibitor pairs, and custom field categories per event.
 * The nested helper creates the tables, and on any version change it drops and rebuilds them. The
 * outer adapter wraps the helper: open() must run before any other call because every query,
 * insert, update and delete goes through the database handle it sets. Read methods return cursors
 * already placed on their first row when they have one; write methods report success as a row id
 * or a changed-row count.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashSet;

/**
 * The public KEY_ constants are the column names in the schema, and the COL_ constants are
 * positions in the matching ALL_*_KEYS projection arrays, so callers can read cursors from this
 * class by index.
 */
public class ExhibitorDBAdapter {
	
	/**
	 * Log tag, used only when onUpgrade warns that data is being discarded.
	 */
	private static final String TAG = "ExhibitorDBAdapter";
	
    // exhibitor info database name
    public static final String EXHIBITOR_DB_NAME = "ExhibitorDb";

    // exhibitor info database table
    public static final String EXHIBITOR_DB_INFO_TABLE = "ExhibitorInfoTable";
    /**
     * Link table: one row pairs an exhibitor id with an event id, so one exhibitor can be tied to
     * several events.
     */
    public static final String EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE = "ExhibitorEventTable";
    /**
     * Table of pairs, scoped to an event, that tie a main exhibitor id to a sub exhibitor id.
     */
    public static final String EXHIBITOR_DB_SUB_EXHIBITOR_TABLE = "ExhibitorSubExhibitorTable";
    /**
     * Custom field categories, each stored against the event it belongs to.
     */
    public static final String EXHIBITOR_DB_CUSTOM_FIELD_CATEGORY_TABLE = "ExhibitorCustomFieldCategoryTable";

    // exhibitor info database version
    public static final int EXHIBITOR_DB_VERSION = 10;
    
    // fields for exhibitor information
    public static final String KEY_EXHIBITOR_ROWID = "_id_exhibitor";
    /**
     * Identifier supplied by the caller, distinct from the autoincrement row id; lookups by it use
     * a bound "=?" argument.
     */
    public static final String KEY_EXHIBITOR_ID = "exhibitor_id";
    public static final String KEY_COMPANY_NAME = "company_name";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_LOGO = "logo";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_FAX = "fax";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_POSTAL_CODE = "postal_code";
    public static final String KEY_APPOINTMENT_DATE = "appointment_date";
    public static final String KEY_ATTACHMENTS = "attachments";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TYPE_ID = "type_id";
    public static final String KEY_TYPE_ORDER = "type_order";
    public static final String KEY_CUSTOM_FIELDS = "custom_fields";
    /**
     * The spelling of this string is the real column name in the table, so changing it changes the
     * schema and needs a new EXHIBITOR_DB_VERSION.
     */
    public static final String KEY_EXHIBITOR_MAIN_CONTACT_PERSON_ID = "main_caontact_person_id";
    public static final String KEY_SUB_INDUSTRIES = "sub_industries";
    public static final String KEY_SUB_EXHIBITORS = "sub_exhibitors";
    // all exhibitor info table keys
    public static final String[] ALL_EXHIBITOR_KEYS = new String[] {
		KEY_EXHIBITOR_ROWID, 
		KEY_EXHIBITOR_ID, 
		KEY_COMPANY_NAME, 
		KEY_DESCRIPTION, 
		KEY_LOGO, 
		KEY_COUNTRY, 
		KEY_ADDRESS, 
		KEY_PHONE_NUMBER, 
		KEY_FAX, 
		KEY_EMAIL, 
		KEY_POSTAL_CODE,
		KEY_APPOINTMENT_DATE,
		KEY_ATTACHMENTS,
		KEY_TYPE,
		KEY_TYPE_ID,
		KEY_TYPE_ORDER,
		KEY_CUSTOM_FIELDS,
		KEY_EXHIBITOR_MAIN_CONTACT_PERSON_ID,
		KEY_SUB_INDUSTRIES,
		KEY_SUB_EXHIBITORS
	};
    
    // index of exhibitor information
    public static final int COL_EXHIBITOR_ROWID = 0;
    /**
     * Each index equals the key's position in ALL_EXHIBITOR_KEYS, which every exhibitor query
     * passes as its projection; reordering that array without renumbering these shifts every read
     * by index.
     */
    public static final int COL_EXHIBITOR_ID = 1;
    public static final int COL_COMPANY_NAME = 2;
    public static final int COL_DESCRIPTION = 3;
    public static final int COL_LOGO = 4;
    public static final int COL_COUNTRY = 5;
    public static final int COL_ADDRESS = 6;
    public static final int COL_PHONE_NUMBER = 7;
    public static final int COL_FAX = 8;
    public static final int COL_EMAIL = 9;
    public static final int COL_POSTAL_CODE = 10;
    public static final int COL_APPOINTMENT_DATE = 11;
    public static final int COL_ATTACHMENTS = 12;
    public static final int COL_TYPE = 13;
    public static final int COL_TYPE_ID = 14;
    public static final int COL_TYPE_ORDER = 15;
	public static final int COL_CUSTOM_FIELDS = 16;
    public static final int COL_EXHIBITOR_MAIN_CONTACT_PERSON_ID = 17;
    public static final int COL_SUB_INDUSTRIES = 18;
    public static final int COL_SUB_EXHIBITORS = 19;
	
	//exhibitor event table
    // fields for exhibitor event information
    public static final String KEY_EXHIBITOR_EVENT_ROWID = "_id_exhibitor_event";
    /**
     * Same column text as KEY_EXHIBITOR_ID, but it belongs to the link table, so the two never
     * clash.
     */
    public static final String KEY_EXHIBITOR_EVENT_EXHIBITOR_ID = "exhibitor_id";
    public static final String KEY_EXHIBITOR_EVENT_EVENT_ID = "event_id";
    // all exhibitor event table keys
    public static final String[] ALL_EXHIBITOR_EVENT_KEYS = new String[] { 
		KEY_EXHIBITOR_EVENT_ROWID, 
		KEY_EXHIBITOR_EVENT_EXHIBITOR_ID, 
		KEY_EXHIBITOR_EVENT_EVENT_ID
	};
    
    // exhibitor event table index
    public static final int COL_EXHIBITOR_EVENT_ROWID = 0;
    /**
     * Positions within ALL_EXHIBITOR_EVENT_KEYS, in the order the link queries project them.
     */
    public static final int COL_EXHIBITOR_EVENT_EXHIBITOR_ID = 1;
    public static final int COL_EXHIBITOR_EVENT_EVENT_ID = 2;

	//sub exhibitor table
    // fields for sub exhibitor information
    public static final String KEY_SUB_EXHIBITOR_ROWID = "_id_exhibitor_event";
    /**
     * Event scope of a sub exhibitor pair; deleteSubExhibitorByEventId and
     * getSubExhibitorByEventId filter on it.
     */
    public static final String KEY_SUB_EXHIBITOR_EVENT_ID = "event_id";
    public static final String KEY_SUB_EXHIBITOR_MAIN_EXHIBITOR_ID = "main_exhibitor_id";
    public static final String KEY_SUB_EXHIBITOR_SUB_EXHIBITOR_ID = "sub_exhibitor_id";
    // all sub exhibitor table keys
    public static final String[] ALL_SUB_EXHIBITOR_KEYS = new String[] { 
		KEY_SUB_EXHIBITOR_ROWID, 
		KEY_SUB_EXHIBITOR_EVENT_ID, 
		KEY_SUB_EXHIBITOR_MAIN_EXHIBITOR_ID,
		KEY_SUB_EXHIBITOR_SUB_EXHIBITOR_ID
	};
    
    // sub exhibitor table index
    public static final int COL_SUB_EXHIBITOR_ROWID = 0;
    /**
     * Positions within ALL_SUB_EXHIBITOR_KEYS; the row id column in this table is named
     * "_id_exhibitor_event", as KEY_SUB_EXHIBITOR_ROWID gives it.
     */
    public static final int COL_SUB_EXHIBITOR_EVENT_ID = 1;
    public static final int COL_SUB_EXHIBITOR_MAIN_EXHIBITOR_ID = 2;
    public static final int COL_SUB_EXHIBITOR_SUB_EXHIBITOR_ID = 3;
    
    // exhibitor custom field category 
    public static final String KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ROWID = "_id_exhibitor_custom_field_category";
    /**
     * Category identifier supplied by the caller; getCustomFieldCategoryById matches on it.
     */
    public static final String KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ID = "exhibitor_custom_field_category_id";
	public static final String KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_EVENT_ID = "exhibitor_custom_field_category_event_id";
	public static final String KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_NAME = "exhibitor_custom_field_category_name";
	/**
	 * The constant's name is spelled as it stands and is used everywhere under that spelling; the
	 * column string itself is the one in the schema.
	 */
	public static final String KEY_EXHIBITOR_CUSTOM_FIELD_CATECORY_VISIBILITY = "exhibitor_custom_field_category_visibility";
	public static final String KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ORDER = "exhibitor_custom_field_category_order";

    /**
     * ORDER comes before VISIBILITY here, which is why COL_..._ORDER is 4 and COL_..._VISIBILITY
     * is 5.
     */
    public static final String[] ALL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_KEYS = new String[] {
    	KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ROWID, 
		KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ID, 
		KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_EVENT_ID,
		KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_NAME,
		KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ORDER,
		KEY_EXHIBITOR_CUSTOM_FIELD_CATECORY_VISIBILITY
	};
    
    // custom field category table index
    public static final int COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ROWID = 0;
    /**
     * Positions within ALL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_KEYS.
     */
    public static final int COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ID = 1;
    public static final int COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_EVENT_ID = 2;
    public static final int COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_NAME = 3;
    public static final int COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ORDER = 4;
    public static final int COL_EXHIBITOR_CUSTOM_FIELD_CATECORY_VISIBILITY = 5;

    /**
     * Built in the constructor; it owns the database connection that open() fetches and close()
     * releases.
     */
    private DatabaseHelper exhibitorDBHelper;
    /**
     * Null until open() runs, so any data method called before open() fails with a
     * NullPointerException.
     */
    private SQLiteDatabase db;
    /**
     * Context passed to the helper, which uses it to locate the database file.
     */
    private final Context context;
  
    /**
     * Opening helper: SQLiteOpenHelper compares the version stored in the database file with
     * EXHIBITOR_DB_VERSION and calls onCreate for a new file or onUpgrade when the stored version
     * is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Fixed name and version 10; raising the version is the only thing that triggers
         * onUpgrade.
         */
        DatabaseHelper(Context context) {
            super(context, EXHIBITOR_DB_NAME, null, EXHIBITOR_DB_VERSION);
        }

        // string of db info
        private static final String EXHIBITOR_DB_CREATE_SQL = 
                "create table " + EXHIBITOR_DB_INFO_TABLE + " ("
                + KEY_EXHIBITOR_ROWID + " integer primary key autoincrement, "
                + KEY_EXHIBITOR_ID + " string not null, "
                + KEY_COMPANY_NAME + " text not null, "
                + KEY_DESCRIPTION + " text not null, "
                + KEY_LOGO + " string not null, "
                + KEY_COUNTRY + " string not null, "
                + KEY_ADDRESS + " string not null, "
                + KEY_PHONE_NUMBER + " text not null, "
                + KEY_FAX + " string not null, "
                + KEY_EMAIL + " string not null, "
                + KEY_POSTAL_CODE + " text not null, "
                + KEY_APPOINTMENT_DATE + " string not null, "
                + KEY_ATTACHMENTS + " string not null, "
                + KEY_TYPE + " string not null, "
                + KEY_TYPE_ID + " string not null, "
                + KEY_TYPE_ORDER + " string not null, "
                + KEY_CUSTOM_FIELDS + " string not null, "
                + KEY_EXHIBITOR_MAIN_CONTACT_PERSON_ID + " string not null, "
                + KEY_SUB_INDUSTRIES + " string not null, "
                + KEY_SUB_EXHIBITORS + " string not null );";
        
        /**
         * Link table schema: besides the row id, it has two required text columns.
         */
        private static final String EXHIBITOR_DB_EXHIBITOR_EVENT_CREATE_SQL = 
                "create table " + EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE + " ("
                + KEY_EXHIBITOR_EVENT_ROWID + " integer primary key autoincrement, "
                + KEY_EXHIBITOR_EVENT_EXHIBITOR_ID + " string not null, "
                + KEY_EXHIBITOR_EVENT_EVENT_ID + " string not null );";
        
        /**
         * Sub exhibitor schema; every column except the row id is not null, so inserting a null
         * argument fails.
         */
        private static final String EXHIBITOR_DB_SUB_EXHIBITOR_CREATE_SQL = 
                "create table " + EXHIBITOR_DB_SUB_EXHIBITOR_TABLE + " ("
                + KEY_SUB_EXHIBITOR_ROWID + " integer primary key autoincrement, "
                + KEY_SUB_EXHIBITOR_EVENT_ID + " string not null, "
                + KEY_SUB_EXHIBITOR_MAIN_EXHIBITOR_ID + " string not null, "
                + KEY_SUB_EXHIBITOR_SUB_EXHIBITOR_ID + " string not null );";
        
        /**
         * Category schema, with column order matching ALL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_KEYS.
         */
        private static final String EXHIBITOR_DB_CUSTOM_FIELD_CATEGORY_CREATE_SQL = 
                "create table " + EXHIBITOR_DB_CUSTOM_FIELD_CATEGORY_TABLE + " ("
                + KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ROWID + " integer primary key autoincrement, "
                + KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ID + " string not null, "
                + KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_EVENT_ID + " string not null, "
                + KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_NAME + " string not null, "
                + KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ORDER + " string not null, "
                + KEY_EXHIBITOR_CUSTOM_FIELD_CATECORY_VISIBILITY + " string not null );";

        // on creating exhibitor db
        @Override
        public void onCreate(SQLiteDatabase _db) {
            // create exhibitor 
            _db.execSQL(EXHIBITOR_DB_CREATE_SQL);
            // The four tables are independent, with no foreign keys, so they can be created in any
            // order.
            _db.execSQL(EXHIBITOR_DB_EXHIBITOR_EVENT_CREATE_SQL);
            _db.execSQL(EXHIBITOR_DB_SUB_EXHIBITOR_CREATE_SQL);
            _db.execSQL(EXHIBITOR_DB_CUSTOM_FIELD_CATEGORY_CREATE_SQL);
        }

        
        // on updating exhibitor db
        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            // An upgrade keeps nothing: the warning is logged, then all four tables are dropped
            // and rebuilt empty, so callers have to load the data again afterwards.
            Log.w(TAG, "Upgrading application's database from version " 
            		 		  + oldVersion + " to " 
            		 		  + newVersion  + ", which will destroy all old data!");
            
            // delete table
            _db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_DB_INFO_TABLE);
            // IF EXISTS keeps the upgrade from failing when one of these tables is missing from
            // the older schema.
            _db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_DB_SUB_EXHIBITOR_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_DB_CUSTOM_FIELD_CATEGORY_TABLE);

            // generate new
            onCreate(_db);
        }
    }
    
    
    // ---creates the adapter---
    public ExhibitorDBAdapter(Context _context) {
        // Only builds the helper; no database file is opened until open() is called.
        this.context = _context;
        exhibitorDBHelper = new DatabaseHelper(context);
    }

    // ---opens the database---
    public ExhibitorDBAdapter open() {
        // The first call creates the file or upgrades it through the helper, so onCreate or
        // onUpgrade run here, on the calling thread.
        db = exhibitorDBHelper.getWritableDatabase();
        return this;
    }
    // ---closes the database---    
    public void close() {
        // Closes the helper's connection; db still holds the old reference, so open() must run
        // again before further use.
        exhibitorDBHelper.close();
    }

    
    // --insert a exhibitor into the database---
    public long insertExhibitorRow(	String _exhibitorId, 
    										String _companyName, 
    										String _description, 
    										String _logo, 
    										String _country, 
    										String _address, 
    										String _phoneNumber, 
    										String _fax, 
    										String _email, 
    										String _postalCode, 
    										String _appointmentData,
    										String _attachments,
    										String _type,
    										String _typeId,
    										String _typeOrder,
    										String _customFields,
    										String _exhibitorMainContactPersonId,
    										String _subIndustries,
    										String _subExhibitors) {
        // insert content
        ContentValues initialValues = new ContentValues();
        // The row id column is left out so SQLite assigns the next autoincrement value; every
        // other column is not null, so a null argument makes the insert fail.
        initialValues.put(KEY_EXHIBITOR_ID, _exhibitorId);
        initialValues.put(KEY_COMPANY_NAME, _companyName);
        initialValues.put(KEY_DESCRIPTION, _description);
        initialValues.put(KEY_LOGO, _logo);
        initialValues.put(KEY_COUNTRY, _country);
        initialValues.put(KEY_ADDRESS, _address);
        initialValues.put(KEY_PHONE_NUMBER, _phoneNumber);
        initialValues.put(KEY_FAX, _fax);
        initialValues.put(KEY_EMAIL, _email);
        initialValues.put(KEY_POSTAL_CODE, _postalCode);
        initialValues.put(KEY_APPOINTMENT_DATE, _appointmentData);
        initialValues.put(KEY_ATTACHMENTS, _attachments);
        initialValues.put(KEY_TYPE, _type);
        initialValues.put(KEY_TYPE_ID, _typeId);
        initialValues.put(KEY_TYPE_ORDER, _typeOrder);
        initialValues.put(KEY_CUSTOM_FIELDS, _customFields);
        initialValues.put(KEY_EXHIBITOR_MAIN_CONTACT_PERSON_ID, _exhibitorMainContactPersonId);
        initialValues.put(KEY_SUB_INDUSTRIES, _subIndustries);
        initialValues.put(KEY_SUB_EXHIBITORS, _subExhibitors);
        
        // SQLiteDatabase.insert returns the new row id, or -1 if the row was rejected, for example
        // when a not-null column received null.
        return db.insert(EXHIBITOR_DB_INFO_TABLE, null, initialValues);
    }

    // ---delete all item ---
    public void deleteAllItem() {
    	// Only the info table and the exhibitor-event link table are emptied; rows in the sub
    	// exhibitor and category tables stay.
    	db.delete(EXHIBITOR_DB_INFO_TABLE, null, null);
    	db.delete(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, null, null);
    }
    
    
    // ---deletes a particular exhibitor---
    public boolean deleteExhibitorRow(long _rowIndex) {
    	// The long is concatenated straight into the clause, e.g. 42 gives "_id_exhibitor=42";
    	// this is safe to do because a long can only render as digits.
    	String where = KEY_EXHIBITOR_ROWID + "=" + _rowIndex;
        int cnt = db.delete(EXHIBITOR_DB_INFO_TABLE, where, null);
        
        // True when at least one row matched; an id that doesn't exist returns false.
        return cnt != 0;
    }
    /**
     * Removes the info rows of every exhibitor linked to the event, matching on exhibitor id
     * alone, so an exhibitor also linked to other events is removed as well; the link rows
     * themselves are left in place.
     */
    public void deleteExhibitorByEventId(String eventId) {
    	// The event's exhibitor ids, read once from its exhibitor_event rows.
    	HashSet<String> eventExhibitorIds = new HashSet<>();
    	// The ids are collected first and the link cursor is closed before the scan, so only one
    	// cursor is open during the deletes and each membership test is a hash lookup.
    	Cursor links = getExhibitorEventRowByEventId(eventId);
    	if (links.moveToFirst()) {
    		do {
    			// Duplicate links to the same exhibitor collapse into one set entry.
    			eventExhibitorIds.add(links.getString(COL_EXHIBITOR_EVENT_EXHIBITOR_ID));
    		} while (links.moveToNext());
    	}
    	// Closing here releases the link cursor whether or not it had any rows.
    	links.close();

    	// Reads every info row; the scan below deletes rows through separate calls while this
    	// cursor is still open.
    	Cursor c = getAllExhibitorRows();

    	// The row id column is looked up by name, while the exhibitor id is read by its fixed COL_
    	// index; both refer to the ALL_EXHIBITOR_KEYS projection.
    	long rowId = c.getColumnIndexOrThrow(KEY_EXHIBITOR_ROWID);
		if (c.moveToFirst()) {
			do {
				String tExhibitorId = c.getString(COL_EXHIBITOR_ID);
				// If the event has no links the set is empty, and the scan deletes nothing.
				if(eventExhibitorIds.contains(tExhibitorId)) {
					// Deletes by row id, so all rows that share a matching exhibitor id are
					// removed, one call each.
					deleteExhibitorRow(c.getLong((int) rowId));
				}
			} while(c.moveToNext());
		}
		
		// Closed after the loop, and on an empty table as well.
		c.close();
    }
    
    
    // ---retrieves all the exhibitor---
    public Cursor getAllExhibitorRows() {
    	// A distinct query over all columns; because the row id is part of the projection, every
    	// row is unique and distinct removes nothing.
    	Cursor c =	db.query(true, EXHIBITOR_DB_INFO_TABLE, ALL_EXHIBITOR_KEYS, 
    					null, 
                        null, 
                        null, 
                        null, 
                        null, 
                        null);
        // The cursor is moved to the first row only when rows exist; an empty cursor stays before
        // the first row, so callers must check getCount() or the move result before reading.
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();
        }
        
        return c;
    }
    
    // ---retrieves a particular exhibitor---
    public Cursor getExhibitorRow(long rowIndex) {
        // The numeric row id is concatenated into the clause, as in deleteExhibitorRow; at most
        // one row can match.
        String where = KEY_EXHIBITOR_ROWID + "=" + rowIndex;
        Cursor c = 	db.query(true, EXHIBITOR_DB_INFO_TABLE, ALL_EXHIBITOR_KEYS, 
    					where, 
    					null, 
                        null, 
                        null, 
                        null, 
                        null);
        
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();
        }
        
        return c;
    }
  
    // ---retrieves a particular exhibitor---
    public Cursor getExhibitorRowByExhibitorId(String _exhibitorId) {
    	// The id is bound as an argument instead of concatenated, so quotes in it can't break the
    	// SQL; String.valueOf turns a null id into the text "null".
    	String where = KEY_EXHIBITOR_ID + "=?";
    	Cursor c = 	db.query(true, EXHIBITOR_DB_INFO_TABLE, ALL_EXHIBITOR_KEYS, 
    			where, 
    			new String[] { String.valueOf(_exhibitorId) }, 
    			null, 
    			null, 
    			null, 
    			null);
    	
    	// Several rows may share one exhibitor id, since nothing in the schema makes it unique;
    	// callers read the first one.
    	if ((c != null) && (c.getCount() > 0)) {
    		c.moveToFirst();
    	}
    	
    	return c;
    }
  
    
    // ---updates a exhibitor---
    public boolean updateExhibitorRow(	long _rowIndex, 
    											String _exhibitorId, 
    											String _companyName, 
    											String _description,
    											String _logo,
    											String _country,
    											String _address,
    											String _phoneNumber,
    											String _fax,
    											String _email,
    											String _postalCode,
    											String _appointmentDate,
    											String _attachments,
    											String _type,
    											String _typeId,
    											String _typeOrder,
    											String _customFields,
    											String _exhibitorMainContactPersonId,
    											String _subIndustries,
    											String _subExhibitors) {
    	// Every column except the row id is overwritten, so callers have to pass current values
    	// for fields they aren't changing.
    	String where = KEY_EXHIBITOR_ROWID + "=" + _rowIndex;
    	ContentValues args = new ContentValues();
        args.put(KEY_EXHIBITOR_ID, _exhibitorId);
        args.put(KEY_COMPANY_NAME, _companyName);
        args.put(KEY_DESCRIPTION, _description);
        args.put(KEY_LOGO, _logo);
        args.put(KEY_COUNTRY, _country);
        args.put(KEY_ADDRESS, _address);
        args.put(KEY_PHONE_NUMBER, _phoneNumber);
        args.put(KEY_FAX, _fax);
        args.put(KEY_EMAIL, _email);
        args.put(KEY_POSTAL_CODE, _postalCode);
        args.put(KEY_APPOINTMENT_DATE, _appointmentDate);
        args.put(KEY_ATTACHMENTS, _attachments);
        args.put(KEY_TYPE, _type);
        args.put(KEY_TYPE_ID, _typeId);
        args.put(KEY_TYPE_ORDER, _typeOrder);
        args.put(KEY_CUSTOM_FIELDS, _customFields);
        args.put(KEY_EXHIBITOR_MAIN_CONTACT_PERSON_ID, _exhibitorMainContactPersonId);
        args.put(KEY_SUB_INDUSTRIES, _subIndustries);
        args.put(KEY_SUB_EXHIBITORS, _subExhibitors);
        // With a null argument for a not-null column, update throws a constraint exception, where
        // insert would return -1.
        int cnt = db.update(EXHIBITOR_DB_INFO_TABLE, args, where, null);

        return cnt != 0;
    }
    
    /**
     * Overwrites only the appointment date column and leaves the other columns as they are.
     */
    public boolean updateExhibitorAppointDate (long _rowIndex, 
    											String _appointmentData) {
    	String where = KEY_EXHIBITOR_ROWID + "=" + _rowIndex;
    	ContentValues args = new ContentValues();
    	args.put(KEY_APPOINTMENT_DATE, _appointmentData);
    	// Returns false when no row has that row id.
    	int cnt = db.update(EXHIBITOR_DB_INFO_TABLE, args, where, null);
    	
    	return cnt != 0;
    }
    
    
    // --insert a exhibitor_event into the database---
    public long insertExhibitorEventRow(String _exhibitorId, String _eventId) {
        // insert content
        ContentValues initialValues = new ContentValues();
        // Duplicate pairs are not prevented; inserting the same exhibitor and event twice creates
        // two link rows.
        initialValues.put(KEY_EXHIBITOR_EVENT_EXHIBITOR_ID, _exhibitorId);
        initialValues.put(KEY_EXHIBITOR_EVENT_EVENT_ID, _eventId);
        
        // The new row id, or -1 if the insert was rejected.
        return db.insert(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, null, initialValues);
    }

  
    // ---deletes a particular exhibitor_event----
    public boolean deleteExhibitorEventRow(long _rowIndex) {
    	 // Row id clause built from a long, e.g. 7 gives "_id_exhibitor_event=7".
    	 String where = KEY_EXHIBITOR_EVENT_ROWID + "=" + _rowIndex;
         int cnt = db.delete(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, where, null);
         
         return cnt != 0;
    }
    
    /**
     * Empties the link table one row at a time, with one delete per row read from the full query;
     * a table that is already empty leaves the loop unentered.
     */
    public void deleteAllExhibitorEvent() {
    	Cursor c = getAllExhibitorEventRows();
    	// The position is looked up by name in the projection of getAllExhibitorEventRows, which
    	// is 0.
    	long rowId = c.getColumnIndexOrThrow(KEY_EXHIBITOR_EVENT_ROWID);
    	if (c.moveToFirst()) {
    		do {
    			// Rows are deleted while the cursor is still open, and each call removes exactly
    			// the row id just read.
    			deleteExhibitorEventRow(c.getLong((int) rowId));
    		} while(c.moveToNext());
    	}

    	c.close();
    }
    
    // ---retrieves all the exhibitor_event---
    public Cursor getAllExhibitorEventRows() {
    	// Whole link table, placed on the first row when it isn't empty.
    	Cursor c =	db.query(true, EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, ALL_EXHIBITOR_EVENT_KEYS, 
    					null, 
                        null, 
                        null, 
                        null, 
                        null, 
                        null);
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();
        }
        
        return c;
    }
    
    // ---retrieves a particular exhibitor_event---
    public Cursor getExhibitorEventRow(long rowIndex) {
    	// At most one row matches a row id.
    	String where = KEY_EXHIBITOR_EVENT_ROWID + "=" + rowIndex;
    	Cursor c = 	db.query(true, EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, ALL_EXHIBITOR_EVENT_KEYS, 
    			where, 
    			null, 
    			null, 
    			null, 
    			null, 
    			null);
    	
    	if ((c != null) && (c.getCount() > 0)) {
    		c.moveToFirst();
    	}
    	
    	return c;
    }
    
    // ---retrieves the exhibitor_event rows of an event---
    public Cursor getExhibitorEventRowByEventId(String _eventId) {
    	// All link rows of one event; deleteExhibitorByEventId reads the exhibitor ids from this
    	// cursor.
    	String where = KEY_EXHIBITOR_EVENT_EVENT_ID + "=?";
    	Cursor c = 	db.query(true, EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, ALL_EXHIBITOR_EVENT_KEYS, 
    			where, 
    			new String[] { String.valueOf(_eventId) }, 
    			null, 
    			null, 
    			null, 
    			null);
    	
    	if ((c != null) && (c.getCount() > 0)) {
    		c.moveToFirst();
    	}
    	
    	return c;
    }
    
  
    // ---updates a exhibitor_event---
    public boolean updateExhibitorEventRow(	long _rowIndex, 
    									String _exhibitorId, 
    									String _eventId) {
    	// Overwrites both id columns of the chosen link row.
    	String where = KEY_EXHIBITOR_EVENT_ROWID + "=" + _rowIndex;
    	ContentValues args = new ContentValues();
        args.put(KEY_EXHIBITOR_EVENT_EXHIBITOR_ID, _exhibitorId);
        args.put(KEY_EXHIBITOR_EVENT_EVENT_ID, _eventId);
        
        int cnt = db.update(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, args, where, null);

        return cnt != 0;
    }
    
    /**
     * Adds one main-to-sub pair under an event and returns its row id, or -1 if a null argument is
     * rejected.
     */
    public long insertSubExhibitor(String eventId, String mainExhibitorId, String subExhibitorId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SUB_EXHIBITOR_EVENT_ID, eventId);
        initialValues.put(KEY_SUB_EXHIBITOR_MAIN_EXHIBITOR_ID, mainExhibitorId);
        initialValues.put(KEY_SUB_EXHIBITOR_SUB_EXHIBITOR_ID, subExhibitorId);
        
        // Nothing stops the same pair being inserted more than once.
        return db.insert(EXHIBITOR_DB_SUB_EXHIBITOR_TABLE, null, initialValues);
    }

    /**
     * Removes every pair for the event in a single statement and returns true if at least one row
     * was deleted.
     */
    public boolean deleteSubExhibitorByEventId(String eventId) {
    	 String where = KEY_SUB_EXHIBITOR_EVENT_ID + "=?";
         // The event id is bound as an argument, so its text is matched exactly.
         int cnt = db.delete(EXHIBITOR_DB_SUB_EXHIBITOR_TABLE, where, new String[] { String.valueOf(eventId) });
         
         return cnt != 0;
    }
    
    /**
     * Pairs of one event, placed on the first row when any exist.
     */
    public Cursor getSubExhibitorByEventId(String eventId) {
    	String where = KEY_SUB_EXHIBITOR_EVENT_ID + "=?";
    	Cursor c = 	db.query(true, EXHIBITOR_DB_SUB_EXHIBITOR_TABLE, ALL_SUB_EXHIBITOR_KEYS, 
    			where, 
    			new String[] { String.valueOf(eventId) }, 
    			null, 
    			null, 
    			null, 
    			null);
    	
    	if ((c != null) && (c.getCount() > 0)) {
    		c.moveToFirst();
    	}
    	
    	return c;
    }
    
    /**
     * Pairs from every event that share this main exhibitor id, because event id is not part of
     * the filter.
     */
    public Cursor getSubExhibitorByMainExhibitorId(String mainExhibitorId) {
    	String where = KEY_SUB_EXHIBITOR_MAIN_EXHIBITOR_ID + "=?";
    	Cursor c = 	db.query(true, EXHIBITOR_DB_SUB_EXHIBITOR_TABLE, ALL_SUB_EXHIBITOR_KEYS, 
    			where, 
    			new String[] { String.valueOf(mainExhibitorId) }, 
    			null, 
    			null, 
    			null, 
    			null);
    	
    	if ((c != null) && (c.getCount() > 0)) {
    		c.moveToFirst();
    	}
    	
    	return c;
    }
    
    /**
     * Overwrites all three id columns of the pair with the given row id; returns false when no row
     * matches.
     */
    public boolean updateSubExhibitor(	long rowIndex, String eventId, String mainExhibitorId, String subExhibitorId) {
    	String where = KEY_SUB_EXHIBITOR_ROWID + "=" + rowIndex;
    	ContentValues args = new ContentValues();
        args.put(KEY_SUB_EXHIBITOR_EVENT_ID, eventId);
        args.put(KEY_SUB_EXHIBITOR_MAIN_EXHIBITOR_ID, mainExhibitorId);
        args.put(KEY_SUB_EXHIBITOR_SUB_EXHIBITOR_ID, subExhibitorId);
        
        int cnt = db.update(EXHIBITOR_DB_SUB_EXHIBITOR_TABLE, args, where, null);

        return cnt != 0;
    }

    /**
     * Order and visibility are stored as text, just as the caller passes them, so any sorting by
     * order happens outside this class.
     */
    public long insertCustomFieldCategory(String categoryId, String eventId, String categoryName,
    									String order, String visibility){
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ID, categoryId);
        initialValues.put(KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_EVENT_ID, eventId);
        initialValues.put(KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_NAME, categoryName);
        initialValues.put(KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ORDER, order);
        initialValues.put(KEY_EXHIBITOR_CUSTOM_FIELD_CATECORY_VISIBILITY, visibility);
        
        // The new row id, or -1 on a rejected insert.
        return db.insert(EXHIBITOR_DB_CUSTOM_FIELD_CATEGORY_TABLE, null, initialValues);
    }

    /**
     * Deletes all categories of the event at once; false means the event had none.
     */
    public boolean deleteCustomFieldCategoryByEventId(String eventId) {
	   	String where = KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_EVENT_ID + "=?";
	    int cnt = db.delete(EXHIBITOR_DB_CUSTOM_FIELD_CATEGORY_TABLE, where, new String[] { String.valueOf(eventId) });
	    
	    return cnt != 0;
	}
	
	/**
	 * Categories of one event, in no particular order because the query passes no ORDER BY.
	 */
	public Cursor getCustomFieldCategoryByEventId(String eventId) {
		String where = KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_EVENT_ID + "=?";
		Cursor c = db.query(true, EXHIBITOR_DB_CUSTOM_FIELD_CATEGORY_TABLE, ALL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_KEYS, 
				where, 
				new String[] { String.valueOf(eventId) }, 
				null, 
				null, 
				null, 
				null);
		
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst(); 
		}
		
		return c;
	}
	
	/**
	 * Matches the category id across all events, so the same id used in two events returns both
	 * rows.
	 */
	public Cursor getCustomFieldCategoryById(String categoryId) {
		String where = KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ID + "=?";
		Cursor c = db.query(true, EXHIBITOR_DB_CUSTOM_FIELD_CATEGORY_TABLE, ALL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_KEYS, 
				where, 
				new String[] { String.valueOf(categoryId) }, 
				null, 
				null, 
				null, 
				null);
		
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst(); 
		}
		
		return c;
	}
	
	/**
	 * Replaces every column of the category row with the given row id.
	 */
	public boolean updateCustomFieldCategory(	long rowIndex, String categoryId, String eventId, String categoryName,
									String order, String visibility) {
		String where = KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ROWID + "=" + rowIndex;
		ContentValues args = new ContentValues();
	    args.put(KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ID, categoryId);
	    args.put(KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_EVENT_ID, eventId);
	    args.put(KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_NAME, categoryName);
	    args.put(KEY_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ORDER, order);
	    args.put(KEY_EXHIBITOR_CUSTOM_FIELD_CATECORY_VISIBILITY, visibility);
	    
	    // Returns true when a row with that row id existed and was updated.
	    int cnt = db.update(EXHIBITOR_DB_CUSTOM_FIELD_CATEGORY_TABLE, args, where, null);

	    return cnt != 0;
	}

}
