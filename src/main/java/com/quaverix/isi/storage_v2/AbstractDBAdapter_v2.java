/*
 * Caches abstracts and abstract topics for an event in a local SQLite database with two tables,
 * one per record kind. The insert methods read a JSON response that some other code has already
 * stored in a static field of LocalVariable_V2. They parse the "result" array and upsert one row
 * per element, keyed on the element's "id". The query methods return cursors filtered by event,
 * abstract id or topic id. Call open() before any insert or query, because the database handle is
 * set only there, and call close() when done.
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

public class AbstractDBAdapter_v2 
{
	private static final String TAG = "AbstractDBAdapter_v2";
	
	public static final String ABSTRACT_DB_NAME = "abstractDb_v2";
	public static final String ABSTRACT_DB_TABLE = "abstractTable";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops both
	 * tables, so every cached row is lost until the insert methods run again.
	 */
	public static final int ABSTRACT_DB_VERSION = 5;
	
	/***************
	 * KEY For abstract table
	 **************/
	public static final String KEY_ABSTRACT_ROWID = "_row_id";
	/**
	 * The server's "id" is stored under this column, and the upsert in insertUpdateAbstract
	 * matches existing rows on it. The column has no unique constraint, so de-duplication depends
	 * entirely on that sub-select.
	 */
	public static final String KEY_ABSTRACT_ID = "agenda_id";
	public static final String KEY_ABSTRACT_APP_ID = "app_id";
	public static final String KEY_ABSTRACT_EVENT_ID = "event_id";
	public static final String KEY_ABSTRACT_USER_ID = "user_id";
	public static final String KEY_TAGS = "tags";
	public static final String KEY_IS_DELETED = "is_deleted";
	public static final String KEY_REMARK = "remark";
	public static final String KEY_FORM_SUBMISSTION_ID = "form_submission_id";
	public static final String KEY_SUBMITTER_NAME = "submitter_name";
	public static final String KEY_SUBMITTER_EMAIL = "submitter_email";
	public static final String KEY_TOPIC_NAME = "topic_name";
	public static final String KEY_TOPIC_ID = "topic_id";
	public static final String KEY_FORM_ID = "form_id";
	public static final String KEY_FORM_SUBMISSION = "form_submission";
	public static final String KEY_AUTHOR = "author";
	public static final String KEY_SESSION_START_TIME = "session_start_time";
	public static final String KEY_SESSION_END_TIME = "session_end_time";
	public static final String KEY_VENUE = "venue";
	
	/**
	 * Zero-based positions in ALL_ABSTRACT_KEYS. They are valid for Cursor.getString only on
	 * cursors projected with that array, as the getAbstract* query methods do.
	 */
	public static final int COL_ABSTRACT_ROWID = 0;
	public static final int COL_ABSTRACT_ID = 1;
	public static final int COL_ABSTRACT_APP_ID = 2;
	public static final int COL_ABSTRACT_EVENT_ID = 3;
	public static final int COL_ABSTRACT_USER_ID = 4;
	public static final int COL_TAGS = 5;
	public static final int COL_IS_DELETED = 6;
	public static final int COL_REMARK = 7;
	public static final int COL_FORM_SUBMISSTION_ID = 8;
	public static final int COL_SUBMITTER_NAME = 9;
	public static final int COL_SUBMITTER_EMAIL = 10;
	public static final int COL_TOPIC_NAME = 11;
	public static final int COL_TOPIC_ID = 12;
	public static final int COL_FORM_ID = 13;
	public static final int COL_FORM_SUBMISSION = 14;
	public static final int COL_AUTHOR = 15;
	public static final int COL_SESSION_START_TIME = 16;
	public static final int COL_SESSION_END_TIME = 17;
	public static final int COL_VENUE = 18;
	/*****************************************************************************************/
	
	/**************
	 * KEY For abstract topic table
	 *************/
	public static final String ABSTRACT_TOPIC_DB_TABLE = "abstractTopicTable";
	
	/**
	 * Several of these column names repeat those of the abstract table, but they live in a
	 * separate table, so no query mixes them.
	 */
	public static final String KEY_ABSTRACT_TOPIC_ROWID = "_row_id";
	public static final String KEY_ABSTRACT_TOPIC_ID = "agenda_id";
	public static final String KEY_ABSTRACT_TOPIC_APP_ID = "app_id";
	public static final String KEY_ABSTRACT_TOPIC_EVENT_ID = "event_id";
	public static final String KEY_ABSTRACT_TOPIC_FORM_ID = "form_id";
	public static final String KEY_ABSTRACT_TOPIC_NAME = "name";
	public static final String KEY_ABSTRACT_TOPIC_PARENT = "parent";
	public static final String KEY_ABSTRACT_TOPIC_ORDER = "topic_order";
	public static final String KEY_ABSTRACT_TOPIC_START_DATE_TIME = "start_date_time";
	public static final String KEY_ABSTRACT_TOPIC_END_DATE_TIME = "end_date_time";
	public static final String KEY_ABSTRACT_TOPIC_EVALUATION_START_DATE = "evaluation_start_date";
	public static final String KEY_ABSTRACT_TOPIC_EVALUATION_END_DATE = "evaluation_end_date";
	public static final String KEY_ABSTRACT_TOPIC_TYPE = "type";
	public static final String KEY_ABSTRACT_SHOW_IN_MOBILE = "show_in_mobile";
	public static final String KEY_IS_SORTING ="is_sorting";
	
	/**
	 * Zero-based positions in ALL_ABSTRACT_TOPIC_KEYS, valid for cursors returned by
	 * getAbstractTopicByEventId.
	 */
	public static final int COL_ABSTRACT_TOPIC_ROWID = 0;
	public static final int COL_ABSTRACT_TOPIC_ID = 1;
	public static final int COL_ABSTRACT_TOPIC_APP_ID = 2;
	public static final int COL_ABSTRACT_TOPIC_EVENT_ID = 3;
	public static final int COL_ABSTRACT_TOPIC_FORM_ID = 4;
	public static final int COL_ABSTRACT_TOPIC_NAME = 5;
	public static final int COL_ABSTRACT_TOPIC_PARENT = 6;
	public static final int COL_ABSTRACT_TOPIC_ORDER = 7;
	public static final int COL_ABSTRACT_TOPIC_START_DATE_TIME = 8;
	public static final int COL_ABSTRACT_TOPIC_END_DATE_TIME = 9;
	public static final int COL_ABSTRACT_TOPIC_EVALUATION_START_DATE = 10;
	public static final int COL_ABSTRACT_TOPIC_EVALUATION_END_DATE = 11;
	public static final int COL_ABSTRACT_TOPIC_TYPE = 12;
	public static final int COL_ABSTRACT_SHOW_IN_MOBILE = 13;
	public static final int COL_ABSTRACT_IS_SORTING = 14;
	/*****************************************************************************************/
	
	public static final String[] ALL_ABSTRACT_TOPIC_KEYS = new String[] {
															KEY_ABSTRACT_TOPIC_ROWID, KEY_ABSTRACT_TOPIC_ID,
															KEY_ABSTRACT_TOPIC_APP_ID, KEY_ABSTRACT_TOPIC_EVENT_ID,
															KEY_ABSTRACT_TOPIC_FORM_ID, KEY_ABSTRACT_TOPIC_NAME,
															KEY_ABSTRACT_TOPIC_PARENT, KEY_ABSTRACT_TOPIC_ORDER,
															KEY_ABSTRACT_TOPIC_START_DATE_TIME, KEY_ABSTRACT_TOPIC_END_DATE_TIME,
															KEY_ABSTRACT_TOPIC_EVALUATION_START_DATE, KEY_ABSTRACT_TOPIC_EVALUATION_END_DATE,
															KEY_ABSTRACT_TOPIC_TYPE, KEY_ABSTRACT_SHOW_IN_MOBILE,
															KEY_IS_SORTING
														};
	/**
	 * The order must match the COL_ constants. Adding a column means updating this array, a COL_
	 * constant, the create SQL, the insert statement and its bindings, and ABSTRACT_DB_VERSION, so
	 * existing installs rebuild the table.
	 */
	public static final String[] ALL_ABSTRACT_KEYS = new String[] {
															KEY_ABSTRACT_ROWID, KEY_ABSTRACT_ID,
															KEY_ABSTRACT_APP_ID, KEY_ABSTRACT_EVENT_ID,
															KEY_ABSTRACT_USER_ID, KEY_TAGS,
															KEY_IS_DELETED, KEY_REMARK,
															KEY_FORM_SUBMISSTION_ID, KEY_SUBMITTER_NAME,
															KEY_SUBMITTER_EMAIL, KEY_TOPIC_NAME,
															KEY_TOPIC_ID, KEY_FORM_ID,
															KEY_FORM_SUBMISSION, KEY_AUTHOR,
															KEY_SESSION_START_TIME, KEY_SESSION_END_TIME,
															KEY_VENUE
														};
	
	private final Context context;
	
	private DatabaseHelper abstractDBHelper;
	/**
	 * Null until open() runs; every insert and query method dereferences it without a check.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Only builds the helper; no database file is opened or created until open() is called.
	 */
	public AbstractDBAdapter_v2(Context ctx)
	{
		this.context=ctx;
		abstractDBHelper=new DatabaseHelper(context);
	}
	
	/**
	 * Creates the two tables on first open and rebuilds them from scratch whenever the stored
	 * version differs from ABSTRACT_DB_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		
		DatabaseHelper(Context context)
		{
			super(context, ABSTRACT_DB_NAME, null, ABSTRACT_DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(ABSTRACT_TOPIC_DB_CREATE_SQL);
			db.execSQL(ABSTRACT_DB_CREATE_SQL);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// No data is migrated: both tables are dropped and recreated empty, which is
			// acceptable only because their contents are refilled from the server JSON.
			db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_TOPIC_DB_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_DB_TABLE);
			onCreate(db);
		}
	}
	
	/**
	 * Returns this so construction and opening can be chained; repeated calls reuse the helper's
	 * cached writable database.
	 */
	public AbstractDBAdapter_v2 open()
	{
		db=abstractDBHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes the helper's database; a later insert or query needs another open() first.
	 */
	public void close()
	{
		abstractDBHelper.close();
	}
	
	/***********
	 * Table Create Sql
	 *********/
	private static final String ABSTRACT_DB_CREATE_SQL="create table "+ABSTRACT_DB_TABLE+" ("+
	KEY_ABSTRACT_ROWID+" integer primary key autoincrement, "+
	KEY_ABSTRACT_ID+" text not null, "+
	KEY_ABSTRACT_APP_ID+" text not null, "+
	KEY_ABSTRACT_EVENT_ID+" string not null, "+
	KEY_ABSTRACT_USER_ID+" string not null, "+
	KEY_TAGS+" string not null, "+
	KEY_IS_DELETED+" string not null, "+
	KEY_REMARK+" string not null, "+
	KEY_FORM_SUBMISSTION_ID+" string not null, "+
	KEY_SUBMITTER_NAME+" string not null, "+
	KEY_SUBMITTER_EMAIL+" string not null, "+
	KEY_TOPIC_NAME+" string not null, "+
	KEY_TOPIC_ID+" string not null, "+
	KEY_FORM_ID+" string not null, "+
	KEY_FORM_SUBMISSION+" string not null, "+
	KEY_AUTHOR+" string not null, "+
	KEY_SESSION_START_TIME+" string not null, "+
	KEY_SESSION_END_TIME+" string not null, "+
	KEY_VENUE+" string not null );";
	
	/**
	 * Every column in both tables is declared not null, which is why the insert methods substitute
	 * the text "null" for a missing JSON field instead of binding SQL NULL.
	 */
	private static final String ABSTRACT_TOPIC_DB_CREATE_SQL="create table "+ABSTRACT_TOPIC_DB_TABLE+" ("+
	KEY_ABSTRACT_TOPIC_ROWID+" integer primary key autoincrement, "+
	KEY_ABSTRACT_TOPIC_ID+" text not null, "+
	KEY_ABSTRACT_TOPIC_APP_ID+" text not null, "+
	KEY_ABSTRACT_TOPIC_EVENT_ID+" string not null, "+
	KEY_ABSTRACT_TOPIC_FORM_ID+" string not null, "+
	KEY_ABSTRACT_TOPIC_NAME+" string not null, "+
	KEY_ABSTRACT_TOPIC_PARENT+" string not null, "+
	KEY_ABSTRACT_TOPIC_ORDER+" string not null, "+
	KEY_ABSTRACT_TOPIC_START_DATE_TIME+" string not null, "+
	KEY_ABSTRACT_TOPIC_END_DATE_TIME+" string not null, "+
	KEY_ABSTRACT_TOPIC_EVALUATION_START_DATE+" string not null, "+
	KEY_ABSTRACT_TOPIC_EVALUATION_END_DATE+" string not null, "+
	KEY_ABSTRACT_TOPIC_TYPE+" string not null, "+
	KEY_ABSTRACT_SHOW_IN_MOBILE+" string not null, "+
	KEY_IS_SORTING+" string not null );";
	
	/**************************************************
	 * Function for add data to database
	 ***********************************************/
	public void insertUpdateAbstract(String eventId)
	{
		// All rows from one response go in a single transaction, so they are written together
		// rather than with one commit per element. The JSON comes from the shared static
		// LocalVariable_V2.abstractListResult, which must be filled before this call.
		db.beginTransaction();
		try {
		String abstractResult = LocalVariable_V2.abstractListResult;
		
		try
		{
			JSONObject jsonObj=new JSONObject(abstractResult);
			// Any status other than "200" skips parsing. The empty transaction still commits, and
			// the existing rows stay untouched.
			if(jsonObj.getString("status").equals("200"))
			{
				try
				{
					JSONArray resultArray=jsonObj.getJSONArray("result");
					// An empty "result" array runs no iterations and changes nothing.
					for(int i=0;i<resultArray.length();i++)
					{
						String abstractId;
						try
						{
							// Each field has its own try so that one missing key does not drop the
							// whole element. A missing key yields the four-letter text "null".
							abstractId=resultArray.getJSONObject(i).getString("id");
						}
						catch (JSONException e)
						{
							// If several elements lack "id", they all store "null" as their id, so
							// the upsert's sub-select makes each one overwrite the previous one,
							// leaving a single row.
							abstractId="null";
						}
						
						String appId;
						try
						{
							appId=resultArray.getJSONObject(i).getString("app_id");
						}
						catch (JSONException e)
						{
							appId="null";
						}
						
						String userId;
						try
						{
							userId=resultArray.getJSONObject(i).getString("user_id");
						}
						catch (JSONException e)
						{
							userId="null";
						}
						
						String tags;
						try
						{
							tags=resultArray.getJSONObject(i).getString("tags");
						}
						catch (JSONException e)
						{
							tags="null";
						}
						
						String isDeleted;
						try
						{
							isDeleted=resultArray.getJSONObject(i).getString("is_deleted");
						}
						catch (JSONException e)
						{
							isDeleted="null";
						}
						
						String remark;
						try
						{
							remark=resultArray.getJSONObject(i).getString("remark");
						}
						catch (JSONException e)
						{
							remark="null";
						}
						
						String formSubmissionId;
						try
						{
							formSubmissionId=resultArray.getJSONObject(i).getString("form_submission_id");
						}
						catch (JSONException e)
						{
							formSubmissionId="null";
						}
						
						String submitterName;
						try
						{
							submitterName=resultArray.getJSONObject(i).getString("submitter_name");
						}
						catch (JSONException e)
						{
							submitterName="null";
						}
						
						String submitterEmail;
						try
						{
							submitterEmail=resultArray.getJSONObject(i).getString("submitter_email");
						}
						catch (JSONException e)
						{
							submitterEmail="null";
						}
						
						String topicName;
						try
						{
							topicName=resultArray.getJSONObject(i).getString("topic_name");
						}
						catch (JSONException e)
						{
							topicName="null";
						}
						
						String topicId;
						try
						{
							topicId=resultArray.getJSONObject(i).getString("topic_id");
						}
						catch (JSONException e)
						{
							topicId="null";
						}
						
						String formId;
						try
						{
							formId=resultArray.getJSONObject(i).getString("form_id");
						}
						catch (JSONException e)
						{
							formId="null";
						}
						
						String formSubmission;
						try
						{
							// Stored as the serialized text of the JSON array. If the value is
							// absent or is not an array, getJSONArray throws and the text "null"
							// is stored instead.
							formSubmission=resultArray.getJSONObject(i).getJSONArray("form_submission").toString();
						}
						catch (JSONException e)
						{
							formSubmission="null";
						}
						
						String author;
						try
						{
							author=resultArray.getJSONObject(i).getString("author").toString();
						}
						catch (JSONException e)
						{
							author="null";
						}
						
						String sessionStartTime;
						try
						{
							sessionStartTime=resultArray.getJSONObject(i).getString("session_start_time");
						}
						catch (JSONException e)
						{
							sessionStartTime="null";
						}
						
						String sessionEndTime;
						try
						{
							sessionEndTime=resultArray.getJSONObject(i).getString("session_end_time");
						}
						catch (JSONException e)
						{
							sessionEndTime="null";
						}
						
						String venue;
						try
						{
							venue=resultArray.getJSONObject(i).getString("venue");
						}
						catch (JSONException e)
						{
							venue="null";
						}
						
						// ?1 is the abstract id; it is reused to look up the existing row id
						String queryString="INSERT OR REPLACE INTO "+ABSTRACT_DB_TABLE+" ("+
								KEY_ABSTRACT_ROWID+","+
								KEY_ABSTRACT_ID+","+
								KEY_ABSTRACT_APP_ID+","+
								KEY_ABSTRACT_EVENT_ID+","+
								KEY_ABSTRACT_USER_ID+","+
								KEY_TAGS+","+
								KEY_IS_DELETED+","+
								KEY_REMARK+","+
								KEY_FORM_SUBMISSTION_ID+","+
								KEY_SUBMITTER_NAME+","+
								KEY_SUBMITTER_EMAIL+","+
								KEY_TOPIC_NAME+","+
								KEY_TOPIC_ID+","+
								KEY_FORM_ID+","+
								KEY_FORM_SUBMISSION+","+
								KEY_AUTHOR+","+
								KEY_SESSION_START_TIME+","+
								KEY_SESSION_END_TIME+","+
								KEY_VENUE+") VALUES ( "+
								"(SELECT "+KEY_ABSTRACT_ROWID+" FROM "+ABSTRACT_DB_TABLE+" WHERE "+KEY_ABSTRACT_ID+" = ?1), "+
								"?1,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"+
								");";
						// Compiled once per element and closed after execute. When the sub-select
						// finds an earlier row with the same id, its _row_id is reused and REPLACE
						// overwrites that row in place; otherwise it yields NULL and AUTOINCREMENT
						// assigns a new id. For example, if row 7 holds id "42", an incoming "42"
						// rewrites row 7, while "43" gets a fresh row such as 8.
						SQLiteStatement statement=db.compileStatement(queryString);
						statement.clearBindings();
						// Index 1 fills both ?1 places. Each plain ? that follows takes the next
						// number after the highest one used so far, so they run from 2 to 18 in
						// column order, starting with app_id.
						statement.bindString(1, abstractId);
						statement.bindString(2, appId);
						// The event id comes from the caller's argument, not from the JSON, so
						// every row from this response is tagged with the same event.
						statement.bindString(3, eventId);
						statement.bindString(4, userId);
						statement.bindString(5, tags);
						statement.bindString(6, isDeleted);
						statement.bindString(7, remark);
						statement.bindString(8, formSubmissionId);
						statement.bindString(9, submitterName);
						statement.bindString(10, submitterEmail);
						statement.bindString(11, topicName);
						statement.bindString(12, topicId);
						statement.bindString(13, formId);
						statement.bindString(14, formSubmission);
						statement.bindString(14, formSubmission);
						statement.bindString(15, author);
						statement.bindString(16, sessionStartTime);
						statement.bindString(17, sessionEndTime);
						statement.bindString(18, venue);
						// An SQLite error here is not caught by the JSONException handlers. It
						// leaves the method through the finally block, and the transaction is
						// rolled back without setTransactionSuccessful.
						statement.execute();
						statement.close();
					}
				}
				catch (JSONException jsonexception)
				{
					// Rows already executed for earlier elements remain in the transaction and are
					// committed below. A parse failure part way through the array therefore leaves
					// a partial update.
					jsonexception.printStackTrace();
				}
			}
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
		}
		
		// This is reached after any caught JSON error as well, so malformed input commits whatever
		// was written before the error instead of rolling it back.
		db.setTransactionSuccessful();
		} finally {
			// Commits if the transaction was marked successful, otherwise rolls back; the finally
			// block ensures the transaction is always ended.
			db.endTransaction();
		}
	}
	
	public void insertUpdateAbstractTopic(String eventId)
	{
		// Same flow as insertUpdateAbstract, but for topics: one transaction, with input taken
		// from the shared LocalVariable_V2.abstractTopicListResult, which must be set beforehand.
		db.beginTransaction();
		try {
		String abstractTopicResult = LocalVariable_V2.abstractTopicListResult ;
		
		try
		{
			JSONObject jsonObj=new JSONObject(abstractTopicResult);
			// Only status "200" is parsed; any other status commits an empty transaction and
			// leaves the existing topics as they are.
			if(jsonObj.getString("status").equals("200"))
			{
				try
				{
					JSONArray resultArray=jsonObj.getJSONArray("result");
					for(int i=0;i<resultArray.length();i++)
					{
						String topicId;
						try
						{
							topicId=resultArray.getJSONObject(i).getString("id");
						}
						catch (JSONException e)
						{
							topicId="null";
						}
						
						String appId;
						try
						{
							appId=resultArray.getJSONObject(i).getString("app_id");
						}
						catch (JSONException e)
						{
							appId="null";
						}
						
						String formId;
						try
						{
							formId=resultArray.getJSONObject(i).getString("form_id");
						}
						catch (JSONException e)
						{
							formId="null";
						}
						
						String name;
						try
						{
							name=resultArray.getJSONObject(i).getString("name");
						}
						catch (JSONException e)
						{
							name="null";
						}
						
						String parent;
						try
						{
							parent=resultArray.getJSONObject(i).getString("parent");
						}
						catch (JSONException e)
						{
							parent="null";
						}
						
						String order;
						try
						{
							// The JSON key "order" feeds the topic_order column.
							order=resultArray.getJSONObject(i).getString("order");
						}
						catch (JSONException e)
						{
							order="null";
						}
						
						String startDateTime;
						try
						{
							// The JSON keys "start_date" and "end_date" fill the start_date_time
							// and end_date_time columns.
							startDateTime=resultArray.getJSONObject(i).getString("start_date");
						}
						catch (JSONException e)
						{
							startDateTime="null";
						}
						
						String endDateTime;
						try
						{
							endDateTime=resultArray.getJSONObject(i).getString("end_date");
						}
						catch (JSONException e)
						{
							endDateTime="null";
						}
						
						String evaluationStartDateTime;
						try
						{
							evaluationStartDateTime=resultArray.getJSONObject(i).getString("evaluation_start_date");
						}
						catch (JSONException e)
						{
							evaluationStartDateTime="null";
						}
						
						String evaluationEndDateTime;
						try
						{
							evaluationEndDateTime=resultArray.getJSONObject(i).getString("evaluation_end_date");
						}
						catch (JSONException e)
						{
							evaluationEndDateTime="null";
						}
						
						String type;
						try
						{
							type=resultArray.getJSONObject(i).getString("type");
						}
						catch (JSONException e)
						{
							type="null";
						}
						
						String showInMobile;
						try
						{
							// The JSON key here is "mobile", not "show_in_mobile", which is the
							// column name.
							showInMobile=resultArray.getJSONObject(i).getString("mobile");
						}
						catch (JSONException e)
						{
							showInMobile="null";
						}
						
						String isSorting;
						try
						{
							isSorting=resultArray.getJSONObject(i).getString("is_sorting");
						}
						catch (JSONException e)
						{
							isSorting="null";
						}
						
						// ?1 is the topic id; it is reused to look up the existing row id
						String queryString="INSERT OR REPLACE INTO "+ABSTRACT_TOPIC_DB_TABLE+" ("+
								KEY_ABSTRACT_TOPIC_ROWID+","+
								KEY_ABSTRACT_TOPIC_ID+","+
								KEY_ABSTRACT_TOPIC_APP_ID+","+
								KEY_ABSTRACT_TOPIC_EVENT_ID+","+
								KEY_ABSTRACT_TOPIC_FORM_ID+","+
								KEY_ABSTRACT_TOPIC_NAME+","+
								KEY_ABSTRACT_TOPIC_PARENT+","+
								KEY_ABSTRACT_TOPIC_ORDER+","+
								KEY_ABSTRACT_TOPIC_START_DATE_TIME+","+
								KEY_ABSTRACT_TOPIC_END_DATE_TIME+","+
								KEY_ABSTRACT_TOPIC_EVALUATION_START_DATE+","+
								KEY_ABSTRACT_TOPIC_EVALUATION_END_DATE+","+
								KEY_ABSTRACT_TOPIC_TYPE+","+
								KEY_ABSTRACT_SHOW_IN_MOBILE+","+
								KEY_IS_SORTING+") VALUES ( "+
								"(SELECT "+KEY_ABSTRACT_TOPIC_ROWID+" FROM "+ABSTRACT_TOPIC_DB_TABLE+" WHERE "+KEY_ABSTRACT_TOPIC_ID+" = ?1), "+
								"?1,?,?,?,?,?,?,?,?,?,?,?,?,?"+
								");";
						
						// The upsert is keyed on the topic "id" through the sub-select, as for
						// abstracts. Index 1 fills both ?1 places, and the plain ? placeholders
						// take 2 to 14 in column order, so an element whose id was seen before
						// rewrites its existing row.
						SQLiteStatement statement=db.compileStatement(queryString);
						statement.clearBindings();
						statement.bindString(1, topicId);
						statement.bindString(2, appId);
						statement.bindString(3, eventId);
						statement.bindString(4, formId);
						statement.bindString(5, name);
						statement.bindString(6, parent);
						statement.bindString(7, order);
						statement.bindString(8, startDateTime);
						statement.bindString(9, endDateTime);
						statement.bindString(10, evaluationStartDateTime);
						statement.bindString(11, evaluationEndDateTime);
						statement.bindString(12, type);
						statement.bindString(13, showInMobile);
						statement.bindString(14, isSorting);
						statement.execute();
						statement.close();
					}
				}
				catch (JSONException jsonexception)
				{
					// Topics written before a parse failure are kept and committed below, just as
					// in the abstract insert.
					jsonexception.printStackTrace();
				}
			}
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
		}
		
		// Marks the transaction successful even if a JSON error was caught above, so partial input
		// is committed.
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Returns distinct rows of every topic column for one event. The cursor is moved to its first
	 * row, and moveToFirst returning false on an empty result does not stop the cursor from being
	 * returned; the caller must close it.
	 */
	public Cursor getAbstractTopicByEventId(String eventId)
	{
		String where = KEY_ABSTRACT_TOPIC_EVENT_ID + " = ?";
		String[] whereArgs = eventId == null ? null : new String[] {eventId};

		Cursor c = db.query(true, ABSTRACT_TOPIC_DB_TABLE, ALL_ABSTRACT_TOPIC_KEYS, where, whereArgs, null, null, null, null);

		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	
	
	/**
	 * Returns distinct abstract rows for one event, positioned on the first row, read with the
	 * COL_ constants for the abstract table; the caller closes the cursor.
	 */
	public Cursor getAbstractByEventId(String eventId)
	{
		String where = KEY_ABSTRACT_EVENT_ID + " = ?";
		String[] whereArgs = eventId == null ? null : new String[] {eventId};

		Cursor c = db.query(true, ABSTRACT_DB_TABLE, ALL_ABSTRACT_KEYS, where, whereArgs, null, null, null, null);

		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * Matches on the stored server id, so after the upsert at most one row per id is expected. The
	 * cursor is positioned on it if present and must be closed by the caller.
	 */
	public Cursor getAbstractByAbstractId(String abstractId)
	{
		String where = KEY_ABSTRACT_ID + " = ?";
		String[] whereArgs = abstractId == null ? null : new String[] {abstractId};

		Cursor c = db.query(true, ABSTRACT_DB_TABLE, ALL_ABSTRACT_KEYS, where, whereArgs, null, null, null, null);

		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * Filters on the topic_id copied from each abstract's JSON, linking abstracts to the agenda_id
	 * of rows in the topic table; the cursor starts on the first match and must be closed by the
	 * caller.
	 */
	public Cursor getAbstractByTopicId(String topicId)
	{
		String where = KEY_TOPIC_ID + " = ?";
		String[] whereArgs = topicId == null ? null : new String[] {topicId};

		Cursor c = db.query(true, ABSTRACT_DB_TABLE, ALL_ABSTRACT_KEYS, where, whereArgs, null, null, null, null);

		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
}
