/*
 * Lists one day of programme items and lets the attendee add each one to, or remove it from, the
 * stored itinerary. On bind, the status label comes from a lookup by attendee id, item id and item
 * type id. A tap calls toggle, which reads the state again, flips it and returns the new state for
 * the label and toast. Each lookup and each toggle opens and closes its own MyItineraryDBAdapter
 * connection.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.MyItineraryDBAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Rows of one day of the full programme (purchased agendas and their sessions). The status text
 * adds the item to, or removes it from, the attendee's own itinerary table.
 */
class FullItineraryAdapter extends ArrayAdapter<LocalVariable.fullItineraryObj> {

    Context mContext;
    private final ArrayList<LocalVariable.fullItineraryObj> fullItineraryObjs;
    private final String attendeeId;

    FullItineraryAdapter(Context context, ArrayList<LocalVariable.fullItineraryObj> values, FragmentActivity fragmentActivity, String attendeeId) {
        super(context, R.layout.itinerary_adapter, values == null ? new ArrayList<LocalVariable.fullItineraryObj>() : values);
        mContext = context;
        // A null list becomes an empty one, as in the super call, so getView never reads from
        // null.
        fullItineraryObjs = values == null ? new ArrayList<LocalVariable.fullItineraryObj>() : values;
        this.attendeeId = attendeeId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled view is reused, so every text and listener below is set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.itinerary_adapter, parent, false);
        }
        final LocalVariable.fullItineraryObj obj = fullItineraryObjs.get(position);
        ((TextView) convertView.findViewById(R.id.itinerary_title_text_view)).setText(obj.itemTitle);
        ((TextView) convertView.findViewById(R.id.itinerary_adapter_start_time)).setText(mContext.getString(R.string.agenda_start_time, obj.itemStartTime));
        ((TextView) convertView.findViewById(R.id.itinerary_adapter_end_time)).setText(mContext.getString(R.string.agenda_end_time, obj.itemEndTime));
        final TextView status = (TextView) convertView.findViewById(R.id.itinerary_adapter_status);
        status.setVisibility(View.VISIBLE);
        // This is one database query per bind: the label offers removal when a row already exists
        // for this attendee and item.
        status.setText(isAdded(obj) ? R.string.full_itinerary_remove : R.string.full_itinerary_add);
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, an item not yet stored is inserted and true comes back, so the
                // label switches to the remove text.
                boolean added = toggle(obj);
                status.setText(added ? R.string.full_itinerary_remove : R.string.full_itinerary_add);
                Toast.makeText(mContext, added ? R.string.full_itinerary_added : R.string.full_itinerary_removed, Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    private boolean isAdded(LocalVariable.fullItineraryObj obj) {
        MyItineraryDBAdapter db = new MyItineraryDBAdapter(mContext);
        db.open();
        Cursor c = db.getMyItineraryRowByItem(attendeeId, obj.itemId, obj.itemTypeId);
        // Any number of matching rows above zero counts as added.
        boolean added = c.getCount() > 0;
        c.close();
        db.close();
        return added;
    }

    /**
     * Removes the item when it is in the itinerary, otherwise stores it with the same JSON keys
     * the itinerary tab reads for sessions ("2") and agendas ("7"). Returns whether it is now in.
     */
    private boolean toggle(LocalVariable.fullItineraryObj obj) {
        // The state is read from the table, not from the label, so the action matches what is
        // actually stored.
        boolean added = isAdded(obj);
        MyItineraryDBAdapter db = new MyItineraryDBAdapter(mContext);
        db.open();
        if (added) {
            db.deleteMyItineraryRowByItem(attendeeId, obj.itemId, obj.itemTypeId);
        } else {
            // Any type id other than the session id gets agenda keys. For example, a session is
            // stored with session_id, session_title, session_start_time and session_end_time.
            String prefix = obj.itemTypeId.equals(MyItineraryFragmentWithTab.SessionId) ? "session_" : "agenda_";
            try {
                JSONObject data = new JSONObject();
                data.put(prefix + "id", obj.itemId);
                data.put(prefix + "title", obj.itemTitle);
                data.put(prefix + "start_time", obj.itemStartTime);
                data.put(prefix + "end_time", obj.itemEndTime);
                db.insertMyItineraryRow(attendeeId, obj.itemId, obj.itemType, obj.itemTypeId, data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        db.close();
        // The result is the inverse of the state read at the start; the table is not read again.
        return !added;
    }
}
