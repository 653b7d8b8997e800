/*
 * Lists maps of the current app event, with text search and tag filtering. updateList reloads the
 * adapter from the map repository using the filters held under their keys, including the tag
 * filter that initTagFilter stores.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.MapListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;

public class MapListFragment extends ValrerenListFragment {

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    @Override
    public void initTagFilter(String tagSelected) {
        // Stored under the same key each time, so a newly selected tag replaces the previous tag
        // filter.
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2MapRepository(), tagSelected));
    }

    @Override
    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
        adapter.setItems(valrerenContext.getDatabaseManager().getMapRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        // The category id from the arguments goes to the adapter; it is null when the argument is
        // absent.
        String categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new MapListAdapter(getActivity(), categoryId);
    }
}
