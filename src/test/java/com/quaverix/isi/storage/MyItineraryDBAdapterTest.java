/*
 * Checks itinerary items per attendee: two attendees save the same item, and deleting one
 * attendee's copy leaves the other's.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyItineraryDBAdapterTest {

    @Test
    public void itemAddedIsFoundByItemAndRemovedByItemOnlyForThatAttendee() {
        MyItineraryDBAdapter db = new MyItineraryDBAdapter(RuntimeEnvironment.getApplication()).open();
        // Any return other than -1 counts as a stored row.
        assertNotEquals(-1, db.insertMyItineraryRow("att1", "abs9", "abstract", "-1", "{\"title\":\"T\"}"));
        db.insertMyItineraryRow("att2", "abs9", "abstract", "-1", "{}");

        // AbstractDetailFragment and MyItineraryFragmentWithTab read columns 2 to 5.
        Cursor c = db.getMyItineraryByAttendeeId("att1");
        assertEquals(1, c.getCount());
        assertEquals("abs9", c.getString(2));
        assertEquals("abstract", c.getString(3));
        assertEquals("-1", c.getString(4));
        assertEquals("{\"title\":\"T\"}", c.getString(5));
        // The item lookup matches on the attendee, the item id and the "-1" value together.
        assertEquals(1, db.getMyItineraryRowByItem("att1", "abs9", "-1").getCount());

        assertTrue(db.deleteMyItineraryRowByItem("att1", "abs9", "-1"));
        // The second delete of the same item returns false, so the boolean tells whether a row was
        // removed, not just that the call ran.
        assertFalse(db.deleteMyItineraryRowByItem("att1", "abs9", "-1"));
        assertEquals(0, db.getMyItineraryRowByItem("att1", "abs9", "-1").getCount());
        // The copy of "abs9" that belongs to "att2" remains.
        assertEquals(1, db.getMyItineraryByAttendeeId("att2").getCount());
        db.close();
    }
}
