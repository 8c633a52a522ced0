/*
 * Shows one sponsor's details for an event, using the local sponsor and event databases. onCreate
 * reads the sponsor and event ids from the fragment arguments, gets the analytics tracker and
 * opens both database adapters, which stay open until onDestroy. onCreateView inflates the layout
 * and applies the event theme color. It then loads the event's disabled-module list, fills the
 * text views from the sponsor row, and builds the attachment list from a JSON array stored in that
 * same row. onResume reports a screen view each time the fragment resumes.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.EventSponsorDBAdapter;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SponsorDetailFragment extends Fragment {
    /**
     * Marker values that cursor columns are compared against; a column holding the text "null" or
     * an empty string counts as absent.
     */
    private static final String nullItem = "null", emptyItem = "";
    private Context mContext;
    private EventSponsorDBAdapter sponsorDB;
    private EventDBAdapter eventDB;
    private ImageLoader imageLoader;
    /**
     * Filled by getDisableModule from column 2 of the event's disabled-module rows and read by
     * assignData. It is never cleared, so a second onCreateView appends the rows again; the
     * duplicates do not change the contains check.
     */
    private ArrayList<String> disableSponsorModule = new ArrayList<String>();

    private ImageView imageViewSponsorLogo, imageViewAttachment;
    private TextView textViewSponsorName, textViewSponsorDescription, textViewSponsorAddress,
            textViewPostalCode, textViewCountry, textViewPhoneNumber, textViewFax, textViewEmail, textViewWebsite;
    private CardView cardViewSponsorDetail, cardViewAttachment;
    private RecyclerView recyclerViewAttachment;

    /**
     * Bundle key under which onCreateView looks for a saved LayoutManagerType.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the attachment list is switched to a grid.
     */
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Null until onCreateView runs; it falls back to the linear type when no saved value is found.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Both come from the fragment arguments in onCreate and key every database lookup below.
     */
    private String selectedSponsorId, selectedEventId;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity's base context; it serves the database adapters, string resources and
        // the window service.
        mContext = this.getActivity().getBaseContext();
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        setHasOptionsMenu(true);

        AnalyticsApplication application = (AnalyticsApplication) this.getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The fragment expects an arguments bundle carrying both ids under exactly these keys.
        Bundle receivedBundle = this.getArguments();
        selectedSponsorId = receivedBundle.getString("com.quaverix.event.selectedSponsorId");
        selectedEventId = receivedBundle.getString("com.quaverix.event.selectedEventId");
        // Opening here rather than in onCreateView keeps both adapters valid across view
        // recreation, since they are closed only in onDestroy.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sponsor_detail_fragment, container, false);

        imageViewSponsorLogo = (ImageView) view.findViewById(R.id.sponsor_detail_logo);
        textViewSponsorName = (TextView) view.findViewById(R.id.sponsor_main_title_tv);
        textViewSponsorDescription = (TextView) view.findViewById(R.id.sponsor_description_tv);

        cardViewSponsorDetail = (CardView) view.findViewById(R.id.sponsor_detail_info_cv);

        textViewSponsorAddress = (TextView) view.findViewById(R.id.sponsor_detail_address_tv);
        textViewPostalCode = (TextView) view.findViewById(R.id.sponsor_detail_postal_code_tv);
        textViewCountry = (TextView) view.findViewById(R.id.sponsor_detail_country_tv);
        textViewPhoneNumber = (TextView) view.findViewById(R.id.sponsor_detail_phone_tv);
        textViewFax = (TextView) view.findViewById(R.id.sponsor_detail_fax_tv);
        textViewEmail = (TextView) view.findViewById(R.id.sponsor_detail_email_tv);
        textViewWebsite = (TextView) view.findViewById(R.id.sponsor_detail_website_tv);

        // The theme color is parsed only when it is not the "null" marker; otherwise the link
        // views keep the colors from the layout.
        if (!EventDetailActivity.themeColor.equals(nullItem)) {
            textViewPhoneNumber.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            textViewFax.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            textViewEmail.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            textViewWebsite.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        // The two section icons are passed to the utility together with the same theme color.
        ArrayList<ImageView> images = new ArrayList<ImageView>();
        images.add((ImageView) view.findViewById(R.id.sponsor_detail_description_image));
        images.add((ImageView) view.findViewById(R.id.sponsor_detail_exhibitor_detail_image));
        Utils.SetupStaticImageColor(images, EventDetailActivity.themeColor, mContext);

        // Must run before assignData, which checks the disabled list to decide whether the contact
        // card is shown.
        getDisableModule();
        assignData();
        cardViewAttachment = (CardView) view.findViewById(R.id.sponsor_detail_attachment_card_view);
        recyclerViewAttachment = (RecyclerView) view.findViewById(R.id.sponsor_detail_attachment_recycleview);
        // Temporary manager; setAttachmentRecyclerViewLayoutManager below replaces it.
        mLayoutManager = new LinearLayoutManager(this.getActivity());
        // A type saved in the bundle wins; with no bundle, or no value under the key, the check
        // below picks linear.
        if (savedInstanceState != null)
            mCurrentLayoutManagerType =
                    (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        setAttachmentRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        setupAttachment();
        return view;
    }

    /**
     * Swaps the attachment list's layout manager while keeping its scroll position. The cast holds
     * for either choice because GridLayoutManager extends LinearLayoutManager. On the first call
     * the view has no manager yet, so the position stays 0.
     */
    private void setAttachmentRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (recyclerViewAttachment.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewAttachment.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(this.getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(this.getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(this.getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewAttachment.setLayoutManager(mLayoutManager);
        recyclerViewAttachment.scrollToPosition(scrollPosition);
    }


    /**
     * Builds the attachment list from the sponsor row, or hides the attachment card when there is
     * nothing to show.
     */
    private void setupAttachment() {
        ArrayList<LocalVariable.attachmentObj> attachmentObj = new ArrayList<LocalVariable.attachmentObj>();
        Cursor cursor = sponsorDB.getSponsorBySponsorId(selectedSponsorId);
        // Column 18 holds the attachments as a JSON array. Each element needs string fields id,
        // filename, filetype and path_of_file; a missing field makes getString throw a
        // JSONException.
        String jsonString = cursor.getString(18);
        cursor.close();
        // The "null" marker means the sponsor has no attachments, so the card is hidden.
        if (!jsonString.equals(nullItem)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);


                for (int i = 0; i < jsonArray.length(); i++) {
                    attachmentObj.add(new LocalVariable.attachmentObj(jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i).getString("filename"), jsonArray.getJSONObject(i).getString("filetype"), jsonArray.getJSONObject(i).getString("path_of_file")));
                }

                AttachmentAdapter aa = new AttachmentAdapter(attachmentObj, "sponsor");
                // Screen height in pixels of the default display decides the per-row height below.
                Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                // Row height per attachment depends on the screen height
                int calculateHeight;
                // Three attachments on a 1920-pixel-high screen give 3 * 150 = 450 pixels. On a
                // 1000-pixel screen they give 3 * 75 = 225.
                if (attachmentObj.size() > 0) {
                    if (height <= 1024) {
                        calculateHeight = attachmentObj.size() * 75;
                    } else if (height <= 1280) {
                        calculateHeight = attachmentObj.size() * 120;
                    } else {
                        calculateHeight = attachmentObj.size() * 150;
                    }
                } else {
                    // An empty array keeps the card visible but collapses the list to a height of
                    // 1 pixel.
                    calculateHeight = 1;
                }

                // The fixed height is written into the layout params before the adapter is
                // attached, so the list gets the computed size.
                recyclerViewAttachment.getLayoutParams().height = calculateHeight;

                recyclerViewAttachment.setAdapter(aa);
            } catch (JSONException e) {
                cardViewAttachment.setVisibility(View.GONE);
            }
        } else {
            cardViewAttachment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapters opened in onCreate.
        closeDB();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen from another one is counted again.
        mTracker.setScreenName("SponsorDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void openDB() {
        sponsorDB = new EventSponsorDBAdapter(mContext);
        sponsorDB.open();
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB() {
        sponsorDB.close();
        eventDB.close();
    }

    /**
     * Reads the sponsor row by id; if no row matches, no view is touched and the layout's defaults
     * remain. Columns map as follows: 2 name, 3 HTML description, 4 to 6 address parts, 7 country,
     * 8 postal code, 9 website, 10 email, 11 phone, 12 fax and 13 logo.
     */
    private void assignData() {
        Cursor cursor = sponsorDB.getSponsorBySponsorId(selectedSponsorId);
        if (cursor.moveToFirst()) {
            imageLoader.DisplayImage(cursor.getString(13), imageViewSponsorLogo, 100, mContext);
            textViewSponsorName.setText(cursor.getString(2));
            // The description is rendered as HTML; a marker value shows the empty_string resource
            // instead.
            if (cursor.getString(3).equals(nullItem) || cursor.getString(3).equals(emptyItem))
                textViewSponsorDescription.setText(mContext.getString(R.string.empty_string));
            else
                textViewSponsorDescription.setText(Html.fromHtml(cursor.getString(3)));
            // Hide the contact details card when its module is disabled for this event
            if (disableSponsorModule.contains("65"))
                cardViewSponsorDetail.setVisibility(View.GONE);
            else {
                // Address parts are joined with single spaces, skipping any marker values. For
                // example, "12 Main St", "Suite 3" and "" become "12 Main St Suite 3". If only
                // part 5 is present, the result is " Suite 3" with a leading space.
                String address = "";
                if (cursor.getString(4).equals(nullItem) || cursor.getString(4).equals(emptyItem))
                    address = emptyItem;
                else
                    address = cursor.getString(4);
                if (!cursor.getString(5).equals(nullItem) && !cursor.getString(5).equals(emptyItem))
                    address += " " + cursor.getString(5);
                if (!cursor.getString(6).equals(nullItem) && !cursor.getString(6).equals(emptyItem))
                    address += " " + cursor.getString(6);
                // The address line is hidden only when all three parts are absent.
                if (address.equals(emptyItem))
                    textViewSponsorAddress.setVisibility(View.GONE);
                else
                    textViewSponsorAddress.setText(getString(R.string.sponsor_detail_address,address));
                // The remaining fields follow one rule: a marker value hides the view, and any
                // other value is formatted through its own string resource.
                if (cursor.getString(8).equals(nullItem) || cursor.getString(8).equals(emptyItem))
                    textViewPostalCode.setVisibility(View.GONE);
                else
                    textViewPostalCode.setText(getString(R.string.sponsor_detail_postal_code, cursor.getString(8)));
                if (cursor.getString(7).equals(nullItem) || cursor.getString(7).equals(emptyItem))
                    textViewCountry.setVisibility(View.GONE);
                else
                    textViewCountry.setText(getString(R.string.sponsor_detail_country, cursor.getString(7)));
                if (cursor.getString(11).equals(nullItem) || cursor.getString(11).equals(emptyItem))
                    textViewPhoneNumber.setVisibility(View.GONE);
                else
                    textViewPhoneNumber.setText(getString(R.string.sponsor_detail_phone_number, cursor.getString(11)));
                if (cursor.getString(12).equals(nullItem) || cursor.getString(12).equals(emptyItem))
                    textViewFax.setVisibility(View.GONE);
                else
                    textViewFax.setText(getString(R.string.sponsor_detail_fax, cursor.getString(12)));
                if (cursor.getString(10).equals(nullItem) || cursor.getString(10).equals(emptyItem))
                    textViewEmail.setVisibility(View.GONE);
                else
                    textViewEmail.setText(getString(R.string.sponsor_detail_email, cursor.getString(10)));
                if (cursor.getString(9).equals(nullItem) || cursor.getString(9).equals(emptyItem))
                    textViewWebsite.setVisibility(View.GONE);
                else
                    textViewWebsite.setText(getString(R.string.sponsor_detail_website, cursor.getString(9)));
            }
        }
        // Closed whether or not a row was found.
        cursor.close();
    }

    /**
     * Collects column 2 of every disabled-module row for the selected event into
     * disableSponsorModule. If the event has no such rows, the list stays as it was.
     */
    private void getDisableModule() {
        Cursor disableModuleCur = eventDB.getDisableModuleRowByEventId(selectedEventId);
        if (disableModuleCur.moveToFirst()) {
            do {
                disableSponsorModule.add(disableModuleCur.getString(2));
            } while (disableModuleCur.moveToNext());
        }
        disableModuleCur.close();
    }
}
