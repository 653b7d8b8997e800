/*
 * Lists the current event's speakers through a CursorAdapter, with text search and an optional tag
 * filter. updateList swaps in a new cursor built from the filters map.
 */
package com.valreren.app.fragment;

import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import com.valreren.app.adapter.SpeakerListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;

public class SpeakerListFragment extends ValrerenListFragment {

	Cursor cursor;

	@Override
	protected boolean hasSearch() {
		return true;
	}

	@Override
	public void initTagFilter(String tagSelected) {
		// The fixed key means a newly chosen tag replaces the previous tag filter instead of
		// adding to it.
		filters.put("FILTER_TYPE_TAG", new Tag2Filter(
				valrerenContext.getDatabaseManager().getTag2SpeakerRepository(), tagSelected));
	}

	@Override
	protected Filter getQueryFilter(String textSearch) {
		return new SearchFilter(textSearch);
	}

	/**
	 * CursorAdapter.changeCursor closes the previous cursor, so each refresh releases the old
	 * query result.
	 */
	@Override
	public void updateList() {
		((CursorAdapter) baseListAdapter).changeCursor(valrerenContext.getDatabaseManager().getSpeakerRepository()
				.getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, filters));
	}

	@Override
	protected ListAdapter getAdapter() {
		// getArguments() must be non-null here; the category id is read under this full key string
		// and passed to the adapter.
		String categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");

		// The adapter is built with the cursor field, and rows arrive through updateList's
		// changeCursor.
		return new SpeakerListAdapter(getActivity(), cursor, 0, true, categoryId);
	}

}
