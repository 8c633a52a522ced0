/*
 * Reads the event id, the requester and receiver user codes, a map of time slot lists and a list
 * of slot times from the launching intent. It then passes all of them unchanged to a
 * BusinessMatchingFragmentTimeSlotWithTab fragment, which fills the screen. The fields must be set
 * in onCreate before setupUI runs, because setupUI copies them into the fragment's arguments. The
 * side drawer is found but locked shut, so this screen works as a plain single-fragment host.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BusinessMatchingTimeSlotActivity extends BaseActivity {
    Context mContext;//Activity context variable
    //Temporary variables
    String eventId;//current event id
    String qrCode;//receiver user code
    String userCode;
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;

    HashMap<String, ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj>> businessMatchingTimeSlotMap;
    List<String> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_activity);
        mContext = getApplicationContext();

        // accessing the data bundle from the previous screen
        Bundle bundle = getIntent().getExtras();
        // A missing key falls back to the four-letter string "null", not Java null, so later
        // checks must compare text rather than test for null.
        eventId = bundle.getString("eventId", "null");
        qrCode = bundle.getString("receiverUserCode", "null");
        userCode = bundle.getString("requester_user_code", "null");
        // This cast is unchecked; if the "object" extra is absent the field stays null and is
        // forwarded to the fragment as null.
        businessMatchingTimeSlotMap = (HashMap<String, ArrayList<LocalVariable_V2.businessMatchingTimeSlotObj>>) bundle.getSerializable("object");
        dataList = (List<String>) bundle.getSerializable("slot_time");
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The drawer is locked closed, so the user cannot swipe it open on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerList = findViewById(R.id.left_drawer);
        setTitle(mContext.getString(R.string.select_onsite_schedule_timeslot));
        // initialize the setup UI
        setupUI();
    }

    // function to initialize the main fragment
    private void setupUI() {
        Fragment fragment = new BusinessMatchingFragmentTimeSlotWithTab();
        Bundle bundle = new Bundle();
        bundle.putString("eventId", eventId);
        bundle.putString("requester_user_code", userCode);
        bundle.putString("receiverUserCode", qrCode);
        bundle.putSerializable("object", businessMatchingTimeSlotMap);
        // The cast is needed because List itself is not Serializable; the call relies on the list
        // received in onCreate being a serializable implementation.
        bundle.putSerializable("slot_time", (Serializable) dataList);
        fragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE clears the whole back stack, so Back leaves
        // the activity instead of returning to earlier fragments.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction()
                .replace(R.id.event_detail_fragment_container, fragment,
                        getResources().getString(R.string.TAG_FRAGMENT_NOTIFICATION))
                .commit();
    }
}
