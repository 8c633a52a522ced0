/*
 * Shows one agenda item read from local storage (title, start and end times, venue and an HTML
 * description) and lets the user keep a note, toggle a favourite and add or remove the item from
 * the itinerary. onCreate reads the ids from the arguments and loads any saved note before the
 * view exists. onCreateView then binds the views, sets the speaker list layout, wires listeners in
 * setupUI and fills the fields in attachData. The note text lives in noteValue, which the text
 * watcher updates on each edit and the focus listener writes back when the field loses focus. The
 * favourite and itinerary icons are each drawn from a database lookup and flipped on click by a
 * lookup followed by an insert or a delete.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage_v2.AgendaDBAdapter_v2;
import com.quaverix.isi.storage_v2.FavouriteDBAdapter_v2;
import com.quaverix.isi.storage_v2.ItineraryDBAdapter_v2;
import com.quaverix.isi.storage_v2.RatingNoteDBAdapter_v2;
import com.quaverix.isi.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class AgendaDetailFragment extends Fragment {
    ViewGroup viewGroup;

    private TextView textViewAgendaDetailTitle;
    private TextView textViewAgendaDetailStartTime;
    private TextView textViewAgendaDetailEndTime;
    private TextView textViewAgendaDetailVenue;
    private TextView textViewAgendaDetailDescription;
    private ImageView favouriteIcon;
    private ImageView addToCalender;
    private ImageView liveQandAIcon;


    /**
     * Filled by attachData from the agenda row; saveItineraryInfo later copies its name and dates,
     * so it holds real values only after onCreateView has run.
     */
    LocalVariable_V2.agendaObj agendaObj;
    /**
     * Application context, used for the database adapters, toasts and resources; it must be set
     * first in onCreate because getStoredNote opens a database with it.
     */
    private Context mContext;

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    private String agendaID;
    private String eventID;
    /**
     * Comes from the "object" argument; its id is stored with each new favourite row.
     */
    LocalVariable_V2.eventMenuObj eventMenuObj;


    private RecyclerView recyclerViewSpeaker;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Restored from the saved state bundle under KEY_LAYOUT_MANAGER when present, otherwise set to
     * the linear list.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView.LayoutManager mLayoutManager;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;

    ImageView imageViewStartTime,
            imageViewEndTime,
            imageViewVenue,
            imageViewRating,
            imageViewSpeaker,
            imageViewDescription;
    private EditText agendaNote;
    /**
     * Current note text. It holds the sentinel string set in getStoredNote while no note has been
     * loaded or typed, and every read compares against that sentinel to skip showing or saving.
     */
    String noteValue;

    private WebView webViewDescription;
    /**
     * When true the live Q&A icon is hidden instead of receiving a click listener.
     */
    private boolean isLiveQADisable = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AgendaDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        // Argument keys are case-sensitive: the agenda id arrives as "agendaID" but the event id
        // as "eventId", so a caller must use these exact keys.
        agendaID = arguments.getString("agendaID");
        eventID = arguments.getString("eventId");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) arguments.getSerializable("object");
        // Runs before the view is built so that setupUI can prefill the note field.
        getStoredNote();
        // Created empty here and populated by attachData.
        agendaObj = new LocalVariable_V2.agendaObj();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.agenda_detail_fragment, container, false);
        viewGroup = container;
        textViewAgendaDetailTitle = (TextView) rootView.findViewById(R.id.agenda_detail_main_title_tv);
        textViewAgendaDetailStartTime = (TextView) rootView.findViewById(R.id.agenda_detail_main_start_time_tv);
        textViewAgendaDetailEndTime = (TextView) rootView.findViewById(R.id.agenda_detail_main_end_time_tv);
        textViewAgendaDetailVenue = (TextView) rootView.findViewById(R.id.agenda_detail_main_venue_tv);
        textViewAgendaDetailDescription = (TextView) rootView.findViewById(R.id.agenda_detail_description_tv);
        webViewDescription = (WebView) rootView.findViewById(R.id.agenda_detail_description_wv);
        agendaNote = (EditText) rootView.findViewById(R.id.agenda_note_edit_text);
        recyclerViewSpeaker = (RecyclerView) rootView.findViewById(R.id.agenda_detail_speaker_rv);
        favouriteIcon = (ImageView) rootView.findViewById(R.id.agenda_detail_favourite_icon);
        addToCalender = (ImageView) rootView.findViewById(R.id.agenda_detail_calender_icon);
        liveQandAIcon = (ImageView) rootView.findViewById(R.id.agenda_detail_live_question_icon);

        imageViewStartTime = (ImageView) rootView.findViewById(R.id.agenda_detail_start_time_image);
        imageViewEndTime = (ImageView) rootView.findViewById(R.id.agenda_detail_end_time_image);
        imageViewVenue = (ImageView) rootView.findViewById(R.id.agenda_detail_venue_image);
        imageViewDescription = (ImageView) rootView.findViewById(R.id.agenda_detail_description_image);
        imageViewRating = (ImageView) rootView.findViewById(R.id.agenda_detail_rating_image);
        imageViewSpeaker = (ImageView) rootView.findViewById(R.id.agenda_detail_speaker_image);

        // Overwritten by setRecyclerViewLayoutManager below, which builds the manager that is
        // actually attached.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // On first creation there is no saved state, so the linear list is used.
        if(mCurrentLayoutManagerType==null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        setupUI(savedInstanceState);
        attachData();
        return rootView;
    }

    /**
     * Swaps the speaker list between a single-column list and a SPAN_COUNT-column grid while
     * keeping the first fully visible item in view.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (recyclerViewSpeaker.getLayoutManager() != null) {
            // The cast holds for both choices because GridLayoutManager extends
            // LinearLayoutManager. On the first call from onCreateView no manager is attached yet,
            // so the position stays 0.
            scrollPosition = ((LinearLayoutManager) recyclerViewSpeaker.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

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
        recyclerViewSpeaker.setLayoutManager(mLayoutManager);
        recyclerViewSpeaker.scrollToPosition(scrollPosition);
    }

    /**
     * Wires the note, favourite, itinerary and Q&A controls and tints the static icons. It must
     * run after the views are bound and after getStoredNote has set noteValue.
     */
    private void setupUI(Bundle savedInstanceState) {
        // Only a stored note is shown; the sentinel leaves the field empty.
        if (!noteValue.equals("com.quaverix.isi_v2.isEmptyValue")) agendaNote.setText(noteValue);
        agendaNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The note is saved on focus loss rather than on each keystroke. If nothing was
                // typed and no note existed, the sentinel blocks the write.
                if (!hasFocus) {
                    LocalUtil.hideKeyboard(v, mContext);
                    if (!noteValue.equals("com.quaverix.isi_v2.isEmptyValue"))
                        storeAgendaNote(noteValue);
                }
            }
        });

        agendaNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Each edit replaces noteValue with the whole text, so clearing the field stores
                // an empty string rather than the sentinel.
                noteValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        favouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext,getString(R.string.long_click_favourite), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the click listener does not run when
                // the press is released.
                return true;
            }
        });
        //Set onClick Listener to favourite icon and add to calender icon
        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavouriteInfo();
            }
        });
        // Sets the starting heart icon from the stored favourite state.
        assignFavourite();
        addToCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveItineraryInfo();
            }
        });
        // Sets the starting calendar icon from the stored itinerary state.
        assignCalendar();
        if (isLiveQADisable) {
            liveQandAIcon.setVisibility(View.GONE);
        } else {
            liveQandAIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // Every icon listed here, including the three action icons, receives the tint from
        // EventDetailActivity.themeColor.
        ArrayList<ImageView> images = new ArrayList<ImageView>();
        images.add(imageViewStartTime);
        images.add(imageViewEndTime);
        images.add(imageViewVenue);
        images.add(imageViewDescription);
        images.add(imageViewSpeaker);
        images.add(imageViewRating);
        images.add(liveQandAIcon);
        images.add(favouriteIcon);
        images.add(addToCalender);
        Utils.SetupStaticImageColor(images, EventDetailActivity.themeColor, mContext);
    }

    /**
     * Inserts or updates the note. The lookup is by agenda id alone, and the first column of a
     * found row is taken as the row id for the update; otherwise a new row is inserted together
     * with the event id.
     */
    private void storeAgendaNote(String note) {
        RatingNoteDBAdapter_v2 db = new RatingNoteDBAdapter_v2(mContext);
        db.open();

        Cursor cursor = db.getAgendaNoteRowByAgendaId(agendaID);
        if (cursor.moveToFirst()) {
            long idd = cursor.getLong(0);
            db.updateAgendaNoteRow(idd, agendaID, note, eventID);
        } else {
            db.insertAgendaNoteRow(agendaID, note, eventID);
        }
        cursor.close();
        db.close();
    }

    /**
     * Loads the saved note for this agenda and event pair into noteValue, leaving the sentinel
     * when no row matches. It is called from onCreate, so mContext and both ids must already be
     * set.
     */
    private void getStoredNote() {
        noteValue = "com.quaverix.isi_v2.isEmptyValue";

        RatingNoteDBAdapter_v2 db = new RatingNoteDBAdapter_v2(mContext);
        db.open();
        Cursor cursor = db.getAgendaNoteRowByAgendaIdEventId(agendaID, eventID);
        if (cursor.moveToFirst()) {
            noteValue = cursor.getString(RatingNoteDBAdapter_v2.COL_AGENDA_NOTE_VALUE);
        }
        cursor.close();
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the agenda row for agendaID and fills both agendaObj and the detail views. If no row
     * exists, the views keep their layout defaults and agendaObj stays empty.
     */
    private void attachData() {
        AgendaDBAdapter_v2 db = new AgendaDBAdapter_v2(mContext);
        db.open();
        Cursor cursor = db.getAgendaEByAgendaId(agendaID);
        if (cursor.moveToFirst()) {
            agendaObj.setName(cursor.getString(AgendaDBAdapter_v2.COL_NAME));
            agendaObj.setFromDate(cursor.getString(AgendaDBAdapter_v2.COL_START_DATE_TIME));
            agendaObj.setEndDate(cursor.getString(AgendaDBAdapter_v2.COL_END_DATE_TIME));
            agendaObj.setDescription(cursor.getString(AgendaDBAdapter_v2.COL_DESCRIPTION));
            agendaObj.setParentID(cursor.getString(AgendaDBAdapter_v2.COL_PARENT));
            agendaObj.setEventID(eventID);
            agendaObj.setAgendaID(agendaID);

            textViewAgendaDetailTitle.setText(cursor.getString(AgendaDBAdapter_v2.COL_NAME));
            // The literal text "null" and the empty string both count as missing. For example, a
            // start value of "null" shows the start label filled with the empty_string resource.
            if (!cursor.getString(AgendaDBAdapter_v2.COL_START_DATE_TIME).equals("null") && !cursor.getString(AgendaDBAdapter_v2.COL_START_DATE_TIME).equals("")) {
                textViewAgendaDetailStartTime.setText(mContext.getString(R.string.agenda_start_time, cursor.getString(AgendaDBAdapter_v2.COL_START_DATE_TIME)));
            } else {
                textViewAgendaDetailStartTime.setText(mContext.getString(R.string.agenda_start_time, mContext.getResources().getString(R.string.empty_string)));
            }

            if (!cursor.getString(AgendaDBAdapter_v2.COL_END_DATE_TIME).equals("null") && !cursor.getString(AgendaDBAdapter_v2.COL_END_DATE_TIME).equals("")) {
                textViewAgendaDetailEndTime.setText(mContext.getString(R.string.agenda_end_time, cursor.getString(AgendaDBAdapter_v2.COL_END_DATE_TIME)));
            } else {
                textViewAgendaDetailEndTime.setText(mContext.getString(R.string.agenda_end_time, mContext.getResources().getString(R.string.empty_string)));
            }

            if (!cursor.getString(AgendaDBAdapter_v2.COL_LOCATION).equals("null") && !cursor.getString(AgendaDBAdapter_v2.COL_LOCATION).equals("")) {
                textViewAgendaDetailVenue.setText(cursor.getString(AgendaDBAdapter_v2.COL_LOCATION));
            } else {
                textViewAgendaDetailVenue.setText(mContext.getResources().getString(R.string.empty_string));
            }

            if (!cursor.getString(AgendaDBAdapter_v2.COL_DESCRIPTION).equals("null") && !cursor.getString(AgendaDBAdapter_v2.COL_DESCRIPTION).equals("")) {
                // Html.fromHtml turns the tags into styled spans, and LinkMovementMethod makes the
                // resulting links tappable.
                textViewAgendaDetailDescription.setText(Html.fromHtml(cursor.getString(AgendaDBAdapter_v2.COL_DESCRIPTION)));
                textViewAgendaDetailDescription.setMovementMethod(LinkMovementMethod.getInstance());
                webViewDescription.setVisibility(View.VISIBLE);
                String mimeType = "text/html; charset=utf-8";
                String encoding = "base64";
                // The same description is also loaded into the WebView. Encoding the UTF-8 bytes
                // as base64 and passing "base64" makes loadData decode them, so characters such as
                // '#' or '%' in the HTML are not read as URL escapes; agendaObj.description was
                // set from the same column above.
                webViewDescription.loadData(Base64.encodeToString(agendaObj.description.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), mimeType, encoding);
            } else {
                textViewAgendaDetailDescription.setText(getResources().getString(R.string.empty_string));
                // Without a description, the WebView is removed from the layout.
                webViewDescription.setVisibility(View.GONE);
            }
        }
        cursor.close();
        db.close();
    }

    private void assignSpeaker() {

    }

    /**
     * Shows the filled or empty favourite icon depending on whether a favourite row exists for
     * this agenda id.
     */
    private void assignFavourite() {

        FavouriteDBAdapter_v2 db = new FavouriteDBAdapter_v2(mContext);
        db.open();

        Cursor cursor = db.getAgendaFavRowByAgendaId(agendaID);
        if (cursor.moveToFirst()) {
            favouriteIcon.setImageResource(R.drawable.favourite_added);
        } else {
            favouriteIcon.setImageResource(R.drawable.favourite_removed);
        }

        cursor.close();
        db.close();
    }

    /**
     * Toggles the favourite: an existing row for this agenda id is deleted, otherwise a row is
     * inserted. The icon animates to the matching state and a toast confirms the change.
     */
    private void saveFavouriteInfo() {
        FavouriteDBAdapter_v2 db = new FavouriteDBAdapter_v2(mContext);
        db.open();

        Cursor cursor = db.getAgendaFavRowByAgendaId(agendaID);
        if (cursor.moveToFirst()) {
            //Remove
            db.deleteAgendaFavRowByAgendaId(agendaID);
            Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
            Utils.ImageViewAnimatedChange(mContext, favouriteIcon,
                    ContextCompat.getDrawable(mContext, R.drawable.favourite_removed));
        } else {
            //add
            db.insertAgendaFavRow(agendaID, eventID, eventMenuObj.id);
            Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
            Utils.ImageViewAnimatedChange(mContext, favouriteIcon,
                    ContextCompat.getDrawable(mContext, R.drawable.favourite_added));
        }
        cursor.close();
        db.close();
    }

    /**
     * Picks the calendar icon by whether this event and agenda pair is in the itinerary table,
     * then tints it with the theme colour.
     */
    private void assignCalendar() {
        ItineraryDBAdapter_v2 db = new ItineraryDBAdapter_v2(mContext);
        db.open();

        Cursor cursor = db.getAgendaByEventIdAgendaId(eventID, agendaID);
        if (cursor.moveToFirst()) {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
        } else {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
        }
        cursor.close();
        db.close();

        // The string "null" marks an unset theme; any other value goes to Color.parseColor, for
        // example "#3F51B5".
        if (!EventDetailActivity.themeColor.equals("null"))
            addToCalender.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
    }

    /**
     * Toggles itinerary membership. The lookup uses both event and agenda id, but removal deletes
     * by agenda id, and an insert copies the name and dates from agendaObj, so attachData must
     * have run first; only removal shows a toast.
     */
    private void saveItineraryInfo() {
        ItineraryDBAdapter_v2 db = new ItineraryDBAdapter_v2(mContext);
        db.open();
        Cursor cursor = db.getAgendaByEventIdAgendaId(eventID, agendaID);
        if (cursor.moveToFirst()) {
            //Remove
            db.deleteAgendaRowByAgendaId(agendaID);
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
            Toast.makeText(mContext, getResources().getString(R.string.removed_from_itinerary), Toast.LENGTH_SHORT).show();
        } else {
            //add
            db.insertAgendaRow(agendaID, eventID, agendaObj.name, agendaObj.fromDate, agendaObj.endDate, "null");
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
        }

        cursor.close();
        db.close();
    }

    private boolean checkIsModuleDisable(String moduleName) {
        return false;
    }
}
