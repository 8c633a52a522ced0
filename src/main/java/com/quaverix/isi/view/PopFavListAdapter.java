package com.quaverix.isi.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaverix.isi.R;

/**
 * One row of a feed post's likes list: the attendee's picture and name. The caller fills the
 * views it finds by id.
 */
public class PopFavListAdapter extends LinearLayout {

    public PopFavListAdapter(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        ImageView image = new ImageView(activity);
        image.setId(R.id.pop_fav_list_image_view);
        LayoutParams imageParams = new LayoutParams(dp(40), dp(40));
        imageParams.setMarginEnd(padding);
        addView(image, imageParams);

        TextView name = new TextView(activity);
        name.setId(R.id.pop_fav_list_name_text_view);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
