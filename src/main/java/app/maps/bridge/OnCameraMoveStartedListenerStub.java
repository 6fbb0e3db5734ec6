/*
 * Receiving side of OnCameraMoveStartedListener: code 1 reads one int from the data Parcel, passes
 * it to onCameraMoveStarted and writes a success reply; any other code returns false.
 */
package app.maps.bridge;

import android.os.Parcel;

public abstract class OnCameraMoveStartedListenerStub extends ipc.BaseStub implements OnCameraMoveStartedListener {
    public OnCameraMoveStartedListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onCameraMoveStarted(data.readInt());
        reply.writeNoException();
        return true;
    }
}
