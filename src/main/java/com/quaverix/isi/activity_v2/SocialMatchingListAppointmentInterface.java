/*
 * Callback through which the list adapter reports a tapped appointment.
 */
package com.quaverix.isi.activity_v2;

import com.quaverix.isi.LocalVariable_V2;

public interface SocialMatchingListAppointmentInterface {
    void selectedAppointment(LocalVariable_V2.socialMatchingObj socialMatchingObj);
}
