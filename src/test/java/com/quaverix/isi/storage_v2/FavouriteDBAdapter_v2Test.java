/*
 * Checks agenda favourites in the second storage package. They are found by agenda id and by event
 * id, read through the adapter's column constants, and removed by agenda id.
 */
package com.quaverix.isi.storage_v2;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouriteDBAdapter_v2Test {

    @Test
    public void favouriteAddedIsFoundAndRemovedIsGone() {
        FavouriteDBAdapter_v2 db = new FavouriteDBAdapter_v2(RuntimeEnvironment.getApplication()).open();
        // Both favourites share menu "m5" but differ in agenda and event, so each lookup must pick
        // out the right row.
        db.insertAgendaFavRow("a1", "e1", "m5");
        db.insertAgendaFavRow("a2", "e2", "m5");

        Cursor c = db.getAgendaFavRowByAgendaId("a1");
        assertEquals(1, c.getCount());
        assertEquals("e1", c.getString(FavouriteDBAdapter_v2.COL_AGENDA_EVENT_ID));
        assertEquals("m5", c.getString(FavouriteDBAdapter_v2.COL_AGENDA_MENU_ID));
        assertEquals(1, db.getAgendaFavRowByEventId("e2").getCount());

        // Only rows with agenda id "a1" go; the last check confirms "a2" stays.
        db.deleteAgendaFavRowByAgendaId("a1");
        assertEquals(0, db.getAgendaFavRowByAgendaId("a1").getCount());
        assertEquals(1, db.getAgendaFavRowByAgendaId("a2").getCount());
        db.close();
    }
}
