/*
 * Lists social media entries on the shared list screen using SocialMediaListFragment, with tag and
 * day filters switched off. When an entry is tapped, the base list activity calls one of two
 * hooks. initIntent starts EmbedBrowserActivity on the entry's URL, and populateArguments fills a
 * bundle with the entry id for a SocialMediaDetailFragment.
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
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SocialMediaDetailFragment;
import com.valreren.app.fragment.SocialMediaListFragment;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.base.IdInterface;

public class SocialMediaListActivity extends ValrerenListActivity{
    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {

    }

    /**
     * Returning null adapters matches isTagsEnabled and isDaysEnabled both returning false.
     */
    @Override
    protected ListAdapter getTagAdapter() {
        return null;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    public boolean isTagsEnabled(){
        return false;
    }

    @Override
    public boolean isDaysEnabled(){
        return false;
    }

    @Override
    protected Fragment getListFragment() {
        return new SocialMediaListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = getDetailIntent(this, EmbedBrowserActivity.class);
        // The adapter item must be a SocialMedia. Its url is passed under the key
        // "com.valreren.app.activity" to the browser screen.
        String url = ((SocialMedia) adapterView.getAdapter().getItem(position)).url;
        intent.putExtra("com.valreren.app.activity", url);
        // Sets the drawer flag to false, the opposite of SinglePageActivity, which sets the same
        // key to true.
        intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> adapterView, View view, int position, long id) {
        // Only the item id goes into the bundle. It is read through IdInterface, so any adapter
        // item that has an id works.
        IdInterface item = (IdInterface) adapterView.getAdapter().getItem(position);
        args.putString("id", item.getId());
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SocialMediaDetailFragment();
    }
}
