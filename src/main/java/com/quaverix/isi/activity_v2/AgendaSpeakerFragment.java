/*
 * Shows the speakers linked to one agenda item as a list read from the local speaker tables.
 * onCreate reads the event id, a serialized menu object and the agenda id from the fragment
 * arguments. onCreateView binds the views, then setupUI picks the layout manager and attachData
 * fills the list. attachData resolves each speaker id linked to the agenda, builds speaker
 * objects, sorts them and hands them to SpeakerAdapter. If no speaker is found, it shows the
 * empty-state text instead. Both methods use recyclerView and emptySessionTextView, so the views
 * must be bound before they run.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.storage_v2.AgendaDBAdapter_v2;
import com.quaverix.isi.storage_v2.SpeakerDBAdapter_v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AgendaSpeakerFragment extends Fragment{
    /**
     * Bundle key that setupUI reads to restore the layout manager type from saved state.
     */
    private final static String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid type is chosen.
     */
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;
    private String selectedEventId;
    private LocalVariable_V2.eventMenuObj eventMenuObj;
    private String agendaId;

    View rootView;
    Context mContext;

    RecyclerView recyclerView;
    TextView emptySessionTextView;

    public AgendaSpeakerFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required. If none were set, bundle is null and the next line throws a
        // NullPointerException.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("eventId");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) bundle.getSerializable("object");
        agendaId = bundle.getString("agendaID");

        // The application context is what the database adapters receive in attachData.
        mContext = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speaker_session_list_fragment, container, false);

        recyclerView = (RecyclerView)view.findViewById(R.id.speaker_session_list_recycle_view);

        emptySessionTextView = (TextView)view.findViewById(R.id.speaker_session_list_empty_text_view);

        setupUI(savedInstanceState);
        attachData();
        return view;
    }

    private void setupUI(Bundle savedInstanceState){
        // This instance is always replaced inside setRecyclerViewLayoutManager.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        // Falls back to the linear list when there is no saved state or it holds no type.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast suits both types because GridLayoutManager extends LinearLayoutManager. On
            // the first call the view has no layout manager, so scrollPosition stays 0.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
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

        // Swapping managers resets scrolling, so the first fully visible item found above is
        // scrolled back into view.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
        // Only the text is set here; attachData decides whether the view is visible.
        emptySessionTextView.setText(getString(R.string.empty_programme_speaker));
    }

    private void attachData(){
        List<LocalVariable_V2.speakerObj> speakerObjList = new ArrayList<>();
        AgendaDBAdapter_v2 agendaDBAdapter = new AgendaDBAdapter_v2(mContext);
        SpeakerDBAdapter_v2 speakerDBAdapter = new SpeakerDBAdapter_v2(mContext);
        agendaDBAdapter.open();
        speakerDBAdapter.open();

        // Each link row yields one speaker id, which is looked up with a second query.
        Cursor agendaSpeakerCursor = speakerDBAdapter.getSpeakerAgendaByAgendaId(agendaId);
        if (agendaSpeakerCursor.moveToFirst()){
            do {
                Cursor speakerCursor = speakerDBAdapter.getSpeakerBySpeakerId(agendaSpeakerCursor.getString(SpeakerDBAdapter_v2.COL_SPEAKER_AGENDA_SPEAKER_ID));
                // Ids with no matching speaker row are skipped, so the list can hold fewer entries
                // than there are link rows. An id linked twice is added twice.
                if (speakerCursor.moveToFirst()){
                    LocalVariable_V2.speakerObj speakerObj = new LocalVariable_V2.speakerObj();
                    speakerObj.setId(speakerCursor.getString(SpeakerDBAdapter_v2.COL_SPEAKER_ID));
                    speakerObj.setEmail(speakerCursor.getString(SpeakerDBAdapter_v2.COL_EMAIL));
                    speakerObj.setUsername(speakerCursor.getString(SpeakerDBAdapter_v2.COL_NAME));
                    speakerObj.setProfileDescription(speakerCursor.getString(SpeakerDBAdapter_v2.COL_DESCRIPTION));
                    speakerObj.setProfilePic(speakerCursor.getString(SpeakerDBAdapter_v2.COL_PROFILE_PIC));
                    speakerObj.setProfilePosition(speakerCursor.getString(SpeakerDBAdapter_v2.COL_POSITION));
                    speakerObj.setOrganisation(speakerCursor.getString(SpeakerDBAdapter_v2.COL_ORGANIZATION));

                    speakerObjList.add(speakerObj);
                }
                // The inner cursor is closed on every pass, whether or not it matched.
                speakerCursor.close();
            }while (agendaSpeakerCursor.moveToNext());
        }
        agendaSpeakerCursor.close();
        agendaDBAdapter.close();
        speakerDBAdapter.close();

        if (speakerObjList.size() > 0){
            // Sorting uses speakerObj's CompareName comparator and happens before the adapter
            // copies nothing; the adapter gets this sorted list.
            Collections.sort(speakerObjList, new LocalVariable_V2.speakerObj.CompareName(false));

            // The event id and menu object are passed through unchanged to the adapter.
            SpeakerAdapter speakerAdapter = new SpeakerAdapter(speakerObjList, selectedEventId, eventMenuObj);
            recyclerView.setAdapter(speakerAdapter);
            emptySessionTextView.setVisibility(View.GONE);
        }else {
            // With an empty list no adapter is set, and only the placeholder text shows.
            emptySessionTextView.setVisibility(View.VISIBLE);
        }
    }
}
