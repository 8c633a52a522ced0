/*
 * Shows the social matching attendee list for one selected event and sends the user's matching
 * actions to HttpRequestService as started-service intents. onCreate opens EventDBAdapter and
 * looks up the event attendee id stored for that event, keeping it in a static field. onCreateView
 * then builds the list UI and requests time slots and attendees. onStart and onStop register and
 * unregister one ResponseReceiver for seven local broadcast actions, whose JSON replies either
 * fill the list or raise toasts. The static helpers at the end read the same static id, so they
 * rely on getEventAttendeeInfo having run in some instance first.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.EventDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects an argument bundle with the key com.quaverix.event.selectedEventId, and a host activity
 * holding drawer_layout and left_drawer views, because onCreate and onCreateView read both without
 * checks.
 */
public class SocialMatchingFragment extends Fragment {
    /**
     * The layout manager currently set on the RecyclerView
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The adapter holding the social matching attendees shown in the RecyclerView
     */
    public static SocialMatchingAdapter matchingAdapter;
    /**
     * Default analytics tracker from AnalyticsApplication; onResume sends a screen view through
     * it.
     */
    private Tracker mTracker;
    /**
     * Application context rather than the activity, taken in onCreate. It is used for the
     * database, service intents, broadcast registration and toasts.
     */
    private Context mContext;
    /**
     * Static, so it is shared by every instance and read by the static helpers below. It holds the
     * value read by the most recent getEventAttendeeInfo call. If no event row matched, it is
     * empty.
     */
    private static String mEventAttendeeId;
    /**
     * Taken from the host activity rather than this fragment's layout; onPrepareOptionsMenu uses
     * this pair to decide whether the search item is shown.
     */
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    SearchView searchView;
    /**
     * True from the search icon click until the search view loses focus. While it is true, query
     * changes filter the list and swipe refresh stays disabled.
     */
    boolean isSearchMode = false;

    private SwipeRefreshLayout socialMatchingSwipeRefreshLayout;
    private CircularProgressView circularProgressViewSocialMatching;
    private TextView textViewEmptySocialList;
    private EventDBAdapter eventDB;
    /**
     * Event id from the fragment arguments. It is static like mEventAttendeeId, so each newly
     * created instance overwrites the value for all of them.
     */
    private static String mSelectedEventId;
    private RecyclerView socialMatchingRecyclerView;
    /**
     * Full, unfiltered list parsed from the last attendee reply. filter builds new lists from it
     * instead of removing entries, so clearing a query can always bring every attendee back.
     */
    private ArrayList<LocalVariable.SocialMatchingAttendeesObj> socialMatchingAttendeesObjs;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Read from the saved bundle under KEY_LAYOUT_MANAGER when present; otherwise onCreateView
     * falls back to the linear layout.
     */
    private LayoutManagerType mCurrentLayoutManagerType;

