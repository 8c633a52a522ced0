package com.quaverix.isi.activity;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab host of the social-matching screens. Only its tab bar is used: SocialMatchingFragment hides
 * it while searching. Nothing in this package shows the host, so the bar stays null unless the
 * event screen sets it.
 */
public class SocialMatchingFragmentWithTab extends Fragment {
    public static TabLayout tabLayout;
}
