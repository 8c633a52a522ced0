/*
 * Shows the pending business-matching appointment requests for one slot and lets the user accept,
 * reject or cancel one of them. onCreate reads the slot and participant values from the launching
 * intent, registers one local broadcast receiver for two actions, sets up the list and asks
 * HttpRequestService_v2 to fetch the pending requests. The receiver turns the fetch reply into
 * pending objects and hands them to a new adapter, which calls showDecisionDialog back on this
 * activity when a card is tapped. The chosen decision is sent through the same service, and a
 * numeric reply on the status action finishes the activity with RESULT_OK.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback itself, so that the adapter's card taps come back to showDecisionDialog
 * here.
 */
public class BusinessMatchingShowPendingActivity extends BaseActivity implements BusinessMatchingShowPendingInterface{

    /**
     * Application context, used for strings, colors, toasts, layout managers and the broadcast
     * manager; it is set in onCreate, so nothing may use it before then.
     */
    Context mContext;

    TextView textViewPendingCaption;
    RecyclerView recyclerViewPendingRecycleView;
    ProgressBar progressBar;

    BusinessMatchingShowPendingInterface businessMatchingShowPendingInterface;

    /**
     * Replaced on every call to setRecyclerViewLayoutManager; the type field stays null until
     * setupUI defaults it to linear.
     */
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout type is chosen.
     */
    final int SPAN_COUNT = 2;

    // Event Details
    String  eventId;

    /**
     * All of these come from intent extras, and each falls back to the literal string "null" when
     * its extra is missing.
     */
    String slotId;
    String slotTime;
    String businessMatchingParticipantId;
    String eventThemeColor;
    String attendeeId;

    /**
     * Rebuilt from scratch by generateList on each successful fetch.
     */
    ArrayList<LocalVariable_V2.businessMatchingPendingObj> businessMatchingPendingObjs = new ArrayList<>();

