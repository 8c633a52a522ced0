/*
 * Shows one speaker's detail page inside the event detail screen, and records the attendee's
 * rating, note and favourite for that speaker. onCreate reads the speaker and event ids from the
 * arguments and opens four database adapters that stay open until onDestroy. onCreateView binds
 * the views, loads the disabled module list, then fills the profile, presentation files, stars,
 * note and favourite icon from those adapters. Star clicks and note focus loss submit the value
 * through Utils.SubmitRatings and then insert, update or delete the matching local row. Favourite
 * clicks toggle a local row and report the change, and theme tinting reads the static
 * EventDetailActivity.themeColor.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.RatingNoteDBAdapter;
import com.quaverix.isi.storage.SpeakerDBAdapter;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.util.Utils;

import java.util.ArrayList;

/**
 * Expects arguments holding the selected speaker and event ids. The host activity's application
 * must be an AnalyticsApplication, and the activity must have event_detail_fragment_container,
 * because the survey transaction replaces it.
 */
public class SpeakerDetailFragment extends Fragment{
    /**
     * Layout choice for the presentation file list; only this type is saved across recreation,
     * never the manager itself.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Bundle key under which onSaveInstanceState stores mCurrentLayoutManagerType and onCreateView
     * reads it back.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used when the file list is switched to a grid.
     */
    private static final int SPAN_COUNT = 2;

    private String selectedEventId;
    /**
     * Read with Bundle.getLong, so it is 0 when the argument is missing; every database lookup in
     * this class keys on it.
     */
    private Long selectedSpeakerId;

    private Context mContext;
    private SpeakerDBAdapter speakerDB;
    private EventDBAdapter eventDB;
    private FavouriteDBAdapter favouriteDB;
    private RatingNoteDBAdapter ratingNoteDB;

    private ImageView imageViewSpeakerDetailPhoto;
    private TextView textViewSpeakerDetailMainName;
    private TextView textViewSpeakerDetailMainCompany;
    private TextView textViewSpeakerDetailMainPosition;
    private TextView textViewSpeakerDetailBio;
    private TextView textViewSpeakerCompanyName;
    private TextView textViewSpeakerCompanyAddress;
    private TextView textViewSpeakerCompanySubIndustry;
    private CardView cardViewSpeakerDetailInfo;
    private TextView textViewSpeakerDetailInfoEmail;
    private TextView textViewSpeakerDetailInfoHomeNumber;
    private TextView textViewSpeakerDetailInfoWorkNumber;
    private TextView textViewSpeakerDetailInfoMobileNumber;
    private TextView textViewSpeakerDetailInfoFax;
    private CardView PresentationFileCardView;
    private ImageView speakerRating1;
    private ImageView speakerRating2;
    private ImageView speakerRating3;
    private ImageView speakerRating4;
    private ImageView speakerRating5;
    private EditText speakerNote;
    private RecyclerView speakerFileRecycleView;
    private LinearLayout positionMainLayout;
    private LinearLayout companyMainLayout;

    /**
     * Last known note text. It starts as this sentinel so that losing focus before the note was
     * loaded or typed sends and stores nothing; once onTextChanged has run it holds the real text,
     * which may be empty.
     */
    private String noteValue = "com.quaverix.isEmptyValue";

