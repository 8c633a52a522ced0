/*
 * Checks that a message's status changes when its whole row is rewritten, and that the message is
 * then found by event and deleted by attendee.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventMessageDBAdapterTest {

    @Test
    public void messageStatusIsRewrittenInPlaceAsPushNotificationFragmentDoes() {
        EventMessageDBAdapter db = new EventMessageDBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertMessageRow("m1", "Title", "Body", "unread", "2026-01-01 10:00:00", "e1", "att1");

        Cursor m = db.getMessageByMessageId("m1");
        // Every column from 1 to 7 goes back as read, except column 4, the status, which becomes
        // "read". The update must report true.
        assertTrue(db.updateMessageRow(m.getLong(0), m.getString(1), m.getString(2), m.getString(3), "read",
                m.getString(5), m.getString(6), m.getString(7)));

        Cursor byEvent = db.getMessageByEventId("e1");
        assertEquals(1, byEvent.getCount());
        assertEquals("m1", byEvent.getString(1));
        assertEquals("read", byEvent.getString(4));
        assertEquals("att1", db.getMessageByMessageId("m1").getString(7));

        db.deleteMessageRowByAttendeeId("att1");
        // Zero across the whole table holds only because the database starts with this one
        // message, and that message belongs to "att1".
        assertEquals(0, db.getAllMessageRows().getCount());
        db.close();
    }
}
