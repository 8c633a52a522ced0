/*
 * Lists an event's speakers as cards and opens a speaker's detail screen when a card is tapped.
 * The speaker list and event id are held in static fields, shared by all instances and read by the
 * click handler. Binding fills the name and photo, hides the position and company rows whose text
 * is the word "null", and tints two icons with the event theme color. A tap replaces the event
 * detail container with SpeakerDetailFragmentWithTab and puts the speaker id and event id in its
 * arguments.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoaderRound;

import java.util.List;

class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.SpeakerViewHolder> {
    private static List<LocalVariable.speakerObj> mSpeakerObj;
    /**
     * Passed unchanged to the detail screen on each tap. Like the list, it is overwritten whenever
     * another adapter is built.
     */
    private static String selectedEventId;

    SpeakerAdapter(List<LocalVariable.speakerObj> mSpeakerObj, String selectedEventId) {
        SpeakerAdapter.mSpeakerObj = mSpeakerObj;
        SpeakerAdapter.selectedEventId = selectedEventId;
    }

    static class SpeakerViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView speakerName;
        final TextView speakerPosition;
        final TextView speakerCompany;
        final ImageView speakerPhoto;
        final ImageLoaderRound imageLoader;

        final LinearLayout positionLayout;
        final LinearLayout companyLayout;
        final CardView cardView;

        final ImageView imageViewPosition;
        final ImageView imageViewDepartment;

        SpeakerViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // Each holder gets its own loader built on the application context.
            imageLoader = new ImageLoaderRound(mContext.getApplicationContext());

            speakerName = (TextView) itemView.findViewById(R.id.speaker_name);
            speakerPosition = (TextView) itemView.findViewById(R.id.speaker_position);
            speakerCompany = (TextView) itemView.findViewById(R.id.speaker_company);

            speakerPhoto = (ImageView) itemView.findViewById(R.id.speaker_photo);

            positionLayout = (LinearLayout) itemView.findViewById(R.id.speaker_list_position_layout);
            companyLayout = (LinearLayout) itemView.findViewById(R.id.speaker_list_company_layout);

            cardView = (CardView) itemView.findViewById(R.id.speaker_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAdapterPosition();
                    // The id comes from the shared static list, indexed by the holder's current
                    // adapter position.
                    long selectedSpeakerId = mSpeakerObj.get(position).speakerId;

                    Fragment fragment1 = new SpeakerDetailFragmentWithTab();
                    Bundle bundle = new Bundle();
                    // These keys must match the ones SpeakerDetailFragmentWithTab reads in
                    // onCreate.
                    bundle.putLong("com.quaverix.event.selectedSpeakerId", selectedSpeakerId);
                    // Adding to the back stack lets Back return to this list.
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    fragment1.setArguments(bundle);
                    ((AppCompatActivity) mContext).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment1)
                            .addToBackStack(null)
                            .commit();
                }
            });

            imageViewPosition = (ImageView) itemView.findViewById(R.id.speaker_cv_position_image);
            imageViewDepartment = (ImageView) itemView.findViewById(R.id.speaker_cv_department_image);
        }
    }

    @Override
    public int getItemCount() {
        return mSpeakerObj != null ? mSpeakerObj.size() : 0;
    }

    @Override
    public SpeakerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_cv, parent, false);
        return new SpeakerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SpeakerViewHolder holder, int position) {

        holder.speakerName.setText(mSpeakerObj.get(position).speakerName);

        // The field must be non-null, and the text "null" marks a missing value. VISIBLE is set
        // again in the other branch because recycled holders may still carry GONE from an earlier
        // speaker.
        if (mSpeakerObj.get(position).speakerPosition.equals("null")){
            holder.positionLayout.setVisibility(View.GONE);
        } else {
            holder.positionLayout.setVisibility(View.VISIBLE);
            // Html.fromHtml renders any markup in the text instead of showing the tags.
            holder.speakerPosition.setText(Html.fromHtml(mSpeakerObj.get(position).speakerPosition));
        }

        // Same rule as the position row: the text "null" hides the company row, and any other
        // value shows it as rendered HTML.
        if (mSpeakerObj.get(position).speakerCompany.equals("null")){
            holder.companyLayout.setVisibility(View.GONE);
        } else {
            holder.companyLayout.setVisibility(View.VISIBLE);
            holder.speakerCompany.setText(Html.fromHtml(mSpeakerObj.get(position).speakerCompany));
        }

        holder.imageLoader.DisplayImage(mSpeakerObj.get(position).speakerPhoto, holder.speakerPhoto, 100);

        // A theme color of "null" leaves the icons untinted. Any other value must be a string
        // Color.parseColor accepts, such as "#FF8800", or it throws IllegalArgumentException.
        if(!EventDetailActivity.themeColor.equals("null")){
            holder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    public void onViewAttachedToWindow(SpeakerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }
}
