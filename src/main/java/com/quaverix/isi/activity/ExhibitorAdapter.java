/*
 * Shows a flat list of exhibitor cards in a RecyclerView and opens an exhibitor detail fragment
 * when a card is tapped. The constructor stores the list in a static field, so every adapter
 * instance and every holder's click handler read the list of the most recently constructed
 * adapter. Each new view holder also replaces the static image loader, which onBindViewHolder then
 * uses to load the logo. Binding fills the name, the HTML description and the logo, and tints the
 * description icon from the event's theme color.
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

class ExhibitorAdapter extends RecyclerView.Adapter<ExhibitorAdapter.ExhibitorViewHolder> {


    /**
     * Static, and set by every new view holder to the application context of its view, so it
     * never keeps an activity alive.
     */
    private static Context mContext;
    /**
     * Static, so constructing a second adapter replaces the list that the first adapter counts and
     * binds as well.
     */
    static List<LocalVariable.exhibitorObj> mExhibitorObj; //Using static because can be referenced from the ViewHolder.
    /**
     * Replaced by each new view holder; RecyclerView creates a holder before it binds one, so this
     * is set by the time onBindViewHolder calls it.
     */
    public static ImageLoader imageLoader;


    ExhibitorAdapter(List<LocalVariable.exhibitorObj> eo)
    {
        mExhibitorObj = eo;
    }



    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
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

        personViewHolder.companyName.setText(mExhibitorObj.get(i).exhibitorName);
        // Html.fromHtml turns the markup in the description into styled text, so tags show as
        // formatting and not as raw text.
        personViewHolder.description.setText(Html.fromHtml(mExhibitorObj.get(i).exhibitorDescription));

        imageLoader.DisplayImage(mExhibitorObj.get(i).exhibitorLogo, personViewHolder.exhibitorLogo,100,personViewHolder.itemView.getContext());
        // The string "null" marks a missing theme color, and the icon then keeps its layout tint;
        // any other value must be a form Color.parseColor reads, such as "#RRGGBB".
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

        ExhibitorViewHolder(View v) {
            super(v);

            // mContext gets the application context, but the click handler below casts
            // view.getContext() instead, since only the hosting activity can supply a fragment
            // manager.
            mContext = v.getContext().getApplicationContext();
            imageLoader = new ImageLoader(mContext);

            companyName = (TextView) v.findViewById(R.id.exhibitor_name);
            description = (TextView) v.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView)v.findViewById(R.id.exhibitor_logo);

            cardView = (CardView)v.findViewById(R.id.exhibitor_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //open exhibitor detail fragment
                    int position = getAdapterPosition();
                    String selectedId = mExhibitorObj.get(position).exhibitorId;
                    // The detail fragment receives three string arguments: the exhibitor id, the
                    // attendee id held statically by ExhibitorFragment, and the exhibitor's
                    // appointment time.
                    Fragment fragment = new ExhibitorDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("com.quaverix.event.selectedExhibitorId", selectedId);
                    args.putString("attendee_id", ExhibitorFragment.selectedAttendeeId);
                    args.putString("exhibitorAppointmentDateTime", mExhibitorObj.get(position).exhibitorAppointmentTime);
                    fragment.setArguments(args);

                    // The view's context must be an AppCompatActivity whose layout has
                    // event_detail_fragment_container; replace puts the detail in place of the
                    // list, and addToBackStack lets Back return to it.
                    AppCompatActivity activity = (AppCompatActivity) view.getContext();
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null).commit();
                }
            });//end of card on click



            imageViewDescription = (ImageView)v.findViewById(R.id.exhibitor_cv_description_image);


        }
    }
}
