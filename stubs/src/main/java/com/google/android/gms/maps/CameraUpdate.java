// Stand-in for Play services' CameraUpdate (com.google.android.gms.maps).
// A plain stand-in: it only records where the camera was asked to go.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
