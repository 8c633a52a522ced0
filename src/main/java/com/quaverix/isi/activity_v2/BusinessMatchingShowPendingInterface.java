/*
 * Callback a list adapter uses to request a decision dialog from its host.
 */
package com.quaverix.isi.activity_v2;

public interface BusinessMatchingShowPendingInterface {
    void showDecisionDialog(String participantId, String invitedParticipantId);
}
