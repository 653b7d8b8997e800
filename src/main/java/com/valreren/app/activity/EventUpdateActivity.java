/*
 * Full-screen prompt, with the action bar hidden, that lets the user resync the current event.
 * updateEvent starts the sync through the task fragment. The result arrives on the application bus
 * as a SynAppEventEvent rather than through onTaskFinished, which does nothing here. The bus
 * handler stores the synced event, opens the section's activity (or HomeActivity when no section
 * applies), and then finishes.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.model.Section;
import com.squareup.otto.Subscribe;

public class EventUpdateActivity  extends ValrerenActionBarActivity{



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_event_update);


    }


    /**
     * Set once this activity registers on the bus, so later onResume calls skip registering it
     * again.
     */
    boolean register = false;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }


    public void updateEvent(View v) {

        // The sync runs for whichever event is current at the moment of the tap.
        apiTaskFragment.sync(valrerenContext.getCurrentAppEvent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.unregister(valrerenListener);

        if (!register) {
            ValrerenApplication.bus.register(this);
            register = true;
        }
    }

    @Override
    protected void onPause() {
        // onResume took the base listener off the bus, and the base's onPause takes it off again.
        register(valrerenListener);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (register) {
            ValrerenApplication.bus.unregister(this);
        }
    }

    @Override
    public void onTaskFinished(Integer action, Object api, ApiException apiException) {

    }

    @Subscribe
    public void onSyncAppEventEvent(SynAppEventEvent sae) {

        // The synced event replaces the current one before the next screen is chosen, so that
        // screen starts with the updated data.
        valrerenContext.setCurrentAppEvent(sae.getEvent());

        // When getSectionFrom returns null, HomeActivity is the target and section_id is put into
        // the extras as null.
        Section s = getSectionFrom();
        Class clazz;

        String sectionId = null;
        if (s != null) {
            clazz = s.getActivityByType();
            sectionId = s.id;
        }
        else {
            clazz = HomeActivity.class;
        }

        Intent intent = new Intent(this, clazz);
        intent.putExtra("section_id", sectionId);
        startActivity(intent);
        finish();
    }


}
