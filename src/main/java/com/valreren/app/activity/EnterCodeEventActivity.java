/*
 * Lets the user type an event code and redeem it. redeemCode takes a View so it can serve as a
 * click handler, and it sends the text to the task fragment. On success for action 23,
 * onTaskFinished opens AppEventDetailActivity with the redeem code from the returned
 * EventInfoEvent and closes this screen. On failure it shows the exception message only when the
 * exception asks for an alert.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.utils.UITools;

public class EnterCodeEventActivity extends ValrerenActionBarActivity {

    EditText codeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_code_event);

        codeEditText = (EditText) findViewById(R.id.code);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }


    public void redeemCode(View v) {


        // Blank or whitespace-only input is ignored; for example, "  " trims to length 0 and
        // nothing is sent. When a request is sent, it uses the untrimmed text.
        if (codeEditText.getText() != null && codeEditText.getText().toString().trim().length() > 0) {
            apiTaskFragment.redeemEvent(codeEditText.getText().toString());
        }

    }

    @Override
    public void onTaskFinished(Integer action, Object api, ApiException apiException) {


        if (apiException == null) {
            switch (action) {
                // code redeemed
                case 23:

                    // For action 23 the result object is an EventInfoEvent.
                    EventInfoEvent eibtask = (EventInfoEvent) api;

                    Intent intent = new Intent(this, AppEventDetailActivity.class);
                    intent.putExtra("com.valreren.app.fragment.REDEEM_CODE", eibtask.getRedeemCode());
                    startActivity(intent);
                    // Calling finish removes the code screen, so back from the event detail does
                    // not return to it.
                    finish();

                    break;
            }

        }
        else {

            // Errors that the exception does not mark for alerting are dropped silently.
            if (apiException.mustAlertUser()) {
                UITools.alertUser(this, apiException.getMessage(), false, null, null);
            }


        }
    }

}
