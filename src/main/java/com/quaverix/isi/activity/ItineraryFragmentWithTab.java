package com.quaverix.isi.activity;

import androidx.fragment.app.Fragment;

/**
 * Two-page itinerary host. Only its page titles are used: ItineraryFragmentWithTabAdapter passes
 * them to the pages as their "type".
 */
public class ItineraryFragmentWithTab extends Fragment {
    static final String[] pageTitle = {"my itinerary", "full itinerary"};
}
