/*
 * Parses the content of a 200 response as one message thread, and attaches each entry of its
 * messages array to it as a Message.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class MessageThreadParser extends BaseParser {

	MessageThread messageThread;

	public MessageThreadParser(String json) {
		super(json);
	}
	
	@Override
	protected void parseContent(Object contentObject) { 
		
		messageThread = new MessageThread();
		// The thread is parsed first so that its id is set before the messages are tied to it. The
		// messages array must be present.
		messageThread.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>)contentObject);

		Object messages = BaseParser.getValue(contentObject, "messages");
		for (Object o: (ArrayList<Object>)messages) {
			Message message = new Message();
			message.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>)o, messageThread.id);
			messageThread.addMessage(message);
		}
				
	}

	public MessageThread getMessageThread() {
		return messageThread;
	}

}
