/*
 * Checks that sponsors are kept per event: a lookup by event id returns only that event's rows,
 * and deleting one event's sponsors leaves the other event's sponsors.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventSponsorDBAdapterTest {

    /**
     * Only the id, the name and the event id vary. Each argument lands one column after its place
     * in the list, because column 0 is the row id. So "logo.png" is at 13, "Gold" at 16 and "[]"
     * at 18.
     */
    private static void insertSponsor(EventSponsorDBAdapter db, String sponsorId, String name, String eventId) {
        db.insertSponsorRow(sponsorId, name, "About", "Addr 1", "Addr 2", "City", "SG", "123", "web", "mail",
                "phone", "fax", "logo.png", eventId, "2", "Gold", "1", "[]");
    }

    @Test
    public void sponsorsOfOneEventAreNotReturnedForAnotherAndRefreshDropsOnlyThatEvent() {
        EventSponsorDBAdapter db = new EventSponsorDBAdapter(RuntimeEnvironment.getApplication()).open();
        insertSponsor(db, "sp1", "Acme", "e1");
        insertSponsor(db, "sp2", "Beta", "e2");

        Cursor c = db.getSponsorByEventId("e1");
        assertEquals(1, c.getCount());
        assertEquals("sp1", c.getString(1));
        // Column 16 holds the value given right after "2" in the insert.
        assertEquals("Gold", c.getString(16));

        // SponsorDetailFragment reads the name, the logo and the attachments JSON.
        Cursor detail = db.getSponsorBySponsorId("sp1");
        assertEquals("Acme", detail.getString(2));
        assertEquals("logo.png", detail.getString(13));
        assertEquals("[]", detail.getString(18));

        // Deleting "e1" must leave sponsor "sp2" of "e2", which the next two checks confirm.
        db.deleteSponsorEventByEventId("e1");
        assertEquals(0, db.getSponsorByEventId("e1").getCount());
        assertEquals(1, db.getSponsorByEventId("e2").getCount());
        db.close();
    }
}
