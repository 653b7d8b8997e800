package com.valreren.app.activity;

import com.valreren.app.activity.base.WebActivity;

/**
 * Quiz section: the page at the url of the section's data.
 */
public class QuizActivity extends WebActivity {

    @Override
    protected String getUrl() {
        return getSection().getChallengeData().url;
    }
}
