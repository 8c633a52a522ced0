/*
 * Walks the older hub's agenda-related pages under Robolectric. These cover agenda days, sessions,
 * speakers, abstracts and their filter, favourites, ratings and notes with CSV export, the two
 * itinerary tabs and adding an item to the device calendar. Each test signs in to event 1 and
 * moves between pages by menu title. It then checks visible text, the local SQLite stores, started
 * intents or DownloadManager requests. The helpers at the end open an item's detail, pick spinner
 * entries, tap tabs and render list rows through their adapters. CalendarProvider answers for the
 * device calendar so inserts can be inspected or refused.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity.AgendaDetailFragment;
import com.quaverix.isi.activity.EventDetailActivity;
import com.quaverix.isi.activity.MyAgendaFragmentWithTab;
import com.quaverix.isi.storage.AgendaDBAdapter;
import com.quaverix.isi.storage.RatingNoteDBAdapter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The older agenda, sessions, speakers, abstracts, favourites, notes, calendar and itinerary. */
@RunWith(RobolectricTestRunner.class)
public class OldAgendaTest {

    @Test
    public void agendaListsItsDaysAndItems() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Screens.openOldPage(hub, "Agenda");
        String shown = Screens.visibleText(hub);
        // Both seed days appear as labels, along with an item title.
        assertTrue(shown, shown.contains("Oct 20, 2026") && shown.contains("Oct 21, 2026") && shown.contains("Opening Keynote"));
        // an item an earlier load stored that the server no longer lists: its day goes with the refresh
        AgendaDBAdapter stored = new AgendaDBAdapter(hub).open();
        // Arguments follow the adapter's column order. A date on Oct 25, outside the server's two
        // days, makes the stale item's day easy to spot.
        stored.insertAgendaRow("399", "Dropped talk", "", "Hall C", "2026-10-25 09:00:00", "2026-10-25 10:00:00", "0", "0", "0", "0", "0", "0", "null");
        // Links item 399 to event 1 so this event's agenda reads it from the store.
        stored.insertAgendaEventRow("399", "1");
        stored.close();
        // Reopening the page reads the stored rows, so the extra day shows before any refresh.
        Fragment page = Screens.openOldPage(hub, "Agenda");
        assertTrue(Screens.visibleText(hub).contains("Oct 25, 2026"));
        // After the refresh only the server's items remain, so the stale day's tab is gone.
        page.getView().findViewById(R.id.agenda_fragment_with_tab_refresh_action_button).performClick();
        Screens.settle();
        TabLayout days = page.getView().findViewById(R.id.agenda_fragment_tab_layout);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < days.getTabCount(); i++) {
            labels.append(days.getTabAt(i).getText()).append(';');
        }
        // Each tab label is followed by ';', so an extra, missing or reordered day fails the exact
        // match.
        assertEquals("Oct 20, 2026;Oct 21, 2026;", labels.toString());
        // the action bar's spinner switches to my agenda, which offers the spinner too
        OldScreens.pickScreen(hub, 1);
        // The page is read from the hub's fragment container after the action bar spinner switched
        // to entry 1.
        page = hub.getSupportFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
        assertTrue(String.valueOf(page), page instanceof MyAgendaFragmentWithTab);
        // The new page still puts a Spinner somewhere in the window.
        assertTrue(OldScreens.first(hub.getWindow().getDecorView(), Spinner.class) != null);
    }

    @Test
    public void sessionsListTheAgendasSessions() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Screens.openOldPage(hub, "Sessions");
        String shown = Screens.visibleText(hub);
        assertTrue(shown, shown.contains("APIs for Travel Sellers") && shown.contains("Hands-on: Dynamic Packaging"));
    }

    @Test
    public void speakersAndAbstractsAreListed() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        // The agenda page is opened first so its rows are in the local agenda store before the
        // speakers page loads.
        Screens.openOldPage(hub, "Agenda");
        Screens.openOldPage(hub, "Speakers");
        String speakers = Screens.visibleText(hub);
        // The speaker name shows and the empty-list message does not.
        assertTrue(speakers, speakers.contains("Dr. Mei Lin") && !speakers.contains(hub.getString(R.string.empty_speaker_list)));
        // the speakers' store keeps the event's agenda that the agenda's store put there
        AgendaDBAdapter agenda = new AgendaDBAdapter(hub).open();
        // Rows linking agenda items to event 1 must exist once the agenda page has loaded.
        Cursor items = agenda.getAgendaEventRowByEventId("1");
        assertTrue(items.getCount() > 0);
        items.close();
        agenda.close();
        // a speaker's sessions tab lists the sessions the speaker gives
        OldScreens.find(hub.getWindow().getDecorView(), R.id.speaker_cv, "James Okafor").performClick();
        Screens.settle();
        // Tab 1 of the speaker detail lists the speaker's sessions.
        tab(hub, 1);
        String sessions = Screens.visibleText(hub);
        assertTrue(sessions, sessions.contains("APIs for Travel Sellers") && sessions.contains("Hands-on: Dynamic Packaging"));
        Screens.openOldPage(hub, "Abstracts");
        String abstracts = Screens.visibleText(hub);
        assertTrue(abstracts, abstracts.contains("Branding Small Islands"));
        // an abstract with a time: its icon adds it to my itinerary, and its stars take a touch
        OldScreens.hub = hub;
        OldScreens.tap(R.id.event_information_main_cv, "Green Labels that Sell");
        Screens.touch(hub.findViewById(R.id.abstract_detail_add_itinerary));
        Screens.touch(hub.findViewById(R.id.abstract_rate_star_3));
        Screens.openOldPage(hub, "My Itinerary");
        Screens.settle(); // the itinerary pages load after the tab host's first layout
        // rows renders every adapter row, so an item below the visible area still counts.
        assertTrue(rows(hub.findViewById(R.id.itinerary_list_view)).contains("Green Labels that Sell"));
        // Mei Lin's keynote slides are on her page, and a tap downloads them from the backend
        Screens.openOldPage(hub, "Speakers");
        OldScreens.find(hub.getWindow().getDecorView(), R.id.speaker_cv, "Mei Lin").performClick();
        Screens.settle();
        OldScreens.find(hub.getWindow().getDecorView(), R.id.speaker_file_title, "Keynote slides.pdf").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles so the dialog's confirm has queued the download before the requests are read.
        Screens.settle();
        DownloadManager downloads = (DownloadManager) hub.getSystemService(Context.DOWNLOAD_SERVICE);
        // Reads the URI of the last request queued with DownloadManager, the one the confirmed tap
        // just made.
        String file = shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri().toString();
        // The download URL is the backend base URL from resources followed by the file's path.
        assertEquals(hub.getString(R.string.backend_url) + "files/keynote-slides.pdf", file);
        // Fetches the URL for real. A first byte of '%' matches the "%PDF" header that PDF files
        // start with.
        try (InputStream in = new URL(file).openStream()) {
            assertEquals('%', in.read());
        }
        // once downloaded, a tap hands a viewer the file by a content address
        File saved = new File(shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getDestination().getPath());
        // The download is never carried out in the test, so the file is written at the request's
        // destination here; mkdirs first creates its folder.
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[] {'%'});
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "com.example.viewer.View";
        // Registers a PDF viewer so an ACTION_VIEW intent with type application/pdf resolves.
        shadowOf(hub.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // shared storage holds the Download folder, as on a device
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // This second tap comes after the file exists, and it starts a viewer instead of queueing
        // another download.
        OldScreens.find(hub.getWindow().getDecorView(), R.id.speaker_file_title, "Keynote slides.pdf").performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        // The fileprovider authority together with FLAG_GRANT_READ_URI_PERMISSION lets the outside
        // viewer read the app's private file.
        assertEquals(hub.getPackageName() + ".fileprovider", open.getData().getAuthority());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The abstracts' filter: a topic chosen under one theme does not carry over to the theme chosen next, which starts at "Show All". */
    @Test
    public void abstractFilterTakesTheNewThemesTopics() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Screens.openOldPage(hub, "Abstracts");
        hub.findViewById(R.id.button_filter_abstract).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner theme = filter.findViewById(R.id.abstract_filter_theme_title_spinner);
        pick(theme, "Destinations");
        // Picks a topic under the first theme so there is a choice that could carry over.
        pick(filter.findViewById(R.id.abstract_filter_topic_title_spinner), "Destination Marketing");
        pick(theme, "Innovation");
        // The topic spinner is looked up again after the theme change. Its selected item must be
        // "Show All", not the topic picked under the earlier theme.
        assertEquals("Show All", ((Spinner) filter.findViewById(R.id.abstract_filter_topic_title_spinner)).getSelectedItem());
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        String shown = Screens.visibleText(hub);
        // The list keeps the second theme's abstract and drops the one from the first theme.
        assertTrue(shown, shown.contains("NDC in Practice") && !shown.contains("Branding Small Islands"));
    }

    @Test
    public void favouritesGoToTheServerAndTheFavouritesScreen() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Screens.openOldPage(hub, "Speakers");
        OldScreens.find(hub.getWindow().getDecorView(), R.id.speaker_cv, "Mei Lin").performClick();
        Screens.settle();
        // This speaker gives no sessions, so the empty sessions message shows.
        assertTrue(Screens.visibleText(hub).contains(hub.getString(R.string.empty_speaker_session_list)));
        hub.findViewById(R.id.speaker_detail_favourite_icon).performClick();
        // a touch on the fourth star rates the speaker: four stars again when the page opens anew
        Screens.touch(hub.findViewById(R.id.speaker_rate_star_4));
        Screens.openOldPage(hub, "Speakers");
        OldScreens.find(hub.getWindow().getDecorView(), R.id.speaker_cv, "Mei Lin").performClick();
        Screens.settle();
        // getCreatedFromResId tells which drawable the fourth star got. star_filled means the
        // rating of four came back when the page was rebuilt.
        assertEquals(R.drawable.star_filled, shadowOf(((ImageView) hub.findViewById(R.id.speaker_rate_star_4)).getDrawable()).getCreatedFromResId());
        Fragment detail = openAgendaDetail(hub, "Opening Keynote");
        // Marks the agenda item as a favourite.
        detail.getView().findViewById(R.id.agenda_detail_favourite_icon).performClick();
        Screens.settle();
        Screens.openOldPage(hub, "Favourite");
        String favourites = Screens.visibleText(hub);
        assertTrue(favourites, favourites.contains("Mei Lin"));
        // the server keeps the agenda item: the itinerary it builds from the favourites lists it
        Screens.openOldPage(hub, "My Itinerary");
        Screens.settle(); // the itinerary pages load after the tab host's first layout
        String itinerary = rows(hub.findViewById(R.id.itinerary_list_view));
        assertTrue(itinerary, itinerary.contains("Opening Keynote"));
    }

    @Test
    public void myItineraryListsTheAttendeesItems() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Screens.openOldPage(hub, "My Itinerary");
        Screens.settle(); // the itinerary pages load after the tab host's first layout
        // Both the visible text and every adapter row are searched, so the date header and items
        // off screen all count.
        String shown = Screens.visibleText(hub) + rows(hub.findViewById(R.id.itinerary_list_view));
        assertTrue(shown, shown.contains("2026-10-20") && shown.contains("Booth set-up") && shown.contains("APIs for Travel Sellers")
                && shown.contains("Business Matching"));
        // the agenda list the itinerary stored keeps each item's venue
        Screens.openOldPage(hub, "Agenda");
        assertTrue(Screens.visibleText(hub).contains("Main Hall"));
    }

    @Test
    public void fullItineraryListsTheAgendaAndAddsToMyItinerary() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment host = Screens.openOldPage(hub, "My Itinerary");
        Screens.settle(); // the itinerary pages load after the tab host's first layout
        // The tab layout's first child is the strip holding one view per tab. Child 1 is the full
        // itinerary tab and child 0 is my itinerary.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) hub.findViewById(R.id.itinerary_fragment_tab_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        Screens.settle();
        // Fragment index 1 of the host's child manager is taken as the full itinerary page, and
        // its list is read directly.
        ListView full = host.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.itinerary_list_view);
        String listed = rows(full);
        assertTrue(listed, listed.contains("Opening Keynote") && listed.contains("Hands-on: Dynamic Packaging"));
        View empty = host.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.empty_full_itinerary_with_tab_list_tv);
        // The empty-list message stays hidden because the list has rows.
        assertEquals(View.GONE, empty.getVisibility());
        // add a session that is not in the attendee's itinerary yet, then look at "my itinerary"
        for (int i = 0; i < full.getAdapter().getCount(); i++) {
            // Each row is built through the adapter, not taken from the screen, so its status view
            // can be clicked even when the row is off screen.
            View row = full.getAdapter().getView(i, null, full);
            if (OldScreens.textOf(row).contains("Hands-on: Dynamic Packaging")) {
                TextView status = row.findViewById(R.id.itinerary_adapter_status);
                // An item not yet in my itinerary offers to add itself.
                assertEquals("Add to my itinerary", status.getText().toString());
                status.performClick();
            }
        }
        tabs.getChildAt(0).performClick();
        Screens.settle();
        String mine = rows(host.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.itinerary_list_view));
        // My itinerary now holds the added session alongside one it already had.
        assertTrue(mine, mine.contains("Hands-on: Dynamic Packaging") && mine.contains("APIs for Travel Sellers"));
    }

    @Test
    public void ratingAndNoteAreKeptPerItemAndExportedAsCsv() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment detail = openAgendaDetail(hub, "Opening Keynote");
        detail.getView().findViewById(R.id.agenda_rate_star_4).performClick();
        EditText note = detail.getView().findViewById(R.id.agenda_note_edit_text);
        // The note is typed between gaining and losing focus, as when a user types and then leaves
        // the field.
        note.requestFocus();
        note.setText("Ask about Bali");
        note.clearFocus();
        Screens.settle();
        RatingNoteDBAdapter db = new RatingNoteDBAdapter(hub);
        db.open();
        // Reads the rating stored for agenda id 301.
        Cursor rating = db.getAgendaRatingRowByAgendaId("301");
        assertTrue(rating.moveToFirst());
        // rowText lists every column, so any column holding 4 passes, and the message shows the
        // whole row on failure.
        assertTrue(rowText(rating), rowText(rating).contains("4"));
        rating.close();
        db.close();

        Screens.openOldPage(hub, "Notes");
        String notes = Screens.visibleText(hub);
        assertTrue(notes, notes.contains("Opening Keynote"));
        tab(hub, 1); // the speakers' notes
        // export: the agenda notes as a CSV file attached to an e-mail
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        hub.findViewById(R.id.button_export_note).performClick();
        // The app starts a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(hub).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri csv = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment URI's path is read straight from disk as UTF-8.
        String content = new String(Files.readAllBytes(new File(csv.getPath()).toPath()), StandardCharsets.UTF_8);
        // The file starts with a header row of quoted names separated by semicolons, and the event
        // title, item title and note appear quoted in its data.
        assertTrue(content, content.startsWith("\"No.\";\"Event Title\";\"Category\";\"Title\";\"Note\";")
                && content.contains("\"ITB Asia 2026\"") && content.contains("\"Opening Keynote\"") && content.contains("\"Ask about Bali\""));
        // a card of the agenda notes opens its item
        Screens.openOldPage(hub, "Notes");
        // A card on the notes page opens that item's agenda detail, whose title is checked below.
        OldScreens.find(hub.getWindow().getDecorView(), R.id.sessions_cv, "Opening Keynote").performClick();
        Screens.settle();
        assertEquals("Opening Keynote", ((TextView) hub.findViewById(R.id.agenda_detail_main_title_tv)).getText().toString());
    }

    @Test
    public void addingToTheCalendarSetsAReminder() throws Exception {
        // Registered under the calendar authority before the hub opens, so the app's calendar
        // inserts reach this provider.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // Writing to the calendar needs this permission granted to the application.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CALENDAR);
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment detail = openAgendaDetail(hub, "Opening Keynote");
        // a device without calendar 1 takes no event: the item stays unmarked, and the dialog opens again
        calendar.refuse = true;
        // Opens the calendar dialog while the provider refuses every insert; the dialog's positive
        // button is pressed next.
        detail.getView().findViewById(R.id.agenda_detail_calender_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // The icon's tag stays "addToCalendar" when the insert returned null, so the item is not
        // marked as added.
        assertEquals("addToCalendar", detail.getView().findViewById(R.id.agenda_detail_calender_icon).getTag());
        // From here on, inserts are accepted.
        calendar.refuse = false;
        detail.getView().findViewById(R.id.agenda_detail_calender_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Turns on a notification and chooses ten minutes before the start.
        dialog.findViewById(R.id.calendar_add_notification_checkbox).performClick();
        dialog.findViewById(R.id.calendar_notify_10min).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Two inserts are expected: the event first, then its reminder.
        assertEquals(2, calendar.inserted.size());
        assertEquals("Opening Keynote", calendar.inserted.get(0).getAsString("title"));
        // The reminder row carries the ten minutes chosen in the dialog.
        assertEquals(Integer.valueOf(10), calendar.inserted.get(1).getAsInteger("minutes"));
    }

    // ---- helpers ----

    /** Opens the agenda and taps the card of the item with the title, which opens its detail. */
    static Fragment openAgendaDetail(EventDetailActivity hub, String title) throws Exception {
        // Opening the agenda page puts its cards in the window so the titled one can be found.
        Screens.openOldPage(hub, "Agenda");
        View card = OldScreens.find(hub.getWindow().getDecorView(), R.id.agenda_cv, title);
        card.performClick();
        Screens.settle();
        // The detail replaces the page in the hub's container. Any other fragment fails with its
        // description as the message.
        Fragment page = hub.getSupportFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
        assertTrue(String.valueOf(page), page instanceof AgendaDetailFragment);
        return page;
    }

    /** Selects the spinner's entry with the text, as a choice in its list does. */
    static void pick(Spinner spinner, String text) throws Exception {
        // Each adapter item is compared to the text with equals, so the entry must be an equal
        // object, such as the same string.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(text)) {
                // Settling after setSelection lets the selection's effects, such as reloading a
                // dependent spinner, finish before the caller reads them.
                spinner.setSelection(i);
                Screens.settle();
                return;
            }
        }
        // A missing entry fails the test instead of leaving the spinner unchanged.
        throw new AssertionError("no " + text + " in the spinner");
    }

    /** Taps the tab of the given position in the page's tab bar (R.id.tab_layout). */
    static void tab(Activity hub, int position) throws Exception {
        ((ViewGroup) ((ViewGroup) hub.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(position).performClick();
        // Settles so the page behind the tapped tab is shown before the caller reads it.
        Screens.settle();
    }

    /** The text of every row of the list, as its adapter draws them (the screen is shorter than the list). */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so rows beyond
            // the screen are included. Each row's text ends with a newline.
            out.append(OldScreens.textOf(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    /**
     * Joins every column as name=value followed by a space, for loose content checks and readable
     * assertion messages.
     */
    static String rowText(Cursor c) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < c.getColumnCount(); i++) {
            out.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
        }
        return out.toString();
    }

    /** The device calendar, which the host provides: it keeps what is inserted and gives each row an id, or refuses all. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Keeps each accepted insert's values in order. The list's size after an insert becomes
         * that row's id.
         */
        final List<ContentValues> inserted = new ArrayList<>();
        /**
         * While true, every insert returns null and nothing is recorded, which the app sees as a
         * refused insert.
         */
        boolean refuse;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            if (refuse) {
                return null;
            }
            inserted.add(values);
            // Appends the new size to the given URI, so the first insert returns uri/1 and the
            // second uri/2.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }
        /**
         * Queries, deletes and updates do nothing: a query gives no cursor, and deletes and
         * updates report zero rows.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
