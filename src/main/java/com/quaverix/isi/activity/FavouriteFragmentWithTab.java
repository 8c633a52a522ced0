/*
 * Hosts the favourites tabs: a tab strip bound to a pager with swiping turned off, whose pages
 * come from FavouriteFragmentWithTabAdapter. onCreate takes the event id from the arguments and
 * gets the analytics tracker; onCreateView inflates the layout, registers a page listener, then
 * builds the adapter and the tabs. Each tab gets a custom view from the adapter, and a tab
 * listener recolours and resizes the icon and label as tabs are selected or unselected, using the
 * event theme colour when one is set. onResume reports a screen view.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.view.CustomPageTransformer;
import com.quaverix.isi.view.CustomViewPager;

public class FavouriteFragmentWithTab extends Fragment {

    public TabLayout tabLayout;
    CustomViewPager viewPager;

    /* CONTEXT */
    Context mContext;
    FavouriteFragmentWithTabAdapter adapter;

    /* TRACKER */
    private Tracker mTracker;

    /* ID FROM ARGUMENTS */
    private String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept; the pager adapter and the colour lookups in the tab
        // listener use it.
        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Requires an arguments bundle carrying the event id, which is passed straight to the
        // pager adapter.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        setHasOptionsMenu(true);

        tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) root.findViewById(R.id.view_pager);

        setupUI();

        attachAdapter();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        /* SEND TRACKER */
        mTracker.setScreenName("FavouriteFragmentWithTab");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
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

    /**
     * Every callback of this page listener is empty; tab styling is handled by the tab listener in
     * setupViewPager instead.
     */
    void setupUI() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Attach the adapter to the viewpager & tab
     */
    private void attachAdapter() {
        setupViewPager();
    }

    private void setupViewPager() {
        // Uses the child fragment manager, so the page fragments are nested inside this fragment.
        adapter = new FavouriteFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, getActivity());

        viewPager.setAdapter(adapter);
        // With smooth scrolling and paging turned off, pages change only through tab taps, which
        // jump straight to the target page.
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());

        // setupWithViewPager creates the tabs from the adapter, so the custom tab views can only
        // be applied after it, in the loop below.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        // A zero indicator height hides the underline, so a selected tab is marked only by its
        // colour, size and margin.
        tabLayout.setSelectedTabIndicatorHeight(0);

        /* TAB LAYOUT LISTENER */
        TabLayout.OnTabSelectedListener listener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                // Relies on the custom view set in the loop above, which every tab created here
                // receives.
                View customImg = tab.getCustomView();
                ImageView customImgMenu = (ImageView) customImg.findViewById(R.id.favourite_custom_tab_imgView);
                TextView textview = (TextView) customImg.findViewById(R.id.tfavourite_custom_tab_textView);

                // The theme colour string "null" means no theme, so forest green is used; any
                // other value is parsed with Color.parseColor, which throws on an unparsable
                // string.
                if (!EventDetailActivity.themeColor.equals("null")) {
                    textview.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                    customImgMenu.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                } else {
                    textview.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    customImgMenu.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                }

                // The 6 dp top margin is converted to pixels by screen density: at density 2.0 it
                // becomes 12 px, against 16 px for the 8 dp used when unselected, so the selected
                // icon sits higher and its label grows from 9 to 11 sp.
                float dps = 6;
                final float scale = getResources().getDisplayMetrics().density;
                int pixels = (int) (scale * dps);
                RelativeLayout.LayoutParams marginParams = new RelativeLayout.LayoutParams(customImgMenu.getLayoutParams());
                marginParams.setMargins(marginParams.leftMargin, pixels, 0, marginParams.rightMargin);
                marginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                customImgMenu.setLayoutParams(marginParams);
                textview.setTextSize(11);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                View customImg = tab.getCustomView();
                ImageView customImgMenu = (ImageView) customImg.findViewById(R.id.favourite_custom_tab_imgView);
                TextView textview = (TextView) customImg.findViewById(R.id.tfavourite_custom_tab_textView);

                textview.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                customImgMenu.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                float dps = 8;
                final float scale = getResources().getDisplayMetrics().density;
                int pixels = (int) (scale * dps);
                RelativeLayout.LayoutParams marginParams = new RelativeLayout.LayoutParams(customImgMenu.getLayoutParams());
                marginParams.setMargins(marginParams.leftMargin, pixels, 0, marginParams.rightMargin);
                marginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                customImgMenu.setLayoutParams(marginParams);
                textview.setTextSize(9);
            }
        };
        // This listener is added after the tabs are set up and is not called for the tab already
        // selected, so that tab keeps the look of its custom view until the selection changes.
        tabLayout.addOnTabSelectedListener(listener);
    }
}
