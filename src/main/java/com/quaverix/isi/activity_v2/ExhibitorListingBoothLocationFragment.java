/*
 * Shows the booth locations of one exhibitor listing as a scrolling list, joining each booth row
 * to its floor plan record. onCreate reads the event and listing ids from the fragment arguments.
 * onCreateView finds the list and empty-message views, sets up the layout manager, then loads all
 * rows synchronously and hands them to ExhibitorListingBoothLocationAdapter. Both database
 * adapters are opened and closed within a single attachData call, so no cursor outlives it.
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

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.storage_v2.ExhibitorListingDBAdapter_v2;
import com.quaverix.isi.storage_v2.FloorPlanDBAdapter_v2;

import java.util.ArrayList;

public class ExhibitorListingBoothLocationFragment extends Fragment {

    public ExhibitorListingBoothLocationFragment() {
        // Required empty public constructor
    }

    Context mContext;
    String selectedEventId;
    String exhibitorListingId;
    RecyclerView recyclerView;
    TextView emptyBoothTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle must exist and carry "eventId" and "exhibitorListingId"; a missing
        // bundle makes getString throw a NullPointerException.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("eventId");
        exhibitorListingId = bundle.getString("exhibitorListingId");
        // The application context, not the activity, is what attachData passes to both database
        // adapters.
        mContext = getActivity().getApplicationContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.speaker_session_list_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.speaker_session_list_recycle_view);
        emptyBoothTextView = (TextView) rootView.findViewById(R.id.speaker_session_list_empty_text_view);
        // Both views must be looked up first, since setupUI and attachData dereference them;
        // setupUI sets the empty-message text and attachData decides its visibility.
        setupUI(savedInstanceState);
        attachData();

        return rootView;
    }

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Read back from savedInstanceState under KEY_LAYOUT_MANAGER; a null value falls back to the
     * linear layout in setupUI.
     */
    private LayoutManagerType mCurrentLayoutManagerType;

    private RecyclerView.LayoutManager mLayoutManager;

    private void setupUI(Bundle savedInstanceState) {
        // setRecyclerViewLayoutManager replaces this instance, because every branch of its switch
        // builds a new manager.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast also covers GridLayoutManager, which extends LinearLayoutManager. On the
            // first call from setupUI no manager is attached yet, so scrollPosition stays 0.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // SPAN_COUNT of 2 lays the booths out in two columns.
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

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);

        emptyBoothTextView.setText(getString(R.string.empty_booth_location));

    }

    private void attachData() {

        ArrayList<LocalVariable_V2.boothLocationObj> dataList = new ArrayList<>();

        ExhibitorListingDBAdapter_v2 db = new ExhibitorListingDBAdapter_v2(mContext);
        db.open();
        FloorPlanDBAdapter_v2 floorPlandb = new FloorPlanDBAdapter_v2(mContext);
        floorPlandb.open();
        // Each row of this cursor becomes one boothLocationObj.
        Cursor boothLocationCursor = db.getExhibitorListingByExhibitorListingId(exhibitorListingId);

        // An empty cursor makes moveToFirst return false, so the loop is skipped and dataList
        // stays empty, which shows the empty message below.
        if (boothLocationCursor.moveToFirst()) {

            do {

                LocalVariable_V2.boothLocationObj dataObj = new LocalVariable_V2.boothLocationObj();
                // Booth location columns are read by their fixed positions in the query result.
                dataObj.setId(boothLocationCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_ID));
                dataObj.setFloorPlanId(boothLocationCursor.getString(ExhibitorListingDBAdapter_v2.COL_FLOOR_PLAN_ID));
                dataObj.setName(boothLocationCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_LOCATION_NAME));
                dataObj.setCoX(boothLocationCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CO_X));
                dataObj.setCoY(boothLocationCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CO_Y));

                try {
                    // Each booth runs its own floor plan query, keyed by the floor plan id stored
                    // on the booth row.
                    Cursor floorPlanCursor = floorPlandb.getFloorPlanByFloorPlanId(boothLocationCursor.getString(ExhibitorListingDBAdapter_v2.COL_FLOOR_PLAN_ID));

                    if (floorPlanCursor.moveToFirst()) {
                        dataObj.setFloorPlanURL(floorPlanCursor.getString(FloorPlanDBAdapter_v2.COL_FLOOR_PLAN_IMAGE_URL));
                        dataObj.setFloorPlanHeight(floorPlanCursor.getString(FloorPlanDBAdapter_v2.COL_HEIGHT));
                        dataObj.setFloorPlanWidth(floorPlanCursor.getString(FloorPlanDBAdapter_v2.COL_WIDTH));
                        // The floor plan name is read from the booth cursor's
                        // COL_ATTENDEE_TYPE_NAME column, not from the floor plan cursor.
                        dataObj.setFloorPlanName(boothLocationCursor.getString(ExhibitorListingDBAdapter_v2.COL_ATTENDEE_TYPE_NAME));
                    } else {
                        // When no floor plan matches, all four fields get the literal text "null"
                        // rather than a Java null.
                        dataObj.setFloorPlanURL("null");
                        dataObj.setFloorPlanHeight("null");
                        dataObj.setFloorPlanWidth("null");
                        dataObj.setFloorPlanName("null");

                    }

                    floorPlanCursor.close();

                } catch (Exception e) {
                    // Any exception thrown while querying or reading the floor plan yields the
                    // same "null" text, and the booth is still added to the list.
                    dataObj.setFloorPlanURL("null");
                    dataObj.setFloorPlanHeight("null");
                    dataObj.setFloorPlanWidth("null");
                    dataObj.setFloorPlanName("null");
                }
                dataList.add(dataObj);
            } while (boothLocationCursor.moveToNext());
        }

        // Every value was copied into dataList as strings, so the cursor and both adapters can be
        // closed before the list adapter is built.
        boothLocationCursor.close();
        floorPlandb.close();
        db.close();

        // A list with at least one booth hides the message and attaches a new adapter. Otherwise
        // only the message is shown.
        if (dataList.size() > 0) {
            emptyBoothTextView.setVisibility(View.GONE);

            ExhibitorListingBoothLocationAdapter newAdapter = new ExhibitorListingBoothLocationAdapter(
                    dataList, selectedEventId, getActivity());
            recyclerView.setAdapter(newAdapter);
        } else {
            emptyBoothTextView.setVisibility(View.VISIBLE);
        }

    }

}
