/*
 * Lists the current event's surveys with text search. Each update adds a date filter to the shared
 * filters map and queries the repository with it.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.SurveyListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.SurveyInDateFilter;

public class SurveyListFragment extends ValrerenListFragment{

    @Override
    protected boolean hasSearch() { return true; }

    @Override
    protected Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    @Override
    public void updateList() {
        // The fixed key means each call replaces the previous date filter instead of adding
        // another, so the list is always limited by SurveyInDateFilter together with any other
        // active filters.
        filters.put("FILTER_TYPE_SURVEY_IN_DATE", new SurveyInDateFilter());

        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();

        adapter.setItems(valrerenContext.getDatabaseManager().getSurveyRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void initTagFilter(String tagId) {
        // NOT IMPLEMENTED
    }

    @Override
    protected ListAdapter getAdapter() { return new SurveyListAdapter(getActivity()); }
}
