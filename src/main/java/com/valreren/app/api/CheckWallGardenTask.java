/*
 * Runs a walled-garden connection check off the main thread. If NetUtils reports no walled-garden
 * connection, it asks the shared API manager for its client and discards the result; otherwise it
 * posts a CheckWallGardenEvent on the application bus.
 */
package com.valreren.app.api;

import android.os.AsyncTask;

import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.CheckWallGardenEvent;
import com.valreren.app.utils.net.NetUtils;

public class CheckWallGardenTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        if (!NetUtils.isWalledGardenConnection()) {
            ValrerenContext context = ValrerenContext.getInstance();
            context.getApiManager().getClient();
        } else {
            ValrerenApplication.bus.post(new CheckWallGardenEvent());
        }

        return null;
    }
}
