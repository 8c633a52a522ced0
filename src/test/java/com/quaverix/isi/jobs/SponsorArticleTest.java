/*
 * Exercises event 1's sponsor page (menu type 10) and article page (menu type 18) through the
 * event detail screen. The sponsor tests check that names are grouped and ordered under their type
 * headers and that a sponsor opens its detail fragment. They also check that sponsors are fetched
 * again only once the stored update time is more than an hour old, which the test sees by whether
 * a getSponsor service start gets queued. The article tests check the list and the opened
 * article's WebView data, a language switch through settings followed by a restart, and that
 * offline reloads neither duplicate stored articles nor show them under another article menu.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity_v2.ArticleDetailFragment;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.SponsorDetailFragment;
import com.quaverix.isi.storage_v2.SponsorDBAdapter_v2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Sponsors and articles, through the event screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SponsorArticleTest {

    /**
     * Each part is searched for starting just after the previous match, so the parts must appear
     * in the given order; with text "a b a" and parts "b", "a", "b" is found at 2 and the next
     * search from 3 finds "a" at 4.
     */
    private static void assertInOrder(String text, String... parts) {
        // Starting at -1 lets the first search begin at index 0.
        int at = -1;
        for (String part : parts) {
            int next = text.indexOf(part, at + 1);
            // indexOf returns -1 for a missing part, and -1 is never above at, so a missing part
            // fails as well.
            assertTrue(part + " after position " + at + " in " + text, next > at);
            at = next;
        }
    }

    @Test
    @Config(qualifiers = "h1200dp") // tall enough to lay out every row
    public void sponsorsShowUnderTheirTypeHeadersAndOpen() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Fragment page = Screens.openPage(detail, "10");
        String text = Screens.visibleText(detail);
        // Each header must come before its sponsors, and the types must come in this order.
        assertInOrder(text, "Platinum", "SkyWays Airlines", "Gold", "Bay Hotels", "PayGo", "Media Partner", "Travel Weekly Asia");
        assertFalse(text, text.contains("CloudRez")); // event 2's

        // Rows are taken by position among the attached children, which relies on the tall layout
        // from the qualifier.
        RecyclerView rows = page.getView().findViewById(R.id.sponsor_v2_recycle_view);
        rows.getChildAt(3).findViewById(R.id.exhibitor_cv).performClick(); // Gold: Bay Hotels, PayGo
        Screens.settle();
        // The page shown must now be the sponsor detail fragment.
        assertTrue(Screens.page(detail) instanceof SponsorDetailFragment);
        text = Screens.visibleText(detail);
        assertTrue(text, text.contains("Bay Hotels"));
    }

    @Test
    public void sponsorsAreFetchedAgainOnlyWhenStoredOverAnHourAgo() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "10");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Finds the sponsor menu's drawer position; if no menu has type 10, get runs past the end
        // and throws IndexOutOfBoundsException.
        int sponsors = 0;
        while (!EventDetailActivity.eventMenuObjs.get(sponsors).mobileMenuTypeId.equals("10")) {
            sponsors++;
        }

        detail.selectItem(sponsors); // again within the hour: from the database only
        // Only the main looper is run before peeking, so the check sees whether selectItem queued
        // a service start.
        shadowOf(Looper.getMainLooper()).idle();
        // A null result from peekNextStartedService means no fetch was asked for.
        assertNull(app.peekNextStartedService());
        Screens.settle();
        assertTrue(Screens.visibleText(detail).contains("SkyWays Airlines"));

        SponsorDBAdapter_v2 db = new SponsorDBAdapter_v2(detail).open();
        Cursor update = db.getSponsorUpdateByEventId("1");
        update.moveToFirst();
        // Column 0 of the update row is its row id; 3,601,000 ms is one hour and one second, so
        // the stored time lands just past the hour.
        db.updateSponsorUpdateRow(update.getLong(0), "1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 3_601_000)));
        update.close();
        db.close();
        detail.selectItem(sponsors); // stored over an hour ago: asked again
        shadowOf(Looper.getMainLooper()).idle();
        // No service was started by the first selection, so the next started service must be this
        // refetch.
        assertEquals("getSponsor", app.peekNextStartedService().getAction());
        Screens.settle();
        assertTrue(Screens.visibleText(detail).contains("SkyWays Airlines"));
    }

    /** Opens the article page, then its first article; returns the names listed and the article shown. */
    private static String articles(EventDetailActivity detail) throws Exception {
        Fragment page = Screens.openPage(detail, "18");
        String listed = Screens.visibleText(detail);
        RecyclerView rows = page.getView().findViewById(R.id.article_recycle_view);
        // Only the first attached row is opened.
        rows.getChildAt(0).findViewById(R.id.event_information_main_cv).performClick();
        Screens.settle();
        assertTrue(Screens.page(detail) instanceof ArticleDetailFragment);
        WebView content = detail.findViewById(R.id.article_detail_content_wv);
        // Joins the list text and the article HTML with a "||" marker, so assertInOrder can
        // require the list entries before the article body.
        return listed + " || " + shadowOf(content).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articlesListAndOpenInTheChosenLanguage() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        String text = articles(detail);
        assertInOrder(text, "About the show", "Getting there", "||", "ITB Asia brings the travel trade together.");
        // The Chinese title must be absent before the language changes.
        assertFalse(text, text.contains("关于展会"));

        // settings (drawer header) → language → 中文 → confirm, then the app asks for a restart
        detail.findViewById(R.id.image_share_event).performClick();
        Screens.settle();
        detail.findViewById(R.id.language_layout).performClick();
        Screens.settle();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup languages = choose.findViewById(R.id.language_select_radio_group);
        // Clicks the radio labelled 中文; if none matches, the default stays and the later Chinese
        // assertions fail.
        for (int i = 0; i < languages.getChildCount(); i++) {
            RadioButton language = (RadioButton) languages.getChildAt(i);
            if (language.getText().toString().equals("中文")) {
                language.performClick();
            }
        }
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the choice brings up a restart dialog, which the next line confirms,
        // finishing the activity.
        Screens.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(detail.isFinishing());

        // A freshly opened event screen must load its articles in the chosen language.
        text = articles(Screens.openEvent("1"));
        assertInOrder(text, "关于展会", "交通", "||", "ITB Asia 汇聚旅游业界。");
        assertFalse(text, text.contains("About the show"));
    }

    @Test
    public void offlineEachArticleMenuShowsItsOwnStoredArticlesOnce() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "18");
        Screens.openPage(detail, "18"); // fetched and stored again
        // With no active network, the next open can show only stored articles.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screens.openPage(detail, "18");
        String text = Screens.visibleText(detail);
        // Equal first and last indexes mean the title appears once, so storing the same articles
        // again did not duplicate them; if the title is missing, both are -1 and assertInOrder
        // fails instead.
        assertEquals(text, text.indexOf("About the show"), text.lastIndexOf("About the show"));
        assertInOrder(text, "About the show", "Getting there");

        // another article menu of the event, never opened: none of menu 24's articles
        LocalVariable_V2.eventMenuObj other = new LocalVariable_V2.eventMenuObj();
        // An article menu with id 99, not requiring login, is opened directly through
        // ArticleFragment for event 1.
        other.setId("99");
        other.setIsRequiredLogin("0");
        detail.ArticleFragment(other, "1", null);
        Screens.settle();
        text = Screens.visibleText(detail);
        // This menu's page must not show the article stored for the other menu.
        assertFalse(text, text.contains("About the show"));
    }
}
