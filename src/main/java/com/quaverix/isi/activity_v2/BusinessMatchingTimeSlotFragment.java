/*
 * Shows one day's business-matching time slots in a list and handles what the list's rows ask for:
 * booking, pending requests, QR check-in and check-out, ratings, no-shows, chat and attendee
 * previews. The slot list is read from the static map on BusinessMatchingFragmentWithTab, and the
 * adapter receives this fragment as its BusinessMatchingTimeSlotInterface callback. Each network
 * request goes to HttpRequestService_v2 as an intent action with extras. Before the service
 * starts, a ResponseReceiver is registered for the matching local broadcast, and it unregisters
 * itself when the reply arrives. selectedSlotId and selectedAppointmentObj carry the chosen slot
 * from the QR popup, through the scanner result, to the check-out reply and its rating dialog.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter callback interface itself, so every row action lands in one of the
 * overridden methods below.
 */
public class BusinessMatchingTimeSlotFragment extends Fragment implements BusinessMatchingTimeSlotInterface {
    /**
     * Holds this same fragment. It is set in onCreate and handed to the adapter in setupUI, which
     * is why onCreate must run before onCreateView.
     */
    private BusinessMatchingTimeSlotInterface businessMatchingTimeSlotInterface;
    View rootView;
    RecyclerView recyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * The list object stored in the shared static map for selectedDate, not a copy of it. Rating
     * updates in submitItineraryMatchingRating change it in place, so the adapter and the tab host
     * see the new rating without a reload.
     */
    ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj> businessMatchingTimeSlotObjArrayList;
    /**
     * Application context, used for the service, the local broadcasts, toasts and string lookups.
     * Dialogs use getActivity() instead because they need an activity window.
     */
    Context mContext;
    Activity activity;
    /**
     * Values taken from the fragment arguments in onCreate. selectedDate is the key into the
     * shared slot map.
     */
    String eventId;
    String selectedDate;
    String selectedType;
    /**
     * Supplies the requester user code sent with every engagement request and encoded into the QR
     * bitmap, plus the attendee and participant ids passed to the list activities.
     */
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj;
    /**
     * Only one receiver reference is kept. Each request method assigns a fresh instance before
     * registering it, and both onReceive and onDestroy unregister whichever instance the field
     * holds at that moment.
     */
    ResponseReceiver mResponseReceiver;
    /**
     * Each filter matches the single broadcast action that HttpRequestService_v2 replies on for
     * one request type. The same action strings are compared in ResponseReceiver.onReceive.
     */
    IntentFilter intentFilterRating;
    IntentFilter intentFilterNotShow;
    IntentFilter intentFilterSubmitCheckInOut;
    IntentFilter intentFilterGetAttendeeDetail;
    ProgressBar progressBar;
    /**
     * Kept as a field so that the submit listener, created after the dialog, can dismiss it.
     */
    AlertDialog ratingAlertDialog;
    /**
     * A 200 by 200 QR image of the attendee's user code, built in onCreateView. If encoding
     * throws, it stays null and the popup shows an empty image.
     */
    Bitmap qrCodeResult=null;

    /**
     * Null until setupUI first sets it to LINEAR. Grid only comes into use if
     * setRecyclerViewLayoutManager is called with GRID_LAYOUT_MANAGER.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    BusinessMatchingTimeSlotAdapter_v2 businessMatchingFragmentWithTabAdapter;

    /**
     * The literal text "null" marks that no slot has been chosen yet, matching the "null" strings
     * this code compares against elsewhere. startQRCodeScanner sets it, and check-in/out and the
     * post-checkout rating read it.
     */
    String selectedSlotId="null";

    /**
     * Set by showQRCode and read later by the no-show request and by the rating dialog opened on a
     * check-out reply, so it must be set before the scanner is launched.
     */
    LocalVariable_V2.businessMatchingAppointmentObj selectedAppointmentObj;

    final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used when the grid layout manager is chosen.
     */
    final int SPAN_COUNT = 2;


