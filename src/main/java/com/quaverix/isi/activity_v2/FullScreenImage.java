/*
 * Displays one image from the imageURL argument on a full-screen window. The host window's
 * full-screen flag is set in onCreate and cleared in onDestroy.
 */
package com.quaverix.isi.activity_v2;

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
    String imageURL;
    ImageView fullPageImageView;
    ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // May be null; onCreateView then skips loading and leaves the image view empty.
        imageURL = getArguments().getString("imageURL");
        imageLoader = new ImageLoader(mContext);

        // Sets the full-screen flag on the host activity's window. It is cleared again in
        // onDestroy, so it does not last beyond this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onDestroy() {
        // Checked because the flag can only be cleared while the fragment is still attached to an
        // activity.
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.full_screen_image, container, false);
        fullPageImageView = rootView.findViewById(R.id.full_screen_image_view);
        if (imageURL != null)
            imageLoader.DisplayImage(imageURL, fullPageImageView, 4096, mContext);
        return rootView;
    }
}
