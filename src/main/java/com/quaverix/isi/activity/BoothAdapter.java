/*
 * Shows one row per booth, holding only its display name, in a booth card layout with the
 * floor-plan name hidden. A null list shows no rows.
 */
package com.quaverix.isi.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.ArrayList;

/**
 * The booths of one exhibitor, by display name (the exhibitor detail page's booth list).
 */
class BoothAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<LocalVariable.boothObj> mBoothObjs;

    BoothAdapter(ArrayList<LocalVariable.boothObj> boothObjs) {
        // Keeps the caller's list rather than a copy, so the caller's later changes show after a
        // notify call.
        mBoothObjs = boothObjs;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called for it.
        return mBoothObjs != null ? mBoothObjs.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.booth_cv, parent, false);
        // The v1 booth rows carry no floor-plan name.
        v.findViewById(R.id.floor_plan_name).setVisibility(View.GONE);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.booth_name)).setText(mBoothObjs.get(position).boothDisplayName);
    }
}
