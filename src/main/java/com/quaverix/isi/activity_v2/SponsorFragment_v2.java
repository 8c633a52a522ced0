/*
 * Shows an event's sponsors under sticky type headers, taking them from a local database and
 * refetching when the stored copy is more than an hour old or missing. When the event menu
 * requires login, stored credentials are replayed through CheckLogin first, and only a login
 * broadcast that confirms attendance of this event leads on to getUpdate. Fetches go through
 * HttpRequestService_v2 and return as local broadcasts to ResponseReceiver. ResponseReceiver hands
 * the JSON to storeSponsor, which rewrites the database and then rebuilds the list with
 * attachData(false). The receiver registered in onCreate is removed in onDestroy.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage_v2.SponsorDBAdapter_v2;
import com.quaverix.isi.util.CheckLogin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class SponsorFragment_v2 extends Fragment
{

    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    private enum LayoutManagerType
    {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private LayoutManagerType mCurrentLayoutManagerType;

    View rootView;
    String eventId;
    RecyclerView recyclerView;
    Context mContext;
    ArrayList<LocalVariable_V2.sponsorTypeObj> sponsorTypeObjs = new ArrayList<>();
    /**
     * List backing the adapter; getLocalSponsor swaps in a new list on each read, so an adapter
     * built earlier keeps its own list.
     */
    ArrayList<LocalVariable_V2.sponsorObj> sponsorObjs = new ArrayList<>();
    HashMap<String, ArrayList<LocalVariable_V2.sponsorObj>> sponsorTypeHashMap = new HashMap<>();
    IntentFilter intentFilterGetSponsor;
    ResponseReceiver mResponseReceiver;
    /**
     * 60 × 60 × 1000 ms; getUpdate treats a stored copy older than this as stale.
     */
    long oneHourMilisec = 3600000 ;
    private RecyclerView.LayoutManager mLayoutManager;

    TextView textViewRequestLogin;
    Button buttonRequestLogin;
    CheckLogin checkLogin;
    ProgressBar progressBar;
    /**
     * Set only after a login broadcast passes validateData; while it is false on a login-required
     * menu, pull-to-refresh fetches nothing.
     */
    boolean isLoginValidated = false;

    /**
     * Filled from CheckLogin storage in tryLogin or from the login screen result, then written
     * back by validateData once this event is confirmed.
     */
    String loginEmail, loginPassword, qrCode, directLoginCode;

    LocalVariable_V2.eventMenuObj eventMenuObj;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The arguments must carry "eventId" and the serializable menu object under "object";
        // onCreateView reads isRequiredLogin from that object.
        mContext = getActivity().getApplicationContext();
        eventId = getArguments().getString("eventId");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("object");
        intentFilterGetSponsor  = new IntentFilter("com.quaverix.itbasia.GET_SPONSOR");
        IntentFilter intentFilterRequestLogin = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
        mResponseReceiver = new ResponseReceiver();
        // A single receiver serves both actions and stays registered until onDestroy; onReceive
        // tells the two apart by the intent action.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterGetSponsor);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterRequestLogin);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.sponsor_fragment_v2,container,false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sponsor_v2_recycle_view);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        textViewRequestLogin = rootView.findViewById(R.id.sponsor_fragment_with_tab_request_login_text_view);
        buttonRequestLogin = rootView.findViewById(R.id.sponsor_fragment_with_tab_request_login_button);
        progressBar = rootView.findViewById(R.id.sponsor_fragment_wit_tab_progressbar);
        checkLogin = new CheckLogin(mContext);

        // setupUI uses the views found above, so it must run after these lookups.
        setupUI(savedInstanceState,SponsorFragment_v2.this);

        // A flag of "1" means no sponsor data is loaded until a login is validated; any other
        // value starts the cache-or-network flow at once.
        if(eventMenuObj.isRequiredLogin.equals("1"))
        {
            // The spinner stays on until the login broadcast arrives or a failure path below hides
            // it.
            progressBar.setVisibility(View.VISIBLE);
            tryLogin();
        }
        else
        {
            getUpdate();
        }


        return rootView;
    }

    /**
     * Replays the first kind of stored credential that is present: a direct login code first, then
     * a QR code sent with email and password, then email and password alone. The reply comes later
     * as a REQUEST_LOGIN_V2 broadcast; with nothing stored, the login prompt is shown instead.
     */
    private void tryLogin()
    {
        if(LocalUtil.isNetworkAvailable(mContext))
        {
            loginEmail = checkLogin.getStoredLoginEmail(mContext);
            loginPassword = checkLogin.getStoredLoginPassword(mContext);
            qrCode = checkLogin.getStoredQRCode(mContext);
            directLoginCode = checkLogin.getStoredLoginCode(mContext);

            if(directLoginCode != null && !directLoginCode.equals(""))
            {
                checkLogin.processLogin("","","",directLoginCode,mContext);
            }
            else if (qrCode != null && !qrCode.equals(""))
            {
                checkLogin.processLogin(loginEmail,loginPassword,qrCode,"",mContext);
            }
            else
            {
                // Only null is tested here, so an email and password that are both empty strings
                // still lead to a login call.
                if(loginEmail != null && loginPassword != null)
                {
                    checkLogin.processLogin(loginEmail,loginPassword,"","",mContext);
                }
                else
                {
                    progressBar.setVisibility(View.GONE);
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            // Without a network the spinner is hidden and a toast is shown, but the login prompt
            // is not.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(mContext,mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Picks between cache and network from the stored last-update time for this event. For
     * example, a time stored 90 minutes ago gives 5,400,000 ms, above 3,600,000, so
     * attachData(true) fetches; one stored 20 minutes ago gives 1,200,000 ms and the database copy
     * is shown. A missing row or an unparsable time is also treated as stale.
     */
    private  void getUpdate()
    {
        SponsorDBAdapter_v2 sponsorDBAdapter = new SponsorDBAdapter_v2(mContext);
        sponsorDBAdapter.open();
        Cursor sponsorUpdateObj = sponsorDBAdapter.getSponsorUpdateByEventId(eventId);

        if(sponsorUpdateObj.moveToFirst())
        {
            String updateDateTimeTemp  = sponsorUpdateObj.getString(SponsorDBAdapter_v2.COL_SPONSOR_UPDATE_LAST_UPDATE);

            // This is the same pattern and default locale that storeSponsor writes with, so the
            // stored text parses back as device local time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            try
            {
                Date updateTime = simpleDateFormat.parse(updateDateTimeTemp);
                Date now = new Date();
                long milliSecondDifference = now.getTime() - updateTime.getTime();

                if(milliSecondDifference > oneHourMilisec)
                {

                    attachData(true);
                }
                else
                {

                    attachData(false);
                }


            } catch (ParseException e)
            {

                attachData(true);
            }

        }
        else
        {


            attachData(true);
        }

        // Closed only after attachData returns; getLocalSponsor opens its own adapter instance.
        sponsorUpdateObj.close();
        sponsorDBAdapter.close();
    }


    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        // One call removes both actions, since one receiver instance was registered for both
        // filters.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Handles the login screen result under request code 116. On OK, the prompt is hidden and the
     * returned credentials are submitted, and the outcome arrives as a login broadcast. On cancel,
     * the prompt is shown again. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 116 && resultCode == Activity.RESULT_OK)
        {
            textViewRequestLogin.setVisibility(View.GONE);
            buttonRequestLogin.setVisibility(View.GONE);
            loginEmail = data.getStringExtra("email");
            loginPassword = data.getStringExtra("password");
            qrCode = data.getStringExtra("qr_code");
            directLoginCode = data.getStringExtra("direct_login_key");
            checkLogin.processLogin(loginEmail, loginPassword, qrCode,directLoginCode, mContext);
        }

        else if (requestCode == 116 && resultCode == Activity.RESULT_CANCELED)
        {
            textViewRequestLogin.setVisibility(View.VISIBLE);
            buttonRequestLogin.setVisibility(View.VISIBLE);
        }
    }

    private void setupUI(Bundle savedInstanceState, final Fragment fragment)
    {

        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh ()
            {
                // Before a required login is validated, a pull fetches nothing.
                if (eventMenuObj.isRequiredLogin.equals("1") && !isLoginValidated)
                {
                    onRefreshComplete();
                    return;
                }

                if (LocalUtil.isNetworkAvailable(mContext))
                {
                    // The spinner is turned on before the request; ResponseReceiver calls
                    // onRefreshComplete first on every broadcast, so it stops whatever the reply
                    // holds.
                    swipeRefreshLayout.setRefreshing(true);
                    getInternetSponsor();
                }
                else
                {
                    onRefreshComplete();

                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();

                }


            }
        });

        //Set text
        textViewRequestLogin.setText(mContext.getString(R.string.request_login));
        buttonRequestLogin.setText(mContext.getString(R.string.login));

        buttonRequestLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the login screen through CheckLogin with this event's id and theme colour.
                checkLogin.openLoginActivity(getActivity(),fragment,mContext,eventId, EventDetailActivity.themeColor, 104);
            }
        });

        //config progressbar
        if(!EventDetailActivity.themeColor.equals("null"))
        {
            int colorR_1 =Color.parseColor(EventDetailActivity.themeColor);

            progressBar.getIndeterminateDrawable().setColorFilter(colorR_1, PorterDuff.Mode.SRC_IN);
        }
        else
        {
            int colorR_2 =ContextCompat.getColor(mContext, R.color.base_color);

            progressBar.getIndeterminateDrawable().setColorFilter(colorR_2, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Returns true only when result.email_validated is "1" and attended_events holds an entry
     * whose id equals eventId with is_deleted "0". Example: with entries for events "7" and "9"
     * and eventId "9", the second entry must have is_deleted "0". A malformed entry is skipped on
     * its own, while a missing top-level field makes the result false. The spinner is hidden on
     * every exit because no JSONException escapes the try blocks.
     */
    private boolean validateData(JSONObject returnObj)
    {
        boolean isValidated = false;
        progressBar.setVisibility(View.VISIBLE);
        String attendeeId = "";
        String attendeeCode = "";
        String attendeeTypeFunction = "";
        String email_Validated= "0";
        String attendeeName = "";
        String attendeeEmail = "";

        try
        {
            JSONObject resultObj = returnObj.getJSONObject("result");
            email_Validated = resultObj.getString("email_validated");

            if(email_Validated.equals("1"))
            {
                attendeeId = resultObj.getString("id");
                attendeeName = resultObj.getString("display_name");
                attendeeEmail = resultObj.getString("email");
                attendeeCode = resultObj.getString("code");
                String attribute = resultObj.getString("attribute");

                try
                {
                    JSONArray attended_events  = resultObj.getJSONArray("attended_events");

                    for(int i = 0; i < attended_events.length(); i++)
                    {
                        try
                        {
                            JSONObject thisEvent = attended_events.getJSONObject(i);

                            if(thisEvent.getString("id").equals(eventId))
                            {
                                if(thisEvent.getString("is_deleted").equals("0"))
                                {
                                    attendeeId = thisEvent.getString("attendee_id");
                                    attendeeTypeFunction = thisEvent.getString("attendee_type_function");
                                    // Credentials are saved only once this event is confirmed,
                                    // with attendeeCode passed as the third value.
                                    checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail,loginPassword, attendeeCode,directLoginCode,mContext);
                                    isValidated = true;
                                    // Stops at the first matching entry that is not deleted.
                                    break;
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }


            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        progressBar.setVisibility(View.GONE);
        return isValidated;
    }


    private void onRefreshComplete()
    {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }


    /**
     * When isNeedToDoInternetCall is true and a network is up, this only starts the request and
     * returns. The list is built later, when the broadcast reaches storeSponsor, which calls
     * attachData(false). Otherwise the database is read, and an adapter is built if it holds rows;
     * an empty result leaves any earlier adapter in place.
     */
    private void attachData(boolean isNeedToDoInternetCall)
    {
        if(isNeedToDoInternetCall)
        {
            if(LocalUtil.isNetworkAvailable(mContext))
            {
                // the list is attached once the response has been stored
                getInternetSponsor();
                return;
            }
            else
            {
                getLocalSponsor();
            }
        }
        else
        {
            getLocalSponsor();
        }

        if(sponsorObjs.size() > 0)
        {
            //order
            Collections.sort(sponsorObjs, new LocalVariable_V2.sponsorObj.CompareOrder(false));
            Collections.sort(sponsorObjs, new LocalVariable_V2.sponsorObj.CompareTypeOrder(false));

            SponsorAdapterV2 adapterK = new SponsorAdapterV2();
            adapterK.setSponsorObjs(sponsorObjs);
            adapterK.setContext(mContext);
            adapterK.setSelectedEventId(eventId);
            adapterK.setHeaderBackgroundColor(EventDetailActivity.themeColor);
            adapterK.setActivity(getActivity());
            recyclerView.setAdapter(adapterK);
        }

    }

    /**
     * Walks this event's sponsor type rows and, for each one, reads that type's sponsors with a
     * second cursor. The type's order is copied onto every sponsor so the type sort can run on one
     * flat list. Example: type A with order "1" and two sponsors, then type B with order "2" and
     * one sponsor, give three objects, the first two carrying typOrder "1".
     */
    private void getLocalSponsor()
    {
        sponsorObjs = new ArrayList<>();
        SponsorDBAdapter_v2 sponsorDBAdapter = new SponsorDBAdapter_v2(mContext);
        sponsorDBAdapter.open();
        Cursor sponsorType = sponsorDBAdapter.getSponsorTypeRowByEventId(eventId);
        if(sponsorType.moveToFirst())
        {
            do{
                String typid = sponsorType.getString(SponsorDBAdapter_v2.COL_SPONSOR_TYPE_TYPE_ID);
                String typOrder = sponsorType.getString(SponsorDBAdapter_v2.COL_SPONSOR_TYPE_ORDER);

                Cursor sponsors = sponsorDBAdapter.getSponsorRowByEventIdTypeId(eventId,typid);
                if(sponsors.moveToFirst())
                {
                    do {
                        LocalVariable_V2.sponsorObj sponsorObj = new LocalVariable_V2.sponsorObj();
                        sponsorObj.setName(sponsors.getString(SponsorDBAdapter_v2.COL_SPONSOR_NAME));
                        sponsorObj.setDescription(sponsors.getString(SponsorDBAdapter_v2.COL_SPONSOR_DESCRIPTION));
                        sponsorObj.setEventId(eventId);
                        sponsorObj.setImageURL(sponsors.getString(SponsorDBAdapter_v2.COL_SPONSOR_IMAGE));
                        sponsorObj.setOrder(sponsors.getString(SponsorDBAdapter_v2.COL_SPONSOR_ORDER));
                        sponsorObj.setType(sponsors.getString(SponsorDBAdapter_v2.COL_SPONSOR_TYPE));
                        sponsorObj.setTypOrder(typOrder);
                        sponsorObjs.add(sponsorObj);
                    }while (sponsors.moveToNext());
                }
                // Each inner cursor is closed before the next type is read.
                sponsors.close();

            }while (sponsorType.moveToNext());
        }
        sponsorType.close();


        if(sponsorObjs.size() > 0)
        {
            //order
            Collections.sort(sponsorObjs, new LocalVariable_V2.sponsorObj.CompareOrder(false));
            Collections.sort(sponsorObjs, new LocalVariable_V2.sponsorObj.CompareTypeOrder(false));
        }

        sponsorDBAdapter.close();
    }



    /**
     * Only starts the service; the result returns as a GET_SPONSOR local broadcast handled by
     * ResponseReceiver. The menu id and event id travel as extras.
     */
    private void getInternetSponsor()
    {
        Intent intentSponsor = new Intent(mContext, HttpRequestService_v2.class);
        intentSponsor.setAction("getSponsor");
        intentSponsor.putExtra("menu_id",eventMenuObj.id);
        intentSponsor.putExtra("eventId",eventId);
        mContext.startService(intentSponsor);

    }



    /**
     * Replaces this event's sponsor types and sponsors with the response's result array and
     * records the current time as the last update. An empty array leaves the database untouched,
     * timestamp included, so the next getUpdate fetches again. In every case the list is rebuilt
     * from the database afterwards.
     */
    private void storeSponsor(String jsonString)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray jsonArray = jsonObject.getJSONArray("result");
            if(jsonArray.length() > 0)
            {
                SponsorDBAdapter_v2 sponsorDBAdapter = new SponsorDBAdapter_v2(mContext);
                sponsorDBAdapter.open();

                // Both tables are cleared for the event before inserting, so entries dropped from
                // the response disappear locally.
                sponsorDBAdapter.deleteSponsorTYPERowByEventId(eventId);
                sponsorDBAdapter.deleteSponsorRowByEventId(eventId);


                for(int i = 0; i < jsonArray.length(); i++)
                {
                    String eveId = jsonArray.getJSONObject(i).getString("event_id");
                    String typeName = jsonArray.getJSONObject(i).getString("name");
                    // The order falls back to "0" when the field is missing or holds the literal
                    // text "null".
                    String order = "0";
                    try
                    {
                        order = jsonArray.getJSONObject(i).getString("order");
                        if(order.equals("null"))
                        {
                            order = "0";
                        }
                    }
                    catch (JSONException d)
                    {

                    }

                    String sposnotObjTypid = jsonArray.getJSONObject(i).getString("id");

                    sponsorDBAdapter.insertSponsorTypeRow(typeName,eveId,order,sposnotObjTypid);


                    try
                    {

                        // "parameter" holds a JSON array encoded as a string and is parsed a
                        // second time. If it or a sponsor field is missing, the remaining sponsors
                        // of this type are skipped, but the type row already inserted stays.
                        String param =jsonArray.getJSONObject(i).getString("parameter");
                        org.json.JSONArray param1 = new org.json.JSONArray(param);

                        for(int f = 0; f < param1.length(); f++)
                        {
                            String sponsorName = param1.getJSONObject(f).getString("name");
                            String sponsorImageURL = param1.getJSONObject(f).getString("url");
                            String sponsorContent = param1.getJSONObject(f).getString("content");
                            String sponsorOrder = param1.getJSONObject(f).getString("order");

                            sponsorDBAdapter.insertSponsorRow(sponsorName,eveId,sponsorImageURL,sponsorContent,sponsorOrder, typeName, sposnotObjTypid);
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }


                }

                // This is the format getUpdate parses when it checks freshness.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentDateAndTime = sdf.format(new Date());

                Cursor sponsorUpdateObj = sponsorDBAdapter.getSponsorUpdateByEventId(eventId);

                // Each event keeps one update row, which is updated in place when present and
                // inserted otherwise.
                if(sponsorUpdateObj.moveToFirst())
                {
                    long updateId = sponsorUpdateObj.getLong(SponsorDBAdapter_v2.COL_SPONSOR_UPDATE_ROW_ID);
                    sponsorDBAdapter.updateSponsorUpdateRow(updateId,eventId,currentDateAndTime);
                }
                else
                {
                    sponsorDBAdapter.insertSponsorUpdateRow(eventId,currentDateAndTime);
                }

                sponsorUpdateObj.close();

                sponsorDBAdapter.close();
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Runs even after a JSON error, so whatever the database holds is shown.
        attachData(false);
    }




    private class ResponseReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            // The pull-to-refresh spinner is stopped for every broadcast, login replies included.
            onRefreshComplete();
            if (intent.getAction().equals("com.quaverix.itbasia.GET_SPONSOR"))
            {
                // get the result
                String jsonString = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                // These two literal replies are treated as no network and as a timeout; any other
                // text is parsed as JSON, and a status other than "200" leaves the list unchanged.
                if(jsonString.equals("no_network_available"))
                {
                    Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }
                else if(jsonString.equals("request time out"))
                {
                    Toast.makeText(mContext,mContext.getString(R.string.request_time_out),Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(jsonString);

                        if(jsonObject.getString("status").equals("200"))
                        {
                            storeSponsor(jsonString);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if (intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2"))
            {
                String jsonString = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                // The login spinner is hidden before the reply is parsed, so it is off on every
                // outcome below.
                progressBar.setVisibility(View.GONE);
                try
                {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    //now handle the result
                    if(jsonObject.getString("status").equals("200"))
                    {
                        boolean success = validateData(jsonObject);
                        if(success)
                        {
                            isLoginValidated = true;
                            // getUpdate checks freshness again, so a validated login can show the
                            // cached copy without fetching.
                            getUpdate();
                        }
                        else
                        {
                            textViewRequestLogin.setVisibility(View.VISIBLE);
                            buttonRequestLogin.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // On a status other than "200", the server's "message" is shown, and the
                        // prompt lets the user log in by hand.
                        Toast.makeText(mContext,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);
                    }

                }
                catch (JSONException j)
                {
                    j.printStackTrace();
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
            }
        }
    }



}
