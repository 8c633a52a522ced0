/*
 * Drives the screens of one event. onCreate reads the event from the intent extras, publishes
 * shared values in static fields, and then runs getLocalLanguage, getDisableModule and
 * setupDrawerItems in that order: the language key is needed for replacement lookups, and the
 * disabled list is needed to filter rows. A drawer tap only records the row. The drawer toggle's
 * onDrawerClosed then calls selectItem, which maps the row's title back to a screen by comparing
 * it with the *Pos fields, so those fields and the drawer titles must come from the same
 * replacement lookup. showFragment swaps the content and clears the back stack. Because the static
 * fields are shared by every instance, onRestart rewrites the titles.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.EventReplacementMenuDBAdapter;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Hub of the older event flow, started with the event's extras by EventAdapter and
 * GCMMessageHandler. Its navigation drawer is built from R.array.drawer_array, renamed through the
 * event's replacement texts and filtered by its disabled modules and those without an activity/
 * screen; each title opens the screen for it. The static fields are read by those screens.
 */
public class EventDetailActivity extends BaseActivity implements EventDetailInterface {
    /**
     * Application context, used for the database adapters, the image loader and resource colours.
     */
    private Context mContext;
    /**
     * Reset to false each time an instance is created.
     */
    public static boolean isFullPageAdShown = false;
    /** The event's colour string, or the literal "null" for none (readers then use their default). */
    public static String themeColor = "null";
    /**
     * Taken from the "attendee_id" extra and passed to each screen by eventArguments.
     */
    public static String selectedEventAttendeeId;
    /** The latest created instance; null once it is destroyed. */
    public static EventDetailInterface eventDetailInterface;
    /**
     * setupDrawerItems replaces this list with a new one. Each DrawerListAdapter keeps the list it
     * was built with, so a later instance replacing this field does not change an existing drawer.
     */
    public static ArrayList<LocalVariable.drawerObj> navDrawerItems = new ArrayList<>();
    /** Lower-cased original drawer titles of the modules the event disables, e.g. "agenda", and of those without a screen. */
    public static ArrayList<String> disableModule = new ArrayList<>();

    /**
     * Displayed titles; geMenuReplacementString sets each to the event's replacement (or original)
     * title, and selectItem compares the tapped title against them.
     */
    public static String sessionPos = "Sessions";
    public static String agendaPos = "Agenda";
    public static String speakerPos = "Speakers";
    public static String abstractPos = "Abstracts";
    public static String exhibitorPos = "Exhibitors";
    static String profilePos = "Profile";
    static String itineraryPos = "My Itinerary";
    static String activityFeedMICE = "Activity Feeds";
    static String floorPlanPos = "Floor Plan";
    static String sponsorPos = "Sponsors";
    /**
     * The newline is part of this default title, and the same title with its newline is the
     * menuList key.
     */
    static String matchmakingPos = "Matchmaking\n(Networking)";
    static String engagementPos = "Engagement\n(Survey)";
    static String polling = "Polling";
    static String notesPos = "Notes";
    static String favouritePos = "Favourite";
    static String messagePos = "Message";
    static String chatPos = "Chat";
    static String informationPos = "Information";
    static String nearby = "Nearby";
    static String contactPos = "Contact";
    static String whatHappeningNow = "What Happening Now";
    static String awardPos = "Awards";
    static String gamingPos = "Shake To Go";
    static String travellerPos = "Travellers Information";
    static String meetingSchedulePos = "Meeting Schedule";
    /**
     * No menu id exists for this title, so geMenuReplacementString never changes it.
     */
    static String socialMatchingPos = "Social Matching";

    /** Original drawer title → menu id of the replacement tables. */
    private static final HashMap<String, String> menuList = new HashMap<>();
    /** Locale key (see getLocalLanguage) → language id of the replacement texts. */
    private static final HashMap<String, String> langaugeList = new HashMap<>();
    /** Module name of the disable-module rows → original drawer title. */
    private static final HashMap<String, String> disableModuleFullList = new HashMap<>();

