package com.quaverix.isi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

    /** Fades the image out, swaps in the new drawable and fades it back in. */
    public static void ImageViewAnimatedChange(Context context, final ImageView imageView, final Drawable newImage) {
        final Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setImageDrawable(newImage);
                imageView.startAnimation(fadeIn);
            }
        });
        imageView.startAnimation(fadeOut);
    }

    /** Links in the text views take the theme colour; "null" keeps the default link colour. */
    public static void SetupLinkTextColor(ArrayList<TextView> textViews, String themeColor) {
        if (themeColor.equals("null")) return;
        for (TextView textView : textViews) {
            textView.setLinkTextColor(Color.parseColor(themeColor));
        }
    }

    /** Tints the section icons with the theme colour; "null" gives the base colour. */
    public static void SetupStaticImageColor(ArrayList<ImageView> imageViews, String themeColor, Context context) {
        int color = themeColor.equals("null") ? ContextCompat.getColor(context, R.color.base_color) : Color.parseColor(themeColor);
        for (ImageView imageView : imageViews) {
            if (imageView != null) imageView.setColorFilter(color);
        }
    }

    /**
     * Sends a rating or a note to the server, fire-and-forget: type is agenda, speaker, exhibitor
     * or abstract, field is "rating_rate" or "note_string" and carries the value.
     */
    public static void SubmitRatings(Context context, String type, String targetId, String attendeeId, String field, String value) {
        Intent intent = new Intent(context, HttpRequestService.class);
        intent.setAction("submit_ratings");
        intent.putExtra("type", type);
        intent.putExtra("target_id", targetId);
        intent.putExtra("attendee_id", attendeeId);
        intent.putExtra(field, value);
        context.startService(intent);
    }

    /** "2019-10-23 09:30:00" becomes e.g. "Wed, Oct 23, 2019 09:30 AM"; text that isn't such a date is returned as is. */
    public static String convertDateStringToDateStringWithDay(String dateString) {
        try {
            return new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateString));
        } catch (ParseException e) {
            return dateString;
        }
    }

    /** Shows HTML through WebView.loadData, which reads it as a URL, so "%" (first) and "#" are escaped. */
    public static void loadHtml(WebView webView, String html) {
        webView.loadData(html.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", "utf-8");
    }

    /** Keeps letters, digits and spaces only (for sorting and searching titles). */
    public static String removeSymbol(String text) {
        return text.replaceAll("[^\\p{L}\\p{N}\\s]", "");
    }

    /** Applies the language chosen in the settings (saved language code) to the app's resources. */
    public static void setLocale(Context context, Activity activity) {
        String key = context.getString(R.string.com_quaverix_isi_selected_language_code);
        String code = context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "");
        if (code == null || code.equals("")) return;
        Locale locale = Locale.forLanguageTag(code.replace('_', '-'));
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
        updateLocale(activity.getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
