/*
 * Loads one poll's form from the server and sends back the user's answers, using the form views,
 * question list and buttons inherited from EngagementDetailFragment. loadForm scans the local poll
 * table for the row whose id matches pollingId to get the title and access code, then starts
 * HttpRequestService_v2 with checkPollingCode. Replies reach onReply under the two actions that
 * replyActions returns. A form reply goes to showFields, which builds one Question per field and
 * records formId. submitForm relies on that state: it reads questions and formId, so it only sends
 * a meaningful form after showFields has run.
 */
package com.quaverix.isi.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.PollingDBAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers one poll of the list. The v1 server only lists polls (with their access code), so the
 * form comes from checkPollingCode with that code and the answers go back with submitPolling, in
 * the form envelope the v2 poll screen uses. Built on EngagementDetailFragment's form.
 */
public class PollingDetailFragment extends EngagementDetailFragment {

    /**
     * Reply action for the form request; onReply treats every action other than SUBMIT as this
     * one.
     */
    private static final String CHECK_CODE = "com.quaverix.itbasia.CHECK_POLLING_QUESTION_CODE";
    private static final String SUBMIT = "com.quaverix.itbasia.SUBMIT_POLLING";

    /**
     * formId stays null until showFields parses a form, and submitForm sends it as form_id.
     */
    private String selectedEventId, pollingId, formId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids come from the arguments, so the fragment must be created with a Bundle or this
        // line throws.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        pollingId = getArguments().getString("polling_id");
    }

    @Override
    String[] replyActions() {
        return new String[]{CHECK_CODE, SUBMIT};
    }

    /**
     * Shows the poll's title from the local poll list and asks the server for its questions.
     */
    @Override
    void loadForm() {
        // Stays hidden unless showFields ends up with at least one question.
        submitButton.hide();
        String accessCode = null;
        PollingDBAdapter pollingDB = new PollingDBAdapter(mContext);
        pollingDB.open();
        Cursor c = pollingDB.getPollingByEventId(selectedEventId);
        // Every matching row calls addTitle and overwrites accessCode, so with duplicate ids the
        // last row's code is the one sent.
        if (c.moveToFirst()) {
            do {
                // Columns: 1 id, 2 title, 7 access code.
                if (c.getString(1).equals(pollingId)) {
                    addTitle(c.getString(2));
                    accessCode = c.getString(7);
                }
            } while (c.moveToNext());
        }
        c.close();
        pollingDB.close();

        // Two outcomes with no request: with no matching poll only the empty view shows; with a
        // poll but no network the empty view shows plus a no_network toast.
        if (accessCode == null || !LocalUtil.isNetworkAvailable(mContext)) {
            emptyTextView.setVisibility(View.VISIBLE);
            if (accessCode != null) {
                Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("checkPollingCode");
        intent.putExtra("eventId", selectedEventId);
        intent.putExtra("code", accessCode);
        intent.putExtra("userId", selectedAttendeeId);
        mContext.startService(intent);
        // Hidden again at the start of onReply, whichever action replies.
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    void onReply(String action, Intent intent) {
        progressView.setVisibility(View.GONE);
        String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
        try {
            JSONObject reply = new JSONObject(result);
            // optString turns a numeric status into text too, so both 200 and "200" count as
            // success.
            boolean ok = reply.optString("status").equals("200");
            // A submit reply always goes to submitted, with the flag saying whether it succeeded.
            if (action.equals(SUBMIT)) {
                submitted(ok);
            } else if (ok) {
                // getJSONObject throws if "result" is missing, which lands in the catch and shows
                // the time-out toast.
                showFields(reply.getJSONObject("result"));
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, reply.optString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Also the plain failure replies ("no_network_available", "request time out").
            Toast.makeText(mContext, R.string.request_time_out, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fields (JSON text) carry their label, required flag and choices in a "parameter" JSON text.
     */
    private void showFields(JSONObject poll) throws JSONException {
        formId = poll.getString("id");
        // The "fields" value is JSON text, not an array, so it is parsed again here.
        JSONArray fields = new JSONArray(poll.getString("fields"));
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            // A field with no "parameter" gets "{}", giving an empty label, required false and no
            // choices.
            JSONObject parameter = new JSONObject(field.optString("parameter", "{}"));
            Question q = new Question();
            q.source = field;
            q.id = field.getString("id");
            q.title = parameter.optString("label");
            // Only the text "true" marks a field required; optString also turns a boolean true
            // into "true".
            q.required = parameter.optString("required").equals("true");
            // Any type not listed, for example "text" or "select", falls to TEXT.
            switch (field.getString("type")) {
                case "checkbox-group":
                    q.type = CHECKBOX;
                    break;
                case "radio-group":
                    q.type = RADIO;
                    break;
                case "paragraph":
                    q.type = INFO;
                    break;
                default:
                    q.type = TEXT;
            }
            JSONArray values = parameter.optJSONArray("values");
            // Option keys are list positions as text: three values give keys "0", "1" and "2",
            // each paired with its label.
            for (int v = 0; values != null && v < values.length(); v++) {
                q.optionKeys.add(String.valueOf(v));
                q.optionLabels.add(values.getJSONObject(v).optString("label"));
            }
            addQuestion(q);
        }
        // A poll with no fields leaves the submit button hidden and shows the empty view.
        if (questions.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            submitButton.show();
        }
    }

    /**
     * {"json":[{form_id, user_id, form_fields:[{type, name, field_type_id, value, field_id}]}]};
     * a choice field's value is its chosen labels joined with ",".
     */
    @Override
    void submitForm() {
        try {
            JSONArray formFields = new JSONArray();
            for (Question q : questions) {
                // INFO paragraphs have no answer and are left out of form_fields.
                if (q.type.equals(INFO)) {
                    continue;
                }
                JSONObject answer = answer(q);
                // An optional question with no answer is still sent, with an empty value.
                if (answer == null && q.required) {
                    Toast.makeText(mContext, R.string.finish_compulsory_question, Toast.LENGTH_SHORT).show();
                    return;
                }
                StringBuilder value = new StringBuilder();
                // Values are joined in the order names() returns them, e.g. {"0":"Red","2":"Blue"}
                // gives "Red,Blue".
                for (int i = 0; answer != null && i < answer.names().length(); i++) {
                    value.append(i > 0 ? "," : "").append(answer.getString(answer.names().getString(i)));
                }
                // Question keeps only the raw field, so the field name is read from its parameter
                // text again.
                JSONObject parameter = new JSONObject(q.source.optString("parameter", "{}"));
                formFields.put(new JSONObject().put("type", q.source.getString("type")).put("name", parameter.optString("name"))
                        .put("field_type_id", q.source.optString("field_type_id")).put("value", value.toString()).put("field_id", q.id));
            }
            JSONObject form = new JSONObject().put("form_id", formId).put("user_id", selectedAttendeeId).put("form_fields", formFields);
            Intent intent = new Intent(mContext, HttpRequestService_v2.class);
            intent.setAction("submitPolling");
            // The whole envelope goes to the service as one JSON string in the "object" extra.
            intent.putExtra("object", new JSONObject().put("json", new JSONArray().put(form)).toString());
            mContext.startService(intent);
            progressView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            // A JSON error is only logged: no request is sent and the progress view stays hidden.
            e.printStackTrace();
        }
    }
}
