/*
 * Shows a booth's sub-booths. It reads the booth row, parses its sub-booth JSON column into
 * boothObj entries, and either shows them through BoothDetailSbuBoothAdapter or shows an empty
 * message. onCreate reads eventId and boothID from the arguments. onCreateView inflates the
 * layout, runs setupUI to choose the layout manager and set the empty text, and then runs
 * attachData to load the list.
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
import com.quaverix.isi.storage_v2.BoothDBAdapter_v2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BoothDetailSubBoothListFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        eventID = bundle.getString("eventId");
        boothID = bundle.getString("boothID");
        // The application context is kept for the database adapter, so it does not hold a
        // reference to the activity.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the speaker session list layout; its recycler view and empty text view serve as
        // the booth list and its empty message.
        View rootView = inflater.inflate(R.layout.speaker_session_list_fragment,container,false);
        recyclerView = rootView.findViewById(R.id.speaker_session_list_recycle_view);
        emptyBoothTextView= rootView.findViewById(R.id.speaker_session_list_empty_text_view);
        // setupUI must come first: it sets the layout manager and the empty text that attachData
        // relies on when it sets the adapter and visibility.
        setupUI(savedInstanceState);
        attachData();
        return rootView;
    }



    private void setupUI(Bundle savedInstanceState){
        mLayoutManager = new LinearLayoutManager(getActivity());
        // A layout type stored in the saved state under KEY_LAYOUT_MANAGER is reused; with none,
        // the linear layout is chosen below.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        if (mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }
    /**
     * Keeps the first fully visible item when the manager is swapped. The cast works for both
     * types because GridLayoutManager extends LinearLayoutManager.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // In grid mode SPAN_COUNT (2) items share each row.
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

        // Only the text is set here; attachData decides whether the message is visible.
        emptyBoothTextView.setText(getString(R.string.empty_booth));
    }

    private void attachData(){

        // sub-booths are stored as a JSON array in the booth row
        ArrayList<LocalVariable_V2.boothObj> boothObjArrayList = new ArrayList<>();

        BoothDBAdapter_v2 boothDbAdapter = new BoothDBAdapter_v2(mContext);
        boothDbAdapter.open();
        Cursor cursor = boothDbAdapter.getBoothByBoothId(boothID);
        // With no matching booth row, the list stays empty and the empty message is shown.
        if(cursor.moveToFirst()) {
            String sd = cursor.getString(BoothDBAdapter_v2.COL_SUB_BOOTH);
            JSONArray arr = null;



            try {
                // A malformed column value throws here, and the outer catch leaves the list empty.
                // A bad entry is caught by the inner catch and only that entry is skipped: with
                // three entries and the second lacking "code", two rows are shown.
                arr = new JSONArray(sd);


                for (int i = 0; i < arr.length(); i++) {
                    try {
                        LocalVariable_V2.boothObj boothObj = new LocalVariable_V2.boothObj();
                        // Every entry is tagged "exhibitor". The keys event_id, id, name, code and
                        // parent must all be present, since getString throws JSONException when
                        // one is missing.
                        boothObj.setType("exhibitor");
                        boothObj.setEventID(arr.getJSONObject(i).getString("event_id"));
                        boothObj.setBoothID(arr.getJSONObject(i).getString("id"));
                        boothObj.setName(arr.getJSONObject(i).getString("name"));
                        boothObj.setCode(arr.getJSONObject(i).getString("code"));
                        boothObj.setParent(arr.getJSONObject(i).getString("parent"));
                        boothObjArrayList.add(boothObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
            }


        }
        cursor.close();
        boothDbAdapter.close();


        //show list
        if(boothObjArrayList.size()>0){
            emptyBoothTextView.setVisibility(View.GONE);
            BoothDetailSbuBoothAdapter adapter = new BoothDetailSbuBoothAdapter(boothObjArrayList);
            recyclerView.setAdapter(adapter);
        }else{
            emptyBoothTextView.setVisibility(View.VISIBLE);
        }
    }




    /**
     * These fields are set in onCreate and onCreateView, before setupUI and attachData read them.
     */
    Context mContext;
    RecyclerView recyclerView;
    TextView emptyBoothTextView;
    private RecyclerView.LayoutManager mLayoutManager;
    String eventID;
    String boothID;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private LayoutManagerType mCurrentLayoutManagerType;
}
