/*
 * Lists the appointments handed in through the fragment arguments, keeping only those whose status
 * is "accepted", sorted by timestamp, or shows an empty-state text when none qualify. A static
 * method starts HttpRequestService to fetch an attendee's time slots and shows a progress spinner.
 * The result comes back as a local broadcast, which ResponseReceiver handles while it is
 * registered between onStart and onStop. The receiver parses the free slots and opens a dialog
 * listing them. Several fields are static and shared with other classes and across instances, so
 * onCreateView must have set the progress view before SocialMatchingGetTimeSlot runs.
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
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMatchingAppointmentAcceptedFragment extends Fragment{

    /**
     * Replaced by attachData whenever accepted rows exist; the adapter built in onCreate wraps the
     * same shared list but is never attached to the view.
     */
    public static SocialMatchingAppointmentAcceptedAdapter mAdapter;
    private static final int SPAN_COUNT = 2;
    RecyclerView recyclerViewMatchingAppointmentAccepted;
    RecyclerView recyclerViewTimeSlotSelection;
    Context mContext;
    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();

    /**
     * Refilled by ResponseReceiver for each time-slot broadcast and shown by showTimeSlot.
     */
    ArrayList<LocalVariable.MatchingTimeSlotobj> availableTimeSlotObjs = new ArrayList<>();
    SocialMatchingUpdatePopUPTimeSlotAdapter mTimeSlotAdapter;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    protected LayoutManagerType mCurrentLayoutManagerType;

    protected LayoutManagerType mTimeSlotLayoutManagerType;

    RecyclerView.LayoutManager mLayoutManager;
    private Tracker mTracker;


    /**
     * Points at the receiver most recently registered by any instance, while mOwnReceiver lets
     * onStop unregister exactly the object this instance registered.
     */
    public static ResponseReceiver mResponseReceiver;
    private ResponseReceiver mOwnReceiver;

    TextView textViewEmptyAppointmentAccepted;


    /**
     * Set from the arguments in onCreate; SocialMatchingGetTimeSlot reads the attendee id as its
     * guard.
     */
    static String mSelectedEventId;
    static String mSelectedEventAttendeeId;

    /**
     * Static, so it is shared by every instance of this fragment; attachData clears it before
     * refilling so repeated calls do not duplicate rows.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> acceptedAppointmentObjs = new ArrayList<>();
    public static AlertDialog alertDialog;

    /**
     * Assigned in onCreateView and used by the static SocialMatchingGetTimeSlot and the receiver;
     * calling either before a view exists would find it null.
     */
    static CircularProgressView circularProgressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity, and it is used here for strings, toasts
        // and the LocalBroadcastManager register and unregister pair.
        mContext  = getActivity().getApplicationContext();

        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        mAdapter = new SocialMatchingAppointmentAcceptedAdapter(acceptedAppointmentObjs);

        // The arguments must be present; if the appointment list key is missing,
        // matchingAppointmentObjs becomes null and attachData fails on size().
        Bundle bundle = this.getArguments();
        mSelectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        matchingAppointmentObjs = (ArrayList<LocalVariable.MatchingAppointmentObj>) bundle.getSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View matchingAppointmentAcceptedView = inflater.inflate(R.layout.social_matching_appointment_accepted_fragment, container, false);

        textViewEmptyAppointmentAccepted = matchingAppointmentAcceptedView.findViewById(R.id.empty_social_appointment_empty_accepted_list_tv);
        textViewEmptyAppointmentAccepted.setText(mContext.getString(R.string.empty_accepted_appointment_list));

        recyclerViewMatchingAppointmentAccepted = (RecyclerView) matchingAppointmentAcceptedView.findViewById(R.id.social_matching_appointment_accepted_recycle_view);
        // Only a placeholder, because setRecyclerViewLayoutManager below always replaces it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (SocialMatchingAppointmentAcceptedFragment.LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // With no saved state, or no type stored under the key, the list falls back to a linear
        // layout.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = SocialMatchingAppointmentAcceptedFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);


        circularProgressView = matchingAppointmentAcceptedView.findViewById(R.id.matching_accept_get_time_slot_progress_view);
        // Apply the event theme color
        if(!EventDetailActivity.themeColor.equals("null")){
            circularProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        // Must run after the recycler view and the empty text view are looked up, since attachData
        // writes to both.
        attachData();
        return matchingAppointmentAcceptedView;
    }

    @Override
    public void onStart() {
        super.onStart();

        //intent filter for time slot results
        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.MATCHING_ACCEPT_GET_TIME_SLOT");
        // The action here must match the one checked in onReceive; the receiver is registered on
        // start and removed on stop, so results arriving while stopped are not handled.
        mOwnReceiver = new ResponseReceiver();
        mResponseReceiver = mOwnReceiver;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mOwnReceiver, filter);

    }


    @Override
    public void onResume(){
        super.onResume();
        mTracker.setScreenName("MatchingAcceptedAppointmentFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onStop(){
        super.onStop();

        //unregister broadcast receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mOwnReceiver);
    }

    /**
     * Keeps the scroll position across a layout manager swap. The cast works for both types
     * because GridLayoutManager extends LinearLayoutManager. On the first call from onCreateView,
     * no manager is set, so the position stays 0.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMatchingAppointmentAccepted.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingAppointmentAccepted.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = SocialMatchingAppointmentAcceptedFragment.LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = SocialMatchingAppointmentAcceptedFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = SocialMatchingAppointmentAcceptedFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewMatchingAppointmentAccepted.setLayoutManager(mLayoutManager);
        recyclerViewMatchingAppointmentAccepted.scrollToPosition(scrollPosition);
    }

    /**
     * Same swap as setRecyclerViewLayoutManager, but for the dialog's list; it writes into the
     * same mLayoutManager and mCurrentLayoutManagerType fields that the main list uses.
     */
    public void setTimeSlotRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewTimeSlotSelection.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewTimeSlotSelection.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = SocialMatchingAppointmentAcceptedFragment.LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = SocialMatchingAppointmentAcceptedFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = SocialMatchingAppointmentAcceptedFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewTimeSlotSelection.setLayoutManager(mLayoutManager);
        recyclerViewTimeSlotSelection.scrollToPosition(scrollPosition);
    }

    /**
     * The guard reads the static mSelectedEventAttendeeId, while the request carries the
     * selectedEventAttendeeId parameter. When the static id is empty, nothing happens and no toast
     * is shown. The reply does not come back from this call; it arrives later as the broadcast
     * handled by ResponseReceiver, which hides the spinner again.
     */
    public static void SocialMatchingGetTimeSlot(String selectedEventAttendeeId, Context context){
        if(!mSelectedEventAttendeeId.equals("")){
            if(LocalUtil.isNetworkAvailable(context)){
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("matchingUpdateGetTImeSlot");
                intent.putExtra("event_attendee_id",selectedEventAttendeeId);
                context.startService(intent);

                circularProgressView.startAnimation();
                circularProgressView.setVisibility(View.VISIBLE);

            }else{
                Toast.makeText(context,context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Filters on an exact, case-sensitive "accepted" status. For example, input statuses pending,
     * accepted, rejected leave one row. When the input is empty or no row matches, only the
     * empty-state text is shown and no adapter is attached.
     */
    private void attachData(){
        if(matchingAppointmentObjs.size()>0){
            acceptedAppointmentObjs.clear();
            for(int i=0;i<matchingAppointmentObjs.size();i++){
                if(matchingAppointmentObjs.get(i).status.equals("accepted")){
                    acceptedAppointmentObjs.add(matchingAppointmentObjs.get(i));
                }
            }

            if(acceptedAppointmentObjs.size()>0){

                // Sorting happens before the adapter is built, so rows appear in comparator order
                // from the first bind.
                Collections.sort(acceptedAppointmentObjs, new LocalVariable.MatchingAppointmentObj.CompareTimeStamp(true));
                mAdapter = new SocialMatchingAppointmentAcceptedAdapter(acceptedAppointmentObjs);
                recyclerViewMatchingAppointmentAccepted.setAdapter(mAdapter);
            }else{
                textViewEmptyAppointmentAccepted.setVisibility(View.VISIBLE);
            }

        }else{
            textViewEmptyAppointmentAccepted.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing when no free slot was parsed, so a successful reply with zero free slots shows
     * neither a dialog nor a toast.
     */
    private void showTimeSlot(){
        if(availableTimeSlotObjs.size()>0){

            View inflatedView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_social_matching_select_time_slot_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(inflatedView);

            recyclerViewTimeSlotSelection = (RecyclerView) inflatedView.findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);
            // Always linear for the dialog, regardless of the main list's type.
            mTimeSlotLayoutManagerType = SocialMatchingAppointmentAcceptedFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            setTimeSlotRecyclerViewLayoutManager(mTimeSlotLayoutManagerType);
            mTimeSlotAdapter = new SocialMatchingUpdatePopUPTimeSlotAdapter(availableTimeSlotObjs);
            recyclerViewTimeSlotSelection.setAdapter(mTimeSlotAdapter);

            // Not cancelable by back press or an outside touch, so the Cancel button is the only
            // way shown here to close it.
            builder.setCancelable(false).setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // if this button is clicked, just close
                    // the dialog box and do nothing
                    dialog.cancel();
                }
            });

            // Kept in the public static field so the open dialog can be reached from outside this
            // method.
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    //receives time slot results from the http service
    class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver() {
        }

        /**
         * Runs on the main thread for each local broadcast matching the filter; it rebuilds
         * availableTimeSlotObjs from the JSON reply and then opens the dialog.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.quaverix.itbasia.MATCHING_ACCEPT_GET_TIME_SLOT")){
                // The reply JSON is read from the extra keyed "com.quaverix.itbasia.LOGIN_RESULT",
                // and it must carry a string "code" field.
                String getTimeSlotResult = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                // Cleared before parsing, so slots from an earlier reply never remain, even when
                // this reply fails or has a non-200 code.
                availableTimeSlotObjs.clear();
                JSONObject resultObj;

                try {
                    resultObj = new JSONObject(getTimeSlotResult);
                    String codeString = resultObj.getString("code");

                    // Only code "200" is parsed; any other code leaves the list empty, shows no
                    // dialog, and still hides the spinner.
                    if(codeString.equals("200")){

                        try {
                            // If "data" is missing or any free entry lacks a field, the inner
                            // catch shows the no-slot toast and skips showTimeSlot, even if some
                            // slots were already added.
                            JSONArray dataObj = resultObj.getJSONArray("data");
                            if (dataObj.length()>0) {
                                for (int i=0;i<dataObj.length();i++){

                                    // Only entries whose status is exactly "free" are kept; all
                                    // others are skipped silently.
                                    if(dataObj.getJSONObject(i).getString("timeslotStatus").equals("free")){
                                        String newTimeslotId = dataObj.getJSONObject(i).getString("timeslotID");
                                        String newTimeslotDateTime = dataObj.getJSONObject(i).getString("timeslotDateTime");
                                        // Assumes a value shaped like "YYYY-MM-DD hh:mm:ss". The
                                        // date is characters 0 to 9, and the time starts at index
                                        // 11, after the separator at index 10. A value shorter
                                        // than 11 characters throws
                                        // StringIndexOutOfBoundsException, which neither catch
                                        // handles.
                                        String newTimeslotDate = newTimeslotDateTime.substring(0,10);
                                        String newTimeslotTime = newTimeslotDateTime.substring(11);
                                        String newTimeslotTimeslotStatus = dataObj.getJSONObject(i).getString("timeslotStatus");
                                        String newTimeslotAttendeeId = dataObj.getJSONObject(i).getString("attendeeID");
                                        String newTimeslotAttendeeFirstName = dataObj.getJSONObject(i).getString("attendeeFirstName");
                                        String newTimeslotAttendeeMiddleName = dataObj.getJSONObject(i).getString("attendeeMiddleName");
                                        String newTimeslotAttendeeLastName = dataObj.getJSONObject(i).getString("attendeeLastName");

                                        String newTimeslotAttendeeFullName = SocialMatchingFragment.getFullName(newTimeslotAttendeeFirstName,newTimeslotAttendeeMiddleName,newTimeslotAttendeeLastName);

                                        String newTimeslotAttendeePosition = dataObj.getJSONObject(i).getString("attendeePosition");
                                        String newTimeslotAttendeeCompanyName = dataObj.getJSONObject(i).getString("attendeeCompanyName");
                                        String newTimeslotAttendeePhoto = dataObj.getJSONObject(i).getString("attendeePhoto");

                                        LocalVariable.MatchingTimeSlotobj timeSlotObj = new LocalVariable.MatchingTimeSlotobj(newTimeslotId,newTimeslotDateTime,newTimeslotDate,newTimeslotTime,newTimeslotTimeslotStatus,newTimeslotAttendeeId,newTimeslotAttendeeFirstName,newTimeslotAttendeeMiddleName,newTimeslotAttendeeLastName,newTimeslotAttendeeFullName,newTimeslotAttendeePosition,newTimeslotAttendeeCompanyName,newTimeslotAttendeePhoto);
                                        availableTimeSlotObjs.add(timeSlotObj);
                                    }
                                }

                            }

                            //show time slot pop up
                            showTimeSlot();

                        }catch (JSONException e){
                            //no available time slot
                            Toast.makeText(mContext,mContext.getString(R.string.no_available_time_slot), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hidden after both success and JSON failure, because it sits outside both try
                // blocks.
                circularProgressView.setVisibility(View.GONE);
            }
        }
    }
}
