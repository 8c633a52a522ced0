/*
 * Shows one day's agenda items in a plain ListView and opens an AgendaDetailFragmentWithTab for
 * the tapped item. The event id, date, tab position and display type come from the fragment
 * arguments in onCreate. onCreateView then takes the day's list from
 * AgendaFragmentWithTab.agendaList, keyed by that date, and hands it to AgendaAdapter2.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.ArrayList;

public class AgendaFragment2 extends Fragment {

    private Context mContext;

    ListView listView;
    String selectedDate;
    private int selectedPos;
    private String selectedEventId;
    String selectedType;

    ArrayList<LocalVariable.agendaObj> agendaObjs;

    public AgendaFragment2() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context, not the activity, is kept and later given to the adapter.
        mContext = getActivity().getApplicationContext();

        // Arguments are required: a missing bundle fails here, and a missing selectedType fails
        // when the view is built and the type is compared.
        Bundle bundleGet = this.getArguments();
        selectedEventId = bundleGet.getString("com.quaverix.event.selectedEventId");
        selectedDate = bundleGet.getString("selectedDate");
        selectedPos = bundleGet.getInt("selectedTab");
        selectedType= bundleGet.getString("selectedType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.agenda_fragment_2, container, false);

        listView = (ListView)rootView.findViewById(R.id.agenda_2_list_view);

        // Both display types read the same source list, looked up by the date string passed in the
        // arguments.
        if (selectedType.equals("myAgendaFragment")) {
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        } else {
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        }

        AgendaAdapter2 agendaAdapter2 = new AgendaAdapter2(mContext, agendaObjs);
        listView.setAdapter(agendaAdapter2);

        // ListView Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click position is used as an index into agendaObjs, the same list that was
                // handed to the adapter.
                String agendaIdString = agendaObjs.get(position).agendaId;

                Fragment agendaDetailFragmentWithTab = new AgendaDetailFragmentWithTab();
                Bundle args2 = new Bundle();
                args2.putString("com.quaverix.event.selectedAgendaId", agendaIdString);
                agendaDetailFragmentWithTab.setArguments(args2);
                // A transaction is committed only for the two known selectedType values, and any
                // other value leaves the screen unchanged; in both cases the replace is added to
                // the back stack so Back returns to this list.
                if(selectedType.equals("agendaFragment")){
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, agendaDetailFragmentWithTab).addToBackStack(null).commit();
                }else if(selectedType.equals("myAgendaFragment")){
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, agendaDetailFragmentWithTab).addToBackStack(null).commit();
                }
            }
        });

        return rootView;
    }

}
