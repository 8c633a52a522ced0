/*
 * Shows one advertisement, passed in the arguments, as a full-screen image and opens its redirect
 * link when the image is tapped. onCreate reads the ad object, and onCreateView finds the views
 * and calls setupUI, which shows only the image view. PlayVideo prepares the video view with a
 * dimmed background and starts playback once the media is prepared.
 */
package com.quaverix.isi.activity_v2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

public class FullScreenAdFragment extends Fragment {
    private Context mContext;
    ImageLoader imageLoader;
    LocalVariable_V2.advertisementObj fullScreenAdObj;
    ImageView imageViewFullScreenAd;
    VideoView videoViewFullScreenAd;
    WebView webViewFullScreenAd;
    private final String imageType = "image";
    private final String videoType = "video";
    private final String webType = "web";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        Bundle bundle = this.getArguments();
        // The ad object must be present under this key, because setupUI reads its fields without a
        // null check.
        fullScreenAdObj = (LocalVariable_V2.advertisementObj) bundle.getSerializable("com.quaverix.event.selectedFullScreenAd");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.full_screen_ad_detail_page, container, false);

        imageViewFullScreenAd = rootView.findViewById(R.id.dialog_full_screen_ad_image_view);
        videoViewFullScreenAd = rootView.findViewById(R.id.dialog_full_screen_ad_video_view);
        webViewFullScreenAd = rootView.findViewById(R.id.dialog_full_screen_ad_web_view);

        imageLoader = new ImageLoader(mContext);

        setupUI();

        return rootView;
    }

    private void setupUI() {
        // Only the image view is made visible; the video and web views start hidden.
        imageViewFullScreenAd.setVisibility(View.VISIBLE);
        videoViewFullScreenAd.setVisibility(View.GONE);
        webViewFullScreenAd.setVisibility(View.GONE);

        imageLoader.DisplayImage(fullScreenAdObj.imageURL, imageViewFullScreenAd, 4096, mContext);

        if (fullScreenAdObj.redirect != "null") {
            imageViewFullScreenAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link opens only when it is neither the string "null" nor empty. It is
                    // sent as an ACTION_VIEW intent, so another app chosen by the system handles
                    // it.
                    if (!fullScreenAdObj.redirect.equals("null") && !fullScreenAdObj.redirect.equals("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(fullScreenAdObj.redirect));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app can open this link; the tap is ignored.
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the video URI and a black background at alpha 130 of 255, which is about half opaque.
     * The background is cleared and playback starts in onPrepared. If anything here throws, the
     * host activity is finished.
     */
    private void PlayVideo(String link) {
        try {
            Uri uri = Uri.parse(link);
            videoViewFullScreenAd.setVideoURI(uri);
            Drawable backGround = new ColorDrawable(Color.BLACK);
            backGround.setAlpha(130);
            videoViewFullScreenAd.setBackground(backGround);
            videoViewFullScreenAd.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    //clear the dimmed background once the video is ready
                    videoViewFullScreenAd.setBackgroundColor(Color.TRANSPARENT);
                    videoViewFullScreenAd.start();
                }
            });
        } catch (Exception e) {
            getActivity().finish();
        }
    }
}
