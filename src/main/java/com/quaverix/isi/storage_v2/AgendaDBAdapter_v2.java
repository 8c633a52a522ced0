/*
 * Stores agenda entries in one local SQLite table and reads them back by event id or agenda id. A
 * caller constructs the adapter, calls open() to get a writable database, runs writes or queries,
 * then calls close(). There are two write paths: a list of agendaObj records, or the JSON text
 * held in LocalVariable_V2.agendaResult. Each path upserts every entry by agenda id inside one
 * transaction, reusing the entry's existing row id. The JSON path flattens up to three levels of
 * nested children into separate rows and passes attendee arrays to SpeakerDBAdapter_v2. The
 * queries return cursors whose columns follow ALL_AGENDA_KEYS, so the COL_ constants index them
 * directly.
 */
package com.quaverix.isi.storage_v2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quaverix.isi.LocalVariable_V2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one SQLiteOpenHelper and the database handle it hands out, so a single instance should be
 * opened once, used, and closed rather than shared across open/close cycles.
 */
public class AgendaDBAdapter_v2 {

    /**
     * Autoincrement primary key; the upsert statements look it up by agenda id so a re-sent agenda
     * keeps the same row id.
     */
    public static final String KEY_AGENDA_ROWID = "_row_id";
    /**
     * Logical key for upserts; the table has no unique constraint on it, so one row per agenda id
     * holds only while every write goes through the row-id subquery pattern used below.
     */
    public static final String KEY_AGENDA_ID = "agenda_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_PARENT = "parent";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_START_DATE_TIME = "start_date_time";
    public static final String KEY_END_DATE_TIME = "end_date_time";
    /**
     * Holds the entry's children as JSON array text, or the text "null" when there are none.
     */
    public static final String KEY_CHILDREN = "agenda_children";
    public static final String KEY_LOCATION = "location";
    /**
     * Stored as the JSON array text of the source's attendee_type field.
     */
    public static final String KEY_ATTENDEE_TYPE = "attendee_type";
    /**
     * Every write path in this class binds the literal text "null" here.
     */
    public static final String KEY_LAST_UPDATE = "last_update";
    public static final String KEY_PARAMETER = "paramenter";
    /**
     * Filled from the "mobile" member of the parsed parameter JSON on the API path.
     */
    public static final String KEY_SHOW_IN_MOBILE = "show_in_mobile";
    public static final String KEY_AGENDA_CATEGORY_NAME = "agenda_category_name";
    public static final String KEY_AGENDA_CATEGORY_COLOR = "agenda_category_color";
    public static final String KEY_AGENDA_CATEGORY_FONT_COLOR = "agenda_category_font_color";

    /**
     * Projection for both queries; its order must stay in step with the COL_ indices below and
     * with the column list of the create statement.
     */
    public static final String[] ALL_AGENDA_KEYS = new String[] {
            KEY_AGENDA_ROWID,
            KEY_AGENDA_ID,
            KEY_EVENT_ID,
            KEY_NAME,
            KEY_PARENT,
            KEY_DESCRIPTION,
            KEY_START_DATE_TIME,
            KEY_END_DATE_TIME,
            KEY_CHILDREN,
            KEY_LOCATION,
            KEY_ATTENDEE_TYPE,
            KEY_LAST_UPDATE,
            KEY_PARAMETER,
            KEY_SHOW_IN_MOBILE,
            KEY_AGENDA_CATEGORY_NAME,
            KEY_AGENDA_CATEGORY_COLOR,
            KEY_AGENDA_CATEGORY_FONT_COLOR
    };

    /**
     * Cursor column positions for rows returned by the query methods; they are also the bind
     * indices of the matching ?n placeholders in the upserts (for example ?2 binds event_id, which
     * is COL_EVENT_ID 2).
     */
    public static final int COL_AGENDA_ROW_ID = 0;
    public static final int COL_AGENDA_ID = 1;
    public static final int COL_EVENT_ID = 2;
    public static final int COL_NAME = 3;
    public static final int COL_PARENT = 4;
    public static final int COL_DESCRIPTION = 5;
    public static final int COL_START_DATE_TIME = 6;
    public static final int COL_END_DATE_TIME = 7;
    public static final int COL_CHILDREN = 8;
    public static final int COL_LOCATION = 9;
    public static final int COL_ATTENDEE_TYPE = 10;
    public static final int COL_LAST_UPDATE = 11;
    public static final int COL_PARAMENTER = 12;
    public static final int COL_SHOW_IN_MOBILE = 13;
    public static final int COL_AGENDA_CATEGORY_NAME = 14;
    public static final int COL_AGENDA_CATEGORY_COLOR = 15;
    public static final int COL_AGENDA_CATEGORY_FONT_COLOR = 16;

