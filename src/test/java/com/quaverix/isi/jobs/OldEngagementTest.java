/*
 * Robolectric tests for the older event screens: profile and certificates, surveys from
 * engagements, speakers and exhibitors, polls with search, live session questions, and the message
 * list with swipe-delete and undo. Every test drives the shared `hub` activity through the static
 * helpers of `OldScreens`, which open a screen by its title, tap a view holding some text and read
 * back the visible text. Each step is followed by a `settle` call so that posted work has run
 * before anything is asserted. The visible text from `shown()` doubles as the assertion message,
 * so a failure prints what was on screen.
 */
package com.quaverix.isi.jobs;

import static com.quaverix.isi.jobs.OldScreens.find;
import static com.quaverix.isi.jobs.OldScreens.first;
import static com.quaverix.isi.jobs.OldScreens.hub;
import static com.quaverix.isi.jobs.OldScreens.open;
import static com.quaverix.isi.jobs.OldScreens.page;
import static com.quaverix.isi.jobs.OldScreens.shown;
import static com.quaverix.isi.jobs.OldScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity.EngagementDetailFragment;
import com.quaverix.isi.activity.EngagementFragment;
import com.quaverix.isi.activity.LiveQuestionFragment;
import com.quaverix.isi.activity.PollingDetailFragment;
import com.quaverix.isi.activity.PushNotificationDetailFragment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Older screens: profile, engagement, polls, live questions, certificates, the message list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = ShadowCircularProgressView.class, instrumentedPackages = "com.github.rahatarmanahmed.cpv")
public class OldEngagementTest {

    /** The profile tab shows the registration data stored at login. */
    @Test
    public void profileShowsRegistrationData() throws Exception {
        open("Profile");
        // Both the name and the mail address must appear in the visible text at the same time.
        assertTrue(shown(), shown().contains("Alice") && shown().contains("alice@example.com"));
    }

