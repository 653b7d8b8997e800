package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.SurveyDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

/**
 * Shows one survey by the "id" extra; its button leads on to SurveyDoActivity.
 */
public class SurveyDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        SurveyDetailFragment fragment = new SurveyDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", getIntent().getStringExtra("id"));
        fragment.setArguments(args);
        return fragment;
    }
}
