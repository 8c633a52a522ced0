/*
 * Shows an event's agenda as one tab per calendar day. onCreate reads the event and attendee ids
 * from the arguments, registers a local broadcast receiver and opens the agenda and session
 * databases. onCreateView then calls attachAdapter, which reads the event's agenda rows, sorts
 * them, spreads each item over every day from its start date to its end date, fills the static
 * agendaList map keyed by day label, and builds one page per day. When the database holds no rows,
 * HttpRequestService is started; its reply is handed to StorageService, and the storage reply
 * calls attachAdapter(false) to rebuild the tabs. A spinner in the options menu swaps this
 * fragment for MyAgendaFragmentWithTab.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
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
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.view.CustomViewPager;
import com.software.shell.fab.ActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaFragmentWithTab extends Fragment {

    CircularProgressView circularProgressView;
    TextView emptyTextView;
    ActionButton actionButtonRefresh;
    AgendaFragmentWithTabAdapter adapter;

    private ResponseReceiver mResponseReceiver;
    private SessionDBAdapter sessionDB;
    private AgendaDBAdapter agendaDB;
    private Tracker mTracker;
    private Spinner menuSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    // only when user select dropdown, fire the click event
    private boolean userSelect = false;
    /**
     * The spinner is put back on its first entry each time the menu is created, because this index
     * is fixed at 0.
     */
    private final int menuSelectedPos = 0;
    private final String myAgenda = "my agenda";
    private boolean isDisable = false;

    CustomViewPager viewPager;
    public TabLayout tabLayout;

    private String selectedEventId;
    private String selectedAttendeeId;
    Context mContext;
    /**
     * Maps each day label (format "MMM dd, yyyy") to the items that fall on that day. It is static
     * and public, so it is shared by every instance and reachable from other classes.
     * attachAdapter only puts entries and never removes them, so labels from an earlier build stay
     * in the map.
     */
    public static HashMap<String, ArrayList<LocalVariable.agendaObj>> agendaList = new HashMap<String, ArrayList<LocalVariable.agendaObj>>();
    private static ArrayList<LocalVariable.agendaObj> agendaObjs;
    /**
     * Holds the unique day labels in the order they were first met; this order is the tab order.
     * attachAdapter clears it at the start of each build.
     */
    List<String> agendaDateList = new ArrayList<>();

    public AgendaFragmentWithTab() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the databases, services, broadcasts and resources,
        // so none of them keeps a reference to the activity.
        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        setHasOptionsMenu(true);

        // The fragment must be created with an arguments bundle carrying the event id and attendee
        // id keys; a missing bundle throws here, and a missing key leaves the id null.
        Bundle bundle = this.getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        // The receiver listens for two actions: the agenda download reply and the storage result.
        // It is registered here and unregistered in onDestroy, so the pair spans the whole
        // fragment lifetime rather than only the visible view.
        IntentFilter intentFilter = new IntentFilter("com.quaverix.itbasia.GET_AGENDA");
        intentFilter.addAction("com.quaverix.itbasia.STORE_AGENDA_INFO");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter);

        // Both databases are opened here because onCreateView's attachAdapter queries agendaDB
        // straight away. They are closed in onDestroy.
        openAgendaDB();
        openSessionDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agenda_fragment_with_tab, container, false);
        tabLayout = view.findViewById(R.id.agenda_fragment_tab_layout);
        viewPager = view.findViewById(R.id.agenda_fragment_view_pager);
        circularProgressView = view.findViewById(R.id.agenda_with_tab_progress_view);
        emptyTextView = view.findViewById(R.id.empty_agenda_with_tab_list_tv);
        // setupUI must run first, because attachAdapter may set the pager adapter and show the
        // empty view. Passing true lets attachAdapter fall back to a network request when nothing
        // is stored.
        setupUI();
        attachAdapter(true);
        if(viewPager != null) {
            // The tabs are linked only when at least one day exists. A stored tab index beyond the
            // current count is reset; for example, a stored 4 with 3 tabs selects tab 0.
            if(agendaDateList.size() > 0) {
                tabLayout.setupWithViewPager(viewPager);

                if(LocalVariable.selectedAgendaTab >= tabLayout.getTabCount()) {
                    LocalVariable.selectedAgendaTab = 0;
                }

                tabLayout.getTabAt(LocalVariable.selectedAgendaTab).select();
            }
        }

        actionButtonRefresh = view.findViewById(R.id.agenda_fragment_with_tab_refresh_action_button);
        actionButtonRefresh.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonRefresh.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.refresh));
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh always asks the server, even when rows are already stored; the tabs
                // are rebuilt once the storage reply arrives.
                requestAgenda();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver() {
        }

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.quaverix.itbasia.GET_AGENDA")) {
                // The reply text must be a JSON object holding a "data" array. Any text that fails
                // that parse takes the catch branch, which shows the empty message just as an
                // empty array does.
                String get_agenda_result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject result = new JSONObject(get_agenda_result);
                    JSONArray data = result.getJSONArray("data");

                    if (data.length() > 0) {
                        // The full reply travels through the static LocalVariable.agendaInfo
                        // rather than as an intent extra. It is cleared here and set again by
                        // storeAgendaInfo just before StorageService starts.
                        LocalVariable.agendaInfo = "";
                        storeAgendaInfo(get_agenda_result);
                    } else {
                        onRefreshComplete();
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ex) {
                    onRefreshComplete();
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            } else if (action.equals("com.quaverix.itbasia.STORE_AGENDA_INFO")) {
                String string = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT");
                // Only a success result rebuilds the tabs. Passing false stops attachAdapter from
                // requesting again when the store left no rows, so an empty server answer cannot
                // start a request loop; it shows the empty message instead.
                if (string.equals("store_success")) {
                    attachAdapter(false);
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(!isDisable) {
            inflater.inflate(R.menu.menu_agenda, menu);

            MenuItem item = menu.findItem(R.id.action_agenda_spinner);
            // The menu item's action view is the Spinner that switches between agenda views.
            menuSpinner = (Spinner) MenuItemCompat.getActionView(item);
            spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                    mContext.getResources().getStringArray(R.array.agenda_array))
            {
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent)
                {
                    // The closed spinner sits in the toolbar, so its text is forced to white.
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view).setTextColor(Color.WHITE);

                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                    View view = super.getDropDownView(position, convertView, parent);
                    // The string "null" in themeColor means no theme color is set, and the forest
                    // green resource is used instead. Any other value must be a color string that
                    // Color.parseColor accepts.
                    if(!EventDetailActivity.themeColor.equals("null")) {
                        view.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    }
                    ((TextView) view).setTextColor(Color.WHITE);
                    return view;
                }
            };

            menuSpinner.setAdapter(spinnerAdapter);
            menuSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the spinner still handle the touch. The flag marks that
                    // the next selection came from the user and not from setSelection or the
                    // spinner's first layout.
                    userSelect = true;
                    return false;
                }
            });

            menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                    if (userSelect) {
                        // The selected label must match the "my agenda" constant exactly, so the
                        // entry in the agenda_array resource must use that same text. Only the
                        // event id is passed on to the new fragment.
                        if (parent.getSelectedItem().toString().equals(myAgenda)) {
                            Fragment fragment = null;
                            fragment = new MyAgendaFragmentWithTab();
                            Bundle bundle = new Bundle();
                            bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                            fragment.setArguments(bundle);

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.event_detail_fragment_container, fragment).commit();
                        }

                        // The flag is reset, so any later selection needs a fresh touch before it
                        // can switch fragments.
                        userSelect = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            menuSpinner.setSelection(menuSelectedPos);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for every item, which marks all option items as handled without doing
        // anything.
        return true;
    }

    // Helper functions
    void setupUI() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembers the current day tab, so onCreateView can select it again when the view
                // is rebuilt.
                LocalVariable.selectedAgendaTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // progress bar color
        circularProgressView.setColor(ContextCompat.getColor(mContext, R.color.forest_green));
        // A set theme color overrides the default green that was applied on the line above.
        if(!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        // empty text view
        emptyTextView.setText(getString(R.string.empty_agenda_list));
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

    /**
     * Asks HttpRequestService for the event's agenda with a fixed branding id of "0". The answer
     * comes back only as a GET_AGENDA broadcast, and the progress view keeps animating until a
     * handler hides it.
     */
    private void requestAgenda() {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.get_agenda_request");
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        intent.putExtra("branding_id", "0");
        mContext.startService(intent);

        circularProgressView.startAnimation();
    }

    private void storeAgendaInfo(String result) {
        Intent intent = new Intent(mContext, StorageService.class);
        intent.setAction("com.quaverix.event.storeAgendaInfo");
        // The static field must be set before startService, because the intent itself carries only
        // the event id.
        LocalVariable.agendaInfo = result;
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(intent);

    }

    private void onRefreshComplete() {

    }

    /**
     * boo set to true allows the network fallback when no agenda rows are stored for the event;
     * false, used after a store, builds from whatever rows exist, even none.
     */
    private void attachAdapter(boolean boo) {
        agendaObjs = new ArrayList<LocalVariable.agendaObj>();
        agendaDateList.clear();

        Cursor getAgendaEventRowByEventIdCursor = agendaDB.getAgendaEventRowByEventId(selectedEventId);
        // The rows are read when some exist, or whenever a store has just finished.
        if (getAgendaEventRowByEventIdCursor.getCount() > 0 || !boo) {
            String agendaId;
            // These values are declared outside the loop. When an agenda id has no agenda row, the
            // item is still added, carrying the values (and favourite flag) left from the previous
            // row, or these defaults for the first row.
            String agendaTitle = "";
            String agendaVenue = "null";
            String agendaStartTime = "";
            String agendaEndTime = "";
            String agendaColorCode = "null";
            String agendaDescription = "null";
            String additionalStuff = "null";
            String agendaTrack = "null";

            //handle favourite
            Boolean isFavourite = false;
            // One favourites connection serves the whole loop and is closed after it.
            FavouriteDBAdapter favDB = new FavouriteDBAdapter(mContext);
            favDB.open();

            if (getAgendaEventRowByEventIdCursor.moveToFirst()) {

                do {
                    // Column indices follow the table layouts. Column 1 of an event row is the
                    // agenda id; the agenda row supplies title 2, description 3, venue 4, start
                    // 5, end 6 and color code 13.
                    agendaId = getAgendaEventRowByEventIdCursor.getString(AgendaDBAdapter.COL_AGENDA_EVENT_AGENDA_ID);
                    Cursor getAgendaRowCursor = agendaDB.getAgendaRowByAgendaId(agendaId);
                    if (getAgendaRowCursor.moveToFirst()) {

                        agendaTitle = getAgendaRowCursor.getString(AgendaDBAdapter.COL_AGENDA_TITLE);
                        agendaStartTime = getAgendaRowCursor.getString(AgendaDBAdapter.COL_START_DATE_TIME);
                        agendaEndTime = getAgendaRowCursor.getString(AgendaDBAdapter.COL_END_DATE_TIME);
                        agendaColorCode = getAgendaRowCursor.getString(AgendaDBAdapter.COL_AGENDA_COLOR_CODE);
                        agendaVenue = getAgendaRowCursor.getString(AgendaDBAdapter.COL_LOCATION);
                        agendaDescription = getAgendaRowCursor.getString(AgendaDBAdapter.COL_AGENDA_DESCRIPTION);
                        Cursor getbookmarkCursor = favDB.getAgendaFavRowByAgendaId(agendaId);
                        // An item is a favourite exactly when a favourite row exists for its
                        // agenda id.
                        isFavourite = getbookmarkCursor.moveToFirst();
                        getbookmarkCursor.close();
                    }
                    getAgendaRowCursor.close();

                    agendaObjs.add(new LocalVariable.agendaObj(agendaTitle, agendaStartTime, agendaEndTime, agendaId, agendaColorCode, agendaVenue, isFavourite, additionalStuff, selectedEventId, agendaDescription));
                } while (getAgendaEventRowByEventIdCursor.moveToNext());
            }

            favDB.close();



            if(agendaObjs.size() > 0) {
                // The items are sorted first because day labels are added in the order they are
                // met below, so the sort alone decides the tab order; the labels are not sorted
                // again as dates.
                Collections.sort(agendaObjs, new LocalVariable.agendaObj.CompareTimeStamp(false));

                DateFormat formatter;
                formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date startDate, endDate;
                DateFormat finalFormatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                for(int i = 0; i < agendaObjs.size(); i++) {
                    try {
                        // Only the first 10 characters, the "yyyy-MM-dd" part, are parsed. An item
                        // whose dates fail to parse is skipped after printing the stack trace; a
                        // string shorter than 10 characters throws
                        // StringIndexOutOfBoundsException, which this catch does not handle.
                        startDate = formatter.parse(agendaObjs.get(i).agendaStartTime.substring(0, 10));
                        endDate = formatter.parse(agendaObjs.get(i).agendaEndTime.substring(0, 10));
                        Calendar calendar = new GregorianCalendar();

                        calendar.setTime(startDate);
                        // The loop includes the end day: an item from day 1 to day 3 of a month
                        // adds three labels. An item whose end is before its start adds none.
                        while (!calendar.getTime().after(endDate)) {
                            Date result = calendar.getTime();
                            String finalResult = finalFormatter.format(result);

                            if (!agendaDateList.contains(finalResult)) {
                                agendaDateList.add(finalResult);
                            }

                            calendar.add(Calendar.DAY_OF_YEAR, 1);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                for(int j = 0; j < agendaDateList.size(); j++) {
                    ArrayList<LocalVariable.agendaObj> list = new ArrayList<>();
                    Date currentDay = null;

                    try {
                        // The label is parsed back to midnight of that day, so it can be compared
                        // with the start and end dates, which are also at midnight.
                        currentDay = finalFormatter.parse(agendaDateList.get(j));
                        for(int k = 0; k < agendaObjs.size(); k++) {
                            startDate = formatter.parse(agendaObjs.get(k).agendaStartTime.substring(0,10));
                            endDate = formatter.parse(agendaObjs.get(k).agendaEndTime.substring(0,10));

                            // Date.compareTo gives -1, 0 or 1, so the product is at least 0 when
                            // start <= day <= end. For example, with start on day 2, end on day 4
                            // and the current day 5, the product is (-1)*(1) = -1 and the item is
                            // left out.
                            int compareValue = startDate.compareTo(currentDay)*currentDay.compareTo(endDate);
                            if(compareValue >=0) {
                                list.add(agendaObjs.get(k));
                            }
                        }

                        // An existing entry for the same label is replaced, not merged.
                        agendaList.put(agendaDateList.get(j), list);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The pages are built only when at least one item was read; otherwise the empty
                // message is shown.
                setupViewPager();
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
            }
        } else {
            // With no network, a short toast is shown and nothing is requested.
            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestAgenda();
            } else {
                onRefreshComplete();
                Toast toastNetworkError = Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                toastNetworkError.show();
            }
            // keep the progress view shown while the agenda is requested
            getAgendaEventRowByEventIdCursor.close();
            return;
        }
        getAgendaEventRowByEventIdCursor.close();
        // The progress view is hidden after any build from the database, whether or not it
        // produced tabs.
        circularProgressView.setVisibility(View.GONE);
    }

    private void setupViewPager() {
        // Each rebuild makes a new adapter on the child fragment manager, with one page per day
        // label in agendaDateList order.
        adapter = new AgendaFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId);
        for(int i = 0; i < agendaDateList.size(); i++) {
            adapter.addFrag(new AgendaFragment3(), agendaDateList.get(i), "agendaFragment");
        }

        viewPager.setAdapter(adapter);
        // The tabs are linked again, so their titles match the new adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }
}
