/*
 * Builds an answer form for one engagement survey taken from the fragment arguments and sends the
 * answers through HttpRequestService. loadForm turns each survey question into a Question, reads
 * its option keys and labels from the options JSON, and hands it to addQuestion. addQuestion
 * creates the views inside a new card and adds the Question to the questions list. submitForm
 * later reads those same views back through answer. The server reply arrives as a local broadcast,
 * which is registered only between onStart and onStop; onReply hides the spinner and reports the
 * outcome.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.software.shell.fab.ActionButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fills in one engagement survey handed over by EngagementFragment: its questions become check
 * boxes, radio buttons, text fields or read-only blocks on the survey layout, and the answers go
 * to the server with submit_event_survey (type "engagement"), the v1 survey submission. A
 * successful submit returns to the engagement list, which reloads the progress.
 */
public class EngagementDetailFragment extends Fragment {

    /**
     * The four question kinds. loadForm maps the server's type strings onto them, and answer and
     * addQuestion compare against them with equals.
     */
    static final String CHECKBOX = "checkbox", RADIO = "radio", TEXT = "text", INFO = "info";
    /**
     * Keys an option object may carry its label under; an option may also be a plain string.
     */
    private static final String[] OPTION_LABEL_KEYS = {"optionTitle", "optionText", "optionName", "title", "label", "text", "name"};

    /**
     * Application context, used for Toasts, the broadcast manager and starting the service. The
     * views are built with getActivity() instead.
     */
    Context mContext;
    /**
     * Read from the arguments in onCreate and forwarded unchanged with the submission.
     */
    String selectedAttendeeId;
    private LocalVariable.EngagementSurveyObj engagementSurveyObj;

    LinearLayout surveyMainLayout;
    ActionButton submitButton;
    CircularProgressView progressView;
    /**
     * Shown, and the submit button hidden, only when loadForm ends with no questions.
     */
    TextView emptyTextView;
    /**
     * Only addQuestion adds to this list, in card order. submitForm checks compulsory questions in
     * this order and stops at the first unanswered one.
     */
    final ArrayList<Question> questions = new ArrayList<>();

    /**
     * One receiver instance is registered for every action in replyActions. It forwards the action
     * to onReply, which here ignores it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReply(intent.getAction(), intent);
        }
    };

    /**
     * One question: its id, title, kind (CHECKBOX, RADIO, TEXT or INFO), option keys and labels,
     * and the views that hold the answer.
     */
    static class Question {
        /**
         * type always holds one of CHECKBOX, RADIO, TEXT or INFO, as set by loadForm.
         */
        String id, title, type;
        boolean required;
        /**
         * optionKeys and optionLabels are parallel, so index i of one belongs to index i of the
         * other. choices follows the same indices for CHECKBOX and RADIO questions, and stays
         * empty for TEXT and INFO.
         */
        final ArrayList<String> optionKeys = new ArrayList<>();
        final ArrayList<String> optionLabels = new ArrayList<>();
        final ArrayList<CompoundButton> choices = new ArrayList<>();
        /**
         * Set only for TEXT questions, by addQuestion.
         */
        EditText editText;
        /**
         * Poll fields keep their server description here for the submission.
         */
        JSONObject source;
    }

    /**
     * The arguments must carry the survey object, because loadForm dereferences it without a
     * check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        Bundle b = getArguments();
        engagementSurveyObj = (LocalVariable.EngagementSurveyObj) b.getSerializable("selectedEngagementSurveyObj");
        selectedAttendeeId = b.getString("com.quaverix.event.selectedAttendeeId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.survey_fragment, container, false);
        surveyMainLayout = (LinearLayout) rootView.findViewById(R.id.survey_main_layout);
        progressView = (CircularProgressView) rootView.findViewById(R.id.survey_progress_view);
        progressView.setVisibility(View.GONE);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty_survey_list_tv);
        emptyTextView.setText(R.string.empty_survey_list);
        emptyTextView.setVisibility(View.GONE);
        submitButton = (ActionButton) rootView.findViewById(R.id.button_survey_send);
        submitButton.setImageResource(R.drawable.survey_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        // This must run after the views above are found, because loadForm adds cards to
        // surveyMainLayout and may show emptyTextView and hide submitButton.
        loadForm();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop's single unregisterReceiver removes this receiver from every filter it was
        // registered under here.
        for (String action : replyActions()) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    /**
     * Actions whose broadcasts are taken as the submission reply; onStart registers the receiver
     * for each of them.
     */
    String[] replyActions() {
        return new String[]{"com.quaverix.itbasia.SUBMIT_SURVEY"};
    }

