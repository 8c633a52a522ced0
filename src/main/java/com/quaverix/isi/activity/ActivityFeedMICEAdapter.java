/*
 * Shows an event's activity feed in a RecyclerView: an organizer social-media header row, one card
 * per feed item, and a load-more row at the end. The feed list, the image loader, the selected
 * positions and the load-more index are static fields, so the adapter instance and the static view
 * holders all see the same state. Card clicks on the like count, comment count, like button and
 * share area go back into the adapter through ActivityFeedMICEAdapterInterface. The adapter then
 * opens dialogs or sends work to HttpRequestService as intents. The header and load-more rows
 * report through the ActivityFeedMICEInterface callback that is set with setCallback.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.view.PopCommentListAdapter;
import com.quaverix.isi.view.PopFavListAdapter;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Each feed item appears at adapter position index + 1, because position 0 is the organizer header
 * and the last position is the load-more row. Card actions go through this class's own interface
 * methods, and paging goes through the external ActivityFeedMICEInterface callback.
 */
class ActivityFeedMICEAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ActivityFeedMICEAdapterInterface {

    /**
     * View type for a feed card, returned for every position between the header and the load-more
     * row.
     */
    private static final int TYPE_FEED = 0;

    /**
     * View type for the single header row at position 0, which lists the organizer's social media
     * links.
     */
    private static final int TYPE_ORGANIZER_SOCIAL_MEDIA = 1;
    /**
     * View type for the trailing row, at position mFeedObj.size() + 1, that asks for older feed
     * items.
     */
    private static final int TYPE_LOAD_MORE = 2;

    /**
     * Base address for feed media, built once in the constructor; a media id is appended to it to
     * form an image URL.
     */
    private final String MEDIA_URL;

    /**
     * Static, so it is shared by every instance of this adapter and by the static nested view
     * holders. Building a new adapter replaces the list that all of them read.
     */
    private static List<LocalVariable.feedObj> mFeedObj;
    /**
     * Feed index (not adapter position) of the last feed whose comment dialog was opened; stays -1
     * until the first such click.
     */
    private static int selectedFeedCommentPos = -1;
    /**
     * Feed index of the last feed whose like button was tapped; -1 until the first tap.
     */
    private static int selectedFeedFavPos = -1;
    private Activity activity;
    private Context mContext;
    private String selectedAttendeeId;
    private LocalVariable.attendeeObj attendeeObj;
    private ActivityFeedMICEInterface activityFeedMICEInterface;
    /**
     * Static and reassigned in every FeedViewHolder constructor, so binding, the full-page image
     * and sharing all use the loader from the most recently created feed holder.
     */
    private static ImageLoader imageLoader;
    /**
     * Index of the feed item whose timestamp was last sent to request older items; set by the
     * load-more click.
     */
    private static int lastEndPos = -1;

    /**
     * Maps a social media type key to the organizer's URL for it; only keys that are also listed
     * in organizerSocialMediaType are looked up.
     */
    private HashMap<String, String> organizerSocialMediaMap;
    /**
     * Order in which the header row walks the social media types.
     */
    private ArrayList<String> organizerSocialMediaType;
    private String eventTitle;

    /**
     * Hashtags used when sharing; the literal text "null" means no tag was given, and the share
     * code checks for that text.
     */
    private String facebookTag;
    private String twitterTag;
    private String instagramTag;

    /**
     * Tells showCommentInfo which control opened it: the comment button on a card, or the comment
     * count, which opens nothing when there are no comments.
     */
    private static final int callFromCommentLayout = 1;
    private static final int callFromTotalComment = 2;

    /**
     * Stores what the adapter needs for binding, dialogs and sharing. setCallback must still be
     * called before the RecyclerView creates the header or load-more holders.
     */
    ActivityFeedMICEAdapter(List<LocalVariable.feedObj> myDataSet, Activity activity, String selectedAttendeeId,
                            LocalVariable.attendeeObj attendeeObj, Context c, String theFacebookTag,
                            String theTwitterTag, String theInstagramTag, HashMap<String, String>
                                    socialMediaMap, ArrayList<String> socialMediaType, String theEventTitle) {
        // Takes a shallow copy, so items added later through addFeedItem go into this copy and not
        // into the caller's list.
        mFeedObj = new ArrayList<>(myDataSet);
        this.activity = activity;
        this.mContext = c;
        // For example, a media id of 42 gives backend_url + "EventMedia/get_media/42".
        MEDIA_URL = c.getString(R.string.backend_url) + "EventMedia/get_media/";
        this.selectedAttendeeId = selectedAttendeeId;
        this.attendeeObj = attendeeObj;
        facebookTag = theFacebookTag;
        twitterTag = theTwitterTag;
        instagramTag = theInstagramTag;
        organizerSocialMediaMap = socialMediaMap;
        organizerSocialMediaType = socialMediaType;
        eventTitle = theEventTitle;
    }

    /**
     * Header and load-more holders capture this listener when they are created, so a listener set
     * after they exist does not reach them.
     */
    void setCallback(ActivityFeedMICEInterface listener) {
        activityFeedMICEInterface = listener;
    }

    /**
     * Adds two rows to the feed count: the header and the load-more row.
     */
    @Override
    public int getItemCount() {
        if (mFeedObj != null) {
            // With 3 feed items this returns 5: header at 0, feeds at 1 to 3, load more at 4.
            return mFeedObj.size() + 2;
        } else {
            return 1;
        }
    }

