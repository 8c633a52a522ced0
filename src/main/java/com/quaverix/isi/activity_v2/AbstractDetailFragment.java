/*
 * Shows one abstract's details. onCreate reads the abstract, the event id and the event menu
 * object from the fragment arguments. onCreateView inflates the layout and finds every widget,
 * then setupUI tints the icons and wires the favourite toggle before attachData fills the text
 * views and builds HTML for the two web views. Favourite state lives in the database behind
 * FavouriteDBAdapter_v2, which is opened and closed around every query. The theme colour comes
 * from the static EventDetailActivity.themeColor, where the text "null" selects the app's base
 * colour instead.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.storage_v2.FavouriteDBAdapter_v2;

import java.util.ArrayList;

public class AbstractDetailFragment extends Fragment {

    Context mContext;
    View rootView;
    /**
     * Abstract being shown, taken from the "object" argument; every display step and favourite
     * query reads it.
     */
    LocalVariable_V2.abstractObj abstractObj;
    /**
     * Used only when a favourite row is inserted, together with eventMenuObj's id.
     */
    String eventId;
    LocalVariable_V2.eventMenuObj eventMenuObj;

    /*
    Widget
     */

    TextView textViewTitle;
    ImageView imageViewFav;

    WebView webViewAuthor;
    WebView webViewContent;

    TextView textViewSessionNumber;
    TextView textViewSessionStartTime;
    TextView textViewVenue;

    ImageView authorCaptionImageView;
    ImageView contentCaptionImageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is the one used for the database adapter, toasts and colour
        // lookups.
        mContext = getActivity().getApplicationContext();

        // These argument keys must match the ones written by the list adapter's click handler:
        // "eventId", "object" and "eventMenuObject".
        eventId = getArguments().getString("eventId");
        abstractObj = (LocalVariable_V2.abstractObj) getArguments().getSerializable("object");
        eventMenuObj = (LocalVariable_V2.eventMenuObj)
                getArguments().getSerializable("eventMenuObject");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.abstract_detail_fragment_v2, container, false);

        textViewTitle = rootView.findViewById(R.id.abstract_detail_main_title_tv);
        imageViewFav = rootView.findViewById(R.id.abstract_detail_favourite_icon);
        webViewAuthor = rootView.findViewById(R.id.abstract_detail_author_webview);
        webViewContent = rootView.findViewById(R.id.abstract_detail_content_wv);
        textViewSessionNumber = rootView.findViewById(R.id.abstract_detail_topic_number);
        textViewSessionStartTime = rootView.findViewById(R.id.abstract_detail_session_start_time);
        textViewVenue = rootView.findViewById(R.id.abstract_detail_venue);
        authorCaptionImageView = rootView.findViewById(R.id.abstract_detail_author_image);
        contentCaptionImageView = rootView.findViewById(R.id.abstract_detail_content_image);
        // All widgets must be found before these two calls, since both write to the fields set
        // above.
        setupUI();
        attachData();

        return rootView;
    }

    private void setupUI() {
        // The theme colour arrives as a string; the literal "null" means no theme was set, so the
        // icons fall back to R.color.base_color.
        if (!EventDetailActivity.themeColor.equals("null")) {
            imageViewFav.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            authorCaptionImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            contentCaptionImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));

        } else {
            imageViewFav.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            authorCaptionImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            contentCaptionImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
        }

        // Sets the first favourite icon from the database before the click listener can change it.
        setupFav();

        imageViewFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click opens a fresh adapter, checks for a favourite row with this abstract
                // id, and flips the state: no row inserts one and shows the added icon, while an
                // existing row is deleted and shows the removed icon.
                FavouriteDBAdapter_v2 favouriteDBAdapter = new FavouriteDBAdapter_v2(mContext);
                favouriteDBAdapter.open();
                Cursor checkCursor = favouriteDBAdapter.getAbstractFavRowByAbstractId(abstractObj.id);

                if (checkCursor.getCount() == 0) {

                    imageViewFav.setImageResource(R.drawable.favourite_added);

                    favouriteDBAdapter.insertAbstractFavRow(abstractObj.id, eventId, eventMenuObj.id);
                    Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();

                } else {
                    imageViewFav.setImageResource(R.drawable.favourite_removed);

                    favouriteDBAdapter.deleteAbstractFavRowByAbstractId(abstractObj.id);
                    Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();

                }

                // Cursor and adapter are closed on every click, so nothing stays open between
                // toggles.
                checkCursor.close();
                favouriteDBAdapter.close();
            }
        });
    }

    private void setupFav() {
        FavouriteDBAdapter_v2 favouriteDBAdapter = new FavouriteDBAdapter_v2(mContext);
        favouriteDBAdapter.open();
        Cursor checkCursor = favouriteDBAdapter.getAbstractFavRowByAbstractId(abstractObj.id);

        // moveToFirst returns true only when at least one favourite row exists for this abstract.
        if (checkCursor.moveToFirst()) imageViewFav.setImageResource(R.drawable.favourite_added);
        else imageViewFav.setImageResource(R.drawable.favourite_removed);

        checkCursor.close();
        favouriteDBAdapter.close();

        // Applies the same tint as setupUI, so a call to setupFav on its own still leaves the icon
        // coloured.
        if (!EventDetailActivity.themeColor.equals("null")) {
            imageViewFav.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            imageViewFav.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
        }
    }


    private void attachData() {
        textViewTitle.setText(abstractObj.abstractTitle);

        // The session label is plain string concatenation, for example topicName "A" with id 12
        // gives "A12", which is then formatted into abstract_session_number.
        String sessionNumberHolder = abstractObj.topicName
                + abstractObj.id;

        textViewSessionNumber.setText(mContext.getString(R.string.abstract_session_number,
                sessionNumberHolder));

        // Both a real null and the text "null" show "-" as the start time.
        if (abstractObj.sessionStartTime != null) {
            if (abstractObj.sessionStartTime.equals("null")) {
                textViewSessionStartTime.setText(
                        mContext.getString(R.string.abstract_session_start_time,
                                "-"));
            } else {
                textViewSessionStartTime.setText(
                        mContext.getString(R.string.abstract_session_start_time,
                                abstractObj.sessionStartTime));
            }
        } else {
            textViewSessionStartTime.setText(
                    mContext.getString(R.string.abstract_session_start_time,
                            "-"));
        }

        // The venue row is hidden when the venue is the text "null" and shown otherwise;
        // visibility is set in both branches.
        if (abstractObj.venue.equals("null")) {
            textViewVenue.setVisibility(View.GONE);
        } else {
            textViewVenue.setVisibility(View.VISIBLE);
            textViewVenue.setText(abstractObj.venue);
        }

        /*
        WEBVIEW
         */
        ArrayList<LocalVariable_V2.abstractAuthorObj> localAbstractAuthorObjs = abstractObj.abstractAuthorObjs;
        String authorHolder = "";

        // Builds one block per author: the escaped name and a line break, then
        // "<br>name<br>value<br>" for each form field with "-" for a "null" value, closed by
        // "<hr><br>".
        for (int i = 0; i < localAbstractAuthorObjs.size(); i++) {
            LocalVariable_V2.abstractAuthorObj authorObj = localAbstractAuthorObjs.get(i);

            authorHolder += htmlText(authorObj.authorName);

            authorHolder += "<br>";

            for (int j = 0; j < authorObj.abstractFormObjs.size(); j++) {
                LocalVariable_V2.abstractFormObj formObj = authorObj.abstractFormObjs.get(j);

                authorHolder += "<br>" + htmlText(formObj.name);

                if (!formObj.value.equals("null")) {
                    authorHolder += "<br>" + htmlText(formObj.value);
                } else {
                    authorHolder += "<br>-";
                }

                authorHolder += "<br>";
            }

            authorHolder += "<hr><br>";
        }

        // drop the trailing "<hr><br>" separator
        if (authorHolder.length() > 8)
            authorHolder = authorHolder.substring(0, authorHolder.length() - 8);

        // With no authors the string stays empty, because the 8-character trim runs only when more
        // than 8 characters exist; the HTML is loaded with no base URL.
        webViewAuthor.loadDataWithBaseURL(null, authorHolder, "text/html", "utf-8", null);

        ArrayList<LocalVariable_V2.abstractFormObj> abstractFormObjs = abstractObj.abstractFormObjs;
        String contentHolder = "";

        for (int j = 0; j < abstractFormObjs.size(); j++) {

            LocalVariable_V2.abstractFormObj formObj = abstractFormObjs.get(j);

            // Field type "6" is shown as a file: a value containing .jpg, .jpeg or .png becomes a
            // full-width image, anything else a link whose text is the value. Other types, and
            // fields with no type, show name and value only when the value is not "null".
            if (formObj.fieldTypeId != null) {
                switch (formObj.fieldTypeId) {
                    case "6":
                        if (formObj.value.contains(".jpg") || formObj.value.contains(".jpeg") || formObj.value.contains(".png")) {

                            contentHolder += "</br>" + htmlText(formObj.name);
                            // The value is escaped before it goes into the src attribute, so a
                            // quote in it cannot end the attribute.
                            contentHolder += "<img src=\"" + htmlText(formObj.value) +
                                    "\" width = 100%> <br>";
                        } else {
                            contentHolder += "</br>" + htmlText(formObj.name);
                            contentHolder += "</br><a href=\"" + htmlText(formObj.value) + "\" width = 100%>"+ htmlText(formObj.value) + "<br>";
                        }
                        break;
                    default:
                        if (!formObj.value.equals("null")) {

                            contentHolder += "</br>" + htmlText(formObj.name);
                            contentHolder += "</br>" + htmlText(formObj.value);
                            contentHolder += "</br>";
                        }
                        break;
                }
            } else {
                if (!formObj.value.equals("null")) {

                    contentHolder += "</br>" + htmlText(formObj.name);
                    contentHolder += "</br>" + htmlText(formObj.value);
                    contentHolder += "</br>";
                }
            }
        }

        webViewContent.loadDataWithBaseURL(null, contentHolder, "text/html", "utf-8", null);
    }

    /**
     * String.valueOf turns a null into the text "null", then htmlEncode escapes characters such as
     * <, > and & so field text shows literally instead of as markup.
     */
    private static String htmlText(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }
}
