/*
 * Hosts a SurveyDetailFragment for the survey linked to the current drawer section. Only the
 * survey id from the section's survey data is passed, under "id". The detail container is filled
 * once, and task results are ignored.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.SurveyDetailFragment;

public class SingleSurveyActivity extends ValrerenDrawerActivity {
    FragmentManager fragmentManager = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // When the activity is recreated, the fragment restored by the manager is reused, so
        // rotation does not add a second survey fragment.
        Fragment fragment = fragmentManager.findFragmentById(R.id.detail_fragment);
        if (fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment detailFragment = new SurveyDetailFragment();

            Bundle args = new Bundle();
            args.putString("id", getSection().getSurveyData().getSurveyId());
            detailFragment.setArguments(args);
            ft.add(R.id.detail_fragment, detailFragment);
            ft.commit();
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_detail_basic;
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {

    }
}
