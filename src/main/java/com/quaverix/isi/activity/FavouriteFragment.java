/*
 * Shows the current event's saved favourites of one kind in a RecyclerView. onCreate reads the
 * event id from shared preferences and the favourite kind and attendee id from the fragment
 * arguments, then opens six database adapters that stay open until onDestroy closes them.
 * onCreateView picks the layout manager, restoring the saved choice after recreation, and fills
 * the list through setAdapterToRecycleView. That method reads the favourite rows for the event,
 * looks each item up in its own table, sorts the results and shows an empty-list message when
 * nothing matched. onPause stores the chosen kind in shared preferences, and onResume reports a
 * screen view to the analytics tracker.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.quaverix.isi.storage.ExhibitorDBAdapter;
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.storage.SpeakerDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class FavouriteFragment extends Fragment {
    /**
     * Key under which onSaveInstanceState stores the layout manager type so onCreateView can
     * restore it when the fragment is recreated.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;

    protected RecyclerView favouriteRecyclerView;
    /**
     * Written to the saved-instance bundle and read back in onCreateView, where it falls back to
     * linear when nothing was saved.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView.LayoutManager mLayoutManager;
    private TextView textViewEmptyFavouriteList;

    private Context mContext;

    /**
     * variables for master database and storage database
     **/
    AbstractDBAdapter abstractDB;
    /**
     * All six adapters are created and opened together in openDB from onCreate and closed together
     * in closeDB from onDestroy, so they can be queried from onCreateView onward.
     */
    AgendaDBAdapter agendaDB;
    ExhibitorDBAdapter exhibitorDB;
    FavouriteDBAdapter favouriteDB;
    SessionDBAdapter sessionDB;
    SpeakerDBAdapter speakerDB;

    /**
     * Read from shared preferences in onCreate, or an empty string when nothing was stored; every
     * favourite query in setAdapterToRecycleView filters on it.
     */
    private String selectedEventId;
    /**
     * Taken from the arguments and passed only to the abstract list adapter.
     */
    private String selectedAttendeeId;
    int selectedPos = 0;
    /**
     * Holds the literal string "null" as a sentinel until onCreate replaces it with the "type"
     * argument; onCreateView leaves the list without an adapter while it still equals "null".
     */
    private String selectedFavouriteType = "null";

    /**
     * FAVOURITE POSITION
     **/
    private final String agenda = EventDetailActivity.agendaPos;
    /**
     * These values from EventDetailActivity are compared with selectedFavouriteType to pick which
     * favourites setAdapterToRecycleView loads; the agenda and session values both load session
     * favourites.
     */
    private final String speaker = EventDetailActivity.speakerPos;
    private final String exhibitor = EventDetailActivity.exhibitorPos;
    private final String session = EventDetailActivity.sessionPos;
    private final String abstractFragment = EventDetailActivity.abstractPos;

    /**
     * GOOGLE ANALYTICS TRACKER
     **/
    private Tracker mTracker;


    /**
     * Must run before onCreateView, because it sets the event id, the favourite type and the open
     * database adapters that building the list depends on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();

        /**
         * access Google Analytics tracking for current fragment
         **/
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        /**
         * access storage
         **/
        SharedPreferences prefSE = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), 0);
        // The preference file and the key inside it share one resource string; an event that was
        // never stored yields an empty id.
        selectedEventId = prefSE.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        /**
         * retrieve data passed in through setArguments
         **/
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments bundle; "type" decides which kind of
        // favourite is listed.
        selectedFavouriteType = bundle.getString("type");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        /**
         * open databases (storage and local)
         **/
        openDB();

    }

    /**
     * Inflates the list layout, installs the restored or default layout manager and, when a
     * favourite type was given, fills the list at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        /**
         * inflate the layout and bind its views
         **/
        View root = inflater.inflate(R.layout.favourite_list_view, container, false);
        textViewEmptyFavouriteList = (TextView) root.findViewById(R.id.empty_favourite_list_tv);
        favouriteRecyclerView = (RecyclerView) root.findViewById(R.id.favourite_recycle_view);
        // Only a placeholder: setRecyclerViewLayoutManager below builds and installs a fresh
        // manager before anything is shown.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Covers both a first creation and a saved bundle that lacked the key.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        // While the type is still the "null" sentinel the list keeps no adapter and the empty-list
        // message keeps its layout default.
        if (!selectedFavouriteType.equals("null")) {
            setAdapterToRecycleView(selectedFavouriteType);
        }

        return root;
    }

    /**
     * Stores the current favourite type under a key that shares its resource string with the
     * preference file name.
     */
    @Override
    public void onPause() {
        super.onPause();

        /**
         * save the persistent data to the local storage
         **/
        SharedPreferences preftemp = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_favSelectedSpinner), 0);
        SharedPreferences.Editor editor = preftemp.edit();
        editor.putString(getString(R.string.quaverix_com_miceapp_favSelectedSpinner), selectedFavouriteType);
        editor.apply();
    }

    /**
     * A screen view is sent on every resume, so returning to this fragment counts as a new view.
     */
    @Override
    public void onResume() {
        super.onResume();

        /**
         * send the registered Google Analytics VIEW tracking
         **/
        mTracker.setScreenName("FavouriteFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Being an enum makes it Serializable, which lets onSaveInstanceState put it into the bundle.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Swaps the layout manager while keeping the scroll position: it reads the first fully visible
     * item from the current manager, installs a new one, then scrolls back. For example, if item 7
     * is the first fully visible row, the new manager starts at item 7. The cast holds for both
     * types, since GridLayoutManager extends LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Stays 0 on the first call from onCreateView, because no manager is attached yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (favouriteRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) favouriteRecyclerView.getLayoutManager())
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
            // Any other value falls back to the linear manager.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        favouriteRecyclerView.setLayoutManager(mLayoutManager);
        favouriteRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * The layout type is put into the bundle before calling super, so it is saved along with the
     * fragment state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Each adapter is built with the base context and opened straight away; all six must be open
     * before setAdapterToRecycleView queries them.
     */
    private void openDB() {
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
        abstractDB = new AbstractDBAdapter(mContext);
        abstractDB.open();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        closeDB();
    }

    /**
     * Closes the same six adapters that openDB opened; it is called only from onDestroy.
     */
    private void closeDB() {
        agendaDB.close();
        speakerDB.close();
        exhibitorDB.close();
        favouriteDB.close();
        sessionDB.close();
        abstractDB.close();
    }

    /**
     * For the chosen kind, reads the favourite rows for the current event and uses each row's item
     * id to fetch the full record from that kind's table. It builds list objects, sorts them,
     * attaches the matching adapter and shows or hides the empty-list text. A type matching none
     * of the five positions leaves the list unchanged.
     */
    private void setAdapterToRecycleView(String selectedFavouriteType) {
        if (selectedFavouriteType.equals(agenda)) {
            ArrayList<LocalVariable.sessionObj> mSessionList = new ArrayList<>();
            /** store session favourite data into arraylist **/
            Cursor cursorSessionFav = favouriteDB.getSessionFavRowByEventId(selectedEventId);
            // moveToFirst is false when the event has no session favourites; the list stays empty
            // and the empty-session message is shown.
            if (cursorSessionFav.moveToFirst()) {
                do {
                    String colUID = cursorSessionFav.getString(FavouriteDBAdapter.COL_ITEM_ID);
                    Cursor cursor = sessionDB.getSessionRowBySessionId(colUID);
                    // A favourite whose session row is missing is skipped, but its lookup cursor
                    // is still closed below.
                    if (cursor.moveToFirst()) {
                        // Columns are read by position (2 title, 3 date, 4 location, 5 and 6 start
                        // and end time, 7 type, 8 track, 9 description, 10 speaker UID), so these
                        // indexes must follow the session table's column order.
                        String colTitle = cursor.getString(2);
                        String colStartTime = cursor.getString(5);
                        String colEndTime = cursor.getString(6);
                        String colLocation = cursor.getString(4);
                        String colSessionDate = cursor.getString(3);
                        String colSessionDescription = cursor.getString(9);
                        String colSpeakerUID = cursor.getString(10);
                        String colTrack = cursor.getString(8);
                        String colType = cursor.getString(7);
                        mSessionList.add(new LocalVariable.sessionObj(colTitle, colUID, colStartTime, colEndTime, colLocation,
                                colSessionDate, colSessionDescription, colSpeakerUID, colTrack, colType, "0"));
                    }
                    cursor.close();
                } while (cursorSessionFav.moveToNext());
            }
            cursorSessionFav.close();
            // Sorted before the adapter is built, so the adapter receives the list already in
            // timestamp order.
            Collections.sort(mSessionList, new LocalVariable.sessionObj.CompareTimeStamp(false));
            SessionFavAdapter sessionFavAdapt = new SessionFavAdapter(mSessionList);
            favouriteRecyclerView.setAdapter(sessionFavAdapt);
            if (mSessionList.size() > 0) {
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            } else {
                textViewEmptyFavouriteList.setText(getResources().getString(R.string.empty_session_list));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        } else if (selectedFavouriteType.equals(speaker)) {
            ArrayList<LocalVariable.speakerObj> mSpeakerList = new ArrayList<>();
            /** store speaker favourite data into arraylist **/
            Cursor cursorSpeakerFav = favouriteDB.getSpeakerFavRowByEventId(selectedEventId);
            if (cursorSpeakerFav.moveToFirst()) {
                do {
                    // Speaker favourites read the item id as a long, while the other kinds read it
                    // as a string.
                    long colUID = cursorSpeakerFav.getLong(FavouriteDBAdapter.COL_ITEM_ID);
                    Cursor cursor = speakerDB.getSpeakerRowBySpeakerId(colUID);
                    // No moveToFirst is called here, so reading values requires the cursor
                    // returned by getSpeakerRowBySpeakerId to be on a row already.
                    long colUID_ = cursor.getLong(1);
                    String colMName = cursor.getString(9);
                    String colFName = cursor.getString(8);
                    String colLName = cursor.getString(10);
                    String colSuffix = cursor.getString(11);
                    // The display name joins first, middle and last name and suffix, skipping
                    // parts that are empty or the literal "null". Example: first "Ana", middle
                    // "null", last "Lee", suffix "" gives "Ana Lee"; if the first name is skipped,
                    // the result starts with a space, as in " Lee".
                    String colName = "";

                    if (!colFName.equals("") && !colFName.equals("null"))
                        colName = colFName;

                    if (!colMName.equals("") && !colMName.equals("null"))
                        colName = colName + " " + colMName;

                    if (!colLName.equals("") && !colLName.equals("null"))
                        colName = colName + " " + colLName;

                    if (!colSuffix.equals("") && !colSuffix.equals("null"))
                        colName = colName + " " + colSuffix;

                    String colEmail = cursor.getString(15);
                    String colImage = cursor.getString(18);
                    String colDescription = cursor.getString(24);
                    cursor.close();

                    // The stored id comes from column 1 of the speaker row, not from the favourite
                    // row; the first name appears only inside the joined name.
                    mSpeakerList.add(new LocalVariable.speakerObj(colMName, colLName, colSuffix, colName, colEmail, colImage, colUID_, colDescription));
                } while (cursorSpeakerFav.moveToNext());
            }
            cursorSpeakerFav.close();
            // Speakers are ordered with CompareFirstName before being handed to the adapter, which
            // also receives the event id.
            Collections.sort(mSpeakerList, new LocalVariable.speakerObj.CompareFirstName(false));
            SpeakerAdapter speakerFavAdapt = new SpeakerAdapter(mSpeakerList, selectedEventId);
            favouriteRecyclerView.setAdapter(speakerFavAdapt);
            if (mSpeakerList.size() > 0) {
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            } else {
                textViewEmptyFavouriteList.setText(getResources().getString(R.string.empty_speaker_list));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        } else if (selectedFavouriteType.equals(exhibitor)) {
            ArrayList<LocalVariable.exhibitorObj> mExhibitorList = new ArrayList<>();
            Cursor cursorExhibitorFav = favouriteDB.getExhibitorFavRowByEventId(selectedEventId);
            if (cursorExhibitorFav.moveToFirst()) {
                do {
                    // Exhibitor columns are read through ExhibitorDBAdapter's named constants
                    // instead of raw positions; as with speakers, the lookup cursor must already
                    // be on a row.
                    String colUUID = cursorExhibitorFav.getString(FavouriteDBAdapter.COL_ITEM_ID);
                    Cursor cursor = exhibitorDB.getExhibitorRowByExhibitorId(colUUID);
                    String colName = cursor.getString(ExhibitorDBAdapter.COL_COMPANY_NAME);
                    String colDescription = cursor.getString(ExhibitorDBAdapter.COL_DESCRIPTION);
                    String colExhibitorId = cursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_ID);
                    String colLogo = cursor.getString(ExhibitorDBAdapter.COL_LOGO);
                    String colAppointmentTime = cursor.getString(ExhibitorDBAdapter.COL_APPOINTMENT_DATE);
                    String colType = cursor.getString(ExhibitorDBAdapter.COL_TYPE);
                    String colTypeId = cursor.getString(ExhibitorDBAdapter.COL_TYPE_ID);
                    String colTypeOrder = cursor.getString(ExhibitorDBAdapter.COL_TYPE_ORDER);

                    // The object is built before the cursor is closed, since the values come from
                    // that cursor.
                    mExhibitorList.add(new LocalVariable.exhibitorObj(
                            colName, colDescription, colExhibitorId, colLogo, colAppointmentTime, colType, colTypeId, colTypeOrder, "0"));
                    cursor.close();

                } while (cursorExhibitorFav.moveToNext());
            }
            cursorExhibitorFav.close();
            java.util.Collections.sort(mExhibitorList, new LocalVariable.exhibitorObj.CompareExhibitorName(false));
            // This adapter also receives the base context, unlike the session adapter.
            ExhibitorAdapterOri exhibitorFavAdapt = new ExhibitorAdapterOri(mExhibitorList, mContext);
            favouriteRecyclerView.setAdapter(exhibitorFavAdapt);
            if (mExhibitorList.size() > 0) {
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            } else {
                textViewEmptyFavouriteList.setText(getResources().getString(R.string.empty_exhibitor_list));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        } else if (selectedFavouriteType.equals(session)) {
            ArrayList<LocalVariable.sessionObj> mSessionList = new ArrayList<>();
            /** store session favourite data into arraylist **/
            Cursor cursorSessionFav = favouriteDB.getSessionFavRowByEventId(selectedEventId);

            if (cursorSessionFav.moveToFirst()) {
                do {
                    String colUID = cursorSessionFav.getString(FavouriteDBAdapter.COL_ITEM_ID);

                    Cursor cursor = sessionDB.getSessionRowBySessionId(colUID);
                    if (cursor.moveToFirst()) {
                        String colTitle = cursor.getString(2);
                        String colStartTime = cursor.getString(5);
                        String colEndTime = cursor.getString(6);
                        String colLocation = cursor.getString(4);
                        String colSessionDate = cursor.getString(3);
                        String colSessionDescription = cursor.getString(9);
                        String colSpeakerUID = cursor.getString(10);
                        String colTrack = cursor.getString(8);
                        String colType = cursor.getString(7);

                        mSessionList.add(new LocalVariable.sessionObj(colTitle, colUID, colStartTime, colEndTime, colLocation,
                                colSessionDate, colSessionDescription, colSpeakerUID, colTrack, colType, "0"));
                    }
                    cursor.close();
                } while (cursorSessionFav.moveToNext());
            }
            cursorSessionFav.close();
            Collections.sort(mSessionList, new LocalVariable.sessionObj.CompareTimeStamp(false));
            SessionFavAdapter sessionFavAdapt = new SessionFavAdapter(mSessionList);
            favouriteRecyclerView.setAdapter(sessionFavAdapt);
            if (mSessionList.size() > 0) {
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            } else {
                textViewEmptyFavouriteList.setText(getResources().getString(R.string.empty_session_list));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        } else if (selectedFavouriteType.equals(abstractFragment)) {
            ArrayList<LocalVariable.AbstractObj> abstractObjList = new ArrayList<>();

            /** store abstract favourite data into arraylist **/
            Cursor cursorAbstractFav = favouriteDB.getAbstractFavRowByEventId(selectedEventId);

            if (cursorAbstractFav.moveToFirst()) {
                do {
                    String colUID = cursorAbstractFav.getString(FavouriteDBAdapter.COL_ITEM_ID);
                    // An abstract missing from the abstract table is skipped, and its cursor is
                    // still closed.
                    Cursor cursor = abstractDB.getAbstractByAbstractId(colUID);
                    if (cursor.moveToFirst()) {
                        String colTitle = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_TITLE);
                        String colTopicId = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_TOPIC_ID);
                        String colTopicTitle = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_TOPIC_TITLE);
                        // A second form of the title, produced by AbstractFragment.removeSymbol,
                        // is stored alongside the raw title.
                        String colTitleNoSymbol = AbstractFragment.removeSymbol(colTitle);
                        String colThemeId = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_THEME_ID);
                        String colThemeTitle = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_THEME_TITLE);
                        String colType = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_TYPE);
                        String colKeyword = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_KEYWORD);
                        String colMainAuthor = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_MAIN_AUTHOR);
                        String colCoAuthor = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_CO_AUTHOR);
                        String colPresentingAuthor = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_PRESENTING_AUTHOR);
                        String colStartDate = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_START_TIME);
                        String colTracks = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_END_TIME);
                        String colLocation = cursor.getString(AbstractDBAdapter.COL_ABSTRACT_VENUE);

                        abstractObjList.add(new LocalVariable.AbstractObj(colUID, colTitle, colTitleNoSymbol, colTopicId, colTopicTitle,
                                colThemeId, colThemeTitle, colType, colKeyword, colMainAuthor, colCoAuthor,
                                colPresentingAuthor, colStartDate, colTracks, colLocation, colStartDate));
                    }
                    cursor.close();
                } while (cursorAbstractFav.moveToNext());
            }
            cursorAbstractFav.close();

            // Abstracts are ordered by title before being shown.
            Collections.sort(abstractObjList, new LocalVariable.AbstractObj.CompareAbstractTitle(false));
            // The abstract adapter receives the attendee id from the arguments and the host
            // activity.
            AbstractAdapter abstractCardAdapt = new AbstractAdapter(abstractObjList, 3, selectedAttendeeId, getActivity());
            favouriteRecyclerView.setAdapter(abstractCardAdapt);
            // The empty-list text is chosen per kind, so each branch sets both its wording and its
            // visibility.
            if (abstractObjList.size() > 0) {
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            } else {
                textViewEmptyFavouriteList.setText(getResources().getString(R.string.empty_abstract_list));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        }
    }
}
