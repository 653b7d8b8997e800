/*
 * Lists the events that are not downloaded yet, grouped by the app event manager, with text search
 * and tag filtering. updateList puts NotDownloadedFilter into the shared map on every call,
 * queries the app event repository with the whole map, and gives the grouped result to the list
 * view's adapter. The tag filter matches the tag id inside the JSON text of each event's tags
 * column.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.AppEventAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.AppEvent;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AllEventsListFragment extends ValrerenListFragment {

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
        // put replaces the previous entry, so repeated updates keep exactly one custom filter.
        this.filters.put("FILTER_CUSTOM", new NotDownloadedFilter());

        List<AppEvent> allNotDownloadedEvents = (ArrayList<AppEvent>) this.valrerenContext.getDatabaseManager().getAppEventRepository().getAllByFilter(filters);
        LinkedList<Object> events = this.valrerenContext.getAppEventManager().groupEvents((ArrayList<AppEvent>) allNotDownloadedEvents);

        // The adapter is read back from the list view and must be a BaseListAdapter.
        BaseListAdapter baseListAdapter = (BaseListAdapter) this.listView.getAdapter();

        baseListAdapter.setItems(events);
        baseListAdapter.notifyDataSetChanged();
    }

    @Override
    public void initTagFilter(final String tagSelected) {
        // An event keeps its tags as JSON text, [{"id":"7","name":...}], so the tag is matched there.
        filters.put(ValrerenListFragment.FILTER_TYPE_TAG, new Filter() {
            @Override
            public String getValue() {
                return tagSelected;
            }

            @Override
            public void applyFilter(Where where) throws SQLException {
            }

            // Tag "7" gives the pattern %"id":"7"%, which does not match "id":"17" or "id":"70"
            // because of the surrounding quotes. SelectArg binds the pattern as a query parameter.
            @Override
            public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
                where.and(where, where.like("tags", new SelectArg("%\"id\":\"" + tagSelected + "\"%")));
            }
        });
    }

    @Override
    protected ListAdapter getAdapter() {
        return new AppEventAdapter(this.getActivity());
    }

    // Restricts the query to events that are not downloaded yet, oldest first
    private class NotDownloadedFilter extends Filter {
        @Override
        public String getValue() {
            return null;
        }

        @Override
        public void applyFilter(Where where) throws SQLException {
        }

        /**
         * Only this overload adds conditions. where.and(where, …) joins the conditions already
         * built with downloaded = false.
         */
        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
            where.and(where, where.eq("downloaded", false));
            queryBuilder.orderBy("dateFrom", true);
        }
    }
}
