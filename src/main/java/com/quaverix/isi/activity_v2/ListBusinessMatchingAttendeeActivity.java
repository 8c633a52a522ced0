/*
 * Lets the user pick another business-matching attendee for a given slot and send them an
 * appointment request. On creation it registers one broadcast receiver for three service replies,
 * then asks a background HTTP service how many requests this participant already has for the slot.
 * Only if that count is below three does it fetch the attendee list. The list is parsed into a
 * full copy and a displayed copy, and filter choices and search text narrow the displayed copy. A
 * row action calls back into submitAppointment, which confirms with a dialog, submits through the
 * service and, on a successful reply, finishes with RESULT_OK.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListBusinessMatchingAttendeeActivity extends BaseActivity implements ListBusinessMatchingAttendeeInterface, SearchView.OnQueryTextListener {

    /**
     * Application context used for strings, colours, adapters and the local broadcast manager;
     * dialogs are built with the activity itself instead.
     */
    Context mContext;
    /**
     * The intent extras are read with the text "null" as their default, and later checks compare
     * against that text rather than against a Java null.
     */
    String eventId;
    String attendeeId;
    String slotId;
    String slotTime;
    String participantId;
    /**
     * Single receiver registered for all three reply actions; onReceive tells them apart by
     * action.
     */
    ResponseReceiver mResponseReceiver;
    IntentFilter intentFilterGetAttendeeList;
    IntentFilter intentFilterSubmitNewAppointment;
    IntentFilter intentFilterGetSlotRequestNumber;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Rows currently shown, after any filter; search runs over this list, not the full one.
     */
    ArrayList<LocalVariable_V2.businessMatchingAttendeeObj> businessMatchingAttendeeObjs = new ArrayList<>();
    /**
     * Full parsed list, rebuilt only by generateAttendeeList; filters read from it so they can
     * always be undone by choosing Show All.
     */
    ArrayList<LocalVariable_V2.businessMatchingAttendeeObj> businessMatchingAttendeeObjsOri = new ArrayList<>();
    /**
     * Points at this activity and is handed to every adapter, so a row's request action lands in
     * submitAppointment.
     */
    ListBusinessMatchingAttendeeInterface listBusinessMatchingAttendeeInterface;
    /**
     * Kept so onDestroy can stop the list request if it was started.
     */
    Intent mGetAttendeeListIntent;
    TextView textViewErrorMessage;

    /**
     * These two strings are the spinner labels, the keys of subFilterTypeMap and the case labels
     * in generateData, so all three must stay identical.
     */
    final String filterByName = "Filter By Name";
    final String filterByRegType = "Filter By Registration Type";
    ArrayList<String> filterType = new ArrayList<>();
    /**
     * Filter selections survive between openings of the filter dialog and stay changed even if the
     * dialog is cancelled.
     */
    int selectedFilterTypePos = 0;
    String selectedFilterType = "null";
    /**
     * Maps a filter label to its sorted, distinct choices: registration type names, or upper-case
     * first letters of user names.
     */
    HashMap<String, ArrayList<String>> subFilterTypeMap = new HashMap<>();
    int selectedSubFilterTypePos = 0;
    String selectedSubFilterType = "null";
    FloatingActionButton floatingActionButtonFilter;
    String themeColor;
    /**
     * {@link RecyclerView.LayoutManager} for the {@link RecyclerView}
     */
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Available {@link RecyclerView.LayoutManager} types.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * The current {@link RecyclerView.LayoutManager} type in use by the
     * {@link RecyclerView}.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;

    final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout manager is chosen.
     */
    final int SPAN_COUNT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_matching_attendee_activity);
        mContext = getApplicationContext();
        Bundle extras = getIntent().getExtras();
        eventId = extras.getString("eventId", "null");
        attendeeId = extras.getString("attendeeId", "null");
        slotId = extras.getString("slot_id", "null");
        slotTime = extras.getString("slot_time", "null");
        participantId = extras.getString("participantId", "null");
        themeColor = extras.getString("event_theme_color");
        // Each filter carries one reply action broadcast by the HTTP service.
        intentFilterGetAttendeeList = new IntentFilter("com.quaverix.itbasia.GET_BM_ATTENDEE_LIST");
        intentFilterSubmitNewAppointment = new IntentFilter("com.quaverix.itbasia.SUBMIT_BM_NEW_APPOINTMENT");
        intentFilterGetSlotRequestNumber = new IntentFilter("com.quaverix.itbasia.GET_BM_SLOT_REQUEST_NUMBER");
        mResponseReceiver = new ResponseReceiver();
        // One unregister call in onDestroy removes all three registrations of this receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterGetAttendeeList);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterSubmitNewAppointment);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterGetSlotRequestNumber);
        listBusinessMatchingAttendeeInterface = ListBusinessMatchingAttendeeActivity.this;
        recyclerView = findViewById(R.id.business_matching_attendee_list_recycle_view);
        textViewErrorMessage = findViewById(R.id.error_text_view);
        progressBar = findViewById(R.id.progress_bar_loading);
        floatingActionButtonFilter = findViewById(R.id.filter_button);
        setupUI();
        // First network step; the attendee list is requested only from the reply to this
        // slot-count check.
        checkTotalRequestForThisSlot();
    }

    @Override
    public void submitAppointment(String slotId, String senderBusinessMatchingParticipantId, String recieverBusinessMatchingParticipantId, String participantStatusId, String time, String userName) {
        final LayoutInflater inflater = LayoutInflater.from(ListBusinessMatchingAttendeeActivity.this);
        final View root = inflater.inflate(R.layout.pop_businessmatching_confirmation, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(ListBusinessMatchingAttendeeActivity.this);
        TextView textViewMessage = (TextView) root.findViewById(R.id.business_matching_confirmation_text_view);
        // The text "null" as time selects the message variant without a time.
        if (time.equals("null")) {
            textViewMessage.setText(mContext.getString(R.string.business_matching_confirmation_without_time, userName));
        } else {
            textViewMessage.setText(mContext.getString(R.string.business_matching_confirmation_with_time, userName, time));
        }
        builder.setView(root);
        // Not cancelable, so only the two buttons can close the dialog.
        builder.setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        submitAppointmentToServer(slotId, senderBusinessMatchingParticipantId, recieverBusinessMatchingParticipantId, participantStatusId);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts the service and returns at once; the outcome arrives as a broadcast handled in the
     * receiver's submit branch.
     */
    public void submitAppointmentToServer(String slotId, String senderBusinessMatchingParticipantId, String recieverBusinessMatchingParticipantId, String participantStatusId) {
        Intent i = new Intent(getBaseContext(), HttpRequestService_v2.class);
        i.setAction("submit_business_matching_new_appointment");
        i.putExtra("slot_id", slotId);
        i.putExtra("sender_business_matching_participant_id", senderBusinessMatchingParticipantId);
        i.putExtra("reciever_business_matching_participant_id", recieverBusinessMatchingParticipantId);
        i.putExtra("participant_status_id", participantStatusId);
        getBaseContext().startService(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only non-null once getAttendeeList has run, which happens only when the slot is under
        // its request limit.
        if (mGetAttendeeListIntent != null)
            stopService(mGetAttendeeListIntent);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets the list layout, tints the progress bar and filter button with the event colour or the
     * base colour, and wires the button to the filter dialog.
     */
    private void setupUI() {
        //set up layout manager
        mLayoutManager = new LinearLayoutManager(mContext);
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // A theme colour of "null" falls back to the app's base colour; any other value must be a
        // colour string that Color.parseColor accepts, or it throws.
        if (!themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
            floatingActionButtonFilter.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(EventDetailActivity.themeColor)));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
            floatingActionButtonFilter.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.base_color)));
        }

        floatingActionButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);

        // retrieve the SearchView and plug it into SearchManager
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Query changes from this view are delivered to onQueryTextChange.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens as
        // the user types.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Searches the currently filtered rows, so a search stays within the active filter, and
        // clearing the text shows that filtered set rather than everything.
        attachData(filter(businessMatchingAttendeeObjs, query));
        return true;
    }

    /**
     * Keeps a model when the lowered query is a substring of its lowered user name, country,
     * position or organisation; an empty query matches every model. Because missing fields hold
     * the text "null", a query such as "nul" also matches attendees without them.
     */
    private ArrayList<LocalVariable_V2.businessMatchingAttendeeObj> filter(List<LocalVariable_V2.businessMatchingAttendeeObj> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final ArrayList<LocalVariable_V2.businessMatchingAttendeeObj> filteredModelList = new ArrayList<>();
        for (LocalVariable_V2.businessMatchingAttendeeObj model : models) {
            if (model.userName.toLowerCase().contains(lowerCaseQuery) || model.userName.toLowerCase().contains(lowerCaseQuery) || model.country.toLowerCase().contains(lowerCaseQuery) || model.position.toLowerCase().contains(lowerCaseQuery) || model.organisation.toLowerCase().contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Builds the two-level filter dialog from filterType and subFilterTypeMap. The first spinner
     * picks the filter kind and the second, shown only for a real filter, picks its value. Okay
     * applies the current selection through generateData.
     */
    private void showFilter() {
        final LayoutInflater inflater = LayoutInflater.from(ListBusinessMatchingAttendeeActivity.this);
        final View root = inflater.inflate(R.layout.popup_filter_abstract_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(ListBusinessMatchingAttendeeActivity.this);
        TextView title = root.findViewById(R.id.abstract_theme_title);
        Spinner spinnerType = root.findViewById(R.id.abstract_filter_theme_title_spinner);
        LinearLayout linearLayoutTopic = root.findViewById(R.id.linearLayout_topic);
        Spinner spinnerTopic = root.findViewById(R.id.abstract_filter_topic_title_spinner);
        TextView topicText = root.findViewById(R.id.topic_textView);
        // The dialog layout is shared; the topic row is hidden until a filter kind other than Show
        // All is chosen, and the type and date rows are never used here.
        linearLayoutTopic.setVisibility(View.GONE);
        LinearLayout linearLayoutType = root.findViewById(R.id.linearLayout_type);
        LinearLayout linearLayoutDate = root.findViewById(R.id.linearLayout_date);
        linearLayoutType.setVisibility(View.GONE);
        linearLayoutDate.setVisibility(View.GONE);

        title.setText(mContext.getString(R.string.filter_by));
        topicText.setText(mContext.getString(R.string.exhibitor_filter_field));
        // Overrides only set grey text on both the closed spinner and its dropdown rows.
        ArrayAdapter<String> spinnerArrayAdapterType = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_dropdown_item, filterType) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTextColor(Color.GRAY);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View vv = super.getDropDownView(position, convertView, parent);
                TextView tvv = (TextView) vv;
                tvv.setTextColor(Color.GRAY);
                return vv;
            }
        };
        spinnerType.setAdapter(spinnerArrayAdapterType);
        // Restores the kind chosen the last time the dialog was used.
        spinnerType.setSelection(selectedFilterTypePos);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                selectedFilterType = filterType.get(position);
                selectedFilterTypePos = position;
                // Switching the kind restarts the value spinner at its first entry.
                selectedSubFilterTypePos = 0;

                // Position 0 is Show All, which needs no second choice.
                if (position == 0) {
                    spinnerTopic.setVisibility(View.GONE);
                    linearLayoutTopic.setVisibility(View.GONE);

                } else {
                    try {
                        final ArrayList<String> tempList;
                        // Looks up choices by the selected label, so the label must be one of the
                        // keys built in generateAttendeeList.
                        tempList = subFilterTypeMap.get(selectedFilterType);

                        ArrayAdapter<String> spinnerArrayAdapterTopic = new ArrayAdapter<String>(
                                mContext, android.R.layout.simple_spinner_dropdown_item, tempList) {
                            @Override
                            @NonNull
                            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                TextView tv = (TextView) v;
                                tv.setTextColor(Color.GRAY);
                                return v;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                                View vv = super.getDropDownView(position, convertView, parent);
                                TextView tvv = (TextView) vv;
                                tvv.setTextColor(Color.GRAY);
                                return vv;
                            }
                        };
                        spinnerTopic.setAdapter(spinnerArrayAdapterTopic);
                        spinnerTopic.setSelection(selectedSubFilterTypePos);
                        spinnerTopic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                // The chosen value is stored for generateData and is not applied
                                // until Okay.
                                selectedSubFilterType = tempList.get(position);
                                selectedSubFilterTypePos = position;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                        linearLayoutTopic.setVisibility(View.VISIBLE);
                        spinnerTopic.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        builder.setView(root);
        builder.setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Uses the selections stored by the spinner listeners, not values read
                        // from the views at this point.
                        generateData(selectedFilterType, selectedSubFilterType);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Rebuilds the displayed list from the full list: an exact match on registration type name, or
     * on upper-cased first letter for the name filter; any other label, including Show All and the
     * initial "null", copies everything. Example: with the name filter and subFilterType "B",
     * "ben" and "Bob" are kept and "Anna" is not.
     */
    public void generateData(String filterType, String subFilterType) {
        // A new list is used so the full list is never cleared or reordered here.
        businessMatchingAttendeeObjs = new ArrayList<>();
        switch (filterType) {
            case "Filter By Registration Type":
                for (LocalVariable_V2.businessMatchingAttendeeObj businessMatchingAttendeeObj : businessMatchingAttendeeObjsOri) {
                    if (businessMatchingAttendeeObj.attendeeTypeName.equals(subFilterType)) {
                        businessMatchingAttendeeObjs.add(businessMatchingAttendeeObj);
                    }
                }
                break;
            case "Filter By Name":
                for (LocalVariable_V2.businessMatchingAttendeeObj businessMatchingAttendeeObj : businessMatchingAttendeeObjsOri) {
                    // Empty names are skipped so substring(0, 1) cannot throw.
                    if (businessMatchingAttendeeObj.userName.length() > 0) {
                        // initials in the filter list are upper case
                        if (businessMatchingAttendeeObj.userName.substring(0, 1).toUpperCase().equals(subFilterType)) {
                            businessMatchingAttendeeObjs.add(businessMatchingAttendeeObj);
                        }
                    }
                }
                break;
            default:
                //show all
                businessMatchingAttendeeObjs = new ArrayList<>(businessMatchingAttendeeObjsOri);
                break;
        }
        attachData(businessMatchingAttendeeObjs);
    }

    /**
     * Installs a new layout manager of the requested kind and keeps the first fully visible row in
     * view.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast holds for both kinds, since GridLayoutManager extends LinearLayoutManager;
            // on the first call there is no manager yet and the position stays 0.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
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

    /**
     * Asks the service how many requests this participant already has for the slot; the reply is
     * handled in the receiver's slot-number branch.
     */
    private void checkTotalRequestForThisSlot() {
        progressBar.setVisibility(View.VISIBLE);
        Intent i = new Intent(getBaseContext(), HttpRequestService_v2.class);
        i.setAction("getBusinessMatchingSlotNumberOfRequest");
        i.putExtra("businessMatchingParticipantId", participantId);
        i.putExtra("slot_id", slotId);
        getBaseContext().startService(i);
    }

    /**
     * Requests the attendees available for this event, attendee and slot; the reply is parsed in
     * generateAttendeeList.
     */
    private void getAttendeeList() {
        progressBar.setVisibility(View.VISIBLE);
        mGetAttendeeListIntent = new Intent(getBaseContext(), HttpRequestService_v2.class);
        mGetAttendeeListIntent.setAction("get_business_matching_attendee_list");
        mGetAttendeeListIntent.putExtra("eventId", eventId);
        mGetAttendeeListIntent.putExtra("attendeeId", attendeeId);
        mGetAttendeeListIntent.putExtra("slot_id", slotId);
        getBaseContext().startService(mGetAttendeeListIntent);
    }

    /**
     * Parses a successful list reply into attendee objects, resetting both lists and all filter
     * choices first. An entry missing any required field is logged and skipped whole, because it
     * is added to the lists only after its last required read. Each kept entry also adds its type
     * name and first initial to the filter choices.
     */
    private void generateAttendeeList(String jsonBody) {

        businessMatchingAttendeeObjs = new ArrayList<>();
        businessMatchingAttendeeObjsOri = new ArrayList<>();
        filterType = new ArrayList<>();
        subFilterTypeMap = new HashMap<>();
        // Show All must stay first, since showFilter treats position 0 as the no-filter choice.
        filterType.add("Show All");
        filterType.add(filterByRegType);
        filterType.add(filterByName);

        try {
            JSONObject jsonObject = new JSONObject(jsonBody);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObjectDevice = jsonArray.getJSONObject(i);
                    LocalVariable_V2.businessMatchingAttendeeObj businessMatchingAttendeeObj = new LocalVariable_V2.businessMatchingAttendeeObj();
                    businessMatchingAttendeeObj.setId(jsonObjectDevice.getString("id"));
                    businessMatchingAttendeeObj.setCode(jsonObjectDevice.getString("code"));
                    businessMatchingAttendeeObj.setUserName(jsonObjectDevice.getString("user_name"));
                    businessMatchingAttendeeObj.setUserEmail(jsonObjectDevice.getString("user_email"));
                    // Stores the JSON text of the whole array, while the next line takes the type
                    // name from its first element only.
                    businessMatchingAttendeeObj.setAttendeeTypeFunction(jsonObjectDevice.getString("attendee_type_function"));
                    businessMatchingAttendeeObj.setAttendeeTypeName(jsonObjectDevice.getJSONArray("attendee_type_function").getJSONObject(0).getString("name"));
                    try {
                        // The booth name and location are optional; a missing booth array or field
                        // leaves the text "null".
                        businessMatchingAttendeeObj.setExhibitorBoothName(jsonObjectDevice.getJSONArray("exhibitor_booth").getJSONObject(0).getString("name"));
                    } catch (JSONException ex) {
                        businessMatchingAttendeeObj.setExhibitorBoothName("null");
                    }
                    try {
                        businessMatchingAttendeeObj.setLocationName(jsonObjectDevice.getJSONArray("exhibitor_booth").getJSONObject(0).getString("location_name"));
                    } catch (JSONException ex) {
                        businessMatchingAttendeeObj.setLocationName("null");
                    }
                    // Defaults for fields filled only from submitted data.
                    businessMatchingAttendeeObj.setCountry("null");
                    businessMatchingAttendeeObj.setOrganisation("null");
                    businessMatchingAttendeeObj.setPosition("null");
                    businessMatchingAttendeeObj.setSubmittedData("null");
                    try {
                        // Keeps the raw field array as text, then copies the three recognised
                        // field type ids into organisation, position and country; other ids are
                        // ignored, and a malformed entry is logged without stopping the loop.
                        JSONArray jsonArraySubmittdData = jsonObjectDevice.getJSONObject("submitted_data").getJSONArray("field_value");
                        businessMatchingAttendeeObj.setSubmittedData(jsonArraySubmittdData.toString());
                        for (int j = 0; j < jsonArraySubmittdData.length(); j++) {
                            try {
                                JSONObject jsonObjectSubmittedData = jsonArraySubmittdData.getJSONObject(j);
                                switch (jsonObjectSubmittedData.getString("field_type_id")) {
                                    case "21":
                                        businessMatchingAttendeeObj.setOrganisation(jsonObjectSubmittedData.getString("value"));
                                        break;
                                    case "24":
                                        businessMatchingAttendeeObj.setPosition(jsonObjectSubmittedData.getString("value"));
                                        break;
                                    case "29":
                                        businessMatchingAttendeeObj.setCountry(jsonObjectSubmittedData.getString("value"));
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException ex) {
                        // submitted data is optional; keep the "null" defaults
                    }
                    // Required; a missing id throws here, before either list is changed, so the
                    // entry leaves no trace.
                    businessMatchingAttendeeObj.setBusinessMatchingId(jsonObjectDevice.getString("business_matching_id"));
                    businessMatchingAttendeeObjs.add(businessMatchingAttendeeObj);
                    businessMatchingAttendeeObjsOri.add(businessMatchingAttendeeObj);
                    // Each list stays sorted and without duplicates. Example: type names
                    // "Visitor", "Exhibitor", "Visitor" give ["Exhibitor", "Visitor"].
                    if (subFilterTypeMap.containsKey(filterByRegType)) {
                        ArrayList<String> tempStringList = subFilterTypeMap.get(filterByRegType);
                        if (!tempStringList.contains(businessMatchingAttendeeObj.attendeeTypeName)) {
                            tempStringList.add(businessMatchingAttendeeObj.attendeeTypeName);
                            Collections.sort(tempStringList);
                        }
                        subFilterTypeMap.put(filterByRegType, tempStringList);
                    } else {
                        ArrayList<String> tempStringList = new ArrayList<>();
                        if (!tempStringList.contains(businessMatchingAttendeeObj.attendeeTypeName)) {
                            tempStringList.add(businessMatchingAttendeeObj.attendeeTypeName);
                            Collections.sort(tempStringList);
                        }
                        subFilterTypeMap.put(filterByRegType, tempStringList);
                    }

                    if (subFilterTypeMap.containsKey(filterByName)) {
                        // Attendees with empty names add no initial; if every name is empty, the
                        // name filter has no entry in the map.
                        if (businessMatchingAttendeeObj.userName.length() > 0) {
                            ArrayList<String> tempStringList = subFilterTypeMap.get(filterByName);
                            if (!tempStringList.contains(businessMatchingAttendeeObj.userName.substring(0, 1).toUpperCase())) {
                                tempStringList.add(businessMatchingAttendeeObj.userName.substring(0, 1).toUpperCase());
                                Collections.sort(tempStringList);
                            }
                            subFilterTypeMap.put(filterByName, tempStringList);
                        }


                    } else {
                        if (businessMatchingAttendeeObj.userName.length() > 0) {
                            ArrayList<String> tempStringList = new ArrayList<>();
                            if (!tempStringList.contains(businessMatchingAttendeeObj.userName.substring(0, 1).toUpperCase())) {
                                tempStringList.add(businessMatchingAttendeeObj.userName.substring(0, 1).toUpperCase());
                                Collections.sort(tempStringList);
                            }
                            subFilterTypeMap.put(filterByName, tempStringList);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The filter button is shown only when at least one attendee was parsed; otherwise the
        // empty-list message is shown instead.
        if (businessMatchingAttendeeObjs.size() > 0) {
            Collections.sort(businessMatchingAttendeeObjs, new LocalVariable_V2.businessMatchingAttendeeObj.CompareName(false));
            attachData(businessMatchingAttendeeObjs);
            floatingActionButtonFilter.show();
        } else {
            textViewErrorMessage.setText(mContext.getString(R.string.empty_social_matching));
            textViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts the given list in place with the name comparator and binds it through a new adapter
     * that carries the slot, participant, slot time and callback; a null list leaves the current
     * adapter in place.
     */
    private void attachData(ArrayList<LocalVariable_V2.businessMatchingAttendeeObj> businessMatchingAttendeeObjs) {
        if (businessMatchingAttendeeObjs != null){
            Collections.sort(businessMatchingAttendeeObjs, new LocalVariable_V2.businessMatchingAttendeeObj.CompareName(false));
            ListBusinessMatchingAttendeeAdapter listNotificationAdapter = new ListBusinessMatchingAttendeeAdapter(businessMatchingAttendeeObjs, slotId, participantId, slotTime);
            listNotificationAdapter.setListBusinessMatchingAttendeeInterface(listBusinessMatchingAttendeeInterface);
            recyclerView.setAdapter(listNotificationAdapter);
        }
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch hides the progress bar, since a reply ends the request that showed it.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_BM_ATTENDEE_LIST")) {
                progressBar.setVisibility(View.GONE);
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                // The service reports failures through these exact text results instead of JSON.
                if (!result.equals("no_network_available")) {
                    if (!result.equals("request time out")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The status is compared as text, so a numeric 200 in the JSON also
                            // passes through getString; any other status shows the server's
                            // message.
                            if (jsonObject.getString("status").equals("200")) {
                                generateAttendeeList(result);
                            } else {
                                String returnMessage = jsonObject.getString("message");
                                Toast.makeText(getBaseContext(), returnMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON, or lacks status or message, ends
                            // here with the generic error text.
                            textViewErrorMessage.setText(mContext.getString(R.string.unknown_error));
                            textViewErrorMessage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.SUBMIT_BM_NEW_APPOINTMENT")) {
                progressBar.setVisibility(View.GONE);
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A match_selection_id of "null" counts as failure and the screen stays open;
                    // any other value counts as sent.
                    if (jsonObject.getString("match_selection_id").equals("null")) {
                        Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.appointment_sent), Toast.LENGTH_SHORT).show();
                        endActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (intent.getAction().equals("com.quaverix.itbasia.GET_BM_SLOT_REQUEST_NUMBER")) {
                progressBar.setVisibility(View.GONE);
                // Newlines are removed so that a reply such as "2\n" parses as an integer.
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2").replace("\n", "");
                try {
                    // The limit is three requests per slot: a count of 2 fetches the attendee
                    // list, while 3 or more shows the limit message and never fetches it. A
                    // non-numeric reply shows the generic error.
                    if (Integer.parseInt(result) >= 3) {
                        textViewErrorMessage.setText(mContext.getString(R.string.max_request_reached));
                        textViewErrorMessage.setVisibility(View.VISIBLE);
                    } else {
                        getAttendeeList();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    textViewErrorMessage.setText(mContext.getString(R.string.unknown_error));
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reports success to the caller with an empty result intent before closing.
     */
    private void endActivity() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
