/*
 * Shows business-matching time slots as tabs, one per date string taken from the "slot_time"
 * argument. Each tab is a BusinessMatchingTimeSlotTimeSlotFragment held by a
 * BusinessMatchingFragmentTimeSlotWithTabAdapter, which is built with the event id and the
 * requester and receiver user codes. The slot map from the "object" argument is published in a
 * public static field. The chosen tab index lives in the static LocalVariable_V2.selectedFragment:
 * the page listener updates it, and onCreateView restores it, clamped to the tab count.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.view.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessMatchingFragmentTimeSlotWithTab extends Fragment {
    /**
     * Static, so every instance shares these two buttons, and each onCreateView points them at the
     * views of the latest inflated layout.
     */
    static FloatingActionButton actionButtonOnsite, actionButtonRefresh;
    /**
     * Public and static. onCreate replaces it with the map passed in the arguments, so the most
     * recently created instance decides its contents.
     */
    public static HashMap<String, ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj>> businessMatchingTimeSlotMap = new HashMap<String, ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj>>();
    BusinessMatchingFragmentTimeSlotWithTabAdapter adapter;
    Button buttonRequestLogin;
    private String eventId;
    Context mContext;
    ProgressBar progressBar;
    private String receiverUserCode;
    View rootView;
    public TabLayout tabLayout;
    TextView textViewEmptyBusinessMatching;
    TextView textViewRequestLogin;
    private String userCode;
    CustomViewPager viewPager;
    List<String> dateList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        eventId = getArguments().getString("eventId");
        userCode = getArguments().getString("requester_user_code");
        receiverUserCode = getArguments().getString("receiverUserCode");
        // The cast is unchecked, and the field becomes null when the "object" argument is absent.
        businessMatchingTimeSlotMap = (HashMap<String, ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj>>) getArguments().getSerializable("object");
        // Each string in this list becomes one tab title, in list order.
        dateList = (List) getArguments().getSerializable("slot_time");
    }

    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.business_matching_fragment_with_tab, viewGroup, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.business_matching_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.business_matching_fragment_view_pager);
        actionButtonRefresh = (FloatingActionButton) rootView.findViewById(R.id.business_matching_fragment_with_tab_refresh_button);
        actionButtonOnsite = (FloatingActionButton) rootView.findViewById(R.id.business_matching_fragment_with_tab_onsite_button);
        progressBar = (ProgressBar) rootView.findViewById(R.id.business_matching_fragment_with_tab_progress_view);
        textViewEmptyBusinessMatching = (TextView) rootView.findViewById(R.id.empty_business_matching_with_tab_list_tv);
        textViewRequestLogin = (TextView) rootView.findViewById(R.id.business_matching_main_request_login_text_view_v2);
        buttonRequestLogin = (Button) rootView.findViewById(R.id.business_matching_main_login_button_v2);

        // Must follow the findViewById calls, because setupUI configures the views and the page
        // listener on them.
        setupUI(BusinessMatchingFragmentTimeSlotWithTab.this);
        setupViewPager();

        // With no dates there are no tabs, so selecting one would have nothing to select.
        if (viewPager != null && dateList.size() > 0) {
            tabLayout.setupWithViewPager(viewPager);

            // Clamps a stale index from an earlier screen. For example, a saved index of 4 with 3
            // tabs falls back to tab 0.
            if (LocalVariable_V2.selectedFragment >= tabLayout.getTabCount()) {
                LocalVariable_V2.selectedFragment = 0;
            }
            tabLayout.getTabAt(LocalVariable_V2.selectedFragment).select();
        }


        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setupUI(Fragment fragment) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept in a static field so the last chosen tab can be reselected when this view
                // is created again.
                LocalVariable_V2.selectedFragment = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color),
                PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        textViewEmptyBusinessMatching.setText(mContext.getString(R.string.empty_time_slot));
        textViewEmptyBusinessMatching.setVisibility(View.GONE);

        // Neither floating button is used on this screen, so both start hidden, along with the
        // progress bar, empty text and login prompt.
        actionButtonRefresh.hide();
        actionButtonOnsite.hide();
        buttonRequestLogin.setVisibility(View.GONE);
        textViewRequestLogin.setVisibility(View.GONE);
    }

    /**
     * Tabs are built before setupWithViewPager so that TabLayout reads its titles from an adapter
     * that is already filled. Each page is a new fragment managed by the child fragment manager,
     * tagged "businessMatchingTimeSlotFragment".
     */
    private void setupViewPager() {
        adapter = new BusinessMatchingFragmentTimeSlotWithTabAdapter(getChildFragmentManager(), mContext, eventId,
                userCode, receiverUserCode);

        for (int i = 0; i < dateList.size(); i++) {
            adapter.addFrag(new BusinessMatchingTimeSlotTimeSlotFragment(), dateList.get(i)
                    , "businessMatchingTimeSlotFragment");
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        public ResponseReceiver() {
        }

        public void onReceive(Context mContext, Intent intent) {
            if (intent.getAction().equals("com.quaverix.itbasia.GET_BM_TIME_SLOT")) {
                String requestResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                progressBar.setVisibility(View.GONE);

                try {
                    // Any status other than "200" shows the empty-slot text. A "200" status only
                    // hides the progress bar, and a parse failure is printed and otherwise
                    // ignored.
                    if (!new JSONObject(requestResult).getString("status").equals("200")) {
                        textViewEmptyBusinessMatching.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
