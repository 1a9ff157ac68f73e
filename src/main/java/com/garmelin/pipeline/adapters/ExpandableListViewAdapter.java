/*
 * Feeds an expandable list from a list of group titles and a map from each title to its
 * categories. Every child lookup goes from position to title, then from title into the map, so
 * both structures must hold the same titles. Group and child rows share one layout, and children
 * are indented with four spaces. The group at the selected position is drawn bold, and setSelected
 * redraws every row through notifyDataSetChanged.
 */
package com.garmelin.pipeline.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garmelin.pipeline.R;
import com.garmelin.pipeline.models.Category;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The right drawer: one group per category title, its subcategories as children. The selected
 * group, the category of the current tab, is shown in bold.
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private List<String> titles;
    private LinkedHashMap<String, ArrayList<Category>> children;
    /**
     * Starts at -1, which matches no group position, so no row is bold until setSelected gives
     * one.
     */
    private int selected = -1;

    public ExpandableListViewAdapter(Context context, List<String> titles, LinkedHashMap<String, ArrayList<Category>> children)
    {
        this.context = context;
        this.titles = titles;
        this.children = children;
    }

    /**
     * -1 selects no group.
     */
    public void setSelected(int group)
    {
        selected = group;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount()
    {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int group)
    {
        // A title with no entry in children throws NullPointerException here; an empty list gives
        // a group with no children.
        return children.get(titles.get(group)).size();
    }

    @Override
    public String getGroup(int group)
    {
        return titles.get(group);
    }

    @Override
    public Category getChild(int group, int child)
    {
        return children.get(titles.get(group)).get(child);
    }

    @Override
    public long getGroupId(int group)
    {
        return group;
    }

    @Override
    public long getChildId(int group, int child)
    {
        return child;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are plain positions, so they are not stable across data changes, and the list is
        // told not to rely on them.
        return false;
    }

    @Override
    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it stands; its text and typeface are set again below, so
        // nothing from its earlier group stays.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_items, parent, false));
        view.setText(getGroup(group));
        // With selected 2, group 2 is bold and every other group is normal; the NORMAL branch also
        // clears bold from a recycled row.
        view.setTypeface(null, group == selected ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }

    @Override
    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent)
    {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_items, parent, false));
        view.setText("    " + getChild(group, child).name);
        return view;
    }

    @Override
    public boolean isChildSelectable(int group, int child)
    {
        return true;
    }
}
