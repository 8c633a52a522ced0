/*
 * Keeps a handle inside a vertical bar in step with a RecyclerView. The scroll listener moves the
 * handle as the list scrolls, and touches on the bar move both the handle and the list. The
 * dragging flag is set from down or move until up or cancel, and stops the listener from moving
 * the handle while the finger places it. Touches move only the handle until setRecyclerView has
 * been called.
 */
package com.quaverix.isi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A bar beside a RecyclerView with a handle that follows the list's scroll position; dragging
 * along the bar jumps the list to the same proportion of its items.
 */
public class FastScroller extends LinearLayout {
    private final View handle;
    private RecyclerView recyclerView;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (dragging) return;
            // The offset over the range that can really scroll gives 0 at the top and 1 at the
            // bottom. A list that fits (scrollable 0 or less) keeps the handle at the top.
            int scrollable = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            float proportion = scrollable <= 0 ? 0f : (float) rv.computeVerticalScrollOffset() / scrollable;
            // For example, a 600 px bar, a 48 px handle and proportion 0.5 put the handle's top at
            // 276.
            handle.setY(proportion * (getHeight() - handle.getHeight()));
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.GRAY);
        shape.setCornerRadius(4 * density);
        handle = new View(context);
        handle.setBackground(shape);
        // The handle is 8 by 48 density-independent pixels, turned into pixels with the screen
        // density.
        addView(handle, new LayoutParams((int) (8 * density), (int) (48 * density)));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Detaching from the previous list stops two lists from moving the same handle.
        if (this.recyclerView != null) this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                scrollTo(event.getY());
                // Returning true on down claims the gesture, so the move and up events come to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(float y) {
        float maxY = getHeight() - handle.getHeight();
        // The handle's middle follows the finger, clamped so that the handle stays within the bar.
        handle.setY(Math.max(0, Math.min(maxY, y - handle.getHeight() / 2f)));
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) return;
        int count = recyclerView.getAdapter().getItemCount();
        if (count == 0) return;
        // For example, height 600, y 300 and 101 items give 0.5 * 100 = position 50; y outside the
        // bar clamps to the first or last item.
        int position = Math.round(Math.max(0f, Math.min(1f, y / getHeight())) * (count - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A LinearLayoutManager puts the item at the top of the list; other managers only bring it
        // into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}
