package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.GenericItemDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

/**
 * Shows one generic item by the "id" extra. The "show_tags" extra (default true) and the drawer
 * flag are handed to the fragment, which passes the flag on when a link item opens the browser.
 */
public class GenericItemDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        GenericItemDetailFragment fragment = new GenericItemDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", getIntent().getStringExtra("id"));
        args.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        args.putBoolean(GenericItemDetailFragment.SHOW_TAGS, getIntent().getBooleanExtra(GenericItemDetailFragment.SHOW_TAGS, true));
        args.putBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", isActiveDrawer());
        fragment.setArguments(args);
        return fragment;
    }
}
