/*
 * Caches exhibitor listings and exhibitor filter fields from JSON API responses in a local SQLite
 * database and serves them back as cursors. The insert methods read a JSON string already placed
 * in a static field of LocalVariable_V2 and walk its items. Any field that cannot be read is
 * stored as the text "null". They write one row per listing or per filter key inside a single
 * transaction, reusing the existing row id when a row with the same key is already stored. The
 * query and delete methods select those rows by event, listing id, booth parent, name or
 * coordinates. Callers must call open() before any other method, and they own every cursor
 * returned.
 */
package com.quaverix.isi.storage_v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quaverix.isi.LocalVariable_V2;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the schema as constants next to the data access methods. The KEY_ names, COL_ indices and
 * ALL_ projection arrays must stay in step, because the same COL_ numbers are used both to read
 * cursor columns and to bind statement parameters.
 */
public class ExhibitorListingDBAdapter_v2 {
	private static final String TAG = "ExhibitorListingDBAdapter_v2";
	
	/**
	 * Column names of ExhibitListTable. KEY_EVENT_ID has the same text as
	 * KEY_EXHIBITOR_FILTER_EVENT_ID, which is why the filter query and delete methods can use it
	 * on the filter table.
	 */
	public static final String KEY_EXHIBITOR_LISTING_ROW_ID = "_id_exhibitor_listing";
	public static final String KEY_EXHIBITOR_LISTING_ID = "exhibitor_listing_id";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_ATTENDEE_TYPE_NAME = "attendee_type_name";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_USER_EMAIL = "user_email";
	public static final String KEY_BOOTH_NAME = "booth_name";
	public static final String KEY_BOOTH_CODE = "booth_code";
	public static final String KEY_BOOTH_PARENT = "booth_parent";
	public static final String KEY_FLOOR_PLAN_ID = "floor_plan_id";
	public static final String KEY_BOOTH_CO_X = "booth_co_x";
	public static final String KEY_BOOTH_CO_Y = "booth_co_y";
	public static final String KEY_SUBMITTED_VALUE = "submitted_value";
	public static final String KEY_ORGANISER_NAME = "organiser_name";
	public static final String KEY_EXHIBITOR_LISTING_TYPE = "exhibitor_listing_type";
	public static final String KEY_BOOTH_ID = "booth_id";
	public static final String KEY_BOOTH_LOCATION_NAME = "booth_location_name";
	public static final String KEY_COMPANY_NAME = "company_name";
	public static final String KEY_ATTENDEE_INFORMATION = "attendee_information";
	public static final String KEY_COMPANY_DESCRIPTION = "company_description";
	public static final String KEY_COMPANY_LOGO = "company_logo";
	public static final String KEY_WEBSITE = "website";
	public static final String KEY_BOOTH_WIDTH = "booth_width";
	public static final String KEY_BOOTH_HEIGHT = "booth_height";
	
	/**
	 * Zero-based positions of the columns in ALL_EXHIBITOR_LISTING_KEYS, so they index the cursors
	 * returned by the query methods; the insert statements also use 1 to 23 as bind positions.
	 * They follow the projection order, not the CREATE order, where user_email comes before
	 * username.
	 */
	public static final int COL_EXHIBITOR_LISTING_ROW_ID = 0;
	public static final int COL_EXHIBITOR_LISTING_ID = 1;
	public static final int COL_EVENT_ID = 2;
	public static final int COL_ATTENDEE_TYPE_NAME = 3;
	public static final int COL_USERNAME = 4;
	public static final int COL_USER_EMAIL = 5;
	public static final int COL_BOOTH_NAME = 6;
	public static final int COL_BOOTH_CODE = 7;
	public static final int COL_BOOTH_PARENT = 8;
	public static final int COL_FLOOR_PLAN_ID = 9;
	public static final int COL_BOOTH_CO_X = 10;
	public static final int COL_BOOTH_CO_Y = 11;
	public static final int COL_SUBMITTED_VALUE = 12;
	public static final int COL_EXHIBITOR_LISTING_TYPE = 13;
	public static final int COL_ORGANISER_NAME = 14;
	public static final int COL_BOOTH_ID = 15;
	public static final int COL_BOOTH_LOCATION_NAME = 16;
	public static final int COL_COMPANY_NAME = 17;
	public static final int COL_ATTENDEE_INFORMATION = 18;
	public static final int COL_COMPANY_DESCRIPTION = 19;
	public static final int COL_COMPANY_LOGO = 20;
	public static final int COL_WEBSITE = 21;
	public static final int COL_BOOTH_WIDTH = 22;
	public static final int COL_BOOTH_HEIGHT = 23;
	
	/**
	 * Projection used by every listing query; its order defines what the COL_ indices mean in the
	 * returned cursor, for example index 4 is username and index 5 is user_email.
	 */
	public static final String[] ALL_EXHIBITOR_LISTING_KEYS = new String[] { 
		ExhibitorListingDBAdapter_v2.KEY_EXHIBITOR_LISTING_ROW_ID,
		ExhibitorListingDBAdapter_v2.KEY_EXHIBITOR_LISTING_ID,
		ExhibitorListingDBAdapter_v2.KEY_EVENT_ID,
		ExhibitorListingDBAdapter_v2.KEY_ATTENDEE_TYPE_NAME,
		ExhibitorListingDBAdapter_v2.KEY_USERNAME,
		ExhibitorListingDBAdapter_v2.KEY_USER_EMAIL,
		ExhibitorListingDBAdapter_v2.KEY_BOOTH_NAME,
		ExhibitorListingDBAdapter_v2.KEY_BOOTH_CODE,
		ExhibitorListingDBAdapter_v2.KEY_BOOTH_PARENT,
		ExhibitorListingDBAdapter_v2.KEY_FLOOR_PLAN_ID,
		ExhibitorListingDBAdapter_v2.KEY_BOOTH_CO_X,
		ExhibitorListingDBAdapter_v2.KEY_BOOTH_CO_Y,
		ExhibitorListingDBAdapter_v2.KEY_SUBMITTED_VALUE,
		ExhibitorListingDBAdapter_v2.KEY_EXHIBITOR_LISTING_TYPE,
		ExhibitorListingDBAdapter_v2.KEY_ORGANISER_NAME,
		ExhibitorListingDBAdapter_v2.KEY_BOOTH_ID,
		ExhibitorListingDBAdapter_v2.KEY_BOOTH_LOCATION_NAME,
		ExhibitorListingDBAdapter_v2.KEY_COMPANY_NAME,
		ExhibitorListingDBAdapter_v2.KEY_ATTENDEE_INFORMATION,
		ExhibitorListingDBAdapter_v2.KEY_COMPANY_DESCRIPTION,
		ExhibitorListingDBAdapter_v2.KEY_COMPANY_LOGO,
		ExhibitorListingDBAdapter_v2.KEY_WEBSITE,
		ExhibitorListingDBAdapter_v2.KEY_BOOTH_WIDTH,
		ExhibitorListingDBAdapter_v2.KEY_BOOTH_HEIGHT
	};
	
