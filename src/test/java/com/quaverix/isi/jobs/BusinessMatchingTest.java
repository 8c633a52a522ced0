/*
 * Robolectric tests of the business-matching page (key "11") of event 1 for a logged-in attendee.
 * They cover slot states, meeting requests, accepting a pending request, badge scans for check-in
 * and check-out, rating, chat, onsite booking, the state filter and a late preview reply. Every
 * test logs in through open() and then works the slot rows, found by date tab and start time.
 * Activities the page starts for a result are built from the recorded intent, driven, and their
 * result handed back by returnResult. The 3000dp screen height lets every slot row be laid out as
 * a RecyclerView child, which row() needs because it only scans children.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity_v2.BusinessMatchingShowPendingActivity;
import com.quaverix.isi.activity_v2.BusinessMatchingTimeSlotActivity;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.FirebaseDetailActivity;
import com.quaverix.isi.activity_v2.ListBusinessMatchingAttendeeActivity;
import com.quaverix.isi.util.CheckLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Business matching (menu 11) of event 1, as alice (participant 851, attendee 1001). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class BusinessMatchingTest {

    /**
     * The application context, which open() uses to store the login before the event screen is
     * built.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The event screen under test; a test replaces it when it recreates the screen, so the helpers
     * always read this field.
     */
    private EventDetailActivity detail;

    @Test
    public void meetingRequestedInFreeSlotShowsAsPending() throws Exception {
        open("alice@example.com", "alice123");
        // A free slot's row shows the request prompt; after the request, the same row shows as
        // pending.
        assertTrue(Screens.text(row("2026-10-21", "11:00")).contains("Tap to request an appointment"));
        request("2026-10-21", "11:00", "Bob Lee");
        assertTrue(Screens.text(row("2026-10-21", "11:00")).contains("You have a pending appointment"));
        // Bob, asked once for that slot, is not offered again
        String offered = Screens.visibleText(openAttendeeList("2026-10-21", "11:00"));
        assertTrue(offered, offered.contains("David Kumar") && !offered.contains("Bob Lee"));
    }

    @Test
    public void pendingRequestAcceptedShowsAsApproved() throws Exception {
        open("alice@example.com", "alice123");
        row("2026-10-20", "10:30").findViewById(R.id.bottom_main_layout).performClick();
        // The pending row's click opens a chooser dialog; Screens.text joins its two option texts
        // with " | ".
        assertEquals("Show pending requests | Request a new appointment", Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().findViewById(R.id.business_matching_bottom_show_pending_text_view).performClick();
        // getNextStartedActivityForResult takes the next recorded start off the queue, so each
        // start can be read only once.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Robolectric does not launch the started activity by itself, so it is built from the
        // recorded intent and run through setup().
        Activity pending = Robolectric.buildActivity(BusinessMatchingShowPendingActivity.class, started).setup().get();
        Screens.settle();
        assertTrue(Screens.visibleText(pending).contains("Request from Carol Wong"));
        // The dialog this card opens reuses the show-pending view id; clicking it must accept
        // Carol's request, as the approved row checked below shows.
        pending.findViewById(R.id.show_pending_card_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.business_matching_bottom_show_pending_text_view).performClick();
        returnResult(started, pending);
        assertTrue(Screens.text(row("2026-10-20", "10:30")).contains("Carol Wong - "));
    }

    @Test
    public void checkInThenCheckOutLeadsToRating() throws Exception {
        open("alice@example.com", "alice123");
        // Scanning the partner's badge twice in an approved slot toggles the state: the first scan
        // checks in, the second checks out, and each shows a toast.
        scanPartner("2026-10-20", "10:00", "QR-BOB-102");
        assertEquals("Checked in", ShadowToast.getTextOfLatestToast());
        scanPartner("2026-10-20", "10:00", "QR-BOB-102");
        assertEquals("Checked out", ShadowToast.getTextOfLatestToast());
        // Check-out leaves the rating dialog as the latest one, and its RatingBar is set directly
        // before submitting.
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.pop_itinerary_submit_matching_rating)).setRating(4);
        rating.findViewById(R.id.submit_layout).performClick();
        Screens.settle();
        assertEquals("Rating submitted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanAnsweredAfterTheScreenIsRecreatedChecksInItsSlot() throws Exception {
        open("alice@example.com", "alice123");
        row("2026-10-20", "10:00").findViewById(R.id.scan_code_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_send_layout).performClick();
        // Only the request code is kept, because the recreated activity has no record of the
        // start; the result is therefore delivered by code through callOnActivityResult, not
        // matched by intent.
        int scanner = shadowOf(detail).getNextStartedActivityForResult().requestCode;
        detail = Screens.recreate(detail); // turned while the scanner is open
        Barcode barcode = new Barcode();
        barcode.displayValue = "QR-BOB-102";
        shadowOf(detail).callOnActivityResult(scanner, Activity.RESULT_OK, new Intent().putExtra("barcode", barcode));
        Screens.settle();
        // the slot was checked in: the next scan checks out
        Screens.openPage(detail, "11");
        scanPartner("2026-10-20", "10:00", "QR-BOB-102");
        assertEquals("Checked out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatMessageSentShowsInTheChat() throws Exception {
        open("alice@example.com", "alice123");
        row("2026-10-20", "10:00").findViewById(R.id.chat_layout_id).performClick();
        // Chat is started without asking for a result, so it is read with getNextStartedActivity
        // rather than the for-result queue.
        Intent started = shadowOf(detail).getNextStartedActivity();
        FirebaseDetailActivity chat = Robolectric.buildActivity(FirebaseDetailActivity.class, started).setup().get();
        ((EditText) chat.findViewById(R.id.firebase_chatting_edit_text)).setText("See you at booth A1");
        // The message must appear in the chat once the submit click's work has settled.
        chat.findViewById(R.id.firebase_chatting_submit_button).performClick();
        Screens.settle();
        assertTrue(Screens.visibleText(chat).contains("See you at booth A1"));
    }

    @Test
    public void onsiteMeetingIsBookedFromScannedBadge() throws Exception {
        open("alice@example.com", "alice123");
        Fragment page = Screens.page(detail);
        // The onsite path chains three steps: a confirm dialog, a scanner started for a result,
        // then a time-slot activity started for a result.
        page.getView().findViewById(R.id.business_matching_fragment_with_tab_onsite_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout).performClick();
        scanned(shadowOf(detail).getNextStartedActivityForResult().intent, "QR-DAVID-104");
        // The scanned badge makes the page start the time-slot picker for that attendee, and that
        // start is read next.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        BusinessMatchingTimeSlotActivity slots = Robolectric.buildActivity(BusinessMatchingTimeSlotActivity.class, started).setup().get();
        Screens.settle();
        // The picker hosts its slot tabs in the event_detail_fragment_container fragment, so row()
        // is given that host rather than the event page.
        row(slots.getSupportFragmentManager().findFragmentById(R.id.event_detail_fragment_container), "2026-10-21", "11:00")
                .findViewById(R.id.bottom_main_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout).performClick();
        // Once the picker returns its result, the booked slot must show David as the partner.
        returnResult(started, slots);
        assertTrue(Screens.text(row("2026-10-21", "11:00")).contains("David Kumar - "));
    }

    @Test
    public void slotStatesFreePendingApprovedAndBlockedAfterThreeRequests() throws Exception {
        open("alice@example.com", "alice123");
        // approved: the partner, with chat and scan; pending (sent or received): one red row; an
        // activity or a named slot: its name; a rejected or cancelled request leaves the slot free
        assertTrue(Screens.text(row("2026-10-20", "10:00")).contains("Bob Lee - Buyer | Chat | Scan code"));
        // A pending slot shows one red row ending in the pending text, whether the request was
        // sent or received.
        assertTrue(Screens.text(row("2026-10-20", "10:30")).endsWith("You have a pending appointment"));
        assertTrue(Screens.text(row("2026-10-20", "11:00")).endsWith("Press interview"));
        assertTrue(Screens.text(row("2026-10-20", "12:00")).endsWith("Lunch"));
        assertTrue(Screens.text(row("2026-10-21", "10:00")).endsWith("You have a pending appointment"));
        // This slot is free: per the comment above, a rejected or cancelled request leaves the
        // slot as if none was made.
        assertTrue(Screens.text(row("2026-10-21", "10:30")).endsWith("Tap to request an appointment"));
        // three requests in one slot; the fourth is refused before the attendee list
        request("2026-10-21", "11:00", "Bob Lee");
        request("2026-10-21", "11:00", "Carol Wong");
        request("2026-10-21", "11:00", "David Kumar");
        // After three requests, the fourth attempt opens a list that shows the limit message
        // instead of attendees.
        Activity list = openAttendeeList("2026-10-21", "11:00");
        assertTrue(Screens.visibleText(list).contains("You have reached the maximum number of requests"));
        // the colour legend's filter keeps only the slots in one state
        Screens.page(detail).getView().findViewById(R.id.business_matching_fragment_with_tab_refresh_button).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.abstract_filter_theme_title_spinner)).setSelection(2);
        // settle lets the spinner's selection callback run before OK is pressed, so the chosen
        // state is the one applied.
        Screens.settle();
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Only pending slots remain on either day, and Screens.text joins each row's texts with "
        // | ".
        assertEquals("10:30 | 11:00 | You have a pending appointment", Screens.text(slotList(Screens.page(detail), "2026-10-20")));
        assertEquals("10:00 | 10:30 | You have a pending appointment | 11:00 | 11:30 | You have a pending appointment",
                Screens.text(slotList(Screens.page(detail), "2026-10-21")));
    }

    @Test
    public void partnerPreviewWrongBadgeAndNoShow() throws Exception {
        open("alice@example.com", "alice123");
        // "Show more" opens a preview dialog that names the slot's partner.
        row("2026-10-20", "10:00").findViewById(R.id.text_view_show_more).performClick();
        Screens.settle();
        assertTrue(Screens.text(ShadowDialog.getLatestDialog().findViewById(R.id.name_and_attendee_type)).equals("Bob Lee"));
        // a badge that is not the partner's is refused
        scanPartner("2026-10-20", "10:00", "QR-CAROL-103");
        assertEquals("Check-in or check-out failed", ShadowToast.getTextOfLatestToast());
        // the exhibitor marks the partner as not shown
        row("2026-10-20", "10:00").findViewById(R.id.scan_code_layout).performClick();
        assertEquals("Scan code", Screens.text(ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_send_layout)));
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_cancel_layout).performClick();
        Screens.settle();
        assertEquals("Marked as a no-show", ShadowToast.getTextOfLatestToast());
        // a preview asked for just before the event's screen is left: its late reply opens nothing
        Dialog shown = ShadowDialog.getLatestDialog();
        // The lifecycle is driven by hand so that the activity is destroyed before settle lets the
        // preview reply arrive; the latest dialog must still be the one shown before.
        row("2026-10-20", "10:00").findViewById(R.id.text_view_show_more).performClick();
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(detail);
        system.callActivityOnStop(detail);
        system.callActivityOnDestroy(detail);
        Screens.settle();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    // --- steps

    private void open(String email, String password) throws Exception {
        // The credentials are stored with null QR and direct-login codes before the event opens,
        // so the screen starts as this attendee.
        new CheckLogin(app).storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(email, password, null, null, app);
        detail = Screens.openEvent("1");
        Screens.openPage(detail, "11");
    }

    /** Requests a meeting with the named attendee from a free slot, or from a pending one's "create new". */
    private void request(String date, String start, String attendee) throws Exception {
        // Only cards that are laid out are checked; clicking the match opens a confirm dialog
        // whose positive button sends the request.
        Activity list = openAttendeeList(date, start);
        RecyclerView rv = list.findViewById(R.id.business_matching_attendee_list_recycle_view);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View card = rv.getChildAt(i);
            if (((TextView) card.findViewById(R.id.name)).getText().toString().equals(attendee)) {
                card.findViewById(R.id.main_card_view).performClick();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // list.getIntent() is the intent the list was built from, which matches the start the page
        // recorded.
        returnResult(list.getIntent(), list);
    }

    private Activity openAttendeeList(String date, String start) throws Exception {
        View row = row(date, start);
        // The pending state is read before the click, because a pending row opens a chooser dialog
        // and "create new" must then be pressed.
        boolean pending = Screens.text(row).contains("pending");
        row.findViewById(R.id.bottom_main_layout).performClick();
        if (pending) {
            ShadowDialog.getLatestDialog().findViewById(R.id.business_matching_bottom_create_new_text_view).performClick();
        }
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(ListBusinessMatchingAttendeeActivity.class, started).setup().get();
        Screens.settle();
        return list;
    }

    /** Shows my code in an approved slot and scans the partner's badge. */
    private void scanPartner(String date, String start, String code) throws Exception {
        row(date, start).findViewById(R.id.scan_code_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_send_layout).performClick();
        // The scanner start is popped from the queue, and its intent is used to route the result
        // back to the page.
        scanned(shadowOf(detail).getNextStartedActivityForResult().intent, code);
    }

    private void scanned(Intent scanner, String code) throws Exception {
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        // receiveResult delivers the result to the page by matching the intent it started, so the
        // scanner's own intent must be the one passed in.
        shadowOf(detail).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("barcode", barcode));
        Screens.settle();
    }

    /** Lets the activity the page started finish, and hands its result back to the page. */
    private void returnResult(Intent started, Activity finished) throws Exception {
        // settle lets the activity finish with its result first; a start that never finishes fails
        // the isFinishing check.
        Screens.settle();
        ShadowActivity shadow = shadowOf(finished);
        assertTrue(finished.isFinishing());
        // The result code and intent the activity set are handed to the page as the answer to the
        // start that launched it.
        shadowOf(detail).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        Screens.settle();
    }

    private View row(String date, String start) {
        // Rows are searched on the page now shown in the event screen.
        return row(Screens.page(detail), date, start);
    }

    /** The time-slot row starting at start on the tab of date, in a business-matching tab host. */
    private static View row(Fragment host, String date, String start) {
        RecyclerView rv = slotList(host, date);
        // Only laid-out children are scanned, and the first row whose start time equals start
        // exactly is returned.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_view_start_time)).getText().toString().equals(start)) {
                return row;
            }
        }
        throw new AssertionError("no slot " + date + " " + start);
    }

    /** The list of time slots on the tab of date. */
    private static RecyclerView slotList(Fragment host, String date) {
        // Each date tab is a child fragment whose "selectedDate" argument holds its date;
        // fragments without a view are skipped.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && date.equals(f.getArguments().getString("selectedDate"))) {
                return f.getView().findViewById(R.id.business_matching_time_slot_recycle_view);
            }
        }
        throw new AssertionError("no tab " + date);
    }
}
