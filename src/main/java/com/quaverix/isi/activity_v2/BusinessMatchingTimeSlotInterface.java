/*
 * Callbacks the v2 time slot adapter fires from row taps: free slots request attendees, pending
 * slots open a bottom sheet, and booked appointments offer detail, rating, QR code and chat.
 */
package com.quaverix.isi.activity_v2;

import com.quaverix.isi.LocalVariable_V2;

public interface BusinessMatchingTimeSlotInterface {
   void showBusinessMatchingAttendee(String timeSlotId, String startTime);
   void openBottomSheet(String timeSlotId, String startTime);
   void showDetail(String attendeeId);
   void showRateBuyer(String timeSlotId, LocalVariable_V2.businessMatchingAppointmentObj appointmentObj);
   void showQRCode(String timeSlotId, LocalVariable_V2.businessMatchingAppointmentObj appointmentObj);
   void startChatting(LocalVariable_V2.businessMatchingAppointmentObj businessMatchingAppointmentObj);
}
