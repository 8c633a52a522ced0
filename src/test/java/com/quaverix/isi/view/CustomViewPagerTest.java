/*
 * Checks that CustomViewPager consumes no touch while paging is disabled and handles touches again
 * once paging is enabled.
 */
package com.quaverix.isi.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewPagerTest {

    @Test
    public void swipesAreIgnoredOnlyWhilePagingIsDisabled() {
        CustomViewPager pager = new CustomViewPager(RuntimeEnvironment.getApplication());
        // ViewPager's onTouchEvent returns false when it has no adapter or no pages, so two pages
        // are needed for the enabled case to return true.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is its own view, so identity is enough.
                return view == object;
            }
        });
        // One down event at (10, 10) is reused for all three calls.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);

        pager.setPagingEnabled(false);
        assertFalse(pager.onTouchEvent(down));
        // While disabled, the pager also declines to intercept, which leaves the touch to its
        // children.
        assertFalse(pager.onInterceptTouchEvent(down));

        pager.setPagingEnabled(true);
        assertTrue(pager.onTouchEvent(down));
    }
}
