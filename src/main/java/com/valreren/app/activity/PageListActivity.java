/*
 * Lists the current event's pages with a tag menu and no day menu, and opens PageDetailActivity
 * for a tapped page. The category id from the launching intent narrows the tag list and is
 * forwarded to the detail screen. The extra keys are the same ones PageDetailActivity reads back.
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
import com.valreren.app.fragment.PageDetailFragment;
import com.valreren.app.fragment.PageListFragment;
import com.valreren.app.model.Page;

public class PageListActivity extends ValrerenListActivity {
	
	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
	
	@Override
	public void onTaskFinished(Integer methodId, Object result, ApiException apiException) {
		
	}
	
	@Override
	protected ListAdapter getTagAdapter() {
		TagMenuAdapter adapter = new TagMenuAdapter(this);


		String category=getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");

		// With a category extra, only that category's tags for the current event are listed;
		// without it, all of the event's tags. Both branches read getCurrentAppEvent().id, so a
		// current event must be set first.
		if(category!=null){
			adapter.setItems(valrerenContext.getDatabaseManager().getTag2PageRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, category));
		}else{
			adapter.setItems(valrerenContext.getDatabaseManager().getTag2PageRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
		}

		adapter.notifyDataSetChanged();
		return adapter;

	}

	@Override
	protected DayMenuAdapter getDaysAdapter() {
		return null;
	}

	@Override
	protected Fragment getListFragment() {
   		return new PageListFragment();
    }

	@Override
	protected void initIntent(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(this, PageDetailActivity.class);
		String pageId = ((Page)adapterView.getAdapter().getItem(position)).id;
		intent.putExtra("id", pageId);
		// The category is forwarded as is, including null when this list was opened without one.
		intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID",  this.getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID") );
		// the detail opens with the drawer disabled
		intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER",  false );

		startActivity(intent);
	}

	@Override
	protected void populateArguments(Bundle bundle, AdapterView<?> adapterView, View view, int position, long id) {
		// Fills the detail fragment's arguments with the page id under the same key initIntent
		// uses for the activity route.
		bundle.putString("id", ((Page)adapterView.getAdapter().getItem(position)).id);

	}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return new PageDetailFragment();
	}

	@Override
	public boolean isTagsEnabled() {
		return true;
	}

	@Override
	public boolean isDaysEnabled() {
		return false;
	}

}
