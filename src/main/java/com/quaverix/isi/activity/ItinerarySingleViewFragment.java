package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.ItineraryDBAdapter2;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Lists the selected attendee's match-making appointments for one event, read from the local
 * itinerary database. Server calls go through HttpRequestService and StorageService, and their
 * results come back as local broadcasts handled by ResponseReceiver. The fragment is also the
 * callback for the list adapter and the time-slot pager, through
 * ItinerarySingleViewFragmentInterface.
 */
public class ItinerarySingleViewFragment extends Fragment implements ItinerarySingleViewFragmentInterface {

    /**
     * last_edit and last_login are read as child keys of each chat entry in checkHasNewMessage.
     */
    public static final String
            id = "id",
            timestamp = "timestamp",
            message = "message",
            name = "name",
            message_body = "message_body",
            chat_user = "chat_user",
            chat_id = "chat_id",
            chat_detail = "chat_detail",
            attendee_list = "attendee_list",
            photo = "photo",
            last_edit = "last_edit",
            last_login = "last_login",
            create_by = "create_by";
    /**
     * BroadcastReceiver from service HttpRequest
     */
    IntentFilter mGetItineraryFilter, getTimeSlot, mStoreItineraryIntentFilter, updateMatchMakingActionIntentFilter, submitMatchmakingCheckInOut, submitMatchMakingRating, submitOnsiteMatching;
    /**
     * One receiver handles all seven filters registered in onViewCreated and dispatches on the
     * intent action.
     */
    ResponseReceiver mResponseReceiver;
    LinearLayout sendLayout;
    /**
     * Local Variables
     */
    public String attendeeRegType;
    /**
     * Badge code scanned when creating an onsite appointment; submitOnsiteSchedule sends it as
     * receiver_code.
     */
    String onsiteScheduleBadgeCode = "";

    /**
     * Drawer Function
     */
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    /**
     * UI Objects
     */
    ItinerarySingleViewAdapter mAdapter;

    /**
     * Request codes for ScanBarCodeActivity: 0 scans a badge for check-in or check-out, and 1
     * scans the other party's badge to create an onsite appointment. onActivityResult branches on
     * them.
     */
    static final int scanBarcodeIntent = 0;
    static final int startOnsiteIntent = 1;
    /**
     * Static, so every instance shares the attendee id; onCreate overwrites it from the arguments.
     */
    public static String selectedAttendeeId, result;

    ArrayList<String> filterType;
    int selectedFiltedDatePos = 0;
    /**
     * "Show All" is both the first spinner entry and the no-filter value compared in
     * filterStatusType and in the status-update handler.
     */
    final String showAllItems = "Show All";

    String selectedFiltedDate = showAllItems, selectedFiltedType = showAllItems;
    int selectedFiltedPos = 0;

    /**
     * Kept in a field so the rating broadcast handler can dismiss it after the server confirms.
     */
    AlertDialog ratingAlertDialog;

    /**
     * Static, so only the dots of the most recently opened time-slot popup are tracked.
     */
    private static int dotsCount;
    private static ImageView[] dots;

    /**
     * Set by the time-slot pager through setSelectedTimeSlot. submitOnsiteSchedule sends nothing
     * while it is null.
     */
    public static LocalVariable.matchMakingCommonTimeSlot selectedTimeSlot;
    /**
     * Static handle the adapters call back into; it points at the newest instance after onCreate.
     */
    public static ItinerarySingleViewFragmentInterface fragmentInterface;


    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * For listview
     */
    static HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryMap = new HashMap<>();
    static List<LocalVariable.myItineraryObj2> myItineraryObjs = new ArrayList<>(),
            pendingItineraryList = new ArrayList<>();
    public List<String> itineraryDate = new ArrayList<>();
    List<LocalVariable.myItineraryObj2> filteredItineraryByDate = new ArrayList<>();
    List<LocalVariable.myItineraryObj2> filteredItineraryByType = new ArrayList<>();
    private LocalVariable.myItineraryObj2 selectedItinerary;


    String businessMatchingString;
    ValueEventListener valueEventListener;
    /**
     * Stays null if QR encoding fails, and the adapter then receives null.
     */
    Bitmap qrCodeResult = null;


    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected CircularProgressView loadingProgress;
    private TextView textViewEmptyList;
    String mBadgeCode = "";
    SearchView searchView;
    private int selection = 0;
    private Context mContext;
    // Obtain the shared Tracker instance.
    private Tracker mTracker;
    private String selectedEventId;
    private ActionButton actionButtonFilter, actionButtonCreateOnsite;
    protected RecyclerView.LayoutManager mLayoutManager;


    public ItinerarySingleViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for services, broadcasts and resources. Dialogs use
        // getActivity() because they need an activity context.
        mContext = getActivity().getApplicationContext();
        // Obtain the shared Tracker instance.

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        businessMatchingString = bundle.getString("Social Matching");
        // A scan answered after the screen was recreated still needs the meeting it was for.
        if (savedInstanceState != null) {
            selectedItinerary = (LocalVariable.myItineraryObj2) savedInstanceState.getSerializable("selectedItinerary");
        }

        // Must run before the filter list is built: it also sets attendeeRegType, which decides
        // whether the Unrated entry is added. With no event row both values stay empty strings, so
        // the equals call below does not meet null.
        String attendeeCode = getAttendeeCode();

        mGetItineraryFilter = new IntentFilter("com.quaverix.itbasia.GET_ITINERARY_NEW");
        mStoreItineraryIntentFilter = new IntentFilter("com.quaverix.itbasia.STORE_ITINERARY_INFO");
        updateMatchMakingActionIntentFilter = new IntentFilter("com.micapps.itbasia.UPDATE_MATCH_MAKING_STATUS");
        submitMatchmakingCheckInOut = new IntentFilter("com.quaverix.itbasia.ITINERARY_SUBMIT_MATCHMAKING_CHECK_IN_CHECK_OUT");
        submitMatchMakingRating = new IntentFilter("com.quaverix.itbasia.ITINERARY_SUBMIT_MATCH_MAKING_RATING");
        getTimeSlot = new IntentFilter("com.quaverix.itbasia.ITINERARY_GET_BUSINESS_MATCHING_TIME_SLOT");
        submitOnsiteMatching = new IntentFilter("com.micaepps.itbasia.ITINERARY_ONSITE_MATCHING");
        mResponseReceiver = new ResponseReceiver();

