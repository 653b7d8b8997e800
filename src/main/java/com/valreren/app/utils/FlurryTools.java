package com.valreren.app.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events, sent through FlurryAgent. Screens are logged as "Page - name", details as
 * "Detail - name".
 */
public class FlurryTools {

    public static HashMap<String, String> getParams(String objectId, String type, String name, String appEventId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("object_id", objectId);
        params.put("type", type);
        params.put("name", name);
        params.put("app_event", appEventId);
        return params;
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        FlurryAgent.logEvent(eventName, params);
    }

    public static void pageLogEvent(String pageName, Map<String, String> params) {
        logEvent("Page - " + pageName, params);
    }

    public static void detailLogEvent(String detailName, Map<String, String> params) {
        logEvent("Detail - " + detailName, params);
    }
}
