/*
 * Supplies a two-page view pager for one agenda item: page 0 is an AgendaDetailFragment and page 1
 * an AgendaSpeakerFragment. Each page is built fresh, with the same agenda id, event id and
 * serialized event menu object in its arguments. Because getItemPosition returns POSITION_NONE,
 * every notifyDataSetChanged makes the pager discard and rebuild its pages.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.LocalVariable_V2;

class AgendaDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    private String selectedAgendaId;
    Context mContext;
    String selectedEventId;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    /**
     * Fixed page count returned by getCount; it must match the cases handled in getItem, since
     * positions 0 and 1 are the only ones that yield a fragment.
     */
    private static final int pageSize = 2;
    Activity activity;

    AgendaDetailFragmentWithTabAdapter(FragmentManager fm, Context context, String eventId, String agendaId, Activity activity, LocalVariable_V2.eventMenuObj eventMenuObj) {
        super(fm);
        this.mContext = context;
        this.selectedEventId = eventId;
        this.selectedAgendaId = agendaId;
        this.activity = activity;
        this.eventMenuObj = eventMenuObj;
    }

    @Override
    public Fragment getItem(int position) {

        // Both pages receive identical keys ("agendaID", "eventId", "object"), so the child
        // fragments read the same argument names; any position beyond 1 falls through to null.
        switch (position) {
            case 0:
                AgendaDetailFragment tab1 = new AgendaDetailFragment();
                Bundle agendaData = new Bundle();
                agendaData.putString("agendaID", selectedAgendaId);
                agendaData.putString("eventId", selectedEventId);
                agendaData.putSerializable("object", eventMenuObj);
                tab1.setArguments(agendaData);
                return tab1;

            case 1:
                AgendaSpeakerFragment tab3 = new AgendaSpeakerFragment();
                Bundle speakerData = new Bundle();
                speakerData.putString("agendaID", selectedAgendaId);
                speakerData.putString("eventId", selectedEventId);
                speakerData.putSerializable("object", eventMenuObj);
                tab3.setArguments(speakerData);
                return tab3;

        }
        return null;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
