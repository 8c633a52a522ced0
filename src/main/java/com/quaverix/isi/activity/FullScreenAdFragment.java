/*
 * Shows one full-screen ad whose serialized description arrives in the fragment arguments.
 * onCreate reads the ad object. onCreateView inflates the layout, finds the image, video and web
 * views, then calls setupUI, which shows the one view that matches the ad type and hides the other
 * two. Image ads load through ImageLoader and, when tapped, may open a link in another app. Video
 * ads start playing once the player is prepared, and web ads load their page in the WebView. The
 * ad object must be read in onCreate before onCreateView runs, since setupUI uses it.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

public class FullScreenAdFragment extends Fragment {
    ImageView imageViewFullScreenAd;
    VideoView videoViewFullScreenAd;
    WebView webViewFullScreenAd;
    private Context mContext;
    LocalVariable.fullScreenAdObj fullScreenAdObj;
    ImageLoader imageLoader;

    public FullScreenAdFragment() {
    }

    /**
     * The three adType values that setupUI recognises. They are final and set from literals, which
     * lets them serve as switch case labels.
     */
    private final String imageType = "image",  videoType = "video", webType = "web";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, and it is what ImageLoader and
        // DisplayImage receive.
        mContext = getActivity().getApplicationContext();
        Bundle args = getArguments();
        // Precondition: the fragment is created with arguments that hold a
        // LocalVariable.fullScreenAdObj under this key.
        fullScreenAdObj = (LocalVariable.fullScreenAdObj) args.getSerializable("com.quaverix.event.selectedFullScreenAd");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.full_screen_ad_detail_page, container, false);

        imageViewFullScreenAd = (ImageView) rootView.findViewById(
                R.id.dialog_full_screen_ad_image_view
        );
        videoViewFullScreenAd = (VideoView) rootView.findViewById(
                R.id.dialog_full_screen_ad_video_view
        );
        webViewFullScreenAd = (WebView) rootView.findViewById(
                R.id.dialog_full_screen_ad_web_view
        );

        // Created here, before setupUI, because the image branch uses it.
        imageLoader = new ImageLoader(mContext);
        setupUI();

        return rootView;
    }

    private void setupUI() {
        // An adType other than the three constants falls to default, so every view keeps the
        // visibility the layout gives it.
        switch (fullScreenAdObj.adType) {
            case imageType:
                imageViewFullScreenAd.setVisibility(View.VISIBLE);
                videoViewFullScreenAd.setVisibility(View.GONE);
                webViewFullScreenAd.setVisibility(View.GONE);

                imageLoader.DisplayImage(fullScreenAdObj.adLink, imageViewFullScreenAd, 4096, mContext);
                if (fullScreenAdObj.adHyperLink != "null") {
                    imageViewFullScreenAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The link opens only when it is neither the text "null" nor empty, so
                            // an ad without a link ignores taps.
                            if (!fullScreenAdObj.adHyperLink.equals("null") && !fullScreenAdObj.adHyperLink.equals("")) {
                                // ACTION_VIEW hands the URI to whichever installed app handles it.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullScreenAdObj.adHyperLink));
                                startActivity(browserIntent);
                            }
                        }
                    });
                }
                break;
            case videoType:
                imageViewFullScreenAd.setVisibility(View.GONE);
                videoViewFullScreenAd.setVisibility(View.VISIBLE);
                webViewFullScreenAd.setVisibility(View.GONE);

                PlayVideo(fullScreenAdObj.adLink);
                break;
            case webType:
                imageViewFullScreenAd.setVisibility(View.GONE);
                videoViewFullScreenAd.setVisibility(View.GONE);
                webViewFullScreenAd.setVisibility(View.VISIBLE);

                webViewFullScreenAd.loadUrl(fullScreenAdObj.adLink);
                // These two settings make the page load zoomed out to its full width and honour
                // the page's own viewport tag.
                webViewFullScreenAd.getSettings().setLoadWithOverviewMode(true);
                webViewFullScreenAd.getSettings().setUseWideViewPort(true);
                break;

            default:
                break;
        }
    }

    /**
     * Sets the video source and dims the view. Playback starts in the prepared callback, which
     * also removes the dim layer.
     */
    private void PlayVideo(String videoURL) {
        try {
            Uri video = Uri.parse(videoURL);
            videoViewFullScreenAd.setVideoURI(video);
            ColorDrawable c = new ColorDrawable(Color.BLACK);
            // An alpha of 130 out of 255 gives a black layer about half opaque while the video
            // loads.
            c.setAlpha(130);
            videoViewFullScreenAd.setBackground(c);
            videoViewFullScreenAd.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoViewFullScreenAd.setBackgroundColor(Color.TRANSPARENT);
                    videoViewFullScreenAd.start();
                }
            });

        } catch (Exception ex) {
            // Any failure while setting up the video closes the hosting activity.
            getActivity().finish();
        }
    }
}
