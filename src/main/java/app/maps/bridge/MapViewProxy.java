/*
 * Binder client for a map view delegate, built like MapFragmentProxy on BaseProxy: each lifecycle
 * call sends its Parcel under its own code, while getView and onSaveInstanceState read a reply
 * before recycling it. Its codes differ from the fragment proxy's for the same method names, so
 * the two cannot share code numbers.
 */
package app.maps.bridge;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class MapViewProxy extends ipc.BaseProxy implements MapViewDelegate {
    MapViewProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IMapViewDelegate");
    }

    @Override
    public final void onPause() throws RemoteException {
        transactNoReply(3, obtainData());
    }

    @Override
    public final void onResume() throws RemoteException {
        transactNoReply(12, obtainData());
    }

    @Override
    public final wrapper.RemoteObject getView() throws RemoteException {
        // getView sends no arguments; the reply holds one binder, wrapped as a RemoteObject.
        Parcel reply = transactWithReply(8, obtainData());
        wrapper.RemoteObject result = wrapper.RemoteObject.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final void onDestroy() throws RemoteException {
        transactNoReply(4, obtainData());
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) throws RemoteException {
        Parcel data = obtainData();
        ipc.ParcelUtils.writeParcelable(data, bundle);
        // Same reply shape as the fragment version: a nonzero flag means updated state follows and
        // is read back into bundle.
        Parcel reply = transactWithReply(7, data);
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void onStart() throws RemoteException {
        transactNoReply(5, obtainData());
    }

    @Override
    public final void onStop() throws RemoteException {
        transactNoReply(13, obtainData());
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel data = obtainData();
        ipc.ParcelUtils.writeParcelable(data, bundle);
        transactNoReply(2, data);
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        transactNoReply(6, obtainData());
    }

    @Override
    public final void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException {
        Parcel data = obtainData();
        ipc.ParcelUtils.writeInterface(data, onMapReadyCallback);
        transactNoReply(9, data);
    }
}
