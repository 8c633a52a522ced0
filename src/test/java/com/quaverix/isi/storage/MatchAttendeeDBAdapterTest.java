/*
 * Checks the match-making chain: an attendee's appointment leads to its time slot through the slot
 * id, the slot is rewritten through its row id, and deleting an event's slots leaves the
 * appointments.
 */
package com.quaverix.isi.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatchAttendeeDBAdapterTest {

    @Test
    public void attendeeAppointmentsLeadToTheirTimeSlotWhichIsUpdatedInPlace() {
        MatchAttendeeDBAdapter db = new MatchAttendeeDBAdapter(RuntimeEnvironment.getApplication()).open();
        // The arguments after the appointment id fill columns 1 to 6 in order, so "approved" is at
        // 4, "slot3" at 5 and "requester" at 6.
        db.insertMatchAppointmentRow("ap1", "att7", "online-diary", "approved", "slot3", "requester");
        // In the same way, the slot's date lands at column 3, its start at 4 and its end at 5.
        db.insertMatchTimeSlotRow("slot3", "e1", "2026-03-01", "10:00", "10:30", "Table 4", "open");

        // MatchMakingMainAdapter: appointment column 5 is the slot id, slot columns 3 to 5 its times.
        Cursor appointment = db.getMatchAppointmentRowByAttendeeId("att7");
        assertEquals(1, appointment.getCount());
        assertEquals("approved", appointment.getString(4));
        assertEquals("requester", appointment.getString(6));
        Cursor slot = db.getMatchTimeSlotRowBySlotId(appointment.getString(5));
        assertEquals("2026-03-01", slot.getString(3));
        assertEquals("10:30", slot.getString(5));

        // StorageService updates a slot found by slot id through its row id in column 0.
        db.updateMatchTimeSlotRow(slot.getLong(0), "slot3", "e1", "2026-03-01", "11:00", "11:30", "Table 4",
                "open");
        // The start moves from 10:00 to 11:00 under the same slot id, so the update hit the
        // existing row.
        assertEquals("11:00", db.getMatchTimeSlotRowBySlotId("slot3").getString(4));

        db.deleteMatchTimeSlotRowByEventId("e1");
        assertEquals(0, db.getMatchTimeSlotRowBySlotId("slot3").getCount());
        // The appointment outlives its slot, because deleting by event clears only the time-slot
        // table.
        assertEquals(1, db.getMatchAppointmentRowByAppointmentId("ap1").getCount());
        db.close();
    }
}
