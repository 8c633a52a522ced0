/*
 * Stores event floor plans in a local SQLite database and reads them back by event id or by floor
 * plan id. The caller constructs the adapter and calls open(), which sets the db field that every
 * other method uses. insertUpdateFLoorPlan() then copies the JSON text held in
 * LocalVariable_V2.floorPlanListResult into the table, and the two getters query it. close()
 * releases the helper. Rows are matched on the server floor plan id, so running the import again
 * overwrites rows with the same id instead of adding copies.
 */
package com.quaverix.isi.storage_v2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quaverix.isi.LocalVariable_V2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorPlanDBAdapter_v2
{
    public static final String KEY_FLOOR_PLAN_ROWID = "_id_floor_plan";
    public static final String KEY_FLOOR_PLAN_ID = "floor_plan_id";
    public static final String KEY_FLOOR_PLAN_EVENT_ID = "event_id";
    public static final String KEY_FLOOR_PLAN_NAME = "name";
    public static final String KEY_FLOOR_PLAN_IMAGE_URL = "image_url";
    public static final String KEY_FLOOR_PLAN_IS_DELETED = "is_deleted";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_ORDER = "_floor_plan_order";
    public static final String KEY_LAST_UPDATE = "last_order";


    /**
     * Each value is the position of its key in ALL_FLOOR_PLAN_KEYS, and both getters project
     * exactly that array, so cursor.getString(COL_FLOOR_PLAN_NAME) reads the name. If the array
     * order changes, these numbers must be changed to match.
     */
    public static final int COL_FLOOR_PLAN_ROWID = 0;
    public static final int COL_FLOOR_PLAN_ID = 1;
    public static final int COL_FLOOR_PLAN_EVENT_ID = 2;
    public static final int COL_FLOOR_PLAN_NAME = 3;
    public static final int COL_FLOOR_PLAN_IMAGE_URL = 4;
    public static final int COL_FLOOR_PLAN_IS_DELETED = 5;
    public static final int COL_WIDTH = 6;
    public static final int COL_HEIGHT = 7;
    public static final int COL_ORDER = 8;
    public static final int COL_LAST_UPDATE = 9;

    /**
     * This is the projection for every query in this class, and its order fixes the COL_ indexes
     * above.
     */
    public static final String[] ALL_FLOOR_PLAN_KEYS =
            new String[] {KEY_FLOOR_PLAN_ROWID, KEY_FLOOR_PLAN_ID ,KEY_FLOOR_PLAN_EVENT_ID,
                          KEY_FLOOR_PLAN_NAME,KEY_FLOOR_PLAN_IMAGE_URL,KEY_FLOOR_PLAN_IS_DELETED,KEY_WIDTH,
                          KEY_HEIGHT,KEY_ORDER,KEY_LAST_UPDATE};

    public static final String FLOOR_PLAN_TABLE = "floorPlanTable";
    public static final String FLOOR_PLAN_DB_NAME = "floorPlanDb";
    public static final int FLOOR_PLAN_DB_VERSION = 1;
    /**
     * Every column except the row id is not null, and bindString rejects a null value. For both
     * reasons the import writes the text "null" for missing JSON fields rather than a SQL NULL.
     */
    private  static final String FLOOR_PLAN_DB_CREATE_SQL =
            "create table " + FLOOR_PLAN_TABLE
                    + " (" + KEY_FLOOR_PLAN_ROWID + " integer primary key autoincrement, "

                    + KEY_FLOOR_PLAN_ID + " text not null, "
                    + KEY_FLOOR_PLAN_EVENT_ID + " text not null, "
                    + KEY_FLOOR_PLAN_NAME + " string not null, "
                    + KEY_FLOOR_PLAN_IMAGE_URL + " string not null, "
                    + KEY_FLOOR_PLAN_IS_DELETED + " string not null, "
                    + KEY_WIDTH + " string not null, "
                    + KEY_HEIGHT + " string not null, "
                    + KEY_ORDER + " string not null, "
                    + KEY_LAST_UPDATE + " string not null "

                    + ");";
    private static final String TAG = "FloorPlanDBAdapter";

    private final Context context;
    private DatabaseHelper floorPlanDBHelper;
    /**
     * This stays null until open() runs, so calling any data method first throws
     * NullPointerException.
     */
    private SQLiteDatabase db;


    public FloorPlanDBAdapter_v2(Context ctx) {
        this.context = ctx;
        floorPlanDBHelper = new DatabaseHelper(context);
    }

    //open database
    public FloorPlanDBAdapter_v2 open(){
        // On first use, getWritableDatabase creates the table through DatabaseHelper.onCreate.
        // When FLOOR_PLAN_DB_VERSION is raised, it rebuilds the table through onUpgrade.
        db = floorPlanDBHelper.getWritableDatabase();
        return this;
    }

    //close database
    public void close(){
        floorPlanDBHelper.close();
    }



    /**
     * Parses the cached response and upserts one row per element of its "result" array, all within
     * one transaction. Only the status string "200" leads to writes. Text that is not a JSON
     * object, or a missing "result" array, is printed and swallowed.
     */
    public void insertUpdateFLoorPlan(){
        db.beginTransaction();
        try {
        String existingResult = LocalVariable_V2.floorPlanListResult;
        try {

             JSONObject mainObject = new JSONObject(existingResult);
             switch (mainObject.getString("status")) {
                    case "200": {

                        try{

                            //retriving back main array
                            JSONArray arr2 = mainObject.getJSONArray("result");

                            //forloop the array within array
                            for (int i = 0; i < arr2.length(); i++) {

                                // Each field lookup has its own catch. A missing key therefore
                                // yields the text "null" for that field alone, and the rest of the
                                // element is still stored.
                                String floorPlanId;
                                try{

                                    floorPlanId = arr2.getJSONObject(i).getString("id");

                                }catch(JSONException e){
                                    // Elements without an "id" all share the key "null". Each such
                                    // element replaces the row written by the one before it, so
                                    // only the last one stays.
                                    floorPlanId = "null";
                                }

                                String eventId;
                                try{

                                    eventId = arr2.getJSONObject(i).getString("event_id");

                                }catch(JSONException e){
                                    eventId = "null";
                                }

                                String floorPlanName;
                                try{

                                    floorPlanName = arr2.getJSONObject(i).getString("name");

                                }catch(JSONException e){
                                    floorPlanName = "null";
                                }

                                // The display order is the element's position in the array, stored
                                // as text: the third element gets "2".
                                String orderId = String.valueOf(i);




                                String imageUrl;
                                String isDeleted;
                                String width;
                                String height;


                                // If "image" is missing or is not an object, all four image fields
                                // become "null" together. If it exists, each of its keys falls
                                // back on its own.
                                try {
                                    //json inside the array
                                    JSONObject json_o = arr2.getJSONObject(i).getJSONObject("image");

                                    try{

                                        imageUrl= json_o.getString("url");

                                    }catch(JSONException e){
                                        imageUrl = "null";

                                    }

                                    try{

                                        isDeleted= json_o.getString("is_deleted");

                                    }catch(JSONException e){
                                        isDeleted = "null";

                                    }

                                    try{

                                        width= json_o.getString("width");

                                    }catch(JSONException e){
                                        width = "null";

                                    }

                                    try{

                                        height= json_o.getString("height");



                                    }catch(JSONException e){
                                        e = e;
                                        height = "null";

                                    }




                                }catch(JSONException e){
                                    imageUrl = "null";
                                    isDeleted = "null";
                                    width = "null";
                                    height = "null";

                                }

                                // ?1 is used twice: to find the existing row and as the stored floor plan id
                                String sql = "INSERT OR REPLACE INTO " + FLOOR_PLAN_TABLE +
                                        " (" + KEY_FLOOR_PLAN_ROWID +
                                        "," + KEY_FLOOR_PLAN_ID +
                                        "," + KEY_FLOOR_PLAN_EVENT_ID +
                                        "," + KEY_FLOOR_PLAN_NAME +
                                        "," + KEY_FLOOR_PLAN_IMAGE_URL +
                                        "," + KEY_FLOOR_PLAN_IS_DELETED +
                                        "," + KEY_WIDTH +
                                        "," + KEY_HEIGHT +
                                        "," + KEY_ORDER +
                                        "," + KEY_LAST_UPDATE +

                                        ") VALUES ( (SELECT "+KEY_FLOOR_PLAN_ROWID+" FROM "+FLOOR_PLAN_TABLE+" WHERE "+KEY_FLOOR_PLAN_ID+" = ?1)" +

                                        ", ?1" +
                                        "," + "?" +
                                        "," + "?" +
                                        "," + "?" +
                                        "," + "?" +
                                        "," + "?" +
                                        "," + "?" +
                                        "," + "?" +
                                        "," + "?" +

                                        ");";

                                // The subselect returns the existing row id for this floor plan
                                // id, so INSERT OR REPLACE overwrites that row in place. When no
                                // row matches, it returns NULL and the row id autoincrements.
                                // SQLite numbers the eight bare ? after ?1 as 2 through 9, which
                                // is why the bindings below use indexes 1 to 9. The statement is
                                // compiled again for each element.
                                SQLiteStatement statement = db.compileStatement(sql);
                                statement.clearBindings();


                                statement.bindString(1,floorPlanId);
                                statement.bindString(2,eventId);
                                statement.bindString(3,floorPlanName);
                                statement.bindString(4,imageUrl);
                                statement.bindString(5,isDeleted);
                                statement.bindString(6,width);
                                statement.bindString(7,height);
                                // The array position goes into KEY_ORDER.
                                statement.bindString(8,orderId);
                                // The last-update column always receives the text "null".
                                statement.bindString(9,"null");


                                try {
                                    statement.execute();
                                } finally {
                                    // Closing in finally releases the compiled statement even when
                                    // execute throws.
                                    statement.close();
                                }
                            }


                        }catch (JSONException e ){
                            e.printStackTrace();
                        }

                    }
                }
            }catch(JSONException e2) {
                e2.printStackTrace();
            }


        // This line is reached whenever no exception escapes, including for a status other than
        // "200", so the transaction commits even when nothing was written.
        db.setTransactionSuccessful();
        } finally {
            // A SQL failure from execute is not caught. It skips setTransactionSuccessful, so
            // endTransaction rolls back every row written during this call.
            db.endTransaction();
        }

    }


    /**
     * Returns all columns of the floor plans for one event, moved to the first row. With no match,
     * moveToFirst returns false and there is no current row, so check getCount() before reading.
     * The caller must close the cursor. String.valueOf turns a null argument into the text "null",
     * which matches rows whose "event_id" was missing in the JSON.
     */
    public Cursor getFloorPlanByEventId(String floorPlanEventId){
        String where = KEY_FLOOR_PLAN_EVENT_ID + " = ?";

        Cursor cursor = db.query(true, FLOOR_PLAN_TABLE, ALL_FLOOR_PLAN_KEYS,
                where, new String[] {String.valueOf(floorPlanEventId)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Works like the event lookup but is keyed on the server floor plan id. The import keeps one
     * row per id, so a match usually yields a single row.
     */
    public Cursor getFloorPlanByFloorPlanId(String floorPlanId){
        String where = KEY_FLOOR_PLAN_ID + " = ?";

        Cursor cursor = db.query(true, FLOOR_PLAN_TABLE, ALL_FLOOR_PLAN_KEYS,
                where, new String[] {String.valueOf(floorPlanId)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }






    /**
     * Opens or creates the database file named FLOOR_PLAN_DB_NAME, and owns the single table
     * defined above.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context){
            super(context, FLOOR_PLAN_DB_NAME, null, FLOOR_PLAN_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(FLOOR_PLAN_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards every stored floor plan and leaves an empty table, which is only
            // refilled by the next import.
            db.execSQL("DROP TABLE IF EXISTS " + FLOOR_PLAN_TABLE);
            onCreate(db);
        }

    }
}