    private static final String TAG = "AgendaDBAdapter_v2";

    public static final String AGENDA_DB_NAME = "agendaDb_v2";
    public static final String AGENDA_DB_INFO_TABLE = "agendaTable";
    /**
     * Raising this value makes onUpgrade drop and recreate the table, which discards every stored
     * agenda on existing installs.
     */
    public static final int AGENDA_DB_VERSION = 4;

    /**
     * Every data column is NOT NULL, which is why the writers bind the text "null" instead of SQL
     * NULL when a value is missing; binding SQL NULL would make the insert fail.
     */
    private static final String AGENDA_DB_CREATE_SQL = "create table " + AGENDA_DB_INFO_TABLE
            + " ("
            + "_row_id integer primary key autoincrement, "
            + KEY_AGENDA_ID + " text not null, "
            + KEY_EVENT_ID + " text not null, "
            + KEY_NAME + " string not null, "
            + KEY_PARENT + " string not null, "
            + KEY_DESCRIPTION + " string not null, "
            + KEY_START_DATE_TIME + " string not null, "
            + KEY_END_DATE_TIME + " string not null, "
            + KEY_CHILDREN + " string not null, "
            + KEY_LOCATION + " string not null, "
            + KEY_ATTENDEE_TYPE + " string not null, "
            + KEY_LAST_UPDATE + " string not null, "
            + KEY_PARAMETER + " string not null, "
            + KEY_SHOW_IN_MOBILE + " string not null, "
            + KEY_AGENDA_CATEGORY_NAME + " string not null, "
            + KEY_AGENDA_CATEGORY_COLOR + " string not null, "
            + KEY_AGENDA_CATEGORY_FONT_COLOR + " strong not null "
            + ");";

    /**
     * Null until open() runs, so every insert or query method needs open() first or it fails on
     * the null handle.
     */
    private SQLiteDatabase db;
    private final Context context;

    /**
     * Created in the constructor; the database file is only created or upgraded when open() first
     * asks it for a database.
     */
    private DatabaseHelper agendaDBHelper;

    /**
     * Does no disk work; opening, creating and upgrading are deferred to open().
     */
    public AgendaDBAdapter_v2(Context ctx) {
        this.context = ctx;
        agendaDBHelper = new DatabaseHelper(context);
    }
    //---opens the database---
    public AgendaDBAdapter_v2 open() {
        // On first use this runs onCreate, and after a version bump onUpgrade, before returning;
        // it can throw SQLiteException if the file cannot be opened for writing.
        db = agendaDBHelper.getWritableDatabase();
        // Returns this so construction and opening can be chained, e.g. new
        // AgendaDBAdapter_v2(ctx).open().
        return this;
    }

    //---close the database---
    public void close() {
        // Closes the helper and its database; the db field still refers to the closed handle, so
        // any later use needs open() again.
        agendaDBHelper.close();
    }

