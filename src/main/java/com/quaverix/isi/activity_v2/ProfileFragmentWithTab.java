/*
 * Shows the signed-in attendee's profile for one event in a tabbed pager, or a login prompt when
 * no stored credentials can be used. onCreate reads the event id, module and menu object from the
 * arguments and registers one local receiver for two actions. tryLogin picks stored credentials
 * for CheckLogin.processLogin. A successful login response goes through validateData, which fills
 * attendeeDetailObj, and then getAttendeeSubmittedValue asks HttpRequestService_v2 for the
 * attendee's data. The attendee response fills the name/value pairs and then attachAdapter builds
 * the pager the first time or recreates its page views after that. attendeeDetailObj is one object
 * shared by reference with the adapter.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.CheckLogin;
import com.quaverix.isi.util.Utils;
import com.quaverix.isi.view.CustomPageTransformer;
import com.quaverix.isi.view.CustomViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragmentWithTab extends Fragment {

    /* Fragments tab variables */
    public TabLayout tabLayout;

    /**
     * Filled from the "eventId" argument. It is matched against attended_events in validateData
     * and sent with the attendee request.
     */
    private String selectedEventId;
    private String selectedModule;
    ProfileFragmentWithTabAdapter adapter;

    CheckLogin checkLogin;
    /* Broadcast Receiver */
    ResponseReceiver mResponseReceiver;
    private final String logout = "Logout";

    /**
     * Read from the "object" argument. The adapter uses its name as the only tab caption.
     */
    LocalVariable_V2.eventMenuObj eventMenuObj;
    TextView textViewRequestLogin;
    Button buttonRequestLogin;
    CustomViewPager viewPager;
    ProgressBar progressBar;

    Context mContext;

    /**
     * Set by tryLogin or onActivityResult and read later by validateData, which stores them again
     * once the server accepts them.
     */
    String loginEmail, loginPassword, qrCode, directLoginCode;

    boolean isCertificateDisable = false;

    /**
     * One instance for the fragment's lifetime. validateData and setupSubmittedData change it in
     * place, and the adapter keeps this same reference.
     */
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj = new LocalVariable_V2.attendeeDetailObj();
    private boolean userSelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Kept in a field so that onDestroy unregisters from the same LocalBroadcastManager used
        // here. getActivity() must be non-null at this point.
        mContext = getActivity().getApplicationContext();

        // The fragment must be created with arguments, because a null bundle throws a
        // NullPointerException on the next line.
        Bundle bundle = this.getArguments();
        selectedEventId = bundle.getString("eventId");
        selectedModule = bundle.getString("type");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) bundle.getSerializable("object");

        // Both filters share one receiver, which branches on the action. They are registered in
        // onCreate, so responses are handled even while the fragment is stopped, until onDestroy.
        IntentFilter mStatusIntentFilter = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
        IntentFilter mStatusIntentFilter1 = new IntentFilter("com.quaverix.itbasia.GET_ATTENDEE");
        // Instantiates a new ResponseReceiver
        mResponseReceiver = new ResponseReceiver();
        // Registers the ResponseReceiver and its intent filters
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);

        Utils.setLocale(mContext, getActivity());
        textViewRequestLogin = view.findViewById(R.id.fav_fragment_with_tab_request_login_text_view);
        buttonRequestLogin = view.findViewById(R.id.fav_fragment_with_tab_request_login_button);
        progressBar = view.findViewById(R.id.fav_fragment_wit_tab_progressbar);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);

        setHasOptionsMenu(true);

        // setupUI runs before checkLogin is assigned. This works because the click listener reads
        // checkLogin only when the button is tapped.
        setupUI(this);
        checkLogin = new CheckLogin(mContext);
        // tryLogin comes last because it needs the views and checkLogin.
        tryLogin();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume(){
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregister the broadcast receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    void setupUI(Fragment fragment){

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

            }
            @Override
            public void onPageSelected(int position){

            }
            @Override
            public void onPageScrollStateChanged(int state){

            }
        });



        textViewRequestLogin.setText(mContext.getString(R.string.request_login));
        buttonRequestLogin.setText(mContext.getString(R.string.login));
        buttonRequestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 104 is the request code that onActivityResult checks for.
                checkLogin.openLoginActivity(getActivity(), fragment, mContext, selectedEventId, EventDetailActivity.themeColor, 104);
            }
        });

        // The string "null" means no theme colour. Any other value goes to Color.parseColor, which
        // throws IllegalArgumentException for a malformed colour.
        if (!EventDetailActivity.themeColor.equals("null")){
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor),
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }else{
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color),
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        // The spinner stays visible until tryLogin, a broadcast or attachAdapter hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Logout overwrites all four stored credentials with empty strings and then calls tryLogin
        // again. tryLogin's last branch tests email and password only for null, so empty strings
        // read back still reach processLogin.
        if(item.getItemId() == R.id.menu_profile_action_logout){
            if(LocalUtil.isNetworkAvailable(mContext)) {
                checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode("", "", "", "", mContext);
                tryLogin();
            }else{
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

        // The call always falls through to super, even for the logout item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        // The four extras "email", "password", "qr_code" and "direct_login_key" go into the fields
        // as well as processLogin, so validateData can store them back after success.
        if(requestCode == 104 && resultCode == Activity.RESULT_OK){
            textViewRequestLogin.setVisibility(View.GONE);
            buttonRequestLogin.setVisibility(View.GONE);

            loginEmail = intent.getStringExtra("email");
            loginPassword = intent.getStringExtra("password");
            qrCode = intent.getStringExtra("qr_code");
            directLoginCode = intent.getStringExtra("direct_login_key");
            checkLogin.processLogin(loginEmail, loginPassword, qrCode, directLoginCode, mContext);

        }else if(requestCode == 104 && resultCode == Activity.RESULT_CANCELED){
            textViewRequestLogin.setVisibility(View.VISIBLE);
            buttonRequestLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Credentials are tried in priority order: a non-empty direct code alone, then a non-empty QR
     * code together with email and password, then email and password. For example, a stored code
     * "" and QR "X" lead to processLogin(email, password, "X", ""). Only when both email and
     * password are null does it show the prompt. Without network it only shows a toast.
     */
    private void tryLogin() {
        if(LocalUtil.isNetworkAvailable(mContext)) {
            loginEmail = checkLogin.getStoredLoginEmail(mContext);
            loginPassword = checkLogin.getStoredLoginPassword(mContext);
            qrCode = checkLogin.getStoredQRCode(mContext);
            directLoginCode = checkLogin.getStoredLoginCode(mContext);

            if (directLoginCode != null && !directLoginCode.equals("")){
                checkLogin.processLogin("", "", "", directLoginCode, mContext);
            }else{
                if (qrCode != null && !qrCode.equals("")) {
                    checkLogin.processLogin(loginEmail, loginPassword, qrCode, "", mContext);

                } else {
                    if (loginEmail != null && loginPassword != null) {
                        checkLogin.processLogin(loginEmail, loginPassword, "", "", mContext);

                    } else {
                        progressBar.setVisibility(View.GONE);
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);
                    }

                }
            }
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    private void attachAdapter(){
        // The spinner is hidden before the pager is built or refreshed.
        progressBar.setVisibility(View.GONE);
        setupViewPager();
    }

    /**
     * The adapter is built only once. Later attendee responses update attendeeDetailObj, which the
     * adapter holds, and have its page show it again.
     */
    private void setupViewPager(){
        if (adapter == null) {

            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);

            // The adapter receives attendeeDetailObj by reference, so later changes to that object
            // reach pages that are created afterwards.
            adapter = new ProfileFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, isCertificateDisable, attendeeDetailObj, eventMenuObj);
            viewPager.setAdapter(adapter);
            viewPager.setSmoothScroll(false);
            viewPager.setPagingEnabled(false);
            viewPager.setPageTransformer(true, new CustomPageTransformer());
            // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be
            // set after it. getPageTitle returns null, so these views supply the only tab text.
            tabLayout.setupWithViewPager(viewPager);

            for(int i = 0; i < tabLayout.getTabCount(); i++){
                TabLayout.Tab t = tabLayout.getTabAt(i);
                t.setCustomView(adapter.getTabView(i));
            }


            // A zero-height indicator hides the underline, so selection is shown only by colour,
            // icon offset and text size.
            tabLayout.setSelectedTabIndicatorHeight(0);

            // Tab 0 gets its initial selected styling from getTabView. This listener restyles tabs
            // only on later changes.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    ImageView iconImageView = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    TextView titleTextView = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    if (!EventDetailActivity.themeColor.equals("null")){
                        iconImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                        titleTextView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                    }
                    else{
                        iconImageView.setColorFilter(ContextCompat.getColor(mContext,R.color.forest_green));
                        titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    }

                    // Converts dp to pixels. At density 2.0 this is 12 px against 16 px for the
                    // unselected 8 dp, so the selected icon sits higher, with 13 sp text against
                    // 11.
                    int marginsTop = (int)(6 * getResources().getDisplayMetrics().density);
                    // The existing params are copied into RelativeLayout params so
                    // CENTER_HORIZONTAL can be added. This expects the icon's parent to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(iconImageView.getLayoutParams());
                    imageParams.setMargins(imageParams.leftMargin, marginsTop, 0, imageParams.rightMargin);
                    imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    iconImageView.setLayoutParams(imageParams);

                    titleTextView.setTextSize(13);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    ImageView iconImageView = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    TextView titleTextView = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);

                    iconImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                    titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                    int marginsTop = (int)(8 * getResources().getDisplayMetrics().density);
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(iconImageView.getLayoutParams());
                    imageParams.setMargins(imageParams.leftMargin, marginsTop, 0, imageParams.rightMargin);
                    imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    iconImageView.setLayoutParams(imageParams);

                    titleTextView.setTextSize(11);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            // The page reads attendeeDetailObj when its view is made, so its view is made again.
            for (Fragment page : getChildFragmentManager().getFragments()) {
                // Each commitNow runs at once, so a page is detached and re-attached before the
                // next page is handled. Allowing state loss lets a broadcast that arrives after
                // the state is saved still refresh the pages.
                getChildFragmentManager().beginTransaction().detach(page).commitNowAllowingStateLoss();
                getChildFragmentManager().beginTransaction().attach(page).commitNowAllowingStateLoss();
            }
        }
    }

    /* Broadcast Receiver */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Both actions carry their JSON response under the same extra key. getAction() is
            // expected to be non-null.
            if(intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")){
                String stringResponse = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                // The spinner is hidden first. validateData shows it again, and it stays shown
                // while the attendee request runs.
                progressBar.setVisibility(View.GONE);

                try{
                    JSONObject result = new JSONObject(stringResponse);
                    String status = result.getString("status");

                    // The status is compared as a string, so only "200" counts as success. If
                    // validateData returns false, the user gets the login prompt.
                    if (status.equals("200")){
                        if (validateData(result)) {
                            getAttendeeSubmittedValue();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            textViewRequestLogin.setVisibility(View.VISIBLE);
                            buttonRequestLogin.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // A missing "message" throws a JSONException here, which falls to the
                        // catch. That catch shows the prompt but leaves the pager's visibility as
                        // it is.
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);

                        tabLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                    }
                }catch(JSONException e){
                    // Malformed JSON or a missing "status" ends here. The user gets the prompt,
                    // and the tab and pager visibility is not changed.
                    e.printStackTrace();
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
            }
            else if(intent.getAction().equals("com.quaverix.itbasia.GET_ATTENDEE")){
                String stringResponse = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);

                try{
                    JSONObject result = new JSONObject(stringResponse);
                    String status = result.getString("status");

                    if (status.equals("200")){
                        // This runs before attachAdapter so that recreated pages read the new
                        // pairs.
                        setupSubmittedData(result);
                        tabLayout.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        // When the adapter already exists, this has its page show the new attendee.
                        attachAdapter();
                    }else{
                        Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);

                        tabLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Returns true only when email_validated is "1" and attended_events has an entry with id equal
     * to selectedEventId and is_deleted "0". The first such entry wins. For example, with
     * selectedEventId "7" and entries {id "7", is_deleted "1"} then {id "7", is_deleted "0"}, the
     * second is used. A malformed entry is skipped, and any other JSON failure returns false. The
     * method shows the spinner even when it returns false.
     */
    private boolean validateData(JSONObject rawData) {

        boolean isValied = false;
        progressBar.setVisibility(View.VISIBLE);

        try {
            JSONObject result = rawData.getJSONObject("result");

            if (result.getString("email_validated").equals("1")){
                String id = result.getString("id");
                String display_name = result.getString("display_name");
                String email = result.getString("email");
                String code = result.getString("code");
                String attribute = result.getString("attribute");

                try{
                    JSONArray register_form_question = result.getJSONArray("attended_events");

                    for(int ii = 0; ii < register_form_question.length(); ii++) {
                        try {
                            JSONObject value = register_form_question.getJSONObject(ii);
                            String thisEventId = value.getString("id");

                            if (thisEventId.equals(selectedEventId) && value.getString("is_deleted").equals("0")){
                                String attendee_id = value.getString("attendee_id");
                                String attendee_type_function = value.getString("attendee_type_function");

                                attendeeDetailObj.setUserId(id);
                                attendeeDetailObj.setUserDisplayName(display_name);
                                attendeeDetailObj.setUserEmail(email);
                                attendeeDetailObj.setUserCode(code);
                                attendeeDetailObj.setUserAttribute(attribute);
                                attendeeDetailObj.setAttendeeId(attendee_id);
                                attendeeDetailObj.setAttendeeTypeFunction(attendee_type_function);
                                // The server's "code" is stored in the QR slot. On the next
                                // tryLogin with no direct code, that QR branch is taken.
                                checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail, loginPassword, code, directLoginCode, mContext);
                                isValied = true;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isValied;
    }

    /**
     * Keeps only fields whose "parameter" string, parsed as JSON, has "mobile" equal to "yes". For
     * example, name "f1", value "Ann", parameter {"mobile":"yes"} becomes the pair f1/Ann, while a
     * field with "mobile" "no" is skipped. A missing level leaves the list empty and a bad entry
     * is skipped. The pairs on attendeeDetailObj are always replaced.
     */
    private void setupSubmittedData(JSONObject rawData) {
        // Get the submitted value
        ArrayList<LocalVariable_V2.nameValuePair> nameValuePairs = new ArrayList<>();
        try {
            JSONObject result = rawData.getJSONObject("result");
            try {
                JSONObject submitted_data = result.getJSONObject("submitted_data");

                try {
                    JSONArray submitted_data_array = submitted_data.getJSONArray("field_value");

                    for(int ii = 0; ii < submitted_data_array.length(); ii++) {
                        try {
                            JSONObject value = submitted_data_array.getJSONObject(ii);
                            String parameter = value.getString("parameter");
                            try {
                                JSONObject parameterObject = new JSONObject(parameter);
                                try {
                                    String mobileAttendee = parameterObject.getString("mobile");
                                    if (mobileAttendee.equals("yes")){
                                        String attendee_field_id = value.getString("name");
                                        String attendee_field_text = value.getString("value");
                                        LocalVariable_V2.nameValuePair nameValuePair = new LocalVariable_V2.nameValuePair();
                                        nameValuePair.setName(attendee_field_id);
                                        nameValuePair.setValue(attendee_field_text);
                                        nameValuePairs.add(nameValuePair);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        attendeeDetailObj.setNameValuePairs(nameValuePairs);
    }

    /**
     * The request uses the attendeeId that validateData set. Without network nothing is sent, and
     * the spinner shown by validateData stays visible.
     */
    private void getAttendeeSubmittedValue(){
        if(LocalUtil.isNetworkAvailable(mContext)){
            progressBar.setVisibility(View.VISIBLE);
            Intent getAttendee = new Intent(mContext, HttpRequestService_v2.class);
            getAttendee.setAction("getAttendee");
            getAttendee.putExtra("attendeeId", attendeeDetailObj.attendeeId);
            getAttendee.putExtra("eventId", selectedEventId);
            mContext.startService(getAttendee);
        }
    }

    private void checkIsCertificateDisable() {
    }


}
