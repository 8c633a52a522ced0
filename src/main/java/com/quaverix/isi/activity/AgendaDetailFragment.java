/*
 * Shows one agenda item of the selected event and lets the attendee rate it, keep a note,
 * favourite it, put it in the device calendar and open live questions for it. onCreate reads the
 * agenda id from the arguments and the event id from shared preferences, opens the local database
 * adapters and builds the star listener. onCreateView wires the views and loads the stored rating,
 * note, agenda text, speakers, favourite and calendar state, and onDestroy closes the adapters.
 * Each user action writes the local row keyed by the agenda id; ratings, notes and favourites are
 * also sent out through Utils or HttpRequestService. Calendar state is shared between the icon's
 * tag, the calendar table row and several fields that the dialog listeners write and its OK
 * handler reads.
 */
package com.quaverix.isi.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.AgendaDBAdapter;
import com.quaverix.isi.storage.CalendarDBAdapter;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.RatingNoteDBAdapter;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.storage.SpeakerDBAdapter;
import com.quaverix.isi.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Expects arguments holding the agenda id and a host activity whose Application is
 * AnalyticsApplication; it reads theme color and attendee id from static fields of
 * EventDetailActivity.
 */
public class AgendaDetailFragment extends Fragment {

    /**
     * Column count used only when the speaker list is switched to a grid layout.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Bundle key read in onCreateView to restore the speaker list layout type; when the entry is
     * absent the type falls back to linear.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    /**
     * Layout type currently applied to the speaker list, kept in step by
     * setRecyclerViewLayoutManager.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView recyclerViewSpeaker;
    private RecyclerView.LayoutManager mLayoutManager;
    private Context mContext;
    private String selectedAgendaId;
    private String selectedEventId;
    private TextView textViewAgendaDetailTitle, textViewAgendaDetailEndTime, textViewAgendaDetailStartTime, textViewAgendaDetailVenue, textViewAgendaDetailDescription;
    private ImageView agendaRating1, agendaRating2, agendaRating3, agendaRating4, agendaRating5, favouriteIcon, addToCalender, liveQandAIcon;
    private EditText agendaNote;
    /**
     * Starts as a sentinel meaning the note was neither loaded nor typed, so leaving an untouched
     * field sends and stores nothing. setupNote and the text watcher replace it with real text,
     * which may be an empty string.
     */
    private String noteValue = "com.quaverix.isEmptyValue";
    private FavouriteDBAdapter favouriteDB;
    private AgendaDBAdapter agendaDB;
    private SessionDBAdapter sessionDB;
    private RatingNoteDBAdapter ratingNoteDB;
    private CalendarDBAdapter calendarDB;
    private EventDBAdapter eventDB;
    private SpeakerDBAdapter speakerDB;

    /**
     * Tag values put on the calendar icon; the tag is how the click handler and the permission
     * result tell whether this agenda already has a calendar row.
     */
    private final String noAddedToCalendar = "addToCalendar", addedToCalendar = "addedToCalendar";
    /**
     * Set by the notification checkbox in dialogForCalendar and read by its OK handler.
     */
    private boolean isNotify = false;
    /**
     * Device calendar event id for the open dialog; -1 means none, which is what marks a new
     * entry.
     */
    private long calendarEventId = -1;
    /**
     * Local calendar table row id for the open dialog, -1 until an existing row is loaded.
     */
    private Long calendarEventRowId = -1L;
    /**
     * Holds the text of the checked notify radio button; "0" matches no label, so it turns into 0
     * minutes.
     */
    private String notifySelection = "0";
    /**
     * Container from onCreateView, used only as the parent when inflating the calendar dialog
     * layout so its layout params resolve; the dialog view is not attached to it.
     */
    ViewGroup viewGroup;
    /**
     * True when the event's disabled modules include real-time Q&A; computed once in onCreate and
     * read in onCreateView to hide the live question icon.
     */
    private boolean isDisable = false;

    private Tracker mTracker;

    /**
     * One listener shared by all five star views; it is built in onCreate so it exists when
     * onCreateView attaches it.
     */
    private View.OnClickListener ratingListener;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; the agenda
     * id arrives through the arguments instead.
     */
    public AgendaDetailFragment() {
    }

