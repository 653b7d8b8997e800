/*
 * Lists videos with a tag menu and no day menu, and opens a tapped video in VideoDetailActivity.
 * The tag menu is filled from the tag-to-video repository for the current app event, narrowed to
 * one category when the launching intent carries a category id. That id is forwarded to the detail
 * intent. A video is opened only when existsConnectionOrAlertUser returns true, and no detail
 * fragment is provided.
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
import com.valreren.app.fragment.VideoListFragment;
import com.valreren.app.model.Video;

/**
 * Activity to list videos
 *
 */
public class VideoListActivity extends ValrerenListActivity {


    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter adapter = new TagMenuAdapter(this);
        // Null when the activity was started without a category; in that case every tag of the
        // current event is listed.
        String category_id = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
        if (category_id != null) {
            adapter.setItems(valrerenContext.getDatabaseManager().getTag2VideoRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, category_id));
        } else {
            adapter.setItems(valrerenContext.getDatabaseManager().getTag2VideoRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }

        // Called after setItems so that any view already bound to the adapter redraws with the new
        // tags.
        adapter.notifyDataSetChanged();

        return adapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new VideoListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        // VideoDetailActivity plays the video from its URL, so a tap without a connection starts
        // nothing.
        if (existsConnectionOrAlertUser()) {
            Intent intent = getDetailIntent(this, VideoDetailActivity.class);

            // The item is cast to Video, so the list fragment's adapter must hold Video objects;
            // VideoDetailActivity reads this id from "id" to load the video.
            String speakerID = ((Video) parent.getAdapter().getItem(position)).id;
            intent.putExtra("id", speakerID);
            // Forwards the category id unchanged, including null when none was given.
            intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
            startActivity(intent);
        }
    }

    @Override
    protected void populateArguments(Bundle bundle, AdapterView<?> parent, View view, int position, long id) {
        // Same id as initIntent, placed in the bundle used for the fragment path.
        bundle.putString("id", ((Video) parent.getAdapter().getItem(position)).id);
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        // No detail fragment exists for videos; details open only as VideoDetailActivity through
        // initIntent.
        return null;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean isTagsEnabled() {
        // Enables the tag menu built by getTagAdapter above.
        return true;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    /**
     * Task results are not used by this list.
     */
    @Override
    public void onTaskFinished(Integer action, Object data, ApiException error) {}
}
