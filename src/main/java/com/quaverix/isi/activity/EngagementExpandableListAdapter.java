/*
 * Supplies the rows of an expandable engagement list. Group i is element i of listDataHeader, and
 * its children are the survey list stored in listDataChild under that engagement's name. The
 * constructor keeps both collections by reference, so changes the caller makes to them appear
 * after the adapter is notified. Ids are plain positions, and hasStableIds reports false to match.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Engagements as groups and their surveys as children (looked up by engagement name), on the
 * same rows as the v2 engagement list.
 */
class EngagementExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<LocalVariable.EngagementObj> listDataHeader;
    /**
     * Keyed by engagementName, so two engagements with the same name share one child list.
     */
    private final HashMap<String, List<LocalVariable.EngagementSurveyObj>> listDataChild;

    EngagementExpandableListAdapter(Context context, List<LocalVariable.EngagementObj> listDataHeader,
                                    HashMap<String, List<LocalVariable.EngagementSurveyObj>> listDataChild) {
        mContext = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The list view asks only for children below getChildrenCount, which is 0 when the name
        // has no entry.
        return listDataChild.get(listDataHeader.get(groupPosition).engagementName).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions serve as ids, so they do not survive data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        String title = ((LocalVariable.EngagementSurveyObj) getChild(groupPosition, childPosition)).surveyTitle;
        // A recycled row is reused, and both its text and its badge are overwritten below.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.engagement_list_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.engagement_list_item_textview)).setText(title);
        // The badge is the upper-cased first character, e.g. "feedback form" gives "F". An empty
        // title gives an empty badge instead of failing on substring.
        String badge = title.isEmpty() ? "" : title.toUpperCase().substring(0, 1);
        ((ImageView) view.findViewById(R.id.engagement_survey_icon)).setImageDrawable(TextDrawable.builder().buildRound(badge, LocalUtil.calculateColorBase(title)));
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<LocalVariable.EngagementSurveyObj> children = listDataChild.get(listDataHeader.get(groupPosition).engagementName);
        // A group whose name has no entry reports zero children.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.engagement_list_header, parent, false);
        }
        TextView header = (TextView) view.findViewById(R.id.engagement_list_header_textview);
        header.setTypeface(null, Typeface.BOLD);
        header.setText(listDataHeader.get(groupPosition).engagementName);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for taps on a survey row to reach the list's child click
        // listener.
        return true;
    }
}
