/*
 * Supplies the pages for the exhibitor listing pager, copying the listing id, event id and menu
 * object it was constructed with into each new page fragment's arguments. getCount reports one
 * page, so the pager requests getItem only for position 0, which builds the detail fragment tagged
 * with type "exhibitor".
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.LocalVariable_V2;

public class ExhibitorListingDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    /**
     * getCount returns this, so it bounds the positions the pager asks for, and it must not exceed
     * the host fragment's title and icon arrays.
     */
    private static final int pageSize = 1;
    private String selectedExhibitorListingId;
    String selectedEventId;
    Activity activity;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    ExhibitorListingDetailFragmentWithTabAdapter(FragmentManager fm, Context mContext, String selectedEventId, String selectedExhibitorListingId, Activity activity,LocalVariable_V2.eventMenuObj eventMenuObj) {
        super(fm);
        this.mContext = mContext;
        this.selectedEventId = selectedEventId;
        this.selectedExhibitorListingId = selectedExhibitorListingId;
        this.activity = activity;
        this.eventMenuObj = eventMenuObj;
    }


    @Override
    public Fragment getItem(int i) {
        // Each call builds a new fragment with fresh arguments, since the state adapter can call
        // this again for a position after destroying its fragment.
        switch (i) {
            case 0:
                ExhibitorListingDetailFragment2 frag = new ExhibitorListingDetailFragment2();
                Bundle bundle = new Bundle();
                bundle.putString("exhibitorListingId", selectedExhibitorListingId);
                bundle.putString("eventId", selectedEventId);
                bundle.putSerializable("object", eventMenuObj);
                // Only the detail page gets the type key; the booth page's arguments carry just
                // the other three.
                bundle.putString("type","exhibitor");
                frag.setArguments(bundle);
                return frag;


            case 1:
                ExhibitorListingSubBoothFragment frag2 = new ExhibitorListingSubBoothFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("exhibitorListingId", selectedExhibitorListingId);
                bundle2.putString("eventId",selectedEventId);
                bundle2.putSerializable("object", eventMenuObj);
                frag2.setArguments(bundle2);
                return frag2;

            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returning null gives the tabs no text from the adapter, and the host fragment sets the
        // labels through its custom tab views instead.
        return null;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page instead of keeping
        // the existing fragments.
        return POSITION_NONE;
    }
}
