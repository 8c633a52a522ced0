/*
 * Tests the older HTTP request service. Each test starts it with an action and extras shaped like
 * the app's own requests, runs the queued services through Host.runServices, and catches the
 * LocalBroadcastManager reply. Both tests read the reply from the LOGIN_RESULT extra, whatever the
 * broadcast action is. The splash test checks the reply's code and timeout. The question test
 * posts a question as one attendee, then lists the session's questions as another, expecting the
 * new question with no votes.
 */
package com.quaverix.isi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.Host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
                // The reply comes under the LOGIN_RESULT key even for a splash request.
                replies.add(intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT"));
            }
        }, new IntentFilter("com.quaverix.itbasia.SPLASH_SCEEN"));

        // as activity.SplashScreenActivity.requestSplashImage sends it
        app.startService(new Intent(app, HttpRequestService.class).setAction("get_splash_screen").putExtra("branding_id", "3"));
        // Under Robolectric, startService only records the start, so without this call the service
        // never runs and no reply arrives.
        Host.runServices();

        // Exactly one reply is expected; two would mean the service broadcast twice.
        assertEquals(1, replies.size());
        JSONObject reply = new JSONObject(replies.get(0));
        assertEquals("200", reply.getString("code"));
        // The timeout comes in seconds, 2 here, which the splash screen stores as 2000 ms.
        assertEquals(2, reply.getJSONArray("data").getJSONObject(0).getInt("splash_time_out"));
    }

    @Test
    public void postedQuestionIsListedForTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.resetBackend();
        // as activity.LiveQuestionFragment.postQuestion and requestQuestion send them, for agenda 301 of event 1
        Intent post = new Intent(app, HttpRequestService.class).setAction("com.quaverix.event.post_question_request")
                .putExtra("com.quaverix.event.selectedSessionId", "301").putExtra("attendee_id", "1001")
                .putExtra("ask_as_anonymous", "no").putExtra("question", "Where is the press room?").putExtra("type", "agenda");
        // A successful post replies with the string true in data.
        assertEquals("true", new JSONObject(reply(app, post, "com.quaverix.itbasia.POST_QUESTION")).getString("data"));

        // Listing asks as a different attendee, 1002, so the question must be visible to others,
        // not only to its poster.
        Intent get = new Intent(app, HttpRequestService.class).setAction("com.quaverix.event.get_question_request")
                .putExtra("com.quaverix.event.selectedSessionId", "301").putExtra("attendee_id", "1002").putExtra("type", "agenda");
        // The reply action here has no dot before GET_QUESTION and must match the broadcast
        // exactly.
        JSONArray questions = new JSONObject(reply(app, get, "com.quaverix.itbasiaGET_QUESTION")).getJSONArray("data");
        boolean listed = false;
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            // The |= keeps listed true once any question matches the text, the poster's first name
            // and a vote count of zero.
            listed |= q.getString("question").equals("Where is the press room?") && q.getString("questioner_first_name").equals("Alice")
                    && q.getString("numberOfVoter").equals("0");
        }
        assertTrue(listed);
    }

    /** Runs one request through the service and returns the reply it broadcasts on replyAction. */
    private static String reply(Application app, Intent request, String replyAction) throws Exception {
        final List<String> replies = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT"));
            }
        }, new IntentFilter(replyAction));
        app.startService(request);
        Host.runServices();
        // Fails unless exactly one reply arrived on replyAction.
        assertEquals(1, replies.size());
        return replies.get(0);
    }
}
