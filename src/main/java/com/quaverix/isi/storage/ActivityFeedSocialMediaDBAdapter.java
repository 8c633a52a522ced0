/*
 * Stores social-media items and social URLs keyed by an event id in one SQLite database with four
 * tables: twitter, youtube, instagram and social URL. The nested helper creates all four tables
 * when the database file is first opened. When the stored schema version is below
 * SOCIAL_FEED_VERSION, it drops and recreates them, so every stored row is lost. Callers construct
 * the adapter and call open() to get the writable database that every data method shares. They
 * then use the per-table insert, get, update and delete methods, and call close() when done. Each
 * getter returns a distinct-row cursor already moved to its first row, with columns ordered as in
 * the matching ALL_*_KEYS array so the COL_* indexes apply.
 */
package com.quaverix.isi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivityFeedSocialMediaDBAdapter {
    private static final String TAG = "ActivityFeedDBAdapter";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on devices holding an older
     * version, which here drops all four tables with their rows before recreating them empty.
     */
    public static final int SOCIAL_FEED_VERSION = 5;
    public static final String SOCIAL_FEED_DB_NAME = "socialFeedDb";
    public static final String SOCIAL_URL_TABLE = "socialURLTable";
    public static final String TWITTER_TABLE = "twitterTable";
    public static final String YOUTUBE_TABLE = "youtubeTable";
    public static final String INSTAGRAM_TABLE = "instagramTable";

    public static final String KEY_EVENT_SOCIAL_URL_ROWID = "_id_social_URL";
    public static final String KEY_EVENT_SOCIAL_URL_EVENT_ID = "event_id";
    public static final String KEY_EVENT_SOCIAL_URL= "URL";
    /**
     * Projection used by every socialURLTable query; the COL_EVENT_SOCIAL_URL_* indexes below are
     * positions in this array, so reordering it means renumbering them.
     */
    public static final String[] ALL_EVENT_SOCIAL_URL_KEYS =
        new String[] {KEY_EVENT_SOCIAL_URL_ROWID, KEY_EVENT_SOCIAL_URL_EVENT_ID, KEY_EVENT_SOCIAL_URL };

    public static final int COL_EVENT_SOCIAL_URL_ROWID = 0;
    public static final int COL_EVENT_SOCIAL_URL_EVENT_ID = 1;
    public static final int COL_EVENT_SOCIAL_URL = 2;

    public static final String KEY_TWITTER_ROWID =        "_id_twitter_row";
    public static final String KEY_TWITTER_ID =    "twitter_id";
    public static final String KEY_TWITTER_CREATED_TIME =    "twitter_created_time";
    public static final String KEY_TWITTER_CREATOR =     "twitter_creator";
    public static final String KEY_TWITTER_UPDATE_TIME =     "twitter_update_time";
    public static final String KEY_TWITTER_EVENT_ID =  "twitter_event_id";
    public static final String KEY_TWITTER_TEXT =  "twitter_text";
    public static final String KEY_TIWTTER_IMAGE_URL = "twitter_image_url";
    public static final String KEY_TWITTER_USER_PHOTO_URL =  "twitter_user_photo_url";
    public static final String KEY_TWITTER_CREATOR_SCREEN_NAME = "twitter_creator_screenname";
    /**
     * Projection for every twitterTable query; its order defines the COL_TWITTER_* indexes that
     * follow.
     */
    public static final String[] ALL_TWITTER_KEYS =
        new String[] {KEY_TWITTER_ROWID, KEY_TWITTER_ID,KEY_TWITTER_CREATED_TIME, KEY_TWITTER_CREATOR,
                KEY_TWITTER_UPDATE_TIME, KEY_TWITTER_EVENT_ID, KEY_TWITTER_TEXT, KEY_TIWTTER_IMAGE_URL,
                KEY_TWITTER_USER_PHOTO_URL, KEY_TWITTER_CREATOR_SCREEN_NAME };

    /**
     * Each index is a position in ALL_TWITTER_KEYS, e.g. cursor.getString(COL_TWITTER_TEXT) reads
     * element 6, the twitter_text column.
     */
    public static final int COL_TWITTER_ROWID = 0;
    public static final int COL_TWITTER_ID = 1;
    public static final int COL_TWITTER_CREATED_TIME = 2;
    public static final int COL_TWITTER_CREATOR = 3;
    public static final int COL_TWITTER_UPDATE_TIME = 4;
    public static final int COL_TWITTER_EVENT_ID = 5;
    public static final int COL_TWITTER_TEXT = 6;
    public static final int COL_TWITTER_IMAGE_URL = 7;
    public static final int COL_TWITTER_USER_PHOTO_URL = 8;
    public static final int COL_TWITTER_CREATOR_SCREEN_NAME = 9;

    public static final String KEY_YOUTUBE_ROWID =        "_id_youtube_row";
    public static final String KEY_YOUTUBE_ID =    "youtube_id";
    public static final String KEY_YOUTUBE_TITLE =    "youtube_title";
    public static final String KEY_YOUTUBE_DESCRIPTION =     "youtube_description";
    public static final String KEY_YOUTUBE_CREATE_TIME =     "youtube_create_time";
    public static final String KEY_YOUTUBE_COVER =     "youtube_cover";
    public static final String KEY_YOUTUBE_EVENT_ID =  "youtube_event_id";
    public static final String KEY_YOUTUBE_UPDATE_TIME =  "youtube_update_time";
    /**
     * Projection for youtubeTable queries; COL_YOUTUBE_* below must stay aligned with this order.
     */
    public static final String[] ALL_YOUTUBE_KEYS =
        new String[] {KEY_YOUTUBE_ROWID, KEY_YOUTUBE_ID, KEY_YOUTUBE_TITLE, KEY_YOUTUBE_DESCRIPTION,
                KEY_YOUTUBE_CREATE_TIME, KEY_YOUTUBE_COVER, KEY_YOUTUBE_EVENT_ID, KEY_YOUTUBE_UPDATE_TIME };
    public static final int COL_YOUTUBE_ROWID = 0;
    public static final int COL_YOUTUBE_ID = 1;
    public static final int COL_YOUTUBE_TITLE = 2;
    public static final int COL_YOUTUBE_DESCRIPTION = 3;
    public static final int COL_YOUTUBE_CREATE_TIME = 4;
    public static final int COL_YOUTUBE_COVER = 5;
    public static final int COL_YOUTUBE_EVENT_ID = 6;
    public static final int COL_YOUTUBE_UPDATE_TIME = 7;

    public static final String KEY_INSTAGRAM_ROWID =        "_id_instagram_row";
    public static final String KEY_INSTAGRAM_ID =    "instagram_id";
    public static final String KEY_INSTAGRAM_IMAGE_URL =    "instagram_image_url";
    public static final String KEY_INSTAGRAM_CREATE_TIME =     "instagram_create_time";
    public static final String KEY_INSTAGRAM_CAPTION =     "instagram_caption";
    public static final String KEY_INSTAGRAM_EVENT_ID =    "instagram_event_id";
    public static final String KEY_INSTAGRAM_UPDATE_TIME =    "instagram_update_time";
    public static final String KEY_INSTAGRAM_LINK =    "instagram_link";
    /**
     * Projection for instagramTable queries; COL_INSTAGRAM_* below must stay aligned with this
     * order.
     */
    public static final String[] ALL_INSTAGRAM_KEYS =
        new String[] {KEY_INSTAGRAM_ROWID, KEY_INSTAGRAM_ID, KEY_INSTAGRAM_IMAGE_URL, KEY_INSTAGRAM_CREATE_TIME,
                KEY_INSTAGRAM_CAPTION, KEY_INSTAGRAM_EVENT_ID, KEY_INSTAGRAM_UPDATE_TIME, KEY_INSTAGRAM_LINK };
    public static final int COL_INSTAGRAM_ROWID = 0;
    public static final int COL_INSTAGRAM_ID = 1;
    public static final int COL_INSTAGRAM_IMAGE_URL = 2;
    public static final int COL_INSTAGRAM_CREATE_TIME = 3;
    public static final int COL_INSTAGRAM_CAPTION = 4;
    public static final int COL_INSTAGRAM_EVENT_ID = 5;
    public static final int COL_INSTAGRAM_UPDATE_TIME = 6;
    public static final int COL_INSTAGRAM_LINK = 7;

    /**
     * Both data columns are NOT NULL, so a row with a null event id or URL is rejected by SQLite.
     */
    private static final String SOCIAL_URL_CREAT_SQL = "create table socialURLTable (_id_social_URL integer primary key autoincrement, "
            + "event_id text not null, URL text not null );";

    /**
     * Every non-key column is NOT NULL, so insert and update calls must supply a non-null value
     * for all nine fields.
     */
    private static final String TWITTER_CREATE_SQL =
        "create table twitterTable (_id_twitter_row integer primary key autoincrement, twitter_id text not null, "
                + "twitter_created_time text not null, twitter_creator string not null, twitter_update_time string not null, "
                + "twitter_event_id string not null, twitter_text string not null, twitter_image_url string not null, "
                + "twitter_user_photo_url string not null, twitter_creator_screenname string not null );";

    private static final String INSTAGRAM_CREATE_SQL =
        "create table instagramTable (_id_instagram_row integer primary key autoincrement, instagram_id text not null, "
                + "instagram_image_url text not null, instagram_create_time string not null, instagram_caption string not null, "
                + "instagram_event_id string not null, instagram_update_time string not null, instagram_link string not null );";

    private static final String YOUTUBE_CREATE_SQL =
            "create table youtubeTable (_id_youtube_row integer primary key autoincrement, youtube_id text not null, "
                    + "youtube_title text not null, youtube_description string not null, youtube_create_time string not null, "
                    + "youtube_cover string not null, youtube_event_id string not null, youtube_update_time string not null );";
    private final Context context;
    private DatabaseHelper socialFeedDBHelper;
    /**
     * Null until open() runs; every insert, query, update and delete method dereferences it, so
     * open() must be called before any of them.
     */
    private SQLiteDatabase db;
    /**
     * Only builds the helper; no database file is created or opened until open() is called.
     */
    public ActivityFeedSocialMediaDBAdapter(Context ctx)
    {
        this.context = ctx;
        socialFeedDBHelper = new DatabaseHelper(context);
    }
    /**
     * getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade if
     * the stored version is older. Returning this allows new
     * ActivityFeedSocialMediaDBAdapter(ctx).open() in one expression.
     */
    public ActivityFeedSocialMediaDBAdapter open() {
        db = socialFeedDBHelper.getWritableDatabase();
        return this;
    }
    /**
     * Closes the database held by the helper; the db field still refers to it, so open() must be
     * called again before any further data call.
     */
    public void close() {
        socialFeedDBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper{


        DatabaseHelper(Context context) {
            super(context, SOCIAL_FEED_DB_NAME, null, SOCIAL_FEED_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, creating all four empty tables
            // in one pass.
            db.execSQL(TWITTER_CREATE_SQL);
            db.execSQL(YOUTUBE_CREATE_SQL);
            db.execSQL(INSTAGRAM_CREATE_SQL);
            db.execSQL(SOCIAL_URL_CREAT_SQL);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // oldVersion and newVersion are ignored, so any upgrade discards every row in all four
            // tables before onCreate rebuilds them. IF EXISTS keeps a missing table from failing
            // the upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TWITTER_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + YOUTUBE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + INSTAGRAM_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SOCIAL_URL_TABLE);
            onCreate(db);
        }
    }
    /**
     * Returns the new autoincrement row id, or -1 if SQLite rejects the row, for example when an
     * argument is null against its NOT NULL column. No duplicate check is made, so the same
     * twitterId inserted twice gives two rows.
     */
    public long insertTwitterRow (String twitterId, String twitterCreatedTime, String twitterCreator,
                                  String twitterUpdateTime, String twitterEventId, String twitterText,
                                  String twitterImageUrl, String twitterUserPhotoUrl, String twitterCreatorScreenName) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TWITTER_ID, twitterId);
        initialValues.put(KEY_TWITTER_CREATED_TIME, twitterCreatedTime);
        initialValues.put(KEY_TWITTER_CREATOR, twitterCreator);
        initialValues.put(KEY_TWITTER_UPDATE_TIME, twitterUpdateTime);
        initialValues.put(KEY_TWITTER_EVENT_ID, twitterEventId);
        initialValues.put(KEY_TWITTER_TEXT, twitterText);
        initialValues.put(KEY_TIWTTER_IMAGE_URL, twitterImageUrl);
        initialValues.put(KEY_TWITTER_USER_PHOTO_URL, twitterUserPhotoUrl);
        initialValues.put(KEY_TWITTER_CREATOR_SCREEN_NAME, twitterCreatorScreenName);
        return db.insert(TWITTER_TABLE, null, initialValues);
    }
    public boolean deleteTwitterRow (long rowId) {
        // rowId is inlined as a numeric literal, e.g. 7 gives _id_twitter_row=7. The result is
        // true only if at least one row was removed.
        String where = KEY_TWITTER_ROWID + "=" + rowId;
        return db.delete(TWITTER_TABLE, where, null) != 0;
    }
    /**
     * Empties the twitter, youtube and instagram tables but leaves socialURLTable and its rows in
     * place. The delete counts are discarded.
     */
    public void deleteAllItem(){
        db.delete(TWITTER_TABLE, null, null);
        db.delete(YOUTUBE_TABLE, null, null);
        db.delete(INSTAGRAM_TABLE, null, null);
    }
    /**
     * Distinct query with no filter, ordering or limit, so row order is whatever SQLite returns.
     * On an empty table moveToFirst returns false and the cursor has zero rows, so callers check
     * getCount() before reading. The caller must close the returned cursor.
     */
    public Cursor getAllTwitterRows( ) {
        String where = null;
        Cursor c = db.query(true, TWITTER_TABLE, ALL_TWITTER_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    /**
     * The row id is the primary key, so this matches at most one row; an unknown rowId yields an
     * empty cursor rather than null.
     */
    public Cursor getTwitterRow (long rowId) {
        String where = KEY_TWITTER_ROWID + "=" + rowId;
        Cursor c = db.query(true, TWITTER_TABLE, ALL_TWITTER_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * eventId is bound as a query argument; String.valueOf turns a null eventId into the text
     * "null", which then matches only rows storing that literal. Several rows may share one event
     * id, so the cursor can hold many rows.
     */
    public Cursor getTwitterRowByEventId(String eventId) {
        String where = KEY_TWITTER_EVENT_ID + "=?";
        Cursor c = db.query(true, TWITTER_TABLE, ALL_TWITTER_KEYS, where, new String[] {String.valueOf(eventId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    /**
     * Overwrites every non-key column of the row, so callers pass the full row even to change one
     * field. Returns false when no row has that rowId.
     */
    public boolean updateTwitterRow (long rowId, String twitterId, String twitterCreatedTime, String twitterCreator,
                                     String twitterUpdateTime, String twitterEventId, String twitterText,
                                     String twitterImageUrl, String twitterUserPhotoUrl, String twitterCreatorScreenName) {
        String where = KEY_TWITTER_ROWID + "=" + rowId;
        ContentValues values = new ContentValues();
        values.put(KEY_TWITTER_ID, twitterId);
        values.put(KEY_TWITTER_CREATED_TIME, twitterCreatedTime);
        values.put(KEY_TWITTER_CREATOR, twitterCreator);
        values.put(KEY_TWITTER_UPDATE_TIME, twitterUpdateTime);
        values.put(KEY_TWITTER_EVENT_ID, twitterEventId);
        values.put(KEY_TWITTER_TEXT, twitterText);
        values.put(KEY_TIWTTER_IMAGE_URL, twitterImageUrl);
        values.put(KEY_TWITTER_USER_PHOTO_URL, twitterUserPhotoUrl);
        values.put(KEY_TWITTER_CREATOR_SCREEN_NAME, twitterCreatorScreenName);
        return db.update(TWITTER_TABLE, values, where, null) != 0;
    }

    /**
     * Same contract as insertTwitterRow: the new row id or -1, with all seven values required
     * non-null.
     */
    public long insertYoutubeRow (String youtubeId, String youtubeTitle, String youtubeDescription, String youtubeCreateTime,
                                  String youtubeCover, String youtubeEventId, String youtubeUpdateTime) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_YOUTUBE_ID, youtubeId);
        initialValues.put(KEY_YOUTUBE_TITLE, youtubeTitle);
        initialValues.put(KEY_YOUTUBE_DESCRIPTION, youtubeDescription);
        initialValues.put(KEY_YOUTUBE_CREATE_TIME, youtubeCreateTime);
        initialValues.put(KEY_YOUTUBE_COVER, youtubeCover);
        initialValues.put(KEY_YOUTUBE_EVENT_ID, youtubeEventId);
        initialValues.put(KEY_YOUTUBE_UPDATE_TIME, youtubeUpdateTime);
        return db.insert(YOUTUBE_TABLE, null, initialValues);
    }
    /**
     * True only when a row with that youtube row id existed and was removed.
     */
    public boolean deleteYoutubeRow (long rowId) {
        String where = KEY_YOUTUBE_ROWID + "=" + rowId;
        return db.delete(YOUTUBE_TABLE, where, null) != 0;
    }
    /**
     * Whole youtube table, positioned on the first row; empty tables give a zero-row cursor the
     * caller must still close.
     */
    public Cursor getAllYoutubeRows( ) {
        String where = null;
        Cursor c = db.query(true, YOUTUBE_TABLE, ALL_YOUTUBE_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    /**
     * At most one row, since the lookup is by primary key.
     */
    public Cursor getYoutubeRow (long rowId) {
        String where = KEY_YOUTUBE_ROWID + "=" + rowId;
        Cursor c = db.query(true, YOUTUBE_TABLE, ALL_YOUTUBE_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Bound-argument lookup; a null eventId becomes the text "null", as in getTwitterRowByEventId.
     */
    public Cursor getYoutubeRowByEventId(String eventId) {
        String where = KEY_YOUTUBE_EVENT_ID + "=?";
        Cursor c = db.query(true, YOUTUBE_TABLE, ALL_YOUTUBE_KEYS, where, new String[] {String.valueOf(eventId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    /**
     * Replaces all seven data columns of the matching row; false if rowId matches nothing.
     */
    public boolean updateYoutubeRow (long rowId, String youtubeId, String youtubeTitle, String youtubeDescription,
                                     String youtubeCreateTime, String youtubeCover, String youtubeEventId,
                                     String youtubeUpdateTime)
    {
        String where = KEY_YOUTUBE_ROWID + "=" + rowId;
        ContentValues values = new ContentValues();
        values.put(KEY_YOUTUBE_ID, youtubeId);
        values.put(KEY_YOUTUBE_TITLE, youtubeTitle);
        values.put(KEY_YOUTUBE_DESCRIPTION, youtubeDescription);
        values.put(KEY_YOUTUBE_CREATE_TIME, youtubeCreateTime);
        values.put(KEY_YOUTUBE_COVER, youtubeCover);
        values.put(KEY_YOUTUBE_EVENT_ID, youtubeEventId);
        values.put(KEY_YOUTUBE_UPDATE_TIME, youtubeUpdateTime);
        return db.update(YOUTUBE_TABLE, values, where, null) != 0;
    }

    /**
     * Returns the new row id, or -1 if any of the seven NOT NULL values is null or the insert
     * otherwise fails.
     */
    public long insertInstagramRow (String instagramId, String instagramImageUrl, String instagramCreateTime,
                                    String instagramCaption, String instagramEventId, String instagramUpdateTime,
                                    String instagramLink) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_INSTAGRAM_ID, instagramId);
        initialValues.put(KEY_INSTAGRAM_IMAGE_URL, instagramImageUrl);
        initialValues.put(KEY_INSTAGRAM_CREATE_TIME, instagramCreateTime);
        initialValues.put(KEY_INSTAGRAM_CAPTION, instagramCaption);
        initialValues.put(KEY_INSTAGRAM_EVENT_ID, instagramEventId);
        initialValues.put(KEY_INSTAGRAM_UPDATE_TIME, instagramUpdateTime);
        initialValues.put(KEY_INSTAGRAM_LINK, instagramLink);
        return db.insert(INSTAGRAM_TABLE, null, initialValues);
    }
    /**
     * True only when a row with that instagram row id was removed.
     */
    public boolean deleteInstagramRow (long rowId) {
        String where = KEY_INSTAGRAM_ROWID + "=" + rowId;
        return db.delete(INSTAGRAM_TABLE, where, null) != 0;
    }
    /**
     * Whole instagram table, already on its first row when one exists.
     */
    public Cursor getAllInstagramRows( ) {
        String where = null;
        Cursor c = db.query(true, INSTAGRAM_TABLE, ALL_INSTAGRAM_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    /**
     * Primary-key lookup, so the cursor holds zero or one row.
     */
    public Cursor getInstagramRow (long rowId) {
        String where = KEY_INSTAGRAM_ROWID + "=" + rowId;
        Cursor c = db.query(true, INSTAGRAM_TABLE, ALL_INSTAGRAM_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Matches every instagram row whose event id equals the bound value; null is bound as the text
     * "null".
     */
    public Cursor getInstagramRowByEventId(String eventId) {
        String where = KEY_INSTAGRAM_EVENT_ID + "=?";
        Cursor c = db.query(true, INSTAGRAM_TABLE, ALL_INSTAGRAM_KEYS, where, new String[] {String.valueOf(eventId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Writes all seven data columns of the row at rowId; false if no such row exists.
     */
    public boolean updateInstagramRow (long rowId, String instagramId, String instagramImageUrl, String instagramCreateTime,
                                       String instagramCaption, String instagramEventId, String instagramUpdateTime,
                                       String instagramLink)
    {
        String where = KEY_INSTAGRAM_ROWID + "=" + rowId;
        ContentValues values = new ContentValues();
        values.put(KEY_INSTAGRAM_ID, instagramId);
        values.put(KEY_INSTAGRAM_IMAGE_URL, instagramImageUrl);
        values.put(KEY_INSTAGRAM_CREATE_TIME, instagramCreateTime);
        values.put(KEY_INSTAGRAM_CAPTION, instagramCaption);
        values.put(KEY_INSTAGRAM_EVENT_ID, instagramEventId);
        values.put(KEY_INSTAGRAM_UPDATE_TIME, instagramUpdateTime);
        values.put(KEY_INSTAGRAM_LINK, instagramLink);
        return db.update(INSTAGRAM_TABLE, values, where, null) != 0;
    }

    //methods for event social url table
    public long insertSocialURLRow (String eventId, String socialURL) {

        // Returns the row id of the new event id and URL pair, or -1 on failure. The same pair can
        // be stored more than once, since the table has no uniqueness constraint.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_EVENT_SOCIAL_URL_EVENT_ID, eventId);
        initialValues.put(KEY_EVENT_SOCIAL_URL, socialURL);
        return db.insert(SOCIAL_URL_TABLE, null, initialValues);
    }
    /**
     * True when the social URL row with that id was removed.
     */
    public boolean deleteSocialURLRow(long rowId) {
        String where = KEY_EVENT_SOCIAL_URL_ROWID + "=" + rowId;
        return db.delete(SOCIAL_URL_TABLE, where, null) != 0;
    }
    /**
     * Primary-key lookup giving a cursor with zero or one row.
     */
    public Cursor getSocialURLRow(long rowId) {
        String where = KEY_EVENT_SOCIAL_URL_ROWID + "=" + rowId;
        Cursor c = db.query(true, SOCIAL_URL_TABLE, ALL_EVENT_SOCIAL_URL_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Returns every URL stored for the event; a null eventId is bound as the text "null".
     */
    public Cursor getSocialURLRowByEventId(String eventId) {
        String where = KEY_EVENT_SOCIAL_URL_EVENT_ID + "=?";
        Cursor c = db.query(true, SOCIAL_URL_TABLE, ALL_EVENT_SOCIAL_URL_KEYS, where, new String[] {String.valueOf(eventId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    /**
     * Replaces both the event id and the URL of the row at rowId; false if no row matched.
     */
    public boolean updateSocialURLRow (long rowId, String eventId, String socialURL) {
        String where = KEY_EVENT_SOCIAL_URL_ROWID + "=" + rowId;
        ContentValues values = new ContentValues();
        values.put(KEY_EVENT_SOCIAL_URL_EVENT_ID, eventId);
        values.put(KEY_EVENT_SOCIAL_URL, socialURL);
        return db.update(SOCIAL_URL_TABLE, values, where, null) != 0;
    }

}
