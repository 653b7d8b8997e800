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
import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.MapListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.base.IdInterface;

/**
 * Lists the event's maps with a tag filter (no days), narrowed to the category from HomeActivity
 * when one is given. A tap opens MapsDetailActivity, or a MapDetailFragment in the detail pane.
 */
public class MapsListActivity extends ValrerenListActivity {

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
        String categoryId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
        if (categoryId != null) {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2MapRepository()
                    .findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, categoryId));
        } else {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2MapRepository()
                    .findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new MapListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = getDetailIntent(this, MapsDetailActivity.class);
        intent.putExtra("id", ((IdInterface) adapterView.getAdapter().getItem(position)).getId());
        intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> adapterView, View view, int position, long id) {
        args.putString("id", ((IdInterface) adapterView.getAdapter().getItem(position)).getId());
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new MapDetailFragment();
    }
}
