/*
 * Stand-in for org.zakariya.stickyheaders' StickyHeaderLayoutManager, which no registry serves: it lays
 * out a SectioningAdapter's rows as a plain vertical list; headers scroll with their items and don't
 * stick.
 */
package org.zakariya.stickyheaders;

import androidx.recyclerview.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {
    public StickyHeaderLayoutManager() {
        super(null);
    }
}
