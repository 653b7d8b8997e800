/*
 * Stores and reads Notification rows and pairs each new one with a NotificationStatus. create
 * writes a notification only when its id is new. It then has the status repository add an unread
 * status with the same notification and event ids, which the status queries later count. Three
 * other methods only narrow inherited results by cast.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class NotificationRepository extends BaseRepository {
	/**
	 * Receives the unread status row that create adds for each new notification.
	 */
	NotificationStatusRepository notificationStatusRepository;
	
	public NotificationRepository(DatabaseHelper databaseHelper, NotificationStatusRepository notificationStatusRepository) {
		super(databaseHelper, Notification.class);
		this.notificationStatusRepository = notificationStatusRepository;
	}
	@Override
	public List<Notification> getAll(String appEventId) {
		return (List<Notification>) super.getAll(appEventId);
	}    
	@Override
    public int create(Object object) {
    	Notification n = (Notification) object;
		if(this.findOneById(n.id) == null) {
			int res = super.create(object);
	    	Notification notification = (Notification) object;
	    	NotificationStatus nst = new NotificationStatus();
	    	nst.notificationId = notification.id;
	    	nst.appEventId = notification.appEventId;
	    	nst.read = false;
	    	notificationStatusRepository.create(nst);
			return res;
		}
    	return 0;
    }
	
	@Override
	public List<Notification> getAllWithOutEvent() {
		return (List<Notification>) super.getAllWithOutEvent();
	}
	@Override
	public Notification findOneById(String id) {
		return (Notification) super.findOneById(id);
	}
	
	public Notification getLastNotification(AppEvent event) {
		Notification notification = null;

		try {
			QueryBuilder<Notification, Integer> queryBuilder = this.dao.queryBuilder();
			
			// A null event selects notifications with no appEventId, not all notifications.
			if (event != null) queryBuilder.setWhere(queryBuilder.where().eq("appEventId", event.id));
			else queryBuilder.setWhere(queryBuilder.where().isNull("appEventId"));
			
			// Newest dateSend first, capped at one row, so the result is the latest notification,
			// or null if there is none or the query fails.
			queryBuilder.orderBy("dateSend", false);
			queryBuilder.limit(1L);
			
			PreparedQuery<Notification> prepared = queryBuilder.prepare();
			List<Notification> notifications = this.dao.query(prepared);
			if(notifications.size() > 0) {
				notification = (Notification) notifications.get(0);
			}
		} catch (SQLException e) {
			Tools.logExceptionMessage(e);
		}
		return notification;
	}  
	
	/**
	 * Puts newest dateSend first on whichever builder is passed in.
	 */
	protected void getAllByFilterCustomPost(QueryBuilder queryBuilder) {
		queryBuilder.orderBy("dateSend", false);
	}
}