        QRCodeWriter writer = new QRCodeWriter();
        try {
            // A 200 x 200 bitmap of the attendee code. matrixToBitmap then makes 40,000 setPixel
            // calls.
            BitMatrix bitMatrix = writer.encode(attendeeCode, BarcodeFormat.QR_CODE, 200, 200);
            qrCodeResult = matrixToBitmap(bitMatrix);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        filterType = new ArrayList<>();
        filterType.add(showAllItems);
        filterType.add(mContext.getString(R.string.accepted));
        filterType.add(mContext.getString(R.string.waiting_for_approval));
        filterType.add(mContext.getString(R.string.click_to_decide));
        // Only exhibitors get the Unrated filter, in line with checkout, where only exhibitors are
        // asked for a rating.
        if (attendeeRegType.equals("Exhibitor")){
            filterType.add(mContext.getString(R.string.unrated));
        }
        selectedFiltedPos = 0;
        fragmentInterface = this;

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedItinerary", selectedItinerary);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.itinerary_single_view, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.itinerary_single_view_recycle_view);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.itinerary_single_view_swipe_refresh);
        loadingProgress = (CircularProgressView) v.findViewById(R.id.itinerary_single_view_progress_view);
        textViewEmptyList = (TextView) v.findViewById(R.id.empty_itinerary_single_view_list_tv);
        actionButtonFilter = (ActionButton) v.findViewById(R.id.itinerary_single_view_filter);
        actionButtonCreateOnsite = (ActionButton) v.findViewById(R.id.itinerary_single_view_onsite_add_itinerary);

        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);

