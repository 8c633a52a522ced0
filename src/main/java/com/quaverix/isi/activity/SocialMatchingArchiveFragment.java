/*
 * Shows the selected event's archived social-matching attendees in a RecyclerView, and offers
 * static helpers that delete an archive entry or request an appointment. onCreate reads the event
 * and attendee ids from the arguments into static fields. The first of onCreateView or a visible
 * setUserVisibleHint calls getMatchingArchive, which starts HttpRequestService, and
 * ResponseReceiver (registered from onStart to onStop) parses the JSON reply into the static list
 * and binds it through attachData. The static helpers read the static attendee id, so onCreate
 * must have run before they are called. The action-bar spinner replaces this fragment with one of
 * four sibling fragments that get the same ids.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMatchingArchiveFragment extends Fragment {
    Context mContext;
    ResponseReceiver mResponseReceiver;
    RecyclerView recyclerViewMatchingArchive;
    /**
     * Static, so every instance shares one adapter and one list; each onCreate swaps in a new
     * empty list, and a later response fills whichever list is current.
     */
    public static SocialMatchingArchiveAdapter matchingArchiveAdapter;
    public static ArrayList<LocalVariable.MatchingArchiveAttendeeObj> matchingArchiveObjs;
    CircularProgressView circularProgressViewSocialMatchingArchive;
    /**
     * Static, so once any instance has inflated its view this stays non-null, and
     * setUserVisibleHint treats it as proof that a view exists.
     */
    static TextView textViewEmptyMatchingArchive;
    SwipeRefreshLayout swipeRefreshLayoutMatchingArchive;
    /**
     * Set by every onCreate, so the most recently created instance's ids are the ones the static
     * helpers send.
     */
    static String mSelectedEventId;
    static String mSelectedEventAttendeeId;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Restored from savedInstanceState in onCreateView and set to linear when absent;
     * setRecyclerViewLayoutManager keeps it in step with the manager actually installed.
     */
    protected SocialMatchingArchiveFragment.LayoutManagerType mCurrentLayoutManagerType;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Limits the automatic fetch to one per instance, whether onCreateView or setUserVisibleHint
     * gets there first; swipe-to-refresh ignores this flag and fetches again.
     */
    private boolean isGetDataCalled = false;
    Spinner menuSipnner;
    ArrayAdapter<String> spinneradapter;
    /**
     * Set by any touch on the spinner and cleared once a selection is handled, so the setSelection
     * call at menu creation never triggers navigation.
     */
    private boolean userSelect = false;

    /**
     * These four strings are compared with the spinner's item text and must match entries of
     * R.array.social_matching_array exactly; a selection with any other text changes nothing.
     */
    private final String mainList = "main";
    private final String favouriteList = "favourite";
    private final String timeSlot = "time slots";
    private final String appointment = "appointment";

    /**
     * Index into the spinner's string array that is selected by default when the menu is built.
     */
    final int menuSelectedPos = 2;

    private Tracker mTracker;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // the action-bar spinner of onCreateOptionsMenu switches between the social-matching screens
        setHasOptionsMenu(true);

        // The application context outlives the activity and is used for toasts, local broadcasts
        // and starting the service.
        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // The arguments must exist and carry both keys; the attendee id is later compared with
        // equals, so it has to be non-null, and an empty id turns every request off.
        Bundle getBundle = getArguments();
        mSelectedEventId = getBundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = getBundle.getString("com.quaverix.event.selectedAttendeeId");

        // Replaces the shared static list, dropping any entries an earlier instance loaded.
        matchingArchiveObjs = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_matching_archive_fragment, container, false);

        textViewEmptyMatchingArchive = (TextView) rootView.findViewById(R.id.empty_social_matching_archive_list_tv);
        textViewEmptyMatchingArchive.setText(mContext.getString(R.string.empty_social_matching_archive));
        swipeRefreshLayoutMatchingArchive = (SwipeRefreshLayout) rootView.findViewById(R.id.social_matching_archive_list_swipe_refresh);
        swipeRefreshLayoutMatchingArchive.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        // With a network, a fetch is started; for a non-empty attendee id a request really goes
        // out, so the empty text is hidden and the refresh indicator keeps spinning until the
        // receiver calls attachData or onFetchFailed. For an empty id nothing is sent, so the
        // indicator is stopped at once. Offline, a toast is shown and the indicator stopped.
        swipeRefreshLayoutMatchingArchive.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    getMatchingArchive();
                    if (!mSelectedEventAttendeeId.equals("")) {
                        textViewEmptyMatchingArchive.setVisibility(View.GONE);
                    } else {
                        onRefreshFinished();
                    }
                }
                else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    onRefreshFinished();
                }
            }
        });

        recyclerViewMatchingArchive = (RecyclerView) rootView.findViewById(R.id.social_matching_archive_recycle_view);
        // Placeholder only; setRecyclerViewLayoutManager below builds and installs the manager
        // that is actually used.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // After recreation the previously chosen layout type is taken back from the state bundle
        // under KEY_LAYOUT_MANAGER.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (SocialMatchingArchiveFragment.LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = SocialMatchingArchiveFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewSocialMatchingArchive = (CircularProgressView) rootView.findViewById(R.id.social_matching_archive_progress_view);
        // The literal text "null" means no theme color was provided; any other value goes to
        // Color.parseColor, which accepts forms such as "#RRGGBB" and throws
        // IllegalArgumentException on text it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressViewSocialMatchingArchive.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        // The animation runs until attachData or onFetchFailed hides the progress view.
        circularProgressViewSocialMatchingArchive.startAnimation();

        // Only the first view creation of this instance fetches; a view rebuilt later, for example
        // after a return from the back stack, reuses the shared list as it stands.
        if (!isGetDataCalled) {
            getMatchingArchive();
            isGetDataCalled = true;
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // mContext is set in onCreate, so a hint that arrives before onCreate does not fetch, and
        // the flag stays false so a later call can still do it.
        if (isVisibleToUser && textViewEmptyMatchingArchive != null && !isGetDataCalled) {
            // Make sure that we are currently visible
            if (mContext != null) {
                getMatchingArchive();
                isGetDataCalled = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // All three replies go to one receiver, which tells them apart by action; it listens only
        // between onStart and onStop, so replies broadcast while the fragment is stopped are not
        // delivered to it.
        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.GET_MATCHING_ARCHIVE");
        IntentFilter filterDelete = new IntentFilter("com.quaverix.itbasia.DELETE_MATCHING_ARCHIVE");
        IntentFilter filterMakeAppointment = new IntentFilter("com.quaverix.itbasia.MATCHING_ARCHIVE_MAKE_APPOINTMENT");

        // A fresh receiver is created on every start, and onStop unregisters that same instance
        // from all three filters at once.
        mResponseReceiver = new SocialMatchingArchiveFragment.ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filterDelete);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filterMakeAppointment);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister the brodcast receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on resume so that mContext comes from the activity the fragment is currently
        // attached to.
        mContext = getActivity().getApplicationContext();

        // Report the screen view to analytics
        mTracker.setScreenName("MatchingArchivedFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.social_matching_menu, menu);

        MenuItem item = menu.findItem(R.id.action_social_matching_spinner);
        menuSipnner = (Spinner) MenuItemCompat.getActionView(item);
        // The items come from R.array.social_matching_array; the overrides below only restyle the
        // views the base ArrayAdapter creates.
        spinneradapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.social_matching_array)) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                (( TextView) view).setTextColor(Color.WHITE);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // Cast the drop down items (popup items) as text view
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);

                // Set the background color of drop down items
                if (!EventDetailActivity.themeColor.equals("null")) {
                    tv.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                } else {
                    tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                }

                tv.setTextColor(Color.WHITE);

                return tv;
            }
        };
        menuSipnner.setAdapter(spinneradapter);

        // Only react to selections the user makes by touching the spinner
        menuSipnner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelect = true;
                // Returning false lets the spinner still handle the touch and open its dropdown;
                // the listener only records that the user is involved.
                return false;
            }
        });

        // Set an OnItemSelectedListener to switch to the selected social matching list
        menuSipnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> parent, View view, int position, long id) {
                // Ignore selections not made by the user
                if (userSelect) {
                    // The item's text, not its position, picks the target, so reordering the array
                    // is fine as long as the texts still match the four constants.
                    Object item = parent.getSelectedItem();
                    if (item.toString().equals(mainList)) {
                        // Create a new fragment with the social matching
                        Fragment newFragment = new SocialMatchingFragment();

                        // Each branch passes both ids under the same keys this fragment reads in
                        // onCreate, so the replacement can load data for the same event and
                        // attendee.
                        Bundle getBundle = new Bundle();
                        getBundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        getBundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        newFragment.setArguments(getBundle);

                        // Display the selected fragment in place of this one
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, newFragment)
                                .commit();
                    } else if (item.toString().equals(favouriteList)) {
                        // Create a new fragment with the social matching
                        Fragment newFragment = new SocialMatchingFavouriteFragment();

                        Bundle getBundle = new Bundle();
                        getBundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        getBundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        newFragment.setArguments(getBundle);

                        // Display the selected fragment in place of this one
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, newFragment)
                                .commit();
                    } else if (item.toString().equals(timeSlot)) {
                        // Create a new fragment with the social matching
                        Fragment newFragment = new SocialMatchingTimeSlotFragment();
                        Bundle getBundle = new Bundle();
                        getBundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        getBundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        newFragment.setArguments(getBundle);

                        // Display the selected fragment in place of this one
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, newFragment)
                                .commit();
                    } else if (item.toString().equals(appointment)) {
                        // Create a new fragment with the social matching
                        Fragment newFragment = new SocialMatchingAppointmentTabFragment();
                        Bundle getBundle = new Bundle();
                        getBundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        getBundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        newFragment.setArguments(getBundle);

                        // Display the selected fragment in place of this one
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, newFragment)
                                .commit();
                    }

                    // Reset after every handled selection, including one whose text matched no
                    // branch, so only the next touch can trigger navigation again.
                    userSelect = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // Marks the default entry; because userSelect is still false, a resulting onItemSelected
        // call does not replace the fragment.
        menuSipnner.setSelection(menuSelectedPos); //default
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled without any action being taken.
        return true;
    }

    /**
     * Swaps the RecyclerView's layout manager and keeps the first fully visible item in view; for
     * example, if item 5 is at the top in the list layout, the new manager scrolls to 5. The cast
     * also works for the grid because GridLayoutManager extends LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(SocialMatchingArchiveFragment.LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMatchingArchive.getLayoutManager() != null) {
            // With no manager installed yet, scrollPosition stays 0 and the list starts at the
            // top.
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingArchive.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = SocialMatchingArchiveFragment.LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = SocialMatchingArchiveFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = SocialMatchingArchiveFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewMatchingArchive.setLayoutManager(mLayoutManager);
        recyclerViewMatchingArchive.scrollToPosition(scrollPosition);
    }

    /**
     * Sends no request and shows no toast when the attendee id is empty; otherwise starts
     * HttpRequestService, and ResponseReceiver's GET_MATCHING_ARCHIVE branch handles the reply.
     */
    private void getMatchingArchive() {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                // Launch the HttpRequestService to fetch the archive list
                Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);

                // The action string tells HttpRequestService which request to make, and the extra
                // below names the attendee whose archive is wanted.
                mServiceIntent.setAction("get_social_matching_archive");

                mServiceIntent.putExtra("event_attendee_id", mSelectedEventAttendeeId);

                mContext.startService(mServiceIntent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Static so it can be called without a fragment instance; the requestor is always the static
     * attendee id and the caller supplies receiver and message. The outcome is shown as a toast by
     * the MATCHING_ARCHIVE_MAKE_APPOINTMENT branch only while some instance is started.
     */
    public static void MatchingArchiveCreateAppointment(String receiverID, String message, Context context) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                // Launch the HttpRequestService to request an appointment
                Intent mServiceIntent = new Intent(context, HttpRequestService.class);

                mServiceIntent.setAction("matching_archive_make_appointment");

                mServiceIntent.putExtra("requestor", mSelectedEventAttendeeId);
                mServiceIntent.putExtra("receiver", receiverID);
                mServiceIntent.putExtra("message", message);

                context.startService(mServiceIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the archive id is sent; the attendee id is just checked for being non-empty. The
     * receiver's reply branch shows a toast and does not fetch again, so the displayed list is not
     * changed here.
     */
    public static void matchingDeleteArchive(String archiveID, Context context) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                // Launch the HttpRequestService to delete the archive entry
                Intent mServiceIntent = new Intent(context, HttpRequestService.class);

                mServiceIntent.setAction("delete_social_matching_archive");

                mServiceIntent.putExtra("archive_id", archiveID);

                context.startService(mServiceIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the shared list after a successful reply: a non-empty list is sorted with
     * CompareNameStamp and the flag true, then wrapped in a new adapter; an empty list removes the
     * adapter so old rows vanish and the empty message appears. Both paths hide the progress view
     * and stop the refresh indicator.
     */
    private void attachData() {
        // List sorted by Name
        if (matchingArchiveObjs.size() > 0) {
            Collections.sort(matchingArchiveObjs, new LocalVariable.MatchingArchiveAttendeeObj.CompareNameStamp(true));
            // A new adapter is built on each load, and the public static field is updated to point
            // at it.
            matchingArchiveAdapter = new SocialMatchingArchiveAdapter(matchingArchiveObjs);
            recyclerViewMatchingArchive.setAdapter(matchingArchiveAdapter);
        } else {
            recyclerViewMatchingArchive.setAdapter(null);
            textViewEmptyMatchingArchive.setVisibility(View.VISIBLE);
        }

        circularProgressViewSocialMatchingArchive.setVisibility(View.GONE);
        onRefreshFinished();
    }

    /**
     * Called on every path where a fetch ends or is never sent, so the swipe indicator does not
     * keep spinning.
     */
    private void onRefreshFinished() {
        swipeRefreshLayoutMatchingArchive.setRefreshing(false);
    }

    /**
     * Leaves the list and adapter as they were; only the loading indicators are stopped.
     */
    private void onFetchFailed() {
        circularProgressViewSocialMatchingArchive.setVisibility(View.GONE);
        onRefreshFinished();
    }

    /**
     * Empty, so the menu stays exactly as onCreateOptionsMenu built it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the UI can be updated straight from
     * here; every branch reads the JSON reply from the same extra key.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.quaverix.itbasia.GET_MATCHING_ARCHIVE")) {
                String resultValue = intent
                        .getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                JSONObject response = null;
                try {
                    response = new JSONObject(resultValue);
                    // The status is compared as text with "200"; any other value counts as
                    // failure.
                    if (response.getString("code").equals("200")) {
                        try {
                            JSONArray arrayData = response.getJSONArray("data");
                            // The list is cleared for every response, so an empty data array
                            // leaves it empty.
                            matchingArchiveObjs.clear();

                            // A zero-length data array leaves the list empty, and attachData then
                            // shows the empty message.
                            if (arrayData.length() > 0) {

                                for (int i = 0; i < arrayData.length(); i++) {
                                    // Every field is required; a missing key throws JSONException
                                    // into the inner catch, which keeps the entries already added
                                    // and skips the rest. For example, with five entries where the
                                    // third lacks attendeePhoto, two entries are shown.
                                    String archiveID = arrayData.getJSONObject(i).getString("archiveID");
                                    String attendeeId = arrayData.getJSONObject(i).getString("attendeeID");
                                    String firstName = arrayData.getJSONObject(i).getString("attendeeFirstName");
                                    String middleName = arrayData.getJSONObject(i).getString("attendeeMiddleName");
                                    String lastName = arrayData.getJSONObject(i).getString("attendeeLastName");
                                    String fullName = SocialMatchingFragment.getFullName(firstName, middleName, lastName);
                                    String position = arrayData.getJSONObject(i).getString("attendeePosition");
                                    String companyName = arrayData.getJSONObject(i).getString("attendeeCompanyName");
                                    String photo = arrayData.getJSONObject(i).getString("attendeePhoto");

                                    // The constructor receives the separate name parts as well as
                                    // the combined fullName built just above.
                                    matchingArchiveObjs.add(new LocalVariable.MatchingArchiveAttendeeObj(
                                            archiveID, attendeeId, firstName, middleName, lastName, fullName,
                                            position, companyName, photo));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // attachData runs only for code "200". For other codes or unparseable
                        // JSON, onFetchFailed stops the progress view and the refresh indicator.
                        attachData();
                    } else {
                        onFetchFailed();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    onFetchFailed();
                }
            }
            else if (intent.getAction().equals(
                    "com.quaverix.itbasia.DELETE_MATCHING_ARCHIVE")) {
                String resultValue = intent
                        .getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                JSONObject response = null;
                try {
                    response = new JSONObject(resultValue);

                    if (response.getString("code").equals("200")) {
                        // Only a toast is shown on success; the list is not fetched again here.
                        Toast.makeText(mContext, mContext.getString(R.string.removed_archive), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_remove_archive), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    // An unparseable delete reply is only logged, and the user sees no toast.
                    e1.printStackTrace();
                }
            }
            else if (intent.getAction().equals(
                    "com.quaverix.itbasia.MATCHING_ARCHIVE_MAKE_APPOINTMENT")) {
                String resultValue = intent
                        .getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                JSONObject response = null;
                try {
                    response = new JSONObject(resultValue);

                    // Success and failure differ only in the toast text; nothing else in the
                    // fragment changes.
                    if (response.getString("code").equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_make_appointment), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_make_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    // As with deletion, an unparseable appointment reply is only logged and shows
                    // no toast.
                    e1.printStackTrace();
                }
            }
        }
    }
}