	/**
	 * Column names of ExhibitorFilterTable, which holds one row per filter field of a page for an
	 * event.
	 */
	public static final String KEY_EXHIBITOR_FILTER_ROW_ID = "_id_exhibitor_filter";
	public static final String KEY_EXHIBITOR_FILTER_EVENT_ID = "event_id";
	public static final String KEY_EXHIBITOR_FILTER_PAGE_ID = "page_id";
	public static final String KEY_EXHIBITOR_FILTER_PAGE_NAME = "page_name";
	public static final String KEY_EXHIBITOR_FILTER_FIELD_ID = "field_id";
	public static final String KEY_EXHIBITOR_FILTER_FIELD_KEY = "field_key";
	public static final String KEY_EXHIBITOR_FILTER_FIELD_VALUE = "field_value";
	
	/**
	 * Positions in ALL_EXHIBITOR_FILTER_KEYS; 1 to 6 are also the numbered parameters ?1 to ?6 in
	 * the filter insert.
	 */
	public static final int COL_EXHIBITOR_FILTER_ROW_ID = 0;
	public static final int COL_EXHIBITOR_FILTER_EVENT_ID = 1;
	public static final int COL_EXHIBITOR_FILTER_PAGE_ID = 2;
	public static final int COL_EXHIBITTOR_FILTER_PAGE_NAME = 3;
	public static final int COL_EXHIBITOR_FILTER_FIELD_ID = 4;
	public static final int COL_EXHIBITOR_FILTER_FIELD_KEY = 5;
	public static final int COL_EXHIBITOR_FILTER_FIELD_VALUE = 6;

	/**
	 * Projection for getExhibitorFilterByEventId, kept in COL_EXHIBITOR_FILTER_ order.
	 */
	public static final String[] ALL_EXHIBITOR_FILTER_KEYS = new String[] { 
		ExhibitorListingDBAdapter_v2.KEY_EXHIBITOR_FILTER_ROW_ID,
		ExhibitorListingDBAdapter_v2.KEY_EXHIBITOR_FILTER_EVENT_ID,
		ExhibitorListingDBAdapter_v2.KEY_EXHIBITOR_FILTER_PAGE_ID,
		ExhibitorListingDBAdapter_v2.KEY_EXHIBITOR_FILTER_PAGE_NAME,
		ExhibitorListingDBAdapter_v2.KEY_EXHIBITOR_FILTER_FIELD_ID,
		ExhibitorListingDBAdapter_v2.KEY_EXHIBITOR_FILTER_FIELD_KEY,
		ExhibitorListingDBAdapter_v2.KEY_EXHIBITOR_FILTER_FIELD_VALUE
	};

	public static final String EXHIBITOR_LISTING_DB_NAME = "ExhibitListDb_v2";
	public static final String EXHIBITOR_LISTING_DB_INFO_TABLE = "ExhibitListTable";
	public static final String EXHIBITOR_FILTER_DB_TABLE = "ExhibitorFilterTable";
	/**
	 * Raising this number makes DatabaseHelper.onUpgrade run on the next open, which drops both
	 * tables along with all cached rows.
	 */
	public static final int EXHIBITOR_LISTING_DB_VERSION = 11;

	/**
	 * Every data column is text not null, so writers store the text "null" instead of SQL NULL
	 * when a value is absent; bindString rejects a Java null before this constraint is reached.
	 */
	private static final String EXHIBITOR_FILTER_DB_CREATE_SQL = "create table "
			+ EXHIBITOR_FILTER_DB_TABLE
			+ " ("
			+ KEY_EXHIBITOR_FILTER_ROW_ID
			+ " integer primary key autoincrement, "

			+ KEY_EXHIBITOR_FILTER_EVENT_ID
			+ " text not null, "
			+ KEY_EXHIBITOR_FILTER_PAGE_ID
			+ " text not null, "
			+ KEY_EXHIBITOR_FILTER_PAGE_NAME
			+ " text not null, "
			+ KEY_EXHIBITOR_FILTER_FIELD_ID
			+ " text not null, "
			+ KEY_EXHIBITOR_FILTER_FIELD_KEY
			+ " text not null, "
			+ KEY_EXHIBITOR_FILTER_FIELD_VALUE
			+ " text not null "
			+ ");";
			
	/**
	 * The physical column order here differs from the COL_ constants, with user_email before
	 * username. Reads are unaffected because they name their columns through
	 * ALL_EXHIBITOR_LISTING_KEYS, and inserts list their columns explicitly.
	 */
	private static final String EXHIBITOR_LISTING_DB_CREATE_SQL = "create table "
			+ EXHIBITOR_LISTING_DB_INFO_TABLE
			+ " ("
			+ KEY_EXHIBITOR_LISTING_ROW_ID
			+ " integer primary key autoincrement, "

			+ KEY_EXHIBITOR_LISTING_ID
			+ " text not null, "
			+ KEY_EVENT_ID
			+ " text not null, "
			+ KEY_ATTENDEE_TYPE_NAME
			+ " text not null, "
			+ KEY_USER_EMAIL
			+ " text not null, "
			+ KEY_USERNAME
			+ " text not null, "
			+ KEY_BOOTH_NAME
			+ " text not null, "
			+ KEY_BOOTH_CODE
			+ " text not null, "
			+ KEY_BOOTH_PARENT
			+ " text not null, "
			+ KEY_FLOOR_PLAN_ID
			+ " text not null, "
			+ KEY_BOOTH_CO_X
			+ " text not null, "
			+ KEY_BOOTH_CO_Y
			+ " text not null, "
			+ KEY_SUBMITTED_VALUE
			+ " text not null, "
			+ KEY_EXHIBITOR_LISTING_TYPE
			+ " text not null, "
			+ KEY_ORGANISER_NAME
			+ " text not null, "
			+ KEY_BOOTH_ID
			+ " text not null, "
			+ KEY_BOOTH_LOCATION_NAME
			+ " text not null, "
			+ KEY_COMPANY_NAME
			+ " text not null, "
			+ KEY_ATTENDEE_INFORMATION
			+ " text not null, "
			+ KEY_COMPANY_DESCRIPTION
			+ " text not null, "
			+ KEY_COMPANY_LOGO
			+ " text not null, "
			+ KEY_WEBSITE
			+ " text not null, "
			+ KEY_BOOTH_WIDTH
			+ " text not null, "
			+ KEY_BOOTH_HEIGHT
			+ " text not null "
			+ ");";
			
	    /**
	     * Writable handle shared by every method; it stays null until open() runs.
	     */
	    private SQLiteDatabase db;
		private final Context context;
	    private DatabaseHelper exhibitorDBHelper;
	 
	    /**
	     * Only builds the helper; no database file is opened or created until open().
	     */
	    public ExhibitorListingDBAdapter_v2(Context ctx) {
	        this.context = ctx;
	        exhibitorDBHelper = new DatabaseHelper(context);
	    }
	     
	    //---Opens the database---
	    public ExhibitorListingDBAdapter_v2 open() {
	        // The first call creates the file and tables through onCreate, or rebuilds them
	        // through onUpgrade when the stored version is older; later calls return the same
	        // handle while the helper stays open.
	        db = exhibitorDBHelper.getWritableDatabase();
	        return this;
	    }
	 
