/*
 * Shows the current event's sponsors in a searchable list, grouped by their first tag. updateList
 * loads the sponsors through the repository using the inherited filters map. It then builds one
 * flat list that mixes tag header strings with Sponsor objects and passes it to the
 * SponsorListAdapter created in getAdapter.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.SponsorListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Sponsor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SponsorListFragment extends ValrerenListFragment {

    @Override
    protected boolean hasSearch() { return true; }

    @Override
    protected Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    @Override
    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();

        List<Sponsor> arraylist = (List<Sponsor>) valrerenContext.getDatabaseManager().getSponsorRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters);

        LinkedList<Object> mixedArray = new LinkedList<>();

        // A LinkedHashMap keeps the tags in the order each one first appears in the repository
        // result, so the groups follow that order.
        LinkedHashMap<String, ArrayList<Sponsor>> orderedMap = new LinkedHashMap<>();
        LinkedList<Sponsor> untaggedMap = new LinkedList<>();

        // Records whether any sponsor had a tag. Below, this decides whether an empty separator
        // goes in front of the untagged sponsors.
        boolean tagged = false;
        ArrayList<Sponsor> aux = null;
        //Put the sponsors with same tag together
        for (Sponsor sponsor : arraylist) {
            if (sponsor.getTagsObject() != null && sponsor.getTagsObject().size() > 0) {
                tagged = true;
                // Only the first tag is used for grouping, so a sponsor tagged [A, B] is listed
                // once, under A.
                String tag = (String) sponsor.getTagsObject().get(0);
                if (orderedMap.containsKey(tag))
                    aux = orderedMap.get(tag);
                else
                    aux = new ArrayList<>();

                aux.add(sponsor);
                // For a tag already in the map, this stores the same list again. For a new tag, it
                // is what inserts the new list.
                orderedMap.put(tag, aux);
            } else {
                untaggedMap.add(sponsor);
            }
        }
        //add the tags, and at the end the untagged sponsors
        for(Map.Entry<String, ArrayList<Sponsor>> entry : orderedMap.entrySet()) {
            // Each tag string becomes a header entry followed by its sponsors, giving for example
            // ["A", s1, s3, "B", s2].
            mixedArray.add(entry.getKey());
            aux = entry.getValue();
            for (Sponsor sp : aux) {
                mixedArray.add(sp);
            }
        }
        // The empty-string separator is added only when tag groups exist and untagged sponsors
        // remain. If no sponsor is tagged, the list holds only Sponsor objects.
        if (tagged && untaggedMap.size() > 0)
            mixedArray.add("");
        for (Sponsor sp : untaggedMap) {
            mixedArray.add(sp);
        }
        ((SponsorListAdapter)adapter).setItems(mixedArray);
        // The adapter is told to refresh so the list view redraws with the new mixed items.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initTagFilter(String tagId) {
        // NOT IMPLEMENTED
    }

    @Override
    protected ListAdapter getAdapter() {
        return new SponsorListAdapter(getActivity());
    }
}
