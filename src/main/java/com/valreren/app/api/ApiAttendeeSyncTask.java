/*
 * Background API task that syncs one event's attendee list from the server into the local
 * database. Attendees changed since the newest local update are rewritten inside one transaction
 * together with their event links, and the tag links and tags are then rebuilt from every attendee
 * in the reply. Attendees with no local row are created afterwards, outside that transaction.
 * Finally the event's attendee links are pruned against the full id list from the reply, and an
 * AttendeeSynEvent is returned.
 */
package com.valreren.app.api;

import android.database.Cursor;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.AttendeeSynEvent;
import com.valreren.app.manager.AttendeeManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Tag;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.AttendeeListParser;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;
import com.valreren.app.repository.TagAttendeeRepository;
import com.valreren.app.repository.TagRepository;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ApiAttendeeSyncTask extends ApiTask {
	AppEvent appEvent;

	public ApiAttendeeSyncTask(ApiTaskListener listener, AppEvent appEvent) {
		super(listener);
		this.appEvent = appEvent;
	}
	
	@Override
	protected Integer getAction() {
		return 4;
	}
	
	protected Object doAction() throws ApiException, IOException {
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
		String attendeesResponse = token.postResource(client,token,String.format("/api/attendee/%s/list", appEvent.id),data);
		
		Gson gson = new Gson();			
		AttendeeListParser attendeeListParser = gson.fromJson(attendeesResponse, AttendeeListParser.class);
		
		AttendeeManager attendeeManager = valrerenContext.getAttendeeManager();
		AttendeeRepository attendeeRepository = valrerenContext.getDatabaseManager().getAttendeeRepository();
		AttendeeEventRepository attendeeEventRepository = valrerenContext.getDatabaseManager().getAttendeeEventRepository();
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> updatedAtIds = new ArrayList<String>();
		HashMap<String, AttendeeListParser.Attendee> attendeeParsers = new HashMap<String, AttendeeListParser.Attendee>();
		// With no local attendee for the event the timestamp falls back to 0, so every reply
		// attendee with a positive updatedAt counts as changed.
		Date lastUpdatedDate = attendeeManager.findLastUpdatedAtDate(appEvent);
		Long timeStamp;
		if(lastUpdatedDate!=null){
			timeStamp = lastUpdatedDate.getTime();
		}else{
			timeStamp = Long.valueOf(0);
		}
		
		
		
		HashMap<String, AttendeeListParser.Attendee> attendeeWithTags = new HashMap<String,AttendeeListParser.Attendee>();
		HashMap<String, Tag> tags = new HashMap<String, Tag>();
		Boolean mustToChange = false;
		for(AttendeeListParser.Attendee attendeeParsed : attendeeListParser.content){
			attendeeParsers.put(attendeeParsed.id, attendeeParsed);
			ids.add(attendeeParsed.id);
			// Example: with a newest local update at time T, an attendee whose updatedAt in
			// milliseconds is above T goes into updatedAtIds; one at or below T is only recorded
			// in ids and the maps.
			if(attendeeParsed.getUpdatedAtMiliseconds()>timeStamp){
				updatedAtIds.add(attendeeParsed.id);
				mustToChange = true;
			}
			attendeeWithTags.put(attendeeParsed.id, attendeeParsed);
		}

		if(mustToChange){
			// Loads only the changed attendees that already have a local row; changed ids without
			// a row are handled later as new attendees.
			List<Attendee> attendees = (List) attendeeRepository.findByIds(null, updatedAtIds, null);
			List<String> onlyTagsToDelete = new ArrayList<String>();
			attendeeRepository.beginTransaction();
			try {
				//Update attendees
				for(Attendee attendee:attendees){
					// The update uses a new object built only from the reply data, not the loaded
					// row.
					Attendee _attendee = new Attendee();
					_attendee.fromAttendeeParsed(attendeeParsers.get(attendee.id));
					attendeeRepository.update(_attendee);
					
					//Update AttendeeEvent
					AttendeeEvent attendeeEvent = attendeeEventRepository.findByAttendeeAndAppEvent(appEvent, _attendee.id);
					// A changed attendee with no link to this event gets one created.
					if(attendeeEvent==null){
						attendeeEvent = new AttendeeEvent();
						attendeeEvent.populateByEventAndAttendee(appEvent, _attendee);
						attendeeEventRepository.create(attendeeEvent);
					}else{
						attendeeEventRepository.update(attendeeEvent);
					}
					onlyTagsToDelete.add(attendee.id);
					
					// Removing handled ids leaves attendeeParsers holding only the candidates for
					// creation further down.
					attendeeParsers.remove(attendee.id);
				}
	
				TagAttendeeRepository tagAttendeeRepository = valrerenContext.getDatabaseManager().getTagAttendeeRepository();
				TagRepository tagRepository = valrerenContext.getDatabaseManager().getTagRepository();
				//Create tags
				if(onlyTagsToDelete.size()>0){
					tagAttendeeRepository.deleteInAttendeeIds(appEvent.id);
				}
				// Tag links are written for every attendee in the reply, not just the changed
				// ones.
				for (Map.Entry<String, AttendeeListParser.Attendee> attendeeItem : attendeeWithTags.entrySet()) {
					for (Object obj : attendeeItem.getValue().tags) {
						// Each tag is read as a Gson LinkedTreeMap, the form Gson gives untyped
						// JSON objects, taking its id and name keys.
						String tagId = (String) ((LinkedTreeMap<?,?>) obj).get("id");
						String titleId = (String) ((LinkedTreeMap<?,?>) obj).get("name");
						
						final Tag tag = new Tag(tagId, titleId, appEvent.id);
						final Map.Entry<String, AttendeeListParser.Attendee> attendeeEntry = attendeeItem;
						// The link needs only the attendee id, so an anonymous Attendee whose
						// initializer sets just id is passed.
						tagAttendeeRepository.create(new TagAttendee(tag, new Attendee() {
							{
								id = attendeeEntry.getValue().id;
							}
						}));
						
						// Keyed by tag id, so a tag shared by several attendees is created once
						// per sync.
						tags.put(tag.getId(), tag);
					}
				}
				for (Map.Entry<String, Tag> tagItem : tags.entrySet()) {
					tagRepository.create(tagItem.getValue());
				}
				// The batch is marked successful only after all updates and tag writes finish;
				// endTransaction in the finally block runs even when a step throws.
				attendeeRepository.setTransactionSuccessful();
			}finally{
				attendeeRepository.endTransaction();
			}
			
			
			// Reads every attendee id in the table, not only this event's, so an attendee already
			// stored for another event is not created again.
			Cursor cursor = attendeeRepository.getDB().query("attendee", new String[]{"_id"}, null, null, null, null, null);
			
			ArrayList<String> existentsIds = new ArrayList<String>();
			try {
				while(cursor.moveToNext()){
					existentsIds.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
			// Remaining entries that already have a row are skipped; the others get an attendee
			// row and a link to this event.
			for (Map.Entry<String, AttendeeListParser.Attendee> attendee : attendeeParsers.entrySet()) {
				if(!existentsIds.contains(attendee.getValue().id)){
					Attendee _attendee = new Attendee();
					_attendee.fromAttendeeParsed(attendee.getValue());
					attendeeRepository.create(_attendee);
					
					AttendeeEvent attendeeEvent = new AttendeeEvent();
					attendeeEvent.populateByEventAndAttendee(appEvent,_attendee);
					attendeeEventRepository.create(attendeeEvent);
				}
			}
		}
		// Runs on every sync, even when nothing changed, with every id from the reply.
		attendeeManager.deleteAttendeeEvents(appEvent, ids);
		
		AttendeeSynEvent attendeeSynEvent = new AttendeeSynEvent();
		
        return attendeeSynEvent; 
	}
}
