/*
 * Parses a reply response exactly as MessageThreadParser parses one thread.
 */
package com.valreren.app.parser;

public class MessageReplyParser extends MessageThreadParser {

	public MessageReplyParser(String json) {
		super(json);
	}


}
