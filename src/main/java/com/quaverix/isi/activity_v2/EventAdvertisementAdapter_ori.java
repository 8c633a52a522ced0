/*
 * Supplies a ViewPager with one page per advertisement, inflated from the main advertisement
 * layout. Each page's image is loaded from imageURL, and the page is attached to the container
 * when it is created and detached when it is destroyed.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.List;

class EventAdvertisementAdapter_ori extends PagerAdapter {

    LayoutInflater mLayoutInflater;
    List<LocalVariable_V2.advertisementObj> mEventAdObjs;
    Context mContext;

    /**
     * The loader is static, so each time the class is constructed it replaces the loader used by
     * every instance.
     */
    private static ImageLoader imageLoader;

    EventAdvertisementAdapter_ori(Context context, List<LocalVariable_V2.advertisementObj> adObjs) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEventAdObjs = adObjs;

        imageLoader = new ImageLoader(mContext.getApplicationContext());
    }

    @Override
    public int getCount() {
        if (mEventAdObjs != null) {
            return mEventAdObjs.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so identity comparison matches a page to
        // its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.main_advertisement_pager_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.event_ad_iv);

        // The image is loaded at a size argument of 512. If position is outside mEventAdObjs, get
        // throws.
        imageLoader.DisplayImage(mEventAdObjs.get(position).imageURL, imageView, 512, mContext);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The main advertisement layout's root must be a RelativeLayout, or this cast throws
        // ClassCastException.
        container.removeView((RelativeLayout) object);
    }

}
