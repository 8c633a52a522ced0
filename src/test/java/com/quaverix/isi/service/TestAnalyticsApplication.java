package com.quaverix.isi.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;

/**
 * The host's part at process start, which Robolectric leaves out: Android runs the manifest's
 * FirebaseInitProvider and FacebookInitProvider before the application starts. Robolectric uses this class in place of
 * AnalyticsApplication because of its name.
 */
public class TestAnalyticsApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        newProcessBroadcasts();
        FirebaseApp.initializeApp(this);
        // facebook-core's FacebookInitProvider, also in the merged manifest, does this
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }

    /**
     * A new process has no LocalBroadcastManager yet. Robolectric keeps the previous test's one in
     * its static field, and with it the receivers of that test's activities, which would answer
     * this test's broadcasts.
     */
    private static void newProcessBroadcasts() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
