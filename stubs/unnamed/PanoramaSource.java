// Stand-in for the Maps SDK (see README): which panoramas a request may find.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public enum PanoramaSource implements Parcelable {
    DEFAULT, OUTDOOR;

    public static final Creator<PanoramaSource> CREATOR = new Creator<PanoramaSource>() {
        @Override
        public PanoramaSource createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public PanoramaSource[] newArray(int size) {
            return new PanoramaSource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
