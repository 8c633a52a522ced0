/*
 * Checks that an abstract's event id is kept as text, so "007" keeps its leading zeros, and that
 * deleting by that id removes the row.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbstractDBAdapterTest {

    @Test
    public void eventIdWithALeadingZeroIsKeptAndItsAbstractsDeleted() {
        AbstractDBAdapter db = new AbstractDBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertAbstractRow("411", "Branding Small Islands", "401", "Destination Marketing", "1", "Destinations", "Talk", "marketing",
                "Mei Lin", "null", "Mei Lin", "007", "2026-10-20 11:00:00", "2026-10-20 11:20:00", "Room 2", "A-011", "null", "null");
        // The cursor is read without moveToFirst, so the test relies on the getter returning it
        // already on its first row.
        Cursor c = db.getAbstractByEventId("007");
        assertEquals("007", c.getString(AbstractDBAdapter.COL_ABSTRACT_EVENT_ID));
        c.close();
        db.deleteAbstractByEventId2("007");
        c = db.getAbstractByEventId("007");
        // A count of 0 shows that the lookup and the delete both match the same unchanged "007".
        assertEquals(0, c.getCount());
        c.close();
        db.close();
    }
}
