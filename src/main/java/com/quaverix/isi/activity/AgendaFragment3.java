/*
 * Shows one day's agenda items as groups in an ExpandableListView, each group listing that
 * agenda's sessions on the selected date with a favourite flag. onCreate reads the event id, date,
 * tab and type from the arguments, then checks the event database for a disabled real-time Q&A
 * module. onCreateView takes the day's agendas from AgendaFragmentWithTab.agendaList and builds
 * the agenda-to-sessions map with prepareListData. It then gives the agendas, the map and that
 * flag to AgendaAdapter3. The map must be built before the adapter is created, since the adapter
 * receives it in its constructor.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.SessionDBAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AgendaFragment3 extends Fragment {

    private Context mContext;
    AgendaAdapter3 adapter3;
    ExpandableListView expandableListViewAgenda;
    String selectedDate;
    private int selectedPos;
    private String selectedEventId;
    String selectedType;

    ArrayList<LocalVariable.agendaObj> agendaObjs;
    /**
     * Keyed by agendaId; each value is that agenda's sessions on selectedDate, sorted, and
     * possibly empty.
     */
    HashMap<String,List<LocalVariable.sessionObj>> agendaSessionData;
    /**
     * Static, so one position is shared by every instance; onResume passes it to setSelection to
     * return the list to that position.
     */
    static int scrollY;

    private boolean isDisable=false;

    public AgendaFragment3() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        Bundle bundleGet = this.getArguments();
        selectedEventId = bundleGet.getString("com.quaverix.event.selectedEventId");
        selectedDate = bundleGet.getString("selectedDate");
        selectedPos = bundleGet.getInt("selectedTab");
        selectedType= bundleGet.getString("selectedType");

        // Must run after mContext is set, since the check opens the event database with it.
        isDisable = checkIsModuleDisable(selectedEventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.agenda_fragment_3, container, false);

        expandableListViewAgenda = (ExpandableListView)rootView.findViewById(R.id.expand_agenda);

        if (selectedType.equals("myAgendaFragment")) {
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        } else {
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        }

        prepareListData();

        // The activity itself, not the application context, is given to this adapter.
        adapter3 = new AgendaAdapter3(getActivity(),agendaObjs,agendaSessionData,expandableListViewAgenda, selectedEventId, isDisable);
        expandableListViewAgenda.setAdapter(adapter3);

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        expandableListViewAgenda.setSelection(scrollY);
    }

    /**
     * For each agenda, queries its linked session ids and then each session's row, keeping only
     * sessions whose date matches selectedDate and marking whether a favourite row exists for each
     * one. Both database adapters are opened once before the loop and closed after it; with an
     * empty agendaObjs neither is opened and the map stays empty.
     */
    private void prepareListData() {
        agendaSessionData = new HashMap<String, List<LocalVariable.sessionObj>>();

        // Session rows store dates as yyyy-MM-dd while selectedDate uses MMM dd, yyyy; both are
        // parsed to midnight in the default time zone so the two Date values can be compared with
        // equals.
        Locale current = Locale.getDefault();
        SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd", current);

        Locale current2 = Locale.getDefault();
        SimpleDateFormat adapterFormat2 = new SimpleDateFormat("MMM dd, yyyy", current2);

        if(agendaObjs.size() > 0){
            SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(mContext);
            sessionDBAdapter.open();

            FavouriteDBAdapter favouriteDBAdapter = new FavouriteDBAdapter(mContext);
            favouriteDBAdapter.open();

            for (LocalVariable.agendaObj agendaSession : agendaObjs) {
                try {
                    String agendaIdString = agendaSession.agendaId;
                    // selectedDate is reparsed for every agenda; if it fails to parse, the catch
                    // below skips that agenda and it gets no entry in the map.
                    Date dateiSession2 = adapterFormat2.parse(selectedDate);

                    //GET ALL SESSIONS HAVE SAME AGENDA ID
                    Cursor csrAgendaIdSession = sessionDBAdapter.getSessionAgendaRowByAgendaId(agendaIdString);
                    if (csrAgendaIdSession.moveToFirst()) {
                        List<LocalVariable.sessionObj> sessionList = new ArrayList<>();
                        do {
                            // Column 1 of the agenda link row holds the session id used for the
                            // session lookup.
                            String sessionIdString = csrAgendaIdSession.getString(1);
                            //GET SESSION FROM SESSION ID
                            Cursor csrSession = sessionDBAdapter.getSessionRowBySessionId(sessionIdString);
                            if (csrSession.moveToFirst()) {
                                String sessionDateString = csrSession.getString(5);
                                Date dateSession = sqlFormat.parse(sessionDateString);

                                // Sessions of this agenda that fall on other days are dropped
                                // here.
                                if (dateiSession2.equals(dateSession)) {
                                    String sessionArrangement = "";

                                    //GET DATA FROM SESSION_FAV
                                    Cursor csrSessionFav = favouriteDBAdapter.getSessionFavRowBySessionId(csrSession.getString(1));
                                    // The flag is stored as the string "true" or "false", set from
                                    // whether any favourite row exists for the session id in
                                    // column 1.
                                    if (csrSessionFav.moveToFirst()) {
                                        sessionArrangement = "true";
                                    } else {
                                        sessionArrangement = "false";
                                    }
                                    csrSessionFav.close();

                                    LocalVariable.sessionObj sessionSS = new LocalVariable.sessionObj(
                                            csrSession.getString(2),
                                            csrSession.getString(1),
                                            csrSession.getString(5),
                                            csrSession.getString(6),
                                            csrSession.getString(4),
                                            csrSession.getString(3),
                                            csrSession.getString(9),
                                            csrSession.getString(10),
                                            csrSession.getString(8),
                                            csrSession.getString(7),
                                            agendaIdString);

                                    sessionSS.setSessionFav(sessionArrangement);
                                    sessionList.add(sessionSS);

                                }
                            }
                            csrSession.close();
                        } while (csrAgendaIdSession.moveToNext());
                        // Sorted with CompareTimeStamp(false) before being stored, so the adapter
                        // receives each agenda's sessions in that order.
                        Collections.sort(sessionList, new LocalVariable.sessionObj.CompareTimeStamp(false));
                        agendaSessionData.put(agendaSession.agendaId, sessionList);
                        csrAgendaIdSession.close();
                    } else {
                        // Agendas with no linked sessions still get an empty list, so the map has
                        // an entry for them too.
                        agendaSessionData.put(agendaSession.agendaId, new ArrayList<LocalVariable.sessionObj>());
                        csrAgendaIdSession.close();
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            sessionDBAdapter.close();
            favouriteDBAdapter.close();
        }
    }

    /**
     * Scans the event's disabled-module rows and returns true as soon as one has "Real Time Q&A"
     * in column 3; with no rows or no match it returns false, and the cursor and database are
     * closed in both cases before returning.
     */
    private boolean checkIsModuleDisable(String eventIDDetail) {
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        boolean isModuleDisable=false;


        Cursor getDisableModule = eventDBAdapter.getDisableModuleRowByEventId(eventIDDetail);
        if(getDisableModule.moveToFirst()){

            do {

                if(getDisableModule.getString(3).equals("Real Time Q&A")){
                    isModuleDisable=true;
                    break;
                }

            }while (getDisableModule.moveToNext());
        }

        getDisableModule.close();
        eventDBAdapter.close();
        return isModuleDisable;
    }

}
