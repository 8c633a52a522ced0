/*
 * Shows an attendee's profile as tabbed pages, with a certificate page that can be switched off
 * per event. onCreate reads the event and attendee ids from the arguments and scans the event's
 * disabled-module rows to set isCertificateDisable. onCreateView then inflates the layout and
 * builds a ProfileFragmentWithTabAdapter from these values. It binds the adapter to the view pager
 * and tab layout and gives each tab a custom view. A tab listener recolours and resizes tabs as
 * the selection changes, and each resume sends a screen view to the analytics tracker. The flag
 * must be set in onCreate, before onCreateView passes it to the adapter.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.database.Cursor;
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
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.view.CustomPageTransformer;
import com.quaverix.isi.view.CustomViewPager;

public class ProfileFragmentWithTab extends Fragment {

    /**
     * Application context, used for the database adapter, colour lookups and the pager adapter.
     */
    Context mContext;
    private Tracker mTracker;
    private String selectedEventId, selectedAttendeeId;
    ProfileFragmentWithTabAdapter adapter;
    CustomViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Defaults to false, which keeps the certificate page. It is set only in onCreate and read
     * once, when setupViewPager builds the adapter.
     */
    boolean isCertificateDisable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId =  getArguments().getString("attendee_id");
        // Runs here rather than in onCreateView because setupViewPager hands the flag to the
        // adapter's constructor, which fixes the page count from it.
        checkIsCertificateDisable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        setHasOptionsMenu(true);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager)rootView.findViewById(R.id.view_pager);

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
        // Runs on every resume, so a return to this screen from the back stack counts as another
        // screen view.
        mTracker.setScreenName("ProfileFragment");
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Walks every disabled-module row of the selected event and stops at the first match. With no
     * rows the flag stays false. Both the cursor and the database adapter are closed once the scan
     * ends.
     */
    private void checkIsCertificateDisable(){
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        Cursor disableModule = eventDBAdapter.getDisableModuleRowByEventId(selectedEventId);
        if (disableModule.moveToFirst()) {
            do {
                // module id "70" is the certificate module
                if(disableModule.getString(2).equals("70")){
                    isCertificateDisable = true;
                    break;
                }
            } while (disableModule.moveToNext());
        }
        disableModule.close();
        eventDBAdapter.close();
    }

    private void attachAdapter(){
        setupViewPager();
    }


    private void setupViewPager() {
        adapter = new ProfileFragmentWithTabAdapter(getChildFragmentManager(),mContext,
                selectedEventId,
                getActivity(),
                selectedAttendeeId,isCertificateDisable);
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);

        viewPager.setPageTransformer(true, new CustomPageTransformer());
        // Creates one tab per adapter page, which is one or two. The custom-view loop must come
        // after this call because the tabs exist only from here on.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            //noinspection ConstantConditions
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        // A zero-height indicator hides the underline, so the selected tab is shown only by
        // colour, icon margin and text size.
        tabLayout.setSelectedTabIndicatorHeight(0);

        // Added after the tabs are built, so it handles later changes. The first tab's starting
        // look comes from getTabView, which styles position 0 as selected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ImageView tabImgView = ((ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView));
                TextView tabTextView = ((TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView));
                // themeColor is compared with the text "null". Any other value goes to
                // Color.parseColor as a colour string such as "#1E88E5".
                if (!EventDetailActivity.themeColor.equals("null")) {
                    tabImgView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    tabTextView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                } else {
                    tabImgView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                    tabTextView.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                }

                // Converts 6dp to pixels: at density 2.0 this gives a 12px top margin. Unselected
                // tabs use 8dp (16px), so the selected icon sits 2dp higher.
                int marginInPixels = (int) (6 * getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(tabImgView.getLayoutParams());
                // setMargins takes left, top, right, bottom in that order; the computed value goes
                // to the top margin.
                relParams.setMargins(relParams.leftMargin, marginInPixels, 0, relParams.rightMargin);
                relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tabImgView.setLayoutParams(relParams);
                // Selected captions use size 13 and unselected ones size 11, so the active tab
                // reads larger.
                tabTextView.setTextSize(13);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView unselectedTabTextView = ((TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView));
                ImageView unselectedTabImgView = ((ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView));

                unselectedTabImgView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                unselectedTabTextView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                // At density 2.0 this gives 16px, 4px more than a selected tab.
                int marginInPixels = (int) (8 * getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(unselectedTabImgView.getLayoutParams());
                relParams.setMargins(relParams.leftMargin, marginInPixels, 0, relParams.rightMargin);
                relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                unselectedTabImgView.setLayoutParams(relParams);
                unselectedTabTextView.setTextSize(11);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
