/*
 * Shows the user's agenda for one event as tabs, one per start date. onCreate reads the event id
 * from the arguments and opens four DB adapters, which onDestroy closes. onCreateView calls
 * attachAdapter, which walks the calendar rows for the event, loads each agenda row, marks
 * favourites, sorts the items and groups them by the first ten characters of their start time into
 * agendaDateList and the static agendaList. setupViewPager then adds one AgendaFragment2 tab per
 * date. A spinner in the options menu replaces this fragment with SessionMainFragmentWithTab when
 * the user picks the "agenda" entry.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.storage.AgendaDBAdapter;
import com.quaverix.isi.storage.CalendarDBAdapter;
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MyAgendaFragmentWithTab extends Fragment {

    /**
     * Static and reassigned on each onCreateView, so it refers to the most recently created view.
     */
    public static TabLayout tabLayout;

    Context mContext;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;

    /**
     * Shared across instances; put replaces the list for a date again found, while dates from
     * earlier loads that are not found again keep their entries.
     */
    public static HashMap<String, ArrayList<LocalVariable.agendaObj>> agendaList = new HashMap<>();

    private AgendaDBAdapter agendaDB;
    private SessionDBAdapter sessionDB;
    private FavouriteDBAdapter favouriteDB;
    private CalendarDBAdapter calendarDBAdapter;
    private ArrayList<LocalVariable.agendaObj> agendaObjs;

    CustomViewPager viewPager;

    private Tracker mTracker;
    private Spinner menuSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Set only by a touch on the spinner, so setSelection calls made in code never trigger
     * navigation.
     */
    private boolean userSelect = false;
    private final int menuSelectedPos = 1;
    private final String agenda = "agenda";
    private String selectedEventId;
    SessionMainFragmentWithTabAdapter adapter;

    private boolean isDisable = false;

    /**
     * Dates in the order they first appear after sorting; this order sets the tab order.
     */
    List<String> agendaDateList = new ArrayList<>();

    public MyAgendaFragmentWithTab() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) this.getActivity().getApplication()).getDefaultTracker();
        setHasOptionsMenu(true);

        // The fragment must be created with an arguments bundle; getArguments() returning null
        // would throw here.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");

        // The adapters must be open before onCreateView, because attachAdapter queries
        // calendarDBAdapter and agendaDB.
        openAgendaDB();
        openSessionDB();
        openFavouriteDB();
        openCalendarDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.agenda_fragment_with_tab, container, false);

        mDrawerLayout = this.getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = this.getActivity().findViewById(R.id.left_drawer);

        tabLayout = rootView.findViewById(R.id.agenda_fragment_tab_layout);
        viewPager = rootView.findViewById(R.id.agenda_fragment_view_pager);
        // attachAdapter fills agendaDateList and sets the pager adapter; the tab setup below
        // depends on both.
        attachAdapter();

        if (viewPager != null && agendaDateList.size() > 0) {
            tabLayout.setupWithViewPager(viewPager);
            // A saved tab index past the end falls back to the first tab: saved 3 with only 2 tabs
            // selects tab 0.
            if (LocalVariable.selectedAgendaTab >= tabLayout.getTabCount()) LocalVariable.selectedAgendaTab = 0;
            tabLayout.getTabAt(LocalVariable.selectedAgendaTab).select();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page is saved in LocalVariable so a rebuilt view reopens the same
                // tab.
                LocalVariable.selectedAgendaTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen-view hit is sent on each resume, not just once per creation.
        mTracker.setScreenName("AgendaFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        closeAgendaDB();
        closeSessionDB();
        closeFavouriteDB();
        closeCalendarDB();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if(isDisable)
            return;

        inflater.inflate(R.menu.menu_agenda, menu);

        MenuItem item2 = menu.findItem(R.id.action_agenda_spinner);
        menuSpinner = (Spinner) MenuItemCompat.getActionView(item2);
        String[] mTitles = mContext.getResources().getStringArray(R.array.agenda_array);

        spinnerAdapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_dropdown_item, mTitles) {

            @SuppressWarnings("deprecation")
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The cast holds because simple_spinner_dropdown_item is a single-text-view
                // layout.
                final View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.WHITE);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                final View view = super.getDropDownView(position, convertView, parent);
                // A theme colour of the literal "null" means none is set and the forest_green
                // resource is used; any other value must be a format Color.parseColor accepts, or
                // it throws.
                if (!EventDetailActivity.themeColor.equals("null")) view.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                else view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));

                ((TextView) view).setTextColor(Color.WHITE);
                return view;
            }
        };
        menuSpinner.setAdapter(spinnerAdapter);

        menuSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelect = true;
                // Returning false lets the spinner still handle the touch and open its dropdown.
                return false;
            }
        });

        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only a user-made choice navigates; the selected label is compared with the
                // literal "agenda", and the replacement fragment gets the same event id. The flag
                // is reset after each user choice, whether or not it matched.
                if (userSelect) {
                    String selectedStr = parent.getSelectedItem().toString();

                    if (selectedStr.equals(agenda)) {
                        Fragment fragment = new SessionMainFragmentWithTab();
                        Bundle args = new Bundle();
                        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        fragment.setArguments(args);
                        MyAgendaFragmentWithTab.this.getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, fragment).commit();
                    }
                    userSelect = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set without userSelect, so this initial selection does not navigate.
        menuSpinner.setSelection(0);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Requires the hosting activity to have drawer_layout and left_drawer; the spinner is
        // hidden while the drawer is open.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

        if(isDisable)
            return;


        // Each time the menu is prepared, the spinner is reset to position 1 without navigating.
        menuSpinner.setSelection(menuSelectedPos);
        menu.findItem(R.id.action_agenda_spinner).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item counts as handled, with no action taken.
        return true;
    }

    private void openAgendaDB() {
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
    }

    private void closeAgendaDB() {
        agendaDB.close();
    }

    private void openSessionDB() {
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
    }

    private void closeSessionDB() {
        sessionDB.close();
    }

    private void openFavouriteDB() {
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
    }

    private void closeFavouriteDB() {
        favouriteDB.close();
    }

    private void openCalendarDB() {
        calendarDBAdapter = new CalendarDBAdapter(mContext);
        calendarDBAdapter.open();
    }

    private void closeCalendarDB() {
        calendarDBAdapter.close();
    }

    private void attachAdapter() {
        //getting all agenda
        agendaObjs = new ArrayList<>();

        // A local adapter that shadows the field; it is opened and closed within this method,
        // apart from the one closed in onDestroy.
        FavouriteDBAdapter favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();

        Boolean isAdded = false;

        //get the calendar list
        Cursor c = calendarDBAdapter.getAgendaRowByEventId(selectedEventId);

        if (c.moveToFirst()) {
            do {
                //use the agendaId stored in the Calendar Database to obtain the other details
                Cursor cA = agendaDB.getAgendaRowByAgendaId(c.getString(2));

                String agendaId = cA.getString(AgendaDBAdapter.COL_AGENDA_ID);
                String agendaTitle = cA.getString(AgendaDBAdapter.COL_AGENDA_TITLE);
                String agendaStartDt = cA.getString(AgendaDBAdapter.COL_START_DATE_TIME);
                String agendaEndDt = cA.getString(AgendaDBAdapter.COL_END_DATE_TIME);
                String agendaColorCode = cA.getString(AgendaDBAdapter.COL_AGENDA_COLOR_CODE);
                String agendaVenue = cA.getString(AgendaDBAdapter.COL_LOCATION);

                isAdded = false;
                Cursor cF = favouriteDB.getAgendaFavRowByAgendaId(agendaId);
                // The item counts as a favourite when at least one favourite row exists for its
                // agenda id.
                if (cF.moveToFirst()) {
                    isAdded = true;
                }
                cF.close();

                agendaObjs.add(new LocalVariable.agendaObj(agendaTitle, agendaStartDt, agendaEndDt, agendaId, agendaColorCode, agendaVenue, isAdded,
                        "TRUE", selectedEventId, cA.getString(AgendaDBAdapter.COL_AGENDA_DESCRIPTION)));

                cA.close();
            } while (c.moveToNext());

            if (agendaObjs.size() >0) {

                // Sorting before grouping keeps both the date order and the item order within each
                // date in comparator order.
                Collections.sort(agendaObjs, new LocalVariable.agendaObj.CompareTimeStamp(false));

                for (int i=0; i<agendaObjs.size();i++) {
                    // The date key is the first ten characters of the start time; a start time
                    // shorter than ten characters would throw here.
                    String date = agendaObjs.get(i).agendaStartTime.substring(0,10);
                    if (!agendaDateList.contains(date)) {
                        agendaDateList.add(date);
                    }
                }


                // For each date, every item is scanned again, so each date's list keeps the sorted
                // order; this costs dates times items comparisons.
                for (int i=0;i<agendaDateList.size();i++) {
                    ArrayList<LocalVariable.agendaObj> agendaObjsDateList = new ArrayList<>();
                    for (int k = 0; k<agendaObjs.size();k++) {
                        if(agendaDateList.get(i).equals(agendaObjs.get(k).agendaStartTime.substring(0,10))){
                            agendaObjsDateList.add(agendaObjs.get(k));
                        }
                    }
                    agendaList.put(agendaDateList.get(i),agendaObjsDateList);
                }


            }
        }

        favouriteDB.close();

        // Runs even when the event has no calendar rows, leaving a pager with zero pages;
        // onCreateView then skips tab setup.
        setupViewPager();
    }

    private void setupViewPager() {
        adapter = new SessionMainFragmentWithTabAdapter(getChildFragmentManager(), mContext,selectedEventId);

        for (int i = 0; i<agendaDateList.size(); i++) {
            // Each tab gets a new AgendaFragment2 with its date string as the title; the fragments
            // receive no arguments here.
            adapter.addFrag(new AgendaFragment2(), agendaDateList.get(i),"myAgendaFragment");
        }
        viewPager.setAdapter(adapter);
    }



}
