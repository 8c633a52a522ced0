/*
 * Displays an article in a zoomable WebView. The "articleId" argument is not looked up; it is
 * rendered directly as the HTML body. The header view is bound but setupUI leaves it unchanged.
 */
package com.quaverix.isi.activity_v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaverix.isi.R;

public class ArticleDetailFragment extends Fragment {
    String articleId;

    WebView webViewArticle;
    TextView textViewHeader;

    View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields the literal text "null", which is then shown as the page. If no
        // arguments were set, this throws a NullPointerException.
        articleId = getArguments().getString("articleId", "null");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.article_detail_fragment, container, false);
        webViewArticle = (WebView) rootView.findViewById(R.id.article_detail_content_wv);
        textViewHeader = (TextView) rootView.findViewById(R.id.article_detail_header);

        setupUI();
        return rootView;
    }

    private void setupUI(){
        webViewArticle.getSettings().setBuiltInZoomControls(true);
        // The string is loaded as text/html in UTF-8 with an empty base URL, so it must already be
        // the full markup.
        webViewArticle.loadDataWithBaseURL("", articleId, "text/html", "UTF-8", null);
    }
}
