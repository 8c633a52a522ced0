/*
 * Shows the contacts stored locally for one event and refreshes them from the network. On start,
 * attachAdapter reads the event's rows from EventContactDBAdapter; if there are none and a network
 * is available, it starts HttpRequestService, whose reply comes back as a local broadcast to
 * ResponseReceiver. The receiver checks the JSON reply, replaces the event's stored rows and calls
 * attachAdapter(false), so a still-empty result shows the empty-list text instead of requesting
 * again. Swipe-to-refresh uses the same request and receiver path. The database handle and the
 * receiver live from onCreate to onDestroy, while views are rebuilt in onCreateView.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import com.quaverix.isi.storage.EventContactDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the layout type and onCreateView restores
     * it.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Read from the fragment arguments; it is both the database filter and the id sent with each
     * network request.
     */
    private String selectedEventId;

    /**
     * Opened in onCreate and closed in onDestroy; every query here must run between those two
     * calls.
     */
    EventContactDBAdapter eventContactDB;

    private Tracker mTracker;

    protected RecyclerView contactRecyclerView;
    /**
     * Rebuilt from scratch on each attachAdapter call and handed to the adapter by reference.
     */
    ArrayList<LocalVariable.contactObj> contactObjs;
    ResponseReceiver mResponseReceiver;
    protected SwipeRefreshLayout contactSwipeRefreshLayout;

    Context mContext;

    private TextView textViewEmptyContactList;

    CircularProgressView contactProgressView;

    protected RecyclerView.LayoutManager mLayoutManager;

    protected LayoutManagerType mCurrentLayoutManagerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() must be non-null here; the base context is later used for broadcasts, the
        // service and toasts.
        mContext = getActivity().getBaseContext();

        setHasOptionsMenu(true);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle arguments = getArguments();
        // The fragment must be created with an arguments Bundle; getArguments() returns null
        // otherwise and this line would throw.
        selectedEventId = arguments.getString("com.quaverix.event.selectedEventId");

        // The action string must match the one checked in ResponseReceiver.onReceive, or replies
        // are dropped.
        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.GET_CONTACT");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);

        // Must run before onStart, because attachAdapter queries this handle.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.contact_fragment, container, false);

        contactSwipeRefreshLayout = rootView.findViewById(R.id.contact_list_swipe_refresh);
        contactSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green,
                R.color.blue, R.color.orange);
        contactSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once and a toast is shown, so the
                // refresh indicator never stays on with no request pending.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    contactSwipeRefreshLayout.setRefreshing(true);
                    // Hides the empty-list text while a request is running; attachAdapter shows it
                    // again if the reply is still empty.
                    textViewEmptyContactList.setVisibility(View.GONE);
                    requestContact();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        contactRecyclerView = rootView.findViewById(R.id.contact_recycle_view);

        mLayoutManager = new LinearLayoutManager(getActivity());

        if (bundle != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) bundle
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // With no saved state, or nothing saved under the key, the linear layout is used.
        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        contactProgressView = rootView.findViewById(R.id.contact_progress_view);

        // "null" is the marker for no theme colour; any other value must parse as a colour.
        if (!EventDetailActivity.themeColor.equals("null")) {
            contactProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        textViewEmptyContactList = rootView.findViewById(R.id.empty_contact_list_tv);
        textViewEmptyContactList.setText(getString(R.string.empty_contact_list));

        return rootView;
    }

    /**
     * Same URI choice as ContactAdapter.getFacebookPageURL: web URL when the package is missing,
     * facewebmodal URI at or above the version threshold, page URI below it.
     */
    public String getFacebookPageURL(Context context) {
        String FACEBOOK_URL = "https://www.facebook.com/exampleevent";
        PackageManager packageManager = context.getPackageManager();
            try {
                int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
                if (versionCode >= 3002850) { //newer versions of fb app
                    return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
                } else { //older versions of fb app
                    return "fb://page/" + "100000000000000";
                }
            } catch (PackageManager.NameNotFoundException e) {
                return FACEBOOK_URL; //normal web url
            }

    }

    /**
     * On the first call from onCreateView no layout manager is set yet, so the list scrolls to
     * position 0. Later calls keep the first fully visible row; the cast works for both types
     * because GridLayoutManager extends LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (contactRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) contactRecyclerView.getLayoutManager())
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

        contactRecyclerView.setLayoutManager(mLayoutManager);
        contactRecyclerView.scrollToPosition(scrollPosition);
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
        // Runs on every start, so the list is rebuilt from the database each time the fragment
        // becomes visible; true allows a network request when the event has no stored rows.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view hit is sent on every resume, not only the first.
        mTracker.setScreenName("ContactFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver stays registered until here, so a reply arriving while the fragment is
        // stopped is still written to the database.
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void openDB() {
        eventContactDB = new EventContactDBAdapter(mContext);
        eventContactDB.open();
    }

    private void closeDB() {
        eventContactDB.close();
    }

    private void onRefreshComplete() {
        contactSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Returns at once; the reply arrives later as a local broadcast handled by ResponseReceiver.
     */
    private void requestContact() {
        Intent msgIntent = new Intent(mContext, HttpRequestService.class);
        msgIntent.setAction("com.quaverix.event.get_contact_request");
        msgIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(msgIntent);
    }

    /**
     * Scans the cursor from the first row and returns column 0 as an int for the first row whose
     * column 1 equals contactId, or -1 when none does or the cursor is empty. For example, rows
     * (5,"A") and (9,"B") with contactId "B" give 9. Each call rewinds, so one cursor can serve
     * repeated lookups.
     */
    private int checkContact(Cursor cursor, String contactId) {
        int contactRowId = -1;
        // check if row exist in local db
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(contactId)) {
                    contactRowId = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return contactRowId;
    }

    private void attachAdapter(boolean requestIfEmpty) {
        contactObjs = new ArrayList<>();

        // get contact event from db
        Cursor eventContactCursor = eventContactDB.getEventContactRowByEventId(selectedEventId);
        // A network request is made only when the event has no rows and the caller allows it; with
        // requestIfEmpty false an empty result goes to the else branch and shows the empty-list
        // text.
        if (eventContactCursor.getCount() == 0 && requestIfEmpty) {
            // Closed here because this branch never reaches the close at the end of the else
            // branch.
            eventContactCursor.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                // The progress view started here is hidden again by ResponseReceiver once the
                // reply is handled.
                contactProgressView.startAnimation();
                contactProgressView.setVisibility(View.VISIBLE);
                contactSwipeRefreshLayout.setRefreshing(true);
                requestContact();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {

            if (eventContactCursor.moveToFirst()) {
                do {
                    String cID, cType, cDescription, cPhoneNumber,
                            cMobileNumber, cEmail, cFax, cAddress1,
                            cAddress2, cCity, cPostalCode;

                    // Column 0 holds the row id and column 1 the contact id. Email is column 6 and
                    // fax column 7, while the contactObj constructor takes fax before email, hence
                    // the reads in this order.
                    cID = eventContactCursor.getString(1);
                    cType = eventContactCursor.getString(2);
                    cDescription = eventContactCursor.getString(3);
                    cPhoneNumber = eventContactCursor.getString(4);
                    cMobileNumber = eventContactCursor.getString(5);
                    cFax = eventContactCursor.getString(7);
                    cEmail = eventContactCursor.getString(6);
                    cAddress1 = eventContactCursor.getString(8);
                    cAddress2 = eventContactCursor.getString(9);
                    cCity = eventContactCursor.getString(10);
                    cPostalCode = eventContactCursor.getString(11);


                    contactObjs.add(new LocalVariable.contactObj(cID, cType, cDescription, cPhoneNumber,
                            cMobileNumber, cFax, cEmail, cAddress1, cAddress2, cCity, cPostalCode));

                } while (eventContactCursor.moveToNext());
            }

            if (contactObjs.size() > 0) {

                // The order shown is set here by CompareId, not by the database query.
                Collections.sort(contactObjs, new LocalVariable.contactObj.CompareId(false));

                ContactAdapter contactAdapter = new ContactAdapter(contactObjs, mContext, getActivity());
                contactRecyclerView.setAdapter(contactAdapter);
            } else {
                // With nothing stored, the empty-list text shows and any adapter already set is
                // removed.
                contactRecyclerView.setAdapter(null);
                textViewEmptyContactList.setVisibility(View.VISIBLE);
            }
            eventContactCursor.close();
        }
    }

    /**
     * Runs on the main thread for each GET_CONTACT broadcast and always ends by reloading the list
     * from the database and stopping the refresh indicator, whether or not parsing succeeded.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This event's stored contacts are removed only after the whole reply has parsed. A
            // reply without a data array, or with a bad entry, leaves them as they were.
            String result = "";
            // This cursor is taken after the delete and holds only this event's rows, so rows of
            // other events are never reassigned here.
            Cursor cursor = null;

            if (intent.getAction().equals("com.quaverix.itbasia.GET_CONTACT")) {
                // The reply body is carried under this extra key and must be a JSON object holding
                // a "data" array.
                result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                JSONArray resultObjs;
                try {
                    JSONObject jResultObjs = new JSONObject(result);
                    resultObjs = jResultObjs.getJSONArray("data");
                    for (int i = 0; i < resultObjs.length(); i++) {
                        // getString throws JSONException when a key is missing, so this pass
                        // rejects the whole reply before anything is deleted.
                        for (String key : new String[]{"contactID", "type", "description", "phoneNumber",
                                "mobileNumber", "fax", "email", "addr1", "addr2", "city", "postalCode"}) {
                            resultObjs.getJSONObject(i).getString(key);
                        }
                    }
                    eventContactDB.deleteAllEventContactByEventId(selectedEventId);
                    cursor = eventContactDB.getEventContactRowByEventId(selectedEventId);
                    if (resultObjs.length() > 0) {
                        for (int i = 0; i < resultObjs.length(); i++) {
                            String cID, cType, cDescription, cPhoneNumber,
                                    cMobileNumber, cEmail, cFax, cAddress1,
                                    cAddress2, cCity, cPostalCode;

                            cID = resultObjs.getJSONObject(i).getString("contactID");
                            cType = resultObjs.getJSONObject(i).getString("type");
                            cDescription = resultObjs.getJSONObject(i).getString("description");
                            cPhoneNumber = resultObjs.getJSONObject(i).getString("phoneNumber");
                            cMobileNumber = resultObjs.getJSONObject(i).getString("mobileNumber");
                            cFax = resultObjs.getJSONObject(i).getString("fax");
                            cEmail = resultObjs.getJSONObject(i).getString("email");
                            cAddress1 = resultObjs.getJSONObject(i).getString("addr1");
                            cAddress2 = resultObjs.getJSONObject(i).getString("addr2");
                            cCity = resultObjs.getJSONObject(i).getString("city");
                            cPostalCode = resultObjs.getJSONObject(i).getString("postalCode");


                            // Looks the id up among this event's rows; -1 means it is not stored
                            // and a new row is inserted.
                            int contactRowId = checkContact(cursor, cID);

                            // new row: insert, otherwise update
                            if (contactRowId == -1) {
                                eventContactDB.insertEventContactRow(cID, cType, cDescription, cPhoneNumber,
                                        cMobileNumber, cEmail, cFax, cAddress1, cAddress2, cCity, cPostalCode, selectedEventId);
                            } else {
                                eventContactDB.updateContactRow(contactRowId, cID, cType, cDescription, cPhoneNumber,
                                        cMobileNumber, cEmail, cFax, cAddress1, cAddress2, cCity, cPostalCode, selectedEventId);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure only prints the stack trace; the code after the catch still
                    // refreshes the view from whatever the database holds.
                    e.printStackTrace();
                }
                // The cursor is null when parsing failed before the delete, so it is closed only
                // if it was opened.
                if (cursor != null) cursor.close();
                contactProgressView.setVisibility(View.INVISIBLE);
                // false stops an empty reply from starting another request, so an event with no
                // contacts ends on the empty-list text.
                attachAdapter(false);
                onRefreshComplete();
            }
        }
    }
}
