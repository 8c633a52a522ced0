/*
 * Checks that polls stored for one event are not returned for another, and at which columns the
 * fragment's values sit.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PollingDBAdapterTest {

    @Test
    public void pollsOfOneEventAreNotReturnedForAnother() {
        PollingDBAdapter db = new PollingDBAdapter(RuntimeEnvironment.getApplication()).open();
        // Columns follow the arguments after the row id: id 1, title 2, visibility 3, status 4,
        // event 5 and order 6. The last value goes to column 7 and is not read here.
        db.insertPollingEventRow("p1", "Best talk", "true", "open", "e1", "2", "AB12");
        db.insertPollingEventRow("p2", "Lunch", "true", "open", "e2", "1", "CD34");

        // PollingFragment reads id, title, visibility, status and order.
        Cursor c = db.getPollingByEventId("e1");
        assertEquals(1, c.getCount());
        assertEquals("p1", c.getString(1));
        assertEquals("Best talk", c.getString(2));
        assertEquals("true", c.getString(3));
        assertEquals("2", c.getString(6));
        db.close();
    }
}
