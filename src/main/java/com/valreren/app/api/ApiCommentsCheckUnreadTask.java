/*
 * Background API task that asks the comments endpoint for one event's unread counts, optionally
 * since a last check time and always with threads_query set to YES. The parsed content is stored
 * on the shared context and also wrapped in a NewCommentsEvent for the listener.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.CommentsUnreadParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCommentsCheckUnreadTask extends ApiTask {
	AppEvent appEvent;
	Long lastCheck;
	
	public ApiCommentsCheckUnreadTask(AppEvent appEvent, Long lastCheck, ApiTaskListener listener) {
		super(listener);
		this.appEvent = appEvent;
		this.lastCheck = lastCheck;
	}
	
	@Override
	protected Integer getAction() {
		return 22;
	}
	
	protected Object doAction()  throws ApiException, IOException {
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
		// lastCheck is in milliseconds and the server gets seconds: 1500000 becomes 1500, with
		// integer division dropping the remainder; when null no last_check is sent.
		if(lastCheck!=null){
			data.add(new BasicNameValuePair("last_check",String.valueOf(lastCheck/1000)));
		}
		data.add(new BasicNameValuePair("threads_query","YES"));
		// appEvent must be non-null here because its id is read for the path.
		String url = String.format("/api/comment/%s/nb-unread", appEvent.id);
		String commentResponse = token.postResource(client,token,url,data);
		Gson gson = new Gson();			
		CommentsUnreadParser commentsUnreadParser = gson.fromJson(commentResponse, CommentsUnreadParser.class);
		
		//Guardando el número de nuevos comentarios para llamar a esto sin tener que esperar a un refresh automatico
		this.valrerenContext.setNbUnreadComments(commentsUnreadParser.content);
		NewCommentsEvent newCommentsEvent = new NewCommentsEvent(commentsUnreadParser.content);
		
		return newCommentsEvent; 
	}
}
