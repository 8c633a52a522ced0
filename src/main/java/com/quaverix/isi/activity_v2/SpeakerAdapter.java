/*
 * Binds a list of speaker records into card rows of a RecyclerView and opens a tabbed detail
 * screen when a card is tapped. The list and the selected event id sit in static fields so the
 * static view holder's click listener can read them, and each new adapter replaces both for every
 * instance. onBindViewHolder fills name, position, organisation and photo, hides any row whose
 * value is the text "null", and tints two icons with the event's theme colour. A tap builds an
 * argument bundle from the tapped record and swaps a SpeakerDetailFragmentWithTab into the hosting
 * activity's container, adding the change to the back stack.
 */
package com.quaverix.isi.activity_v2;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoaderRound;

import java.util.List;

class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.SpeakerViewHolder> {
    /**
     * Static so the static holder class below can reach it; all adapter instances share one list,
     * the one given to the last constructor call.
     */
    private static List<LocalVariable_V2.speakerObj> mSpeakerObj;
    /**
     * Shared the same way as the list, and passed on under the key that
     * SpeakerDetailFragmentWithTab reads.
     */
    private static String selectedEventId;

    private LocalVariable_V2.eventMenuObj eventMenuObj;

    /**
     * Stores its arguments; the menu object is not read here but handed to each new holder for its
     * click handler.
     */
    SpeakerAdapter(List<LocalVariable_V2.speakerObj> tempMSpeakerObj, String tempSelectedEventId, LocalVariable_V2.eventMenuObj eventMenuObjTemp) {
        mSpeakerObj = tempMSpeakerObj;
        selectedEventId = tempSelectedEventId;
        eventMenuObj = eventMenuObjTemp;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        if(mSpeakerObj != null) {
            return mSpeakerObj.size();
        }else{
            return 0;
        }
    }

    @NonNull
    @Override
    public SpeakerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_cv, parent, false);
        return new SpeakerAdapter.SpeakerViewHolder(view, eventMenuObj);
    }

    @Override
    public void onBindViewHolder(@NonNull SpeakerViewHolder holder, final int position) {
        holder.speakerName.setText(mSpeakerObj.get(position).username);

        // A missing value arrives as the four-letter text "null", not a Java null, and hides the
        // whole row. Any other value is parsed as HTML, so markup such as <b> shows as formatting
        // rather than as literal tags.
        if(mSpeakerObj.get(position).profilePosition.equals("null")){
            holder.positionLayout.setVisibility(View.GONE);
        }else{
            holder.positionLayout.setVisibility(View.VISIBLE);
            holder.speakerPosition.setText(Html.fromHtml(mSpeakerObj.get(position).profilePosition));
        }

        if(mSpeakerObj.get(position).organisation.equals("null")){
            holder.companyLayout.setVisibility(View.GONE);
        }else{
            holder.companyLayout.setVisibility(View.VISIBLE);
            holder.speakerCompany.setText(Html.fromHtml(mSpeakerObj.get(position).organisation));
        }

        holder.imageLoader.DisplayImage(mSpeakerObj.get(position).profilePic, holder.speakerPhoto, 100);

        // The theme colour must be a string Color.parseColor accepts, such as "#1A2B3C", or it
        // throws. When it is "null", the app's base colour is used instead.
        if(!EventDetailActivity.themeColor.equals("null")) {
            holder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            holder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));

        }else {
            holder.imageViewDepartment.setColorFilter(ContextCompat.getColor(holder.mContext, R.color.base_color));
            holder.imageViewPosition.setColorFilter(ContextCompat.getColor(holder.mContext, R.color.base_color));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SpeakerAdapter.SpeakerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    static class SpeakerViewHolder extends RecyclerView.ViewHolder  {
        final TextView speakerName;
        final TextView speakerPosition;
        final TextView speakerCompany;
        final ImageView speakerPhoto;
        final LinearLayout positionLayout;
        final LinearLayout companyLayout;
        final Context mContext;
        final ImageLoaderRound imageLoader;
        final ImageView imageViewPosition;
        final ImageView imageViewDepartment;
        final CardView cardView;

        SpeakerViewHolder(View v, final LocalVariable_V2.eventMenuObj eventMenuObj) {
            super(v);
            // The context comes from the RecyclerView parent, and the click handler later casts it
            // to AppCompatActivity, so the list must be hosted in such an activity.
            mContext = v.getContext();
            imageLoader = new ImageLoaderRound(mContext.getApplicationContext());
            speakerName = v.findViewById(R.id.speaker_name);
            speakerPosition = v.findViewById(R.id.speaker_position);
            speakerCompany = v.findViewById(R.id.speaker_company);
            speakerPhoto = v.findViewById(R.id.speaker_photo);
            positionLayout = v.findViewById(R.id.speaker_list_position_layout);
            companyLayout = v.findViewById(R.id.speaker_list_company_layout);
            imageViewPosition = v.findViewById(R.id.speaker_cv_position_image);
            imageViewDepartment = v.findViewById(R.id.speaker_cv_department_image);
            cardView = v.findViewById(R.id.speaker_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION is returned while the item is being removed or the adapter is
                    // mid-update, so the tap is ignored rather than indexing the list.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Fragment fragment = new SpeakerDetailFragmentWithTab();
                    Bundle args = new Bundle();
                    // These keys must match the ones read in
                    // SpeakerDetailFragmentWithTab.onCreate.
                    args.putSerializable("object", mSpeakerObj.get(position));
                    args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    args.putSerializable("eventMenuObject", eventMenuObj);
                    fragment.setArguments(args);

                    AppCompatActivity activity = (AppCompatActivity) mContext;
                    // replace removes whatever fragment is in the container, and addToBackStack
                    // lets Back return to the list.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment, null).addToBackStack(null).commit();
                }
            });
        }
    }
}
