/*
 * Reads and deletes Message rows by messageThreadId through the inherited ORMLite DAO. Every
 * method catches SQLException, prints its stack trace and returns null rather than throwing.
 */
package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Message;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageRepository extends BaseRepository {
	public MessageRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Message.class);
	}
	
	/**
	 * Returns the row count reported by the DAO delete for that thread, or null if the statement
	 * fails.
	 */
	public Integer deleteByThreadId(String messageThreadId) {
		Integer retVal = null;
		try {
			DeleteBuilder<Message, Integer> deleteBuilder = this.dao.deleteBuilder();
			deleteBuilder.setWhere(deleteBuilder.where().eq("messageThreadId", messageThreadId));
			PreparedDelete<Message> prepared = deleteBuilder.prepare();
			retVal = this.dao.delete(prepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Returns the thread's messages in no set order. An unknown thread gives an empty list and a
	 * failed query gives null.
	 */
	public List getAllByThreadId(String messageThreadId) {
		List retVal = null;
		try {
			QueryBuilder<Message, Integer> queryBuilder = this.dao.queryBuilder();
			queryBuilder.setWhere(queryBuilder.where().eq("messageThreadId", messageThreadId));
			PreparedQuery<Message> prepared = queryBuilder.prepare();
			retVal = this.dao.query(prepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retVal;
	}
	/**
	 * Filters like getAllByThreadId but orders by createdAt ascending, and returns the Android
	 * Cursor under an ORMLite iterator, or null on failure.
	 */
	public Cursor getAllByThreadIdCursor(String messageThreadId) {
		Cursor cur = null;
		try {
			QueryBuilder<Message, Integer> queryBuilder = this.dao.queryBuilder();
			queryBuilder.setWhere(queryBuilder.where().eq("messageThreadId", messageThreadId));
			queryBuilder.orderBy("createdAt", true);
			PreparedQuery<Message> prepared = queryBuilder.prepare();
			CloseableIterator<Message> iter = (CloseableIterator<Message>) this.dao.iterator(prepared);
			// This cast holds only on the ORMLite Android backend. The cursor is returned open,
			// and the caller must close it.
			AndroidDatabaseResults res = (AndroidDatabaseResults) iter.getRawResults();
			cur = res.getRawCursor();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cur;
	}
	
	/**
	 * Keeps only messages of the listed threads: with ids [a, b], rows of thread c are deleted.
	 * Returns the deleted count, or null on failure.
	 */
	public Integer deleteNotInThreadsIds(ArrayList<String> ids) {
		Integer retVal = null;
		try {
			DeleteBuilder<Message, Integer> deleteBuilder = this.dao.deleteBuilder();
			deleteBuilder.setWhere(deleteBuilder.where().notIn("messageThreadId", ids));
			PreparedDelete<Message> prepared = deleteBuilder.prepare();
			retVal = this.dao.delete(prepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retVal;
	}
}
