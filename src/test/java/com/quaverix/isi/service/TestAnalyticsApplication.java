package com.quaverix.isi.service;

import com.google.firebase.FirebaseApp;

/**
 * The host's part at process start, which Robolectric leaves out: Android runs the manifest's
 * FirebaseInitProvider before the application starts. Robolectric uses this class in place of
 * AnalyticsApplication because of its name.
 */
public class TestAnalyticsApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
