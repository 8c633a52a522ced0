/*
 * A fragment for one event that shows the event's banner image, a pager of rotating ad images and
 * a RecyclerView feed. onCreate reads the event's ids and URLs from the arguments and registers
 * one local broadcast receiver. onViewCreated then asks HttpRequestService_v2 for the event's ads,
 * or loads ads cached in the database when offline. When a GET_ADVERTISEMENT broadcast arrives,
 * the receiver splits the result into campaign type "1" banners and type "2" full-screen ads. It
 * stores the banners in the database, reloads them into the pager and shows the full-screen ads in
 * a dialog. A Handler-posted runnable turns the pager every 3 seconds; touches pause and restart
 * it, and onPause stops it.
 */
package com.quaverix.isi.activity_v2;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage_v2.AdvertisementDBAdapter_v2;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.view.FullScreenAdvertisement_v2;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventAdvertisementFragment_ori extends Fragment {
    private Runnable runnable;
    private ViewPager viewPagerAd;
    private ActivityFeedAdapter activityFeedAdapter;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    /**
     * Static, so every instance of this fragment shares one list; attachAdapter replaces it, and
     * the runnable and onTouchEvent use its size and indexes to move through the pager.
     */
    private static ArrayList<LocalVariable_V2.advertisementObj> eventAdObjs=new ArrayList<>();
    private String selectedEventId;
    private String selectedAttendeeId;
    private String selectedEventBannerURL;
    private String selectedEventTitle;
    private TextView textViewEmptyAdList;
    private ImageView imageViewAdBanner;
    private Context mContext;
    private ArrayList<LocalVariable_V2.advertisementObj> fullScreenAdObjs;
    /**
     * 15 * 60000 = 900,000 ms, that is, fifteen minutes.
     */
    private final long minutes15InMilliSec=15*60000;
    public static ImageLoader imageLoader;
    /**
     * Index of the pager page that the runnable shows next; onTouchEvent also sets it so that
     * rotation resumes from where the user swiped.
     */
    private int item_count;
    /**
     * X position recorded at ACTION_DOWN, compared with the ACTION_UP position to tell a swipe
     * from a tap.
     */
    private float lastX;
    private ResponseReceiver mResponseReceiver;
    /**
     * The string "null" marks a tag that is not set, the same marker that getSocialMediaSearhTag
     * finds in the database column.
     */
    private String instagramTagToSearch = "null";
    private String youtubeChannelId = "null";
    /**
     * Public static, so it holds the value from whichever instance last ran
     * getSocialMediaSearhTag.
     */
    public static String twitterTagToSearch = "null";
    /**
     * These ids are compared with the social_media_id values in the event's social-media JSON;
     * they are constants because a String switch needs constant case labels.
     */
    final private String twitterMediaType="184";
    final private String instagramMediaType="94";
    final private String youtubeMediaType="211";
    final private String facebookMediaType="51";
    private int disableActivityFeedCount=0;
    /**
     * Selects the LayoutManager that setRecyclerViewLayoutManager builds; the chosen type is read
     * back from savedInstanceState under KEY_LAYOUT_MANAGER.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    final private String QuaveRixYoutubeChannelId="UCdz_qXjHzrn60rQMfuMRHMA";
    private RecyclerView recyclerViewActivityFeed;
    private LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView.LayoutManager mLayoutManager;
    private LocalVariable.twitterFeedObj twitterFeedObj;
    private LocalVariable.youtubeFeedObj youtubeFeedObj;
    private ArrayList<LocalVariable.agendaObj> agendaObjs=new ArrayList<>();
    private ArrayList<LocalVariable.sessionObj> sessionObjs=new ArrayList<>();
    private LocalVariable.instagramObj instagramObj;

    private Handler handler;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The application context is used for broadcasts, service starts and database adapters, so
        // none of them holds a reference to the activity.
        mContext=getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The fragment needs an arguments bundle; without one, getString throws a
        // NullPointerException. A missing key just leaves its field null.
        Bundle bundle = this.getArguments();
        selectedEventId=bundle.getString("com.quaverix.event.selectedEventId");
        selectedEventBannerURL=bundle.getString("com.quaverix.event.selectedEventBanner");
        selectedEventTitle=bundle.getString("com.quaverix.event.selectedEventTitle");
        selectedAttendeeId=bundle.getString("com.quaverix.event.selectedAttendeeId");
        IntentFilter twitterFeedFilter = new IntentFilter("com.quaverix.itbasia.GET_TWITTER_FEED");
        IntentFilter youtubeFeedFilter = new IntentFilter("com.quaverix.itbasia.GET_YOUTUBE_FEED");
        IntentFilter instagramFeedFilter = new IntentFilter("com.quaverix.itbasia.GET_INSTAGRAM_FEED");
        IntentFilter getContentBroadcastFilter= new IntentFilter("com.quaverix.itbasia.GET_ADVERTISEMENT");
        IntentFilter getAdvertisementFilter = new IntentFilter("com.quaverix.itbasia.GET_EVENT_ADVERTISEMENT");

        // A single receiver instance is registered for all five filters, so the one
        // unregisterReceiver call in onDestroy removes every registration.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,getAdvertisementFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,twitterFeedFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,youtubeFeedFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,instagramFeedFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,getContentBroadcastFilter);
        // The static loader is replaced each time an instance is created.
        imageLoader = new ImageLoader(mContext.getApplicationContext());
    }

    /**
     * Starts the service with the event-advertisement action and the selected event id.
     */
    private void requestAdvertisement() {
        Intent intent=new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("com.quaverix.event.get_event_advertisement");
        intent.putExtra("com.quaverix.event.selectedEventId",selectedEventId);
        mContext.startService(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.main_advertisement_fragment_ori, container, false);
        // Reset so that each new view starts rotating from the first page.
        item_count=0;
        textViewEmptyAdList = (TextView) rootView.findViewById(R.id.empty_ad_list_tv);
        textViewEmptyAdList.setText(getString(R.string.select_drawer_to_begin));
        imageViewAdBanner = (ImageView) rootView.findViewById(R.id.ad_list_header);
        imageLoader.DisplayImage(selectedEventBannerURL, imageViewAdBanner, 1024*4, mContext);
        viewPagerAd=(ViewPager)rootView.findViewById(R.id.ad_pager);
        // Forwards pager touches to onTouchEvent to pause or resume rotation and to detect taps;
        // returning false still lets the ViewPager handle the touch, so swiping keeps working.
        viewPagerAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch( View view, MotionEvent motionEvent) {
                onTouchEvent(motionEvent);
                return false;
            }
        });
        // Handler() binds to the current thread's looper, here the main thread, which is where the
        // runnable must run because it changes the ViewPager.
        handler=new Handler();
        // Shows page item_count, then advances it, wrapping to 0 after the last
        // page. It reposts itself every 3000 ms, so it keeps running until
        // removeCallbacks is called in onPause or on ACTION_DOWN.
        runnable = new Runnable() {
            public void run() {
                viewPagerAd.setCurrentItem(item_count);
                // With 3 ads, the pages go 0, 1, 2, 0. With 1 ad, size - 1 is 0, so the count
                // stays at 0, and an empty list (limit -1) also resets it to 0.
                if (item_count >= eventAdObjs.size() - 1)
                    item_count = 0;
                else
                    item_count++;
                handler.postDelayed(this, 3000);
            }

        };

        recyclerViewActivityFeed = (RecyclerView) rootView.findViewById(R.id.activity_feed_recycle_view);
        // LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Defaults to the linear layout when no type was saved.
        if(mCurrentLayoutManagerType==null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        getSocialMediaSearhTag();
        attachData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so viewPagerAd and handler already exist when attachAdapter
        // uses them on the offline path.
        getEventFullPageAd();
    }

    void getEventFullPageAd(){
        if(LocalUtil.isNetworkAvailable(mContext)){
            Intent intent = new Intent(mContext, HttpRequestService_v2.class);
            intent.setAction("get_advertisement");
            intent.putExtra("eventId",selectedEventId);
            mContext.startService(intent);
        }else{
            // Offline, the pager shows the banners that storeBanner saved earlier instead.
            attachAdapter(false);
        }
    }
    void getSocialMediaSearhTag(){
        // Reset before the query so that an event with no row, or with "null" JSON, keeps the
        // "null" markers rather than tags left from an earlier event.
        this.twitterTagToSearch="null";
        this.instagramTagToSearch="null";
        this.youtubeChannelId="null";
        EventDBAdapter eventDBAdapter=new EventDBAdapter(mContext);
        eventDBAdapter.open();
        Cursor queryResult=eventDBAdapter.getRowByEventId(selectedEventId);
        if(queryResult.moveToFirst()){
            // Column 32 holds a JSON array such as [{"social_media_id":"184","value":"#tag"}],
            // which sets twitterTagToSearch to "#tag". A later entry with the same id overwrites
            // an earlier one.
            String socialMediaJSON=queryResult.getString(32);
            if(!socialMediaJSON.equals("null")){
                JSONArray jsonArray;
                try {
                    jsonArray=new JSONArray(socialMediaJSON);
                    for(int i=0;i<jsonArray.length();i++){
                        String socialMediaType=jsonArray.getJSONObject(i).getString("social_media_id");
                        // Ids that match no case are ignored. A malformed entry throws, which ends
                        // the loop while keeping the values already read.
                        switch (socialMediaType){
                            case twitterMediaType:
                                this.twitterTagToSearch=jsonArray.getJSONObject(i).getString("value");
                                break;
                            case instagramMediaType:
                                this.instagramTagToSearch=jsonArray.getJSONObject(i).getString("value");
                                break;
                            case youtubeMediaType:
                                this.youtubeChannelId=jsonArray.getJSONObject(i).getString("value");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The cursor and the adapter are closed whether or not a row was found.
        queryResult.close();
        eventDBAdapter.close();
    }



    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Stays 0 on the first call, when no layout manager is set yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewActivityFeed.getLayoutManager() != null) {
            // The cast also works when a grid is set, because GridLayoutManager extends
            // LinearLayoutManager; the position is carried over to the new manager.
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

        recyclerViewActivityFeed.setLayoutManager(mLayoutManager);
        // Keeps the same first visible item after the layout manager changes.
        recyclerViewActivityFeed.scrollToPosition(scrollPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("AdvertisementFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Restarts rotation only once attachAdapter has set an adapter. Removing the callback
        // first keeps just one copy of the runnable posted, so the interval stays 3 seconds.
        if (viewPagerAd != null && viewPagerAd.getAdapter() != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 3000);
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        // Stops rotation while the fragment is not in the foreground; without this the runnable
        // would keep reposting itself.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Matches the registrations in onCreate, removing all five filters at once.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Walks the cursor, compares column 1 with fileName and returns column 0 of the first match as
     * an int; it returns -1 when the cursor is empty or nothing matches.
     */
    private int checkAd(Cursor cursor,String fileName){
        int rowId=-1;
        if(cursor.moveToFirst()){
            do
            {
                String tempFileName=cursor.getString(1);
                if(tempFileName.equals(fileName)){
                    rowId=cursor.getInt(0);
                    break;
                }
            }while (cursor.moveToNext());
        }
        return rowId;
    }

    private void attachAdapter(boolean refresh){
        // Assigns a new list instead of clearing the old one, so a list already handed to an
        // earlier pager adapter is not changed.
        this.eventAdObjs=new ArrayList<>();
        AdvertisementDBAdapter_v2 adDBAdapter=new AdvertisementDBAdapter_v2(mContext);
        adDBAdapter.open();
        // Queries with the selected event id and "1", the same campaign type that the receiver
        // sends to storeBanner.
        Cursor adCursor=adDBAdapter.getAdRowByEventIdTypeId(selectedEventId,"1");
        // When refresh is true the rows are skipped, the list stays empty and the pager adapter is
        // left as it was; the callers shown here all pass false.
        if(!refresh&&adCursor.moveToFirst()){
            do
            {
                String adObjId=adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_ID);
                String adObjImageURL=adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_IMAGE_URL);
                String adObjRedirect=adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_WEBSITE);
                String adObjOrder=adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_ORDER);
                String adObjDuration=adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_DURATION);
                String adParameter=adCursor.getString(AdvertisementDBAdapter_v2.COL_PARAMETER);
                LocalVariable_V2.advertisementObj advertisementObj=new LocalVariable_V2.advertisementObj();
                advertisementObj.setId(adObjId);
                advertisementObj.setImageURL(adObjImageURL);
                advertisementObj.setRedirect(adObjRedirect);
                advertisementObj.setOrder(adObjOrder);
                advertisementObj.setDuration(adObjDuration);
                advertisementObj.setEventId(selectedEventId);
                advertisementObj.setParameter(adParameter);
                eventAdObjs.add(advertisementObj);
            }while (adCursor.moveToNext());
        }
        adCursor.close();
        adDBAdapter.close();

        if(eventAdObjs.size()>0){
            // Rows are sorted with CompareOrder(false) before the adapter is built.
            Collections.sort(eventAdObjs, new LocalVariable_V2.advertisementObj.CompareOrder(false));
            EventAdvertisementAdapter_ori eventAdvertisementAdapter=new EventAdvertisementAdapter_ori(mContext,eventAdObjs);
            viewPagerAd.setAdapter(eventAdvertisementAdapter);
            // Removing and reposting restarts the 3-second countdown from item_count for the new
            // adapter.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 3000);
        }
    }
    /**
     * Only the ACTION_DOWN branch returns true; in any case the pager's touch listener ignores the
     * return value.
     */
    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Stops rotation so the page does not change under the user's finger.
                handler.removeCallbacks(runnable);
                lastX = touchevent.getX();
                return true;
            }
            case MotionEvent.ACTION_UP:
            {
                int currentItem = viewPagerAd.getCurrentItem();
                float currentX = touchevent.getX();
                int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
                // Any rightward movement, however short, takes this branch and sets item_count to
                // the previous page, floored at 0; for example, currentItem 2 gives 1.
                if (lastX < currentX)
                {
                    if (currentItem == 0)
                    {
                        item_count = 0;
                    }
                    else
                    {
                        item_count = currentItem - 1;
                    }
                }

                else if (lastX - currentX > 300)
                {
                    if (currentItem == eventAdObjs.size())
                    {
                        break;
                    }
                    item_count = currentItem + 1;
                }

                else if (lastX==currentX || lastX>currentX&&lastX-currentX<touchSlop || lastX<currentX&&currentX-lastX<touchSlop)
                {
                    // A move within the touch slop counts as a tap: open the ad's redirect link
                    String getRedirect=eventAdObjs.get(currentItem).redirect;
                    // "null" is the marker the receiver stores when an ad has no redirect.
                    if(getRedirect!=null && !getRedirect.equals("") && !getRedirect.equals("null")){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getRedirect));
                        startActivity(intent);
                    }
                }
                // Rotation resumes 3 seconds after release, starting from item_count.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
            }
        }
        return false;
    }
    private void attachData(){
        // Sessions are sorted with CompareTimeStamp(false) before they are passed to the adapter.
        Collections.sort(sessionObjs, new LocalVariable.sessionObj.CompareTimeStamp(false));
        activityFeedAdapter = new ActivityFeedAdapter(twitterFeedObj, sessionObjs, youtubeFeedObj, instagramObj, getActivity());
        recyclerViewActivityFeed.setAdapter(activityFeedAdapter);
    }

    private void goToExhibitorDetail(String refId){
    }

    private void onRefreshComplete(){
    }

    /**
     * Only the GET_ADVERTISEMENT action does any work. The three feed actions have empty branches,
     * and GET_EVENT_ADVERTISEMENT matches no branch.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.itbasia.GET_TWITTER_FEED")) {
            } else if (intent.getAction().endsWith("com.quaverix.itbasia.GET_YOUTUBE_FEED")) {
            } else if (intent.getAction().endsWith("com.quaverix.itbasia.GET_INSTAGRAM_FEED")) {
            } else if(intent.getAction().equals("com.quaverix.itbasia.GET_ADVERTISEMENT")){
                // The result is expected to be a JSON object whose "result" array holds entries
                // with id, campaign_type_id, parameter and event_id.
                String getResult = intent
                        .getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                // This local list is passed to storeBanner; the pager's static list is then
                // rebuilt from the database by attachAdapter.
                ArrayList<LocalVariable_V2.advertisementObj> eventAdObjs=new ArrayList<>();
                fullScreenAdObjs =new ArrayList<>();
                try {
                    JSONArray jArray = new JSONObject(getResult).getJSONArray("result");
                    // An empty result array stores nothing and shows no dialog, so the pager keeps
                    // whatever it already had.
                    if (jArray.length() > 0) {
                        fullScreenAdObjs =new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++) {
                            // Each entry has its own try, so a malformed entry is skipped and the
                            // loop goes on to the next one.
                            try{
                                JSONObject jObj = jArray.getJSONObject(i);
                                String campaignTypeId=jObj.getString("campaign_type_id");
                                try{
                                    // The parameter field is itself a JSON array encoded as a
                                    // string. Each of its entries gets its own advertisementObj,
                                    // which is added to a list carrying that entry's values.
                                    JSONArray parameterArray = new JSONArray(jObj.getString("parameter"));
                                    // For example, the parameter
                                    // [{"url":"a.png","order":"2"},{"url":"b.png","order":"1"}]
                                    // yields two objects with the same id and the whole parameter
                                    // string. Their image and order come from their own entries,
                                    // and redirect and duration become "null".
                                    for (int j = 0; j < parameterArray.length(); j++) {
                                        LocalVariable_V2.advertisementObj advertisementObj =new LocalVariable_V2.advertisementObj();
                                        advertisementObj.setId(jObj.getString("id"));
                                        advertisementObj.setCampaignTypeId(jObj.getString("campaign_type_id"));
                                        advertisementObj.setParameter(jObj.getString("parameter"));
                                        advertisementObj.setEventId(jObj.getString("event_id"));
                                        advertisementObj.setType(jObj.getString("campaign_type_id"));
                                        String adImage="null",adDuration="10",adOrder="0";
                                        // Each field is read in its own try, so a missing
                                        // redirect, url, duration or order key only sets that one
                                        // field to "null".
                                        try{
                                            String redirect = parameterArray.getJSONObject(j).getString("redirect");
                                            advertisementObj.setRedirect(redirect);
                                        }catch (JSONException e){
                                            advertisementObj.setRedirect("null");
                                        }
                                        try{
                                            adImage=parameterArray.getJSONObject(j).getString("url");
                                            advertisementObj.setImageURL(adImage);
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                            advertisementObj.setImageURL("null");
                                        }
                                        try{
                                            adDuration=parameterArray.getJSONObject(j).getString("duration");
                                            advertisementObj.setDuration(adDuration);
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                            advertisementObj.setDuration("null");
                                        }
                                        try{
                                            adOrder = parameterArray.getJSONObject(j).getString("order");
                                            advertisementObj.setOrder(adOrder);
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                            advertisementObj.setOrder("null");
                                        }
                                        try{
                                            adOrder = parameterArray.getJSONObject(j).getString("order");
                                            advertisementObj.setOrder(adOrder);
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                            advertisementObj.setOrder("null");
                                        }
                                        // Type "2" entries go to the full-screen list and type "1"
                                        // to the banner list; entries of any other type are
                                        // dropped.
                                        if(campaignTypeId.equals("2"))
                                            fullScreenAdObjs.add(advertisementObj);
                                        else if(campaignTypeId.equals("1"))
                                            eventAdObjs.add(advertisementObj);
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                        // Both lists are sorted with CompareOrder(true) before they are stored or
                        // shown.
                        Collections.sort(fullScreenAdObjs, new LocalVariable_V2.advertisementObj.CompareOrder(true));
                        Collections.sort(eventAdObjs, new LocalVariable_V2.advertisementObj.CompareOrder(true));
                        // Runs before the dialog: this rewrites the database and reloads the
                        // pager.
                        storeBanner(eventAdObjs);
                        startFullScreenAdDialog(fullScreenAdObjs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Shows a dialog only when there are full-screen ads. Any fragment already tagged "dialog" is
     * removed in the same transaction, so only one is shown, and the back-stack entry lets Back
     * undo the transaction.
     */
    void startFullScreenAdDialog(ArrayList<LocalVariable_V2.advertisementObj> fullScreenAdObjs){
        if(fullScreenAdObjs.size()>0){
            FullScreenAdvertisement_v2 newFragment = FullScreenAdvertisement_v2.newInstance(fullScreenAdObjs);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            try{
                // Committing after the activity has saved its state throws IllegalStateException;
                // it is caught so that the broadcast handling does not crash.
                newFragment.show(ft, "dialog");
            }catch (IllegalStateException ex){
                ex.printStackTrace();
            }
        }
    }
    /**
     * Deletes the selected event's rows and inserts each banner, so the stored rows match the
     * latest response. For example, 3 type-1 banners replace all old rows with 3 new ones, and the
     * pager then gets 3 pages.
     */
    private void storeBanner(ArrayList<LocalVariable_V2.advertisementObj> eventAdObjs){
        AdvertisementDBAdapter_v2 advertisementDBAdapter=new AdvertisementDBAdapter_v2(mContext);
        advertisementDBAdapter.open();
        advertisementDBAdapter.deleteAdByEventId(selectedEventId);
        for(LocalVariable_V2.advertisementObj advertisementObj:eventAdObjs){
            advertisementDBAdapter.insertAdRow(advertisementObj.id,advertisementObj.imageURL,advertisementObj.redirect,selectedEventId,advertisementObj.order,advertisementObj.duration,advertisementObj.parameter,advertisementObj.type,advertisementObj.campaignTypeId);
        }
        advertisementDBAdapter.close();
        // Reads the rows back through the database, so the pager is loaded the same way as on the
        // offline path.
        attachAdapter(false);
    }
}
