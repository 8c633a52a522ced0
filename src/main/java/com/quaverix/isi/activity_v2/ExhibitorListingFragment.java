/*
 * Shows an event's exhibitors in a sticky-header RecyclerView. Rows come from the local exhibitor
 * table, and background services fetch fresh data when that table is empty or the user pulls to
 * refresh. ResponseReceiver drives the fetch as a chain: the listing request result is stored,
 * then the filter request result is stored, and only then does attachAdapter rebuild the list from
 * the database. attachAdapter parses each row's submitted-value JSON into exhibitor objects,
 * setupAdapter sorts them and installs a new adapter, and setupFilterDetail reapplies the current
 * category and field choice. The search box in the options menu and the filter dialog behind the
 * floating button both narrow the full in-memory list and replace the adapter's list with the
 * result.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService_v2;
import com.quaverix.isi.storage_v2.ExhibitorListingDBAdapter_v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Receives eventId, type and a serialized menu object through its arguments. The host activity's
 * layout must contain drawer_layout and left_drawer views.
 */
public class ExhibitorListingFragment extends Fragment {
    Context mContext;
    ProgressBar loadingProgressBar;
    ResponseReceiver mResponseReceiver;
    TextView textViewEmptyListing;
    View rootView;
    RecyclerView recyclerViewExhibitorListing;
    SwipeRefreshLayout swipeRefreshLayoutExhibitorListing;
    /**
     * Full list of exhibitors read from the database; both search and filtering start from it. An
     * empty list tells attachAdapter to reload from the database, which is why a successful store
     * clears it.
     */
    List<LocalVariable_V2.exhibitorListingObj> exhibitorListingObjList = new ArrayList<>();
    /**
     * Static, so one list is shared by every instance of this fragment.
     * filterExhibitorByThemeAndValue replaces it on each call and returns it, so the adapter ends
     * up holding this same list.
     */
    static ArrayList<LocalVariable_V2.exhibitorListingObj> filteredExhibitorListByTheme = new ArrayList<>();
    /**
     * Overwritten from the type argument in onCreate and passed to the storage service together
     * with the listing.
     */
    String selectedMenuString = "exhibitor";
    private String eventID;
    /**
     * Current filter-dialog choice. "Show All" as theme id or field name means no narrowing at
     * that level, and the positions restore both spinners when the dialog is reopened.
     */
    int selectedFiltedThemePos = 0;
    int selectedFiltedFieldPos = 0;
    String selectedFiltedTheme = "Show All";
    String selectedFilterThemeId = "Show All";
    String selectedFilterName = "Show All";
    /**
     * Parallel lists: labels shown in the category spinner here, and the id for each label at the
     * same position in filterThemeListId. filterFieldName maps a theme id to the field names
     * offered in the second spinner.
     */
    ArrayList<String> filterThemeList = new ArrayList<>();
    ArrayList<String> filterThemeListId = new ArrayList<>();
    HashMap<String, ArrayList<String>> filterFieldName = new HashMap<>();
    DrawerLayout mDrawerLayout;
    SearchView searchView;
    ListView mDrawerList;
    ExhibitorListingAdapter exhibitorListingAdapter;
    FloatingActionButton floatingActionButtonFilter;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    /**
     * Set by a tap on the search icon and cleared when the search view loses focus. While it is
     * set, pull-to-refresh is off and scrolling neither hides nor shows the filter button.
     */
    boolean isSearchMode = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for receiver registration, services and toasts.
        // onDestroy unregisters through this same context.
        mContext = getActivity().getApplicationContext();
        // getArguments must not be null here, and eventId is needed by every database query and
        // service request below.
        Bundle args = getArguments();
        eventID = args.getString("eventId");
        selectedMenuString = args.getString("type");

        eventMenuObj = (LocalVariable_V2.eventMenuObj) args.getSerializable("object");
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.quaverix.itbasia.REQUEST_EXHIBITOR_LISTING_V2");
        IntentFilter mStatusIntentFilter2 = new IntentFilter(
                "com.quaverix.itbasia.STORE_EXHIBITOR_LISTING_V2");
        IntentFilter mStatusIntentFilter3 = new IntentFilter(
                "com.quaverix.itbasia.REQUEST_EXHIBITOR_LISTING_FILTER");
        IntentFilter mStatusIntentFilter4 = new IntentFilter(
                "com.quaverix.itbasia.STORE_EXHIBITOR_LISTING_FILTER_V2");

