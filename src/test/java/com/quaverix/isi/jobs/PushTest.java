/*
 * Drives push messages end to end under Robolectric: each test delivers a message through push()
 * and reads back everything the NotificationManager shadow has recorded. The scheduler and
 * job-parameter shadows in @Config let job work handed on by the push handler run inside the test.
 * A tap on a posted notification is done by sending its PendingIntent. The shadow then gives the
 * saved intent stack: the first intent must target the event list, and the second is used to build
 * the event detail screen. Payloads that do not match must leave the notification list empty.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.quaverix.isi.Host;
import com.quaverix.isi.Jobs;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.EventListActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Push messages: GcmBroadcastReceiver → GCMMEssageHandler_v2 → notification → the event's messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Jobs.SchedulerWithWork.class, Jobs.ParametersWithWork.class})
public class PushTest {

    // Robolectric builds a fresh application for each test, so notifications posted in one test do
    // not carry into another.
    private final Application app = RuntimeEnvironment.getApplication();

    /** The push service delivers a message to the app, and the job scheduler runs the work it hands on. */
    private List<Notification> push(String source, String eventId) throws Exception {
        // Title and body are fixed so the assertions can match them exactly; only the source and
        // the event id vary between tests.
        Host.push(source, eventId, "Hall change", "The keynote moves to hall B");
        // Returns every notification posted so far, not just the one from this call, so a second
        // push in the same test sees the first one's result too.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void pushPostsNotificationThatOpensTheEventOnItsMessagesPage() throws Exception {
        Host.resetBackend();
        Robolectric.buildActivity(EventListActivity.class).setup(); // an earlier use of the app stored the events
        // Lets the list screen's pending work finish before the push arrives.
        Screens.settle();
        List<Notification> posted = push("com.quaverix.isi.push_notification", "1");
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        // The notification must be posted to this channel id, since on Android 8 and later a
        // notification is shown only through a channel.
        assertEquals("channel-itbasia", n.getChannelId());
        assertEquals("Hall change", shadowOf(n).getContentTitle().toString());
        assertEquals("The keynote moves to hall B", shadowOf(n).getContentText().toString());

        // Sending the content intent is how the test taps the notification; the shadow keeps the
        // intents the PendingIntent was built with.
        n.contentIntent.send();
        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(EventListActivity.class.getName(), opened[0].getComponent().getClassName());
        // The detail screen is built by hand from the second saved intent, because sending the
        // PendingIntent only records its intents here.
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, opened[1]).setup().get();
        Screens.settle();
        // The title tells which page opened: the event's messages page, titled Notifications.
        assertEquals("Notifications", detail.getSupportActionBar().getTitle());
    }

    @Test
    public void pushOpensTheEventOnAFreshInstallBeforeAnyEventWasStored() throws Exception {
        // No list screen is built here, so nothing was stored before the push, yet the second
        // intent must still open the messages page.
        Host.resetBackend();
        Notification n = push("com.quaverix.isi.push_notification", "1").get(0);
        n.contentIntent.send();
        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, opened[1]).setup().get();
        Screens.settle();
        assertEquals("Notifications", detail.getSupportActionBar().getTitle());
    }

    @Test
    public void otherPayloadsPostNoNotification() throws Exception {
        // A payload from another sender posts nothing.
        assertTrue(push("com.example.other_sender", "1").isEmpty());
        // The literal string "null" as the event id must also post nothing; this check holds only
        // because the first push added nothing to the shared list.
        assertTrue(push("com.quaverix.isi.push_notification", "null").isEmpty());
    }
}
