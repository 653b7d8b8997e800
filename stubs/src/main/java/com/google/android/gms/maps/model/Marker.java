// Stand-in for Play services' Marker (com.google.android.gms.maps.model).
// A plain stand-in: a marker added to the GoogleMap stand-in, read back from its options.
package com.google.android.gms.maps.model;

public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
