/*
 * Keeps two repeating polls going while the app is in use: a general sync and an unread-comments
 * check, each every five minutes. Starting the service runs both Runnables once, and each then
 * reposts itself on its own Handler until canKeepAlive turns false. At that point it clears the
 * context's background-init flag and stops the service. Each poll first checks connectivity and
 * login state and only queues API tasks on the shared ManagerTask, calling launch after each add,
 * so the network work happens in those tasks.
 */
package com.valreren.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.valreren.app.api.ApiAppConfigTask;
import com.valreren.app.api.ApiAttendeeProfileTask;
import com.valreren.app.api.ApiAttendeeSyncTask;
import com.valreren.app.api.ApiCheckNotificationsTask;
import com.valreren.app.api.ApiCommentsCheckUnreadTask;
import com.valreren.app.api.ApiLoadMessagesThreadTask;
import com.valreren.app.api.ApiSurveySyncTask;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.utils.Tools;

import java.util.Date;

public class CheckUpdatesBackgroundService extends IntentService{


	/**
	 * Grace period of 60,000 ms (1000*60*1) after the last visible activity during which polling
	 * may continue; INTERVAL and CHECK_COMMENTS_INTERVAL are each 300,000 ms, five minutes between
	 * runs.
	 */
	private static final int BACKGROUND_KEEP_ALIVE = 1000 * 60 * 1;
	private static final int INTERVAL = 5 * 60 * 1000;
	private static final int CHECK_COMMENTS_INTERVAL = 5 * 60 * 1000;

	/**
	 * Taken once when the service object is built; both polls share this context and this task
	 * queue.
	 */
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	ManagerTask managerTask = valrerenContext.getManagerTask();

	/**
	 * Refreshed from the user manager on each sync run and read there for the logged-in checks.
	 */
	User user;

	public CheckUpdatesBackgroundService(){
		super("CheckUpdatesBackgroundService");
	}

	private void checkComments(){

		// Needs a connection, a selected app event and a logged-in user; the context's last
		// comment check time is handed to the task along with the current event.
		if (Tools.existConnection(this) && valrerenContext.getCurrentAppEvent() != null && valrerenContext.getUserManager().getUser().getLogged()) {

			managerTask.addTask(new ApiCommentsCheckUnreadTask(valrerenContext.getCurrentAppEvent(), valrerenContext.getLastCheckComments(), null));
            managerTask.launch();
        }

	}

	private void doSomething() {
		// Runs when online and either the app is not private or the user is logged in, so public
		// apps still sync without a login.
		if ( Tools.existConnection(this) && (!valrerenContext.getApp().privateApp || valrerenContext.getUserManager().getUser().getLogged()) ) {

			// The API token is cleared before any task of this run is queued.
			valrerenContext.getApiManager().deleteToken();

			try {
				user = valrerenContext.getUserManager().getUser();

				managerTask.addTask(new ApiAppConfigTask(null));
				managerTask.launch();

			    valrerenContext.getGcmManager().registerDevice();
                // Multi-event apps also check notifications with no event, ahead of the per-event
                // check below.
                if(valrerenContext.isMultiEvent()){
                    managerTask.addTask(new ApiCheckNotificationsTask(null, null));
                    managerTask.launch();
                }
				// Notification, attendee and survey sync are per event and run only when an event
				// is selected; the profile task also needs a logged-in user.
				if (valrerenContext.getCurrentAppEvent() != null) {
                    AppEvent appEvent = valrerenContext.getCurrentAppEvent();
					managerTask.addTask(new ApiCheckNotificationsTask(null, appEvent));
					managerTask.launch();
					managerTask.addTask(new ApiAttendeeSyncTask(null, appEvent));
					managerTask.launch();
					managerTask.addTask(new ApiSurveySyncTask(null, appEvent));
					managerTask.launch();
					if(user.getLogged()){
						managerTask.addTask(new ApiAttendeeProfileTask(null));
						managerTask.launch();
					}
				}
				// Message threads load only for a logged-in user in an app whose config allows
				// messages.
				if(user.getLogged() && valrerenContext.getApp().allowMessages){
					managerTask.addTask(new ApiLoadMessagesThreadTask(null));
					managerTask.launch();
				}

				
			} catch (Exception e) {
				// A failure while queuing is only logged; the Runnable still reposts the next run,
				// so one bad cycle does not end the loop.
				Tools.logErrorMessage(e.getMessage());
			}
			
		}
	}
	
	/**
	 * Both Handlers are created with the service object, so they post to the looper of the thread
	 * that built it, not to the IntentService worker thread.
	 */
	Handler mHandler = new Handler();
	Runnable mHandlerTask = new Runnable() {

		@Override
		public void run() {
			// Out of view too long: the flag is cleared, this loop's pending runs are removed and
			// the service stops; otherwise one sync runs and the next is scheduled INTERVAL ms
			// later.
			if(!canKeepAlive()){
				ValrerenContext.setBackgroundServiceInit(false);
				mHandler.removeCallbacks(mHandlerTask);
				stopSelf();
			}else{
				doSomething();
				mHandler.postDelayed(mHandlerTask, INTERVAL);
			}
		}
	};

	Handler mHandlerComments = new Handler();
	Runnable mHandlerCommentsTask = new Runnable() {

		@Override
		public void run() {
			// Same stop rule as the sync loop, so either loop can be the one that stops the
			// service.
			if(!canKeepAlive()){
				ValrerenContext.setBackgroundServiceInit(false);
				mHandlerComments.removeCallbacks(mHandlerCommentsTask);
				stopSelf();
			}else{
				checkComments();
				mHandlerComments.postDelayed(mHandlerCommentsTask, CHECK_COMMENTS_INTERVAL);
			}
		}
	};

	/**
	 * True while an activity is visible or within BACKGROUND_KEEP_ALIVE of the last visible time:
	 * last seen 45,000 ms ago gives 45,000 <= 60,000, keep going; 90,000 ms ago gives false.
	 */
	private boolean canKeepAlive(){
		Date now = new Date();
		return ValrerenApplication.isActivityVisible() ||
				(now.getTime() - ValrerenApplication.getLastActivityVisibleTimeStamp() <= BACKGROUND_KEEP_ALIVE);
		
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		
		Tools.logMessage("init background service");
		// Both loops run once right away on start; later runs come only from their own postDelayed
		// calls.
		mHandlerTask.run();
		mHandlerCommentsTask.run();
	}

	@Override
	public void onDestroy() {
		Tools.logErrorMessage("finish background service");
		super.onDestroy();
	}
}
