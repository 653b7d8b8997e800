/*
 * Reads only the status of the survey submission response.
 */
package com.valreren.app.parser;

public class SendSurveyParser extends BaseParser {

	public SendSurveyParser(String json) {
		super(json);
	}

	@Override
	protected void parseContent(Object contentObject) { }
}
