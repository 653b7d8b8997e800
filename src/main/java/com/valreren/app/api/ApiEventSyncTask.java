package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.repository.AppEventRepository;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Downloads the event list and merges it into the local repository.
 */
public class ApiEventSyncTask extends ApiTask {

    public ApiEventSyncTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();

        List<NameValuePair> dataList = valrerenContext.getBasicData(null);

        String response = token.postResource(client, token,
                ApiConst.URL_EVENT, dataList);

        EventsParser eventsParser = new EventsParser(response);
        eventsParser.parser();

        AppEventRepository appEventRepository = valrerenContext
                .getDatabaseManager().getAppEventRepository();
        AppEvent existAppEvent;

        // New events are inserted; existing ones are overwritten only while not yet downloaded, so
        // downloaded local data is kept.
        for (AppEvent appEvent : eventsParser.events) {
            existAppEvent = (AppEvent) appEventRepository.findOneById(appEvent.id);
            if (existAppEvent == null) {
                appEventRepository.create(appEvent);
            } else {
                // si existe y no se ha descargado se actualiza
                if (!existAppEvent.downloaded) {
                    appEventRepository.update(appEvent);
                }
            }
        }

        return eventsParser;
    }

    /**
     * This task reports action code 3 to the base class.
     */
    @Override
    protected Integer getAction() {
        return 3;
    }

}
