/*
 * Runs one event's main screen. It shows an auto-scrolling pager of the event's advertisements and
 * an activity feed list that combines today's sessions with the latest Twitter, YouTube and
 * Instagram post. Data is requested by starting HttpRequestService with an intent. Replies come
 * back as local broadcasts to the inner ResponseReceiver, which inserts or updates rows through
 * the SQLite adapters and then refreshes the views. Each social feed is first read from its cached
 * row and fetched again only when that row is missing or older than 15 minutes. The event id from
 * the arguments keys every query and request, and the order of calls in onCreate and onCreateView
 * matters because later steps read fields that earlier steps fill.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable.agendaObj;
import com.quaverix.isi.LocalVariable.eventAdvertisementObj;
import com.quaverix.isi.LocalVariable.fullScreenAdObj;
import com.quaverix.isi.LocalVariable.instagramObj;
import com.quaverix.isi.LocalVariable.sessionObj;
import com.quaverix.isi.LocalVariable.twitterFeedObj;
import com.quaverix.isi.LocalVariable.youtubeFeedObj;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.ActivityFeedSocialMediaDBAdapter;
import com.quaverix.isi.storage.AdvertisementDBAdapter;
import com.quaverix.isi.storage.AgendaDBAdapter;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.ExhibitorDBAdapter;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.view.FullScreenAdvertisement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventAdvertisementFragment extends Fragment {
    /**
     * Public and static, so every instance of the fragment shares this tag and other classes can
     * read it. The string "null", not a null reference, marks an event that has no tag, and
     * getSocialMediaSearhTag resets the field to it before each load.
     */
    public static String twitterTagToSearch = "null";

    /**
     * One receiver instance is registered for all five reply actions in onCreate. It is
     * unregistered once in onDestroy, which removes it from every filter.
     */
    private ResponseReceiver mResponseReceiver;
    private TextView textViewEmptyAdList;
    private ImageView imageViewAdBanner;
    private LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerViewActivityFeed;
    private Context mContext;
    private AdvertisementDBAdapter advertisementDB;
    private ActivityFeedSocialMediaDBAdapter socialMediaDB;
    private Tracker mTracker;

    /**
     * Static and replaced by a new loader on each onCreate, so all instances share the most
     * recently created one.
     */
    public static ImageLoader imageLoader;

    /**
     * Copied from the fragment arguments in onCreate. selectedEventId keys every database query
     * and every service request made here.
     */
    private String selectedEventId, selectedEventBannerURL, selectedAttendeeId, selectedEventTitle;

    private ViewPager viewPagerAd;
    /**
     * Static, so it is shared across fragment instances. attachAdapter replaces it with a new list
     * on every call, and both the auto-scroll runnable and onTouchEvent index into it.
     */
    private static ArrayList<eventAdvertisementObj> eventAdObjs;
    private Runnable runnable;
    /**
     * Horizontal position of the last ACTION_DOWN. onTouchEvent compares it with the ACTION_UP
     * position to tell a swipe from a tap.
     */
    private float lastX;
    private Handler handler;
    /**
     * Index of the page the runnable shows next. It is reset to 0 in onCreateView and moved by
     * swipes in onTouchEvent.
     */
    private int item_count;

    private ActivityFeedAdapter activityFeedAdapter;
    private twitterFeedObj twitterFeedObj;
    private youtubeFeedObj youtubeFeedObj;
    private instagramObj instagramObj;
    private ArrayList<fullScreenAdObj> fullScreenAdObjs;
    /**
     * 15 × 60 × 1000 = 900,000 ms. A cached feed row older than this triggers a new request.
     */
    private final long minutes15InMilliSec = 15 * 60 * 1000;
    private String instagramTagToSearch = "null";
    private String youtubeChannelId = "null";
    /**
     * Compared with the social_media_id of each entry in the event's social media JSON, to decide
     * which field receives that entry's value.
     */
    private final String twitterMediaType = "184";
    private final String instagramMediaType = "94";
    private final String youtubeMediaType = "211";
    private final String facebookMediaType = "51";

    /**
     * Counts feed replies that ended with no usable post. The receiver subtracts it from the
     * adapter's item count to decide whether to show the empty label. It is only ever incremented
     * in this class.
     */
    private int disableActivityFeedCount = 0;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    private final String QuaveRixYoutubeChannelId = "UCdz_qXjHzrn60rQMfuMRHMA";

    /**
     * Filled by getSession and handed to the feed adapter by attachData.
     */
    private ArrayList<agendaObj> agendaObjs = new ArrayList<>();
    private ArrayList<sessionObj> sessionObjs = new ArrayList<>();

    /**
     * Selects the RecyclerView layout. The chosen type is read back from saved state under
     * KEY_LAYOUT_MANAGER when the view is rebuilt.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives the activity. It is the context the database adapters,
        // the service intents and the broadcast manager receive throughout this class.
        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Arguments are required: getString is called on the bundle directly, so a fragment
        // created without setArguments fails here.
        Bundle b = getArguments();
        selectedEventId = b.getString("com.quaverix.event.selectedEventId");
        selectedEventBannerURL = b.getString("com.quaverix.event.selectedEventBanner");
        selectedEventTitle = b.getString("com.quaverix.event.selectedEventTitle");
        selectedAttendeeId = b.getString("com.quaverix.event.selectedAttendeeId");

        //create BroadcastReceiver

        IntentFilter adFilter = new IntentFilter("com.quaverix.itbasia.GET_EVENT_ADVERTISEMENT");
        IntentFilter twitterFilter = new IntentFilter("com.quaverix.itbasia.GET_TWITTER_FEED");
        IntentFilter youtubeFilter = new IntentFilter("com.quaverix.itbasia.GET_YOUTUBE_FEED");
        IntentFilter instagramFilter = new IntentFilter("com.quaverix.itbasia.GET_INSTAGRAM_FEED");
        IntentFilter fullscreenAd = new IntentFilter("com.quaverix.itbasia.GET_FULL_PAGE_AD");

        // Registered in onCreate, before any view exists, so replies to requests started from
        // onCreateView, onViewCreated and onStart are caught.
        mResponseReceiver = new ResponseReceiver();
        // Bind to receiver
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, adFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, twitterFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, youtubeFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, instagramFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, fullscreenAd);

        imageLoader = new ImageLoader(mContext.getApplicationContext());
        // The advertisement database stays open from here until onDestroy. attachAdapter reads it
        // without reopening it.
        openDB();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.main_advertisement_fragment, container, false);

        // Auto scroll starts again from the first page each time the view is built.
        item_count = 0;

        textViewEmptyAdList = (TextView) view.findViewById(R.id.empty_ad_list_tv);
        textViewEmptyAdList.setText(getString(R.string.select_drawer_to_begin));

        imageViewAdBanner = (ImageView) view.findViewById(R.id.ad_list_header);
        imageLoader.DisplayImage(selectedEventBannerURL, imageViewAdBanner, 4096, mContext);

        viewPagerAd = (ViewPager) view.findViewById(R.id.ad_pager);
        // The listener forwards every event to onTouchEvent and returns false, so the pager still
        // performs its own paging on the same events.
        viewPagerAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return false;
            }
        });

        // Created on the main thread in onCreateView, so the runnable runs on the UI thread, where
        // setCurrentItem may be called.
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                viewPagerAd.setCurrentItem(item_count);
                // The counter runs 0, 1, ..., size - 1 and then wraps to 0. With 3 ads, the items
                // requested are 0, 1, 2, 0, and so on. The runnable posts itself again every
                // 3000 ms until the handler callbacks are removed.
                if (item_count >= eventAdObjs.size() - 1) {
                    item_count = 0;
                } else {
                    item_count++;
                }
                handler.postDelayed(this, 3000);
            }
        };

        recyclerViewActivityFeed = (RecyclerView) view.findViewById(R.id.activity_feed_recycle_view);

        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        // A missing saved state, or one without the key, falls back to the linear layout.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // Must run before the three feed checks. Those may call getTwitterFeed, getYoutubeFeed or
        // getInstagramFeed, which send the tag and channel fields loaded here.
        getSocialMediaSearhTag();

        //get feed and store rows into db
        checkTwitterFeed();
        // Each check fills its feed object from the cached row, or from a placeholder, and may
        // start a network refresh. The objects must be set before attachData passes them to the
        // adapter.
        checkYoutubeFeed();
        checkInstagramFeed();

        //show events
        getSession();

        // Builds the feed adapter from the sessions and feed objects loaded just above.
        attachData();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once the view exists. The reply is handled in the receiver's GET_FULL_PAGE_AD
        // branch, which may open the full-screen dialog.
        getEventFullPageAd();
    }

    void getEventFullPageAd() {
        // Starts HttpRequestService with the event id. Nothing is returned here; the result
        // reaches this fragment only through a broadcast.
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.getFullPageAd");
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);

        mContext.startService(intent);
    }

    /**
     * store social media search tag
     */
    void getSocialMediaSearhTag() {
        // Reset first, so an event with no row, a "null" column or a missing entry leaves each
        // target as "null" instead of keeping the previous event's value.
        twitterTagToSearch = "null";
        instagramTagToSearch = "null";
        youtubeChannelId = "null";

        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor cursor = eventDB.getRowByEventId(selectedEventId);
        if (cursor.moveToFirst()) {
            // Column 32 of the event row holds the social media list as a JSON array string, or
            // the text "null". Each element carries social_media_id and value. For example,
            // [{"social_media_id":"184","value":"x"}] sets twitterTagToSearch to "x".
            String socialMedia = cursor.getString(32);

            if (!socialMedia.equals("null")) {
                try {
                    JSONArray jsonArray = new JSONArray(socialMedia);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Ids that match none of the three constants are skipped. If an id appears
                        // twice, the later entry wins.
                        switch (jsonArray.getJSONObject(i).getString("social_media_id")) {
                            case twitterMediaType:
                                twitterTagToSearch = jsonArray.getJSONObject(i).getString("value");
                                break;
                            case instagramMediaType:
                                instagramTagToSearch = jsonArray.getJSONObject(i).getString("value");
                                break;
                            case youtubeMediaType:
                                youtubeChannelId = jsonArray.getJSONObject(i).getString("value");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed array keeps the entries read before the failure; the remaining
                    // targets stay "null".
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        eventDB.close();
    }

    /**
     * Swaps the RecyclerView's layout manager while keeping the scroll position. onCreateView
     * calls it once the RecyclerView has been found.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewActivityFeed.getLayoutManager() != null) {
            // On the first call no manager is set yet, so the position stays 0. The cast works for
            // both layout types because GridLayoutManager extends LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerViewActivityFeed.getLayoutManager())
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
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // A new manager starts at the top, so the earlier position is restored only after it is
        // set.
        recyclerViewActivityFeed.setLayoutManager(mLayoutManager);
        recyclerViewActivityFeed.scrollToPosition(scrollPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start sends a fresh ad request. The pager is filled only when the reply broadcast
        // arrives and attachAdapter(false) reads the stored rows.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit to the analytics tracker on each resume.
        mTracker.setScreenName("AdvertisementFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Restarts only after ads have been attached. Removing the runnable first keeps a single
        // pending copy, so pages do not advance twice per period.
        if (viewPagerAd.getAdapter() != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the auto scroll. It restarts on resume, when new ads are attached or when a touch
        // is released.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the ad database opened in onCreate and stops replies from reaching this fragment
        // once it is destroyed.
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    //    return row id, or -1 if not found
    private int checkAd(Cursor cursor, String adId) {
        int result = -1;
        // Scans the whole cursor from its first row and compares ad ids only. An ad already stored
        // under any event is therefore found, and its row is updated rather than duplicated. The
        // first match ends the scan.
        if (cursor.moveToFirst()) {
            do {
                String adIdFromDB = cursor.getString(AdvertisementDBAdapter.COL_AD_ID);
                if (adIdFromDB.equals(adId)) {
                    result = cursor.getInt(AdvertisementDBAdapter.COL_AD_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    private void requestAdvertisement() {
        // The reply arrives as GET_EVENT_ADVERTISEMENT, where the receiver stores the ads and
        // rebuilds the pager.
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.get_event_advertisement");
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(intent);
    }

    private void openDB() {
        advertisementDB = new AdvertisementDBAdapter(mContext);
        advertisementDB.open();
    }

    private void closeDB() {
        advertisementDB.close();
    }

    /**
     * Works in two modes. With request true it only asks the server for ads, or shows the
     * no-network toast when offline. With false it rebuilds the pager from the rows stored for
     * this event. In both modes eventAdObjs is first replaced by an empty list.
     */
    private void attachAdapter(boolean request) {
        String adId, adImage, adWebsite, order, linkTo, exibitorId;
        eventAdObjs = new ArrayList<>();

        // The rows are read only in the request-false branch below.
        Cursor cursor = advertisementDB.getAdRowByEventId(selectedEventId);

        if (request) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestAdvertisement();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Each row becomes one eventAdvertisementObj. An event with no stored rows leaves the
            // list empty.
            if (cursor.moveToFirst()) {
                do {
                    adId = cursor.getString(AdvertisementDBAdapter.COL_AD_ID);
                    adImage = cursor.getString(AdvertisementDBAdapter.COL_AD_IMAGE_URL);
                    adWebsite = cursor.getString(AdvertisementDBAdapter.COL_AD_WEBSITE);
                    order = cursor.getString(AdvertisementDBAdapter.COL_AD_ORDER);
                    linkTo = cursor.getString(AdvertisementDBAdapter.COL_AD_LINK_TO);
                    exibitorId = cursor.getString(AdvertisementDBAdapter.COL_AD_EXHIBTOR_Id);

                    eventAdObjs.add(new eventAdvertisementObj(adId, adImage, adWebsite, selectedEventId, order, linkTo, exibitorId));
                } while (cursor.moveToNext());
            }
            cursor.close();

            if (eventAdObjs.size() > 0) {
                // Sorted with CompareOrder(false) before the adapter is built, so the page index
                // used by the runnable and by onTouchEvent matches the sorted list.
                Collections.sort(eventAdObjs, new eventAdvertisementObj.CompareOrder(false));

                EventAdvertisementAdapter mAdapter = new EventAdvertisementAdapter(mContext, eventAdObjs);
                viewPagerAd.setAdapter(mAdapter);

                //auto scroll
                handler.postDelayed(runnable, 3000);
            } else {
                // With no ads the pager gets no adapter, so onResume will not start the runnable.
                textViewEmptyAdList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles every pager touch; the listener ignores the returned value and returns false itself.
     * ACTION_DOWN stops auto scroll. ACTION_UP classifies the gesture by its horizontal distance
     * from the down position, then restarts the 3000 ms timer.
     */
    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction()) {
            // when user first touches the screen we get x and y coordinate
            case MotionEvent.ACTION_DOWN: {
                handler.removeCallbacks(runnable);

                lastX = touchevent.getX();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // The listener runs before the pager handles this event, so this is the page shown
                // while the finger was down.
                int currentItem = viewPagerAd.getCurrentItem();
                float currentX = touchevent.getX();
                // The system touch slop in pixels, scaled for the screen density. Smaller moves
                // count as a tap.
                int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

                // if left to right sweep event on screen
                if (lastX < currentX) {
                    // if user at first item
                    if (currentItem == 0) {
                        handler.postDelayed(runnable, 3000);
                        return false;
                    } else {
                        item_count = currentItem - 1;
                    }
                }

                // if right to left sweep event on screen
                else if (lastX - currentX > 300) {
                    // if user at last item
                    if (currentItem == eventAdObjs.size()) {
                        return false;
                    } else {
                        item_count = currentItem + 1;
                    }
                }

                //on click (a move within the touch slop), on an ad the current list holds
                else if ((lastX == currentX || (lastX > currentX && (lastX - currentX < touchSlop)) || (lastX < currentX && (currentX - lastX < touchSlop))) && currentItem < eventAdObjs.size()) {
                    // Reached when the finger did not move, or moved left by less than the touch
                    // slop, and only for an index inside the list. An "exhibitor" ad opens that
                    // exhibitor unless its id is "null". A "website" ad opens its URL through
                    // ACTION_VIEW unless the URL is empty or "null". Any other linkTo does
                    // nothing.
                    if (eventAdObjs.get(currentItem).linkTo.equals("exhibitor")) {
                        String tempExhibitorId = eventAdObjs.get(currentItem).exibitorId;

                        if (!tempExhibitorId.equals("null")) {

                            goToExhibitorDetail(tempExhibitorId);
                        }
                    } else if (eventAdObjs.get(currentItem).linkTo.equals("website")) {
                        String tempWebsite = eventAdObjs.get(currentItem).adWebsite;

                        if (!tempWebsite.equals("") && !tempWebsite.equals("null")) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(tempWebsite));
                            startActivity(intent);
                        }
                    }
                }
                // Auto scroll resumes 3000 ms after the finger lifts, even after a tap that opened
                // another screen. onPause then removes the runnable if the fragment leaves the
                // screen.
                handler.postDelayed(runnable, 3000);
                break;
            }
        }
        return false;
    }

    /**
     * Opens the exhibitor detail screen for one id, passing along the attendee id and that
     * exhibitor's stored appointment date.
     */
    private void goToExhibitorDetail(String tempExhibitorId) {
        ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        Cursor cursor = exhibitorDB.getExhibitorRowByExhibitorId(tempExhibitorId);

        // Stays "null" when the exhibitor has no stored row; the detail fragment still opens.
        String tempExhibitorAppointmentDateTime = "null";

        if (cursor.moveToFirst()) {
            tempExhibitorAppointmentDateTime = cursor.getString(ExhibitorDBAdapter.COL_APPOINTMENT_DATE);
        }
        cursor.close();
        exhibitorDB.close();

        Fragment newFragment = new ExhibitorDetailFragment();

        // pass variable to DetailFragment
        Bundle b = new Bundle();
        b.putString("com.quaverix.event.selectedExhibitorId", tempExhibitorId);
        b.putString("attendee_id", selectedAttendeeId);
        b.putString("exhibitorAppointmentDateTime", tempExhibitorAppointmentDateTime);

        newFragment.setArguments(b);

        // Replace whatever is in the fragment container view with this fragment,
        // and add the transaction to the back stack
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.event_detail_fragment_container, newFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Loads the cached tweet for this event into twitterFeedObj, and asks for a new one when the
     * cache is missing or stale.
     */
    private void checkTwitterFeed() {
        socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        socialMediaDB.open();

        Cursor cursor = socialMediaDB.getTwitterRowByEventId(selectedEventId);
        if (cursor.moveToFirst()) {
            String twitter_id = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_TWITTER_ID);
            String body = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_TWITTER_TEXT);
            String created_at = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_TWITTER_CREATED_TIME);
            String screen_name = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_TWITTER_CREATOR);
            String fetched_time = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_TWITTER_UPDATE_TIME);
            String media_url = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_TWITTER_IMAGE_URL);
            String user_profile_image = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_TWITTER_USER_PHOTO_URL);
            String user_name = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_TWITTER_CREATOR_SCREEN_NAME);

            long currentTime = System.currentTimeMillis();

            // The cached tweet is shown even when it is stale. A later refresh replaces it through
            // the receiver.
            twitterFeedObj = new twitterFeedObj(twitter_id, body, created_at, screen_name, media_url, user_profile_image, user_name);

            // fetched_time is the epoch-millisecond string written by storeTwitterInfo. A row
            // fetched 20 minutes ago gives diff 1,200,000, above 900,000, so a refresh is
            // requested. At 10 minutes (600,000) the cache is kept.
            long diff = currentTime - Long.parseLong(fetched_time);

            if (diff > minutes15InMilliSec) {
                getTwitterFeed();
            }
        } else {
            // Without a cached row the feed shows a placeholder with "-1" as id and time, and the
            // get_information_from_social_network string as body, while the first fetch runs.
            twitterFeedObj = new twitterFeedObj("-1", getResources().getString(R.string.get_information_from_social_network), "-1", "-1", "null", "-", "-");
            getTwitterFeed();
        }
        cursor.close();
        socialMediaDB.close();
    }

    private void getTwitterFeed() {
        // Semicolon-separated tags become an OR query: "a;b" is sent as "a+OR+b". The result is
        // written back into the shared static field. "null" is sent unchanged.
        if (!twitterTagToSearch.equals("null")) {
            twitterTagToSearch = twitterTagToSearch.replace(";", "+OR+");
        }

        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("get_twitter_feed_request");
        intent.putExtra("tagToSearch", twitterTagToSearch);
        mContext.startService(intent);
    }

    /**
     * Saves one tweet as this event's Twitter row. The row is stamped with the current time so
     * checkTwitterFeed can judge its age later.
     */
    private void storeTwitterInfo(String twitter_id, String body, String created_at, String screen_name, String media_url, String user_profile_image, String user_name) {
        socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        socialMediaDB.open();

        Cursor cursor = socialMediaDB.getAllTwitterRows();
        int rowNum = checkTwitterStorage(cursor, selectedEventId);

        //insert
        String fetchedTime = String.valueOf(System.currentTimeMillis());
        // -1 means this event has no row yet, so one is inserted. Otherwise the found row is
        // overwritten, so this code keeps at most one Twitter row per event.
        if (rowNum == -1) {
            socialMediaDB.insertTwitterRow(twitter_id, created_at, screen_name, fetchedTime, selectedEventId, body, media_url, user_profile_image, user_name);
        } else {
            socialMediaDB.updateTwitterRow(rowNum, twitter_id, created_at, screen_name, fetchedTime, selectedEventId, body, media_url, user_profile_image, user_name);
        }
        socialMediaDB.close();
    }

    /**
     * Walks all Twitter rows and returns the row id of the first one whose event id matches. It
     * returns -1 for an empty cursor or no match. The parameter shadows the field of the same
     * name.
     */
    private int checkTwitterStorage(Cursor cursor, String selectedEventId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                String eventId = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_TWITTER_EVENT_ID);
                if (eventId.equals(selectedEventId)) {
                    result = cursor.getInt(ActivityFeedSocialMediaDBAdapter.COL_TWITTER_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }

        return result;
    }

    /**
     * Same cache-then-refresh flow as checkTwitterFeed, for the event's YouTube row.
     */
    private void checkYoutubeFeed() {
        socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        socialMediaDB.open();

        Cursor cursor = socialMediaDB.getYoutubeRowByEventId(selectedEventId);
        if (cursor.moveToFirst()) {
            String youtube_id = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_YOUTUBE_ID);
            String title = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_YOUTUBE_TITLE);
            String description = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_YOUTUBE_DESCRIPTION);
            String published_at = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_YOUTUBE_CREATE_TIME);
            String thumbnails = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_YOUTUBE_COVER);
            String fetched_time = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_YOUTUBE_UPDATE_TIME);

            long currentTime = System.currentTimeMillis();

            youtubeFeedObj = new youtubeFeedObj(youtube_id, title, description, published_at, thumbnails);

            long diff = currentTime - Long.parseLong(fetched_time);

            if (diff > minutes15InMilliSec) {
                getYoutubeFeed();
            }
        } else {
            // The placeholder uses the same string for title and description, and "-1" for id,
            // time and cover.
            youtubeFeedObj = new youtubeFeedObj("-1", getResources().getString(R.string.get_information_from_social_network), getResources().getString(R.string.get_information_from_social_network), "-1", "-1");
            getYoutubeFeed();
        }

        cursor.close();
        socialMediaDB.close();
    }

    /**
     * Sends the channel id loaded by getSocialMediaSearhTag, which is "null" when the event has
     * none.
     */
    private void getYoutubeFeed() {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("get_youtube_feed_request");
        intent.putExtra("youtubeChannelId", youtubeChannelId);
        mContext.startService(intent);
    }

    /**
     * published_at is the second parameter here but is passed fourth to insertYoutubeRow and
     * updateYoutubeRow, after title and description.
     */
    private void storeYoutubeInfo(String youtube_id, String published_at, String title, String description, String thumbnails) {
        socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        socialMediaDB.open();

        Cursor cursor = socialMediaDB.getAllYoutubeRows();
        int rowNum = checkYoutubeStorage(cursor, selectedEventId);

        //insert
        String fetchedTime = String.valueOf(System.currentTimeMillis());
        if (rowNum == -1) {
            socialMediaDB.insertYoutubeRow(youtube_id, title, description, published_at, thumbnails, selectedEventId, fetchedTime);
        } else {
            socialMediaDB.updateYoutubeRow(rowNum, youtube_id, title, description, published_at, thumbnails, selectedEventId, fetchedTime);
        }
        socialMediaDB.close();
    }

    /**
     * Same scan as checkTwitterStorage, over the YouTube rows.
     */
    private int checkYoutubeStorage(Cursor cursor, String selectedEventId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                String eventId = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_YOUTUBE_EVENT_ID);
                if (eventId.equals(selectedEventId)) {
                    result = cursor.getInt(ActivityFeedSocialMediaDBAdapter.COL_YOUTUBE_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }

        return result;
    }

    /**
     * Same cache-then-refresh flow as checkTwitterFeed, for the event's Instagram row.
     */
    private void checkInstagramFeed() {
        socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        socialMediaDB.open();

        Cursor cursor = socialMediaDB.getInstagramRowByEventId(selectedEventId);
        if (cursor.moveToFirst()) {
            String instagram_id = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_INSTAGRAM_ID);
            String url = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_INSTAGRAM_IMAGE_URL);
            String created_time = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_INSTAGRAM_CREATE_TIME);
            String caption = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_INSTAGRAM_CAPTION);
            String fetched_time = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_INSTAGRAM_UPDATE_TIME);
            String link = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_INSTAGRAM_LINK);

            long currentTime = System.currentTimeMillis();

            instagramObj = new instagramObj(instagram_id, url, created_time, caption, link);

            long diff = currentTime - Long.parseLong(fetched_time);

            if (diff > minutes15InMilliSec) {
                getInstagramFeed();
            }
        } else {
            // The placeholder carries the get_information_from_social_network string as caption
            // and "-1" in every other field.
            instagramObj = new instagramObj("-1", "-1", "-1", getResources().getString(R.string.get_information_from_social_network), "-1");
            getInstagramFeed();
        }

        cursor.close();
        socialMediaDB.close();
    }

    /**
     * Sends instagramTagToSearch as the search tag. Unlike the Twitter request, semicolons are not
     * rewritten.
     */
    private void getInstagramFeed() {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("get_instagram_feed_request");
        intent.putExtra("tagToSearch", instagramTagToSearch);
        mContext.startService(intent);
    }

    /**
     * body is the caption; it is passed in the caption position of insertInstagramRow and
     * updateInstagramRow.
     */
    private void storeInstagramInfo(String instagram_id, String body, String url, String created_time, String link) {
        socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        socialMediaDB.open();

        Cursor cursor = socialMediaDB.getAllInstagramRows();
        int rowNum = checkInstagramStorage(cursor, selectedEventId);

        //insert
        String fetchedTime = String.valueOf(System.currentTimeMillis());
        if (rowNum == -1) {
            socialMediaDB.insertInstagramRow(instagram_id, url, created_time, body, selectedEventId, fetchedTime, link);
        } else {
            socialMediaDB.updateInstagramRow(rowNum, instagram_id, url, created_time, body, selectedEventId, fetchedTime, link);
        }
        socialMediaDB.close();
    }

    /**
     * Same scan as checkTwitterStorage, over the Instagram rows.
     */
    private int checkInstagramStorage(Cursor cursor, String selectedEventId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                String eventId = cursor.getString(ActivityFeedSocialMediaDBAdapter.COL_INSTAGRAM_EVENT_ID);
                if (eventId.equals(selectedEventId)) {
                    result = cursor.getInt(ActivityFeedSocialMediaDBAdapter.COL_INSTAGRAM_ROWID);
                    break;
                }
            } while (cursor.moveToNext());
        }

        return result;
    }

    /**
     * Rebuilds sessionObjs with this event's sessions that run today. It walks the event's agenda
     * rows, then each agenda's session links, then the session row for each link. A session linked
     * to two agendas of the event is added once per agenda.
     */
    private void getSession() {
        agendaObjs = new ArrayList<>();
        sessionObjs = new ArrayList<>();
        SessionDBAdapter sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
        AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(mContext);
        agendaDBAdapter.open();

        Cursor tempCursor = agendaDBAdapter.getAgendaEventRowByEventId(selectedEventId);
        if (tempCursor.moveToFirst()) {
            do {
                String agendaId = tempCursor.getString(AgendaDBAdapter.COL_AGENDA_EVENT_AGENDA_ID);


                Cursor tempSessionAgendaCursor = sessionDB.getSessionAgendaRowByAgendaId(agendaId);
                if (tempSessionAgendaCursor.moveToFirst()) {
                    do {
                        // Column 1 of a link row is the session id.
                        String tempSessionId = tempSessionAgendaCursor.getString(1);
                        Cursor tempSessionCursor = sessionDB.getSessionRowBySessionId(tempSessionId);
                        if (tempSessionCursor.moveToFirst()) {
                            String startDate, endDate;
                            // Columns 5 and 6 hold start and end as strings whose first ten
                            // characters are a yyyy-MM-dd date.
                            startDate = tempSessionCursor.getString(5);
                            endDate = tempSessionCursor.getString(6);

                            Locale locale = Locale.getDefault();
                            SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
                            Date tempDateStart, tempDateEnd, date2;
                            // Formatting today and parsing it back drops the time of day, so all
                            // three dates compare at midnight of their day.
                            String currentDateString = simpleDateTimeFormat.format(new Date());
                            try {
                                tempDateStart = simpleDateTimeFormat.parse(startDate.substring(0, 10));
                                tempDateEnd = simpleDateTimeFormat.parse(endDate.substring(0, 10));
                                date2 = simpleDateTimeFormat.parse(currentDateString);
                                // Together with the equals test below, this keeps a session when
                                // today lies within start..end inclusive. A three-day session is
                                // kept on each of its three days, including the first and the
                                // last.
                                if ((date2.before(tempDateEnd) && date2.after(tempDateStart))) {
                                    sessionObjs.add(new sessionObj(tempSessionCursor.getString(2), tempSessionCursor.getString(1), tempSessionCursor.getString(5), tempSessionCursor.getString(6), tempSessionCursor.getString(4), tempSessionCursor.getString(3), tempSessionCursor.getString(9), tempSessionCursor.getString(10), tempSessionCursor.getString(8), tempSessionCursor.getString(7), agendaId));
                                } else if (date2.equals(tempDateEnd) || date2.equals(tempDateStart)) {
                                    sessionObjs.add(new sessionObj(tempSessionCursor.getString(2), tempSessionCursor.getString(1), tempSessionCursor.getString(5), tempSessionCursor.getString(6), tempSessionCursor.getString(4), tempSessionCursor.getString(3), tempSessionCursor.getString(9), tempSessionCursor.getString(10), tempSessionCursor.getString(8), tempSessionCursor.getString(7), agendaId));
                                }
                            } catch (ParseException e) {
                                // A session whose dates do not parse is left out, and the loop
                                // continues with the next link.
                                e.printStackTrace();
                            }
                        }
                        // Closed for each link row inside the loop, so at most one session cursor
                        // is open at a time.
                        tempSessionCursor.close();
                    } while (tempSessionAgendaCursor.moveToNext());
                }
                tempSessionAgendaCursor.close();
            } while (tempCursor.moveToNext());
        }
        tempCursor.close();
        agendaDBAdapter.close();
        sessionDB.close();
    }

    private void attachData() {
        // Must run after getSession and the three feed checks, because it passes their results to
        // a new ActivityFeedAdapter. CompareTimeStamp(false) sets the session order.
        Collections.sort(sessionObjs, new sessionObj.CompareTimeStamp(false));

        activityFeedAdapter = new ActivityFeedAdapter(twitterFeedObj, sessionObjs, youtubeFeedObj, instagramObj, getActivity());
        recyclerViewActivityFeed.setAdapter(activityFeedAdapter);
    }

    /**
     * Has no body. It is called after an ad reply and when the device is offline.
     */
    private void onRefreshComplete() {
    }

    /**
     * Shows the full-screen ads as a dialog tagged "dialog". Any earlier fragment with that tag is
     * removed first, so only one dialog is shown.
     */
    void startFullScreenAdDialog(ArrayList<fullScreenAdObj> list) {
        // Create and show the dialog.
        FullScreenAdvertisement newFragment = FullScreenAdvertisement.newInstance(list);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Remove any dialog fragment shown
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        try {
            // show commits the transaction. If the activity state has already been saved, the
            // commit throws IllegalStateException, and the dialog is skipped instead of crashing
            // the app.
            newFragment.show(ft, "dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the five reply actions registered in onCreate; each reply carries its body as a JSON
     * string in the LOGIN_RESULT extra. The ad branch stores ads and rebuilds the pager. The feed
     * branches store the first usable post and update the static fields on ActivityFeedAdapter.
     * The full-page branch may show the dialog. Every branch ends by updating the empty label.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String result;
            // The ad database is opened again on each broadcast before it is queried.
            advertisementDB.open();

            // Every stored ad row, across all events, for checkAd to match the server's ads
            // against.
            Cursor tempCursor = advertisementDB.getAllAdRows();

            String adID, adImage, adWebsite, order, linkTo, exhibitorId;
            //receive result from request
            if (arg1.getAction().equals("com.quaverix.itbasia.GET_EVENT_ADVERTISEMENT")) {
                result = arg1.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);

                    try {
                        JSONArray data = jsonObject.getJSONArray("data");

                        // Each ad from the server is inserted or updated by ad id. Ads stored
                        // earlier but absent from this reply are kept.
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                adID = data.getJSONObject(i).getString("adID");
                                adImage = data.getJSONObject(i).getString("adImage");
                                adWebsite = data.getJSONObject(i).getString("adWebsite");
                                order = data.getJSONObject(i).getString("order");
                                linkTo = data.getJSONObject(i).getString("link_to");
                                exhibitorId = data.getJSONObject(i).getString("exhibitor_id");

                                int rowNum = checkAd(tempCursor, adID);

                                //insert ad into db
                                if (rowNum == -1) {
                                    advertisementDB.insertAdRow(adID, adImage, adWebsite, selectedEventId, order, linkTo, exhibitorId);
                                } else {
                                    advertisementDB.updateAdRow(rowNum, adID, adImage, adWebsite, selectedEventId, order, linkTo, exhibitorId);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tempCursor.close();
                // The pager is rebuilt from the database rather than from the reply, so sorting
                // and the auto-scroll restart both go through attachAdapter.
                attachAdapter(false);

                onRefreshComplete();
            } else if (arg1.getAction().equals("com.quaverix.itbasia.GET_TWITTER_FEED")) {
                result = arg1.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    JSONArray statuses = jsonObject.getJSONArray("statuses");

                    // Only the first status is used. An empty list clears the Twitter slot and
                    // counts one more empty source.
                    if (statuses.length() > 0) {
                        String media_url = "null";
                        JSONObject data = statuses.getJSONObject(0);

                        String id_str = data.getString("id_str");
                        // id and id_str are both read from id_str, so the stored id and the
                        // displayed id are the same value.
                        String id = data.getString("id_str");
                        String created_at = data.getString("created_at");
                        String screen_name = data.getJSONObject("user").getString("name");
                        String user_name = data.getJSONObject("user").getString("screen_name");
                        String text = data.getString("text");
                        String profile_image_url = data.getJSONObject("user").getString("profile_image_url");

                        // Entities or media may be absent. The exception is caught here, so the
                        // tweet is still stored, with media_url "null".
                        try {
                            JSONArray media = data.getJSONObject("entities").getJSONArray("media");
                            if (media.length() > 0) {
                                media_url = media.getJSONObject(0).getString("media_url_https");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //storing twitter feed
                        storeTwitterInfo(id_str, text, created_at, screen_name, media_url, profile_image_url, user_name);

                        // The adapter is updated through its static field instead of being
                        // rebuilt. The null check covers a reply that arrives before attachData
                        // has created the adapter.
                        ActivityFeedAdapter.twitterFeedObj = new twitterFeedObj(id, text, created_at, screen_name, media_url, profile_image_url, user_name);
                        if (activityFeedAdapter != null) {
                            activityFeedAdapter.notifyDataSetChanged();
                        }


                    } else {
                        ActivityFeedAdapter.twitterFeedObj = null;
                        if (activityFeedAdapter != null) {
                            activityFeedAdapter.notifyDataSetChanged();
                        }
                        disableActivityFeedCount++;
                    }

                } catch (JSONException e) {
                    // Any parse failure, including a missing user or text field, is handled like
                    // an empty result.
                    ActivityFeedAdapter.twitterFeedObj = null;
                    if (activityFeedAdapter != null) {
                        activityFeedAdapter.notifyDataSetChanged();
                    }
                    disableActivityFeedCount++;
                }

            } else if (arg1.getAction().endsWith("com.quaverix.itbasia.GET_YOUTUBE_FEED")) {
                // Matched with endsWith, unlike the ad and Twitter branches. For the registered
                // action strings this behaves like equals.
                result = arg1.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    try {
                        JSONArray items = jsonObject.getJSONArray("items");
                        // Only the first item is read. An empty items array makes getJSONObject(0)
                        // throw, which lands in the catch below and clears the slot.
                        String id = items.getJSONObject(0).getJSONObject("id").getString("videoId");
                        JSONObject snippet = items.getJSONObject(0).getJSONObject("snippet");
                        String publishedAt = snippet.getString("publishedAt");
                        String title = snippet.getString("title");
                        String description = snippet.getString("description");
                        // Uses the "high" thumbnail size; a missing size also counts as a failure.
                        String thumbnail = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");

                        //storing youtube feed
                        storeYoutubeInfo(id, publishedAt, title, description, thumbnail);

                        ActivityFeedAdapter.youtubeFeedObj = new youtubeFeedObj(id, title, description, publishedAt, thumbnail);

                        if (activityFeedAdapter != null) {
                            activityFeedAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        ActivityFeedAdapter.youtubeFeedObj = null;
                        if (activityFeedAdapter != null) {
                            activityFeedAdapter.notifyDataSetChanged();
                        }
                        disableActivityFeedCount++;
                    }
                } catch (JSONException e) {
                    ActivityFeedAdapter.youtubeFeedObj = null;
                    if (activityFeedAdapter != null) {
                        activityFeedAdapter.notifyDataSetChanged();
                    }
                    disableActivityFeedCount++;
                }

            } else if (arg1.getAction().endsWith("com.quaverix.itbasia.GET_INSTAGRAM_FEED")) {
                result = arg1.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    try {
//                        get all data array
                        JSONArray data = jsonObject.getJSONArray("data");

                        // Set once a matching post is stored. It stays false when no caption
                        // contains the tag.
                        boolean result1 = false;
                        for (int i = 0; i < data.length(); i++) {
//                            get each data
                            JSONObject object = data.getJSONObject(i);

//                            check for feed tag
                            if (object.getJSONObject("caption").getString("text").contains(instagramTagToSearch)) {
                                String id = object.getString("id");
                                String caption = object.getJSONObject("caption").getString("text");
                                String url = object.getJSONObject("images").getJSONObject("standard_resolution").getString("url");
                                String createdTime = object.getString("created_time");
                                String link = object.getString("link");

                                //storing instagram feed
                                storeInstagramInfo(id, caption, url, createdTime, link);

                                ActivityFeedAdapter.instagramObj = new instagramObj(id, url, createdTime, caption, link);

                                if (activityFeedAdapter != null) {
                                    activityFeedAdapter.notifyDataSetChanged();
                                }
                                result1 = true;

                                break;
                            }
                        }

                        if (!result1) {
                            ActivityFeedAdapter.instagramObj = null;
                            if (activityFeedAdapter != null) {
                                activityFeedAdapter.notifyDataSetChanged();
                            }
                            disableActivityFeedCount++;
                        }

                    } catch (JSONException e) {
                        ActivityFeedAdapter.instagramObj = null;
                        if (activityFeedAdapter != null) {
                            activityFeedAdapter.notifyDataSetChanged();
                        }
                        disableActivityFeedCount++;
                    }
                } catch (JSONException e) {
                    ActivityFeedAdapter.instagramObj = null;
                    if (activityFeedAdapter != null) {
                        activityFeedAdapter.notifyDataSetChanged();
                    }
                    disableActivityFeedCount++;
                }

            } else if (arg1.getAction().equals("com.quaverix.itbasia.GET_FULL_PAGE_AD")) {
                result = arg1.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);

                    JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                    if (dataJsonArray.length() > 0) {
                        // Replaced only when the reply holds at least one ad. An empty array keeps
                        // the previous list and shows nothing.
                        fullScreenAdObjs = new ArrayList<>();

                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            fullScreenAdObjs.add(new fullScreenAdObj(dataJsonArray.getJSONObject(i).getString("subtype"), dataJsonArray.getJSONObject(i).getString("type_URL"), dataJsonArray.getJSONObject(i).getString("duration"), dataJsonArray.getJSONObject(i).getString("link_URL"), dataJsonArray.getJSONObject(i).getString("order")));
                        }

                        // Sorted with CompareOrder(true) before it is handed to the dialog.
                        Collections.sort(fullScreenAdObjs, new fullScreenAdObj.CompareOrder(true));

                        // The flag on EventDetailActivity decides whether the dialog opens; this
                        // class never sets it.
                        if (!EventDetailActivity.isFullPageAdShown) {
                            startFullScreenAdDialog(fullScreenAdObjs);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            activityFeedAdapter.getItemCount();

            // Runs after every reply, whatever its action. With 4 items and two failed feeds, 4 −
            // 2 = 2, so the label is hidden; with 2 items and two failures it is shown. The
            // counter only grows, and this is the same label attachAdapter shows when there are no
            // ads, so this result overrides that state.
            if (activityFeedAdapter.getItemCount() - disableActivityFeedCount <= 0) {
                textViewEmptyAdList.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyAdList.setVisibility(View.GONE);
            }
        }
    }
}
