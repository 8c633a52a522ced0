/*
 * Shows a survey fetched from a server and sends back the user's answers. onCreate registers
 * ResponseReceiver for the GET_SURVEY and SUBMIT_SURVEY broadcasts and opens the event database.
 * onCreateView reads the attendee id, then getSurvey asks HttpRequestService for the survey. When
 * the GET_SURVEY reply arrives, the receiver builds one card per checkbox, radio or one-line-text
 * question and records each in surveyQuestionObjs. A tap on the submit button makes
 * getSurveyResult find each answer view again by tag, build a JSON string keyed by question id and
 * pass it to submitSurvey; its SUBMIT_SURVEY reply shows a toast and, on success, pops the
 * fragment.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.storage.EventDBAdapter;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state is set in a fixed order: onCreate reads ids and opens eventDB, onCreateView needs
 * eventDB for the attendee id, and the receiver fills surveyQuestionObjs before the submit button
 * can be used.
 */
public class SurveyFragment extends Fragment {
    /**
     * Keys read from each element of the "question" array in the GET_SURVEY response.
     */
    private final String questionTitle = "title";
    private final String questionType = "type";
    private final String questionId = "id";
    private final String questionPlaceHolder = "place_holder";
    private final String questionOptions = "options";

    /**
     * Values of the question "type" key. Only checkbox, radiobutton and 1linetext are matched by
     * the switches below; a question of any other type gets no view and is left out of
     * surveyQuestionObjs, so it is also left out of the submitted result.
     */
    private final String questionTypeCheckBox = "checkbox";
    private final String questionTypeRadioButton = "radiobutton";
    private final String questionType1LineText = "1linetext";
    private final String questionTypeParagraph = "paragraph";
    private final String questionTypeNumber = "number";
    private final String questionTypeRadioButtonWithTextImage = "textimageblockwithradiobutton";
    private final String questionTypeTextImageBlock = "textimageblock";

    /**
     * Taken from the fragment arguments and sent with both the get and the submit request.
     */
    private String selectedSurveyType;
    /**
     * Sent as the survey id when answers are submitted; the id in the GET_SURVEY response is not
     * used for this.
     */
    private String selectedTypeId;
    private String selectedEventId;
    private String selectedEventAttendeeId;
    LinearLayout surveyMainLayout;
    ActionButton submitButton;

    /**
     * Replaced with a new list on each GET_SURVEY broadcast and read by getSurveyResult. It stays
     * null until the first such broadcast, but the submit button is shown only once a survey has
     * loaded.
     */
    private ArrayList<LocalVariable.surveyQuestionObj> surveyQuestionObjs;

    /**
     * One receiver instance serves both filters, and onReceive tells the two actions apart.
     */
    IntentFilter mStatusIntentFilter, mSubmitIntentFilter;
    private ResponseReceiver mResponseReceiver;

    CircularProgressView surveyProgressView;
    TextView textViewEmptySurveyList;
    Context mContext;

    private final boolean resultSelected = true, resultUnselected = false;

    /**
     * Reset at the start of each submission, so the keys climb across the questions of one
     * submission. If a first submission used keys 1 to 3, a second one starts at 1 again.
     */
    private int ansNumber = 0; // running answer counter, used as the answer keys

    // db
    EventDBAdapter eventDB;

