/*
 * Robolectric tests for the older exhibitor, sponsor, information, contact, nearby-places and
 * attachment screens. Every test opens a screen by its drawer title through `OldScreens`, taps
 * views by their text and checks the visible text, the `WebView` content, dialogs, toasts and
 * started intents. Web content is checked through Robolectric's `WebView` shadow, which records
 * the last data loaded. The download test also inspects the requests queued on the shadow
 * `DownloadManager`.
 */
package com.quaverix.isi.jobs;

import static com.quaverix.isi.jobs.OldScreens.hub;
import static com.quaverix.isi.jobs.OldScreens.open;
import static com.quaverix.isi.jobs.OldScreens.shown;
import static com.quaverix.isi.jobs.OldScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity.ContactFragment;
import com.quaverix.isi.activity.ExhibitorDetailFragment;
import com.quaverix.isi.activity.InformationDetailFragment;
import com.quaverix.isi.activity.NearbyPOI;
import com.quaverix.isi.activity.SponsorDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Older screens: exhibitors and appointments, sponsors, information, contacts, nearby places, attachments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = ShadowCircularProgressView.class, instrumentedPackages = "com.github.rahatarmanahmed.cpv")
public class OldExhibitorTest {

    /** The list groups exhibitors by type; a card opens the detail with its booth, co-exhibitor, attachment and sub-industries. */
    @Test
    public void exhibitorCardOpensDetailWithBoothAndCoExhibitor() throws Exception {
        open("Exhibitors");
        // The type heading "Gold" and both exhibitors must be listed.
        assertTrue(shown(), shown().contains("Gold") && shown().contains("Lion City Travel") && shown().contains("Spice Route Hotels"));
        tap(R.id.exhibitor_cv, "Lion City Travel");
        Fragment page = OldScreens.page();
        assertTrue(String.valueOf(page), page instanceof ExhibitorDetailFragment);
        // The detail shows the booth, the co-exhibitor and the attachment file name.
        assertTrue(shown(), shown().contains("A01") && shown().contains("Lion City Cruises") && shown().contains("exhibitor.png"));
        // The sub-industries are loaded into a `WebView` as raw data, so they are read from the
        // shadow's last loaded data instead of from view text.
        assertTrue(shadowOf((WebView) hub.findViewById(R.id.exh_product_group_index_webview)).getLastLoadData().data.contains("Walking tours"));
        // the profile's "Show more" expands it; a star takes a touch and rates
        tap(R.id.exhibitor_company_profile_sohw_more_text_view, hub.getString(R.string.show_more));
        assertTrue(shown(), shown().contains(hub.getString(R.string.show_less)));
        // A raw touch is sent, since the stars react to touch events rather than clicks.
        Screens.touch(hub.findViewById(R.id.exhibitor_rate_star_4));
        // The fourth star's drawable must come from the filled-star resource, which shows that the
        // rating took effect.
        assertEquals(R.drawable.star_filled, shadowOf(((ImageView) hub.findViewById(R.id.exhibitor_rate_star_4)).getDrawable()).getCreatedFromResId());
    }

    /** A search narrows the list; opened again, the search lists every exhibitor. */
    @Test
    public void searchOpenedAgainListsEveryExhibitor() throws Exception {
        open("Exhibitors");
        SearchView search = (SearchView) shadowOf(hub).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // The search button has to be clicked to open the field before a query is set.
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        // The query "spice" filters the list without submitting it, leaving only the matching
        // exhibitor.
        search.setQuery("spice", false);
        OldScreens.settle();
        assertTrue(shown(), shown().contains("Spice Route Hotels") && !shown().contains("Lion City Travel"));
        // Clicking the search button a second time opens the search again, and the list must then
        // show both exhibitors, not the old filtered result.
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        OldScreens.settle();
        assertTrue(shown(), shown().contains("Lion City Travel") && shown().contains("Spice Route Hotels"));
    }

