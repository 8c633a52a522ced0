/*
 * Binds an expandable agenda list in which each group is an agenda item and each child is one of
 * its sessions, looked up in agendaSessionData by the agenda's agendaId. getGroupType picks the
 * group layout: an agenda with no sessions is drawn as a full card, and one with sessions becomes
 * a collapsible header whose times span those sessions. Favourite taps go through setupFav, which
 * writes to FavouriteDBAdapter and flips the in-memory flag. Card and live-question taps replace
 * the fragment in event_detail_fragment_container and add the change to the back stack.
 */
package com.quaverix.isi.activity;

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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaverix.isi.LocalVariable.agendaObj;
import com.quaverix.isi.LocalVariable.sessionObj;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.FavouriteDBAdapter;

import java.util.HashMap;
import java.util.List;

class AgendaAdapter3 extends BaseExpandableListAdapter {
    private FragmentActivity activity;
    private List<agendaObj> agendaObjList;
    /**
     * Keyed by agendaId. Every agenda in agendaObjList needs an entry, even an empty list, because
     * getChild, getChildrenCount and getGroupType call methods on the looked-up list without
     * checking it for null.
     */
    private HashMap<String, List<sessionObj>> agendaSessionData;
    private String selectedEventId;
    /**
     * Only read when a session card is tapped, to record the first visible position before
     * navigating away.
     */
    private ExpandableListView expandableListView;
    /**
     * Unboxed in the if checks, so a null value would throw. The flag is fixed for the adapter's
     * life, so a hidden live-question button never needs to be made visible again on a recycled
     * view.
     */
    private Boolean isLiveQuestionDisable;

