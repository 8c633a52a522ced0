/*
 * Shows an event's business-matching time slots as one tab per day, after an optional login, by
 * chaining background requests through HttpRequestService_v2 and local broadcasts.
 * ResponseReceiver handles each broadcast and starts the next step: participant id, then approved
 * appointments, then slot ids with pending requests, then the time slots, which are marked using
 * the two earlier lists. When the menu item requires login, a REQUEST_LOGIN_V2 broadcast with
 * status 200 goes through validateData before that chain starts. Parsed slots are kept unfiltered
 * in timeSlotObjArrayList and grouped by day into the static businessMatchingTimeSlotMap, from
 * which setupViewPager builds one BusinessMatchingTimeSlotFragment per date. The filter dialog
 * regroups the kept slots without a new request, and a scanned QR code opens
 * BusinessMatchingTimeSlotActivity for an on-site booking whose success reloads the chain.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.util.CheckLogin;
import com.quaverix.isi.view.CustomViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as its own BusinessMatchingFragmentWithTabInterface, so refresh() can be reached
 * through the static reference stored in onCreate.
 */
public class BusinessMatchingFragmentWithTab extends Fragment implements BusinessMatchingFragmentWithTabInterface {
    /**
     * Day key to that day's slots, each list sorted by start time with
     * CompareStartDateTimeStamp(false). Every rebuild assigns a new map rather than clearing the
     * old one, so any holder of the previous reference keeps the previous grouping.
     */
    public static HashMap<String, ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj>> businessMatchingTimeSlotMap = new HashMap<>();
    /**
     * Static, so each new view of any instance overwrites these button references; both stay
     * hidden from this code's point of view until setupViewPager calls show().
     */
    static FloatingActionButton actionButtonOnsite;
    static FloatingActionButton actionButtonRefresh;
    /**
     * Set to the most recently created instance in onCreate; an older instance is no longer
     * reachable through it.
     */
    static BusinessMatchingFragmentWithTabInterface businessMatchingFragmentWithTabInterface;
    /**
     * Distinct day keys in ascending string order, one tab per entry; rebuilt as a new ArrayList
     * by both generateData methods, so it is always an ArrayList when showTimeSlot casts it to
     * Serializable.
     */
    List<String> dateList = new ArrayList<>();
    BusinessMatchingFragmentWithTabAdapter adapter;
    Button buttonRequestLogin;
    Context mContext;
    CustomViewPager viewPager;
    String qrCode;
    private ResponseReceiver mResponseReceiver;
    private String eventId;
    private LocalVariable_V2.eventMenuObj eventMenuObj;
    View rootView;
    ProgressBar progressBar;
    TextView textViewEmptyBusinessMatching;
    CheckLogin checkLogin;
    String loginEmail, loginPassword;
    TextView textViewRequestLogin;
    private String participantId;
    /**
     * Slot ids that have a pending request; must be loaded before generateData(JSONObject) runs,
     * because that method only reads it to set hasPending.
     */
    public ArrayList<String> slotIdWithPendingArrayList = new ArrayList<>();
    /**
     * Approved appointments for this attendee; generateData(JSONObject) matches them to slots by
     * slot id, so it must be filled earlier in the chain.
     */
    public ArrayList<LocalVariable_V2.businessMatchingAppointmentObj> businessMatchingAppointmentObjArrayList = new ArrayList<>();
    /**
     * Every slot from the last time-slot response, before filtering; the no-argument generateData
     * regroups from this list, so a filter change needs no new request.
     */
    public ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> timeSlotObjArrayList = new ArrayList<>();
    /**
     * Filled by validateData after a successful login; when login is not required it is used as
     * newly constructed, so its attendeeId is whatever that constructor leaves.
     */
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj = new LocalVariable_V2.attendeeDetailObj();
    String directLoginCode;
    List<String> filterThemeList;
    /**
     * Filter label and its index in filterThemeList; they persist between dialog openings so the
     * spinner reopens on the last choice, and the index alone drives the no-argument generateData.
     */
    String selectedFilterType = "Show All";
    int selectedFilterTypePos = 0;
    public TabLayout tabLayout;
    /**
     * Value read from the scanned barcode, passed to BusinessMatchingTimeSlotActivity as the
     * receiver's user code.
     */
    String onsiteQRcode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the stored credentials once here; onCreateView picks which of them to use, and
        // onActivityResult replaces them after a fresh login.
        super.onCreate(savedInstanceState);
        // The application context outlives the activity, and it is what the broadcast
        // registrations, service starts and toasts use.
        mContext = getActivity().getApplicationContext();
        // Both arguments are required: a missing bundle makes getArguments() return null and this
        // line throws, and a missing "object" leaves eventMenuObj null, which onCreateView then
        // dereferences.
        eventId = getArguments().getString("eventId");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("object");
        checkLogin = new CheckLogin(mContext);
        loginEmail = checkLogin.getStoredLoginEmail(mContext);
        loginPassword = checkLogin.getStoredLoginPassword(mContext);
        qrCode = checkLogin.getStoredQRCode(mContext);
        directLoginCode = checkLogin.getStoredLoginCode(mContext);
        businessMatchingFragmentWithTabInterface = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before setupUI because it wires listeners and colors on all of them.
        rootView = inflater.inflate(R.layout.business_matching_fragment_with_tab, container, false);
        tabLayout = rootView.findViewById(R.id.business_matching_fragment_tab_layout);
        viewPager = rootView.findViewById(R.id.business_matching_fragment_view_pager);
        actionButtonRefresh = rootView.findViewById(R.id.business_matching_fragment_with_tab_refresh_button);
        actionButtonOnsite = rootView.findViewById(R.id.business_matching_fragment_with_tab_onsite_button);

