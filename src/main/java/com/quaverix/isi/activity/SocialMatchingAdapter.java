/*
 * Shows social-matching attendees as a scrollable list of cards. Each card has a name, an optional
 * company, position and badge, a photo or initials avatar, and favourite and archive toggles. Rows
 * live in a static list that the view holders read directly, so binding, click handlers and the
 * list-update helpers all work on the same shared list. Favourite and archive taps update the card
 * and the list, then call static SocialMatchingFragment methods; without a network they only show
 * a toast. Tapping a card opens a detail dialog whose send bar requests an appointment, and
 * animateTo reconciles the rows with a new list.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.ImageLoaderRound;
import com.quaverix.isi.view.AdapterAnimation;

import java.util.ArrayList;
import java.util.List;

class SocialMatchingAdapter extends RecyclerView.Adapter<SocialMatchingAdapter.SocialMatchAttendeesViewHolder> {

    private final static String addedItem = "true";
    private final static String removedItem = "false";
    /**
     * Static, so every adapter instance and the static holder class share it; constructing a new
     * adapter replaces the list that existing holders and their click handlers read.
     */
    private static List<LocalVariable.SocialMatchingAttendeesObj> mSocialMatchingAttendeeObj;

    /**
     * Static and reassigned in every view holder constructor, so binding uses the loader built
     * with the most recently created holder's context. Binding depends on a holder having been
     * created first, which RecyclerView does through onCreateViewHolder.
     */
    private static ImageLoaderRound imageLoaderRound;

    SocialMatchingAdapter(List<LocalVariable.SocialMatchingAttendeesObj> cards) {

        // Copies the given list, so the removals, insertions and moves done here do not alter the
        // caller's list, and later changes to the caller's list do not reach the adapter.
        mSocialMatchingAttendeeObj = new ArrayList<>(cards);
    }

    @Override
    public int getItemCount() {
        return mSocialMatchingAttendeeObj != null ? mSocialMatchingAttendeeObj.size():0;
    }

    @Override
    public SocialMatchAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with attachToRoot false so the parent's layout params apply while RecyclerView
        // itself adds the view to the parent.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_cv, viewGroup, false);
        return new SocialMatchAttendeesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SocialMatchAttendeesViewHolder personViewHolder, final int i) {
        personViewHolder.attendeeFullName.setText(mSocialMatchingAttendeeObj.get(i).attendeeFullName);

        // Fields use the literal text "null" to mean absent. Each optional row is hidden with
        // GONE, so it takes no space, or shown with VISIBLE. Both states are set on every bind
        // because recycled holders keep the visibility left by a previous attendee.
        if (mSocialMatchingAttendeeObj.get(i).attendeeCompanyName.equals("null")){
            personViewHolder.linearLayoutCompany.setVisibility(View.GONE);
        } else {
            personViewHolder.linearLayoutCompany.setVisibility(View.VISIBLE);
            personViewHolder.attendeeCompany.setText(mSocialMatchingAttendeeObj.get(i).attendeeCompanyName);

        }

        if (mSocialMatchingAttendeeObj.get(i).attendeePosition.equals("null")){
            personViewHolder.linearLayoutPosition.setVisibility(View.GONE);
        } else {
            personViewHolder.linearLayoutPosition.setVisibility(View.VISIBLE);
            personViewHolder.attendeePosition.setText(mSocialMatchingAttendeeObj.get(i).attendeePosition);
        }

        // Without a photo URL, builds a round grey avatar from initials: the first character of
        // the trimmed first name, then that of the trimmed last name. So " Ana " and "Lopez" give
        // "AL", and a blank part adds no letter.
        if (mSocialMatchingAttendeeObj.get(i).attendeePhoto.equals("null")) {

            String firstName = mSocialMatchingAttendeeObj.get(i).attendeeFirstName.trim();
            String lastName = mSocialMatchingAttendeeObj.get(i).attendeeLastName.trim();
            String textName = "";

            if (firstName.length() > 0) {
                textName = firstName.substring(0, 1);
            }
            if (lastName.length() > 0) {
                textName = textName + lastName.substring(0, 1);
            }

            TextDrawable textDrawable = TextDrawable.builder()
                    .buildRound(textName, ContextCompat.getColor(personViewHolder.mContext, R.color.grey));
            personViewHolder.attendeePhoto.setImageDrawable(textDrawable);

        } else {
            imageLoaderRound.DisplayImage(mSocialMatchingAttendeeObj.get(i).attendeePhoto, personViewHolder.attendeePhoto, 100);
        }


        // The tag stores the favourite state as the string "true" or "false" so the click handler
        // can choose favourite or unfavourite without the model. It is rewritten on every bind
        // because a recycled holder keeps the previous row's tag.
        if (mSocialMatchingAttendeeObj.get(i).attendeeFravorited.equals("true")) {
            personViewHolder.favouriveIcon.setImageDrawable(ContextCompat.getDrawable(personViewHolder.mContext, R.drawable.appointment_rating_filled));
            personViewHolder.favouriveIcon.setTag(R.id.TAG_SOCIAL_MATCHING_FAVOURITE, "true");
        } else {
            personViewHolder.favouriveIcon.setImageDrawable(ContextCompat.getDrawable(personViewHolder.mContext, R.drawable.appointment_rating));
            personViewHolder.favouriveIcon.setTag(R.id.TAG_SOCIAL_MATCHING_FAVOURITE, "false");
        }

        // Same icon and tag scheme for the archived flag; the archive click handler does not read
        // this tag and removes the row outright.
        if (mSocialMatchingAttendeeObj.get(i).attendeeArchived.equals("true")) {
            personViewHolder.archiveIcon.setImageDrawable(ContextCompat.getDrawable(personViewHolder.mContext, R.drawable.archive_filled));
            personViewHolder.archiveIcon.setTag(R.id.TAG_SOCIAL_MATCHING_ARCHIVE, "true");
        } else {
            personViewHolder.archiveIcon.setImageDrawable(ContextCompat.getDrawable(personViewHolder.mContext, R.drawable.archive));
            personViewHolder.archiveIcon.setTag(R.id.TAG_SOCIAL_MATCHING_ARCHIVE, "false");
        }

        //to apply the theme color
        if (!EventDetailActivity.themeColor.equals("null")) {
            // Tints the four icons when the theme colour is not the text "null". Color.parseColor
            // throws IllegalArgumentException for a string it cannot parse as a colour.
            personViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personViewHolder.favouriveIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personViewHolder.archiveIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        // With no badge, the name gets a 10dp bottom margin, converted to pixels for the screen
        // density (20 px at density 2.0); with a badge the margin is zero. The new WRAP_CONTENT
        // params replace whatever params the name had on every bind.
        if (mSocialMatchingAttendeeObj.get(i).badgeName.equals("null")){
            personViewHolder.attendeeBadge.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, personViewHolder.mContext.getResources().getDisplayMetrics()));
            personViewHolder.attendeeFullName.setLayoutParams(params);
        } else {
            personViewHolder.attendeeBadge.setVisibility(View.VISIBLE);
            personViewHolder.attendeeBadge.setText(mSocialMatchingAttendeeObj.get(i).badgeName);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            personViewHolder.attendeeFullName.setLayoutParams(params);
        }
    }

    @Override
    public void onViewAttachedToWindow(SocialMatchAttendeesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs the card's entry animation each time a holder's view is attached, including when a
        // recycled card scrolls back into view.
        AdapterAnimation.setAnimationIn(holder.cardView, holder.mContext);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Holds one card's views and installs its click handlers once, at creation. The handlers find
     * their row through getAdapterPosition at click time because the same holder is reused for
     * different rows.
     */
    static class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder {
        final TextView attendeeFullName;
        final TextView attendeeCompany;
        final TextView attendeePosition;
        final TextView attendeeBadge;
        final LinearLayout linearLayoutCompany;
        final LinearLayout linearLayoutPosition;
        final ImageView attendeePhoto;
        final ImageView favouriveIcon;
        final ImageView imageViewDepartment;
        final ImageView imageViewPosition;
        final ImageView archiveIcon;

        final Context mContext;
        final CardView cardView;

        SocialMatchAttendeesViewHolder(View v) {
            super(v);
            mContext = v.getContext();
            imageLoaderRound = new ImageLoaderRound(mContext);
            attendeePhoto = (ImageView) v.findViewById(R.id.social_matching_attendee_photo);
            attendeeFullName = (TextView) v.findViewById(R.id.social_matching_attendee_full_name);
            attendeeCompany = (TextView) v.findViewById(R.id.social_matching_attendee_comapny);
            attendeePosition = (TextView) v.findViewById(R.id.social_matching_attendee_position);
            cardView = (CardView) v.findViewById(R.id.social_matching_cv);
            favouriveIcon = (ImageView) v.findViewById(R.id.social_matching_favourite_icon);
            archiveIcon = (ImageView) v.findViewById(R.id.social_matching_archive_icon);
            imageViewDepartment = (ImageView) v.findViewById(R.id.matching_main_department_image);
            imageViewPosition = (ImageView) v.findViewById(R.id.matching_main_position_image);
            attendeeBadge = (TextView) v.findViewById(R.id.social_matching_attendee_badge);
            linearLayoutCompany = (LinearLayout) v.findViewById(R.id.social_matching_company_layout);
            linearLayoutPosition = (LinearLayout) v.findViewById(R.id.social_matching_list_position_layout);

            favouriveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION comes back when the row has been removed or the adapter is
                    // mid-update; the tap is then ignored instead of indexing the list with -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    // Reads the state from the tag set during binding. Icon, tag and model flag
                    // are flipped before the fragment call so the card changes at once. Writing
                    // the model keeps the state right when the row is rebound after scrolling.
                    if (favouriveIcon.getTag(R.id.TAG_SOCIAL_MATCHING_FAVOURITE).equals("true")) {

                        //do unfavouriveit api
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            favouriveIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.appointment_rating));
                            favouriveIcon.setTag(R.id.TAG_SOCIAL_MATCHING_FAVOURITE, "false");
                            mSocialMatchingAttendeeObj.get(position).attendeeFravorited = "false";
                            SocialMatchingFragment.removeSocialMatchingFavourite(mSocialMatchingAttendeeObj.get(position).attendeeId, mContext);
                        } else {
                            // Offline taps change nothing on the card or in the list; only the
                            // toast appears.
                            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        //do favouriveit api
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            favouriveIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.appointment_rating_filled));
                            favouriveIcon.setTag(R.id.TAG_SOCIAL_MATCHING_FAVOURITE, "true");
                            mSocialMatchingAttendeeObj.get(position).attendeeFravorited = "true";
                            SocialMatchingFragment.addSocialMatchingFavourite(mSocialMatchingAttendeeObj.get(position).attendeeId, mContext);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the favourite handler, the network check here comes before the
                    // position lookup.
                    if (LocalUtil.isNetworkAvailable(mContext)) {

                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        // Reports the archive, drops the row from the shared list and notifies the
                        // adapter held in SocialMatchingFragment.matchingAdapter. The notification
                        // uses the same index as the removal so RecyclerView's item count stays in
                        // step with the list.
                        SocialMatchingFragment.AddSocialMatchingArchive(mSocialMatchingAttendeeObj.get(position).attendeeId, mContext);
                        mSocialMatchingAttendeeObj.remove(position);
                        SocialMatchingFragment.matchingAdapter.notifyItemRemoved(position);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Captures the attendee at tap time; the dialog fields below are filled once
                    // from this object.
                    final LocalVariable.SocialMatchingAttendeesObj socialMatchingAttendeesObj = mSocialMatchingAttendeeObj.get(getAdapterPosition());
                    //invoke the attendee info popup
                    View popUpView = LayoutInflater.from(mContext).inflate(R.layout.pop_social_matching_attendee_detail_old, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(popUpView);

                    final TextView attendeeName = (TextView) popUpView.findViewById(R.id.attendee_name_text_view);
                    final TextView position = (TextView) popUpView.findViewById(R.id.attendee_position_text_view);
                    final TextView company = (TextView) popUpView.findViewById(R.id.attendee_company_text_view);
                    final TextView email = (TextView) popUpView.findViewById(R.id.attendee_email_text_view);
                    final ImageView attendeePhoto = (ImageView) popUpView.findViewById(R.id.attendee_photo_image_view);
                    final ImageLoaderRound attendeeImageLoader = new ImageLoaderRound(mContext);
                    final LinearLayout sendLayout = (LinearLayout) popUpView.findViewById(R.id.pop_social_matching_send_layout);
                    final TextView attendeeBadge = (TextView) popUpView.findViewById(R.id.attendee_badge_text_view);

                    attendeeName.setText(socialMatchingAttendeesObj.attendeeFullName);

                    // Same "null" handling as in binding, applied to the dialog's company,
                    // position and email lines; the email appears only here, not on the card.
                    if (socialMatchingAttendeesObj.attendeeCompanyName.equals("null")){
                        company.setVisibility(View.GONE);
                    } else {
                        company.setVisibility(View.VISIBLE);
                        company.setText(socialMatchingAttendeesObj.attendeeCompanyName);
                    }


                    if (socialMatchingAttendeesObj.attendeePosition.equals("null")){
                        position.setVisibility(View.GONE);
                    } else {
                        position.setVisibility(View.VISIBLE);
                        position.setText(socialMatchingAttendeesObj.attendeePosition);
                    }


                    if (socialMatchingAttendeesObj.attendeeEmail.equals("null")){
                        email.setVisibility(View.GONE);
                    } else {
                        email.setVisibility(View.VISIBLE);
                        email.setText(socialMatchingAttendeesObj.attendeeEmail);
                    }


                    // Same initials fallback as the card; a photo URL is loaded through a loader
                    // created just for this dialog.
                    if (socialMatchingAttendeesObj.attendeePhoto.equals("null")) {

                        String firstName = socialMatchingAttendeesObj.attendeeFirstName.trim();
                        String lastName = socialMatchingAttendeesObj.attendeeLastName.trim();
                        String textName = "";

                        if (firstName.length() > 0) {
                            textName = firstName.substring(0, 1);
                        }
                        if (lastName.length() > 0) {
                            textName = textName + lastName.substring(0, 1);
                        }

                        TextDrawable textDrawable = TextDrawable.builder()
                                .buildRound(textName, ContextCompat.getColor(mContext, R.color.grey));
                        attendeePhoto.setImageDrawable(textDrawable);

                    } else {
                        attendeeImageLoader.DisplayImage(socialMatchingAttendeesObj.attendeePhoto, attendeePhoto, 512);
                    }

                    // The send bar takes the theme colour when one is set and forest_green
                    // otherwise.
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));

                    } else {
                        sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    }

                    // Mirrors the card's badge rule, but the margin goes on the email line, which
                    // spans the full width with MATCH_PARENT.
                    if (socialMatchingAttendeesObj.badgeName.equals("null")){
                        attendeeBadge.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()));
                        email.setLayoutParams(params);

                    } else {
                        attendeeBadge.setVisibility(View.VISIBLE);
                        attendeeBadge.setText(socialMatchingAttendeesObj.badgeName);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, 0);
                        email.setLayoutParams(params);
                    }


                    builder.setCancelable(true);
                    // The dialog is created before the send listener is attached because that
                    // listener dismisses this exact instance.
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    sendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (LocalUtil.isNetworkAvailable(mContext)) {
                                // Looks up the attendee by the holder's position at the moment of
                                // the send tap. When offline the dialog stays open, so the user
                                // can tap again.
                                int position = getAdapterPosition();
                                if (position == RecyclerView.NO_POSITION) return;
                                //Send Appointment
                                SocialMatchingFragment.SocialMatchingCreateAppointment(mSocialMatchingAttendeeObj.get(position).attendeeId, "", mContext);
                                alertDialog.dismiss();
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Removes and notifies at the same index so RecyclerView animates the row out; returns the
     * removed attendee.
     */
    private LocalVariable.SocialMatchingAttendeesObj removeItem(int position) {
        final LocalVariable.SocialMatchingAttendeesObj objects = mSocialMatchingAttendeeObj.remove(position);
        notifyItemRemoved(position);
        return objects;
    }

    /**
     * The index refers to the list before insertion, which is the index notifyItemInserted
     * expects.
     */
    private void addItem(int position, LocalVariable.SocialMatchingAttendeesObj model) {
        mSocialMatchingAttendeeObj.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * The model is removed first, so toPosition is an index in the shortened list, which matches
     * the meaning notifyItemMoved gives a single move.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.remove(fromPosition);
        mSocialMatchingAttendeeObj.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Order matters: after removals, every remaining row is in the new list; additions put each
     * missing row at its new index; moves then fix the order. Example: current [A, B, C], new [B,
     * D, A]. C is removed, giving [A, B]; D is inserted at 1, giving [A, D, B]. Moves from the end
     * take A 0→2, giving [D, B, A], then D 0→1, giving [B, D, A]. Matching uses the element type's
     * equals through contains and indexOf.
     */
    public void animateTo(List<LocalVariable.SocialMatchingAttendeesObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.SocialMatchingAttendeesObj> newModels) {
        // Walks backwards so that removing index i leaves the indices of the rows not yet visited,
        // all below i, unchanged.
        for (int i = mSocialMatchingAttendeeObj.size() - 1; i >= 0; i--) {
            final LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.SocialMatchingAttendeesObj> newModels) {
        // Inserting at index i relies on the removal pass having run. Rows before i may still be
        // out of order; the move pass corrects that.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.SocialMatchingAttendeesObj model = newModels.get(i);
            if (!mSocialMatchingAttendeeObj.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.SocialMatchingAttendeesObj> newModels) {
        // Fills positions from the end. With distinct rows, each later move takes and inserts a
        // row below the positions already filled, so those positions stay correct. A row missing
        // from the list gives -1 and is skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.SocialMatchingAttendeesObj model = newModels.get(toPosition);
            final int fromPosition = mSocialMatchingAttendeeObj.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