    /**
     * Column count used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    /**
     * A single receiver instance is registered for all seven actions in onStart. onStop
     * unregisters it from every filter at once, so replies that arrive while the fragment is
     * stopped are not handled.
     */
    private ResponseReceiver mResponseReceiver;
    /**
     * The framework uses this empty public constructor when it recreates the fragment, so inputs
     * must come through the argument bundle.
     */
    public SocialMatchingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; the event id read next drives the attendee lookup.
        mContext = getActivity().getApplicationContext();
        mSelectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Order matters: getEventAttendeeInfo queries eventDB, which OpenDB creates. The lookup
        // must also finish before onCreateView sends requests that carry mEventAttendeeId.
        OpenDB();
        getEventAttendeeInfo();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.social_matching_fragment, container, false);
        // Without this call, onCreateOptionsMenu is never invoked and the search listeners are
        // never attached.
        setHasOptionsMenu(true);

        mDrawerLayout = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView)getActivity().findViewById(R.id.left_drawer);

        // A fresh empty list each time the view is built. The receiver later clears and refills
        // this same instance.
        socialMatchingAttendeesObjs = new ArrayList<>();

        textViewEmptySocialList = (TextView)rootView.findViewById(R.id.empty_social_matching_list_tv);
        textViewEmptySocialList.setText(getResources().getString(R.string.empty_social_matching));


        socialMatchingSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.social_matching_list_swipe_refresh);
        socialMatchingSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        socialMatchingSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh checks the network before calling getSocialMatchingAttendee, so the
                // indicator stops at once when offline. The empty-list text is hidden until the
                // new reply decides whether to show it again.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    // Refresh items
                    socialMatchingSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptySocialList.setVisibility(View.GONE);
                    getSocialMatchingAttendee();
                } else {
                    onRefreshFinished();
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });


        socialMatchingRecyclerView = (RecyclerView) rootView.findViewById(R.id.social_matching_recycle_view);
        // Keeps mLayoutManager non-null; setRecyclerViewLayoutManager replaces it a few lines
        // below.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            // Set default layout manager type.
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewSocialMatching = (CircularProgressView) rootView.findViewById(R.id.social_matching_progress_view);
        // Skips the tint when the shared theme color holds the text "null", which Color.parseColor
        // cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressViewSocialMatching.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        // The spinner stays visible until attachData, the non-200 branch, or the offline or
        // empty-id path of getSocialMatchingAttendee hides it.
        circularProgressViewSocialMatching.startAnimation();
        circularProgressViewSocialMatching.setVisibility(View.VISIBLE);

        setupUI();
        initializeTimeSlot();
        // Both requests carry the mEventAttendeeId set in onCreate. initializeTimeSlot sends even
        // when that id is empty, whereas getSocialMatchingAttendee shows the unknown_error text
        // instead.
        getSocialMatchingAttendee();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // These action strings must match the ones onReceive compares against; each filter holds
        // exactly one action.
        IntentFilter intentFilterGetAttendees = new IntentFilter("com.quaverix.itbasia.GET_SOCIAL_MATCHING_ATTENDEES");
        IntentFilter intentFilterAddFavourite = new IntentFilter("com.quaverix.itbasia.ADD_SOCIAL_MATCHING_FAVOURITE");
        IntentFilter intentFilterDeleteFavourite = new IntentFilter("com.quaverix.itbasia.DELETE_SOCIAL_MATCHING_FAVOURITE");
        IntentFilter intentFilterMakeAppointment = new IntentFilter("com.quaverix.itbasia.MAKE_APPOINTMENT");
        IntentFilter intentFilterAddArchive = new IntentFilter("com.quaverix.itbasia.ADD_SOCIAL_MATCHING_ARCHIVE");
        IntentFilter intentFilterDeleteArchive = new IntentFilter("com.quaverix.itbasia.DELETE_SOCIAL_MATCHING_ARCHIVE");
        IntentFilter intentFilterInitializeTimeslot = new IntentFilter("com.quaverix.itbasia.INITIALIZE_TIMESLOT");

        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterGetAttendees);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterAddFavourite);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterDeleteFavourite);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterAddArchive);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterDeleteArchive);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterMakeAppointment);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterInitializeTimeslot);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen counts as another screen view.
        mTracker.setScreenName("MatchingMainFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        closeDB();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item without acting on it; the search item is driven entirely by
        // its action-view listeners.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        // Action view of the search item. The three listeners below switch between the full list
        // and filtered results.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the full list on open resets any earlier filtered view, and refresh and
                // the tab strip stay off for the whole search. If no reply has created the adapter
                // yet, only search mode is entered.
                isSearchMode = true;

                if (matchingAdapter != null) {

                    matchingAdapter.animateTo(socialMatchingAttendeesObjs);
                    socialMatchingRecyclerView.scrollToPosition(0);

                    socialMatchingSwipeRefreshLayout.setEnabled(!isSearchMode);

                    SocialMatchingFragmentWithTab.tabLayout.setVisibility(View.GONE);

                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Text changes outside search mode are ignored. The query cleared when the view
                // collapses still arrives in search mode.
                if (isSearchMode) {
                    if (matchingAdapter != null) {
                        // Filtering always starts from the full list, so deleting characters
                        // widens the results again. For example, typing "ac" and then backspacing
                        // to "a" filters all attendees both times, not the previous result.
                        List<LocalVariable.SocialMatchingAttendeesObj> filteredModelList = filter(socialMatchingAttendeesObjs, newText);
                        matchingAdapter.animateTo(filteredModelList);
                        socialMatchingRecyclerView.scrollToPosition(0);
                    }
                }

                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // isSearchMode is cleared after the collapse, so the collapse's query reset
                // brings back the full list.
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView (menu.findItem(R.id.action_search));

                    isSearchMode = false;

                    socialMatchingSwipeRefreshLayout.setEnabled(!isSearchMode);

                    SocialMatchingFragmentWithTab.tabLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Keeps, in their original order, the models whose full name, badge name, company name or
     * position contains the query. Case is ignored on both sides, but only the fields are trimmed.
     * Example: "Ac" becomes "ac" and matches the company "Acme Ltd" through "acme ltd". An empty
     * query keeps every model that has at least one field other than "null".
     */
    private List<LocalVariable.SocialMatchingAttendeesObj> filter(List<LocalVariable.SocialMatchingAttendeesObj> models, String query) {
        query = query.toLowerCase();
        List<LocalVariable.SocialMatchingAttendeesObj> filteredModelList = new ArrayList<>();
        for (LocalVariable.SocialMatchingAttendeesObj model : models) {
            final String text = model.attendeeFullName.toLowerCase().trim();
            final String badgeName = model.badgeName.toLowerCase().trim();
            final String companyName = model.attendeeCompanyName.toLowerCase().trim();
            final String position = model.attendeePosition.toLowerCase().trim();
            if (checkContainString(query, text, badgeName, companyName, position)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Checks the fields in order and returns on the first hit. A field whose lowercased text is
     * exactly "null" is skipped, so typing "nu" does not match attendees whose missing values are
     * the text "null". A longer value that merely contains "null" is still searched.
     */
    private boolean checkContainString(String query, String text, String badgeName, String companyName, String position) {
        if (!text.equals("null")) {
            if (text.contains(query)) {
                return true;
            }
        }

        if (!badgeName.equals("null")) {
            if (badgeName.contains(query)) {
                return true;
            }
        }

        if (!companyName.equals("null")) {
            if (companyName.contains(query)) {
                return true;
            }
        }

        if (!position.equals("null")) {
            if (position.contains(query)) {
                return true;
            }
        }
        return false;
    }
    // Hides the search item while the drawer is open
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean isOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!isOpen);
    }

    /**
     * Swaps the RecyclerView's layout manager while keeping the first fully visible item in view.
     * The cast works for both types because GridLayoutManager extends LinearLayoutManager. On the
     * first call from onCreateView no manager is set yet, so position 0 is used.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (socialMatchingRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) socialMatchingRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Any other value falls back to the linear layout, so mLayoutManager and the recorded
            // type always stay in step.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        socialMatchingRecyclerView.setLayoutManager(mLayoutManager);
        socialMatchingRecyclerView.scrollToPosition(scrollPosition);
    }

    private void setupUI() {

    }

    /**
     * Opened once per fragment in onCreate and closed in onDestroy; every query in between uses
     * this one adapter.
     */
    private void OpenDB() {
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB() {
        eventDB.close();
    }

    /**
     * Starts the attendee request only when an attendee id was found and the network is up. The
     * receiver's GET_SOCIAL_MATCHING_ATTENDEES branch handles the reply. When offline, this method
     * stops both indicators and shows a toast. With an empty id, it puts the unknown_error text
     * into the empty-list view instead.
     */
    private void getSocialMatchingAttendee() {
        if (!mEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent in = new Intent(mContext, HttpRequestService.class);
                in.setAction("get_social_matching_attendees");
                in.putExtra("event_attendee_id", mEventAttendeeId);
                mContext.startService(in);
            } else {
                circularProgressViewSocialMatching.setVisibility(View.GONE);
                onRefreshFinished();
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            textViewEmptySocialList.setText(mContext.getString(R.string.unknown_error));
            textViewEmptySocialList.setVisibility(View.VISIBLE);
            circularProgressViewSocialMatching.setVisibility(View.GONE);
            onRefreshFinished();
        }
    }

    /**
     * Static, so callers need no fragment instance; it sends the static mEventAttendeeId as the
     * requestor. With an empty id nothing is sent and no message appears, and when offline only a
     * toast is shown. The receiver's MAKE_APPOINTMENT branch reports the outcome.
     */
    public static void SocialMatchingCreateAppointment(String receiver, String theMessage, Context mContext){
        if (!mEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent in = new Intent(mContext, HttpRequestService.class);
                in.setAction("make_social_matching_appointment");
                in.putExtra("requestor", mEventAttendeeId);
                in.putExtra("receiver", receiver);
                in.putExtra("message", theMessage);
                mContext.startService(in);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes the string in column 10 of the first row matching mSelectedEventId as the attendee id.
     * The id is reset to empty before the query, so a missing row cannot leave a previous event's
     * id in the static field. The cursor is closed whether or not a row matched.
     */
    private void getEventAttendeeInfo() {
        String selectedEventId = mSelectedEventId;
        Cursor cur = eventDB.getRowByEventId(selectedEventId);
        mEventAttendeeId = "";
        if (cur.moveToFirst()) {
            mEventAttendeeId = cur.getString(10);
            cur.getString(22);
        }
        cur.close();
    }

    /**
     * Stops only the pull-to-refresh indicator; callers hide the circular progress view
     * separately.
     */
    private void onRefreshFinished() {
        socialMatchingSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Picks a branch by action, and each branch reads the JSON reply from the LOGIN_RESULT extra.
     * The favourite, archive and appointment branches toast success when "code" is "200" and
     * failure for any other code. They show nothing when the JSON cannot be parsed.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.quaverix.itbasia.GET_SOCIAL_MATCHING_ATTENDEES")) {
                String apiResponseString = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                // The no_network_available marker only triggers a toast; the current list, adapter
                // and spinner are left as they were.
                if (!apiResponseString.equals("no_network_available")) {

                    // Cleared before parsing, so a reply that fails or has no data leaves an empty
                    // list, which attachData reports with the empty-list text.
                    socialMatchingAttendeesObjs.clear();

                    try {
                        JSONObject jObj = new JSONObject(apiResponseString);
                        String responseValue = jObj.getString("code");
                        // The code is compared as text. A numeric 200 in the JSON also matches,
                        // because getString turns it into "200".
                        if (responseValue.equals("200")) {
                            // A malformed entry stops the loop but keeps the entries parsed before
                            // it, and attachData still runs, as it does after an error in the
                            // outer JSON.
                            try {
                                JSONArray jArry = jObj.getJSONArray("data");
                                if (jArry.length() > 0) {
                                    for (int i = 0; i < jArry.length(); i++) {
                                        String attendeeId = jArry.getJSONObject(i).getString("attendeeID");
                                        String attendeeFirstName = jArry.getJSONObject(i).getString("attendeeFirstName");
                                        String attendeeMiddleName = jArry.getJSONObject(i).getString("attendeeMiddleName");
                                        String attendeeLastName = jArry.getJSONObject(i).getString("attendeeLastName");
                                        // getFullName treats the text "null" as an absent part;
                                        // its trace appears below.
                                        String attendeeFullName = getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                        String attendeePhoto = jArry.getJSONObject(i).getString("attendeePhoto");
                                        String attendeePosition = jArry.getJSONObject(i).getString("attendeePosition");
                                        String attendeeCompanyName = jArry.getJSONObject(i).getString("attendeeCompanyName");
                                        String attendeeSendRequestInSocialMatching = jArry.getJSONObject(i).getString("attendeeSendRequestInSocialMatching");
                                        String attendeeReceiveRequestInSocialMatching = jArry.getJSONObject(i).getString("attendeeReceiveRequestInSocialMatching");
                                        String attendeeFavorited = jArry.getJSONObject(i).getString("attendeeFavorited");
                                        String attendeeArchived = jArry.getJSONObject(i).getString("attendeeArchived");
                                        String attendeeExhibitor;
                                        // attendeeExhibitor may be an object or a plain value. An
                                        // object is kept as its JSON text; anything else goes
                                        // through getString, which gives the text "null" for a
                                        // JSON null.
                                        try {
                                            attendeeExhibitor = jArry.getJSONObject(i).getJSONObject("attendeeExhibitor").toString();
                                        } catch (JSONException e) {
                                            attendeeExhibitor = jArry.getJSONObject(i).getString("attendeeExhibitor");
                                        }
                                        String attendeeEmail = jArry.getJSONObject(i).getString("attendeeEmail");
                                        String attendeeBadgeName = jArry.getJSONObject(i).getString("attendeeBadgeName");

                                        socialMatchingAttendeesObjs.add(new LocalVariable.SocialMatchingAttendeesObj(
                                                attendeeId, attendeeFirstName, attendeeMiddleName, attendeeLastName,
                                                attendeeFullName, attendeePhoto, attendeePosition,
                                                attendeeCompanyName, attendeeSendRequestInSocialMatching,
                                                attendeeReceiveRequestInSocialMatching, attendeeFavorited,
                                                attendeeArchived, attendeeExhibitor, attendeeEmail, attendeeBadgeName));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            attachData();

                        } else {
                            // For a non-200 code the list stays cleared but the adapter is not
                            // replaced. The empty-list view shows whatever text it currently
                            // holds.
                            textViewEmptySocialList.setVisibility(View.VISIBLE);
                            circularProgressViewSocialMatching.setVisibility(View.GONE);
                            onRefreshFinished();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // For an unparsable reply, attachData sees the cleared list and shows the
                        // empty-list view.
                        attachData();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.ADD_SOCIAL_MATCHING_FAVOURITE")) {
                String apiResponseString = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jObj = new JSONObject(apiResponseString);
                    String responseValue = jObj.getString("code");
                    if (responseValue.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.added_favourte), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_added_favourite), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.DELETE_SOCIAL_MATCHING_FAVOURITE")) {
                String apiResponseString = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jObj = new JSONObject(apiResponseString);
                    String responseValue = jObj.getString("code");
                    if (responseValue.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.removed_favourite), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_remove_favourite), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.ADD_SOCIAL_MATCHING_ARCHIVE")) {
                String apiResponseString = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jObj = new JSONObject(apiResponseString);
                    String responseValue = jObj.getString("code");
                    if (responseValue.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.added_archive), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_add_archive), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.DELETE_SOCIAL_MATCHING_ARCHIVE")) {
                String apiResponseString = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jObj = new JSONObject(apiResponseString);
                    String responseValue = jObj.getString("code");
                    if (responseValue.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.removed_archive), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_remove_archive), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.MAKE_APPOINTMENT")) {
                String apiResponseString = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jObj = new JSONObject(apiResponseString);
                    String responseValue = jObj.getString("code");
                    if (responseValue.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_make_appointment), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_make_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.INITIALIZE_TIMESLOT")) {
                intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

            }
        }
    }

    /**
     * Joins the parts that are not "null" with single spaces. ("Ann", "null", "Lee") gives "Ann
     * Lee". ("null", "B", "Lee") gives " B Lee" with a leading space, because the emptied first
     * name still gets a space added before "B". Three "null" parts give "". Every argument must be
     * non-null, since equals is called on each.
     */
    public static String getFullName(String firstName, String middleName, String lastName) {
        String fullname = "";
        if (firstName.equals("null")) {
            firstName = "";
        }

        if (!middleName.equals("null")) {
            firstName = firstName + " " + middleName;
        }

        if (!lastName.equals("null")) {
            firstName = firstName + " " + lastName;
        }

        fullname = firstName;
        return fullname;
    }

    /**
     * A non-empty list is sorted with CompareNameStamp and wrapped in a new adapter, which
     * replaces the static matchingAdapter used by the search listeners. An empty list only reveals
     * the empty-list text. In both cases the spinner and the refresh indicator stop.
     */
    private void attachData() {
        if (socialMatchingAttendeesObjs.size() > 0) {
            Collections.sort(socialMatchingAttendeesObjs, new LocalVariable.SocialMatchingAttendeesObj.CompareNameStamp(true));

            matchingAdapter = new SocialMatchingAdapter(socialMatchingAttendeesObjs);
            socialMatchingRecyclerView.setAdapter(matchingAdapter);
        } else {
            textViewEmptySocialList.setVisibility(View.VISIBLE);
        }
        circularProgressViewSocialMatching.setVisibility(View.GONE);
        onRefreshFinished();
    }

    /**
     * Requests social matching time slots for this attendee and event; the receiver takes the
     * reply under INITIALIZE_TIMESLOT. Unlike getSocialMatchingAttendee, it sends even when the
     * attendee id is empty.
     */
    private void initializeTimeSlot() {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent in = new Intent(mContext, HttpRequestService.class);
            in.setAction("initialize_social_matching_time_slots");
            in.putExtra("event_attendee_id", mEventAttendeeId);
            in.putExtra("event_id", mSelectedEventId);
            mContext.startService(in);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This helper and the two below send the current attendee as attendee_a and the chosen one as
     * attendee_b, with no network or empty-id check. The receiver toasts the result of each
     * action.
     */
    public static void addSocialMatchingFavourite(String attendeeId, Context mContext) {
        Intent in = new Intent(mContext, HttpRequestService.class);
        in.setAction("add_social_matching_favorite");
        in.putExtra("attendee_a", mEventAttendeeId);
        in.putExtra("attendee_b", attendeeId);
        mContext.startService(in);
    }

    public static void removeSocialMatchingFavourite(String attendeeId, Context mContext) {
        Intent in = new Intent(mContext, HttpRequestService.class);
        in.setAction("delete_social_matching_favorite");
        in.putExtra("attendee_a", mEventAttendeeId);
        in.putExtra("attendee_b", attendeeId);
        mContext.startService(in);
    }

    public static void AddSocialMatchingArchive(String attendeeId, Context mContext) {
        Intent in = new Intent(mContext, HttpRequestService.class);
        in.setAction("add_social_matching_archive");
        in.putExtra("attendee_a", mEventAttendeeId);
        in.putExtra("attendee_b", attendeeId);
        mContext.startService(in);
    }

}
