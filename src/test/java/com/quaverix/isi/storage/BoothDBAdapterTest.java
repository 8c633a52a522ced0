/*
 * Checks that a booth number inserted as "007" reads back with its leading zeros, so the column
 * holds it as text.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoothDBAdapterTest {

    @Test
    public void boothNumberWithALeadingZeroIsReadBackAsStored() {
        BoothDBAdapter db = new BoothDBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertBoothRow("b1", "x1", "1", "007", "3x3", "Shell", "1", "1000.00", "A1", "501");
        // The lookup is by "b1", the first argument of the insert, and the cursor is read without
        // moveToFirst.
        Cursor c = db.getBoothByBoothId("b1");
        assertEquals("007", c.getString(BoothDBAdapter.COL_BOOTH_NUMBER));
        c.close();
        db.close();
    }
}
