/*
 * Checks speakers per event. A speaker row, its event link and its file are stored and read by
 * event, then by speaker id. Deleting one event's speakers leaves another event's link and
 * speaker.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeakerDBAdapterTest {

    /**
     * Each speaker is stored twice: once in the speaker table and once as a link to its event,
     * which the event lookup reads.
     */
    private static void insertSpeaker(SpeakerDBAdapter db, long id, String eventId, String firstName) {
        // Columns follow the arguments after the row id, so "Dr." is at 8, the first name at 9,
        // "Lee" at 11, "Acme" at 15, "CTO" at 18 and "photo.jpg" at 24.
        db.insertSpeakerRow(id, "g", eventId, "r", "u", "p", "c", "Dr.", firstName, "M", "Lee", "f", "sg",
                "bio", "Acme", "addr", "sub", "CTO", "e@x", "h", "w", "m", "fax", "photo.jpg", "ba", "bp", "1",
                "v", "2026-01-01", "active");
        db.insertSpeakerEventRow(id, eventId);
    }

    @Test
    public void eventSpeakersAreFoundByEventWithTheirFilesAndRefreshDropsOnlyThatEvent() {
        SpeakerDBAdapter db = new SpeakerDBAdapter(RuntimeEnvironment.getApplication()).open();
        insertSpeaker(db, 42L, "e1", "Ana");
        insertSpeaker(db, 43L, "e2", "Bo");
        db.insertSpeakerFileRow(42L, "f7", "files/deck.pdf", "deck.pdf");

        Cursor links = db.getSpeakerEventRowByEventId("e1");
        assertEquals(1, links.getCount());
        // Column 1 of a link holds the speaker id as a long.
        long speakerId = links.getLong(1);
        assertEquals(42L, speakerId);

        // SpeakerFragment and SpeakerDetailFragment read these positions.
        Cursor speaker = db.getSpeakerRowBySpeakerId(speakerId);
        assertEquals("Dr.", speaker.getString(8));
        assertEquals("Ana", speaker.getString(9));
        assertEquals("Lee", speaker.getString(11));
        assertEquals("Acme", speaker.getString(15));
        assertEquals("CTO", speaker.getString(18));
        assertEquals("photo.jpg", speaker.getString(24));

        Cursor file = db.getSpeakerFileBySpeakerId(speakerId);
        // The file id, path and name sit at 2 to 4, each one column after its place in the insert.
        assertEquals("f7", file.getString(2));
        assertEquals("files/deck.pdf", file.getString(3));
        assertEquals("deck.pdf", file.getString(4));

        db.deleteSpeakerByEventID("e1");
        assertEquals(0, db.getSpeakerEventRowByEventId("e1").getCount());
        assertEquals(1, db.getSpeakerEventRowByEventId("e2").getCount());
        // Speaker 43 of "e2" keeps its row after the delete for "e1".
        assertEquals(1, db.getSpeakerRowBySpeakerId(43L).getCount());
        db.close();
    }
}
