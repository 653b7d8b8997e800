/*
 * Background API task that posts the device data to the app-config sync endpoint and applies the
 * reply locally. Match items in the reply are merged into the local repository by id, and local
 * items missing from a non-empty reply list are deleted. The app settings are rebuilt from the
 * same reply and, only when they differ from the current ones, stored on the context and reported
 * through a SynAppConfigEvent; otherwise null is returned.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.SynAppConfigEvent;
import com.valreren.app.model.App;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.parser.gson.data.MatchItem;
import com.valreren.app.repository.MatchItemRepository;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

public class ApiAppConfigTask extends ApiTask {

	public ApiAppConfigTask(ApiTaskListener listener) {
		super(listener);
	}

	@Override
	protected Object doAction() throws ApiException, IOException {
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		String configResponse = token.postResource(client, token, "/api/sync/app-config" , valrerenContext.getApiManager().getValuePairs("device", valrerenContext.getDeviceData()));
		
		SynAppConfigEvent event = null;
		Gson gson = new Gson();			
		// Gson maps the raw JSON body onto AppConfParser fields by name.
		AppConfParser appConfParser = gson.fromJson(configResponse, AppConfParser.class);
		
		// Both content and its match_items must be present; otherwise the stored match items are
		// left as they are.
		if(appConfParser.content!=null&&appConfParser.content.match_items!=null){
			MatchItemRepository matchItemRepository = valrerenContext.getDatabaseManager().getMatchItemRepository();
			ArrayList<String> newIds = new ArrayList<String>();
			
	        for (MatchItem item : appConfParser.content.match_items) {
	        	newIds.add(item.id);
	        	com.valreren.app.model.MatchItem newMatchItem = new com.valreren.app.model.MatchItem();
	        	newMatchItem.parseFromParse(item);
	        	
	        	com.valreren.app.model.MatchItem existentMatchItem = (com.valreren.app.model.MatchItem) matchItemRepository.findOneById(item.id);
	        	if (existentMatchItem!=null){
	        		// The stored row is rewritten only when the incoming copy is newer: a stored
	        		// updatedAt earlier than the incoming one compares below 0 and triggers the
	        		// update, while equal or later timestamps leave it untouched.
	        		if(existentMatchItem.updatedAt.compareTo(newMatchItem.updatedAt)<0){
	        			existentMatchItem.parseFromParse(item);
		        		matchItemRepository.update(existentMatchItem);
	        		}
	        	}else{
	        		matchItemRepository.create(newMatchItem);
	        	}
	        	
	        }
	        
	        // Skipped when the reply list is empty, so an empty list never wipes every stored
	        // match item.
	        if(newIds.size()>0){
	        	matchItemRepository.deleteNotInIds(newIds);
	        }
		}
        
		com.valreren.app.model.App app = new com.valreren.app.model.App();
		app.populateFromParser(appConfParser);
		
		// Comparing with the current app avoids an update and an event when nothing changed.
		if(!app.equals(valrerenContext.getApp())){
			valrerenContext.updateApp(app);
			event = new SynAppConfigEvent(app);
		}
		
		
		return event;
	}

	@Override
	protected Integer getAction() {
		return 19;
	}
	
}
