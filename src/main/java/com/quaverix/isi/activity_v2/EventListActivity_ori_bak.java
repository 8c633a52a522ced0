/*
 * Shows the non-deleted events stored locally in a RecyclerView and, on a fresh start with
 * network, refreshes them from the server. getEvent reads every row through EventDBAdapter_v2 and
 * either binds the list through loadDataToView or starts HttpRequestService_v2. ResponseReceiver
 * parses the service's GET_EVENT_V2 broadcast, and a "200" status hands the raw JSON to
 * StorageService_v2; that service's STORE_EVENT_LIST_V2 "200" broadcast makes getEvent reload from
 * the database. The receiver is registered in setupIntent and again in onRestart and removed in
 * onStop, so broadcasts that arrive while the activity is stopped are not handled. setupUI must
 * run before getEvent, since getEvent touches the list and empty-state views.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService_v2;
import com.quaverix.isi.storage_v2.EventDBAdapter_v2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class EventListActivity_ori_bak extends BaseActivity implements SearchView.OnQueryTextListener {
    /**
     * Restored from the saved-state bundle under KEY_LAYOUT_MANAGER in setupUI. A missing value
     * falls back to LINEAR_LAYOUT_MANAGER, and setRecyclerViewLayoutManager writes back whatever
     * type it applies.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected EventAdapter mAdapter;
    final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used when the grid layout is chosen.
     */
    final int SPAN_COUNT = 2;
    TextView textViewEmptyEvent;
    protected RecyclerView.LayoutManager mLayoutManager;
    ContentLoadingProgressBar loadingProgressBar;
    RecyclerView recyclerViewMainEventList;
    IntentFilter getEventIntentFilter, storeEventListIntentFilter;
    ResponseReceiver mResponseReceiver;
    private Context mContext;
    EventDBAdapter_v2 eventDBAdapter;
    /**
     * Replaced by a fresh list on every getEvent call, so an adapter built earlier keeps the
     * previous list until loadDataToView creates a new adapter.
     */
    public List<LocalVariable_V2.eventObj> eventObjs;


    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list_v2);
        mContext = getApplicationContext();
        // Receiver registration and UI setup run on every creation. The permission request and the
        // server fetch run only when there is no saved state.
        setupIntent();
        setupUI(savedInstanceState);
        if (savedInstanceState == null) {
            // Request code 1 is matched in onRequestPermissionsResult, where a refusal closes the
            // activity. The fetch below starts without waiting for that answer.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 1);
            getEvent(true);
        } else {
            getEvent(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 1 and 3 act alike. A refused first permission finishes the activity, while an
        // empty result array, as when the request is interrupted, leaves it open.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            case 3: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // One receiver serves both filters, so this single call removes both registrations made in
        // setupIntent or onRestart.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mResponseReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart always follows onStop, which removed both registrations, so registering again
        // here restores them. The first start is covered by setupIntent in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver, getEventIntentFilter);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver, storeEventListIntentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupIntent() {
        // These action strings must match the ones the services broadcast with. ResponseReceiver
        // compares getAction against the same literals to tell the two results apart.
        getEventIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_EVENT_V2");
        storeEventListIntentFilter = new IntentFilter("com.quaverix.itbasia.STORE_EVENT_LIST_V2");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver, getEventIntentFilter);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver, storeEventListIntentFilter);
    }

    /**
     * With isFromServer true, a fetch starts if the network is up. With false, as used after
     * restoring state and after a successful store, it only redisplays what the database holds,
     * which keeps the store-then-reload step from starting another fetch.
     */
    private void getEvent(boolean isFromServer) {
        eventObjs = new ArrayList<>();
        eventDBAdapter = new EventDBAdapter_v2(mContext);
        eventDBAdapter.open();
        Cursor cursor = eventDBAdapter.getAllRows();

        // Column 12 holds the "deleted" flag
        if (cursor.moveToFirst()) {
            do {
            // Rows whose deleted value is exactly "1" are left out; any other value keeps the row.
            if (!cursor.getString(EventDBAdapter_v2.COL_IS_DELETED).equals("1")){
                eventObjs.add(new LocalVariable_V2.eventObj(
                        cursor.getString(EventDBAdapter_v2.COL_EVENT_ID),
                        cursor.getString(EventDBAdapter_v2.COL_APP_ID),
                        cursor.getString(EventDBAdapter_v2.COL_SEQUENCE_ID),
                        cursor.getString(EventDBAdapter_v2.COL_EVENT_NAME),
                        cursor.getString(EventDBAdapter_v2.COL_EVENT_DESCRIPTION),
                        cursor.getString(EventDBAdapter_v2.COL_EVENT_CODE),
                        cursor.getString(EventDBAdapter_v2.COL_EVENT_LOCATION),
                        cursor.getString(EventDBAdapter_v2.COL_EVENT_PARAMETER),
                        cursor.getString(EventDBAdapter_v2.COL_EVENT_START_DATE_TIME),
                        cursor.getString(EventDBAdapter_v2.COL_EVENT_END_DATE_TIME),
                        cursor.getString(EventDBAdapter_v2.COL_EVENT_CATEGORY_ID),
                        cursor.getString(EventDBAdapter_v2.COL_IS_DELETED),
                        cursor.getString(EventDBAdapter_v2.COL_STATUS),
                        cursor.getString(EventDBAdapter_v2.COL_EVENT_LOGO),
                        cursor.getString(EventDBAdapter_v2.COL_IS_DISPLAY)
                        )
                );
            }
            } while (cursor.moveToNext());
        }
        // The cursor reads from the adapter's open database, so the cursor is closed first and the
        // adapter after it.
        cursor.close();
        eventDBAdapter.close();

        // When a fetch starts, any local rows are shown first. The view is refreshed later by
        // getEvent(false), after the STORE_EVENT_LIST_V2 broadcast reports "200".
        if (LocalUtil.isNetworkAvailable(mContext) && isFromServer) {
            if (eventObjs.size() > 0) {
                loadDataToView();
            }
            getEventFromServer();
        } else {
            // Reached with no network or when only a reload was asked. An empty result shows the
            // empty-state text, while a non-empty one leaves its visibility unchanged.
            if (eventObjs.size() > 0) {
                loadDataToView();
            }else {
                //Local has no Event fetched
                textViewEmptyEvent.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadDataToView() {
        // A new adapter is built on each load instead of updating the old one, so the current
        // eventObjs list is the one displayed.
        mAdapter = new EventAdapter(eventObjs,this);
        recyclerViewMainEventList.setAdapter(mAdapter);
    }

    private void setupUI(Bundle savedInstanceState) {

        recyclerViewMainEventList = (RecyclerView) findViewById(R.id.event_list_v2_main_recycleview);

        textViewEmptyEvent = (TextView)findViewById(R.id.event_list_v2_empty_textview);
        textViewEmptyEvent.setText(mContext.getString(R.string.empty_event_list));
        loadingProgressBar = (ContentLoadingProgressBar)findViewById(R.id.event_list_v2_loading_view);

        // Overwritten in every branch of setRecyclerViewLayoutManager below before any manager is
        // attached to the view.
        mLayoutManager = new LinearLayoutManager(this);
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // The cast also covers GridLayoutManager, which extends LinearLayoutManager, so switching
        // keeps the place. If item 7 is the first fully visible one, the new manager scrolls to 7.
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMainEventList.getLayoutManager() != null)
            scrollPosition = ((LinearLayoutManager) recyclerViewMainEventList.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getBaseContext(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getBaseContext());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Not reachable with the two enum values; it acts as a linear fallback.
            default:
                mLayoutManager = new LinearLayoutManager(getBaseContext());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewMainEventList.setLayoutManager(mLayoutManager);
        recyclerViewMainEventList.scrollToPosition(scrollPosition);
    }

    private void getEventFromServer() {
        // Shown while the request runs; ResponseReceiver hides it on any broadcast it receives.
        loadingProgressBar.setVisibility(View.VISIBLE);
        textViewEmptyEvent.setVisibility(View.GONE);
        Intent sendIntent = new Intent(getBaseContext(), HttpRequestService_v2.class);
        sendIntent.setAction("get_event_v2");
        getBaseContext().startService(sendIntent);
    }
    private void storeEventList(String result) {
        Intent storagePassIntent = new Intent(mContext, StorageService_v2.class);
        storagePassIntent.setAction("store_event_list");
        // The JSON text travels through the static LocalVariable_V2.eventListResult, not as an
        // intent extra, so it is set before the service is started.
        LocalVariable_V2.eventListResult = result;
        mContext.startService(storagePassIntent);
    }

    /**
     * Both callbacks return false, so the SearchView keeps its default handling and no filtering
     * happens in this class.
     */
    public boolean onQueryTextChange(String newText) {
        return false;
    }
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hidden for both actions, so the storage result also clears it.
            loadingProgressBar.setVisibility(View.GONE);
            if (intent.getAction().equals("com.quaverix.itbasia.GET_EVENT_V2")) { //from web
                String responseText = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                // The service reports failure through these two plain strings, which are checked
                // before any JSON parsing. Each one maps to its own toast.
                if (!responseText.equals("no_network_available")) {
                    if (!responseText.equals("request time out")) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseText);
                            // The status is compared as text. A numeric 200 in the JSON still
                            // matches, since JSONObject.getString converts it to "200".
                            if (jsonObject.getString("status").equals("200")) { //response success
                                // Success does not touch the list directly; it waits for the
                                // storage round trip to report back.
                                storeEventList(responseText);
                            } else { //some code error
                                String message = jsonObject.getString("message");
                                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Unparseable responses are logged and reported with a toast. The
                            // list is left as it was.
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
            else if (intent.getAction().equals("com.quaverix.itbasia.STORE_EVENT_LIST_V2")){ //store to local
                String resultString = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                // Any value other than "200" is treated as a failed store, and the list is left as
                // it was.
                if (resultString.equals("200")){
                    // stored
                    getEvent(false);
                }else{
                    // result fail
                    Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