    static {
        // A menu id is the 1-based position in this array, e.g. "Profile" is "1", "Sessions" is
        // "4" and "Awards" is "23". The null slot keeps the later ids in step, so no title gets id
        // "22".
        String[] menus = {"Profile", "My Itinerary", "Activity Feeds", "Sessions", "Agenda", "Abstracts", "Speakers",
                "Exhibitors", "Floor Plan", "Sponsors", "Matchmaking\n(Networking)", "Engagement\n(Survey)", "Polling",
                "Notes", "Favourite", "Message", "Chat", "Information", "Nearby", "Contact", "What Happening Now", null,
                "Awards", "Shake To Go", "Travellers Information", "Meeting Schedule"};
        for (int i = 0; i < menus.length; i++) {
            if (menus[i] != null) menuList.put(menus[i], String.valueOf(i + 1));
        }
        // Ids run from "1" for en_US to "7" for th_TH. A locale key not listed here has no
        // language id.
        String[] languages = {"en_US", "en_GB", "Hans", "Hant", "ja_JP", "ko_KR", "th_TH"};
        for (int i = 0; i < languages.length; i++) {
            langaugeList.put(languages[i], String.valueOf(i + 1));
        }
        // Maps a module name from the event's disable-module rows to its drawer title, e.g.
        // "Sponsorship" to "Sponsors". getDisableModule ignores names missing from this table.
        String[][] modules = {{"Agenda", "Agenda"}, {"Activity Feed", "Activity Feeds"}, {"My Itinerary", "My Itinerary"},
                {"Session", "Sessions"}, {"Speaker", "Speakers"}, {"Abstracts", "Abstracts"}, {"Exhibitor", "Exhibitors"},
                {"Social Matching", "Matchmaking\n(Networking)"}, {"Engagement", "Engagement\n(Survey)"},
                {"Favourite", "Favourite"}, {"Floor Plan", "Floor Plan"}, {"Notes", "Notes"}, {"Sponsorship", "Sponsors"},
                {"Contact", "Contact"}, {"Information", "Information"}, {"Profile", "Profile"},
                {"System Notification", "Message"}, {"Chat", "Chat"}, {"Augmented Reality", "AR"}, {"Nearby", "Nearby"},
                {"What Happening Now", "What Happening Now"}, {"Awards", "Awards"}, {"Polling", "Polling"},
                {"Shake To Go", "Shake To Go"}, {"Travellers Information", "Travellers Information"},
                {"Meeting Schedule", "Meeting Schedule"}};
        for (String[] module : modules) {
            disableModuleFullList.put(module[0], module[1]);
        }
    }

