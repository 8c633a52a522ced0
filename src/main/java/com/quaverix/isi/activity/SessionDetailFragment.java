/*
 * Shows one session from the local session table in the agenda detail layout. onCreate resolves
 * the session and event ids, falling back to a saved preference for the event id. onCreateView
 * hides the unused views, fills the texts from the session row, builds the speaker list from the
 * session-speaker link table and sets the favourite icon from the favourite table. It shows the
 * Live Q&A icon only when the session enables Q&A and the event has not disabled that module. The
 * favourite state is read from the database on each query, not cached in a field.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.storage.FavouriteDBAdapter;
import com.quaverix.isi.storage.SessionDBAdapter;
import com.quaverix.isi.storage.SpeakerDBAdapter;
import com.quaverix.isi.util.Utils;

import java.util.ArrayList;

/**
 * Detail page of one session, read from the local session table: title, times, venue,
 * description, its speakers, a local favourite toggle and the Live Q&A entry. Uses the agenda
 * detail layout; the rating, note and calendar views there have no session storage and are
 * hidden.
 */
public class SessionDetailFragment extends Fragment {

    private Context mContext;
    private String selectedSessionId, selectedEventId;
    private ImageView favouriteIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept instead of the activity, and every database adapter and
        // toast below uses it.
        mContext = getActivity().getApplicationContext();
        Bundle b = getArguments();
        selectedSessionId = b.getString("com.quaverix.event.selectedSessionId");
        selectedEventId = b.getString("com.quaverix.event.selectedEventId");
        // Most callers pass only the session id; the event id then comes from the same preference
        // AgendaDetailFragment reads.
        if (selectedEventId == null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
            // If the preference is missing too, the event id becomes "", not null.
            selectedEventId = sharedPreferences.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.agenda_detail_fragment, container, false);

        int[] hidden = {R.id.agenda_rate_star_1, R.id.agenda_rate_star_2, R.id.agenda_rate_star_3, R.id.agenda_rate_star_4,
                R.id.agenda_rate_star_5, R.id.agenda_detail_rating_image, R.id.agenda_note_edit_text, R.id.agenda_detail_calender_icon};
        // Every id in the array must exist in the inflated layout, or findViewById returns null
        // and this call throws.
        for (int id : hidden) {
            rootView.findViewById(id).setVisibility(View.GONE);
        }

        // Stays false when no session row is found, which hides the Q&A icon.
        boolean enableQa = false;
        SessionDBAdapter sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
        Cursor c = sessionDB.getSessionRowBySessionId(selectedSessionId);
        // With no row for the id, the texts keep whatever the layout holds.
        if (c.moveToFirst()) {
            // Columns: 2 title, 3 description (HTML), 4 venue, 5 start, 6 end, 10 enable_qa.
            ((TextView) rootView.findViewById(R.id.agenda_detail_main_title_tv)).setText(c.getString(2));
            ((TextView) rootView.findViewById(R.id.agenda_detail_main_start_time_tv)).setText(getString(R.string.agenda_start_time, orEmpty(c.getString(5))));
            ((TextView) rootView.findViewById(R.id.agenda_detail_main_end_time_tv)).setText(getString(R.string.agenda_end_time, orEmpty(c.getString(6))));
            ((TextView) rootView.findViewById(R.id.agenda_detail_main_venue_tv)).setText(getString(R.string.agenda_venue, orEmpty(c.getString(4))));
            TextView description = (TextView) rootView.findViewById(R.id.agenda_detail_description_tv);
            // orEmpty turns a null or "null" description into "" before HTML parsing.
            description.setText(Html.fromHtml(orEmpty(c.getString(3))));
            // Lets the links in the parsed HTML respond to taps.
            description.setMovementMethod(LinkMovementMethod.getInstance());
            // Q&A is on unless the column is exactly "0" or "false"; null, "1" or "true" all
            // enable it.
            enableQa = !"0".equals(c.getString(10)) && !"false".equals(c.getString(10));
        }
        c.close();

        RecyclerView recyclerViewSpeaker = (RecyclerView) rootView.findViewById(R.id.agenda_detail_speaker_rv);
        recyclerViewSpeaker.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewSpeaker.setNestedScrollingEnabled(false);
        // sessionDB is still open because loadSpeakers reads the link table through it; it is
        // closed only afterwards.
        recyclerViewSpeaker.setAdapter(new SessionSpeakerAdapter(loadSpeakers(sessionDB), selectedEventId, getActivity()));
        sessionDB.close();

