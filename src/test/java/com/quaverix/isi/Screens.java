package com.quaverix.isi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.EventListActivity;

import org.robolectric.Robolectric;

/** Test steps shared by the jobs' tests: reaching a screen the way the app does, and reading it. */
public final class Screens {

    private Screens() {
    }

    /** Runs the started services and the main looper until the app has nothing left to do. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Host.runServices();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of every visible TextView in the activity's window, joined by " | ". */
    public static String visibleText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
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
}
