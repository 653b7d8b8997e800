// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry serves.
// A plain stand-in: crash reporting is not rebuilt; log lines go to logcat only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.d("Crashlytics", String.valueOf(msg));
    }
}
