/*
 * Shows the abstracts of one event in a RecyclerView that can be searched and filtered, backed by
 * a local database table that is filled from the server when it is empty. On start, attachAdapter
 * reads the event's rows into shared static lists, builds the theme, topic, type and date filter
 * options from them, and applies the current filter selections to the adapter. When the table has
 * no rows and the network is up, requestAbstract starts HttpRequestService. Its broadcast carries
 * JSON that ResponseReceiver hands to StorageService, and the storage success broadcast makes
 * attachAdapter(false) reload from the database. The filter dialog and the search view both narrow
 * the same abstractObjs list through animateTo. The receiver and database are set up in onCreate
 * and released in onDestroy, so attachAdapter must run between those two calls.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.AbstractDBAdapter;
import com.quaverix.isi.view.FastScroller;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbstractFragment extends Fragment {

    /**
     * Bundle keys that onSaveInstanceState writes and onCreateView reads back, so the layout type
     * and first visible row survive recreation.
     */
    private static final String KEY_LAYOUT_SCROLL_POS = "layout_scroll_pos";
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Serialized into the saved-state bundle, which is why an enum (Serializable by default) is
     * used rather than an int flag.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Filter option lists rebuilt by every attachAdapter call. Each one starts with the "Show All"
     * entry, so position 0 always means "no filter" for that criterion. topicMap keys are the
     * entries of themeList.
     */
    public static List<String> themeList;
    public static List<String> topicList;
    public static HashMap<String, List<String>> topicMap;
    public static List<String> typeList;
    public static List<String> dateList;

    /**
     * All rows of the current event, filled by attachAdapter and sorted by title; both filter
     * paths start from this full list rather than from what is currently shown.
     */
    public static List<LocalVariable.AbstractObj> abstractObjs;
    public static List<LocalVariable.AbstractAuthorObj> abstractAuthorObjs;
    public static List<LocalVariable.abstractTopicObj> abstractTopicObjs;

    /**
     * One receiver instance handles both the fetch result and the storage result; which one
     * arrived is told apart by the intent action.
     */
    ResponseReceiver mResponseReceiver;
    IntentFilter mGetAbstractIntentFilter;
    IntentFilter mStoreAbstractIntentFilter;

    String selectedEventId;
    String selectedAttendeeId;

    AbstractAdapter mAdapter;

    FastScroller fastScroller;

    SearchView searchView;

    private TextView textViewEmptyAbstractList;

    protected RecyclerView recyclerViewAbstractList;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected SwipeRefreshLayout swipeRefreshLayoutAbstractList;
    protected LayoutManagerType mCurrentLayoutManagerType;
    private Context mContext;
    private Tracker mTracker;

    /**
     * When set and present in the filtered list, attachAdapter scrolls to this row instead of the
     * remembered scroll position.
     */
    public static LocalVariable.AbstractObj selectedAbstractObj;

    DrawerLayout mDrawerLayout;
    ListView mDrawerList;

    ActionButton actionButtonFilterItem;

    CircularProgressView circularProgressViewAbstractList;

    /**
     * Sentinel shared by all four filters; it equals the first entry of each option list, so name
     * and position 0 stay consistent.
     */
    final String showAllItems = "Show All";
    /**
     * Current filter choice as text, compared case-insensitively against row fields in
     * filterThemeTopicTypeDate. Spinner listeners update these the moment an item is picked, not
     * only when Okay is pressed.
     */
    String selectedFiltedTheme = showAllItems;
    String selectedFIltedTopic = showAllItems;
    String selectedFiltedType = showAllItems;
    String selectedFiltedDate = showAllItems;

    /**
     * Spinner positions matching the text choices above, used to reselect the same entries when
     * the dialog is reopened.
     */
    int selectedFiltedThemePos = 0;
    int selectedFiltedTopicPos = 0;
    int selectedFiltedTypePos = 0;
    int selectedFiltedDatePos = 0;


    /**
     * Row index to restore. It is written by onPause, by saved state and by
     * setRecyclerViewLayoutManager, and attachAdapter may replace it with the index of
     * selectedAbstractObj.
     */
    int scrollPosition;

    /**
     * True while the search view is expanded. It suppresses the scroll-driven show/hide of the
     * filter button and disables swipe refresh.
     */
    boolean isSearchMode = false;

    AbstractDBAdapter abstractDB;


    public AbstractFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for broadcasts, services, toasts and the database, so
        // none of these hold a reference to the activity.
        mContext = getActivity().getApplicationContext();

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle bundleExtra = getArguments();

        // Requires an arguments bundle carrying the selected event id and attendee id; the event
        // id keys both the database query and the server request.
        selectedEventId = bundleExtra.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundleExtra.getString("com.quaverix.event.selectedAttendeeId");

        mGetAbstractIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_ABSTRACT_FOR_EVENT");
        mStoreAbstractIntentFilter = new IntentFilter("com.quaverix.itbasia.STORE_ABSTRACT_INFO");

        mResponseReceiver = new ResponseReceiver();

        // Registered here and unregistered in onDestroy, so results still arrive while the
        // fragment is stopped but its instance still exists.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mGetAbstractIntentFilter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mStoreAbstractIntentFilter);

        scrollPosition = 0;

        // The database must be open before onStart, because attachAdapter queries it there.
        openDB();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.abstract_fragment, container, false);

        // Without this call onCreateOptionsMenu is never invoked and the search item would not
        // appear.
        setHasOptionsMenu(true);

        // The drawer views belong to the host activity, not to this fragment's layout;
        // onPrepareOptionsMenu reads the drawer state from them.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);

        textViewEmptyAbstractList = (TextView) view.findViewById(R.id.empty_abstract_list_tv);

        textViewEmptyAbstractList.setText(getResources().getString(R.string.empty_abstract_list));

        fastScroller = (FastScroller) view.findViewById(R.id.abstract_fast_scroll);

        swipeRefreshLayoutAbstractList = (SwipeRefreshLayout) view.findViewById(R.id.abstract_list_swipe_refresh);

        swipeRefreshLayoutAbstractList.setColorSchemeResources(R.color.red,
                R.color.green, R.color.blue, R.color.orange);

        //setup refresh listener which triggers new data loading
        swipeRefreshLayoutAbstractList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // A manual refresh always asks the server, even when rows are cached. Without
                // network the spinner is stopped at once, so it does not keep spinning with no
                // request behind it.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    swipeRefreshLayoutAbstractList.setRefreshing(true);
                    textViewEmptyAbstractList.setVisibility(View.GONE);
                    requestAbstract();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        recyclerViewAbstractList = (RecyclerView) view.findViewById(R.id.abstract_recycle_view);

        mLayoutManager = new LinearLayoutManager(getActivity());

        // Restore layout manager type and scroll position from saved state.
        if (savedInstanceState != null) {

            // On recreation both values come from the bundle; on first creation the type stays
            // null and falls back to linear below.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
            scrollPosition = savedInstanceState.getInt(KEY_LAYOUT_SCROLL_POS);

        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // Setting the layout manager here also scrolls to scrollPosition, which is 0 unless saved
        // state restored it.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewAbstractList = (CircularProgressView) view.findViewById(R.id.abstract_progress_view);

        actionButtonFilterItem = (ActionButton) view.findViewById(R.id.button_filter_abstract);

        //hide filter button
        actionButtonFilterItem.setVisibility(View.GONE);

        // The button is styled now but stays hidden until attachAdapter finds at least one row and
        // makes it visible.
        actionButtonFilterItem.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_500));
        actionButtonFilterItem.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_900));
        actionButtonFilterItem.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));

        actionButtonFilterItem.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonFilterItem.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);

        actionButtonFilterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh dialog view is inflated on each click, so every spinner is rebuilt from
                // the current static option lists and reselected from the stored positions.
                final View mInputView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_filter_abstract_layout, null);
                AlertDialog.Builder mPopupBuilder = new AlertDialog.Builder(getActivity());
                Spinner spinnerFilterThemeTitle = (Spinner) mInputView.findViewById(R.id.abstract_filter_theme_title_spinner);
                final Spinner spinnerFilterTopicTitle = (Spinner) mInputView.findViewById(R.id.abstract_filter_topic_title_spinner);
                Spinner spinnerFilterType = (Spinner) mInputView.findViewById(R.id.abstract_filter_type_spinner);
                Spinner spinnerFilterDate = (Spinner) mInputView.findViewById(R.id.abstract_filter_date_spinner);
                TextView textViewFilterDate = (TextView) mInputView.findViewById(R.id.abstract_filter_date_text_view);
                TextView textViewThemeTitle = (TextView) mInputView.findViewById(R.id.abstract_theme_title);

                //clear old topic list
                topicList = new ArrayList<>();


                // Each spinner adapter in this dialog overrides both views only to draw the closed
                // and dropped-down text in gray.
                ArrayAdapter<String> spinnerThemeAdapter = new ArrayAdapter<String>(
                        mContext, android.R.layout.simple_spinner_dropdown_item, themeList) {
                    // Affects default (closed) state of the spinner
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView) view;
                        textView.setTextColor(Color.GRAY);

                        return view;
                    }

                    // Affects opened state of the spinner
                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView textView = (TextView) view;
                        textView.setTextColor(Color.GRAY);
                        return view;
                    }
                };

                spinnerFilterThemeTitle.setAdapter(spinnerThemeAdapter);

                // The stored position must still fit the rebuilt list; it stays valid as long as
                // attachAdapter has not shrunk themeList since the last pick.
                spinnerFilterThemeTitle.setSelection(selectedFiltedThemePos);

                //hide theme and topic filter if have only one theme.
                if (spinnerThemeAdapter.getCount() == 2) {

                    spinnerFilterThemeTitle.setVisibility(View.GONE);
                    textViewThemeTitle.setVisibility(View.GONE);

                    // A count of 2 means themeList holds "Show All" plus one theme. Index 0 is
                    // "Show All", so no theme filter is applied and the topic options come from
                    // the "Show All" key of topicMap.
                    selectedFiltedTheme = themeList.get(0);
                    selectedFiltedThemePos = 0;

                    topicList = topicMap.get(selectedFiltedTheme);

                    ArrayAdapter<String> spinnerTopicAdapter = new ArrayAdapter<String>(
                            mContext, android.R.layout.simple_spinner_dropdown_item, topicList) {
                        // Affects default (closed) state of the spinner
                        @NonNull
                        @Override
                        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView textView = (TextView) view;
                            textView.setTextColor(Color.GRAY);

                            return view;
                        }

                        // Affects opened state of the spinner
                        @Override
                        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView textView = (TextView) view;
                            textView.setTextColor(Color.GRAY);
                            return view;
                        }
                    };

                    spinnerFilterTopicTitle.setAdapter(spinnerTopicAdapter);

                    spinnerFilterTopicTitle.setSelection(selectedFiltedTopicPos);

                } else {


                    // Choosing a theme rebuilds the topic spinner from that theme's list. A new
                    // theme starts at its "Show All" topic; the stored topic position is reapplied
                    // only for the same theme. The listener also fires for the initial selection,
                    // which is what fills the topic spinner on this branch.
                    spinnerFilterThemeTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (i != selectedFiltedThemePos) {
                                selectedFiltedTopicPos = 0;
                                selectedFIltedTopic = showAllItems;
                            }
                            selectedFiltedTheme = themeList.get(i);
                            selectedFiltedThemePos = i;
                            topicList = topicMap.get(selectedFiltedTheme);

                            ArrayAdapter<String> spinnerTopicAdapter = new ArrayAdapter<String>(
                                    mContext, android.R.layout.simple_spinner_dropdown_item, topicList) {
                                // Affects default (closed) state of the spinner
                                @NonNull
                                @Override
                                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView textView = (TextView) view;
                                    textView.setTextColor(Color.GRAY);

                                    return view;
                                }

                                // Affects opened state of the spinner
                                @Override
                                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                                    View view = super.getDropDownView(position, convertView, parent);
                                    TextView textView = (TextView) view;
                                    textView.setTextColor(Color.GRAY);
                                    return view;
                                }
                            };

                            spinnerFilterTopicTitle.setAdapter(spinnerTopicAdapter);

                            spinnerFilterTopicTitle.setSelection(selectedFiltedTopicPos);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                }


                // Reads from the topicList field, which the theme listener replaces, so index i
                // always refers to the topic list of the theme currently chosen.
                spinnerFilterTopicTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedFIltedTopic = topicList.get(i);
                        selectedFiltedTopicPos = i;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                ArrayAdapter<String> spinnerTypeAdapter = new ArrayAdapter<String>(
                        mContext, android.R.layout.simple_spinner_dropdown_item, typeList) {
                    // Affects default (closed) state of the spinner
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView) view;
                        textView.setTextColor(Color.GRAY);

                        return view;
                    }

                    // Affects opened state of the spinner
                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView textView = (TextView) view;
                        textView.setTextColor(Color.GRAY);
                        return view;
                    }
                };

                spinnerFilterType.setAdapter(spinnerTypeAdapter);

                // Like the other spinners, setSelection fires the listener, so the stored type
                // text is rewritten from typeList at the restored position.
                spinnerFilterType.setSelection(selectedFiltedTypePos);

                spinnerFilterType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedFiltedType = typeList.get(i);
                        selectedFiltedTypePos = i;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // A size of 1 means dateList holds only "Show All", because no row had a start
                // date; showing a spinner with a single entry would offer no choice.
                if (dateList.size() > 1) {
                    ArrayAdapter<String> spinnerDateAdapter = new ArrayAdapter<String>(
                            mContext, android.R.layout.simple_spinner_dropdown_item, dateList) {
                        // Affects default (closed) state of the spinner
                        @NonNull
                        @Override
                        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView textView = (TextView) view;
                            textView.setTextColor(Color.GRAY);

                            return view;
                        }

                        // Affects opened state of the spinner
                        @Override
                        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView textView = (TextView) view;
                            textView.setTextColor(Color.GRAY);
                            return view;
                        }
                    };

                    spinnerFilterDate.setAdapter(spinnerDateAdapter);

                    spinnerFilterDate.setSelection(selectedFiltedDatePos);

                    spinnerFilterDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            selectedFiltedDate = dateList.get(i);
                            selectedFiltedDatePos = i;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                } else {
                    //just have show all item, then hide the date filter spinner
                    selectedFiltedDate = dateList.get(0);
                    selectedFiltedDatePos = 0;

                    // Both the spinner and its label are hidden, and the date filter is forced
                    // back to "Show All" so stale date choices stop applying.
                    spinnerFilterDate.setVisibility(View.GONE);
                    textViewFilterDate.setVisibility(View.GONE);
                }


                mPopupBuilder.setView(mInputView);

                // Not cancelable, so the dialog closes only through Okay or Cancel. The selection
                // fields are already updated by the spinner listeners either way.
                mPopupBuilder
                        .setCancelable(false)
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Filtering always starts from the full abstractObjs list, so
                                // narrowing twice does not compound. The list is scrolled to the
                                // top because the old position may not exist in the smaller
                                // result.
                                List<LocalVariable.AbstractObj> filteredAbstractObjs = filterThemeTopicTypeDate(abstractObjs,
                                        selectedFiltedTheme, selectedFIltedTopic, selectedFiltedType, selectedFiltedDate);

                                mAdapter.animateTo(filteredAbstractObjs);
                                recyclerViewAbstractList.scrollToPosition(0);

                                if (filteredAbstractObjs.size() == 0) {
                                    textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                                } else {
                                    textViewEmptyAbstractList.setVisibility(View.GONE);
                                }

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the dialog only. Choices made in the spinners before
                                // Cancel stay in the selection fields and take effect at the next
                                // attachAdapter.
                                dialog.cancel();
                            }
                        });
                AlertDialog mPopup = mPopupBuilder.create();

                mPopup.show();
            }
        });

        // Hides the filter button while scrolling toward the end of the list and shows it again
        // when scrolling back, except in search mode, where the button stays gone.
        recyclerViewAbstractList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is the vertical change of this scroll step: a positive value means content
                // moved up (user scrolled down), a negative value means the reverse, and 0 changes
                // nothing.
                if (dy > 0) {
                    // Scroll Down
                    if (!isSearchMode) {
                        actionButtonFilterItem.hide();
                    }
                } else if (dy < 0) {
                    // Scroll Up
                    if (!isSearchMode) {
                        actionButtonFilterItem.show();
                    }

                }

            }
        });

        return view;

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        // MenuItemCompat returns the action view declared in menu_search, which must be an
        // androidx SearchView for this cast to hold.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering search clears the theme and topic choices but leaves type and date as
                // they were. The full list is shown so the search text runs over every row, not
                // only the filtered ones.
                isSearchMode = true;

                selectedFiltedThemePos = 0;
                selectedFiltedTopicPos = 0;

                selectedFiltedTheme = showAllItems;
                selectedFIltedTopic = showAllItems;

                if (mAdapter != null) {
                    mAdapter.animateTo(abstractObjs);
                    recyclerViewAbstractList.scrollToPosition(0);

                    actionButtonFilterItem.setVisibility(View.GONE);
                    // Swipe refresh is disabled during search, so a refresh cannot rebuild the
                    // adapter under an active query.
                    swipeRefreshLayoutAbstractList.setEnabled((!isSearchMode));
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The collapse on focus loss clears the query text. This call then runs with
                // isSearchMode still true, and an empty query matches every row, which restores
                // the full list.
                if (isSearchMode) {

                    if (mAdapter != null) {
                        List<LocalVariable.AbstractObj> filteredAbstractObjs = filter(abstractObjs, newText);
                        mAdapter.animateTo(filteredAbstractObjs);
                        recyclerViewAbstractList.scrollToPosition(0);
                    }

                }


                return true;

            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {

                // isSearchMode is cleared after the collapse, so the query reset the collapse
                // triggers brings back the full list.
                if (!focus) {
                    MenuItemCompat.collapseActionView(menu.findItem(R.id.action_search));
                    isSearchMode = false;

                    //show filter button
                    if (mAdapter != null) {
                        actionButtonFilterItem.setVisibility(View.VISIBLE);
                    }

                    swipeRefreshLayoutAbstractList.setEnabled((!isSearchMode));
                }

            }
        });


    }

    /**
     * Case-insensitive substring search over seven fields; a row is kept if any of them contains
     * the query. For example, the query "Heat" becomes "heat" and keeps a row titled "Heat
     * Transfer". An empty query keeps all rows, because every string contains "".
     */
    private List<LocalVariable.AbstractObj> filter(List<LocalVariable.AbstractObj> abstractObjList, String query) {

        query = query.toLowerCase();

        final List<LocalVariable.AbstractObj> filteredAbstractObjs = new ArrayList<>();
        for (LocalVariable.AbstractObj abstractObj : abstractObjList) {
            final String text_title = abstractObj.abstractTitle.toLowerCase().trim();
            final String text_theme = abstractObj.abstractThemeTitle.toLowerCase().trim();
            final String text_topic = abstractObj.abstractTopicTitle.toLowerCase().trim();
            final String text_keyword = abstractObj.abstractKeyword.toLowerCase().trim();

            // Author fields are lowercased but not trimmed, unlike the four fields above; only the
            // containment test uses them.
            final String text_main_author = abstractObj.mainAuthor.toLowerCase();
            final String text_co_author = abstractObj.coAuthor.toLowerCase();
            final String text_presenting_author = abstractObj.presentingAuthor.toLowerCase();


            if (text_title.contains(query) || text_theme.contains(query) || text_topic.contains(query)
                    || text_keyword.contains(query) || text_main_author.contains(query)
                    || text_co_author.contains(query) || text_presenting_author.contains(query)) {
                //show searching result
                filteredAbstractObjs.add(abstractObj);
            }
        }
        return filteredAbstractObjs;
    }

    /**
     * Filters in three stages: theme and topic together, then type, then date. "Show All" disables
     * a stage. For example, theme "Show All", topic "Solar" and type "Poster" first keep the rows
     * whose topic equals "solar", then drop those whose type is not "poster".
     */
    private List<LocalVariable.AbstractObj> filterThemeTopicTypeDate(List<LocalVariable.AbstractObj> abstractObjList,
                                                                     String query_theme, String query_topic,
                                                                     String query_type, String query_date) {

        query_theme = query_theme.toLowerCase().trim();
        query_topic = query_topic.toLowerCase().trim();
        query_type = query_type.toLowerCase().trim();
        query_date = query_date.toLowerCase().trim();

        final List<LocalVariable.AbstractObj> filteredAbstractObjs = new ArrayList<>();
        for (LocalVariable.AbstractObj abstractObj : abstractObjList) {

            final String text_theme = abstractObj.abstractThemeTitle.toLowerCase().trim();
            final String text_topic = abstractObj.abstractTopicTitle.toLowerCase().trim();

            // The selections are lowercased and trimmed above, so they are compared with the
            // lowercased sentinel instead of "Show All" as written.
            if (query_theme.equals("Show All".toLowerCase().trim())) {
                if (query_topic.equals("Show All".toLowerCase().trim())) {
                    //show all searching result
                    filteredAbstractObjs.add(abstractObj);
                } else {
                    if (query_topic.equals(text_topic)) {
                        //show searching topic result
                        filteredAbstractObjs.add(abstractObj);
                    }

                }
            } else {
                if (query_theme.equals(text_theme)) {
                    if (query_topic.equals("Show All".toLowerCase().trim())) {
                        //show all searching topic result of a searching theme result
                        filteredAbstractObjs.add(abstractObj);
                    } else {
                        if (query_topic.equals(text_topic)) {
                            //show searching topic result of a searching theme result
                            filteredAbstractObjs.add(abstractObj);
                        }
                    }
                }
            }
        }

        // Rows are removed in place. The index is stepped back after each removal because the next
        // row shifts into slot i; without that, two rejected rows in a row would leave the second
        // one in the list.
        if (!query_type.equals("Show All".toLowerCase().trim())) {
            for (int i = 0; i < filteredAbstractObjs.size(); i++) {
                String text_type = filteredAbstractObjs.get(i).abstractType.toLowerCase().trim();
                if (!text_type.equals(query_type)) {
                    //if not searching type, then do not show it
                    filteredAbstractObjs.remove(i);
                    i--;
                }
            }
        }


        // Compares the row's first ten characters of its start date, as stored by attachAdapter,
        // with the chosen date text.
        if (!query_date.equals("Show All".toLowerCase().trim())) {
            for (int i = 0; i < filteredAbstractObjs.size(); i++) {
                if (filteredAbstractObjs.get(i).startDateFilter != null) {
                    String text_date = filteredAbstractObjs.get(i).startDateFilter;
                    if (!text_date.equals(query_date)) {
                        //if not searching date, then do not show it
                        filteredAbstractObjs.remove(i);
                        i--;
                    }
                } else {
                    // Rows without a start date cannot match a specific date, so they are dropped
                    // whenever any date is chosen.
                    filteredAbstractObjs.remove(i);
                    i--;
                }

            }
        }
        return filteredAbstractObjs;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // While the navigation drawer is open the search action is hidden, so it does not compete
        // with the drawer contents.
        final boolean hideExtraItems = mDrawerLayout.isDrawerOpen(mDrawerList);

        menu.findItem(R.id.action_search).setVisible(!hideExtraItems);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item is reported as handled here, and none of them triggers any action in this
        // fragment.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        // The cast holds for both layout types, because GridLayoutManager extends
        // LinearLayoutManager. The value can be RecyclerView.NO_POSITION when no row is fully
        // visible.
        savedInstanceState.putInt(KEY_LAYOUT_SCROLL_POS,
                ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list is rebuilt from the database on every start, and a server request is allowed
        // only if the table has no rows for this event.
        attachAdapter(true);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports a screen view to the analytics tracker each time the fragment resumes, not only
        // on first display.
        mTracker.setScreenName("AbstractFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembered so that the next attachAdapter in onStart can scroll back to the same row
        // after the adapter is replaced.
        scrollPosition = ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database is closed and the receiver is removed together, so a late broadcast cannot
        // start attachAdapter on a closed database.
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void openDB() {
        abstractDB = new AbstractDBAdapter(mContext);
        abstractDB.open();
    }

    private void closeDB() {
        abstractDB.close();
    }

    /**
     * Replaces the layout manager while keeping the view near the same row: it reads the first
     * fully visible position from the old manager, if there is one, and scrolls the new manager
     * there.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        if (recyclerViewAbstractList.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewAbstractList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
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

        // scrollToPosition must follow setLayoutManager, because the new manager has no position
        // of its own until it is attached.
        recyclerViewAbstractList.setLayoutManager(mLayoutManager);
        recyclerViewAbstractList.scrollToPosition(scrollPosition);
    }

    /**
     * Starts the fetch. The result does not come back as a return value; it arrives later as the
     * GET_ABSTRACT_FOR_EVENT broadcast handled by ResponseReceiver.
     */
    private void requestAbstract() {
        Intent requestIntent = new Intent(mContext, HttpRequestService.class);
        requestIntent.setAction("get_abstracts");
        requestIntent.putExtra("event_id", selectedEventId);

        mContext.startService(requestIntent);
    }

    private void storeAbstractInfo(String abstractInfo) {
        Intent storeAbstractIntent = new Intent(mContext, StorageService.class);
        storeAbstractIntent.setAction("com.quaverix.event.storeAbstractInfo");
        // The raw response is passed to StorageService through this static field rather than the
        // intent. The intent carries only the event id, so this field must be set before the
        // service starts.
        LocalVariable.abstractInfo = abstractInfo;
        storeAbstractIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(storeAbstractIntent);
    }

    /**
     * Second half of the fetch chain. A non-empty "data" array is stored, a successful store
     * reloads the list, and every other outcome stops the progress views and shows the empty-list
     * text.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.quaverix.itbasia.GET_ABSTRACT_FOR_EVENT")) {
                // The response JSON is read from this extra even though this is the abstract fetch
                // action, so both services and this receiver must agree on the key.
                String received_result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonResult = new JSONObject(received_result);
                    JSONArray abstractInfoArray = jsonResult.getJSONArray("data");

                    // A response with an empty "data" array is treated as "no abstracts" and is
                    // not stored, so the local table stays empty and the next start will request
                    // again.
                    if (abstractInfoArray.length() > 0) {
                        LocalVariable.abstractInfo = "";
                        storeAbstractInfo(received_result);
                    } else {
                        circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                        onRefreshComplete();
                        textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.STORE_ABSTRACT_INFO")) {
                String storageResult = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT");
                // The storage result is compared against a fixed success token; any other value
                // counts as failure.
                if (storageResult.equals("store_success")) {
                    circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                    // Passing false stops a second request: if the store produced no rows for this
                    // event, the else branch shows the empty text instead of fetching again in a
                    // loop.
                    attachAdapter(false);
                    onRefreshComplete();
                } else {
                    circularProgressViewAbstractList.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyAbstractList.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    private void onRefreshComplete() {
        swipeRefreshLayoutAbstractList.setRefreshing(false);
    }

    /**
     * Rebuilds all shared lists from scratch, so options from a previous event or load never
     * linger. With rows present, it also creates a new adapter and reapplies the current filter
     * and scroll position. With no rows, it either requests from the server or shows the empty
     * text.
     */
    private void attachAdapter(boolean isRequestNeed) {

        abstractObjs = new ArrayList<>();
        abstractAuthorObjs = new ArrayList<>();
        abstractTopicObjs = new ArrayList<>();

        // Seeds the topic pairs so that the "Show All" key of topicMap starts with "Show All" even
        // before any row is read.
        abstractTopicObjs.add(new LocalVariable.abstractTopicObj("Show All", "Show All"));

        themeList = new ArrayList<>();
        topicMap = new HashMap<>();
        typeList = new ArrayList<>();
        dateList = new ArrayList<>();

        themeList.add("Show All");
        typeList.add("Show All");
        dateList.add("Show All");

        Cursor cursorAbstract = abstractDB.getAbstractByEventId(selectedEventId);

        // Only a request-allowed call with an empty table goes to the network. A refresh that
        // returns to this method with false and still no rows falls through to the else branch and
        // shows the empty text.
        if (cursorAbstract.getCount() == 0 && isRequestNeed) {

            if (LocalUtil.isNetworkAvailable(mContext)) {
                circularProgressViewAbstractList.startAnimation();
                circularProgressViewAbstractList.setVisibility(View.VISIBLE);
                swipeRefreshLayoutAbstractList.setRefreshing(true);
                requestAbstract();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }

        } else {


            // moveToFirst is false for an empty cursor, so with no rows themeList, typeList and
            // dateList keep only their "Show All" entry and topicMap stays empty.
            if (cursorAbstract.moveToFirst()) {
                do {
                    String abstractId = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_ID);
                    String abstractTitle = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_TITLE).trim();
                    String abstractTitleNoSymbol = removeSymbol(abstractTitle);
                    String abstractTopicId = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_TOPIC_ID);
                    String abstractTopicTitle = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_TOPIC_TITLE);
                    String abstractThemeId = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_THEME_ID);
                    String abstractThemeTitle = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_THEME_TITLE);
                    String abstractType = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_TYPE);
                    String abstractKeyword = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_KEYWORD);
                    String mainAuthor = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_MAIN_AUTHOR);
                    String coAuthor = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_CO_AUTHOR);
                    String presentingAuthor = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_PRESENTING_AUTHOR);
                    String startDate = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_START_TIME);
                    String startTime = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_END_TIME);
                    String location = cursorAbstract.getString(AbstractDBAdapter.COL_ABSTRACT_VENUE);

                    String startDateFilter = null;

                    // The date column holds the text "null" when a row has no date. Those rows get
                    // a null startDateFilter and add nothing to the date options.
                    if (!startDate.equals("null")) {
                        // Keeps the first ten characters as the date key. Rows with the same key
                        // share one date filter entry, and dateList keeps the order in which keys
                        // are first seen.
                        startDateFilter = startDate.substring(0, 10);
                        if (!dateList.contains(startDateFilter)) {
                            dateList.add(startDateFilter);
                        }
                    }

                    // The title is trimmed and also stored with leading symbols stripped by
                    // removeSymbol; the other text fields are stored as read.
                    abstractObjs.add(new LocalVariable.AbstractObj(abstractId, abstractTitle, abstractTitleNoSymbol,
                            abstractTopicId, abstractTopicTitle, abstractThemeId, abstractThemeTitle, abstractType,
                            abstractKeyword, mainAuthor, coAuthor, presentingAuthor, startDate, startTime, location,
                            startDateFilter));

                    // Duplicate themes and types are skipped, so each option appears once, in the
                    // order it first occurs in the cursor.
                    if (!themeList.contains(abstractThemeTitle)) {
                        themeList.add(abstractThemeTitle);
                    }

                    if (!typeList.contains(abstractType)) {
                        typeList.add(abstractType);
                    }
                    //store all topic titles by their theme title
                    abstractTopicObjs.add(new LocalVariable.abstractTopicObj("Show All", abstractThemeTitle));
                    abstractTopicObjs.add(new LocalVariable.abstractTopicObj(abstractTopicTitle, abstractThemeTitle));
                    //show all topics
                    abstractTopicObjs.add(new LocalVariable.abstractTopicObj(abstractTopicTitle, "Show All"));

                } while (cursorAbstract.moveToNext());


                // Builds topicMap by grouping the topic pairs: for every entry of themeList,
                // including "Show All", it collects the distinct topicTitle values of the pairs
                // whose themeTitle equals it, in first-seen order. The cost grows with themes
                // times pairs, and the pair list has three entries per row.
                for (int t = 0; t < themeList.size(); t++) {
                    List<String> tempList = new ArrayList<>();
                    for (int a = 0; a < abstractTopicObjs.size(); a++) {
                        if (themeList.get(t).equals(abstractTopicObjs.get(a).themeTitle)) {
                            if (!tempList.contains(abstractTopicObjs.get(a).topicTitle)) {
                                tempList.add(abstractTopicObjs.get(a).topicTitle);
                            }
                        }
                    }
                    topicMap.put(themeList.get(t), tempList);
                }

            }

            // Closed on both branches, including the network-request path, where the cursor held
            // no rows.
            cursorAbstract.close();

            if (abstractObjs.size() > 0) {

                // Sorted before the adapter is built, so both the full list and every filtered
                // sublist keep this title order.
                Collections.sort(abstractObjs, new LocalVariable.AbstractObj.CompareAbstractTitle(false));

                // The adapter is given the number of topicMap keys, which equals the size of
                // themeList after the loop above.
                mAdapter = new AbstractAdapter(abstractObjs, topicMap.size(), selectedAttendeeId, getActivity());

                recyclerViewAbstractList.setAdapter(mAdapter);

                // Reapplies the filter selections held by this fragment, so a reload after a
                // refresh or restart keeps the narrowed view instead of showing everything.
                List<LocalVariable.AbstractObj> filteredAbstractObjs = filterThemeTopicTypeDate(abstractObjs,
                        selectedFiltedTheme, selectedFIltedTopic, selectedFiltedType, selectedFiltedDate);

                mAdapter.animateTo(filteredAbstractObjs);

                // The index is taken from the filtered list, because that is what the adapter now
                // shows; a selected row hidden by the filter leaves scrollPosition unchanged.
                if (selectedAbstractObj != null) {
                    if (filteredAbstractObjs.contains(selectedAbstractObj)) {
                        scrollPosition = filteredAbstractObjs.indexOf(selectedAbstractObj);
                    }
                }

                recyclerViewAbstractList.scrollToPosition(scrollPosition);


                // Shown only when rows exist; the filter button and the fast scroller stay hidden
                // for an empty event.
                actionButtonFilterItem.setVisibility(View.VISIBLE);

                fastScroller.setRecyclerView(recyclerViewAbstractList);

                fastScroller.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyAbstractList.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Drops leading characters up to the first ASCII letter or digit. For example, "(*) Title" has
     * no match at indexes 0 to 3 and becomes "Title" from index 4. A string with no letter or
     * digit, or an empty string, is returned unchanged.
     */
    public static String removeSymbol(String string) {

        for (int i = 0; i < string.length(); i++) {
            String firstChar = String.valueOf(string.charAt(i));
            if (firstChar.matches("[a-zA-Z0-9]")) {
                // The loop stops at the first match, so symbols after that point, including any
                // inside the title, are kept.
                string = string.substring(i, string.length());
                break;
            }
        }
        return string;

    }

}
