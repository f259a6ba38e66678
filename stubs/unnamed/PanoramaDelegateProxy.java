// Stand-in for the Maps SDK (see README): sends each call through Binder.transact to the panorama.
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class PanoramaDelegateProxy {

    private final IBinder service;

    public PanoramaDelegateProxy(IBinder service) {
        this.service = service;
    }

    public Parcel obtainData() {
        return Parcel.obtain();
    }

    public void transact(Parcel data, int code) throws RemoteException {
        try {
            service.transact(code, data, null, 0);
        } finally {
            data.recycle();
        }
    }
}
