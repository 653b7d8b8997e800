/*
 * Lists the current event's exhibitors, with tag filtering on and day filtering off. Tags come
 * from the tag-to-exhibitor repository and are restricted to a category when the launching intent
 * carries one. A selected exhibitor either starts ExhibitorDetailActivity with its id and the
 * category id, or puts its id into an ExhibitorDetailFragment's arguments. Finished background
 * tasks are ignored.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ExhibitorDetailFragment;
import com.valreren.app.fragment.ExhibitorListFragment;
import com.valreren.app.model.Exhibitor;

public class ExhibitorsListActivity extends ValrerenListActivity {

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer action, Object api, ApiException apiException) {

    }


    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);

        // A null category id selects every tag of the event; a non-null one restricts the tags to
        // that category.
        String categoryId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");

        if (categoryId != null) {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2ExhibitorRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, categoryId));
        }
        else {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2ExhibitorRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }

        // Notifies after the items are replaced so that bound views refresh.
        tagMenuAdapter.notifyDataSetChanged();

        return tagMenuAdapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // Returning null matches isDaysEnabled returning false.
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new ExhibitorListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = getDetailIntent(this, ExhibitorDetailActivity.class);
        // The cast assumes the list adapter holds Exhibitor items.
        String itemId = ((Exhibitor) parent.getAdapter().getItem(position)).id;
        intent.putExtra("id", itemId);
        String categoryId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
        // Forwarded as is, possibly null, so the detail fragment gets the same category.
        intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", categoryId);
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View v, int position, long id) {

        // Only the exhibitor id is added to the arguments here.
        arguments.putString("id", ((Exhibitor)parent.getAdapter().getItem(position)).id);
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new ExhibitorDetailFragment();
    }


}
