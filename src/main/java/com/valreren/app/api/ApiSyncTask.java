/*
 * Downloads the full data of an event and reinstalls it locally. The global updating flag is
 * raised first, and the existing row is looked up. The sync endpoint's reply, received as a Map
 * through postResource2, is turned into a SyncParser. Inside one repository transaction, any old
 * install is removed, the new event row is created and its contents are installed, with this task
 * passed to the installer. The overridden action() lowers the flag again after doAction finishes
 * or fails.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.repository.AppEventRepository;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ApiSyncTask extends ApiTask {


    AppEvent appEvent;
    public ApiSyncTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        // The updating flag is cleared by action() however the sync ends.
        ValrerenContext.setIsUpdating(true);

        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        AppEventRepository appEventRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
        // The lookup is done before the download; only an event already stored is uninstalled
        // first.
        AppEvent existentAppEvent = (AppEvent) appEventRepository.findOneById(appEvent.id);

        // Reports an early step to the listener as total 100, actual 1; the progress field itself
        // is unchanged.
        setProgress(100, 1);
        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
        Map AppEventResponse = token.postResource2(client, token, String.format("/api/sync/sync/%s", appEvent.id), data);
        SyncParser syncParser = new SyncParser(AppEventResponse);
        // The event is flagged as downloaded before it is stored.
        syncParser.content.data.event.downloaded = true;

        appEventRepository.beginTransaction();
        // The preview code of the requested event is copied onto the downloaded event, so it is
        // kept on the stored row.
        syncParser.content.data.event.previewCode = appEvent.previewCode;
        // setTransactionSuccessful is reached only if uninstall, create and install all return
        // normally; endTransaction runs on every path, including exceptions.
        try {
            if (existentAppEvent != null) {
                valrerenContext.getAppEventManager().uninstallAppEvent(appEvent);
            }
            appEventRepository.create(syncParser.content.data.event);
            valrerenContext.getAppEventManager().installAppEvent(syncParser, false, this);
            appEventRepository.setTransactionSuccessful();
        } finally {
            appEventRepository.endTransaction();
        }

        return new SynAppEventEvent(syncParser.content.data.event);
    }

    /**
     * Wrapping super.action clears the flag after success and after any ApiException, including
     * connection failures mapped in ApiTask.action.
     */
    @Override
    protected Object action() throws ApiException {
        try {
            return super.action();
        } finally {
            ValrerenContext.setIsUpdating(false);
        }
    }


    @Override
    protected Integer getAction() {
        // Action code 1, giving the task id "task_1".
        return 1;
    }
}
