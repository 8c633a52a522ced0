/*
 * Lets an attendee type or scan a live-question code, asks a background HTTP service to check it,
 * and on a successful reply opens the detail fragment for the returned topic. onCreate reads the
 * event and attendee data from the arguments and registers a local broadcast receiver for the
 * check result, which onDestroy unregisters. Typed text and a scanned barcode's display value both
 * go through checkCode, which stores the code in keyInCode and starts HttpRequestService_v2.
 * ResponseReceiver parses the JSON reply and, on status "200" with a result id, calls
 * goToLiveQuestionDetail, which forwards the stored code, so the detail screen gets the code most
 * recently sent.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveQuestionFragment extends Fragment {

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it listens for the
     * whole fragment lifetime, including while the view is destroyed.
     */
    ResponseReceiver mResponseReceiver;
    /**
     * The application context, not the activity; toasts, the service start and
     * LocalBroadcastManager all use it.
     */
    Context mContext;
    View rootView;
    /**
     * Set only by checkCode when a request is actually sent, and read by goToLiveQuestionDetail
     * when the reply arrives.
     */
    String keyInCode;

    String eventId;
    String attendeeId;

    ImageView imageViewNext;
    EditText editTextKeyInCode;
    LinearLayout linearLayoutScanCode;

    LocalVariable_V2.eventMenuObj eventMenuObj;
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getActivity().getApplicationContext();
        // A missing argument becomes the literal string "null", which is then sent to the service
        // as the event id.
        eventId = getArguments().getString("eventId", "null");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("eventMenuObject");
        attendeeDetailObj = (LocalVariable_V2.attendeeDetailObj) getArguments().getSerializable("selectedAttendeeDetail");

        mResponseReceiver = new ResponseReceiver();
        // The action must match the one the service broadcasts for this request; ResponseReceiver
        // checks the same string again.
        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.CHECK_LIVE_QUESTION_CODE");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.live_question_fragment_v2, container, false);

        editTextKeyInCode = (EditText) rootView.findViewById(R.id.live_question_scan_code_edittext);
        imageViewNext = (ImageView) rootView.findViewById(R.id.live_question_next_image_view);
        linearLayoutScanCode = (LinearLayout) rootView.findViewById(R.id.live_question_scan_code_linear_layout);

        setupUI(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void setupUI(Fragment fragment) {

        editTextKeyInCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imageViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyInText = editTextKeyInCode.getText().toString();
                // Whitespace-only input counts as empty and shows a toast; "  AB1 " is sent as
                // "AB1".
                if (keyInText.trim().length() > 0) {
                    checkCode(keyInText.trim());
                    LocalUtil.hideKeyboard(v, mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.live_question_empty_code), Toast.LENGTH_SHORT).show();
                }
            }
        });

        linearLayoutScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ScanBarCodeActivity.class);
                // Request code 119 is what onActivityResult checks to pick out this scan's result.
                startActivityForResult(intent, 119);
            }
        });
    }

    private void checkCode(String _code) {
        // The network check comes before keyInCode is updated, so an offline attempt leaves the
        // previous code in place.
        if (LocalUtil.isNetworkAvailable(mContext)) {
            keyInCode = _code;
            Intent intent = new Intent(mContext, HttpRequestService_v2.class);
            intent.setAction("checkLiveQuestionCode");
            intent.putExtra("eventId", eventId);
            intent.putExtra("code", _code);

            // If the attendee object was not passed, reading userId throws and the literal "null"
            // is sent as the user id instead.
            try {
                intent.putExtra("userId", attendeeDetailObj.userId);
            } catch (Exception e) {
                intent.putExtra("userId", "null");
            }

            mContext.startService(intent);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with another request code, a cancelled scan or a null intent are ignored.
        if (requestCode == 119) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The scanner returns a Barcode parcelable under "barcode"; its displayValue
                    // is sent as-is, without the trim applied to typed input.
                    String code = ((Barcode) data.getParcelableExtra("barcode")).displayValue;
                    checkCode(code);
                }
            }
        }
    }

    private void goToLiveQuestionDetail(String _topicId) {

        Fragment fragment = new LiveQuestionDetailFragment();
        Bundle bundle = new Bundle();

        bundle.putString("eventId", eventId);
        bundle.putSerializable("selectedAttendeeDetail", attendeeDetailObj);
        bundle.putSerializable("eventMenuObject", eventMenuObj);
        bundle.putString("code", keyInCode);
        bundle.putString("topic_id", _topicId);

        fragment.setArguments(bundle);

        // Replaces this fragment in the event detail container and adds it to the back stack so
        // Back returns to code entry; commitAllowingStateLoss lets the switch go through even if
        // the reply arrives after state was saved.
        this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.itbasia.CHECK_LIVE_QUESTION_CODE")) {

                // The reply is a JSON string with a "status" field and, on success, a "result"
                // object holding "id".
                String resultJson = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                try {
                    JSONObject rootJson = new JSONObject(resultJson);

                    String statusCode = rootJson.getString("status");

                    // Status is compared as a string: {"status":"200","result":{"id":"42"}} opens
                    // topic 42, while any other status, a missing result or id, or unparseable
                    // JSON each show the same not-found toast.
                    if (statusCode.equals("200")) {

                        try {

                            JSONObject resultObject = rootJson.getJSONObject("result");
                            String topicId = resultObject.getString("id");

                            goToLiveQuestionDetail(topicId);
                        } catch (JSONException e) {
                            Toast.makeText(mContext, mContext.getString(R.string.live_question_code_not_found), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.live_question_code_not_found), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, mContext.getString(R.string.live_question_code_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
