/*
 * Sends a new message with a subject and body to one attendee within an event and returns the
 * reply parsed by MessageCreateParser. The event id travels as a form field instead of being
 * passed to getBasicData or placed in the path.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.MessageCreateParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiMessageCreateTask extends ApiTask {
    String subject;
    String body;
    Attendee attendee;
    AppEvent appEvent;

    public ApiMessageCreateTask(ApiTaskListener callback, AppEvent appEvent, String subject, String body, Attendee attendee) {
        super(callback);
        this.subject = subject;
        this.body = body;
        this.attendee = attendee;
        this.appEvent = appEvent;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // Create / Retrieve client
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // Prepare data to send
        List<NameValuePair> dataList = valrerenContext.getBasicData(null);
        // Fields use the message[...] bracket names, and the recipient is the attendee's id. Both
        // attendee and appEvent are dereferenced here, so both must be non-null.
        dataList.add(new BasicNameValuePair("message[recipient]", attendee.id));
        dataList.add(new BasicNameValuePair("message[body]", body));
        dataList.add(new BasicNameValuePair("message[subject]", subject));
        dataList.add(new BasicNameValuePair("event_id", appEvent.id));
        // Fixed endpoint: the recipient, body, subject and event are all carried in the form data,
        // not the path.
        String url = "/api/message/create";
        String response = token.postResource(client, token, url, dataList);
        MessageCreateParser messageCreateParser = new MessageCreateParser(response);
        // parser() fills the object from the response before it is returned.
        messageCreateParser.parser();
        return messageCreateParser;
    }

    @Override
    protected Integer getAction() {
        // Action code 14.
        return 14;
    }


}