    /**
     * One receiver serves both actions; it is registered in onCreate and removed in onDestroy.
     */
    ResponseReceiver mResponseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_matching_show_pending_activity);

        mContext = getApplicationContext();

        // Get Event ID from previous activity
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null without them and
        // the getString calls would then throw; setupUI tests eventThemeColor against the "null"
        // string, not against Java null.
        eventId = bundle.getString("eventId","null");
        attendeeId = bundle.getString("attendeeId","null");
        slotId = bundle.getString("slot_id","null");
        slotTime = bundle.getString("slot_time","null");
        businessMatchingParticipantId = bundle.getString("participantId","null");
        eventThemeColor = bundle.getString("event_theme_color","null");

        // These action strings must match the ones the service broadcasts, and onReceive branches
        // on exactly the same two strings.
        IntentFilter responseIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_BM_PENDING_REQUEST");
        IntentFilter responseAppointmentStatusIntentFilter = new IntentFilter("com.quaverix.itbasia.SUBMIT_APPOINTMENT_STATUS");
        mResponseReceiver = new ResponseReceiver();
        // Setup broadcast receiver
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,responseIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,responseAppointmentStatusIntentFilter);

        textViewPendingCaption = findViewById(R.id.caption_text_view);
        recyclerViewPendingRecycleView = findViewById(R.id.pending_request_recycle_view);
        progressBar = findViewById(R.id.progress_bar_loading);
        // Kept so that attachData can hand this activity to every new adapter as its callback.
        businessMatchingShowPendingInterface = this;

        // setupUI runs first so the layout manager and the progress bar color are in place before
        // any reply arrives.
        setupUI();
        getPendingRequest();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports RESULT_CANCELED on back, while endActivity reports RESULT_OK after a status
        // submit.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Reached only from the receiver once a status submit gets a numeric reply; the empty intent
     * carries no data, only the OK result code.
     */
    private void endActivity(){
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One call is enough for both filters, since the same receiver instance was registered
        // twice.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * If the tapped request invited the current user (invitedParticipantId equals
     * businessMatchingParticipantId), only the cancel option shows; otherwise accept and reject
     * show and cancel is hidden. For example, with a current id of "7", an invited id of "7" gives
     * cancel only, and "9" gives accept and reject.
     */
    @Override
    public void showDecisionDialog(String participantId, String invitedParticipantId) {
        View bottomView = getLayoutInflater().inflate(R.layout.business_matching_pending_request_bottom_view, null);
        final TextView showPendingTextView     = (TextView) bottomView.findViewById(R.id.business_matching_bottom_show_pending_text_view);
        final TextView createNewTextView        = (TextView) bottomView.findViewById(R.id.business_matching_bottom_create_new_text_view);
        final TextView cancelTextView           = (TextView) bottomView.findViewById(R.id.business_matching_bottom_cancel_text_view);

        // The bottom view's show-pending and create-new text views are reused as the accept and
        // reject buttons by relabelling and recoloring them.
        showPendingTextView.setText(mContext.getString(R.string.accept_appointment));
        showPendingTextView.setTextColor(ContextCompat.getColor(mContext,R.color.green));
        createNewTextView.setText(mContext.getString(R.string.reject_appointment));
        cancelTextView.setText(mContext.getString(R.string.cancel_appointment));

        if(invitedParticipantId.equals(businessMatchingParticipantId)){
            cancelTextView.setVisibility(View.VISIBLE);
            showPendingTextView.setVisibility(View.GONE);
            createNewTextView.setVisibility(View.GONE);
        }
        else {
            cancelTextView.setVisibility(View.GONE);
            showPendingTextView.setVisibility(View.VISIBLE);
            createNewTextView.setVisibility(View.VISIBLE);
        }

        // A full-width dialog pinned to the bottom of the window that the back key can cancel.
        final Dialog mBottomSheetDialog = new Dialog (this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView (bottomView);
        mBottomSheetDialog.setCancelable (true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity (Gravity.BOTTOM);
        mBottomSheetDialog.show ();

        // Each option dismisses the dialog, then submits its own status word for the same
        // participantId; invitedParticipantId only decides which options are visible.
        showPendingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                acceptRejectCancelAppointment(participantId,"accept");
            }
        });

        createNewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                acceptRejectCancelAppointment(participantId,"reject");
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                acceptRejectCancelAppointment(participantId,"cancel");
            }
        });

    }

    /**
     * Does not wait for a result: the reply comes back later as a SUBMIT_APPOINTMENT_STATUS
     * broadcast. The status is "accept", "reject" or "cancel", as passed by the dialog buttons.
     */
    private void acceptRejectCancelAppointment(String participantId, String status){
        final Intent intent = new Intent(getBaseContext(), HttpRequestService_v2.class);
        intent.setAction("submitBusinessMatchingRequestStatus");
        intent.putExtra("participantId",participantId);
        intent.putExtra("status",status);
        getApplicationContext().startService(intent);
    }

    private void setupUI(){

        // This linear manager is replaced right away by setRecyclerViewLayoutManager.
        mLayoutManager = new LinearLayoutManager(mContext);

        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // Set RecyclerView layout manager to keep track of current layout manager type
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // Set progressBar theme color
        if(!eventThemeColor.equals("null")){
            // Color.parseColor throws IllegalArgumentException for a string that is not a color,
            // so any value other than "null" must be a valid color such as "#FF5722".
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(eventThemeColor),PorterDuff.Mode.SRC_IN);
        }
        else {
            // Without a theme color extra, the app's base color tints the spinner.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext,R.color.base_color),PorterDuff.Mode.SRC_IN);
        }

        // Set caption text
        textViewPendingCaption.setText(mContext.getString(R.string.pending_request_caption,slotTime));
    }

    /**
     * Keeps the scroll position across a layout swap. On the first call the RecyclerView has no
     * manager yet, so the position stays 0.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewPendingRecycleView.getLayoutManager() != null) {
            // The cast holds for both types, because GridLayoutManager extends
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerViewPendingRecycleView.getLayoutManager())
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

        recyclerViewPendingRecycleView.setLayoutManager(mLayoutManager);
        // Restores the position that was captured before the swap.
        recyclerViewPendingRecycleView.scrollToPosition(scrollPosition);
    }

    /**
     * The reply arrives as a GET_BM_PENDING_REQUEST broadcast handled by ResponseReceiver; the
     * progress bar stays visible until then.
     */
    void getPendingRequest(){

        // Request the pending appointments of this slot
        final Intent intent = new Intent(getBaseContext(), HttpRequestService_v2.class);
        intent.setAction("getBusinessMatchingPendingRequest");
        intent.putExtra("slot_id",slotId);
        intent.putExtra("businessMatchingParticipantId",businessMatchingParticipantId);
        getBaseContext().startService(intent);

    }

    /**
     * Starts a fresh list on every call, so earlier results are discarded. If one entry is
     * malformed, only that entry is skipped by the inner catch; if the top-level JSON is bad or
     * has no "result" array, an empty list is still attached, which clears the view. For example,
     * three entries where the second lacks "user_email" give two cards.
     */
    void generateList(String jsonString){

        businessMatchingPendingObjs = new ArrayList<>();

        try {

            JSONObject jsonObject   = new JSONObject(jsonString);
            JSONArray jsonArray      = jsonObject.getJSONArray("result");
            for (int i = 0;i < jsonArray.length();i++){
                try {

                    // Reuses jsonObject for each array element, since the outer object is no
                    // longer needed once the array has been read.
                    jsonObject   = jsonArray.getJSONObject(i);
                    final LocalVariable_V2.businessMatchingPendingObj pendingObj = new LocalVariable_V2.businessMatchingPendingObj();
                    pendingObj.setId(jsonObject.getString("id"));
                    pendingObj.setUserId(jsonObject.getString("user_id"));
                    pendingObj.setEventId(jsonObject.getString("event_id"));
                    pendingObj.setUsername(jsonObject.getString("user_name"));
                    pendingObj.setUserEmail(jsonObject.getString("user_email"));

                    // Get attendee type from the api
                    try {
                        // Only the first element's name is used; a missing key, an empty array or
                        // a missing name all land in the catch and store the string "null".
                        JSONArray attendeeTypeJsonArray = jsonObject.getJSONArray("attendee_type_function");
                        JSONObject attendeeTypeJsonObject = attendeeTypeJsonArray.getJSONObject(0);
                        String typeName = attendeeTypeJsonObject.getString("name");
                        pendingObj.setAttendeeType(typeName);
                    }
                    catch (JSONException e){
                        pendingObj.setAttendeeType("null");
                    }


                    // Get attendee exhibitor booth from the api
                    try {
                        // Stores "null" the same way; the adapter hides the booth line when
                        // exhibitorName equals that string.
                        JSONArray attendeeExhibitorJsonArray = jsonObject.getJSONArray("exhibitor_booth");
                        JSONObject attendeeExhibitorJsonObject = attendeeExhibitorJsonArray.getJSONObject(0);
                        String typeName = attendeeExhibitorJsonObject.getString("name");
                        pendingObj.setExhibitorName(typeName);
                    }
                    catch (JSONException e){
                        pendingObj.setExhibitorName("null");
                    }

                    // These three ids are required: if one is missing, the whole entry is dropped
                    // through the per-item catch, even though its type and booth were already set.
                    pendingObj.setBusinessMatchingParticipantId(jsonObject.getString("business_matching_participant_id"));
                    pendingObj.setInvitedParticipantId(jsonObject.getString("invited_business_matching_participant_id"));
                    pendingObj.setParticipantId(jsonObject.getString("participant_id"));

                    businessMatchingPendingObjs.add(pendingObj);
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }


        // Attach data to recycleView
        attachData(businessMatchingPendingObjs);

    }

    /**
     * A new adapter is made each time, so the RecyclerView rebinds every row; the adapter copies
     * the list, so later changes to this field do not reach it.
     */
    private void attachData(ArrayList<LocalVariable_V2.businessMatchingPendingObj> businessMatchingPendingObjs){

        //Set data object for recycle view
        BusinessMatchingShowPendingAdapter businessMatchingShowPendingAdapter = new BusinessMatchingShowPendingAdapter(businessMatchingPendingObjs, slotId, businessMatchingParticipantId);
        businessMatchingShowPendingAdapter.setBusinessMatchingShowPendingInterface(businessMatchingShowPendingInterface);
        recyclerViewPendingRecycleView.setAdapter(businessMatchingShowPendingAdapter);
    }

    // ================================================== Handle Response Receiver (Start) =========================================================================
    private class ResponseReceiver extends BroadcastReceiver {

        /**
         * Both branches read the same result extra and test the same two service strings,
         * "no_network_available" and "request time out", turning each into a toast. The progress
         * bar is hidden on any reply.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.quaverix.itbasia.GET_BM_PENDING_REQUEST")){

                progressBar.setVisibility(View.GONE);

                String jsonString = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                // The extra must be present: getStringExtra returns null otherwise, and equals
                // would then throw.
                if (!jsonString.equals("no_network_available")){
                    if (!jsonString.equals("request time out")) {

                        try {
                            // Check the return status
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // The status is compared as a string, but a JSON number 200 also
                            // passes because getString converts non-string values; generateList
                            // then parses the same string again.
                            if ((jsonObject.getString("status")).equals("200")) {

                                // Generate list
                                generateList(jsonString);
                            } else {

                                // Server error
                                String message = jsonObject.getString("message");
                                // If the error reply lacks a "message" key, getString throws into
                                // the catch below and the unknown-error toast shows instead.
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        }



                    }
                    else {
                        Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

            }
            else if(intent.getAction().equals("com.quaverix.itbasia.SUBMIT_APPOINTMENT_STATUS")){

                progressBar.setVisibility(View.GONE);
                String jsonString = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                if (!jsonString.equals("no_network_available")){
                    if (!jsonString.equals("request time out")) {

                        try {
                            // A numeric response means the status was submitted
                            Integer.parseInt(jsonString.replace("\n", ""));

                            // End Activity
                            endActivity();

                        } catch (Exception e) {

                            Toast.makeText(mContext, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();

                        }



                    }
                    else {
                        Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

            }

        }
    }
    // ================================================== Handle Response Receiver (End) =========================================================================
}
