/*
 * Runs the application's one-time install step and records in the app preferences that it has been
 * done, so later runs of this task do nothing.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.config.AppPreferences;

public class ApiInstallTask extends ApiTask {
    ValrerenApplication valrerenApplication;

    public ApiInstallTask(ApiTaskListener callback, ValrerenApplication valrerenApplication) {
        super(callback);
        this.valrerenApplication = valrerenApplication;
    }

    @Override
    protected Object doAction() throws ApiException {
        AppPreferences appPreferences = valrerenContext.getAppPref();
        // The flag and database version 34 are written only after installApp returns. If
        // installApp throws, the app stays marked as not installed and the step runs again next
        // time.
        if (appPreferences.config.installed == false) {
            valrerenApplication.installApp(this);
            appPreferences.config.installed = true;
            appPreferences.config.databaseVersion = 34;
            appPreferences.save();
        }
        return null;
    }

    @Override
    protected Integer getAction() {
        // Action code 0 for the install step.
        return 0;
    }


}