        favouriteIcon = (ImageView) rootView.findViewById(R.id.agenda_detail_favourite_icon);
        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });
        // The initial state is set without animation; only toggleFavourite animates the change.
        setFavouriteIcon(isFavourite());

        ImageView liveQandAIcon = (ImageView) rootView.findViewById(R.id.agenda_detail_live_question_icon);
        // Hidden if either the session turns Q&A off or the event's disabled-module list names it.
        if (!enableQa || isLiveQuestionDisabled()) {
            liveQandAIcon.setVisibility(View.GONE);
        } else {
            liveQandAIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new LiveQuestionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                    bundle.putString("type", "session");
                    // The attendee id is read from EventDetailActivity's static field when the
                    // icon is tapped, not when the view is built.
                    bundle.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                }
            });
        }

        ArrayList<ImageView> icons = new ArrayList<>();
        int[] iconIds = {R.id.agenda_detail_start_time_image, R.id.agenda_detail_end_time_image, R.id.agenda_detail_venue_image,
                R.id.agenda_detail_description_image, R.id.agenda_detail_speaker_image};
        for (int id : iconIds) {
            icons.add((ImageView) rootView.findViewById(id));
        }
        // The Q&A icon is tinted along with the others even when it is hidden.
        icons.add(liveQandAIcon);
        Utils.SetupStaticImageColor(icons, EventDetailActivity.themeColor, mContext);
        return rootView;
    }

    /**
     * Stored values can hold the text "null", which is treated the same as a real null.
     */
    private static String orEmpty(String value) {
        return value == null || value.equals("null") ? "" : value;
    }

    /**
     * Speakers linked to this session in the session-speaker table (column 1 session id, column 2
     * speaker id), built like AgendaDetailFragment's speaker list.
     */
    private ArrayList<LocalVariable.speakerObj> loadSpeakers(SessionDBAdapter sessionDB) {
        ArrayList<LocalVariable.speakerObj> speakers = new ArrayList<>();
        SpeakerDBAdapter speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
        Cursor links = sessionDB.getAllSessionSpeakerRows();
        if (links.moveToFirst()) {
            do {
                // All link rows are read and filtered here by comparing the session id as a
                // string.
                if (!selectedSessionId.equals(links.getString(1))) {
                    continue;
                }
                // The speaker id is read from link column 2 as a long.
                Cursor s = speakerDB.getSpeakerRowBySpeakerId(links.getLong(2));
                if (s.moveToFirst()) {
                    // The display name starts with column 8, and columns 9 to 11 are appended when
                    // non-empty: "A", "B", null, "C" gives "A B C".
                    String name = orEmpty(s.getString(8));
                    for (int col = 9; col <= 11; col++) {
                        if (!orEmpty(s.getString(col)).isEmpty()) {
                            name += " " + s.getString(col);
                        }
                    }
                    // Columns 9 to 11 are also passed separately as raw values, which may still be
                    // null or "null".
                    speakers.add(new LocalVariable.speakerObj(s.getString(9), s.getString(10), s.getString(11), name,
                            s.getString(15), s.getString(18), s.getLong(1), s.getString(24)));
                }
                // Closed whether or not a speaker row was found.
                s.close();
            } while (links.moveToNext());
        }
        links.close();
        speakerDB.close();
        return speakers;
    }

    private boolean isFavourite() {
        FavouriteDBAdapter favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
        Cursor c = favouriteDB.getSessionFavRowBySessionId(selectedSessionId);
        // Any row for the session id counts as a favourite.
        boolean fav = c.getCount() > 0;
        c.close();
        favouriteDB.close();
        return fav;
    }

    /**
     * Session favourites are local only: the server's favourite call has no session type.
     */
    private void toggleFavourite() {
        // The state is re-read from the table just before it is flipped, so the insert or delete
        // matches what is stored.
        boolean fav = isFavourite();
        FavouriteDBAdapter favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
        if (fav) {
            favouriteDB.deleteSessionFavRowBySessionId(selectedSessionId);
        } else {
            favouriteDB.insertSessionFavRow(selectedSessionId, selectedEventId);
        }
        favouriteDB.close();
        // fav is the old state, so true here means the session was just removed and gets the
        // removed icon.
        Utils.ImageViewAnimatedChange(mContext, favouriteIcon, ContextCompat.getDrawable(mContext, fav ? R.drawable.favourite_removed : R.drawable.favourite_added));
        Toast.makeText(mContext, getString(fav ? R.string.removed_from_fav : R.string.added_to_fav), Toast.LENGTH_SHORT).show();
    }

    private void setFavouriteIcon(boolean fav) {
        favouriteIcon.setImageResource(fav ? R.drawable.favourite_added : R.drawable.favourite_removed);
        // The text "null" means no theme colour; any other value must be a colour string that
        // Color.parseColor accepts.
        if (!EventDetailActivity.themeColor.equals("null")) {
            favouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    private boolean isLiveQuestionDisabled() {
        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor cursor = eventDB.getDisableModuleRowByEventId(selectedEventId);
        boolean disabled = false;
        if (cursor.moveToFirst()) {
            do {
                // |= keeps the result true once any disabled-module row's column 3 is "Real Time
                // Q&A".
                disabled |= cursor.getString(3).equals("Real Time Q&A");
            } while (cursor.moveToNext());
        }
        cursor.close();
        eventDB.close();
        return disabled;
    }
}
