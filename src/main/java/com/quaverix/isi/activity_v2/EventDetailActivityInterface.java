/*
 * Callback contract between the event detail screen and its parts for opening the main page
 * fragment or the live question fragment for an event menu entry.
 */
package com.quaverix.isi.activity_v2;

import com.quaverix.isi.LocalVariable_V2;

public interface EventDetailActivityInterface {
  void MainPageFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String eventID);

  void LiveQuestionFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String eventID, LocalVariable_V2.attendeeDetailObj attendee);
}
