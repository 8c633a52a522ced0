/*
 * Full-screen dialog paging through a list of ads. newInstance puts the serializable list in the
 * arguments, so it survives when the system recreates the dialog. onCreateView reads the list back
 * and builds an adapter that makes one FullScreenAdFragment per ad, each carrying its own ad in
 * its arguments. pagerView then builds a black frame holding the pager, with a close button over
 * it.
 */
package com.quaverix.isi.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.activity.FullScreenAdFragment;

import java.util.ArrayList;

/**
 * The full-page advertisements shown over the event home page: one FullScreenAdFragment page per
 * ad, swiped through, with a close button.
 */
public class FullScreenAdvertisement extends DialogFragment {
    /**
     * Argument key for the whole list of ads given to this dialog.
     */
    static final String ADS = "com.quaverix.event.fullScreenAds";
    /**
     * Argument key for the single ad handed to each page fragment.
     */
    static final String SELECTED_AD = "com.quaverix.event.selectedFullScreenAd";

    public static FullScreenAdvertisement newInstance(ArrayList<LocalVariable.fullScreenAdObj> list) {
        FullScreenAdvertisement dialog = new FullScreenAdvertisement();
        Bundle args = new Bundle();
        args.putSerializable(ADS, list);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title and the black fullscreen theme make the dialog cover the whole screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<LocalVariable.fullScreenAdObj> ads = (ArrayList<LocalVariable.fullScreenAdObj>) requireArguments().getSerializable(ADS);
        // The child fragment manager is used because the pages live inside this dialog. With this
        // behaviour only the visible page is resumed, and its neighbours are only started.
        return pagerView(this, new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                // An empty list gives a pager with no pages, so only the close button shows.
                return ads.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The adapter calls getItem whenever a page must be made, including again after a
                // page it had dropped, so each call builds a new fragment.
                Bundle args = new Bundle();
                args.putSerializable(SELECTED_AD, ads.get(position));
                Fragment page = new FullScreenAdFragment();
                page.setArguments(args);
                return page;
            }
        });
    }

    /** The dialog's view: the pages, and a close button over their top right corner. */
    static View pagerView(final DialogFragment dialog, FragmentStatePagerAdapter adapter) {
        FrameLayout root = new FrameLayout(dialog.requireContext());
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(dialog.requireContext());
        pager.setId(View.generateViewId()); // the pager adapter finds its pages' container by id
        pager.setAdapter(adapter);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton close = new ImageButton(dialog.requireContext());
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setBackgroundColor(Color.TRANSPARENT);
        // Dismissing the dialog also removes the page fragments held by its child fragment
        // manager.
        close.setOnClickListener(v -> dialog.dismiss());
        // Added after the pager, so it is drawn above the pages and gets touches there first.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }
}
