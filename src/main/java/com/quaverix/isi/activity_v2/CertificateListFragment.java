/*
 * Shows the certificates the selected attendee holds for one event in a vertical list, fetched
 * through a background service whose answers come back as local broadcasts. onCreate reads the
 * event id, menu object and attendee from the arguments and registers one receiver for both the
 * login-result and certificate actions. onCreateView binds the views and starts the first fetch.
 * Certificate responses are parsed into certificateObjs and handed to a new adapter. Login
 * responses must show attendance of this event before the fetch is retried; otherwise the login
 * prompt appears. Returning from the login screen with request code 114 passes the entered
 * credentials to login processing.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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

public class CertificateListFragment extends Fragment {
    final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns, used only when the grid layout manager is chosen.
     */
    final int SPAN_COUNT = 2;
    RecyclerView recyclerView;
    private ResponseReceiver mResponseReceiver;
    String eventId;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj;
    /**
     * Filled in place by generateCertificate and handed to each new adapter; it is cleared before
     * every parse, so a refresh replaces the rows rather than appending to them.
     */
    ArrayList<LocalVariable_V2.certificateObj> certificateObjs;
    protected RecyclerView.LayoutManager mLayoutManager;
    public ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Null until setupUI defaults it to linear; setRecyclerViewLayoutManager keeps it in step with
     * the manager actually installed.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    Context mContext;
    View rootView;
    CheckLogin checkLogin;
    /**
     * Filled either from the login screen's result or from stored values in tryLogin, and saved by
     * validateData when a login response matches this event.
     */
    String loginEmail, loginPassword, qrCode, directLoginCode;
    TextView textViewRequestLogin;
    Button buttonRequestLogin;
    ProgressBar progressBarLogin;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle; a missing eventId becomes the string "null".
        eventId = getArguments().getString("eventId", "null");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("object");
        // mContext is reused in onDestroy, so registration and unregistration go through the same
        // LocalBroadcastManager instance.
        mContext = getActivity().getApplicationContext();
        attendeeDetailObj = (LocalVariable_V2.attendeeDetailObj) getArguments().getSerializable("selectedAttendeeDetail");
        certificateObjs = new ArrayList<LocalVariable_V2.certificateObj>();
        IntentFilter intentFilter1 = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
        IntentFilter intentFilter = new IntentFilter("com.quaverix.itbasia.CERTIFICATE");
        // One receiver serves both actions and onReceive branches on the action; registering in
        // onCreate keeps it listening until onDestroy, across view re-creation.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter1);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.abstract_list_topic_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.abstract_list_topic_recycle_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.abstract_loading_progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.abstract_list_topic_swipe_refresh);
        textViewRequestLogin = (TextView) rootView.findViewById(R.id.abstract_fragment_with_tab_request_login_text_view);
        buttonRequestLogin = (Button) rootView.findViewById(R.id.abstract_fragment_with_tab_request_login_button);
        progressBarLogin = (ProgressBar) rootView.findViewById(R.id.abstract_fragment_wit_tab_progressbar);
        // The fetch shows progressBar, so it must run after the view lookups and setupUI.
        setupUI(this);
        getCertificateOnline();

        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single call removes both filters because they were registered on the same receiver.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 114 is the request code passed to openLoginActivity in setupUI; on success the prompt is
        // hidden and login is retried with the returned extras, so the caller must send a data
        // intent with RESULT_OK.
        if (requestCode == 114 && resultCode == Activity.RESULT_OK) {
            textViewRequestLogin.setVisibility(View.GONE);
            buttonRequestLogin.setVisibility(View.GONE);
            loginEmail = data.getStringExtra("email");
            loginPassword = data.getStringExtra("password");
            qrCode = data.getStringExtra("qr_code");
            directLoginCode = data.getStringExtra("direct_login_key");
            checkLogin.processLogin(loginEmail, loginPassword, qrCode, directLoginCode, mContext);
        } else if (requestCode == 114 && resultCode == Activity.RESULT_CANCELED) {
            textViewRequestLogin.setVisibility(View.VISIBLE);
            buttonRequestLogin.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Wires pull-to-refresh to a refetch, installs the layout manager, tints the progress bar with
     * the event theme and prepares the login prompt.
     */
    private void setupUI(final Fragment fragment) {

        // Placeholder only; setRecyclerViewLayoutManager below replaces mLayoutManager with its
        // own instance.
        mLayoutManager = new LinearLayoutManager(mContext);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCertificateOnline();
            }
        });
        if (mCurrentLayoutManagerType == null) {
            // Set default layout manager type
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        // The literal string "null" means no theme color, which falls back to base_color;
        // otherwise Color.parseColor needs a color string such as "#3366FF".
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
        textViewRequestLogin.setText(mContext.getString(R.string.request_login));
        buttonRequestLogin.setText(mContext.getString(R.string.login));
        buttonRequestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is passed so the login result returns to this fragment's
                // onActivityResult with request code 114.
                checkLogin.openLoginActivity(getActivity(), fragment, mContext, eventId, EventDetailActivity.themeColor, 114);
            }
        });
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Picks stored credentials in priority order: a direct login code alone, else a QR code
     * together with email and password, else email and password. If email or password is null the
     * prompt is shown instead; for example a stored direct code "abc" leads to processLogin("",
     * "", "", "abc").
     */
    private void tryLogin() {
        if ((LocalUtil.isNetworkAvailable(mContext))) {
            loginEmail = checkLogin.getStoredLoginEmail(mContext);
            loginPassword = checkLogin.getStoredLoginPassword(mContext);
            qrCode = checkLogin.getStoredQRCode(mContext);
            directLoginCode = checkLogin.getStoredLoginCode(mContext);
            if (directLoginCode != null && !directLoginCode.equals("")) {
                checkLogin.processLogin("", "", "", directLoginCode, mContext);
            } else {
                if (qrCode != null && !qrCode.equals("")) {
                    checkLogin.processLogin(loginEmail, loginPassword, qrCode, "", mContext);
                } else {
                    // Only null is checked here; empty email or password strings still go to
                    // processLogin.
                    if (loginEmail == null || loginPassword == null) {
                        progressBar.setVisibility(View.GONE);
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);
                    } else {
                        checkLogin.processLogin(loginEmail, loginPassword, "", "", mContext);
                    }
                }
            }
        } else {
            // Without a network only a toast is shown; the login prompt stays as it was.
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swaps the layout manager while keeping the first fully visible item in view.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast also works for a grid because GridLayoutManager extends
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * A non-empty list gets a fresh adapter; an empty one keeps the old adapter, tells it to
     * redraw and shows a toast.
     */
    private void attachData(boolean expand) {
        if (certificateObjs.size() > 0) {
            CertificateListAdapter certificateListAdapter = new CertificateListAdapter(certificateObjs, eventId, eventMenuObj, getActivity());
            recyclerView.setAdapter(certificateListAdapter);
        } else {
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            Toast.makeText(mContext, mContext.getString(R.string.empty_certificate), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The spinner stays visible until ResponseReceiver handles the CERTIFICATE broadcast; the
     * action "getCertificate" selects the request in the service, and attendeeDetailObj must be
     * non-null.
     */
    private void getCertificateOnline() {
        progressBar.setVisibility(View.VISIBLE);
        Intent service = new Intent(mContext, HttpRequestService_v2.class);
        service.setAction("getCertificate");
        service.putExtra("eventId", eventId);
        service.putExtra("attendeeId", attendeeDetailObj.attendeeId);
        mContext.startService(service);
    }

    /**
     * Returns true only when email_validated is "1" and attended_events holds an entry whose id
     * equals eventId with is_deleted "0"; on that match the credentials are stored. For eventId
     * "7" and entries [{id "7", is_deleted "1"}, {id "7", is_deleted "0"}], the first is skipped
     * and the second gives true. A JSONException outside the loop leaves the result false.
     */
    private boolean validateData(JSONObject jsonObject) {
        boolean allowLoginCertificate = false;
        progressBar.setVisibility(View.VISIBLE);
        JSONObject result = null;
        // This local shadows the qrCode field, so the store call below saves the code from this
        // response together with the fields' email, password and direct login code.
        String qrCode = null;
        try {
            result = jsonObject.getJSONObject("result");
            if (result.getString("email_validated").equals("1")) {
                String attendeeId = result.getString("id");
                String attendeeName = result.getString("display_name");
                String attendeeEmail = result.getString("email");
                qrCode = result.getString("code");
                String connectionPassword = result.getString("attribute");
                try {
                    JSONArray attendeeArray = result.getJSONArray("attended_events");
                    for (int j = 0; j < attendeeArray.length(); j++) {
                        // A malformed element is only logged and the loop moves on to the next
                        // entry.
                        try {
                            JSONObject attendeeObj = attendeeArray.getJSONObject(j);
                            if (attendeeObj.getString("id").equals(eventId) && attendeeObj.getString("is_deleted").equals("0")){
                                String attendeeIdNo = attendeeObj.getString("attendee_id");
                                String attendeeTypeId = attendeeObj.getString("attendee_type_function");
                                // keep the credentials that are valid for this event
                                checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail, loginPassword, qrCode, directLoginCode, mContext);
                                allowLoginCertificate = true;
                                break;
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
        // The spinner is hidden on every path before returning.
        progressBar.setVisibility(View.GONE);
        return allowLoginCertificate;
    }

    /**
     * Rebuilds certificateObjs from result.certificate, taking each item's name and url, then
     * shows it. A JSONException before clear() leaves the old list; one partway through leaves a
     * partly rebuilt list and skips attachData.
     */
    private void generateCertificate(JSONObject jsonObject){
        try {
            JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("certificate");
            certificateObjs.clear();

            for (int i=0; i < jsonArray.length(); i++){
                String name  = jsonArray.getJSONObject(i).getString("name");
                String url = jsonArray.getJSONObject(i).getString("url");
                LocalVariable_V2.certificateObj certificateObj = new LocalVariable_V2.certificateObj();
                certificateObj.setCertificateName(name);
                certificateObj.setCertificateURL(url);
                certificateObjs.add(certificateObj);
            }
            attachData(false);
        } catch (JSONException e) {

        }
    }
    /**
     * Both actions carry the server reply under the same extra key; the spinner and refresh
     * indicator are stopped for any broadcast before branching.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            if (intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")) {
                String requestResponse = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject responseJSONObject = new JSONObject(requestResponse);
                    // status is compared as the string "200"; success with a matching event
                    // refetches the certificates, which produces a later CERTIFICATE broadcast.
                    if (responseJSONObject.getString("status").equals("200")) {
                        if (validateData(responseJSONObject)){
                            getCertificateOnline();
                        } else {
                            textViewRequestLogin.setVisibility(View.VISIBLE);
                            buttonRequestLogin.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any other status shows the server's message and brings back the login
                        // prompt.
                        Toast.makeText(mContext, responseJSONObject.getString("message"), Toast.LENGTH_SHORT).show();
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // An unparsable reply also brings back the login prompt.
                    e.printStackTrace();
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.CERTIFICATE")) {
                String requestResponse = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject responseJSONObject = new JSONObject(requestResponse);
                    if (responseJSONObject.getString("status").equals("200")) {
                        generateCertificate(responseJSONObject);
                    } else {
                        // On a non-200 status the list is left unchanged and only the message is
                        // shown.
                        Toast.makeText(mContext, responseJSONObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
