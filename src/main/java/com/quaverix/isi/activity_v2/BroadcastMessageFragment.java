/*
 * Shows the broadcast messages for one event to the logged-in attendee. When its view is created,
 * it replays the stored login through CheckLogin. The login reply comes back as a local broadcast.
 * If that reply lists the current event as attended and not deleted, the fragment records the
 * attendee and asks HttpRequestService_v2 for the messages. That second reply reaches the same
 * receiver, is parsed, sorted by update time and handed to a BroadcastMessageAdapter, which calls
 * back through BroadcastMessageInterface to mark a message read. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.quaverix.isi.activity_v2;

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
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastMessageFragment extends Fragment implements BroadcastMessageInterface {
    /**
     * Filled only by validateData after a matching event is found. Its userId is what
     * getBroadcastMessage sends and what the adapter receives, so a refresh before a successful
     * login sends whatever the new object holds.
     */
    LocalVariable_V2.attendeeDetailObj
            attendeeDetailObj = new LocalVariable_V2.attendeeDetailObj();
    ArrayList<LocalVariable_V2.broadcastMessageObj> broadcastMessageObjs = new ArrayList<>();
    /**
     * Holds this fragment itself (set in onCreate) so generateBroadcastMessage can pass it to each
     * new adapter.
     */
    BroadcastMessageInterface broadcastMessageInterface;
    Button buttonRequestLogin;
    CheckLogin checkLogin;
    Context mContext;
    ProgressBar pushNotificationProgressView;
    ResponseReceiver mResponseReceiver;
    TextView textViewRequestLogin;
    View rootView;
    /**
     * Read from storage by tryLogin and written back by validateData once the login matches this
     * event.
     */
    String directLoginCode, qrCode, loginEmail, loginPassword;
    /**
     * Falls back to the literal string "null" when the argument is absent; validateData compares
     * it with each attended event's id.
     */
    String eventId;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    protected SwipeRefreshLayout pushNotificationSwipeRefreshLayout;
    private final static int SPAN_COUNT = 2;
    protected RecyclerView pushNotificationRecyclerView;
    private TextView textViewEmptyMessageList;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Bundle key under which setupUI looks for a saved LayoutManagerType.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    protected LayoutManagerType mCurrentLayoutManagerType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for receiver registration, service starts, toasts and
        // strings. The same context must reach unregisterReceiver in onDestroy, because
        // LocalBroadcastManager keeps one instance per application.
        mContext = getActivity().getApplicationContext();
        eventId = getArguments().getString("eventId", "null");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("object");

        mResponseReceiver = new ResponseReceiver();
        // Both actions go to a single receiver, and onReceive branches on the action string to
        // tell the login reply from the message reply.
        IntentFilter REQUEST_LOGIN_FILTER = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
        IntentFilter GET_BROADCAST_MESSAGE_FILTER = new IntentFilter("com.quaverix.itbasia.GET_BROADCAST_MESSAGE");

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                GET_BROADCAST_MESSAGE_FILTER);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                REQUEST_LOGIN_FILTER);

        broadcastMessageInterface = BroadcastMessageFragment.this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.push_notification_fragment_v2, container, false);

        textViewEmptyMessageList = rootView.findViewById(R.id.empty_push_notification_list_tv);
        pushNotificationSwipeRefreshLayout = rootView.findViewById(R.id.push_notification_list_swipe_refresh);
        pushNotificationRecyclerView = rootView.findViewById(R.id.push_notification_recycle_view);

        pushNotificationProgressView = rootView.findViewById(R.id.push_notification_progress_view);
        textViewRequestLogin = rootView.findViewById(R.id.fav_fragment_with_tab_request_login_text_view);
        buttonRequestLogin = rootView.findViewById(R.id.fav_fragment_with_tab_request_login_button);

        // setupUI must run before tryLogin, because tryLogin changes the visibility of the
        // progress bar and login-prompt views configured here.
        setupUI(savedInstanceState);

        // Created here before tryLogin uses it. The receiver's validateData later uses the same
        // instance to store the credentials.
        checkLogin = new CheckLogin(mContext);
        tryLogin();

        return rootView;
    }

    private void setupUI(Bundle savedInstanceState) {
        textViewEmptyMessageList.setText(mContext.getString(R.string.empty_event_message));

        pushNotificationSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue,
                R.color.orange);

        // A pull-to-refresh only repeats the message request with the current attendee userId; it
        // does not log in again. When offline, it stops the spinner at once and shows a toast.
        pushNotificationSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            pushNotificationSwipeRefreshLayout.setRefreshing(true);
                            textViewEmptyMessageList.setVisibility(View.GONE);
                            getBroadcastMessage();
                        } else {
                            pushNotificationSwipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(mContext, getResources().getString(R.string.no_network),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        // Placeholder only: setRecyclerViewLayoutManager below replaces it with a new instance of
        // the chosen type.
        mLayoutManager = new LinearLayoutManager(getActivity());     // LinearLayoutManager is default

        // The value is null when there is no saved state or the key was never stored, and the next
        // check turns that into the linear layout.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // The shared theme color uses the string "null" to mean unset. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException for a string it cannot parse,
        // such as anything other than a "#RRGGBB" form or a known color name.
        if (!EventDetailActivity.themeColor.equals("null")) {
            pushNotificationProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor),
                    PorterDuff.Mode.MULTIPLY);
        } else {
            pushNotificationProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color),
                    PorterDuff.Mode.MULTIPLY);
        }

        textViewRequestLogin.setText(mContext.getString(R.string.request_login));
        buttonRequestLogin.setText(mContext.getString(R.string.login));
        buttonRequestLogin.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * Keeps the list position across a layout switch. The cast to LinearLayoutManager holds for
     * both choices, since GridLayoutManager extends it. For example, if item 5 is the first fully
     * visible row, the new manager is asked to scroll to 5.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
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
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        pushNotificationRecyclerView.setLayoutManager(mLayoutManager);
        pushNotificationRecyclerView.scrollToPosition(scrollPosition);
    }


    @Override
    public void updateBroadcastMessage(String userId, String broadcastMessageId) {
        updateMessageReadStatus(userId, broadcastMessageId);
    }

    /**
     * Fire-and-forget: when the network is unavailable the read-status update is dropped without a
     * message, and this fragment registers no filter for the service's reply.
     */
    public void updateMessageReadStatus(String userId,String broadcastMessageId){
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent intent = new Intent(mContext, HttpRequestService_v2.class);
            intent.setAction("updateBroadcastMessage");
            intent.putExtra("userId", userId);
            intent.putExtra("broadcastMessageId", broadcastMessageId);
            mContext.startService(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single unregister call removes the receiver from both filters it was registered with
        // in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every reply, success or failure, ends the loading state before the action is
            // examined.
            pushNotificationProgressView.setVisibility(View.GONE);
            pushNotificationSwipeRefreshLayout.setRefreshing(false);

            if (intent.getAction().equals("com.quaverix.itbasia.GET_BROADCAST_MESSAGE")) {
                // If the reply is not JSON or has no status field, the JSONException is swallowed
                // and the list is left as it was.
                String requestResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                try {
                    JSONObject jsonObject = new JSONObject(requestResult);

                    // Status is compared as the string "200"; any other value keeps the current
                    // list and only shows a toast.
                    if (jsonObject.getString("status").equals("200")) {
                        generateBroadcastMessage(jsonObject);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.empty_broadcast_message),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")) {
                String requestResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                try {
                    JSONObject jsonObject = new JSONObject(requestResult);

                    if (jsonObject.getString("status").equals("200")) {
                        // True means the attendee of this event is now set, so messages can be
                        // fetched. False means no usable attendee, so the login prompt is shown.
                        if (validateData(jsonObject)) {
                            getBroadcastMessage();
                        } else {
                            pushNotificationProgressView.setVisibility(View.GONE);
                            textViewRequestLogin.setVisibility(View.VISIBLE);
                            buttonRequestLogin.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // If the error reply has no "message" field, the exception path below
                        // still shows the login prompt.
                        Toast.makeText(mContext, jsonObject.getString("message"),
                                Toast.LENGTH_SHORT).show();

                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Succeeds only when result.email_validated is "1" and attended_events has an entry whose id
     * equals this.eventId with is_deleted "0". For example, with eventId "12", the entries {id
     * "7"} and {id "12", is_deleted "1"} both fail, so it returns false. On the first match it
     * fills attendeeDetailObj, stores the credentials and returns true. Any missing top-level
     * field returns false.
     */
    private boolean validateData(JSONObject jsonObject) {
        pushNotificationProgressView.setVisibility(View.VISIBLE);
        try {
            JSONObject result = jsonObject.getJSONObject("result");
            String isEmailValidated = result.getString("email_validated");

            if (isEmailValidated.equals("1")) {
                String userId = result.getString("id");
                String displayName = result.getString("display_name");
                String email = result.getString("email");
                String code = result.getString("code");
                String attribute = result.getString("attribute");

                try {
                    JSONArray attendedEvent = result.getJSONArray("attended_events");
                    for (int j = 0; j < attendedEvent.length(); j++) {
                        try {
                            JSONObject attendedEventObj = attendedEvent.getJSONObject(j);
                            // This local eventId shadows the field, which is why the comparison
                            // below uses this.eventId.
                            String eventId = attendedEventObj.getString("id");
                            String attendeeCode = attendedEventObj.getString("attendee_code");

                            if (eventId.equals(this.eventId) && attendedEventObj.getString("is_deleted").equals("0")) {
                                String attendeeId = attendedEventObj.getString("attendee_id");
                                String attendeeTypeFunction = attendedEventObj.getString("attendee_type_function");

                                attendeeDetailObj.setUserId(userId);
                                attendeeDetailObj.setUserDisplayName(displayName);
                                attendeeDetailObj.setUserEmail(email);
                                attendeeDetailObj.setUserCode(code);
                                attendeeDetailObj.setUserAttribute(attribute);
                                attendeeDetailObj.setAttendeeId(attendeeId);
                                attendeeDetailObj.setAttendeeTypeFunction(attendeeTypeFunction);

                                // The third argument is the user's code from the reply, not the
                                // qrCode read by tryLogin.
                                checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail, loginPassword,
                                        code, directLoginCode, mContext);
                                return true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Picks one stored credential in priority order: the direct login code, then the QR code with
     * email and password, then email and password. An empty string counts as absent for the two
     * codes, but email and password are only checked for null. For example, codes "" and "" with a
     * non-null email and password take the third branch. The reply arrives as REQUEST_LOGIN_V2.
     * When offline, only a toast is shown and no login prompt appears.
     */
    private void tryLogin() {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            loginEmail = checkLogin.getStoredLoginEmail(mContext);
            loginPassword = checkLogin.getStoredLoginPassword(mContext);
            qrCode = checkLogin.getStoredQRCode(mContext);
            directLoginCode = checkLogin.getStoredLoginCode(mContext);

            pushNotificationProgressView.setVisibility(View.VISIBLE);
            if (directLoginCode != null && !directLoginCode.equals("")) {
                checkLogin.processLogin("", "", "", directLoginCode, mContext);
            } else if (qrCode != null && !qrCode.equals("")) {
                checkLogin.processLogin(loginEmail, loginPassword, qrCode, "", mContext);
            } else if (loginEmail != null && loginPassword != null) {
                checkLogin.processLogin(loginEmail, loginPassword, "", "", mContext);
            } else {
                pushNotificationProgressView.setVisibility(View.GONE);
                textViewRequestLogin.setVisibility(View.VISIBLE);
                buttonRequestLogin.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the userId set by validateData. The list arrives later through the
     * GET_BROADCAST_MESSAGE branch of ResponseReceiver.
     */
    private void getBroadcastMessage(){
        if (LocalUtil.isNetworkAvailable(mContext)) {
            pushNotificationProgressView.setVisibility(View.VISIBLE);
            Intent intent = new Intent(mContext, HttpRequestService_v2.class);
            intent.setAction("getBroadcastMessage");
            intent.putExtra("userId", attendeeDetailObj.userId);
            mContext.startService(intent);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the list from scratch on each reply. An entry missing any of the six string fields
     * is skipped. A missing result array leaves the list empty, which shows the empty-list text.
     */
    private void generateBroadcastMessage(JSONObject jsonObject){
        pushNotificationProgressView.setVisibility(View.GONE);
        broadcastMessageObjs = new ArrayList<>();

        try {
            JSONArray result = jsonObject.getJSONArray("result");

            for (int i = 0; i < result.length(); i++) {
                try {
                    LocalVariable_V2.broadcastMessageObj broadcastMessageObj = new LocalVariable_V2.broadcastMessageObj();
                    broadcastMessageObj.setId(result.getJSONObject(i).getString("id"));
                    broadcastMessageObj.setName(result.getJSONObject(i).getString("name"));
                    broadcastMessageObj.setValue(result.getJSONObject(i).getString("value"));
                    broadcastMessageObj.setCreate_timestamp(result.getJSONObject(i).getString("created_at"));
                    broadcastMessageObj.setUpdate_timestamp(result.getJSONObject(i).getString("updated_at"));
                    broadcastMessageObj.setReadStatus(result.getJSONObject(i).getString("read_status"));

                    broadcastMessageObjs.add(broadcastMessageObj);
                } catch (JSONException e) {

                }
            }
        } catch (JSONException e) {

        }
        if (broadcastMessageObjs.size() > 0) {
            // Sorted with the update-time comparator, constructed with true, before the adapter is
            // built, so the adapter sees the final order.
            Collections.sort(broadcastMessageObjs, new LocalVariable_V2.broadcastMessageObj.CompareUpdateTime(true));

            BroadcastMessageAdapter adapter = new BroadcastMessageAdapter(broadcastMessageObjs, eventId,
                    eventMenuObj, attendeeDetailObj.userId, getActivity());
            adapter.setBroadcastMessageInterface(broadcastMessageInterface);
            pushNotificationRecyclerView.setAdapter(adapter);
        } else {
            // Clearing the adapter stops messages from an earlier load from staying on screen next
            // to the empty-list text.
            pushNotificationRecyclerView.setAdapter(null);
            textViewEmptyMessageList.setVisibility(View.VISIBLE);
        }
    }
}
