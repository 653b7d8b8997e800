/*
 * Redeems an event code. The identifier is put into the path of the redeem endpoint and posted
 * with the basic data. The JSON reply is decoded with Gson, and an EventInfoEvent carries the
 * decoded content together with the identifier that was redeemed.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.RedeemEventParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiRedeemEventTask extends ApiTask {

    private String identifier;
    public ApiRedeemEventTask(ApiTaskListener listener, String identifier) {
        super(listener);
        this.identifier = identifier;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        List<NameValuePair> dataList = valrerenContext.getBasicData(null);
        // The identifier is inserted into the path exactly as given, without any encoding.
        String response = token.postResource(client, token, String.format("/api/event/redeem-code/%s", identifier), dataList);
        Gson gson = new Gson();
        // The whole reply is mapped onto RedeemEventParser fields by Gson; no separate parser()
        // step is needed here.
        RedeemEventParser redeemEventParser = gson.fromJson(response, RedeemEventParser.class);

        return new EventInfoEvent(redeemEventParser.content, identifier);
    }

    @Override
    protected Integer getAction() {
        // Action code 23, giving the task id "task_23".
        return 23;
    }
}
