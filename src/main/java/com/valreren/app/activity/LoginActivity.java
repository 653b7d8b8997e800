package com.valreren.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.ApiConst;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.utils.UITools;

/**
 * Sign in with email and password (ApiLoginTask, action 5), or with LinkedIn through
 * OtherServiceActivity when the app has the LinkedIn integration. Also opens the site's reset
 * password page and the resend-activation screen. After a sign-in the event is synced again
 * (EventUpdateActivity) or, with no event, the events list opens in a multi-event app.
 */
public class LoginActivity extends ValrerenActionBarActivity {

    private static final int LOGIN_OTHER_SERVICE = 1;

    EditText email;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        if (!Boolean.TRUE.equals(valrerenContext.getApp().hasLinkedinIntegration)) {
            findViewById(R.id.login_linkedin_button).setVisibility(View.GONE);
        }
    }

    public void login(View view) {
        String emailText = email.getText().toString().trim();
        String passwordText = password.getText().toString();
        boolean valid = true;
        if (emailText.length() == 0) {
            email.setError(getString(R.string.required));
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            email.setError(getString(R.string.email_error));
            valid = false;
        }
        if (passwordText.length() == 0) {
            password.setError(getString(R.string.required));
            valid = false;
        }
        if (valid && existsConnectionOrAlertUser()) {
            apiTaskFragment.login(emailText, passwordText);
        }
    }

    public void loginLinkedin(View view) {
        if (existsConnectionOrAlertUser()) {
            Intent intent = new Intent(this, OtherServiceActivity.class);
            intent.putExtra(OtherServiceActivity.ARG_TYPE, OtherServiceActivity.TYPE_LINKEDIN);
            startActivityForResult(intent, LOGIN_OTHER_SERVICE);
        }
    }

    public void resetPassword(View view) {
        String url = valrerenContext.getAppPref().getApiUrl(ApiConst.URL_RESET_PASSWORD);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void resendActivation(View view) {
        startActivity(new Intent(this, ResendActivationActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_OTHER_SERVICE && resultCode == RESULT_OK) {
            loggedIn();
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        if (action == 5) {
            loggedIn();
        }
    }

    @Override
    protected void processTaskFinishError(Integer action, Object result, ApiException e) {
        UITools.alertUser(this, e.mustAlertUser() ? e.getMessage() : getString(R.string.user_password_invalid), true, null, null);
    }

    private void loggedIn() {
        if (valrerenContext.getCurrentAppEvent() != null) {
            startActivity(new Intent(this, EventUpdateActivity.class).putExtra(FROM_SECTION, getIntent().getStringExtra(FROM_SECTION)));
        } else if (valrerenContext.isMultiEvent()) {
            startActivity(new Intent(this, AllEventsActivity.class));
        }
        finish();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
