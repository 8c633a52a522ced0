/*
 * Checks exhibitor, session and speaker favourites: each is found by item and by event, removed by
 * item, and kept in its own table.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouriteDBAdapterTest {

    @Test
    public void favouriteAddedIsFoundAndRemovedIsGone() {
        FavouriteDBAdapter db = new FavouriteDBAdapter(RuntimeEnvironment.getApplication()).open();
        // Two exhibitors share event "e1", so the event lookup must return both of them.
        db.insertExhibitorFavRow("x1", "e1");
        db.insertExhibitorFavRow("x2", "e1");
        db.insertSessionFavRow("x1", "e1");

        Cursor c = db.getExhibitorFavRowByEventId("e1");
        assertEquals(2, c.getCount());
        // Column 1 holds the item id. The test expects rows in insert order, with "x1" first.
        assertEquals("x1", c.getString(1));
        assertEquals(1, db.getExhibitorFavRowByExhibitorId("x1").getCount());

        db.deleteExhibitorFavRowByExhibitorId("x1");
        assertEquals(0, db.getExhibitorFavRowByExhibitorId("x1").getCount());
        // Deleting "x1" leaves "x2" in the same event, so the delete matches by item id and not by
        // event.
        assertEquals(1, db.getExhibitorFavRowByExhibitorId("x2").getCount());
        // each kind has its own table: the session with the same id stays
        assertEquals("x1", db.getSessionFavRowBySessionId("x1").getString(1));
        db.close();
    }

    @Test
    public void speakerFavouriteIsKeptByLongIdAndReadBackAsLong() {
        FavouriteDBAdapter db = new FavouriteDBAdapter(RuntimeEnvironment.getApplication()).open();
        // Speaker ids are longs, unlike the string ids of the other kinds, so they are written and
        // read back with getLong.
        db.insertSpeakerFavRow(42L, "e1");

        assertEquals(42L, db.getSpeakerFavRowByEventId("e1").getLong(1));
        assertEquals(1, db.getSpeakerFavRowBySpeakerId(42L).getCount());
        db.deleteSpeakerFavRowBySpeakerId(42L);
        assertEquals(0, db.getSpeakerFavRowBySpeakerId(42L).getCount());
        db.close();
    }
}
