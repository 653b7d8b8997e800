package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;

/**
 * Implemented by activities that host an ApiTaskFragment; the fragment hands task results on.
 */
public interface ApiTaskFragmentListener {

    void onTaskFinished(Integer action, Object object, ApiException exception);

    ApiTaskFragment getApiTaskFragment();
}
