// Stand-in for Google Maps (com.google.android.gms:play-services-maps): the real map is a renderer that
// needs Google Play services on the device. This keeps only what the app calls, with the map state
// (camera, polygons, markers) held in plain objects.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String title;
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
