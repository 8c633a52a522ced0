/*
 * Loads the social-matching attendees for an event through HttpRequestService_v2 and receives the
 * reply as a local broadcast. It sorts the attendees and shows them with
 * SocialMatchingListAttendeeAdapter, offering a search filter once data is present. Tapping an
 * attendee opens a date picker and then a time picker, and the chosen moment is sent to the same
 * service as an appointment request. A single ResponseReceiver handles both replies: the list
 * reply rebuilds the adapter, and a successful appointment reply closes the screen. The receiver
 * is registered in onCreate and removed in onDestroy, so replies reach the fragment for that whole
 * lifetime.
 */
package com.quaverix.isi.activity_v2;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own participant callback, so a tapped card arrives at selectedParticipant.
 */
public class SocialMatchingListAttendeeFragment extends Fragment implements SocialMatchingListAttendeeInterface {

    Context mContext;
    View rootView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    TextView textViewEmpty;
    SearchView searchView;
    /**
     * businessMatchingParticipantId is filled from the list reply and later sent as the inviting
     * participant in submitAppointment.
     */
    String eventId, businessMatchingParticipantId;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    SocialMatchingListAttendeeAdapter adapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;
    ResponseReceiver mResponseReceiver;
    LocalVariable_V2.businessMatchingParticipantObj selectedBusinessMatchingParticipantObj;

    final String KEY_LAYOUT_MANAGER = "layoutManager";
    final int SPAN_COUNT = 2;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj = new LocalVariable_V2.attendeeDetailObj();
    /**
     * True only between a tap on the search icon and the search box losing focus; query changes
     * are ignored outside this window.
     */
    boolean isSearchMode = false;
    /**
     * The full, sorted result of the last list reply; searches filter from this list and never
     * change it.
     */
    ArrayList<LocalVariable_V2.businessMatchingParticipantObj> participantObjs = new ArrayList<>();
    SocialMatchingListAttendeeInterface socialMatchingListAttendeeInterface;
    /**
     * Holds the date and time being picked, created fresh each time the pickers open.
     */
    Calendar selectedDate;

    //------------------------------------------------------------------------------------------------------------------------- ---------------------------------------------
    // OVERRIDE METHOD
    //------------------------------------------------------------------------------------------------------------------------- ---------------------------------------------
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, which is also the context the receiver is registered and
        // unregistered with.
        mContext = getActivity().getApplicationContext();
        eventId = getArguments().getString("eventId");
        // The arguments must contain these keys; attendeeDetailObj must be non-null, because
        // getAttendeeList reads its attendeeId.
        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("eventMenuObject");
        attendeeDetailObj = (LocalVariable_V2.attendeeDetailObj) getArguments().getSerializable("selectedAttendeeDetail");

        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.GET_SM_ATTENDEE_LIST");
        IntentFilter filter2 = new IntentFilter("com.quaverix.itbasia.CREATE_SM_APPOINTMENT");
        mResponseReceiver = new ResponseReceiver();
        // The same receiver instance handles both actions, and the single unregister in onDestroy
        // removes it for both.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter2);

