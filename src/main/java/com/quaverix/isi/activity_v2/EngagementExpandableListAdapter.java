/*
 * Supplies a two-level ExpandableListView: each engagementObj is a group headed by its bold name,
 * and the entries of its engagementFormList are the children. Views passed back by the list are
 * reused and only their contents are reset. Each child shows its form name next to a round badge
 * carrying the name's first letter, colored from the name.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;

import java.util.List;

class EngagementExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<LocalVariable_V2.engagementObj> engagementObjs;
    private static final String textImageBlock = "textimageblock";

    /**
     * The list is kept by reference, so changes made by the caller show up after the list is told
     * to refresh.
     */
    EngagementExpandableListAdapter(Context mContext, List<LocalVariable_V2.engagementObj> engagementObjs) {
        this.mContext = mContext;
        this.engagementObjs = engagementObjs;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions come from the list view and must be valid for both the group list and that
        // group's engagementFormList.
        return this.engagementObjs.get(groupPosition).engagementFormList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        LocalVariable_V2.engagementFormObj engagementFormObj = (LocalVariable_V2.engagementFormObj) this.getChild(groupPosition, childPosition);
        String name = engagementFormObj.name;

        // A null view means nothing can be recycled, so a new row is inflated; otherwise the
        // passed view's text and badge are overwritten.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.engagement_list_item, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.engagement_list_item_textview);
        textView.setText(name);
        ImageView label = (ImageView) view.findViewById(R.id.engagement_survey_icon);
        // name must be non-empty, since substring(0, 1) throws on ""; for "survey" the badge
        // letter is "S".
        String short_name = name.toUpperCase().substring(0, 1);
        // Badge color comes from LocalUtil.calculateColorBase applied to the full name.
        int calculateColor = LocalUtil.calculateColorBase(name);
        TextDrawable drawable = TextDrawable.builder().buildRound(short_name, calculateColor);
        label.setImageDrawable(drawable);
        return view;
    }

    @Override
    public int getChildrenCount(int i) {
        return this.engagementObjs.get(i).engagementFormList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.engagementObjs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.engagementObjs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

        LocalVariable_V2.engagementObj engagementObj = (LocalVariable_V2.engagementObj) this.getGroup(groupPosition);
        String headerTitle = engagementObj.name;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.engagement_list_header, null);
        }
        TextView lblListHeader = (TextView) view.findViewById(R.id.engagement_list_header_textview);
        // Bold is set on every bind because recycled header views are rebound here.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and change when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child can be selected, so the list delivers child click events.
        return true;
    }
}
