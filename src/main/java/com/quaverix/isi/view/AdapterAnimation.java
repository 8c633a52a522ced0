package com.quaverix.isi.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Animation of a list row coming into view.
 */
public class AdapterAnimation {

    public static void setAnimationIn(View view, Context context) {
        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
    }
}
