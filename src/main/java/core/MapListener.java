/*
 * The owner passed to a CancellableTask gets each position as longitude, then latitude, and one
 * notice when updates stop.
 */
package core;

/**
 * Receives the device positions found by a CancellableTask.
 */
public interface MapListener {
    void onLocationChanged(double longitude, double latitude);

    /**
     * The task stopped listening for positions.
     */
    void onLocationStopped();
}
