package com.quaverix.isi.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.R;
import com.quaverix.isi.view.CustomViewPager;

/**
 * Two-page itinerary host: page 0 the attendee's own itinerary, page 1 the full itinerary. The
 * adapter passes the page titles below to the pages as their "type"; they also label the tabs.
 */
public class ItineraryFragmentWithTab extends Fragment {
    static final String[] pageTitle = {"my itinerary", "full itinerary"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.itinerary_fragment_with_tab, container, false);
        TabLayout tabLayout = rootView.findViewById(R.id.itinerary_fragment_tab_layout);
        CustomViewPager viewPager = rootView.findViewById(R.id.itinerary_fragment_view_pager);
        rootView.findViewById(R.id.itinerary_with_tab_progress_view).setVisibility(View.GONE);
        Bundle args = getArguments();
        viewPager.setAdapter(new ItineraryFragmentWithTabAdapter(getChildFragmentManager(), getActivity().getApplicationContext(),
                args.getString("com.quaverix.event.selectedEventId"), args.getString("com.quaverix.event.selectedAttendeeId"), getActivity()));
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pageTitle.length; i++)
            tabLayout.getTabAt(i).setText(pageTitle[i]);
        return rootView;
    }
}
