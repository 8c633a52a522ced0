/*
 * Lists the visible polls of one event, loaded from the local database and refreshed from the
 * server. onCreate reads the event and attendee ids from the arguments and registers a local
 * broadcast receiver for two results. attachAdapter(true) reads the stored polls; if none are
 * stored and the network is up, it starts HttpRequestService. The list result is then passed to
 * StorageService, and a successful store result makes attachAdapter(false) reload from the
 * database. The search menu filters the shown rows through PollingAdapter.animateTo, using the
 * full list kept in pollingObjs.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.PollingDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingFragment extends Fragment {

    CircularProgressView progressView;
    TextView textViewEmptyPolling;
    SearchView searchView;
    SwipeRefreshLayout swipeRefreshLayout;
    Context mContext;

    PollingAdapter adapter;
    /**
     * True only between a tap on the search icon and the search field losing focus;
     * onQueryTextChange filters only while it is set.
     */
    boolean isSearchMode = false;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final String KEY_LAYOUT_SCROLL_POS = "layout_scroll_pos";
    /**
     * Column count used when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;

    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    protected RecyclerView recyclerViewPollingList;

    /**
     * Holds every visible poll loaded from the database; search filters this list and never
     * changes it.
     */
    private ArrayList<LocalVariable.pollingObj> pollingObjs;

    String selectedEventId;
    String selectedAttendeeId;

    private ResponseReceiver mResponseReceiver;
    int scrollPosition;

    public PollingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for broadcast registration and unregistration and for
        // starting services, so both calls go through the same context.
        mContext = getActivity().getApplicationContext();

        // The fragment needs arguments carrying the selected event id; a missing arguments bundle
        // would throw here.
        Bundle basket = getArguments();
        selectedEventId = basket.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = basket.getString("com.quaverix.event.selectedAttendeeId");

        // One receiver handles both the list result from HttpRequestService and the store result
        // from StorageService, telling them apart by action.
        IntentFilter statusIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_POLLING_LIST");
        IntentFilter statusIntentFilter1 = new IntentFilter("com.quaverix.itbasia.STORE_POLLING_INFO");

        // Instantiates a new ResponseReceiver
        mResponseReceiver = new ResponseReceiver();
        // Registers the ResponseReceiver and its intent filters
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, statusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, statusIntentFilter1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.polling_fragment, container, false);
        pollingObjs = new ArrayList<>();
        // Needed so onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);

        progressView = rootView.findViewById(R.id.polling_progress_view);
        textViewEmptyPolling = rootView.findViewById(R.id.empty_polling_text_view);
        swipeRefreshLayout = rootView.findViewById(R.id.polling_swipe_refresh_view);
        recyclerViewPollingList = rootView.findViewById(R.id.polling_recycle_view);

        setupUI(savedInstanceState);

        // Passing true allows a network request when the database holds no polls for the event.
        attachAdapter(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver removes it for both intent filters.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search, menu);
        MenuItem mSearch = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(mSearch);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search first restores the full list, so any filtered view left from
                // before starts complete.
                isSearchMode = true;
                if (adapter != null) {
                    adapter.animateTo(pollingObjs);
                    recyclerViewPollingList.scrollToPosition(0);
                }

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to SearchView's default handling;
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters only while search mode is on. The flag is set by the search click and
                // cleared when the field loses focus, after the collapse has cleared the query.
                if (isSearchMode && adapter != null) {
                    final List<LocalVariable.pollingObj> filteredModelList = filter(pollingObjs, newText);
                    adapter.animateTo(filteredModelList);
                    recyclerViewPollingList.scrollToPosition(0);
                }
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search item and ends search mode.
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView(menu.findItem(R.id.action_search));
                    isSearchMode = false;
                }
            }
        });
    }

    void setupUI(Bundle savedInstanceState) {
        progressView.setColor(ContextCompat.getColor(mContext, R.color.forest_green));
        progressView.startAnimation();

        textViewEmptyPolling.setText(getString(R.string.empty_polling_list));

        swipeRefreshLayout.setColorSchemeResources(
                R.color.red,
                R.color.green,
                R.color.blue,
                R.color.orange);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh fetches from the server only when the network is up; otherwise
                // the spinner stops and a short message is shown.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    swipeRefreshLayout.setRefreshing(true);
                    textViewEmptyPolling.setVisibility(View.GONE);
                    requestPolling();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext
                            , getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());

        // A saved layout type and scroll position are used when present; otherwise the linear
        // layout is the default.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
            scrollPosition = savedInstanceState.getInt(KEY_LAYOUT_SCROLL_POS);

        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {

        if (recyclerViewPollingList.getLayoutManager() != null) {
            // The cast works for both choices, since GridLayoutManager extends
            // LinearLayoutManager; the first fully visible row is saved so the new manager can
            // scroll back to it.
            scrollPosition = ((LinearLayoutManager) recyclerViewPollingList.getLayoutManager())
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

        recyclerViewPollingList.setLayoutManager(mLayoutManager);
        // On first setup scrollPosition is 0 unless a saved position was restored.
        recyclerViewPollingList.scrollToPosition(scrollPosition);
    }

    private void onRefreshComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reads the event's polls from PollingDBAdapter and builds a new adapter from the visible
     * ones. The flag decides what an empty table does: true starts a server request and returns
     * early, while false falls through and shows the empty-list text. That stops a reload after a
     * successful store from starting another request.
     */
    private void attachAdapter(boolean cek) {
        PollingDBAdapter pollingDBAdapter = new PollingDBAdapter(mContext);
        pollingDBAdapter.open();

        pollingObjs = new ArrayList<>();
        Cursor cursor = pollingDBAdapter.getPollingByEventId(selectedEventId);

        if (cursor.getCount()==0) {
            if (cek){
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    progressView.startAnimation();
                    progressView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(true);

                    requestPolling();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext
                            , getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
                // The early return must close the cursor and database itself, because the closing
                // calls at the end are skipped.
                cursor.close();
                pollingDBAdapter.close();
                return;
            }
        }

        if (cursor.moveToFirst()) {
            do {
                // Only rows whose column 3 reads "true" are shown; columns 1, 2, 4 and 6 fill the
                // id, title, status and order.
                if (cursor.getString(3).equals("true")) {
                    LocalVariable.pollingObj pollingObj = new LocalVariable.pollingObj();
                    pollingObj.setId(cursor.getString(1));
                    pollingObj.setTitle(cursor.getString(2));
                    pollingObj.setIsVisible(cursor.getString(3));
                    pollingObj.setStatus(cursor.getString(4));
                    pollingObj.setOrder(cursor.getString(6));

                    pollingObjs.add(pollingObj);
                }

            } while (cursor.moveToNext());
        }

        if (pollingObjs.size() > 0) {
            // Sorted with ComparePollingOrder before the adapter copies the list, so the shown
            // order and the search order are the same.
            Collections.sort(pollingObjs, new LocalVariable.pollingObj.ComparePollingOrder(true));
            adapter = new PollingAdapter(pollingObjs, selectedEventId, selectedAttendeeId, getActivity());
            recyclerViewPollingList.setAdapter(adapter);
        } else {
            // No visible poll means no adapter is set and the empty text is shown.
            textViewEmptyPolling.setVisibility(View.VISIBLE);
        }

        onRefreshComplete();
        progressView.setVisibility(View.GONE);

        cursor.close();
        pollingDBAdapter.close();
    }

    void requestPolling() {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        // The request carries only the event id; HttpRequestService answers with the
        // GET_POLLING_LIST broadcast handled in ResponseReceiver.
        intent.setAction("com.micapps.event.GET_POLLING_LIST_ACTION");
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(intent);
    }

    void storePollingDetail(String detail) {
        Intent intent = new Intent(mContext, StorageService.class);
        intent.setAction("com.quaverix.event.storePollingInfo");
        // The poll data goes to StorageService through the static LocalVariable.pollingInfo, not
        // as an intent extra; only the event id is put in the intent.
        LocalVariable.pollingInfo = detail;
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(intent);
    }

    private List<LocalVariable.pollingObj> filter(List<LocalVariable.pollingObj> models, String
            query) {
        // Case-insensitive substring match on the trimmed title; e.g. query "Vote" keeps "  Best
        // vote " because "best vote" contains "vote". An empty query keeps every item.
        query = query.toLowerCase();

        final List<LocalVariable.pollingObj> filteredModelList = new ArrayList<>();
        for (LocalVariable.pollingObj model : models) {
            final String text = model.title.toLowerCase().trim();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The server reply is read as JSON, and only a non-empty "data" array goes on to
            // storage.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_POLLING_LIST")) {
                String detail = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                JSONArray array;
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(detail);
                    array = jsonObject.getJSONArray("data");
                    if (array.length() > 0) {
                        LocalVariable.pollingInfo = "";
                        storePollingDetail(detail);
                    } else {
                        // An empty reply stops the spinners and shows the empty text without
                        // changing the database.
                        progressView.setVisibility(View.INVISIBLE);
                        onRefreshComplete();
                        textViewEmptyPolling.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or has no "data" array is treated like an
                    // empty one.
                    progressView.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyPolling.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_POLLING_INFO")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT");
                if (result.equals("store_success")) {
                    // false makes the reload show the empty text rather than request again if no
                    // stored row is visible.
                    attachAdapter(false);
                } else {
                    // Any store result other than "store_success" is shown as an empty list.
                    progressView.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyPolling.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
