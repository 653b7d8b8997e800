/*
 * Posts an un-attend request for one event to the server using the global access token. It parses
 * the reply as a profile sync and stores the returned attendee on the locally saved user, then
 * returns the parser as the task result.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiEventUnAttendTask extends ApiTask {
    AppEvent appEvent;

    public ApiEventUnAttendTask(ApiTaskListener callback, AppEvent appEvent) {
        super(callback);
        this.appEvent = appEvent;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // Create / Retrieve client
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // Prepare data to send
        List<NameValuePair> dataList = valrerenContext.getBasicData(appEvent);
        // The event id fills the path placeholder, so appEvent must be non-null. The basic data is
        // built from the same event.
        String response = token.postResource(client, token, String.format("/api/event/unattend/%s", appEvent.id), dataList);
        SynProfileParser synProfileParser = new SynProfileParser(response);
        synProfileParser.parser();
        User user = valrerenContext.getUserManager().getUser();
        // Replaces the stored user's attendee with the one from the reply, so the local attendance
        // state follows the server. saveUser then persists it.
        user.setAttendee(synProfileParser.getAttendee());
        valrerenContext.getUserManager().saveUser(user);
        return synProfileParser;
    }

    @Override
    protected Integer getAction() {
        // Fixed action code for this task; every task in this package returns a different number.
        return 30;
    }
}
