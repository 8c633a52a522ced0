/*
 * Shows the agenda sessions linked to one speaker in a RecyclerView, or an empty-state text when
 * none qualify. onCreate reads the event id, speaker and menu object from the fragment arguments.
 * onCreateView inflates the layout and finds both views, then calls setupUI to pick the layout
 * manager and attachData to fill the list. attachData walks the speaker's agenda links, loads each
 * linked agenda row, drops rows whose show-in-mobile value is "0", and hands the rest to
 * SpeakerSessionListAdapter.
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
import com.quaverix.isi.storage_v2.AgendaDBAdapter_v2;
import com.quaverix.isi.storage_v2.SpeakerDBAdapter_v2;

import java.util.ArrayList;

public class SpeakerSessionListFragment extends Fragment {

    String selectedEventId;
    Context mContext;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    LocalVariable_V2.speakerObj speakerObj;

    RecyclerView recyclerView;
    TextView emptySessionTextView;

    private RecyclerView.LayoutManager mLayoutManager;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Read back from the saved state under KEY_LAYOUT_MANAGER in setupUI, and set to linear when
     * nothing is found there.
     */
    private LayoutManagerType mCurrentLayoutManagerType;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // The fragment must be created with an arguments bundle. speakerObj is dereferenced in
        // attachData, so the "object" entry must hold a speaker.
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        speakerObj = (LocalVariable_V2.speakerObj) bundle.getSerializable("object");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) bundle.getSerializable("eventMenuObject");
        // The application context outlives the activity and is what the database adapters are
        // opened with.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState){
        View view = Inflater.inflate(R.layout.speaker_session_list_fragment,Container,false);

        recyclerView = (RecyclerView)view.findViewById(R.id.speaker_session_list_recycle_view);
        emptySessionTextView = (TextView)view.findViewById(R.id.speaker_session_list_empty_text_view);

        // Both calls write to the views found above, so they must come after the findViewById
        // calls. setupUI also sets the empty text before attachData decides whether to show it.
        setupUI(savedInstanceState);
        attachData();

        return view;
    }

    private void setupUI(Bundle savedInstanceState){
        // Only a placeholder; setRecyclerViewLayoutManager always replaces it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        if(savedInstanceState!=null){
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        // With no saved state, or no entry under the key, the list falls back to the linear
        // layout.
        if(mCurrentLayoutManagerType==null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType){
        int scrollPosition=0;
        // On the first call the RecyclerView has no manager yet, so the position stays 0. On later
        // calls the first fully visible item is kept. The cast holds for both types because
        // GridLayoutManager extends LinearLayoutManager.
        if(recyclerView.getLayoutManager()!=null){
            scrollPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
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
            // Not reached for the two enum values; it mirrors the linear case.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
        emptySessionTextView.setText(getString(R.string.empty_speaker_programme));
    }

    private void attachData(){
        ArrayList<LocalVariable_V2.agendaObj> agendaObjArrayList = new ArrayList<>();
        AgendaDBAdapter_v2 agendaDBAdapter = new AgendaDBAdapter_v2(mContext);
        SpeakerDBAdapter_v2 speakerDBAdapter = new SpeakerDBAdapter_v2(mContext);
        agendaDBAdapter.open();
        speakerDBAdapter.open();

        LocalVariable_V2.agendaObj agendaObj;
        // Outer cursor has one row per speaker–agenda link. For each link an inner cursor loads
        // the agenda rows with that id, and it is closed before moving to the next link.
        Cursor speakerAgendaCursor = speakerDBAdapter.getSpeakerAgendaBySpeakerId(speakerObj.id);
        if(speakerAgendaCursor.moveToFirst()){
            do {
                Cursor cursor = agendaDBAdapter.getAgendaEByAgendaId(speakerAgendaCursor.getString(SpeakerDBAdapter_v2.COL_SPEAKER_AGENDA_AGENDA_ID));
                if(cursor.moveToFirst()){
                    do{
                        // Only the value "0" hides a session; any other value, for example "1",
                        // keeps it and copies every column into a new agendaObj.
                        if(!cursor.getString(AgendaDBAdapter_v2.COL_SHOW_IN_MOBILE).equals("0")){
                            agendaObj = new LocalVariable_V2.agendaObj();
                            agendaObj.setAgendaID(cursor.getString(AgendaDBAdapter_v2.COL_AGENDA_ID));
                            agendaObj.setEventID(cursor.getString(AgendaDBAdapter_v2.COL_EVENT_ID));
                            agendaObj.setName(cursor.getString(AgendaDBAdapter_v2.COL_NAME));
                            agendaObj.setDescription(cursor.getString(AgendaDBAdapter_v2.COL_DESCRIPTION));
                            agendaObj.setFromDate(cursor.getString(AgendaDBAdapter_v2.COL_START_DATE_TIME));
                            agendaObj.setEndDate(cursor.getString(AgendaDBAdapter_v2.COL_END_DATE_TIME));
                            agendaObj.setParentID(cursor.getString(AgendaDBAdapter_v2.COL_PARENT));
                            agendaObj.setLocation(cursor.getString(AgendaDBAdapter_v2.COL_LOCATION));
                            agendaObj.setAttendeeType(cursor.getString(AgendaDBAdapter_v2.COL_ATTENDEE_TYPE));
                            agendaObj.setParameter(cursor.getString(AgendaDBAdapter_v2.COL_PARAMENTER));
                            agendaObj.setShowInMobile(cursor.getString(AgendaDBAdapter_v2.COL_SHOW_IN_MOBILE));
                            agendaObjArrayList.add(agendaObj);
                        }
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }while (speakerAgendaCursor.moveToNext());
        }
        speakerAgendaCursor.close();

        // Both adapters are closed only after every cursor opened from them has been closed.
        agendaDBAdapter.close();
        speakerDBAdapter.close();

        // Example: a speaker linked to three agendas with one hidden gives two items, so the empty
        // text is hidden and an adapter is set. If all are hidden, no adapter is set and the empty
        // text shows.
        if(agendaObjArrayList.size()>0){
            emptySessionTextView.setVisibility(View.GONE);
            SpeakerSessionListAdapter speakerSessionListAdapter = new SpeakerSessionListAdapter(agendaObjArrayList,selectedEventId,getActivity(),eventMenuObj);
            recyclerView.setAdapter(speakerSessionListAdapter);
        }else{
            emptySessionTextView.setVisibility(View.VISIBLE);
        }
    }
}
