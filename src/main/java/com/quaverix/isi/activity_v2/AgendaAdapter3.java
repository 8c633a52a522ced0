/*
 * Feeds an ExpandableListView with one group per venue entry in venueAgendaObjs and one child per
 * agenda item in that entry's agendaObjs list. getGroupView draws a coloured venue header whose
 * arrow follows the expanded state. getChildView draws an agenda card with a time range, an
 * optional location, a category colour bar, a favourite toggle and a tap target. The favourite
 * toggle saves through setupFav into FavouriteDBAdapter_v2 and also changes the shared agendaObj,
 * so later rebinds show the new state. Tapping a card swaps in AgendaDetailFragmentWithTab on the
 * hosting activity's back stack.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.LocalVariable_V2.agendaObj;
import com.quaverix.isi.LocalVariable_V2.venueAgendaObj;
import com.quaverix.isi.R;
import com.quaverix.isi.storage_v2.FavouriteDBAdapter_v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AgendaAdapter3 extends BaseExpandableListAdapter {
    /**
     * View-type constants; the list uses them as recycle-bucket indexes, so group types must stay
     * below getGroupTypeCount and child types below getChildTypeCount.
     */
    private static final int GROUP_TYPE_1 = 0;
    private static final int GROUP_TYPE_2 = 1;
    private static final int CHILD_TYPE_1 = 0;

    /**
     * Backing data for every group and child lookup; the positions the list passes in index
     * straight into it, so changes to it must be followed by the adapter's usual data-changed
     * notification.
     */
    private ArrayList<venueAgendaObj> venueAgendaObjs;
    /**
     * Passed to the detail fragment as a Serializable argument, and its id is stored with each
     * added favourite, so it must be non-null before a favourite is added.
     */
    LocalVariable_V2.eventMenuObj eventMenuObj;


    private FragmentActivity activity;
    private List<agendaObj> agendaObjList;
    private ExpandableListView expandableListView;
    private String selectedEventId;
    private Boolean isLiveQuestionDisable;

    private List<String> venueList;
    private HashMap<String, ArrayList<agendaObj>> venueAgendaMap;


    /**
     * Keeps the caller's collections by reference, so later changes the caller makes to
     * venueAgendaObjs are read on the next redraw.
     */
    AgendaAdapter3(FragmentActivity activity,
                   List<agendaObj> agendaObjList,
                   ExpandableListView expandableListView,
                   String selectedEventId,
                   Boolean isLiveQuestionDisable,
                   ArrayList<String> venueList,
                   HashMap<String,ArrayList<agendaObj>> venueAgendaMap,
                   ArrayList<venueAgendaObj> venueAgendaObjs,
                   LocalVariable_V2.eventMenuObj eventMenuObj) {
        this.activity = activity;
        this.agendaObjList = agendaObjList;
        this.expandableListView = expandableListView;
        this.selectedEventId = selectedEventId;
        this.isLiveQuestionDisable = isLiveQuestionDisable;
        this.venueList = venueList;
        this.venueAgendaMap = venueAgendaMap;
        this.venueAgendaObjs = venueAgendaObjs;
        this.eventMenuObj = eventMenuObj;
    }

    /**
     * Child ids are only the position inside the group, so the same id repeats across groups; the
     * base getCombinedChildId mixes in the group id to tell them apart.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the venue entry by group position, then indexes its agenda list; positions up
        // to the list size go to tmp.get, and only a larger position returns a new default
        // agendaObj.
        ArrayList<agendaObj> tmp = venueAgendaObjs.get(groupPosition).agendaObjs;

        if (tmp.size() >= childPosition) {
            return tmp.get(childPosition);
        }

        return new LocalVariable_V2.agendaObj();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        final agendaObj childAgenda = (agendaObj) getChild(groupPosition, childPosition);
        LayoutInflater infalInflater = activity.getLayoutInflater();

        // Only one child type exists, so this is always CHILD_TYPE_1 (0).
        Integer childViewType = getChildType(groupPosition, childPosition);

        // A passed-in view is reused only when its tag holds the expected type; otherwise a fresh
        // card is inflated and tagged so the next recycle can be compared.
        if (view == null || (view.getTag() != childViewType)) {
            switch (childViewType) {
                case CHILD_TYPE_1:
                    view = infalInflater.inflate(R.layout.agenda_cv_ori_3, null);
                    view.setTag(childViewType);
                    break;
            }

        }

        switch (childViewType) {
            case CHILD_TYPE_1:
                final CardView agenda_cv = (CardView) view.findViewById(R.id.agenda_cv);
                TextView agenda_title = (TextView) view.findViewById(R.id.agenda_title);

                TextView agenda_start_time_view = (TextView) view.findViewById(R.id.agenda_start_time_main_text_view);
                TextView agenda_end_time_view = (TextView) view.findViewById(R.id.agenda_end_time_main_text_view);


                final TextView agenda_venue = (TextView) view.findViewById(R.id.agenda_venue);
                final LinearLayout agenda_venue_layout = (LinearLayout) view.findViewById(R.id.agenda_venue_layout);
                View color_bar = view.findViewById(R.id.agenda_cv_3_color_bar);

                LinearLayout agenda_cv_3_bottom_calendar_layout = (LinearLayout) view.findViewById(R.id.agenda_cv_3_bottom_calendar_layout);
                LinearLayout agenda_cv_3_bottom_live_question_layout = (LinearLayout) view.findViewById(R.id.agenda_cv_3_bottom_live_question_layout);
                final ImageView favImageView = (ImageView) view.findViewById(R.id.agenda_bottom_calendar_image_view);

                // The icon is set on every bind because the card may be a recycled view still
                // showing another item's favourite state.
                if (childAgenda.isFav) {
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                } else {
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                }

                // The literal string "null" marks a missing category colour; any other value goes
                // to Color.parseColor, which throws IllegalArgumentException for a string it
                // cannot parse. INVISIBLE keeps the bar's space in the layout, unlike GONE.
                if (!childAgenda.agendaCategoryColor.equals("null")) {
                    color_bar.setVisibility(View.VISIBLE);
                    color_bar.setBackgroundColor(Color.parseColor(childAgenda.agendaCategoryColor));
                } else {
                    color_bar.setVisibility(View.INVISIBLE);
                }

                // Reads the in-memory isFav flag, writes the change to the database, swaps the
                // icon and then flips the flag; because the flag lives on the agendaObj held in
                // venueAgendaObjs, a later rebind of this position shows the new state.
                agenda_cv_3_bottom_calendar_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (childAgenda.isFav) {
                            setupFav(false, childAgenda.agendaID, selectedEventId, activity.getApplicationContext());
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                            childAgenda.isFav = false;
                        } else {
                            setupFav(true, childAgenda.agendaID, selectedEventId, activity.getApplicationContext());
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                            childAgenda.isFav = true;
                        }
                    }
                });

                // The live-question strip is always hidden on these cards.
                agenda_cv_3_bottom_live_question_layout.setVisibility(View.GONE);

                agenda_cv_3_bottom_live_question_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                agenda_title.setText(childAgenda.name);

                // location must be non-null; the string "null" hides the whole venue row, and any
                // other value makes the row visible again so a recycled card does not keep a
                // hidden row.
                if (childAgenda.location.equals("null")) {
                    agenda_venue_layout.setVisibility(View.GONE);
                } else {
                    agenda_venue_layout.setVisibility(View.VISIBLE);
                    agenda_venue.setText(childAgenda.location);
                }

                agenda_cv.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey2));

                // Shows characters 11 to 15; for a value laid out as yyyy-MM-dd HH:mm:ss that is
                // the HH:mm part, e.g. 14:05, while a string shorter than 16 characters makes
                // substring throw StringIndexOutOfBoundsException.
                agenda_start_time_view.setText(childAgenda.fromDate.substring(11, 16));
                agenda_end_time_view.setText(childAgenda.endDate.substring(11, 16));

                // Replaces whatever fills event_detail_fragment_container and records the swap on
                // the back stack, so Back returns to this list; the fragment gets the agenda id,
                // event id and eventMenuObj under the keys agendaID, eventId and object.
                agenda_cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String agendaId = childAgenda.agendaID;
                        String eventId = childAgenda.eventID;

                        AgendaDetailFragmentWithTab agendaDetailFragmentWithTab = new AgendaDetailFragmentWithTab();
                        Bundle bundle = new Bundle();
                        bundle.putString("agendaID", agendaId);
                        bundle.putString("eventId", eventId);
                        bundle.putSerializable("object",eventMenuObj);
                        agendaDetailFragmentWithTab.setArguments(bundle);


                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, agendaDetailFragmentWithTab).addToBackStack(null).commit();
                    }
                });
                break;
        }





        return view;
    }

    /**
     * Counts the same venue entry that getChild indexes, so the two stay in step.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return venueAgendaObjs.get(groupPosition).agendaObjs.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return venueAgendaObjs.get(groupPosition);

    }

    @Override
    public int getGroupCount() {
        return venueAgendaObjs.size();
    }

    /**
     * Every group, empty or not, is reported as GROUP_TYPE_2, so getGroupView always inflates the
     * header-with-session layout.
     */
    @Override
    public int getGroupType(int groupPosition) {
        if (venueAgendaObjs.get(groupPosition).agendaObjs.size() > 0) {
        }

        return GROUP_TYPE_2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        LayoutInflater infalInflater = activity.getLayoutInflater();
        venueAgendaObj venueAgendaObj = (venueAgendaObj) getGroup(groupPosition);

        Integer groupViewType = getGroupType(groupPosition);

        // A passed-in view is reused only if its tag equals the required group type; otherwise the
        // layout for that type is inflated.
        if (view == null || (view.getTag() != groupViewType)) {
            switch (groupViewType) {
                case GROUP_TYPE_1:
                    view = infalInflater.inflate(R.layout.agenda_cv_ori_3, null);
                    break;
                case GROUP_TYPE_2:
                    view = infalInflater.inflate(R.layout.agenda_cv_header_with_session, null);
                    break;
            }
        }

        // Both cases share one binding that looks up the header layout's ids and shows the venue
        // name.
        switch (groupViewType) {
            case GROUP_TYPE_1:
            case GROUP_TYPE_2:
                RelativeLayout headerLayout = (RelativeLayout) view.findViewById(R.id.agenda_cv_header_layout);
                TextView agenda_cv_header_with_session = (TextView) view.findViewById(R.id.agenda_cv_header_with_session);

                TextView agenda_start_time_view = (TextView) view.findViewById(R.id.agenda_start_time_main_text_view);
                TextView agenda_end_time_view = (TextView) view.findViewById(R.id.agenda_end_time_main_text_view);

                ImageView iconView = (ImageView) view.findViewById(R.id.agenda_cv_header_group_icon);

                View color_bar = view.findViewById(R.id.agenda_cv_header_with_session_color_bar);

                agenda_cv_header_with_session.setText(venueAgendaObj.venue);

                // colorCode and fontColor use the string "null" for no value and fall back to a
                // lightGrey3 background and grey2 text; any other value must be a string
                // Color.parseColor accepts.
                if(!venueAgendaObj.colorCode.equals("null")){
                    headerLayout.setBackgroundColor(Color.parseColor(venueAgendaObj.colorCode));
                }else{
                    headerLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey3));
                }

                if(!venueAgendaObj.fontColor.equals("null")){
                    agenda_cv_header_with_session.setTextColor(Color.parseColor(venueAgendaObj.fontColor));
                }else{
                    agenda_cv_header_with_session.setTextColor(ContextCompat.getColor(activity, R.color.grey2));
                }

                // b is the list's expanded flag: an expanded group shows arrow_collapse, a
                // collapsed one arrow_expand.
                if (b) {
                    iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_collapse));
                } else {
                    iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_expand));
                }
                break;
        }
        return view;
    }

    /**
     * Ids come from getGroupId and getChildId, which return positions; returning true here tells
     * the list it may rely on them across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Matches the single value getChildType returns; the list sizes its recycle pool from this
     * count.
     */
    @Override
    public int getChildTypeCount() {
        return 1;
    }

    /**
     * Two group types, 0 and 1, so any value getGroupType returns stays below this count.
     */
    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return CHILD_TYPE_1;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return super.getCombinedChildId(groupId, childId);
    }

    /**
     * Each call opens and closes its own FavouriteDBAdapter_v2 connection, so nothing stays open
     * between taps. Adding stores the agenda id, the selected event id and eventMenuObj.id, while
     * removing deletes by agenda id only. A short Toast built from the given context confirms
     * either result.
     */
    private void setupFav(Boolean isAdd, String agendaId, String eventId, Context context) {
        FavouriteDBAdapter_v2 favouriteDBAdapter = new FavouriteDBAdapter_v2(context);
        favouriteDBAdapter.open();
        if (isAdd) {
            favouriteDBAdapter.insertAgendaFavRow(agendaId, eventId, eventMenuObj.id);
            Toast.makeText(context, context.getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
        } else {
            favouriteDBAdapter.deleteAgendaFavRowByAgendaId(agendaId);
            Toast.makeText(context, context.getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
        }
        favouriteDBAdapter.close();
    }
}