    /**
     * Maps a position to a row kind. For example, with 3 feeds, 0 gives the header, 4 gives load
     * more, and 1 to 3 give feed cards.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_ORGANIZER_SOCIAL_MEDIA;
        } else if (position == mFeedObj.size() + 1) {
            return TYPE_LOAD_MORE;
        }
        return TYPE_FEED;
    }

    /**
     * Inflates the layout for the view type and wraps it in the matching holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_FEED:
                ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.activity_feed_mice_adapter, parent, false);
                // Feed holders get this adapter as their interface, so their clicks call back into
                // showLikeInfo, showCommentInfo, submitFav and showShareBottomDialog here.
                return new FeedViewHolder(viewGroup, this);
            case TYPE_ORGANIZER_SOCIAL_MEDIA:
                ViewGroup viewGroupSocialMedia = (ViewGroup) inflater.inflate(R.layout.adapter_organizer_social_media,
                        parent, false);
                // Hands over the listener stored by setCallback at this moment.
                return new OrganizerSocialMediaViewHolder(viewGroupSocialMedia, activityFeedMICEInterface);
            case TYPE_LOAD_MORE:
                ViewGroup viewGroupLoadMore = (ViewGroup) inflater.inflate(R.layout.adapter_load_more,
                        parent, false);
                return new LoadMoreViewHolder(viewGroupLoadMore, activityFeedMICEInterface);
        }
        // Reached only for a view type outside the three constants; it builds a plain feed card.
        ViewGroup viewGroup2 = (ViewGroup) inflater.inflate(R.layout.activity_feed_mice_adapter, parent, false);
        return new FeedViewHolder(viewGroup2, this);

    }

    /**
     * Binds feed cards and the header row. The load-more row has no case because its content is
     * static and its click handler reads the shared list when it fires.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_FEED:
                final FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
                // position 0 is the organizer header, so feed items are shifted by one
                int posTemp = position - 1;
                // Visibility comes from a text flag, not a boolean; any value other than "true"
                // leaves the card collapsed.
                if (mFeedObj.get(posTemp).isShown.equals("true")) {
                    feedViewHolder.cardView.setVisibility(View.VISIBLE);
                    String attendeeName = SocialMatchingFragment.getFullName(mFeedObj.get(posTemp).firstName,
                            mFeedObj.get(posTemp).middleName, mFeedObj.get(posTemp).lastName);
                    feedViewHolder.feedAttendeeName.setText(attendeeName);

                    // The avatar is a round drawable of the poster's initials on a dark grey
                    // background, not a photo.
                    String attendeeNameShort = getShortName(mFeedObj.get(posTemp).firstName,
                            mFeedObj.get(posTemp).middleName,
                            mFeedObj.get(posTemp).lastName);
                    TextDrawable textDrawable = TextDrawable.builder()
                            .buildRound(attendeeNameShort, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                    feedViewHolder.feedAttendeePhoto.setImageDrawable(textDrawable);

                    feedViewHolder.feedTimeStamp.setText(mFeedObj.get(posTemp).timestamp);

                    feedViewHolder.feedDetail.setText(mFeedObj.get(posTemp).feeds);

                    // Only the first attached media item is shown on the card, even when several
                    // are attached.
                    if (mFeedObj.get(posTemp).feedMediaObjs.size() > 0) {
                        feedViewHolder.feedMedia.setVisibility(View.VISIBLE);
                        String feedMediaUrl = MEDIA_URL +
                                mFeedObj.get(posTemp).feedMediaObjs.get(0).mediaId;
                        // The card image is requested at size 512; the full-page view uses 4096.
                        imageLoader.DisplayImage(feedMediaUrl, feedViewHolder.feedMedia,
                                512, mContext);
                    } else {
                        feedViewHolder.feedMedia.setVisibility(View.GONE);
                    }

                    // Counts come from the list sizes, e.g. 3 entries in favObjs show "3 "
                    // followed by the likes string.
                    feedViewHolder.feedTotalLike.setText(String.valueOf(mFeedObj.get(posTemp).favObjs.size())
                            .concat(" ").concat(mContext.getString(R.string.likes)));
                    feedViewHolder.feedTotalComment.setText(String.valueOf(mFeedObj.get(posTemp).commentObjs.size())
                            .concat(" ").concat(mContext.getString(R.string.comments)));

                    // The icon reflects the current user's liked state held in the feed object;
                    // tapping the button does not change isFav here.
                    if (mFeedObj.get(posTemp).isFav) {
                        feedViewHolder.favImageView.setImageDrawable(ContextCompat.getDrawable(mContext,
                                R.drawable.agenda_bottom_fav_filled));
                    } else {
                        feedViewHolder.favImageView.setImageDrawable(ContextCompat.getDrawable(mContext,
                                R.drawable.agenda_bottom_fav_unfilled));
                    }
                } else {
                    // A hidden item keeps its adapter position, so later positions and the -1
                    // offset in the click handlers stay the same.
                    feedViewHolder.cardView.setVisibility(View.GONE);
                }
                break;
            // Walks the type list in order and turns on the row for each type the organizer has a
            // URL for.
            case TYPE_ORGANIZER_SOCIAL_MEDIA:
                for (int i = 0; i < organizerSocialMediaType.size(); i++) {
                    String socialMediaNameStr = organizerSocialMediaType.get(i);
                    // Types listed without a URL in the map are skipped, so their rows keep
                    // whatever visibility the layout gives them.
                    if (organizerSocialMediaMap.containsKey(socialMediaNameStr)) {
                        final String url = organizerSocialMediaMap.get(socialMediaNameStr);
                        // The cast is valid because this branch runs only for the header view
                        // type, whose holder is an OrganizerSocialMediaViewHolder.
                        OrganizerSocialMediaViewHolder organizerSocialMediaViewHolder =
                                (OrganizerSocialMediaViewHolder) holder;
                        // Each of the five recognised keys selects one row; a key matching none of
                        // them is ignored.
                        if (socialMediaNameStr.equals("51")) {
                            organizerSocialMediaViewHolder.relativeLayoutFacebook.setVisibility(View.VISIBLE);
                            // The row caption is filled from a string resource with the event
                            // title as its argument.
                            String txt = organizerSocialMediaViewHolder.mContext.getString(R
                                    .string.organizer_social_media_facebook, eventTitle);
                            organizerSocialMediaViewHolder.textViewFacebook.setText(txt);
                            organizerSocialMediaViewHolder.relativeLayoutFacebook.setOnClickListener(new View
                                    .OnClickListener() {
                                public void onClick(View v) {
                                    // Opens the organizer URL with ACTION_VIEW, which lets the
                                    // system choose the app; the URL is captured per row when
                                    // binding.
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    activity.startActivity(i);
                                }
                            });
                        } else if (socialMediaNameStr.equals("108")) {
                            organizerSocialMediaViewHolder.relativeLayoutLinkin.setVisibility(View.VISIBLE);
                            String txt = organizerSocialMediaViewHolder.mContext.getString(R
                                    .string.organizer_social_media_linkin, eventTitle);
                            organizerSocialMediaViewHolder.textLinkin.setText(txt);
                            organizerSocialMediaViewHolder.relativeLayoutLinkin.setOnClickListener(new View
                                    .OnClickListener() {
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    activity.startActivity(i);
                                }
                            });
                        } else if (socialMediaNameStr.equals("184")) {
                            organizerSocialMediaViewHolder.relativeLayoutTwitter.setVisibility(View.VISIBLE);
                            String txt = organizerSocialMediaViewHolder.mContext.getString(R
                                    .string.organizer_social_media_twitter, eventTitle);
                            organizerSocialMediaViewHolder.textTwitter.setText(txt);
                            organizerSocialMediaViewHolder.relativeLayoutTwitter.setOnClickListener(new View
                                    .OnClickListener() {
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    activity.startActivity(i);
                                }
                            });
                        } else if (socialMediaNameStr.equals("211")) {
                            organizerSocialMediaViewHolder.relativeLayoutYoutube.setVisibility(View.VISIBLE);
                            String txt = organizerSocialMediaViewHolder.mContext.getString(R
                                    .string.organizer_social_media_youtube, eventTitle);
                            organizerSocialMediaViewHolder.textViewYoutube.setText(txt);
                            organizerSocialMediaViewHolder.relativeLayoutYoutube.setOnClickListener(new View
                                    .OnClickListener() {
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    activity.startActivity(i);
                                }
                            });
                        } else if (socialMediaNameStr.equals("94")) {
                            organizerSocialMediaViewHolder.relativeLayoutInstagram.setVisibility(View.VISIBLE);
                            String txt = organizerSocialMediaViewHolder.mContext.getString(R
                                    .string.organizer_social_media_instagram, eventTitle);
                            organizerSocialMediaViewHolder.textViewInstagram.setText(txt);
                            organizerSocialMediaViewHolder.relativeLayoutInstagram.setOnClickListener(new View
                                    .OnClickListener() {
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    activity.startActivity(i);
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows a read-only dialog listing who liked a feed, one row per entry, each with a name and
     * initials avatar; an empty list opens nothing.
     */
    public void showLikeInfo(ArrayList<LocalVariable.feedFavObj> theFavObjList) {
        if (theFavObjList.size() > 0) {
            LayoutInflater li = LayoutInflater.from(activity);
            View promptsView = li.inflate(R.layout.pop_feed_fav_list, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            final LinearLayout feddFavListView = (LinearLayout) promptsView.findViewById(R.id.pop_feed_fav_list_view);

            final LinearLayout bottomAddNewCommentLayout = (LinearLayout) promptsView.findViewById(R.id
                    .bottom_add_new_comment_layout);
            // The same dialog layout is reused for comments, so its add-comment bar is hidden here
            // to keep the likes list read-only.
            bottomAddNewCommentLayout.setVisibility(View.GONE);

            // Holds the created rows; the dialog itself is built from the rows added to the list
            // view.
            PopFavListAdapter[] favListAdapter = new PopFavListAdapter[theFavObjList.size()];
            for (int i = 0; i < theFavObjList.size(); i++) {

                final PopFavListAdapter popFavListAdapter = new PopFavListAdapter(activity);

                // Each PopFavListAdapter is used as a row view, and its child views are looked up
                // on it directly.
                final TextView favNameTextView = (TextView) popFavListAdapter.findViewById(R.id
                        .pop_fav_list_name_text_view);
                String favName = SocialMatchingFragment.getFullName(theFavObjList.get(i).firstName,
                        theFavObjList.get(i).middleName, theFavObjList.get(i).lastName);
                favNameTextView.setText(favName);

                final ImageView favImageView = (ImageView) popFavListAdapter.findViewById(R.id
                        .pop_fav_list_image_view);
                String favNameShort = getShortName(theFavObjList.get(i).firstName,
                        theFavObjList.get(i).middleName, theFavObjList.get(i).lastName);
                TextDrawable textDrawable = TextDrawable.builder()
                        .buildRound(favNameShort, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                favImageView.setImageDrawable(textDrawable);

                feddFavListView.addView(popFavListAdapter);
                favListAdapter[i] = popFavListAdapter;
            }

            // The view and its rows must be attached before create(), which builds the dialog from
            // the builder.
            alertDialogBuilder.setView(promptsView);

            // Back and outside taps do not dismiss the dialog; only the Close button does.
            alertDialogBuilder.setCancelable(false)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    /**
     * Joins the first letter or digit of each name part, skipping parts that are null or the text
     * "null". For example, "_ab", null and "9z" give "a9".
     */
    private static String getShortName(String firstName, String middleName, String lastName) {
        String nameShort = "";
        // Name fields can hold the text "null", and this case is treated the same as a real null.
        if (firstName != null && !firstName.equals("null")) {
            nameShort = getFirstChar(firstName);
        }
        if (middleName != null && !middleName.equals("null")) {
            nameShort = nameShort + getFirstChar(middleName);
        }
        if (lastName != null && !lastName.equals("null")) {
            nameShort = nameShort + getFirstChar(lastName);
        }
        return nameShort;
    }

    /**
     * Returns the first ASCII letter or digit in s as a one-character string, or "" when there is
     * none, e.g. "-x1" gives "x".
     */
    private static String getFirstChar(String s) {
        String result = "";
        for (int i = 0; i < s.length(); i++) {
            // Tests each character alone against the pattern; accented letters and other non-ASCII
            // characters are skipped.
            if (String.valueOf(s.charAt(i)).matches("[a-zA-Z0-9]")) {
                result = String.valueOf(s.charAt(i));
                break;
            }
        }
        return result;
    }

    /**
     * Shows a dialog listing a feed's comments, with a bar for adding a new one. selectedPos is
     * the feed index whose comment is submitted, and callFrom chooses between two near-identical
     * branches.
     */
    public void showCommentInfo(ArrayList<LocalVariable.feedCommentObj> theCommentObjList, final int selectedPos, final int
            callFrom) {
        // Opened from the comment count, the dialog appears only when there is at least one
        // comment.
        if (callFrom == callFromTotalComment) {
            if (theCommentObjList.size() > 0) {
                LayoutInflater li = LayoutInflater.from(activity);
                final View promptsView = li.inflate(R.layout.pop_feed_fav_list, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                final LinearLayout commentListView = (LinearLayout) promptsView.findViewById(R.id.pop_feed_fav_list_view);

                final ScrollView scrollView = (ScrollView) promptsView.findViewById(R.id.pop_feed_fav_scroll_view);

                final TextView captionTextView = (TextView) promptsView.findViewById(R.id.pop_feed_fav_caption_text_view);
                // The caption is hidden, so the list and input bar fill the dialog.
                captionTextView.setVisibility(View.GONE);

                final EditText editTextComment = (EditText) promptsView.findViewById(R.id.add_new_comment_edit_text);
                final ImageView submitIcons = (ImageView) promptsView.findViewById(R.id.submit_appointment_icon);

                // Sends a typed comment and shows it at once as a new row, without waiting for the
                // server.
                submitIcons.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Empty text shows a toast and sends nothing, and so does a missing
                        // network; only when both checks pass does anything get sent.
                        if (editTextComment.getText().toString().length() > 0) {
                            if (LocalUtil.isNetworkAvailable(mContext)) {
                                LocalUtil.hideKeyboard(promptsView, mContext);
                                // The text is read for sending and for the local row before the
                                // field is cleared further down; clearing first would send an
                                // empty comment.
                                submitComment(selectedPos, editTextComment.getText().toString());
                                final PopCommentListAdapter popCommentListAdapter =
                                        updateCommentListAdapter(editTextComment.getText().toString());
                                commentListView.addView(popCommentListAdapter);
                                // Scrolling waits one second so the newly added row is laid out
                                // before scrolling to the bottom; an immediate scroll could stop
                                // above it.
                                scrollView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                }, 1000);
                                // Clears the field so the same comment is not sent again by a
                                // second tap.
                                editTextComment.setText("");
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(mContext, "No text", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Keeps the created rows; the dialog uses the rows added to the list view.
                PopCommentListAdapter[] commentListAdapter = new PopCommentListAdapter[theCommentObjList.size()];
                // One row per existing comment, in list order, with name, initials, comment text
                // and the stored timestamp.
                for (int i = 0; i < theCommentObjList.size(); i++) {

                    final PopCommentListAdapter popCommentListAdapter = new PopCommentListAdapter(activity);

                    final TextView commentNameTextView = (TextView) popCommentListAdapter.findViewById(R.id
                            .pop_comment_list_name_text_view);
                    String commentName = SocialMatchingFragment.getFullName(theCommentObjList.get(i).firstName,
                            theCommentObjList.get(i).middleName, theCommentObjList.get(i).lastName);
                    commentNameTextView.setText(commentName);

                    final ImageView commentImageView = (ImageView) popCommentListAdapter
                            .findViewById(R.id.pop_comment_list_image_view);
                    String commentNameShort = getShortName(theCommentObjList.get(i).firstName,
                            theCommentObjList.get(i).middleName, theCommentObjList.get(i).lastName);
                    TextDrawable textDrawable = TextDrawable.builder()
                            .buildRound(commentNameShort, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                    commentImageView.setImageDrawable(textDrawable);

                    final TextView commentTextView = (TextView) popCommentListAdapter
                            .findViewById(R.id.pop_comment_list_comment_text_view);
                    commentTextView.setText(theCommentObjList.get(i).comment);

                    final TextView commentTimeStamp = (TextView) popCommentListAdapter
                            .findViewById(R.id.pop_comment_list_comment_time_stamp_text_view);
                    commentTimeStamp.setText(theCommentObjList.get(i).timestamp);

                    commentListView.addView(popCommentListAdapter);
                    commentListAdapter[i] = popCommentListAdapter;
                }
                // The listener and rows are attached to promptsView before the dialog is built
                // from it.
                alertDialogBuilder.setView(promptsView);

                alertDialogBuilder.setCancelable(false)
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        } else if (callFrom == callFromCommentLayout) {
            // Opened from the comment button, the dialog appears even with no comments, so the
            // first comment can be added.
            LayoutInflater li = LayoutInflater.from(activity);
            final View promptsView = li.inflate(R.layout.pop_feed_fav_list, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            final LinearLayout commentListView = (LinearLayout) promptsView.findViewById(R.id.pop_feed_fav_list_view);

            final ScrollView scrollView = (ScrollView) promptsView.findViewById(R.id.pop_feed_fav_scroll_view);

            final TextView captionTextView = (TextView) promptsView.findViewById(R.id.pop_feed_fav_caption_text_view);
            captionTextView.setVisibility(View.GONE);

            final EditText editTextComment = (EditText) promptsView.findViewById(R.id.add_new_comment_edit_text);
            final ImageView submitIcons = (ImageView) promptsView.findViewById(R.id.submit_appointment_icon);

            // Same submit flow as the comment-count branch: check the text and network, send, add
            // a local row, scroll, then clear.
            submitIcons.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (editTextComment.getText().toString().length() > 0) {
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            LocalUtil.hideKeyboard(promptsView, mContext);
                            submitComment(selectedPos, editTextComment.getText().toString());
                            final PopCommentListAdapter popCommentListAdapter = updateCommentListAdapter(
                                    editTextComment.getText().toString());
                            commentListView.addView(popCommentListAdapter);
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }, 1000);
                            editTextComment.setText("");
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(mContext, "No text", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // An empty comment list gives zero rows, leaving just the input bar.
            PopCommentListAdapter[] commentListAdapter = new PopCommentListAdapter[theCommentObjList.size()];
            for (int i = 0; i < theCommentObjList.size(); i++) {

                final PopCommentListAdapter popCommentListAdapter = new PopCommentListAdapter(activity);

                final TextView commentNameTextView = (TextView) popCommentListAdapter.findViewById(R.id
                        .pop_comment_list_name_text_view);
                String commentName = SocialMatchingFragment.getFullName(theCommentObjList.get(i).firstName,
                        theCommentObjList.get(i).middleName, theCommentObjList.get(i).lastName);
                commentNameTextView.setText(commentName);

                final ImageView commentImageView = (ImageView) popCommentListAdapter
                        .findViewById(R.id.pop_comment_list_image_view);
                String commentNameShort = getShortName(theCommentObjList.get(i).firstName,
                        theCommentObjList.get(i).middleName, theCommentObjList.get(i).lastName);
                TextDrawable textDrawable = TextDrawable.builder()
                        .buildRound(commentNameShort, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                commentImageView.setImageDrawable(textDrawable);

                final TextView commentTextView = (TextView) popCommentListAdapter.findViewById(R.id
                        .pop_comment_list_comment_text_view);
                commentTextView.setText(theCommentObjList.get(i).comment);

                final TextView commentTimeStamp = (TextView) popCommentListAdapter
                        .findViewById(R.id.pop_comment_list_comment_time_stamp_text_view);
                commentTimeStamp.setText(theCommentObjList.get(i).timestamp);

                commentListView.addView(popCommentListAdapter);
                commentListAdapter[i] = popCommentListAdapter;
            }

            // Attaches the view built above before the dialog is created.
            alertDialogBuilder.setView(promptsView);

            // Not cancelable by back or outside taps; Close dismisses it.
            alertDialogBuilder.setCancelable(false)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    /**
     * Asks HttpRequestService to post the comment; pos is a feed index into mFeedObj, not an
     * adapter position.
     */
    private void submitComment(int pos, String comment) {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("submit_activity_feed_comment");
        // An empty comment id is sent together with the "comment" action.
        intent.putExtra("activity_feed_comment_id", "");
        // Throws IndexOutOfBoundsException if pos is not a valid feed index, for example -1.
        intent.putExtra("activity_feed_id", mFeedObj.get(pos).id);
        intent.putExtra("attendee_id", selectedAttendeeId);
        intent.putExtra("comment", comment);
        intent.putExtra("action", "comment");
        mContext.startService(intent);
    }

    /**
     * Builds a row for a comment just typed by the current attendee, using the same row view as
     * existing comments, and returns it for the caller to add.
     */
    private PopCommentListAdapter updateCommentListAdapter(String comment) {
        final PopCommentListAdapter popCommentListAdapter = new PopCommentListAdapter(activity);

        final TextView commentNameTextView = (TextView) popCommentListAdapter.findViewById(R.id
                .pop_comment_list_name_text_view);
        // The author shown is the attendee passed to the constructor, not taken from the feed.
        String commentName = SocialMatchingFragment.getFullName(attendeeObj.firstName,
                attendeeObj.middleName, attendeeObj.lastName);
        commentNameTextView.setText(commentName);

        final ImageView commentImageView = (ImageView) popCommentListAdapter.findViewById(R.id
                .pop_comment_list_image_view);
        String commentNameShort = getShortName(attendeeObj.firstName, attendeeObj.middleName,
                attendeeObj.lastName);
        TextDrawable textDrawable = TextDrawable.builder()
                .buildRound(commentNameShort, ContextCompat.getColor(mContext, R.color.dark_grey_2));
        commentImageView.setImageDrawable(textDrawable);

        final TextView commentTextView = (TextView) popCommentListAdapter.findViewById(R.id
                .pop_comment_list_comment_text_view);
        commentTextView.setText(comment);

        // The time shown is the device's current time, e.g. "2001-02-03 04:05:06", formatted with
        // the default locale; the server's own timestamp is not used here.
        Date date = new Date();
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = timeStampFormat.format(date);

        final TextView commentTimeStamp = (TextView) popCommentListAdapter.findViewById(R.id
                .pop_comment_list_comment_time_stamp_text_view);
        commentTimeStamp.setText(time);
        return popCommentListAdapter;
    }

    /**
     * Sends a like or unlike for the feed at index pos, based on the stored isFav flag. It does
     * not change isFav or redraw the card.
     */
    public void submitFav(int pos) {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent intent = new Intent(mContext, HttpRequestService.class);
            intent.setAction("submit_activity_feed_favorite");
            intent.putExtra("favorite_type", "like");
            intent.putExtra("attendee_id", selectedAttendeeId);
            // The stored favorite id is sent for both actions.
            intent.putExtra("activity_feed_favorite_id", mFeedObj.get(pos).favId);
            // Already liked: sends "un_fav" with an empty feed id. Not liked: sends "fav" with the
            // feed's id.
            if (mFeedObj.get(pos).isFav) {
                intent.putExtra("activity_feed_id", "");
                intent.putExtra("action", "un_fav");
            } else {
                intent.putExtra("activity_feed_id", mFeedObj.get(pos).id);
                intent.putExtra("action", "fav");
            }
            // The request runs in HttpRequestService; this method returns before it completes.
            mContext.startService(intent);
        } else {
            // With no network nothing is sent; a toast is shown instead.
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds one feed card's views and wires its click handlers once, when the holder is created,
     * so each handler reads the holder's current position at click time.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {
        final ImageView feedAttendeePhoto;
        final ImageView feedMedia;
        final TextView feedAttendeeName;
        final TextView feedTimeStamp;
        final TextView feedDetail;
        final TextView feedTotalLike;
        final TextView feedTotalComment;
        final CardView cardView;
        final LinearLayout favLayout;
        final LinearLayout shareLayout;
        final ImageView favImageView;
        final LinearLayout commentLayout;
        ActivityFeedMICEAdapterInterface adapterInterface;

        FeedViewHolder(View view, ActivityFeedMICEAdapterInterface adapterInterface) {
            super(view);
            this.adapterInterface = adapterInterface;
            // Replaces the shared static loader each time a feed holder is created.
            imageLoader = new ImageLoader(view.getContext());
            feedAttendeePhoto = (ImageView) view.findViewById(R.id.feed_attendee_photo);
            feedMedia = (ImageView) view.findViewById(R.id.feed_media);
            feedAttendeeName = (TextView) view.findViewById(R.id.feed_attendee_name_tv);
            feedTimeStamp = (TextView) view.findViewById(R.id.feed_timestamp);
            feedDetail = (TextView) view.findViewById(R.id.feed_detail);
            feedTotalLike = (TextView) view.findViewById(R.id.feed_total_like);
            feedTotalComment = (TextView) view.findViewById(R.id.feed_total_comment);

            shareLayout = (LinearLayout) view.findViewById(R.id.feed_bottom_view_share_layout);
            // Opens the share sheet for this card's feed.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // NO_POSITION means the holder is not bound to an item right now, e.g. while
                    // it is being removed, so the click is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Subtracts 1 to turn the adapter position into a feed index, e.g. position 1
                    // is feed 0.
                    adapterInterface.showShareBottomDialog(getAdapterPosition() - 1);
                }
            });

            feedTotalLike.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Passes the feed's like list; an empty list opens nothing.
                    adapterInterface.showLikeInfo(mFeedObj.get(getAdapterPosition() - 1).favObjs);
                }
            });

            feedTotalComment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Records the feed index before opening the dialog, so
                    // getSelectedFeedCommentPos reports this feed.
                    selectedFeedCommentPos = getAdapterPosition() - 1;
                    adapterInterface.showCommentInfo(mFeedObj.get(getAdapterPosition() - 1).commentObjs,
                            selectedFeedCommentPos, callFromTotalComment);
                }
            });

            cardView = (CardView) view.findViewById(R.id.feed_main_cv);

            favLayout = (LinearLayout) view.findViewById(R.id.feed_bottom_view_fav_layout);
            favLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Records the tapped feed index, readable later through getSelectedFeedFavPos.
                    selectedFeedFavPos = getAdapterPosition() - 1;
                    adapterInterface.submitFav(selectedFeedFavPos);
                }
            });

            favImageView = (ImageView) view.findViewById(R.id.feed_bottom_view_fav_icon);

            commentLayout = (LinearLayout) view.findViewById(R.id.feed_bottom_view_comment_layout);
            commentLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedFeedCommentPos = getAdapterPosition() - 1;
                    // Uses callFromCommentLayout, so the dialog opens even when the feed has no
                    // comments yet.
                    adapterInterface.showCommentInfo(mFeedObj.get(getAdapterPosition() - 1).commentObjs,
                            selectedFeedCommentPos, callFromCommentLayout);
                }
            });

            // Shows the card's first media image full screen over the feed, using views held in
            // static fields of ActivityFeedMICEFragment.
            feedMedia.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Hides the list and both action buttons so only the full-page image is
                    // visible.
                    ActivityFeedMICEFragment.recycleView.setVisibility(View.GONE);
                    ActivityFeedMICEFragment.actionButtonCreateNewFeed.setVisibility(View.GONE);
                    ActivityFeedMICEFragment.actionButtonScrollToTop.setVisibility(View.GONE);
                    String imageUrl;
                    // The image view is visible only when feedMediaObjs has at least one entry, so
                    // get(0) here has an element to read.
                    imageUrl = MEDIA_URL + mFeedObj.get(getAdapterPosition() - 1)
                                .feedMediaObjs.get(0).mediaId;
                    // Requests the full-page image at size 4096, compared with 512 for the card.
                    imageLoader.DisplayImage(imageUrl, ActivityFeedMICEFragment.fullPageImageView, 4096, mContext);
                    ActivityFeedMICEFragment.fullPageImageView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Static nested class, so it reaches the feed list and lastEndPos only because those fields
     * are static.
     */
    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        Context mContext;

        final CardView cardView;

        /**
         * The callback is captured here, so it must already be set through setCallback.
         */
        LoadMoreViewHolder(View view, final ActivityFeedMICEInterface activityFeedMICEInterface) {
            super(view);
            mContext = view.getContext();
            cardView = (CardView) view.findViewById(R.id.adapter_load_more_card_view);
            cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With no feed loaded there is nothing older to fetch. The oldest loaded feed
                    // is the last one, and its timestamp is passed as the starting point for older items.
                    if (mFeedObj.isEmpty()) {
                        return;
                    }
                    // Points at the last feed, e.g. 3 loaded feeds give index 2.
                    lastEndPos = mFeedObj.size() - 1;
                    getOlderFeed(mFeedObj.get(lastEndPos).timestamp, activityFeedMICEInterface);
                }
            });
        }
    }

    /**
     * Passes the timestamp to the callback, which handles fetching older items.
     */
    private static void getOlderFeed(String timestamp, final ActivityFeedMICEInterface activityFeedMICEInterface) {
        activityFeedMICEInterface.activityFeedLoadMoreIntent(timestamp);
    }

    /**
     * Holds the five social media rows and their captions; binding makes a row visible only when
     * the organizer has a URL for that type.
     */
    private static class OrganizerSocialMediaViewHolder extends RecyclerView.ViewHolder {
        Context mContext;
        final RelativeLayout relativeLayoutFacebook;
        final RelativeLayout relativeLayoutTwitter;
        final RelativeLayout relativeLayoutLinkin;
        final RelativeLayout relativeLayoutInstagram;
        final RelativeLayout relativeLayoutYoutube;

        final TextView textViewFacebook;
        final TextView textTwitter;
        final TextView textLinkin;
        final TextView textViewInstagram;
        final TextView textViewYoutube;

        OrganizerSocialMediaViewHolder(View view, final ActivityFeedMICEInterface activityFeedMICEInterface) {
            super(view);
            // The holder's context is used by binding to format the caption strings.
            mContext = view.getContext();

            relativeLayoutFacebook = (RelativeLayout) view.findViewById(R.id.organizer_social_media_facebook_layout);
            relativeLayoutTwitter = (RelativeLayout) view.findViewById(R.id.organizer_social_media_twitter_layout);
            relativeLayoutLinkin = (RelativeLayout) view.findViewById(R.id.organizer_social_media_linkin_layout);
            relativeLayoutInstagram = (RelativeLayout) view.findViewById(R.id.organizer_social_media_instagram_layout);
            relativeLayoutYoutube = (RelativeLayout) view.findViewById(R.id.organizer_social_media_youtube_layout);

            textViewFacebook = (TextView) view.findViewById(R.id.organizer_text_view_facebook);
            textTwitter = (TextView) view.findViewById(R.id.organizer_text_view_twitter);
            textLinkin = (TextView) view.findViewById(R.id.organizer_text_view_linkin);
            textViewInstagram = (TextView) view.findViewById(R.id.organizer_text_view_instagram);
            textViewYoutube = (TextView) view.findViewById(R.id.organizer_text_view_youtube);
        }
    }

    /**
     * Appends to the end, just above the load-more row, so the added item becomes the one whose
     * timestamp the next load-more click sends.
     */
    void addFeedItem(LocalVariable.feedObj theFeedObj) {
        mFeedObj.add(theFeedObj);
    }

    /**
     * Returns -1 until a comment control has been tapped.
     */
    int getSelectedFeedCommentPos() {
        return selectedFeedCommentPos;
    }

    /**
     * Returns -1 until a like button has been tapped.
     */
    int getSelectedFeedFavPos() {
        return selectedFeedFavPos;
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Opens a bottom sheet with share options for the feed at index pos, hiding Instagram when the
     * feed has no media. Each option closes the sheet before it shares.
     */
    public void showShareBottomDialog(final int pos) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_feed_mice_share_bottom_view, null);

        LinearLayout shareFacebookLayout = (LinearLayout) view.findViewById(R.id.share_facebook_layout);
        LinearLayout shareTwitterLayout = (LinearLayout) view.findViewById(R.id.share_twitter_layout);
        LinearLayout shareInstagramLayout = (LinearLayout) view.findViewById(R.id.share_instagram_layout);

        // The Instagram share needs an image, so its option is hidden for feeds without media.
        if (mFeedObj.get(pos).feedMediaObjs.size() == 0) {
            shareInstagramLayout.setVisibility(View.GONE);
        }

        // A plain Dialog styled as a sheet, stretched to full width and pinned to the bottom of
        // the window.
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        // Shares to Facebook through ShareDialog: a photo when the feed has media, otherwise link
        // content carrying only the hashtag.
        shareFacebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                ShareDialog shareDialog = new ShareDialog(activity);
                if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                    String imageUrl = MEDIA_URL +
                            mFeedObj.get(pos).feedMediaObjs.get(0).mediaId;
                    // The bitmap comes from the shared image loader for the first media item.
                    Bitmap image = imageLoader.getImageBitmap(imageUrl);
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(image)
                            .build();
                    // The dialog is shown only if canShow returns true; otherwise the click ends
                    // with the sheet closed and nothing shared.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        SharePhotoContent content2;
                        // The hashtag is added unless the tag is the text "null".
                        if (!facebookTag.equals("null")) {
                            content2 = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .setShareHashtag(new ShareHashtag.Builder()
                                            .setHashtag(facebookTag)
                                            .build())
                                    .build();
                        } else {
                            content2 = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .build();
                        }
                        shareDialog.show(content2);
                    }
                } else {
                    // Without media, the link content has no URL set and carries only the optional
                    // hashtag.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent content;
                        if (!facebookTag.equals("null")) {
                            content = new ShareLinkContent.Builder()
                                    .setShareHashtag(new ShareHashtag.Builder()
                                            .setHashtag(facebookTag)
                                            .build())
                                    .build();
                        } else {
                            content = new ShareLinkContent.Builder()
                                    .build();
                        }
                        shareDialog.show(content);
                    }
                }
            }
        });

        // Sends the feed text, with any attached image, to the first Twitter activity found for
        // plain-text sends.
        shareTwitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Starts from the feed text. The tag, unless it is the text "null", goes on its
                // own first line, e.g. "#Expo" and "Hi" give "#Expo\nHi".
                String twitterTxt = mFeedObj.get(pos).feeds;
                if (!twitterTag.equals("null")) {
                    twitterTxt = twitterTag + "\n" + twitterTxt;
                }
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    PackageManager pm = activity.getPackageManager();
                    // Lists activities that can take a plain-text send, then looks for one from
                    // the Twitter package.
                    List<ResolveInfo> lract = pm.queryIntentActivities(shareIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    boolean found = false;
                    for (ResolveInfo ri : lract) {
                        // The package is matched by prefix, and the first match wins.
                        if (ri.activityInfo.packageName
                                .startsWith("com.twitter.android")) {
                            shareIntent.setClassName(
                                    ri.activityInfo.packageName,
                                    ri.activityInfo.name);
                            // Targets that exact activity class, so no chooser is shown.
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            found = true;
                            break;
                        }
                    }
                    // The text is attached whether or not an image follows.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, twitterTxt);
                    // For media, the image is saved to the shared MediaStore image collection and
                    // attached by the returned URI.
                    if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                        String imageUrl = MEDIA_URL +
                                mFeedObj.get(pos).feedMediaObjs.get(0).mediaId;
                        Bitmap image = imageLoader.getImageBitmap(imageUrl);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        // insertImage returns the new image's URI as a string, which is parsed
                        // into a Uri for EXTRA_STREAM.
                        String path = MediaStore.Images.Media.
                                insertImage(activity.getContentResolver(), image, "Title", null);
                        Uri imageUri = Uri.parse(path);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }
                    // Starts the activity only if a Twitter match was found; otherwise it shows a
                    // toast.
                    if (found) {
                        activity.startActivity(shareIntent);
                    } else {
                        Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException e) {
                    // Also covers a matched activity that cannot be started.
                    Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Shares the first media image to Instagram with the feed text. This option is visible
        // only when the feed has media.
        shareInstagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Prepends the Instagram tag on its own line unless it is the text "null".
                String instagramTxt = mFeedObj.get(pos).feeds;
                if (!instagramTag.equals("null")) {
                    instagramTxt = instagramTag + "\n" + instagramTxt;
                }
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // Queries for activities that accept image sends, then picks the first one
                    // whose package name starts with the Instagram prefix.
                    shareIntent.setType("image/*");
                    PackageManager pm = activity.getPackageManager();
                    List<ResolveInfo> lract = pm.queryIntentActivities(shareIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    boolean found = false;
                    for (ResolveInfo ri : lract) {
                        if (ri.activityInfo.packageName
                                .startsWith("com.instagram.android")) {
                            shareIntent.setClassName(
                                    ri.activityInfo.packageName,
                                    ri.activityInfo.name);
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            found = true;
                            break;
                        }
                    }
                    // Saves the first media image to MediaStore and attaches its URI as the
                    // stream.
                    if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                        String imageUrl = MEDIA_URL +
                                mFeedObj.get(pos).feedMediaObjs.get(0).mediaId;
                        Bitmap image = imageLoader.getImageBitmap(imageUrl);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        String path = MediaStore.Images.Media.
                                insertImage(activity.getContentResolver(), image, "Title", null);
                        Uri imageUri = Uri.parse(path);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }
                    // The caption text is added after the image.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, instagramTxt);
                    // Without a matching Instagram activity, a toast is shown and nothing is sent.
                    if (found) {
                        activity.startActivity(shareIntent);
                    } else {
                        Toast.makeText(getActivity(), "You don't seem to have instagram installed on this device",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException e) {
                    // Same message when starting the matched activity fails.
                    Toast.makeText(getActivity(), "You don't seem to have instagram installed on this device",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
