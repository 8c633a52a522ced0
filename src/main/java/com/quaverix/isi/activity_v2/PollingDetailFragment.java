/*
 * Renders a polling form from the fields JSON of a pollingObj, collects the answers and submits
 * them through HttpRequestService_v2, then reacts to the service's reply broadcast. In
 * onCreateView, drawQuestion parses the fields with generatePollingObjField, sorts them and builds
 * one card per field; view tags link each input back to its field. The submit button runs
 * createSubmitData, which reads the inputs by tag in the same sorted order, checks required fields
 * and sends one JSON payload. A QR field is answered on its own: tapping a red-bordered image
 * stores that field's identifiers in instance fields and opens the scanner, and onActivityResult
 * submits the scanned value. ResponseReceiver shows a toast for each reply and pops the back stack
 * when the status is "200".
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.LocalVariable_V2.engagementFormFieldObj;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment reads its arguments in onCreate, so it must be created with a Bundle holding
 * "userId" and a serializable pollingObj under "object". Without them, onCreate throws.
 */
public class PollingDetailFragment extends Fragment {

    /**
     * Used by ResponseReceiver to pop this fragment off the support back stack after a successful
     * submit.
     */
    FragmentActivity activity;

    // Text Field Type Definition
    static final String questionType1LineText = "text";
    /**
     * These strings are compared against each field's type in both drawQuestion and
     * createSubmitData. The two switches must map every type to the same case number, or answers
     * are read from the wrong kind of view.
     */
    static final String questionTypeTextArea = "textarea";
    static final String questionTypeParagraph = "paragraph";
    static final String questionTypeRadioGroup = "radio-group";
    static final String questionTypeCheckBoxGroup = "checkbox-group";
    static final String questionTypeQRCodeScan = "qrcodescan";

    /**
     * Container inside survey_fragment that receives one CardView per drawn field, in sorted
     * order.
     */
    LinearLayout mainLinearLayout;
    FloatingActionButton floatingActionButton;
    /**
     * A field counts as required only when its "required" parameter is exactly this string. The
     * "null" placeholder set by generatePollingObjField, and any other value, count as optional.
     */
    private final String isCompulsoryQuestion = "true";

    /**
     * Parsed and sorted by drawQuestion and read again by createSubmitData. Submitting therefore
     * depends on onCreateView having run first.
     */
    ArrayList<engagementFormFieldObj> fieldObjs;

    /**
     * Tag values kept on each QR field's inner layout. The image's click handler reads the tag to
     * decide between starting a scan (red) and reporting the task as finished (green).
     */
    private final String imageGreen = "imageGreen";
    private final String imageRed = "imageRed";
    private String selectedImageViewText = "";

    /**
     * These four fields carry the tapped QR field's identifiers from its click handler to
     * onActivityResult. They are saved in onSaveInstanceState so the result can still be submitted
     * if the fragment was recreated.
     */
    private String specialName;
    private String formId;
    private String fieldId;
    private String fieldTypeId;

    // Instantiate
    Context mContext;
    ImageLoader imageLoader;
    View rootView;

    // Local Broadcast Receiver
    ResponseReceiver mResponseReceiver;

    // USER ID
    String userId;

    /**
     * The polling definition passed in the arguments. Its fields string feeds drawQuestion, and
     * its id becomes form_id in the full submit.
     */
    LocalVariable_V2.pollingObj pollingObj;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        Bundle arguments = getArguments();
        userId = arguments.getString("userId");
        // The cast assumes the "object" argument holds a pollingObj; any other Serializable there
        // throws ClassCastException.
        pollingObj = (LocalVariable_V2.pollingObj) arguments.getSerializable("object");
        imageLoader = new ImageLoader(mContext);

        // Local Broadcast Receiver
        IntentFilter intentFilter = new IntentFilter("com.quaverix.itbasia.SUBMIT_POLLING");
        intentFilter.addAction("com.quaverix.itbasia.SUBMIT_ENGAGEMENT_QR_SCAN");
        // The filter holds the polling submit and the QR scan submit actions, the two the
        // receiver handles.
        mResponseReceiver = new ResponseReceiver();
        // Registered for the fragment's whole lifetime, not only while visible. A reply that
        // arrives while the fragment is in the background is still handled, including its
        // back-stack pop.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter);

