/*
 * Shows the live questions of one event and lets the user post a new one. Reads event id,
 * attendee, code and topic id from the arguments, then starts HttpRequestService_v2 with an action
 * to fetch or post. Listens for the GET_LIVE_QUESTION local broadcast, whose JSON result is parsed
 * into a new list and shown through a new adapter. A fetch runs when the view is created and then
 * every 10 seconds through a Handler. The receiver is registered in onCreate, and both it and the
 * poll are stopped in onDestroy.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.LocalVariable_V2.attendeeDetailObj;
import com.quaverix.isi.LocalVariable_V2.liveQuestionObj;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveQuestionDetailFragment extends Fragment {
    /**
     * Application context, used to start the service, register the receiver and show Toasts. The
     * dialog uses getActivity instead because it needs an activity window.
     */
    Context mContext;
    View rootView;

    String eventId;
    /**
     * May be absent from the arguments; both userId reads are wrapped so that this case sends the
     * text "null".
     */
    attendeeDetailObj attendeeDetailObj;
    String keyInCode;
    String topicId;

    //UI
    RecyclerView recyclerView;
    FloatingActionButton floatingActionButton;
    TextView textViewEmptyQuestion;

    //Adapter
    ArrayList<liveQuestionObj> liveQuestionObjs;

    ResponseReceiver mResponseReceiver;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Null until setupUI first runs; a later setupUI keeps the type already chosen.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    final String KEY_LAYOUT_MANAGER = "layoutManager";
    final int SPAN_COUNT = 2;
    boolean isFirstTime;
    Runnable refreshRunnable;
    Handler refreshHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        // The creator of the fragment must supply arguments with the keys eventId,
        // selectedAttendeeDetail, code and topic_id.
        eventId = getArguments().getString("eventId");
        attendeeDetailObj = (LocalVariable_V2.attendeeDetailObj) getArguments().getSerializable("selectedAttendeeDetail");
        keyInCode = getArguments().getString("code");
        topicId = getArguments().getString("topic_id");

        mResponseReceiver = new ResponseReceiver();
        // Registered in onCreate rather than onCreateView so results keep arriving for the
        // fragment's whole life; onDestroy is the only place it is unregistered.
        IntentFilter localIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_LIVE_QUESTION");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, localIntentFilter);
        isFirstTime = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.live_question_detail_fragment_v2, container, false);

        recyclerView = rootView.findViewById(R.id.live_question_detail_recycle_view);
        textViewEmptyQuestion = rootView.findViewById(R.id.live_question_detail_empty_text_view);
        floatingActionButton = rootView.findViewById(R.id.live_question_add_new_question);


        // setupUI gives the RecyclerView its layout manager and the button its tint and click
        // handler. getData then sends the first fetch, before the 10-second poll starts.
        setupUI();
        getData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Polls every 10000 ms. The network is checked first so an offline poll stays silent,
        // because getData alone would show a Toast every 10 seconds. The runnable reschedules
        // itself even when offline and stops in onDestroy or when the view is created again.
        if (refreshHandler != null) refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (LocalUtil.isNetworkAvailable(mContext)){
                    isFirstTime = false;
                    getData();
                }
                refreshHandler.postDelayed(this, 10000);
            }
        };
        refreshHandler.postDelayed(refreshRunnable, 10000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        // Removing the callbacks stops the self-rescheduling runnable; without this the Handler
        // would keep calling getData after the fragment is destroyed.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    private void getData(){
        // Nothing is returned here; the list is only rebuilt when ResponseReceiver gets a
        // GET_LIVE_QUESTION broadcast.
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent i = new Intent(mContext, HttpRequestService_v2.class);
            i.setAction("getLiveQuestion");
            i.putExtra("eventId", eventId);
            i.putExtra("code", keyInCode);
            // If attendeeDetailObj is null, reading userId throws, and the text "null" is sent as
            // userId instead.
            try{
                i.putExtra("userId", attendeeDetailObj.userId);
            }catch (Exception e){
                i.putExtra("userId", "null");
            }
            mContext.startService(i);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * liveQuestionObjs must be non-null here; generateQuestionArray sets it just before calling
     * this.
     */
    private void attachData(){

        // Both branches swap in a fresh adapter, keeping the scroll position. Only the empty-text
        // visibility differs, so an empty result still clears the old rows.
        if (liveQuestionObjs.size()>0){
            textViewEmptyQuestion.setVisibility(View.GONE);
            LiveQuestionDetailAdapter adapter = new LiveQuestionDetailAdapter(liveQuestionObjs);
            recyclerView.swapAdapter(adapter, false);
        }else {
            textViewEmptyQuestion.setVisibility(View.VISIBLE);
            LiveQuestionDetailAdapter adapter = new LiveQuestionDetailAdapter(liveQuestionObjs);
            recyclerView.swapAdapter(adapter, false);
        }
    }

    private void setupUI(){
        mLayoutManager = new LinearLayoutManager(mContext);
        // Keeps the type chosen earlier if setupUI runs again, for example when the view is
        // recreated while the fragment instance survives.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // The text "null" in the shared theme colour selects the app's base colour for the button
        // tint instead of parsing it.
        if (!EventDetailActivity.themeColor.equals("null")){
            floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(EventDetailActivity.themeColor)));
        }else {
            floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.base_color)));
        }

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewQuestionDialog();
            }
        });
    }

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        if (recyclerView.getLayoutManager() != null) {
            // The cast holds for both managers this method installs, since GridLayoutManager
            // extends LinearLayoutManager. On the first call there is no manager yet, so the
            // scroll position stays 0.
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
        // Restores the row that was first fully visible before the manager was replaced.
        recyclerView.scrollToPosition(scrollPosition);
    }
    private void showNewQuestionDialog(){
        isFirstTime = false;
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
        // Inflated with a null parent because the dialog supplies its own container.
        View mView = layoutInflaterAndroid.inflate(R.layout.popup_question_layout, null);
        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
        alertDialogBuilderUserInput.setView(mView);

        final EditText questionTitle = mView.findViewById(R.id.question_title_edit_text);
        final EditText questionData = mView.findViewById(R.id.question_data_edit_text);
        final CheckBox checkBox = mView.findViewById(R.id.question_ask_as_anonymous_check);


        // Not cancelable, so back or an outside tap cannot close it; only OK, which posts, or
        // Cancel dismisses it.
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                // Title and text are passed as typed, empty included. The list is
                                // not reloaded here, so any change reaches it only through a later
                                // getData fetch.
                                postQuestion(questionTitle.getText().toString(), questionData.getText().toString());
                            }
                        })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    private void postQuestion(String questionTitle, String questionDescription){
        if (LocalUtil.isNetworkAvailable(mContext)){
            Intent i = new Intent(mContext, HttpRequestService_v2.class);
            // Unlike getData, this request also carries topic_id, plus name and value, which are
            // the keys later read back as each question's title and text.
            i.setAction("postLiveQuestion");
            i.putExtra("eventId", eventId);
            i.putExtra("code", keyInCode);
            i.putExtra("topic_id", topicId);
            i.putExtra("name", questionTitle);
            i.putExtra("value", questionDescription);
            try{
                i.putExtra("userId", attendeeDetailObj.userId);
            }catch (Exception e){
                i.putExtra("userId", "null");
            }
            mContext.startService(i);
        }else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    private void generateQuestionArray(JSONArray jsonArray){
        try{
            // A new list on each call, so the adapter built from the previous list is left
            // untouched until swapAdapter replaces it. If a JSONException stops the loop, items
            // parsed before it are kept: with three records where the second lacks user_name, only
            // the first is shown.
            liveQuestionObjs = new ArrayList<>();
            if (jsonArray.length()>0){
                for (int i = 0; i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    liveQuestionObj liveQuestionObj = new LocalVariable_V2.liveQuestionObj();
                    liveQuestionObj.setId(jsonObject.getString("id"));
                    liveQuestionObj.setUserId(jsonObject.getString("user_id"));
                    liveQuestionObj.setTopicId(jsonObject.getString("topic_id"));
                    liveQuestionObj.setThreadStatusTypeId(jsonObject.getString("thread_status_type_id"));
                    liveQuestionObj.setName(jsonObject.getString("name"));
                    liveQuestionObj.setValue(jsonObject.getString("value"));
                    liveQuestionObj.setCreateAt(jsonObject.getString("created_at"));
                    liveQuestionObj.setUsername(jsonObject.getString("user_name"));
                    liveQuestionObj.setTotalReply(jsonObject.getString("total_reply"));
                    liveQuestionObj.setLatestReply(jsonObject.getString("total_reply"));

                    liveQuestionObjs.add(liveQuestionObj);
                }
            }
        }catch (JSONException e){

        }
        // Runs even after a parse error, so the screen always shows the newly built, possibly
        // partial, list.
        attachData();
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a status text of "200" with a result array rebuilds the list; any other status
            // leaves the rows and the empty text as they were.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_LIVE_QUESTION")) {
                String data = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                try{
                    JSONObject mainJson = new JSONObject(data);
                    String status = mainJson.getString("status");
                    if (status.equals("200")){
                        try {
                            JSONArray resultArray = mainJson.getJSONArray("result");
                            generateQuestionArray(resultArray);
                        }catch (JSONException e){
                            // A 200 response without a result array shows the empty text but keeps
                            // the current rows.
                            textViewEmptyQuestion.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (JSONException e){
                    // Data that cannot be parsed, or that lacks a status, also shows the empty
                    // text and keeps the current rows.
                    textViewEmptyQuestion.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Selects between a two-column grid and a single column in setRecyclerViewLayoutManager.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
}
