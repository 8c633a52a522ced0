/*
 * Shows one event's sessions in tabs, one tab per session start date, built from the locally
 * stored agenda, session, favourite and calendar tables. onCreate opens the agenda and session
 * databases, registers one receiver for two local broadcasts and works out the Q&A flag;
 * onCreateView then builds the tabs through attachAdapter. When nothing is stored for the event,
 * attachAdapter starts a network request. The GET_AGENDA broadcast hands the JSON to the storage
 * service, and a successful STORE_AGENDA_INFO broadcast calls attachAdapter again to read the new
 * rows. The grouped sessions go into the public static sessionList map keyed by date; onDestroy
 * closes both databases and unregisters the receiver.
 */
package com.quaverix.isi.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.AgendaDBAdapter;
import com.quaverix.isi.storage.CalendarDBAdapter;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.view.CustomViewPager;
import com.software.shell.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionMainFragmentWithTab extends Fragment {

    public static HashMap<String, ArrayList<LocalVariable.agendaObj>> agendaList = new HashMap<>();
    /**
     * Keyed by the yyyy-MM-dd date (the first 10 characters of a session's start time), each value
     * holding that day's sessions in sorted order. attachAdapter only puts entries and never
     * clears the map, so a date key stays until it is rebuilt.
     */
    public static HashMap<String, ArrayList<LocalVariable.sessionObj>> sessionList = new HashMap<>();
    /**
     * Set once in onCreate: true when the event's disabled-module rows include "Real Time Q&A".
     */
    public static boolean isLiveQandADisable;
    /**
     * Both lists are replaced with new empty lists at the start of every attachAdapter call.
     */
    private static ArrayList<LocalVariable.agendaObj> agendaObjs;
    private static ArrayList<LocalVariable.sessionObj> sessionObjs;
    Context mContext;
    SessionMainFragmentWithTabAdapter adapter;
    CustomViewPager viewPager;
    private Tracker mTracker;
    /**
     * Read from the fragment arguments, so the caller must supply it under
     * "com.quaverix.event.selectedEventId"; every database query and service request here uses it.
     */
    private String selectedEventId;
    TextView emptyTextView;
    CircularProgressView circularProgressView;
    ActionButton actionButtonRefresh;
    private ResponseReceiver mResponseReceiver;
    public TabLayout tabLayout;

    // DB
    private AgendaDBAdapter agendaDB;
    private SessionDBAdapter sessionDB;

    List<String> agendaDateList = new ArrayList<>();
    /**
     * Distinct session start dates, sorted after they are collected; index i is both tab i and
     * adapter page i, which is what lets onCreateView select a tab by date index.
     */
    List<String> sessionDateList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The databases, the broadcast manager, the started services and the toasts all go through
        // this application context.
        mContext = getActivity().getApplicationContext();

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");

        IntentFilter intentFilter = new IntentFilter("com.quaverix.itbasia.GET_AGENDA");
        IntentFilter intentFilter2 = new IntentFilter("com.quaverix.itbasia.STORE_AGENDA_INFO");
        mResponseReceiver = new ResponseReceiver();
        // One receiver handles both actions; onReceive tells them apart by the intent action.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter2);

        // Both databases must be open before onCreateView calls attachAdapter, which queries them.
        openAgendaDB();
        openSessionDB();

        // Asks for WRITE_CALENDAR with request code 2 only while it is not granted and no
        // rationale is due. Because the request goes through the activity, the result is delivered
        // to the activity.
        int permissionCheckCal = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR);
        if (permissionCheckCal != PackageManager.PERMISSION_GRANTED) {

            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_CALENDAR);

            if (!showRationale) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_CALENDAR}, 2);
            }
        }

        // Computed only here, so a later change to the event's disabled modules shows up only when
        // the fragment is created again.
        isLiveQandADisable = checkIsModuleDisable(selectedEventId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.agenda_fragment_with_tab, container, false);

        // These views must be found before setupUI and attachAdapter, which use all of them
        // without null checks.
        tabLayout = (TabLayout) v.findViewById(R.id.agenda_fragment_tab_layout);
        viewPager = (CustomViewPager) v.findViewById(R.id.agenda_fragment_view_pager);
        circularProgressView = (CircularProgressView) v.findViewById(R.id.agenda_with_tab_progress_view);
        emptyTextView = (TextView) v.findViewById(R.id.empty_agenda_with_tab_list_tv);
        actionButtonRefresh = (ActionButton) v.findViewById(R.id.agenda_fragment_with_tab_refresh_action_button);

        setupUI();
        // true allows a network fetch when the event has no stored agenda rows.
        attachAdapter(true);

        // With no session dates there are no tabs, so the tab restore is skipped.
        if (viewPager != null && sessionDateList.size() > 0) {
            tabLayout.setupWithViewPager(viewPager);
            // A saved index from an earlier event may exceed this event's tabs: with 3 saved and
            // only 2 tabs it falls back to 0.
            if (LocalVariable.selectedSessionListTab >= tabLayout.getTabCount()) {
                LocalVariable.selectedSessionListTab = 0;
            }
            // Preselect today's tab when the event runs today
            Calendar c = Calendar.getInstance();
            // Uses the same yyyy-MM-dd shape as the date keys in sessionDateList, so the equals
            // check below can match.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String currentDate = df.format(c.getTime());
            // If today is one of the dates, its tab wins over the saved index; otherwise the saved
            // index is kept.
            for (int j = 0; j < sessionDateList.size(); j++) {
                if (sessionDateList.get(j).equals(currentDate)) {
                    LocalVariable.selectedSessionListTab = j;
                    break;
                }
            }

            // The index is below the tab count at this point, because the check above reset it or
            // the loop set it to a valid date index.
            tabLayout.getTabAt(LocalVariable.selectedSessionListTab).select();
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit on every resume, under the fixed name "AgendaFragment".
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
        // Closes the two adapters opened in onCreate and drops the receiver, so no broadcast
        // reaches this fragment afterwards.
        closeAgendaDB();
        closeSessionDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                    int ACCESS_FINE_LOCATION = grantResults[0];
                }
            }
        }
    }


    void setupUI() {

        // The selected page is stored in both shared tab indexes, so onCreateView can restore it
        // the next time it runs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageSelected(int position) {
                LocalVariable.selectedAgendaTab = position;
                LocalVariable.selectedSessionListTab = position;
            }
        });

        circularProgressView.setColor(ContextCompat.getColor(mContext, R.color.forest_green));
        // The string "null" marks that no theme colour is set; any other value must parse as a
        // colour, and it replaces the default green.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        emptyTextView.setText(getString(R.string.empty_agenda_list));

        actionButtonRefresh.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_cyan_500));
        actionButtonRefresh.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_cyan_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.refresh));

        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh only starts the request; the spinner keeps running until a broadcast
                // leads to attachAdapter or to the empty state.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.agenda_refreshing), Toast.LENGTH_SHORT).show();
                    requestAgenda();
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });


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

    private void requestAgenda() {

        // Asks HttpRequestService for this event's agenda; ResponseReceiver handles the GET_AGENDA
        // broadcast that carries the reply.
        Intent msgIntent = new Intent(mContext, HttpRequestService.class);
        msgIntent.setAction("com.quaverix.event.get_agenda_request");
        msgIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(msgIntent);
        circularProgressView.startAnimation();
    }

    //agenda
    private void storeAgendaInfo(String input) {
        Intent intentMessage = new Intent(mContext, StorageService.class);
        intentMessage.setAction("com.quaverix.event.storeAgendaInfo");
        // The raw JSON goes through the static LocalVariable.agendaInfo instead of an intent
        // extra, so it has to be set before the service starts.
        LocalVariable.agendaInfo = input;
        intentMessage.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(intentMessage);
    }

    /**
     * Reads each agenda row linked to the event, then the sessions linked to each agenda, and
     * groups the sessions by start date into sessionList and the pager tabs. With sheetRequest
     * false, as after a store broadcast, an empty result does not fetch again: the empty loop
     * leaves agendaObjs empty and the empty text is shown.
     */
    private void attachAdapter(boolean sheetRequest) {
        agendaObjs = new ArrayList<>();
        sessionObjs = new ArrayList<>();
        sessionDateList.clear();
        Cursor c = agendaDB.getAgendaEventRowByEventId(selectedEventId);

        // Nothing stored: fetch when the network allows, or else show the empty state right away.
        // The cursor is closed before the early return, because the close at the end is skipped.
        if (c.getCount() == 0 && sheetRequest) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestAgenda();
            } else {
                onRefreshComplete();
                circularProgressView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            c.close();
            return;
        } else {
            String title, date, colorCode, agendaVenue;
            colorCode = "null";
            agendaVenue = "null";
            title = "";
            FavouriteDBAdapter agendaFavDB = new FavouriteDBAdapter(mContext);
            agendaFavDB.open();
            Boolean checkFav = false;
            String agendaId, sTime, eTime, detail;
            Cursor c2;
            sTime = "";
            eTime = "";
            detail = "null";
            if (c.moveToFirst()) {
                do {
                    agendaId = c.getString(AgendaDBAdapter.COL_AGENDA_EVENT_AGENDA_ID);
                    c2 = agendaDB.getAgendaRowByAgendaId(agendaId);
                    if (c2.moveToFirst()) {
                        title = c2.getString(AgendaDBAdapter.COL_AGENDA_TITLE);
                        detail = c2.getString(AgendaDBAdapter.COL_AGENDA_DESCRIPTION);
                        sTime = c2.getString(AgendaDBAdapter.COL_START_DATE_TIME);
                        eTime = c2.getString(AgendaDBAdapter.COL_END_DATE_TIME);
                        colorCode = c2.getString(AgendaDBAdapter.COL_AGENDA_COLOR_CODE);
                        agendaVenue = c2.getString(AgendaDBAdapter.COL_LOCATION);
                    }
                    c2.close();

                    Cursor favCursor = agendaFavDB.getAgendaFavRowByAgendaId(agendaId);
                    // A session counts as a favourite when any favourite row exists for its agenda
                    // id.
                    checkFav = favCursor.moveToFirst();
                    favCursor.close();

                    agendaObjs.add(new LocalVariable.agendaObj(title, sTime, eTime, agendaId, colorCode, agendaVenue, checkFav, "TRUE", selectedEventId, detail));
                } while (c.moveToNext());


            }


            agendaFavDB.close();

            // Sessions are looked up only through agendas, so with no agenda rows there are no
            // tabs at all.
            if (agendaObjs.size() > 0) {
                FavouriteDBAdapter sessionFavDB = new FavouriteDBAdapter(mContext);
                CalendarDBAdapter sessionCalendarDB = new CalendarDBAdapter(mContext);
                sessionCalendarDB.open();
                sessionFavDB.open();
                //get agenda object
                for (int i = 0; i < agendaObjs.size(); i++) {
                    //get session
                    String agenda_id = agendaObjs.get(i).agendaId;
                    Cursor c3 = sessionDB.getSessionAgendaRowByAgendaId(agenda_id);
                    if (c3.moveToFirst()) {
                        do {
                            // Column 1 of a session-agenda row holds the session id that keys the
                            // session lookup.
                            String sessionId = c3.getString(1);
                            Cursor c4 = sessionDB.getSessionRowBySessionId(sessionId);
                            if (c4.moveToFirst()) {
                                LocalVariable.sessionObj sessionItem = new LocalVariable.sessionObj(
                                        c4.getString(2), c4.getString(1), c4.getString(5), c4.getString(6),
                                        c4.getString(4), c4.getString(3), c4.getString(9), c4.getString(10),
                                        c4.getString(8), c4.getString(7),
                                        agenda_id);

                                Cursor c5 = sessionFavDB.getSessionFavRowBySessionId(sessionId);
                                Cursor c6 = sessionCalendarDB.getSessionRowBySessionId(sessionId);
                                // A missing favourite or calendar row is stored as the string
                                // "null", the same marker the rest of this code checks for.
                                if (c5.moveToFirst()) {
                                    sessionItem.setSessionFav(c5.getString(FavouriteDBAdapter.COL_ITEM_ID));
                                } else {
                                    sessionItem.setSessionFav("null");
                                }
                                if (c6.moveToFirst()) {
                                    sessionItem.setSessionCalendar(c6.getString(2));
                                } else {
                                    sessionItem.setSessionCalendar("null");
                                }
                                c5.close();
                                c6.close();

                                // Whether a session linked to several agendas is added only once
                                // depends on how sessionObj implements equals.
                                if (!sessionObjs.contains(sessionItem)) {
                                    sessionObjs.add(sessionItem);
                                }

                                // A session whose start time is "null" adds no date and is skipped
                                // when grouping, so it appears in no tab. A start time such as
                                // "yyyy-MM-dd HH:mm" gives the key "yyyy-MM-dd" from its first 10
                                // characters.
                                if (!sessionItem.sessionStartTime.equals("null")) {
                                    String sessionStartingDate = sessionItem.sessionStartTime.substring(0, 10);
                                    if (!sessionDateList.contains(sessionStartingDate)) {
                                        sessionDateList.add(sessionStartingDate);
                                    }
                                }
                            }
                            c4.close();
                        } while (c3.moveToNext());
                    }
                    c3.close();
                }

                // The sessions are sorted before grouping, and grouping keeps list order, so each
                // day's list comes out already sorted.
                Collections.sort(sessionObjs, new LocalVariable.sessionObj.CompareTimeStamp(false));
                Collections.sort(sessionDateList, new LocalVariable.CompareTimeStampString(false));

                // Group the sessions by their start date, one list per tab
                for (int i = 0 ; i < sessionDateList.size(); i++) {
                    ArrayList<LocalVariable.sessionObj> tmpSessionList = new ArrayList<>();
                    for (int j = 0; j < sessionObjs.size(); j++) {
                        if (sessionObjs.get(j).sessionStartTime.equals("null")) {
                            continue;
                        }
                        String tmpsessionDate = sessionObjs.get(j).sessionStartTime.substring(0,10);
                        if (sessionDateList.get(i).equals(tmpsessionDate)) {
                            tmpSessionList.add(sessionObjs.get(j));
                        }

                    }
                    // Replaces any earlier list stored for the same date.
                    sessionList.put(sessionDateList.get(i), tmpSessionList);
                }

                sessionFavDB.close();
                sessionCalendarDB.close();
                //viewPager
                setupViewPagerSession();

            } else {
                // The pager gets no adapter here, so only the empty text shows.
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
        c.close();
        // The spinner is hidden on every path that reaches the end; the early-return path hides it
        // itself when offline.
        circularProgressView.setVisibility(View.GONE);
    }

    private void setupViewPagerSession() {
        // Builds a new adapter on each call, so tabs rebuilt after a store broadcast replace the
        // old pages. It uses the child fragment manager because the pages are nested inside this
        // fragment.
        adapter = new SessionMainFragmentWithTabAdapter(getChildFragmentManager(),mContext, selectedEventId);
        for(int i = 0 ; i < sessionDateList.size() ; i++){
            // One page per date, in sorted order; the date string is passed as the tab's title.
            adapter.addFrag(new SessionMainFragment(), sessionDateList.get(i), "agendaFragment");
        }
        viewPager.setAdapter(adapter);
        // Ties the tabs to the new adapter, so the tab count matches sessionDateList.
        tabLayout.setupWithViewPager(viewPager);
    }


    private void onRefreshComplete() {

    }

    private class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // GET_AGENDA carries the HTTP reply. Only a non-empty "data" array leads to storage;
            // an empty array or JSON that fails to parse shows the empty state.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_AGENDA")) {

                String loginResult = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                try {
                    JSONObject obj = new JSONObject(loginResult);
                    JSONArray Jarray = obj.getJSONArray("data");
                    if (Jarray.length() > 0) {
                        // Cleared first; storeAgendaInfo then sets it to the full response before
                        // it starts the storage service.
                        LocalVariable.agendaInfo = "";
                        storeAgendaInfo(loginResult);
                    } else {
                        onRefreshComplete();
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    onRefreshComplete();
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }else if(intent.getAction().equals("com.quaverix.itbasia.STORE_AGENDA_INFO")){

                String storeResult = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT");
                // Only "store_success" rebuilds the tabs, with false so that the rebuild cannot
                // start another fetch.
                if(storeResult.equals("store_success")) {
                    attachAdapter(false);
                }
            }

        }
    }

    /**
     * Opens its own EventDBAdapter and scans this event's disabled-module rows, comparing column 3
     * with "Real Time Q&A". It stops at the first match and returns false when there are no rows.
     */
    private boolean checkIsModuleDisable(String selectedEventId) {
        EventDBAdapter eventDB;
        Cursor d;
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();

        boolean isDisable = false;

        d = eventDB.getDisableModuleRowByEventId(selectedEventId);
        if (d.moveToFirst()) {
            do {
                String moduleName = d.getString(3);
                if (moduleName.equals("Real Time Q&A")) {
                    isDisable = true;
                    break;
                }

            } while (d.moveToNext());
        }

        d.close();
        eventDB.close();
        return isDisable;
    }

}
