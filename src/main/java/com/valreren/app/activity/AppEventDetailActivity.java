/*
 * Shows one event through AppEventDetailFragment, whose arguments carry the event id and an
 * optional redeem code copied from the starting intent. Task results are routed by action code. A
 * successful event sync makes that event current and registers it, and code 17 replaces this
 * screen with HomeActivity. Codes 23, 24 and 36 go to the detail fragment together with any
 * exception, and other codes are dropped without calling the base class.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.fragment.AppEventDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.AppEventRepository;

public class AppEventDetailActivity extends ValrerenDetailActivity {
    AppEventRepository appEventRepository;

    public AppEventDetailActivity() {
        appEventRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        AppEventDetailFragment appEventDetailFragment = new AppEventDetailFragment();
        Bundle args = new Bundle();
        // Both extras are copied as they are, so a missing redeem code reaches the fragment as
        // null.
        args.putString("id", getIntent().getStringExtra("id"));
        args.putString("com.valreren.app.fragment.REDEEM_CODE",
                getIntent().getStringExtra("com.valreren.app.fragment.REDEEM_CODE"));
        appEventDetailFragment.setArguments(args);
        return appEventDetailFragment;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer actionCode, Object data, ApiException ex) {

        switch (actionCode) {
            case 1:
                // 1 is the sync of the event; it becomes the current event before registering with
                // the global GCM key. A failed sync has no event: the base shows its error.
                if (ex != null) {
                    super.onTaskFinished(actionCode, data, ex);
                    break;
                }
                AppEvent appEvent=((SynAppEventEvent) data).getEvent();
                valrerenContext.setCurrentAppEvent(appEvent);
                apiTaskFragment.registerAppEvent(appEvent,
                    ValrerenContext.getInstance().getAppPref().config.global.gcmKey);
                break;
            // finish after starting HomeActivity takes this detail screen off the back stack, so
            // back from home does not return here.
            case 17:
                 Intent i = new Intent(AppEventDetailActivity.this, HomeActivity.class);
                 startActivity(i);
                 finish();
                 break;
            // The fragment gets the exception as well, so failures of these tasks are handled
            // there and not by this activity.
            case 23:
                ((ValrerenDetailFragment)getObjectDetailFragment()).onTaskFinished(actionCode,data,ex);
                break;
            case 24:
                 ((ValrerenDetailFragment)getObjectDetailFragment()).onTaskFinished(actionCode,data,ex);
                 break;
            case 36:
                 ((ValrerenDetailFragment)getObjectDetailFragment()).onTaskFinished(actionCode,data,ex);
                 break;
        }
    }
}
