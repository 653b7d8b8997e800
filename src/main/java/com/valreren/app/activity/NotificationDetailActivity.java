package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.NotificationDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

/**
 * Shows one notification by the "id" extra.
 */
public class NotificationDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        NotificationDetailFragment fragment = new NotificationDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", getIntent().getStringExtra("id"));
        fragment.setArguments(args);
        return fragment;
    }
}
