/*
 * Shows the signed-in attendee's engagements for one event as an expandable list, with engagements
 * as groups and their forms as children. When the view is built it tries a silent login from
 * stored credentials, or shows a login prompt if there are none. One local broadcast receiver
 * handles two replies. A login reply is checked against the selected event, and on a match a
 * background service is asked for the engagements. The engagement reply is parsed into engagement,
 * form and field objects, with each field flagged if already answered, and handed to the list
 * adapter. Tapping a form opens a detail fragment for it.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.LocalVariable_V2.attendeeDetailObj;
import com.quaverix.isi.LocalVariable_V2.engagementFormFieldObj;
import com.quaverix.isi.LocalVariable_V2.engagementFormObj;
import com.quaverix.isi.LocalVariable_V2.engagementObj;
import com.quaverix.isi.LocalVariable_V2.eventMenuObj;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.CheckLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the lifecycle callbacks, the click listeners and the receiver, which
 * all run on the main thread.
 */
public class EngagementFragment extends Fragment {
    View rootView;
    ExpandableListView expandableListView;

    Context mContext;
    CheckLogin checkLogin;
    ResponseReceiver mResponseReceiver;
    /**
     * Request code passed to the login activity and matched again in onActivityResult, so only
     * results of that launch are handled there.
     */
    int REQUEST_LOGIN = 104;
    /**
     * Credentials in use for the current attempt. They are set by tryLogin or onActivityResult and
     * persisted by validateData only after the login matches the selected event.
     */
    String loginEmail,loginPassword,qrCode,directLoginCode,selectedEventId;
    eventMenuObj eventMenuObj;
    TextView textViewRequestLogin;
    Button buttonRequestLogin;
    /**
     * Filled only by a successful validateData. Its userId goes with the engagement request and
     * with the detail fragment, and stays unset until a login matches this event.
     */
    attendeeDetailObj attendeeDetailObj = new attendeeDetailObj();
    ProgressBar progressBar;
    /**
     * Replaced wholesale by attachData. The child click listener indexes into it by group and
     * child position, so it must be the same list the adapter was built from.
     */
    ArrayList<engagementObj> engagementObjs = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This same context is used in onDestroy to unregister the receiver, and also to start the
        // service and to show toasts.
        mContext=getActivity().getApplicationContext();
        // The arguments must carry "eventId" and "object". The event id filters attended events in
        // validateData and is sent with the engagement request.
        selectedEventId = getArguments().getString("eventId");
        eventMenuObj = (eventMenuObj) getArguments().getSerializable("object");

        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
        IntentFilter filterNews = new IntentFilter("com.quaverix.itbasia.GET_ENGAGEMENT");

        // One receiver instance serves both actions, so a single unregister call in onDestroy
        // removes both registrations.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filterNews);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.engagement_listing_fragment_v2,container,false);

        expandableListView = (ExpandableListView) rootView.findViewById(R.id.engagement_expandable_listview);

        textViewRequestLogin = (TextView) rootView.findViewById(R.id.fav_fragment_with_tab_request_login_text_view);
        buttonRequestLogin = (Button) rootView.findViewById(R.id.fav_fragment_with_tab_request_login_button);
        progressBar = (ProgressBar) rootView.findViewById(R.id.fav_fragment_wit_tab_progressbar);

        // The views must be looked up first, because setupUI writes their texts, listeners and
        // spinner color.
        setupUI(this);

        // checkLogin must exist before tryLogin runs and before the login button can be tapped.
        checkLogin = new CheckLogin(mContext);

        // Either starts a login, whose reply arrives later through the receiver, or shows the
        // login prompt.
        tryLogin();
        //process login

        return  rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registrations in onCreate, so broadcasts stop reaching this fragment
        // once it is destroyed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success the prompt is hidden and a login is started with whatever the login activity
        // returned. The outcome arrives as the login broadcast and goes through validateData like
        // a silent login.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            textViewRequestLogin.setVisibility(View.GONE);
            buttonRequestLogin.setVisibility(View.GONE);

