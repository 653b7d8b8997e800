package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.SocialMediaDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

/**
 * Hosts SocialMediaDetailFragment for the "id" extra; on a phone the fragment opens the link and
 * closes this screen.
 */
public class SocialMediaDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        SocialMediaDetailFragment fragment = new SocialMediaDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", getIntent().getStringExtra("id"));
        fragment.setArguments(args);
        return fragment;
    }
}
