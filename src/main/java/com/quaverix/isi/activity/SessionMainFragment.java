/*
 * Lists the sessions of one date as a page of the session tabs. onCreate reads the event id and
 * date from its arguments and takes that date's list from the static
 * SessionMainFragmentWithTab.sessionList, so the map must be filled before the page is created. A
 * tap replaces the event detail container with SessionDetailFragment and adds the change to the
 * back stack.
 */
package com.quaverix.isi.activity;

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

/**
 * One tab page of SessionMainFragmentWithTab: the sessions starting on one date, taken from its
 * shared sessionList. Tapping a session opens SessionDetailFragment.
 */
public class SessionMainFragment extends Fragment {

    private String selectedEventId;
    String selectedDate;
    ArrayList<LocalVariable.sessionObj> sessionObjs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundleGet = getArguments();
        selectedEventId = bundleGet.getString("com.quaverix.event.selectedEventId");
        selectedDate = bundleGet.getString("selectedDate");
        // The date string from the arguments is the key into the shared map.
        sessionObjs = SessionMainFragmentWithTab.sessionList.get(selectedDate);
        // A date with no entry gets an empty list, so the adapter and click handler never see
        // null.
        if (sessionObjs == null) {
            sessionObjs = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_itinerary, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.itinerary_list_view);
        // The click handler indexes sessionObjs by row position, so the adapter must show the rows
        // in the list's order.
        listView.setAdapter(new SessionListAdapter(getActivity().getApplicationContext(), sessionObjs, getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Fragment f = new SessionDetailFragment();
                Bundle b = new Bundle();
                b.putString("com.quaverix.event.selectedSessionId", sessionObjs.get(position).sessionId);
                // Passing the event id means the detail page does not need its preference
                // fallback.
                b.putString("com.quaverix.event.selectedEventId", selectedEventId);
                f.setArguments(b);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, f).addToBackStack(null).commit();
            }
        });
        return rootView;
    }
}
