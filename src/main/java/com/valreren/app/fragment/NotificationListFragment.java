/*
 * Lists the current event's notifications with search, where search text becomes a SearchFilter.
 * updateList reloads the adapter's items from the notification repository using the active
 * filters. Tags add no filter, and the empty message depends on whether the host activity has a
 * section.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.NotificationListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Section;

public class NotificationListFragment extends ValrerenListFragment {

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String constraint) {
        return new SearchFilter(constraint);
    }

    @Override
    public void updateList() {
        // Stores the list's adapter in the inherited baseListAdapter field, then replaces its
        // items. This needs a current event, whose id scopes the query.
        baseListAdapter = listView.getAdapter();
        ((BaseListAdapter) baseListAdapter).setItems(valrerenContext.getDatabaseManager().getNotificationRepository()
                .getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
    }

    /**
     * Left empty, so a tag never adds a filter to this list.
     */
    @Override
    public void initTagFilter(String tag) {

    }

    @Override
    @SuppressLint("StringFormatMatches")
    protected String getNoItemsMessage() {
        // Without a section, the global notifications message replaces the inherited per-section
        // one.
        Section section = ((ValrerenListActivity) getActivity()).getSection();
        return section != null ? super.getNoItemsMessage() : getString(R.string
                .no_items_message_global_notifications);
    }

    @Override protected ListAdapter getAdapter() {
        return new NotificationListAdapter(getActivity());
    }
}
