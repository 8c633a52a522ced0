/*
 * Callback through which the attendee list passes the tapped participant to its host.
 */
package com.quaverix.isi.activity_v2;

import com.quaverix.isi.LocalVariable_V2;

public interface SocialMatchingListAttendeeInterface {
    public void selectedParticipant(LocalVariable_V2.businessMatchingParticipantObj businessMatchingParticipantObj);
}