	    //---closes the database---    
	    public void close() {
	        // Closes the handle held by the helper; db still points to it afterwards, so any
	        // method called after close() needs a fresh open().
	        exhibitorDBHelper.close();
	    }
	    
	    /**
	     * Creates or rebuilds the schema of EXHIBITOR_LISTING_DB_NAME at
	     * EXHIBITOR_LISTING_DB_VERSION.
	     */
	    private static class DatabaseHelper extends SQLiteOpenHelper {
	        
	        DatabaseHelper(Context context) {
	            super(context, EXHIBITOR_LISTING_DB_NAME, null, EXHIBITOR_LISTING_DB_VERSION);
	        }

	        @Override
	        public void onCreate(SQLiteDatabase db) {
				// Both tables are created on first open; a new table has to be added here and
				// dropped in onUpgrade.
				db.execSQL(EXHIBITOR_LISTING_DB_CREATE_SQL);
				db.execSQL(EXHIBITOR_FILTER_DB_CREATE_SQL);
	        }
	         
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, 
	        int newVersion) {
				// oldVersion and newVersion are ignored: any upgrade drops both tables and
				// recreates them empty, and they are refilled only by the insert methods.
				db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_LISTING_DB_INFO_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_FILTER_DB_TABLE);
	            onCreate(db);
	        }
	    }
	    
	    // for exhibitor listing
	    public String insertUpdateExhibitorListingWithAPIResult(String event_id, String tempType) {
			// One transaction covers every row of the response, so the writes are committed
			// together in the finally block instead of each INSERT committing on its own.
			db.beginTransaction();
			try {
			
			// The input comes from a static field rather than a parameter; it must hold the
			// listing response before this call, and nothing here clears it.
			String json         = LocalVariable_V2.exhibitorListingResult;
			
			String jsonAPIStatus = "null";
			
			// Each field starts as the text "null", the sentinel stored whenever a value cannot be
			// read.
			String exhibitor_listing_id = "null";
			String attendee_type_name = "null";
			String username = "null";
			String user_email = "null";
			String booth_name = "null";
			String booth_code = "null";
			String booth_parent = "null";
			String floor_plan_id = "null";
			String booth_co_x = "null";
			String booth_co_y = "null";
			String submitted_value = "null";
			String exhibitor_listing_type = "null";
			// tmpType starts as the caller's tempType and is used whenever an item has no readable
			// type key.
			String tmpType = tempType;
			String booth_id = "null";
			String booth_location_name = "null";
			String company_name = "null";
			String attendee_information = "null";
			String company_description = "null";
			String company_logo = "null";
			String website = "null";
			String booth_width = "null";
			String booth_height = "null";
			
			String query = "";
			SQLiteStatement stmt;

			// Returned to the caller: "store_success" unless the top-level JSON fails to parse or
			// lacks status or result, which gives "store_failed".
			String result_store = "store_success";
			                     
			try {
				 JSONObject jsonObj = new JSONObject(json);
				 jsonAPIStatus = jsonObj.getString("status");

				 // Any other status, for example "404", skips the loop, writes nothing and still
				 // returns "store_success".
				 if(jsonAPIStatus.equals("200")){
					 // get json array result
					 JSONArray jsonArr = jsonObj.getJSONArray("result");
					 
					 // Every field is read in its own try, so a missing key affects only that
					 // field. Each try either assigns a value or the sentinel, so nothing carries
					 // over from the previous item.
					 for (int h=0; h < jsonArr.length();h++) {
						 // get exhibitor_listing
						 try {
							 // getString throws JSONException when the key is absent, and the
							 // catch turns that into the sentinel.
							 exhibitor_listing_id = jsonArr.getJSONObject(h).getString("id").toString();
						 } catch (JSONException e) {
							 exhibitor_listing_id = "null";
						 }

						 // get attendee_type_name
						 try {
							 attendee_type_name = jsonArr.getJSONObject(h).getString("attendee_type_name").toString();
						 } catch (JSONException e) {
							 attendee_type_name = "null";
						 }
						 
						// get username
						try {
							username = jsonArr.getJSONObject(h).getString("user_name").toString();
						} catch (JSONException e) {
							username = "null";
						}
						
						// get user_email
						try {
							user_email = jsonArr.getJSONObject(h).getString("user_email").toString();
						} catch (JSONException e) {
							user_email = "null";
						}
						
						// get booth_id
						try {
							booth_id = jsonArr.getJSONObject(h).getString("booth_id").toString();
						} catch (JSONException e) {
							booth_id = "null";
						}
						 
						 // get submitted_value array
						 exhibitor_listing_type = "null";
						 // Scans submitted_value for the first entry whose field_type_id is "21"
						 // and keeps its field_value; with no such entry or no array at all, the
						 // value stays "null".
						 try {
							 JSONArray jsonArr2 = jsonArr.getJSONObject(h).getJSONArray("submitted_value");
							 
							 for (int i=0;i<jsonArr2.length();i++) {
								    try {
									    JSONObject c2 = jsonArr2.getJSONObject(i);
									    // get exhibitor_listing_type
									    if (c2.getString("field_type_id").equals("21")) {
									    	// Example: entries with field_type_id "5" then "21"
									    	// with field_value "X" set the value to X and stop the
									    	// scan, so a later "21" entry is never read.
									    	exhibitor_listing_type = c2.getString("field_value");
									    	break;
									    } else {
									    	exhibitor_listing_type = "null";
									    }
								    } catch (JSONException e) {
								    	// An entry that is not an object or has no field_type_id
								    	// is logged and skipped, and the scan goes on with the
								    	// next entry.
								    	e.printStackTrace();
								    }
							}
							 
						} catch (JSONException e) {
							exhibitor_listing_type = "null";
						}
						 
						 // get booth_name
						 try {
							 booth_name = jsonArr.getJSONObject(h).getString("booth_name").toString();
						 } catch (JSONException e) {
							 booth_name = "null";
						 }
						 
						// get booth_location_name
						try {
							booth_location_name = jsonArr.getJSONObject(h).getString("booth_location_name").toString();
						} catch (JSONException e) {
							booth_location_name = "null";
						}
						 
						 // get booth_code
						 try {
							 booth_code = jsonArr.getJSONObject(h).getString("booth_code").toString();
						 } catch (JSONException e) {
							 booth_code = "null";
						 }
						 
						 // get booth_parent
						 try {
							 booth_parent = jsonArr.getJSONObject(h).getString("booth_parent").toString();
						 } catch (JSONException e) {
							 booth_parent = "null";
						 }
						 
						 // get floor_plan_id
						 try {
							 floor_plan_id = jsonArr.getJSONObject(h).getString("floor_plan_id").toString();
						 } catch (JSONException e) {
							 floor_plan_id = "null";
						 }
						 
						 // get booth_co_x
						 try {
							 booth_co_x = jsonArr.getJSONObject(h).getString("booth_coordinate_x").toString();
						 } catch (JSONException e) {
							 booth_co_x = "null";
						 }
						 
						 // get booth_co_y
						 try {
							 booth_co_y = jsonArr.getJSONObject(h).getString("booth_coordinate_y").toString();
						 } catch (JSONException e) {
							 booth_co_y = "null";
						 }
						 
						 // get submitted_value
						 try {
							 // The whole submitted_value array is stored as its JSON text,
							 // independent of the type scan above.
							 submitted_value = jsonArr.getJSONObject(h).getJSONArray("submitted_value").toString();
						 } catch (JSONException e) {
							 submitted_value = "null";
						 }
						 
						 // get exhibitor type, falling back to the given type
						 try {
							 // The item's type key overrides the tempType argument for this row
							 // only; the next item starts again from tempType when it has no type
							 // key.
							 tmpType = jsonArr.getJSONObject(h).getString("type").toString();
						 } catch (JSONException e) {
							 tmpType = tempType;
						 }
						 
						// get company_name
						 try {
							 company_name = jsonArr.getJSONObject(h).getString("company_name").toString();
						 } catch (JSONException e) {
							 company_name = "null";
						 }
						 
						// get attendee_information
						 try {
							 attendee_information = jsonArr.getJSONObject(h).getString("attendee_information").toString();
						 } catch (JSONException e) {
							 attendee_information = "null";
						 }

						// get company_description
						 try {
							 company_description = jsonArr.getJSONObject(h).getString("company_description").toString();
						 } catch (JSONException e) {
							 company_description = "null";
						 }
						 
						// get company_logo
						 try {
							 company_logo = jsonArr.getJSONObject(h).getString("company_logo").toString();
						 } catch (JSONException e) {
							 company_logo = "null";
						 }
						 
						// get website
						 try {
							 website = jsonArr.getJSONObject(h).getString("website").toString();
						 } catch (JSONException e) {
							 website = "null";
						 }
						 
						// get booth_width
						 try {
							 // The JSON keys booth_floor_plan_width and booth_floor_plan_height
							 // feed the booth_width and booth_height columns.
							 booth_width = jsonArr.getJSONObject(h).getString("booth_floor_plan_width").toString();
						 } catch (JSONException e) {
							 booth_width = "null";
						 }
						 
						// get booth_height
						 try {
							 booth_height = jsonArr.getJSONObject(h).getString("booth_floor_plan_height").toString();
						 } catch (JSONException e) {
							 booth_height = "null";
						 }

						// The first value is a subquery that returns the existing row id for this
						// listing id, or NULL when there is none. With NULL, AUTOINCREMENT assigns
						// a new id; with an id, INSERT OR REPLACE overwrites that row in place.
						// Example: listing "17" stored as _id 5 is rewritten as _id 5. The match
						// ignores event_id, so the same listing id under another event is
						// overwritten with the new event id. ?1 appears twice, and the plain ?
						// placeholders take the numbers 2 to 23 in order.
						query = "INSERT OR REPLACE INTO "
									+ EXHIBITOR_LISTING_DB_INFO_TABLE
									+ " ("
									+ KEY_EXHIBITOR_LISTING_ROW_ID + ","
									+ KEY_EXHIBITOR_LISTING_ID + ","
									+ KEY_EVENT_ID + ","
									+ KEY_ATTENDEE_TYPE_NAME + ","
									+ KEY_USERNAME + ","
									+ KEY_USER_EMAIL + ","
									+ KEY_BOOTH_NAME + ","
									+ KEY_BOOTH_CODE + ","
									+ KEY_BOOTH_PARENT + ","
									+ KEY_FLOOR_PLAN_ID + ","
									+ KEY_BOOTH_CO_X + ","
									+ KEY_BOOTH_CO_Y + ","
									+ KEY_SUBMITTED_VALUE + ","
									+ KEY_EXHIBITOR_LISTING_TYPE + ","
									+ KEY_ORGANISER_NAME + ","
									+ KEY_BOOTH_ID + ","
									+ KEY_BOOTH_LOCATION_NAME + ","
									+ KEY_COMPANY_NAME + ","
									+ KEY_ATTENDEE_INFORMATION + ","
									+ KEY_COMPANY_DESCRIPTION + ","
									+ KEY_COMPANY_LOGO + ","
									+ KEY_WEBSITE + ","
									+ KEY_BOOTH_WIDTH + ","
									+ KEY_BOOTH_HEIGHT
									+ ") VALUES ( (SELECT "
									+ KEY_EXHIBITOR_LISTING_ROW_ID + " FROM "
									+ EXHIBITOR_LISTING_DB_INFO_TABLE + " WHERE "
									+ KEY_EXHIBITOR_LISTING_ID + " = ?1"
									+ "), "
									+ "?1,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

								// The statement is compiled for each item, bound from scratch and
								// closed after it runs.
								stmt = db.compileStatement(query);
								stmt.clearBindings();

								// Bind positions reuse the COL_ constants.
								// COL_EXHIBITOR_LISTING_ID is 1, filling ?1 both in the subquery
								// and in the listing id column, and COL_BOOTH_HEIGHT is 23, the
								// last placeholder.
								stmt.bindString(COL_EXHIBITOR_LISTING_ID, exhibitor_listing_id);
								
								// bindString throws IllegalArgumentException for null, so event_id
								// must be non-null. That exception is not a JSONException, so it
								// skips setTransactionSuccessful and the whole batch is rolled
								// back.
								stmt.bindString(COL_EVENT_ID, event_id);
								
								stmt.bindString(COL_ATTENDEE_TYPE_NAME, attendee_type_name);
								
								stmt.bindString(COL_USERNAME, username);
								
								stmt.bindString(COL_USER_EMAIL, user_email);
								
								stmt.bindString(COL_BOOTH_NAME, booth_name);
								
								stmt.bindString(COL_BOOTH_CODE, booth_code);
								
								stmt.bindString(COL_BOOTH_PARENT, booth_parent);
								
								stmt.bindString(COL_FLOOR_PLAN_ID, floor_plan_id);
								
								stmt.bindString(COL_BOOTH_CO_X, booth_co_x);
								
								stmt.bindString(COL_BOOTH_CO_Y, booth_co_y);
								
								stmt.bindString(COL_SUBMITTED_VALUE, submitted_value);
								
								// Holds the type key or the tempType fallback; a null tempType
								// with no type key in the item fails here the same way as a null
								// event_id.
								stmt.bindString(COL_EXHIBITOR_LISTING_TYPE, tmpType);
								
								// the organiser_name column holds the listing type taken from submitted_value
								stmt.bindString(COL_ORGANISER_NAME, exhibitor_listing_type);
								
								stmt.bindString(COL_BOOTH_ID, booth_id);
								
								stmt.bindString(COL_BOOTH_LOCATION_NAME, booth_location_name);
								
								stmt.bindString(COL_COMPANY_NAME, company_name);
								
								stmt.bindString(COL_ATTENDEE_INFORMATION, attendee_information);
								
								stmt.bindString(COL_COMPANY_DESCRIPTION, company_description);
								
								stmt.bindString(COL_COMPANY_LOGO, company_logo);
								
								stmt.bindString(COL_WEBSITE, website);
								
								stmt.bindString(COL_BOOTH_WIDTH, booth_width);
								
								stmt.bindString(COL_BOOTH_HEIGHT, booth_height);

								stmt.execute();
								stmt.close();
					 }			 
					 
				 }
				
			} catch (JSONException e) {
			    e.printStackTrace();
			    // Only the top-level parse, the status lookup or the result lookup can land here,
			    // and all of them run before any row is written.
			    result_store = "store_failed";
			}
			
			// Reached after a parse failure too, so the transaction commits whatever was written,
			// which on that path is nothing.
			db.setTransactionSuccessful();
			return result_store;
			} finally {
				// Runs on every exit. If setTransactionSuccessful was not reached, for example
				// after a SQLiteException from execute, every row of this call is rolled back.
				db.endTransaction();
			}
		}
	    
	    // for filter save
	    public String insertUpdateExhibitorFilterWithAPIResult(String event_id) {
			// All filter rows from one response share one transaction and are committed or rolled
			// back together, as in the listing insert.
			db.beginTransaction();
			try {
			
			// Reads the filter response from a static field that must be set before this call.
			String json         = LocalVariable_V2.exhibitorListingFilterResult;
			
			String jsonAPIStatus = "null";

			String exhibitor_listing_page_id = "null";
			String exhibitor_listing_page_name = "null";
			
			String query = "";
			SQLiteStatement stmt;

			String result_store = "store_success";
			
			String exhibitor_listing_filter_id = "null";
			String exhibitor_listing_filter_value = "null";
			String exhibitor_listing_filter_key = "null";
	
			try {
				 JSONObject jsonObj = new JSONObject(json);
				 jsonAPIStatus = jsonObj.getString("status");

				 // Only status "200" writes rows; any other status returns "store_success" with no
				 // changes.
				 if(jsonAPIStatus.equals("200")){
					 // get json array result
					 JSONArray jsonArr = jsonObj.getJSONArray("result");
					 
					 // Each result item is a page with page_id, page_name, a field_id array and a
					 // value object; one row is written per key of the value object.
					 for (int h=0; h < jsonArr.length();h++) {
						 
						// get exhibitor_listing_page_id
						try {
							exhibitor_listing_page_id = jsonArr.getJSONObject(h).getString("page_id").toString();
						} catch (JSONException e) {
							exhibitor_listing_page_id = "null";
						}
						 
						// get exhibitor_listing_page_name
						try {
							exhibitor_listing_page_name = jsonArr.getJSONObject(h).getString("page_name").toString();
						} catch (JSONException e) {
							exhibitor_listing_page_name = "null";
						}
						 
						String fieldKeyId;
						try {
							// get filter key and value
							JSONArray field_id  = jsonArr.getJSONObject(h).getJSONArray("field_id");
							// The field_id array and the value object are both required; without
							// either, no rows are written for this page.
							JSONObject filterObj = jsonArr.getJSONObject(h).getJSONObject("value");
							Iterator<String> keys = filterObj.keys();
							// fieldIdCount pairs the n-th key of the value object with the n-th
							// entry of field_id, counted afresh for each page.
							int fieldIdCount = 0; //reset
							
							//nested for filter key and id
							while( keys.hasNext() ){
								try{
									String key = keys.next();
									// Values that are objects or arrays are stored as their JSON
									// text through toString.
									String value = filterObj.get(key).toString();
						        	exhibitor_listing_filter_key = key; 
						        	exhibitor_listing_filter_value = value;
						        	// Pairing is by position in the order keys() returns the keys.
						        	// Example: value {"a":"x","b":"y"} with field_id ["10","11"]
						        	// gives the rows (10, a, x) and (11, b, y).
						        	fieldKeyId = field_id.getString(fieldIdCount);
						        	exhibitor_listing_filter_id = fieldKeyId;
						        	fieldIdCount++; //increment for next iteration
								}catch (Exception e) {
									exhibitor_listing_filter_key = "null"; 
						        	exhibitor_listing_filter_value = "null";
						        	exhibitor_listing_filter_id = "null";
								}
								
								// Existing rows are matched on field_id and event_id through ?4
								// and ?1, so a field keeps its row id across syncs of the same
								// event. Rows whose field_id fell back to "null" match each other,
								// so each one replaces the previous one for that event.
								query = "INSERT OR REPLACE INTO "
											+ EXHIBITOR_FILTER_DB_TABLE
											+ " ("
											+ KEY_EXHIBITOR_FILTER_ROW_ID + ","
											+ KEY_EXHIBITOR_FILTER_EVENT_ID + ","
											+ KEY_EXHIBITOR_FILTER_PAGE_ID + ","
											+ KEY_EXHIBITOR_FILTER_PAGE_NAME + ","
											+ KEY_EXHIBITOR_FILTER_FIELD_ID + ","
											+ KEY_EXHIBITOR_FILTER_FIELD_KEY + ","
											+ KEY_EXHIBITOR_FILTER_FIELD_VALUE
											+ ") VALUES ( (SELECT "
											+ KEY_EXHIBITOR_FILTER_ROW_ID + " FROM "
											+ EXHIBITOR_FILTER_DB_TABLE + " WHERE "
											+ KEY_EXHIBITOR_FILTER_FIELD_ID + " = ?4 AND " + KEY_EXHIBITOR_FILTER_EVENT_ID + " = ?1"
											+ "), "
											+ "?1,?2,?3,?4,?5,?6);";
				
									stmt = db.compileStatement(query);
									stmt.clearBindings();
									
									// COL_EXHIBITOR_FILTER_EVENT_ID is 1, so event_id fills ?1
									// both in the subquery and in the event_id column; it must be
									// non-null, since bindString rejects null.
									stmt.bindString(COL_EXHIBITOR_FILTER_EVENT_ID, event_id);
									
									stmt.bindString(COL_EXHIBITOR_FILTER_PAGE_ID, exhibitor_listing_page_id);
									
									stmt.bindString(COL_EXHIBITTOR_FILTER_PAGE_NAME, exhibitor_listing_page_name);
									
									// Position 4 serves both the field_id column and the field_id
									// match in the subquery.
									stmt.bindString(COL_EXHIBITOR_FILTER_FIELD_ID, exhibitor_listing_filter_id);
									
									stmt.bindString(COL_EXHIBITOR_FILTER_FIELD_KEY, exhibitor_listing_filter_key);
									
									stmt.bindString(COL_EXHIBITOR_FILTER_FIELD_VALUE, exhibitor_listing_filter_value);
		
									stmt.execute();
									stmt.close();

						        }
						} catch (JSONException e) {
							// skip this page and go on with the next one
							e.printStackTrace();
						}
					 }		
				 }
			} catch (JSONException e) {
			    e.printStackTrace();
			    // Only the top-level parse, the status lookup or the result lookup land here,
			    // before any row of this call is written.
			    result_store = "store_failed";
			}
			
			// Marked successful on both outcomes, so the finally block commits.
			db.setTransactionSuccessful();
			return result_store;
			} finally {
				db.endTransaction();
			}
		}
	    
	    // get all exhibitor listing by event id
		public Cursor getExhbitorListingByEventId(String event_id) {
			// Returns every listing row of the event, with columns in ALL_EXHIBITOR_LISTING_KEYS
			// order; the caller must close the cursor.
			String where = KEY_EVENT_ID + " = ?";
			// Distinct has no effect here, because the projection includes the primary key and no
			// two rows share it.
			Cursor c = db.query(true, EXHIBITOR_LISTING_DB_INFO_TABLE,
					ALL_EXHIBITOR_LISTING_KEYS, where, new String[] { event_id }, null, null, null, null);
			if (c != null) {
				// Moves to the first row, but the result of moveToFirst is dropped; on an empty
				// result callers must check getCount() before reading a column.
				c.moveToFirst();
			}
			return c;
		}
		
		// delete all exhibitor list by evenid
		public boolean deleteExhibitorListingByEventId(String event_id) {
			String where = KEY_EVENT_ID + "=?";
			// Returns true when at least one row was removed, and false when the event had none.
			return db.delete(EXHIBITOR_LISTING_DB_INFO_TABLE, where, new String[] { event_id }) != 0;
		}
		
		// get exhibitor_listing by exhibitor_listing_id
		public Cursor getExhibitorListingByExhibitorListingId(String exhibitor_listing_id) {
			// Matches on listing id alone, so rows with that id under any event are returned.
			String where = KEY_EXHIBITOR_LISTING_ID + "=?";
			Cursor c = db.query(true, EXHIBITOR_LISTING_DB_INFO_TABLE,
					ALL_EXHIBITOR_LISTING_KEYS, where, new String[] { exhibitor_listing_id }, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
			}
			return c;
		}
		
		// get exhibitor_listing by eventid and exhibitor_listing_id
		public Cursor getExhibitorListingByEventIdExhibitorListingId(
				String event_id, String exhibitor_listing_id) {
			// The same lookup as by listing id, narrowed to one event.
			String where = KEY_EVENT_ID + "=? AND "
					+ KEY_EXHIBITOR_LISTING_ID + "=?";
			Cursor c = db.query(true, EXHIBITOR_LISTING_DB_INFO_TABLE,
					ALL_EXHIBITOR_LISTING_KEYS, where, new String[] { event_id, exhibitor_listing_id }, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
			}
			return c;
		}

		/**
		 * search exhibitor by company name or booth location name
		 */
		public Cursor getExhibitorListingByEventIdExhibitorName(String event_id, String exhibitor_name) {
			// The event must match, and the name only has to occur in company_name or
			// booth_location_name; the parentheses keep the OR inside the event condition.
			String where = KEY_EVENT_ID + " =?" + " AND (" + KEY_COMPANY_NAME + " like ?" + " OR " + KEY_BOOTH_LOCATION_NAME + " like ?" + ")";
			// Wraps the input in % for a substring match, for example "tech" matches "Biotech
			// Ltd". SQLite LIKE ignores ASCII case by default, any % or _ in the input also act as
			// wildcards, and a null name becomes the pattern "%null%".
			String pattern = "%" + exhibitor_name + "%";

			Cursor c = db.query(true, EXHIBITOR_LISTING_DB_INFO_TABLE,
					ALL_EXHIBITOR_LISTING_KEYS, where, new String[] { event_id, pattern, pattern }, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
			}
			return c;
		}
		
		/*
		 * for sub exhibitor listing
		 * get booth details by booth parent
		 */
		public Cursor getSubExhibitorDetailByEeventIdExhibitorParentId(String event_id, String exhibitor_parent) {
			// Returns the rows of the event whose booth_parent equals the given value.
			String where = KEY_EVENT_ID + "=? AND " + KEY_BOOTH_PARENT + "=?";
			
			Cursor c = db.query(true, EXHIBITOR_LISTING_DB_INFO_TABLE,
					ALL_EXHIBITOR_LISTING_KEYS, where, new String[] { event_id, exhibitor_parent }, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
			}
			return c;
		}

		/**
		 * methods for filter
		 */
		// get all exhibitor filters by event id
		public Cursor getExhibitorFilterByEventId(String event_id) {
			// Uses KEY_EVENT_ID on the filter table; its text matches the filter table's event_id
			// column.
			String where = KEY_EVENT_ID + " = ?";
			Cursor c = db.query(true, EXHIBITOR_FILTER_DB_TABLE,
					ALL_EXHIBITOR_FILTER_KEYS, where, new String[] { event_id }, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
			}
			return c;
		}
		
		/**
		 * for map
		 */
		public Cursor getExhibitorByEvenIdByPosBySize(String event_id) {
			// Keeps only rows with both coordinates present. The double-quoted "null" names no
			// column, so SQLite reads it as the text null, and rows that stored the sentinel are
			// excluded.
			String where = KEY_EVENT_ID + " = ?" + " AND " + KEY_BOOTH_CO_X + " <> " + "\"" + "null" + "\"" + " AND " + KEY_BOOTH_CO_Y + " <> " + "\"" + "null" + "\"";
			
			Cursor c = db.query(true, EXHIBITOR_LISTING_DB_INFO_TABLE,
					ALL_EXHIBITOR_LISTING_KEYS, where, new String[] { event_id }, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
			}
			return c;
		}

		// delete all exhibitor filters by event id
		public boolean deleteExhibitorFilterByEventId(String event_id) {
			String where = KEY_EVENT_ID + "=?";
			// Same result as the listing delete: true only if rows were removed.
			return db.delete(EXHIBITOR_FILTER_DB_TABLE, where, new String[] { event_id }) != 0;
		}
		
		/**
		 * Repeats insertUpdateExhibitorListingWithAPIResult step for step, with the same source
		 * field, sentinel handling, upsert by listing id and result strings; a change to one has
		 * to be made in the other to keep the stored rows alike.
		 */
		public String insertUpdateExhibitorListingWithAPIResult_v2(String event_id, String tempType) {
			db.beginTransaction();
			try {
			
			// Reads the same static listing response as the first listing insert.
			String json         = LocalVariable_V2.exhibitorListingResult;
			
			String jsonAPIStatus = "null";
			
			String exhibitor_listing_id = "null";
			String attendee_type_name = "null";
			String username = "null";
			String user_email = "null";
			String booth_name = "null";
			String booth_code = "null";
			String booth_parent = "null";
			String floor_plan_id = "null";
			String booth_co_x = "null";
			String booth_co_y = "null";
			String submitted_value = "null";
			String exhibitor_listing_type = "null";
			String tmpType = tempType;
			String booth_id = "null";
			String booth_location_name = "null";
			String company_name = "null";
			String attendee_information = "null";
			String company_description = "null";
			String company_logo = "null";
			String website = "null";
			String booth_width = "null";
			String booth_height = "null";
			
			String query = "";
			SQLiteStatement stmt;

			String result_store = "store_success";
			                     
			try {
				 JSONObject jsonObj = new JSONObject(json);
				 jsonAPIStatus = jsonObj.getString("status");

				 if(jsonAPIStatus.equals("200")){
					 // get json array result
					 JSONArray jsonArr = jsonObj.getJSONArray("result");
					 
					 // Each item yields one row upserted by listing id, exactly as in the first
					 // listing insert.
					 for (int h=0; h < jsonArr.length();h++) {
						 // get exhibitor_listing
						 try {
							 exhibitor_listing_id = jsonArr.getJSONObject(h).getString("id").toString();
						 } catch (JSONException e) {
							 exhibitor_listing_id = "null";
						 }

						 // get attendee_type_name
						 try {
							 attendee_type_name = jsonArr.getJSONObject(h).getString("attendee_type_name").toString();
						 } catch (JSONException e) {
							 attendee_type_name = "null";
						 }
						 
						// get username
						try {
							username = jsonArr.getJSONObject(h).getString("user_name").toString();
						} catch (JSONException e) {
							username = "null";
						}
						
						// get user_email
						try {
							user_email = jsonArr.getJSONObject(h).getString("user_email").toString();
						} catch (JSONException e) {
							user_email = "null";
						}
						
						// get booth_id
						try {
							booth_id = jsonArr.getJSONObject(h).getString("booth_id").toString();
						} catch (JSONException e) {
							booth_id = "null";
						}
						 
						 // get submitted_value array
						 exhibitor_listing_type = "null";
						 // Same type scan: the first submitted_value entry with field_type_id "21"
						 // wins, and otherwise the value is "null".
						 try {
							 JSONArray jsonArr2 = jsonArr.getJSONObject(h).getJSONArray("submitted_value");
							 
							 for (int i=0;i<jsonArr2.length();i++) {
								    try {
									    JSONObject c2 = jsonArr2.getJSONObject(i);
									    // get exhibitor_listing_type
									    if (c2.getString("field_type_id").equals("21")) {
									    	exhibitor_listing_type = c2.getString("field_value");
									    	break;
									    } else {
									    	exhibitor_listing_type = "null";
									    }
								    } catch (JSONException e) {
								    	e.printStackTrace();
								    }
							}
							 
						} catch (JSONException e) {
							exhibitor_listing_type = "null";
						}
						 
						 // get booth_name
						 try {
							 booth_name = jsonArr.getJSONObject(h).getString("booth_name").toString();
						 } catch (JSONException e) {
							 booth_name = "null";
						 }
						 
						// get booth_location_name
						try {
							booth_location_name = jsonArr.getJSONObject(h).getString("booth_location_name").toString();
						} catch (JSONException e) {
							booth_location_name = "null";
						}
						 
						 // get booth_code
						 try {
							 booth_code = jsonArr.getJSONObject(h).getString("booth_code").toString();
						 } catch (JSONException e) {
							 booth_code = "null";
						 }
						 
						 // get booth_parent
						 try {
							 booth_parent = jsonArr.getJSONObject(h).getString("booth_parent").toString();
						 } catch (JSONException e) {
							 booth_parent = "null";
						 }
						 
						 // get floor_plan_id
						 try {
							 floor_plan_id = jsonArr.getJSONObject(h).getString("floor_plan_id").toString();
						 } catch (JSONException e) {
							 floor_plan_id = "null";
						 }
						 
						 // get booth_co_x
						 try {
							 booth_co_x = jsonArr.getJSONObject(h).getString("booth_coordinate_x").toString();
						 } catch (JSONException e) {
							 booth_co_x = "null";
						 }
						 
						 // get booth_co_y
						 try {
							 booth_co_y = jsonArr.getJSONObject(h).getString("booth_coordinate_y").toString();
						 } catch (JSONException e) {
							 booth_co_y = "null";
						 }
						 
						 // get submitted_value
						 try {
							 submitted_value = jsonArr.getJSONObject(h).getJSONArray("submitted_value").toString();
						 } catch (JSONException e) {
							 submitted_value = "null";
						 }
						 
						 // get exhibitor type, falling back to the given type
						 try {
							 tmpType = jsonArr.getJSONObject(h).getString("type").toString();
						 } catch (JSONException e) {
							 tmpType = tempType;
						 }
						 
						// get company_name
						 try {
							 company_name = jsonArr.getJSONObject(h).getString("company_name").toString();
						 } catch (JSONException e) {
							 company_name = "null";
						 }
						 
						// get attendee_information
						 try {
							 attendee_information = jsonArr.getJSONObject(h).getString("attendee_information").toString();
						 } catch (JSONException e) {
							 attendee_information = "null";
						 }

						// get company_description
						 try {
							 company_description = jsonArr.getJSONObject(h).getString("company_description").toString();
						 } catch (JSONException e) {
							 company_description = "null";
						 }
						 
						// get company_logo
						 try {
							 company_logo = jsonArr.getJSONObject(h).getString("company_logo").toString();
						 } catch (JSONException e) {
							 company_logo = "null";
						 }
						 
						// get website
						 try {
							 website = jsonArr.getJSONObject(h).getString("website").toString();
						 } catch (JSONException e) {
							 website = "null";
						 }
						 
						// get booth_width
						 try {
							 booth_width = jsonArr.getJSONObject(h).getString("booth_floor_plan_width").toString();
						 } catch (JSONException e) {
							 booth_width = "null";
						 }
						 
						// get booth_height
						 try {
							 booth_height = jsonArr.getJSONObject(h).getString("booth_floor_plan_height").toString();
						 } catch (JSONException e) {
							 booth_height = "null";
						 }

						// The subquery keeps an existing row id for the listing id; ?1 repeats,
						// and the plain ? placeholders become 2 to 23.
						query = "INSERT OR REPLACE INTO "
									+ EXHIBITOR_LISTING_DB_INFO_TABLE
									+ " ("
									+ KEY_EXHIBITOR_LISTING_ROW_ID + ","
									+ KEY_EXHIBITOR_LISTING_ID + ","
									+ KEY_EVENT_ID + ","
									+ KEY_ATTENDEE_TYPE_NAME + ","
									+ KEY_USERNAME + ","
									+ KEY_USER_EMAIL + ","
									+ KEY_BOOTH_NAME + ","
									+ KEY_BOOTH_CODE + ","
									+ KEY_BOOTH_PARENT + ","
									+ KEY_FLOOR_PLAN_ID + ","
									+ KEY_BOOTH_CO_X + ","
									+ KEY_BOOTH_CO_Y + ","
									+ KEY_SUBMITTED_VALUE + ","
									+ KEY_EXHIBITOR_LISTING_TYPE + ","
									+ KEY_ORGANISER_NAME + ","
									+ KEY_BOOTH_ID + ","
									+ KEY_BOOTH_LOCATION_NAME + ","
									+ KEY_COMPANY_NAME + ","
									+ KEY_ATTENDEE_INFORMATION + ","
									+ KEY_COMPANY_DESCRIPTION + ","
									+ KEY_COMPANY_LOGO + ","
									+ KEY_WEBSITE + ","
									+ KEY_BOOTH_WIDTH + ","
									+ KEY_BOOTH_HEIGHT
									+ ") VALUES ( (SELECT "
									+ KEY_EXHIBITOR_LISTING_ROW_ID + " FROM "
									+ EXHIBITOR_LISTING_DB_INFO_TABLE + " WHERE "
									+ KEY_EXHIBITOR_LISTING_ID + " = ?1"
									+ "), "
									+ "?1,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

								stmt = db.compileStatement(query);
								stmt.clearBindings();

								// The COL_ constants serve as bind positions, as in the first
								// listing insert; null arguments make bindString throw and roll
								// the batch back.
								stmt.bindString(COL_EXHIBITOR_LISTING_ID, exhibitor_listing_id);
								
								stmt.bindString(COL_EVENT_ID, event_id);
								
								stmt.bindString(COL_ATTENDEE_TYPE_NAME, attendee_type_name);
								
								stmt.bindString(COL_USERNAME, username);
								
								stmt.bindString(COL_USER_EMAIL, user_email);
								
								stmt.bindString(COL_BOOTH_NAME, booth_name);
								
								stmt.bindString(COL_BOOTH_CODE, booth_code);
								
								stmt.bindString(COL_BOOTH_PARENT, booth_parent);
								
								stmt.bindString(COL_FLOOR_PLAN_ID, floor_plan_id);
								
								stmt.bindString(COL_BOOTH_CO_X, booth_co_x);
								
								stmt.bindString(COL_BOOTH_CO_Y, booth_co_y);
								
								stmt.bindString(COL_SUBMITTED_VALUE, submitted_value);
								
								stmt.bindString(COL_EXHIBITOR_LISTING_TYPE, tmpType);
								
								// the organiser_name column holds the listing type taken from submitted_value
								stmt.bindString(COL_ORGANISER_NAME, exhibitor_listing_type);
								
								stmt.bindString(COL_BOOTH_ID, booth_id);
								
								stmt.bindString(COL_BOOTH_LOCATION_NAME, booth_location_name);
								
								stmt.bindString(COL_COMPANY_NAME, company_name);
								
								stmt.bindString(COL_ATTENDEE_INFORMATION, attendee_information);
								
								stmt.bindString(COL_COMPANY_DESCRIPTION, company_description);
								
								stmt.bindString(COL_COMPANY_LOGO, company_logo);
								
								stmt.bindString(COL_WEBSITE, website);
								
								stmt.bindString(COL_BOOTH_WIDTH, booth_width);
								
								stmt.bindString(COL_BOOTH_HEIGHT, booth_height);

								stmt.execute();
								stmt.close();
					 }			 
					 
				 }
				
			} catch (JSONException e) {
			    e.printStackTrace();
			    result_store = "store_failed";
			}
			
			// Commits even after a top-level parse failure, when nothing has been written.
			db.setTransactionSuccessful();
			return result_store;
			} finally {
				db.endTransaction();
			}
		}
		
		/**
		 * Refreshes the detail columns of a listing that is already stored. It reads a single
		 * object rather than a status and result envelope, and it only updates rows, never inserts
		 * them.
		 */
		public String insertUpdateExhibitorDetailWithAPIResult_v2(String event_id, String tempType) {
			db.beginTransaction();
			try {
			
			// The input is the detail response held in another static field, read as one JSON
			// object with the listing fields at its top level.
			String json         = LocalVariable_V2.exhibitorDetailResult;
			
			String exhibitor_listing_id = "null";
			String attendee_type_name = "null";
			String username = "null";
			String user_email = "null";
			String booth_name = "null";
			String booth_code = "null";
			String booth_parent = "null";
			String floor_plan_id = "null";
			String booth_co_x = "null";
			String booth_co_y = "null";
			String submitted_value = "null";
			String booth_id = "null";
			String booth_location_name = "null";

			String result_store = "store_success";
			                     
			try {
				 // There is no status check here; a parse failure of the object goes to the catch
				 // and returns "store_failed".
				 JSONObject jsonObj = new JSONObject(json);
				 
				// get exhibitor_listing
				try {
					// If id is missing, the sentinel "null" becomes the update key, so only rows
					// stored with the listing id "null" would change.
					exhibitor_listing_id = jsonObj.getString("id").toString();
				} catch (JSONException e) {
					exhibitor_listing_id = "null";
				}

				// get attendee_type_name
				try {
					attendee_type_name = jsonObj.getString("attendee_type_name").toString();
				} catch (JSONException e) {
					attendee_type_name = "null";
				}

				// get username
				try {
					username = jsonObj.getString("user_name").toString();
				} catch (JSONException e) {
					username = "null";
				}

				// get user_email
				try {
					user_email = jsonObj.getString("user_email").toString();
				} catch (JSONException e) {
					user_email = "null";
				}

				// get booth_id
				try {
					booth_id = jsonObj.getString("booth_id").toString();
				} catch (JSONException e) {
					booth_id = "null";
				}

				// get booth_name
				try {
					booth_name = jsonObj.getString("booth_name").toString();
				} catch (JSONException e) {
					booth_name = "null";
				}

				// get booth_location_name
				try {
					booth_location_name = jsonObj.getString(
							"booth_location_name").toString();
				} catch (JSONException e) {
					booth_location_name = "null";
				}

				// get booth_code
				try {
					booth_code = jsonObj.getString("booth_code").toString();
				} catch (JSONException e) {
					booth_code = "null";
				}

				// get booth_parent
				try {
					booth_parent = jsonObj.getString("booth_parent").toString();
				} catch (JSONException e) {
					booth_parent = "null";
				}

				// get floor_plan_id
				try {
					floor_plan_id = jsonObj.getString("floor_plan_id")
							.toString();
				} catch (JSONException e) {
					floor_plan_id = "null";
				}

				// get booth_co_x
				try {
					booth_co_x = jsonObj.getString("booth_coordinate_x")
							.toString();
				} catch (JSONException e) {
					booth_co_x = "null";
				}

				// get booth_co_y
				try {
					booth_co_y = jsonObj.getString("booth_coordinate_y")
							.toString();
				} catch (JSONException e) {
					booth_co_y = "null";
				}

				// get submitted_value
				try {
					// submitted_value is stored as the array's JSON text. No type scan runs here,
					// so exhibitor_listing_type and organiser_name keep whatever the listing
					// insert wrote.
					submitted_value = jsonObj.getJSONArray("submitted_value")
							.toString();
				} catch (JSONException e) {
					submitted_value = "null";
				}
				
				// Only these twelve columns are written. Company name, logo, website, description,
				// attendee information, type, organiser name and booth size keep their stored
				// values.
				ContentValues cv = new ContentValues();
				cv.put(KEY_USERNAME, username);
				cv.put(KEY_USER_EMAIL, user_email);
				cv.put(KEY_BOOTH_NAME, booth_name);
				cv.put(KEY_BOOTH_CODE, booth_code);
				cv.put(KEY_BOOTH_PARENT, booth_parent);
				cv.put(KEY_FLOOR_PLAN_ID, floor_plan_id);
				cv.put(KEY_BOOTH_CO_X, booth_co_x);
				cv.put(KEY_BOOTH_CO_Y, booth_co_y);
				cv.put(KEY_SUBMITTED_VALUE, submitted_value);
				cv.put(KEY_BOOTH_ID, booth_id);
				cv.put(KEY_BOOTH_LOCATION_NAME, booth_location_name);
				cv.put(KEY_ATTENDEE_TYPE_NAME, attendee_type_name);

				// Matches by listing id only, so every stored row with that id is updated
				// regardless of its event.
				String queryWhereClause = KEY_EXHIBITOR_LISTING_ID
						+ " = ?";
				
				// When no row matches, update changes nothing and the method still returns
				// "store_success", since the row count is not checked.
				db.update(EXHIBITOR_LISTING_DB_INFO_TABLE, cv, queryWhereClause, new String[] { exhibitor_listing_id });
				
			} catch (JSONException e) {
			    e.printStackTrace();
			    result_store = "store_failed";
			}
			
			// Commits the single update made inside the transaction.
			db.setTransactionSuccessful();
			return result_store;
			} finally {
				db.endTransaction();
			}
		}
}
