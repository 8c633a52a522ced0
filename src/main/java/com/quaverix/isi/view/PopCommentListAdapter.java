/*
 * Builds one comment row in code: a 40 dp square image at the left, then a vertical column with a
 * bold name, the comment and a smaller time stamp. Each view gets an R.id so the caller can find
 * and fill it, and every size is converted from dp with the screen density.
 */
package com.quaverix.isi.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaverix.isi.R;

/**
 * One row of a feed post's comments list: the attendee's picture, then name, comment and time.
 * The caller fills the views it finds by id.
 */
public class PopCommentListAdapter extends LinearLayout {

    public PopCommentListAdapter(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        // 8 dp is both the row's padding on every side and the gap between the image and the
        // texts.
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        ImageView image = new ImageView(activity);
        image.setId(R.id.pop_comment_list_image_view);
        LayoutParams imageParams = new LayoutParams(dp(40), dp(40));
        imageParams.setMarginEnd(padding);
        addView(image, imageParams);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the text column all the width left after the image.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        TextView name = new TextView(activity);
        name.setId(R.id.pop_comment_list_name_text_view);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(name);

        TextView comment = new TextView(activity);
        comment.setId(R.id.pop_comment_list_comment_text_view);
        texts.addView(comment);

        TextView timeStamp = new TextView(activity);
        timeStamp.setId(R.id.pop_comment_list_comment_time_stamp_text_view);
        // One-argument setTextSize takes scaled pixels, so this is 12 sp.
        timeStamp.setTextSize(12);
        texts.addView(timeStamp);
    }

    private int dp(int value) {
        // Rounds dp times density to whole pixels; at a density of 2, dp(40) gives 80.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
