package com.quaverix.isi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.EventListActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Test steps shared by the jobs' tests: reaching a screen the way the app does, and reading it. */
public final class Screens {

    private Screens() {
    }

    /** Runs the started services and the main looper until the app has nothing left to do. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Host.runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowChoreographer.isPaused()) {
                // frames (layout, animations) run only as the clock moves on: a few of them
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        if (ShadowChoreographer.isPaused()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * A finger's down and up at the centre of the view's part on screen, scrolled into sight first and
     * dispatched through its window, so a view with no size, or covered by another, takes none.
     */
    public static void touch(View v) throws Exception {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle();
        if (!press(v)) {
            throw new AssertionError("nothing to touch: " + v);
        }
        settle();
    }

    /** A finger's down and up at the centre of the view's part on screen, through its window; false where no part shows. */
    public static boolean press(View v) {
        Rect r = new Rect();
        if (!v.getGlobalVisibleRect(r)) {
            return false;
        }
        long down = SystemClock.uptimeMillis();
        touch(v.getRootView(), down, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY());
        touch(v.getRootView(), down, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY());
        return true;
    }

    /** One event of a finger that went down at down, at (x, y) in the view. */
    public static void touch(View v, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The event screen made again with its pages, as when the device turns; returns the new one. */
    public static EventDetailActivity recreate(EventDetailActivity detail) {
        detail.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return (EventDetailActivity) EventDetailActivity.eventDetailInterface;
    }

    /** A finger down at x from and up at x to, halfway down the view. */
    public static void drag(View v, float from, float to) {
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, from, v.getHeight() / 2f);
        touch(v, down, MotionEvent.ACTION_UP, to, v.getHeight() / 2f);
    }

    /**
     * A map as Google Play services would hand it to a page's onMapReady (its own can't run here): each
     * call the app makes on it is handed to calls as text, a camera update as the factory call that made
     * it and a marker as its title and position.
     */
    public static GoogleMap map(Consumer<String> calls) {
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(ICameraUpdateFactoryDelegate.class.getClassLoader(),
                new Class<?>[] {ICameraUpdateFactoryDelegate.class}, (proxy, method, args) -> ObjectWrapper.wrap(method.getName()
                        + (args == null ? "" : Arrays.toString(args)))));
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    List<Object> shown = new ArrayList<>();
                    for (Object arg : args == null ? new Object[0] : args) {
                        shown.add(arg instanceof IObjectWrapper ? ObjectWrapper.unwrap((IObjectWrapper) arg) : arg instanceof MarkerOptions
                                ? ((MarkerOptions) arg).getTitle() + " at " + ((MarkerOptions) arg).getPosition() : arg);
                    }
                    calls.accept(method.getName() + " " + shown);
                    return method.getReturnType() == boolean.class ? false : null;
                }));
    }

    /** The text of every visible TextView in the activity's window, joined by " | ". */
    public static String visibleText(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The text of every visible TextView in the view and below it, joined by " | ". */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Opens an event of the newer screens as a tap on its card in the event list does, after the list
     * has stored the events from the backend stand-in (reset to its seed).
     */
    public static EventDetailActivity openEvent(String eventId) throws Exception {
        Host.resetBackend();
        Activity list = Robolectric.buildActivity(EventListActivity.class).setup().get();
        settle();
        Intent intent = new Intent(list, EventDetailActivity.class).putExtra("eventId", eventId)
                .putExtra("event_theme_color", "null").putExtra("event_background_image", "null")
                .putExtra("selectedFunctionPage", "0");
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        settle();
        return detail;
    }

    /** Opens the first drawer item of the given mobile menu type and returns the page shown. */
    public static Fragment openPage(EventDetailActivity detail, String mobileMenuTypeId) throws Exception {
        for (int i = 0; i < EventDetailActivity.eventMenuObjs.size(); i++) {
            if (EventDetailActivity.eventMenuObjs.get(i).mobileMenuTypeId.equals(mobileMenuTypeId)) {
                detail.selectItem(i);
                settle();
                return page(detail);
            }
        }
        throw new AssertionError("no menu item of type " + mobileMenuTypeId);
    }

    /** The fragment shown in the event screen's page container. */
    public static Fragment page(EventDetailActivity detail) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
    }

    /**
     * The older flow: logs in at activity.LoginActivity (backend reset to its seed), follows to the
     * event list it opens, and taps the event's card, which opens the hub. Fails if the login is refused.
     */
    public static com.quaverix.isi.activity.EventDetailActivity openOldEvent(String email, String password, String eventId)
            throws Exception {
        com.quaverix.isi.activity.EventListActivity list = oldLogin(email, password);
        for (int i = 0; i < list.eventObjs.size(); i++) {
            if (list.eventObjs.get(i).eventId.equals(eventId)) {
                list.mRecyclerView.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder row = list.mRecyclerView.findViewHolderForAdapterPosition(i);
                row.itemView.findViewById(R.id.event_cv).performClick();
                Intent started = shadowOf(list).getNextStartedActivity();
                com.quaverix.isi.activity.EventDetailActivity hub =
                        Robolectric.buildActivity(com.quaverix.isi.activity.EventDetailActivity.class, started).setup().get();
                settle();
                return hub;
            }
        }
        throw new AssertionError("no event " + eventId + " listed");
    }

    /** Types the credentials into activity.LoginActivity, taps login, and returns the event list it opens. */
    public static com.quaverix.isi.activity.EventListActivity oldLogin(String email, String password) throws Exception {
        Host.resetBackend();
        ActivityController<com.quaverix.isi.activity.LoginActivity> controller =
                Robolectric.buildActivity(com.quaverix.isi.activity.LoginActivity.class).setup();
        Activity login = controller.get();
        ((TextView) login.findViewById(R.id.login_v1_email_edit_text)).setText(email);
        ((TextView) login.findViewById(R.id.login_v1_password_edit_text)).setText(password);
        login.findViewById(R.id.login_v1_login_button).performClick();
        settle();
        Intent started = shadowOf(login).getNextStartedActivity();
        if (started == null) {
            throw new AssertionError("login refused: " + visibleText(login));
        }
        // the login has finished itself, so it is destroyed and stops listening, as on a device
        controller.pause().stop().destroy();
        com.quaverix.isi.activity.EventListActivity list =
                Robolectric.buildActivity(com.quaverix.isi.activity.EventListActivity.class, started).setup().get();
        settle();
        return list;
    }

    /** Taps the drawer row of the hub with the given title, as a person does, and returns the page shown. */
    public static Fragment openOldPage(com.quaverix.isi.activity.EventDetailActivity hub, String drawerTitle) throws Exception {
        DrawerLayout drawer = hub.findViewById(R.id.drawer_layout);
        ListView rows = hub.findViewById(R.id.left_drawer);
        // the older screens' endless progress spinners would keep an unpaused Choreographer busy for ever
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < com.quaverix.isi.activity.EventDetailActivity.navDrawerItems.size(); i++) {
            if (com.quaverix.isi.activity.EventDetailActivity.navDrawerItems.get(i).drawerTitle.equals(drawerTitle)) {
                drawer.openDrawer(rows, false);
                int row = i + rows.getHeaderViewsCount();
                rows.performItemClick(null, row, rows.getItemIdAtPosition(row));
                // the drawer slides shut (no frames are drawn here, so it is closed at once)
                drawer.closeDrawer(rows, false);
                settle();
                return hub.getSupportFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
            }
        }
        throw new AssertionError("no drawer title " + drawerTitle);
    }
}
