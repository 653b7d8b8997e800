/*
 * Plugs document data into the shared list fragment. A search query becomes a SearchFilter, a tag
 * filter is stored under the tag key of the inherited filters map, and each update reloads the
 * current event's documents through that whole map into the adapter.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.DocumentListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;

/**
 * Searchable list of the current event's documents, filtered by the tag chosen in the menu.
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

    @Override
    public void initTagFilter(String activeTagId) {
        // Putting under the same key replaces any earlier tag filter, so only one tag applies at a
        // time.
        filters.put(ValrerenListFragment.FILTER_TYPE_TAG, new Tag2Filter(valrerenContext.getDatabaseManager().getTag2DocumentRepository(), activeTagId));
    }

    @Override
    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
        // Every filter in the map is applied together, limited to the current event's id;
        // notifyDataSetChanged then redraws the list.
        adapter.setItems(valrerenContext.getDatabaseManager().getDocumentRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        // The category id is read with a literal key and handed to the adapter; a missing entry
        // gives null.
        String categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        DocumentListAdapter adapter = new DocumentListAdapter(getActivity(), categoryId);
        return adapter;
    }
}
