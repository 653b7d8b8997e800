package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;

/**
 * Base of the managers: keeps the context they were built with and the application's
 * ValrerenContext, which must already exist.
 */
public class BaseManager {

    protected Context context;
    protected ValrerenContext valrerenContext;

    public BaseManager(Context context) {
        this.context = context;
        this.valrerenContext = ValrerenContext.getInstance();
    }

    public Context getContext() {
        return context;
    }
}
