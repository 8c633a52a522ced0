/*
 * Shows the matchmaking attendee list for one event and lets the user filter it, search it, look
 * up free time slots shared with another attendee and send a meeting request. Work runs through
 * services and local broadcasts. onStart starts an HTTP request, and the single ResponseReceiver
 * saves the reply JSON in LocalVariable.matchMakingInfo and starts a storage service. The
 * storage-result broadcast then makes generateMatchMakingAttendee parse that JSON into the
 * RecyclerView adapter. The time-slot path is similar: the static matchMakingGetTimeSlot starts a
 * request, showCommonTimeSlot groups the reply by date into a paged dialog, and its send button
 * posts an appointment whose outcome comes back as a toast. Static fields carry state between
 * instance and static methods, so updateSendLayout only works after a time-slot dialog has set
 * sendLayout.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.LocalVariable.matchMakingAppointmentObj;
import com.quaverix.isi.LocalVariable.matchMakingAttendeeObj;
import com.quaverix.isi.LocalVariable.matchMakingAttendeeObj.CompareName;
import com.quaverix.isi.LocalVariable.matchMakingCommonTimeSlot;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.MatchAttendeeDBAdapter;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that must be created with arguments holding the selected event id and attendee id,
 * because onCreate reads both from getArguments() without a null check.
 */
public class MatchMakingFragment2 extends Fragment {

    /**
     * Analytics tracker taken from the application in onCreate and used by onResume to record a
     * screen view each time the fragment resumes.
     */
    private Tracker mTracker;
    /**
     * Bundle key under which onSaveInstanceState stores mCurrentLayoutManagerType so that setupUI
     * can restore it after recreation.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the restored layout type is GRID_LAYOUT_MANAGER; otherwise
     * setupUI falls back to a linear list.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Index into filterType of the last theme picked in the filter dialog; search-click and
     * pull-to-refresh reset it to 0 ("Show All").
     */
    int selectedFiltedThemePos = 0;
    /**
     * Index of the last sub-filter pick (registration type or company letter); every new theme
     * pick and every refresh resets it to 0.
     */
    int selectedFiltedSubThemePos = 0;
    /**
     * Chooses which rule filterRegType applies; it stays null until a theme is picked, and in that
     * case filterRegType returns every attendee.
     */
    private String selectedSubFilterType;

    /**
     * Badge name of the signed-in attendee, loaded by getAttendeeRegType; an exhibitor badge makes
     * the time-slot dialog require a meeting-point message.
     */
    private String attendeeBadgeName;

    /**
     * Entries of the first filter spinner, built in setupUI; its values are compared by equality
     * against filterByRegType and filterByCompanyName, so their texts must stay identical.
     */
    private ArrayList<String> filterType;
    /**
     * "Show All" followed by the letters A to Z; filterRegType compares each letter with the
     * upper-cased first character of a company name.
     */
    private ArrayList<String> filterCompanyName;

    /**
     * Current layout type; it is saved in onSaveInstanceState and decides which LayoutManager
     * setRecyclerViewLayoutManager installs.
     */
    private LayoutManagerType mCurrentLayoutManagerType;

    private RecyclerView.LayoutManager mLayoutManager;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Both ids come from the fragment arguments and are forwarded in every service intent this
     * class starts.
     */
    String selectedEventId;
    String selectedAttendeeId;
    /**
     * Full attendee list from the last load; it is rebuilt on each load and used as the source for
     * the filter dialog and for the reset on search click.
     */
    private ArrayList<matchMakingAttendeeObj> matchMakingAttendeeObjs;
    private ArrayList<matchMakingAppointmentObj> matchMakingAppointmentObjs;

    /**
     * Receiver of the next appointment request; this class only reads it, and createNewAppointment
     * does nothing while it is null.
     */
    public static matchMakingAttendeeObj selectedMatchMakingAttendeeObj;


    /**
     * One receiver handles all four broadcast actions registered in onCreate; it is unregistered
     * in onDestroy.
     */
    private ResponseReceiver mResponseReceiver;
    /**
     * Application context kept in a static field so that it outlives the hosting activity and can
     * be used by the static updateSendLayout.
     */
    static Context mContext;

    /**
     * Time slot picked in the dialog; this class never assigns it, and the send button does
     * nothing while it is null.
     */
    public static matchMakingCommonTimeSlot selectedTimeSlot;

