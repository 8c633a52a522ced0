/*
 * Robolectric tests that drive event 1's screen through its pages by tapping real views: agenda
 * day tabs and item cards, favourite stars, notes, the itinerary database, speaker and topic
 * lists, and abstract search. Each test opens the event through Screens and opens a page by its
 * key. It then uses the private step helpers, which find cards or rows by their text, click them
 * and call Screens.settle() so the next page is in place before asserting. The @Before step swaps
 * the paused AsyncTask executor for an inline one, so lists loaded in the background are filled
 * before the assertions run.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.storage_v2.ItineraryDBAdapter_v2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Agenda, favourites, notes, itinerary, speakers and abstracts of event 1 (no login). */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /** The abstract list loads in an AsyncTask: run its background part at once, as settle() can't wait for it. */
    @Before
    public void runAsyncTasksInline() {
        // Runnable::run executes each submitted task on the calling thread, so an AsyncTask's
        // background work finishes inside execute().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** One tab per seed day, items grouped by category, and a tap opens the item's detail. */
    @Test
    public void agendaShowsDaysAndItemsAndOpensDetail() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        // The returned fragment is used as the agenda: its view holds the day TabLayout and the
        // ViewPager of day pages read below.
        Fragment agenda = Screens.openPage(detail, "5");
        TabLayout tabs = agenda.getView().findViewById(R.id.agenda_fragment_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("2026-10-20", tabs.getTabAt(0).getText().toString());
        assertEquals("2026-10-21", tabs.getTabAt(1).getText().toString());
        ExpandableListAdapter day1 = dayList(agenda, 0).getExpandableListAdapter();
        String day1Items = items(day1);
        assertTrue(day1Items, day1Items.contains("Keynote: Opening Keynote"));
        assertTrue(day1Items, day1Items.contains("Session: APIs for Travel Sellers"));
        // Day 0's adapter must not hold this title, which shows the items are split between the
        // days rather than repeated on every tab.
        assertFalse(day1Items, day1Items.contains("Closing Drinks"));
        // openItem searches every day's adapter, so it finds the card whichever day tab is
        // selected.
        openItem(detail, "Opening Keynote");
        String shown = Screens.visibleText(detail);
        assertTrue(shown, shown.contains("Opening Keynote") && shown.contains("Main Hall"));
        assertTrue(shown, shown.contains("Welcome and outlook for Asian travel."));
        // selectTab reads the tab layout of the page now shown, which is the item's detail, not
        // the agenda's day tabs.
        selectTab(detail, 1);
        shown = Screens.visibleText(detail);
        assertTrue(shown, shown.contains("Dr. Mei Lin"));
        assertFalse(shown, shown.contains("Sofia Rossi"));
        // Screens.page(detail) is read again because the shown page changed when the item opened;
        // the row is searched in that page's view.
        clickRow(Screens.page(detail).getView(), "Dr. Mei Lin");
        // After the star is clicked, the speaker's detail must still be on screen, with the
        // affiliation text checked next.
        click(detail, R.id.speaker_detail_favourite_icon);
        assertTrue(Screens.visibleText(detail).contains("National University"));
    }

    /** The other stars: a speaker's and an abstract's star put them on their favourites tabs. */
    @Test
    public void speakerAndAbstractStarsShowOnFavouritesPage() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        // Each clickRow works on the view of the page just opened, so the star click that follows
        // lands on the detail page the row opened.
        clickRow(Screens.openPage(detail, "7").getView(), "James Okafor");
        click(detail, R.id.speaker_detail_favourite_icon);
        clickRow(Screens.openPage(detail, "6").getView(), "Travel Technology");
        clickRow(Screens.page(detail).getView(), "NDC in Practice");
        click(detail, R.id.abstract_detail_favourite_icon);
        Screens.openPage(detail, "15");
        // On the page opened with "15", tab 1 must list the starred abstract and tab 2 the starred
        // speaker.
        selectTab(detail, 1);
        assertTrue(Screens.visibleText(detail).contains("NDC in Practice"));
        selectTab(detail, 2);
        assertTrue(Screens.visibleText(detail).contains("James Okafor"));
    }

    /** The star on an item's card puts it on the favourites page; the star on its detail takes it off. */
    @Test
    public void favouriteShowsOnFavouritesPageAndGoesWhenUnset() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "5");
        // itemCard binds the card through the adapter, so this click runs the listener the adapter
        // set on the calendar layout without the card being on screen.
        itemCard(detail, "Sustainable Tourism Panel").findViewById(R.id.agenda_cv_3_bottom_calendar_layout).performClick();
        Screens.openPage(detail, "15");
        assertTrue(Screens.visibleText(detail).contains("Sustainable Tourism Panel"));

        // openItem and itemCard read Screens.page(detail), so the agenda must be the shown page
        // again before the item is looked up.
        Screens.openPage(detail, "5");
        openItem(detail, "Sustainable Tourism Panel");
        // The detail star toggles, so a single click on an item that is already starred removes it
        // from the favourites page.
        click(detail, R.id.agenda_detail_favourite_icon);
        Screens.openPage(detail, "15");
        assertFalse(Screens.visibleText(detail).contains("Sustainable Tourism Panel"));
    }

    /** From the favourites page: an item opened there can be unstarred and starred again. */
    @Test
    public void itemOpenedFromFavouritesPageCanBeStarredAgain() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "5");
        itemCard(detail, "Sustainable Tourism Panel").findViewById(R.id.agenda_cv_3_bottom_calendar_layout).performClick();
        clickRow(Screens.openPage(detail, "15").getView(), "Sustainable Tourism Panel");
        // The two clicks unstar and then restar the item opened from favourites; the favourites
        // page must still list it afterwards.
        click(detail, R.id.agenda_detail_favourite_icon);
        click(detail, R.id.agenda_detail_favourite_icon);
        Screens.openPage(detail, "15");
        assertTrue(Screens.visibleText(detail).contains("Sustainable Tourism Panel"));
    }

    /** A note typed on an item is there when the item is opened again. */
    @Test
    public void noteTypedIsKept() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "5");
        openItem(detail, "Opening Keynote");
        EditText note = detail.findViewById(R.id.agenda_note_edit_text);
        // Focus is taken before the text is set and dropped after it, as in a user's edit;
        // reopening the item must then show the same text.
        note.requestFocus();
        note.setText("Ask about visa rules");
        note.clearFocus();

        Screens.openPage(detail, "5");
        openItem(detail, "Opening Keynote");
        assertEquals("Ask about visa rules",
                ((EditText) detail.findViewById(R.id.agenda_note_edit_text)).getText().toString());
    }

    /** "add to my itinerary" on an item's detail stores the itinerary row. */
    @Test
    public void itineraryRowIsAdded() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "5");
        openItem(detail, "Opening Keynote");
        click(detail, R.id.agenda_detail_calender_icon);
        // A new adapter on the activity's context reads the database that the calendar click wrote
        // to; it is opened before the query and closed after it.
        ItineraryDBAdapter_v2 db = new ItineraryDBAdapter_v2(detail);
        db.open();
        Cursor row = db.getAgendaByEventIdAgendaId("1", "301");
        // moveToFirst is false when no row exists for event 1 and agenda id 301, so the click must
        // have written that row.
        assertTrue(row.moveToFirst());
        // getColumnIndex gives -1 for an unknown column, and getString would then throw rather
        // than return a value.
        assertEquals("Opening Keynote", row.getString(row.getColumnIndex(ItineraryDBAdapter_v2.KEY_ITINERARY_AGENDA_TITLE)));
        row.close();
        db.close();
    }

    /** The speakers page lists the agenda's speakers; a speaker's detail lists their sessions. */
    @Test
    public void speakerDetailListsSessions() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Fragment speakers = Screens.openPage(detail, "7");
        clickRow(speakers.getView(), "Sofia Rossi");
        String shown = Screens.visibleText(detail);
        assertTrue(shown, shown.contains("Sofia Rossi") && shown.contains("Green Journeys"));
        // Tab 1 of the speaker's detail lists only that speaker's sessions, so a session that
        // lacks the speaker must be absent.
        selectTab(detail, 1);
        shown = Screens.visibleText(detail);
        assertTrue(shown, shown.contains("Hands-on: Dynamic Packaging") && shown.contains("Sustainable Tourism Panel"));
        assertFalse(shown, shown.contains("Opening Keynote"));
        clickRow(Screens.page(detail).getView(), "Sustainable Tourism Panel");
        // The session detail shows its start as a full date-time line.
        assertTrue(Screens.visibleText(detail).contains("Start: 2026-10-21 10:00:00"));
    }

    /** A topic lists its abstracts and a tap opens one. */
    @Test
    public void topicListsAbstractsAndOpensOne() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Fragment topics = Screens.openPage(detail, "6");
        clickRow(topics.getView(), "Destination Marketing");
        String shown = Screens.visibleText(detail);
        // Both abstracts of the chosen topic are listed, and an abstract from another topic must
        // not be.
        assertTrue(shown, shown.contains("Branding Small Islands") && shown.contains("Green Labels that Sell"));
        assertFalse(shown, shown.contains("NDC in Practice"));
        clickRow(Screens.page(detail).getView(), "Green Labels that Sell");
        shown = Screens.visibleText(detail);
        assertTrue(shown, shown.contains("Green Labels that Sell") && shown.contains("Room 2"));
    }

    /** Search: an abstract whose title and summary both match is listed once. */
    @Test
    public void abstractSearchListsEachMatchOnce() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        clickRow(Screens.openPage(detail, "6").getView(), "Destination Marketing");
        // The options menu is rebuilt after the topic opens so that the search item read next
        // comes from the menu of the page now shown.
        detail.invalidateOptionsMenu();
        Screens.settle();
        SearchView search = (SearchView) shadowOf(detail).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // The search button expands the SearchView, and setQuery with submit false runs only the
        // query-text-change path.
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        search.setQuery("labels", false);
        Screens.settle();
        String shown = Screens.visibleText(detail);
        // The first and last index are equal only when the title appears no more than once in the
        // visible text.
        assertEquals(shown, shown.indexOf("Green Labels that Sell"), shown.lastIndexOf("Green Labels that Sell"));
    }

    // ---- steps ----

    private static ExpandableListView dayList(Fragment agenda, int day) {
        ViewPager pager = agenda.getView().findViewById(R.id.agenda_fragment_view_pager);
        // instantiateItem returns the fragment the pager's adapter keeps for that day, so a day is
        // read without swiping to it; that fragment must already have a view.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, day);
        return page.getView().findViewById(R.id.expand_agenda);
    }

    /** "category: item" for every item of a day's list. */
    private static String items(ExpandableListAdapter list) {
        StringBuilder out = new StringBuilder();
        // Each child row adds "group: child" plus a newline, so a group "Keynote" with one child
        // "Opening Keynote" adds "Keynote: Opening Keynote". Groups without children add nothing.
        for (int g = 0; g < list.getGroupCount(); g++) {
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                out.append(((LocalVariable_V2.venueAgendaObj) list.getGroup(g)).venue).append(": ")
                        .append(((LocalVariable_V2.agendaObj) list.getChild(g, c)).name).append('\n');
            }
        }
        return out.toString();
    }

    /** Taps the item's card on the agenda page shown (any day). */
    private static void openItem(EventDetailActivity detail, String name) throws Exception {
        // The card's root is clicked, not the star layout, so this opens the item's detail.
        itemCard(detail, name).findViewById(R.id.agenda_cv).performClick();
        Screens.settle();
    }

    /** The item's card as the agenda list binds it (any day). */
    private static View itemCard(EventDetailActivity detail, String name) {
        Fragment agenda = Screens.page(detail);
        ViewPager pager = agenda.getView().findViewById(R.id.agenda_fragment_view_pager);
        // Days are searched in order and the first title match wins, so a title found on two days
        // resolves to the earlier day's card.
        for (int d = 0; d < pager.getAdapter().getCount(); d++) {
            ExpandableListView list = dayList(agenda, d);
            ExpandableListAdapter a = list.getExpandableListAdapter();
            for (int g = 0; g < a.getGroupCount(); g++) {
                for (int c = 0; c < a.getChildrenCount(g); c++) {
                    if (((LocalVariable_V2.agendaObj) a.getChild(g, c)).name.equals(name)) {
                        // With no view to reuse, the adapter binds a card for this position and
                        // returns it without adding it to the list.
                        return a.getChildView(g, c, false, null, list);
                    }
                }
            }
        }
        // A missing title fails the test here rather than with a null-pointer error later.
        throw new AssertionError("no agenda item " + name);
    }

    private static void click(EventDetailActivity detail, int id) throws Exception {
        // The id is looked up across the whole activity, so it must belong to a view of the page
        // now shown, or findViewById returns null.
        detail.findViewById(id).performClick();
        Screens.settle();
    }

    /** Taps the row (of any list on the page) whose text contains the given text. */
    private static void clickRow(View page, String text) throws Exception {
        View row = findRow(page, text);
        if (row == null) {
            // A missing row fails with its text, instead of a null-pointer error on the click.
            throw new AssertionError("no row " + text);
        }
        row.performClick();
        Screens.settle();
    }

    /**
     * A view that is not VISIBLE is rejected before its children are visited, so a hidden subtree
     * is skipped whole.
     */
    private static View findRow(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A match needs a RecyclerView parent, its own click listener and the text, so a row whose
        // click is handled only by a child view never matches.
        if (v.getParent() instanceof RecyclerView && v.hasOnClickListeners() && Screens.text(v).contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // The search runs depth-first in child order and returns the first match, so a text
            // that fits several rows picks the one earliest in the layout.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = findRow(((ViewGroup) v).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private static void selectTab(EventDetailActivity detail, int index) throws Exception {
        // Uses the generic tab_layout id of the page now shown, which is the detail page's tabs
        // rather than the agenda's day tabs.
        TabLayout tabs = Screens.page(detail).getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(index).select();
        Screens.settle();
    }
}
