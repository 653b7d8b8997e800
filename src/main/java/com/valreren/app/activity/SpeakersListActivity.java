/*
 * Lists speakers with SpeakerListFragment and a tag filter menu; days are disabled. The tag menu
 * is built from the Tag2Speaker repository and narrowed to the category passed from HomeActivity
 * when one is present. A tap either opens SpeakerDetailActivity with the speaker id and the same
 * category id, or, through populateArguments, supplies the id for a SpeakerDetailFragment.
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
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.fragment.SpeakerListFragment;
import com.valreren.app.model.base.IdInterface;

public class SpeakersListActivity extends ValrerenListActivity {


    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {

    }

    @Override
    public boolean isTagsEnabled(){
        return true;
    }

    @Override
    public boolean isDaysEnabled(){
        return false;
    }

    @Override
    protected ListAdapter getTagAdapter() {

        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);

        String categoryId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");

        // With a category id the menu lists only that category's tags for the current event.
        // Without one it lists every tag of the event.
        if(  categoryId != null ) {
            tagMenuAdapter.setItems(
                    valrerenContext.getDatabaseManager().getTag2SpeakerRepository()
                            .findAllTag2ByCategory(
                                    valrerenContext.getCurrentAppEvent().id, categoryId
                            )
            );
        } else {
            tagMenuAdapter.setItems(
                    valrerenContext.getDatabaseManager().getTag2SpeakerRepository()
                            .findAllTag2(valrerenContext.getCurrentAppEvent().id)
            );
        }

        // The items are replaced before the adapter is handed back, and this notify makes the list
        // draw the loaded tags.
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new SpeakerListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = getDetailIntent(this, SpeakerDetailActivity.class);
        String stringExtra = ((IdInterface) adapterView.getAdapter().getItem(position)).getId();
        intent.putExtra("id", stringExtra);
        // Forwards the category so the detail screen keeps the same category context. The value
        // may be null, and SpeakerDetailActivity passes it on unchanged.
        intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID",getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> adapterView, View view, int position, long id) {
        // Any adapter item that implements IdInterface works, since only getId is used.
        IdInterface item = (IdInterface) adapterView.getAdapter().getItem(position);
        args.putString("id",item.getId());
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SpeakerDetailFragment();
    }


}