    /**
     * Message shown when no attendee is listed or a filter leaves nothing to show.
     */
    TextView textViewEmptyAttendee;
    /**
     * Pull-to-refresh container; it is disabled during search mode so that a refresh cannot
     * replace the list while a query filters it.
     */
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    MatchMakingMainAdapter adapter;
    /**
     * Drawer views belong to the hosting activity and are used only to hide the search item while
     * the drawer is open.
     */
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    SearchView searchView;
    /**
     * The two filter labels are matched by equals() in the dialog listener and in filterRegType,
     * so they act as keys as well as display text.
     */
    final String filterByRegType = "filter by registration type";
    final String filterByCompanyName = "filter by company name";
    /**
     * Sentinel that filterRegType treats as "accept every attendee" in both sub-filter branches.
     */
    final String showAllItems = "Show All";
    String selectedFiltedTheme = "Show All";
    /**
     * Passed as the query to filterRegType when the dialog's Okay is pressed; it holds either a
     * registration type or a company letter.
     */
    String selectedFilterSubTheme = "Show All";
    /**
     * Holds "Show All" first, then distinct registration types in first-seen order. Any type
     * containing "buyer" is folded into "Buyer" and any containing "trade visitors" into "Trade
     * Visitors"; for example, "VIP Buyer", "Buyer" and "Speaker" give [Show All, Buyer, Speaker].
     */
    private ArrayList<String> regTypeList;
    /**
     * True between a search-icon click and the search view losing focus; query changes filter the
     * list only in this state.
     */
    boolean isSearchMode = false;
    ProgressBar progressBar;
    ActionButton actionButtonFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context is used so that the statics and the broadcast registration do not
        // hold the activity.
        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        // A missing arguments bundle would make the next line throw, so callers must always supply
        // one.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        // Must run after selectedAttendeeId is read, because the badge lookup queries by that id.
        getAttendeeRegType();

        // The four actions match the checks in ResponseReceiver.onReceive: attendee list, common
        // time slots, storage result and appointment submission.
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.quaverix.itbasia.GET_MATCH_AMKING_ATTENDEES");

        IntentFilter mStatusCommonTimeSlot = new IntentFilter(
                "com.quaverix.itbasia.GET_COMMON_TIME_SLOT");

        IntentFilter mStatusStoreMatchMakingInfo = new IntentFilter(
                "com.quaverix.itbasia.STORE_MATCH_MAKING_ATTENDEES_INFO");

        IntentFilter mSubmitAppointment = new IntentFilter(
                "com.quaverix.itbasia.SUBMIT_MATCH_MAKING_APPOINTMENT");



