/*
 * Shows the attendee list for one event, with a login prompt and a swipe-to-refresh list, and
 * talks to the network only through asynchronous intents and local broadcasts. A refresh starts
 * HttpRequestService_v2, and one ResponseReceiver gets the reply, which it parses into
 * attendeeListObjs and hands to EventAttendeeListAdapter. The login button opens LoginActivity_v2
 * for a result, and its credentials go to CheckLogin.processLogin. The same receiver handles
 * REQUEST_LOGIN_V2 replies through validateData, which fetches the list again once the user is
 * confirmed as an attendee of this event. The receiver is registered in onCreate and removed in
 * onDestroy, but it uses views that exist only after onCreateView.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.CheckLogin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeListFragment extends Fragment {
    /**
     * Application context, so the receiver registration, service start and toasts are not tied to
     * the hosting activity's lifetime.
     */
    Context mContext;
    /**
     * eventID and selectedModule come from the fragment arguments. The credentials start as the
     * values CheckLogin has stored and are replaced by the extras of a successful login result.
     */
    String selectedModule, eventID, loginEmail, loginPassword, qrCode, directLoginCode;
    View rootView;

    CheckLogin checkLogin;
    ResponseReceiver mResponseReceiver;

    RecyclerView recyclerView;
    EventAttendeeListAdapter mAdapter;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rebuilt from scratch on every successful list response, so stale rows never survive a
     * refresh.
     */
    ArrayList<LocalVariable_V2.attendeeListObj> attendeeListObjs;
    TextView textViewEmptyAttendeeList, textViewRequestLogin;
    Button buttonLogin;

    private enum LayoutManagerType {GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER}

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;

    /**
     * Restored from saved state under KEY_LAYOUT_MANAGER when present; if it is missing, setupUI
     * falls back to the linear layout.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Filled only by validateData, when the login reply lists this event as attended and not
     * deleted.
     */
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj = new LocalVariable_V2.attendeeDetailObj();

    public AttendeeListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // Requires an arguments bundle; getArguments() returns null for a fragment created without
        // setArguments.
        eventID = getArguments().getString("eventId");
        selectedModule = getArguments().getString("type");

        // Both actions go to the single receiver instance, and onReceive tells them apart by the
        // intent action.
        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.GET_ATTENDEE_LIST_V2");
        IntentFilter loginFilter = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, loginFilter);
        checkLogin = new CheckLogin(mContext);
        loginEmail = checkLogin.getStoredLoginEmail(mContext);
        loginPassword = checkLogin.getStoredLoginPassword(mContext);
        qrCode = checkLogin.getStoredQRCode(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v2_attendee_list_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.event_attendee_list_recycle_view_v2);
        progressBar = (ProgressBar) rootView.findViewById(R.id.event_attendee_list_progress_bar_v2);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.event_attendee_list_refresh_view_v2);
        textViewEmptyAttendeeList = (TextView) rootView.findViewById(R.id.event_attendee_list_text_view_v2);
        textViewRequestLogin = (TextView) rootView.findViewById(R.id.event_attendee_list_request_login_text_view_v2);
        buttonLogin = (Button) rootView.findViewById(R.id.event_attendee_list_login_button_v2);

        // Runs after every view is found, because setupUI reads and configures them.
        setupUI(savedInstanceState);

        // Stays visible until a broadcast or an onActivityResult branch changes it.
        progressBar.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single unregister removes the receiver from both filters registered in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code openLoginActivity uses. On success the prompt is hidden and a
        // spinner shown while processLogin works with the returned extras.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            textViewRequestLogin.setVisibility(View.GONE);
            buttonLogin.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            loginEmail = data.getStringExtra("email");
            loginPassword = data.getStringExtra("password");
            qrCode = data.getStringExtra("qr_code");
            directLoginCode = data.getStringExtra("direct_login_key");
            checkLogin.processLogin(loginEmail, loginPassword, qrCode, directLoginCode, mContext);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_CANCELED) {
            textViewRequestLogin.setVisibility(View.VISIBLE);
            buttonLogin.setVisibility(View.VISIBLE);
        }
    }

    private void setupUI(Bundle savedInstanceState) {
        /* Set color for progress bar */
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        // Replaced straight away by setRecyclerViewLayoutManager, which builds the manager for the
        // chosen type.
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Checks the network before requesting. Without a connection the refresh spinner
                // is stopped at once, since no broadcast will arrive to stop it.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    getAttendeeList();
                    textViewEmptyAttendeeList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        textViewEmptyAttendeeList.setText(mContext.getString(R.string.empty_social_matching));
        textViewRequestLogin.setText(mContext.getString(R.string.request_login));
        buttonLogin.setText(mContext.getString(R.string.login));
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginActivity();
            }
        });
    }

    private void onRefreshComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast holds for both choices because GridLayoutManager extends
            // LinearLayoutManager. This keeps the first fully visible row across a layout switch.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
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
            // Only two enum values exist, so this branch just repeats the linear case.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    private void getAttendeeList() {
        progressBar.setVisibility(View.VISIBLE);
        // Asynchronous: the service's reply comes back as the GET_ATTENDEE_LIST_V2 broadcast,
        // which hides the spinner.
        Intent httpService = new Intent(mContext, HttpRequestService_v2.class);
        httpService.setAction("get_attendee_list_v2");
        httpService.putExtra("eventId", eventID);
        mContext.startService(httpService);
    }

    private void attachData(String s) {
        // Each item is parsed in its own try, so a bad entry is skipped and the rest are kept. For
        // example, three entries where the second lacks "code" give two rows. If the whole string
        // is not an array, the list stays empty.
        attendeeListObjs = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    LocalVariable_V2.attendeeListObj attendeeListObj = new LocalVariable_V2.attendeeListObj();
                    attendeeListObj.setId(jsonArray.getJSONObject(i).getString("id"));
                    attendeeListObj.setUserId(jsonArray.getJSONObject(i).getString("user_id"));
                    attendeeListObj.setAttendeeTypeId(jsonArray.getJSONObject(i).getString("attendee_type_id"));
                    attendeeListObj.setCode(jsonArray.getJSONObject(i).getString("code"));
                    attendeeListObj.setUsername(jsonArray.getJSONObject(i).getString("user_name"));
                    attendeeListObj.setUserEmail(jsonArray.getJSONObject(i).getString("user_email"));
                    attendeeListObj.setAttendeeTypeName(jsonArray.getJSONObject(i).getString("attendee_type_name"));
                    attendeeListObjs.add(attendeeListObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty result removes any old adapter so earlier rows vanish, and it shows the
        // empty-list text instead.
        if (attendeeListObjs.size() > 0) {
            mAdapter = new EventAttendeeListAdapter(attendeeListObjs, eventID, getActivity());
            recyclerView.setAdapter(mAdapter);
        } else {
            recyclerView.setAdapter(null);
            textViewEmptyAttendeeList.setVisibility(View.VISIBLE);
        }
    }

    private void openLoginActivity() {
        // The event id and theme colour are passed so the login screen can match this event;
        // request code 101 pairs with onActivityResult.
        Intent loginIntent = new Intent(getActivity(), LoginActivity_v2.class);
        loginIntent.putExtra("eventId", eventID);
        loginIntent.putExtra("event_theme_color", EventDetailActivity.themeColor);
        startActivityForResult(loginIntent, 101);
    }

    private void validateData(JSONObject jsonObject) {
        try {
            // Proceeds only when result.email_validated is "1"; otherwise nothing happens and the
            // spinner stays hidden.
            jsonObject = jsonObject.getJSONObject("result");

            String emailValidated = jsonObject.getString("email_validated");
            if (emailValidated.equals("1")) {
                String user_id, user_display_name, user_email, user_attribute, attendee_code, attendee_type_function, attendee_id;

                user_id = jsonObject.getString("id");
                user_display_name = jsonObject.getString("display_name");
                user_email = jsonObject.getString("email");
                attendee_code = jsonObject.getString("code");
                user_attribute = jsonObject.getString("attribute");

                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("attended_events");
                    boolean eventExist = false;
                    // Scans attended_events for an entry whose id equals eventID and whose
                    // is_deleted is "0". The first match fills attendeeDetailObj, stores the
                    // credentials and stops the loop. With no match, the list is not fetched.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            String tempEventID = obj.getString("id");
                            if (tempEventID.equals(eventID)) {
                                if (obj.getString("is_deleted").equals("0")) {
                                    attendee_id = obj.getString("attendee_id");
                                    attendee_type_function = obj.getString("attendee_type_function");
                                    attendeeDetailObj.setUserId(user_id);
                                    attendeeDetailObj.setUserDisplayName(user_display_name);
                                    attendeeDetailObj.setUserEmail(user_email);
                                    attendeeDetailObj.setUserCode(attendee_code);
                                    attendeeDetailObj.setUserAttribute(user_attribute);
                                    attendeeDetailObj.setAttendeeId(attendee_id);
                                    attendeeDetailObj.setAttendeeTypeFunction(attendee_type_function);
                                    // The response's attendee code is passed in the slot where the
                                    // qrCode field is passed elsewhere.
                                    checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail,  loginPassword, attendee_code, directLoginCode, mContext);
                                    eventExist = true;
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (eventExist) {
                        getAttendeeList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches first hide the spinner and stop the refresh animation, whatever the
            // outcome.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_ATTENDEE_LIST_V2")) {
                progressBar.setVisibility(View.GONE);
                onRefreshComplete();

                // The reply is JSON with "status", plus "result" on success or "message"
                // otherwise; only status "200" counts as success.
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                String jsonError = null;

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    jsonError = jsonObj.getString("status");
                    if (jsonError.equals("200")) {
                        // getString returns the JSON text of the result array, which attachData
                        // parses again.
                        String s = jsonObj.getString("result");
                        attachData(s);
                    } else {
                        // On failure the current list is left as it is, and only the server
                        // message is shown.
                        Toast.makeText(mContext, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                onRefreshComplete();
                try {
                    final JSONObject jsonObj = new JSONObject(result);
                    final String jsonError = jsonObj.getString("status");

                    // A successful login reply still has to pass validateData's email and event
                    // checks before the list is reloaded.
                    if (jsonError.equals("200")) {
                        validateData(jsonObj);
                    } else {
                        Toast.makeText(mContext, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                        // A rejected login, or a reply that cannot be parsed, brings back the
                        // login prompt.
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonLogin.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonLogin.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
