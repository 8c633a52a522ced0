/*
 * Groups pending matchmaking items by date into tabs, one PendingMatchmakingApprovalFragment page
 * per date. onCreate loads the items from the "pending" argument into a static list; onCreateView
 * groups them by date in attachAdapter, builds the pager adapter and reselects the tab index saved
 * in LocalVariable.selectedPendingMatchmaking. The list and the date map are static, so approval
 * pages call removePendingItineraryFromList to drop handled items without a reference to this
 * fragment.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PendingMatchmakingFragment extends Fragment {
    Context mContext;
    /**
     * Static, so it is shared by every instance and replaced each time onCreate runs.
     */
    static ArrayList<LocalVariable.myItineraryObj2> itineraryObj2ArrayList = new ArrayList();
    /**
     * Public and static; attachAdapter replaces it with a new map keyed by date, and the pager
     * adapter holds that map.
     */
    public static HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryMap = new HashMap<>();
    public TabLayout tabLayout;
    CustomViewPager viewPager;
    PendingMatchmakingFragmentWithTabAdapter adapter;
    /**
     * Tab titles, one per distinct date, in the order the dates first appear.
     */
    List<String> itineraryDateList = new ArrayList<>();
    String selectedAttendeeId;
    String selectedEventId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        itineraryObj2ArrayList = (ArrayList<LocalVariable.myItineraryObj2>) getArguments().getSerializable("pending");
        selectedAttendeeId = getArguments().getString("com.quaverix.event.selectedAttendeeId");
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pending_matchmaking_fragment, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.pending_matching_tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.pending_matching_view_pager);
        // Registers the page listener that records the current tab before the adapter is attached.
        setupUI();
        attachAdapter(true);

        if (viewPager != null) {
            // Tabs are only selected when at least one date exists, because with no dates there is
            // no tab to select.
            if (itineraryDateList.size() > 0) {
                tabLayout.setupWithViewPager(viewPager);
                int tabCount = tabLayout.getTabCount();
                // Resets a saved index that no longer fits: a saved 3 with only 2 tabs selects tab
                // 0.
                if (LocalVariable.selectedPendingMatchmaking >= tabLayout.getTabCount()) {
                    LocalVariable.selectedPendingMatchmaking = 0;
                }
                tabLayout.getTabAt(LocalVariable.selectedPendingMatchmaking).select();
            }
        }

        return view;
    }

    void setupUI() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The current page index is stored in LocalVariable.selectedPendingMatchmaking.
                LocalVariable.selectedPendingMatchmaking = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    void attachAdapter(Boolean isEvent) {
        // The map and itineraryDateList are rebuilt on every call. Tabs follow the
        // order in which dates first appear: items dated B, A, B give tabs B then A.
        itineraryMap = new HashMap<>();
        itineraryDateList.clear();
            if (itineraryObj2ArrayList.size() > 0) {
                for (int i = 0; i < itineraryObj2ArrayList.size(); i++) {
                    LocalVariable.myItineraryObj2 item = itineraryObj2ArrayList.get(i);
                    ArrayList<LocalVariable.myItineraryObj2> list;

                    String date = item.date;
                    if (!itineraryDateList.contains(date)) {
                        itineraryDateList.add(date);
                    }
                    if (!itineraryMap.containsKey(date)) {
                        itineraryMap.put(date, new ArrayList<>());
                    }
                    list = itineraryMap.get(date);
                    list.add(item);
                    // The date's list is sorted again after each item is added, so each list is
                    // ordered by start time once the loop ends.
                    Collections.sort(list, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                    itineraryMap.put(date, list);
                }
            }
        // With no items no adapter is attached and the pager stays empty.
        if (itineraryMap.size() > 0) {
            setupViewPager();
        }
    }

    private void setupViewPager(){
        adapter = new PendingMatchmakingFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAttendeeId, itineraryMap);
        for (int i = 0; i < itineraryDateList.size(); i++) {
            // These instances only supply the class to create; the adapter's getItem builds a new
            // page for each date with its own arguments.
            adapter.addFrag(new PendingMatchmakingApprovalFragment(), itineraryDateList.get(i));
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Removes the first element equal to obj from the shared static list; the date map built from
     * it is left as it is.
     */
    public static void removePendingItineraryFromList(LocalVariable.myItineraryObj2 obj, Context mContext) {
        if (itineraryObj2ArrayList.contains(obj)) {
            int index = itineraryObj2ArrayList.indexOf(obj);
            if (index != -1) {
                itineraryObj2ArrayList.remove(index);
                int size = itineraryObj2ArrayList.size();
            }
        }
    }
}
