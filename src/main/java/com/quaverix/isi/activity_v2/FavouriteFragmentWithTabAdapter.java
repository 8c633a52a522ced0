/*
 * Turns the event's menu items into favourites pages and their tabs. The constructor filters the
 * items once, in setupCaptionAndIcon, into three lists aligned by index: captions, icon bitmaps
 * and the kept menu objects. It then sets the page count to their length. getItem and getTabView
 * read those lists at the same position, one to build a FavouriteFragment with its arguments and
 * the other to inflate the icon-and-caption tab view.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.LocalVariable_V2.eventMenuObj;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;

/**
 * Each instance holds its own pageSize, pageCaption and pageIcons.
 */
class FavouriteFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    /**
     * The constructor always overwrites this with the number of kept items, so the starting 5 is
     * never returned by getCount.
     */
    private int pageSize = 5;
    private ArrayList<String> pageCaption = new ArrayList<>();

    ArrayList<eventMenuObj> eventMenuObjs;

    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    ArrayList<eventMenuObj> storedEventMenuObjs = new ArrayList<>();

    FavouriteFragmentWithTabAdapter(FragmentManager fm, Context context, String selectedEventId,
                                    Activity activity, ArrayList<eventMenuObj> eventMenuObjs) {
        super(fm);
        mContext = context;
        this.selectedEventId = selectedEventId;
        this.activity = activity;
        imageLoader = new ImageLoader(mContext);
        this.eventMenuObjs = eventMenuObjs;
        // Must run after eventMenuObjs and imageLoader are assigned, because it reads both.
        setupCaptionAndIcon();
    }

    Context mContext;
    String selectedEventId;
    Activity activity;
    ImageLoader imageLoader;

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putString("eventId", selectedEventId);
        // The page gets the tab caption as "type" and the menu object at the same index. That
        // object's class is Serializable, as putSerializable requires.
        args.putString("type", pageCaption.get(position));

        args.putSerializable("object", storedEventMenuObjs.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {

        return pageSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No title text here; each tab's label comes from the custom view built in getTabView.
        return null;
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);

        ImageView imageView = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        imageView.setImageBitmap(pageIcons.get(position));

        TextView textView = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        textView.setText(pageCaption.get(position));

        // Position 0 is drawn as selected because the pager starts there. Later changes are
        // handled by the fragment's tab listener.
        if (position == 0) {
            if (!EventDetailActivity.themeColor.equals("null")) {
                textView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
            }
            textView.setTextSize(10);
        } else {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));
            textView.setTextSize(8);
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
        }

        return v;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page whenever
        // notifyDataSetChanged is called.
        return POSITION_NONE;
    }

    private void setupCaptionAndIcon() {

        pageCaption = new ArrayList<>();
        pageIcons = new ArrayList<>();
        storedEventMenuObjs = new ArrayList<>();

        // A null eventMenuObjs throws here. An empty list leaves zero pages.
        for (eventMenuObj eMOBJ : eventMenuObjs) {

            boolean storingAllowed = false;

            // Only type ids "5" to "8" become pages. Switching on a null String throws
            // NullPointerException.
            switch (eMOBJ.mobileMenuTypeId) {
                case "5":
                    storingAllowed = true;
                    break;
                case "6":
                    storingAllowed = true;
                    break;
                case "7":
                    storingAllowed = true;
                    break;
                case "8":
                    storingAllowed = true;
                    break;
            }

            if (storingAllowed) {
                // Duplicate names keep the first item. For example, items A(type 5), B(6), C(9)
                // and A(7) give pages A and B, and A's icon and object come from the type-5 item.
                if (!pageCaption.contains(eMOBJ.name)) {
                    pageCaption.add(eMOBJ.name);
                    pageIcons.add(imageLoader.getImageBitmap(eMOBJ.icon));
                    storedEventMenuObjs.add(eMOBJ);
                }
            }
        }

        this.pageSize = pageCaption.size();

    }
}
