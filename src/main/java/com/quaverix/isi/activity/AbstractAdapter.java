/*
 * Lists abstracts as cards in a RecyclerView. Each card shows the HTML-rendered title, with the
 * main author above the topic title. A tap on a card puts AbstractDetailFragment in the detail
 * container, passing the abstract and attendee ids, and records the step on the back stack.
 * animateTo swaps the adapter's private copy for a new list and rebinds every row.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract cards (title, main author and topic). Tapping one opens AbstractDetailFragment.
 */
class AbstractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list: click handlers index it by the row's current adapter position, so it
     * must match what is on screen.
     */
    private final List<LocalVariable.AbstractObj> mAbstractObjs;
    private final String selectedAttendeeId;
    /**
     * Cast to FragmentActivity when a card is tapped, so the activity passed in must be one or the
     * tap throws ClassCastException.
     */
    private final Activity activity;

    /**
     * themeCount, the number of themes in the caller's filter, does not change the rows.
     */
    AbstractAdapter(List<LocalVariable.AbstractObj> abstractObjs, int themeCount, String selectedAttendeeId, Activity activity) {
        // Copied, so that animateTo does not change the caller's full list.
        mAbstractObjs = new ArrayList<>(abstractObjs);
        this.selectedAttendeeId = selectedAttendeeId;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return mAbstractObjs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.information_cv, parent, false);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; the child
        // views are looked up again on each bind.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        LocalVariable.AbstractObj obj = mAbstractObjs.get(position);
        ((TextView) holder.itemView.findViewById(R.id.event_information_header)).setText(Html.fromHtml(obj.abstractTitle));
        ((TextView) holder.itemView.findViewById(R.id.event_information_content)).setText(obj.mainAuthor + "\n" + obj.abstractTopicTitle);
        holder.itemView.findViewById(R.id.event_information_main_cv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is NO_POSITION while the row is being removed or the data has
                // changed without a new layout yet (for example right after animateTo), and
                // get(-1) would throw.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Fragment fragment = new AbstractDetailFragment();
                Bundle bundle = new Bundle();
                // The position is read at click time rather than taken from the bind-time
                // position, which can be stale once the list has changed.
                bundle.putString("com.quaverix.event.selectedAbstractId", mAbstractObjs.get(holder.getAdapterPosition()).abstractId);
                bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                fragment.setArguments(bundle);
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
            }
        });
    }

    /**
     * Shows the given (filtered) list instead of the current one.
     */
    public void animateTo(List<LocalVariable.AbstractObj> items) {
        // Replaces the contents in place, so the copy made in the constructor stays the adapter's
        // own list; notifyDataSetChanged then rebinds all rows.
        mAbstractObjs.clear();
        mAbstractObjs.addAll(items);
        notifyDataSetChanged();
    }
}
