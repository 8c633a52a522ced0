/*
 * Shows event sponsors as cards with a name, an HTML description and a logo. A card tap replaces
 * the event-detail container with a SponsorDetailFragment for that sponsor. The list and event id
 * live in static fields set by the constructor and read by the static holder's click listener. The
 * activity reaches that listener through the holder's constructor. Each card plays an entry
 * animation whenever it is attached to the window.
 */
package com.quaverix.isi.activity;

import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.view.AdapterAnimation;

import java.util.List;

class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.SponsorViewHolder> {

    /**
     * Static, so all SponsorAdapter instances share one list and one event id. Constructing
     * another adapter replaces what every existing holder's click reads.
     */
    private static List<LocalVariable.eventSponsorObj> mSponsorObj;
    static String selectedEventId;

    FragmentActivity activity;

    static class SponsorViewHolder extends RecyclerView.ViewHolder {
        final TextView sponsorName;
        final TextView sponsorDescription;
        final ImageLoader imageLoader;
        final ImageView sponsorLogo;
        final Context mContext;
        final CardView cardView;
        /**
         * The click listener captures the activity parameter, not the adapter field, because this
         * nested class is static.
         */
        SponsorViewHolder(View itemView,FragmentActivity activity) {
            super(itemView );
            mContext = itemView.getContext();
            // Each holder builds its own ImageLoader from the application context.
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            sponsorName = (TextView)itemView.findViewById(R.id.sponsor_name);
            sponsorDescription= (TextView)itemView.findViewById(R.id.sponsor_description);
            sponsorLogo = (ImageView)itemView.findViewById(R.id.sponsor_logo);
            cardView = (CardView)itemView.findViewById(R.id.sponsor_cv);
            cardView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // The position is read at tap time because the listener is attached once per
                    // holder, and holders are reused for other rows.
                    int position = getAdapterPosition();
                    String selectedSponsorId = mSponsorObj.get(position).id;
                    Fragment fragment = new SponsorDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("com.quaverix.event.selectedSponsorId",selectedSponsorId);
                    args.putString("com.quaverix.event.selectedEventId",selectedEventId);
                    fragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                            .beginTransaction().replace(R.id.event_detail_fragment_container, fragment);
                    // Added to the back stack, so back returns to the sponsor list.
                    fragmentTransaction.addToBackStack(null).commit();
                }
            });


        }
    }

    SponsorAdapter(List<LocalVariable.eventSponsorObj> mSponsorObj,String selectedEventId,FragmentActivity activity){
        this.mSponsorObj = mSponsorObj;
        this.selectedEventId = selectedEventId;
        this.activity = activity;
    }



    @Override
    public int getItemCount() {
        return mSponsorObj != null ? mSponsorObj.size() : 0;
    }

    @Override
    public SponsorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.sponsor_cv, viewGroup, false);
        SponsorViewHolder sponsorViewHolder = new SponsorViewHolder(v,activity);
        return sponsorViewHolder;
    }

    @Override
    public void onBindViewHolder(SponsorViewHolder sponsorViewHolder, int i) {
        sponsorViewHolder.sponsorName.setText(mSponsorObj.get(i).name);

        // The description is parsed as HTML, so tags in it render as formatting rather than as
        // text.
        sponsorViewHolder.sponsorDescription.setText(Html.fromHtml(mSponsorObj.get(i).description));
        // The holder's own loader and context are used, and the logo URL comes straight from the
        // list item.
        sponsorViewHolder.imageLoader.DisplayImage(mSponsorObj.get(i).logo,sponsorViewHolder.sponsorLogo,100,sponsorViewHolder.mContext);


    }

    @Override
    public void onViewAttachedToWindow(SponsorViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Runs on every attach, so cards scrolled back into view animate again.
        AdapterAnimation.setAnimationIn(holder.cardView,holder.mContext);
    }
}
