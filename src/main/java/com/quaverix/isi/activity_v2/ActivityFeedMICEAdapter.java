/*
 * Feeds a RecyclerView whose row 0 lists the organizer's social-media links, rows 1 to n show one
 * card per feed post, and the last row is a load-more card. The adapter copies the posts into a
 * static list that its view holders, dialogs and share handlers all read, so list index and
 * adapter position always differ by one. Card clicks turn the adapter position back into a list
 * index and call into this adapter through ActivityFeedMICEAdapterInterface. Likes and comments go
 * out by starting HttpRequestService with action strings. Load-more clicks ask the host callback
 * for older posts, so setCallback must run before those rows are created.
 */
package com.quaverix.isi.activity_v2;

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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.quaverix.isi.activity.ActivityFeedMICEFragment;
import com.quaverix.isi.activity.SocialMatchingFragment;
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
 * Implements the adapter interface itself so that each FeedViewHolder it creates can send share,
 * like and comment clicks back to this same instance.
 */
class ActivityFeedMICEAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ActivityFeedMICEAdapterInterface{

    /**
     * Row kinds returned by getItemViewType. Position 0 is always the organizer row and position
     * size+1 is always the load-more row; every position between them is a feed card.
     */
    private static final int TYPE_FEED = 0;
    private static final int TYPE_ORGANIZER_SOCIAL_MEDIA = 1;
    private static final int TYPE_LOAD_MORE = 2;

    /**
     * Host callback, null until setCallback runs. The organizer and load-more holders take it when
     * they are created and do not see later changes.
     */
    private ActivityFeedMICEInterface activityFeedMICEInterface;
    /**
     * Static, so every adapter instance and the static LoadMoreViewHolder share this one list.
     * Each new adapter replaces it with its own copy. addFeedItem appends to it.
     */
    private static List<LocalVariable.feedObj> mFeedObj;
    /**
     * Static loader, replaced every time a FeedViewHolder is built. Card thumbnails, the full-page
     * image and the share bitmaps all read it.
     */
    private static ImageLoader imageLoader;
    /**
     * Index of the last loaded post at the moment load-more was tapped. It stays -1 until the
     * first tap and is written only by that click handler.
     */
    private static int lastEndPos = -1;
    private Context mContext;
    private Activity activity;
    private String selectedAttendeeId;
    /**
     * List index, not adapter position, of the post whose comments were opened last. It stays -1
     * until a comment click, and the host reads it through getSelectedFeedCommentPos.
     */
    private static int selectedFeedCommentPos = -1;
    /**
     * List index of the post whose like button was tapped last. It stays -1 until then and is read
     * through getSelectedFeedFavPos.
     */
    private static int selectedFeedFavPos = -1;
    /**
     * Tells showCommentInfo which control opened it. Only callFromTotalComment skips the dialog
     * when there are no comments.
     */
    private static final int callFromCommentLayout = 1;
    private static final int callFromTotalComment = 2;
    /**
     * The current attendee. Its name and initials label the comment row that is added on the spot
     * after a submit.
     */
    private LocalVariable.attendeeObj attendeeObj;
    /**
     * Hashtag for Facebook sharing. The literal string "null" means no tag, and the value must not
     * be a Java null because equals is called on it.
     */
    private String facebookTag;
    /**
     * Prefix for the shared message text. The literal string "null" turns the prefix off. Both the
     * Twitter and Instagram handlers read it.
     */
    private String twitterTag;
    private String instagramTag;
    /**
     * Maps each key in organizerSocialMediaType to the URL that its row opens. Keys that are not
     * in the map are skipped when the row is bound.
     */
    private HashMap<String, String> organizerSocialMediaMap;
    /**
     * The order in which onBindViewHolder visits the organizer keys.
     */
    private ArrayList<String> organizerSocialMediaType;
    /**
     * Formatted into the label text of each organizer social-media row.
     */
    private String eventTitle;

    /**
     * Stores the display settings and copies the post list. Posts are found by index in the shared
     * static list from then on.
     */
    ActivityFeedMICEAdapter(List<LocalVariable.feedObj> feedObj, Activity activity, String selectedAttendeeId, LocalVariable.attendeeObj mAttendeeObj, Context mContext, String facebookTag, String twitterTag, String instagramTag, HashMap<String, String> organizerSocialMediaMap, ArrayList<String> organizerSocialMediaType, String eventTitle) {
        // Copies the list, so later addFeedItem calls change the adapter's list and not the
        // caller's.
        mFeedObj = new ArrayList<>(feedObj);
        this.activity = activity;
        this.mContext = mContext;
        this.selectedAttendeeId = selectedAttendeeId;
        this.attendeeObj = mAttendeeObj;
        this.facebookTag = facebookTag;
        this.twitterTag = twitterTag;
        this.instagramTag = instagramTag;
        this.organizerSocialMediaMap = organizerSocialMediaMap;
        this.organizerSocialMediaType = organizerSocialMediaType;
        this.eventTitle = eventTitle;
    }

