/*
 * Shows one day's agenda in a RecyclerView with sticky section headers. onCreate reads the event
 * id, date, tab, type and serialized event menu object from the arguments. onCreateView installs a
 * StickyHeaderLayoutManager, takes the day's list from the static AgendaFragmentWithTab.agendaList
 * map and groups it by location into venueList and venueAgendaMap. It then configures an
 * AgendaAdapter4 through setters with the flat list, the event data and the theme color from
 * EventDetailActivity. Each resume scrolls to the class-wide scrollY.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.EventDBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class AgendaFragment4 extends Fragment {

    ArrayList<LocalVariable_V2.agendaObj> agendaObjs;
    HashMap<String, ArrayList<LocalVariable_V2.agendaObj>> venueAgendaMap;
    ArrayList<String> venueList;
    private Context mContext;
    AgendaAdapter4 agendaAdapter4;
    private String selectedEventId;
    RecyclerView recyclerView;
    private boolean isDisable = false;
    private int selectedTab;
    String selectedDate;
    String selectedType;
    HashMap<String, List<LocalVariable.sessionObj>> agendaSessionData;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    /**
     * Static, so every instance shares one scroll position; onResume reads it as an adapter
     * position.
     */
    static int scrollY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedDate = bundle.getString("selectedDate");
        selectedTab = bundle.getInt("selectedTab");
        selectedType = bundle.getString("selectedType");

        eventMenuObj = (LocalVariable_V2.eventMenuObj) bundle.getSerializable("object");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.agenda_fragment_4, container, false);
        recyclerView = rootView.findViewById(R.id.agenda_4_recycle_view);
        // setupUI has to follow findViewById, since it sets the layout manager on the recyclerView
        // field assigned just above.
        setupUI();

        if (selectedType.equals("myAgendaFragment")) {
            // agendaList must hold an entry for selectedDate, because prepareVenueAgendaListData
            // iterates the list without a null check.
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        } else {
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        }

        prepareVenueAgendaListData();

        agendaAdapter4 = new AgendaAdapter4();
        agendaAdapter4.setAgendaObjList(agendaObjs);
        agendaAdapter4.setContext(mContext);
        agendaAdapter4.setEventMenuObj(eventMenuObj);
        agendaAdapter4.setSelectedEventId(selectedEventId);
        // Header background comes from the static EventDetailActivity.themeColor as it stands when
        // the view is created.
        agendaAdapter4.setHeaderBackgroundColor(EventDetailActivity.themeColor);
        agendaAdapter4.setActivity(getActivity());

        recyclerView.setAdapter(agendaAdapter4);

        return rootView;
    }

    private void setupUI() {
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // scrollToPosition only brings that adapter position into view; it does not restore a
        // pixel offset within it.
        recyclerView.scrollToPosition(scrollY);
    }

    /*
 * Preparing the list data
 */
    private void prepareVenueAgendaListData() {
        venueAgendaMap = new HashMap<String, ArrayList<LocalVariable_V2.agendaObj>>();
        venueList = new ArrayList<String>();

        // Groups by location rather than category: venueList keeps each location once in
        // first-seen order, and venueAgendaMap holds the items of each location in input order, so
        // items at "A", "B", "A" give venueList [A, B] with A mapped to its two items.
        for (LocalVariable_V2.agendaObj obj : agendaObjs) {

            String venue = obj.location;

            if (!venueList.contains(venue)) {
                venueList.add(venue);
            }

            if (venueAgendaMap.containsKey(venue)) {
                ArrayList<LocalVariable_V2.agendaObj> objsList = venueAgendaMap.get(venue);
                objsList.add(obj);
                venueAgendaMap.put(venue, objsList);
            } else {
                ArrayList<LocalVariable_V2.agendaObj> objsList = new ArrayList<LocalVariable_V2.agendaObj>();
                objsList.add(obj);
                venueAgendaMap.put(venue, objsList);
            }
        }
    }

    private boolean checkIsModuleDisable(String eventId) {
        boolean moduleDisabled = false;
        EventDBAdapter localEventDBAdapter = new EventDBAdapter(mContext);
        localEventDBAdapter.open();
        Cursor localCursor = localEventDBAdapter.getDisableModuleRowByEventId(eventId);

        if (localCursor.moveToFirst()) {
            do {
                String name = localCursor.getString(3);
                if (name.equals("Real Time Q&A")) {
                    moduleDisabled = true;
                    break;
                }
            } while (localCursor.moveToNext());
        }

        localCursor.close();
        localEventDBAdapter.close();
        return moduleDisabled;
    }


}
