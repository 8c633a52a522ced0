/*
 * Drives event 1's event screen under Robolectric through the profile, form, poll, live-question,
 * certificate and message pages, acting as a user would. Each test opens a page by number, taps
 * views found by tag or id, and feeds scanner results back as activity results. Checks read the
 * text on screen, the latest toast, or what the backend holds, fetched over HTTP and parsed as
 * JSON. Each step that changes the screen is followed by Screens.settle, so queued work finishes
 * before the next assertion. The @Before step stores Alice's login first, so pages that need a
 * login can replay it.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity_v2.BroadcastMessageDetailFragment;
import com.quaverix.isi.activity_v2.CertificateListFragment;
import com.quaverix.isi.activity_v2.EngagementDetailFragment;
import com.quaverix.isi.activity_v2.EngagementFragment;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.LiveQuestionDetailFragment;
import com.quaverix.isi.activity_v2.PollingDetailFragment;
import com.quaverix.isi.activity_v2.PollingFragment;
import com.quaverix.isi.activity_v2.ProfileFragmentWithTab;
import com.quaverix.isi.util.CheckLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/** Profile, engagement forms, polls, live questions, certificates and messages of event 1. */
@RunWith(RobolectricTestRunner.class)
public class EngagementTest {

    /**
     * Application context, used for string and colour resources and for the login store.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The pages with login=1 replay the last login's credentials, as after Alice logged in once. */
    @Before
    public void aliceLoggedInBefore() {
        // The QR and direct-login codes are stored empty, so the replayed login uses only the
        // email and password; this runs before every test.
        new CheckLogin(app).storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode("alice@example.com", "alice123", "", "", app);
    }

