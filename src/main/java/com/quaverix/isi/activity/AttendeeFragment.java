/*
 * Builds the profile page when the view is created, from the event row stored at login. If that
 * row's attendee id equals the "attendee_id" argument, the page shows the round photo, the joined
 * name and one labelled line for each column in COLUMNS. Otherwise it shows a single no-profile
 * line. Lines are plain TextViews added to the fields layout, and null or "null" values produce no
 * line.
 */
package com.quaverix.isi.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.R;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.util.ImageLoaderRound;

/**
 * The "profile" page of ProfileFragmentWithTab: the attendee's registration data as stored with
 * the event at login (photo, name, badge name, job, company, contact and registration details).
 */
public class AttendeeFragment extends Fragment {

    /**
     * Columns of the event row (EventDBAdapter.ALL_EVENT_KEYS) shown, with their labels.
     */
    private static final int[] COLUMNS = {34, 23, 16, 15, 25, 24, 17, 18};
    /**
     * Index for index with COLUMNS: LABELS[i] labels column COLUMNS[i], so the two arrays must
     * keep the same length and order; for example, column 34 is labelled badge name.
     */
    private static final int[] LABELS = {R.string.attendee_badge_name, R.string.attendee_job_title, R.string.attendee_company,
            R.string.attendee_email, R.string.attendee_phone, R.string.attendee_country, R.string.attendee_reg_type, R.string.attendee_code};

    private String selectedEventId, selectedAttendeeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        // Read under "attendee_id", not under the com.quaverix key that the event id uses.
        selectedAttendeeId = getArguments().getString("attendee_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.attendee_profile_fragment, container, false);
        LinearLayout fields = (LinearLayout) rootView.findViewById(R.id.attendee_profile_fields);

        EventDBAdapter eventDB = new EventDBAdapter(getActivity().getApplicationContext());
        eventDB.open();
        Cursor c = eventDB.getRowByEventId(selectedEventId);
        // The row of this event only describes this attendee if it was stored at their login.
        if (c.moveToFirst() && c.getString(10) != null && c.getString(10).equals(selectedAttendeeId)) {
            new ImageLoaderRound(getActivity()).DisplayImage(c.getString(19), (ImageView) rootView.findViewById(R.id.attendee_profile_photo), 100);
            String name = "";
            // Columns 11 to 13 are the first, middle and last name. Empty or "null" parts are
            // skipped, so "Ana", "null", "Lee" gives "Ana Lee".
            for (int col = 11; col <= 13; col++) {
                if (c.getString(col) != null && !c.getString(col).isEmpty() && !c.getString(col).equals("null")) {
                    name += (name.isEmpty() ? "" : " ") + c.getString(col);
                }
            }
            // If every name part was skipped, name is "" and the line shows the label alone.
            addField(inflater, fields, getString(R.string.attendee_name), name);
            for (int i = 0; i < COLUMNS.length; i++) {
                addField(inflater, fields, getString(LABELS[i]), c.getString(COLUMNS[i]));
            }
        } else {
            // An empty value makes addField print the label by itself.
            addField(inflater, fields, getString(R.string.attendee_no_profile), "");
        }
        c.close();
        eventDB.close();
        return rootView;
    }

    private void addField(LayoutInflater inflater, LinearLayout fields, String label, String value) {
        // A null or "null" value leaves no line at all, unlike "", which prints the bare label.
        if (value == null || value.equals("null")) {
            return;
        }
        TextView tv = new TextView(inflater.getContext());
        // Padding is in pixels, not dp.
        tv.setPadding(0, 8, 0, 8);
        tv.setText(value.isEmpty() ? label : label + ": " + value);
        fields.addView(tv);
    }
}
