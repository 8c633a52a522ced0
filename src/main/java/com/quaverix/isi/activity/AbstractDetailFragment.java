/*
 * Shows one conference abstract's detail screen and records the viewer's own responses to it.
 * onCreate reads the abstract and attendee ids from the fragment arguments and the event id from
 * shared preferences, then opens three database adapters that stay open until onDestroy.
 * onCreateView binds the views and fills them from local tables: star rating, personal note,
 * authors with numbered institutions, custom HTML fields, favourite and itinerary state, and an
 * attachment list. Ratings, notes and favourites are written to local tables and also passed to
 * Utils.SubmitRatings or AgendaDetailFragment.submitFavoriteInfo. The itinerary icon's view tag
 * holds whether the abstract is currently in the itinerary.
 */
package com.quaverix.isi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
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
import com.quaverix.isi.service.StorageService;
import com.quaverix.isi.storage.AbstractDBAdapter;
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.MyItineraryDBAdapter;
import com.quaverix.isi.storage.RatingNoteDBAdapter;
import com.quaverix.isi.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the selected ids, open adapters and bound views in fields so that listeners created in
 * onCreate and onCreateView can reach them later; the view fields are only set once onCreateView
 * has run.
 */
public class AbstractDetailFragment extends Fragment
{
  /**
   * Bundle key for a saved layout manager type; the lookup in onCreateView uses the same literal
   * string.
   */
  private static final String KEY_LAYOUT_MANAGER = "layoutManager";
  /**
   * Column count used when the attachment list is switched to a grid layout.
   */
  private static final int SPAN_COUNT = 2;
  /**
   * The two values stored as the itinerary icon's tag; addRemoveItinerary compares the tag against
   * addedItinerary to decide between removing and adding.
   */
  private static String addedItinerary = "addedItinerary";
  private static String removedItinerary = "removedItinerary";
  /**
   * Opened in openDB during onCreate and closed in onDestroy, so every lookup through abstractDB,
   * favouriteDB and ratingNoteDB has to happen between those two calls.
   */
  private AbstractDBAdapter abstractDB;
  private EditText abstractNote;
  private ImageView abstractRating1;
  private ImageView abstractRating2;
  private ImageView abstractRating3;
  private ImageView abstractRating4;
  private ImageView abstractRating5;
  private ImageView addItineraryIcon;
  private CardView cardViewAttachment;
  private FavouriteDBAdapter favouriteDB;
  private ImageView favouriteIcon;
  private ImageView imageViewAttachment;
  private LinearLayout linearLayoutCoAuthor;
  private LinearLayout linearLayoutInstitution;
  private LinearLayout linearLayoutMainAuthor;
  private LinearLayout linearLayoutPresentingAuthor;
  private Context mContext;
  private RecyclerView.LayoutManager mLayoutManager;
  private Tracker mTracker;
  /**
   * Built in onCreate and shared by all five star views; it has to exist before onCreateView
   * attaches it to them.
   */
  private View.OnClickListener ratingListener;
  private RatingNoteDBAdapter ratingNoteDB;
  private RecyclerView recyclerViewAttachment;
  /**
   * Taken from the fragment arguments; local rating, note, favourite and attachment rows are
   * looked up by this id alone, while itinerary rows also use selectedAttendeeId.
   */
  private String selectedAbstractId;
  private String selectedAttendeeId;
  /**
   * Read from shared preferences, empty when unset, and stored with each local rating, note and
   * favourite row.
   */
  private String selectedEventId;
  private TextView textViewAbstractCode;
  private TextView textViewAbstractEndTime;
  private TextView textViewAbstractStartTime;
  private TextView textViewAbstractTheme;
  private TextView textViewAbstractTitle;
  private TextView textViewAbstractTopic;
  private TextView textViewAbstractVenue;
  private TextView textViewCoAuthor;
  private TextView textViewKeywords;
  private TextView textViewMainAuthor;
  private TextView textViewPresentingAuthor;
  private TextView textViewRequiredEquipment;
  private WebView webViewContent;
  private AbstractDetailFragment.LayoutManagerType mCurrentLayoutManagerType;
  /**
   * Holds the note text; it starts as a sentinel so the focus listener can tell that no note was
   * loaded or typed and skip saving.
   */
  private String noteValue;
  /**
   * Same strings as the author types matched in attachData's switch, which uses the literals
   * directly.
   */
  final String mainAuthor;
  final String coAuthor;
  final String presentingAuthor;
  /**
   * Distinct institutions met while reading authors, each carrying the display number given when
   * it was first seen; attachData sorts it and prints one row per entry.
   */
  private ArrayList<LocalVariable.abstractInstitutionObj> abstractInstitutionObjs;
  /**
   * Maps an author id to that author's institutions, used to append the number markers after the
   * author's name.
   */
  private HashMap<String, ArrayList<LocalVariable.abstractInstitutionObj>> authorInstitutionMap;
  /**
   * Authors split by type; attachData clears and refills these three lists on each call.
   */
  private ArrayList<LocalVariable.AbstractAuthorObj> mainAuthorArray;
  private ArrayList<LocalVariable.AbstractAuthorObj> coAuthorArray;
  private ArrayList<LocalVariable.AbstractAuthorObj> presentingAuthorArray;
  /**
   * Which layout manager the attachment list uses; restored from saved state in onCreateView when
   * present.
   */
  private enum LayoutManagerType
  {
    GRID_LAYOUT_MANAGER,
    LINEAR_LAYOUT_MANAGER
  }

