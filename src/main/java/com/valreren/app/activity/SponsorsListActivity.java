/*
 * Lists sponsors with SponsorListFragment; tags and days both report disabled. Tapping a sponsor
 * row opens SponsorDetailActivity with the sponsor's id. Header rows, which the adapter supplies
 * as plain strings, are skipped. populateArguments instead supplies the id for a
 * SponsorDetailFragment.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SponsorDetailFragment;
import com.valreren.app.fragment.SponsorListFragment;
import com.valreren.app.model.Sponsor;

public class SponsorsListActivity extends ValrerenListActivity {
    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {

    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        // The repository receives the current event id together with the localised all_tags
        // string.
        tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getSponsorRepository().getAllTagsForFilter(valrerenContext.getCurrentAppEvent().id, getString(R.string.all_tags)));

        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new SponsorListFragment();
    }

    /**
     * Tag filtering reports as off even though getTagAdapter can build a menu.
     */
    @Override
    public boolean isTagsEnabled(){
        return false;
    }

    @Override
    public boolean isDaysEnabled(){
        return false;
    }

    @Override
    protected void initIntent(AdapterView<?> adapterView, View view, int position, long id) {
    // Ignore clicks on header items, which are plain strings
    if(!(adapterView.getAdapter().getItem(position) instanceof String )) {
        Intent intent = getDetailIntent(this, SponsorDetailActivity.class);
        // Only Sponsor items reach this cast, because String header rows were filtered out just
        // above.
        String stringExtra = ((Sponsor) adapterView.getAdapter().getItem(position)).id;
        intent.putExtra("id", stringExtra);
        startActivity(intent);
    }
    }

    @Override
    protected void initDetail(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignore header items, which are plain strings
        if (!(adapterView.getAdapter().getItem(position) instanceof String)) {
            super.initDetail(adapterView, view, position, id);
        }
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> adapterView, View view, int position, long id) {
        // Casts straight to Sponsor to read its id field.
        Sponsor item = (Sponsor) adapterView.getAdapter().getItem(position);
        args.putString("id", item.id);
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SponsorDetailFragment();
    }


}
