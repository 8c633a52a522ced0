/*
 * Lists the rejected social-matching appointments of one event attendee and lets the user fetch
 * free time slots for rebooking them. onCreate reads the event id, the attendee id and the full
 * appointment list from the fragment arguments. onCreateView installs the list and calls
 * setupData, which copies only "rejected" entries into a static list that backs the adapter. The
 * static SocialMatchingGetTimeSlot starts HttpRequestService and shows a spinner. The reply comes
 * back as a local broadcast, which ResponseReceiver turns into free slots shown in a dialog; the
 * receiver is only registered between onStart and onStop, so replies arriving outside that window
 * are not handled here.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMatchingAppointmentRejectedFragment extends Fragment {

    /**
     * Key under which onCreateView looks up a saved layout type in savedInstanceState.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Public and static, so it can be reached without an instance; setupData replaces it whenever
     * at least one rejected entry is found.
     */
    public static SocialMatchingAppointmentRejectedAdapter mAdapter;
    protected LayoutManagerType mCurrentLayoutManagerType;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView recyclerViewMatchingAppointmentRejected;
    Context mContext;
    /**
     * Every appointment passed in through the arguments, whatever its status.
     */
    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();
    /**
     * Static and shared by all instances; setupData clears and refills it, and this same list
     * object is handed to each adapter it creates.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> rejectedAppointmentObjs = new ArrayList<>();
    private Tracker mTracker;

    /**
     * Static so that the static SocialMatchingGetTimeSlot can show it; onCreateView sets it and
     * onDestroyView may clear it.
     */
    static CircularProgressView circularProgressViewGettingTimeSlot;
    /**
     * Free slots from the most recent broadcast; the receiver clears it before parsing each reply.
     */
    ArrayList<LocalVariable.MatchingTimeSlotobj> availableTimeSlotObjs = new ArrayList<>();
    RecyclerView recyclerViewTimeSlotSelection;
    SocialMatchingRejectPopUPTimeSlotAdapter mTimeSlotAdapter;
    protected LayoutManagerType mTimeSlotLayoutManagerType;
    TextView textViewEmptyRejectedList;

    IntentFilter mGetAttendeeTimeSlotIntentFilter;
    public static ResponseReceiver mResponseReceiver;
    /**
     * Holds the receiver this instance registered, so onStop unregisters its own even if another
     * instance has since overwritten the static mResponseReceiver.
     */
    private ResponseReceiver mOwnReceiver;
    /**
     * Most recently created time-slot dialog, built by showTimeSlot.
     */
    public static AlertDialog alertDialog;

    /**
     * Static ids overwritten by each onCreate; the static SocialMatchingGetTimeSlot reads the
     * attendee id from here.
     */
    static String mSelectedEventId;
    static String mSelectedEventAttendeeId;

    @Override
    public void onCreate(Bundle argument){
        super.onCreate(argument);
        // Application context, used for strings, toasts and LocalBroadcastManager; it outlives the
        // activity.
        mContext = getActivity().getApplicationContext();

        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        mAdapter = new SocialMatchingAppointmentRejectedAdapter(rejectedAppointmentObjs);
        Bundle bundle = getArguments();
        // The fragment must be created with arguments; getArguments returns null otherwise and
        // this call throws.
        mSelectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        // Unchecked cast: the serializable extra must be an ArrayList of MatchingAppointmentObj,
        // because setupData calls size() on it.
        matchingAppointmentObjs = (ArrayList<LocalVariable.MatchingAppointmentObj>) bundle.getSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_matching_appointment_rejected_fragment, container, false);

        textViewEmptyRejectedList = view.findViewById(R.id.empty_social_appointment_empty_rejected_list_tv);
        textViewEmptyRejectedList.setText(mContext.getString(R.string.empty_rejected_appointment_list));

        recyclerViewMatchingAppointmentRejected = view.findViewById(R.id.social_matching_appointment_rejected_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());

        // Restores the layout type across recreation; when nothing was saved it stays null and
        // falls back to linear below.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewGettingTimeSlot = view.findViewById(R.id.matching_rejected_get_time_slot_progress_view);

        // themeColor is compared with the literal text "null"; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException for strings it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")){
            circularProgressViewGettingTimeSlot.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        // Runs after the recycler view and empty-list text are found, because setupData uses both.
        setupData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        //Filter Registration
        mGetAttendeeTimeSlotIntentFilter = new IntentFilter("com.quaverix.itbasia.MATCGHING_REJCT_GET_TIME_SLOT");
        mOwnReceiver = new ResponseReceiver();
        mResponseReceiver = mOwnReceiver;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mOwnReceiver, mGetAttendeeTimeSlotIntentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit on every resume, not only on first display.
        mTracker.setScreenName("MatchingRejectedAppointmentFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mOwnReceiver);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Clears the static progress view only if it is still this fragment's own view; a newer
        // instance may have stored its view there, and clearing that would break its spinner.
        if (view != null && circularProgressViewGettingTimeSlot != null
                && view.findViewById(R.id.matching_rejected_get_time_slot_progress_view) == circularProgressViewGettingTimeSlot) {
            circularProgressViewGettingTimeSlot = null;
        }
        super.onDestroyView();
    }

    /**
     * Swaps the layout manager while keeping the first fully visible row; for example, if row 3
     * was first fully visible, the new manager scrolls to row 3. The cast works for both types
     * because GridLayoutManager extends LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (recyclerViewMatchingAppointmentRejected.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingAppointmentRejected.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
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
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewMatchingAppointmentRejected.setLayoutManager(mLayoutManager);
        recyclerViewMatchingAppointmentRejected.scrollToPosition(scrollPosition);
    }

    /**
     * Same as setRecyclerViewLayoutManager but for the dialog list; it writes the same
     * mLayoutManager and mCurrentLayoutManagerType fields, so after this call they describe the
     * time-slot list.
     */
    public void setTimeSlotRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (recyclerViewTimeSlotSelection.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewTimeSlotSelection.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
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
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewTimeSlotSelection.setLayoutManager(mLayoutManager);
        recyclerViewTimeSlotSelection.scrollToPosition(scrollPosition);
    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * The given eventAttendeeId is what gets sent, but the emptiness check uses the static id from
     * the last onCreate. The progress view must already be set by onCreateView. An empty id does
     * nothing; being offline shows a toast instead of sending.
     */
    public static void SocialMatchingGetTimeSlot(String eventAttendeeId, Context context){

        if (!mSelectedEventAttendeeId.equals("")){
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent timeSlotIntent = new Intent(context, HttpRequestService.class);
                // This action tells HttpRequestService which request to make; the result is
                // awaited through the broadcast registered in onStart.
                timeSlotIntent.setAction("matchingRejectGetTimeSlot");
                timeSlotIntent.putExtra("event_attendee_id", eventAttendeeId);
                context.startService(timeSlotIntent);
                circularProgressViewGettingTimeSlot.startAnimation();
                circularProgressViewGettingTimeSlot.setVisibility(View.VISIBLE);
            }else
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupData(){
        // Shows the empty-list text when the argument list is empty or none of its entries are
        // rejected. For example, five appointments with two rejected leave two rows.
        if (matchingAppointmentObjs.size() > 0){
            // The static list survives across instances, so it is cleared first to keep entries
            // from piling up.
            rejectedAppointmentObjs.clear();

            for (int i = 0; i< matchingAppointmentObjs.size(); i++){
                if (matchingAppointmentObjs.get(i).status.equals("rejected")){
                    rejectedAppointmentObjs.add(matchingAppointmentObjs.get(i));
                }
            }

            if (rejectedAppointmentObjs.size() > 0){
                mAdapter = new SocialMatchingAppointmentRejectedAdapter(rejectedAppointmentObjs);
                recyclerViewMatchingAppointmentRejected.setAdapter(mAdapter);
            }else {
                textViewEmptyRejectedList.setVisibility(View.VISIBLE);
            }
        }else{
            textViewEmptyRejectedList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows nothing when no free slot was parsed; the receiver still hides the spinner.
     */
    private void showTimeSlot(){
        if (availableTimeSlotObjs.size() > 0) {
            // Inflated with no parent because the dialog supplies the container.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_social_matching_select_time_slot_layout, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setView(view);

            recyclerViewTimeSlotSelection = view.findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);

            mTimeSlotLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            setTimeSlotRecyclerViewLayoutManager(mTimeSlotLayoutManagerType);

            mTimeSlotAdapter = new SocialMatchingRejectPopUPTimeSlotAdapter(availableTimeSlotObjs);
            recyclerViewTimeSlotSelection.setAdapter(mTimeSlotAdapter);

            // Not cancelable, so back and outside touches are ignored; the Cancel button dismisses
            // it.
            alert.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });

            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Inner, non-static class, so onReceive can reach this fragment's slot list, context and
     * dialog methods.
     */
    class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver(){
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.itbasia.MATCGHING_REJCT_GET_TIME_SLOT")) {
                // The reply's JSON body travels under this extra key.
                String loginResult = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                availableTimeSlotObjs.clear();

                JSONObject dataJSON;

                try {
                    dataJSON = new JSONObject(loginResult);
                    // The code is compared as text; any value other than "200" adds no slots and
                    // only hides the spinner below.
                    if (!dataJSON.getString("code").equals("200")) {
                        //unsuccessful
                    }else{
                        try {
                            // A missing "data" array raises JSONException, caught by the inner
                            // handler, which shows the no-slot toast.
                            JSONArray dataJSONArray = dataJSON.getJSONArray("data");

                            if (dataJSONArray.length() > 0){

                                for (int i = 0; i< dataJSONArray.length(); i++){

                                    //only viewing the free time slot
                                    if (dataJSONArray.getJSONObject(i).getString("timeslotStatus").equals("free")){

                                        String timeSlotId = dataJSONArray.getJSONObject(i).getString("timeslotID");
                                        String dateTime = dataJSONArray.getJSONObject(i).getString("timeslotDateTime");
                                        // Splits on fixed positions: for "YYYY-MM-DD HH:MM:SS" the
                                        // date is "YYYY-MM-DD" and the time is "HH:MM:SS", with
                                        // the character at index 10 dropped. The value needs at
                                        // least 11 characters.
                                        String date = dateTime.substring(0, 10);
                                        String time = dateTime.substring(11);
                                        String status = dataJSONArray.getJSONObject(i).getString("timeslotStatus");
                                        String eventAttendeeId = dataJSONArray.getJSONObject(i).getString("attendeeID");
                                        String eventAttendeeFirstName = dataJSONArray.getJSONObject(i).getString("attendeeFirstName");
                                        String eventAttendeeMiddleName = dataJSONArray.getJSONObject(i).getString("attendeeMiddleName");
                                        String eventAttendeeLastName = dataJSONArray.getJSONObject(i).getString("attendeeLastName");
                                        String fullName = SocialMatchingFragment.getFullName(eventAttendeeFirstName, eventAttendeeMiddleName, eventAttendeeLastName);
                                        String eventAttendeePosition = dataJSONArray.getJSONObject(i).getString("attendeePosition");
                                        String eventAttendeeCompanyTitle = dataJSONArray.getJSONObject(i).getString("attendeeCompanyName");
                                        String eventAttendeePhoto = dataJSONArray.getJSONObject(i).getString("attendeePhoto");

                                        LocalVariable.MatchingTimeSlotobj timeSlotobj = new LocalVariable.MatchingTimeSlotobj(timeSlotId, dateTime, date, time, status, eventAttendeeId,eventAttendeeFirstName, eventAttendeeMiddleName, eventAttendeeLastName, fullName, eventAttendeePosition, eventAttendeeCompanyTitle, eventAttendeePhoto);

                                        availableTimeSlotObjs.add(timeSlotobj);
                                    }
                                }

                            }

                            // Runs even when the array is empty; showTimeSlot then opens no
                            // dialog.
                            showTimeSlot();

                        }catch (JSONException e){
                            Toast.makeText(mContext, mContext.getString(R.string.no_available_time_slot), Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the body is not valid JSON or has no "code" field.
                    Toast.makeText(mContext, mContext.getString(R.string.no_available_time_slot), Toast.LENGTH_SHORT).show();
                }

                // Hides the spinner after success or failure alike, using the static progress
                // view.
                circularProgressViewGettingTimeSlot.setVisibility(View.GONE);
            }
        }
    }
}
