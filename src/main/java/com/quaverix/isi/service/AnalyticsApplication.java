/*
 * Application subclass that installs MultiDex while the base context is attached and lazily builds
 * one Google Analytics tracker. getDefaultTracker is synchronized, so concurrent first calls
 * create a single tracker, which is kept in static fields and reused.
 */
package com.quaverix.isi.service;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    public static Tracker tracker;
    public static GoogleAnalytics analytics;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs this early so secondary dex classes can be loaded before any other app code needs
        // them.
        MultiDex.install(this);
    }

    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            analytics = GoogleAnalytics.getInstance(this);
            // Queued hits are dispatched every 1800 seconds.
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }
}
