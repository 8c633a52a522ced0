/*
 * Feeds an ExpandableListView straight from agendaObjList: each agendaObj is a group, and its
 * children list supplies the rows beneath it. getGroupType splits the groups in two. An item with
 * children becomes a session header with a time span, and an item without children is drawn as a
 * full agenda card in the group slot. Group cards and child cards share the agenda_cv_ori_3 layout
 * and bind title, HH:mm times, location and a favourite icon from the same agendaObj fields.
 * Favourite taps flip the icon and the object's isFav flag, and tapping a group card opens
 * AgendaDetailFragmentWithTab on the activity's back stack.
 */
package com.quaverix.isi.activity_v2;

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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaverix.isi.LocalVariable_V2.agendaObj;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AgendaAdapter3_ori extends BaseExpandableListAdapter {
    /**
     * Group type 1 is a standalone agenda card and type 2 a session header; both values must stay
     * below getGroupTypeCount, and the single child type below getChildTypeCount.
     */
    private static final int GROUP_TYPE_1 = 0;
    private static final int GROUP_TYPE_2 = 1;
    private static final int CHILD_TYPE_1 = 0;


    private FragmentActivity activity;
    private List<agendaObj> agendaObjList;
    private ExpandableListView expandableListView;
    private String selectedEventId;
    private Boolean isLiveQuestionDisable;

    private List<String> venueList;
    private HashMap<String, ArrayList<agendaObj>> venueAgendaMap;


    /**
     * Keeps the caller's list references as given; agendaObjList is read again on every group and
     * child lookup, so changes to it show on the next redraw.
     */
    AgendaAdapter3_ori(FragmentActivity activity, List<agendaObj> agendaObjList, ExpandableListView expandableListView, String selectedEventId, Boolean isLiveQuestionDisable,
                   ArrayList<String> venueList,
                   HashMap<String,ArrayList<agendaObj>> venueAgendaMap) {
        this.activity = activity;
        this.agendaObjList = agendaObjList;
        this.expandableListView = expandableListView;
        this.selectedEventId = selectedEventId;
        this.isLiveQuestionDisable = isLiveQuestionDisable;
        this.venueList = venueList;
        this.venueAgendaMap = venueAgendaMap;
    }

    /**
     * Child ids repeat across groups because they are only the position; the base
     * getCombinedChildId merges them with the group id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Rows are the nested children list of the group's agendaObj; a position outside either list
     * makes the list get throw IndexOutOfBoundsException.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return agendaObjList.get(groupPosition).children.get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        final agendaObj childAgenda = (agendaObj) getChild(groupPosition, childPosition);
        LayoutInflater infalInflater = activity.getLayoutInflater();

        Integer childViewType = getChildType(groupPosition, childPosition);

        // Reuse depends on the tag matching CHILD_TYPE_1; a freshly inflated card is tagged so a
        // later recycle can be compared.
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

                // Set on every bind because a recycled card may still show another row's icon.
                if (childAgenda.isFav) {
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                } else {
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                }

                // Flips the icon and isFav on the child agendaObj stored inside agendaObjList, so
                // scrolling away and back keeps the new state; setupFav receives the literal
                // "agenda" as its event id argument.
                agenda_cv_3_bottom_calendar_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (childAgenda.isFav) {
                            setupFav(false, childAgenda.agendaID, "agenda");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                            childAgenda.isFav = false;
                        } else {
                            setupFav(true, childAgenda.agendaID, "agenda");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                            childAgenda.isFav = true;
                        }
                    }
                });

                // isLiveQuestionDisable is unboxed here, so it must be non-null; when it is false,
                // the strip keeps whatever visibility the layout or a recycled view already has.
                if (isLiveQuestionDisable) {
                    agenda_cv_3_bottom_live_question_layout.setVisibility(View.GONE);
                }

                agenda_cv_3_bottom_live_question_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                agenda_title.setText(childAgenda.name);

                // The string "null" means no location and hides the row; any other value shows the
                // row again, so a recycled card does not stay hidden.
                if (childAgenda.location.equals("null")) {
                    agenda_venue_layout.setVisibility(View.GONE);
                } else {
                    agenda_venue_layout.setVisibility(View.VISIBLE);
                    agenda_venue.setText(childAgenda.location);
                }

                agenda_cv.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey2));

                // Takes characters 11 to 15, which for a yyyy-MM-dd HH:mm:ss value is the HH:mm
                // part; a string shorter than 16 characters makes substring throw.
                agenda_start_time_view.setText(childAgenda.fromDate.substring(11, 16));
                agenda_end_time_view.setText(childAgenda.endDate.substring(11, 16));

                agenda_cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                break;
        }


        return view;
    }

    /**
     * Counts the nested children list, the same list getChild indexes.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return agendaObjList.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return agendaObjList.get(groupPosition);

    }

    @Override
    public int getGroupCount() {
        return agendaObjList.size();
    }

    /**
     * A group with children, e.g. three sessions, becomes GROUP_TYPE_2 and is drawn as a header. A
     * group with no children becomes GROUP_TYPE_1 and is drawn as a card, and its child count of 0
     * leaves nothing to expand.
     */
    @Override
    public int getGroupType(int groupPosition) {
        if (agendaObjList.get(groupPosition).children.size() > 0) {
            return GROUP_TYPE_2;
        }

        return GROUP_TYPE_1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        LayoutInflater infalInflater = activity.getLayoutInflater();
        final agendaObj agendaObj = (agendaObj) getGroup(groupPosition);

        Integer groupViewType = getGroupType(groupPosition);

        // Inflates the card layout for type 1 and the header layout for type 2 when no view is
        // passed or its tag does not match.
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

        switch (groupViewType) {
            // A childless group is bound like a child card, with its own favourite toggle and
            // detail tap, and reads the same agendaObj fields.
            case GROUP_TYPE_1:
                TextView agenda_title = (TextView) view.findViewById(R.id.agenda_title);

                TextView agenda_end_time_view = (TextView) view.findViewById(R.id.agenda_end_time);

                TextView agenda_start_time_view = (TextView) view.findViewById(R.id.agenda_start_time_main_text_view);
                TextView agenda_end_time_main = (TextView) view.findViewById(R.id.agenda_end_time_main_text_view);
                final TextView agenda_venue = (TextView) view.findViewById(R.id.agenda_venue);
                final LinearLayout agenda_venue_layout = (LinearLayout) view.findViewById(R.id.agenda_venue_layout);
                View color_bar = view.findViewById(R.id.agenda_cv_3_color_bar);

                final LinearLayout agenda_main_linear_layout = (LinearLayout) view.findViewById(R.id.agenda_cv_main_layout);

                LinearLayout agenda_cv_3_bottom_calendar_layout = (LinearLayout) view.findViewById(R.id.agenda_cv_3_bottom_calendar_layout);
                LinearLayout agenda_cv_3_bottom_live_question_layout = (LinearLayout) view.findViewById(R.id.agenda_cv_3_bottom_live_question_layout);
                final ImageView favImageView = (ImageView) view.findViewById(R.id.agenda_bottom_calendar_image_view);

                if (agendaObj.isFav) {
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                } else {
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                }

                // Same toggle as for child rows, but it acts on the group's own agendaObj, so the
                // change persists in agendaObjList across rebinds.
                agenda_cv_3_bottom_calendar_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (agendaObj.isFav) {
                            setupFav(false, agendaObj.agendaID, "agenda");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                            agendaObj.isFav = false;
                        } else {
                            setupFav(true, agendaObj.agendaID, "agenda");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                            agendaObj.isFav = true;
                        }
                    }
                });
                // The live-question strip is always hidden on group cards; on child cards it
                // depends on isLiveQuestionDisable.
                agenda_cv_3_bottom_live_question_layout.setVisibility(View.GONE);

                agenda_cv_3_bottom_live_question_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                // Group cards colour their inner layout lightGrey3, while child cards colour the
                // card itself lightGrey2, so the two can be told apart.
                agenda_main_linear_layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey3));

                CardView agenda_cv = (CardView) view.findViewById(R.id.agenda_cv);

                // Opens the detail fragment in event_detail_fragment_container with the agenda and
                // event ids under agendaID and eventId, and adds the swap to the back stack so
                // Back returns here.
                agenda_cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String agendaId = agendaObj.agendaID;
                        String eventId = agendaObj.eventID;

                        AgendaDetailFragmentWithTab agendaDetailFragmentWithTab = new AgendaDetailFragmentWithTab();
                        Bundle bundle = new Bundle();
                        bundle.putString("agendaID", agendaId);
                        bundle.putString("eventId", eventId);
                        agendaDetailFragmentWithTab.setArguments(bundle);


                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, agendaDetailFragmentWithTab).addToBackStack(null).commit();
                    }
                });

                agenda_title.setText(agendaObj.name);
                // Same characters 11 to 15 slicing as the child card; both date strings must be
                // non-null and at least 16 characters long.
                agenda_end_time_main.setText(agendaObj.endDate.substring(11, 16));
                agenda_start_time_view.setText(agendaObj.fromDate.substring(11, 16));



                // The string "null" hides the venue row; any other value fills it and shows it
                // again for recycled views.
                if (agendaObj.location.equals("null")) {
                    agenda_venue_layout.setVisibility(View.GONE);
                } else {
                    agenda_venue.setText(agendaObj.location);
                    agenda_venue_layout.setVisibility(View.VISIBLE);
                }
                break;
            case GROUP_TYPE_2:

                RelativeLayout agenda_cv_header_layout = (RelativeLayout) view.findViewById(R.id.agenda_cv_header_layout);

                TextView agenda_cv_header_with_session = (TextView) view.findViewById(R.id.agenda_cv_header_with_session);

                TextView agenda_start_time_text = (TextView) view.findViewById(R.id.agenda_start_time_main_text_view);
                TextView agenda_end_time_text = (TextView) view.findViewById(R.id.agenda_end_time_main_text_view);

                ImageView iconView = (ImageView) view.findViewById(R.id.agenda_cv_header_group_icon);

                View color_bar_header = view.findViewById(R.id.agenda_cv_header_with_session_color_bar);

                // The header spans its sessions, taking the start from the first child's fromDate
                // and the end from the last child's endDate, so children are expected in time
                // order; e.g. sessions 09:00–10:00 and 10:30–12:00 give 09:00 to 12:00. Only
                // strings longer than 16 characters are cut; a shorter one leaves that text view
                // as it was.
                if (agendaObj.children.size() > 0) {
                    if (agendaObj.children.get(0).fromDate.length() > 16) {
                        agenda_start_time_text.setText(agendaObj.children.get(0).fromDate.substring(11, 16));
                    }
                    if (agendaObj.children.get(agendaObj.children.size() - 1).endDate.length() > 16) {
                        agenda_end_time_text.setText(agendaObj.children.get(agendaObj.children.size() - 1).endDate.substring(11, 16));
                    }
                } else {
                    agenda_start_time_text.setText(agendaObj.fromDate.substring(11, 16));
                    agenda_end_time_text.setText(agendaObj.endDate.substring(11, 16));
                }

                // The header title is the group item's own name, not a venue.
                agenda_cv_header_with_session.setText(agendaObj.name);

                // The header background is always lightGrey3; no colour is taken from the
                // agendaObj.
                agenda_cv_header_layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey3));



                // b is the expanded flag: arrow_collapse while the group is open, arrow_expand
                // while it is closed.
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
     * Ids are positions, and returning false tells the list not to rely on them across data
     * changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One child type, matching CHILD_TYPE_1 from getChildType.
     */
    @Override
    public int getChildTypeCount() {
        return 1;
    }

    /**
     * Covers both values getGroupType returns, 0 and 1.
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

    private void setupFav(Boolean isAdd, String agendaId, String eventId) {
    }
}
