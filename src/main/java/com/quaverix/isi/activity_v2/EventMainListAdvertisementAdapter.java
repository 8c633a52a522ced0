/*
 * Supplies pages of advertisement images for a ViewPager. Each page inflates
 * main_advertisement_pager_item, loads the ad's imageURL into its ImageView through ImageLoader at
 * size 512, and is added to the container; destroyItem removes it again. The list and the loader
 * are static, so the newest adapter's constructor replaces them for every instance.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.List;

class EventMainListAdvertisementAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Static, so it is shared by all instances and reassigned by each constructor call.
     */
    private static ImageLoader imageLoader;

    static List<LocalVariable_V2.advertisementObj> mEventAdObjs;

    EventMainListAdvertisementAdapter(Context context, List<LocalVariable_V2.advertisementObj> eventAdObjList){
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mEventAdObjs = eventAdObjList;
        this.imageLoader = new ImageLoader(mContext.getApplicationContext());
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        if (mEventAdObjs != null)
            return mEventAdObjs.size();
        else
            return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.main_advertisement_pager_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.event_ad_iv);
        imageLoader.DisplayImage(mEventAdObjs.get(position).imageURL,imageView, 512,mContext);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the inflated page's root view to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

}
