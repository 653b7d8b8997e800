/*
 * Background API task that posts the device data to the attendee profile endpoint, parses the
 * reply with SynProfileParser and stores the resulting attendee on the current user through
 * UserManager. It returns null, so no event object reaches the listener.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiAttendeeProfileTask extends ApiTask{

	public ApiAttendeeProfileTask(ApiTaskListener listener) {
		super(listener);
	}

	@Override
	protected Object doAction() throws ApiException, IOException {
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		List<NameValuePair> data = valrerenContext.getApiManager().getValuePairs("device", valrerenContext.getDeviceData());
		String synProfileResponse = token.postResource(client,token,"/api/attendee/profile",data);
		SynProfileParser synProfileParser = new SynProfileParser(synProfileResponse);
		synProfileParser.parser();
		
		// The stored user is fetched, only its attendee is set, and the whole user is saved back.
		UserManager userManager = valrerenContext.getUserManager();
		User user = userManager.getUser();
		user.setAttendee(synProfileParser.getAttendee());
		userManager.saveUser(user);
		
		return null;
	}

	@Override
	protected Integer getAction() {
		return 18;
	}
	
	
}
