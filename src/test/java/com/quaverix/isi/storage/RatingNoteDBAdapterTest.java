/*
 * Checks agenda ratings and notes and speaker notes. Each is inserted, found by item or by event,
 * and updated in place through its row id. Deleting a note leaves the rating.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingNoteDBAdapterTest {

    @Test
    public void ratingAndNoteAreKeptPerItemAndReadBackAtTheCallersColumns() {
        RatingNoteDBAdapter db = new RatingNoteDBAdapter(RuntimeEnvironment.getApplication()).open();
        // as AgendaDetailFragment: insert, then update the row found by the item id
        db.insertAgendaRatingRow("a1", "3", "e1");
        db.insertAgendaNoteRow("a1", "first", "e1");
        // A second note, for "a2" in the same event, lets the event lookup show that it lists
        // every note, not just one.
        db.insertAgendaNoteRow("a2", "other", "e1");
        Cursor note = db.getAgendaNoteRowByAgendaId("a1");
        // Column 0 of the found note is its row id. The cursor is kept so the same id can serve
        // the delete later.
        db.updateAgendaNoteRow(note.getLong(0), "a1", "second", "e1");
        db.updateAgendaRatingRow(db.getAgendaRatingRowByAgendaId("a1").getLong(0), "a1", "5", "e1");

        // The rating and the note both sit at column 3 of their tables.
        assertEquals("5", db.getAgendaRatingRowByAgendaId("a1").getString(3));
        assertEquals("second", db.getAgendaNoteRowByAgendaId("a1").getString(3));
        // NoteFragment lists the notes of the event: item id at 1, note at 3
        Cursor byEvent = db.getAgendaNoteRowByEventId("e1");
        // Both notes of "e1" come back, and the test expects "a1" first.
        assertEquals(2, byEvent.getCount());
        assertEquals("a1", byEvent.getString(1));
        assertEquals("second", byEvent.getString(3));

        // The delete uses the row id read before the update, which still names the same row
        // because the update kept it.
        db.deleteAgendaNoteRow(note.getLong(0));
        assertEquals(0, db.getAgendaNoteRowByAgendaId("a1").getCount());
        assertEquals(1, db.getAgendaRatingRowByAgendaId("a1").getCount());
        db.close();
    }

    @Test
    public void speakerNoteIsFoundByLongIdAndListedWithTheIdAsLong() {
        RatingNoteDBAdapter db = new RatingNoteDBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertSpeakerNoteRow(7L, "good talk", "e1");

        assertEquals("good talk", db.getSpeakerNoteRowBySpeakerId(7L).getString(3));
        // The speaker id reads back as a long from column 1.
        assertEquals(7L, db.getSpeakerNoteRowByEventId("e1").getLong(1));
        db.close();
    }
}
