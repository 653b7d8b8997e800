/*
 * Removes the device from one event by posting the context's device data to that event's
 * unregister path with the global access token. The task takes a plain id string instead of an
 * AppEvent, ignores the reply, returns null and reports code 25.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiDeviceUnRegisterAppEventTask extends ApiTask {

    String appEventId;

    public ApiDeviceUnRegisterAppEventTask(ApiTaskListener listener,
            String appEventId) {

        super(listener);

        this.appEventId = appEventId;

    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // Only the device pairs are sent; no push_identifier is added, unlike in the register
        // tasks.
        List<NameValuePair> dataList =
                valrerenContext.getApiManager().getValuePairs(
                        "device", valrerenContext.getDeviceData());

        String url = String.format(ApiConst.URL_DEVICE_UNREGISTER_APP_EVENT,
                appEventId);
        token.postResource(client, token, url, dataList);
        return null;

    }

    @Override
    protected Integer getAction() {
        return 25;
    }

}
