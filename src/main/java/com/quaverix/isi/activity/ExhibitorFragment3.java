/*
 * Shows an event's exhibitors in a sticky-header list read from the local exhibitor database, with
 * live text search and a category/field filter dialog. attachAdapter turns each database row and
 * its JSON custom-field and industry columns into exhibitorObj records, and fills the
 * category-to-field maps the filter dialog offers. setupAdapter then sorts those records and binds
 * them. A pull to refresh, or an empty database on start, starts a chain of service requests whose
 * replies ResponseReceiver handles: the fetched JSON is saved and stored, appointments are then
 * fetched and written back, and the list is rebuilt. Search and the filter dialog share the theme
 * and field selections and the theme-filtered list, so a query runs within the current filter.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.BoothDBAdapter;
import com.quaverix.isi.storage.ExhibitorDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class ExhibitorFragment3 extends Fragment implements ExhibitorInterface {
    public static String result;
    /**
     * Static, so the attendee id from the most recently created instance is the one
     * getAppointmentInfo sends.
     */
    public static String selectedAttendeeId;
    /**
     * Grid Layout manager will take the span count as the argument
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Static full exhibitor list shared by all instances; attachAdapter replaces it, setupAdapter
     * sorts it in place, and the filter dialog always filters from it rather than from an earlier
     * result.
     */
    static List<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<>();
    /**
     * BUNDLE KEY FOR THE LAYOUT MANAGER
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Spinner positions of the chosen theme and field; position 0 is "Show All" in both lists,
     * because getCategories and the theme listener insert it first.
     */
    int selectedFiltedThemePos = 0;
    int selectedFiltedFieldPos = 0;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView exhibitorRecyclerView;
    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;
    protected LayoutManagerType mCurrentLayoutManagerType;
    private TextView textViewEmptyExhibitorList;
    ExhibitorAdapter2 mAdapter;
    ResponseReceiver mResponseReceiver;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    BoothDBAdapter boothDB;
    /**
     * Sentinel offered as the first choice of both spinners and compared with equals throughout to
     * mean no restriction.
     */
    final String showAllItems = "Show All";
    String selectedFiltedTheme = showAllItems;
    String selectedFiltedField = showAllItems;
    ArrayList<String> fieldNameList;
    SearchView searchView;
    /**
     * Keyed by showcase id and read only through subExhibitorIdList.
     */
    HashMap<String, ArrayList<String>> coExhibitorList = new HashMap<>();
    ExhibitorDBAdapter exhibitorDB;
    private String selectedEventId;
    private Context mContext;
    List<String> customFieldNameList = new ArrayList<>();
    boolean isSearchMode = false;
    ExhibitorInterface exhibitorInterface;
    public List<String> exhibitorType = new ArrayList<>();
    public List<String> exhibitorCategories = new ArrayList<>();
    /**
     * Category name to category id, filled only for categories whose visibility flag is "1"; a
     * theme missing here gets no field spinner in the dialog.
     */
    public HashMap<String, String> exhibitorCategoryObjMap = new HashMap<>();
    /**
     * Category id to the distinct field names found while loading exhibitors; key "2" collects
     * industry types instead of custom field names.
     */
    public HashMap<String, ArrayList<String>> categoryCustomFieldMap = new HashMap<>();
    public HashMap<String,ArrayList<String>> categorySubIndustryMap = new HashMap<>();
    /**
     * Exhibitors passing the current theme and field filter and the base list for text search;
     * onStart treats an empty list as not yet loaded.
     */
    List<LocalVariable.exhibitorObj> filteredExhibitorListByTheme = new ArrayList<>();

    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        Bundle bundle = getArguments();
        // The fragment must be created with arguments. They carry the event id under
        // "com.quaverix.event.selectedEventId" and the attendee under "attendee_id".
        selectedEventId = bundle
                .getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("attendee_id");

        // All three actions go to one receiver, which tells them apart by action, and all are
        // unregistered together in onDestroy.
        IntentFilter filter = new IntentFilter(
                "com.quaverix.itbasia.GET_EXHIBITOR");
        IntentFilter filterStore = new IntentFilter(
                "com.quaverix.itbasia.STORE_EXHIBITOR_INFO");
        IntentFilter getAppointmentFilter = new IntentFilter(
                "com.quaverix.itbasia.GET_EXHIBITOR_APPOINTMENT");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, filterStore);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, getAppointmentFilter);
        exhibitorInterface = ExhibitorFragment3.this;

        // getCategories opens and closes its own database adapter, so it does not rely on openDB;
        // the adapters openDB opens are the ones attachAdapter reads in onStart.
        getCategories();
        openDB();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a first start the list is empty, so it is read from the database and fetched if the
        // database has no rows. On a later start of the same instance the kept records are rebound
        // to the new RecyclerView without reading the database again.
        if (filteredExhibitorListByTheme.size() == 0) {
            attachAdapter(true);
        } else {
            setupAdapter();
        }
    }

    @Override
    public ArrayList<String> subExhibitorIdList(String showcaseId) {
        // An unknown showcase id yields a new empty list rather than null, so callers can iterate
        // the result without a check.
        ArrayList<String> mSubExhibitor = new ArrayList<>();
        if (coExhibitorList.containsKey(showcaseId)) {
            mSubExhibitor = coExhibitorList.get(showcaseId);
        }
        return mSubExhibitor;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This screen name value will remain set on the tracker and sent with
        // hits until it is set to a new value or to null.
        String screenName = "ExhibitorFragmentOri";
        // Sent on every resume, so each return to this screen counts as a new screen view.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mResponseReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.exhibitor_fragment, container, false);
        // The drawer views come from the host activity, not this fragment's layout, so the
        // activity must contain drawer_layout and left_drawer; onPrepareOptionsMenu relies on
        // them.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);
        textViewEmptyExhibitorList = (TextView) view.findViewById(R.id.empty_exhibitor_list_tv);
        textViewEmptyExhibitorList
                .setText(getResources().getString(R.string.empty_exhibitor_list));
        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.exhibitor_list_swipe_refresh);
        exhibitorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        exhibitorSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Before fetching, the theme position and both selections go back to Show
                        // All, because the reload in attachAdapter rebuilds the filtered list
                        // unfiltered.
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            exhibitorSwipeRefreshLayout.setRefreshing(true);
                            textViewEmptyExhibitorList.setVisibility(View.GONE);
                            selectedFiltedThemePos = 0;
                            selectedFiltedTheme = showAllItems;
                            selectedFiltedField = showAllItems;
                            requestExhibitor();
                        } else {
                            // Offline, the spinner is stopped at once and a toast explains; the
                            // shown list is left as it was.
                            onRefreshComplete();
                            Toast.makeText(mContext,
                                    getResources().getString(R.string.no_network),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        exhibitorRecyclerView = (RecyclerView) view.findViewById(R.id.exhibitor_recycle_view);
        // Headers stay pinned while scrolling; the adapter itself is attached later, in
        // setupAdapter.
        exhibitorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem searchMenuItem = menu
                .findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnSearchClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isSearchMode = true;
                        String hintStr;
                        // The hint names the chosen theme, so under a theme called "Products" the
                        // placeholder is filled with "Products", and under Show All with a default
                        // word; the whole hint is drawn at 75% size.
                        if (selectedFiltedTheme.equals(showAllItems)) {
                            hintStr = getString(R.string.exhibitor_search_placeholder, mContext.getString(R.string.exhibitor_seach_placeholder_default));
                        } else {
                            hintStr = getString(R.string.exhibitor_search_placeholder, selectedFiltedTheme);
                        }
                        SpannableString hintSS = new SpannableString(hintStr);
                        hintSS.setSpan(new RelativeSizeSpan(0.75f), 0, hintStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        searchView.setQueryHint(hintSS);
                        // Opening search shows the whole theme-filtered set and disables
                        // pull-to-refresh, because a refresh would rebuild the list underneath the
                        // query.
                        if (mAdapter != null) {
                            mAdapter.animateTo(filteredExhibitorListByTheme);
                            exhibitorRecyclerView.scrollToPosition(0);
                            exhibitorSwipeRefreshLayout.setEnabled(!isSearchMode);
                        }
                    }
                });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering is
                // done on every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes outside search mode are ignored. The text cleared when the view
                // collapses after losing focus still arrives in search mode.
                if (isSearchMode) {
                    if (mAdapter != null) {
                        // Only the theme-filtered list is searched, so a query cannot bring back
                        // exhibitors the filter dialog removed.
                        List tempExhListByFilter = filteredExhibitorListByTheme;
                        List filteredModelList = searchResultByFilter(tempExhListByFilter, newText);
                        mAdapter.setExhibitors(filteredModelList);
                        exhibitorRecyclerView.scrollToPosition(0);
                        if (filteredModelList.size() == 0) {
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        } else
                            textViewEmptyExhibitorList.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus ends search: the item collapses, the flag is cleared afterwards,
                // and pull-to-refresh is enabled again.
                if (hasFocus == false) {
                    MenuItemCompat.collapseActionView(menu.findItem(R.id.action_search));
                    isSearchMode = false;
                    exhibitorSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        // Hides the search action while the navigation drawer is open.
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The query and every compared text are lowercased, so matching is a case-insensitive
     * substring test, and which text the query is tested against depends on the selected theme.
     * Under Show All, for example, the query "Cloud" keeps any exhibitor whose name or whole
     * custom-field text contains "cloud".
     */
    private List<LocalVariable.exhibitorObj> searchResultByFilter(List<LocalVariable.exhibitorObj> exhibitorObjs, String query) {
        query = query.toLowerCase();
        final List<LocalVariable.exhibitorObj> filteredModelList = new ArrayList<>();
        for (LocalVariable.exhibitorObj exhibitorObj : exhibitorObjs) {
            if (selectedFiltedTheme.equals(showAllItems)) {
                if (exhibitorObj.customFields.toLowerCase().contains(query.toLowerCase())
                        || exhibitorObj.exhibitorName.toLowerCase().contains(query.toLowerCase())) {
                    filteredModelList.add(exhibitorObj);
                }
            } else {
                if (selectedFiltedTheme.equals("Product Group Index")) {
                    // Under this theme an exhibitor must list the chosen industry, and the query
                    // is tested against its sub-industry list or its name. A list ["Servers",
                    // "Storage"] renders as "[servers, storage]" after lowercasing, so "stor"
                    // matches.
                    if (exhibitorObj.industrySubInsustryMap.containsKey(selectedFiltedField)
                            && (exhibitorObj.industrySubInsustryMap.get(selectedFiltedField).toString().toLowerCase().contains(query.toLowerCase())
                            || exhibitorObj.exhibitorName.toLowerCase().contains(query.toLowerCase()))) {
                        filteredModelList.add(exhibitorObj);
                    }
                } else {

                    // For other themes only exhibitors that have the selected field can match,
                    // unless every field is shown. The query is then tested against that field's
                    // content, or all field text, or the name.
                    if ((selectedFiltedField.equals(showAllItems) || exhibitorObj.customFieldsMap.containsKey(selectedFiltedField))
                            && ((selectedFiltedField.equals(showAllItems) ? exhibitorObj.customFields : exhibitorObj.customFieldsMap.get(selectedFiltedField)).toLowerCase().contains(query.toLowerCase())
                            || exhibitorObj.exhibitorName.toLowerCase().contains(query.toLowerCase()))) {
                        filteredModelList.add(exhibitorObj);
                    }
                }
            }
        }
        return filteredModelList;
    }

    /**
     * Rebuilds filteredExhibitorListByTheme from scratch and returns that same list, so a later
     * search runs on exactly what the dialog produced. The theme name is turned into its id
     * through exhibitorCategoryObjMap, while Show All skips the lookup.
     */
    private List<LocalVariable.exhibitorObj> filterThemeTopicTypeDate(List<LocalVariable.exhibitorObj> exhibitorObjs, String theme, String topic) {
        List<LocalVariable.exhibitorObj> filteredModelList;
        // Stays "null" when the theme has no id in the map; attachAdapter never puts the id "null"
        // into the category maps it builds.
        String selectedThemeId = "null";
        filteredExhibitorListByTheme = new ArrayList<>();

        if (theme.equals(showAllItems)) {
            selectedThemeId = "Show All";
        } else {
            if (exhibitorCategoryObjMap.containsKey(theme))
                selectedThemeId = exhibitorCategoryObjMap.get(theme);
        }
        // For id "2" the topic is an industry type that must be a key of the exhibitor's industry
        // map, and theme membership is not tested. In the other branch, a theme with id "5" and
        // topic "Software" keeps exhibitors whose category map holds "5" and whose custom-field
        // map holds "Software"; Show All as the topic drops the field test.
        if(selectedThemeId.equals("2")){ // by industry
            for (LocalVariable.exhibitorObj exhibitorObj : exhibitorObjs) {
                if(exhibitorObj.industrySubInsustryMap.containsKey(topic) || topic.equals(showAllItems))
                    filteredExhibitorListByTheme.add(exhibitorObj);
            }
        }else { // by category
            for (LocalVariable.exhibitorObj exhibitorObj : exhibitorObjs) {
                if (selectedThemeId.equals(showAllItems) || exhibitorObj.categories.containsKey(selectedThemeId)) {
                    if (exhibitorObj.customFieldsMap.containsKey(topic) || topic.equals(showAllItems)) {
                        filteredExhibitorListByTheme.add(exhibitorObj);
                    }
                }
            }
        }
        filteredModelList = filteredExhibitorListByTheme;
        return filteredModelList;
    }

    /**
     * Shows a modal filter dialog with theme and field spinners, hiding the type and date rows of
     * the shared layout. The spinners write the selections into the fields as soon as they change,
     * and the list is refiltered only when Okay is pressed.
     */
    private void showFilterDialog() {

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_filter_abstract_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final Spinner themeFilterSpinner = (Spinner) dialogView.findViewById(R.id.abstract_filter_theme_title_spinner);
        final LinearLayout linearLayoutTopic = (LinearLayout) dialogView.findViewById(R.id.linearLayout_topic);
        final Spinner topicFilterSpinner = (Spinner) dialogView.findViewById(R.id.abstract_filter_topic_title_spinner);
        final LinearLayout linearLayoutType = (LinearLayout) dialogView.findViewById(R.id.linearLayout_type);
        final LinearLayout linearLayoutDate = (LinearLayout) dialogView.findViewById(R.id.linearLayout_date);
        TextView themeTV = (TextView) dialogView.findViewById(R.id.abstract_theme_title);
        TextView topicTV = (TextView) dialogView.findViewById(R.id.topic_textView);

        themeTV.setText(mContext.getString(R.string.exhibitor_filter_category));
        topicTV.setText(mContext.getString(R.string.exhibitor_filter_field));

        // Both the closed spinner and its dropdown rows draw their text in gray.
        ArrayAdapter<String> theme_adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, exhibitorCategories) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.GRAY);
                return view;
            }
        };

        themeFilterSpinner.setAdapter(theme_adapter);

        // The previous theme is restored before the listener is attached.
        themeFilterSpinner.setSelection(selectedFiltedThemePos);
        themeFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any theme selection resets the field to Show All at position 0, so a field
                // chosen under an earlier theme is not carried over.
                selectedFiltedTheme = exhibitorCategories.get(position);
                selectedFiltedThemePos = position;
                selectedFiltedFieldPos = 0;
                selectedFiltedField = showAllItems;
                if (selectedFiltedTheme.equals(showAllItems)) {
                    linearLayoutTopic.setVisibility(View.GONE);
                } else {
                    if (exhibitorCategoryObjMap.containsKey(selectedFiltedTheme)) {
                        String categoryId = exhibitorCategoryObjMap.get(selectedFiltedTheme);
                        // Null when no loaded exhibitor used this category, in which case an empty
                        // list is used.
                        fieldNameList = categoryCustomFieldMap.get(categoryId);
                        if (fieldNameList == null)
                            fieldNameList = new ArrayList<>();
                        // Copied before Show All is prepended, so the list shared in
                        // categoryCustomFieldMap is left unchanged; prepending puts Show All at
                        // position 0 to match selectedFiltedFieldPos.
                        fieldNameList = new ArrayList<>(fieldNameList);
                        fieldNameList.add(0, showAllItems);
                        ArrayAdapter<String> topic_adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, fieldNameList) {
                            @Override
                            @NonNull
                            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setTextColor(Color.GRAY);
                                return view;
                            }
                        };
                        topicFilterSpinner.setAdapter(topic_adapter);

                        topicFilterSpinner.setSelection(selectedFiltedFieldPos);
                        topicFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Reads the fieldNameList field, which holds the list behind the
                                // adapter set just above.
                                selectedFiltedField = fieldNameList.get(position);
                                selectedFiltedFieldPos = position;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        linearLayoutTopic.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Position 0 is Show All, the first entry getCategories adds, which has no fields to
        // choose from.
        if (selectedFiltedThemePos == 0)
            linearLayoutTopic.setVisibility(View.GONE);
        else
            linearLayoutTopic.setVisibility(View.VISIBLE);
        linearLayoutType.setVisibility(View.GONE);
        linearLayoutDate.setVisibility(View.GONE);
        alertDialogBuilder.setView(dialogView);
        // The dialog can't be dismissed by back or an outside touch. Okay filters the full
        // exhibitorObjs list, so choices never stack on an earlier filter result, and an empty
        // result shows the empty-state text.
        alertDialogBuilder.setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                final List<LocalVariable.exhibitorObj> filteredModelList = filterThemeTopicTypeDate(exhibitorObjs, selectedFiltedTheme, selectedFiltedField);
                mAdapter.setExhibitors(filteredModelList);
                exhibitorRecyclerView.scrollToPosition(0);
                if (filteredModelList.size() == 0) {
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                } else
                    textViewEmptyExhibitorList.setVisibility(View.GONE);
            }
        })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only dismisses; the selections the spinners already stored remain
                        // and shape the next search hint and search.
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Fills the theme list with Show All followed by every category name of the event in cursor
     * order; only rows whose visibility column is "1" also get a name-to-id entry.
     */
    private void getCategories() {
        exhibitorCategories.add(showAllItems);
        ExhibitorDBAdapter webviewDBAdapter = new ExhibitorDBAdapter(mContext);
        webviewDBAdapter.open();
        Cursor categoryCursor = webviewDBAdapter.getCustomFieldCategoryByEventId(selectedEventId);
        if (categoryCursor.moveToFirst()) {
            do {
                exhibitorCategories.add(categoryCursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_NAME));
                if (categoryCursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_CUSTOM_FIELD_CATECORY_VISIBILITY).equals("1")) { // is display as filter
                    String categoryId = categoryCursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_NAME);
                    String categoryName = categoryCursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ID);
                    exhibitorCategoryObjMap.put(categoryCursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_NAME), categoryCursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ID));
                }
            } while (categoryCursor.moveToNext());
        }
        categoryCursor.close();
        webviewDBAdapter.close();
    }

    /**
     * The preferences file and the key inside it are the same string resource; writing "" replaces
     * any earlier fetched result.
     */
    private void clearStoredExhibitorResult() {
        SharedPreferences settings = mContext.getSharedPreferences(
                getString(R.string.com_quaverix_exhibitor_result),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(
                getString(R.string.com_quaverix_exhibitor_result), "");
        prefEditor.apply();
    }

    /**
     * Only starts the request; ResponseReceiver handles the GET_EXHIBITOR broadcast that carries
     * the result.
     */
    private void requestExhibitor() {
        Intent service = new Intent(mContext, HttpRequestService.class);
        service.setAction("com.quaverix.event.get_event_exhibitor_with_booth_cells");
        service.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(service);
    }

    /**
     * Opened in onCreate and closed in onDestroy; exhibitorDB must be open before attachAdapter
     * runs in onStart.
     */
    private void openDB() {
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        boothDB = new BoothDBAdapter(mContext);
        boothDB.open();
    }

    private void closeDB() {
        exhibitorDB.close();
        boothDB.close();
    }

    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Clears both lists and rebuilds them from the database. With toRequestIfNoData true and no
     * event rows it starts a fetch, or toasts when offline, and returns with both lists empty, so
     * the next onStart tries again. With false, as after a fetch chain, an empty database just
     * leads to the empty-state text in setupAdapter and never starts another request.
     */
    private void attachAdapter(boolean toRequestIfNoData) {
        exhibitorObjs = new ArrayList<>();
        filteredExhibitorListByTheme = new ArrayList<>();
        Cursor exhibitorEventCursor = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);
        if (exhibitorEventCursor.getCount() == 0 && toRequestIfNoData) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                exhibitorSwipeRefreshLayout.setRefreshing(true);
                requestExhibitor();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext,
                        getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }
            exhibitorEventCursor.close();
            return;
        }
        // The three maps are recreated for each exhibitor inside the loop, so no exhibitor's
        // entries carry over into the next one's.
        HashMap<String, String> customField = new HashMap<>();
        HashMap<String, ArrayList<String>> hashMapField = new HashMap<>();
        HashMap<String, String> categoryList = new HashMap<>();
        if (exhibitorEventCursor.moveToFirst()) {
            // Restarted with Show All on each load, then collects, across all exhibitors, the
            // field names that have non-empty content.
            exhibitorType = new ArrayList<>();
            exhibitorType.add(showAllItems);
            do {
                customField = new HashMap<>();
                categoryList = new HashMap<>();
                hashMapField = new HashMap<>();
                String exhibitorId = exhibitorEventCursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_EVENT_EXHIBITOR_ID);
                // Event rows with no matching exhibitor record produce no list entry.
                Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);
                if (exhibitorCursor.moveToFirst()) {
                    String exhibitorName = exhibitorCursor.getString(ExhibitorDBAdapter.COL_COMPANY_NAME);
                    String description = exhibitorCursor.getString(ExhibitorDBAdapter.COL_DESCRIPTION);
                    String storedExhibitorId = exhibitorCursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_ID);
                    String exhibitorLogo = exhibitorCursor.getString(ExhibitorDBAdapter.COL_LOGO);
                    String exhibitorAppointmentTime = exhibitorCursor.getString(ExhibitorDBAdapter.COL_APPOINTMENT_DATE);
                    String custom_fields = exhibitorCursor.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS);
                    String industriesList = exhibitorCursor.getString(ExhibitorDBAdapter.COL_SUB_INDUSTRIES);
                    String companyType = exhibitorCursor.getString(ExhibitorDBAdapter.COL_TYPE);
                    String mainContactPerson = exhibitorCursor.getString(ExhibitorDBAdapter.COL_EXHIBITOR_MAIN_CONTACT_PERSON_ID);
                    // A stored "null" string in the type column becomes the default type
                    // "Exhibitors".
                    if(companyType.equals("null"))
                        companyType = "Exhibitors";
                    String typeId = exhibitorCursor.getString(ExhibitorDBAdapter.COL_TYPE_ID);
                    String typeOrder = exhibitorCursor.getString(ExhibitorDBAdapter.COL_TYPE_ORDER);
                    // Show Exhibitor List
                    LocalVariable.exhibitorObj exhibitorObj = new LocalVariable.exhibitorObj(
                            exhibitorName, description, storedExhibitorId,
                            exhibitorLogo, exhibitorAppointmentTime, companyType, typeId,
                            typeOrder, "0");
                    exhibitorObj.setMainContactPerson(mainContactPerson);
                    // Each element's Industry and SubIndustry "type" values build an
                    // industry-to-sub-industries map. Two elements with Industry "IT" and
                    // SubIndustry "Servers" and "Storage" give {"IT": ["Servers", "Storage"]}. A
                    // missing key, including EventExhibitorsSubIndustry, throws and ends the loop,
                    // keeping the entries built so far.
                    if (!industriesList.equals("null")) {
                        try {
                            JSONArray industriesJsonArray = new JSONArray(industriesList);
                            if (industriesJsonArray.length() > 0) {
                                for (int i = 0; i < industriesJsonArray.length(); i++) {
                                    JSONObject eventExhibitorsIndustries = industriesJsonArray.getJSONObject(i).getJSONObject("EventExhibitorsSubIndustry");
                                    JSONObject industries = industriesJsonArray.getJSONObject(i).getJSONObject("Industry");
                                    JSONObject subIndustries = industriesJsonArray.getJSONObject(i).getJSONObject("SubIndustry");
                                    // industries are listed as the fields of category "2"
                                    if (categoryCustomFieldMap.containsKey("2")) {
                                        ArrayList<String> industryFieldList = categoryCustomFieldMap.get("2");
                                        // Industry types are added once each, across all
                                        // exhibitors, to give the field spinner its choices for
                                        // that category.
                                        if (!industryFieldList.contains(industries.getString("type")))
                                            industryFieldList.add(industries.getString("type"));
                                        categoryCustomFieldMap.put("2", industryFieldList);
                                    }
                                    else{
                                        ArrayList<String> industryFieldList = new ArrayList<>();
                                        industryFieldList.add(industries.getString("type"));
                                        categoryCustomFieldMap.put("2", industryFieldList);
                                    }

                                    // Sub-industries are appended without a duplicate check.
                                    if (hashMapField.containsKey(industries.getString("type"))) {
                                        ArrayList<String> subIndustryList = hashMapField.get(industries.getString("type"));
                                        subIndustryList.add(subIndustries.getString("type"));
                                        hashMapField.put(industries.getString("type"), subIndustryList);
                                    } else {
                                        ArrayList<String> subIndustryList = new ArrayList<>();
                                        subIndustryList.add(subIndustries.getString("type"));
                                        hashMapField.put(industries.getString("type"), subIndustryList);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    exhibitorObj.setIndustrySubInsustryMap(hashMapField);
                    // Each field name is added once to its category's list in the shared map, and
                    // same-named fields of one exhibitor have their contents joined, so two
                    // "Products" entries "Laptops" and "Phones" give "LaptopsPhones". Fields whose
                    // category id is "null" are ignored. A field with empty content still
                    // registers its name for the category but adds nothing to the exhibitor's
                    // field map.
                    if (!custom_fields.equals("null")) {
                        try {
                            JSONArray customFieldsJsonArray = new JSONArray(custom_fields);
                            if (customFieldsJsonArray.length() > 0) {
                                for (int i = 0; i < customFieldsJsonArray.length(); i++) {
                                    JSONObject eventExhibitorObj = customFieldsJsonArray.getJSONObject(i);
                                    String fieldName = eventExhibitorObj.getString("field_name");
                                    String fiedContent = eventExhibitorObj.getString("field_content");
                                    String categoryId = eventExhibitorObj.getString("event_exhibitors_custom_fields_category_id");
                                    if (!categoryId.equals("null")) {
                                        if (categoryCustomFieldMap.containsKey(categoryId)) {
                                            ArrayList<String> customFieldList = categoryCustomFieldMap.get(categoryId);
                                            if (!customFieldList.contains(fieldName))
                                                customFieldList.add(fieldName);
                                            categoryCustomFieldMap.put(categoryId, customFieldList);
                                        } else {
                                            ArrayList<String> customFieldList = new ArrayList<>();
                                            customFieldList.add(fieldName);
                                            categoryCustomFieldMap.put(categoryId, customFieldList);
                                        }
                                        // Only the last field name per category is kept for the
                                        // exhibitor, since put overwrites; filtering tests only
                                        // the key.
                                        categoryList.put(categoryId, fieldName);
                                        if (!fiedContent.equals("")) {
                                            if (!exhibitorType.contains(fieldName))
                                                exhibitorType.add(fieldName);
                                            if (!customField.containsKey(fieldName))
                                                customField.put(fieldName, "");
                                            customField.put(fieldName, customField.get(fieldName).concat(fiedContent));
                                        }
                                    }
                                }
                            }
                            // The searchable text becomes the lowercased map text, such as
                            // "{products=laptopsphones}", so search examines field names and
                            // contents together; HashMap gives no fixed entry order.
                            custom_fields = customField.toString().toLowerCase();
                            exhibitorObj.setCustomFieldsMap(customField);
                            exhibitorObj.setCategory(categoryList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // If the column was "null" or parsing failed before this point, custom_fields
                    // is still the raw column value.
                    exhibitorObj.setCustomFields(custom_fields);
                    exhibitorObj.setCustomFieldsMap(customField);
                    exhibitorObj.setCategory(categoryList);
                    // The same object goes into both lists, so the full and filtered lists refer
                    // to identical records.
                    exhibitorObjs.add(exhibitorObj);
                    filteredExhibitorListByTheme.add(exhibitorObj);
                }
                exhibitorCursor.close();
            } while (exhibitorEventCursor.moveToNext());

        }
        exhibitorEventCursor.close();
        setupAdapter();
    }

    private void setupAdapter() {
        // With no exhibitors no adapter is built, and only the empty-state text is made visible.
        if (exhibitorObjs.size() > 0) {
            // Sorted in place; filteredExhibitorListByTheme keeps the database order.
            Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareExhibitorName(false));
            mAdapter = new ExhibitorAdapter2();
            mAdapter.setExhibitors(exhibitorObjs);
            mAdapter.setmContext(mContext);
            mAdapter.setSelectedEventId(selectedEventId);
            mAdapter.setExhibitorInterface(exhibitorInterface);
            // The section header color comes from the activity's static themeColor.
            mAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
            exhibitorRecyclerView.setAdapter(mAdapter);
        } else {
            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the raw JSON under the same preferences key that clearStoredExhibitorResult blanks,
     * then asks StorageService to store it for the event; the outcome is handled as
     * STORE_EXHIBITOR_INFO.
     */
    private void storeExhibitorInfo(final String result) {
        Intent service = new Intent(mContext, StorageService.class);
        service.setAction("com.quaverix.event.storeExhibitorInfo");
        SharedPreferences settings = mContext.getSharedPreferences(
                getString(R.string.com_quaverix_exhibitor_result),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(
                getString(R.string.com_quaverix_exhibitor_result), result);
        prefEditor.apply();
        service.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        service.putExtra("type", LocalVariable.exhibitorInfo);
        mContext.startService(service);
    }

    /**
     * Sends the static attendee id; the outcome is handled as GET_EXHIBITOR_APPOINTMENT.
     */
    private void getAppointmentInfo() {
        Intent service = new Intent(mContext, HttpRequestService.class);
        service.setAction("com.quaverix.event.get_event_exhibitor_appointment");
        service.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        service.putExtra("attendee_id", selectedAttendeeId);
        mContext.startService(service);
    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER
    }

    /**
     * Drives the refresh chain: the success of each step starts the next one, and each failure
     * stops the refresh spinner.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        // Called when the BroadcastReceiver gets an Intent it's registered
        // to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.itbasia.GET_EXHIBITOR")) {
                String exhibitorJSONStr = intent
                        .getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    // Both the in-memory copy and the stored result are blanked before parsing, so
                    // a failed fetch leaves no stale result behind.
                    LocalVariable.exhibitorInfo = "";
                    clearStoredExhibitorResult();
                    JSONObject jObject = new JSONObject(exhibitorJSONStr);
                    try {
                        JSONObject dataObj = jObject.getJSONObject("data");
                        // A reply such as {"data":{}} counts as no exhibitors and shows the
                        // empty-state text.
                        if (dataObj.length() > 0) {
                            storeExhibitorInfo(exhibitorJSONStr);
                        } else {
                            onRefreshComplete();
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        onRefreshComplete();
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    onRefreshComplete();
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext,
                            ExhibitorFragment3.this.getResources().getString(R.string.request_time_out),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_EXHIBITOR_INFO")) {
                String storeResult = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT");
                // Only the exact string "store_success" continues to the appointment request.
                if (storeResult.equals("store_success")) {
                    getAppointmentInfo();
                } else {
                    onRefreshComplete();
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                }

            } else if (intent.getAction().equals("com.quaverix.itbasia.GET_EXHIBITOR_APPOINTMENT")) {
                String appointmentJSONStr = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jObject = new JSONObject(appointmentJSONStr);
                    try {
                        JSONArray dataObj = jObject.getJSONArray("data");
                        ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(mContext);
                        exhibitorDB.open();
                        // Each entry's date replaces the appointment date of the exhibitor row
                        // with that id, and ids without a row are skipped. The local adapter is
                        // closed in finally even if a JSON error breaks the loop.
                        try {
                        for (int i = 0; i < dataObj.length(); i++) {
                            String exhibitorId = dataObj.getJSONObject(i).getString("event_exhibitor_id");
                            String appointDate = dataObj.getJSONObject(i).getString("date_time");
                            Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);
                            if (exhibitorCursor.moveToFirst()) {
                                exhibitorDB.updateExhibitorAppointDate(exhibitorCursor.getLong(ExhibitorDBAdapter.COL_EXHIBITOR_ROWID), appointDate);
                            }
                            exhibitorCursor.close();
                        }
                        } finally {
                            exhibitorDB.close();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, so the list still reloads from whatever was
                // stored; false keeps an empty database from starting another fetch.
                attachAdapter(false);
                onRefreshComplete();
            }
        }

    }
}