        // Kept in a field so attachData can hand it to each new adapter.
        socialMatchingListAttendeeInterface = this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.social_matching_list_attendee_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.social_matching_list_attendee_recycle_view);
        swipeRefreshLayout = rootView.findViewById(R.id.social_matching_list_attendee_refresh_layout);
        progressBar = rootView.findViewById(R.id.social_matching_list_attendee_progressbar);
        textViewEmpty = rootView.findViewById(R.id.social_matching_empty_text_view);
        setupUI();
        // Every view creation starts a new fetch, so returning to this fragment reloads the list.
        getAttendeeList();
        return rootView;
    }

    private void setupUI(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        mLayoutManager = new LinearLayoutManager(mContext);
        // Defaults to a linear list unless a type was already chosen; the manager built just above
        // is replaced in setRecyclerViewLayoutManager.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // Any value other than the literal string "null" is parsed as a colour to tint the
        // spinner; otherwise the app's base colour is used.
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
        textViewEmpty.setText(mContext.getString(R.string.empty_social_matching_attendee));
    }

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // On the first call from setupUI no layout manager is set yet, so the position stays
            // 0.
            scrollPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void selectedParticipant(LocalVariable_V2.businessMatchingParticipantObj businessMatchingParticipantObj) {
        selectedBusinessMatchingParticipantObj = businessMatchingParticipantObj;
        // The selection is stored first because submitAppointment reads its participantId after
        // both pickers complete.
        showDateTimePicker();
    }

    private void showDateTimePicker() {
        final Calendar currentDate = Calendar.getInstance();
        // Starts at the current moment, so seconds and milliseconds come from when the pickers
        // opened; only the date, hour and minute are overwritten. Example: opened at 10:15:42 and
        // set to 14:30 gives 14:30:42.
        selectedDate = Calendar.getInstance();
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker reports a zero-based month, which matches Calendar's own month
                // numbering.
                selectedDate.set(year, month, day);

                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        selectedDate.set(Calendar.HOUR_OF_DAY, hour);
                        selectedDate.set(Calendar.MINUTE, minute);
                        submitAppointment(selectedDate.getTimeInMillis());
                    }
                }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false).show();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE)).show();
    }

    private void submitAppointment(long selectedDate){
        // Formats the moment in the device's default time zone and locale, with a 24-hour hour, so
        // 2:30 PM becomes "14:30" in the time part.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date toDate = new Date(selectedDate);
        String toDateFormat = sdf.format(toDate);

        // The spinner is hidden again by ResponseReceiver when the CREATE_SM_APPOINTMENT reply
        // arrives.
        progressBar.setVisibility(View.VISIBLE);
        textViewEmpty.setVisibility(View.GONE);

        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("submitSocialMatchingAppointment");
        intent.putExtra("participant_status_id", "3");
        // Set from the most recent list reply; before any reply arrives this field holds no value.
        intent.putExtra("business_matching_participant_id", businessMatchingParticipantId);
        intent.putExtra("invited_business_matching_participant_id", selectedBusinessMatchingParticipantObj.participantId);
        intent.putExtra("date_time_meeting", toDateFormat);
        mContext.startService(intent);
    }

    /**
     * Runs only after attachData calls setHasOptionsMenu(true), which happens only when the list
     * is non-empty.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSearchMode = true;
                if (adapter != null) {
                    // Entering search animates the adapter back to the full list, which undoes any
                    // filter left from an earlier search.
                    adapter.animateTo(participantObjs);
                    recyclerView.scrollToPosition(0);

                    // Pull-to-refresh is turned off while searching and turned back on when the
                    // search box loses focus.
                    swipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (isSearchMode) {
                    if (adapter != null){
                        List<LocalVariable_V2.businessMatchingParticipantObj> filteredModelList = searchResultByFilter(participantObjs, newText);
                        // The setter does not notify the adapter, so notifyDataSetChanged must
                        // follow it.
                        adapter.setBusinessMatchingParticipantObjs(filteredModelList);
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                        if (filteredModelList.size() == 0){
                            textViewEmpty.setVisibility(View.VISIBLE);
                        } else {
                            textViewEmpty.setVisibility(View.GONE);
                        }
                    }
                }
                // Returning true marks the change as handled by this listener.
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView run its default submit action.
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On losing focus the search mode is left, but the adapter keeps the filtered list
                // until the search icon is tapped again.
                if (!b){
                    isSearchMode = false;
                    MenuItemCompat.collapseActionView(menu.findItem(R.id.action_search));

                    swipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });
    }

    private ArrayList<LocalVariable_V2.businessMatchingParticipantObj> searchResultByFilter(List<LocalVariable_V2.businessMatchingParticipantObj> businessParticipantObjs, String newText) {

        // Lowercases once with the default locale; example: "ind" matches a country "India" or a
        // company "Kinder" regardless of case.
        String userInput = newText.toLowerCase();
        ArrayList<LocalVariable_V2.businessMatchingParticipantObj> newBusinessParticipantObjs = new ArrayList<>();

        // An empty query returns a copy of every participant instead of an empty result.
        if (userInput.length() == 0) {
            newBusinessParticipantObjs = new ArrayList<>(businessParticipantObjs);
            return newBusinessParticipantObjs;
        }

        for (LocalVariable_V2.businessMatchingParticipantObj attendeeObj : businessParticipantObjs){
            // A participant is kept when any of first name, last name, company or country contains
            // the query.
            if (attendeeObj.firstName.toLowerCase().contains(userInput.toLowerCase()) ||
                    attendeeObj.lastName.toLowerCase().contains(userInput.toLowerCase()) ||
                    attendeeObj.companyName.toLowerCase().contains(userInput.toLowerCase()) ||
                    attendeeObj.country.toLowerCase().contains(userInput.toLowerCase())){
                newBusinessParticipantObjs.add(attendeeObj);
            }
        }
        return newBusinessParticipantObjs;
    }

    private void attachData() {
        if (participantObjs.size() > 0){
            // Sorts in place with the CompareOrder comparator created with false; the adapter then
            // copies this sorted order.
            Collections.sort(participantObjs, new LocalVariable_V2.businessMatchingParticipantObj.CompareOrder(false));
            // Builds a new adapter on each reply, and its static list and callback replace those
            // of any earlier adapter.
            adapter = new SocialMatchingListAttendeeAdapter(participantObjs, eventId, eventMenuObj);
            adapter.setCallback(socialMatchingListAttendeeInterface);
            recyclerView.setAdapter(adapter);
            setHasOptionsMenu(true);
        } else {
            // With no participants the adapter is left unchanged, the empty message shows and the
            // search menu is not enabled.
            textViewEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void getAttendeeList() {
        progressBar.setVisibility(View.VISIBLE);
        textViewEmpty.setVisibility(View.GONE);

        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("getSocialMatchingAttendee");
        intent.putExtra("eventId", eventId);
        // The reply comes back through the GET_SM_ATTENDEE_LIST broadcast handled by
        // ResponseReceiver.
        intent.putExtra("attendeeId", attendeeDetailObj.attendeeId);
        mContext.startService(intent);
    }

    //------------------------------------------------------------------------------------------------------------------------- ---------------------------------------------
    // RESPONSE RECEIVER
    //------------------------------------------------------------------------------------------------------------------------- ---------------------------------------------
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Hides the spinner for both actions before the payload is inspected.
            progressBar.setVisibility(View.GONE);

            if (intent.getAction().equals("com.quaverix.itbasia.GET_SM_ATTENDEE_LIST")) {

                String output = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                try {
                    JSONObject jsonObject = new JSONObject(output);
                    String status = jsonObject.getString("status");
                    // The old list is cleared only on status "200"; for any other status or a
                    // parse failure, attachData reuses the previous participants.
                    if (status.equals("200")) {
                        participantObjs.clear();
                        try {
                            JSONArray businessMatchingParticipantDetails = jsonObject.getJSONArray("my_business_matching_participant_details");
                            // Assigns each element's id in turn, so only the id of the last
                            // element is kept.
                            for (int i = 0; i < businessMatchingParticipantDetails.length(); i++) {
                                businessMatchingParticipantId = businessMatchingParticipantDetails.getJSONObject(i).getString("id");
                            }
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int a = 0; a < result.length(); a++) {
                                try {
                                    // An entry missing any of these fields throws inside this
                                    // inner try, so only that entry is dropped and the rest still
                                    // load.
                                    JSONObject objectArray = result.getJSONObject(a);
                                    LocalVariable_V2.businessMatchingParticipantObj businessMatchingParticipantObj = new LocalVariable_V2.businessMatchingParticipantObj();
                                    businessMatchingParticipantObj.setId(objectArray.getString("id"));
                                    businessMatchingParticipantObj.setParticipantId(objectArray.getString("business_matching_participant_id"));
                                    businessMatchingParticipantObj.setFirstName(objectArray.getString("firstname"));
                                    businessMatchingParticipantObj.setLastName(objectArray.getString("lastname"));
                                    businessMatchingParticipantObj.setCompanyName(objectArray.getString("company_name"));
                                    businessMatchingParticipantObj.setCountry(objectArray.getString("country"));
                                    participantObjs.add(businessMatchingParticipantObj);
                                } catch (JSONException jsonException) {
                                }
                            }
                        } catch (JSONException jsonException){
                            jsonException.printStackTrace();
                        }
                    }
                } catch (JSONException jsonException) {
                }
                // Runs after every list reply, including failed ones, so the empty message or the
                // list always replaces the spinner.
                attachData();
            } else if (intent.getAction().equals("com.quaverix.itbasia.CREATE_SM_APPOINTMENT")) {
                // Only a reply with status 200 is treated as success: confirm, then leave the
                // screen. Any other reply says the request failed and stays.
                String output = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                // Starts as false, so a null payload or JSON that cannot be parsed falls through
                // to the error toast.
                boolean submitted = false;
                try {
                    submitted = output != null && new JSONObject(output).getString("status").equals("200");
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                if (submitted) {
                    Toast.makeText(mContext, mContext.getString(R.string.social_matching_submitted), Toast.LENGTH_SHORT).show();
                    // The fragment may already be detached when the reply arrives, in which case
                    // there is no activity to close.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
