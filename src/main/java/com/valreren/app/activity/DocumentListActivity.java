/*
 * Lists the current event's documents, with tag filtering on and day filtering off. The tag menu
 * is filled from the tag-to-document repository and narrowed to a category when the launching
 * intent carries one. A selected item either starts DocumentDetailActivity with the item id and
 * category id, or fills a detail fragment's arguments with the id. A finished download (action 2)
 * is passed to the DocumentDetailFragment in the detail container.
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
import com.valreren.app.fragment.DocumentDetailFragment;
import com.valreren.app.fragment.DocumentListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Document;

public class DocumentListActivity extends ValrerenListActivity{

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);

        // A null category id means tags from the whole event are shown.
        String categoryId = this.getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");

        if (categoryId != null) {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2DocumentRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, categoryId));
        }
        else {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2DocumentRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }

        // Notifies after the items are set so that views already bound to the adapter refresh.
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
        return new DocumentListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View v, int position, long id) {

        Intent intent = getDetailIntent(this, DocumentDetailActivity.class);
        // The adapter item at the tapped position must be a Document; its id is what the detail
        // screen loads.
        String itemId = ((Document)parent.getAdapter().getItem(position)).id;
        intent.putExtra("id", itemId);
        String categoryId = this.getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
        // The category id is forwarded unchanged, null included, so the detail screen keeps the
        // same category context.
        intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", categoryId);

        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View v, int position, long id) {
        // Only the document id is added to the arguments here.
        arguments.putString("id", ((Document)parent.getAdapter().getItem(position)).id);
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new DocumentDetailFragment();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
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
    public void onTaskFinished(Integer action, Object api, ApiException apiException) {

        switch(action){

            // file download finished
            case 2:

                // The cast assumes the detail container holds a DocumentDetailFragment.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
                ((DocumentDetailFragment) fragment).fileDownloaded();
                break;
        }
    }
}
