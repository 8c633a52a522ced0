/*
 * Shows the favourites screen as a tab strip over a pager whose pages come from
 * FavouriteFragmentWithTabAdapter. onCreate reads the event id, and onCreateView finds the tab
 * layout and pager before setupViewPager attaches the adapter, which needs both. Each tab gets a
 * custom icon-and-caption view. A tab-selection listener moves the pager, restyles the newly
 * selected tab in the theme colour at a larger size, and turns the previous tab grey and smaller.
 * The menu items and theme colour are read from static fields of EventDetailActivity, and a null
 * in either throws while the views are built.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.R;
import com.quaverix.isi.view.CustomPageTransformer;
import com.quaverix.isi.view.CustomViewPager;

public class FavouriteFragmentWithTab extends Fragment {

    public TabLayout tabLayout;
    CustomViewPager viewPager;
    /**
     * Application context, not the activity. It is passed to the adapter and used for the colour
     * lookups in the tab listener.
     */
    Context mContext;
    private String selectedEventId;
    private Tracker mTracker;

    // Adapter
    FavouriteFragmentWithTabAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // A missing eventId becomes the literal string "null", and the adapter forwards that
        // string to every page. getArguments() must be non-null or this line throws.
        selectedEventId = getArguments().getString("eventId", "null");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);

        setHasOptionsMenu(true);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        setupUI();
        attachAdapter();

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void setupUI() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void attachAdapter() {
        setupViewPager();
    }

    private void setupViewPager() {
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter = new FavouriteFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, getActivity(), EventDetailActivity.eventMenuObjs);
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        // This call creates one tab per adapter page, and the loop below relies on those tabs.
        // getPageTitle returns null, so tabs have no text until their custom views are set.
        tabLayout.setupWithViewPager(viewPager);

        // getTabView styles position 0 as selected to match the pager's first page, because the
        // listener below only reacts to later selection changes.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }

        // A zero height hides the indicator, so selection shows only through colour, margin and
        // text size.
        tabLayout.setSelectedTabIndicatorHeight(0);
        // The superclass moves the pager to the tapped tab's position, and these overrides add the
        // restyling on top of that.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                ImageView uneditView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);

                // themeColor is compared with the string "null", not with null. Any other value
                // must be a form Color.parseColor accepts, such as "#1E88E5", or it throws
                // IllegalArgumentException.
                if (!EventDetailActivity.themeColor.equals("null")) {
                    textView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                    uneditView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                } else {
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    uneditView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                }

                // Converts dp to pixels. At density 2.0 the selected icon gets a 12 px top margin
                // against 16 px (8 dp) when unselected, so it sits 4 px higher.
                final float scale = getResources().getDisplayMetrics().density;
                int pixel = (int) (scale * 6);
                // The view's params arrive typed as ViewGroup.LayoutParams, so this constructor
                // copies only width and height. That is why the centring rule is added back
                // explicitly.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(uneditView.getLayoutParams());
                lp.setMargins(lp.leftMargin, pixel, 0, lp.rightMargin);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                uneditView.setLayoutParams(lp);

                // Text sizes are in sp: 10 when selected and 8 when unselected, the same values
                // getTabView uses.
                textView.setTextSize(10);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the grey colour and 8 sp size that getTabView gives tabs other than the
                // first, and moves the icon back down to an 8 dp top margin.
                super.onTabUnselected(tab);

                ImageView uneditView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);

                textView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                uneditView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                final float scale = getResources().getDisplayMetrics().density;
                int pixel = (int) (scale * 8);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(uneditView.getLayoutParams());
                lp.setMargins(lp.leftMargin, pixel, 0, lp.rightMargin);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                uneditView.setLayoutParams(lp);

                textView.setTextSize(8);

            }
        });

    }
}
