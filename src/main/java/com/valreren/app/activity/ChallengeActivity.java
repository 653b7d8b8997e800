package com.valreren.app.activity;

import com.valreren.app.activity.base.WebActivity;

/**
 * Challenge section: the page at the url of the section's data.
 */
public class ChallengeActivity extends WebActivity {

    @Override
    protected String getUrl() {
        return getSection().getChallengeData().url;
    }
}
