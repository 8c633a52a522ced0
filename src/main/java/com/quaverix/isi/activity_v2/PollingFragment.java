/*
 * Takes a polling code from the attendee, typed or scanned, and opens the matching poll. The code
 * goes to HttpRequestService_v2 with the action "checkPollingCode" along with the event and user
 * ids. The reply arrives as a local broadcast to ResponseReceiver, which passes the result object
 * to generatePolling, and goToPollingDetail then swaps in PollingDetailFragment with the built
 * pollingObj. The receiver is registered in onCreate and unregistered in onDestroy, and the
 * attendee argument is needed because its userId is sent with each check and passed on.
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

public class PollingFragment extends Fragment {
    View rootView;
    Context mContext;
    /**
     * Listens only for the CHECK_POLLING_QUESTION_CODE action and lives from onCreate to
     * onDestroy.
     */
    ResponseReceiver mResponseReceiver;
    String eventId, attendeeId;
    /**
     * Set to the trimmed or scanned code each time a check is sent.
     */
    String keyInCode;
    LinearLayout linearLayoutScanCode;
    EditText editTextKeyInCode;
    ImageView imageViewNext;
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        eventId = getArguments().getString("eventId","null");
        eventMenuObj = (LocalVariable_V2.eventMenuObj)getArguments().getSerializable("eventMenuObject");
        // Supplies userId for every code check and for the detail fragment, so this argument is
        // needed.
        attendeeDetailObj = (LocalVariable_V2.attendeeDetailObj)getArguments().getSerializable("selectedAttendeeDetail");

        mResponseReceiver = new ResponseReceiver();
        IntentFilter statusIntentFilter = new IntentFilter("com.quaverix.itbasia.CHECK_POLLING_QUESTION_CODE");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,statusIntentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the live question layout; only its code field, next button and scan row are wired
        // here.
        rootView = inflater.inflate(R.layout.live_question_fragment_v2,container,false);

        editTextKeyInCode = (EditText)rootView.findViewById(R.id.live_question_scan_code_edittext);
        imageViewNext = (ImageView)rootView.findViewById(R.id.live_question_next_image_view);
        linearLayoutScanCode = (LinearLayout)rootView.findViewById(R.id.live_question_scan_code_linear_layout);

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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        imageViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyIn = editTextKeyInCode.getText().toString();
                // Blank input shows a toast and sends nothing; otherwise the trimmed text is sent,
                // so " AB12 " goes out as "AB12".
                if(keyIn.trim().length() > 0){
                    checkCode(keyIn.trim());
                    LocalUtil.hideKeyboard(view,mContext);
                }else{
                    Toast.makeText(mContext,mContext.getString(R.string.live_question_empty_code),Toast.LENGTH_SHORT).show();

                }
            }
        });

        linearLayoutScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ScanBarCodeActivity.class);
                // Request code 119 must match the check in onActivityResult.
                startActivityForResult(intent, 119);
            }
        });
    }

    /**
     * Only starts the service when a network is available; the answer comes back through
     * ResponseReceiver.
     */
    private void checkCode(String keyInCode) {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            this.keyInCode = keyInCode;
            Intent mIntent = new Intent(mContext, HttpRequestService_v2.class);
            mIntent.setAction("checkPollingCode");
            mIntent.putExtra("eventId",eventId);
            mIntent.putExtra("code",keyInCode);
            mIntent.putExtra("userId",attendeeDetailObj.userId);
            // The request runs in the service, so this returns at once.
            mContext.startService(mIntent);
        }else{
            Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
        }
    }

    private class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver() { }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.quaverix.itbasia.CHECK_POLLING_QUESTION_CODE")) {
                // Reads the JSON reply from the same REQUEST_RESULT_V2 extra key that the login
                // flow uses.
                String serverResponse = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                JSONObject jsonObj;
                try {
                    // An unparseable response also shows the "not found" toast.
                    jsonObj = new JSONObject(serverResponse);
                    // Status is compared as the string "200"; any other status shows the not-found
                    // toast.
                    if(jsonObj.getString("status").equals("200")){  // correct code
                        try{
                            // A 200 reply without a "result" object is treated like an unknown
                            // code.
                            JSONObject jsonObject = jsonObj.getJSONObject("result");
                            generatePolling(jsonObject);

                        }catch (JSONException e){
                            Toast.makeText(mContext,mContext.getString(R.string.live_question_code_not_found),Toast.LENGTH_SHORT).show(); //invalid code
                        }
                    }else{
                        Toast.makeText(mContext,mContext.getString(R.string.live_question_code_not_found),Toast.LENGTH_SHORT).show(); //invalid code
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext,mContext.getString(R.string.live_question_code_not_found),Toast.LENGTH_SHORT).show(); //invalid response
                }
            }
        }
    }

    /**
     * Any is_deleted value other than "1" is accepted. A missing id, name, code, fields or
     * is_deleted key ends in the not-found toast and no navigation.
     */
    private void generatePolling(JSONObject jsonObj) {
        try {
            if(jsonObj.getString("is_deleted").equals("1")){// code is deleted
                Toast.makeText(mContext,mContext.getString(R.string.live_question_code_not_found),Toast.LENGTH_SHORT).show(); //invalid code
            }else{// correct code
                LocalVariable_V2.pollingObj object = new LocalVariable_V2.pollingObj();
                object.setId(jsonObj.getString("id"));
                object.setName(jsonObj.getString("name"));
                object.setCode(jsonObj.getString("code"));
                object.setFields(jsonObj.getString("fields"));

                goToPollingDetail(object);

            }
        }catch (JSONException e){
            Toast.makeText(mContext,mContext.getString(R.string.live_question_code_not_found),Toast.LENGTH_SHORT).show(); //invalid code
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the scanner or returning no data leaves the field and state unchanged.
        if(requestCode == 119) {
            if (resultCode == Activity.RESULT_OK) {
                if(data != null){
                    Barcode code = data.getParcelableExtra("barcode");
                    // The scanned value is shown in the field and checked at once, without the
                    // trimming applied to typed input.
                    editTextKeyInCode.setText(code.displayValue);
                    checkCode(code.displayValue);
                }
            }
        }
    }

    /**
     * Replaces the event detail container and adds the step to the back stack, so Back returns to
     * code entry. The detail fragment gets the same event, attendee and menu arguments plus the
     * poll and userId.
     */
    private void goToPollingDetail(LocalVariable_V2.pollingObj object) {
        Fragment fragment = new PollingDetailFragment();
        Bundle b = new Bundle();
        b.putString("eventId",eventId);
        b.putSerializable("selectedAttendeeDetail",attendeeDetailObj);
        b.putSerializable("eventMenuObject",eventMenuObj);
        b.putSerializable("object",object);
        b.putString("userId",attendeeDetailObj.userId);
        fragment.setArguments(b);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
    }
}
