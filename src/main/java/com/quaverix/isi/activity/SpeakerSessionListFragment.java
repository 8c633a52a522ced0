/*
 * Loads every session linked to one speaker from the local session database and lists them through
 * SpeakerSessionListAdapter, or shows an empty-state message instead. onCreate reads the event and
 * speaker ids from the arguments, and onCreateView inflates the layout and finds the list and
 * message views. setupUI then picks the layout manager and sets the message text, and attachData
 * fills the list; both depend on the views found in onCreateView. The database is read
 * synchronously during onCreateView.
 */
package com.quaverix.isi.activity;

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

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.SessionDBAdapter;

import java.util.ArrayList;

/**
 * Shows a speaker's sessions. It expects the event id and the speaker id in its arguments.
 */
public class SpeakerSessionListFragment extends Fragment {

    /**
     * Column count, used only when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;
    RecyclerView recyclerView;
    Context mContext;

    String selectedEventId;
    long selectedSpeakerId;

    TextView emptySessionTextView;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private RecyclerView.LayoutManager mLayoutManager;

    private LayoutManagerType mCurrentLayoutManagerType;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // A missing key yields null for the event id and 0 for the speaker id, following Bundle
        // defaults. getArguments itself must not return null.
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedSpeakerId = args.getLong("com.quaverix.event.selectedSpeakerId");
        // Kept as the application context; this is what attachData passes to SessionDBAdapter.
        mContext = getActivity().getApplicationContext();
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater
                .inflate(R.layout.speaker_session_list_fragment, container, false);

        recyclerView = (RecyclerView)v.findViewById(R.id.speaker_session_list_recycle_view);
        emptySessionTextView = (TextView)v.findViewById(R.id.speaker_session_list_empty_text_view);

        setupUI(savedInstanceState);
        attachData();

        return v;


    }

    private void setupUI(Bundle savedInstanceState){
        // LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // The type comes back from the saved state under KEY_LAYOUT_MANAGER as a Serializable
        // enum. With no saved state, or no stored value, the linear type is used.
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

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0; // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast holds for both types because GridLayoutManager extends LinearLayoutManager.
            // If no manager is set yet, the position stays 0.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // The chosen type is written back to mCurrentLayoutManagerType so it matches what is
        // actually installed. With only two enum values the default branch is never reached by a
        // non-null type.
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
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);


        // The message is set here but stays hidden until attachData finds no sessions.
        emptySessionTextView.setText(getString(R.string.empty_speaker_session_list));
    }

    /**
     * Lists the stored sessions of the speaker, or shows the empty message. Column 1 of a
     * session-speaker row is the session id, column 2 the speaker id.
     */
    private void attachData() {
        ArrayList<LocalVariable.speakerAgendaSessionObj> sessionObjs = new ArrayList<>();
        SessionDBAdapter sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
        Cursor speakerSessionCursor = sessionDB.getAllSessionSpeakerRows();
        if (speakerSessionCursor.moveToFirst()) {
            do {
                // Every link row is read and filtered here by speaker id. A speaker with no rows
                // ends with an empty list, and duplicate link rows add the same session more than
                // once.
                if (speakerSessionCursor.getLong(2) == selectedSpeakerId) {
                    Cursor cursor = sessionDB.getSessionRowBySessionId(speakerSessionCursor.getString(1));
                    // Only the first row returned for that session id is used, and a missing
                    // session is skipped. Columns 1, 2, 4, 5 and 6 supply the id, title, venue,
                    // start and end.
                    if (cursor.moveToFirst()) {
                        LocalVariable.speakerAgendaSessionObj sessionObj = new LocalVariable.speakerAgendaSessionObj();
                        // Tagged "session" so a tap in the adapter opens the session detail.
                        sessionObj.type = "session";
                        sessionObj.id = cursor.getString(1);
                        sessionObj.title = cursor.getString(2);
                        sessionObj.venue = cursor.getString(4);
                        sessionObj.startTime = cursor.getString(5);
                        sessionObj.endTime = cursor.getString(6);
                        sessionObjs.add(sessionObj);
                    }
                    // Each inner cursor is closed inside the loop, so cursors do not pile up
                    // across link rows.
                    cursor.close();
                }
            } while (speakerSessionCursor.moveToNext());
        }
        speakerSessionCursor.close();
        sessionDB.close();

        // With no sessions no adapter is set at all; the list stays blank and only the message is
        // made visible.
        if (sessionObjs.size() > 0) {
            recyclerView.setAdapter(new SpeakerSessionListAdapter(sessionObjs, selectedEventId, getActivity()));
        } else {
            emptySessionTextView.setVisibility(View.VISIBLE);
        }
    }


}