    /** The appointment dialog sends the message; the reply's time is stored on the exhibitor. */
    @Test
    public void appointmentRequestIsSentAndConfirmed() throws Exception {
        open("Exhibitors");
        tap(R.id.exhibitor_cv, "Spice Route Hotels");
        tap(R.id.exhibitor_detail_appointment_button, "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the message field empty, the positive button shows the empty-message error and
        // leaves the dialog open, so the same dialog is used again below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(hub.getString(R.string.error_exhibitor_appointment_message_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.create_appoinment_edit_text)).setText("Can we meet on day one?");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settle lets the request reach the backend and its reply come back before the toast
        // is checked.
        Screens.settle();
        assertEquals(hub.getString(R.string.success_create_appointment), ShadowToast.getTextOfLatestToast());
        // The dialog closes only after the request succeeds.
        assertTrue(!dialog.isShowing());
    }

    /** Sponsors listed under their types; a card opens the sponsor's detail. */
    @Test
    public void sponsorsListedByTypeAndOpenDetail() throws Exception {
        open("Sponsors");
        String list = shown();
        assertTrue(list, list.contains("Platinum") && list.contains("SkyWays Airlines") && list.contains("Official airline."));
        // Checking for the empty-list string proves the sponsors really loaded and the placeholder
        // is not showing.
        assertTrue(list, !list.contains(hub.getString(R.string.empty_sponsor_list)));
        tap(R.id.sponsor_cv, "Bay Hotels");
        assertTrue(String.valueOf(OldScreens.page()), OldScreens.page() instanceof SponsorDetailFragment);
        assertTrue(shown(), shown().contains("Bay Hotels") && shown().contains("Official hotel."));
    }

    /** Information pages listed; a card opens the page's text. */
    @Test
    public void informationPageOpens() throws Exception {
        open("Information");
        assertTrue(shown(), shown().contains("Opening hours") && shown().contains("Wi-Fi"));
        tap(R.id.event_information_main_cv, "Wi-Fi");
        assertTrue(String.valueOf(OldScreens.page()), OldScreens.page() instanceof InformationDetailFragment);
        WebView content = hub.findViewById(R.id.event_information_detail_content_wv);
        // The information text is loaded with a base URL, so it is read from the shadow's last
        // `loadDataWithBaseURL` call.
        assertTrue(shown(), shown().contains("Wi-Fi") && shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Network ITBA26, password travel2026."));
    }

    /** Contacts with dialable numbers and mail links; the social header opens the page. */
    @Test
    public void contactsShowNumbersAndOpenSocialLinks() throws Exception {
        // `open` returns the page it opened, which here must be the contact page.
        assertTrue(open("Contact") instanceof ContactFragment);
        assertTrue(shown(), shown().contains("ITB Asia office") && shown().contains("+65 6000 9000") && shown().contains("press@example.com"));
        TextView phone = (TextView) OldScreens.find(hub.getWindow().getDecorView(), R.id.event_contact_phone_number, "+65 6000 9000");
        TextView mail = (TextView) OldScreens.find(hub.getWindow().getDecorView(), R.id.event_contact_email, "press@example.com");
        // `getUrls` returns the link spans on each text view, so the phone number must link with a
        // `tel:` scheme and the address with the exact `mailto:` link.
        assertTrue(phone.getUrls()[0].getURL().startsWith("tel:") && mail.getUrls()[0].getURL().equals("mailto:press@example.com"));
        tap(R.id.itb_asia_social_facebook_layout, "");
        // Tapping the Facebook header starts a view intent for the social page.
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
    }

    /** Once the map is ready, the event's places come back as one marker each. */
    @Test
    public void nearbyPlacesBecomeMarkers() throws Exception {
        open("Nearby"); // left before its map is ready: its page hears no later reply
        Screens.openOldPage(hub, "Agenda");
        // The page is opened a second time so that the `NearbyPOI` instance used below is the one
        // currently shown.
        NearbyPOI page = (NearbyPOI) Screens.openOldPage(hub, "Nearby");
        List<String> calls = new ArrayList<>();
        page.onMapReady(Screens.map(calls::add));
        Screens.settle();
        String markers = calls.toString();
        // Two places must come back as markers, while "Raffles City" must not appear among them.
        assertTrue(markers, markers.contains("Gardens by the Bay") && markers.contains("Merlion Park") && !markers.contains("Raffles City"));
        Screens.openOldPage(hub, "Agenda"); // leaving the map
    }

    /** An attachment not yet on the device is offered for download and handed to DownloadManager. */
    @Test
    public void attachmentIsDownloaded() throws Exception {
        open("Exhibitors");
        tap(R.id.exhibitor_cv, "Lion City Travel");
        // Tapping the attachment by its file name opens a confirmation dialog, because the file is
        // not yet on the device.
        tap(R.id.speaker_file_title, "exhibitor.png");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, and its URI must point at the attachment's image path.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().endsWith("img/exhibitor.png"));
    }
}
