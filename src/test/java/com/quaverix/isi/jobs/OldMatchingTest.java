/*
 * Robolectric tests that drive the older event hub the way a user would. Each test signs an
 * attendee into event 1 through Screens, opens a drawer page, and clicks real views and dialogs.
 * After each step that starts work, the test calls Screens.settle before it checks toasts, dialogs
 * or list rows. The private helpers row, rows and scrollTo scroll a RecyclerView so that each
 * position gets a bound holder whose text can be read. scanBadgeAtMeeting stands in for the
 * barcode scanner by answering the hub's started activity with a Barcode extra. Most expectations
 * depend on the backend fixture data that Screens serves, and pickScreen moves between the social
 * matching screens by spinner entry.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quaverix.isi.jobs.OldScreens.pickScreen;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity.EventDetailActivity;
import com.quaverix.isi.activity.FirebaseChattingDetailFragment;
import com.quaverix.isi.activity.MatchMakingFragment2;
import com.quaverix.isi.activity.ScanBarCodeActivity;
import com.quaverix.isi.activity.SocialMatchingFragmentWithTab;
import com.quaverix.isi.activity.TempFirebaseChattingDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The older matchmaking, itinerary meetings, social matching and group chat. */
@RunWith(RobolectricTestRunner.class)
public class OldMatchingTest {

    /**
     * Follows a matchmaking request from an attendee card, through the slot dialog, to the meeting
     * schedule where the request waits for approval.
     */
    @Test
    public void matchmakingRequestInCommonFreeSlotShowsPendingInMeetingSchedule() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment page = Screens.openOldPage(hub, "Matchmaking\n(Networking)");
        // String.valueOf puts the fragment that actually opened, or "null", into the failure
        // message.
        assertTrue(String.valueOf(page), page instanceof MatchMakingFragment2);
        // The empty-list text must be absent, which shows that the attendee list loaded.
        assertFalse(Screens.visibleText(hub).contains(hub.getString(R.string.empty_social_matching)));
        RecyclerView list = page.getView().findViewById(R.id.match_making_2_recycle_view);
        // row scrolls the list until a bound row contains the name, and clicking its card opens
        // the profile popup.
        row(list, "Mr Bob Lee").findViewById(R.id.match_matching_cv).performClick();
        // Settling first lets the popup show, so getLatestDialog returns it and not an older
        // dialog.
        Screens.settle();
        // The send action in the profile popup is what opens the time slot dialog read below.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_send_layout).performClick();
        Screens.settle();
        // Alice (1001) and Bob (1002) are both free only in the slots where neither meets already
        Dialog slots = ShadowDialog.getLatestDialog();
        ListView times = slots.findViewById(R.id.pop_match_matching_time_slot_list_view);
        // getView(0, null, times) builds the first row directly from the adapter, so its text can
        // be read even if the ListView has not laid out children.
        String first = Screens.text(times.getAdapter().getView(0, null, times));
        assertTrue(first, first.startsWith("11:00"));
        // performItemClick with position 0 and id 0 goes through the list's item click listener,
        // as a tap on the first slot would.
        times.performItemClick(times.getAdapter().getView(0, null, times), 0, 0);
        // Alice is an exhibitor: her request needs a meeting point
        slots.findViewById(R.id.pop_match_time_slot_action_layout).performClick();
        assertEquals("Please key in your meeting point", ShadowToast.getTextOfLatestToast());
        ((EditText) slots.findViewById(R.id.pop_social_matching_message_editText)).setText("Tour packages");
        slots.findViewById(R.id.pop_match_time_slot_action_layout).performClick();
        // Settling lets the submit request finish, so the checked toast is the success one and not
        // the earlier refusal.
        Screens.settle();
        assertEquals(hub.getString(R.string.success_submit_appointment), ShadowToast.getTextOfLatestToast());

