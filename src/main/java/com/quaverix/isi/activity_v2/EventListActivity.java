/*
 * Shows a horizontally scrolling list of events read from a local database, with a paged,
 * auto-advancing banner of main page ads above it. On each start it registers one local broadcast
 * receiver and reads the cached rows. When online, it asks HttpRequestService_v2 for events and
 * ads. The receiver hands the event JSON to StorageService_v2 through a shared static field and
 * writes the ad JSON to the database itself. Each path then rereads the database with the server
 * fetch turned off, which ends the cycle. A Handler and Runnable, shared with the touch handler,
 * turn the ad pages every 3000 ms.
 */
package com.quaverix.isi.activity_v2;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
import androidx.viewpager.widget.ViewPager;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.LocalVariable_V2.advertisementObj;
import com.quaverix.isi.LocalVariable_V2.eventObj;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService_v2;
import com.quaverix.isi.storage_v2.AdvertisementDBAdapter_v2;
import com.quaverix.isi.storage_v2.EventDBAdapter_v2;
import com.quaverix.isi.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private Context mContext;
    //receiver and intent filter to handle returned result from http request and storage services
    ResponseReceiver mResponseReceiver;
    /**
     * Each filter matches one action string that ResponseReceiver compares in onReceive;
     * setupIntent creates new filters on every start.
     */
    IntentFilter getEventIntentFilter;
    IntentFilter storeEventListIntentFilter;
    IntentFilter getMainPageAdIntentFilter;
    IntentFilter storeMainPageAdIntentFilter;
    //widgets
    RecyclerView recyclerViewMainEventList;
    TextView textViewEmptyEvent;
    ContentLoadingProgressBar loadingProgressBar;
    ViewPager viewPagerAdvertisement;

    //list of events
    public List<eventObj> eventObjs;
    //list of ad
    ArrayList<advertisementObj> eventMainAdObjs = new ArrayList<>();
    //Event
    EventDBAdapter_v2 eventDBAdapter;

    /**
     * Pages the ad ViewPager to item_count and reposts itself through handler, so one post keeps
     * it looping until removeCallbacks is called.
     */
    private Runnable runnable;
    private Handler handler;
    /**
     * Index of the next ad page the runnable will show; swipes in onTouchEvent overwrite it.
     */
    private int item_count;
    /**
     * X coordinate recorded on ACTION_DOWN and compared with the ACTION_UP position to tell a
     * swipe from a tap.
     */
    private float lastX;

    protected RecyclerView.LayoutManager mLayoutManager;
    final String KEY_LAYOUT_MANAGER = "layoutManager";
    private enum LayoutManagerType
    {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Column count used only when the grid layout is chosen.
     */
    final int SPAN_COUNT = 2;
    /**
     * Null on a new instance until setupUI picks the linear layout.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected EventAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list_v2);
        // The application context outlives the activity and is used for the database adapters,
        // toasts, strings and the storage service.
        mContext = getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.action_bar_gradient));
        // setupUI creates the handler, the runnable and the views that onStart and the receiver
        // use, so it has to run before them.
        setupUI();
        // Request code 1 is matched by the first case in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(EventListActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For code 1, a denial finishes the activity, while a grant or an empty result array
        // recreates it. For code 3, only a denial has an effect, and any other result leaves the
        // activity running.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    finish();
                else
                    recreate();
                return;
            case 3:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A new receiver is made on every start, so the previous one must be removed here.
        // Otherwise both would stay registered and each would handle every broadcast.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mResponseReceiver);
        // Stops the ad auto-advance while the activity is not visible.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //register receivers again each start, they are unregistered in onStop
        setupIntent();
        // With true, the cached rows are read first, and then a server fetch starts if the network
        // is available.
        getEvent(true);
        getMainPageAdvertisement(true);
        // Removing before posting keeps at most one pending timer run. The adapter is still null
        // on the first start, before any ads have been loaded.
        handler.removeCallbacks(runnable);
        if (viewPagerAdvertisement.getAdapter() != null)
            handler.postDelayed(runnable, 3000);
        Utils.setLocale(mContext,  this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupIntent() {
        //intent filter to handle intent call back with http request result, setup intent filter of local broadcast manager
        getEventIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_EVENT_V2");
        storeEventListIntentFilter = new IntentFilter("com.quaverix.itbasia.STORE_EVENT_LIST_V2");
        getMainPageAdIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_MAIN_PAGE_ADVERTISEMENT");
        //create new response receiver objec to handle returned result
        mResponseReceiver = new ResponseReceiver();
        //register receiver to broadcast
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver, getEventIntentFilter);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver, storeEventListIntentFilter);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver, getMainPageAdIntentFilter);
    }

    //Loads the events from the local database; when online and asked to, requests the event list from the server instead
    private void getEvent(boolean startGettingEventFromServer) {
        // A new list on each call keeps repeated loads from appending duplicate events.
        eventObjs = new ArrayList<>();
        eventDBAdapter = new EventDBAdapter_v2(mContext);
        eventDBAdapter.open();
        Cursor cursor = eventDBAdapter.getAllRows();
        if (cursor.moveToFirst()) {
            do {
                //if the local public_edit is available and local is_active is 1
                if (!cursor.getString(EventDBAdapter_v2.COL_IS_DELETED).equals("1") && cursor.getString(EventDBAdapter_v2.COL_IS_DISPLAY).equals("1")) {
                    eventObj eventObj = new eventObj(cursor.getString(EventDBAdapter_v2.COL_EVENT_ID), cursor.getString(EventDBAdapter_v2.COL_APP_ID), cursor.getString(EventDBAdapter_v2.COL_SEQUENCE_ID), cursor.getString(EventDBAdapter_v2.COL_EVENT_NAME), cursor.getString(EventDBAdapter_v2.COL_EVENT_DESCRIPTION), cursor.getString(EventDBAdapter_v2.COL_EVENT_CODE), cursor.getString(EventDBAdapter_v2.COL_EVENT_LOCATION),
                            cursor.getString(EventDBAdapter_v2.COL_EVENT_PARAMETER), cursor.getString(EventDBAdapter_v2.COL_EVENT_START_DATE_TIME), cursor.getString(EventDBAdapter_v2.COL_EVENT_END_DATE_TIME), cursor.getString(EventDBAdapter_v2.COL_EVENT_CATEGORY_ID), cursor.getString(EventDBAdapter_v2.COL_IS_DELETED), cursor.getString(EventDBAdapter_v2.COL_STATUS), cursor.getString(EventDBAdapter_v2.COL_EVENT_LOGO), cursor.getString(EventDBAdapter_v2.COL_IS_DISPLAY));
                    eventObjs.add(eventObj);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        eventDBAdapter.close();
        // When the server fetch starts, the list view is not updated here. It is filled later,
        // when the store broadcast calls getEvent(false).
        if (LocalUtil.isNetworkAvailable(mContext) && startGettingEventFromServer) {
            getEventFromServer();
        } else {
            // With no rows left after filtering, the adapter is replaced with the empty list and
            // the empty-list text is shown.
            loadDataToView();
            // The empty text is hidden only in getEventFromServer, so once shown it stays visible
            // until a server fetch starts.
            if (eventObjs.size() == 0) {
                textViewEmptyEvent.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getMainPageAdvertisement(boolean startGettingAdFromServer) {
        eventMainAdObjs = new ArrayList<>();
        AdvertisementDBAdapter_v2 adDBAdapter = new AdvertisementDBAdapter_v2(mContext);
        adDBAdapter.open();
        // Type id "3" matches the campaign_type_id filter and the delete in storeMainPageAd.
        Cursor cursorMainPageAd = adDBAdapter.getAdRowByTypeId("3");
        if (cursorMainPageAd.moveToFirst()) {
            do {
                advertisementObj advertisementObj = new advertisementObj();
                advertisementObj.setId(cursorMainPageAd.getString(AdvertisementDBAdapter_v2.COL_AD_ID));
                advertisementObj.setDuration(cursorMainPageAd.getString(AdvertisementDBAdapter_v2.COL_AD_DURATION));
                advertisementObj.setOrder(cursorMainPageAd.getString(AdvertisementDBAdapter_v2.COL_AD_ORDER));
                advertisementObj.setRedirect(cursorMainPageAd.getString(AdvertisementDBAdapter_v2.COL_AD_WEBSITE));
                advertisementObj.setImageURL(cursorMainPageAd.getString(AdvertisementDBAdapter_v2.COL_AD_IMAGE_URL));
                eventMainAdObjs.add(advertisementObj);
            } while (cursorMainPageAd.moveToNext());
        }
        cursorMainPageAd.close();
        adDBAdapter.close();
        // When offline or called with false, the pager is replaced and the timer restarted only if
        // there is at least one cached ad. With zero ads, the pager keeps any adapter it already
        // had.
        if (LocalUtil.isNetworkAvailable(mContext) && startGettingAdFromServer) {
            getAdFromServer();
        } else {
            if (eventMainAdObjs.size() > 0) {
                Collections.sort(eventMainAdObjs, new advertisementObj.CompareOrder(false));
                EventMainListAdvertisementAdapter eventMainListAdvertisementAdapter = new EventMainListAdvertisementAdapter(mContext, eventMainAdObjs);
                viewPagerAdvertisement.setAdapter(eventMainListAdvertisementAdapter);
                // Removing before posting keeps a single pending timer after the adapter is
                // swapped.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
            }
        }

    }

    private void getAdFromServer() {
        //using http request service to get main page advertisement
        Intent requestIntent = new Intent(getBaseContext(), HttpRequestService_v2.class);
        // The receiver expects the reply under the GET_MAIN_PAGE_ADVERTISEMENT action, with the
        // result string in the REQUEST_RESULT_V2 extra.
        requestIntent.setAction("get_main_page_advertisement");
        getBaseContext().startService(requestIntent);
    }

    //load data to view holder
    private void loadDataToView() {
        // A new adapter is built on every load instead of updating the existing one.
        mAdapter = new EventAdapter(eventObjs,this);
        recyclerViewMainEventList.setAdapter(mAdapter);
    }

    //call intent to get event data from server
    private void getEventFromServer() {
        // The progress bar stays visible until any broadcast reaches onReceive, which hides it
        // first.
        loadingProgressBar.setVisibility(View.VISIBLE);
        textViewEmptyEvent.setVisibility(View.GONE);
        Intent requestIntent = new Intent(getBaseContext(), HttpRequestService_v2.class);
        requestIntent.setAction("get_event_v2");
        getBaseContext().startService(requestIntent);
    }

    //call intent to storeService result
    private void storeEventList(String result) {
        Intent storeIntent = new Intent(mContext, StorageService_v2.class);
        storeIntent.setAction("store_event_list");
        //pass intent service result
        LocalVariable_V2.eventListResult = result;
        mContext.startService(storeIntent);
    }

    private void setupUI() {
        //find recyclerview in layout
        recyclerViewMainEventList = findViewById(R.id.event_list_v2_main_recycleview);
        textViewEmptyEvent = findViewById(R.id.event_list_v2_empty_textview);
        textViewEmptyEvent.setText(mContext.getString(R.string.empty_event_list));
        //setup ads
        viewPagerAdvertisement = findViewById(R.id.event_list_ad_pager);
        // Forwards the touches to onTouchEvent and returns false, so the ViewPager still receives
        // them and performs its own swipe paging.
        viewPagerAdvertisement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return false;
            }
        });
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Shows item_count, then advances it and wraps it to 0 after the last index. With
                // 3 ads, the pages shown are 0, 1, 2, 0. With no ads, size minus 1 is -1, so
                // item_count stays 0.
                viewPagerAdvertisement.setCurrentItem(item_count);
                if (item_count >= eventMainAdObjs.size() - 1)
                    item_count = 0;
                else
                    item_count++;
                handler.postDelayed(this, 3000);
            }
        };
        loadingProgressBar = findViewById(R.id.event_list_v2_loading_view);
        //create new layout
        mLayoutManager = new LinearLayoutManager(this);
        //reassign layout
        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        //set recycler view layout
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    //set layout to recycler view
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType)
    {
        // Keeps the first fully visible item across layout switches. The cast also works for the
        // grid case because GridLayoutManager extends LinearLayoutManager.
        int scrollPosition = 0;
        if (recyclerViewMainEventList.getLayoutManager() != null)
            scrollPosition = ((LinearLayoutManager) recyclerViewMainEventList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        switch (layoutManagerType)
        {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getBaseContext(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                // The linear case scrolls horizontally. The default branch builds a vertical list.
                mLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getBaseContext());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        //set layout manager to recycler view
        recyclerViewMainEventList.setLayoutManager(mLayoutManager);
        recyclerViewMainEventList.scrollToPosition(scrollPosition);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN pauses the timer and records x, and ACTION_UP decides between going back a
        // page, going forward a page, and a tap. Other actions return false without changes.
        final int action = event.getAction();
        switch (action) {
            // Returning true here claims the gesture so that the matching ACTION_UP is delivered.
            case MotionEvent.ACTION_DOWN: {
                handler.removeCallbacks(runnable);
                lastX = event.getX();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int currIndex = viewPagerAdvertisement.getCurrentItem();
                float currentX = event.getX();
                int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

                // A rightward move of any length goes back one page, while a leftward move needs
                // more than 200 px to go forward. Only a move within the touch slop is a tap.
                if (lastX < currentX) {
                    //scroll from left to right
                    if (currIndex == 0) {
                        handler.postDelayed(runnable, 3000);
                        return false;
                    } else {
                        // Example: lastX 100 and currentX 400 on page 2 set item_count to 1, so
                        // the next timer tick shows page 1.
                        item_count = currIndex - 1;
                    }
                } else if (lastX - currentX > 200) {
                    //scroll from right to left
                    if (currIndex == eventMainAdObjs.size()) {
                        return false;
                    } else {
                        // Example: lastX 500 and currentX 250 is a 250 px leftward move, over 200,
                        // so page 1 sets item_count to 2.
                        item_count = currIndex + 1;
                    }
                } else if (lastX == currentX || ((lastX > currentX) && (lastX - currentX < touchSlop)) || ((lastX < currentX) && (currentX - lastX < touchSlop))) {
                    //if the location of click is on view pager advertisement
                    if (eventMainAdObjs.size() > 0) {
                        String redirect = eventMainAdObjs.get(currIndex).redirect;
                        // The literal string "null" is what storeMainPageAd writes for a missing
                        // redirect, so it is treated like an empty value.
                        if (redirect != null && !redirect.equals("") && !redirect.equals("null")) {
                            //open url which is redirect to
                            Intent openUrl = new Intent(Intent.ACTION_VIEW);
                            openUrl.setData(Uri.parse(redirect));
                            startActivity(openUrl);
                        }
                    }
                }
                // Resumes the auto-advance 3000 ms after the finger lifts.
                handler.postDelayed(runnable, 3000);
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    //class receive broadcast from http request and storage services
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hidden for any of the three broadcasts, including the ad broadcast.
            loadingProgressBar.setVisibility(View.GONE);
            if (intent.getAction().equals("com.quaverix.itbasia.GET_EVENT_V2")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                // "no_network_available" and "request time out" are sentinel results. Both fall
                // back to the cached list through getEvent(false), which cannot start another
                // request.
                if (result.equals("no_network_available")) {
                    //show no network message
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    getEvent(false);
                } else if (result.equals("request time out")) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    getEvent(false);
                } else {
                    try {
                        //parse result
                        JSONObject responseJSON = new JSONObject(result);
                        // A status of "200" hands the raw response to storage. Any other status
                        // only shows the server's message, leaving the list as it was.
                        if (responseJSON.getString("status").equals("200")) {
                            storeEventList(result);
                        } else {
                            String errorMessage = responseJSON.getString("message");
                            //show toast error message
                            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        getEvent(false);
                    }
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_EVENT_LIST_V2")) {
                //get storage result
                String storageResult = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                // A storage result of "200" means the database was updated, so the list is reread.
                // The false argument stops another fetch loop.
                if (storageResult.equals("200")) {
                    getEvent(false);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.GET_MAIN_PAGE_ADVERTISEMENT")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                // Ad failures and non-"200" statuses are silent, with no toast and no retry, and
                // the pager keeps its current state.
                if (!result.equals("no_network_available") && !result.equals("request time out")) {
                    try {
                        JSONObject responseJSON = new JSONObject(result);
                        String status = responseJSON.getString("status");
                        if (status.equals("200")) {
                            storeMainPageAd(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread inside onReceive. It replaces every type "3" ad row with the rows
     * from the response, then rereads them.
     */
    private void storeMainPageAd(String result) {
        AdvertisementDBAdapter_v2 adDBAdapter = new AdvertisementDBAdapter_v2(mContext);
        adDBAdapter.open();

        try {
            JSONObject responseObj = new JSONObject(result);
            try {
                JSONArray resultArray = responseObj.getJSONArray("result");
                // The delete happens only after the "result" array is found, so a response without
                // it keeps the old ads. An empty array removes all of them.
                adDBAdapter.deleteAdByTypeId("3");
                for (int i = 0; i < resultArray.length(); i++) {
                    try {
                        //get event obj from array
                        JSONObject mainPageAdObjJSON = resultArray.getJSONObject(i);
                        String campaignTypeId;
                        try {
                            campaignTypeId = mainPageAdObjJSON.getString("campaign_type_id");
                        } catch (JSONException e) {
                            campaignTypeId = "null";
                        }
                        // This check calls getString again instead of using campaignTypeId. An
                        // item missing the key throws here, and the catch for each item skips it.
                        if (mainPageAdObjJSON.getString("campaign_type_id").equals("3")) {
                            String id;
                            String eventId;
                            String parameter;
                            String campaignTypeName;
                            try {
                                id = mainPageAdObjJSON.getString("id");
                            } catch (JSONException e) {
                                id = "null";
                            }
                            try {
                                eventId = mainPageAdObjJSON.getString("event_id");
                            } catch (JSONException e) {
                                eventId = "null";
                            }
                            try {
                                parameter = mainPageAdObjJSON.getString("parameter");
                            } catch (JSONException e) {
                                parameter = "null";
                            }
                            try {
                                campaignTypeName = mainPageAdObjJSON.getString("campaign_type_name");
                            } catch (JSONException e) {
                                campaignTypeName = "null";
                            }
                            try {
                                // "parameter" holds a JSON array as a string, and each element
                                // becomes one row sharing id, eventId and campaignTypeName.
                                // Example: two elements give two rows with the same id. If parsing
                                // fails, the rest of that item is skipped, and rows already
                                // inserted stay.
                                JSONArray parameterArray = new JSONArray(mainPageAdObjJSON.getString("parameter"));
                                for (int j = 0; j < parameterArray.length(); j++) {
                                    String redirect;
                                    String url;
                                    String duration;
                                    String order;
                                    try {
                                        redirect = parameterArray.getJSONObject(j).getString("redirect");
                                    } catch (JSONException e) {
                                        redirect = "null";
                                    }
                                    try {
                                        url = parameterArray.getJSONObject(j).getString("url");
                                    } catch (JSONException e) {
                                        url= "null";
                                    }
                                    try {
                                        duration = parameterArray.getJSONObject(j).getString("duration");
                                    } catch (JSONException e) {
                                        duration = "null";
                                    }
                                    try {
                                        order = parameterArray.getJSONObject(j).getString("order");
                                    } catch (JSONException e) {
                                        order = "null";
                                    }
                                    // Missing fields are stored as the string "null", which the
                                    // tap handler later treats as no redirect.
                                    adDBAdapter.insertAdRow(id, url, redirect, eventId, order, duration, parameter, campaignTypeName, campaignTypeId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getMainPageAdvertisement opens its own adapter, so this one is closed before the reread.
        adDBAdapter.close();

        // The false argument shows the stored ads without requesting them from the server again.
        getMainPageAdvertisement(false);
    }

}
