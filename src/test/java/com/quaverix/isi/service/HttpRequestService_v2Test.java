/*
 * Tests the v2 request service's event list action. Before each test a receiver, registered as the
 * event list screen's would be, collects replies broadcast on GET_EVENT_V2 under the
 * REQUEST_RESULT_V2 extra. With the reset backend, the reply holds two events; each event's
 * parameter field is itself a JSON string, and its logo URL is built on the backend_url resource.
 * With no active network, the reply is the plain string no_network_available, not JSON.
 */
package com.quaverix.isi.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.Host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestService_v2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each test, so this list starts empty every time.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void listenAsEventListActivity() throws Exception {
        // Reset before registering, so each test starts from the seeded backend.
        Host.resetBackend();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2"));
            }
        }, new IntentFilter("com.quaverix.itbasia.GET_EVENT_V2"));
    }

    @Test
    public void eventListReplyComesOnTheCallersBroadcast() throws Exception {
        app.startService(new Intent(app, HttpRequestService_v2.class).setAction("get_event_v2"));
        Host.runServices();

        assertEquals(1, replies.size());
        JSONObject reply = new JSONObject(replies.get(0));
        assertEquals("200", reply.getString("status"));
        JSONArray events = reply.getJSONArray("result");
        assertEquals(2, events.length());
        assertEquals("1", events.getJSONObject(0).getString("id"));
        // parameter holds JSON text inside the JSON, so it is parsed a second time.
        assertEquals("1", new JSONObject(events.getJSONObject(0).getString("parameter")).getString("display"));
        assertEquals(app.getString(com.quaverix.isi.R.string.backend_url) + "img/event1.png",
                events.getJSONObject(0).getJSONObject("logo").getString("url"));
    }

    @Test
    public void withoutNetworkTheReplyIsNoNetworkAvailable() throws Exception {
        // A null active network makes the service treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.startService(new Intent(app, HttpRequestService_v2.class).setAction("get_event_v2"));
        Host.runServices();

        assertEquals(1, replies.size());
        // Even offline, the service sends exactly one reply.
        assertEquals("no_network_available", replies.get(0));
    }
}
