/*
 * Event that wraps the parsed message threads and tells whether any thread is still unread.
 */
package com.valreren.app.event;

import com.valreren.app.model.MessageThread;
import com.valreren.app.parser.MessageThreadsParser;

public class LoadMessagesThreadEvent {

    MessageThreadsParser messageThreadsParser;

    public LoadMessagesThreadEvent(MessageThreadsParser messageThreadsParser) {
        this.messageThreadsParser = messageThreadsParser;
    }

    public boolean hasNotReadMessages() {
        // Stops at the first unread thread; an empty list gives false.
        for (MessageThread messageThread : messageThreadsParser.getMessageThreads()) {
            if (!messageThread.isRead) {
                return true;
            }
        }
        return false;
    }
}
