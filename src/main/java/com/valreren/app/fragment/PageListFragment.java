/*
 * Lists the current event's info pages, optionally limited to the category id taken from the
 * fragment arguments. Search text becomes a SearchFilter, and a tag becomes a Tag2Filter over the
 * tag-to-page repository. updateList reloads the adapter's items through the page repository with
 * all active filters.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.PageListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;

public class PageListFragment extends ValrerenListFragment {
    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String constraint) {
        return new SearchFilter(constraint);
    }

    @Override
    protected ListAdapter getAdapter() {
        String category_id = getArguments().getString(
                "com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new PageListAdapter(getActivity(), category_id);
    }

    @Override
    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
        adapter.setItems(valrerenContext.getDatabaseManager().getPageRepository()
                .getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initTagFilter(String tag) {
        // Stored under FILTER_TYPE_TAG, so it sits beside any search filter in the filters used by
        // updateList.
        filters.put(ValrerenListFragment.FILTER_TYPE_TAG, new Tag2Filter(valrerenContext.getDatabaseManager().getTag2PageRepository(), tag));
    }
}
