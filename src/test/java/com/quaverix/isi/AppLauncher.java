package com.quaverix.isi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as the host would (not a test: surefire's default includes skip this name). It starts
 * the backend stand-in, starts the launcher activity (or -Dlauncher.activity=.activity_v2.X with
 * -Dlauncher.extras=k=v;k=v), runs the services the app starts, lets time pass for time-outs and
 * animations, follows the activities the app starts, and taps what -Dlauncher.click names (comma
 * separated: a view id, "home" for the action bar's home button, "back" for the back key, or a text shown in a row, button or
 * dialog). Each screen reached is saved to target/screenshots and its visible text printed.
 *     mvn -B -o -q test -Dtest=AppLauncher -Dlauncher.click=home,Agenda
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private static final long WAIT_MS = Long.getLong("launcher.wait", 5000);
    private ActivityController<? extends Activity> controller;
    private Activity current;
    private int shot;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.resetBackend();
        String name = System.getProperty("launcher.activity", "").trim();
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo found = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setClassName(app, found.activityInfo.name);
        } else {
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
            for (String kv : System.getProperty("launcher.extras", "").split(";")) {
                if (kv.contains("=")) {
                    intent.putExtra(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
                }
            }
        }
        start(intent);
        follow("start");
        String clicks = System.getProperty("launcher.click", "").trim();
        for (String target : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            if (!click(target.trim())) {
                System.out.println("[launcher] nothing to tap for \"" + target.trim() + "\"");
            }
            follow(target.trim());
        }
    }

    private void start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(cls, intent).setup();
        current = controller.get();
    }

    /** Lets services, time-outs and animations run, following every activity the app starts. */
    private void follow(String step) throws Exception {
        while (true) {
            Intent next = null;
            for (long t = 0; t <= WAIT_MS && next == null; t += 250) {
                Screens.settle();
                frame();
                next = shadowOf(current).getNextStartedActivity();
                if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    grant(next);
                    next = null;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                current = controller.get();
            }
            boolean ours = next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(current.getPackageName());
            if (!ours || step.equals("start")) {
                report(step);
            }
            if (next != null && !ours) {
                System.out.println("[launcher] the app hands to another app: " + next);
            }
            if (!ours) {
                return;
            }
            start(next);
            step = "started";
        }
    }

    /** The person allows what the app asks for in the permission dialog. */
    private void grant(Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(current.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        System.out.println("[launcher] permission allowed: " + String.join(", ", names));
        shadowOf(current).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Draws a frame, as the display does, so scrolls and drawer slides move on. */
    private void frame() {
        View decor = current.getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private boolean click(String target) {
        if (target.equals("home")) {
            return shadowOf(current).clickMenuItem(android.R.id.home);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (target.equals("back")) {
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                current.onBackPressed();
            }
            return true;
        }
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
        int id = current.getResources().getIdentifier(target, "id", current.getPackageName());
        View v = id == 0 ? null : root.findViewById(id);
        if (v != null) {
            v.performClick();
            return true;
        }
        return clickText(root, target);
    }

    /**
     * Taps the row, button or card on screen that shows the text (an adapter row as its list would),
     * looking at the topmost views first, as an open drawer covers the page.
     */
    private static boolean clickText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (find(row, text) != null) {
                    list.performItemClick(row, i, adapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.isClickable() || c.hasOnClickListeners()) {
                    c.performClick();
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private void report(String step) throws Exception {
        String name = String.format("%02d-%s-%s", ++shot, current.getClass().getSimpleName(), step.replaceAll("\\W+", "_"));
        System.out.println("[launcher] " + current.getClass().getName() + " -> " + Screenshots.save(current, name).getPath());
        System.out.println("[launcher] visible text: " + Screens.visibleText(current));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            java.io.File out = new java.io.File(System.getProperty("screenshot.dir", "target/screenshots"), name + "-dialog.png");
            try (java.io.FileOutputStream fos = new java.io.FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            StringBuilder text = new StringBuilder();
            dialogText(decor, text);
            System.out.println("[launcher] dialog -> " + out.getPath() + ": " + text);
        }
    }

    private static void dialogText(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            dialogText(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
