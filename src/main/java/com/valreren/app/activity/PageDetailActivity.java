/*
 * Builds the page detail fragment from the launching intent's extras, copying the page id, the
 * category id and the drawer flag into its arguments under the same keys PageListActivity writes.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.PageDetailFragment;

public class PageDetailActivity extends ValrerenDetailActivity {
	
	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		PageDetailFragment f = new PageDetailFragment();
		Bundle args = new Bundle();
		args.putString("id",   this.getIntent().getStringExtra("id") );
		args.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID",  this.getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID") );
		// When the intent carries no drawer flag, true is used.
		args.putBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER",  this.getIntent().getBooleanExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER",true) );

		f.setArguments(args);

		return f;
	}
}
