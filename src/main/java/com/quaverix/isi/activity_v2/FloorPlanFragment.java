/*
 * Shows an event's floor plan image, optionally zoomed to a booth pin, and first logs the attendee
 * in when the event menu requires it. onCreate reads the arguments and registers one local
 * broadcast receiver for three actions. onCreateView then either starts a login from stored
 * credentials or calls attachAdapter(true) straight away. attachAdapter reads plans from the local
 * database and, if none are stored, starts HttpRequestService_v2. Its GET_FLOOR_PLAN broadcast
 * passes the JSON to StorageService_v2 through the static LocalVariable_V2.floorPlanListResult,
 * and the STORE_FLOOR_PLAN_v2 broadcast calls attachAdapter(false) to reload from the database. A
 * successful login broadcast is checked against this event by validateData before the plan loads.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService_v2;
import com.quaverix.isi.storage_v2.FloorPlanDBAdapter_v2;
import com.quaverix.isi.util.CheckLogin;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.view.TouchImageView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorPlanFragment extends Fragment {
    /**
     * Credentials are kept in fields because validateData stores them again after the server
     * accepts the login; they come from tryLogin or from the login activity result.
     */
    String eventId, directLoginCode, qrCode, loginEmail, loginPassword;
    Context mContext;
    ImageLoader imageLoader;
    IntentFilter intentFilterGetFloorPlan, intentFilterStoreFloorPlan;
    ArrayList<LocalVariable_V2.floorPlanObj> floorPlanObjs = new ArrayList<>();
    ResponseReceiver mResponseReceiver;
    View rootView;
    TouchImageView touchImageView;
    TextView textViewEmptyFloorPlan, textViewRequestLogin;
    /**
     * Holds the string "null" until attachAdapter copies the first stored plan's image URL here;
     * drawPinWithPos fetches its bitmap by this URL.
     */
    String floorPlanUrl = "null";
    /**
     * boothX and boothY come from the arguments, and both at 0 means no pin is drawn.
     * floorPlanWidth and floorPlanHeight are set only by getCombinedBitmap and turn the pin
     * position into a zoom centre.
     */
    int floorPlanWidth = 0, floorPlanHeight = 0, boothX = 0, boothY = 0;
    Button buttonRequestLogin;
    ProgressBar progressBar;
    CheckLogin checkLogin;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for every LocalBroadcastManager call, so the
        // registration here and the unregistration in onDestroy use the same manager instance.
        mContext = getActivity().getApplicationContext();
        eventId = getArguments().getString("eventId");
        boothX = getArguments().getInt("boothPinXPos");
        // The key is read exactly as spelled; an absent key gives 0, which together with a 0 X
        // means no pin.
        boothY = getArguments().getInt("boothPonYPos");
        // Must be present, because onCreateView reads its isRequiredLogin without a null check.
        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("object");

        intentFilterGetFloorPlan = new IntentFilter("com.quaverix.itbasia.GET_FLOOR_PLAN");
        intentFilterStoreFloorPlan = new IntentFilter("com.quaverix.itbasia.STORE_FLOOR_PLAN_v2");
        IntentFilter intentFilterLoginProcess = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");

        // One receiver instance serves all three actions and tells them apart in onReceive. It
        // stays registered from here until onDestroy.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterGetFloorPlan);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterStoreFloorPlan);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterLoginProcess);

        imageLoader = new ImageLoader(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.floor_plan_fragment, container, false);
        touchImageView = rootView.findViewById(R.id.floor_plan_image);
        textViewEmptyFloorPlan = rootView.findViewById(R.id.empty_floor_plan_tv);
        textViewRequestLogin = rootView.findViewById(R.id.floor_fragment_with_tab_request_login_text_view);
        buttonRequestLogin = rootView.findViewById(R.id.floor_fragment_with_tab_request_login_button);
        progressBar = rootView.findViewById(R.id.floor_fragment_wit_tab_progressbar);

        // Runs after every view is found, since it sets text and visibility on them.
        setupUI(FloorPlanFragment.this);
        // Created before the login check below, because tryLogin calls it immediately.
        checkLogin = new CheckLogin(mContext);

        // Only "1" requires a login. Any other value loads directly with fromServer true, so an
        // empty local database triggers a server fetch.
        if (eventMenuObj.isRequiredLogin.equals("1")) {
            tryLogin();
        } else attachAdapter(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single unregister call removes the receiver from all three filters it was registered
        // with.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Hides the empty message and makes the login button open the login activity with request code
     * 117, which onActivityResult matches. It also tints the progress bar with the theme colour,
     * or with base_color when the theme is the string "null".
     */
    void setupUI(final Fragment fragment) {
        textViewEmptyFloorPlan.setText(mContext.getString(R.string.empty_floor_plan));
        textViewEmptyFloorPlan.setVisibility(View.GONE);

        textViewRequestLogin.setText(mContext.getString(R.string.request_login));
        buttonRequestLogin.setText(mContext.getString(R.string.login));

        buttonRequestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is passed along so that the login result returns to this fragment's
                // onActivityResult.
                checkLogin.openLoginActivity(getActivity(), fragment, mContext, eventId, EventDetailActivity.themeColor, 117);
            }
        });

        if (!EventDetailActivity.themeColor.equals("null"))
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        else
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 117 are handled. A result code other than OK or CANCELED leaves
        // the views unchanged.
        if (requestCode == 117) {
            if (resultCode == Activity.RESULT_OK) {
                textViewRequestLogin.setVisibility(View.GONE);
                buttonRequestLogin.setVisibility(View.GONE);

                loginEmail = data.getStringExtra("email");
                loginPassword = data.getStringExtra("password");
                qrCode = data.getStringExtra("qr_code");
                directLoginCode = data.getStringExtra("direct_login_key");

                // The outcome arrives later as a REQUEST_LOGIN_V2 broadcast, handled in
                // ResponseReceiver.
                checkLogin.processLogin(loginEmail, loginPassword, qrCode, directLoginCode, mContext);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                textViewRequestLogin.setVisibility(View.VISIBLE);
                buttonRequestLogin.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses a stored credential by priority: the direct login code alone, then the QR code with
     * email and password, then the email and password pair. Unused parts are passed as empty
     * strings. For example, an empty code, an empty QR code and a non-null email and password take
     * the third branch.
     */
    private void tryLogin() {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            loginEmail = checkLogin.getStoredLoginEmail(mContext);
            loginPassword = checkLogin.getStoredLoginPassword(mContext);
            qrCode = checkLogin.getStoredQRCode(mContext);
            directLoginCode = checkLogin.getStoredLoginCode(mContext);

            if (directLoginCode != null && !directLoginCode.equals(""))
                checkLogin.processLogin("", "", "", directLoginCode, mContext);
            else if (qrCode != null && !qrCode.equals(""))
                checkLogin.processLogin(loginEmail, loginPassword, qrCode, "", mContext);
            else if (loginEmail != null && loginPassword != null)
                checkLogin.processLogin(loginEmail, loginPassword, "", "", mContext);
            else {
                // With nothing stored, the progress bar is hidden and the manual login prompt is
                // shown.
                progressBar.setVisibility(View.GONE);
                textViewRequestLogin.setVisibility(View.VISIBLE);
                buttonRequestLogin.setVisibility(View.VISIBLE);
            }
        } else
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
    }

    private class ResponseReceiver extends BroadcastReceiver {
        public ResponseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the server's floor plan response. Success is handed to storage, not shown
            // directly, so the view is only filled after the STORE_FLOOR_PLAN_v2 broadcast.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_FLOOR_PLAN")) {
                /**
                 * Handling the floor plan data from server here
                 * */
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                // The service sends these two sentinel strings instead of JSON, so they are
                // checked before parsing; a JSON parse error is only logged.
                if (!result.equals("no_network_available")) {
                    if (!result.equals("request time out")) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only status "200" is stored. Any other status shows the server's
                            // message field as a toast.
                            if (json.getString("status").equals("200"))
                                storeList(result);
                            else {
                                String msg = json.getString("message");
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_FLOOR_PLAN_v2")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                // Any storage result except the time-out sentinel reloads from the database with
                // fromServer false. If nothing was stored, the empty message appears and no new
                // fetch starts, so the cycle cannot repeat.
                if (!result.equals("request time out"))
                    attachAdapter(false);
            } else if (intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                // Hidden here because validateData shows the progress bar again while it checks,
                // and hides it before returning.
                progressBar.setVisibility(View.GONE);
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    if (json.getString("status").equals("200")) {
                        // When validation fails, the login prompt is shown again.
                        if (validateData(json)) {
                            attachAdapter(true);
                        } else {
                            textViewRequestLogin.setVisibility(View.VISIBLE);
                            buttonRequestLogin.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String msg = json.getString("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

                        textViewRequestLogin.setVisibility(View.VISIBLE);
                        buttonRequestLogin.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable text is mapped to a message: "no_network_available" gives the
                    // no-network text, and anything else gives the time-out text.
                    Toast.makeText(mContext, mContext.getString("no_network_available".equals(result) ? R.string.no_network : R.string.request_time_out), Toast.LENGTH_SHORT).show();

                    textViewRequestLogin.setVisibility(View.VISIBLE);
                    buttonRequestLogin.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reloads the list from the database on every call, then shows only its first plan after
     * sorting. fromServer decides whether an empty list triggers a server fetch or shows the empty
     * message.
     */
    void attachAdapter(boolean fromServer) {
        getStoreFloorPlan();
        if (floorPlanObjs.size() == 0) {
            if (fromServer) {
                if (LocalUtil.isNetworkAvailable(mContext)) { // nothing stored locally yet, fetch it from the server
                    getDataFromServer();
                } else
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                textViewEmptyFloorPlan.setVisibility(View.VISIBLE);
            }
        } else {
            try {
                floorPlanUrl = floorPlanObjs.get(0).imageURL;
                touchImageView.setTag("floorPlan");
                // With no pin, the image is loaded through DisplayImage. Otherwise drawPinWithPos
                // fetches the bitmap with getImageBitmap, draws the marker on it and zooms. Any
                // exception here is ignored and leaves the view as it was.
                if (boothX == 0 && boothY == 0)
                    imageLoader.DisplayImage(floorPlanUrl, touchImageView, 4096, mContext);
                else {
                    touchImageView.sharedConstructing(mContext);
                    drawPinWithPos(boothX, boothY);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Scales the marker to 40x40, draws it onto a copy of the plan and zooms in 7.5 times centred
     * on the pin. The centre is given as a fraction of the image size.
     */
    void drawPinWithPos(float x, float y) {
        Bitmap bitmap = imageLoader.getImageBitmap(floorPlanUrl);
        Bitmap boothMark = BitmapFactory.decodeResource(getResources(), R.drawable.booth_mark);
        boothMark = Bitmap.createScaledBitmap(boothMark, 40, 40, true);

        Bitmap combinedBitmap = getCombinedBitmap(bitmap, boothMark, x, y);
        touchImageView.setImageBitmap(combinedBitmap);

        // Must follow getCombinedBitmap, which sets floorPlanWidth and floorPlanHeight. Because x
        // is a float, the division is fractional: x = 500 on a 2000-pixel-wide plan gives 0.25.
        float xPos = x / floorPlanWidth;
        float yPos = y / floorPlanHeight;

        touchImageView.setZoom(7.5f, xPos, yPos);
    }

    public Bitmap
    getCombinedBitmap(Bitmap bitmap, Bitmap overlayBitmap, float xPos, float yPos) {
        // Records the plan's size as a side effect, which drawPinWithPos relies on. If creating or
        // drawing the bitmap throws, null is returned.
        floorPlanWidth = bitmap.getWidth();
        floorPlanHeight = bitmap.getHeight();

        Bitmap combinedBitmap = null;
        try {
            combinedBitmap = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combinedBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Subtracting 20 and 40 puts the 40x40 marker's bottom centre on the point. A pin at
            // (500, 300) is drawn from (480, 260) to (520, 300).
            canvas.drawBitmap(overlayBitmap, xPos - 20, yPos - 40, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return combinedBitmap;
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------------------------------------
     * Methods handling the Floor Plan module
     */

    void getStoreFloorPlan() {
        // A fresh list on each call keeps repeated loads from adding duplicates.
        floorPlanObjs = new ArrayList<>();
        FloorPlanDBAdapter_v2 mDbHelper = new FloorPlanDBAdapter_v2(mContext);
        mDbHelper.open();
        Cursor cursor;

        cursor = mDbHelper.getFloorPlanByEventId(eventId);

        // An empty cursor makes moveToFirst return false, which leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                LocalVariable_V2.floorPlanObj floorPlanObj = new LocalVariable_V2.floorPlanObj();
                floorPlanObj.setId(cursor.getString(FloorPlanDBAdapter_v2.COL_FLOOR_PLAN_ID));
                floorPlanObj.setEventId(cursor.getString(FloorPlanDBAdapter_v2.COL_FLOOR_PLAN_EVENT_ID));
                floorPlanObj.setHeight(cursor.getString(FloorPlanDBAdapter_v2.COL_HEIGHT));
                floorPlanObj.setImageURL(cursor.getString(FloorPlanDBAdapter_v2.COL_FLOOR_PLAN_IMAGE_URL));
                floorPlanObj.setIsDeleted(cursor.getString(FloorPlanDBAdapter_v2.COL_FLOOR_PLAN_IS_DELETED));
                floorPlanObj.setName(cursor.getString(FloorPlanDBAdapter_v2.COL_FLOOR_PLAN_NAME));
                floorPlanObj.setOrder(cursor.getString(FloorPlanDBAdapter_v2.COL_ORDER));
                floorPlanObj.setWidth(cursor.getString(FloorPlanDBAdapter_v2.COL_WIDTH));
                floorPlanObjs.add(floorPlanObj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        mDbHelper.close();

        // Sorted with CompareOrder(false), so get(0) in attachAdapter picks the first plan in that
        // comparator's order.
        if (floorPlanObjs.size() > 0)
            Collections.sort(floorPlanObjs, new LocalVariable_V2.floorPlanObj.CompareOrder(false));
    }

    void getDataFromServer() {
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("getFloorPlan");
        intent.putExtra("eventId", eventId);
        // The response comes back as the GET_FLOOR_PLAN broadcast handled in ResponseReceiver.
        mContext.startService(intent);
    }

    void storeList(String result) {
        Intent intent = new Intent(mContext, StorageService_v2.class);
        intent.setAction("storeFloorPlan");
        intent.putExtra("eventId", eventId);
        // The raw JSON goes to the storage service through this static field, not as an intent
        // extra, so it is assigned before the service is started.
        LocalVariable_V2.floorPlanListResult = result;
        mContext.startService(intent);
    }

    /**
     * Returns true only when email_validated is "1", the required keys exist, and attended_events
     * holds an entry whose id equals eventId with is_deleted "0". In that case the credentials are
     * stored together with the attendee code.
     */
    private boolean validateData(JSONObject json) {
        boolean result = false;
        progressBar.setVisibility(View.VISIBLE);
        JSONObject infoObj = null;
        JSONObject ticketObj = null;
        JSONArray ticketArr = null;

        try {
            infoObj = json.getJSONObject("result");
            String emailValidate = infoObj.getString("email_validated");

            if (emailValidate.equals("1")) {
                // The returned values are discarded. getString throws JSONException for a missing
                // key, so these calls act as presence checks that jump to the outer catch and
                // return false.
                infoObj.getString("id");
                infoObj.getString("display_name");
                infoObj.getString("email");
                String attendeeCode = infoObj.getString("code");
                infoObj.getString("attribute");

                String is_deleted_s;
                try {
                    ticketArr = infoObj.getJSONArray("attended_events");
                    for (int i = 0; i < ticketArr.length(); i++) {
                        // A malformed entry is logged and skipped, and the loop continues. With
                        // eventId "12" and entries with ids "7" and "12", where "12" has
                        // is_deleted "0", the loop returns true at the second entry.
                        try {
                            ticketObj = ticketArr.getJSONObject(i);
                            if (ticketObj.getString("id").equals(eventId)) {
                                is_deleted_s = ticketObj.getString("is_deleted"); // =1, delete
                                if (is_deleted_s.equals("0")) {
                                    ticketObj.getString("attendee_id");
                                    ticketObj.getString("attendee_type_function");
                                    // Stores the credentials held in the fields from tryLogin or
                                    // onActivityResult, together with the code read from the
                                    // server.
                                    checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail, loginPassword, attendeeCode, directLoginCode, mContext);

                                    result = true;
                                    break;

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressBar.setVisibility(View.GONE);
        return result;
    }
}
