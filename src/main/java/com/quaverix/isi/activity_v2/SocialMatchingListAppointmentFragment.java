/*
 * Shows the user's social matching appointments for one event, lets the user filter them by
 * status, and lets the user accept or reject pending requests they received. onCreate registers
 * one receiver for the fetch and update broadcasts. onCreateView builds the UI and asks
 * HttpRequestService_v2 for the list. The receiver parses the JSON reply through generateData,
 * which rebuilds socialMatchingObjs and attaches a fresh adapter. Row taps come back through
 * selectedAppointment, and a confirmed choice goes to editAppointment as an update request. A
 * successful update broadcast triggers a new fetch, so the list always reflects the server after a
 * change.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.util.CheckLogin;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the row-tap interface itself so that it can hand itself to every adapter it creates
 * as the callback.
 */
public class SocialMatchingListAppointmentFragment extends Fragment implements SocialMatchingListAppointmentInterface {
    /**
     * Application context, used for strings, service starts and the LocalBroadcastManager; the
     * same instance is used to register in onCreate and to unregister in onDestroy, so the pair
     * matches.
     */
    Context mContext;

    RecyclerView recyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    TextView textViewEmpty;
    TextView textViewRequestLogin;
    Button buttonRequestLogin;
    ActionButton actionButtonFilter;
    ActionButton actionButtonAddNew;

    View rootView;
    ResponseReceiver mResponseReceiver;
    CheckLogin checkLogin;

    String eventId;
    String qrCode;
    String loginEmail;
    String loginPassword;
    String directLoginCode;

    /**
     * Participant id taken from the fetch reply; each row's business_matching_participant_id is
     * compared with it to decide the request direction. It is the string "null" when the reply
     * lacks it.
     */
    String myBusinessMatchingParticipantId;

    LocalVariable_V2.eventMenuObj eventMenuObj;
    /**
     * Replaced in onCreate by the "selectedAttendeeDetail" argument; its attendeeId is sent with
     * every fetch.
     */
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj = new LocalVariable_V2.attendeeDetailObj();