        progressBar = rootView.findViewById(R.id.business_matching_fragment_with_tab_progress_view);
        textViewEmptyBusinessMatching = rootView.findViewById(R.id.empty_business_matching_with_tab_list_tv);
        textViewRequestLogin = rootView.findViewById(R.id.business_matching_main_request_login_text_view_v2);
        buttonRequestLogin = rootView.findViewById(R.id.business_matching_main_login_button_v2);

        // The fragment is passed so the login button can start the login screen for a result
        // delivered back to this fragment's onActivityResult.
        setupUI(BusinessMatchingFragmentWithTab.this);

        progressBar.setVisibility(View.VISIBLE);
        // The flag is compared to the string "1"; any other value, including "0", skips login and
        // requests the participant id directly.
        if (eventMenuObj.isRequiredLogin.equals("1")) {
            // Credential priority: email and password first (also passing any QR and direct-login
            // codes), then a direct-login code alone, then a QR code alone; empty strings fill the
            // unused slots.
            if (loginEmail != null && loginPassword != null) {
                checkLogin.processLogin(loginEmail, loginPassword, qrCode, directLoginCode, mContext);
            } else if (directLoginCode != null) {
                checkLogin.processLogin("", "", "", directLoginCode, mContext);
            } else if (qrCode != null) {
                checkLogin.processLogin("", "", qrCode, "", mContext);
            } else {
                progressBar.setVisibility(View.GONE);
                textViewRequestLogin.setVisibility(View.VISIBLE);
                buttonRequestLogin.setVisibility(View.VISIBLE);
            }

        } else {
            // No login step, so the chain starts at the participant-id request with whatever
            // attendeeId the new attendeeDetailObj holds.
            getBusinessMatchingParticipantId(attendeeDetailObj.attendeeId);
        }

