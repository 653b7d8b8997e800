/*
 * Marks the user as attending an event. It posts the event's basic data to the attend path and
 * parses the reply as a profile with SynProfileParser. The stored user's attendee is then replaced
 * with the parsed one and the user is saved. The parser is returned to the caller, and getAction
 * reports code 16.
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

public class ApiEventAttendTask extends ApiTask {

    AppEvent appEvent;

    public ApiEventAttendTask(ApiTaskListener listener, AppEvent appEvent) {

        super(listener);

        this.appEvent = appEvent;

    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        List<NameValuePair> dataList = valrerenContext.getBasicData(appEvent);
        String response = token.postResource(client, token, String.format(
                ApiConst.URL_EVENT_ATTEND, appEvent.id), dataList);

        SynProfileParser synProfileParser = new SynProfileParser(response);
        synProfileParser.parser();

        // we replace the updated user attendee
        User user = valrerenContext.getUserManager().getUser();
        user.setAttendee(synProfileParser.getAttendee());
        valrerenContext.getUserManager().saveUser(user);

        return synProfileParser;
    }

    @Override
    protected Integer getAction() {
        return 16;
    }

}