        mResponseReceiver = new ResponseReceiver();
        // All four registrations go to the same receiver instance, so one unregister call in
        // onDestroy removes them all.
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mResponseReceiver,
                        mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mResponseReceiver, mStatusStoreMatchMakingInfo);
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mResponseReceiver, mStatusCommonTimeSlot);
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mResponseReceiver, mSubmitAppointment);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup host, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.match_making_fragment_2, host, false);

        //hamburger menu

        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);

        // Without this flag onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.match_making_2_swipe_refresh);
        progressBar = (ProgressBar) v.findViewById(R.id.match_making_2_progress_bar);
        recyclerView = (RecyclerView) v.findViewById(R.id.match_making_2_recycle_view);
        textViewEmptyAttendee = (TextView) v.findViewById(R.id.match_making_2_empty_attendee_text_view);

        actionButtonFilter =  (ActionButton)v. findViewById(R.id.match_making_filter_button);

        // setupUI uses every view found above, so it has to come after the findViewById calls.
        setupUI(savedInstanceState);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        // The search item's action view is the SearchView whose listeners drive isSearchMode.
        searchView = (SearchView) MenuItemCompat.getActionView(item);


        // Opening search shows the full attendee list again and jumps to the top; the theme
        // position is reset so the next filter dialog opens at "Show All".
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isSearchMode = true;
                selectedFiltedThemePos = 0;
                if (adapter != null) {
                    adapter.animateTo(matchMakingAttendeeObjs);
                    recyclerView.scrollToPosition(0);
                    // disable swipe refresh when enter search mode
                    refreshLayout.setEnabled(!isSearchMode);
                }
            }

        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, since filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // when in search mode and adapter is initialize
                if (isSearchMode && adapter != null) {
                    // Searches within filteredAttendeesListByTheme, the result of the last filter
                    // dialog or the full list from the last parse. If that list is empty, every
                    // query shows nothing.
                    final List<matchMakingAttendeeObj> filteredModelList = filter(filteredAttendeesListByTheme, newText);
                    adapter.animateTo(filteredModelList);
                    recyclerView.scrollToPosition(0);
                }
                // Returning true marks the text change as handled.
                return true;
            }
        });

        // Losing focus ends search mode: the item collapses and swipe refresh is enabled again;
        // the list keeps whatever the last query showed.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // when focus is lost
                if (!b) {
                    MenuItemCompat.collapseActionView(menu.findItem(R.id.action_search));
                    isSearchMode = false;
                    refreshLayout.setEnabled(!isSearchMode);
                }

            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content
        // view
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        // Search is hidden while the drawer covers the content and shown again when it closes.
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    /**
     * Lower-cases the query once, then keeps each attendee whose full name, company or title
     * contains it. For example, the query "Ana" becomes "ana" and keeps an attendee whose company
     * is "Banana Ltd".
     */
    private List<matchMakingAttendeeObj> filter(List<matchMakingAttendeeObj> models, String query) {
        query = query.toLowerCase();

        final List<matchMakingAttendeeObj> filteredModelList = new ArrayList<>();
        for (matchMakingAttendeeObj model : models) {
            // Each field is lower-cased and trimmed so that matching ignores case and edge spaces,
            // but not inner spacing.
            String fullNameText = LocalUtil.getFullName(model.salutation, model.firstName, model.middleName, model.lastName).toLowerCase().trim();
            String companyText = model.companyName.toLowerCase().trim();
            String titleText = model.title.toLowerCase().trim();
            if (checkContainString(query, fullNameText, companyText, titleText)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Returns true on the first field that contains the query. Fields whose text is exactly "null"
     * are skipped; org.json returns that text for JSON null values.
     */
    private boolean checkContainString(String query, String fullNameText, String companyText, String titleText) {
        String nullString = "null";

        // The "null" check stops a query such as "nu" from matching attendees whose company is
        // missing; an empty query matches every field that is not "null".
        if (!fullNameText.equals(nullString))
            if (fullNameText.contains(query))
                return true;

        if (!companyText.equals(nullString))
            if (companyText.contains(query))
                return true;

        if (!titleText.equals(nullString))
            if (titleText.contains(query))
                return true;


        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start triggers a fresh network load, so returning to this screen always refetches
        // the attendees.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records one screen view per resume under a fixed screen name.
        mTracker.setScreenName("MatchMakingFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; broadcasts arriving after this point
        // are not delivered to the fragment.
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mResponseReceiver);
    }

    private void setupUI(Bundle savedInstanceState) {

        //set the progress bar color
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.MULTIPLY);
        } else {
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.MULTIPLY);
        }

        //setup refresh layout
        refreshLayout.setColorSchemeResources(R.color.red, R.color.green,
                R.color.blue, R.color.orange);
        // A refresh resets both filter positions and requests the list again; the parse step later
        // replaces the adapter, so the active filter is dropped.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    refreshLayout.setRefreshing(true);
                    textViewEmptyAttendee.setVisibility(View.GONE);
                    selectedFiltedThemePos = 0;
                    selectedFiltedSubThemePos = 0;
                    requestMatchMakingAttendee();
                } else {
                    // Without network the spinner is stopped at once so that it does not stay
                    // visible with no request pending.
                    onRefreshComplete();
                    Toast.makeText(mContext,
                            getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Placeholder manager; setRecyclerViewLayoutManager below replaces it with one for the
        // chosen type.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // With no saved state, or no saved type, the list uses a vertical linear layout.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // The empty-state text is set here but stays hidden until a load or a filter finds no
        // attendee.
        textViewEmptyAttendee.setText(mContext.getString(R.string.empty_social_matching));

        //set floating button
        actionButtonFilter.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonFilter.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonFilter.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));
        // The floating button opens the filter dialog, which applies its choice only when Okay is
        // pressed.
        actionButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        //filter sub menu selection

        filterType = new ArrayList<>();
        filterType.add("Show All");
        filterType.add(filterByRegType);
        filterType.add(filterByCompanyName);

        // Index 0 is "Show All" and indexes 1 to 26 are A to Z, so a company-letter position maps
        // directly to a letter.
        filterCompanyName = new ArrayList<>();
        filterCompanyName.add("Show All");
        filterCompanyName.add("A");
        filterCompanyName.add("B");
        filterCompanyName.add("C");
        filterCompanyName.add("D");
        filterCompanyName.add("E");
        filterCompanyName.add("F");
        filterCompanyName.add("G");
        filterCompanyName.add("H");
        filterCompanyName.add("I");
        filterCompanyName.add("J");
        filterCompanyName.add("K");
        filterCompanyName.add("L");
        filterCompanyName.add("M");
        filterCompanyName.add("N");
        filterCompanyName.add("O");
        filterCompanyName.add("P");
        filterCompanyName.add("Q");
        filterCompanyName.add("R");
        filterCompanyName.add("S");
        filterCompanyName.add("T");
        filterCompanyName.add("U");
        filterCompanyName.add("V");
        filterCompanyName.add("W");
        filterCompanyName.add("X");
        filterCompanyName.add("Y");
        filterCompanyName.add("Z");
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Keeps the first fully visible item so that switching the manager does not jump back to
        // the top; on the first call there is no manager and the position stays 0.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast holds for both types because GridLayoutManager extends LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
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
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // Installing the new manager resets scrolling, hence the explicit scroll to the saved
        // position afterwards.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    private void onRefreshComplete() {
        // Stops the swipe spinner; it is called on every path that ends a load so the indicator
        // does not stay on.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Dispatches by intent action. The network reply for attendees leads to storage, and the
     * storage reply leads to parsing; time-slot replies open a dialog and submission replies show
     * a toast.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The reply text comes in the extra named LOGIN_RESULT; the sender uses
            // "no_network_available" to signal that no request was made.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_MATCH_AMKING_ATTENDEES")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                if (result.equals("no_network_available")) {
                    Toast.makeText(mContext,
                            getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    //store the result
                    LocalVariable.matchMakingInfo="";//reset first
                    // The JSON is kept in a static field because the storage step and the later
                    // parse both read it from there instead of from an intent extra.
                    LocalVariable.matchMakingInfo= result;
                    storeMatchMakingAttendeeDetail(result);//store it
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_MATCH_MAKING_ATTENDEES_INFO")) {
                // Both outcomes stop the progress indicators and parse the JSON already held in
                // memory, so a failed store still fills the list; failure also shows the
                // empty-state text.
                String result = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT");
                if (result.equals("store_success")) {
                    progressBar.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    generateMatchMakingAttendee(LocalVariable.matchMakingInfo);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyAttendee.setVisibility(View.VISIBLE);
                    generateMatchMakingAttendee(LocalVariable.matchMakingInfo);
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.GET_COMMON_TIME_SLOT")) {
                // Any reply other than the no-network sentinel is parsed as JSON and, on code
                // "200", opened as the time-slot dialog.
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                if (result.equals("no_network_available")) {
                    Toast.makeText(mContext,
                            getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    showCommonTimeSlot(result);
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.SUBMIT_MATCH_MAKING_APPOINTMENT")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                if (result.equals("no_network_available")) {
                    Toast.makeText(mContext,
                            getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        // A code of "200" counts as success; any other code, or a reply that is
                        // not valid JSON, shows the same error toast.
                        JSONObject status = new JSONObject(result);
                        if (status.getString("code").equals("200"))
                            Toast.makeText(mContext, mContext.getString(R.string.success_submit_appointment), Toast.LENGTH_SHORT).show();
                         else
                            Toast.makeText(mContext,  mContext.getString(R.string.error_sent_appointment), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext,  mContext.getString(R.string.error_sent_appointment), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Builds the filter dialog from a shared layout that has theme, topic, type and date rows.
     * Only the theme row starts visible; choosing a theme shows either the topic row (registration
     * types) or the type row (company letters).
     */
    private void showFilterDialog() {

        LayoutInflater factoryAbstract = LayoutInflater.from(getActivity());
        final View alertLayoutAbstract = factoryAbstract.inflate(R.layout.popup_filter_abstract_layout, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final Spinner filterAbstractThemeSpinner = (Spinner) alertLayoutAbstract.findViewById(R.id.abstract_filter_theme_title_spinner);
        final Spinner filterAbstractTopicSpinner = (Spinner) alertLayoutAbstract.findViewById(R.id.abstract_filter_topic_title_spinner);
        final Spinner filterAbstractTypeSpinner = (Spinner) alertLayoutAbstract.findViewById(R.id.abstract_filter_type_spinner);
        final LinearLayout topicLayout = (LinearLayout) alertLayoutAbstract.findViewById(R.id.linearLayout_topic);
        final LinearLayout typeLayout = (LinearLayout) alertLayoutAbstract.findViewById(R.id.linearLayout_type);
        final LinearLayout dateLayout = (LinearLayout) alertLayoutAbstract.findViewById(R.id.linearLayout_date);
        // The date row is never shown, and the topic and type rows appear only after the theme
        // spinner selects them.
        topicLayout.setVisibility(View.GONE);
        typeLayout.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);

        // Both the collapsed item and the drop-down rows are drawn in gray through these
        // overrides; the sub-filter adapters repeat the same pattern.
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, filterType) {
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        // Cast the spinner collapsed item (non-popup item) as a text view
                        TextView tv = (TextView) super.getView(position, convertView, parent);

                        // Set the text color of spinner item
                        tv.setTextColor(Color.GRAY);

                        // Return the modified view
                        return tv;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                };

        // Finally, data bind the spinner object with dapter
        filterAbstractThemeSpinner.setAdapter(arrayAdapter);
        // Restores the last theme. Spinner also reports the initial selection to the listener once
        // laid out, so reopening the dialog rebuilds the matching sub-spinner.
        filterAbstractThemeSpinner.setSelection(selectedFiltedThemePos);
        filterAbstractThemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each theme pick resets the sub-filter position to 0, and attaching a new
                // sub-adapter then reports position 0, which sets the sub-theme back to "Show
                // All".
                selectedFiltedTheme = filterType.get(i);
                selectedFiltedThemePos = i;
                selectedFiltedSubThemePos = 0;

                if (selectedFiltedTheme.equals(filterByRegType)) {//by registration type

                    // Records which rule filterRegType must apply when Okay is pressed.
                    selectedSubFilterType = filterByRegType;
                    ArrayAdapter<String> subArrayAdapter =
                            new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, regTypeList) {
                                @Override
                                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                    // Cast the spinner collapsed item (non-popup item) as a text view
                                    TextView tv = (TextView) super.getView(position, convertView, parent);

                                    // Set the text color of spinner item
                                    tv.setTextColor(Color.GRAY);

                                    // Return the modified view
                                    return tv;
                                }

                                @Override
                                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                                    View view = super.getDropDownView(position, convertView, parent);
                                    TextView tv = (TextView) view;
                                    tv.setTextColor(Color.GRAY);
                                    return view;
                                }
                            };
                    // Finally, data bind the spinner object with dapter
                    typeLayout.setVisibility(View.GONE);
                    topicLayout.setVisibility(View.VISIBLE);
                    // The sub-spinner lists regTypeList as built by the last load, so its entries
                    // follow the registration types actually received.
                    filterAbstractTopicSpinner.setAdapter(subArrayAdapter);
                } else if (selectedFiltedTheme.equals(filterByCompanyName)) {
                    selectedSubFilterType = filterByCompanyName;
                    ArrayAdapter<String> subArrayAdapter =
                            new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, filterCompanyName) {
                                @Override
                                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                    // Cast the spinner collapsed item (non-popup item) as a text view
                                    TextView tv = (TextView) super.getView(position, convertView, parent);

                                    // Set the text color of spinner item
                                    tv.setTextColor(Color.GRAY);

                                    // Return the modified view
                                    return tv;
                                }

                                @Override
                                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                                    View view = super.getDropDownView(position, convertView, parent);
                                    TextView tv = (TextView) view;
                                    tv.setTextColor(Color.GRAY);
                                    return view;
                                }
                            };
                    // Finally, data bind the spinner object with dapter
                    topicLayout.setVisibility(View.GONE);
                    typeLayout.setVisibility(View.VISIBLE);
                    filterAbstractTypeSpinner.setAdapter(subArrayAdapter);
                } else {
                    // Setting the sub-theme to "Show All" leaves selectedSubFilterType unchanged,
                    // and both filterRegType branches accept every attendee for that query.
                    selectedFilterSubTheme = showAllItems;
                    topicLayout.setVisibility(View.GONE);
                    typeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // filter by registrationtype
        filterAbstractTopicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions in the topic spinner map directly to regTypeList, so "Show All" at 0
                // shows every registration type.
                selectedFilterSubTheme = regTypeList.get(i);
                selectedFiltedSubThemePos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //filter by company name initial
        filterAbstractTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions map to filterCompanyName; for example, position 3 selects "C".
                selectedFilterSubTheme = filterCompanyName.get(i);
                selectedFiltedSubThemePos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        alert.setView(alertLayoutAbstract);
        // The dialog cannot be dismissed by tapping outside, so it closes only through Okay or
        // Cancel.
        alert.setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //do filtering here
                        final List<matchMakingAttendeeObj> filteredModelList = filterRegType(matchMakingAttendeeObjs, selectedFilterSubTheme);
                        adapter.animateTo(filteredModelList);
                        recyclerView.scrollToPosition(0);
                        if (filteredModelList.size() == 0)
                            textViewEmptyAttendee.setVisibility(View.VISIBLE);
                        else
                            textViewEmptyAttendee.setVisibility(View.GONE);

                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel does not undo the spinner picks already written to the
                                // fields; they are applied on the next Okay and the next dialog
                                // opens at them.
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Result of the last theme filter, also filled by each parse; the search listener narrows this
     * list, so a query searches within the active theme.
     */
    List<matchMakingAttendeeObj> filteredAttendeesListByTheme = new ArrayList<>();


    /**
     * Returns a new list and also stores it in filteredAttendeesListByTheme; the rule depends on
     * selectedSubFilterType, not on the query's content.
     */
    private List<matchMakingAttendeeObj> filterRegType(List<matchMakingAttendeeObj> models, String query) {


        filteredAttendeesListByTheme =  new ArrayList<>();

        if (filterByRegType.equals(selectedSubFilterType)) {
            for (matchMakingAttendeeObj model : models) {
                // Registration types match by case-insensitive containment, so "Buyer" also keeps
                // "VIP Buyer" and "buyer", matching the folding used when regTypeList is built.
                if (model.regType.toLowerCase().contains(query.toLowerCase()) || query.equals("Show All")) {
                    filteredAttendeesListByTheme.add(model);
                }
            }
        } else if (filterByCompanyName.equals(selectedSubFilterType)) {
            for (matchMakingAttendeeObj model : models) {
                // Compares the upper-cased first character with the letter: the query "A" keeps
                // "acme" and "Acme" but not " Acme"; empty company names never match a letter.
                if ((!model.companyName.isEmpty() && model.companyName.substring(0, 1).toUpperCase().equals(query)) || query.equals("Show All")) {
                    filteredAttendeesListByTheme.add(model);
                }
            }
        } else {
            // Before any theme is picked the type is null, so every attendee is copied unchanged.
            filteredAttendeesListByTheme.addAll(models);
        }


        return filteredAttendeesListByTheme;
    }

    /**
     * With newRequest true it only starts a network load and the rows read from the cursor are not
     * used; with false it builds the list from cached database rows for this event.
     */
    private void attachAdapter(boolean newRequest) {

        //first read from db
        MatchAttendeeDBAdapter matchAttendeeDBAdapter = new MatchAttendeeDBAdapter(mContext);
        matchAttendeeDBAdapter.open();
        // Both lists are reset before loading so that results from an earlier load cannot mix in.
        matchMakingAttendeeObjs = new ArrayList<>();
        Cursor matchAttendeeCursor = matchAttendeeDBAdapter.getMatchAttendeeRowByEventId(selectedEventId);
        regTypeList = new ArrayList<>();
        regTypeList.add("Show All");
        //control progress bar
        if (newRequest) {
            // Shows both progress indicators; they are turned off again by the storage-result
            // branch of ResponseReceiver or by generateMatchMakingAttendee.
            if (LocalUtil.isNetworkAvailable(mContext)) {
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                requestMatchMakingAttendee();//call the request again
            } else {
                onRefreshComplete();
                Toast.makeText(mContext,
                        getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (matchAttendeeCursor.moveToFirst()) {
                do {
                    //12: allow social matching --> true or false
                    if (matchAttendeeCursor.getString(12).equals("true")) {
                        //1: id,
                        //14: regType
                        matchMakingAttendeeObj obj = new matchMakingAttendeeObj(matchAttendeeCursor.getString(1),
                                matchAttendeeCursor.getString(9),
                                matchAttendeeCursor.getString(3),
                                matchAttendeeCursor.getString(4),
                                matchAttendeeCursor.getString(5),
                                matchAttendeeCursor.getString(6),
                                matchAttendeeCursor.getString(7),
                                matchAttendeeCursor.getString(8),
                                matchAttendeeCursor.getString(10),
                                matchAttendeeCursor.getString(11),
                                matchAttendeeCursor.getString(12),
                                matchAttendeeCursor.getString(13)
                                ,matchAttendeeCursor.getString(14)
                        );
                        matchMakingAttendeeObjs.add(obj);

                        // Folds registration types in the same way as generateMatchMakingAttendee
                        // so that both load paths produce the same filter entries.
                        if(matchAttendeeCursor.getString(14).toLowerCase().contains("buyer")){
                            if(!regTypeList.contains("Buyer")){
                                regTypeList.add("Buyer");
                            }
                        }else if(matchAttendeeCursor.getString(14).toLowerCase().contains("trade visitors")){
                            if(!regTypeList.contains("Trade Visitors")){
                                regTypeList.add("Trade Visitors");
                            }
                        }else{
                            if(!regTypeList.contains(matchAttendeeCursor.getString(14))){
                                regTypeList.add(matchAttendeeCursor.getString(14));
                            }
                        }
                    }
                } while (matchAttendeeCursor.moveToNext());
            }

            // Sorting happens only when there are rows, and the adapter is attached to the
            // RecyclerView only in this branch.
            if (matchMakingAttendeeObjs.size() > 0) {
                Collections.sort(matchMakingAttendeeObjs, new CompareName(true));
                adapter = new MatchMakingMainAdapter(matchMakingAttendeeObjs, selectedEventId, getActivity(), selectedAttendeeId);
                recyclerView.setAdapter(adapter);
            } else {
                // With no rows the adapter is created but not attached; the old item views are
                // removed and the empty-state text is shown.
                adapter = new MatchMakingMainAdapter(matchMakingAttendeeObjs, selectedEventId, getActivity(), selectedAttendeeId);
                recyclerView.removeAllViews();
                textViewEmptyAttendee.setVisibility(View.VISIBLE);
            }
        }

        // The cursor and database are closed on every path, including the network-only one where
        // no rows were read.
        matchAttendeeCursor.close();
        matchAttendeeDBAdapter.close();
    }


    private void requestMatchMakingAttendee() {
        // The reply is not returned here; it arrives as a local broadcast that the attendee-list
        // branch of ResponseReceiver handles.
        Intent iService = new Intent(mContext,
                HttpRequestService.class);
        iService.setAction("get_match_making_attendee_itb");
        iService.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        iService.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(iService);
    }

    private void storeMatchMakingAttendeeDetail(String result) {
        Intent iService = new Intent(mContext,
                StorageService.class);
        iService.setAction("com.micapps.event.storeMatchMakingAttendee");
        // The JSON travels to the storage step through LocalVariable.matchMakingInfo; the intent
        // carries only the event id.
        LocalVariable.matchMakingInfo = result;
        iService.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(iService);
    }

    /**
     * Static so that it can be called without a fragment instance. The reply is handled by this
     * fragment's receiver, so the dialog appears only while a fragment that has not been destroyed
     * is registered.
     */
    public static void matchMakingGetTimeSlot(String requestor, String receiver, String selectedEventId, Context context) {
        if (LocalUtil.isNetworkAvailable(context)) {
            Intent iService = new Intent(context,
                    HttpRequestService.class);
            iService.setAction("get_common_free_time_slot");
            iService.putExtra("requestor", requestor);
            iService.putExtra("receiver", receiver);
            iService.putExtra("event_id", selectedEventId);
            context.startService(iService);
        } else {
            Toast.makeText(context,
                    context.getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showCommonTimeSlot(String result) {
        // Slots are grouped in a HashMap keyed by date, while dateList keeps the dates in
        // first-seen order because HashMap iteration order is not defined.
        HashMap<String, ArrayList<matchMakingCommonTimeSlot>> map = new HashMap<>();
        ArrayList<String> dateList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("code").equals("200")) {
                JSONArray dataArray = jsonObject.getJSONArray("data");

                // For example, slots dated day X, day Y and day X give dateList [X, Y], with X
                // mapped to two slots and Y to one. A single malformed entry throws and cancels
                // the whole dialog.
                for (int i = 0; i < dataArray.length(); i++) {
                    //group slots by date
                    if (!map.containsKey(dataArray.getJSONObject(i).getString("date"))) {
                        // Creates the empty bucket the first time a date is seen, so the add below
                        // always finds a list.
                        map.put(dataArray.getJSONObject(i).getString("date"), new ArrayList<matchMakingCommonTimeSlot>());
                    }

                    if(!dateList.contains(dataArray.getJSONObject(i).getString("date"))){
                        dateList.add(dataArray.getJSONObject(i).getString("date"));
                    }
                    //then add in
                    matchMakingCommonTimeSlot obj = new matchMakingCommonTimeSlot(dataArray.getJSONObject(i).getString("id"),
                            dataArray.getJSONObject(i).getString("event_id"),
                            dataArray.getJSONObject(i).getString("date"),
                            dataArray.getJSONObject(i).getString("start_time"),
                            dataArray.getJSONObject(i).getString("end_time"),
                            dataArray.getJSONObject(i).getString("description"),
                            dataArray.getJSONObject(i).getString("status")
                    );
                    if (map.containsKey(obj.date)) {
                        ArrayList<matchMakingCommonTimeSlot> tempArray = map.get(obj.date);
                        tempArray.add(obj);
                        map.put(obj.date, tempArray);
                    }
                }
                // Opens the dialog only after every slot is parsed; a JSON error lands in the
                // catch below and shows nothing.
                displayTimeSlotPopUp(map, dateList);
            } else {
                //handle error
                Toast.makeText(mContext,
                        mContext.getString(R.string.error_get_common_time_slot),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void displayTimeSlotPopUp(final HashMap<String, ArrayList<matchMakingCommonTimeSlot>> map, ArrayList<String> dateList) {

        LayoutInflater factoryUpdate = LayoutInflater.from(getActivity());
        // The dialog layout is inflated without a parent because AlertDialog supplies its own
        // container.
        final View alertLayoutUpdate = factoryUpdate.inflate(R.layout.pop_social_matching_time_slot_detail, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(alertLayoutUpdate);

        // The send area is stored statically and starts disabled; updateSendLayout colors and
        // enables it once a slot is chosen.
        sendLayout = (LinearLayout) alertLayoutUpdate.findViewById(R.id.pop_match_time_slot_action_layout);
        sendLayout.setEnabled(false);
        editTextMessage = (EditText) alertLayoutUpdate.findViewById(R.id.pop_social_matching_message_editText);

        // Exhibitors see a hint asking for a meeting point, matching the rule enforced when
        // sending.
        if(attendeeBadgeName.toLowerCase().equals("Exhibitor".toLowerCase())){
            editTextMessage.setHint(mContext.getString(R.string.exhibitor_making_not_hints));
        }

        LinearLayout viewPagerCountDots = (LinearLayout) alertLayoutUpdate.findViewById(R.id.match_making_view_pager_count_dots);
        ViewPager discountViewPager = (ViewPager) alertLayoutUpdate.findViewById(R.id.match_making_time_slot_pager);
        // One pager page per date, built from the grouped map and the ordered date list.
        MatchMakingTimeSlotPopUpPagerAdapter mMatchMakingTimeSlotPopUpPagerAdapte = new MatchMakingTimeSlotPopUpPagerAdapter(mContext, map, dateList, getActivity());
        // Must run before any page change, because the listener below indexes the static dots
        // array that this call creates.
        setupIndicator(viewPagerCountDots, dateList, mContext);
        discountViewPager.setAdapter(mMatchMakingTimeSlotPopUpPagerAdapte);
        discountViewPager.setCurrentItem(0);
        discountViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Clears every dot and highlights the selected page; page index i matches the dot
                // index because both come from dateList.
                for (int k = 0; k < dotsCount; k++) {
                    dots[k].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.nonselecteditem_dot));
                }
                dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        alert.setCancelable(true);
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        // Sending needs a chosen slot. An empty message is sent as the text "null", and exhibitors
        // may not send it.
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTimeSlot != null) {

                    String remark = "";

                    if (editTextMessage.getText().toString().length() > 0) {
                        remark = editTextMessage.getText().toString();
                    } else {
                        // An exhibitor who types the word null is treated like an empty message
                        // and gets the meeting-point toast.
                        remark = "null";
                    }
                    if(attendeeBadgeName.toLowerCase().equals("Exhibitor".toLowerCase())){
                        if(remark.equals("null")){
                            Toast.makeText(mContext,
                                    "Please key in your meeting point",
                                    Toast.LENGTH_SHORT).show();
                        }else{
                            // The dialog closes only after the request has started; on the
                            // exhibitor-without-message path it stays open so the user can type.
                            createNewAppointment(remark);
                            alertDialog.dismiss();
                        }
                    }else{
                        createNewAppointment(remark);
                        alertDialog.dismiss();
                    }
                }
            }
        });
    }

    private void createNewAppointment(String remark) {

        // Without a chosen receiver no request is started and the user gets no feedback.
        if (selectedMatchMakingAttendeeObj != null) {
            Intent iService = new Intent(mContext,
                    HttpRequestService.class);
            // The result comes back as the submit broadcast, which ResponseReceiver turns into a
            // success or error toast.
            iService.setAction("submit_match_making");
            iService.putExtra("requestor_id", selectedAttendeeId);
            iService.putExtra("receiver_id", selectedMatchMakingAttendeeObj.id);
            iService.putExtra("schedule_id", selectedTimeSlot.timeSlotId);
            iService.putExtra("type", "online-diary");
            iService.putExtra("event_id", selectedEventId);
            iService.putExtra("remark", remark);
            mContext.startService(iService);
        }
    }

    /**
     * Reads the badge name from the first event row for the signed-in attendee; with no matching
     * row, attendeeBadgeName keeps its previous value.
     */
    public void getAttendeeRegType() {

        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        Cursor c = eventDBAdapter.getRowByAttendeeId(selectedAttendeeId);
        if (c.moveToFirst()) {
            //34:badge name
            attendeeBadgeName =  c.getString(34);
        }
        c.close();
        eventDBAdapter.close();

    }

    /**
     * Static indicator dots shared by setupIndicator and the pager listener; each new time-slot
     * dialog replaces them.
     */
    private static ImageView[] dots;
    private static int dotsCount;

    /**
     * Adds one dot per date and highlights the first. For example, three dates give three dots
     * with index 0 selected, while zero dates give none.
     */
    private static void setupIndicator(LinearLayout viewPagerCountDots, ArrayList<String> dateList, Context context) {
        dotsCount = dateList.size();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            viewPagerCountDots.addView(dots[i], params);
        }
        if (dots.length > 0) {
            dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selecteditem_dot));
        }
    }

    /**
     * Static so that the static updateSendLayout can reach the send area of the most recent
     * time-slot dialog.
     */
    static LinearLayout sendLayout;
    EditText editTextMessage;

    /**
     * Must be called only after displayTimeSlotPopUp has set sendLayout; it applies the theme
     * color, or a default green, and enables sending.
     */
    public static void updateSendLayout() {
        if (!EventDetailActivity.themeColor.equals("null")) {
            sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
        }
        sendLayout.setEnabled(true);
    }

    /**
     * Rebuilds every list from the stored JSON, so each parse discards the earlier list, filter
     * results and registration types.
     */
    private void generateMatchMakingAttendee(String json) {
        matchMakingAttendeeObjs = new ArrayList<>();
        matchMakingAppointmentObjs = new ArrayList<>();
        regTypeList = new ArrayList<>();
        filteredAttendeesListByTheme = new ArrayList<>();
        regTypeList.add("Show All");

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Any code other than "200" leaves the lists empty, which ends in the empty-state
            // branch below.
            if (jsonObject.getString("code").equals("200")) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                JSONArray eventAttendees = jsonData.getJSONArray("event_attendees");
                for (int i = 0; i < eventAttendees.length(); i++) {
                    // A malformed attendee entry is skipped on its own while the rest of the list
                    // still loads.
                    try {
                        JSONObject eventAttendee = eventAttendees.getJSONObject(i).getJSONObject("EventAttendee");
                        JSONObject regType = eventAttendees.getJSONObject(i).getJSONObject("RegistrantType");
                        matchMakingAttendeeObj obj =
                                new matchMakingAttendeeObj(eventAttendee.getString("id"),
                                        eventAttendee.getString("email"),
                                        eventAttendee.getString("salutation"),
                                        eventAttendee.getString("first_name"),
                                        eventAttendee.getString("middle_name"),
                                        eventAttendee.getString("last_name"),
                                        eventAttendee.getString("company_name"),
                                        eventAttendee.getString("position"),
                                        eventAttendee.getString("work_number"),
                                        eventAttendee.getString("mobile_number"),
                                        eventAttendee.getString("receive_request_in_social_matching"),
                                        eventAttendee.getString("photo"),
                                        regType.getString("registrant_type")
                                );
                        matchMakingAttendeeObjs.add(obj);
                        // Uses the same folding as attachAdapter, so for example "Trade Visitors
                        // (Local)" is listed as "Trade Visitors".
                        if(obj.regType.toLowerCase().contains("buyer")){
                            if(!regTypeList.contains("Buyer")){
                                regTypeList.add("Buyer");
                            }
                        }else if(obj.regType.toLowerCase().contains("trade visitors")){
                            if(!regTypeList.contains("Trade Visitors")){
                                regTypeList.add("Trade Visitors");
                            }
                        }else{
                            if(!regTypeList.contains(obj.regType)){
                                regTypeList.add(obj.regType);
                            }
                        }
                        // Adding each attendee here makes search start from the full list until
                        // the filter dialog replaces it.
                        filteredAttendeesListByTheme.add(obj);

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress indicators are stopped even when parsing failed, so the screen never stays
        // in a loading state.
        progressBar.setVisibility(View.INVISIBLE);
        onRefreshComplete();
        if (matchMakingAttendeeObjs.size() > 0) {
            // The adapter is attached only when attendees exist; otherwise the old views are
            // cleared and the empty-state text is shown.
            Collections.sort(matchMakingAttendeeObjs, new CompareName(true));
            adapter = new MatchMakingMainAdapter(matchMakingAttendeeObjs, selectedEventId, getActivity(), selectedAttendeeId);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = new MatchMakingMainAdapter(matchMakingAttendeeObjs, selectedEventId, getActivity(), selectedAttendeeId);
            recyclerView.removeAllViews();
            textViewEmptyAttendee.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true reports every menu selection as handled, so the activity's own handling
        // is not reached for items shown by this fragment.
        return true;
    }

}
