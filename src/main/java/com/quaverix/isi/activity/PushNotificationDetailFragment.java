/*
 * Shows one stored push notification in full. onCreate reads the notification id from the
 * arguments. onCreateView looks up the matching row through EventMessageDBAdapter, builds a
 * pushNotificationObj from it, then shows the title, the raw timestamp and the HTML content in a
 * WebView. getNotification must run before attachData, and when no row matches the views are left
 * as the layout defines them.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.EventMessageDBAdapter;

public class PushNotificationDetailFragment extends Fragment {


    Context mContext;
    TextView textViewTitle,textViewTimeStamp;
    WebView webViewContent;
    String notificationId;
    LocalVariable.pushNotificationObj selectedNotificationObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        // Set by PushNotificationAdapter's click handler under this key.
        notificationId = getArguments().getString("selectedNotificationId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.push_notification_detail_fragment, container, false);

        textViewTitle = (TextView)rootView.findViewById(R.id.push_notification_detail_title);
        textViewTimeStamp = (TextView)rootView.findViewById(R.id.push_notification_detail_time_stamp);
        webViewContent = (WebView) rootView.findViewById(R.id.push_notification_detail_content_wv);

        getNotification(notificationId);
        attachData();

        return rootView;
    }

    void getNotification(String notificationId){
        EventMessageDBAdapter messageDBAdapter = new EventMessageDBAdapter(mContext);
        messageDBAdapter.open();
        Cursor messageRow = messageDBAdapter.getMessageByMessageId(notificationId);

        if (messageRow.moveToFirst()) {
            // Columns 1 to 5 go to the constructor in the same order the list adapter's getObject
            // uses: id, title, content, status, timestamp. Only the first matching row is read.
            selectedNotificationObj = new LocalVariable.pushNotificationObj(messageRow.getString(1),
                    messageRow.getString(2),
                    messageRow.getString(3),
                    messageRow.getString(4),
                    messageRow.getString(5));
        }
        messageRow.close();
        messageDBAdapter.close();
    }

    void attachData(){
        // Null when no row matched, in which case nothing is filled in.
        if(selectedNotificationObj!= null){
            textViewTitle.setText(Html.fromHtml(selectedNotificationObj.title));
            // Shown as stored, without the day formatting the list applies.
            textViewTimeStamp.setText(selectedNotificationObj.timestamp);
            // Displays images inline, stretches them to the full view width and keeps their aspect
            // ratio through the auto height.
            String styling = "<style>img{display: inline;height: auto;min-width: 100%; max-width: 100%;}</style>";
            // The CSS is prepended to the stored HTML. The content is loaded as UTF-8 text/html
            // with an empty base URL and no history URL.
            webViewContent.loadDataWithBaseURL("",styling + selectedNotificationObj.content, "text/html", "UTF-8",null);
        }
    }

}