    private String selectedEventId;
    private String selectedEventTitle;
    private String localLanguage;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    /** Drawer row without the header; applied once the drawer has closed. */
    private int eventDetailDrawerSelection = -1;
    /**
     * Set by a tap and cleared once onDrawerClosed has used it, so closing the drawer without
     * tapping a row does not switch screens.
     */
    private boolean drawerSelected = false;
    private ImageLoader imageLoader;
    /** Drawer position (header not counted) → displayed title. */
    private final HashMap<Integer, String> modulePosition = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_activity);
        mContext = getApplicationContext();
        imageLoader = new ImageLoader(mContext);
        // The latest created instance wins; onDestroy clears this field only if it still points
        // here.
        eventDetailInterface = this;
        isFullPageAdShown = false;

        Bundle extras = getIntent().getExtras();
        selectedEventId = extras.getString("com.quaverix.event.selectedEventId");
        selectedEventTitle = extras.getString("com.quaverix.event.selectedEventTitle");
        selectedEventAttendeeId = extras.getString("attendee_id");
        themeColor = extras.getString("event_theme_color");
        // A missing or empty colour is normalised to "null", so later checks compare against that
        // one string only.
        if (themeColor == null || themeColor.isEmpty()) {
            themeColor = "null";
        }

        if (!themeColor.equals("null")) {
            // Any other value must be a string Color.parseColor accepts, such as "#RRGGBB".
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeColor)));
        } else {
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.action_bar_gradient));
        }

        // The language key must be set before any replacement lookup, and the disabled list must
        // be filled before setupDrawerItems filters the rows.
        getLocalLanguage();
        getDisableModule();
        setupDrawerItems();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        View header = getLayoutInflater().inflate(R.layout.drawer_header_layout, null);
        // The header is list row 0, so list rows are one above the modulePosition keys.
        mDrawerList.addHeaderView(header);
        ((TextView) header.findViewById(R.id.drawer_event_start_time)).setText(extras.getString("com.quaverix.event.selectedEventStartTime"));
        ((TextView) header.findViewById(R.id.drawer_event_end_time)).setText(extras.getString("com.quaverix.event.selectedEventEndTime"));
        ((TextView) header.findViewById(R.id.drawer_event_venue)).setText(extras.getString("com.quaverix.event.selectedEventVenue"));
        // The share button in the drawer header is always hidden here.
        header.findViewById(R.id.image_share_event).setVisibility(View.GONE);
        ImageView logo = (ImageView) header.findViewById(R.id.drawer_event_profile_iv);
        String iconURL = extras.getString("com.quaverix.event.selectedEventIconURL");
        // The literal string "null" is treated the same as a missing URL.
        if (iconURL != null && !iconURL.equals("null")) {
            imageLoader.DisplayImage(iconURL, logo, 512, mContext);
        } else {
            logo.setImageResource(R.drawable.base_icon);
        }
        // Tapping the event logo goes back to the start page.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage();
            }
        });
        String backgroundImage = extras.getString("eevnt_background_image");
        // Without a usable URL, the header keeps its layout background.
        if (backgroundImage != null && !backgroundImage.equals("null")) {
            imageLoader.DisplayImage(backgroundImage, (ImageView) header.findViewById(R.id.drawer_header_background), 512, mContext);
        }

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerList.setAdapter(new DrawerListAdapter());
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting 1 turns the list row into a modulePosition key. A header tap gives
                // -1 and leaves the drawer open, but the flag is still set, so the next close
                // calls selectItem(-1), which starts from an empty title.
                eventDetailDrawerSelection = position - 1;
                drawerSelected = true;
                if (eventDetailDrawerSelection >= 0)
                    mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            // The screen is swapped only after the drawer has closed.
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
                // The recorded row is applied once, after the close animation, and the flag is
                // then cleared.
                if (drawerSelected) {
                    selectItem(eventDetailDrawerSelection);
                    drawerSelected = false;
                }
            }

            public void onDrawerOpened(View drawerView) {
                // While the drawer is open the bar shows the event title; on close it goes back to
                // mTitle.
                getSupportActionBar().setTitle(selectedEventTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // This runs only on first creation. After a recreation, the fragment manager restores the
        // shown screen itself.
        if (savedInstanceState == null) {
            // "12" message (push), "11" match-making push → meeting schedule, "2" itinerary.
            String page = extras.getString("com.quaverix.event.selectedFunctionPage", "0");
            if (page.equals("12")) {
                selectItem(-2);
            } else if (page.equals("11")) {
                selectItem(-3);
            } else if (page.equals("2")) {
                selectItem(-4);
            } else {
                startPage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance's registration from being erased when an older one is
        // destroyed.
        if (eventDetailInterface == this) {
            eventDetailInterface = null;
        }
    }

    /** Rows of the enabled modules, titled with the event's replacement texts and icons. */
    private void setupDrawerItems() {
        // Titles and icons are read by the same index i, so drawer_icon is expected to line up
        // entry for entry with drawer_array.
        String[] navMenuTitles = getResources().getStringArray(R.array.drawer_array);
        TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.drawer_icon);
        EventReplacementMenuDBAdapter replacementDB = new EventReplacementMenuDBAdapter(mContext);
        replacementDB.open();
        navDrawerItems = new ArrayList<>();
        for (int i = 0; i < navMenuTitles.length; i++) {
            // Runs for disabled modules too, so every *Pos title follows this event.
            String title = geMenuReplacementString(replacementDB, navMenuTitles[i]);
            // Both sides are lower-cased with Locale.ENGLISH, e.g. "Floor Plan" becomes "floor
            // plan", which is one of the default entries.
            if (!disableModule.contains(navMenuTitles[i].toLowerCase(Locale.ENGLISH))) {
                String iconURL = null;
                String menuId = menuList.get(navMenuTitles[i]);
                // Titles without a menu id never get a replacement icon.
                if (menuId != null) {
                    Cursor icon = replacementDB.getIconByEventIdMenuId(selectedEventId, menuId);
                    if (icon.moveToFirst()) {
                        iconURL = icon.getString(EventReplacementMenuDBAdapter.COL_REPLACEMENT_ICON_URL);
                    }
                    icon.close();
                }
                // The key counts shown rows only. For example, with "Profile" disabled, "My
                // Itinerary" becomes key 0, which is list row 1 under the header.
                modulePosition.put(navDrawerItems.size(), title);
                // isReplaceImage is true only when a replacement icon URL was found, and the
                // new-message badge starts off.
                navDrawerItems.add(new LocalVariable.drawerObj(title, navMenuIcons.getResourceId(i, -1), iconURL != null, iconURL, false));
            }
        }
        replacementDB.close();
        // The TypedArray is recycled only after every icon id has been read.
        navMenuIcons.recycle();
    }

    /** The modules without a screen here, then the event's disable-module rows (column 3 is the module name). */
    private void getDisableModule() {
        // Default entries for modules without a screen here, in lower case like every entry added
        // below.
        disableModule = new ArrayList<>(Arrays.asList("floor plan", "ar", "sign", "nearby2", "shake to go"));
        EventDBAdapter eventDBA = new EventDBAdapter(mContext);
        eventDBA.open();
        Cursor moduleCSR = eventDBA.getDisableModuleRowByEventId(selectedEventId);
        if (moduleCSR.moveToFirst()) {
            do {
                // An unknown module name maps to null and is skipped, while "Sponsorship", for
                // example, adds "sponsors".
                String moduleTitle = disableModuleFullList.get(moduleCSR.getString(3));
                if (moduleTitle != null) {
                    disableModule.add(moduleTitle.toLowerCase(Locale.ENGLISH));
                }
            } while (moduleCSR.moveToNext());
        }
        moduleCSR.close();
        eventDBA.close();
    }

    /** Reduces the locale to a langaugeList key: "zh_CN_#Hans" and "zh_CN" give "Hans", "zh_TW" gives "Hant". */
    private void getLocalLanguage() {
        // Locale.toString gives values such as "en_US", with any script appended after a "#".
        localLanguage = Locale.getDefault().toString();
        int index = localLanguage.indexOf("#");
        // Locales not handled below keep their toString. For example, "ja_JP" matches a
        // langaugeList key, but a bare "en" does not.
        if (index > 0) {
            localLanguage = localLanguage.substring(index + 1);
        } else if (localLanguage.equals("zh_CN")) {
            localLanguage = "Hans";
        } else if (localLanguage.equals("zh_TW")) {
            localLanguage = "Hant";
        }
    }

    /**
     * Returns the event's replacement text for the title in the device language, or the title
     * itself, and sets the matching *Pos field to it.
     */
    String geMenuReplacementString(EventReplacementMenuDBAdapter replacementDB, String menuName) {
        String menuId = menuList.get(menuName);
        // Titles without a menu id are returned unchanged, and no *Pos field is touched.
        if (menuId == null) {
            return menuName;
        }
        String title = menuName;
        Cursor text = replacementDB.getTextByEventIdMenuIdLangId(selectedEventId, menuId, langaugeList.get(localLanguage));
        // Only the first matching row is used; without one the original title is kept.
        if (text.moveToFirst()) {
            title = text.getString(EventReplacementMenuDBAdapter.COL_REPLACEMENT_TEXT);
        }
        text.close();
        // For example, Sessions has id "4", so a replacement text "Talks" sets sessionPos to
        // "Talks", and a drawer row titled "Talks" then opens the session screen.
        switch (menuId) {
            case "1": profilePos = title; break;
            case "2": itineraryPos = title; break;
            case "3": activityFeedMICE = title; break;
            case "4": sessionPos = title; break;
            case "5": agendaPos = title; break;
            case "6": abstractPos = title; break;
            case "7": speakerPos = title; break;
            case "8": exhibitorPos = title; break;
            case "9": floorPlanPos = title; break;
            case "10": sponsorPos = title; break;
            case "11": matchmakingPos = title; break;
            case "12": engagementPos = title; break;
            case "13": polling = title; break;
            case "14": notesPos = title; break;
            case "15": favouritePos = title; break;
            case "16": messagePos = title; break;
            case "17": chatPos = title; break;
            case "18": informationPos = title; break;
            case "19": nearby = title; break;
            case "20": contactPos = title; break;
            case "21": whatHappeningNow = title; break;
            case "23": awardPos = title; break;
            case "24": gamingPos = title; break;
            case "25": travellerPos = title; break;
            case "26": meetingSchedulePos = title; break;
        }
        return title;
    }

    /** The home page, or the activity feed when the event disables "What Happening Now". */
    private void startPage() {
        Bundle args = eventArguments();
        Fragment fragment;
        if (disableModule.contains("what happening now")) {
            fragment = new ActivityFeedMICEFragment();
        } else {
            fragment = new EventAdvertisementFragment();
            // Only the home page receives the banner and the event title.
            args.putString("com.quaverix.event.selectedEventBanner", getIntent().getStringExtra("com.quaverix.event.selectedEventBanner"));
            args.putString("com.quaverix.event.selectedEventTitle", selectedEventTitle);
        }
        // List row 0 is the header, so no module row stays checked.
        showFragment(fragment, args, 0, selectedEventTitle);
        // This also closes the drawer when the page is opened from the logo in the header.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    private Bundle eventArguments() {
        // Every screen receives the event id and the attendee id.
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        args.putString("com.quaverix.event.selectedAttendeeId", selectedEventAttendeeId);
        return args;
    }

    @Override
    public void setSelection(int position) {
        // Screens pass the same position codes that selectItem takes, including the negative ones.
        selectItem(position);
    }

    /** Another instance may have replaced the *Pos titles while this one was stopped. */
    @Override
    protected void onRestart() {
        super.onRestart();
        restoreMenuTitles();
    }

    /** Sets the *Pos fields back to this event's titles. */
    private void restoreMenuTitles() {
        // Only the *Pos fields are rewritten; the drawer rows and modulePosition keep the titles
        // from setupDrawerItems.
        EventReplacementMenuDBAdapter replacementDB = new EventReplacementMenuDBAdapter(mContext);
        replacementDB.open();
        for (String menuName : getResources().getStringArray(R.array.drawer_array)) {
            geMenuReplacementString(replacementDB, menuName);
        }
        replacementDB.close();
    }

    /**
     * Non-negative positions are drawer rows without the header; -2 is the message list, -3 the
     * meeting schedule, -4 the itinerary and -5 matchmaking.
     */
    private void selectItem(int position) {
        String modTitle = "";
        if (position >= 0) {
            // A position with no row leaves the title empty.
            if (modulePosition.containsKey(position))
                modTitle = modulePosition.get(position);
        } else if (position == -2) {
            modTitle = messagePos;
        } else if (position == -3) {
            modTitle = meetingSchedulePos;
        } else if (position == -4) {
            modTitle = itineraryPos;
        } else if (position == -5) {
            modTitle = matchmakingPos;
        }

        Bundle args = eventArguments();
        Fragment fragment = null;
        // The first matching field in this chain wins, so if two replacement titles are the same
        // text, the earlier branch takes the row.
        if (modTitle.equals(whatHappeningNow)) {
            // The start page makes its own choice of fragment, so fragment stays null here and
            // showFragment below is skipped.
            startPage();
        } else if (modTitle.equals(activityFeedMICE)) {
            fragment = new ActivityFeedMICEFragment();
        } else if (modTitle.equals(itineraryPos)) {
            fragment = new ItineraryFragmentWithTab();
        } else if (modTitle.equals(meetingSchedulePos)) {
            fragment = new ItinerarySingleViewFragment();
            // The meeting schedule receives the current matchmaking title under the key "Social
            // Matching".
            args.putString("Social Matching", matchmakingPos);
        } else if (modTitle.equals(sessionPos)) {
            fragment = new SessionMainFragmentWithTab();
        } else if (modTitle.equals(agendaPos)) {
            fragment = new AgendaFragmentWithTab();
        } else if (modTitle.equals(speakerPos)) {
            fragment = new SpeakerFragment();
        } else if (modTitle.equals(abstractPos)) {
            fragment = new AbstractFragment();
        } else if (modTitle.equals(exhibitorPos)) {
            fragment = new ExhibitorFragment3();
            args.putString("attendee_id", selectedEventAttendeeId);
        } else if (modTitle.equals(matchmakingPos)) {
            fragment = new MatchMakingFragment2();
        } else if (modTitle.equals(socialMatchingPos)) {
            fragment = new SocialMatchingFragmentWithTab();
        } else if (modTitle.equals(engagementPos)) {
            fragment = new EngagementFragment();
        } else if (modTitle.equals(favouritePos)) {
            fragment = new FavouriteFragmentWithTab();
        } else if (modTitle.equals(notesPos)) {
            fragment = new NoteFragmentWithTab();
        } else if (modTitle.equals(sponsorPos)) {
            fragment = new SponsorFragment();
        } else if (modTitle.equals(contactPos)) {
            fragment = new ContactFragment();
        } else if (modTitle.equals(informationPos) || modTitle.equals(awardPos) || modTitle.equals(travellerPos)) {
            fragment = new InformationFragment();
            // One screen serves three modules, told apart by "info", "award" or "travel".
            args.putString("type", modTitle.equals(informationPos) ? "info" : modTitle.equals(awardPos) ? "award" : "travel");
        } else if (modTitle.equals(profilePos)) {
            fragment = new ProfileFragmentWithTab();
            args.putString("attendee_id", selectedEventAttendeeId);
        } else if (modTitle.equals(messagePos)) {
            fragment = new PushNotificationFragment();
        } else if (modTitle.equals(chatPos)) {
            fragment = new FirebaseChattingMainFragment();
            args.putString("title", modTitle);
        } else if (modTitle.equals(nearby)) {
            fragment = new NearbyPOI();
        } else if (modTitle.equals(polling)) {
            fragment = new PollingFragment();
        }
        if (fragment != null) {
            // Adding 1 turns a drawer index back into its list row, with the header counted.
            showFragment(fragment, args, position + 1, modTitle);
        }
    }

    /** Replaces the content with the fragment and clears the back stack. */
    private void showFragment(Fragment fragment, Bundle args, int listRow, String title) {
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping everything, inclusive of the bottom entry, means Back after a drawer choice
        // leaves the activity instead of returning to the previous screen.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.event_detail_fragment_container, fragment)
                .commit();
        mDrawerList.setItemChecked(listRow, true);
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Kept so that onDrawerClosed can restore the title after the drawer has shown the event
        // title.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance, so the home button opens and closes the drawer.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the drawer indicator match the drawer's current state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then pops a fragment, and only then leaves the
        // activity.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /** Drawer rows: icon (replacement icon, or the module's icon in the theme colour) and title. */
    private class DrawerListAdapter extends ArrayAdapter<LocalVariable.drawerObj> {
        DrawerListAdapter() {
            // The adapter is bound to the list setupDrawerItems has just built.
            super(EventDetailActivity.this, R.layout.drawer_list_item, navDrawerItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
            }
            LocalVariable.drawerObj item = getItem(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.drawer_icon);
            if (item.isReplaceImage) {
                // Rows are recycled, so a tint left by a row drawn with the module icon has to be
                // cleared before a replacement icon is shown. The module icon is passed along to
                // the loader as well.
                icon.clearColorFilter();
                imageLoader.DisplayIcon(item.URL, icon, 100, item.drawerIcon, mContext);
            } else {
                icon.setImageResource(item.drawerIcon);
                // The module icon is tinted with the event colour, or with forest green when the
                // colour is "null".
                icon.setColorFilter(themeColor.equals("null") ? ContextCompat.getColor(mContext, R.color.forest_green) : Color.parseColor(themeColor));
            }
            ((TextView) convertView.findViewById(R.id.drawer_text)).setText(item.drawerTitle);
            // The badge follows isNewMessage, which setupDrawerItems sets to false for every row.
            convertView.findViewById(R.id.drawer_new_icon).setVisibility(item.isNewMessage ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    // The activity/ screens only call setSelection; the menu-object callbacks belong to the newer hub.
    @Override public void MainPageFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void AgendaFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void LiveQuestionFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void FavouriteFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void ProfileFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void MatchmakingFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void SponsorFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void ArticleFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void PollingFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void SpeakerFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void ExhibitorFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void NoteFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void AbstractFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void NotificationFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void ExternalLink(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void FloorPlanFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void EngagementFragment(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void SocialMatching(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
    @Override public void getCertificate(LocalVariable_V2.eventMenuObj o, String s, LocalVariable_V2.attendeeDetailObj a) {}
}
