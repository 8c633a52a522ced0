/*
 * The fragment reads the stored event row in onCreate and registers a local broadcast receiver
 * there. onCreateView wires the views and asks HttpRequestService for the newest posts. The reply
 * comes back as the GET_ACTIVITY_FEED broadcast, and ResponseReceiver turns it into feedObj items.
 * Each reply either builds a fresh ActivityFeedMICEAdapter or, when isLoadMore was set by the
 * adapter's load-more callback, is appended to the current one. The attendee, tags and organiser
 * links read at creation are handed to every adapter built, and replies that arrive while the
 * fragment has no view are dropped.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.EventDBAdapter;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event's activity feed ("What's Happening"): the organiser's social-media header, the posts
 * newest first with their media, likes and comments, and a load-more row that asks for the posts
 * older than the last one shown. Posts come from get_activity_feed through HttpRequestService;
 * liking, commenting and sharing happen in ActivityFeedMICEAdapter, writing a post in
 * ActivityFeedCreateNewFeedFragment, after which this list is reloaded.
 *
 * The four views are static because the adapter reaches them to show a post's image full page;
 * tapping that image brings the list back.
 */
public class ActivityFeedMICEFragment extends Fragment implements ActivityFeedMICEInterface {
    /**
     * Set in each onCreateView, so these always point at the views of the fragment created most
     * recently.
     */
    public static RecyclerView recycleView;
    public static ActionButton actionButtonCreateNewFeed;
    public static ActionButton actionButtonScrollToTop;
    public static ImageView fullPageImageView;

    /** Organiser social-media ids, as in EventAdvertisementFragment. */
    private static final String[] SOCIAL_MEDIA_TYPES = {"51", "184", "94", "211", "108"};

    /**
     * The application context, taken in onCreate. It is used for the database, starting the
     * service, the broadcast registration and toasts.
     */
    Context mContext;
    String selectedEventId;
    String selectedAttendeeId;
    /**
     * Stays "" when the event has no stored row.
     */
    String eventTitle = "";
    LocalVariable.attendeeObj attendeeObj = new LocalVariable.attendeeObj();
    /**
     * Stay the literal string "null" unless the stored row gives a tag that is not a link for that
     * network; they are passed to the adapter as they are.
     */
    String facebookTag = "null", twitterTag = "null", instagramTag = "null";
    /**
     * Maps a social media id to its link; filled only by readSocialMedia.
     */
    HashMap<String, String> organizerSocialMediaMap = new HashMap<>();
    /**
     * The ids that have a link, in SOCIAL_MEDIA_TYPES order, which gives the order of the header.
     */
    ArrayList<String> organizerSocialMediaType = new ArrayList<>();
    /**
     * Null until the first full reply is shown; the append path falls back to a full list while it
     * is null.
     */
    ActivityFeedMICEAdapter adapter;
    ProgressBar progressBar;
    TextView textViewEmpty;
    private ResponseReceiver mResponseReceiver;
    /** True while a load-more request is out: its posts are appended, not shown as a new list. */
    private boolean isLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        // Runs before the receiver exists, so selectedAttendeeId is known by the time parseFeed
        // marks the attendee's own likes.
        readEventRow();
        mResponseReceiver = new ResponseReceiver();
        // Registered for the fragment's whole life rather than the view's. A reply that lands
        // while the view is gone is parsed and then dropped by the getView check.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                new IntentFilter("com.quaverix.itbasia.GET_ACTIVITY_FEED"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_feed_mice_fragment, container, false);
        recycleView = rootView.findViewById(R.id.activity_feed_mice_recycle_view);
        actionButtonCreateNewFeed = rootView.findViewById(R.id.activity_feed_mice_create_new_feed_action_button);
        actionButtonScrollToTop = rootView.findViewById(R.id.activity_feed_mice_scroll_to_top_action_button);
        fullPageImageView = rootView.findViewById(R.id.activity_feed_mice_full_page_image_view);
        progressBar = rootView.findViewById(R.id.activity_feed_mice_progress_bar);
        textViewEmpty = rootView.findViewById(R.id.activity_feed_mice_empty_text_view);
        // Shown only when a full load returns no posts.
        textViewEmpty.setText(mContext.getString(R.string.empty_feed));
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

