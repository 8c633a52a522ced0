/*
 * Hosts two pages for one speaker, an information page and a list of programme sessions, under a
 * custom tab strip. onCreate reads the speaker, event id and menu object from the arguments built
 * by SpeakerAdapter and takes the analytics tracker from the application, and onResume sends a
 * screen view each time the fragment resumes. onCreateView inflates the layout and builds the
 * pager. The adapter is created with the child fragment manager, swiping is turned off so pages
 * change only through tabs, and every tab gets a custom view from getTabView. A tab listener then
 * restyles the icon, colour, top margin and text size whenever the selection changes.
 */
package com.quaverix.isi.activity_v2;

import android.annotation.SuppressLint;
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
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.view.CustomPageTransformer;
import com.quaverix.isi.view.CustomViewPager;

public class SpeakerDetailFragmentWithTab extends Fragment {
    CustomViewPager viewPager;
    public TabLayout tabLayout;
    private Tracker mTracker;
    private String selectedEventId;

    // Tab titles
    static final String[] pageTitle = {"information", "Conference Programme"};
    /**
     * Indexed the same way as pageTitle.
     */
    private int[] tabIcons = {R.drawable.drawer_profile, R.drawable.drawer_agenda};

    SpeakerDetailFragmentWithTabAdapter adapter;
    private LocalVariable_V2.eventMenuObj eventMenuObj;

    private LocalVariable_V2.speakerObj speakerObj;

    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity must be non-null here, and the application must be an AnalyticsApplication
        // or the cast below throws.
        mContext = getActivity().getApplicationContext();
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle bundle = getArguments();
        // This key must match the one SpeakerAdapter writes.
        this.selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");

        speakerObj = (LocalVariable_V2.speakerObj) bundle.getSerializable("object");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) bundle.getSerializable("eventMenuObject");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);

        tabLayout = v.findViewById(R.id.tab_layout);
        viewPager = v.findViewById(R.id.view_pager);

        setupUI();
        attachAdapter();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen counts as a new screen view.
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
        // Every callback of this listener is empty, so it does nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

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
        // The child fragment manager ties the pages' lifecycle to this fragment, so they are
        // removed when it is replaced.
        adapter = new SpeakerDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, speakerObj, getActivity(), eventMenuObj);
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);

        // With paging off, only tab taps move the pager.
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());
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
        // Creates one tab per adapter page; because getPageTitle returns null, the titles come
        // only from the custom views set just after.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabAt returns a tab for every index below getTabCount, so the loop stays in
            // range.
            tab.setCustomView(getTabView(i));
        }

        // A zero height hides the default underline, so the selected tab is marked only by its
        // colour, margin and text size.
        tabLayout.setSelectedTabIndicatorHeight(0);
        // Extending ViewPagerOnTabSelectedListener keeps the tab-to-page switch that the super
        // calls perform.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // If a tab has no custom view, the NullPointerException is printed and the styling
                // is skipped.
                try {
                    ImageView imageView = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    TextView textView = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);

                    if (!EventDetailActivity.themeColor.equals("null")) {
                        imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                        textView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        // With no theme colour a selected tab turns forest green, whereas
                        // getTabView starts the first tab in the base colour.
                        imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    }

                    float scale = getResources().getDisplayMetrics().density;
                    // Converts 6 dp to pixels: at density 2.0 that is 12 px, against 16 px (8 dp)
                    // for an unselected tab, so the selected icon sits higher.
                    int dpAsPixels = (int) (6 * scale);
                    // The new params take the view's current width and height; the top margin and
                    // horizontal centring are then set on them.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                    params.setMargins(params.leftMargin, dpAsPixels, params.rightMargin, params.bottomMargin);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    imageView.setLayoutParams(params);

                    // Selected titles use 13 sp and unselected ones 11 sp.
                    textView.setTextSize(13);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ImageView imageView = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                TextView textView = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);

                // Unselected tabs always use dark grey, whatever the theme colour.
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                float scale = getResources().getDisplayMetrics().density;
                int dpAsPixels = (int) (8 * scale);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                params.setMargins(params.leftMargin, dpAsPixels, params.rightMargin, params.bottomMargin);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(params);

                textView.setTextSize(11);
            }
        });
    }

    /**
     * Builds the icon-and-title view for one tab, inflated with no parent because the tab strip
     * attaches it. The position must be 0 or 1 to index both arrays. Only tab 0 starts in the
     * selected colour, matching the pager's first page.
     */
    public View getTabView(int position) {
        // Custom tab layout with an icon and a title
        @SuppressLint("InflateParams")
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView imageView = v.findViewById(R.id.favourite_custom_tab_imgView);
        TextView textView = v.findViewById(R.id.tfavourite_custom_tab_textView);

        imageView.setImageResource(tabIcons[position]);

        if (position == 0) {
            if (!EventDetailActivity.themeColor.equals("null")) {
                imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                textView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.base_color));
            }
        } else {
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));
        }

        textView.setText(pageTitle[position]);

        return v;
    }
}
