/*
 * Shows one event's exhibitors in a sticky-header list, fed from a local database and refreshed
 * from a server through background services and local broadcasts. onStart calls attachAdapter,
 * which reads the database into exhibitorListingObjList. If there are no rows, it starts
 * HttpRequestService_v2 instead. ResponseReceiver takes the server reply, passes a status "200"
 * payload to StorageService_v2, and after the storage success broadcast clears the list and calls
 * attachAdapter(false) to reload from the database. The search box filters that same in-memory
 * list, and a non-empty list stops later onStart calls from reading the database again.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.LocalVariable_V2.exhibitorListingObj;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService_v2;
import com.quaverix.isi.storage_v2.ExhibitorListingDBAdapter_v2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class ExhibitorListingFragment2 extends Fragment
{
    View rootView;
    Context mContext;
    private String eventID;
    RecyclerView recyclerViewExhibitorListing;
    TextView textViewEmptyListing;
    SwipeRefreshLayout swipeRefreshLayoutExhibitorListing;
    ProgressBar loadingProgressBar;
    /**
     * Stays null until setupAdapter finds at least one row, so the search listeners check it
     * before touching the list.
     */
    ExhibitorListingAdapter2 exhibitorListingAdapter;
    FloatingActionButton floatingActionButtonFilter;
    ResponseReceiver mResponseReceiver;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    /**
     * Full unfiltered exhibitor list shared by loading, search and refresh; attachAdapter treats a
     * non-empty list as already loaded and skips the database.
     */
    List<LocalVariable_V2.exhibitorListingObj> exhibitorListingObjList = new ArrayList<>();

    /**
     * Overwritten in onCreate by the "type" argument and later forwarded to the storage service as
     * its "type" extra.
     */
    String selectedMenuString = "exhibitor";
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;

    SearchView searchView;
    /**
     * While true, typing filters the list and pull-to-refresh is disabled; losing search focus
     * sets it back to false.
     */
    boolean isSearchMode = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application context is used for receiver registration, service starts, strings and
        // toasts throughout the fragment.
        mContext = getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        // A missing eventId argument becomes the literal string "null", which is then used for the
        // database query and the service requests.
        eventID = bundle.getString("eventId", "null");
        selectedMenuString = bundle.getString("type");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) bundle.getSerializable("object");
        // One receiver instance is registered for four actions, two for server replies and two for
        // storage results, and onReceive branches on the action.
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.quaverix.itbasia.REQUEST_EXHIBITOR_LISTING_V2");
        IntentFilter mStatusIntentFilter1 = new IntentFilter(
                "com.quaverix.itbasia.STORE_EXHIBITOR_LISTING_V2");
        IntentFilter mStatusIntentFilter2 = new IntentFilter(
                "com.quaverix.itbasia.REQUEST_EXHIBITOR_LISTING_FILTER");
        IntentFilter mStatusIntentFilter3 = new IntentFilter(
                "com.quaverix.itbasia.STORE_EXHIBITOR_LISTING_FILTER_V2");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter1);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter2);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter3);

        // Without this call the framework never calls onCreateOptionsMenu, so no search item would
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy()
    {
        // Unregistering the single receiver instance removes it from all four filters registered
        // in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.exhibitor_listing_fragment, container, false);
        recyclerViewExhibitorListing = rootView.findViewById(R.id.exhibitor_listing_recycle_view);
        textViewEmptyListing = rootView.findViewById(R.id.exhibitor_listing_empty_text_view);
        swipeRefreshLayoutExhibitorListing = rootView.findViewById(R.id.swipe_refresh_exhibitor_listing);
        loadingProgressBar = rootView.findViewById(R.id.exhibitor_listing_progress_bar);
        floatingActionButtonFilter = rootView.findViewById(R.id.exhibitor_listing_filter_action_button);
        // The filter button starts hidden; its click handler in setupUI does nothing.
        floatingActionButtonFilter.hide();
        // The drawer and its list are looked up in the host activity, so that activity's layout
        // must contain both ids; onPrepareOptionsMenu depends on them.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);
        // Runs before onStart, so the views are configured before attachAdapter first fills them.
        setupUI(savedInstanceState);

        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every return to the foreground, but the database is read only while
        // exhibitorListingObjList is still empty.
        attachAdapter(true); //FROM DB or REQUEST from SERVER
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        // The SearchView is the action view of the inflated menu item, and the focus listener
        // below collapses that same item.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearchMode = true;
                String headline = getString(R.string.exhibitor_search_placeholder, mContext.getString(R.string.exhibitor_seach_placeholder_default));
                SpannableString searchHint = new SpannableString(headline);
                // The hint is drawn at 75% of the normal text size, and the span covers the whole
                // string from index 0 to its length.
                searchHint.setSpan(new RelativeSizeSpan(0.75f), 0, headline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchView.setQueryHint(searchHint);

                if (exhibitorListingAdapter != null) {
                    // Opening search first restores the full list in the adapter, so filtering
                    // always starts from every exhibitor.
                    exhibitorListingAdapter.animateTo(exhibitorListingObjList);
                    recyclerViewExhibitorListing.scrollToPosition(0);
                    // isSearchMode was just set to true, so this disables pull-to-refresh while
                    // search is open.
                    swipeRefreshLayoutExhibitorListing.setEnabled(!isSearchMode);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to SearchView's default handling,
                // because filtering already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (isSearchMode && exhibitorListingAdapter != null) {
                    // Each keystroke filters the full cached list rather than the last result, so
                    // deleting characters widens the matches again.
                    List<exhibitorListingObj> filteredModelList = searchResultByName(exhibitorListingObjList, newText);
                    exhibitorListingAdapter.setExhibitorListingObjs(filteredModelList);
                    recyclerViewExhibitorListing.scrollToPosition(0);
                    // With zero matches the empty-list message takes the place of the blank list.
                    if (filteredModelList.size() == 0) {
                        textViewEmptyListing.setVisibility(View.VISIBLE);
                    } else {
                        textViewEmptyListing.setVisibility(View.GONE);
                    }
                }

                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves the search field, the action view collapses and
                // pull-to-refresh is enabled again.
                if (!hasFocus) {
                    MenuItem searchItem = menu.findItem(R.id.action_search);
                    searchItem.collapseActionView();
                    isSearchMode = false;
                    ExhibitorListingAdapter2 oldAdapter = exhibitorListingAdapter;
                    swipeRefreshLayoutExhibitorListing.setEnabled(!isSearchMode);

                }
            }
        });

    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        // The search item is hidden whenever the drawer is open over the content.
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Case-insensitive substring match on boothName, falling back to description when that is
     * non-null, and each item is added at most once. For example, the query "Hall" becomes "hall"
     * and matches boothName "Main Hall B". An empty query returns a copy of the whole list.
     */
    private ArrayList<exhibitorListingObj> searchResultByFilter(List<exhibitorListingObj> exhibitorListingObjList, String query) {
        query = query.toLowerCase();
        ArrayList<exhibitorListingObj> filteredModelList = new ArrayList<>();
        if (query.length() == 0) {
            // an empty query matches everything
            return new ArrayList<>(exhibitorListingObjList);
        }
        for (exhibitorListingObj desiredObjList : exhibitorListingObjList) {
            if (desiredObjList.boothName.toLowerCase().contains(query.toLowerCase())) {
                filteredModelList.add(desiredObjList);
            } else if (desiredObjList.description != null && desiredObjList.description.toLowerCase().contains(query.toLowerCase())) {
                filteredModelList.add(desiredObjList);
            }
        }

        return filteredModelList;
    }

    /**
     * Same matching as searchResultByFilter but on companyName, used by onQueryTextChange. For
     * example, "tech" keeps an exhibitor named "Acme Tech" and also one whose description mentions
     * "technology".
     */
    private ArrayList<exhibitorListingObj> searchResultByName(List<exhibitorListingObj> exhibitorListingObjList, String query) {
        query = query.toLowerCase();
        ArrayList<exhibitorListingObj> filteredModelList = new ArrayList<>();
        if (query.length() == 0) {
            // an empty query matches everything
            return new ArrayList<>(exhibitorListingObjList);
        }
        for (exhibitorListingObj desiredObjList : exhibitorListingObjList) {
            if (desiredObjList.companyName.toLowerCase().contains(query.toLowerCase())) {
                filteredModelList.add(desiredObjList);
            } else if (desiredObjList.description != null && desiredObjList.description.toLowerCase().contains(query.toLowerCase())) {
                filteredModelList.add(desiredObjList);
            }
        }

        return filteredModelList;
    }

    private void setupUI(Bundle savedInstanceState)
    {
        textViewEmptyListing.setText(getResources().getString(R.string.empty_exhibitor_list));

        // EventDetailActivity.themeColor holds the string "null" when no theme is set, otherwise a
        // value for Color.parseColor.
        if (!EventDetailActivity.themeColor.equals("null")) {
            loadingProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.MULTIPLY);
        } else {
            loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.MULTIPLY);
        }

        floatingActionButtonFilter.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));
        if (!EventDetailActivity.themeColor.equals("null")) {
            floatingActionButtonFilter.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(EventDetailActivity.themeColor)));
        } else {
            floatingActionButtonFilter.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.base_color)));
        }
        floatingActionButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show filter not ready yet
            }
        });

        // The refresh spinner cycles through these four colours in order.
        swipeRefreshLayoutExhibitorListing.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        swipeRefreshLayoutExhibitorListing.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        // Without a network the spinner is stopped at once and a toast is shown.
                        // With a network, the refresh indicator stays on until attachAdapter runs
                        // after the stored data comes back, or until the request fails.
                        if (LocalUtil.isNetworkAvailable(mContext))
                        {
                            // The indicator stays on until attachAdapter or a failed reply calls
                            // onRefreshComplete.
                            swipeRefreshLayoutExhibitorListing.setRefreshing(true);
                            // The empty message is hidden while loading, and a failed reply shows
                            // it again.
                            textViewEmptyListing.setVisibility(View.GONE);
                            loadingProgressBar.setVisibility(View.VISIBLE);
                            requestExhibitorListing(); //get from server.
                        }
                        else
                        {
                            // Stops the spinner that the swipe gesture has already started.
                            onRefreshComplete();
                            Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // The sticky-header layout manager keeps each section's header pinned at the top while its
        // items scroll.
        recyclerViewExhibitorListing.setLayoutManager(new StickyHeaderLayoutManager());
        if (!EventDetailActivity.themeColor.equals("null")) {
            // When a theme colour is set, this SRC_ATOP filter replaces the MULTIPLY filter set
            // earlier, so the spinner shows the flat theme colour.
            loadingProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        }

        recyclerViewExhibitorListing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) //down
                {
                    if (!isSearchMode)
                    {
                    }
                } else if (dy < 0) {
                    if (!isSearchMode)
                    {
                    }
                }
            }
        });
    }
    /**
     * The single place that stops the pull-to-refresh indicator; attachAdapter and every failed
     * reply call it.
     */
    private void onRefreshComplete()
    {
        swipeRefreshLayoutExhibitorListing.setRefreshing(false);
    }

    /**
     * With requestIfDbEmpty true, an empty database leads to a server request and an early return
     * without an adapter. With false, an empty database just shows the empty message. After
     * storing, the receiver calls this with false, so an empty server result cannot start endless
     * requests.
     */
    private void attachAdapter(boolean requestIfDbEmpty) //true -- request data from server, false -- do not request data from server.
    {
        // Loading and refresh indicators are cleared first, and the branches below turn them back
        // on only when a new request starts.
        textViewEmptyListing.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
        onRefreshComplete();
        // A non-empty list skips the database, so a fragment that restarts keeps its loaded list.
        // The receiver empties the list to force a fresh read.
        if (exhibitorListingObjList.size() == 0) //do not re-get data from database onStart() again.
        {
            exhibitorListingObjList = new ArrayList<>();
            ExhibitorListingDBAdapter_v2 dbAdapter = new ExhibitorListingDBAdapter_v2(mContext);
            dbAdapter.open();
            // Only rows for this event's ID are read from the local table.
            Cursor cursor = dbAdapter.getExhbitorListingByEventId(eventID);
            if (cursor.getCount() == 0 && requestIfDbEmpty) // no data
            {
                if (LocalUtil.isNetworkAvailable(mContext))
                {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    textViewEmptyListing.setVisibility(View.GONE);
                    requestExhibitorListing(); //get from server.
                }
                else
                {
                    onRefreshComplete();
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

                // The cursor and database are closed here because the early return skips the
                // closing calls further down.
                cursor.close();
                dbAdapter.close();
                return;
            }
            else
            {
                // Reached only when requestIfDbEmpty is false: the database has no rows and no
                // request is wanted.
                if (cursor.getCount() == 0)
                {
                    textViewEmptyListing.setVisibility(View.VISIBLE);
                }
                else if (cursor.moveToFirst())
                {
                    // Each row becomes one exhibitorListingObj filled from four columns read by
                    // fixed index constants. The list keeps database order.
                    do
                    {
                        exhibitorListingObj exhibitorListingObj = new exhibitorListingObj();
                        exhibitorListingObj.setCompanyName(cursor.getString(ExhibitorListingDBAdapter_v2.COL_COMPANY_NAME));
                        exhibitorListingObj.setId(cursor.getString(ExhibitorListingDBAdapter_v2.COL_EXHIBITOR_LISTING_ID));
                        exhibitorListingObj.setCompanyDescription(cursor.getString(ExhibitorListingDBAdapter_v2.COL_COMPANY_DESCRIPTION));
                        exhibitorListingObj.setCompanyLogo(cursor.getString(ExhibitorListingDBAdapter_v2.COL_COMPANY_LOGO));
                        exhibitorListingObjList.add(exhibitorListingObj);
                    }
                    while (cursor.moveToNext());
                }
            }

            cursor.close();
            dbAdapter.close();
        }

        // Runs on both the cached and the freshly read paths, so each call builds a new adapter.
        setupAdapter();

        setupFilterDetail();
    }

    /**
     * Creates a fresh adapter over the shared list and gives it the context, menu object, event
     * ID, header colour and activity before attaching it. An empty list attaches nothing and shows
     * the empty message.
     */
    private void setupAdapter()
    {
        if (exhibitorListingObjList.size() > 0)
        {
            exhibitorListingAdapter = new ExhibitorListingAdapter2();
            exhibitorListingAdapter.setExhibitorListingObjs(exhibitorListingObjList);
            exhibitorListingAdapter.setContext(mContext);
            exhibitorListingAdapter.setEventMenuObj(eventMenuObj);
            exhibitorListingAdapter.setSelectedEventId(eventID);
            // The theme colour is passed as the raw string, so the adapter also receives "null"
            // when no theme is set.
            exhibitorListingAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
            exhibitorListingAdapter.setActivity(getActivity());
            recyclerViewExhibitorListing.setAdapter(exhibitorListingAdapter);
        }
        else
        {
            textViewEmptyListing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fire-and-forget. The receiver expects the reply as the REQUEST_EXHIBITOR_LISTING_V2
     * broadcast with the JSON in the REQUEST_RESULT_V2 extra.
     */
    private void requestExhibitorListing()
    {
        Intent httpRequestIntent = new Intent(mContext, HttpRequestService_v2.class);
        httpRequestIntent.setAction("get_exhibitor_listing_v2");
        httpRequestIntent.putExtra("eventId", eventID);
        mContext.startService(httpRequestIntent);
    }

    private void storeExhibitorListing(String result)
    {
        Intent storageIntent = new Intent(mContext, StorageService_v2.class);
        storageIntent.setAction("storeExhibitorListing");
        storageIntent.putExtra("eventId", eventID);
        storageIntent.putExtra("type", selectedMenuString);
        // The JSON goes through a static field instead of an Intent extra. It must be assigned
        // before startService so the service can read it.
        LocalVariable_V2.exhibitorListingResult = result;
        mContext.startService(storageIntent);
    }

    /**
     * Works like requestExhibitorListing, but with the filter action. The receiver handles the
     * reply in its REQUEST_EXHIBITOR_LISTING_FILTER branch.
     */
    private void requestExhibitorListingFilter()
    {
        Intent httpRequestIntent = new Intent(mContext, HttpRequestService_v2.class);
        httpRequestIntent.setAction("get_exhibitor_listing_filter_v2");
        httpRequestIntent.putExtra("eventId", eventID);
        mContext.startService(httpRequestIntent);
    }

    private void storeExhibitorListingFilter(String result)
    {
        Intent storageIntent = new Intent(mContext, StorageService_v2.class);
        storageIntent.setAction("storeExhibitorListingFilter");
        storageIntent.putExtra("eventId", eventID);
        // As in storeExhibitorListing, the payload goes through a static field set before the
        // service starts.
        LocalVariable_V2.exhibitorListingFilterResult = result;
        mContext.startService(storageIntent);
    }

    private void setupFilterDetail()
    {

    }

    private void showFilterDialog() {

    }


    /**
     * Handles both stages of the refresh chain: server replies start storage, and successful
     * storage reloads the list from the database.
     */
    private class ResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.quaverix.itbasia.REQUEST_EXHIBITOR_LISTING_V2"))
            { //GET DATA FROM SERVER COMPLETE.
                // The reply is parsed as JSON and its "status" field is compared as the string
                // "200". Any other status, or a parse failure, hides the spinner, shows the empty
                // message and stops the refresh.
                String jsonObjectStr = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                try
                {
                    JSONObject jsonObject = new JSONObject(jsonObjectStr);
                    String statusResult = jsonObject.getString("status");
                    if (statusResult.equals("200"))
                    {
                        //STORE, then Query DB and setup adapter.
                        storeExhibitorListing(jsonObjectStr);
                    }
                    else
                    {
                        loadingProgressBar.setVisibility(View.GONE);
                        textViewEmptyListing.setVisibility(View.VISIBLE);
                        onRefreshComplete();
                    }
                }
                catch (JSONException e)
                {
                    loadingProgressBar.setVisibility(View.GONE);
                    textViewEmptyListing.setVisibility(View.VISIBLE);
                    onRefreshComplete();
                }
            }
            else if (intent.getAction().endsWith("com.quaverix.itbasia.REQUEST_EXHIBITOR_LISTING_FILTER"))
            { //GET FILTER NAME from SERVER COMPLETE.
                String jsonObjectStr = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                try
                {
                    JSONObject jsonObject = new JSONObject(jsonObjectStr);
                    String statusResult = jsonObject.getString("status");
                    if (statusResult.equals("200"))
                    {
                        //STORE, then Query DB and setup adapter.
                        storeExhibitorListingFilter(jsonObjectStr);
                    }
                    else
                    {
                        loadingProgressBar.setVisibility(View.GONE);
                        attachAdapter(false);
                    }
                }
                catch (JSONException e)
                {
                    loadingProgressBar.setVisibility(View.GONE);
                    attachAdapter(false);
                }
            }
            else if (intent.getAction().equals("com.quaverix.itbasia.STORE_EXHIBITOR_LISTING_V2"))
            {
                String storageResult = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                // Only the exact result "store_success" triggers a reload.
                if (storageResult.equals("store_success"))
                {
                    // Emptying the cached list gets past attachAdapter's guard so it rereads the
                    // database. Passing false stops an empty result from starting another request.
                    exhibitorListingObjList = new ArrayList<>();
                    attachAdapter(false);
                }
            }
            else if (intent.getAction().equals("com.quaverix.itbasia.STORE_EXHIBITOR_LISTING_FILTER_V2"))
            {
                String storageResult = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                if (storageResult.equals("store_success"))
                {
                    // This path keeps the current list, so if it is non-empty attachAdapter
                    // rebuilds the adapter without rereading the database.
                    attachAdapter(false);
                }
            }
        }
    }
}
