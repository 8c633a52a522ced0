/*
 * Shows one day's agenda as an expandable list grouped by agenda category. onCreate reads the
 * event id, date, tab and type from the arguments and queries the local event database to set
 * isDisable. onCreateView then takes that day's list from the static
 * AgendaFragmentWithTab.agendaList map, and prepareListData groups it into category lists with one
 * background and one font color each. The results go to AgendaAdapter3, and the list position is
 * restored from the class-wide scrollY on each resume.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.EventDBAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AgendaFragment3 extends Fragment {

    ArrayList<LocalVariable_V2.agendaObj> agendaObjs;
    ArrayList<String> venueList;
    HashMap<String, ArrayList<LocalVariable_V2.agendaObj>> venueAgendaMap;
    HashMap<String, String> venueColorList;
    HashMap<String, String> venueFontColorList;
    private Context mContext;
    AgendaAdapter3 adapter3;
    private String selectedEventId;
    ExpandableListView expandableListViewAgenda;
    private boolean isDisable = false;
    /**
     * Static, so one scroll position is shared by every instance of this fragment; this class only
     * reads it, in onResume.
     */
    static int scrollY;
    private int selectedTab;
    String selectedDate;
    String selectedType;
    ArrayList<LocalVariable_V2.venueAgendaObj> venueAgendaObjs;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before checkIsModuleDisable runs below, because that method opens
        // the database with it.
        mContext = getActivity().getApplicationContext();

        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedDate = bundle.getString("selectedDate");
        selectedTab = bundle.getInt("selectedTab");
        selectedType = bundle.getString("selectedType");

        eventMenuObj = (LocalVariable_V2.eventMenuObj) bundle.getSerializable("object");
        isDisable = checkIsModuleDisable(selectedEventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.agenda_fragment_3, container, false);
        expandableListViewAgenda = rootView.findViewById(R.id.expand_agenda);

        if (selectedType.equals("myAgendaFragment")) {
            // agendaList must hold an entry for selectedDate, because prepareListData iterates
            // agendaObjs without a null check.
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        } else {
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        }

        prepareListData();
        adapter3 = new AgendaAdapter3(getActivity(), agendaObjs, expandableListViewAgenda, selectedEventId, isDisable, venueList, venueAgendaMap, venueAgendaObjs, eventMenuObj);
        expandableListViewAgenda.setAdapter(adapter3);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the shared scrollY as the list selection each time the fragment returns to the
        // foreground.
        expandableListViewAgenda.setSelection(scrollY);
    }

    /*
 * Preparing the list data
 */
    private void prepareListData() {
        venueAgendaMap = new HashMap<String, ArrayList<LocalVariable_V2.agendaObj>>();
        venueList = new ArrayList<String>();
        venueColorList = new HashMap<String, String>();
        venueFontColorList = new HashMap<String, String>();
        venueAgendaObjs = new ArrayList<LocalVariable_V2.venueAgendaObj>();


        // Categories keep first-seen order in venueList, while venueAgendaMap collects every item
        // under its category in input order.
        for (LocalVariable_V2.agendaObj obj : agendaObjs) {

            String venue = obj.agendaCategory;

            if (!venueList.contains(venue)) {
                venueList.add(venue);
            }

            //get color code & font color
            if (!venueColorList.containsKey(venue)) {
                venueColorList.put(venue, obj.agendaCategoryColor);
            } else {
                // The first color stored for a category is replaced only while it is the string
                // "null" and a later item has another value, so the first non-"null" color wins:
                // for items with colors "null", "c1", "c2" the category keeps "c1".
                if ((venueColorList.get(venue).equals("null")) && (!obj.agendaCategoryColor.equals("null"))) {
                    venueColorList.put(venue, obj.agendaCategoryColor);
                }
            }

            if (!venueFontColorList.containsKey(venue)) {
                venueFontColorList.put(venue, obj.angedaCategoryFontColor);
            } else {
                // Same first-non-"null" rule for the font color, tracked separately, so a category
                // may take its background and font colors from different items.
                if ((venueFontColorList.get(venue).equals("null")) && (!obj.angedaCategoryFontColor.equals("null"))) {
                    venueFontColorList.put(venue, obj.angedaCategoryFontColor);
                }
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
        // Builds one venueAgendaObj per category in venueList order, pairing each with its item
        // list and the colors chosen above; the string "null" is the default when a color map has
        // no entry.
        for (String key : venueList) {
            ArrayList<LocalVariable_V2.agendaObj> venueAgendaObj;
            venueAgendaObj = new ArrayList<LocalVariable_V2.agendaObj>();
            LocalVariable_V2.venueAgendaObj objVenueAgenda = new LocalVariable_V2.venueAgendaObj();
            //venue agenda list
            if (venueAgendaMap.containsKey(key)) {
                venueAgendaObj = venueAgendaMap.get(key);
            }
            //color code
            String colorCode = "null";
            if (venueColorList.containsKey(key)) {
                colorCode = venueColorList.get(key);
            }
            //font color
            String fontColor = "null";
            if (venueFontColorList.containsKey(key)) {
                fontColor = venueFontColorList.get(key);
            }

            objVenueAgenda.setVenue(key);
            objVenueAgenda.setColorCode(colorCode);
            objVenueAgenda.setFontColor(fontColor);
            objVenueAgenda.setAgendaObjs(venueAgendaObj);

            venueAgendaObjs.add(objVenueAgenda);
        }
    }

    /**
     * Returns true as soon as any disabled-module row for the event has the text "Real Time Q&A"
     * in column 3, and false when the cursor is empty or no row matches.
     */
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

        // The cursor and the database adapter are closed on both the match and no-match paths,
        // since the break only leaves the loop.
        localCursor.close();
        localEventDBAdapter.close();
        return moduleDisabled;
    }

}
