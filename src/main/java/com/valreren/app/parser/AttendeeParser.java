/*
 * Builds one Attendee per element of the content array of a 200 response and appends it to the
 * public attendees list. Each element must be a JSON object, since it is cast to LinkedTreeMap.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class AttendeeParser extends BaseParser {

	public ArrayList<Attendee> attendees = new ArrayList<Attendee>();
	AppEvent appEvent;

	public AttendeeParser(String json, AppEvent appEvent) {
		super(json);
		this.appEvent = appEvent;
	}
	
	@Override
	protected void parseContent(Object contentObject) { 
		for (Object o : (ArrayList<Object>)contentObject) {		
			Attendee attendee = new Attendee();
			attendee.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) o);
			attendees.add(attendee);
		}
	}

}
