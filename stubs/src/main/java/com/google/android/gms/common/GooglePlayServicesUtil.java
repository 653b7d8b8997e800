// Stand-in for Play services' GooglePlayServicesUtil (com.google.android.gms.common).
// A plain stand-in: Play services are reported as present, so the push stand-in can be used.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
