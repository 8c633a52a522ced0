/*
 * Stand-in for Google Cloud Messaging's client (com.google.android.gms.gcm), which no registry serves.
 * The push service is not rebuilt: registering gives a local id (the same for the whole process), and
 * messages are the intents that the app's receiver gets.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private String registrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging();
        return instance;
    }

    /** Blocks in GCM, so, as there, it may not run on the main thread. */
    public synchronized String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) throw new IOException("MAIN_THREAD");
        if (registrationId == null) registrationId = "local-" + UUID.randomUUID();
        return registrationId;
    }

    /** The type of a received push ("gcm" for a message), or null for an intent that isn't one. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) return null;
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
