/*
 * Hosts the social-matching attendee list under a one-tab bar and an action-bar spinner. On first
 * creation it places SocialMatchingFragment in the child container with this fragment's own
 * arguments. A spinner pick made by touch builds the matching screen class by reflection and
 * replaces the whole event detail container with it, passing the same arguments. The tab layout is
 * kept in a static field so other screens can reach it.
 */
package com.quaverix.isi.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.R;

/**
 * Host of the social-matching screens, opened from the hub's "Social Matching" row. It shows the
 * attendee list (SocialMatchingFragment, which hides this tab bar while searching) under a tab bar,
 * and its action-bar spinner (R.array.social_matching_array, "main" selected) switches the hub's page
 * to favourites, archive, my time slots or appointments, as the spinners of those screens do.
 */
public class SocialMatchingFragmentWithTab extends Fragment {
    /**
     * Static: it points at the tab layout of the most recently created view.
     */
    public static TabLayout tabLayout;

    /**
     * Indexed like the spinner entries; index 0 is this screen, so its null entry makes selecting
     * it do nothing.
     */
    private static final Class<?>[] SCREENS = {null, SocialMatchingFavouriteFragment.class, SocialMatchingArchiveFragment.class,
            SocialMatchingTimeSlotFragment.class, SocialMatchingAppointmentTabFragment.class};
    /**
     * Separates the user's picks from selections the spinner fires by itself, such as setSelection
     * below.
     */
    private boolean userSelect = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_matching_fragment_with_tab, container, false);
        setHasOptionsMenu(true);
        tabLayout = view.findViewById(R.id.social_matching_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.social_matching_attendees_tab));
        // After a recreation the child fragment manager restores the list itself, so adding it
        // again would create a second copy.
        if (savedInstanceState == null) {
            Fragment list = new SocialMatchingFragment();
            list.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.social_matching_tab_container, list).commit();
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.social_matching_menu, menu);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.action_social_matching_spinner));
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.social_matching_array)));
        // Returning false lets the spinner still handle the touch and open its dropdown.
        spinner.setOnTouchListener((v, event) -> {
            userSelect = true;
            return false;
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (userSelect && SCREENS[position] != null) {
                    try {
                        // Each class in SCREENS needs a public no-argument constructor, or
                        // newInstance throws and this becomes an IllegalStateException.
                        Fragment screen = (Fragment) SCREENS[position].newInstance();
                        screen.setArguments(getArguments());
                        // No back stack entry is added, so pressing back does not return to this
                        // screen.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, screen).commit();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // Reset after every selection, so the next one counts only if it follows another
                // touch.
                userSelect = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The listener fires for this selection with userSelect false, so no screen change
        // happens.
        spinner.setSelection(0);
    }
}
