/*
 * Shows an attendee's event itinerary as one tab per day, built from a local SQLite copy that is
 * refreshed from the server. requestItinerary asks HttpRequestService for fresh data, and
 * ResponseReceiver hears the reply. A successful response goes to StorageService through
 * LocalVariable.itineraryInfo, and once storage reports back, attachAdapter rereads the database
 * and rebuilds the pager. attachAdapter merges agenda, session, free-text, abstract and
 * matchmaking rows into per-date lists held in static fields, which setupViewPager turns into one
 * ItineraryFragment per date. Pending matchmaking requests this attendee received are counted on a
 * badge button that opens PendingMatchmakingFragment, and the static
 * removePendingItineraryFromList shrinks that count without needing a fragment instance.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.amulyakhare.textdrawable.TextDrawable;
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
import com.quaverix.isi.storage.ItineraryDBAdapter2;
import com.quaverix.isi.view.CustomViewPager;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryFragmentWithTab2 extends Fragment {

    /**
     * Replaced by each setupViewPager call; stays null until the database yields at least one
     * itinerary entry.
     */
    ItineraryFragmentWithTabAdapter2 adapter;
    /**
     * One receiver serves both the fetch and the store broadcasts; it is registered in onCreate
     * and unregistered in onDestroy on the application context's LocalBroadcastManager.
     */
    private ResponseReceiver mResponseReceiver;
    /**
     * Application context taken in onCreate; used for service starts, broadcasts, toasts, colors
     * and the database.
     */
    Context mContext;
    /**
     * Both ids come from the fragment arguments and are forwarded unchanged to every service
     * request, the pager adapter and the pending screen; selectedAttendeeId also filters every
     * database query.
     */
    private String selectedEventId;
    private String selectedAttendeeId;
    private Tracker mTracker;
    private boolean userSelect = false;

    private final int menuSelectedPos = 0;
    private final String myItinerary = "my itinerary";

    private boolean isDisable = false;
    CircularProgressView circularProgressView;
    TextView emptyTextView;
    /**
     * Distinct day keys, one per tab, in the order left by the sort at the end of attachAdapter.
     */
    List<String> itineraryDateList = new ArrayList<>();
    /**
     * Static so removePendingItineraryFromList can update the badge without an instance; it holds
     * the button bound by the latest onCreateView.
     */
    static ActionButton actionButtonNotification;
    ActionButton actionButtonRefresh;
    /**
     * Maps each day key to that day's entries, each list kept sorted by start time. attachAdapter
     * assigns a fresh map every call, so a reference taken earlier keeps the older contents.
     */
    public static HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryList = new HashMap<>();
    /**
     * Non-rejected matchmaking entries with pending status where this attendee is the receiver;
     * the same objects also sit in itineraryList.
     */
    static ArrayList<LocalVariable.myItineraryObj2> pendingItineraryList = new ArrayList<LocalVariable.myItineraryObj2>();

    private static ArrayList<LocalVariable.myItineraryObj> myItineraryObjs;
    public TabLayout tabLayout;
    CustomViewPager viewPager;

    public ItineraryFragmentWithTab2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle args = this.getArguments();
        // getArguments must return a bundle here, so the fragment has to be created with arguments
        // carrying both ids.
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

        // Two actions share one receiver; onReceive tells them apart by action string.
        IntentFilter getEventListFilter = new IntentFilter("com.quaverix.itbasia.GET_ITINERARY_NEW");
        IntentFilter storeEventListFilter = new IntentFilter("com.quaverix.itbasia.STORE_ITINERARY_INFO");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, getEventListFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, storeEventListFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.itinerary_fragment_with_tab_2, container, false);
        tabLayout = rootView.findViewById(R.id.itinerary_fragment_tab_layout);
        viewPager = rootView.findViewById(R.id.itinerary_fragment_view_pager);
        circularProgressView = rootView.findViewById(R.id.itinerary_with_tab_progress_view);
        emptyTextView = rootView.findViewById(R.id.empty_itinerary_with_tab_list_tv);
        actionButtonRefresh = rootView.findViewById(R.id.itinerary_fragment_with_tab_2_refresh_action_button);
        actionButtonNotification = rootView.findViewById(R.id.itinerary_fragment_with_tab_2_notification_action_button);

        // The views must be bound before setupUI and attachAdapter run, because both touch them.
        setupUI();
        // Passing true makes an empty database trigger a server request instead of showing the
        // empty text.
        attachAdapter(true);

        if (viewPager != null && itineraryDateList.size() > 0) {
            tabLayout.setupWithViewPager(viewPager);
            // The saved tab index is global and may come from a different day count; e.g. a saved
            // index of 3 with only two dates falls back to tab 0.
            if (LocalVariable.selectedItineraryTab >= tabLayout.getTabCount())
                LocalVariable.selectedItineraryTab = 0;
            tabLayout.getTabAt(LocalVariable.selectedItineraryTab).select();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start refreshes from the server even when cached rows were just shown; the reply
        // later leads to attachAdapter(false).
        requestItinerary();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports a screen view each time the fragment resumes.
        mTracker.setScreenName("ItineraryFragment");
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

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mResponseReceiver);
    }

    //Setup the UI component
    void setupUI() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept in LocalVariable so onCreateView can reopen the same day after the view is
                // recreated.
                LocalVariable.selectedItineraryTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        circularProgressView.setColor(ContextCompat.getColor(mContext, R.color.forest_green));
        // The string "null" means no theme override; any other value must be a color
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        if (!EventDetailActivity.themeColor.equals("null"))
            circularProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));

        emptyTextView.setText(getString(R.string.empty_itinerary_list));

        actionButtonRefresh.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonRefresh.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.refresh));
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh follows the same fetch, store and rebuild path as onStart.
                requestItinerary();
            }
        });

        actionButtonNotification.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_red_500));
        actionButtonNotification.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_red_900));
        actionButtonNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPendingMatchMaking();
            }
        });
    }

    /**
     * Swaps this fragment for PendingMatchmakingFragment in the activity's container, passing the
     * current pending list and both ids; addToBackStack lets back navigation return here.
     */
    public void showPendingMatchMaking() {
        Fragment fragment = new PendingMatchmakingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pending", pendingItineraryList);
        bundle.putSerializable("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
    }

    //Broadcast receiver to handle the broadcasts sent after the server response and the storage result
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two registered actions reach this receiver, so the action is one of them.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_ITINERARY_NEW")) {

                //Get responses from server and parse to JSON object
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                try {
                    // A reply that fails to parse or has no code field lands in the catch and
                    // rebuilds from whatever the database already holds.
                    JSONObject response = new JSONObject(result);
                    String resultCode = response.getString("code");

                    // Only a code of 200 is stored; any other code skips storage and redisplays
                    // the cached rows.
                    if (resultCode.equals("200")) {
                        LocalVariable.itineraryInfo = "";
                        // The pager is not rebuilt yet; that waits for the STORE_ITINERARY_INFO
                        // broadcast, by which point the database holds the new rows.
                        storeItineraryInfo(result);
                    } else {
                        attachAdapter(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    attachAdapter(false);
                }


            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_ITINERARY_INFO")) {
                String status = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT");
                // Both outcomes rebuild from the database, so a failed store still hides the
                // spinner and shows whatever rows exist.
                if (status.equals("store_success")) {
                    attachAdapter(false);
                } else {
                    attachAdapter(false);
                }
            }
        }
    }

    private void requestItinerary() {
        Intent getItinerary = new Intent(mContext, HttpRequestService.class);
        getItinerary.setAction("com.quaverix.event.getItineraryNewRequest");
        getItinerary.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        getItinerary.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(getItinerary);

        // The spinner stays visible until attachAdapter hides it after a reply has been handled.
        circularProgressView.setVisibility(View.VISIBLE);
        circularProgressView.startAnimation();
    }

    private void storeItineraryInfo(String message) {
        Intent storeEventList = new Intent(mContext, StorageService.class);
        storeEventList.setAction("com.quaverix.event.storeItineraryNewInfo");
        // The raw response reaches StorageService through this static field rather than through an
        // intent extra.
        LocalVariable.itineraryInfo = message;
        storeEventList.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        storeEventList.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(storeEventList);
    }

    /**
     * Rebuilds every static list from the database for selectedAttendeeId, then refreshes the
     * pager, empty text, spinner and pending badge. With showProgressBarAlways true and no
     * itinerary row, it instead starts a server request, or hides the spinner and toasts when
     * offline, and returns early; with false, an empty database just shows the empty text.
     */
    private void attachAdapter(boolean showProgressBarAlways) {
        // Fresh instances on each call, so entries never pile up across refreshes.
        myItineraryObjs = new ArrayList<LocalVariable.myItineraryObj>();

        itineraryList = new HashMap<>();
        pendingItineraryList = new ArrayList<LocalVariable.myItineraryObj2>();

        itineraryDateList = new ArrayList<>();

        //Setup the SQLiteDB
        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
        itineraryDBAdapter2.open();

        Cursor cursor = itineraryDBAdapter2.getItineraryByAttendeeId(selectedAttendeeId);
        if (cursor.getCount() == 0 && showProgressBarAlways) {
            cursor.close();
            itineraryDBAdapter2.close();
            if (LocalUtil.isNetworkAvailable(mContext))
                requestItinerary();
            else {
                circularProgressView.setVisibility(View.GONE);
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The detail tables are read only when the attendee has at least one itinerary row;
        // otherwise every list stays empty and the empty text shows.
        if (cursor.moveToFirst()) {
            Cursor agendaCursor = itineraryDBAdapter2.getAgendaByAttendeeId(selectedAttendeeId);
            if (agendaCursor.moveToFirst()) {
                do {
                    // The first ten characters of the start time form the day key; a start time
                    // shorter than ten characters throws StringIndexOutOfBoundsException.
                    String date = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_START_TIME).substring(0, 10);
                    if (!itineraryDateList.contains(date)) {
                        itineraryDateList.add(date);
                    }
                    if (!itineraryList.containsKey(date)) {
                        itineraryList.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                    }
                    String typeId = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_ID);
                    String typeTitle = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_TITLE);
                    String startTime = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_START_TIME);
                    String endTime = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_END_TIME);
                    String venue = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_LOCATION);
                    LocalVariable.myItineraryObj2 myItineraryObj = new LocalVariable.myItineraryObj2();
                    myItineraryObj.setTypeId(typeId);
                    myItineraryObj.setTypeTitle(typeTitle);
                    myItineraryObj.setDate(date);
                    myItineraryObj.setStartTime(startTime);
                    myItineraryObj.setEndTime(endTime);
                    myItineraryObj.setVenue(venue);
                    myItineraryObj.setType("agenda");
                    ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2s = itineraryList.get(date);
                    myItineraryObj2s.add(myItineraryObj);
                    // Sorting after every insert keeps each day list in start-time order while
                    // entries from all five sources are merged into it.
                    Collections.sort(myItineraryObj2s, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                    itineraryList.put(date, myItineraryObj2s);
                } while (agendaCursor.moveToNext());
            }
            agendaCursor.close();

            Cursor sessionCursor = itineraryDBAdapter2.getSessionByAttendeeId(selectedAttendeeId);
            if (sessionCursor.moveToFirst()) {
                do {
                    String date = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_START_TIME).substring(0, 10);
                    if (!itineraryDateList.contains(date)) {
                        itineraryDateList.add(date);
                    }
                    if (!itineraryList.containsKey(date)) {
                        itineraryList.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                    }
                    String typeId = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_ID);
                    String typeTitle = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_TITLE);
                    String startTime = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_START_TIME);
                    String endTime = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_END_TIME);
                    String venue = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_END_TIME);
                    LocalVariable.myItineraryObj2 myItineraryObj = new LocalVariable.myItineraryObj2();
                    myItineraryObj.setType("session");
                    myItineraryObj.setTypeId(typeId);
                    myItineraryObj.setTypeTitle(typeTitle);
                    myItineraryObj.setStartTime(startTime);
                    myItineraryObj.setEndTime(endTime);
                    myItineraryObj.setVenue(venue);
                    myItineraryObj.setDate(date.substring(0, 10));
                    ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2s = itineraryList.get(date);
                    myItineraryObj2s.add(myItineraryObj);
                    Collections.sort(myItineraryObj2s, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                    itineraryList.put(date, myItineraryObj2s);
                } while (sessionCursor.moveToNext());
            }
            sessionCursor.close();

            // Free-text rows carry their content as text and get no title or venue.
            Cursor freeTextCursor = itineraryDBAdapter2.getTextByAttendeeId(selectedAttendeeId);
            if (freeTextCursor.moveToFirst()) {
                do {
                    String date = freeTextCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_TEXT_START_TIME).substring(0, 10);
                    if (!itineraryDateList.contains(date)) {
                        itineraryDateList.add(date);
                    }
                    if (!itineraryList.containsKey(date)) {
                        itineraryList.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                    }
                    String typeId = freeTextCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_TEXT_ID);
                    String text = freeTextCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_TEXT_CONTENT);
                    String startTime = freeTextCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_TEXT_START_TIME);
                    String endTime = freeTextCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_TEXT_END_TIME);
                    LocalVariable.myItineraryObj2 myItineraryObj = new LocalVariable.myItineraryObj2();
                    myItineraryObj.setTypeId(typeId);
                    myItineraryObj.setDate(date);
                    myItineraryObj.setStartTime(startTime);
                    myItineraryObj.setEndTime(endTime);
                    myItineraryObj.setText(text);
                    myItineraryObj.setType("Free Text");
                    ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2s = itineraryList.get(date);
                    myItineraryObj2s.add(myItineraryObj);
                    Collections.sort(myItineraryObj2s, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                    itineraryList.put(date, myItineraryObj2s);
                } while (freeTextCursor.moveToNext());
            }
            freeTextCursor.close();

            Cursor absCursor = itineraryDBAdapter2.getAbstractByAttendeeId(selectedAttendeeId);
            if (absCursor.moveToFirst()) {
                do {
                    String date = absCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_START_TIME).substring(0, 10);
                    if (!itineraryDateList.contains(date)) {
                        itineraryDateList.add(date);
                    }
                    if (!itineraryList.containsKey(date)) {
                        itineraryList.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                    }
                    String typeId = absCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_ID);
                    String venue = absCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_VENUE);
                    String startTime = absCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_START_TIME);
                    String endTime = absCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_END_TIME);
                    // Abstract rows add a code alongside their title and venue.
                    String typeCode = absCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_CODE);
                    String typeTitle = absCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_TITLE);
                    LocalVariable.myItineraryObj2 myItineraryObj = new LocalVariable.myItineraryObj2();
                    myItineraryObj.setTypeId(typeId);
                    myItineraryObj.setDate(date);
                    myItineraryObj.setStartTime(startTime);
                    myItineraryObj.setEndTime(endTime);
                    myItineraryObj.setVenue(venue);
                    myItineraryObj.setTypeCode(typeCode);
                    myItineraryObj.setTypeTitle(typeTitle);
                    myItineraryObj.setType("abstract");
                    ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2s = itineraryList.get(date);
                    myItineraryObj2s.add(myItineraryObj);
                    Collections.sort(myItineraryObj2s, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                    itineraryList.put(date, myItineraryObj2s);
                } while (absCursor.moveToNext());
            }
            absCursor.close();

            Cursor mmCursor = itineraryDBAdapter2.getMatchingByAttendeeId(selectedAttendeeId);
            if (mmCursor.moveToFirst()) {
                do {
                    // Matchmaking rows keep the day in its own column, so it serves as the key
                    // directly and is prefixed onto the start and end times; e.g. a date D and
                    // time T give "D T", which sorts alongside the full timestamps of the other
                    // sources.
                    String date = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SCHEDULE_DATE);
                    String typeId = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_ID);
                    String receiverId = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_RECEIVER_ID);
                    String receiverName = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_RECEIVER_FULL_NAME);
                    String requesterId = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_REQUESTER_ID);
                    String requesterName = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_REQUESTER_FULL_NAME);
                    String startTime = date + " " + mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SCHEDULE_START_TIME);
                    String endTime = date + " " + mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SCHEDULE_END_TIME);
                    String makingType = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_STATUS);
                    String makingStatus = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SCHEDULE_STATUS);
                    String requesterCompany = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_REQUESTER_COMPANY);
                    String requesterPosition = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_REQUESTER_POSITION);
                    String requesterProfileUrl = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_REQUESTER_PHOTO);
                    String requesterFirstName = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_REQUESTER_FIRST_NAME);
                    String requesterLastName = mmCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_REQUESTER_LAST_NAME);

                    LocalVariable.myItineraryObj2 myItineraryObj = new LocalVariable.myItineraryObj2();
                    myItineraryObj.setTypeId(typeId);
                    myItineraryObj.setReceiverId(receiverId);
                    myItineraryObj.setReceiverName(receiverName);
                    myItineraryObj.setRequesterId(requesterId);
                    myItineraryObj.setRequesterName(requesterName);
                    myItineraryObj.setDate(date);
                    myItineraryObj.setStartTime(startTime);
                    myItineraryObj.setEndTime(endTime);
                    myItineraryObj.setMakingType(makingType);
                    myItineraryObj.setType("Match Making");
                    myItineraryObj.setMakingStatus(makingStatus);
                    myItineraryObj.setRequesterCompany(requesterCompany);
                    myItineraryObj.setRequesterPosition(requesterPosition);
                    myItineraryObj.setRequesterPhoto(requesterProfileUrl);
                    myItineraryObj.setRequesterFirstName(requesterFirstName);
                    myItineraryObj.setReuqesterLastName(requesterLastName);

                    // Rejected entries are dropped entirely: they add no tab, no day list and no
                    // badge count.
                    if (!itineraryDateList.contains(date) && !makingStatus.equals("rejected")) {
                        itineraryDateList.add(date);
                    }
                    if (!itineraryList.containsKey(date) && !makingStatus.equals("rejected")) {
                        itineraryList.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                    }

                    if (!makingStatus.equals("rejected")) {
                        ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2s = itineraryList.get(date);
                        myItineraryObj2s.add(myItineraryObj);
                        Collections.sort(myItineraryObj2s, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                        itineraryList.put(date, myItineraryObj2s);
                        // Only requests this attendee received count as pending, not ones it sent;
                        // the same object is shared with itineraryList.
                        if (makingStatus.equals("pending") && receiverId.equals(selectedAttendeeId))
                            pendingItineraryList.add(myItineraryObj);
                    }
                } while (mmCursor.moveToNext());
            }
            mmCursor.close();
        }
        // Closed on this path; the early return above closes it separately.
        cursor.close();

        itineraryDBAdapter2.close();

        // Tab order follows this sorted date list, because setupViewPager adds pages in list
        // order.
        Collections.sort(itineraryDateList, new LocalVariable.CompareTimeStampString(false));
        // The map and the date list gain keys together, so an empty map means no tabs.
        if (itineraryList.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
            setupViewPager();
        } else
            emptyTextView.setVisibility(View.VISIBLE);

        circularProgressView.setVisibility(View.GONE);

        // The badge draws the pending count as round text on the notification button.
        if (pendingItineraryList.size() > 0) {
            actionButtonNotification.setVisibility(View.VISIBLE);
            TextDrawable drawable = TextDrawable.builder().buildRound("" + pendingItineraryList.size(), ContextCompat.getColor(mContext, R.color.color_transparent));
            actionButtonNotification.setImageDrawable(drawable);
        } else
            actionButtonNotification.setVisibility(View.GONE);
    }

    private void setupViewPager() {
        // A new adapter on each rebuild, built on the child fragment manager and given the whole
        // map; each ItineraryFragment page is labelled with its day key.
        adapter = new ItineraryFragmentWithTabAdapter2(getChildFragmentManager(), mContext, selectedEventId, selectedAttendeeId, itineraryList);

        for (int i = 0; i < itineraryDateList.size(); i++)
            adapter.addFrag(new ItineraryFragment(), itineraryDateList.get(i));

        viewPager.setAdapter(adapter);

        // Relinking makes the tab strip rebuild its tabs from the new adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Removes the first entry equal to obj from the static pending list and then redraws or hides
     * the badge; it does nothing when obj is absent. It relies on the button from the latest
     * onCreateView and uses the caller's context for the color lookup.
     */
    public static void removePendingItineraryFromList(LocalVariable.myItineraryObj2 obj, Context context) {
        if (pendingItineraryList.contains(obj)) {
            int id = pendingItineraryList.indexOf(obj);
            if (id != -1) {
                pendingItineraryList.remove(id);
                if (pendingItineraryList.size() > 0) {
                    actionButtonNotification.setVisibility(View.VISIBLE);
                    TextDrawable drawable = TextDrawable.builder().buildRound("" + pendingItineraryList.size(), ContextCompat.getColor(context, R.color.color_transparent));
                    actionButtonNotification.setImageDrawable(drawable);
                } else
                    actionButtonNotification.setVisibility(View.GONE);
            }
        }
    }
}