    @Test
    public void profileTabsShowTheAttendeesData() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        // Page "2" must be the tabbed profile; visibleText collects the text on screen so the
        // checks can match "label | value" pairs.
        assertTrue(Screens.openPage(detail, "2") instanceof ProfileFragmentWithTab);
        String shown = Screens.visibleText(detail);
        // The whole shown text is the failure message, so a failing run prints what was actually
        // on screen.
        assertTrue(shown, shown.contains("Alice Tan") && shown.contains("alice@example.com"));
        assertTrue(shown, shown.contains("Company | Lion City Travel") && shown.contains("Phone | +65 6000 0101"));
    }

    @Test
    public void aFormFilledAndSentIsStoredAndShowsAsDone() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "12");
        // Group 0 is the first engagement in the list; openForm opens its first form.
        Fragment form = openForm(detail, 0);
        ((EditText) form.getView().findViewWithTag("8012")).setText("Acme Travel");
        // the last choice, scrolled into sight, is clear of the floating buttons
        Screens.touch(form.getView().findViewWithTag("8015_2"));
        // Submitting after one typed field and one touched choice must be accepted, which the
        // toast below confirms.
        form.getView().findViewById(R.id.submit_survey_button).performClick();
        Screens.settle();
        assertEquals(app.getString(R.string.survey_submitted), ShadowToast.getTextOfLatestToast());
        // Form 801 is looked up for user 101; choice 8015_2 is the third option, so its value is
        // stored as 0-|-0-|-1, one flag per option joined by "-|-".
        String answers = submission("801", "101").toString();
        assertTrue(answers, answers.contains("Acme Travel") && answers.contains("0-|-0-|-1"));

        // the booth hunt's QR field: the scan is sent at once, and the form shows it done when opened again
        Fragment hunt = openForm(detail, 1);
        assertFalse(hunt.getView().findViewById(R.id.submit_survey_button).isShown()); // no answerable field
        ((ViewGroup) hunt.getView().findViewWithTag("imageRed")).getChildAt(1).performClick();
        // The tap on the red row's second child started the scanner; answering it with BOOTH-A01
        // sends the scan and returns to the engagement list.
        scan(detail, "BOOTH-A01");
        assertTrue(Screens.page(detail) instanceof EngagementFragment);
        // Reopened, the field shows its green row, and tapping it only toasts that the task is
        // finished.
        hunt = openForm(detail, 1);
        ((ViewGroup) hunt.getView().findViewWithTag("imageGreen")).getChildAt(1).performClick();
        assertEquals(app.getString(R.string.task_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPollCodeOpensItsPollAndAVoteIsCounted() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Fragment page = Screens.openPage(detail, "13");
        // A known code replaces the poll list with that poll's detail page.
        enterCode(page, "POLL1");
        Fragment poll = Screens.page(detail);
        assertTrue(poll instanceof PollingDetailFragment);
        assertTrue(Screens.visibleText(detail).contains("Which region grows fastest?"));
        ((ViewGroup) poll.getView().findViewWithTag("imageRed")).getChildAt(1).performClick();
        // The poll's scan field is answered first; the toast and the return to the poll list show
        // the scan was submitted on its own.
        scan(detail, "STAGE-1");
        assertEquals(app.getString(R.string.survey_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.page(detail) instanceof PollingFragment);
        // The detail page has closed, so the poll is reopened by its code before voting.
        enterCode(page, "POLL1");
        poll = Screens.page(detail);
        ((RadioButton) poll.getView().findViewWithTag("8031_0")).setChecked(true);
        // Choice 8031_0 is the first radio option of the question; checking it answers the poll
        // before submitting.
        poll.getView().findViewById(R.id.submit_survey_button).performClick();
        Screens.settle();
        assertEquals(app.getString(R.string.polling_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.page(detail) instanceof PollingFragment);
        // The vote is matched with an empty user id, which optString also returns when user_id is
        // absent; 8031_0 gives 1-|-0-|-0. The stored collection is the failure message.
        assertTrue(stored("submissions"), submission("803", "").toString().contains("1-|-0-|-0"));
    }

    /** A scan answered after the event screen is made again (turned) is sent for the field that was tapped. */
    @Test
    public void aScanAnsweredAfterTheScreenIsRecreatedIsSentForItsField() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Fragment page = Screens.openPage(detail, "13");
        enterCode(page, "POLL1");
        ((ViewGroup) Screens.page(detail).getView().findViewWithTag("imageRed")).getChildAt(1).performClick();
        // The activity is recreated between the start of the scanner and its result, so the result
        // can only reach the field if the tapped field survives recreation.
        detail = recreatedWithScan(detail, "STAGE-1");
        assertTrue(submission("803", "null").toString().contains("STAGE-1")); // a poll's scan is sent with no user

        // The same check for the booth-hunt form on page 12, whose scan is stored under user 101.
        Screens.openPage(detail, "12");
        ((ViewGroup) openForm(detail, 1).getView().findViewWithTag("imageRed")).getChildAt(1).performClick();
        recreatedWithScan(detail, "BOOTH-A01");
        assertTrue(submission("802", "101").toString().contains("BOOTH-A01"));
    }

    /** The screen is made again while the scanner is open, then the scanner returns a code to it. */
    private static EventDetailActivity recreatedWithScan(EventDetailActivity detail, String code) throws Exception {
        // The request code is read from the old instance before recreation, because it is the only
        // link between the scanner's result and the field.
        int scanner = shadowOf(detail).getNextStartedActivityForResult().requestCode;
        // Only displayValue is set here, unlike scan, which also sets rawValue.
        detail = Screens.recreate(detail);
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        // onActivityResult is called directly on the new instance with the old request code, since
        // that instance never started the scanner itself.
        shadowOf(detail).callOnActivityResult(scanner, Activity.RESULT_OK, new Intent().putExtra("barcode", barcode));
        Screens.settle();
        return detail;
    }

    /** The codes and answers the poll page checks before and after asking the server. */
    @Test
    public void pollRulesEmptyWrongOrDeletedCodeAndUnansweredQuestion() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Fragment page = Screens.openPage(detail, "13");
        // A code of spaces gets the empty-code toast, so blank input is refused before the server
        // is asked.
        enterCode(page, "  ");
        assertEquals(app.getString(R.string.live_question_empty_code), ShadowToast.getTextOfLatestToast());
        // An unknown code and the code of a deleted poll both give the not-found toast and leave
        // the poll list showing.
        for (String code : new String[]{"NOPE", "OLDPOLL"}) {
            // Clearing toasts makes each pass check its own toast, not the one left by the
            // previous code.
            ShadowToast.reset();
            enterCode(page, code);
            assertEquals(code, app.getString(R.string.live_question_code_not_found), ShadowToast.getTextOfLatestToast());
            assertTrue(Screens.page(detail) instanceof PollingFragment);
        }
        enterCode(page, "POLL1");
        // Submitting POLL1 with no choice checked must be refused with the compulsory-question
        // toast.
        Screens.page(detail).getView().findViewById(R.id.submit_survey_button).performClick();
        Screens.settle();
        assertEquals(app.getString(R.string.finish_compulsory_question), ShadowToast.getTextOfLatestToast());
        // The raw text is searched because submission throws when no entry matches.
        assertFalse(stored("submissions").contains("\"form_id\":\"803\""));
    }

    @Test
    public void aQuestionPostedShowsInTheList() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Fragment page = Screens.openPage(detail, "22");
        Screens.touch(page.getView().findViewById(R.id.live_question_scan_code_image_view)); // the scan row's own part
        // ASK1, returned by the scanner, opens that topic's live-question page.
        scan(detail, "ASK1");
        Fragment topic = Screens.page(detail);
        assertTrue(topic instanceof LiveQuestionDetailFragment);
        assertTrue(Screens.visibleText(detail).contains("Will visa-free travel widen next year?"));
        // The add button opens a dialog whose title and text fields are filled before its positive
        // button posts the question.
        topic.getView().findViewById(R.id.live_question_add_new_question).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.question_title_edit_text)).setText("Hotels");
        ((EditText) dialog.findViewById(R.id.question_data_edit_text)).setText("Which hotel brands are new this year?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Ten seconds of main-looper time are run so delayed work posted there runs, then a second
        // settle lets the list show the new question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Screens.settle();
        assertTrue(Screens.visibleText(detail).contains("Which hotel brands are new this year?"));
    }

    @Test
    public void certificatesAreListedAndOneOpensItsUrl() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Fragment page = Screens.openPage(detail, "24");
        assertTrue(page instanceof CertificateListFragment);
        String shown = Screens.visibleText(detail);
        assertTrue(shown, shown.contains("Certificate of Attendance") && shown.contains("Workshop Certificate"));
        // Tapping the first certificate's card must start a view intent for its image URL.
        rows(page).getChildAt(0).findViewById(R.id.certificate_list_adapter_card_view).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("img/certificate.png"));
    }

    @Test
    public void aMessageOpenedIsMarkedRead() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Fragment page = Screens.openPage(detail, "16");
        // The row is found by its title among the list's laid-out children, then its card is
        // tapped.
        row(rows(page), "Keynote moved").findViewById(R.id.push_notification_cv).performClick();
        Screens.settle();
        assertTrue(Screens.page(detail) instanceof BroadcastMessageDetailFragment);
        assertTrue(Screens.visibleText(detail).contains("Keynote moved"));
        // Entry 1 gains user 101 in read_by while entry 2 stays empty, so only the opened message
        // is marked read.
        JSONArray messages = new JSONArray(stored("broadcast_messages"));
        assertEquals("[\"101\"]", messages.getJSONObject(1).getJSONArray("read_by").toString());
        assertEquals("[]", messages.getJSONObject(2).getJSONArray("read_by").toString());
        // back in the list, fetched again, the message no longer shows as unread
        detail.onBackPressed();
        Screens.settle();
        // Read rows have a white background and unread rows light yellow, read from each row's
        // main layout.
        assertEquals(ContextCompat.getColor(app, R.color.white), background(rows(Screens.page(detail)), "Keynote moved"));
        assertEquals(ContextCompat.getColor(app, R.color.lightYellow), background(rows(Screens.page(detail)), "Closing drinks"));
    }

    // ---- steps ----

    /** Opens the first form of an engagement in the engagement list, as a tap on it does. */
    private static Fragment openForm(EventDetailActivity detail, int group) throws Exception {
        // The list belongs to whatever page is current, so the engagement list must be showing.
        ExpandableListView list = Screens.page(detail).getView().findViewById(R.id.engagement_expandable_listview);
        // The group is expanded first, because its children have no flat position while it is
        // collapsed.
        list.expandGroup(group);
        // A packed child position (group, child 0) is turned into a flat list position, and the
        // item is clicked there with no view and id 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        Screens.settle();
        Fragment form = Screens.page(detail);
        assertTrue(form instanceof EngagementDetailFragment);
        return form;
    }

    /** Types a code into the poll or live-question page and taps the arrow. */
    private static void enterCode(Fragment page, String code) throws Exception {
        ((EditText) page.getView().findViewById(R.id.live_question_scan_code_edittext)).setText(code);
        // The arrow tap submits the typed code; a blank, unknown or valid code each leads to a
        // different result, as the poll tests check.
        page.getView().findViewById(R.id.live_question_next_image_view).performClick();
        Screens.settle();
    }

    /** The scanner the page started returns a code, as the host delivers its result. */
    private static void scan(Activity activity, String code) throws Exception {
        // The page must already have started the scanner for a result; receiveResult answers that
        // same intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        // Both display and raw values carry the code, so either field the app reads yields it.
        barcode.rawValue = code;
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("barcode", barcode));
        Screens.settle();
    }

    /** The message row with the given title. */
    private static View row(RecyclerView list, String title) {
        // Only children laid out at the moment are searched, so the row must be on screen; with no
        // match an AssertionError names the title.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.push_notification_title)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no message " + title);
    }

    private static int background(RecyclerView list, String title) {
        // The background must be a plain ColorDrawable, or the cast fails.
        return ((ColorDrawable) row(list, title).findViewById(R.id.main_layout).getBackground()).getColor();
    }

    private static RecyclerView rows(Fragment page) {
        return findRecycler(page.getView());
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, or null if none is
     * found.
     */
    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A collection of the backend stand-in as the write actions left it. */
    private String stored(String collection) throws Exception {
        // The collection is read over HTTP from the backend URL's "__data/" path followed by the
        // collection name.
        try (InputStream in = new URL(app.getString(R.string.backend_url) + "__data/" + collection).openStream()) {
            // With the "\A" delimiter, next() returns the whole stream as one token; an empty body
            // makes it throw.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /** The field values the stand-in stored for a form and user. */
    private JSONArray submission(String formId, String userId) throws Exception {
        // Returns the field_value array of the first match; with none, the error names the form
        // and the quoted user id.
        JSONArray all = new JSONArray(stored("submissions"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (s.getString("form_id").equals(formId) && s.optString("user_id").equals(userId)) {
                return s.getJSONArray("field_value");
            }
        }
        throw new AssertionError("nothing stored for form " + formId + " by '" + userId + "'");
    }
}
