/*
 * Checks sessions and their agenda links. A link found by agenda id leads to its session by id,
 * the session is rewritten through its row id, and deleting one agenda's links leaves the others.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionDBAdapterTest {

    @Test
    public void agendaSessionsAreFoundThroughTheirLinksAndOnlyForThatAgenda() {
        SessionDBAdapter db = new SessionDBAdapter(RuntimeEnvironment.getApplication()).open();
        // Session columns follow the arguments after the row id: name at 2, room at 4, start at 5,
        // type name at 8 and the last flag at 10.
        db.insertSessionRow("s1", "Opening", "desc", "Hall A", "2026-03-01 09:00:00", "2026-03-01 10:00:00",
                "t1", "Keynote", "#ff0000", "1");
        db.insertSessionRow("s2", "Panel", "desc", "Hall B", "2026-03-02 09:00:00", "2026-03-02 10:00:00",
                "t2", "Panel", "#00ff00", "0");
        db.insertSessionAgendaRow("s1", "a1");
        db.insertSessionAgendaRow("s2", "a2");

        // Column 1 of a link holds the session id, which the next lookup follows.
        Cursor links = db.getSessionAgendaRowByAgendaId("a1");
        assertEquals(1, links.getCount());
        Cursor session = db.getSessionRowBySessionId(links.getString(1));
        assertEquals("Opening", session.getString(2));
        assertEquals("Hall A", session.getString(4));
        assertEquals("2026-03-01 09:00:00", session.getString(5));
        assertEquals("Keynote", session.getString(8));
        assertEquals("1", session.getString(10));

        // StorageService updates a stored session through the row id in column 0.
        db.updateSessionRow(session.getInt(0), "s1", "Opening talk", "desc", "Hall C", "2026-03-01 09:00:00",
                "2026-03-01 10:00:00", "t1", "Keynote", "#ff0000", "1");
        assertEquals("Hall C", db.getSessionRowBySessionId("s1").getString(4));
        // Two sessions remain, so the update rewrote "s1" instead of adding a row.
        assertEquals(2, db.getAllSessionRows().getCount());

        db.deleteSessionAgendaRowByAgendaId("a1");
        assertEquals(0, db.getSessionAgendaRowByAgendaId("a1").getCount());
        // Only the links of "a1" go, and the sessions themselves are not deleted here.
        assertEquals(1, db.getSessionAgendaRowByAgendaId("a2").getCount());
        db.close();
    }
}
