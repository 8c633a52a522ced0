/*
 * Covers the app's first screens: the splash screen storing its server image and timing its
 * hand-off to the event list, the event list with its ad pager and cards, the drawer's items, and
 * the language setting. frames() advances the main looper in 50 ms steps while drawing the decor
 * view, so the drawer's slide animation moves forward. tapDrawer() opens the drawer, finds a menu
 * item by name in the static EventDetailActivity.eventMenuObjs, and clicks the list row one past
 * its index. That static list always holds the menu of the event opened last.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.Host;
import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity.SplashScreenActivity;
import com.quaverix.isi.activity_v2.EventAdvertisementFragment;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.EventListActivity;
import com.quaverix.isi.activity_v2.LoginFragment;
import com.quaverix.isi.activity_v2.SettingDetailFragment;
import com.quaverix.isi.activity_v2.SpeakerListingFragment;
import com.quaverix.isi.storage.EventDBAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, event list, an event's drawer and its pages, the language setting. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Lets the main looper's clock pass, drawing frames as the display does, so the drawer slides. */
    private static void frames(Activity a, long ms) {
        // The bitmap is sized to the decor view, and createBitmap throws on a zero width or
        // height, so the activity must already be laid out.
        View decor = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 1000 ms gives 20 draw-and-idle steps; time is rounded up to whole 50 ms steps, so 60 ms
        // runs two.
        for (long t = 0; t < ms; t += 50) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens the drawer with the action bar's button and taps the row showing the menu item's name. */
    private static void tapDrawer(EventDetailActivity detail, String name) throws Exception {
        // android.R.id.home is the action bar's drawer toggle.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        frames(detail, 1000);
        ListView drawer = detail.findViewById(R.id.left_drawer);
        for (int i = 0; i < EventDetailActivity.eventMenuObjs.size(); i++) {
            if (EventDetailActivity.eventMenuObjs.get(i).name.equals(name)) {
                // Menu item i sits at list row i + 1, since one row comes before the menu items;
                // performItemClick needs a view, so one is built from the adapter for that row.
                drawer.performItemClick(drawer.getAdapter().getView(i + 1, null, drawer), i + 1, i + 1);
                frames(detail, 1000);
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    @Test
    public void splashStoresServerSplashAndOpensEventListAfterItsTimeout() throws Exception {
        Host.resetBackend();
        // The controller is kept so this splash can be torn down before the second launch.
        ActivityController<SplashScreenActivity> first = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity splash = first.get();
        Screens.settle();
        EventDBAdapter db = new EventDBAdapter(splash);
        db.open();
        // Column 2 holds the image path and column 3 the timeout in ms; the server's timeout of 2
        // is stored as 2000.
        Cursor c = db.getSplashByBrandingId("3");
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(2).endsWith("img/ad_full.png"));
        assertEquals(2000, c.getInt(3));
        c.close();
        db.close();
        // At 1900 ms nothing has started yet; the next 100 ms reach the 2000 ms timeout, when the
        // list must start and the splash finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(EventListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the app opened a second time: only its new splash opens the event list
        first.pause().stop().destroy();
        Activity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Screens.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(EventListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void eventListShowsSeedEventsAndACardOpensTheEventDrawer() throws Exception {
        Host.resetBackend();
        Activity list = Robolectric.buildActivity(EventListActivity.class).setup().get();
        Screens.settle();
        RecyclerView events = list.findViewById(R.id.event_list_v2_main_recycleview);
        // The reset backend gives two seed events.
        assertEquals(2, events.getAdapter().getItemCount());
        String shown = Screens.visibleText(list);
        assertTrue(shown, shown.contains("ITB Asia 2026") && shown.contains("Travel Tech Summit 2026"));
        // the main page's ads: a short leftward swipe opens nothing, a tap opens the ad's link
        View ads = list.findViewById(R.id.event_list_ad_pager);
        // Clearing earlier starts makes each check look only at what the following drag starts.
        shadowOf(list).clearNextStartedActivities();
        Screens.drag(ads, 250, 150);
        assertNull(shadowOf(list).getNextStartedActivity());
        Screens.drag(ads, 100, 100);
        assertTrue(shadowOf(list).getNextStartedActivity().getDataString().endsWith("img/ad_main.png"));

        // Adapter position 1 is the second card, so its intent must carry eventId 2.
        events.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("eventId"));
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        Screens.settle();
        assertTrue(Screens.page(detail) instanceof EventAdvertisementFragment);
        shadowOf(detail).clickMenuItem(android.R.id.home);
        frames(detail, 1000);
        shown = Screens.visibleText(detail);
        assertTrue(shown, shown.contains("Suntec, Singapore | Home | My Profile | Programme | Papers"));
        // eventMenuObjs is static and now holds event 2's menu, which has 18 items.
        assertEquals(18, EventDetailActivity.eventMenuObjs.size());
        // the push registration id is kept where the code stores it (the Firebase token can't be had here)
        String gcm = detail.getString(R.string.com_quaverix_itbasia_GCM);
        String id = detail.getSharedPreferences("GCMClientManager", 0).getString("registration_id", null);
        // The id must be non-null and equal in both preference stores.
        assertTrue(id != null && id.equals(detail.getSharedPreferences(gcm, 0).getString(gcm, "")));
    }

    @Test
    public void drawerItemOpensItsPageAndLoginItemsAskToLogIn() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        // Speakers opens without a login, while My Profile shows the login page, with the item's
        // name as the title in both cases.
        tapDrawer(detail, "Speakers");
        assertTrue(Screens.page(detail) instanceof SpeakerListingFragment);
        assertEquals("Speakers", detail.getSupportActionBar().getTitle());
        tapDrawer(detail, "My Profile");
        assertTrue(Screens.page(detail) instanceof LoginFragment);
        assertEquals("My Profile", detail.getSupportActionBar().getTitle());
    }

    @Test
    public void externalLinkItemOpensItsLink() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        tapDrawer(detail, "Website");
        // A link item starts a VIEW intent for its URL and leaves the current page unchanged.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(detail.getString(R.string.backend_url) + "img/background.png", view.getDataString());
        assertTrue(Screens.page(detail) instanceof EventAdvertisementFragment);
    }

    @Test
    public void languageChoiceIsStoredAndSentWithTheMenuRequest() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        shadowOf(detail).clickMenuItem(android.R.id.home);
        frames(detail, 1000);
        detail.findViewById(R.id.image_share_event).performClick();
        Screens.settle();
        assertTrue(Screens.page(detail) instanceof SettingDetailFragment);
        detail.findViewById(R.id.language_layout).performClick();
        Screens.settle();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup languages = choose.findViewById(R.id.language_select_radio_group);
        for (int i = 0; i < languages.getChildCount(); i++) {
            if (((RadioButton) languages.getChildAt(i)).getText().toString().equals("中文")) {
                languages.getChildAt(i).performClick();
            }
        }
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the looper is idled here; the choice must already be stored as zh under its key
        // before the restart dialog is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        String key = detail.getString(R.string.com_quaverix_isi_selected_language_code);
        assertEquals("zh", detail.getSharedPreferences(key, 0).getString(key, ""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());

        Screens.openEvent("1");
        // The first menu item's name comes back in Chinese, which shows the stored language went
        // out with the menu request.
        assertEquals("首页", EventDetailActivity.eventMenuObjs.get(0).name);
    }
}