  /**
   * Sets the note sentinel and creates empty collections, so attachData and the listeners never
   * meet null lists.
   */
  public AbstractDetailFragment()
  {
    this.noteValue = "com.quaverix.isEmptyValue";
    this.mainAuthor = "mainauthor";
    this.coAuthor = "coauthor";
    this.presentingAuthor = "presentingauthor";
    this.abstractInstitutionObjs = new ArrayList<>();
    this.authorInstitutionMap = new HashMap<>();
    this.mainAuthorArray = new ArrayList<>();
    this.coAuthorArray = new ArrayList<>();
    this.presentingAuthorArray = new ArrayList<>();
  }

  /**
   * Sets up everything that does not need views: context, analytics tracker, selected ids and open
   * database adapters. The arguments have to carry the abstract id, since every later lookup uses
   * it. The rating listener is built here so onCreateView can attach it to the star views.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The application context stays valid after the activity is gone; it is used for the adapters,
    // toasts and system services below.
    this.mContext = getActivity().getApplicationContext();
    setHasOptionsMenu(true);
    this.mTracker = ((AnalyticsApplication)getActivity().getApplication()).getDefaultTracker();
    Bundle arguments = getArguments();
    this.selectedAbstractId = arguments.getString("com.quaverix.event.selectedAbstractId");
    this.selectedAttendeeId = arguments.getString("com.quaverix.event.selectedAttendeeId");
    // The same resource string serves as both the preferences file name and the key; a missing
    // value gives an empty string.
    this.selectedEventId = this.mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE).getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
    // Runs after the selected ids are set and before onCreateView, which queries all three
    // adapters.
    openDB();
    this.ratingListener = new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The star's tag selects its index; star_3 gives index 2 and rating "3". A view with any
        // other tag yields -1, so no stars are redrawn and "0" is sent and stored.
        int starIndex;
        switch(v.getTag().toString())
        {
          case "abstract_rate_star_1":
            starIndex = 0;
            break;
          case "abstract_rate_star_2":
            starIndex = 1;
            break;
          case "abstract_rate_star_3":
            starIndex = 2;
            break;
          case "abstract_rate_star_4":
            starIndex = 3;
            break;
          case "abstract_rate_star_5":
            starIndex = 4;
            break;
          default:
            starIndex = -1;
        }
        String rating;
        switch(starIndex)
        {
          case 0:
            AbstractDetailFragment.this.setupRating("1");
            rating = "1";
            break;
          case 1:
            AbstractDetailFragment.this.setupRating("2");
            rating = "2";
            break;
          case 2:
            AbstractDetailFragment.this.setupRating("3");
            rating = "3";
            break;
          case 3:
            AbstractDetailFragment.this.setupRating("4");
            rating = "4";
            break;
          case 4:
            AbstractDetailFragment.this.setupRating("5");
            rating = "5";
            break;
          default:
            rating = "0";
        }
        // The rating is passed with the activity-wide attendee id from EventDetailActivity, not
        // selectedAttendeeId from the arguments.
        Utils.SubmitRatings(AbstractDetailFragment.this.mContext, "abstract", AbstractDetailFragment.this.selectedAbstractId, EventDetailActivity.selectedEventAttendeeId, "rating_rate", rating);
        // Keeps one local rating row per abstract id: an existing row is updated in place,
        // otherwise a new one is inserted together with the event id.
        Cursor ratingCursor = AbstractDetailFragment.this.ratingNoteDB.getAbstractRatingRowByAbstractId(AbstractDetailFragment.this.selectedAbstractId);
        if(ratingCursor.moveToFirst())
        {
          AbstractDetailFragment.this.ratingNoteDB.updateAbstractRatingRow(ratingCursor.getLong(RatingNoteDBAdapter.COL_ROWID), AbstractDetailFragment.this.selectedAbstractId, rating, AbstractDetailFragment.this.selectedEventId);
        }
        else
        {
          AbstractDetailFragment.this.ratingNoteDB.insertAbstractRatingRow(AbstractDetailFragment.this.selectedAbstractId, rating, AbstractDetailFragment.this.selectedEventId);
        }
        ratingCursor.close();
      }
    };
  }

  /**
   * Finds every view, then fills them in an order that matters: the star views and note box exist
   * before setupRating and setupNote, the itinerary icon is found before attachData, which may
   * hide it, and the attachment list gets its layout manager before setupAttachment gives it an
   * adapter and height.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.abstract_detail_fragment, container, false);
    this.textViewAbstractTitle = view.findViewById(R.id.abstract_detail_main_title_tv);
    this.textViewAbstractTheme = view.findViewById(R.id.abstract_detail_theme_tv);
    this.textViewAbstractTopic = view.findViewById(R.id.abstract_detail_topic_tv);
    this.textViewAbstractCode = view.findViewById(R.id.abstract_detail_abstract_code_tv);
    this.textViewKeywords = view.findViewById(R.id.abstract_detail_keywords_tv);
    this.textViewRequiredEquipment = view.findViewById(R.id.abstract_detail_required_equipment_tv);
    this.linearLayoutMainAuthor = view.findViewById(R.id.abstract_detail_main_author_list_view);
    this.linearLayoutCoAuthor = view.findViewById(R.id.abstract_detail_co_author_list_view);
    this.linearLayoutPresentingAuthor = view.findViewById(R.id.abstract_detail_presenting_author_list_view);
    this.linearLayoutInstitution = view.findViewById(R.id.abstract_detail_institution_linear_layout);
    this.textViewAbstractStartTime = view.findViewById(R.id.abstract_detail_start_time_tv);
    this.textViewAbstractEndTime = view.findViewById(R.id.abstract_detail_end_time_tv);
    this.textViewAbstractVenue = view.findViewById(R.id.abstract_detail_venue_tv);
    this.textViewMainAuthor = view.findViewById(R.id.abstract_detail_main_author_tv);
    this.textViewCoAuthor = view.findViewById(R.id.abstract_detail_co_author_tv);
    this.textViewPresentingAuthor = view.findViewById(R.id.abstract_detail_presenting_author_tv);
    this.webViewContent = view.findViewById(R.id.abstract_detail_content_wv);
    this.addItineraryIcon = view.findViewById(R.id.abstract_detail_add_itinerary);
    // Starts in the removed state; assignItinerary switches tag and icon if a matching itinerary
    // row exists.
    this.addItineraryIcon.setTag(removedItinerary);
    // A theme colour string of "null" means no theme colour, and the icon keeps its own colour.
    if(!EventDetailActivity.themeColor.equals("null") )
      this.addItineraryIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));

    this.abstractRating1 = view.findViewById(R.id.abstract_rate_star_1);
    this.abstractRating1.setOnClickListener(this.ratingListener);
    this.abstractRating2 = view.findViewById(R.id.abstract_rate_star_2);
    this.abstractRating2.setOnClickListener(this.ratingListener);
    this.abstractRating3 = view.findViewById(R.id.abstract_rate_star_3);
    this.abstractRating3.setOnClickListener(this.ratingListener);
    this.abstractRating4 = view.findViewById(R.id.abstract_rate_star_4);
    this.abstractRating4.setOnClickListener(this.ratingListener);
    this.abstractRating5 = view.findViewById(R.id.abstract_rate_star_5);
    this.abstractRating5.setOnClickListener(this.ratingListener);
    // Draws the saved rating; it has to follow all five findViewById calls because it touches
    // every star.
    setupRating();
    this.abstractNote = view.findViewById(R.id.abstract_note_edit_text);
    // Saves the note when the box loses focus rather than on each keystroke. Nothing is saved
    // while noteValue still holds the sentinel, that is, when no note was loaded and the user has
    // not typed. Otherwise the text goes to Utils.SubmitRatings; non-empty text is upserted into
    // the local note row and empty text deletes that row.
    this.abstractNote.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      public void onFocusChange(View v, boolean hasFocus)
      {
        if(!hasFocus)
        {
          LocalUtil.hideKeyboard(v, AbstractDetailFragment.this.mContext);
          if(!AbstractDetailFragment.this.noteValue.equals("com.quaverix.isEmptyValue"))
          {
            Utils.SubmitRatings(AbstractDetailFragment.this.mContext, "abstract", AbstractDetailFragment.this.selectedAbstractId, EventDetailActivity.selectedEventAttendeeId, "note_string", AbstractDetailFragment.this.noteValue);
            // Example: typing "check slides" and tapping elsewhere updates or inserts the row;
            // deleting all the text and leaving gives "", which removes the stored row.
            if(!AbstractDetailFragment.this.noteValue.isEmpty())
            {
              Cursor noteCursor = AbstractDetailFragment.this.ratingNoteDB.getAbstractNoteRowByAbstractId(AbstractDetailFragment.this.selectedAbstractId);
              if(noteCursor.moveToFirst())
              {
                AbstractDetailFragment.this.ratingNoteDB.updateAbstractNoteRow(noteCursor.getLong(RatingNoteDBAdapter.COL_ROWID), AbstractDetailFragment.this.selectedAbstractId, AbstractDetailFragment.this.noteValue, AbstractDetailFragment.this.selectedEventId);
              }
              else
                AbstractDetailFragment.this.ratingNoteDB.insertAbstractNoteRow(AbstractDetailFragment.this.selectedAbstractId, AbstractDetailFragment.this.noteValue, AbstractDetailFragment.this.selectedEventId);

              noteCursor.close();
            }
            else
            {
              Cursor noteCursor = AbstractDetailFragment.this.ratingNoteDB.getAbstractNoteRowByAbstractId(AbstractDetailFragment.this.selectedAbstractId);
              if(noteCursor.moveToFirst())
                AbstractDetailFragment.this.ratingNoteDB.deleteAbstractNoteRow(noteCursor.getLong(RatingNoteDBAdapter.COL_ROWID));

              noteCursor.close();
            }
          }
        }
      }
    });
    // Records every edit in noteValue, replacing the sentinel on the first change so the focus
    // listener will save.
    this.abstractNote.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable s)
      {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        AbstractDetailFragment.this.noteValue = s.toString();
      }
    });
    // The setText call inside setupNote fires the watcher above, so a loaded note also leaves
    // noteValue equal to the stored text.
    setupNote();
    // Fills text, author, institution and custom HTML content; it may hide addItineraryIcon, so it
    // runs after that view is found.
    attachData();
    this.favouriteIcon = view.findViewById(R.id.abstract_detail_favourite_icon);
    this.favouriteIcon.setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View v)
      {
        Toast.makeText(AbstractDetailFragment.this.mContext, AbstractDetailFragment.this.getString(R.string.long_click_favourite), Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so the click listener does not toggle the
        // favourite when the press is released.
        return true;
      }
    });
    // A short tap toggles the favourite through saveFavouriteInfo.
    this.favouriteIcon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AbstractDetailFragment.this.saveFavouriteInfo();
      }
    });
    // Shows the stored favourite state before any tap.
    assignFavourite();
    this.addItineraryIcon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AbstractDetailFragment.this.addRemoveItinerary();
      }
    });
    // Sets icon and tag from the itinerary table so the first tap on the icon goes the right way.
    assignItinerary();
    ArrayList<ImageView> images = new ArrayList<>();
    images.add((ImageView)view.findViewById(R.id.abstract_detail_author_image));
    images.add((ImageView)view.findViewById(R.id.abstract_detail_content_image));
    images.add((ImageView)view.findViewById(R.id.abstract_detail_rating_image));
    images.add((ImageView)view.findViewById(R.id.abstract_detail_institution_image));
    images.add((ImageView)view.findViewById(R.id.abstract_detail_attachment_image));
    // Tints the five section header images with the event theme colour.
    Utils.SetupStaticImageColor(images, EventDetailActivity.themeColor, mContext);
    this.cardViewAttachment = view.findViewById(R.id.abstract_detail_attachment_card_view);
    this.recyclerViewAttachment = view.findViewById(R.id.abstract_detail_attachment_recycleview);
    this.mLayoutManager = new LinearLayoutManager(getActivity());
    // A layout type saved by a previous instance takes precedence; otherwise the list starts
    // linear.
    if (savedInstanceState != null) {
      this.mCurrentLayoutManagerType = (AbstractDetailFragment.LayoutManagerType)savedInstanceState.getSerializable("layoutManager");
    }
    if (this.mCurrentLayoutManagerType == null) {
      this.mCurrentLayoutManagerType = AbstractDetailFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
    }
    // Applies the layout manager before setupAttachment sets the adapter and height.
    setAttachmentRecyclerViewLayoutManager(this.mCurrentLayoutManagerType);
    setupAttachment();
    return view;
  }


  /**
   * Replaces the attachment list's layout manager while keeping the scroll place. The first
   * completely visible item of the current manager is read before the swap and scrolled to
   * afterwards; with no manager set the position stays 0. The cast covers both types because
   * GridLayoutManager extends LinearLayoutManager. Any value not listed falls into the linear
   * branch.
   */
  private void setAttachmentRecyclerViewLayoutManager(AbstractDetailFragment.LayoutManagerType layoutManagerType)
  {
    int i = 0;
    if (this.recyclerViewAttachment.getLayoutManager() != null) {
      i = ((LinearLayoutManager)this.recyclerViewAttachment.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }
    switch (layoutManagerType)
    {
      default:
        this.mLayoutManager = new LinearLayoutManager(getActivity());
        this.mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        break;
      case GRID_LAYOUT_MANAGER:
        this.mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        this.mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
        break;
      case LINEAR_LAYOUT_MANAGER:
        this.mLayoutManager = new LinearLayoutManager(getActivity());
        this.mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        break;

    }
    this.recyclerViewAttachment.setLayoutManager(this.mLayoutManager);
    this.recyclerViewAttachment.scrollToPosition(i);
  }

  /**
   * Reads the abstract's attachment JSON array, builds one attachment entry per element and shows
   * them in the recycler view. The stored text "null" hides the whole attachment card, as does a
   * JSONException, which is also thrown when an element lacks id, filename, filetype or
   * path_of_file.
   */
  private void setupAttachment()
  {
    ArrayList<LocalVariable.attachmentObj> attachments = new ArrayList<>();
    Cursor attachmentCursor = this.abstractDB.getAbstractByAbstractId(this.selectedAbstractId);
    String attachmentJSONString = attachmentCursor.getString(AbstractDBAdapter.COL_ATTACHMENTS);
    attachmentCursor.close();
    if(!attachmentJSONString.equals("null")) {
      try {
        JSONArray data = new JSONArray(attachmentJSONString);
        for(int i = 0; i < data.length(); i++)
          attachments.add(new LocalVariable.attachmentObj(data.getJSONObject(i).getString("id"),
                  data.getJSONObject(i).getString("filename"), data.getJSONObject(i).getString("filetype"),
                  data.getJSONObject(i).getString("path_of_file")));

        AttachmentAdapter attachmentAdapter = new AttachmentAdapter(attachments, "abstract");
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The list height is set from the item count and screen height rather than measured: 75 px
        // per item up to 1024 px tall, 120 up to 1280, else 150. Example: 3 attachments on a 1280
        // px screen give 3 × 120 = 360 px, and on a 1920 px screen 450 px. An empty array gives 1
        // px, leaving the card shown but the list collapsed.
        int screenHeight = size.y;
        int rvHeight;
        if(attachments.size() > 0) {
          if(screenHeight <= 1024)
            rvHeight = attachments.size()*75;
          else if(screenHeight <= 1280)
            rvHeight = attachments.size()*120;
          else
            rvHeight = attachments.size()*150;
        }
        else
          rvHeight = 1;

        this.recyclerViewAttachment.getLayoutParams().height = rvHeight;
        this.recyclerViewAttachment.setAdapter(attachmentAdapter);
      } catch (JSONException e) {
        cardViewAttachment.setVisibility(View.GONE);
      }
    }
    else
      cardViewAttachment.setVisibility(View.GONE);
  }

  /**
   * Reports a screen view with the tracker fetched in onCreate each time the fragment resumes.
   */
  public void onResume()
  {
    super.onResume();
    this.mTracker.setScreenName("AbstractDetailFragment");
    this.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /**
   * Closes the three adapters opened in onCreate; the itinerary adapter is opened and closed per
   * call and is not held in a field.
   */
  public void onDestroy()
  {
    super.onDestroy();
    closeDB();
  }

  private void openDB()
  {
    this.favouriteDB = new FavouriteDBAdapter(this.mContext);
    this.ratingNoteDB = new RatingNoteDBAdapter(this.mContext);
    this.abstractDB = new AbstractDBAdapter(this.mContext);
    this.favouriteDB.open();
    this.ratingNoteDB.open();
    this.abstractDB.open();
  }

  private void closeDB()
  {
    this.favouriteDB.close();
    this.ratingNoteDB.close();
    this.abstractDB.close();
  }

  /**
   * Draws the rating stored locally for this abstract. A stored "1" to "5" fills that many stars;
   * any other stored value leaves the star images as they are. With no row, setupRating("0") runs,
   * which changes no images but still applies the theme tint.
   */
  private void setupRating()
  {
    Cursor ratingCursor = this.ratingNoteDB.getAbstractRatingRowByAbstractId(this.selectedAbstractId);
    if(ratingCursor.moveToFirst())
    {
      int ratingIndex;
      switch(ratingCursor.getString(RatingNoteDBAdapter.COL_VALUE))
      {
        case "1":
          ratingIndex = 0;
          break;
        case "2":
          ratingIndex = 1;
          break;
        case "3":
          ratingIndex = 2;
          break;
        case "4":
          ratingIndex = 3;
          break;
        case "5":
          ratingIndex = 4;
          break;
        default:
          ratingIndex = -1;
      }
      switch(ratingIndex)
      {
        case 0:
          setupRating("1");
          break;
        case 1:
          setupRating("2");
          break;
        case 2:
          setupRating("3");
          break;
        case 3:
          setupRating("4");
          break;
        case 4:
          setupRating("5");
          break;
      }
    }
    else
      setupRating("0");

    ratingCursor.close();
  }

  /**
   * For rate "n" from "1" to "5" fills the first n stars and empties the rest; "3" gives filled,
   * filled, filled, empty, empty. Other strings, including "0", skip the image step. The theme
   * tint is applied again on every call unless the colour string is "null".
   */
  private void setupRating(String rate)
  {
    int ratingIndex;
    switch(rate)
    {
      case "1":
        ratingIndex = 0;
        break;
      case "2":
        ratingIndex = 1;
        break;
      case "3":
        ratingIndex = 2;
        break;
      case "4":
        ratingIndex = 3;
        break;
      case "5":
        ratingIndex = 4;
        break;
      default:
        ratingIndex = -1;
    }
    switch(ratingIndex)
    {
      case 0:
        this.abstractRating1.setImageResource(R.drawable.star_filled);
        this.abstractRating2.setImageResource(R.drawable.star);
        this.abstractRating3.setImageResource(R.drawable.star);
        this.abstractRating4.setImageResource(R.drawable.star);
        this.abstractRating5.setImageResource(R.drawable.star);
        break;
      case 1:
        this.abstractRating1.setImageResource(R.drawable.star_filled);
        this.abstractRating2.setImageResource(R.drawable.star_filled);
        this.abstractRating3.setImageResource(R.drawable.star);
        this.abstractRating4.setImageResource(R.drawable.star);
        this.abstractRating5.setImageResource(R.drawable.star);
        break;
      case 2:
        this.abstractRating1.setImageResource(R.drawable.star_filled);
        this.abstractRating2.setImageResource(R.drawable.star_filled);
        this.abstractRating3.setImageResource(R.drawable.star_filled);
        this.abstractRating4.setImageResource(R.drawable.star);
        this.abstractRating5.setImageResource(R.drawable.star);
        break;
      case 3:
        this.abstractRating1.setImageResource(R.drawable.star_filled);
        this.abstractRating2.setImageResource(R.drawable.star_filled);
        this.abstractRating3.setImageResource(R.drawable.star_filled);
        this.abstractRating4.setImageResource(R.drawable.star_filled);
        this.abstractRating5.setImageResource(R.drawable.star);
        break;
      case 4:
        this.abstractRating1.setImageResource(R.drawable.star_filled);
        this.abstractRating2.setImageResource(R.drawable.star_filled);
        this.abstractRating3.setImageResource(R.drawable.star_filled);
        this.abstractRating4.setImageResource(R.drawable.star_filled);
        this.abstractRating5.setImageResource(R.drawable.star_filled);
        break;
    }
    if(!EventDetailActivity.themeColor.equals("null") )
    {
      this.abstractRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
      this.abstractRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
      this.abstractRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
      this.abstractRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
      this.abstractRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
    }
  }

  /**
   * Scans this attendee's itinerary rows for one whose column 2 is this abstract id and column 4
   * is "-1", the same marker addItineraryToDB writes and removeItineraryFromDB deletes by. The
   * first match sets the filled icon and the added tag and stops the scan; with no match the icon
   * keeps the removed state set in onCreateView.
   */
  private void assignItinerary()
  {
    MyItineraryDBAdapter myItineraryDBAdapter = new MyItineraryDBAdapter(this.mContext);
    myItineraryDBAdapter.open();
    Cursor myItineraryCursor = myItineraryDBAdapter.getMyItineraryByAttendeeId(this.selectedAttendeeId);
    if(myItineraryCursor.moveToFirst())
    {
      do
      {
        if(myItineraryCursor.getString(4).equals("-1") && myItineraryCursor.getString(2).equals(this.selectedAbstractId))
        {
          this.addItineraryIcon.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.item_add_filled));
          this.addItineraryIcon.setTag(addedItinerary);
          break;
        }
      }
      while (myItineraryCursor.moveToNext());
    }
    myItineraryCursor.close();
    myItineraryDBAdapter.close();
  }

