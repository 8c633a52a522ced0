/*
 * Shows one speaker's name, position, organisation, photo and HTML bio, and lets the user mark the
 * speaker as a favourite. onCreate pulls the speaker, event id and menu object from the arguments
 * that SpeakerDetailFragmentWithTabAdapter supplies, and onCreateView finds the views and then
 * calls setupUI to fill them. The favourite state is read once from a local database through
 * getFav and kept in isFav. Each tap on the heart icon writes the change through setFav before it
 * flips the flag and the icon, so the flag follows the stored row.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.storage_v2.FavouriteDBAdapter_v2;
import com.quaverix.isi.util.ImageLoader;

public class SpeakerDetailFragment extends Fragment {
    LocalVariable_V2.speakerObj speakerObj;
    TextView textViewName, textViewPosition, textViewOrganisation;
    ImageView imageView, imageViewPosition, imageViewCompany, imageViewBio, imageViewFav;
    WebView webView;
    Context mContext;
    ImageLoader imageLoader;
    View rootView;
    String eventId;
    CardView cardViewBio;
    boolean isFav;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This uses the application context; if the fragment is not yet attached, mContext stays
        // null and the image loader is built with null.
        if(getActivity() != null) {
            mContext = getActivity().getApplicationContext();
        }
        // Arguments must be set before onCreate runs, or this dereference throws.
        speakerObj = (LocalVariable_V2.speakerObj) getArguments().getSerializable("object");
        // Read under "eventId", the key this page's adapter writes, not the longer key used by the
        // sessions page.
        eventId = getArguments().getString("eventId");

        eventMenuObj = (LocalVariable_V2.eventMenuObj) getArguments().getSerializable("eventMenuObject");

        imageLoader = new ImageLoader(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.speaker_detail_fragment_v2, container, false);
        textViewName = rootView.findViewById(R.id.speaker_detail_main_name_tv);
        textViewPosition = rootView.findViewById(R.id.speaker_detail_main_position_tv);
        textViewOrganisation = rootView.findViewById(R.id.speaker_detail_main_company_tv);
        imageView = rootView.findViewById(R.id.speaker_detail_photo);
        webView = rootView.findViewById(R.id.web_view_sponsor_detail);
        imageViewPosition = rootView.findViewById(R.id.speaker_detail_position_image);
        imageViewCompany = rootView.findViewById(R.id.speaker_detail_company_image);
        imageViewBio = rootView.findViewById(R.id.speaker_detail_bio_image);
        imageViewFav = rootView.findViewById(R.id.speaker_detail_favourite_icon);
        cardViewBio = rootView.findViewById(R.id.speaker_detail_bio_cv);

        setupUI();
        return rootView;
    }

    private void setupUI() {
        textViewName.setText(speakerObj.username);
        // Unlike the list rows, these values are set as plain text, so any HTML markup shows
        // literally.
        if (!speakerObj.profilePosition.equals("null")) {
            textViewPosition.setText(speakerObj.profilePosition);
            textViewPosition.setVisibility(View.VISIBLE);
        }else{
            textViewPosition.setVisibility(View.GONE);
        }

        if (!speakerObj.organisation.equals("null")) {
            textViewOrganisation.setText(speakerObj.organisation);
            textViewOrganisation.setVisibility(View.VISIBLE);
        }else{
            textViewOrganisation.setVisibility(View.GONE);
        }

        // The detail page always uses the base colour here, not the event theme colour used in the
        // list.
        imageViewPosition.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
        imageViewCompany.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
        imageViewBio.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));

        //Favourite
        isFav = getFav(speakerObj.id);
        if (isFav) {
            imageViewFav.setImageResource(R.drawable.favourite_added);
        } else {
            imageViewFav.setImageResource(R.drawable.favourite_removed);
        }

        imageViewFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is written first, then the flag and the icon, so the next tap
                // always acts on the new state.
                if (isFav) {
                    setFav(false, speakerObj.id, eventId);
                    isFav = false;
                    imageViewFav.setImageResource(R.drawable.favourite_removed);
                } else {
                    setFav(true, speakerObj.id, eventId);
                    isFav = true;
                    imageViewFav.setImageResource(R.drawable.favourite_added);
                }
            }
        });
        imageLoader.DisplayImage(speakerObj.profilePic, imageView, 512, mContext);

        // A "null" bio hides the whole card. Otherwise the HTML is rendered as UTF-8, with "#" and
        // "%" in it kept as text.
        if (speakerObj.profileDescription.equals("null")) {
            cardViewBio.setVisibility(View.GONE);
        } else {
            this.webView.loadDataWithBaseURL(null, speakerObj.profileDescription, "text/html", "utf-8", null);
        }
    }

    /**
     * Opens a fresh database adapter on each call and closes both the cursor and the adapter
     * before returning. moveToFirst is true when at least one row matches, so any stored row
     * counts as a favourite.
     */
    private boolean getFav(String tempItemId) {
        FavouriteDBAdapter_v2 favouriteDBAdapter_v2 = new FavouriteDBAdapter_v2(mContext);
        favouriteDBAdapter_v2.open();
        Cursor tempCursor = favouriteDBAdapter_v2.getSpeakerFavRowBySpeakerId(tempItemId);
        boolean result = tempCursor.moveToFirst();
        tempCursor.close();
        favouriteDBAdapter_v2.close();
        return result;
    }

    /**
     * Adding stores the speaker with both the event id and the menu entry's id, while removing
     * goes by speaker id alone. Each call opens and closes its own database adapter.
     */
    private void setFav(boolean fav, String itemId, String eventId) {
        FavouriteDBAdapter_v2 favouriteDBAdapter_v2 = new FavouriteDBAdapter_v2(mContext);
        favouriteDBAdapter_v2.open();
        if (fav) {
            favouriteDBAdapter_v2.insertSpeakerFavRow(itemId, eventId, eventMenuObj.id);
            Log.e("", "");
        } else favouriteDBAdapter_v2.deleteSpeakerFavRowBySpeakerId(itemId);
        favouriteDBAdapter_v2.close();
    }
}
