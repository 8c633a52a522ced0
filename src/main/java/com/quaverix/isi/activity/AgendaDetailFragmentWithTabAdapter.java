/*
 * Supplies the pages for the agenda tab pager, building a new fragment for each position with the
 * stored agenda id in its arguments. Page 0 is AgendaDetailFragment and page 1 is
 * SessionListFragmentWithTab.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Supplies the two pages of the agenda tab screen, with the ids this adapter was built with.
 */
class AgendaDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    /**
     * This must match the positions handled in getItem, because getCount returns it.
     */
    private static final int pageSize = 2;
    private String selectedAgendaId;
    String selectedEventId;
    Activity activity;

    Context mContext;

    AgendaDetailFragmentWithTabAdapter(FragmentManager manager, Context mContext, String selectedEventId, String selectedAgendaId, Activity activity) {
        super(manager);
        this.mContext = mContext;
        this.selectedEventId = selectedEventId;
        this.selectedAgendaId = selectedAgendaId;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 create a fragment. Any other position returns null.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new AgendaDetailFragment();
                Bundle bundle0 = new Bundle();
                bundle0.putString("com.quaverix.event.selectedAgendaId", selectedAgendaId);
                fragment.setArguments(bundle0);
                break;

            case 1:
                fragment = new SessionListFragmentWithTab();

                Bundle bundle1 = new Bundle();
                bundle1.putString("com.quaverix.event.selectedAgendaId", selectedAgendaId);
                fragment.setArguments(bundle1);
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // Titles come from the custom tab views, so none are given here.
        return null;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public int getItemPosition(Object object) {
        // Because every page reports POSITION_NONE, notifyDataSetChanged makes the pager drop and
        // recreate all of its pages.
        return POSITION_NONE;
    }
}
