/*
 * Shows one exhibitor's details: company name and logo, a favourite toggle, the exhibitor's
 * submitted form values rendered as HTML in a WebView, and a 300x300 crop of the floor plan around
 * the booth. When a network is available, onCreateView asks HttpRequestService_v2 for fresh data,
 * and the fill happens later when the service broadcasts its result. The receiver stores that JSON
 * through the database adapter, reloads it into exhibitorListingObj and renders it. Offline, the
 * same reload-then-render pair runs straight away from the local database. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage_v2.ExhibitorListingDBAdapter_v2;
import com.quaverix.isi.storage_v2.FavouriteDBAdapter_v2;
import com.quaverix.isi.storage_v2.FloorPlanDBAdapter_v2;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorListingDetailFragment2 extends Fragment {

    Context mContext;

    View rootView;

    String eventId;
    String exhibitorListingId;
    /**
     * Comes from the "type" argument. The value "floor_plan" makes a tap on the floor-plan crop go
     * back instead of opening a new floor-plan screen.
     */
    String callFromOrigin;

    /**
     * Shared between getExhibitorListingDetail, which fills it from the database, and attachData
     * and the click listeners, which read it. The text "null" in its floor-plan and booth fields
     * marks absent data.
     */
    LocalVariable_V2.exhibitorListingObj exhibitorListingObj;
    ArrayList<LocalVariable_V2.subBoothObj> subBoothObjs;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    ImageLoader imageLoader;

    ImageView imageViewLogo;
    TextView textViewName;
    ImageView imageViewFav;
    TextView textViewBoothName;
    CardView cardViewSubmittedValue;
    WebView webViewSubmittedValue;
    ImageView imageViewFloorPlanCrop;

    ResponseReceiver mResponseReceiver;

    /**
     * Submitted entries grouped by their "page_name". It is rebuilt on every attachData call, so a
     * second render does not duplicate entries.
     */
    HashMap<String, ArrayList<JSONObject>> pageNameSubmittedValueMap;
    /**
     * The default number of columns
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Allowed layout manager types
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * The current layout manager type
     */
    private LayoutManagerType mCurrentLayoutManagerType;

    private RecyclerView.LayoutManager mLayoutManager;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    public ExhibitorListingDetailFragment2() {

    }

    /**
     * Working bitmaps. getCombinedBitmap and zoomInBitmap both reuse drawnBitmap and reset it to
     * null first, so each call replaces the previous result.
     */
    Bitmap floorPlan;
    Bitmap pin;
    Bitmap drawnBitmap;
    Bitmap resizePin;
    Bitmap combineBitmap;
    Bitmap zoomInBitmap;
    Bitmap resizeBitmap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for the database adapters, toasts, the service start and
        // the local broadcasts, so none of them keep a reference to the activity.
        mContext = getActivity().getApplicationContext();

        eventId = getArguments().getString("eventId");
        exhibitorListingId = getArguments().getString("exhibitorListingId");
        callFromOrigin = getArguments().getString("type");
        // eventMenuObj supplies the menu id stored with a new favourite and is passed on to
        // FloorPlanFragment.
        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("object");

        exhibitorListingObj = new LocalVariable_V2.exhibitorListingObj();

        subBoothObjs = new ArrayList<>();
        imageLoader = new ImageLoader(mContext.getApplicationContext());

        // Falls back to the linear type when there is no saved state or no saved value under
        // KEY_LAYOUT_MANAGER.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // The service's reply arrives on this action; onReceive acts only on it. A broadcast with
        // the second registered action reaches onReceive but matches no branch.
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.quaverix.itbasia.REQUST_EXHIBITOR_DETAIL_V2");

        IntentFilter statusIntentFilter = new IntentFilter(
                "com.quaverix.itbasia.STORE_EXHIBITOR_DETAIL_V2");

        mResponseReceiver = new ResponseReceiver();

        // The receiver is registered here, before onCreateView can start the request, so a fast
        // reply is not missed.
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mResponseReceiver, mStatusIntentFilter);

        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mResponseReceiver, statusIntentFilter);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.exhibitor_listing_detail_fragment, container, false);

        imageViewLogo = (ImageView) rootView.findViewById(R.id.exhibitor_listing_detail_logo);
        textViewName = (TextView) rootView.findViewById(R.id.exhibitor_listing_detail_exhibitor_name);
        imageViewFav = (ImageView) rootView.findViewById(R.id.exhibitor_detail_favourite_icon);
        imageViewFloorPlanCrop = (ImageView) rootView.findViewById(R.id.floor_plan_crop);

        textViewBoothName = (TextView) rootView.findViewById(R.id.booth_name);
        cardViewSubmittedValue = (CardView) rootView.findViewById(R.id.exhibitor_listing_detail_submitted_value_card_view);
        webViewSubmittedValue = (WebView) rootView.findViewById(R.id.exhibitor_listing_detail_submitted_value_webview);


        // setupUI runs before any data is loaded, so the name and logo it sets come from the
        // freshly created exhibitorListingObj. attachData sets them again once the data is in.
        setupUI(savedInstanceState);

        // Online, attachData is not called here. The view is filled from ResponseReceiver after
        // the service answers and the result has been stored.
        if (LocalUtil.isNetworkAvailable(mContext)) {
            getExhibitorListingOnline();
        } else {
            getExhibitorListingDetail();
            attachData();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Registered in onCreate, so it is unregistered in the matching onDestroy; replies that
        // arrive after this are dropped.
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mResponseReceiver);
    }

    /**
     * Fire-and-forget. The result comes back only as a local broadcast handled by
     * ResponseReceiver.
     */
    private void getExhibitorListingOnline() {
        Intent mIntent = new Intent(mContext, HttpRequestService_v2.class);
        mIntent.setAction("get_exhibitor_detail_v2");
        mIntent.putExtra("eventId", eventId);
        mIntent.putExtra("exhibitorListingId", exhibitorListingId);
        mContext.startService(mIntent);


    }

    /**
     * Copies one exhibitor row, plus its floor plan's image URL and size, into
     * exhibitorListingObj. It must run before attachData, which reads only that object.
     */
    private void getExhibitorListingDetail() {
        ExhibitorListingDBAdapter_v2 exhibitorListingDBAdapter = new ExhibitorListingDBAdapter_v2(mContext);
        exhibitorListingDBAdapter.open();

        Cursor exhibitorListingCursor = exhibitorListingDBAdapter.getExhibitorListingByEventIdExhibitorListingId(eventId,
                exhibitorListingId);

        // With no matching row, nothing is written and exhibitorListingObj keeps its earlier
        // values.
        if (exhibitorListingCursor.moveToFirst()) {
            exhibitorListingObj.setId(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_EXHIBITOR_LISTING_ID));
            exhibitorListingObj.setAttendeeTypeName(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_ATTENDEE_TYPE_NAME));
            exhibitorListingObj.setUsername(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_USERNAME));
            exhibitorListingObj.setUserEmail(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_USER_EMAIL));
            exhibitorListingObj.setBoothName(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_LOCATION_NAME));
            exhibitorListingObj.setOrganiserName(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_ORGANISER_NAME));
            exhibitorListingObj.setBoothCode(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CODE));
            exhibitorListingObj.setFloorPlanId(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_FLOOR_PLAN_ID));
            exhibitorListingObj.setBoothCoX(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CO_X));
            exhibitorListingObj.setBoothCoY(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CO_Y));
            exhibitorListingObj.setSubmittedValue(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_SUBMITTED_VALUE));
            // Mengambil data logo company dari database.
            exhibitorListingObj.setCompanyLogo(exhibitorListingCursor.getString(
                    ExhibitorListingDBAdapter_v2.COL_COMPANY_LOGO
            ));
            exhibitorListingObj.setCompanyName(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_COMPANY_NAME));

            // A floor-plan id stored as the text "null" means the booth has no floor plan; both
            // that case and a missing floor-plan row set the URL, width and height to "null",
            // which attachData checks.
            if (!exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_FLOOR_PLAN_ID).equals("null")) {
                FloorPlanDBAdapter_v2 floorPlanDBAdapter = new FloorPlanDBAdapter_v2(mContext);
                floorPlanDBAdapter.open();

                Cursor floorPlanCursor = floorPlanDBAdapter.getFloorPlanByFloorPlanId(exhibitorListingCursor.getString(ExhibitorListingDBAdapter_v2.COL_FLOOR_PLAN_ID));

                if (floorPlanCursor.moveToFirst()) {
                    exhibitorListingObj.setFloorPlanURL(floorPlanCursor.getString(FloorPlanDBAdapter_v2.COL_FLOOR_PLAN_IMAGE_URL));
                    exhibitorListingObj.setFloorPlanWidth(floorPlanCursor.getString(FloorPlanDBAdapter_v2.COL_WIDTH));
                    exhibitorListingObj.setFloorPlanHeight(floorPlanCursor.getString(FloorPlanDBAdapter_v2.COL_HEIGHT));
                } else {
                    exhibitorListingObj.setFloorPlanURL("null");
                    exhibitorListingObj.setFloorPlanWidth("null");
                    exhibitorListingObj.setFloorPlanHeight("null");
                }
                floorPlanCursor.close();
                floorPlanDBAdapter.close();

            } else {
                exhibitorListingObj.setFloorPlanURL("null");
                exhibitorListingObj.setFloorPlanWidth("null");
                exhibitorListingObj.setFloorPlanHeight("null");

            }
        }
        // Each adapter and cursor is closed here, in the same method that opened it.
        exhibitorListingCursor.close();
        exhibitorListingDBAdapter.close();
    }

    private void setupUI(Bundle savedInstanceState) {
        textViewName.setText(exhibitorListingObj.companyName);
        imageLoader.DisplayImage(exhibitorListingObj.companyLogo, imageViewLogo, 200, mContext);
        textViewBoothName.setVisibility(View.GONE);
        imageViewFloorPlanCrop.setVisibility(View.GONE);

        setupFav();

        // Toggles the favourite using the database as the source of truth. No row for this
        // exhibitor means add (insert, filled icon); any row means remove (delete, empty icon).
        imageViewFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavouriteDBAdapter_v2 favouriteDBAdapter = new FavouriteDBAdapter_v2(mContext);
                favouriteDBAdapter.open();

                Cursor favCursor = favouriteDBAdapter.getBoothFavRowByBoothId(exhibitorListingId);
                // getCount is used, not moveToFirst, since only the presence of a row matters.
                if (favCursor.getCount() == 0) {
                    imageViewFav.setImageResource(R.drawable.favourite_added);
                    favouriteDBAdapter.insertBoothFavRow(exhibitorListingId, eventId, eventMenuObj.id);
                    Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();

                } else {
                    imageViewFav.setImageResource(R.drawable.favourite_removed);
                    favouriteDBAdapter.deleteBoothFavRowByExhibitorId(exhibitorListingId);
                    Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();


                }

                favCursor.close();
                favouriteDBAdapter.close();
            }
        });

    }

    /**
     * Sets the starting icon from whether a favourite row exists for this exhibitor id, then tints
     * it with the event theme colour.
     */
    private void setupFav() {
        FavouriteDBAdapter_v2 favouriteDBAdapter = new FavouriteDBAdapter_v2(mContext);
        favouriteDBAdapter.open();

        Cursor favCursor = favouriteDBAdapter.getBoothFavRowByBoothId(exhibitorListingId);
        if (favCursor.moveToFirst()) {
            imageViewFav.setImageResource(R.drawable.favourite_added);
        } else {
            imageViewFav.setImageResource(R.drawable.favourite_removed);
        }

        favCursor.close();
        favouriteDBAdapter.close();

        // A theme colour stored as the text "null" leaves the icon untinted; any other value goes
        // to Color.parseColor.
        if (!EventDetailActivity.themeColor.equals("null")) {
            imageViewFav.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));

        }
    }

    /**
     * Handles the service's reply. The page is refreshed from what was written to the database,
     * not straight from the response object.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.itbasia.REQUST_EXHIBITOR_DETAIL_V2")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                // The service sends this marker text instead of JSON when it had no connection.
                if (result.equals("no_network_available")) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // Only status "200" counts as success. Any other status, a missing
                        // "result" object or unparsable text shows the same failure toast.
                        if (jsonObject.getString("status").equals("200")) {
                            try {
                                JSONObject resultObject = jsonObject.getJSONObject("result");

                                // Order matters: store first, then reload into
                                // exhibitorListingObj, then render, because attachData reads only
                                // the reloaded object.
                                storeExhibitorDetail(resultObject);
                                getExhibitorListingDetail();
                                attachData();
                            } catch (JSONException e) {
                                Toast.makeText(mContext, mContext.getString(R.string.status_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.status_failed), Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.status_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    /**
     * Draws b2 over a copy of b1, placed on a 20x20 grid. boothPinXPos and boothPonYPos play no
     * part; only fixBoothPinX/fixBoothPinY position the pin.
     */
    public Bitmap getCombinedBitmap(Bitmap b1, Bitmap b2, int boothPinXPos, int boothPonYPos, int fixBoothPinX, int fixBoothPinY) {
        int width = 0;
        int height = 0;

        drawnBitmap = null;
        int b1w = b1.getWidth();
        int b1h = b1.getHeight();
        width = b1w;
        height = b1h;


        // Pin position on a 20x20 grid over the base bitmap
        float marginLeft = fixBoothPinX * (b1w / 20);
        float marginTop = fixBoothPinY * (b1h / 20);

        try {
            drawnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawnBitmap);
            canvas.drawBitmap(b1, 0f, 0f, null);
            // The pin's top-left is drawn 20 pixels left of and 40 pixels above the grid point.
            // With b1 1000 wide and fixBoothPinX 3, the cell width is 1000/20 = 50, marginLeft is
            // 150, and b2 starts at x = 130.
            canvas.drawBitmap(b2, marginLeft - 20, marginTop - 40, null);
            canvas.setBitmap(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawnBitmap;
    }

    /**
     * Crops a 300x300 window centred on the booth pixel and scales it by scale. The result is then
     * cut into a fixed 300x300 bitmap, so with scale above 1 only its top-left 300x300 part
     * survives.
     */
    public Bitmap zoomInImage(Bitmap floorPlan, int boothPinXPos, int boothPonYPos, float scale) {
        int width = 0;
        int height = 0;

        drawnBitmap = null;
        resizeBitmap = null;

        int b1w = floorPlan.getWidth();
        int b1h = floorPlan.getHeight();
        width = b1w;
        height = b1h;


        Rect rectSrc = new Rect();
        Rect rectDst = new Rect();

        try {
            drawnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Example: booth at (500, 400) gives a source window of left 350, top 250, right 650,
            // bottom 550.
            rectSrc.top = boothPonYPos - 150;
            rectSrc.left = boothPinXPos - 150;
            rectSrc.right = boothPinXPos + 150;
            rectSrc.bottom = boothPonYPos + 150;
            rectDst.left = 0;
            rectDst.top = 0;

            // With scale 1f, the only value passed here, the destination is (0,0)-(300,300), a
            // one-to-one copy of the window into the corner of drawnBitmap.
            rectDst.right = (int) (rectSrc.width() * scale);
            rectDst.bottom = (int) (rectSrc.height() * scale);

            Canvas canvas = new Canvas(drawnBitmap);
            canvas.drawBitmap(floorPlan, rectSrc, rectDst, null);
            canvas.setBitmap(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only the top-left 300x300 of drawnBitmap is copied, which discards the rest of the
            // full-size working bitmap.
            resizeBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resizeBitmap);
            canvas.drawBitmap(drawnBitmap, 0, 0, null);
            canvas.setBitmap(null);

        } catch (Exception e) {
        }


        return resizeBitmap;
    }


    /**
     * Persists the service result for this event under the "exhibitor" type.
     */
    private void storeExhibitorDetail(JSONObject resultObject) {
        // The result text sits in the shared static field only for the span of the insert/update
        // call and is put back to the text "null" after it.
        LocalVariable_V2.exhibitorDetailResult = resultObject.toString();

        ExhibitorListingDBAdapter_v2 exhibitorListingDBAdapter = new ExhibitorListingDBAdapter_v2(mContext);
        exhibitorListingDBAdapter.open();
        exhibitorListingDBAdapter.insertUpdateExhibitorDetailWithAPIResult_v2(eventId, "exhibitor");
        exhibitorListingDBAdapter.close();

        LocalVariable_V2.exhibitorDetailResult = "null";
    }

    /**
     * Renders exhibitorListingObj: name and logo, the grouped submitted values as HTML, and the
     * floor-plan crop with its tap handler. Every piece of text taken from the data goes through
     * TextUtils.htmlEncode before it enters the HTML.
     */
    private void attachData() {
        String tempSubmittedGroupedHTML = "";
        textViewName.setText(exhibitorListingObj.companyName);
        imageLoader.DisplayImage(exhibitorListingObj.companyLogo, imageViewLogo, 200, mContext);

        try {
            // Created before parsing, so the isEmpty check below also works when submittedValue is
            // null or is not a JSON array.
            pageNameSubmittedValueMap = new HashMap<>();

            if (exhibitorListingObj.submittedValue != null) {
                JSONArray jsonArray = new JSONArray(exhibitorListingObj.submittedValue);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject tempObject = jsonArray.getJSONObject(i);

                            String tempPageName = tempObject.getString("page_name");
                            String tempFieldValue = tempObject.getString("field_value");

                            // Skips entries whose page name or value is empty or the text "null".
                            // A field_value that is a JSON array reads back from getString as its
                            // JSON text, so an empty array shows up as "[]" and is skipped too.
                            if (tempPageName != null && !tempPageName.equals("null") && !tempPageName.equals("")
                                    && tempFieldValue != null && !tempFieldValue.equals("") && !tempFieldValue.equals("null")
                                    && !tempFieldValue.equals("[]")) {
                                // Entries keep their array order within a page. Pages themselves
                                // come out in HashMap order, which need not match the order they
                                // arrive in.
                                if (pageNameSubmittedValueMap.containsKey(tempPageName)) {
                                    ArrayList<JSONObject> tempArrayList = pageNameSubmittedValueMap.get(tempPageName);
                                    tempArrayList.add(tempObject);
                                    pageNameSubmittedValueMap.put(tempPageName, tempArrayList);

                                } else {
                                    ArrayList<JSONObject> tempArrayList = new ArrayList<>();
                                    tempArrayList.add(tempObject);
                                    pageNameSubmittedValueMap.put(tempPageName, tempArrayList);
                                }
                            }

                        } catch (JSONException e) {

                        }
                    }

                } else {
                    cardViewSubmittedValue.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            cardViewSubmittedValue.setVisibility(View.GONE);
        }

        // The card is hidden when no entry passed the filter, including when the array was empty
        // or unparsable.
        if (pageNameSubmittedValueMap.isEmpty()) {
            cardViewSubmittedValue.setVisibility(View.GONE);

        } else {
            // Each page gives a centred bold heading, its fields, then an "<hr>" rule.
            for(Map.Entry<String, ArrayList<JSONObject>> entry : pageNameSubmittedValueMap.entrySet()) {
                String pageName = entry.getKey().toString();
                tempSubmittedGroupedHTML += "<center><b>"+TextUtils.htmlEncode(pageName)+"</b></center><br>";

                ArrayList<JSONObject> tempArrayListObject = entry.getValue();

                for (JSONObject tempObject : tempArrayListObject) {
                    try {
                        String fieldTypeId = tempObject.getString("field_type_id");

                        // Type "32" or "null" adds no HTML. If its first file has a jpeg or png
                        // extension, that image replaces the company logo.
                        if (fieldTypeId.equals("32") || fieldTypeId.equals("null")) {
                            // The first uploaded image replaces the logo
                            try {
                                JSONArray fieldOptionArrayOnly = tempObject.getJSONArray("field_value");
                                if (fieldOptionArrayOnly.length() > 0) {
                                    String extension = fieldOptionArrayOnly.getJSONObject(0).getString("extension");
                                    if (extension.equals("jpeg") || extension.equals("png")) {
                                        String url = fieldOptionArrayOnly.getJSONObject(0).getString("url");
                                        imageLoader.DisplayImage(url, imageViewLogo, 200, mContext);
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // These four types hold an array of files. Only jpeg and png entries
                            // become full-width <img> tags; other extensions are left out.
                            if (fieldTypeId.equals("34")
                                    || fieldTypeId.equals("36")
                                    || fieldTypeId.equals("38")
                                    || fieldTypeId.equals("40")
                            ) {
                                String fieldName = tempObject.getString("name");
                                JSONArray fieldOptionArray = tempObject.getJSONArray("field_value");
                                String fieldOptionHTML = "";
                                for (int a = 0; a < fieldOptionArray.length(); a++) {
                                    String extension = fieldOptionArray.getJSONObject(a).getString("extension");
                                    if (extension.equals("jpeg")
                                            || extension.equals("png")
                                    ) {
                                        // Each image ends with " <br>" (5 characters), which is
                                        // trimmed from the last one below.
                                        fieldOptionHTML +=
                                                "<img src=\"" +
                                                        TextUtils.htmlEncode(fieldOptionArray.getJSONObject(a).getString("url")) +
                                                        "\" width = 100%> <br>";
                                    }
                                }
                                // Example: two images give "<img ...> <br><img ...> <br>", and
                                // cutting 5 characters leaves "<img ...> <br><img ...>".
                                if (fieldOptionHTML.length() > 0) {
                                    fieldOptionHTML = fieldOptionHTML.substring(0, fieldOptionHTML.length() - 5);
                                }

                                tempSubmittedGroupedHTML += TextUtils.htmlEncode(fieldName) +
                                        "<br>" +
                                        fieldOptionHTML +
                                        "<br><br>";

                            } else {
                                String fieldName = tempObject.getString("name");
                                String fieldValue = "";
                                // A field_value equal to the text "null" shows as an empty line
                                // under the field name.
                                if (!tempObject.getString("field_value").equals("null")) {
                                    fieldValue = tempObject.getString("field_value");
                                }

                                tempSubmittedGroupedHTML += TextUtils.htmlEncode(fieldName) + "<br>" + TextUtils.htmlEncode(fieldValue) + "<br><br>";

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The rule after each page is what the "<br><br><hr>" tail check below relies on.
                tempSubmittedGroupedHTML += "<hr>";
            }

            if (tempSubmittedGroupedHTML.length() > 0) {
                // Removes the 12 characters "<br><br><hr>": 8 from the last field's closing breaks
                // plus 4 from the final page rule, and only when the text ends with them. A type
                // "32" or "null" last field, or one that threw, appends nothing, so nothing is cut.
                if (tempSubmittedGroupedHTML.endsWith("<br><br><hr>")) {
                    tempSubmittedGroupedHTML =
                            tempSubmittedGroupedHTML.substring(
                                    0,
                                    tempSubmittedGroupedHTML.length() - 12
                            );
                }
            }

            Utils.loadHtml(webViewSubmittedValue, tempSubmittedGroupedHTML);
            // Shown explicitly because an earlier render or a parse error may have hidden the
            // card.
            cardViewSubmittedValue.setVisibility(View.VISIBLE);
        }

        // The crop appears only when the floor-plan id, its width and height, and both booth
        // coordinates are all present; otherwise it stays hidden.
        if (exhibitorListingObj.floorPlanId.equals("null")
                || exhibitorListingObj.floorPlanWidth.equals("null")
                || exhibitorListingObj.floorPlanHeight.equals("null")
                || exhibitorListingObj.boothCoX.equals("null")
                || exhibitorListingObj.boothCoY.equals("null")
        ) {
            imageViewFloorPlanCrop.setVisibility(View.GONE);

        } else {
            // Loaded synchronously from floorPlanURL, which getExhibitorListingDetail filled from
            // the floor-plan row.
            floorPlan = imageLoader.getImageBitmap(exhibitorListingObj.floorPlanURL, 4096);

            // boothCoX and boothCoY must hold integer text here. parseInt throws on anything else.
            // The condition above excludes the text "null".
            int boothCoX = Integer.parseInt(exhibitorListingObj.boothCoX);
            int boothCoY = Integer.parseInt(exhibitorListingObj.boothCoY);

            // Booth coordinates are used as pixel positions in the loaded floor-plan bitmap.
            zoomInBitmap = zoomInImage(floorPlan, boothCoX, boothCoY, 1f);

            imageViewFloorPlanCrop.setImageBitmap(zoomInBitmap);
            imageViewFloorPlanCrop.setVisibility(View.VISIBLE);

        }

        // Installed on every render, whether the crop is visible or not. The guard repeats only
        // three of the five checks above.
        imageViewFloorPlanCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!exhibitorListingObj.floorPlanId.equals("null")
                        && !exhibitorListingObj.boothCoX.equals("null")
                        && !exhibitorListingObj.boothCoY.equals("null")
                ) {
                    // Opened from the floor plan itself, the back press returns there instead of
                    // stacking a second floor-plan screen.
                    if (callFromOrigin.equals("floor_plan")) {
                        getActivity().onBackPressed();
                    } else {
                        // The booth coordinates travel as ints under the same key names the bitmap
                        // methods use, and the transaction is added to the back stack so back
                        // returns to this detail.
                        Fragment fragment = new FloorPlanFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("boothPinXPos", Integer.parseInt(exhibitorListingObj.boothCoX));
                        bundle.putInt("boothPonYPos", Integer.parseInt(exhibitorListingObj.boothCoY));
                        bundle.putString("eventId", eventId);
                        bundle.putSerializable("object", eventMenuObj);
                        fragment.setArguments(bundle);

                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.event_detail_fragment_container, fragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            }
        });

    }
}
