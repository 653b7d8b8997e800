package com.valreren.app.parser;

import com.valreren.app.model.Attendee;
import com.google.gson.internal.LinkedTreeMap;

/**
 * Reads the attendee from the data block, not from content.
 */
public class RegisterParser extends BaseParser {
	
	/* Attendee record returned in the data block */
	Attendee attendee;

	public RegisterParser(String json) {		
		super(json);	
	}
	
	@Override
	protected void parseContent(Object contentObject) { 
	}

	@Override
	protected void parseData(Object dataObject) {

		/* The attendee is parsed when the data block has no code or code 1 */
		if((this.statusData.code == null || this.statusData.code == 1)){
			attendee = new Attendee();
			attendee.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>)getValue(dataObject, "attendee"));
		}

	}

	public Attendee getAttendee() {
		return attendee;
	}
}
