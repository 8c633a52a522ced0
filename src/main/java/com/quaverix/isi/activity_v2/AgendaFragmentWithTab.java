/*
 * Shows an event's agenda as one tab per calendar day, optionally behind an attendee login. On
 * creation the fragment registers a local broadcast receiver for agenda-fetch, agenda-store and
 * login replies; the view then either tries a stored login or loads the agenda from the local
 * database. An empty database triggers an HTTP fetch whose reply is handed to a storage service,
 * and the storage success broadcast reloads from the database without fetching again.
 * attachAdapter fills the static agendaList map from day string to that day's items and rebuilds
 * the pager with one AgendaFragment3 per day. The last selected tab index is kept in
 * LocalVariable.selectedAgendaTab.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.view.CustomViewPager;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService_v2;
import com.quaverix.isi.storage_v2.AgendaDBAdapter_v2;
import com.quaverix.isi.storage_v2.FavouriteDBAdapter_v2;
import com.quaverix.isi.util.CheckLogin;
import com.software.shell.fab.ActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaFragmentWithTab extends Fragment {
    /**
     * Public and static, so code outside this fragment sees the map from the latest attachAdapter
     * run; that method replaces it with a new map rather than clearing it, and a key maps to every
     * visible item whose date range covers that day.
     */
    public static HashMap<String, ArrayList<LocalVariable_V2.agendaObj>> agendaList = new HashMap<>();//first arg = date, second = obj of agenda table
    public TabLayout tabLayout;
    CustomViewPager viewPager;
    CircularProgressView circularProgressView;
    TextView emptyTextView;
    ActionButton actionButtonRefresh;
    private String selectedEventId;
    private ResponseReceiver mResponseReceiver;
    Context mContext;
    private Tracker mTracker;
    /**
     * Not read or written by any code here.
     */
    private boolean userSelect = false;
    /**
     * Ordered day keys in yyyy-MM-dd form; its order is the tab order and its size is the tab
     * count built by setupViewPager.
     */
    List<String> agendaDateList = new ArrayList<>();
    private ArrayList<LocalVariable_V2.agendaObj> agendaObjs;
    AgendaFragmentWithTabAdapter adapter;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    CheckLogin checkLogin;
    TextView textViewRequestLogin;
    Button buttonRequestLogin;
    String loginEmail,loginPassword,qrCode,directLoginCode;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        // The arguments must carry "eventId" and a serializable "object"; eventMenuObj is
        // dereferenced in onCreateView without a null check.
        selectedEventId = getArguments().getString("eventId");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("object");
        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.GET_AGENDA_V2");
        IntentFilter filter2 = new IntentFilter("com.quaverix.itbasia.STORE_AGENDA_V2");
        IntentFilter filter3 = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
        // One receiver serves all three actions and tells them apart by intent action. It is
        // registered with the application context and removed in onDestroy, so it stays active
        // while the fragment's view is gone.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter2);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.agenda_fragment_with_tab, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.agenda_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.agenda_fragment_view_pager);
        circularProgressView = (CircularProgressView) rootView.findViewById(R.id.agenda_with_tab_progress_view);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty_agenda_with_tab_list_tv);
        actionButtonRefresh = (ActionButton) rootView.findViewById(R.id.agenda_fragment_with_tab_refresh_action_button);
        textViewRequestLogin = (TextView) rootView.findViewById(R.id.agenda_fragment_with_tab_request_login_text_view);
        buttonRequestLogin = (Button) rootView.findViewById(R.id.agenda_fragment_with_tab_request_login_button);
        progressBar=(ProgressBar)rootView.findViewById(R.id.agenda_fragment_wit_tab_progressbar);
        setupUI(AgendaFragmentWithTab.this);
        checkLogin=new CheckLogin(mContext);
        // Only the exact string "1" requires login; any other value loads the agenda straight away
        // and may start a network fetch.
        if(eventMenuObj.isRequiredLogin.equals("1")){
            tryLogin();

        }else{
            attachAdapter(true);
        }
        return rootView;
    }

    private void setupUI(final Fragment fragment) {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //unused
            }

            @Override
            public void onPageSelected(int position) {
                // Stored in a static field so the chosen day survives rebuilding the adapter;
                // setupViewPager reads it back.
                LocalVariable.selectedAgendaTab = position;

            }


            @Override
            public void onPageScrollStateChanged(int state) {
                //unused
            }
        });

        circularProgressView.setColor(ContextCompat.getColor(mContext, R.color.forest_green));
        // The literal string "null" means no theme colour; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
        if (!com.quaverix.isi.activity.EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.setColor(Color.parseColor(com.quaverix.isi.activity.EventDetailActivity.themeColor));
        }

        emptyTextView.setText(getString(R.string.empty_agenda_list));
        actionButtonRefresh.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonRefresh.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.refresh));
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh always goes to the network, even when the database already
                // holds rows, and it does not check connectivity first.
                requestAgenda();
            }
        });
        textViewRequestLogin.setText(mContext.getString(R.string.request_login));
        buttonRequestLogin.setText(mContext.getString(R.string.login));
        buttonRequestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 113 must match the case handled in onActivityResult.
                checkLogin.openLoginActivity(getActivity(), fragment, mContext, selectedEventId, EventDetailActivity.themeColor, 113);
            }
        });
        if(!EventDetailActivity.themeColor.equals("null")){
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }else{progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);}
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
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
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);


    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 113, the login screen, is handled; a result with any other code is
        // ignored.
        switch (requestCode) {
            case 113:
                if (resultCode == Activity.RESULT_OK) {
                    textViewRequestLogin.setVisibility(View.GONE);
                    buttonRequestLogin.setVisibility(View.GONE);
                    // The returned credentials are kept in fields because validateData later
                    // stores loginEmail, loginPassword and directLoginCode once the event is
                    // confirmed.
                    loginEmail=data.getStringExtra("email");
                    loginPassword=data.getStringExtra("password");
                    qrCode=data.getStringExtra("qr_code");
                    directLoginCode=data.getStringExtra("direct_login_key");
                    checkLogin.processLogin(loginEmail,loginPassword,qrCode,directLoginCode,mContext);

                }
                // Cancelling the login screen puts the login prompt back so the user can try
                // again.
                if (resultCode == Activity.RESULT_CANCELED) {
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    /**
     * Tries stored credentials in a fixed order: a non-empty direct login code alone, then a
     * non-empty QR code with email and password, then email and password. The last branch only
     * checks for null, so empty stored strings are still sent. With no stored credentials the
     * login prompt is shown; with no network only a toast appears and the prompt stays as the
     * layout defines it.
     */
    private void tryLogin(){
        if (LocalUtil.isNetworkAvailable(mContext)) {
            loginEmail=checkLogin.getStoredLoginEmail(mContext);
            loginPassword=checkLogin.getStoredLoginPassword(mContext);
            qrCode=checkLogin.getStoredQRCode(mContext);
            directLoginCode=checkLogin.getStoredLoginCode(mContext);
            if (directLoginCode!=null&&!directLoginCode.equals("")) {
                checkLogin.processLogin("","","",directLoginCode,mContext);
            }else if (qrCode!=null&&!qrCode.equals("")){
                checkLogin.processLogin(loginEmail,loginPassword,qrCode,"",mContext);
            }else if(loginEmail!=null&&loginPassword!=null){
                checkLogin.processLogin(loginEmail,loginPassword,"","",mContext);
            }else{
                progressBar.setVisibility(View.GONE);
                textViewRequestLogin.setVisibility(View.VISIBLE);
                buttonRequestLogin.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The reply comes back as the GET_AGENDA_V2 broadcast handled by ResponseReceiver. The spinner
     * started here is hidden by setupViewPager or by the receiver's failure branches.
     */
    private void requestAgenda() {
        Intent httpServiceIntent = new Intent(mContext, HttpRequestService_v2.class);
        httpServiceIntent.setAction("get_agenda_v2");
        httpServiceIntent.putExtra("eventId", selectedEventId);
        mContext.startService(httpServiceIntent);
        circularProgressView.startAnimation();

    }

    private void storeAgendaInfo(String response) {
        Intent intent = new Intent(mContext, StorageService_v2.class);
        intent.setAction("storeAgendaInfo");
        // The response goes to the storage service through a static field rather than an intent
        // extra, so it must be set before startService; the service's completion comes back as the
        // STORE_AGENDA_V2 broadcast.
        LocalVariable_V2.agendaResult = response;
        mContext.startService(intent);

    }

    /**
     * Rebuilds all agenda state from the database. doNotifyHttpRequest allows a network fetch when
     * the event has no rows; the store-success path passes false, so an empty result after storing
     * shows the empty message instead of fetching again in a loop.
     */
    private void attachAdapter(boolean doNotifyHttpRequest) {
        agendaObjs = new ArrayList<>();
        agendaList = new HashMap<>();
        agendaDateList.clear();
        AgendaDBAdapter_v2 agendaDBAdapter = new AgendaDBAdapter_v2(mContext);
        agendaDBAdapter.open();
        FavouriteDBAdapter_v2 favouriteDBAdapter = new FavouriteDBAdapter_v2(mContext);
        favouriteDBAdapter.open();
        Cursor cursorAgenda = agendaDBAdapter.getAgendaByEventId(selectedEventId);
        // The early return leaves the pager unchanged and the spinner running until the fetch
        // reply arrives.
        if (cursorAgenda.getCount() == 0 && doNotifyHttpRequest) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestAgenda();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            cursorAgenda.close();
            favouriteDBAdapter.close();
            agendaDBAdapter.close();
            return;
        } else if (cursorAgenda.getCount() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else if (cursorAgenda.moveToFirst()) {
            do {
                LocalVariable_V2.agendaObj item = new LocalVariable_V2.agendaObj();
                item.setAgendaID(cursorAgenda.getString(AgendaDBAdapter_v2.COL_AGENDA_ID));
                item.setEventID(cursorAgenda.getString(AgendaDBAdapter_v2.COL_EVENT_ID));
                item.setName(cursorAgenda.getString(AgendaDBAdapter_v2.COL_NAME));
                item.setDescription(cursorAgenda.getString(AgendaDBAdapter_v2.COL_DESCRIPTION));
                item.setFromDate(cursorAgenda.getString(AgendaDBAdapter_v2.COL_START_DATE_TIME));
                item.setEndDate(cursorAgenda.getString(AgendaDBAdapter_v2.COL_END_DATE_TIME));
                item.setParentID(cursorAgenda.getString(AgendaDBAdapter_v2.COL_PARENT));
                item.setLocation(cursorAgenda.getString(AgendaDBAdapter_v2.COL_LOCATION));
                item.setAttendeeType(cursorAgenda.getString(AgendaDBAdapter_v2.COL_ATTENDEE_TYPE));
                item.setParameter(cursorAgenda.getString(AgendaDBAdapter_v2.COL_PARAMENTER));
                item.setShowInMobile(cursorAgenda.getString(AgendaDBAdapter_v2.COL_SHOW_IN_MOBILE));
                item.setAgendaCategory(cursorAgenda.getString(AgendaDBAdapter_v2.COL_AGENDA_CATEGORY_NAME));
                item.setAgendaCategoryColor(cursorAgenda.getString(AgendaDBAdapter_v2.COL_AGENDA_CATEGORY_COLOR));
                item.setAngedaCategoryFontColor(cursorAgenda.getString(AgendaDBAdapter_v2.COL_AGENDA_CATEGORY_FONT_COLOR));

                // An item counts as a favourite when any row exists for its agenda id; one extra
                // query runs per agenda row.
                Cursor cursorFav = favouriteDBAdapter.getAgendaFavRowByAgendaId(cursorAgenda.getString(AgendaDBAdapter_v2.COL_AGENDA_ID));
                if (cursorFav.moveToFirst()) {
                    item.setFav(true);
                } else {
                    item.setFav(false);
                }
                cursorFav.close();
                // Items whose show-in-mobile flag is exactly "0" are left out of every day, though
                // they were still read from the database.
                if (!item.showInMobile.equals("0")) {
                    agendaObjs.add(item);
                }
            } while (cursorAgenda.moveToNext());
        }
        cursorAgenda.close();
        favouriteDBAdapter.close();
        agendaDBAdapter.close();
        if (agendaObjs.size() > 0) {
            // Items are sorted before days are collected, so tab order follows this comparator's
            // order rather than a separate sort of the day strings.
            Collections.sort(agendaObjs, new LocalVariable_V2.agendaObj.CompareTimeStamp(false));
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            /*add every date to agendaDatelist*/
            for (int i = 0; i < agendaObjs.size(); i++) {
                try {
                    // Only the first ten characters, the yyyy-MM-dd part, are parsed, so times of
                    // day are ignored; a shorter string would throw
                    // StringIndexOutOfBoundsException, which this catch does not handle. A
                    // ParseException only skips that item's days.
                    Date startDate = format.parse(agendaObjs.get(i).fromDate.substring(0, 10));
                    Date endDate = format.parse(agendaObjs.get(i).endDate.substring(0, 10));
                    GregorianCalendar calFromCurrent = new GregorianCalendar();
                    calFromCurrent.setTime(startDate);
                    // Walks each day from start to end inclusive: an item from day 1 to day 3 adds
                    // day 1, day 2 and day 3, and an item whose start and end fall on the same day
                    // adds one key.
                    while (!calFromCurrent.getTime().after(endDate)) {
                        String formatDate = format.format(calFromCurrent.getTime());
                        // agendaDateList is cleared at the start of this method, so only days of
                        // the current items are in it. This check keeps each day only once, and tab order
                        // follows the order in which days first appear while walking the sorted
                        // items.
                        if (!agendaDateList.contains(formatDate)) {
                            agendaDateList.add(formatDate);
                        }
                        calFromCurrent.add(Calendar.DAY_OF_YEAR, 1);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
            /*
            * set hashmap agendaDate as date
            * */
            for (int j = 0; j < agendaDateList.size(); j++) {
                ArrayList<LocalVariable_V2.agendaObj> dayAgendaList = new ArrayList<>();
                try {
                    Date mDate = format.parse(agendaDateList.get(j));
                    for (int i = 0; i < agendaObjs.size(); i++) {
                        Date fromDate = format.parse(agendaObjs.get(i).fromDate.substring(0, 10));
                        Date endDate = format.parse(agendaObjs.get(i).endDate.substring(0, 10));
                        // Date.compareTo gives -1, 0 or 1. When the start is not after the end,
                        // the product is at least zero only for days inside the range. Start on
                        // day 1, end on day 3, tab day 2 gives (-1)*(-1)=1, included; tab day 4
                        // gives (-1)*(1)=-1, excluded; tab day 1 gives 0*(-1)=0, included.
                        int fromResult = fromDate.compareTo(mDate);
                        int endResult = mDate.compareTo(endDate);

                        if (fromResult * endResult >= 0) {
                            dayAgendaList.add(agendaObjs.get(i));
                        }
                    }
                    // Each day gets a new list even if nothing matched, so every tab key is
                    // present in agendaList.
                    agendaList.put(agendaDateList.get(j), dayAgendaList);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            setupViewPager();
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
        setupViewPager();

    }

    private void setupViewPager() {
        // Each call replaces the adapter, so fragments for days that no longer exist are dropped
        // and new ones are made for the current agendaDateList.
        circularProgressView.setVisibility(View.GONE);
        adapter = new AgendaFragmentWithTabAdapter(getChildFragmentManager(), mContext,selectedEventId,eventMenuObj);
        for (int i = 0; i < agendaDateList.size(); i++) {
            // Only the day string is passed per tab; the event id and menu object go to the
            // adapter once.
            adapter.addFrag(new AgendaFragment3(), agendaDateList.get(i), "agendaFragment");
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        /*check if viewPager is not null and there are dates*/

        if (viewPager != null && agendaDateList.size() > 0) {
            tabLayout.setupWithViewPager(viewPager);


            // The saved index may come from an earlier, longer list of days; it is reset to the
            // first tab when out of range. Three tabs and a saved index of 5 gives tab 0.
            if (LocalVariable.selectedAgendaTab >= tabLayout.getTabCount()) {//in case of tab count minus than pos
                LocalVariable.selectedAgendaTab = 0;
            }
            tabLayout.getTabAt(LocalVariable.selectedAgendaTab).select();


        }

    }
    /**
     * Returns true only when the reply has email_validated equal to "1" and its attended_events
     * array holds an entry whose id equals this event and whose is_deleted is "0". On a match the
     * credentials are stored with the server's code, and the loop stops at the first match. Any
     * missing key returns false instead of throwing.
     */
    private boolean validateData(JSONObject result){
        progressBar.setVisibility(View.VISIBLE);
        boolean attendedThisEvent=false;
        try {
            JSONObject resultObj=result.getJSONObject("result");
            String emailValidated=resultObj.getString("email_validated");
            if(emailValidated.equals("1")){
                /*get login information*/
                String attendeeId=resultObj.getString("id");
                String displayName=resultObj.getString("display_name");
                String email=resultObj.getString("email");
                String code=resultObj.getString("code");
                String attribute=resultObj.getString("attribute");
                /*end get login information*/
                /*get attended events*/
                try {
                    JSONArray attendenEventArray=resultObj.getJSONArray("attended_events");
                    for(int i=0;i<attendenEventArray.length();i++){
                        // Each array entry has its own try, so one malformed entry is skipped and
                        // the rest are still checked.
                        try {
                            JSONObject eachAttendentEvent=attendenEventArray.getJSONObject(i);
                            String eventId=eachAttendentEvent.getString("id");
                            String isDeleted=eachAttendentEvent.getString("is_deleted");
                            if(eventId.equals(selectedEventId)&&isDeleted.equals("0")){
                                String attendeeIdTmp=eachAttendentEvent.getString("attendee_id");
                                String attendeeTypeFunction=eachAttendentEvent.getString("attendee_type_function");
                                attendedThisEvent=true;
                                checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail,loginPassword,code,directLoginCode,mContext);

                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressBar.setVisibility(View.GONE);
        return attendedThisEvent;
    }
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The agenda reply string is parsed here; any status other than "200", or unparseable
            // JSON, ends the spinner and shows the empty message instead of storing.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_AGENDA_V2")) {
                String response = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                try {
                    JSONObject result = new JSONObject(response);
                    String status = result.getString("status");
                    if (status.equals("200")) {
                        storeAgendaInfo(response);
                    } else {
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_AGENDA_V2")) {
                String status = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                // Statuses other than "store_success" are ignored, so the spinner keeps running if
                // storage fails.
                if (status.equals("store_success")) {
                    attachAdapter(false);

                }
            }else if(intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")){
                String response = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject result = new JSONObject(response);
                    String status = result.getString("status");
                    // A "200" login reply only unlocks the tabs when validateData confirms this
                    // event is among the attendee's active events; otherwise the login prompt
                    // stays.
                    if (status.equals("200")) {
                        boolean attendedThisEvent=validateData(result);
                        if(attendedThisEvent){
                            tabLayout.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.VISIBLE);
                            // Passing true lets the reload fetch the agenda from the network if
                            // nothing is stored yet for this event.
                            attachAdapter(true);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            textViewRequestLogin.setVisibility(View.VISIBLE);
                            buttonRequestLogin.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // For a non-"200" status the server's message is shown and the tabs are
                        // hidden; a reply without "message" throws here and falls into the catch
                        // below, which still shows the prompt.
                        Toast.makeText(mContext,result.getString("message") ,Toast.LENGTH_SHORT).show();
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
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
