/*
 * Shows the abstracts of one topic in a RecyclerView, loading them from the local database and,
 * when the database holds no rows, from the network. onCreate reads the arguments and registers a
 * broadcast receiver. onCreateView builds the UI and calls attachData. Network data arrives as a
 * broadcast answering the HttpRequestService_v2 request, is handed to StorageService_v2 to be
 * saved, and a second broadcast triggers a reload from the database through the createDataList
 * AsyncTask. The abstractObjs list is shared by sorting, searching and the adapter; sorting
 * reorders it in place, while searching works on filtered copies.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.StorageService_v2;
import com.quaverix.isi.storage_v2.AbstractDBAdapter_v2;
import com.quaverix.isi.util.Utils;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created with arguments holding "eventMenuObject" and "object" (the topic), because
 * onCreate reads them without a null check, and the topic id drives every query and request.
 */
public class AbstractListFragment extends Fragment {

    View rootView;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    Context mContext;
    /**
     * Master list of loaded abstracts. It is sorted in place and passed to each new
     * AbstractListAdapter. Search results are built as separate lists from it, so filtering never
     * shrinks it.
     */
    ArrayList<LocalVariable_V2.abstractObj> abstractObjs;
    AbstractListAdapter adapter;
    List<String> sortingList;
    /**
     * Last sort applied. attachData replays it when the list is already filled, for example when
     * the view is recreated while this fragment instance survives.
     */
    String selectedSortType;
    String eventId;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView textViewEmpty;
    LocalVariable_V2.abstractTopicObj abstractTopicObj;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    ActionButton actionButtonFilter;
    SearchView searchView;
    /**
     * True while the search field is open. It stops the scroll listener from hiding or showing the
     * sort button, and it disables pull-to-refresh.
     */
    boolean isSearchMode = false;

    DrawerLayout mDrawerLayout;
    ListView mDrawerList;

    /**
     * Replaced by setRecyclerViewLayoutManager each time the manager type is applied.
     */
    protected RecyclerView.LayoutManager mLayoutManager;
    final String KEY_LAYOUT_MANAGER = "layoutManager";
    final int SPAN_COUNT = 2;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    protected LayoutManagerType mCurrentLayoutManagerType;

    public AbstractListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The string "null" is the fallback when no event id was passed, and it is forwarded
        // unchanged to the adapter and the storage service.
        eventId = getArguments().getString("eventId", "null");
        eventMenuObj = (LocalVariable_V2.eventMenuObj)getArguments().getSerializable("eventMenuObject");
        abstractTopicObj = (LocalVariable_V2.abstractTopicObj)getArguments().getSerializable("object");
        // The application context is used for the broadcast registration, the services, the
        // database adapter and the views created in code.
        mContext = getActivity().getApplicationContext();
        abstractObjs = new ArrayList<>();
        selectedSortType = "Sort By Name";

