/*
 * Lists the generic items of the current section with a tag filter menu and no day menu. A tap
 * opens GenericItemDetailActivity with the item id, except for type 2 items holding exactly one
 * video, which go straight to that video's detail activity. The same id is passed as fragment
 * arguments to a GenericItemDetailFragment.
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
import com.valreren.app.fragment.GenericItemDetailFragment;
import com.valreren.app.fragment.GenericItemListFragment;
import com.valreren.app.model.BaseGenericItem;
import com.valreren.app.model.Section;
import com.valreren.app.model.Video;

public class GenericItemListActivity extends ValrerenListActivity {

	@Override
	protected ListAdapter getTagAdapter() {
		TagMenuAdapter adpt = new TagMenuAdapter(this);
		Section currentSection = getSection();
		
		// If the section has no tags, the adapter is returned with no items set.
		if (section.getTagsObject().size() != 0) {
			adpt.setItems(valrerenContext.getDatabaseManager().getTag2GenericItemRepository()
					.findAllTag2(currentSection, valrerenContext.getCurrentAppEvent().id));
		} 
		
		adpt.notifyDataSetChanged();
		return adpt;
	}

	@Override
	protected DayMenuAdapter getDaysAdapter() {
		return null;
	}

	@Override
	protected Fragment getListFragment() {
		return new GenericItemListFragment();
	}

	@Override
	protected void initIntent(AdapterView<?> parent, View view, int position,
			long id) {
		// This intent is built on every tap but is only started in the else branch.
		Intent intent = getDetailIntent(this, GenericItemDetailActivity.class);
		BaseGenericItem gi = (BaseGenericItem) parent.getAdapter().getItem(
				position);

		int type=gi.getTypeInt();
		// Type 2 with a single video opens the video directly
		if ( 2 == type && gi.getVideos().size() == 1 ){			
			// If this check returns false, the tap opens neither the video nor the item detail.
			if (existsConnectionOrAlertUser()){
				Video v = (Video) gi.getVideos().get(0);
				Intent videoIntent = getDetailIntent(this, VideoDetailActivity.class);
				videoIntent.putExtra("id", v.id);
				startActivity(videoIntent);
			}
		}
		else{
			String genericItemId = gi.id;
			intent.putExtra("id", genericItemId);
			// Forwards the same tag rule that isTagsEnabled applies here.
			intent.putExtra("show_tags", isTagsEnabled());
			startActivity(intent);				
		}				
	}

	@Override
	protected void populateArguments(Bundle args, AdapterView<?> parent,
			View view, int position, long id) {
		args.putString("id",
				((BaseGenericItem) parent.getAdapter().getItem(position)).id);
	}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return new GenericItemDetailFragment();
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	@Override
	public void onTaskFinished(Integer action, Object object, ApiException e) {

	}

	/**
	 * The tag menu is enabled unless the section has exactly one tag. For example, 0 tags gives
	 * true, 1 gives false and 3 gives true.
	 */
	@Override
	public boolean isTagsEnabled() {
		return section.getTagsObject().size() != 1;
	}

	@Override
	public boolean isDaysEnabled() {
		return false;
	}


}
