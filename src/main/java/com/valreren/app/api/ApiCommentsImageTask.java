/*
 * Background API task that fetches one page of image comments for an event, 25 per page and
 * filtered by thread id, returning the Gson-parsed CommentsImageParser. The first constructor
 * starts at the event's image list, optionally narrowed to one agenda item; the second also takes
 * a next page URL and thread id so later pages can be requested.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.CommentsImageParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCommentsImageTask extends ApiTask  {
	AppEvent appEvent;
	String agendaId;
	String nextUrl;
	private String threadId;
	
	public ApiCommentsImageTask(ApiTaskListener listener, AppEvent currentAppEvent, String agendaId) {
		super(listener);
		this.appEvent = currentAppEvent;
		this.agendaId = agendaId;
	}
	public ApiCommentsImageTask(ApiTaskListener listener, AppEvent currentAppEvent, String agendaId,String nextUrl,String threadId){
		// Delegates so appEvent and agendaId are set the same way in both constructors.
		this(listener, currentAppEvent, agendaId);
		this.nextUrl = nextUrl;
		this.threadId = threadId;
	}

	@Override
	protected Integer getAction() {
		return 26;
	}
	
	protected Object doAction() throws ApiException, IOException {
		String url;
		
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		List<NameValuePair> data = null;
		
		data = valrerenContext.getBasicData(appEvent);
		
		data.add(new BasicNameValuePair("per_page",String.valueOf(25)));
		// threadId is still null when the three-argument constructor was used.
		data.add(new BasicNameValuePair("thread_id",this.threadId));
		
		// A given nextUrl replaces both built routes, so agendaId has no effect on later pages.
		if(nextUrl==null){
			if(agendaId!=null){ 
				url = String.format("/api/comment/%s/images/%s", appEvent.id,agendaId);
			}else{
				url = String.format("/api/comment/%s/images", appEvent.id);
			}
		}else{
			url = nextUrl;
		}
		
		String commentListResponse = token.postResource(client, token, url, data);
		
		Gson gson = new Gson();			
		CommentsImageParser commentsListParser = gson.fromJson(commentListResponse, CommentsImageParser.class);
		
		return commentsListParser; 
	}
}
