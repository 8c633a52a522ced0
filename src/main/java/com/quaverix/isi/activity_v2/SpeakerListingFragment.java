/*
 * Shows the speakers of one event in a RecyclerView, filled from the local speaker table and
 * refreshed through background services. onCreate reads the event id and menu object from the
 * arguments and registers one receiver for three local broadcast actions. onCreateView then either
 * lists speakers from the database right away or, when the menu object requires login, first tries
 * a login with stored credentials. For a fetch, requestSpeaker starts the HTTP service; a
 * GET_AGENDA_V2 broadcast with status 200 goes to storeAgendaInfo, and a STORE_AGENDA_V2
 * "store_success" reloads the list through attachAdapter(false). A REQUEST_LOGIN_V2 response that
 * validateData accepts leads to attachAdapter(true).
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService_v2;
import com.quaverix.isi.storage_v2.SpeakerDBAdapter_v2;
import com.quaverix.isi.util.CheckLogin;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerListingFragment extends Fragment{
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;

    TextView textViewRequestLogin;
    Button buttonRequestLogin;

    View rootView;
    Context mContext;

    //layout manager declarations
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * setupUI sets the type to LINEAR only when it is still null, so GRID is used only if
     * setRecyclerViewLayoutManager is called with it.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    protected LayoutManagerType mCurrentLayoutManagerType;
    final String KEY_LAYOUT_MANAGER = "layoutManager";
    final int SPAN_COUNT = 2;

    /**
     * attachAdapter replaces this list on each call, so every SpeakerAdapter gets its own list.
     */
    ArrayList<LocalVariable_V2.speakerObj> speakerObjs = new ArrayList<>();

    ProgressBar progressBar;

    //broadcast receiver
    private ResponseReceiver mResponseReceiver;

    TextView textViewEmptySpeaker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the broadcast manager, database, services and
        // toasts, so registration here and unregistration in onDestroy reach the same
        // LocalBroadcastManager instance.
        mContext = getActivity().getApplicationContext();
        // When the argument is missing, eventId becomes the literal string "null", and database
        // lookups and requests run with that value.
        eventId = getArguments().getString("eventId","null");
        // This object is required: onCreateView reads isRequiredLogin from it, and it is passed on
        // to SpeakerAdapter.
        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("object");

        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.GET_AGENDA_V2");
        IntentFilter filter2 = new IntentFilter("com.quaverix.itbasia.STORE_AGENDA_V2");
        IntentFilter filter3 = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");

        // One receiver serves all three actions and branches on the intent action. It stays
        // registered from onCreate until onDestroy.
        mResponseReceiver = new ResponseReceiver();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter2);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter3);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.speaker_listing_layout, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.speaker_listing_recycle_view);

        swipeRefreshLayout = rootView.findViewById(R.id.speaker_refresh_swipe);

        progressBar = (ProgressBar) rootView.findViewById(R.id.speker_progress_bar);
        textViewEmptySpeaker = (TextView) rootView.findViewById(R.id.speaker_empty_text_view);

        textViewRequestLogin = (TextView) rootView.findViewById(R.id.speaker_fragment_with_tab_request_login_text_view);
        buttonRequestLogin = (Button) rootView.findViewById(R.id.speaker_fragment_with_tab_request_login_button);

        // checkLogin must exist before setupUI, because the login button's listener and tryLogin
        // both call it.
        checkLogin = new CheckLogin(mContext);

        setupUI(savedInstanceState, this);
        // "1" means the list waits for a successful login. Any other value lists straight away;
        // attachAdapter(true) goes to the network only when the database has no rows for this
        // event.
        if (eventMenuObj.isRequiredLogin.equals("1")){
            tryLogin();
            progressBar.setVisibility(View.VISIBLE);
        }else {
            attachAdapter(true);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // One unregister call removes the receiver from all three filters.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 115 is the request code that the login button passes to openLoginActivity. The returned
        // credentials are kept in fields so that validateData can store them once the receiver
        // gets a successful login response.
        if (requestCode == 115 && resultCode == Activity.RESULT_OK){
            textViewRequestLogin.setVisibility(View.GONE);
            buttonRequestLogin.setVisibility(View.GONE);
            loginEmail = data.getStringExtra("email");
            loginPassword = data.getStringExtra("password");
            qrCode = data.getStringExtra("qr_code");
            directLoginCode = data.getStringExtra("direct_login_key");

            checkLogin.processLogin(loginEmail,loginPassword,qrCode,directLoginCode,mContext);

        } else if (requestCode == 115 && resultCode == Activity.RESULT_CANCELED){
            // A cancelled login screen brings the prompt back, so the user can try again.
            textViewRequestLogin.setVisibility(View.VISIBLE);
            buttonRequestLogin.setVisibility(View.VISIBLE);
        }
    }

    private void setupUI(Bundle savedInstanceState, final Fragment fragment) {
        // Set Hierarchy Based LinLayout Manager
        mLayoutManager = new LinearLayoutManager(mContext);

        // The type is null only on the first call for this instance. A later view creation keeps
        // whichever type was last set.
        if (mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);


        // Set Swipe to refresh
        swipeRefreshLayout.setColorSchemeResources(
                R.color.red,
                R.color.green,
                R.color.blue,
                R.color.orange);

        // With a network, the spinner keeps running until the receiver stops it on the next
        // broadcast. Without one, it stops at once and a toast explains why.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (LocalUtil.isNetworkAvailable(mContext)){
                            swipeRefreshLayout.setRefreshing(true);
                            requestSpeaker();
                        }else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        //PROGRESS BAR
        if (!EventDetailActivity.themeColor.equals("null")){
            // themeColor holds the string "null" when no theme is set; any other value is parsed
            // by Color.parseColor, which throws IllegalArgumentException for a string it cannot
            // read. MULTIPLY tints the spinner drawable.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.MULTIPLY);
        }else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.MULTIPLY);
        }

        //Request Login
        textViewRequestLogin.setText(mContext.getString(R.string.request_login));
        buttonRequestLogin.setText(mContext.getString(R.string.login));
        buttonRequestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing this fragment with code 115 routes the login result back to
                // onActivityResult above.
                checkLogin.openLoginActivity(getActivity(), fragment, mContext, eventId, EventDetailActivity.themeColor, 115);
            }
        });
    }

    /**
     * Stored credentials are tried in a fixed order: direct login code, then QR code, then email
     * with password. Example: if both a direct code and a QR code are stored, only the direct code
     * is sent, with empty strings for the rest. Codes count as missing when null or empty, while
     * email and password count as missing only when null.
     */
    private void tryLogin(){
        if (LocalUtil.isNetworkAvailable(mContext)){
            loginEmail = checkLogin.getStoredLoginEmail(mContext);
            loginPassword = checkLogin.getStoredLoginPassword(mContext);
            qrCode = checkLogin.getStoredQRCode(mContext);
            directLoginCode = checkLogin.getStoredLoginCode(mContext);

            if (directLoginCode != null && !directLoginCode.equals("")){
                //via direct code
                checkLogin.processLogin("","","",directLoginCode,mContext);
            }else if (qrCode != null && !qrCode.equals("")){
                //via QR
                checkLogin.processLogin(loginEmail,loginPassword,qrCode,"",mContext);
            }else if (loginEmail == null || loginPassword == null){
                // With nothing stored, the spinner is hidden and the login prompt is shown instead
                // of sending a request.
                progressBar.setVisibility(View.GONE);
                textViewRequestLogin.setVisibility(View.VISIBLE);
                buttonRequestLogin.setVisibility(View.VISIBLE);
            }else{
                //via normal login
                checkLogin.processLogin(loginEmail,loginPassword,"","",mContext);
            }
        }else {
            // Without a network, only the toast appears, and no login request is sent.
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // The first completely visible item is kept so that swapping layout managers does not jump
        // back to the top.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast also works when a GridLayoutManager is set, because GridLayoutManager
            // extends LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Grid mode shows SPAN_COUNT columns, which is two.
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
                break;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * openNetwork decides what an empty table means. If true, no adapter is set and a fetch starts
     * (or a toast appears offline). If false, as after a completed store, the empty text is shown
     * and an empty adapter is attached. Example: 0 rows with openNetwork false shows the empty
     * text; 3 rows with either value lists those 3.
     */
    private void attachAdapter(boolean openNetwork){
        speakerObjs = new ArrayList<>();

        SpeakerDBAdapter_v2 speakerDBAdapter = new SpeakerDBAdapter_v2(mContext);
        speakerDBAdapter.open();

        Cursor cursor = speakerDBAdapter.getSpeakerByEventId(eventId);
        if (cursor.getCount() != 0 || !openNetwork){
            // The empty text is hidden first and shown again only when the cursor has no rows.
            // Rows skipped for a "null" name do not bring it back, so if every row is skipped the
            // list is empty while the text stays hidden.
            textViewEmptySpeaker.setVisibility(View.GONE);
            if (cursor.getCount() == 0){
                textViewEmptySpeaker.setVisibility(View.VISIBLE);
            }else if (cursor.moveToFirst()){
                do {
                    // Rows whose name column holds the literal string "null" are left out of the
                    // list.
                    if (!cursor.getString(SpeakerDBAdapter_v2.COL_NAME).equals("null")){
                        LocalVariable_V2.speakerObj speakerObj = new LocalVariable_V2.speakerObj();
                        speakerObj.setId(cursor.getString(SpeakerDBAdapter_v2.COL_SPEAKER_ID));
                        speakerObj.setEmail(cursor.getString(SpeakerDBAdapter_v2.COL_EMAIL));
                        speakerObj.setUsername(cursor.getString(SpeakerDBAdapter_v2.COL_NAME));
                        speakerObj.setProfileDescription(cursor.getString(SpeakerDBAdapter_v2.COL_DESCRIPTION));
                        speakerObj.setProfilePic(cursor.getString(SpeakerDBAdapter_v2.COL_PROFILE_PIC));
                        speakerObj.setProfilePosition(cursor.getString(SpeakerDBAdapter_v2.COL_POSITION));
                        speakerObj.setOrganisation(cursor.getString(SpeakerDBAdapter_v2.COL_ORGANIZATION));

                        speakerObjs.add(speakerObj);
                    }
                }while (cursor.moveToNext());
            }

            // Cursor and database are closed on both branches, once reading is done.
            cursor.close();
            speakerDBAdapter.close();

            if (speakerObjs.size() > 0){
                // The list is sorted with the project's name comparator, constructed with false.
                Collections.sort(speakerObjs, new LocalVariable_V2.speakerObj.CompareName(false));
            }

            SpeakerAdapter adapter = new SpeakerAdapter(speakerObjs,eventId, eventMenuObj);
            recyclerView.setAdapter(adapter);
        }else {
            if (LocalUtil.isNetworkAvailable(mContext)){
                requestSpeaker();
            }else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
            cursor.close();
            speakerDBAdapter.close();
        }



    }

    ///////////////////////////////// LOGIN LOGIN LOGIN /////////////////////////////////////////////////////////////////////
    String loginEmail, loginPassword, qrCode, directLoginCode;

    /**
     * Returns true only when result.email_validated is "1", the required fields are present, and
     * attended_events has an entry whose id equals eventId and whose is_deleted is "0". A missing
     * required field in result throws, and the outer catch returns false.
     */
    private boolean validateData(JSONObject jsonObject) {
        progressBar.setVisibility(View.VISIBLE);
        boolean loginSuccess = false;
        try {
            JSONObject result = jsonObject.getJSONObject("result");
            if (result.getString("email_validated").equals("1")){
                // required fields; a missing one aborts validation
                result.getString("id");
                result.getString("display_name");
                result.getString("email");
                String attendeeQr = result.getString("code");
                result.getString("attribute");

                try {
                    // A missing attended_events array is caught here, and loginSuccess stays
                    // false. A malformed single entry is caught inside the loop, so the search
                    // goes on to the next one.
                    JSONArray attendedEventsArray = result.getJSONArray("attended_events");
                    attended:
                    for (int a = 0; a < attendedEventsArray.length(); a++){
                        try {
                            JSONObject attendedObj = attendedEventsArray.getJSONObject(a);
                            // Example: with eventId "7", an entry {"id":"7","is_deleted":"1"} is
                            // skipped, and a later {"id":"7","is_deleted":"0"} with attendee_id
                            // and attendee_type_function succeeds.
                            if (attendedObj.getString("id").equals(eventId)
                                    && attendedObj.getString("is_deleted").equals("0")){
                                attendedObj.getString("attendee_id");
                                attendedObj.getString("attendee_type_function");

                                // The stored QR value is the "code" from the response, not the
                                // qrCode field used for the request.
                                checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail,loginPassword,attendeeQr,directLoginCode,mContext);
                                loginSuccess = true;
                                // The labelled break stops at the first matching event, so
                                // credentials are stored once.
                                break attended;
                            }
                        }catch (JSONException jJ){
                            jJ.printStackTrace();
                        }
                    }
                }catch (JSONException jj){
                    jj.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every exception is caught above, so the spinner is hidden on every path before the
        // result is returned.
        progressBar.setVisibility(View.GONE);
        return loginSuccess;
    }

    ////////////////////////////// SYNCHRONIZE DATA WITH SERVER /////////////////////////////////////////////////////////////////////
    String eventId;

    /**
     * The raw response goes to the storage service through the static
     * LocalVariable_V2.agendaResult rather than an intent extra, so it must be assigned before
     * startService. The receiver's STORE_AGENDA_V2 branch handles completion.
     */
    private void storeAgendaInfo(String requestResult){
        progressBar.setVisibility(View.VISIBLE);

        Intent agendaInfoStore = new Intent(mContext, StorageService_v2.class);
        agendaInfoStore.setAction("storeAgendaInfo");

        // Only one pending result can be held in this static field.
        LocalVariable_V2.agendaResult = requestResult;

        mContext.startService(agendaInfoStore);
    }

    /**
     * The receiver's GET_AGENDA_V2 branch handles the response to this request.
     */
    private void requestSpeaker(){
        progressBar.setVisibility(View.VISIBLE);

        Intent getSpeakerIntent = new Intent(mContext,HttpRequestService_v2.class);
        getSpeakerIntent.setAction("get_agenda_v2");
        getSpeakerIntent.putExtra("eventId", eventId);
        mContext.startService(getSpeakerIntent);
    }

    ////////////////////////////// RESPONSE RECEIVER /////////////////////////////////////////////////////////////////////
    LocalVariable_V2.eventMenuObj eventMenuObj;
    CheckLogin checkLogin;

    private class ResponseReceiver  extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the three broadcasts clears both the spinner and the pull-to-refresh
            // indicator before branching.
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);

            if (intent.getAction().equals("com.quaverix.itbasia.GET_AGENDA_V2")){
                String requestResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                try {
                    JSONObject response = new JSONObject(requestResult);
                    String status = response.getString("status");

                    // Status is compared as the string "200". Any other status, or a body that is
                    // not JSON with a status, shows the empty text.
                    if (status.equals("200")){
                        // storeAgendaInfo shows the spinner again until the STORE_AGENDA_V2
                        // broadcast arrives.
                        storeAgendaInfo(requestResult);
                    }else {
                        textViewEmptySpeaker.setVisibility(View.VISIBLE);
                    }

                }catch (JSONException e){
                    textViewEmptySpeaker.setVisibility(View.VISIBLE);
                }
            }else if (intent.getAction().equals("com.quaverix.itbasia.STORE_AGENDA_V2")){
                String requestResult = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                // Storage results other than "store_success" leave the current list as it is.
                if (requestResult.equals("store_success")){
                    attachAdapter(false);
                }
            }else if (intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")){
                String requestResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(requestResult);
                    String status = object.getString("status");

                    if (status.equals("200")){
                        // A failed validation shows the login prompt again.
                        if(validateData(object)){
                            // attachAdapter(true) is passed so that an empty table after login
                            // triggers a fetch.
                            attachAdapter(true);
                        }else {
                            textViewRequestLogin.setVisibility(View.VISIBLE);
                            buttonRequestLogin.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // The server's message is shown. If "message" is absent, getString throws,
                        // and the catch below shows the prompt instead.
                        Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
            }
        }

    }


}
