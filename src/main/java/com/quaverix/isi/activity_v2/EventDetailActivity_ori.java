/*
 * Hosts one event's screen: a navigation drawer built from a string-array resource, and a single
 * fragment container whose content is swapped as the user picks drawer items. onCreate loads the
 * event row from the local database and fills the menu-id and locale lookup tables. It then
 * renames each drawer title through geMenuReplacementString and drops titles listed in
 * disableModule. A drawer tap only records a pending index; the fragment swap runs in selectItem
 * once the drawer has finished closing. selectItem turns an index into a title through
 * modulePosition and compares it with the static title fields, which the renaming step rewrites so
 * both sides hold the same text.
 */
package com.quaverix.isi.activity_v2;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.database.DatabaseReference;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.activity.ActivityFeedMICEFragment;
import com.quaverix.isi.activity.EventDetailInterface;
import com.quaverix.isi.service.GCMClientManager;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.EventReplacementMenuDBAdapter;
import com.quaverix.isi.storage_v2.EventDBAdapter_v2;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements EventDetailInterface so code that holds the static eventDetailInterface field can
 * call back into whichever instance ran onCreate most recently.
 */
public class EventDetailActivity_ori extends BaseActivity implements EventDetailInterface {
    private Context mContext;
    /**
     * Reset to false on every onCreate; being static, its value is shared by every instance and by
     * any other class that reads it.
     */
    public static boolean isFullPageAdShown = false;

    /**
     * Filled in onCreate from the application context; static, so all instances share it and it
     * stays set after this activity is gone.
     */
    public static Vibrator vibrator;
    /**
     * Value of the selectedFunctionPage extra. On a fresh start onCreate compares it with "0",
     * "12", "11" and "2" to pick the first screen, so the launching intent must carry it.
     */
    private String selectedEventFunctionPage;
    /**
     * Event key taken from the intent, defaulting to the string "null"; every database lookup and
     * every fragment argument bundle in this class is keyed by it.
     */
    private String selectedEventId;
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Last title passed to setTitle; onDrawerClosed puts it back after the open drawer has shown
     * the event name instead.
     */
    private CharSequence mTitle;
    /**
     * Drawer item index from the last tap, which is the list row minus one for the header; -1
     * means the header row or no tap yet.
     */
    private int eventDetailDrawerSelection = -1;
    EventDetailDrawerListAdapter adapter;
    /**
     * Set by a drawer tap and cleared in onDrawerClosed, so each tap's selection is applied once,
     * only after the drawer is fully closed.
     */
    private boolean DrawerSelected = false;

    public ImageLoader imageLoader;
    public static EventDetailInterface eventDetailInterface;
    /**
     * Both use the string "null" as their unset marker; the header background is loaded only when
     * backgroundImage differs from that string.
     */
    public static String themeColor = "null";
    public static String backgroundImage = "null";
    BroadcastReceiver onDownloadComplete;
    /**
     * Drawer rows left after disabled modules are removed; rebuilt from scratch in each onCreate
     * and shared statically with other classes.
     */
    public static ArrayList<LocalVariable.drawerObj> navDrawerItems = new ArrayList<>();
    /**
     * Filled by geMenuReplacementString, which maps every title it returns to the string "null".
     */
    HashMap<String, String> menuUrlList = new HashMap<>();
    /**
     * Raw drawer title to menu id, for example "Agenda" to "5"; filled by setupMenuList and used
     * both for renaming titles and as the replacement-icon query key.
     */
    static HashMap<String, String> menuList = new HashMap<>();
    /**
     * Locale code, as produced by getLocalLanguage, to a language id.
     */
    static HashMap<String, String> langaugeList = new HashMap<>();
    /**
     * Displayed title back to its raw resource title. The put runs for every resource entry, so
     * titles of disabled modules are recorded here too.
     */
    static HashMap<String, String> moduleOriginList = new HashMap<>();

    /**
     * Titles of modules switched off for this event. onCreate skips any resource title found here,
     * and the presence of whatHappeningNow decides which home fragment is shown.
     */
    static ArrayList<String> disableModule = new ArrayList<>();
    /**
     * Module name as stored per event mapped to a drawer title; getDisableModule keeps only rows
     * whose name is a key here.
     */
    HashMap<String, String> disableModuleFullList = new HashMap<>();
    private LocalVariable_V2.eventObj eventObj;

