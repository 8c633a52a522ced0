/*
 * In onCreate it reads the event id, a type and the attendee record from its arguments. In
 * onCreateView it fills the name and e-mail and adds one name/value row per field to a vertical
 * layout. When the field list is null or empty, it shows an empty notice instead of rows.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

/**
 * A profile tab: the logged-in attendee's name and e-mail, then the registration fields the server
 * marks for mobile (the name/value pairs ProfileFragmentWithTab collected from getAttendee).
 */
public class AttendeeFragment extends Fragment {
    Context mContext;
    String selectedEventId;
    String type;
    LocalVariable_V2.attendeeDetailObj attendeeDetailObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept only for string lookups.
        mContext = getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("eventId");
        type = bundle.getString("type");
        // The record must have been stored under "data"; onCreateView reads its fields directly.
        attendeeDetailObj = (LocalVariable_V2.attendeeDetailObj) bundle.getSerializable("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_attendee_fragment, container, false);
        TextView textViewName = rootView.findViewById(R.id.profile_attendee_name);
        TextView textViewEmail = rootView.findViewById(R.id.profile_attendee_email);
        LinearLayout fieldLayout = rootView.findViewById(R.id.profile_attendee_field_layout);
        TextView textViewEmpty = rootView.findViewById(R.id.profile_attendee_empty_text_view);

        textViewName.setText(attendeeDetailObj.userDisplayName);
        textViewEmail.setText(attendeeDetailObj.userEmail);

        // Null and empty are handled alike, so the notice shows in both cases.
        if (attendeeDetailObj.nameValuePairs == null || attendeeDetailObj.nameValuePairs.isEmpty()) {
            textViewEmpty.setText(mContext.getString(R.string.empty_item));
            textViewEmpty.setVisibility(View.VISIBLE);
        } else {
            for (LocalVariable_V2.nameValuePair nameValuePair : attendeeDetailObj.nameValuePairs) {
                // The row is inflated with the field layout as parent so it gets that layout's
                // params. The false flag means only the addView below attaches it, so it is
                // attached exactly once.
                View row = inflater.inflate(R.layout.pop_attendee_preview_layout_adapter, fieldLayout, false);
                ((TextView) row.findViewById(R.id.name)).setText(nameValuePair.name);
                ((TextView) row.findViewById(R.id.value)).setText(nameValuePair.value);
                fieldLayout.addView(row);
            }
        }
        return rootView;
    }
}
