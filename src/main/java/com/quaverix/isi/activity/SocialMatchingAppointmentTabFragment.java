/*
 * Loads one attendee's social-matching appointments through HttpRequestService and shows them in a
 * tabbed ViewPager. It also offers static helpers that start the same service to reject, accept or
 * reschedule an appointment and to add or change a rating. onCreate copies the event and attendee
 * ids from the arguments into static fields, which those helpers and other fragments read. One
 * fetch is then sent from onCreateView or setUserVisibleHint, and the service's reply comes back
 * as a local broadcast. ResponseReceiver, registered in onStart and removed in onStop, handles
 * that reply. For a fetch result it refills the static appointment list, and attachData builds the
 * pager from it.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMatchingAppointmentTabFragment extends Fragment {
    /**
     * Application context taken in onCreate; used for toasts, resources, broadcast registration
     * and starting the service, so it does not hold on to the activity.
     */
    Context mContext;

    ViewPager viewPager;
    SocialMatchingAppointmentViewPagerAdapter socialMatchingAppointmentViewPagerAdapter;
    TabLayout tabLayout;
    CircularProgressView circularProgressView;

    /**
     * Makes sure one fragment instance sends only one fetch, whether onCreateView or
     * setUserVisibleHint reaches the request first.
     */
    private boolean isGetDataCalled = false;

    /**
     * Static, so the static request helpers can check it without an instance; each new instance's
     * onCreate overwrites it, and the spinner passes it on to the screen it opens.
     */
    static String mSelectedEventId;
    static String mSelectedEventAttendeeId;

    /**
     * Shared list of parsed appointments: cleared and refilled on every fetch result, edited in
     * place when a rating is added, and handed to the pager adapter.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs;

    ResponseReceiver mResponseReceiver;

    private Spinner menuSpinner;
    /**
     * True only between a touch on the spinner and the handling of the next selection, so the
     * setSelection call in onCreateOptionsMenu never triggers navigation.
     */
    private boolean userSelect = false;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * These four texts are compared with equals against the selected spinner entry from
     * R.array.social_matching_array; an entry that matches none of them leaves the current screen
     * in place.
     */
    private final String mainList = "main";
    private final String favouriteList = "favourite";
    private final String archiveList = "archived";
    private final String timeSlot = "time slots";
    /**
     * Index preselected in the spinner each time the menu is built; because userSelect is false
     * then, this selection does not navigate.
     */
    final int menuSelectedPos = 4;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the action-bar spinner of onCreateOptionsMenu switches between the social-matching screens
        setHasOptionsMenu(true);
        // getActivity() must be non-null here, which holds while the fragment is attached during
        // onCreate.
        mContext = getActivity().getApplicationContext();
        // The caller must supply arguments with both keys; the spinner branches below build
        // bundles with the same keys for the sibling screens.
        Bundle b = getArguments();
        mSelectedEventId = b.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = b.getString("com.quaverix.event.selectedAttendeeId");

        // Assigns a fresh list to the static field, so any other code still holding the previous
        // list keeps the old entries.
        matchingAppointmentObjs = new ArrayList<>();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.social_matching_appointment_with_tab, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.social_matching_appointment_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.social_matching_appointment_view_pager);
        circularProgressView = (CircularProgressView) view.findViewById(R.id.social_matching_appointment_progress_view);
        // The literal string "null" means no theme colour is set; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        // The progress view stays visible until attachData hides it after the fetch broadcast is
        // handled.
        circularProgressView.startAnimation();
        circularProgressView.setVisibility(View.VISIBLE);

        // If the view is recreated for the same instance, the flag stops a second request.
        if (!isGetDataCalled) {
            getSocialMatchingAppointment(mContext);
            isGetDataCalled = true;
        }

        return view;
    }

    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can run before onCreate, when mContext and the attendee id are still null. Once
        // onCreateView has run, the flag is already set, so this only fetches when visibility is
        // reported after onCreate but before the view exists.
        if (isVisibleToUser && mSelectedEventAttendeeId != null && !isGetDataCalled && mContext != null) {
            getSocialMatchingAppointment(mContext);
            isGetDataCalled = true;
        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.social_matching_menu, menu);
        MenuItem spinnerMenuItem = menu.findItem(R.id.action_social_matching_spinner);
        // The spinner is the action view declared for that menu item, so it appears in the action
        // bar.
        menuSpinner = (Spinner) MenuItemCompat.getActionView(spinnerMenuItem);
        // Both overrides cast to TextView, which matches the framework's
        // simple_spinner_dropdown_item layout. The closed spinner shows white text; the dropdown
        // rows use the theme colour, or forest_green when themeColor is "null".
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.social_matching_array)) {
            @Override
            public @NonNull
            View getView (int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }

            @Override
            public View getDropDownView (int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (!EventDetailActivity.themeColor.equals("null")) {
                    v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                } else {
                    v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                }
                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }
        };
        menuSpinner.setAdapter(spinnerAdapter);
        menuSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                // marks the next selection as made by the user, not by setSelection
                userSelect = true;
                return false;
            }
        });
        // Runs for programmatic and touch selections alike; only the userSelect flag tells them
        // apart.
        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                if (userSelect) {
                    Object item = parent.getSelectedItem();
                    // Each branch builds the target fragment with the same event and attendee ids
                    // and replaces the content of event_detail_fragment_container, which removes
                    // this fragment.
                    if (item.toString().equals(mainList)) {
                        Fragment fragment = new SocialMatchingFragment();

                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.event_detail_fragment_container, fragment).commit();
                    } else if (item.toString().equals(favouriteList)) {
                        Fragment fragment = new SocialMatchingFavouriteFragment();

                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.event_detail_fragment_container, fragment).commit();
                    } else if (item.toString().equals(archiveList)) {
                        Fragment fragment = new SocialMatchingArchiveFragment();

                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.event_detail_fragment_container, fragment).commit();
                    } else if (item.toString().equals(timeSlot)) {
                        Fragment fragment = new SocialMatchingTimeSlotFragment();

                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.event_detail_fragment_container, fragment).commit();
                    }
                    // Reset after each handled selection, so the next programmatic selection is
                    // ignored until the user touches the spinner again.
                    userSelect = false;
                }
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent) {

            }
        });
        // Called after the listener is attached; the resulting onItemSelected call does nothing
        // because userSelect is still false.
        menuSpinner.setSelection(menuSelectedPos);
    }

    /**
     * Empty override: the menu is not changed before each display.
     */
    @Override
    public void onPrepareOptionsMenu (Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Reports every item as handled, so menu dispatch stops at this fragment.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action strings must match the ones the service broadcasts character for character,
        // or the receiver never sees those results.
        IntentFilter statusIntentFilter = new IntentFilter("com.quaverix.itbasia.MATCHING_GET_APPOINTMENT");
        IntentFilter statusIntentFilterReject = new IntentFilter("com.quaverix.itbasia.MATCHING_REJECT_APPOINTMENT");
        IntentFilter statusIntentFilterAccept = new IntentFilter("com.quaverix.itbasia.MATCHING_ACCEPT_APPOITMENT");
        IntentFilter statusIntentFilterUpdate = new IntentFilter("com.quaverix.itbasia.MATCHING_UPDATE_APPOINTMENT");
        IntentFilter statusIntentFilterSendRating = new IntentFilter("com.quaverix.itbasia.ADD_MATCHING_RATING");
        IntentFilter statusIntentFilterUpdateRating = new IntentFilter("com.quaverix.itbasia.UPDATE_MATCHING_RATING");

        // One receiver instance is registered under all six filters; a single unregisterReceiver
        // call in onStop removes it from every filter.
        mResponseReceiver = new ResponseReceiver();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, statusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, statusIntentFilterReject);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, statusIntentFilterAccept);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, statusIntentFilterUpdate);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, statusIntentFilterSendRating);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, statusIntentFilterUpdateRating);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also unregisters the static receivers held by the pending, accepted and rejected tab
        // fragments, so they stop receiving when this host stops.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentPendingFragment.mResponseReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentAcceptedFragment.mResponseReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentRejectedFragment.mResponseReceiver);
    }

    /**
     * Branches on the intent action; every result arrives as a JSON string in the extra keyed
     * "com.quaverix.itbasia.LOGIN_RESULT".
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.itbasia.MATCHING_GET_APPOINTMENT")) {
                String status = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                // Cleared before parsing, so a failed or non-200 response leaves the list empty
                // and attachData builds no adapter.
                matchingAppointmentObjs.clear();
                try {
                    JSONObject jsonObject = new JSONObject(status);
                    String code = jsonObject.getString("code");
                    // org.json's getString turns a number into its text, so both "200" and 200
                    // pass this check.
                    if (code.equals("200")) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Every element must carry all eighteen keys. A missing key throws
                            // into the inner catch, which shows a toast and keeps the elements
                            // already added. For example, if the third element lacks
                            // "ratingValue", only the first two are kept, and attachData still
                            // runs.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i ++) {
                                    String attendeeID = jsonArray.getJSONObject(i).getString("attendeeID");
                                    String attendeeFirstName = jsonArray.getJSONObject(i).getString("attendeeFirstName");
                                    String attendeeMiddleName = jsonArray.getJSONObject(i).getString("attendeeMiddleName");
                                    String attendeeLastName = jsonArray.getJSONObject(i).getString("attendeeLastName");
                                    // The display name is built by SocialMatchingFragment's static
                                    // getFullName from the three name parts.
                                    String mFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                    String attendeePosition = jsonArray.getJSONObject(i).getString("attendeePosition");
                                    String attendeeCompanyName = jsonArray.getJSONObject(i).getString("attendeeCompanyName");
                                    String attendeePhoto = jsonArray.getJSONObject(i).getString("attendeePhoto");
                                    String timeSlotId = jsonArray.getJSONObject(i).getString("timeslotID");
                                    String timeSlotDateTime = jsonArray.getJSONObject(i).getString("timeslotDateTime");
                                    String appointmentId = jsonArray.getJSONObject(i).getString("appointmentID");
                                    String requestorMessage = jsonArray.getJSONObject(i).getString("requestorMessage");
                                    String appointmentStatus = jsonArray.getJSONObject(i).getString("status");
                                    String requestDateTime = jsonArray.getJSONObject(i).getString("requestDateTime");
                                    String lastUpdateDateTime = jsonArray.getJSONObject(i).getString("lastUpdateDateTime");
                                    String direction = jsonArray.getJSONObject(i).getString("direction");
                                    String socialRatingId = jsonArray.getJSONObject(i).getString("socialRatingId");
                                    String ratingValue = jsonArray.getJSONObject(i).getString("ratingValue");

                                    // The constructor takes its arguments in this order; the full
                                    // name sits between the last name and the position.
                                    matchingAppointmentObjs.add(new LocalVariable.MatchingAppointmentObj(attendeeID, attendeeFirstName, attendeeMiddleName, attendeeLastName, mFullName, attendeePosition, attendeeCompanyName, attendeePhoto, timeSlotId, timeSlotDateTime, appointmentId, requestorMessage, appointmentStatus, requestDateTime, lastUpdateDateTime, direction, socialRatingId, ratingValue));
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mContext, mContext.getString(R.string.empty_appointment), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs for any parseable response, including a non-200 code, so the progress
                    // view is always hidden.
                    attachData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.empty_appointment), Toast.LENGTH_SHORT).show();
                    attachData();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.MATCHING_REJECT_APPOINTMENT")) {
                // The reject, accept and update results only produce a toast; none of them
                // refreshes the appointment list here.
                String status = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(status);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_reject_appointment), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_reject_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.MATCHING_ACCEPT_APPOITMENT")) {
                String status = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(status);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_accept_appintment), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_acceprt_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.MATCHING_UPDATE_APPOINTMENT")) {
                String status = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(status);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_update_appointment), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_update_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.ADD_MATCHING_RATING")) {
                String status = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(status);
                    // A missing "data", "social_rating_id" or "time_slot" key jumps to the catch,
                    // which shows the error toast and changes nothing.
                    JSONObject mResponse = jsonObject.getJSONObject("data");
                    String socialRatingId = mResponse.getString("social_rating_id");
                    String timeSlot = mResponse.getString("time_slot");

                    // Only the first appointment whose timeSlotId equals time_slot is updated,
                    // because of the break.
                    for (int i = 0; i < matchingAppointmentObjs.size(); i ++) {
                        if (matchingAppointmentObjs.get(i).timeSlotId.equals(timeSlot)) {
                            // indexOf relies on the element's equals to find the same appointment
                            // in the accepted tab's static list; when it is absent, pos is -1 and
                            // that list is skipped.
                            int pos = SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.indexOf(matchingAppointmentObjs.get(i));
                            if (pos >= 0) {
                                SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.get(pos).ratingId = socialRatingId;
                            }
                            matchingAppointmentObjs.get(i).ratingId = socialRatingId;
                            break;
                        }
                    }
                    // Fragment.getString needs the fragment to be attached; this holds because the
                    // receiver is only registered between onStart and onStop.
                    Toast.makeText(mContext, getString(R.string.success_update_matching_rating), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.error_update_matching_rating), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.UPDATE_MATCHING_RATING")) {
                String status = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(status);
                    // The toast depends on "data" reading as the text "true"; org.json's getString
                    // also turns a boolean true into "true".
                    if (jsonObject.getString("data").equals("true")) {
                        Toast.makeText(mContext, getString(R.string.success_update_matching_rating), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, getString(R.string.error_update_matching_rating), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs onCreate to have set mSelectedEventAttendeeId first. An empty id sends nothing and
     * shows no message. With no network it shows the no_network toast instead of starting the
     * service, and the reply later arrives as the MATCHING_GET_APPOINTMENT broadcast.
     */
    public static void getSocialMatchingAppointment (Context context) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent mIntent = new Intent(context, HttpRequestService.class);
                mIntent.setAction("get_social_matching_appoitments");
                mIntent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                context.startService(mIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The attendee id is only checked, not sent; the service gets the appointment and timeslot ids
     * under the extras shown.
     */
    public static void RejectSocialMatchingAppointment (String selectedAppointmentId, String mSelectedTimeslotId, Context context) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent mIntent = new Intent(context, HttpRequestService.class);
                mIntent.setAction("actionRejectSocialMatchingAppointment");
                mIntent.putExtra("appointment_id", selectedAppointmentId);
                mIntent.putExtra("timeslot_id", mSelectedTimeslotId);
                context.startService(mIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same checks as the reject helper; it differs only in the service action, and the result
     * comes back as the accept broadcast.
     */
    public static void AcceptSocialMatchingAppointment (String mSelectedAppointmentId, String mSelectedTimeslotId, Context context) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent mIntent = new Intent(context, HttpRequestService.class);
                mIntent.setAction("actionAcceptSocialMatchingAppointment");
                mIntent.putExtra("appointment_id", mSelectedAppointmentId);
                mIntent.putExtra("timeslot_id", mSelectedTimeslotId);
                context.startService(mIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends both the appointment's current timeslot and the newly chosen one, so the service can
     * move the appointment from one to the other.
     */
    public static void UpdateSocialMatchingAppointment (String mSelectedAppointmentId, String mSelectedAppointmentTimeSlotId, String mSelectedTimeSlotId, Context context) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent mIntent = new Intent(context, HttpRequestService.class);
                mIntent.setAction("actionUpdateSocialMatchingAppointment");
                mIntent.putExtra("appointment_id", mSelectedAppointmentId);
                mIntent.putExtra("old_timeslot_id", mSelectedAppointmentTimeSlotId);
                mIntent.putExtra("new_timeslot_id", mSelectedTimeSlotId);
                context.startService(mIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The mSelectedEventId parameter hides the static field of the same name, so the event id sent
     * is the caller's argument, not the one stored in onCreate.
     */
    public static void AddSocialMatchingRating (String mSelectedAttendeeAId, String mSelectedAttendeeBId, String mSelectedTimeSlotId, String mSelectedRating, String mSelectedEventId, String mSelectedAppointmentId, Context context) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent mIntent = new Intent(context, HttpRequestService.class);
                mIntent.setAction("add_social_matching_rating");
                mIntent.putExtra("attendee_a", mSelectedAttendeeAId);
                mIntent.putExtra("attendee_b", mSelectedAttendeeBId);
                mIntent.putExtra("social_matching_time_slot_id", mSelectedTimeSlotId);
                mIntent.putExtra("rate", mSelectedRating);
                mIntent.putExtra("event_id", mSelectedEventId);
                mIntent.putExtra("appointment_id", mSelectedAppointmentId);
                context.startService(mIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Changes an existing rating by its id. The result broadcast only triggers a toast; the stored
     * ratingId values are not touched.
     */
    public static void UpdateSocialMatchingRating (String mSelectedRatingId, String mSelectedRatingValue, String mSelectedAppointmentId, Context context) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent mIntent = new Intent(context, HttpRequestService.class);
                mIntent.setAction("update_social_matching_rating");
                mIntent.putExtra("social_matching_rating_id", mSelectedRatingId);
                mIntent.putExtra("rating_value", mSelectedRatingValue);
                mIntent.putExtra("appointment_id", mSelectedAppointmentId);
                context.startService(mIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the adapter only when at least one appointment was parsed; with an empty list the
     * pager keeps no adapter and no tabs appear. The adapter gets the child fragment manager
     * because its pages are nested fragments, and setupWithViewPager creates the tabs from the
     * adapter's pages. The progress view is hidden in both cases.
     */
    private void attachData () {
        if (matchingAppointmentObjs.size() > 0) {
            socialMatchingAppointmentViewPagerAdapter = new SocialMatchingAppointmentViewPagerAdapter(getChildFragmentManager(), mSelectedEventId, mSelectedEventAttendeeId, matchingAppointmentObjs);
            viewPager.setAdapter(socialMatchingAppointmentViewPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
        circularProgressView.setVisibility(View.GONE);
    }
}
