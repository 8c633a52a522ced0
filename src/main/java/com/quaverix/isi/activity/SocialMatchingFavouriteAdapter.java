/*
 * Shows a list of favourite attendees as cards in a RecyclerView, filling each row with the
 * attendee's name, company, position and round photo, and tinting its icons with the event theme
 * colour. Tapping a row's favourite icon asks the fragment to delete that favourite, removes the
 * entry from the shared list, and shows the fragment's empty-state text once nothing is left.
 * Tapping the card opens a dialog whose Send button passes the attendee id and the typed text to
 * the fragment. The list and the image loader are static, so every adapter and view holder works
 * on the same objects.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.ImageLoaderRound;
import com.quaverix.isi.view.AdapterAnimation;

import java.util.List;

class SocialMatchingFavouriteAdapter extends RecyclerView.Adapter<SocialMatchingFavouriteAdapter.MatchingFavouriteAttendeesViewHolder>
{
	/**
	 * Static, so the latest constructor call replaces it for all instances; the icon handler
	 * removes entries from this same object, so the caller's list shrinks too.
	 */
	private static List<LocalVariable.MatchingFavouriteAttendeeObj> mMatchingFavouriteAttendeeObj;

	/**
	 * Stored on each favourite icon under TAG_SOCIAL_MATCHING_FAVOURITE to mark the row as already
	 * favourited.
	 */
	private static final String addedItem = "true";

	/**
	 * Returns 0 while no list has been supplied.
	 */
	public int getItemCount()
	{
		if (mMatchingFavouriteAttendeeObj != null)
		{
			return mMatchingFavouriteAttendeeObj.size();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Recreated by every view holder constructor with that holder's context; binding uses
	 * whichever loader was made last, which always exists because onCreateViewHolder runs before
	 * any bind.
	 */
	private static ImageLoaderRound imageLoader;

	SocialMatchingFavouriteAdapter(List<LocalVariable.MatchingFavouriteAttendeeObj> mMatchingFavouriteAttendeeObj)
	{
		this.mMatchingFavouriteAttendeeObj = mMatchingFavouriteAttendeeObj;
	}

	/**
	 * Finds the row views and attaches click handlers once per holder; the handlers read
	 * getAdapterPosition at click time, so they follow the row after recycling or after earlier
	 * rows are removed.
	 */
	static class MatchingFavouriteAttendeesViewHolder extends RecyclerView.ViewHolder
	{
		final ImageView attendeePhoto;
		final TextView attendeeFullName;
		final TextView attendeeCompany;
		final TextView attendeePosition;
		final CardView cardView;
		final Context mContext;
		final ImageView imageViewDepartment;
		final ImageView imageViewPosition;
		final ImageView favouriveIcon;


		MatchingFavouriteAttendeesViewHolder(View itemView)
		{
			super(itemView);
			mContext = itemView.getContext();
			imageLoader = new ImageLoaderRound(mContext);

			attendeePhoto = (ImageView) itemView.findViewById(R.id.matching_favourite_attendee_photo);
			attendeeFullName = (TextView) itemView.findViewById(R.id.matching_favourite_attendee_full_name);
			attendeeCompany = (TextView) itemView.findViewById(R.id.matching_favourite_attendee_company);
			attendeePosition = (TextView) itemView.findViewById(R.id.matching_favourite_attendee_position);
			cardView = (CardView) itemView.findViewById(R.id.matching_favourite_cv);

			imageViewDepartment = (ImageView) itemView.findViewById(R.id.matching_favorite_department_image);
			imageViewPosition = (ImageView) itemView.findViewById(R.id.matching_favorite_position_image);

			favouriveIcon = (ImageView) itemView.findViewById(R.id.matching_favourite_icon);

			favouriveIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Without a network the tap does nothing and shows no message, unlike the Send
					// button.
					if (LocalUtil.isNetworkAvailable(mContext))
					{

						final int position = getAdapterPosition();
						// item already being removed
						if (position == RecyclerView.NO_POSITION)
						{
							return;
						}
						// The id must be read before the remove below, because afterwards this
						// index holds the next attendee.
						SocialMatchingFavouriteFragment.matchingDeleteFavourite(mMatchingFavouriteAttendeeObj.get(position).attendeeId, mContext);
						mMatchingFavouriteAttendeeObj.remove(position);
						// Reported through the fragment's static adapter so the row animates out
						// and later rows move up by one position.
						SocialMatchingFavouriteFragment.matchingFavouriteAdapter.notifyItemRemoved(position);

						// Removing the last favourite leaves the list empty, so the fragment's
						// empty-state text is shown.
						if (mMatchingFavouriteAttendeeObj.size() == 0)
						{
							SocialMatchingFavouriteFragment.textViewEmptySocialMatchingFavourite.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			cardView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{


					LayoutInflater li = LayoutInflater.from(mContext);
					// Inflated with no parent because the dialog supplies its own container.
					final View promptsView = li.inflate(R.layout.popup_social_matching_create_appoiment_layout, null);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

					alertDialogBuilder.setView(promptsView);

					final EditText questionData = (EditText) promptsView
							.findViewById(R.id.create_appoinment_edit_text);

					ImageView imageViewCompanyLogo = (ImageView) promptsView.findViewById(R.id.create_appoinment_company_logo);
					TextView textViewContent = (TextView) promptsView.findViewById(R.id.create_appointment_company_description);


					textViewContent.setMovementMethod(new ScrollingMovementMethod());



					// Logo and description are hidden, so the dialog shows only the text field and
					// the buttons.
					imageViewCompanyLogo.setVisibility(View.GONE);
					textViewContent.setVisibility(View.GONE);

					// Not cancelable, so a back press or an outside tap does not close it; only
					// SEND or Cancel does.
					alertDialogBuilder
							.setCancelable(false)
							.setPositiveButton("SEND", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{


									if (LocalUtil.isNetworkAvailable(mContext))
									{
										// The position is read when SEND is pressed, not when the
										// dialog opened.
										final int position = getAdapterPosition();

										SocialMatchingFavouriteFragment.MatchingFavouriteCreateAppointment(mMatchingFavouriteAttendeeObj.get(position).attendeeId,
												questionData.getText().toString(),
												mContext);
									}

									else
									{
										Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
									}

								}
							})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();



				}
			});
		}
	}

	@Override
	public MatchingFavouriteAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		// attachToRoot is false because the RecyclerView attaches rows itself.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_favourite_cv, viewGroup, false);
		MatchingFavouriteAttendeesViewHolder pvh = new MatchingFavouriteAttendeesViewHolder(v);
		return pvh;
	}

	@Override
	public void onBindViewHolder(MatchingFavouriteAttendeesViewHolder personViewHolder, int i)
	{
		personViewHolder.attendeeFullName.setText(mMatchingFavouriteAttendeeObj.get(i).attendeeFullName);
		personViewHolder.attendeeCompany.setText(mMatchingFavouriteAttendeeObj.get(i).attendeeComapanyName);
		personViewHolder.attendeePosition.setText(mMatchingFavouriteAttendeeObj.get(i).attendeePosition);
		imageLoader.DisplayImage(mMatchingFavouriteAttendeeObj.get(i).attendeePhoto, personViewHolder.attendeePhoto, 100);
		personViewHolder.favouriveIcon.setTag(R.id.TAG_SOCIAL_MATCHING_FAVOURITE, addedItem);


		// The string "null" means no theme colour; any other value, for example "#3F51B5", is
		// parsed and used to tint the position, department and favourite icons.
		if (!EventDetailActivity.themeColor.equals("null"))
		{
			personViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
			personViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
			personViewHolder.favouriveIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onViewAttachedToWindow(MatchingFavouriteAttendeesViewHolder holder)
	{
		super.onViewAttachedToWindow(holder);
		// Runs each time the row comes on screen, so rows scrolled back into view animate in
		// again.
		AdapterAnimation.setAnimationIn(holder.cardView, holder.mContext);
	}
}