        setupUI(savedInstanceState);
        // The data arrives later as the GET_ITINERARY_NEW broadcast. Its receiver is registered in
        // onViewCreated, which runs after this method returns.
        requestItinerary();
        selectedFiltedPos = 0;
        return v;
    }


    private void setupUI(Bundle savedInstanceState) {
        textViewEmptyList.setText(R.string.empty_appointment);

        actionButtonCreateOnsite.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_grey_500));
        actionButtonCreateOnsite.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_grey_900));
        actionButtonCreateOnsite.setImageDrawable(ContextCompat
                .getDrawable(mContext, R.drawable.add_new_time_slot));
        actionButtonCreateOnsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateOnsiteSchedulePop();
            }
        });

        actionButtonFilter.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonFilter.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonFilter.setImageDrawable(ContextCompat
                .getDrawable(mContext, R.drawable.filter));
        actionButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilter();
            }
        });

        // themeColor holds the string "null" when no theme is set. Any other value must be
        // parseable by Color.parseColor, or it throws IllegalArgumentException.
        if (!EventDetailActivity.themeColor.equals("null")) {
            loadingProgress.setColor(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            loadingProgress.setColor(ContextCompat.getColor(mContext, R.color.base_color));
        }
        // PTR Listener
        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    swipeRefreshLayout.setRefreshing(true);
                    textViewEmptyList.setVisibility(View.GONE);
                    selectedFiltedDatePos = 0;
                    requestItinerary();
                } else {
                    // Stops the refresh indicator at once; no request is made while offline.
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
    }


    private void onRefreshComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Set screen name.
        mTracker.setScreenName("ItineraryFragment");
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also unregistered in onDestroyView. LocalBroadcastManager ignores a receiver that is not
        // registered.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }


    private void checkHasNewMessage() {
        if (valueEventListener != null) {
            refUser.removeEventListener(valueEventListener);
        }
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Reads chat_user/<attendee>/<typeId>. An entry is marked when both timestamps are
                // non-zero and last_login is earlier than last_edit. For example, login 100 and
                // edit 150 marks it, while 0 in either field skips it.
                if (dataSnapshot.hasChild(selectedAttendeeId)) {
                    isNewMessageFound = false;
                    for (int j = 0; j < myItineraryObjs.size(); j++) {
                        LocalVariable.myItineraryObj2 obj = myItineraryObjs.get(j);
                        if (dataSnapshot.child(selectedAttendeeId).hasChild(obj.typeId)) {
                            try {
                                // A missing child yields null, and the long cast then throws. The
                                // catch below skips only that entry.
                                long lastEdit = (long) dataSnapshot.child(selectedAttendeeId).child(obj.typeId).child(ItinerarySingleViewFragment.last_edit).getValue();
                                long lastLogin = (long) dataSnapshot.child(selectedAttendeeId).child(obj.typeId).child(ItinerarySingleViewFragment.last_login).getValue();
                                if (!(lastEdit == 0) && !(lastLogin == 0)) {
                                    if (lastLogin < lastEdit) {
                                        // Flags are only ever set to true here. attachAdapter
                                        // rebuilds the objects with false on every load.
                                        obj.setHasNewMessage(true);
                                        myItineraryObjs.set(j, obj);
                                        isNewMessageFound = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The objects are shared with the adapter's list, so one refresh shows every
                    // flag.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Listens continuously until it is replaced on the next load or removed in onDestroyView
        // or onDetach.
        refUser.addValueEventListener(valueEventListener);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mResponseReceiver == null)
            mResponseReceiver = new ResponseReceiver();

        // Registered here and unregistered in onDestroyView, so broadcasts are handled only while
        // the view exists. Each filter's action must match the strings tested in ResponseReceiver
        // exactly.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
               mResponseReceiver, mGetItineraryFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mStoreItineraryIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
               mResponseReceiver, updateMatchMakingActionIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, submitMatchmakingCheckInOut);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, submitMatchMakingRating);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, getTimeSlot);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, submitOnsiteMatching);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (valueEventListener != null) {
            refUser.removeEventListener(valueEventListener);
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (valueEventListener != null) {
            refUser.removeEventListener(valueEventListener);
        }

    }

    private void startVibration() {
        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        v.vibrate(500);
    }

    /**
     * Confirm starts the badge scanner with startOnsiteIntent. The flow continues in
     * onActivityResult, then getTimeSlot, the time-slot broadcast, displayTimeSlotPopUp and
     * finally submitOnsiteSchedule.
     */
    private void showCreateOnsiteSchedulePop() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pop_submit_onsite_matching_confirmation, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.alertTitle);
        TextView tvDescription = (TextView) view.findViewById(R.id.alertDescription);
        LinearLayout confirmLayout = (LinearLayout) view.findViewById(R.id.confirm_layout);
        LinearLayout onlineDiaryLayout = (LinearLayout) view.findViewById(R.id.online_diary_layout);
        TextView onlineDiaryTextView = (TextView) view.findViewById(R.id.pop_onsite_matching_confirmation_go_to_online_diary);

        tvDescription.setText(mContext.getString(R.string.onsite_create_matching_description, businessMatchingString, businessMatchingString));
        onlineDiaryTextView.setText(mContext.getString(R.string.go_to_online_diary, businessMatchingString));

        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                Intent i = new Intent(mContext, ScanBarCodeActivity.class);
                startActivityForResult(i, startOnsiteIntent);
            }
        });
        // The online diary link is hidden when the event disables the Social Matching module.
        if (checkIsModuleDisable(selectedEventId)){
            onlineDiaryLayout.setVisibility(View.GONE);
        }
        onlineDiaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (EventDetailActivity.eventDetailInterface != null){
                    EventDetailActivity.eventDetailInterface.setSelection(-5);
                }
            }
        });

    }


    /**
     * Request from Server
     */
    private void requestItinerary() {
        // The spinner started below is hidden in attachAdapter once the response has been handled.
        textViewEmptyList.setVisibility(View.GONE);
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.getItineraryNewRequest");
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(intent);

        loadingProgress.startAnimation();
    }

    private void storeItineraryInfo(String itineraryInfo) {
        Intent intent = new Intent(mContext, StorageService.class);
        intent.setAction("com.quaverix.event.storeItineraryNewInfo");
        // The payload goes through the static LocalVariable.itineraryInfo, not an intent extra. It
        // must be set before the service starts.
        LocalVariable.itineraryInfo = itineraryInfo;
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(intent);
    }


    /**
     * Convert a BitMatrix to a Bitmap image
     */
    private static Bitmap matrixToBitmap(BitMatrix matrix) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        // RGB_565 is enough because only black and white are written; a set module becomes black.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }


    private void showFilter() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.popup_filter_abstract_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Spinner spinner;
        TextView themeTitleTextView;
        LinearLayout layoutTopic, layoutType, layoutDate;

        spinner = (Spinner) view.findViewById(R.id.abstract_filter_theme_title_spinner);
        themeTitleTextView = (TextView) view.findViewById(R.id.abstract_theme_title);
        layoutTopic = (LinearLayout) view.findViewById(R.id.linearLayout_topic);
        layoutType = (LinearLayout) view.findViewById(R.id.linearLayout_type);
        layoutDate = (LinearLayout) view.findViewById(R.id.linearLayout_date);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_dropdown_item, filterType) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.GRAY);

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.GRAY);

                return view;
            }
        };

        themeTitleTextView.setText(mContext.getString(R.string.filter_by));
        spinner.setAdapter(adapter);
        // Reopens with the last chosen filter. The choice is recorded as soon as it is selected,
        // but the list is refiltered only on Okay.
        spinner.setSelection(selectedFiltedPos);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedFiltedType = filterType.get(i);
                selectedFiltedPos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Only the status spinner is used; the topic, type and date sections of the shared layout
        // are hidden.
        layoutTopic.setVisibility(View.GONE);
        layoutType.setVisibility(View.GONE);
        layoutDate.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false)
                .setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Always filters the full myItineraryObjs, so a new filter
                                // replaces the previous one rather than stacking on it.
                                filteredItineraryByType = filterStatusType(myItineraryObjs, selectedFiltedType);

                                if (mAdapter != null){
                                    mAdapter.setItinerary(filteredItineraryByType);
                                    recyclerView.scrollToPosition(0);
                                }

                                if (filteredItineraryByType.size() == 0){
                                    textViewEmptyList.setVisibility(View.VISIBLE);
                                }else {
                                    textViewEmptyList.setVisibility(View.GONE);
                                }

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog searchDialog = builder.create();
        searchDialog.show();
    }


    /**
     * Keeps items by status label. Show All keeps everything. Accepted keeps confirmed items.
     * Waiting for approval keeps pending items the attendee requested, and Click to decide keeps
     * pending items the attendee received. Unrated keeps confirmed items whose rating is the
     * string "null". Labels are compared against the localised strings, so filterType entries must
     * come from the same resources, and any other label yields an empty list.
     */
    private List<LocalVariable.myItineraryObj2> filterStatusType(List<LocalVariable.myItineraryObj2> temp, String status) {
        List<LocalVariable.myItineraryObj2> filteredItineraryByType = new ArrayList<>();

        for (LocalVariable.myItineraryObj2 value : temp) {
            if (status.equals(showAllItems)) {
                filteredItineraryByType.add(value);
            } else if (status.equals(mContext.getString(R.string.accepted))) {
                if (value.makingStatus.equals("confirmed")) {
                    filteredItineraryByType.add(value);
                }
            } else if (status.equals(mContext.getString(R.string.waiting_for_approval))) {
                if (value.makingStatus.equals("pending") && value.requesterId.equals(selectedAttendeeId)) {
                    filteredItineraryByType.add(value);
                }
            } else if (status.equals(mContext.getString(R.string.click_to_decide))) {
                if (value.makingStatus.equals("pending") && value.receiverId.equals(selectedAttendeeId)) {
                    filteredItineraryByType.add(value);
                }
            }else if (status.equals(mContext.getString(R.string.unrated))) {
                if (value.makingStatus.equals("confirmed") && value.rating.equals("null")){
                    filteredItineraryByType.add(value);
                }
            }
        }
        return filteredItineraryByType;
    }


    @Override
    public void setNotShow(LocalVariable.myItineraryObj2 itineraryObj, Context context) {
        selectedItinerary = itineraryObj;
        submitItineraryCheckinCheckout(context.getString(R.string.not_show));
    }


    @Override
    public void submitMatchMatchingStatus(int status, LocalVariable.myItineraryObj2 itineraryObj, Context context) {
        // selectedItinerary and selection are kept for the UPDATE_MATCH_MAKING_STATUS handler,
        // which applies the change to the local list.
        this.selectedItinerary = itineraryObj;
        selection = status;
        Intent intent = new Intent(context, HttpRequestService.class);
        intent.setAction("update_match_making");
        intent.putExtra("match_making_id", itineraryObj.typeId);
        // When the attendee is the receiver the ids are swapped. Whenever the attendee is one of
        // the two parties, requester_id therefore carries the attendee and receiver_id the other
        // party.
        if (itineraryObj.receiverId.equals(selectedAttendeeId)) {
            intent.putExtra("receiver_id", itineraryObj.requesterId);
            intent.putExtra("requester_id", itineraryObj.receiverId);
        }else{
            intent.putExtra("receiver_id", itineraryObj.receiverId);
            intent.putExtra("requester_id", itineraryObj.requesterId);
        }

        intent.putExtra("event_id", selectedEventId);
        intent.putExtra("branding_id", "3");
        // 1 confirms and 2 rejects; any other value sends no status extra.
        if (status == 1) {
            intent.putExtra("status", "confirmed");
        } else if (status == 2) {
            intent.putExtra("status", "rejected");
        }
        context.startService(intent);
    }


    @Override
    public void startQRCodeScanner(LocalVariable.myItineraryObj2 itineraryObj2, Context context) {
        // Must be set before the scan, because submitItineraryCheckinCheckout reads its typeId.
        this.selectedItinerary = itineraryObj2;
        Intent i = new Intent(context, ScanBarCodeActivity.class);
        startActivityForResult(i, scanBarcodeIntent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == scanBarcodeIntent) {
            // The scanner reports success with CommonStatusCodes.SUCCESS. A cancelled scan or
            // missing data changes nothing.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("barcode");
                    mBadgeCode = barcode.displayValue;
                    submitItineraryCheckinCheckout(barcode.displayValue);
                }
            }
        } else if (requestCode == startOnsiteIntent) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("barcode");
                    onsiteScheduleBadgeCode = barcode.displayValue;
                    getTimeSlot();
                }
            }
        }
    }


    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every response uses the LOGIN_RESULT extra key, whatever the action.
            if (intent.getAction().equals("com.quaverix.itbasia.GET_ITINERARY_NEW")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                try {
                    JSONObject obj = new JSONObject(result);
                    // On code "200" the response is stored first, and the list is rebuilt when
                    // STORE_ITINERARY_INFO arrives. Any other code, or unparsable JSON, rebuilds
                    // the list at once from what the database already holds.
                    if (obj.getString("code").equals("200")) {
                        // Cleared here; storeItineraryInfo then sets it to the new response.
                        LocalVariable.itineraryInfo = "";
                        storeItineraryInfo(result);
                    } else {
                        attachAdapter(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    attachAdapter(false);
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_ITINERARY_INFO")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT");
                // Either storage outcome reloads the list from the database.
                if (result.equals("store_success")) {
                    attachAdapter(false);
                } else {
                    attachAdapter(false);
                }
            } else if (intent.getAction().equals("com.micapps.itbasia.UPDATE_MATCH_MAKING_STATUS")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("data").equals("true")) {
                        // List.indexOf relies on myItineraryObj2.equals. A result of -1 means the
                        // item is not in the current filtered list, and nothing changes locally.
                        int idx = filteredItineraryByType.indexOf(selectedItinerary);
                        if (idx != -1) {
                            // Under Show All, a confirmed item stays in place with its new status
                            // and a rejected one is removed. Under any other filter the item is
                            // removed either way, because its status no longer matches that
                            // filter.
                            if (selectedFiltedType.equals(showAllItems)) {
                                if (selection == 1) {
                                    selectedItinerary.setMakingStatus("confirmed");
                                    filteredItineraryByType.set(idx, selectedItinerary);
                                } else if (selection == 2) {
                                    selectedItinerary.setMakingStatus("rejected");
                                    filteredItineraryByType.remove(idx);
                                }
                                Collections.sort(filteredItineraryByType, new LocalVariable.myItineraryObj2.CompareDate(true));
                                mAdapter.setItinerary(filteredItineraryByType);
                            } else {
                                if (selection == 1) {
                                    selectedItinerary.setMakingStatus("confirmed");
                                    filteredItineraryByType.remove(idx);
                                }else if (selection == 2){
                                    selectedItinerary.setMakingStatus("rejected");
                                    filteredItineraryByType.remove(idx);
                                }
                                Collections.sort(filteredItineraryByType, new LocalVariable.myItineraryObj2.CompareDate(true));
                                mAdapter.setItinerary(filteredItineraryByType);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.ITINERARY_SUBMIT_MATCHMAKING_CHECK_IN_CHECK_OUT")) {
                String response = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");

                    // The server reports the outcome in data.action: checkin, checkout or "qr code
                    // not found". Anything else is shown as an error.
                    if (jsonObject.getString("action").equals("checkin")) {
                        Toast.makeText(mContext, mContext.getString(R.string.submit_check_in_completed), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.getString("action").equals("checkout")) {
                        // Only exhibitors are asked for a rating after checkout, and the popup is
                        // tied to the returned matching_id.
                        if (attendeeRegType.equals("Exhibitor")){
                            showRatingPopup(jsonObject.getString("matching_id"));
                        }else{
                            Toast.makeText(mContext, mContext.getString(R.string.submit_check_out_completed), Toast.LENGTH_SHORT).show();
                        }
                    } else if (jsonObject.getString("action").equals("qr code not found")) {
                        Toast.makeText(mContext, mContext.getString(R.string.qr_code_not_found), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_submit_checkin_checkout), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.error_submit_checkin_checkout), Toast.LENGTH_SHORT).show();

                }
            }else if (intent.getAction().equals("com.quaverix.itbasia.ITINERARY_SUBMIT_MATCH_MAKING_RATING")) {
                String response = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("data").equals("true")) {
                        // The dialog is dismissed only on success, so a failed submit leaves it
                        // open for another try.
                        ratingAlertDialog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.success_submit_rating), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_submit_rating), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.error_submit_rating), Toast.LENGTH_SHORT).show();

                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.ITINERARY_GET_BUSINESS_MATCHING_TIME_SLOT")){
                String response = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                // no_network_available is the service's marker for a request that was not sent.
                if (response.equals("no_network_available")){
                    Toast.makeText(mContext, ItinerarySingleViewFragment.this.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }else{
                    showCommonTimeSlot(response);
                }

            }else if (intent.getAction().equals("com.micaepps.itbasia.ITINERARY_ONSITE_MATCHING")){
                String response = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                if (response.equals("no_network_available")){
                    Toast.makeText(mContext, ItinerarySingleViewFragment.this.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("data");
                        // data holds the created appointment, which is stored locally and then
                        // shown.
                        storeOnsiteitinerary(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Fetches the event's bookable slots; the answer comes back as
     * ITINERARY_GET_BUSINESS_MATCHING_TIME_SLOT.
     */
    private void getTimeSlot(){
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("get_business_matching_time_slot");
        intent.putExtra("event_id", selectedEventId);
        mContext.startService(intent);
    }

    /**
     * Creates a confirmed onsite meeting between the attendee and the owner of the scanned badge,
     * in the chosen slot. It sends nothing while no slot is chosen.
     */
    private void submitOnsiteSchedule(){
        if (selectedTimeSlot != null){
            Intent intent = new Intent(mContext, HttpRequestService.class);
            intent.setAction("submit_onsite_matchmaking");
            intent.putExtra("requester_id", selectedAttendeeId);
            intent.putExtra("receiver_code", onsiteScheduleBadgeCode);
            intent.putExtra("schedule_id", selectedTimeSlot.timeSlotId);
            intent.putExtra("type", "onsite");
            intent.putExtra("status", "confirmed");
            mContext.startService(intent);
        }
    }

    /**
     * Groups slots by date, one pager page per date, in the order the dates first appear. For
     * example, slots dated A, B, A give dates [A, B], with 2 slots under A and 1 under B. A
     * non-200 code shows a toast; a JSON error shows nothing.
     */
    private void showCommonTimeSlot(String response){
        HashMap<String, ArrayList<LocalVariable.matchMakingCommonTimeSlot>> map = new HashMap<>();
        ArrayList<String> timeSlotDates = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("code").equals("200")){
                JSONArray timeSlotArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < timeSlotArray.length(); i++){
                    if (!map.containsKey(timeSlotArray.getJSONObject(i).getString("date"))){
                        ArrayList<LocalVariable.matchMakingCommonTimeSlot> tempList = new ArrayList<>();
                        map.put(timeSlotArray.getJSONObject(i).getString("date"), tempList);
                    }
                    if (!timeSlotDates.contains(timeSlotArray.getJSONObject(i).getString("date"))){
                        timeSlotDates.add(timeSlotArray.getJSONObject(i).getString("date"));
                    }
                    LocalVariable.matchMakingCommonTimeSlot obj = new LocalVariable.matchMakingCommonTimeSlot(
                            timeSlotArray.getJSONObject(i).getString("id"),
                            timeSlotArray.getJSONObject(i).getString("event_id"),
                            timeSlotArray.getJSONObject(i).getString("date"),
                            timeSlotArray.getJSONObject(i).getString("start_time"),
                            timeSlotArray.getJSONObject(i).getString("end_time"),
                            timeSlotArray.getJSONObject(i).getString("description"),
                            timeSlotArray.getJSONObject(i).getString("status")
                    );
                    if (map.containsKey(obj.date)){
                        ArrayList<LocalVariable.matchMakingCommonTimeSlot> tempList = map.get(obj.date);
                        tempList.add(obj);
                        map.put(obj.date, tempList);
                    }

                }

                displayTimeSlotPopUp(map, timeSlotDates);
            }else{
                Toast.makeText(mContext, mContext.getString(R.string.error_get_common_time_slot), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRating(LocalVariable.myItineraryObj2 itineraryObj2, Context context, Activity activity) {
        showRatingPopup(itineraryObj2.typeId);
    }

    @Override
    public void setSelectedTimeSlot(LocalVariable.matchMakingCommonTimeSlot timeSlot) {
        selectedTimeSlot = timeSlot;
        updateSendLayout();
    }

    private void updateSendLayout(){
        if (!EventDetailActivity.themeColor.equals("null")) {
            sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
        }
        sendLayout.setEnabled(true);
    }

    private void displayTimeSlotPopUp(HashMap<String, ArrayList<LocalVariable.matchMakingCommonTimeSlot>> map, ArrayList<String> timeSlotDates){
        LayoutInflater _inflater = LayoutInflater.from(getActivity());
        View view = _inflater.inflate(R.layout.pop_social_matching_time_slot_detail, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        sendLayout = (LinearLayout) view.findViewById(R.id.pop_match_time_slot_action_layout);
        // Disabled until setSelectedTimeSlot runs; the null check in the click handler is a second
        // guard.
        sendLayout.setEnabled(false);

        LinearLayout pagerIndicatorLayout = (LinearLayout) view.findViewById(R.id.match_making_view_pager_count_dots);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.match_making_time_slot_pager);
        ItinerarySingleViewTimeSlotPopPagerAdapter adapter = new ItinerarySingleViewTimeSlotPopPagerAdapter(mContext, map, timeSlotDates, getActivity());
        adapter.setInterface(fragmentInterface);

        setupIndicator(pagerIndicatorLayout, timeSlotDates, mContext);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot, then highlights the one for this page. position can index dots
                // because there is one dot and one page per date.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.nonselecteditem_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selecteditem_dot));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTimeSlot != null){
                    submitOnsiteSchedule();
                    alertDialog.dismiss();
                }
            }
        });

    }


    /**
     * Adds one dot per date, with 4 pixel side margins (setMargins takes pixels). With no dates,
     * no dots are added and none is highlighted.
     */
    private static void setupIndicator(LinearLayout timeSlotPagerLayout, ArrayList<String> timeSlotDates, Context context) {
        dotsCount = timeSlotDates.size();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            timeSlotPagerLayout.addView(dots[i], params);
        }

        if (dots.length > 0) {
            dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selecteditem_dot));
        }

    }

    /**
     * Rebuilds every list from the local database and attaches a new adapter. When request is true
     * and the cache is empty, it fetches from the server instead. Every call in this class passes
     * false, so that branch is not used from here.
     */
    private void attachAdapter(boolean request) {
        myItineraryObjs = new ArrayList<>();
        filteredItineraryByType = new ArrayList<>();
        itineraryMap = new HashMap<>();
        itineraryDate = new ArrayList<>();
        pendingItineraryList = new ArrayList<>();


        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
        itineraryDBAdapter2.open();
        Cursor eiCursor = itineraryDBAdapter2.getItineraryByAttendeeId(selectedAttendeeId);
        if (eiCursor.getCount() == 0 && request) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestItinerary();
            } else {
                loadingProgress.setVisibility(View.GONE);
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (eiCursor.moveToFirst()) {
            Cursor agendaCursor = itineraryDBAdapter2.getAgendaByAttendeeId(selectedAttendeeId);
            if (agendaCursor.moveToFirst()) {
                do {
                    // The day key is the first 10 characters of the start value. A value shorter
                    // than 10 characters throws StringIndexOutOfBoundsException.
                    String date = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_START_TIME).substring(0, 10);
                    if (!itineraryDate.contains(date))
                        itineraryDate.add(date);
                    if (!itineraryMap.containsKey(date)) {
                        ArrayList<LocalVariable.myItineraryObj2> tempItineraryMap = new ArrayList<>();
                        itineraryMap.put(date, tempItineraryMap);
                    }

                    String typeId = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_ID);
                    String title = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_TITLE);
                    String startTime = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_START_TIME);
                    String endTime = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_END_TIME);
                    String venue = agendaCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_AGENDA_LOCATION);

                    LocalVariable.myItineraryObj2 myObj = new LocalVariable.myItineraryObj2();
                    myObj.setTypeId(typeId);
                    myObj.setTypeTitle(title);
                    myObj.setDate(date);
                    myObj.setStartTime(startTime);
                    myObj.setEndTime(endTime);
                    myObj.setVenue(venue);
                    myObj.setType("agenda");

                    ArrayList<LocalVariable.myItineraryObj2> tempList = itineraryMap.get(date);
                    tempList.add(myObj);
                    // Each insert re-sorts that day's list, so it stays ordered by start time.
                    Collections.sort(tempList, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                    itineraryMap.put(date, tempList);

                } while (agendaCursor.moveToNext());
            }
            agendaCursor.close();

            Cursor sessionCursor = itineraryDBAdapter2.getSessionByAttendeeId(selectedAttendeeId);
            if (sessionCursor.moveToFirst()) {
                do {
                    String date = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_START_TIME).substring(0, 10);
                    if (!itineraryDate.contains(date))
                        itineraryDate.add(date);
                    if (!itineraryMap.containsKey(date)) {
                        ArrayList<LocalVariable.myItineraryObj2> tempItineraryMap = new ArrayList<>();
                        itineraryMap.put(date, tempItineraryMap);
                    }

                    String typeId = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_ID);
                    String title = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_TITLE);
                    String startTime = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_START_TIME);
                    String endTime = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_END_TIME);
                    String venue = sessionCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SESSION_END_TIME);
                    LocalVariable.myItineraryObj2 myObj = new LocalVariable.myItineraryObj2();
                    myObj.setType("session");
                    myObj.setTypeId(typeId);
                    myObj.setTypeTitle(title);
                    myObj.setStartTime(startTime);
                    myObj.setEndTime(endTime);
                    myObj.setVenue(venue);
                    myObj.setDate(date.substring(0, 10));

                    ArrayList<LocalVariable.myItineraryObj2> tempList = itineraryMap.get(date);
                    tempList.add(myObj);
                    Collections.sort(tempList, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                    itineraryMap.put(date, tempList);

                } while (sessionCursor.moveToNext());
            }
            sessionCursor.close();

            Cursor textCursor = itineraryDBAdapter2.getTextByAttendeeId(selectedAttendeeId);
            if (textCursor.moveToFirst()) {
                do {
                    String date = textCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_TEXT_START_TIME).substring(0, 10);
                    if (!itineraryDate.contains(date))
                        itineraryDate.add(date);
                    if (!itineraryMap.containsKey(date)) {
                        ArrayList<LocalVariable.myItineraryObj2> tempItineraryMap = new ArrayList<>();
                        itineraryMap.put(date, tempItineraryMap);
                    }

                    String typeId = textCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_TEXT_ID);
                    String text = textCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_TEXT_CONTENT);
                    String startTime = textCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_TEXT_START_TIME);
                    String endTime = textCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_TEXT_END_TIME);

                    LocalVariable.myItineraryObj2 myObj = new LocalVariable.myItineraryObj2();
                    myObj.setTypeId(typeId);
                    myObj.setDate(date);
                    myObj.setStartTime(startTime);
                    myObj.setEndTime(endTime);
                    myObj.setText(text);
                    myObj.setType("Free Text");

                    ArrayList<LocalVariable.myItineraryObj2> tempList = itineraryMap.get(date);
                    tempList.add(myObj);
                    Collections.sort(tempList, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                    itineraryMap.put(date, tempList);


                } while (textCursor.moveToNext());
            }
            textCursor.close();

            Cursor abstractCursor = itineraryDBAdapter2.getAbstractByAttendeeId(selectedAttendeeId);
            if (abstractCursor.moveToFirst()) {
                do {
                    String date = abstractCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_START_TIME).substring(0, 10);

                    if (!itineraryDate.contains(date))
                        itineraryDate.add(date);
                    if (!itineraryMap.containsKey(date)) {
                        ArrayList<LocalVariable.myItineraryObj2> tempItineraryMap = new ArrayList<>();
                        itineraryMap.put(date, tempItineraryMap);
                    }

                    String typeId = abstractCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_ID);
                    String venue = abstractCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_VENUE);
                    String startTime = abstractCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_START_TIME);
                    String endTime = abstractCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_END_TIME);
                    String typeCode = abstractCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_CODE);
                    String typeTitle = abstractCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_ABSTRACT_TITLE);

                    LocalVariable.myItineraryObj2 myObj = new LocalVariable.myItineraryObj2();
                    myObj.setTypeId(typeId);
                    myObj.setDate(date);
                    myObj.setStartTime(startTime);
                    myObj.setEndTime(endTime);
                    myObj.setVenue(venue);
                    myObj.setTypeCode(typeCode);
                    myObj.setTypeTitle(typeTitle);
                    myObj.setType("abstract");

                    ArrayList<LocalVariable.myItineraryObj2> tempList = itineraryMap.get(date);
                    tempList.add(myObj);
                    Collections.sort(tempList, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                    itineraryMap.put(date, tempList);

                } while (abstractCursor.moveToNext());
            }
            abstractCursor.close();

            Cursor matchingCursor = itineraryDBAdapter2.getMatchingByAttendeeId(selectedAttendeeId);
            if (matchingCursor.moveToFirst()) {
                do {
                    // Matching rows store the date and times separately. Start and end are built
                    // as date + " " + time, and the date is used as the day key as it is.
                    String date = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SCHEDULE_DATE);
                    String id = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_ID);
                    String userB_id = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_RECEIVER_ID);
                    String userB_name = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_RECEIVER_FULL_NAME);
                    String userA_id = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_REQUESTER_ID);
                    String userA_name = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_REQUESTER_FULL_NAME);
                    String start_time = date + " " + matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SCHEDULE_START_TIME);
                    String end_time = date + " " + matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SCHEDULE_END_TIME);
                    String matchMakingType = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_STATUS);
                    String matchMakingStatus = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SCHEDULE_STATUS);
                    String requester_company = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_REQUESTER_COMPANY);
                    String requester_position = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_REQUESTER_POSITION);
                    String requester_photo = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_REQUESTER_PHOTO);
                    String requester_first_name = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_REQUESTER_FIRST_NAME);
                    String requester_last_name = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_REQUESTER_LAST_NAME);
                    String remarks = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_SCHEDULE_REMARK);
                    String rating = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_RATING);
                    String userBoothNumber = matchingCursor.getString(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_REQUESTER_OTHER_INFO);

                    LocalVariable.myItineraryObj2 myObj = new LocalVariable.myItineraryObj2();
                    myObj.setTypeId(id);
                    myObj.setReceiverId(userB_id);
                    myObj.setReceiverName(userB_name);
                    myObj.setRequesterId(userA_id);
                    myObj.setRequesterName(userA_name);
                    myObj.setDate(date);
                    myObj.setStartTime(start_time);
                    myObj.setEndTime(end_time);
                    myObj.setMakingType(matchMakingType);
                    myObj.setType("Match Making");
                    myObj.setMakingStatus(matchMakingStatus);
                    // Columns 14 to 21 go into the requester* fields. storeOnsiteitinerary fills
                    // those columns with the party who is not the attendee.
                    myObj.setRequesterCompany(requester_company);
                    myObj.setRequesterPosition(requester_position);
                    myObj.setRequesterPhoto(requester_photo);
                    myObj.setRequesterFirstName(requester_first_name);
                    myObj.setReuqesterLastName(requester_last_name);
                    myObj.setRemark(remarks);
                    myObj.setRating(rating);
                    myObj.setRequesterBoothNumber(userBoothNumber);
                    myObj.setHasNewMessage(false);

                    // Rejected matches are skipped entirely: they add no date, no map entry and no
                    // list item.
                    if (!itineraryDate.contains(date) && !matchMakingStatus.equals("rejected")) {
                        itineraryDate.add(date);
                    }
                    if (!itineraryMap.containsKey(date) && !matchMakingStatus.equals("rejected")) {
                        ArrayList<LocalVariable.myItineraryObj2> tempItineraryMap = new ArrayList<>();
                        itineraryMap.put(date, tempItineraryMap);
                    }

                    if (!matchMakingStatus.equals("rejected")) {
                        ArrayList<LocalVariable.myItineraryObj2> tempList = itineraryMap.get(date);
                        tempList.add(myObj);
                        Collections.sort(tempList, new LocalVariable.myItineraryObj2.CompareStartTime(true));
                        itineraryMap.put(date, tempList);

                        // pendingItineraryList collects the pending requests the attendee has
                        // received.
                        if (matchMakingStatus.equals("pending") && userB_id.equals(selectedAttendeeId)) {
                            pendingItineraryList.add(myObj);
                        }

                        // The same object goes into both lists, so a status or new-message flag
                        // set through one list shows in the other and in the adapter.
                        myItineraryObjs.add(myObj);
                        filteredItineraryByType.add(myObj);
                    }
                } while (matchingCursor.moveToNext());
            }
            matchingCursor.close();
        }
        onRefreshComplete();

        eiCursor.close();
        itineraryDBAdapter2.close();

        Collections.sort(itineraryDate, new LocalVariable.CompareTimeStampString(false));
        Collections.sort(myItineraryObjs, new LocalVariable.myItineraryObj2.CompareDate(true));
        Collections.sort(filteredItineraryByType, new LocalVariable.myItineraryObj2.CompareDate(true));
        // Only match-making rows count here. Agenda, session, free-text and abstract rows go into
        // itineraryMap and itineraryDate but never into the list the adapter shows, so an attendee
        // with only those rows sees the empty message.
        if (myItineraryObjs.size() > 0) {
            textViewEmptyList.setVisibility(View.GONE);

            // The adapter exists only after a non-empty load, which is why showFilter checks
            // mAdapter for null.
            mAdapter = new ItinerarySingleViewAdapter();
            mAdapter.setItinerary(filteredItineraryByType);
            mAdapter.setContext(mContext);
            mAdapter.setActivity(getActivity());
            mAdapter.setSelectedEventId(selectedEventId);
            mAdapter.setAttendeeId(selectedAttendeeId);
            mAdapter.setSelectedAttendeeBitmap(qrCodeResult);
            mAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
            mAdapter.setCallback(fragmentInterface);
            mAdapter.setAttendeeType(attendeeRegType);

            recyclerView.setAdapter(mAdapter);
            // Must come after mAdapter is set, because the listener calls
            // mAdapter.notifyDataSetChanged.
            checkHasNewMessage();
        } else {
            textViewEmptyList.setVisibility(View.VISIBLE);
        }
        loadingProgress.setVisibility(View.GONE);
    }


    /**
     * Reads the attendee code (column 18) and registration type (column 17) from the event row.
     * With no row, both stay empty strings.
     */
    private String getAttendeeCode() {
        String attendeeCode = "";
        attendeeRegType = "";
        EventDBAdapter mEventDBAdapter = new EventDBAdapter(mContext);
        mEventDBAdapter.open();
        Cursor cursor = mEventDBAdapter.getRowByEventId(selectedEventId);
        if (cursor.moveToFirst()) {
            attendeeCode = cursor.getString(18);
            attendeeRegType = cursor.getString(17);
        }
        cursor.close();
        mEventDBAdapter.close();
        return attendeeCode;
    }


    /**
     * call Service
     */
    private void submitItineraryCheckinCheckout(String type) {
        // selectedItinerary must already be set, by startQRCodeScanner or setNotShow.
        String selectedMatchingId = selectedItinerary.typeId;
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("submit_matching_checkin_out");
        intent.putExtra("match_making_id", selectedMatchingId);
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        // type is either the scanned badge value or the not_show text.
        intent.putExtra("attendeeCode", type);
        mContext.startService(intent);
    }


    /**
     * call Service
     */
    private void submitItineraryMatchingRating(String matchingId, int rating, String remarks) {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("update_matching_checkout_rating");
        intent.putExtra("matching_id", matchingId);
        intent.putExtra("rating_rate", String.valueOf(rating));
        intent.putExtra("remark", remarks);
        mContext.startService(intent);
    }


    private void showRatingPopup(String matchingId) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pop_itinerary_submit_matching_rating, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.pop_itinerary_submit_matching_rating);
        final EditText editText = (EditText) view.findViewById(R.id.pop_itinerary_submit_matching_edittext);
        LinearLayout submitLayout = (LinearLayout) view.findViewById(R.id.submit_layout);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Snaps to whole stars, so 3.5 rounds to 4. Setting the rounded value fires this
                // listener once more with a whole number, which rounds to itself, so it settles.
                ratingBar.setRating(Math.round(rating));
            }
        });

        builder.setCancelable(true);
        ratingAlertDialog = builder.create();
        ratingAlertDialog.show();

        // Submitting leaves the dialog open. The rating broadcast handler closes it only on
        // success.
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    int rating = Math.round(ratingBar.getRating());
                    String remark = editText.getText().toString();
                    submitItineraryMatchingRating(matchingId, rating, remark);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    boolean isNewMessageFound = false;
    /**
     * Field initialisers run before the constructor body, so refUser is ready in every lifecycle
     * method. It points at itb_chat/chat_user.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference refITB = ref.child("itb_chat");
    final DatabaseReference refUser = refITB.child("chat_user");


    /**
     * Upserts one onsite appointment from the server's data object into the local matching table,
     * then reloads the list. The MatchingRating object must exist, but a missing ratings value is
     * stored as the string "null", which the Unrated filter treats as unrated. Any other missing
     * key aborts without storing anything or showing a toast.
     */
    private void storeOnsiteitinerary(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject matchingObject = obj.getJSONObject("EventAttendeeScheduleToMeetEventAttendee");
            JSONObject requestor = obj.getJSONObject("Requestor");
            JSONObject receiver = obj.getJSONObject("Receiver");
            JSONObject matchingSchedule = obj.getJSONObject("MatchingSchedule");
            JSONObject matchingRatings = obj.getJSONObject("MatchingRating");

            ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
            itineraryDBAdapter2.open();

            String matchId = matchingObject.getString("id");
            String attendeeA = matchingObject.getString("attendee_a");
            String requestorFullName = LocalUtil.getFullName(requestor.getString("salutation"),
                    requestor.getString("first_name"),
                    requestor.getString("middle_name"),
                    requestor.getString("last_name"));

            String attendeeB = matchingObject.getString("attendee_b");
            String ReceiverFullName = LocalUtil.getFullName(receiver.getString("salutation"),
                    receiver.getString("first_name"),
                    receiver.getString("middle_name"),
                    receiver.getString("last_name"));

            String remarks = matchingObject.getString("remarks");
            String rating;
            try {
                rating = matchingRatings.getString("ratings");
            } catch (JSONException e) {
                e.printStackTrace();
                rating = "null";
            }

            String eventBusinessMatchingScheduleId = matchingObject.getString("event_business_matching_schedule_id");
            String startDateTime = matchingSchedule.getString("date");
            String startTime = matchingSchedule.getString("start_time");
            String endTime = matchingSchedule.getString("end_time");
            String eventBusinessMatchingScheduleStatus = matchingSchedule.getString("status");

            String meetingType = matchingObject.getString("type");
            String matchingStatus = matchingObject.getString("status");
            String requester_company, requester_position, requester_photo, requester_first_name, requester_last_name, requester_boothNumber;
            // The requester_* columns hold the profile of whichever party is not the attendee. If
            // neither id matches, each becomes the string "null".
            if (attendeeA.equals(selectedAttendeeId)){
                requester_company = receiver.getString("company_name");
                requester_position = receiver.getString("position");
                requester_photo = receiver.getString("photo");
                requester_first_name = receiver.getString("first_name");
                requester_last_name = receiver.getString("last_name");
                requester_boothNumber = receiver.getString("other_info");
            }else if (attendeeB.equals(selectedAttendeeId)){
                requester_company = requestor.getString("company_name");
                requester_position = requestor.getString("position");
                requester_photo = requestor.getString("photo");
                requester_first_name = requestor.getString("first_name");
                requester_last_name = requestor.getString("last_name");
                requester_boothNumber = requestor.getString("other_info");
            }else{
                requester_company = "null";
                requester_position = "null";
                requester_photo = "null";
                requester_first_name = "null";
                requester_last_name = "null";
                requester_boothNumber = "null";
            }


            // When a row matches both attendee and match id, it is updated by its row id (column
            // 0); otherwise a new row is inserted, so a repeated response does not duplicate the
            // appointment.
            Cursor matchingCursor = itineraryDBAdapter2.getMatchingByAttendeeIdMatchingId(selectedAttendeeId, matchId);
            if (matchingCursor.moveToFirst()){
                itineraryDBAdapter2.updateMatchingRow(matchingCursor.getLong(ItineraryDBAdapter2.COL_ITINERARY_MATCHING_ROWID), matchId, attendeeA, requestorFullName, attendeeB, ReceiverFullName,
                        eventBusinessMatchingScheduleId, startDateTime, startTime, endTime, meetingType, matchingStatus, selectedAttendeeId, eventBusinessMatchingScheduleStatus,
                        requester_company, requester_position, requester_photo, requester_first_name, requester_last_name, remarks, rating, requester_boothNumber);
            }else{
                itineraryDBAdapter2.insertMatchingRow(matchId, attendeeA, requestorFullName, attendeeB, ReceiverFullName,
                        eventBusinessMatchingScheduleId, startDateTime, startTime, endTime, meetingType, matchingStatus, selectedAttendeeId, eventBusinessMatchingScheduleStatus,
                        requester_company, requester_position, requester_photo, requester_first_name, requester_last_name, remarks, rating, requester_boothNumber);
            }
            matchingCursor.close();
            itineraryDBAdapter2.close();


            Toast.makeText(mContext, mContext.getString(R.string.osite_appointment_created), Toast.LENGTH_SHORT).show();
            attachAdapter(false);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * True when any disabled-module row of the event is named Social Matching (column 3). The
     * adapter is closed before the early return as well.
     */
    private boolean checkIsModuleDisable(String eventId) {
        EventDBAdapter mEventAdapter = new EventDBAdapter(mContext);
        mEventAdapter.open();

        Cursor disableModuleCursor = mEventAdapter.getDisableModuleRowByEventId(eventId);
        if (disableModuleCursor.moveToFirst()) {
            do {
                String moduleName = disableModuleCursor.getString(3);
                if (moduleName.equals("Social Matching")){
                    disableModuleCursor.close();
                    mEventAdapter.close();
                    return true;
                }
            } while (disableModuleCursor.moveToNext());
        }
        disableModuleCursor.close();
        mEventAdapter.close();
        return false;

    }

}
