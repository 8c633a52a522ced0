/*
 * Loads one kind of stored favourite for an event menu and shows it in a RecyclerView, with a
 * message view for when there are none. onCreate reads the event id and menu object from the
 * fragment arguments. onCreateView inflates the layout, picks a layout manager and calls
 * setAdapterToRecycleView, which routes on the menu's type id to one of four setup methods. Each
 * setup method queries the favourites table by event and menu id, looks each id up in its own
 * table, and builds model objects, parsing JSON columns where they exist. It then sorts the list,
 * attaches an adapter and shows or hides the empty message. Only the layout manager type is saved
 * across recreation; the data is reloaded each time the view is built.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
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

import com.quaverix.isi.LocalVariable_V2.abstractAuthorObj;
import com.quaverix.isi.LocalVariable_V2.abstractFormObj;
import com.quaverix.isi.LocalVariable_V2.abstractObj;
import com.quaverix.isi.LocalVariable_V2.agendaObj;
import com.quaverix.isi.LocalVariable_V2.eventMenuObj;
import com.quaverix.isi.LocalVariable_V2.exhibitorListingObj;
import com.quaverix.isi.LocalVariable_V2.speakerObj;
import com.quaverix.isi.LocalVariable_V2.submittedValueObj;
import com.quaverix.isi.R;
import com.quaverix.isi.storage_v2.AbstractDBAdapter_v2;
import com.quaverix.isi.storage_v2.AgendaDBAdapter_v2;
import com.quaverix.isi.storage_v2.ExhibitorListingDBAdapter_v2;
import com.quaverix.isi.storage_v2.FavouriteDBAdapter_v2;
import com.quaverix.isi.storage_v2.SpeakerDBAdapter_v2;
import com.quaverix.isi.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in lifecycle order: selectedEventId and eventMenuObj in onCreate, then the
 * views in onCreateView, so the setup methods can only run after both.
 */
public class FavouriteFragment extends Fragment {
    /**
     * Bundle key under which onSaveInstanceState stores the current LayoutManagerType and
     * onCreateView reads it back.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only for GRID_LAYOUT_MANAGER; the default path in onCreateView picks the
     * linear manager instead.
     */
    private static final int SPAN_COUNT = 2;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Null until onCreateView resolves it from saved state or the linear default;
     * setRecyclerViewLayoutManager keeps it in step with the manager actually attached.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView favouriteRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    private Context mContext;
    private String selectedEventId;
    private String selectedAttendeeId;
    private eventMenuObj eventMenuObj;
    /**
     * Given a formatted message and made visible only when a setup method finds no favourites,
     * hidden otherwise.
     */
    private TextView textViewEmptyFavouriteList;
    int selectedPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Application context, used to construct every DB adapter the setup methods open.
        mContext = getActivity().getApplicationContext();

        // The arguments must be non-null and carry "eventId" and a Serializable eventMenuObj under
        // "object"; a missing bundle throws here, and a missing object makes
        // setAdapterToRecycleView throw a NullPointerException later.
        final Bundle bundle = this.getArguments();
        selectedEventId = bundle.getString("eventId");
        eventMenuObj = (eventMenuObj) bundle.getSerializable("object");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views must be found before setRecyclerViewLayoutManager and setAdapterToRecycleView
        // run, since both use these fields directly.
        View rootView = inflater.inflate(R.layout.favourite_list_view, container, false);
        textViewEmptyFavouriteList = rootView.findViewById(R.id.empty_favourite_list_tv);
        favouriteRecyclerView = rootView.findViewById(R.id.favourite_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());

        // Restores the layout type saved by onSaveInstanceState; on first creation it stays null
        // and falls to the linear default below.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        if (mCurrentLayoutManagerType == null) {

            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        // Database reads and JSON parsing run synchronously here, so the list is already filled
        // when the view is returned.
        setAdapterToRecycleView(eventMenuObj);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Attaches a new layout manager of the requested type and keeps the scroll position. The cast
     * on the current manager holds for both types because GridLayoutManager extends
     * LinearLayoutManager. Example: if item 4 is the first fully visible row when switching to
     * grid, the new grid manager is scrolled to item 4.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (favouriteRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) favouriteRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        // A null type throws a NullPointerException at this switch, so callers must pass one of
        // the two enum values; the default branch mirrors the linear case.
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

