/*
 * Fills agenda list rows with the HTML-rendered title, start time and end time, plus a round icon
 * holding the title's first letter. The icon colour comes from the title's hash code.
 */
package com.quaverix.isi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

/**
 * Adapter showing agenda items with a round initial-letter icon.
 */
class AgendaAdapter2 extends ArrayAdapter<LocalVariable.agendaObj> {

    Context mContext;
    /**
     * The same list given to the superclass; getView reads rows by position straight from it.
     */
    private final List<LocalVariable.agendaObj> agendaObjs;

    AgendaAdapter2(Context context,
                   List<LocalVariable.agendaObj> objects) {

        super(context, R.layout.agenda_cv, objects);
        this.mContext = context;
        this.agendaObjs = objects;
    }


    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("ViewHolder")
        View rowView = inflater.inflate(R.layout.agenda_cv_ori, parent, false);
        Context context = rowView.getContext();

        // Find the ImageView and TextView to populate
        TextView agendaTitle = (TextView) rowView.findViewById(R.id.agenda_title);
        TextView agendaStartime = (TextView) rowView.findViewById(R.id.agenda_start_time);
        TextView agendaEndtime = (TextView) rowView.findViewById(R.id.agenda_end_time);
        ImageView agendaIcon = (ImageView) rowView.findViewById(R.id.agenda_icon);

        // Html.fromHtml renders markup in the titles and times as formatting instead of showing
        // the tags as text.
        agendaTitle.setText(Html.fromHtml(agendaObjs.get(position).agendaTitle));
        agendaStartime.setText(Html.fromHtml(agendaObjs.get(position).agendaStartTime));
        agendaEndtime.setText(Html.fromHtml(agendaObjs.get(position).agendaEndTime));

        String sessionTitle = agendaObjs.get(position).agendaTitle;
        // The upper-cased first character of the raw title, not the HTML-rendered one, is shown in
        // the icon.
        String firstCharacter = sessionTitle.toUpperCase().substring(0, 1);

        // The colour depends only on the title text, so equal titles always get the same colour.
        int color = calculateColorBase(sessionTitle);

        // Instantiate a TextDrawable of our image
        TextDrawable textDrawable = TextDrawable.builder()
                .buildRound(firstCharacter, color);

        agendaIcon.setImageDrawable(textDrawable);

        return rowView;
    }

    private static int calculateColorBase(String key) {
        // A fixed ff alpha in front of six hex digits gives an opaque colour string.
        String colorStr = "#ff" + "%06X";

        // The mask keeps at most six hex digits even for negative hash codes and clears the lowest
        // bit of each digit; a hash of -1 gives 0xEEEEEE and the string #ffEEEEEE.
        return Color.parseColor(String.format(colorStr, (0xeeeeee & key.hashCode())));
    }
}
