/*
 * It takes the date, the two badge codes and the event id from its arguments. It lists that date's
 * slots from the map the tab host filled, with itself as the adapter's row callback. A picked slot
 * goes through showOnsiteConfirmation, then submitOnsiteAppointment starts HttpRequestService_v2.
 * The reply arrives as a local broadcast that every started page receives, so isWaitingForReply
 * marks the one page that asked. Only that page hides its progress bar and then either finishes
 * the activity or shows the error.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The time slots of one date for an onsite appointment with a scanned badge. Picking a slot asks
 * for confirmation and sends the two badge codes and the slot to the check-in request, which
 * records the meeting as held now. On success the hosting BusinessMatchingTimeSlotActivity closes
 * with RESULT_OK, so the business matching screen reloads its slots.
 */
public class BusinessMatchingTimeSlotTimeSlotFragment extends Fragment implements BusinessMatchingTimeSlotTimeSlotInterface {
    Context mContext;
    Activity activity;
    String eventId;
    String selectedDate;
    String selectedType;
    String userCode;
    String receiverUserCode;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * This is the very list stored in the host's map under selectedDate, shared with the adapter.
     */
    ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> businessMatchingTimeSlotObjArrayList;
    private ResponseReceiver mResponseReceiver;
    /** Set while this page's request is out: the neighbouring pages get the same reply broadcast. */
    private boolean isWaitingForReply = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves toasts, strings and the broadcast manager. The activity
        // is kept apart for the dialog, setResult and finish.
        mContext = getActivity().getApplicationContext();
        activity = getActivity();
        eventId = getArguments().getString("eventId");
        selectedDate = getArguments().getString("selectedDate");
        selectedType = getArguments().getString("type");
        userCode = getArguments().getString("requester_user_code");
        receiverUserCode = getArguments().getString("receiverUserCode");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.business_matching_time_slot_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.business_matching_time_slot_recycle_view);
        progressBar = rootView.findViewById(R.id.loading_progress_bar);
        // The bar stays hidden until a request is sent.
        progressBar.setVisibility(View.GONE);

        // Every slot of the date, whatever its state; the server decides whether the two badges can
        // meet in it.
        businessMatchingTimeSlotObjArrayList = BusinessMatchingFragmentTimeSlotWithTab.businessMatchingTimeSlotMap.get(selectedDate);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        BusinessMatchingTimeSlotAdapter adapter = new BusinessMatchingTimeSlotAdapter(businessMatchingTimeSlotObjArrayList, userCode, receiverUserCode);
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mResponseReceiver = new ResponseReceiver();
        // The receiver is registered in onStart and removed in onStop, so only a started page
        // handles replies.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, new IntentFilter("com.quaverix.itbasia.SUBMIT_CHECK_IN_OUT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void showOnsiteConfirmation(final String slotId, final String userCode, final String receiverCode) {
        // The view is inflated from the activity so it carries the activity's theme. The parent is
        // null because the dialog provides its own.
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.pop_submit_onsite_matching_confirmation, null);
        TextView tvTitle = dialogLayout.findViewById(R.id.alertTitle);
        TextView tvDescription = dialogLayout.findViewById(R.id.alertDescription);
        LinearLayout confirmLayout = dialogLayout.findViewById(R.id.confirm_layout);
        LinearLayout cancelLayout = dialogLayout.findViewById(R.id.online_diary_layout);
        TextView tvCancel = dialogLayout.findViewById(R.id.pop_onsite_matching_confirmation_go_to_online_diary);

        tvTitle.setText(mContext.getString(R.string.click_to_request_onsite));
        // The picked slot is found by id to show its range. Each match overwrites the text, so
        // with duplicate ids the last one wins; with no match the layout's own text stays.
        for (LocalVariable_V2.businessMatchingTimeSlotObj obj : businessMatchingTimeSlotObjArrayList) {
            if (obj.id.equals(slotId)) {
                // "yyyy-MM-dd HH:mm:ss" → "HH:mm", as the rows show it
                tvDescription.setText(mContext.getString(R.string.onsite_confirm_time_slot,
                        obj.startTime.substring(11, 16), obj.endTime.substring(11, 16)));
            }
        }
        tvCancel.setText(mContext.getString(R.string.cancel_delete));

        // The dialog is cancelable, so back or an outside tap closes it without sending anything.
        final AlertDialog alert = new AlertDialog.Builder(activity).setView(dialogLayout).setCancelable(true).create();
        alert.show();
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before sending, and the progress bar then marks the request as
                // out.
                alert.dismiss();
                submitOnsiteAppointment(slotId, userCode, receiverCode);
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }

    private void submitOnsiteAppointment(String slotId, String userCode, String receiverCode) {
        // With no network nothing is sent and the flag stays clear, so a later pick starts fresh.
        if (!LocalUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is set before the service starts, so this page accepts the reply that follows.
        isWaitingForReply = true;
        progressBar.setVisibility(View.VISIBLE);
        Intent serviceIntent = new Intent(mContext, HttpRequestService_v2.class);
        // The action name and extra keys are the ones the service is called with. Changing their
        // spelling here breaks the request.
        serviceIntent.setAction("submit_engagemnt_check_in_check_out");
        serviceIntent.putExtra("slot_id", slotId);
        serviceIntent.putExtra("requester_user_code", userCode);
        serviceIntent.putExtra("receiverUserCode", receiverCode);
        serviceIntent.putExtra("eventId", eventId);
        serviceIntent.putExtra("action", "onsite");
        mContext.startService(serviceIntent);
    }

    /**
     * Handles the check-in reply: {status:"200", result:"checkin"} is the onsite appointment held
     * now; anything else leaves the slot list open for another choice.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies to a request made by another page reach this receiver too; they are ignored
            // here.
            if (!isWaitingForReply) {
                return;
            }
            // The flag is cleared first, so one request is handled once, even when the reply fails
            // to parse.
            isWaitingForReply = false;
            progressBar.setVisibility(View.GONE);
            String requestData = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
            try {
                JSONObject object = new JSONObject(requestData);
                // Both tests must pass. A "200" status whose result is not "checkin" counts as a
                // failure, and a missing result reads as "" and fails too.
                if (object.getString("status").equals("200") && "checkin".equals(object.optString("result"))) {
                    Toast.makeText(mContext, mContext.getString(R.string.submit_check_in_completed), Toast.LENGTH_SHORT).show();
                    // RESULT_OK tells the caller to reload its slots before the activity closes.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // The server's message is shown when present; otherwise the generic submit
                    // error.
                    Toast.makeText(mContext, object.optString("message", mContext.getString(R.string.error_submit_checkin_checkout)), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // "no_network_available" or "request time out"
                Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
