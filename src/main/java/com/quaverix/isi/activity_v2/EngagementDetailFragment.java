/*
 * Builds a survey screen at runtime from a serialized engagement form in the fragment arguments,
 * with one card per field in sorted order, and sends answers through HttpRequestService_v2. When
 * the floating button is pressed, text, text-area, checkbox and radio answers are read back from
 * their views by tag, encoded into JSON and sent as one batch. A QR-scan field works differently:
 * it launches ScanBarCodeActivity and posts the scanned value on its own. The fields specialName,
 * formId, fieldId and fieldTypeId carry the tapped scan field across the scanner round trip.
 * Replies come back as local broadcasts to ResponseReceiver, which toasts the outcome and pops the
 * fragment on status 200.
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
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngagementDetailFragment extends Fragment {

    /**
     * Application context taken in onCreate; resources, toasts, the image loader, service starts
     * and both the broadcast registration and unregistration go through it.
     */
    Context mContext;
    /**
     * Read from the arguments, with the string "null" as default. submitData writes it into its
     * JSON text without quotes, so it has to be a valid JSON literal such as a number; the default
     * becomes JSON null there.
     */
    String userId;
    /**
     * Every card is appended here, in the order drawQuestion visits the sorted fields.
     */
    LinearLayout mainLinearLayout;
    /**
     * Root of the inflated layout; the result readers search it with findViewWithTag to reach each
     * answer view.
     */
    View rootView;
    /**
     * Form taken from the arguments. Its fieldObjs list is sorted in place by both drawQuestion
     * and createSubmitData, so both see the same order.
     */
    LocalVariable_V2.engagementFormObj engagementFormObj;
    ImageLoader imageLoader;
    ResponseReceiver mResponseReceiver;
    FloatingActionButton floatingActionButton;
    /**
     * Type strings compared against each field's type. A type matching none of them is skipped
     * both when drawing and when submitting.
     */
    final static String questionType1LineText   = "text";
    final static String questionTypeParagraph   = "paragraph";
    final static String questionTypeTextArea   = "textarea";
    final static String questionTypeQRCodeScan   = "qrcodescan";
    final static String questionTypeCheckBoxGroup   = "checkbox-group";
    final static String questionTypeRadioGroup   = "radio-group";
    /**
     * A field counts as required only when its isRequired string equals this exactly; any other
     * value, including "True", makes it optional.
     */
    private final String isCompulsoryQuestion = "true";
    /**
     * Tags set on a scan field's inner layout: green marks a field already answered, red one for
     * which the scanner may still be opened.
     */
    private final String imageGreen = "imageGreen";
    private final String imageRed = "imageRed";
    /**
     * This and the next three fields are copied from the tapped scan image's tags before the
     * scanner starts, and read back in onActivityResult.
     */
    private String formId;
    private String specialName;
    private String fieldId;
    private String fieldTypeId;
    /**
     * Host activity kept so the receiver can pop the back stack after a successful submission.
     */
    FragmentActivity activity;
    private String selectedImageViewText = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() and getArguments() must be non-null here; the arguments carry the user id
        // and the serialized form under "object".
        mContext = getActivity().getApplicationContext();
        userId = getArguments().getString("userId", "null");
        engagementFormObj = (LocalVariable_V2.engagementFormObj) getArguments().getSerializable("object");
        imageLoader = new ImageLoader(mContext);
        IntentFilter intentFilterQRCodeScan = new IntentFilter("com.quaverix.itbasia.SUBMIT_ENGAGEMENT_QR_SCAN");
        IntentFilter intentFilterSubmitSurvey = new IntentFilter("com.quaverix.itbasia.SUBMIT_ENGAGEMENT_SURVEY");
        mResponseReceiver = new ResponseReceiver();
        // Both actions go to one receiver that branches on the action. The receiver stays
        // registered from here until onDestroy, not only while the view exists.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterQRCodeScan);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterSubmitSurvey);
        activity = getActivity();
        // A scan answered after the screen was recreated still needs the tapped field.
        if (savedInstanceState != null) {
            specialName = savedInstanceState.getString("specialName");
            formId = savedInstanceState.getString("formId");
            fieldId = savedInstanceState.getString("fieldId");
            fieldTypeId = savedInstanceState.getString("fieldTypeId");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the four pending scan values; when no scan was started they are null and come back
        // as null.
        outState.putString("specialName", specialName);
        outState.putString("formId", formId);
        outState.putString("fieldId", fieldId);
        outState.putString("fieldTypeId", fieldTypeId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The button must be found before drawQuestion runs, because drawing an answerable field
        // calls show() on it.
        rootView = inflater.inflate(R.layout.survey_fragment, container, false);
        mainLinearLayout = (LinearLayout)rootView.findViewById(R.id.survey_main_layout);
        floatingActionButton = rootView.findViewById(R.id.submit_survey_button);
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.base_color)));
        floatingActionButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.survey_submit));
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSubmitData();
            }
        });
        drawQuestion(engagementFormObj);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code must match the one passed to startActivityForResult in setupQRCodeScan.
        // A cancelled scan or a result without data submits nothing.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The scanner returns a Barcode parcelable under "barcode". Its displayValue
                // becomes the answer, paired with the ids saved when the scan image was tapped.
                Barcode barcode = data.getParcelableExtra("barcode");
                String barCodeValue = barcode.displayValue;
                submitData(formId, userId,
                        specialName, fieldTypeId, barCodeValue, fieldId);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the two registrations made in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void submitData ( String formId,
                              String userId,
                              String specialName,
                              String fieldTypeId,
                      String value,
                              String fieldId
                              ) {
        // the scanned value is escaped so it cannot break out of the JSON string
        String data = "{\"json\":[{\"form_id\":\"" + formId + "\",\"user_id\":" + userId + ",\"form_fields\":[{\"type\":\"" +
                "text" + "\",\"name\":\"" + specialName + "\",\"field_type_id\":\"" + fieldTypeId +
                "\",\"value\":" + JSONObject.quote(value) + ",\"field_id\":\"" + fieldId + "\"}]}]}";
        // The payload has the same {"json":[{"form_id","user_id","form_fields"}]} envelope as
        // createSubmitData, but it holds a single field whose type is fixed to "text". It is
        // passed as the "object" extra with action submit_scan_QRCode.
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("submit_scan_QRCode");
        intent.putExtra("object", data);
        mContext.startService(intent);
    }

    /**
     * Sorts the form's own list in place, maps each type string to a code, and dispatches to the
     * matching setup method. The submit button is shown only for the four types createSubmitData
     * reads. A form of only paragraphs and scan fields therefore keeps whatever visibility the
     * layout gives the button.
     */
    private void drawQuestion(LocalVariable_V2.engagementFormObj mEngagementFormObj) {
        ArrayList<LocalVariable_V2.engagementFormFieldObj>mList = mEngagementFormObj.fieldObjs;
        // createSubmitData sorts with the same comparator, so cards and answers follow one order.
        Collections.sort(mList, new LocalVariable_V2.engagementFormFieldObj.CompareOrder(false));
        for (int i = 0; i < mList.size(); i++) {
            LocalVariable_V2.engagementFormFieldObj mEngagementFormFieldObj = mList.get(i);
            int f;
            switch(mEngagementFormFieldObj.type) {
                case questionTypeParagraph:
                    f = 0;
                    break;
                case questionTypeRadioGroup:
                    f = 5;
                    break;
                case questionTypeCheckBoxGroup:
                    f = 4;
                    break;
                case questionType1LineText:
                    f = 2;
                    break;
                case questionTypeTextArea:
                    f = 3;
                    break;
                case questionTypeQRCodeScan:
                    f = 1;
                    break;
                default:
                    f = -1;
            }
            // Codes: 0 paragraph, 1 scan, 2 one-line text, 3 text area, 4 checkbox group, 5 radio
            // group, -1 unknown.
            switch (f) {
                case 0:
                    setupParagraph(mEngagementFormFieldObj);
                    break;
                case 1:
                    setupQRCodeScan(mEngagementFormFieldObj);
                    break;
                case 2:
                    setup1LineText(mEngagementFormFieldObj);
                    floatingActionButton.show();
                    break;
                case 3:
                    setupTextArea(mEngagementFormFieldObj);
                    floatingActionButton.show();
                    break;
                case 4:
                    setupCheckBoxGroup(mEngagementFormFieldObj);
                    floatingActionButton.show();
                    break;
                case 5:
                    setupRadioGroup(mEngagementFormFieldObj);
                    floatingActionButton.show();
                    break;
                // An unknown type draws nothing and leaves no view for the readers to find.
                case -1:
                    break;
            }
        }
    }

    /**
     * Paragraph fields are display only: a card holding the bold title and no input.
     * createSubmitData adds nothing for them.
     */
    private void setupParagraph(LocalVariable_V2.engagementFormFieldObj mEngagementFormFieldObj) {
        final CardView fieldCardView = createCardView();
        final LinearLayout fieldLinearLayout = createLinearLayout();
        fieldLinearLayout.addView(createTitleTextView(mEngagementFormFieldObj.label, mEngagementFormFieldObj.isRequired));
        fieldCardView.addView(fieldLinearLayout);
        mainLinearLayout.addView(fieldCardView);
    }

    /**
     * Builds a bordered block with the label and an icon loaded from fieldIcon. The image carries
     * the form id, field id, special name and field type id as keyed tags for the tap handler.
     */
    private void setupQRCodeScan(LocalVariable_V2.engagementFormFieldObj mEngagementFormFieldObj) {
        final CardView fieldCardView = createCardView();
        final LinearLayout fieldLinearLayout = createLinearLayout();
        TextView titleTextView = createTextViewWithImage(mEngagementFormFieldObj.label);
        final LinearLayout linearLayoutIndividual = createInnerLinearLayout();
        final ImageView imageView = createImageView(mEngagementFormFieldObj.formId, mEngagementFormFieldObj.id,
                mEngagementFormFieldObj.fieldSpecialName, mEngagementFormFieldObj.fieldTypeId);
        imageLoader.DisplayImage(mEngagementFormFieldObj.fieldIcon, imageView, 200, mContext);
        linearLayoutIndividual.addView(titleTextView, 0);
        linearLayoutIndividual.addView(imageView, 1);
        // answered must be non-null. Any value other than exactly "answered" counts as unanswered
        // and gets the red border and red tag.
        if (mEngagementFormFieldObj.answered.equals("answered")) {
            linearLayoutIndividual.setBackgroundResource(R.drawable.green_border);
            linearLayoutIndividual.setTag(imageGreen);
        } else {
            linearLayoutIndividual.setBackgroundResource(R.drawable.red_border);
            linearLayoutIndividual.setTag(imageRed);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag, not the drawn border, decides what a tap does. Red-tagged blocks open
                // the scanner; green ones only show the finished toast.
                if (linearLayoutIndividual.getTag().toString().equals(imageRed)) {
                    // These assignments must happen before startActivityForResult, because
                    // onActivityResult reads the fields rather than the view.
                    specialName = imageView.getTag(R.id.TAG_SPECIAL_NAME).toString();
                    formId = imageView.getTag(R.id.TAG_FORM_ID).toString();
                    fieldId = imageView.getTag(R.id.TAG_FIELD_ID).toString();
                    fieldTypeId = imageView.getTag(R.id.TAG_FIELD_TYPE_ID).toString();
                    Intent i = new Intent(mContext, ScanBarCodeActivity.class);
                    startActivityForResult(i, 110);
                } else {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.task_finished),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        fieldLinearLayout.addView(linearLayoutIndividual);
        fieldCardView.addView(fieldLinearLayout);
        mainLinearLayout.addView(fieldCardView);
    }

    /**
     * Options come from the JSON in parameter, shaped {"values":[{"label":...},...]}. Each becomes
     * a RadioButton in one RadioGroup, so checking one unchecks the others. An unparseable
     * parameter leaves the group empty. An entry without a label is skipped, but its index is
     * still used up.
     */
    private void setupRadioGroup(LocalVariable_V2.engagementFormFieldObj mEngagementFormFieldObj) {
        final CardView fieldCardView = createCardView();
        final LinearLayout fieldLinearLayout = createLinearLayout();
        RadioGroup radioGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        fieldLinearLayout.addView(createTitleTextView(mEngagementFormFieldObj.label, mEngagementFormFieldObj.isRequired));
        try {
            JSONObject jo = new JSONObject(mEngagementFormFieldObj.parameter);
            JSONArray ja = jo.getJSONArray("values");
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject jo1 = ja.getJSONObject(i);
                    // The index i goes into the tag fieldId_i, which getQuestionResultRadioGroup
                    // looks up for the same position.
                    radioGroup.addView(createRadioBox(jo1.getString("label"), i, mEngagementFormFieldObj.id), rprms);
                } catch (JSONException je) {}
            }
        } catch (JSONException je) {}
        fieldLinearLayout.addView(radioGroup);
        fieldCardView.addView(fieldLinearLayout);
        mainLinearLayout.addView(fieldCardView);
    }

    /**
     * Tags the button fieldId_i; for example, field "12", option 0 gives "12_0". The listener
     * turns the text forest green while checked and grey otherwise.
     */
    private RadioButton createRadioBox(String str, int i, String fieldId) {
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(str);
        radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                } else {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        radioButton.setTag(fieldId + "_" + i);
        return radioButton;
    }

    /**
     * Uses the same parameter format and fieldId_i tags as radio groups. Each option is a separate
     * CheckBox added straight to the card, so any number can be checked at once.
     */
    private void setupCheckBoxGroup(LocalVariable_V2.engagementFormFieldObj mEngagementFormFieldObj) {
        final CardView fieldCardView = createCardView();
        final LinearLayout fieldLinearLayout = createLinearLayout();
        fieldLinearLayout.addView(createTitleTextView(mEngagementFormFieldObj.label, mEngagementFormFieldObj.isRequired));
        try {
            JSONObject jo = new JSONObject(mEngagementFormFieldObj.parameter);
            JSONArray ja = jo.getJSONArray("values");
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject jo1 = ja.getJSONObject(i);
                    fieldLinearLayout.addView(createCheckBox(jo1.getString("label"), i, mEngagementFormFieldObj.id));
                } catch (JSONException je) {}
            }
        } catch (JSONException je) {}
        fieldCardView.addView(fieldLinearLayout);
        mainLinearLayout.addView(fieldCardView);
    }

    /**
     * The first grey is read through getResources(), while the listener uses ContextCompat; both
     * resolve the same color resource.
     */
    private CheckBox createCheckBox(String str, int i, String fieldId) {
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(str);
        checkBox.setTextColor(getResources().getColor(R.color.grey));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                } else {
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        checkBox.setTag(fieldId + "_" + i);
        return checkBox;
    }

    /**
     * Title plus an EditText capped at three lines. On submit it is read exactly like a text area.
     */
    private void setup1LineText(LocalVariable_V2.engagementFormFieldObj mEngagementFormFieldObj) {
        final CardView fieldCardView = createCardView();
        final LinearLayout fieldLinearLayout = createLinearLayout();
        fieldLinearLayout.addView(createTitleTextView(mEngagementFormFieldObj.label, mEngagementFormFieldObj.isRequired));
        fieldLinearLayout.addView(createEditText(mEngagementFormFieldObj.id, mEngagementFormFieldObj.type,
                mEngagementFormFieldObj.fieldTypeId, mEngagementFormFieldObj.fieldSpecialName));
        fieldCardView.addView(fieldLinearLayout);
        mainLinearLayout.addView(fieldCardView);
    }

    /**
     * The plain tag equal to fieldId is how getQuestionResult1LineText finds this view. The keyed
     * tags carry type, type id and special name into the submitted JSON.
     */
    private EditText createEditText(String fieldId, String fieldType, String fieldTypeId, String specialName) {
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(3);
        editText.setTag(fieldId);
        editText.setTag(R.id.TAG_FIELD_ID, fieldId);
        editText.setTag(R.id.TAG_FIELD_TYPE, fieldType);
        editText.setTag(R.id.TAG_FIELD_TYPE_ID, fieldTypeId);
        editText.setTag(R.id.TAG_SPECIAL_NAME, specialName);
        return editText;
    }

    /**
     * Same structure as setup1LineText, but with the four-line editor.
     */
    private void setupTextArea(LocalVariable_V2.engagementFormFieldObj mEngagementFormFieldObj) {
        final CardView fieldCardView = createCardView();
        final LinearLayout fieldLinearLayout = createLinearLayout();
        fieldLinearLayout.addView(createTitleTextView(mEngagementFormFieldObj.label, mEngagementFormFieldObj.isRequired));
        fieldLinearLayout.addView(create4LineEditText(mEngagementFormFieldObj.id, mEngagementFormFieldObj.type,
                mEngagementFormFieldObj.fieldTypeId, mEngagementFormFieldObj.fieldSpecialName));
        fieldCardView.addView(fieldLinearLayout);
        mainLinearLayout.addView(fieldCardView);
    }

    private EditText create4LineEditText(String fieldId, String fieldType, String fieldTypeId, String specialName) {
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(4);
        // setLines fixes the height at four lines even while empty, whereas createEditText only
        // caps the height.
        editText.setLines(4);
        editText.setTag(fieldId);
        editText.setTag(R.id.TAG_FIELD_ID, fieldId);
        editText.setTag(R.id.TAG_FIELD_TYPE, fieldType);
        editText.setTag(R.id.TAG_FIELD_TYPE_ID, fieldTypeId);
        editText.setTag(R.id.TAG_SPECIAL_NAME, specialName);
        return editText;
    }

    /**
     * Label for a scan field: plain text with no HTML parsing and no required marker, unlike
     * createTitleTextView.
     */
    private TextView createTextViewWithImage(String str) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int dpAsPx = dpToPx(5);
        lprms.setMargins(dpAsPx, dpAsPx, dpAsPx, 0);
        textView.setLayoutParams(lprms);
        textView.setText(str);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        return textView;
    }

    /**
     * Like createLinearLayout, but it wraps its height and has no padding. It holds the scan label
     * and image and receives the green or red border.
     */
    private LinearLayout createInnerLinearLayout() {
        LinearLayout ll = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin_bottom = dpToPx(20);
        int margin = dpToPx(5);
        lprms.setMargins(margin, margin, margin, margin_bottom);
        ll.setLayoutParams(lprms);
        ll.setOrientation(LinearLayout.VERTICAL);

        return ll;
    }

    /**
     * Besides the keyed tags read by the tap handler, the plain tag is formId and fieldId joined
     * by an underscore.
     */
    private ImageView createImageView(String formId, String fieldId, String specialName, String fieldTypeId) {
        ImageView iv = new ImageView(getActivity());
        LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = dpToPx(5);
        lprms.setMargins(margin, margin, margin, margin);
        iv.setLayoutParams(lprms);
        iv.setTag(formId + "_" + fieldId);
        iv.setTag(R.id.TAG_SPECIAL_NAME, specialName);
        iv.setTag(R.id.TAG_FORM_ID, formId);
        iv.setTag(R.id.TAG_FIELD_ID, fieldId);
        iv.setTag(R.id.TAG_FIELD_TYPE_ID, fieldTypeId);
        iv.setPadding(margin, margin, margin, margin);
        return iv;
    }

    /**
     * The 10 bottom margin is raw pixels, not converted with dpToPx. Compat padding reserves room
     * for the card shadow.
     */
    private CardView createCardView() {
        CardView cardView = new CardView(getActivity());
        LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lprms.setMargins(0, 0, 0, 10);
        cardView.setLayoutParams(lprms);
        cardView.setUseCompatPadding(true);
        return cardView;
    }

    /**
     * Vertical column filling its card, with 5 dp margins and padding and a 20 dp bottom margin.
     */
    private LinearLayout createLinearLayout() {
        LinearLayout ll = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int margin_bottom = dpToPx(20);
        int margin = dpToPx(5);
        lprms.setMargins(margin, margin, margin, margin_bottom);
        ll.setLayoutParams(lprms);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(margin, margin, margin, margin);
        return ll;
    }

    /**
     * word is parsed as HTML. When questionNeedClose equals "true", " *" is appended and only the
     * last character is colored red. For "Age", the text becomes "Age *" of length 5, and the span
     * covers index 4 to 5, the asterisk. questionNeedClose must be non-null.
     */
    private TextView createTitleTextView(String word, String questionNeedClose) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lprms.setMargins(0, 0, 0, 10);
        textView.setLayoutParams(lprms);
        if (questionNeedClose.equals(isCompulsoryQuestion)) {
            SpannableStringBuilder str = new SpannableStringBuilder(Html.fromHtml(word)).append(" *");
            str.setSpan(new ForegroundColorSpan(Color.rgb(255,0,0)), str.length()-1, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(str);
        } else {
            textView.setText(Html.fromHtml(word));
        }
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }

    /**
     * Inverse of dpToPx, using the same xdpi / 160 factor and rounding.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Scales by horizontal physical dpi over DisplayMetrics.DENSITY_DEFAULT (160) and rounds the
     * result. With xdpi 320, the factor is 2.0: 5 dp gives 10 px and 20 dp gives 40 px. xdpi is a
     * float, so the division is not truncated.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Handles both registered actions the same way. The result sits in the REQUEST_RESULT_V2
     * extra, either as an error string or as a JSON reply. Status "200" toasts success and pops
     * this fragment; any other status toasts the not-match message. Text that is not JSON with a
     * status is only logged.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.quaverix.itbasia.SUBMIT_ENGAGEMENT_QR_SCAN")) {
                // The extra must be present, since equals is called on it directly.
                String intentResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                if (intentResult.equals("no_network_available")) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else if (intentResult.equals("request time out")) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.request_time_out),
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(intentResult);
                        String status = jsonObject.getString("status");
                        if (status.equals("200")) {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.survey_submitted),
                                    Toast.LENGTH_SHORT).show();
                            // The pop runs synchronously and removes this fragment right after the
                            // success toast is queued.
                            activity.getSupportFragmentManager().popBackStackImmediate();
                        } else {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.not_match),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.SUBMIT_ENGAGEMENT_SURVEY")) {
                String intentResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                if (intentResult.equals("no_network_available")) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else if (intentResult.equals("request time out")) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.request_time_out),
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(intentResult);
                        String status = jsonObject.getString("status");
                        if (status.equals("200")) {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.survey_submitted),
                                    Toast.LENGTH_SHORT).show();
                            activity.getSupportFragmentManager().popBackStackImmediate();
                        } else {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.not_match),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // collects the answers and submits them; stops at the first required field left empty
    private void createSubmitData() {
        // Re-sorts the list drawQuestion sorted, so answers go into ja in the order the cards
        // appear. If no field is answerable, the loop adds nothing and an empty form_fields array
        // is still submitted.
        ArrayList<LocalVariable_V2.engagementFormFieldObj> mList = engagementFormObj.fieldObjs;
        Collections.sort(mList, new LocalVariable_V2.engagementFormFieldObj.CompareOrder(false));
        JSONArray ja = new JSONArray();
        boolean isRequiredFieldEmpty = false;
        for (int i = 0; i < mList.size(); i++) {
            LocalVariable_V2.engagementFormFieldObj mEngagementFormFieldObj = mList.get(i);

            int f;
            switch(mEngagementFormFieldObj.type) {
                case questionType1LineText:
                    f = 2;
                    break;
                case questionTypeTextArea:
                    f = 3;
                    break;
                case questionTypeParagraph:
                    f = 0;
                    break;
                case questionTypeQRCodeScan:
                    f = 1;
                    break;
                case questionTypeRadioGroup:
                    f = 5;
                    break;
                case questionTypeCheckBoxGroup:
                    f = 4;
                    break;
                default:
                    f = -1;
            }
            // Scan fields add nothing here because their value is sent on its own by submitData.
            // Text and text area share the EditText reader because both views carry the same tags.
            switch (f) {
                case 0:
                case 1:
                    break;
                case 2:
                    JSONObject isValid1LineText = getQuestionResult1LineText(mEngagementFormFieldObj.id, mEngagementFormFieldObj, rootView);
                    if (isValid1LineText != null) {
                        ja.put(isValid1LineText);
                    } else {
                        isRequiredFieldEmpty = true;
                    }
                    break;
                case 3:
                    JSONObject isValidTextArea = getQuestionResult1LineText(mEngagementFormFieldObj.id, mEngagementFormFieldObj, rootView);
                    if (isValidTextArea != null) {
                        ja.put(isValidTextArea);
                    } else {
                        isRequiredFieldEmpty = true;
                    }
                    break;
                case 4:
                    JSONObject isValidCheckBox = getQuestionResultCheckBox(mEngagementFormFieldObj, rootView);
                    if (isValidCheckBox != null) {
                        ja.put(isValidCheckBox);
                    } else {
                        isRequiredFieldEmpty = true;
                    }
                    break;
                case 5:
                    JSONObject isValidRadioButton = getQuestionResultRadioGroup(mEngagementFormFieldObj, rootView);
                    if (isValidRadioButton != null) {
                        ja.put(isValidRadioButton);
                    } else {
                        isRequiredFieldEmpty = true;
                    }
                    break;
            }

            if (isRequiredFieldEmpty) break;
        }

        if (isRequiredFieldEmpty) {
            showRequiredFieldIsEmpty();
        } else {
            try {
                // Wraps the answers as
                // {"json":[{"form_id":...,"user_id":...,"form_fields":[...]}]}. accumulate on a
                // key not yet present behaves like put, and userId is added as a string value.
                JSONArray jal = new JSONArray();
                JSONObject jo = new JSONObject();
                jo.accumulate("form_id", engagementFormObj.id);
                jo.accumulate("user_id", userId);
                jo.accumulate("form_fields", ja);
                jal.put(jo);
                JSONObject jalf = new JSONObject();
                jalf.accumulate("json", jal);
                submitSurvey(jalf);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Shown once per button press, after the loop stops at the first required field without an
     * answer.
     */
    private void showRequiredFieldIsEmpty() {
        Toast.makeText(mContext,
                getResources().getString(R.string.finish_compulsory_question),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the serialized JSON to HttpRequestService_v2 as the "object" extra with action
     * submit_engagement_survey. startService returns at once, so this method does not wait for the
     * request.
     */
    private void submitSurvey(JSONObject jalf) {
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("submit_engagement_survey");
        intent.putExtra("object", jalf.toString());
        mContext.startService(intent);
    }

    /**
     * Returns a field object whose type, name, field_type_id and field_id come from the view's
     * keyed tags and whose value is the text. For a required field, text that is empty after
     * trimming, such as "   ", yields null, which the caller treats as missing. The value sent is
     * the untrimmed text. An optional field is returned even when empty.
     */
    private JSONObject getQuestionResult1LineText(String id, LocalVariable_V2.engagementFormFieldObj questionResultObj, View parentView) {
        JSONObject jo = new JSONObject();
        // The field's EditText must exist under parentView, as setup1LineText or setupTextArea
        // created it with this plain tag.
        EditText editText = (EditText) parentView.findViewWithTag(id);
        String str = editText.getText().toString();
        if (questionResultObj.isRequired.equals(isCompulsoryQuestion)) {
            if (str.trim().length() > 0) {
                try {
                    String field_type = editText.getTag(R.id.TAG_FIELD_TYPE).toString();
                    String special_name = editText.getTag(R.id.TAG_SPECIAL_NAME).toString();
                    String field_type_id = editText.getTag(R.id.TAG_FIELD_TYPE_ID).toString();
                    String field_id = editText.getTag(R.id.TAG_FIELD_ID).toString();
                    jo.accumulate("type", field_type);
                    jo.accumulate("name", special_name);
                    jo.accumulate("field_type_id", field_type_id);
                    jo.accumulate("value", str);
                    jo.accumulate("field_id", field_id);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else {
                return null;
            }
        } else {
            try {
                String field_type = editText.getTag(R.id.TAG_FIELD_TYPE).toString();
                String special_name = editText.getTag(R.id.TAG_SPECIAL_NAME).toString();
                String field_type_id = editText.getTag(R.id.TAG_FIELD_TYPE_ID).toString();
                String field_id = editText.getTag(R.id.TAG_FIELD_ID).toString();
                jo.accumulate("type", field_type);
                jo.accumulate("name", special_name);
                jo.accumulate("field_type_id", field_type_id);
                jo.accumulate("value", str);
                jo.accumulate("field_id", field_id);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * Encodes each option as 1 if checked or 0 if not, joined by -|- in parameter order. For
     * example, three options with the second checked build "0-|-1-|-0-|-", which the trim turns
     * into "0-|-1-|-0". A required field with nothing checked returns null; an optional one is
     * returned with its all-zero string.
     */
    private JSONObject getQuestionResultRadioGroup(LocalVariable_V2.engagementFormFieldObj questionResultObj, View parentView) {
        JSONObject jo = new JSONObject();
        String str = "";
        boolean needCheckRequired = false;
        try {
            JSONObject jq = new JSONObject(questionResultObj.parameter);
            JSONArray ja = jq.getJSONArray("values");
            for (int i = 0; i < ja.length(); i++) {
                try {
                    // A button skipped while drawing is not found. The resulting exception on
                    // isChecked is caught, so that position adds no digit and later digits shift
                    // left.
                    RadioButton radioButton = (RadioButton) parentView.findViewWithTag(questionResultObj.id + "_" + i);
                    if (radioButton.isChecked()) {
                        str += "1-|-";
                        needCheckRequired = true;
                    } else str += "0-|-";
                } catch (Exception je) {}
            }
        } catch (JSONException je) {}

        // Drops the trailing -|- (three characters). With no options str stays empty, and a single
        // option gives just "1" or "0".
        if (str.length()>3) str = str.substring(0, str.length() - 3);
        if (questionResultObj.isRequired.equals(isCompulsoryQuestion)) {
            if (needCheckRequired) {
                try {
                    jo.accumulate("type", questionResultObj.type);
                    jo.accumulate("name", questionResultObj.fieldSpecialName);
                    jo.accumulate("field_type_id", questionResultObj.fieldTypeId);
                    jo.accumulate("value", str);
                    jo.accumulate("field_id", questionResultObj.id);
                } catch (JSONException je) {}
            } else {
                return null;
            }
        } else {
            try {
                jo.accumulate("type", questionResultObj.type);
                jo.accumulate("name", questionResultObj.fieldSpecialName);
                jo.accumulate("field_type_id", questionResultObj.fieldTypeId);
                jo.accumulate("value", str);
                jo.accumulate("field_id", questionResultObj.id);
            } catch (JSONException je) {}
        }
        return jo;
    }

    /**
     * Same encoding as the radio reader, but several 1s can appear: checking the first and third
     * of three options gives "1-|-0-|-1". A required group needs at least one box checked.
     */
    private JSONObject getQuestionResultCheckBox(LocalVariable_V2.engagementFormFieldObj questionResultObj, View parentView) {
        JSONObject jo = new JSONObject();
        String str = "";
        boolean needCheckRequired = false;
        try {
            JSONObject jq = new JSONObject(questionResultObj.parameter);
            JSONArray ja = jq.getJSONArray("values");
            for (int i = 0; i < ja.length(); i++) {
                try {
                    // Uses the same fieldId_i tag that createCheckBox set for position i.
                    CheckBox checkBox = (CheckBox) parentView.findViewWithTag(questionResultObj.id + "_" + i);
                    if (checkBox.isChecked()) {
                        str += "1-|-";
                        needCheckRequired = true;
                    } else str += "0-|-";
                } catch (Exception je) {}
            }
        } catch (JSONException je) {}

        if (str.length()>3) str = str.substring(0, str.length() - 3);
        if (questionResultObj.isRequired.equals(isCompulsoryQuestion)) {
            if (needCheckRequired) {
                try {
                    jo.accumulate("type", questionResultObj.type);
                    jo.accumulate("name", questionResultObj.fieldSpecialName);
                    jo.accumulate("field_type_id", questionResultObj.fieldTypeId);
                    jo.accumulate("value", str);
                    jo.accumulate("field_id", questionResultObj.id);
                } catch (JSONException je) {}
            } else {
                return null;
            }
        } else {
            try {
                jo.accumulate("type", questionResultObj.type);
                jo.accumulate("name", questionResultObj.fieldSpecialName);
                jo.accumulate("field_type_id", questionResultObj.fieldTypeId);
                jo.accumulate("value", str);
                jo.accumulate("field_id", questionResultObj.id);
            } catch (JSONException je) {}
        }
        return jo;
    }

}
