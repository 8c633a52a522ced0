/*
 * Lists the speakers of one event from the local speaker database and fetches them when none are
 * stored. onStart calls attachAdapter(true); an empty result then starts HttpRequestService. Its
 * GET_SPEAKER broadcast passes the JSON to StorageService, whose STORE_SPEAKER_INFO broadcast
 * triggers attachAdapter(false). Pull-to-refresh starts the same fetch chain. The broadcast
 * receiver and both database adapters are opened in onCreate and closed in onDestroy, and
 * attachAdapter needs the databases open.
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
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.storage.SpeakerDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerFragment extends Fragment {

    /**
     * Number of columns, used only by the grid layout.
     */
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private SwipeRefreshLayout speakerSwipeRefreshLayout;
    private TextView textViewEmptySpeakerList;
    private RecyclerView speakerRecyclerView;
    private SpeakerDBAdapter speakerDB;
    private SessionDBAdapter sessionDB;
    private ResponseReceiver mResponseReceiver;
    private CircularProgressView speakerLoadingProgress;
    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Taken from the fragment arguments; it filters the database rows and is passed to both
     * services.
     */
    private String selectedEventId;
    private Context mContext;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The fragment must be created with an arguments bundle, or this call throws.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        // One receiver handles both actions and tells them apart in onReceive. It stays registered
        // from here until onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.quaverix.itbasia.GET_SPEAKER");
        IntentFilter intentFilter2 = new IntentFilter("com.quaverix.itbasia.STORE_SPEAKER_INFO");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter2);
        // The databases stay open for the fragment's whole life, since attachAdapter and the
        // broadcast-driven rebuild query them.
        openSpeakerDB();
        openSessionDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speaker_fragment, container, false);
        textViewEmptySpeakerList = (TextView) view.findViewById(R.id.empty_speaker_list_tv);
        textViewEmptySpeakerList.setText(getResources().getString(R.string.empty_speaker_list));

        // speaker swipe-refresh layout
        speakerSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.speaker_list_swipe_refresh);
        speakerSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        speakerSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until one of the receiver's branches calls
                // onRefreshComplete.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    // refresh list
                    speakerSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptySpeakerList.setVisibility(View.GONE);
                    requestSpeaker();
                } else {
                    // Without a network the spinner stops at once, so the gesture does not leave
                    // it spinning.
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // speaker recycler view
        speakerRecyclerView = (RecyclerView) view.findViewById(R.id.speaker_recycle_view);
        // Placeholder only; setRecyclerViewLayoutManager replaces it with a new instance.
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // The type defaults to linear on first creation or when nothing was saved.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        speakerLoadingProgress = (CircularProgressView) view.findViewById(R.id.speaker_progress_view);
        // The literal string "null" means no theme colour. Any other value must be in a form
        // Color.parseColor accepts, such as "#3366FF", or it throws.
        if (!EventDetailActivity.themeColor.equals("null")) {
            speakerLoadingProgress.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts. The true argument lets an empty database start a
        // network fetch.
        attachAdapter(true);
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (speakerRecyclerView.getLayoutManager() != null) {
            // The cast works for both layout types because GridLayoutManager extends
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) speakerRecyclerView.getLayoutManager())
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
        speakerRecyclerView.setLayoutManager(mLayoutManager);
        // Keeps the first fully visible item in view after the layout manager is swapped.
        speakerRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends one screen-view hit on every resume.
        mTracker.setScreenName("SpeakerFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeSpeakerDB();
        closeSessionDB();
        // Unregisters through the same context used to register, which covers both actions.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void requestSpeaker() {
        // The result comes back as the GET_SPEAKER broadcast handled by ResponseReceiver.
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.get_speaker_request");
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(intent);
    }

    private void openSpeakerDB() {
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
    }

    private void closeSpeakerDB() {
        speakerDB.close();
    }

    private void openSessionDB() {
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
    }

    private void closeSessionDB() {
        sessionDB.close();
    }

    /**
     * With checkLoop false, an empty event never starts another fetch; it falls through to the
     * build branch, finds no rows and shows the empty-list text.
     */
    private void attachAdapter(boolean checkLoop) {
        List<LocalVariable.speakerObj> speakerObjs = new ArrayList<>();
        Cursor c = speakerDB.getSpeakerEventRowByEventId(selectedEventId);
        if (c.getCount() == 0 && checkLoop) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                speakerLoadingProgress.startAnimation();
                speakerLoadingProgress.setVisibility(View.VISIBLE);
                speakerSwipeRefreshLayout.setRefreshing(true);
                requestSpeaker();
            } else {
                // With no network, the spinner stops and a toast appears, but the empty-list text
                // is not shown.
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            String speakerAffixFirst = "";
            String speakerAffixLast = "";
            String speakerName = "";
            String speakerPrefix = "";
            String speakerCompany = "";
            String speakerDescription = "";
            String speakerImage = "";
            long speakerId;
            if (c.moveToFirst()) {
                do {
                    // The cursors are read by fixed column index, so these numbers must match the
                    // schema in SpeakerDBAdapter.
                    speakerId = c.getLong(1);
                    Cursor c2 = speakerDB.getSpeakerRowBySpeakerId(speakerId);
                    if (c2.moveToFirst()) {
                        speakerPrefix = c2.getString(9);
                        speakerName = c2.getString(8);
                        speakerAffixFirst = c2.getString(10);
                        speakerAffixLast = c2.getString(11);
                        // Empty or literal "null" parts are treated as missing, and the others are
                        // appended after the name with a space. For example, name "Lee", prefix
                        // "Dr", first affix "" and last affix "PhD" give "Lee Dr PhD"; a missing
                        // name gives " Dr PhD".
                        if (speakerName.equals("") || speakerName.equals("null")) {
                            speakerName = "";
                        }
                        if (!speakerPrefix.equals("") && !speakerPrefix.equals("null")) {
                            speakerName += " " + speakerPrefix;
                        }
                        if (!speakerAffixFirst.equals("") && !speakerAffixFirst.equals("null")) {
                            speakerName += " " + speakerAffixFirst;
                        }
                        if (!speakerAffixLast.equals("") && !speakerAffixLast.equals("null")) {
                            speakerName += " " + speakerAffixLast;
                        }
                        speakerDescription = c2.getString(15);
                        speakerCompany = c2.getString(18);
                        speakerImage = c2.getString(24);
                    }
                    // Each per-speaker cursor is closed inside the loop, so only one stays open at
                    // a time.
                    c2.close();
                    speakerObjs.add(new LocalVariable.speakerObj(speakerPrefix, speakerAffixFirst, speakerAffixLast,
                            speakerName, speakerDescription, speakerCompany, speakerId, speakerImage));
                } while (c.moveToNext());
            }
            if (speakerObjs.size() > 0) {
                // Sorted before binding, so the displayed order comes from the comparator, not the
                // database.
                Collections.sort(speakerObjs, new LocalVariable.speakerObj.CompareFirstName(false));
                // Each call builds a new adapter, which replaces any list already shown.
                SpeakerAdapter adapter = new SpeakerAdapter(speakerObjs, selectedEventId);
                speakerRecyclerView.setAdapter(adapter);
            } else {
                textViewEmptySpeakerList.setVisibility(View.VISIBLE);
            }
        }
        // The outer cursor is closed on both branches, including the fetch branch.
        c.close();
    }

    private void onRefreshComplete() {
        speakerSwipeRefreshLayout.setRefreshing(false);
    }

    private void storeSpeakerDetail(String result) {
        Intent intent = new Intent(mContext, StorageService.class);
        intent.setAction("com.quaverix.event.storeSpeakerInfo");
        // The JSON goes through the static LocalVariable.speakerInfo, not as an extra; only the
        // event id travels in the intent.
        LocalVariable.speakerInfo = result;

        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(intent);
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.itbasia.GET_SPEAKER")) {
                String result;
                result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    // The reply must be a JSON object with a "data" array. A parse failure leads
                    // to the catch below, which shows the empty-list text.
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        // Cleared here, then set to the new result by storeSpeakerDetail on the
                        // next line.
                        LocalVariable.speakerInfo = "";
                        // store speaker info
                        storeSpeakerDetail(result);
                    } else {
                        // no speaker data available
                        speakerLoadingProgress.setVisibility(View.INVISIBLE);
                        onRefreshComplete();
                        textViewEmptySpeakerList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    speakerLoadingProgress.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptySpeakerList.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_SPEAKER_INFO")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT");
                // Only "store_success" rebuilds the list, with checkLoop false so an empty store
                // shows the empty-list text instead of fetching again.
                if (result.equals("store_success")) {
                    speakerLoadingProgress.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    attachAdapter(false);
                } else {
                    // show not available
                    speakerLoadingProgress.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptySpeakerList.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
