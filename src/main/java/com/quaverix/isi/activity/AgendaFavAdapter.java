/*
 * Shows a list of favourite agenda entries as cards, each with the title, the start and end time,
 * and a round letter icon whose color is computed from the title. The list is kept in a static
 * field so that the static ViewHolder's click listener can look up the tapped item's agenda id. On
 * a tap, the listener replaces the content of event_detail_fragment_container with an
 * AgendaDetailFragment carrying that id and adds the step to the back stack.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

class AgendaFavAdapter extends RecyclerView.Adapter<AgendaFavAdapter.ViewHolder> {

    /**
     * Static, so every adapter instance and every ViewHolder share one list; constructing a new
     * adapter replaces what existing holders will read when clicked.
     */
    private static List<LocalVariable.agendaObj> mAgendaObjs;
    private Context mContext;

    AgendaFavAdapter(List<LocalVariable.agendaObj> agendaObjs, Context context) {
        mAgendaObjs = agendaObjs;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return (mAgendaObjs != null ? mAgendaObjs.size() : 0);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        View itemView = layoutInflater.inflate(R.layout.session_fav_cv, viewGroup, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        viewHolder.title.setText(mAgendaObjs.get(i).agendaTitle);
        viewHolder.startTime.setText(mContext.getResources().getString(R.string.session_detail_start_time,mAgendaObjs.get(i).agendaStartTime));
        viewHolder.endTime.setText(mContext.getResources().getString(R.string.session_detail_end_time, mAgendaObjs.get(i).agendaEndTime));

        String alphabetAgendaTitle = mAgendaObjs.get(i).agendaTitle;
        // The title must have at least one character, since substring(0, 1) needs it; the letter
        // is uppercased before it is drawn.
        String firstCharacterAgendaTitle = alphabetAgendaTitle.toUpperCase().substring(0, 1);

        int color = calculateColorBase(alphabetAgendaTitle);

        // Round image
        TextDrawable drawable = TextDrawable.builder().buildRound(firstCharacterAgendaTitle, color);
        viewHolder.icon.setImageDrawable(drawable);


    }

    // Derives an opaque color from the title's hash
    private int calculateColorBase(String temp) {
        // Masking with 0xeeeeee keeps only 24 bits, so negative hash codes still give six hex
        // digits, and it clears the lowest bit of each digit; for the title "A", hashCode 65 is
        // 0x41, masked to 0x40, giving "#ff000040", a fully opaque color.
        String colorString = String.format("#ff" + "%06X", (temp.hashCode() & 0xeeeeee));
        return Color.parseColor(colorString);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final CardView cardView;
        final TextView title;
        final TextView startTime;
        final TextView endTime;
        final ImageView icon;
        final Context mContext;

        public ViewHolder(final View itemView) {
            super(itemView);
            // Kept from the inflated view so the click handler can reach the hosting activity; the
            // item must be inflated in an AppCompatActivity context or the cast on click fails.
            mContext = itemView.getContext();

            title = (TextView) itemView.findViewById(R.id.session_fav_title);
            startTime = (TextView) itemView.findViewById(R.id.session_fav_start_time_tv);
            endTime = (TextView) itemView.findViewById(R.id.session_fav_end_time_tv);
            icon = (ImageView) itemView.findViewById(R.id.session_list_icon);

            cardView = (CardView) itemView.findViewById(R.id.sessions_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // reflects the holder's current place in the list.
                    int position = getAdapterPosition(); // gets item position
                    String agendaIdString = mAgendaObjs.get(position).agendaId;

                    Fragment agendaDetailFragment = new AgendaDetailFragment();
                    Bundle args2 = new Bundle();
                    args2.putString("com.quaverix.event.selectedAgendaId", agendaIdString);
                    agendaDetailFragment.setArguments(args2);
                    ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, agendaDetailFragment).addToBackStack(null).commit();

                }
            });
        }
    }

}
