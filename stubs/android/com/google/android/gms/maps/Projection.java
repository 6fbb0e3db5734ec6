// Stand-in for Google Maps (com.google.android.gms:play-services-maps): the real map is a renderer that
// needs Google Play services on the device. This keeps only what the app calls, with the map state
// (camera, polygons, markers) held in plain objects.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLngBounds visible;

    Projection(LatLngBounds visible) {
        this.visible = visible;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(visible);
    }
}
