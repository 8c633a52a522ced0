package com.quaverix.isi.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.Host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestServiceTest {

    @Test
    public void splashReplyComesUnderLoginResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.resetBackend();
        final List<String> replies = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT"));
            }
        }, new IntentFilter("com.quaverix.itbasia.SPLASH_SCEEN"));

        // as activity.SplashScreenActivity.requestSplashImage sends it
        app.startService(new Intent(app, HttpRequestService.class).setAction("get_splash_screen").putExtra("branding_id", "3"));
        Host.runServices();

        assertEquals(1, replies.size());
        JSONObject reply = new JSONObject(replies.get(0));
        assertEquals("200", reply.getString("code"));
        assertEquals(2, reply.getJSONArray("data").getJSONObject(0).getInt("splash_time_out"));
    }
}
