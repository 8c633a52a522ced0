/*
 * Builds a scrolling event feed: three social media cards (Twitter, YouTube, Instagram) at the
 * top, followed by one agenda card per session. getItemViewType maps each position to a card type,
 * and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder fills that
 * holder from the feed objects or from the session list, offset by the three leading cards. The
 * feed objects, the session list and the image loader are static, so they are shared by every
 * instance and by the nested holders, whose click listeners read them when tapped. Tapping a card
 * opens the post or video through an ACTION_VIEW intent, or swaps in a session detail fragment for
 * an agenda card.
 */
package com.quaverix.isi.activity;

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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with four view types; social cards hold positions 0 to 2, and session i
 * sits at position i + 3.
 */
public class ActivityFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_TWITTER   = 0;
	private static final int TYPE_YOUTUBE   = 1;
	private static final int TYPE_AGENDA    = 2;
	private static final int TYPE_INSTAGRAM = 3;

	/**
	 * Static so the static nested agendaViewHolder can resolve a tapped position to a session ID;
	 * each new adapter replaces it for all instances.
	 */
	private static List<LocalVariable.sessionObj> mSessionObjs; //All current sessions
	/**
	 * The card listeners read these three static feed fields at click time, not at bind time, so
	 * they always use the values set by the most recent constructor.
	 */
	public static LocalVariable.twitterFeedObj    twitterFeedObj; //Twitter object
	public static LocalVariable.youtubeFeedObj    youtubeFeedObj; //Youtube object
	public static LocalVariable.instagramObj      instagramObj; //Instagram object
	/**
	 * Used for the application context when loading images, and passed to each holder for starting
	 * intents.
	 */
	private       FragmentActivity                activity;

	//Image setup library
	private static ImageLoader imageLoader;

	/**
	 * Offset between adapter positions and session indexes, used in getItemCount, onBindViewHolder
	 * and the agenda click listener.
	 */
	private static final int socialMediaType = 3; //Number of social media cards shown before the sessions

	ActivityFeedAdapter(LocalVariable.twitterFeedObj twitterFeedObj,
	                    List<LocalVariable.sessionObj> mSessionObjs,
	                    LocalVariable.youtubeFeedObj youtubeFeedObj,
	                    LocalVariable.instagramObj instagramObj,
	                    FragmentActivity eventDetailActivity) {
		// The feed objects may be null; onBindViewHolder then hides the matching card instead of
		// filling it.
		this.twitterFeedObj = twitterFeedObj;
		// Copies the caller's list, so later changes to that list do not reach the adapter; a null
		// list would fail here.
		this.mSessionObjs = new ArrayList<>(mSessionObjs);
		this.youtubeFeedObj = youtubeFeedObj;
		this.instagramObj = instagramObj;
		activity = eventDetailActivity;
	}

	@Override
	public int getItemCount() {
		// With 4 sessions this returns 7: the three social cards plus 4 agenda rows.
		if (mSessionObjs != null) {
			return mSessionObjs.size() + socialMediaType;
		}
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(viewGroup.getContext());
		// The view type comes from getItemViewType, so positions 0, 1 and 2 get the social layouts
		// and every other position falls through to the agenda layout.
		switch (viewType) {
			case TYPE_TWITTER:
				ViewGroup twitterHeader = (ViewGroup) mLayoutInflater.inflate(R.layout.activity_feed_twitter_cv, viewGroup, false);
				return new twitterViewHolder(twitterHeader, activity);

			case TYPE_YOUTUBE:
				ViewGroup youtubeHeader = (ViewGroup) mLayoutInflater.inflate(R.layout.activity_feed_youtube_cv, viewGroup, false);
				return new youtubeViewHolder(youtubeHeader, activity);

			case TYPE_INSTAGRAM:
				ViewGroup instagramHeader = (ViewGroup) mLayoutInflater.inflate(R.layout.activity_feed_instagram_cv, viewGroup, false);
				return new instagramViewHolder(instagramHeader, activity);

			default:
				ViewGroup agendaView = (ViewGroup) mLayoutInflater.inflate(R.layout.agenda_cv, viewGroup, false);
				return new agendaViewHolder(agendaView, activity);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Switches on the holder's type, not the raw position; positions match one-to-one with
		// types, as fixed in getItemViewType.
		switch (holder.getItemViewType()) {
			case TYPE_TWITTER:
				twitterViewHolder holderTwitter = (twitterViewHolder) holder;
				if (twitterFeedObj != null) {
					holderTwitter.twitterTitle.setText(twitterFeedObj.twitterText);
					// The URL field holds the literal text "null" when there is no image, so the
					// image view is hidden rather than loaded.
					if (!twitterFeedObj.twitterImageURL.equals("null")) {
						holderTwitter.twitterImageView.setVisibility(View.VISIBLE);
						imageLoader.DisplayImage(twitterFeedObj.twitterImageURL, holderTwitter.twitterImageView, 512, activity.getApplicationContext());
					}
					else {
						holderTwitter.twitterImageView.setVisibility(View.GONE);
					}
				}
				else {
					// With no Twitter object the entire card is hidden rather than left empty.
					holderTwitter.twitterCardView.setVisibility(View.GONE);
				}
				break;
			case TYPE_YOUTUBE:
				youtubeViewHolder holderYoutube = (youtubeViewHolder) holder;
				if (youtubeFeedObj != null) {
					holderYoutube.youtubeTitle.setText(youtubeFeedObj.youtubeTitle);
					holderYoutube.youtubeDescription.setText(youtubeFeedObj.youtubeDescription);
					imageLoader.DisplayImage(youtubeFeedObj.youtubeCover, holderYoutube.youtubeCoverImage, 512, activity.getApplicationContext());
				}
				else {
					holderYoutube.youtubeCardView.setVisibility(View.GONE);
				}
				break;
			case TYPE_INSTAGRAM:
				instagramViewHolder holderInstagram = (instagramViewHolder) holder;
				if (instagramObj != null) {
					holderInstagram.instagramCaption.setText(instagramObj.caption);
					imageLoader.DisplayImage(instagramObj.imageURL, holderInstagram.instagramImageView, 512, activity.getApplicationContext());
				}
				else {
					holderInstagram.instagramCardView.setVisibility(View.GONE);
				}
				break;
			case TYPE_AGENDA:
				agendaViewHolder holderSession = (agendaViewHolder) holder;
				// Position minus the three social cards gives the session index, e.g. position 5
				// shows session 2.
				holderSession.agendaTitle.setText(Html.fromHtml(mSessionObjs.get(position - socialMediaType).sessionTitle));
				holderSession.agendaStartTime.setText(mSessionObjs.get(position - socialMediaType).sessionStartTime);
				holderSession.agendaEndTime.setText(mSessionObjs.get(position - socialMediaType).sessionEndTime);

				//Setup session icon
				String sessionTitle = mSessionObjs.get(position - socialMediaType).sessionTitle;
				// The icon letter is the first character of the upper-cased title, so the title
				// must not be empty.
				String letter = sessionTitle.toUpperCase().substring(0, 1);
				int color = calculateColorBase(sessionTitle);
				TextDrawable drawableColored = TextDrawable.builder().buildRound(letter, color);
				holderSession.agendaImageView.setImageDrawable(drawableColored);
				// The theme color is a color string shared by EventDetailActivity; the literal
				// "null" means none is set, leaving the clock icons untinted.
				if (!EventDetailActivity.themeColor.equals("null")) {
					holderSession.imageViewStartTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
					holderSession.imageViewEndTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
				}
				break;
		}
	}

	/**
	 * Method that just creates a color based on the base name
	 *
	 * @param name - String to derive the color from
	 * @return color integer
	 */
	private static int calculateColorBase(String name) {
		// The mask keeps only six hex digits, so a negative hash still gives a non-negative value.
		// For "A" the hash is 0x41, and 0x41 & 0xEEEEEE = 0x40.
		int color = name.hashCode() & 0x00EEEEEE;
		// Prefixes full opacity; continuing the "A" example, this parses "#ff000040", an opaque
		// dark blue.
		return Color.parseColor(String.format("#ff" + "%06X", color));
	}

	@Override
	public int getItemViewType(int position) {
		// Fixed layout: one Twitter, one YouTube and one Instagram card, then agenda rows from
		// position 3 on.
		if (position == 0) {
			return TYPE_TWITTER;
		}
		else if (position == 1) {
			return TYPE_YOUTUBE;
		}
		else if (position == 2) {
			return TYPE_INSTAGRAM;
		}
		else {
			return TYPE_AGENDA;
		}
	}

	/**
	 * Holder for the Twitter card; each social holder constructor also assigns the shared static
	 * image loader, which onBindViewHolder needs before it can load any image.
	 */
	private static class twitterViewHolder extends RecyclerView.ViewHolder {
		final TextView  twitterTitle;
		final ImageView twitterImageView;
		final CardView  twitterCardView;

		final Context mContext;

		twitterViewHolder(View parent, final Activity activity) {
			super(parent);
			// The holder's context supplies the application context for the image loader.
			mContext = parent.getContext();

			//Initialize image loader
			imageLoader = new ImageLoader(mContext.getApplicationContext());

			//Define views
			twitterTitle = (TextView) parent.findViewById(R.id.activity_feed_twitter);
			twitterImageView = (ImageView) parent.findViewById(R.id.twitter_content_image_view);
			twitterCardView = (CardView) parent.findViewById(R.id.twitter_cv);

			// The listener is set once per holder and reads the static Twitter object when tapped,
			// so it follows whatever the adapter holds at that moment.
			twitterCardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tweetID = twitterFeedObj.twitterId;
					String creatorScreenName = twitterFeedObj.twitterCreatorScreenName;
					// Builds the status link from the creator's screen name and the tweet ID and
					// hands it to any app that can view it.
					Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + creatorScreenName + "/status/" + tweetID));
					activity.startActivity(mIntent);
				}
			});
		}
	}

	private static class youtubeViewHolder extends RecyclerView.ViewHolder {
		final TextView  youtubeTitle;
		final ImageView youtubeCoverImage;
		final TextView  youtubeDescription;
		final CardView  youtubeCardView;

		final Context mContext;

		youtubeViewHolder(View parent, final Activity activity) {
			super(parent);
			mContext = parent.getContext();

			//Initialize image loader
			imageLoader = new ImageLoader(mContext.getApplicationContext());

			//Define views
			youtubeTitle = (TextView) parent.findViewById(R.id.activity_feed_youtube);
			youtubeCardView = (CardView) parent.findViewById(R.id.youtube_cv);
			youtubeDescription = (TextView) parent.findViewById(R.id.activity_feed_youtube_description);
			youtubeCoverImage = (ImageView) parent.findViewById(R.id.youtube_image);

			//Viewholder Click Listener
			youtubeCardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the watch URL from the video ID and opens it with ACTION_VIEW.
					String url = "http://www.youtube.com/watch?v=" + youtubeFeedObj.youtubeVideoId;
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
	}

	private static class instagramViewHolder extends RecyclerView.ViewHolder {
		final TextView  instagramCaption;
		final CardView  instagramCardView;
		final ImageView instagramImageView;

		final Context mContext;

		instagramViewHolder(View parent, final Activity activity) {
			super(parent);
			mContext = parent.getContext();

			//Initialize image loader
			imageLoader = new ImageLoader(mContext.getApplicationContext());

			//Define views
			instagramCaption = (TextView) parent.findViewById(R.id.activity_feed_instagram);
			instagramCardView = (CardView) parent.findViewById(R.id.instagram_cv);
			instagramImageView = (ImageView) parent.findViewById(R.id.instagram_image);

			//Viewholder Click Listener
			instagramCardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A link of "-1" means the post has no link, so the tap does nothing.
					if (!instagramObj.link.equals("-1")) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramObj.link)));
					}
				}
			});
		}
	}

	private static class agendaViewHolder extends RecyclerView.ViewHolder {
		final TextView  agendaTitle;
		final TextView  agendaStartTime;
		final TextView  agendaEndTime;
		final ImageView agendaImageView;
		final CardView  cardView;
		final ImageView imageViewStartTime;
		final ImageView imageViewEndTime;

		final Context mContext;

		/**
		 * Takes a FragmentActivity, not a plain Activity, because its click listener uses the
		 * support fragment manager.
		 */
		agendaViewHolder(View parent, final FragmentActivity activity) {
			super(parent);
			mContext = parent.getContext();

			//Initialize views to display information on
			agendaTitle = (TextView) parent.findViewById(R.id.agenda_title);
			agendaStartTime = (TextView) parent.findViewById(R.id.agenda_start_time);
			agendaEndTime = (TextView) parent.findViewById(R.id.agenda_end_time);
			agendaImageView = (ImageView) parent.findViewById(R.id.agenda_icon);
			cardView = (CardView) parent.findViewById(R.id.agenda_cv);
			imageViewStartTime = (ImageView) parent.findViewById(R.id.agenda_cv_start_time_image);
			imageViewEndTime = (ImageView) parent.findViewById(R.id.agenda_cv_end_time_image);

			//Viewholder Click Listener
			cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Get session ID and new fragment
					int adapterPosition = getAdapterPosition() - socialMediaType;
					// The adapter position minus the three social cards gives the index into the
					// shared session list.
					String sessionID = mSessionObjs.get(adapterPosition).sessionId;
					Fragment fragment = new SessionDetailFragment();

					//Open up session
					Bundle bundle = new Bundle();
					// The session ID goes under this key in the fragment's arguments bundle.
					bundle.putString("com.quaverix.event.selectedSessionId", sessionID);
					fragment.setArguments(bundle);
					FragmentManager fragmentManager = activity.getSupportFragmentManager();
					// Replaces the event detail container and adds the swap to the back stack, so
					// Back returns to the feed.
					fragmentManager.beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
				}
			});
		}
	}
}
