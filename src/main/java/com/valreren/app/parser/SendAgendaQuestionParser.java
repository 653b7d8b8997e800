/*
 * Reads only the response status. getMessage returns the status message, which is set whatever the
 * code.
 */
package com.valreren.app.parser;

public class SendAgendaQuestionParser extends BaseParser {

	public SendAgendaQuestionParser(String json) {
		super(json);
	}
	
	@Override
	protected void parseContent(Object contentObject) {	}
	
	public String getMessage() {
		return status.message;
	}
	
	

}
