/*
 * Shows one information entry, chosen by the id in the fragment arguments, as a header text and an
 * HTML body in a WebView. onCreate reads the id. onCreateView finds both views and calls
 * attachData, which opens the local database and reads the first matching row. It closes both the
 * cursor and the database before returning.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.R;
import com.quaverix.isi.storage.EventInfoDBAdapter;

public class InformationDetailFragment extends Fragment {
    Context mContext;
    String selectedInformationId;
    TextView textViewHeader;
    WebView webViewContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        Bundle args = getArguments();
        selectedInformationId = args.getString("selectedInformationId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.information_detail_fragment, container, false);

        textViewHeader = (TextView) rootView.findViewById(R.id.event_information_detail_header);
        webViewContent = (WebView) rootView.findViewById(R.id.event_information_detail_content_wv);
        attachData();
        return rootView;

    }

    void attachData() {
        EventInfoDBAdapter eventInfoDB = new EventInfoDBAdapter(mContext);
        eventInfoDB.open();
        Cursor row;
        row = eventInfoDB.getEventInfoRowByInformationId(selectedInformationId);
        if (row.moveToFirst()) {
            // Columns 2 and 3 hold the header and the HTML content, the same indexes
            // InformationFragment reads.
            textViewHeader.setText(row.getString(2));
            // The prepended style stretches every image to the view's width and keeps its aspect
            // ratio through the automatic height.
            webViewContent.loadDataWithBaseURL("", "<style>img{display: inline;height: auto;min-width: 100%; max-width: 100%;}</style>" + row.getString(3), "text/html", "UTF-8", null);
        }
        // When no row matches, both views keep what the layout gives them.
        row.close();
        eventInfoDB.close();
    }

}
