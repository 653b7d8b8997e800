// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging).
// A plain stand-in: push is not rebuilt. register() reaches no server; it hands back an id made
// from the sender id and the app's package, so the app's own registration flow can run.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String senderId) throws IOException {
        if (senderId == null) {
            throw new IOException("INVALID_SENDER");
        }
        return "standin-" + senderId + "-" + context.getPackageName();
    }
}
