/*
 * Checks that storing a splash twice for branding "3" leaves one row, which holds the second URL
 * and timeout.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDBAdapterTest {

    /** What SplashScreenActivity.storeImageAndTimeOut does: update the row if there is one, else insert. */
    private static void storeSplash(EventDBAdapter db, String url, int timeout) {
        // Column 0 of a found row is its row id, which the update needs. An empty cursor means
        // there is no row yet, so the code inserts one.
        Cursor c = db.getSplashByBrandingId("3");
        if (c.moveToFirst()) {
            db.updateSplashRow(c.getLong(0), "3", url, timeout);
        } else {
            db.insertSplashRow("3", url, timeout);
        }
        c.close();
    }

    @Test
    public void splashRowIsUpdatedInPlaceAndReadBackAtColumnsTwoAndThree() {
        EventDBAdapter db = new EventDBAdapter(RuntimeEnvironment.getApplication()).open();
        storeSplash(db, "http://localhost/a.png", 3000);
        // This second call finds the row that the first call inserted, so it takes the update
        // branch.
        storeSplash(db, "http://localhost/b.png", 5000);

        Cursor c = db.getSplashByBrandingId("3");
        // A count of 1 proves the update path ran, because an insert would leave two rows.
        assertEquals(1, c.getCount());
        assertEquals("http://localhost/b.png", c.getString(2));
        assertEquals(5000, c.getInt(3));
        c.close();
        db.close();
    }
}
