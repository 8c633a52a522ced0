/*
 * Lists the sponsors of one event, grouped under sticky headers, with a theme filter and a text
 * search over the list. On start it reads the event's sponsors from EventSponsorDBAdapter and, if
 * none are stored and the network is up, starts HttpRequestService to fetch them. ResponseReceiver
 * takes the JSON reply, writes sponsor types, sponsors and type–sponsor links to the database by
 * insert-or-update, then rebuilds the list from the database. The filter dialog narrows
 * filteredSponsorListByTheme, and search works on that narrowed list. The database opened in
 * onCreate and the receiver registered there both stay live until onDestroy.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.quaverix.isi.storage.EventSponsorDBAdapter;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class SponsorFragment extends Fragment {

    DrawerLayout mDrawerLayout;
    ListView mDrawerList;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so replies can arrive for the whole
     * life of the fragment, even while its view is not shown.
     */
    private ResponseReceiver mResponseReceiver;
    private Context mContext;
    private EventSponsorDBAdapter eventSponsorDB;

    /**
     * Event id from the fragment arguments; it keys every database read and delete here and is
     * sent with each network request.
     */
    private String selectedEventId;

    private SwipeRefreshLayout sponsorSwipeRefreshLayout;
    private RecyclerView sponsorRecyclerView;
    SponsorAdapter2 mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private CircularProgressView sponsorProgressView;
    private TextView textViewEmptySponsorList;
    /**
     * Every sponsor of the event as read from the database, sorted for display; the filter dialog
     * always narrows this full list, never an earlier result.
     */
    private ArrayList<LocalVariable.eventSponsorObj> eventSponsorObjs;
    private ActionButton actionButtonFilter;

    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The base context is kept for the database, broadcasts, the service and toasts, so those
        // calls do not hold the activity itself.
        mContext = getActivity().getBaseContext();

        setHasOptionsMenu(true);
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        Bundle getSelectedEventId = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle that holds this key.
        selectedEventId = getSelectedEventId.getString("com.quaverix.event.selectedEventId");

        // The receiver listens only for this action; onReceive checks the action again before it
        // parses.
        IntentFilter mStatusIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_EVENT_SPONSOR");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);

        // The database must be open before onStart, because attachAdapter queries it straight
        // away.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View sponsorView = inflater.inflate(R.layout.sponsor_fragment, container, false);

        //Drawer
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);

        sponsorSwipeRefreshLayout = (SwipeRefreshLayout) sponsorView.findViewById(R.id.sponsor_list_swipe_refresh);
        sponsorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        sponsorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh resets the theme filter to "Show All" (spinner position 0)
                // before fetching, so the rebuilt list is not shown under a stale filter. Without
                // a network the spinner is stopped at once and a toast is shown.
                if(LocalUtil.isNetworkAvailable(mContext)) {
                    sponsorSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptySponsorList.setVisibility(View.GONE);
                    selectedFiltedThemePos=0;
                    selectedFiltedTheme = showAllItems;
                    requestSponsor();
                }
                else{
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        sponsorRecyclerView = (RecyclerView)sponsorView.findViewById(R.id.sponsor_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Only the layout type is restored from the saved state, and it defaults to linear; the
        // RecyclerView itself always gets a StickyHeaderLayoutManager below.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        sponsorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());

        sponsorProgressView = (CircularProgressView) sponsorView.findViewById(R.id.sponsor_progress_view);
        // themeColor is compared with the literal text "null", and Color.parseColor runs only when
        // it holds something else.
        if(!EventDetailActivity.themeColor.equals("null")){
            sponsorProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        textViewEmptySponsorList = (TextView)sponsorView.findViewById(R.id.empty_sponsor_list_tv);
        textViewEmptySponsorList.setText(getString(R.string.empty_sponsor_list));

        actionButtonFilter = (ActionButton)sponsorView.findViewById(R.id.sponsor_filter);
        actionButtonFilter.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonFilter.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonFilter.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));
        actionButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        return sponsorView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The enum is stored as a Serializable under KEY_LAYOUT_MANAGER and read back with the
        // same key in onCreateView.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: it reloads from the database, and passing true lets it fetch from
        // the network when this event has no stored sponsors.
        attachAdapter(true);
    }

    @Override
    public void onResume(){
        super.onResume();

        mTracker.setScreenName("SponsorFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database and removes the receiver registered in onCreate, so a late reply
        // cannot reach a closed database.
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    // Search Start
    SearchView searchView;
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The search view is kept in a field, and the listeners below turn search mode on and off.
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening search shows the theme-filtered list, hides the filter button and
                // disables pull to refresh, so the list cannot be rebuilt during a search. With no
                // adapter (nothing loaded yet) only the hint is set.
                isSearchMode = true;
                String hint;
                // The hint names the current theme; under "Show All" it uses a default placeholder
                // string instead. It is shown at 75% of the normal text size.
                if(selectedFiltedTheme.equals(showAllItems)){
                    hint = getString(R.string.exhibitor_search_placeholder, mContext.getString(R.string.exhibitor_seach_placeholder_default));
                }
                else{
                    hint = getString(R.string.exhibitor_search_placeholder, selectedFiltedTheme);
                }
                SpannableString ss = new SpannableString(hint);
                ss.setSpan(new RelativeSizeSpan(0.75f), 0,hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchView.setQueryHint(ss);
                if(mAdapter != null){
                    mAdapter.animateTo(filteredSponsorListByTheme);
                    sponsorRecyclerView.scrollToPosition(0);
                    actionButtonFilter.setVisibility(View.GONE);
                    sponsorSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String q) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Each keystroke filters filteredSponsorListByTheme again from scratch, not the
                // previous result, so deleting characters brings matches back. The empty-list text
                // is shown when nothing matches.
                if(isSearchMode){
                    if(mAdapter != null){
                        final List<LocalVariable.eventSponsorObj> filteredModelList = searchResultByFilter(filteredSponsorListByTheme, text);
                        mAdapter.setSponsorObjs(filteredModelList);
                        sponsorRecyclerView.scrollToPosition(0);
                        if(filteredModelList.size() == 0){
                            textViewEmptySponsorList.setVisibility(View.VISIBLE);
                        }
                        else{
                            textViewEmptySponsorList.setVisibility(View.GONE);
                        }
                    }
                }
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean context) {
                // The flag is true while the field has focus; losing focus collapses the search
                // item, leaves search mode, shows the filter button again when an adapter exists,
                // and re-enables pull to refresh.
                if(context == false){
                    MenuItemCompat.collapseActionView(menu.findItem(R.id.action_search));
                    isSearchMode = false;
                    if(mAdapter != null){
                        actionButtonFilter.setVisibility(View.VISIBLE);
                    }
                    sponsorSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });
    }

    //Hide menu if drawer was open
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search item is hidden whenever the drawer list is open.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Entries for the filter spinner: "Show All" first, then each distinct theme in the order
     * first seen in the database. attachAdapter and the receiver rebuild it.
     */
    public List<String> sponsorType = new ArrayList<String>();
    //Filter
    final String showAllItems = "Show All";
    /**
     * The last theme-filtered list; filterThemeTopicTypeDate replaces it, and search matches text
     * against it. attachAdapter resets it to the full list.
     */
    public List<LocalVariable.eventSponsorObj> filteredSponsorListByTheme = new ArrayList<LocalVariable.eventSponsorObj>();
    /**
     * The spinner position and theme text are kept in fields, so the dialog reopens on the last
     * choice and search can tell whether a theme is active.
     */
    int selectedFiltedThemePos = 0;
    String selectedFiltedTheme = showAllItems;
    /**
     * Case-insensitive substring match. Under "Show All" it checks sponsorTitle, description, name
     * and country; under a theme it keeps only items whose sponsorTitle equals that theme and then
     * checks name, description and country. An empty query matches every kept item, because every
     * string contains "". Example: query "Sg" with theme "Gold" returns only Gold items whose
     * name, description or country contains "sg".
     */
    private List<LocalVariable.eventSponsorObj> searchResultByFilter(List<LocalVariable.eventSponsorObj> baseList, String q) {
        final String text = q.toLowerCase();
        final List<LocalVariable.eventSponsorObj> searchFilteredEventList = new ArrayList<>();
        for (final LocalVariable.eventSponsorObj model : baseList) {
            if(selectedFiltedTheme.equals(showAllItems)){
                if (model.sponsorTitle.toLowerCase().contains(text.toLowerCase())
                        || model.description.toLowerCase().contains(text.toLowerCase())
                        || model.name.toLowerCase().contains(text.toLowerCase())
                        || model.country.toLowerCase().contains(text.toLowerCase())
                ) {
                    searchFilteredEventList.add(model);
                }
            }
            else{
                // With a theme chosen, sponsorTitle is compared with the theme and left out of the
                // text match, since every item that passes has the same title.
                if(model.sponsorTitle.toLowerCase().equals(selectedFiltedTheme.toLowerCase())){
                    if (model.name.toLowerCase().contains(text.toLowerCase())
                            || model.description.toLowerCase().contains(text.toLowerCase())
                            || model.country.toLowerCase().contains(text.toLowerCase())
                    ){
                        searchFilteredEventList.add(model);
                    }
                }
            }
        }
        return searchFilteredEventList;
    }
    // Search End

    boolean isSearchMode = false;
    /**
     * Builds the filter dialog from a layout shared with other filters: only the theme spinner is
     * used, and the topic, type and date rows are hidden. Applying the choice on "Okay" reads the
     * full list and updates the adapter and the empty-list text.
     */
    private void showFilterDialog(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_filter_abstract_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Spinner themeTitleSpinner = (Spinner) view.findViewById(R.id.abstract_filter_theme_title_spinner);
        LinearLayout linearLayoutTopic = (LinearLayout)view.findViewById(R.id.linearLayout_topic);
        LinearLayout linearLayoutType = (LinearLayout)view.findViewById(R.id.linearLayout_type);
        LinearLayout linearLayoutDate = (LinearLayout)view.findViewById(R.id.linearLayout_date);

        // Both the closed spinner and its dropdown rows have their text colour overridden to gray.
        ArrayAdapter<String> themeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, sponsorType){
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView mTextView = (TextView) view;
                mTextView.setTextColor(Color.GRAY);
                return view;
            }

            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) view;
                mTextView.setTextColor(Color.GRAY);
                return view;
            }
        };
        themeTitleSpinner.setAdapter(themeAdapter);
        themeTitleSpinner.setSelection(selectedFiltedThemePos);
        themeTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // The theme and position are written to the fields as soon as an item is picked,
                // not when "Okay" is pressed.
                selectedFiltedTheme = sponsorType.get(pos);
                selectedFiltedThemePos = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        linearLayoutTopic.setVisibility(View.GONE);
        linearLayoutType.setVisibility(View.GONE);
        linearLayoutDate.setVisibility(View.GONE);


        builder.setView(view);
        builder.setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Filters from eventSponsorObjs, the full list, so choosing a new theme
                        // never stacks on an earlier one.
                        final List<LocalVariable.eventSponsorObj> filteredModelList = filterThemeTopicTypeDate(eventSponsorObjs, selectedFiltedTheme);
                        if(mAdapter != null){
                            mAdapter.setSponsorObjs(filteredModelList);
                        }
                        sponsorRecyclerView.scrollToPosition(0);
                        if(filteredModelList.size() == 0){
                            textViewEmptySponsorList.setVisibility(View.VISIBLE);
                        }
                        else{
                            textViewEmptySponsorList.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Keeps the items whose sponsorTitle equals the theme, ignoring case, or every item when the
     * theme is "Show All". It assigns the result to filteredSponsorListByTheme as well as
     * returning it, so later searches run inside this theme. An empty base list yields an empty
     * list.
     */
    private List<LocalVariable.eventSponsorObj> filterThemeTopicTypeDate(List<LocalVariable.eventSponsorObj> baseList, String selectedFiltedTheme) {
        filteredSponsorListByTheme = new ArrayList<LocalVariable.eventSponsorObj>();

        for (LocalVariable.eventSponsorObj item : baseList) {
            if(item.sponsorTitle.toLowerCase().equals(selectedFiltedTheme.toLowerCase()) || selectedFiltedTheme.equals("Show All")){
                filteredSponsorListByTheme.add(item);
            }
        }
        return filteredSponsorListByTheme;
    }

    /**
     * Opened once in onCreate and closed in onDestroy; all reads and writes in between use this
     * one adapter.
     */
    private void openDB(){
        eventSponsorDB = new EventSponsorDBAdapter(mContext);
        eventSponsorDB.open();
    }

    private void closeDB(){
        eventSponsorDB.close();
    }

    /**
     * Handles the fetch reply: it writes the reply into the database, then rebuilds the list only
     * from the database, so the screen always shows stored rows and not the raw JSON.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both lists are reset here, and attachAdapter(false) below fills them again from the
            // database.
            eventSponsorObjs = new ArrayList<LocalVariable.eventSponsorObj>();

            sponsorType = new ArrayList<String>();
            sponsorType.add("Show All");

            // Rows for this event are deleted before the three cursors are opened, so the lookups
            // below only see rows left after the delete. If the response has no "data" array, the
            // old rows are kept; if it holds no types, the event ends up with an empty list.
            if (hasSponsorData(intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT"))) {
                eventSponsorDB.deleteSponsorEventByEventId(selectedEventId);
            }

            // The three cursors are opened once before parsing. Each lookup helper rewinds one of
            // them to the first row and scans it.
            Cursor sponsorTypeCursor = eventSponsorDB.getAllSponsorTypeRows();
            Cursor sponsorCursor = eventSponsorDB.getSponsorByEventId(selectedEventId);
            Cursor sponsorRelativeCursor = eventSponsorDB.getAllSponsorRelativeRows();

            // A JSONException from the outer object or a type field stops all remaining types;
            // rows already written are kept, and the list is still rebuilt below.
            if(intent.getAction().equals("com.quaverix.itbasia.GET_EVENT_SPONSOR")) {
                String getData = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jObj = new JSONObject(getData);
                    JSONArray sponsorTypeArray = jObj.getJSONArray("data");
                    // Each type is upserted by typeID, then its sponsors by sponsorID, then one
                    // link row per type and sponsor pair. A missing "sponsors" array ends only
                    // that type.
                    if (sponsorTypeArray.length() > 0) {
                        for (int i = 0; i < sponsorTypeArray.length(); i++) {
                            //Sponsor Type
                            String id = sponsorTypeArray.getJSONObject(i).getString("typeID");
                            String price = sponsorTypeArray.getJSONObject(i).getString("price");
                            String highlight = sponsorTypeArray.getJSONObject(i).getString("highlight");
                            String description = sponsorTypeArray.getJSONObject(i).getString("description");
                            String type = sponsorTypeArray.getJSONObject(i).getString("type");
                            String order = sponsorTypeArray.getJSONObject(i).getString("order");

                            // Gets -1 when no stored type row has this typeID in column 1;
                            // otherwise the row id from column 0 is used for the update.
                            int sponsorTypeRow = checkSponsorType(sponsorTypeCursor, id);
                            if (sponsorTypeRow == -1) {
                                eventSponsorDB.insertSponsorTypeRow(id, price, highlight, description, type, order);
                            } else {
                                eventSponsorDB.updateSponsorTypeRow(sponsorTypeRow, id, price, highlight, description, type, order);
                            }

                            // A parse error in any sponsor stops the remaining sponsors of this type
                            try {
                                JSONArray sponsorArray = sponsorTypeArray.getJSONObject(i).getJSONArray("sponsors");
                                if (sponsorArray.length() > 0) {
                                    for (int x = 0; x < sponsorArray.length(); x++) {
                                        String sponsorID = sponsorArray.getJSONObject(x).getString("sponsorID");
                                        String name = sponsorArray.getJSONObject(x).getString("name");
                                        String companyDescription = sponsorArray.getJSONObject(x).getString("companyDescription");
                                        String addr1 = sponsorArray.getJSONObject(x).getString("addr1");
                                        String addr2 = sponsorArray.getJSONObject(x).getString("addr2");
                                        String city = sponsorArray.getJSONObject(x).getString("city");
                                        String country = sponsorArray.getJSONObject(x).getString("country");
                                        String postalCode = sponsorArray.getJSONObject(x).getString("postalCode");
                                        String website = sponsorArray.getJSONObject(x).getString("website");
                                        String email = sponsorArray.getJSONObject(x).getString("email");
                                        String phoneNumber = sponsorArray.getJSONObject(x).getString("phoneNumber");
                                        String fax = sponsorArray.getJSONObject(x).getString("fax");
                                        String logo = sponsorArray.getJSONObject(x).getString("logo");
                                        String sponsorOrder = sponsorArray.getJSONObject(x).getString("order");

                                        // Holds the literal text "null" unless the sponsor has an
                                        // "attachments" array; then it holds that array serialized
                                        // as a JSON string.
                                        String attachments = "null";

                                        try {
                                            JSONArray ArrAttachments = sponsorArray.getJSONObject(x).getJSONArray("attachments");
                                            attachments = ArrAttachments.toString();

                                        } catch (JSONException e) {
                                            // attachments are optional
                                        }

                                        // The same insert-or-update rule applies here, keyed on
                                        // sponsorID among this event's rows.
                                        int checkSponsor = checkSponsor(sponsorCursor, sponsorID);
                                        if (checkSponsor == -1) {
                                            eventSponsorDB.insertSponsorRow(sponsorID, name, companyDescription, addr1, addr2, city, country, postalCode, website, email, phoneNumber, fax, logo, selectedEventId, sponsorOrder, type, order, attachments);
                                        } else {
                                            eventSponsorDB.updateSponsorRow(checkSponsor, sponsorID, name, companyDescription, addr1, addr2, city, country, postalCode, website, email, phoneNumber, fax, logo, selectedEventId, sponsorOrder, type, order, attachments);
                                        }

                                        // The link is looked up by the pair of type id and sponsor
                                        // id, so one sponsor under two types gets two link rows.
                                        int checkSponsorRelative = checkSponsorRelative(sponsorRelativeCursor, id, sponsorID);
                                        if (checkSponsorRelative == -1) {
                                            eventSponsorDB.insertSponsorRelativeRow(id, sponsorID);
                                        } else {
                                            eventSponsorDB.updateSponsorRelativeRow(checkSponsorRelative, id, sponsorID);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            }

            // Rebuilds from the database without a network fetch, so an empty result shows the
            // empty-list text and does not start another request.
            attachAdapter(false);
            sponsorProgressView.setVisibility(View.INVISIBLE);
            onRefreshComplete();
            // The cursors are closed only after the whole reply has been handled, because the
            // lookup helpers use them on every item.
            sponsorTypeCursor.close();
            sponsorCursor.close();
            sponsorRelativeCursor.close();

        }
    }

    /**
     * Returns true only when the text parses as a JSON object that holds a "data" array; null, bad
     * JSON or a missing key give false. The receiver uses it to decide whether to delete the
     * event's old sponsors first.
     */
    private boolean hasSponsorData(String data){
        if(data == null) return false;
        try {
            new JSONObject(data).getJSONArray("data");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Linear scan from the first row: compares column 1 with id and returns the row id from column
     * 0 for the first match, or -1 when none matches or the cursor is empty. It moves the cursor;
     * each call starts again from the first row.
     */
    private int checkSponsorType(Cursor checkCursor, String id){
        int rowId = -1;
        if(checkCursor.moveToFirst()) {
            do {
                String update_id = checkCursor.getString(1);
                if(update_id.equals(id)) {
                    rowId = checkCursor.getInt(0);
                    break;
                }
            } while(checkCursor.moveToNext());
        }
        return rowId;
    }

    /**
     * Same scan as checkSponsorType, run on the cursor of this event's sponsors: column 1 is
     * matched against the sponsor id and the row id in column 0 is returned, or -1.
     */
    private int checkSponsor(Cursor checkCursor, String id){
        int rowId = -1;
        if(checkCursor.moveToFirst()) {
            do {
                String update_id = checkCursor.getString(1);
                if(update_id.equals(id)) {
                    rowId = checkCursor.getInt(0);
                    break;
                }
            } while(checkCursor.moveToNext());
        }
        return rowId;
    }

    /**
     * A row matches only when both column 1 equals the type id and column 2 equals the sponsor id;
     * the first match's column 0 is returned, else -1.
     */
    private int checkSponsorRelative(Cursor checkCursor, String sponsorTypeId, String sponsorId){
        int rowId = -1;
        if(checkCursor.moveToFirst()) {
            do {
                String update_sponsor_id = checkCursor.getString(2);
                String update_sponsor_type_id = checkCursor.getString(1);
                if(update_sponsor_id.equals(sponsorId) && update_sponsor_type_id.equals(sponsorTypeId)) {
                    rowId = checkCursor.getInt(0);
                    break;
                }
            } while(checkCursor.moveToNext());
        }
        return rowId;
    }

    public static String result;

    /**
     * Starts HttpRequestService with the event id and returns at once. The list is rebuilt when
     * ResponseReceiver gets the GET_EVENT_SPONSOR broadcast.
     */
    private void requestSponsor (){
        Intent msgIntent = new Intent(mContext, HttpRequestService.class);
        msgIntent.setAction("com.quaverix.event.get_event_sponsor_request");
        msgIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(msgIntent);
    }

    /**
     * Resets both lists and the spinner entries, then reads the event's sponsors from the
     * database. With no rows and needOnlineSync true it starts a fetch, or shows a toast when
     * offline, and builds nothing. Otherwise it builds the lists and a new adapter, or shows the
     * empty-list text when no rows are found.
     */
    private void attachAdapter(boolean needOnlineSync){
        eventSponsorObjs = new ArrayList<LocalVariable.eventSponsorObj>();
        filteredSponsorListByTheme = new ArrayList<LocalVariable.eventSponsorObj>();
        sponsorType = new ArrayList<String>();
        sponsorType.add(showAllItems);

        Cursor sponsorCursor = eventSponsorDB.getSponsorByEventId(selectedEventId);
        // The fetch path runs only with the true flag, which onStart passes. The receiver passes
        // false, so an empty reply cannot start a loop of requests.
        if(sponsorCursor.getCount() == 0 && needOnlineSync == true){
            if(LocalUtil.isNetworkAvailable(mContext)) {
                sponsorProgressView.startAnimation();
                sponsorProgressView.setVisibility(View.VISIBLE);
                sponsorSwipeRefreshLayout.setRefreshing(true);
                requestSponsor();
            }
            else{
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Column 0 is not read into the model, and column 14 is skipped; every other column
            // from 1 to 17 is passed to the constructor in this order.
            if (sponsorCursor.moveToFirst()) {
                do {
                    String id = sponsorCursor.getString(1);
                    String sponsorTypeID = sponsorCursor.getString(2);
                    String code = sponsorCursor.getString(3);
                    String name = sponsorCursor.getString(4);
                    String description = sponsorCursor.getString(5);
                    String address1 = sponsorCursor.getString(6);
                    String address2 = sponsorCursor.getString(7);
                    String country = sponsorCursor.getString(8);
                    String image = sponsorCursor.getString(9);
                    String phone = sponsorCursor.getString(10);
                    String fax = sponsorCursor.getString(11);
                    String email = sponsorCursor.getString(12);
                    String logo = sponsorCursor.getString(13);
                    String poster = sponsorCursor.getString(15);
                    String theme = sponsorCursor.getString(16);
                    String associatedWithSponsorType = sponsorCursor.getString(17);

                    // Two separate objects are built per row, one for the full list and one for
                    // the filtered list, so the two lists share no elements.
                    eventSponsorObjs.add(new LocalVariable.eventSponsorObj(id, sponsorTypeID, code, name, description, address1, address2, country, image, phone, fax, email, logo, poster, theme, associatedWithSponsorType));
                    //For Filter
                    filteredSponsorListByTheme.add(new LocalVariable.eventSponsorObj(id, sponsorTypeID, code, name, description, address1, address2, country, image, phone, fax, email, logo, poster, theme, associatedWithSponsorType));

                    // Collects each distinct theme (column 16) once, so the spinner lists every
                    // theme in first-seen order after "Show All".
                    if(!sponsorType.contains(theme)){
                        sponsorType.add(theme);
                    }

                } while (sponsorCursor.moveToNext());
            }

            if(eventSponsorObjs.size() > 0) {
                // Collections.sort is stable, so sorting by order first and by type order second
                // groups the items by type order while keeping the order-based ordering inside
                // each group.
                Collections.sort(eventSponsorObjs, new LocalVariable.eventSponsorObj.CompareOrder(false));
                Collections.sort(eventSponsorObjs, new LocalVariable.eventSponsorObj.CompareTypeOrder(false));
                // A new adapter is created on every rebuild; the search and filter listeners work
                // on whichever adapter is current through mAdapter.
                mAdapter = new SponsorAdapter2();
                mAdapter.setSponsorObjs(eventSponsorObjs);
                mAdapter.setmContext(mContext);
                mAdapter.setActivity(getActivity());
                mAdapter.setSelectedEventId(selectedEventId);
                if(!EventDetailActivity.themeColor.equals("null")) mAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
                sponsorRecyclerView.setAdapter(mAdapter);
            }
            else{
                // Reached when the event has stored rows that produce no items, or when no rows
                // exist and no fetch was requested; the previous adapter, if any, stays attached.
                textViewEmptySponsorList.setVisibility(View.VISIBLE);
            }
        }
        sponsorCursor.close();
    }

    /**
     * Stops the pull-to-refresh spinner; it is called after a reply is handled and whenever a
     * fetch cannot start because there is no network.
     */
    private void onRefreshComplete() {
        sponsorSwipeRefreshLayout.setRefreshing(false);
    }

}
