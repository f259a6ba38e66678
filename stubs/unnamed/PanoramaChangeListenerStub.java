// Stand-in for the Maps SDK (see README): the Binder that a panorama change is reported to.
package unnamed;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import java.util.function.Consumer;

public final class PanoramaChangeListenerStub extends Binder {

    private final Consumer<LatLng> onChange;

    /** The stand-in needs nothing of the panorama that is listened to. */
    public PanoramaChangeListenerStub(Panorama panorama, Consumer<LatLng> onChange) {
        this.onChange = onChange;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        onChange.accept(data.readInt() == 0 ? null : LatLng.CREATOR.createFromParcel(data));
        return true;
    }
}