    /**
     * Runs before onCreateView, so the receiver is registered and the database is open before
     * getSurvey starts the request. getArguments must hold the two ids read below, because the
     * bundle is used without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base context is kept for the whole fragment life, so the unregister in onDestroy
        // uses the same LocalBroadcastManager instance as the register below.
        mContext = getActivity().getBaseContext();
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        selectedSurveyType = bundle.getString("action_type");
        selectedTypeId = bundle.getString("com.quaverix.event.selectedTypeId");

        // The same string resource names both the preferences file and the key, and a missing
        // value gives the empty string as the event id.
        SharedPreferences shareGPPrefs = mContext.getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = shareGPPrefs.getString(
                getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // --creating & registering broadcast receiver to receive data from http request
        mStatusIntentFilter = new IntentFilter(
                "com.quaverix.itbasia.GET_SURVEY");
        mSubmitIntentFilter = new IntentFilter(
                "com.quaverix.itbasia.SUBMIT_SURVEY");
        mResponseReceiver = new ResponseReceiver();
        // Registered here and unregistered in onDestroy, so replies still reach the fragment while
        // its view is being rebuilt.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mSubmitIntentFilter);

        // eventDB must be open before onCreateView queries it; closeDB in onDestroy ends this
        // ownership.
        openDB();

    }

    /**
     * Builds the empty screen: submit button hidden, progress spinner running and the empty-list
     * text ready. It then starts the survey request, whose reply fills surveyMainLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.survey_fragment,
                container, false);

        surveyMainLayout = (LinearLayout) rootView.findViewById(R.id.survey_main_layout);
        submitButton = (ActionButton) rootView.findViewById(R.id.button_survey_send);
        submitButton.setButtonColor(ContextCompat.getColor(mContext,
                R.color.fab_material_deep_purple_500));
        submitButton.setButtonColorPressed(ContextCompat.getColor(mContext,
                R.color.fab_material_deep_purple_900));
        submitButton.setImageResource(R.drawable.survey_submit);
        // The button stays hidden until a survey loads with code 200, so getSurveyResult never
        // runs without a question list.
        submitButton.hide();
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               // rootView is passed so getSurveyResult can find each answer view by its tag inside
               // this fragment's layout.
               getSurveyResult(rootView);
            }
        });

        // get attendee Id from db (column 10 of the event row)
        Cursor attendeeCursor = eventDB.getRowByEventId(selectedEventId);
        // Read now because every later submit passes this value to submitSurvey.
        selectedEventAttendeeId = attendeeCursor.getString(10);
        attendeeCursor.close();

        // progress view
        surveyProgressView = (CircularProgressView) rootView
                .findViewById(R.id.survey_progress_view);
        // The string "null" means no theme colour is set. Any other value must be a colour string
        // that Color.parseColor accepts, or it throws IllegalArgumentException here.
        if (!EventDetailActivity.themeColor.equals("null")) {
            surveyProgressView.setColor(Color
                    .parseColor(EventDetailActivity.themeColor));
        }
        surveyProgressView.startAnimation();
        surveyProgressView.setVisibility(View.VISIBLE);

        // textview
        textViewEmptySurveyList = (TextView) rootView
                .findViewById(R.id.empty_survey_list_tv);
        // Only the text is set here; the receiver makes this view visible when the survey cannot
        // be shown.
        textViewEmptySurveyList.setText(mContext
                .getString(R.string.empty_survey_list));

        getSurvey();

        return rootView;
    }

    private void openDB(){
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB(){
        eventDB.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mResponseReceiver);
        closeDB();
    }

    /**
     * Starts the fetch in HttpRequestService with the event id and survey type. The receiver
     * registered in onCreate handles the broadcast that carries the response.
     */
    private void getSurvey(){
        Intent httpRequestIntent = new Intent(mContext, HttpRequestService.class);
        httpRequestIntent.setAction("com.quaverix.event.get_survey_request");
        httpRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        httpRequestIntent.putExtra("com.quaverix.event.typeOfSurvey",selectedSurveyType);
        mContext.startService(httpRequestIntent);
    }

    /**
     * Hands the answer string and ids to HttpRequestService. The outcome comes back as the
     * SUBMIT_SURVEY broadcast and is handled in ResponseReceiver.
     */
    private void submitSurvey(String result, String surveyType, String attendeeId, String surveyId){
        Intent httpRequestIntent = new Intent(mContext, HttpRequestService.class);
        httpRequestIntent.setAction("submit_event_survey");
        httpRequestIntent.putExtra("com.quaverix.event.selectedAttendeeId", attendeeId);
        httpRequestIntent.putExtra("com.quaverix.event.typeOfSurvey",surveyType);
        httpRequestIntent.putExtra("com.quaverix.event.selectedSurveyId",surveyId);
        httpRequestIntent.putExtra("com.quaverix.event.selectedSurveyResult",result);

        mContext.startService(httpRequestIntent);
    }

    /**
     * Full width and content height; compat padding keeps room for the card shadow on all API
     * levels.
     */
    private CardView createCardView() {
        CardView cv = new CardView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cv.setLayoutParams(layoutParams);
        cv.setUseCompatPadding(true);

        return cv;
    }

