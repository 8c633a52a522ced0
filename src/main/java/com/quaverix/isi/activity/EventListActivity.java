/*
 * Shows the locally stored events in a swipe-to-refresh RecyclerView, filters them by title as the
 * user types in the action-bar search, and handles logout and barcode scanning from the options
 * menu. onCreate opens the event database, which stays open until onDestroy closes it. setAdapter
 * reads every row into eventObjs, sorts them and scrolls to the first event whose end time has not
 * yet passed. The live search filter reads eventObjs, so setAdapter must have run before any query
 * arrives. Logout empties stored credentials, caches, each local table and several folders, then
 * hands over to the login screen.
 */
package com.quaverix.isi.activity;

import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.BeaconsReceiver;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.AbstractDBAdapter;
import com.quaverix.isi.storage.ActivityFeedMiceDBAdapter;
import com.quaverix.isi.storage.ActivityFeedSocialMediaDBAdapter;
import com.quaverix.isi.storage.AdvertisementDBAdapter;
import com.quaverix.isi.storage.AgendaDBAdapter;
import com.quaverix.isi.storage.BoothDBAdapter;
import com.quaverix.isi.storage.BusinessMatchingDBAdapter;
import com.quaverix.isi.storage.CalendarDBAdapter;
import com.quaverix.isi.storage.CertificateDBAdapter;
import com.quaverix.isi.storage.ContactDBAdapter;
import com.quaverix.isi.storage.EventContactDBAdapter;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.EventInfoDBAdapter;
import com.quaverix.isi.storage.EventMessageDBAdapter;
import com.quaverix.isi.storage.EventReplacementMenuDBAdapter;
import com.quaverix.isi.storage.EventSponsorDBAdapter;
import com.quaverix.isi.storage.ExhibitorDBAdapter;
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.FloorPlanDBAdapter;
import com.quaverix.isi.storage.IBeaconsDBAdapter;
import com.quaverix.isi.storage.ItineraryDBAdapter;
import com.quaverix.isi.storage.ItineraryDBAdapter2;
import com.quaverix.isi.storage.MatchAttendeeDBAdapter;
import com.quaverix.isi.storage.MyItineraryDBAdapter;
import com.quaverix.isi.storage.PollingDBAdapter;
import com.quaverix.isi.storage.RatingNoteDBAdapter;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.storage.SpeakerDBAdapter;
import com.quaverix.isi.util.FileCache;
import com.quaverix.isi.util.MemoryCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * list all events
 */
public class EventListActivity extends BaseActivity implements SearchView.OnQueryTextListener{

    /**
     * Chooses the list layout. onCreate reads it back from the saved state under
     * KEY_LAYOUT_MANAGER and falls back to linear when nothing is found.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used only when the grid layout is chosen.
     */
    private final int SPAN_COUNT = 2;

    /**
     * Request code that ties the scanner launched from the menu to its result in onActivityResult.
     */
    static final int scanBarcodeIntent = 0;

    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;

    public RecyclerView mRecyclerView;
    protected EventAdapter mAdapter;
    protected SwipeRefreshLayout swipeRefreshLayout;

    private Context mContext;

    EventDBAdapter eventDB;
    /**
     * The full, sorted list built by setAdapter. The search filter always starts from this list,
     * never from the filtered one, so deleting query text brings hidden events back.
     */
    public List<LocalVariable.eventObj> eventObjs;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        // Must come before setAdapter below, which reads from this adapter.
        openEventDB();
        // Application context used for toasts and for the profile image checks in deleteFile.
        mContext = getApplicationContext();

        //analytics
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