    /**
     * Replaced by setSpeakerFileRecyclerViewLayoutManager. The instance built in onCreateView is
     * never attached to the view, so the first switch finds no manager and scrolls to position 0.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;
    private ImageLoader imageLoader;

    private ImageView speakerFavouriteIcon;

    private Tracker mTracker;

    //Module List
    private ArrayList<String> disableModuleList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base context of the host activity, used for the database adapters, toasts and the window
        // service; the image loader gets the application context instead.
        mContext = getActivity().getBaseContext();
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        setHasOptionsMenu(true);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The bundle is dereferenced without a null check, so arguments must be set before the
        // fragment is created.
        Bundle bundle = this.getArguments();
        selectedSpeakerId = bundle.getLong("com.quaverix.event.selectedSpeakerId");
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        // The adapters opened here are shared by all later callbacks and by every rebuild of the
        // view, and are closed only in onDestroy.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding order below matters: the rating and note setup read ratingNoteDB through views
        // that must already be bound, and assignData reads disableModuleList, so
        // getDisableSpeakerModule has to run before it.
        View RootView = inflater.inflate(R.layout.speaker_detail_fragment, container, false);

        imageViewSpeakerDetailPhoto = (ImageView) RootView.findViewById(R.id.speaker_detail_photo);
        textViewSpeakerDetailMainName = (TextView) RootView.findViewById(R.id.speaker_detail_main_name_tv);
        textViewSpeakerDetailMainCompany = (TextView) RootView.findViewById(R.id.speaker_detail_main_company_tv);
        textViewSpeakerDetailMainPosition = (TextView) RootView.findViewById(R.id.speaker_detail_main_position_tv);
        textViewSpeakerDetailBio = (TextView) RootView.findViewById(R.id.speaker_detail_bio_bio_tv);
        textViewSpeakerCompanyName = (TextView) RootView.findViewById(R.id.speaker_detail_company_name_tv);
        textViewSpeakerCompanyAddress = (TextView) RootView.findViewById(R.id.speaker_detail_company_address_tv);
        textViewSpeakerCompanySubIndustry = (TextView) RootView.findViewById(R.id.speaker_detail_company_sub_industry_tv);
        cardViewSpeakerDetailInfo = (CardView) RootView.findViewById(R.id.speaker_detail_info_cv);
        textViewSpeakerDetailInfoEmail = (TextView) RootView.findViewById(R.id.speaker_detail_info_email_tv);
        textViewSpeakerDetailInfoHomeNumber = (TextView) RootView.findViewById(R.id.speaker_detail_info_home_number_tv);
        textViewSpeakerDetailInfoWorkNumber = (TextView) RootView.findViewById(R.id.speaker_detail_info_work_number_tv);
        textViewSpeakerDetailInfoMobileNumber = (TextView) RootView.findViewById(R.id.speaker_detail_info_mobile_number_tv);
        textViewSpeakerDetailInfoFax = (TextView) RootView.findViewById(R.id.speaker_detail_info_fax_tv);

        positionMainLayout = (LinearLayout) RootView.findViewById(R.id.speaker_detail_main_position_layout);
        companyMainLayout = (LinearLayout) RootView.findViewById(R.id.speaker_detail_main_company_layout);

        ArrayList<TextView> infoTextViewList = new ArrayList<>();
        infoTextViewList.add(textViewSpeakerDetailInfoEmail);
        infoTextViewList.add(textViewSpeakerDetailInfoHomeNumber);
        infoTextViewList.add(textViewSpeakerDetailInfoWorkNumber);
        infoTextViewList.add(textViewSpeakerDetailInfoMobileNumber);
        infoTextViewList.add(textViewSpeakerDetailInfoFax);
        // The five contact fields get the theme link colour as one batch.
        Utils.SetupLinkTextColor(infoTextViewList,EventDetailActivity.themeColor);

        PresentationFileCardView = (CardView) RootView.findViewById(R.id.speaker_detail_file_cv);

        speakerRating1 = (ImageView) RootView.findViewById(R.id.speaker_rate_star_1);
        // All five stars share ratingListener, which tells them apart by their view tag rather
        // than by view id.
        speakerRating1.setOnClickListener(ratingListener);
        speakerRating2 = (ImageView) RootView.findViewById(R.id.speaker_rate_star_2);
        speakerRating2.setOnClickListener(ratingListener);
        speakerRating3 = (ImageView) RootView.findViewById(R.id.speaker_rate_star_3);
        speakerRating3.setOnClickListener(ratingListener);
        speakerRating4 = (ImageView) RootView.findViewById(R.id.speaker_rate_star_4);
        speakerRating4.setOnClickListener(ratingListener);
        speakerRating5 = (ImageView) RootView.findViewById(R.id.speaker_rate_star_5);
        speakerRating5.setOnClickListener(ratingListener);
        // Paints the stored rating; this must come after all five stars are bound, since
        // setupRating(String) touches each of them.
        setupRating();

        speakerNote = (EditText) RootView.findViewById(R.id.speaker_note_edit_text);
        // The note is saved when the field loses focus, not on each keystroke.
        speakerNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    LocalUtil.hideKeyboard(v,mContext);
                    // The sentinel means the note was never loaded or edited, so nothing is sent
                    // or stored. Otherwise the text is submitted first and then saved locally.
                    if(!noteValue.equals("com.quaverix.isEmptyValue")){
                        Utils.SubmitRatings(mContext,"speaker",String.valueOf(selectedSpeakerId), EventDetailActivity.selectedEventAttendeeId,"note_string",noteValue);
                        // Submission above also runs for empty text, so clearing the note is sent
                        // as an empty note_string. Locally, non-empty text updates the existing
                        // note row or inserts one, and empty text deletes the row if one exists.
                        if(!noteValue.isEmpty()){
                            Cursor cursor = ratingNoteDB.getSpeakerNoteRowBySpeakerId(selectedSpeakerId);
                            if (cursor.moveToFirst()){
                                ratingNoteDB.updateSpeakerNoteRow(cursor.getLong(RatingNoteDBAdapter.COL_ROWID),selectedSpeakerId,noteValue,selectedEventId);
                            }
                            else{
                                ratingNoteDB.insertSpeakerNoteRow(selectedSpeakerId,noteValue,selectedEventId);
                            }
                            cursor.close();
                        }
                        else{
                            Cursor cursor = ratingNoteDB.getSpeakerNoteRowBySpeakerId(selectedSpeakerId);
                            if (cursor.moveToFirst()){
                                ratingNoteDB.deleteSpeakerNoteRow(cursor.getLong(RatingNoteDBAdapter.COL_ROWID));
                            }
                            cursor.close();
                        }
                    }
                }
            }
        });
        // Keeps noteValue in step with the field. It is attached before setupNote, so setting the
        // stored text there also passes through onTextChanged.
        speakerNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                noteValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setupNote();

        speakerFileRecycleView = (RecyclerView) RootView.findViewById(R.id.speaker_detail_file_rv);

        mLayoutManager = new LinearLayoutManager(getActivity());

        // After recreation the saved type is used. On first creation, or when the saved bundle has
        // no entry under the key, the list starts linear.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if(mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setSpeakerFileRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // Must come before assignData, which hides the personal info card when module "63" is in
        // the list filled here.
        getDisableSpeakerModule();

        assignData();
        assignFile();

        speakerFavouriteIcon = (ImageView) RootView.findViewById(R.id.speaker_detail_favourite_icon);
        speakerFavouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext,getString(R.string.long_click_favourite),Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the click listener does not run when
                // the press is released.
                return true;
            }
        });
        speakerFavouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on whether a favourite row exists for this speaker. With no row the icon
                // changes to added, a row is inserted and "add" is reported. With any row the icon
                // changes to removed, rows for the speaker id are deleted and "remove" is
                // reported.
                Cursor cursor = favouriteDB.getSpeakerFavRowBySpeakerId(selectedSpeakerId);

                if(cursor.getCount() == 0){
                    speakerFavouriteIcon.setImageResource(R.drawable.favourite_added);
                    favouriteDB.insertSpeakerFavRow(selectedSpeakerId,selectedEventId);
                    Toast.makeText(mContext, getResources().getString(R.string.added_to_fav),Toast.LENGTH_SHORT).show();
                    AgendaDetailFragment.submitFavoriteInfo("add","speaker",String.valueOf(selectedSpeakerId),EventDetailActivity.selectedEventAttendeeId,mContext);
                }
                else{
                    speakerFavouriteIcon.setImageResource(R.drawable.favourite_removed);
                    favouriteDB.deleteSpeakerFavRowBySpeakerId(selectedSpeakerId);
                    Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav),Toast.LENGTH_SHORT).show();
                    AgendaDetailFragment.submitFavoriteInfo("remove","speaker",String.valueOf(selectedSpeakerId),EventDetailActivity.selectedEventAttendeeId,mContext);
                }
                cursor.close();
            }
        });
        // Paints the initial icon from the same favourite lookup that the click handler uses.
        assignFavourite();

        ImageView speakerSurveyIcon = (ImageView) RootView.findViewById(R.id.speaker_detail_survey_icon);
        speakerSurveyIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext,getString(R.string.long_click_survey),Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so releasing it also runs the
                // click listener below and opens the survey.
                return false;
            }
        });
        speakerSurveyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the survey for this speaker in the activity's fragment container. The
                // speaker id travels as a string type id with action type "speaker", and the back
                // stack entry returns to this page on Back.
                Fragment fragment = new SurveyFragment();
                Bundle b = new Bundle();

                b.putString("com.quaverix.event.selectedEventId", selectedEventId);
                b.putString("com.quaverix.event.selectedTypeId", String.valueOf(selectedSpeakerId));
                b.putString("action_type", "speaker");

                fragment.setArguments(b);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
            }
        });
        // themeColor holds the text "null" when no theme is set, and the icon then keeps its own
        // colour; any other value is passed to Color.parseColor.
        if(!EventDetailActivity.themeColor.equals("null"))
            speakerSurveyIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));

        ArrayList<ImageView> imageViewList = new ArrayList<>();
        imageViewList.add((ImageView)RootView.findViewById(R.id.speaker_detail_position_image));
        imageViewList.add((ImageView)RootView.findViewById(R.id.speaker_detail_company_image));
        imageViewList.add((ImageView)RootView.findViewById(R.id.speaker_detail_bio_image));
        imageViewList.add((ImageView)RootView.findViewById(R.id.speaker_detail_company_info_image));
        imageViewList.add((ImageView)RootView.findViewById(R.id.speaker_detail_personal_info_image));
        imageViewList.add((ImageView)RootView.findViewById(R.id.speaker_detail_presentation_image));
        imageViewList.add((ImageView)RootView.findViewById(R.id.speaker_detail_rating_image));
        imageViewList.add(speakerFavouriteIcon);
        imageViewList.add(speakerSurveyIcon);

        // The section icons, plus the favourite and survey icons, get the theme colour together.
        Utils.SetupStaticImageColor(imageViewList,EventDetailActivity.themeColor,mContext);

        return RootView;
    }

    /**
     * Swaps the file list layout while keeping its place. It reads the first fully visible item of
     * the current manager, attaches the new manager and scrolls back to that index. The cast holds
     * for both types because GridLayoutManager extends LinearLayoutManager. It also records the
     * type actually applied, so onSaveInstanceState saves it.
     */
    private void setSpeakerFileRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (speakerFileRecycleView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) speakerFileRecycleView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        speakerFileRecycleView.setLayoutManager(mLayoutManager);
        speakerFileRecycleView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the layout type is saved; note, rating and favourite state are read again from the
        // database when the view is rebuilt.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // A screen view is sent on every resume, including a return from the survey through the
        // back stack.
        super.onResume();
        // Set screen name.
        mTracker.setScreenName("SpeakerDetailFragment");

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the adapters opened in onCreate; no callback that queries them may run after
        // this.
        closeDB();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_detail_page, menu);
    }

    /**
     * Left empty, so the menu items are shown as inflated.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled without acting on it.
        return true;
    }

    /**
     * Opens the four adapters that closeDB later closes; each must be opened before any query in
     * onCreateView.
     */
    private void openDB() {
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB() {
        speakerDB.close();
        favouriteDB.close();
        ratingNoteDB.close();
        eventDB.close();
    }

    /**
     * Reads the speaker row by fixed column positions, mapped as the code uses them: 8 to 11 name
     * parts, 14 bio, 15 company, 16 address, 17 sub industry, 18 position, 19 to 23 contact
     * fields, 24 photo. Empty text and the literal text "null" both count as missing.
     */
    private void assignData(){
        Cursor cursor = speakerDB.getSpeakerRowBySpeakerId(selectedSpeakerId);

        String tempString;
        String prefixName = cursor.getString(8);
        String firstName = cursor.getString(9);
        String middleName = cursor.getString(10);
        String lastName = cursor.getString(11);

        // Each present part is appended after a space. For example, prefix "null", first "Ana",
        // middle "" and last "Ruiz" give " Ana Ruiz", with a leading space when the prefix is
        // missing.
        if(prefixName.equals("") || prefixName.equals("null"))
            prefixName = "";

        if(!firstName.equals("") && !firstName.equals("null")){
            prefixName += " " + firstName;
        }
        if(!middleName.equals("") && !middleName.equals("null")){
            prefixName += " "+middleName;
        }
        if(!lastName.equals("") && !lastName.equals("null")){
            prefixName += " "+lastName;
        }

        textViewSpeakerDetailMainName.setText(prefixName);
        // A missing company hides the whole company row under the name; column 15 also drives the
        // company info line further down.
        if(cursor.getString(15).equals("null") || cursor.getString(15).equals("")){
            companyMainLayout.setVisibility(View.GONE);
        }
        else{
            textViewSpeakerDetailMainCompany.setText(cursor.getString(15));
        }
        if(cursor.getString(18).equals("null") || cursor.getString(18).equals("")){
            positionMainLayout.setVisibility(View.GONE);
        }
        else{
            textViewSpeakerDetailMainPosition.setText(cursor.getString(18));
        }

        // The bio is stored as HTML and rendered through Html.fromHtml; a missing bio shows the
        // empty_string resource instead.
        if(cursor.getString(14).equals("null") || cursor.getString(14).equals("")){
            textViewSpeakerDetailBio.setText(getResources().getString(R.string.empty_string));
        }
        else{
            tempString = cursor.getString(14);
            textViewSpeakerDetailBio.setText(Html.fromHtml(tempString));
        }

        if(cursor.getString(15).equals("null") || cursor.getString(15).equals(""))
            textViewSpeakerCompanyName.setVisibility(View.GONE);
        else
            textViewSpeakerCompanyName.setText(getResources().getString(R.string.speaker_comapny_name,cursor.getString(15)));

        if(cursor.getString(16).equals("null") || cursor.getString(16).equals(""))
            textViewSpeakerCompanyAddress.setVisibility(View.GONE);
        else
            textViewSpeakerCompanyAddress.setText(getResources().getString(R.string.speaker_company_address,cursor.getString(16)));

        if(cursor.getString(17).equals("null") || cursor.getString(17).equals(""))
            textViewSpeakerCompanySubIndustry.setVisibility(View.GONE);
        else
            textViewSpeakerCompanySubIndustry.setText(getResources().getString(R.string.speaker_company_industry, cursor.getString(17)));

        // Hide Personal Info
        if(disableModuleList.contains("63")){
            // When the event disables this module, the whole contact card is hidden and its fields
            // are left unfilled; otherwise each missing field is hidden on its own.
            cardViewSpeakerDetailInfo.setVisibility(View.GONE);
        }
        else{
            if(cursor.getString(19).equals("null") || cursor.getString(19).equals(""))
                textViewSpeakerDetailInfoEmail.setVisibility(View.GONE);
            else
                textViewSpeakerDetailInfoEmail.setText(getResources().getString(R.string.speaker_personal_email,cursor.getString(19)));

            if(cursor.getString(20).equals("null") || cursor.getString(20).equals(""))
                textViewSpeakerDetailInfoHomeNumber.setVisibility(View.GONE);
            else
                textViewSpeakerDetailInfoHomeNumber.setText(getResources().getString(R.string.speaker_personal_home_number,cursor.getString(20)));

            if(cursor.getString(21).equals("null") || cursor.getString(21).equals(""))
                textViewSpeakerDetailInfoWorkNumber.setVisibility(View.GONE);
            else
                textViewSpeakerDetailInfoWorkNumber.setText(getResources().getString(R.string.speaker_personal_work_number,cursor.getString(21)));

            if(cursor.getString(22).equals("null") || cursor.getString(22).equals(""))
                textViewSpeakerDetailInfoMobileNumber.setVisibility(View.GONE);
            else
                textViewSpeakerDetailInfoMobileNumber.setText(getResources().getString(R.string.speaker_personal_mobile_number,cursor.getString(22)));

            if(cursor.getString(23).equals("null") || cursor.getString(23).equals(""))
                textViewSpeakerDetailInfoFax.setVisibility(View.GONE);
            else
                textViewSpeakerDetailInfoFax.setText(getResources().getString(R.string.speaker_personal_fax,cursor.getString(23)));

        }

        // The value in column 24 goes to ImageLoader, which fills the photo view.
        imageLoader.DisplayImage(cursor.getString(24),imageViewSpeakerDetailPhoto, 100, mContext);
        cursor.close();

    }

    /**
     * Builds the presentation file list from the speaker's file rows, taking name, URL and
     * original name from columns 2 to 4. It then sizes the list and shows or hides its card.
     */
    private void assignFile(){
        ArrayList<LocalVariable.speakerFileObj> fileArrayList = new ArrayList<>();
        Cursor fileCursor = speakerDB.getSpeakerFileBySpeakerId(selectedSpeakerId);

        if (fileCursor.moveToFirst()) {
            // Assign file list
            do {
                String fileName = fileCursor.getString(2);
                String fileURL = fileCursor.getString(3);
                String fileOriginalName = fileCursor.getString(4);
                // The type is the text after the last dot of the URL, so "docs/talk.pdf" gives
                // "pdf"; with no dot lastIndexOf returns -1, and the whole URL is used.
                String fileType = fileURL.substring(fileURL.lastIndexOf(".") + 1);
                fileArrayList.add(new LocalVariable.speakerFileObj(fileName, selectedSpeakerId, fileOriginalName, fileURL, fileType));

            } while (fileCursor.moveToNext());
        }

        fileCursor.close();

        // specify an adapter for the presentation file recycler view
        SpeakerFileAdapter mFileAdapter = new SpeakerFileAdapter(fileArrayList);

        // Stays 1 pixel when there are no files, and the card is hidden in that case anyway.
        int fileRecyclerViewHeight = 1;
        Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // Size the file list by item count, scaled to the screen height
        if(fileArrayList.size() > 0){

            // The list gets a fixed pixel height of item count times a per-item height chosen by
            // screen height: 75 up to 1024, 120 up to 1280, 150 above that. For example, 3 files
            // on a 1920 pixel tall display give 450.
            if(height <= 1024){
                fileRecyclerViewHeight = fileArrayList.size() * 75;
            }
            else if(height <= 1280){
                fileRecyclerViewHeight = fileArrayList.size() * 120;
            }
            else{
                fileRecyclerViewHeight = fileArrayList.size() * 150;
            }
        }
        // This runs from onCreateView, before the first layout pass, so the new height is used
        // when the list is first laid out.
        speakerFileRecycleView.getLayoutParams().height = fileRecyclerViewHeight;
        speakerFileRecycleView.setAdapter(mFileAdapter);

        if(fileArrayList.size() == 0){
            PresentationFileCardView.setVisibility(View.GONE);
        }
        else{
            PresentationFileCardView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Paints stars 1 to N filled and the rest hollow for a rating string from "1" to "5". Any
     * other value, such as the "0" used for no rating, matches no case and leaves the images as
     * they are. The theme tint is applied either way.
     */
    private void setupRating(String rating){
        switch (rating){
            case "1" : {
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star);
                speakerRating3.setImageResource(R.drawable.star);
                speakerRating4.setImageResource(R.drawable.star);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            }
            case "2" : {
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star);
                speakerRating4.setImageResource(R.drawable.star);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            }
            case "3" : {
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star_filled);
                speakerRating4.setImageResource(R.drawable.star);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            }
            case "4" : {
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star_filled);
                speakerRating4.setImageResource(R.drawable.star_filled);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            }
            case "5" : {
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star_filled);
                speakerRating4.setImageResource(R.drawable.star_filled);
                speakerRating5.setImageResource(R.drawable.star_filled);
                break;
            }
        }
        if(!EventDetailActivity.themeColor.equals("null")){
            speakerRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Loads the stored rating for this speaker and repaints the stars. A stored value outside "1"
     * to "5" changes nothing, and having no row passes "0".
     */
    private void setupRating(){
        Cursor cursor = ratingNoteDB.getSpeakerRatingRowBySpeakerId(selectedSpeakerId);

        if(cursor.moveToFirst()){
            switch (cursor.getString(RatingNoteDBAdapter.COL_VALUE)){
                case "1" : {
                    setupRating("1");
                    break;
                }
                case "2" : {
                    setupRating("2");
                    break;
                }
                case "3" : {
                    setupRating("3");
                    break;
                }
                case "4" : {
                    setupRating("4");
                    break;
                }
                case "5" : {
                    setupRating("5");
                    break;
                }
            }
        }
        else{
            setupRating("0");
        }
        cursor.close();

    }

    /**
     * Fills the note field from the stored note row, if there is one; setText fires the text
     * watcher, which copies the same text into noteValue. With no row, noteValue keeps its
     * sentinel until the user types.
     */
    private void setupNote(){

        Cursor noteCursor = ratingNoteDB.getSpeakerNoteRowBySpeakerId(selectedSpeakerId);
        if(noteCursor.moveToFirst()){
            noteValue = noteCursor.getString(RatingNoteDBAdapter.COL_VALUE);
            speakerNote.setText(noteValue);
        }
        // Text selection highlight uses the theme colour unless themeColor is the text "null".
        if(!EventDetailActivity.themeColor.equals("null"))
            speakerNote.setHighlightColor(Color.parseColor(EventDetailActivity.themeColor));
        noteCursor.close();
    }

    /**
     * Shows the added icon when any favourite row exists for this speaker and the removed icon
     * otherwise, then tints it.
     */
    private void assignFavourite(){
        Cursor favouriteCursor = favouriteDB.getSpeakerFavRowBySpeakerId(selectedSpeakerId);

        if(favouriteCursor.getCount() == 0){
            speakerFavouriteIcon.setImageResource(R.drawable.favourite_removed);
        }
        else{
            speakerFavouriteIcon.setImageResource(R.drawable.favourite_added);
        }
        favouriteCursor.close();
        if(!EventDetailActivity.themeColor.equals("null"))
            speakerFavouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
    }

    /**
     * Each star's view tag names it, and the matching case paints the stars up to it and sets the
     * value. The value is submitted as "rating_rate". Then the local rating row for this speaker
     * is updated, or inserted if absent. An unknown tag leaves the value "0", which is still
     * submitted and stored.
     */
    private final View.OnClickListener ratingListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            String source = v.getTag().toString();
            String ratingValue = "0";
            switch (source){
                case "speaker_rate_star_1" : {
                    setupRating("1");
                    ratingValue = "1";
                    break;
                }
                case "speaker_rate_star_2" : {
                    setupRating("2");
                    ratingValue = "2";
                    break;
                }
                case "speaker_rate_star_3" : {
                    setupRating("3");
                    ratingValue = "3";
                    break;
                }
                case "speaker_rate_star_4" : {
                    setupRating("4");
                    ratingValue = "4";
                    break;
                }
                case "speaker_rate_star_5" : {
                    setupRating("5");
                    ratingValue = "5";
                    break;
                }
            }
            // Send the rating to the server, then store it locally
            Utils.SubmitRatings(mContext,"speaker",String.valueOf(selectedSpeakerId),EventDetailActivity.selectedEventAttendeeId,"rating_rate",ratingValue);

            Cursor cursor = ratingNoteDB.getSpeakerRatingRowBySpeakerId(selectedSpeakerId);
            if (cursor.moveToFirst()){
                ratingNoteDB.updateSpeakerRatingRow(cursor.getLong(RatingNoteDBAdapter.COL_ROWID),selectedSpeakerId,ratingValue,selectedEventId);
            }
            else{
                ratingNoteDB.insertSpeakerRatingRow(selectedSpeakerId,ratingValue,selectedEventId);
            }
            cursor.close();
        }
    };

    /**
     * Collects column 2 of every disabled module row for the selected event into
     * disableModuleList. The list is a field that is never cleared, so a rebuilt view appends the
     * same ids again; assignData only checks membership, so duplicates do not change its result.
     */
    private void getDisableSpeakerModule(){
        String moduleId;
        Cursor disableModuleCursor = eventDB.getDisableModuleRowByEventId(selectedEventId);
        if(disableModuleCursor.moveToFirst()){
            do{
                moduleId = disableModuleCursor.getString(2);
                disableModuleList.add(moduleId);
            }while (disableModuleCursor.moveToNext());
        }
        disableModuleCursor.close();

    }
}
