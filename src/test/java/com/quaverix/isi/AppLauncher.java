package com.quaverix.isi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.isi.jobs.ShadowCircularProgressView;
import com.quaverix.isi.util.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/**
 * Runs the app as the host would (not a test: surefire's default includes skip this name). It starts
 * the backend stand-in, grants the manifest's normal permissions as an install does, starts the
 * launcher activity (or -Dlauncher.activity=.activity_v2.X with -Dlauncher.extras=k=v;k=v), runs the
 * services and the scheduled work the app starts, lets time pass for time-outs and animations, and
 * keeps the activities the app starts on a stack: one that finishes gives its result to the one below,
 * which resumes. It then does the steps -Dlauncher.click names (comma separated, "\," a comma in a
 * step; README's "Run the app" lists them: a tap on a view id or a shown text, text#N, home, back,
 * id=text, #N=text, after:, menu:, spinner:, long:, swipe:, rate:, wait:, relaunch, scan:, pick:, map,
 * push:, notification). Each screen reached is saved to target/screenshots and its visible text
 * printed, as are the toasts and notifications shown, the downloads queued, what its web views load
 * and what the app hands to another app.
 *     mvn -B -o -q test -Dtest=AppLauncher -Dlauncher.click=home,Agenda
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowCircularProgressView.class, Jobs.SchedulerWithWork.class,
        Jobs.ParametersWithWork.class},
        instrumentedPackages = "com.github.rahatarmanahmed.cpv")
public class AppLauncher {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final long WAIT_MS = Long.getLong("launcher.wait", 5000);
    /** The activities the app runs, topmost last, and the request that started each. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<IntentForResult> requests = new ArrayList<>();
    /** What the app handed to another app, in front until "back" or "pick:". */
    private IntentForResult outside;
    private Activity current;
    private int shot;
    private int toasts;
    /** The downloads and notifications printed, the latest notification, and what each shown web view loaded. */
    private int downloads;
    private final Set<Notification> posted = new HashSet<>();
    private Notification notified;
    private final Map<WebView, String> loaded = new HashMap<>();

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the graphics natives look up their Java classes once; done first on an image loader's
        // thread, that lookup can fail and abort the JVM, so it is done here
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Host.resetBackend();
        // a device's shared storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // frames come as the clock moves on, as on a display: a layout that asks for another layout
        // (the add-photo sheet) does not keep the main looper busy for ever, nor (frozen, as in the
        // job tests) does the older pages' endless progress spinner
        ShadowChoreographer.setPaused(true);
        install(app);
        String name = System.getProperty("launcher.activity", "").trim();
        Intent intent;
        if (name.isEmpty()) {
            intent = launcher(app);
        } else {
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
            for (String kv : System.getProperty("launcher.extras", "").split(";")) {
                if (kv.contains("=")) {
                    intent.putExtra(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
                }
            }
        }
        open(new IntentForResult(intent, -1));
        follow("start");
        String clicks = System.getProperty("launcher.click", "").trim();
        // "\," is a comma inside a step
        for (String target : clicks.isEmpty() ? new String[0] : clicks.split("(?<!\\\\),")) {
            target = target.replace("\\,", ",");
            if (current == null) {
                return;
            }
            if (!step(target.trim())) {
                System.out.println("[launcher] nothing to tap for \"" + target.trim() + "\"");
            }
            follow(target.trim());
        }
    }

    /** The intent the home screen starts the app with: its launcher activity. */
    private static Intent launcher(Application app) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        return intent.setClassName(app, found.activityInfo.name);
    }

    /** Grants what an install grants: the manifest's permissions that the platform declares normal. */
    private static void install(Application app) throws Exception {
        List<String> asked = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        XmlResourceParser platform = Resources.getSystem().getAssets().openXmlResourceParser(1, "AndroidManifest.xml");
        for (int e = platform.next(); e != XmlPullParser.END_DOCUMENT; e = platform.next()) {
            String name = platform.getAttributeValue(ANDROID, "name");
            if (e == XmlPullParser.START_TAG && platform.getName().equals("permission") && asked.contains(name)
                    && (platform.getAttributeIntValue(ANDROID, "protectionLevel", 0)
                    & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                shadowOf(app).grantPermissions(name);
                System.out.println("[launcher] installed with " + name);
            }
        }
    }

    /**
     * Starts the activity on top of the stack; the one below pauses, and stops once it is covered. A new
     * task that clears the old one (a notification's) ends the activities on the stack first, as the system does.
     */
    private void open(IntentForResult request) throws Exception {
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if ((request.intent.getFlags() & clear) == clear) {
            endAll();
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, request.intent).setup();
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                below.destroy();
                requests.remove(stack.indexOf(below));
                stack.remove(below);
            }
        }
        stack.add(controller);
        requests.add(request);
        current = controller.get();
    }

    /** The finished top activity goes; the one below restarts, gets its result if it asked for one, and resumes. */
    private void close() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        IntentForResult request = requests.remove(requests.size() - 1);
        done.pause();
        current = null;
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();
            current = below.get();
            if (request.requestCode >= 0) {
                shadowOf(current).receiveResult(request.intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            below.resume();
        }
        done.stop().destroy();
    }

    /** Lets services, time-outs and animations run, following every activity the app starts or finishes. */
    private void follow(String step) throws Exception {
        for (String label = step; current != null; ) {
            IntentForResult next = null;
            // after a step, until the screen has stood still for a second with no request pending (a
            // snackbar is still shown)
            String shown = null;
            for (long t = 0, still = 0; t <= WAIT_MS && next == null && !current.isFinishing() && still < 4; t += 250) {
                Host.runServices();
                Jobs.run();
                frame();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                String now = Screens.visibleText(current) + Screens.text(root());
                still = now.equals(shown) && shadowOf(current.getApplication()).peekNextStartedService() == null
                        && !loading() && !label.matches("start|started|relaunch") ? still + 1 : 0;
                shown = now;
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("[launcher] toast: " + ShadowToast.getTextOfLatestToast());
                }
                posted();
                next = shadowOf(current).getNextStartedActivityForResult();
                if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    grant(next.intent);
                    next = null;
                }
            }
            if (next == null && current.isFinishing()) {
                // it may have started another as it finished (a logout opens the login)
                next = shadowOf(current).getNextStartedActivityForResult();
            }
            if (next == null && current.isFinishing()) {
                Intent result = shadowOf(current).getResultIntent();
                System.out.println("[launcher] " + current.getClass().getName() + " finished with result "
                        + shadowOf(current).getResultCode() + (result == null ? "" : " " + describe(result)).stripTrailing());
                close();
                label = step;
                continue;
            }
            boolean ours = next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getPackageName().equals(current.getPackageName());
            if (!ours || step.matches("start|relaunch")) {
                report(label);
            }
            if (next != null && !ours) {
                System.out.println("[launcher] the app hands to another app" + (next.requestCode >= 0 ? " for a result" : "")
                        + ": " + describe(next.intent));
                stack.get(stack.size() - 1).pause();
                outside = next;
            }
            if (!ours) {
                return;
            }
            open(next);
            label = "started";
        }
        System.out.println("[launcher] the app has no activity left");
    }

    /** The person allows what the app asks for in the permission dialog. */
    private void grant(Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(current.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        System.out.println("[launcher] permission allowed: " + String.join(", ", names));
        // the app may recreate its activity on the answer, which Robolectric does only with frames
        // running (the frame already asked for comes first)
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        shadowOf(current).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowChoreographer.setPaused(true);
        current = stack.get(stack.size() - 1).get();
    }

    /** The action, data and extras of an intent for another app (a chooser's intent, a file's size). */
    private static String describe(Intent intent) {
        List<String> parts = new ArrayList<>();
        for (Object part : new Object[] {intent.getAction(), intent.getData(), intent.getType() == null ? null : "type " + intent.getType()}) {
            if (part != null) {
                parts.add(part.toString());
            }
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            String shown = value instanceof Intent ? "[" + describe((Intent) value) + "]"
                    : value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
            if (value instanceof Uri && "file".equals(((Uri) value).getScheme())) {
                File file = new File(((Uri) value).getPath());
                shown += file.isFile() ? " (" + file.length() + " bytes)" : " (no such file)";
            }
            parts.add(key + "=" + shown);
        }
        return String.join(", ", parts);
    }

    /** Draws a frame, as the display does, so scrolls, drawer slides and views' animations move on. */
    private void frame() {
        View decor = current.getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            // a view's animation (an event card sliding in) runs by the drawing time, which only the
            // window's own drawing sets, and that does not happen here: it is the clock's
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The shown dialog's window, else the activity's. */
    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    private int id(String name) {
        return current.getResources().getIdentifier(name, "id", current.getPackageName());
    }

    private boolean step(String step) throws Exception {
        String kind = step.contains(":") ? step.substring(0, step.indexOf(':')) : "";
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.equals("relaunch")) {
            return relaunch();
        }
        if (outside != null) {
            // another app is in front: it answers a pick, or the person comes back
            if (kind.equals("pick") || step.equals("back")) {
                return answer(kind.equals("pick") ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        kind.equals("pick") ? new Intent().setData(Uri.fromFile(new File(arg))) : null);
            }
            System.out.println("[launcher] another app is in front: back returns from it");
            return false;
        }
        switch (kind) {
            case "menu": return menu(arg);
            case "scan": return scan(arg);
            case "spinner": return select(root(), arg);
            case "after": return after(root(), arg, new boolean[1]);
            case "long": return longPress(arg);
            case "swipe": return swipe(arg);
            case "rate": return rate(Integer.parseInt(arg));
            case "wait": return sleep(Long.parseLong(arg));
            case "push": return push(arg);
            default: break;
        }
        switch (step) {
            case "map": return map();
            case "notification": return notification();
            default: break;
        }
        int eq = step.indexOf('=');
        if (eq > 0 && (step.matches("#\\d+=.*") || id(step.substring(0, eq)) != 0)) {
            return type(step.substring(0, eq), step.substring(eq + 1));
        }
        return click(step);
    }

    /** The person leaves the app (its activities end) and opens it again from the home screen; its data stays. */
    private boolean relaunch() throws Exception {
        endAll();
        outside = null;
        System.out.println("[launcher] the app is opened again");
        open(new IntentForResult(launcher(RuntimeEnvironment.getApplication()), -1));
        return true;
    }

    /** Ends the app's activities, top first. */
    private void endAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            stack.remove(i).close();
            requests.remove(i);
        }
    }

    /** Lets the time pass, on the clock and for the app's threads (an image loading). */
    private boolean sleep(long ms) throws Exception {
        for (long t = 0; t < ms; t += 250) {
            Host.runServices();
            frame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
        }
        return true;
    }

    /**
     * Whether the app's image loader has images still to load, or an AsyncTask runs the app's own code: a step
     * waits for them, as their threads run in real time (not for a library's task, blocked on a service this
     * machine lacks).
     */
    private static boolean loading() throws Exception {
        Field executor = ImageLoader.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor images = (ThreadPoolExecutor) executor.get(null);
        if (images.getActiveCount() == 0 && images.getQueue().isEmpty() && !appTask()) {
            return false;
        }
        Thread.sleep(250);
        return true;
    }

    /** Whether an AsyncTask thread is in the app's code. */
    private static boolean appTask() {
        String app = RuntimeEnvironment.getApplication().getPackageName() + ".";
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getName().startsWith("AsyncTask")) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith(app)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A finger touches the shown rating bar (one a person can set) at its N-th star. */
    private boolean rate(int stars) {
        RatingBar bar = ratingBar(root());
        if (bar == null) {
            return false;
        }
        reveal(bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getPaddingLeft() + Math.max(0, stars - 0.2f)
                * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / bar.getNumStars();
        float y = at[1] + bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        Screens.touch(bar.getRootView(), down, MotionEvent.ACTION_DOWN, x, y);
        Screens.touch(bar.getRootView(), down, MotionEvent.ACTION_UP, x, y);
        return true;
    }

    private static RatingBar ratingBar(View v) {
        if (v instanceof RatingBar && v.isShown() && v.isEnabled() && !((RatingBar) v).isIndicator()) {
            return (RatingBar) v;
        }
        for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RatingBar bar = ratingBar(((ViewGroup) v).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    /** The other app returns to the app, with its answer if the app asked for one. */
    private boolean answer(int code, Intent data) {
        if (outside.requestCode >= 0) {
            shadowOf(current).receiveResult(outside.intent, code, data);
        }
        outside = null;
        stack.get(stack.size() - 1).resume();
        return true;
    }

    /** Types into the text field with the id, or the N-th shown text field ("#N", from 1). */
    private boolean type(String name, String text) {
        View field;
        if (name.startsWith("#")) {
            List<View> fields = new ArrayList<>();
            fields(root(), fields);
            int n = Integer.parseInt(name.substring(1));
            field = n >= 1 && n <= fields.size() ? fields.get(n - 1) : null;
        } else {
            field = root().findViewById(id(name));
        }
        if (!(field instanceof EditText) || !field.isShown()) {
            return false;
        }
        field.requestFocus();
        ((EditText) field).setText(text);
        return true;
    }

    private static void fields(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            fields(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the item with the id in the options menu the activity shows. */
    private boolean menu(String name) {
        Menu menu = shadowOf(current).getOptionsMenu();
        MenuItem item = menu == null ? null : menu.findItem(id(name));
        if (item == null || !item.isVisible() || !item.isEnabled()) {
            return false;
        }
        current.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return true;
    }

    /**
     * Hands the value to the shown ScanBarCodeActivity's own barcode processor, as its detector does
     * with a code seen in a camera frame (the camera's frame runner holds the detector).
     */
    @SuppressWarnings("unchecked")
    private boolean scan(String value) throws Exception {
        Object camera = field(current, CameraSource.class);
        Object frames = camera == null ? null : field(camera, Runnable.class);
        Object detector = frames == null ? null : field(frames, Detector.class);
        Object processor = detector == null ? null : field(detector, Detector.Processor.class);
        if (processor == null) {
            return false;
        }
        Barcode code = new Barcode();
        code.rawValue = value;
        code.displayValue = value;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, code);
        ((Detector.Processor<Barcode>) processor).receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        return true;
    }

    /** The first set field of the object whose type is the given one. */
    private static Object field(Object o, Class<?> type) throws IllegalAccessException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    if (f.get(o) != null) {
                        return f.get(o);
                    }
                }
            }
        }
        return null;
    }

    /** Touches the spinner that lists the text, as a finger does, and picks that item in the list it opens. */
    private boolean select(View v, String text) throws Exception {
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof Spinner && ((Spinner) v).getAdapter() != null) {
            Spinner spinner = (Spinner) v;
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                if (find(spinner.getAdapter().getDropDownView(i, null, spinner), text) != null) {
                    long down = SystemClock.uptimeMillis();
                    Screens.touch(spinner, down, MotionEvent.ACTION_DOWN, spinner.getWidth() / 2f, spinner.getHeight() / 2f);
                    Screens.touch(spinner, down, MotionEvent.ACTION_UP, spinner.getWidth() / 2f, spinner.getHeight() / 2f);
                    Screens.settle();
                    List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
                    View list = windows.get(windows.size() - 1);
                    if (list == spinner.getRootView() || !clickText(list, text)) {
                        spinner.setSelection(i);
                    }
                    return true;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (select(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Scrolls the view into sight, as a person does before touching it. */
    private static void reveal(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The view with the id, or the first shown view with the text, as a tap finds it. */
    private View view(String target) {
        View root = root();
        View v = id(target) == 0 ? null : root.findViewById(id(target));
        return v != null ? v : shown(root, target, 1);
    }

    /** Taps the first view that takes a tap after the text on screen, in layout order (a form's icon below its label). */
    private static boolean after(View v, String text, boolean[] passed) {
        if (!v.isShown()) {
            return false;
        }
        if (passed[0] && (v.isClickable() || v.hasOnClickListeners())) {
            reveal(v);
            tap(v);
            return true;
        }
        passed[0] |= shows(v, text) && v.getGlobalVisibleRect(new Rect());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (after(((ViewGroup) v).getChildAt(i), text, passed)) {
                return true;
            }
        }
        return false;
    }

    /** A long press on the view with the id or text (or the nearest one around it that takes one). */
    private boolean longPress(String target) {
        for (View c = view(target); c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isLongClickable()) {
                c.performLongClick();
                return true;
            }
        }
        return false;
    }

    /** A finger swipes right to left across the window through the view with the id or text. */
    private boolean swipe(String target) {
        View v = view(target);
        if (v == null) {
            return false;
        }
        reveal(v);
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        Screens.touch(root, down, MotionEvent.ACTION_DOWN, root.getWidth() * 0.9f, y);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Screens.touch(root, down, MotionEvent.ACTION_MOVE, root.getWidth() * (0.9f - 0.08f * i), y);
        }
        Screens.touch(root, down, MotionEvent.ACTION_UP, root.getWidth() * 0.1f, y);
        return true;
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
        View root = root();
        View v = id(target) == 0 ? null : root.findViewById(id(target));
        if (v != null) {
            reveal(v);
            // a view its list scrolled away (a drawer's header) is scrolled on to
            v = v.isShown() && v.getGlobalVisibleRect(new Rect()) ? v : scrollOn(root, r -> r.findViewById(id(target)));
            if (v == null) {
                System.out.println("[launcher] " + target + " is out of sight, and no list scrolls it into sight");
            }
            return v != null && tap(v);
        }
        return clickText(root, target);
    }

    /**
     * Taps the view that shows the text, as a finger does (the view under it that takes a tap gets
     * it, a list its row), those on screen first, topmost first (an open drawer covers the page);
     * "text#N" taps the N-th of them. A list's rows not laid out yet are scrolled on to.
     */
    private static boolean clickText(View root, String target) {
        Matcher nth = Pattern.compile("(.+)#(\\d+)").matcher(target);
        int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
        String text = nth.matches() ? nth.group(1) : target;
        View v = shown(root, text, n);
        if (v != null) {
            reveal(v);
        }
        if (v == null || !v.getGlobalVisibleRect(new Rect())) {
            v = scrollOn(root, r -> shown(r, text, n));
        }
        if (v == null) {
            return false;
        }
        ClickableSpan[] links = ((TextView) v).getText() instanceof Spanned
                ? ((Spanned) ((TextView) v).getText()).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
        if (links.length > 0) {
            // a link in the text (a phone number, an address) takes the tap
            links[0].onClick(v);
            return true;
        }
        return tap(v);
    }

    /** The N-th shown view with the text, those on screen first, or null. */
    private static View shown(View root, String text, int n) {
        List<View> all = new ArrayList<>();
        all(root, text, all);
        all.sort(Comparator.comparing(v -> !v.getGlobalVisibleRect(new Rect())));
        return n >= 1 && n <= all.size() ? all.get(n - 1) : null;
    }

    private static void all(View v, String text, List<View> out) {
        if (v.isShown() && shows(v, text)) {
            out.add(v);
        }
        for (View child : v.isShown() ? children(v) : new ArrayList<View>()) {
            all(child, text, out);
        }
    }

    /**
     * Scrolls the lists on screen on, half a list at a time, then back, until the view the finder
     * finds from the window is shown (a row not laid out yet, a list's header scrolled away).
     */
    private static View scrollOn(View v, Function<View, View> find) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        for (int d : new int[] {1, -1}) {
            for (int i = 0; i < 100 && (v instanceof RecyclerView || v instanceof AbsListView)
                    && (v.canScrollVertically(d) || v.canScrollHorizontally(d)); i++) {
                boolean down = v.canScrollVertically(d);
                if (v instanceof AbsListView) {
                    ((AbsListView) v).scrollListBy(d * v.getHeight() / 2);
                } else {
                    v.scrollBy(down ? 0 : d * v.getWidth() / 2, down ? d * v.getHeight() / 2 : 0);
                }
                shadowOf(Looper.getMainLooper()).idle();
                View f = find.apply(v.getRootView());
                if (f != null && f.isShown() && f.getGlobalVisibleRect(new Rect())) {
                    return f;
                }
            }
        }
        for (View child : children(v)) {
            View f = scrollOn(child, find);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * A finger's down and up at the centre of the view's part on screen, dispatched through its
     * window, so touch listeners and click handlers run as on a device; a disabled view takes no tap.
     */
    private static boolean tap(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) {
                if (!c.isEnabled()) {
                    System.out.println("[launcher] the view is disabled: the tap does nothing");
                }
                break;
            }
        }
        return Screens.press(v);
    }

    /** A group's children, topmost first (an open drawer covers the page), but those of a row or list in their order. */
    private static List<View> children(View v) {
        List<View> out = new ArrayList<>();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.add(((ViewGroup) v).getChildAt(i));
        }
        if (!(v instanceof LinearLayout || v instanceof AbsListView || v instanceof RecyclerView)) {
            Collections.reverse(out);
        }
        return out;
    }

    /** Whether the view shows the text (a line break in it read as a space, spaces around it left out). */
    private static boolean shows(View v, String text) {
        return v instanceof TextView && text.equals(((TextView) v).getText().toString().replace('\n', ' ').trim());
    }

    private static View find(View v, String text) {
        if (shows(v, text)) {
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
        webViews(current.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            System.out.println("[launcher] dialog -> " + Screenshots.save(decor, name + "-dialog").getPath() + ": " + Screens.text(decor));
            webViews(decor);
        }
    }

    /** Prints what each shown web view loaded (its HTML, else its URL), once each time that changes. */
    private void webViews(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) v);
            String body = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : web.getLastLoadedUrl();
            if (body != null && !body.equals(loaded.put((WebView) v, body))) {
                System.out.println("[launcher] web view " + (v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()) + " ")
                        + "loaded: " + body);
            }
        }
        for (View child : children(v)) {
            webViews(child);
        }
    }

    /** Prints each notification the app posts (its title and text) and each download it queues with DownloadManager (URL and title). */
    private void posted() {
        for (Notification n : shadowOf(current.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (posted.add(n)) {
                notified = n;
                System.out.println("[launcher] notification: " + shadowOf(n).getContentTitle() + " | " + shadowOf(n).getContentText());
            }
        }
        ShadowDownloadManager dm = shadowOf(current.getSystemService(DownloadManager.class));
        for (; downloads < dm.getRequestCount(); downloads++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(downloads));
            System.out.println("[launcher] download queued: " + request.getUri() + ", title " + request.getTitle());
        }
    }

    /** The push service delivers "source|event_id|title|message" to the app's receiver. */
    private static boolean push(String arg) throws Exception {
        String[] parts = arg.split("\\|", 4);
        if (parts.length < 4) {
            return false;
        }
        Host.push(parts[0], parts[1], parts[2], parts[3]);
        return true;
    }

    /** Taps the latest notification posted: the activities its intent starts open in their order, the last on top. */
    private boolean notification() throws Exception {
        if (notified == null) {
            return false;
        }
        notified.contentIntent.send();
        // Robolectric hands the started activities back last first
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult next; (next = shadowOf(current).getNextStartedActivityForResult()) != null; ) {
            started.add(0, next);
        }
        for (IntentForResult next : started) {
            open(next);
        }
        return true;
    }

    /** Hands the shown page that waits for Google Play services' map (its onMapReady) a map whose calls are printed. */
    private boolean map() {
        OnMapReadyCallback page = waiting(current);
        if (page == null) {
            return false;
        }
        page.onMapReady(Screens.map(call -> System.out.println("[launcher] map: " + call)));
        return true;
    }

    /** The activity, or the shown fragment in it, that implements OnMapReadyCallback. */
    private static OnMapReadyCallback waiting(Object page) {
        if (page instanceof OnMapReadyCallback) {
            return (OnMapReadyCallback) page;
        }
        List<Fragment> fragments = page instanceof FragmentActivity ? ((FragmentActivity) page).getSupportFragmentManager().getFragments()
                : page instanceof Fragment ? ((Fragment) page).getChildFragmentManager().getFragments() : Collections.emptyList();
        for (Fragment f : fragments) {
            OnMapReadyCallback found = f.isVisible() ? waiting(f) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
