// Stand-in for Play services' ConnectionResult (com.google.android.gms.common.ConnectionResult).
// A plain stand-in holding the one constant the app reads.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
