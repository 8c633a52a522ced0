/*
 * Builds the favourites pager: one FavouriteFragment page for each event module that is not
 * disabled, in the fixed order agenda, speakers, exhibitors, sessions, abstracts. The constructor
 * fills the caption and icon lists once from static state on EventDetailActivity: disableModule,
 * navDrawerItems and the per-module captions. The page count is taken from the caption list.
 * getItem hands each page the event id and its caption. getTabView builds a custom tab view from
 * the same two lists by position and highlights only position 0.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;

/**
 * Pager with one FavouriteFragment per enabled module. Each instance holds its own captions,
 * icons and page count.
 */
class FavouriteFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Placeholder until setupCaptionAndIcon replaces it with the number of enabled modules;
     * getCount reports this value.
     */
    private int pageSize = 5;
    String selectedEventId;
    /**
     * Caption for each page, indexed by pager position; also passed to each page as its type.
     */
    private ArrayList<String> pageCaption = new ArrayList<>();
    /**
     * Icons appended alongside the captions; getTabView reads them with the same position index.
     */
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    Context mContext;
    Activity activity;
    ImageLoader imageLoader;

    FavouriteFragmentWithTabAdapter(FragmentManager fragmentManager, Context context, String eventId, Activity activity) {
        super(fragmentManager);
        this.mContext = context;
        this.selectedEventId = eventId;
        this.activity = activity;
        // The loader must exist before setupCaptionAndIcon runs, because that method uses it for
        // drawer items whose image is replaced by a URL.
        this.imageLoader = new ImageLoader(mContext);
        setupCaptionAndIcon();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The state pager adapter calls this whenever it needs a page at this position, so each
        // call builds a fresh fragment that carries everything it needs in its arguments.
        Fragment fragment = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        // The display caption doubles as the page type. For example, with speakers disabled,
        // position 1 gets exhibitorPos.
        args.putString("type", pageCaption.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    // Forces the pager to recreate its pages whenever the data set changes.
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // No text title is supplied; the tab label and icon are built by getTabView instead.
        return null;
    }

    /**
     * Inflates a tab view for the given position and fills it from the caption and icon lists.
     * Position 0 is styled as selected, with the theme colour and text size 11; every other
     * position uses dark grey and size 9.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView icon = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        icon.setImageBitmap(pageIcons.get(position));
        TextView title = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        title.setText(pageCaption.get(position));
        if (position == 0) {
            // themeColor holds the literal string "null" when no theme is set. Otherwise it must
            // be a colour string that Color.parseColor accepts, such as #RRGGBB, or parseColor
            // throws.
            if (!EventDetailActivity.themeColor.equals("null")) {
                title.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                icon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                title.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                icon.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
            }
            title.setTextSize(11);
        } else {
            title.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));
            title.setTextSize(9);
            icon.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
        }
        return v;
    }

    /**
     * Rebuilds both lists from scratch. Each enabled module adds its caption, then scans
     * navDrawerItems for items whose title equals that caption and adds one icon per match. The
     * icon is the bitmap loaded from the item's URL when isReplaceImage is set, or else the
     * module's bundled drawer drawable.
     */
    private void setupCaptionAndIcon() {
        pageCaption = new ArrayList<>();
        pageIcons = new ArrayList<>();
        if (!EventDetailActivity.disableModule.contains("agenda")) {
            pageCaption.add(EventDetailActivity.agendaPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj obj = EventDetailActivity.navDrawerItems.get(i);
                if (obj.drawerTitle.equals(EventDetailActivity.agendaPos)) {
                    Bitmap b;
                    if (obj.isReplaceImage) {
                        b = imageLoader.getImageBitmap(obj.URL);
                    } else {
                        // The cast requires the bundled drawable to be a BitmapDrawable; any other
                        // drawable type throws ClassCastException here.
                        b = (((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.drawer_agenda)).getBitmap());
                    }
                    pageIcons.add(b);
                }
            }
        }
        if (!EventDetailActivity.disableModule.contains("speakers")) {
            pageCaption.add(EventDetailActivity.speakerPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj obj = EventDetailActivity.navDrawerItems.get(i);
                if (obj.drawerTitle.equals(EventDetailActivity.speakerPos)) {
                    Bitmap b;
                    if (obj.isReplaceImage) {
                        b = imageLoader.getImageBitmap(obj.URL);
                    } else {
                        b = (((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.drawer_speaker)).getBitmap());
                    }
                    pageIcons.add(b);
                }
            }
        }
        if (!EventDetailActivity.disableModule.contains("exhibitors")) {
            pageCaption.add(EventDetailActivity.exhibitorPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj obj = EventDetailActivity.navDrawerItems.get(i);
                if (obj.drawerTitle.equals(EventDetailActivity.exhibitorPos)) {
                    Bitmap b;
                    if (obj.isReplaceImage) {
                        b = imageLoader.getImageBitmap(obj.URL);
                    } else {
                        b = (((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.drawer_exhibitor)).getBitmap());
                    }
                    pageIcons.add(b);
                }
            }
        }
        if (!EventDetailActivity.disableModule.contains("sessions")) {
            pageCaption.add(EventDetailActivity.sessionPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj obj = EventDetailActivity.navDrawerItems.get(i);
                if (obj.drawerTitle.equals(EventDetailActivity.sessionPos)) {
                    Bitmap b;
                    if (obj.isReplaceImage) {
                        b = imageLoader.getImageBitmap(obj.URL);
                    } else {
                        b = (((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.drawer_session)).getBitmap());
                    }
                    pageIcons.add(b);
                }
            }
        }
        if (!EventDetailActivity.disableModule.contains("abstracts")) {
            pageCaption.add(EventDetailActivity.abstractPos);
            for (int i = 0; i < EventDetailActivity.navDrawerItems.size(); i++) {
                LocalVariable.drawerObj obj = EventDetailActivity.navDrawerItems.get(i);
                if (obj.drawerTitle.equals(EventDetailActivity.abstractPos)) {
                    Bitmap b;
                    if (obj.isReplaceImage) {
                        b = imageLoader.getImageBitmap(obj.URL);
                    } else {
                        b = (((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.drawer_abstract)).getBitmap());
                    }
                    pageIcons.add(b);
                }
            }
        }
        // The page count follows the captions, so disabling two of the five modules gives three
        // pages.
        pageSize = pageCaption.size();
    }
}
