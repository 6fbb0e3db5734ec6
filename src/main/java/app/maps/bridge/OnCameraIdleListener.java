/*
 * Binder callback with a single notification that the camera is idle.
 */
package app.maps.bridge;

import android.os.IInterface;

public interface OnCameraIdleListener extends IInterface {
    void onCameraIdle();
}
