/*
 * Reads only the status of the response; the content is ignored.
 */
package com.valreren.app.parser;

public class MessageCreateParser extends BaseParser {

	public MessageCreateParser(String json) {
		super(json);
	}
	
	@Override
	protected void parseContent(Object contentObject) { }

}
