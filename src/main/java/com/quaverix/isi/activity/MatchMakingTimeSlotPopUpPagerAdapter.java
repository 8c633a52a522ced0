/*
 * Builds ViewPager pages, one per entry of dateList. Each page shows the date, reformatted for
 * display, above a ListView of the time slots stored under that date in matchMakingTimeSlotMap,
 * bound through MatchMakingTimeSlotAdapter2. Tapping a slot writes it to
 * MatchMakingFragment2.selectedTimeSlot and then calls MatchMakingFragment2.updateSendLayout. The
 * inflated page root is both added to the container and returned as the page key, which
 * isViewFromObject and destroyItem rely on.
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

import androidx.viewpager.widget.PagerAdapter;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MatchMakingTimeSlotPopUpPagerAdapter extends PagerAdapter {

    Context mContext;
    ArrayList<String> dateList;
    Activity activity;
    private static int previousSelectedItem = -1;
    private static View previousSelectedView;
    private static int selectedItem  ;

    /**
     * Keyed by the same strings as dateList; instantiateItem looks up each page's slots with its
     * date string.
     */
    HashMap<String, ArrayList<LocalVariable.matchMakingCommonTimeSlot>> matchMakingTimeSlotMap;

    public MatchMakingTimeSlotPopUpPagerAdapter(Context mContext, HashMap<String, ArrayList<LocalVariable.matchMakingCommonTimeSlot>> matchMakingTimeSlotMap, ArrayList<String> dateList,Activity activity) {
        this.mContext = mContext;
        this.matchMakingTimeSlotMap = matchMakingTimeSlotMap;
        this.dateList = dateList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return dateList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check pairs each
        // view with its page.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        LayoutInflater layoutInflater =  LayoutInflater.from(mContext);
        View itemView = layoutInflater.inflate(R.layout.pop_match_making_time_slot_layout, container, false);

        // The view is inflated without attaching, so it has to be added here; PagerAdapter expects
        // instantiateItem to add the page to the container.
        container.addView(itemView);

        TextView upperLayoutTextView = itemView.findViewById(R.id.pop_social_matching_upper_layout_empty_text_view);
        final ListView listView = itemView.findViewById(R.id.pop_match_matching_time_slot_list_view);



        // Get the ListView and Bind it with ArrayAdapter

        final String dateStr = dateList.get(position);


        // The date string is parsed as yyyy-MM-dd and shown as MMM dd, yyyy in the default locale;
        // if parsing fails, the raw string is shown instead.
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());

        try {
            String formattedDate = df.format(df2.parse(dateStr));
            upperLayoutTextView.setText(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            upperLayoutTextView.setText(dateStr);
        }

        final ArrayList<LocalVariable.matchMakingCommonTimeSlot> commonTimeSlots = matchMakingTimeSlotMap.get(dateStr);
        MatchMakingTimeSlotAdapter2 matchMakingListAdapter = new MatchMakingTimeSlotAdapter2(mContext,commonTimeSlots);
        listView.setAdapter(matchMakingListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Checked states are cleared before the selection moves to the tapped row.
                listView.clearChoices();
                listView.requestLayout();
                listView.setSelection(position);

                // The pick is stored in a static field on the fragment, so the latest tap on any
                // page replaces the previous one.
                MatchMakingFragment2.selectedTimeSlot = commonTimeSlots.get(position);

                MatchMakingFragment2.updateSendLayout();
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
