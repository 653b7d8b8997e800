/*
 * Background API task that asks the server for notifications since the last check, either for all
 * events or for one, stores each returned notification and reports the parsed result in a
 * SynCheckNotificationEvent. The task id is built from the action code and the event id, so checks
 * for different events get different ids while repeated checks for the same event share one.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SyncCheckNotificationParser;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCheckNotificationsTask extends ApiTask{

	AppEvent appEvent;

	public ApiCheckNotificationsTask(ApiTaskFragment apiTaskFragment, AppEvent appEvent) {
		super(apiTaskFragment);
		this.appEvent = appEvent;
		// The id is set after appEvent is assigned because generateId reads appEvent.
		this.setId(this.generateId());
	}
	
	@Override
	public String generateId() {
		// getAction returns 21 here, so this branch only logs for a subclass returning null, and
		// the id is still built.
		if(this.getAction()==null){
			Tools.logErrorMessage("la tarea "+this.getClass()+" no se le asigna Id");
		}
		// Example: action 21 with event id abc gives task_21abc; with no event the id is task_21.
		return "task_"+String.valueOf(this.getAction()) + (appEvent==null?"":appEvent.id);
	}

	@Override
	protected Integer getAction() {
		return 21;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
		// The last check time is taken for the same event, or for null when checking globally.
		data.add(new BasicNameValuePair("last_check",String.valueOf(valrerenContext.getNotificationManager().getLastCheck(appEvent))));
		String apiRoute;
		// A null event selects the global route; otherwise the event id is appended to the path.
		if(appEvent==null){
			apiRoute = "/api/notification/check";
		}else{
			apiRoute = String.format("/api/notification/check/%s", appEvent.id);
		}
		
		String synCheckNotificationResponse = token.postResource(client,token,apiRoute,data);
		
		SyncCheckNotificationParser syncCheckNotificationParser = new SyncCheckNotificationParser(synCheckNotificationResponse, appEvent);
		syncCheckNotificationParser.parser();
		
		NotificationRepository notificationRepository = valrerenContext.getDatabaseManager().getNotificationRepository();
		// Every parsed notification is inserted with create, one by one.
		for (Notification notification : syncCheckNotificationParser.notifications) {
			notificationRepository.create(notification);
		}
		SynCheckNotificationEvent checkNotificationEvent = new SynCheckNotificationEvent(syncCheckNotificationParser);
		
        return checkNotificationEvent;
	}

}