    AgendaAdapter3(FragmentActivity activity,
                   List<agendaObj> agendaObjList,
                   HashMap<String, List<sessionObj>> agendaSessionData,
                   ExpandableListView expandableListView,
                   String selectedEventId,
                   Boolean isLiveQuestionDisable) {
        this.activity = activity;
        this.agendaObjList = agendaObjList;
        this.agendaSessionData = agendaSessionData;
        this.expandableListView = expandableListView;
        this.selectedEventId = selectedEventId;
        this.isLiveQuestionDisable = isLiveQuestionDisable;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each call goes from the group position to the agenda, to its agendaId, to that agenda's
        // session list, and then to the child at the given position.
        agendaObj mAgendaObj = agendaObjList.get(groupPosition);
        List<sessionObj> list = agendaSessionData.get(mAgendaObj.agendaId);
        return list.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Every child shares one layout, so getChildTypeCount returns 1 to match.
        return CHILD_TYPE_1;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        final sessionObj mSessionObj = (sessionObj) getChild(groupPosition, childPosition);

        LayoutInflater inf = activity.getLayoutInflater();
        Integer type = new Integer(getChildType(groupPosition, childPosition));

        // A recycled view is reused unless its tag differs from the child type. A freshly inflated
        // card is tagged with the type for this comparison.
        if (view == null || view.getTag() != type) {
            if (type == CHILD_TYPE_1) {
                view = inf.inflate(R.layout.agenda_cv_ori_3, null);
                view.setTag(type);
            }
        }

        if (type == CHILD_TYPE_1) {
            CardView cv = view.findViewById(R.id.agenda_cv);

            TextView tvTitle = view.findViewById(R.id.agenda_title);
            TextView tvStartTime = view.findViewById(R.id.agenda_start_time_main_text_view); // actually use main layout start time
            TextView tvEndTime = view.findViewById(R.id.agenda_end_time_main_text_view); // actually use main layout end time
            TextView tvVenue = view.findViewById(R.id.agenda_venue);
            LinearLayout venueLayout = view.findViewById(R.id.agenda_venue_layout);
            View colorBar = view.findViewById(R.id.agenda_cv_3_color_bar);

            LinearLayout bottomLayoutCalendar = view.findViewById(R.id.agenda_cv_3_bottom_calendar_layout);
            LinearLayout bottomLayoutLiveQuestion = view.findViewById(R.id.agenda_cv_3_bottom_live_question_layout);

            final ImageView favImageView = view.findViewById(R.id.agenda_bottom_calendar_image_view);

            final sessionObj obj = mSessionObj;

            // isFavourite is a string flag. Only the exact text "true" shows the filled icon, and
            // any other value shows the unfilled one.
            if (obj.isFavourite.equals("true")) {
                favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
            } else {
                favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
            }


            // Each bind attaches a new listener that holds this session. A recycled card therefore
            // toggles the session it currently shows. The in-memory flag is updated with the
            // database row, so the icon stays right when the card is bound again.
            bottomLayoutCalendar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    if (obj.isFavourite.equals("true")) {
                        setupFav(false, obj.sessionId, "session");
                        favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                        obj.isFavourite = "false";
                    } else {
                        setupFav(true, obj.sessionId, "session");
                        favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                        obj.isFavourite = "true";
                    }
                }
            });

            if (isLiveQuestionDisable){
                bottomLayoutLiveQuestion.setVisibility(View.GONE);
            }

            bottomLayoutLiveQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The live-question screen gets the session id, the type "session", the
                    // attendee id held in EventDetailActivity and this adapter's event id.
                    Fragment fragment = new LiveQuestionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.event.selectedSessionId", obj.sessionId);
                    bundle.putString("type", "session");
                    bundle.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    fragment.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                }
            });

            tvTitle.setText(mSessionObj.sessionTitle);
            // Missing venue and colour values arrive as the literal text "null", not as Java null.
            if (mSessionObj.sessionVenue.equals("null")) {
                venueLayout.setVisibility(View.GONE);
            } else {
                venueLayout.setVisibility(View.VISIBLE);
                tvVenue.setText(mSessionObj.sessionVenue);
            }
            // A session colour code goes straight to Color.parseColor, so it must already carry
            // its leading '#', unlike agenda codes below. An unparseable code makes parseColor
            // throw IllegalArgumentException.
            if (!mSessionObj.colorCode.equals("null")){
                colorBar.setBackgroundColor(Color.parseColor(mSessionObj.colorCode));
            }


            cv.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey2));

            // Characters 11 to 15 are taken as HH:mm. For a value shaped "YYYY-MM-DDTHH:MM:SS" the
            // result is "HH:MM". A string shorter than 16 characters throws
            // StringIndexOutOfBoundsException.
            tvStartTime.setText(mSessionObj.sessionStartTime.substring(11, 16));
            tvEndTime.setText(mSessionObj.sessionEndTime.substring(11, 16));

            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list's first visible position is stored in the static
                    // AgendaFragment3.scrollY before the detail fragment replaces this screen.
                    AgendaFragment3.scrollY = expandableListView.getFirstVisiblePosition();

                    Fragment fragment = new SessionDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.event.selectedSessionId", String.valueOf(obj.sessionId));
                    fragment.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();


                }
            });
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // The count is the size of the agenda's session list, so a session-less agenda reports 0
        // children.
        agendaObj mAgendaObj = agendaObjList.get(groupPosition);
        List<sessionObj> list = agendaSessionData.get(mAgendaObj.agendaId);
        return list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return agendaObjList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return agendaObjList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Groups are split on session count. An agenda with 3 sessions returns GROUP_TYPE_2
        // (header), and one with 0 sessions returns GROUP_TYPE_1 (card).
        agendaObj mAgendaObj = agendaObjList.get(groupPosition);
        List<sessionObj> list = agendaSessionData.get(mAgendaObj.agendaId);
        if (list.size() > 0) {
            return GROUP_TYPE_2;
        } else {
            return GROUP_TYPE_1;
        }
    }

    /**
     * The group type values must stay below getGroupTypeCount (2), and CHILD_TYPE_1 below
     * getChildTypeCount (1), because the list indexes its recycled views by these values.
     */
    private final static int GROUP_TYPE_1 = 0;
    private final static int GROUP_TYPE_2 = 1;
    private final static int CHILD_TYPE_1 = 0;

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;

        LayoutInflater inf = activity.getLayoutInflater();
        final agendaObj mAgendaObj = (agendaObj) getGroup(groupPosition);
        Integer type = new Integer(getGroupType(groupPosition));

        if (view == null || view.getTag() != type) {
            if (type == GROUP_TYPE_1) {
                // A session-less agenda reuses the session card layout, so it gets the same
                // favourite, live-question and detail controls as a session.
                view = inf.inflate(R.layout.agenda_cv_ori_3, null);
            } else if (type == GROUP_TYPE_2) {
                view = inf.inflate(R.layout.agenda_cv_header_with_session, null);
            }
        }

        if (type == GROUP_TYPE_1) {
            TextView tvTitle = view.findViewById(R.id.agenda_title);
            TextView tvEndTime = view.findViewById(R.id.agenda_end_time);
            TextView tvStartTime = view.findViewById(R.id.agenda_start_time_main_text_view); // actually use main layout start time
            TextView tvEndTimeMain = view.findViewById(R.id.agenda_end_time_main_text_view); // actually use main layout end time
            TextView tvVenue = view.findViewById(R.id.agenda_venue);
            LinearLayout venueLayout = view.findViewById(R.id.agenda_venue_layout);

            View colorBar = view.findViewById(R.id.agenda_cv_3_color_bar);

            final LinearLayout mainLayout = view.findViewById(R.id.agenda_cv_main_layout);
            LinearLayout bottomLayoutCalendar = view.findViewById(R.id.agenda_cv_3_bottom_calendar_layout);
            LinearLayout bottomLayoutLiveQuestion = view.findViewById(R.id.agenda_cv_3_bottom_live_question_layout);

            final ImageView favImageView = view.findViewById(R.id.agenda_bottom_calendar_image_view);

            // An agenda's favourite state is a boolean, unlike the string flag on sessions.
            if (mAgendaObj.isFav) {
                favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
            } else {
                favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
            }


            bottomLayoutCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAgendaObj.isFav) {
                        // Agenda ids are stored through the "agenda" branch of setupFav, in
                        // separate rows from session favourites.
                        setupFav(false, mAgendaObj.agendaId, "agenda");
                        favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                        mAgendaObj.isFav = false;
                    } else {
                        setupFav(true, mAgendaObj.agendaId, "agenda");
                        favImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                        mAgendaObj.isFav = true;
                    }
                }
            });

            if (isLiveQuestionDisable){
                bottomLayoutLiveQuestion.setVisibility(View.GONE);
            }

            bottomLayoutLiveQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new LiveQuestionFragment();
                    Bundle bundle = new Bundle();
                    // The agenda id goes under the session-id key, and type "agenda" tells the
                    // live-question screen which kind of id it received.
                    bundle.putString("com.quaverix.event.selectedSessionId", mAgendaObj.agendaId);
                    bundle.putString("type", "agenda");
                    bundle.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    fragment.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                }
            });

            // A session-less agenda card gets the lightGrey3 background on its inner layout, while
            // session cards set lightGrey2 on the CardView.
            mainLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey3));
            CardView cv = view.findViewById(R.id.agenda_cv);
            // A session-less agenda opens AgendaDetailFragment keyed by agendaId. Unlike a session
            // tap, it does not record the scroll position.
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String agendaId = mAgendaObj.agendaId;
                    Fragment fragment = new AgendaDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.event.selectedAgendaId", agendaId);
                    fragment.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                }
            });
            tvTitle.setText(mAgendaObj.agendaTitle);
            tvEndTimeMain.setText(mAgendaObj.agendaEndTime.substring(11, 16));
            tvStartTime.setText(mAgendaObj.agendaStartTime.substring(11, 16));

            if (!mAgendaObj.colorCode.equals("null")){
                // Agenda colour codes are stored without '#', so one is prefixed: "1A2B3C" becomes
                // "#1A2B3C".
                colorBar.setBackgroundColor(Color.parseColor("#" + mAgendaObj.colorCode));
            }

            if (mAgendaObj.agendaVenue.equals("null")) {
                venueLayout.setVisibility(View.GONE);
            } else {
                tvVenue.setText(mAgendaObj.agendaVenue);
                venueLayout.setVisibility(View.VISIBLE);
            }

        } else if (type == GROUP_TYPE_2) {

            RelativeLayout headerLayout = view.findViewById(R.id.agenda_cv_header_layout);
            TextView tvTitle = view.findViewById(R.id.agenda_cv_header_with_session);
            TextView tvStartTime = view.findViewById(R.id.agenda_start_time_main_text_view); // actually use main layout start time
            TextView tvEndTime = view.findViewById(R.id.agenda_end_time_main_text_view); // actually use main layout end time
            ImageView collapseIcon = view.findViewById(R.id.agenda_cv_header_group_icon);
            View colorBar = view.findViewById(R.id.agenda_cv_header_with_session_color_bar);

            // The header spans its sessions: start comes from the first session and end from the
            // last. Sessions at 09:00–10:00 and 10:30–12:00 show 09:00–12:00. This relies on the
            // list being in time order.
            List<sessionObj> l = agendaSessionData.get(mAgendaObj.agendaId);
            if (l.size() > 0) {
                tvStartTime.setText(l.get(0).sessionStartTime.substring(11, 16));
                tvEndTime.setText(l.get(l.size() - 1).sessionEndTime.substring(11, 16));
            } else {
                tvStartTime.setText(mAgendaObj.agendaStartTime.substring(11, 16));
                tvEndTime.setText(mAgendaObj.agendaEndTime.substring(11, 16));
            }
            tvTitle.setText(mAgendaObj.agendaTitle);
            headerLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey3));
            // The arrow icon follows the expansion state the list passes in on each redraw.
            if (isExpanded) {
                collapseIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_collapse));
            } else {
                collapseIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_expand));
            }

            if (!mAgendaObj.colorCode.equals("null")){
                colorBar.setBackgroundColor(Color.parseColor("#" + mAgendaObj.colorCode));
            }
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return super.getCombinedChildId(groupId, childId);
    }

    /**
     * Opens a FavouriteDBAdapter for this one change and closes it afterwards. A session or agenda
     * favourite row is tied to selectedEventId on insert and deleted by item id alone. A type
     * other than "session" or "agenda" only opens and closes the database.
     */
    private void setupFav(Boolean isFav, String itemId, String type) {

        FavouriteDBAdapter mFavouriteDBAdapter;
        mFavouriteDBAdapter = new FavouriteDBAdapter(activity);
        mFavouriteDBAdapter.open();

        if (type.equals("session")) {
            if (isFav) {
                mFavouriteDBAdapter.insertSessionFavRow(itemId, selectedEventId);
            } else {
                mFavouriteDBAdapter.deleteSessionFavRowBySessionId(itemId);
            }
        } else {
            if (type.equals("agenda")) {
                if (isFav) {
                    mFavouriteDBAdapter.insertAgendaFavRow(itemId, selectedEventId);
                } else {
                    mFavouriteDBAdapter.deleteAgendaFavRowByAgendaId(itemId);
                }
            }
        }

        mFavouriteDBAdapter.close();
    }
}
