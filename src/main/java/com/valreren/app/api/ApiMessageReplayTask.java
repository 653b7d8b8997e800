/*
 * Posts a reply body to an existing message thread, named by its id in the path, and returns the
 * reply parsed by MessageReplyParser.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.MessageThread;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.MessageReplyParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiMessageReplayTask extends ApiTask {
    String body;
    MessageThread messageThread;

    public ApiMessageReplayTask(ApiTaskListener callback, String body, MessageThread messageThread) {
        super(callback);
        this.body = body;
        this.messageThread = messageThread;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // Create / Retrieve client
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // Prepare data to send
        List<NameValuePair> dataList = valrerenContext.getBasicData(null);
        // String.valueOf turns a null body into the text "null", so a missing body is sent as that
        // word rather than causing an error.
        dataList.add(new BasicNameValuePair("message[body]", String.valueOf(body)));
        // Example: thread id "9" gives "/api/message/reply/9".
        String url = String.format("/api/message/reply/%s", messageThread.id);
        String response = token.postResource(client, token, url, dataList);
        MessageReplyParser messageReplyParser = new MessageReplyParser(response);
        messageReplyParser.parser();
        return messageReplyParser;
    }

    @Override
    protected Integer getAction() {
        // Action code 13.
        return 13;
    }


}
