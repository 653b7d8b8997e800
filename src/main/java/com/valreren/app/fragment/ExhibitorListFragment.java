/*
 * Lists the current event's exhibitors, optionally limited to a category passed in the fragment
 * arguments. The base class's resume and search callbacks call updateList, which queries the
 * exhibitor repository with the shared filters map. Text search adds a SearchFilter, and a
 * selected tag adds a Tag2Filter.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.ExhibitorListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;

public class ExhibitorListFragment extends ValrerenListFragment {

    @Override
    protected ListAdapter getAdapter() {
        // getArguments must be non-null. The base onResume reads the same key to add a
        // CategoryFilter.
        final String categoryId = getArguments ().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new ExhibitorListAdapter(getActivity(), categoryId);
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String textSearch) {
        return new SearchFilter(textSearch);
    }

    @Override
    public void initTagFilter(String tagSelected) {
        // Replaces any earlier tag filter, because the map holds one filter per type. The new
        // filter only takes effect on the next updateList.
        filters.put(ValrerenListFragment.FILTER_TYPE_TAG, new Tag2Filter (valrerenContext.getDatabaseManager().getTag2ExhibitorRepository(), tagSelected));
    }

    /**
     * notifyDataSetChanged after setItems fires the base observer that toggles the empty-state
     * views.
     */
    @Override
    public void updateList() {
        ((BaseListAdapter)baseListAdapter).setItems (valrerenContext.getDatabaseManager ().getExhibitorRepository ().getAllByFilter (valrerenContext.getCurrentAppEvent().id, filters));
        ((BaseListAdapter)baseListAdapter).notifyDataSetChanged ();
    }
}
