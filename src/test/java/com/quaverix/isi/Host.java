package com.quaverix.isi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.quaverix.isi.backend.Backend;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part under Robolectric, for tests and the app launcher: it runs the services the app
 * starts (Robolectric only records startService), delivers pushes, and starts or resets the backend
 * stand-in at the app's backend_url setting.
 */
public final class Host {

    private static final long SERVICE_TIMEOUT_MS = 30_000;

    private Host() {
    }

    /** Starts the backend stand-in unless it runs already in this JVM. */
    public static void startBackend() throws IOException {
        Backend.start(RuntimeEnvironment.getApplication().getString(R.string.backend_url));
    }

    /** Starts the backend stand-in if needed and puts its data back to the seed. */
    public static void resetBackend() throws IOException {
        Backend.reset(RuntimeEnvironment.getApplication().getString(R.string.backend_url));
    }

    /**
     * Delivers a push to the app's receiver as the push service does, and runs the work the app
     * schedules for it (the caller's @Config names Jobs' shadows; a layout pending on the main looper
     * holds the delivery back until its frame, so a caller that draws frames runs Jobs.run() again).
     */
    public static void push(String source, String eventId, String title, String message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("notification_source", source).putExtra("title", title)
                .putExtra("message", message).putExtra("event_id", eventId));
        shadowOf(Looper.getMainLooper()).idle();
        Jobs.run();
    }

    /**
     * Runs every started service, waits until an IntentService has handled its intent, and idles the
     * main looper (which delivers the local broadcasts), until no started service is pending.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowOf(Looper.getMainLooper()).idle();
        for (int n = 1; ; n++) {
            Intent intent = shadowApp.getNextStartedService();
            if (intent == null) {
                return;
            }
            if (intent.getComponent() == null) {
                // another app's service (the Facebook SDK asks Google Play services for the advertising id): not here
                continue;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create().startCommand(0, n);
            if (controller.get() instanceof IntentService) {
                long deadline = System.currentTimeMillis() + SERVICE_TIMEOUT_MS;
                while (!shadowOf(controller.get()).isStoppedBySelf()) {
                    if (System.currentTimeMillis() > deadline) {
                        throw new IllegalStateException(cls.getName() + " did not finish " + intent.getAction());
                    }
                    Thread.sleep(5);
                }
                controller.destroy();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
