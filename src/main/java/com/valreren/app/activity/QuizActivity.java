package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.WebActivity;

/**
 * Quiz section: the page at the url of the section's data.
 */
public class QuizActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSection() != null) {
            setTitle(getSection().name);
        }
    }

    @Override
    protected String getUrl() {
        return getSection().getChallengeData().url;
    }
}
