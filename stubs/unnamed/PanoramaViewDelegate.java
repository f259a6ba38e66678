// Stand-in for the Maps SDK (see README). Its panorama service, a local Binder, takes the change
// listener (code 15) and a position request (code 22), which it shows on a plain placeholder and
// reports back as the panorama's change while resumed.
package unnamed;

import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public final class PanoramaViewDelegate implements ViewLifecycleDelegate {

    private static final String POSITION = "unnamed.position";

    private final PanoramaView view;
    /**
     * Handles only codes 15 and 22 and returns false for any other, where the Maps SDK panorama
     * answers many more calls, such as camera and position changes.
     */
    private final Binder service = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code == 15) {
                listener = data.readStrongBinder();
            } else if (code == 22) {
                position = LatLng.CREATOR.createFromParcel(data);
                int radius = data.readInt();
                PanoramaSource source = PanoramaSource.CREATOR.createFromParcel(data);
                view.show(String.format(Locale.US, "%.6f, %.6f\n%d m, %s",
                        position.latitude, position.longitude, radius, source))
                        .setBackgroundColor(Color.rgb(38, 70, 83));
                report();
            } else {
                return false;
            }
            return true;
        }
    };
    /** The lifecycle step last told: created, started, resumed, or none after destroy. */
    private String state = "created";
    private IBinder listener;
    private LatLng position;

    PanoramaViewDelegate(PanoramaView view) {
        this.view = view;
    }

    public void requestPanorama(OnPanoramaReadyCallback callback) {
        callback.onPanoramaReady(new Panorama(new PanoramaDelegateProxy(service)));
    }

    private void report() {
        if (!state.equals("resumed") || listener == null || position == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        data.writeInt(1);
        ParcelWriter.writeParcelable(data, position);
        try {
            listener.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 0);
        } catch (RemoteException e) {
            Errors.rethrowRemote(e);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void create(Bundle savedState) {
        state = "created";
        if (savedState != null) {
            position = savedState.getParcelable(POSITION);
        }
    }

    @Override
    public void start() {
        state = "started";
    }

    @Override
    public void resume() {
        state = "resumed";
        report();
    }

    @Override
    public void pause() {
        state = "started";
    }

    @Override
    public void stop() {
        state = "created";
    }

    @Override
    public void destroy() {
        state = "none";
        listener = null;
        view.removeAllViews();
    }

    /**
     * Does nothing here, while the Maps SDK passes low memory on to the panorama it draws.
     */
    @Override
    public void onLowMemory() {
        // A placeholder holds nothing that could be freed.
    }

    @Override
    public void saveState(Bundle outState) {
        if (position != null) {
            outState.putParcelable(POSITION, position);
        }
    }
}
