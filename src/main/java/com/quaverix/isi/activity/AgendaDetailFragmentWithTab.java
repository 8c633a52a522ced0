/*
 * Shows an agenda's detail screen as two tabs, programme and speaker, built from the event and
 * agenda ids passed in the fragment arguments. onCreateView finds the tab layout and the pager,
 * then setupViewPager attaches AgendaDetailFragmentWithTabAdapter and gives every tab a custom
 * icon-and-label view from getTabView. Selection is shown only by tint, icon margin and text size,
 * and the tab listener's super calls move the pager. Each onResume reports a screen view to the
 * shared analytics Tracker.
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

public class AgendaDetailFragmentWithTab extends Fragment {

    private Tracker mTracker;

    private String selectedEventId, selectedAgendaId;
    Context mContext;
    AgendaDetailFragmentWithTabAdapter adapter;

    /**
     * Both arrays are indexed by tab position, so each needs at least as many entries as the
     * adapter's page count (2). Otherwise getTabView throws ArrayIndexOutOfBoundsException.
     */
    static final String[] pageTitle = new String[]{"Conference Programme", "Speaker"};

    private int[] tabIcons = {
            R.drawable.drawer_agenda,
            R.drawable.drawer_speaker
    };

    public TabLayout tabLayout;
    CustomViewPager viewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for inflating tab views and resolving colours, so it
        // stays valid while listeners run.
        mContext = this.getActivity().getApplicationContext();

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // getArguments() is used without a null check, so this fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAgendaId = bundle.getString("com.quaverix.event.selectedAgendaId");
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);

        setHasOptionsMenu(true);

        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);

        // tabLayout and viewPager must be found before these calls, because both calls use them.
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
        // The screen name is set again before each hit because the Tracker is shared across the
        // application.
        mTracker.setScreenName("ItineraryFragment");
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

    @SuppressWarnings("ConstantConditions")
    private void setupViewPager() {

        // Child fragment manager is used so the page fragments belong to this fragment.
        adapter = new AgendaDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAgendaId, getActivity());
        viewPager.setAdapter(adapter);
        // Smooth scrolling and swipe paging are switched off through CustomViewPager's setters.
        viewPager.setSmoothScroll(false);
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

        // One tab is created per adapter page. The adapter returns null titles, so the custom
        // views set below supply the labels.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(getTabView(i));
        }

        // With a zero-height indicator, the selected tab is marked only by its tint, margin and
        // text size.
        tabLayout.setSelectedTabIndicatorHeight(0);

        // ViewPagerOnTabSelectedListener's super calls switch the pager to the tapped tab's page.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                try {
                    ImageView imgTab = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    // A theme colour stored as the literal "null" falls back to forest_green. Any
                    // other value must be parseable by Color.parseColor.
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        imgTab.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        imgTab.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                    }

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgTab.getLayoutParams());
                    // Margins are given in dp and converted to pixels. At density 2.0 the selected
                    // icon's top margin is 12 px, against 16 px for an unselected one.
                    float d = getResources().getDisplayMetrics().density;
                    int margin = (int) (6 * d); // margin in pixels
                    params.setMargins(params.leftMargin, margin, params.rightMargin, params.bottomMargin);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    imgTab.setLayoutParams(params);


                    TextView txtTab = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    txtTab.setTextSize(13);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);


                ImageView imgTab = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                imgTab.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgTab.getLayoutParams());
                float d = getResources().getDisplayMetrics().density;
                int margin = (int) (8 * d); // margin in pixels
                params.setMargins(params.leftMargin, margin, params.rightMargin, params.bottomMargin);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imgTab.setLayoutParams(params);

                TextView txtTab = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                txtTab.setTextSize(11);
            }
        });
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView img = v.findViewById(R.id.favourite_custom_tab_imgView);
        img.setImageResource(tabIcons[position]);
        // Tab 0 starts tinted as selected because the pager opens on page 0.
        if (position == 0) {
            if (!EventDetailActivity.themeColor.equals("null")) {
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                img.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
            }
        } else {
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
        }
        TextView tab = v.findViewById(R.id.tfavourite_custom_tab_textView);
        tab.setText(pageTitle[position]);
        return v;
    }


}
