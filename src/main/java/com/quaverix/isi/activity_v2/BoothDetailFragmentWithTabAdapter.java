/*
 * Pager adapter for the booth detail screen, with a booth detail page and a sub-booth list page.
 * The constructor loads one icon bitmap per page, and the page count is then taken from that icon
 * list. getItem builds each page with eventId and boothID arguments. getTabView builds custom
 * icon-only tabs, drawing position 0 larger and in the theme colour.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;

class BoothDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter{
    /**
     * The starting value of 3 is replaced in the constructor by the number of icons (2), so
     * getCount reports 2.
     */
    private  int pageSize = 3;
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();
    Context mContext;
    String eventID;
    private String boothID;
    ImageLoader imageLoader;
    Activity activity;

    BoothDetailFragmentWithTabAdapter(FragmentManager fragmentManager, Context mContext, String eventID, String boothID, Activity activity
    ) {
        super(fragmentManager);
        this.mContext = mContext;
        this.eventID = eventID;
        this.boothID = boothID;
        this.activity = activity;
        imageLoader = new ImageLoader(mContext);
        // Must run in the constructor so that getCount and getTabView see the filled lists before
        // the pager asks for them.
        setupCaptionAndIcon();
    }

    /**
     * Position 0 is the booth detail page and position 1 is the sub-booth list. Both receive the
     * same two argument keys that their onCreate reads. With a count of 2, the null default is
     * never reached by the pager.
     */
    public Fragment getItem(int position) {
       switch (position){
            case 0:
                BoothDetailFragment boothDetailFragment = new BoothDetailFragment();
                Bundle bundleToFragment = new Bundle();
                bundleToFragment.putString("eventId", eventID);
                bundleToFragment.putString("boothID", boothID);
                boothDetailFragment.setArguments(bundleToFragment);
               return boothDetailFragment;
            case 1:
                BoothDetailSubBoothListFragment boothDetailSubBoothListFragment = new BoothDetailSubBoothListFragment();
                Bundle bundleToBoothDetailSubBoothListFragment = new Bundle();
                bundleToBoothDetailSubBoothListFragment.putString("eventId",eventID);
                bundleToBoothDetailSubBoothListFragment.putString("boothID",boothID);
                boothDetailSubBoothListFragment.setArguments(bundleToBoothDetailSubBoothListFragment);
                return boothDetailSubBoothListFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public int getItemPosition(Object object) {


        // POSITION_NONE makes the pager treat every existing page as removed on
        // notifyDataSetChanged, so the pages are rebuilt rather than reused.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No text titles; tabs carry only the views returned by getTabView.
        return null;
    }

    /**
     * Position 0 is tinted with the theme colour, or base_color when the theme is "null", and
     * sized 28dp; every other position is grey and 20dp. On a density of 2.0 that gives 56 px and
     * 40 px squares.
     */
    public View getTabView(int position) {
        View tab = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView icon = (ImageView) tab.findViewById(R.id.favourite_custom_tab_imgView);
        icon.setImageBitmap(pageIcons.get(position));

        if (position == 0) {

            if(!EventDetailActivity.themeColor.equals("null")) {
                icon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }else {
                icon.setColorFilter(ContextCompat.getColor(mContext,R.color.base_color));
            }
            float rawDimen = 28;
            Resources r = mContext.getResources();
            // Converts dp to pixels for the current screen; the cast truncates, so 28dp at density
            // 1.5 gives 42 px.
            int dimen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rawDimen, r.getDisplayMetrics());
            icon.getLayoutParams().height = dimen;
            icon.getLayoutParams().width = dimen;
            icon.requestLayout();

        } else {

            icon.setColorFilter(ContextCompat.getColor(mContext,R.color.grey));
            float rawDimen = 20;
            Resources r = mContext.getResources();
            int dimen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rawDimen, r.getDisplayMetrics());
            icon.getLayoutParams().height = dimen;
            icon.getLayoutParams().width = dimen;
            icon.requestLayout();
        }

        TextView captionView =(TextView) tab.findViewById(R.id.tfavourite_custom_tab_textView);

        // The caption view is hidden, so tabs show icons only.
        captionView.setVisibility(View.GONE);
        return tab;
    }

    /**
     * Each drawable is cast to BitmapDrawable, so these resources must be bitmaps; a vector or
     * other drawable type would throw ClassCastException here.
     */
    private void setupCaptionAndIcon(){
        pageIcons = new ArrayList<>();
        Bitmap iconBitmap;
        Drawable drawable;

        //agenda
        drawable = ContextCompat.getDrawable(mContext,R.drawable.home);
        iconBitmap = ((BitmapDrawable)drawable).getBitmap();
        pageIcons.add(iconBitmap);
        pageCaptions.add("agenda");

        //booth
        drawable = ContextCompat.getDrawable(mContext,R.drawable.booth);
        iconBitmap = ((BitmapDrawable)drawable).getBitmap();
        pageIcons.add(iconBitmap);
        pageCaptions.add("Booth");

        // The icon count (2) becomes the page count, keeping getCount, getItem and getTabView's
        // pageIcons.get(position) in step.
        pageSize = pageIcons.size();
    }
}