        // Both actions go to the same receiver, which tells them apart by checking the intent
        // action.
        IntentFilter getAbstractFilter = new IntentFilter("com.quaverix.itbasia.GET_ABSTRACT");
        IntentFilter storeAbstractFilter = new IntentFilter("com.quaverix.itbasia.STORE.ABSTRACT_V2");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getAbstractFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, storeAbstractFilter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.abstract_list_topic_fragment, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.abstract_list_topic_recycle_view);
        progressBar = (ProgressBar)rootView.findViewById(R.id.abstract_loading_progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.abstract_list_topic_swipe_refresh);
        textViewEmpty = (TextView)rootView.findViewById(R.id.abstract_list_empty_text_view);
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);
        actionButtonFilter = (ActionButton) rootView.findViewById(R.id.abstract_list_filter_action_button);

        // setupUI must run before attachData, because attachData can reach attachRecycleView,
        // which touches the progress bar, the recycler view and the sort button set up here.
        setupUI();
        attachData(true);
        return rootView;
    }


    private ResponseReceiver mResponseReceiver;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering one receiver from LocalBroadcastManager removes it from both filters
        // registered in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }


    private void setupUI(){
        mLayoutManager = new LinearLayoutManager(mContext);
        // A pull-to-refresh always asks the network, even when cached rows exist. The spinner is
        // stopped by ResponseReceiver when either broadcast arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAbstractOnline();
            }
        });

        // On a first creation the type is null, so the list starts in linear mode.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);


        // The theme colour is a static string on EventDetailActivity. The literal "null" means no
        // theme was set, so the app's base colour is used.
        if(!EventDetailActivity.themeColor.equals("null")){
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }else{
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }

        textViewEmpty.setText(mContext.getString(R.string.empty_abstract_list));

        actionButtonFilter.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonFilter.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonFilter.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sorting));
        actionButtonFilter.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonFilter.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        // The order of these strings sets the radio positions in the sort dialog, and the text
        // must match the case labels in sortDisplayList exactly.
        sortingList = new ArrayList<>();
        sortingList.add("Sort By Name");
        sortingList.add("Sort By Date");
        sortingList.add("Sort By Number");
        actionButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its radio buttons are rebuilt on every tap, so no button starts
                // checked, even after a sort was applied earlier.
                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.pop_language_selection, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                TextView captionTextView = (TextView)layout.findViewById(R.id.pop_language_selection_caption_text_view);

                final RadioGroup radioGroup = (RadioGroup)layout.findViewById(R.id.language_select_radio_group);

                captionTextView.setText(mContext.getString(R.string.abstract_session_sorting_type));
                for(int i = 0; i < sortingList.size(); i++){
                    RadioButton radioButton = new RadioButton(mContext);
                    radioButton.setText(sortingList.get(i));
                    // The position is stored as a tag so the confirm handler can map the checked
                    // button back to sortingList without relying on view ids.
                    radioButton.setTag(R.id.TAG_RADIO_POS, i);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT
                    );
                    params.setMargins(0, 0, 0, 10);
                    radioButton.setLayoutParams(params);
                    radioGroup.addView(radioButton);
                }
                builder.setView(layout);
                builder.setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.confirm_download_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int selectedId = radioGroup.getCheckedRadioButtonId();
                                RadioButton radioSelected = (RadioButton)radioGroup.findViewById(selectedId);
                                // nothing chosen: keep the current order
                                if (radioSelected != null) {
                                    // For example, checking the second button gives tag 1, so
                                    // sortingList.get(1) is "Sort By Date" and the list is
                                    // reordered by session start time.
                                    int radioPosition = (int)radioSelected.getTag(R.id.TAG_RADIO_POS);
                                    String selectedSortType = sortingList.get(radioPosition);
                                    sortDisplayList(selectedSortType);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.confirm_download_negative), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        // Scrolling down (dy > 0) hides the sort button and scrolling up shows it. Horizontal-only
        // movement (dy == 0) changes nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //Check for scroll down
                if (dy > 0) {
                    if(!isSearchMode){
                        actionButtonFilter.hide();
                    }
                } else if (dy < 0) {
                    if(!isSearchMode){
                        actionButtonFilter.show();
                    }
                }
            }
        });
    }




    /**
     * Swaps between linear and grid layouts while keeping the first fully visible item in view. On
     * the first call the recycler view has no manager yet, so the position stays 0.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (recyclerView.getLayoutManager() != null) {
            // The cast also holds in grid mode, because GridLayoutManager extends
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }


    /**
     * This callback only takes effect after attachRecycleView has called setHasOptionsMenu(true),
     * so the search action appears only once at least one abstract is loaded.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnSearchClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isSearchMode = true;
                if(adapter != null){
                    // Opening search shows the full list again and turns pull-to-refresh off for
                    // as long as search mode lasts.
                    List<LocalVariable_V2.abstractObj> filteredModelList = abstractObjs;
                    adapter.animateTo(filteredModelList);
                    recyclerView.scrollToPosition(0);
                    swipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if(isSearchMode) {
                    if (adapter != null) {
                        // Each keystroke filters the full abstractObjs list rather than the
                        // previous result, so deleting characters widens the matches again. The
                        // existing adapter is given the new list instead of being replaced.
                        final List<LocalVariable_V2.abstractObj> filteredModelList = searchResultByFilter(abstractObjs, s);
                        adapter.setAbstractObjs(filteredModelList);
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                        if (filteredModelList.size() == 0) {
                            textViewEmpty.setVisibility(View.VISIBLE);
                        } else {
                            textViewEmpty.setVisibility(View.GONE);
                        }
                    }
                }
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the search field ends search mode, collapses the action view and turns
                // pull-to-refresh back on. The filtered list stays in the adapter until the next
                // sort or reload.
                if (!hasFocus) {
                    isSearchMode = false;
                    MenuItemCompat.collapseActionView(menu.findItem(R.id.action_search));
                    swipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

    }



    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search action while the navigation drawer is open. This assumes the hosting
        // activity has the drawer_layout and left_drawer views, which are looked up in
        // onCreateView.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reorders abstractObjs in place, records the choice and rebuilds the adapter. A string
     * matching no case leaves the order unchanged but is still stored and redisplayed.
     */
    private void sortDisplayList(String sortingType){
        switch (sortingType){
            case "Sort By Name":
                Collections.sort(abstractObjs, new LocalVariable_V2.abstractObj.CompareName(false));
                break;
            case "Sort By Date":
                Collections.sort(abstractObjs, new LocalVariable_V2.abstractObj.CompareSessionStartTime(false));
                break;
            case "Sort By Number":
                Collections.sort(abstractObjs, new LocalVariable_V2.abstractObj.CompareNumber(false));
                break;
        }
        selectedSortType = sortingType;
        attachRecycleView();
    }

    /**
     * Returns a new list of abstracts whose title, description, id, author names or form values
     * contain the lowercased query. Each abstract appears at most once, and matches keep the order
     * of the input list.
     */
    private ArrayList<LocalVariable_V2.abstractObj> searchResultByFilter(List<LocalVariable_V2.abstractObj> oldList, String filterText) {
        String filterPattern = filterText.toLowerCase();
        // An empty query returns a copy of the whole list, so the adapter never holds the master
        // list itself.
        if (filterPattern.length() == 0){
            return new ArrayList<>(oldList);
        }
        ArrayList<LocalVariable_V2.abstractObj> newList = new ArrayList<>();

        for (LocalVariable_V2.abstractObj tempObj : oldList) {
            //matches title, description or id, then author names and form values
            if (tempObj.abstractTitle.toLowerCase().contains(filterPattern.toLowerCase())) {
                newList.add(tempObj);
            } else if(tempObj.abstractDescription != null && tempObj.abstractDescription.toLowerCase().contains(filterPattern.toLowerCase())){
                newList.add(tempObj);
            } else if(tempObj.id.contains(filterPattern)){
                newList.add(tempObj);
            }
            // These loops run even when an earlier test matched, so the contains checks are what
            // prevent duplicates. For example, with query "lee", an abstract titled "Leeds study"
            // by author "Lee" is added once, by the title test.
            int i;
            for (i = 0; i < tempObj.abstractAuthorObjs.size(); i++) {
                if (tempObj.abstractAuthorObjs.get(i).authorName.toLowerCase().contains(filterPattern.toLowerCase()) && !newList.contains(tempObj)) {
                    newList.add(tempObj);
                }
            }
            for (i = 0; i < tempObj.abstractFormObjs.size(); i++){
                LocalVariable_V2.abstractFormObj formObj = tempObj.abstractFormObjs.get(i);
                // Form values holding the literal text "null" are skipped, so searching "null"
                // does not match empty fields.
                if(!formObj.value.equals("null")) {
                    if (formObj.value.toLowerCase().contains(filterPattern.toLowerCase()) && !newList.contains(tempObj)) {
                        newList.add(tempObj);
                    }
                }
            }
        }

        return newList;
    }


    /**
     * A new adapter is built on every call, so after a sort the list redraws from scratch. An
     * empty list leaves the adapter unchanged, shows the empty text and keeps the menu and sort
     * button hidden.
     */
    private void attachRecycleView() {
        progressBar.setVisibility(View.GONE);
        if (abstractObjs.size() > 0) {
            adapter = new AbstractListAdapter(abstractObjs, eventId, eventMenuObj);
            recyclerView.setAdapter(adapter);
            setHasOptionsMenu(true);
            actionButtonFilter.setVisibility(View.VISIBLE);

        } else {
            textViewEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With an empty list this queries the database. If there are no rows and isStore is true, it
     * fetches from the network, or shows a toast when offline. Otherwise it loads the rows in the
     * background. With a filled list it only re-sorts and redisplays.
     */
    private void attachData(boolean isStore) {
        if (abstractObjs.size() == 0) {
            AbstractDBAdapter_v2 abstractDBAdapter_v2 = new AbstractDBAdapter_v2(mContext);
            abstractDBAdapter_v2.open();
            Cursor cursor = abstractDBAdapter_v2.getAbstractByTopicId(abstractTopicObj.id);
            // After a store, attachData(false) always goes to createDataList, even when the
            // database is still empty. That path ends at the empty text instead of sending another
            // network request.
            if (cursor.getCount() == 0 && isStore) {
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    getAbstractOnline();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            } else {
                new createDataList().execute();
            }
            cursor.close();
            abstractDBAdapter_v2.close();
        } else {
            sortDisplayList(selectedSortType);
        }
    }

    /**
     * Starts the request service for this topic. The reply comes back only as a GET_ABSTRACT
     * broadcast handled by ResponseReceiver.
     */
    private void getAbstractOnline() {
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("getAbstract");
        intent.putExtra("topic_id", abstractTopicObj.id);
        mContext.startService(intent);
    }

    /**
     * The raw response travels through the static LocalVariable_V2.abstractListResult field rather
     * than an intent extra. The storage service is expected to read it from there and announce the
     * result with a STORE.ABSTRACT_V2 broadcast.
     */
    private void storeAbstract(String result) {
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(mContext, StorageService_v2.class);
        intent.setAction("storeAbstract");
        intent.putExtra("eventId", eventId);
        LocalVariable_V2.abstractListResult = result;
        mContext.startService(intent);
    }

    /**
     * Both broadcasts first stop the progress bar and the refresh spinner, whatever their outcome.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            if (intent.getAction().equals("com.quaverix.itbasia.GET_ABSTRACT")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Only a status string of exactly "200" leads to storing. Any other status
                    // shows the server's message, and a reply that does not parse shows a generic
                    // error toast.
                    if(status.equals("200")){
                            storeAbstract(result);
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                }

            } else if(intent.getAction().equals("com.quaverix.itbasia.STORE.ABSTRACT_V2")) {
                String result = intent.getStringExtra("com.quaverix.itbasia.STORAGE_RESULT_V2");
                if (result.equals("store_success")) {
                    // The list is emptied first, because attachData reloads from the database only
                    // when abstractObjs is empty. Any status other than "store_success" leaves the
                    // current list as it is.
                    abstractObjs = new ArrayList<>();
                    attachData(false);
                }
            }
        }
    }


    /**
     * Reads the topic's abstracts from the database on a background thread, turns the JSON columns
     * into form and author objects, appends them to abstractObjs, then sorts by name and attaches
     * the adapter on the main thread.
     */
    class createDataList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (abstractObjs.size() > 0) {
                Collections.sort(abstractObjs, new LocalVariable_V2.abstractObj.CompareName(false));
            }
            attachRecycleView();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AbstractDBAdapter_v2 abstractDBAdapter = new AbstractDBAdapter_v2(mContext);
            abstractDBAdapter.open();

            Cursor cursor = abstractDBAdapter.getAbstractByTopicId(abstractTopicObj.id);
            if (cursor.moveToFirst()) {
                do {
                    // Rows are checked again for the topic id, and rows whose deleted flag is "1"
                    // are skipped.
                    if (cursor.getString(AbstractDBAdapter_v2.COL_TOPIC_ID).equals(abstractTopicObj.id)) {
                        String isDeleted = cursor.getString(AbstractDBAdapter_v2.COL_IS_DELETED);
                        if (!isDeleted.equals("1")) {
                            LocalVariable_V2.abstractObj abstractObj = new LocalVariable_V2.abstractObj();
                            abstractObj.setId(cursor.getString(AbstractDBAdapter_v2.COL_ABSTRACT_ID));
                            abstractObj.setIsDeleted(isDeleted);
                            abstractObj.setFormId(cursor.getString(AbstractDBAdapter_v2.COL_FORM_ID));
                            abstractObj.setSubmitterEmail(cursor.getString(AbstractDBAdapter_v2.COL_SUBMITTER_EMAIL));
                            abstractObj.setSubmitterName(cursor.getString(AbstractDBAdapter_v2.COL_SUBMITTER_NAME));
                            abstractObj.setTopicId(cursor.getString(AbstractDBAdapter_v2.COL_TOPIC_ID));
                            abstractObj.setTopicName(cursor.getString(AbstractDBAdapter_v2.COL_TOPIC_NAME));
                            // The title starts blank and is filled only by a form field with type
                            // id 16. An abstract without that field keeps an empty title, and an
                            // empty title matches every search.
                            abstractObj.setAbstractTitle("");
                            abstractObj.setTitleWithoutSymbol("");

                            abstractObj.setSessionStartTime(cursor.getString(AbstractDBAdapter_v2.COL_SESSION_START_TIME));
                            abstractObj.setSessionEndTime(cursor.getString(AbstractDBAdapter_v2.COL_SESSION_END_TIME));
                            abstractObj.setVenue(cursor.getString(AbstractDBAdapter_v2.COL_VENUE));

                            //set abstract form obj
                            String formSubmission = cursor.getString(AbstractDBAdapter_v2.COL_FORM_SUBMISSION);
                            try {
                                //the title field sets the abstract title and is kept out of the form list
                                JSONArray jsonArray = new JSONArray(formSubmission);
                                ArrayList<LocalVariable_V2.abstractFormObj> formObjs = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String fieldTypeId = jsonObject.getString("field_type_id");
                                    String fieldName = jsonObject.getString("name");
                                    String fieldValue = jsonObject.getString("value");
                                    LocalVariable_V2.abstractFormObj abstractFormObj = new LocalVariable_V2.abstractFormObj();
                                    // The type 16 field becomes the trimmed title plus a copy
                                    // stripped by Utils.removeSymbol. Every other field is kept,
                                    // with its type id, as a form entry that search scans.
                                    if (fieldTypeId.equals("16")) {
                                        if (fieldValue != null) {
                                            abstractObj.setAbstractTitle(fieldValue.trim());
                                            abstractObj.setTitleWithoutSymbol(Utils.removeSymbol(fieldValue.trim()));
                                        }
                                    } else {
                                        abstractFormObj.setName(fieldName);
                                        abstractFormObj.setValue(fieldValue);
                                        abstractFormObj.setFieldTypeId(fieldTypeId);
                                        formObjs.add(abstractFormObj);
                                    }
                                }
                                abstractObj.setAbstractFormObjs(formObjs);
                            } catch (JSONException e) {
                            }

                            //set author
                            String authorField = cursor.getString(AbstractDBAdapter_v2.COL_AUTHOR);
                            try {
                                JSONArray jsonArray = new JSONArray(authorField);
                                ArrayList<LocalVariable_V2.abstractAuthorObj> abstractAuthorObjs = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    LocalVariable_V2.abstractAuthorObj authorObj = new LocalVariable_V2.abstractAuthorObj();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String authorTypeName = jsonObject.getString("author_type_name");
                                    String authorName = jsonObject.getString("author_name");
                                    String authorEmail = jsonObject.getString("author_email");

                                    authorObj.setAuthorTypeName(authorTypeName);
                                    authorObj.setAuthorName(authorName);
                                    authorObj.setAuthorEmail(authorEmail);
                                    try {
                                        JSONArray formArray = jsonObject.getJSONArray("form_submission");
                                        ArrayList<LocalVariable_V2.abstractFormObj> formObjs = new ArrayList<>();
                                        for (int j = 0; j < formArray.length(); j++) {
                                            String fieldTypeId = formArray.getJSONObject(j).getString("field_type_id");
                                            String fieldName = formArray.getJSONObject(j).getString("name");
                                            String fieldValue = formArray.getJSONObject(j).getString("value");

                                            // Author form fields with type ids 15, 17, 18 or 19
                                            // are left out of the author's form list.
                                            if (!fieldTypeId.equals("15") &&
                                                    !fieldTypeId.equals("17") &&
                                                    !fieldTypeId.equals("19") &&
                                                    !fieldTypeId.equals("18")) {
                                                LocalVariable_V2.abstractFormObj abstractFormObj = new LocalVariable_V2.abstractFormObj();
                                                abstractFormObj.setName(fieldName);
                                                abstractFormObj.setValue(fieldValue);
                                                formObjs.add(abstractFormObj);
                                            }
                                        }
                                        authorObj.setAbstractFormObjs(formObjs);
                                    } catch (JSONException e) {
                                        // A missing or malformed author form array only drops that
                                        // author's form fields; the author is still added.
                                        e.printStackTrace();
                                    }

                                    abstractAuthorObjs.add(authorObj);
                                }
                                abstractObj.setAbstractAuthorObjs(abstractAuthorObjs);
                            } catch (JSONException e) {

                            }
                            // Each non-deleted row yields exactly one abstract, even when its form
                            // or author JSON failed to parse.
                            abstractObjs.add(abstractObj);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            abstractDBAdapter.close();
            return null;
        }
    }

}
