/*
 * Lists the current event's social media entries, with text search but no tag filtering.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.SocialMediaListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;

public class SocialMediaListFragment extends ValrerenListFragment {

	@Override
	protected boolean hasSearch() {
		return true;
	}

	@Override
	protected Filter getQueryFilter(String textSearch) {
		return new SearchFilter(textSearch);
	}

	@Override
	public void updateList() {
		BaseListAdapter baseListAdapter = (BaseListAdapter) listView.getAdapter();
		// Replaces the adapter's items with the repository results for the current event id and
		// the active filters, then notifies the list so it redraws.
		baseListAdapter.setItems(valrerenContext.getDatabaseManager().getSocialMediaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
		baseListAdapter.notifyDataSetChanged();
	}

	@Override
	public void initTagFilter(String tagSelected) {

	}

	@Override
	protected ListAdapter getAdapter() {
		return new SocialMediaListAdapter(getActivity());
	}
}
