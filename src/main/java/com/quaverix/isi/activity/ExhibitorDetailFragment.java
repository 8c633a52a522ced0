/*
 * Shows one exhibitor's detail page inside the event screen. It reads the exhibitor row, booths,
 * attachments, sub-exhibitors, custom fields and sub-industries from local database adapters,
 * fills web views, text views and lists from them, and hides sections whose data is empty.
 * onCreate reads the exhibitor id from the arguments and opens every adapter, which must happen
 * before onCreateView queries them; onDestroy closes them again and unregisters the broadcast
 * receiver. Rating stars, the note field and the favourite icon write to local tables and also
 * call shared submit helpers. The appointment dialog starts a request through HttpRequestService,
 * and ResponseReceiver handles the broadcast reply, re-enabling the dialog when the reply is a
 * failure.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.AnalyticsApplication;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.BoothDBAdapter;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.ExhibitorDBAdapter;
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.RatingNoteDBAdapter;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requires arguments carrying the exhibitor id key read in onCreate. Several views read the static
 * EventDetailActivity.themeColor, where the string "null" means no tint is applied and any other
 * value must be a color string that Color.parseColor accepts.
 */
public class ExhibitorDetailFragment extends Fragment{

	private EventDBAdapter eventDB;
	private ExhibitorDBAdapter exhibitorDB;
	private FavouriteDBAdapter favouriteDB;
	private RatingNoteDBAdapter ratingNoteDB;
	private BoothDBAdapter boothDB;
	/**
	 * The activity's base context, captured in onCreate and used for the database adapters,
	 * toasts, the service start, resource strings and the local broadcast manager.
	 */
	private Context mContext;
	/**
	 * Row key for every exhibitor, rating, note, favourite and booth query. It is set once from
	 * the arguments and never changed.
	 */
	private String selectedExhibitorId;
	/**
	 * Read from shared preferences in onCreate, with an empty string when nothing is stored. It
	 * tags inserted rating, note and favourite rows and scopes the category and disabled-module
	 * queries.
	 */
	private String selectedEventId;
	private ImageLoader imageLoader;
	private TextView textViewMainTitle, textViewDetailCountry, textViewDetailAddress, textViewDetailPostalCode, textViewDetailPhone, textViewDetailFax, textViewDetailEmail,
			textViewProductDesriptionCaption, textViewProductGroupIndexCaption, textViewCountryCurrentOperatingInCaption, textViewCountryOfInterestCaption
			, textViewAreaOfInterestCaption, textViewOtherInformationCaption;
	private ImageView imageViewExhibitorDetailLogo, exhibitorFavouriteIcon,  exhibitorRating1, exhibitorRating2, exhibitorRating3, exhibitorRating4, exhibitorRating5;
	private EditText exhibitorNote;
	private WebView webViewDescription, webViewProductDescription, webViewProductGroupIndex, webViewCountryCurrentOperatingIn, webViewCountryOfInterest, webViewAreaOfInterest, webViewOtherInformation;
	private TextView textViewShowMore,  textViewProductDesriptionShowMore, textViewProductGroupIndexShowMore, textViewCountryCurrentOperatingInShowMore, textViewCountryOfInterestShowMore
			, textViewAreaOfInterestShowMore, textViewOtherInformationShowMore;
	private CardView cardViewDetail, cardViewProductDescription, cardViewProductGroupIndex, cardViewCountryCurrentOperatingIn, cardViewCountryOfInterest, cardViewAreaOfInterest, cardViewOtherInformation, cardViewCoExhibitor;
	private RecyclerView boothRecycleView;
	private RecyclerView recyclerViewAttachment;
	private ImageView imageViewAttachment;
	private CardView cardViewBooth, cardViewAttachment;
	private Tracker mTracker;
	private RecyclerView recyclerViewCoExhibitor;
	/**
	 * Shared by the three layout-manager setters. Each setter replaces it, so after onCreateView
	 * it holds whichever manager was created last, the co-exhibitor list's.
	 */
	private RecyclerView.LayoutManager mLayoutManager;
	EditText appointmentMessage;
	/**
	 * Replaced each time the appointment button opens a dialog, so ResponseReceiver and
	 * setupAlertDialog act on the most recent dialog. onCreate assigns an empty dialog so the
	 * field is not null before the first tap.
	 */
	AlertDialog alertDialog;
	AlertDialog.Builder alertDialogBuilder;
	ResponseReceiver mResponseReceiver;
	/**
	 * Taken from the saved-state bundle under KEY_LAYOUT_MANAGER when one is present, and
	 * otherwise set to linear. Each layout-manager setter also writes the type it applied back
	 * into this field.
	 */
	private LayoutManagerType mCurrentLayoutManagerType;
	/**
	 * Sentinel: while noteValue still equals this marker, losing focus on the note field submits
	 * nothing. Any text change replaces it with the field's text, even an empty string.
	 */
	private String noteValue = "com.quaverix.isEmptyValue";
	private double touchedX = 0, touchedY = 0;
	private static final String KEY_LAYOUT_MANAGER = "layoutManager";
	/**
	 * Column count for the grid layout, used only when the grid type is chosen.
	 */
	private static final int SPAN_COUNT = 2;
	/**
	 * Sent as the attendee id with appointment requests and handed to the co-exhibitor adapter.
	 */
	String selectedAttendeeId ;
	String appointmentDateTime = "null";

	/**
	 * Rebuilt in onCreateView by getSubExhibitor. setupCoExhibitor hides the co-exhibitor card
	 * when this list is empty.
	 */
	private ArrayList<LocalVariable.exhibitorObj> subExhibitorList = new ArrayList<LocalVariable.exhibitorObj>();
	/**
	 * Filled by getDisableModule from column 2 of the event's disabled-module rows. assignData
	 * checks it to decide whether the contact-detail card is shown.
	 */
	private ArrayList<String> disableExhibitorModule = new ArrayList<String>();
	/**
	 * Category id to display name, holding only categories whose visibility column is "1". It is
	 * rebuilt by sortCategoryAndCustomField and supplies the card captions.
	 */
	private HashMap<String, String> categoriesMap = new HashMap<>();
	/**
	 * Category id to that category's custom fields, holding only fields flagged for mobile
	 * display. It is rebuilt by sortCategoryAndCustomField and read by getCustomField.
	 */
	private HashMap<String,ArrayList<LocalVariable.exhibitorCustomFieldObj>> categoryCustomFiledMap = new HashMap<String,ArrayList<LocalVariable.exhibitorCustomFieldObj>>();
	/**
	 * Industry type to its sub-industry types, in the order they appear in the JSON. It is rebuilt
	 * on each call to sortIndustrySubIndustry.
	 */
	private HashMap<String, ArrayList<String>> industrySubIndustryMap = new HashMap<String, ArrayList<String>>();

	/**
	 * Different types of layout managers that RecyclerView can have.
	 */
	private enum LayoutManagerType {
		GRID_LAYOUT_MANAGER,
		LINEAR_LAYOUT_MANAGER
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getBaseContext();
		imageLoader=new ImageLoader(mContext.getApplicationContext());
		setHasOptionsMenu(true);
		mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
		
		Bundle bundle = this.getArguments();
		selectedExhibitorId = bundle.getString("com.quaverix.event.selectedExhibitorId");
		selectedAttendeeId = bundle.getString("attendee_id");
		appointmentDateTime = bundle.getString("exhibitorAppointmentDateTime");
		// The same string resource serves as both the preferences file name and the key inside it.
		selectedEventId = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE).getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
		openDB();

		// Star taps are told apart by view tag, not by id. Tapping the third star, for example,
		// gives tag "exhibitor_rate_star_3": ratingValue becomes "3", stars one to three are
		// filled, "3" is submitted through Utils.SubmitRatings, and it is saved to the local
		// rating table. A tag outside the five cases leaves ratingValue at "0" and the stars
		// unchanged, yet that "0" is still submitted and stored.
		ratingListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String ratingValue = "0";
				String buttonTag = view.getTag().toString();
				switch (buttonTag){
					case "exhibitor_rate_star_1":
						ratingValue = "1";
						setupRating("1");
						break;
					case "exhibitor_rate_star_2":
						ratingValue = "2";
						setupRating("2");
						break;
					case "exhibitor_rate_star_3":
						ratingValue = "3";
						setupRating("3");
						break;
					case "exhibitor_rate_star_4":
						ratingValue = "4";
						setupRating("4");
						break;
					case "exhibitor_rate_star_5":
						ratingValue = "5";
						setupRating("5");
						break;
				}
				Utils.SubmitRatings(mContext, "exhibitor", selectedExhibitorId, EventDetailActivity.selectedEventAttendeeId, "rating_rate",
						ratingValue);

