/*
 * Builds the pager for an event's note screen. The constructor reads the static module settings
 * and drawer items of EventDetailActivity. It fills parallel caption and icon lists for each
 * module that is not disabled, then sets the page count from the caption count. getItem creates a
 * NoteFragment per position, passing the event id and that position's caption as its type.
 * getTabView renders the matching tab with the caption, icon and theme colour, so module changes
 * show only after setupCaptionAndIcon runs again.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;

/**
 * Pager of note pages, one per enabled module. Each instance holds its own captions, icons,
 * page count and event id.
 */
public class NoteFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Starts at 5 but is overwritten by setupCaptionAndIcon with the number of enabled modules, so
     * getCount reports that number rather than 5.
     */
    int pageSize=5;
    Context mContext;
    Activity activity;
    String selectedEventId;
    ImageLoader imageLoader;
    public NoteFragmentWithTabAdapter(FragmentManager fragmentManager, Context c , String sEventId, Activity activity) {
        super(fragmentManager);
        mContext =c;
        selectedEventId = sEventId;
        this.activity =activity;
        // The loader must exist before setupCaptionAndIcon runs, because that call fetches
        // replacement icons through it.
        imageLoader = new ImageLoader(mContext);
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int i) {
        // A new fragment is made on every call. The type argument is the caption at index i, so i
        // must stay below pageCaption.size(), which getCount keeps as the page count.
        NoteFragment f = new NoteFragment();
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        args.putString("type",pageCaption.get(i));
        f.setArguments(args);
        return f;
    }


    /**
     * Returning POSITION_NONE makes the pager drop and recreate every page whenever
     * notifyDataSetChanged is called, instead of keeping the existing fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    @Override
    public int getCount() {

        return pageSize;
    }

    /**
     * Returns no title text; each tab shows its caption through the custom view built by
     * getTabView.
     */
    public CharSequence getPageTitle(int position) {
        return null;
    }
    /**
     * Reads index position from both pageIcons and pageCaption, so both lists must hold an entry
     * there.
     */
    public View getTabView(int position) {
        View tab=  LayoutInflater.from(mContext).inflate(R.layout.note_custom_tab, null);
        ImageView tabIcon = tab.findViewById(R.id.note_custom_tab_imgView);
        tabIcon.setImageBitmap(pageIcons.get(position));
        // The literal string "null" means no theme colour is set. Any other value goes to
        // Color.parseColor, which throws on a malformed colour.
        if(!EventDetailActivity.themeColor.equals("null"))
        tabIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));

        TextView tabTitle = tab.findViewById(R.id.note_custom_tab_textView);
        tabTitle.setText(pageCaption.get(position));
        // Position 0 is styled as the selected tab: theme colour (or forest green without one) at
        // text size 11. Other tabs are dark grey at size 9. In every case the filter set here
        // replaces the one applied above.
        if(position==0) {

            if(!EventDetailActivity.themeColor.equals("null")){
                tabTitle.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                tabIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }
            else {
                tabTitle.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                tabIcon .setColorFilter(ContextCompat.getColor(mContext,R.color.forest_green));
            }
            tabTitle.setTextSize(11);


        }
        else{
            tabTitle.setTextColor(ContextCompat.getColor(mContext,R.color.dark_grey_1));
            tabIcon .setColorFilter(ContextCompat.getColor(mContext,R.color.dark_grey_1));
            tabTitle.setTextSize(9);
        }

        return tab;
    }

    ArrayList<String > pageCaption=new ArrayList<String>();
    ArrayList<Bitmap> pageIcons=new ArrayList<Bitmap>();

    /**
     * Appends one caption for each module not listed in disableModule, in a fixed order: agenda,
     * speakers, exhibitors, sessions, abstracts. Every drawer item whose title equals that caption
     * adds one icon: the remote image when isReplaceImage is set, otherwise the bundled drawable.
     * Index i in both lists describes the same page only when each enabled caption matches exactly
     * one drawer item.
     */
    void setupCaptionAndIcon(){
        // Fresh lists, so a repeated call does not append to the results of an earlier one.
        pageCaption=new ArrayList<String>();
        pageIcons=new ArrayList<Bitmap>();
        if (!EventDetailActivity.disableModule.contains("agenda")){
            pageCaption.add(EventDetailActivity.agendaPos);
            for (int i=0;i<EventDetailActivity.navDrawerItems.size();i++){
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.agendaPos)){
                    if (drawerObj.isReplaceImage)
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL));
                    else {
                        // The cast requires the bundled drawable to be a bitmap resource.
                        BitmapDrawable bitmap = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.drawer_agenda);
                        Bitmap btp =  bitmap.getBitmap();
                        pageIcons.add(btp);
                    }
                        
                }
            }

        }

      if (!EventDetailActivity.disableModule.contains("speakers")){
            pageCaption.add(EventDetailActivity.speakerPos);
            for (int i=0;i<EventDetailActivity.navDrawerItems.size();i++){
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.speakerPos)){
                    if (drawerObj.isReplaceImage)
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL));
                    else { BitmapDrawable bitmap = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.drawer_speaker);
                        Bitmap btp =  bitmap.getBitmap();
                        pageIcons.add(btp);
                    }
                }
            }

        }

        if (!EventDetailActivity.disableModule.contains("exhibitors")){
            pageCaption.add(EventDetailActivity.exhibitorPos);
            for (int i=0;i<EventDetailActivity.navDrawerItems.size();i++){
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.exhibitorPos)){
                    if (drawerObj.isReplaceImage)
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL));
                    else { BitmapDrawable bitmap = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.drawer_exhibitor);
                        Bitmap btp =  bitmap.getBitmap();
                        pageIcons.add(btp);
                    }
                }
            }
        }

        if (!EventDetailActivity.disableModule.contains("sessions")){
            pageCaption.add(EventDetailActivity.sessionPos);
            for (int i=0;i<EventDetailActivity.navDrawerItems.size();i++){
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.sessionPos)){
                    if (drawerObj.isReplaceImage)
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL));
                    else { BitmapDrawable bitmap = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.drawer_session);
                        Bitmap btp =  bitmap.getBitmap();
                        pageIcons.add(btp);
                    }
                }
            }
        }
        if (!EventDetailActivity.disableModule.contains("abstracts")){
            pageCaption.add(EventDetailActivity.abstractPos);
            for (int i=0;i<EventDetailActivity.navDrawerItems.size();i++){
                LocalVariable.drawerObj drawerObj = EventDetailActivity.navDrawerItems.get(i);
                if (drawerObj.drawerTitle.equals(EventDetailActivity.abstractPos)){
                    if (drawerObj.isReplaceImage)
                        pageIcons.add(imageLoader.getImageBitmap(drawerObj.URL));
                    else { BitmapDrawable bitmap = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.drawer_abstract);
                        Bitmap btp =  bitmap.getBitmap();
                        pageIcons.add(btp);
                    }
                }
            }
        }
        // Example: with speakers and abstracts disabled, the captions are agendaPos, exhibitorPos
        // and sessionPos, so pageSize becomes 3.
        pageSize = pageCaption.size();
    }
}
