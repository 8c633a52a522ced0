/*
 * Shows the detail page for one exhibitor listing, read from local database tables. onCreate fills
 * exhibitorListingObj from the listing row and its floor plan row. onCreateView then binds the
 * views and calls setupUI, which reads that object to show the organiser and booth names, a
 * 300x300 crop of the floor plan with a booth pin drawn on it, and the submitted values grouped by
 * page and rendered as HTML in a WebView. It also wires a favourite toggle stored in the
 * favourites table. Throughout, the literal string "null" marks an absent value, and each check
 * compares against it. getExhibitorListingDetail must therefore finish before setupUI runs.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.storage_v2.ExhibitorListingDBAdapter_v2;
import com.quaverix.isi.storage_v2.FavouriteDBAdapter_v2;
import com.quaverix.isi.storage_v2.FloorPlanDBAdapter_v2;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the arguments "eventId", "exhibitorListingId" and a serializable eventMenuObj under
 * "object"; it reads these in onCreate before any database work.
 */
public class ExhibitorListingDetailFragment extends Fragment {

    /**
     * Bundle key from which onCreate reads back a saved LayoutManagerType.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;

    /**
     * onCreate falls back to LINEAR_LAYOUT_MANAGER when no saved type is found.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    // UI variable
    View rootView;
    TextView textViewName;
    TextView textViewBoothName;
    ImageView imageViewLogo;
    ImageView imageViewFav;
    ImageView imageViewFloorPlanCrop;
    CardView cardViewSubmittedValue;
    WebView webViewSubmittedValue;

    // script variable
    private LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView.LayoutManager mLayoutManager;
    Context mContext;
    String eventId;
    String exhibitorListingId;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    LocalVariable_V2.exhibitorListingObj exhibitorListingObj;
    /**
     * Created empty in onCreate.
     */
    ArrayList<LocalVariable_V2.subBoothObj> subBoothObjs;
    /**
     * Rebuilt on every setupUI call and maps each page name to its entries in array order. Being a
     * HashMap, its iteration (and so the page order in the HTML) follows hashing, not the order of
     * the JSON array.
     */
    HashMap<String, ArrayList<JSONObject>> pageNameSubmittedValueMap;
    /**
     * Used both to fetch the floor plan bitmap by URL and to load the logo into imageViewLogo.
     */
    ImageLoader imageLoader;


    // Override block
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is what the database adapters, ImageLoader and toasts receive.
        mContext = getActivity().getApplicationContext();
        eventId =  getArguments().getString("eventId");
        exhibitorListingId = getArguments().getString("exhibitorListingId");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("object");
        // Filled by getExhibitorListingDetail; if the query returns no row it stays as
        // constructed.
        exhibitorListingObj = new LocalVariable_V2.exhibitorListingObj();
        subBoothObjs = new ArrayList<>();

        imageLoader = new ImageLoader(mContext.getApplicationContext());

        // layout restore
        if(savedInstanceState!=null){
            // A type saved under KEY_LAYOUT_MANAGER wins over the default set just below.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        // default layout
        if(mCurrentLayoutManagerType==null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // Runs here so the listing object is filled before onCreateView calls setupUI.
        getExhibitorListingDetail();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.exhibitor_listing_detail_fragment, container, false);

        imageViewLogo = rootView.findViewById(R.id.exhibitor_listing_detail_logo);
        textViewName = rootView.findViewById(R.id.exhibitor_listing_detail_exhibitor_name);
        imageViewFav = rootView.findViewById(R.id.exhibitor_detail_favourite_icon);
        imageViewFloorPlanCrop = rootView.findViewById(R.id.floor_plan_crop);
        textViewBoothName = rootView.findViewById(R.id.booth_name);
        cardViewSubmittedValue = rootView.findViewById(R.id.exhibitor_listing_detail_submitted_value_card_view);
        webViewSubmittedValue = rootView.findViewById(R.id.exhibitor_listing_detail_submitted_value_webview);


        // setupUI uses every view found above, so it must come after all the findViewById calls.
        setupUI(savedInstanceState);
        return rootView;
    }


