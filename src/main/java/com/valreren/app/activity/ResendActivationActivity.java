/*
 * A single-field screen that asks the API to resend the account activation email to the address
 * entered. The send button validates the address first. A success dialog closes the screen when it
 * is dismissed; an error dialog leaves the screen open so the user can try again.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.utils.UITools;

public class ResendActivationActivity extends ValrerenActionBarActivity {

    EditText emailEditText;
    View sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resend_activation);

        emailEditText = (EditText) findViewById(R.id.email);
        sendButton = findViewById(R.id.action_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the address passes isValid.
                if(isValid()) {
                    apiTaskFragment.resendActivation(emailEditText.getText().toString());
                }
            }
        });
    }


    @Override
    protected void processTaskFinishError(Integer action, Object object, ApiException e) {
        super.processTaskFinishError(action, object, e);
        // After the base handling, a generic error message is shown for every failure, whatever
        // the exception says.
        UITools.alertUser(this,getString(R.string.resend_activation_email_error),true, null, null);
    }

    @Override
    protected void processTaskFinish(Integer action, Object object) {
        super.processTaskFinish(action, object);

        // Any successful task result shows the success dialog, and dismissing it finishes the
        // activity.
        UITools.alertUser(this,getString(R.string.resend_activation_email_success),true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }, null);

    }

    private boolean isValid(){
        boolean result = true;

        // An empty address also fails the pattern check below, so its error text ends up as the
        // email-format message.
        if(this.emailEditText.getText().toString().isEmpty()){
            emailEditText.setError(getString(R.string.required));
            result = false;
        }

        if(!Patterns.EMAIL_ADDRESS.matcher((this.emailEditText.getText().toString())).matches()){
            this.emailEditText.setError(getString(R.string.email_error));
            result = false;
        }
        return result;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
