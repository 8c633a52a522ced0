/*
 * Feeds an ExpandableListView with agenda entries as groups and each agenda's sessions as
 * children, linking the two through agendaId as the key into the session map. getGroupType decides
 * how each agenda is drawn. An agenda with no sessions becomes a standalone card, and one with
 * sessions becomes an expandable header whose time span comes from its first and last session.
 * Children are always session cards. On every card, the favourite icon flips a flag on the shared
 * model object and writes the change through setupFav into FavouriteDBAdapter. The live-question
 * area and the card body replace the activity's fragment container with a question or detail
 * fragment on the back stack.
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
import androidx.fragment.app.FragmentManager;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.storage.FavouriteDBAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Every group index must lead, through agendaObjList and its agendaId, to a non-null list in
 * agendaSessionData. Otherwise getChildrenCount, getGroupType and getGroupView throw
 * NullPointerException.
 */
class TempAdapter extends BaseExpandableListAdapter {


    /**
     * Group rows in display order; a group position indexes this list and also serves as the group
     * id.
     */
    private List<LocalVariable.agendaObj> agendaObjList;
    /**
     * Source of the layout inflater, colours and drawables, and of the support FragmentManager
     * used by every card tap.
     */
    private FragmentActivity activity;
   /**
    * Sessions per agenda, keyed by agendaId; an empty list turns that agenda into a plain card
    * instead of an expandable header.
    */
   private HashMap<String,List<LocalVariable.sessionObj>> agendaSessionData;
    /**
     * Only read when a session card is tapped, to record the list's first visible position.
     */
    private ExpandableListView expandableListView;
    /**
     * The single child view type; getChildType returns it for every position.
     */
    private static final int CHILD_TYPE_1=0;
   /**
    * Group type ids must stay 0 and 1, because the list view requires each type to be below
    * getGroupTypeCount.
    */
   private static final int GROUP_TYPE_1=0;
   private static final int GROUP_TYPE_2=1;
    /**
     * When true, the live-question area is hidden on each card drawn; it is unboxed in both view
     * methods, so null here throws.
     */
    private Boolean isLiveQuestionDisable;

