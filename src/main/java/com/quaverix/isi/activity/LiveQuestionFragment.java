/*
 * Shows the live questions for one session or event and lets the attendee post new questions and
 * see vote results. The fragment never calls the network itself: it starts HttpRequestService with
 * an action and extras, and the service's answers come back as local broadcasts handled by the
 * inner ResponseReceiver. A fetch result rebuilds the list from JSON, sorts it and installs a new
 * LiveQuestionAdapter. A successful post triggers a refetch, and a successful vote flips the icon
 * and count of the row at LiveQuestionAdapter.pos. The per-event "ask as anonymous" choice is read
 * from EventDBAdapter in onCreate and written back when a question is posted, and the database
 * stays open until onDestroy.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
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
import com.quaverix.isi.storage.EventDBAdapter;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveQuestionFragment extends Fragment {

    /**
     * Set once in onCreate from the activity's base context, and then used for broadcasts, toasts,
     * service starts and the database, so no other method works before onCreate has run.
     */
    private Context mContext;
    /**
     * One receiver instance is shared by all three filters, and onReceive tells the actions apart
     * by comparing the intent action with the same strings used to build these filters, so both
     * must change together.
     */
    ResponseReceiver mResponseReceiver;
    IntentFilter getQeustionIntentFilter;
    IntentFilter postQuestionIntentFilter;
    IntentFilter voteQiestionIntentFIlter;
    /**
     * Bundle key from which onCreateView reads the saved layout type.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Static, so every instance of this fragment shares it; each broadcast received replaces it
     * with a new list.
     */
    private static ArrayList<LocalVariable.questionObj> questionObjs;

    DrawerLayout mDrawerLayout;
    ListView mDrawerList;

    protected RecyclerView mRecyclerView;
    /**
     * Static as well, and replaced with a new adapter on every fetch result.
     */
    private static LiveQuestionAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;

    protected TextView empty_question_list_textView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected CircularProgressView circularProgressView;
    protected ActionButton askQuestionButton;

    private boolean userSelect = false;
    private String selectedId;
    String selectedType;
    /**
     * Public and static so other classes can read it without an instance; each onCreate overwrites
     * it with the id from that fragment's arguments.
     */
    public static String selectedEventAttendeeId;
    String selectedEventId;
    EventDBAdapter eventDB;


    private Tracker mTracker;

    private int count = 0;


    final int menuSelectedPos = 1;
    final String statusApproved = "approved";

    /**
     * The two values written to the database and sent to the service for the anonymous flag.
     */
    final String isSelected = "yes";
    final String isNotSelected = "no";

    /**
     * Stays "no" when openDB finds no event row; otherwise it holds the stored value, which
     * decides whether the dialog's checkbox starts checked.
     */
    String askAsAnonymousSelection = "no";

    /**
     * Row id of the event in the local database, or -1 when openDB found no row.
     */
    long selectedRowId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mContext = getActivity().getBaseContext();

        // The application object must be an AnalyticsApplication, or this cast throws
        // ClassCastException.
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        selectedId = bundle.getString("com.quaverix.event.selectedSessionId");
        selectedType = bundle.getString("type");
        selectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");

        getQeustionIntentFilter = new IntentFilter("com.quaverix.itbasiaGET_QUESTION");

        postQuestionIntentFilter = new IntentFilter("com.quaverix.itbasia.POST_QUESTION");

        voteQiestionIntentFIlter = new IntentFilter("com.quaverix.itbasia.VOTE_QUESTION");


        mResponseReceiver = new ResponseReceiver();
        // The receiver is created on the line above, so it exists before it is registered.
        registerResponseReceiver();


        // Must come after selectedEventId is read from the arguments, because openDB looks the
        // event row up by that id.
        openDB();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_question_fragment, container, false);

        // These views come from the host activity's layout, not from this fragment's own layout;
        // onPrepareOptionsMenu needs them to check the drawer state.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);

        empty_question_list_textView = (TextView) view.findViewById(R.id.empty_question_list_tv);
        // Hidden until a fetch result comes back with no questions.
        empty_question_list_textView.setVisibility(View.GONE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.live_question_swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Without a network no request is sent, so the spinner is stopped at once;
                        // otherwise it keeps spinning until the GET_QUESTION broadcast calls
                        // onRefreshComplete.
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            mSwipeRefreshLayout.setRefreshing(true);
                            empty_question_list_textView.setVisibility(View.GONE);
                            requestQuestion();

                        } else {
                            onRefreshComplete();
                            Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        mSwipeRefreshLayout.setEnabled(true);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.live_question_recycle_view);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                              @Override
                                              public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                  super.onScrollStateChanged(recyclerView, newState);
                                              }

                                              @Override
                                              public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                  super.onScrolled(recyclerView, dx, dy);
                                                  // Scrolling up (negative dy) shows the ask button
                                                  // and scrolling down hides it; a dy of zero leaves
                                                  // it as it is.
                                                  if (dy < 0) {
                                                      askQuestionButton.show();
                                                  } else if (dy > 0) {
                                                      askQuestionButton.hide();
                                                  }
                                              }
                                          }
        );

        // Temporary; setRecyclerViewLayoutManager below replaces it with a new manager of the
        // chosen type.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Used on first creation, or when the saved state holds no type: in that case the list
        // falls back to a linear layout.
        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;


        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        // Starts the first fetch; the list is filled when the GET_QUESTION broadcast arrives.
        requestQuestion();


        circularProgressView = (CircularProgressView) view.findViewById(R.id.live_question_progress_view);
        // The theme color string "null" means no theme color is set, so the app's base color is
        // used; any other value goes through Color.parseColor, which throws
        // IllegalArgumentException on a string it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.setColor(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            circularProgressView.setColor(ContextCompat.getColor(mContext, R.color.base_color));
        }
        circularProgressView.startAnimation();


        askQuestionButton = (ActionButton) view.findViewById(R.id.live_question_ask_question_button);
        askQuestionButton.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        askQuestionButton.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        askQuestionButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_new_time_slot));
        askQuestionButton.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        askQuestionButton.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        askQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAskQuestionDialog();
            }
        });


        recursiveGetQuestion();

        return view;
    }

    /**
     * The dialog can't be dismissed by the back key or by touching outside it, so only OK or
     * Cancel closes it. The text is passed on exactly as typed.
     */
    private void showAskQuestionDialog() {
        // get popup dialog
        View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.popup_question_layout, null);
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(getActivity());
        alert_builder.setView(dialog);

        final EditText questionData = (EditText) dialog.findViewById(R.id.question_data_edit_text);
        final CheckBox askAsAnonymous = (CheckBox) dialog.findViewById(R.id.question_ask_as_anonymous_check);

        // The checkbox starts from the last stored choice, so the attendee sees the same anonymous
        // setting as their previous post.
        if (askAsAnonymousSelection.equals(isSelected)) {
            askAsAnonymous.setChecked(true);
        } else {
            askAsAnonymous.setChecked(false);
        }

        alert_builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User pressed OK button.
                        storeAnonymousSelection(askAsAnonymous.isChecked());
                        // storeAnonymousSelection runs first so that askAsAnonymousSelection
                        // already holds the new choice when postQuestion puts it into the request.
                        postQuestion(questionData.getText().toString(), askAsAnonymousSelection);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                });

        //create the alert box
        AlertDialog alert_dialogue = alert_builder.create();
        //show the alert box
        alert_dialogue.show();
    }

    /**
     * Opens the database, which stays open until closeDB runs from onDestroy. When the event id
     * matches no row, the defaults stay as they were: "no" and -1.
     */
    private void openDB() {

        eventDB = new EventDBAdapter(mContext);
        eventDB.open();

        Cursor cursor_event = eventDB.getRowByEventId(selectedEventId);
        if (cursor_event.moveToFirst()) {
            // column 33 holds the anonymous-question setting
            askAsAnonymousSelection = cursor_event.getString(33);
            // Column 0 is the row id; storeAnonymousSelection uses it to update this same row.
            selectedRowId = cursor_event.getLong(0);
        }
        cursor_event.close();

    }

    private void closeDB() {
        eventDB.close();
    }


    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }


    /**
     * Keeps the scroll position across a layout change. The cast works for both types because
     * GridLayoutManager extends LinearLayoutManager. On the first call no manager is set yet, so
     * the position starts at 0.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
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


        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_live_question_page_itinerary, menu);
    }

    /**
     * Hides the edit item while the navigation drawer is open. The menu must contain action_edit,
     * or findItem returns null.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_edit).setVisible(!drawerOpen);
    }

    /**
     * Reports every item as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return true;
    }


    /**
     * Mirrors the checkbox state as "yes" or "no" in the field, and persists it only when an
     * event row exists.
     */
    private void storeAnonymousSelection(boolean isChecked) {
        // -1 means openDB found no event row. Then nothing is stored, but askAsAnonymousSelection
        // still follows the checkbox for this post.
        askAsAnonymousSelection = isChecked ? isSelected : isNotSelected;
        if (!(selectedRowId == -1)) {
            if (isChecked) {
                eventDB.updateQuestionAnonymousSelection(selectedRowId, isSelected);
                askAsAnonymousSelection = isSelected;
            } else {
                eventDB.updateQuestionAnonymousSelection(selectedRowId, isNotSelected);
                askAsAnonymousSelection = isNotSelected;
            }
        }
    }


    /**
     * Registers the receiver again after onPause removed it, and sends one screen-view hit each
     * time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerResponseReceiver();

        mTracker.setScreenName("LiveQuestionFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /** Registers the receiver for the three actions once, replacing any registration it has. */
    private void registerResponseReceiver() {
        // Unregistering an instance that isn't registered does nothing in LocalBroadcastManager.
        // Without this step, the calls from onCreate and then onResume would leave two entries,
        // and each broadcast would be delivered twice.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getQeustionIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, postQuestionIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, voteQiestionIntentFIlter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the database that openDB opened in onCreate.
        closeDB();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Broadcasts that arrive while the fragment is paused are not delivered to it; onResume
        // registers the receiver again.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }


    /**
     * Stops both the pull-to-refresh indicator and the first-load spinner, whichever is showing.
     */
    private void onRefreshComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
        circularProgressView.setVisibility(View.GONE);
    }


    private void recursiveGetQuestion() {
    }


    /**
     * Sends nothing when no type was given in the arguments; otherwise the result comes back as a
     * GET_QUESTION broadcast.
     */
    private void requestQuestion() {

        if (selectedType != null) {
            Intent intent = new Intent(mContext, HttpRequestService.class);

            intent.setAction("com.quaverix.event.get_question_request");
            intent.putExtra("com.quaverix.event.selectedSessionId", selectedId);
            intent.putExtra("attendee_id", selectedEventAttendeeId);
            intent.putExtra("type", selectedType);

            mContext.startService(intent);
        }

    }

    /**
     * The anonymous extra is read from askAsAnonymousSelection; the only call in this class passes
     * that same field as isAnonymous. The waiting-for-approval toast is shown as soon as the
     * service is started, before any reply arrives.
     */
    private void postQuestion(String question, String isAnonymous) {
        if (selectedType != null) {
            Intent intent = new Intent(mContext, HttpRequestService.class);
            intent.setAction("com.quaverix.event.post_question_request");

            intent.putExtra("com.quaverix.event.selectedSessionId", selectedId);
            intent.putExtra("attendee_id", selectedEventAttendeeId);
            intent.putExtra("ask_as_anonymous", askAsAnonymousSelection);
            intent.putExtra("question", question);
            intent.putExtra("type", selectedType);

            mContext.startService(intent);

            Toast.makeText(mContext, getString(R.string.live_question_waiting_approval), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * LocalBroadcastManager delivers to this receiver on the main thread, so it can touch views
     * directly.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs for every action, including votes and posts, so the shared static list is
            // always replaced by a new empty one.
            questionObjs = new ArrayList<>();

            if (intent.getAction().equals("com.quaverix.itbasiaGET_QUESTION")) {

                // All three actions carry the service's JSON reply under this same extra key.
                String log_result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                JSONArray array;
                try {
                    // If any entry lacks one of the twelve keys, getString throws and the loop
                    // stops. Entries already added are kept and still shown; for example, if the
                    // fourth object fails, only the first three appear.
                    JSONObject jsonObject = new JSONObject(log_result);

                    array = jsonObject.getJSONArray("data");

                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {

                            String questionId = array.getJSONObject(i).getString("questionID");
                            String questioner = array.getJSONObject(i).getString("questioner");
                            String question = array.getJSONObject(i).getString("question");
                            String status = array.getJSONObject(i).getString("status");
                            String postTimestamp = array.getJSONObject(i).getString("postTimestamp");
                            String numberOfVoter = array.getJSONObject(i).getString("numberOfVoter");
                            String isVotedByAttendee = array.getJSONObject(i).getString("isVotedByAttendee");
                            String questionerSalutation = array.getJSONObject(i).getString("questioner_salutation");
                            String questionerFirstName = array.getJSONObject(i).getString("questioner_first_name");
                            String questionerMiddleName = array.getJSONObject(i).getString("questioner_middle_name");
                            String questionerLastName = array.getJSONObject(i).getString("questioner_last_name");
                            String askAsAnonymous = array.getJSONObject(i).getString("ask_as_anonymous");


                            questionObjs.add(new LocalVariable.questionObj(
                                            questionId,
                                            questioner,
                                            question,
                                            status,
                                            postTimestamp,
                                            numberOfVoter,
                                            isVotedByAttendee,
                                            questionerSalutation,
                                            questionerFirstName,
                                            questionerMiddleName,
                                            questionerLastName,
                                            askAsAnonymous
                                    )
                            );
                        }
                    }

                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

                // The list is sorted with CompareTime(true) before the adapter gets it, so the
                // rows appear in that order.
                Collections.sort(questionObjs, new LocalVariable.questionObj.CompareTime(true));

                mAdapter = new LiveQuestionAdapter(questionObjs, selectedType);
                mRecyclerView.setAdapter(mAdapter);

                // An empty result opens the ask dialog automatically, and this happens on every
                // empty fetch, including a pull-to-refresh.
                if (questionObjs.isEmpty()) {
                    empty_question_list_textView.setText(getResources().getString(R.string.empty_question_list));
                    empty_question_list_textView.setVisibility(View.VISIBLE);
                    showAskQuestionDialog();
                } else {
                    empty_question_list_textView.setVisibility(View.GONE);
                }
                onRefreshComplete();


            } else if (intent.getAction().equals("com.quaverix.itbasia.VOTE_QUESTION")) {

                // LiveQuestionAdapter.pos is the static position of the voted row. The holder is
                // null when that row isn't laid out, and then nothing is updated.
                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(LiveQuestionAdapter.pos);


                String log_result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(log_result);
                    // The row changes only when the service replied with data "true".
                    if (holder != null && jsonObject.getString("data").equals("true")) {
                        ImageView voteIcon = (ImageView) holder.itemView.findViewById(R.id.vote_icon);
                        TextView voteCountText = (TextView) holder.itemView.findViewById(R.id.vote_count_text_tv);

                        // The new count is worked out from the text on screen: for example, "4"
                        // becomes 3 when a vote is taken back and 5 when a vote is added.
                        int oldvote = Integer.parseInt(voteCountText.getText().toString());
                        // A tag of "true" means the attendee had already voted, so this reply
                        // removes the vote; otherwise it adds one.
                        if (voteIcon.getTag(R.id.TAG_QUESTION_RESULT).toString().equals("true")) {
                            voteIcon.setImageResource(R.drawable.thumb_up);
                            voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "false");
                            voteCountText.setText(String.valueOf(oldvote - 1));

                            // The adapter's own entry is updated as well, so the row keeps the new
                            // state when it is bound again while scrolling.
                            LiveQuestionAdapter.mQuestionObj.get(LiveQuestionAdapter.pos).isVotedByAttendee = "false";

                            LiveQuestionAdapter.mQuestionObj.get(LiveQuestionAdapter.pos).numberOfVoter = String.valueOf(oldvote - 1);

                        } else {
                            voteIcon.setImageResource(R.drawable.thumb_up_filled);
                            voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "true");
                            voteCountText.setText(String.valueOf(oldvote + 1));


                            LiveQuestionAdapter.mQuestionObj.get(LiveQuestionAdapter.pos).isVotedByAttendee = "true";

                            LiveQuestionAdapter.mQuestionObj.get(LiveQuestionAdapter.pos).numberOfVoter = String.valueOf(oldvote + 1);
                        }


                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

            } else if (intent.getAction().equals("com.quaverix.itbasia.POST_QUESTION")) {
                String log_result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(log_result);
                    // A successful post refetches the whole list, which is then shown through the
                    // GET_QUESTION path above.
                    if (jsonObject.getString("data").equals("true")) {
                        requestQuestion();
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }
    }

}
