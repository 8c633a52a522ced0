/*
 * Signs an attendee in. The button checks the input and the network, then starts
 * HttpRequestService; the reply comes back as a local broadcast on LOGIN_ACTION. A "200" reply is
 * written to the event, disabled-module and menu-replacement tables, and each event's exhibitor
 * map is queued. The queue is then drained through StorageService one event per
 * STORE_EXHIBITOR_INFO broadcast. When it is empty, the event list opens and this screen finishes.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.EventReplacementMenuDBAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Older login screen. It sends "com.quaverix.event.login_request" (extras email, password) and
 * stores the reply: one EventDBAdapter row per event of the attendee (the event object's keys are
 * the column names), its disabled modules and menu replacements, and its exhibitor map, which
 * StorageService stores one event at a time. Then it opens the event list.
 */
public class LoginActivity extends BaseActivity {

    /**
     * The receiver handles replies only under this action. The request itself is sent with a
     * different action string.
     */
    static final String LOGIN_ACTION = "com.quaverix.itbasia.LOGIN_REQUEST";

    private Context mContext;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private Button buttonLogin;
    private ProgressBar progressBar;
    private ResponseReceiver mResponseReceiver;
    /** Event id and exhibitor map (JSON text) of each event still to be stored. */
    private final ArrayList<String[]> pendingExhibitors = new ArrayList<>();
    /**
     * This is set only after a successful reply is stored. Until then, storage broadcasts are
     * ignored and cannot start storeNextExhibitors.
     */
    private boolean isStoring = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_v1);
        // The same application context both registers and unregisters the receiver with
        // LocalBroadcastManager.
        mContext = getApplicationContext();

        editTextEmail = (EditText) findViewById(R.id.login_v1_email_edit_text);
        editTextPassword = (EditText) findViewById(R.id.login_v1_password_edit_text);
        buttonLogin = (Button) findViewById(R.id.login_v1_login_button);
        progressBar = (ProgressBar) findViewById(R.id.login_v1_progress);

        // One receiver takes both the login reply and each storage acknowledgement; onReceive
        // tells them apart by action.
        IntentFilter filter = new IntentFilter(LOGIN_ACTION);
        filter.addAction(StorageService.Constants.BROADCAST_ACTION_STORE_EXHIBITOR_INFO);
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editTextEmail.getText().toString();
                String password = editTextPassword.getText().toString();
                // Empty fields are rejected before the network check. Text made only of spaces is
                // not empty and passes.
                if (email.length() == 0 || password.length() == 0) {
                    Toast.makeText(mContext, getString(R.string.empty_username_password), Toast.LENGTH_SHORT).show();
                } else if (!LocalUtil.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays disabled until a failure re-enables it. On success it stays
                    // disabled while the activity finishes.
                    showProgress(true);
                    Intent intent = new Intent(getBaseContext(), HttpRequestService.class);
                    intent.setAction("com.quaverix.event.login_request");
                    intent.putExtra("email", email);
                    intent.putExtra("password", password);
                    startService(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LOGIN_ACTION.equals(intent.getAction())) {
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                // A missing result or text that is not JSON lands in the catch below and is
                // reported as a failed login.
                try {
                    JSONObject response = new JSONObject(result);
                    // The code is compared as a string. Any other value drops through to the
                    // failure toast, and a missing key lands in the catch.
                    if (response.getString("code").equals("200")) {
                        // If storeLogin throws partway, the rows already inserted stay, and the
                        // login is still reported as failed.
                        storeLogin(response.getJSONObject("data"));
                        // The flag is set before the first storage step, so that step's
                        // acknowledgement is routed back to storeNextExhibitors.
                        isStoring = true;
                        storeNextExhibitors();
                        // Returning here keeps the failure path below for replies that were not
                        // stored successfully.
                        return;
                    }
                } catch (JSONException | NullPointerException e) {
                    // "no_network_available", "request time out" or a malformed reply
                }
                showProgress(false);
                Toast.makeText(mContext, getString(R.string.hub_login_failed), Toast.LENGTH_SHORT).show();
            } else if (isStoring) {
                storeNextExhibitors();
            }
        }
    }

    private void storeLogin(JSONObject data) throws JSONException {
        // A missing "events" array throws, which the caller treats as a failed login.
        JSONArray events = data.getJSONArray("events");
        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        EventReplacementMenuDBAdapter replacementDB = new EventReplacementMenuDBAdapter(mContext);
        eventDB.open();
        replacementDB.open();
        try {
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                // ALL_EVENT_KEYS[0] is skipped, so values follows the remaining keys in order.
                // With keys {k0,k1,k2}, values is {event[k1],event[k2]}. Absent keys are stored as
                // the text "null".
                String[] values = new String[EventDBAdapter.ALL_EVENT_KEYS.length - 1];
                for (int k = 0; k < values.length; k++) {
                    values[k] = event.optString(EventDBAdapter.ALL_EVENT_KEYS[k + 1], "null");
                }
                eventDB.insertEventRow(values);
                // The first stored value, from ALL_EVENT_KEYS[1], serves as the event id for every
                // related row below.
                String eventId = values[0];

                JSONArray modules = event.optJSONArray("disable_modules");
                // The null check sits in the loop condition, so an event without the array just
                // skips the loop.
                for (int k = 0; modules != null && k < modules.length(); k++) {
                    JSONObject module = modules.getJSONObject(k);
                    // Module rows are inserted without first deleting earlier ones for this event,
                    // unlike the replacement rows below.
                    eventDB.insertDisableModuleRow(eventId, module.getString("module_id"), module.getString("module_name"));
                }

                // The event's existing replacement rows are deleted before the new texts and icons
                // are inserted.
                replacementDB.deleteRowByEventId(eventId);
                JSONArray texts = event.optJSONArray("replacement_texts");
                for (int k = 0; texts != null && k < texts.length(); k++) {
                    JSONObject text = texts.getJSONObject(k);
                    // url is optional for texts, stored as "" when absent, but required for icons.
                    // A missing required key throws and fails the whole login.
                    replacementDB.insertTextRow(text.getString("id"), eventId, text.getString("menu_id"),
                            text.getString("language"), text.getString("text"), text.optString("url", ""));
                }
                JSONArray icons = event.optJSONArray("replacement_icons");
                for (int k = 0; icons != null && k < icons.length(); k++) {
                    JSONObject icon = icons.getJSONObject(k);
                    replacementDB.insertIconRow(icon.getString("id"), eventId, icon.getString("menu_id"), icon.getString("url"));
                }

                JSONObject exhibitors = event.optJSONObject("exhibitors");
                if (exhibitors != null) {
                    // Only events that have an exhibitor object are queued; each map waits as JSON
                    // text until its turn.
                    pendingExhibitors.add(new String[]{eventId, exhibitors.toString()});
                }
            }
        } finally {
            // The finally block closes both tables even when a malformed entry stops the loop.
            replacementDB.close();
            eventDB.close();
        }
    }

    /**
     * StorageService reads the exhibitor map from one preference, so the events are stored one
     * after the other: the next starts when STORE_EXHIBITOR_INFO reports the previous one.
     */
    private void storeNextExhibitors() {
        // An empty queue, including after a login with no exhibitor maps, goes straight to the
        // event list.
        if (pendingExhibitors.isEmpty()) {
            startActivity(new Intent(getBaseContext(), EventListActivity.class));
            finish();
            return;
        }
        // Taking from the front stores events in the order they arrived in the reply.
        String[] next = pendingExhibitors.remove(0);
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.com_quaverix_exhibitor_result), MODE_PRIVATE).edit();
        editor.putString(getString(R.string.com_quaverix_exhibitor_result), next[1]);
        // commit writes synchronously, so the preference already holds this event's map when
        // StorageService starts and reads it.
        editor.commit();

        Intent intent = new Intent(getBaseContext(), StorageService.class);
        intent.setAction("com.quaverix.event.storeExhibitorInfo");
        intent.putExtra("com.quaverix.event.selectedEventId", next[0]);
        intent.putExtra("type", "com.quaverix.event.login_request");
        startService(intent);
    }

    private void showProgress(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        buttonLogin.setEnabled(!busy);
    }
}
