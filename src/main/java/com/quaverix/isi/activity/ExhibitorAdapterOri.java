/*
 * Shows a flat list of exhibitor cards, filling the name, the HTML description, the logo and a
 * theme-tinted icon, and opens an exhibitor detail fragment when a card is tapped. Each adapter
 * instance keeps its own list and context. Each bind hands the adapter's list to the holder, so
 * the holder's click handler reads from that list. The static image loader is replaced by each new
 * holder, and onBindViewHolder uses it with the adapter's context.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.List;

class ExhibitorAdapterOri extends RecyclerView.Adapter<ExhibitorAdapterOri.ExhibitorViewHolder> {


    /**
     * Context given to the constructor; it is passed to the image loader at each bind.
     */
    private Context mContext;
    /**
     * The list passed to this instance's constructor. Each bound view holder keeps a reference to it.
     */
    private List<LocalVariable.exhibitorObj> mExhibitorObj;
    /**
     * Static, and replaced by each holder's constructor; holders are created before they are
     * bound, so this is set when onBindViewHolder calls it.
     */
    public static ImageLoader imageLoader;

    ExhibitorAdapterOri(List<LocalVariable.exhibitorObj> eo, Context context)
    {
        mExhibitorObj = eo;
        mContext =context;
    }



    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        if(mExhibitorObj !=null)
        {
            return mExhibitorObj.size();
        }
        else
        {
            return 0;
        }

    }

    @Override
    public ExhibitorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.exhibitor_cv, viewGroup, false);
        return new ExhibitorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ExhibitorViewHolder personViewHolder, int i) {

        // Must happen before any click on this holder, because the click handler indexes this
        // reference, which is null in a holder that has never been bound.
        personViewHolder.mExhibitorObj = mExhibitorObj;
        personViewHolder.companyName.setText(mExhibitorObj.get(i).exhibitorName);
        // Html.fromHtml renders the description's markup as styled text.
        personViewHolder.description.setText(Html.fromHtml(mExhibitorObj.get(i).exhibitorDescription));

        imageLoader.DisplayImage(mExhibitorObj.get(i).exhibitorLogo, personViewHolder.exhibitorLogo,100,mContext);
        // The string "null" skips the tint; any other theme color must parse with
        // Color.parseColor.
        if(!EventDetailActivity.themeColor.equals("null"))
        {
            personViewHolder.imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public void onViewAttachedToWindow(ExhibitorViewHolder holder) {
        super.onViewAttachedToWindow(holder);

    }

    static class ExhibitorViewHolder extends RecyclerView.ViewHolder {
        final TextView companyName;
        final TextView description;
        final ImageView exhibitorLogo;
        final ImageView imageViewDescription;
        final CardView cardView;
        /**
         * The list of the adapter that last bound this holder.
         */
        List<LocalVariable.exhibitorObj> mExhibitorObj;
        /**
         * The view's context; the click handler casts it to AppCompatActivity to reach the
         * fragment manager.
         */
        final Context mContext;

        ExhibitorViewHolder(View v) {
            super(v);

            mContext = v.getContext();
            // Each holder replaces the shared static loader with a new one built on the
            // application context.
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            companyName = (TextView) v.findViewById(R.id.exhibitor_name);
            description = (TextView) v.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView)v.findViewById(R.id.exhibitor_logo);

            cardView = (CardView)v.findViewById(R.id.exhibitor_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //open exhibitor detail fragment
                    int position = getAdapterPosition();
                    // The id and appointment time come from the bound list at the holder's current
                    // adapter position.
                    String selectedId = mExhibitorObj.get(position).exhibitorId;
                    Fragment fragment = new ExhibitorDetailFragment();
                    Bundle args = new Bundle();
                    // Arguments are the exhibitor id, the attendee id held statically by
                    // ExhibitorFragment, and the appointment time.
                    args.putString("com.quaverix.event.selectedExhibitorId", selectedId);
                    args.putString("attendee_id", ExhibitorFragment.selectedAttendeeId);
                    args.putString("exhibitorAppointmentDateTime", mExhibitorObj.get(position).exhibitorAppointmentTime);
                    fragment.setArguments(args);

                    // mContext must be an AppCompatActivity containing
                    // event_detail_fragment_container; the detail is added to the back stack so
                    // Back returns to the list.
                    AppCompatActivity activity = (AppCompatActivity) mContext;
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null).commit();
                }
            });//end of card on click



            imageViewDescription = (ImageView)v.findViewById(R.id.exhibitor_cv_description_image);


        }
    }
}
