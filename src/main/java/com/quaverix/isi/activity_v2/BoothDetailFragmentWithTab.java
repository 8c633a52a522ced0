/*
 * It reads the event id, booth id and booth object from its arguments. It names the activity after
 * the booth when the object is present, then builds a two-page pager whose tabs carry icon views
 * made by the adapter. Swiping is off, so only the tabs change pages. The tab listener moves the
 * pager and restyles the icons: the selected icon takes the event theme colour and the larger
 * size, the other turns grey and smaller.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.view.CustomPageTransformer;
import com.quaverix.isi.view.CustomViewPager;

/**
 * Booth detail host opened from the booth list: tab 0 is the booth detail, tab 1 its sub-booths,
 * both built by BoothDetailFragmentWithTabAdapter with icon-only tabs.
 */
public class BoothDetailFragmentWithTab extends Fragment {
    Context mContext;
    String selectedEventId;
    String selectedBoothId;
    LocalVariable_V2.boothObj selectedBoothObj;
    BoothDetailFragmentWithTabAdapter adapter;
    public TabLayout tabLayout;
    CustomViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for colours and is handed to the adapter; the activity
        // itself goes in separately.
        mContext = getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("eventId");
        selectedBoothId = bundle.getString("boothID");
        selectedBoothObj = (LocalVariable_V2.boothObj) bundle.getSerializable("selectedBoothObj");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        // Without a booth object the activity keeps its current title.
        if (selectedBoothObj != null) {
            getActivity().setTitle(selectedBoothObj.name);
        }
        setupViewPager();
        return rootView;
    }

    private void setupViewPager() {
        adapter = new BoothDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedBoothId, getActivity());
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        // With paging off, the tab listener below is the only way to change pages.
        viewPager.setPagingEnabled(false);
        // Passing true draws the pages in reverse order while the transformer runs.
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        tabLayout.setupWithViewPager(viewPager);
        // Custom views after setupWithViewPager, which rebuilds the tabs from the adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        // A zero height hides the indicator line, so the selected tab shows only through its icon
        // style.
        tabLayout.setSelectedTabIndicatorHeight(0);
        // The ViewPager listener moves the pager to the tapped tab. The super calls run first, so
        // the page changes before the icon is restyled.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                styleTabIcon(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                styleTabIcon(tab, false);
            }
        });
    }

    /**
     * The same look as the adapter's getTabView: the selected icon in the theme colour at 28dp,
     * the others grey at 20dp.
     */
    private void styleTabIcon(TabLayout.Tab tab, boolean selected) {
        ImageView icon = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
        if (!selected) {
            icon.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
        } else if (!EventDetailActivity.themeColor.equals("null")) {
            icon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            icon.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
        }
        // This converts dp to pixels. At a density of 3, 28dp becomes 84px and 20dp becomes 60px,
        // and the cast drops any fraction.
        int dimen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, selected ? 28 : 20, getResources().getDisplayMetrics());
        icon.getLayoutParams().height = dimen;
        icon.getLayoutParams().width = dimen;
        // Changing the params in place does not remeasure the icon, so this call is needed for the
        // new size to show.
        icon.requestLayout();
    }
}
