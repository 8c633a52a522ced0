package com.quaverix.isi.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaverix.isi.R;
import com.quaverix.isi.activity_v2.LoginActivity_v2;
import com.quaverix.isi.service.HttpRequestService_v2;

/**
 * The login of the v2 screens. The credentials of the last successful login are stored (null
 * until then) and replayed by the screens; processLogin sends them to the server, and the reply
 * comes back to the screen as broadcast com.quaverix.itbasia.REQUEST_LOGIN_V2.
 */
public class CheckLogin {
    private static final String PREFS = "com_quaverix_isi_login";

    public CheckLogin(Context context) {
    }

    /**
     * Opens LoginActivity_v2; its result (extras email, password, direct_login_key, qr_code)
     * comes back to the fragment's onActivityResult with requestCode.
     */
    public void openLoginActivity(FragmentActivity activity, Fragment fragment, Context context, String eventId, String themeColor, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity_v2.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("event_theme_color", themeColor);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Unused values are "". The device's push token goes along, so that pushes reach this user. */
    public void processLogin(String email, String password, String qr_code, String direct_login_key, Context context) {
        String gcmKey = context.getString(R.string.com_quaverix_itbasia_GCM);
        Intent service = new Intent(context, HttpRequestService_v2.class);
        service.setAction("login");
        service.putExtra("email", email);
        service.putExtra("password", password);
        service.putExtra("qr_code", qr_code);
        service.putExtra("direct_login_key", direct_login_key);
        service.putExtra("gcm_token", context.getSharedPreferences(gcmKey, Context.MODE_PRIVATE).getString(gcmKey, ""));
        context.startService(service);
    }

    public void storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(String email, String password, String qrCode, String directLoginCode, Context context) {
        prefs(context).edit()
                .putString("email", email)
                .putString("password", password)
                .putString("qr_code", qrCode)
                .putString("direct_login_key", directLoginCode)
                .apply();
    }

    public String getStoredLoginEmail(Context context) {
        return prefs(context).getString("email", null);
    }

    public String getStoredLoginPassword(Context context) {
        return prefs(context).getString("password", null);
    }

    public String getStoredQRCode(Context context) {
        return prefs(context).getString("qr_code", null);
    }

    public String getStoredLoginCode(Context context) {
        return prefs(context).getString("direct_login_key", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
