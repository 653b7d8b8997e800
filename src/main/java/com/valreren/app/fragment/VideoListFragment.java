/*
 * Lists the current event's videos with text search and optional tag filtering. initTagFilter adds
 * a Tag2Filter over the tag-to-video repository to the shared filters map, and updateList passes
 * that map to the video repository query. getAdapter reads a category id from the fragment
 * arguments.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.valreren.app.adapter.VideoListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.fragment.base.ValrerenBaseFragment;

public class VideoListFragment extends ValrerenListFragment {

    @Override
    protected boolean hasSearch() { return true; }

    @Override
    protected Filter getQueryFilter(String query) { return new SearchFilter(query); }

    @Override
    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();

        adapter.setItems(valrerenContext.getDatabaseManager().getVideoRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id,filters));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void initTagFilter(String tagId) {
        // Under this fixed key, a second call replaces the earlier tag filter, so only one tag
        // applies at a time.
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2VideoRepository(), tagId));
    }

    @Override
    protected ListAdapter getAdapter() {
        Bundle extras = getArguments();
        // Bundle.getString returns null when ARG_CATEGORY_ID was not set, and that null is passed
        // on to the adapter.
        String categoryId = extras.getString(ValrerenBaseFragment.ARG_CATEGORY_ID);

        return new VideoListAdapter(getActivity(), categoryId);
    }
}
