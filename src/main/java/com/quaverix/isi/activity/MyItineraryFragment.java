/*
 * Shows one itinerary page as a list and writes itinerary changes to the local database. onCreate
 * reads the event, attendee, date, tab position and type from the arguments. onCreateView uses the
 * type to pick a list, looked up by date in MyItineraryFragmentWithTab or
 * FullItineraryFragmentWithTab, and wraps it in the matching adapter. The list view, adapters and
 * lists are static, so each inflation replaces what earlier instances stored. Scrolling hides or
 * shows the shared refresh button, and addRemoveToMyItinerary inserts or deletes a row for the
 * current attendee.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.MyItineraryDBAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyItineraryFragment extends Fragment {

    private Context mContext;
    
    private String selectedEventId, selectedAttendeeId;
    String selectedDate, selectedType;
    private int selectedPos;

    /**
     * Static, so every instance shares one list view and one pair of adapters; the most recent
     * onCreateView overwrites them, and getFirstViewPos reads whatever is stored last.
     */
    public static ListView listView;
    public static MyItineraryAdapter myAdapter;
    public static FullItineraryAdapter fullAdapter;

    /**
     * Lists behind the most recently inflated page, one per itinerary kind.
     */
    public static ArrayList<LocalVariable.myItineraryObj> myItineraryObjs;
    public static ArrayList<LocalVariable.fullItineraryObj> fullItineraryObjs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the fragment is created, because every key read here is
        // used without a null check and selectedType is compared in onCreateView.
        Bundle savedData = this.getArguments();

        // The application context outlives the activity, so keeping it in a field and passing it
        // to adapters and the database helper does not hold on to the activity.
        mContext = getActivity().getApplicationContext();

        selectedEventId = savedData.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = savedData.getString("com.quaverix.event.selectedAttendeeId");
        selectedDate = savedData.getString("selectedDate");
        selectedPos = savedData.getInt("selectedTab");
        selectedType = savedData.getString("selectedType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_itinerary, container, false);

        listView = (ListView) rootView.findViewById(R.id.itinerary_list_view);

        // selectedType chooses the data source: "itinerarayFragment" loads my-itinerary rows,
        // "fullitineraryFragment" loads full-itinerary rows, and any other value leaves the list
        // without an adapter.
        if (selectedType.equals("itinerarayFragment")) {
            myItineraryObjs = MyItineraryFragmentWithTab.itineraryList.get(selectedDate);
            myAdapter = new MyItineraryAdapter(mContext, myItineraryObjs, getActivity(), selectedAttendeeId);
            // Only the my-itinerary adapter receives the shared callback from
            // MyItineraryFragmentWithTab.
            myAdapter.setCallback(MyItineraryFragmentWithTab.fragmentInterface);
            listView.setAdapter(myAdapter);
        }else if (selectedType.equals("fullitineraryFragment")) {
            fullItineraryObjs = FullItineraryFragmentWithTab.itineraryList.get(selectedDate);

            fullAdapter = new FullItineraryAdapter(mContext, fullItineraryObjs, getActivity(), selectedAttendeeId);
            listView.setAdapter(fullAdapter);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Starts at 0, so the first callback with a first visible item above 0 counts as a
            // downward scroll.
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first visible item grew, for example from 3 to 5, so the list moved down and
                // the refresh button is hidden.
                if (mLastFirstVisibleItem < firstVisibleItem)
                {
                    if (FullItineraryFragmentWithTab.actionButtonRefresh != null) {
                        FullItineraryFragmentWithTab.actionButtonRefresh.hide();
                    }

                }
                // The first visible item shrank, for example from 5 to 3, so the button is shown
                // again; equal positions change nothing.
                if (mLastFirstVisibleItem > firstVisibleItem)
                {
                    if (FullItineraryFragmentWithTab.actionButtonRefresh != null) {
                        FullItineraryFragmentWithTab.actionButtonRefresh.show();
                    }
                }
                // Stored so the next callback compares against this position.
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        View rootView = getView();
        // The static list view may already belong to a newer instance, so the shared fields are
        // cleared only when it is the list inside this fragment's own view.
        if (rootView != null && listView != null && listView == rootView.findViewById(R.id.itinerary_list_view)) {
            // Each adapter field is cleared only if it is still the adapter attached to this list.
            if (listView.getAdapter() == myAdapter) {
                myAdapter = null;
            }
            if (listView.getAdapter() == fullAdapter) {
                fullAdapter = null;
            }
            listView = null;
        }
        super.onDestroyView();
    }

    /**
     * Returns true in only two cases: a full-itinerary insert that yields a positive row id, or a
     * delete that the database adapter reports as done. A my-itinerary insert discards the insert
     * result and returns false, and so does an unknown fragment name.
     */
    boolean addRemoveToMyItinerary(boolean addOrNot, String fragment, LocalVariable.fullItineraryObj fullItineraryObj, LocalVariable.myItineraryObj myItineraryObj) {
        MyItineraryDBAdapter myItineraryDBAdapter = new MyItineraryDBAdapter(mContext);

        // The adapter opened here is closed before the return; a caught JSONException still
        // reaches the close call.
        myItineraryDBAdapter.open();

        long addId = 0;
        boolean deleteId = false;

        if (addOrNot) {
            if (fragment.equals("fullitineraryFragment")) {
                // full
                try {
                    JSONObject dataObject = new JSONObject();

                    // Type id "2" is stored under session_* keys and "7" under agenda_* keys; on a
                    // new object accumulate behaves like put. Any other type leaves dataObject
                    // empty, so nothing is inserted and the method returns false.
                    if (fullItineraryObj.itemTypeId.equals("2")) {
                        dataObject.accumulate("session_id", fullItineraryObj.itemId);
                        dataObject.accumulate("session_title", fullItineraryObj.itemTitle);
                        dataObject.accumulate("session_start_time", fullItineraryObj.itemStartTime);
                        dataObject.accumulate("session_end_time", fullItineraryObj.itemEndTime);
                    }else if(fullItineraryObj.itemTypeId.equals("7")){
                        dataObject.accumulate("agenda_id", fullItineraryObj.itemId);
                        dataObject.accumulate("agenda_title", fullItineraryObj.itemTitle);
                        dataObject.accumulate("agenda_start_time", fullItineraryObj.itemStartTime);
                        dataObject.accumulate("agenda_end_time", fullItineraryObj.itemEndTime);
                    }

                    if (dataObject.length() > 0) {
                        // The JSON text becomes the row payload, stored next to the attendee, item
                        // id, item type and type id.
                        addId = myItineraryDBAdapter.insertMyItineraryRow(selectedAttendeeId, fullItineraryObj.itemId, fullItineraryObj.itemType, fullItineraryObj.itemTypeId, dataObject.toString());
                        // A positive id marks a successful insert; when the insert is skipped,
                        // addId stays 0 and the result stays false.
                        if (addId > 0) {
                            deleteId = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }else if (fragment.equals("itinerarayFragment")) {
                // my itinerary
                myItineraryDBAdapter.insertMyItineraryRow(selectedAttendeeId, myItineraryObj.myItineraryId, myItineraryObj.myItineraryType, myItineraryObj.myItineraryTypeId, myItineraryObj.myItineraryString);
            }

        }else {
            if (fragment.equals("fullitineraryFragment")) {
                String deleteRowId = fullItineraryObj.itemId;
                String deleteRowType = fullItineraryObj.itemTypeId;

                // Rows are matched by attendee, item id and type id, and the adapter's boolean is
                // returned as is.
                deleteId = myItineraryDBAdapter.deleteMyItineraryRowByItem(selectedAttendeeId, deleteRowId, deleteRowType);
            }else if (fragment.equals("itinerarayFragment")) {
                String deleteRowType = myItineraryObj.myItineraryTypeId;
                String deleteRowId = myItineraryObj.myItineraryId;

                deleteId = myItineraryDBAdapter.deleteMyItineraryRowByItem(selectedAttendeeId, deleteRowId, deleteRowType);
            }
        }

        myItineraryDBAdapter.close();

        return deleteId;
    }

    /**
     * Reads whichever list was inflated most recently, and throws if no onCreateView has run yet
     * or that list's view has since been destroyed.
     */
    public static int getFirstViewPos() {
        return listView.getFirstVisiblePosition();
    }
}
