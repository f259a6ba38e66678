// Stand-in for the Maps SDK (see README): writes what the receiving side reads back in order.
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelWriter {

    private ParcelWriter() {}

    public static void writeBinder(Parcel data, IBinder binder) {
        data.writeStrongBinder(binder);
    }

    public static void writeParcelable(Parcel data, Parcelable value) {
        value.writeToParcel(data, 0);
    }
}
