/*
 * Loads the sessions that belong to one agenda from the local database, groups them by start date,
 * and shows one tab per date. Each tab holds a SessionListFragment. attachData first reads the
 * agenda-to-session link rows, then loads each linked session row. Sessions whose venue is the
 * string "null" are dropped. The rest are sorted and split into per-date lists. Those lists go
 * into the static sessionList map, which the child pages read by date key. For that reason the map
 * must be filled before setupViewPager creates the pages. onCreate also publishes this fragment
 * through the static fragmentInterface, which the pages read.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SessionListFragmentWithTab extends Fragment implements FragmentInterface {

    CustomViewPager viewPager;
    TabLayout tabLayout;
    SessionListFragmentWithTabAdapter adapter;
    String selectedAgendaId;
    Context mContext;
    /**
     * Static, and rebuilt from empty on each attachData call.
     */
    public static List<LocalVariable.sessionObj> sessionObjs;
    TextView textViewEmptySession;
    /**
     * Set to this fragment in onCreate. SessionListFragment reads it when it attaches its adapter.
     */
    public static FragmentInterface fragmentInterface;

    /**
     * This list is not cleared between attachData calls. The contains check keeps a second pass
     * from adding the same date twice.
     */
    List<String> sessionDateList = new ArrayList<>();
    /**
     * Maps each start date to that day's sessions. attachData only puts entries into it, so a date
     * seen again is replaced while other dates stay as they are.
     */
    public static HashMap<String, ArrayList<LocalVariable.sessionObj>> sessionList = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // This is the same argument key that SessionAdapter uses for agenda ids.
        selectedAgendaId = getArguments().getString("com.quaverix.event.selectedAgendaId");
        fragmentInterface = this;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.session_list_fragment_with_tab, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.session_list_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.session_list_fragment_view_pager);
        textViewEmptySession = (TextView) rootView.findViewById(R.id.empty_session_with_tab_list_tv);

        setupUI();
        attachData();
        return rootView;
    }

    void setupUI() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab index is saved in LocalVariable.selectedSessionListTab.
                LocalVariable.selectedSessionListTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        textViewEmptySession.setText(getString(R.string.empty_session_list));
    }

    @Override
    public void sessionStartIntent(LocalVariable.sessionObj sessionobj) {

    }

    @Override
    public void myItineraryStartIntent(LocalVariable.myItineraryObj obj, String selectedDate) {

    }

    @Override
    public void fullItineraryStartIntent(LocalVariable.fullItineraryObj obj, String selectedDate) {

    }

    @Override
    public void submitItineraryBusinessMatchingRating(String myItineraryobj, String rating, String comment, String id, String status) {

    }

    void attachData() {
        sessionObjs = new ArrayList<>();
        // The empty message starts hidden. It is shown later if there are no link rows or no
        // sessions pass the venue filter.
        textViewEmptySession.setVisibility(View.GONE);

        SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(mContext);
        // The database is opened before the two cursors are queried, and closed once both are
        // finished.
        sessionDBAdapter.open();

        Cursor sessionCursor = sessionDBAdapter.getSessionAgendaRowByAgendaId(selectedAgendaId);

        if (sessionCursor.moveToFirst()) {
            do {
                // Column 1 of a link row holds the session id, which is used to fetch the full
                // session row.
                Cursor sessionDatabaseCursor = sessionDBAdapter.getSessionRowBySessionId(sessionCursor.getString(1));
                if (sessionDatabaseCursor.moveToFirst()) {
                    String sessionId = sessionDatabaseCursor.getString(1);
                    String sessionTitle = sessionDatabaseCursor.getString(2);
                    String sessionStartTime = sessionDatabaseCursor.getString(3);
                    String sessionEndTime = sessionDatabaseCursor.getString(4);
                    String sessionVenue = sessionDatabaseCursor.getString(5);
                    String sessionDescription = sessionDatabaseCursor.getString(6);
                    String agendaId = sessionDatabaseCursor.getString(9);
                    String sessionTimeStamp = sessionDatabaseCursor.getString(10);

                    // Sessions whose venue is "null" are skipped. An agenda whose linked sessions
                    // all lack a venue therefore reaches the size check below with an empty list
                    // and shows the empty message.
                    if (!sessionVenue.equals("null")) {
                        sessionObjs.add(new LocalVariable.sessionObj(sessionTitle, sessionId, sessionVenue, sessionDescription,
                                sessionStartTime, sessionEndTime, agendaId, sessionTimeStamp,
                                sessionDatabaseCursor.getString(8), sessionDatabaseCursor.getString(7), selectedAgendaId));
                    }
                }
                // Each inner cursor is closed on every pass, even when it returned no row.
                sessionDatabaseCursor.close();
            } while (sessionCursor.moveToNext());
        } else textViewEmptySession.setVisibility(View.VISIBLE);

        sessionCursor.close();
        sessionDBAdapter.close();

        if (sessionObjs.size() > 0) {
            // Sorting before grouping means dates are collected in the sorted order, so the tabs
            // follow that order, and each day's list keeps the same order.
            Collections.sort(sessionObjs, new LocalVariable.sessionObj.CompareTimeStamp(false));

            // Collect the distinct start dates (yyyy-MM-dd prefix) to build one tab per day
            for (int q = 0; q < sessionObjs.size(); q++) {
                // The first ten characters of the start time are the date key. Start times must be
                // at least ten characters long, or substring throws.
                if (!sessionDateList.contains(sessionObjs.get(q).sessionStartTime.substring(0, 10))) {
                    sessionDateList.add(sessionObjs.get(q).sessionStartTime.substring(0, 10));
                }
            }

            // Each date rescans every session, so the work is dates × sessions. Two sessions whose
            // start times share their first ten characters end up on the same tab.
            for (int q = 0; q < sessionDateList.size(); q++) {
                ArrayList<LocalVariable.sessionObj> retrievedSessionObj = new ArrayList<>();
                for (int w = 0; w < sessionObjs.size(); w++) {
                    if (sessionDateList.get(q).equals(sessionObjs.get(w).sessionStartTime.substring(0,10))) {
                        retrievedSessionObj.add(sessionObjs.get(w));
                    }
                }

                // Any list already stored for this date is replaced.
                sessionList.put(sessionDateList.get(q), retrievedSessionObj);
            }

            setupViewPager();
        } else textViewEmptySession.setVisibility(View.VISIBLE);
    }

    private void setupViewPager() {
        // One SessionListFragment page is added per collected date, titled with that date, and in
        // the same order as sessionDateList.
        adapter = new SessionListFragmentWithTabAdapter(getChildFragmentManager(), mContext, sessionObjs);
        for (int i = 0; i < sessionDateList.size(); i++) {
            adapter.addFrag(new SessionListFragment(), sessionDateList.get(i));
        }

        viewPager.setAdapter(adapter);
        // The TabLayout takes its tabs from the pager adapter's pages, so it must run after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }
}
