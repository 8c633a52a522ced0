/*
 * Shows the sub-booths that belong to one exhibitor listing within an event, or an empty-booth
 * message when there are none. onCreate reads the event id and the parent listing id from the
 * fragment arguments. onCreateView inflates the layout and calls setupUI, then attachData. setupUI
 * picks and installs the layout manager. attachData reads the rows from the database and attaches
 * an ExhibitorListingSubBoothAdapter. The ids set in onCreate must be present before attachData
 * runs, because the query is built from them.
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

import java.util.ArrayList;

public class ExhibitorListingSubBoothFragment extends Fragment {

    private enum LayoutManagerType {GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER}

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;

    private LayoutManagerType mCurrentLayoutManagerType;

    private RecyclerView.LayoutManager mLayoutManager;

    RecyclerView recyclerView;
    TextView emptyBoothTextView;

    String selectedEventId, exhibitorListingId;

    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();

        // The fragment must be given arguments holding "eventId" and "exhibitorListingId" before
        // it is created, since the bundle is read here without a check.
        selectedEventId = bundle.getString("eventId");
        exhibitorListingId = bundle.getString("exhibitorListingId");
        // The application context is kept for opening the database in attachData, which runs later
        // from onCreateView.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speaker_session_list_fragment, container, false);

        recyclerView = view.findViewById(R.id.speaker_session_list_recycle_view);
        emptyBoothTextView = view.findViewById(R.id.speaker_session_list_empty_text_view);

        // setupUI runs first, so the layout manager and the empty-state text are in place before
        // attachData decides whether to attach an adapter or show the message.
        setupUI(savedInstanceState);
        attachData();
        return view;
    }

    private void setupUI(Bundle savedInstanceState) {
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // When nothing was restored, for example on first creation, the list defaults to the
        // single-column linear layout.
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
            // The cast covers both layout types, because GridLayoutManager is a subclass of
            // LinearLayoutManager. On the first call there is no manager yet, so the position
            // stays 0.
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
        // Scrolling back to the captured position keeps the first fully visible item in view after
        // the layout manager is swapped.
        recyclerView.scrollToPosition(scrollPosition);

        // Only the message text is set here; attachData decides whether it is visible.
        emptyBoothTextView.setText(getString(R.string.empty_booth));

    }

    private void attachData() {
        ArrayList<LocalVariable_V2.subBoothObj> mList = new ArrayList<>();

        ExhibitorListingDBAdapter_v2 mAdapter = new ExhibitorListingDBAdapter_v2(mContext);
        mAdapter.open();

        // Each returned row becomes one subBoothObj carrying just its listing id and booth name,
        // read through the adapter's column index constants.
        Cursor mCur = mAdapter.getSubExhibitorDetailByEeventIdExhibitorParentId(selectedEventId, exhibitorListingId);

        // moveToFirst returns false on an empty cursor, so the loop is skipped and the list stays
        // empty.
        if (mCur.moveToFirst()){
            do {
                LocalVariable_V2.subBoothObj mObj = new LocalVariable_V2.subBoothObj();
                mObj.setId(mCur.getString(ExhibitorListingDBAdapter_v2.COL_EXHIBITOR_LISTING_ID));
                mObj.setName(mCur.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_NAME));

                mList.add(mObj);
            }while (mCur.moveToNext());
        }

        // The cursor is closed before the adapter's database connection, since it reads through
        // that connection.
        mCur.close();
        mAdapter.close();

        // An adapter is attached only when at least one booth was found; otherwise the recycler
        // view gets no adapter and the message is shown.
        if (mList.size() > 0){
            emptyBoothTextView.setVisibility(View.GONE);

            ExhibitorListingSubBoothAdapter mExhibitorListingSubBoothAdapter = new ExhibitorListingSubBoothAdapter(mList, selectedEventId, getActivity());
            recyclerView.setAdapter(mExhibitorListingSubBoothAdapter);
        }else {
            emptyBoothTextView.setVisibility(View.VISIBLE);
        }
    }
}
