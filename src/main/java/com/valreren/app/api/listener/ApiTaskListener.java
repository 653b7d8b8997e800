package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;

/**
 * Callbacks of an ApiTask: start, progress text and counts, and the result or error at the end.
 */
public interface ApiTaskListener {

    void onTaskStarted();

    void setMessage(String message);

    void setProgress(int totalItems, int actualItem);

    void onTaskFinished(Integer action, Object object, ApiException exception);
}
