/*
 * Splash screen that sends the user to HomeActivity once a sync of the current app event or a
 * CheckWallGardenTask reports back over the Otto bus. It looks up the headless ApiTaskFragment by
 * tag before creating one, and a new fragment gets a progress dialog. Each resume starts both the
 * sync and the check again. Bus registration happens at most once per instance, guarded by a flag,
 * and is undone in onDestroy, so events still reach the activity while it is paused. Either
 * handler finishes the activity.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.api.CheckWallGardenTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.CheckWallGardenEvent;
import com.valreren.app.event.SynAppEventEvent;
import com.squareup.otto.Subscribe;

public class SyncAppActivity extends FragmentActivity implements ApiTaskFragmentListener {


    protected static final String TAG_TASK_FRAGMENT = "task_fragment";

    // Fragment managing the non-UI API task
    protected ApiTaskFragment apiTaskFragment;

    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    /**
     * Prevents registering twice on the bus, because onResume can run several times before
     * onDestroy.
     */
    boolean register = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Check to see if we have retained the fragment which handles
        // asynchronous state across a configuration change
        FragmentManager fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If not retained (or first time running), we need to create it.
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();

            apiTaskFragment.setShowDialog(true);
            apiTaskFragment.setProgressDialogType(2);

            // The fragment is added without a view; its tag is what findFragmentByTag above uses
            // to find it again after recreation.
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!register){
            ValrerenApplication.bus.register(this);
            register = true;
        }

        // Runs on every resume, so coming back to this screen starts a new sync.
        apiTaskFragment.sync(valrerenContext.getCurrentAppEvent());

        // A fresh task is created each time because an AsyncTask instance can be executed only
        // once.
        new CheckWallGardenTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (register) {
            ValrerenApplication.bus.unregister(this);
        }
    }

    @Override
    public void onTaskFinished(Integer action, Object data, ApiException error) {
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }


    @Subscribe
    public void onSyncAppEventEvent(SynAppEventEvent event) {
        // Stores the synced event in the shared ValrerenContext before HomeActivity starts, so
        // later screens get it from getCurrentAppEvent.
        valrerenContext.setCurrentAppEvent(((SynAppEventEvent)event).getEvent());
        Intent intent = new Intent(SyncAppActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void onCheckWallGardenEvent(CheckWallGardenEvent event) {
        // Unlike the sync handler, this one leaves the current app event unchanged before moving
        // on.
        Intent intent = new Intent(SyncAppActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }



}
