/*
 * Collects login details, either email and password, a direct login key, or a scanned QR code, and
 * hands them back to the calling activity as its result instead of logging in here. onCreate reads
 * the event id and theme color from the extras, registers a local broadcast receiver, builds the
 * form and wires its listeners in setupUI. Tapping Login returns RESULT_OK with the typed fields
 * and an empty qr_code, while a successful scan returns RESULT_OK with only qr_code filled. Both
 * paths put all four extras and then finish the activity.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;

public class LoginActivity_v2 extends BaseActivity {

    Context mContext;

    EditText editTextUsername;
    EditText editTextPassword;
    EditText editTextLoginCode;

    Button buttonLogin;

    LinearLayout linearLayoutQRCode;

    ResponseReceiver mResponseReceiver;

    String eventID;
    String eventThemeColor;
    String QRCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();

        // Callers must pass extras including event_theme_color, because setupUI calls equals on
        // that value.
        Bundle bundle = getIntent().getExtras();

        eventID = bundle.getString("eventId");
        // Either a color string that Color.parseColor accepts, such as "#3366CC", or the literal
        // "null", which selects the default base color.
        eventThemeColor = bundle.getString("event_theme_color");

        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
        mResponseReceiver = new ResponseReceiver();
        // Registered before the layout is set and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);

        this.setContentView(R.layout.login_activity_v2);

        editTextUsername = (EditText) this.findViewById(R.id.login_activity_username_edit_text_v2);
        editTextPassword = (EditText) this.findViewById(R.id.login_activity_password_edit_text_v2);
        editTextLoginCode = (EditText) this.findViewById(R.id.login_activity_login_code_edit_text_v2);

        buttonLogin = (Button) this.findViewById(R.id.login_activity_login_button_v2);

        linearLayoutQRCode = (LinearLayout) this.findViewById(R.id.login_with_qr_code_layout);
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.setResult(RESULT_CANCELED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 109 matches the request code used by the QR listener in setupUI; other codes, cancelled
        // scans and null data are ignored and the screen stays open.
        if (requestCode == 109) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Intent result = new Intent();

                    String qrcode = ((Barcode) data.getParcelableExtra("barcode")).displayValue;
                    // Empty strings mark the unused login fields, so the caller gets the same four
                    // keys as from the Login button path.
                    result.putExtra("email","");
                    result.putExtra("password","");
                    result.putExtra("direct_login_key","");
                    result.putExtra("qr_code",qrcode);

                    this.setResult(RESULT_OK, result);
                    this.finish();
                }
            }
        }
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")) {
                // The form is made visible again whenever the login broadcast arrives.
                showUI();

                String resultJson = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

            }
        }
    }

    private void setupUI() {
        // The string "null" is the sentinel for no event color: "#3366CC" gives that background,
        // "null" gives base_color; the text is white either way.
        if (!eventThemeColor.equals("null")) {
            buttonLogin.setBackgroundColor(Color.parseColor(eventThemeColor));
            buttonLogin.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        } else {
            buttonLogin.setBackgroundColor(ContextCompat.getColor(mContext, R.color.base_color));
            buttonLogin.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is validated before connectivity, so an empty form shows the empty-field
                // toast even when offline.
                if (isUsernamePasswordFilled()) {
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        Intent intentParam = new Intent();
                        intentParam.putExtra("email",editTextUsername.getText().toString());
                        intentParam.putExtra("password",editTextPassword.getText().toString());
                        intentParam.putExtra("direct_login_key",editTextLoginCode.getText().toString());
                        intentParam.putExtra("qr_code","");
                        // Values go back untrimmed, and the empty qr_code distinguishes this
                        // result from the scan path.
                        setResult(RESULT_OK, intentParam);

                        // Finishing delivers the result set above to the activity that started
                        // this one.
                        LoginActivity_v2.this.finish();

                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.empty_username_password), Toast.LENGTH_SHORT).show();
                }
            }
        });

        linearLayoutQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ScanBarCodeActivity.class);
                startActivityForResult(intent, 109);
            }
        });

    }

    private boolean isUsernamePasswordFilled() {

        // Passes with both username and password, or with a login code alone: username "a",
        // password "", code "X" gives true; username "a", password "", code "" gives false.
        // Whitespace counts as filled.
        if ((editTextPassword.getText().toString().length() > 0 && editTextUsername.getText().toString().length() > 0) || (editTextLoginCode.getText().toString().length() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    private void hideUI() {
        editTextUsername.setVisibility(View.GONE);
        editTextPassword.setVisibility(View.GONE);
        editTextLoginCode.setVisibility(View.GONE);
        buttonLogin.setVisibility(View.GONE);
    }

    private void showUI() {
        editTextUsername.setVisibility(View.VISIBLE);
        editTextPassword.setVisibility(View.VISIBLE);
        editTextLoginCode.setVisibility(View.VISIBLE);
        buttonLogin.setVisibility(View.VISIBLE);
    }
}