    /**
     * Set by getLocalLanguage to a code such as "en_US", "Hans" or "Hant".
     */
    public static String localLanguage;
    /**
     * Index in navDrawerItems to displayed title. selectItem reads it for non-negative positions,
     * so indexes must follow the order the adapter shows; they shift whenever a module is
     * disabled.
     */
    HashMap<Integer, String> modulePosition = new HashMap<>();
    /**
     * Titles that selectItem compares against. geMenuReplacementString overwrites several of them,
     * for example agendaPos becomes "Conference Programme", so the comparison still matches the
     * renamed drawer text. Being static, a renamed value persists into later instances.
     */
    public static String gamingPos = "shake to go";
    public static String itineraryPos = "My Itinerary";
    public static String sessionPos = "Sessions";
    public static String agendaPos = "Agenda";
    public static String speakerPos = "Speakers";
    public static String abstractPos = "Abstracts";
    public static String exhibitorPos = "Exhibitors";
    public static String matchmakingPos = "Matchmaking\n(Networking)";
    public static String engagementPos = "Engagement\n(Survey)";
    public static String favouritePos = "Favourite";
    public static String floorPlanPos = "Floor Plan";
    public static String notesPos = "Notes";
    public static String sponsorPos = "Sponsors";
    public static String contactPos = "Contact";
    public static String informationPos = "Information";
    public static String profilePos = "Profile";
    public static String messagePos = "Message";
    public static String chatPos = "Chat";
    public static String wikitudePos = "AR";
    public static String nearby = "Nearby";
    public static String sign = "Sign";
    public static String nearby2 = "Nearby2";
    public static String polling = "Polling";
    public static String activityFeedMICE = "aActivity Feeds";
    public static String whatHappeningNow = "What Happening Now";
    public static String awardPos = "Awards";
    public static String travellerPos = "tTravellers Information";
    public static String meetingSchedulePos = "Meeting Schedule";

