/*
 * Shows the splash screen while the app is installed or its bundled database is prepared, then
 * routes to the first real screen. onCreate attaches an ApiTaskFragment with its dialog turned
 * off. onPostResume either asks that fragment to install the app, whose successful task 0 comes
 * back through onTaskFinished, or copies the bundled database once and waits one second on a
 * background thread. Both paths end in launchApp. It picks the target activity, copies any
 * notification extras onto the intent, starts it and finishes the splash.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;

public class SplashActivity extends FragmentActivity implements ApiTaskFragmentListener {

    protected static final String TAG_TASK_FRAGMENT = "task_fragment";
    protected ApiTaskFragment apiTaskFragment;
    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        FragmentManager fm = getSupportFragmentManager();
        // Reusing the fragment found by its tag keeps a single task fragment across recreation
        // instead of adding a duplicate.
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (apiTaskFragment == null) {
            this.apiTaskFragment = new ApiTaskFragment();
            this.apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(this.apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

    }

    private void launchApp(){
        Intent i;

        // A multi-event app goes to the user's events when any are downloaded. Otherwise a config
        // flag chooses between the full event list and the event-code screen.
        if(valrerenContext.isMultiEvent()) {

            if( valrerenContext.getAppEventManager().hasEventsDownloaded() ) {
                i = new Intent(SplashActivity.this, MyEventsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {

                if( ! valrerenContext.getConfigBoolean("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH")) {
                    i = new Intent(SplashActivity.this, AllEventsActivity.class);
                } else {
                    i = new Intent(SplashActivity.this, EnterCodeEventActivity.class);
                }

                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            UserManager userManager = valrerenContext.getUserManager();
            Boolean privateApp = valrerenContext.getApp().privateApp;

            User user = userManager.getUser();

            // A single-event app goes straight home when it is private, has been opened before, or
            // has no connection; a null privateApp counts as not private. Only a first open with a
            // connection goes through the sync screen.
            if ((privateApp != null && privateApp) || !user.getIsApplicationFistOpen() || !Tools.existConnection(this)) {
                i = new Intent(SplashActivity.this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                i = new Intent(SplashActivity.this, SyncAppActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Clearing the first-open flag and saving the user means later launches skip the
                // sync screen.
                user.setIsApplicationFistOpen(false);
                userManager.saveUser(user);
            }
        }

        // Set notification extras
        Notification notification = Notification.getNotificationFromIntent(getIntent());
        // Notification extras are copied onto whichever intent was chosen, so the target screen
        // receives them.
        if(!notification.isEmpty()){
            notification.populateIntent(i);
        }

        startActivity(i);
        finish();
    }

    @Override
    protected void onPostResume(){
        super.onPostResume();
        AppPreferences appPreferences = valrerenContext.getAppPref();

        // onPostResume runs on every resume, so each branch is guarded by saved preference state.
        if(!appPreferences.config.installed){
            apiTaskFragment.installApp();
        } else {
            // A null database version triggers the copy. Storing a version right after it means
            // the copy happens only once.
            if(appPreferences.config.databaseVersion==null){
                ((ValrerenApplication) getApplication()).copyDataBase();
                appPreferences.config.databaseVersion = 34;
                appPreferences.save();
            }

            // Keep the splash screen visible for a second before launching
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        // An interrupt only cuts the delay short. launchApp still runs from
                        // onPostExecute on the main thread.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    launchApp();
                }
            }.execute();
        }
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {
        // Only a successful task 0 launches the app. Any error leaves the user on the splash
        // screen.
        if (apiException == null) {
            switch (taskId) {
                case 0:
                    launchApp();
                    break;
            }
        }
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }
}
