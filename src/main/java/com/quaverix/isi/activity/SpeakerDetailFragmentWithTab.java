/*
 * Shows one speaker in two tabs, information and sessions, inside a pager fed by
 * SpeakerDetailFragmentWithTabAdapter. onCreate must run before onCreateView, because it reads the
 * event and speaker ids from the arguments and sets the context that the pager setup and tab views
 * use. Each tab gets a custom view with an icon and a title. The selected tab is tinted with the
 * event theme color or a fallback and drawn larger and slightly higher, and unselected tabs turn
 * dark grey. Every resume sends a screen-view hit to the analytics tracker.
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

public class SpeakerDetailFragmentWithTab extends Fragment {

    Context mContext;
    public TabLayout tabLayout;
    CustomViewPager viewPager;
    SpeakerDetailFragmentWithTabAdapter adapter;
    private Tracker mTracker;
    /**
     * Both arrays are indexed by tab position and have two entries each, matching the adapter's
     * page count of 2.
     */
    private int[] tabIcons = {R.drawable.drawer_profile, R.drawable.drawer_session};
    static final String[] pageTitle = {"information", "sessions"};

    private String selectedEventId;
    private Long selectedSpeakerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used later to inflate tab views and resolve colors.
        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // The arguments must be set. A missing speaker key yields 0 from getLong, and a missing
        // event key yields a null id.
        Bundle bundle = this.getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedSpeakerId = bundle.getLong("com.quaverix.event.selectedSpeakerId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);

        setupUI();
        attachAdapter();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen counts as a new screen view.
        mTracker.setScreenName("SpeakerDetailFragment");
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

    void setupUI() {

        final ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }
        };
        this.viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    private void attachAdapter() {
        setupViewPager();
    }

    private void setupViewPager() {

        // The adapter gets the ids read in onCreate and passes them on to both pages.
        adapter = new SpeakerDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedSpeakerId ,getActivity());
        viewPager.setAdapter(adapter);


        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // This creates one tab per adapter page. The adapter returns null titles, so each tab's
        // label comes from its custom view instead.
        tabLayout.setupWithViewPager(viewPager);

        // This must follow setupWithViewPager, because the tabs exist only after that call.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            tabLayout.getTabAt(i).setCustomView(getTabView(i));
        }

        // With the indicator height at zero, the selected tab is shown only by its tint, text size
        // and icon margin.
        tabLayout.setSelectedTabIndicatorHeight(0);

        //noinspection ConstantConditions
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The superclass call switches the pager to this tab's page, so the page changes
                // even if the styling below fails.
                super.onTabSelected(tab);

                // If the custom view or its children are missing, the NullPointerException is
                // caught and the tab simply stays unstyled.
                try {

                    ImageView image2 = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    TextView txt2 = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);

                    if(!EventDetailActivity.themeColor.equals("null")) {
                        image2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                        txt2.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        image2.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                        txt2.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    }

                    // Converts 6 dp to pixels. At a density of 2.0 that is 12 px, 4 px higher than
                    // the 8 dp (16 px) used for unselected tabs.
                    int top = (int) (6 * getResources().getDisplayMetrics().density);
                    // The copy is made from the static type ViewGroup.LayoutParams, which keeps
                    // the width and height but not the layout rules. CENTER_HORIZONTAL is
                    // therefore added again so the icon stays centred.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(image2.getLayoutParams());
                    params.setMargins(params.leftMargin, top, params.rightMargin, params.bottomMargin);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    image2.setLayoutParams(params);

                    // Selected titles use 13 sp and unselected ones 11 sp, so the selected tab
                    // stands out.
                    txt2.setTextSize(13);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ImageView image2 = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                TextView txt2 = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                // Unselected tabs are always dark grey, whatever the theme color.
                image2.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                txt2.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                int top = (int) (8 * getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(image2.getLayoutParams());
                params.setMargins(params.leftMargin, top, params.rightMargin, params.bottomMargin);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                image2.setLayoutParams(params);

                txt2.setTextSize(11);
            }
        });
    }

    public View getTabView(int position) {
        // Position must be 0 or 1, because it indexes the two-entry icon and title arrays.
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);

        ImageView image = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        TextView txt = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);

        image.setImageResource(tabIcons[position]);

        // Tab 0 starts in the selected style because the pager opens on page 0. Without a theme it
        // uses base_color, while later selections fall back to forest_green.
        if (position == 0) {

            if(!EventDetailActivity.themeColor.equals("null")) {
                image.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                txt.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                image.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
                txt.setTextColor(ContextCompat.getColor(mContext, R.color.base_color));
            }

        } else {

            image.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
            txt.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));
        }

        txt.setText(pageTitle[position]);
        return v;
    }
}
