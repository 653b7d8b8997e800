/*
 * Counts message threads whose isRead column is false, through the ORMLite DAO for MessageThread.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.MessageThread;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class MessageThreadRepository extends BaseRepository {
	private static final String KEY_IS_READ = "isRead";
	
	public MessageThreadRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, MessageThread.class);
	}
	
	/**
	 * Returns the unread thread count, narrowed to int from the long countOf result. A failed
	 * query is logged and gives 0 rather than an error.
	 */
	public int getMessagesNotReadNb() {
		int	retVal = 0;
		try {
			QueryBuilder<MessageThread, Integer>queryBuilder = this.dao.queryBuilder();
			Where<MessageThread, Integer> where = queryBuilder.where().eq(KEY_IS_READ, false);
			queryBuilder.setWhere(where);
			retVal = (int) queryBuilder.countOf();
		} catch (SQLException e) {
			Tools.logExceptionMessage(e);
		}
		return retVal;
	}
	
}