    /**
     * Adds the title card first and then one card per question, in the order the survey object
     * lists them.
     */
    void loadForm() {
        addTitle(engagementSurveyObj.surveyTitle);
        for (LocalVariable.EngagementSurveyQuestionObj q : engagementSurveyObj.engagementSurveyQuestionObjs) {
            Question question = new Question();
            question.id = q.questionId;
            question.title = q.questionTitle;
            // Only the exact string "true" makes a question compulsory; "TRUE" or "1" do not.
            question.required = q.questionCompulsory.equals("true");
            switch (q.questionType) {
                case "checkbox":
                    question.type = CHECKBOX;
                    break;
                case "radiobutton":
                // An image block with radio buttons is answered like a plain radio question, e.g.
                // "textimageblockwithradiobutton" becomes RADIO.
                case "textimageblockwithradiobutton":
                    question.type = RADIO;
                    break;
                case "textimageblock":
                    question.type = INFO;
                    break;
                default:
                    // Any other type string, including unknown ones, becomes a free-text field.
                    question.type = TEXT;
            }
            // If the options do not parse, the stack trace is printed and the question is still
            // added with no options. A choice question then shows only its title.
            try {
                // The options were re-ordered by "optionOrder" in EngagementFragment.
                JSONObject options = new JSONObject(q.questionOptions);
                // Keys come in the object's iteration order. That order sets the on-screen order
                // of the options and the index that ties each key to its label and button.
                Iterator<String> keys = options.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    question.optionKeys.add(key);
                    question.optionLabels.add(optionLabel(options, key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            addQuestion(question);
        }
        // With no questions there is nothing to submit, so the submit button is hidden as well.
        if (questions.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            submitButton.hide();
        }
    }

    /**
     * A plain value is returned as its string form, e.g. {"a2":"No"} gives "No". For an object,
     * the first key of OPTION_LABEL_KEYS it has wins, in array order:
     * {"a1":{"name":"y","title":"Yes"}} gives "Yes", because "title" comes before "name". An
     * object with none of those keys, e.g. {"a3":{"id":5}}, falls back to the key "a3".
     */
    private static String optionLabel(JSONObject options, String key) {
        JSONObject option = options.optJSONObject(key);
        if (option == null) {
            return options.optString(key);
        }
        for (String labelKey : OPTION_LABEL_KEYS) {
            if (option.has(labelKey)) {
                return option.optString(labelKey);
            }
        }
        return key;
    }

    /**
     * Result object {"<question id>": answer object or ""}, sent once every compulsory question is
     * answered.
     */
    void submitForm() {
        JSONObject result = new JSONObject();
        try {
            // A compulsory question with no answer shows a Toast and returns before the request is
            // built, so nothing is sent and the spinner stays hidden.
            for (Question q : questions) {
                JSONObject answer = answer(q);
                if (answer == null && q.required) {
                    Toast.makeText(mContext, R.string.finish_compulsory_question, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Unanswered optional questions are still included as "", so each question id
                // appears, e.g. {"q1":{"k2":"Blue"},"q2":""}. Questions that share an id overwrite
                // each other, and the later one wins.
                result.put(q.id, answer == null ? "" : answer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("submit_event_survey");
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        intent.putExtra("com.quaverix.event.typeOfSurvey", "engagement");
        intent.putExtra("com.quaverix.event.selectedSurveyId", engagementSurveyObj.surveyId);
        intent.putExtra("com.quaverix.event.selectedSurveyResult", result.toString());
        mContext.startService(intent);
        // The spinner stays visible until a reply broadcast reaches onReply.
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * The reply JSON is read from the extra named LOGIN_RESULT. Text that is not JSON ends in the
     * failure Toast.
     */
    void onReply(String action, Intent intent) {
        progressView.setVisibility(View.GONE);
        try {
            JSONObject reply = new JSONObject(intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT"));
            // Success requires "code" to read "200". optString also turns a numeric 200 into
            // "200".
            submitted(reply.optString("code").equals("200"));
        } catch (JSONException e) {
            Toast.makeText(mContext, R.string.survey_submission_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Toast is shown in both cases. The back stack is popped only on success while the
     * fragment is resumed, because the fragment manager rejects back-stack changes after state has
     * been saved.
     */
    void submitted(boolean ok) {
        Toast.makeText(mContext, ok ? R.string.survey_submitted : R.string.survey_submission_failed, Toast.LENGTH_SHORT).show();
        if (ok && isResumed()) {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * The answer as an object: chosen options by key, the typed text under "1", or every option
     * of a read-only block (so the block counts as done). Null when nothing was chosen or typed.
     */
    static JSONObject answer(Question q) throws JSONException {
        JSONObject answer = new JSONObject();
        if (q.type.equals(TEXT)) {
            // Trimming makes whitespace-only input count as unanswered. For example, "  hi " is
            // stored as {"1":"hi"}.
            String text = q.editText.getText().toString().trim();
            if (!text.isEmpty()) {
                answer.put("1", text);
            }
        } else {
            for (int i = 0; i < q.optionKeys.size(); i++) {
                // Index i of choices matches option i, because addQuestion creates one button per
                // label in the same order. For example, keys [k1,k2,k3] with the first and third
                // checked give {"k1":"Red","k3":"Green"}. An INFO block takes every option whether
                // checked or not.
                if (q.type.equals(INFO) || q.choices.get(i).isChecked()) {
                    answer.put(q.optionKeys.get(i), q.optionLabels.get(i));
                }
            }
        }
        // An INFO block with no options also comes out null, so it blocks submission if
        // compulsory.
        return answer.length() > 0 ? answer : null;
    }

    /**
     * Each card holds exactly one vertical LinearLayout as child 0, which addTitle and addQuestion
     * fetch with getChildAt(0). The padding of 16 is in pixels.
     */
    private CardView addCard() {
        CardView cardView = new CardView(getActivity());
        cardView.setUseCompatPadding(true);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(16, 16, 16, 16);
        cardView.addView(linearLayout);
        surveyMainLayout.addView(cardView);
        return cardView;
    }

    /**
     * The survey title goes in its own bold card above the questions.
     */
    void addTitle(String title) {
        TextView tv = new TextView(getActivity());
        tv.setText(title);
        tv.setTypeface(null, Typeface.BOLD);
        ((LinearLayout) addCard().getChildAt(0)).addView(tv);
    }

    /**
     * Compulsory titles get a trailing " *". Radio buttons are placed in a RadioGroup so that only
     * one can be checked, while check boxes go straight into the card layout.
     */
    void addQuestion(Question q) {
        LinearLayout layout = (LinearLayout) addCard().getChildAt(0);
        TextView title = new TextView(getActivity());
        title.setText(q.required ? q.title + " *" : q.title);
        title.setTypeface(null, Typeface.BOLD);
        layout.addView(title);
        if (q.type.equals(TEXT)) {
            q.editText = new EditText(getActivity());
            layout.addView(q.editText);
        } else if (q.type.equals(INFO)) {
            for (String label : q.optionLabels) {
                TextView tv = new TextView(getActivity());
                tv.setText(label);
                layout.addView(tv);
            }
        } else {
            ViewGroup group = q.type.equals(RADIO) ? new RadioGroup(getActivity()) : layout;
            for (String label : q.optionLabels) {
                CompoundButton button = q.type.equals(RADIO) ? new RadioButton(getActivity()) : new CheckBox(getActivity());
                button.setText(label);
                q.choices.add(button);
                group.addView(button);
            }
            // For check boxes, group is the card layout itself and already holds the buttons, so
            // only a RadioGroup is added here.
            if (group != layout) {
                layout.addView(group);
            }
        }
        // Registering here keeps the questions list in the same order as the cards.
        questions.add(q);
    }
}