    /**
     * The two list layouts that setRecyclerViewLayoutManager can switch between.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Arguments must carry "eventId", "selectedDate", "type" and a serializable
     * "selectedAttendeeDetail". selectedType and attendeeDetailObj are dereferenced in
     * onCreateView, so a bundle missing either one fails there.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity().getApplicationContext();
        eventId=getArguments().getString("eventId");
        selectedDate=getArguments().getString("selectedDate");
        selectedType=getArguments().getString("type");
        attendeeDetailObj=(LocalVariable_V2.attendeeDetailObj)getArguments().getSerializable("selectedAttendeeDetail");
        // Stores this fragment as the callback that setupUI passes to the adapter.
        businessMatchingTimeSlotInterface=this;
        activity=getActivity();
        // A scan answered after the screen was recreated still needs the slot and appointment.
        if (savedInstanceState != null) {
            selectedSlotId = savedInstanceState.getString("selectedSlotId");
            selectedAppointmentObj = (LocalVariable_V2.businessMatchingAppointmentObj) savedInstanceState.getSerializable("selectedAppointmentObj");
        }
    }

    /**
     * The keys written here must match the ones read back in onCreate. selectedAppointmentObj is
     * serializable, so the whole appointment survives recreation, not just its id.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedSlotId", selectedSlotId);
        outState.putSerializable("selectedAppointmentObj", selectedAppointmentObj);
    }

    /**
     * Loads the day's slots, renders the QR image and then builds the list. The QR image must
     * exist before any popup can show it, and setupUI needs the list already loaded.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView =inflater.inflate(R.layout.business_matching_time_slot_fragment,container,false);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.business_matching_time_slot_recycle_view);
        progressBar=(ProgressBar)rootView.findViewById(R.id.loading_progress_bar);

        // Map.get returns null when no slots are stored for selectedDate, and that null list is
        // what the adapter then receives.
        if (selectedType.equals("businessMatchingTimeSlotFragment")){
            businessMatchingTimeSlotObjArrayList=BusinessMatchingFragmentWithTab.businessMatchingTimeSlotMap.get(selectedDate);
        }else {
            businessMatchingTimeSlotObjArrayList = BusinessMatchingFragmentWithTab.businessMatchingTimeSlotMap.get(selectedDate);
        }

        // QRCodeWriter pads its output to at least the requested size, so the matrix here is 200
        // by 200 modules wide, which is the size matrixToBitmap draws.
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        try {
            BitMatrix m = qrCodeWriter.encode(attendeeDetailObj.userCode,
                    BarcodeFormat.QR_CODE, 200, 200);
            qrCodeResult = matrixToBitmap(m);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        setupUI();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Unregistering only happens here, not in onStop, so replies can still reach the fragment
     * while it is in the background.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that arrives after the screen is gone is dropped.
        if (mResponseReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        }
    }

    /**
     * Opens the attendee list for one slot under request code 105. A RESULT_OK from it makes
     * onActivityResult refresh the whole tab host.
     */
    @Override
    public void showBusinessMatchingAttendee(String slotId, String time) {
        Intent intent = new Intent(mContext,ListBusinessMatchingAttendeeActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("event_theme_color", EventDetailActivity.themeColor);
        intent.putExtra("attendeeId",attendeeDetailObj.attendeeId);
        intent.putExtra("slot_id",slotId);
        intent.putExtra("slot_time",time);
        intent.putExtra("participantId",attendeeDetailObj.businessMatchingParticipantId);
        startActivityForResult(intent,105);
    }


    /**
     * Builds the star-rating dialog for one appointment. The appointment's stored rating is a
     * whole-number string, or the text "null" when unrated.
     */
    @Override
    public void showRateBuyer(final String slotId, final LocalVariable_V2.businessMatchingAppointmentObj appointmentObjFinal) {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View layout = factory.inflate(R.layout.pop_itinerary_submit_matching_rating, null);
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
        alertDlg.setView(layout);
        final RatingBar ratingBarScore = (RatingBar)layout.findViewById(R.id.pop_itinerary_submit_matching_rating);
        final EditText editText=(EditText)layout.findViewById(R.id.pop_itinerary_submit_matching_edittext);
        final LinearLayout linearLayout=(LinearLayout)layout.findViewById(R.id.submit_layout);

        // A stored value such as "3.5" would make Integer.parseInt throw NumberFormatException.
        // Only whole-number strings come from submitItineraryMatchingRating.
        if (appointmentObjFinal!=null) {
            if (!appointmentObjFinal.rating.equals("null")) {
                ratingBarScore.setRating(Integer.parseInt(appointmentObjFinal.rating));
            }
        }

        // Snaps each change to a whole star. For example, 3.5 rounds to 4 and is set back. That
        // set fires this listener again with 4.0, which rounds to itself, so the recursion stops
        // after one extra call.
        ratingBarScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                int getRating = Math.round(ratingBarScore.getRating());
                ratingBar.setRating(getRating);
            }
        });
        alertDlg.setCancelable(true);
        // Assigned to the field before the click listener is attached, because the listener
        // dismisses it through the field.
        ratingAlertDialog=alertDlg.create();
        ratingAlertDialog.show();

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network the dialog stays open and only a toast is shown, so the user can
                // retry.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    // Rounded again because the value is sent as an integer string, for example
                    // "4".
                    int ratingScore = Math.round(ratingBarScore.getRating());
                    submitItineraryMatchingRating(slotId,appointmentObjFinal, ratingScore + "");
                    ratingAlertDialog.dismiss();
                }else {
                    Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetching runs asynchronously, and the preview dialog opens later from the broadcast reply.
     */
    @Override
    public void showDetail(String attendeeId) {
        getAttendeeDetail(attendeeId);
    }

    /**
     * Offers two choices for a slot in a full-width dialog anchored to the bottom of the screen.
     * Each choice dismisses the sheet before opening its activity, so returning from that activity
     * does not show the sheet again.
     */
    @Override
    public void openBottomSheet(final String slotId,final String startTime) {
        View myView = getActivity().getLayoutInflater().inflate(R.layout.business_matching_pending_request_bottom_view, null);
        TextView showPendingTextView=(TextView)myView.findViewById(R.id.business_matching_bottom_show_pending_text_view);
        TextView createNewTextView=(TextView)myView.findViewById(R.id.business_matching_bottom_create_new_text_view);

        final Dialog mBottomSheetDialog=new Dialog (getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(myView);
        mBottomSheetDialog.setCancelable(true);
        // The window size and gravity can only be changed on the dialog's window, which exists
        // once setContentView has run.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        // Pending requests open under request code 106.
        showPendingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                showBusinessMatchingPending(slotId,startTime);
            }
        });

        // A new request opens the attendee list under request code 105.
        createNewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                showBusinessMatchingAttendee(slotId,startTime);
            }
        });
    }

    /**
     * Keeps the appointment in a field because the popup's no-show option and the later check-out
     * reply both need it after this call has returned.
     */
    @Override
    public  void showQRCode(String slotId, LocalVariable_V2.businessMatchingAppointmentObj appointmentObj) {
        selectedAppointmentObj=appointmentObj;
        showPopUpForMatchMaking(slotId);
    }

    /**
     * Started from the activity instead of the application context, so no new-task flag is needed.
     */
    @Override
    public void startChatting(LocalVariable_V2.businessMatchingAppointmentObj mBusinessMatchingAppointmentObj) {
        Intent intent = new Intent(activity, FirebaseDetailActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("object", attendeeDetailObj);
        intent.putExtra("appointmentObject", mBusinessMatchingAppointmentObj);
        activity.startActivity(intent);
    }

    /**
     * Writes the new rating into every appointment with the same appointmentId across all of the
     * day's slots, then asks the server to store it. The local change is made first and is not
     * rolled back if the server replies with an error. appointmentObjFinal must not be null.
     */
    private void submitItineraryMatchingRating(String slotId,LocalVariable_V2.businessMatchingAppointmentObj appointmentObjFinal,String rating) {

        for (LocalVariable_V2.businessMatchingTimeSlotObj businessMatchingTimeSlotObj : businessMatchingTimeSlotObjArrayList){
            for (LocalVariable_V2.businessMatchingAppointmentObj appointmentObj : businessMatchingTimeSlotObj.matchingAppointmentObjs){
                if (appointmentObj.appointmentId.equals(appointmentObjFinal.appointmentId)){
                    appointmentObj.setRating(rating);
                }
            }
        }

        // The receiver is registered before the service starts, so a fast reply cannot arrive
        // unheard.
        intentFilterRating = new IntentFilter("com.quaverix.itbasia.ENGAGEMENT_RATING");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterRating);
        Intent serviceIntent = new Intent(mContext, HttpRequestService_v2.class);
        serviceIntent.setAction("rating");
        serviceIntent.putExtra("slot_id",slotId);
        serviceIntent.putExtra("eventId",eventId);
        serviceIntent.putExtra("requester_user_code",attendeeDetailObj.userCode);
        serviceIntent.putExtra("receiverUserCode",appointmentObjFinal.userCode);
        serviceIntent.putExtra("action","rating");
        serviceIntent.putExtra("object",rating); //number of rating star
        // The rating travels as the "object" extra, for example "4".
        mContext.startService(serviceIntent);
    }
    /**
     * Requests one attendee's preview and shows the spinner. The spinner is hidden at the end of
     * showAttendeeDetailDialog once a 200 reply has been parsed.
     */
    private void getAttendeeDetail(String attendeeId) {
        intentFilterGetAttendeeDetail = new IntentFilter("com.quaverix.itbasia.GET_ATTENDEE_PREVIEW");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterGetAttendeeDetail);
        Intent serviceIntent = new Intent(mContext, HttpRequestService_v2.class);
        serviceIntent.setAction("getAttendeePreview");
        serviceIntent.putExtra("attendeeId", attendeeId);
        serviceIntent.putExtra("eventId", eventId);
        mContext.startService(serviceIntent);
        progressBar.setVisibility(View.VISIBLE);
    }
    /**
     * Turns each set module into a black pixel and each clear module into a white one. For the 200
     * by 200 matrix built in onCreateView, that is 40,000 setPixel calls.
     */
    private static Bitmap matrixToBitmap(BitMatrix matrix) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        // RGB_565 has no alpha channel and takes two bytes per pixel, which is enough for a
        // black-and-white code.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y,matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    /**
     * Shows the attendee's own QR code with a scan button. A no-show option appears only when one
     * of the attendee's types contains "exhibitor".
     */
    private void showPopUpForMatchMaking(final String slotId) {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View layout = factory.inflate(R.layout.pop_social_matching_attendee_detail, null);
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
        alertDlg.setView(layout);
        LinearLayout learnMoreLayout = (LinearLayout)layout.findViewById(R.id.pop_social_matching_send_layout);
        LinearLayout dotsLayout=(LinearLayout)layout.findViewById(R.id.viewPagerCountDots);
        ViewPager viewPager = (ViewPager) layout.findViewById(R.id.pager_introduction);
        ImageView attendeeQRCodeImageView=(ImageView)layout.findViewById(R.id.pop_social_matching_attendee_QR_Code_image_view);
        TextView attendeeTextView=(TextView)layout.findViewById(R.id.pop_social_matching_attendee_text);
        TextView cancelCancelTextTextView=(TextView)layout.findViewById(R.id.pop_social_matching_cancel_text);
        LinearLayout cancelLayout=(LinearLayout)layout.findViewById(R.id.pop_social_matching_cancel_layout);
        TextView lastScannedTextView=(TextView)layout.findViewById(R.id.last_scanned_text_view);

        // The pager and its dots belong to other uses of this shared layout and are hidden here.
        dotsLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);

        // Stays the text "null" if the JSON is malformed or empty, which keeps the no-show option
        // hidden.
        String attendeeTypeFunction="null";
        try {
            // The loop keeps the latest name but stops at an exact "Exhibitor". For [Visitor,
            // Exhibitor, Buyer] it ends on "Exhibitor". Without the break it would end on "Buyer",
            // and the no-show option would stay hidden.
            JSONArray attendeeTypeFunctionJSONArray =new JSONArray(attendeeDetailObj.attendeeTypeFunction);
            for (int i=0;i<attendeeTypeFunctionJSONArray.length();i++){
                JSONObject obj = attendeeTypeFunctionJSONArray.getJSONObject(i);
                String name = obj.getString("name");
                attendeeTypeFunction=name;
                if (attendeeTypeFunction.equals("Exhibitor")){
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A lower-case substring test, so a final type such as "Exhibitor Staff" also shows the
        // no-show option.
        if (attendeeTypeFunction.toLowerCase().contains("exhibitor")){
            cancelLayout.setVisibility(View.VISIBLE);
        }

        lastScannedTextView.setText(mContext.getString(R.string.last_scanned));
        cancelCancelTextTextView.setText(mContext.getString(R.string.not_show));

        // The text "null" means no theme color is set. Any other value goes to Color.parseColor,
        // which accepts forms like "#1E88E5" and throws IllegalArgumentException on anything it
        // cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            learnMoreLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        }else {
            learnMoreLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.forest_green));
        }
        attendeeTextView.setText(mContext.getString(R.string.scan_attendee_code_match_making));

        attendeeQRCodeImageView.setImageBitmap(qrCodeResult);
        attendeeQRCodeImageView.setVisibility(View.VISIBLE);
        alertDlg.setCancelable(true);
        final AlertDialog alertDialog=alertDlg.create();
        alertDialog.show();

        // The scan button needs network, because the scan result is sent straight to the server.
        // Without network the popup stays open.
        learnMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LocalUtil.isNetworkAvailable(mContext)){
                    alertDialog.dismiss();
                    startQRCodeScanner(slotId,mContext);
                }else {
                    Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Uses the field set by showQRCode, not a parameter, so it reports the appointment that
        // opened this popup.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                notShowConfirmation(slotId,selectedAppointmentObj);
            }
        });
    }
    /**
     * Reports that the other party of the appointment did not show up for the slot. appointmentObj
     * must not be null, since its user code is read.
     */
    private void notShowConfirmation(String slotId, LocalVariable_V2.businessMatchingAppointmentObj appointmentObj) {
        intentFilterNotShow = new IntentFilter("com.quaverix.itbasia.ENGAGEMENT_NOT_SHOW");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterNotShow);
        Intent serviceIntent = new Intent(mContext, HttpRequestService_v2.class);
        serviceIntent.setAction("no_show");
        serviceIntent.putExtra("slot_id",slotId);
        serviceIntent.putExtra("eventId",eventId);
        serviceIntent.putExtra("requester_user_code",attendeeDetailObj.userCode);
        serviceIntent.putExtra("receiverUserCode",appointmentObj.userCode);
        serviceIntent.putExtra("action","no_show");
        // The flag value "1" is sent as the "object" extra, in the same slot the rating request
        // uses for its star count.
        serviceIntent.putExtra("object","1");
        mContext.startService(serviceIntent);
    }

    /**
     * Remembers the slot before launching the scanner, because onActivityResult only receives the
     * scanned code and has to take the slot id from this field.
     */
    public void startQRCodeScanner(String slotId,Context context) {
        selectedSlotId=slotId;
        Intent emailConfirmed = new Intent(context,ScanBarCodeActivity.class);
        startActivityForResult(emailConfirmed, 107);
    }

    /**
     * Opens the pending requests for a slot under request code 106. Its RESULT_OK also triggers a
     * tab refresh.
     */
    public void showBusinessMatchingPending(String slotId,String time) {
        Intent intent = new Intent(mContext,BusinessMatchingShowPendingActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("event_theme_color", EventDetailActivity.themeColor);
        intent.putExtra("attendeeId",attendeeDetailObj.attendeeId);
        intent.putExtra("slot_id",slotId);
        intent.putExtra("slot_time",time);
        intent.putExtra("participantId",attendeeDetailObj.businessMatchingParticipantId);
        startActivityForResult(intent,106);
    }

    /**
     * Codes 105 and 106 reload every tab through the host's static interface. Code 107 carries a
     * scan. Results that are not RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode==105 && resultCode== Activity.RESULT_OK){
            BusinessMatchingFragmentWithTab.businessMatchingFragmentWithTabInterface.refresh();
        }else if(requestCode==106 && resultCode==Activity.RESULT_OK){
            BusinessMatchingFragmentWithTab.businessMatchingFragmentWithTabInterface.refresh();
        }else if(requestCode==107 && resultCode==Activity.RESULT_OK){
            if (data!=null) {
                // The scanner returns a Play Services vision Barcode. Its displayValue is the
                // other attendee's user code.
                Barcode barcode = data.getParcelableExtra("barcode");
                String receiverUserCode = barcode.displayValue;
                submitItineraryCheckinCheckout(receiverUserCode);
            }
        }
    }

    /**
     * Sends one scan to the server. The server decides whether it counts as check-in or check-out
     * and says which in the reply's "result" field.
     */
    private void submitItineraryCheckinCheckout(String receiverUserCode) {

        intentFilterSubmitCheckInOut = new IntentFilter("com.quaverix.itbasia.SUBMIT_CHECK_IN_OUT");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilterSubmitCheckInOut);
        Intent serviceIntent = new Intent(mContext, HttpRequestService_v2.class);
        serviceIntent.setAction("submit_engagemnt_check_in_check_out");
        // Comes from the field set by startQRCodeScanner, or restored in onCreate after
        // recreation.
        serviceIntent.putExtra("slot_id",selectedSlotId);
        serviceIntent.putExtra("requester_user_code",attendeeDetailObj.userCode);
        serviceIntent.putExtra("receiverUserCode",receiverUserCode);
        serviceIntent.putExtra("eventId",eventId);
        mContext.startService(serviceIntent);
    }

    /**
     * Sets up the list's layout manager, its adapter and a scroll listener, then tints the
     * progress bar.
     */
    private void setupUI(){
        // This first manager is replaced straight away by setRecyclerViewLayoutManager.
        mLayoutManager = new LinearLayoutManager(mContext);

        // On the first call the type is null, so the list starts in linear layout. On later calls
        // the type already chosen is kept.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // The adapter gets the shared slot list and the attendee, plus this fragment as its
        // callback for row actions.
        businessMatchingFragmentWithTabAdapter = new BusinessMatchingTimeSlotAdapter_v2(businessMatchingTimeSlotObjArrayList, attendeeDetailObj);
        businessMatchingFragmentWithTabAdapter.setCallback(businessMatchingTimeSlotInterface);
        recyclerView.setAdapter(businessMatchingFragmentWithTabAdapter);

        // Hides the host's two floating buttons while content scrolls down and shows them again
        // when it scrolls up.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of 0, such as during a layout pass, leaves the buttons as they are.
                if (dy > 0) {
                    //Scroll Down
                    BusinessMatchingFragmentWithTab.actionButtonRefresh.hide();
                    BusinessMatchingFragmentWithTab.actionButtonOnsite.hide();
                }
                else if (dy < 0) {
                    //Scroll UP
                    BusinessMatchingFragmentWithTab.actionButtonRefresh.show();
                    BusinessMatchingFragmentWithTab.actionButtonOnsite.show();
                }
            }
        });

        // Tints the spinner with the event theme color, or with the base color when the color is
        // the text "null".
        if (EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), android.graphics.PorterDuff.Mode.SRC_IN);
        }else {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Swaps the layout manager while keeping the first fully visible item in view.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast also works when a grid is set, since GridLayoutManager extends
            // LinearLayoutManager. The call returns -1 (RecyclerView.NO_POSITION) when no item is
            // fully visible.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Anything other than GRID falls back to a single-column linear list.
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // The position saved before the swap is restored once the new manager is attached.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Parses a 200 attendee-preview reply and builds the preview dialog. Only "result" and its
     * "user_name" are required. Every other section sits in its own try block, so a missing
     * section just leaves its view hidden or empty.
     */
    private void showAttendeeDetailDialog(String resultObject) {
        try {
            JSONObject result = new JSONObject(resultObject);
            // If this or "user_name" is missing, the outer catch skips the dialog, but the spinner
            // is still hidden below.
            JSONObject resultJSONObj = result.getJSONObject("result");
            String userName = resultJSONObj.getString("user_name");
            String attendeeTypeName = "null";
            String exhibitorBoothName="null";
            String exhibitorLocation = "null";


            // Only the first attendee type is read.
            try {
                JSONArray statusArray = resultJSONObj.getJSONArray("attendee_type_function");
                JSONObject statusObject = statusArray.getJSONObject(0);
                attendeeTypeName=statusObject.getString("name");
            } catch (JSONException e) {

            }
            // Only the first booth is read. Its name and location either both come from it, or a
            // failed lookup leaves the rest at "null".
            try {
                JSONArray statusArray = resultJSONObj.getJSONArray("exhibitor_booth");
                JSONObject statusObject = statusArray.getJSONObject(0);
                exhibitorBoothName=statusObject.getString("name");
                exhibitorLocation=statusObject.getString("location_name");
            } catch (JSONException e) {

            }
            // Groups the submitted form fields by page name. Fields keep their reply order within
            // a page. HashMap gives no fixed order across pages, so pages may appear in any order.
            HashMap<String,ArrayList<LocalVariable_V2.nameValuePair>> submitLinkedPageObj = new HashMap<>();
            try {
                // A reply without submitted data leaves the map empty, and the dialog then shows
                // only the header fields.
                JSONObject submitObj = resultJSONObj.getJSONObject("submitted_data");
                JSONArray statusArray = submitObj.getJSONArray("field_value");
                String pageNameHashmap;
                // A malformed entry ends the loop, so that entry and all later fields are dropped,
                // while fields already collected are kept.
                for (int i = 0;i < statusArray.length();i++){
                    try {
                        JSONObject statusObject = statusArray.getJSONObject(i);
                        String pageName= statusObject.getString("page_name");
                        String valueName = statusArray.getJSONObject(i).getString("name");
                        String value = statusArray.getJSONObject(i).getString("value");
                        pageNameHashmap = pageName;

                        // Fields with an empty value are skipped entirely, label included.
                        if (value!=null && value.length()>0){
                            // Order matters. Running the replaceFirst below first would delete
                            // everything up to the first complete tag: "Acme <b>x</b>" would lose
                            // "Acme". Worked example: "<b>Acme</b> &amp; Co" becomes " Acme
                            // & Co". Each tag becomes one space, and "&amp;" becomes "&".
                            value=value.replaceAll("<(.*?)\\>"," ");//Removes all items in brackets
                            // A "<" followed by text up to a line break is also replaced with a
                            // space. The dot never crosses a newline, so this only catches a tag
                            // left open at the end of a line.
                            value=value.replaceAll("<(.*?)\\\n"," ");//Must be undeneath
                            value=value.replaceFirst("(.*?)\\>", " ");//Removes any connected item to the last bracket

                            // Only the two entities &nbsp; and &amp; are decoded. Any others stay
                            // as they are.
                            value=value.replaceAll("&nbsp;"," ");
                            value=value.replaceAll("&amp;","&");
                            // The field label goes through the same steps in the same order as the
                            // value.
                            valueName=valueName.replaceAll("<(.*?)\\>"," ");//Removes all items in brackets
                            valueName=valueName.replaceAll("<(.*?)\\\n"," ");//Must be undeneath
                            valueName=valueName.replaceFirst("(.*?)\\>", " ");//Removes any connected item to the last bracket
                            valueName=valueName.replaceAll("&nbsp;"," ");
                            valueName=valueName.replaceAll("&amp;","&");

                            // The first field of a page creates that page's list. Later fields of
                            // the same page are appended to it.
                            if (submitLinkedPageObj.containsKey(pageNameHashmap)){
                                ArrayList<LocalVariable_V2.nameValuePair> list_main = submitLinkedPageObj.get(pageNameHashmap);
                                LocalVariable_V2.nameValuePair nameValuePair = new LocalVariable_V2.nameValuePair();
                                nameValuePair.setName(valueName);
                                nameValuePair.setValue(value);
                                list_main.add(nameValuePair);
                                submitLinkedPageObj.put(pageNameHashmap, list_main);
                            }else {
                                ArrayList<LocalVariable_V2.nameValuePair> list = new ArrayList();
                                LocalVariable_V2.nameValuePair nameValuePair = new LocalVariable_V2.nameValuePair();
                                nameValuePair.setName(valueName);
                                nameValuePair.setValue(value);
                                list.add(nameValuePair);
                                submitLinkedPageObj.put(pageNameHashmap, list);
                            }
                        }
                    } catch (JSONException e) {
                        break;
                    }
                }
            } catch (JSONException e) {

            }

            // The dialog is built only after all parsing is done, so a parse failure never leaves
            // a half-filled dialog on screen.
            LayoutInflater factory = LayoutInflater.from(getActivity());
            final View view = factory.inflate(R.layout.pop_attendee_preview, null);
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
            alertDlg.setView(view);
            TextView exhibitorNametextview = (TextView) view.findViewById(R.id.exhibitor_name);
            TextView exhibitorLocationtextview = (TextView) view.findViewById(R.id.exhibitor_location);
            TextView onsiteAttendeeTypetextview = (TextView) view.findViewById(R.id.name_and_attendee_type);
            LinearLayout mainLinearLayout = (LinearLayout)view.findViewById(R.id.linear_layout_submitted_value);

            // The text "null" here means the booth section was missing, so its line is hidden.
            if (!exhibitorBoothName.equals("null")) {
                exhibitorNametextview.setText(exhibitorBoothName);
                exhibitorNametextview.setVisibility(View.VISIBLE);
            } else {
                exhibitorNametextview.setVisibility(View.GONE);
            }

            if (!exhibitorLocation.equals("null")) {
                exhibitorLocationtextview.setText(mContext.getString(R.string.booth_no, exhibitorLocation));
                exhibitorLocationtextview.setVisibility(View.VISIBLE);
            }else {
                exhibitorLocationtextview.setVisibility(View.GONE);
            }

            // A user name of the literal text "null" hides the name line.
            if (!userName.equals("null")) {
                onsiteAttendeeTypetextview.setText(userName);
                onsiteAttendeeTypetextview.setVisibility(View.VISIBLE);
            } else {
                onsiteAttendeeTypetextview.setVisibility(View.GONE);
            }

            // Adds one section per page: a heading with the page name, followed by one name and
            // value row per field.
            for (Map.Entry<String, ArrayList<LocalVariable_V2.nameValuePair>> entry : submitLinkedPageObj.entrySet()) {//Key of Hashmap is the page name

                // Inflating against the parent without attaching gives the rows their layout
                // parameters. addView then attaches each one.
                final View viewPage = factory.inflate(R.layout.pop_attendee_preview_adapter, mainLinearLayout, false);
                LinearLayout childLinearLayout = viewPage.findViewById(R.id.page_detail_linear_layout);
                TextView pageNameTextview = viewPage.findViewById(R.id.page_name);
                pageNameTextview.setText(entry.getKey().toString());

                ArrayList<LocalVariable_V2.nameValuePair> items = entry.getValue();

                for (LocalVariable_V2.nameValuePair nameValuePair : items){
                    final View layout = factory.inflate(R.layout.pop_attendee_preview_layout_adapter, mainLinearLayout, false);
                    TextView titleTextView = layout.findViewById(R.id.name);
                    TextView valueTextView = layout.findViewById(R.id.value);
                    titleTextView.setText(nameValuePair.name);
                    valueTextView.setText(nameValuePair.value);

                    childLinearLayout.addView(layout);
                }

                mainLinearLayout.addView(viewPage);

            }

            alertDlg.setCancelable(true);
            // The preview dialog is not kept in a field. It closes on back or on an outside tap,
            // since it is cancelable.
            alertDlg.create().show();

        } catch (JSONException e) {
            
            e.printStackTrace();
        }
        // Runs whether or not parsing succeeded, so a malformed 200 reply still clears the
        // spinner.
        progressBar.setVisibility(View.GONE);
    }
    /**
     * Handles the replies from HttpRequestService_v2 by their action. Each reply string is either
     * a failure marker ("no_network_available" or "request time out") or JSON whose "status" is
     * "200" on success.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch unregisters first, so one registration serves exactly one reply.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_ATTENDEE_PREVIEW")) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);

                // Every action carries its reply under this one extra key.
                String requestData = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                // A null extra would throw here, since equals is called on it.
                if (requestData.equals("no_network_available")){
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }else if (requestData.equals("request time out")){
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        JSONObject object = new JSONObject(requestData);
                        // Only a 200 status opens the dialog. Otherwise the server's "message" is
                        // shown, and if that field is absent nothing is shown.
                        if (object.getString("status").equals("200")){
                            showAttendeeDetailDialog(requestData);
                        }else {
                            try {
                                String message = object.getString("message");
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if (intent.getAction().equals("com.quaverix.itbasia.SUBMIT_CHECK_IN_OUT")) {
                // A scan reply. On success the server's "result" says whether this scan was a
                // check-in or a check-out.
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);

                String requestData = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                if (requestData.equals("no_network_available")){
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }else if (requestData.equals("request time out")){
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        JSONObject object = new JSONObject(requestData);
                        if (object.getString("status").equals("200")){
                            // A "result" that is neither "checkin" nor "checkout" produces no
                            // message at all.
                            if (object.getString("result").equals("checkin")){
                                Toast.makeText(mContext, mContext.getString(R.string.submit_check_in_completed), Toast.LENGTH_SHORT).show();
                            }else if (object.getString("result").equals("checkout")){
                                // A check-out opens the rating dialog for the slot and appointment
                                // stored before the scan. This relies on showQRCode having run
                                // first.
                                showRateBuyer(selectedSlotId,selectedAppointmentObj);
                                Toast.makeText(mContext, mContext.getString(R.string.submit_check_out_completed), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            // Any status other than 200 gets one generic error message, without
                            // the server's text.
                            Toast.makeText(mContext, mContext.getString(R.string.error_submit_checkin_checkout), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if (intent.getAction().equals("com.quaverix.itbasia.ENGAGEMENT_RATING")) {
                // The reply to a rating submitted from the rating dialog. The local list already
                // holds the new rating whatever the status is.
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);

                String requestData = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                if (requestData.equals("no_network_available")){
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }else if (requestData.equals("request time out")){
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        JSONObject object = new JSONObject(requestData);
                        // Only the status is checked. The reply body is not used.
                        if (object.getString("status").equals("200")){
                            Toast.makeText(mContext, mContext.getString(R.string.success_submit_rating), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext, mContext.getString(R.string.error_submit_rating), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if (intent.getAction().equals("com.quaverix.itbasia.ENGAGEMENT_NOT_SHOW")) {
                // The reply to a no-show report sent from the QR popup.
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);

                String requestData = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                if (requestData.equals("no_network_available")){
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }else if (requestData.equals("request time out")){
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        JSONObject object = new JSONObject(requestData);
                        // Success and failure each get their own fixed message. Nothing local
                        // changes, so the list does not reflect the no-show until the host
                        // refreshes.
                        if (object.getString("status").equals("200")){
                            Toast.makeText(mContext, mContext.getString(R.string.set_not_show), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext, mContext.getString(R.string.error_set_not_show), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
