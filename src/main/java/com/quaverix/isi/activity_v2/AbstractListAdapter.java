/*
 * Lists abstracts in a RecyclerView and opens AbstractDetailFragment for a tapped card. The list
 * lives in a static field that the constructor and setAbstractObjs replace with a copy, so the
 * nested ViewHolder's click handler reads the same list the adapter binds from. animateTo moves
 * that list toward a new one in three passes (removals, additions, then moves) and notifies the
 * RecyclerView after each single change so it can animate it. Each holder keeps the event id and
 * event menu object to pass on as fragment arguments.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.List;

public class AbstractListAdapter extends RecyclerView.Adapter<AbstractListAdapter.ViewHolder> {

    /**
     * Static, so it is shared by every instance of this adapter and by the static ViewHolder
     * class; creating another adapter replaces the list seen by all of them.
     */
    static ArrayList<LocalVariable_V2.abstractObj> abstractObjs;
    String eventId;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    AbstractListAdapter(List<LocalVariable_V2.abstractObj> abstractObjs, String eventId,
                        LocalVariable_V2.eventMenuObj eventMenuObj) {
        AbstractListAdapter.abstractObjs = new ArrayList<>(abstractObjs);
        this.eventId = eventId;
        this.eventMenuObj = eventMenuObj;
    }

    @Override
    public int getItemCount() {
        // Returns 0 while the list is null.
        int size = 0;

        if (abstractObjs != null) {
            size = abstractObjs.size();
        }

        return size;
    }

    @Override
    public AbstractListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View folderView = layoutInflater.inflate(R.layout.abstract_v2_adapter, parent, false);

        return new AbstractListAdapter.ViewHolder(folderView, eventId, eventMenuObj);
    }

    @Override
    public void onBindViewHolder(AbstractListAdapter.ViewHolder holder, int position) {

        holder.topicTextView.setText(abstractObjs.get(position).abstractTitle);

        // Same label as the detail screen: topicName followed directly by id, formatted through
        // abstract_session_number.
        String topicNumberHolder = abstractObjs.get(position).topicName
                + abstractObjs.get(position).id;

        holder.topicNumberTextView.setText(holder.mContext.getString(R.string.abstract_session_number,
                topicNumberHolder));

        // A null and the text "null" both show "-" as the session time.
        if (abstractObjs.get(position).sessionStartTime != null) {
            if (abstractObjs.get(position).sessionStartTime.equals("null")) {
                holder.sessionTime.setText(
                        holder.mContext.getString(R.string.abstract_session_start_time,
                                "-"));
            } else {
                holder.sessionTime.setText(
                        holder.mContext.getString(R.string.abstract_session_start_time,
                                abstractObjs.get(position).sessionStartTime));
            }
        } else {
            holder.sessionTime.setText(
                    holder.mContext.getString(R.string.abstract_session_start_time,
                            "-"));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Replaces the list with a copy but sends no change notification; animateTo is the path that
     * notifies.
     */
    public void setAbstractObjs(List<LocalVariable_V2.abstractObj> abstractObjs) {
        AbstractListAdapter.abstractObjs = new ArrayList<>(abstractObjs);
    }

    private void removeItem(int position) {
        abstractObjs.remove(position);
        notifyItemRemoved(position);
    }

    private void addItem(int position, LocalVariable_V2.abstractObj abstractObj) {
        abstractObjs.add(position, abstractObj);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable_V2.abstractObj abstractObj = abstractObjs.remove(fromPosition);
        abstractObjs.add(toPosition, abstractObj);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Order matters: removals first shrink the list to items the target keeps, additions then
     * insert new ones at their target index, and the move pass reorders what remains. Example:
     * current [A, B, C] with target [C, A] removes B to give [A, C], adds nothing, then moves A
     * from 0 to 1 to give [C, A].
     */
    public void animateTo(List<LocalVariable_V2.abstractObj> abstractObjs) {
        applyAndAnimateRemovals(abstractObjs);
        applyAndAnimateAdditions(abstractObjs);
        applyAndAnimateMovedItems(abstractObjs);
    }

    private void applyAndAnimateRemovals(List<LocalVariable_V2.abstractObj> abstractObjs) {
        // Walks from the end so that removing index i never shifts the indexes still to be
        // visited.
        for (int i = AbstractListAdapter.abstractObjs.size() - 1; i >= 0; i--) {
            final LocalVariable_V2.abstractObj model = AbstractListAdapter.abstractObjs.get(i);
            if (!abstractObjs.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable_V2.abstractObj> abstractObjs) {
        for (int i = 0, count = abstractObjs.size(); i < count; i++) {
            final LocalVariable_V2.abstractObj model = abstractObjs.get(i);
            // Membership is decided by contains, so matching follows the abstract objects' equals
            // method.
            if (!AbstractListAdapter.abstractObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable_V2.abstractObj> abstractObjs) {
        // Walks target positions from the last one down and moves each item from its current index
        // to its target index when the two differ.
        for (int toPosition = abstractObjs.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable_V2.abstractObj model = abstractObjs.get(toPosition);
            final int fromPosition = AbstractListAdapter.abstractObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView topicTextView;
        final CardView cardView;
        final ImageView imageView;
        final TextView topicNumberTextView;
        final TextView sessionTime;

        /**
         * The event id and menu object are captured by the click listener instead of being stored
         * in fields.
         */
        ViewHolder(View itemView, String eventId, LocalVariable_V2.eventMenuObj eventMenuObj) {
            super(itemView);

            mContext = itemView.getContext();
            topicTextView = itemView.findViewById(R.id.abstract_topic_text_view);
            cardView = itemView.findViewById(R.id.abstract_topic_cv);
            imageView = itemView.findViewById(R.id.abstract_next_image_view);
            // The arrow image is hidden on every abstract row.
            imageView.setVisibility(View.GONE);
            topicNumberTextView = itemView.findViewById(R.id.abstract_number_text_view);
            sessionTime = itemView.findViewById(R.id.abstract_session_time_text_view);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION comes back when the holder is no longer bound to a position,
                    // such as during a removal, so the click is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    LocalVariable_V2.abstractObj abstractObject = abstractObjs.get(position);
                    // Opens the detail fragment in the event detail container with a back-stack
                    // entry, so Back returns to this list; the item view's context must be an
                    // AppCompatActivity for the cast below to work.
                    Fragment fragment = new AbstractDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("object", abstractObject);
                    bundle.putString("eventId", eventId);
                    bundle.putSerializable("eventMenuObject", eventMenuObj);
                    fragment.setArguments(bundle);
                    ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }
}