        activity = getActivity();
        // A scan answered after the screen was recreated still needs the tapped field.
        if (savedInstanceState != null) {
            specialName = savedInstanceState.getString("specialName");
            formId = savedInstanceState.getString("formId");
            fieldId = savedInstanceState.getString("fieldId");
            fieldTypeId = savedInstanceState.getString("fieldTypeId");
        }
    }

    /**
     * Persists only the pending QR field identifiers. Drawn inputs are rebuilt from pollingObj in
     * onCreateView, so typed answers are not kept here.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("specialName", specialName);
        outState.putString("formId", formId);
        outState.putString("fieldId", fieldId);
        outState.putString("fieldTypeId", fieldTypeId);
    }

    /**
     * Inflates the form layout, wires the submit button and draws every field. Because fieldObjs
     * and rootView are set here, createSubmitData and the lookups by view tag only work after this
     * method has run.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.survey_fragment, container, false);

        mainLinearLayout = rootView.findViewById(R.id.survey_main_layout);

        floatingActionButton = rootView.findViewById(R.id.submit_survey_button);
        // The tint and drawable are applied in code on each creation of the view, on top of
        // whatever the layout declares.
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.base_color)));
        floatingActionButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.survey_submit));

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the answers are read, so the submit result toast
                // is not covered by it.
                LocalUtil.hideKeyboard(rootView, mContext);
                createSubmitData();
            }
        });

        // Builds the cards into mainLinearLayout and fills fieldObjs, which the submit listener
        // above reads later.
        drawQuestion(pollingObj);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 110:

                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Barcode barcode = data.getParcelableExtra("barcode");
                        // The scanner is expected to return a Barcode parcelable under "barcode".
                        // Its displayValue is the text sent as the field's value.
                        String result = barcode.displayValue;

                        // The identifiers come from the instance fields set when the image was
                        // tapped, or restored in onCreate. They are not taken from the returned
                        // Intent.
                        submitData(formId, userId, specialName, fieldTypeId, result, fieldId);
                    }
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Sends one scanned value as a single-field form submission, with the action
     * "submit_scan_QRCode". The reply comes back through ResponseReceiver on the
     * SUBMIT_ENGAGEMENT_QR_SCAN action.
     */
    private void submitData(String formId, String userId, String specialName, String fieldTypeId, String value, String fieldId) {
        // The payload is built by string concatenation in the same {"json":[{form_id, user_id,
        // form_fields:[...]}]} shape that createSubmitData builds with JSONObject. Only value goes
        // through JSONObject.quote, which adds the quotes and escapes characters such as quotes
        // and backslashes. userId is written without quotes, the other ids inside quotes, and type
        // is always "text".
        String myJSON = "{\"json\":[{" +
                "\"form_id\":\"" + formId + "\"," +
                "\"user_id\":" + userId + "," +
                "\"form_fields\":[{" +
                "\"type\":\"" + "text" + "\"," +
                "\"name\":\"" + specialName + "\"," +
                "\"field_type_id\":\"" + fieldTypeId + "\"," +
                "\"value\":" + JSONObject.quote(value) + "," +
                "\"field_id\":\"" + fieldId + "\"" +
                "}]}]}";

        // The JSON travels as a string extra under "object", the same key that submitSurvey uses,
        // but with a different action.
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("submit_scan_QRCode");
        intent.putExtra("object", myJSON);
        mContext.startService(intent);
    }

    /**
     * Turns the pollingObj's fields JSON array into field objects in array order. Keys in each
     * field's "parameter" object that are missing or unreadable become the literal string "null",
     * so later code can call equals on them without a null check. A field that lacks any of the
     * seven base keys ends the loop, and only the fields before it are kept.
     */
    private ArrayList<engagementFormFieldObj> generatePollingObjField(LocalVariable_V2.pollingObj pollingObj) {

        // object array
        ArrayList<engagementFormFieldObj> surveyFormFieldObjArrayList = new ArrayList<>();

        JSONArray fieldsArray;
        try {
            // If pollingObj.fields is not a JSON array, this throws straight to the outer catch
            // and the method returns an empty list, so nothing is drawn.
            fieldsArray = new JSONArray(pollingObj.fields);

            for (int i = 0; i < fieldsArray.length(); i++) {
                JSONObject jsonObject;

                try {
                    jsonObject = fieldsArray.getJSONObject(i);

                    // The seven base keys are read with getString, which throws when a key is
                    // missing. That JSONException is what ends the loop at the outer per-field
                    // catch.
                    engagementFormFieldObj eventFormFieldObj = new engagementFormFieldObj();
                    eventFormFieldObj.setId(jsonObject.getString("id"));
                    eventFormFieldObj.setFormId(jsonObject.getString("form_id"));
                    eventFormFieldObj.setType(jsonObject.getString("type"));
                    eventFormFieldObj.setPageId(jsonObject.getString("page_id"));
                    eventFormFieldObj.setPageName(jsonObject.getString("page_name"));
                    eventFormFieldObj.setFieldTypeId(jsonObject.getString("field_type_id"));
                    eventFormFieldObj.setOrder(jsonObject.getString("order"));

                    try {
                        // The raw parameter string is stored before it is parsed. drawQuestion's
                        // radio and checkbox setup and the submit readers parse it again to reach
                        // its "values" array.
                        String parameterString = jsonObject.getString("parameter");
                        eventFormFieldObj.setParameter(parameterString);

                        JSONObject jsonObject1;
                        try {
                            // A parameter that is present but not a JSON object keeps its raw
                            // string while all five derived keys fall back to "null".
                            jsonObject1 = new JSONObject(parameterString);

                            try {
                                // Each parameter key is read in its own try, so one missing key,
                                // for example no "surveyicon", defaults only that value and the
                                // others are still read.
                                eventFormFieldObj.setIsRequired(jsonObject1.getString("required"));
                            } catch (JSONException e2) {
                                eventFormFieldObj.setIsRequired("null");
                            }

                            try {
                                eventFormFieldObj.setLabel(jsonObject1.getString("label"));
                            } catch (JSONException e2) {
                                eventFormFieldObj.setLabel("null");
                            }

                            try {
                                eventFormFieldObj.setFieldSpecialName(jsonObject1.getString("name"));
                            } catch (JSONException e2) {
                                eventFormFieldObj.setFieldSpecialName("null");
                            }

                            try {
                                eventFormFieldObj.setFieldIcon(jsonObject1.getString("surveyicon"));
                            } catch (JSONException e2) {
                                eventFormFieldObj.setFieldIcon("null");
                            }

                            try {
                                eventFormFieldObj.setShowInMobile(jsonObject1.getString("mobile"));
                            } catch (JSONException e2) {
                                eventFormFieldObj.setShowInMobile("null");
                            }

                        } catch (JSONException e1) {
                            eventFormFieldObj.setIsRequired("null");
                            eventFormFieldObj.setLabel("null");
                            eventFormFieldObj.setFieldSpecialName("null");
                            eventFormFieldObj.setFieldIcon("null");
                            eventFormFieldObj.setShowInMobile("null");
                        }
                    } catch (JSONException e) {
                        // When "parameter" itself is missing, it is also stored as "null". Later
                        // parsing of that string then fails, so a radio or checkbox field built
                        // from it shows no options.
                        eventFormFieldObj.setParameter("null");
                        eventFormFieldObj.setIsRequired("null");
                        eventFormFieldObj.setLabel("null");
                        eventFormFieldObj.setFieldSpecialName("null");
                        eventFormFieldObj.setFieldIcon("null");
                        eventFormFieldObj.setShowInMobile("null");
                    }

                    // Reached only when all seven base keys were read; the field is added even
                    // when its parameter data fell back to "null".
                    surveyFormFieldObjArrayList.add(eventFormFieldObj);
                } catch (JSONException e) {
                    // a field with missing base data stops the parsing
                    break;
                }
            }
        } catch (JSONException e) {
            // invalid fields data yields an empty list
        }

        return surveyFormFieldObjArrayList;
    }

    /**
     * Parses and sorts the fields, then adds one card per known type. Fields with any other type
     * get fieldInt -1, match no case and are skipped silently.
     */
    private void drawQuestion(LocalVariable_V2.pollingObj pollingObj) {
        // get the field obj arrayList
        fieldObjs = generatePollingObjField(pollingObj);

        // Sorting happens in place on fieldObjs, so createSubmitData later walks the fields in the
        // same sorted order that was drawn.
        Collections.sort(fieldObjs, new engagementFormFieldObj.CompareOrder(false));

        for (int j = 0; j < fieldObjs.size(); j++) {
            engagementFormFieldObj fieldObj = fieldObjs.get(j);

            int fieldInt;

            // Strings in a switch are compared with equals. Because the setup methods parse the
            // type into a string, a null type cannot occur here.
            switch (fieldObj.type) {
                case questionTypeParagraph:
                    fieldInt = 0;
                    break;
                case questionTypeQRCodeScan:
                    fieldInt = 1;
                    break;
                case questionType1LineText:
                    fieldInt = 2;
                    break;
                case questionTypeTextArea:
                    fieldInt = 3;
                    break;
                case questionTypeCheckBoxGroup:
                    fieldInt = 4;
                    break;
                case questionTypeRadioGroup:
                    fieldInt = 5;
                    break;
                default:
                    fieldInt = -1;
                    break;
            }

            // Only the text, text area, checkbox and radio cases show the submit button. A form
            // made only of paragraphs and QR fields never shows it in this method, because QR
            // fields submit on their own after a scan.
            switch (fieldInt) {
                case 0:
                    setupParagraph(fieldObj);
                    break;
                case 1:
                    setupQRCodeScan(fieldObj);
                    break;
                case 2:
                    setup1LineText(fieldObj);
                    floatingActionButton.show();
                    break;
                case 3:
                    setupTextArea(fieldObj);
                    floatingActionButton.show();
                    break;
                case 4:
                    setupCheckBoxGroup(fieldObj);
                    floatingActionButton.show();
                    break;
                case 5:
                    setupRadioGroup(fieldObj);
                    floatingActionButton.show();
                    break;
            }
        }
    }

    /**
     * A paragraph card holds only a title, so createSubmitData sends nothing for it.
     */
    private void setupParagraph(engagementFormFieldObj fieldObj) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textView = createTitleTextView(fieldObj.label, fieldObj.isRequired);

        linearLayout.addView(textView);

        cardView.addView(linearLayout);
        mainLinearLayout.addView(cardView);
    }

    /**
     * Builds a QR field card: a label and a tappable icon inside an inner layout. The layout's
     * border colour and tag record whether the field is already answered.
     */
    private void setupQRCodeScan(engagementFormFieldObj fieldObj) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textView = createTextViewWithImage(fieldObj.label);

        final LinearLayout linearLayoutIndividual = createInnerLinearLayout();
        // All of the field's identifiers are stored as keyed tags on the image. The click handler
        // reads them back from there, so each card's handler submits for its own field even when
        // several QR fields exist.
        final ImageView imageView = createImageView(fieldObj.formId, fieldObj.id, fieldObj.fieldSpecialName, fieldObj.fieldTypeId);
        // The icon URL comes from the field's "surveyicon" parameter. When that key was missing,
        // the literal "null" string is passed on to the loader.
        imageLoader.DisplayImage(fieldObj.fieldIcon, imageView, 200, mContext);

        linearLayoutIndividual.addView(textView, 0);
        linearLayoutIndividual.addView(imageView, 1);
        // Any value other than "answered" gets the red border, so it stays tappable for a scan.
        if (fieldObj.answered.equals("answered")) {
            linearLayoutIndividual.setBackgroundResource(R.drawable.green_border);
            linearLayoutIndividual.setTag(imageGreen);
        } else {
            linearLayoutIndividual.setBackgroundResource(R.drawable.red_border);
            linearLayoutIndividual.setTag(imageRed);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a red-tagged card starts a scan. The tapped field's identifiers are copied
                // into the instance fields first, because onActivityResult reads them from there
                // once the scanner returns.
                if (linearLayoutIndividual.getTag().toString().equals(imageRed)) {
                    specialName = imageView.getTag(R.id.TAG_SPECIAL_NAME).toString();
                    formId = imageView.getTag(R.id.TAG_FORM_ID).toString();
                    fieldId = imageView.getTag(R.id.TAG_FIELD_ID).toString();
                    fieldTypeId = imageView.getTag(R.id.TAG_FIELD_TYPE_ID).toString();

                    // Request code 110 is the value onActivityResult checks. Calling
                    // startActivityForResult on the fragment, not the activity, sends the result
                    // back to this fragment.
                    Intent intent = new Intent(mContext, ScanBarCodeActivity.class);
                    startActivityForResult(intent, 110);
                }else{
                    Toast.makeText(mContext,mContext.getString(R.string.task_finished),Toast.LENGTH_SHORT).show();
                }

            }
        });

        linearLayout.addView(linearLayoutIndividual);
        cardView.addView(linearLayout);
        mainLinearLayout.addView(cardView);
    }

    /**
     * Draws a title and one RadioButton per entry in the parameter's "values" array. If the
     * parameter or the array cannot be parsed, the card shows only its title.
     */
    private void setupRadioGroup(engagementFormFieldObj fieldObj) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        // Options share one RadioGroup so that checking one unchecks the others.
        // getQuestionResultRadioGroup still reads each button separately by its tag.
        RadioGroup radioGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = createTitleTextView(fieldObj.label, fieldObj.isRequired);

        linearLayout.addView(textView);

        String myParameterString;
        try {
            myParameterString = fieldObj.parameter;
            JSONObject parameterfields = new JSONObject(myParameterString);
            JSONArray valuesArray = parameterfields.getJSONArray("values");

            for (int i = 0; i < valuesArray.length(); i++) {
                JSONObject jsonObject;
                try {
                    jsonObject = valuesArray.getJSONObject(i);
                    // The loop index is part of the button tag, and the reader loops over the same
                    // values array. An entry skipped here for lacking "label" leaves a gap in the
                    // tags, which the reader skips too.
                    radioGroup.addView(createRadioBox(jsonObject.getString("label"), i, fieldObj.id), lp);
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
        }

        linearLayout.addView(radioGroup);
        cardView.addView(linearLayout);
        mainLinearLayout.addView(cardView);
    }

    /**
     * Builds one option whose text turns forest green while checked and grey otherwise. The tag
     * viewId_i, for example "12_0" for the first option of field "12", is how the answer is found
     * again at submit time.
     */
    private RadioButton createRadioBox(String answer, int i, String viewId) {
        final RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(answer);
        radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));

                } else {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        // Plain (unkeyed) tag, which is what findViewWithTag matches in
        // getQuestionResultRadioGroup.
        radioButton.setTag(viewId + "_" + i);

        return radioButton;
    }

    /**
     * Like setupRadioGroup, but the checkboxes are added straight to the card's layout, with no
     * group, so several can be checked at once.
     */
    private void setupCheckBoxGroup(engagementFormFieldObj fieldObj) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textView = createTitleTextView(fieldObj.label, fieldObj.isRequired);

        linearLayout.addView(textView);

        String myParameterString;
        try {
            myParameterString = fieldObj.parameter;
            JSONObject parameterfields = new JSONObject(myParameterString);
            JSONArray valuesArray = parameterfields.getJSONArray("values");

            for (int i = 0; i < valuesArray.length(); i++) {
                JSONObject jsonObject;
                try {
                    jsonObject = valuesArray.getJSONObject(i);
                    // The tag index comes from the position in the values array, keeping the tags
                    // aligned with the reader's loop in getQuestionResultCheckBox.
                    linearLayout.addView(createCheckBox(jsonObject.getString("label"), i, fieldObj.id));
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
        }


        cardView.addView(linearLayout);
        mainLinearLayout.addView(cardView);
    }

    /**
     * Same colour and tag scheme as createRadioBox: key_i as the plain tag, green while checked
     * and grey otherwise.
     */
    private CheckBox createCheckBox(String answer, int i, String key) {
        final CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(answer);
        checkBox.setTextColor(getResources().getColor(R.color.grey));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));

                } else {
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });

        checkBox.setTag(key + "_" + i);

        return checkBox;
    }

    /**
     * Single-line text card. The EditText's plain tag is the field id, which createSubmitData
     * passes to getQuestionResult1LineText to find it again.
     */
    private void setup1LineText(engagementFormFieldObj fieldObj) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textView = createTitleTextView(fieldObj.label, fieldObj.isRequired);
        // The field's type, field type id and special name ride on keyed tags so the reader can
        // build the answer from the view alone.
        EditText editText = createEditText(fieldObj.id, fieldObj.type, fieldObj.fieldTypeId, fieldObj.fieldSpecialName);

        linearLayout.addView(textView);
        linearLayout.addView(editText);

        cardView.addView(linearLayout);
        mainLinearLayout.addView(cardView);
    }

    /**
     * setMaxLines(3) limits how many lines are shown, not how much text can be typed.
     */
    private EditText createEditText(String viewId, String type, String fieldTypeId, String fieldSpecialName) {
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(3);
        // The plain tag must equal the id passed later as key to findViewWithTag. The keyed
        // TAG_FIELD_ID repeats it for the output JSON.
        editText.setTag(viewId);
        editText.setTag(R.id.TAG_FIELD_ID, viewId);
        editText.setTag(R.id.TAG_FIELD_TYPE, type);
        editText.setTag(R.id.TAG_FIELD_TYPE_ID, fieldTypeId);
        editText.setTag(R.id.TAG_SPECIAL_NAME, fieldSpecialName);

        return editText;
    }

    /**
     * Text area card. It is read back by the same getQuestionResult1LineText as a single-line
     * field, since its EditText carries the same tags.
     */
    private void setupTextArea(engagementFormFieldObj fieldObj) {
        CardView cardView = createCardView();
        LinearLayout linearLayout = createLinearLayout();
        TextView textView = createTitleTextView(fieldObj.label, fieldObj.isRequired);
        EditText editText = create4LineEditText(fieldObj.id, fieldObj.type, fieldObj.fieldTypeId, fieldObj.fieldSpecialName);

        linearLayout.addView(textView);
        linearLayout.addView(editText);

        cardView.addView(linearLayout);
        mainLinearLayout.addView(cardView);
    }

    private EditText create4LineEditText(String viewId, String type, String fieldTypeId, String fieldSpecialName) {
        final EditText editText = new EditText(getActivity());
        editText.setMaxLines(4);
        // setLines(4) together with setMaxLines(4) fixes the box at four lines tall, even when it
        // is empty.
        editText.setLines(4);
        editText.setTag(viewId);
        editText.setTag(R.id.TAG_FIELD_ID, viewId);
        editText.setTag(R.id.TAG_FIELD_TYPE, type);
        editText.setTag(R.id.TAG_FIELD_TYPE_ID, fieldTypeId);
        editText.setTag(R.id.TAG_SPECIAL_NAME, fieldSpecialName);
        return editText;
    }

    /**
     * Plain grey label for a QR card, without the HTML parsing or required marker that
     * createTitleTextView adds.
     */
    private TextView createTextViewWithImage(String settings) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), 0);
        textView.setLayoutParams(layoutParams);
        textView.setText(settings);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        return textView;
    }

    /**
     * Inner vertical container of a QR card. Its background and tag carry the answered state that
     * the image click handler checks.
     */
    private LinearLayout createInnerLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(20));
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    /**
     * The plain tag formId_id is set alongside the keyed tags; the click handler reads only the
     * keyed ones.
     */
    private ImageView createImageView(String formId, String id, String specialName, String fieldTypeID) {
        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
        imageView.setLayoutParams(layoutParams);
        imageView.setTag(formId + "_" + id);
        imageView.setTag(R.id.TAG_SPECIAL_NAME, specialName);
        imageView.setTag(R.id.TAG_FORM_ID, formId);
        imageView.setTag(R.id.TAG_FIELD_ID, id);
        imageView.setTag(R.id.TAG_FIELD_TYPE_ID, fieldTypeID);
        imageView.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

        return imageView;
    }

    /**
     * The 10 bottom margin is in raw pixels, while the other builders convert their margins with
     * dpToPx.
     */
    private CardView createCardView() {
        CardView cardView = new CardView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 10);
        cardView.setLayoutParams(layoutParams);
        cardView.setUseCompatPadding(true);
        return cardView;
    }

    /**
     * Outer vertical layout inside each card. Margins and padding are converted from dp with
     * dpToPx.
     */
    private LinearLayout createLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(20));
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
        return linearLayout;
    }

    /**
     * Bold black title for a card. The label passes through Html.fromHtml, and a red star is
     * appended only when isRequired equals "true".
     */
    private TextView createTitleTextView(String settings, String isRequired) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 10);
        textView.setLayoutParams(layoutParams);

        // Required titles get a red " *" appended after the label is passed through Html.fromHtml,
        // so the label may contain HTML markup.
        if (isRequired.equals(isCompulsoryQuestion)) {
            SpannableStringBuilder str = new SpannableStringBuilder(Html.fromHtml(settings)).append(" *");
            // The span covers only the last character. For the label "Age" the text is "Age *"
            // with length 5, so only index 4, the star, turns red and the space stays uncoloured.
            str.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), str.length() - 1, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(str);
        } else {
            textView.setText(Html.fromHtml(settings));
        }

        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        textView.setTypeface(null, Typeface.BOLD);

        return textView;
    }

    /**
     * Inverse of dpToPx, using the same xdpi-based factor.
     */
    public int pxToDp(int px) {
        return Math.round(px / (mContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Scales by the screen's physical horizontal dpi divided by 160, not by the density bucket.
     * With an xdpi of 320 the factor is 2, so dpToPx(5) gives 10; with an xdpi of 400 it gives
     * 12.5, which rounds to 13.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (mContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Walks the sorted fields, reads each answer from its view and collects them in a JSON array.
     * The first required field left empty stops the walk, shows a toast and sends nothing.
     * Paragraph and QR fields are skipped, because a QR answer is sent separately by submitData.
     */
    private void createSubmitData() {
        // Set to 1 when a reader returns null, which happens only for an empty required field.
        // That ends the loop and chooses the toast branch below.
        int finishCheckingCheckBox = 0;
        JSONArray formFieldsJSONObject = new JSONArray();

        for (int i = 0; i < fieldObjs.size(); i++) {
            engagementFormFieldObj fieldObj = fieldObjs.get(i);
            JSONObject j;
            int fieldInt;

            switch (fieldObj.type) {
                case questionTypeParagraph:
                    fieldInt = 0;
                    break;
                case questionTypeQRCodeScan:
                    fieldInt = 1;
                    break;
                case questionType1LineText:
                    fieldInt = 2;
                    break;
                case questionTypeTextArea:
                    fieldInt = 3;
                    break;
                case questionTypeCheckBoxGroup:
                    fieldInt = 4;
                    break;
                case questionTypeRadioGroup:
                    fieldInt = 5;
                    break;
                default:
                    fieldInt = -1;
                    break;
            }

            // Text and text area share one reader, since both are an EditText carrying the same
            // tags.
            switch (fieldInt) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    j = getQuestionResult1LineText(fieldObj.id, fieldObj, rootView);
                    if (j != null) {
                        formFieldsJSONObject.put(j);
                    } else {
                        finishCheckingCheckBox = 1;
                    }
                    break;
                case 3:
                    j = getQuestionResult1LineText(fieldObj.id, fieldObj, rootView);
                    if (j != null) {
                        formFieldsJSONObject.put(j);
                    } else {
                        finishCheckingCheckBox = 1;
                    }
                    break;
                case 4:
                    j = getQuestionResultCheckBox(fieldObj, rootView);
                    if (j != null) {
                        formFieldsJSONObject.put(j);
                    } else {
                        finishCheckingCheckBox = 1;
                    }
                    break;
                case 5:
                    j = getQuestionResultRadioGroup(fieldObj, rootView);
                    if (j != null) {
                        formFieldsJSONObject.put(j);
                    } else {
                        finishCheckingCheckBox = 1;
                    }
                    break;
            }

            // Stops at the first failing field, so later fields are never read, and the toast
            // stays the same however many fields are empty.
            if (finishCheckingCheckBox == 1) {
                break;
            }
        }

        // The payload shape is {"json":[{"form_id":..., "user_id":..., "form_fields":[...]}]}.
        // Every key is new on its object, so accumulate acts like put here.
        if (finishCheckingCheckBox == 0) {

            try {
                JSONArray allInfoObject = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                jsonObject.accumulate("form_id", pollingObj.id);
                jsonObject.accumulate("user_id", userId);
                jsonObject.accumulate("form_fields", formFieldsJSONObject);

                allInfoObject.put(jsonObject);

                JSONObject mainJsonArray = new JSONObject();
                mainJsonArray.accumulate("json", allInfoObject);

                submitSurvey(mainJsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Nothing is sent in this branch; the user must fill the field and press submit again.
            showRequiredFieldIsEmpty();
        }
    }

    private void showRequiredFieldIsEmpty() {
        String myString = getResources().getString(R.string.finish_compulsory_question);
        Toast.makeText(mContext, myString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the complete answer JSON as a string extra under the action "submitPolling". The reply
     * returns on the SUBMIT_POLLING broadcast handled by ResponseReceiver.
     */
    private void submitSurvey(JSONObject jsonObject) {
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("submitPolling");
        intent.putExtra("object", jsonObject.toString());
        mContext.startService(intent);
    }

    /**
     * Returns the answer object for a text field, or null only when the field is required and its
     * trimmed text is empty. An optional field is returned even when blank, with value "".
     */
    private JSONObject getQuestionResult1LineText(String key, engagementFormFieldObj fieldObj, View rootView) {
        JSONObject jsonObject = new JSONObject();

        // The lookup depends on the EditText's plain tag being the field id. If no view has that
        // tag, editText is null and the next line throws.
        EditText editText = rootView.findViewWithTag(key);
        String value = editText.getText().toString();

        // The trim is used only for this check. The value sent is the text as typed, surrounding
        // spaces included.
        if (fieldObj.isRequired.equals(this.isCompulsoryQuestion)) {
            if (value.trim().length() > 0) {

                String fieldType = editText.getTag(R.id.TAG_FIELD_TYPE).toString();
                String fieldSpecialName = editText.getTag(R.id.TAG_SPECIAL_NAME).toString();
                String fieldTypeId = editText.getTag(R.id.TAG_FIELD_TYPE_ID).toString();
                String fieldId = editText.getTag(R.id.TAG_FIELD_ID).toString();

                try {
                    jsonObject.accumulate("type", fieldType);
                    jsonObject.accumulate("name", fieldSpecialName);
                    jsonObject.accumulate("field_type_id", fieldTypeId);
                    jsonObject.accumulate("value", value);
                    jsonObject.accumulate("field_id", fieldId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }

        } else {

            String fieldType = editText.getTag(R.id.TAG_FIELD_TYPE).toString();
            String fieldSpecialName = editText.getTag(R.id.TAG_SPECIAL_NAME).toString();
            String fieldTypeId = editText.getTag(R.id.TAG_FIELD_TYPE_ID).toString();
            String fieldId = editText.getTag(R.id.TAG_FIELD_ID).toString();

            try {
                jsonObject.accumulate("type", fieldType);
                jsonObject.accumulate("name", fieldSpecialName);
                jsonObject.accumulate("field_type_id", fieldTypeId);
                jsonObject.accumulate("value", value);
                jsonObject.accumulate("field_id", fieldId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * Encodes a radio field as one flag per option, in option order, joined by "-|-". For three
     * options with the second checked, the value is "0-|-1-|-0". It returns null only when the
     * field is required and no option is checked.
     */
    private JSONObject getQuestionResultRadioGroup(engagementFormFieldObj fieldObj, View rootView) {
        String valueString = "";
        int dicision = 0;

        JSONObject jsonObject = new JSONObject();

        try {
            String myParameterString = fieldObj.parameter;
            JSONObject parameterfields = new JSONObject(myParameterString);
            JSONArray valuesArray = parameterfields.getJSONArray("values");

            // The loop runs over the parameter's values array again, so the indices match the tags
            // given by createRadioBox.
            for (int i = 0; i < valuesArray.length(); i++) {
                try {
                    // A missing button makes findViewWithTag return null. The resulting exception
                    // is caught below, so that index adds no flag and the output gets shorter.
                    RadioButton radioButton = rootView.findViewWithTag(fieldObj.id + "_" + i);
                    if (radioButton.isChecked()) {
                        valueString += "1" + "-|-";
                        dicision = 1;
                    } else {
                        valueString += "0" + "-|-";
                    }
                } catch (Exception e) {

                }
            }
        } catch (JSONException e) {
        }

        // Removes the trailing "-|-". A single option gives "1-|-", which becomes "1". With no
        // options the string stays "", and an optional field is then sent with an empty value.
        if (valueString.length() > 3) {
            valueString = valueString.substring(0, valueString.length() - 3);
        }

        // An unparsable parameter leaves dicision at 0, so a required radio field with unreadable
        // options always blocks the submit.
        if (fieldObj.isRequired.equals(isCompulsoryQuestion)) {
            if (dicision != 0) {
                try {
                    jsonObject.accumulate("type", fieldObj.type);
                    jsonObject.accumulate("name", fieldObj.fieldSpecialName);
                    jsonObject.accumulate("field_type_id", fieldObj.fieldTypeId);
                    jsonObject.accumulate("value", valueString);
                    jsonObject.accumulate("field_id", fieldObj.id);
                } catch (JSONException e) {
                }
            } else {
                jsonObject = null;
            }
        } else {
            try {
                jsonObject.accumulate("type", fieldObj.type);
                jsonObject.accumulate("name", fieldObj.fieldSpecialName);
                jsonObject.accumulate("field_type_id", fieldObj.fieldTypeId);
                jsonObject.accumulate("value", valueString);
                jsonObject.accumulate("field_id", fieldObj.id);
            } catch (JSONException e) {
            }
        }

        return jsonObject;
    }

    /**
     * Same encoding as getQuestionResultRadioGroup, but any number of flags can be 1. For example,
     * options one and three checked out of three gives "1-|-0-|-1".
     */
    private JSONObject getQuestionResultCheckBox(engagementFormFieldObj fieldObj, View rootView) {
        String valueString = "";
        int dicision = 0;

        JSONObject jsonObject = new JSONObject();
        try {
            String myParameterString = fieldObj.parameter;
            JSONObject parameterfields = new JSONObject(myParameterString);
            JSONArray valuesArray = parameterfields.getJSONArray("values");

            // Indices follow the values array so each step finds the CheckBox tagged fieldObj.id_i
            // by createCheckBox. A missing one is skipped by the catch below.
            for (int i = 0; i < valuesArray.length(); i++) {
                try {
                    CheckBox checkBox = rootView.findViewWithTag(fieldObj.id + "_" + i);
                    if (checkBox.isChecked()) {
                        valueString += "1" + "-|-";
                        dicision = 1;
                    } else {
                        valueString += "0" + "-|-";
                    }
                } catch (Exception e) {

                }
            }
        } catch (JSONException e) {
        }

        // Drops the separator left after the last flag. A value of three characters or fewer is
        // left unchanged.
        if (valueString.length() > 3) {
            valueString = valueString.substring(0, valueString.length() - 3);
        }

        // One checked box is enough to satisfy a required checkbox field. With none checked, a
        // required field returns null and blocks the whole submit.
        if (fieldObj.isRequired.equals(isCompulsoryQuestion)) {
            if (dicision != 0) {
                try {
                    jsonObject.accumulate("type", fieldObj.type);
                    jsonObject.accumulate("name", fieldObj.fieldSpecialName);
                    jsonObject.accumulate("field_type_id", fieldObj.fieldTypeId);
                    jsonObject.accumulate("value", valueString);
                    jsonObject.accumulate("field_id", fieldObj.id);
                } catch (JSONException e) {
                }
            } else {
                jsonObject = null;
            }
        } else {
            try {
                jsonObject.accumulate("type", fieldObj.type);
                jsonObject.accumulate("name", fieldObj.fieldSpecialName);
                jsonObject.accumulate("field_type_id", fieldObj.fieldTypeId);
                jsonObject.accumulate("value", valueString);
                jsonObject.accumulate("field_id", fieldObj.id);
            } catch (JSONException e) {
            }
        }

        return jsonObject;
    }

    /**
     * Handles the service's replies for both kinds of submit. The result extra is either one of
     * two fixed error strings or a JSON body whose "status" decides between a success toast with a
     * back-stack pop and a failure toast.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A scan reply. On status "200" the fragment is removed; any other status shows the
            // not_match toast.
            if(intent.getAction().equals("com.quaverix.itbasia.SUBMIT_ENGAGEMENT_QR_SCAN")){
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                // The two literal cases are the error strings matched here. Every other string is
                // parsed as a JSON reply.
                switch (result) {
                    case "no_network_available":
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        break;
                    case "request time out":
                        Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        JSONObject mainJSON;

                        try {
                            mainJSON = new JSONObject(result);
                            String status = mainJSON.getString("status");

                            // The status is compared as the exact string "200".
                            if (status.equals("200")) {
                                Toast.makeText(mContext, mContext.getString(R.string.survey_submitted), Toast.LENGTH_SHORT).show();

                                // popBackStackImmediate runs the pop right away, inside the
                                // broadcast callback, instead of scheduling it.
                                activity.getSupportFragmentManager().popBackStackImmediate();

                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.not_match), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }else if (intent.getAction().equals("com.quaverix.itbasia.SUBMIT_POLLING")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                switch (result) {
                    case "no_network_available":
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        break;
                    case "request time out":
                        Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        JSONObject mainJSON;

                        try {
                            mainJSON = new JSONObject(result);
                            String status = mainJSON.getString("status");

                            // On success the polling_submitted toast is shown and the fragment
                            // leaves the back stack. Any other status shows
                            // survey_submission_failed.
                            if (status.equals("200")) {
                                Toast.makeText(mContext, mContext.getString(R.string.polling_submitted), Toast.LENGTH_SHORT).show();

                                activity.getSupportFragmentManager().popBackStackImmediate();

                            } else {
                                // A reply that is not JSON or lacks "status" shows the same
                                // failure toast.
                                Toast.makeText(mContext, mContext.getString(R.string.survey_submission_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.survey_submission_failed), Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
            }
        }
    }
}
