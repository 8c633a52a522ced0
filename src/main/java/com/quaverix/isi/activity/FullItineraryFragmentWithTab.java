/*
 * Shows an attendee's full itinerary as one tab per start date, built from itinerary rows kept in
 * the local database. onCreate reads the event and attendee ids from the arguments and registers
 * one local broadcast receiver for two actions. attachAdapter turns the purchased agendas into
 * session or agenda entries, groups them by date into the static itineraryList map and gives the
 * pager one MyItineraryFragment per date. The refresh button asks HttpRequestService for the list.
 * The receiver stores the reply, and a STORE_AGENDA_LIST_INFO broadcast rebuilds the tabs. A
 * spinner in the action bar swaps this fragment for MyItineraryFragmentWithTab.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.ItineraryDBAdapter;
import com.quaverix.isi.storage.MyItineraryDBAdapter;
import com.quaverix.isi.view.CustomViewPager;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullItineraryFragmentWithTab extends Fragment{
	
	Context mContext;
	private Tracker mTracker;
	CircularProgressView circularProgressView;
	TextView emptyTextView;
	private String selectedEventId;
	private String selectedAtendeeId;
	private ResponseReceiver mResponseReceiver;
	DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    CustomViewPager viewPager;
    TabLayout tabLayout;
    List<String> itineraryDateList = new ArrayList<String>();
    /**
     * Date key (first ten characters of an entry's start time) to that date's entries. It is
     * public and static, so it outlives this instance. Each build puts or replaces the lists for
     * the dates it finds and removes no keys.
     */
    public static HashMap<String, ArrayList<LocalVariable.fullItineraryObj>>itineraryList = new HashMap<String, ArrayList<LocalVariable.fullItineraryObj>>();
    /**
     * Flat list of every entry from the last build. attachAdapter replaces it with a new list at
     * the start of each call.
     */
    private static ArrayList<LocalVariable.fullItineraryObj>fullItineraryObj;
	/**
	 * Type name and id pairs that are stored in each entry and, together with the item id, used to
	 * look up rows in the My Itinerary table.
	 */
	String agendaType = "Agenda", agendaTypeId = "7";
    String sessionType = "Session", sessionTypeId = "2";
    static MyItineraryFragmentWithTabAdapter adapter;
    /**
     * Set in onCreate to true when the event's disabled modules include "Real Time Q&A".
     */
    public static boolean isLiveQuestionDisable;
    /**
     * Static reference to the refresh button of the current view. onDestroyView sets it to null
     * when it still points at this fragment's button.
     */
    public static ActionButton actionButtonRefresh;
    private Spinner menuSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Set by a touch on the spinner, so that only selections the user makes lead to navigation,
     * not the setSelection call made while the menu is built.
     */
    private boolean userSelect = false;
    /**
     * Spinner position selected when the menu is created. It indexes the itinerary_menu_array
     * resource.
     */
    private final int menuSelectedPos = 1;
    private final String myItinerary = "my itinerary";
    /**
     * Read only in onCreateOptionsMenu. When true, no menu is inflated.
     */
    private boolean isDisable = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The application context is kept and used for the broadcast manager, the database
		// adapters and starting services.
		mContext = getActivity().getApplicationContext();
		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
		
		// A bundle of arguments is required here: getArguments() returning null would make the
		// next line throw.
		Bundle extras = getArguments();
		selectedEventId = extras.getString("com.quaverix.event.selectedEventId");
		selectedAtendeeId = extras.getString("com.quaverix.event.selectedAttendeeId");
		
		IntentFilter statusIntentFilter = new IntentFilter(
				"com.quaverix.itbasia.GETITINERARY_FULL_LIST");
		IntentFilter statusIntentFilter2 = new IntentFilter(
				"com.quaverix.itbasia.STORE_AGENDA_LIST_INFO");

		// One receiver handles both actions. It is registered here and removed in onDestroy, so it
		// stays active across view re-creation while the fragment exists.
		mResponseReceiver = new ResponseReceiver();
		// Registers the response receiver for both actions
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mResponseReceiver, statusIntentFilter);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mResponseReceiver, statusIntentFilter2);
		
		isLiveQuestionDisable = checkIsLiveQuestionDisable(selectedEventId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View itineraryView = inflater.inflate(R.layout.full_itinerary_fragment_with_tab, container, false);
		// The drawer views come from the hosting activity, which must contain drawer_layout and
		// left_drawer. onPrepareOptionsMenu uses them.
		mDrawerLayout = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView)getActivity().findViewById(R.id.left_drawer);
		tabLayout = (TabLayout)itineraryView.findViewById(R.id.full_itinerary_fragment_tab_layout);
		viewPager = (CustomViewPager)itineraryView.findViewById(R.id.full_itinerary_fragment_view_pager);
        circularProgressView = (CircularProgressView)itineraryView.findViewById(R.id.full_itinerary_with_tab_progress_view);
        emptyTextView = (TextView) itineraryView.findViewById(R.id.empty_full_itinerary_with_tab_list_tv);
        actionButtonRefresh = (ActionButton)itineraryView.findViewById(R.id.full_itinerary_with_tab_action_button);
		// The views are looked up first because setupUI and attachAdapter both use them.
		setupUI();
		// With true, an empty table ends the build early and shows a no-network toast when
		// offline. The pager then stays without an adapter.
		attachAdapter(true);
		// The date list is non-empty only if the build produced dated entries. The saved tab index
		// is clamped: a saved index of 5 with 3 tabs becomes 0 before it is selected.
		if(viewPager!=null && itineraryDateList.size()>0){
			tabLayout.setupWithViewPager(viewPager);
			if(LocalVariable.selectedFullItineraryTab >= tabLayout.getTabCount())
				LocalVariable.selectedFullItineraryTab = 0;
			tabLayout.getTabAt(LocalVariable.selectedFullItineraryTab).select();
		}
		return itineraryView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mTracker.setScreenName("FullItineraryFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the two registrations in onCreate. Both go through the same receiver instance.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
	}

	@Override
	public void onDestroyView() {
		// The static reference is dropped with this view so the old view tree is not kept.
		if (getView() != null && actionButtonRefresh == getView().findViewById(R.id.full_itinerary_with_tab_action_button))
			actionButtonRefresh = null;
		super.onDestroyView();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The view pager is null until onCreateView has run. Once it exists, each time the
		// fragment becomes visible the tabs are rebuilt from the database without the toast.
		if (isVisibleToUser && viewPager != null) {
			attachAdapter(false);
		}
	}
	
	@Override 
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(!isDisable){
	        inflater.inflate(R.menu.menu_itinerary, menu);
	        
	    	MenuItem item = menu.findItem(R.id.action_itinerary_spinner);
	    	menuSpinner = (Spinner) MenuItemCompat.getActionView(item);	    	
	    	
	    	// The adapter forces white text. Drop-down rows use the event theme colour unless that
	    	// value is the string "null", in which case they fall back to forest_green.
	    	spinnerAdapter = new ArrayAdapter<String>(getActivity(),
			        android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.itinerary_menu_array)) {
	    		
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View v = super.getView(position, convertView, parent);
	           	((TextView) v).setTextColor(Color.WHITE);
	            return v;
	        }
	
	        @Override
	        public View getDropDownView(int position, View convertView, ViewGroup parent) {
	            View v = super.getDropDownView(position, convertView, parent);
	            if(!EventDetailActivity.themeColor.equals("null")){
					v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
				}else{
					v.setBackgroundColor(getResources().getColor(R.color.forest_green));
				}
	            
	           	((TextView) v).setTextColor(Color.WHITE);
	            return v;
	        }
	    };    	
	    	
	    	menuSpinner.setAdapter(spinnerAdapter);
	    	// Returns false so the spinner still handles the touch itself. The flag only records
	    	// that a user interaction started.
	    	menuSpinner.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	userSelect = true;
			    	return false;
			    }
			});
	    	
	    	menuSpinner.setOnItemSelectedListener(
				    new AdapterView.OnItemSelectedListener() {
				        @Override
				        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {	
				        	// The selection made by setSelection below arrives here with
				        	// userSelect false and is ignored. A user choice is compared by its
				        	// label text with "my itinerary".
				        	if(userSelect){
					        	if(parentView.getSelectedItem().toString().equals(myItinerary)){
						        	// Replaces this fragment in the activity's container and
						        	// passes on the same event and attendee ids under the same
						        	// argument keys.
						        	Fragment fragment = new MyItineraryFragmentWithTab();
						            Bundle args = new Bundle();
						            args.putString("com.quaverix.event.selectedEventId", selectedEventId);
						            args.putString("com.quaverix.event.selectedAttendeeId", selectedAtendeeId);
						            fragment.setArguments(args);
						            getActivity().getSupportFragmentManager().beginTransaction()
							                   .replace(R.id.event_detail_fragment_container, fragment).commit();
					        	}
				        	// Cleared after each handled selection, so the next selection needs
				        	// another touch.
				        	userSelect = false;
				        	}
				        }
				
				        @Override
				        public void onNothingSelected(AdapterView<?> parentView) {
				        }
				    });
	    	
	    	menuSpinner.setSelection(menuSelectedPos);
        }
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all item clicks are consumed here.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The result of isDrawerOpen is not used, and the menu is left unchanged.
        mDrawerLayout.isDrawerOpen(mDrawerList);
    }
    
	void setupUI(){
		// Each page change stores the tab index in LocalVariable.selectedFullItineraryTab, which
		// onCreateView reads to reselect the same tab after the view is re-created.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				LocalVariable.selectedFullItineraryTab = pos;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		
		// forest_green is set first and is replaced by the event theme colour unless that value is
		// the string "null".
		circularProgressView.setColor(mContext.getResources().getColor(R.color.forest_green));
		if(!EventDetailActivity.themeColor.equals("null")){
			circularProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
		}
		
		emptyTextView.setText(getString(R.string.empty_itinerary_agenda_list));
		actionButtonRefresh.setButtonColor(getResources().getColor(R.color.fab_material_cyan_500));
		actionButtonRefresh.setButtonColorPressed(getResources().getColor(R.color.fab_material_cyan_900));
		actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.refresh));
		actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
		    	requestItinerary();
			}
		});
		actionButtonRefresh.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
		actionButtonRefresh.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
	}
	
	private void requestItinerary() {
		// Hides the empty message and starts the spinner before the request. ResponseReceiver
		// handles GETITINERARY_FULL_LIST broadcasts and hides the spinner again on failure or when
		// no row matches.
		emptyTextView.setVisibility(View.GONE);
		Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);
		mServiceIntent.setAction("com.quaverix.event.get_itinerary_full_list");
		mServiceIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAtendeeId);
		mContext.startService(mServiceIntent);

		circularProgressView.startAnimation();
	}
	
	/**
	 * The result goes to StorageService through the static LocalVariable.itineraryInfo rather than
	 * the intent, so the field must be set before the service reads it. Only the attendee id
	 * travels as an extra.
	 */
	private void storeItinerary(String result) {
		Intent mServiceIntent = new Intent(mContext, StorageService.class);
		mServiceIntent.setAction("com.quaverix.event.storeItineraryInfo");
		LocalVariable.itineraryInfo = result;
		mServiceIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAtendeeId);
		mContext.startService(mServiceIntent);
	}
	
	/**
	 * isDisplayToast is true only on the first build from onCreateView. Rebuilds from visibility
	 * changes and store broadcasts pass false, so an empty table then runs through to the empty
	 * message.
	 */
	private void attachAdapter(boolean isDisplayToast){		
		fullItineraryObj = new ArrayList<LocalVariable.fullItineraryObj>();
		
		Context context = mContext;
		ItineraryDBAdapter adapter = new ItineraryDBAdapter(context);
		adapter.open();
		Cursor cursor = adapter.getItineraryByAttendeeId(selectedAtendeeId);
		
		// On this early return, the progress view and the empty message keep their current
		// visibility.
		if(cursor.getCount() == 0 && isDisplayToast){
			if(!LocalUtil.isNetworkAvailable(mContext)){
				onRefreshComplete();
				Toast.makeText(mContext,getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
			cursor.close();
			adapter.close();
			return;		
		}
		
		if (cursor.moveToFirst()) {
			do {
				// Column 4 of each itinerary row holds the agenda list as a JSON array string.
				String agendaList = cursor.getString(4);
				try {
					JSONArray agendas = new JSONArray(agendaList);
					for (int i = 0; i < agendas.length(); i++) {
						try {
							String isPurchased = agendas.getJSONObject(i).getString("is_purchased");
							final String agenda_title = agendas.getJSONObject(i).getString("agenda_title");
							final String agendaId = agendas.getJSONObject(i).getString("agenda_id");
							final String agenda_start_date_time = agendas.getJSONObject(i).getString("agenda_start_date_time");
							final String agenda_end_date_time = agendas.getJSONObject(i).getString("agenda_end_date_time");
							final String agendVenue = agendas.getJSONObject(i).getString("agenda_venue");
							
							// Only the exact string "true" counts as purchased. Any agenda not
							// purchased adds no entry at all.
							boolean isPurchaseBoolean = isPurchased.equals("true") ? true : false;
							
							if(isPurchaseBoolean){
								try{
									// Each session becomes its own entry with the agenda title as
									// its parent title. An agenda with an empty sessions array
									// becomes a single entry of agenda type whose parent title is
									// "null".
									JSONArray sessions = agendas.getJSONObject(i).getJSONArray("agenda_sessions");
									if(sessions.length()>0){
										for (int j = 0; j < sessions.length(); j++) {
											String sessionId = "";
											String sessionTitle = "";
											String sessionStartDate = "";
											String sessionEndDate = "";
											
											sessionId = sessions.getJSONObject(j).getString("id");
											sessionTitle = sessions.getJSONObject(j).getString("title");
											sessionStartDate = sessions.getJSONObject(j).getString("start_date_time");
											sessionEndDate = sessions.getJSONObject(j).getString("end_date_time");
	
											// Opens and closes the My Itinerary table once per
											// session, so a large itinerary causes many short
											// database sessions.
											boolean isaddedToMyItinerary = checkIsAddedToMyItinerary(selectedAtendeeId,sessionId, sessionTypeId);
											
											fullItineraryObj.add(new LocalVariable.fullItineraryObj(sessionId, sessionType, sessionTypeId,
													sessionTitle,agenda_title, sessionStartDate, sessionEndDate, isaddedToMyItinerary, isPurchased, agendVenue));									
										}
									}else {
										boolean isaddedToMyItinerary = checkIsAddedToMyItinerary(selectedAtendeeId, agendaId, agendaTypeId);
										fullItineraryObj.add(new LocalVariable.fullItineraryObj(agendaId, agendaType, agendaTypeId,agenda_title,"null", agenda_start_date_time, agenda_end_date_time, isaddedToMyItinerary, isPurchased, agendVenue));
									}
								} catch (JSONException e) {
									// No usable sessions: the agenda itself becomes the entry
									boolean isaddedToMyItinerary = checkIsAddedToMyItinerary(selectedAtendeeId, agendaId, agendaTypeId);
									fullItineraryObj.add(new LocalVariable.fullItineraryObj(agendaId, agendaType, agendaTypeId,agenda_title,"null", agenda_start_date_time, agenda_end_date_time, isaddedToMyItinerary, isPurchased, agendVenue));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			} while (cursor.moveToNext());
		}	
		
		if(fullItineraryObj.size()>0){
			// The entries are sorted before the dates are collected, so both the tab order and
			// each day's list follow the comparator's order.
			Collections.sort(fullItineraryObj, new LocalVariable.fullItineraryObj.CompareFullItineraryTime(true));
			itineraryDateList.clear();
			for(int j=0; j<fullItineraryObj.size(); j++){
				// Entries whose start time is the string "null" get no date and appear in no tab.
				// Five entries whose first ten characters take two distinct values produce two
				// tabs.
				if(!fullItineraryObj.get(j).itemStartTime.equals("null")){
					String dateStr = fullItineraryObj.get(j).itemStartTime.substring(0,10);
					// itineraryDateList is rebuilt on every build; the contains check keeps each
					// date once.
					if(!itineraryDateList.contains(dateStr)){
						itineraryDateList.add(dateStr);
					}
				}
				
			}
		
			// Each date scans the full entry list, so the work grows as dates times entries. For
			// example, 3 dates and 40 entries take 120 checks.
			for(int j=0; j<itineraryDateList.size(); j++){			
				ArrayList<LocalVariable.fullItineraryObj>fulllist = new ArrayList<LocalVariable.fullItineraryObj>();
				for(int i=0; i<fullItineraryObj.size(); i++){
					if(fullItineraryObj.get(i).itemStartTime.equals("null"))
						continue;
					String dateStr = fullItineraryObj.get(i).itemStartTime.substring(0,10);
					if(itineraryDateList.get(j).equals(dateStr))
						fulllist.add(fullItineraryObj.get(i));
				}
				// A list built here replaces the list stored for the same date by an earlier
				// build.
				itineraryList.put(itineraryDateList.get(j), fulllist);
			}
			emptyTextView.setVisibility(View.GONE);
			setupViewPager();
		}else{
			emptyTextView.setVisibility(View.VISIBLE);
		}
		// Hidden in both branches, since the table has been read whether or not any entries came
		// out of it.
		circularProgressView.setVisibility(View.GONE);
		
		cursor.close();
		adapter.close();
	}
	
	/**
	 * Returns true when at least one My Itinerary row matches the attendee, item id and type id.
	 * The adapter is opened and closed within the call.
	 */
	boolean checkIsAddedToMyItinerary(String attendee_id, final String id, final String type){
		boolean isExist = false;
		MyItineraryDBAdapter itineraryadapter = new MyItineraryDBAdapter(mContext);
		itineraryadapter.open();
		Cursor itineraryCursor = itineraryadapter.getMyItineraryRowByItem(attendee_id, id, type);
		if(itineraryCursor.getCount()>0)
			isExist = true;
		itineraryCursor.close();
		itineraryadapter.close();
		return isExist;
	}
	
	private void setupViewPager(){
        // A new pager adapter replaces the static one on every build, with one MyItineraryFragment
        // per date in the order of the date list.
        adapter = new MyItineraryFragmentWithTabAdapter(getChildFragmentManager(),
        		mContext, selectedEventId, selectedAtendeeId);
        for(int i =0; i<itineraryDateList.size(); i++){
        	adapter.addFrag(new MyItineraryFragment(), itineraryDateList.get(i), "fullitineraryFragment");
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
	
	/**
	 * Column 3 of each disabled-module row is the module name. The loop stops at the first "Real
	 * Time Q&A" match, and an empty cursor returns false.
	 */
	private boolean checkIsLiveQuestionDisable(final String eventId) {
		boolean isExist = false;
		EventDBAdapter dbAdapter = new EventDBAdapter(mContext);
		dbAdapter.open();
		Cursor disableModulesCursor = dbAdapter.getDisableModuleRowByEventId(eventId);
		
		if (disableModulesCursor.moveToFirst()) {
			do {
				String module_name = disableModulesCursor.getString(3);
				if(module_name.equals("Real Time Q&A")){
					isExist = true;
					break;
				}
			} while (disableModulesCursor.moveToNext());
		}
		
		disableModulesCursor.close();
		dbAdapter.close();
		return isExist;
	}
	
	/**
	 * As with storeItinerary, the data goes through the static LocalVariable.agendaListInfo, and
	 * only the event id is put on the intent.
	 */
	private void storeAgendaList(String result) {
		Intent mServiceIntent = new Intent(mContext, StorageService.class);
		mServiceIntent.setAction("com.quaverix.event.storeAgendaListInfo");
		LocalVariable.agendaListInfo = result;
		mServiceIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
		mContext.startService(mServiceIntent);
	}
	
	private void onRefreshComplete() {
		
	}
	// Broadcast receiver for receiving status updates from the IntentService
		private class ResponseReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The server reply arrives as a JSON string in the LOGIN_RESULT extra. An empty
				// data object, a parse error or no stored row for the itinerary id all end by
				// hiding the spinner and showing the empty message.
				if (intent.getAction().equals(
						"com.quaverix.itbasia.GETITINERARY_FULL_LIST")) {
					String result = intent
							.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject dataObj = jsonObject.getJSONObject("data");
						if (dataObj.length() > 0) {
							String event_attendee_itinerary_id = dataObj.getString("event_attendee_itinerary_id");
							String full_agenda_list = dataObj.getJSONArray("full_agenda_list").toString();
							// The agenda list is handed to StorageService first, and the
							// attendee's stored row is then updated directly through the database
							// adapter.
							storeAgendaList(full_agenda_list);
							ItineraryDBAdapter itineraryAdapter = new ItineraryDBAdapter(mContext);
				        	itineraryAdapter.open();
				        	Cursor cursor = itineraryAdapter.getItineraryByAttendeeId(selectedAtendeeId);
				        	// StorageService.checkItinerary returns the matching row position for
				        	// the itinerary id, or -1 when none matches. In the update branch the
				        	// spinner keeps running until a rebuild hides it.
				        	long lastPos = StorageService.checkItinerary(cursor, event_attendee_itinerary_id);
				        	cursor.close();
				        	if(lastPos!=(-1)){
				        		itineraryAdapter.updateItineraryFullList(lastPos, full_agenda_list);
				        		itineraryAdapter.close();
				        	}else{
				        		itineraryAdapter.close();
				        		onRefreshComplete();
								circularProgressView.setVisibility(View.GONE);
								emptyTextView.setVisibility(View.VISIBLE);
				        	}
						} else {
							onRefreshComplete();
							circularProgressView.setVisibility(View.GONE);
							emptyTextView.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onRefreshComplete();
						circularProgressView.setVisibility(View.GONE);
						emptyTextView.setVisibility(View.VISIBLE);
					}

				}else if (intent.getAction().equals("com.quaverix.itbasia.STORE_AGENDA_LIST_INFO")) {
					intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");		        	
		        	// Rebuilds the tabs from the database without the offline toast, which also
		        	// hides the spinner.
		        	attachAdapter(false);
				}
			}
		}

}
