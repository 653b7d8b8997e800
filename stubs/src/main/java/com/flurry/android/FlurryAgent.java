// Stand-in for Flurry analytics (com.flurry.android.FlurryAgent); the served versions lack
// onStartSession(Context, String). A plain stand-in: analytics is not rebuilt; events are only
// written to logcat when logging is enabled.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static boolean logEnabled = false;

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (logEnabled) {
            Log.d("FlurryAgent", eventId + " " + parameters);
        }
    }
}
