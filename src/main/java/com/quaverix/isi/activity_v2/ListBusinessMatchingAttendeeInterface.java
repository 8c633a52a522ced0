/*
 * Callback through which a tap on an attendee card requests an appointment.
 */
package com.quaverix.isi.activity_v2;

public interface ListBusinessMatchingAttendeeInterface {
    void submitAppointment(String slotId, String senderId, String recipientId, String type, String slotTime, String receiverName);
}
