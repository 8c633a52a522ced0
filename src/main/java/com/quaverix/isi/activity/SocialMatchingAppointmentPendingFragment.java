/*
 * Shows an event's pending social-matching appointments and lets a free time slot be fetched and
 * picked for one of them. onCreate reads the event id, attendee id and full appointment list from
 * the arguments, and onCreateView filters that list into a static list of entries whose status is
 * "pending" and binds it to the recycler. SocialMatchingGetTimeSlot starts HttpRequestService and
 * shows a spinner. ResponseReceiver, registered in onStart and unregistered in onStop, parses the
 * broadcast reply, keeps only free slots and opens a dialog that lists them. Much of the state is
 * static, so it is shared by every instance and outlives any one view.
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

public class SocialMatchingAppointmentPendingFragment extends Fragment {
    /**
     * Analytics tracker from the application; onResume sends a screen view through it.
     */
    private Tracker mTracker;

    /**
     * Both set...LayoutManager methods overwrite this field, so it holds whichever layout manager
     * was built last.
     */
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Static, so it holds the adapter of the most recent instance; attacheData replaces it only
     * when pending rows exist.
     */
    public static SocialMatchingAppointmentPendingAdapter mAdapter;
    Context mContext;
    /**
     * The time-slot recycler exists only after showTimeSlot has built a dialog;
     * setTimeSlotRecyclerViewLayoutManager needs it non-null.
     */
    RecyclerView recyclerViewMatchingAppointmentPending, recyclerViewTimeSlotSelection;
    SocialMatchingPopUPTimeSlotAdapter mTimeSlotAdapter;

    /**
     * Grid uses SPAN_COUNT columns; every shown caller picks linear unless a grid type was
     * restored from saved state.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected LayoutManagerType mTimeSlotLayoutManagerType;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    /**
     * Points at the receiver of the most recently started instance; onStop uses mOwnReceiver
     * instead, so one instance never unregisters another's receiver.
     */
    public static ResponseReceiver mResponseReceiver;
    private ResponseReceiver mOwnReceiver;

    TextView textViewEmptyAppointmentPending;

    /**
     * One static list shared by every instance and by each adapter built here; attacheData clears
     * and refills this same object rather than replacing it.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> pendingAppointmentObjs = new ArrayList<>();

    /**
     * Every appointment of the event, taken from the arguments; only its pending entries reach the
     * screen.
     */
    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();;

    public static AlertDialog alertDialog;

    /**
     * Rebuilt from scratch on every time-slot broadcast and holds only slots whose status is
     * "free".
     */
    ArrayList<LocalVariable.MatchingTimeSlotobj> availableTimeSlotObjs = new ArrayList<>();

    /**
     * Static copies of the argument ids; SocialMatchingGetTimeSlot sends no request while the
     * attendee id is an empty string.
     */
    static String mSelectedEventId, mSelectedEventAttendeeId;

    /**
     * Static so the static request method can show it; onDestroyView nulls it only when it still
     * belongs to the view being destroyed.
     */
    static CircularProgressView circularProgressViewGettingTimeSlot;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for strings, toasts and the broadcast manager.
        mContext = getActivity().getApplicationContext();

        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        mAdapter = new SocialMatchingAppointmentPendingAdapter(pendingAppointmentObjs);

        Bundle bundle = this.getArguments();
        // getArguments must not be null, and attacheData needs the appointment list under this key
        // to be present and non-null.
        mSelectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        matchingAppointmentObjs = (ArrayList<LocalVariable.MatchingAppointmentObj>) bundle.getSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_matching_appointment_pending_fragment, container, false);
        textViewEmptyAppointmentPending = (TextView) view.findViewById(R.id.empty_social_appointment_empty_list_tv);
        textViewEmptyAppointmentPending.setText(mContext.getString(R.string.empty_pending_appointment_list));
        recyclerViewMatchingAppointmentPending = (RecyclerView) view.findViewById(R.id.social_matching_appointment_pending_recycle_view);

        // This instance is never attached; setRecyclerViewLayoutManager builds and sets the layout
        // manager that is actually used.
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Set default layout manager type to linear
        if(mCurrentLayoutManagerType ==null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // The recycler has no layout manager yet at this point, so the scroll position carried
        // over is 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewGettingTimeSlot = (CircularProgressView) view.findViewById(R.id.matching_pending_get_time_slot_progress_view);
        // The string "null" counts as no theme colour; any other value goes to Color.parseColor,
        // which throws on text it cannot parse.
        if(!EventDetailActivity.themeColor.equals("null")) {

            circularProgressViewGettingTimeSlot.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        // Must run after the recycler and the empty-list label are found and the layout manager is
        // set.
        attacheData();

        return view;
    }

    /**
     * A non-static inner class, so it fills this fragment's slot list and calls this fragment's
     * showTimeSlot.
     */
    class ResponseReceiver extends BroadcastReceiver {

        private ResponseReceiver() {
        }
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.quaverix.itbasia.MATCHING_PENDING_GET_TIME_SLOT")) {

                // The reply arrives in the extra named LOGIN_RESULT and must be a JSON object with
                // a "code" string.
                String jsonResult = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                // Cleared before parsing, so a failed or non-200 reply leaves no slots from an
                // earlier reply.
                availableTimeSlotObjs.clear();

                JSONObject resultCheckBookmark = null;
                try {
                    resultCheckBookmark = new JSONObject(jsonResult);

                    String code = resultCheckBookmark.getString("code");
                    // With any code other than "200", no dialog opens and only the spinner is
                    // hidden.
                    if(code.equals("200")){
                        try {

                            JSONArray data = resultCheckBookmark.getJSONArray("data");

                            if(data.length()>0){
                                for (int i = 0; i < data.length(); i++) {
                                    // Slots with any other status are skipped, so a reply whose
                                    // slots are all taken opens no dialog and shows no toast.
                                    if(data.getJSONObject(i).getString("timeslotStatus").equals("free")) {
                                        String timeSlotID = data.getJSONObject(i).getString("timeslotID");
                                        String timeSlotDateTime = data.getJSONObject(i).getString("timeslotDateTime");
                                        // Splits a value shaped like "yyyy-MM-dd HH:mm" at fixed
                                        // positions: characters 0 to 9 form the date, index 10 is
                                        // the separator, and the rest from index 11 is the time. A
                                        // value shorter than 11 characters throws
                                        // StringIndexOutOfBoundsException, which is not a
                                        // JSONException.
                                        String timeSlotDate = timeSlotDateTime.substring(0, 10);
                                        String timeSlotTime = timeSlotDateTime.substring(11);
                                        String timeSlotStatus = data.getJSONObject(i).getString("timeslotStatus");
                                        String timeSlotAttendeeId = data.getJSONObject(i).getString("attendeeID");
                                        String timeSlotAttendeeFirstName = data.getJSONObject(i).getString("attendeeFirstName");
                                        String timeSlotAttendeeMiddleName = data.getJSONObject(i).getString("attendeeMiddleName");
                                        String timeSlotAttendeeLastName = data.getJSONObject(i).getString("attendeeLastName");
                                        String timeSlotAttendeeFullName = SocialMatchingFragment.getFullName(timeSlotAttendeeFirstName, timeSlotAttendeeMiddleName, timeSlotAttendeeLastName);
                                        String timeSlotAttendeePosition = data.getJSONObject(i).getString("attendeePosition");
                                        String timeSlotAttendeeCompanyName = data.getJSONObject(i).getString("attendeeCompanyName");
                                        String timeSlotAttendeePhoto = data.getJSONObject(i).getString("attendeePhoto");
                                        availableTimeSlotObjs.add(new LocalVariable.MatchingTimeSlotobj(timeSlotID, timeSlotDateTime, timeSlotDate, timeSlotTime, timeSlotStatus, timeSlotAttendeeId, timeSlotAttendeeFirstName, timeSlotAttendeeMiddleName, timeSlotAttendeeLastName, timeSlotAttendeeFullName, timeSlotAttendeePosition, timeSlotAttendeeCompanyName, timeSlotAttendeePhoto));
                                    }
                                }
                            }

                            // Called even when no slot is free; showTimeSlot opens the dialog only
                            // for a non-empty list.
                            showTimeSlot();

                        }catch (JSONException jsonE){
                            // Reached when the data array or a slot field is missing; slots parsed
                            // before the failure stay in the list, but no dialog opens.
                            Toast.makeText(mContext, mContext.getString(R.string.no_available_time_slot), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON, or that lacks "code", is only logged.
                    e.printStackTrace();
                }

                // Runs after both paths so the spinner stops whatever the reply was; the static
                // view must still be set at this point.
                circularProgressViewGettingTimeSlot.setVisibility(View.GONE);

            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter statusIntentFilter = new IntentFilter("com.quaverix.itbasia.MATCHING_PENDING_GET_TIME_SLOT");

        // A new receiver replaces the static one on each start; onStop unregisters this
        // instance's own receiver.
        mOwnReceiver = new ResponseReceiver();
        mResponseReceiver = mOwnReceiver;
        // Registers the receiver and its intent filter
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mOwnReceiver,
                statusIntentFilter);
    }


    public void onResume() {
        super.onResume();
        // Sends a screen view each time the fragment resumes.
        mTracker.setScreenName("MatchingPendingAppointmentFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Pairs with onStart; LocalBroadcastManager does not queue broadcasts, so replies that arrive
     * while the fragment is stopped are lost.
     */
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mOwnReceiver);
    }

    @Override
    public void onDestroyView() {
        // Compares by identity, because a newer instance's onCreateView may already have stored
        // its own view in the static field, and that view must stay.
        View view = getView();
        if (view != null && circularProgressViewGettingTimeSlot != null
                && view.findViewById(R.id.matching_pending_get_time_slot_progress_view) == circularProgressViewGettingTimeSlot) {
            circularProgressViewGettingTimeSlot = null;
        }
        super.onDestroyView();
    }


    /**
     * Keeps the first fully visible row across a layout-manager swap; the cast works for both
     * types because GridLayoutManager extends LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMatchingAppointmentPending.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingAppointmentPending.getLayoutManager())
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

        recyclerViewMatchingAppointmentPending.setLayoutManager(mLayoutManager);
        recyclerViewMatchingAppointmentPending.scrollToPosition(scrollPosition);

    }

    /**
     * Takes the same steps for the dialog's list, but writes the shared mLayoutManager and
     * mCurrentLayoutManagerType, so after a dialog opens those fields describe the time-slot list.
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

    /**
     * Reads only static state, so a context is all it needs; onCreate must have set the attendee
     * id, and a live view must have set the spinner. The service receives requestId, not the
     * stored attendee id.
     */
    public static void SocialMatchingGetTimeSlot(String requestId, Context mContext){
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {

                Intent intent = new Intent(mContext, HttpRequestService.class);
                intent.setAction("matchingPendingGetTImeSlot");
                intent.putExtra("event_attendee_id", requestId);
                mContext.startService(intent);

                // The spinner stays up until ResponseReceiver handles a matching broadcast.
                circularProgressViewGettingTimeSlot.startAnimation();
                circularProgressViewGettingTimeSlot.setVisibility(View.VISIBLE);
            } else {

                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Example: statuses pending, accepted, pending give two rows. The shared list is cleared only
     * when the source list is non-empty; an empty source leaves it as it is and only shows the
     * empty label.
     */
    private void attacheData(){

        if(matchingAppointmentObjs.size()>0){
            pendingAppointmentObjs.clear();
            for(int i=0;i<matchingAppointmentObjs.size();i++){
                if(matchingAppointmentObjs.get(i).status.equals("pending")){
                    pendingAppointmentObjs.add(matchingAppointmentObjs.get(i));
                }
            }

            // A new adapter is set only when at least one entry matched; otherwise the recycler
            // keeps its previous adapter, if any, and the empty label shows.
            if(pendingAppointmentObjs.size()>0){
                mAdapter = new SocialMatchingAppointmentPendingAdapter(pendingAppointmentObjs);
                recyclerViewMatchingAppointmentPending.setAdapter(mAdapter);
            }else{
                textViewEmptyAppointmentPending.setVisibility(View.VISIBLE);
            }
        }else{
            textViewEmptyAppointmentPending.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The fragment must be attached, because getActivity supplies the inflater context and the
     * dialog context.
     */
    private void showTimeSlot(){

        if(availableTimeSlotObjs.size() > 0) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_social_matching_select_time_slot_layout, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);

            recyclerViewTimeSlotSelection = (RecyclerView) view.findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);
            mTimeSlotLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

            setTimeSlotRecyclerViewLayoutManager(mTimeSlotLayoutManagerType);
            mTimeSlotAdapter = new SocialMatchingPopUPTimeSlotAdapter(availableTimeSlotObjs);
            recyclerViewTimeSlotSelection.setAdapter(mTimeSlotAdapter);

            // Not cancelable, so the back key and outside taps do not close it; within this file,
            // only the Cancel button dismisses it.
            builder.setCancelable(false)
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // The static field always points at the newest dialog.
            alertDialog = builder.create();
            alertDialog.show();
        }

    }

}
