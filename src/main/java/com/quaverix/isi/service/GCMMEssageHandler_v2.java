/*
 * Takes push intents queued by GcmBroadcastReceiver and, on a background worker, turns each one
 * marked with the app's push_notification source into a system notification. onHandleWork reads
 * the source, title, message and event_id extras and passes the last three to
 * createNotification_v2. That method builds a channel-backed notification whose tap opens the
 * event detail screen on top of the event list. Each posted notification reuses one fixed ID, so a
 * new message replaces the one shown before it.
 */
package com.quaverix.isi.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quaverix.isi.R;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.EventListActivity;
import com.quaverix.isi.storage.EventDBAdapter;

public class GCMMEssageHandler_v2 extends JobIntentService
{
    EventDBAdapter eventDB;
    private int messageNumber = 0;
    /**
     * Serves two purposes: it is the job ID that JobIntentService needs to stay the same for every
     * enqueueWork call on this class, and it is the ID passed to notify.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 435345;
    private Context mContext;

    /**
     * Called from the broadcast receiver; the queued work then runs on JobIntentService's
     * background thread, not inside the receiver.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GCMMEssageHandler_v2.class,  MESSAGE_NOTIFICATION_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        mContext = getApplicationContext();

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);

        String notification_source = extras.getString("notification_source");

        // Only a matching notification_source leads to a notification; any other value, or no
        // source at all, posts nothing.
        if (notification_source != null) {
            if (notification_source.equals("com.quaverix.isi.push_notification")) {

                String eventID = extras.getString("event_id");
                String message = extras.getString("message");

                createNotification_v2(extras.getString("title"),
                        message,
                        eventID);
            }

            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Builds the notification from the payload's own title and text, so nothing here reads the
     * event database.
     */
    private void createNotification_v2(String title, String msgContent, String eventID)
    {
        messageNumber++;
        // Payloads may send the text "null" instead of leaving event_id out, so that value and an
        // empty string post nothing. A missing event_id posts nothing too.
        if (eventID != null && !eventID.equals("null") && !eventID.equals("")) {

            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android O on. Creating a channel whose ID
            // already exists keeps the existing channel, so repeating this call for every message
            // adds no second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("channel-itbasia", "ITBASIA CHANNEL", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "channel-itbasia")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(msgContent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            //-- Set Content
            Intent eventIntent = new Intent(this, EventDetailActivity.class);
            eventIntent.putExtra("eventId", eventID);
            eventIntent.putExtra("event_theme_color", "null");
            eventIntent.putExtra("event_background_image", "null");
            eventIntent.putExtra("selectedFunctionPage", "16");
            eventIntent.putExtra("event_theme_color", "null");
            eventIntent.putExtra("event_background_image", "null");
            Intent listIntent = new Intent(this, EventListActivity.class);

            // The list screen is added first and the detail screen second, so Back from the detail
            // screen lands on the event list.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(listIntent);
            stackBuilder.addNextIntent(eventIntent);

            int backStackIndex = 0;
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these new extras,
            // so a tap opens the latest event ID.
            PendingIntent contentIntent = stackBuilder.getPendingIntent(backStackIndex, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(backStackIndex+1, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setContentIntent(resultPendingIntent);
            //-- End of setting content Intent

            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setAutoCancel(true);

            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Because the ID is fixed, this notify replaces any notification this service posted
            // before instead of adding another.
            mNotificationManager.notify(MESSAGE_NOTIFICATION_ID, mBuilder.build());
        }
    }
}
