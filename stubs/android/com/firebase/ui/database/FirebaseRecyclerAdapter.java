/*
 * Stand-in for FirebaseUI's FirebaseRecyclerAdapter in its old form (class of the model, row layout,
 * class of the holder, query), which can't be had here: the served FirebaseUI needs a firebase-database
 * that no registry serves. A RecyclerView.Adapter over the children of a query of the database
 * stand-in: it listens to the query from the start, reports each change as inserted, removed, moved or
 * changed rows, inflates the layout for each row, makes the holder through its public (View)
 * constructor and hands each row's value, mapped into the model class, to populateViewHolder, until
 * cleanup stops the listening.
 */
package com.firebase.ui.database;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Class<T> modelClass;
    private final int modelLayout;
    private final Class<VH> viewHolderClass;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private final Query query;
    private final ValueEventListener listener;

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query ref) {
        this.modelClass = modelClass;
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        this.query = ref;
        this.listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                update(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void cleanup() {
        query.removeEventListener(listener);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    public T getItem(int position) {
        return snapshots.get(position).getValue(modelClass);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public int getItemViewType(int position) {
        return modelLayout;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        try {
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, getItem(position), position);
    }

    /** Brings the rows to the query's new children, one notification per row that changed. */
    private void update(DataSnapshot data) {
        List<DataSnapshot> next = new ArrayList<>();
        for (DataSnapshot child : data.getChildren()) next.add(child);
        for (int i = snapshots.size() - 1; i >= 0; i--) {
            if (indexOf(next, snapshots.get(i).getKey()) < 0) {
                snapshots.remove(i);
                notifyItemRemoved(i);
            }
        }
        for (int i = 0; i < next.size(); i++) {
            DataSnapshot child = next.get(i);
            int at = indexOf(snapshots, child.getKey());
            if (at < 0) {
                snapshots.add(i, child);
                notifyItemInserted(i);
                continue;
            }
            DataSnapshot old = snapshots.remove(at);
            snapshots.add(i, child);
            if (at != i) notifyItemMoved(at, i);
            if (!Objects.equals(old.getValue(), child.getValue())) notifyItemChanged(i);
        }
    }

    private static int indexOf(List<DataSnapshot> list, String key) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).getKey().equals(key)) return i;
        return -1;
    }
}
