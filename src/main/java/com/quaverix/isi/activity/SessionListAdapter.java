/*
 * Fills a ListView with session rows showing the title, start time, end time and venue. Each row
 * is inflated from session_cv and filled from the list given to the constructor, indexed by
 * position. The venue line is hidden when the stored venue is the string "null". The callback
 * passed to setCallback is only stored.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

class SessionListAdapter extends ArrayAdapter<LocalVariable.sessionObj> {

    Context mContext;
    private final List<LocalVariable.sessionObj> sessionObjs;
    Activity activity;
    private FragmentInterface myInterface;

    SessionListAdapter(Context context, List<LocalVariable.sessionObj> values, Activity fragmentActivity) {
        super(context, R.layout.session_cv, values);
        mContext = context;
        sessionObjs = values;
        activity = fragmentActivity;
    }

    void setCallback(FragmentInterface callback) {
        myInterface = callback;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call, and convertView is not reused.
        View view = inflater.inflate(R.layout.session_cv, parent, false);
        TextView sessionTitle = (TextView) view.findViewById(R.id.session_list_title);
        TextView sessionStartTime = (TextView) view.findViewById(R.id.session_list_start_time);
        TextView sessionEndTime = (TextView) view.findViewById(R.id.session_list_end_time);
        TextView sessionVenue = (TextView) view.findViewById(R.id.session_list_venue);

        sessionTitle.setText(sessionObjs.get(position).sessionTitle);
        // Each time is placed into an agenda string resource as a format argument.
        sessionStartTime.setText(mContext.getString(R.string.agenda_start_time, sessionObjs.get(position).sessionStartTime));
        sessionEndTime.setText(mContext.getString(R.string.agenda_end_time, sessionObjs.get(position).sessionEndTime));

        // The literal string "null" marks a missing venue. Such rows collapse the venue view with
        // GONE, so it takes up no space.
        if (sessionObjs.get(position).sessionVenue.equals("null")) {
            sessionVenue.setVisibility(View.GONE);
        } else sessionVenue.setText(mContext.getString(R.string.agenda_venue, sessionObjs.get(position).sessionVenue));

        return view;
    }
}
