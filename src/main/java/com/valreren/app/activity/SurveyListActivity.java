/*
 * Lists surveys without tag or day menus and opens a tapped survey either through
 * SurveyDetailActivity or through a SurveyDetailFragment, passing the survey id under "id" in both
 * cases. Each resume registers a bus listener and asks the API task fragment to sync surveys for
 * the current app event. When a SurveySyncEvent arrives, the listener reloads the list fragment,
 * and it is unregistered again in onPause.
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
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.SurveySyncEvent;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SurveyDetailFragment;
import com.valreren.app.fragment.SurveyListFragment;
import com.valreren.app.model.Survey;
import com.squareup.otto.Subscribe;

public class SurveyListActivity extends ValrerenListActivity {

    private Listener listener;

    /**
     * A single listener instance is created, so the object unregistered in onPause is the same one
     * registered in onResume.
     */
    public SurveyListActivity() {
        super();
        listener = new Listener();
    }

    @Override
    protected ListAdapter getTagAdapter() {
        // No tag menu adapter is supplied, matching isTagsEnabled returning false below.
        return  null;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new SurveyListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getDetailIntent(this, SurveyDetailActivity.class);
        // The clicked adapter item is cast to Survey, so the list fragment's adapter must hold
        // Survey objects.
        String surveyID = ((Survey)parent.getAdapter().getItem(position)).id;
        intent.putExtra("id", surveyID);
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle bundle, AdapterView<?> parent, View view, int position, long id) {
        // Same id lookup as initIntent, but the id goes into the bundle for the fragment returned
        // by getDetailFragment.
        bundle.putString("id", ((Survey)parent.getAdapter().getItem(position)).id);
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SurveyDetailFragment();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean isTagsEnabled() {
        return false;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }


    @Override
    public void onTaskFinished(Integer action, Object data, ApiException error) {}

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered on each resume and removed on pause. The sync started here
        // triggers SurveySyncEvent, which refreshes the list.
        register(listener);

        apiTaskFragment.syncSurveys(valrerenContext.getCurrentAppEvent(), true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregister(listener);
    }

    public class Listener{
        @Subscribe
        public void onAttendeeSynEvent(SurveySyncEvent event){
            // Fires only between onResume and onPause, since that is the only time the listener is
            // registered.
            listFragment.updateList();
        }

    }
}
