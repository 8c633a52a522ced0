package com.quaverix.isi.jobs;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * The indeterminate spinner restarts its animation for as long as it is shown, and Robolectric's
 * main looper, which advances the clock frame by frame, never goes idle under it; the spinner
 * keeps still here. Use with instrumentedPackages = "com.github.rahatarmanahmed.cpv".
 */
@Implements(CircularProgressView.class)
public class ShadowCircularProgressView extends ShadowView {

    @Implementation
    protected void resetAnimation() {
    }

    @Implementation
    protected void startAnimation() {
    }
}
