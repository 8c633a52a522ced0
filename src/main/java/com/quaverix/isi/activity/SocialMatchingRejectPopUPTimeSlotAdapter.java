package com.quaverix.isi.activity;

import com.quaverix.isi.LocalVariable;

import java.util.ArrayList;

/**
 * Free slots in the popup of a rejected request: tapping one accepts that request after all, as
 * the pending popup does, taking it out of the rejected list.
 */
class SocialMatchingRejectPopUPTimeSlotAdapter extends SocialMatchingPopUPTimeSlotAdapter {

    SocialMatchingRejectPopUPTimeSlotAdapter(ArrayList<LocalVariable.MatchingTimeSlotobj> timeSlotObjs) {
        super(timeSlotObjs);
    }

    @Override
    ArrayList<LocalVariable.MatchingAppointmentObj> appointments() {
        return SocialMatchingAppointmentRejectedFragment.rejectedAppointmentObjs;
    }

    @Override
    int selectedPos() {
        return SocialMatchingAppointmentRejectedAdapter.selectedPos;
    }

    @Override
    void onAccepted() {
        SocialMatchingAppointmentRejectedFragment.mAdapter.notifyDataSetChanged();
        SocialMatchingAppointmentRejectedFragment.alertDialog.dismiss();
    }
}