				// Update-or-insert: when the exhibitor already has a rating row, the first one is
				// updated by its row id; otherwise a new row is inserted.
				Cursor row = ratingNoteDB.getExhibitorRatingRowByExhibitorId(selectedExhibitorId);
				if (row.moveToFirst()){
					ratingNoteDB.updateExhibitorRatingRow(row.getLong(RatingNoteDBAdapter.COL_ROWID), selectedExhibitorId, ratingValue, selectedEventId);
				}
				else{
					ratingNoteDB.insertExhibitorRatingRow(selectedExhibitorId, ratingValue, selectedEventId);
				}
				row.close();
			}
		};

		// Listens for the appointment reply on the local broadcast manager. It is registered here
		// and unregistered in onDestroy, so the receiver lives as long as the fragment, not as
		// long as its view.
		IntentFilter intentFilter = new IntentFilter("com.quaverix.itbasia.SUBMIT_EXHIBITOR_APPOINTMENT");
		mResponseReceiver = new ResponseReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
				intentFilter);
		alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialog = alertDialogBuilder.create();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.exhibitor_detail_fragment_ori, container, false);
		
		imageViewExhibitorDetailLogo = (ImageView) rootView.findViewById(R.id.exhibitor_detail_logo);

		textViewMainTitle = (TextView) rootView.findViewById(R.id.exh_main_title_tv);
		rootView.findViewById(R.id.exhibitor_detail_appointment_button).setOnClickListener(appointmentListener);

		webViewDescription = (WebView) rootView.findViewById(R.id.exh_description_webview);

		cardViewDetail = (CardView) rootView.findViewById(R.id.exh_detail_info_cv);
		textViewDetailCountry = (TextView) rootView.findViewById(R.id.exh_detail_country_tv);
		textViewDetailAddress = (TextView) rootView.findViewById(R.id.exh_detail_address_tv);
		textViewDetailPostalCode = (TextView) rootView.findViewById(R.id.exh_detail_postal_code_tv);
		textViewDetailPhone = (TextView) rootView.findViewById(R.id.exh_detail_phone_tv);
		textViewDetailFax = (TextView) rootView.findViewById(R.id.exh_detail_fax_tv);
		textViewDetailEmail = (TextView) rootView.findViewById(R.id.exh_detail_email_tv);

		// Tints the phone, fax and email link colors only when a theme color is set.
		if (!EventDetailActivity.themeColor.equals("null")) {
			textViewDetailPhone.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
			textViewDetailFax.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
			textViewDetailEmail.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
		}

		webViewProductDescription = (WebView) rootView.findViewById(R.id.exh_product_description_webview);
		cardViewProductDescription = (CardView) rootView.findViewById(R.id.exh_product_description_cv);
		textViewProductDesriptionShowMore = (TextView) rootView.findViewById(R.id.exhibitor_product_description_show_more_text_view);
		// Toggles the web view between the collapsed 200 px height that assignData sets and
		// WRAP_CONTENT. The first tap turns 200 into WRAP_CONTENT and changes the label to
		// show-less; the second tap restores 200. Any height other than exactly 200 counts as
		// expanded.
		textViewProductDesriptionShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup.LayoutParams webViewParams = webViewProductDescription.getLayoutParams();
				if (webViewParams.height == 200) {
					webViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					textViewProductDesriptionShowMore.setText(mContext.getString(R.string.show_less));
				} else {
					webViewParams.height = 200;
					textViewProductDesriptionShowMore.setText(mContext.getString(R.string.show_more));
				}
				webViewProductDescription.setLayoutParams(webViewParams);
			}
		});
		textViewProductDesriptionCaption = (TextView) rootView.findViewById(R.id.exh_product_description_caption);

		webViewProductGroupIndex = (WebView) rootView.findViewById(R.id.exh_product_group_index_webview);
		cardViewProductGroupIndex = (CardView) rootView.findViewById(R.id.exh_product_group_index_cv);
		textViewProductGroupIndexShowMore = (TextView) rootView.findViewById(R.id.exhibitor_product_group_index_show_more_text_view);
		// Same 200 px to WRAP_CONTENT toggle as the product-description section, applied to the
		// product group index web view.
		textViewProductGroupIndexShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup.LayoutParams webViewParams = webViewProductGroupIndex.getLayoutParams();
				if (webViewParams.height == 200) {
					webViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					textViewProductGroupIndexShowMore.setText(mContext.getString(R.string.show_less));
				} else {
					webViewParams.height = 200;
					textViewProductGroupIndexShowMore.setText(mContext.getString(R.string.show_more));
				}
				webViewProductGroupIndex.setLayoutParams(webViewParams);
			}
		});
		textViewProductGroupIndexCaption = (TextView) rootView.findViewById(R.id.exh_product_group_index_caption);

		webViewCountryCurrentOperatingIn = (WebView) rootView.findViewById(R.id.exh_country_current_operating_webview);
		cardViewCountryCurrentOperatingIn = (CardView) rootView.findViewById(R.id.exh_country_current_operating_cv);
		textViewCountryCurrentOperatingInShowMore = (TextView) rootView.findViewById(R.id.exhibitor_country_current_operating_show_more_text_view);
		// Same 200 px to WRAP_CONTENT toggle, applied to the country-operating-in web view.
		textViewCountryCurrentOperatingInShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup.LayoutParams webViewParams = webViewCountryCurrentOperatingIn.getLayoutParams();
				if (webViewParams.height == 200) {
					webViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					textViewCountryCurrentOperatingInShowMore.setText(mContext.getString(R.string.show_less));
				} else {
					webViewParams.height = 200;
					textViewCountryCurrentOperatingInShowMore.setText(mContext.getString(R.string.show_more));
				}
				webViewCountryCurrentOperatingIn.setLayoutParams(webViewParams);
			}
		});
		textViewCountryCurrentOperatingInCaption = (TextView) rootView.findViewById(R.id.exh_country_current_operating_caption);



		webViewCountryOfInterest = (WebView) rootView.findViewById(R.id.exh_country_of_interest_webview);
		cardViewCountryOfInterest = (CardView) rootView.findViewById(R.id.exh_country_of_interest_cv);
		textViewCountryOfInterestShowMore = (TextView) rootView.findViewById(R.id.exhibitor_country_of_interest_show_more_text_view);
		// Same 200 px to WRAP_CONTENT toggle, applied to the country-of-interest web view.
		textViewCountryOfInterestShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup.LayoutParams webViewParams = webViewCountryOfInterest.getLayoutParams();
				if (webViewParams.height == 200) {
					webViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					textViewCountryOfInterestShowMore.setText(mContext.getString(R.string.show_less));
				} else {
					webViewParams.height = 200;
					textViewCountryOfInterestShowMore.setText(mContext.getString(R.string.show_more));
				}
				webViewCountryOfInterest.setLayoutParams(webViewParams);
			}
		});
		textViewCountryOfInterestCaption = (TextView) rootView.findViewById(R.id.exh_country_of_interest_caption);



		webViewAreaOfInterest = (WebView) rootView.findViewById(R.id.exh_area_of_interest_webview);
		cardViewAreaOfInterest = (CardView) rootView.findViewById(R.id.exh_area_of_interest_cv);
		textViewAreaOfInterestShowMore = (TextView) rootView.findViewById(R.id.exhibitor_area_of_interest_show_more_text_view);
		// Same 200 px to WRAP_CONTENT toggle, applied to the area-of-interest web view.
		textViewAreaOfInterestShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup.LayoutParams webViewParams = webViewAreaOfInterest.getLayoutParams();
				if (webViewParams.height == 200) {
					webViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					textViewAreaOfInterestShowMore.setText(mContext.getString(R.string.show_less));
				} else {
					webViewParams.height = 200;
					textViewAreaOfInterestShowMore.setText(mContext.getString(R.string.show_more));
				}
				webViewAreaOfInterest.setLayoutParams(webViewParams);
			}
		});
		textViewAreaOfInterestCaption = (TextView) rootView.findViewById(R.id.exh_area_of_interest_caption);

		webViewOtherInformation = (WebView) rootView.findViewById(R.id.exh_other_custom_field_webview);
		cardViewOtherInformation = (CardView) rootView.findViewById(R.id.exh_other_custom_field_cv);
		textViewOtherInformationShowMore = (TextView) rootView.findViewById(R.id.exhibitor_other_custom_field_show_more_text_view);
		// Same 200 px to WRAP_CONTENT toggle, applied to the other-information web view.
		textViewOtherInformationShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup.LayoutParams webViewParams = webViewOtherInformation.getLayoutParams();
				if (webViewParams.height == 200) {
					webViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					textViewOtherInformationShowMore.setText(mContext.getString(R.string.show_less));
				} else {
					webViewParams.height = 200;
					textViewOtherInformationShowMore.setText(mContext.getString(R.string.show_more));
				}
				webViewOtherInformation.setLayoutParams(webViewParams);
			}
		});
		textViewOtherInformationCaption = (TextView) rootView.findViewById(R.id.exh_other_custom_field_caption);

		// Loads the disabled-module list first, because assignData reads it to decide whether the
		// contact card is visible.
		getDisableModule();
		assignData();

		exhibitorRating1 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_1);
		exhibitorRating1.setOnClickListener(ratingListener);

		exhibitorRating2 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_2);
		exhibitorRating2.setOnClickListener(ratingListener);

		exhibitorRating3 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_3);
		exhibitorRating3.setOnClickListener(ratingListener);

		exhibitorRating4 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_4);
		exhibitorRating4.setOnClickListener(ratingListener);

		exhibitorRating5 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_5);
		exhibitorRating5.setOnClickListener(ratingListener);

		// Draws the stored rating. This must follow the binding of all five star views, because
		// setupRating(String) sets an image or tint on each of them.
		setupRating();

		exhibitorNote = (EditText) rootView.findViewById(R.id.exhibitor_note_edit_text);
		// The note is saved only when the field loses focus. The handler hides the keyboard and
		// does nothing further while noteValue is still the sentinel. Otherwise it submits the
		// text as "note_string". Non-empty text updates or inserts the local note row. Empty text
		// deletes the existing row, so clearing the field removes the note locally while the empty
		// string is still submitted.
		exhibitorNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					LocalUtil.hideKeyboard(view, mContext);
					if (!noteValue.equals("com.quaverix.isEmptyValue")) {
						Utils.SubmitRatings(mContext, "exhibitor", selectedExhibitorId, EventDetailActivity.selectedEventAttendeeId, "note_string",
								noteValue);

						if (!noteValue.isEmpty()) {
							Cursor row = ratingNoteDB
									.getExhibitorNoteRowByExhibitorId(selectedExhibitorId);
							if (row.moveToFirst()) {
								ratingNoteDB.updateExhibitorNoteRow(row.getLong(RatingNoteDBAdapter.COL_ROWID), selectedExhibitorId, noteValue
										, selectedEventId);
							} else {
								ratingNoteDB.insertExhibitorNoteRow(selectedExhibitorId, noteValue, selectedEventId);
							}
							row.close();
						} else {
							Cursor row = ratingNoteDB
									.getExhibitorNoteRowByExhibitorId(selectedExhibitorId);
							if (row.moveToFirst()) {
								ratingNoteDB.deleteExhibitorNoteRow(row.getLong(RatingNoteDBAdapter.COL_ROWID));
							}

							row.close();
						}
					}
				}
			}
		});
		// Keeps noteValue in step with every edit, so the focus-loss handler always sends the
		// latest text.
		exhibitorNote.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Replacing the sentinel here is what arms the focus-loss save.
				noteValue = charSequence.toString();
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		// Runs after the watcher is attached, so the setText inside setupNote also passes through
		// onTextChanged. When a stored note exists, noteValue leaves the sentinel, and a later
		// focus loss resubmits the note even if it was not edited.
		setupNote();

		cardViewBooth = (CardView) rootView.findViewById(R.id.booth_cv);
		boothRecycleView = (RecyclerView) rootView.findViewById(R.id.exhibitor_detail_booth_rv);
		mLayoutManager = new LinearLayoutManager(getActivity());

		// On recreation, the saved layout type is read back from savedInstanceState; a missing
		// bundle or key leaves the field as it was.
		if (savedInstanceState != null) {
			// Restore saved layout manager type.
			mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
					.getSerializable(KEY_LAYOUT_MANAGER);
		}

		// Falls back to the linear layout when nothing was restored.
		if ( mCurrentLayoutManagerType == null) {
			mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		}

		// Keeps the booth list's scroll position while swapping the manager; on the first call no
		// manager is set yet, so the position is 0.
		setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
		setupBooth();

		exhibitorFavouriteIcon = (ImageView) rootView.findViewById(R.id.exhibitor_detail_favourite_icon);
		// Returning true consumes the long press, so the toast appears without the favourite
		// toggle also running.
		exhibitorFavouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Toast.makeText(mContext, getString(R.string.long_click_favourite), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		// Toggles the favourite based on whether any row exists for this exhibitor. With zero rows
		// it fills the icon, inserts a row, shows a toast and submits "add". Otherwise it empties
		// the icon, deletes every row for the exhibitor and submits "remove". The icon changes
		// before the database write.
		exhibitorFavouriteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cursor rows = favouriteDB.getExhibitorFavRowByExhibitorId(selectedExhibitorId);
				if (rows.getCount() == 0) {
					exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_added);
					favouriteDB.insertExhibitorFavRow(selectedExhibitorId, selectedEventId);
					Toast.makeText(mContext, getResources().getString(R.string.added_to_fav),
							Toast.LENGTH_SHORT).show();
					AgendaDetailFragment.submitFavoriteInfo("add", "exhibitor", selectedExhibitorId,
							EventDetailActivity.selectedEventAttendeeId, mContext);
				} else {
					exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_removed);
					favouriteDB.deleteExhibitorFavRowByExhibitorId(selectedExhibitorId);
					Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav),
							Toast.LENGTH_SHORT).show();
					AgendaDetailFragment.submitFavoriteInfo("remove", "exhibitor", selectedExhibitorId,
							EventDetailActivity.selectedEventAttendeeId, mContext);
				}
				rows.close();
			}
		});
		setupFavourite();

		final ImageView surveyIcon = (ImageView) rootView.findViewById(R.id.exhibitor_detail_survey_icon);
		if(!EventDetailActivity.themeColor.equals("null"))
            surveyIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));

		// Unlike the favourite icon, this returns false, so the long press is not marked as
		// consumed.
		surveyIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Toast.makeText(mContext, getString(R.string.long_click_survey), Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		// Opens the survey for this exhibitor, passing the exhibitor id as the type id and
		// "exhibitor" as the action type. The transaction replaces the shared container and joins
		// the back stack, so Back returns to this page.
		surveyIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Fragment newFragment = new SurveyFragment();

				Bundle bundleSend = new Bundle();
				bundleSend.putString("com.quaverix.event.selectedEventId", selectedEventId);

				bundleSend.putString("com.quaverix.event.selectedTypeId", selectedExhibitorId);
				bundleSend.putString("action_type", "exhibitor");

				newFragment.setArguments(bundleSend);

				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.event_detail_fragment_container, newFragment)
						.addToBackStack(null)
						.commit();
			}
		});

		cardViewAttachment = (CardView)rootView.findViewById(R.id.exhibitor_detail_attachment_card_view);
		recyclerViewAttachment = (RecyclerView) rootView.findViewById(R.id.exhibitor_detail_attachment_recycleview);
		mLayoutManager = new LinearLayoutManager(getActivity());

		// Repeats the restore step for the attachment list, so it uses the same layout type as the
		// booth list.
		if (savedInstanceState != null) {
			// Restore saved layout manager type.
			mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
					.getSerializable(KEY_LAYOUT_MANAGER);
		}
		if ( mCurrentLayoutManagerType == null) {
			mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		}
		// The attachment list must have its layout manager before setupAttachment sets its adapter
		// and height.
		setAttachmentRecyclerViewLayoutManager(mCurrentLayoutManagerType);
		setupAttachment();
		setupUI();
		// Collects the twelve section header icons so that Utils.SetupStaticImageColor can apply
		// the theme color to them together.
		ArrayList<ImageView> utilsTheamList = new ArrayList<ImageView>();
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_description_image));
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_exhibitor_detail_image));
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_rating_image));
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_booth_image));
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_attachment_image));
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_product_description_image));
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_co_exhibitor_image));
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_product_group_index_image));
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_country_current_operating_image));
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_country_of_interest_image));
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_area_of_interest_image));
		utilsTheamList.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_other_custom_field_image));

        Utils.SetupStaticImageColor(utilsTheamList, EventDetailActivity.themeColor, mContext);


		textViewShowMore = (TextView) rootView.findViewById(R.id.exhibitor_company_profile_sohw_more_text_view);
		// Same 200 px to WRAP_CONTENT toggle for the company description. assignData collapses
		// this view to 200 only when the description is non-empty; otherwise the view is hidden.
		textViewShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup.LayoutParams webViewParams = webViewDescription.getLayoutParams();
				if(webViewParams.height == 200){
					webViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					textViewShowMore.setText(mContext.getString(R.string.show_less));
				} else {
					webViewParams.height = 200;
					textViewShowMore.setText(mContext.getString(R.string.show_more));
				}
				webViewDescription.setLayoutParams(webViewParams);
			}
		});


		// The sub-exhibitor list is built before the card and list are bound; setupCoExhibitor
		// needs both the list and the bound views.
		subExhibitorList = getSubExhibitor(selectedExhibitorId);
		cardViewCoExhibitor = (CardView) rootView.findViewById(R.id.exhibitor_detail_co_exhibitor_cv);
		recyclerViewCoExhibitor = (RecyclerView) rootView.findViewById(R.id.exhibitor_detail_co_exhibitor_rv);

		if (savedInstanceState != null) {
			// Restore saved layout manager type.
			mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
					.getSerializable(KEY_LAYOUT_MANAGER);
		}
		if ( mCurrentLayoutManagerType == null) {
			mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		}
		// The co-exhibitor list receives its layout manager before setupCoExhibitor attaches the
		// adapter.
		setCoExhibitorRecyclerViewLayoutManager(mCurrentLayoutManagerType);
		setupCoExhibitor();

		return rootView;
	}

	/**
	 * Walks the sub-exhibitor link rows for mainExhibitorId. For each one it looks up the full
	 * exhibitor row to get the company name, which stays "null" when no row is found. The
	 * remaining constructor fields are filled with "null" and the last with "0". Each inner cursor
	 * is closed before the next iteration. No link rows gives an empty list.
	 */
	private ArrayList<LocalVariable.exhibitorObj> getSubExhibitor (String mainExhibitorId){
		ArrayList<LocalVariable.exhibitorObj> subExhibitorList = new ArrayList<LocalVariable.exhibitorObj>();

		Cursor subExhibitorRows = exhibitorDB.getSubExhibitorByMainExhibitorId(mainExhibitorId);
		if (subExhibitorRows.moveToFirst()){
			do {
				String name = "null";
				String subExhibitorId = subExhibitorRows.getString(ExhibitorDBAdapter.COL_SUB_EXHIBITOR_SUB_EXHIBITOR_ID);
				Cursor subExhibitorRowFull = exhibitorDB.getExhibitorRowByExhibitorId(subExhibitorId);

				if (subExhibitorRowFull.moveToFirst()){
					name = subExhibitorRowFull.getString(ExhibitorDBAdapter.COL_COMPANY_NAME);
				}
				subExhibitorRowFull.close();
				subExhibitorList.add(new LocalVariable.exhibitorObj(name, "null", subExhibitorId, "null",
						"null", "null", "null", "null",
						"0"));

			} while (subExhibitorRows.moveToNext());
		}
		subExhibitorRows.close();
		return subExhibitorList;
	}

	// Sets the attachment list's layout manager, keeping the current scroll position
	private void setAttachmentRecyclerViewLayoutManager (LayoutManagerType layoutManagerType) {
		// When no manager is set yet, the position stays 0.
		int scrollPosition = 0;
		if (recyclerViewAttachment.getLayoutManager() != null){
			// The cast to LinearLayoutManager also covers GridLayoutManager, which extends it, so
			// both types created below pass.
			scrollPosition = ((LinearLayoutManager) recyclerViewAttachment.getLayoutManager())
					.findFirstCompletelyVisibleItemPosition();
		}

		// Writes the shared mLayoutManager and mCurrentLayoutManagerType, so the setter that runs
		// last decides both fields.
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

		// The manager is attached first, then the saved position is restored on it.
		recyclerViewAttachment.setLayoutManager(mLayoutManager);
		recyclerViewAttachment.scrollToPosition(scrollPosition);
	}

	// Layout manager for co exhibitor
	private void setCoExhibitorRecyclerViewLayoutManager (LayoutManagerType layoutManagerType) {
		// Same scroll-keeping manager swap as the attachment list, applied to the co-exhibitor
		// list.
		int scrollPosition = 0;
		if (recyclerViewCoExhibitor.getLayoutManager() != null){
			scrollPosition = ((LinearLayoutManager) recyclerViewCoExhibitor.getLayoutManager())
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

		recyclerViewCoExhibitor.setLayoutManager(mLayoutManager);
		recyclerViewCoExhibitor.scrollToPosition(scrollPosition);
	}

	/**
	 * Fills the attachment list from the exhibitor's attachments JSON column. The string "null" or
	 * a JSON parse failure hides the whole card. Each array element needs the keys id, filename,
	 * filetype and path_of_file; a missing key throws and hides the card even if earlier items
	 * parsed.
	 */
	private void setupAttachment (){
		ArrayList<LocalVariable.attachmentObj> attachmentList = new ArrayList<>();

		Cursor exhibitorRow = exhibitorDB.getExhibitorRowByExhibitorId(selectedExhibitorId);

		String exhibitorAttachmentFileJson = exhibitorRow.getString(ExhibitorDBAdapter.COL_ATTACHMENTS);
		exhibitorRow.close();
		// "null" is the stored marker for no attachments.
		if (!exhibitorAttachmentFileJson.equals("null")){
			JSONArray jArrayNew = null;
			try {
				jArrayNew = new JSONArray(exhibitorAttachmentFileJson);
				for (int i = 0; i < jArrayNew.length(); i++) {
					attachmentList.add(new LocalVariable.attachmentObj(jArrayNew.getJSONObject(i).getString("id"),
							jArrayNew.getJSONObject(i).getString("filename"),
							jArrayNew.getJSONObject(i).getString("filetype"),
							jArrayNew.getJSONObject(i).getString("path_of_file")));
				}

			AttachmentAdapter attachmentAdapter = new AttachmentAdapter(attachmentList, "exhibitor");
			// Measures the display to pick a fixed pixel height per attachment row.
			Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			int screenHeight = point.y;
			// The list height is the attachment count times 75, 120 or 150 px, chosen by screen
			// height: up to 1024, up to 1280, or taller. For example, 2 attachments on a 1920
			// px-high display give 2 × 150 = 300 px. An empty array leaves the height at 1 px with
			// the card still shown.
			int attachmentHeight = 1;
			if (attachmentList.size() > 0) {
				if (screenHeight <= 1024) {
					attachmentHeight = attachmentList.size() * 75;
				} else if (screenHeight <= 1280) {
					attachmentHeight = attachmentList.size() * 120;
				} else {
					attachmentHeight = attachmentList.size() * 150;
				}
			}
			recyclerViewAttachment.getLayoutParams().height = attachmentHeight;
			recyclerViewAttachment.setAdapter(attachmentAdapter);
			} catch (JSONException e) {
				cardViewAttachment.setVisibility(View.GONE);
			}
		} else {
			cardViewAttachment.setVisibility(View.GONE);
		}

	}
	/**
	 * An empty sub-exhibitor list hides the card. Otherwise the adapter is set, and both the list
	 * and the card switch to WRAP_CONTENT so the card grows with its rows.
	 */
	private void setupCoExhibitor(){
		if (subExhibitorList.size() == 0){
			cardViewCoExhibitor.setVisibility(View.GONE);
		} else{
			ExhibitorCoExhibitorAdapter exhibitorCoExhibitorAdapter = new ExhibitorCoExhibitorAdapter(subExhibitorList, selectedEventId,
					getActivity(), selectedAttendeeId);
			recyclerViewCoExhibitor.setAdapter(exhibitorCoExhibitorAdapter);
			ViewGroup.LayoutParams cardVPParams = recyclerViewCoExhibitor.getLayoutParams();
			cardVPParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			recyclerViewCoExhibitor.setLayoutParams(cardVPParams);

			ViewGroup.LayoutParams cardVParams = cardViewCoExhibitor.getLayoutParams();
			cardVParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			cardViewCoExhibitor.setLayoutParams(cardVParams);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName("BoothDetailFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		closeDB();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
	}
	
	@Override	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_detail_page, menu);
	}

	/**
	 * Set RecyclerView's LayoutManager to the one given.
	 *
	 * @param layoutManagerType Type of layout manager to switch to.
	 */
	private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
		// On the first call there is no manager yet, so scrolling restores position 0.
		int scrollPosition = 0;

		// If a layout manager has already been set, get current scroll position.
		if (boothRecycleView.getLayoutManager() != null) {
			scrollPosition = ((LinearLayoutManager) boothRecycleView.getLayoutManager())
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

		// Attaches the new manager and then restores the position read from the old one.
		boothRecycleView.setLayoutManager(mLayoutManager);
		boothRecycleView.scrollToPosition(scrollPosition);
	}
	
	/**
	 * Opens the five adapters that the rest of the class queries; closeDB closes the same five.
	 * Any failure while creating or opening the booth adapter is caught and only logged.
	 */
	private void openDB(){
		eventDB = new EventDBAdapter(mContext);
		eventDB.open();	
		exhibitorDB = new ExhibitorDBAdapter(mContext);
		exhibitorDB.open();
		favouriteDB = new FavouriteDBAdapter(mContext);
		favouriteDB.open();
		ratingNoteDB = new RatingNoteDBAdapter(mContext);
		ratingNoteDB.open();
		try {
			boothDB = new BoothDBAdapter(mContext);
			boothDB.open();
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Closes the five adapters opened in openDB, in the same order.
	 */
	private void closeDB(){
		eventDB.close();
		exhibitorDB.close();
		favouriteDB.close();
		ratingNoteDB.close();
		boothDB.close();
	}
	
	/**
	 * Fills the header, the description and the section cards from one exhibitor row. The
	 * description "null" or "" hides only its web view; otherwise the HTML is loaded and collapsed
	 * to 200 px. The product group index is built from the sub-industries JSON, and the
	 * custom-field cards come from category groups. The cursor stays open until every column has
	 * been read.
	 */
	private void assignData(){
		Cursor exhibitorRow = exhibitorDB.getExhibitorRowByExhibitorId(selectedExhibitorId);
		textViewMainTitle.setText(Html.fromHtml(exhibitorRow.getString(ExhibitorDBAdapter.COL_COMPANY_NAME)));

		if (exhibitorRow.getString(ExhibitorDBAdapter.COL_DESCRIPTION).equals("null") || exhibitorRow.getString(ExhibitorDBAdapter.COL_DESCRIPTION).equals("")) {
			webViewDescription.setVisibility(View.GONE);
		} else
		{
			Utils.loadHtml(webViewDescription, exhibitorRow.getString(ExhibitorDBAdapter.COL_DESCRIPTION));
			ViewGroup.LayoutParams webViewParams = webViewDescription.getLayoutParams();
			webViewParams.height = 200;
			webViewDescription.setLayoutParams(webViewParams);
		}
		// Rebuilds industrySubIndustryMap from the sub-industries column;
		// convertSubIndustryFrmpMapToString then turns it into HTML.
		sortIndustrySubIndustry(exhibitorRow.getString(ExhibitorDBAdapter.COL_SUB_INDUSTRIES));
		String theReturnString = convertSubIndustryFrmpMapToString();
		// An empty string means no industries were parsed, so the card is hidden.
		if (theReturnString.length() > 0){
			cardViewProductGroupIndex.setVisibility(View.VISIBLE);
			Utils.loadHtml(webViewProductGroupIndex, theReturnString);
			ViewGroup.LayoutParams webViewParams = webViewProductGroupIndex.getLayoutParams();
			webViewParams.height = 200;
			webViewProductGroupIndex.setLayoutParams(webViewParams);
			if (categoriesMap.containsKey("2")){
				textViewProductGroupIndexCaption.setText(categoriesMap.get("2"));
			}
		} else {
			cardViewProductGroupIndex.setVisibility(View.GONE);
		}

		// Custom field
		sortCategoryAndCustomField(exhibitorRow.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS));
		// Product Description
		if  (exhibitorRow.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS).equals("null") || exhibitorRow.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS).equals("")){
			cardViewProductDescription.setVisibility(View.GONE);
		}
		else {
			// Loads the fields grouped under category "1", sorted by their ordering. The card is
			// hidden when that group has no fields; the caption is replaced only when category "1"
			// is visible.
			theReturnString = getCustomField("1");
			if (theReturnString.length() > 0){
				Utils.loadHtml(webViewProductDescription, theReturnString);
				ViewGroup.LayoutParams webViewParams = webViewProductDescription.getLayoutParams();
				webViewParams.height = 200;
				webViewProductDescription.setLayoutParams(webViewParams);
				if (categoriesMap.containsKey("1")){
					textViewProductDesriptionCaption.setText(categoriesMap.get("1"));
				}
			} else {
				cardViewProductDescription.setVisibility(View.GONE);
			}
		}
		//Country Operating In
		if  (exhibitorRow.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS).equals("null") || exhibitorRow.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS).equals("")){
			cardViewCountryCurrentOperatingIn.setVisibility(View.GONE);
		}
		else {
			// Same pattern as the product description, using category "3" for the
			// country-operating-in card and its caption.
			theReturnString = getCustomField("3");
			if (theReturnString.length() > 0){
				Utils.loadHtml(webViewCountryCurrentOperatingIn, theReturnString);
				ViewGroup.LayoutParams webViewParams = webViewCountryCurrentOperatingIn.getLayoutParams();
				webViewParams.height = 200;
				webViewCountryCurrentOperatingIn.setLayoutParams(webViewParams);
				if (categoriesMap.containsKey("3")){
					textViewCountryCurrentOperatingInCaption.setText(categoriesMap.get("3"));
				}
			} else {
				cardViewCountryCurrentOperatingIn.setVisibility(View.GONE);
			}
		}

		//Country Of interest
		if  (exhibitorRow.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS).equals("null") || exhibitorRow.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS).equals("")){
			cardViewCountryOfInterest.setVisibility(View.GONE);
		}
		else {
			// Same pattern, using category "4" for the country-of-interest card and its caption.
			theReturnString = getCustomField("4");
			if (theReturnString.length() > 0){
				Utils.loadHtml(webViewCountryOfInterest, theReturnString);
				ViewGroup.LayoutParams webViewParams = webViewCountryOfInterest.getLayoutParams();
				webViewParams.height = 200;
				webViewCountryOfInterest.setLayoutParams(webViewParams);
				if (categoriesMap.containsKey("4")){
					textViewCountryOfInterestCaption.setText(categoriesMap.get("4"));
				}
			} else {
				cardViewCountryOfInterest.setVisibility(View.GONE);
			}
		}

		//Area of interest
		if  (exhibitorRow.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS).equals("null") || exhibitorRow.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS).equals("")){
			cardViewAreaOfInterest.setVisibility(View.GONE);
		}
		else {
			// Same pattern, using category "5" for the area-of-interest card and its caption.
			theReturnString = getCustomField("5");
			if (theReturnString.length() > 0){
				Utils.loadHtml(webViewAreaOfInterest, theReturnString);
				ViewGroup.LayoutParams webViewParams = webViewAreaOfInterest.getLayoutParams();
				webViewParams.height = 200;
				webViewAreaOfInterest.setLayoutParams(webViewParams);
				if (categoriesMap.containsKey("5")){
					textViewAreaOfInterestCaption.setText(categoriesMap.get("5"));
				}
			} else {
				cardViewAreaOfInterest.setVisibility(View.GONE);
			}
		}

		//Other information
		if  (exhibitorRow.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS).equals("null") || exhibitorRow.getString(ExhibitorDBAdapter.COL_CUSTOM_FIELDS).equals("")){
			cardViewOtherInformation.setVisibility(View.GONE);
		}
		else {
			// Fields whose category id reads as the string "null" are grouped under that key and
			// land on this card. This card keeps the caption from its layout.
			theReturnString = getCustomField("null");
			if (theReturnString.length() > 0){
				Utils.loadHtml(webViewOtherInformation, theReturnString);
				ViewGroup.LayoutParams webViewParams = webViewOtherInformation.getLayoutParams();
				webViewParams.height = 200;
				webViewOtherInformation.setLayoutParams(webViewParams);
			} else {
				cardViewOtherInformation.setVisibility(View.GONE);
			}

		}


		// When the disabled list contains "64", the whole contact card is hidden. Otherwise each
		// contact line is hidden when its column is "null" or empty, and shown through its
		// formatted string resource when it has a value.
		if (disableExhibitorModule.contains("64")) {
			cardViewDetail.setVisibility(View.GONE);
		} else {
			if (!exhibitorRow.getString(ExhibitorDBAdapter.COL_COUNTRY).equals("null") && !exhibitorRow.getString(ExhibitorDBAdapter.COL_COUNTRY).equals("")) {
				textViewDetailCountry.setText(getResources().getString(R.string.exhibitor_detail_country,
						exhibitorRow.getString(ExhibitorDBAdapter.COL_COUNTRY)));
			} else {
				textViewDetailCountry.setVisibility(View.GONE);
			}

			if (!exhibitorRow.getString(ExhibitorDBAdapter.COL_ADDRESS).equals("null") && !exhibitorRow.getString(ExhibitorDBAdapter.COL_ADDRESS).equals("")) {
				textViewDetailAddress.setText(getResources().getString(R.string.exhibitor_detail_address,
						exhibitorRow.getString(ExhibitorDBAdapter.COL_ADDRESS)));
			} else {
				textViewDetailAddress.setVisibility(View.GONE);
			}

			if (!exhibitorRow.getString(ExhibitorDBAdapter.COL_POSTAL_CODE).equals("null") && !exhibitorRow.getString(ExhibitorDBAdapter.COL_POSTAL_CODE).equals("")) {
				textViewDetailPostalCode.setText(getResources().getString(R.string.exhibitor_detail_postal_code,
						exhibitorRow.getString(ExhibitorDBAdapter.COL_POSTAL_CODE)));
			} else {
				textViewDetailPostalCode.setVisibility(View.GONE);
			}

			if (!exhibitorRow.getString(ExhibitorDBAdapter.COL_PHONE_NUMBER).equals("null") && !exhibitorRow.getString(ExhibitorDBAdapter.COL_PHONE_NUMBER).equals("")) {
				textViewDetailPhone.setText(getResources().getString(R.string.exhibitor_detail_phone_number,
						exhibitorRow.getString(ExhibitorDBAdapter.COL_PHONE_NUMBER)));
			} else {
				textViewDetailPhone.setVisibility(View.GONE);
			}

			if (!exhibitorRow.getString(ExhibitorDBAdapter.COL_FAX).equals("null") && !exhibitorRow.getString(ExhibitorDBAdapter.COL_FAX).equals("")) {
				textViewDetailFax.setText(getResources().getString(R.string.exhibitor_detail_fax,
						exhibitorRow.getString(ExhibitorDBAdapter.COL_FAX)));
			} else {
				textViewDetailFax.setVisibility(View.GONE);
			}

			if (!exhibitorRow.getString(ExhibitorDBAdapter.COL_EMAIL).equals("null") && !exhibitorRow.getString(ExhibitorDBAdapter.COL_EMAIL).equals("")) {
				textViewDetailEmail.setText(getResources().getString(R.string.exhibitor_detail_email,
						exhibitorRow.getString(ExhibitorDBAdapter.COL_EMAIL)));
			} else {
				textViewDetailEmail.setVisibility(View.GONE);
			}
		}

		// Loads the exhibitor logo into the header image through ImageLoader, using the value from
		// the logo column.
		imageLoader.DisplayImage(exhibitorRow.getString(ExhibitorDBAdapter.COL_LOGO),
				imageViewExhibitorDetailLogo, 100, mContext);

		exhibitorRow.close();
	}

	/**
	 * Builds a fresh dialog on every tap, with the logo and the company description hidden.
	 * Because it is not cancelable, Back and outside touches do not close it; only Cancel or a
	 * successful reply does.
	 */
	View.OnClickListener appointmentListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
			View mView = layoutInflaterAndroid.inflate(R.layout.popup_social_matching_create_appoiment_layout, null);
			alertDialogBuilder = new AlertDialog.Builder(getActivity());

			alertDialogBuilder.setView(mView);
			appointmentMessage = (EditText) mView.findViewById(R.id.create_appoinment_edit_text);
			ImageView exhibitorLogo = (ImageView) mView.findViewById(R.id.create_appoinment_company_logo);
			exhibitorLogo.setVisibility(View.GONE);
			TextView company_description = (TextView) mView.findViewById(R.id.create_appointment_company_description);
			company_description.setVisibility(View.GONE);

			// Declaring the positive button here makes the dialog create SEND; its real click
			// handling is attached after show().
			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton("SEND",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id)
						{

						}
					}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});

				alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			// Set listener so that the dialog will not dismiss if there is error
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An empty message only shows a toast and leaves the dialog open. Otherwise
					// the request starts, and submitAppointment disables the dialog so the same
					// message cannot be sent twice while waiting.
					if (appointmentMessage.getText().length() > 0) {
						Toast.makeText(mContext, getString(R.string.creating_appointment), Toast.LENGTH_SHORT).show();
						submitAppointment(appointmentMessage.getText().toString());
					} else {
						Toast.makeText(mContext, getString(R.string.error_exhibitor_appointment_message_empty),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};
	
	/**
	 * Starts HttpRequestService with the attendee, the exhibitor and the message, then locks the
	 * dialog. ResponseReceiver unlocks it when the reply reports a failure.
	 */
	void submitAppointment(String inputMessage){
		Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);
		mServiceIntent.setAction("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT");
		mServiceIntent.putExtra("event_attendee_id", selectedAttendeeId);
		mServiceIntent.putExtra("event_exhibitor_id", selectedExhibitorId);
		mServiceIntent.putExtra("message", inputMessage);
		mContext.startService(mServiceIntent);
		setupAlertDialog(false);
	}

	/**
	 * Enables or disables both dialog buttons and the message field together. It relies on
	 * alertDialog having been shown, since the buttons are created when the dialog is displayed.
	 */
	void setupAlertDialog(boolean isEnabled){
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isEnabled);
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(isEnabled);
		appointmentMessage.setEnabled(isEnabled);
	}

	/**
	 * Assigned in onCreate, before onCreateView attaches it to the five stars.
	 */
	private View.OnClickListener ratingListener;

	/**
	 * Fills stars one to n and empties the rest; "3", for example, fills the first three. The
	 * theme tint is then applied to all five, whatever value was given.
	 */
	private void setupRating(String ratingGiven){
		// Any other value leaves the stars unchanged
		switch (ratingGiven){
			case "1":
				exhibitorRating1.setImageResource(R.drawable.star_filled);
				exhibitorRating2.setImageResource(R.drawable.star);
				exhibitorRating3.setImageResource(R.drawable.star);
				exhibitorRating4.setImageResource(R.drawable.star);
				exhibitorRating5.setImageResource(R.drawable.star);
				break;
			case "2":
				exhibitorRating1.setImageResource(R.drawable.star_filled);
				exhibitorRating2.setImageResource(R.drawable.star_filled);
				exhibitorRating3.setImageResource(R.drawable.star);
				exhibitorRating4.setImageResource(R.drawable.star);
				exhibitorRating5.setImageResource(R.drawable.star);
				break;
			case "3":
				exhibitorRating1.setImageResource(R.drawable.star_filled);
				exhibitorRating2.setImageResource(R.drawable.star_filled);
				exhibitorRating3.setImageResource(R.drawable.star_filled);
				exhibitorRating4.setImageResource(R.drawable.star);
				exhibitorRating5.setImageResource(R.drawable.star);
				break;
			case "4":
				exhibitorRating1.setImageResource(R.drawable.star_filled);
				exhibitorRating2.setImageResource(R.drawable.star_filled);
				exhibitorRating3.setImageResource(R.drawable.star_filled);
				exhibitorRating4.setImageResource(R.drawable.star_filled);
				exhibitorRating5.setImageResource(R.drawable.star);
				break;
			case "5":
				exhibitorRating1.setImageResource(R.drawable.star_filled);
				exhibitorRating2.setImageResource(R.drawable.star_filled);
				exhibitorRating3.setImageResource(R.drawable.star_filled);
				exhibitorRating4.setImageResource(R.drawable.star_filled);
				exhibitorRating5.setImageResource(R.drawable.star_filled);
				break;
		}

		// The tint is reapplied on every call, so it survives the image changes above.
		if (!EventDetailActivity.themeColor.equals("null")) {
			exhibitorRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
			exhibitorRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
			exhibitorRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
			exhibitorRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
			exhibitorRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
		}
	}

	/**
	 * Reads the stored rating and redraws the stars. A stored value of "1" to "5" fills that many
	 * stars. Any other stored value leaves the layout's images unchanged. No row at all calls
	 * setupRating("0"), which only applies the tint.
	 */
	private void setupRating(){

		Cursor row = ratingNoteDB.getExhibitorRatingRowByExhibitorId(selectedExhibitorId);
		if (row.moveToFirst()){
			String ratingValue = row.getString(RatingNoteDBAdapter.COL_VALUE);

			switch (ratingValue){
				case "1":
					setupRating("1");
					break;
				case "2":
					setupRating("2");
					break;
				case "3":
					setupRating("3");
					break;
				case "4":
					setupRating("4");
					break;
				case "5":
					setupRating("5");
					break;
			}
		} else {
			setupRating("0");
		}
		row.close();
	}
	
	/**
	 * Copies the stored note into both noteValue and the field. When there is no row, noteValue
	 * keeps the sentinel and the field stays empty.
	 */
	private void setupNote(){
		Cursor row = ratingNoteDB.getExhibitorNoteRowByExhibitorId(selectedExhibitorId);
		if (row.moveToFirst()){
			noteValue = row.getString(RatingNoteDBAdapter.COL_VALUE);
			exhibitorNote.setText(noteValue);
		}

		row.close();
	}

	/**
	 * Builds one booth entry per booth row. Cells whose id is "null" are skipped. A booth with no
	 * remaining cells, or with unparsable cell JSON, is left out of the list.
	 */
	private void setupBooth(){
		ArrayList<LocalVariable.boothObj> boothList = new ArrayList<LocalVariable.boothObj>();

		Cursor row = boothDB.getBoothByExhibitorId(selectedExhibitorId);
		if (row.moveToFirst()){
			do {
				ArrayList<LocalVariable.cellObj> cellList = new ArrayList<LocalVariable.cellObj>();
				String boothId = row.getString(BoothDBAdapter.COL_BOOTH_ID);
				String boothDisplayName = row.getString(BoothDBAdapter.COL_BOOTH_NUMBER);
				String cellArray = row.getString(BoothDBAdapter.COL_CELL_STRING);
				String eventExhibitorId = row.getString(BoothDBAdapter.COL_FLOOR_PLAN_ID);

				JSONArray jArrayNew = null;
				try {
					jArrayNew = new JSONArray(cellArray);
					for(int i = 0; i<jArrayNew.length(); i++) {
						String cellId = jArrayNew.getJSONObject(i).getString("id");
						if (!cellId.equals("null")) {
							String cellXPos = jArrayNew.getJSONObject(i).getString("x");
							String cellYPos = jArrayNew.getJSONObject(i).getString("y");
							String cellType = jArrayNew.getJSONObject(i).getString("type");
							cellList.add(new LocalVariable.cellObj(cellId, cellXPos, cellYPos, cellType));
						}
					}

					// The booth position is the midpoint of the first and last cells after sorting
					// by x, and then by y. With x values 10, 20 and 30 sorted so that 10 and 30
					// sit at the ends, xPos = (10+30)/2 = 20. Integer division drops the
					// remainder, so ends of 10 and 25 give 17.
					if (cellList.size() > 0){
						Collections.sort(cellList, new LocalVariable.cellObj.CompareXPos(false));
						int xPos = (Integer.parseInt(cellList.get(0).xPos) + Integer.parseInt(cellList.get(cellList.size()-1).xPos))/2;
						Collections.sort(cellList, new LocalVariable.cellObj.CompareYPos(false));
						int yPos = ((Integer.parseInt(cellList.get(0).yPos) + Integer.parseInt(cellList.get(cellList.size()-1).yPos))/2);
						boothList.add(new LocalVariable.boothObj(boothId, boothDisplayName, xPos, yPos, eventExhibitorId));
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}

			} while (row.moveToNext());
		}
		row.close();

		BoothAdapter boothAdapter = new BoothAdapter(boothList);
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int screenHeight = point.y;
		// The height uses the same per-row rule as the attachments. For example, 3 booths on a
		// 1280 px-high screen give 3 × 120 = 360 px. With no booths the height stays at 1 px and
		// the card is hidden below.
		int boothHeight = 1;
		if (boothList.size() > 0) {
			if (screenHeight <= 1024) {
				boothHeight = boothList.size() * 75;
			} else if (screenHeight <= 1280) {
				boothHeight = boothList.size() * 120;
			} else {
				boothHeight = boothList.size() * 150;
			}
		}
		boothRecycleView.getLayoutParams().height = boothHeight;
		boothRecycleView.setAdapter(boothAdapter);

		if (boothList.size() == 0){
			cardViewBooth.setVisibility(View.GONE);
		}
	}

	/**
	 * The icon reflects whether any favourite row exists for this exhibitor, and the theme tint is
	 * applied when a theme is set.
	 */
	private void setupFavourite(){
		Cursor rows = favouriteDB.getExhibitorFavRowByExhibitorId(selectedExhibitorId);
		if (rows.getCount() == 0){
			exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_removed);
		}
		else {
			exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_added);
		}

		rows.close();

		if(!EventDetailActivity.themeColor.equals("null"))
			exhibitorFavouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
	}
	/**
	 * Handles the appointment reply broadcast. "no_network_available" shows the no-network toast.
	 * Otherwise the result must parse as JSON with a "data" object whose "status" is "true". On
	 * success it saves the appointment timestamp, dismisses the dialog and shows a success toast.
	 * Any other status, or a parse failure, shows an unknown-error toast and re-enables the dialog
	 * so the user can retry.
	 */
	private class ResponseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.quaverix.itbasia.SUBMIT_EXHIBITOR_APPOINTMENT")){
				String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
				if (!result.equals("no_network_available")) {
					try {
						// The outer catch covers a result that is not JSON; the inner catch covers
						// a missing "data" object or "status" field.
						JSONObject jObject = new JSONObject(result);
						JSONObject headers = null;
						try {
							headers = jObject.getJSONObject("data");
							if (headers.getString("status").equals("true")) {
								// update exhibitor Database
								updateExhibitorAppointment(headers);
								if (alertDialog != null) {
									alertDialog.dismiss();
									if (ExhibitorDetailFragment.this.isAdded()) { // getString needs the fragment to be attached
										Toast.makeText(mContext, getString(R.string.success_create_appointment), Toast.LENGTH_SHORT).show();
                                    }
								}
							}
							else {
								Toast.makeText(mContext, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
								setupAlertDialog(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
							setupAlertDialog(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
						setupAlertDialog(true);
					}
				} else {
					Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					setupAlertDialog(true);
				}
			}
		}
	}

	/**
	 * Opens its own exhibitor adapter, separate from the field of the same name, and closes it
	 * afterwards. The "timestamp" value is written to the exhibitor's row. A missing timestamp is
	 * only logged, and the row is left unchanged.
	 */
	void updateExhibitorAppointment (JSONObject appointmentDataObj) {
		ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(mContext);
		exhibitorDB.open();

		Cursor row = exhibitorDB.getExhibitorRowByExhibitorId(selectedExhibitorId);
		if (row.moveToFirst()){
			try {
				String appointmentDate = appointmentDataObj.getString("timestamp");
				exhibitorDB.updateExhibitorAppointDate(row.getLong(ExhibitorDBAdapter.COL_EXHIBITOR_ROWID), appointmentDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		row.close();
		exhibitorDB.close();
	}

	/**
	 * Appends without clearing first, so each onCreateView adds the rows again; the contains()
	 * check in assignData gives the same answer either way.
	 */
	private void getDisableModule() {
		Cursor row = eventDB.getDisableModuleRowByEventId(selectedEventId);

		if (row.moveToFirst()) {
			do {
				disableExhibitorModule.add(row.getString(2));
			} while (row.moveToNext());
		}
		row.close();
	}
	/**
	 * Resets the map and then groups each element's sub-industry type under its industry type. For
	 * example, [{Industry A, Sub X}, {A, Y}, {B, Z}] becomes {A: [X, Y], B: [Z]}. Each element
	 * must hold EventExhibitorsSubIndustry, Industry and SubIndustry objects. A missing key stops
	 * parsing, but entries already added are kept.
	 */
	private void sortIndustrySubIndustry(String jsonString) {
		industrySubIndustryMap = new HashMap<String, ArrayList<String>>();
		try {
			JSONArray  jArrayNew = new JSONArray(jsonString);
			if(jArrayNew.length() > 0) {
				for(int i = 0; i < jArrayNew.length(); i++) {
					// Its result is not used, but the call still throws when the key is absent,
					// which ends the loop.
					jArrayNew.getJSONObject(i).getJSONObject("EventExhibitorsSubIndustry");
					JSONObject industry = jArrayNew.getJSONObject(i).getJSONObject("Industry");
					JSONObject subIndustry = jArrayNew.getJSONObject(i).getJSONObject("SubIndustry");

					if (industrySubIndustryMap.containsKey(industry.getString("type"))){
						ArrayList<String> subIndustryList = industrySubIndustryMap.get(industry.getString("type"));
						subIndustryList.add(subIndustry.getString("type"));
						industrySubIndustryMap.put(industry.getString("type"), subIndustryList);
					} else {
						ArrayList<String> subIndustryList = new ArrayList<String>();
						subIndustryList.add(subIndustry.getString("type"));
						industrySubIndustryMap.put(industry.getString("type"), subIndustryList);
					}
				}
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * Turns each industry into a paragraph with a bold heading and its sub-industries on separate
	 * lines. A group A with X and Y gives "<p><b>A</b><br>X<br>Y<p>". Group order follows HashMap
	 * iteration, so it is not fixed. An empty map returns "", which hides the card.
	 */
	private String convertSubIndustryFrmpMapToString () {
		String theReturnString = "";

		if (industrySubIndustryMap.size() > 0) {
			for (String key : industrySubIndustryMap.keySet()) {
				String textInnerDiv = "";
				String textDivTopic = key;
				ArrayList<String> subIndustry = industrySubIndustryMap.get(key);
				for (int i = 0; i < subIndustry.size(); i++){
					textInnerDiv = textInnerDiv + "<br>" + subIndustry.get(i);
				}
				theReturnString += "<p><b>" + textDivTopic + "</b>" + textInnerDiv + "<p>";
			}
		}
		return theReturnString;
	}

	/**
	 * Works in two stages. First it loads the event's category names, keeping only those with
	 * visibility "1". Then it groups the exhibitor's custom fields by category id, keeping only
	 * fields whose display_in_mobile is "true". Each field has its own try block, so one bad
	 * element is skipped. Unparsable JSON leaves the field map empty, and every getCustomField
	 * call then returns "".
	 */
	private void sortCategoryAndCustomField(String jsonString){
		categoriesMap = new HashMap<String, String>();
		categoryCustomFiledMap = new HashMap<String,ArrayList<LocalVariable.exhibitorCustomFieldObj>>();
		Cursor categoryRow = exhibitorDB.getCustomFieldCategoryByEventId(selectedEventId);
		if (categoryRow.moveToFirst()){
			do {
				if (categoryRow.getString(ExhibitorDBAdapter.COL_EXHIBITOR_CUSTOM_FIELD_CATECORY_VISIBILITY).equals("1")){
					categoriesMap.put(categoryRow.getString(ExhibitorDBAdapter.COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_ID), categoryRow.getString(ExhibitorDBAdapter.COL_EXHIBITOR_CUSTOM_FIELD_CATEGORY_NAME));
				}
			} while (categoryRow.moveToNext());
		}
		categoryRow.close();

		try {
			JSONArray  jArrayNew = new JSONArray(jsonString);
			for(int i = 0; i < jArrayNew.length(); i++) {
				try {
					JSONObject exhibitorCustomField = jArrayNew.getJSONObject(i);
					String categoryId = exhibitorCustomField.getString("event_exhibitors_custom_fields_category_id");
					String fieldName = exhibitorCustomField.getString("field_name");
					String fieldContent = exhibitorCustomField.getString("field_content");
					String ordering = exhibitorCustomField.getString("ordering");
					if (exhibitorCustomField.getString("display_in_mobile").equals("true")) {
						if (categoryCustomFiledMap.containsKey(categoryId)) {
							ArrayList<LocalVariable.exhibitorCustomFieldObj> productCustomList = categoryCustomFiledMap.get(categoryId);
							productCustomList.add(new LocalVariable.exhibitorCustomFieldObj(fieldName, fieldContent, ordering));
							categoryCustomFiledMap.put(categoryId, productCustomList);
						} else {
							ArrayList<LocalVariable.exhibitorCustomFieldObj> productCustomList = new ArrayList<LocalVariable.exhibitorCustomFieldObj>();
							productCustomList.add(new LocalVariable.exhibitorCustomFieldObj(fieldName, fieldContent, ordering));
							categoryCustomFiledMap.put(categoryId, productCustomList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * An id with no group returns "", which hides its card. A known group is sorted in place with
	 * CompareOrder(false) before it is converted.
	 */
	private String getCustomField(String categoryId){
		ArrayList<LocalVariable.exhibitorCustomFieldObj> productCustomList = new ArrayList<LocalVariable.exhibitorCustomFieldObj>();
		String theReturnString = "";
		if (categoryCustomFiledMap.containsKey(categoryId)){
			productCustomList = categoryCustomFiledMap.get(categoryId);
			Collections.sort(productCustomList, new LocalVariable.exhibitorCustomFieldObj.CompareOrder(false));
			theReturnString = convertProductCustomFieldToString(productCustomList);
		}
		return theReturnString;
	}
	/**
	 * Each entry becomes one paragraph: its theme in bold, a line break, then its fields. Entries
	 * appear in list order, so two entries give two <p> blocks. An empty list returns "".
	 */
	private String convertProductCustomFieldToString(ArrayList<LocalVariable.exhibitorCustomFieldObj> productCustomList) {
		String theReturnString = "";
		for (int i = 0; i < productCustomList.size(); i++){
			String textInnerDiv = productCustomList.get(i).fields;
			String textDivTopic = productCustomList.get(i).theme;
			theReturnString += "<p><b>" + textDivTopic + "</b><br>" + textInnerDiv + "</p>";
		}


		return theReturnString;

	}

	private void setupUI() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every menu item as handled without acting on any of them.
		return true;
	}
	
	@Override
	public void onPrepareOptionsMenu (Menu menu) {

	}
}
