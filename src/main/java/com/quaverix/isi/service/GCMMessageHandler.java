/*
 * Handles push message intents one at a time on an IntentService worker thread and turns them into
 * event notifications. onHandleIntent first opens the event database into eventDB. Then, for
 * intents whose notification_source matches the app's push source, it picks a handler by the
 * message_type extra: no type, "notification", "updateData" or an empty string. The
 * database-backed handlers look up the event row by ID, store that event and its attendee as the
 * current selection in SharedPreferences, and post a notification whose tap opens the event detail
 * screen over the event list.
 */
package com.quaverix.isi.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quaverix.isi.R;
import com.quaverix.isi.activity.EventDetailActivity;
import com.quaverix.isi.activity.EventListActivity;
import com.quaverix.isi.storage.EventDBAdapter;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMMessageHandler extends IntentService {

    /**
     * Opened by openDB at the start of each intent. The lookup methods use it without a check, so
     * it must be set before any of them run.
     */
    EventDBAdapter eventDB;
    private int messageNumber = 0;
    public static final int MESSAGE_NOTIFICATION_ID = 435345;
    /**
     * Set to the application context at the start of each intent. Both openDB and the
     * SharedPreferences writes read it, so it must be assigned before either of them runs.
     */
    private Context mContext;

    /**
     * The string names the IntentService worker thread; intents queue on that thread and run one
     * after another.
     */
    public GCMMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
        mContext = getApplicationContext();

        // Opened for every intent, including those that end up posting nothing, so the handlers
        // below always find an open adapter.
        openDB();

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        gcm.getMessageType(intent);

        // An intent without this extra, or with a different source, goes straight to the finally
        // block without posting anything.
        String notification_source = extras.getString("notification_source");

        if (notification_source != null) {
            if (notification_source.equals("com.quaverix.isi.push_notification")) {

                // message_type selects the payload layout. Absent means the five-field layout with
                // eventId, type and status; "notification" carries JSON in message; "updateData"
                // goes to updateDataFromMessage; an empty string carries a title and plain message
                // text. Any other value is ignored.
                String message_type = extras.getString("message_type");

                if (message_type == null) {

                    // The key here is eventId, while the other layouts use event_id. The title and
                    // body passed in are not what gets shown: the called method builds its text
                    // from the stored event title and string resources.
                    createNotification(extras.getString("title"),
                            extras.getString("body"),
                            extras.getString("eventId"),
                            extras.getString("type"),
                            extras.getString("status"));

                } else if (message_type.equals("notification")) {
                    String eventID = extras.getString("event_id");
                    // The message extra must hold a JSON object with a message field, which
                    // createNotificationFromMessage parses.
                    createNotificationFromMessage(extras.getString("message"),
                            eventID);
                } else if (message_type.equals("updateData")) {
                    // updateData payloads carry event_id and message in the same way as the
                    // notification layout.
                    String eventID = extras.getString("event_id");
                    updateDataFromMessage(extras.getString("message"),
                            eventID);
                } else if (message_type.equals("")) {

                    String eventID = extras.getString("event_id");
                    String message = extras.getString("message");

                    // This layout needs no stored event row; its title and message are shown
                    // exactly as sent.
                    createNotification_v2(extras.getString("title"),
                            message,
                            eventID);
                }
            }

        }
        } finally {
            // Every intent reaches this call, whether it was handled or not.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Parses the JSON payload and URL-decodes its message field. When eventID matches a stored
     * event, it posts that event's title with the decoded text and records the event and attendee
     * as the current selection.
     */
    private void createNotificationFromMessage(String msgContent, String eventID)
    {
        try {

            // A payload that is not valid JSON, or that has no message field, throws
            // JSONException, which the catch below logs. In that case no preference is written and
            // no notification is posted.
            JSONObject jsonMessage = new JSONObject(msgContent);
            String message = jsonMessage.getString("message");
            // Form decoding turns + and %XX escapes into characters, so "Hall%20B+opens" becomes
            // "Hall B opens"; a literal plus sign must arrive as %2B.
            message = URLDecoder.decode(message);

            messageNumber++;
            // The text "null" and an empty string both mean no event, so nothing is posted for
            // them; eventID itself must not be null for these equals calls.
            if (!eventID.equals("null") && !eventID.equals("")) {

                // moveToFirst returns false when no row matches, and then only the close below
                // runs.
                Cursor eventResult = eventDB.getRowByEventId(eventID);
                if (eventResult.moveToFirst()) {

                    // These are positional column indexes into the row that getRowByEventId
                    // returns, and the createNotification methods read the same set. A change to
                    // that query's column order must therefore be matched in every method that
                    // reads them.
                    String theme_color = eventResult.getString(30);
                    String background_image = eventResult.getString(31);

                    String eventTitle = eventResult.getString(4);
                    String iconURL = eventResult.getString(8);

                    String startTime = eventResult.getString(6);
                    String endTime = eventResult.getString(7);
                    String venue = eventResult.getString(5);
                    String eventBanner = eventResult.getString(9);

                    String attendeeCode = eventResult.getString(18);
                    String firstName = eventResult.getString(11);
                    String middleName = eventResult.getString(12);
                    String lastName = eventResult.getString(13);
                    String attendeeID = eventResult.getString(10);
                    String homePage = eventResult.getString(20);
                    String eventWebsite = eventResult.getString(21);

                    // Column 10 is read twice: once for the attendee selection preference and once
                    // for the attendee_id extra.
                    String selectedAttendeeID = eventResult.getString(10);

                    // A missing theme colour or background image becomes the text "null", the same
                    // marker createNotification_v2 sends, so these extras always hold a string.
                    if (theme_color == null)
                        theme_color = "null";

                    if (background_image == null)
                        background_image = "null";

                    // Each selection goes into its own preference file, and the file name and the
                    // key are the same string resource. apply() queues the disk write without
                    // blocking this worker.
                    SharedPreferences sharedPref = mContext.getSharedPreferences(
                            mContext.getString(R.string.quaverix_com_miceapp_selectedEventId),
                            Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Stores eventID as it was passed in, not a value read back from the row.
                    editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventID);
                    editor.apply();

                    sharedPref = mContext.getSharedPreferences(
                            mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),
                            Context.MODE_PRIVATE);

                    editor = sharedPref.edit();
                    editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendeeID);
                    editor.apply();

                    Context context = getApplicationContext();
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                    mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(eventTitle)
                            .setContentText(message)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                    //-- Set Content
                    Intent eventIntent = new Intent(this, EventDetailActivity.class);
                    // The detail intent for this screen carries the event fields under
                    // com.quaverix.event.* keys and the attendee fields under short keys.
                    eventIntent.putExtra("com.quaverix.event.selectedEventId", eventID);
                    eventIntent.putExtra("com.quaverix.event.selectedEventTitle", eventTitle);
                    eventIntent.putExtra("com.quaverix.event.selectedEventIconURL", iconURL);
                    eventIntent.putExtra("com.quaverix.event.selectedEventStartTime", startTime);
                    eventIntent.putExtra("com.quaverix.event.selectedEventEndTime", endTime);
                    eventIntent.putExtra("com.quaverix.event.selectedEventVenue", venue);
                    eventIntent.putExtra("com.quaverix.event.selectedEventBanner", eventBanner);

                    // This path sends page "2"; the two createNotification methods send "12" or
                    // "11", and createNotification_v2 sends "16".
                    eventIntent.putExtra("com.quaverix.event.selectedFunctionPage", "2");

                    eventIntent.putExtra("attendeeCode", attendeeCode);
                    eventIntent.putExtra("firstName", firstName);
                    eventIntent.putExtra("middleName", middleName);
                    eventIntent.putExtra("lastName", lastName);
                    eventIntent.putExtra("home_page", homePage);
                    eventIntent.putExtra("event_website", eventWebsite);

                    eventIntent.putExtra("attendee_id", selectedAttendeeID);

                    eventIntent.putExtra("event_theme_color", theme_color);
                    eventIntent.putExtra("eevnt_background_image", background_image);

                    Intent listIntent = new Intent(this, EventListActivity.class);

                    // Putting the list intent under the detail intent means Back from the detail
                    // screen returns to the event list rather than leaving the app.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addNextIntent(listIntent);
                    stackBuilder.addNextIntent(eventIntent);

                    int backStackIndex = 0;
                    // Request codes 0 and 1 keep the two PendingIntents distinct. If a matching
                    // one already exists, FLAG_UPDATE_CURRENT swaps in these extras, so an older
                    // pending tap opens the newest event.
                    PendingIntent contentIntent = stackBuilder.getPendingIntent(backStackIndex, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(backStackIndex+1, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(contentIntent);
                    mBuilder.setContentIntent(resultPendingIntent);
                    //-- EndOf setting content Intent

                    mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    // Auto-cancel removes the notification once it is tapped.
                    mBuilder.setAutoCancel(true);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Every notification from this class uses ID 1, so each one replaces the last.
                    // GCMMEssageHandler_v2 notifies with 435345, so notifications from the two
                    // services appear side by side.
                    mNotificationManager.notify(1, mBuilder.build());

                }
                // The cursor is closed whether or not a row matched. A JSONException skips this
                // line, but it can only be thrown before the cursor is opened.
                eventResult.close();
            }
        } catch (JSONException e) {
            // A malformed payload ends here with a logged stack trace and no notification.
            e.printStackTrace();
        }
    }

    private void createNotification(String title, String msgContent, String eventID)
    {
        messageNumber++;
        if (!eventID.equals("null") && !eventID.equals("")) {

            Cursor eventResult = eventDB.getRowByEventId(eventID);
            if (eventResult.moveToFirst()) {

                String theme_color = eventResult.getString(30);
                String background_image = eventResult.getString(31);

                String eventTitle = eventResult.getString(4);
                String iconURL = eventResult.getString(8);

                String startTime = eventResult.getString(6);
                String endTime = eventResult.getString(7);
                String venue = eventResult.getString(5);
                String eventBanner = eventResult.getString(9);

                String attendeeCode = eventResult.getString(18);
                String firstName = eventResult.getString(11);
                String middleName = eventResult.getString(12);
                String lastName = eventResult.getString(13);
                String attendeeID = eventResult.getString(10);
                String homePage = eventResult.getString(20);
                String eventWebsite = eventResult.getString(21);

                String selectedAttendeeID = eventResult.getString(10);

                if (theme_color == null)
                    theme_color = "null";

                if (background_image == null)
                    background_image = "null";

                SharedPreferences sharedPref = mContext.getSharedPreferences(
                        mContext.getString(R.string.quaverix_com_miceapp_selectedEventId),
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventID);
                editor.apply();

                sharedPref = mContext.getSharedPreferences(
                        mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),
                        Context.MODE_PRIVATE);

                editor = sharedPref.edit();
                editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendeeID);
                editor.apply();

                Context context = getApplicationContext();

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(eventTitle)
                        .setContentText(eventTitle + " " + getResources().getString(R.string.default_notification_message))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                //-- Set Content
                Intent eventIntent = new Intent(this, EventDetailActivity.class);
                eventIntent.putExtra("com.quaverix.event.selectedEventId", eventID);
                eventIntent.putExtra("com.quaverix.event.selectedEventTitle", eventTitle);
                eventIntent.putExtra("com.quaverix.event.selectedEventIconURL", iconURL);
                eventIntent.putExtra("com.quaverix.event.selectedEventStartTime", startTime);
                eventIntent.putExtra("com.quaverix.event.selectedEventEndTime", endTime);
                eventIntent.putExtra("com.quaverix.event.selectedEventVenue", venue);
                eventIntent.putExtra("com.quaverix.event.selectedEventBanner", eventBanner);

                eventIntent.putExtra("com.quaverix.event.selectedFunctionPage", "12");

                eventIntent.putExtra("attendeeCode", attendeeCode);
                eventIntent.putExtra("firstName", firstName);
                eventIntent.putExtra("middleName", middleName);
                eventIntent.putExtra("lastName", lastName);
                eventIntent.putExtra("home_page", homePage);
                eventIntent.putExtra("event_website", eventWebsite);

                eventIntent.putExtra("attendee_id", selectedAttendeeID);

                eventIntent.putExtra("event_theme_color", theme_color);
                eventIntent.putExtra("eevnt_background_image", background_image);

                Intent listIntent = new Intent(this, EventListActivity.class);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntent(listIntent);
                stackBuilder.addNextIntent(eventIntent);

                int backStackIndex = 0;
                PendingIntent contentIntent = stackBuilder.getPendingIntent(backStackIndex, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(backStackIndex+1, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setContentIntent(resultPendingIntent);
                //-- EndOf setting content Intent

                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                mBuilder.setAutoCancel(true);

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(1, mBuilder.build());

            }
        }
    }

    /**
     * Posts the notification for a payload without message_type. The title comes from the stored
     * event row, and the text and function page are chosen from type and status.
     */
    private void createNotification(String title, String msgContent, String eventID, String type, String status)
    {
        messageNumber++;
        String NOTIFICATION_FUNCTION_ID = "";

        // type must be non-null. Example: "match_making" gives "11", and any other value, such as
        // "news", gives "12".
        if (type.equals("match_making"))
            NOTIFICATION_FUNCTION_ID = "11";
        else
            NOTIFICATION_FUNCTION_ID = "12";

        // This check comes after the function page is chosen, so type is read even when the event
        // ID leads to nothing being posted.
        if (!eventID.equals("null") && !eventID.equals("")) {

            Cursor eventResult = eventDB.getRowByEventId(eventID);
            // When no row matches, nothing is posted, and the cursor is still closed below.
            if (eventResult.moveToFirst()) {

                // These values feed both the selection preferences and the detail intent extras,
                // so they must be read before the cursor is closed at the end of this block.
                String theme_color = eventResult.getString(30);
                String background_image = eventResult.getString(31);

                String eventTitle = eventResult.getString(4);
                String iconURL = eventResult.getString(8);

                String startTime = eventResult.getString(6);
                String endTime = eventResult.getString(7);
                String venue = eventResult.getString(5);
                String eventBanner = eventResult.getString(9);

                String attendeeCode = eventResult.getString(18);
                String firstName = eventResult.getString(11);
                String middleName = eventResult.getString(12);
                String lastName = eventResult.getString(13);
                String attendeeID = eventResult.getString(10);
                String homePage = eventResult.getString(20);
                String eventWebsite = eventResult.getString(21);

                String selectedAttendeeID = eventResult.getString(10);

                if (theme_color == null)
                    theme_color = "null";

                if (background_image == null)
                    background_image = "null";

                // The selection is written before the notification goes out, so by the time the
                // user taps it the stored selection already names this event and attendee.
                SharedPreferences sharedPref = mContext.getSharedPreferences(
                        mContext.getString(R.string.quaverix_com_miceapp_selectedEventId),
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventID);
                editor.apply();

                sharedPref = mContext.getSharedPreferences(
                        mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),
                        Context.MODE_PRIVATE);

                editor = sharedPref.edit();
                editor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendeeID);
                editor.apply();

                Context context = getApplicationContext();

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                // The ID only ever holds one of the literals "11" or "12", so exactly one of these
                // two branches sets the text.
                if (NOTIFICATION_FUNCTION_ID == "12") {
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(eventTitle)
                            .setContentText(eventTitle + " " + getResources().getString(R.string.default_notification_message))
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                } else if (NOTIFICATION_FUNCTION_ID == "11") {

                    // status is read only on the "11" path and must be non-null there. Example:
                    // "accept", "reject", "appointment" and "update_time_slot" each pick their own
                    // string resource, while anything else, such as "pending", falls back to the
                    // event title plus the default message.
                    if (status.equals("accept")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_message_approve))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    } else if (status.equals("reject")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_message_reject))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    } else if (status.equals("appointment")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_make_appointment))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    } else if (status.equals("update_time_slot")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_change_time_slot))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    } else {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(eventTitle + " " + getResources().getString(R.string.default_notification_message))
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                    }
                }

                //-- Set Content
                Intent eventIntent = new Intent(this, EventDetailActivity.class);
                eventIntent.putExtra("com.quaverix.event.selectedEventId", eventID);
                eventIntent.putExtra("com.quaverix.event.selectedEventTitle", eventTitle);
                eventIntent.putExtra("com.quaverix.event.selectedEventIconURL", iconURL);
                eventIntent.putExtra("com.quaverix.event.selectedEventStartTime", startTime);
                eventIntent.putExtra("com.quaverix.event.selectedEventEndTime", endTime);
                eventIntent.putExtra("com.quaverix.event.selectedEventVenue", venue);
                eventIntent.putExtra("com.quaverix.event.selectedEventBanner", eventBanner);

                // Unlike the other paths, the page here follows the type chosen above.
                eventIntent.putExtra("com.quaverix.event.selectedFunctionPage", NOTIFICATION_FUNCTION_ID);

                eventIntent.putExtra("attendeeCode", attendeeCode);
                eventIntent.putExtra("firstName", firstName);
                eventIntent.putExtra("middleName", middleName);
                eventIntent.putExtra("lastName", lastName);
                eventIntent.putExtra("home_page", homePage);
                eventIntent.putExtra("event_website", eventWebsite);

                eventIntent.putExtra("attendee_id", selectedAttendeeID);

                eventIntent.putExtra("event_theme_color", theme_color);
                eventIntent.putExtra("eevnt_background_image", background_image);

                Intent listIntent = new Intent(this, EventListActivity.class);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntent(listIntent);
                stackBuilder.addNextIntent(eventIntent);

                int backStackIndex = 0;
                PendingIntent contentIntent = stackBuilder.getPendingIntent(backStackIndex, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(backStackIndex+1, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setContentIntent(resultPendingIntent);
                //-- EndOf setting content Intent

                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                mBuilder.setAutoCancel(true);

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // ID 1 again, shared with the other notify calls in this class, so this replaces
                // whatever they last posted.
                mNotificationManager.notify(1, mBuilder.build());

            }
            // Runs whether or not moveToFirst found a row.
            eventResult.close();
        }
    }

    /**
     * Posts the payload's own title and text for the empty message_type layout, with no database
     * read and no preference write. The tap goes to the activity_v2 screens instead of the
     * imported activity package.
     */
    private void createNotification_v2(String title, String msgContent, String eventID)
    {
        messageNumber++;
        // Same rule as the other paths: the text "null" or an empty string posts nothing, and
        // eventID must be non-null.
        if (!eventID.equals("null") && !eventID.equals("")) {
            Context context = getApplicationContext();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(msgContent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            //-- Set Content
            Intent eventIntent = new Intent(this, com.quaverix.isi.activity_v2.EventDetailActivity.class);
            // Uses short extra names, unlike the com.quaverix.event.* keys sent to the older
            // detail screen.
            eventIntent.putExtra("eventId", eventID);
            // The theme colour and background image are always sent as "null" here, since no
            // stored event row is read on this path.
            eventIntent.putExtra("event_theme_color", "null");
            eventIntent.putExtra("event_background_image", "null");
            eventIntent.putExtra("selectedFunctionPage", "16");
            eventIntent.putExtra("event_theme_color", "null");
            eventIntent.putExtra("event_background_image", "null");
            // The list screen also comes from activity_v2, so Back from this detail screen returns
            // to that package's event list.
            Intent listIntent = new Intent(this, com.quaverix.isi.activity_v2.EventListActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(listIntent);
            stackBuilder.addNextIntent(eventIntent);

            int backStackIndex = 0;
            PendingIntent contentIntent = stackBuilder.getPendingIntent(backStackIndex, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(backStackIndex+1, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setContentIntent(resultPendingIntent);
            //-- End of setting content Intent

            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setAutoCancel(true);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(1, mBuilder.build());
        }
    }

    private void updateDataFromMessage(String msgContent, String eventID)
    {

    }

    /**
     * Builds the adapter from mContext, which is why onHandleIntent sets mContext first; each
     * intent creates and opens a fresh adapter into eventDB.
     */
    private void openDB() {
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void createMessageNotification(String title, String msgContent)
    {
        messageNumber++;
        Context context = getBaseContext();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        //-- Set Content
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(msgContent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        Intent resultIntent = new Intent(this, EventDetailActivity.class);
        Intent listIntent = new Intent(this, EventListActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(listIntent);
        stackBuilder.addNextIntent(resultIntent);

        int backStackIndex = 0;
        PendingIntent contentIntent = stackBuilder.getPendingIntent(backStackIndex, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(backStackIndex+1, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
    }

}
