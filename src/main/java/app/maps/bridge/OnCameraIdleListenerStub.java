/*
 * Receiving side of OnCameraIdleListener: transaction code 1 calls onCameraIdle and writes an
 * empty success reply; other codes return false, unhandled.
 */
package app.maps.bridge;

import android.os.Parcel;

public abstract class OnCameraIdleListenerStub extends ipc.BaseStub implements OnCameraIdleListener {
    public OnCameraIdleListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onCameraIdle();
        reply.writeNoException();
        return true;
    }
}
