package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.EventInfoParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Task that checks a global password by fetching the current event's info with a freshly issued
 * token, and stores the password only if that call succeeds.
 */
public class ApiGlobalLoginTask extends ApiTask {
    String password;

    public ApiGlobalLoginTask(ApiTaskListener callback, String password) {
        super(callback);
        this.password = password;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // Create client
        OAuth2Client client = valrerenContext.getApiManager().getClient(null, null, password);
        // delete token
        valrerenContext.getApiManager().deleteToken();
        // Force Retrieve Token
        Token token = client.getGlobalAccessToken();
        // Prepare data to send
        List<NameValuePair> dataList = valrerenContext.getBasicData(null);
        try {
            // The parsed info is not used; the call only serves to prove the new token works. With
            // no current event (a multi-event app before one is chosen) the token issued for this
            // password is the proof.
            if (valrerenContext.getCurrentAppEvent() != null) {
                String response = token.postResource(client, token, String.format("/api/event/info/%s", valrerenContext.getCurrentAppEvent().id), dataList);
                Gson gson = new Gson();
                EventInfoParser info = gson.fromJson(response, EventInfoParser.class);
            }
            // Save Profile
            User user = valrerenContext.getUserManager().getUser();
            user.setGlobalPassword(password);
            valrerenContext.getUserManager().saveUser(user);
            return null;
        } catch (ApiException apie) {
            // On failure the token obtained with the rejected password is discarded, so it is not
            // reused by later tasks.
            valrerenContext.getApiManager().deleteToken();
            throw apie;
        }
    }

    @Override
    protected Integer getAction() {
        return 34;
    }


}