    /**
     * Master list of the last fetched rows. generateData replaces it with a new list;
     * startFiltering only reads it.
     */
    ArrayList<LocalVariable_V2.socialMatchingObj> socialMatchingObjs = new ArrayList<>();
    /**
     * Localized accept/reject labels shown in the approval dialog; a radio button's position tag
     * indexes into this list.
     */
    ArrayList<String> approvalSelection = new ArrayList<>();
    /**
     * Localized filter labels in the order show all, approved, rejected, pending; indexed the same
     * way as approvalSelection.
     */
    ArrayList<String> filterSelection = new ArrayList<>();

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout manager is chosen.
     */
    final int SPAN_COUNT = 2;
    /**
     * Holds this fragment; passed to each new adapter, because every adapter needs the callback
     * set again.
     */
    SocialMatchingListAppointmentInterface socialMatchingListAppointmentInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        // Falls back to the literal string "null" when no event id argument was given.
        eventId = this.getArguments().getString("eventId", "null");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) this.getArguments().getSerializable("eventMenuObject");
        attendeeDetailObj = (LocalVariable_V2.attendeeDetailObj) this.getArguments().getSerializable("selectedAttendeeDetail");

        //Register BroadcastReceiver
        //to receive event from our service
        IntentFilter intentFilter = new IntentFilter("com.quaverix.itbasia.GET_SM_APPOINTMENT");
        // Both actions go to the same receiver, which branches on the intent action.
        IntentFilter intentFilter2 = new IntentFilter("com.quaverix.itbasia.UPDATE_SM_APPOINTMENT");
        mResponseReceiver = new ResponseReceiver();

        // Registered for the fragment's whole lifetime rather than the view's, and paired with the
        // unregister in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                intentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                intentFilter2);

        socialMatchingListAppointmentInterface = this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view must be looked up before setupUI and getAppointmentOnline run, since both use
        // these fields directly.
        rootView = inflater.inflate(R.layout.social_matching_list_appointment_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.social_matching_list_appointment_recycle_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.social_matching_list_appointment_swipe_refresh_view);
        textViewEmpty = (TextView) rootView.findViewById(R.id.empty_social_matching_list_appointment_text_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.social_matching_list_progress_bar);
        textViewRequestLogin = (TextView) rootView.findViewById(R.id.social_matching_get_appointment_request_login_text_view);
        buttonRequestLogin = (Button) rootView.findViewById(R.id.social_matching_get_appointment_request_login_button);
        actionButtonFilter = (ActionButton) rootView.findViewById(R.id.social_matching_filter_appointment_action_button);
        actionButtonAddNew = (ActionButton) rootView.findViewById(R.id.social_matching_create_appointment_action_button);

        setupUI();
        // Runs on each view creation, so returning from the back stack fetches the list again.
        getAppointmentOnline();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One unregister call removes the receiver from both filters it was registered with.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void selectedAppointment(LocalVariable_V2.socialMatchingObj socialMatchingObj) {
        // Only received requests that are still "Pending" open the dialog; tapping an "i request"
        // row or an "Approved" row does nothing. Values are compared case-sensitively with the
        // server strings.
        if (socialMatchingObj.requestType.equals("i receive") && socialMatchingObj.socialMatchingStatus.equals("Pending")){
            showSelection(socialMatchingObj);
        }
    }

    /**
     * Reuses the language-selection popup layout with a different caption and fills its RadioGroup
     * with the approval labels; the dialog cannot be dismissed by tapping outside it.
     */
    private  void showSelection(final LocalVariable_V2.socialMatchingObj socialMatchingObj){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pop_language_selection, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        TextView captionTextView = (TextView) view.findViewById(R.id.pop_language_selection_caption_text_view);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.language_select_radio_group);

        captionTextView.setText(mContext.getString(R.string.update_appointment_type_caption));

        //one radio button per approval option, tagged with its position
        for (int i = 0 ; i < approvalSelection.size() ; i++){
            final RadioButton radioButton = new RadioButton(mContext);
            radioButton.setText(approvalSelection.get(i));
            radioButton.setTag(R.id.TAG_RADIO_POS, i);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,0,0,10);

            radioButton.setLayoutParams(params);

            radioGroup.addView(radioButton);
        }

        alertDialogBuilder.setView(view);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.confirm_download_positive),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Returns -1 when nothing is checked; in that case no update request is
                        // sent.
                        int radioButtonId = radioGroup.getCheckedRadioButtonId();

                        if ( radioButtonId != -1){
                            RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioButtonId);
                            // Maps the checked button back to its label, for example position 1
                            // gives the reject label, which editAppointment turns into status "2".
                            int position = (int) radioButton.getTag(R.id.TAG_RADIO_POS);
                            String selectedStausType = approvalSelection.get(position);
                            editAppointment(socialMatchingObj,selectedStausType);
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(mContext.getString(R.string.confirm_download_negative),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Same dialog pattern as showSelection, but it lists filterSelection and hands the chosen
     * label to startFiltering.
     */
    public void showFilter(){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pop_language_selection, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        TextView captionTextView = (TextView) view.findViewById(R.id.pop_language_selection_caption_text_view);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.language_select_radio_group);

        captionTextView.setText(mContext.getString(R.string.social_matching_appointment_filter_caption));

        //one radio button per filter option, tagged with its position
        for (int i = 0 ; i < filterSelection.size() ; i++){
            final RadioButton radioButton = new RadioButton(mContext);
            radioButton.setText(filterSelection.get(i));
            radioButton.setTag(R.id.TAG_RADIO_POS, i);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,0,0,10);

            radioButton.setLayoutParams(params);

            radioGroup.addView(radioButton);
        }

        alertDialogBuilder.setView(view);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.confirm_download_positive),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int radioButtonId = radioGroup.getCheckedRadioButtonId();

                        if ( radioButtonId != -1){
                            RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioButtonId);
                            // The position tag indexes filterSelection, whose order was fixed in
                            // setupUI.
                            int position = (int) radioButton.getTag(R.id.TAG_RADIO_POS);
                            String filterType = filterSelection.get(position);
                            startFiltering(filterType);
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(mContext.getString(R.string.confirm_download_negative),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * The chosen localized label selects which server status string to keep. For example, choosing
     * the approved label with rows [Pending, Approved, Approved] shows 2 rows. Show all reuses the
     * master list itself, and a label matching no branch yields an empty list.
     */
    private void startFiltering(String type){
        ArrayList<LocalVariable_V2.socialMatchingObj> tmpList = new ArrayList<>();

        if (type.equals(mContext.getString(R.string.show_all))){
            tmpList = socialMatchingObjs;
        } else if (type.equals(mContext.getString(R.string.rejected))){
            for (LocalVariable_V2.socialMatchingObj socialMatchingObj : socialMatchingObjs){
                if (socialMatchingObj.socialMatchingStatus.equals("Rejected")){
                    tmpList.add(socialMatchingObj);
                }
            }
        } else if (type.equals(mContext.getString(R.string.approved))){
            for (LocalVariable_V2.socialMatchingObj socialMatchingObj : socialMatchingObjs){
                if (socialMatchingObj.socialMatchingStatus.equals("Approved")){
                    tmpList.add(socialMatchingObj);
                }
            }
        } else if (type.equals(mContext.getString(R.string.pending))){
            for (LocalVariable_V2.socialMatchingObj socialMatchingObj : socialMatchingObjs){
                if (socialMatchingObj.socialMatchingStatus.equals("Pending")){
                    tmpList.add(socialMatchingObj);
                }
            }
        }

        // A new adapter is built over the subset and socialMatchingObjs is left untouched, so
        // picking another filter always starts from the full fetched list.
        SocialMatchingListAppointmentAdapter socialMatchingListAppointmentAdapter = new SocialMatchingListAppointmentAdapter(tmpList,eventId,eventMenuObj);
        socialMatchingListAppointmentAdapter.setCallback(socialMatchingListAppointmentInterface);
        recyclerView.setAdapter(socialMatchingListAppointmentAdapter);
    }

    /**
     * Sends the row's socialMatchingParticipantId as "appointmentId" with status "1" for the
     * accept label or "2" for the reject label. Any other label starts no service. The reply
     * arrives as an UPDATE_SM_APPOINTMENT broadcast.
     */
    private void editAppointment(LocalVariable_V2.socialMatchingObj socialMatchingObj, String status){
        Intent msgIntent = new Intent(mContext, HttpRequestService_v2.class);
        msgIntent.setAction("update_sm_request");
        msgIntent.putExtra("appointmentId",socialMatchingObj.socialMatchingParticipantId);
        if (status.equals(mContext.getString(R.string.accept))){
            msgIntent.putExtra("status","1");
            mContext.startService(msgIntent);
        }else if (status.equals(mContext.getString(R.string.reject))){
            msgIntent.putExtra("status","2");
            mContext.startService(msgIntent);
        }
    }

    private void setupUI() {
        // Immediately replaced by the manager that setRecyclerViewLayoutManager creates.
        mLayoutManager = new LinearLayoutManager(mContext);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh uses the same fetch path; the receiver stops the refresh spinner
                // when the reply arrives.
                getAppointmentOnline();
            }
        });

        // The field lives on the fragment instance, so a type chosen earlier survives view
        // recreation; only the first view defaults to linear.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // The static theme colour holds the string "null" when no theme is set. Otherwise it must
        // be a format Color.parseColor accepts, or parseColor throws.
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }

        textViewEmpty.setText(mContext.getString(R.string.empty_social_matching_appointment));

        actionButtonFilter.setButtonColor(ContextCompat.getColor(mContext,R.color.fab_material_blue_500));
        actionButtonFilter.setButtonColorPressed(ContextCompat.getColor(mContext,R.color.fab_material_blue_900));
        actionButtonFilter.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sorting));

        actionButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilter();
            }
        });

        actionButtonAddNew.setButtonColor(ContextCompat.getColor(mContext,R.color.fab_material_blue_grey_500));
        actionButtonAddNew.setButtonColorPressed(ContextCompat.getColor(mContext,R.color.fab_material_blue_grey_900));
        actionButtonAddNew.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_new_time_slot));

        actionButtonAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the attendee list with the same three arguments this fragment received.
                // The transaction replaces the container and is added to the back stack, so Back
                // returns here and recreates this view.
                SocialMatchingListAttendeeFragment nextFrag= new SocialMatchingListAttendeeFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectedAttendeeDetail",attendeeDetailObj);
                bundle.putString("eventId",eventId);
                bundle.putSerializable("eventMenuObject",eventMenuObj);
                nextFrag.setArguments(bundle);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment_container, nextFrag)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // setupUI runs on every onCreateView while these lists persist on the fragment, so
        // clearing them first keeps the options from repeating on each return.
        approvalSelection.clear();
        approvalSelection.add(mContext.getString(R.string.accept));
        approvalSelection.add(mContext.getString(R.string.reject));

        filterSelection.clear();
        filterSelection.add(mContext.getString(R.string.show_all));
        filterSelection.add(mContext.getString(R.string.approved));
        filterSelection.add(mContext.getString(R.string.rejected));
        filterSelection.add(mContext.getString(R.string.pending));
    }

    /**
     * Swaps the RecyclerView's layout manager while keeping the first fully visible item in view.
     * The cast also works for the grid case, because GridLayoutManager extends
     * LinearLayoutManager. On a freshly inflated view no manager is set yet, so the position stays
     * 0.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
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
     * Turns each JSON element into a row. An element missing any required top-level string is
     * dropped whole by the outer catch. A missing submitted_data block keeps the row but leaves
     * its submitted data unset. Only fields of type "12" (country) and "21" (company) are kept, so
     * field types 12, 5 and 21 give two pairs.
     */
    private void generateData(JSONArray jsonArray) {
        // A new list is created instead of clearing the old one, so an adapter built earlier keeps
        // its own reference until it is replaced.
        socialMatchingObjs = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LocalVariable_V2.socialMatchingObj socialMatchingObj = new LocalVariable_V2.socialMatchingObj();

                socialMatchingObj.setId(jsonObject.getString("id"));
                socialMatchingObj.setUsername(jsonObject.getString("user_name"));
                socialMatchingObj.setMatchingSchedule(jsonObject.getString("social_matching_schedule"));
                socialMatchingObj.setSocialMatchingParticipantId(jsonObject.getString("social_matching_participant_id"));
                socialMatchingObj.setSocialMatchingStatus(jsonObject.getString("social_matching_status"));
                socialMatchingObj.setParticipantId(jsonObject.getString("business_matching_participant_id"));
                socialMatchingObj.setInvitedParticipantID(jsonObject.getString("invited_business_matching_participant_id"));

                // Rows the user sent are marked "i request" and all others "i receive". When the
                // id came back as "null", rows normally count as received, which enables the
                // approval dialog in selectedAppointment.
                if (jsonObject.getString("business_matching_participant_id").equals(myBusinessMatchingParticipantId)){
                    socialMatchingObj.setRequestType("i request");
                } else {
                    socialMatchingObj.setRequestType("i receive");
                }

                try {
                    JSONObject jsonSubmittedData = jsonObject.getJSONObject("submitted_data");
                    JSONArray nameValueJsonArray = jsonSubmittedData.getJSONArray("field_value");

                    ArrayList<LocalVariable_V2.nameValuePair> nameValuePairs = new ArrayList<>();

                    for (int j = 0; j < nameValueJsonArray.length(); j++) {
                        // a malformed field is skipped, the remaining fields are still read
                        try {
                            JSONObject nameValueJsonObject = nameValueJsonArray.getJSONObject(j);
                            if (nameValueJsonObject.getString("field_type_id").equals("12")) {
                                LocalVariable_V2.nameValuePair nameValuePair = new LocalVariable_V2.nameValuePair();
                                nameValuePair.setName(nameValueJsonObject.getString("name"));
                                nameValuePair.setValue(nameValueJsonObject.getString("value"));
                                nameValuePairs.add(nameValuePair);
                                // The list keeps the name/value pair, and the value is also copied
                                // into the dedicated country field; the company branch below does
                                // the same for company.
                                socialMatchingObj.setCountry(nameValueJsonObject.getString("value"));
                            } else if (nameValueJsonObject.getString("field_type_id").equals("21")) {
                                LocalVariable_V2.nameValuePair nameValuePair = new LocalVariable_V2.nameValuePair();
                                nameValuePair.setName(nameValueJsonObject.getString("name"));
                                nameValuePair.setValue(nameValueJsonObject.getString("value"));
                                nameValuePairs.add(nameValuePair);
                                socialMatchingObj.setCompany(nameValueJsonObject.getString("value"));
                            }
                        } catch (JSONException ignore) {
                        }
                    }
                    socialMatchingObj.setSubmittedData(nameValuePairs);
                } catch (JSONException ignore) {
                }

                socialMatchingObjs.add(socialMatchingObj);
            } catch (JSONException ignore) {
            }
        }

        // Always shows the full list, so a fetch resets any filter the user had applied.
        attachData();
    }

    private void attachData() {
        SocialMatchingListAppointmentAdapter socialMatchingListAppointmentAdapter = new SocialMatchingListAppointmentAdapter(socialMatchingObjs,eventId,eventMenuObj);
        socialMatchingListAppointmentAdapter.setCallback(socialMatchingListAppointmentInterface);
        recyclerView.setAdapter(socialMatchingListAppointmentAdapter);
    }

    /**
     * Shows the spinner and hides the empty text, then starts the service. The result arrives
     * later through the GET_SM_APPOINTMENT broadcast. Called on view creation, on pull-to-refresh
     * and after a successful update.
     */
    private void getAppointmentOnline() {
        progressBar.setVisibility(View.VISIBLE);
        textViewEmpty.setVisibility(View.GONE);

        Intent msgIntent = new Intent(mContext, HttpRequestService_v2.class);
        msgIntent.setAction("getSocialMatchingAppointment");
        msgIntent.putExtra("eventId", eventId);
        msgIntent.putExtra("attendeeId", attendeeDetailObj.attendeeId);
        mContext.startService(msgIntent);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Spinner and refresh indicator are cleared for every broadcast first, so each branch
            // below, including failures, leaves them hidden.
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // A broadcast with the REQUEST_LOGIN_V2 action does nothing beyond hiding the progress
            // indicators.
            if (!intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")) {
                if (intent.getAction().equals("com.quaverix.itbasia.GET_SM_APPOINTMENT")) {
                    String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The status is compared as the string "200"; any other value shows the
                        // server's message and the empty text, and the previous adapter stays in
                        // place.
                        if (jsonObject.getString("status").equals("200")) {

                            try {
                                // Must be read before generateData, because request direction is
                                // computed from it.
                                myBusinessMatchingParticipantId = jsonObject.getString("my_business_matching_participant_id");
                            } catch (JSONException e){
                                myBusinessMatchingParticipantId = "null";
                            }

                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                generateData(jsonArray);
                                // An empty array still attaches an empty adapter; the empty text
                                // is then shown over it.
                                if (jsonArray.length() == 0) {
                                    textViewEmpty.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                textViewEmpty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            textViewEmpty.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        textViewEmpty.setVisibility(View.VISIBLE);
                    }
                } else if (intent.getAction().equals("com.quaverix.itbasia.UPDATE_SM_APPOINTMENT")){
                    String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // Only "1" counts as success and triggers a refetch so the changed status
                        // appears. A reply that cannot be parsed is ignored silently, with the
                        // spinner already hidden.
                        if(jsonObject.getString("result").equals("1")){
                            Toast.makeText(mContext, mContext.getString(R.string.success_update_appointment), Toast.LENGTH_SHORT).show();
                            getAppointmentOnline();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException ignore){}
                }
            }
        }
    }
}
