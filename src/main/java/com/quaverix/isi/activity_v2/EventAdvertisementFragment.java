/*
 * Shows an event's advertising screen: an auto-advancing ViewPager of event ads, a top banner
 * image, and a grid of the event's home-page menu items. After the view is created,
 * getEventFullPageAd either starts HttpRequestService_v2 to fetch ads (when the network is up) or
 * loads cached rows straight from AdvertisementDBAdapter_v2. ResponseReceiver parses the broadcast
 * JSON and splits items into full-screen and event/banner lists. It then calls storeBanner, which
 * replaces the event's stored rows and rebuilds the pager and banner from the database, and it
 * opens a full-screen ad dialog. A single Handler and Runnable drive the auto-advance, which
 * onResume and onPause start and stop and which touches on the pager interrupt.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.LocalVariable_V2.advertisementObj;
import com.quaverix.isi.LocalVariable_V2.eventMenuObj;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage_v2.AdvertisementDBAdapter_v2;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.view.FullScreenAdvertisement_v2;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventAdvertisementFragment extends Fragment{

	private Tracker mTracker;

	/**
	 * Static and public, so every instance shares one loader; onCreate replaces it each time a
	 * fragment is created.
	 */
	public static ImageLoader imageLoader;
	private static final String KEY_LAYOUT_MANAGER = "layoutManager";
	private static final int SPAN_COUNT = 2;
	
	private ImageView imageViewTopBanner;
	private ViewPager viewPagerAd;
	private Handler handler;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private String selectedEventId;
    private RecyclerView recyclerViewActivityFeed;
    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;
    private ArrayList<LocalVariable_V2.eventMenuObj> eventMenuObjs;
    private Context mContext;

	//for ad feature
	private TextView textViewEmptyAdList;
	private Runnable runnable;
	/**
	 * Static lists shared by all instances of this fragment; attachAdapter and the receiver
	 * replace them with new lists rather than clearing them, and the runnable reads the current
	 * eventAdObjs size on each tick.
	 */
	private static ArrayList<advertisementObj> eventAdObjs = new ArrayList<>();
	private static ArrayList<advertisementObj> topBannerAdObjs = new ArrayList<>();
	/**
	 * Index of the page the runnable will show next; onCreateView resets it to 0 and the touch
	 * handler moves it next to the page the user swiped to.
	 */
	private int item_count;
	/**
	 * X coordinate recorded on ACTION_DOWN and compared against the ACTION_UP position to tell
	 * swipes from taps.
	 */
	private float lastX;
    private ArrayList<advertisementObj> fullScreenAdObjs;
	private ResponseReceiver mResponseReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy with this same context, so
        // both calls must keep using mContext.
        mContext = getActivity().getApplicationContext();
		setHasOptionsMenu(true);
		mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
		Bundle arg = getArguments();
		// The fragment must be created with an arguments bundle holding "eventId"; a null bundle
		// throws here.
		selectedEventId = arg.getString("eventId");
        eventMenuObjs = new ArrayList<>();
        // Keeps only the menu items from the activity's static list whose homePage is exactly "1";
        // any other value, including the string "null", is dropped.
        for(eventMenuObj item: EventDetailActivity.eventMenuObjs){
            if(!item.homePage.equals("null") && item.homePage.equals("1")){
               eventMenuObjs.add(item);
            }
        }

		// Listen for the advertisement request result
		mResponseReceiver = new ResponseReceiver();
		// Must match the action the service broadcasts; onReceive checks the same string again
		// before parsing.
		IntentFilter statusIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_ADVERTISEMENT");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, statusIntentFilter);
		imageLoader = new ImageLoader(mContext.getApplicationContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_advertisement_fragment_v2, container, false);

		item_count = 0;

		textViewEmptyAdList = (TextView) rootView.findViewById(R.id.empty_ad_list_tv);
		textViewEmptyAdList.setText(getString(R.string.select_drawer_to_begin));
		imageViewTopBanner = (ImageView)rootView.findViewById(R.id.ad_list_header);
		viewPagerAd = (ViewPager)rootView.findViewById(R.id.ad_pager);
		// The listener returns false so the ViewPager still handles its own swiping after
		// onTouchEvent has adjusted the auto-advance state.
		viewPagerAd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});

		handler = new Handler();
		// Auto-advances the ad pager every 3000 ms and reposts itself. item_count returns to 0
		// after the last page, so with 3 ads the values set are 0, 1, 2, 0.
		runnable = new Runnable() {
			public void run() {
				viewPagerAd.setCurrentItem(item_count);
				// With an empty list, size() - 1 is -1, so item_count simply stays 0.
				if(item_count >= eventAdObjs.size() - 1) {
					item_count = 0;
				} else {
					item_count++;
				}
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
		// With no saved state, a grid of SPAN_COUNT (2) columns is used.
		if(mCurrentLayoutManagerType == null)
			mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;

		setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

		setupRecycleView();

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        getEventFullPageAd();
	}

	/**
	 * With a network, the result arrives later through ResponseReceiver; without one, cached rows
	 * for the event are shown immediately.
	 */
	void getEventFullPageAd(){
		if (LocalUtil.isNetworkAvailable(mContext)) {
			Intent getAdvertisement = new Intent(mContext, HttpRequestService_v2.class);
			getAdvertisement.setAction("get_advertisement");
			getAdvertisement.putExtra("eventId", selectedEventId);
			mContext.startService(getAdvertisement);
		}else {
			attachAdapter(false);
		}
	}

	void setupRecycleView(){
        // The adapter receives both the filtered home-page items and the activity's full menu
        // list.
        EventAdMenuAdapter adapter = new EventAdMenuAdapter(eventMenuObjs, getActivity(), EventDetailActivity.eventMenuObjs);
        recyclerViewActivityFeed.setAdapter(adapter);
	}

	public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
		int scrollPosition = 0;

		// If a layout manager has already been set, get current scroll position.
		if (recyclerViewActivityFeed.getLayoutManager() != null) {
			// The cast also works for the grid case because GridLayoutManager extends
			// LinearLayoutManager.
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
		recyclerViewActivityFeed.scrollToPosition(scrollPosition);
	}

	@Override
	public void onStart(){
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

		mTracker.setScreenName("AdvertisementFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// The pager has an adapter only after attachAdapter found at least one event ad; removing
		// the runnable first keeps exactly one pending tick from this call.
		if (viewPagerAd.getAdapter() != null) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 3000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate, so broadcasts that arrive while the fragment
		// is paused are still handled.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);

	}

	/**
	 * Walks every row, comparing column 1 with checkID, and returns column 0 of the first match;
	 * an empty cursor or no match gives -1.
	 */
	private int checkAd(Cursor checkCursor, String checkID) {
		if (checkCursor.moveToFirst()) {
			do {
				String id = checkCursor.getString(1);
				if (id.equals(checkID)) {
					return checkCursor.getInt(0);
				}
			} while (checkCursor.moveToNext());
		}
		return -1;
	}

	/**
	 * Uses a different action and extra key from getEventFullPageAd, so the service must recognise
	 * both.
	 */
	private void requestAdvertisement() {
		Intent request = new Intent(mContext, HttpRequestService_v2.class);
		request.setAction("com.quaverix.event.get_event_advertisement");
		request.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
		mContext.startService(request);
	}

	/**
	 * Rebuilds both static lists from the database; when isRequest is true the type "1" rows are
	 * skipped, so eventAdObjs stays empty and the pager is not reset, while the top banner still
	 * loads.
	 */
	private void attachAdapter(boolean isRequest){

		eventAdObjs = new ArrayList<>();
		topBannerAdObjs = new ArrayList<>();
		AdvertisementDBAdapter_v2 adDB = new AdvertisementDBAdapter_v2(mContext);
		adDB.open();

		//event ad

		Cursor adCursor = adDB.getAdRowByEventIdTypeId(selectedEventId, "1");
		if (!isRequest) {
			if (adCursor.moveToFirst()) {
				do {
					String id = adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_ID);
					String imageURL = adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_IMAGE_URL);
					String redirect = adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_WEBSITE);
					String order = adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_ORDER);
					String duration = adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_DURATION);
					String parameter = adCursor.getString(AdvertisementDBAdapter_v2.COL_PARAMETER);

					advertisementObj advObj = new advertisementObj();

					advObj.setId(id);
					advObj.setImageURL(imageURL);
					advObj.setRedirect(redirect);
					advObj.setOrder(order);
					advObj.setDuration(duration);
					advObj.setEventId(selectedEventId);
					advObj.setParameter(parameter);

					eventAdObjs.add(advObj);

				} while (adCursor.moveToNext());
			}
		}
		adCursor.close();

		//top banner ad
		adCursor = adDB.getAdRowByEventIdTypeId(selectedEventId, "4");
		if (adCursor.moveToFirst()) {
			do {
				String id = adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_ID);
				String imageURL = adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_IMAGE_URL);
				String redirect = adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_WEBSITE);
				String order = adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_ORDER);
				String duration = adCursor.getString(AdvertisementDBAdapter_v2.COL_AD_DURATION);
				String parameter = adCursor.getString(AdvertisementDBAdapter_v2.COL_PARAMETER);

				advertisementObj advObj = new advertisementObj();

				advObj.setId(id);
				advObj.setImageURL(imageURL);
				advObj.setRedirect(redirect);
				advObj.setOrder(order);
				advObj.setDuration(duration);
				advObj.setEventId(selectedEventId);
				advObj.setParameter(parameter);

				topBannerAdObjs.add(advObj);

			} while (adCursor.moveToNext());
		}
		adCursor.close();
		adDB.close();

		// When no event ads are stored, the pager keeps whatever adapter it already had and no
		// auto-advance is posted here.
		if(eventAdObjs.size() > 0) {
			// Sorted with CompareOrder(false), while the receiver sorts its lists with
			// CompareOrder(true) before they are stored.
			Collections.sort(eventAdObjs, new advertisementObj.CompareOrder(false));
			EventAdvertisementAdapter eventAdAdapter = new EventAdvertisementAdapter(mContext, eventAdObjs);
			viewPagerAd.setAdapter(eventAdAdapter);
			handler.postDelayed(runnable, 3000);
		}
		if(topBannerAdObjs.size() > 0) {
			Collections.sort(topBannerAdObjs, new advertisementObj.CompareOrder(false));
			// Only the first banner after sorting is displayed.
			imageLoader.DisplayImage(topBannerAdObjs.get(0).imageURL, imageViewTopBanner, 4096, mContext);
		}


	}


	/**
	 * ACTION_DOWN stops auto-advance and records x; ACTION_UP classifies the gesture as a
	 * rightward move, a leftward swipe of more than 300 px, or a tap within the touch slop, then
	 * restarts the 3000 ms advance.
	 */
	public boolean onTouchEvent(MotionEvent touchevent) {
		switch (touchevent.getAction()) {
			// when user first touches the screen we record the x coordinate
			case MotionEvent.ACTION_DOWN: {
				handler.removeCallbacks(runnable);
                lastX = touchevent.getX();
				return true;
			}
			case MotionEvent.ACTION_UP: {
				int item = viewPagerAd.getCurrentItem();
				float currentX = touchevent.getX();
				int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

				//Left to Right
				if (lastX < currentX) {
					// A rightward move aims item_count at the previous page, for example from page
					// 2 the next tick shows page 1.
					if (item == 0) {
						// Already on the first page; auto-advance is posted again before
						// returning.
						handler.postDelayed(runnable, 3000);
						return false;
					} else {
						item_count = item - 1 ;
					}
					//Right to Left
				} else if (lastX - currentX  > 300.0F) {
					if (item == eventAdObjs.size()) {
						return false;
					} else {
						item_count = item + 1;
					}
					//Tap (a move within the touch slop): open the redirect link
				} else if( lastX-currentX == 0 || lastX>currentX && lastX-currentX<touchSlop || lastX<currentX && currentX-lastX<touchSlop) {
					// A tap opens the current ad's redirect in a viewer, unless it is null, empty
					// or the literal "null" that the receiver stores for missing fields.
					String redirectUrl = eventAdObjs.get(item).redirect;
					if(redirectUrl!=null&&!redirectUrl.equals("")&&!redirectUrl.equals("null")) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(redirectUrl));
						startActivity(i);
					}
				}
				handler.postDelayed(runnable, 3000);

				break;
			}


		}
		return false;
	}




    /**
     * The dialog is shown only for a non-empty list, under the fragment tag "confirm delete".
     */
    void startFullScreenAdDialog(ArrayList<advertisementObj> fullScreenAdObjs){
		if (fullScreenAdObjs.size() > 0) {
            FullScreenAdvertisement_v2.newInstance(fullScreenAdObjs)
					.show(getActivity().getSupportFragmentManager(), "confirm delete");

		}
    }

	/**
	 * Deletes every stored row for the event, inserts each received object with its type and
	 * campaign type, then reloads through attachAdapter(false), so the pager and banner show what
	 * was just stored.
	 */
	private void storeBanner(ArrayList<advertisementObj> eventAdObjs){

		AdvertisementDBAdapter_v2 adDB = new AdvertisementDBAdapter_v2(mContext);
		adDB.open();

		adDB.deleteAdByEventId(selectedEventId);

		for (advertisementObj mainObj: eventAdObjs ) {
			adDB.insertAdRow(mainObj.id, mainObj.imageURL, mainObj.redirect, selectedEventId, mainObj.order, mainObj.duration, mainObj.parameter, mainObj.type, mainObj.campaignTypeId);
		}
		adDB.close();

		attachAdapter(false);




	}



	/**
	 * Handles the service's result broadcast: builds ad objects from the JSON, stores the event
	 * and banner ads, and shows the full-screen ones.
	 */
	private class ResponseReceiver extends BroadcastReceiver {

		private ResponseReceiver() {

		}

		// Called when the BroadcastReceiver gets an Intent it's registered to receive
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.quaverix.itbasia.GET_ADVERTISEMENT")){
				String requestResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
				// Both lists are replaced before parsing, so a failed parse still leaves
				// eventAdObjs empty.
				eventAdObjs = new ArrayList<>();
				fullScreenAdObjs = new ArrayList<>();

				try {
					// If the payload or its "result" array fails to parse, nothing is stored and
					// no dialog is shown.
					JSONObject eventAdObj = new JSONObject(requestResult);
					JSONArray result = eventAdObj.getJSONArray("result");

					// An empty result leaves the stored rows and the current pager untouched.
					if (result.length() > 0) {
						fullScreenAdObjs = new ArrayList<>();

						for (int i = 0; i < result.length(); i++) {

							try {

								JSONObject jsonObject = result.getJSONObject(i);
								String campaignType = jsonObject.getString("campaign_type_id");

								try {
									// "parameter" holds a JSON array encoded as a string; each
									// element yields its own ad object, so a campaign with three
									// entries produces three objects sharing one id.
									JSONArray parameterArray = new JSONArray(jsonObject.getString("parameter"));
									for (int j = 0; j < parameterArray.length(); j++) {
										advertisementObj obj = new advertisementObj();
										obj.setId(jsonObject.getString("id"));
										obj.setCampaignTypeId(jsonObject.getString("campaign_type_id"));
										obj.setParameter(jsonObject.getString("parameter"));
										obj.setEventId(jsonObject.getString("event_id"));
										obj.setType(jsonObject.getString("campaign_type_id"));
										// Each field is read on its own, so a missing key only
										// sets that field to the string "null" and keeps the
										// object.
										try{
											JSONObject jsonParameter = parameterArray.getJSONObject(j);
											obj.setRedirect(jsonParameter.getString("redirect"));
										}catch (JSONException e){
											obj.setRedirect("null");
										}

										try{

											JSONObject jsonParameter = parameterArray.getJSONObject(j);
											obj.setImageURL(jsonParameter.getString("url"));
										}catch (JSONException e){
											e.printStackTrace();
											obj.setImageURL("null");
										}
										try{
											JSONObject jsonParameter = parameterArray.getJSONObject(j);
											obj.setDuration(jsonParameter.getString("duration"));
										}catch (JSONException e){
											e.printStackTrace();
											obj.setDuration("null");
										}
										try{
											JSONObject jsonParameter = parameterArray.getJSONObject(j);
											obj.setOrder(jsonParameter.getString("order"));
										}catch (JSONException e){
											e.printStackTrace();
											obj.setOrder("null");
										}
										try{
											JSONObject jsonParameter = parameterArray.getJSONObject(j);
											obj.setOrder(jsonParameter.getString("order"));
										}catch (JSONException e){
											e.printStackTrace();
											obj.setOrder("null");
										}
										// Campaign type "2" goes to the full-screen list, types
										// "1" and "4" go to eventAdObjs, and any other type is
										// dropped.
										if(campaignType.equals("2"))
											fullScreenAdObjs.add(obj);
										else if(campaignType.equals("1")||campaignType.equals("4"))
											eventAdObjs.add(obj);
									}
								} catch (JSONException e) {
									// A parameter string that is not a JSON array skips only this
									// campaign; later entries are still processed.
									e.printStackTrace();
								}

							}catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Collections.sort(fullScreenAdObjs, new advertisementObj.CompareOrder(true));
						Collections.sort(eventAdObjs, new advertisementObj.CompareOrder(true));
						// Only eventAdObjs is persisted; the full-screen ads are shown once in the
						// dialog and not stored.
						storeBanner(eventAdObjs);
						startFullScreenAdDialog(fullScreenAdObjs);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
    private void onRefreshComplete(){

    }
}
