/*
 * Shows the current attendee's social-matching time slots for one event and lets the user add,
 * delete and refresh them. The fragment hands network work to HttpRequestService through intents.
 * Its JSON replies come back as local broadcasts to ResponseReceiver, which is registered only
 * between onStart and onStop. A fetch reply rebuilds the static matchingTimeSlotObjs list, and
 * attachData sorts it, binds a fresh adapter and scrolls to the first slot that has not yet
 * passed. The date and time picker callbacks fill one shared Calendar, and the time callback
 * submits it after checking for duplicates against the loaded list.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.software.shell.fab.ActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both picker listeners so the dialogs report straight into calendar: onDateSet only
 * stores the date, while onTimeSet stores the time and submits the slot.
 */
public class SocialMatchingTimeSlotFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{


    /**
     * Bundle key under which a restored state may hold a LayoutManagerType, read back in
     * onCreateView.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;

    private Tracker mTracker;
    private LayoutManagerType mCurrentLayoutManagerType;
    private ResponseReceiver mResponseReceiver;

    /**
     * Static so the static MatchingAddTimeSlot can check for duplicates against it. One list is
     * shared by every instance and replaced in each onCreate.
     */
    private static ArrayList<LocalVariable.MatchingTimeSlotobj> matchingTimeSlotObjs;
    /**
     * Both ids come from the fragment arguments and are passed on unchanged when the spinner
     * switches screens. Because they are static, the most recently created instance sets them for
     * all instances.
     */
    private static String mSelectedEventId;
    private static String mSelectedEventAttendeeId;

    private CircularProgressView circularProgressViewMatchingTimeSlot;
    private SwipeRefreshLayout swipeRefreshLayoutMatchingTimeSlot;
    private RecyclerView recyclerViewMatchingTimeSlot;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Public and static, and reassigned on every non-empty fetch result in attachData.
     */
    public static SocialMatchingTimeSlotAdapter matchingTimeSlotAdapter;
    private ArrayAdapter<String> spinnerAdapter;

    /**
     * These four labels must equal entries of the social_matching_array resource for the spinner
     * to navigate. Any other label is ignored.
     */
    private final String mainList = "main";
    private final String favouriteList= "favourite";
    private final String archiveList = "archived";
    private final String appointment = "appointment";


    private TextView textViewEmptyTimeSlot;
    private Context mContext;
    /**
     * Set only by a real touch on the spinner, so the selection listener can tell a user pick from
     * the setSelection call made while the menu is built.
     */
    private boolean userSelect = false;
    /**
     * Holds the date picked in onDateSet until onTimeSet adds the time and submits it. It starts
     * at the moment onCreate ran.
     */
    private Calendar calendar;
    /**
     * True once a fetch has been started for the visible screen. It is cleared when the fragment
     * is hidden or recreated, so the next showing fetches again.
     */
    public static boolean isGetDataCalled = false;
    private ActionButton actionButtonAddTimeSlot;

