/*
 * Shows the booths of one event as a sticky-header list read from the local booth database. The
 * start of the fragment calls attachAdapter(true). If the database holds no rows, it asks
 * HttpRequestService_v2 to fetch them and waits for a GET_BOOTH_V2 broadcast. A response with
 * status "200" is handed to StorageService_v2 through the static LocalVariable_V2.boothResult. The
 * STORE_BOOTH_V2 broadcast "store_success" then calls attachAdapter(false), which rebuilds the
 * list from the database. The receiver is registered in onCreate and the views are bound in
 * onCreateView, so both are ready before onStart triggers the first load.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService_v2;
import com.quaverix.isi.storage_v2.BoothDBAdapter_v2;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class BoothFragment extends Fragment implements BoothInterface{
    /**
     * Application context rather than the activity. The same instance is used to register the
     * receiver and later to unregister it in onDestroy.
     */
    private Context mContext;
    private TextView textViewEmptyExhibitorList;
    protected ContentLoadingProgressBar exhibitorLoadingProgress;
    protected RecyclerView exhibitorRecyclerView;
    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;
    private ActionButton actionButtonFilter;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    private String eventID;
    BoothAdapter boothAdapter;
    boolean isSearchMode = false;
    /**
     * Holds this fragment; it is handed to each new BoothAdapter in setupAdapter.
     */
    BoothInterface boothInterface;

    public static String selectedAttendeeId;

    ResponseReceiver mResponseReceiver;
    public static String result;

    ArrayList<String> fieldNameList;
    SearchView searchView;

    /**
     * Static, so the list is shared by every instance of the fragment. attachAdapter replaces it
     * with a fresh list on each load, so repeated loads never append duplicates.
     */
    static List<LocalVariable_V2.boothObj> boothObjs = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // The fragment needs an arguments bundle carrying "eventId". That id selects the database
        // rows and is sent with the network request.
        eventID = bundle.getString("eventId");

        IntentFilter intentFilter = new IntentFilter("com.quaverix.itbasia.GET_BOOTH_V2");
        IntentFilter intentFilter2 = new IntentFilter("com.quaverix.itbasia.STORE_BOOTH_V2");

        // One receiver serves both actions. onReceive tells them apart by the intent's action.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter2);

        boothInterface = this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from the database on every start. Passing true lets an empty database trigger a
        // network fetch.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.exhibitor_fragment, container, false);

        // The drawer views come from the hosting activity's layout, not from this fragment's own
        // inflated view.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);

        textViewEmptyExhibitorList = (TextView) viewRoot.findViewById(R.id.empty_exhibitor_list_tv);
        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout) viewRoot.findViewById(R.id.exhibitor_list_swipe_refresh);
        exhibitorRecyclerView = (RecyclerView) viewRoot.findViewById(R.id.exhibitor_recycle_view);
        exhibitorLoadingProgress = (ContentLoadingProgressBar) viewRoot.findViewById(R.id.exhibitor_progress_bar);
        actionButtonFilter = (ActionButton) viewRoot.findViewById(R.id.exhibitor_filter_action_button);

        // Must run after the findViewById calls above, because setupUI configures those views.
        setupUI(savedInstanceState);
        return viewRoot;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    private void setupUI(Bundle savedInstanceState){
        textViewEmptyExhibitorList.setText(getResources().getString(R.string.empty_exhibitor_list));

        exhibitorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        exhibitorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network, the swipe spinner is stopped at once and a toast is shown.
                // With a network, the list refreshes only later, when the store broadcast arrives.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    exhibitorSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptyExhibitorList.setVisibility(View.GONE);
                    requestBooth();

                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // themeColor is compared with the literal string "null". Any other value goes to
        // Color.parseColor, so it must be a parseable colour such as "#FF0000".
        if (!EventDetailActivity.themeColor.equals("null")){
            exhibitorLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        }

        exhibitorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        actionButtonFilter.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonFilter.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonFilter.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));
        actionButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Starts the fetch service with the event id. The answer arrives asynchronously as a
     * GET_BOOTH_V2 broadcast to ResponseReceiver.
     */
    private void requestBooth(){
        Intent mServiceIntent = new Intent(mContext, HttpRequestService_v2.class);
        mServiceIntent.setAction("get_booth_v2");
        mServiceIntent.putExtra("eventId", eventID);
        mContext.startService(mServiceIntent);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the two steps in order: the fetch result arrives first, then the storage
            // result that follows storeBoothInfo.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_BOOTH_V2")){
                String requestResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                try {
                    JSONObject json = new JSONObject(requestResult);
                    // The status is compared as a string. A non-"200" status or an unparsable body
                    // hides both spinners and shows the empty-list text without touching the
                    // current adapter.
                    if (json.getString("status").equals("200")) {
                        // Forwards the whole raw response string, not only the parsed object, to
                        // storage.
                        storeBoothInfo(requestResult);
                    } else {
                        exhibitorLoadingProgress.setVisibility(View.GONE);
                        onRefreshComplete();
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    exhibitorLoadingProgress.setVisibility(View.GONE);
                    onRefreshComplete();
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                }
            }else if (intent.getAction().equals("com.quaverix.itbasia.STORE_BOOTH_V2")){
                String statusResult = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                // Only "store_success" hides the spinners and reloads. Any other storage result
                // leaves the UI unchanged.
                if (statusResult.equals("store_success")) {
                    exhibitorLoadingProgress.setVisibility(View.GONE);
                    onRefreshComplete();

                    // Passing false means a database that is still empty after storing shows the
                    // empty text instead of requesting again. This prevents a fetch-store-fetch
                    // loop.
                    attachAdapter(false);
                }
            }

        }
    }

    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reads every booth row for eventID, turns each into a boothObj with its sub-booths and
     * exhibitors, then hands the list to setupAdapter. The flag decides whether an empty result
     * starts a network fetch.
     */
    private void attachAdapter(boolean isNetworkFailCallRequest){
        boothObjs = new ArrayList<>();
        BoothDBAdapter_v2 boothDBAdapter = new BoothDBAdapter_v2(mContext);
        boothDBAdapter.open();
        Cursor boothCursor = boothDBAdapter.getBoothByEventId(eventID);

        // Empty database on a first load: the spinner stays visible until a broadcast hides it,
        // and the method returns before any adapter is built.
        if (boothCursor.getCount() == 0 && isNetworkFailCallRequest){
            if (LocalUtil.isNetworkAvailable(mContext)) {
                exhibitorLoadingProgress.setVisibility(View.VISIBLE);
                requestBooth();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            // The cursor and database are closed on this early-return path too, since the common
            // close below is skipped.
            boothCursor.close();
            boothDBAdapter.close();
            return;
        }

        // Reached with zero rows only when the flag is false, such as after a store that saved
        // nothing for this event.
        if (boothCursor.getCount() == 0) {
            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
        }else{

            if (boothCursor.moveToFirst()) {
                do {
                    LocalVariable_V2.boothObj boothObj = new LocalVariable_V2.boothObj();
                    boothObj.setBoothID(boothCursor.getString(BoothDBAdapter_v2.COL_BOOTH_ID));
                    boothObj.setEventID(boothCursor.getString(BoothDBAdapter_v2.COL_EVENT_ID));
                    boothObj.setCode(boothCursor.getString(BoothDBAdapter_v2.COL_BOOTH_CODE));
                    boothObj.setName(boothCursor.getString(BoothDBAdapter_v2.COL_BOOTH_NAME));
                    boothObj.setParent(boothCursor.getString(BoothDBAdapter_v2.COL_BOOTH_PARENT));
                    boothObj.setType(boothCursor.getString(BoothDBAdapter_v2.COL_TYPE));

                    // The sub-booth column holds a JSON array as text. Each element needs "id",
                    // "parent", "name", "code" and "event_id". Because getString throws on a
                    // missing key, the catch keeps only the elements parsed before the failure.
                    // For example, if the third of five lacks "code", two sub-booths remain;
                    // invalid JSON leaves the list empty.
                    ArrayList<LocalVariable_V2.boothObj> subBoothObj = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(boothCursor.getString(BoothDBAdapter_v2.COL_SUB_BOOTH));
                        for (int x = 0; x < array.length(); x++) {
                            LocalVariable_V2.boothObj boothObjItem = new LocalVariable_V2.boothObj();
                            boothObjItem.setBoothID(array.getJSONObject(x).getString("id"));
                            boothObjItem.setParent(array.getJSONObject(x).getString("parent"));
                            boothObjItem.setName(array.getJSONObject(x).getString("name"));
                            boothObjItem.setCode(array.getJSONObject(x).getString("code"));
                            boothObjItem.setEventID(array.getJSONObject(x).getString("event_id"));
                            subBoothObj.add(boothObjItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    boothObj.setSubBooths(subBoothObj);


                    // Exhibitors are parsed the same way, with the same partial-list behaviour on
                    // the first bad element. Each element needs "id", "booth_id", "attendee_id",
                    // "username", "user_email" and "attendee_type_name".
                    ArrayList<LocalVariable_V2.exhibitorObj> exhibitorObjs = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(boothCursor.getString(BoothDBAdapter_v2.COL_EXHIBITOR));
                        for (int y = 0; y < array.length(); y++) {
                            LocalVariable_V2.exhibitorObj exhibitorObj = new LocalVariable_V2.exhibitorObj();
                            exhibitorObj.setExhibitorID(array.getJSONObject(y).getString("id"));
                            exhibitorObj.setBoothID(array.getJSONObject(y).getString("booth_id"));
                            exhibitorObj.setAttendeeID(array.getJSONObject(y).getString("attendee_id"));
                            exhibitorObj.setUsername(array.getJSONObject(y).getString("username"));
                            exhibitorObj.setEmail(array.getJSONObject(y).getString("user_email"));
                            exhibitorObj.setAttendeeTypeName(array.getJSONObject(y).getString("attendee_type_name"));
                            exhibitorObjs.add(exhibitorObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    boothObj.setExhibitorObjs(exhibitorObjs);
                    boothObjs.add(boothObj);
                }while (boothCursor.moveToNext());
            }
        }

        boothCursor.close();
        boothDBAdapter.close();
        // The cursor is already closed here; setupAdapter works only on the in-memory boothObjs.
        setupAdapter();
    }

    private void setupAdapter(){
        // Each load builds a new adapter after sorting the booths with CompareBoothName(false). An
        // empty list only shows the empty-list text.
        if (boothObjs.size() > 0) {
            Collections.sort(boothObjs, new LocalVariable_V2.boothObj.CompareBoothName(false));
            boothAdapter = new BoothAdapter();
            boothAdapter.setBoothObjs(boothObjs);
            boothAdapter.setmContext(mContext);
            boothAdapter.setSelectedEventId(eventID);
            boothAdapter.setBoothInterface(boothInterface);
            boothAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
            boothAdapter.setActivity(getActivity());
            exhibitorRecyclerView.setAdapter(boothAdapter);

        } else {
            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The intent carries only the action. The response travels in the static
     * LocalVariable_V2.boothResult, which is assigned before the service is started.
     */
    private void storeBoothInfo(String requestResult){
        Intent mServiceIntent = new Intent(mContext, StorageService_v2.class);
        mServiceIntent.setAction("storeBoothInfo");
        LocalVariable_V2.boothResult = requestResult;
        mContext.startService(mServiceIntent);
    }
}