    /**
     * Writes each object inside one transaction with the same upsert-by-agenda-id pattern, binding
     * sixteen values. An empty list commits an empty transaction.
     */
    public void insertUpdateAgendaEventWithObj(ArrayList<LocalVariable_V2.agendaObj> agendaObjs){
        // One transaction for the whole list means either every record is written or, if any step
        // throws, endTransaction rolls all of them back.
        db.beginTransaction();
        try {
        for (LocalVariable_V2.agendaObj agendaRecord:agendaObjs){
            // The subquery yields the existing _row_id for agenda id ?1, or NULL when there is
            // none; NULL lets autoincrement assign a new id, while a found id makes INSERT OR
            // REPLACE overwrite that row. For example, re-sending agenda "A" replaces row 5 in
            // place instead of adding row 6.
            String sql = "INSERT OR REPLACE INTO " + AGENDA_DB_INFO_TABLE + " (_row_id,"
                    + KEY_AGENDA_ID + "," + KEY_EVENT_ID + "," + KEY_NAME + "," + KEY_PARENT + "," + KEY_DESCRIPTION + "," + KEY_START_DATE_TIME + ","
                    + KEY_END_DATE_TIME + "," + KEY_CHILDREN + "," + KEY_LOCATION + "," + KEY_ATTENDEE_TYPE + "," + KEY_LAST_UPDATE + ","
                    + KEY_PARAMETER + "," + KEY_SHOW_IN_MOBILE + ","
                    + KEY_AGENDA_CATEGORY_NAME + "," + KEY_AGENDA_CATEGORY_COLOR + "," + KEY_AGENDA_CATEGORY_FONT_COLOR
                    + ") VALUES ( "
                    + "(SELECT " + KEY_AGENDA_ROWID + " FROM " + AGENDA_DB_INFO_TABLE + " WHERE " + KEY_AGENDA_ID + " = ?1), "
                    + "?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15,?16);";

            // Compiled once per record and closed after execution, so no statement outlives an
            // iteration.
            SQLiteStatement insertStmt = db.compileStatement(sql);
            insertStmt.clearBindings();
            // Index 1 feeds both the agenda_id column and the row-id subquery, since ?1 appears
            // twice in the SQL; Android's bindString throws IllegalArgumentException on a null
            // value, which aborts and rolls back the whole batch.
            insertStmt.bindString(1, agendaRecord.agendaID);
            insertStmt.bindString(2, agendaRecord.eventID);
            insertStmt.bindString(3, agendaRecord.name);
            insertStmt.bindString(4, agendaRecord.parentID);
            insertStmt.bindString(5, agendaRecord.description);
            insertStmt.bindString(6, agendaRecord.fromDate);
            insertStmt.bindString(7, agendaRecord.endDate);
            // Stores the children object's string form as the children column text.
            insertStmt.bindString(8, agendaRecord.children.toString());
            insertStmt.bindString(9, agendaRecord.location);
            insertStmt.bindString(10, agendaRecord.attendeeType);
            // Last-update column always receives the text "null" on this path.
            insertStmt.bindString(11, "null");
            insertStmt.bindString(12, agendaRecord.parameter);
            insertStmt.bindString(13, agendaRecord.showInMobile);
            insertStmt.bindString(14, agendaRecord.agendaCategory);
            insertStmt.bindString(15, agendaRecord.agendaCategoryColor);
            insertStmt.bindString(16, agendaRecord.angedaCategoryFontColor);
            insertStmt.execute();
            insertStmt.close();
        }
            // Reached only if every record executed; marking success here is what lets
            // endTransaction commit instead of roll back.
            db.setTransactionSuccessful();
        } finally {
            // Runs even when an exception escapes, closing the transaction either way.
            db.endTransaction();
        }
    }