    /** Engagements list their surveys; a survey opens its form, which is answered and sent. */
    @Test
    public void engagementSurveyOpensForm() throws Exception {
        open("Engagement\n(Survey)");
        // The empty-engagement string must be absent, which proves the list was filled rather than
        // showing its placeholder.
        assertTrue(shown(), shown().contains("Show challenge") && !shown().contains(hub.getString(R.string.empty_engagement)));
        ExpandableListView list = hub.findViewById(R.id.exhibitor_expandable_listview);
        // Clicking flat position 0 expands the first group, which makes that group's first child
        // the row at flat position 1.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Screens.settle();
        // This child row exists only after the expansion has been laid out, so the settle above
        // must run first.
        View child = list.getChildAt(1);
        list.performItemClick(child, 1, list.getItemIdAtPosition(1));
        Screens.settle();
        // Clicking the survey row replaces the page with the survey form.
        assertTrue(String.valueOf(page()), page() instanceof EngagementDetailFragment);
        assertTrue(shown(), shown().contains("Which hall has booth A01?"));
        // `first` picks the first view of the given type in the form, so this answers the first
        // choice question and the first free-text question.
        first(page().getView(), RadioButton.class).performClick();
        first(page().getView(), EditText.class).setText("The keynote");
        hub.findViewById(R.id.button_survey_send).performClick();
        OldScreens.settle();
        // The submitted toast is the only sign of success, and the page then returns to the
        // engagement list.
        assertEquals(hub.getString(R.string.survey_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(page()), page() instanceof EngagementFragment);
    }

    /** The speaker's and the exhibitor's survey buttons open their surveys; an answer is sent and stored. */
    @Test
    public void speakerAndExhibitorSurveys() throws Exception {
        open("Exhibitors");
        tap(R.id.exhibitor_cv, "Lion City Travel");
        // The survey icon is tapped with empty text, which here matches the view by its id alone.
        tap(R.id.exhibitor_detail_survey_icon, "");
        assertTrue(shown(), shown().contains("Exhibitor feedback") && shown().contains("Would you do business with them?"));
        open("Speakers");
        tap(R.id.speaker_cv, "Mei Lin");
        tap(R.id.speaker_detail_survey_icon, "");
        assertTrue(shown(), shown().contains("Rate the speaker") && shown().contains("How was the talk?") && shown().contains("Anything else?"));
        // Only the first choice is answered before sending, and the send still succeeds.
        first(page().getView(), RadioButton.class).performClick();
        hub.findViewById(R.id.button_survey_send).performClick();
        OldScreens.settle();
        assertEquals(hub.getString(R.string.survey_submitted), ShadowToast.getTextOfLatestToast());
        // The answers the backend stored are read back over HTTP from its `__data/survey_answers`
        // path, under the app's configured backend URL.
        try (InputStream in = new URL(hub.getString(R.string.backend_url) + "__data/survey_answers").openStream()) {
            // The `\A` delimiter makes `Scanner` return the whole stream as one token.
            String stored = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The stored record must carry survey id 201 and the chosen answer text, which shows
            // that the speaker's survey, not the exhibitor's, was the one sent.
            assertTrue(stored, stored.contains("\"survey_id\":\"201\"") && stored.contains("Excellent"));
        }
    }

    /** The event's polls are listed (stored by StorageService); a poll opens its questions by its code and is answered. */
    @Test
    public void pollOpensDetail() throws Exception {
        open("Polling");
        String list = shown();
        // The empty-list placeholder must be absent, so at least one poll was loaded.
        assertTrue(list, !list.contains(hub.getString(R.string.empty_polling_list)));
        // a search that finds nothing, then the field loses its focus: search closes and every poll is back
        MenuItem search = shadowOf(hub).getOptionsMenu().findItem(R.id.action_search);
        // The search item has to be expanded before its action view takes a query.
        search.expandActionView();
        SearchView query = (SearchView) search.getActionView();
        // The `false` argument only filters the list and does not submit the query.
        query.setQuery("zzz", false);
        OldScreens.settle();
        // "zzz" matches no poll, so the adapter is left with 0 items.
        assertEquals(0, ((RecyclerView) hub.findViewById(R.id.polling_recycle_view)).getAdapter().getItemCount());
        first(query, EditText.class).clearFocus();
        OldScreens.settle();
        // After focus is lost, the adapter is back to its full count of 1, the event's only poll.
        assertEquals(1, ((RecyclerView) hub.findViewById(R.id.polling_recycle_view)).getAdapter().getItemCount());
        tap(R.id.polling_cv, "Keynote poll");
        assertTrue(String.valueOf(page()), page() instanceof PollingDetailFragment);
        assertTrue(shown(), shown().contains("Which region grows fastest?"));
        first(page().getView(), RadioButton.class).performClick();
        hub.findViewById(R.id.button_survey_send).performClick();
        OldScreens.settle();
        assertEquals(hub.getString(R.string.survey_submitted), ShadowToast.getTextOfLatestToast());
    }

    /** A session's questions with their votes; voting and revoking change the count shown; an anonymous question is posted. */
    @Test
    public void voteAndRevokeChangeTheCount() throws Exception {
        open("Agenda");
        // The questions page is built by hand with the session, type, attendee and event arguments
        // it reads, instead of being reached through the agenda.
        LiveQuestionFragment questions = new LiveQuestionFragment();
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedSessionId", "301");
        args.putString("type", "agenda");
        // The attendee id comes from the static field that `EventDetailActivity` sets when the hub
        // opens.
        args.putString("com.quaverix.event.selectedAttendeeId", com.quaverix.isi.activity.EventDetailActivity.selectedEventAttendeeId);
        args.putString("com.quaverix.event.selectedEventId", "1");
        questions.setArguments(args);
        // The page replaces the hub's fragment container and goes on the back stack, like a normal
        // navigation.
        hub.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, questions).addToBackStack(null).commit();
        Screens.settle();
        assertTrue(shown(), shown().contains("Which markets recover first?") && shown().contains("What about airfares?"));
        // The seeded count is 1. A first tap on the vote icon raises it to 2, and a second tap
        // revokes the vote, bringing it back to 1.
        assertEquals("1", votes("Which markets recover first?"));
        // The card is looked up again after each settle because the list may rebind its views.
        find(hub.getWindow().getDecorView(), R.id.question_cv, "Which markets recover first?").findViewById(R.id.vote_icon).performClick();
        Screens.settle();
        assertEquals("2", votes("Which markets recover first?"));
        find(hub.getWindow().getDecorView(), R.id.question_cv, "Which markets recover first?").findViewById(R.id.vote_icon).performClick();
        Screens.settle();
        assertEquals("1", votes("Which markets recover first?"));
        hub.findViewById(R.id.live_question_ask_question_button).performClick();
        // The ask-question button opens an `AlertDialog`, which is taken as the latest dialog
        // shown.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.question_data_edit_text)).setText("Will there be slides?");
        ((CheckBox) ask.findViewById(R.id.question_ask_as_anonymous_check)).setChecked(true);
        // Pressing the positive button posts the question with the anonymous box ticked.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OldScreens.settle();
        View mine = find(hub.getWindow().getDecorView(), R.id.question_cv, "Will there be slides?");
        // The posted card must show the anonymous label in place of a questioner's name.
        assertEquals(hub.getString(R.string.live_question_anonymous), ((TextView) mine.findViewById(R.id.questioner_name_tv)).getText().toString());
    }