        // One receiver serves all four actions and onReceive tells them apart by the intent
        // action. The single unregisterReceiver call in onDestroy removes every registration.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                mStatusIntentFilter2);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                mStatusIntentFilter3);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                mStatusIntentFilter4);

        // Without this, onCreateOptionsMenu is not called and the search item never appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exhibitor_listing_fragment, container, false);
        recyclerViewExhibitorListing = rootView
                .findViewById(R.id.exhibitor_listing_recycle_view);
        textViewEmptyListing = rootView
                .findViewById(R.id.exhibitor_listing_empty_text_view);
        swipeRefreshLayoutExhibitorListing = rootView
                .findViewById(R.id.swipe_refresh_exhibitor_listing);
        loadingProgressBar = rootView
                .findViewById(R.id.exhibitor_listing_progress_bar);
        floatingActionButtonFilter = rootView
                .findViewById(R.id.exhibitor_listing_filter_action_button);
        // These drawer views belong to the host activity, not to this fragment's layout.
        // onPrepareOptionsMenu reads them to hide search while the drawer is open.
        mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = getActivity().findViewById(R.id.left_drawer);

        // Runs after every view lookup because it attaches listeners and colours to those views.
        setupUI(savedInstanceState);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start. The first time, the in-memory list is empty, so rows are loaded
        // from the database or fetched. On later starts the list is kept and only the adapter and
        // filter are rebuilt.
        attachAdapter(true);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so the receiver spans the whole fragment life, not
        // just its view.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The cast assumes the action view declared for the search item in menu_search is the
        // AppCompat SearchView.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an adapter exists, opening search drops any category filter from view: the
                // adapter animates back to the full list, and pull-to-refresh is turned off until
                // search ends.
                isSearchMode = true;
                String hintString = getString(R.string.exhibitor_search_placeholder, mContext.getString(R.string.exhibitor_seach_placeholder_default));
                SpannableString ss = new SpannableString(hintString);
                // Shrinks the whole hint text to three quarters of the normal text size.
                ss.setSpan(new RelativeSizeSpan(0.75f), 0, hintString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchView.setQueryHint(ss);
                if (exhibitorListingAdapter != null) {
                    exhibitorListingAdapter.animateTo(exhibitorListingObjList);
                    recyclerViewExhibitorListing.scrollToPosition(0);
                    swipeRefreshLayoutExhibitorListing.setEnabled(!isSearchMode);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since the
                // list already follows every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searches the full list, not the category-filtered one, so a category filter is
                // not combined with a query. Example: with three exhibitors and the query "hall",
                // only those whose booth name or description contains "hall" in any case stay; if
                // none do, the empty-list text appears.
                if (isSearchMode && exhibitorListingAdapter != null) {
                    List<LocalVariable_V2.exhibitorListingObj> temp = searchResultByFilter(exhibitorListingObjList, newText);
                    exhibitorListingAdapter.setExhibitorListingObjs(temp);
                    recyclerViewExhibitorListing.scrollToPosition(0);
                    if (temp.size() == 0) textViewEmptyListing.setVisibility(View.VISIBLE);
                    else textViewEmptyListing.setVisibility(View.GONE);
                }
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search item, which clears the query and so shows the
                // full list again, then ends search mode and turns pull-to-refresh back on.
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView(menu.findItem(R.id.action_search));
                    isSearchMode = false;
                    swipeRefreshLayoutExhibitorListing.setEnabled(!isSearchMode);
                }
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search item while the navigation drawer is open.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; the search item works through its action view.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a new list, never the input, so the caller can give it to the adapter without
     * touching the full list. An empty query yields a copy of every entry. Otherwise an entry
     * matches when its booth name, or its description if present, contains the lowercased query.
     * Example: query "Ink" keeps booth "Blue Ink" by name and booth "Press" with description "ink
     * supplies" by description. Each entry is added at most once, because the description is
     * checked only when the name fails.
     */
    private ArrayList<LocalVariable_V2.exhibitorListingObj> searchResultByFilter(List<LocalVariable_V2.exhibitorListingObj> mModel, String query) {
        query = query.toLowerCase();

        final ArrayList<LocalVariable_V2.exhibitorListingObj> filteredModelList = new ArrayList<>();
        if(query.length() == 0) {
            filteredModelList.addAll(mModel);
            return filteredModelList;
        }

        for (LocalVariable_V2.exhibitorListingObj model : mModel) {
            if(model.boothName.toLowerCase().contains(query.toLowerCase())) {
                filteredModelList.add(model);
            } else if (model.description != null && model.description.toLowerCase().contains(query.toLowerCase())) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Wires up the fragment's own views: theme colours, the filter button, pull-to-refresh and
     * scroll behaviour. No data is loaded here; onStart does that through attachAdapter.
     */
    private void setupUI(Bundle savedInstanceState) {
        Resources resources = getResources();

        textViewEmptyListing
                .setText(resources
                        .getString(R.string.empty_exhibitor_list));

        // EventDetailActivity.themeColor holds either a colour string for Color.parseColor or the
        // literal text "null". In the second case the base_color resource is used instead.
        if (!EventDetailActivity.themeColor.equals("null")) {
            loadingProgressBar
                    .getIndeterminateDrawable()
                    .setColorFilter(
                            Color.parseColor(EventDetailActivity.themeColor),
                            PorterDuff.Mode.MULTIPLY);
        } else {
            loadingProgressBar
                    .getIndeterminateDrawable()
                    .setColorFilter(
                            ContextCompat.getColor(mContext, R.color.base_color),
                            PorterDuff.Mode.MULTIPLY);
        }

        floatingActionButtonFilter.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));

        // Same colour choice as the progress bar, applied as the button's background tint.
        if(!EventDetailActivity.themeColor.equals("null"))
            floatingActionButtonFilter.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(EventDetailActivity.themeColor)));
        else
            floatingActionButtonFilter.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.base_color)));

        floatingActionButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        swipeRefreshLayoutExhibitorListing.setColorSchemeResources(R.color.red,
                R.color.green, R.color.blue, R.color.orange);
        swipeRefreshLayoutExhibitorListing
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    public void onRefresh() {
                        // Without a network the indicator stops at once. Otherwise it stays on
                        // until attachAdapter runs at the end of the refresh chain, or until the
                        // listing request fails.
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            swipeRefreshLayoutExhibitorListing
                                    .setRefreshing(true);
                            textViewEmptyListing
                                    .setVisibility(View.GONE);
                            loadingProgressBar
                                    .setVisibility(View.VISIBLE);

                            // Starts the chain that ResponseReceiver carries on. The empty-list
                            // text stays hidden until a result or a failure shows it again.
                            requestExhibitorListing();
                        } else {
                            onRefreshComplete();
                            Toast.makeText(
                                    mContext,
                                    getResources().getString(
                                            R.string.no_network),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        recyclerViewExhibitorListing.setLayoutManager(new StickyHeaderLayoutManager());

        // Applied after the MULTIPLY filter above, this call replaces it. A set theme colour
        // therefore tints the spinner with SRC_ATOP, while without one the MULTIPLY base_color
        // filter stays.
        if (!EventDetailActivity.themeColor.equals("null")) {
            loadingProgressBar
                    .getIndeterminateDrawable()
                    .setColorFilter(
                            Color.parseColor(EventDetailActivity.themeColor),
                            PorterDuff.Mode.SRC_ATOP);
        }

        recyclerViewExhibitorListing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Positive dy means the content moved toward later items, so the button hides;
                // negative dy brings it back. A dy of zero changes nothing.
                if(dy > 0) {
                    //Scroll Down
                    if(!isSearchMode){
                        floatingActionButtonFilter.hide();
                    }
                }else if (dy < 0) {
                    //Scroll Up
                    if(!isSearchMode) {
                        floatingActionButtonFilter.show();
                    }
                }
            }
        });
    }

    //Filter Dialog Detail
    private void showFilterDialog() {

        // Builds a fresh dialog on each call from popup_filter_abstract_layout, using its theme
        // and topic spinners for exhibitor category and field. Their titles are relabelled below,
        // and the type and date rows of that layout are hidden.
        final View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_filter_abstract_layout, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        //Spinner
        final Spinner abstractThemeSpinner = promptView.findViewById(R.id.abstract_filter_theme_title_spinner);
        //Spinner Topic Linear
        final LinearLayout abstractTopicLinear = promptView.findViewById(R.id.linearLayout_topic);
        //Spinner Topic
        final Spinner abstractTopicSpinner = promptView.findViewById(R.id.abstract_filter_topic_title_spinner);
        //Spinner Type Linear
        LinearLayout abstractTypeLinear = promptView.findViewById(R.id.linearLayout_type);
        //Spinner Date Linear
        LinearLayout abstractDateLinear = promptView.findViewById(R.id.linearLayout_date);

        //TextView
        TextView abstractThemeTitleTextView = promptView.findViewById(R.id.abstract_theme_title);
        //TextView Topic
        TextView abstractTopicTitleTextView = promptView.findViewById(R.id.topic_textView);

        abstractThemeTitleTextView.setText(mContext.getString(R.string.exhibitor_filter_category));
        abstractTopicTitleTextView.setText(mContext.getString(R.string.exhibitor_filter_field));

        // Both spinner adapters paint their text grey, in the closed view and in the drop-down.
        // This one lists filterThemeList, so a spinner position also indexes filterThemeListId.
        ArrayAdapter<String> themeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, filterThemeList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTextColor(Color.GRAY);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTextColor(Color.GRAY);
                return view;
            }
        };

        abstractThemeSpinner.setAdapter(themeAdapter);
        // Restores the last chosen category, so reopening the dialog shows the filter currently in
        // force.
        abstractThemeSpinner.setSelection(selectedFiltedThemePos);
        abstractThemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
                // Choices are stored as soon as they are made, before Okay is pressed.
                selectedFiltedTheme = filterThemeList.get(position);
                selectedFilterThemeId = filterThemeListId.get(position);
                selectedFiltedThemePos = position;

                // A "Show All" category needs no field row. A category with fields gets a new
                // topic adapter restored to the last field position. A category whose field list
                // is empty hides the row and resets the field to "Show All". A category id missing
                // from filterFieldName leaves the row and the field choice as they were.
                if(selectedFilterThemeId.equals("Show All")) {
                    abstractTopicLinear.setVisibility(View.GONE);
                } else {
                    if(filterFieldName.containsKey(selectedFilterThemeId)) {
                        ArrayList<String> themeArray = filterFieldName.get(selectedFilterThemeId);

                        if(themeArray.size() > 0) {
                            ArrayAdapter<String> topicTitleAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, themeArray) {
                                @NonNull
                                @Override
                                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView textView = (TextView) view;
                                    textView.setTextColor(Color.GRAY);
                                    return view;
                                }

                                @Override
                                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                                    View view = super.getDropDownView(position, convertView, parent);
                                    TextView textView = (TextView) view;
                                    textView.setTextColor(Color.GRAY);
                                    return view;
                                }
                            };

                            abstractTopicSpinner.setAdapter(topicTitleAdapter);
                            abstractTopicSpinner.setSelection(selectedFiltedFieldPos);
                            abstractTopicLinear.setVisibility(View.VISIBLE);
                        } else {
                            abstractTopicLinear.setVisibility(View.GONE);
                            selectedFiltedFieldPos = 0;
                            selectedFilterName = "Show All";
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        abstractTopicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedFiltedFieldPos = position;
                // The position indexes the same field list that the topic adapter shows for the
                // current category id, so the two stay in step.
                selectedFilterName = filterFieldName.get(selectedFilterThemeId).get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Set up default
        if(selectedFiltedThemePos == 0) abstractTopicLinear.setVisibility(View.GONE);
        else abstractTopicLinear.setVisibility(View.VISIBLE);

        // The type and date rows of the shared layout do not apply to exhibitors.
        abstractTypeLinear.setVisibility(View.GONE);
        abstractDateLinear.setVisibility(View.GONE);

        // set the custom view to the AlertDialog builder
        alertDialogBuilder.setView(promptView);

        // configure the dialog buttons
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With no adapter yet, the choice is only kept for later. Otherwise the
                        // filter runs over the full list, and its result replaces whatever the
                        // adapter shows, search results included.
                        if (exhibitorListingAdapter == null) return;
                        List<LocalVariable_V2.exhibitorListingObj> temp = filterExhibitorByThemeAndValue(exhibitorListingObjList, selectedFilterThemeId, selectedFiltedTheme, selectedFilterName);
                        exhibitorListingAdapter.setExhibitorListingObjs(temp);
                        recyclerViewExhibitorListing.scrollToPosition(0);
                        if (temp.size() == 0) textViewEmptyListing.setVisibility(View.VISIBLE);
                        else textViewEmptyListing.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Only closes the dialog and leaves the list as shown. Spinner
                                // choices made before cancelling are already stored, so
                                // setupFilterDetail applies them the next time the list is
                                // rebuilt.
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        final AlertDialog alertD = alertDialogBuilder.create();
        // Because of setCancelable(false), the back key and taps outside the dialog do not close
        // it; only the two buttons do.
        alertD.show();
    }

    /**
     * Rebuilds the shared static list and returns it. With theme id "Show All" the result is a
     * copy of the whole list.
     */
    private List<LocalVariable_V2.exhibitorListingObj> filterExhibitorByThemeAndValue(List<LocalVariable_V2.exhibitorListingObj> list, String selectedFilterThemeId, String selectedFiltedTheme, String selectedFilterField) {
        filteredExhibitorListByTheme = new ArrayList<>();

        if(selectedFilterThemeId.equals("Show All")) {
            filteredExhibitorListByTheme = new ArrayList<>(list);
        } else {
            // An exhibitor is added for each submitted value whose id equals the theme id and
            // whose value is non-empty; when a field name is given, the value must also contain
            // it, ignoring case. Example: theme id "5" with field "Storage" keeps an exhibitor
            // whose id "5" value is "Cloud, storage", but not one whose value is empty or sits
            // under id "6". Two matching values with the same id add the exhibitor twice.
            for(LocalVariable_V2.exhibitorListingObj obj : list) {
                for(LocalVariable_V2.submittedValueObj submittedValueObj : obj.submittedValueObjs) {
                    if(submittedValueObj.id.equals(selectedFilterThemeId)) {
                        if(submittedValueObj.value.length() != 0) {
                            if(selectedFilterField.equals("Show All")) {
                                filteredExhibitorListByTheme.add(obj);
                            } else {
                                if(submittedValueObj.value.toLowerCase().contains(selectedFilterField.toLowerCase())) {
                                    filteredExhibitorListByTheme.add(obj);
                                }
                            }
                        }
                    }
                }
            }
        }

        return filteredExhibitorListByTheme;
    }

    /**
     * Only stops the pull-to-refresh indicator; callers handle the progress bar themselves.
     */
    private void onRefreshComplete() {
        swipeRefreshLayoutExhibitorListing.setRefreshing(false);
    }

    /**
     * Shows the list, and reads the database only when the in-memory list is empty. With isRefresh
     * true an empty table starts a network fetch. With false, used once a fetch has finished, an
     * empty table shows the empty-list text, so an empty result cannot start another fetch.
     */
    private void attachAdapter(boolean isRefresh) {
        textViewEmptyListing
                .setVisibility(View.GONE);
        loadingProgressBar
                .setVisibility(View.GONE);

        // Done first, so every path out of this method leaves the pull-to-refresh indicator
        // stopped.
        onRefreshComplete();

        if (exhibitorListingObjList.size() == 0) {
            // The filter option lists start over with a single "Show All" entry at position 0 in
            // both parallel lists. The selected filter fields are not reset, so setupFilterDetail
            // reapplies a previous choice.
            exhibitorListingObjList = new ArrayList<LocalVariable_V2.exhibitorListingObj>();
            filteredExhibitorListByTheme = new ArrayList<>();
            filterThemeList = new ArrayList<>();
            filterThemeListId = new ArrayList<>();
            filterFieldName = new HashMap<>();
            filterThemeList.add("Show All");
            filterThemeListId.add("Show All");

            ExhibitorListingDBAdapter_v2 exhibitorListingDBAdapter = new ExhibitorListingDBAdapter_v2(
                    mContext);
            // open must come before the query. The cursor and the database adapter are then closed
            // on both paths out of this block.
            exhibitorListingDBAdapter.open();

            Cursor exhibitorCursor = exhibitorListingDBAdapter
                    .getExhbitorListingByEventId(eventID);
            if (exhibitorCursor.getCount() == 0 && isRefresh) {

                if (LocalUtil.isNetworkAvailable(mContext)) {
                    loadingProgressBar
                            .setVisibility(View.VISIBLE);
                    textViewEmptyListing
                            .setVisibility(View.GONE);

                    // Returns below without building an adapter; the list is built when the chain
                    // ends in attachAdapter(false).
                    requestExhibitorListing();
                } else {
                    onRefreshComplete();
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();

                }

                exhibitorCursor.close();
                exhibitorListingDBAdapter.close();

                return;
            } else if (exhibitorCursor.getCount() == 0) {
                textViewEmptyListing
                        .setVisibility(View.VISIBLE);
            } else if (exhibitorCursor.moveToFirst()) {
                do {
                    // Rows whose booth-name column holds the text "null" are skipped and appear in
                    // neither list.
                    if (!exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_NAME).equals("null")) {
                        LocalVariable_V2.exhibitorListingObj exhibitorListingObj = new LocalVariable_V2.exhibitorListingObj();
                        exhibitorListingObj
                                .setId(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_EXHIBITOR_LISTING_ID));
                        exhibitorListingObj
                                .setAttendeeTypeName(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_ATTENDEE_TYPE_NAME));
                        exhibitorListingObj
                                .setUsername(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_USERNAME));
                        exhibitorListingObj
                                .setUserEmail(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_USER_EMAIL));
                        exhibitorListingObj
                                .setBoothName(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_ORGANISER_NAME));
                        exhibitorListingObj
                                .setBoothCode(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CODE));
                        exhibitorListingObj
                                .setBoothParent(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_PARENT));
                        exhibitorListingObj
                                .setFloorPlanId(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_FLOOR_PLAN_ID));
                        exhibitorListingObj
                                .setBoothCoX(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CO_X));
                        exhibitorListingObj
                                .setBoothCoY(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_BOOTH_CO_Y));
                        exhibitorListingObj
                                .setSubmittedValue(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_SUBMITTED_VALUE));
                        exhibitorListingObj
                                .setType(exhibitorCursor.getString(ExhibitorListingDBAdapter_v2.COL_EXHIBITOR_LISTING_TYPE));

                        // The submitted-value column holds a JSON array of objects, and every
                        // entry becomes a submittedValueObj. Entries with field_type_id "32" hold
                        // a JSON array whose first item sets the icon URL when its extension is
                        // jpeg or png. Entries with field_type_id "33" set the description.
                        ArrayList<LocalVariable_V2.submittedValueObj> submittedValueObjs = new ArrayList<LocalVariable_V2.submittedValueObj>();
                        try {
                            JSONArray submittedValueArray = new JSONArray(exhibitorCursor
                                    .getString(ExhibitorListingDBAdapter_v2.COL_SUBMITTED_VALUE));

                            for (int i = 0; i < submittedValueArray.length(); ++i) {
                                if(submittedValueArray.getJSONObject(i).getString("field_type_id").equals("32")) {
                                    // This inner catch covers only the media array: a bad media
                                    // value loses the icon, but the entry is still recorded below.
                                    try {
                                        JSONArray mediaArray = new JSONArray(submittedValueArray.getJSONObject(i).getString("field_value"));

                                        if(mediaArray.length() > 0) {
                                            String extension = mediaArray.getJSONObject(0).getString("extension");

                                            if(extension.equals("jpeg") || extension.equals("png")) {
                                                // Only the first media item is considered, and any
                                                // other extension leaves the icon unset.
                                                exhibitorListingObj.setIconURL(mediaArray.getJSONObject(0).getString("url"));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if(submittedValueArray.getJSONObject(i).getString("field_type_id").equals("33")) {
                                    exhibitorListingObj.setDescription(submittedValueArray.getJSONObject(i).getString("field_value"));
                                }

                                // Every key read below must exist. A missing key throws
                                // JSONException, which ends parsing for this row and keeps only
                                // the entries already added.
                                LocalVariable_V2.submittedValueObj submittedValueObj = new LocalVariable_V2.submittedValueObj();
                                submittedValueObj.setId(submittedValueArray
                                        .getJSONObject(i).getString("id"));
                                submittedValueObj
                                        .setFieldTypeId(submittedValueArray
                                                .getJSONObject(i)
                                                .getString("field_type_id"));
                                submittedValueObj
                                        .setName(submittedValueArray
                                                .getJSONObject(i).getString(
                                                        "name"));
                                submittedValueObj
                                        .setValue(submittedValueArray
                                                .getJSONObject(i).getString(
                                                        "field_value"));
                                submittedValueObj
                                        .setCreateTime(submittedValueArray
                                                .getJSONObject(i).getString(
                                                        "created_at"));
                                submittedValueObj
                                        .setUpdateTime(submittedValueArray
                                                .getJSONObject(i).getString(
                                                        "updated_at"));
                                submittedValueObj
                                        .setPageId(submittedValueArray
                                                .getJSONObject(i).getString(
                                                        "page_id"));
                                submittedValueObj
                                        .setPageName(submittedValueArray
                                                .getJSONObject(i).getString(
                                                        "page_name"));

                                submittedValueObjs.add(submittedValueObj);
                            }
                        } catch (JSONException e) {
                            // After a failure the exhibitor is still listed, with whatever entries
                            // were parsed before it, possibly none.
                            e.printStackTrace();
                        }
                        exhibitorListingObj
                                .setSubmittedValueObjs(submittedValueObjs);

                        // The same object goes into both lists, so the full and filtered views
                        // share exhibitor instances.
                        exhibitorListingObjList.add(exhibitorListingObj);
                        filteredExhibitorListByTheme.add(exhibitorListingObj);

                    }
                } while (exhibitorCursor.moveToNext());
            }

            exhibitorCursor.close();
            exhibitorListingDBAdapter.close();
        }

        // Runs whether or not the database was read, so a restart rebuilds the adapter from the
        // kept list and reapplies the current filter.
        setupAdapter();
        setupFilterDetail();
    }

    /**
     * Sorts both lists with the same comparator and installs a new adapter over the full list;
     * setupFilterDetail then swaps in the filtered list. With no exhibitors, the empty-list text
     * is shown and no new adapter is created.
     */
    private void setupAdapter() {
        if (exhibitorListingObjList.size() > 0) {
            Collections.sort(exhibitorListingObjList, new LocalVariable_V2.exhibitorListingObj.
                CompareExhibitorName(false));
            Collections.sort(filteredExhibitorListByTheme, new LocalVariable_V2.exhibitorListingObj.
                    CompareExhibitorName(false));

            exhibitorListingAdapter = new ExhibitorListingAdapter();
            exhibitorListingAdapter.setExhibitorListingObjs(exhibitorListingObjList);
            exhibitorListingAdapter.setContext(mContext);
            exhibitorListingAdapter.setEventMenuObj(eventMenuObj);
            exhibitorListingAdapter.setSelectedEventId(eventID);
            exhibitorListingAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
            exhibitorListingAdapter.setActivity(getActivity());

            recyclerViewExhibitorListing.setAdapter(exhibitorListingAdapter);
        } else {
            textViewEmptyListing
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * The filter button shows whenever there is at least one category entry, which after a
     * database reload is the "Show All" entry. Without an adapter there is nothing to filter.
     * Otherwise the stored choice is applied to the full list, so with the default "Show All" the
     * adapter gets a copy of every exhibitor.
     */
    private void setupFilterDetail() {
        if(filterThemeList.size() > 0) floatingActionButtonFilter.show();
        else floatingActionButtonFilter.hide();

        if (exhibitorListingAdapter == null) return;

        List<LocalVariable_V2.exhibitorListingObj> temp = filterExhibitorByThemeAndValue(exhibitorListingObjList, selectedFilterThemeId, selectedFiltedTheme, selectedFilterName);
        exhibitorListingAdapter.setExhibitorListingObjs(temp);
        recyclerViewExhibitorListing.scrollToPosition(0);
        if (temp.size() == 0) textViewEmptyListing.setVisibility(View.VISIBLE);
        else textViewEmptyListing.setVisibility(View.GONE);
    }

    /**
     * Asks HttpRequestService_v2 for this event's listing. ResponseReceiver handles the
     * REQUEST_EXHIBITOR_LISTING_V2 broadcast that carries the result.
     */
    private void requestExhibitorListing() {
        Intent mServiceIntent = new Intent(mContext, HttpRequestService_v2.class);
        mServiceIntent.setAction("get_exhibitor_listing_v2");
        mServiceIntent.putExtra("eventId", eventID);
        mContext.startService(mServiceIntent);
    }

    /**
     * The JSON is handed over in the static LocalVariable_V2.exhibitorListingResult instead of an
     * intent extra. It is assigned before startService, so the value is in place when the service
     * is started.
     */
    private void storeExhibitorListing(String resultString) {
        Intent mServiceIntent = new Intent(mContext, StorageService_v2.class);
        mServiceIntent.setAction("storeExhibitorListing");
        mServiceIntent.putExtra("eventId", eventID);
        mServiceIntent.putExtra("type", selectedMenuString);
        LocalVariable_V2.exhibitorListingResult = resultString;
        mContext.startService(mServiceIntent);
    }

    /**
     * Second request of the refresh chain, sent only after the listing has been stored
     * successfully.
     */
    private void requestExhibitorListingFilter() {
        Intent mServiceIntent = new Intent(mContext, HttpRequestService_v2.class);
        mServiceIntent.setAction("get_exhibitor_listing_filter_v2");
        mServiceIntent.putExtra("eventId", eventID);
        mContext.startService(mServiceIntent);
    }

    /**
     * Same hand-over as storeExhibitorListing, this time through
     * LocalVariable_V2.exhibitorListingFilterResult.
     */
    private void storeExhibitorListingFilter(String resultString) {
        Intent mServiceIntent = new Intent(mContext, StorageService_v2.class);
        mServiceIntent.setAction("storeExhibitorListingFilter");
        mServiceIntent.putExtra("eventId", eventID);
        LocalVariable_V2.exhibitorListingFilterResult = resultString;
        mContext.startService(mServiceIntent);
    }

    /**
     * Carries the refresh chain forward: listing result, listing stored, filter result, filter
     * stored, then attachAdapter(false). A storage result other than store_success is not acted
     * on.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent
                    .getAction()
                    .equals("com.quaverix.itbasia.REQUEST_EXHIBITOR_LISTING_V2")) {
                String result = intent
                        .getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The status is compared as text. Any other status, or a reply that is not
                    // JSON or has no status, stops both indicators and shows the empty-list text.
                    if (jsonObject.getString("status").equals("200")) {
                        storeExhibitorListing(result);
                    } else {
                        onRefreshComplete();
                        loadingProgressBar
                                .setVisibility(View.GONE);

                        textViewEmptyListing
                                .setVisibility(View.VISIBLE);
                    }
                } catch (JSONException exc) {
                    onRefreshComplete();
                    loadingProgressBar
                            .setVisibility(View.GONE);

                    textViewEmptyListing
                            .setVisibility(View.VISIBLE);
                }
            } else if (intent
                    .getAction()
                    .endsWith("com.quaverix.itbasia.REQUEST_EXHIBITOR_LISTING_FILTER")) {
                // Unlike the other actions, this one is matched with endsWith. A failed filter
                // request still ends in attachAdapter(false), which shows the stored listing
                // because the in-memory list was cleared in the previous step.
                String result = intent
                        .getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("200")) {
                        storeExhibitorListingFilter(result);
                    } else {
                        loadingProgressBar
                                .setVisibility(View.GONE);

                        attachAdapter(false);
                    }
                } catch (JSONException exc) {
                    loadingProgressBar
                            .setVisibility(View.GONE);

                    attachAdapter(false);
                }
            } else if (intent
                    .getAction()
                    .equals("com.quaverix.itbasia.STORE_EXHIBITOR_LISTING_V2")) {
                String result = intent
                        .getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                if (result.equals("store_success")) {
                    // Clearing the list makes the final attachAdapter read the freshly stored rows
                    // instead of reusing the old ones.
                    exhibitorListingObjList = new ArrayList<>();
                    requestExhibitorListingFilter();
                }
            } else if (intent
                    .getAction()
                    .equals("com.quaverix.itbasia.STORE_EXHIBITOR_LISTING_FILTER_V2")) {
                String result = intent
                        .getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                if (result.equals("store_success")) {
                    // false keeps an empty table from starting another fetch and shows the
                    // empty-list text instead.
                    attachAdapter(false);
                }
            }
        }
    }
}
