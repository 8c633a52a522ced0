/*
 * Shows one broadcast message received as the serializable argument "object". The title is
 * rendered from HTML, the timestamp as plain text, and the body in a WebView. onCreate reads the
 * object before onCreateView binds the views and calls attachData.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

public class BroadcastMessageDetailFragment extends Fragment {

    Context mContext;

    TextView textViewTitle;
    TextView textViewTimeStamp;
    WebView webViewContent;

    LocalVariable_V2.broadcastMessageObj broadcastMessageObj;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();


        Bundle bundle = getArguments();
        // The cast yields null when the key is absent, and attachData then leaves every view
        // empty.
        broadcastMessageObj = (LocalVariable_V2.broadcastMessageObj) bundle.getSerializable("object");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.push_notification_detail_fragment, container, false);


        textViewTitle = (TextView) viewRoot.findViewById(R.id.push_notification_detail_title);
        textViewTimeStamp = (TextView) viewRoot.findViewById(R.id.push_notification_detail_time_stamp);
        webViewContent = (WebView) viewRoot.findViewById(R.id.push_notification_detail_content_wv);


        attachData();

        return viewRoot;
    }

    void attachData(){
        if (broadcastMessageObj != null) {
            // Html.fromHtml turns markup in the name into styled text instead of showing the tags
            // raw.
            textViewTitle.setText(Html.fromHtml(broadcastMessageObj.name));
            textViewTimeStamp.setText(broadcastMessageObj.update_timestamp);
            // The prepended style stretches every image to the WebView's width with auto height,
            // which keeps its aspect ratio. The body is loaded with an empty base URL and no
            // history URL.
            webViewContent.loadDataWithBaseURL("", "<style>img{display: inline;height: auto;min-width: 100%; max-width: 100%;}</style>" + broadcastMessageObj.value, "text/html", "UTF-8", null);
        }
    }
}
