/*
 * Shows an event's notes as tabs over a pager whose pages come from NoteFragmentWithTabAdapter.
 * onCreate keeps the application context, the analytics tracker and the event id from the
 * arguments. onCreateView stores the tab strip in a static field, builds the adapter on the child
 * fragment manager and links the tabs to the pager. The tab listener switches pages and restyles
 * each tab's custom view, using the event theme colour when one is set. Each onResume sends a
 * screen-view hit.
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

public class NoteFragmentWithTab extends Fragment {
    /**
     * Static, so the context from the latest onCreate is shared by all instances; the tab listener
     * uses it to resolve colours.
     */
    static Context mContext;
    /**
     * Public and static, so the field holds the tab strip of the most recently created view.
     */
    public static TabLayout tabLayout;
    private Tracker mTracker;
    private String selectedEventId;
    NoteFragmentWithTabAdapter adapter;
    CustomViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Arguments must be set before creation; the event id is passed to the pager adapter.
        selectedEventId = this.getArguments().getString("com.quaverix.event.selectedEventId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.note_fragment_with_tab, container, false);

        //set title bar to enable options menu
        setHasOptionsMenu(true);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        setupUI();

        attachAdapter(true);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, so coming back to this screen counts as a new screen view.
        mTracker.setScreenName("AgendaFragment");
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
        // tabLayout may already hold a newer instance's tab strip, so it is cleared only when it
        // shares a root view with this instance's pager.
        if (tabLayout != null && viewPager != null && tabLayout.getRootView() == viewPager.getRootView()) {
            tabLayout = null;
        }
    }

    void setupUI() {
        //set up viewPagerMode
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

    private void attachAdapter(boolean refresh) {
        setupViewPager();
    }

    private void setupViewPager() {
        // Setup the adapter

        // For 2 fragments or more with a view pager
        adapter = new NoteFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, getActivity());
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        // Paging is switched off on the custom pager; page changes come from the tab listener
        // added below.
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after this call.
        tabLayout.setupWithViewPager(viewPager);

        // Iterate over all tabs and set the custom layout
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

        // A zero-height indicator hides the underline, so the selected tab shows only through its
        // colour, margin and text size.
        tabLayout.setSelectedTabIndicatorHeight(0);
        // The base listener moves the pager to the chosen tab; the overrides then restyle that
        // tab's views.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                ImageView textView = (ImageView) tab.getCustomView().findViewById(R.id.note_custom_tab_imgView);
                TextView daytextView = (TextView) tab.getCustomView().findViewById(R.id.note_custom_tab_textView);

                // A themeColor of the text "null" means no theme, and forest green is used
                // instead. Any other value goes to Color.parseColor, which throws
                // IllegalArgumentException on a string that is not a colour such as "#RRGGBB".
                if (!EventDetailActivity.themeColor.equals("null")) {
                    daytextView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                    textView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                }else {
                    daytextView.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    textView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                }

                if (!EventDetailActivity.themeColor.equals("null")) {
                    textView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    daytextView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));

                }
                // 6dp in pixels: at density 2.0 this is 12 px, while unselected tabs use 8dp (16
                // px), so the selected icon sits higher.
                int topMargin = (int) (6 * getResources().getDisplayMetrics().density);

                // The layout params are rebuilt from the current ones, with the top margin changed
                // and horizontal centring added.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textView.getLayoutParams());
                layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                textView.setLayoutParams(layoutParams);

                // setTextSize takes sp: 11 for the selected tab and 9 for unselected tabs.
                daytextView.setTextSize(11);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                ImageView textView = (ImageView) tab.getCustomView().findViewById(R.id.note_custom_tab_imgView);
                TextView daytextView = (TextView) tab.getCustomView().findViewById(R.id.note_custom_tab_textView);

                // Unselected text and icon are tinted dark grey first.
                daytextView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                textView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                int topMargin = (int) (8 * getResources().getDisplayMetrics().density);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textView.getLayoutParams());
                layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                textView.setLayoutParams(layoutParams);

                daytextView.setTextSize(9);

                // With a theme set, the icon is tinted with the theme colour again, so only the
                // text stays grey.
                if (!EventDetailActivity.themeColor.equals("null")) {
                    textView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                }
            }
        });
    }
}