    // script method block

    // get exhibitor listing detail
    private void getExhibitorListingDetail(){
        // Each adapter in this class is opened and closed within the method that uses it.
        ExhibitorListingDBAdapter_v2 exhibitorListingDBAdapter_v2 = new ExhibitorListingDBAdapter_v2(mContext);
        exhibitorListingDBAdapter_v2.open();

        Cursor cursorExhibitorListing = exhibitorListingDBAdapter_v2.getExhibitorListingByEventIdExhibitorListingId(eventId, exhibitorListingId);

        // Only the first matching row is read; with no row, nothing is set.
        if(cursorExhibitorListing.moveToFirst()){
            exhibitorListingObj.setId(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_EXHIBITOR_LISTING_ID));
            exhibitorListingObj.setAttendeeTypeName(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_ATTENDEE_TYPE_NAME));
            exhibitorListingObj.setUsername(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_USERNAME));
            exhibitorListingObj.setUserEmail(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_USER_EMAIL));
            exhibitorListingObj.setBoothName(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_LOCATION_NAME));
            exhibitorListingObj.setOrganiserName(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_ORGANISER_NAME));
            exhibitorListingObj.setBoothCode(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CODE));
            exhibitorListingObj.setFloorPlanId(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_FLOOR_PLAN_ID));
            exhibitorListingObj.setBoothCoX(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CO_X));
            exhibitorListingObj.setBoothCoY(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CO_Y));
            exhibitorListingObj.setSubmittedValue(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_SUBMITTED_VALUE));

            // The floor plan id is compared with the literal "null" string. For a real id the
            // floor plan row supplies the URL and size; otherwise all three are set to "null",
            // which makes setupUI hide the floor plan crop.
            if(!cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_FLOOR_PLAN_ID).equals("null")){
                FloorPlanDBAdapter_v2 floorPlanDBAdapter_v2 = new FloorPlanDBAdapter_v2(mContext);
                floorPlanDBAdapter_v2.open();
                Cursor cursorFloorPlan  = floorPlanDBAdapter_v2.getFloorPlanByFloorPlanId(cursorExhibitorListing.getString(ExhibitorListingDBAdapter_v2.COL_FLOOR_PLAN_ID));

                if(cursorFloorPlan.moveToFirst()){
                    exhibitorListingObj.setFloorPlanURL(cursorFloorPlan.getString(FloorPlanDBAdapter_v2.COL_FLOOR_PLAN_IMAGE_URL));
                    exhibitorListingObj.setFloorPlanWidth(cursorFloorPlan.getString(FloorPlanDBAdapter_v2.COL_WIDTH));
                    exhibitorListingObj.setFloorPlanHeight(cursorFloorPlan.getString(FloorPlanDBAdapter_v2.COL_HEIGHT));
                }else{
                    exhibitorListingObj.setFloorPlanURL("null");
                    exhibitorListingObj.setFloorPlanWidth("null");
                    exhibitorListingObj.setFloorPlanHeight("null");

                }

                cursorFloorPlan.close();
                floorPlanDBAdapter_v2.close();
            }else{
                exhibitorListingObj.setFloorPlanURL("null");
                exhibitorListingObj.setFloorPlanWidth("null");
                exhibitorListingObj.setFloorPlanHeight("null");
            }

        }

        // The cursor is closed before its adapter.
        cursorExhibitorListing.close();
        exhibitorListingDBAdapter_v2.close();
    }

    // set up UI
    private void setupUI(Bundle savedInstanceState){

        // Shows the organiser name as the heading, not the username.
        textViewName.setText(exhibitorListingObj.organiserName);

        // A booth name of "null" hides the booth line instead of showing the word.
        if(!exhibitorListingObj.boothName.equals("null")){
            textViewBoothName.setText(exhibitorListingObj.boothName);
            textViewBoothName.setVisibility(View.VISIBLE);
        }else{
            textViewBoothName.setVisibility(View.GONE);
        }

        // set up floor plan
        if(!exhibitorListingObj.floorPlanId.equals("null") &&
                !exhibitorListingObj.floorPlanWidth.equals("null") &&
                !exhibitorListingObj.floorPlanHeight.equals("null") &&
                !exhibitorListingObj.boothCoX.equals("null") &&
                !exhibitorListingObj.boothCoY.equals("null")){
            // Reached only when the floor plan id, both stored dimensions and both booth
            // coordinates are all non-"null". These are the values parsed as ints below.
            Bitmap bitmapFloorPlan = imageLoader.getImageBitmap(exhibitorListingObj.floorPlanURL);
            Bitmap bitmapExhibitorListingMark = BitmapFactory.decodeResource(getResources(), R.drawable.booth_mark);
            // The pin is forced to 40x40, and getCombinedBitmap's -20/-40 offsets rely on that
            // size.
            Bitmap resizedbitmapExhibitorListingMark = Bitmap.createScaledBitmap(bitmapExhibitorListingMark, 40, 40, true);

            // The stored width and height are the coordinate space of the booth coordinates; the
            // downloaded bitmap may be larger or smaller, so positions are rescaled by bitmap size
            // over stored size.
            int floorPlanWidth = Integer.parseInt(exhibitorListingObj.floorPlanWidth);
            int floorPlanHeight= Integer.parseInt(exhibitorListingObj.floorPlanHeight);
            int boothCoX = Integer.parseInt(exhibitorListingObj.boothCoX);
            int boothCoY = Integer.parseInt(exhibitorListingObj.boothCoY);

            // get  combined bitmap
            Bitmap finalBitmap = getCombinedBitmap(bitmapFloorPlan, resizedbitmapExhibitorListingMark, floorPlanWidth, floorPlanHeight, boothCoX, boothCoY);

            // zoom in image
            Bitmap zoomInBitmap = zoomInImage(finalBitmap,
                    (int) (boothCoX * ((float) bitmapFloorPlan.getWidth() / floorPlanWidth)),
                    (int) (boothCoY * ((float) bitmapFloorPlan.getHeight() / floorPlanHeight)), 1);
            // The crop centre is the booth point converted to bitmap pixels at the same scale
            // getCombinedBitmap uses. For example, stored width 800, bitmap width 1600 and booth x
            // 250 give centre x 500, so the crop spans x 350 to 650.
            imageViewFloorPlanCrop.setImageBitmap(zoomInBitmap);
            imageViewFloorPlanCrop.setVisibility(View.VISIBLE);

        }else{
            imageViewFloorPlanCrop.setVisibility(View.GONE);
        }

        // The listener is attached even when the crop is hidden. It re-checks only the id and
        // coordinates, opens FloorPlanFragment in place of this fragment and adds the change to
        // the back stack so Back returns here.
        imageViewFloorPlanCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!exhibitorListingObj.floorPlanId.equals("null") &&
                        !exhibitorListingObj.boothCoX.equals("null") &&
                        !exhibitorListingObj.boothCoY.equals("null")){
                    Fragment fragment = new FloorPlanFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("boothPinXPos", Integer.parseInt(exhibitorListingObj.boothCoX));
                    bundle.putInt("boothPonYPos", Integer.parseInt(exhibitorListingObj.boothCoY));
                    bundle.putString("eventId", eventId);
                    fragment.setArguments(bundle);

                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });


        // set up submitted value
        try{
            // Cleared on each call so entries from an earlier setup are not repeated.
            pageNameSubmittedValueMap = new HashMap<>();
            // Throws JSONException if submittedValue is not JSON array text; the outer catch then
            // hides the card.
            JSONArray jsonArraySubmittedValue = new JSONArray(exhibitorListingObj.submittedValue);

            if(jsonArraySubmittedValue.length()>0){

                // group submitted
                for(int i = 0; i<jsonArraySubmittedValue.length();i++){
                    // Each entry has its own try, so an entry lacking page_name or field_value is
                    // skipped and the rest are still grouped.
                    try{
                        JSONObject jsonObject = jsonArraySubmittedValue.getJSONObject(i);
                        // getString turns a JSON null into the text "null", which is why the
                        // checks below compare against that string.
                        String page_name = jsonObject.getString("page_name");
                        String field_value = jsonObject.getString("field_value");

                        // skip entries without page name or value
                        if(page_name!=null &&
                            !page_name.equals("null") &&
                            !page_name.equals("")){
                            // field_value can be an array, and getString returns its JSON text, so
                            // an empty array shows up as "[]" and is skipped like a blank value.
                            if(field_value != null && !field_value.equals("") && !field_value.equals("null") && !field_value.equals("[]")){
                                // Entries for the same page accumulate in their array order.
                                if(pageNameSubmittedValueMap.containsKey(page_name)){
                                    ArrayList<JSONObject> tmpArrayList = pageNameSubmittedValueMap.get(page_name);
                                    tmpArrayList.add(jsonObject);
                                    pageNameSubmittedValueMap.put(page_name, tmpArrayList);
                                }else{
                                    ArrayList<JSONObject> tmpArrayList = new ArrayList<>();
                                    tmpArrayList.add(jsonObject);
                                    pageNameSubmittedValueMap.put(page_name, tmpArrayList);
                                }
                            }

                        }
                    }catch (JSONException ce){}
                }

                // if submitted value empty, hide card view
                if(pageNameSubmittedValueMap.isEmpty()){
                    cardViewSubmittedValue.setVisibility(View.GONE);
                }else{
                    // Built as one string: per page, a centred bold heading, then each field, then
                    // a horizontal rule.
                    String allDataInHtml = "";
                    // for each map, add page name pref
                    for(Map.Entry<String, ArrayList<JSONObject>> entry : pageNameSubmittedValueMap.entrySet()){
                        String pageName = entry.getKey().toString(); // get page name
                        // add page name to detail
                        allDataInHtml = allDataInHtml + "<center><b>";
                        // The page name is HTML-escaped before it goes into the markup.
                        allDataInHtml = allDataInHtml + TextUtils.htmlEncode(pageName);
                        allDataInHtml = allDataInHtml + "</b></center><br>";

                        // add all data
                        for(JSONObject jsonObject : pageNameSubmittedValueMap.get(pageName)){
                            try{
                                String field_label = "";
                                String field_value = "";

                                // The type id is read as a string and compared to literal ids, so
                                // a JSON null arrives as "null" and falls into the first branch.
                                String field_type_id = jsonObject.getString("field_type_id");
                                // Here field_value is an array of file objects. Only its first
                                // element is checked, and if its extension is exactly "jpeg" or
                                // "png" its url is loaded into imageViewLogo at size 200. Nothing
                                // is added to the HTML.
                                if(field_type_id.equals("32") || field_type_id.equals("null")){
                                    JSONArray jsonArray = jsonObject.getJSONArray("field_value");
                                    String imageURL = "";

                                    // use first image as logo
                                    if(jsonArray.length()>0){
                                        String extension = jsonArray.getJSONObject(0).getString("extension");
                                        if(extension.equals("jpeg") || extension.equals("png")){
                                            imageURL = jsonArray.getJSONObject(0).getString("url");
                                            imageLoader.DisplayImage(imageURL, imageViewLogo, 200, mContext);
                                        }
                                    }
                                }else if(field_type_id.equals("34") || field_type_id.equals("36") || field_type_id.equals("38") || field_type_id.equals("40")){
                                    field_label = TextUtils.htmlEncode(jsonObject.getString("name"));
                                    JSONArray jsonArray = jsonObject.getJSONArray("field_value");
                                    String imagesField = "";
                                    for(int i = 0; i<jsonArray.length(); i++){
                                        String extension = jsonArray.getJSONObject(i).getString("extension");
                                        if(extension.equals("jpeg") || extension.equals("png")){
                                            // Each tag ends with " <br>". For two images the text
                                            // is img1 " <br>" img2 " <br>" before trimming.
                                            imagesField = imagesField + "<img src=\"" + TextUtils.htmlEncode(jsonArray.getJSONObject(i).getString("url"))+"\" width = 100%" + "> <br>";
                                        }
                                    }

                                    if(imagesField.length()>0){
                                        // Cuts the last five characters, which is exactly the
                                        // final " <br>", so no break follows the last image.
                                        imagesField = imagesField.substring(0, imagesField.length() - 5);
                                    }else{
                                        imagesField = "";
                                    }

                                    field_value = imagesField;

                                    // Label and images are followed by two breaks; a field whose
                                    // files were all skipped still prints its label.
                                    allDataInHtml = allDataInHtml + field_label + "<br>" + field_value + "<br>" + "<br>";

                                }else{
                                    // Plain values are escaped like labels, and a value of "null"
                                    // prints as an empty line under the label.
                                    field_label = TextUtils.htmlEncode(jsonObject.getString("name"));
                                    if(!jsonObject.getString("field_value").equals("null")){
                                        field_value = TextUtils.htmlEncode(jsonObject.getString("field_value"));
                                    }else{
                                        field_value = "";
                                    }

                                    allDataInHtml = allDataInHtml + field_label + "<br>" + field_value + "<br>" + "<br>";

                                }
                            }catch (JSONException ce){
                                // A malformed entry is logged and left out, and the loop moves on
                                // to the next entry.
                                ce.printStackTrace();
                            }

                        }
                        // Every page, including the last, closes with a rule; only the last one is
                        // cut below.
                        allDataInHtml = allDataInHtml + "<hr>";
                    }

                    // remove trailing "<br><br><hr>"
                    if (allDataInHtml.endsWith("<br><br><hr>")) {
                        // 12 is the length of "<br><br><hr>", so this strips the final field's two
                        // breaks and the closing rule of the last page.
                        allDataInHtml = allDataInHtml.substring(0, allDataInHtml.length() - 12);
                    }

                    // The HTML is passed as text with null base and history URLs, encoded as
                    // UTF-8.
                    webViewSubmittedValue.loadDataWithBaseURL(null, allDataInHtml, "text/html", "utf-8", null);
                    cardViewSubmittedValue.setVisibility(View.VISIBLE);
                }
            }else{
                // An empty array hides the card without building any HTML.
                cardViewSubmittedValue.setVisibility(View.GONE);
            }

        }catch (JSONException je){
            cardViewSubmittedValue.setVisibility(View.GONE);
        }

        // Sets the starting icon from the database before the toggle listener is attached.
        setupFav();

        imageViewFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click queries the table again instead of keeping a flag. No row means add:
                // set the added icon, insert with eventMenuObj.id and toast. Otherwise the row is
                // deleted and the removed icon shown.
                FavouriteDBAdapter_v2 favouriteDBAdapter_v2 = new FavouriteDBAdapter_v2(mContext);
                favouriteDBAdapter_v2.open();
                Cursor cursorBoothFav = favouriteDBAdapter_v2.getBoothFavRowByBoothId(exhibitorListingId);
                if(cursorBoothFav.getCount() == 0){
                    imageViewFav.setImageResource(R.drawable.favourite_added);
                    favouriteDBAdapter_v2.insertBoothFavRow(exhibitorListingId, eventId, eventMenuObj.id);
                    Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                }else{
                    imageViewFav.setImageResource(R.drawable.favourite_removed);
                    favouriteDBAdapter_v2.deleteBoothFavRowByExhibitorId(exhibitorListingId);
                    Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                }
                cursorBoothFav.close();
                favouriteDBAdapter_v2.close();
            }
        });
    }

    /**
     * The icon reflects whether a favourite row exists for this listing id; the theme tint is
     * applied only when EventDetailActivity.themeColor is not "null".
     */
    private void setupFav() {
        FavouriteDBAdapter_v2 favouriteDBAdapter_v2 = new FavouriteDBAdapter_v2(mContext);
        favouriteDBAdapter_v2.open();
        Cursor cursorBoothFav = favouriteDBAdapter_v2.getBoothFavRowByBoothId(exhibitorListingId);
        if (cursorBoothFav.moveToFirst()) {
            imageViewFav.setImageResource(R.drawable.favourite_added);
        } else {
            imageViewFav.setImageResource(R.drawable.favourite_removed);
        }
        cursorBoothFav.close();
        favouriteDBAdapter_v2.close();

        if (!EventDetailActivity.themeColor.equals("null")) {
            imageViewFav.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * As called from setupUI, xPinConverted and yPinConverted receive the stored floor plan width
     * and height. The result has bitmap1's size with bitmap2 drawn on top, and it stays null if
     * creating or drawing fails, since the exception is only printed.
     */
    public Bitmap getCombinedBitmap(Bitmap bitmap1, Bitmap bitmap2, int xPinConverted, int yPinConverted, int boothXPosition, int boothYPosition) {

        int width = bitmap1.getWidth();
        int height = bitmap1.getHeight();

        // Both divisions are float divisions, so the scale keeps its fraction. For example, a
        // 2000-pixel bitmap over a stored width of 1000 gives 2, and booth x 150 lands at 300.
        float boothPinXPost = (boothXPosition) * ((float) width / xPinConverted);
        float boothPinYPost = (boothYPosition) * ((float) height / yPinConverted);

        Bitmap combine = null;

        try {
            combine = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(combine);

            // draw booth mark on top of the floor plan
            comboImage.drawBitmap(bitmap1, 0, 0, null);
            // Subtracting 20 (half the 40-pixel pin width) and the full 40-pixel height places the
            // pin's bottom centre on the booth point.
            comboImage.drawBitmap(bitmap2, boothPinXPost - 20.0F, boothPinYPost - 40.0F, null);


        } catch (Exception ae) {
            ae.printStackTrace();
        }

        return combine;
    }

    /**
     * Copies the 300x300 window of src centred on (x, y), scaled by zoomFactor, into the top-left
     * of a src-sized canvas. It then copies that canvas's top-left 300x300 into a new bitmap. With
     * zoomFactor 1, as setupUI passes, the result is a one-to-one crop.
     */
    public Bitmap zoomInImage(Bitmap src, int x, int y, float zoomFactor) {
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap outBitmap = null;
        Rect rect = new Rect();
        Rect rect2 = new Rect();

        try {
            outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Half-sizes of 150 give a window 300 pixels on each side around the centre.
            int height2 = 150;
            int width2 = 150;

            rect.top = y - height2;
            rect.left = x - width2;
            rect.right = x + width2;
            rect.bottom = y + height2;

            rect2.left = 0;
            rect2.top = 0;
            // The destination rectangle is the window size times zoomFactor, starting at the
            // canvas origin.
            rect2.right = (int) (rect.width() * zoomFactor);
            rect2.bottom = (int) (rect.height() * zoomFactor);

            Canvas comboImage = new Canvas(outBitmap);
            comboImage.drawBitmap(src, rect, rect2, null);


        } catch (Exception ae) {
            ae.printStackTrace();
        }

        Bitmap bitmap = null;
        try {
            // 300 matches the window side at zoom 1. With a larger factor only the top-left
            // 300x300 of the scaled image is kept; for example, zoomFactor 2 keeps a quarter of
            // it.
            int k = 300;
            bitmap = Bitmap.createBitmap(k, k, Bitmap.Config.ARGB_8888);
            Canvas add_canvas = new Canvas(bitmap);
            add_canvas.drawBitmap(outBitmap, 0, 0, null);
        }catch (Exception ce){}

        return bitmap;
    }




}
