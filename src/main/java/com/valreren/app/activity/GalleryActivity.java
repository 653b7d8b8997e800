/*
 * Hosts a GalleryFragment for the current section, titles the screen with the section name, and
 * lets the fragment decide whether Back closes the activity.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.GalleryFragment;

public class GalleryActivity extends ValrerenDrawerActivity {

	GalleryFragment galleryCommentsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getSection().name);

		FragmentManager fm = getSupportFragmentManager();
				
		// After a recreation the fragment manager restores the fragment, so looking it up first
		// avoids adding a second copy.
		galleryCommentsFragment = (GalleryFragment)fm.findFragmentById(R.id.galleryFragment);

		// When grantedAccess is false, no fragment is created and Back falls through to the
		// default behaviour.
		if (grantedAccess && galleryCommentsFragment == null) {
			galleryCommentsFragment = new GalleryFragment();
			
			Bundle args = new Bundle();
			args.putString("com.valreren.app.fragment.SECTION_ID", getSection().id);
			galleryCommentsFragment.setArguments(args);
			fm.beginTransaction().add(R.id.galleryFragment, galleryCommentsFragment).commit();
		}
		
	}
	
	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_gallery;
	}
	
	
	@Override
	public void onBackPressed() {
		// Back is consumed when the fragment reports it handled it; with a fragment present,
		// the activity only closes when backPressed returns true.
		if (galleryCommentsFragment!=null){
			if (galleryCommentsFragment.backPressed())
				super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
