/*
 * Stand-in for org.zakariya.stickyheaders' SectioningAdapter, which no registry serves: a
 * RecyclerView.Adapter over sections, each an optional header followed by its items. Subclasses give the
 * sections and their items and make and bind the holders; this lays them out as one list (section 0's
 * header, its items, section 1's header, ...), counted when first needed and again at
 * notifyAllSectionsDataSetChanged(). Footers and ghost headers (the slots that a sticking header covers)
 * have no row here, since StickyHeaderLayoutManager lays out the plain list.
 */
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /** For each row: its section, and its index in the section (-1 for the header). */
    private List<int[]> rows;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        int section;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public int getSection() {
            return section;
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        int positionInSection;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public int getPositionInSection() {
            return positionInSection;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return null;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return null;
    }

    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(new View(parent.getContext()));
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void notifyAllSectionsDataSetChanged() {
        rows = null;
        notifyDataSetChanged();
    }

    private List<int[]> rows() {
        if (rows == null) {
            rows = new ArrayList<>();
            for (int s = 0; s < getNumberOfSections(); s++) {
                if (doesSectionHaveHeader(s)) rows.add(new int[]{s, -1});
                for (int i = 0; i < getNumberOfItemsInSection(s); i++) rows.add(new int[]{s, i});
            }
        }
        return rows;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows().get(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] row = rows().get(position);
        holder.section = row[0];
        if (row[1] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, row[0], 0);
        } else {
            ((ItemViewHolder) holder).positionInSection = row[1];
            onBindItemViewHolder((ItemViewHolder) holder, row[0], row[1], 0);
        }
    }
}