    /**
     * Stored with each new favourite row and passed to LiveQuestionFragment.
     */
    private String selectedEventId;
    /**
     * Keeps the references it is given without copying, so favourite flags flipped in the click
     * handlers change the caller's model objects too.
     */
    TempAdapter(FragmentActivity activity, List<LocalVariable.agendaObj> obj, HashMap<String,List<LocalVariable.sessionObj>> sessionData, ExpandableListView expandableListView, String selectedEventId, Boolean isLiveQuestionDisable){
        this.activity = activity;
        this.agendaObjList=obj;
        this.agendaSessionData =sessionData;
        this.expandableListView=expandableListView;
        this.selectedEventId=selectedEventId;
        this.isLiveQuestionDisable=isLiveQuestionDisable;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition indexes the session list of the agenda at groupPosition, found by its
        // agendaId.
        LocalVariable.agendaObj parent=agendaObjList.get(groupPosition);
        return agendaSessionData.get(parent.agendaId).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; getCombinedChildId pairs each one with its group id.
        return (long)childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final LocalVariable.sessionObj sessionObj=(LocalVariable.sessionObj) getChild(groupPosition,childPosition);

        LayoutInflater layoutInflater=activity.getLayoutInflater();

        // Always CHILD_TYPE_1, so the only layout a child can get is agenda_cv_ori_3.
        int type=getChildType(groupPosition,childPosition);
        Integer tag = new Integer(type);
        // The tag records which type a view was inflated for; a view that fails this test is
        // replaced by a freshly inflated card.
        if(convertView==null || convertView.getTag()!=tag) {
            if(type==CHILD_TYPE_1){
               convertView=layoutInflater.inflate(R.layout.agenda_cv_ori_3,null);
                convertView.setTag(tag);
            }
        }

        switch(type){
            case CHILD_TYPE_1 :
                CardView cardView=convertView.findViewById(R.id.agenda_cv);
                TextView titleTextView=convertView.findViewById(R.id.agenda_title);
                TextView startTime=convertView.findViewById(R.id.agenda_start_time_main_text_view);
                TextView endTime=convertView.findViewById(R.id.agenda_end_time_main_text_view);
                TextView venue=convertView.findViewById(R.id.agenda_venue);
                LinearLayout venueLayout=convertView.findViewById(R.id.agenda_venue_layout);
                View colorCodeView=convertView.findViewById(R.id.agenda_cv_3_color_bar);
                LinearLayout calendarLayout=convertView.findViewById(R.id.agenda_cv_3_bottom_calendar_layout);
                LinearLayout liveQuestionLayout=convertView.findViewById(R.id.agenda_cv_3_bottom_live_question_layout);
                ImageView favImageView=convertView.findViewById(R.id.agenda_bottom_calendar_image_view);

                // A session's favourite state is the string "true"; any other value, including
                // "false", shows the empty icon.
                if(sessionObj.isFavourite.equals("true"))
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_filled));
                else
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_unfilled));

                // The toggle writes the database first, then swaps the icon, then updates the
                // model string, so a later redraw of this row matches what was stored.
                calendarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(sessionObj.isFavourite.equals("true")){
                            setupFav(false,sessionObj.sessionId,"session");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_unfilled));
                            sessionObj.isFavourite="false";
                        }
                        else{
                            setupFav(true,sessionObj.sessionId,"session");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_filled));

                            sessionObj.isFavourite="true";
                        }

                    }
                });

                // Hides the live-question area when the event has that feature turned off.
                if(isLiveQuestionDisable) liveQuestionLayout.setVisibility(View.GONE);
                // Opens LiveQuestionFragment for this session with the session id, the type
                // "session", the attendee id read from EventDetailActivity's static field and this
                // event id. The replace is added to the back stack so Back returns to the agenda
                // list.
                liveQuestionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment agendaFragment = new LiveQuestionFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("com.quaverix.event.selectedSessionId",sessionObj.sessionId);
                        bundle.putString("type","session");
                        bundle.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
                        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        agendaFragment.setArguments(bundle);
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.event_detail_fragment_container, agendaFragment)
                                .addToBackStack(null).commit();

                    }
                });

                titleTextView.setText(sessionObj.sessionTitle);


                // The literal string "null" marks a missing venue, and the whole venue row is
                // hidden in that case.
                if(sessionObj.sessionVenue.equals("null")){
                    venueLayout.setVisibility(View.GONE);
                }
                else{
                    venueLayout.setVisibility(View.VISIBLE);
                    venue.setText(sessionObj.sessionVenue);
                }
                // Session colour codes are parsed as given, so they must already be in a form
                // Color.parseColor accepts, such as "#FF8800". Agenda codes below get a "#"
                // prefixed instead, and an unparsable code throws IllegalArgumentException.
                if(!sessionObj.colorCode.equals("null"))
                    colorCodeView.setBackgroundColor(Color.parseColor(sessionObj.colorCode));

                // Session cards get the lightGrey2 background; agenda cards and headers use
                // lightGrey3.
                cardView.setBackgroundColor(ContextCompat.getColor(activity,R.color.lightGrey2));
                // characters 11..16 of the timestamp are the HH:mm part
                startTime.setText(sessionObj.sessionStartTime.substring(11,16));
                // Same slicing as the start time; a timestamp shorter than 16 characters throws
                // StringIndexOutOfBoundsException.
                endTime.setText(sessionObj.sessionEndTime.substring(11,16));

                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       // Saves the index of the first visible row into AgendaFragment3's static
                       // scrollY before the list is replaced by SessionDetailFragment.
                       AgendaFragment3.scrollY=expandableListView.getFirstVisiblePosition();
                        Fragment agendaFragment = new SessionDetailFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("com.quaverix.event.selectedSessionId",String.valueOf(sessionObj.sessionId));
                        agendaFragment.setArguments(bundle);
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.event_detail_fragment_container, agendaFragment)
                                .addToBackStack(null).commit();

                    }
                });
                break;
            default :
                break;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the size of this agenda's session list, so a header with no sessions has
        // nothing to expand.
        LocalVariable.agendaObj parent=agendaObjList.get(groupPosition);
        return agendaSessionData.get(parent.agendaId).size();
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
        // The id is the position, so it only identifies the same agenda while the list keeps its
        // order.
        return (long)groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        final LocalVariable.agendaObj obj=(LocalVariable.agendaObj) getGroup(groupPosition);
        // GROUP_TYPE_1 uses agenda_cv_ori_3, the same card layout as sessions, and GROUP_TYPE_2
        // uses the agenda_cv_header_with_session layout.
        int type=getGroupType(groupPosition);
        Integer tag = new Integer(type);
        if ((convertView == null) || (convertView.getTag() != tag)) {
            switch(type){
                case GROUP_TYPE_1:
                    convertView=layoutInflater.inflate(R.layout.agenda_cv_ori_3,null);
                    break;
                case GROUP_TYPE_2:
                    convertView=layoutInflater.inflate(R.layout.agenda_cv_header_with_session,null);
                    break;

            }

        }
        switch(type){
            case GROUP_TYPE_1:
                TextView titleTextView=convertView.findViewById(R.id.agenda_title);
                TextView endTime=convertView.findViewById(R.id.agenda_end_time);
                TextView startTime=convertView.findViewById(R.id.agenda_start_time_main_text_view);
                TextView endTimeMainText=convertView.findViewById(R.id.agenda_end_time_main_text_view);
                TextView venue=convertView.findViewById(R.id.agenda_venue);
                LinearLayout venueLayout=convertView.findViewById(R.id.agenda_venue_layout);
                View colorCodeView=convertView.findViewById(R.id.agenda_cv_3_color_bar);
                LinearLayout layout=convertView.findViewById(R.id.agenda_cv_main_layout);
                LinearLayout calendarLayout=convertView.findViewById(R.id.agenda_cv_3_bottom_calendar_layout);
                LinearLayout liveQuestionLayout=convertView.findViewById(R.id.agenda_cv_3_bottom_live_question_layout);
                ImageView favImageView=convertView.findViewById(R.id.agenda_bottom_calendar_image_view);

                // Agenda favourites are a boolean isFav, unlike the string flag on sessions.
                if(obj.isFav)
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_filled));
                else
                    favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_unfilled));

                // Same toggle order as the session card, but stored through the "agenda" branch of
                // setupFav.
                calendarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(obj.isFav){
                            setupFav(false,obj.agendaId,"agenda");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_unfilled));
                            obj.isFav=false;
                        }
                        else{
                            setupFav(true,obj.agendaId,"agenda");
                            favImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.agenda_bottom_fav_filled));

                            obj.isFav=true;
                        }

                    }
                });

                if(isLiveQuestionDisable) liveQuestionLayout.setVisibility(View.GONE);
                liveQuestionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment agendaFragment = new LiveQuestionFragment();
                        Bundle bundle=new Bundle();
                        // The agenda id goes under the session-id key, and the "type" value
                        // "agenda" is the only bundle entry that tells it apart from a session.
                        bundle.putString("com.quaverix.event.selectedSessionId",obj.agendaId);
                        bundle.putString("type","agenda");
                        bundle.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
                        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        agendaFragment.setArguments(bundle);
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.event_detail_fragment_container, agendaFragment)
                                .addToBackStack(null).commit();

                    }
                });

                // Colours the inner main layout, not the CardView itself as the session card does.
                layout.setBackgroundColor(ContextCompat.getColor(activity,R.color.lightGrey3));
                // Tapping the card opens AgendaDetailFragment with this agenda's id under the
                // selectedAgendaId key.
                CardView cardView=convertView.findViewById(R.id.agenda_cv);
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String agendaId=obj.agendaId;
                        Fragment agendaFragment = new AgendaDetailFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("com.quaverix.event.selectedAgendaId",agendaId);
                        agendaFragment.setArguments(bundle);
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.event_detail_fragment_container, agendaFragment)
                                .addToBackStack(null).commit();
                    }
                });
                titleTextView.setText(obj.agendaTitle);
                // Takes HH:mm from the timestamp. For a value shaped yyyy-MM-ddTHH:mm:ss with hour
                // 14 and minute 05, substring(11,16) gives "14:05".
                endTimeMainText.setText(obj.agendaEndTime.substring(11,16));
                startTime.setText(obj.agendaStartTime.substring(11,16));
                // Agenda codes are stored without the leading "#", so "FF8800" is parsed as
                // "#FF8800".
                if(!obj.colorCode.equals("null"))
                    colorCodeView.setBackgroundColor(Color.parseColor("#"+obj.colorCode));
                // As with sessions, the string "null" hides the venue row. It is shown again
                // otherwise, because a reused view may have hidden it.
                if(obj.agendaVenue.equals("null")){
                    venueLayout.setVisibility(View.GONE);
                }
                else{
                    venue.setText(obj.agendaVenue);
                    venueLayout.setVisibility(View.VISIBLE);

                }

                break;

            case GROUP_TYPE_2:
                RelativeLayout cvLayout=convertView.findViewById(R.id.agenda_cv_header_layout);
                TextView title=convertView.findViewById(R.id.agenda_cv_header_with_session);
                TextView startText=convertView.findViewById(R.id.agenda_start_time_main_text_view);
                TextView endText=convertView.findViewById(R.id.agenda_end_time_main_text_view);
                ImageView arrow=convertView.findViewById(R.id.agenda_cv_header_group_icon);
                View colorBar=convertView.findViewById(R.id.agenda_cv_header_with_session_color_bar);
                // The header's span runs from the first session's start to the last session's end,
                // chosen by list position rather than by comparing times.
                List<LocalVariable.sessionObj> sessionObjs=agendaSessionData.get(obj.agendaId);
                if(sessionObjs.size()>0){
                    startText.setText(sessionObjs.get(0).sessionStartTime.substring(11,16));
                    endText.setText(sessionObjs.get(sessionObjs.size()-1).sessionEndTime.substring(11,16));
                }
                else{
                    startText.setText(obj.agendaStartTime.substring(11,16));
                    endText.setText(obj.agendaEndTime.substring(11,16));
                }

                title.setText(obj.agendaTitle);
                cvLayout.setBackgroundColor(ContextCompat.getColor(activity,R.color.lightGrey3));
                // Shows the collapse arrow while the group is open and the expand arrow while it
                // is closed.
                if(isExpanded){
                    arrow.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.arrow_collapse));
                }
                else{
                    arrow.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.arrow_expand));
                }
                if(!obj.colorCode.equals("null"))
                    colorBar.setBackgroundColor(Color.parseColor("#"+obj.colorCode));


                break;

        }
        return convertView;
    }

    /**
     * The ids are positions; see getGroupId.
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
     * One child layout serves all sessions, so the type does not depend on position.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return CHILD_TYPE_1;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    /**
     * An agenda with at least one session is a header (GROUP_TYPE_2), and one with an empty list
     * is a card (GROUP_TYPE_1). For example, an agenda mapped to three sessions returns 1.
     */
    @Override
    public int getGroupType(int groupPosition) {
        LocalVariable.agendaObj obj=agendaObjList.get(groupPosition);
        List<LocalVariable.sessionObj> sessionObjs=agendaSessionData.get(obj.agendaId);

        if(sessionObjs.size()>0)
            return GROUP_TYPE_2;
        return GROUP_TYPE_1;
    }

    /**
     * Must equal the number of distinct values getGroupType can return: GROUP_TYPE_1 and
     * GROUP_TYPE_2.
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
    public long getCombinedChildId(long groupId, long childId) {
        return super.getCombinedChildId(groupId, childId);
    }

    /**
     * Opens a new FavouriteDBAdapter for each toggle, inserts or deletes one row, then closes it.
     * A new row records selectedEventId, while deletion matches on the id alone. Any type other
     * than "session" or "agenda" opens and closes the adapter without writing.
     */
    private void setupFav(Boolean isFav,String id, String type){
        FavouriteDBAdapter favouriteDBAdapter=new FavouriteDBAdapter(this.activity);
        favouriteDBAdapter.open();
        // Session rows and agenda rows go through separate insert and delete methods.
        if(type.equals("session")){
            if(isFav)
                favouriteDBAdapter.insertSessionFavRow(id,this.selectedEventId);
            else
                favouriteDBAdapter.deleteSessionFavRowBySessionId(id);

        }
        else if(type.equals("agenda")){
            if(isFav)
                favouriteDBAdapter.insertAgendaFavRow(id,this.selectedEventId);
            else
                favouriteDBAdapter.deleteAgendaFavRowByAgendaId(id);

        }
        favouriteDBAdapter.close();
    }
}
