/*
 * Robolectric tests for the older flow's entry points: login with good and bad passwords, the
 * event list, the hub's drawer and ad carousel, drawer titles renamed or disabled per event, and
 * logout. The `Screens` helpers log in or open an event's hub, and `everyRowOpensAPage` taps every
 * drawer title of the opened hub in turn. Some checks read static state that `EventDetailActivity`
 * fills when a hub opens, namely `themeColor` and `navDrawerItems`.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quaverix.isi.Host;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity.EventDetailActivity;
import com.quaverix.isi.activity.EventListActivity;
import com.quaverix.isi.activity.LoginActivity;
import com.quaverix.isi.activity.SpeakerFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The older flow's start and hub: login, event list, hub drawer, logout. */
@RunWith(RobolectricTestRunner.class)
public class OldHubTest {

    @Test
    public void goodLoginListsTheAttendeesEvents() throws Exception {
        // A good login ends on the event list, which must show both of the attendee's events.
        EventListActivity list = Screens.oldLogin("alice@example.com", "alice123");
        String shown = Screens.visibleText(list);
        assertTrue(shown, shown.contains("ITB Asia 2026") && shown.contains("Travel Tech Summit 2026"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The backend is reset here because this test builds `LoginActivity` itself instead of
        // using a helper.
        Host.resetBackend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_v1_email_edit_text)).setText("alice@example.com");
        ((TextView) login.findViewById(R.id.login_v1_password_edit_text)).setText("wrong");
        login.findViewById(R.id.login_v1_login_button).performClick();
        Screens.settle();
        // A refused login starts no activity and shows the login-failed toast.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(login.getString(R.string.hub_login_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Back at the hub, the home page's ad carousel takes a tap while its ads load again. */
    @Test
    public void adCarouselTakesATapWhileItsAdsLoadAgain() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        ViewPager ads = hub.findViewById(R.id.ad_pager);
        assertTrue(ads.getAdapter().getCount() > 0);
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        // The hub is taken through pause, stop, restart, start and resume in that order, so that
        // coming back to it reloads the ads.
        system.callActivityOnPause(hub);
        system.callActivityOnStop(hub);
        system.callActivityOnRestart(hub);
        system.callActivityOnStart(hub);
        system.callActivityOnResume(hub);
        // The tap lands while the ads are loading again, and `press` must report that it was
        // handled.
        assertTrue(Screens.press(ads));
        Screens.settle();
        // The pager is looked up again after the settle, and it must still hold ads.
        assertTrue(((ViewPager) hub.findViewById(R.id.ad_pager)).getAdapter().getCount() > 0);
    }

    @Test
    public void tapOnEventOpensHubWithDrawer() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        // Event 1 sets the static theme colour to "#1565C0".
        assertEquals("#1565C0", EventDetailActivity.themeColor);
        assertEquals("ITB Asia 2026", hub.getSupportActionBar().getTitle().toString());
        ((DrawerLayout) hub.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Idling the main looper lets the drawer finish opening before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        String drawer = Screens.visibleText(hub);
        assertTrue(drawer, drawer.contains("Sessions") && drawer.contains("Agenda") && drawer.contains("Speakers"));
    }

    @Test
    public void eventRenamesAndDisablesDrawerTitles() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "2");
        List<String> titles = new ArrayList<>();
        for (LocalVariable.drawerObj item : EventDetailActivity.navDrawerItems) {
            titles.add(item.drawerTitle);
        }
        // Event 2 renames "Speakers" to "Presenters" and leaves out "Abstracts".
        assertTrue(titles.toString(), titles.contains("Presenters") && !titles.contains("Speakers") && !titles.contains("Abstracts"));
        // For event 2 the theme colour is the string "null", not a Java null.
        assertEquals("null", EventDetailActivity.themeColor);
        Fragment page = Screens.openOldPage(hub, "Presenters");
        assertTrue(String.valueOf(page), page instanceof SpeakerFragment);
        // The renamed title still opens the speaker page, and every row must open a page.
        everyRowOpensAPage(hub);
    }

    @Test
    public void drawerTitleOpensItsScreen() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment page = Screens.openOldPage(hub, "Speakers");
        assertTrue(String.valueOf(page), page instanceof SpeakerFragment);
        assertEquals("Speakers", hub.getSupportActionBar().getTitle().toString());
        everyRowOpensAPage(hub);
    }

    /** Taps each drawer row in turn: each opens its page (a row that opens nothing leaves the last one shown). */
    private static void everyRowOpensAPage(EventDetailActivity hub) throws Exception {
        Fragment shown = null;
        // The loop walks a copy of the static list, so a change to that list while pages open
        // cannot break the iteration.
        for (LocalVariable.drawerObj item : new ArrayList<>(EventDetailActivity.navDrawerItems)) {
            Fragment page = Screens.openOldPage(hub, item.drawerTitle);
            // Each row must return a non-null page that differs from the previous one. A row that
            // opens nothing leaves the last page shown and fails this check.
            assertTrue(item.drawerTitle, page != null && page != shown);
            shown = page;
        }
    }

    @Test
    public void logoutGoesBackToLogin() throws Exception {
        EventListActivity list = Screens.oldLogin("alice@example.com", "alice123");
        // The logout menu item starts `LoginActivity` and finishes the event list.
        shadowOf(list).clickMenuItem(R.id.action_logout);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());
    }
}
