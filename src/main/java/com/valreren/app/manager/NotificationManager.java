/*
 * Reads and updates notification read state through two repositories taken from the shared
 * context's database manager. It also computes the last-check time, in seconds, from the newest
 * notification's send date. When a time zone is set, the send date is shifted out of the fixed
 * storage zone into the time zone of the event, or of the app when no event is given.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.repository.NotificationStatusRepository;

import java.util.TimeZone;

public class NotificationManager extends BaseManager{
	NotificationStatusRepository notificationStatusRepository;
	NotificationRepository notificationRepository;

	public NotificationManager(Context context) {
		super(context);
		notificationStatusRepository = valrerenContext.getDatabaseManager().getNotificationStatusRepository();
		notificationRepository = valrerenContext.getDatabaseManager().getNotificationRepository();
	}

	public boolean isRead(Notification notification) {
		return notificationStatusRepository.isRead(notification.id);
	}

	/**
	 * Only an existing, unread status record is written. If no record is found, or it is already
	 * read, nothing happens.
	 */
	public void markAsRead(Notification notification) {
		NotificationStatus notificationStatus = (NotificationStatus) notificationStatusRepository.findOneByNotificationId(notification.id);
		if (notificationStatus != null && !notificationStatus.read){
			notificationStatus.notificationId = notification.id;
			notificationStatus.read = true;
			notificationStatusRepository.update(notificationStatus);
		}
	}

	/**
	 * Returns 0 when there is no notification. Example: a send time of 1,000,000,000,000 ms, a
	 * storage offset of +3,600,000 ms and an event offset of 0 give 999,996,400,000 ms, which is
	 * returned as 999,996,400.
	 */
	public long getLastCheck(AppEvent appEvent) {
		Notification notification = notificationRepository.getLastNotification(appEvent);
		long timestamp = 0L;
		if (notification != null){
			App app = ValrerenContext.getInstance().getApp();
			Long finalTime = notification.dateSend.getTime();
			if (appEvent != null){
				if (appEvent.timezone != null){
					//Time zone the send dates are stored in
					final TimeZone timezone1 = TimeZone.getTimeZone("Europe/Madrid");
					//Variable storing timezone for each appEvent
					final TimeZone timezone2 = TimeZone.getTimeZone(appEvent.timezone);        
					//Shift the send time from the stored time zone to the event time zone
					finalTime = finalTime - timezone1.getOffset(notification.dateSend.getTime())+timezone2.getOffset(notification.dateSend.getTime());
				}
				// Integer division drops the milliseconds, leaving whole seconds.
				timestamp = finalTime / 1000;
			}
			else{
				// With no event, the app's time zone is used instead. When that is null, the
				// stored send time is returned unshifted.
				if (app.timezone != null){
					//Time zone the send dates are stored in
					final TimeZone timezone1 = TimeZone.getTimeZone("Europe/Madrid");
					//Variable storing timezone of the app
					final TimeZone timezone2 = TimeZone.getTimeZone(app.timezone);        

					finalTime = finalTime - timezone1.getOffset(notification.dateSend.getTime())+timezone2.getOffset(notification.dateSend.getTime());
				}
				timestamp = finalTime / 1000;
			}
		}
		return timestamp;
	}

	/**
	 * A null appEvent is passed for the global notification count; see getNbItemsPending in
	 * SectionManager.
	 */
	public int getNotificationsNotReadNb(AppEvent appEvent) {
		return notificationStatusRepository.countNotRead(appEvent);
	}


}
