package com.quaverix.isi.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push messages once: the registration id from GoogleCloudMessaging is
 * kept in this class's SharedPreferences and handed back from there on later calls.
 */
public class GCMClientManager {
    private static final String TAG = "GCMClientManager";
    private static final String PROPERTY_REG_ID = "registration_id";

    private final Activity activity;
    private final String senderId;

    public GCMClientManager(Activity activity, String senderId) {
        this.activity = activity;
        this.senderId = senderId;
    }

    /**
     * Answers with the stored id (isNewRegistration false), or registers on a worker thread, since
     * register blocks, and stores the new id. The handler is always called on the main thread.
     */
    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        final String storedId = getPreferences().getString(PROPERTY_REG_ID, "");
        if (!storedId.isEmpty()) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    handler.onSuccess(storedId, false);
                }
            });
            return;
        }
        final Context appContext = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String registrationId = GoogleCloudMessaging.getInstance(appContext).register(senderId);
                    getPreferences().edit().putString(PROPERTY_REG_ID, registrationId).apply();
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(registrationId, true);
                        }
                    });
                } catch (final IOException e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private SharedPreferences getPreferences() {
        return activity.getApplicationContext().getSharedPreferences(GCMClientManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Callers override both methods; onFailure only logs unless overridden, and overrides may call
     * super.onFailure.
     */
    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, "GCM registration failed: " + ex);
        }
    }
}
