/*
 * Hosts an exhibitor listing's detail screen as a one-page tabbed pager. onCreate reads the event
 * id, listing id and a serialized menu object from the arguments, and onCreateView finds the tab
 * bar and pager, then builds the pager adapter from those values. The tab bar is bound to the
 * pager and each tab gets a custom icon-and-label view. A tab listener tints, shifts and resizes
 * that view as tabs are selected or unselected, using EventDetailActivity's shared theme color
 * whenever it is not the string "null".
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.content.res.Resources;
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

public class ExhibitorListingDetailFragmentWithTab extends Fragment {

    // Context
    Context mContext;

    /**
     * getTabView reads pageTitle and tabIcons by tab index, so both need at least as many entries
     * as the adapter reports pages; each holds one now.
     */
    static final String[] pageTitle = {"Detail"};
    private int[] tabIcons = {R.drawable.drawer_exhibitor};

    // Variables
    ExhibitorListingDetailFragmentWithTabAdapter adapter;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    public TabLayout tabLayout;
    CustomViewPager viewPager;
    private String selectedExhibitorListingId;
    private String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for inflating tab views and resolving colors, rather
        // than a reference to the activity itself.
        mContext = getActivity().getApplicationContext();
        // Arguments are required, because getArguments() returns null when none were set and the
        // getString calls below would then throw.
        Bundle bundle = this.getArguments();
        selectedEventId = bundle.getString("eventId");
        selectedExhibitorListingId = bundle.getString("exhibitorListingId");
        // The menu object is handed unchanged to the adapter, which puts it into each page's
        // arguments.
        eventMenuObj = (LocalVariable_V2.eventMenuObj) bundle.getSerializable("object");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);

        // setHasOptionsMenu
        setHasOptionsMenu(true);


        // Get Variables
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);



        // call methods
        setupUI();
        // This has to run after both views are found, since setupViewPager dereferences tabLayout
        // and viewPager.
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

    /**
     * UI
     */


    void setupUI() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    private void attachAdapter() {
        setupViewPager();
    }

    private void setupViewPager() {

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        adapter = new ExhibitorListingDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedExhibitorListingId, getActivity(), eventMenuObj);



        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);



        //Set Swipeable True or False
        viewPager.setPagingEnabled(false);

        //Set Page View Animation
        viewPager.setPageTransformer(true, new CustomPageTransformer());


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views have to be
        // set after this call, one for each page.
        tabLayout.setupWithViewPager(viewPager);


        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // getTabView(i) indexes pageTitle and tabIcons, so a tab count larger than those
            // arrays would throw.
            tabLayout.getTabAt(i).setCustomView(getTabView(i));
        }

        // With a zero-height indicator, the tint, margin and text size applied in the listener are
        // the only sign of which tab is selected.
        tabLayout.setSelectedTabIndicatorHeight(0);


        // Tab Listener
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                // A null pointer from a missing custom view or child view is caught and only
                // logged, and by then super has already switched the page.
                try {
                    ImageView imageView = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);

                    //check eventDetailActivity themeColor
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));

                    }

                    Resources r = getResources();
                    // A selected icon gets a 6dp top margin, against 8dp when unselected,
                    // converted to pixels with the screen density; for example, density 2.0 gives
                    // 12 px.
                    int px = (int) (6 * r.getDisplayMetrics().density);
                    // The params are copied from the current ones so the existing size and left
                    // margin carry over before the margins are set.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                    lp.setMargins(lp.leftMargin, px, 0, lp.rightMargin);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    imageView.setLayoutParams(lp);


                    TextView textView_tab = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    // The selected label is 13sp, two larger than the 11 used when the tab is
                    // unselected.
                    textView_tab.setTextSize(13);
                } catch (NullPointerException EE) {
                    EE.printStackTrace();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                // Unlike onTabSelected, this path has no null guard, so it relies on every tab
                // having the custom view set in setupViewPager.
                ImageView imageView = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                Resources r = getResources();
                // An 8dp top margin, or 16 px at density 2.0, sits the unselected icon 2dp lower
                // than a selected one.
                int px = (int) (8 * r.getDisplayMetrics().density);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                lp.setMargins(lp.leftMargin, px, 0, lp.rightMargin);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(lp);

                TextView textView_tab = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                textView_tab.setTextSize(11);

            }
        });


    }


    /**
     * Builds the custom view for tab i: the icon from tabIcons and the label from pageTitle. Tab
     * 0, which the pager shows first, is tinted with the theme color, or forest green when that
     * color is the string "null", and the other tabs are dark grey.
     */
    public View getTabView(int i) {

        // Inflating with a null parent leaves the view without layout params until the tab
        // attaches it.
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView imageView =  v.findViewById(R.id.favourite_custom_tab_imgView);
        imageView.setImageResource(tabIcons[i]);

        if (i == 0) {
//            if theme color null set default
            if (!EventDetailActivity.themeColor.equals("null")) {
                imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));


            }
        } else {
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));

        }
        TextView textView_tab = v.findViewById(R.id.tfavourite_custom_tab_textView);
        textView_tab.setText(pageTitle[i]);
        return v;
    }


}
