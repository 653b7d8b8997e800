package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.Tools;

/**
 * Shows the app's terms of use (text or HTML). Accept returns RESULT_OK to the caller
 * (RegisterActivity, request 1000); decline or back returns RESULT_CANCELED.
 */
public class AcceptTermOfUseActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_term_of_use);
        setTitle(R.string.term_of_use_title);
        Tools.populateFromHTML((TextView) findViewById(R.id.term_of_use_text), valrerenContext.getApp().termOfUse);
    }

    public void accept(View view) {
        setResult(RESULT_OK);
        finish();
    }

    public void decline(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
