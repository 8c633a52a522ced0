package com.quaverix.isi.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.Screens;
import com.quaverix.isi.activity.EventDetailActivity;

import java.time.Duration;

import org.robolectric.shadows.ShadowChoreographer;

/** Steps of the older screens' tests: alice's hub of event 1 and taps on rows. */
final class OldScreens {

    private OldScreens() {
    }

    static EventDetailActivity hub;

    /** Alice opens event 1 and the drawer title's page; frames run again (the spinners keep still). */
    static Fragment open(String drawerTitle) throws Exception {
        hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Screens.openOldPage(hub, drawerTitle);
        // the frame asked for while paused comes once the clock passes it; later frames come at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowChoreographer.setPaused(false);
        Screens.settle();
        return page();
    }

    /** The page shown in the hub. */
    static Fragment page() {
        return hub.getSupportFragmentManager().findFragmentById(com.quaverix.isi.R.id.event_detail_fragment_container);
    }

    /** Clicks the view of the given id whose text (its own or its children's) contains text. */
    static void tap(int id, String text) throws Exception {
        View v = find(hub.getWindow().getDecorView(), id, text);
        if (v == null) {
            throw new AssertionError("no view " + id + " showing " + text + " in: " + Screens.visibleText(hub));
        }
        Screens.touch(v);
        settle();
    }

    /** Screens.settle, then a second of the clock for what the views run later (commits, item animations). */
    static void settle() throws Exception {
        Screens.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.settle();
    }

    static View find(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id && textOf(v).contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the entry of the page's action-bar spinner, as a touch and a choice do. */
    static void pickScreen(EventDetailActivity hub, int entry) throws Exception {
        Spinner screens = first(hub.getWindow().getDecorView(), Spinner.class);
        screens.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        screens.setSelection(entry);
        Screens.settle();
    }

    /** The first view of the type in the tree, depth first. */
    @SuppressWarnings("unchecked")
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String textOf(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append('|').append(textOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    static String shown() {
        return Screens.visibleText(hub);
    }
}
