/*
 * Shows one event's exhibitors in a sticky-header list, built from the local exhibitor database
 * and refreshed over the network through a chain of service calls. On start the list is read from
 * stored rows; if the event has none, it asks the HTTP service for them. Replies arrive as local
 * broadcasts to one receiver, which passes the exhibitor JSON to the storage service and, when
 * storage succeeds, asks for the attendee's appointments, writes their times into the database and
 * rebuilds the list. Both database adapters and the receiver are set up in onCreate and released
 * in onDestroy, so they last for the whole fragment.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.BoothDBAdapter;
import com.quaverix.isi.storage.ExhibitorDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class ExhibitorFragmentOri extends Fragment {
    /**
     * Bundle key under which onSaveInstanceState stores the current layout-manager type.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used when setRecyclerViewLayoutManager picks the grid layout.
     */
    private static final int SPAN_COUNT = 2;

    protected RecyclerView exhibitorRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Type last applied by setRecyclerViewLayoutManager; written to the saved state.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;
    private TextView textViewEmptyExhibitorList;

    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;

    public static String result;

    private String selectedEventId ;
    /**
     * Attendee id from the fragment arguments, sent with the appointment request; being static, it
     * is shared by all instances and the latest onCreate overwrites it.
     */
    public static String selectedAttendeeId;

    /**
     * Application context taken in onCreate; every service start, receiver registration, database
     * adapter and toast in this class uses it.
     */
    private Context mContext;
    /**
     * One receiver handles all three actions; the single unregister call in onDestroy removes all
     * three of its filters.
     */
    ResponseReceiver mResponseReceiver;

    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The arguments bundle is required, because a null bundle makes the next line throw; the
        // two keys must match what the creator of this fragment stores.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("attendee_id");

        // Action whose broadcast carries the exhibitor-list JSON that ResponseReceiver parses.
        IntentFilter mstatusIntentFilter = new IntentFilter(
                "com.quaverix.itbasia.GET_EXHIBITOR");

        // Action whose broadcast carries the storage service's result for the stored exhibitor
        // data.
        IntentFilter mStorageIntent = new IntentFilter(
                "com.quaverix.itbasia.STORE_EXHIBITOR_INFO");

        // Action whose broadcast carries the appointment JSON for this attendee.
        IntentFilter appointIntent = new IntentFilter(
                "com.quaverix.itbasia.GET_EXHIBITOR_APPOINTMENT");
        mResponseReceiver = new ResponseReceiver();

        // Registering here and unregistering in onDestroy keeps the receiver active while the
        // fragment is stopped, so a late reply still updates the database and the list.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                mstatusIntentFilter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                mStorageIntent);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                appointIntent);
        // attachAdapter queries these adapters from onStart, so they must be opened before the
        // first onStart.
        openDB();
    }

    @Override
    public void onStart(){
        super.onStart();

        // The list is rebuilt from the database on every start; true allows a network request when
        // the event has no stored exhibitor rows.
        attachAdapter(true);

    }

    @Override
    public void onResume(){
        super.onResume();

        mTracker.setScreenName("ExhibitorFragmentOri");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching; the fragment manager adds the returned view to
        // the container.
        View rootView = inflater.inflate(R.layout.exhibitor_fragment, container, false);

        textViewEmptyExhibitorList = (TextView) rootView.findViewById(R.id.empty_exhibitor_list_tv);
        textViewEmptyExhibitorList.setText(getResources().getString(R.string.empty_exhibitor_list));

        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout)
                        rootView.findViewById(R.id.exhibitor_list_swipe_refresh);

        // The refresh spinner cycles through these four colours.
        exhibitorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        exhibitorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts the request chain only when the network is available; otherwise
                // the spinner stops at once, a toast is shown, and the list keeps its current
                // contents.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    exhibitorSwipeRefreshLayout.setRefreshing(true);
                    // The empty message is hidden while loading; the receiver shows it again when
                    // the reply is empty or storage fails.
                    textViewEmptyExhibitorList.setVisibility(View.GONE);
                    requestExhibitor();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        exhibitorRecyclerView = (RecyclerView) rootView.findViewById(R.id.exhibitor_recycle_view);

        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();

        exhibitorRecyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    /**
     * Swaps between grid and linear layout managers while keeping the first fully visible item in
     * view.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (exhibitorRecyclerView.getLayoutManager() != null) {
            // The cast requires the current manager to be a LinearLayoutManager or a subclass such
            // as GridLayoutManager.
            scrollPosition = ((LinearLayoutManager) exhibitorRecyclerView.getLayoutManager())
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
            // Any other type falls back to the linear layout.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        exhibitorRecyclerView.setLayoutManager(mLayoutManager);
        exhibitorRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Asks the HTTP service for this event's exhibitors with booth cells; the reply is handled in
     * the GET_EXHIBITOR branch of ResponseReceiver.
     */
    private void requestExhibitor() {
        Intent serviceIntent = new Intent(mContext, HttpRequestService.class);
        serviceIntent.setAction("com.quaverix.event.get_event_exhibitor_with_booth_cells");
        serviceIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(serviceIntent);
    }

    /**
     * Both adapters stay open until closeDB runs in onDestroy.
     */
    private void openDB() {
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();

        boothDB = new BoothDBAdapter(mContext);
        boothDB.open();
    }

    private void closeDB() {
        exhibitorDB.close();
        boothDB.close();
    }

    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds the list from the database: it reads the event's exhibitor rows, looks up each
     * exhibitor's detail row, sorts the results and sets a new adapter. fromOnStart true allows a
     * network request when no rows exist. The receiver passes false, so an empty result after a
     * refresh shows the empty message and does not request again.
     */
    private void attachAdapter(boolean fromOnStart) {

        ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<>();
        LocalVariable.exhibitorObj loadExhibitor;

        // These are reassigned from each detail row before use, so their starting empty strings
        // never reach an exhibitor object.
        String exhibitorName = "", exhibitorDescription = "", exhibitorLogo = "", exhibitorId = "", exhibitorAppointmentTime = "",
                type = "", typeId = "", typeOrder = "";

        // This cursor is closed on both exits, the early return and the end of the method.
        Cursor exhibitorEventRow = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);

        // Example: on the first open of an event with no stored rows and the network up, the
        // spinner shows, the request is sent and the method returns without an adapter; the list
        // is filled later, when the appointment broadcast calls attachAdapter(false).
        if(exhibitorEventRow.getCount() == 0 && fromOnStart){
            if (LocalUtil.isNetworkAvailable(mContext)) {
                exhibitorSwipeRefreshLayout.setRefreshing(true);
                requestExhibitor();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

            exhibitorEventRow.close();
            return;
        }

        if (exhibitorEventRow.moveToFirst()) {
            do {
                String exhibitorEId = exhibitorEventRow.getString(ExhibitorDBAdapter.COL_EXHIBITOR_EVENT_EXHIBITOR_ID);
                // Each exhibitor id from the event rows is looked up separately; an id with no
                // detail row is skipped, so the list can be shorter than the event row count.
                Cursor exhibitorInfo = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorEId);

                if (exhibitorInfo.moveToFirst()) {
                    exhibitorName = exhibitorInfo.getString(ExhibitorDBAdapter.COL_COMPANY_NAME);
                    exhibitorDescription = exhibitorInfo.getString(ExhibitorDBAdapter.COL_DESCRIPTION);
                    exhibitorId = exhibitorInfo.getString(ExhibitorDBAdapter.COL_EXHIBITOR_ID);
                    exhibitorLogo = exhibitorInfo.getString(ExhibitorDBAdapter.COL_LOGO);
                    exhibitorAppointmentTime = exhibitorInfo.getString(ExhibitorDBAdapter.COL_APPOINTMENT_DATE);
                    type = exhibitorInfo.getString(ExhibitorDBAdapter.COL_TYPE);
                    typeId = exhibitorInfo.getString(ExhibitorDBAdapter.COL_TYPE_ID);
                    typeOrder = exhibitorInfo.getString(ExhibitorDBAdapter.COL_TYPE_ORDER);

                    loadExhibitor = new LocalVariable.exhibitorObj(exhibitorName, exhibitorDescription, exhibitorId,
                            exhibitorLogo, exhibitorAppointmentTime, type, typeId, typeOrder, "0");
                    exhibitorObjs.add(loadExhibitor);
                }
                // Each detail cursor is closed inside the loop, so only one stays open at a time.
                exhibitorInfo.close();
            }
            while (exhibitorEventRow.moveToNext());
        }

        if (exhibitorObjs.size() > 0) {
            // Entries are ordered by the exhibitorObj name comparator, and each call sets a new
            // adapter, replacing any earlier one.
            Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareExhibitorName(false));
            ExhibitorAdapter2 exhibitorAdapter = new ExhibitorAdapter2();
            exhibitorAdapter.setExhibitors(exhibitorObjs);
            exhibitorAdapter.setmContext(mContext);
            exhibitorAdapter.setSelectedEventId(selectedEventId);
            exhibitorRecyclerView.setAdapter(exhibitorAdapter);
        } else {
            // With no entries, any adapter set by an earlier call stays in place and the empty
            // message is shown.
            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
        }

        exhibitorEventRow.close();
    }

    /**
     * Passes the raw exhibitor JSON to the storage service, both in the static
     * LocalVariable.exhibitorInfo and as the "type" extra; the result is handled in the
     * STORE_EXHIBITOR_INFO branch.
     */
    private void storeExhibitorInfo(String exhibitorObjJson) {
        Intent storageIntent = new Intent(mContext, StorageService.class);
        storageIntent.setAction("com.quaverix.event.storeExhibitorInfo");
        LocalVariable.exhibitorInfo = exhibitorObjJson;
        storageIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        storageIntent.putExtra("type", LocalVariable.exhibitorInfo);

        mContext.startService(storageIntent);
    }

    /**
     * Requests appointments for this event and the attendee id from the arguments; the reply is
     * handled in the GET_EXHIBITOR_APPOINTMENT branch.
     */
    private void getAppointmentInfo() {
        Intent appointIntent = new Intent(mContext, HttpRequestService.class);
        appointIntent.setAction("com.quaverix.event.get_event_exhibitor_appointment");
        appointIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        appointIntent.putExtra("attendee_id", selectedAttendeeId);

        mContext.startService(appointIntent);
    }

    /**
     * Drives the refresh chain in order: exhibitor list, then storage, then appointments, then the
     * list rebuild. Each failing step stops the spinner.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.quaverix.itbasia.GET_EXHIBITOR")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                try {
                    LocalVariable.exhibitorInfo = "";
                    // A reply that does not parse as a JSON object goes to the outer catch and is
                    // reported with the time-out toast.
                    JSONObject exhibitorRespond = new JSONObject(result);
                    try {
                        // Counts the keys of the "data" object. A missing or non-object "data"
                        // lands in the inner catch with the same result as zero keys. Example:
                        // {"data":{}} gives 0, so the spinner stops and the empty message shows.
                        int getExhibitorListLength = exhibitorRespond.getJSONObject("data").length();
                        if (getExhibitorListLength > 0) {
                            storeExhibitorInfo(result);
                        } else {
                            onRefreshComplete();
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        onRefreshComplete();
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_EXHIBITOR_INFO")) {
                String storageResult = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT");

                // Only "store_success" continues to the appointment request; any other result ends
                // the refresh with the empty message.
                if (storageResult.equals("store_success")) {
                    getAppointmentInfo();
                } else {
                    onRefreshComplete();
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.GET_EXHIBITOR_APPOINTMENT")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                JSONArray jsonArray;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    try {
                        jsonArray = jsonObject.getJSONArray("data");
                        // A separate adapter instance is used here and closed in finally, so it is
                        // released even when a JSON error stops the loop part-way; rows updated
                        // before the error keep their new dates.
                        ExhibitorDBAdapter ex = new ExhibitorDBAdapter(mContext);

                        ex.open();

                        try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry needs both "event_exhibitor_id" and "date_time"; a
                            // missing key throws and ends the loop at that entry.
                            String exhibitor_id = jsonArray.getJSONObject(i).getString("event_exhibitor_id");
                            String dateTime = jsonArray.getJSONObject(i).getString("date_time");

                            Cursor exhibitorRow = ex.getExhibitorRowByExhibitorId(exhibitor_id);

                            // Appointments whose exhibitor has no stored row are ignored; matches
                            // are updated by their row id.
                            if(exhibitorRow.moveToFirst()){
                                ex.updateExhibitorAppointDate(exhibitorRow.getLong(ExhibitorDBAdapter.COL_EXHIBITOR_ROWID), dateTime);
                            }

                            exhibitorRow.close();
                        }
                        } finally {
                            ex.close();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs whether or not parsing succeeded, so the list is rebuilt from whatever is
                // stored; false prevents another network request.
                attachAdapter(false);
                onRefreshComplete();
            }

        }
    }

    /**
     * Layout choices accepted by setRecyclerViewLayoutManager.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
}
