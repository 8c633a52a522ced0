/*
 * Feeds a RecyclerView with three social cards (latest tweet, video and Instagram post) in rows 0
 * to 2, followed by one agenda card per session. getItemViewType picks the card kind from the row
 * index, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * that holder from the feed objects and the session list stored by the constructor. The feed
 * objects, the session list and the image loader are static, so every adapter instance shares
 * them, and click listeners read them again at tap time. Tapping a social card opens its post or
 * video with an ACTION_VIEW intent; tapping an agenda card swaps in a session detail fragment.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.activity.EventDetailActivity;
import com.quaverix.isi.activity.SessionDetailFragment;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ActivityFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; the agenda code is also what the default branches handle.
     */
    private static final int TYPE_TWITTER = 0;

    private static final int TYPE_YOUTUBE = 1;

    private static final int TYPE_AGENDA = 2;

    private static final int TYPE_INSTAGRAM = 3;

    /**
     * Assigned in the twitter, youtube and instagram holder constructors, each replacing the
     * previous loader; onBindViewHolder uses it only for those three card kinds, and RecyclerView
     * creates a holder before it binds one, so it is set by then.
     */
    private static ImageLoader imageLoader;

    // Number of social media cards shown before the agenda items
    private static final int socialMediaType = 3;


    /**
     * Supplies the application context for image loading, starts the view intents and owns the
     * fragment manager used on agenda taps.
     */
    private FragmentActivity activity;

    //List
    private static List<LocalVariable.sessionObj> mSessionObjs;


    /**
     * Static for the same reason as the session list; a null feed object makes onBindViewHolder
     * hide that card.
     */
    public static LocalVariable.twitterFeedObj twitterFeedObj;

    public static LocalVariable.youtubeFeedObj youtubeFeedObj;

    public static LocalVariable.instagramObj instagramObj;


    /**
     * Copies the session list so later changes to the caller's list do not shift rows; the three
     * feed objects are kept by reference and overwrite those of any earlier adapter, since the
     * fields are static.
     */
    ActivityFeedAdapter(LocalVariable.twitterFeedObj twitterFeedObj, List<LocalVariable.sessionObj> sessionObjs,
                               LocalVariable.youtubeFeedObj youtubeFeedObj, LocalVariable.instagramObj instagramObj,
                               FragmentActivity activity) {
        com.quaverix.isi.activity_v2.ActivityFeedAdapter.twitterFeedObj = twitterFeedObj;
        ActivityFeedAdapter.mSessionObjs = new ArrayList<>(sessionObjs);
        com.quaverix.isi.activity_v2.ActivityFeedAdapter.youtubeFeedObj = youtubeFeedObj;
        com.quaverix.isi.activity_v2.ActivityFeedAdapter.instagramObj = instagramObj;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The three social rows always come first, so two sessions give 5 rows; while the static
        // list is still null the count is 0.
        return mSessionObjs != null ? mSessionObjs.size() + socialMediaType : 0;
    }


    @Override
    public int getItemViewType(int position) {

        int viewType = TYPE_AGENDA;

        // Rows 0, 1 and 2 are fixed to twitter, youtube and instagram; every higher row is an
        // agenda item.
        if (position == 0) {
            viewType = TYPE_TWITTER;
        } else if (position == 1) {
            viewType = TYPE_YOUTUBE;
        } else if (position == 2) {
            viewType = TYPE_INSTAGRAM;
        }

        return viewType;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        //Creates the intiial viewHolder
        LayoutInflater li = LayoutInflater.from(parent.getContext());

        // Each branch inflates its card layout without attaching it, because RecyclerView attaches
        // the holder's view itself.
        switch (viewType) {
            case TYPE_TWITTER:
                ViewGroup twitterParent = (ViewGroup) li.inflate(R.layout.activity_feed_twitter_cv, parent, false);
                viewHolder = new com.quaverix.isi.activity_v2.ActivityFeedAdapter.twitterViewHolder(twitterParent, activity);
                break;

            case TYPE_YOUTUBE:
                ViewGroup youtubeParent = (ViewGroup) li.inflate(R.layout.activity_feed_youtube_cv, parent, false);
                viewHolder = new com.quaverix.isi.activity_v2.ActivityFeedAdapter.youtubeViewHolder(youtubeParent, activity);
                break;

            case TYPE_INSTAGRAM:
                ViewGroup instagramParent = (ViewGroup) li.inflate(R.layout.activity_feed_instagram_cv, parent, false);
                viewHolder = new com.quaverix.isi.activity_v2.ActivityFeedAdapter.instagramViewHolder(instagramParent, activity);
                break;

            default:
                ViewGroup agendaParent = (ViewGroup) li.inflate(R.layout.agenda_cv, parent, false);
                viewHolder = new com.quaverix.isi.activity_v2.ActivityFeedAdapter.agendaViewHolder(agendaParent, activity);
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's own type, which was set from getItemViewType for this row.
        switch (holder.getItemViewType()) {

            case TYPE_TWITTER:
                com.quaverix.isi.activity_v2.ActivityFeedAdapter.twitterViewHolder twitterViewHolder = (com.quaverix.isi.activity_v2.ActivityFeedAdapter.twitterViewHolder) holder;
                if (twitterFeedObj != null) {
                    twitterViewHolder.twitterTitle.setText(twitterFeedObj.twitterText);

                    // The text "null" marks a tweet with no image; the image view is then set to
                    // GONE so the card collapses around the title.
                    if (!twitterFeedObj.twitterImageURL.equals("null")) {
                        twitterViewHolder.twitterImageView.setVisibility(View.VISIBLE);
                        imageLoader.DisplayImage(twitterFeedObj.twitterImageURL, twitterViewHolder.twitterImageView, 512, activity.getApplicationContext());
                    } else {
                        twitterViewHolder.twitterImageView.setVisibility(View.GONE);
                    }
                } else {
                    // With no tweet at all the whole card is set to GONE rather than shown empty.
                    twitterViewHolder.twitterCardView.setVisibility(View.GONE);
                }
                break;

            case TYPE_YOUTUBE:
                com.quaverix.isi.activity_v2.ActivityFeedAdapter.youtubeViewHolder youtubeViewHolder = (com.quaverix.isi.activity_v2.ActivityFeedAdapter.youtubeViewHolder) holder;
                if (youtubeFeedObj != null) {
                    youtubeViewHolder.youtubeTitle.setText(youtubeFeedObj.youtubeTitle);
                    youtubeViewHolder.youtubeDescription.setText(youtubeFeedObj.youtubeDescription);
                    // The cover image is loaded through the shared loader into the holder's image
                    // view.
                    imageLoader.DisplayImage(youtubeFeedObj.youtubeCover, youtubeViewHolder.youtubeCoverImage, 512, activity.getApplicationContext());
                } else {
                    youtubeViewHolder.youtubeCardView.setVisibility(View.GONE);
                }

                break;

            case TYPE_INSTAGRAM:
                com.quaverix.isi.activity_v2.ActivityFeedAdapter.instagramViewHolder instagramViewHolder = (com.quaverix.isi.activity_v2.ActivityFeedAdapter.instagramViewHolder) holder;
                // A missing Instagram post hides the card, just as the other two social branches
                // do.
                if(instagramObj != null) {
                    instagramViewHolder.instagramCaption.setText(instagramObj.caption);
                    imageLoader.DisplayImage(instagramObj.imageURL, instagramViewHolder.instagramImageView, 512, activity.getApplicationContext());
                }else {
                    instagramViewHolder.instagramCardView.setVisibility(View.GONE);
                }
                break;

            default:

                com.quaverix.isi.activity_v2.ActivityFeedAdapter.agendaViewHolder agendaViewHolder = (com.quaverix.isi.activity_v2.ActivityFeedAdapter.agendaViewHolder) holder;
                // Agenda rows are offset by the three social rows, so row 3 reads session 0 and
                // row 4 reads session 1.
                agendaViewHolder.agendaTitle.setText(Html.fromHtml(mSessionObjs.get(position - socialMediaType).sessionTitle));
                agendaViewHolder.agendaStartTime.setText(mSessionObjs.get(position - socialMediaType).sessionStartTime);
                agendaViewHolder.agendaEndTime.setText(mSessionObjs.get(position - socialMediaType).sessionEndTime);
                String sessionTitle = mSessionObjs.get(position - socialMediaType).sessionTitle;
                // The upper-cased first character becomes the letter inside the round badge.
                String firstLetter = sessionTitle.toUpperCase().substring(0, 1);
                // The badge colour comes from the raw title, so a session keeps the same colour on
                // every bind.
                int color = calculateColorBase(sessionTitle);
                //Generates a round letter view
                TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, color);
                agendaViewHolder.agendaImageView.setImageDrawable(drawable);
                // A theme colour of "null" leaves both clock icons untinted; otherwise the string
                // is parsed with Color.parseColor and applied to each.
                if (!EventDetailActivity.themeColor.equals("null")) {
                    agendaViewHolder.imageViewStartTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    agendaViewHolder.imageViewEndTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                }
                break;
        }
    }


    /**
     * Turns a title into a fixed colour through its hash. The 24-bit mask drops the sign and top
     * byte and clears the lowest bit of each hex digit, and %06X pads to six digits behind an
     * opaque alpha. For "A", hashCode 65 is 0x41, masked to 0x40, giving "#ff000040", a dark blue.
     */
    private static int calculateColorBase(String s){
        int colorBase = (s.hashCode() & 0xEEEEEE);
        return Color.parseColor(
                String.format("#ff" + "%06X", colorBase));
    }

    /**
     * Holds the tweet card views; the tap handler builds the status URL from the static tweet.
     */
    private static class twitterViewHolder extends RecyclerView.ViewHolder {

        //Each view part declaration
        final TextView twitterTitle;
        final ImageView twitterImageView;
        final CardView twitterCardView;
        final Context mContext;

        twitterViewHolder(View parent, Activity activity) {
            super(parent);
            //Conext initiation
            mContext = parent.getContext();
            // Replaces the shared static loader with one built on the application context.
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            //View Initialisation
            twitterTitle = parent.findViewById(R.id.activity_feed_twitter);
            twitterImageView = parent.findViewById(R.id.twitter_content_image_view);
            twitterCardView = parent.findViewById(R.id.twitter_cv);
            twitterCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tweet is read from the static field at tap time, so the link follows
                    // whichever adapter set it last.
                    String twitterId = twitterFeedObj.twitterId;
                    String twitterCreatorScreenName = twitterFeedObj.twitterCreatorScreenName;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"+ twitterCreatorScreenName + "/status/" + twitterId));
                    activity.startActivity(i);
                }
            });


        }
    }

    /**
     * Holds the video card views and opens the video page on tap.
     */
    private static class youtubeViewHolder extends RecyclerView.ViewHolder {

        //Each view part declaration
        final TextView youtubeTitle;
        final TextView youtubeDescription;
        final ImageView youtubeCoverImage;
        final CardView youtubeCardView;
        final Context mContext;

        youtubeViewHolder(View parent, Activity activity) {
            super(parent);
            //Conext initiation
            mContext = parent.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            //View Initiation
            youtubeTitle = parent.findViewById(R.id.activity_feed_youtube);
            youtubeCardView = parent.findViewById(R.id.youtube_cv);
            youtubeDescription  = parent.findViewById(R.id.activity_feed_youtube_description);
            youtubeCoverImage = parent.findViewById(R.id.youtube_image);
            youtubeCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = youtubeFeedObj.youtubeVideoId;
                    // The stored video id is appended to the watch URL, and ACTION_VIEW lets the
                    // system pick an app or browser.
                    String link = "http://www.youtube.com/watch?v=" + id;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    activity.startActivity(i);

                }
            });

        }
    }

    /**
     * Holds the Instagram card views and opens the post link on tap.
     */
    private static class instagramViewHolder extends RecyclerView.ViewHolder {

        //Each view part declaration
        final TextView instagramCaption;
        final ImageView instagramImageView;
        final CardView instagramCardView;
        final Context mContext;

        instagramViewHolder(View parent, Activity activity) {
            super(parent);
            //Conext initiation
            mContext = parent.getContext();
            //Image Loader Initiation
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            //View Initiation
            instagramCaption = parent.findViewById(R.id.activity_feed_instagram);
            instagramCardView = parent.findViewById(R.id.instagram_cv);
            instagramImageView = parent.findViewById(R.id.instagram_image);
            instagramCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A link of "-1" marks a post without a link, so the tap does nothing.
                    if (!instagramObj.link.equals("-1")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramObj.link));
                        activity.startActivity(i);
                    }

                }
            });

        }
    }

    /**
     * Takes a FragmentActivity because a tap opens a fragment through the support fragment
     * manager.
     */
    private static class agendaViewHolder extends RecyclerView.ViewHolder {
        //Each view part declaration
        final TextView agendaTitle;
        final TextView agendaStartTime;
        final TextView agendaEndTime;
        final ImageView agendaImageView;
        final CardView cardView;
        final ImageView imageViewStartTime;
        final ImageView imageViewEndTime;
        final Context mContext;

        agendaViewHolder(View parent, FragmentActivity activity) {
            super(parent);
            //Conext initiation
            mContext = parent.getContext();

            //View initiation
            agendaTitle = parent.findViewById(R.id.agenda_title);
            agendaStartTime = parent.findViewById(R.id.agenda_start_time);
            agendaEndTime = parent.findViewById(R.id.agenda_end_time);
            agendaImageView = parent.findViewById(R.id.agenda_icon);
            cardView = parent.findViewById(R.id.agenda_cv);
            imageViewStartTime = parent.findViewById(R.id.agenda_cv_start_time_image);
            imageViewEndTime = parent.findViewById(R.id.agenda_cv_end_time_image);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Subtracts the three social rows to map the holder's current row back to a
                    // session index.
                    int adapterPosition = getAdapterPosition() - socialMediaType;

                    //Stores the id of the selected session into a local variable
                    String selectedSessionId = mSessionObjs.get(adapterPosition).sessionId;

                    Fragment nextFrag = new SessionDetailFragment();

                    Bundle bundle = new Bundle();
                    // The session id is the only argument the detail fragment receives, under this
                    // key.
                    bundle.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                    nextFrag.setArguments(bundle);

                    // Replaces the fragment in event_detail_fragment_container and adds the step
                    // to the back stack, so Back returns to this feed.
                    activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment_container, nextFrag)
                        .addToBackStack(null)
                        .commit();

                }
            });

        }
    }
}
