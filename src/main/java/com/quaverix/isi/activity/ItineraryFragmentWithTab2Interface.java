/*
 * Callback contract for dropping a single pending itinerary entry.
 */
package com.quaverix.isi.activity;

import com.quaverix.isi.LocalVariable;

public interface ItineraryFragmentWithTab2Interface {
    void removePendingItineraryFromList(LocalVariable.myItineraryObj2 myItineraryObj);
}
