// Stand-in for the HListView library's HListView (it.sephiroth.android.library.widget), which no
// registry serves. A plain stand-in: it lays every adapter item out in one horizontal row (no view
// recycling beyond handing the old item view back), rebuilds the row when the adapter's data
// changes, and reports clicks to the OnItemClickListener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows an adapter's items as child views of one horizontal LinearLayout, which fillRow rebuilds
 * whenever the adapter is set or reports a change; unlike the library, which creates views only
 * for the visible items, this gives every item a view.
 */
public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    public void setSelection(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                View child = row.getChildAt(position);
                if (child != null) {
                    smoothScrollTo(child.getLeft(), 0);
                }
            }
        });
    }

    private void fillRow() {
        View[] old = new View[row.getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = row.getChildAt(i);
        }
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View child = adapter.getView(i, i < old.length ? old[i] : null, row);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    performItemClick(view, position, adapter.getItemId(position));
                }
            });
            row.addView(child);
        }
    }
}
