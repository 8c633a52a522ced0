/*
 * Shows one image across the whole screen, with its URL taken from the fragment arguments.
 * onCreate reads the URL, builds the ImageLoader and switches the activity window to full screen.
 * onCreateView loads the image into the view, and onDestroy turns full screen off again.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

public class FullScreenImage extends Fragment {
    Context mContext;
    ImageView fullPageImageView;
    ImageLoader imageLoader;
    String imageURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        Bundle args = getArguments();
        // This is null when the argument is absent, and onCreateView then leaves the image view
        // empty.
        imageURL = args.getString("imageURL");

        imageLoader = new ImageLoader(mContext);

        // This flag is set on the activity's window, not the fragment. It is cleared again in
        // onDestroy so it does not stay set after this fragment is removed.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    @Override
    public void onDestroy() {
        // The window is reached only while getActivity still returns an activity.
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.full_screen_image, container, false);

        fullPageImageView = (ImageView) rootView.findViewById(
                R.id.full_screen_image_view
        );
        if (imageURL != null) {
            // The loader was built in onCreate, which runs before this method, so it is ready
            // here.
            imageLoader.DisplayImage(imageURL, fullPageImageView, 4096, mContext);
        }
        return rootView;
    }
}
