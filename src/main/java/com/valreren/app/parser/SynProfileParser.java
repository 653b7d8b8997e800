/*
 * Builds the Attendee from the attendee entry of the data block and ignores the content. A 200
 * response must therefore include a data block, and the data code is not checked.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Attendee;
import com.google.gson.internal.LinkedTreeMap;

public class SynProfileParser extends BaseParser {

	Attendee attendee;

	public SynProfileParser(String json) {
		super(json);	
	}

	@Override
	protected void parseContent(Object contentObject) { 
	}

	@Override
	protected void parseData(Object dataObject) {

		attendee = new Attendee();
		attendee.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>)getValue(dataObject, "attendee"));

	}

	public Attendee getAttendee() { return attendee; }
}
