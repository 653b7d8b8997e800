package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.DocumentListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;

/**
 * Searchable list of the current event's documents; it has no tag filtering.
 */
public class DocumentListFragment extends ValrerenListFragment {

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String newText) {
        return new SearchFilter(newText);
    }

    /**
     * Left empty, so no tag filter is ever set up for this list.
     */
    @Override
    public void initTagFilter(String activeTagId) {
    }

    @Override
    public void updateList() {
        // The adapter must be a BaseListAdapter, which getAdapter always returns.
        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
        adapter.setItems(valrerenContext.getDatabaseManager().getDocumentRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        // The category id may be absent, in which case null is handed to the adapter.
        String categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        DocumentListAdapter adapter = new DocumentListAdapter(getActivity(), categoryId);
        return adapter;
    }
}