    /**
     * Fixed spinner position preselected in onCreateOptionsMenu. The listener ignores that
     * selection because userSelect is still false at that point.
     */
    private final int menuSelectedPos = 3;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity, and the toasts, service starts and
        // LocalBroadcastManager calls below all use it.
        mContext = getActivity().getApplicationContext();

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // A null arguments bundle throws here. The attendee id must be present, since
        // getMatchingTimeSlot, MatchingAddTimeSlot and MatchingDeleteTimeSlot call equals on it.
        // An empty id turns every request into a no-op.
        Bundle bundle = getArguments();
        mSelectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        matchingTimeSlotObjs = new ArrayList<>();
        calendar = Calendar.getInstance();
        // Reset per instance so that a new fragment's onCreateView fetches, even if an earlier
        // instance left the static flag true.
        isGetDataCalled = false;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.social_matching_time_slot_fragment, container, false);

        textViewEmptyTimeSlot = (TextView) view.findViewById(R.id.empty_social_matching_time_slot_list_tv);
        textViewEmptyTimeSlot.setText(mContext.getString(R.string.empty_social_matching_time_slot));

        actionButtonAddTimeSlot = (ActionButton) view.findViewById(R.id.button_create_time_slot);
        actionButtonAddTimeSlot.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonAddTimeSlot.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);

        actionButtonAddTimeSlot.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonAddTimeSlot.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonAddTimeSlot.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_new_time_slot));

        actionButtonAddTimeSlot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayoutMatchingTimeSlot = (SwipeRefreshLayout) view.findViewById(R.id.social_matching_time_slot_swipe_refresh);
        // Adding Color To Refresh View
        swipeRefreshLayoutMatchingTimeSlot.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        swipeRefreshLayoutMatchingTimeSlot.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh fetches only when a connection is available. Otherwise the toast is
                // shown and the spinner is stopped at once, because no broadcast will arrive to
                // stop it.
                if (LocalUtil.isNetworkAvailable(mContext)) {

                    swipeRefreshLayoutMatchingTimeSlot.setRefreshing(true);
                    // The empty message is hidden during the reload; attachData shows it again if
                    // the result is empty.
                    textViewEmptyTimeSlot.setVisibility(View.GONE);

                    getMatchingTimeSlot();

                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    onRefreshFinished();
                }
            }
        });

        recyclerViewMatchingTimeSlot = (RecyclerView) view.findViewById(R.id.social_matching_time_slot_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The type may come back from a saved state. If none is found, the linear layout is the
        // default.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if(mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // Called after the default is fixed, so the switch always receives a non-null type.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        recyclerViewMatchingTimeSlot.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerview, int newState) {
                super.onScrollStateChanged(recyclerview, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
                super.onScrolled(recyclerview, dx, dy);
                // A positive dy means the list moved toward later items, so the add button hides.
                // Scrolling back shows it, and a dy of zero leaves it as it is.
                if (dy > 0)
                    actionButtonAddTimeSlot.hide();
                else if (dy < 0)
                    actionButtonAddTimeSlot.show();
            }
        });

        circularProgressViewMatchingTimeSlot = (CircularProgressView) view.findViewById(R.id.social_matching_time_slot_progress_view);
        // The theme colour is held as a string, and the literal "null" means no colour, so the
        // default stays. Any other value goes to Color.parseColor, which throws
        // IllegalArgumentException for text it cannot parse.
        if(!EventDetailActivity.themeColor.equals("null")){
            circularProgressViewMatchingTimeSlot.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        circularProgressViewMatchingTimeSlot.startAnimation();


        // Skipped when setUserVisibleHint has already started the fetch, so one showing of the
        // screen sends a single request.
        if(!isGetDataCalled) {
            getMatchingTimeSlot();
            isGetDataCalled = true;
        }


        return view;
    }

    /** The action-bar spinner switches to the other social-matching screens, as theirs do. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.social_matching_menu, menu);
        Spinner menuSpinner = (Spinner) menu.findItem(R.id.action_social_matching_spinner).getActionView();
        spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                mContext.getResources().getStringArray(R.array.social_matching_array));
        menuSpinner.setAdapter(spinnerAdapter);
        // Returning false leaves the touch to the spinner, so it still opens its dropdown.
        menuSpinner.setOnTouchListener((v, event) -> {
            userSelect = true;
            return false;
        });
        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each user pick is consumed once: userSelect goes back to false afterwards, so
                // later programmatic selections do not navigate.
                if (userSelect) {
                    String item = adapterView.getSelectedItem().toString();
                    // The selected label picks the replacement screen. A label that matches none
                    // of the four constants gives null, and nothing happens.
                    Fragment screen = item.equals(mainList) ? new SocialMatchingFragment()
                            : item.equals(favouriteList) ? new SocialMatchingFavouriteFragment()
                            : item.equals(archiveList) ? new SocialMatchingArchiveFragment()
                            : item.equals(appointment) ? new SocialMatchingAppointmentTabFragment() : null;
                    if (screen != null) {
                        // The new screen receives the same two argument keys that this fragment
                        // reads in onCreate.
                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        screen.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, screen).commit();
                    }
                    userSelect = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // This fires onItemSelected, but userSelect is still false, so it only shows the current
        // choice.
        menuSpinner.setSelection(menuSelectedPos);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The hint can arrive before onCreateView. A null text view means the views do not
            // exist yet, and onCreateView will do the load instead.
            if (textViewEmptyTimeSlot != null) {
                if(!isGetDataCalled && mContext != null) {
                    getMatchingTimeSlot();
                    isGetDataCalled = true;
                }
            }
        } else {
            // Hiding clears the flag so the next time the page is shown it fetches again.
            isGetDataCalled = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Define the different types of Intents (Actions) to which the BroadcastReceiver should
        // respond
        IntentFilter getTimeSlotFilter = new IntentFilter("com.quaverix.itbasia.MATCHING_GET_TIME_SLOT");
        // One receiver serves all three actions, and onReceive tells them apart by the action
        // string.
        IntentFilter deleteTimeSlotFilter = new IntentFilter("com.quaverix.itbasia.MATCHING_DELETE_TIME_SLOT");
        IntentFilter addTimeSlotFilter = new IntentFilter("com.quaverix.itbasia.MATCHING_ADD_TIME_SLOT");

        // Instantiate the new Receiver
        mResponseReceiver = new ResponseReceiver();

        // Register the Receiver and an Intent filter with the class
        // LocalBroadcastManager
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, getTimeSlotFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, addTimeSlotFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, deleteTimeSlotFilter);
    }

    @Override
    public void onStop() {
        // The single receiver is unregistered from all three filters. Replies that arrive while
        // the fragment is stopped are lost, and onStart does not repeat the fetch.
        super.onStop();
        // Unregister the BroadcastReceiver instance
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mResponseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, so each return to the screen counts as one view.
        mTracker.setScreenName("MatchingTimeSlotFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Stays 0 on the first call, which is made before any layout manager is set.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMatchingTimeSlot.getLayoutManager() != null) {
            // The cast also fits GridLayoutManager, which extends LinearLayoutManager, so the
            // current position is kept when switching between the two types.
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingTimeSlot.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Falls back to linear for any other value; the enum has only the two constants above.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewMatchingTimeSlot.setLayoutManager(mLayoutManager);
        // Restores the item that was the first fully visible one before the switch.
        recyclerViewMatchingTimeSlot.scrollToPosition(scrollPosition);
    }

    private void getMatchingTimeSlot() {
        // With an empty attendee id nothing is requested and the loading indicators are simply
        // stopped, leaving the list as it was.
        if(!mSelectedEventAttendeeId.equals("")) {
            if(LocalUtil.isNetworkAvailable(mContext)) {
                textViewEmptyTimeSlot.setVisibility(View.GONE);
                Intent intent = new Intent(mContext, HttpRequestService.class);
                // The reply comes back as a MATCHING_GET_TIME_SLOT broadcast handled by
                // ResponseReceiver, which ends in attachData.
                intent.setAction("get_social_matching_time_slots");
                intent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                mContext.startService(intent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                // With no network no broadcast will arrive, so both the progress view and the
                // refresh spinner are stopped here.
                circularProgressViewMatchingTimeSlot.setVisibility(View.GONE);
                onRefreshFinished();
            }
        } else {
            circularProgressViewMatchingTimeSlot.setVisibility(View.GONE);
            onRefreshFinished();
        }
    }

    /**
     * Static with an explicit context, so it can be called without the fragment instance. The
     * reply only shows a toast in ResponseReceiver and does not reload the list. With an empty
     * attendee id it does nothing.
     */
    public static void MatchingDeleteTimeSlot(String timeslotId, Context context) {
        if(!mSelectedEventAttendeeId.equals("")) {
            if(LocalUtil.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("delete_social_matching_time_slot");
                intent.putExtra("timeslot_id", timeslotId);
                context.startService(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns the picked calendar into "yyyy-MM-dd HH:mm:ss" text and submits it unless the same
     * text is already in the loaded list. With an empty attendee id it does nothing.
     */
    private static void MatchingAddTimeSlot(Calendar cal, Context context) {
        if(!mSelectedEventAttendeeId.equals("")) {
            if(LocalUtil.isNetworkAvailable(context)) {
                Date date = cal.getTime();
                // Locale.ENGLISH keeps the digits and format independent of the device locale, so
                // the text can match the timeSlotDateTime strings parsed from fetch replies.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String timeslot = formatter.format(date);
                boolean duplicated = false;
                // check duplicate
                for(int i = 0; i < matchingTimeSlotObjs.size(); i++) {
                    if(timeslot.equals(matchingTimeSlotObjs.get(i).timeSlotDateTime)) {
                        duplicated = true;
                        break;
                    }
                }
                // if not duplicated create new time slot
                if(!duplicated) {
                    Intent intent = new Intent(context, HttpRequestService.class);
                    intent.setAction("add_social_matching_time_slots");
                    intent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                    intent.putExtra("slot_date_time", timeslot);
                    // On success the add handler in ResponseReceiver refetches the whole list,
                    // which also brings the new slot into later duplicate checks.
                    context.startService(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.duplicate_time_slot), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Receives the results broadcast by HttpRequestService
    private class ResponseReceiver extends BroadcastReceiver {
        // Called when the BroadcastReceiver gets an Intent it's registered to
        // receive
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.quaverix.itbasia.MATCHING_GET_TIME_SLOT")) {

                // All three replies carry their JSON under this same extra key.
                String strJSON = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                // The list is cleared before parsing, so a bad reply or a code other than "200"
                // leaves it empty, and attachData then shows the empty message.
                matchingTimeSlotObjs.clear();
                try {
                    JSONObject jsonObjectResult = new JSONObject(strJSON);
                    String code = jsonObjectResult.getString("code");
                    if (code.equals("200")) {
                        try {
                            // The inner catch stops at the first malformed element but keeps the
                            // slots added before it.
                            JSONArray jsonArrayData = jsonObjectResult.getJSONArray("data");
                            if(jsonArrayData.length() > 0) {
                                for(int i = 0; i < jsonArrayData.length(); i++) {
                                    String timeSlotId = jsonArrayData.getJSONObject(i).getString("timeslotID");
                                    String timeSlotDateTime = jsonArrayData.getJSONObject(i).getString("timeslotDateTime");
                                    // For a value in "yyyy-MM-dd HH:mm:ss" form, the first 10
                                    // characters are the date and everything from index 11, after
                                    // the space, is the time.
                                    String timeSlotDate = timeSlotDateTime.substring(0, 10);
                                    String timeSlotTime = timeSlotDateTime.substring(11);
                                    String timeSlotStatus = jsonArrayData.getJSONObject(i).getString("timeslotStatus");
                                    String attendeeId = jsonArrayData.getJSONObject(i).getString("attendeeID");
                                    String attendeeFirstName = jsonArrayData.getJSONObject(i).getString("attendeeFirstName");
                                    String attendeeMiddleName = jsonArrayData.getJSONObject(i).getString("attendeeMiddleName");
                                    String attendeeLastName = jsonArrayData.getJSONObject(i).getString("attendeeLastName");
                                    // The full name is built once here from the three parts and
                                    // stored alongside them in the slot object.
                                    String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                    String attendeePosition = jsonArrayData.getJSONObject(i).getString("attendeePosition");
                                    String attendeeCompanyName = jsonArrayData.getJSONObject(i).getString("attendeeCompanyName");
                                    String attendeePhoto = jsonArrayData.getJSONObject(i).getString("attendeePhoto");

                                    matchingTimeSlotObjs.add(new LocalVariable.MatchingTimeSlotobj(timeSlotId, timeSlotDateTime, timeSlotDate, timeSlotTime, timeSlotStatus, attendeeId, attendeeFirstName,attendeeMiddleName, attendeeLastName, attendeeFullName, attendeePosition, attendeeCompanyName, attendeePhoto));
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Called whatever the outcome, so the progress view and the refresh spinner always
                // stop after a fetch reply.
                attachData();

            }  else if(intent.getAction().equals("com.quaverix.itbasia.MATCHING_DELETE_TIME_SLOT")) {
                String strJSON = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonObjectResult = new JSONObject(strJSON);
                    String code = jsonObjectResult.getString("code");
                    // A delete only reports its result with a toast; the list is not refetched
                    // here.
                    if (code.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_delete_time_slot), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_delete_time_slot), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(intent.getAction().equals("com.quaverix.itbasia.MATCHING_ADD_TIME_SLOT")) {
                String strJSON = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonObjectResult = new JSONObject(strJSON);
                    String code = jsonObjectResult.getString("code");
                    if (code.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_add_time_slot), Toast.LENGTH_SHORT).show();
                        // A successful add refetches, so the new slot appears and joins later
                        // duplicate checks.
                        getMatchingTimeSlot();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_add_time_slot), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void onRefreshFinished() {
        // Shared by every path that ends loading, including the no-network and empty-id cases.
        swipeRefreshLayoutMatchingTimeSlot.setRefreshing(false);
    }

    private void attachData() {

        if (matchingTimeSlotObjs.size() > 0) {
            // Sorting comes first because getAdapterPosition scans in list order and returns the
            // first upcoming index.
            Collections.sort(matchingTimeSlotObjs, new LocalVariable.MatchingTimeSlotobj.CompareNameStamp(true));
            // A new adapter is built for each non-empty result rather than updating the old one.
            matchingTimeSlotAdapter = new SocialMatchingTimeSlotAdapter(matchingTimeSlotObjs);
            recyclerViewMatchingTimeSlot.setAdapter(matchingTimeSlotAdapter);

            int position = getAdapterPosition();
            recyclerViewMatchingTimeSlot.scrollToPosition(position);


        } else {
            // On an empty result, the adapter from an earlier fetch, if any, is told to redraw,
            // and the empty message is shown.
            if (recyclerViewMatchingTimeSlot.getAdapter() != null) {
                recyclerViewMatchingTimeSlot.getAdapter().notifyDataSetChanged();
            }
            textViewEmptyTimeSlot.setVisibility(View.VISIBLE);
        }

        circularProgressViewMatchingTimeSlot.setVisibility(View.GONE);
        onRefreshFinished();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Calendar months are zero-based, as the picker reports them. The stored hour and minute
        // are kept until onTimeSet replaces them, and nothing is sent yet.
        calendar.set(year, month, day);
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // If no date was picked first, the calendar still holds the date from onCreate or from the
        // last pick.
        MatchingAddTimeSlot(calendar,mContext);
    }

    // find position of the first time slot that has not passed yet, to scroll the list to it
    private int getAdapterPosition() {
        // Example: for three sorted slots where the first two have passed, the loop returns 2. If
        // all of them have passed, it returns 0, so the list stays at the top.
        Date now = Calendar.getInstance().getTime();

        long nowTime = now.getTime();
        int position=0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        for(int i=0; i < matchingTimeSlotObjs.size(); i++) {
            String timeSlotString = matchingTimeSlotObjs.get(i).timeSlotDateTime;
            // If parsing fails, this fallback time is created after nowTime, so the unparseable
            // slot counts as upcoming and can become the scroll target.
            Date timeSlotDate = new Date();
            try {
                timeSlotDate = format.parse(timeSlotString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long timeSlotTime = timeSlotDate.getTime();
            if(nowTime <= timeSlotTime) {
                position = i;
                break;
            }
        }

        return position;
    }

}
