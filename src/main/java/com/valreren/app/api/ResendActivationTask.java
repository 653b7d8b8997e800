/*
 * Asks the API to resend the registration email for one address. doAction takes the global access
 * token, builds basic form data without an event, adds the email and posts it to the resend
 * endpoint. It returns null, so the listener gets no result object, and getAction reports
 * ACTION_RESEND_ACTIVATION.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ResendActivationTask extends ApiTask {

    String email;

    public ResendActivationTask(ApiTaskFragment apiTaskListener, String email) {
        super(apiTaskListener);
        this.email = email;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // No event is passed, so the data holds only what getBasicData builds without one.
        List<NameValuePair> dataList = valrerenContext.getBasicData(null);

        dataList.add(new BasicNameValuePair("email", this.email));
        token.postResource(client, token, "/api/attendee/resend-registration-email", dataList);
        return null;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_RESEND_ACTIVATION;
    }
}