        // Restores the last selected day tab when this instance already has days from an earlier
        // load; on a first creation dateList is still empty and this is skipped.
        if (viewPager != null && dateList.size() > 0) {
            tabLayout.setupWithViewPager(viewPager);
            // The saved index is shared across screens, so it is clamped: for example a saved 3
            // with only 2 tabs becomes 0 and the first tab is selected.
            if (LocalVariable_V2.selectedFragment >= tabLayout.getTabCount()) {
                LocalVariable_V2.selectedFragment = 0;
            }
            TabLayout.Tab selectedTab = tabLayout.getTabAt(LocalVariable_V2.selectedFragment);
            if (selectedTab != null) {
                selectedTab.select();
            }
        }
        return rootView;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // A successful login hides the prompt and restarts the login with the credentials
            // returned in the result extras.
            textViewRequestLogin.setVisibility(View.GONE);
            buttonRequestLogin.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Each extra replaces the stored value, and an absent extra becomes null before being
            // passed to processLogin.
            loginEmail = data.getStringExtra("email");
            loginPassword = data.getStringExtra("password");
            qrCode = data.getStringExtra("qr_code");
            directLoginCode = data.getStringExtra("direct_login_key");
            checkLogin.processLogin(loginEmail, loginPassword, qrCode, directLoginCode, mContext);

        } else if (requestCode == 103 && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the login screen leaves the prompt and button visible so the user can try
            // again.
            textViewRequestLogin.setVisibility(View.VISIBLE);
            buttonRequestLogin.setVisibility(View.VISIBLE);
        } else if (requestCode == 108 && resultCode == Activity.RESULT_OK) {
            // The scanner result carries a Barcode parcelable; its displayValue becomes the
            // receiver code for the booking screen.
            if (data != null) {
                final Barcode barcode = data.getParcelableExtra("barcode");
                onsiteQRcode = barcode.displayValue;
                showTimeSlot();
            }
        } else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            Log.e("", "");
            // After a booking succeeds, the whole chain is rerun from the participant id so
            // pending and approved marks include the new appointment.
            getBusinessMatchingParticipantId(attendeeDetailObj.attendeeId);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        // One receiver is registered for all five actions here and removed in onStop, so
        // broadcasts sent while the fragment is stopped are not delivered to it and the chain
        // stalls at that step.
        super.onStart();
        // These action strings must match the ones the sender uses exactly, character for
        // character, or the corresponding step never arrives.
        IntentFilter businessMatchingParticipantIdFilter = new IntentFilter("com.micapps.itbasia.GET_BM_PARTICIPANT_ID");
        IntentFilter businessMatchingTimeSlotFilter = new IntentFilter("com.quaverix.itbasia.GET_BM_TIME_SLOT");
        IntentFilter businessMatchingApprovedAppointmentFilter = new IntentFilter("com.micaepps.itbasia.GET_BM_APPROVED_APPOINTMENT");
        IntentFilter slotIdWithPendingAppointmentFilter = new IntentFilter("com.quaverix.itbasia.GET_BM_SLOT_ID+WITH_PENDING_APPOINTMENT");
        IntentFilter businessMatchingLoginFilter = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, businessMatchingParticipantIdFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, businessMatchingTimeSlotFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, businessMatchingApprovedAppointmentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, businessMatchingLoginFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, slotIdWithPendingAppointmentFilter);

    }

    @Override
    public void onStop() {
        super.onStop();
        // A single unregister call removes the receiver from every filter it was registered with
        // in onStart.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void refresh() {
        progressBar.setVisibility(View.VISIBLE);
        if (eventMenuObj.isRequiredLogin.equals("1")) {
            checkLogin.processLogin(loginEmail, loginPassword, qrCode, directLoginCode, mContext);
        }
    }

    private void showTimeSlot() {
        // The booking screen receives the whole day-to-slots map and the ordered day list, plus
        // the event id and both user codes needed to create an on-site appointment.
        Intent intent = new Intent(mContext, BusinessMatchingTimeSlotActivity.class);
        intent.putExtra("object", businessMatchingTimeSlotMap);
        intent.putExtra("slot_time", (Serializable) dateList);
        intent.putExtra("eventId", eventId);
        intent.putExtra("receiverUserCode", onsiteQRcode);
        intent.putExtra("requester_user_code", attendeeDetailObj.userCode);
        // Code 111 brings control back to onActivityResult, where a RESULT_OK reloads the data.
        startActivityForResult(intent, 111);
    }

    private void setupUI(Fragment fragment) {

        // Records the selected tab in the shared LocalVariable_V2.selectedFragment so onCreateView
        // can restore it later.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LocalVariable_V2.selectedFragment = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The progress bar defaults to the app's base color and is recolored when
        // EventDetailActivity.themeColor holds a value other than the literal string "null";
        // Color.parseColor throws on a value it cannot parse.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }
        textViewEmptyBusinessMatching.setText(mContext.getString(R.string.empty_social_matching));
        // Despite its field name, this button shows a filter icon and opens the filter dialog
        // rather than reloading data.
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));
        if (!EventDetailActivity.themeColor.equals("null")) {
            actionButtonRefresh.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(EventDetailActivity.themeColor)));
        } else {
            actionButtonRefresh.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.base_color)));
        }
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });
        // The on-site button keeps a fixed grey tint regardless of the theme color.
        actionButtonOnsite.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_new_time_slot));
        actionButtonOnsite.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.dark_grey_1)));
        actionButtonOnsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateOnsiteSchedulePop();
            }
        });

        // Must run before the filter dialog can be opened, since the dialog's spinner adapter uses
        // filterThemeList.
        setupFilterList();

        buttonRequestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen with request code 103, matched in onActivityResult.
                checkLogin.openLoginActivity(getActivity(), fragment, mContext, eventId, EventDetailActivity.themeColor, 103);
            }
        });

        textViewRequestLogin.setText(mContext.getString(R.string.request_login));
        buttonRequestLogin.setText(mContext.getString(R.string.login));

    }

    private void setupFilterList() {
        // Spinner positions map directly onto the cases in the no-argument generateData (0 all, 1
        // named, 2 pending, 3 free), so the resource array's order must stay in step with those
        // cases.
        filterThemeList = Arrays.asList(mContext.getResources().getStringArray(R.array.business_matching_filter));

    }

    /**
     * Confirmation dialog for an on-site booking: confirming dismisses it and opens the barcode
     * scanner with code 108; the other choice only dismisses.
     */
    private void showCreateOnsiteSchedulePop() {
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.pop_submit_onsite_matching_confirmation, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setView(dialogLayout);
        TextView tvTitle, tvDescription, tvTagText;
        LinearLayout confirmLayout, onlineDiaryLayout;
        tvTitle = dialogLayout.findViewById(R.id.alertTitle);
        tvDescription = dialogLayout.findViewById(R.id.alertDescription);
        confirmLayout = dialogLayout.findViewById(R.id.confirm_layout);
        onlineDiaryLayout = dialogLayout.findViewById(R.id.online_diary_layout);
        tvTagText = dialogLayout.findViewById(R.id.pop_onsite_matching_confirmation_go_to_online_diary);

        tvDescription.setText(mContext.getString(R.string.onsite_create_matching_description_v2));
        tvTagText.setText(mContext.getString(R.string.cancel_delete));
        alertDialog.setCancelable(true);
        // The dialog is created and shown before the click listeners are attached, which is
        // allowed because the listeners capture the final alert reference.
        AlertDialog alert = alertDialog.create();
        alert.show();
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                Intent intent = new Intent(mContext, ScanBarCodeActivity.class);
                startActivityForResult(intent, 108);
            }
        });
        onlineDiaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }

    /**
     * Reuses a generic filter layout: the topic, type and date rows are hidden and a color legend
     * for accepted, pending and free slots is shown.
     */
    private void showFilterDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_filter_abstract_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Spinner abstractThemeTitleSpinner;
        LinearLayout abstractTopicLayout, abstractTypeLayout, abstractDateLayout;
        abstractThemeTitleSpinner = view.findViewById(R.id.abstract_filter_theme_title_spinner);
        abstractTopicLayout = view.findViewById(R.id.linearLayout_topic);
        Spinner abstractTopicTitleSpinner = view.findViewById(R.id.abstract_filter_topic_title_spinner);
        abstractTypeLayout = view.findViewById(R.id.linearLayout_type);
        abstractDateLayout = view.findViewById(R.id.linearLayout_date);

        abstractTopicLayout.setVisibility(View.GONE);
        abstractTypeLayout.setVisibility(View.GONE);
        abstractDateLayout.setVisibility(View.GONE);

        LinearLayout businessMatchingIndicatorLayout = view.findViewById(R.id.business_matching_indicator_layout);
        businessMatchingIndicatorLayout.setVisibility(View.VISIBLE);
        ImageView acceptedImageView, pendingImageView, freeSlotImageView;
        acceptedImageView = view.findViewById(R.id.accepted_image_view);
        pendingImageView = view.findViewById(R.id.pending_image_view);
        freeSlotImageView = view.findViewById(R.id.free_slot_image_view);

        // Legend colors: green for accepted, red for pending, light grey for free.
        acceptedImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.green));
        pendingImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.red));
        freeSlotImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.light_grey_0));

        TextView textViewAbstractThemeTitle, textViewTopic;
        textViewAbstractThemeTitle = view.findViewById(R.id.abstract_theme_title);
        textViewTopic = view.findViewById(R.id.topic_textView);

        textViewAbstractThemeTitle.setText(mContext.getString(R.string.filter_by));
        textViewTopic.setText(mContext.getString(R.string.exhibitor_filter_field));

        // Overrides both the closed and dropdown views to draw item text in grey; the casts assume
        // the platform item layout's root is a TextView.
        ArrayAdapter<String> filterThemeTitleSpinnerAdapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_dropdown_item, filterThemeList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                ((TextView) view).setTextColor(Color.GRAY);

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                ((TextView) view).setTextColor(Color.GRAY);
                return view;
            }
        };

        abstractThemeTitleSpinner.setAdapter(filterThemeTitleSpinnerAdapter);
        // Reopens on the last chosen position so the dialog reflects the filter currently applied.
        abstractThemeTitleSpinner.setSelection(selectedFilterTypePos);

        abstractThemeTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Selection is stored immediately, even before Okay is pressed, so a later Cancel
                // still leaves the new choice in place for the next regroup.
                selectedFilterType = filterThemeList.get(pos);
                selectedFilterTypePos = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        builder.setView(view);
        builder.setCancelable(false)
                .setPositiveButton("Okay", (dialog, id) -> {
                    generateData();
                    setupViewPager();
                    if (!businessMatchingTimeSlotMap.isEmpty()) {
                        textViewEmptyBusinessMatching.setVisibility(View.GONE);
                    } else {
                        textViewEmptyBusinessMatching.setVisibility(View.VISIBLE);
                    }
                })
                .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Parses the time-slot response into slot objects, marks each one using the pending ids and
     * approved appointments loaded earlier, keeps them all in timeSlotObjArrayList, groups them by
     * day, and builds the tabs.
     */
    private void generateData(JSONObject jsonObject) {

        // All three collections are replaced, so a reload never mixes slots from the previous
        // response.
        dateList = new ArrayList<>();
        businessMatchingTimeSlotMap = new HashMap<>();

        timeSlotObjArrayList = new ArrayList<>();
        try {
            // A missing "result" array is caught by the outer handler and leaves empty
            // collections, still followed by setupViewPager with no tabs.
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Per-slot try: a slot missing id, from_datetime, to_datetime or name is skipped
                // while the rest are still parsed.
                try {
                    JSONObject objects = jsonArray.getJSONObject(i);
                    LocalVariable_V2.businessMatchingTimeSlotObj obj = new LocalVariable_V2.businessMatchingTimeSlotObj();
                    obj.setId(objects.getString("id"));
                    obj.setStartTime(objects.getString("from_datetime"));
                    obj.setEndTime(objects.getString("to_datetime"));
                    obj.setName(objects.getString("name"));
                    // Defaults before marking: descriptions as the string "null", and not pending,
                    // not free, no appointment.
                    obj.setDescription1("null");
                    obj.setDescription2("null");
                    obj.setHasPending(false);
                    obj.setIsFree(false);
                    obj.setHasAppointment(false);

                    // A slot is first treated as free only when the server name is the empty
                    // string; later pending or appointment matches can turn that back off.
                    if (obj.name.equals("")) {
                        obj.setIsFree(true);
                    }

                    //get date
                    String tempStartDate = objects.getString("from_datetime").substring(0, 10);
                    objects.getString("to_datetime").substring(0, 10);
                    // The day key is the first ten characters of from_datetime, for example the
                    // yyyy-MM-dd part of such a timestamp; substring throws for shorter values,
                    // which the per-slot catch does not cover.
                    if (!dateList.contains(tempStartDate)) {
                        dateList.add(tempStartDate);
                        // Re-sorting after each new day keeps the tabs in ascending string order,
                        // which is chronological for a zero-padded year-month-day prefix.
                        Collections.sort(dateList);
                    }

                    //check if is pending
                    for (String eachSlotIdWithPending : slotIdWithPendingArrayList) {
                        // A pending request marks the slot as pending, not free and with an
                        // appointment; the first matching id is enough.
                        if (obj.id.equals(eachSlotIdWithPending)) {
                            obj.hasPending = true;
                            obj.setIsFree(false);
                            obj.setHasAppointment(true);
                            break;
                        }
                    }

                    //check if is accepted
                    ArrayList<LocalVariable_V2.businessMatchingAppointmentObj> tempArrayList = new ArrayList<>();

                    // Every approved appointment whose slotId equals this slot's id is applied in
                    // list order, so with several matches the last one wins for the fields it
                    // sets.
                    for (LocalVariable_V2.businessMatchingAppointmentObj appointmentObj : businessMatchingAppointmentObjArrayList) {
                        if (appointmentObj.slotId.equals(obj.id)) {

                            // An activityName equal to the string "null" marks a meeting with
                            // another attendee; any other value marks a named activity occupying
                            // the slot.
                            if (appointmentObj.activityName.equals("null")) {

                                // Appointments whose userId equals the logged-in user's are
                                // skipped, so the slot shows the counterpart's name, id and
                                // appointment id.
                                if (!appointmentObj.userId.equals(attendeeDetailObj.userId)) {
                                    obj.setOppositeAttendeeId(appointmentObj.attendeeId);
                                    obj.setAppointmentId(appointmentObj.appointmentId);
                                    obj.setOppositeAttendeeName(appointmentObj.username);

                                    try {
                                        JSONArray jsonArray1 = new JSONArray(appointmentObj.attendeeTypeFunction);
                                        for (int j = 0; j < jsonArray1.length(); j++) {
                                            try {
                                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                                jsonObject1.getString("name");

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The name becomes the string "null" for meeting slots, which
                                    // keeps them out of the free filter but still counts as named
                                    // in filter 1 because it is not empty.
                                    obj.setName("null");
                                    obj.setIsFree(false);
                                    obj.setHasAppointment(true);
                                    String description1 = "";

                                    try {
                                        // Joins the booth names with ", ": for booths A1 and B2
                                        // this builds "A1, B2, ".
                                        JSONArray jsonArray1 = new JSONArray(appointmentObj.exhibitorBooth);

                                        for (int k = 0; k < jsonArray1.length(); k++) {
                                            JSONObject jsonObject1 = jsonArray1.getJSONObject(k);
                                            description1 = description1 + jsonObject1.getString("name") + ", ";
                                        }


                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }

                                    // Drops the trailing two characters: "A1, B2, " becomes "A1,
                                    // B2"; an empty or unparsable booth list leaves description1
                                    // empty.
                                    if (description1.length() > 0) {
                                        description1 = description1.substring(0, description1.length() - 2);

                                    }

                                    obj.setDescription1(description1);
                                    obj.setRating(appointmentObj.rating);
                                    obj.setNotShow(appointmentObj.notShow);
                                    obj.setUserCode(appointmentObj.userCode);
                                    tempArrayList.add(appointmentObj);
                                }

                            } else {
                                // A named activity replaces the slot name, is not free, has no
                                // appointment, and gets the appointment id "null".
                                obj.setName(appointmentObj.activityName);
                                obj.setIsFree(false);
                                obj.setHasAppointment(false);
                                obj.setAppointmentId("null");
                            }

                        }
                    }
                    // Only meeting appointments with another attendee are attached to the slot;
                    // activity entries are not.
                    obj.setMatchingAppointmentObjs(tempArrayList);
                    timeSlotObjArrayList.add(obj);

                    // Adds the slot to its day's list and re-sorts that list by start time,
                    // creating the list for a day seen for the first time.
                    if (businessMatchingTimeSlotMap.containsKey(tempStartDate)) {
                        ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> tempTimeSlotArrayList = businessMatchingTimeSlotMap.get(tempStartDate);
                        tempTimeSlotArrayList.add(obj);
                        Collections.sort(tempTimeSlotArrayList, new LocalVariable_V2.businessMatchingTimeSlotObj.CompareStartDateTimeStamp(false));
                        businessMatchingTimeSlotMap.put(tempStartDate, tempTimeSlotArrayList);
                    } else {
                        ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> tempTimeSlotArrayList = new ArrayList<>();
                        tempTimeSlotArrayList.add(obj);
                        Collections.sort(tempTimeSlotArrayList, new LocalVariable_V2.businessMatchingTimeSlotObj.CompareStartDateTimeStamp(false));
                        businessMatchingTimeSlotMap.put(tempStartDate, tempTimeSlotArrayList);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tabs are rebuilt from the new grouping on every time-slot response, whether or not
        // any slot was parsed.
        setupViewPager();
    }

    /**
     * Regroups the kept slots by day according to selectedFilterTypePos without a new request; any
     * index outside 0 to 3 leaves both collections empty.
     */
    private void generateData() {
        dateList = new ArrayList<>();
        businessMatchingTimeSlotMap = new HashMap<>();
        // Position 0 keeps every slot, using the same day-key and sort steps as the response
        // parser.
        if (selectedFilterTypePos == 0) { //display all
            for (LocalVariable_V2.businessMatchingTimeSlotObj obj : timeSlotObjArrayList) {
                String tempStartDate = obj.startTime.substring(0, 10);
                if (!dateList.contains(tempStartDate)) {
                    dateList.add(tempStartDate);
                    Collections.sort(dateList);
                }
                if (businessMatchingTimeSlotMap.containsKey(tempStartDate)) {
                    ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> tempTimeSlotArrayList = businessMatchingTimeSlotMap.get(tempStartDate);
                    tempTimeSlotArrayList.add(obj);
                    Collections.sort(tempTimeSlotArrayList, new LocalVariable_V2.businessMatchingTimeSlotObj.CompareStartDateTimeStamp(false));
                    businessMatchingTimeSlotMap.put(tempStartDate, tempTimeSlotArrayList);
                } else {
                    ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> tempTimeSlotArrayList = new ArrayList<>();
                    tempTimeSlotArrayList.add(obj);
                    Collections.sort(tempTimeSlotArrayList, new LocalVariable_V2.businessMatchingTimeSlotObj.CompareStartDateTimeStamp(false));
                    businessMatchingTimeSlotMap.put(tempStartDate, tempTimeSlotArrayList);
                }
            }
        } else if (selectedFilterTypePos == 1) { //display slots with a name
            // Position 1 keeps slots whose name is not the empty string, which includes meeting
            // slots named "null" and activity slots.
            for (LocalVariable_V2.businessMatchingTimeSlotObj obj : timeSlotObjArrayList) {
                if (!obj.name.equals("")) {
                    String tempStartDate = obj.startTime.substring(0, 10);
                    if (!dateList.contains(tempStartDate)) {
                        dateList.add(tempStartDate);
                        Collections.sort(dateList);
                    }
                    if (businessMatchingTimeSlotMap.containsKey(tempStartDate)) {
                        ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> tempTimeSlotArrayList = businessMatchingTimeSlotMap.get(tempStartDate);
                        tempTimeSlotArrayList.add(obj);
                        Collections.sort(tempTimeSlotArrayList, new LocalVariable_V2.businessMatchingTimeSlotObj.CompareStartDateTimeStamp(false));
                        businessMatchingTimeSlotMap.put(tempStartDate, tempTimeSlotArrayList);
                    } else {
                        ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> tempTimeSlotArrayList = new ArrayList<>();
                        tempTimeSlotArrayList.add(obj);
                        Collections.sort(tempTimeSlotArrayList, new LocalVariable_V2.businessMatchingTimeSlotObj.CompareStartDateTimeStamp(false));
                        businessMatchingTimeSlotMap.put(tempStartDate, tempTimeSlotArrayList);
                    }
                }
            }
        } else if (selectedFilterTypePos == 2) { //display pending
            // Position 2 keeps slots marked pending in the response parser.
            for (LocalVariable_V2.businessMatchingTimeSlotObj obj : timeSlotObjArrayList) {
                if (obj.hasPending) {
                    String tempStartDate = obj.startTime.substring(0, 10);
                    if (!dateList.contains(tempStartDate)) {
                        dateList.add(tempStartDate);
                        Collections.sort(dateList);
                    }
                    if (businessMatchingTimeSlotMap.containsKey(tempStartDate)) {
                        ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> tempTimeSlotArrayList = businessMatchingTimeSlotMap.get(tempStartDate);
                        tempTimeSlotArrayList.add(obj);
                        Collections.sort(tempTimeSlotArrayList, new LocalVariable_V2.businessMatchingTimeSlotObj.CompareStartDateTimeStamp(false));
                        businessMatchingTimeSlotMap.put(tempStartDate, tempTimeSlotArrayList);
                    } else {
                        ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> tempTimeSlotArrayList = new ArrayList<>();
                        tempTimeSlotArrayList.add(obj);
                        Collections.sort(tempTimeSlotArrayList, new LocalVariable_V2.businessMatchingTimeSlotObj.CompareStartDateTimeStamp(false));
                        businessMatchingTimeSlotMap.put(tempStartDate, tempTimeSlotArrayList);
                    }
                }
            }
        } else if (selectedFilterTypePos == 3) { //display free
            // Position 3 keeps slots still marked free after pending and appointment matching.
            for (LocalVariable_V2.businessMatchingTimeSlotObj obj : timeSlotObjArrayList) {
                if (obj.isFree) {
                    String tempStartDate = obj.startTime.substring(0, 10);
                    if (!dateList.contains(tempStartDate)) {
                        dateList.add(tempStartDate);
                        Collections.sort(dateList);
                    }
                    if (businessMatchingTimeSlotMap.containsKey(tempStartDate)) {
                        ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> tempTimeSlotArrayList = businessMatchingTimeSlotMap.get(tempStartDate);
                        tempTimeSlotArrayList.add(obj);
                        Collections.sort(tempTimeSlotArrayList, new LocalVariable_V2.businessMatchingTimeSlotObj.CompareStartDateTimeStamp(false));
                        businessMatchingTimeSlotMap.put(tempStartDate, tempTimeSlotArrayList);
                    } else {
                        ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> tempTimeSlotArrayList = new ArrayList<>();
                        tempTimeSlotArrayList.add(obj);
                        Collections.sort(tempTimeSlotArrayList, new LocalVariable_V2.businessMatchingTimeSlotObj.CompareStartDateTimeStamp(false));
                        businessMatchingTimeSlotMap.put(tempStartDate, tempTimeSlotArrayList);
                    }
                }
            }
        }

    }

    private void setupViewPager() {
        // A new adapter is built each time, using the child fragment manager so the day pages
        // belong to this fragment; the adapter also receives attendeeDetailObj.
        adapter = new BusinessMatchingFragmentWithTabAdapter(getChildFragmentManager(), mContext, eventId, attendeeDetailObj);
        // One page per day key, in dateList order, each titled with its day.
        for (int i = 0; i < dateList.size(); i++) {
            adapter.addFrag(new BusinessMatchingTimeSlotFragment(), dateList.get(i), "businessMatchingTimeSlotFragment");
        }
        viewPager.setAdapter(adapter);
        // Re-linking the tab layout after setting the adapter regenerates the tabs from the new
        // pages.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        // Both floating buttons appear only after a first build of the pager, so the filter and
        // on-site actions are not offered before data arrives.
        actionButtonRefresh.show();
        actionButtonOnsite.show();
    }

    /**
     * First step of the chain; its answer comes back as the GET_BM_PARTICIPANT_ID broadcast
     * handled in ResponseReceiver.
     */
    private void getBusinessMatchingParticipantId(String attendeeId) {
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("get_business_matching_participant_id");
        intent.putExtra("eventId", eventId);
        intent.putExtra("attendeeId", attendeeId);
        mContext.startService(intent);
    }

    /**
     * Last request of the chain, made only after pending ids are stored; its answer arrives as
     * GET_BM_TIME_SLOT and feeds generateData(JSONObject).
     */
    private void getBusinessMatchingTimeSlot(String businessMatchingParticipantId) {
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("get_business_matching_time_slot");
        intent.putExtra("eventId", eventId);
        intent.putExtra("businessMatchingParticipantId", businessMatchingParticipantId);
        mContext.startService(intent);
    }

    /**
     * Second step, sent once a participant id exists; uses the attendee id, not the participant
     * id.
     */
    private void getApprovedAppointment() {
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("get_business_matching_approved_appointment");
        intent.putExtra("eventId", eventId);
        intent.putExtra("attendeeId", attendeeDetailObj.attendeeId);
        mContext.startService(intent);
    }

    /**
     * Third step; relies on participantId having been set by
     * validateBusinessMatchingParticipantId.
     */
    private void getPendingSlotId() {
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("get_business_matching_slot_id_with_pending");
        intent.putExtra("participantId", participantId);
        mContext.startService(intent);
    }

    /**
     * Handles a successful login response: requires a validated email, then looks for this event
     * among the user's attended events and, if found, fills attendeeDetailObj, stores the
     * credentials and starts the chain.
     */
    private void validateData(JSONObject response) {
        try {
            JSONObject jsonObject = response.getJSONObject("result");
            String emailValidate = jsonObject.getString("email_validated");
            // The flag is compared to the string "1"; any other value only shows the
            // validate-email toast and starts nothing.
            if (emailValidate.equals("1")) {
                String userId, userDisplayName, userEmail, userCode, userAttribute;
                userId = jsonObject.getString("id");
                userDisplayName = jsonObject.getString("display_name");
                userEmail = jsonObject.getString("email");
                userCode = jsonObject.getString("code");
                userAttribute = jsonObject.getString("attribute");
                boolean hasAccess = false;
                // A missing attended_events array jumps to the outer catch, which shows the
                // unknown-error toast.
                JSONArray jsonArray = jsonObject.getJSONArray("attended_events");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Only a non-deleted entry for this event grants access; the first match
                        // fills the attendee details and ends the loop.
                        if (object.getString("id").equals(eventId) && object.getString("is_deleted").equals("0")) {
                            String attendeeId, attendee_type_function;
                            attendeeId = object.getString("attendee_id");
                            attendee_type_function = object.getString("attendee_type_function");

                            attendeeDetailObj.setUserId(userId);
                            attendeeDetailObj.setUserDisplayName(userDisplayName);
                            attendeeDetailObj.setUserEmail(userEmail);
                            attendeeDetailObj.setUserCode(userCode);
                            attendeeDetailObj.setUserAttribute(userAttribute);
                            attendeeDetailObj.setAttendeeId(attendeeId);
                            attendeeDetailObj.setAttendeeTypeFunction(attendee_type_function);
                            // Defaults to the string "null" and is replaced only by an entry whose
                            // attendee_function_id is "1" or "4"; with several such entries the
                            // last one wins.
                            attendeeDetailObj.setAttendeeFunctionId("null");

                            try {
                                JSONArray attendee_type_function_array = new JSONArray(attendee_type_function);
                                for (int j  = 0; j < attendee_type_function_array.length(); j++) {
                                    try {
                                        JSONObject jsonObject1 = attendee_type_function_array.getJSONObject(j);
                                        String attendee_function_id = jsonObject1.getString("attendee_function_id");
                                        if (attendee_function_id.equals("1") || attendee_function_id.equals("4")) {
                                            attendeeDetailObj.setAttendeeFunctionId(attendee_function_id);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            hasAccess = true;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The user code from the response is stored in the QR-code position, replacing the
                // previously stored QR code.
                if (hasAccess) {
                    checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail, loginPassword, userCode, directLoginCode, mContext);
                    getBusinessMatchingParticipantId(attendeeDetailObj.attendeeId);
                } else {
                    // No matching event means no access: a toast is shown and the spinner, already
                    // hidden by the receiver, stays hidden.
                    Toast.makeText(mContext, mContext.getString(R.string.no_available_time_slot), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.validate_email), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the participant id; a JSON null or a missing result shows the empty message and stops
     * the chain there.
     */
    private void validateBusinessMatchingParticipantId(JSONObject response) {
        try {
            JSONObject result = response.getJSONObject("result");
            // isNull also treats a missing key as null, so absent and null ids both end the chain
            // instead of throwing.
            participantId = result.isNull("id") ? null : result.getString("id");
            if (participantId != null) {
                attendeeDetailObj.setBusinessMatchingParticipantId(participantId);
                getApprovedAppointment();
            } else {
                textViewEmptyBusinessMatching.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            textViewEmptyBusinessMatching.setVisibility(View.VISIBLE);
        }
    }

    private void setupApprovedAppointment(JSONObject response) {
        // The receiver hid the spinner before calling this, so it is shown again while the next
        // request runs.
        progressBar.setVisibility(View.VISIBLE);
        // A new list replaces the old one, so appointments from a previous load never linger into
        // the next marking pass.
        businessMatchingAppointmentObjArrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = response.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    LocalVariable_V2.businessMatchingAppointmentObj obj = new LocalVariable_V2.businessMatchingAppointmentObj();
                    obj.setAttendeeId(jsonObject.getString("id"));
                    obj.setUserId(jsonObject.getString("user_id"));
                    obj.setBadgeAssign(jsonObject.getString("badge_assign"));
                    obj.setAttendeeTypeId(jsonObject.getString("attendee_type_id"));
                    obj.setCode(jsonObject.getString("code"));
                    obj.setAttendeeTypeName(jsonObject.getString("attendee_type_name"));
                    obj.setAttendeeTypeFormId(jsonObject.getString("attendee_type_form_id"));
                    obj.setEventId(jsonObject.getString("event_id"));
                    obj.setUsername(jsonObject.getString("user_name"));
                    obj.setUserEmail(jsonObject.getString("user_email"));
                    obj.setSlotId(jsonObject.getString("slot_id"));
                    obj.setActivityName(jsonObject.getString("activity"));
                    obj.setAttendeeTypeFunction(jsonObject.getString("attendee_type_function"));
                    obj.setExhibitorBooth(jsonObject.getString("exhibitor_booth"));
                    obj.setAppointmentId(jsonObject.getString("appointment_id"));
                    // rating, no_show, checkin_time and check_out_time are optional: a missing key
                    // stores the string "null" instead of dropping the appointment.
                    try {
                        obj.setRating(jsonObject.getString("rating"));
                    } catch (JSONException e) {
                        obj.setRating("null");
                    }
                    try {
                        obj.setNotShow(jsonObject.getString("no_show"));
                    } catch (JSONException e) {
                        obj.setNotShow("null");
                    }
                    try {
                        obj.setCheckinTime(jsonObject.getString("checkin_time"));
                    } catch (JSONException e) {
                        obj.setCheckinTime("null");
                    }
                    try {
                        obj.setCheckOutTime(jsonObject.getString("check_out_time"));
                    } catch (JSONException e) {
                        obj.setCheckOutTime("null");
                    }
                    // user_code and every field above the optional block are required; a missing
                    // one skips only that appointment.
                    obj.setUserCode(jsonObject.getString("user_code"));
                    businessMatchingAppointmentObjArrayList.add(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always continues to the pending-id request, even when the result array is missing or
        // empty.
        getPendingSlotId();
    }

    /**
     * The response body here is a bare JSON array of slot ids rather than an object with a status.
     */
    private void storeSlotIdWithPendingAppointment(String response) {
        progressBar.setVisibility(View.VISIBLE);
        slotIdWithPendingArrayList = new ArrayList<>();
        try {
            // A null or unparsable body leaves the list empty; the chain still continues to the
            // time-slot request.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String id = jsonArray.getString(i);
                    slotIdWithPendingArrayList.add(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getBusinessMatchingTimeSlot(participantId);
    }

    /**
     * Dispatches on the action string; every branch reads the body from the same REQUEST_RESULT_V2
     * extra and hides the spinner before deciding the next step.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        public ResponseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.micapps.itbasia.GET_BM_PARTICIPANT_ID")) {
                String jsonString = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Status is compared as the string "200"; any other status shows the empty
                    // message and ends the chain.
                    if (jsonObject.getString("status").equals("200")) {
                        validateBusinessMatchingParticipantId(jsonObject);
                    } else {
                        textViewEmptyBusinessMatching.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.GET_BM_TIME_SLOT")) {
                String jsonString = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // A non-200 status or unparsable body shows the empty message and leaves the
                    // existing tabs in place.
                    if (jsonObject.getString("status").equals("200")) {
                        generateData(jsonObject);
                    } else {
                        textViewEmptyBusinessMatching.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    textViewEmptyBusinessMatching.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.micaepps.itbasia.GET_BM_APPROVED_APPOINTMENT")) {
                // This branch passes the parsed body on without checking status, so
                // setupApprovedAppointment proceeds with whatever result array it finds.
                String jsonString = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    setupApprovedAppointment(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.GET_BM_SLOT_ID+WITH_PENDING_APPOINTMENT")) {
                String jsonString = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                // The raw string is passed on unparsed, since this response is a plain array.
                storeSlotIdWithPendingAppointment(jsonString);
            } else if (intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")) {
                // Login answer: status 200 goes to validateData; anything else shows the server's
                // message and the login prompt.
                String jsonString = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.getString("status").equals("200")) {
                        validateData(jsonObject);
                    } else {
                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable login body shows the login prompt again without a toast.
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
