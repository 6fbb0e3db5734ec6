// Stand-in for Google Maps (com.google.android.gms:play-services-maps): the real map is a renderer that
// needs Google Play services on the device. This keeps only what the app calls, with the map state
// (camera, polygons, markers) held in plain objects.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: the shapes on it and the camera. A camera move tells the move-started listener and then
 * the idle listener, both posted to the main thread, as an animation that starts and ends does.
 */
public class GoogleMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    /**
     * What the map shows; it starts on the whole world, centred on 0,0.
     */
    private LatLngBounds visible = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
    private boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMapClickListener mapClickListener;

    GoogleMap() {
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final void clear() {
        polygons.clear();
        markers.clear();
    }

    /**
     * The view jumps at once, so getCameraPosition already gives the new centre; the library
     * animates over time and only then reports idle.
     */
    public final void animateCamera(CameraUpdate update) {
        visible = update.apply(visible);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (cameraMoveStartedListener != null) {
                cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            }
        });
        main.post(() -> {
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /**
     * A tap at a fraction of the view's width and height (from the top left corner).
     */
    void tap(float fractionX, float fractionY) {
        if (mapClickListener == null) return;
        double lngSpan = visible.northeast.longitude - visible.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360;
        // Latitude is spread linearly down the view, unlike the library's Mercator projection.
        mapClickListener.onMapClick(new LatLng(
                visible.northeast.latitude - fractionY * (visible.northeast.latitude - visible.southwest.latitude),
                visible.southwest.longitude + fractionX * lngSpan));
    }

    public final CameraPosition getCameraPosition() {
        return new CameraPosition(visible.getCenter());
    }

    public final Projection getProjection() {
        return new Projection(visible);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Just stores the flag; the library throws SecurityException without location permission.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }
}