    //---insert or update the agenda records (up to three levels deep) from the API result---
    public void insertUpdateAgendaEventWithAPIResult(){
        // All agenda rows from this payload share one transaction; JSONExceptions are caught
        // inside, so a parse failure still reaches setTransactionSuccessful and commits whatever
        // rows were written before it.
        db.beginTransaction();
        try {
        // Reads shared state filled elsewhere; this method takes no arguments, so the payload must
        // be stored there before the call.
        String agendaJsonResult = LocalVariable_V2.agendaResult;
        JSONObject result = null;
        try {
            result = new JSONObject(agendaJsonResult);
            String status = result.getString("status");
            // Only a status of exactly "200" writes anything; any other status leaves the
            // transaction empty but still commits it.
            if (status.equals("200")){
                // Opened only on the success branch and closed after the item loop; it receives
                // each item's attendee_agenda array.
                SpeakerDBAdapter_v2 speakerDB = new SpeakerDBAdapter_v2(context);
                speakerDB.open();
                try {
                    // A missing or non-array "result" throws to the catch near the end, so no
                    // items are written but the speaker adapter is still closed.
                    JSONArray data = result.getJSONArray("result");
                    for (int i = 0; i < data.length(); i++) {

                        // Every field read has its own try with the text "null" as default, so a
                        // missing key blanks one column instead of dropping the item. If element i
                        // is not an object, every field stays "null" and a row keyed "null" is
                        // written; several such elements collapse into that one row through the
                        // upsert.
                        String agendaID = "null";
                        try {
                            agendaID = data.getJSONObject(i).getString("id");
                        }catch (JSONException e){
                        }

                        String eventID = "null";
                        try {
                            eventID = data.getJSONObject(i).getString("event_id");
                        }catch (JSONException e){
                        }

                        String title = "null";
                        try {
                            title = data.getJSONObject(i).getString("name");
                        }catch (JSONException e){
                        }

                        String parent = "null";
                        try {
                            parent = data.getJSONObject(i).getString("parent");
                        }catch (JSONException e){
                        }

                        String shortDesc = "null";
                        try {
                            shortDesc = data.getJSONObject(i).getString("description");
                        }catch (JSONException e){
                        }

                        String fromDateTime = "null";
                        try {
                            fromDateTime = data.getJSONObject(i).getString("from_datetime");
                        }catch (JSONException e){
                        }

                        String toDateTime = "null";
                        try {
                            toDateTime = data.getJSONObject(i).getString("to_datetime");
                        }catch (JSONException e){
                        }

                        String location = "null";
                        try {
                            location = data.getJSONObject(i).getString("location");
                        }catch (JSONException e){
                        }

                        // Kept as JSON array text; if attendee_type is missing or not an array,
                        // the column gets "null".
                        String attendeeType = "null";
                        try {
                            attendeeType = data.getJSONObject(i).getJSONArray("attendee_type").toString();
                        }catch (JSONException e){
                        }

                        String agendaCategoryName = "null";
                        try {
                            agendaCategoryName = data.getJSONObject(i).getString("agenda_category_name");
                        }catch (JSONException e){
                        }

                        String agendaCategoryColor = "null";
                        try {
                            agendaCategoryColor = data.getJSONObject(i).getString("agenda_category_color");
                        }catch (JSONException e){
                        }

                        String agendaCategoryFontColor = "null";
                        try {
                            agendaCategoryFontColor = data.getJSONObject(i).getString("agenda_category_font_color");
                        }catch (JSONException e){
                        }

                        // Both start as "null". If "parameter" is absent, both stay "null". If it
                        // is present but not a JSON object, parameter keeps its raw text and
                        // showInMobile stays "null". If it parses but lacks "mobile", parameter
                        // keeps the text and showInMobile stays "null".
                        String parameter = "null";
                        String showInMobile = "null";
                        try {
                            parameter = data.getJSONObject(i).getString("parameter");
                            JSONObject parameterData = new JSONObject(parameter);
                            showInMobile = parameterData.getString("mobile");
                        }catch (JSONException e){
                        }

                        // Attendee rows for this item are handed to the speaker adapter before
                        // this item's own agenda row is written; a missing or empty
                        // attendee_agenda skips the call.
                        try {
                            JSONObject obj = data.getJSONObject(i);
                            JSONArray attendeeArray = obj.getJSONArray("attendee_agenda");
                            if (attendeeArray!=null && attendeeArray.length()>0){
                                speakerDB.insertUpdateAgendaEventWithAPIResult(attendeeArray.toString(),agendaID,eventID);
                            }
                        } catch (JSONException e) {

                        }

                        // Default stored in this item's children column when it has no "children"
                        // array.
                        String insertAgendaLevelThree = "null";
                        try {
                            // The children array is stored as text on the parent row and also
                            // walked so each child gets its own row. For top item A with children
                            // [B] and B with children [C], the rows are written in the order C, B,
                            // A.
                            JSONArray childrenDataLevelThree = data.getJSONObject(i).getJSONArray("children");
                            insertAgendaLevelThree = childrenDataLevelThree.toString();

                            // Fetches the same array again to drive the loop; the text captured
                            // above is what gets stored for the top-level row.
                            JSONArray childrenDataLevelTwo = data.getJSONObject(i).getJSONArray("children");
                            for (int b = 0; b<childrenDataLevelTwo.length(); b++){
                                // Each second-level child is read with the same per-field "null"
                                // defaults as the top level, so its row layout matches exactly.
                                String agendaIDLevelTwo = "null";
                                try {
                                    agendaIDLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("id");
                                }catch (JSONException e){
                                }

                                String eventIDLevelTwo = "null";
                                try {
                                    eventIDLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("event_id");
                                }catch (JSONException e){
                                }

                                String titleLevelTwo = "null";
                                try {
                                    titleLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("name");
                                }catch (JSONException e){
                                }

                                String parentLevelTwo = "null";
                                try {
                                    parentLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("parent");
                                }catch (JSONException e){
                                }

                                String shortDescLevelTwo = "null";
                                try {
                                    shortDescLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("description");
                                }catch (JSONException e){
                                }

                                String fromDateTimeLevelTwo = "null";
                                try {
                                    fromDateTimeLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("from_datetime");
                                }catch (JSONException e){
                                }

                                String toDateTimeLevelTwo = "null";
                                try {
                                    toDateTimeLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("to_datetime");
                                }catch (JSONException e){
                                }

                                String locationLevelTwo = "null";
                                try {
                                    locationLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("location");
                                }catch (JSONException e){
                                }

                                String attendeeTypeLevelTwo = "null";
                                try {
                                    attendeeTypeLevelTwo = childrenDataLevelTwo.getJSONObject(b).getJSONArray("attendee_type").toString();
                                }catch (JSONException e){
                                }

                                String agendaCategoryNameLevelTwo = "null";
                                try {
                                    agendaCategoryNameLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("agenda_category_name");
                                }catch (JSONException e){
                                }

                                String agendaCategoryColorLevelTwo = "null";
                                try {
                                    agendaCategoryColorLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("agenda_category_color");
                                }catch (JSONException e){
                                }

                                String agendaCategoryFontColorLevelTwo = "null";
                                try {
                                    agendaCategoryFontColorLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("agenda_category_font_color");
                                }catch (JSONException e){
                                }

                                // Same parameter rule as the top level: the "mobile" value is
                                // extracted only when "parameter" parses as a JSON object.
                                String parameterLevelTwo = "null";
                                String showInMobileLevelTwo = "null";
                                try {
                                    parameterLevelTwo = childrenDataLevelTwo.getJSONObject(b).getString("parameter");
                                    JSONObject parameterDataLevelTwo = new JSONObject(parameterLevelTwo);
                                    showInMobileLevelTwo = parameterDataLevelTwo.getString("mobile");
                                }catch (JSONException e){
                                }

                                // A second-level child's attendees are passed to the speaker
                                // adapter with that child's own agenda and event ids.
                                try {
                                    JSONObject obj = childrenDataLevelTwo.getJSONObject(b);
                                    JSONArray attendeeArray = obj.getJSONArray("attendee_agenda");
                                    if (attendeeArray!=null && attendeeArray.length()>0){
                                        speakerDB.insertUpdateAgendaEventWithAPIResult(attendeeArray.toString(),agendaIDLevelTwo,eventIDLevelTwo);
                                    }
                                } catch (JSONException e) {

                                }

                                // Stays "null" when this child has no "children" array; the catch
                                // below keeps it "null" and no third-level rows are written.
                                String insertAgendaLevelTwo = "null";
                                try {
                                    insertAgendaLevelTwo = childrenDataLevelTwo.getJSONObject(b).getJSONArray("children").toString();

                                    JSONArray childrenDataLevelOne = childrenDataLevelTwo.getJSONObject(b).getJSONArray("children");
                                    // Innermost walked level: its children, if any, are stored
                                    // only as text in the children column and get no rows of their
                                    // own.
                                    for (int c = 0; c<childrenDataLevelOne.length(); c++){
                                        String agendaIDLevelOne = "null";
                                        try {
                                            agendaIDLevelOne = childrenDataLevelOne.getJSONObject(c).getString("id");
                                        }catch (JSONException e){
                                        }

                                        String eventIDLevelOne = "null";
                                        try {
                                            eventIDLevelOne = childrenDataLevelOne.getJSONObject(c).getString("event_id");
                                        }catch (JSONException e){
                                        }

                                        String titleLevelOne = "null";
                                        try {
                                            titleLevelOne = childrenDataLevelOne.getJSONObject(c).getString("name");
                                        }catch (JSONException e){
                                        }

                                        String parentLevelOne = "null";
                                        try {
                                            parentLevelOne = childrenDataLevelOne.getJSONObject(c).getString("parent");
                                        }catch (JSONException e){
                                        }

                                        String shortDescLevelOne = "null";
                                        try {
                                            shortDescLevelOne = childrenDataLevelOne.getJSONObject(c).getString("description");
                                        }catch (JSONException e){
                                        }

                                        String fromDateTimeLevelOne = "null";
                                        try {
                                            fromDateTimeLevelOne = childrenDataLevelOne.getJSONObject(c).getString("from_datetime");
                                        }catch (JSONException e){
                                        }

                                        String toDateTimeLevelOne = "null";
                                        try {
                                            toDateTimeLevelOne = childrenDataLevelOne.getJSONObject(c).getString("to_datetime");
                                        }catch (JSONException e){
                                        }

                                        String locationLevelOne = "null";
                                        try {
                                            locationLevelOne = childrenDataLevelOne.getJSONObject(c).getString("location");
                                        }catch (JSONException e){
                                        }

                                        String attendeeTypeLevelOne = "null";
                                        try {
                                            attendeeTypeLevelOne = childrenDataLevelOne.getJSONObject(c).getJSONArray("attendee_type").toString();
                                        }catch (JSONException e){
                                        }

                                        String agendaCategoryNameLevelOne = "null";
                                        try {
                                            agendaCategoryNameLevelOne = childrenDataLevelOne.getJSONObject(c).getString("agenda_category_name");
                                        }catch (JSONException e){
                                        }

                                        String agendaCategoryColorLevelOne = "null";
                                        try {
                                            agendaCategoryColorLevelOne = childrenDataLevelOne.getJSONObject(c).getString("agenda_category_color");
                                        }catch (JSONException e){
                                        }

                                        String agendaCategoryFontColorLevelOne = "null";
                                        try {
                                            agendaCategoryFontColorLevelOne = childrenDataLevelOne.getJSONObject(c).getString("agenda_category_font_color");
                                        }catch (JSONException e){
                                        }

                                        String parameterLevelOne = "null";
                                        String showInMobileLevelOne = "null";
                                        try {
                                            parameterLevelOne = childrenDataLevelOne.getJSONObject(c).getString("parameter");
                                            JSONObject parameterDataLevelOne = new JSONObject(parameterLevelOne);
                                            showInMobileLevelOne = parameterDataLevelOne.getString("mobile");
                                        }catch (JSONException e){
                                        }

                                        // Attendees of an innermost child are passed on with that
                                        // child's ids.
                                        try {
                                            JSONObject obj = childrenDataLevelOne.getJSONObject(c);
                                            JSONArray attendeeArray = obj.getJSONArray("attendee_agenda");
                                            if (attendeeArray!=null && attendeeArray.length()>0){
                                                speakerDB.insertUpdateAgendaEventWithAPIResult(attendeeArray.toString(),agendaIDLevelOne,eventIDLevelOne);
                                            }
                                        } catch (JSONException e) {

                                        }

                                        String insertAgendaLevelOne = "null";
                                        try {
                                            insertAgendaLevelOne = childrenDataLevelOne.getJSONObject(c).getJSONArray("children").toString();
                                        }catch (JSONException e){

                                        }
                                        // Same row-id-preserving upsert as the other writers;
                                        // innermost rows are written before their parent so the
                                        // parent is always written last.
                                        String sqlLevelOne = "INSERT OR REPLACE INTO " + AGENDA_DB_INFO_TABLE + " ("
                                                + "_row_id,"
                                                + KEY_AGENDA_ID + ","
                                                + KEY_EVENT_ID + ","
                                                + KEY_NAME + ","
                                                + KEY_PARENT + ","
                                                + KEY_DESCRIPTION + ","
                                                + KEY_START_DATE_TIME + ","
                                                + KEY_END_DATE_TIME + ","
                                                + KEY_CHILDREN + ","
                                                + KEY_LOCATION + ","
                                                + KEY_ATTENDEE_TYPE + ","
                                                + KEY_LAST_UPDATE + ","
                                                + KEY_PARAMETER + ","
                                                + KEY_SHOW_IN_MOBILE + ","
                                                + KEY_AGENDA_CATEGORY_NAME + ","
                                                + KEY_AGENDA_CATEGORY_COLOR + ","
                                                + KEY_AGENDA_CATEGORY_FONT_COLOR
                                                + ") VALUES ( "
                                                + "(SELECT " + KEY_AGENDA_ROWID + " FROM " + AGENDA_DB_INFO_TABLE + " WHERE " + KEY_AGENDA_ID + " = ?1), "
                                                + "?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15,?16);";

                                        // Compiled and closed per innermost child, like every
                                        // other statement in this method.
                                        SQLiteStatement insertStmtLevelOne = db.compileStatement(sqlLevelOne);
                                        insertStmtLevelOne.clearBindings();
                                        insertStmtLevelOne.bindString(1, agendaIDLevelOne);
                                        insertStmtLevelOne.bindString(2, eventIDLevelOne);
                                        insertStmtLevelOne.bindString(3, titleLevelOne);
                                        insertStmtLevelOne.bindString(4, parentLevelOne);
                                        insertStmtLevelOne.bindString(5, shortDescLevelOne);
                                        insertStmtLevelOne.bindString(6, fromDateTimeLevelOne);
                                        insertStmtLevelOne.bindString(7, toDateTimeLevelOne);
                                        insertStmtLevelOne.bindString(8, insertAgendaLevelOne);
                                        insertStmtLevelOne.bindString(9, locationLevelOne);
                                        insertStmtLevelOne.bindString(10, attendeeTypeLevelOne);
                                        // Last-update column receives the text "null" on every
                                        // level of this path.
                                        insertStmtLevelOne.bindString(11, "null");
                                        insertStmtLevelOne.bindString(12, parameterLevelOne);
                                        insertStmtLevelOne.bindString(13, showInMobileLevelOne);
                                        insertStmtLevelOne.bindString(14, agendaCategoryNameLevelOne);
                                        insertStmtLevelOne.bindString(15, agendaCategoryColorLevelOne);
                                        insertStmtLevelOne.bindString(16, agendaCategoryFontColorLevelOne);
                                        insertStmtLevelOne.execute();
                                        insertStmtLevelOne.close();
                                    }
                                }
                                catch (JSONException e) {
                                    // Reached when this child has no "children" array, or it is
                                    // not an array; the column then stores "null".
                                    insertAgendaLevelTwo = "null";
                                }

                                // The second-level row is written after all of its own children,
                                // so the children loop finishes before this upsert runs.
                                String sqlLevelTwo = "INSERT OR REPLACE INTO " + AGENDA_DB_INFO_TABLE + " ("
                                        + "_row_id,"
                                        + KEY_AGENDA_ID + ","
                                        + KEY_EVENT_ID + ","
                                        + KEY_NAME + ","
                                        + KEY_PARENT + ","
                                        + KEY_DESCRIPTION + ","
                                        + KEY_START_DATE_TIME + ","
                                        + KEY_END_DATE_TIME + ","
                                        + KEY_CHILDREN + ","
                                        + KEY_LOCATION + ","
                                        + KEY_ATTENDEE_TYPE + ","
                                        + KEY_LAST_UPDATE + ","
                                        + KEY_PARAMETER + ","
                                        + KEY_SHOW_IN_MOBILE + ","
                                        + KEY_AGENDA_CATEGORY_NAME + ","
                                        + KEY_AGENDA_CATEGORY_COLOR + ","
                                        + KEY_AGENDA_CATEGORY_FONT_COLOR
                                        + ") VALUES ( "
                                        + "(SELECT " + KEY_AGENDA_ROWID + " FROM " + AGENDA_DB_INFO_TABLE + " WHERE " + KEY_AGENDA_ID + " = ?1), "
                                        + "?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15,?16);";

                                // Compiled per second-level child and closed right after
                                // execution.
                                SQLiteStatement insertStmtLevelTwo = db.compileStatement(sqlLevelTwo);
                                insertStmtLevelTwo.clearBindings();
                                insertStmtLevelTwo.bindString(1, agendaIDLevelTwo);
                                insertStmtLevelTwo.bindString(2, eventIDLevelTwo);
                                insertStmtLevelTwo.bindString(3, titleLevelTwo);
                                insertStmtLevelTwo.bindString(4, parentLevelTwo);
                                insertStmtLevelTwo.bindString(5, shortDescLevelTwo);
                                insertStmtLevelTwo.bindString(6, fromDateTimeLevelTwo);
                                insertStmtLevelTwo.bindString(7, toDateTimeLevelTwo);
                                // Holds the child's own children array text, or "null" as set by
                                // the catch above.
                                insertStmtLevelTwo.bindString(8, insertAgendaLevelTwo);
                                insertStmtLevelTwo.bindString(9, locationLevelTwo);
                                insertStmtLevelTwo.bindString(10, attendeeTypeLevelTwo);
                                insertStmtLevelTwo.bindString(11, "null");
                                insertStmtLevelTwo.bindString(12, parameterLevelTwo);
                                insertStmtLevelTwo.bindString(13, showInMobileLevelTwo);
                                insertStmtLevelTwo.bindString(14, agendaCategoryNameLevelTwo);
                                insertStmtLevelTwo.bindString(15, agendaCategoryColorLevelTwo);
                                insertStmtLevelTwo.bindString(16, agendaCategoryFontColorLevelTwo);
                                insertStmtLevelTwo.execute();
                                insertStmtLevelTwo.close();
                            }
                        }
                        catch (JSONException e) {
                            // Reached when the top-level item has no "children" array; its
                            // children column then gets "null" and no child rows are written.
                            insertAgendaLevelThree = "null";
                        }

                        // The top-level row is written last for each item, after its attendees and
                        // all nested children.
                        String sql = "INSERT OR REPLACE INTO " + AGENDA_DB_INFO_TABLE + " ("
                                + "_row_id,"
                                + KEY_AGENDA_ID + ","
                                + KEY_EVENT_ID + ","
                                + KEY_NAME + ","
                                + KEY_PARENT + ","
                                + KEY_DESCRIPTION + ","
                                + KEY_START_DATE_TIME + ","
                                + KEY_END_DATE_TIME + ","
                                + KEY_CHILDREN + ","
                                + KEY_LOCATION + ","
                                + KEY_ATTENDEE_TYPE + ","
                                + KEY_LAST_UPDATE + ","
                                + KEY_PARAMETER + ","
                                + KEY_SHOW_IN_MOBILE + ","
                                + KEY_AGENDA_CATEGORY_NAME + ","
                                + KEY_AGENDA_CATEGORY_COLOR + ","
                                + KEY_AGENDA_CATEGORY_FONT_COLOR
                                + ") VALUES ( "
                                + "(SELECT " + KEY_AGENDA_ROWID + " FROM " + AGENDA_DB_INFO_TABLE + " WHERE " + KEY_AGENDA_ID + " = ?1), "
                                + "?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15,?16);";

                        // Compiled and closed per top-level item, so each statement's lifetime
                        // stays inside one loop pass.
                        SQLiteStatement insertStmt = db.compileStatement(sql);
                        insertStmt.clearBindings();
                        insertStmt.bindString(1, agendaID);
                        insertStmt.bindString(2, eventID);
                        insertStmt.bindString(3, title);
                        insertStmt.bindString(4, parent);
                        insertStmt.bindString(5, shortDesc);
                        insertStmt.bindString(6, fromDateTime);
                        insertStmt.bindString(7, toDateTime);
                        // The full children array text captured before the walk, so the top-level
                        // row lists direct children with their nested data embedded.
                        insertStmt.bindString(8, insertAgendaLevelThree);
                        insertStmt.bindString(9, location);
                        insertStmt.bindString(10, attendeeType);
                        insertStmt.bindString(11, "null");
                        insertStmt.bindString(12, parameter);
                        insertStmt.bindString(13, showInMobile);
                        insertStmt.bindString(14, agendaCategoryName);
                        insertStmt.bindString(15, agendaCategoryColor);
                        insertStmt.bindString(16, agendaCategoryFontColor);
                        insertStmt.execute();
                        insertStmt.close();
                    }
                } catch (JSONException e) {
                    // Covers a missing "result" array; the loop stops and rows already written
                    // remain in the transaction.
                    e.printStackTrace();
                }
                // Closed on the success branch only, after every item is processed or the loop
                // stops on a JSON error.
                speakerDB.close();
            }

        } catch (JSONException e) {
            // Covers text that is not a JSON object or has no "status"; nothing is written.
            e.printStackTrace();
        }
        // Reached after any caught JSONException as well, so partial work is committed rather than
        // rolled back; only other exceptions skip this and roll back.
        db.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing if success was marked above and rolling back
            // otherwise.
            db.endTransaction();
        }
    }

