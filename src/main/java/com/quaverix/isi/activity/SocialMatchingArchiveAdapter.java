/*
 * Lists archived matching attendees as cards and lets the user either drop a card from the archive
 * or send that attendee an appointment request with a message. Rows read from a static list that
 * the click listeners change directly. After each removal they notify the fragment's static
 * adapter and show its empty-state text. Server calls go through static methods of
 * SocialMatchingArchiveFragment, and both actions first check network availability. Each view
 * holder also replaces the shared image loader that binding uses. Theme colour from
 * EventDetailActivity tints each row's icons, and rows animate in whenever they attach to the
 * window.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.ImageLoaderRound;
import com.quaverix.isi.view.AdapterAnimation;

import java.util.List;

class SocialMatchingArchiveAdapter extends RecyclerView.Adapter<SocialMatchingArchiveAdapter.MatchingArchiveAttendeesViewHolder> {

    /**
     * Static and holding the caller's list by reference, so removals below change that same list,
     * and a newly constructed adapter replaces it for all holders.
     */
    private static List<LocalVariable.MatchingArchiveAttendeeObj> mMatchingArchiveAttendeeObj;
    private static ImageLoaderRound imageLoader;

    SocialMatchingArchiveAdapter(List<LocalVariable.MatchingArchiveAttendeeObj> matchingArchiveAttendeeObjList) {
        mMatchingArchiveAttendeeObj = matchingArchiveAttendeeObjList;
    }

    static class MatchingArchiveAttendeesViewHolder extends RecyclerView.ViewHolder {

        final ImageView attendeePhoto;
        final ImageView imageViewPosition;
        final ImageView imageViewDepartment;
        final ImageView archiveIcon;
        final TextView attendeeFullName;
        final TextView attendeeCompany;
        final TextView attendeePosition;
        final CardView cardView;
        final Context mContext;

        MatchingArchiveAttendeesViewHolder(View itemView) {
            super(itemView);

            mContext = itemView.getContext();
            // Replaces the static loader on every holder creation, so onBindViewHolder uses the
            // loader built with the context of the most recently created holder; one always exists
            // before binding since creation precedes it.
            imageLoader = new ImageLoaderRound(mContext);
            attendeePhoto = itemView.findViewById(R.id.matching_archive_attendee_photo);
            attendeeFullName = itemView.findViewById(R.id.matching_archive_attendee_full_name);
            attendeeCompany = itemView.findViewById(R.id.matching_archive_attendee_company);
            attendeePosition = itemView.findViewById(R.id.matching_archive_attendee_position);
            cardView = itemView.findViewById(R.id.matching_archive_cv);
            imageViewDepartment = itemView.findViewById(R.id.matching_archived_department_image);
            imageViewPosition = itemView.findViewById(R.id.matching_archived_position_image);
            archiveIcon = itemView.findViewById(R.id.matching_archive_icon);

            archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without network this tap does nothing and shows no message, unlike the send
                    // button in the card dialog.
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        int mPos = getAdapterPosition();
                        // NO_POSITION comes back while the row is being removed or has not been
                        // laid out, so such a tap is dropped instead of indexing the list with -1.
                        if (mPos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The archive id is read here because the removal on the next line shifts
                        // later entries down one index.
                        SocialMatchingArchiveFragment.matchingDeleteArchive(mMatchingArchiveAttendeeObj.get(mPos).archiveId, mContext);
                        mMatchingArchiveAttendeeObj.remove(mPos);
                        // Notification goes through the fragment's static adapter reference, so
                        // that reference must be the adapter showing this same list or rows and
                        // data fall out of step.
                        SocialMatchingArchiveFragment.matchingArchiveAdapter.notifyItemRemoved(mPos);

                        // Shown once the last entry is removed; nothing in this class hides it
                        // again.
                        if (mMatchingArchiveAttendeeObj.size() == 0) {
                            SocialMatchingArchiveFragment.textViewEmptyMatchingArchive.setVisibility(View.VISIBLE);
                        }
                    }
                }

            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                    // Inflated without a parent because the dialog supplies its own container.
                    View promptView = layoutInflater.inflate(R.layout.popup_social_matching_create_appoiment_layout, null);
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                    alertDialogBuilder.setView(promptView);

                    final EditText questionData = promptView.findViewById(R.id.create_appoinment_edit_text);
                    ImageView imageLogo = promptView.findViewById(R.id.create_appoinment_company_logo);
                    TextView textView = promptView.findViewById(R.id.create_appointment_company_description);

                    textView.setMovementMethod(new ScrollingMovementMethod());

                    // The appointment layout is reused with its logo and description hidden,
                    // leaving only the message field.
                    imageLogo.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);

                    // setCancelable(false) blocks back press and outside taps, so the dialog
                    // closes only through SEND or Cancel.
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    if (LocalUtil.isNetworkAvailable(mContext)) {
                                        // Position is read when SEND is pressed, not when the card
                                        // was tapped, so it reflects any removals made while the
                                        // dialog was open.
                                        int mPos = getAdapterPosition();
                                        // Sends the row's attendee id and the typed text as-is,
                                        // which may be an empty string.
                                        SocialMatchingArchiveFragment.MatchingArchiveCreateAppointment(mMatchingArchiveAttendeeObj.get(mPos).attendeeId, questionData.getText().toString(), mContext);
                                    }else{
                                        Toast.makeText(mContext,mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    final AlertDialog alert = alertDialogBuilder.create();
                    alert.show();

                }
            });

        }
    }

    @NonNull
    @Override
    public MatchingArchiveAttendeesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.social_matching_archive_cv, viewGroup, false);
        return new MatchingArchiveAttendeesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MatchingArchiveAttendeesViewHolder holder, int position) {
        holder.attendeeFullName.setText(mMatchingArchiveAttendeeObj.get(position).attendeeFullName);
        holder.attendeeCompany.setText(mMatchingArchiveAttendeeObj.get(position).attendeeComapanyName);
        holder.attendeePosition.setText(mMatchingArchiveAttendeeObj.get(position).attendeePosition);
        // The loader used is the static one from the latest holder.
        imageLoader.DisplayImage(mMatchingArchiveAttendeeObj.get(position).attendeePhoto, holder.attendeePhoto, 100);

        // The colour is a string where the literal "null" means no theme; tint is only ever set,
        // never cleared, so a recycled row keeps a tint once applied.
        if(!(EventDetailActivity.themeColor.equals("null"))) {
            holder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.archiveIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));


        }

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return mMatchingArchiveAttendeeObj != null ? mMatchingArchiveAttendeeObj.size() : 0;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull MatchingArchiveAttendeesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on every attach, including rows scrolled back into view, so the entry animation
        // repeats while scrolling.
        AdapterAnimation.setAnimationIn(holder.cardView, holder.mContext);

    }
}
