/*
 * Presents KConstants.Group items as a two-level expandable list. Group rows show the group title
 * and child rows show one of its topics. Counts, items and row views are read straight from the
 * list passed in, on every call. Rows come from one private helper that reuses a recycled view
 * when one is offered, otherwise inflates the given built-in layout, and then writes the title
 * into its text1 view.
 */
package com.examsnet.commonlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

// Groups show their title, children the topic's title
public class CustomAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Not copied, so counts and rows follow whatever this list holds at the time the list view
     * asks for them.
     */
    private final List<KConstants.Group> groups;

    public CustomAdapter(Context context, List<KConstants.Group> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).topics.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).topics.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so a child id repeats across groups and changes when items move;
        // false tells the list view not to rely on them.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        return row(view, parent, android.R.layout.simple_expandable_list_item_1, groups.get(groupPosition).title);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        return row(view, parent, android.R.layout.simple_list_item_1, groups.get(groupPosition).topics.get(childPosition).title);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Both built-in layouts carry a TextView with id text1, which is why one helper serves group
     * and child rows; a recycled view is kept and only its text is replaced.
     */
    private View row(View view, ViewGroup parent, int layout, String text) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }
}
