// Stand-in for Google Maps (com.google.android.gms:play-services-maps): the real map is a renderer that
// needs Google Play services on the device. This keeps only what the app calls, with the map state
// (camera, polygons, markers) held in plain objects.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The view holding one map. getMapAsync hands the map over on the main thread, as the real one does
 * once the map is ready; a tap on the view is a tap on the map at that spot.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the library's MapView needs these lifecycle calls forwarded.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lift counts, as a tap; no panning or zooming as in the library.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            map.tap(event.getX() / getWidth(), event.getY() / getHeight());
        }
        return true;
    }
}
