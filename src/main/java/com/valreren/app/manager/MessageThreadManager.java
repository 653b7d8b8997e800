/*
 * Keeps the stored message threads and their messages in step with an incoming list of threads,
 * and passes reads straight through to the two repositories. updateMessageThreads runs
 * updateMessageThread on each incoming thread, then drops stored threads and messages whose thread
 * ids are not in that list. A stored thread is rebuilt with all its messages only when its length
 * value differs from the incoming one. Otherwise the only change written is the read flag.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.database.Cursor;

import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.repository.MessageRepository;
import com.valreren.app.repository.MessageThreadRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageThreadManager extends BaseManager{
	MessageThreadRepository messageThreadRepository;
	MessageRepository messageRepository;

	public MessageThreadManager(Context context, MessageThreadRepository messageThreadRepository, MessageRepository messageRepository) {
		super(context);
		this.messageThreadRepository = messageThreadRepository;
		this.messageRepository = messageRepository;
	}

	/**
	 * The incoming list is treated as the full set of threads to keep, because removal runs after
	 * every thread has been inserted or updated.
	 */
	public void updateMessageThreads(ArrayList<MessageThread> messageThreads) {
		Iterator<MessageThread> threadsIter = messageThreads.iterator();
		while(threadsIter.hasNext()){
			MessageThread messageThread = threadsIter.next();
			updateMessageThread(messageThread);
		}
		removeNotExistThreads(messageThreads);
	}

	public void updateMessageThread(MessageThread messageThread) {
		// A null result means the thread is new and goes to the create branch below.
		MessageThread messageThreadExistent = (MessageThread) messageThreadRepository.findOneById(messageThread.id);
		if (messageThreadExistent != null){
			// The read flag only moves from unread to read. A stored thread that is already read
			// stays read when the incoming copy says unread.
			if (!messageThreadExistent.isRead && messageThread.isRead){
				messageThreadExistent.isRead = true;
				messageThreadRepository.update(messageThreadExistent);
			}
			// length is compared with equals, so a changed value replaces the whole thread. The
			// stored row and its messages are deleted, and the incoming thread and each of its
			// messages are created again.
			if (!messageThreadExistent.length.equals(messageThread.length)){
				messageThreadRepository.delete(messageThreadExistent);
				messageRepository.deleteByThreadId(messageThread.id);
				messageThreadRepository.create(messageThread);
				Iterator<Message> iter = messageThread.getMessages().iterator();
				while(iter.hasNext()){
					Message message = iter.next();
					messageRepository.create(message);
				}
			}
		}
		else{
			messageThreadRepository.create(messageThread);
			Iterator<Message> iter = messageThread.getMessages().iterator();
			while(iter.hasNext()){
				Message message = iter.next();
				messageRepository.create(message);
			}
		}
	}

	/**
	 * Collects the id of every incoming thread, and both repositories delete against that same id
	 * list.
	 */
	private void removeNotExistThreads(ArrayList<MessageThread> messageThreads) {
		ArrayList<String> ids = new ArrayList<String>();
		Iterator<MessageThread> iterThread = messageThreads.iterator();
		while(iterThread.hasNext()){
			MessageThread thread = iterThread.next();
			ids.add(thread.id);
		}
		messageThreadRepository.deleteNotInIds(ids);
		messageRepository.deleteNotInThreadsIds(ids);
	}

	public List<?> getAllMessageThreads() {
		return messageThreadRepository.getAll();
	}

	public Cursor getAllMessagesCursor(String messageThreadId) {
		return messageRepository.getAllByThreadIdCursor(messageThreadId);
	}

	public int getMessagesNotReadNb() {
		return messageThreadRepository.getMessagesNotReadNb();
	}
	
	
}
