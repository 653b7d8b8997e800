package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

/**
 * Shows one map by the "id" extra.
 */
public class MapsDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        MapDetailFragment fragment = new MapDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", getIntent().getStringExtra("id"));
        args.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        fragment.setArguments(args);
        return fragment;
    }
}
