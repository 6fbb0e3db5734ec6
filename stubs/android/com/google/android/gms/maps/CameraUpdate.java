// Stand-in for Google Maps (com.google.android.gms:play-services-maps): the real map is a renderer that
// needs Google Play services on the device. This keeps only what the app calls, with the map state
// (camera, polygons, markers) held in plain objects.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: either to show given bounds, or to centre on a point keeping the span.
 */
public final class CameraUpdate {
    private final LatLngBounds bounds;
    private final LatLng target;

    CameraUpdate(LatLngBounds bounds, LatLng target) {
        this.bounds = bounds;
        this.target = target;
    }

    /**
     * Moves the box in plain degrees, while the library keeps zoom on a Mercator map, so its
     * latitude span varies.
     */
    LatLngBounds apply(LatLngBounds visible) {
        if (bounds != null) return bounds;
        LatLng centre = visible.getCenter();
        double dLat = target.latitude - centre.latitude;
        double dLng = target.longitude - centre.longitude;
        return new LatLngBounds(
                new LatLng(visible.southwest.latitude + dLat, visible.southwest.longitude + dLng),
                new LatLng(visible.northeast.latitude + dLat, visible.northeast.longitude + dLng));
    }
}
