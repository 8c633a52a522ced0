/*
 * Drives the exhibitor list, exhibitor detail, floor plan and favourites pages of the event screen
 * under Robolectric. Images load on worker threads, so after any page that shows pictures the
 * tests call settleImages, which waits in real time while settling the main thread. Login is done
 * by answering the login screen's result with email and password extras. One test follows a
 * search, the detail page, a favourite star and the booth crop into the floor plan and the
 * favourites tab; the others check the plan itself, a login-gated plan and clearing a search.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.ExhibitorListingDetailFragmentWithTab;
import com.quaverix.isi.activity_v2.FloorPlanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Exhibitors and the floor plan, through the event screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorTest {

    /** Waits for the image loader's workers and shows what they loaded. */
    static void settleImages() throws Exception {
        // Twenty rounds of 100 ms give the workers about two seconds, and each settle lets what
        // they posted to the main thread show.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            Screens.settle();
        }
    }

    @Test
    public void floorPlanShowsTheEventsFirstPlan() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Fragment page = Screens.openPage(detail, "9");
        settleImages();
        assertTrue(page instanceof FloorPlanFragment);
        ImageView plan = page.getView().findViewById(R.id.floor_plan_image);
        // The plan image is found by its "floorPlan" tag with a loaded drawable, and the
        // empty-plan text is gone.
        assertEquals("floorPlan", plan.getTag());
        assertNotNull(plan.getDrawable());
        assertEquals(View.GONE, page.getView().findViewById(R.id.empty_floor_plan_tv).getVisibility());
    }

    private static void logIn(EventDetailActivity detail, String email, String password) throws Exception {
        // The login button starts the login screen for a result, which is answered with the given
        // credentials and empty QR and direct-login keys.
        detail.findViewById(R.id.login_request_image_button).performClick();
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("email", email)
                .putExtra("password", password).putExtra("qr_code", "").putExtra("direct_login_key", ""));
        Screens.settle();
    }

    @Test
    public void floorPlanOfALoginMenuShowsAfterLogin() throws Exception {
        EventDetailActivity detail = Screens.openEvent("2");
        Screens.openPage(detail, "9");
        // Event 2's floor plan needs a login, and a wrong password must leave the plan unshown.
        logIn(detail, "alice@example.com", "wrong");
        assertFalse(Screens.page(detail) instanceof FloorPlanFragment);

        logIn(detail, "alice@example.com", "alice123");
        settleImages();
        Fragment page = Screens.page(detail);
        assertTrue(page instanceof FloorPlanFragment);
        // After a good login the request-login button is hidden and the plan loads in its place.
        assertEquals(View.GONE, page.getView().findViewById(R.id.floor_fragment_with_tab_request_login_button).getVisibility());
        ImageView plan = page.getView().findViewById(R.id.floor_plan_image);
        assertEquals("floorPlan", plan.getTag());
        assertNotNull(plan.getDrawable());
    }

    @Test
    public void exhibitorListFiltersOpensOneAndItsBoothOpensTheFloorPlan() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "9"); // the floor plan the booth's crop is cut from
        Fragment list = Screens.openPage(detail, "8");
        String text = Screens.visibleText(detail);
        assertTrue(text, text.contains("Lion City Travel") && text.contains("Lion City Cruises") && text.contains("Spice Route Hotels"));
        assertFalse(text, text.contains("Harbour Holidays")); // event 2's

        Menu menu = shadowOf(detail).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The search button is tapped first to open the search view; setQuery with submit false
        // filters as it is typed.
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        search.setQuery("zzz", false);
        // "zzz" matches no exhibitor, so the list's empty message shows.
        assertTrue(Screens.visibleText(detail).contains("No exhibitors available"));
        // The lowercase "spice" still finds "Spice Route Hotels", so the filter ignores case.
        search.setQuery("spice", false);
        Screens.settle();
        text = Screens.visibleText(detail);
        assertTrue(text, text.contains("Spice Route Hotels"));
        assertFalse(text, text.contains("Lion City"));

        RecyclerView rows = list.getView().findViewById(R.id.exhibitor_listing_recycle_view);
        // The row at child index 1 is opened, and the detail that follows must be Spice Route
        // Hotels.
        rows.getChildAt(1).findViewById(R.id.exhibitor_cv).performClick();
        Screens.settle();
        settleImages();
        assertTrue(Screens.page(detail) instanceof ExhibitorListingDetailFragmentWithTab);
        text = Screens.visibleText(detail);
        assertTrue(text, text.contains("Spice Route Hotels"));
        // The exhibitor's submitted values are loaded as HTML into a WebView, each label followed
        // by <br> and its value.
        String values = shadowOf((WebView) detail.findViewById(R.id.exhibitor_listing_detail_submitted_value_webview)).getLastLoadData().data;
        assertTrue(values, values.contains("Exhibitor type<br>Silver") && values.contains("Rooms<br>1200"));
        detail.findViewById(R.id.exhibitor_detail_favourite_icon).performClick();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        View booth = detail.findViewById(R.id.floor_plan_crop);
        assertEquals(View.VISIBLE, booth.getVisibility());

        booth.performClick();
        Screens.settle();
        Fragment plan = Screens.page(detail);
        assertTrue(plan instanceof FloorPlanFragment);
        // The booth's pin position arrives as fragment arguments: 280 across and 200 down, under
        // the keys as spelled.
        assertEquals(280, plan.getArguments().getInt("boothPinXPos"));
        assertEquals(200, plan.getArguments().getInt("boothPonYPos"));
        settleImages();
        assertNotNull(((ImageView) plan.getView().findViewById(R.id.floor_plan_image)).getDrawable());

        Screens.openPage(detail, "15"); // the starred exhibitor on the favourites page's Exhibitors tab
        ((TabLayout) Screens.page(detail).getView().findViewById(R.id.tab_layout)).getTabAt(3).select();
        Screens.settle();
        text = Screens.visibleText(detail);
        // The starred exhibitor appears on the favourites page's fourth tab with its booth label
        // B02.
        assertTrue(text, text.contains("B02"));
    }

    @Test
    public void exhibitorSearchThatLosesFocusShowsAllAgain() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "8");
        MenuItem item = shadowOf(detail).getOptionsMenu().findItem(R.id.action_search);
        // Here the search opens through expandActionView instead of a tap on the search button.
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        search.setQuery("spice", false);
        Screens.settle();
        assertFalse(Screens.visibleText(detail).contains("Lion City Travel"));

        // Losing focus must drop the filter and show every exhibitor again.
        search.clearFocus();
        Screens.settle();
        String text = Screens.visibleText(detail);
        assertTrue(text, text.contains("Lion City Travel") && text.contains("Spice Route Hotels"));
    }
}
