/*
 * Refreshes the local list of events. It posts basic data with no event to the event path and
 * parses the reply with EventsParser. For each event it creates a repository row when none exists,
 * or overwrites the row only if the stored copy is not marked downloaded. Every event in the
 * reply, new or not, then has its list tags stored as Tag2 rows through storeTags, which is public
 * and static so it can be called without a task. The parser is returned, and getAction reports
 * code 3.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.repository.AppEventRepository;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.valreren.app.model.Tag2;
import com.valreren.app.repository.BaseRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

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

        // Downloaded events keep their stored row instead of taking the list entry, yet their tags
        // are still stored below.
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
            storeTags(appEvent);
        }

        return eventsParser;
    }

    /**
     * Keeps the event's list tags as Tag2 rows, which the tag menu of all events shows. A download,
     * update or delete of the event removes them with the event's own tags, so all events stores
     * them again on each resume.
     */
    public static void storeTags(AppEvent appEvent) {
        BaseRepository tag2Repository = ValrerenContext.getInstance().getDatabaseManager().getTag2Repository();
        // appEvent.tags holds JSON text that Gson reads into a raw ArrayList whose objects come
        // back as LinkedTreeMap. A null or empty string yields null, which the loop's null check
        // turns into no work.
        ArrayList<LinkedTreeMap<String, Object>> tags = new Gson().fromJson(appEvent.tags, ArrayList.class);
        for (int i = 0; tags != null && i < tags.size(); i++) {
            Tag2 tag2 = new Tag2();
            tag2.parseFromLinkedTreeMap(tags.get(i), appEvent);
            // Upsert by id: a tag already stored is overwritten with the version parsed for this
            // event.
            if (tag2Repository.findOneById(tag2.getId()) == null) {
                tag2Repository.create(tag2);
            } else {
                tag2Repository.update(tag2);
            }
        }
    }

    @Override
    protected Integer getAction() {
        return 3;
    }

}
