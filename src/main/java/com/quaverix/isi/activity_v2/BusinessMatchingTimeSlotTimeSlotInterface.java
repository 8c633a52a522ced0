package com.quaverix.isi.activity_v2;

/**
 * Row action of the onsite time-slot list: the slot was picked for an onsite appointment between
 * the requester (userCode) and the scanned badge (receiverCode).
 */
public interface BusinessMatchingTimeSlotTimeSlotInterface {
    void showOnsiteConfirmation(String timeSlotId, String userCode, String receiverCode);
}
