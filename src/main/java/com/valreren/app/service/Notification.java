/*
 * Holds a push message's four string fields, with helpers that move them in and out of an Intent.
 * populateIntent and getNotificationFromIntent use the same four extra keys, so values written by
 * one are read back by the other, and removeExtras strips those keys again. The item type string
 * maps to a small int code, and a missing or unknown type counts as invalid.
 */
package com.valreren.app.service;

import android.content.Intent;

import java.util.HashMap;

public class Notification {

	/**
	 * Intent extra keys shared by populateIntent, removeExtras and getNotificationFromIntent;
	 * changing one breaks the round trip between them.
	 */
	public static final String NEW_NOTIFICATION_ID = "NEW_NOTIFICATION_ID";
	public static final String NEW_NOTIFICATION_EVENT_ID = "NEW_NOTIFICATION_EVENT_ID";
	public static final String NEW_ITEM_TYPE = "NEW_ITEM_TYPE";
	public static final String NEW_MESSAGE = "NEW_MESSAGE";

	/**
	 * Accepted item_type values from the push payload; the lookup is an exact, case-sensitive
	 * string match.
	 */
	public static final String ITEM_TYPE_MESSAGE       ="message";
    public static final String ITEM_TYPE_NOTIFICATION  ="notification";
    public static final String ITEM_TYPE_COMMENT       ="comment";
    public static final String ITEM_TYPE_APP_EVENT     ="app_event";

    public static final int ITEM_TYPE_MESSAGE_INT      =1;
    public static final int ITEM_TYPE_NOTIFICATION_INT =2;
    public static final int ITEM_TYPE_COMMENT_INT      =3;
    public static final int ITEM_TYPE_APP_EVENT_INT      =4;

    public String message;
    public String notificationId;
    public String eventId;
    public String itemType;

    /**
     * Lookup from type string to int code, built once for the class; any string not in it is
     * invalid and codes to 0.
     */
    static HashMap<String, Integer> itemTypeMap = new HashMap<String, Integer>() {{
        put(ITEM_TYPE_MESSAGE, ITEM_TYPE_MESSAGE_INT);
        put(ITEM_TYPE_NOTIFICATION, ITEM_TYPE_NOTIFICATION_INT);
        put(ITEM_TYPE_COMMENT, ITEM_TYPE_COMMENT_INT);
        put(ITEM_TYPE_APP_EVENT, ITEM_TYPE_APP_EVENT_INT);
    }};


    public void populateIntent(Intent intent){
	


        intent.putExtra(NEW_NOTIFICATION_ID, notificationId);
        intent.putExtra(NEW_NOTIFICATION_EVENT_ID, eventId);
        intent.putExtra(NEW_ITEM_TYPE, itemType);
        intent.putExtra(NEW_MESSAGE, message);
    }

    /**
     * Removes only the four keys populateIntent adds; extras under other keys stay on the Intent.
     */
    public static void removeExtras(Intent intent){
        intent.removeExtra(NEW_NOTIFICATION_ID);
        intent.removeExtra(NEW_NOTIFICATION_EVENT_ID);
        intent.removeExtra(NEW_ITEM_TYPE);
        intent.removeExtra(NEW_MESSAGE);
    }

    /**
     * Absent extras become null fields, so an Intent with none of the four keys gives a
     * Notification whose isEmpty returns true.
     */
    public static Notification getNotificationFromIntent(Intent intent){

        Notification mNotification = new Notification();
        mNotification.message = intent.getStringExtra(Notification.NEW_MESSAGE);
        mNotification.notificationId = intent.getStringExtra(Notification.NEW_NOTIFICATION_ID);
        mNotification.eventId = intent.getStringExtra(Notification.NEW_NOTIFICATION_EVENT_ID);
        mNotification.itemType = intent.getStringExtra(Notification.NEW_ITEM_TYPE);
        return mNotification;
	}

    public boolean isEmpty(){
        return this.message == null && this.notificationId == null &&
                this.eventId == null && this.itemType == null;
    }

    /**
     * Get item type int
     * @return int.
     */
    public int getItemType (){
        // "comment" gives 3, while null or "COMMENT" is not a key and gives 0.
        return itemTypeMap.containsKey(itemType) ? itemTypeMap.get(itemType) : 0;
    }

    /**
     * Is valid item type
     * @return boolean.
     */
    public boolean hasValidType(){
        // Same key test as getItemType, so this is true exactly when getItemType returns a
        // non-zero code.
        return itemType != null && itemTypeMap.containsKey(itemType);
    }
}
