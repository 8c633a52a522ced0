/*
 * Feeds advertisement images to a ViewPager: each page inflates a layout, loads the ad's image URL
 * into its ImageView and adds itself to the container. The ad list and the image loader are
 * static, so a new adapter replaces them for every instance. The inflated view itself is the page
 * key, which is why isViewFromObject compares by identity and destroyItem removes that same
 * object.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.quaverix.isi.LocalVariable.eventAdvertisementObj;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.List;

class EventAdvertisementAdapter extends PagerAdapter {

    private static ImageLoader imageLoader;

    Context mContext;
    LayoutInflater mLayoutInflater;
    static List<eventAdvertisementObj> mEventAdObjs;

    EventAdvertisementAdapter(Context context, List<eventAdvertisementObj> eventAdobj){
        mContext = context;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEventAdObjs = eventAdobj;
        imageLoader = new ImageLoader(mContext.getApplicationContext());
    }

    @Override
    public int getCount() {

        if(mEventAdObjs != null){
            return mEventAdObjs.size();
        }else{
            return 0;
        }

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.main_advertisement_pager_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.event_ad_iv);

        imageLoader.DisplayImage(mEventAdObjs.get(position).adImageURL,imageView,512,mContext);

        // The pager expects instantiateItem to add the page to the container itself.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of main_advertisement_pager_item to be a RelativeLayout; any
        // other root type would throw here.
        container.removeView((RelativeLayout)object);
    }

}