    /**
     * Must be called before the first organizer and load-more rows are created, because those
     * holders keep the value they get at creation.
     */
    void setCallback(ActivityFeedMICEInterface activityFeedMICEInterface){
        this.activityFeedMICEInterface = activityFeedMICEInterface;
    }

    /**
     * Adds the organizer row and the load-more row to the post count. For example, 3 posts give 5
     * rows: 0 organizer, 1 to 3 posts, 4 load-more. A null list reports a single row.
     */
    @Override
    public int getItemCount() {
        if (mFeedObj != null) {
            return mFeedObj.size() + 2;
        } else {
            return 1;
        }
    }

    /**
     * Reads the row kind from the position alone. With 3 posts, position 4 equals size + 1 and
     * becomes the load-more row, and positions 1 to 3 become feed cards.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_ORGANIZER_SOCIAL_MEDIA;
        } else if (position == mFeedObj.size() + 1){
            return TYPE_LOAD_MORE;
        } else {
            return TYPE_FEED;
        }
    }

    /**
     * Inflates the layout for each row kind. Feed cards get this adapter as their interface; the
     * other two kinds get the host callback.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case TYPE_ORGANIZER_SOCIAL_MEDIA:
                ViewGroup viewGroupRoot = (ViewGroup) layoutInflater.inflate(R.layout.adapter_organizer_social_media, viewGroup, false);
                return new OrganizerSocialMediaViewHolder(viewGroupRoot, activityFeedMICEInterface);
            case TYPE_LOAD_MORE:
                ViewGroup loadMoreViewGroupRoot = (ViewGroup) layoutInflater.inflate(R.layout.adapter_load_more, viewGroup, false);
                return new LoadMoreViewHolder(loadMoreViewGroupRoot, activityFeedMICEInterface);
            case TYPE_FEED:
            // Any unknown view type falls through to a feed card.
            default:
                ViewGroup viewGroupFeed = (ViewGroup) layoutInflater.inflate(R.layout.activity_feed_mice_adapter, viewGroup, false);
                return new FeedViewHolder(viewGroupFeed, this);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case TYPE_FEED:
                // A post whose isShown is not the string "true" keeps its row, but the card is set
                // to GONE. isShown must be non-null because equals is called on it.
                FeedViewHolder holder = (FeedViewHolder) viewHolder;
                if (mFeedObj.get(position - 1).isShown.equals("true")) { //use position -1 since organizer social media is at position 0
                    holder.cardView.setVisibility(View.VISIBLE);
                    String attendeeFullName = SocialMatchingFragment.getFullName(mFeedObj.get(position - 1).firstName, mFeedObj.get(position - 1).middleName, mFeedObj.get(position - 1).lastName);
                    holder.feedAttendeeName.setText(attendeeFullName);
                    // Builds initials for the avatar. For first "ana", middle "null" and last
                    // "-bo", getShortName returns "ab", drawn as a round dark-grey drawable.
                    String attendeeShortName = getShortName(mFeedObj.get(position - 1).firstName, mFeedObj.get(position - 1).middleName, mFeedObj.get(position - 1).lastName);
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound(attendeeShortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                    holder.feedAttendeePhoto.setImageDrawable(drawable);
                    holder.feedTimeStamp.setText(mFeedObj.get(position - 1).timestamp);
                    holder.feedDetail.setText(mFeedObj.get(position - 1).feeds);
                    // Only the first media item is shown. Its URL is backend_url followed by
                    // "EventMedia/get_media/" and the media id, and 512 is passed to DisplayImage.
                    if (mFeedObj.get(position - 1).feedMediaObjs.size() > 0) {
                        holder.feedMedia.setVisibility(View.VISIBLE);
                        imageLoader.DisplayImage(mContext.getString(R.string.backend_url) + "EventMedia/get_media/"
                                + mFeedObj.get(position - 1).feedMediaObjs.get(0).mediaId, holder.feedMedia, 512, mContext);
                    } else {
                        // Recycled holders may still show an earlier post's image, so the media
                        // view is hidden explicitly.
                        holder.feedMedia.setVisibility(View.GONE);
                    }
                    // Counts come straight from the list sizes. For example, four favorites show
                    // "4 " followed by the likes string.
                    holder.feedTotalLike.setText(String.valueOf(mFeedObj.get(position - 1).favObjs.size()).concat(" ").concat(mContext.getString(R.string.likes)));
                    holder.feedTotalComment.setText(String.valueOf(mFeedObj.get(position - 1).commentObjs.size()).concat(" ").concat(mContext.getString(R.string.comments)));
                    // Both icons are set explicitly, so a recycled holder never keeps the previous
                    // post's heart state.
                    if (mFeedObj.get(position - 1).isFav) {
                        holder.favImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.agenda_bottom_fav_filled));
                    } else {
                        holder.favImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.agenda_bottom_fav_unfilled));
                    }
                } else {
                    // When the card is hidden its contents are not rebound.
                    holder.cardView.setVisibility(View.GONE);
                }
                break;
            case TYPE_ORGANIZER_SOCIAL_MEDIA:
                // Walks the keys in order and shows the row for each key that has a URL. Rows
                // whose key is missing are not touched here, so they keep whatever visibility the
                // layout gives them.
                for (int i = 0; i < organizerSocialMediaType.size(); i++) {
                    String mediaTypeString = organizerSocialMediaType.get(i);
                    if (organizerSocialMediaMap.containsKey(mediaTypeString)) {
                        // Final so the click listeners below can capture it.
                        final String url = organizerSocialMediaMap.get(mediaTypeString);
                        OrganizerSocialMediaViewHolder holder2 = (OrganizerSocialMediaViewHolder) viewHolder;
                        // Each recognized key string switches on one of the five rows, sets its
                        // label from eventTitle, and opens the stored URL with ACTION_VIEW. Keys
                        // that match none of the strings are ignored.
                        if (mediaTypeString.equals("51")) {
                            holder2.relativeLayoutFacebook.setVisibility(View.VISIBLE);
                            holder2.textViewFacebook.setText(holder2.mContext.getString(R.string.organizer_social_media_facebook, eventTitle));
                            holder2.relativeLayoutFacebook.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ACTION_VIEW on the parsed URL lets the system pick the app
                                    // that shows the link.
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    activity.startActivity(intent);
                                }
                            });
                        } else if (mediaTypeString.equals("108")) {
                            holder2.relativeLayoutLinkin.setVisibility(View.VISIBLE);
                            holder2.textLinkin.setText(holder2.mContext.getString(R.string.organizer_social_media_linkin, eventTitle));
                            holder2.relativeLayoutLinkin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    activity.startActivity(intent);
                                }
                            });
                        } else if (mediaTypeString.equals("184")) {
                            holder2.relativeLayoutTwitter.setVisibility(View.VISIBLE);
                            holder2.textTwitter.setText(holder2.mContext.getString(R.string.organizer_social_media_twitter, eventTitle));
                            holder2.relativeLayoutTwitter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    activity.startActivity(intent);
                                }
                            });
                        } else if (mediaTypeString.equals("211")) {
                            holder2.relativeLayoutYoutube.setVisibility(View.VISIBLE);
                            holder2.textViewYoutube.setText(holder2.mContext.getString(R.string.organizer_social_media_youtube, eventTitle));
                            holder2.relativeLayoutYoutube.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    activity.startActivity(intent);
                                }
                            });
                        } else if (mediaTypeString.equals("94")) {
                            holder2.relativeLayoutInstagram.setVisibility(View.VISIBLE);
                            holder2.textViewInstagram.setText(holder2.mContext.getString(R.string.organizer_social_media_instagram, eventTitle));
                            holder2.relativeLayoutInstagram.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    activity.startActivity(intent);
                                }
                            });
                        }
                    }
                }
                break;
            // The load-more row needs no binding, because its click handler is attached once in
            // LoadMoreViewHolder.
            case TYPE_LOAD_MORE:
                break;
        }
    }



    /**
     * Opens a list of the people who liked a post, or does nothing for an empty list. It reuses
     * the comment popup layout, so the comment entry bar must be hidden first.
     */
    @Override
    public void showLikeInfo(ArrayList<LocalVariable.feedFavObj> feedFavObj) {
        if (feedFavObj.size() > 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View promptsView = layoutInflater.inflate(R.layout.pop_feed_fav_list, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            //Hide comment edit text layout
            LinearLayout mainView = (LinearLayout) promptsView.findViewById(R.id.pop_feed_fav_list_view);
            LinearLayout addNewCommentLayout = (LinearLayout) promptsView.findViewById(R.id.bottom_add_new_comment_layout);
            addNewCommentLayout.setVisibility(View.GONE);

            int feedFavObjLength = feedFavObj.size();
            PopFavListAdapter[] popFavListAdapters = new PopFavListAdapter[feedFavObjLength];
            // Adds one row per favorite, in list order, each with the full name and a round
            // initials avatar.
            for (int i = 0; i < feedFavObj.size(); i++) {
                PopFavListAdapter popFavListAdapter = new PopFavListAdapter(activity);
                TextView attendeeNameTV = (TextView) popFavListAdapter.findViewById(R.id.pop_fav_list_name_text_view);
                String attendeeFullName = SocialMatchingFragment.getFullName(feedFavObj.get(i).firstName, feedFavObj.get(i).middleName, feedFavObj.get(i).lastName);
                attendeeNameTV.setText(attendeeFullName);
                ImageView attendeePhotoIV = (ImageView) popFavListAdapter.findViewById(R.id.pop_fav_list_image_view);
                String attendeeShortName = getShortName(feedFavObj.get(i).firstName, feedFavObj.get(i).middleName, feedFavObj.get(i).lastName);
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(attendeeShortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                attendeePhotoIV.setImageDrawable(drawable);
                mainView.addView(popFavListAdapter);
                popFavListAdapters[i] = popFavListAdapter;
            }
            alertDialogBuilder.setView(promptsView);

            // Non-cancelable, so only the Close button dismisses the dialog; back and outside taps
            // do not.
            alertDialogBuilder.setCancelable(false)
                    .setNegativeButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog mAlertDialog = alertDialogBuilder.create();
            // show it
            mAlertDialog.show();
        }
    }

    /**##############################ORGANIZER SOCIAL MEDIA##############################*/
    private static class OrganizerSocialMediaViewHolder extends RecyclerView.ViewHolder {

        /**
         * Used in onBindViewHolder to format the row labels.
         */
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

        /**
         * Only looks up the five row containers and their labels. Visibility, text and click
         * targets are all set during binding.
         */
        OrganizerSocialMediaViewHolder(View itemView, final ActivityFeedMICEInterface activityFeedMICEInterface) {
            super(itemView);
            mContext = itemView.getContext();

            relativeLayoutFacebook = itemView.findViewById(R.id.organizer_social_media_facebook_layout);
            relativeLayoutTwitter = itemView.findViewById(R.id.organizer_social_media_twitter_layout);
            relativeLayoutLinkin = itemView.findViewById(R.id.organizer_social_media_linkin_layout);
            relativeLayoutInstagram = itemView.findViewById(R.id.organizer_social_media_instagram_layout);
            relativeLayoutYoutube = itemView.findViewById(R.id.organizer_social_media_youtube_layout);

            textViewFacebook = itemView.findViewById(R.id.organizer_text_view_facebook);
            textTwitter = itemView.findViewById(R.id.organizer_text_view_twitter);
            textLinkin = itemView.findViewById(R.id.organizer_text_view_linkin);
            textViewInstagram = itemView.findViewById(R.id.organizer_text_view_instagram);
            textViewYoutube = itemView.findViewById(R.id.organizer_text_view_youtube);
        }

    }

    /**##############################LOAD MORE FEED##############################*/
    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        Context mContext;
        final CardView cardView;

        /**
         * Static nested class, so its click handler reaches the posts only through the static
         * mFeedObj and lastEndPos, together with the callback captured here.
         */
        LoadMoreViewHolder(View itemView, final ActivityFeedMICEInterface activityFeedMICEInterface) {
            super(itemView);
            mContext = itemView.getContext();
            cardView = (CardView) itemView.findViewById(R.id.adapter_load_more_card_view);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the timestamp of the last loaded feed as the point to page back from,
                    // and records its index in lastEndPos. With an empty list there is no point
                    // to page back from, so the click does nothing.
                    if (mFeedObj.isEmpty()) {
                        return;
                    }
                    lastEndPos = mFeedObj.size() - 1;
                    getOlderFeed(mFeedObj.get(lastEndPos).timestamp, activityFeedMICEInterface);
                }
            });
        }

    }

    /**
     * Inner, not static, so its handlers read the adapter's mContext and the post list directly.
     * Each handler turns the adapter position into a list index by subtracting one.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {
        ActivityFeedMICEAdapterInterface adapterInterface;
        final ImageView feedAttendeePhoto;
        final ImageView feedMedia;
        final TextView feedAttendeeName;
        final TextView feedTimeStamp;
        final TextView feedDetail;
        final TextView feedTotalLike;
        final TextView feedTotalComment;
        final LinearLayout shareLayout;
        final CardView cardView;
        final LinearLayout favLayout;
        final ImageView favImageView;
        final LinearLayout commentLayout;

        private FeedViewHolder(View itemView, final ActivityFeedMICEAdapterInterface adapterInterface) {
            super(itemView);
            this.adapterInterface = adapterInterface;
            // Every new feed holder replaces the shared static loader with one built from its own
            // view context.
            imageLoader = new ImageLoader(itemView.getContext());
            feedAttendeePhoto = (ImageView) itemView.findViewById(R.id.feed_attendee_photo);
            feedMedia = (ImageView) itemView.findViewById(R.id.feed_media);
            feedAttendeeName = (TextView) itemView.findViewById(R.id.feed_attendee_name_tv);
            feedTimeStamp = (TextView) itemView.findViewById(R.id.feed_timestamp);
            feedDetail = (TextView) itemView.findViewById(R.id.feed_detail);
            feedTotalLike = (TextView) itemView.findViewById(R.id.feed_total_like);
            feedTotalComment = (TextView) itemView.findViewById(R.id.feed_total_comment);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.feed_bottom_view_share_layout);
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row is detached or the
                    // adapter's data is being updated. The click is then dropped so no wrong index
                    // reaches the list.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    //share
                    adapterInterface.showShareBottomDialog(getAdapterPosition() - 1);
                }
            });
            feedTotalLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Passes the post's own favorites list, which showLikeInfo displays unless it
                    // is empty.
                    adapterInterface.showLikeInfo(mFeedObj.get(getAdapterPosition() - 1).favObjs);
                }
            });
            feedTotalComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Records the list index first, so the host can later ask which post a comment
                    // went to.
                    selectedFeedCommentPos = getAdapterPosition() - 1;
                    // callFromTotalComment opens the dialog only when the post already has
                    // comments.
                    adapterInterface.showCommentInfo(mFeedObj.get(getAdapterPosition() - 1).commentObjs, selectedFeedCommentPos, callFromTotalComment);
                }
            });
            cardView = (CardView) itemView.findViewById(R.id.feed_main_cv);
            favLayout = (LinearLayout) itemView.findViewById(R.id.feed_bottom_view_fav_layout);
            favLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Records the list index before submitting, for the host to read later through
                    // getSelectedFeedFavPos.
                    selectedFeedFavPos = getAdapterPosition() - 1;
                    adapterInterface.submitFav(selectedFeedFavPos);
                }
            });
            favImageView = (ImageView) itemView.findViewById(R.id.feed_bottom_view_fav_icon);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.feed_bottom_view_comment_layout);
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedFeedCommentPos = getAdapterPosition() - 1;
                    // callFromCommentLayout always opens the dialog, even with zero comments, so
                    // the first comment can be written.
                    adapterInterface.showCommentInfo(mFeedObj.get(getAdapterPosition() - 1).commentObjs, selectedFeedCommentPos, callFromCommentLayout);
                }
            });
            feedMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Swaps the list for a full-page image by hiding the list and both action
                    // buttons through the fragment's static views.
                    ActivityFeedMICEFragment.recycleView.setVisibility(View.GONE);
                    ActivityFeedMICEFragment.actionButtonCreateNewFeed.setVisibility(View.GONE);
                    ActivityFeedMICEFragment.actionButtonScrollToTop.setVisibility(View.GONE);
                    // This can only be reached when the post has media, because onBind hides this
                    // view when feedMediaObjs is empty. It loads the same first-media URL at 4096
                    // instead of 512.
                    String url = mContext.getString(R.string.backend_url) + "EventMedia/get_media/"
                            + mFeedObj.get(getAdapterPosition() - 1).feedMediaObjs.get(0).mediaId;
                    imageLoader.DisplayImage(url, ActivityFeedMICEFragment.fullPageImageView, 4096, mContext);
                    ActivityFeedMICEFragment.fullPageImageView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Builds a comment dialog with the existing comments and an entry bar. The total-comment path
     * returns without a dialog when the list is empty, and the comment-layout path always shows
     * one; otherwise both paths build the same view.
     */
    @Override
    public void showCommentInfo(ArrayList<LocalVariable.feedCommentObj> feedCommentObj, final int selectedPos, final int callFrom) {
        if (callFrom == callFromTotalComment) {
            if (feedCommentObj.size() > 0) {
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                final View promptsView = layoutInflater.inflate(R.layout.pop_feed_fav_list, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                //Hide caption
                final LinearLayout mainView = (LinearLayout) promptsView.findViewById(R.id.pop_feed_fav_list_view);
                final ScrollView scrollView = (ScrollView) promptsView.findViewById(R.id.pop_feed_fav_scroll_view);
                // The comment dialog shares the like-list layout but hides its caption.
                final TextView captionTv = (TextView) promptsView.findViewById(R.id.pop_feed_fav_caption_text_view);
                captionTv.setVisibility(View.GONE);
                final EditText editTextComment = (EditText) promptsView.findViewById(R.id.add_new_comment_edit_text);
                ImageView btnSubmitAppointment = (ImageView) promptsView.findViewById(R.id.submit_appointment_icon);

                btnSubmitAppointment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rejects only empty text; whitespace-only text passes this check.
                        if (editTextComment.getText().toString().length()>0) {
                            if (LocalUtil.isNetworkAvailable(mContext)) {
                                LocalUtil.hideKeyboard(promptsView, mContext);
                                // Sends the comment for the post at selectedPos. Nothing waits for
                                // a reply here.
                                submitComment(selectedPos, editTextComment.getText().toString());
                                // Adds the new row on the spot from attendeeObj and the current
                                // time. The post's commentObjs list and the card's count are not
                                // changed here.
                                PopCommentListAdapter popCommentListAdapter = updateCommentListAdapter(editTextComment.getText().toString());
                                mainView.addView(popCommentListAdapter);
                                // Scrolls to the bottom after a 1000 ms delay, by which time the
                                // added row has been laid out.
                                scrollView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(View.FOCUS_DOWN);
                                    }
                                }, 1000);
                                // Clears the field so the next submit starts empty.
                                editTextComment.setText("");
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "No text", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                int feedCommentObjLength = feedCommentObj.size();
                PopCommentListAdapter[] adapters = new PopCommentListAdapter[feedCommentObjLength];

                // One row per existing comment, in list order, showing name, initials avatar, text
                // and timestamp.
                for (int i = 0; i < feedCommentObj.size(); i++) {
                    PopCommentListAdapter popCommentListAdapter = new PopCommentListAdapter(activity);
                    TextView attendeeNameTV = (TextView) popCommentListAdapter.findViewById(R.id.pop_comment_list_name_text_view);
                    String attendeeFullName = SocialMatchingFragment.getFullName(feedCommentObj.get(i).firstName, feedCommentObj.get(i).middleName, feedCommentObj.get(i).lastName);
                    attendeeNameTV.setText(attendeeFullName);
                    ImageView attendeePhotoIV = (ImageView) popCommentListAdapter.findViewById(R.id.pop_comment_list_image_view);
                    String attendeeShortName = getShortName(feedCommentObj.get(i).firstName, feedCommentObj.get(i).middleName, feedCommentObj.get(i).lastName);
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound(attendeeShortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                    attendeePhotoIV.setImageDrawable(drawable);
                    TextView commentTV = (TextView) popCommentListAdapter.findViewById(R.id.pop_comment_list_comment_text_view);
                    commentTV.setText(feedCommentObj.get(i).comment);
                    TextView commentTimeStamp = (TextView) popCommentListAdapter.findViewById(R.id.pop_comment_list_comment_time_stamp_text_view);
                    commentTimeStamp.setText(feedCommentObj.get(i).timestamp);
                    mainView.addView(popCommentListAdapter);
                    adapters[i] = popCommentListAdapter;
                }
                alertDialogBuilder.setView(promptsView);

                // Only Close dismisses; back and outside taps are ignored.
                alertDialogBuilder.setCancelable(false)
                        .setNegativeButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog mAlertDialog = alertDialogBuilder.create();
                // show it
                mAlertDialog.show();
            }
        } else if (callFrom == callFromCommentLayout) {
            // Same dialog as the total-comment branch, but shown even when the post has no
            // comments.
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            final View promptsView = layoutInflater.inflate(R.layout.pop_feed_fav_list, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            final LinearLayout mainView = (LinearLayout) promptsView.findViewById(R.id.pop_feed_fav_list_view);
            final ScrollView scrollView = (ScrollView) promptsView.findViewById(R.id.pop_feed_fav_scroll_view);
            final TextView captionTv = (TextView) promptsView.findViewById(R.id.pop_feed_fav_caption_text_view);
            captionTv.setVisibility(View.GONE);
            final EditText editTextComment = (EditText) promptsView.findViewById(R.id.add_new_comment_edit_text);
            ImageView btnSubmitAppointment = (ImageView) promptsView.findViewById(R.id.submit_appointment_icon);

            btnSubmitAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editTextComment.getText().toString().length()>0) {
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            LocalUtil.hideKeyboard(promptsView, mContext);
                            submitComment(selectedPos, editTextComment.getText().toString());
                            PopCommentListAdapter popCommentListAdapter = updateCommentListAdapter(editTextComment.getText().toString());
                            mainView.addView(popCommentListAdapter);
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            }, 1000);
                            editTextComment.setText("");
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "No text", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            int feedCommentObjLength = feedCommentObj.size();
            PopCommentListAdapter[] adapters = new PopCommentListAdapter[feedCommentObjLength];
            for (int i = 0; i < feedCommentObj.size(); i++) {
                PopCommentListAdapter popCommentListAdapter = new PopCommentListAdapter(activity);
                TextView attendeeNameTV = (TextView) popCommentListAdapter.findViewById(R.id.pop_comment_list_name_text_view);
                String attendeeFullName = SocialMatchingFragment.getFullName(feedCommentObj.get(i).firstName, feedCommentObj.get(i).middleName, feedCommentObj.get(i).lastName);
                attendeeNameTV.setText(attendeeFullName);
                ImageView attendeePhotoIV = (ImageView) popCommentListAdapter.findViewById(R.id.pop_comment_list_image_view);
                String attendeeShortName = getShortName(feedCommentObj.get(i).firstName, feedCommentObj.get(i).middleName, feedCommentObj.get(i).lastName);
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(attendeeShortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                attendeePhotoIV.setImageDrawable(drawable);
                TextView commentTV = (TextView) popCommentListAdapter.findViewById(R.id.pop_comment_list_comment_text_view);
                commentTV.setText(feedCommentObj.get(i).comment);
                TextView commentTimeStamp = (TextView) popCommentListAdapter.findViewById(R.id.pop_comment_list_comment_time_stamp_text_view);
                commentTimeStamp.setText(feedCommentObj.get(i).timestamp);
                mainView.addView(popCommentListAdapter);
                adapters[i] = popCommentListAdapter;
            }

            alertDialogBuilder.setView(promptsView);

            alertDialogBuilder.setCancelable(false)
                    .setNegativeButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog mAlertDialog = alertDialogBuilder.create();
            mAlertDialog.show();
        }
    }

    /**
     * Starts HttpRequestService with the action "submit_activity_feed_comment". The comment id is
     * empty, the post id comes from mFeedObj at selectedPos, and the action extra is "comment".
     * The service's result does not come back through this method.
     */
    private void submitComment(int selectedPos, String attendedeComment) {
        Intent httpService = new Intent(mContext, HttpRequestService.class);
        httpService.setAction("submit_activity_feed_comment");
        httpService.putExtra("activity_feed_comment_id", "");
        httpService.putExtra("activity_feed_id", mFeedObj.get(selectedPos).id);
        httpService.putExtra("attendee_id", selectedAttendeeId);
        httpService.putExtra("comment", attendedeComment);
        httpService.putExtra("action", "comment");
        mContext.startService(httpService);
    }

    /**
     * Builds the comment row for the current user. The timestamp is the current time in the
     * yyyy-MM-dd HH:mm:ss pattern with the default locale, so it can differ in form from the
     * server's timestamps.
     */
    private PopCommentListAdapter updateCommentListAdapter(String comment) {
        PopCommentListAdapter popCommentListAdapter = new PopCommentListAdapter(activity);
        TextView attendeeNameTV = (TextView) popCommentListAdapter.findViewById(R.id.pop_comment_list_name_text_view);
        String attendeeFullName = SocialMatchingFragment.getFullName(attendeeObj.firstName, attendeeObj.middleName, attendeeObj.lastName);
        attendeeNameTV.setText(attendeeFullName);
        ImageView attendeePhotoIV = (ImageView) popCommentListAdapter.findViewById(R.id.pop_comment_list_image_view);
        String attendeeShortName = getShortName(attendeeObj.firstName, attendeeObj.middleName, attendeeObj.lastName);
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(attendeeShortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
        attendeePhotoIV.setImageDrawable(drawable);
        TextView commentTV = (TextView) popCommentListAdapter.findViewById(R.id.pop_comment_list_comment_text_view);
        commentTV.setText(comment);
        TextView commentTimeStamp = (TextView) popCommentListAdapter.findViewById(R.id.pop_comment_list_comment_time_stamp_text_view);
        Date currentTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateString = sdf.format(currentTime);
        commentTimeStamp.setText(dateString);
        return popCommentListAdapter;
    }

    /**
     * Toggles the like on the server. A liked post sends "un_fav" with an empty feed id, and an
     * unliked post sends "fav" with its id; favId is sent in both cases. isFav is not flipped
     * here, so the icon changes only when the data is rebound.
     */
    @Override
    public void submitFav(int feedObjPos) {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent httpService = new Intent(mContext, HttpRequestService.class);
            httpService.setAction("submit_activity_feed_favorite");
            httpService.putExtra("favorite_type", "like");
            httpService.putExtra("attendee_id", selectedAttendeeId);
            httpService.putExtra("activity_feed_favorite_id", mFeedObj.get(feedObjPos).favId);
            if (mFeedObj.get(feedObjPos).isFav) {
                httpService.putExtra("activity_feed_id", "");
                httpService.putExtra("action", "un_fav");
            } else {
                httpService.putExtra("activity_feed_id", mFeedObj.get(feedObjPos).id);
                httpService.putExtra("action", "fav");
            }
            mContext.startService(httpService);
        } else {
            // Without a network connection nothing is sent and only a toast appears.
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * pos is a list index. Opens a full-width, cancelable dialog at the bottom of the screen with
     * share options; the Instagram option is hidden when the post has no media.
     */
    @Override
    public void showShareBottomDialog(final int pos) {
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.activity_feed_mice_share_bottom_view, null);
        LinearLayout facebookLayout = (LinearLayout) view.findViewById(R.id.share_facebook_layout);
        LinearLayout twitterLayout = (LinearLayout) view.findViewById(R.id.share_twitter_layout);
        LinearLayout instagramLayout = (LinearLayout) view.findViewById(R.id.share_instagram_layout);
        if (mFeedObj.get(pos).feedMediaObjs.size() == 0) {
            instagramLayout.setVisibility(View.GONE);
        }

        final Dialog mBottomSheetDialog = new Dialog(this.getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses the sheet before starting its share.
                mBottomSheetDialog.dismiss();
                //share to facebook
                ShareDialog shareDialog = new ShareDialog(activity);
                // With media, shares the first image as a photo. Without media, shares link
                // content that carries only the optional hashtag. If
                // ShareDialog.canShow(ShareLinkContent.class) returns false, nothing happens.
                if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                    Bitmap image = imageLoader.getImageBitmap(mContext.getString(R.string.backend_url) + "EventMedia/get_media/" + mFeedObj.get(pos).feedMediaObjs.get(0).mediaId);
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        SharePhotoContent content;
                        // The tag is added only when facebookTag is not the literal string "null".
                        if (!facebookTag.equals("null") ){
                            content = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .setShareHashtag(new ShareHashtag.Builder().setHashtag(facebookTag).build())
                                    .build();
                        } else {
                            content = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .build();
                        }
                        shareDialog.show(content);
                    }
                } else {
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent;
                        if (!facebookTag.equals("null") ){
                            linkContent = new ShareLinkContent.Builder()
                                    .setShareHashtag(new ShareHashtag.Builder().setHashtag(facebookTag).build())
                                    .build();
                        } else {
                            linkContent = new ShareLinkContent.Builder()
                                    .build();
                        }
                        shareDialog.show(linkContent);
                    }
                }
            }
        });

        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                String finalSocialMediaMessage = "";
                String socialMediaMessage = mFeedObj.get(pos).feeds;
                // Puts the tag and a newline in front of the post text. For example, tag "#t" and
                // text "Hi" give "#t\nHi"; a "null" tag leaves the text as it is.
                if (!twitterTag.equals("null")){
                    finalSocialMediaMessage = twitterTag + "\n" + socialMediaMessage;
                } else {
                    finalSocialMediaMessage = socialMediaMessage;
                }

                try {
                    Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                    tweetIntent.setType("text/plain");

                    // Asks the package manager for every activity that accepts text/plain
                    // ACTION_SEND. The first one whose package starts with "com.twitter.android"
                    // becomes the explicit target.
                    PackageManager packManager = activity.getPackageManager();
                    List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    boolean resolved = false;
                    for(ResolveInfo resolveInfo : resolvedInfoList){
                        if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
                            tweetIntent.setClassName(
                                    resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name );
                            // NEW_TASK makes the target app open in its own task.
                            tweetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            resolved = true;
                            break;
                        }
                    }

                    tweetIntent.putExtra(Intent.EXTRA_TEXT, finalSocialMediaMessage);
                    // With media, gets the image bitmap, inserts it into MediaStore and attaches
                    // the returned content URI as EXTRA_STREAM.
                    if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                        Bitmap image = imageLoader.getImageBitmap(mContext.getString(R.string.backend_url) + "EventMedia/get_media/" + mFeedObj.get(pos).feedMediaObjs.get(0).mediaId);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, "Title", null);
                        tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    }

                    // Starts the share only when a matching app was found; otherwise a toast
                    // appears.
                    if (resolved) {
                        activity.startActivity(tweetIntent);
                    } else {
                        Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                }
            }
        });

        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                final String finalSocialMediaMessage;
                String socialMediaMessage = mFeedObj.get(pos).feeds;
                if (!twitterTag.equals("null")){
                    finalSocialMediaMessage = twitterTag + "\n" + socialMediaMessage;
                } else {
                    finalSocialMediaMessage = socialMediaMessage;
                }

                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    PackageManager packManager = activity.getPackageManager();
                    List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    boolean resolved = false;
                    for(ResolveInfo resolveInfo : resolvedInfoList){
                        if(resolveInfo.activityInfo.packageName.startsWith("com.instagram.android")){
                            shareIntent.setClassName(
                                    resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name );
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            resolved = true;
                            break;
                        }
                    }

                    // The image goes into MediaStore, and its URI is attached as the stream; the
                    // text is added afterwards as EXTRA_TEXT.
                    if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                        Bitmap image = imageLoader.getImageBitmap(mContext.getString(R.string.backend_url) + "EventMedia/get_media/" + mFeedObj.get(pos).feedMediaObjs.get(0).mediaId);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, "Title", null);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    }

                    shareIntent.putExtra(Intent.EXTRA_TEXT, finalSocialMediaMessage);

                    if (resolved) {
                        activity.startActivity(shareIntent);
                    }else {
                        Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Static so the static LoadMoreViewHolder can call it. It passes the last post's timestamp to
     * the host callback, which loads older posts.
     */
    private static void getOlderFeed(String timestamp, ActivityFeedMICEInterface activityFeedMICEInterface) {
        activityFeedMICEInterface.activityFeedLoadMoreIntent(timestamp);
    }

    /**
     * Appends to the shared static list without notifying the adapter. The load-more row moves
     * down one position once the caller notifies.
     */
    void addFeedItem(LocalVariable.feedObj feedObjAtPosition) {
        this.mFeedObj.add(feedObjAtPosition);
    }

    /**
     * Returns -1 before any comment click, otherwise the list index of that post.
     */
    int getSelectedFeedCommentPos() {
        return this.selectedFeedCommentPos;
    }

    /**
     * Returns -1 before any like click, otherwise the list index of that post.
     */
    int getSelectedFeedFavPos() {
        return this.selectedFeedFavPos;
    }

    private Activity getActivity() {
        return this.activity;
    }

    // initials shown in the round avatar drawable
    private static String getShortName(String firstname, String middleName, String lastname) {
        // A part that is null or the literal "null" adds nothing. For example, "ana", null and
        // "-bo" give "a" + "" + "b" = "ab", so the result can be empty.
        String firstnameFirstChar = "";
        String middleNameFirstChar = "";
        String lastnameFirstChar = "";
        String shortName;
        if (firstname != null) {
            if (!firstname.equals("null")) {
                firstnameFirstChar = getFirstChar(firstname);
            }
        }
        if (middleName != null) {
            if (!middleName.equals("null")) {
                middleNameFirstChar = getFirstChar(middleName);
            }
        }
        if (lastname != null) {
            if (!lastname.equals("null")) {
                lastnameFirstChar = getFirstChar(lastname);
            }
        }

        shortName = firstnameFirstChar + middleNameFirstChar + lastnameFirstChar;
        return shortName;
    }

    /**
     * Returns the first ASCII letter or digit, keeping its case, or "" when there is none. For
     * example, "Élan" gives "l" and "__" gives "".
     */
    private static String getFirstChar(String eachString){
        String firstChar = "";
        for (int j = 0; j < eachString.length(); j++) {
            // Each character is tested on its own as a one-character string, so matches checks
            // exactly that character against the class.
            if (String.valueOf(eachString.charAt(j)).matches("[a-zA-Z0-9]")) {
                firstChar = String.valueOf(eachString.charAt(j));
                break;
            }
        }
        return firstChar;

    }
}
