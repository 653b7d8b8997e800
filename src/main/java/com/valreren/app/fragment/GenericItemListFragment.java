/*
 * Lists generic items of the current app event, with text search and tag filtering. On each call,
 * updateList rebuilds the tag filter under one fixed key, so only one tag rule applies at a time,
 * then reloads the adapter with every active filter. A private filter narrows the list to items
 * with no tag link in the current event when the section defines no tags.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.adapter.GenericItemListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.Section;
import com.valreren.app.repository.Tag2EntityInterface;
import com.valreren.app.repository.Tag2GenericItemRepository;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

public class GenericItemListFragment extends ValrerenListFragment {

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
        // Uses the same key as updateList, so the next updateList call replaces this filter.
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), tagSelected));
    }

    @Override
    public void updateList() {
        // The host must be a GenericItemListActivity, since the section comes from it.
        GenericItemListActivity genericItemListActivity = (GenericItemListActivity) getActivity();
        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
        String sectionType = getActivity().getIntent().getStringExtra("section_type");
        Section section = genericItemListActivity.getSection();

        // There are three cases. If the section has tags and one is active for this section type,
        // the filter uses that tag. If it has tags but none is active, the filter uses all of
        // them. If it has no tags, the filter keeps only untagged items.
        if(section.getTagsObject().size() != 0) {
            String currentTag = valrerenContext.getTagManager().getActiveTag(sectionType);
            if(currentTag != null){
                GenericItemListFragment.this.filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), currentTag));
            }else {
                ArrayList<String> tags = section.getTagsObject();
                GenericItemListFragment.this.filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), tags));
            }
        } else {
            GenericItemListFragment.this.filters.put("FILTER_TYPE_TAG", new GenericItemFilter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository()));
        }
        // Items are fetched for the current app event with all filters in the map, search
        // included, and the adapter is then told to redraw.
        adapter.setItems(valrerenContext.getDatabaseManager().getGenericItemRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        return new GenericItemListAdapter(getActivity());
    }


    /**
     * Matches items that have no tag link in the current event. It carries no value, and its
     * query-builder variant adds nothing.
     */
    private class GenericItemFilter extends Filter {
        private Tag2GenericItemRepository repository;

        GenericItemFilter(Tag2GenericItemRepository repository) {
            this.repository = repository;
        }

        @Override
        public String getValue() {
            return null;
        }

        @Override
        public void applyFilter(Where where) throws SQLException {
            // Loads every tag link of the current event and excludes their item ids through the
            // _id column. An item linked to several tags simply appears several times in the id
            // list.
            ArrayList<Tag2EntityInterface> arrayList = (ArrayList<Tag2EntityInterface>) this.repository.getAll(GenericItemListFragment.this.valrerenContext.getCurrentAppEvent().id);
            where.and().notIn("_id", idsFromList(arrayList));
        }

        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
        }

        private ArrayList<String> idsFromList(ArrayList<Tag2EntityInterface> arrayList) {
            ArrayList<String> idList = new ArrayList<String>();
            for (Tag2EntityInterface entity: arrayList) {
                idList.add(entity.getItemId());
            }
            return idList;
        }
    }

}