    /**
     * Returns every row for the event in table order, positioned on the first row; on an empty
     * result the cursor has no rows, so callers must check its count or the move result before
     * reading. The caller owns the cursor and must close it.
     */
    public Cursor getAgendaByEventId(String eventID){
        String where = KEY_EVENT_ID + " = ?";
        // a null id leaves the parameter unbound, so nothing matches
        String[] whereArgs = eventID == null ? null : new String[] {eventID};
        // Distinct query, but every selected row includes the unique _row_id, so each stored row
        // comes back.
        Cursor mCursor = db.query(true, AGENDA_DB_INFO_TABLE, ALL_AGENDA_KEYS,
                where, whereArgs, null, null, null, null);
        if (mCursor != null) {
            // Pre-positions the cursor so a caller can read COL_ columns at once when a row
            // exists.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Looks up rows by agenda id with the same positioning and ownership rules as the event query;
     * with the upsert pattern this normally returns at most one row.
     */
    public Cursor getAgendaEByAgendaId(String agendaID){
        String where = KEY_AGENDA_ID + " = ?";
        // a null id leaves the parameter unbound, so nothing matches
        String[] whereArgs = agendaID == null ? null : new String[] {agendaID};
        Cursor mCursor = db.query(true, AGENDA_DB_INFO_TABLE, ALL_AGENDA_KEYS,
                where, whereArgs, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Binds the database name and version to the create and upgrade steps; the framework calls
     * onCreate only when the file does not exist yet.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context context){
            super(context, AGENDA_DB_NAME, null, AGENDA_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the seventeen-column table from AGENDA_DB_CREATE_SQL.
            db.execSQL(AGENDA_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Upgrade keeps no data: the table is dropped and rebuilt empty, so agendas return
            // only after the next insert.
            db.execSQL("DROP TABLE IF EXISTS " + AGENDA_DB_INFO_TABLE);
            onCreate(db);
        }
    }

}