  /**
   * Toggles itinerary membership using the icon tag as the current state. Icon, tag and toast
   * change only when the database call reports success, so a failed insert or delete leaves the
   * screen showing the old state.
   */
  private void addRemoveItinerary()
  {
    if(this.addItineraryIcon.getTag().toString().equals(addedItinerary))
    {
      if(removeItineraryFromDB())
      {
        this.addItineraryIcon.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.item_add));
        this.addItineraryIcon.setTag(removedItinerary);
        Toast.makeText(this.mContext, this.mContext.getString(R.string.abstract_removed_from_itinerary), Toast.LENGTH_SHORT).show();
      }
    }
    else
    if(addItineraryToDB())
    {
      this.addItineraryIcon.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.item_add_filled));
      this.addItineraryIcon.setTag(addedItinerary);
      Toast.makeText(this.mContext, this.mContext.getString(R.string.abstract_added_to_itinerary), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Deletes by attendee id, abstract id and the "-1" marker, returning whatever the adapter
   * reports.
   */
  private boolean removeItineraryFromDB()
  {
    MyItineraryDBAdapter myItineraryDBAdapter = new MyItineraryDBAdapter(this.mContext);
    myItineraryDBAdapter.open();
    boolean result = myItineraryDBAdapter.deleteMyItineraryRowByItem(this.selectedAttendeeId, this.selectedAbstractId, "-1");
    myItineraryDBAdapter.close();
    return result;
  }

  /**
   * Builds a small JSON summary from the abstract row: title, start, end and venue; accumulate on
   * a fresh object sets each key once. An insert result of -1 counts as failure, and a
   * JSONException is printed and also returns false.
   */
  private boolean addItineraryToDB()
  {
    Cursor abstractList = this.abstractDB.getAbstractByAbstractId(this.selectedAbstractId);
    boolean result = false;

    try {
      JSONObject data = new JSONObject();
      data.accumulate("title", abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_TITLE));
      data.accumulate("event_start_date", abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_START_TIME));
      data.accumulate("event_end_date", abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_END_TIME));
      data.accumulate("com.quaverix.event.selectedEventVenue", abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_VENUE));
      MyItineraryDBAdapter myItineraryDBAdapter = new MyItineraryDBAdapter(this.mContext);
      myItineraryDBAdapter.open();
      long myItineraryRow = myItineraryDBAdapter.insertMyItineraryRow(this.selectedAttendeeId, this.selectedAbstractId, "abstract", "-1", data.toString());
      if(myItineraryRow != -1)
        result = true;

      myItineraryDBAdapter.close();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    abstractList.close();

    return result;
  }

  /**
   * Loads a stored note into the text box; with no row, noteValue keeps the sentinel and the box
   * stays empty.
   */
  private void setupNote()
  {
    Cursor noteCursor = this.ratingNoteDB.getAbstractNoteRowByAbstractId(this.selectedAbstractId);
    if(noteCursor.moveToFirst())
    {
      this.noteValue = noteCursor.getString(RatingNoteDBAdapter.COL_VALUE);
      this.abstractNote.setText(this.noteValue);
    }
    noteCursor.close();
  }


  /**
   * Toggles the favourite: no stored row means add, otherwise remove. Each branch updates the
   * icon, the local table and a toast, and passes "add" or "remove" to
   * AgendaDetailFragment.submitFavoriteInfo with the activity-wide attendee id.
   */
  private void saveFavouriteInfo()
  {
    Cursor favouriteCursor = this.favouriteDB.getAbstractFavRowByAbstractId(this.selectedAbstractId);
    if(favouriteCursor.getCount() == 0)
    {
      this.favouriteIcon.setImageResource(R.drawable.favourite_added);
      this.favouriteDB.insertAbstractFavRow(this.selectedAbstractId, this.selectedEventId);
      Toast.makeText(this.mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
      AgendaDetailFragment.submitFavoriteInfo("add", "abstract", this.selectedAbstractId, EventDetailActivity.selectedEventAttendeeId,this.mContext);
    }
    else
    {
      this.favouriteIcon.setImageResource(R.drawable.favourite_removed);
      this.favouriteDB.deleteAbstractFavRowByAbstractId(this.selectedAbstractId);
      Toast.makeText(this.mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
      AgendaDetailFragment.submitFavoriteInfo("remove", "abstract", this.selectedAbstractId, EventDetailActivity.selectedEventAttendeeId, this.mContext);
    }
    favouriteCursor.close();
  }

  /**
   * Sets the initial favourite icon from whether a local row exists, then applies the theme tint.
   */
  private void assignFavourite()
  {
    Cursor favouriteCursor = this.favouriteDB.getAbstractFavRowByAbstractId(this.selectedAbstractId);
    if(favouriteCursor.getCount() == 0)
      this.favouriteIcon.setImageResource(R.drawable.favourite_removed);
    else
      this.favouriteIcon.setImageResource(R.drawable.favourite_added);

    favouriteCursor.close();
    if(!EventDetailActivity.themeColor.equals("null") )
      this.favouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
  }

  /**
   * Reads the abstract row, its custom fields and its authors, and builds the detail text. Authors
   * are split by type into three lists; a row of any other type joins no list but its institutions
   * are still gathered. Institutions are numbered, author and institution rows are inflated into
   * their layouts, and the custom fields become one HTML block in the web view.
   */
  private void attachData()
  {
    Cursor abstractList = this.abstractDB.getAbstractByAbstractId(this.selectedAbstractId);
    Cursor abstractCursor = this.abstractDB.getAbstractCustomByAbstractId(this.selectedAbstractId);
    Cursor authorList = this.abstractDB.getAuthorByAbstractId(this.selectedAbstractId);
    this.mainAuthorArray.clear();
    this.coAuthorArray.clear();
    this.presentingAuthorArray.clear();
    // Next number to give a newly seen institution; the first one gets 1.
    int orderData = 1;

    if(authorList.moveToFirst())
    {
      do
      {
        LocalVariable.AbstractAuthorObj authorObj = new LocalVariable.AbstractAuthorObj(authorList.getString(AbstractDBAdapter.COL_AUTHOR_ID),
                authorList.getString(AbstractDBAdapter.COL_AUTHOR_ABSTRACT_ID), authorList.getString(AbstractDBAdapter.COL_AUTHOR_TYPE), authorList.getString(AbstractDBAdapter.COL_AUTHOR_SALUTATION),
                authorList.getString(AbstractDBAdapter.COL_AUTHOR_FIRSTNAME), authorList.getString(AbstractDBAdapter.COL_AUTHOR_MIDDLENAME), authorList.getString(AbstractDBAdapter.COL_AUTHOR_LASTNAME));
        switch(authorObj.authorType)
        {
          case "mainauthor":
            this.mainAuthorArray.add(authorObj);
            break;
          case "coauthor":
            this.coAuthorArray.add(authorObj);
            break;
          case "presentingauthor":
            this.presentingAuthorArray.add(authorObj);
            break;
        }

        // For each institution link of this author the institution row is looked up; links whose
        // institution row is not found are skipped.
        Cursor abstractInstitutionList = this.abstractDB.getAbsInsByAbstractIdAuthorId(this.selectedAbstractId, authorObj.authorId);
        if(abstractInstitutionList.moveToFirst())
        {
          ArrayList<LocalVariable.abstractInstitutionObj> institutionObjArrayList = new ArrayList<>();
          do
          {
            Cursor institutionList = this.abstractDB.getInstitutionById(abstractInstitutionList.getString(AbstractDBAdapter.COL_ABSTRACT_INSTITUTION_INSTITUTION_ID));
            if(institutionList.moveToFirst())
            {
              LocalVariable.abstractInstitutionObj institut = new LocalVariable.abstractInstitutionObj(institutionList.getString(AbstractDBAdapter.COL_INSTITUTION_ID),
                      institutionList.getString(AbstractDBAdapter.COL_INSTITUTION_NAME), institutionList.getString(AbstractDBAdapter.COL_INSTITUTION_DEPARTMENT), institutionList.getString(AbstractDBAdapter.COL_INSTITUTION_CITY),
                      institutionList.getString(AbstractDBAdapter.COL_INSTITUTION_COUNTRY));
              // Numbers follow order of first appearance and are reused on repeats. Example:
              // author A with X then Y gives X = 1, Y = 2; author B with Y then Z reuses Y = 2 and
              // gives Z = 3.
              boolean found = false;
              for(int i = 0; i < this.abstractInstitutionObjs.size(); i++)
              {
                if(this.abstractInstitutionObjs.get(i).id.equals(institut.id))
                {
                  institut.setupOrder(this.abstractInstitutionObjs.get(i).order);
                  found = true;
                  break;
                }
              }

              if(!found)
              {
                institut.setupOrder(String.valueOf(orderData));
                this.abstractInstitutionObjs.add(institut);
                orderData++;
              }
              institutionObjArrayList.add(institut);
            }
            institutionList.close();
          }
          while (abstractInstitutionList.moveToNext());

          // Only the first institution list seen for an author id is kept; a later author row with
          // the same id does not replace it.
          if(!this.authorInstitutionMap.containsKey(authorObj.authorId))
            this.authorInstitutionMap.put(authorObj.authorId, institutionObjArrayList);
        }
        abstractInstitutionList.close();
      }
      while (authorList.moveToNext());
    }
    authorList.close();

    // Sorts the institutions with LocalVariable's order comparator before they are listed below.
    Collections.sort(this.abstractInstitutionObjs, new LocalVariable.abstractInstitutionObj.CompareOrder(true));
    if(abstractList.moveToFirst())
    {
      this.textViewAbstractTitle.setText(abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_TITLE));
      this.textViewAbstractTheme.setText(abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_THEME_TITLE));
      this.textViewAbstractTopic.setText(abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_TOPIC_TITLE));
      this.textViewAbstractCode.setText(getString(R.string.abstract_code_caption, abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_CODE)));
      // The keyword line is hidden only for an empty string, while times and venue below are
      // hidden for the text "null".
      if(abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_KEYWORD).equals(""))
        this.textViewKeywords.setVisibility(View.GONE);
      else
        this.textViewKeywords.setText(getString(R.string.abstract_keyword_caption, abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_KEYWORD)));

      // Equipment shows the yes caption for "true", the no caption for "false", and is hidden for
      // any other value.
      if(abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_PRESENTATION_EQUIPMENT).equals("true"))
      {
        this.textViewRequiredEquipment.setText(getString(R.string.abstract_required_equipment, getString(R.string.abstract_yes_replacement)));
      }
      else
      if(abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_PRESENTATION_EQUIPMENT).equals("false"))
      {
        this.textViewRequiredEquipment.setText(getString(R.string.abstract_required_equipment, getString(R.string.abstract_no_replacement)));
      }
      else
        this.textViewRequiredEquipment.setVisibility(View.GONE);

      // Each author gets one inflated row: full name from StorageService.getFullName, then one "
      // *n " marker per institution. Example: with institutions 1 and 2 the row reads the name
      // followed by " *1  *2 ".
      if(this.mainAuthorArray.size() > 0)
      {
        this.textViewMainAuthor.setText(getString(R.string.abstract_main_author_caption));
        for(int i = 0; i < this.mainAuthorArray.size(); i++)
        {
          LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.abstract_institution_custom_view, null);
          TextView textView = customView.findViewById(R.id.abstract_institution_custom_text_view);
          String authorText = StorageService.getFullName(this.mainAuthorArray.get(i).authorSalutation, this.mainAuthorArray.get(i).authorFirstName,
                  this.mainAuthorArray.get(i).authorMiddleName, this.mainAuthorArray.get(i).authorLastName);
          String orderText = "";
          if(this.authorInstitutionMap.containsKey(this.mainAuthorArray.get(i).authorId))
          {
            for(int j = 0; j < this.authorInstitutionMap.get(this.mainAuthorArray.get(i).authorId).size(); j++)
              orderText += " *"+this.authorInstitutionMap.get(this.mainAuthorArray.get(i).authorId).get(j).order+" ";
          }
          String finalText = authorText+orderText;
          textView.setText(finalText);
          this.linearLayoutMainAuthor.addView(customView);
        }
      }
      else
      {
        this.textViewMainAuthor.setVisibility(View.GONE);
        this.linearLayoutMainAuthor.setVisibility(View.GONE);
      }

      // Same row building as for main authors, applied to co-authors.
      if(this.coAuthorArray.size() > 0)
      {
        this.textViewCoAuthor.setText(getString(R.string.abstract_co_author_caption));
        for(int i = 0; i < this.coAuthorArray.size(); i++)
        {
          LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.abstract_institution_custom_view, null);
          TextView textView = customView.findViewById(R.id.abstract_institution_custom_text_view);
          String authorText = StorageService.getFullName(this.coAuthorArray.get(i).authorSalutation, this.coAuthorArray.get(i).authorFirstName,
                  this.coAuthorArray.get(i).authorMiddleName, this.coAuthorArray.get(i).authorLastName);
          String orderText = "";
          if(this.authorInstitutionMap.containsKey(this.coAuthorArray.get(i).authorId))
          {
            for(int j = 0; j < this.authorInstitutionMap.get(this.coAuthorArray.get(i).authorId).size(); j++)
              orderText += " *"+this.authorInstitutionMap.get(this.coAuthorArray.get(i).authorId).get(j).order+" ";
          }
          String finalText = authorText+orderText;
          textView.setText(finalText);
          this.linearLayoutCoAuthor.addView(customView);
        }
      }
      else
      {
        this.textViewCoAuthor.setVisibility(View.GONE);
        this.linearLayoutCoAuthor.setVisibility(View.GONE);
      }

      // Same row building again, for presenting authors.
      if(this.presentingAuthorArray.size() > 0)
      {
        this.textViewPresentingAuthor.setText(getString(R.string.abstract_presenting_author_caption));
        for(int i = 0; i < this.presentingAuthorArray.size(); i++)
        {
          LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.abstract_institution_custom_view, null);
          TextView textView = customView.findViewById(R.id.abstract_institution_custom_text_view);
          String authorText = StorageService.getFullName(this.presentingAuthorArray.get(i).authorSalutation, this.presentingAuthorArray.get(i).authorFirstName,
                  this.presentingAuthorArray.get(i).authorMiddleName, this.presentingAuthorArray.get(i).authorLastName);
          String orderText = "";
          if(this.authorInstitutionMap.containsKey(this.presentingAuthorArray.get(i).authorId))
          {
            for(int j = 0; j < this.authorInstitutionMap.get(this.presentingAuthorArray.get(i).authorId).size(); j++)
              orderText += " *"+this.authorInstitutionMap.get(this.presentingAuthorArray.get(i).authorId).get(j).order+" ";
          }
          String finalText = authorText+orderText;
          textView.setText(finalText);
          this.linearLayoutPresentingAuthor.addView(customView);
        }
      }
      else
      {
        this.textViewPresentingAuthor.setVisibility(View.GONE);
        this.linearLayoutPresentingAuthor.setVisibility(View.GONE);
      }

      // One row per distinct institution: department, then " /name" and " /country" when present,
      // and always " *order". Example: department "Physics", name "Central College", empty country
      // and order 1 give "Physics /Central College *1".
      if(this.abstractInstitutionObjs.size() > 0)
      {
        for(int i = 0; i < this.abstractInstitutionObjs.size(); i++)
        {
          LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.abstract_institution_custom_view, null);
          TextView textView = customView.findViewById(R.id.abstract_institution_custom_text_view);
          String institutionText = "";
          if(!this.abstractInstitutionObjs.get(i).department.equals("null") && !this.abstractInstitutionObjs.get(i).department.equals(""))
            institutionText += this.abstractInstitutionObjs.get(i).department;

          if(!this.abstractInstitutionObjs.get(i).name.equals("null") && !this.abstractInstitutionObjs.get(i).name.equals(""))
            institutionText += " /"+this.abstractInstitutionObjs.get(i).name;

          if(!this.abstractInstitutionObjs.get(i).country.equals("null") && !this.abstractInstitutionObjs.get(i).country.equals(""))
            institutionText += " /"+this.abstractInstitutionObjs.get(i).country;

          institutionText += " *"+this.abstractInstitutionObjs.get(i).order;
          textView.setText(institutionText);
          this.linearLayoutInstitution.addView(customView);
        }
      }

      if(abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_START_TIME).equals("null"))
        this.textViewAbstractStartTime.setVisibility(View.GONE);
      else
        this.textViewAbstractStartTime.setText(getString(R.string.abstract_start_time_title, abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_START_TIME)));

      if(abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_END_TIME).equals("null"))
        this.textViewAbstractEndTime.setVisibility(View.GONE);
      else
        this.textViewAbstractEndTime.setText(getString(R.string.abstract_end_time_title, abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_END_TIME)));

      if(abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_VENUE).equals("null"))
        this.textViewAbstractVenue.setVisibility(View.GONE);
      else
        this.textViewAbstractVenue.setText(getString(R.string.abstract_venue_title, abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_VENUE)));

      // The add-to-itinerary icon is hidden unless both start and end times are present.
      if(abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_START_TIME).equals("null") || abstractList.getString(AbstractDBAdapter.COL_ABSTRACT_END_TIME).equals("null"))
        this.addItineraryIcon.setVisibility(View.GONE);
    }
    abstractList.close();

    //append all the data on the content and attached it on web view
    String content = "";

    // Each custom field adds its title in bold followed by its content as raw HTML; with no custom
    // fields the web view is not loaded.
    if(abstractCursor.moveToFirst())
    {
      do
      {
        String title = abstractCursor.getString(AbstractDBAdapter.COL_ABSTRACT_CUSTOM_FIELD_TITLE);
        String description = abstractCursor.getString(AbstractDBAdapter.COL_ABSTRACT_CUSTOM_FIELD_CONTENT);

        content += "<b>"+title+"</b>";
        content += description;

      }
      while (abstractCursor.moveToNext());

      this.webViewContent.loadUrl("javascript:document.paragraph.style.color ='#848484';");
      // The grey text colour comes from the wrapping div's inline style, and the HTML is loaded as
      // UTF-8 with an empty base URL.
      content = "<div style=\"color:#848484;\">"+content+"</div>";
      this.webViewContent.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);
    }
    abstractCursor.close();
  }
}
