package com.valreren.app.activity;

import com.valreren.app.activity.base.WebActivity;

/**
 * Voting track page: the section's voting track url, or the WebActivity.URL extra when opened
 * from an agenda item or a notification.
 */
public class VotingTrackActivity extends WebActivity {

    @Override
    protected String getUrl() {
        return getSection().getVotingTrackData().url;
    }
}
