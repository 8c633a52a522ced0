/*
 * Pages through dates in a popup, one page per entry in dateList, each showing the date as a
 * heading and a list of that date's common time slots taken from the map. Tapping a row clears the
 * list's choices, moves the selection to that row and passes its slot to the interface set through
 * setInterface. setInterface must be called before any tap, since the handler calls the interface
 * directly. Pages are inflated and added to the container on instantiation and removed on
 * destruction.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ItinerarySingleViewTimeSlotPopPagerAdapter extends PagerAdapter {

    Context mContext;
    Activity activity;
    HashMap<String, ArrayList<LocalVariable.matchMakingCommonTimeSlot>> matchMakingTimeSlotMap;
    ArrayList<String> dateList;
    ItinerarySingleViewFragmentInterface itinerarySingleViewFragmentInterface;

    public ItinerarySingleViewTimeSlotPopPagerAdapter(Context mContext, HashMap<String, ArrayList<LocalVariable.matchMakingCommonTimeSlot>> matchMakingTimeSlotMap, ArrayList<String> dateList, Activity activity) {
        this.mContext = mContext;
        this.matchMakingTimeSlotMap = matchMakingTimeSlotMap;
        this.dateList = dateList;
        this.activity = activity;
    }



    @Override
    public int getCount() {
        return dateList.size();
    }

    private static int previousSelectedItem = -1;
    private static View previousSelectedView;
    private static int selectedItem;

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page object is the inflated root itself, so this cast relies on
        // pop_match_making_time_slot_layout having a RelativeLayout root, and destroyItem relies
        // on the same.
        return view == ((RelativeLayout) o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        String key = dateList.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View rootView = inflater.inflate(R.layout.pop_match_making_time_slot_layout, container, false);
        // The page attaches itself here, and destroyItem removes it again.
        container.addView(rootView);

        TextView textView = rootView.findViewById(R.id.pop_social_matching_upper_layout_empty_text_view);
        final ListView listView = rootView.findViewById(R.id.pop_match_matching_time_slot_list_view);

        textView.setText(key);
        // The date string is the map key; this final list is captured by the click handler, so a
        // tapped position indexes the same list the row adapter was built from.
        final ArrayList<LocalVariable.matchMakingCommonTimeSlot> commonTimeSlots = matchMakingTimeSlotMap.get(key);
        listView.setAdapter(new MatchMakingTimeSlotAdapter2(mContext, commonTimeSlots));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listView.clearChoices();
                listView.requestLayout();
                listView.setSelection(position);
                itinerarySingleViewFragmentInterface.setSelectedTimeSlot(commonTimeSlots.get(position));
            }
        });
        return rootView;
    }

    public void setInterface(ItinerarySingleViewFragmentInterface fragmentInterface) {
        itinerarySingleViewFragmentInterface = fragmentInterface;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }
}
