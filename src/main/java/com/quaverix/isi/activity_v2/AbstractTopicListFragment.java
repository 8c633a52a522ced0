/*
 * Shows the abstract topics of one event in a RecyclerView, reading them from the local database
 * and fetching them through a background HTTP service when none are stored. attachData reads the
 * table; if it is empty, getAbstractTopicOnline starts HttpRequestService_v2. ResponseReceiver
 * takes the JSON reply, and on status "200" storeAbstractTopic hands it to StorageService_v2
 * through a shared static field. A "store_success" broadcast then makes attachData(false) rebuild
 * the list without fetching again. A login prompt opens the login activity with request code 114,
 * and the login response is checked by validateData before the list is reloaded.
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
import com.quaverix.isi.storage_v2.AbstractDBAdapter_v2;
import com.quaverix.isi.util.CheckLogin;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbstractTopicListFragment extends Fragment {
    RecyclerView recyclerView;
    View rootView;
    protected RecyclerView.LayoutManager mLayoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout manager is chosen.
     */
    final int SPAN_COUNT = 2;
    Context mContext;

    String eventId;

    /**
     * Replaced on every attachData call and filled only with topics whose show-in-mobile flag is
     * "1".
     */
    ArrayList<LocalVariable_V2.abstractTopicObj> abstractTopicObjs;
    private ResponseReceiver mResponseReceiver;
    /**
     * Null until setupUI runs, which falls back to the linear type.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    TextView textViewRequestLogin;
    Button buttonRequestLogin;
    ProgressBar progressBarLogin;

    CheckLogin checkLogin;
    /**
     * Credentials are held here between the login activity result and validateData, which stores
     * them once the event matches.
     */
    String loginEmail, loginPassword, qrCode, directLoginCode;//for back from login activity

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs arguments carrying "eventId" and "object"; a missing eventId becomes
        // the literal string "null".
        eventId=this.getArguments().getString("eventId","null");
        eventMenuObj=(LocalVariable_V2.eventMenuObj)this.getArguments().getSerializable("object");
        mContext=getActivity().getApplicationContext();
        abstractTopicObjs =new ArrayList<>();

        // All three actions go to one receiver, and onReceive tells them apart by the intent
        // action.
        IntentFilter intentFilter=new IntentFilter("com.quaverix.itbasia.GET_ABSTRACT_TOPIC");
        IntentFilter storageFilter=new IntentFilter("com.quaverix.itbasia.STORE.ABSTRACT_TOPIC_V2");
        IntentFilter loginFilter=new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,intentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,storageFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,loginFilter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.abstract_list_topic_fragment,container,false);

        recyclerView=(RecyclerView)rootView.findViewById(R.id.abstract_list_topic_recycle_view);
        progressBar=(ProgressBar) rootView.findViewById(R.id.abstract_loading_progress_bar);
        swipeRefreshLayout=(SwipeRefreshLayout) rootView.findViewById(R.id.abstract_list_topic_swipe_refresh);

        textViewRequestLogin=(TextView) rootView.findViewById(R.id.abstract_fragment_with_tab_request_login_text_view);
        buttonRequestLogin=(Button) rootView.findViewById(R.id.abstract_fragment_with_tab_request_login_button);
        progressBarLogin=(ProgressBar) rootView.findViewById(R.id.abstract_fragment_wit_tab_progressbar);

        // Views must be found before these calls because both touch them; true lets an empty topic
        // table trigger a network fetch.
        setupUI(this);
        attachData(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One unregister call removes the receiver for all three filters registered in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 114 matches the request code that setupUI passes to openLoginActivity. On success the
        // prompt is hidden and the returned credentials are kept in the fields so validateData can
        // store them later.
        if(requestCode==114&&resultCode==Activity.RESULT_OK){
            textViewRequestLogin.setVisibility(View.GONE);
            buttonRequestLogin.setVisibility(View.GONE);
            loginEmail=data.getStringExtra("email");
            loginPassword=data.getStringExtra("password");
            qrCode=data.getStringExtra("qr_code");
            directLoginCode=data.getStringExtra("direct_login_key");
            checkLogin.processLogin(loginEmail,loginPassword,qrCode,directLoginCode,mContext);
        }else if(requestCode==114&&resultCode==Activity.RESULT_CANCELED){
            textViewRequestLogin.setVisibility(View.VISIBLE);
            buttonRequestLogin.setVisibility(View.VISIBLE);
        }
    }

    private void setupUI(final Fragment fragment){
        // Replaced right away by setRecyclerViewLayoutManager below.
        mLayoutManager=new LinearLayoutManager(mContext);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks the network; the receiver clears the refresh
                // indicator on any broadcast it gets.
                getAbstractTopicOnline();
            }
        });

        if(mCurrentLayoutManagerType==null){
            mCurrentLayoutManagerType=LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        // themeColor is a static string, and the literal "null" means no theme, so base_color is
        // used. Otherwise the string must be in a form Color.parseColor accepts, such as
        // "#RRGGBB".
        if(!EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext,R.color.base_color), PorterDuff.Mode.SRC_IN);
        }

        textViewRequestLogin.setText(mContext.getString(R.string.request_login));
        buttonRequestLogin.setText(mContext.getString(R.string.login));
        buttonRequestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 114 ties the login result back to onActivityResult.
                checkLogin.openLoginActivity(getActivity(),fragment,mContext,eventId,EventDetailActivity.themeColor,114);
            }
        });
        if(!EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext,R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Picks one stored credential kind in order: direct login code, then QR code, then email and
     * password. The two codes count as absent when null or empty, while email and password only
     * need to be non-null. With none present, the login prompt is shown.
     */
    private void tryLogin(){
        if(LocalUtil.isNetworkAvailable(mContext)){
            loginEmail=checkLogin.getStoredLoginEmail(mContext);
            loginPassword=checkLogin.getStoredLoginPassword(mContext);
            qrCode=checkLogin.getStoredQRCode(mContext);
            directLoginCode=checkLogin.getStoredLoginCode(mContext);

            if(directLoginCode!=null&&!directLoginCode.equals("")){
                // Empty strings fill the credential slots that are not in use.
                checkLogin.processLogin("","","",directLoginCode,mContext);
            }else if(qrCode!=null&&!qrCode.equals("")){
                checkLogin.processLogin(loginEmail,loginPassword,qrCode,"",mContext);
            }else if(loginEmail!=null&&loginPassword!=null){
                checkLogin.processLogin(loginEmail,loginPassword,"","",mContext);
            }else {
                progressBar.setVisibility(View.GONE);
                textViewRequestLogin.setVisibility(View.VISIBLE);
                buttonRequestLogin.setVisibility(View.VISIBLE);
            }
        }else {
            // Offline, only a toast is shown and the prompt visibility is left as it was.
            Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the first fully visible item across a layout switch. The cast works for both types
     * because GridLayoutManager extends LinearLayoutManager.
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
            // Only two enum values exist, so this branch just repeats the linear choice.
            default:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * getOnline false is passed after a store completes, so a table that is still empty does not
     * start another fetch and storage cycle.
     */
    private void attachData(boolean getOnline){
        abstractTopicObjs=new ArrayList<>();

        AbstractDBAdapter_v2 abstractDBAdapter=new AbstractDBAdapter_v2(mContext);
        abstractDBAdapter.open();
        Cursor cursorAbstractTopic=abstractDBAdapter.getAbstractTopicByEventId(eventId);
        // Empty table with fetching allowed: the list and adapter stay as they are, and the list
        // is rebuilt later by the store broadcast.
        if(cursorAbstractTopic.getCount()==0&&getOnline){
            if(LocalUtil.isNetworkAvailable(mContext)){
                getAbstractTopicOnline();
            }else {
                Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
            cursorAbstractTopic.close();
            abstractDBAdapter.close();
        }else {
            if(cursorAbstractTopic.moveToFirst()){
                do{
                    String itemShow=cursorAbstractTopic.getString(AbstractDBAdapter_v2.COL_ABSTRACT_SHOW_IN_MOBILE);
                    // Only rows whose show-in-mobile column is exactly "1" are listed.
                    if(itemShow.equals("1")){
                        LocalVariable_V2.abstractTopicObj abstractTopicObjDetail=new LocalVariable_V2.abstractTopicObj();
                        String topicId=cursorAbstractTopic.getString(AbstractDBAdapter_v2.COL_ABSTRACT_TOPIC_ID);
                        String topicName=cursorAbstractTopic.getString(AbstractDBAdapter_v2.COL_ABSTRACT_TOPIC_NAME);
                        String topicOrder=cursorAbstractTopic.getString(AbstractDBAdapter_v2.COL_ABSTRACT_TOPIC_ORDER);
                        String topicType=cursorAbstractTopic.getString(AbstractDBAdapter_v2.COL_ABSTRACT_TOPIC_TYPE);
                        abstractTopicObjDetail.setId(topicId);
                        abstractTopicObjDetail.setName(topicName);
                        abstractTopicObjDetail.setOrder(topicOrder);
                        abstractTopicObjDetail.setType(topicType);
                        abstractTopicObjs.add(abstractTopicObjDetail);
                    }
                }while (cursorAbstractTopic.moveToNext());
            }
            cursorAbstractTopic.close();
            abstractDBAdapter.close();
            // With no visible topics, no adapter is set, so any adapter set earlier stays on
            // screen.
            if(abstractTopicObjs.size()>0){
                // Topics are sorted by the CompareOrder comparator before binding, so the display
                // order does not depend on row order in the database.
                Collections.sort(abstractTopicObjs,new LocalVariable_V2.abstractTopicObj.CompareOrder(false));
                AbstractListTopicAdapter abstractListTopicAdapter=new AbstractListTopicAdapter(abstractTopicObjs,eventId,eventMenuObj);
                recyclerView.setAdapter(abstractListTopicAdapter);
            }
        }
    }

    private void getAbstractTopicOnline(){
        progressBar.setVisibility(View.VISIBLE);
        Intent mServiceIntent=new Intent(mContext,HttpRequestService_v2.class);
        // The action string selects the request inside the service; no event id is put on this
        // intent.
        mServiceIntent.setAction("getAbstractTopic");
        mContext.startService(mServiceIntent);
    }

    private void storeAbstractTopic(String listTopicJSon){
        progressBar.setVisibility(View.VISIBLE);
        Intent mServiceIntent=new Intent(mContext,StorageService_v2.class);
        mServiceIntent.setAction("storeAbstractTopic");
        mServiceIntent.putExtra("eventId",eventId);
        // The JSON goes through a static field instead of an intent extra, so the service reads
        // LocalVariable_V2.abstractTopicListResult. A second call before the service reads it
        // replaces the value.
        LocalVariable_V2.abstractTopicListResult=listTopicJSon;
        mContext.startService(mServiceIntent);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast first ends both the loading spinner and the refresh indicator.
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            if(intent.getAction().equals("com.quaverix.itbasia.GET_ABSTRACT_TOPIC")){
                String listTopicJSON=intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject listTopicObject=new JSONObject(listTopicJSON);
                    String statusCode=listTopicObject.getString("status");
                    // Status is compared as the string "200"; any other status shows the server's
                    // message field.
                    if(statusCode.equals("200")){
                        storeAbstractTopic(listTopicJSON);
                    }else {
                        String message=listTopicObject.getString("message");
                        Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException jsonException){
                    Toast.makeText(mContext,mContext.getString(R.string.unknown_error),Toast.LENGTH_SHORT).show();
                }
            }else if(intent.getAction().equals("com.quaverix.itbasia.STORE.ABSTRACT_TOPIC_V2")){
                String storageResult=intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                // Any other storage result leaves the list unchanged.
                if(storageResult.equals("store_success")){
                    attachData(false);
                }
            }else if(intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")){
                String loginResult=intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject loginObject=new JSONObject(loginResult);
                    String loginStatusCode=loginObject.getString("status");
                    if(loginStatusCode.equals("200")){
                        // A valid login reloads with fetching allowed, so an empty table triggers
                        // the topic request.
                        if(validateData(loginObject)){
                            attachData(true);
                        }else {
                            textViewRequestLogin.setVisibility(View.VISIBLE);
                            buttonRequestLogin.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // Failed status: the server message is shown and the prompt returns so the
                        // user can log in again.
                        String message=loginObject.getString("message");
                        Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed login reply also brings the prompt back.
                    e.printStackTrace();
                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns true only when email_validated is "1", the required user fields exist, and
     * attended_events holds an entry whose id equals this fragment's eventId with is_deleted "0".
     * For example, with eventId "12" and entries with ids "7" and "12" (is_deleted "0"), the first
     * is skipped, the second matches, and the loop stops there.
     */
    private boolean validateData(JSONObject loginObject){
        boolean result=false;
        progressBar.setVisibility(View.VISIBLE);
        try {
            JSONObject resultObject=loginObject.getJSONObject("result");
            String emailValidated=resultObject.getString("email_validated");
            if(emailValidated.equals("1")){
                // the remaining fields are read only to require that they are present
                resultObject.getString("id");
                resultObject.getString("display_name");
                resultObject.getString("email");
                String code=resultObject.getString("code");
                resultObject.getString("attribute");

                // A missing or non-array attended_events is caught here, and result stays false.
                try {
                    JSONArray attendedEventJSONArray=resultObject.getJSONArray("attended_events");
                    for(int d=0;d<attendedEventJSONArray.length();d++){
                        // Each entry has its own try, so a malformed entry is skipped and the loop
                        // goes on to the next one.
                        try {
                            JSONObject attendedEventObject=attendedEventJSONArray.getJSONObject(d);
                            // This local eventId hides the field, so the comparison below uses
                            // this.eventId for the fragment's event.
                            String eventId=attendedEventObject.getString("id");
                            String eventIsDeleted=attendedEventObject.getString("is_deleted");
                            if(eventId.equals(this.eventId)&&eventIsDeleted.equals("0")){
                                // These reads only require that the attendee fields are present; a
                                // missing one throws and skips the entry.
                                attendedEventObject.getString("attendee_id");
                                attendedEventObject.getString("attendee_type_function");
                                // The server's code is stored in the QR code slot together with
                                // the credentials kept from the login attempt.
                                checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail,loginPassword,code,directLoginCode,mContext);
                                result=true;
                                break;
                            }
                        }catch (JSONException jsonException){
                            jsonException.printStackTrace();
                        }
                    }
                }catch (JSONException j){
                    j.printStackTrace();
                }
            }
        }catch (JSONException jsonException){
            jsonException.printStackTrace();
        }
        // The spinner shown at the start is hidden again on every path before returning.
        progressBar.setVisibility(View.GONE);
        return result;
    }
}