    /**
     * Section icons collected in onCreateView and tinted together with the theme color.
     */
    ImageView imageViewStartTime, imageViewEndTime, imageViewVenue, imageViewDescription, imageViewRating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for every database adapter, toast and service start in
        // this class.
        mContext = getActivity().getApplicationContext();
        // Needed for onCreateOptionsMenu to be called and the detail menu inflated.
        setHasOptionsMenu(true);
        // The cast requires the app's Application to be AnalyticsApplication; the tracker is used
        // in onResume.
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // The arguments must be present and carry the agenda id; every query below is keyed by it.
        Bundle b = this.getArguments();
        selectedAgendaId = b.getString("com.quaverix.event.selectedAgendaId");
        // The preference file and its key share one string resource; a missing entry gives an
        // empty event id.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPreferences.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
        // All six adapters stay open until onDestroy; the methods below query them without
        // reopening.
        openFavouriteDB();
        openAgendaDB();
        openSessionDB();
        openRatingNoteDB();
        openCalendarDB();
        openSpeakerDB();

        ratingListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rating;
                // Each star's view tag picks its value and the stars are repainted at once; any
                // other tag gives rating "0", which is still submitted and stored.
                switch (v.getTag().toString()) {
                    case "agenda_rate_star_1":
                        setupRating("1");
                        rating = "1";
                        break;
                    case "agenda_rate_star_2":
                        setupRating("2");
                        rating = "2";
                        break;
                    case "agenda_rate_star_3":
                        setupRating("3");
                        rating = "3";
                        break;
                    case "agenda_rate_star_4":
                        setupRating("4");
                        rating = "4";
                        break;
                    case "agenda_rate_star_5":
                        setupRating("5");
                        rating = "5";
                        break;
                    default:
                        rating = "0";
                        break;
                }

