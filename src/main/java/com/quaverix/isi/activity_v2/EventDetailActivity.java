/*
 * Shows one event's pages behind a navigation drawer whose rows come from that event's menu list,
 * putting one fragment at a time into event_detail_fragment_container. onCreate reads the event id
 * and theme extras and loads the event row for the drawer header. It then calls getMenuList, which
 * either asks HttpRequestService_v2 for the menu and waits for the reply broadcast in
 * ResponseReceiver, or, when offline, reads the cached menu rows from EventDBAdapter_v2. Both
 * routes end in attachDrawerMenu, which installs the list adapter and opens a first page through
 * selectItem. Menu rows live in the static eventMenuObjs list that selectItem indexes, and a tap
 * on a drawer row is stored and acted on only once the drawer has closed. Each method that opens a
 * fragment first clears the fragment back stack, so pages replace each other instead of stacking.
 */
package com.quaverix.isi.activity_v2;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.activity.EventDetailInterface;
import com.quaverix.isi.service.GCMClientManager;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage_v2.EventDBAdapter_v2;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EventDetailInterface, and onCreate stores this instance in the static
 * eventDetailInterface field, so code that holds that field can call the page-opening methods
 * below.
 */
public class EventDetailActivity extends BaseActivity implements EventDetailInterface {

    /**
     * Set to the application context in onCreate and used for preferences, database adapters,
     * resources and the local broadcast manager.
     */
    private Context mContext;
    /**
     * Matches only the menu-list reply action that ResponseReceiver handles.
     */
    IntentFilter getMenuListIntentFilter;
    public static String localLanguage;

    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    /**
     * Pending drawer choice: the flag is set by DrawerItemClickListener and cleared in
     * onDrawerClosed after the choice has run.
     */
    private boolean DrawerSelected = false;
    /**
     * Index into eventMenuObjs with the header row already subtracted; -1 means no row chosen,
     * which is also what a tap on the header gives.
     */
    private int eventDetailDrawerSelection = -1;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Last title passed to setTitle, kept so onDrawerClosed can put it back after onDrawerOpened
     * has shown the event name instead.
     */
    private CharSequence mTitle;

    /**
     * Static, so each new instance overwrites them in onCreate from the launch extras; the literal
     * string "null" is the "no value" marker that the background check below tests for.
     */
    public static String themeColor = "null";
    public static String backgroundImage = "null";
    /**
     * Reset to false on every onCreate, so the flag only covers the current activity instance.
     */
    public static boolean isFullPageAdShown;

    private String selectedEventId;
    private String selectedFunctionPage;
    private String selectedLanguage;

    BroadcastReceiver onDownloadComplete;
    ResponseReceiver responseReceiver;

    /**
     * Shared static list of menu rows in drawer order. getLocalMenu and storeMenuList each assign
     * a new list rather than clearing this one, and selectItem positions are indices into it.
     */
    public static ArrayList<LocalVariable_V2.eventMenuObj> eventMenuObjs = new ArrayList<LocalVariable_V2.eventMenuObj>();
    /**
     * Stays null when the event id has no cached row; every reader checks for null first.
     */
    private LocalVariable_V2.eventObj eventObj;

