/*
 * Lists abstract topics by name and, on a tap, replaces the event detail container with an
 * AbstractListFragment for that topic, added to the back stack. The adapter keeps its own copy of
 * the topic list and hands that same copy to each ViewHolder, whose click handler looks up the
 * tapped topic by adapter position. The topic object, event id and event menu object travel as
 * fragment arguments under "object", "eventId" and "eventMenuObject".
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class AbstractListTopicAdapter extends RecyclerView.Adapter<AbstractListTopicAdapter.ViewHolder> {

    ArrayList<LocalVariable_V2.abstractTopicObj> abstractTopicObjs;
    String eventId;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    AbstractListTopicAdapter(List<LocalVariable_V2.abstractTopicObj> abstractTopicObjs,
                             String eventId,
                             LocalVariable_V2.eventMenuObj eventMenuObj) {
        // Copying means later changes to the caller's list do not reach this adapter.
        this.abstractTopicObjs = new ArrayList<>(abstractTopicObjs);
        this.eventId = eventId;
        this.eventMenuObj = eventMenuObj;
    }

    @Override
    public int getItemCount() {
        int size = 0;

        if (abstractTopicObjs != null) {
            size = abstractTopicObjs.size();
        }

        return size;
    }

    @Override
    public AbstractListTopicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Reuses the abstract row layout; only the title is bound here.
        View topicView = layoutInflater.inflate(R.layout.abstract_v2_adapter, parent, false);

        return new AbstractListTopicAdapter.ViewHolder(topicView, abstractTopicObjs,
                eventMenuObj, eventId);
    }

    @Override
    public void onBindViewHolder(AbstractListTopicAdapter.ViewHolder holder, int position) {

        holder.topicTextView.setText(abstractTopicObjs.get(position).name);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView topicTextView;
        final TextView numberTextView;
        final CardView cardView;

        /**
         * The list passed in is the adapter's own copy, so a position from getAdapterPosition
         * indexes the same item that onBindViewHolder showed.
         */
        ViewHolder(View itemView, ArrayList<LocalVariable_V2.abstractTopicObj> abstractTopicObjs,
                   LocalVariable_V2.eventMenuObj eventMenuObj,
                   String eventId) {
            super(itemView);

            mContext = itemView.getContext();
            topicTextView = itemView.findViewById(R.id.abstract_topic_text_view);
            numberTextView = itemView.findViewById(R.id.abstract_number_text_view);
            // Topic rows carry no number, so that view is hidden.
            numberTextView.setVisibility(View.GONE);
            cardView = itemView.findViewById(R.id.abstract_topic_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder no longer bound to a position returns NO_POSITION, and the tap is
                    // ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    LocalVariable_V2.abstractTopicObj abstractTopicObject =
                            abstractTopicObjs.get(position);

                    // The item view's context must be an AppCompatActivity hosting
                    // event_detail_fragment_container for the transaction below to work.
                    Fragment fragment = new AbstractListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("object", abstractTopicObject);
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
