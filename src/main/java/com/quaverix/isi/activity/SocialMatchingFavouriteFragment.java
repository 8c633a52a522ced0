/*
 * Shows the current attendee's favourite matches for one event in a RecyclerView. The list is
 * requested through HttpRequestService, and the result comes back as a local broadcast to
 * ResponseReceiver, which rebuilds the list and adapter. The event and attendee ids come from the
 * fragment arguments and are stored in static fields. The static helpers for removing a favourite
 * and requesting an appointment read those fields, so a fragment instance must have run onCreate
 * before they are used. The first fetch runs once per instance, from onCreateView or
 * setUserVisibleHint, and a swipe fetches again. The action-bar spinner replaces this fragment
 * with a sibling social-matching screen and passes it the same two ids.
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMatchingFavouriteFragment extends Fragment{

    /**
     * Key read from the saved-state bundle in onCreateView to restore which layout manager type
     * was in use.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Choices for setRecyclerViewLayoutManager; onCreateView falls back to LINEAR_LAYOUT_MANAGER
     * when no type was restored.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    SwipeRefreshLayout swipeRefreshLayoutSocialMatchingFavourite;
    RecyclerView recyclerViewSocialMatchingFavourite;
    RecyclerView.LayoutManager mLayoutManager;
    CircularProgressView circularProgressViewSocialMatchingFavourite;
    /**
     * Static, so all instances share one reference and the most recently inflated view wins;
     * setUserVisibleHint also treats a non-null value as a sign that a view exists.
     */
    static TextView textViewEmptySocialMatchingFavourite;
    /**
     * Guards the first fetch so it runs once per fragment instance; the swipe handler calls
     * getMatchingFavourite directly and is not limited by it.
     */
    boolean isGetDataCalled = false;

    Context mContext;
    /**
     * Replaced with a new adapter by attachData on every non-empty result, rather than updated in
     * place.
     */
    public static SocialMatchingFavouriteAdapter matchingFavouriteAdapter;
    /**
     * Public static and shared across instances; onCreate swaps in a new empty list, and
     * ResponseReceiver clears and refills that list in place.
     */
    public static ArrayList<LocalVariable.MatchingFavouriteAttendeeObj> matchingFavouriteObjs;
    ResponseReceiver mResponseReceiver;
    protected LayoutManagerType mCurrentLayoutManagerType;
    private Tracker mTracker;

    /**
     * Static so the static request helpers can read it; each new instance overwrites it from its
     * arguments.
     */
    static String mSelectedEventId;
    /**
     * Every request method skips its call when this id is the empty string.
     */
    static String mSelectedEventAttendeeId;

    // Spinner Helper
    Spinner menuSipnner;
    ArrayAdapter<String> spinneradapter;

    /**
     * These labels are compared with the text of the selected spinner item, so they must match
     * entries of social_matching_array exactly, including case, or a selection does nothing.
     */
    private final String mainList="main";
    private final String archiveList="archived";
    private final String timeSlot="time slots";
    private final String appointment="appointment";

    /**
     * Set only by a touch on the spinner, so that the callback from the programmatic setSelection
     * is ignored and only a selection after a touch navigates.
     */
    private boolean userSelect=false;
    /**
     * Spinner position selected when the menu is built; the selection it triggers does not
     * navigate because userSelect is still false.
     */
    final int menuSelectedPos=1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the action-bar spinner of onCreateOptionsMenu switches between the social-matching screens
        setHasOptionsMenu(true);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The service, toasts, string lookups and broadcast manager all use this application
        // context; registering and unregistering use the same context, so both reach the same
        // LocalBroadcastManager instance.
        mContext = getActivity().getApplicationContext();

        // getArguments must hold both keys; they are the same keys the spinner handler writes when
        // it builds sibling fragments.
        Bundle bundle=getArguments();
        mSelectedEventId=bundle.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId=bundle.getString("com.quaverix.event.selectedAttendeeId");

        // A new empty list for each instance; it stays empty until a successful
        // GET_MATCHING_FAVOURITE result fills it.
        matchingFavouriteObjs=new ArrayList<LocalVariable.MatchingFavouriteAttendeeObj>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.social_matching_favourite_fragment, container, false);

        textViewEmptySocialMatchingFavourite= (TextView) view.findViewById(R.id.empty_social_matching_favourite_list_tv);
        textViewEmptySocialMatchingFavourite.setText(mContext.getString((R.string.empty_social_matching_favourite)));

        swipeRefreshLayoutSocialMatchingFavourite=(SwipeRefreshLayout)view.findViewById(R.id.social_matching_favourite_list_swipe_refresh);
        swipeRefreshLayoutSocialMatchingFavourite.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        // A swipe hides the empty label and fetches again. Offline, it only shows a toast and
        // stops the indicator at once, so the current list stays as it was.
        swipeRefreshLayoutSocialMatchingFavourite.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh()
            {
                if(LocalUtil.isNetworkAvailable(mContext)) {
                    swipeRefreshLayoutSocialMatchingFavourite.setRefreshing(true);
                    textViewEmptySocialMatchingFavourite.setVisibility(View.GONE);
                    getMatchingFavourite();
                }else{
                    Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                    onRefreshFinished();
                }
            }
        });


        recyclerViewSocialMatchingFavourite=(RecyclerView)view.findViewById(R.id.social_matching_favourite_recycle_view);
        mLayoutManager=new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // The field survives when the view is recreated for the same instance, so an earlier
        // choice is kept; a fresh instance without saved state starts out linear.
        if(mCurrentLayoutManagerType==null){
            mCurrentLayoutManagerType=LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewSocialMatchingFavourite=(CircularProgressView)view.findViewById(R.id.social_matching_favourite_progress_view);
        // Change progress view color
        if(!EventDetailActivity.themeColor.equals("null")) {
            circularProgressViewSocialMatchingFavourite.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        // The animation keeps running until attachData or onFetchFailed hides the view.
        circularProgressViewSocialMatchingFavourite.startAnimation();

        // Only the first view creation for this instance starts a fetch; later recreations of the
        // view skip it because the flag stays true.
        if(!isGetDataCalled){
            getMatchingFavourite();
            isGetDataCalled=true;
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Pagers can call this before onCreateView, so the fetch waits for the label to be set and
        // for onCreate to have set mContext; the shared flag stops a second fetch from
        // onCreateView.
        if (visible && textViewEmptySocialMatchingFavourite != null && isGetDataCalled == false && mContext!=null){
            // if false, then set to true, so won't call again when resume back fragment
            getMatchingFavourite();
            isGetDataCalled = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.social_matching_menu, menu);

        MenuItem item  = menu.findItem(R.id.action_social_matching_spinner);

        // getActionView returns the view declared for action_social_matching_spinner in
        // social_matching_menu, and the cast expects it to be a Spinner.
        menuSipnner = (Spinner) MenuItemCompat.getActionView(item);

        spinneradapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.social_matching_array)) {

            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent)
            {

                // The collapsed spinner text is drawn in white.
                View v = super.getView(position, convertView, parent);

                ((TextView) v).setTextColor(Color.WHITE);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                // Dropdown rows take the theme color as background, or forest_green when
                // themeColor is "null", with white text in both cases.
                View v =  super.getDropDownView(position, convertView, parent);

                if(!EventDetailActivity.themeColor.equals("null")) {
                    v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                }else{
                    v.setBackgroundColor(ContextCompat.getColor(mContext,R.color.forest_green));
                }

                ((TextView) v).setTextColor(Color.WHITE);

                return v;
            }

        };
        menuSipnner.setAdapter(spinneradapter);

        // Returning false leaves the touch to the spinner so it still opens its dropdown; the
        // listener only marks the next selection as one the user made.
        menuSipnner.setOnTouchListener(new android.view.View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                userSelect = true;
                return false;
            }

        });

        menuSipnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Trace: building the menu calls setSelection(1), and that callback finds
                // userSelect false, so nothing happens; the user then touches the spinner and
                // picks "archived", which runs the archive branch and resets the flag.
                if(userSelect) {

                    Object item = adapterView.getSelectedItem();

                    // Each branch builds a new fragment with the two argument keys read in
                    // onCreate and replaces the content of event_detail_fragment_container; no
                    // back-stack entry is added, so Back does not return to this screen.
                    if(item.toString().equals(mainList)){
                        // Main List
                        SocialMatchingFragment socialMatchingFragment=new SocialMatchingFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId",mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId",mSelectedEventAttendeeId);
                        socialMatchingFragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container,socialMatchingFragment)
                                .commit();
                    } else if(item.toString().equals(archiveList)){
                        // Archive List
                        SocialMatchingArchiveFragment socialMatchingArchiveFragment=new SocialMatchingArchiveFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId",mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId",mSelectedEventAttendeeId);
                        socialMatchingArchiveFragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container,socialMatchingArchiveFragment)
                                .commit();
                    } else if(item.toString().equals(timeSlot)){
                        // time slots
                        SocialMatchingTimeSlotFragment socialMatchingTimeSlotFragment=new SocialMatchingTimeSlotFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId",mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId",mSelectedEventAttendeeId);
                        socialMatchingTimeSlotFragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container,socialMatchingTimeSlotFragment)
                                .commit();
                    } else if(item.toString().equals(appointment)){
                        // appointment tab
                        SocialMatchingAppointmentTabFragment socialMatchingAppointmentTabFragment=new SocialMatchingAppointmentTabFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId",mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId",mSelectedEventAttendeeId);
                        socialMatchingAppointmentTabFragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container,socialMatchingAppointmentTabFragment)
                                .commit();
                    }
                    // Reset so that later programmatic selections do not navigate.
                    userSelect = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Runs while userSelect is false, so the selection callback it causes does not navigate.
        menuSipnner.setSelection(menuSelectedPos);

    }

    /**
     * Left empty and does not call super, so the menu is not adjusted before it is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the spinner item, is reported as handled here, so menu dispatch
        // stops at this fragment.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // These action strings must match the ones HttpRequestService broadcasts. One receiver
        // instance serves all three, so the single unregister call in onStop removes all of them.
        IntentFilter getFavourite=new IntentFilter("com.quaverix.itbasia.GET_MATCHING_FAVOURITE");
        IntentFilter deleteFavourite=new IntentFilter("com.quaverix.itbasia.DELETE_MATCHING_FAVOURITE");
        IntentFilter makeAppointment=new IntentFilter("com.quaverix.itbasia.MATCHING_FAVOURITE_MAKE_APPOINTMENT");

        mResponseReceiver=new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getFavourite);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, deleteFavourite);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, makeAppointment);

    }

    @Override
    public void onStop(){
        super.onStop();

        // Mirrors onStart; results broadcast between onStop and the next onStart reach no receiver
        // and are lost.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit under this name each time the fragment resumes, not only on
        // first display.
        mTracker.setScreenName("MatchingFavouriteFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Keeps the scroll position across a layout swap. The cast works for both types because
     * GridLayoutManager extends LinearLayoutManager; for example, if item 7 is the first fully
     * visible item, the new manager scrolls to 7.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewSocialMatchingFavourite.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewSocialMatchingFavourite.getLayoutManager())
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
            // Not reachable with the two enum values; it maps any other value to linear.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewSocialMatchingFavourite.setLayoutManager(mLayoutManager);
        recyclerViewSocialMatchingFavourite.scrollToPosition(scrollPosition);
    }

    /*API request*/
    private void getMatchingFavourite(){
        // The request runs asynchronously in HttpRequestService, and its answer arrives as a
        // GET_MATCHING_FAVOURITE broadcast handled by ResponseReceiver.
        if(!mSelectedEventAttendeeId.equals("")) {

            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent intent = new Intent(mContext, HttpRequestService.class);
                intent.setAction("get_social_matching_favorite");
                intent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                mContext.startService(intent);
            }else{
                Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Static, so it can be called without a fragment instance; the current attendee goes in as
     * attendee_a and the given id as attendee_b. The DELETE_MATCHING_FAVOURITE reply only shows a
     * toast, and the list is not fetched again.
     */
    public static void matchingDeleteFavourite(String attendeeIdB,Context context){
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("matching_delete_favorite");
                intent.putExtra("attendee_a", mSelectedEventAttendeeId);
                intent.putExtra("attendee_b", attendeeIdB);
                context.startService(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The stored current attendee is sent as requestor and the given id as receiver, along with
     * the message; the reply only shows a success or error toast.
     */
    public static void MatchingFavouriteCreateAppointment(String attendeeIdA,String message,Context context){
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("matching_favourite_make_appointment");
                intent.putExtra("requestor", mSelectedEventAttendeeId);
                intent.putExtra("receiver", attendeeIdA);
                intent.putExtra("message", message);
                context.startService(intent);
            } else {
                Toast.makeText(context,context.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*For broadcas receiver*/
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // All three actions carry the response body as a JSON string under the LOGIN_RESULT
            // extra.
            if(intent.getAction().equals("com.quaverix.itbasia.GET_MATCHING_FAVOURITE")) {

                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                try {
                    JSONObject response = new JSONObject(result);

                    String code = response.getString("code");

                    // Android's JSONObject.getString coerces numbers, so both "200" and 200 match.
                    // Any other code leaves the list unchanged and stops the progress view and
                    // refresh indicator.
                    if (code.equals("200")) {

                        // The list is cleared before parsing. If "data" is missing or an entry
                        // lacks a field, the inner catch keeps the entries already added; for
                        // example, with three entries where the second lacks attendeePhoto, only
                        // the first is kept.
                        matchingFavouriteObjs.clear();
                        try {
                            JSONArray data = response.getJSONArray("data");

                            if (data.length() > 0) {      // array is not empty

                                for (int index = 0; index < data.length(); index++) {
                                    String favoriteID = data.getJSONObject(index).getString("favoriteID");
                                    String attendeeID = data.getJSONObject(index).getString("attendeeID");
                                    String attendeeFirstName = data.getJSONObject(index).getString("attendeeFirstName");
                                    String attendeeMiddleName = data.getJSONObject(index).getString("attendeeMiddleName");
                                    String attendeeLastName = data.getJSONObject(index).getString("attendeeLastName");
                                    // The combined name comes from
                                    // SocialMatchingFragment.getFullName and is stored next to the
                                    // three separate parts.
                                    String fullName = SocialMatchingFragment.getFullName(attendeeFirstName,attendeeMiddleName,attendeeLastName);
                                    String attendeePosition = data.getJSONObject(index).getString("attendeePosition");
                                    String attendeeCompanyName = data.getJSONObject(index).getString("attendeeCompanyName");
                                    String attendeePhoto = data.getJSONObject(index).getString("attendeePhoto");

                                    matchingFavouriteObjs.add(new LocalVariable.MatchingFavouriteAttendeeObj(
                                            favoriteID, attendeeID, attendeeFirstName, attendeeMiddleName, attendeeLastName,
                                            fullName, attendeePosition, attendeeCompanyName, attendeePhoto));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after any 200 response, even when parsing stopped partway, so the
                        // loading state always ends.
                        attachData();
                    } else {
                        onFetchFailed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFetchFailed();
                }
            }else if (intent.getAction().equals("com.quaverix.itbasia.DELETE_MATCHING_FAVOURITE")) {

                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                try {
                    JSONObject response = new JSONObject(result);

                    String code = response.getString("code");

                    // The delete reply only gives feedback; the shown list keeps the removed entry
                    // until the next fetch.
                    if (code.equals("200")) {
                        Toast.makeText(mContext,mContext.getString(R.string.removed_favourite),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext,mContext.getString(R.string.error_remove_favourite),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (intent.getAction().equals("com.quaverix.itbasia.MATCHING_FAVOURITE_MAKE_APPOINTMENT")) {

                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                try {
                    JSONObject response = new JSONObject(result);

                    String code = response.getString("code");

                    if (code.equals("200")) {
                        Toast.makeText(mContext,mContext.getString(R.string.success_make_appointment),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext,mContext.getString(R.string.error_make_appointment),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called only from the receiver after a 200 response; it reads the shared static list, so it
     * shows whatever that list holds at that moment.
     */
    private void attachData() {
        // The list is sorted before a new adapter is attached. An empty result detaches the
        // adapter and shows the empty label instead.
        if (matchingFavouriteObjs.size() > 0) {

            // Sort the List
            Collections.sort(matchingFavouriteObjs,new LocalVariable.MatchingFavouriteAttendeeObj.CompareNameStamp(true));

            //set RecyclerView Adapter
            matchingFavouriteAdapter = new SocialMatchingFavouriteAdapter(matchingFavouriteObjs);
            recyclerViewSocialMatchingFavourite.setAdapter(matchingFavouriteAdapter);

        }else{
           recyclerViewSocialMatchingFavourite.setAdapter(null);
           textViewEmptySocialMatchingFavourite.setVisibility(View.VISIBLE);
        }
        // Both branches hide the progress view and stop the swipe indicator, whether the load was
        // first or a refresh.
        circularProgressViewSocialMatchingFavourite.setVisibility(View.GONE);
        onRefreshFinished();
    }

    /**
     * Only stops the swipe indicator; when no refresh is showing, the call has no visible effect.
     */
    private void onRefreshFinished(){
        swipeRefreshLayoutSocialMatchingFavourite.setRefreshing(false);
    }

    /**
     * Ends loading like attachData but leaves the list, adapter and empty label alone, so the
     * previous results stay on screen.
     */
    private void onFetchFailed(){
        circularProgressViewSocialMatchingFavourite.setVisibility(View.GONE);
        onRefreshFinished();
    }

}
