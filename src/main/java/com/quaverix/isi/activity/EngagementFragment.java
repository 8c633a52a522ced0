/*
 * Shows an event's engagements as an expandable list, with engagements as groups and their surveys
 * as children, and decides what tapping a survey does. onCreate looks up the attendee id and
 * registers a local broadcast receiver. onStart asks HttpRequestService for the engagements. The
 * receiver parses the JSON reply into engagementObjs and calls attactData, which fills the shared
 * header and child collections and sets the adapter. A child click goes through CheckSurveyStatus,
 * which opens a URL, reports the survey as finished, or hands off to CheckDependency before
 * EngagementDetailFragment is opened.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.EventDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EngagementFragment extends Fragment
{
    ExpandableListView expandableListView;
    ExpandableListAdapter listAdapter;
    /**
     * Shared by every instance and replaced on each attactData call. Headers are the engagements
     * and children are keyed by engagement name; the click handlers index both with the list's
     * group and child positions, so they must match what the adapter was built from.
     */
    public static List<LocalVariable.EngagementObj> listDataHeader;
    public static HashMap<String, List<LocalVariable.EngagementSurveyObj>> listDataChild;
    private Context mContext;
    private Tracker mTracker;
    /**
     * Scratch lists for parsing. The receiver gives each level a fresh list, so a list already
     * handed to a built object is never appended to again. Only engagementObjs is kept as the
     * result.
     */
    ArrayList<LocalVariable.EngagementObj> engagementObjs = new ArrayList<>();
    ArrayList<LocalVariable.EngagementSurveyObj> engagementSurveyObjs = new ArrayList<>();
    ArrayList<LocalVariable.EngagementDependencyObj> engagementDependencyObjs = new ArrayList<>();
    ArrayList<LocalVariable.EngagementSurveyQuestionObj> engagementSurveyQuestionObjs = new ArrayList<>();
    CircularProgressView circularProgressView;
    TextView textViewEmptyEngagement;
    /**
     * The event id comes from the fragment arguments. The attendee id is read from the local event
     * table, and an empty value stops the network request.
     */
    String selectedEventId, selectedEventAttendeeId;
    public EngagementFragment()
    {
    }
    /**
     * The reply nests data, then engagement id, then surveys, then survey id, then dependency and
     * questions. Each level sits in its own try, so a bad entry drops only itself. An engagement
     * missing its name or description is skipped, and so is a survey missing any of its six string
     * fields. A missing dependency or questions object just leaves that list empty, and the survey
     * is still added.
     */
    private class ResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("com.quaverix.itbasia.GET_EVENT_ENGAGEMENT"))
            {
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // Lists are reset only on a "200" code. Any other code, or a reply that fails
                    // to parse, leaves engagementObjs as it was, and attactData below redraws from
                    // that, which is an empty list before the first good reply.
                    if(jsonObject.getString("code").equals("200"))
                    {
                        engagementObjs = new ArrayList<>();
                        engagementSurveyObjs  = new ArrayList<>();
                        engagementDependencyObjs  = new ArrayList<>();
                        engagementSurveyQuestionObjs  = new ArrayList<>();
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        Iterator<String> keysData = jsonData.keys();
                        while(keysData.hasNext())
                        {
                            // load engagement data
                            String engagementId = keysData.next();
                            // A fresh survey list for each engagement, so each EngagementObj holds
                            // its own list.
                            engagementSurveyObjs = new ArrayList<>();
                            try
                            {
                                JSONObject jsonDataChild = jsonData.getJSONObject(engagementId);
                                String engagementName = jsonDataChild.getString("engagementName");
                                String engagementDescription = jsonDataChild.getString("engagementDescription");
                                try
                                {
                                    JSONObject jsonSurvey = jsonDataChild.getJSONObject("surveys");
                                    Iterator<String> keySurvey = jsonSurvey.keys();
                                    while(keySurvey.hasNext())
                                    {
                                        // load survey info
                                        String surveyId = keySurvey.next();
                                        // Fresh dependency and question lists for each survey, so
                                        // one survey's entries never land in another's lists.
                                        engagementDependencyObjs = new ArrayList<>();
                                        engagementSurveyQuestionObjs = new ArrayList<>();
                                        try
                                        {
                                            JSONObject jsonSurveyChild = jsonSurvey.getJSONObject(surveyId);
                                            String surveyOrder = jsonSurveyChild.getString("surveyOrder");
                                            String surveyTitle = jsonSurveyChild.getString("surveyTitle");
                                            String surveyDescription = jsonSurveyChild.getString("surveyDescription");
                                            String surveyType = jsonSurveyChild.getString("surveyType");
                                            String surveySubType = jsonSurveyChild.getString("surveySubType");
                                            String urlLink = jsonSurveyChild.getString("URL_link");
                                            //load dependency info
                                            try
                                            {
                                                JSONObject jsonDependency = jsonSurveyChild.getJSONObject("dependency");
                                                Iterator<String> keysDependency = jsonDependency.keys();
                                                while(keysDependency.hasNext())
                                                {
                                                    try
                                                    {
                                                        // The dependency key is the id of the survey that
                                                        // must be completed first; CheckDependency matches
                                                        // it against surveyId of the loaded surveys.
                                                        String dependencyId = keysDependency.next();
                                                        JSONObject jsonDependencyChild = jsonDependency.getJSONObject(dependencyId);
                                                        String dependencySurveyTitle = jsonDependencyChild.getString("dependSurveyTitle");
                                                        String dependencySurveyDescription = jsonDependencyChild.getString("dependSurveyDescription");
                                                        engagementDependencyObjs.add(new LocalVariable.EngagementDependencyObj(surveyId, dependencyId, dependencySurveyTitle, dependencySurveyDescription));
                                                    }
                                                    catch(JSONException e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            catch(JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                            //load questions info
                                            try
                                            {
                                                JSONObject jsonQuestion = jsonSurveyChild.getJSONObject("questions");
                                                Iterator<String> keysQuestions = jsonQuestion.keys();
                                                while(keysQuestions.hasNext())
                                                {
                                                    try
                                                    {
                                                        String questionId = keysQuestions.next();
                                                        JSONObject jsonQuestionChild = jsonQuestion.getJSONObject(questionId);
                                                        String questionType, questionTitle, questionCompulsory, questionOrder, questionOptions, questionAnswer;
                                                        questionType = jsonQuestionChild.getString("questionType");
                                                        questionTitle = jsonQuestionChild.getString("questionTitle");
                                                        questionCompulsory = jsonQuestionChild.getString("questionCompulsory");
                                                        questionOrder = jsonQuestionChild.getString("questionOrder");
                                                        // A question without an options object throws here
                                                        // and is dropped. Otherwise the options are kept as
                                                        // a string, reordered by optionOrder through
                                                        // sortOption.
                                                        questionOptions = jsonQuestionChild.getJSONObject("options").toString();
                                                        questionOptions = sortOption(questionOptions);
                                                        // An unanswered question arrives as JSON null, which
                                                        // getString returns as the text "null". Both
                                                        // checkQuestionAnswer and CheckSurveyStatus test for
                                                        // that text.
                                                        questionAnswer = jsonQuestionChild.getString("answers");
                                                        engagementSurveyQuestionObjs.add(new LocalVariable.EngagementSurveyQuestionObj(surveyId,
                                                                questionId, questionType, questionTitle, questionCompulsory, questionOrder, questionOptions, questionAnswer));
                                                    }
                                                    catch(JSONException e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            catch(JSONException e)
                                            {
                                                e.printStackTrace();
                                            }

                                            Collections.sort(engagementSurveyObjs, new LocalVariable.EngagementSurveyObj.ComparesurveyOrderStamp(false));
                                            engagementSurveyObjs.add(new LocalVariable.EngagementSurveyObj(engagementId, surveyId, surveyOrder, surveyTitle, surveyDescription, surveyType
                                                    , engagementDependencyObjs, engagementSurveyQuestionObjs, surveySubType, urlLink));
                                        }
                                        catch(JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                catch(JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                // Once all of an engagement's surveys are read, they are ordered
                                // with ComparesurveyOrderStamp(false) before the engagement is
                                // built from them.
                                Collections.sort(engagementSurveyObjs, new LocalVariable.EngagementSurveyObj.ComparesurveyOrderStamp(false));
                                engagementObjs.add(new LocalVariable.EngagementObj(engagementId, engagementName, engagementDescription, engagementSurveyObjs));
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                // Runs whatever the outcome of parsing. It is also the only place the progress
                // view is hidden.
                attactData();
            }
        }
    }
    private static final String textImageBlock = "textimageblock";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application context is used for both registering here and unregistering in
        // onDestroy, so the two calls act on the same LocalBroadcastManager.
        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        // Requires the fragment to be created with an arguments bundle holding the selected event
        // id.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        selectedEventAttendeeId = getAttendeeId(selectedEventId);
        mGetEventEngagementIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_EVENT_ENGAGEMENT");
        mResponseReceiver = new ResponseReceiver();
        // Stays registered from onCreate until onDestroy, so replies are still received while this
        // fragment sits on the back stack behind the detail screen.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetEventEngagementIntentFilter);
    }

    EventDBAdapter eventDB;
    /**
     * Opens the event database, reads column index 10 of the first row for the event, and closes
     * it again. With no row it returns "", and getEventEngagement then sends nothing.
     */
    private String getAttendeeId(String eventId)
    {
        String attendeeId = "";
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor cursor = eventDB.getRowByEventId(eventId);
        if(cursor.moveToFirst())
            attendeeId = cursor.getString(10);
        cursor.close();
        eventDB.close();
        return attendeeId;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The progress view started below is hidden only by attactData. If no request is sent or
        // no reply arrives, it keeps spinning.
        View rootView = inflater.inflate(R.layout.engagement_fragment, container, false);
        expandableListView = rootView.findViewById(R.id.exhibitor_expandable_listview);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                CheckSurveyStatus(groupPosition, childPosition);
                // Returning false leaves the click unconsumed, so the list's own child-click
                // handling still runs after the survey check.
                return false;
            }
        });

        // Listview Group expanded listener
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
            }
        });

        // Listview Group collapsed listener
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {
            @Override
            public void onGroupCollapse(int groupPosition)
            {
            }
        });
        circularProgressView = rootView.findViewById(R.id.engagement_progress_view);
        circularProgressView.startAnimation();
        circularProgressView.setVisibility(View.VISIBLE);
        textViewEmptyEngagement = rootView.findViewById(R.id.empty_engagement_list);
        // Only attactData changes this view's visibility, making it visible when no engagements
        // were parsed.
        textViewEmptyEngagement.setText(getString(R.string.empty_engagement));
        return rootView;
    }

    IntentFilter mGetEventEngagementIntentFilter;
    ResponseReceiver mResponseReceiver;
    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, including a return from the detail screen through the back stack,
        // so the engagements are requested again each time the fragment comes back into view.
        getEventEngagement(selectedEventId, selectedEventAttendeeId);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mTracker.setScreenName("EngagementFragment");
        // One screen-view hit is sent on every resume.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Builds the list data from engagementObjs. listDataHeader becomes that very list, and each
     * engagement's surveys are copied into a new list stored under its name. Two engagements with
     * the same name share one map key, so the later one's surveys replace the earlier's, and click
     * lookups by name get the later list for both. With no engagements, only the empty message is
     * shown and any adapter set earlier stays on the list.
     */
    private void attactData()
    {
        circularProgressView.setVisibility(View.GONE);
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        if (engagementObjs.size() > 0)
        {
            listDataHeader = engagementObjs;
            for (int i = 0; i < engagementObjs.size(); i++)
            {
                List<LocalVariable.EngagementSurveyObj> surveyObjs = new ArrayList<>();
                for (int j = 0; j < engagementObjs.get(i).engagementSurveyObjs.size(); j++)
                {
                    surveyObjs.add(engagementObjs.get(i).engagementSurveyObjs.get(j));
                }
                listDataChild.put(engagementObjs.get(i).engagementName, surveyObjs);
            }

            listAdapter = new EngagementExpandableListAdapter(mContext, listDataHeader, listDataChild);

            // setting list adapter
            expandableListView.setAdapter(listAdapter);
        }
        else
        {
            textViewEmptyEngagement.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the survey only through its dependencies. Each dependency is checked against every
     * survey whose id matches it. A failed one shows a toast and stops; the detail screen opens
     * once, after every dependency has passed. A dependency id that matches no loaded survey does
     * nothing at all.
     */
    private void CheckDependency(int groupPosition, int childPosition)
    {
        String title = listDataHeader.get(groupPosition).engagementName;
        LocalVariable.EngagementSurveyObj engagementSurveyObj = listDataChild.get(title).get(childPosition);
        if(engagementSurveyObj.engagementDependencyObjs.size()>0)
        {
            for(int i=0;i<engagementSurveyObj.engagementDependencyObjs.size(); i++)
            {
                String dependencyId = engagementSurveyObj.engagementDependencyObjs.get(i).dependencyId;
                boolean matched = false;
                for(int j=0;j<engagementObjs.size(); j++) //engagement obj
                {
                    for(int k=0;k<engagementObjs.get(j).engagementSurveyObjs.size(); k++)
                    {
                        if(engagementObjs.get(j).engagementSurveyObjs.get(k).surveyId.equals(dependencyId))
                        {
                            // A dependency passes when checkQuestionAnswer finds no compulsory
                            // unanswered question. Option and answer counts of textimageblock
                            // questions are not checked here.
                            boolean pass = checkQuestionAnswer(engagementObjs.get(j).engagementSurveyObjs.get(k).engagementSurveyQuestionObjs);
                            if(pass)
                            {
                                matched = true;
                            }
                            else
                            {
                                Toast.makeText(mContext, "please finish this survey first: " + engagementObjs.get(j).engagementSurveyObjs.get(k).surveyTitle, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
                if(!matched)
                    return;
            }
            StartEngagementDetailFragment(engagementSurveyObj);
        }
        else
        {
            StartEngagementDetailFragment(engagementSurveyObj);
        }
    }

    /**
     * Returns false at the first question that is compulsory ("true") and unanswered ("null"). An
     * empty list, or one with no such question, counts as complete. textimageblock questions are
     * judged by the same rule as any other.
     */
    private boolean checkQuestionAnswer(ArrayList<LocalVariable.EngagementSurveyQuestionObj> surveyQuestions)
    {
        boolean finish = true;
        for(int i = 0; i<surveyQuestions.size(); i++)
        {
            LocalVariable.EngagementSurveyQuestionObj engagementSurveyQuestionObj = surveyQuestions.get(i);
            if(engagementSurveyQuestionObj.questionCompulsory.equals("true") && engagementSurveyQuestionObj.questionAnswer.equals("null"))
            {
                finish = false;
                break;
            }
        }
        return finish;
    }

    /**
     * A survey whose subtype is "linkToURL" just opens its link. Otherwise it is finished when
     * every textimageblock question has as many answer keys as option keys and no other question
     * is compulsory and unanswered. A finished survey shows a toast and is not reopened, and an
     * unfinished one goes on to CheckDependency. A survey with no questions counts as finished.
     */
    private void CheckSurveyStatus(int groupPosition, int childPosition)
    {
        // Declared outside the loop, so when a question's options or answer fail to parse, the
        // comparison uses the object from an earlier textimageblock question, or the empty one
        // created here.
        JSONObject questionOption = new JSONObject();
        JSONObject questionAnswer = new JSONObject();
        String title = listDataHeader.get(groupPosition).engagementName;
        LocalVariable.EngagementSurveyObj engagementSurveyObj = listDataChild.get(title).get(childPosition);
        if(!engagementSurveyObj.surveySubType.equals("linkToURL"))
        {
            boolean finish = true;
            for(int i = 0; i<engagementSurveyObj.engagementSurveyQuestionObjs.size(); i++)
            {
                if(engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionType.equals(textImageBlock))
                {
                    try
                    {
                        questionOption = new JSONObject(engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionOptions);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        questionAnswer = new JSONObject(engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionAnswer);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Example: with options {"a":…,"b":…,"c":…} and answer keys for all three, 3
                    // == 3 and the question counts as done. An answer of "null" fails to parse;
                    // with no earlier textimageblock answer the object stays empty, so 0 != 3 and
                    // the survey is unfinished.
                    if(questionAnswer.length() == questionOption.length())
                    {
                        finish = true;
                    }
                    else
                    {
                        finish = false;
                        break;
                    }
                }
                else
                {
                    if(engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionAnswer.equals("null") && engagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionCompulsory.equals("true"))
                    {
                        finish = false;
                        break;
                    }
                }
            }
            if(finish)
            {
                Toast.makeText(mContext, mContext.getString(R.string.task_finished), Toast.LENGTH_SHORT).show();
            }
            else
            {
                CheckDependency(groupPosition, childPosition);
            }
        }
        else
        {
            openURLLink(engagementSurveyObj);
        }
    }

    /**
     * Only a Java null link shows the error toast. Any other string, including the text "null", is
     * parsed as a URI and handed to an ACTION_VIEW intent.
     */
    private void openURLLink(LocalVariable.EngagementSurveyObj engagementSurveyObj)
    {
        if(engagementSurveyObj.urlLink!=null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(engagementSurveyObj.urlLink));
            startActivity(intent);
        }
        else
        {
            Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the detail screen in the host activity's event_detail_fragment_container, so that
     * container must exist in the host's layout. The survey object is passed as a Serializable
     * along with the attendee id. Adding to the back stack lets Back return to this list, which
     * then restarts and requests data again.
     */
    private void StartEngagementDetailFragment(LocalVariable.EngagementSurveyObj engagementSurveyObj)
    {
        Fragment eventDetailFragment;
        eventDetailFragment = new EngagementDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedEngagementSurveyObj", engagementSurveyObj);
        bundle.putString("com.quaverix.event.selectedAttendeeId", selectedEventAttendeeId);
        eventDetailFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.event_detail_fragment_container, eventDetailFragment).addToBackStack(null)
                .commit();
    }

    /**
     * Sends the request only when the attendee id is non-empty and a network is available. The
     * receiver registered in onCreate handles the GET_EVENT_ENGAGEMENT broadcast. Without a
     * network only a toast is shown, and with an empty id nothing at all happens.
     */
    private void getEventEngagement(String eventId, String attendeeId)
    {
        if(!attendeeId.equals(""))
        {
            if (LocalUtil.isNetworkAvailable(mContext))
            {
                Intent gt = new Intent(mContext, HttpRequestService.class);
                gt.setAction("get_event_engagements");
                gt.putExtra("event_id", eventId);
                gt.putExtra("event_attendee_id", attendeeId);
                mContext.startService(gt);
            }
            else
            {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rewrites an options object string with its entries in optionOrder order. Each option value
     * must itself be an object. Its key is recovered through hashMap, which is keyed by the same
     * objects placed in arrayList. If nothing was collected, the input string is returned
     * unchanged.
     */
    private String sortOption(String str)
    {
        HashMap<JSONObject, String> hashMap = new HashMap<>();
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        try
        {
            JSONObject jsonOption = new JSONObject(str);
            Iterator<String> keys = jsonOption.keys();
            while(keys.hasNext())
            {
                String current = keys.next();
                hashMap.put(jsonOption.getJSONObject(current), current);
                arrayList.add(jsonOption.getJSONObject(current));
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        // optionOrder is compared as text, so "10" sorts before "2". If either option lacks it,
        // the pair compares as equal.
        Collections.sort(arrayList, new Comparator<JSONObject>()
        {
            @Override
            public int compare(JSONObject o1, JSONObject o2)
            {
                try
                {
                    return o1.getString("optionOrder").compareTo(o2.getString("optionOrder"));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
        // Example: {"x":{"optionOrder":"2"},"y":{"optionOrder":"1"}} becomes
        // {"y":{"optionOrder":"1"},"x":{"optionOrder":"2"}}. Each entry is written with a trailing
        // comma, and the last one is cut before the closing brace.
        String jsonInString = "{";
        for(int i=0;i<arrayList.size(); i++)
        {
            jsonInString += "\"" + hashMap.get(arrayList.get(i)) + "\":";
            jsonInString += arrayList.get(i).toString() + ",";
        }
        jsonInString = jsonInString.substring(0, jsonInString.length() - 1);
        jsonInString += "}";
        // With no options the string is "{", which the cut turns into "" and the brace into "}".
        // Length 1 therefore means nothing was collected, and the input is returned.
        if(jsonInString.length()==1)
            return str;
        return jsonInString;
    }
}