    /**
     * Grey body text with a 5 pixel bottom margin; used for the survey description.
     */
    private TextView createTextView(String text) {
        TextView tv = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 5);
        tv.setLayoutParams(layoutParams);
        tv.setText(text);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.grey));

        return tv;
    }

    /**
     * Bold black text with a 10 pixel bottom margin; used for survey and question titles.
     */
    private TextView createTitleTextView(String text) {
        TextView tv = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 10);
        tv.setLayoutParams(layoutParams);
        tv.setText(text);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        tv.setTypeface(null, Typeface.BOLD);

        return tv;
    }

    /**
     * Vertical container with 5 pixel padding that holds one card's title and answer views.
     */
    private LinearLayout createLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(lp);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(5, 5, 5, 5);

        return linearLayout;
    }

    /**
     * The tag qId_i is the only link between this view and getQuestionResultCheckBox, which looks
     * the box up by the same tag when answers are collected.
     */
    private CheckBox createCheckBox(String text, final int i,  final String tag) {
        final CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(text);
        checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        // Green text marks a checked box and grey an unchecked one, so the colour follows every
        // change of state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                } else {
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        checkBox.setTag(tag + "_" + i);

        return checkBox;
    }

    /**
     * Same tag scheme and colour logic as createCheckBox; getQuestionResultRadioBox finds the
     * buttons by these tags.
     */
    private RadioButton createRadioBox(String text, final int i,  final String tag) {
        final RadioButton radioBox = new RadioButton(getActivity());
        radioBox.setText(text);
        radioBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        radioBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    radioBox.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                } else {
                    radioBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        radioBox.setTag(tag + "_" + i);

        return radioBox;
    }

    /**
     * The EditText is tagged with the bare question id, which getQuestionResult1LineText uses to
     * find it again.
     */
    private EditText createEditText(String questionId, String questionPlaceHolder){
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(3);

        // JSONObject.getString turns a JSON null into the text "null", so both that text and the
        // empty string mean that no hint is set.
        if(!questionPlaceHolder.equals("null") && !questionPlaceHolder.equals("")){
            editText.setHint(questionPlaceHolder);
        }
        editText.setTag(questionId);

        return editText;

    }

    /**
     * Adds the header card with the survey title and description. It runs before any question
     * card, so the header sits at the top of surveyMainLayout.
     */
    private void setupSurveyTitleCardView(String surveyTitle, String surveyDesc) {
        // cardView
        CardView cardView = createCardView();

        // linear layout
        LinearLayout linearLayout = createLinearLayout();

        TextView surveyTitleTV = createTitleTextView(surveyTitle);
        TextView surveyDescTV = createTextView(surveyDesc);

        linearLayout.addView(surveyTitleTV);
        linearLayout.addView(surveyDescTV);

        cardView.addView(linearLayout);
        surveyMainLayout.addView(cardView);


    }

    /**
     * Builds one card with a title and one CheckBox per option value. The option keys themselves
     * are not shown or sent.
     */
    private void setupCheckBoxQuestion(String qId, String qTitle, String qPlaceHolder, String qType, JSONObject qOption) {
        // cardView
        CardView cardView = createCardView();

        // linearLayout
        LinearLayout linearLayout = createLinearLayout();

        // question title
        TextView questionTitleTV = createTitleTextView(qTitle);

        linearLayout.addView(questionTitleTV);

        // Indexes follow the iterator order and count only the boxes that were added. For options
        // {"a":"Yes","b":"No"} on question q1, the tags are q1_0 and q1_1.
        Iterator<String> keys = qOption.keys();
        int i = 0;
        while( keys.hasNext() ) { // CheckBox
            String key = keys.next();
            try {
                CheckBox checkBox = createCheckBox(qOption.getString(key), i, qId);
                i++;
                linearLayout.addView(checkBox);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cardView.addView(linearLayout);
        surveyMainLayout.addView(cardView);
    }

    /**
     * Same layout as setupCheckBoxQuestion, except the buttons sit in one RadioGroup, so checking
     * one button unchecks the others of that question.
     */
    private void setupRadioBoxQuestion(String qId, String qTitle, String qPlaceHolder, String qType, JSONObject qOption) {
        // cardView
        CardView cardView = createCardView();

        // linearLayout
        LinearLayout linearLayout = createLinearLayout();

        // radio group
        RadioGroup radioGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams params=new RadioGroup.LayoutParams( RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);

        // question title
        TextView questionTitleTV = createTitleTextView(qTitle);
        linearLayout.addView(questionTitleTV);

        Iterator<String> keys = qOption.keys();
        int i = 0;
        // i counts the buttons that were added, giving tags qId_0 onward that match the index loop
        // in getQuestionResultRadioBox.
        while( keys.hasNext() ) { // RadioButton
            String key = keys.next();
            try {
                RadioButton radioBox = createRadioBox(qOption.getString(key), i, qId);
                i++;
                radioGroup.addView(radioBox, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        linearLayout.addView(radioGroup);

        cardView.addView(linearLayout);
        surveyMainLayout.addView(cardView);
    }

    /**
     * Builds one card with a title and a single EditText tagged with qId; the options object is
     * not used for this type.
     */
    private void setup1LineTextQuestion(String qId, String qTitle, String qPlaceHolder, String qType, JSONObject qOption) {
        // cardView
        CardView cardView = createCardView();

        // linearLayout
        LinearLayout linearLayout = createLinearLayout();

        // question title
        TextView questionTitleTV = createTitleTextView(qTitle);
        linearLayout.addView(questionTitleTV);

        // edit text
        linearLayout.addView(createEditText(qId, qPlaceHolder));

        cardView.addView(linearLayout);
        surveyMainLayout.addView(cardView);
    }

    /**
     * Collects the answers from the views built for the survey questions
     * and submits them as a JSON string.
     */

    private void getSurveyResult(View view){
        // With an empty list nothing is submitted and no message is shown.
        if(surveyQuestionObjs.size() > 0){
            String result = "";
            // Restarting the counter at 0 makes the answer keys of one submission run 1, 2, 3
            // across all questions, in list order.
            ansNumber = 0;
            for(int i = 0; i < surveyQuestionObjs.size(); i++){
                String qId = surveyQuestionObjs.get(i).questionId;
                String qType = surveyQuestionObjs.get(i).questionType;
                JSONObject qOption = surveyQuestionObjs.get(i).quetionOption;

                // The JSON empty string literal; it stays as the answer when the question's answer
                // object prints as {}.
                String ansResult = "\"\"";

                // All three branches follow the same steps. For q1 with two boxes checked and q2
                // with the text hi, the result is {"q1":{"1":"Yes","2":"No"},"q2":{"3":"hi"}}.
                switch(qType){
                    case questionTypeCheckBox:
                        JSONObject ansCheckBox = getQuestionResultCheckBox(qId, qType, qOption, view);
                        // An answer object with no entries prints as {}, and this string test
                        // keeps the default "" for that case.
                        if(!ansCheckBox.toString().equals("{}")){
                            ansResult = ansCheckBox.toString();
                        }
                        // The first pair is written without a leading comma, and each later pair
                        // gets one, so the braces added after the loop give valid JSON.
                        if(result.equals("")){
                            result += "\"" + qId + "\":" + ansResult ;
                        } else {
                            result += ",\"" + qId + "\":" + ansResult;
                        }

                        break;

                    case questionTypeRadioButton:
                        JSONObject ansRadioBtn = getQuestionResultRadioBox(qId, qType, qOption, view);
                        if(!ansRadioBtn.toString().equals("{}")){
                            ansResult = ansRadioBtn.toString();
                        }
                        if(result.equals("")){
                            result += "\"" + qId + "\":" + ansResult ;
                        } else {
                            result += ",\"" + qId + "\":" + ansResult;
                        }

                        break;

                    case questionType1LineText:
                        JSONObject ansEditText = getQuestionResult1LineText(qId, qType, qOption, view);
                        if(!ansEditText.toString().equals("{}")){
                            ansResult = ansEditText.toString();
                        }
                        if(result.equals("")){
                            result += "\"" + qId + "\":" + ansResult ;
                        } else {
                            result += ",\"" + qId + "\":" + ansResult;
                        }

                        break;

                }

            }

            // form a json string with no \
            String jsonResult = "{" + result + "}";
            // The survey id sent here is selectedTypeId, which came from the fragment arguments.
            submitSurvey(jsonResult, selectedSurveyType, selectedEventAttendeeId, selectedTypeId);
        }
    }

    /**
     * Checks every index from 0 to the option count minus one and adds one entry per checked box,
     * under a key that is one higher than the key before. This needs a box tagged qId_i for every
     * index.
     */
    private JSONObject getQuestionResultCheckBox(String qId, String qType, JSONObject qOption, View view){
        String ansText = "";
        JSONObject ansGroup = new JSONObject();

        for(int i = 0; i < qOption.length(); i++) { // CheckBox
            CheckBox checkBox = (CheckBox) view.findViewWithTag(qId + "_" + i);
            if(checkBox.isChecked()){
                // The visible option text is sent, not the option key.
                ansText = checkBox.getText().toString();

                // if the answer is checked and apply to the global variable
                // form Json string
                ansNumber++;
                try {
                    // Every key is new because ansNumber rises before each call, so accumulate
                    // stores plain strings here and never arrays.
                    ansGroup.accumulate(String.valueOf(ansNumber), ansText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return ansGroup;
    }

    /**
     * Returns at most one entry, because the loop stops at the first checked button. The counter
     * rises only when a button is checked.
     */
    private JSONObject getQuestionResultRadioBox(String qId, String qType, JSONObject qOption, View view){
        String ansText = "";
        JSONObject ansGroup = new JSONObject();

        for(int i = 0; i < qOption.length(); i++) { // RadioButton
            RadioButton radioButton = (RadioButton) view.findViewWithTag(qId + "_" + i);
            if(radioButton.isChecked()){
                ansText = radioButton.getText().toString();

                // if the answer is checked and apply to the global variable
                // form Json string
                ansNumber++;
                break;
            }
        }
        // This runs even when no button is checked. The answer is then {"n":""} under the current
        // counter, so it never prints as {} and the caller's default is not used.
        try {
            ansGroup.accumulate(String.valueOf(ansNumber), ansText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ansGroup;
    }

    /**
     * The counter rises even for an empty text, so an empty one-line answer still uses up a key.
     * After keys 1 and 2, an empty answer takes 3 and the next answer gets 4.
     */
    private JSONObject getQuestionResult1LineText(String qId, String qType, JSONObject qOption, View view){
        JSONObject ansGroup = new JSONObject();

        EditText editText = (EditText)view.findViewWithTag(qId);
        String ansText =  editText.getText().toString();

        // apply to the global variable
        // form Json string
        ansNumber++;
        // An empty text leaves the object empty, so getSurveyResult writes "" for this question.
        if(!ansText.equals("")){
            try {
                ansGroup.accumulate(String.valueOf(ansNumber), ansText);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return ansGroup;
    }


    /**
     * Receive the http request broadcast
     *
     */
    // ResponseReceiver
    private class ResponseReceiver extends BroadcastReceiver {
        /**
         * Created once in onCreate and used for both registered actions.
         */
        private ResponseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each GET_SURVEY broadcast builds a new question list and adds cards to
            // surveyMainLayout. The progress view is hidden at the end of this branch on every
            // path.
            if(intent.getAction().equals("com.quaverix.itbasia.GET_SURVEY")) { // Get Survey
                surveyQuestionObjs = new ArrayList<LocalVariable.surveyQuestionObj>();

                // Both actions carry the response under the LOGIN_RESULT extra; the two fixed
                // strings below mark network failures, and any other value is parsed as JSON.
                String requestResult = intent
                        .getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                if(!requestResult.equals("no_network_available")){
                    if(!requestResult.equals("request time out")){
                        try {
                            JSONObject jsonObject = new JSONObject(requestResult);
                            String code = jsonObject.getString("code");
                            // The code is compared as text; getString also turns a numeric 200
                            // into "200".
                            if(code.equals("200")){

                                // Json Obj --> internal json Obj
                                JSONObject dataJsonObj = jsonObject.getJSONObject("data");

                                String surveyId = dataJsonObj.getString("id");
                                String surveyTitle = dataJsonObj.getString("title");
                                String surveyDesc = dataJsonObj.getString("description");

                                // setup Survey title and desc
                                setupSurveyTitleCardView(surveyTitle, surveyDesc);
                                // The button is shown only after a successful load, so
                                // getSurveyResult always finds a list.
                                submitButton.setVisibility(View.VISIBLE);
                                submitButton.show();

                                // loop through the JsonArray for question
                                JSONArray questionArr = dataJsonObj.getJSONArray("question");
                                // The cards and list entries are added in array order, which is
                                // the order getSurveyResult uses for keys and ansNumber.
                                if(questionArr.length() > 0){
                                    for(int i = 0; i < questionArr.length(); i++){
                                       // seperate by question type
                                       String qId = questionArr.getJSONObject(i).getString(questionId);
                                       String qTitle = questionArr.getJSONObject(i).getString(questionTitle);
                                       String qPlaceHolder = questionArr.getJSONObject(i).getString(questionPlaceHolder);
                                       String qType = questionArr.getJSONObject(i).getString(questionType);
                                       JSONObject qOptions;
                                        try {
                                            // A missing or malformed options value falls back to
                                            // an empty object, so the question gets a title but no
                                            // choices.
                                            qOptions = questionArr.getJSONObject(i).getJSONObject(questionOptions);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            qOptions = new JSONObject();
                                        }

                                        // A question gets both a view and a list entry, or
                                        // neither, so getSurveyResult only looks up views that
                                        // exist.
                                        switch(qType){
                                            case questionTypeCheckBox:
                                                setupCheckBoxQuestion(qId, qTitle, qPlaceHolder, qType, qOptions);
                                                surveyQuestionObjs.add(new LocalVariable.surveyQuestionObj(qId, qTitle, qPlaceHolder, qType, qOptions));
                                                break;

                                            case questionTypeRadioButton:
                                                setupRadioBoxQuestion(qId, qTitle, qPlaceHolder, qType, qOptions);
                                                surveyQuestionObjs.add(new LocalVariable.surveyQuestionObj(qId, qTitle, qPlaceHolder, qType, qOptions));
                                                break;

                                            case questionType1LineText:
                                                setup1LineTextQuestion(qId, qTitle, qPlaceHolder, qType, qOptions);
                                                surveyQuestionObjs.add(new LocalVariable.surveyQuestionObj(qId, qTitle, qPlaceHolder, qType, qOptions));
                                                break;


                                        }
                                    }
                                }

                            } else {
                                // A non-200 code shows the empty-list text instead of a survey,
                                // and the submit button stays hidden.
                                textViewEmptySurveyList.setText(R.string.empty_survey_list);
                                textViewEmptySurveyList.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            textViewEmptySurveyList.setText(R.string.empty_survey_list);
                            textViewEmptySurveyList.setVisibility(View.VISIBLE);
                        }

                    }else {
                        Toast.makeText(mContext,
                                getString(R.string.request_time_out),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext,
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
                // Runs after success and after each failure, so the spinner always stops once a
                // reply arrives.
                surveyProgressView.setVisibility(View.GONE);
                // --end get survey
            } else if (intent.getAction().equals("com.quaverix.itbasia.SUBMIT_SURVEY")) { // Submit Survey
                // Uses the same extra key and the same two failure strings as the GET_SURVEY
                // branch.
                String serviceResult = intent
                        .getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                // Every outcome produces a message here, including the two failure strings and an
                // unparsable response.
                if(!serviceResult.equals("no_network_available")){
                    if(!serviceResult.equals("request time out")){
                        try {
                            JSONObject jsonObject = new JSONObject(serviceResult);
                            String submitSurveyCode = jsonObject.getString("code");
                            if(submitSurveyCode.equals("200")) {
                                Toast.makeText(
                                        mContext,
                                        getResources().getString(R.string.survey_submitted),
                                        Toast.LENGTH_SHORT).show();

                                // Leaves the survey screen right after a successful submit; a
                                // failed submit keeps the answers on screen so the user can retry.
                                getFragmentManager().popBackStackImmediate();
                            } else {
                                Toast.makeText(
                                        mContext,
                                        getResources().getString(R.string.survey_submission_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            // A reply that is not valid JSON or has no code is reported as a
                            // failed submission, the same as a non-200 code.
                            e1.printStackTrace();
                            Toast.makeText(
                                    mContext,
                                    getResources().getString(R.string.survey_submission_failed),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(mContext,
                                getString(R.string.request_time_out),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext,
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
