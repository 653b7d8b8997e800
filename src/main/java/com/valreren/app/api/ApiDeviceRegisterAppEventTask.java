/*
 * Registers the current device for one event. When a gcmKey is present, the context's device data
 * is turned into form pairs under the name device, and the key is added as push_identifier. The
 * result is posted to the event's register path with the global access token. Without a key
 * nothing is sent and only a log line is written. The reply is ignored, every path returns null,
 * and getAction reports code 17.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiDeviceRegisterAppEventTask extends ApiTask {

    AppEvent appEvent;

    String gcmKey;

    public ApiDeviceRegisterAppEventTask(ApiTaskListener listener,
            AppEvent appEvent, String gcmKey) {

        super(listener);

        this.appEvent = appEvent;
        this.gcmKey = gcmKey;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        if (gcmKey != null) {
            OAuth2Client client = valrerenContext.getApiManager().getClient();
            Token token = client.getGlobalAccessToken();

            // The body is built from device data, not from getBasicData, and the event is named
            // only by its id in the URL.
            List<NameValuePair> dataList = valrerenContext.getApiManager().getValuePairs
                ("device", valrerenContext.getDeviceData());

            dataList.add(new BasicNameValuePair("push_identifier", gcmKey));

            String url = String.format(ApiConst.URL_DEVICE_REGISTER_APP_EVENT,appEvent.id);
            token.postResource(client, token, url, dataList);
        } else {
            Tools.logMessage("NO SE HA REGISTRADO EL DISPOSITIVO EN EL EVENTO FALTA EL GCM KEY");
        }

        return null;
    }

    @Override
    protected Integer getAction() {
        return 17;
    }

}
