/*
 * Keeps one read-state row per notification id and answers read and unread-count questions from
 * it. create skips a status whose notificationId already has a row, so repeated creates for the
 * same notification leave the first row in place.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class NotificationStatusRepository extends BaseRepository {
	private static final String KEY_NOTIFICATION_ID = "notificationId";
	
	public NotificationStatusRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, NotificationStatus.class);
	}
	@Override
    public int create(Object object) {
    	NotificationStatus notificationStatus = (NotificationStatus) object;
    	if(this.findOneByNotificationId(notificationStatus.notificationId) == null) {
	    	return super.create(object);
    	}
    	return 0;
    }
	/**
	 * Returns the first status row for the id, typed as Object, or null when none matches or the
	 * query fails.
	 */
	public Object findOneByNotificationId(String notificationId) {
		Object notificationStatus = null;

		try {
			QueryBuilder<NotificationStatus, Integer> queryBuilder = this.dao.queryBuilder();
			queryBuilder.setWhere(queryBuilder.where().eq(KEY_NOTIFICATION_ID, notificationId));
			queryBuilder.limit(1L);
			PreparedQuery<NotificationStatus> prepared = queryBuilder.prepare();
			List<NotificationStatus> notificationStatuss = this.dao.query(prepared);
			if(notificationStatuss.size() > 0) {
				notificationStatus = notificationStatuss.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notificationStatus;
	}
	
	/**
	 * True only when a row for the notification has read set. A missing row and a failed query
	 * both give false.
	 */
	public boolean isRead(String idNotification) {
		boolean retVal = false;
		try{
			QueryBuilder<NotificationStatus, Integer> queryBuilder = this.dao.queryBuilder();
			Where<NotificationStatus, Integer> where = queryBuilder.where().eq(KEY_NOTIFICATION_ID, idNotification).and().eq("read", true);
			queryBuilder.setWhere(where);
			if (queryBuilder.countOf() > 0) retVal = true;
		} catch (SQLException e) {
			Tools.logExceptionMessage(e);
		}
		return retVal;
	}
	
	/**
	 * Counts unread rows for one event. A null event counts rows whose appEventId is null, which
	 * matches notifications created without an event. Failures are logged and give 0.
	 */
	public int countNotRead(AppEvent current_appevent) {
		int retVal = 0;
		try {
			QueryBuilder<NotificationStatus, Integer> queryBuilder = this.dao.queryBuilder();
			Where<NotificationStatus, Integer> where = queryBuilder.where().eq("read", false);
			if(current_appevent == null) {
				where.and().isNull("appEventId");
			}
			else {
				where.and().eq("appEventId", current_appevent.id);
			}
			queryBuilder.setWhere(where);
			retVal = (int) queryBuilder.countOf();
		} catch (SQLException e) {
			Tools.logExceptionMessage(e);
		}
		return retVal;
	}

}