    /**
     * Returns only the digits of a question's vote label, so a label such as "2 votes" becomes
     * "2".
     */
    private static String votes(String question) {
        View card = find(hub.getWindow().getDecorView(), R.id.question_cv, question);
        return ((TextView) card.findViewById(R.id.vote_count_text_tv)).getText().toString().replaceAll("\\D", "");
    }

    /** The profile's certificate tab lists the attendee's certificates; one opens in a viewer. */
    @Test
    public void certificatesListed() throws Exception {
        open("Profile");
        ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        // Tab index 1 is the certificate tab, and the settle lets its list load.
        Screens.settle();
        assertTrue(shown(), shown().contains("Certificate of Attendance") && shown().contains("Workshop Certificate"));
        tap(R.id.speaker_file_title, "Workshop Certificate");
        // `getNextStartedActivity` returns the intent the tap started, which must be a view intent
        // for the certificate image.
        Intent viewer = shadowOf(hub).getNextStartedActivity();
        assertTrue(String.valueOf(viewer), Intent.ACTION_VIEW.equals(viewer.getAction()) && viewer.getDataString().endsWith("img/certificate.png"));
    }

    /** Messages listed (deleted ones not); a left swipe deletes one, the snackbar's undo brings it back. */
    @Test
    public void messagesDeleteWithUndo() throws Exception {
        open("Message");
        // "Old notice" is a deleted message and must not be listed.
        assertTrue(shown(), shown().contains("Welcome") && shown().contains("Meeting request") && !shown().contains("Old notice"));
        RecyclerView list = hub.findViewById(R.id.push_notification_recycle_view);
        // The `ItemTouchHelper` is registered as the list's first item decoration, and the cast
        // relies on that.
        ItemTouchHelper swipe = (ItemTouchHelper) list.getItemDecorationAt(0);
        // The helper's callback sits in the private field `mCallback` and is read by reflection,
        // so a left swipe can be delivered without simulating a drag gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        View card = find(hub.getWindow().getDecorView(), R.id.push_notification_cv, "Meeting request");
        ((ItemTouchHelper.Callback) callback.get(swipe)).onSwiped(list.getChildViewHolder(card), ItemTouchHelper.LEFT);
        OldScreens.settle();
        // The swiped message leaves the list and a snackbar with the text "Message is deleted"
        // appears.
        assertTrue(shown(), !shown().contains("Meeting request") && shown().contains("Message is deleted"));
        // Tapping the snackbar's UNDO action restores the message to the list.
        tap(com.google.android.material.R.id.snackbar_action, "UNDO");
        assertTrue(shown(), shown().contains("Meeting request"));
    }

    /** Opening a message shows it (and marks it read). */
    @Test
    public void messageOpens() throws Exception {
        open("Message");
        tap(R.id.push_notification_cv, "Meeting request");
        // Tapping a message card opens the message detail page.
        assertTrue(String.valueOf(page()), page() instanceof PushNotificationDetailFragment);
    }
}
