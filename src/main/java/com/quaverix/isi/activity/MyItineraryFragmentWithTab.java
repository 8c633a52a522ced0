/*
 * Shows an attendee's own itinerary as a ViewPager with one tab per calendar day. onCreate reads
 * the event and attendee ids from the arguments, registers one local broadcast receiver for three
 * actions, checks whether live Q&A is disabled for the event and loads the business matching
 * rating rows. attachAdapter reads the stored itinerary rows, takes each item's start and end time
 * from its JSON according to its type, builds the list of days and fills the static itineraryList
 * map, and setupViewPager then adds one page per day. When nothing is stored yet, it asks
 * HttpRequestService for the itinerary. That service's GET_ITINERARY broadcast passes the result
 * to StorageService, whose STORE_ITINERARY_INFO broadcast runs attachAdapter again.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.BusinessMatchingDBAdapter;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.ItineraryDBAdapter;
import com.quaverix.isi.storage.MyItineraryDBAdapter;
import com.quaverix.isi.view.CustomViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host fragment for the per-day itinerary pages; it implements FragmentInterface and publishes
 * itself through the static fragmentInterface field so other classes can call back into it.
 */
public class MyItineraryFragmentWithTab extends Fragment implements FragmentInterface {
    Context mContext;

    private final int menuSelectedPos = 0;
    private final String agenda = "my session";
    private Spinner menuSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    private Tracker mTracker;
    private boolean isDisable = false;
    /**
     * Set in onCreate from checkIsLiveQuestionDisable; because it is static, the last created
     * instance decides the value every reader sees.
     */
    public static boolean isLiveQandADisable;
    CircularProgressView circularProgressView;

    /**
     * Maps a day key in yyyy-MM-dd form to the items shown on that day's tab; attachAdapter
     * overwrites each day's list with put on every rebuild.
     */
    public static HashMap<String, ArrayList<LocalVariable.myItineraryObj>> itineraryList = new HashMap<>();
    /**
     * Rebuilt from the database on each attachAdapter call, then sorted before any day is derived
     * from it.
     */
    private static ArrayList<LocalVariable.myItineraryObj> myItineraryObjs;
    /**
     * Tab order: days in the order they are first met while scanning the sorted items, with
     * contains checks keeping each day unique.
     */
    List<String> itineraryDateList = new ArrayList<>();

    private String selectedEventId;
    private String selectedAtendeeId;
    private boolean userSelect = false;

    /**
     * Type ids compared against the type column of each stored row in attachAdapter's switch and
     * range checks; the values are matched as strings.
     */
    public static final String FreeTextId = "1";
    public static final String SessionId = "2";
    public static final String FlightId = "3";
    public static final String TourId = "4";
    public static final String HotelId = "5";
    public static final String TransportationId = "6";
    public static final String AgendaId = "7";
    public static final String AbstractId = "-1";
    public static final String BusinessMakingId = "10";

    /**
     * Assigned to this in onCreate.
     */
    public static FragmentInterface fragmentInterface;
    /**
     * Replaced by a fresh list on each getBusinessMatchingRatingDetail call.
     */
    public static ArrayList<LocalVariable.businessMatchingRatingObj> businessMatchingRatingObjs;

    private ResponseReceiver mResponseReceiver;
    TextView emptyTextView;
    TabLayout tabLayout;
    CustomViewPager viewPager;
    /**
     * Static, and replaced by a new adapter on every setupViewPager call.
     */
    static MyItineraryFragmentWithTabAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mContext holds the application context and is used for databases, services, toasts and
        // receiver registration; onDestroy must unregister through the same context.
        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        // The arguments are required; without a bundle, getString is called on null and onCreate
        // throws.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");

        selectedAtendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        // These three actions are the only ones ResponseReceiver dispatches on.
        IntentFilter getAgendaFilter = new IntentFilter("com.quaverix.itbasia.GET_ITINERARY");
        IntentFilter storeAgenda = new IntentFilter("com.quaverix.itbasia.STORE_ITINERARY_INFO");
        IntentFilter submitBusinessMatchingRatingFilter = new IntentFilter("com.quaverix.itbasia.SUBMIT_BUSINESS_MATCH_RATING");