    DatabaseReference refUsers;
    boolean hasUnreadMessage = false;
    DatabaseReference refITB;
    DatabaseReference ref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_activity);
        mContext = getApplicationContext();
        // Extras are read without a null check, so the launching intent must carry a bundle.
        Bundle extras = getIntent().getExtras();
        selectedEventId = extras.getString("eventId", "null");
        themeColor = extras.getString("event_theme_color");
        backgroundImage = extras.getString("event_background_image");
        vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

        selectedEventFunctionPage = extras.getString("com.quaverix.event.selectedFunctionPage");

        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.action_bar_gradient));

        // Order matters here. getEventDetail needs selectedEventId, and setupMenuList must run
        // before the drawer loop because geMenuReplacementString, checkIsReplaceImage and
        // getReplacementURL all look titles up in menuList.
        getEventDetail();
        setupMenuList();
        setupLanguageList();

        isFullPageAdShown = false;

        imageLoader = new ImageLoader(getApplicationContext());
        // Publishes this instance for callers without an activity reference; each later onCreate
        // replaces it.
        eventDetailInterface = this;

        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        onDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        // Must run before the drawer loop so localLanguage is set before any title is renamed.
        getLocalLanguage();

        // load slide menu items
        String[] navMenuTitles = getResources().getStringArray(R.array.drawer_array);
        // Icons are paired with titles by index, so drawer_icon must list one entry per
        // drawer_array title in the same order; getResourceId returns -1 for a slot with no
        // resource.
        TypedArray tempNavMenuIcons = getResources().obtainTypedArray(R.array.drawer_icon);

        // build drawer items with replaced menu titles, skipping disabled modules
        navDrawerItems = new ArrayList<>();
        for (int i = 0; i < navMenuTitles.length; i++) {
            // Renaming runs even for disabled titles, so the static title fields and
            // moduleOriginList are updated for every resource entry.
            String MenuTitleReplace = geMenuReplacementString(navMenuTitles[i]);
            if (!disableModule.contains(navMenuTitles[i])) {
                // Each of these two calls opens its own database adapter and runs the same
                // replacement-icon query for this event and menu id.
                boolean isReplacement = checkIsReplaceImage(navMenuTitles[i]);
                String tempURL = getReplacementURL(navMenuTitles[i]);
                // Compared with the current value of activityFeedMICE, which the renaming call
                // above may already have rewritten; a title equal to it is added only while
                // whatHappeningNow is not in disableModule.
                if (navMenuTitles[i].equals(activityFeedMICE)) {
                    if (!disableModule.contains(whatHappeningNow)) {
                        navDrawerItems.add(new LocalVariable.drawerObj(MenuTitleReplace, tempNavMenuIcons.getResourceId(i, -1), isReplacement, tempURL, hasUnreadMessage));
                    }
                } else {
                    navDrawerItems.add(new LocalVariable.drawerObj(MenuTitleReplace, tempNavMenuIcons.getResourceId(i, -1), isReplacement, tempURL, hasUnreadMessage));
                }
            }
            moduleOriginList.put(MenuTitleReplace, navMenuTitles[i]);
        }

        // Records the final index of each shown title. Example: with the rows "Profile" and
        // "Conference Programme", index 1 maps to "Conference Programme", so a tap on that row
        // reaches the agenda branch of selectItem.
        for (int i = 0; i < navDrawerItems.size(); i++) {
            String modName = navDrawerItems.get(i).drawerTitle;
            modulePosition.put(i, modName);
        }

        // Released only after every icon id has been read in the loop above.
        tempNavMenuIcons.recycle();
        adapter = new EventDetailDrawerListAdapter(getApplicationContext(), navDrawerItems, themeColor);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Set the adapter for the list view
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        //set header layout for drawerlist
        View header = getLayoutInflater().inflate(R.layout.drawer_header_layout, null);
        // The header becomes list row 0, which is why drawer clicks subtract one and selectItem
        // checks position + 1.
        mDrawerList.addHeaderView(header);
        mDrawerList.setSelectionAfterHeaderView();

        TextView tv_eventStartTime = (TextView)header.findViewById(R.id.drawer_event_start_time);
        // These reads need getEventDetail to have found a row for selectedEventId; eventObj stays
        // null when it did not.
        tv_eventStartTime.setText(eventObj.fromDate);

        TextView tv_eventEndTime = (TextView)header.findViewById(R.id.drawer_event_end_time);
        tv_eventEndTime.setText(eventObj.endDate);

        TextView tv_eventVenue = (TextView)header.findViewById(R.id.drawer_event_venue);
        tv_eventVenue.setText(eventObj.location);

        ImageView image_eventLogo = (ImageView) header.findViewById(R.id.drawer_event_profile_iv);
        // A logo tap goes back to the home screen, chosen by the same rule as the initial page
        // "0": the activity feed when whatHappeningNow is disabled, the advertisement screen
        // otherwise.
        image_eventLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disableModule.contains(whatHappeningNow)) {
                    activityFeedMiceFragment();
                } else {
                    advertisementFragment();
                }
            }
        });

        Bitmap bitmapDefaultLogo;
        // When getImageBitmap returns null the bundled base_icon is used instead, which must be a
        // bitmap drawable for the cast below to work.
        if ((bitmapDefaultLogo = imageLoader.getImageBitmap(eventObj.logo)) != null) {
            image_eventLogo.setImageBitmap(bitmapDefaultLogo);
        } else {
            Drawable d = ContextCompat.getDrawable(mContext, R.drawable.base_icon);
            bitmapDefaultLogo = ((BitmapDrawable) d).getBitmap();
            image_eventLogo.setImageBitmap(bitmapDefaultLogo);
        }

        ImageView imgEventShare = (ImageView) header.findViewById(R.id.image_share_event);
        imgEventShare.setVisibility(View.GONE);

        ImageView backgroundIv = (ImageView) findViewById(R.id.drawer_header_background);
        if (!backgroundImage.equals("null")) {
            imageLoader.DisplayImage(backgroundImage, backgroundIv, 512, mContext);
        }


        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_drawer);
        // The toggle links the action bar home button to the drawer and switches titles as the
        // drawer opens and closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout
                , R.string.drawer_open, R.string.drawer_close) {
            // The pending selection is applied only once the drawer is fully closed, and the flag
            // is cleared so a later open and close does not apply it again.
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                if (DrawerSelected) {
                    selectItem(eventDetailDrawerSelection);
                    DrawerSelected = false;
                }
            }

            // While the drawer is open the bar shows the event name; mTitle keeps the screen title
            // for restoring on close.
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(eventObj.eventName);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Only on a fresh start; after recreation the fragment manager restores the previous
        // fragment itself, so no new one is added.
        if (savedInstanceState == null) {
            // Page "0" opens a home screen directly; "12", "11" and "2" map to negative positions
            // that selectItem resolves without modulePosition. Any other value leaves the
            // container as it is.
            if (selectedEventFunctionPage.equals("0")) {
                if (disableModule.contains(whatHappeningNow)) {
                    activityFeedMiceFragment();
                } else {
                    advertisementFragment();
                }
            } else if (selectedEventFunctionPage.equals("12")) {
                // selectItem maps -2 to messagePos, -3 and -4 to itineraryPos, and -5 to
                // matchmakingPos.
                selectItem(-2);
            }else if(selectedEventFunctionPage.equals("11")){
                selectItem(-3);
            }else if(selectedEventFunctionPage.equals("2")){
                selectItem(-4);
            }
        }

        registerGCM();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The toggle's result is returned and super's result is discarded; the toggle answers true
        // for the home button, and that tap opens or closes the drawer.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    private void registerGCM() {
        GCMClientManager pushClientManager = new GCMClientManager(this, "YOUR_GCM_SENDER_ID");
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String gcmToken, boolean isNewRegistration) {
                // Only a new registration writes the token. The same string resource names the
                // preferences file and the key, and apply writes in the background.
                if (isNewRegistration) {
                    SharedPreferences sp = mContext.getSharedPreferences(mContext.getString(R.string.com_quaverix_itbasia_GCM), Context.MODE_PRIVATE);
                    SharedPreferences.Editor spe = sp.edit();
                    spe.putString(mContext.getString(R.string.com_quaverix_itbasia_GCM), gcmToken);
                    spe.apply();
                }
            }

            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
            }
        });
    }

    /**
     * Fills eventObj from the first matching row only. The cursor and adapter are closed whether
     * or not a row was found, and eventObj keeps its old value when none was.
     */
    private void getEventDetail() {
        EventDBAdapter_v2 eventDBA = new EventDBAdapter_v2(mContext);
        eventDBA.open();
        Cursor eventCSR = eventDBA.getRowByEventId(selectedEventId);

        if (eventCSR.moveToFirst()) {
            eventObj = new LocalVariable_V2.eventObj(
                    eventCSR.getString(EventDBAdapter_v2.COL_EVENT_ID),
                    eventCSR.getString(EventDBAdapter_v2.COL_APP_ID),
                    eventCSR.getString(EventDBAdapter_v2.COL_SEQUENCE_ID),
                    eventCSR.getString(EventDBAdapter_v2.COL_EVENT_NAME),
                    eventCSR.getString(EventDBAdapter_v2.COL_EVENT_DESCRIPTION),
                    eventCSR.getString(EventDBAdapter_v2.COL_EVENT_CODE),
                    eventCSR.getString(EventDBAdapter_v2.COL_EVENT_LOCATION),
                    eventCSR.getString(EventDBAdapter_v2.COL_EVENT_PARAMETER),
                    eventCSR.getString(EventDBAdapter_v2.COL_EVENT_START_DATE_TIME),
                    eventCSR.getString(EventDBAdapter_v2.COL_EVENT_END_DATE_TIME),
                    eventCSR.getString(EventDBAdapter_v2.COL_EVENT_CATEGORY_ID),
                    eventCSR.getString(EventDBAdapter_v2.COL_IS_DELETED),
                    eventCSR.getString(EventDBAdapter_v2.COL_STATUS),
                    eventCSR.getString(EventDBAdapter_v2.COL_EVENT_LOGO),
                    eventCSR.getString(EventDBAdapter_v2.COL_IS_DISPLAY)
            );
        }
        eventCSR.close();
        eventDBA.close();
    }

    @Override
    public void setSelection(int position) {
        selectItem(position);
    }

    /**
     * Resolves a position to a title, then replaces the container's fragment for the titles that
     * have a screen here. A missing index or an unknown negative position leaves modTitle empty,
     * which matches no branch, so nothing changes.
     */
    private void selectItem(int position) {
        // Highlight the selected item and update the title
        String modTitle = "";
        // Example: drawer index 2 whose stored title is "Exhibitor List" matches exhibitorPos,
        // which renaming set to the same text.
        if (position >= 0) {
            if (modulePosition.containsKey(position))
                modTitle = modulePosition.get(position);
        } else if (position == -2) {
            modTitle = messagePos;
        } else if(position == -3) {
            modTitle = itineraryPos;
        }else if(position == -4){
            modTitle = itineraryPos;
        } else if (position == -5) {
            modTitle = matchmakingPos;
        }

        // Branches are tested in this order and the first field equal to modTitle wins.
        if (modTitle.equals(activityFeedMICE)) {
        } else if (modTitle.equals(itineraryPos)) {
        } else if (modTitle.equals(sessionPos)) {
        } else if (modTitle.equals(agendaPos)) {
            // Each screen branch follows the same steps: build the fragment with the event id in
            // its arguments, clear the back stack, replace the container, check the drawer row and
            // set the title. This fragment reads the long selectedEventId key.
            AgendaFragmentWithTab agendaFragmentWithTab = new AgendaFragmentWithTab();
            Bundle args = new Bundle();
            args.putString("com.quaverix.event.selectedEventId", selectedEventId);
            agendaFragmentWithTab.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            // Popping with a null name and INCLUSIVE empties the whole back stack, so the new
            // screen becomes the root and back then leaves the activity.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentManager.beginTransaction()
                    .replace(R.id.event_detail_fragment_container, agendaFragmentWithTab)
                    .commit();
            // Row is position + 1 because the header occupies row 0; for example index 3 checks
            // row 4.
            mDrawerList.setItemChecked(position + 1, true);
            setTitle(modTitle);
        } else if (modTitle.equals(speakerPos)) {

        } else if (modTitle.equals(exhibitorPos)) {
            ExhibitorListingFragment exhibitorListingFragment = new ExhibitorListingFragment();
            Bundle args = new Bundle();
            // This fragment reads the short "eventId" key, plus a type set to the displayed title.
            args.putString("eventId", selectedEventId);
            args.putString("type", modTitle);
            exhibitorListingFragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentManager.beginTransaction()
                    .replace(R.id.event_detail_fragment_container, exhibitorListingFragment)
                    .commit();
            mDrawerList.setItemChecked(position + 1, true);
            setTitle(modTitle);
        } else if (modTitle.equals(matchmakingPos)) {
            BusinessMatchingFragmentWithTab businessMatchingFragment = new BusinessMatchingFragmentWithTab();
            Bundle args = new Bundle();
            args.putString("eventId", selectedEventId);
            args.putString("type", modTitle);
            businessMatchingFragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // Added under the TAG_FRAGMENT_NOTIFICATION tag, so findFragmentByTag with that tag
            // can locate it later.
            fragmentManager.beginTransaction()
                    .replace(R.id.event_detail_fragment_container, businessMatchingFragment, getResources().getString(R.string.TAG_FRAGMENT_NOTIFICATION))
                    .commit();
            mDrawerList.setItemChecked(position + 1, true);
            setTitle(modTitle);
        } else if (modTitle.equals(engagementPos)) {

        } else if (modTitle.equals(favouritePos)) {
            FavouriteFragmentWithTab favouriteFragment = new FavouriteFragmentWithTab();
            Bundle args = new Bundle();
            args.putString("eventId", selectedEventId);
            favouriteFragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentManager.beginTransaction()
                    .replace(R.id.event_detail_fragment_container, favouriteFragment)
                    .commit();
            mDrawerList.setItemChecked(position + 1, true);
            setTitle(modTitle);
        } else if (modTitle.equals(floorPlanPos)) {

        } else if (modTitle.equals(notesPos)) {

        } else if (modTitle.equals(sponsorPos)) {

        } else if (modTitle.equals(contactPos)) {

        } else if (modTitle.equals(informationPos)) {
            ArticleFragment articleFragment = new ArticleFragment();
            Bundle args = new Bundle();
            // ArticleFragment takes the key "event_id" and a fixed type "info" rather than the
            // title.
            args.putString("event_id", selectedEventId);
            args.putString("type", "info");
            articleFragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentManager.beginTransaction()
                    .replace(R.id.event_detail_fragment_container, articleFragment)
                    .commit();
            mDrawerList.setItemChecked(position + 1, true);
            setTitle(modTitle);
        } else if (modTitle.equals(profilePos)) {
            ProfileFragmentWithTab profileFragment = new ProfileFragmentWithTab();
            Bundle args = new Bundle();
            args.putString("eventId", selectedEventId);
            args.putString("type", modTitle);
            profileFragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentManager.beginTransaction()
                    .replace(R.id.event_detail_fragment_container, profileFragment)
                    .commit();
            mDrawerList.setItemChecked(position + 1, true);
            setTitle(modTitle);
        } else if (modTitle.equals(messagePos)) {
        } else if (modTitle.equals(chatPos)) {

        } else if (modTitle.equals(wikitudePos)) {
        } else if (modTitle.equals(abstractPos)) {
        } else if (modTitle.equals(nearby)) {
        } else if (modTitle.equals(sign)) {
        } else if (modTitle.equals(nearby2)) {
        } else if (modTitle.equals(polling)) {
        } else if (modTitle.equals(awardPos)) {

        } else if (modTitle.equals(gamingPos)) {
        } else if (modTitle.equals(travellerPos)) {

        } else if (modTitle.equals(meetingSchedulePos)) {

        }
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW; with no such app installed,
     * startActivity throws ActivityNotFoundException.
     */
    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle redraw its indicator after rotation or any other configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Only an unnamed top entry is popped; with a named entry on top, back does
                // nothing, since the default handling runs only for an empty stack.
                if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName() == null) {
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Records the tap and closes the drawer; the fragment swap itself happens in onDrawerClosed.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List row 0 is the header, so row 3 becomes index 2 and the header itself becomes -1.
            eventDetailDrawerSelection = position - 1;
            DrawerSelected = true;
            // The drawer closes only for real items. A header tap still sets DrawerSelected, so a
            // later close calls selectItem(-1), which matches no title.
            if (eventDetailDrawerSelection >= 0)
                mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    @Override
    public void getCertificate(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void SocialMatching(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void NotificationFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void MatchmakingFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void EngagementFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void FavouriteFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void FloorPlanFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void NoteFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void SponsorFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void ProfileFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void ArticleFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void ExternalLink(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void AgendaFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void ExhibitorFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void SpeakerFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void LiveQuestionFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void AbstractFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void MainPageFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    @Override
    public void PollingFragment(LocalVariable_V2.eventMenuObj eventMenuObj, String searchText, LocalVariable_V2.attendeeDetailObj attendeeDetailObj) {

    }

    /**
     * Home screen used while whatHappeningNow is enabled. Like selectItem it clears the back stack
     * before replacing the container, and it closes the drawer whether or not it is open.
     */
    private void advertisementFragment() {
        EventAdvertisementFragment eventAdvertisementFragment = new EventAdvertisementFragment();
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        eventAdvertisementFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fragmentManager.beginTransaction()
                .replace(R.id.event_detail_fragment_container, eventAdvertisementFragment)
                .commit();
        // Row 0 is the header row, since drawer items start at row 1.
        mDrawerList.setItemChecked(0, true);
        // "What Happening Now" has menu id 21, which has no replacement, so the title stays "What
        // Happening Now".
        setTitle(geMenuReplacementString("What Happening Now"));
        // Close the drawer
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Home screen used while whatHappeningNow is disabled, built the same way as
     * advertisementFragment.
     */
    private void activityFeedMiceFragment() {
        ActivityFeedMICEFragment activityFeedMiceFragment = new ActivityFeedMICEFragment();
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        activityFeedMiceFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fragmentManager.beginTransaction()
                .replace(R.id.event_detail_fragment_container, activityFeedMiceFragment)
                .commit();
        mDrawerList.setItemChecked(0, true);
        // "Activity Feeds" has menu id 3, so the title becomes "What's Happening" and, as a side
        // effect, activityFeedMICE is set to that text.
        setTitle(geMenuReplacementString("Activity Feeds"));
        // Close the drawer
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Keys are module names as stored per event, values are drawer titles; getDisableModule skips
     * any name missing here, so this map must be filled first.
     */
    private void setupDisableModuleFullList() {
        disableModuleFullList.put("Agenda", "Agenda");
        disableModuleFullList.put("Advertisement", "Advertisement");
        disableModuleFullList.put("Activity Feed", "Activity Feeds");
        disableModuleFullList.put("My Itinerary", "My Itinerary");
        disableModuleFullList.put("Session", "Sessions");
        disableModuleFullList.put("Speaker", "Speakers");
        disableModuleFullList.put("Abstracts", "Abstracts");
        disableModuleFullList.put("Exhibitor", "Exhibitors");
        disableModuleFullList.put("Social Matching", "Matchmaking\n(Networking)");
        disableModuleFullList.put("Engagement", "Engagement\n(Survey)");
        disableModuleFullList.put("Favourite", "Favourite");
        disableModuleFullList.put("Floor Plan", "Floor Plan");
        disableModuleFullList.put("Notes", "Notes");
        disableModuleFullList.put("Sponsorship", "Sponsors");
        disableModuleFullList.put("Contact", "Contact");
        disableModuleFullList.put("Information", "Information");
        disableModuleFullList.put("Profile", "Profile");
        disableModuleFullList.put("System Notification", "Message");
        disableModuleFullList.put("Chat", "Chat");
        disableModuleFullList.put("Augmented Reality", "AR");
        disableModuleFullList.put("Nearby", "Nearby");
        disableModuleFullList.put("What Happening Now", "What Happening Now");
        disableModuleFullList.put("Awards", "Awards");
        disableModuleFullList.put("Polling", "Polling");
        disableModuleFullList.put("Shake To Go", "Shake To Go");
        disableModuleFullList.put("Travellers Information", "Travellers Information");
        disableModuleFullList.put("Meeting Schedule", "Meeting Schedule");
        // This entry maps to an empty string, so it adds an empty title to disableModule.
        disableModuleFullList.put("Business Matching", "");
    }

    /**
     * Replaces disableModule with this event's rows. Because the list is static, the new contents
     * apply to every instance.
     */
    private void getDisableModule() {
        EventDBAdapter eventDBA = new EventDBAdapter(getApplicationContext());
        eventDBA.open();
        disableModule = new ArrayList<>();
        Cursor moduleCSR = eventDBA.getDisableModuleRowByEventId(selectedEventId);
        if (moduleCSR.moveToFirst()) {
            do {
                // Column 3 holds the module name; names that are not keys of disableModuleFullList
                // are dropped without notice.
                String moduleName = moduleCSR.getString(3);
                if (disableModuleFullList.containsKey(moduleName)) {
                    String moduleTitle = disableModuleFullList.get(moduleName);
                    disableModule.add(moduleTitle);
                }
            } while (moduleCSR.moveToNext());
        }
        moduleCSR.close();
        eventDBA.close();
    }

    /**
     * Keys are raw drawer titles; values are menu ids used by geMenuReplacementString and as the
     * replacement-icon query key. Id 22 is not assigned, and a title absent here gets a null id.
     * Repeated calls put the same pairs again.
     */
    void setupMenuList() {
        menuList.put("Profile", "1");
        menuList.put("My Itinerary", "2");
        menuList.put("Activity Feeds", "3");
        menuList.put("Sessions", "4");
        menuList.put("Agenda", "5");
        menuList.put("Abstracts", "6");
        menuList.put("Speakers", "7");
        menuList.put("Exhibitors", "8");
        menuList.put("Floor Plan", "9");
        menuList.put("Sponsors", "10");
        menuList.put("Matchmaking\n(Networking)", "11");
        menuList.put("Engagement\n(Survey)", "12");
        menuList.put("Polling", "13");
        menuList.put("Notes", "14");
        menuList.put("Favourite", "15");
        menuList.put("Message", "16");
        menuList.put("Chat", "17");
        menuList.put("Information", "18");
        menuList.put("Nearby", "19");
        menuList.put("Contact", "20");
        menuList.put("What Happening Now", "21");
        menuList.put("Awards", "23");
        menuList.put("Shake To Go", "24");
        menuList.put("Travellers Information", "25");
        menuList.put("Meeting Schedule", "26");
    }

    /**
     * Keys match the forms getLocalLanguage produces: full locale codes, or the bare script names
     * "Hans" and "Hant".
     */
    void setupLanguageList() {
        langaugeList.put("en_US", "1");
        langaugeList.put("en_GB", "2");
        langaugeList.put("Hans", "3");
        langaugeList.put("Hant", "4");
        langaugeList.put("ja_JP", "5");
        langaugeList.put("ko_KR", "6");
        langaugeList.put("th_TH", "7");
    }

    void getLocalLanguage() {
        // Locale.toString gives for example "en_US", or "zh_CN_#Hans" when a script is set; only
        // text after the '#' is kept, so that case yields "Hans".
        localLanguage = Locale.getDefault().toString();
        int index = localLanguage.indexOf("#");
        //if not found index = -1
        if (index > 0) {
            //example format "#Hans"
            localLanguage = localLanguage.substring(index + 1);
        } else {
            // Without a script the whole code stays, and the two Chinese regions are then mapped
            // to the script names, so both forms end as "Hans" or "Hant".
            localLanguage = Locale.getDefault().toString();
        }
        if (localLanguage.equals("zh_CN")) {
            localLanguage = "Hans";
        } else if (localLanguage.equals("zh_TW")) {
            localLanguage = "Hant";
        }
    }

    /**
     * Only menu ids 1 to 11 have replacements, and each also rewrites the matching static title
     * field so selectItem still recognises the renamed title. Example: "Speakers" has id 7, so it
     * returns "Speaker List" and speakerPos becomes "Speaker List". Any other title, including one
     * missing from menuList, comes back unchanged.
     */
    String geMenuReplacementString(String menuName) {
        String menuItem = menuList.get(menuName);
        String localLanguage1 = langaugeList.get(localLanguage);
        String tempMenuReplace = menuName;

        if (menuItem != null) {
            if (menuItem.equals("1")) {
                tempMenuReplace = "Profile";
                profilePos = "Profile";
            } else if (menuItem.equals("2")) {
                tempMenuReplace = "Meetings Schedule";
                itineraryPos = "Meetings Schedule";
            } else if (menuItem.equals("3")) {
                tempMenuReplace = "What's Happening";
                activityFeedMICE = "What's Happening";
            } else if (menuItem.equals("4")) {
                tempMenuReplace = "Sessions";
                sessionPos = "Sessions";
            } else if (menuItem.equals("5")) {
                tempMenuReplace = "Conference Programme";
                agendaPos = "Conference Programme";
            } else if (menuItem.equals("6")) {
                tempMenuReplace = "Abstract";
                abstractPos = "Abstract";
            } else if (menuItem.equals("7")) {
                tempMenuReplace = "Speaker List";
                speakerPos = "Speaker List";
            } else if (menuItem.equals("8")) {
                tempMenuReplace = "Exhibitor List";
                exhibitorPos = "Exhibitor List";
            } else if (menuItem.equals("9")) {
                tempMenuReplace = "Floor Plans";
                floorPlanPos = "Floor Plans";
            } else if (menuItem.equals("10")) {
                tempMenuReplace = "Partners";
                sponsorPos = "Partners";
            } else if (menuItem.equals("11")) {
                tempMenuReplace = "Business Matching";
                matchmakingPos = "Business Matching";
            }
        }
        // Every returned title is recorded here, mapped to the string "null".
        menuUrlList.put(tempMenuReplace, "null");
        return tempMenuReplace;
    }

    /**
     * True exactly when the replacement-menu table has a row for this event and the title's menu
     * id; the row's contents are not read.
     */
    boolean checkIsReplaceImage(String menuName) {
        String menuItem = menuList.get(menuName);
        boolean isReplaceImage = true;
        EventReplacementMenuDBAdapter eventReplacementMenuDBA = new EventReplacementMenuDBAdapter(mContext);
        eventReplacementMenuDBA.open();
        Cursor replacementIconCSR = eventReplacementMenuDBA.getIconByEventIdMenuId(selectedEventId, menuItem);
        if (replacementIconCSR.moveToFirst()) {
            //found one in list
        } else {
            isReplaceImage = false;
        }
        replacementIconCSR.close();
        eventReplacementMenuDBA.close();
        return isReplaceImage;
    }

    /**
     * Runs the same query as checkIsReplaceImage and returns the icon URL column of the first
     * matching row, or an empty string when there is none.
     */
    String getReplacementURL(String menuName) {
        String menuItem = menuList.get(menuName);
        String url = "";
        EventReplacementMenuDBAdapter eventReplacementMenuDBA = new EventReplacementMenuDBAdapter(mContext);
        eventReplacementMenuDBA.open();
        Cursor replacementIconCSR = eventReplacementMenuDBA.getIconByEventIdMenuId(selectedEventId, menuItem);
        if (replacementIconCSR.moveToFirst()) {
            url = replacementIconCSR.getString(EventReplacementMenuDBAdapter.COL_REPLACEMENT_ICON_URL);
        }

        replacementIconCSR.close();
        eventReplacementMenuDBA.close();

        return url;
    }

}
