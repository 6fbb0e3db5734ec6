/*
 * Binder callback told when camera movement starts, with an int reason.
 */
package app.maps.bridge;

import android.os.IInterface;

public interface OnCameraMoveStartedListener extends IInterface {
    void onCameraMoveStarted(int reason);
}
