/*
 * Checks the agenda calendar round trip: insert, update through the row's own ids, read back by
 * agenda id and by event id, then delete.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarDBAdapterTest {

    @Test
    public void calendarEntryIsReadBackAtTheColumnsAgendaDetailFragmentUses() {
        CalendarDBAdapter db = new CalendarDBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertAgendaRow(901L, "a1", "e1", "Keynote", "false", 0);
        Cursor c = db.getAgendaRowByAgendaId("a1");
        // Column 0 is the row id and column 1 holds the 901 given at insert. Passing both back
        // keeps the update on the same row and keeps 901.
        db.updateAgendaRow(c.getLong(0), c.getLong(1), "a1", "e1", "My keynote", "true", 10);

        c = db.getAgendaRowByAgendaId("a1");
        // One row, not two, shows that the update rewrote the row in place.
        assertEquals(1, c.getCount());
        assertEquals(901L, c.getLong(1));
        assertEquals("My keynote", c.getString(4));
        assertEquals("true", c.getString(5));
        assertEquals(10, c.getInt(6));
        assertEquals("a1", db.getAgendaRowByEventId("e1").getString(2));

        db.deleteAgendaRowByAgendaId("a1");
        assertEquals(0, db.getAgendaRowByAgendaId("a1").getCount());
        db.close();
    }
}
