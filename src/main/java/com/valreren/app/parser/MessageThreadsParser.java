/*
 * Parses the content array of a 200 response into message threads, each with its own messages
 * attached, collected in order in messageThreads.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class MessageThreadsParser extends BaseParser {

	ArrayList<MessageThread> messageThreads = new ArrayList<MessageThread>();
	
	public MessageThreadsParser(String json) {
		super(json);
	}
	
	@Override
	protected void parseContent(Object contentObject) { 
		
		for (Object oThread: (ArrayList<Object>)contentObject) {

			MessageThread messageThread = new MessageThread();
			// Parsing the thread first sets messageThread.id, which each message below records.
			// Every thread must carry a messages array.
			messageThread.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) oThread);

			Object messages = BaseParser.getValue(oThread, "messages");
			for (Object oMessage: (ArrayList<Object>)messages) {
				Message message = new Message();
				message.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) oMessage, messageThread.id);
				messageThread.addMessage(message);
			}

			// The thread is added only after all its messages are attached.
			messageThreads.add(messageThread);
		}
	}

	public ArrayList<MessageThread> getMessageThreads() {
		return messageThreads;
	}

}
