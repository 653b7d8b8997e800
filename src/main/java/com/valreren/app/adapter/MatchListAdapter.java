/*
 * Shows match items as rows of a name and a check box, ordered by their position field through
 * executeCompare. A check box is ticked when the item's id is in the list of selected ids given to
 * setSelected. That list is read again on every bind, so a change to the selection shows once the
 * rows are redrawn.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.MatchItem;

import java.util.ArrayList;

public class MatchListAdapter extends BaseListAdapter {

    static class ViewHolder {
        TextView name;
        CheckBox checkBox;
    }

    /**
     * Holds selected match item ids; it starts empty, so no box is checked until setSelected is
     * called.
     */
    private ArrayList<String> selected = new ArrayList<String>();

    public MatchListAdapter(Context context) {
        super(context);
    }

    /**
     * Overrides the base adapter's comparison to order items by position using that field's
     * natural ordering. Position must not be null, or compareTo throws.
     */
    @Override
    protected int executeCompare(Object o1, Object o2) {
        MatchItem m1 = (MatchItem) o1;
        MatchItem m2 = (MatchItem) o2;
        return m1.position.compareTo(m2.position);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.list_item_match, null);
            holder = new ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.name);
            holder.checkBox = (CheckBox) row.findViewById(R.id.checkbox);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        MatchItem matchItem = (MatchItem) getItem(i);

        // Fill the view
        holder.name.setText(matchItem.name);
        // Both states are set explicitly so that a recycled row does not keep the previous item's
        // check mark. The lookup is a linear scan of the id list.
        if (selected.contains(matchItem.id)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        return row;

    }

    /**
     * Keeps a reference to the caller's list, not a copy, so later changes to that list appear on
     * the next bind. A null list would make getView throw.
     */
    public void setSelected(ArrayList<String> selected) {
        this.selected = selected;
    }
}