        // Opening another drawer page loads the schedule fresh, so the row below must come from
        // the stored request.
        Fragment meetings = Screens.openOldPage(hub, "Meeting Schedule");
        // The row is found by the meeting point text typed above, which ties it to this request.
        String shown = Screens.text(row(meetings.getView().findViewById(R.id.itinerary_single_view_recycle_view), "Tour packages"));
        // All three parts are needed: the direction and other party, the chosen slot's date and
        // time, and the waiting status.
        assertTrue(shown, shown.contains("Request sent to Mr Bob Lee") && shown.contains("2026-10-20 11:00:00")
                && shown.contains(hub.getString(R.string.waiting_for_approval)));
    }

    /**
     * A filter dialog confirmed without changing anything must leave the attendee list as it was.
     */
    @Test
    public void matchmakingFilterLeftOnShowAllKeepsEveryAttendee() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment page = Screens.openOldPage(hub, "Matchmaking\n(Networking)");
        RecyclerView list = page.getView().findViewById(R.id.match_making_2_recycle_view);
        // The count is taken before the filter so that it can be compared after the dialog closes.
        int all = list.getAdapter().getItemCount();
        page.getView().findViewById(R.id.match_making_filter_button).performClick();
        Screens.settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // The count must match, and the known attendee must still be findable in the list.
        assertEquals(all, list.getAdapter().getItemCount());
        row(list, "Mr Bob Lee");
    }

    /**
     * Approves an incoming request, then checks in and out of a confirmed meeting by scanning the
     * same badge twice, and rates it.
     */
    @Test
    public void meetingApprovedThenCheckedInAndOutWithRating() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment page = Screens.openOldPage(hub, "Meeting Schedule");
        RecyclerView list = page.getView().findViewById(R.id.itinerary_single_view_recycle_view);
        // Carol's pending request to Alice: approve
        row(list, "Request from Ms Carol Wong").findViewById(R.id.main_layout_relative_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_approve_layout).performClick();
        Screens.settle();
        // The row is looked up again because the adapter may rebind after the update, and its text
        // must now show the accepted status.
        String carol = Screens.text(row(list, "Request from Ms Carol Wong"));
        assertTrue(carol, carol.contains(hub.getString(R.string.accepted)));

        // Bob's confirmed meeting: scanning Bob's badge checks in, the second scan checks out and asks for a rating
        scanBadgeAtMeeting(hub, list, "Request from Mr Bob Lee", "QR-BOB-102");
        assertEquals(hub.getString(R.string.submit_check_in_completed), ShadowToast.getTextOfLatestToast());
        // A second scan of the same badge after check-in opens the rating popup and not another
        // check-in toast.
        scanBadgeAtMeeting(hub, list, "Request from Mr Bob Lee", "QR-BOB-102");
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.pop_itinerary_submit_matching_rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.pop_itinerary_submit_matching_edittext)).setText("Good leads");
        // Submitting with a rating of 4 and a comment should send the rating and close the popup.
        rating.findViewById(R.id.submit_layout).performClick();
        Screens.settle();
        assertEquals(hub.getString(R.string.success_submit_rating), ShadowToast.getTextOfLatestToast());
        // The rating dialog must be dismissed after a successful submit.
        assertFalse(rating.isShowing());
    }

    /**
     * Sends a social matching request, then accepts a pending request and a rejected one from the
     * appointments screen, and reloads the page to confirm both.
     */
    @Test
    public void socialMatchingRequestShowsInTheAppointments() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment host = Screens.openOldPage(hub, "Social Matching");
        assertTrue(String.valueOf(host), host instanceof SocialMatchingFragmentWithTab);
        assertFalse(Screens.visibleText(hub).contains(hub.getString(R.string.empty_social_matching)));
        // The list is looked up through the activity because the tabbed host holds the inner page
        // that owns the list.
        RecyclerView list = hub.findViewById(R.id.social_matching_recycle_view);
        row(list, "Carol Wong").findViewById(R.id.social_matching_cv).performClick();
        // For an attendee with no request yet, the popup offers neither an approve action nor a
        // message field.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_approve_layout).isShown());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_message_editText).isShown()); // none is sent
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_send_layout).performClick();
        Screens.settle();
        assertEquals(hub.getString(R.string.success_make_appointment), ShadowToast.getTextOfLatestToast());

        // Spinner entry 4 is the screen whose pending, accepted and rejected lists are read below.
        pickScreen(hub, 4);
        assertTrue(Screens.visibleText(hub).contains("pending"));
        assertFalse(Screens.visibleText(hub).contains(hub.getString(R.string.empty_pending_appointment_list)));
        // Bob's pending request to Alice: accept it into one of Bob's free slots
        View accept = row(hub.findViewById(R.id.social_matching_appointment_pending_recycle_view), "Coffee?")
                .findViewById(R.id.accept_pending_appointment_tv);
        // A width of zero would mean the accept label was laid out without room, even though it is
        // visible.
        assertTrue(accept.getWidth() > 0); // shares its row with Reject
        accept.performClick();
        Screens.settle();
        // Accepting opens a dialog that lists time slots, and the 15:00 slot is chosen from it.
        RecyclerView slots = ShadowDialog.getLatestDialog().findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);
        row(slots, "15:00").findViewById(R.id.matching_pop_up_select_time_slot_cv).performClick();
        Screens.settle();
        // The accepted list must now hold the request, and the pending list must no longer hold
        // it.
        row(hub.findViewById(R.id.social_matching_appointment_accepted_recycle_view), "Coffee?");
        String pending = rows(hub.findViewById(R.id.social_matching_appointment_pending_recycle_view));
        assertFalse(pending, pending.contains("Coffee?"));
        // opened again, the appointments come from the backend: still accepted
        Screens.openOldPage(hub, "Social Matching");
        pickScreen(hub, 4);
        row(hub.findViewById(R.id.social_matching_appointment_accepted_recycle_view), "Coffee?");
        assertFalse(Screens.visibleText(hub).contains(hub.getString(R.string.empty_accepted_appointment_list)));
        // David's request, rejected before, accepted after all from the rejected tab
        ((TabLayout) hub.findViewById(R.id.social_matching_appointment_tab_layout)).getTabAt(2).select();
        Screens.settle();
        assertFalse(Screens.visibleText(hub).contains(hub.getString(R.string.empty_rejected_appointment_list)));
        // Accepting from the rejected list also asks for a time slot before the change is saved.
        row(hub.findViewById(R.id.social_matching_appointment_rejected_recycle_view), "Hotel deals")
                .findViewById(R.id.action_accept_rejected_tv).performClick();
        Screens.settle();
        slots = ShadowDialog.getLatestDialog().findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);
        row(slots, "15:00").findViewById(R.id.matching_pop_up_select_time_slot_cv).performClick();
        Screens.settle();
        // The page is reloaded again so that the move to accepted is checked from stored data.
        Screens.openOldPage(hub, "Social Matching");
        pickScreen(hub, 4);
        row(hub.findViewById(R.id.social_matching_appointment_accepted_recycle_view), "Hotel deals");
    }

    /**
     * Checks that requests are refused where the fixture forbids them, and that search filters the
     * social matching list.
     */
    @Test
    public void socialMatchingRequestRules() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Screens.openOldPage(hub, "Social Matching");
        RecyclerView list = hub.findViewById(R.id.social_matching_recycle_view);
        // David takes no requests; Alice's request to Bob is still pending
        for (String name : new String[] {"David Kumar", "Bob Lee"}) {
            row(list, name).findViewById(R.id.social_matching_cv).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_send_layout).performClick();
            Screens.settle();
            assertEquals(name, hub.getString(R.string.error_make_appointment), ShadowToast.getTextOfLatestToast());
        }
        // searching hides the host's tab bar and filters the list
        SearchView search = (SearchView) shadowOf(hub).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Clicking the search button expands the view, which is what hides the tab bar checked
        // next.
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        assertEquals(View.GONE, hub.findViewById(R.id.social_matching_tab_layout).getVisibility());
        // setQuery with submit set to false filters as text is typed, without a submit.
        search.setQuery("carol", false);
        // rows reads the filtered list, which must keep Carol's row and drop Bob's.
        String found = rows(list);
        assertTrue(found, found.contains("Carol Wong") && !found.contains("Bob Lee"));
    }

    /**
     * Spinner entries 1, 2 and 3 open the favourite, archive and time slot screens, and each
     * change is checked after switching away and back.
     */
    @Test
    public void socialMatchingFavouritesArchiveAndTimeSlots() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Screens.openOldPage(hub, "Social Matching");
        // favourites: Alice's own (Carol), not Bob's of her; un-starring Carol takes her off for good
        pickScreen(hub, 1);
        String shown = rows(hub.findViewById(R.id.social_matching_favourite_recycle_view));
        assertTrue(shown, shown.contains("Carol Wong") && !shown.contains("Bob Lee"));
        assertFalse(Screens.visibleText(hub).contains(hub.getString(R.string.empty_social_matching_favourite)));
        // Screens.touch sends the favourite icon a touch, and the toast confirms the removal.
        Screens.touch(row(hub.findViewById(R.id.social_matching_favourite_recycle_view), "Carol Wong")
                .findViewById(R.id.matching_favourite_icon));
        assertEquals(hub.getString(R.string.removed_favourite), ShadowToast.getTextOfLatestToast());
        // Switching to another entry and back rebuilds the favourite list, so the removal is
        // checked after a reload.
        pickScreen(hub, 2);
        pickScreen(hub, 1);
        assertFalse(Screens.visibleText(hub), Screens.visibleText(hub).contains("Carol Wong"));
        // archive: David; restoring him empties it
        pickScreen(hub, 2);
        // The archive list must first hold the archived attendee before he is restored.
        RecyclerView archive = hub.findViewById(R.id.social_matching_archive_recycle_view);
        assertTrue(rows(archive), rows(archive).contains("David Kumar"));
        Screens.touch(row(archive, "David Kumar").findViewById(R.id.matching_archive_icon));
        assertEquals(hub.getString(R.string.removed_archive), ShadowToast.getTextOfLatestToast());
        // Switching away and back reloads the archive, so the restore is checked from fresh data.
        pickScreen(hub, 1);
        pickScreen(hub, 2);
        assertFalse(Screens.visibleText(hub), Screens.visibleText(hub).contains("David Kumar"));
        // my time slots: Alice's three; a long press deletes one after the confirmation
        pickScreen(hub, 3);
        RecyclerView slots = hub.findViewById(R.id.social_matching_time_slot_recycle_view);
        shown = rows(slots);
        // Exactly three slots are expected, and the joined rows are the failure message.
        assertEquals(shown, 3, slots.getAdapter().getItemCount());
        // A long click on the 16:00 slot opens a confirmation, and its positive button deletes the
        // slot.
        row(slots, "16:00").findViewById(R.id.matching_pop_up_select_time_slot_cv).performLongClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals(hub.getString(R.string.success_delete_time_slot), ShadowToast.getTextOfLatestToast());
        // The slot screen is reloaded through entry 1 and back, so the deletion is checked from
        // fresh data.
        pickScreen(hub, 1);
        pickScreen(hub, 3);
        shown = rows(hub.findViewById(R.id.social_matching_time_slot_recycle_view));
        assertTrue(shown, shown.contains("15:00") && !shown.contains("16:00"));
    }

    /**
     * Creates a group chat with another attendee, checks the group under both users, then sends a
     * message and checks that it shows as the group's last message.
     */
    @Test
    public void groupChatWithAnotherAttendeeShowsInTheChatList() throws Exception {
        // Bob is a chat user of the event already (his own app made his node, as this one makes Alice's)
        DatabaseReference bob = FirebaseDatabase.getInstance().getReference().child("users").child("1").child("1002");
        bob.child("user_id").setValue("1002");
        bob.child("full_name").setValue("Bob Lee");
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment chat = Screens.openOldPage(hub, "Chat");
        chat.getView().findViewById(R.id.firebase_chatting_add_new_chat_action_button).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        RecyclerView users = create.findViewById(R.id.user_recycle_view);
        // Idling the main looper for 100 ms lets the user list fill the dialog's RecyclerView
        // before a row is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) create.findViewById(R.id.firebase_chatting_add_new_group_name_edit_text)).setText("Tour planning");
        ((android.widget.CheckBox) row(users, "Bob").findViewById(R.id.firebase_chatting_user_checkbox)).setChecked(true);
        create.findViewById(R.id.firebase_chatting_create_action_button).performClick();
        Screens.settle();
        // The new group must appear in the chat list under the name typed above.
        View group = row(chat.getView().findViewById(R.id.firebase_chatting_main_recycle_view), "Tour planning");
        // Bob is a member too: the group is listed under his node
        String[] bobsGroups = new String[1];
        bob.child("belong_groups").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot groups) {
                // String.valueOf turns the snapshot value into text and gives "null" if the node
                // has no groups, so the contains check below fails.
                bobsGroups[0] = String.valueOf(groups.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Settling lets the single-value listener be called before the array is read.
        Screens.settle();
        assertTrue(bobsGroups[0], bobsGroups[0].contains("group_id"));
        group.findViewById(R.id.firebase_chatting_main_card_view).performClick();
        Screens.settle();
        // Opening the group replaces the fragment in the hub's container with the chat detail.
        Fragment detail = hub.getSupportFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
        assertTrue(String.valueOf(detail), detail instanceof FirebaseChattingDetailFragment);
        // The detail fragment gets the group name as its title argument.
        assertEquals("Tour planning", detail.getArguments().getString("title"));
        // a message sent in the group shows in it, and as the group's last message on the list
        ((EditText) detail.getView().findViewById(R.id.firebase_chatting_edit_text)).setText("Meet at the lobby");
        detail.getView().findViewById(R.id.firebase_chatting_submit_button).performClick();
        Screens.settle();
        String shown = rows(detail.getView().findViewById(R.id.message_recycle_view));
        assertTrue(shown, shown.contains("Meet at the lobby"));
        // popBackStackImmediate returns to the chat list, and the fragment is looked up again
        // because the container now holds another instance.
        hub.getSupportFragmentManager().popBackStackImmediate();
        Screens.settle();
        chat = hub.getSupportFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
        String listed = rows(chat.getView().findViewById(R.id.firebase_chatting_main_recycle_view));
        // The list row must show both the group name and the message just sent.
        assertTrue(listed, listed.contains("Tour planning") && listed.contains("Meet at the lobby"));
    }

    /**
     * Adds an on-site meeting by scanning a badge, and expects it to be listed as accepted at
     * once.
     */
    @Test
    public void onsiteMeetingByScannedBadgeIsListed() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment page = Screens.openOldPage(hub, "Meeting Schedule");
        // The add button opens a confirmation, and confirming it starts the scanner activity for a
        // result.
        page.getView().findViewById(R.id.itinerary_single_view_onsite_add_itinerary).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout).performClick();
        // getNextStartedActivityForResult returns the scanner intent that the hub started, so the
        // result can be matched to it.
        ShadowActivity.IntentForResult scan = shadowOf(hub).getNextStartedActivityForResult();
        Barcode badge = new Barcode();
        badge.displayValue = "QR-CAROL-103";
        // receiveResult matches the intent to its request code and delivers SUCCESS with the
        // barcode extra to the hub.
        shadowOf(hub).receiveResult(scan.intent, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", badge));
        Screens.settle();
        Dialog slots = ShadowDialog.getLatestDialog();
        ListView times = slots.findViewById(R.id.pop_match_matching_time_slot_list_view);
        // The first offered slot is chosen, and its date and time are the ones the listed meeting
        // must show.
        times.performItemClick(times.getAdapter().getView(0, null, times), 0, 0);
        slots.findViewById(R.id.pop_match_time_slot_action_layout).performClick();
        Screens.settle();
        // met on site: confirmed at once
        String met = Screens.text(row(page.getView().findViewById(R.id.itinerary_single_view_recycle_view), "Request sent to Ms Carol Wong"));
        assertTrue(met, met.contains("2026-10-20 10:00:00") && met.contains(hub.getString(R.string.accepted)));
    }

    /**
     * Opens the chat from a meeting row and checks that a sent message shows in it.
     */
    @Test
    public void meetingChatShowsTheMessageSent() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment page = Screens.openOldPage(hub, "Meeting Schedule");
        RecyclerView list = page.getView().findViewById(R.id.itinerary_single_view_recycle_view);
        // The bottom area of a meeting row opens the meeting chat, not the decision popup.
        row(list, "Request from Mr Bob Lee").findViewById(R.id.itinerary_bottom_view).performClick();
        Screens.settle();
        Fragment chat = hub.getSupportFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
        // A meeting chat is a TempFirebaseChattingDetailFragment, not the group chat fragment.
        assertTrue(String.valueOf(chat), chat instanceof TempFirebaseChattingDetailFragment);
        ((EditText) chat.getView().findViewById(R.id.firebase_chatting_edit_text)).setText("See you at booth B12");
        chat.getView().findViewById(R.id.firebase_chatting_submit_button).performClick();
        Screens.settle();
        String shown = rows(chat.getView().findViewById(R.id.message_recycle_view));
        assertTrue(shown, shown.contains("See you at booth B12"));
    }

    /**
     * Checks which meetings are listed, when taps open dialogs, what a wrong badge does, and how a
     * no-show is stored.
     */
    @Test
    public void meetingStatusRules() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment page = Screens.openOldPage(hub, "Meeting Schedule");
        RecyclerView list = page.getView().findViewById(R.id.itinerary_single_view_recycle_view);
        // a rejected meeting is not listed
        String all = rows(list);
        // "Hotel partnership" must be listed, and "Cruise deals" must not.
        assertTrue(all, all.contains("Hotel partnership") && !all.contains("Cruise deals"));
        // Alice's own pending request waits for David: tapping it asks nothing
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, "Request sent to Mr David Kumar").findViewById(R.id.main_layout_relative_layout).performClick();
        // If the latest dialog is still the same object, tapping the row opened no new dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());
        // rejecting Carol's request takes it off the list
        row(list, "Request from Ms Carol Wong").findViewById(R.id.main_layout_relative_layout).performClick();
        // The reject action of the decision popup removes Carol's meeting, and Bob's meeting must
        // stay.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_reject_layout).performClick();
        Screens.settle();
        all = rows(list);
        assertTrue(all, all.contains("Mr Bob Lee") && !all.contains("Ms Carol Wong"));
        // another badge than Bob's does not check in at his meeting
        scanBadgeAtMeeting(hub, list, "Request from Mr Bob Lee", "QR-CAROL-103");
        // A badge that does not match the meeting's attendee gives the not-found toast and no
        // check-in.
        assertEquals(hub.getString(R.string.qr_code_not_found), ShadowToast.getTextOfLatestToast());
        // Bob did not come: marked as a no-show, the meeting is closed (the exhibitor's rating popup opens)
        row(list, "Request from Mr Bob Lee").findViewById(R.id.tap_to_check_out_layout).performClick();
        // The cancel action marks the no-show, and its confirmation must be accepted before the
        // meeting closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_cancel_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout).performClick();
        Screens.settle();
        Dialog rating = ShadowDialog.getLatestDialog();
        // The rating popup is recognised by its rating bar, and it must be showing after the
        // close.
        assertTrue(rating.isShowing() && rating.findViewById(R.id.pop_itinerary_submit_matching_rating) != null);
        // Cancelling the popup sends no rating, so the reload below shows only the no-show.
        rating.cancel();
        // loaded again, the meeting shows the no-show
        page = Screens.openOldPage(hub, "Meeting Schedule");
        String bob = Screens.text(row(page.getView().findViewById(R.id.itinerary_single_view_recycle_view), "Request from Mr Bob Lee"));
        // The rating string is formatted with the no-show text, so the row must show that combined
        // label.
        assertTrue(bob, bob.contains(hub.getString(R.string.rating, hub.getString(R.string.not_show))));
    }

    /**
     * The hub is destroyed and rebuilt while the scanner is open, and the scan result must still
     * check in.
     */
    @Test
    public void meetingScanAnsweredAfterTheHubIsRecreatedChecksIn() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        RecyclerView list = Screens.openOldPage(hub, "Meeting Schedule").getView().findViewById(R.id.itinerary_single_view_recycle_view);
        row(list, "Request from Mr Bob Lee").findViewById(R.id.tap_to_check_out_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_send_layout).performClick();
        // The request code is kept because the rebuilt activity must get the result under the same
        // code.
        int scan = shadowOf(hub).getNextStartedActivityForResult().requestCode;
        Bundle state = new Bundle(); // the system reclaims the hub's memory while the scanner is open
        // callActivityOnSaveInstanceState fills the bundle the way the system does before it
        // reclaims an activity.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(hub, state);
        // setup(state) creates the new hub from the same intent and saved state and moves it to
        // resumed.
        hub = Robolectric.buildActivity(EventDetailActivity.class, hub.getIntent()).setup(state).get();
        Barcode badge = new Barcode();
        badge.displayValue = "QR-BOB-102";
        // callOnActivityResult delivers the result straight to the new instance, so the check-in
        // relies only on state that the hub restored.
        shadowOf(hub).callOnActivityResult(scan, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", badge));
        Screens.settle();
        assertEquals(hub.getString(R.string.submit_check_in_completed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the check-out popup of the titled meeting, checks that its send action starts
     * ScanBarCodeActivity, and answers with a successful scan of the given code.
     */
    private static void scanBadgeAtMeeting(EventDetailActivity hub, RecyclerView list, String title, String code) throws Exception {
        row(list, title).findViewById(R.id.tap_to_check_out_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_send_layout).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(hub).getNextStartedActivityForResult();
        // The started activity must be ScanBarCodeActivity, not some other activity.
        assertEquals(ScanBarCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        Barcode badge = new Barcode();
        badge.displayValue = code;
        // The Barcode goes in the "barcode" extra, which is where the hub reads the scanned value.
        shadowOf(hub).receiveResult(scan.intent, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", badge));
        // Settling lets the hub finish its response, so callers can assert on the resulting toast
        // or dialog.
        Screens.settle();
    }

    /** The row of the list whose text contains the given text, scrolled into view. */
    private static View row(RecyclerView list, String contains) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view first, because only bound holders have views to
            // read.
            View row = scrollTo(list, i);
            if (Screens.text(row).contains(contains)) {
                return row;
            }
        }
        // The failure message lists the text of every row, so a missing row shows what was there.
        throw new AssertionError("no row with " + contains + " in\n" + rows(list));
    }

    /** The text of every row of the list, one row a line. */
    private static String rows(RecyclerView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            all.append(Screens.text(scrollTo(list, i))).append('\n');
        }
        return all.toString();
    }

    /**
     * Scrolling and then idling the main looper for 100 ms lets a layout pass bind the holder, and
     * findViewHolderForAdapterPosition returns null if no holder is bound yet.
     */
    private static View scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
