/*
 * Shows a list of polls as cards, each with a round letter badge and the poll title, and opens a
 * detail fragment when a card is tapped. The hosting fragment passes in the poll list and the
 * selected event and attendee ids. animateTo then changes the shown list step by step, with
 * removals, additions and moves, so RecyclerView can animate each change. The click listener lives
 * in a static view holder, so it reads the current list and ids from static fields shared with the
 * adapter.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.List;

class PollingAdapter extends RecyclerView.Adapter<PollingAdapter.PollingViewHolder> {

    /**
     * These fields are static so the static PollingViewHolder can reach them; constructing another
     * adapter replaces the values for every holder.
     */
    private static String selectedEventId;
    private static String selectedAttendeeId;
    private static List<LocalVariable.pollingObj> mPollingObjs;
    private static List<LocalVariable.pollingObj> originalObjs;
    FragmentActivity activity;

    PollingAdapter(List<LocalVariable.pollingObj> pollingObjs, String eventId, String attendeeId, FragmentActivity mainActivity){
        // Copying into a new ArrayList means animateTo edits only the adapter's own list, and the
        // caller keeps its full list for later filtering.
        mPollingObjs = new ArrayList<>(pollingObjs);
        selectedAttendeeId = attendeeId;
        selectedEventId = eventId;
        this.activity = mainActivity;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mPollingObjs != null ? mPollingObjs.size() : 0;
    }

    @Override
    public PollingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.polling_adapter, viewGroup, false);
        PollingViewHolder pvh = new PollingViewHolder(v,this.activity);
        return pvh;
    }

    @Override
    public void onBindViewHolder(PollingViewHolder pollingViewHolder, int i) {
        // The badge shows the first letter or digit of the title, coloured by the poll status.
        String text = getTitleFirstChar(mPollingObjs.get(i).title);
        int color = getColorCode(mPollingObjs.get(i).status,pollingViewHolder.mContext);
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(text, color);
        pollingViewHolder.pollingImage.setImageDrawable(drawable);
        pollingViewHolder.pollingTitle.setText(mPollingObjs.get(i).title);
    }

    @Override
    public void onViewAttachedToWindow(PollingViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        originalObjs = mPollingObjs;
    }

    /**
     * Scans the title left to right and returns the first ASCII letter or digit as a one-character
     * string, e.g. "#1 Poll" gives "1"; a title with neither gives an empty string.
     */
    private String getTitleFirstChar(String title) {

        String s="";
        boolean find = false;
        int i = 0;
        while(!find && i < title.length()){
            if(String.valueOf(title.charAt(i)).matches("[a-zA-Z0-9]")) {
                s = String.valueOf(title.charAt(i));
                find =true;
            }
            i++;
        }
        return s;
    }

    /**
     * A status of exactly "open" gives forest green and any other value gives red; the status must
     * not be null because equals is called on it.
     */
    private int getColorCode(String text, Context context){
        int color;
        if(text.equals("open")){
            color = ContextCompat.getColor(context, R.color.forest_green);
        } else {
            color = ContextCompat.getColor(context, R.color.red);
        }
        return color;
    }

    /**
     * removeItem, addItem and moveItem each change the list and then notify RecyclerView of that
     * single change so it can animate it.
     */
    private LocalVariable.pollingObj removeItem(int position) {
        final LocalVariable.pollingObj model = mPollingObjs.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, LocalVariable.pollingObj model) {
        mPollingObjs.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.pollingObj model = mPollingObjs.remove(fromPosition);
        mPollingObjs.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The three passes run in this order, which brings the shown list into the same content and
     * order as items. Example: shown [A,B,C], target [C,A]: removals drop B to leave [A,C],
     * additions add nothing, and moves put A at index 1 to give [C,A].
     */
    public void animateTo(List<LocalVariable.pollingObj> items) {
        applyAndAnimateRemovals(items);
        applyAndAnimateAdditions(items);
        applyAndAnimateMovedItems(items);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.pollingObj> newModels) {
        // The loop runs from the end so removing index i does not shift the items still to be
        // checked. Matching uses contains, so it depends on how pollingObj defines equals.
        for (int i = mPollingObjs.size() - 1; i >= 0; i--) {
            final LocalVariable.pollingObj model = mPollingObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.pollingObj> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.pollingObj model = newModels.get(i);
            if (!mPollingObjs.contains(model)) {
                // Each missing item is inserted at its index in the new list; because removals
                // have already run, that index is never past the end.
                addItem(i, model);
            }
        }
    }



    private void applyAndAnimateMovedItems(List<LocalVariable.pollingObj> newModels) {
        // Each target item that is in the list but at the wrong index is moved to toPosition;
        // items not found (index -1) are skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.pollingObj model = newModels.get(toPosition);
            final int fromPosition = mPollingObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Holds the row views, and its constructor sets the click handler that opens the detail
     * fragment for the tapped poll.
     */
    static class PollingViewHolder extends RecyclerView.ViewHolder{
        final Context mContext;
        final TextView pollingTitle;
        final ImageView pollingImage;
        final CardView cardView;

        PollingViewHolder(View itemView,FragmentActivity mainActivity){
            super(itemView);
            this.mContext = itemView.getContext();
            pollingTitle = (TextView) itemView.findViewById(R.id.polling_title);
            pollingImage = (ImageView) itemView.findViewById(R.id.polling_image);
            cardView = (CardView) itemView.findViewById(R.id.polling_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition gives NO_POSITION while a row is being removed or before
                    // layout, and the tap is then ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String pollingId = mPollingObjs.get(position).id;

                    Fragment pollingFragment = new PollingDetailFragment();
                    Bundle bundle = new Bundle();

                    // These argument keys match the ones PollingFragment reads from its own
                    // arguments, so the detail screen gets the same event and attendee.
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                    bundle.putString("polling_id", pollingId);
                    pollingFragment.setArguments(bundle);

                    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.event_detail_fragment_container, pollingFragment);
                    // Adding to the back stack lets Back return from the detail screen to the
                    // list.
                    fragmentTransaction.addToBackStack(null).commit();
                }
            });
        }
    }
}
