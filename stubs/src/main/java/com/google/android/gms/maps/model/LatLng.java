// Stand-in for Play services' LatLng (com.google.android.gms.maps.model).
// A plain stand-in: a latitude/longitude pair.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