        actionButtonCreateNewFeed.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonCreateNewFeed.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonCreateNewFeed.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_new_time_slot));
        actionButtonCreateNewFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateNewFeed();
            }
        });
        actionButtonScrollToTop.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_grey_500));
        actionButtonScrollToTop.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_grey_900));
        actionButtonScrollToTop.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.up_arrow));
        actionButtonScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to position 0, which is the organiser header row at the top of the
                // list.
                recycleView.smoothScrollToPosition(0);
            }
        });
        fullPageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the full-page image mode that the adapter turns on, showing the list and
                // both buttons again.
                fullPageImageView.setVisibility(View.GONE);
                recycleView.setVisibility(View.VISIBLE);
                actionButtonCreateNewFeed.setVisibility(View.VISIBLE);
                actionButtonScrollToTop.setVisibility(View.VISIBLE);
            }
        });

        // Runs on every view creation, including a return from the back stack after posting, so
        // the newest posts are always loaded again.
        requestFeed("");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, made on the same application context.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void activityFeedLoadMoreIntent(String lastModified) {
        // Set before the request so the receiver appends the reply; requestFeed clears it again if
        // there is no network.
        isLoadMore = true;
        requestFeed(lastModified);
    }

    /**
     * The attendee (id and name, for comments) and the event's title and social media from the
     * stored event row; the attendee id given in the arguments, if any, wins.
     */
    private void readEventRow() {
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        // The event row stored at login; if it has no row, every field keeps its default and the
        // attendee id stays unset.
        Cursor cursor = eventDBAdapter.getRowByEventId(selectedEventId);
        if (cursor.moveToFirst()) {
            // Column indices of the stored event row: 4 is the title, 10 to 14 the attendee id,
            // names and username, 19 the photo and 32 the social media JSON.
            eventTitle = cursor.getString(4);
            attendeeObj.setId(cursor.getString(10));
            attendeeObj.setFirstName(cursor.getString(11));
            attendeeObj.setMiddleName(cursor.getString(12));
            attendeeObj.setLastName(cursor.getString(13));
            attendeeObj.setUsername(cursor.getString(14));
            attendeeObj.setPhotoURL(cursor.getString(19));
            readSocialMedia(cursor.getString(32));
        }
        // Closed whether or not a row was found.
        cursor.close();
        eventDBAdapter.close();
        // Read after the row, so the fallback is the stored attendee id; with no argument and no
        // row it is null.
        selectedAttendeeId = getArguments().getString("com.quaverix.event.selectedAttendeeId", attendeeObj.id);
    }

    /**
     * Column 32 is a JSON array of {social_media_id, value} or "null". A value that is a link goes
     * to the organiser header; any other value is the hashtag added when sharing to that network.
     */
    private void readSocialMedia(String socialMedia) {
        // With no data, the tags stay "null" and both organiser collections stay empty.
        if (socialMedia == null || socialMedia.equals("null")) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(socialMedia);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString throws when a key is missing. The catch then ends the loop but keeps
                // the entries read so far, and the ordering loop below still runs.
                String type = jsonArray.getJSONObject(i).getString("social_media_id");
                String value = jsonArray.getJSONObject(i).getString("value");
                // A link is tested first, so a value starting with "http" for id 51 goes to the
                // map and leaves facebookTag alone. For example,
                // {"social_media_id":"184","value":"#expo"} sets twitterTag to "#expo". Values
                // that are not links for ids other than 51, 184 and 94 are ignored.
                if (value.startsWith("http")) {
                    organizerSocialMediaMap.put(type, value);
                } else if (type.equals("51")) {
                    facebookTag = value;
                } else if (type.equals("184")) {
                    twitterTag = value;
                } else if (type.equals("94")) {
                    instagramTag = value;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps the fixed order whatever order the JSON had: map keys 94 and 51 give ["51","94"].
        // Ids that are not in SOCIAL_MEDIA_TYPES stay in the map but are never listed.
        for (String type : SOCIAL_MEDIA_TYPES) {
            if (organizerSocialMediaMap.containsKey(type)) {
                organizerSocialMediaType.add(type);
            }
        }
    }

    /**
     * Asks for the posts older than lastTimestamp, or the newest ones when it is "".
     */
    private void requestFeed(String lastTimestamp) {
        // When offline, no request is sent and no spinner is shown; the flag is reset so a later
        // full load is not taken for an append.
        if (!LocalUtil.isNetworkAvailable(mContext)) {
            isLoadMore = false;
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        // Hidden again by the receiver on any reply, including a failed one.
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(mContext, HttpRequestService.class);
        // The action picks the request inside HttpRequestService; the reply is expected as the
        // GET_ACTIVITY_FEED broadcast registered in onCreate.
        intent.setAction("get_activity_feed");
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        intent.putExtra("last_timestamp", lastTimestamp);
        mContext.startService(intent);
    }

    private void openCreateNewFeed() {
        // Gets the same event and attendee ids, so the new post belongs to this event and this
        // attendee.
        ActivityFeedCreateNewFeedFragment fragment = new ActivityFeedCreateNewFeedFragment();
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        fragment.setArguments(args);
        // Back (also after posting) returns here, and the new view reloads the feed.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
    }

    /**
     * One post of {data:[{EventActivityFeed:{id,feeds,action_timestamp,is_shown}, EventAttendee:
     * {first_name,middle_name,last_name}, EventActivityFeedMedia:[{media_id}],
     * EventActivityFeedComment:[{comment,action_timestamp,EventAttendee}],
     * EventActivityFeedFavorite:[{id,event_attendee_id,EventAttendee}]}]}.
     */
    private LocalVariable.feedObj parseFeed(JSONObject item) throws JSONException {
        // getJSONObject throws when the key is missing. The receiver catches that, so one
        // malformed post discards the whole reply.
        JSONObject feed = item.getJSONObject("EventActivityFeed");
        JSONObject poster = item.getJSONObject("EventAttendee");
        LocalVariable.feedObj obj = new LocalVariable.feedObj();
        obj.id = feed.getString("id");
        obj.feeds = feed.getString("feeds");
        obj.timestamp = feed.getString("action_timestamp");
        // the adapter shows a post only when this is exactly "true"
        obj.isShown = feed.getString("is_shown").equals("1") || feed.getString("is_shown").equals("true") ? "true" : "false";
        obj.firstName = poster.getString("first_name");
        obj.middleName = poster.getString("middle_name");
        obj.lastName = poster.getString("last_name");

        obj.feedMediaObjs = new ArrayList<>();
        // optJSONArray gives null when the key is missing or is not an array, and the loop
        // condition then leaves an empty list.
        JSONArray media = item.optJSONArray("EventActivityFeedMedia");
        for (int i = 0; media != null && i < media.length(); i++) {
            LocalVariable.feedMediaObj mediaObj = new LocalVariable.feedMediaObj();
            mediaObj.mediaId = media.getJSONObject(i).getString("media_id");
            obj.feedMediaObjs.add(mediaObj);
        }
        obj.commentObjs = new ArrayList<>();
        JSONArray comments = item.optJSONArray("EventActivityFeedComment");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            LocalVariable.feedCommentObj commentObj = new LocalVariable.feedCommentObj();
            commentObj.comment = c.getString("comment");
            commentObj.timestamp = c.getString("action_timestamp");
            commentObj.firstName = c.getJSONObject("EventAttendee").getString("first_name");
            commentObj.middleName = c.getJSONObject("EventAttendee").getString("middle_name");
            commentObj.lastName = c.getJSONObject("EventAttendee").getString("last_name");
            obj.commentObjs.add(commentObj);
        }
        obj.favObjs = new ArrayList<>();
        // Stays "" unless one of the likes belongs to the selected attendee.
        obj.favId = "";
        JSONArray likes = item.optJSONArray("EventActivityFeedFavorite");
        for (int i = 0; likes != null && i < likes.length(); i++) {
            JSONObject l = likes.getJSONObject(i);
            LocalVariable.feedFavObj favObj = new LocalVariable.feedFavObj();
            favObj.firstName = l.getJSONObject("EventAttendee").getString("first_name");
            favObj.middleName = l.getJSONObject("EventAttendee").getString("middle_name");
            favObj.lastName = l.getJSONObject("EventAttendee").getString("last_name");
            obj.favObjs.add(favObj);
            // my own like: its id is what un-liking sends
            if (l.getString("event_attendee_id").equals(selectedAttendeeId)) {
                obj.isFav = true;
                obj.favId = l.getString("id");
            }
        }
        return obj;
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read and cleared first, so even a failed reply ends the load-more state.
            boolean append = isLoadMore;
            isLoadMore = false;
            // Null if a reply arrives after onCreate but before the first onCreateView.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The service's answer is read from the extra named LOGIN_RESULT, also for this
            // action.
            String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
            ArrayList<LocalVariable.feedObj> feedObjs = new ArrayList<>();
            try {
                // A reply without a "data" array throws here and ends in the toast below.
                JSONArray data = new JSONObject(result).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    feedObjs.add(parseFeed(data.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // "no_network_available", "request time out" or an answer without posts
                Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                return;
            }
            // Checked after parsing: with no view, for example while the fragment is on the back
            // stack, the posts are dropped.
            if (getView() == null) {
                return;
            }
            if (append && adapter != null) {
                for (LocalVariable.feedObj obj : feedObjs) {
                    // Older posts are added in the order received, and the list is redrawn once
                    // for the whole batch.
                    adapter.addFeedItem(obj);
                }
                adapter.notifyDataSetChanged();
                return;
            }
            // Updated only on a full load, so an empty load-more page leaves the list and this
            // text as they were.
            textViewEmpty.setVisibility(feedObjs.isEmpty() ? View.VISIBLE : View.GONE);
            // A full load always builds a new adapter from the event row data read in onCreate,
            // replacing any earlier one.
            adapter = new ActivityFeedMICEAdapter(feedObjs, getActivity(), selectedAttendeeId, attendeeObj, mContext,
                    facebookTag, twitterTag, instagramTag, organizerSocialMediaMap, organizerSocialMediaType, eventTitle);
            // before setAdapter: the header and load-more rows take the callback when created
            adapter.setCallback(ActivityFeedMICEFragment.this);
            recycleView.setAdapter(adapter);
        }
    }
}