        mRecyclerView = (RecyclerView) findViewById(R.id.event_recycle_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.event_swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green,
                R.color.blue, R.color.orange);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh only rebuilds the list from the local database, gated on network
                // availability. Without a network the spinner is stopped at once, otherwise it
                // would keep spinning because setAdapter never runs.
                if (LocalUtil.isNetworkAvailable(getBaseContext())) {
                    setAdapter();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Temporary value; setRecyclerViewLayoutManager below replaces it with a fresh manager of
        // the chosen type.
        mLayoutManager = new LinearLayoutManager(this);

        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Covers both a first launch and saved state that holds no layout entry.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        setAdapter();

        // Handles a search intent that started this activity; later ones arrive through
        // onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is handled but not stored with setIntent, so getIntent still returns the
        // one that first started the activity.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // A submitted search only echoes the query in a toast; the list itself is filtered
            // live in onQueryTextChange.
            Toast.makeText(mContext, query, Toast.LENGTH_SHORT).show();
        }
    }

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Keeps the user's place when switching layouts: the first fully visible item of the old
        // manager, or 0 when none is set yet. The cast also works for the grid, since
        // GridLayoutManager extends LinearLayoutManager.
        int scrollPosition = 0;
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getBaseContext(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getBaseContext());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getBaseContext());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item's action view; this activity is set as its listener so each keystroke
        // reaches onQueryTextChange.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search_event));
        // Assumes current activity is the searchable activity
        searchView.setOnQueryTextListener(this);
        // Uses the searchable configuration declared for this component, so a submitted query is
        // sent back here as an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        //filter the View/Data
        final List<LocalVariable.eventObj> filteredModelList = filter(eventObjs, newText);
        // Hands the filtered list to the adapter and jumps to the top so the first match is
        // visible.
        mAdapter.animateTo(filteredModelList);
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling, which sends the
        // ACTION_SEARCH intent that handleIntent receives.
        return false;
    }

    /**
     * Case-insensitive substring match on the title only; an empty query keeps every event.
     * Example: query "SUM" becomes "sum" and matches the title "Annual Summit", lowered to "annual
     * summit".
     */
    private List<LocalVariable.eventObj> filter(List<LocalVariable.eventObj> models, String query) {
        query = query.toLowerCase();
        final List<LocalVariable.eventObj> filteredModelList = new ArrayList<>();
        for (LocalVariable.eventObj model : models) {
            final String text = model.eventTitle.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logout clears stored data and files first, then opens the login screen and finishes, so
        // Back cannot return to this list.
        if (id == R.id.action_logout) {
            clearAllInformation(getApplicationContext());

            //delete external storage contact
            File contactFile = new File(Environment.getExternalStorageDirectory(), "QuaverixList");
            // The external folder of saved contacts, removed recursively together with its
            // contents.
            deleteFile(contactFile);
            //delete image
            File imageFile = getExternalFilesDir(null);
            // The app's external files directory; all its contents are removed recursively.
            deleteFile(imageFile);
            //delete barcode
            File barcodeFile = new File(Environment.getExternalStorageDirectory() + File.separator + "QuaveRix");
            deleteFile(barcodeFile);

            Toast.makeText(getBaseContext(), "Logout", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_start_scanner) {
            Intent barcodeIntent = new Intent(mContext, ScanBarCodeActivity.class);
            // The outcome comes back to onActivityResult under this request code.
            startActivityForResult(barcodeIntent,scanBarcodeIntent);
        }

        // Both handled items still fall through to the superclass, which returns its own result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view hit on every resume, including when returning from another screen.
        mTracker.setScreenName(EventListActivity.class.getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database opened in onCreate.
        closeEventDB();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this activity.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent intent) {
        switch(requestCode){
            case scanBarcodeIntent:
                // A scan counts only when the scanner reports CommonStatusCodes.SUCCESS and
                // returns an intent carrying a "barcode" extra.
                if(resultCode == CommonStatusCodes.SUCCESS){
                    if(intent != null){
                        Barcode barcode = intent.getParcelableExtra("barcode");
                        try {
                            // The URL constructor acts as the check: a value with a known protocol
                            // such as http opens in a viewer through ACTION_VIEW. A plain code
                            // such as "ABC123" throws MalformedURLException and is shown in a
                            // toast.
                            URL newUrl = new URL(barcode.displayValue);
                            Intent camera = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl.toString()));
                            startActivity(camera);
                        } catch (MalformedURLException e) {
                            Toast.makeText(mContext, barcode.displayValue, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                //For others Intents call super
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * One adapter serves the whole life of the activity; setAdapter reads through it and
     * closeEventDB releases it.
     */
    private void openEventDB(){
        this.eventDB = new EventDBAdapter(this);
        this.eventDB.open();
    }
    private void closeEventDB(){
        this.eventDB.close();
    }

    /**
     * Stops the refresh spinner; called after each reload and when there is no network.
     */
    private void onRefreshComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }
    /**
     * Rebuilds eventObjs and installs a new adapter each time, so after a refresh the list again
     * shows every event rather than the current filter.
     */
    private void setAdapter() {
        eventObjs = new ArrayList<>();

        Cursor events = this.eventDB.getAllRows();
        if (events.moveToFirst()) {
            do {
                // Columns are read by fixed index, so these numbers must match the event table's
                // column order; a schema change that shifts columns changes these fields without
                // any error.
                String date = events.getString(4);
                // The start and end labels are prefixed to the raw times. getScrollPos strips the
                // end label by its length before parsing, so the label and the stored time format
                // must stay in step.
                String startTime = getResources().getString(R.string.event_list_start_time) +events.getString(6);
                String endTime = getResources().getString(R.string.event_list_end_time)+events.getString(7);
                String eventTitle = events.getString(1);


                String eventNumber = events.getString(8);
                String eventDescription = events.getString(5);
                String eventID = events.getString(9);
                String eventType = events.getString(18);
                String newSpeciality = events.getString(11);
                String franchise = events.getString(12);
                String deliveryChannel = events.getString(13);
                String timezone = events.getString(20);
                String eventPartner = events.getString(21);
                String isHeader = events.getString(10);
                String groupNumber = events.getString(28);
                String timestamp = events.getString(27);
                String eventLogo = events.getString(29);
                String eventImage = events.getString(30);
                String eventSplashImage = events.getString(31);

                LocalVariable.eventObj eObj = new LocalVariable.eventObj(date, startTime, endTime,
                        eventTitle, eventNumber, eventDescription,
                        eventID, eventType, newSpeciality, franchise,
                        deliveryChannel, timezone, eventPartner, isHeader,
                        groupNumber, timestamp, eventLogo, eventImage, eventSplashImage);
                eventObjs.add(eObj);
            } while (events.moveToNext());
        }

        // Sorted before the adapter is built, so the index found by getScrollPos points at the
        // same row on screen.
        Collections.sort(eventObjs, new LocalVariable.eventObj.CompareTimeStamp(true));

        mAdapter = new EventAdapter(eventObjs);
        mRecyclerView.setAdapter(mAdapter);

        // Starts the view at the first event that has not yet ended.
        mRecyclerView.scrollToPosition(getScrollPos());
        // Closed only after every row has been copied out.
        events.close();
        onRefreshComplete();
    }

    /**
     * Parses a time string in the "yyyy-MM-dd hh:mm:ss" pattern. When parsing fails, the current
     * time that date was set to beforehand is returned.
     */
    private Date convertStringToDate(String dateInString) {
        Date date = new Date();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        try {
            date = simpleDateFormat.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Runs only on Android 4.3 and later with a Bluetooth adapter present. When Bluetooth is off,
     * it shows a dialog offering to switch it on.
     */
    private void checkBluetoothStatus(){
        //check bluetooth service
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (mBluetoothAdapter.isEnabled()) {
                Intent estimoteService = BeaconsReceiver.estimoteServiceIntent;
            } else {
                //turn on bluetooth
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Not cancelable, so the user must pick one of the two buttons.
                builder.setCancelable(false)
                        .setMessage(R.string.start_bluetooth)
                        .setPositiveButton(R.string.start_bluetooth_positive_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Switches the adapter on directly, without the system's own
                                // prompt.
                                mBluetoothAdapter.enable();
                            }
                        })
                        .setNegativeButton(R.string.start_bluetooth_negative_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_start_bluetooth), Toast.LENGTH_SHORT).show();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Linear scan that returns the index of the first event whose end time is at or after now.
     * With the time now at 10:00 and events ending at 09:00 and 11:00, it returns 1. It returns 0
     * when every event has ended or the list is empty.
     */
    private int getScrollPos(){
        Date now = Calendar.getInstance().getTime();
        long dateMilliseconds = now.getTime();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for(int i=0; i<eventObjs.size(); i++) {
            // Drops the end label prefixed in setAdapter, leaving the bare time string for the
            // "yyyy-MM-dd HH:mm:ss" pattern.
            String formatedDate_ = eventObjs.get(i).eventEndTime
                    .substring(getResources().getString(R.string.event_list_end_time).length());
            Date date_ = new Date();
            try {
                // On a parse failure date_ keeps the time of its creation, which is no earlier
                // than now, so such an event is treated as not yet ended.
                date_ = formatter.parse(formatedDate_);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long endDateMilliseconds = date_.getTime();

            if(dateMilliseconds <= endDateMilliseconds){
                return i;
            }
        }

        return 0;
    }

    /**
     * The three credential entries are overwritten with empty strings rather than removed; each
     * uses the same string resource as both preference file name and key. Then the caches and
     * every listed table are emptied, each adapter opened, cleared and closed in turn.
     */
    private void clearAllInformation(Context context){
        //clear user name
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.quaverix_com_miceapp_username), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getString(R.string.quaverix_com_miceapp_username), "");
        editor.apply();

        //clear password
        preferences = getApplicationContext().getSharedPreferences(getString(R.string.quaverix_com_miceapp_password), MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString(getString(R.string.quaverix_com_miceapp_password), "");
        editor.apply();

        //clear badge code
        preferences = getApplicationContext().getSharedPreferences(getString(R.string.quaverix_com_miceapp_badge_code), MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString(getString(R.string.quaverix_com_miceapp_badge_code), "");
        editor.apply();
        //clear the cache
        MemoryCache memoryCache = new MemoryCache();
        memoryCache.clear();
        FileCache fileCache = new FileCache(getApplicationContext());
        fileCache.clear();
        //clear SQL
        ItineraryDBAdapter itineraryDB = new ItineraryDBAdapter(context);
        itineraryDB.open();
        itineraryDB.deleteAllItem();
        itineraryDB.close();

        BusinessMatchingDBAdapter businessMatchingDB = new BusinessMatchingDBAdapter(context);
        businessMatchingDB.open();
        businessMatchingDB.deleteAllItem();
        businessMatchingDB.close();

        MyItineraryDBAdapter myItineraryDB = new MyItineraryDBAdapter(context);
        myItineraryDB.open();
        myItineraryDB.deleteAllItem();
        myItineraryDB.close();

        PollingDBAdapter pollingDB = new PollingDBAdapter(context);
        pollingDB.open();
        pollingDB.deleteAllItem();
        pollingDB.close();


        AdvertisementDBAdapter advertisementDB = new AdvertisementDBAdapter(context);
        advertisementDB.open();
        advertisementDB.deleteAllItem();
        advertisementDB.close();

        AgendaDBAdapter agendaDB = new AgendaDBAdapter(context);
        agendaDB.open();
        agendaDB.deleteAllItem();
        agendaDB.close();

        BoothDBAdapter boothDB = new BoothDBAdapter(context);
        boothDB.open();
        boothDB.deleteAllItem();
        boothDB.close();

        CalendarDBAdapter calendarDB = new CalendarDBAdapter(context);
        calendarDB.open();
        calendarDB.deleteAllItem();
        calendarDB.close();

        ContactDBAdapter contactDB = new ContactDBAdapter(context);
        contactDB.open();
        contactDB.deleteAllItem();
        contactDB.close();

        EventContactDBAdapter eventContactDB = new EventContactDBAdapter(context);
        eventContactDB.open();
        eventContactDB.deleteAllItem();
        eventContactDB.close();

        // A separate adapter from the eventDB field, which stays open until onDestroy.
        EventDBAdapter eventDB = new EventDBAdapter(context);
        eventDB.open();
        eventDB.deleteAllItem();
        eventDB.close();

        EventInfoDBAdapter eventInfoDB = new EventInfoDBAdapter(context);
        eventInfoDB.open();
        eventInfoDB.deleteAllItem();
        eventInfoDB.close();

        EventMessageDBAdapter eventMessageDB = new EventMessageDBAdapter(context);
        eventMessageDB.open();
        eventMessageDB.deleteAllItem();
        eventMessageDB.close();

        EventSponsorDBAdapter eventSponsorDB = new EventSponsorDBAdapter(context);
        eventSponsorDB.open();
        eventSponsorDB.deleteAllItem();
        eventSponsorDB.close();

        ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(context);
        exhibitorDB.open();
        exhibitorDB.deleteAllItem();
        exhibitorDB.close();

        FavouriteDBAdapter favouriteDB = new FavouriteDBAdapter(context);
        favouriteDB.open();
        favouriteDB.deleteAllItem();
        favouriteDB.close();

        IBeaconsDBAdapter iBeaconsDB = new IBeaconsDBAdapter(context);
        iBeaconsDB.open();
        iBeaconsDB.deleteAllItem();
        iBeaconsDB.close();

        RatingNoteDBAdapter ratingNoteDB = new RatingNoteDBAdapter(context);
        ratingNoteDB.open();
        ratingNoteDB.deleteAllItem();
        ratingNoteDB.close();

        SessionDBAdapter sessionDB = new SessionDBAdapter(context);
        sessionDB.open();
        sessionDB.deleteAllItem();
        sessionDB.close();

        SpeakerDBAdapter speakerDB = new SpeakerDBAdapter(context);
        speakerDB.open();
        speakerDB.deleteAllItem();
        speakerDB.close();

        ActivityFeedSocialMediaDBAdapter activityFeedSocialMediaDB = new ActivityFeedSocialMediaDBAdapter(context);
        activityFeedSocialMediaDB.open();
        activityFeedSocialMediaDB.deleteAllItem();
        activityFeedSocialMediaDB.close();

        AbstractDBAdapter abstractDB = new AbstractDBAdapter(context);
        abstractDB.open();
        abstractDB.deleteAllItem();
        abstractDB.close();

        FloorPlanDBAdapter floorPlanDB = new FloorPlanDBAdapter(context);
        floorPlanDB.open();
        floorPlanDB.deleteAllItem();
        floorPlanDB.close();

        CertificateDBAdapter certificatesDB = new CertificateDBAdapter(context);
        certificatesDB.open();
        certificatesDB.deleteAllItem();
        certificatesDB.close();

        ActivityFeedMiceDBAdapter activityFeedMiceDB = new ActivityFeedMiceDBAdapter(context);
        activityFeedMiceDB.open();
        activityFeedMiceDB.deleteAllItem();
        activityFeedMiceDB.close();

        EventReplacementMenuDBAdapter eventReplacementMenuDB = new EventReplacementMenuDBAdapter(context);

        //eventReplacementMenuDB
        eventReplacementMenuDB.open();
        eventReplacementMenuDB.deleteAllItem();
        eventReplacementMenuDB.close();

        MatchAttendeeDBAdapter matchAttendeeDB = new MatchAttendeeDBAdapter(context);
        matchAttendeeDB.open();
        matchAttendeeDB.deleteAllItem();
        matchAttendeeDB.close();

        ItineraryDBAdapter2 itineraryDB2 = new ItineraryDBAdapter2(context);
        itineraryDB2.open();
        itineraryDB2.deleteAllItem();
        itineraryDB2.close();
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete removes only empty
     * directories. After the path itself it also tries to remove profile_pic.jpg from private
     * storage, and this runs on every call, including each recursive one.
     */
    private void deleteFile(File contactFile) {
        if (contactFile.isDirectory())
        {
            for (File aChildren : contactFile.listFiles()) {
                deleteFile(aChildren);
            }
        }
        contactFile.delete();

        //delete image
        try {
            // Throws FileNotFoundException, an IOException, when the private file does not exist,
            // which skips straight to the catch.
            FileInputStream file = mContext.openFileInput("profile_pic.jpg");
            file.close();
            File mydir = new File("profile_pic.jpg");
            mydir.delete();
        } catch (IOException e) {
            //File not found
        }
        //delete the file
        if (mContext.deleteFile("profile_pic.jpg")) {
            Log.e("delete file", "deleted");
        }
        //delete the file
        if (deleteFile("profile_pic.jpg")) {
            Log.i("Image Delete", "Image delete");
        }
    }
}
