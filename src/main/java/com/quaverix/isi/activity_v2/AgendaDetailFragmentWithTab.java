/*
 * Hosts two tabs, labelled agenda and speaker, over a pager whose swiping is turned off, so pages
 * change only by tapping a tab. onCreate reads the event id, agenda id and event menu object from
 * the arguments, and onCreateView binds the tab strip and pager and then builds the adapter with
 * those values. Each tab gets a custom icon-and-label view. The selected tab is marked by theme
 * tint, a smaller top margin and a larger label, since the strip's indicator line is hidden.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.view.CustomPageTransformer;
import com.quaverix.isi.view.CustomViewPager;

/**
 * A simple {@link Fragment} subclass.
 */
public class AgendaDetailFragmentWithTab extends Fragment {
    public TabLayout tabLayout;
    CustomViewPager viewPager;
    AgendaDetailFragmentWithTabAdapter adapter;
    /**
     * Indexed by tab position in getTabView, so the pager can have at most two pages; a third
     * would throw ArrayIndexOutOfBoundsException.
     */
    private int[] tabIcons = {
            R.drawable.drawer_agenda,
            R.drawable.drawer_speaker
    };
    /**
     * Labels for the same positions as tabIcons, used as plain text rather than string resources.
     */
    static final String[] pageTitle = {
            "agenda",
            "speaker"
    };
    Context mContext;
    private String selectedEventId = "";
    private String selectedAgendaId = "";
    private LocalVariable_V2.eventMenuObj eventMenuObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, used to inflate the tab views and resolve colours.
        mContext = getActivity().getApplicationContext();
        Bundle arguments = getArguments();
        // Uses the same argument keys that AgendaDetailFragment reads; the values are handed on to
        // the pager adapter.
        selectedEventId = arguments.getString("eventId");
        selectedAgendaId = arguments.getString("agendaID");
        eventMenuObj = (LocalVariable_V2.eventMenuObj) arguments.getSerializable("object");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // The child fragment manager makes the page fragments belong to this fragment.
        adapter = new AgendaDetailFragmentWithTabAdapter(getChildFragmentManager(),
                mContext, selectedEventId, selectedAgendaId, getActivity(), eventMenuObj);
        viewPager.setAdapter(adapter);

        viewPager.setSmoothScroll(false);

        // disable swipe movement
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());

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

        // Creates one tab per adapter page. It must follow setAdapter, and the custom views below
        // must follow this call because the tabs exist only afterwards.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(getTabView(i));
        }
        // Hides the underline, so selection shows only through the icon tint, margin and label
        // size.
        tabLayout.setSelectedTabIndicatorHeight(0);

        // Extending ViewPagerOnTabSelectedListener and calling super keeps tab taps switching the
        // pager page, which is the only way to change page while swiping is off.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                try {
                    ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);

                    if (!EventDetailActivity.themeColor.equals("null"))
                        imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    else
                        imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));

                    // Top margin in pixels from 6dp: at density 2.0 this is 12px, against 16px for
                    // an unselected tab, so the selected icon sits higher.
                    int px = (int) (6 * getResources().getDisplayMetrics().density);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                    layoutParams.setMargins(layoutParams.leftMargin, px, 0, layoutParams.rightMargin);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    imageView.setLayoutParams(layoutParams);

                    TextView txt = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    // Selected labels grow to 13sp, against 11sp when unselected.
                    txt.setTextSize(13f);
                } catch (NullPointerException e) {
                    // A tab whose custom view or children cannot be found is logged, and the
                    // remaining styling for it is skipped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                // Unselected icons are always grey, whatever the theme.
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                int px = (int) (8 * getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                layoutParams.setMargins(layoutParams.leftMargin, px, 0, layoutParams.rightMargin);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(layoutParams);

                TextView txt = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                txt.setTextSize(11f);
            }
        });
    }

    public View getTabView(int position) {
        // Builds the icon-and-label view for one tab. Position 0 is tinted as selected because the
        // first tab starts out selected.
        View view = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView img = (ImageView) view.findViewById(R.id.favourite_custom_tab_imgView);
        img.setImageResource(tabIcons[position]);
        if (position == 0) {
            if (!EventDetailActivity.themeColor.equals("null"))
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            else img.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
        } else {
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
        }
        TextView title = (TextView) view.findViewById(R.id.tfavourite_custom_tab_textView);
        title.setText(pageTitle[position]);
        return view;
    }
}
