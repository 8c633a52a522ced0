/*
 * Lists the items of the current event that have a saved note, for one category chosen through the
 * fragment arguments (agenda, speaker, exhibitor, session or abstract), and exports those notes as
 * a semicolon-separated CSV file that is then offered for sending. onCreate reads the event id
 * from shared preferences and the category and attendee id from the arguments, then opens the
 * database adapters that onDestroy closes. onCreateView builds the list by joining the note rows
 * of the chosen category with each item's own table. The floating export button runs CreateCSV,
 * which in order fetches the event title, builds the filename, header and rows, writes the file
 * under external storage and opens a send chooser with the file attached.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.storage.AbstractDBAdapter;
import com.quaverix.isi.storage.AgendaDBAdapter;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.ExhibitorDBAdapter;
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.RatingNoteDBAdapter;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.storage.SpeakerDBAdapter;
import com.software.shell.fab.ActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Expects arguments holding "type" (one of the five category constants) and
 * "com.quaverix.event.selectedAttendeeId"; onCreate reads them without a default, so the fragment
 * must be created with that bundle.
 */
public class NoteFragment extends Fragment {

    /**
     * The five category keys are taken from EventDetailActivity so that the "type" argument
     * compares equal to them. Each one also picks the list branch, becomes the "Category" column
     * of every exported row and forms the suffix of the export filename.
     */
    public static final String agenda = EventDetailActivity.agendaPos;
    public static final String speaker = EventDetailActivity.speakerPos;
    public static final String exhibitor = EventDetailActivity.exhibitorPos;
    public static final String session = EventDetailActivity.sessionPos;
    public static final String abstractFragment = EventDetailActivity.abstractPos;

    /**
     * Bundle key under which onSaveInstanceState stores the layout manager type, so that the list
     * keeps its layout after recreation.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used when the grid layout manager is selected.
     */
    private static final int SPAN_COUNT = 2;
    //separator written after the header and after each data row
    private static final String NEW_LINE_SEPARATOR = "\n";
    /**
     * Static, so every instance shares the application context that the most recent onCreate
     * assigned; it is used for the database adapters, toasts and drawables.
     */
    private static Context mContext;
    /**
     * Serializable as an enum constant, which lets it be stored in the saved-state bundle and read
     * back with getSerializable.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * declare variable for adapter
     */
    private RecyclerView noteRecyclerView;
    /**
     * declare variable for database
     */
    private AgendaDBAdapter agendaDB;
    private ExhibitorDBAdapter exhibitorDB;
    /**
     * Supplies the note rows for each category. Its item-id column links a note to an agenda,
     * speaker, exhibitor, session or abstract row, and its value column holds the note text that
     * goes into the export.
     */
    private RatingNoteDBAdapter ratingNoteDB;
    private SessionDBAdapter sessionDB;
    private SpeakerDBAdapter speakerDB;
    private AbstractDBAdapter abstractDB;
    /**
     * declare variable for RecyclerView
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Stays null until onCreateView restores it from saved state or defaults it to linear, and is
     * saved again in onSaveInstanceState.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    Spinner menuSpinner;
    /**
     * Set by exportNote just before CreateCSV runs; createCSVBody reads this field rather than a
     * parameter, so it has to be assigned first.
     */
    private String selectedMenuItem;
    /**
     * Filled by CreateCSV through getEventTitle before createCSVBody runs, and copied into the
     * second column of every exported row.
     */
    private String selectedEventTitle;
    /**
     * Read from shared preferences in onCreate and used to filter every note query; it is empty
     * when no event has been stored.
     */
    private String selectedEventId;
    private String selectedAttendeeId;
    private TextView textViewEmptyNoteList;
    private boolean userSelect = false;
    /**
     * The literal string "null" means no category; onCreateView only fills the list when
     * selectType differs from it.
     */
    private String selectType = "null";
    private int count = 0;
    private ActionButton actionButtonExportNote;
    private int selectedPos = 0;
    /**
     * Shared analytics tracker from the application object, used in onResume to report the screen
     * view.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept instead of the activity, so the static field does not
        // hold on to the activity.
        mContext = getActivity().getApplicationContext();

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The same string resource serves as both the preferences file name and the key, so the
        // event id is read from the file that carries its name.
        SharedPreferences prefs = mContext.getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = prefs.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // The category and attendee id come only from the arguments; the category decides which
        // branch of setAdapterToRecycleView and of the export runs.
        Bundle bundle = getArguments();
        selectType = bundle.getString("type");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        // Opened here and closed in onDestroy, so the adapters are usable in onCreateView and in
        // the export click, which both run between those two calls.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.note_list_view, container, false);

        textViewEmptyNoteList = (TextView) rootView.findViewById(R.id.empty_note_list_tv);
        noteRecyclerView = (RecyclerView) rootView.findViewById(R.id.drawer_note_recycle_view);
        // LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // On first creation there is no saved state, so the type is still null here and the check
        // below sets it to linear.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if(mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        // Runs before any adapter is set; the RecyclerView has no manager yet, so the scroll
        // position stays 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        actionButtonExportNote = (ActionButton) rootView.findViewById(R.id.button_export_note);
        // getColor on Resources resolves the colour without a theme; the pressed colour uses the
        // darker variant of the same blue.
        actionButtonExportNote.setButtonColor(getResources().getColor(R.color.fab_material_blue_500));
        actionButtonExportNote.setButtonColorPressed(getResources().getColor(R.color.fab_material_blue_900));
        actionButtonExportNote.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonExportNote.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        actionButtonExportNote.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_csv));

        // Hides the export button while the list scrolls toward later items (dy > 0) and brings it
        // back when scrolling toward earlier ones (dy < 0); a scroll with dy == 0 leaves it
        // unchanged.
        noteRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //Check for scroll down
                if (dy > 0) {
                    actionButtonExportNote.hide();
                } else if (dy < 0) {
                    actionButtonExportNote.show();
                }
            }
        });
        // Exports only for one of the five known categories; any other selectType makes the click
        // do nothing.
        actionButtonExportNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branches pass the matching constant, which equals selectType itself, so the
                // export always uses the same category the list shows.
                if (selectType.equals(agenda)) {
                    exportNote(agenda);
                } else if (selectType.equals(speaker)) {
                    exportNote(speaker);
                } else if (selectType.equals(exhibitor)) {
                    exportNote(exhibitor);
                } else if (selectType.equals(session)) {
                    exportNote(session);
                } else if (selectType.equals(abstractFragment)) {
                    exportNote(abstractFragment);
                }
            }
        });
        //display according to selectedItem
        if (!selectType.equals("null")){
            // Runs the database queries on the calling thread, so the list is filled before the
            // view is returned.
            setAdapterToRecycleView(selectType);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view every time the fragment resumes, including when returning from the
        // send chooser that the export opens.
        mTracker.setScreenName("NotesFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Starts at 0 so that the first call, made when the RecyclerView has no manager yet,
        // scrolls to the top.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (noteRecyclerView.getLayoutManager() != null) {
            // The cast works for both types because GridLayoutManager extends LinearLayoutManager.
            // The position is -1 when no item is fully visible, for example on an empty list.
            scrollPosition = ((LinearLayoutManager) noteRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // The default branch cannot be reached with a non-null enum value; a null argument would
        // throw before the switch picks a case.
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // The manager is set before the scroll so that scrollToPosition has a manager to pass the
        // request to.
        noteRecyclerView.setLayoutManager(mLayoutManager);
        noteRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * @param savedInstanceState We save the current layout manager
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        // The type is put into the bundle before the super call; both write to the same bundle,
        // which the framework then saves.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * open database
     */
    private void openDB() {
        // Each adapter is created with the application context and opened right away. All six stay
        // open for the fragment's lifetime and are used both for display and by the CSV export
        // helpers.
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
        abstractDB = new AbstractDBAdapter(mContext);
        abstractDB.open();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with openDB in onCreate, so each fragment instance opens and closes the six
        // adapters once.
        closeDB();
    }

