/*
 * RecyclerView adapter that lists sub-booths by name, one booth_cv card per entry. The list passed
 * to the constructor is held by reference and read on each bind. Each view holder finds its views
 * once and attaches a long-press hint to the booth name.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.List;

class BoothDetailSbuBoothAdapter extends RecyclerView.Adapter<BoothDetailSbuBoothAdapter.BoothViewHolder> {



    private List<LocalVariable_V2.boothObj> mBoothObj;

    BoothDetailSbuBoothAdapter(List<LocalVariable_V2.boothObj> mBoothObj) {
        this.mBoothObj = mBoothObj;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter can be created before any data exists.
        return mBoothObj != null ? mBoothObj.size() : 0;
    }

    @Override
    public BoothViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.booth_cv, parent, false);
        return new BoothViewHolder(v, mBoothObj);
    }

    @Override
    public void onBindViewHolder(BoothViewHolder holder, int position) {
        // Only the name is bound; the floor-plan text view keeps whatever the layout defines.
        holder.boothName.setText(mBoothObj.get(position).name);

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The context comes from the item view, so toasts use the context the row was inflated with.
     */
    static class BoothViewHolder extends RecyclerView.ViewHolder {

        final TextView boothName;
        final TextView textViewFloorPlanName;
        final CardView cardView;
        Context mContext;

        BoothViewHolder(View itemView, final List<LocalVariable_V2.boothObj> speakerObj) {

            super(itemView);
            mContext = itemView.getContext();
            boothName = (TextView) itemView.findViewById(R.id.booth_name);
            textViewFloorPlanName = (TextView) itemView.findViewById(R.id.floor_plan_name);
            cardView = (CardView) itemView.findViewById(R.id.booth_cv);

            boothName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Toast.makeText(mContext,mContext.getString(R.string.long_click_booth_link),Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long click unconsumed after the hint toast.
                    return false;
                }
            });

            cardView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                }
            });
        }


    }

}
