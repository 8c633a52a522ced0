/*
 * Shows one day's sessions, as a single tab page inside SessionListFragmentWithTab. The
 * "selectedDate" argument is used as the key into the static map that the parent filled before
 * creating its pages. That list is then shown through SessionListAdapter. Tapping a row replaces
 * the event detail container with SessionDetailFragment for that session and adds the change to
 * the back stack.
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
import java.util.List;

public class SessionListFragment extends Fragment {
    private List<LocalVariable.sessionObj> sessionObjs = new ArrayList<>();
    SessionListAdapter adapter;
    ListView listView;
    Context mContext;
    String selectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, and must contain "selectedDate", or this line throws.
        selectedDate = getArguments().getString("selectedDate");
        sessionObjs = SessionListFragmentWithTab.sessionList.get(selectedDate);
        // A date that is missing from the map gives an empty list, not a null adapter source.
        if (sessionObjs == null) {
            sessionObjs = new ArrayList<>();
        }
        // The application context is what the adapter later uses to inflate rows and format
        // strings.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_itinerary, container, false);
        listView = (ListView) rootView.findViewById(R.id.itinerary_list_view);
        setupUI();
        attachData();
        return rootView;
    }

    void attachData() {
        adapter = new SessionListAdapter(mContext, sessionObjs, getActivity());
        // The parent fragment's static fragmentInterface is set in its onCreate, so it has to
        // exist before this page attaches its data.
        adapter.setCallback(SessionListFragmentWithTab.fragmentInterface);
        listView.setAdapter(adapter);
    }

    void setupUI() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter shows this same list, so the clicked position maps straight to the
                // session that was displayed.
                String sessionId = sessionObjs.get(position).sessionId;

                Fragment f = new SessionDetailFragment();
                Bundle b = new Bundle();
                b.putString("com.quaverix.event.selectedSessionId", sessionId);
                f.setArguments(b);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, f).addToBackStack(null).commit();
            }
        });
    }
}
