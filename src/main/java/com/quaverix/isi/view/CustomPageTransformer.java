package com.quaverix.isi.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change animation: the page leaving fades and shrinks a little, the page coming in fades in.
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        page.setAlpha(1f - offset);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
