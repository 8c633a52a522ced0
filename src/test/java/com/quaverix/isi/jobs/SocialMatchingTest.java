/*
 * Checks the appointment flow on event 1's social matching page, with two attendees logging in in
 * turn on the same event screen. The first attendee picks another attendee from the list and
 * confirms a date and a time in the pickers, after which the request must show as sent and
 * waiting. After the stored login is switched, the second attendee opens the same card and
 * approves it in a radio dialog, and the row must then read as approved. The tall-screen qualifier
 * keeps every card laid out, because card() searches only the RecyclerView's attached children.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.util.CheckLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Social matching (menu 23) of event 1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class SocialMatchingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appointmentRequestedAndAcceptedShowsInTheList() throws Exception {
        login("alice@example.com", "alice123");
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "23");
        // Opens the list of attendees from which the other person is picked.
        detail.findViewById(R.id.social_matching_create_appointment_action_button).performClick();
        Screens.settle();
        card(detail, R.id.social_matching_list_attendee_recycle_view, "Carol Wong").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the card shows a month one higher than the value
        // passed here.
        date.updateDate(2026, 9, 21);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Confirming the date brings up the time picker, so the latest dialog is now the time
        // dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Takes a 24-hour value; 14 and 30 appear on the card as 14:30, which is the label the
        // card lookups below search for.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // back on the list: the request waits for Carol
        String sent = Screens.text(card(detail, R.id.social_matching_list_appointment_recycle_view, "2026-10-21 14:30"));
        // Only the start and end of the row are checked; the text between them is left free.
        assertTrue(sent, sent.startsWith("Request sent to Carol Wong | "));
        assertTrue(sent, sent.endsWith("Waiting for approval"));

        // The same detail screen is reused, and the page is opened again after the login change so
        // that it is shown afresh.
        login("carol@example.com", "carol123");
        Screens.openPage(detail, "23");
        card(detail, R.id.social_matching_list_appointment_recycle_view, "2026-10-21 14:30").performClick();
        AlertDialog decide = (AlertDialog) ShadowDialog.getLatestDialog();
        // The decision dialog uses the same radio group id as the language dialog, and its first
        // option is the one that leads to Approved.
        RadioGroup options = decide.findViewById(R.id.language_select_radio_group);
        ((RadioButton) options.getChildAt(0)).setChecked(true);
        decide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        String row = Screens.text(card(detail, R.id.social_matching_list_appointment_recycle_view, "2026-10-21 14:30"));
        // Seen from the second attendee, the same appointment reads as a request from the first.
        assertTrue(row, row.startsWith("Request from Alice Tan"));
        assertTrue(row, row.endsWith("Approved"));
    }

    /**
     * Nulls fill the QR code and direct-login code arguments; only the email and password are
     * given.
     */
    private void login(String email, String password) {
        new CheckLogin(app).storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(email, password, null, null, app);
    }

    /** The first card of the list whose text contains the given text. */
    private static View card(EventDetailActivity detail, int list, String contains) {
        // Only attached children are searched, so a card outside the laid-out area would not be
        // found.
        RecyclerView rv = detail.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Matches on contained text, so if several cards contain the label, the first one
            // wins.
            if (Screens.text(rv.getChildAt(i)).contains(contains)) {
                return rv.getChildAt(i);
            }
        }
        // The failure message carries all the visible text, to show what was on screen instead.
        throw new AssertionError("no card with " + contains + " in " + Screens.visibleText(detail));
    }
}
