/*
 * Lists the information entries of one event whose display type matches the type argument, reading
 * them from a local database cache and refreshing that cache from the network. The database stays
 * open from onCreate to onDestroy, and a local broadcast receiver is registered for the same span.
 * onStart calls attachAdapter, which builds the list from the cache or, when the event has nothing
 * cached, starts HttpRequestService. Swipe-to-refresh starts the service again. When the matching
 * broadcast arrives, ResponseReceiver replaces the event's rows with the JSON data, rebuilds the
 * list and stops the refresh indicators.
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

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable.eventInfoObj;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.EventInfoDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends Fragment {
    Context mContext;
    private String selectedEventId;
    ArrayList<eventInfoObj> eventInfoObjs;
    /**
     * Opened in onCreate through openDB and closed in onDestroy. Every query in this class goes
     * through it.
     */
    EventInfoDBAdapter eventInfoDB;

    IntentFilter mStatusIntentFilter;
    ResponseReceiver mResponseReceiver;

    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView infoRecyclerView;
    protected SwipeRefreshLayout infoSwipeRefreshLayout;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    protected LayoutManagerType mCurrentLayoutManagerType;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    private Tracker mTracker;
    CircularProgressView infoProgressView;
    /**
     * Compared with each row's display type column, so only rows of this type are listed. The
     * value "award" also picks the empty-list text, and the adapter hides content for "travel".
     */
    public String type;
    private TextView textViewEmptyInfoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        setHasOptionsMenu(true);
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        type = args.getString("type");

        mStatusIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_EVENT_INFO");

        mResponseReceiver = new ResponseReceiver();

        // Registered with the local manager from onCreate until onDestroy, so a broadcast that
        // arrives while the fragment is stopped is still handled.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);

        // The database must be open before onStart, because attachAdapter queries it there.
        openDB();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.information_fragment, container, false);

        infoSwipeRefreshLayout = (SwipeRefreshLayout) rootView.
                findViewById(R.id.event_information_list_swipe_refresh);
        infoSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        infoSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, the spinner stops at once, a toast is shown and nothing is
                // requested.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    infoSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptyInfoList.setVisibility(View.GONE);
                    requestInfo();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        infoRecyclerView = (RecyclerView) rootView.findViewById(R.id.event_information_recycle_view);

        mLayoutManager = new LinearLayoutManager(getActivity());
        // A saved layout type survives recreation. With none saved, the list starts linear.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        infoProgressView = (CircularProgressView) rootView.findViewById(R.id.event_information_progress_view);
        // The text "null" means no theme color. Any other value goes to Color.parseColor, so it
        // must be a form that method accepts, such as "#3366CC".
        if(!EventDetailActivity.themeColor.equals("null")) {
            infoProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        textViewEmptyInfoList = (TextView) rootView.findViewById(R.id.empty_event_information_list_tv);
        if(type.equals("award")) {
            textViewEmptyInfoList.setText(getString(R.string.empty_award_list));
        } else {
            textViewEmptyInfoList.setText(getString(R.string.empty_info_list));
        }

        return rootView;
    }

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // The first fully visible item carries over so the list keeps its place when the manager
        // changes. The cast also holds for GridLayoutManager, which extends LinearLayoutManager.
        int scrollPosition = 0;
        if (infoRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) infoRecyclerView.getLayoutManager())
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

        infoRecyclerView.setLayoutManager(mLayoutManager);
        infoRecyclerView.scrollToPosition(scrollPosition);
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
        // Runs with init true on every start, so an event with nothing cached sends a request each
        // time the fragment starts until rows are stored.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("InformationFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void openDB() {
        eventInfoDB = new EventInfoDBAdapter(mContext);
        eventInfoDB.open();
    }

    private void closeDB() {
        eventInfoDB.close();
    }

    private void onRefreshComplete() {
        infoSwipeRefreshLayout.setRefreshing(false);
    }

    private void requestInfo() {
        Intent sendLoginIntent = new Intent(mContext, HttpRequestService.class);
        sendLoginIntent.setAction("com.quaverix.event.get_event_info_request");
        sendLoginIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        // Nothing comes back here. The fragment waits for a broadcast with the action it
        // registered in onCreate.
        mContext.startService(sendLoginIntent);
    }

    /**
     * Scans from the first row for one whose column 1 equals infoId and returns that row's column
     * 0, the key that updateEventInfoRow receives. It returns -1 when nothing matches, including
     * on an empty cursor. For rows (7,"a") and (9,"b"), infoId "b" gives 9 and "c" gives -1.
     */
    private int checkInfo(Cursor eventInfoRow,  String infoId) {
        int exist = -1;

        if (eventInfoRow.moveToFirst()) {
            do {
                if (eventInfoRow.getString(1).equals(infoId)) {
                    exist = eventInfoRow.getInt(0);
                    break;
                }
            } while (eventInfoRow.moveToNext());
        }

        return exist;
    }

    private void attachAdapter(boolean init) {
        eventInfoObjs = new ArrayList<>();
        Cursor row;
        row = eventInfoDB.getEventInfoRowByEventId(selectedEventId);
        // The count covers every cached row of the event, whatever its type. So an event whose
        // rows are all of other types shows the empty label instead of sending a request.
        if (row.getCount() == 0 && init) {
            row.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                infoProgressView.startAnimation();
                infoProgressView.setVisibility(View.VISIBLE);
                infoSwipeRefreshLayout.setRefreshing(true);
                requestInfo();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (row.moveToFirst()) {
            do {
                String informationId = row.getString(1);
                String informationHeader = row.getString(2);
                String informationContent = row.getString(3);
                String mobile_display_type = row.getString(5);
                String order = row.getString(6);
                // Rows are kept only when their display type equals this fragment's type. With
                // type "award", for example, a row of any other type is skipped.
                if(mobile_display_type.equals(type)) {
                    eventInfoObjs.add(new eventInfoObj(informationId, informationHeader, informationContent, order));
                }
            } while (row.moveToNext());
        }

        // With no matching rows, only the empty label is shown. An adapter already attached is
        // removed.
        if(eventInfoObjs.size()>0) {
            // Sorted before the adapter is built, because the adapter shows this list in its
            // stored order.
            Collections.sort(eventInfoObjs, new eventInfoObj.CompareOrder(false));
            InformationAdapter infoAdapter = new InformationAdapter(eventInfoObjs, type, getActivity());
            infoRecyclerView.setAdapter(infoAdapter);
            textViewEmptyInfoList.setVisibility(View.GONE);
        } else {
            infoRecyclerView.setAdapter(null);
            textViewEmptyInfoList.setVisibility(View.VISIBLE);
        }
        row.close();
    }

    /**
     * Handles the GET_EVENT_INFO broadcast: it rewrites this event's cached rows from the JSON and
     * redraws the list.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // Once the "data" array is read, this event's rows are deleted and the snapshot is
            // taken again. As a result, checkInfo can match only rows of other events, and such a
            // match is updated in place and reassigned to this event.
            Cursor allEventInfoRow = eventInfoDB.getAllEventInfoRows();

            String informationId, header, content, order, mobile_display_type;
            JSONArray jArray;

            String action = intent.getAction();
            // The filter admits only this action, so the check always passes here.
            if (action.equals("com.quaverix.itbasia.GET_EVENT_INFO")) {
                // The JSON text travels in this extra, and a "data" array is expected at its top
                // level.
                String jsonData = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jObj = new JSONObject(jsonData);
                    // When "data" is missing or is not an array, the exception comes before the
                    // delete, so the cached rows stay and the list is rebuilt from them.
                    jArray = jObj.getJSONArray("data");
                    eventInfoDB.deleteEventInfoRowByEventId(selectedEventId);
                    allEventInfoRow.close();
                    allEventInfoRow = eventInfoDB.getAllEventInfoRows();

                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            // A missing field in any item throws and ends the loop, after the
                            // event's old rows were already deleted. With five items where the
                            // third lacks "order", only the first two end up cached.
                            informationId = jArray.getJSONObject(i).getString("informationID");
                            header = jArray.getJSONObject(i).getString("header");
                            content = jArray.getJSONObject(i).getString("content");
                            mobile_display_type = jArray.getJSONObject(i).getString("mobile_display_type");
                            order = jArray.getJSONObject(i).getString("order");

                            int param = checkInfo(allEventInfoRow, informationId);
                            // A result of -1 from checkInfo means the id is not in the snapshot,
                            // so a new row tied to this event is inserted.
                            if (param == -1) {
                                eventInfoDB.insertEventInfoRow(
                                        informationId,
                                        header,
                                        content,
                                        selectedEventId,
                                        mobile_display_type,
                                        order
                                );
                            } else {
                                // A match updates that row by its key and sets its event id to
                                // this event.
                                eventInfoDB.updateEventInfoRow(
                                        param,
                                        informationId,
                                        header,
                                        content,
                                        selectedEventId,
                                        mobile_display_type,
                                        order
                                );
                            }
                        }
                    }
                } catch (JSONException t) {
                    // Parse errors are only logged, and the steps after the try still run.
                    t.printStackTrace();
                }
                // Closes whichever snapshot is current, which is the first one if parsing failed
                // before it was replaced.
                allEventInfoRow.close();
                infoProgressView.setVisibility(View.INVISIBLE);
                // With init false, an empty reply leaves the list empty and does not send another
                // request.
                attachAdapter(false);
                onRefreshComplete();
            }
        }
    }
}