    /**
     * close database
     */
    private void closeDB() {
        // Closes the same six adapters that openDB opened; the export helpers open and close their
        // own separate adapters.
        agendaDB.close();
        speakerDB.close();
        exhibitorDB.close();
        ratingNoteDB.close();
        sessionDB.close();
        abstractDB.close();
    }

    /**
     * display recycleView with data from selected node
     * pass a value to set in adapter
     * @param selectedItem
     */
    private void setAdapterToRecycleView(String selectedItem) {
        // Each category branch follows the same pattern: read the note rows for the event, look up
        // each item in its own table, build a model object, sort the list, set the adapter, then
        // toggle the empty message and the export button by list size.
        if (selectedItem.equals(agenda)) {
            ArrayList<LocalVariable.agendaObj> agendasList = new ArrayList<>();
            // A favourites adapter is opened only for this branch and closed after the loop,
            // because only agenda items show a favourite state.
            FavouriteDBAdapter favouriteDBAdapter = new FavouriteDBAdapter(mContext);
            favouriteDBAdapter.open();
            Boolean isFav = false;

            // Only items that have a note in the current event are listed; an empty cursor leaves
            // the list empty and shows the empty-agenda message.
            Cursor noteRow = ratingNoteDB.getAgendaNoteRowByEventId(selectedEventId);
            if (noteRow.moveToFirst()) {
                do {
                    String agendaID = noteRow.getString(RatingNoteDBAdapter.COL_ITEM_ID);
                    Cursor cursor = agendaDB.getAgendaRowByAgendaId(agendaID);
                    String colorCode = cursor.getString(AgendaDBAdapter.COL_AGENDA_COLOR_CODE);
                    String startTime = cursor.getString(AgendaDBAdapter.COL_START_DATE_TIME);
                    String endTime = cursor.getString(AgendaDBAdapter.COL_END_DATE_TIME);
                    String title = cursor.getString(AgendaDBAdapter.COL_AGENDA_TITLE);
                    String description = cursor.getString(AgendaDBAdapter.COL_AGENDA_DESCRIPTION);
                    String agendaVenue = cursor.getString(AgendaDBAdapter.COL_LOCATION);

                    // The agenda cursor is closed right after its columns are read, because each
                    // loop pass opens a new one.
                    cursor.close();
                    // An item counts as a favourite when at least one favourite row exists for its
                    // id; isFav is set again on every pass, so one item's state never carries over
                    // to the next.
                    Cursor favCursor = favouriteDBAdapter.getAgendaFavRowByAgendaId(agendaID);
                    if (favCursor.moveToFirst()){
                        isFav = true;
                    } else {
                        isFav = false;
                    }
                    favCursor.close();
                    // The literal "TRUE" is passed in the same position for every item, together
                    // with the current event id and the description read above.
                    agendasList.add(new LocalVariable.agendaObj(title, startTime, endTime, agendaID, colorCode,
                            agendaVenue, isFav, "TRUE", selectedEventId, description));
                } while (noteRow.moveToNext());
            }
            favouriteDBAdapter.close();
            noteRow.close();
            // The list is sorted after all lookups finish, so the display order does not depend on
            // the order of the note rows.
            Collections.sort(agendasList, new LocalVariable.agendaObj.CompareTimeStamp(false));
            AgendaFavAdapter mAdapter = new AgendaFavAdapter(agendasList, mContext);
            noteRecyclerView.setAdapter(mAdapter);
            // The export button is shown only when there is at least one item, so an export is
            // never started from an empty list.
            if (agendasList.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_agenda_list));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }
        } else if (selectedItem.equals(speaker)) {

            ArrayList<LocalVariable.speakerObj> speakersList = new ArrayList<>();

            // Speaker ids are read as long values, unlike the string ids used for agenda,
            // exhibitor, session and abstract lookups.
            Cursor noteRow = ratingNoteDB.getSpeakerNoteRowByEventId(selectedEventId);
            if (noteRow.moveToFirst()) {
                do {
                    // Speaker columns are read by fixed index: 1 holds the id, 8 to 11 the first,
                    // middle and last name and the prefix, 15 the detail, 18 the shared link and
                    // 24 the organization.
                    Cursor cursor = speakerDB.getSpeakerRowBySpeakerId(noteRow.getLong(RatingNoteDBAdapter.COL_ITEM_ID));
                    long speakerID = cursor.getLong(1);
                    //fetch data from database for speakerName

                    String middle_name = cursor.getString(9);
                    String first_name = cursor.getString(8);
                    String last_name = cursor.getString(10);
                    String prefix = cursor.getString(11);

                    // Builds the display name from the parts that are neither empty nor the
                    // literal "null". For example, first "Ann", middle "null", last "Lee" and
                    // prefix "PhD" give "Ann Lee PhD". When the first name is skipped, the result
                    // starts with a space, as in " Lee".
                    String fullSpeakerName = "";
                    if (!first_name.equals("") && !first_name.equals("null")) {
                        fullSpeakerName = first_name;
                    }
                    if (!middle_name.equals("") && !middle_name.equals("null")) {
                        fullSpeakerName = fullSpeakerName + " " + middle_name;
                    }
                    if (!last_name.equals("") && !last_name.equals("null")) {
                        fullSpeakerName = fullSpeakerName + " " + last_name;
                    }
                    if (!prefix.equals("") && !prefix.equals("null")) {
                        fullSpeakerName = fullSpeakerName + " " + prefix;
                    }

                    String speakerDetail = cursor.getString(15);
                    String sharedLink = cursor.getString(18);
                    String organization = cursor.getString(24);
                    cursor.close();
                    // The middle name, last name and prefix are passed separately as well as
                    // inside the full name; the first name only appears within fullSpeakerName.
                    speakersList.add(new LocalVariable.speakerObj(middle_name, last_name, prefix, fullSpeakerName, speakerDetail, sharedLink, speakerID, organization));
                } while (noteRow.moveToNext());
            }
            noteRow.close();

            // Create a new adapter
            Collections.sort(speakersList, new LocalVariable.speakerObj.CompareFirstName(false));
            // SpeakerAdapter receives the event id rather than a context, unlike the agenda and
            // exhibitor adapters.
            SpeakerAdapter mAdapter = new SpeakerAdapter(speakersList, selectedEventId);
            noteRecyclerView.setAdapter(mAdapter);

            if (speakersList.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_speaker_list));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }
        } else if (selectedItem.equals(exhibitor)) {
            ArrayList<LocalVariable.exhibitorObj> exhibitorsList = new ArrayList<>();
            // Exhibitor ids are strings taken from the note's item-id column and passed straight
            // to the exhibitor lookup.
            Cursor noteRow = ratingNoteDB.getExhibitorNoteRowByEventId(selectedEventId);

            if (noteRow.moveToFirst()) {
                do {
                    String exhibitorID = noteRow.getString(RatingNoteDBAdapter.COL_ITEM_ID);
                    Cursor cursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorID);

                    String exhibitorName = cursor.getString(ExhibitorDBAdapter.COL_COMPANY_NAME);
                    String exhibitorDescription = cursor.getString(ExhibitorDBAdapter.COL_DESCRIPTION);
                    String exhibitorIdFromDB = cursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_ID);
                    String exhibitorLogo = cursor.getString(ExhibitorDBAdapter.COL_LOGO);
                    String exhibitorAppointmentTime = cursor.getString(ExhibitorDBAdapter.COL_APPOINTMENT_DATE);
                    String type = cursor.getString(ExhibitorDBAdapter.COL_TYPE);
                    String typeId = cursor.getString(ExhibitorDBAdapter.COL_TYPE_ID);
                    String typeOrder = cursor.getString(ExhibitorDBAdapter.COL_TYPE_ORDER);
                    // The exhibitor's own id column is stored rather than the note's item id; the
                    // final "0" is passed as a fixed value for every exhibitor.
                    exhibitorsList.add(new LocalVariable.exhibitorObj(exhibitorName, exhibitorDescription, exhibitorIdFromDB, exhibitorLogo, exhibitorAppointmentTime, type, typeId, typeOrder, "0"));

                    cursor.close();
                } while (noteRow.moveToNext());
            }
            noteRow.close();

            // Sorted by company name before the adapter is created.
            Collections.sort(exhibitorsList, new LocalVariable.exhibitorObj.CompareExhibitorName(false));
            ExhibitorAdapterOri mAdapter = new ExhibitorAdapterOri(exhibitorsList, mContext);
            noteRecyclerView.setAdapter(mAdapter);

            if (exhibitorsList.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_exhibitor_list));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }
        } else if (selectedItem.equals(session)) {

            ArrayList<LocalVariable.sessionObj> sessionsList = new ArrayList<>();
            // The session and abstract branches check moveToFirst on each lookup, so a note whose
            // item no longer exists is skipped rather than read.
            Cursor noteRow = ratingNoteDB.getSessionNoteRowByEventId(selectedEventId);

            if (noteRow.moveToFirst()) {
                do {
                    String sessionId = noteRow.getString(RatingNoteDBAdapter.COL_ITEM_ID);
                    Cursor cursor = sessionDB.getSessionRowBySessionId(sessionId);
                    // Session columns are read by index: 2 is the title, 3 the description, 4 the
                    // link, 5 the end time, 6 the start time, 7 to 10 the speaker fields and the
                    // right icon.
                    if (cursor.moveToFirst()) {
                        String sessionTitle = cursor.getString(2);
                        String endTime = cursor.getString(5);
                        String startTime = cursor.getString(6);
                        String sessionLink = cursor.getString(4);
                        String description = cursor.getString(3);
                        String rightIcon = cursor.getString(9);
                        String nameSpeaker = cursor.getString(10);
                        String nameSpeakerLink = cursor.getString(8);
                        String nameSpeakerInfo = cursor.getString(7);
                        // The list keeps the note's session id, not a column read from the session
                        // row.
                        sessionsList.add(new LocalVariable.sessionObj(sessionTitle, sessionId, endTime, startTime, sessionLink, description, rightIcon, nameSpeaker, nameSpeakerLink, nameSpeakerInfo, "0"));
                    }
                    cursor.close();

                } while (noteRow.moveToNext());
            }

            noteRow.close();
            // Sorted with the session time comparator, so the display order does not depend on the
            // order of the note rows.
            Collections.sort(sessionsList, new LocalVariable.sessionObj.CompareTimeStamp(false));
            SessionFavAdapter mAdapter = new SessionFavAdapter(sessionsList);
            noteRecyclerView.setAdapter(mAdapter);

            if (sessionsList.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_session_list));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }
        } else if (selectedItem.equals(abstractFragment)) {

            ArrayList<LocalVariable.AbstractObj> abstractList = new ArrayList<>();
            // Abstract notes are listed for the event id; the attendee id from the arguments is
            // given only to the adapter.
            Cursor noteRow = ratingNoteDB.getAbstractNoteRowByEventId(selectedEventId);

            if (noteRow.moveToFirst()) {
                do {
                    String abstractId = noteRow.getString(RatingNoteDBAdapter.COL_ITEM_ID);
                    Cursor cursor = abstractDB.getAbstractByAbstractId(abstractId);
                    if (cursor.moveToFirst()) {
                        String abstractTitle = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_TITLE);
                        String abstractTopicId = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_TOPIC_ID);
                        String abstractTopicTitle = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_TOPIC_TITLE);
                        // The body passed to the model is derived from the title through
                        // AbstractFragment.removeSymbol, not from a separate body column.
                        String abstractBody = AbstractFragment.removeSymbol(abstractTitle);
                        String abstractThemeId = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_THEME_ID);
                        String abstractThemeTitle = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_THEME_TITLE);
                        String abstractType = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_TYPE);
                        String abstractKeyword = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_KEYWORD);
                        String mainAuthor = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_MAIN_AUTHOR);
                        String coAuthor = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_CO_AUTHOR);
                        String presentingAuthor = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_PRESENTING_AUTHOR);
                        String startDate = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_START_TIME);
                        String endTime = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_END_TIME);
                        String location = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_VENUE);
                        // startDate is passed twice, as the start time and again as the last
                        // argument.
                        abstractList.add(new LocalVariable.AbstractObj(abstractId, abstractTitle, abstractBody,
                                abstractTopicId, abstractTopicTitle, abstractThemeId, abstractThemeTitle, abstractType,
                                abstractKeyword, mainAuthor, coAuthor, presentingAuthor, startDate, endTime, location, startDate));
                    }
                    cursor.close();

                } while (noteRow.moveToNext());
            }

            noteRow.close();
            // Sorted by abstract title before the adapter is created; the adapter also receives
            // the attendee id and the hosting activity.
            Collections.sort(abstractList, new LocalVariable.AbstractObj.CompareAbstractTitle(false));
            //set Adapter for RecycleView
            AbstractAdapter mAdapter = new AbstractAdapter(abstractList, 3, selectedAttendeeId, getActivity());
            noteRecyclerView.setAdapter(mAdapter);

            if (abstractList.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_abstract_list));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The category is stored in selectedMenuItem because createCSVBody reads that field, and it
     * has to be set before CreateCSV runs.
     */
    private void exportNote(String selectedItem){
        selectedMenuItem = selectedItem;
        // Exports for the event id held in the field; the list shown and the exported rows
        // therefore come from the same event.
        CreateCSV(selectedItem, selectedEventId);
    }

    /**
     * get title based on eventID
     */
    public String getEventTitle(String selectedEventId) {
        // Returns an empty string when the event has no row, so the "Event Title" column is then
        // written as "".
        String title = "";
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        // The event title is read from column 4 of the first matching row; the adapter is opened
        // and closed within this call.
        Cursor eventRow = eventDBAdapter.getRowByEventId(selectedEventId);
        if (eventRow.moveToFirst()) {
            title = eventRow.getString(4);
        }
        eventRow.close();
        eventDBAdapter.close();
        return title;
    }

    /*
    / header of CSV file
    / "No."; "Event Title"; "Category"; "Title/Name"; ...; "Note";
     */
    public String createCSVHeader(String selectedItem) {
        // Returns an empty header for an unknown category, which would give a file with a blank
        // first line.
        String fileHeader = "";
        // Session, abstract and agenda share five columns: number, event title, category, title
        // and note. createCSVBody writes the same five fields for these categories.
        if (selectedItem.equals(session) || selectedItem.equals(abstractFragment) || selectedItem.equals(agenda)) {
            //("No."; "Event Title"; "Category"; "Title"; "Note")
            fileHeader = "\"No.\";";
            fileHeader = fileHeader + "\"Event Title\";";
            fileHeader = fileHeader + "\"Category\";";
            fileHeader = fileHeader + "\"Title\";";
            fileHeader = fileHeader + "\"Note\";";
        } else if (selectedItem.equals(speaker)) {
            //("No."; "Event Title"; "Category"; "Speaker Name"; "Email"; "Home Number"; "Work Number";
            // "Mobile Number"; "Fax"; "Note";)
            fileHeader = "\"No.\";";
            // Every field is wrapped in double quotes and followed by a semicolon, including the
            // last one, so each header line ends with ";".
            fileHeader = fileHeader + "\"Event Title\";";
            fileHeader = fileHeader + "\"Category\";";
            fileHeader = fileHeader + "\"Speaker Name\";";
            fileHeader = fileHeader + "\"Email\";";
            fileHeader = fileHeader + "\"Home Number\";";
            fileHeader = fileHeader + "\"Work Number\";";
            fileHeader = fileHeader + "\"Mobile Number\";";
            fileHeader = fileHeader + "\"Fax\";";
            fileHeader = fileHeader + "\"Note\";";
        } else if (selectedItem.equals(exhibitor)) {
            //("No."; "Event Title"; "Category"; "Exhibitor Name"; "Email"; "Address"; "Phone Number"; "Fax"; "Note";)
            fileHeader = "\"No.\";";
            // Exhibitor exports have nine columns, like speakers, but with address and a single
            // phone number instead of three phone fields.
            fileHeader = fileHeader + "\"Event Title\";";
            fileHeader = fileHeader + "\"Category\";";
            fileHeader = fileHeader + "\"Exhibitor Name\";";
            fileHeader = fileHeader + "\"Email\";";
            fileHeader = fileHeader + "\"Address\";";
            fileHeader = fileHeader + "\"Phone Number\";";
            fileHeader = fileHeader + "\"Fax\";";
            fileHeader = fileHeader + "\"Note\";";
        }
        return fileHeader;
    }

    /*
    /----data---/
     */
    private ArrayList<String> createCSVBody() {
        // Returns one finished line per note, without a trailing newline; WritetoCSVFile adds the
        // separator after each line.
        ArrayList<String> dataValues = new ArrayList<>();
        // Row numbers start at 1 and grow by one for each note written, regardless of whether the
        // item lookup found a row.
        int number = 1;
        if (selectedMenuItem.equals(agenda)) {
            String type = agenda;
            RatingNoteDBAdapter notesDB;
            notesDB = new RatingNoteDBAdapter(mContext);
            notesDB.open();
            // Each export branch opens its own note and item adapters and closes them after the
            // loop, separate from the adapters that openDB opened.
            Cursor rateNoteCursor = notesDB.getAgendaNoteRowByEventId(selectedEventId);

            AgendaDBAdapter agendaDBAdapter;
            agendaDBAdapter = new AgendaDBAdapter(mContext);
            agendaDBAdapter.open();

            if (rateNoteCursor.moveToFirst()) {
                do {
                    // Each row starts with number, event title and category; for the first agenda
                    // note of an event titled Expo this gives "1";"Expo";"<category>"; before the
                    // item fields.
                    String rowData = "\"" + number + "\";";
                    rowData = rowData + "\"" + selectedEventTitle + "\";";
                    rowData = rowData + "\"" + type + "\";";
                    // When no agenda row matches the note's item id, the title field is left out
                    // and the row goes straight to the note.
                    Cursor agendaCursor = agendaDBAdapter.getAgendaRowByAgendaId(rateNoteCursor.getString(RatingNoteDBAdapter.COL_ITEM_ID));
                    if (agendaCursor.moveToFirst()) {
                        rowData = rowData + "\"" + agendaCursor.getString(AgendaDBAdapter.COL_AGENDA_TITLE) + "\";";
                    }
                    agendaCursor.close();

                    // Double quotes in the note are doubled so the quoted field stays intact; a
                    // note of say "hi" is written as "say ""hi""";. String.valueOf turns a null
                    // note into the text null before replace runs.
                    rowData = rowData + "\"" + String.valueOf(rateNoteCursor.getString(RatingNoteDBAdapter.COL_VALUE)).replace("\"", "\"\"") + "\";";
                    number++;
                    dataValues.add(rowData);
                } while (rateNoteCursor.moveToNext());
            }
            agendaDBAdapter.close();
            rateNoteCursor.close();
            // Closed in reverse order of use: the item adapter, then the note cursor, then the
            // note adapter.
            notesDB.close();
        } else if (selectedMenuItem.equals(speaker)) {
            String type = speaker;
            RatingNoteDBAdapter notesDB;
            notesDB = new RatingNoteDBAdapter(mContext);
            notesDB.open();
            Cursor rateNoteCursor = notesDB.getSpeakerNoteRowByEventId(selectedEventId);

            SpeakerDBAdapter speakerDBAdapter;
            speakerDBAdapter = new SpeakerDBAdapter(mContext);
            speakerDBAdapter.open();

            if (rateNoteCursor.moveToFirst()) {
                do {
                    String rowData = "\"" + number + "\";";
                    rowData = rowData + "\"" + selectedEventTitle + "\";";
                    rowData = rowData + "\"" + type + "\";";
                    // Speaker lookups use the item id as a long, matching the display branch.
                    Cursor speakerCursor = speakerDBAdapter.getSpeakerRowBySpeakerId(rateNoteCursor.getLong(RatingNoteDBAdapter.COL_ITEM_ID));
                    // When no speaker row matches, only number, event title, category and note are
                    // written for that note.
                    if (speakerCursor.moveToFirst()) {
                        String title = getFullName(speakerCursor.getString(8), speakerCursor.getString(9),
                                speakerCursor.getString(10), speakerCursor.getString(11));
                        rowData = rowData + "\"" + title + "\";";
                        // Columns 19 to 23 are written under Email, Home, Work, Mobile and Fax in
                        // that order, and the literal "null" is replaced by "-". For example, a
                        // missing fax becomes "-";.
                        if(!speakerCursor.getString(19).equals("null")) {
                            rowData = rowData + "\"" + speakerCursor.getString(19) + "\";";
                        } else
                            rowData = rowData + "\"-\";";

                        if (!speakerCursor.getString(20).equals("null")) {
                            rowData = rowData + "\"" + speakerCursor.getString(20) + "\";";
                        } else
                            rowData = rowData + "\"-\";";

                        if (!speakerCursor.getString(21).equals("null")) {
                            rowData = rowData + "\"" + speakerCursor.getString(21) + "\";";
                        } else
                            rowData = rowData + "\"-\";";

                        if (!speakerCursor.getString(22).equals("null")) {
                            rowData = rowData + "\"" + speakerCursor.getString(22) + "\";";
                        } else
                            rowData = rowData + "\"-\";";

                        if (!speakerCursor.getString(23).equals("null")) {
                            rowData = rowData + "\"" + speakerCursor.getString(23) + "\";";
                        } else
                            rowData = rowData + "\"-\";";
                    }
                    speakerCursor.close();
                    // The note is added last, so it always falls under the final Note header for a
                    // speaker found in the table.
                    rowData = rowData + "\"" + String.valueOf(rateNoteCursor.getString(RatingNoteDBAdapter.COL_VALUE)).replace("\"", "\"\"") + "\";";
                    number++;
                    dataValues.add(rowData);
                } while (rateNoteCursor.moveToNext());
            }
            speakerDBAdapter.close();
            rateNoteCursor.close();
            notesDB.close();
        } else if (selectedMenuItem.equals(exhibitor)) {
            String type = exhibitor;
            RatingNoteDBAdapter notesDB;
            notesDB = new RatingNoteDBAdapter(mContext);
            notesDB.open();
            Cursor rateNoteCursor = notesDB.getExhibitorNoteRowByEventId(selectedEventId);

            ExhibitorDBAdapter exhibitorDBAdapter;
            exhibitorDBAdapter = new ExhibitorDBAdapter(mContext);
            exhibitorDBAdapter.open();

            if (rateNoteCursor.moveToFirst()) {
                do {
                    String rowData = "\"" + number + "\";";
                    rowData = rowData + "\"" + selectedEventTitle + "\";";
                    rowData = rowData + "\"" + type + "\";";
                    // Exhibitor lookups use the item id as a string, as in the display branch.
                    Cursor exhibitorCursor = exhibitorDBAdapter.getExhibitorRowByExhibitorId(rateNoteCursor.getString(RatingNoteDBAdapter.COL_ITEM_ID));
                    if (exhibitorCursor.moveToFirst()) {
                        rowData = rowData + "\"" + exhibitorCursor.getString(ExhibitorDBAdapter.COL_COMPANY_NAME) + "\";";
                        // Email, address, phone and fax are written in header order, each replaced
                        // by "-" when the column holds the literal "null"; the company name is
                        // written as stored.
                        if(!exhibitorCursor.getString(ExhibitorDBAdapter.COL_EMAIL).equals("null")) {
                            rowData = rowData + "\"" + exhibitorCursor.getString(ExhibitorDBAdapter.COL_EMAIL) + "\";";
                        } else
                            rowData = rowData + "\"-\";";

                        if (!exhibitorCursor.getString(ExhibitorDBAdapter.COL_ADDRESS).equals("null")) {
                            rowData = rowData + "\"" + exhibitorCursor.getString(ExhibitorDBAdapter.COL_ADDRESS) + "\";";
                        } else
                            rowData = rowData + "\"-\";";

                        if (!exhibitorCursor.getString(ExhibitorDBAdapter.COL_PHONE_NUMBER).equals("null")) {
                            rowData = rowData + "\"" + exhibitorCursor.getString(ExhibitorDBAdapter.COL_PHONE_NUMBER) + "\";";
                        } else
                            rowData = rowData + "\"-\";";

                        if (!exhibitorCursor.getString(ExhibitorDBAdapter.COL_FAX).equals("null")) {
                            rowData = rowData + "\"" + exhibitorCursor.getString(ExhibitorDBAdapter.COL_FAX) + "\";";
                        } else
                            rowData = rowData + "\"-\";";

                    }
                    exhibitorCursor.close();

                    rowData = rowData + "\"" + String.valueOf(rateNoteCursor.getString(RatingNoteDBAdapter.COL_VALUE)).replace("\"", "\"\"") + "\";";
                    number++;
                    dataValues.add(rowData);
                } while (rateNoteCursor.moveToNext());
            }
            exhibitorDBAdapter.close();
            rateNoteCursor.close();
            notesDB.close();
        } else if (selectedMenuItem.equals(session)) {
            String type = session;
            RatingNoteDBAdapter notesDB;
            notesDB = new RatingNoteDBAdapter(mContext);
            notesDB.open();
            Cursor rateNoteCursor = notesDB.getSessionNoteRowByEventId(selectedEventId);

            SessionDBAdapter sessionDBAdapter;
            sessionDBAdapter = new SessionDBAdapter(mContext);
            sessionDBAdapter.open();

            if (rateNoteCursor.moveToFirst()) {
                do {
                    String rowData = "\"" + number + "\";";
                    rowData = rowData + "\"" + selectedEventTitle + "\";";
                    rowData = rowData + "\"" + type + "\";";
                    // Column 2 of the session row is its title, the same index used in the display
                    // branch.
                    Cursor sessionCursor = sessionDBAdapter.getSessionRowBySessionId(rateNoteCursor.getString(RatingNoteDBAdapter.COL_ITEM_ID));
                    if (sessionCursor.moveToFirst()) {
                        rowData = rowData + "\"" + sessionCursor.getString(2) + "\";";
                    }
                    sessionCursor.close();

                    rowData = rowData + "\"" + String.valueOf(rateNoteCursor.getString(RatingNoteDBAdapter.COL_VALUE)).replace("\"", "\"\"") + "\";";
                    number++;
                    dataValues.add(rowData);
                } while (rateNoteCursor.moveToNext());
            }
            sessionDBAdapter.close();
            rateNoteCursor.close();
            notesDB.close();
        } else if (selectedMenuItem.equals(abstractFragment)) {
            String type = abstractFragment;
            RatingNoteDBAdapter notesDB;
            notesDB = new RatingNoteDBAdapter(mContext);
            notesDB.open();
            Cursor rateNoteCursor = notesDB.getAbstractNoteRowByEventId(selectedEventId);

            AbstractDBAdapter abstractDBAdapter;
            abstractDBAdapter = new AbstractDBAdapter(mContext);
            abstractDBAdapter.open();

            if (rateNoteCursor.moveToFirst()) {
                do {
                    String rowData = "\"" + number + "\";";
                    rowData = rowData + "\"" + selectedEventTitle + "\";";
                    rowData = rowData + "\"" + type + "\";";
                    // Only the abstract title is exported; the other abstract fields shown in the
                    // list are not part of the file.
                    Cursor abstractCursor = abstractDBAdapter.getAbstractByAbstractId(rateNoteCursor.getString(RatingNoteDBAdapter.COL_ITEM_ID));
                    if (abstractCursor.moveToFirst()) {
                        rowData = rowData + "\"" + abstractCursor.getString(AbstractDBAdapter.COL_ABSTRACT_TITLE) + "\";";
                    }
                    abstractCursor.close();

                    rowData = rowData + "\"" + String.valueOf(rateNoteCursor.getString(RatingNoteDBAdapter.COL_VALUE)).replace("\"", "\"\"") + "\";";
                    number++;
                    dataValues.add(rowData);
                } while (rateNoteCursor.moveToNext());
            }
            abstractDBAdapter.close();
            rateNoteCursor.close();
            notesDB.close();
        }
        return dataValues;
    }

    /**
     * File name (yyyyMMdd_HHmmss_type.csv)
     */
    private String createCSVFilename(String selectedItem) {
        // HH is the 24-hour field, so 02:30:15 and 14:30:15 on the same day format as 023015 and
        // 143015. The result looks like <yyyyMMdd>_023015_<type>.csv.
        SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        // Maps each known category to itself and anything else to an empty string, so an unknown
        // category yields a name like <yyyyMMdd>_<HHmmss>_.csv.
        if (selectedItem.equals(agenda)) {
            selectedItem = agenda;
        } else if (selectedItem.equals(speaker)) {
            selectedItem = speaker;
        } else if (selectedItem.equals(session)) {
            selectedItem = session;
        } else if (selectedItem.equals(exhibitor)) {
            selectedItem = exhibitor;
        } else if (selectedItem.equals(abstractFragment)) {
            selectedItem = abstractFragment;
        } else {
            // Without a match the name keeps only the timestamp and the separator before ".csv".
            selectedItem = "";
        }
        // The time is taken once per call, so two exports within the same second get the same
        // name, and the second one overwrites the first.
        String formattedDate = d.format(new Date());
        String name = formattedDate + "_" + selectedItem + ".csv";
        return name;
    }

    /**
     * write to CSV file
     */
    private void WritetoCSVFile(String filename, String headerWriting, ArrayList<String> data_array) {
        // When external storage is not mounted, only a short toast is shown and no file or send
        // intent is created.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_sd_card_found), Toast.LENGTH_SHORT).show();
        }
        else {
            // The folder sits at the root of external storage, not in the app's private directory.
            String path = Environment.getExternalStorageDirectory() + File.separator +"QuaveRix";
            File dir = new File(path);
            // mkdirs returns false when the folder already exists; the result is not needed
            // because the file is opened next either way.
            dir.mkdirs();
            File file;
            try {
                file = new File(path, filename);
                // createNewFile is only needed for a new name; an existing file is overwritten
                // because FileOutputStream opens without append.
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream csvFile = null;
                try {
                    // getBytes uses the platform default charset, which is UTF-8 on Android, so
                    // notes with non-ASCII text are written as UTF-8.
                    csvFile = new FileOutputStream(file);
                    csvFile.write(headerWriting.getBytes());
                    csvFile.write(NEW_LINE_SEPARATOR.getBytes());
                    // The header comes first and every data line follows with its own newline, so
                    // the file always ends with a newline.
                    for (int i = 0; i < data_array.size(); i++) {
                        csvFile.write(data_array.get(i).getBytes());
                        csvFile.write(NEW_LINE_SEPARATOR.getBytes());
                    }
                    csvFile.flush();
                    csvFile.close();
                    // The send chooser opens only after the write has succeeded; a failure on the
                    // way is printed and skipped without telling the user.
                    SendEmailWithAttachment(path, filename);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (csvFile != null) {
                        csvFile.close();
                    }
                }
            } catch (IOException e) {
                // Errors from creating the file or writing to it end here and are only printed, so
                // the user then sees no result.
                e.printStackTrace();
            }
        }
    }

    public void SendEmailWithAttachment(String path, String filename)
    {
        // The path has to match the folder and name WritetoCSVFile used, because the attachment is
        // found by that path.
        String fileFullpath = path + File.separator + filename;

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The MIME type limits the chooser to apps that handle this email type; the subject is the
        // filename.
        emailIntent.setType("vnd.android.cursor.dir/email");
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileFullpath));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,filename);
        // NEW_TASK starts the chosen app in its own task rather than in the fragment's task.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser lets the user pick an app for the file each time instead of opening a
        // default app.
        getActivity().startActivity(Intent.createChooser(emailIntent, "Send email with..."));
    }

    public void CreateCSV(String selectedItem, String selectedEventId) {
        // The title is loaded first because createCSVBody reads it from the field, not from a
        // parameter.
        selectedEventTitle = getEventTitle(selectedEventId);
        String filename = createCSVFilename(selectedItem);
        String header = createCSVHeader(selectedItem);
        // Uses selectedMenuItem, which exportNote set, rather than the selectedItem parameter, so
        // a direct call to CreateCSV depends on that field.
        ArrayList<String> data = createCSVBody();
        WritetoCSVFile(filename, header, data);
    }

    private String getFullName(String firstname, String middleName, String lastName, String prefix){
        // Works like the display-name code in the speaker list, except that only the literal
        // "null" is skipped, not an empty string; first "null", middle "", last "Lee" gives "
        // Lee" with two leading spaces.
        String fullname = "";
        // Arguments come in the order first, middle, last, prefix, matching speaker columns 8 to
        // 11 as the export branch passes them.
        if (!firstname.equals("null")){
            fullname = firstname;
        }
        if (!middleName.equals("null")){
            fullname += " " + middleName;
        }
        if (!lastName.equals("null")){
            fullname += " " + lastName;
        }
        if (!prefix.equals("null")){
            fullname += " " + prefix;
        }
        return fullname;
    }
}
