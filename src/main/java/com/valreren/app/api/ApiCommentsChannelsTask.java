/*
 * Background API task that posts the basic request data, with no event, to the comment threads
 * endpoint of the given event id and returns the reply mapped by Gson onto ChannelResponse.
 * ChannelResponse mirrors that reply: a status code and a list of channels, each with title, id,
 * unread count and image.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiCommentsChannelsTask extends ApiTask {

	private String appEventId;

	public ApiCommentsChannelsTask(ApiTaskListener listener,String appEventId) {
		super(listener);
		this.appEventId = appEventId;
	}

	@Override
	protected Integer getAction() {
		return 38;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		// getBasicData receives null, so the event reaches the server only through the URL.
		List<NameValuePair> data = valrerenContext.getBasicData(null);

		String url = String.format("/api/comment/%s/threads", this.appEventId);
		String commentChannelResponse = token.postResource(client, token, url,data);

		Gson gson = new Gson();			
		ChannelResponse channelResponse = gson.fromJson(commentChannelResponse, ChannelResponse.class);

		return channelResponse;
	}

	public class ChannelResponse{
		public Status status;

		public class Status{
			public int code;
		}

		public ArrayList<Channel> content;
		public class Channel{
			public String title;
			public String id;
			/**
			 * Integer rather than int, so an unread count absent from the JSON stays null instead
			 * of 0.
			 */
			public Integer unread;
			public String image;
		}
	}
}
