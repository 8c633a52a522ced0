/*
 * Shows one booth's detail page: the booth name from the booth table, a per-booth note the user
 * can edit, the favourite state, and icons tinted with the event's theme colour. onCreate reads
 * eventId and boothID from the fragment arguments, and onCreateView binds the views, then runs
 * setupUI (listeners, note, favourite, tint) and then assignData (title and the show-more toggle).
 * Typed note text is tracked in noteValue by a text watcher. It is written to the note table only
 * when the note field loses focus: an update if a row exists, an insert if not, or a delete when
 * the text is empty.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage_v2.BoothDBAdapter_v2;
import com.quaverix.isi.storage_v2.FavouriteDBAdapter_v2;
import com.quaverix.isi.storage_v2.RatingNoteDBAdapter_v2;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.util.Utils;

import java.util.ArrayList;

public class BoothDetailFragment extends Fragment {
    private TextView textViewMainTitle;
    private TextView textViewDetailPhone;
    private TextView textViewDetailCountry;
    private TextView textViewDetailPostalCode;
    private TextView textViewDetailAddress;
    private TextView textViewDetailEmail;
    private TextView textViewDetailFax;
    private EditText exhibitorNote;
    private CardView cardViewAttachment;
    private RecyclerView recyclerViewAttachment;
    private ImageView imageViewExhibitorDetailLogo;
    private ImageView imageViewAttachment;
    private ImageView exhibitorFavouriteIcon;
    private CardView cardViewDetail;
    private TextView textViewDescription;
    private TextView textViewShowMore;
    private Context mContext;
    private String eventID;
    private String boothID;
    private ImageLoader imageLoader;
    /**
     * Marker meaning "no note loaded and nothing typed yet". The focus-loss handler skips the
     * database while noteValue still holds it, so tapping into the field and leaving without
     * typing writes nothing.
     */
    private String noteValue = "com.quaverix.isi_v2.isEmptyValue";
    ResponseReceiver mResponseReceiver;
    private RecyclerView.LayoutManager mLayoutManager;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private LayoutManagerType mCurrentLayoutManagerType;
    private ArrayList<String>disableExhibitorModule = new ArrayList<>();
    View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment to be attached, since getActivity() is dereferenced; onCreate runs
        // after attachment, so the activity is there.
        this.mContext =  this.getActivity().getBaseContext();
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        // The arguments must be set before the fragment is created (the tab adapter does this);
        // without them bundle is null and the next line throws.
        Bundle bundle = getArguments();
        eventID = bundle.getString("eventId");
        boothID = bundle.getString("boothID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exhibitor_detail_fragment,container,false);
        imageViewExhibitorDetailLogo = (ImageView) rootView.findViewById(R.id.exhibitor_detail_logo);
        textViewMainTitle = (TextView) rootView.findViewById(R.id.exh_main_title_tv);
        textViewDescription = (TextView)rootView.findViewById(R.id.exh_description_tv);
        cardViewDetail = (CardView)rootView.findViewById(R.id.exh_detail_info_cv);
        textViewDetailCountry = (TextView)rootView.findViewById(R.id.exh_detail_country_tv);
        textViewDetailAddress = (TextView)rootView.findViewById(R.id.exh_detail_address_tv);
        textViewDetailPostalCode = (TextView)rootView.findViewById(R.id.exh_detail_postal_code_tv);
        textViewDetailPhone = (TextView)rootView.findViewById(R.id.exh_detail_phone_tv);
        textViewDetailFax = (TextView)rootView.findViewById(R.id.exh_detail_fax_tv);
        textViewDetailEmail = (TextView)rootView.findViewById(R.id.exh_detail_email_tv);
        textViewShowMore = (TextView) rootView.findViewById(R.id.exh_description_show_more_text_view);
        exhibitorNote = (EditText) rootView.findViewById(R.id.exhibitor_note_edit_text);
        exhibitorFavouriteIcon = (ImageView) rootView.findViewById(R.id.exhibitor_detail_favourite_icon);
        cardViewAttachment = (CardView) rootView.findViewById(R.id.exhibitor_detail_attachment_card_view);
        recyclerViewAttachment = (RecyclerView) rootView.findViewById(R.id.exhibitor_detail_attachment_recycleview);

        // setupUI must run before assignData only in the sense that both need the views found
        // above to be non-null.
        setupUI(savedInstanceState);
        assignData();

        return rootView;
    }

    private void setupUI(Bundle savedInstanceState){
        // The literal string "null" is the marker for "no theme colour"; any other value is handed
        // to Color.parseColor, which throws if it is not a colour string such as "#RRGGBB".
        if(!EventDetailActivity.themeColor.equals("null")){
            textViewDetailPhone.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            textViewDetailFax.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            textViewDetailEmail.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        exhibitorNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Saving happens only when focus leaves the field (b == false); gaining focus does
                // nothing.
                if (!b) {
                    LocalUtil.hideKeyboard(view, mContext);
                    if(!noteValue.equals("com.quaverix.isi_v2.isEmptyValue")) {
                        RatingNoteDBAdapter_v2 noteDbAdapter = new RatingNoteDBAdapter_v2(mContext);
                        noteDbAdapter.open();
                        // A non-empty note is upserted by boothID. For example, typing "Great
                        // demo" updates the existing row or inserts a new one, while clearing the
                        // text to "" takes the else branch and deletes the row.
                        if(!noteValue.isEmpty()) {
                            Cursor existData = noteDbAdapter.getBoothNoteRowByBoothId(boothID);
                            if (existData.moveToFirst()) {
                                // Column 0 of the cursor is read as the row id passed to update
                                // and delete.
                                noteDbAdapter.updateBoothNoteRow(existData.getLong(0), boothID, noteValue, eventID);
                            } else {
                                noteDbAdapter.insertBoothNoteRow(boothID, noteValue, eventID);
                            }
                            existData.close();
                        }else{
                            Cursor existData = noteDbAdapter.getBoothNoteRowByBoothId(boothID);
                            if (existData.moveToFirst()) {
                                noteDbAdapter.deleteBoothNoteRow(existData.getLong(0));
                            }
                            existData.close();
                        }
                        noteDbAdapter.close();
                    }
                }
            }
        });

        exhibitorNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke replaces noteValue, so it always mirrors the field; this also
                // runs when setupNote calls setText.
                noteValue = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Runs after the watcher is registered, so loading a stored note also passes through
        // onTextChanged; noteValue ends up with the same text either way.
        setupNote();


        exhibitorFavouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press only shows a hint. Returning false leaves the long click
                // unconsumed.
                Toast.makeText(mContext,getString(R.string.long_click_favourite),Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        exhibitorFavouriteIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

            }
        });
        setupFavourite();
        // The four section header icons and the favourite icon are passed together so one call
        // applies the theme colour to all of them.
        ArrayList<ImageView> listOfImageViews = new ArrayList<>();
        listOfImageViews.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_description_image));
        listOfImageViews.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_exhibitor_detail_image));
        listOfImageViews.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_rating_image));
        listOfImageViews.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_attachment_image));
        listOfImageViews.add(exhibitorFavouriteIcon);
        Utils.SetupStaticImageColor(listOfImageViews,EventDetailActivity.themeColor,mContext);
    }
    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void getDisableModule(){

    }


    /**
     * If no booth row matches boothID, the title stays as the layout set it and the show-more text
     * gets no listener.
     */
    private void assignData() {
        final BoothDBAdapter_v2 boothDbAdapter = new BoothDBAdapter_v2(mContext);
        boothDbAdapter.open();
        Cursor cursor = boothDbAdapter.getBoothByBoothId(boothID);
        if (cursor.moveToFirst()) {

            textViewMainTitle.setText(cursor.getString(BoothDBAdapter_v2.COL_BOOTH_NAME));
            textViewShowMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewGroup.LayoutParams params = textViewDescription.getLayoutParams();
                    // A height of exactly 250 px counts as the collapsed state. From 250, a click
                    // switches to WRAP_CONTENT and the label becomes "show less"; any other
                    // height, including the layout's initial one, collapses to 250 on the first
                    // click.
                    if (params.height == 250) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        textViewShowMore.setText(mContext.getString(R.string.show_less));
                    } else {
                        params.height = 250;
                        textViewShowMore.setText(mContext.getString(R.string.show_more));
                    }
                    textViewDescription.setLayoutParams(params);
                }
            });

        }
        cursor.close();
        boothDbAdapter.close();
    }

    /**
     * Only an existing stored note changes noteValue; with no row the marker stays, so the focus
     * handler keeps skipping the database until the user types.
     */
    private void setupNote() {
        // get note from db
        RatingNoteDBAdapter_v2 noteDbAdapter = new RatingNoteDBAdapter_v2(mContext);
        noteDbAdapter.open();
        Cursor existNote = noteDbAdapter.getBoothNoteRowByBoothId(boothID);
        if(existNote.moveToFirst()){
            noteValue = existNote.getString(RatingNoteDBAdapter_v2.COL_BOOTH_NOTE_VALUE);
            exhibitorNote.setText(noteValue);
        }
        existNote.close();
        noteDbAdapter.close();
    }

    /**
     * A boothID with any favourite row shows the "added" icon and zero rows show the "removed"
     * one; the theme tint is applied over either image.
     */
    private void setupFavourite() {

        FavouriteDBAdapter_v2 favDbAdapter = new FavouriteDBAdapter_v2(mContext);
        favDbAdapter.open();
        Cursor favCursor = favDbAdapter.getBoothFavRowByBoothId(boothID);
        if (favCursor.getCount() == 0) {
            exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_removed);
        } else {
            exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_added);
        }

        favCursor.close();

        if(!EventDetailActivity.themeColor.equals("null")) {
            exhibitorFavouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        favDbAdapter.close();
    }

    /**
     * Reacts only to the GET_BOOTH_V2 action and shows a no-network toast when the result extra
     * equals "no_network_available". The result extra must be present, because equals is called on
     * it.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.itbasia.GET_BOOTH_V2")) {
                String requestResult = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
                if(requestResult.equals("no_network_available")){
                    Toast.makeText(mContext,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

}