        // Scrolling is requested after the new manager is attached, because scrollToPosition is
        // handled by the attached layout manager.
        favouriteRecyclerView .setLayoutManager(mLayoutManager);
        favouriteRecyclerView .scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves only the layout type; the list contents are rebuilt from the database in
        // onCreateView after recreation.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Dispatches on the menu's mobileMenuTypeId string: "7", "6", "8" and "5" each pick one setup
     * method. Any other value sets no adapter and leaves the empty-message view as the layout
     * defines it. A null id throws a NullPointerException, because a switch on a String calls
     * hashCode.
     */
    private void setAdapterToRecycleView(eventMenuObj obj) {
        String menuTypeId = obj.mobileMenuTypeId;
        switch (menuTypeId) {
            case "7":
                setupSpeakerAdapter();
                break;
            case "6":
                setupAbstractAdapter();
                break;
            case "8":
                setupExhibitorAdapter();
                break;
            case "5":
                setupAgendaAdapter();
                break;

        }
    }

    /**
     * Builds agenda items for the favourite agenda ids of this event and menu. Each id is looked
     * up in the agenda table, and ids with no agenda row are dropped. Each found item gets its fav
     * flag from a second favourites query and its children from the JSON array in the children
     * column.
     */
    private void setupAgendaAdapter() {
        ArrayList<agendaObj> agendaObjs = new ArrayList<>();

        FavouriteDBAdapter_v2 favouriteDBAdapter_v2 = new FavouriteDBAdapter_v2(mContext);
        // The favourites adapter stays open for the whole method because the per-item fav lookups
        // below reuse it; it is closed only after the loop.
        favouriteDBAdapter_v2.open();
        Cursor favouriteCursor = favouriteDBAdapter_v2.getAgendaFavRowByEventIdMenuId(selectedEventId, eventMenuObj.id);
        if(favouriteCursor.moveToFirst()) {
            // Opened only when at least one favourite row exists, and closed right after the loop.
            AgendaDBAdapter_v2 agendaDBAdapter = new AgendaDBAdapter_v2(mContext);
            agendaDBAdapter.open();
            do {
                String agendaId = favouriteCursor.getString(FavouriteDBAdapter_v2.COL_AGENDA_ID);
                Cursor agendaCursor = agendaDBAdapter.getAgendaEByAgendaId(agendaId);
                if(agendaCursor.moveToFirst()) {

                    agendaObj agendaObj = new agendaObj();
                    agendaObj.setAgendaID(agendaCursor.getString(AgendaDBAdapter_v2.COL_AGENDA_ID));
                    agendaObj.setEventID(agendaCursor.getString(AgendaDBAdapter_v2.COL_EVENT_ID));
                    agendaObj.setName(agendaCursor.getString(AgendaDBAdapter_v2.COL_NAME));
                    agendaObj.setDescription(agendaCursor.getString(AgendaDBAdapter_v2.COL_DESCRIPTION));
                    agendaObj.setFromDate(agendaCursor.getString(AgendaDBAdapter_v2.COL_START_DATE_TIME));
                    agendaObj.setEndDate(agendaCursor.getString(AgendaDBAdapter_v2.COL_END_DATE_TIME));
                    agendaObj.setParentID(agendaCursor.getString(AgendaDBAdapter_v2.COL_PARENT));
                    agendaObj.setLocation(agendaCursor.getString(AgendaDBAdapter_v2.COL_LOCATION));
                    agendaObj.setAttendeeType(agendaCursor.getString(AgendaDBAdapter_v2.COL_ATTENDEE_TYPE));
                    // Queried by agenda id alone; fav is true when the returned cursor has at
                    // least one row.
                    Cursor favCursor = favouriteDBAdapter_v2.getAgendaFavRowByAgendaId(agendaCursor.getString(AgendaDBAdapter_v2.COL_AGENDA_ID));
                    if (favCursor.moveToFirst())
                        agendaObj.setFav(true);
                    else
                        agendaObj.setFav(false);
                    favCursor.close();
                    String childString = agendaCursor.getString(AgendaDBAdapter_v2.COL_CHILDREN);

                    // Children end up set on both paths: a valid array gives the parsed list, and
                    // an unparseable children string gives an empty list through the outer catch.
                    try {
                        JSONArray children = new JSONArray(childString);
                        ArrayList<agendaObj> childAgendaObjs = new ArrayList<agendaObj>();
                        for (int j = 0; j < children.length(); j++) {
                            // A child missing any key throws a JSONException from getString; the
                            // inner catch skips that child and reading continues with the next.
                            try {
                                agendaObj childAgenda = new agendaObj();
                                childAgenda.setAgendaID(children.getJSONObject(j).getString("id"));
                                childAgenda.setEventID(children.getJSONObject(j).getString("event_io"));
                                childAgenda.setName(children.getJSONObject(j).getString("name"));
                                childAgenda.setDescription(children.getJSONObject(j).getString("description"));
                                childAgenda.setFromDate(children.getJSONObject(j).getString("from_datetime"));
                                childAgenda.setEndDate(children.getJSONObject(j).getString("to_datetime"));
                                childAgenda.setParentID(children.getJSONObject(j).getString("parent"));
                                // Children get an empty child list of their own, so nesting stops
                                // at one level.
                                childAgenda.setChildren(new ArrayList<agendaObj>());
                                childAgenda.setLocation(children.getJSONObject(j).getString("location"));
                                // attendee_type must be a JSON array here; its text form is what
                                // gets stored.
                                childAgenda.setAttendeeType(children.getJSONObject(j).getJSONArray("attendee_type").toString());
                                Cursor cursor = favouriteDBAdapter_v2.getAgendaFavRowByAgendaId(children.getJSONObject(j).getString("id"));
                                if (cursor.moveToFirst())
                                    childAgenda.setFav(true);
                                else
                                    childAgenda.setFav(false);
                                cursor.close();
                                childAgendaObjs.add(childAgenda);
                                // Sorting after each add keeps childAgendaObjs in
                                // CompareTimeStamp(true) order at every step, so the list passed
                                // to setChildren is in that order.
                                Collections.sort(childAgendaObjs, new agendaObj.CompareTimeStamp(true));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        agendaObj.setChildren(childAgendaObjs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        agendaObj.setChildren(new ArrayList<agendaObj>());
                    }
                    agendaObjs.add(agendaObj);

                }
                // Closed whether or not a matching agenda row was found.
                agendaCursor.close();
            } while (favouriteCursor.moveToNext());
            agendaDBAdapter.close();
        }
        favouriteCursor.close();
        favouriteDBAdapter_v2.close();

        // Top-level items are sorted with CompareTimeStamp(false), while their children were
        // sorted with true.
        Collections.sort(agendaObjs, new agendaObj.CompareTimeStamp(false));
        // The adapter is attached even when the list is empty, so the RecyclerView holds an empty
        // adapter beside the visible message.
        FavAgendaAdapter adapter = new FavAgendaAdapter(agendaObjs, selectedEventId, getActivity(), eventMenuObj);
        favouriteRecyclerView.setAdapter(adapter);
        if(agendaObjs.size() > 0)
            textViewEmptyFavouriteList.setVisibility(View.GONE);
        else {
            // Formats the general_fav_empty string resource with the menu's name as its argument.
            textViewEmptyFavouriteList.setText(getResources().getString(R.string.general_fav_empty, eventMenuObj.name));
            textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds exhibitor listings for the favourite booth ids of this event and menu. Each id is
     * looked up in the exhibitor table. Only rows whose attendee type name equals exactly "Main
     * Exhibitor" are kept; other rows and ids with no row are dropped.
     */
    private void setupExhibitorAdapter() {

        ArrayList<exhibitorListingObj> listings = new ArrayList<>();

        FavouriteDBAdapter_v2 favouriteDBAdapter_v2 = new FavouriteDBAdapter_v2(mContext);
        favouriteDBAdapter_v2.open();
        Cursor favouriteCursor = favouriteDBAdapter_v2.getBoothFavRowByEventIdMenuId(selectedEventId, eventMenuObj.id);
        if(favouriteCursor.moveToFirst()) {
            ExhibitorListingDBAdapter_v2 exhibitorListingDBAdapter = new ExhibitorListingDBAdapter_v2(mContext);
            exhibitorListingDBAdapter.open();
            do {
                String exhibitorId = favouriteCursor.getString(FavouriteDBAdapter_v2.COL_BOOTH_ID);
                Cursor eListCursor = exhibitorListingDBAdapter.getExhibitorListingByExhibitorListingId(exhibitorId);
                if(eListCursor.moveToFirst()) {
                    // equals is called on the column value, so a null attendee type name throws a
                    // NullPointerException here.
                    if (eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_ATTENDEE_TYPE_NAME).equals("Main Exhibitor")) {
                        exhibitorListingObj listing = new exhibitorListingObj();
                        listing.setId(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_EXHIBITOR_LISTING_ID));
                        listing.setAttendeeTypeName(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_ATTENDEE_TYPE_NAME));
                        listing.setUsername(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_USERNAME));
                        listing.setUserEmail(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_USER_EMAIL));
                        listing.setBoothName(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_NAME));
                        listing.setBoothCode(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CODE));
                        listing.setBoothParent(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_PARENT));
                        listing.setFloorPlanId(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_FLOOR_PLAN_ID));
                        listing.setBoothCoX(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CO_X));
                        listing.setBoothCoY(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CO_Y));
                        listing.setSubmittedValue(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_SUBMITTED_VALUE));
                        listing.setType(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_EXHIBITOR_LISTING_TYPE));
                        ArrayList<submittedValueObj> submittedValueObjs = new ArrayList<submittedValueObj>();
                        // Each submitted-value entry is copied into a submittedValueObj; entries
                        // of type "32" and "33" also feed the listing's icon URL and description.
                        try {
                            JSONArray array = new JSONArray(eListCursor.getString(ExhibitorListingDBAdapter_v2.COL_SUBMITTED_VALUE));
                            for (int j = 0; j < array.length(); j++) {
                                // For type "32", field_value is parsed as a JSON array and only
                                // its first element is checked.
                                if (array.getJSONObject(j).getString("field_type_id").equals("32")) {
                                    try {
                                        JSONArray jsonImages = new JSONArray(array.getJSONObject(j).getString("field_value"));
                                        if (jsonImages.length() > 0) {
                                            String extension = jsonImages.getJSONObject(0).getString("extension");
                                            // The extension must match exactly: "jpeg" or "png"
                                            // set the icon URL, while "jpg" or "JPEG" leave it
                                            // unset.
                                            if (extension.equals("jpeg") || extension.equals("png")) {
                                                listing.setIconURL(jsonImages.getJSONObject(0).getString("url"));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A malformed image array only costs the icon; the entry
                                        // is still recorded as a submittedValueObj below.
                                        e.printStackTrace();
                                    }
                                } else if (array.getJSONObject(j).getString("field_type_id").equals("33")) {
                                    listing.setDescription(array.getJSONObject(j).getString("field_value"));
                                }

                                // If any key below is missing, the outer catch ends the loop, and
                                // the entries added so far are still attached by
                                // setSubmittedValueObjs.
                                submittedValueObj value = new submittedValueObj();
                                value.setId(array.getJSONObject(j).getString("id"));
                                value.setFieldTypeId(array.getJSONObject(j).getString("field_type_id"));
                                value.setName(array.getJSONObject(j).getString("name"));
                                value.setValue(array.getJSONObject(j).getString("field_value"));
                                value.setCreateTime(array.getJSONObject(j).getString("created_at"));
                                value.setUpdateTime(array.getJSONObject(j).getString("updated_at"));
                                value.setPageId(array.getJSONObject(j).getString("page_id"));
                                value.setPageName(array.getJSONObject(j).getString("page_name"));
                                submittedValueObjs.add(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listing.setSubmittedValueObjs(submittedValueObjs);
                        listings.add(listing);
                    }

                }
                // Closed on every iteration, including rows that were filtered out or not found.
                eListCursor.close();
            } while (favouriteCursor.moveToNext());
            exhibitorListingDBAdapter.close();
        }
        favouriteCursor.close();
        favouriteDBAdapter_v2.close();

        // Sorted with CompareExhibitorName(false) before the adapter is built.
        Collections.sort(listings, new exhibitorListingObj.CompareExhibitorName(false));
        FavExhibitorAdapter adapter = new FavExhibitorAdapter(listings, selectedEventId, getActivity(), eventMenuObj);
        // As with agenda items, the adapter is attached even for an empty list.
        favouriteRecyclerView.setAdapter(adapter);
        if(listings.size() > 0)
            textViewEmptyFavouriteList.setVisibility(View.GONE);
        else {
            textViewEmptyFavouriteList.setText(getResources().getString(R.string.general_fav_empty, eventMenuObj.name));
            textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds abstracts for the favourite abstract ids of this event and menu. The title and form
     * fields come from the form-submission JSON and the authors from the author JSON. The
     * is-deleted value is copied into each object but not used to filter here.
     */
    private void setupAbstractAdapter() {
        ArrayList<abstractObj> abstractArrayList = new ArrayList<>();

        FavouriteDBAdapter_v2 favouriteDBAdapter_v2 = new FavouriteDBAdapter_v2(mContext);
        favouriteDBAdapter_v2.open();
        Cursor favouriteCursor = favouriteDBAdapter_v2.getAbstractFavRowByEventIdMenuId(selectedEventId, eventMenuObj.id);
        if(favouriteCursor.moveToFirst()) {
            AbstractDBAdapter_v2 abstractDBAdapter = new AbstractDBAdapter_v2(mContext);
            abstractDBAdapter.open();
            do {
                String abstractId = favouriteCursor.getString(FavouriteDBAdapter_v2.COL_ABSTRACT_ID);
                Cursor abstractCursor = abstractDBAdapter.getAbstractByAbstractId(abstractId);
                if(abstractCursor.moveToFirst()) {
                    abstractObj abstractObj = new abstractObj();

                    String isDeleted = abstractCursor.getString(AbstractDBAdapter_v2.COL_IS_DELETED);

                    abstractObj.setId(abstractCursor.getString(AbstractDBAdapter_v2.COL_ABSTRACT_ID));
                    abstractObj.setIsDeleted(isDeleted);
                    abstractObj.setFormId(abstractCursor.getString(AbstractDBAdapter_v2.COL_FORM_ID));
                    abstractObj.setSubmitterEmail(abstractCursor.getString(AbstractDBAdapter_v2.COL_SUBMITTER_EMAIL));
                    abstractObj.setSubmitterName(abstractCursor.getString(AbstractDBAdapter_v2.COL_SUBMITTER_NAME));
                    abstractObj.setTopicId(abstractCursor.getString(AbstractDBAdapter_v2.COL_TOPIC_ID));
                    abstractObj.setTopicName(abstractCursor.getString(AbstractDBAdapter_v2.COL_TOPIC_NAME));
                    // Title fields start as empty strings, so an abstract with no type "16" field
                    // still has non-null titles.
                    abstractObj.setAbstractTitle("");
                    abstractObj.setTitleWithoutSymbol("");
                    abstractObj.setSessionStartTime(abstractCursor.getString(AbstractDBAdapter_v2.COL_SESSION_START_TIME));
                    abstractObj.setSessionEndTime(abstractCursor.getString(AbstractDBAdapter_v2.COL_SESSION_END_TIME));
                    abstractObj.setVenue(abstractCursor.getString(AbstractDBAdapter_v2.COL_VENUE));


                    String formDataString = abstractCursor.getString(AbstractDBAdapter_v2.COL_FORM_SUBMISSION);

                    // On a JSONException, setAbstractFormObjs is not called for this abstract,
                    // though a title read before the failure stays set.
                    try {
                        JSONArray formData = new JSONArray(formDataString);

                        ArrayList<abstractFormObj> abstractFormObjs = new ArrayList<>();
                        for (int j = 0; j < formData.length(); j++) {
                            JSONObject jsonObject = formData.getJSONObject(j);
                            String fieldTypeId = jsonObject.getString("field_type_id");
                            String name = jsonObject.getString("name");
                            String value = jsonObject.getString("value");

                            abstractFormObj abstractFormObj = new abstractFormObj();
                            // Field type 16 holds the abstract title
                            if (fieldTypeId.equals("16")) {
                                if (value != null) {
                                    abstractObj.setAbstractTitle(value.trim());
                                    // The trimmed value is stored twice: as is, and after
                                    // Utils.removeSymbol.
                                    abstractObj.setTitleWithoutSymbol(Utils.removeSymbol(value.trim()));
                                }
                            } else {
                                // Every other field goes into the form list with its type id; the
                                // title field is kept out of it.
                                abstractFormObj.setName(name);
                                abstractFormObj.setValue(value);
                                abstractFormObj.setFieldTypeId(fieldTypeId);
                                abstractFormObjs.add(abstractFormObj);
                            }
                        }
                        abstractObj.setAbstractFormObjs(abstractFormObjs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String authorString = abstractCursor.getString(AbstractDBAdapter_v2.COL_AUTHOR);
                    // As with the form data, a JSONException here leaves setAbstractAuthorObjs
                    // uncalled for this abstract.
                    try {
                        JSONArray authors = new JSONArray(authorString);

                        ArrayList<abstractAuthorObj> authorObjs = new ArrayList<>();
                        for (int j = 0; j < authors.length(); j++) {
                            abstractAuthorObj abstractAuthorObj = new abstractAuthorObj();
                            JSONObject jsonObject = authors.getJSONObject(j);
                            String authorTypeName = jsonObject.getString("author_type_name");
                            String authorName = jsonObject.getString("author_name");
                            String authorEmail = jsonObject.getString("author_email");

                            abstractAuthorObj.setAuthorTypeName(authorTypeName);
                            abstractAuthorObj.setAuthorName(authorName);
                            abstractAuthorObj.setAuthorEmail(authorEmail);

                            // A missing or malformed form_submission drops only that author's form
                            // list; the author is still added below.
                            try {
                                JSONArray form = jsonObject.getJSONArray("form_submission");

                                ArrayList<abstractFormObj> formObjs = new ArrayList<>();

                                for (int k = 0; k < form.length(); k++) {
                                    String fieldTypeId = form.getJSONObject(k).getString("field_type_id");
                                    String name = form.getJSONObject(k).getString("name");
                                    String value = form.getJSONObject(k).getString("value");

                                    // Field types 15, 17, 18 and 19 are skipped
                                    if(fieldTypeId.equals("15") ||
                                            fieldTypeId.equals("17") ||
                                            fieldTypeId.equals("19") ||
                                            fieldTypeId.equals("18")) {

                                    } else {
                                        // Author form entries keep only name and value; unlike the
                                        // abstract's own form entries, their field type id is not
                                        // set.
                                        abstractFormObj abstractFormObj = new abstractFormObj();
                                        abstractFormObj.setName(name);
                                        abstractFormObj.setValue(value);

                                        formObjs.add(abstractFormObj);
                                    }
                                }
                                abstractAuthorObj.setAbstractFormObjs(formObjs);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            authorObjs.add(abstractAuthorObj);
                        }
                        abstractObj.setAbstractAuthorObjs(authorObjs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Added even when its JSON columns failed to parse, so every favourite id with
                    // a found row appears in the list.
                    abstractArrayList.add(abstractObj);
                }
                abstractCursor.close();
            } while (favouriteCursor.moveToNext());
            abstractDBAdapter.close();
        }
        favouriteCursor.close();
        favouriteDBAdapter_v2.close();

        // Sorted with CompareName(false) before the adapter is built.
        Collections.sort(abstractArrayList, new abstractObj.CompareName(false));

        // Unlike agenda and exhibitor setup, the adapter is attached only for a non-empty list;
        // otherwise the RecyclerView keeps whatever adapter it already had.
        if(abstractArrayList.size() > 0) {
            textViewEmptyFavouriteList.setVisibility(View.GONE);
            AbstractListAdapter adapter = new AbstractListAdapter(abstractArrayList, selectedEventId, eventMenuObj);
            favouriteRecyclerView.setAdapter(adapter);
        } else {
            textViewEmptyFavouriteList.setText(getResources().getString(R.string.general_fav_empty, eventMenuObj.name));
            textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds speakers for the favourite speaker ids of this event and menu by copying columns one
     * to one; ids with no speaker row are dropped.
     */
    private void setupSpeakerAdapter() {
        ArrayList<speakerObj> speakerArrayList = new ArrayList<>();

        FavouriteDBAdapter_v2 favouriteDBAdapter_v2 = new FavouriteDBAdapter_v2(mContext);
        favouriteDBAdapter_v2.open();
        Cursor favouriteCursor = favouriteDBAdapter_v2.getSpeakerFavRowByEventIdMenuId(selectedEventId, eventMenuObj.id);
        if(favouriteCursor.moveToFirst()) {
            SpeakerDBAdapter_v2 speakerDBAdapter = new SpeakerDBAdapter_v2(mContext);
            speakerDBAdapter.open();
            do {
                String speakerId = favouriteCursor.getString(FavouriteDBAdapter_v2.COL_SPEAKER_ID);
                Cursor speakerCursor = speakerDBAdapter.getSpeakerBySpeakerId(speakerId);
                if(speakerCursor.moveToFirst()) {
                    speakerObj speakerObj = new speakerObj();
                    speakerObj.setId(speakerCursor.getString(SpeakerDBAdapter_v2.COL_SPEAKER_ID));
                    speakerObj.setEmail(speakerCursor.getString(SpeakerDBAdapter_v2.COL_EMAIL));
                    speakerObj.setOrganisation(speakerCursor.getString(SpeakerDBAdapter_v2.COL_ORGANIZATION));
                    speakerObj.setProfileDescription(speakerCursor.getString(SpeakerDBAdapter_v2.COL_DESCRIPTION));
                    speakerObj.setProfilePic(speakerCursor.getString(SpeakerDBAdapter_v2.COL_PROFILE_PIC));
                    speakerObj.setProfilePosition(speakerCursor.getString(SpeakerDBAdapter_v2.COL_POSITION));
                    speakerObj.setUsername(speakerCursor.getString(SpeakerDBAdapter_v2.COL_NAME));
                    speakerArrayList.add(speakerObj);
                }
                // Each lookup cursor is closed inside the loop, so only the favourites cursor
                // stays open across iterations.
                speakerCursor.close();
            } while (favouriteCursor.moveToNext());
            speakerDBAdapter.close();
        }
        favouriteCursor.close();
        favouriteDBAdapter_v2.close();

        // Sorted with CompareName(false) before the adapter is built.
        Collections.sort(speakerArrayList, new speakerObj.CompareName(false));
        // As in the abstract setup, an empty list leaves the adapter unset and only shows the
        // message.
        if(speakerArrayList.size() > 0) {
            textViewEmptyFavouriteList.setVisibility(View.GONE);
            SpeakerAdapter speakerAdapter = new SpeakerAdapter(speakerArrayList, selectedEventId, eventMenuObj);
            favouriteRecyclerView.setAdapter(speakerAdapter);
        } else {
            textViewEmptyFavouriteList.setText(getResources().getString(R.string.general_fav_empty, eventMenuObj.name));
            textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
        }
    }
}