                // Sends the rating out first, then mirrors it locally as one rating row per agenda
                // id: update when a row exists, insert when not. Tapping star 3 and then star 4
                // leaves a single row holding "4".
                Utils.SubmitRatings(mContext, "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, "rating_rate", rating);
                Cursor ratingNoteCursor = ratingNoteDB.getAgendaRatingRowByAgendaId(selectedAgendaId);
                if (ratingNoteCursor.moveToFirst()) {
                    ratingNoteDB.updateAgendaRatingRow(ratingNoteCursor.getLong(RatingNoteDBAdapter.COL_ROWID), selectedAgendaId, rating, selectedEventId);
                } else {
                    ratingNoteDB.insertAgendaRatingRow(selectedAgendaId, rating, selectedEventId);
                }
                ratingNoteCursor.close();
            }
        };

        // Runs after the adapters are open and before onCreateView, which reads the flag.
        isDisable = checkIsModuleDisable(selectedEventId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.agenda_detail_fragment, container, false);
        viewGroup = container;

        textViewAgendaDetailTitle = (TextView) rootView.findViewById(R.id.agenda_detail_main_title_tv);
        textViewAgendaDetailStartTime = (TextView) rootView.findViewById(R.id.agenda_detail_main_start_time_tv);
        textViewAgendaDetailEndTime = (TextView) rootView.findViewById(R.id.agenda_detail_main_end_time_tv);
        textViewAgendaDetailVenue = (TextView) rootView.findViewById(R.id.agenda_detail_main_venue_tv);
        textViewAgendaDetailDescription = (TextView) rootView.findViewById(R.id.agenda_detail_description_tv);

        agendaRating1 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_1);
        agendaRating1.setOnClickListener(ratingListener);
        agendaRating2 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_2);
        agendaRating2.setOnClickListener(ratingListener);
        agendaRating3 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_3);
        agendaRating3.setOnClickListener(ratingListener);
        agendaRating4 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_4);
        agendaRating4.setOnClickListener(ratingListener);
        agendaRating5 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_5);
        agendaRating5.setOnClickListener(ratingListener);
        // Paints the stars from the stored rating; it must run after all five star views are found
        // because it sets an image on each.
        setupRating();

        recyclerViewSpeaker = (RecyclerView) rootView.findViewById(R.id.agenda_detail_speaker_rv);
        // This instance is replaced by setRecyclerViewLayoutManager below; the list has no manager
        // yet at that point, so the scroll position it reads stays 0.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // A fresh fragment, or a saved bundle without the key, falls back to the linear list.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        agendaNote = (EditText) rootView.findViewById(R.id.agenda_note_edit_text);
        // Leaving the field saves the note: it is sent out and then stored, replaced or deleted
        // locally. Nothing happens while the value is still the sentinel.
        agendaNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LocalUtil.hideKeyboard(v, mContext);
                    if (!noteValue.equals("com.quaverix.isEmptyValue")) {
                        // Submitted even when the text is empty, so clearing the note is sent out
                        // as an empty value.
                        Utils.SubmitRatings(mContext, "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, "note_string", noteValue);

                        // Non-empty text updates or inserts the single note row for this agenda;
                        // an empty string deletes that row if one exists. A stored note cleared to
                        // "" leaves no note row behind.
                        if (!noteValue.isEmpty()) {
                            Cursor ratingNoteCursor = ratingNoteDB.getAgendaNoteRowByAgendaId(selectedAgendaId);
                            if (ratingNoteCursor.moveToFirst()) {
                                ratingNoteDB.updateAgendaNoteRow(ratingNoteCursor.getLong(RatingNoteDBAdapter.COL_ROWID), selectedAgendaId, noteValue, selectedEventId);
                            } else {
                                ratingNoteDB.insertAgendaNoteRow(selectedAgendaId, noteValue, selectedEventId);
                            }
                            ratingNoteCursor.close();
                        } else {
                            Cursor ratingNoteCursor = ratingNoteDB.getAgendaNoteRowByAgendaId(selectedAgendaId);
                            if (ratingNoteCursor.moveToFirst()) {
                                ratingNoteDB.deleteAgendaNoteRow(ratingNoteCursor.getLong(RatingNoteDBAdapter.COL_ROWID));
                            }
                            ratingNoteCursor.close();
                        }
                    }
                }
            }
        });
        // Keeps noteValue in step with every edit, including the setText in setupNote; it is added
        // before setupNote so the loaded text also passes through it.
        agendaNote.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                noteValue = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The note, agenda text and speaker list all read from adapters opened in onCreate, so
        // these calls rely on that order of lifecycle callbacks.
        setupNote();
        attachData();

        assignSpeaker();

        favouriteIcon = (ImageView) rootView.findViewById(R.id.agenda_detail_favourite_icon);
        // Long press shows a hint toast; returning true consumes the press so the click listener
        // does not also toggle the favourite.
        favouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, getString(R.string.long_click_favourite), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavouriteInfo();
            }
        });
        // Sets the starting favourite image from the local table.
        assignFavourite();

        addToCalender = (ImageView) rootView.findViewById(R.id.agenda_detail_calender_icon);
        addToCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar writes need WRITE_CALENDAR. Without it a request with code 4 is made
                // and onRequestPermissionsResult continues the flow on grant; with it, the icon's
                // tag picks the edit dialog or the new-entry dialog.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                            4);
                } else {
                    if (addToCalender.getTag().equals(addedToCalendar)) {
                        dialogForCalendar(false);
                    } else {
                        dialogForCalendar(true);
                    }
                }
            }
        });
        // Sets the tag the click handler reads; until this runs the icon has no tag.
        setupCalendarIcon();

        liveQandAIcon = (ImageView) rootView.findViewById(R.id.agenda_detail_live_question_icon);
        // With real-time Q&A disabled for the event the icon is removed from layout and never gets
        // a listener.
        if (isDisable) {
            liveQandAIcon.setVisibility(View.GONE);
        } else {
            liveQandAIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens live questions for this agenda, passing the agenda id as the session
                    // id with type "agenda". The transaction replaces the activity's detail
                    // container and is added to the back stack, so back returns to this page.
                    Fragment fragment = new LiveQuestionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.event.selectedSessionId", selectedAgendaId);
                    bundle.putString("type", "agenda");
                    bundle.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    fragment.setArguments(bundle);

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }

        imageViewStartTime = (ImageView) rootView.findViewById(R.id.agenda_detail_start_time_image);
        imageViewEndTime = (ImageView) rootView.findViewById(R.id.agenda_detail_end_time_image);
        imageViewVenue = (ImageView) rootView.findViewById(R.id.agenda_detail_venue_image);
        imageViewDescription = (ImageView) rootView.findViewById(R.id.agenda_detail_description_image);
        imageViewRating = (ImageView) rootView.findViewById(R.id.agenda_detail_rating_image);
        ImageView imageViewSpeaker = (ImageView) rootView.findViewById(R.id.agenda_detail_speaker_image);

        // Nine icons, the action icons included, are handed with the theme color to
        // Utils.SetupStaticImageColor; the favourite, calendar and star icons also get their own
        // tint in their setup methods.
        ArrayList<ImageView> imageViewArrayList = new ArrayList<ImageView>();
        imageViewArrayList.add(imageViewStartTime);
        imageViewArrayList.add(imageViewEndTime);
        imageViewArrayList.add(imageViewVenue);
        imageViewArrayList.add(imageViewDescription);
        imageViewArrayList.add(imageViewSpeaker);
        imageViewArrayList.add(imageViewRating);
        imageViewArrayList.add(liveQandAIcon);
        imageViewArrayList.add(favouriteIcon);
        imageViewArrayList.add(addToCalender);

        Utils.SetupStaticImageColor(imageViewArrayList, EventDetailActivity.themeColor, mContext);

        return rootView;
    }

    /**
     * Swaps the speaker list's layout manager while keeping the first fully visible item in view.
     */
    public void setRecyclerViewLayoutManager(AgendaDetailFragment.LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewSpeaker.getLayoutManager() != null) {
            // The cast covers both manager types because GridLayoutManager extends
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerViewSpeaker.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Any type other than grid, the default branch included, ends as a linear list.
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = AgendaDetailFragment.LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = AgendaDetailFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = AgendaDetailFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewSpeaker.setLayoutManager(mLayoutManager);
        recyclerViewSpeaker.scrollToPosition(scrollPosition);
    }

    /**
     * Builds the speaker list for this agenda by following each agenda-speaker link row to its
     * speaker row, then sizes the list by hand. Link rows whose speaker id finds no row are
     * skipped.
     */
    private void assignSpeaker() {
        final ArrayList<LocalVariable.speakerObj> speakerObjToSpeakers = new ArrayList<>();

        Cursor cursor = agendaDB.getAgendaSpeakerRowByAgendaId(selectedAgendaId);
        if (cursor.moveToFirst()) {
            do {
                Cursor speakerCursor = speakerDB.getSpeakerRowBySpeakerId(cursor.getLong(AgendaDBAdapter.COL_AGENDA_SPEAKER_SPEAKER_ID));

                if (speakerCursor.moveToFirst()) {
                    // Columns are read by position. speakerName starts from column 8 and each
                    // non-blank name part is appended with a leading space, the text "null"
                    // counting as blank. With column 8 "null", first "A", middle "" and last "B"
                    // the result is " A B", leading space included.
                    String speakerName = speakerCursor.getString(8);
                    String firstName = speakerCursor.getString(9);
                    String middleName = speakerCursor.getString(10);
                    String lastName = speakerCursor.getString(11);

                    if (speakerName.equals("") || speakerName.equals("null")) {
                        speakerName = "";
                    }

                    if (!firstName.equals("") && !firstName.equals("null")) {
                        speakerName += " " + firstName;
                    }

                    if (!middleName.equals("") && !middleName.equals("null")) {
                        speakerName += " " + middleName;
                    }

                    if (!lastName.equals("") && !lastName.equals("null")) {
                        speakerName += " " + lastName;
                    }

                    String speakerBioCompany = speakerCursor.getString(15);
                    String speakerImage = speakerCursor.getString(18);
                    long rowId = speakerCursor.getLong(1);
                    String speakerProfile = speakerCursor.getString(24);

                    speakerObjToSpeakers.add(new LocalVariable.speakerObj(firstName, middleName, lastName, speakerName, speakerBioCompany, speakerImage, rowId, speakerProfile));
                }

                // The speaker cursor is closed on each pass, whether or not it held a row.
                speakerCursor.close();
            } while (cursor.moveToNext());
        }
        cursor.close();

        SessionSpeakerAdapter sessionSpeakerAdapter = new SessionSpeakerAdapter(speakerObjToSpeakers, selectedEventId, getActivity());
        // The list height is fixed in pixels from the display height and the speaker count: up to
        // 1024 px tall gives 75 per speaker, up to 1280 gives 120, taller gives 150. Three
        // speakers on a 1280 px display give 360 px; no speakers give 1 px.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int height = point.y;
        int size;

        if (speakerObjToSpeakers.size() > 0) {
            if (height <= 1024) {
                size = speakerObjToSpeakers.size() * 75;
            } else if (height <= 1280) {
                size = speakerObjToSpeakers.size() * 120;
            } else {
                size = speakerObjToSpeakers.size() * 150;
            }
        } else {
            size = 1;
        }

        // The height is written into the existing layout params before the adapter is attached.
        recyclerViewSpeaker.getLayoutParams().height = size;
        recyclerViewSpeaker.setAdapter(sessionSpeakerAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 4 matches the calendar permission request made by the calendar icon's click. On
        // grant it opens the same dialog the click would have; on denial or a cancelled request it
        // shows a toast.
        switch (requestCode) {
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (addToCalender.getTag().equals(addedToCalendar)) {
                        dialogForCalendar(false);
                    } else {
                        dialogForCalendar(true);
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.no_permission_granted), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the superclass state is saved.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view hit is sent on every resume, not only on first display.
        mTracker.setScreenName("AgendaDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the six adapters opened in onCreate; the event adapter is opened and closed
        // inside checkIsModuleDisable.
        closeFavouriteDB();
        closeAgendaDB();
        closeSessionDB();
        closeRatingNoteDB();
        closeCalendarDB();
        closeSpeakerDB();
    }

    /**
     * Each open method creates a fresh adapter on the application context and opens it; each close
     * method expects its matching open to have run.
     */
    private void openFavouriteDB() {
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
    }

    private void closeFavouriteDB() {
        favouriteDB.close();
    }

    private void openAgendaDB() {
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
    }

    private void closeAgendaDB() {
        agendaDB.close();
    }

    private void openSessionDB() {
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
    }

    private void closeSessionDB() {
        sessionDB.close();
    }

    private void openRatingNoteDB() {
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();
    }

    private void closeRatingNoteDB() {
        ratingNoteDB.close();
    }

    private void openCalendarDB() {
        calendarDB = new CalendarDBAdapter(mContext);
        calendarDB.open();
    }

    private void closeCalendarDB() {
        calendarDB.close();
    }

    private void openSpeakerDB() {
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
    }

    private void closeSpeakerDB() {
        speakerDB.close();
    }

    /**
     * Fills the title, start and end times, venue and description from the agenda row for this id.
     */
    private void attachData() {
        Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(selectedAgendaId);

        textViewAgendaDetailTitle.setText(agendaCursor.getString(AgendaDBAdapter.COL_AGENDA_TITLE));

        // A field holding the text "null" or nothing is shown through the same format resource
        // with the empty_string resource in place of the value.
        if (!agendaCursor.getString(AgendaDBAdapter.COL_START_DATE_TIME).equals("null") && !agendaCursor.getString(AgendaDBAdapter.COL_START_DATE_TIME).equals("")) {
            textViewAgendaDetailStartTime.setText(getResources().getString(R.string.agenda_start_time, agendaCursor.getString(AgendaDBAdapter.COL_START_DATE_TIME)));
        } else {
            textViewAgendaDetailStartTime.setText(getResources().getString(R.string.agenda_start_time, getResources().getString(R.string.empty_string)));
        }

        if (!agendaCursor.getString(AgendaDBAdapter.COL_END_DATE_TIME).equals("null") && !agendaCursor.getString(AgendaDBAdapter.COL_END_DATE_TIME).equals("")) {
            textViewAgendaDetailEndTime.setText(getResources().getString(R.string.agenda_end_time, agendaCursor.getString(AgendaDBAdapter.COL_END_DATE_TIME)));
        } else {
            textViewAgendaDetailEndTime.setText(getResources().getString(R.string.agenda_end_time, getResources().getString(R.string.empty_string)));
        }

        if (!agendaCursor.getString(AgendaDBAdapter.COL_LOCATION).equals("null") && !agendaCursor.getString(AgendaDBAdapter.COL_LOCATION).equals("")) {
            textViewAgendaDetailVenue.setText(getResources().getString(R.string.agenda_venue, agendaCursor.getString(AgendaDBAdapter.COL_LOCATION)));
        } else {
            textViewAgendaDetailVenue.setText(getResources().getString(R.string.agenda_venue, getResources().getString(R.string.empty_string)));
        }

        if (!agendaCursor.getString(AgendaDBAdapter.COL_AGENDA_DESCRIPTION).equals("null") && !agendaCursor.getString(AgendaDBAdapter.COL_AGENDA_DESCRIPTION).equals("")) {
            // The description is rendered as HTML and given LinkMovementMethod so links inside it
            // respond to taps.
            textViewAgendaDetailDescription.setText(Html.fromHtml(agendaCursor.getString(AgendaDBAdapter.COL_AGENDA_DESCRIPTION)));
            textViewAgendaDetailDescription.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textViewAgendaDetailDescription.setText(getResources().getString(R.string.empty_string));
        }

        agendaCursor.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_detail_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled, so no selection is passed on to other handlers.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Reads the stored rating for this agenda and repaints the stars; no row, or any value outside
     * "1" to "5", goes through setupRating("0").
     */
    private void setupRating() {
        Cursor agendaRatingCursor = ratingNoteDB.getAgendaRatingRowByAgendaId(selectedAgendaId);
        boolean moveFirst = agendaRatingCursor.moveToFirst();
        if (moveFirst) {
            String agendaRatingValue = agendaRatingCursor.getString(RatingNoteDBAdapter.COL_VALUE);
            switch (agendaRatingValue) {
                case "1":
                    setupRating("1");
                    break;
                case "2":
                    setupRating("2");
                    break;
                case "3":
                    setupRating("3");
                    break;
                case "4":
                    setupRating("4");
                    break;
                case "5":
                    setupRating("5");
                    break;
                default:
                    setupRating("0");
                    break;
            }
        } else {
            setupRating("0");
        }

        agendaRatingCursor.close();
    }

    /**
     * Loads a stored note into the field; with no row, noteValue stays the sentinel.
     */
    private void setupNote() {
        Cursor agendaNoteCursor = ratingNoteDB.getAgendaNoteRowByAgendaId(selectedAgendaId);
        if (agendaNoteCursor.moveToFirst()) {
            noteValue = agendaNoteCursor.getString(RatingNoteDBAdapter.COL_VALUE);
            agendaNote.setText(noteValue);
        }
        agendaNoteCursor.close();
    }

    /**
     * Fills the first N stars and empties the rest for N from "1" to "5". "0" matches no case, so
     * the images are left as they are and only the tint below applies.
     */
    private void setupRating(String rating) {
        switch (rating) {
            case "1":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star);
                agendaRating3.setImageResource(R.drawable.star);
                agendaRating4.setImageResource(R.drawable.star);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "2":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star);
                agendaRating4.setImageResource(R.drawable.star);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "3":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star_filled);
                agendaRating4.setImageResource(R.drawable.star);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "4":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star_filled);
                agendaRating4.setImageResource(R.drawable.star_filled);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "5":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star_filled);
                agendaRating4.setImageResource(R.drawable.star_filled);
                agendaRating5.setImageResource(R.drawable.star_filled);
                break;
        }

        // The tint is applied only when the theme color is not the text "null"; Color.parseColor
        // throws IllegalArgumentException for other text it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            agendaRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Shows the added image when a favourite row exists for this agenda and the removed image when
     * none does.
     */
    private void assignFavourite() {

        Cursor agendaFavCursor = favouriteDB.getAgendaFavRowByAgendaId(selectedAgendaId);
        if (agendaFavCursor.getCount() == 0) {
            favouriteIcon.setImageResource(R.drawable.favourite_removed);
        } else {
            favouriteIcon.setImageResource(R.drawable.favourite_added);
        }
        agendaFavCursor.close();

        if (!EventDetailActivity.themeColor.equals("null")) {
            favouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Toggles the favourite from the current row count: none adds a row, any count removes the
     * rows for the agenda id. Each path animates the icon, shows a toast and sends the matching
     * add or remove through submitFavoriteInfo.
     */
    private void saveFavouriteInfo() {

        Cursor agendaFavCursor = favouriteDB.getAgendaFavRowByAgendaId(selectedAgendaId);

        if (agendaFavCursor.getCount() == 0) {
            Utils.ImageViewAnimatedChange(mContext, favouriteIcon, ContextCompat.getDrawable(mContext, R.drawable.favourite_added));
            favouriteDB.insertAgendaFavRow(selectedAgendaId, selectedEventId);
            Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
            submitFavoriteInfo("add", "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, mContext);
        } else {
            Utils.ImageViewAnimatedChange(mContext, favouriteIcon, ContextCompat.getDrawable(mContext, R.drawable.favourite_removed));
            favouriteDB.deleteAgendaFavRowByAgendaId(selectedAgendaId);
            Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
            submitFavoriteInfo("remove", "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, mContext);
        }
        agendaFavCursor.close();
    }

    /**
     * Sets the calendar icon image and tag from whether a calendar row exists for this agenda.
     */
    private void setupCalendarIcon() {
        Cursor calendarCursor = calendarDB.getAgendaRowByAgendaId(selectedAgendaId);
        if (calendarCursor.getCount() == 0) {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
            addToCalender.setTag(noAddedToCalendar);
        } else {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
            addToCalender.setTag(addedToCalendar);
        }
        calendarCursor.close();

        if (!EventDetailActivity.themeColor.equals("null")) {
            addToCalender.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Builds the calendar dialog. True prefills the agenda title and keeps delete disabled; false
     * loads the stored device event id, row id, title, notify flag and minutes from the calendar
     * row.
     */
    private void dialogForCalendar(final Boolean newAddToCalendar) {
        // These fields are shared with the listeners and OK handler below, so each dialog starts
        // with no event, no notification and no selection.
        calendarEventId = -1;
        calendarEventRowId = -1L;
        isNotify = false;
        notifySelection = "0";
        Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(selectedAgendaId);
        Cursor calendarCursor = calendarDB.getAgendaRowByAgendaId(selectedAgendaId);
        // Agenda values are copied into finals before the cursor closes, because the OK handler
        // runs later.
        final String eventTitle = agendaCursor.getString(AgendaDBAdapter.COL_AGENDA_TITLE);
        final String agendaStartTime = agendaCursor.getString(AgendaDBAdapter.COL_START_DATE_TIME);
        final String agendaEndTime = agendaCursor.getString(AgendaDBAdapter.COL_END_DATE_TIME);
        final String agendaVenue = agendaCursor.getString(AgendaDBAdapter.COL_LOCATION);
        agendaCursor.close();

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.popup_calendar_layout, viewGroup, false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);

        // Stores the text of whichever notify radio button becomes checked; the OK handler and
        // addAgendaToCalendar turn that text into minutes.
        CompoundButton.OnCheckedChangeListener radioButtonCheck = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    notifySelection = buttonView.getText().toString();
                }
            }
        };

        final EditText calendarEventTitle = (EditText) promptsView.findViewById(R.id.calendar_event_title);
        final CheckBox notificationCheckBox = (CheckBox) promptsView.findViewById(R.id.calendar_add_notification_checkbox);
        final RadioButton notification5min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_5min);
        notification5min.setOnCheckedChangeListener(radioButtonCheck);
        final RadioButton notification10min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_10min);
        notification10min.setOnCheckedChangeListener(radioButtonCheck);
        final RadioButton notification20min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_20min);
        notification20min.setOnCheckedChangeListener(radioButtonCheck);
        final RadioButton notification30min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_30min);
        notification30min.setOnCheckedChangeListener(radioButtonCheck);

        if (newAddToCalendar) {
            calendarEventTitle.setText(eventTitle);
        } else {
            // Columns by position: 1 is the device event id, 0 the local row id, 4 the title, 5
            // the notify flag as text and 6 the minutes.
            calendarEventId = calendarCursor.getLong(1);
            calendarEventRowId = calendarCursor.getLong(0);
            String calendarTitle = calendarCursor.getString(4);
            String isNotify = calendarCursor.getString(5);
            final int notificationValue = calendarCursor.getInt(6);

            calendarEventTitle.setText(calendarTitle);
            if (isNotify.equals("true")) {
                // The checkbox listener is attached later, so keep the flag in sync here.
                AgendaDetailFragment.this.isNotify = true;
                notificationCheckBox.setChecked(true);
                notification5min.setEnabled(true);
                notification10min.setEnabled(true);
                notification20min.setEnabled(true);
                notification30min.setEnabled(true);
            }

            // Checking a radio here fires radioButtonCheck, already attached, so notifySelection
            // takes that button's text. A stored value other than 5, 10, 20 or 30 checks none and
            // leaves it "0".
            switch (notificationValue) {
                case 5:
                    notification5min.setChecked(true);
                    break;
                case 10:
                    notification10min.setChecked(true);
                    break;
                case 20:
                    notification20min.setChecked(true);
                    break;
                case 30:
                    notification30min.setChecked(true);
                    break;
            }
        }


        calendarCursor.close();

        // Ticking enables the four radio buttons and sets isNotify; unticking disables them and
        // clears it, while the last radio text stays in notifySelection.
        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isNotify = true;
                    notification5min.setEnabled(true);
                    notification10min.setEnabled(true);
                    notification20min.setEnabled(true);
                    notification30min.setEnabled(true);
                } else {
                    isNotify = false;
                    notification5min.setEnabled(false);
                    notification10min.setEnabled(false);
                    notification20min.setEnabled(false);
                    notification30min.setEnabled(false);
                }
            }
        });

        // Not cancelable, so only the three buttons close it.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // New entries go to addAgendaToCalendar with calendarEventId still
                                // -1. Edits map the selected text to minutes, "20 minutes before"
                                // giving 20 and any other text 0, then update the device event and
                                // the local row under the ids read when the dialog opened.
                                if (newAddToCalendar) {
                                    addAgendaToCalendar(calendarEventId, calendarEventTitle.getText().toString(), agendaStartTime, agendaEndTime, agendaVenue, isNotify, notifySelection);
                                } else {
                                    String notify = "false";

                                    if (isNotify) {
                                        notify = "true";
                                    }

                                    int time = 0;
                                    switch (notifySelection) {
                                        case "5 minutes before":
                                            time = 5;
                                            break;
                                        case "10 minutes before":
                                            time = 10;
                                            break;
                                        case "20 minutes before":
                                            time = 20;
                                            break;
                                        case "30 minutes before":
                                            time = 30;
                                            break;
                                    }

                                    LocalUtil.updateAgendaToCalender(calendarEventId, calendarEventTitle.getText().toString(), isNotify, time, mContext);
                                    calendarDB.updateAgendaRow(calendarEventRowId, calendarEventId, selectedAgendaId, selectedEventId, calendarEventTitle.getText().toString(), notify, time);
                                }
                            }
                        }).setNeutralButton("delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Removes the device event, resets the icon and tag to not-added and drops the
                // local row for the agenda.
                LocalUtil.deleteCalendarEvent(calendarEventId, mContext);
                addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
                addToCalender.setTag(noAddedToCalendar);
                calendarDB.deleteAgendaRowByAgendaId(selectedAgendaId);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // getButton only returns the button once the dialog is shown, so the enable state is set
        // after show; a new entry has no event to delete.
        if (newAddToCalendar) {
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
        } else {
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
        }
    }

    /**
     * The parameters shadow the fields of the same name and carry the values read at OK time.
     */
    private void addAgendaToCalendar(long calendarEventId, String title, String startTime, String endTime, String venue, boolean isNotify, String notifySelection) {
        long startMillis = 0, endMillis = 0;

        // Times are parsed with this pattern in the default time zone; an unparsable time is
        // logged and leaves its millis at 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        try {
            Date date = sdf.parse(startTime);
            startMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            Date date = sdf.parse(endTime);
            endMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Same label-to-minutes mapping as the edit path; text matching no label gives 0.
        int time = 0;

        switch (notifySelection) {
            case "5 minutes before":
                time = 5;
                break;
            case "10 minutes before":
                time = 10;
                break;
            case "20 minutes before":
                time = 20;
                break;
            case "30 minutes before":
                time = 30;
                break;
        }

        ContentResolver cr = mContext.getContentResolver();

        // Stored as the text "true" or "false", the same form the edit dialog reads back from the
        // calendar row.
        String notify = "false";

        if (isNotify) {
            notify = "true";
        }

        // Only inserts when no calendar event id was carried in; dialogForCalendar always passes
        // -1 for a new add. The returned event id is stored locally so later edits and deletes can
        // address the device event; -1 back means no calendar took it, and nothing is marked.
        if (calendarEventId == -1) {
            long eventId = LocalUtil.addEventToCalender(cr, title, "", venue, 1, startMillis, endMillis, isNotify, time, false);
            if (eventId == -1) return;
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
            addToCalender.setTag(addedToCalendar);
            calendarDB.insertAgendaRow(eventId, selectedAgendaId, selectedEventId, title, notify, time);
        }
    }

    /**
     * Static so any caller with a context can use it: packs the action, type, target id and
     * attendee id into an intent with action add_remove_event_favorite and starts
     * HttpRequestService; nothing here waits for a result.
     */
    public static void submitFavoriteInfo(String action, String type, String targetId, String attendeeId, Context context) {
        Intent intent = new Intent(context, HttpRequestService.class);
        intent.setAction("add_remove_event_favorite");
        intent.putExtra("action", action);
        intent.putExtra("type", type);
        intent.putExtra("target_id", targetId);
        intent.putExtra("attendee_id", attendeeId);
        context.startService(intent);
    }

    /**
     * Opens its own event adapter, scans the event's disabled-module rows and stops at the first
     * whose column 3 equals "Real Time Q&A", returning true; no matching row gives false. The
     * adapter is closed before returning.
     */
    private boolean checkIsModuleDisable(String eventId) {
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor cursor = eventDB.getDisableModuleRowByEventId(eventId);
        boolean isDisable = false;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(3).equals("Real Time Q&A")) {
                    isDisable = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        eventDB.close();

        return isDisable;
    }

    /**
     * An enum, so it is Serializable and can be read from a Bundle under KEY_LAYOUT_MANAGER.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
}
