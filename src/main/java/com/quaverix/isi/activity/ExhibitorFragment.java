/*
 * Shows one event's exhibitors in a sticky-header list, built from the local database and
 * refreshed from the server through a chain of services and local broadcasts. On start,
 * attachAdapter reads the cached rows; if there are none, it asks HttpRequestService for the list
 * instead. A GET_EXHIBITOR reply is passed to StorageService. Its STORE_EXHIBITOR_INFO reply
 * starts an appointment request, and the GET_EXHIBITOR_APPOINTMENT reply writes appointment dates
 * into the database before the list is rebuilt with requests turned off. The database adapters and
 * the receiver are set up in onCreate and released in onDestroy, so both live for the whole
 * fragment lifetime.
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

public class ExhibitorFragment extends Fragment {

    protected RecyclerView exhibitorRecyclerView;

    /**
     * Opened in openDB during onCreate and closed in onDestroy; attachAdapter reads it on every
     * start, so it must stay open between those two calls.
     */
    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;
    /**
     * The application context, taken in onCreate and used for services, database adapters,
     * broadcasts and toasts.
     */
    private Context mContext;
    private String selectedEventId;

    /**
     * Static, so every instance shares it and the most recent onCreate overwrites it;
     * getAppointmentInfo sends it with the appointment request.
     */
    public static String selectedAttendeeId;
    public static String result;

    private TextView textViewEmptyExhibitorList;

    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    protected LayoutManagerType mCurrentLayoutManagerType;

    protected RecyclerView.LayoutManager mLayoutManager;

    private Tracker mTracker;

    /**
     * A single receiver handles all three actions and chooses its branch by the intent action.
     */
    ResponseReceiver mResponseReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // The fragment must be created with arguments; without a bundle the getString calls below
        // throw.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("attendee_id");

        // These three actions are the only ones the receiver is registered for, which the branches
        // in onReceive rely on.
        IntentFilter getExhibitorListIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_EXHIBITOR");
        IntentFilter storeExhibitorInfoIntentFilter = new IntentFilter("com.quaverix.itbasia.STORE_EXHIBITOR_INFO");
        IntentFilter getExhibitorAppointment = new IntentFilter("com.quaverix.itbasia.GET_EXHIBITOR_APPOINTMENT");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getExhibitorListIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, storeExhibitorInfoIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getExhibitorAppointment);

        // The databases are opened here, not in onStart, so they are already open when onStart
        // calls attachAdapter.
        openDB();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Passing true lets an empty cache start a network fetch; each start rereads the cache, so
        // data stored while the fragment was stopped shows up.
        attachAdapter(true);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Sends one screen-view hit each time the fragment resumes.
        mTracker.setScreenName("ExhibitorFragmentOri");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Both the adapters and the receiver are released here because they were acquired in
        // onCreate.
        closeDB();
        //---unregister the receiver---
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exhibitor_fragment, container, false);

        textViewEmptyExhibitorList = (TextView) rootView.findViewById(R.id.empty_exhibitor_list_tv);
        textViewEmptyExhibitorList.setText(getResources().getString(R.string.empty_exhibitor_list));


        //For swipe refresh layout
        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.exhibitor_list_swipe_refresh);
        exhibitorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        // A pull refresh always goes to the server, even when cached rows exist; the empty message
        // is hidden while loading, and offline the spinner is stopped and a toast is shown.
        exhibitorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    exhibitorSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptyExhibitorList.setVisibility(View.GONE);
                    requestExhibitor();
                }
                else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });


        exhibitorRecyclerView = (RecyclerView) rootView.findViewById(R.id.exhibitor_recycle_view);

        // Sticky headers group the exhibitors into sections.
        exhibitorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Starts the list fetch for the selected event; the receiver expects the reply as a
     * GET_EXHIBITOR broadcast carrying the response text.
     */
    private void requestExhibitor() {
        Intent requestExhibitorListIntent = new Intent(mContext, HttpRequestService.class);
        requestExhibitorListIntent.setAction("com.quaverix.event.get_event_exhibitor_with_booth_cells");
        requestExhibitorListIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(requestExhibitorListIntent);
    }

    private void openDB(){
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        boothDB = new BoothDBAdapter(mContext);
        boothDB.open();

    }

    private void closeDB(){
        exhibitorDB.close();
        boothDB.close();

    }

    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds the list by joining each exhibitor-event row of the selected event to its exhibitor
     * row. The flag prevents a loop: the rebuild after the appointment step passes false, so an
     * empty cache then shows the empty message instead of starting another fetch.
     */
    private void attachAdapter(boolean isOkToRequestExhibitor) {
        ArrayList<LocalVariable.exhibitorObj> exhibitorList = new ArrayList<LocalVariable.exhibitorObj>();
        Cursor exhibitorEventCursor = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);

        // This path closes the cursor itself because the return skips the close at the end of the
        // method.
        if (exhibitorEventCursor.getCount() == 0 && isOkToRequestExhibitor) {
            exhibitorEventCursor.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                exhibitorSwipeRefreshLayout.setRefreshing(true);
                requestExhibitor();
            }
            else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT)
                        .show();
            }

            return;
        }

        if (exhibitorEventCursor.moveToFirst()) {
            // These are declared outside the loop but fully reassigned for each matched row, so no
            // values carry over into the next object.
            String exhibitorIdInCaps = "";
            String exhibitorNameInCaps = "";
            String exhibitorDescription = "";
            String exhibitorLogo = "";
            String exhibitorAppointmentTime = "";
            String type = "";
            String typeId = "";
            String typeOrder = "";

            do {
                String exhibitorEventId = exhibitorEventCursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_EVENT_EXHIBITOR_ID);
                // The exhibitor id from the event row is the lookup key. An event row with no
                // matching exhibitor row adds nothing, so three event rows with one missing
                // exhibitor give a list of two.
                Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorEventId);
                if (exhibitorCursor.moveToFirst()) {
                    exhibitorNameInCaps = exhibitorCursor.getString(ExhibitorDBAdapter.COL_COMPANY_NAME);
                    exhibitorDescription = exhibitorCursor.getString(ExhibitorDBAdapter.COL_DESCRIPTION);
                    exhibitorIdInCaps = exhibitorCursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_ID);

                    exhibitorLogo = exhibitorCursor.getString(ExhibitorDBAdapter.COL_LOGO);
                    exhibitorAppointmentTime = exhibitorCursor.getString(ExhibitorDBAdapter.COL_APPOINTMENT_DATE);
                    type = exhibitorCursor.getString(ExhibitorDBAdapter.COL_TYPE);
                    typeId = exhibitorCursor.getString(ExhibitorDBAdapter.COL_TYPE_ID);
                    typeOrder = exhibitorCursor.getString(ExhibitorDBAdapter.COL_TYPE_ORDER);

                    // The last field is always the constant "0" for every exhibitor built here.
                    exhibitorList.add(new LocalVariable.exhibitorObj(exhibitorNameInCaps, exhibitorDescription, exhibitorIdInCaps, exhibitorLogo, exhibitorAppointmentTime, type, typeId, typeOrder, "0"));
                }
                exhibitorCursor.close();

            } while (exhibitorEventCursor.moveToNext());
        }

        if (exhibitorList.size() > 0) {
            // The list is ordered with CompareTypeOrder before it reaches the adapter, so the
            // displayed order comes from this sort and not from the cursor order.
            Collections.sort(exhibitorList, new LocalVariable.exhibitorObj.CompareTypeOrder(false));

            ExhibitorAdapter2 exhibitorAdapter = new ExhibitorAdapter2();
            exhibitorAdapter.setExhibitors(exhibitorList);
            exhibitorAdapter.setmContext(mContext);
            exhibitorAdapter.setSelectedEventId(selectedEventId);

            // The literal string "null" marks an unset theme color; the static field itself must
            // be non-null for this comparison.
            if (!EventDetailActivity.themeColor.equals("null")) {
                exhibitorAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
            }

            exhibitorRecyclerView.setAdapter(exhibitorAdapter);
        }
        else {
            // With no rows the adapter is left unchanged and only the empty message is shown.
            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
        }

        // Closes the event cursor on the normal path; the per-exhibitor cursors were each closed
        // inside the loop.
        exhibitorEventCursor.close();
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Check if the Intent contains the results.
            String resultMsg = "";
            JSONObject exhibitorJSONObj;

            if (intent.getAction().equals("com.quaverix.itbasia.GET_EXHIBITOR")) {
                // This local variable shadows the static field of the same name; only the
                // broadcast's extra is parsed here.
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");



                try {
                    //Clear all results
                    LocalVariable.exhibitorInfo = "";
                    //Get page result
                    exhibitorJSONObj = new JSONObject(result);

                    try
                    {
                        // Only a non-empty "data" object is stored. If "data" is missing or is not
                        // an object, the refresh ends and the empty message is shown. If the whole
                        // reply cannot be parsed, the refresh ends and a time-out toast is shown.
                        if (exhibitorJSONObj.getJSONObject("data").length() > 0)
                        {
                            // Hands the raw reply to storage; the list is redrawn only after both
                            // the storage and appointment broadcasts have arrived.
                            storeExhibitorInfo(result);
                        }
                        else
                        {
                            onRefreshComplete();
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (JSONException e)
                    {
                        onRefreshComplete();
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    onRefreshComplete();
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT)
                            .show();

                }
            }
            else if (intent.getAction().equals("com.quaverix.itbasia.STORE_EXHIBITOR_INFO")) {
                resultMsg = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT");
                // Only the exact message "store_success" moves the chain on; any other message
                // ends the refresh and shows the empty message.
                if (resultMsg.equals("store_success")) {
                    // Appointments are requested only after storage succeeds, so the dates written
                    // below land on exhibitor rows that already exist.
                    getAppointmentInfo();
                }
                else {
                    onRefreshComplete();
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                }
            }

            else if (intent.getAction().equals("com.quaverix.itbasia.GET_EXHIBITOR_APPOINTMENT")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                String appointDate = "";
                Cursor exhibitorCursor;
                try {
                    //Get page result
                    JSONObject loginJSONObj = new JSONObject(result);

                    try {
                        // Each element pairs an event_exhibitor_id with a date_time and is matched
                        // through the same lookup that attachAdapter uses.
                        JSONArray jsonArray = loginJSONObj.getJSONArray("data");

                        // A separate adapter, opened and closed within this branch, shadows the
                        // field; the finally block closes it even when an element fails to parse.
                        ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(mContext);
                        exhibitorDB.open();
                        try {
                        // For example, with two elements of which the second lacks "date_time",
                        // the first row's date is written and the loop then stops in the catch,
                        // keeping that first update.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String exhibitorEventId = jsonArray.getJSONObject(i).getString("event_exhibitor_id");
                            appointDate = jsonArray.getJSONObject(i).getString("date_time");
                            exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorEventId);
                            if (exhibitorCursor.moveToFirst()) {
                                // The row is updated by its row id, not by the exhibitor id that
                                // was used to find it.
                                exhibitorDB.updateExhibitorAppointDate(exhibitorCursor.getLong(ExhibitorDBAdapter.COL_EXHIBITOR_ROWID), appointDate);
                            }
                            exhibitorCursor.close();
                        }

                        } finally {
                            exhibitorDB.close();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();

                }

                // Runs whether or not the appointment reply parsed, so the list is always rebuilt;
                // false stops an empty result from starting another fetch.
                attachAdapter(false);
                onRefreshComplete();
            }
        }
    }

    /**
     * Starts the storage step for the selected event, and the receiver then waits for
     * STORE_EXHIBITOR_INFO.
     */
    private void storeExhibitorInfo(String result) {
        Intent storageIntent = new Intent(mContext, StorageService.class);
        storageIntent.setAction("com.quaverix.event.storeExhibitorInfo");
        // The full response is kept in a shared static field and also sent as the "type" extra for
        // the storage service, which reads it from the exhibitor result preference.
        LocalVariable.exhibitorInfo = result;
        // commit writes synchronously, so the preference already holds the response when the
        // storage service starts on the next lines.
        mContext.getSharedPreferences(getString(R.string.com_quaverix_exhibitor_result), Context.MODE_PRIVATE)
                .edit().putString(getString(R.string.com_quaverix_exhibitor_result), result).commit();
        storageIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        storageIntent.putExtra("type", LocalVariable.exhibitorInfo);
        mContext.startService(storageIntent);
    }

    /**
     * Requests appointments for the selected event and the attendee id most recently set by
     * onCreate; the reply arrives as GET_EXHIBITOR_APPOINTMENT.
     */
    private void getAppointmentInfo() {
        Intent requestIntent = new Intent(mContext, HttpRequestService.class);
        requestIntent.setAction("com.quaverix.event.get_event_exhibitor_appointment");
        requestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        requestIntent.putExtra("attendee_id", selectedAttendeeId);
        mContext.startService(requestIntent);
    }
}
