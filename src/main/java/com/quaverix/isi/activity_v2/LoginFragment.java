/*
 * Restores or requests an attendee's login for one event before opening the event menu item this
 * fragment stands in for. On view creation it reads stored credentials through CheckLogin and
 * starts a login. If none are stored it shows a prompt whose button opens the login activity with
 * request code 118, and onActivityResult sends the returned credentials the same way. Results come
 * back as local broadcasts to ResponseReceiver, which checks the status, runs validateData against
 * the event id and, on success, routes through processToNextFragment to the host's
 * EventDetailInterface. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.activity.EventDetailInterface;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.CheckLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Set in onAttach only if the host activity implements EventDetailInterface;
     * processToNextFragment calls it, so navigation needs such a host.
     */
    private EventDetailInterface eventDetailInterface;

    Context mContext;
    /**
     * Registered in onCreate and unregistered in onDestroy on the LocalBroadcastManager for the
     * application context, so both calls reach the same instance.
     */
    ResponseReceiver mResponseReceiver;

    View rootView;
    TextView textViewRequestLogin;
    ImageView imageViewLogin;
    ProgressBar progressBar;

    /**
     * Hold the credentials of the current attempt, taken from storage in tryLogin or from the
     * login activity in onActivityResult, so validateData can store them after a match.
     */
    String loginEmail,loginPassword,qrCode;

    CheckLogin checkLogin;

    String eventId;
    String directLoginCode;

    /**
     * Read from the "eventMenuObject" argument; its mobileMenuTypeId picks the destination in
     * processToNextFragment.
     */
    LocalVariable_V2.eventMenuObj eventMenuObj;
    /**
     * Built fresh by validateData on each response and handed to the next fragment on success.
     */
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the fragment and is used for the broadcast manager,
        // CheckLogin, toasts and resources.
        mContext = getActivity().getApplicationContext();

        // A missing argument yields the literal string "null", which then must match an attended
        // event id in validateData for login to succeed.
        eventId = getArguments().getString("eventId","null");
        eventMenuObj = (LocalVariable_V2.eventMenuObj)getArguments().getSerializable("eventMenuObject");

        // Only this action is accepted, and onReceive checks it again.
        IntentFilter statusIntentFilter = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,statusIntentFilter);
        getFirebaseInstant();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_fragment,container,false);

        textViewRequestLogin = (TextView) rootView.findViewById(R.id.login_request_text_view);
        imageViewLogin = (ImageView) rootView.findViewById(R.id.login_request_image_button);
        progressBar = (ProgressBar) rootView.findViewById(R.id.login_request_progress_bar);

        // Created here because tryLogin, called just below, reads stored credentials through it.
        checkLogin = new CheckLogin(mContext);

        setupUI(this);
        
        // Runs on every view creation, so returning to this fragment from the back stack starts a
        // new login attempt.
        tryLogin();
        
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When the host does not implement EventDetailInterface the exception is swallowed and the
        // field stays unset.
        try {
            eventDetailInterface = (EventDetailInterface) context;
        }catch (ClassCastException e){

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void setupUI(Fragment fragment) {
        final Fragment currentFragmrnt = fragment;
        // The literal string "null" marks that no theme color was set; otherwise the value must be
        // a color string Color.parseColor accepts, such as "#FF8800".
        if(!EventDetailActivity.themeColor.equals("null")){
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
            imageViewLogin.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }else{
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
            imageViewLogin.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
        }

        imageViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 118 must match the check in onActivityResult for the returned
                // credentials to be processed.
                checkLogin.openLoginActivity(getActivity(),currentFragmrnt,mContext,eventId,EventDetailActivity.themeColor,118);
            }
        });
    }

    /**
     * Chooses one login method by priority and only starts the request; the outcome arrives later
     * in ResponseReceiver.
     */
    private void tryLogin() {

        if(LocalUtil.isNetworkAvailable(mContext)){
            progressBar.setVisibility(View.VISIBLE);
            loginEmail = checkLogin.getStoredLoginEmail(mContext);
            loginPassword = checkLogin.getStoredLoginPassword(mContext);
            qrCode = checkLogin.getStoredQRCode(mContext);
            directLoginCode = checkLogin.getStoredLoginCode(mContext);

            // A direct login code wins over everything else; for example a stored code "abc" plus
            // a stored QR code sends only "abc", with empty email, password and QR fields.
            if(directLoginCode != null && !directLoginCode.equals("")){ // direct login
                checkLogin.processLogin("","","",directLoginCode,mContext);
            }else if(qrCode != null && !qrCode.equals("")){ // qr code login
                // The QR path also passes the stored email and password.
                checkLogin.processLogin(loginEmail,loginPassword,qrCode,"",mContext);
            }else if(loginEmail != null && loginPassword != null){ // email login
                checkLogin.processLogin(loginEmail,loginPassword,"","",mContext);
            }else { //show login text and button
                progressBar.setVisibility(View.GONE);
                textViewRequestLogin.setVisibility(View.VISIBLE);
                imageViewLogin.setVisibility(View.VISIBLE);
            }
        }else{
            // Without a network only the toast appears; the progress bar, prompt text and button
            // keep their layout visibility.
            Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
        }
    }

    private class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver() { }

        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.GONE);
            String action = intent.getAction();
            if (action.equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")) {
                // The reply arrives as JSON text in this extra.
                String serverResponse = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try {
                    // An unparseable response is logged. The progress bar stays hidden and the
                    // login text and button are shown.
                    JSONObject jsonObj = new JSONObject(serverResponse);
                    // The status is compared as the string "200"; any other value shows the
                    // server's "message" and the login prompt.
                    if(jsonObj.getString("status").equals("200")){
                        // A 200 response that fails validation shows the login prompt again.
                        if(validateData(jsonObj)){//successful login
                            processToNextFragment();
                        }else{
                            textViewRequestLogin.setVisibility(View.VISIBLE);
                            imageViewLogin.setVisibility(View.VISIBLE);
                        }
                    }else{
                        Toast.makeText(mContext,jsonObj.getString("message"),Toast.LENGTH_SHORT).show();
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        imageViewLogin.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    imageViewLogin.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 118 is handled, and result codes other than OK and CANCELED leave the
        // screen unchanged.
        if(requestCode == 118 && resultCode == Activity.RESULT_OK){
            // The prompt is hidden while the new credentials are sent; the receiver shows it again
            // on failure.
            textViewRequestLogin.setVisibility(View.GONE);
            imageViewLogin.setVisibility(View.GONE);

            loginEmail = data.getStringExtra("email");
            loginPassword = data.getStringExtra("password");
            qrCode = data.getStringExtra("qr_code");
            directLoginCode = data.getStringExtra("direct_login_key");

            // The returned extras may be null or empty, and CheckLogin receives them as they are.
            checkLogin.processLogin(loginEmail,loginPassword,qrCode,directLoginCode,mContext);
        }else if(requestCode == 118 && resultCode == Activity.RESULT_CANCELED){
            textViewRequestLogin.setVisibility(View.VISIBLE);
            imageViewLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Succeeds only when result.email_validated is "1" and attended_events holds an entry whose id
     * equals eventId and whose is_deleted is "0". For eventId "42" and entries with ids "41" and
     * "42", the second fills attendeeDetailObj, stores credentials and ends the loop. Any missing
     * top-level field returns false.
     */
    private boolean validateData(JSONObject response) {
        progressBar.setVisibility(View.VISIBLE);
        boolean isDataReady = false;
        // Replaced on every call so no fields from an earlier response remain.
        attendeeDetailObj = new LocalVariable_V2.attendeeDetailObj();
        try {
            JSONObject jsonObj = response.getJSONObject("result");
            if(jsonObj.getString("email_validated").equals("1")){
                String id = jsonObj.getString("id");
                String display_name = jsonObj.getString("display_name");
                String email = jsonObj.getString("email");
                String code = jsonObj.getString("code");
                String attribute = jsonObj.getString("attribute");
                String attendeeId = "";
                String attendeeTypeFunction = "";
                try{   // check events
                    JSONArray jsonListArray = jsonObj.getJSONArray("attended_events");
                    for (int i = 0 ; i < jsonListArray.length() ; i++){
                        // An entry that fails to parse is skipped and the loop goes on to the next
                        // one.
                        try {
                            JSONObject tempObj = jsonListArray.getJSONObject(i);
                            if(tempObj.getString("id").equals(eventId) && tempObj.getString("is_deleted").equals("0")){
                                attendeeId = tempObj.getString("attendee_id");
                                attendeeTypeFunction = tempObj.getString("attendee_type_function");
                                // Credentials are saved only on a match, passing the response's
                                // code field as the third argument.
                                checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail,loginPassword,code,directLoginCode,mContext);
                                attendeeDetailObj.setUserId(id);
                                attendeeDetailObj.setUserDisplayName(display_name);
                                attendeeDetailObj.setUserEmail(email);
                                attendeeDetailObj.setUserCode(code);
                                attendeeDetailObj.setUserAttribute(attribute);
                                attendeeDetailObj.setAttendeeId(attendeeId);
                                attendeeDetailObj.setAttendeeTypeFunction(attendeeTypeFunction);
                                isDataReady = true;
                                // The first matching entry wins; later entries for the same event
                                // are ignored.
                                break;
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            continue;
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        progressBar.setVisibility(View.GONE);
        return isDataReady;
    }

    /**
     * Maps the menu type id string to the host's method for that screen, passing the event and the
     * validated attendee. An id with no case here, such as "3", leaves this fragment on screen
     * with nothing opened.
     */
    private void processToNextFragment() {
        switch (eventMenuObj.mobileMenuTypeId){
            case "1"  :
                eventDetailInterface.MainPageFragment(eventMenuObj,eventId,attendeeDetailObj);
                break;
            case "2"  :
                eventDetailInterface.ProfileFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "5"  :
                eventDetailInterface.AgendaFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "6"  :
                eventDetailInterface.AbstractFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "7"  :
                eventDetailInterface.SpeakerFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "8"  :
                eventDetailInterface.ExhibitorFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "9"  :
                eventDetailInterface.FloorPlanFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "10"  :
                eventDetailInterface.SponsorFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "11"  :
                eventDetailInterface.MatchmakingFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "12"  :
                eventDetailInterface.EngagementFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "13"  :
                eventDetailInterface.PollingFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "14"  :
                eventDetailInterface.NoteFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "15"  :
                eventDetailInterface.FavouriteFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "16"  :
                eventDetailInterface.NotificationFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "18"  :
                eventDetailInterface.ArticleFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "20"  :
                eventDetailInterface.ExternalLink(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "22"  :
                eventDetailInterface.LiveQuestionFragment(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "23"  :
                eventDetailInterface.SocialMatching(eventMenuObj,eventId, attendeeDetailObj);
                break;
            case "24"  :
                eventDetailInterface.getCertificate(eventMenuObj,eventId, attendeeDetailObj);
                break;
        }
    }

    private void getFirebaseInstant() {
    }
}
