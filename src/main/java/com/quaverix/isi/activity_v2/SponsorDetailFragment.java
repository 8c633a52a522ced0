/*
 * Shows one sponsor's logo, name and HTML description, taken from the sponsor object stored in the
 * fragment arguments under "object". onCreate reads that object and builds the image loader with
 * the application context. onCreateView inflates the layout, finds the three views and calls
 * setupUI to fill them. A name or description that is null or the string "null" hides its view.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

public class SponsorDetailFragment extends Fragment {

    LocalVariable_V2.sponsorObj sponsorObj;
    Context mContext;
    View rootView;
    ImageView imageViewLogo;
    TextView sponsorNameTextView;
    WebView webViewDescription;
    ImageLoader imageLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        // Only "object" is read from the arguments; the fragment must be created with a bundle
        // holding a sponsor there.
        sponsorObj = (LocalVariable_V2.sponsorObj)bundle.getSerializable("object");
        imageLoader = new ImageLoader(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sponsor_detail_fragment_v2,container,false);
        imageViewLogo = (ImageView)rootView.findViewById(R.id.sponsor_listing_detail_logo);
        sponsorNameTextView = (TextView)rootView.findViewById(R.id.sponsor_listing_detail_exhibitor_name);
        webViewDescription = (WebView)rootView.findViewById(R.id.sponsor_listing_detail_submitted_value_webview);

        setupUI();

        return rootView;
    }

    private void setupUI(){
        String imageURL = sponsorObj.imageURL;
        // The image is loaded only when the URL is usable. Otherwise the image view keeps whatever
        // the layout gives it.
        if(imageURL!=null&&!imageURL.equals("null")){
            imageLoader.DisplayImage(imageURL,imageViewLogo,4096, mContext);
        }
        String name = sponsorObj.name;
        if(name!=null&&!name.equals("null")){
            sponsorNameTextView.setText(name);
            sponsorNameTextView.setVisibility(View.VISIBLE);
        }else{
            sponsorNameTextView.setVisibility(View.GONE);
        }

        String description = sponsorObj.description;
        if(description!=null&&!description.equals("null")){
            // With a null base URL, the HTML is rendered as given, using UTF-8 encoding.
            webViewDescription.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
            webViewDescription.setVisibility(View.VISIBLE);
        }else{
            webViewDescription.setVisibility(View.GONE);
        }
    }

}
