/*
 * Shows a list of advertisements as a full-screen dialog of swipeable pages, one
 * FullScreenAdFragment per ad. newInstance stores the list in the arguments under
 * FullScreenAdvertisement.ADS, and onCreateView reads it back and hands
 * FullScreenAdvertisement.pagerView an adapter that builds each page with its own ad under
 * SELECTED_AD. show displays the dialog only while the static
 * EventDetailActivity.isFullPageAdShown is false, so later calls do nothing until that flag is
 * cleared.
 */
package com.quaverix.isi.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.FullScreenAdFragment;

import java.util.ArrayList;

/**
 * Same as FullScreenAdvertisement, for the v2 advertisements (campaign type 2). It is shown once per
 * visit of an event: EventDetailActivity clears isFullPageAdShown when it is created.
 */
public class FullScreenAdvertisement_v2 extends DialogFragment {

    public static FullScreenAdvertisement_v2 newInstance(ArrayList<LocalVariable_V2.advertisementObj> list) {
        FullScreenAdvertisement_v2 dialog = new FullScreenAdvertisement_v2();
        Bundle args = new Bundle();
        args.putSerializable(FullScreenAdvertisement.ADS, list);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // The flag is set before super.show, so a second call made before the first dialog appears
        // is skipped too.
        if (!EventDetailActivity.isFullPageAdShown) {
            EventDetailActivity.isFullPageAdShown = true;
            super.show(manager, tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with the black full-screen theme makes the dialog cover the whole screen
        // without a title bar.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is read from the arguments rather than kept in a field, so it is back when the
        // framework recreates the fragment; the cast is unchecked.
        final ArrayList<LocalVariable_V2.advertisementObj> ads = (ArrayList<LocalVariable_V2.advertisementObj>) requireArguments().getSerializable(FullScreenAdvertisement.ADS);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page in view reach the resumed
        // state.
        return FullScreenAdvertisement.pagerView(this, new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                // An empty list gives a pager with no pages.
                return ads.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Each call builds a new fragment that gets only its own ad, so pages share no
                // state.
                Bundle args = new Bundle();
                args.putSerializable(FullScreenAdvertisement.SELECTED_AD, ads.get(position));
                Fragment page = new FullScreenAdFragment();
                page.setArguments(args);
                return page;
            }
        });
    }
}
