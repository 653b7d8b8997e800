/*
 * Registers the device without tying it to an event. It posts the device data pairs plus gcmKey as
 * push_identifier to the fixed register path using the global access token, discards the reply and
 * returns null. getAction also returns null, so this task carries no action code.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiDeviceRegisterTask extends ApiTask {

    String gcmKey;

    public ApiDeviceRegisterTask(ApiTaskListener listener, String gcmKey) {

        super(listener);

        this.gcmKey = gcmKey;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();

        List<NameValuePair> dataList = valrerenContext.getApiManager().getValuePairs
            ("device", valrerenContext.getDeviceData());

        // Unlike the per-event task there is no null check here, so gcmKey goes into the pair
        // whatever its value.
        dataList.add(new BasicNameValuePair("push_identifier", gcmKey));

        String url = ApiConst.URL_DEVICE_REGISTER;
        token.postResource(client, token, url, dataList);

        return null;
    }

    @Override
    protected Integer getAction() {
        return null;
    }

}
