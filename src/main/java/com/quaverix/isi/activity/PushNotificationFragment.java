/*
 * Shows the push messages stored for one event in a swipe-to-refresh list, backed by a local
 * message table and refreshed through HttpRequestService. onCreate registers a local broadcast
 * receiver and opens both database adapters. onStart calls attachAdapter, which either fills the
 * list from the table or, when the table holds nothing for the event, asks the service for
 * messages. The service's GET_EVENT_MESSAGE reply reaches ResponseReceiver, which rewrites the
 * attendee's rows and rebuilds the list. A left swipe deletes a message locally and on the server
 * and offers a snackbar undo; the static updateAdapterStatus marks one item read.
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.quaverix.isi.LocalVariable.pushNotificationObj;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.EventMessageDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationFragment extends Fragment {

    /**
     * Static, so every instance and the static helpers share one pair of adapters; openDB closes
     * and replaces both, which also invalidates the pair any other caller was holding.
     */
    static EventMessageDBAdapter eventMessageDB;
    static EventDBAdapter eventDB;
    ResponseReceiver mResponseReceiver;
    CircularProgressView pushNotificationProgressView;
    /**
     * Constants
     **/
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    protected SwipeRefreshLayout pushNotificationSwipeRefreshLayout;
    protected RecyclerView pushNotificationRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Private Attributes.
     **/
    private String selectedEventId, selectedAttendeeId;
    private Context mContext;
    /**
     * Replaced with a new list on every attachAdapter call; swipe and undo then edit it in place
     * by adapter position, so it must stay in step with mAdapter.
     */
    private static ArrayList<pushNotificationObj> pushNotificationObjs;
    private TextView textViewEmptyMessageList;
    private Tracker mTracker;
    private static PushNotificationAdapter mAdapter;
    /**
     * Together with deletedNotification, holds the last swiped item for undo; -1 and null mean
     * there is nothing to restore.
     */
    private int deletedPos = -1;
    private pushNotificationObj deletedNotification;
    private CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        // The fragment must be created with an arguments bundle; if getArguments() returns null,
        // this line throws a NullPointerException.
        selectedEventId = this.getArguments().getString("com.quaverix.event.selectedEventId");
        IntentFilter mStatusIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_EVENT_MESSAGE");
        IntentFilter mStatusIntentFilter1 = new IntentFilter("com.quaverix.itbasia.UPDATE_EVENT_MESSAGE");
        mResponseReceiver = new ResponseReceiver();
        // The same receiver is registered for two actions; the single unregisterReceiver call in
        // onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter1);
        openDB(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_notification_fragment, container, false);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        // Column 10 of the event row is read as the attendee id; when no row matches,
        // selectedAttendeeId stays null, and later requests and inserts carry null.
        Cursor dataEvent = eventDB.getRowByEventId(selectedEventId);
        if (dataEvent.moveToFirst()) {
            selectedAttendeeId = dataEvent.getString(10);
        }
        dataEvent.close();
        textViewEmptyMessageList = (TextView) view.findViewById(R.id.empty_push_notification_list_tv);
        textViewEmptyMessageList.setText(getResources().getString(R.string.empty_event_message));
        pushNotificationSwipeRefreshLayout =
                (SwipeRefreshLayout) view.findViewById(R.id.push_notification_list_swipe_refresh);
        pushNotificationSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green,
                R.color.blue, R.color.orange);
        pushNotificationSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The refresh spinner is left running here and is cleared by
                        // ResponseReceiver through onRefreshComplete once the reply arrives.
                        if (LocalUtil.isNetworkAvailable(mContext)){
                            pushNotificationSwipeRefreshLayout.setRefreshing(true);
                            textViewEmptyMessageList.setVisibility(View.GONE);
                            requestEventMessage();
                        }else{
                            onRefreshComplete();
                            Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        pushNotificationRecyclerView = (RecyclerView) view.findViewById(R.id.push_notification_recycle_view);

        // LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // The restored layout type wins over the default; a missing key or a fresh start falls
        // back to the linear list.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        pushNotificationProgressView = (CircularProgressView) view.findViewById(R.id.push_notification_progress_view);
        // themeColor is compared with the literal text "null"; any other value goes to
        // Color.parseColor, which throws if it cannot parse it.
        if (!EventDetailActivity.themeColor.equals("null")){
            pushNotificationProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        // Only left swipes are enabled and no drag directions are given, so together with onMove
        // returning false, items can be swiped away but not reordered.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.
                SimpleCallback(0, ItemTouchHelper.LEFT ) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }
        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
            // The item and its position are captured before the list entry is removed, because
            // undoDelete reinserts exactly this object at this index. The table row and server
            // status are changed first, then the list and adapter.
            deletedNotification = pushNotificationObjs.get(viewHolder.getAdapterPosition());
            deletedPos = viewHolder.getAdapterPosition();
            deleteNotificationMessage(pushNotificationObjs.get(viewHolder.getAdapterPosition()));
            pushNotificationObjs.remove(viewHolder.getAdapterPosition());
            mAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());

            // Undo covers only the most recent swipe: a second swipe before the snackbar is tapped
            // overwrites deletedPos and deletedNotification.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Message is deleted", Snackbar.LENGTH_LONG)
                    .setAction("UNDO", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            undoDelete();
                        }
                    });

            snackbar.show();
        }
    };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(pushNotificationRecyclerView);
        return view;
    }


    /**
     * Restores the last swiped item at its old index. It scrolls only when that index is the first
     * or last, e.g. with five items and index 4 swiped, four remain, the item goes back at 4, size
     * becomes 5 and 4 equals size minus 1. The table row was deleted on swipe, so it is inserted
     * anew with its saved status, and that status is sent to the server. Clearing the fields
     * afterwards makes a second tap do nothing.
     */
    private void undoDelete(){
        if (deletedPos!=-1&& deletedNotification!=null){
            pushNotificationObjs.add(deletedPos,deletedNotification);
            mAdapter.notifyItemInserted(deletedPos);
            if (deletedPos==0||deletedPos==pushNotificationObjs.size()-1){
                pushNotificationRecyclerView.scrollToPosition(deletedPos);
            }
            //update database
            openDB(mContext);
            eventMessageDB.insertMessageRow(deletedNotification.notificationId, deletedNotification.title,
                    deletedNotification.content, deletedNotification.status, deletedNotification.timestamp, selectedEventId, selectedAttendeeId);
            eventMessageDB.close();

            //update server
            updateDatabase(deletedNotification.notificationId, deletedNotification.status,mContext);
            deletedPos = -1;
            deletedNotification = null;
        }
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Keeps the scroll position across a layout change. The cast also works for the grid case
        // because GridLayoutManager extends LinearLayoutManager.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (pushNotificationRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) pushNotificationRecyclerView.getLayoutManager())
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
            // With only two enum values, this branch is not reached for a non-null argument; it
            // falls back to the linear list.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        pushNotificationRecyclerView.setLayoutManager(mLayoutManager);
        pushNotificationRecyclerView.scrollToPosition(scrollPosition);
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
        // Runs on every start: it reloads the list from the table and also asks the server for
        // fresh messages.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("NotificationMessageFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapters are static, so closing them here also closes them for the static helpers
        // until the next openDB.
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Scans the whole cursor from the first row, matching column 1 (message id) and returning
     * column 0 (row id), or -1 when absent. Each call restarts the scan, so a reply of n messages
     * against m rows costs about n times m comparisons.
     */
    private int checkMessage(Cursor data, String messageId) {
        if (data.moveToFirst()) {
            do {
                if (data.getString(1).equals(messageId)) {

                    return data.getInt(0);
                }
            } while (data.moveToNext());
        }
        return -1;
    }

    /**
     * The reply does not come back here; the service answers with the GET_EVENT_MESSAGE broadcast
     * handled by ResponseReceiver.
     */
    private void requestEventMessage() {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.requestEventMessage");
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(intent);
    }

    /**
     * Called before almost every table access; it closes any open adapters before creating new
     * ones, so repeated calls do not pile up open connections.
     */
    private static void openDB(Context context) {
        if (eventMessageDB != null) {
            eventMessageDB.close();
        }
        if (eventDB != null) {
            eventDB.close();
        }
        eventMessageDB = new EventMessageDBAdapter(context);
        eventMessageDB.open();
        eventDB = new EventDBAdapter(context);
        eventDB.open();
    }

    private void closeDB() {
        eventMessageDB.close();
        eventDB.close();
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reply JSON arrives under the LOGIN_RESULT extra and must hold a "data" array. An
            // empty array leaves the table untouched. Otherwise the attendee's rows are deleted
            // first, so checkMessage can only match a row stored under another attendee. Such a
            // row is updated in place and re-tagged with the current event and attendee; all other
            // messages are inserted.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_EVENT_MESSAGE")) {
                String data = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject JO = new JSONObject(data);
                    try {
                        JSONArray mArray = JO.getJSONArray("data");
                        if (mArray.length() > 0) {
                            openDB(mContext);
                            eventMessageDB.deleteMessageRowByAttendeeId(selectedAttendeeId);
                            Cursor data1 = eventMessageDB.getAllMessageRows();
                            for (int i = 0; i < mArray.length(); i++) {
                                String id = mArray.getJSONObject(i).getString("id");
                                String title = mArray.getJSONObject(i).getString("title");
                                String content = mArray.getJSONObject(i).getString("content");
                                String status = mArray.getJSONObject(i).getString("status");
                                String timestamp = mArray.getJSONObject(i).getString("timestamp");
                                int rowId = checkMessage(data1, id);
                                if (rowId == -1) {
                                    eventMessageDB.insertMessageRow(id, title, content, status, timestamp, selectedEventId, selectedAttendeeId);
                                } else {
                                    eventMessageDB.updateMessageRow(rowId, id, title, content, status, timestamp, selectedEventId, selectedAttendeeId);
                                }
                            }
                            data1.close();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after either parse failure is caught, so the progress view and refresh
                // spinner are cleared even when the reply is malformed.
                pushNotificationProgressView.setVisibility(View.INVISIBLE);
                attachAdapter(false);
                onRefreshComplete();
            } else if (intent.getAction().equals("com.quaverix.itbasia.UPDATE_EVENT_MESSAGE")) {
            }
        }
    }

    private void onRefreshComplete() {
        pushNotificationSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * requestServer is true from onStart and false from the receiver. When the table has no rows
     * for the event and requestServer is set, nothing is attached yet and messages are fetched
     * instead. Otherwise the list is built from the table, skipping rows whose status is "delete".
     * It is sorted with CompareTimeStamp(true) and a new adapter is attached; when requestServer
     * is set, a background fetch follows.
     */
    private void attachAdapter(boolean requestServer) {
        pushNotificationObjs = new ArrayList<>();
        openDB(mContext);
        Cursor mCursor = eventMessageDB.getMessageByEventId(selectedEventId);
        // With requestServer false, an empty table takes the else branch, which attaches an empty
        // adapter and shows the empty-list text.
        if (mCursor.getCount() == 0 && requestServer) {
            mCursor.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                pushNotificationProgressView.startAnimation();
                pushNotificationProgressView.setVisibility(View.VISIBLE);
                pushNotificationSwipeRefreshLayout.setRefreshing(true);
                requestEventMessage();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mCursor.moveToFirst()) {
                do {
                    // Column layout used throughout this class: 0 row id, 1 message id, 2 title, 3
                    // content, 4 status, 5 timestamp, 6 event id, 7 attendee id.
                    String id = mCursor.getString(1);
                    String title = mCursor.getString(2);
                    String content = mCursor.getString(3);
                    final String status = mCursor.getString(4);
                    String timestamp = mCursor.getString(5);

                    if (!status.equals("delete")) {
                        pushNotificationObjs.add(new pushNotificationObj(id, title, content,
                                status, timestamp));
                    }
                } while (mCursor.moveToNext());
            }
            // With no visible messages an empty adapter is attached and the empty-list text
            // is shown.
            if (pushNotificationObjs.size() > 0) {
                Collections.sort(pushNotificationObjs, new pushNotificationObj.CompareTimeStamp(true));
            }else {
                // Only onRefresh hides this text again; reloading with messages does not.
                textViewEmptyMessageList.setVisibility(View.VISIBLE);
            }
            mAdapter = new PushNotificationAdapter(pushNotificationObjs, getActivity());
            pushNotificationRecyclerView.setAdapter(mAdapter);
            mCursor.close();
            if (requestServer) {
                requestEventMessage();
            }
        }
    }

    /**
     * Static entry point taking an adapter position. It reads the item from
     * PushNotificationAdapter, marks it "read", writes the table and server, then replaces and
     * redraws the item. mAdapter must already have been set by attachAdapter.
     */
    public static void updateAdapterStatus(int pos, Context context) {
        pushNotificationObj newObject = PushNotificationAdapter.getObject(pos);
        newObject.status = "read";
        updateDB(newObject.notificationId, "read", context);
        PushNotificationAdapter.updateAdapter(pos, newObject);
        mAdapter.notifyItemChanged(pos);
    }

    /**
     * Rewrites the whole stored row with only the status changed. The server is told only when the
     * local update returns true, and a missing row changes nothing.
     */
    private static void updateDB(String messageId, String status, Context context) {
        openDB(context);
        Cursor message = eventMessageDB.getMessageByMessageId(messageId);
        if (message.moveToFirst()) {
            long rowId = message.getLong(0);
            String id = message.getString(1);
            String title = message.getString(2);
            String content = message.getString(3);
            String timestamp = message.getString(5);
            String eventId = message.getString(6);
            String attendeeId = message.getString(7);
            if (eventMessageDB.updateMessageRow(rowId, id, title, content, status, timestamp, eventId, attendeeId)) {
                updateDatabase(messageId, status,context);
            }
        }
        message.close();
    }

    /**
     * Starts HttpRequestService with the message id and status. Nothing in this class reacts to a
     * reply: the UPDATE_EVENT_MESSAGE branch of ResponseReceiver is empty.
     */
    private static void updateDatabase(String messageId, String status, Context context){
        Intent intent = new Intent(context, HttpRequestService.class);
        intent.setAction("com.quaverix.event.updateEventMessage");
        intent.putExtra("com.quaverix.event.selectedEventMessageId", messageId);
        intent.putExtra("com.quaverix.event.selectedEventMessageStatus", status);
        context.startService(intent);
    }

    /**
     * Looks up the row by message id, deletes it by row id and reports status "deleted" to the
     * server. If no row matches, neither the delete nor the server request happens.
     */
    private void deleteNotificationMessage(pushNotificationObj notification){
        String messageId = notification.notificationId;
        openDB(mContext);
        Cursor message = eventMessageDB.getMessageByMessageId(messageId);
        if (message.moveToFirst()){
            long rowId = message.getLong(0);
            eventMessageDB.deleteMessageRow(rowId);
            updateDatabase(messageId, "deleted", mContext);
        }
        message.close();
    }
}
