/*
 * Adapts a list of custom-field objects to rows in a list view. Each row shows an object's theme
 * as the title and its fields as the value. A view passed in for reuse is kept and only its texts
 * are reset, and a row is inflated only when none is given.
 */
package com.quaverix.isi.activity;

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

class ExhibitorThemeAdapter extends ArrayAdapter<LocalVariable.exhibitorCustomFieldObj> {
    Context mContext;
    /**
     * This is the same list passed to the superclass, so positions here match the adapter's item
     * positions.
     */
    private final List<LocalVariable.exhibitorCustomFieldObj> exhibitorCustomFieldObjs;

    ExhibitorThemeAdapter(Context context, List<LocalVariable.exhibitorCustomFieldObj> exhibitorCustomFieldObjs) {
        super(context, R.layout.exhibitor_custom_fields_layout, exhibitorCustomFieldObjs);
        mContext = context;
        this.exhibitorCustomFieldObjs = exhibitorCustomFieldObjs;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View vi = view;

        // A reused row keeps its layout and only its texts change, so every row view must contain
        // both text views.
        if (vi == null) {
            vi = mInflater.inflate(R.layout.exhibitor_custom_fields_layout, parent, false);
        }

        TextView exhibitorCustomFieldTitle = vi.findViewById(R.id.exhibitor_custom_field_title);
        TextView exhibitorCustomField = vi.findViewById(R.id.exhibitor_custom_field);

        // The position must be a valid index into the list, or get throws.
        exhibitorCustomFieldTitle.setText(exhibitorCustomFieldObjs.get(position).theme);
        exhibitorCustomField.setText(exhibitorCustomFieldObjs.get(position).fields);

        return vi;
    }
}