    public ImageLoader imageLoader;

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static EventDetailInterface eventDetailInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_activity);
        mContext = getApplicationContext();

        Bundle bundle = getIntent().getExtras();
        // Falls back to the literal string "null" when the extra is absent, and that value is then
        // used for the database lookups and the service request.
        selectedEventId = bundle.getString("eventId","null");
        themeColor = bundle.getString("event_theme_color");
        backgroundImage = bundle.getString("event_background_image");

        // The value "16" makes attachDrawerMenu open the first menu row whose type id is 16
        // instead of the first row.
        selectedFunctionPage = bundle.getString("selectedFunctionPage");

        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.action_bar_gradient));

        getMenuListIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_MENU_LIST");
        responseReceiver = new ResponseReceiver();
        // The receiver is registered before getMenuList starts the service further down, so a
        // reply broadcast cannot arrive before anything is listening; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(responseReceiver, getMenuListIntentFilter);
        Utils.setLocale(mContext,EventDetailActivity.this);
        // Must run before the header is filled in below, because it is the only place eventObj is
        // loaded.
        getEventDetail();
        isFullPageAdShown = false;
        imageLoader = new ImageLoader(getApplicationContext());
        eventDetailInterface = this;

        //listen for download complete
        IntentFilter onDownloadCompleteIF = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(onDownloadComplete, onDownloadCompleteIF);

        onDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // The drawer is unlocked here so the user can swipe it open as well as use the home
        // button.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.drawer_header_layout, null);
        // The header becomes list row 0 and pushes every menu row down by one, which is why
        // DrawerItemClickListener subtracts 1 and selectItem checks position+1.
        mDrawerList.addHeaderView(header);
        mDrawerList.setSelectionAfterHeaderView();

        // Called after the header is added because the offline path reaches attachDrawerMenu, and
        // so setAdapter, within this same call.
        getMenuList();

        if (eventObj != null) {
            ((TextView)header.findViewById(R.id.drawer_event_start_time)).setText(eventObj.fromDate);
            ((TextView)header.findViewById(R.id.drawer_event_end_time)).setText(eventObj.endDate);
            ((TextView)header.findViewById(R.id.drawer_event_venue)).setText(eventObj.location);
        }

        ImageView drawer_event_profile_iv = (ImageView)header.findViewById(R.id.drawer_event_profile_iv);
        // With no event row there is nothing to look up; a null bitmap from either cause falls
        // back to the base_icon drawable below.
        Bitmap b = eventObj != null ? imageLoader.getImageBitmap(eventObj.logo) : null;
        if (b!= null){
            drawer_event_profile_iv.setImageBitmap(b);
        }else {
            drawer_event_profile_iv.setImageBitmap(((BitmapDrawable)ContextCompat.getDrawable(mContext, R.drawable.base_icon)).getBitmap());
        }
        ImageView eventSettingBtn = (ImageView)header.findViewById(R.id.image_share_event);
        // The header button opens the settings page with the same clear-then-replace steps as the
        // menu pages, checks row 0 (the header) so no menu row stays highlighted, and closes the
        // drawer itself.
        eventSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new SettingDetailFragment();
                Bundle b = new Bundle();
                b.putString("eventId",selectedEventId);
                f.setArguments(b);

                FragmentManager fm = getSupportFragmentManager();
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();

                mDrawerList.setItemChecked(0,true);
                setTitle(EventDetailActivity.this.getApplicationContext().getResources().getString(R.string.action_settings));
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });
        ImageView headerImage = (ImageView)findViewById(R.id.drawer_header_background);
        // The "null" marker means no background image was passed, so the header keeps its layout
        // default.
        if (!backgroundImage.equals("null")){
            imageLoader.DisplayImage(backgroundImage,headerImage,512, mContext);
        }

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        //Drawer Item ClickListener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Home-as-up plus the drawer toggle makes the action bar home button open and close the
        // drawer through onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_drawer);

        // The toggle also swaps titles: the event name while the drawer is open, the stored mTitle
        // after it closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
                // A drawer tap only records the choice; the page swap runs here, after the drawer
                // is fully closed. For example, a tap on list row 3 stores selection 2, and on
                // close selectItem(2) opens the third menu row.
                if (DrawerSelected) {
                    selectItem(eventDetailDrawerSelection);
                    DrawerSelected = false;
                }
            }
            public void onDrawerOpened(View drawerView) {
                if (eventObj != null) {
                    getSupportActionBar().setTitle(eventObj.eventName);
                }
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Runs last, and its callbacks fire later, so onCreate does not wait for a push token.
        registerGCM();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }



    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the local receiver registered in onCreate, so menu replies stop reaching a
        // destroyed activity.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(responseReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The result of super is discarded; the toggle returns true only for the home button when
        // it handles the drawer, so other menu items report false.
        return mDrawerToggle.onOptionsItemSelected(item);
    }
    /**
     * Reads the language first because it is sent to the service as the selected_language extra.
     */
    private void getMenuList(){
        getSelectedLangauge();
        // When online, the reply comes back asynchronously through ResponseReceiver and
        // storeMenuList; when offline, the cached menu is shown at once.
        if (LocalUtil.isNetworkAvailable(mContext)){
            Intent intent = new Intent(getBaseContext(), HttpRequestService_v2.class);
            intent.setAction("getEventMenu");
            intent.putExtra("eventId",selectedEventId);
            intent.putExtra("selected_language",selectedLanguage);
            getBaseContext().startService(intent);
        }else{
            getLocalMenu();
        }

    }
    private void getSelectedLangauge(){
        // The preference file and the key inside it use the same string resource; with no stored
        // value the language is an empty string.
        SharedPreferences updatePref =  mContext.getSharedPreferences(mContext.getString(R.string.com_quaverix_isi_selected_language_code), 0 /* int mode */);
        selectedLanguage= updatePref.getString(mContext.getString(R.string.com_quaverix_isi_selected_language_code),"");
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Offline path that rebuilds eventMenuObjs from the cached menu rows of the selected event, in
     * cursor order, and hands the list to attachDrawerMenu.
     */
    private void getLocalMenu(){
        eventMenuObjs = new ArrayList<LocalVariable_V2.eventMenuObj>();
        EventDBAdapter_v2 eventDBAdapter = new EventDBAdapter_v2(mContext);
        eventDBAdapter.open();
        Cursor c = eventDBAdapter.getMenuByEventId(selectedEventId);
        // With no cached rows the loop is skipped, so attachDrawerMenu receives an empty list,
        // installs an empty adapter and selects nothing.
        if (c.moveToFirst()){
            do{
                LocalVariable_V2.eventMenuObj eventMenuObj = new LocalVariable_V2.eventMenuObj();
                eventMenuObj.setId(c.getString(EventDBAdapter_v2.COL_MENU_ID));
                eventMenuObj.setEventId(selectedEventId);
                eventMenuObj.setName(c.getString(EventDBAdapter_v2.COL_MENU_NAME));
                eventMenuObj.setParentId(c.getString(EventDBAdapter_v2.COL_PARENT));
                eventMenuObj.setMobileMenuTypeId(c.getString(EventDBAdapter_v2.COL_MENU_TYPE_ID));
                eventMenuObj.setMobileMenuTypeName(c.getString(EventDBAdapter_v2.COL_MENU_TYPE_NAME));
                eventMenuObj.setOrder(c.getString(EventDBAdapter_v2.COL_ORDER));
                eventMenuObj.setChildren(c.getString(EventDBAdapter_v2.COL_CHILDREN));
                // The parameter column holds a JSON object. Each missing key sets just that field
                // to the string "null", JSON that cannot be parsed sets all four fields to "null",
                // and any exception while reading the column sets only the parameter to "null".
                try{
                    String parameter = c.getString(EventDBAdapter_v2.COL_PARAMETER);
                    eventMenuObj.setParameter(parameter);
                    try{
                        JSONObject p = new JSONObject(parameter);
                        try{
                            eventMenuObj.setIcon(p.getString("icon"));
                        }catch(JSONException ser){
                            eventMenuObj.setIcon("null");
                        }
                        try{
                            eventMenuObj.setIsRequiredLogin(p.getString("login"));
                        }catch(JSONException ser){
                            eventMenuObj.setIsRequiredLogin("null");
                        }
                        try{
                            eventMenuObj.setBackground(p.getString("background"));
                        }catch(JSONException ser){
                            eventMenuObj.setBackground("null");
                        }
                        try{
                            eventMenuObj.setHomePage(p.getString("home_page"));
                        }catch(JSONException ser){
                            eventMenuObj.setHomePage("null");
                        }
                    }catch (JSONException p){
                        eventMenuObj.setIcon("null");
                        eventMenuObj.setIsRequiredLogin("null");
                        eventMenuObj.setBackground("null");
                        eventMenuObj.setHomePage("null");
                    }
                }catch(Exception e){
                    eventMenuObj.setParameter("null");
                }
                eventMenuObjs.add(eventMenuObj);
            }while(c.moveToNext());
        }
        // The cursor and database are closed before the drawer is built, so the adapter works only
        // on the in-memory list.
        c.close();
        eventDBAdapter.close();
        attachDrawerMenu(eventMenuObjs);
    }

    /**
     * Two sources, the Firebase instance-id token and the GCMClientManager registration id, are
     * written to the same preference file and key, so whichever callback writes last decides the
     * stored value.
     */
    private void registerGCM() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the error is logged and the stored value stays as it was.
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        SharedPreferences updatePref =  mContext.getSharedPreferences(mContext.getString(R.string.com_quaverix_itbasia_GCM), 0);
                        SharedPreferences.Editor edit = updatePref.edit();
                        edit.putString(mContext.getString(R.string.com_quaverix_itbasia_GCM), token);
                        edit.apply();
                    }
                });
        GCMClientManager pushClientManager = new GCMClientManager(this, "YOUR_GCM_SENDER_ID");
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                // Existing registrations are not written again; only a new registration id
                // replaces the stored value.
                if (isNewRegistration){
                    SharedPreferences updatePref =  mContext.getSharedPreferences(mContext.getString(R.string.com_quaverix_itbasia_GCM), 0);
                    SharedPreferences.Editor edit = updatePref.edit();
                    edit.putString(mContext.getString(R.string.com_quaverix_itbasia_GCM), registrationId);
                    edit.apply();
                }
            }
            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
            }
        });
    }

    /**
     * Builds eventObj from the first row returned for the selected event id; with no row, eventObj
     * keeps its earlier value, which is null on first creation.
     */
    private void getEventDetail(){
        EventDBAdapter_v2 eventDBAdapter = new EventDBAdapter_v2(mContext);
        eventDBAdapter.open();
        Cursor c = eventDBAdapter.getRowByEventId(selectedEventId);
        if (c.moveToFirst()) {
            eventObj = new LocalVariable_V2.eventObj(c.getString(EventDBAdapter_v2.COL_EVENT_ID), c.getString(EventDBAdapter_v2.COL_APP_ID), c.getString(EventDBAdapter_v2.COL_SEQUENCE_ID), c.getString(EventDBAdapter_v2.COL_EVENT_NAME), c.getString(EventDBAdapter_v2.COL_EVENT_DESCRIPTION), c.getString(EventDBAdapter_v2.COL_EVENT_CODE), c.getString(EventDBAdapter_v2.COL_EVENT_LOCATION), c.getString(EventDBAdapter_v2.COL_EVENT_PARAMETER), c.getString(EventDBAdapter_v2.COL_EVENT_START_DATE_TIME), c.getString(EventDBAdapter_v2.COL_EVENT_END_DATE_TIME), c.getString(EventDBAdapter_v2.COL_EVENT_CATEGORY_ID), c.getString(EventDBAdapter_v2.COL_IS_DELETED), c.getString(EventDBAdapter_v2.COL_STATUS),c.getString(EventDBAdapter_v2.COL_EVENT_LOGO),c.getString(EventDBAdapter_v2.COL_IS_DISPLAY));
        }
        c.close();
        eventDBAdapter.close();

    }
    /**
     * Parses a successful menu reply into a new eventMenuObjs list, replaces the cached rows for
     * this event, and rebuilds the drawer.
     */
    private void storeMenuList(String result){
        eventMenuObjs = new ArrayList<LocalVariable_V2.eventMenuObj>();
        try {
            JSONObject jsonObj = new JSONObject(result);
            try{
                // Any JSONException inside the loop, such as an item with no "name", lands in the
                // catch after it, so the items parsed before the bad one are kept. Example: items
                // 0 and 1 valid and item 2 broken gives a list of two, which is still stored and
                // shown.
                JSONArray resultArray = jsonObj.getJSONArray("result");
                for (int i = 0; i < resultArray.length(); i++) {
                    LocalVariable_V2.eventMenuObj eventMenuObj = new LocalVariable_V2.eventMenuObj();
                    eventMenuObj.setId(resultArray.getJSONObject(i).getString("id"));
                    eventMenuObj.setEventId(selectedEventId);
                    eventMenuObj.setName(resultArray.getJSONObject(i).getString("name"));
                    eventMenuObj.setParentId(resultArray.getJSONObject(i).getString("parent"));
                    eventMenuObj.setMobileMenuTypeId(resultArray.getJSONObject(i).getString("mobile_menu_type_id"));
                    eventMenuObj.setMobileMenuTypeName(resultArray.getJSONObject(i).getString("mobile_menu_type_name"));
                    // Same parameter handling as getLocalMenu, plus external_link, which
                    // selectItem case "20" opens: a missing key gives "null" for that field,
                    // unparseable JSON gives "null" for all five, and a missing parameter key
                    // gives parameter "null".
                    try{
                        String parameter = resultArray.getJSONObject(i).getString("parameter");
                        eventMenuObj.setParameter(resultArray.getJSONObject(i).getString("parameter"));
                        try{
                            JSONObject p = new JSONObject(parameter);
                            try{
                                eventMenuObj.setIcon(p.getString("icon"));
                            }catch(JSONException ser){
                                eventMenuObj.setIcon("null");
                            }
                            try{
                                eventMenuObj.setIsRequiredLogin(p.getString("login"));
                            }catch(JSONException ser){
                                eventMenuObj.setIsRequiredLogin("null");
                            }
                            try{
                                eventMenuObj.setBackground(p.getString("background"));
                            }catch(JSONException ser){
                                eventMenuObj.setBackground("null");
                            }
                            try{
                                eventMenuObj.setHomePage(p.getString("home_page"));
                            }catch(JSONException ser){
                                eventMenuObj.setHomePage("null");
                            }
                            try{
                                eventMenuObj.setExternalLink(p.getString("external_link"));
                            }catch(JSONException ser){
                                eventMenuObj.setExternalLink("null");
                            }
                        }catch (JSONException p){
                            eventMenuObj.setIcon("null");
                            eventMenuObj.setIsRequiredLogin("null");
                            eventMenuObj.setBackground("null");
                            eventMenuObj.setHomePage("null");
                            eventMenuObj.setExternalLink("null");
                        }
                    }catch(JSONException e){
                        eventMenuObj.setParameter("null");
                    }
                    // order and children are read after the parameter block and are required;
                    // their absence also ends the loop through the catch above.
                    eventMenuObj.setOrder(resultArray.getJSONObject(i).getString("order"));
                    eventMenuObj.setChildren(resultArray.getJSONObject(i).getString("children"));
                    eventMenuObjs.add(eventMenuObj);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The cache and drawer are only replaced when at least one item was parsed, so an empty or
        // broken reply leaves the previously shown menu in place. Deleting before inserting drops
        // rows that are no longer in the reply.
        if (eventMenuObjs.size() > 0){
            EventDBAdapter_v2 eventDBAdapter = new EventDBAdapter_v2(mContext);
            eventDBAdapter.open();
            eventDBAdapter.deleteMenuByEventId(selectedEventId);
            eventDBAdapter.insertUpdateMenuRowWithObj(eventMenuObjs);
            eventDBAdapter.close();
            attachDrawerMenu(eventMenuObjs);
        }
    }

    /**
     * Installs a new adapter for the given list on each call, then opens a first page: the first
     * type-16 row when selectedFunctionPage is "16", otherwise row 0.
     */
    public void attachDrawerMenu(ArrayList<LocalVariable_V2.eventMenuObj> eventMenuObjs){
        EventDetailDrawerListAdapter_v2 adapter = new EventDetailDrawerListAdapter_v2(getApplicationContext(),eventMenuObjs,themeColor,EventDetailActivity.this);
        mDrawerList.setAdapter(adapter);
        if (eventMenuObjs.size() > 0){
            // Example: with rows of types 1, 5 and 16 and selectedFunctionPage "16", the loop
            // stops at i = 2 and opens that row; with no type-16 row, no page is opened.
            if (selectedFunctionPage.equals("16")){
                for(int i = 0; i<eventMenuObjs.size();i++){
                    if (eventMenuObjs.get(i).mobileMenuTypeId.equals("16")){
                        selectItem(i);
                        break;
                    }
                }
            }else {
                selectItem(0);
            }
        }
    }

    /**
     * Shown in place of any page whose menu row has login set to "1"; the menu row goes in under
     * "eventMenuObject" rather than the "object" key most pages use.
     */
    public  void LoginFragment(LocalVariable_V2.eventMenuObj obj){
        Fragment f = new LoginFragment();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putSerializable("eventMenuObject", (Serializable) obj);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry;
        // the replace below is not added to the back stack, so Back does not return to the
        // previous page.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    /**
     * The obj and eventId arguments are not used here; the event id comes from selectedEventId and
     * only the attendee detail is passed on.
     */
    public  void MainPageFragment(LocalVariable_V2.eventMenuObj obj, String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new EventAdvertisementFragment();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    public  void ProfileFragment(LocalVariable_V2.eventMenuObj obj,String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new ProfileFragmentWithTab();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        // The "type" argument is the menu row's display name, not its type id.
        b.putString("type",obj.name);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    public  void AgendaFragment(LocalVariable_V2.eventMenuObj obj,String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new AgendaFragmentWithTab();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    public  void AbstractFragment(LocalVariable_V2.eventMenuObj obj, String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new AbstractTopicListFragment();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    public  void SpeakerFragment(LocalVariable_V2.eventMenuObj obj,String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new SpeakerListingFragment();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putString("type",obj.name);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    public  void ExhibitorFragment(LocalVariable_V2.eventMenuObj obj,String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new ExhibitorListingFragment2();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putString("type",obj.name);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    /**
     * The booth pin positions are always 0 from this entry point.
     */
    public  void FloorPlanFragment(LocalVariable_V2.eventMenuObj obj, String eventId,  LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new FloorPlanFragment();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putInt("boothPinXPos",0);
        b.putInt("boothPonYPos",0);
        b.putString("type",obj.name);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // The fragment is tagged with TAG_FRAGMENT_NOTIFICATION so it can be found later by tag;
        // the sponsor, matchmaking and engagement pages use the same tag.
        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f,getResources().getString(R.string.TAG_FRAGMENT_NOTIFICATION)).commit();
    }
    public  void SponsorFragment(LocalVariable_V2.eventMenuObj obj,String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new SponsorFragment_v2();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putString("type",obj.name);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f,getResources().getString(R.string.TAG_FRAGMENT_NOTIFICATION)).commit();
    }
    public  void MatchmakingFragment(LocalVariable_V2.eventMenuObj obj, String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new BusinessMatchingFragmentWithTab();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putString("type",obj.name);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f,getResources().getString(R.string.TAG_FRAGMENT_NOTIFICATION)).commit();
    }
    public  void EngagementFragment(LocalVariable_V2.eventMenuObj obj, String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new EngagementFragment();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putString("type",obj.name);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f,getResources().getString(R.string.TAG_FRAGMENT_NOTIFICATION)).commit();
    }
    /**
     * Unlike most page methods, this one and getCertificate send the eventId argument, not
     * selectedEventId; selectItem passes selectedEventId for both, so the value is the same on
     * that path.
     */
    public  void PollingFragment(LocalVariable_V2.eventMenuObj obj, String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new PollingFragment();
        Bundle b = new Bundle();
        b.putString("eventId",eventId);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    public  void getCertificate(LocalVariable_V2.eventMenuObj obj, String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new CertificateListFragment();
        Bundle b = new Bundle();
        b.putString("eventId",eventId);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    public  void FavouriteFragment(LocalVariable_V2.eventMenuObj obj, String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new FavouriteFragmentWithTab();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    public  void NotificationFragment(LocalVariable_V2.eventMenuObj obj,String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new BroadcastMessageFragment();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    public  void ArticleFragment(LocalVariable_V2.eventMenuObj obj,String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new ArticleFragment();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        // The "type" here is the fixed string "info" instead of the menu name.
        b.putString("type","info");
        b.putSerializable("object", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    /**
     * Opens the row's external link with ACTION_VIEW only when it is non-null, not the "null"
     * marker and not empty; otherwise nothing happens. Nothing calls this in this file, since
     * selectItem case "20" repeats the same check inline.
     */
    public  void ExternalLink(LocalVariable_V2.eventMenuObj obj,String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        String link = obj.externalLink;
        if (link != null && !link.equals("null") && ! link.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            startActivity(intent);
        }
    }
    /**
     * Like LoginFragment, this page and SocialMatching receive the menu row under
     * "eventMenuObject".
     */
    public  void LiveQuestionFragment(LocalVariable_V2.eventMenuObj obj, String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new LiveQuestionFragment();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putSerializable("eventMenuObject", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }
    public  void SocialMatching(LocalVariable_V2.eventMenuObj obj, String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail){
        Fragment f = new SocialMatchingListAppointmentFragment();
        Bundle b = new Bundle();
        b.putString("eventId",selectedEventId);
        b.putSerializable("eventMenuObject", (Serializable) obj);
        b.putSerializable("selectedAttendeeDetail", (Serializable) selectedAttendeeDetail);
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction().replace(R.id.event_detail_fragment_container, f).commit();
    }


    /**
     * Converts a list position to a menu index by removing the header row. A header tap gives -1
     * and is ignored, leaving the drawer open; any other tap closes the drawer, and onDrawerClosed
     * then opens the page.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the drawer header
            eventDetailDrawerSelection = position-1;
            if (eventDetailDrawerSelection >= 0) {
                DrawerSelected = true;
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        }
    }

    /**
     * Takes a menu index, not a list position, so callers must not add the header offset.
     */
    public void setSelection(int position) { selectItem(position); }

    /**
     * Opens the page for the menu row at this index, choosing by its mobileMenuTypeId string. The
     * index must be within eventMenuObjs, and each call passes a new, empty attendee detail
     * object.
     */
    public void selectItem(int position) {
        String mobileMenuTypeId = eventMenuObjs.get(position).mobileMenuTypeId;
        LocalVariable_V2.eventMenuObj obj = eventMenuObjs.get(position);
        LocalVariable_V2.attendeeDetailObj aObj = new LocalVariable_V2.attendeeDetailObj();
        // Type ids "3" and "14", and any id not listed, fall through without changing the page,
        // the title or the checked row.
        switch (mobileMenuTypeId){
            case "1":
                // A login value of exactly "1" sends the user to the login page with this row; the
                // checked row and title are still set as if the page had opened.
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    MainPageFragment(obj,selectedEventId,aObj);
                }
                // Type 1 checks list row 0, the header, and closes the drawer itself. Cases 22, 23
                // and 24 do the same, while the other cases check position+1 and leave the drawer
                // to the tap handling.
                mDrawerList.setItemChecked(0,true);
                setTitle(eventMenuObjs.get(position).name);
                mDrawerLayout.closeDrawer(mDrawerList);
                break;
            case "2":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    ProfileFragment(obj,selectedEventId,aObj);
                }
                // position+1 maps the menu index back to its list row past the header; for
                // example, menu index 1 is list row 2.
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);
                break;
            case "3":
                break;
            case "5":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    AgendaFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);

                break;
            case "6":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    AbstractFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);
                break;
            case "7":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    SpeakerFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);

                break;
            case "8":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    ExhibitorFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);

                break;
            case "9":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    FloorPlanFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);

                break;
            case "10":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    SponsorFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);

                break;
            case "11":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    MatchmakingFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);

                break;
            case "12":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    EngagementFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);

                break;
            case "13":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    PollingFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);

                break;
            case "14":
                break;
            case "15":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    FavouriteFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);

                break;
            case "16":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    NotificationFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);

                break;
            case "18":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    ArticleFragment(obj,selectedEventId,aObj);
                }
                mDrawerList.setItemChecked(position+1,true);
                setTitle(eventMenuObjs.get(position).name);

                break;
            case "20":
                // Type 20 leaves the current page, the title and the checked row as they are, and
                // only opens the row's external link when it passes the same null, "null" and
                // empty checks as ExternalLink.
                String url = eventMenuObjs.get(position).externalLink;
                if (url != null && !url.equals("null") && ! url.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                break;

            case "22":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    LiveQuestionFragment(obj, selectedEventId, aObj);
                }
                mDrawerList.setItemChecked(0,true);
                setTitle(eventMenuObjs.get(position).name);
                mDrawerLayout.closeDrawer(mDrawerList);
                break;
            case "23":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    SocialMatching(obj, selectedEventId, aObj);
                }
                mDrawerList.setItemChecked(0,true);
                setTitle(eventMenuObjs.get(position).name);
                mDrawerLayout.closeDrawer(mDrawerList);
                break;
            case "24":
                if (obj.isRequiredLogin.equals("1")){
                    LoginFragment(obj);
                }else{
                    getCertificate(obj, selectedEventId, aObj);
                }
                mDrawerList.setItemChecked(0,true);
                setTitle(eventMenuObjs.get(position).name);
                mDrawerLayout.closeDrawer(mDrawerList);
                break;
        }
    }

    private void openUrl(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    @Override
    public void setTitle(CharSequence title) {
        // Stores the title before showing it, so the drawer's close handler can restore it after
        // the open handler has shown the event name.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's open or closed state once the activity has
        // finished creating and restoring.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its indicator after a configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. With the drawer closed and back-stack entries present,
        // only an unnamed top entry is popped and a named one leaves Back doing nothing. With no
        // entries, the default handling runs.
        if (!mDrawerLayout.isDrawerOpen(mDrawerList)){
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                if(tag == null){
                    getSupportFragmentManager().popBackStack();
                }
            }else{
                super.onBackPressed();
            }
        }else{
            mDrawerLayout.closeDrawer(mDrawerList);
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private class ResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the menu-list action is handled, which is also the only action in the filter it
            // is registered with.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_MENU_LIST")) {
                String jsonString = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                // Skips the two marker replies for no network and a time-out, leaving the current
                // drawer as it is.
                if (!jsonString.equals("no_network_available") && !(jsonString.equals("request time out"))) {
                    try{
                        JSONObject json = new JSONObject(jsonString);
                        // The status is compared as the string "200"; any other status shows the
                        // server's message in a toast. A reply that is not valid JSON, or has no
                        // status or message, is silently ignored.
                        if (json.getString("status").equals("200")){
                            storeMenuList(jsonString);
                        }else{
                            String m = json.getString("message");
                            Toast.makeText(getBaseContext(), m, Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                    }
                }
            }
        }
    }

    /**
     * Required by EventDetailInterface; this activity does nothing when it is called.
     */
    @Override
    public void NoteFragment(LocalVariable_V2.eventMenuObj obj, String eventId, LocalVariable_V2.attendeeDetailObj selectedAttendeeDetail) {

    }

    private void activityFeedMiceFragment(){

    }
    private void advertisementFragment(){

    }

}