        // One receiver instance serves all three filters, so the single unregisterReceiver call in
        // onDestroy removes every registration.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getAgendaFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, storeAgenda);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, submitBusinessMatchingRatingFilter);
        fragmentInterface = this;
        // Both database reads run here, before any view exists, so the values are ready when pages
        // are built.
        isLiveQandADisable = checkIsLiveQuestionDisable(selectedEventId);
        getBusinessMatchingRatingDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.itinerary_fragment_with_tab, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.itinerary_fragment_tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.itinerary_fragment_view_pager);
        circularProgressView = (CircularProgressView) view.findViewById(R.id.itinerary_with_tab_progress_view);
        emptyTextView = (TextView) view.findViewById(R.id.empty_itinerary_with_tab_list_tv);
        // setupUI and attachAdapter both use the views found above, so they must run after the
        // findViewById calls.
        setupUI();
        // Passing true lets an empty itinerary table start a network request instead of showing an
        // empty pager.
        attachAdapter(true);
        if (viewPager != null) {
            // The stored tab index is restored only when days exist; an index past the end falls
            // back to 0, so a saved index of 4 with three tabs selects the first tab.
            if(itineraryDateList.size()>0) {
                tabLayout.setupWithViewPager(viewPager);
                if(LocalVariable.selectedItineraryTab>=tabLayout.getTabCount()){
                    LocalVariable.selectedItineraryTab = 0;
                }
                tabLayout.getTabAt(LocalVariable.selectedItineraryTab).select();
            }
        }
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onCreateView, so on first display the adapter is built twice; each pass
        // replaces the pager adapter and rebuilds the day lists.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Matches the three registrations made in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This callback can arrive before onCreateView, when viewPager is still null. Passing
        // false means an empty table shows the empty state instead of starting a request.
        if (isVisibleToUser) {
            if (viewPager != null) {
                attachAdapter(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so each menu selection is reported as handled here.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    void setupUI() {
        // Records the selected page in LocalVariable.selectedItineraryTab, which onCreateView
        // reads to reselect the same tab when the view is recreated.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                LocalVariable.selectedItineraryTab = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Forest green is the default; the event theme colour replaces it unless themeColor holds
        // the text "null".
        circularProgressView.setColor(mContext.getResources().getColor(R.color.forest_green));
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        emptyTextView.setText(getString(R.string.empty_itinerary_list));
    }

    @Override
    public void sessionStartIntent(LocalVariable.sessionObj stringEquals) {

    }

    @Override
    public void myItineraryStartIntent(LocalVariable.myItineraryObj myItineraryObj, String attendeeId) {
        // Opens the live question screen for this itinerary item in the activity's container and
        // adds it to the back stack, so Back returns to the itinerary tabs.
        LiveQuestionFragment fragment = new LiveQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.event.selectedSessionId", myItineraryObj.myItineraryId);
        bundle.putString("type", "myAgendaFragment");
        bundle.putString("com.quaverix.event.selectedAttendeeId", attendeeId);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.event_detail_fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void fullItineraryStartIntent(LocalVariable.fullItineraryObj stringEquals, String attendeeId) {

    }

    /**
     * Public entry that forwards to myItineraryStartIntent with the same arguments.
     */
    public void startIntent(LocalVariable.myItineraryObj myItineraryObj, String attendeeId) {
        myItineraryStartIntent(myItineraryObj, attendeeId);
    }

    @Override
    public void submitItineraryBusinessMatchingRating(String scheduleId, String selectedAttendeeId, String RAttendeeId, String selectedRatingId, String remark) {
        // Sends the rating to HttpRequestService; the toast shows right away, and the outcome
        // arrives later as a SUBMIT_BUSINESS_MATCH_RATING broadcast.
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("submit_business_matching_rating");
        intent.putExtra("attendee_a", selectedAttendeeId);
        intent.putExtra("attendee_b", RAttendeeId);
        intent.putExtra("event_business_matching_schedule_id", scheduleId);
        intent.putExtra("event_matching_rating_id", selectedRatingId);
        intent.putExtra("remark", remark);
        mContext.startService(intent);
        Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_submitting_rating), Toast.LENGTH_SHORT).show();
    }

    private void getBusinessMatchingRatingDetail() {
        // Reads the event's business matching rows, passing columns 1 to 5 in order to each rating
        // object and skipping column 0; an empty cursor leaves an empty list.
        BusinessMatchingDBAdapter businessMatchingDBAdapter = new BusinessMatchingDBAdapter(mContext);
        businessMatchingDBAdapter.open();
        businessMatchingRatingObjs = new ArrayList<>();
        Cursor cursor = businessMatchingDBAdapter.getBMByEventId(selectedEventId);
        if (cursor.moveToFirst()) {
            do {
                businessMatchingRatingObjs.add(new LocalVariable.businessMatchingRatingObj(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5)
                ));
            } while (cursor.moveToNext());
        }
        cursor.close();
        businessMatchingDBAdapter.close();
    }

    private void onRefreshComplete() {
    }

    /**
     * Starts the spinner while the request runs; the reply comes back through the GET_ITINERARY
     * broadcast handled by ResponseReceiver.
     */
    private void requestItinerary() {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.get_itinerary_request");
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAtendeeId);
        mContext.startService(intent);
        circularProgressView.startAnimation();
    }

    /**
     * The raw response travels to StorageService through the static LocalVariable.itineraryInfo;
     * only the attendee and event ids go in the intent.
     */
    private void storeItinerary(String result) {
        Intent intent = new Intent(mContext, StorageService.class);
        intent.setAction("com.quaverix.event.storeItineraryInfo");
        LocalVariable.itineraryInfo = result;
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAtendeeId);
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(intent);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Dispatches on the action; every branch runs on the main thread, so it can touch
            // views and show toasts directly.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_ITINERARY")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    // A non-empty "data" object is handed to storage. An empty object or a parse
                    // failure hides the spinner and shows the empty text instead.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    if (jsonObject.length() > 0) {
                        LocalVariable.itineraryInfo = "";
                        storeItinerary(result);
                    } else {
                        onRefreshComplete();
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onRefreshComplete();
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_ITINERARY_INFO")) {
                // Only the text "store_success" rebuilds the pages. Passing false stops an empty
                // table from sending another request, which would otherwise loop.
                if (intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT").equals("store_success")) {
                    attachAdapter(false);
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.SUBMIT_BUSINESS_MATCH_RATING")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    // The "data" value is compared as text with "true"; any other value, or a
                    // response that fails to parse, shows the error toast.
                    String success = new JSONObject(result).getString("data");
                    if (success.equals("true")) {
                        Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_rating_submitted), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_rating_submission_error), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_rating_submission_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void attachAdapter(boolean isUserCreated) {
        // Rebuilds everything from the database: it hides the empty text, reloads the items,
        // derives the day list and per-day lists, then attaches a new pager adapter or shows the
        // empty state.
        emptyTextView.setVisibility(View.GONE);
        myItineraryObjs = new ArrayList<>();
        ItineraryDBAdapter itineraryDBAdapter = new ItineraryDBAdapter(mContext);
        itineraryDBAdapter.open();
        Cursor cursor = itineraryDBAdapter.getItineraryByAttendeeId(selectedAtendeeId);

        // Nothing stored yet: fetch from the server and wait for the broadcast
        if (cursor.getCount() == 0 && isUserCreated) {
            // Without a network, only a toast is shown; the spinner is not started and the view is
            // left as it was.
            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestItinerary();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            cursor.close();
            itineraryDBAdapter.close();
            return;
        }

        // Items come from the my-itinerary table, while the emptiness test above used the
        // itinerary table.
        MyItineraryDBAdapter myItineraryDBAdapter = new MyItineraryDBAdapter(mContext);
        myItineraryDBAdapter.open();
        Cursor cursor1 = myItineraryDBAdapter.getMyItineraryByAttendeeId(selectedAtendeeId);
        if (cursor1.moveToFirst()) {
            do {
                // Columns 2 to 5 hold the row id, item id, type id and the item's JSON text.
                String myItineraryRowId = cursor1.getString(2);
                String myItineraryTypeId = cursor1.getString(4);
                String myItineraryId = cursor1.getString(3);
                String myItineraryData = cursor1.getString(5);

                try {
                    JSONObject itineraryJsonObject = new JSONObject(myItineraryData);
                    // The text "null" marks a missing time. Hotel and transportation items set
                    // only a start, and a type not listed in the switch keeps both as "null".
                    String myItineraryStartTime = "null";
                    String myItineraryEndTime = "null";
                    switch (myItineraryTypeId) {
                        case FreeTextId:
                            myItineraryStartTime = itineraryJsonObject.getString("start_time");
                            myItineraryEndTime = itineraryJsonObject.getString("end_time");
                            break;
                        case HotelId:
                            myItineraryStartTime = itineraryJsonObject.getString("datetime");
                            break;
                        case SessionId:
                            myItineraryStartTime = itineraryJsonObject.getString("session_start_time");
                            myItineraryEndTime = itineraryJsonObject.getString("session_end_time");
                            break;
                        case AgendaId:
                            myItineraryStartTime = itineraryJsonObject.getString("agenda_start_time");
                            myItineraryEndTime = itineraryJsonObject.getString("agenda_end_time");
                            break;
                        case TransportationId:
                            myItineraryStartTime = itineraryJsonObject.getString("pickup_date_time");
                            break;
                        case FlightId:
                            myItineraryStartTime = itineraryJsonObject.getString("departure_datetime");
                            myItineraryEndTime = itineraryJsonObject.getString("arrival_datetime");
                            break;
                        case TourId:
                            myItineraryStartTime = itineraryJsonObject.getString("start_time");
                            myItineraryEndTime = itineraryJsonObject.getString("end_time");
                            break;
                        case AbstractId:
                            myItineraryStartTime = itineraryJsonObject.getString("event_start_date");
                            myItineraryEndTime = itineraryJsonObject.getString("event_end_date");
                            break;
                        case BusinessMakingId:
                            // The business matching time joins the schedule's date and time with a
                            // space, giving "<date> <start_time>", so it still begins with the
                            // yyyy-MM-dd day.
                            String bmStartTime = itineraryJsonObject.getJSONObject("EventBusinessMatchingSchedules").getString("date") +" "+itineraryJsonObject.getJSONObject("EventBusinessMatchingSchedules").getString("start_time");
                            String bmEndTime = itineraryJsonObject.getJSONObject("EventBusinessMatchingSchedules").getString("date") +" "+itineraryJsonObject.getJSONObject("EventBusinessMatchingSchedules").getString("end_time");
                            myItineraryStartTime = bmStartTime;
                            myItineraryEndTime = bmEndTime;
                            break;
                    }
                    myItineraryObjs.add(new LocalVariable.myItineraryObj(
                            myItineraryRowId,
                            myItineraryId,
                            myItineraryTypeId,
                            myItineraryData,
                            myItineraryStartTime,
                            myItineraryEndTime
                    ));

                } catch (JSONException e) {
                    // If a row's JSON fails to parse or lacks the key its type needs, that row is
                    // left out of the list.
                    e.printStackTrace();
                }
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        myItineraryDBAdapter.close();
        if (myItineraryObjs.size() > 0) {
            // Sorting comes before collecting days, so the tab order follows the comparator's
            // order of the items.
            Collections.sort(myItineraryObjs, new LocalVariable.myItineraryObj.CompareMyItineraryTime(true));
            for (int i = 0; i < myItineraryObjs.size(); i++) {
                if (!myItineraryObjs.get(i).myItineraryStartTime.equals("null")) {
                    // Takes the first ten characters as the yyyy-MM-dd day, so every start that is
                    // not "null" must be at least that long.
                    String date = myItineraryObjs.get(i).myItineraryStartTime.substring(0, 10);
                    if (!myItineraryObjs.get(i).myItineraryEndTime.equals("null") ) {
                        // These types span a date range and get a tab for every day in it
                        if(myItineraryObjs.get(i).myItineraryTypeId.equals(FreeTextId) ||
                                myItineraryObjs.get(i).myItineraryTypeId.equals(SessionId) ||
                                myItineraryObjs.get(i).myItineraryTypeId.equals(TourId) ||
                                myItineraryObjs.get(i).myItineraryTypeId.equals(AgendaId) ||
                                myItineraryObjs.get(i).myItineraryTypeId.equals(AbstractId) ||
                                myItineraryObjs.get(i).myItineraryTypeId.equals(BusinessMakingId)){
                            // Range types add every day from start to end. Flights have an end but
                            // get only their start day, and items with no end also get only their
                            // start day.
                            saveAllDate(myItineraryObjs.get(i).myItineraryStartTime, myItineraryObjs.get(i).myItineraryEndTime);
                        }else {
                            if (!itineraryDateList.contains(date)) {
                                itineraryDateList.add(date);
                            }
                        }
                    }else if (!itineraryDateList.contains(date)) {
                        itineraryDateList.add(date);
                    }
                }
            }
            // SimpleDateFormat.parse reads the leading yyyy-MM-dd and ignores any time after it,
            // so the comparisons below work on whole days.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            for (int i = 0; i < itineraryDateList.size(); i++) {
                ArrayList<LocalVariable.myItineraryObj> tempMyItineraryObjs = new ArrayList<>();
                String date = itineraryDateList.get(i);
                for (int x = 0; x < myItineraryObjs.size(); x++) {
                    if(myItineraryObjs.get(x).myItineraryTypeId.equals(FreeTextId) ||
                            myItineraryObjs.get(x).myItineraryTypeId.equals(SessionId) ||
                            myItineraryObjs.get(x).myItineraryTypeId.equals(TourId) ||
                            myItineraryObjs.get(x).myItineraryTypeId.equals(AgendaId) ||
                            myItineraryObjs.get(x).myItineraryTypeId.equals(AbstractId) ||
                            myItineraryObjs.get(x).myItineraryTypeId.equals(BusinessMakingId)){

                        try {
                            Date list = format.parse(date);
                            // A start of "null" fails to parse; the catch skips that item for this
                            // day.
                            Date itineraryStartDate = format.parse(myItineraryObjs.get(x).myItineraryStartTime);
                            // A missing end time means the item is shown on its start day only.
                            String itineraryEndTime = myItineraryObjs.get(x).myItineraryEndTime.equals("null")
                                    ? myItineraryObjs.get(x).myItineraryStartTime : myItineraryObjs.get(x).myItineraryEndTime;
                            Date itineraryEndDate= format.parse(itineraryEndTime);
                            // Both ends are inclusive: an item running from the 3rd to the 5th
                            // lands on the 3rd, 4th and 5th tabs but not on the 6th.
                            if(list.compareTo(itineraryStartDate) >= 0
                                    && list.compareTo(itineraryEndDate) <= 0){
                                tempMyItineraryObjs.add(myItineraryObjs.get(x));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // Types without a range are matched by the day prefix of their start time,
                        // so each one appears only on its start day.
                        if (myItineraryObjs.get(x).myItineraryStartTime.startsWith(itineraryDateList.get(i))) {
                            tempMyItineraryObjs.add(myItineraryObjs.get(x));
                        }
                    }
                }
                // put replaces any list left for this day by an earlier rebuild.
                itineraryList.put(itineraryDateList.get(i), tempMyItineraryObjs);
            }
            setupViewPager();
        } else {
            // No items at all: the empty text is shown and the pager's views are removed.
            emptyTextView.setVisibility(View.VISIBLE);
            viewPager.removeAllViews();
        }
        // The spinner is hidden on both branches. The first cursor stays open until here because
        // the early-return branch closes it separately.
        circularProgressView.setVisibility(View.GONE);
        cursor.close();
        itineraryDBAdapter.close();
    }

    /**
     * Both strings are cut to their day; if either fails to parse, no days are added.
     */
    void saveAllDate(String startDate, String endDate){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date list = format.parse(startDate);
            Date itineraryEndDate= format.parse(endDate);
            addDates(list, itineraryEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every day from start through end, both included; a range from the 3rd to the 5th
     * adds the 3rd, 4th and 5th. The do-while always adds the start day, even when the end is
     * earlier. Days keep their order, and days already in itineraryDateList are skipped.
     */
    void addDates(Date startDate, Date endDate){
        List<Date> dates = new ArrayList<>();
        do {
            dates.add(startDate);
            startDate =  addDays(startDate,1);
        } while (startDate.before(endDate) || startDate.equals(endDate));
        if(dates.size()>0){
            for (int i = 0; i < dates.size(); i++) {
                Date date = dates.get(i);
                String strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
                if(!itineraryDateList.contains(strDate))itineraryDateList.add(strDate);
            }
        }
    }

    /**
     * Uses a Calendar in the default time zone, so adding a day rolls over month and year ends:
     * the last day of a month plus one gives the first of the next.
     */
    public static Date addDays(Date date, int days)  {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * Builds a new adapter with one MyItineraryFragment per day, titled with the day string; page
     * position i matches itineraryDateList index i.
     */
    private void setupViewPager() {
        adapter = new MyItineraryFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAtendeeId);
        for (int i = 0; i < itineraryDateList.size(); i++) {
            adapter.addFrag(new MyItineraryFragment(), itineraryDateList.get(i), "itinerarayFragment");
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Scans the event's disabled-module rows for the exact name "Real Time Q&A" in column 3 and
     * stops at the first match; with no rows it returns false. The local isDisable shadows the
     * field, which stays unchanged.
     */
    private boolean checkIsLiveQuestionDisable(String eid) {
        boolean isDisable = false;
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        Cursor cursor = eventDBAdapter.getDisableModuleRowByEventId(eid);
        if (cursor.moveToFirst()) {
            do {

                String moduleName = cursor.getString(3);
                if (moduleName.equals("Real Time Q&A")) {
                    isDisable = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        eventDBAdapter.close();

        return isDisable;
    }
}
