package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity_v2.EventAdvertisementFragment;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.SpeakerListingFragment;
import com.quaverix.isi.view.FullScreenAdvertisement_v2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event's home page (menu type 1, the first drawer item of the seed events). */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    private static void tap(View v) {
        Screens.drag(v, 100, 100);
    }

    private static List<FullScreenAdvertisement_v2> fullScreenAds(EventDetailActivity detail) {
        List<FullScreenAdvertisement_v2> shown = new ArrayList<>();
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof FullScreenAdvertisement_v2 && ((DialogFragment) f).getDialog().isShowing()) {
                shown.add((FullScreenAdvertisement_v2) f);
            }
        }
        return shown;
    }

    @Test
    public void homePageShowsTheSeedAdvertisementsAndTilesAndOpensTheirLinks() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        View home = Screens.page(detail).getView();
        assertTrue(Screens.page(detail) instanceof EventAdvertisementFragment);

        // the top banner (campaign type 4) is loaded from the stand-in
        ImageView banner = home.findViewById(R.id.ad_list_header);
        for (int i = 0; i < 200 && banner.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(banner.getDrawable());

        // the pager (campaign type 1): one page per entry; a tap opens that entry's redirect link
        ViewPager pager = home.findViewById(R.id.ad_pager);
        assertEquals(2, pager.getAdapter().getCount());
        shadowOf(detail).clearNextStartedActivities();
        Screens.drag(pager, 250, 150); // a short leftward swipe is no tap
        assertNull(shadowOf(detail).getNextStartedActivity());
        tap(pager);
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("img/ad_main.png"));

        // the tiles are the menu items with home_page "1"; a tap opens that page
        RecyclerView tiles = home.findViewById(R.id.activity_feed_recycle_view);
        assertEquals(3, tiles.getAdapter().getItemCount());
        assertTrue(Screens.visibleText(detail).contains("Agenda | Speakers"));
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        Screens.settle();
        assertTrue(Screens.page(detail) instanceof SpeakerListingFragment);
    }

    @Test
    public void fullScreenAdvertisementIsShownOncePerEventVisit() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        List<FullScreenAdvertisement_v2> ads = fullScreenAds(detail);
        assertEquals(1, ads.size());

        // a tap on it opens its redirect link
        Fragment page = ads.get(0).getChildFragmentManager().getFragments().get(0);
        page.getView().findViewById(R.id.dialog_full_screen_ad_image_view).performClick();
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().endsWith("img/ad_full.png"));

        // not again when the home page is opened again during this visit
        ads.get(0).dismiss();
        Screens.openPage(detail, "5");
        Screens.openPage(detail, "1");
        assertEquals(0, fullScreenAds(detail).size());
    }
}
