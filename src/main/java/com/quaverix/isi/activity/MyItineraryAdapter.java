/*
 * Shows one day of the attendee's stored itinerary items, taking each title from the item's stored
 * JSON text. The end time is hidden when it is the text "null". Session and agenda rows become
 * clickable only while Live Q&A is enabled. A click goes to the FragmentInterface given through
 * setCallback.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Rows of one day of the attendee's own itinerary. The title comes from the item's stored JSON;
 * tapping a session or agenda item opens its Live Q&A through the host's callback.
 */
class MyItineraryAdapter extends ArrayAdapter<LocalVariable.myItineraryObj> {

    /**
     * JSON keys holding an item's title, tried in this order (session, agenda, abstract, free text
     * and the other modules); an item with none of them (a business-matching meeting) shows its
     * module's name.
     */
    private static final String[] TITLE_KEYS = {"session_title", "agenda_title", "title", "content", "name", "description"};

    Context mContext;
    private final ArrayList<LocalVariable.myItineraryObj> myItineraryObjs;
    private final String attendeeId;
    private FragmentInterface myInterface;

    MyItineraryAdapter(Context context, ArrayList<LocalVariable.myItineraryObj> values, FragmentActivity fragmentActivity, String attendeeId) {
        super(context, R.layout.itinerary_adapter, values == null ? new ArrayList<LocalVariable.myItineraryObj>() : values);
        mContext = context;
        // A null list becomes an empty one, as in the super call, so getView never reads from
        // null.
        myItineraryObjs = values == null ? new ArrayList<LocalVariable.myItineraryObj>() : values;
        this.attendeeId = attendeeId;
    }

    /**
     * This may be called after rows are bound, because each click reads the field at that moment.
     * A click with no callback set does nothing.
     */
    void setCallback(FragmentInterface callback) {
        myInterface = callback;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.itinerary_adapter, parent, false);
        }
        final LocalVariable.myItineraryObj obj = myItineraryObjs.get(position);
        ((TextView) convertView.findViewById(R.id.itinerary_title_text_view)).setText(title(obj.myItineraryString, obj.myItineraryType));
        ((TextView) convertView.findViewById(R.id.itinerary_adapter_start_time)).setText(mContext.getString(R.string.agenda_start_time, obj.myItineraryStartTime));
        TextView endTime = (TextView) convertView.findViewById(R.id.itinerary_adapter_end_time);
        // An end time equal to the text "null" hides the label. The text is still set, but it is
        // not shown.
        endTime.setVisibility(obj.myItineraryEndTime.equals("null") ? View.GONE : View.VISIBLE);
        endTime.setText(mContext.getString(R.string.agenda_end_time, obj.myItineraryEndTime));
        // The status label is hidden on every bind because this list has no add or remove action
        // and recycled rows reuse the layout.
        convertView.findViewById(R.id.itinerary_adapter_status).setVisibility(View.GONE);

        // isLiveQandADisable is read at bind time, so a change affects only rows bound afterwards.
        final boolean hasQandA = (obj.myItineraryTypeId.equals(MyItineraryFragmentWithTab.SessionId) || obj.myItineraryTypeId.equals(MyItineraryFragmentWithTab.AgendaId))
                && !MyItineraryFragmentWithTab.isLiveQandADisable;
        // Passing null clears a listener that a recycled row may still carry from a session or
        // agenda item bound earlier.
        convertView.setOnClickListener(!hasQandA ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myInterface != null) {
                    myInterface.myItineraryStartIntent(obj, attendeeId);
                }
            }
        });
        return convertView;
    }

    /**
     * Returns the first TITLE_KEYS value that is present and not the text "null". For example,
     * {"session_title":"null","title":"Panel"} gives "Panel". Text that is not JSON, or JSON with
     * none of the keys, falls back to moduleName.
     */
    private static String title(String data, String moduleName) {
        try {
            JSONObject json = new JSONObject(data);
            for (String key : TITLE_KEYS) {
                // getString turns non-string values into text, so a numeric value under a title
                // key still counts.
                if (json.has(key) && !json.getString(key).equals("null")) {
                    return json.getString(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moduleName;
    }
}
