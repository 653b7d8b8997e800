/*
 * Shows a list of day filters whose items are Long values. A value of 0 becomes the localized all
 * days label, and any other value is read as epoch milliseconds and shown as dd/MM/yyyy. One row
 * is styled as active with list_item_tag and the others as inactive with list_item_tag_off. The
 * row at position 0 is active when no day is set, and any other row is active when its value
 * equals activeDay.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.DateHelper;

import java.util.Date;

public class DayMenuAdapter extends BaseListAdapter {

    /**
     * null means no day is chosen, and that makes the row at position 0 the active one.
     */
    Long activeDay = null;

    public DayMenuAdapter(Context context) {
        super(context);
    }

    @Override
    protected int executeCompare(Object o, Object t1) {
        // Every item must be a Long; values compare numerically, so 0 is less than any positive
        // value.
        Long a = (Long) o;
        Long b = (Long) t1;

        return a.compareTo(b);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Long currentItem = (Long) getItem(position);

        // Active or inactive styling is chosen at inflation and kept in the row's tag. A recycled
        // row whose style no longer matches is inflated again.
        boolean active = position == 0 ? activeDay == null
                : (activeDay != null && currentItem.equals(activeDay));
        if (rowView == null || !Boolean.valueOf(active).equals(rowView.getTag())) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            // These branches pick the same layout that active describes. Example: with activeDay
            // 5000, the row at position 0 and a row holding 7000 get list_item_tag_off, and the
            // row holding 5000 gets list_item_tag.
            if (position == 0) {
                if (activeDay != null) {
                    rowView = inflater.inflate(R.layout.list_item_tag_off, null);
                } else {
                    rowView = inflater.inflate(R.layout.list_item_tag, null);
                }
            } else {
                if (activeDay != null && currentItem.equals(activeDay)) {
                    rowView = inflater.inflate(R.layout.list_item_tag, null);
                } else {
                    rowView = inflater.inflate(R.layout.list_item_tag_off, null);
                }
            }
            rowView.setTag(active);
        }

        String name = "";

        // The comparison unboxes the Long, so an item equal to 0 shows the all days label at any
        // position.
        if (currentItem == 0) {
            name = context.getString(R.string.all_days);
        } else {
            Date date = new Date(currentItem);
            name = DateHelper.formatDate(context, date, "dd/MM/yyyy", false);
        }

        TextView textView = (TextView) rowView.findViewById(R.id.name);
        textView.setText(name);

        return rowView;
    }

    /**
     * Linear scan that compares primitive values, so it matches on value rather than on Long
     * object identity; every item must be a Long.
     */
    public boolean hasDay(long value) {
        for (Object item : items) {
            if (((Long) item).longValue() == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * Affects rows bound after this call; see getView.
     */
    public void setActiveDay(Long activeDay) {
        this.activeDay = activeDay;
    }
}
