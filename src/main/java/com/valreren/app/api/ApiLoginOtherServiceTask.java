/*
 * Logs the user in through an external service, registers that login with the server as an
 * attendee, and stores the returned attendee on the local user. The steps are: external login,
 * post its raw result to create-external, parse, update and save the user, drop the old token and
 * fetch a new one. Any ApiException along the way is replaced by one carrying the service's own
 * login error.
 */
package com.valreren.app.api;

import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoginOtherServiceEvent;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.RegisterParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiLoginOtherServiceTask extends ApiTask {
    /**
     * Field initialisers run right after the ApiTask constructor returns, so valrerenContext must
     * already be usable at that point.
     */
    UserManager userManager = valrerenContext.getUserManager();
    private OtherServiceActivity.OtherService otherService;

    public ApiLoginOtherServiceTask(ApiTaskListener callback, OtherServiceActivity.OtherService otherService) {
        super(callback);
        this.otherService = otherService;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        User user;
        try {
            // Create / Retrieve client
            OAuth2Client client = valrerenContext.getApiManager().getClient();
            Token token = client.getGlobalAccessToken();
            // Log in at the external service
            String finalResponse = otherService.login();
            // A null result means the external login failed, so the service's error message is
            // thrown at once.
            if (finalResponse == null) {
                throw new ApiException(otherService.getLoginError(), Boolean.valueOf(true));
            }
            List<NameValuePair> dataList = valrerenContext.getBasicData(null);
            // The raw external login response is forwarded unchanged as external_data, together
            // with the service type.
            dataList.add(new BasicNameValuePair("external_data", finalResponse));
            dataList.add(new BasicNameValuePair("type", otherService.getType()));
            String response = token.postResource(client, token, "/api/attendee/create-external", dataList);
            RegisterParser registerParser = new RegisterParser(response);
            registerParser.parser();
            // Save Profile
            user = userManager.getUser();
            user.setLogged(true);
            // Username and password are set to empty strings for an account created through the
            // external service.
            user.setUsername("");
            user.setPassword("");
            user.clearFirstOpenEvent();
            user.setAttendee(registerParser.getAttendee());
            // Clear old token
            ValrerenContext.getInstance().getApiManager().deleteToken();
            userManager.saveUser(user);
            client.getGlobalAccessToken();
        } catch (ApiException apie) {
            // Every ApiException, including server errors from the calls above, becomes the
            // external login error, so the original message does not reach the caller. IOException
            // passes through unchanged.
            throw new ApiException(otherService.getLoginError(), Boolean.valueOf(true));
        }
        return new LoginOtherServiceEvent(otherService);
    }

    @Override
    protected Integer getAction() {
        // Action code 27.
        return 27;
    }


}
