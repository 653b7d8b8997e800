/*
 * Handles push messages handed over by the GCM receiver on the IntentService worker thread. The
 * message extras are copied into a Notification. Messages are dropped when the bundle is empty,
 * the app context reports an update in progress, or the item type is outside the known set. A
 * valid one goes to the event bus when an activity is visible; otherwise it becomes a system
 * notification that reopens SplashActivity with the notification's fields as extras.
 */
package com.valreren.app.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.valreren.app.R;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.NotificationEvent;

public class GcmIntentService extends IntentService {
 /**
  * System notification id used when the message has no notification_id, so such notifications
  * replace one another.
  */
 public static final int NOTIFICATION_ID = 1;
 Bundle bundle;

 public GcmIntentService() {
     super("GcmIntentService");
 }
 public GcmIntentService(String name) {
     super(name);
 }

 @Override
 protected void onHandleIntent(Intent intent) {
     bundle = intent.getExtras();
     // When the bundle is empty or an update is running, the message is ignored, but the wakeful
     // intent below is still completed.
     if (!bundle.isEmpty() && !ValrerenContext.getIsUpdating()) {

         Notification newNotification = new Notification();
         newNotification.message= bundle.getString("message");
         newNotification.notificationId= bundle.getString("notification_id");
         newNotification.eventId = bundle.getString("app_event_id");
         newNotification.itemType = bundle.getString("item_type");

         if (newNotification.hasValidType()) {
             if (ValrerenApplication.isActivityVisible()) {
                 // Post notification of received message.
                 ValrerenApplication.bus.post(new NotificationEvent(newNotification));
             } else {
                 createNewNotificationSystem(newNotification);
             }
         }
     }
     // Reached on every path, so the wakeful hold the receiver started for this intent is released
     // for ignored messages too.
     GcmBroadcastReceiver.completeWakefulIntent(intent);
 }

 private void createNewNotificationSystem(Notification notification) {
     NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context
             .NOTIFICATION_SERVICE);

     Intent openIntent  = new Intent(this, SplashActivity.class);
     // The four fields travel as extras so the opened activity can rebuild the message with
     // Notification.getNotificationFromIntent.
     notification.populateIntent(openIntent);
     // CLEAR_TOP with SINGLE_TOP reuses a SplashActivity already on the back stack, clearing the
     // activities above it, instead of stacking a new copy.
     openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

     // The request code is the id's String hashCode, e.g. "42" gives 52*31+50 = 1662, so different
     // ids get separate one-shot PendingIntents; a missing id falls back to 1.
     int notificatioId;
     if(notification.notificationId != null){
         notificatioId = notification.notificationId.hashCode();

     }else {
         notificatioId = 1;
     }

     PendingIntent contentIntent = PendingIntent.getActivity(this, notificatioId,
             openIntent, PendingIntent.FLAG_ONE_SHOT);


     final NotificationCompat.Builder mBuilder =
             new NotificationCompat.Builder(this)
                     .setSmallIcon(R.drawable.ic_launcher)
                     .setContentTitle(getString(R.string.notifications))
                     .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message))
                     .setContentText(notification.message);


     // Auto-cancel removes the notification once tapped; sound and vibration use the device
     // defaults.
     mBuilder.setAutoCancel(true);
     mBuilder.setContentIntent(contentIntent);
     mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

     // Posting under an id already shown replaces that notification, so repeated pushes of one
     // notification_id show once, while different ids stack.
     if(notification.notificationId != null){
         mNotificationManager.notify(notification.notificationId.hashCode(), mBuilder.build());
     }else {
         mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
     }
 }

}
