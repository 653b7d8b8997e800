// Stand-in for Play services' CameraUpdateFactory (com.google.android.gms.maps).
// A plain stand-in building the CameraUpdate stand-in.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
