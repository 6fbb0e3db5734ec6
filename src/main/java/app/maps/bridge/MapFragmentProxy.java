/*
 * Client side of a binder interface for a map fragment delegate: each call writes its arguments
 * into a Parcel from obtainData, in the order the remote side reads them, and sends it under a
 * fixed transaction code through BaseProxy. Calls with no result go through transactNoReply.
 * onSaveInstanceState and onCreateView wait for a reply, read it, then recycle it. The caller
 * decides the order of lifecycle calls; each one is forwarded as it comes.
 */
package app.maps.bridge;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

public final class MapFragmentProxy extends ipc.BaseProxy implements MapFragmentDelegate {
    MapFragmentProxy(IBinder binder) {
        // The descriptor string names the remote interface this proxy talks to.
        super(binder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    public final void onPause() throws RemoteException {
        transactNoReply(5, obtainData());
    }

    @Override
    public final void onResume() throws RemoteException {
        transactNoReply(15, obtainData());
    }

    @Override
    public final void onDestroyView() throws RemoteException {
        transactNoReply(6, obtainData());
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) throws RemoteException {
        Parcel data = obtainData();
        ipc.ParcelUtils.writeParcelable(data, bundle);
        // The reply begins with an int flag: zero means no bundle follows, otherwise the returned
        // state is read into the caller's own bundle.
        Parcel reply = transactWithReply(10, data);
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void onStop() throws RemoteException {
        transactNoReply(8, obtainData());
    }

    @Override
    public final void onDestroy() throws RemoteException {
        transactNoReply(16, obtainData());
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel data = obtainData();
        ipc.ParcelUtils.writeParcelable(data, bundle);
        transactNoReply(3, data);
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        transactNoReply(9, obtainData());
    }

    @Override
    public final wrapper.RemoteObject onCreateView(wrapper.RemoteObject inflater, wrapper.RemoteObject container, Bundle bundle) throws RemoteException {
        // Writes inflater, container and bundle in that order; the returned binder is wrapped as a
        // RemoteObject and read before the reply is recycled.
        Parcel data = obtainData();
        ipc.ParcelUtils.writeInterface(data, inflater);
        ipc.ParcelUtils.writeInterface(data, container);
        ipc.ParcelUtils.writeParcelable(data, bundle);
        Parcel reply = transactWithReply(4, data);
        wrapper.RemoteObject result = wrapper.RemoteObject.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException {
        Parcel data = obtainData();
        ipc.ParcelUtils.writeInterface(data, onMapReadyCallback);
        transactNoReply(12, data);
    }

    @Override
    public final void onStart() throws RemoteException {
        transactNoReply(7, obtainData());
    }

    @Override
    public final void onInflate(wrapper.RemoteObject activity, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException {
        Parcel data = obtainData();
        ipc.ParcelUtils.writeInterface(data, activity);
        ipc.ParcelUtils.writeParcelable(data, googleMapOptions);
        ipc.ParcelUtils.writeParcelable(data, bundle);
        transactNoReply(2, data);
    }
}