            loginEmail = data.getStringExtra("email");
            loginPassword = data.getStringExtra("password");
            qrCode = data.getStringExtra("qr_code");
            directLoginCode = data.getStringExtra("direct_login_key");

            checkLogin.processLogin(loginEmail,loginPassword,qrCode,directLoginCode,mContext);

        }else if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled login brings the prompt back so the user can try again.
            textViewRequestLogin.setVisibility(View.VISIBLE);
            buttonRequestLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fragment is handed to openLoginActivity so the login result comes back to this
     * fragment's onActivityResult under REQUEST_LOGIN.
     */
    void setupUI(Fragment fragment) {
        textViewRequestLogin.setText(mContext.getString(R.string.request_login));
        buttonRequestLogin.setText(mContext.getString(R.string.login));
        buttonRequestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin.openLoginActivity(getActivity(),fragment,mContext,selectedEventId,EventDetailActivity.themeColor,REQUEST_LOGIN);
            }
        });

        //change color of progressbar
        if (!EventDetailActivity.themeColor.equals("null")) {
            // The theme color is a string. The literal "null" means no theme and falls back to the
            // app's base color. Any other value must be a color string Color.parseColor accepts,
            // such as "#RRGGBB", or it throws IllegalArgumentException.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), android.graphics.PorterDuff.Mode.SRC_IN);
        }else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext,R.color.base_color), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // The spinner stays visible until the receiver hides it, or until tryLogin finds no stored
        // credentials.
        progressBar.setVisibility(View.VISIBLE);

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // groupPosition selects the engagement and childPosition the form inside it. For
                // example, group 1 and child 0 is the first form of the second engagement in
                // engagementObjs.
                engagementFormObj engagementFormObj = engagementObjs.get(groupPosition).engagementFormList.get(childPosition);

                Fragment fragment = new EngagementDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("object",engagementFormObj);
                // Holds the id set by the last successful validateData. It is unset if no login
                // has matched this event yet.
                bundle.putString("userId",attendeeDetailObj.userId);
                fragment.setArguments(bundle);
                // Replaces the activity's detail container and adds the step to the back stack, so
                // Back returns to this list.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment)
                        .addToBackStack(null).commit();
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
    }

    /**
     * Only one login path runs, picked in priority order: direct login code, then QR code, then
     * email and password. Empty strings count as absent for the two codes, but email and password
     * only need to be non-null. For example, a stored direct code wins even when email and
     * password are also stored. With no network only a toast is shown, and the spinner and prompt
     * keep their current state.
     */
    private void tryLogin(){
        if (LocalUtil.isNetworkAvailable(mContext)) {
            //jika connected
            //get stored login email, password, and qr code

            loginEmail = checkLogin.getStoredLoginEmail(mContext);
            loginPassword = checkLogin.getStoredLoginPassword(mContext);
            qrCode = checkLogin.getStoredQRCode(mContext);
            directLoginCode = checkLogin.getStoredLoginCode(mContext);

            // The direct-code path sends empty strings for email, password and QR code.
            if (directLoginCode != null && !directLoginCode.equals("")){
                //login through registration id
                checkLogin.processLogin("","","",directLoginCode,mContext);
            }else if(qrCode != null && !qrCode.equals("")){
                //login through qr Code
                checkLogin.processLogin(loginEmail,loginPassword,qrCode,"",mContext);
            }else if(loginEmail != null && loginPassword != null){
                //login through email and password
                checkLogin.processLogin(loginEmail,loginPassword,"","",mContext);
            }else {
                // No usable stored credentials: the spinner is hidden and the login prompt shown,
                // so the user must log in through the button.
                progressBar.setVisibility(View.GONE);
                //if login email, password, dan stored qr code null
                textViewRequestLogin.setVisibility(View.VISIBLE);
                buttonRequestLogin.setVisibility(View.VISIBLE);
            }
        }else {
            // No login is attempted offline, so neither broadcast is expected from this call.
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the service for the engagements of this user and event. onReceive handles the
     * engagement action by passing its JSON to attachData.
     */
    private void getEnagement(attendeeDetailObj attendeeDetailObj){
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("getEngagement");
        intent.putExtra("userId",attendeeDetailObj.userId);
        intent.putExtra("eventId",selectedEventId);
        mContext.startService(intent);
    }

    /**
     * Parses the engagement reply in four levels: engagements, their progress forms, each form's
     * survey fields, and submitted answers. Each level has its own try/catch, so a bad item is
     * either skipped or filled with the string "null" instead of failing the whole reply. The
     * adapter is set at the end in every case.
     */
    private void attachData(String JSON_result) {
        // A fresh list is built for each reply, so repeated replies replace the groups instead of
        // adding to them.
        engagementObjs = new ArrayList<>();
        try {
            JSONObject eventListObject = new JSONObject(JSON_result);
            // A missing "result" array jumps to the outer catch. The list stays empty and an empty
            // adapter is still set.
            JSONArray jsonArray = eventListObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++){
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    engagementObj engagementObj = new engagementObj();
                    // If any of these six keys is missing, getString throws into the
                    // per-engagement catch and the whole engagement is skipped.
                    engagementObj.setId(jsonObject.getString("id"));
                    engagementObj.setEventId(jsonObject.getString("event_id"));
                    engagementObj.setName(jsonObject.getString("name"));
                    engagementObj.setOrder(jsonObject.getString("order"));
                    engagementObj.setTypeName(jsonObject.getString("engagement_type_name"));
                    engagementObj.setTypeId(jsonObject.getString("engagement_type_id"));

                    // "parameter" is a string that itself holds JSON. If the key is missing,
                    // parameter becomes "null" and description is left unset. If it is present but
                    // not valid JSON, the raw string is overwritten with "null". If it is valid
                    // JSON without "description", description becomes "null".
                    try {
                        String parameter = jsonObject.getString("parameter");
                        engagementObj.setParameter(parameter);

                        JSONObject paramObj = new JSONObject(parameter);
                        try {
                            engagementObj.setDescription(paramObj.getString("description"));
                        }catch (JSONException noDescription){
                            engagementObj.setDescription("null");
                        }
                    }catch (JSONException e){
                        engagementObj.setParameter("null");
                    }

                    ArrayList<engagementFormObj> engagementFormObjs = new ArrayList<>();
                    try {
                        // A missing progress array keeps the engagement with an empty form list. A
                        // failure partway through, such as a form without "name", stops the loop
                        // but keeps the forms already added.
                        JSONArray engagementPartsArray = jsonObject.getJSONArray("engagement_progress");

                        for (int j = 0; j < engagementPartsArray.length(); j++){
                            JSONObject partObject = engagementPartsArray.getJSONObject(j);

                            engagementFormObj engagementFormObj = new engagementFormObj();
                            engagementFormObj.setName(partObject.getString("name"));
                            engagementFormObj.setEngagementId(partObject.getString("engagement_id"));

                            //get ID's has been answered
                            HashMap<String, ArrayList<String>> hashAnsweredField = new HashMap<>();

                            // Builds a map from form id to the field ids that have answers. It is
                            // used only to mark this form's fields below.
                            try{
                                JSONArray submittedDataArray = partObject.getJSONArray("submitted_data");
                                for (int l = 0; l < submittedDataArray.length(); l++){
                                    JSONObject titikSubmittedData = submittedDataArray.getJSONObject(l);

                                    String thisFormId = titikSubmittedData.getString("form_id");

                                    JSONArray fieldValueArray = titikSubmittedData.getJSONArray("field_value");
                                    for (int m = 0; m < fieldValueArray.length(); m++){
                                        String fieldId_confirmation = fieldValueArray.getJSONObject(m).getString("id");
                                        // An entry whose "id" is JSON null reads back as the
                                        // string "null" and is treated as unanswered.
                                        if (fieldId_confirmation != null && !fieldId_confirmation.equals("null")) {//check if field is answered or not
                                            String fieldId = fieldValueArray.getJSONObject(m).getString("field_id");

                                            // Field ids are grouped under their form id. For
                                            // example, answers (form "5", field "9") and (form
                                            // "5", field "12") give {"5": ["9", "12"]}. Duplicate
                                            // field ids are kept as they come.
                                            if (hashAnsweredField.containsKey(thisFormId)){
                                                //true = form id sudah masuk
                                                ArrayList<String> fieldAnswered = hashAnsweredField.get(thisFormId);
                                                fieldAnswered.add(fieldId);
                                                hashAnsweredField.put(thisFormId,fieldAnswered);
                                            }else {
                                                //false = form id belom masuk
                                                //create new emtpy arraylist of string

                                                ArrayList<String> fieldAnswered = new ArrayList<>();
                                                fieldAnswered.add(fieldId);
                                                hashAnsweredField.put(thisFormId,fieldAnswered);
                                            }
                                        }
                                    }
                                }
                            }catch (JSONException e){
                                // A malformed submitted-data entry stops the scan. Pairs collected
                                // before it still count when fields are marked.
                                e.printStackTrace();
                            }


                            try{
                                // Without a survey form, id, app id and deleted flag become "null"
                                // and no field list is set on the form.
                                JSONObject surveyFormObj = partObject.getJSONObject("survey_form");
                                engagementFormObj.setId(surveyFormObj.getString("id"));
                                engagementFormObj.setAppId(surveyFormObj.getString("app_id"));
                                engagementFormObj.setIsDeleted(surveyFormObj.getString("is_deleted"));

                                ArrayList<engagementFormFieldObj> engagementFormFieldObjs = new ArrayList<>();
                                try {
                                    JSONArray fieldsArray = surveyFormObj.getJSONArray("fields");
                                    for (int k = 0; k < fieldsArray.length(); k++){
                                        // If any of the seven keys read next is missing, the field
                                        // is skipped and the other fields are kept.
                                        try {
                                            JSONObject jsonObjectFields = fieldsArray.getJSONObject(k);
                                            engagementFormFieldObj engagementFormFieldObj = new engagementFormFieldObj();

                                            engagementFormFieldObj.setId(jsonObjectFields.getString("id"));
                                            engagementFormFieldObj.setFormId(jsonObjectFields.getString("form_id"));
                                            engagementFormFieldObj.setType(jsonObjectFields.getString("type"));
                                            engagementFormFieldObj.setPageId(jsonObjectFields.getString("page_id"));
                                            engagementFormFieldObj.setPageName(jsonObjectFields.getString("page_name"));
                                            engagementFormFieldObj.setFieldTypeId(jsonObjectFields.getString("field_type_id"));
                                            engagementFormFieldObj.setOrder(jsonObjectFields.getString("order"));

                                            try {
                                                // A field's "parameter" follows the same rule as the
                                                // engagement's. Missing means everything is "null".
                                                // Invalid JSON keeps the raw string but sets the
                                                // five derived values to "null". Valid JSON sets
                                                // "null" only for each key that is absent.
                                                String parameterFields = jsonObjectFields.getString("parameter");
                                                engagementFormFieldObj.setParameter(parameterFields);

                                                try {
                                                    JSONObject paramFields = new JSONObject(parameterFields);
                                                    try {
                                                        engagementFormFieldObj.setIsRequired(paramFields.getString("required"));
                                                    }catch (JSONException noRequired){
                                                        engagementFormFieldObj.setIsRequired("null");
                                                    }

                                                    try {
                                                        engagementFormFieldObj.setLabel(paramFields.getString("label"));
                                                    }catch (JSONException noLabel){
                                                        engagementFormFieldObj.setLabel("null");
                                                    }

                                                    try {
                                                        engagementFormFieldObj.setFieldSpecialName(paramFields.getString("name"));
                                                    }catch (JSONException noName){
                                                        engagementFormFieldObj.setFieldSpecialName("null");
                                                    }

                                                    try {
                                                        engagementFormFieldObj.setFieldIcon(paramFields.getString("surveyicon"));
                                                    }catch (JSONException noFieldIcon){
                                                        engagementFormFieldObj.setFieldIcon("null");
                                                    }

                                                    try {
                                                        engagementFormFieldObj.setShowInMobile(paramFields.getString("mobile"));
                                                    }catch (JSONException noShowMobile){
                                                        engagementFormFieldObj.setShowInMobile("null");
                                                    }
                                                }catch (JSONException invalidParameter){
                                                    engagementFormFieldObj.setIsRequired("null");
                                                    engagementFormFieldObj.setLabel("null");
                                                    engagementFormFieldObj.setFieldSpecialName("null");
                                                    engagementFormFieldObj.setFieldIcon("null");
                                                    engagementFormFieldObj.setShowInMobile("null");
                                                }
                                            }catch (JSONException noParameter){
                                                engagementFormFieldObj.setParameter("null");
                                                engagementFormFieldObj.setIsRequired("null");
                                                engagementFormFieldObj.setLabel("null");
                                                engagementFormFieldObj.setFieldSpecialName("null");
                                                engagementFormFieldObj.setFieldIcon("null");
                                                engagementFormFieldObj.setShowInMobile("null");
                                            }

                                            // Every field starts as not answered. Only a match in
                                            // hashAnsweredField below switches it to "answered".
                                            engagementFormFieldObj.setAnswered("null");

                                            //check if field answered or not
                                            //check if form has field answered or not
                                            for (Map.Entry<String, ArrayList<String>> entry : hashAnsweredField.entrySet()) {
                                                String key = entry.getKey().toString();
                                                ArrayList<String> valueAnsweredField = hashAnsweredField.get(key);

                                                if (engagementFormFieldObj.formId.equals(key)) {
                                                    //loop valueAnsweredField to check if id matched with this field
                                                    for (int l = 0; l < valueAnsweredField.size(); l++){
                                                        if (engagementFormFieldObj.id.equals(valueAnsweredField.get(l))) {
                                                            engagementFormFieldObj.setAnswered("answered");
                                                        }
                                                    }
                                                }
                                            }


                                            engagementFormFieldObjs.add(engagementFormFieldObj);
                                        }catch (JSONException invalidField){
                                            // skip this field
                                        }
                                    }

                                }catch (JSONException e1){
                                    e1.printStackTrace();
                                }
                                // Set only when survey_form parsed. If "fields" failed, the form
                                // still gets the fields collected so far, possibly none.
                                engagementFormObj.setFieldObjs(engagementFormFieldObjs);
                            }catch (JSONException e){
                                engagementFormObj.setId("null");
                                engagementFormObj.setAppId("null");
                                engagementFormObj.setIsDeleted("null");
                            }

                            // The form is added whether or not its survey form parsed, so every
                            // progress entry that got past name and engagement_id appears as a
                            // child.
                            engagementFormObjs.add(engagementFormObj);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    engagementObj.setEngagementFormList(engagementFormObjs);

                    engagementObjs.add(engagementObj);
                }catch (JSONException qwe) {
                    // skip this engagement
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("","");
        // Built from whatever was parsed, even after a failure, so the list always shows the
        // latest reply, possibly empty.
        EngagementExpandableListAdapter engagementExpandableListAdapter = new EngagementExpandableListAdapter(mContext,engagementObjs);
        expandableListView.setAdapter(engagementExpandableListAdapter);
    }

    /**
     * Returns true only when "email_validated" is "1" and an attended event has this fragment's
     * event id with "is_deleted" equal to "0". On that match it fills attendeeDetailObj and
     * persists the credentials. For example, attended events [{id "7", is_deleted "1"}, {id "7",
     * is_deleted "0"}] with selectedEventId "7" match on the second entry.
     */
    private boolean validateData(JSONObject jsonObjectResult) {
        boolean found = false;
        // The receiver has just hidden the spinner. It is shown again here so it stays up while
        // the engagement request runs, and the receiver hides it when validation fails.
        progressBar.setVisibility(View.VISIBLE);//just incase!

        try {
            JSONObject jsonObject = jsonObjectResult.getJSONObject("result");
            if (jsonObject.getString("email_validated").equals("1")){
                String userId = jsonObject.getString("id");
                String userDisplayName = jsonObject.getString("display_name");
                String userEmail = jsonObject.getString("email");
                String userCode = jsonObject.getString("code");

                String userAttribute = jsonObject.getString("attribute");

                try {
                    JSONArray attendedEventsArray = jsonObject.getJSONArray("attended_events");

                    for (int i = 0; i < attendedEventsArray.length(); i++){
                        try {
                            JSONObject jsonObjectAttendedEvent = attendedEventsArray.getJSONObject(i);
                            // The first matching entry wins and the method returns at once, so
                            // later entries are not read.
                            if (jsonObjectAttendedEvent.getString("id").equals(selectedEventId) && jsonObjectAttendedEvent.getString("is_deleted").equals("0")){
                                //its attended event
                                String attendeeId = jsonObjectAttendedEvent.getString("attendee_id");
                                String attendeeTypeFunction = jsonObjectAttendedEvent.getString("attendee_type_function");

                                attendeeDetailObj.setUserId(userId);
                                attendeeDetailObj.setUserDisplayName(userDisplayName);
                                attendeeDetailObj.setUserEmail(userEmail);
                                attendeeDetailObj.setUserCode(userCode);
                                attendeeDetailObj.setUserAttribute(userAttribute);
                                attendeeDetailObj.setAttendeeId(attendeeId);
                                attendeeDetailObj.setAttendeeTypeFunction(attendeeTypeFunction);

                                //get this event
                                found = true;

                                // Credentials are stored only after a match, together with the
                                // user code from the reply. A login that validates but matches no
                                // event for this fragment stores nothing here.
                                checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail,loginPassword,userCode,directLoginCode,mContext);

                                return found;
                            }

                        }catch (JSONException eventNotFound){
                            // A malformed attended-event entry is skipped and the search goes on
                            // with the next one.
                            eventNotFound.printStackTrace();
                        }
                    }
                }catch (JSONException jsonAttendedEvent){
                    jsonAttendedEvent.printStackTrace();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // False when the email is not validated, no attended event matches, or a required user key
        // such as "id" or "attribute" is missing.
        return found;
    }

    /**
     * Hides the spinner on every broadcast, whatever its action. A login status other than "200"
     * shows the server message and the login prompt again. A malformed login reply shows the prompt.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.GONE);//progress bar
            // Dispatches on the action, because one receiver serves both the login reply and the
            // engagement reply.
            if (intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")) {
                // Both actions carry their JSON reply under the same extra key.
                String jsonResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    String status = jsonObject.getString("status");
                    // Status is compared as a string, so a reply must send "200" (or a number that
                    // reads back as "200") to count as a success.
                    if (status.equals("200")) {
                        if (validateData(jsonObject)){

                            // The engagement request is sent only after the user is confirmed as
                            // an attendee of this event, so attendeeDetailObj.userId is set by
                            // then.
                            getEnagement(attendeeDetailObj);
                        }else {
                            progressBar.setVisibility(View.GONE);
                            textViewRequestLogin.setVisibility(View.VISIBLE);
                            buttonRequestLogin.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // A failed login shows the server's message. If "message" is missing, the
                        // catch below shows the prompt without a toast.
                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Unparsable JSON or a missing "status" also falls back to the login prompt,
                    // so the user can log in by hand.
                    e.printStackTrace();
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
            }else if (intent.getAction().equals("com.quaverix.itbasia.GET_ENGAGEMENT")){
                String jsonResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    String status = jsonObject.getString("status");
                    // Only a "200" reply is parsed. Any other status leaves the current list as it
                    // is.
                    if (status.equals("200")) {
                        attachData(jsonResult);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks "status", shows the empty-item message
                    // instead of changing the list.
                    Toast.makeText(mContext, mContext.getString(R.string.empty_item), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
